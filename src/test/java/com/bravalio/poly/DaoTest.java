/*
 * Checks the cache DAOs directly, without the stub server: MyHouseDao's update time and its reset
 * of its own table only, then a crowdfunding detail row stored, read back by id and deleted.
 */
package com.bravalio.poly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bravalio.poly.dao.MyHouseDao;
import com.bravalio.poly.dao.ZhongChouDao;
import com.bravalio.poly.dao.ZhongChouDetailDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The local cache: rows go in and come back, and each reset empties its own table only. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		MyHouseDao.getInstance(ctx).resetTable();
		ZhongChouDao.getInstance(ctx).resetTable();
		ZhongChouDetailDao.getInstance(ctx).resetTable();
	}

	@Test
	public void myHouseKeepsItsUpdateTimeAndResetsOnlyItself() {
		MyHouseDao houses = MyHouseDao.getInstance(ctx);
		// An empty table reports its update time as the string 0.
		assertEquals("0", houses.queryUpdateTime());
		houses.add(row("id", "h1", "room_no", "101", "update_time", "1500"));
		assertEquals("1500", houses.queryUpdateTime());
		assertEquals("101", houses.queryAll().get(0).get("room_no"));
		ZhongChouDao.getInstance(ctx).add(row("id", "z1", "title", "t"));
		// Resetting MyHouse must leave the ZhongChou row added above, which is checked after the
		// reset.
		houses.resetTable();
		assertEquals(0, houses.queryAll().size());
		assertEquals("0", houses.queryUpdateTime());
		assertEquals(1, ZhongChouDao.getInstance(ctx).queryAll().size());
		// Reusing id h1 after the reset must work, and the new room number is what comes back.
		houses.add(row("id", "h1", "room_no", "102", "update_time", "1600"));
		assertEquals("102", houses.queryAll().get(0).get("room_no"));
	}

	@Test
	public void crowdfundingDetailComesBackWholeById() {
		ZhongChouDetailDao dao = ZhongChouDetailDao.getInstance(ctx);
		Map<String, Object> m = row("id", "9", "title", "t", "main_picurl", "http://p/a.png",
				"content_url", "http://p/c.html");
		// Stored as an Integer; the check below passes only if the DAO returns Integer 3, not a
		// string or a Long.
		m.put("current_money", 3);
		dao.add(m);
		Map<String, Object> back = dao.queryById("9");
		assertEquals("http://p/a.png", back.get("main_picurl"));
		assertEquals("http://p/c.html", back.get("content_url"));
		assertEquals(3, back.get("current_money"));
		dao.delById("9");
		// A missing id yields an empty map rather than null.
		assertTrue(dao.queryById("9").isEmpty());
	}

	/**
	 * Keys and values alternate: row("id", "h1") gives {id=h1}, and an odd count throws on the
	 * missing value.
	 */
	private static Map<String, Object> row(String... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}
}

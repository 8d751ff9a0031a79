/*
 * Checks the commission screen reached from the second main tab: the earned and the paid-out year
 * timelines, the two totals, and that leaving before the server replies lets the late replies be
 * handled. A test may change the default time zone, so restoreZone puts back the zone captured
 * when the test instance was created.
 */
package com.bravalio.poly.module.commission;

import static com.bravalio.poly.module.customer.CustomerActivityTest.event;
import static com.bravalio.poly.module.customer.CustomerActivityTest.texts;
import static com.bravalio.poly.module.home.fragment2.Fragment2Test.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioButton;

import com.bravalio.poly.AppTestSupport;
import com.bravalio.poly.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommissionActivityTest extends AppTestSupport {

	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** The rows of a year timeline, each year's run in its own order, the years sorted. */
	private static String timeline(final ListView lv, final int n) throws Exception {
		// Rows come from the server, so the list is read only once it holds exactly n rows; any
		// other count keeps the wait going.
		waitFor(() -> lv.getCount() == n);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			rows.add(event(lv, i));
		}
		// Each row starts with its year, so sorting the strings orders them by year, for example
		// 2023|… before 2024|…, whatever order the list draws them in.
		Collections.sort(rows);
		return String.join("; ", rows);
	}

	@Test
	public void totalsAndTheObtainedAndReceivedYearTimelines() throws Exception {
		// The dates shown depend on the default zone; fixing it to Shanghai makes the day and year
		// the same on every machine.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		signIn("13800000001", "123456");
		openTab().findViewById(R.id.fragment_top_02_tv).performClick();
		CommissionActivity c = Robolectric.buildActivity(CommissionActivity.class, waitForStart(CommissionActivity.class)).setup().get();
		assertTrue(((RadioButton) c.findViewById(R.id.commision_tab_00_rb)).isChecked());
		assertEquals("2023|02/01|孙丽 到访奖励 1000元; 2024|01/01|孙丽 成交佣金 500元",
				timeline((ListView) c.findViewById(R.id.commssion_obtained_lv), 2));
		// 1500元 is the two earned entries together, 1000 + 500; the right total matches the single
		// 500元 withdrawal.
		assertEquals("1500元|500元", texts(c.getWindow().getDecorView(), R.id.commission_top_left_tv, R.id.commission_top_right_tv));
		c.findViewById(R.id.commision_tab_01_rb).performClick();
		assertEquals(1, ((ViewPager) c.findViewById(R.id.commission_vp)).getCurrentItem());
		assertEquals("2024|02/01|提现 500元", timeline((ListView) c.findViewById(R.id.commssion_received_lv), 1));
	}

	@Test
	public void leavingBeforeTheRepliesArrive() throws Exception {
		signIn("13800000001", "123456");
		openTab().findViewById(R.id.fragment_top_02_tv).performClick();
		Intent open = waitForStart(CommissionActivity.class);
		synchronized (server) { // the server answers once the screen is gone
			Robolectric.buildActivity(CommissionActivity.class, open).setup().pause().stop().destroy();
		}
		// settle runs the work that the late replies queue up after the screen was destroyed.
		settle();
	}
}

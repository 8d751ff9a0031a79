package com.bravalio.poly;

import static org.junit.Assert.assertEquals;

import com.bravalio.poly.modal.UserBean;
import com.bravalio.poly.utils.HttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	@After
	public void tearDown() {
		System.clearProperty("poly.server");
		PolyApplication.user = null;
	}

	@Test
	public void changeUrlToMyUrlFillsTheUid() {
		UserBean ub = new UserBean();
		ub.setUid("42");
		ub.setUsername("li");
		PolyApplication.user = ub;
		assertEquals("http://www.app-host.example//poly.php/Repair/index?uid=42&u=42",
				HttpUtils.changeUrlToMyUrl("http://www.app-host.example//poly.php/Repair/index?uid=__UID__&u=__UID__"));
	}

	@Test
	public void serverSettingReplacesSchemeHostAndPortOnly() {
		System.clearProperty("poly.server");
		String url = "https://www.portal.example:8443/API//packet/view?id=1";
		assertEquals(url, HttpUtils.toServer(url));
		System.setProperty("poly.server", "http://127.0.0.1:8090");
		assertEquals("http://127.0.0.1:8090/API//packet/view?id=1", HttpUtils.toServer(url));
		assertEquals("http://127.0.0.1:8090//poly.php/Repair/index?uid=1",
				HttpUtils.toServer("http://www.app-host.example//poly.php/Repair/index?uid=1"));
	}
}

package com.bravalio.poly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bravalio.poly.dao.DoorKeyDao;
import com.bravalio.poly.module.account.SigninActivity;
import com.bravalio.poly.update.DownloadService;
import com.bravalio.poly.update.UpdateChecker;
import com.bravalio.poly.utils.SharedPreferencesUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Application app;
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StubServer.start(0);
		System.setProperty("poly.server", server.url());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String next() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstLaunchShowsGuidePagesWhoseLastPageLeadsToSignin() {
		Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(GuideActivity.class.getName(), next());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = guide.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3, false);
		View page = guide.findViewById(R.id.imageView2);
		while (page.getParent() != pager) {
			page = (View) page.getParent();
		}
		page.performClick();
		assertEquals(SigninActivity.class.getName(), next());
	}

	@Test
	public void laterLaunchWithNobodySignedInShowsSplashThenSignin() {
		app.getSharedPreferences("com.2tsoft.bl", 0).edit().putBoolean("isFirstSarted", false).commit();
		Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(SigninActivity.class.getName(), next());
	}

	@Test
	public void guideOnALaterRunResetsARequestedReloginAndOffersTheUpdate() throws Exception {
		app.getSharedPreferences("com.2tsoft.bl", 0).edit().putBoolean("isFirstSarted", false).commit();
		new SharedPreferencesUtil(app).addString("Re_login", "Re_login_ok");
		DoorKeyDao.getInstance(app).add("a key");
		Robolectric.buildActivity(GuideActivity.class).setup();
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("Re_login_no", new SharedPreferencesUtil(app).get("Re_login"));
		assertEquals(0, DoorKeyDao.getInstance(app).queryAll().size());

		ShadowDialog.getLatestDialog().findViewById(R.id.newversion_tv_ok).performClick();
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals(server.url() + "/download/poly-1.1.apk", download.getStringExtra(UpdateChecker.KEY_DOWNLOAD_URL));
		assertEquals(SigninActivity.class.getName(), next());
	}
}

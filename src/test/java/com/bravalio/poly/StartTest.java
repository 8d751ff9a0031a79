/*
 * Drives app start through the manifest's launcher screen against the stub server from
 * AppTestSupport. The tests cover the first launch's guide pages leading to sign-in, and the
 * update offer on later launches with its download and ignore choices. They also cover the
 * re-login reset of cached data and SplashActivity starting sign-in once.
 */
package com.bravalio.poly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.bravalio.poly.dao.DoorKeyDao;
import com.bravalio.poly.dao.HomeDAO;
import com.bravalio.poly.module.account.SigninActivity;
import com.bravalio.poly.module.home.MainActivity;
import com.bravalio.poly.update.DownloadService;
import com.bravalio.poly.update.UpdateChecker;
import com.bravalio.poly.utils.SharedPreferencesUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launcher's screen, GuideActivity, on a first and on later launches; and SplashActivity, the other start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/** Starts the screen the manifest names as the launcher, as the home screen does. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The manifest's MAIN/LAUNCHER entry decides the class, so the tests follow the manifest
		// rather than a fixed screen.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class),
				launcher).setup().get();
	}

	private Dialog awaitUpdateOffer() throws Exception {
		// Returns the latest dialog once any exists; ShadowDialog keeps it until reset.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void firstLaunchShowsGuidePagesWhoseLastPageLeadsToSignin() throws Exception {
		Activity guide = launch();
		assertEquals(GuideActivity.class, guide.getClass());
		ViewPager pager = guide.findViewById(R.id.pager);
		// There are four guide pages; index 3 is the last, set without a scroll animation.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3, false);
		View page = guide.findViewById(R.id.imageView2);
		// Climbs from imageView2 to the pager's direct child, the page view that gets the tap.
		while (page.getParent() != pager) {
			page = (View) page.getParent();
		}
		page.performClick();
		waitForStart(SigninActivity.class);
	}

	@Test
	public void laterLaunchOffersTheUpdateThenRoutesByLoginState() throws Exception {
		// With isFirstSarted false, the launch takes the later-launch path that checks for
		// updates.
		app.getSharedPreferences("com.2tsoft.bl", 0).edit().putBoolean("isFirstSarted", false).commit();
		launch();
		Dialog offer = awaitUpdateOffer();
		offer.findViewById(R.id.newversion_tv_ok).performClick();
		// Tapping OK starts DownloadService with the stub server's apk URL, and the launch still
		// goes on to sign-in.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals(server.url() + "/download/poly-1.1.apk", download.getStringExtra(UpdateChecker.KEY_DOWNLOAD_URL));
		waitForStart(SigninActivity.class);

		// "ignore this version", then close: the next launch goes straight on, now to the signed-in user's main screen
		launch();
		offer = awaitUpdateOffer();
		// Ticks ignore-this-version before closing, so the offer is not expected again.
		offer.findViewById(R.id.version_ck_hulue).performClick();
		offer.findViewById(R.id.newversion_tv_close).performClick();
		waitForStart(SigninActivity.class);
		signIn("13800000001", "123456");
		// Cleared so the null check below sees only dialogs from the next launch.
		ShadowDialog.reset();
		launch();
		// Now signed in, the launch goes to the main screen and shows no update offer.
		waitForStart(MainActivity.class);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void reloginResetEmptiesTheCacheAndSignsOut() throws Exception {
		signIn("13800000001", "123456");
		app.getSharedPreferences("com.2tsoft.bl", 0).edit().putBoolean("isFirstSarted", false).commit();
		// Re_login_ok makes the launch reset local data and flip the flag to Re_login_no.
		new SharedPreferencesUtil(app).addString("Re_login", "Re_login_ok");
		launch();
		assertEquals("Re_login_no", new SharedPreferencesUtil(app).get("Re_login"));
		assertEquals(0, DoorKeyDao.getInstance(app).queryAll().size());
		// Both caches filled by the sign-in are empty, and the stored login id is blank.
		assertEquals(0, HomeDAO.getInstance(app).queryAll().size());
		assertEquals("", PolyApplication.userDao.queryLoginId());
	}

	@Test
	public void splashRoutesOnceAndClosesButNotAfterBack() throws Exception {
		app.getSharedPreferences("com.2tsoft.bl", 0).edit().putBoolean("isFirstSarted", false).commit();
		Activity left = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Back is pressed on the first splash; after three seconds of looper time only the other
		// splash has started sign-in, and only once.
		left.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(SigninActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(nextStarted());
		// The splash that routed closes itself.
		assertTrue(splash.isFinishing());
	}
}

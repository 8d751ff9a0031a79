package com.bravalio.poly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.bravalio.poly.module.account.SigninActivity;
import com.bravalio.poly.pulltorefresh.PullToRefreshListView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Shared by the tests: the stub API server on loopback, the app's clock on today, waits, pulls, sign-in. */
public abstract class AppTestSupport {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("poly.server", server.url());
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		System.clearProperty("poly.server");
		// the next test's application opens its own database: forget this one's DAOs and user
		PolyApplication.user = null;
		for (String dao : DAOS.split(" ")) {
			for (Field f : Class.forName("com.bravalio.poly.dao." + dao).getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	private static final String DAOS = "DBHelper CustomDao DoorKeyDao DrawListDao HomeDAO MainFlashDao MyHouseDao NoticeDao"
			+ " OpenDoorLogDao OrderListDao ProxyProjectDao ProxyRecommendListDao ShufflingFirstDao SlideShowFirstDao"
			+ " UserDAO ZhongChouDao ZhongChouDetailDao ZhouChouFlashDao";

	/** Runs the main looper until the condition holds (real loopback I/O answers on other threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** The next screen the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start a screen of the given class and returns its intent. */
	public static Intent waitForStart(final Class<? extends Activity> screen) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Intent i = nextStarted(); i != null && found[0] == null; i = nextStarted()) {
					if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
						found[0] = i;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Waits until the app has shown the toast. */
	public static void awaitToast(final String text) throws Exception {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** Runs the main looper for a while: a reply's rows may come just after its finish (parsed on another thread). */
	public static void settle() throws Exception {
		for (int i = 0; i < 15; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** A finger drag on a pull-to-refresh list scrolled to its top or end; waits until the list has refreshed. */
	public static void pull(PullToRefreshListView v, boolean down) throws Exception {
		final ListView lv = v.getRefreshableView();
		lv.setSelection(down ? 0 : lv.getCount() - 2); // the hint rows can't be selected
		settle();
		long t = SystemClock.uptimeMillis();
		float a = down ? 100 : 400, b = down ? 400 : 100;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, a, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, b, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, b, 0));
		final View hint = ((ViewGroup) lv.getAdapter().getView(down ? 0 : lv.getCount() - 1, null, lv)).getChildAt(0);
		assertEquals(View.VISIBLE, hint.getVisibility());
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return hint.getVisibility() == View.GONE;
		});
		settle();
	}

	/** Opens SigninActivity, types the phone and password and taps sign-in. */
	public static SigninActivity fill(String phone, String password) {
		SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
		((EditText) signin.findViewById(R.id.login_phone_number_ed)).setText(phone);
		((EditText) signin.findViewById(R.id.login_input_password_ed)).setText(password);
		signin.findViewById(R.id.next_step_tv).performClick();
		return signin;
	}

	/** Signs in through SigninActivity as a user would, until it opens the main screen. */
	public static SigninActivity signIn(String phone, String password) throws Exception {
		SigninActivity signin = fill(phone, password);
		waitForStart(com.bravalio.poly.module.home.MainActivity.class);
		return signin;
	}
}

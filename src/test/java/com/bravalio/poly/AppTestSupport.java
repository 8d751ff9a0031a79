package com.bravalio.poly;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.bravalio.poly.module.account.SigninActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Shared by the job tests: the stub API server on loopback, the app's clock on today, waits, sign-in. */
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

	/** Signs in through SigninActivity as a user would, until it opens the main screen. */
	public static SigninActivity signIn(String phone, String password) throws Exception {
		SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
		((EditText) signin.findViewById(R.id.login_phone_number_ed)).setText(phone);
		((EditText) signin.findViewById(R.id.login_input_password_ed)).setText(password);
		signin.findViewById(R.id.next_step_tv).performClick();
		waitForStart(com.bravalio.poly.module.home.MainActivity.class);
		return signin;
	}
}

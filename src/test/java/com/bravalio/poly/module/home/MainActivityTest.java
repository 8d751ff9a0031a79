/*
 * Checks that the main screen's banner slideshow thread ends with the screen, that each bottom tab
 * shows only its own view, how the big and small red packets behave across a restart, and that
 * door-open records kept offline are uploaded when connectivity returns. openMain, which the home
 * tab tests reuse, builds the screen in touch mode. The slideshow thread is counted by looking for
 * threads parked in a delayed work queue.
 */
package com.bravalio.poly.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.bravalio.poly.AppTestSupport;
import com.bravalio.poly.R;
import com.bravalio.poly.dao.OpenDoorLogDao;
import com.bravalio.poly.module.webview.SuperWebActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

	/** The main screen, in touch mode as under a finger (a list then keeps its top row in view). */
	public static MainActivity openMain() {
		// Touch mode is set before the screen is built, so its views start in that mode.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Threads waiting for their next scheduled task, as the banners' slideshow thread does. */
	private static int scheduledThreads() {
		int n = 0;
		// A thread parked in DelayedWorkQueue.take is a ScheduledThreadPoolExecutor worker waiting
		// for its next task; every thread in the process is checked.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			if (Arrays.toString(stack).contains("DelayedWorkQueue.take"))
				n++;
		return n;
	}

	@Test
	public void theBannerSlideshowStopsWithTheMainScreen() throws Exception {
		signIn("13800000001", "123456");
		// Counted after sign-in, so only the threads the main screen adds are compared.
		final int before = scheduledThreads();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Exactly one more such thread exists while the screen is alive.
		assertEquals(before + 1, scheduledThreads());
		c.pause().stop().destroy();
		// Shutdown may take a moment, so the test waits for the count to fall back.
		waitFor(() -> scheduledThreads() == before);
	}

	@Test
	public void tabsRedPacketsAndTheOfflineDoorLog() throws Exception {
		signIn("13800000001", "123456");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = c.get();
		// Each pair is a tab button and a view that only that tab shows.
		int[][] tabs = { { R.id.rbZhongchou, R.id.frgment_02_ptrlv }, { R.id.rbProxy, R.id.frgment_01_ptrlv },
				{ R.id.rbMine, R.id.scroll_view }, { R.id.rbHome, R.id.refreshList } };
		for (int[] tab : tabs) {
			main.findViewById(tab[0]).performClick();
			waitFor(() -> main.findViewById(tab[1]) != null && main.findViewById(tab[1]).isShown());
			for (int[] other : tabs) {
				View v = main.findViewById(other[1]);
				// The chosen tab's view must be shown and every other tab's view must be missing
				// or hidden; other and tab are the same array only for the chosen tab, so identity
				// is enough.
				assertEquals(other == tab, v != null && v.isShown());
			}
		}

		// packet/view: the big packet first; taking it opens its page, and the next start shows the small one
		final View big = main.findViewById(R.id.home_rl_loot_red_paper_big), small = main.findViewById(R.id.main_tv_redpaper_small);
		waitFor(() -> big.getVisibility() == View.VISIBLE);
		main.findViewById(R.id.home_tv_loot_red_paper_big).performClick();
		assertEquals(View.GONE, big.getVisibility());
		assertEquals(server.url() + "/poly.php/RedPacket/show?id=1", waitForStart(SuperWebActivity.class).getStringExtra("web_url"));
		// A full stop and restart runs the start path again, which now shows the small packet
		// instead of the big one.
		c.pause().stop().restart().start().resume();
		waitFor(() -> small.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, big.getVisibility());
		small.performClick();
		assertEquals(server.url() + "/poly.php/RedPacket/show?id=2", waitForStart(SuperWebActivity.class).getStringExtra("web_url"));

		// door opened offline: the log goes to door/open when the network comes back, then the table is emptied
		Application app = RuntimeEnvironment.getApplication();
		final OpenDoorLogDao log = OpenDoorLogDao.getInstance(app);
		log.add("LOCK-A");
		log.add("LOCK-B");
		// The connectivity broadcast is what starts the upload.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The table is emptied only after the upload, so waiting on it waits for the server.
		waitFor(() -> log.queryAll().isEmpty());
		synchronized (server) {
			// Both records arrive in the order they were added, LOCK-A then LOCK-B, and carry the
			// signed-in uid 1.
			assertEquals(2, server.data().getJSONArray("door_logs").size());
			assertEquals("LOCK-B", server.data().getJSONArray("door_logs").getJSONObject(1).getString("wifi_ssid"));
			assertEquals("1", server.data().getJSONArray("door_logs").getJSONObject(0).getString("uid"));
		}
		assertFalse(main.isFinishing());
	}
}

package com.bravalio.poly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/**
 * The host's part of a start: `mvn -B test -Dtest=StartApp` starts the stub server and launches the
 * screen the manifest names as the launcher (GuideActivity) twice. On the first launch it writes a
 * screenshot of each guide page, taps the last one and follows the screens started from there; on a
 * later launch it waits for the stub server's update offer and stops there, the user's choice. Each
 * screen's class is printed and its screenshot written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private int shots;

	@Test
	public void start() throws Exception {
		System.setProperty("poly.server", StubServer.start(0).url());
		Application app = RuntimeEnvironment.getApplication();
		Activity guide = StartTest.launch();
		ViewPager pager = guide.findViewById(R.id.pager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			show(guide, " page " + (i + 1));
		}
		View page = guide.findViewById(R.id.imageView2);
		while (page.getParent() != pager) {
			page = (View) page.getParent();
		}
		page.performClick();
		for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
			show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get(), "");
		}

		Activity later = StartTest.launch();
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		show(later, "");
		System.out.println("dialog: update offer");
		shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "UpdateDialog");
	}

	private void show(Activity screen, String detail) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("screen: " + screen.getClass().getName() + detail);
		shot(screen.getWindow().getDecorView(), screen.getClass().getSimpleName());
	}

	private void shot(View v, String name) throws Exception {
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, ++shots + "-" + name + ".png"));
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}

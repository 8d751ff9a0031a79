package com.bravalio.poly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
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

import server.StubServer;

/**
 * The host's part of a start: `mvn -o test -Dtest=StartApp` starts the stub server, launches
 * SplashActivity twice (a first launch, then a later one), follows every screen started, writes a
 * screenshot of each to target/screens/ and prints its class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private int shots;

	@Test
	public void start() throws Exception {
		System.setProperty("poly.server", StubServer.start(0).url());
		launch();
		launch();
	}

	private void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent next = new Intent(app, SplashActivity.class);
		while (next != null) {
			Activity screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			System.out.println("screen: " + screen.getClass().getName());
			shot(screen);
			next = shadowOf(app).getNextStartedActivity();
		}
	}

	private void shot(Activity screen) throws Exception {
		View v = screen.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, ++shots + "-" + screen.getClass().getSimpleName() + ".png"));
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}

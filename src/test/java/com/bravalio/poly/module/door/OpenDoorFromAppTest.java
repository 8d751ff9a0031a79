package com.bravalio.poly.module.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import com.bravalio.poly.AppTestSupport;
import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.dao.DoorKeyDao;
import com.bravalio.poly.dao.OpenDoorLogDao;
import com.bravalio.poly.module.home.MainActivity;
import com.bravalio.poly.service.KaimenGlobalService;
import com.talvelio.api.lling.DoorOpenTest;
import com.talvelio.api.lling.net.WifiAdmin;

import door.StandInDoor;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The door opened from the app's own screens, by a tap and by a shake, with keys from the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class OpenDoorFromAppTest extends AppTestSupport {

	private final Application app = RuntimeEnvironment.getApplication();
	private StandInDoor door;

	@Before
	public void setUp() throws Exception {
		DoorOpenTest.standAtDoor(app);
		door = new StandInDoor(7681, "5f3a9c");
		door.start();
		// A short pause after start, before any screen tries to reach the door.
		Thread.sleep(200);
	}

	@After
	public void tearDown() throws Exception {
		PolyApplication.user = null;
		door.stop(1000);
		// The helper is a singleton held in a static field and read by reflection; it may never
		// have been created, hence the null check.
		WifiAdmin admin = ReflectionHelpers.getStaticField(WifiAdmin.class, "instance");
		if (admin != null) // its scan timer is never stopped by the library
			((java.util.Timer) ReflectionHelpers.getField(admin, "scanTimer")).cancel();
	}

	private MainActivity signedInMain() throws Exception {
		signIn("13800000001", "123456");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The text of the last dialog shown (the loading dialog's). */
	private static String dialogText() {
		// The text view is looked up in the latest dialog's window, which is expected to be the
		// loading dialog.
		return ((TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.dialogtv)).getText().toString();
	}

	@Test
	public void tapOpensTheDoorAndLogsTheWifi() throws Exception {
		MainActivity main = signedInMain();
		main.findViewById(R.id.open_door_rl).performClick();
		assertEquals("开门中...", dialogText());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The success toast comes once the door answers, and by then the loading dialog has been
		// dismissed.
		awaitToast("开门成功!");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		List<Map<String, Object>> log = OpenDoorLogDao.getInstance(app).queryAll();
		assertEquals(1, log.size());
		// One log entry, named after the Wi-Fi through which the door was reached.
		assertEquals("LLING-A101", log.get(0).get("open_door_wifi"));
		// a second tap within the wait is refused; once it is over, no keys stored means no open
		main.findViewById(R.id.open_door_rl).performClick();
		assertEquals("请三秒后再执行开门", ShadowToast.getTextOfLatestToast());
		// Moves the main looper's clock on by two seconds, so the wait is over before the next
		// tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// With the key table emptied, the next tap fails for lack of keys rather than because of
		// the wait.
		DoorKeyDao.getInstance(app).resetTable();
		main.findViewById(R.id.open_door_rl).performClick();
		assertEquals("尚未配置钥匙信息，无法进行开门操作", ShadowToast.getTextOfLatestToast());
	}

	/** The switch turned off in Settings is PersonalTest's (the service is stopped, not started again). */
	@Test
	public void shakeOpensWhileTheSwitchIsOn() throws Exception {
		signedInMain();
		// Signing in starts the background service, and its Intent is taken from Robolectric's
		// record of started services, since Robolectric does not run started services itself.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(KaimenGlobalService.class.getName(), started.getComponent().getClassName());
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is registered before the service is created, so the service finds a
		// sensor to listen to.
		shadowOf(sm).addSensor(accel);
		Robolectric.buildService(KaimenGlobalService.class, started).create().get();
		// A reading of 25 on x, well above the 9.8 of gravity on z, serves as the shake; idling
		// the looper then lets the service act on it.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
				.setValues(new float[] { 25f, 3f, 9.8f }).build());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("开门中...", dialogText());
		awaitToast("开门成功!");
	}
}

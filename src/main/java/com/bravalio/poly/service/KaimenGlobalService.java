package com.bravalio.poly.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.Toast;

import com.talvelio.api.lling.LLingOpenDoorReceiver;
import com.bravalio.poly.PLogger;
import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.dao.DoorKeyDao;
import com.bravalio.poly.modal.UserBean;

import java.util.List;

/**
 * 摇一摇开门: while it runs, a shake of the phone opens the door as the open-door button does
 * (MainActivity.openDoor) and asks MainActivity to show its loading dialog.
 */
public class KaimenGlobalService extends Service implements SensorEventListener {

	/** Acceleration (m/s²) on one axis that counts as a shake; gravity alone is 9.8. */
	private static final float SHAKE_THRESHOLD = 19f;
	/** One open per shake: events within this many ms of an open are ignored. */
	private static final long SHAKE_INTERVAL = 2000;

	private SensorManager sensorManager;
	private long lastShake = -SHAKE_INTERVAL;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public void onDestroy() {
		sensorManager.unregisterListener(this);
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		if (Math.abs(v[0]) < SHAKE_THRESHOLD && Math.abs(v[1]) < SHAKE_THRESHOLD
				&& Math.abs(v[2]) < SHAKE_THRESHOLD) {
			return;
		}
		long now = SystemClock.elapsedRealtime();
		if (now - lastShake < SHAKE_INTERVAL) {
			return;
		}
		lastShake = now;
		openDoor();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void openDoor() {
		UserBean ub = PolyApplication.getCurrentUser();
		if (ub == null) {
			return;
		}
		List<String> myKeys = DoorKeyDao.getInstance(getApplicationContext()).queryAll();
		if (myKeys.size() == 0) {
			Toast.makeText(this, "尚未配置钥匙信息，无法进行开门操作", Toast.LENGTH_SHORT).show();
			return;
		}
		sendBroadcast(new Intent("KEY_SHOW_OPEN_DOOR_LOADING"));
		Intent intent = new Intent(this, LLingOpenDoorReceiver.class);
		intent.setAction("com.talvelio.lling.act.LLING_OPEN_DOOR");
		intent.putExtra("OPEN_TYPE", 2);
		intent.putExtra("OPEN_KEYS", myKeys.toArray(new String[myKeys.size()]));
		intent.putExtra("ACCOUNT", ub.getDoor_code());
		sendBroadcast(intent);
		PLogger.i("BORTURN", "shake sendBroadcast");
	}
}

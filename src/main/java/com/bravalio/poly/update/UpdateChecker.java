package com.bravalio.poly.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.bravalio.poly.R;
import com.bravalio.poly.dao.DoorKeyDao;
import com.talvelio.api.lling.DeviceInfo;

/**
 * 网络状态和新版本下载提醒
 */
public class UpdateChecker {

	/** DownloadService 读取下载地址所用的键 (同 GuideActivity) */
	public static final String KEY_DOWNLOAD_URL = "http://www.update-host.example/API/mine/v1.1/software_update";
	private static final String CHANNEL_ID = "update";

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接的 Wi-Fi 是否是某个已存门禁钥匙的门锁网络
	 */
	public static boolean isLockNetWork(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return false;
		}
		String ssid = info.getSSID().replace("\"", "");
		for (String key : DoorKeyDao.getInstance(context).queryAll()) {
			if (ssid.equals(new DeviceInfo(2, key).getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 发出新版本通知, 点击后由 DownloadService 下载 url
	 */
	public static void checkForNotification(Context context, String message, String url) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(KEY_DOWNLOAD_URL, url);
		PendingIntent pi = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setContentIntent(pi)
				.setAutoCancel(true);
		nm.notify(CHANNEL_ID.hashCode(), builder.build());
	}
}

/*
 * Handles the broadcast results of a door-opening request. It first dismisses the shared loading
 * dialog, then matches the action string and shows a short toast for each outcome. A failure
 * carries an integer error code in its extras; code 5 checks whether Wi-Fi is enabled to choose
 * between a retry message and a prompt to turn Wi-Fi on. A success stores the current Wi-Fi SSID
 * in the local open-door log, which MainActivity later uploads. The connect and found actions do
 * nothing.
 */
package com.bravalio.poly.module.door;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.Toast;

import com.bravalio.poly.PLogger;
import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.dao.OpenDoorLogDao;

public class LLingResultReceiver extends BroadcastReceiver {

	/**
	 * Reads the Wi-Fi system service from whatever context is passed; the receiver below passes
	 * the application context.
	 */
	public static boolean isWifiEnabled(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Dismissing before any branch means every result, including an action that matches no
		// branch, closes the "opening" dialog that MainActivity.openDoor shows.
		PolyApplication.LoadingDialog.dismiss();

		Bundle bundle = intent.getExtras();
		String action = intent.getAction();

		PLogger.i("BORTURN", action);

		if (action.equals("com.talvelio.act.LLING_KEY_ACCOUNT_VERIFY_ERROR")) {
			Toast.makeText(context, "帐户校验失败!", Toast.LENGTH_SHORT).show();
		} else if (action.equals("com.talvelio.act.LLING_KEY_FORMAT_ERROR")) {
			Toast.makeText(context, "开门KEY错误!", Toast.LENGTH_SHORT).show();

		} else if (action.equals("com.talvelio.act.LLING_KEY_TIME_SOON_VERIFY_WARN")) {
			Toast.makeText(context, "开门KEY有效时间即将到期!", Toast.LENGTH_SHORT).show();
		} else if (action.equals("com.talvelio.act.LLING_KEY_TIME_VERIFY_ERROR")) {
			Toast.makeText(context, "开门KEY时间过期!", Toast.LENGTH_SHORT).show();
		} else if (action.equals("com.talvelio.act.LLING_KEYS_NOFOUND_VERIFY_ERROR")) {
			Toast.makeText(context, "未找到可用的有效KEY!", Toast.LENGTH_SHORT).show();
		} else if (action.equals("com.talvelio.act.LLING_OD_ON_CONNECT")) {

		} else if (action.equals("com.talvelio.act.LLING_OD_ON_FAILD")) {
			bundle.getString("ERROR_DESC");
			// Bundle.getInt returns 0 when ERROR_CODE is absent, which falls through to the
			// default branch and shows no toast.
			int error_code = bundle.getInt("ERROR_CODE");
			switch (error_code) {
				case 2:
					Toast.makeText(context, "开门失败 请重试", Toast.LENGTH_SHORT).show();
					// 开门失败
					break;
				case 3:
					Toast.makeText(context, "开门异常 请重试", Toast.LENGTH_SHORT).show();
					// 开门异常
					break;
				case 4:
					Toast.makeText(context, "设备连接失败 请重试 ", Toast.LENGTH_SHORT).show();
					// 设备连接失败
					break;
				case 5:
					// The Wi-Fi check uses the application context, while the toast still uses the
					// receiver's context.
					Context cx = PolyApplication.getApplication();
					if (isWifiEnabled(cx)) {
						Toast.makeText(context, "很抱歉！请您再试一次", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "请开启您手机的WIFI功能", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}

		} else if (action.equals("com.talvelio.act.LLING_OD_ON_FOUND")) {
			// 找到门禁操作，等待开门动作

		} else if (action.equals("com.talvelio.act.LLING_OD_ON_SUCCESS")) {
			Toast.makeText(context, "开门成功!", Toast.LENGTH_SHORT).show();

			WifiManager myWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (myWifiManager != null) {
				WifiInfo info = myWifiManager.getConnectionInfo();
				if (info != null) {
					String wifiName = info.getSSID();
					if (wifiName != null) {
						// getSSID usually wraps the name in double quotes, so a value of
						// "\"Home\"" is stored as Home.
						wifiName = wifiName.replaceAll("\"", "");
						// Each success adds one row. MainActivity's connectivity receiver sends
						// all rows in one request and resets the table once the server accepts
						// them.
						OpenDoorLogDao.getInstance(context).add(wifiName);
					}
				}
			}

		} else if (action.equals("com.talvelio.act.OPEN_NOFOUND_OPERATOR_ERROR")) {
			Toast.makeText(context, "没有找到指定的开门方式!", Toast.LENGTH_SHORT).show();

		} else if (action.equals("com.talvelio.act.LLING_OPEN_REQ_PARAMS_ERROR")) {
			Toast.makeText(context, "开门参数错误!", Toast.LENGTH_SHORT).show();

		} else if (action.equals("com.talvelio.act.LLING_OD_RUNNING")) {
			Toast.makeText(context, "正在执行开门!", Toast.LENGTH_SHORT).show();
		}
	}
}

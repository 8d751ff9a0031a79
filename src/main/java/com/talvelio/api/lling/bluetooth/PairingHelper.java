/*
 * Calls the BluetoothDevice pairing methods createBond, setPin and cancelPairingUserInput by
 * reflection on the class the caller passes. Each returns the boolean the invoked method returns.
 * Any failure, whether a missing method, an access or argument problem, or an exception inside the
 * call, becomes false with a debug log.
 */
package com.talvelio.api.lling.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

import com.talvelio.api.lling.utils.LogUtils;

public class PairingHelper {
	private static final String TAG = PairingHelper.class.getCanonicalName();

	static {
		LogUtils.setTagEnabled(TAG, true);
	}

	public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) {

		boolean ret = false;
		try {
			// getMethod finds only public methods, inherited ones included, whereas setPin below
			// uses getDeclaredMethod, which finds any access level but only on btClass itself.
			Method createBondMethod = btClass.getMethod("createBond");
			ret = (Boolean) createBondMethod.invoke(btDevice);
			if (ret)
				LogUtils.debug(TAG, "创建配对过程成功.");
		} catch (SecurityException e) {
			LogUtils.debug(TAG, "创建配对过程失败. : " + e.getMessage());
		} catch (IllegalArgumentException e) {
			LogUtils.debug(TAG, "创建配对过程失败. : " + e.getMessage());
		} catch (Exception e) {
			LogUtils.debug(TAG, "创建配对过程失败. : " + e.getMessage());
		}
		return ret;
	}

	public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String pin) {

		boolean ret = false;
		try {
			// btClass must be the class that declares setPin itself; a subclass passed here would
			// not match and yields false.
			Method setPinMethod = btClass.getDeclaredMethod("setPin", byte[].class);
			// The PIN is encoded with the platform default charset. A null pin throws inside the
			// try and yields false.
			ret = (Boolean) setPinMethod.invoke(btDevice, new Object[] { pin.getBytes() });
			if (ret)
				LogUtils.debug(TAG, "设置Pin 成功.");
		} catch (SecurityException e) {
			LogUtils.debug(TAG, "设置Pin 失败:  " + e.getMessage());
		} catch (IllegalArgumentException e) {
			LogUtils.debug(TAG, "设置Pin 失败 : " + e.getMessage());
		} catch (Exception e) {
			LogUtils.debug(TAG, "设置Pin 失败 : " + e.getMessage());
		}
		return ret;
	}

	// 取消用户输入
	public static boolean cancelPairingUserInput(Class<?> btClass, BluetoothDevice btDevice) {

		boolean ret = false;
		try {
			Method cancelMethod = btClass.getMethod("cancelPairingUserInput");
			ret = (Boolean) cancelMethod.invoke(btDevice);
			if (ret)
				LogUtils.debug(TAG, "取消配对输入界面 成功.");
		} catch (SecurityException e) {
			LogUtils.debug(TAG, "取消配对输入界面 失败. : " + e.getMessage());
		} catch (IllegalArgumentException e) {
			LogUtils.debug(TAG, "取消配对输入界面 失败. : " + e.getMessage());
		} catch (Exception e) {
			LogUtils.debug(TAG, "取消配对输入界面 失败.: " + e.getMessage());
		}
		return ret;
	}

}

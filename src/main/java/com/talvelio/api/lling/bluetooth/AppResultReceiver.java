/*
 * Turns door-related broadcasts into calls on the DoorCallback held by BluetoothServiceManager,
 * which registers this receiver when an open starts. Each failure broadcast maps to onFailure with
 * its own code, while the success broadcast carries the raw reply under BT_RESULT, and that reply
 * is checked before success is reported.
 */
package com.talvelio.api.lling.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talvelio.api.lling.utils.MethodUtils;

/**
 * 提供接口,回调开门时结果状态....
 */
class AppResultReceiver extends BroadcastReceiver {

    final BluetoothServiceManager host;

    AppResultReceiver(BluetoothServiceManager host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("BORTURN", "AppReceiver.onReceive.action=" + action);
        if("com.talvelio.openDoor_vBTDev.ConnectBT_Failed".equals(action)){
        	this.host.getListener().onFailure(4, "", "设备连接失败");
        } else if ("com.talvelio.openDoor_vBTDev.act_OnDoorOpenFailed".equals(action)) {
        	this.host.getListener().onFailure(2, "", "设备开门失败");
        } else if ("com.talvelio.opendoor_ON_NOT_FOUND".equals(action)) {
        	this.host.getListener().onFailure(5, "", "设备未找到");
        } else if ("com.talvelio.openDoor_vBTDev.act_OnDoorOpenSuccess".equals(action)) { //1.收到开门成功广播.
        	Bundle bundle = intent.getExtras();
            byte[] btResult = bundle.getByteArray("BT_RESULT");
            // The success broadcast is not taken at face value: the header is stripped from the
            // payload and the rest is inspected, and a negative check is reported as code 2, the
            // same code as an explicit open-failure broadcast.
            btResult = MethodUtils.stripHeader(btResult);
            if(MethodUtils.isSuccess(btResult)){
            	this.host.getListener().onSuccess("");
            }else{
            	this.host.getListener().onFailure(2, "", "设备开门失败");
            }
            // This runs after either outcome of the payload check, but only for this broadcast, so
            // the failure broadcasts leave the receiver registered.
            this.host.unregisterReceivers(); //开门成功 取消相关的监听广播
        }
    }

}

/*
 * Process-wide entry point for a Bluetooth door open. It keeps the application context, the
 * caller's DoorCallback and the BluetoothController singleton. startOpenDoor configures the
 * controller, starts a connection and registers an AppResultReceiver for the outcome broadcasts.
 * That receiver reports to the stored listener and calls unregisterReceivers after the success
 * broadcast.
 */
package com.talvelio.api.lling.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.talvelio.api.lling.DoorCallback;
import com.talvelio.api.lling.utils.LogUtils;

public class BluetoothServiceManager {

	private static BluetoothServiceManager instance = null;
	private static Context appContext =null;	 //保存app 的context
	public  boolean  enabled = true;				   //服务是否可用
    private AppResultReceiver receiver;     //主要接收获取开门是否成功广播
    DoorCallback listener=null;
    public  BluetoothController service;
    
    
    private BluetoothServiceManager(Context context) {
    	appContext=context;
    	instance = this;
    	service=BluetoothController.getInstance();
        receiver = new AppResultReceiver(this); //外部获取开门广播状态的receiver
    }

    /**
     * A null context never creates the manager, so getInstance(null) returns the existing instance
     * or null. The first call with a context fixes the context for the life of the process.
     */
    public static BluetoothServiceManager getInstance(Context context) {
        if (instance==null&&context!=null) {
            synchronized (BluetoothServiceManager.class) {
                if (instance==null&&context!=null) {
                    instance = new BluetoothServiceManager(context);
                }
            }
        }
        return instance;
    }
    
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talvelio.openDoor_vBTDev.act_OnDoorOpenSuccess"); //开门成功
        filter.addAction("com.talvelio.openDoor_vBTDev.act_OnDoorOpenFailed"); //开门失败
        filter.addAction("com.talvelio.opendoor_ON_NOT_FOUND"); //未找到设备
        filter.addAction("com.talvelio.openDoor_vBTDev.ConnectBT_Failed");
        // Registered on the application context rather than the caller's, and unregisterReceivers
        // uses the same context to remove it.
        getContext().getApplicationContext().registerReceiver(this.receiver, filter); //外部注册广播监听.
    }

    final void unregisterReceivers() {
    	getContext().getApplicationContext().unregisterReceiver(this.receiver); //外部注销广播监听.
    }
    
    public DoorCallback getListener() {
		return listener;
	}

	public void setListener(DoorCallback listener) {
		this.listener = listener;
	}
	
	/**
     * 发送广播消息：开门状态等....
     */
    public void sendBroadcast(String action, Bundle extras) {
        Intent intent = new Intent();
        intent.setAction(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        getContext().sendBroadcast(intent);
    }

	/**
	 * setListener must be called before this, because AppResultReceiver calls the result of
	 * getListener() without a null check.
	 */
	public void startOpenDoor(String type, String pwd, String mac, String key) {
		LogUtils.info("BORTURN", "开始开门处理:" + key);
		service.setConfig(type, pwd, mac, key); //链接的信息配置
		service.busy = true; // 服务可用
		service.requestConnect();//连接蓝牙设备
		registerReceivers();
	}

	public Context getContext() {
		return appContext;
	}
	
}

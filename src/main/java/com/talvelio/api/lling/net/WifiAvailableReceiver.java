package com.talvelio.api.lling.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvelio.api.lling.utils.LogUtils;

/** Told of each Wi-Fi scan result; OpenDoorRunnable reads the results itself when it needs them. */
class WifiAvailableReceiver extends BroadcastReceiver {

    WifiAvailableReceiver(WifiAdmin admin) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.info("WifiAdmin", "scan results available");
    }
}

/*
 * Entry point that implements DoorOpener with one lazily created, process-wide instance holding a
 * Context. Each openDoor call starts a new maximum-priority thread named "LLING_WIFI_OPEN" that
 * runs an OpenDoorRunnable. That runnable allows 30 connection-wait polls. DoorCallback events
 * therefore arrive on that worker thread or on threads it starts, not on the caller's thread.
 * workerThread only keeps the most recently started thread.
 */
package com.talvelio.api.lling.net;

import android.content.Context;

import com.talvelio.api.lling.DeviceEntry;
import com.talvelio.api.lling.DoorCallback;
import com.talvelio.api.lling.DoorOpener;
import com.talvelio.api.lling.utils.LogUtils;

import java.util.List;

/**
 * 门锁操作工具类
 */
public class OpenDoorForWifiHelper implements DoorOpener {
    static {
        LogUtils.setTagEnabled(OpenDoorForWifiHelper.class.getSimpleName(),
                true);
    }
    private static OpenDoorForWifiHelper instance = null;

    private Context context = null;
    private Thread workerThread = null;

    private OpenDoorForWifiHelper(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation, but the field is not volatile. A null context returns the existing
     * instance, or null if none has been created yet. A later call with a different context still
     * returns the first instance.
     */
    public static OpenDoorForWifiHelper getInstance(Context context) {
        if (null == instance && null != context) {
            synchronized (OpenDoorForWifiHelper.class) {
                if (null == instance && null != context) {
                    instance = new OpenDoorForWifiHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void openDoor(List<DeviceEntry> devList, DoorCallback listener) {

        LogUtils.info(OpenDoorForWifiHelper.class.getSimpleName(),
                "openDoor");
        // The 30 reaches WifiAdmin.waitForConnected, which sleeps 300 ms per poll, so the wait for
        // the device network lasts roughly 9 s at most.
        workerThread = new Thread(new OpenDoorRunnable(context, devList, listener,
                30)
                , "LLING_WIFI_OPEN");
        workerThread.setPriority(Thread.MAX_PRIORITY);
        workerThread.start();
    }
}

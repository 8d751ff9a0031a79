/*
 * Runs one door-opening attempt on a worker thread. It makes sure Wi-Fi is on and picks, among the
 * given entries, the device whose network shows the strongest signal in the latest scan. It joins
 * that network unless the phone is already on it, then sends the open command over a WebSocket to
 * the DHCP gateway on port 7681. Progress is reported through onDeviceFound and onConnecting.
 * Failures use code 5 (no device nearby), 4 (connection failed) or 2 (command could not be built),
 * and later results come from OpenDoorCallback. resultListener and wifiAdmin are package-visible
 * so that OpenDoorCallback can report results and release the Wi-Fi lock.
 */
package com.talvelio.api.lling.net;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.talvelio.api.lling.DeviceEntry;
import com.talvelio.api.lling.DeviceInfo;
import com.talvelio.api.lling.DoorCallback;
import com.talvelio.api.lling.utils.LogUtils;
import com.talvelio.api.lling.utils.MethodUtils;

import java.util.List;

/**
 * 开门任务执行者
 */
public class OpenDoorRunnable implements Runnable {

    static {
        LogUtils.setTagEnabled("LLingOpenDoorRunnable", true);
    }

    /**
     * Shared WifiAdmin singleton; getInstance also tries to switch Wi-Fi on each time it is
     * called.
     */
    WifiAdmin wifiAdmin = null;

    private List<DeviceEntry> targets;

    DoorCallback resultListener = null;

    /**
     * Number of 300 ms polls that waitForConnected makes before it gives up.
     */
    private int retryCount;

    public OpenDoorRunnable(Context context, List<DeviceEntry> targets, DoorCallback listener,
            int waitConnectedRetryCount) {
        this.targets = targets;
        this.resultListener = listener;
        this.retryCount = waitConnectedRetryCount;
        this.wifiAdmin = WifiAdmin.getInstance(context);
    }

    /**
     * 从扫描到的网络中查找信号最强的目标网络
     */
    private DeviceInfo findTargetDevice() {
        DeviceInfo candidate;

        DeviceInfo targetDeviceInfo = null;
        ScanResult targetScanResult = null;

        List<ScanResult> scanResults = wifiAdmin.getScanResults();
        // With no scan results, no device can be picked, and run reports failure 5.
        if (null == scanResults) {
            return targetDeviceInfo;
        }

        // Per entry, only the first scan result is used whose SSID, with quotes and asterisks
        // removed, equals the candidate's name. A later entry replaces the current pick only when
        // its signal is strictly stronger, so on equal strength the earlier entry wins. Example: A
        // seen at -70 dBm and B at -55 dBm gives B.
        for (DeviceEntry entry : targets) {
            candidate = new DeviceInfo(2, entry.getKey());
            LogUtils.info("LLingOpenDoorRunnable", "tempDesc.getName()=" + candidate.getName());
            for (ScanResult scanResult : scanResults) {
                LogUtils.info("LLingOpenDoorRunnable", "wScanResult.SSID()="
                        + scanResult.SSID);
                if (scanResult.SSID.replace("'", "").replace("*", "")
                        .replace("\"", "").equals(candidate.getName())) {
                    if (null != targetScanResult && null != targetDeviceInfo) {
                        if (wifiAdmin.isSignalStronger(scanResult.level,
                                targetScanResult.level)) {
                            targetDeviceInfo = candidate;
                            targetScanResult = scanResult;
                        }
                    } else {
                        targetDeviceInfo = candidate;
                        targetScanResult = scanResult;
                    }
                    // Stops scanning for this entry after the first match, so duplicate SSIDs in
                    // the scan are not compared against each other.
                    break;
                }
            }
        }

        return targetDeviceInfo;
    }

    private void connectDevice(DeviceInfo targetDeviceInfo) {
        // 开门
        byte[] cmd = MethodUtils.buildOpenDoorCmd(targetDeviceInfo.getKey());
        // The command is built from the device key. When none can be built, failure 2 is reported
        // and no connection is opened.
        if (null != cmd) {
            // The gateway comes from the current DHCP lease, so this only reaches the device after
            // the phone has joined the device's network.
            String url = "ws://" + wifiAdmin.getGateway() + ":7681";
            LogUtils.info("LLingOpenDoorRunnable", url);
            new WsShortConnectManager(cmd, url, new OpenDoorCallback(this,
                    targetDeviceInfo)).start();
        } else {
            resultListener.onFailure(2, targetDeviceInfo.getId(), "开门校验失败");
        }
    }

    @Override
    public void run() {

        // waitForWifiEnabled blocks for up to 15 s, until scan results appear.
        if (!wifiAdmin.isWifiEnabled()) {
            /**
             * 等待手机wifi打开
             */
            wifiAdmin.waitForWifiEnabled();
        }

        DeviceInfo targetDeviceInfo = findTargetDevice();

        if (null == targetDeviceInfo) {
            LogUtils.info("LLingOpenDoorRunnable", "null == targetDevice");
            // An empty id is passed because no device was chosen.
            resultListener.onFailure(5, "",
                    "附近没有可用的设备");
            return;
        }

        String id = targetDeviceInfo.getId();
        resultListener.onDeviceFound(id);
        resultListener.onConnecting(id);

        boolean connectSuccess = true;
        /**
         * 在已经是连接指定ssid的情况下不再连接
         */
        String currentSsid = wifiAdmin.getCurrentSsid();
        // In effect: join the device network when no SSID is current or when the current one
        // differs from the device name.
        if (TextUtils.isEmpty(currentSsid)
                || (!TextUtils.isEmpty(currentSsid) && !currentSsid
                        .equals(targetDeviceInfo.getName()))) {
            // A saved configuration for this SSID is reused as is. Only a missing one is created,
            // with the device password.
            if (!wifiAdmin.isWifiConfigExist(targetDeviceInfo.getName())) {
                LogUtils.info("LLingOpenDoorRunnable",
                        "!wifiAdmin.isWifiConfigExist(ssid)");
                wifiAdmin.connectToNetwork(targetDeviceInfo.getName(),
                        targetDeviceInfo.getPassword());
            }
            // When the phone is already on the device network, connectSuccess stays true and the
            // wait is skipped.
            connectSuccess = wifiAdmin.waitForConnected(targetDeviceInfo.getName(), retryCount);
        }
        // The lock is taken whether or not the connection succeeded. OpenDoorCallback.onClose is
        // the place where it is released.
        wifiAdmin.acquireWifiLock();

        if (connectSuccess) {
            connectDevice(targetDeviceInfo);
        } else {
            resultListener.onFailure(4, id,
                    "设备连接失败");
        }
    }
}

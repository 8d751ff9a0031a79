/*
 * Drives a single Bluetooth door-open attempt through one shared instance. requestConnect switches
 * the adapter on if needed, then either connects straight to a configured fixed address or starts
 * discovery. onDeviceFound stops the scan and hands the device to pairAndConnect, which starts a
 * DeviceConnector. init must run before any other instance method, because it sets the service
 * manager, adapter and device list that those methods use, and it registers the receiver for
 * adapter, discovery, bond and connect-result broadcasts. onConnectResult ends a cycle by clearing
 * the shared flags and the scan timer, then rebroadcasting the outcome.
 */
package com.talvelio.api.lling.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.talvelio.api.lling.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BluetoothController {

    private String deviceNamePrefix;
    private String serviceUuid;
    /**
     * Address that getFixedDevice resolves when BluetoothConfig.fixedMacEnabled is set.
     */
    String fixedMac;
    /**
     * Passed as the command string to every DeviceConnector.connect call made in this class; it is
     * not used for pairing here.
     */
    String pin;
    private BluetoothAdapter adapter = null;
    private BluetoothServiceManager contextManager = null;
    /**
     * Created in init and emptied at each startDiscovery; it stays null until init runs.
     */
    List<String> foundDevices = null;
    /**
     * Set when requestConnect finds the adapter off; connectBondedDevice clears it once the
     * adapter is on.
     */
    boolean connectPending = false;
    /**
     * Set by requestConnect and cleared by onConnectResult.
     */
    public boolean connectRequested;
    /**
     * Scan timeout, set to 5 * 1000 = 5000 ms in the static block.
     */
    static long SCAN_TIMEOUT_MS;

    boolean deviceFound = false;
    boolean discovering;

    //超时处理
    private DiscoveryTimeoutThread discoveryTimeoutThread;

    /**
     * Adapter state captured at the end of init and not refreshed anywhere in this class.
     */
    private Boolean bluetoothEnabled;
    public boolean busy = false;

    /**
     * Same action string that init registers literally.
     */
    final String pairingRequestAction = "android.bluetooth.device.action.PAIRING_REQUEST";

    /**
     * Created eagerly in the static block, so getInstance never returns null, and the private
     * constructor keeps it the only instance.
     */
    private static BluetoothController instance;
    /**
     * Holds this controller so its callbacks reach the shared instance; init registers it with the
     * application context.
     */
    private BroadcastReceiver receiver = new BluetoothReceiver(this);

    static {
        LogUtils.setTagEnabled("BORTURN", true);
        SCAN_TIMEOUT_MS = 5 * 1000l;
        instance = new BluetoothController();
    }

    private BluetoothController() {
    }

    public static BluetoothController getInstance() {
        return instance;
    }

    /**
     * 判断是否是目标蓝牙
     *
     * @param device 蓝牙设备
     * @return boolean
     */
    final Boolean isTargetDevice(BluetoothDevice device) {
        // A device matches only if its address contains this fixed fragment; the configured
        // prefix, service UUID and fixedMac play no part.
        String curMac = device.getAddress();

        if (curMac.contains("35:80:58:76"))
            return true;
        return false;
    }

    /**
     * Clears the found, scanning, request and busy flags and stops the scan timer before
     * broadcasting, so the next requestConnect starts from a clean state.
     */
    public void onConnectResult(int ret, Bundle extras) {
        deviceFound = false;
        discovering = false;

        connectRequested = false;
        busy = false;
        cancelDiscoveryTimeoutThread();
        // RESULT_OK, RESULT_ERROR and RESULT_UNKNOWN each map to their own broadcast; any other
        // code clears state but sends nothing.
        if (ret == BluetoothDoorClient.RESULT_OK) {
            contextManager.sendBroadcast("com.talvelio.openDoor_vBTDev.act_OnDoorOpenSuccess", extras);
        } else if (ret == BluetoothDoorClient.RESULT_ERROR) {
            // onScanTimeout also arrives here with RESULT_ERROR and null extras, so receivers of
            // this action must accept missing extras.
            contextManager.sendBroadcast("com.talvelio.opendoor_ON_NOT_FOUND", extras);
        } else if (ret == BluetoothDoorClient.RESULT_UNKNOWN) {
            contextManager.sendBroadcast("com.talvelio.openDoor_vBTDev.act_OnDoorOpenFailed", extras);
        }
        if (!this.bluetoothEnabled) {
            boolean enabled = this.contextManager.enabled;
        }
    }

    public void init(Context ctx) {
        this.contextManager = BluetoothServiceManager.getInstance(ctx);
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.foundDevices = new ArrayList();
        this.discovering = false;

        // The last two actions are the ones DeviceConnector.notifyResult passes to sendBroadcast,
        // which is how connect outcomes reach this receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        filter.addAction("com.talvelio.openDoor_vBTDev.ConnectBT_Failed");
        filter.addAction("com.talvelio.openDoor_vBTDev.ConnectBT_Success");
        // Uses the application context so the registration is not tied to whatever context was
        // passed in.
        this.contextManager.getContext().getApplicationContext().registerReceiver(this.receiver, filter);
        this.bluetoothEnabled = Boolean.valueOf(isAdapterEnabled());
    }

    /**
     * Only stores the values: pin takes effect at the next connect and fixedMac at the next
     * getFixedDevice.
     */
    public void setConfig(String deviceNamePrefix, String serviceUuid, String fixedMac, String pin) {
        this.deviceNamePrefix = deviceNamePrefix;
        this.serviceUuid = serviceUuid;
        this.fixedMac = fixedMac;
        this.pin = pin;
    }

    /**
     * Returns whatever pairAndConnect returns, which is always true, so the result says nothing
     * about whether the connection succeeds.
     */
    public boolean onDeviceFound(final BluetoothDevice device) {
        deviceFound = true;
        // This also stops the scan timeout thread and clears discovering before connecting.
        cancelDiscovery();
        String curMac = device.getAddress();
        LogUtils.debug("BORTURN","发现目标蓝牙设备 : " + device.getName() + "|" + curMac);

        boolean ret = pairAndConnect(device);
        return ret;
    }

    public boolean isAdapterEnabled() {
        // Only STATE_ON counts: turning-on and turning-off states read as disabled, and so does a
        // device with no adapter.
        return (this.adapter != null) && (this.adapter.getState() == BluetoothAdapter.STATE_ON);
    }

    /**
     * Returns true in every branch; actual outcomes arrive later through DeviceConnector's
     * broadcasts.
     */
    public boolean pairAndConnect(BluetoothDevice device) {

        if (BluetoothConfig.pairingEnabled) {
            // An unbonded device only gets a bond request, and no connection starts on this path.
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                LogUtils.debug("BORTURN","doPairDev - 设备未配对,进行配对处理...");
                boolean b = PairingHelper.createBond(device.getClass(), device);
            } else {
                LogUtils.debug("BORTURN","doPairDev - 设备已经配对,开始连接...");

                // Each attempt gets a new DeviceConnector with its own client and threads.
                DeviceConnector connector = new DeviceConnector(device);
                connector.connect(this.pin);
            }
        } else {
            LogUtils.debug("BORTURN","doPairDev - 跳过配对,开始连接...");
            DeviceConnector connector = new DeviceConnector(device);
            connector.connect(this.pin);
        }
        return true;
    }

    /**
     * Returns true at once if the adapter is already on. Otherwise it returns the result of
     * adapter.enable(), which only starts switching on, or false if there is no adapter or enable
     * throws.
     */
    public boolean enableBluetooth() {
        boolean b = false;
        if (!isAdapterEnabled()) {
            if (this.adapter != null) {
                try {
                    Log.d("BORTURN", "开启蓝牙");
                    b = this.adapter.enable();
                } catch (Exception e) {
                    LogUtils.error("BORTURN", e.getMessage());
                }
            }
        } else {
            b = true;
        }

        return b;
    }

    /**
     * Cancels any running scan and its timer first, then empties the found list, so each scan
     * starts with no devices; this method does not start a scan timer itself.
     */
    public boolean startDiscovery() {
        deviceFound = false;
        boolean b = false;
        if (this.adapter != null) {
            try {
                cancelDiscovery();
                foundDevices.clear();
                b = this.adapter.startDiscovery();
            } catch (Exception e) {
                LogUtils.error("BORTURN", e.getMessage());
            }
        }
        return b;
    }

    public boolean cancelDiscovery() {
        boolean b = false;
        if (this.adapter != null) {
            try {
                cancelDiscoveryTimeoutThread();
                // Cleared before the adapter call, so the flag is reset even if cancelDiscovery
                // throws.
                this.discovering = false;
                b = this.adapter.cancelDiscovery();
            } catch (Exception e) {
                LogUtils.error("BORTURN", e.getMessage());
            }
        }
        return b;
    }

    /**
     * Stops the timer and the scan, then reports RESULT_ERROR with no extras, which sends the
     * not-found broadcast.
     */
    public void onScanTimeout() {
        LogUtils.error("BORTURN", "搜索蓝牙设备超时");
        cancelDiscoveryTimeoutThread();
        //停止discovery
        cancelDiscovery();
        onConnectResult(BluetoothDoorClient.RESULT_ERROR, null);
    }

    /**
     * Connects now if the adapter is on; otherwise it sets connectPending for a later
     * connectBondedDevice call. enableBluetooth runs in both cases and simply returns true when
     * the adapter is already on.
     */
    public void requestConnect() {
        this.connectRequested = true;
        if (isAdapterEnabled()) {
            connectBondedDevice();
        } else {
            this.connectPending = true;
        }
        enableBluetooth();
    }

    /**
     * Does nothing while the adapter is off, which leaves connectPending set. With a resolvable
     * fixed address it connects directly and skips scanning; otherwise it falls back to discovery.
     */
    public void connectBondedDevice() {
        if (isAdapterEnabled()) {
            this.connectPending = false;
            BluetoothDevice device = getFixedDevice();
            if (device != null) {
                contextManager.getListener().onConnecting("");
                LogUtils.info("mylog", "已配对设备直接连接");
                // Stops any scan so that discovery does not run alongside the connection attempt.
                cancelDiscovery();
                DeviceConnector connector = new DeviceConnector(device);
                connector.connect(this.pin);
            } else {
                startDiscovery();
            }
        }
    }

    /**
     * Returns null when the fixed-address option is off, the address is null or empty, or
     * getRemoteDevice throws on a malformed address, such as one not in upper-case
     * XX:XX:XX:XX:XX:XX form.
     */
    public BluetoothDevice getFixedDevice() {
        BluetoothDevice device = null;
        if ((BluetoothConfig.fixedMacEnabled) && (!TextUtils.isEmpty(this.fixedMac))) {
            try {
                LogUtils.info("BORTURN", "固定MAC地址：" + this.fixedMac);
                device = this.adapter.getRemoteDevice(this.fixedMac);
            } catch (Exception e) {
                LogUtils.info("BORTURN", "" + e.getMessage());
            }
        }
        return device;
    }

    /**
     * 开启超时线程
     */
    public void startDiscoveryTimeoutThread(){
        // Cancelling first leaves the field null, so the check below always passes and at most one
        // timer thread is kept.
        cancelDiscoveryTimeoutThread();
        if(discoveryTimeoutThread == null){
            LogUtils.error("BORTURN","开始蓝牙搜索超时检测线程");
            discoveryTimeoutThread = new DiscoveryTimeoutThread(this, this);
            discoveryTimeoutThread.start();
        }
    }

    /**
     * 关闭超时线程
     */
    public void cancelDiscoveryTimeoutThread(){
        if(discoveryTimeoutThread != null){
            LogUtils.error("BORTURN","结束蓝牙搜索超时检测线程");
            // interrupt only asks the thread to stop; the field is cleared at once so that a new
            // timer can start even while the old thread winds down.
            discoveryTimeoutThread.interrupt();
            discoveryTimeoutThread = null;
        }
    }
}

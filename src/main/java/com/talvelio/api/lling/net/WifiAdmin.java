/*
 * Wraps WifiManager as a process-wide singleton. It keeps the radio on, rescans every 3 s, finds
 * or creates saved network configurations, and waits for a connection with a usable IP address and
 * gateway. It also holds a WifiLock while a door operation runs. Building the instance takes the
 * lock object, registers a scan-results receiver and starts the scan timer. When a device network
 * is joined, an address of the form 192.168.x.y, derived from the end of the phone's MAC address,
 * can be written into the configuration as a static IP. From Honeycomb on this goes through
 * reflection on hidden LinkProperties fields, and before Honeycomb through system settings.
 */
package com.talvelio.api.lling.net;

import android.content.Context;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.talvelio.api.lling.utils.LogUtils;
import com.talvelio.api.lling.utils.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class WifiAdmin {
    static {
        LogUtils.setTagEnabled(WifiAdmin.class.getSimpleName(), true);
    }

    /**
     * Created lazily without synchronization, and later calls ignore their Context argument.
     */
    private static WifiAdmin instance = null;

    private Timer scanTimer = null;

    private ScanTimerTask scanTask = null;

    private Context context = null;

    /**
     * Static and assigned in the constructor; enableWifi reads it, which is why getInstance builds
     * the instance before enabling Wi-Fi.
     */
    private static WifiManager wifiManager = null;

    private static WifiManager.WifiLock wifiLock = null;

    private IntentFilter receiverFilter = null;

    private WifiAvailableReceiver scanReceiver = null;

    private WifiAdmin(Context context) {
        this.context = context;
        wifiManager = (WifiManager) this.context
                .getSystemService(Context.WIFI_SERVICE);

        // The lock is created here but acquired only through acquireWifiLock.
        wifiLock = wifiManager.createWifiLock("WIFI_LLING_LOCK");

        registerScanReceiver();

        startScanTimer();
    }

    public static WifiAdmin getInstance(Context context) {
        if (null == instance) {
            instance = new WifiAdmin(context);
        }

        // Runs on every call, not just when the instance is first created.
        enableWifi();

        return instance;
    }

    /**
     * Writes a static address, one default route and one DNS server into the config's hidden
     * linkProperties, then saves it with updateNetwork. Any reflection or address failure is only
     * logged, and changes already made to the object remain.
     */
    private void configureStaticIp(WifiConfiguration wifiConfig, String ip, String netmask, String gateway, String dns) {

        try {

            // No MAC-derived address means the configuration is left untouched.
            if (TextUtils.isEmpty(ip)) {
                return;
            }
            // init static StaticIpConfig
            setIpAssignment("STATIC", wifiConfig);

            LogUtils.info("WifiAdmin", "setStaticNetInfo.ip=" + ip);
            setLinkAddress(InetAddress.getByName(ip), 16, wifiConfig);
            setRoute(InetAddress.getByName(gateway), wifiConfig);
            setDnsServer(InetAddress.getByName(dns), wifiConfig);

            wifiManager.updateNetwork(wifiConfig);
        } catch (SecurityException e) {
            LogUtils.error("WifiAdmin", "" + e.getMessage());
        } catch (IllegalArgumentException e) {
            LogUtils.error("WifiAdmin", "" + e.getMessage());
        } catch (NoSuchFieldException e) {
            LogUtils.error("WifiAdmin", "" + e.getMessage());
        } catch (IllegalAccessException e) {
            LogUtils.error("WifiAdmin", "" + e.getMessage());
        } catch (UnknownHostException e) {
            LogUtils.error("WifiAdmin", "" + e.getMessage());
        } catch (NoSuchMethodException e) {
            LogUtils.error("WifiAdmin", "" + e.getMessage());
        } catch (ClassNotFoundException e) {
            LogUtils.error("WifiAdmin", "" + e.getMessage());
        } catch (InstantiationException e) {
            LogUtils.error("WifiAdmin", "" + e.getMessage());
        } catch (InvocationTargetException e) {
            LogUtils.error("WifiAdmin", "" + e.getMessage());
        }

    }

    /**
     * Used only below Honeycomb. It stores the static values as system-wide settings instead of
     * inside the network configuration.
     */
    @SuppressWarnings("deprecation")
    private void writeStaticSettings(String ip, String netmask, String gateway, String dns) {

        Settings.System.putString(context.getApplicationContext()
                .getContentResolver(), "wifi_use_static_ip", "1");
        Settings.System.putString(context.getApplicationContext()
                .getContentResolver(), "wifi_static_dns1", dns);
        Settings.System.putString(context.getApplicationContext()
                .getContentResolver(), "wifi_static_gateway", gateway);
        Settings.System.putString(context.getApplicationContext()
                .getContentResolver(), "wifi_static_netmask", netmask);
        Settings.System.putString(context.getApplicationContext()
                .getContentResolver(), "wifi_static_ip", ip);
    }

    private void configureStaticNetwork(WifiConfiguration wifiConfig) {
        String myIPAddress = computeIpFromMac();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

            // Netmask, gateway and DNS are fixed literals. Only the host address varies, and it
            // comes from computeIpFromMac.
            writeStaticSettings(myIPAddress, "255.255.0.0", "192.168.1.250", "8.8.8.8");

        } else {

            configureStaticIp(wifiConfig, myIPAddress, "255.255.0.0", "192.168.1.250", "8.8.8.8");

        }
    }

    /**
     * Replaces the DNS list in the config's hidden linkProperties with a single address, and does
     * nothing when that object is null. A missing mDnses field throws NoSuchFieldException to the
     * caller.
     */
    public static void setDnsServer(InetAddress value, WifiConfiguration config) throws IllegalAccessException,
            NoSuchFieldException {

        Object linkProperties = ReflectUtils.getFieldValue(config, "linkProperties");
        if (linkProperties == null) {
            return;
        }

        @SuppressWarnings({
                "unchecked" })
        ArrayList<InetAddress> mDnses = (ArrayList<InetAddress>) ReflectUtils
                .getDeclaredFieldValue(
                        linkProperties,
                        "mDnses");
        mDnses.clear();
        mDnses.add(value);

    }

    /**
     * Wraps the SSID in double quotes, as WifiConfiguration expects for plain-text names. The
     * security bitsets start empty for connectToNetwork to fill.
     */
    private WifiConfiguration createConfig(String ssid) {
        /**
         * 指定wifi名称, 创建config
         */
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + ssid + "\"";

        return config;
    }

    /**
     * 注册wifi扫描结果的广播接收器
     */
    private void registerScanReceiver() {

        receiverFilter = new IntentFilter(
                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        scanReceiver = new WifiAvailableReceiver(this);

        // Registered on the application context, so it is not bound to the lifetime of the
        // caller's context.
        context.getApplicationContext().registerReceiver(scanReceiver,
                receiverFilter);
    }

    private void startScanTimer() {
        stopScanTimer();
        scanTimer = new Timer("TIMER_WIFI_SCAN");
        scanTask = new ScanTimerTask(this);
        // The first scan runs immediately (0 ms delay), then one every 3000 ms on the timer's own
        // thread.
        scanTimer.schedule(scanTask, 0L,
                3000L);
    }

    /**
     * Cancels both the timer and its task so a restart does not leave two timers scanning.
     */
    private void stopScanTimer() {
        if (null != scanTimer) {
            scanTimer.purge();
            scanTimer.cancel();
            scanTimer = null;
            scanTask.cancel();
            scanTask = null;
        }
    }

    private static void enableWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * 依据mac地址计算ip
     */
    private String computeIpFromMac() {
        // Takes the last two MAC bytes as a 16-bit number and splits it by 255. Example:
        // "aa:bb:cc:dd:0f:a3" gives "0fa3" = 4003, subnet 4003/255 = 15, host 4003%255 = 178, so
        // 192.168.15.178. Subnet 2 becomes 3, and subnets above 255 (up to 65535/255 = 257) are
        // capped at 255. Host 250, the last octet of the fixed gateway, becomes 251. The result is
        // null when no MAC is available.
        int host;
        int subnet;
        WifiInfo info = wifiManager.getConnectionInfo();
        if (null != info) {
            String macAddr = info.getMacAddress();
            if (!TextUtils.isEmpty(macAddr)) {
                macAddr = macAddr.substring(macAddr.length() - 5)
                        .replace(":", "").replace("-", "");
                host = Integer.valueOf(macAddr, 16);

                subnet = host / 255;
                if (subnet == 2) {
                    subnet = 3;
                } else if (subnet > 255) {
                    subnet = 255;
                }

                host = host % 255;
                if (host == 250) {
                    host = 251;
                }

                return "192.168." + subnet + "." + host;
            }
        }
        return null;
    }

    private String getLocalIpAddress() {
        WifiInfo info = getConnectionInfo();
        if (null != info) {
            // getIpAddress packs the address with the first octet in the lowest byte. For example
            // 0x0101A8C0 reads as 192.168.1.1. A value of 0 means no address and yields null.
            int mIpAddress = info.getIpAddress();

            if (mIpAddress != 0) {
                return (mIpAddress & 0xFF) + "."
                        + ((mIpAddress >> 8) & 0xFF) + "."
                        + ((mIpAddress >> 16) & 0xFF) + "."
                        + ((mIpAddress >> 24) & 0xFF);
            }
        }
        return null;
    }

    public int addNetwork(WifiConfiguration config) {

        // The id returned by addNetwork is stored on the config before the static settings run, so
        // that updateNetwork targets this saved network.
        int nId = wifiManager.addNetwork(config);
        config.networkId = nId;

        configureStaticNetwork(config);

        return nId;
    }

    /**
     * Returns null when no saved network has that id.
     */
    public WifiConfiguration getConfigById(int networkId) {

        WifiConfiguration config = null;
        for (WifiConfiguration tempConfig : getConfiguredNetworks()) {
            if (tempConfig.networkId == networkId) {
                config = tempConfig;
                break;
            }
        }

        return config;
    }

    /**
     * 等待手机wifi打开
     */
    public void waitForWifiEnabled() {

        // Polls up to 30 times, 500 ms apart (about 15 s), and treats non-empty scan results as a
        // sign that Wi-Fi is up. On timeout it returns without telling the caller.
        if (!wifiManager.isWifiEnabled()) {
            enableWifi();
            List<ScanResult> results = null;
            int retryCount = 30;
            while (retryCount-- > 0) {

                results = wifiManager.getScanResults();
                if (null != results && results.size() > 0) {
                    break;
                }

                SystemClock.sleep(500);
            }
        }
    }

    /**
     * Sets the hidden enum field ipAssignment by constant name, for example "STATIC".
     */
    public void setIpAssignment(String assign, WifiConfiguration wifiConf) throws IllegalAccessException,
            NoSuchFieldException {

        ReflectUtils.setEnumField(wifiConf,
                assign, "ipAssignment");
    }

    public void connectToNetwork(String ssid, String pwd) {

        // An existing saved config for this SSID is never replaced or updated.
        if (isWifiConfigExist(ssid)) {
            return;
        }
        WifiConfiguration config = createConfig(ssid);

        // A null or blank password gives an open network: OPEN and SHARED authentication with key
        // management NONE.
        if (null == pwd || TextUtils.isEmpty(pwd.trim())) {
            LogUtils.info("WifiAdmin",
                    "null == pwd || TextUtils.isEmpty(pwd)");
            config.hiddenSSID = false;

            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN); // 开放式系统验证

            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);// 共享密钥验证

            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        } else {

            LogUtils.info("WifiAdmin",
                    "! (null == pwd || TextUtils.isEmpty(pwd))");
            // Exactly 64 hex digits are treated as a raw pre-shared key and stored unquoted. Any
            // other password is a passphrase and must be quoted.
            if (pwd.matches("[0-9A-Fa-f]{64}")) {
                config.preSharedKey = pwd;
            } else {
                config.preSharedKey = '"' + pwd + '"';
            }
            // Marking it hidden makes the phone probe for the SSID even when the access point does
            // not broadcast it.
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);

            // Both TKIP and CCMP are allowed for group and pairwise ciphers, so either WPA variant
            // can match.
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);

            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);

            config.status = WifiConfiguration.Status.ENABLED;
        }

        addNetwork(config);

    }

    /**
     * Builds an android.net.LinkAddress through reflection, since its constructor is not public
     * API. It then makes that address the only entry of the config's address list. When
     * linkProperties is absent, it returns without changes.
     */
    public void setLinkAddress(InetAddress addr, int prefixNetwork, WifiConfiguration wifiConf)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException,
            NoSuchMethodException, InvocationTargetException {
        Object linkProperties = ReflectUtils.getFieldValue(wifiConf, "linkProperties");

        if (linkProperties == null) {
            return;
        }

        Object linkAddress = Class
                .forName("android.net.LinkAddress")
                .getConstructor(
                        new Class[] {
                                InetAddress.class, int.class })
                .newInstance(new Object[] {
                        addr, prefixNetwork });

        @SuppressWarnings({
                "unchecked" })
        ArrayList<Object> mLinkAddresses = (ArrayList<Object>) ReflectUtils
                .getDeclaredFieldValue(
                        linkProperties, "mLinkAddresses");
        mLinkAddresses.clear();
        mLinkAddresses.add(linkAddress);

    }

    public void setRoute(InetAddress routeTo, WifiConfiguration wifiConf)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException,
            NoSuchMethodException, InvocationTargetException {
        Object linkProperties = ReflectUtils.getFieldValue(wifiConf, "linkProperties");
        if (linkProperties == null) {
            return;
        }
        // The RouteInfo holds only a gateway and no destination, so it serves as a default route.
        Object routeInfo = Class.forName("android.net.RouteInfo")
                .getConstructor(new Class[] {
                        InetAddress.class }).newInstance(new Object[] {
                        routeTo });

        @SuppressWarnings({
                "unchecked" })
        ArrayList<Object> mRoutes = (ArrayList<Object>) ReflectUtils
                .getDeclaredFieldValue(linkProperties,
                        "mRoutes");
        mRoutes.clear();
        mRoutes.add(routeInfo);
    }

    /**
     * compareSignalLevel is positive when the first RSSI is stronger. For example -55 against -70
     * returns true.
     */
    public boolean isSignalStronger(int newRssi, int curRssi) {

        return WifiManager.compareSignalLevel(newRssi, curRssi) > 0;
    }

    public boolean connectSavedNetwork(String ssid) {
        // A result of -1 means no usable saved config, and false is returned without calling
        // enableNetwork.
        int netId = selectNetworkId(ssid);
        boolean result = false;
        if (netId >= 0) {

            result = enableNetwork(netId);

        }
        return result;
    }

    static boolean connecting = false;

    /**
     * Synchronized, so concurrent waits run one after another. Each pass checks that the current
     * SSID matches and that the IP and gateway are set and not 0.0.0.0. remaining is computed
     * before the bound check, so it ends at -1 only when every pass fails. Example with 30:
     * success on the first pass leaves 29 and returns true. No success means 30 passes of 300 ms,
     * then retryCount 0 gives remaining -1 and returns false. A retryCount of 0 returns false at
     * once. Success on the last pass leaves 0 and still counts.
     */
    public synchronized boolean waitForConnected(String ssid, int retryCount) {
        connecting = true;
        if (connectSavedNetwork(ssid)) {

            // Computed once, before waiting, and compared with the address DHCP assigns.
            String macIpaddr = computeIpFromMac();

            int remaining;
            while (true) {
                remaining = retryCount - 1;
                if (retryCount <= 0) {
                    break;
                }

                String currentSsid = getCurrentSsid();
                if (!TextUtils.isEmpty(currentSsid)
                        && ssid.equals(currentSsid)) {

                    LogUtils.info("WifiAdmin", "ssid.equals(getSSID())\t&& getConfigNetwork(ssid).status == WifiConfiguration.Status.CURRENT");

                    String ipAddr = getLocalIpAddress();
                    String gateway = getGateway();

                    Log.i("BORTURN", "waitOnWifiConnected.ipAddr=" + ipAddr);
                    if (!TextUtils.isEmpty(ipAddr)
                            && !ipAddr.equals("0.0.0.0") && !TextUtils.isEmpty(gateway) && !gateway.equals("0.0.0.0")) {
                        // 当前ip与依据mac计算的ip不一致时配置静态ip
                        if (!TextUtils.isEmpty(macIpaddr)
                                && !macIpaddr
                                        .equals(ipAddr)) {

                            // When DHCP gave an address other than the MAC-derived one, the static
                            // settings are written into the saved config of the network now
                            // connected.
                            configureStaticNetwork(getConfigById(getConnectionInfo()
                                    .getNetworkId()));

                        }
                        break;
                    }
                    Log.i("BORTURN", "waitOnWifiConnected.ipAddr= null");
                }
                SystemClock
                        .sleep(300);
                retryCount = remaining;
            }

            connecting = false;
            // remaining 为 -1 表示等待超时
            if (remaining >= 0) {
                return true;
            }

        }

        return false;
    }

    public int getNetworkIdBySsid(String ssid) {

        List<WifiConfiguration> configs = getConfigsBySsid(ssid);
        if (null != configs && configs.size() > 0) {
            // Takes the first saved config with that SSID and returns -1 when there is none.
            return configs.get(0).networkId;
        } else {
            return -1;
        }
    }

    public void acquireWifiLock() {
        // The isHeld check keeps the lock at a single acquisition, so one releaseWifiLock frees
        // it.
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    public boolean enableNetwork(int netId) {
        LogUtils.info("WifiAdmin", "connetionConfiguration networkId=" + netId);

        // Passing true also disables the other saved networks, so the phone connects to this one.
        return wifiManager.enableNetwork(netId, true);
    }

    /**
     * 选择网络
     */
    public int selectNetworkId(String ssid) {

        int netId = -1;
        List<WifiConfiguration> wifiConfigs = getConfigsBySsid(ssid);
        if (null != wifiConfigs && wifiConfigs.size() > 0) {
            // All matching configs are visited and the last one to set netId wins. CURRENT or
            // ENABLED use their own id. Any other status takes the first matching config's id, but
            // only when the SSID is in the current scan. Example: [DISABLED, ENABLED] gives the
            // ENABLED config's id.
            for (WifiConfiguration config : wifiConfigs) {
                switch (config.status) {

                    case WifiConfiguration.Status.CURRENT:
                    case WifiConfiguration.Status.ENABLED:
                        netId = config.networkId;
                        break;

                    // DISABLED falls through to the same handling as an unknown status.
                    case WifiConfiguration.Status.DISABLED:

                    default:
                        if (isSsidScanned(ssid)) {
                            netId = getNetworkIdBySsid(ssid);
                        }
                        break;
                }

            }

        }
        return netId;
    }

    public void releaseWifiLock() {
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * 获取所有已配置的网络
     */
    public List<WifiConfiguration> getConfiguredNetworks() {

        // null while Wi-Fi is still turning on
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        return null == configs ? new ArrayList<WifiConfiguration>() : configs;
    }

    /**
     * 从wifi配置中获取指定ssid的配置信息
     */
    public List<WifiConfiguration> getConfigsBySsid(String ssid) {

        List<WifiConfiguration> configList = null;

        // Returns null, not an empty list, for a null or empty SSID, which is why callers test for
        // null.
        if (null != ssid && !TextUtils.isEmpty(ssid)) {

            // Saved configurations store the SSID in quotes, so the name is quoted to compare
            // directly.
            ssid = "\"" + ssid + "\"";
            configList = new ArrayList<WifiConfiguration>();
            // 获取已经配置的网络对比其中是否已经包含指定的网络（ssid）
            for (WifiConfiguration tempConfig : getConfiguredNetworks()) {

                LogUtils.info("WifiAdmin", "getConfigNetwork SSID:" + tempConfig.SSID + ",status:" + tempConfig.status
                        + ",networkId:" + tempConfig.networkId);

                if (ssid.equals(tempConfig.SSID)) {

                    configList.add(tempConfig);
                }

            }
        }

        return configList;
    }

    /**
     * 获取扫描到的网络
     */
    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    /**
     * 判断指定的ssid是否在当前扫描到的所有网络中
     */
    public boolean isSsidScanned(String ssid) {

        LogUtils.info("WifiAdmin", "isScanSSIDExist:" + ssid);

        if (TextUtils.isEmpty(ssid)) {
            return false;
        }

        List<ScanResult> scanResults = getScanResults();

        if (null != scanResults && scanResults.size() != 0) {

            for (ScanResult result : scanResults) {
                // Only double quotes are removed here. isWifiConfigExist also removes single
                // quotes, and findTargetDevice removes asterisks too.
                if (ssid.equals(result.SSID.replace("\"", ""))) {

                    return true;
                }
            }
        }

        return false;
    }

    public void startScan() {
        wifiManager.startScan();
    }

    public boolean isWifiConfigExist(String ssid) {

        boolean isExist = false;
        if (null != ssid && !TextUtils.isEmpty(ssid)) {
            List<WifiConfiguration> configuredNetworks = getConfiguredNetworks();
            for (WifiConfiguration config : configuredNetworks) {
                // Compares the bare name with each saved SSID after removing double and single
                // quotes.
                if (ssid.equals(config.SSID.replace("\"", "").replace("'", ""))) {
                    isExist = true;
                    break;
                }
            }
        }
        LogUtils.info("WifiAdmin", "isWifiConfigExist isExist=" + isExist);
        return isExist;
    }

    /**
     * 获取当前已连接的WiFi对象的SSID
     */
    public String getCurrentSsid() {
        WifiInfo info = getConnectionInfo();

        if (null != info && !TextUtils.isEmpty(info.getSSID())) {
            // Removes the quotes that WifiInfo puts around plain-text SSIDs, so the result
            // compares with bare device names.
            return info.getSSID().replace("\"", "");
        }
        return null;
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    public String getGateway() {
        DhcpInfo info = wifiManager.getDhcpInfo();
        return Formatter.formatIpAddress(info.gateway);
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }
}

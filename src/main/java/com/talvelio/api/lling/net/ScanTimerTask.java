/*
 * Timer task that asks WifiAdmin to start a Wi-Fi scan each time it fires; WifiAdmin schedules it
 * every 3 s.
 */
package com.talvelio.api.lling.net;

import java.util.TimerTask;

/**
 * wifi扫描timer任务执行者
 * <p>
 * 此TimerTask定时执行开启wifi扫描
 * </p>
 */
class ScanTimerTask extends TimerTask {
    final WifiAdmin admin;
    ScanTimerTask(WifiAdmin admin) {
        this.admin = admin;
    }

    @Override
    public void run() {
        admin.startScan();
    }

}

/*
 * Sleeps for BluetoothController.SCAN_TIMEOUT_MS, then calls onScanTimeout on the target
 * controller; an interrupt during the sleep skips that call.
 */
package com.talvelio.api.lling.bluetooth;

class DiscoveryTimeoutThread extends Thread {

    private BluetoothController target;
    final BluetoothController host;

    public DiscoveryTimeoutThread(BluetoothController host, BluetoothController target) {
        this.host = host;
        this.target = target;
    }

    @Override
    public void run() {
        try {
            sleep(BluetoothController.SCAN_TIMEOUT_MS);
            target.onScanTimeout();
        } catch (InterruptedException e) {
        }
    }

}

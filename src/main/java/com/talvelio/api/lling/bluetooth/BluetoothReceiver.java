/*
 * Reacts to system Bluetooth broadcasts and to the app's own connect broadcasts on behalf of a
 * BluetoothController, and ignores every event while the controller's busy flag is false.
 * Discovery events remove duplicate devices and hand a matching one to the controller. Discovery
 * start and finish toggle the controller's discovering flag. When bonding completes, a
 * DeviceConnector is started with the controller's pin, and when the adapter powers on, a pending
 * connection is resumed. Connection failures become either an error result or a fresh scan,
 * depending on the controller's flags.
 */
package com.talvelio.api.lling.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.talvelio.api.lling.utils.LogUtils;

class BluetoothReceiver extends BroadcastReceiver {

    final BluetoothController host;

    BluetoothReceiver(BluetoothController host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action =intent.getAction();
        if(this.host.busy){
       	 if (BluetoothDevice.ACTION_FOUND.equals(action)) {
						BluetoothDevice device = null;
					try {
						device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
							if (null!=device) {
								String info=device.getName()+"|"+device.getAddress() ;
								// Devices are keyed by name and address joined with "|", so a
								// device reported several times is only checked once.
								if(host.foundDevices.indexOf(info)==-1){
									host.foundDevices.add(info);
									LogUtils.debug("BORTURN", info);
									// A device matches if its address equals the configured MAC,
									// ignoring case, or if the controller's own test accepts it.
									if (device.getAddress().equalsIgnoreCase(host.fixedMac)||host.isTargetDevice(device)){ 
										host.onDeviceFound(device);
									}
								}
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) { //扫描开始.
            	LogUtils.error("BORTURN", "BluetoothAdapter.ACTION_DISCOVERY_STARTED");
                // discovering is set only here, so the finish handler below acts only on scans
                // whose start this receiver saw.
                host.startDiscoveryTimeoutThread(); //开启扫描超时检测
                host.discovering=true;
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) { //扫描结束
            	LogUtils.error("BORTURN", "BluetoothAdapter.ACTION_DISCOVERY_FINISHED");
            	if(host.discovering){
	                // A scan that ends with no match sends RESULT_ERROR to the controller.
	                // Otherwise the outcome is left to the connection path.
	                if (!host.deviceFound) {
	                	LogUtils.error("BORTURN", "蓝牙搜索完成,且未发现蓝牙设备!!!");
	                	host.onConnectResult(BluetoothDoorClient.RESULT_ERROR, null);
	                }
	                host.discovering=false;
            	}
            }else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) { //配对状态的改变.
                BluetoothDevice btDev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (btDev == null) {
                    return;
                }
                switch (btDev.getBondState()) {
	                case BluetoothDevice.BOND_BONDING: //正在配对......
	                	LogUtils.debug("BORTURN", btDev.toString() + " - 正在配对......");
	                    break;
	                case BluetoothDevice.BOND_BONDED: //配对结束。
	                	LogUtils.error("BORTURN", btDev.toString() + " - 完成配对");
	                    try {
	                    	new DeviceConnector(btDev).connect(host.pin);
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                    break;
	                default:
	                    break;
                }
            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {//扫描模式的改变.
            	
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {	//本机蓝牙开关状态的改变
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                case BluetoothAdapter.STATE_OFF:
                	LogUtils.debug("BORTURN", "ACTION_STATE_CHANGED:  STATE_OFF");
                	break;
                case BluetoothAdapter.STATE_TURNING_ON:
                	LogUtils.debug("BORTURN", "ACTION_STATE_CHANGED:  STATE_TURNING_ON");
                    break;
                case BluetoothAdapter.STATE_ON://本机蓝牙可用,如有待处理的连接请求则继续连接.
                	LogUtils.debug("BORTURN", "ACTION_STATE_CHANGED:  STATE_ON");
			    	// connectPending is cleared before connecting, so a repeated STATE_ON
			    	// broadcast does not start a second connection.
			    	if(host.connectPending&&host.isAdapterEnabled()){
			    		host.connectPending=false;
			    		host.connectBondedDevice();
			    	}
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                	LogUtils.debug("BORTURN", "ACTION_STATE_CHANGED:  STATE_TURNING_OFF");
                    break;
                default:
                    break;
                }
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
            	  BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                  if(btDevice.getBondState() != BluetoothDevice.BOND_BONDED){
                      try {
                    	  LogUtils.debug("BORTURN", "进入ACTION_PAIRING_REQUEST 处理过程");
                    	  // Answers the pairing request with a fixed PIN and then cancels the
                    	  // system's PIN prompt, so pairing needs no user input. A failure here
                    	  // only shows a toast.
                    	  PairingHelper.setPin(btDevice.getClass(), btDevice, "1234"); //手机和蓝牙采集器配对
                    	  PairingHelper.cancelPairingUserInput(btDevice.getClass(), btDevice);
                      } catch (Exception e) {
                    	  Toast.makeText(context, "请求配对错误...", 1000).show();
                      }
                  }
            } else if ("com.talvelio.openDoor_vBTDev.ConnectBT_Failed".equals(action)) { //连接蓝牙设备失败
            	LogUtils.error("BORTURN", "连接蓝牙设备失败");
            	// Only one case retries: no scan in progress, no device found yet and scanOnce
            	// false, which restarts discovery. For example, discovering=false,
            	// deviceFound=false and scanOnce=true reports RESULT_ERROR instead. The same
            	// action also reaches AppResultReceiver while BluetoothServiceManager has it
            	// registered.
            	if(!host.discovering){
            		if(!host.deviceFound){
            			if(BluetoothConfig.scanOnce){
	            			host.onConnectResult(BluetoothDoorClient.RESULT_ERROR, null);
	                    }else{
	                    	LogUtils.error("BORTURN", "未发现蓝牙设备,开始重新扫描蓝牙设备");
	                    	host.startDiscovery();
	                    }
            		}else{
            			host.onConnectResult(BluetoothDoorClient.RESULT_ERROR, null);
            		}
            	}else{
            		host.onConnectResult(BluetoothDoorClient.RESULT_ERROR, null);
            	}
            } else if ("com.talvelio.openDoor_vBTDev.ConnectBT_Success".equals(action)) {
            	LogUtils.error("BORTURN", "连接蓝牙设备成功,开始发送开门请求");
            }
        }
    }

}

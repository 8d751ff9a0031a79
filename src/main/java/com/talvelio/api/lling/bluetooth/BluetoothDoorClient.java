/*
 * Drives one Bluetooth RFCOMM exchange with the door device. createSocket builds an insecure
 * socket for a fixed service UUID, and connect opens it. sendOpenDoorRequest then writes the
 * command, reads the reply, closes the socket and forwards the outcome to BluetoothController
 * through notifyResult. Calls must follow that order, because each step checks for a non-null
 * socket and connect throws the socket away when it fails. The socket is guarded by a LOCK that is
 * shared by every instance.
 */
package com.talvelio.api.lling.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;

import com.talvelio.api.lling.DoorCallback;
import com.talvelio.api.lling.utils.LogUtils;
import com.talvelio.api.lling.utils.MethodUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class BluetoothDoorClient {

	private static final String TAG = BluetoothDoorClient.class.getCanonicalName();
	public static int RESULT_OK = 1;
	public static int RESULT_UNKNOWN = -1;
	public static int RESULT_ERROR = 0;
	static {
		LogUtils.setTagEnabled(TAG, true);
	}

	
	/**
	 * getInstance(null) never creates the manager, so this field is only non-null if the manager
	 * was created with a context before this client was built. notifyResult dereferences it.
	 */
	private BluetoothServiceManager manager=BluetoothServiceManager.getInstance(null);
	
	private  BluetoothSocket socket = null;
	private  BluetoothDevice device = null;
	static Object LOCK = new Object();

	/**
	 * Reads into a 256-byte buffer, stopping at end of stream or once 70 bytes in total have
	 * arrived, then drops a header when the first byte is 0xFE. Returns null if reading throws and
	 * otherwise a possibly empty array. The input stream is closed in either case.
	 */
	private byte[] readResponse() {
		byte[] readResult = null;
		InputStream in = null;
		int headerSize = 0;
		try {
			in = this.socket.getInputStream();
			byte[] buff = new byte[256];
			byte[] tempBuff = new byte[256];
			int readLen = 0;// 每次读取的大小
			int len = 0; // 总的读取大小
			int offset = 0; // 下次写入buff的位置
			while (readLen != -1) {// 采集器 当没数据可读时返回-1
				readLen = in.read(tempBuff, 0, Math.min(tempBuff.length, buff.length - offset));// 累计读取到70个字节后停止
				if (readLen > 0) {
					len += readLen;
					System.arraycopy(tempBuff, 0, buff, offset, readLen);
					if (len >= 70) {
						break;
					}
					offset += readLen;
				}
			}
			if (len > 0 && "FE".equals(Integer.toHexString(buff[0] & 0xff).toUpperCase())) { //以FE开头的响应包带有头部, 跳过头部
				// The header length comes from the hex text of bytes 2 and 3 joined together. For
				// example, 0x00 and 0x0A give "0a" = 10, so the first 10 bytes are skipped.
				headerSize = Integer.valueOf(Integer.toHexString(buff[2] & 0xff) + Integer.toHexString(buff[3] & 0xff), 16);
			}
			// Clamped to zero so that a header longer than the data gives an empty result instead
			// of a negative array size.
			readResult = new byte[Math.max(0, len - headerSize)];
			int copyLen = readResult.length;
			if (copyLen > 0) {
				System.arraycopy(buff, headerSize, readResult, 0, copyLen); //复制 得到数据.
			}
			LogUtils.info(TAG, "readResult.len=" + readResult.length);
			
			for (byte b : readResult) {
				LogUtils.info(TAG, "b=" + Integer.toHexString(b & 0xff));
			}
		} catch (IOException e) {
			LogUtils.error(TAG, "sendOpenDoorCmd 失败　：IOException:" + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return readResult;
	}
	
	/**
	 * Returns RESULT_UNKNOWN without notifying anyone if no socket exists. Otherwise the result
	 * becomes RESULT_OK only when the write succeeded and a non-empty reply was read. Every other
	 * path still reports RESULT_UNKNOWN and never RESULT_ERROR.
	 */
	public int sendOpenDoorRequest(String secret) {
		
		LogUtils.info(TAG, "开门请求");
		int result = RESULT_UNKNOWN; // 0失败，1成功。 其他的为未知
		Boolean sendResult=false;
		if (this.socket != null) {
			try {
				LogUtils.info(TAG, "sendOpenDoorReq fid len=" + secret.length());
				byte[] openDoorCmd = MethodUtils.buildOpenDoorCmd(secret);
				LogUtils.info("BORTURN", "open req.len=" + openDoorCmd.length);
				this.socket.getOutputStream().write(openDoorCmd);
				sendResult=true;
				LogUtils.info(TAG, "发送蓝牙开门请求成功.");
			} catch (IOException e) {
				sendResult=false;
				LogUtils.error(TAG, "sendOpenDoorCmd 失败　：IOException:" + e.getMessage());
				e.printStackTrace();
			}catch (Exception e) {
				LogUtils.info(TAG, "发送蓝牙开门请求失败..."+e.getMessage());
			}catch (Throwable e) {
				LogUtils.info(TAG, "发送蓝牙开门请求失败..."+e.getMessage());
			}finally{
				LogUtils.debug(TAG, "发送蓝牙开门请求完成.");
			}
			
			byte[] readResult = null;
			if(sendResult){
				readResult = readResponse();
				if ((readResult != null) && (readResult.length > 0)) { //读取采集器 开门返回的保存结果
					result =RESULT_OK;
				}
			}
			// The socket is closed before the result is forwarded, so the next request needs a new
			// createSocket and connect pair.
			this.closeSocket();
			LogUtils.info("发送结果通知", "发送结果通知");
			notifyResult(result, readResult);
		}
		return result;
	}

	public void closeSocket() {
		synchronized (LOCK) {
			if (this.socket != null) {
				try {
					LogUtils.error(TAG, "关闭蓝牙Socket...");
					this.socket.close();
					BluetoothServiceManager bluetoothServiceManager = BluetoothServiceManager.getInstance(null);				
					DoorCallback listener = bluetoothServiceManager.getListener();
					// The listener is told the link closed only when a socket existed. If no
					// listener is set, the resulting exception is caught below and the socket is
					// still cleared.
					listener.onClosed("");
				} catch (IOException e) {
					LogUtils.error(TAG, "关闭蓝牙Socket IOException");
					e.printStackTrace();
				} catch (Exception e) {
					LogUtils.error(TAG, "关闭蓝牙Socket Exception");
					e.printStackTrace();
				}
				this.socket = null;
			}
		}
	}

	public void notifyResult(int result, byte[] readResult) { //开门结果提示
		Bundle bundle = new Bundle();
		bundle.putByteArray("BT_RESULT", readResult);
		manager.service.onConnectResult(result, bundle);
	}

	public void setDevice(BluetoothDevice device) {	
		this.device = device;
	}

	/**
	 * Any previous socket is closed first, so the caller gets a fresh, unconnected socket. Returns
	 * false for a null device or if creating the socket throws.
	 */
	public Boolean createSocket(BluetoothDevice device) {
		Boolean result = false;
		if (this.socket != null) {
			closeSocket();
		}
		if (device != null) {
		 	synchronized (LOCK) {
				try {
					if (this.socket==null) {
						 LogUtils.error(TAG, "使用SPP_UUID 创建非安全连接");
						 UUID uuid = UUID.fromString("e5b152ed-6b46-09e9-4678-665e9a972cbc");
						 this.socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
						 LogUtils.error(TAG, "使用SPP_UUID 创建非安全连接_成功!");
						 
					}
					if (this.socket != null) {
						result = true;
					}
				}  catch (IllegalArgumentException e) {
					LogUtils.error(TAG, "getClientSocket 失败　:　IllegalArgumentException :" + e.getMessage());
				} catch (Exception e) {
					LogUtils.error(TAG, "getClientSocket 失败　:　Exception :" + e.getMessage());
				}
			}
		}
		return result;
	}

	public boolean connect() {
		boolean result = false;
		if (this.socket != null) {
			try {
				LogUtils.debug(TAG, "开始连接蓝牙Socket...");
				this.socket.connect();
				LogUtils.error(TAG, "连接蓝牙Socket成功.");
				result = true;
			} catch (IOException e) {
				LogUtils.error(TAG, "连接蓝牙Socket失败 : " + e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				LogUtils.error(TAG, "连接蓝牙Socket失败 : "+e.getMessage());
				e.printStackTrace();
			}
			// A failed connect discards the socket, so a retry must call createSocket again.
			if (!result) {
				closeSocket();
			}
		}
		return result;
	}
}

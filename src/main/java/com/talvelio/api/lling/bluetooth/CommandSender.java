/*
 * Sends one command over a connected BluetoothDoorClient on a worker thread, guarded by a 2-second
 * Timer. send starts the timer before the thread. If sendOpenDoorRequest returns first,
 * sendCommand cancels the timer; otherwise onTimeout stops both and closes the client's socket.
 */
package com.talvelio.api.lling.bluetooth;

import java.util.Timer;

import com.talvelio.api.lling.utils.LogUtils;

public class CommandSender {
	private BluetoothDoorClient link = null;
	private Timer timer = null;
	private CommandTimeoutTask timeoutTask = null;
	private CommandSendThread sendThread = null;

	static {
		LogUtils.setTagEnabled("BORTURN",true);
	}
	
	public CommandSender(BluetoothDoorClient client) {
		link = client;
	}
	
	public void onTimeout(){
		LogUtils.error("BORTURN", "发送命令超时处理...");
		stopTimeoutTimer();
		stopSendThread();
		link.closeSocket();
	}
	
	public void send(String command){
		startTimeoutTimer();
		
		startSendThread(command);

	}
	
	public int sendCommand(String command){
		int ret = 0;
		if(link != null){
			ret = link.sendOpenDoorRequest(command);
		}
		stopTimeoutTimer();
		return ret;
	}
	
	public void startTimeoutTimer(){
		stopTimeoutTimer();
		LogUtils.debug("BORTURN", "开始发送命令定时处理线程");
		// A fresh Timer is needed each time, because a cancelled java.util.Timer cannot schedule
		// again; the task fires after 2000 ms.
		timer = new Timer("TIMER_BLUETOOTH_2_SEND");
		timeoutTask = new CommandTimeoutTask(this,this);
		timer.schedule(timeoutTask, 2000);
	}
	
	public void stopTimeoutTimer(){
		if(timer != null){
			LogUtils.debug("BORTURN", "结束发送命令定时处理线程");
			timer.purge();
			timer.cancel();
			timer = null;
			timeoutTask.cancel();
			timeoutTask = null;
		}
	}
	
	public void startSendThread(String command){
		// A second send is ignored while a thread is still recorded, and the field is cleared only
		// by stopSendThread.
		if(sendThread == null){
			LogUtils.debug("BORTURN", "开始发送命令线程");
			sendThread = new CommandSendThread(this,this,command);
			sendThread.start();
		}
	}
	
	public void stopSendThread(){
		if(sendThread != null){
			LogUtils.debug("BORTURN", "结束发送命令线程");
			sendThread.interrupt();
			sendThread = null;
		}
	}
	
}

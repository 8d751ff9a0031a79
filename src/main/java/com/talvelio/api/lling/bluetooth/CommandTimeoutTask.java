/*
 * Timer task that calls onTimeout on the given CommandSender once its delay elapses.
 */
package com.talvelio.api.lling.bluetooth;

import java.util.TimerTask;

class CommandTimeoutTask extends TimerTask {

	final CommandSender owner;
	private CommandSender sender = null;
	
	public CommandTimeoutTask(CommandSender owner, CommandSender instance){
			super();
			this.owner = owner;
			sender = instance;
	}
	
	@Override
	public void run() {
		sender.onTimeout();
	}
}

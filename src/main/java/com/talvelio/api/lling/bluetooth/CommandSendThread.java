/*
 * Runs CommandSender.sendCommand on its own thread so the send can block while CommandSender's
 * timer watches it; any exception is dropped.
 */
package com.talvelio.api.lling.bluetooth;

class CommandSendThread extends Thread {
	final CommandSender owner;
	private CommandSender sender = null;
	private String command = null;
	
	public CommandSendThread(CommandSender owner, CommandSender instance, String command){
		super();
		this.owner = owner;
		this.sender = instance;
		this.command = command;
	}
	
	public void run(){
		try {
			sender.sendCommand(command);
		} catch (Exception e) {

		}
	}
}

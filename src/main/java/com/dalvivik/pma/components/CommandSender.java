package com.dalvivik.pma.components;

import com.dalvivik.pma.pdb.PrinterController;

/**
 * Sends one command to a printer on its own thread.
 */
class CommandSender extends Thread {

	protected PrinterController session;
	protected String command;

	CommandSender(PrinterController session, String command) {
		this.session = session;
		this.command = command;
	}

	public void run() {
		session.connection.sendOptionalTimeout(command.getBytes(), false);
	}
}

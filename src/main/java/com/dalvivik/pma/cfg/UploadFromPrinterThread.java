/*
 * Calls the owner's uploadFromPrinter on its own thread when started.
 */
package com.dalvivik.pma.cfg;

class UploadFromPrinterThread extends Thread {
	private final ConfigEditor owner;
	
	UploadFromPrinterThread(ConfigEditor owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		owner.uploadFromPrinter();		
	}
	
}

/*
 * Runs ConfigEditor.loadFromFile for the given editor and file on a separate thread.
 */
package com.dalvivik.pma.cfg;

import java.io.File;

class LoadFromFileThread extends Thread {
	private final File file;
	private final ConfigEditor owner;
	
	LoadFromFileThread(ConfigEditor owner, File file) {
		this.owner = owner;
		this.file = file;
	}
	public void run() {
		ConfigEditor.loadFromFile(owner, file);
	}
}

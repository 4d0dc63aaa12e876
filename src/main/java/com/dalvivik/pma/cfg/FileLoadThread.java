/*
 * Runs ConfigEditor.loadFromFile for one editor and file on its own thread once started.
 */
package com.dalvivik.pma.cfg;

import java.io.File;

class FileLoadThread extends Thread
{
	
	private final File file;
	
	private final ConfigEditor editor;
	
	FileLoadThread(ConfigEditor editor, File file)
	{
		this.editor = editor;
		this.file = file;
	}
	
	public void run()
	{
		ConfigEditor.loadFromFile(editor, file);
	}
}

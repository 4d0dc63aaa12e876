package com.dalvivik.pma.cfg;

import java.io.File;

class VClosure2 extends Thread
{
	
	private final File file;
	
	private final ConfigEditor editor;
	
	/**
	 * A thread that passes the file to the ConfigEditor accessor off the calling thread.
	 */
	VClosure2(ConfigEditor configeditor, File file)
	{
		this.editor = configeditor;
		this.file = file;
	}
	
	public void run()
	{
		ConfigEditor.access$400(editor, file);
	}
}

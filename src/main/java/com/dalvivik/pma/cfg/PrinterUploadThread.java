package com.dalvivik.pma.cfg;

class PrinterUploadThread extends Thread
{
	
	private final ConfigEditor editor;
	
	/**
	 * A thread that runs editor.uploadFromPrinter() off the calling thread.
	 */
	PrinterUploadThread(ConfigEditor editor)
	{
		this.editor = editor;
	}
	
	public void run()
	{
		editor.uploadFromPrinter();
	}
}

package com.dalvivik.pma.cfg;

class VClosure extends Thread
{
	
	private final ConfigEditor editor;
	
	/**
	 * A thread that runs editor.uploadFromPrinter() off the calling thread.
	 */
	VClosure(ConfigEditor configeditor)
	{
		this.editor = configeditor;
	}
	
	public void run()
	{
		editor.uploadFromPrinter();
	}
}

package com.dalvivik.pma.cfg;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes the name editor frame when its window is closing
 */
class ConfigFrameCloser extends WindowAdapter
{
	NameEditorFrame frame;

	/**
	 * Holds the frame whose close() runs when the window is closing.
	 */
	ConfigFrameCloser(NameEditorFrame frame)
	{
		this.frame = frame;
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		frame.closeFrame();
	}
}

package com.dalvivik.pma.cfg;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes the config dialog when its window is closing
 */
class ConfigDialogCloser extends WindowAdapter
{
	AbstractConfigDialog dialog;

	/**
	 * Holds the dialog whose closeDialog() runs when the window is closing.
	 */
	ConfigDialogCloser(AbstractConfigDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		dialog.closeDialog();
	}
}

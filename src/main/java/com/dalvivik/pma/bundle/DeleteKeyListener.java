/*
 * Key listener that makes the given panel delete its selection whenever the Delete key is
 * released.
 */
package com.dalvivik.pma.bundle;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DeleteKeyListener extends KeyAdapter
{
	private final EditablePanel panel;

	DeleteKeyListener(EditablePanel panel)
	{
		this.panel = panel;
	}

	public void keyReleased(KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.VK_DELETE)
		{
			panel.deleteSelected();
		}
	}
}

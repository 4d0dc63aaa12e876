package com.dalvivik.pma.cfg;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing a menu editor window takes the Cancel path: the editor closes without saving.
 */
class MenuEditorWindowListener extends WindowAdapter {

	private final AbstractMenuEditor2 editor;

	MenuEditorWindowListener(AbstractMenuEditor2 editor) {
		this.editor = editor;
	}

	public void windowClosing(WindowEvent e) {
		editor.closeEditor();
	}
}

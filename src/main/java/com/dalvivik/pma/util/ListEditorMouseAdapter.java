/*
 * Forwards a double-click made with the first mouse button on the editor's list to its action
 * listeners as an edit command carrying the selected value.
 */
package com.dalvivik.pma.util;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ListEditorMouseAdapter extends MouseAdapter {
    
    private final ListEditor editor;

    ListEditorMouseAdapter(ListEditor editor) {
        this.editor = editor;
    }

    /** Double-click on an item of the list will trigger editor mode */
    public void mouseClicked(MouseEvent e) {
        // A triple click also passes this test.
        if ((e.getClickCount() > 1) && ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0)) {
            editor.notifyActionListeners(ListEditor.ACTION_EDIT, editor.itemList.getSelectedValue());
        }
    }
}

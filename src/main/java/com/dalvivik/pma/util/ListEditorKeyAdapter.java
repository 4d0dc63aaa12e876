/*
 * Turns key presses on the editor's list into editor calls: Ctrl+Up and Ctrl+Down go to the
 * editor's move methods, while plain Enter and Delete pass the selected value or values to the
 * editor's action listeners under the edit and remove commands.
 */
package com.dalvivik.pma.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ListEditorKeyAdapter extends KeyAdapter {
        
        private final ListEditor editor;

        ListEditorKeyAdapter(ListEditor editor) {
            this.editor = editor;
        }

        public void keyPressed(KeyEvent e) {
            if (e.isControlDown()) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_UP:   editor.moveUpActionPerformed();   break;
                    case KeyEvent.VK_DOWN: editor.moveDownActionPerformed(); break;
                }
            }
            else if (!e.isShiftDown() && !e.isAltDown()) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_ENTER:
                        editor.notifyActionListeners(ListEditor.ACTION_EDIT, editor.itemList.getSelectedValue());
                        // Enter is consumed so the key goes no further, while Delete is left
                        // unconsumed.
                        e.consume();
                        break;
                    case KeyEvent.VK_DELETE:
                        editor.notifyActionListeners(ListEditor.ACTION_REMOVE, editor.itemList.getSelectedValues());
                        break;
                }
            }
        }
    }

/*
 * JList whose rows render as checkboxes, where a click toggles a row instead of applying normal
 * list selection. A press records the row under the pointer, and a release on that same row adds
 * or removes it, within the rules set by toggleSelection and requireSelection. Motion events are
 * ignored, so dragging never changes the selection. Items live in the model installed by the
 * constructor.
 */
package com.dalvivik.pma.util;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class CheckBoxList extends JList {

    private DefaultListModel    model           = new DefaultListModel();

    /**
     * When true, clicking an unselected row adds it to the selection; when false, the click
     * replaces the selection.
     */
    private boolean             toggleSelection = true;

    /**
     * When true, the last selected row cannot be deselected by a click.
     */
    private boolean             requireSelection = false;

    private int                 pressedIndex    = -1;

    public CheckBoxList(Vector listData) {
        this(listData.toArray());
    }

    public CheckBoxList(Object[] listData) {
        setModel(model);
        setCellRenderer(new CheckBoxRenderer(this));
        // This calls the overriding setListData below, which fills the installed model rather than
        // replacing it.
        setListData(listData);
    }

    public void setToggleSelection(boolean toggleSelection) {
        this.toggleSelection = toggleSelection;
    }

    public void setRequireSelection(boolean requireSelection) {
        this.requireSelection = requireSelection;
        // Turning the rule on with nothing selected selects the first row.
        if ( this.requireSelection && getSelectedIndices().length == 0 )
            setSelectedIndex(0);
    }

    public void setListData(Object[] listData) {
        model.removeAllElements();
        if ( ( listData != null ) && ( listData.length > 0 ) ) {
            for ( int i = 0; i < listData.length; i++ )
                addElement(listData[i]);
        }
    }

    public void addElement(Object item) {
        insertAt(item, model.getSize());
    }

    public void insertAtSelected(Object item) {
        int selectedIndex = getSelectedIndex();
        if ( selectedIndex >= 0 )
            insertAt(item, selectedIndex);
    }

    private void insertAt(Object item, int index) {
        model.insertElementAt(item, index);
    }

    public void setItemSelected(boolean selected, int index) {
        if ( selected )
            addSelectionInterval(index, index);
        else
            removeSelectionInterval(index, index);
    }

    public boolean isItemSelected(int index) {
        return isSelectedIndex(index);
    }

    public Object getItem(int index) {
        return model.elementAt(index);
    }

    public void processMouseEvent(MouseEvent e) {

        // Only press and release are handled, and super is never called, so JList's own mouse
        // selection never runs.
        switch ( e.getID() ) {
            case MouseEvent.MOUSE_PRESSED:
                rememberPressedIndex(e);
                break;

            case MouseEvent.MOUSE_RELEASED:
                handleRelease(e);
                break;
        }
    }

    public void processMouseMotionEvent(MouseEvent e) {
    }

    public void rememberPressedIndex(MouseEvent e) {
        pressedIndex = ((JList)e.getSource()).locationToIndex(e.getPoint());
    }

    public void handleRelease(MouseEvent e) {

        int index = locationToIndex(e.getPoint());
        // If the pointer moves to another row before release, nothing changes.
        if ( index == pressedIndex ) {

            if ( isSelectedIndex(index) ) {

                // With requireSelection on, a lone selected row stays selected.
                if ( !requireSelection || (getSelectedIndices().length > 1) )
                    removeSelectionInterval(index, index);
            }

            else if (toggleSelection) {
                addSelectionInterval(index, index);
            } else {
                setSelectedIndex(index);
            }

            repaint();
        }
    }

    private static class CheckBoxRenderer extends JCheckBox implements ListCellRenderer {

        private final CheckBoxList outer;

        private CheckBoxRenderer(CheckBoxList outer) {
            this.outer = outer;
        }

        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean hasFocus)
        {
            // The list's background is set to the checkbox's on every row render, and the checkbox
            // state mirrors the selection state.
            list.setBackground(getBackground());
            setSelected(isSelected);
            setText(value.toString());
            return this;
        }
    }
}

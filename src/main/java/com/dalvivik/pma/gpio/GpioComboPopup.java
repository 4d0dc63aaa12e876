/*
 * Combo popup whose list picks an item on mouse release. It skips disabled items and one reserved
 * id. Before selecting an item, it stores the release point in screen coordinates on the owning
 * entity combo box. It also stores there whether a parameter dialog should follow.
 */
package com.dalvivik.pma.gpio;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicComboPopup;

class GpioComboPopup extends BasicComboPopup {
    final GpioComboBoxUi ui;

    GpioComboPopup(final GpioComboBoxUi ui, final JComboBox combo) {
        super(combo);
        this.ui = ui;
    }

    protected MouseListener createListMouseListener() {
        // Replaces the default list mouse handling with ListReleaseHandler.
        return new ListReleaseHandler(this);
    }

    // Nested so that it can reach the popup's protected combo box and list.
    static class ListReleaseHandler extends MouseAdapter {
        private final GpioComboPopup popup;

        ListReleaseHandler(final GpioComboPopup popup) {
            this.popup = popup;
        }

        public void mouseReleased(final MouseEvent mouseEvent) {
            final GpioBaseObject gpioAction = (GpioBaseObject) popup.comboBox.getItemAt(popup.list.getSelectedIndex());
            // Returning here leaves the popup open and the selection unchanged.
            if (gpioAction.getId() == -268435456 || !gpioAction.getEnabled()) {
                return;
            }
            final Point locationOnScreen = ((JComponent) mouseEvent.getSource()).getLocationOnScreen();
            // The event point is relative to the list, so adding the list's screen origin gives
            // screen coordinates, e.g. (5, 10) on a list at (200, 300) becomes (205, 310).
            popup.ui.entityComboBox.mouseLocation = mouseEvent.getPoint();
            popup.ui.entityComboBox.mouseLocation.translate(locationOnScreen.x, locationOnScreen.y);
            // Both fields are set before setSelectedIndex, which fires the combo box's selection
            // events.
            popup.ui.entityComboBox.showParameterDialog = gpioAction.hasParameters;
            popup.comboBox.setSelectedIndex(popup.list.getSelectedIndex());
            popup.comboBox.setPopupVisible(false);
            // An editable combo box also shows the chosen item in its editor.
            if (popup.comboBox.isEditable()) {
                final ComboBoxEditor editor = popup.comboBox.getEditor();
                if (editor != null) {
                    popup.comboBox.configureEditor(editor, popup.comboBox.getSelectedItem());
                }
            }
        }
    }
}

/*
 * On mouse release in the popup list, selects the highlighted row in the combo box and closes the
 * popup, first leaving on the SelectableComboBox the release point in screen coordinates and
 * whether the item has parameters.
 */
package com.dalvivik.pma.gpio;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Selects the released item of the popup list and records where it was chosen.
 */
class PopupMouseReleaseAdapter extends MouseAdapter {
    private final CustomComboPopup popup;
    
    PopupMouseReleaseAdapter(CustomComboPopup popup) {
        this.popup = popup;
    }
    
    public void mouseReleased(MouseEvent e) {
    	GpioBaseObject item = 
    		(GpioBaseObject)popup.getComboBox().getItemAt(popup.getList().getSelectedIndex());
    	// Items with this id or not enabled leave selection and popup unchanged.
    	if (item.getId() == -268435456 ||
    		!item.getEnabled()) {
    		// ignore empty or disabled actions
    		return;
    	}
    	
        // The event point is relative to the list, so the list's screen origin is added to it.
        Point locationOnScreen = 
        	((JComponent)e.getSource()).getLocationOnScreen();
        popup.ui.selectableBox.lastLocation = e.getPoint();
        popup.ui.selectableBox.lastLocation.translate(
        					locationOnScreen.x,locationOnScreen.y);
        popup.ui.selectableBox.pendingSelection = item.hasParameters();
        popup.getComboBox().setSelectedIndex(popup.getList().getSelectedIndex());
        popup.getComboBox().setPopupVisible(false);
        if (popup.getComboBox().isEditable() && 
        	popup.getComboBox().getEditor() != null) {
            popup.getComboBox().configureEditor(
            	popup.getComboBox().getEditor(), 
            	popup.getComboBox().getSelectedItem());
        }
    }
}

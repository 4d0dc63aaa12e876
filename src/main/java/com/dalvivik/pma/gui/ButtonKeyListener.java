package com.dalvivik.pma.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.FocusManager;
import javax.swing.text.JTextComponent;

/**
 * ButtonKeyListener lets enter move focus to the next component when
 * enabled, and escape/^[ simulate the cancel button.
 */
class ButtonKeyListener extends KeyAdapter {
	// instance ------------------------------------------------------------
	private final ButtonDialog dialog;

	/** Constructs an instance. */
	ButtonKeyListener(ButtonDialog dialog) {
		this.dialog = dialog;
	}

	// KeyListener methods -------------------------------------------------
	public void keyPressed(KeyEvent ev) {
		int code = ev.getKeyCode();
		Object focus = ev.getSource();
		if (code == KeyEvent.VK_ENTER) { // Enter key
			// Enter moves focus only from text components. Other sources, such as buttons, keep
			// their normal Enter handling.
			if (dialog.enterMovesFocus && focus instanceof JTextComponent) {
				JTextComponent tField = (JTextComponent) focus;
				FocusManager.getCurrentManager().focusNextComponent(tField);
				// Consumed so the field does not also act on this Enter.
				ev.consume();
			}
		}
		else if (code == KeyEvent.VK_ESCAPE) {
			// Dialogs without a cancel button ignore Escape.
			if (dialog.cancelButton != null) {
				dialog.cancelButton.doClick();
			}
		}
	}
}

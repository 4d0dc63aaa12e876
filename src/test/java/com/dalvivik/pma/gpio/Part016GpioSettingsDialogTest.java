package com.dalvivik.pma.gpio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

class Part016GpioSettingsDialogTest {

	/** A panel-key event with a type past the listed keys still gets working OK and Cancel buttons. */
	@Test
	void unlistedKeyTypeKeepsWorkingButtons() {
		GpioSettingsDialog dialog = new GpioSettingsDialog(null, new GpioEvent2("Key", 1040));
		try {
			assertTrue(countButtonsWithListeners(dialog.getContentPane()) >= 2);
		} finally {
			dialog.dispose();
		}
	}

	private static int countButtonsWithListeners(Container container) {
		int count = 0;
		for (Component c : container.getComponents()) {
			if (c instanceof JButton && ((JButton) c).getActionListeners().length > 0) {
				count++;
			} else if (c instanceof Container) {
				count += countButtonsWithListeners((Container) c);
			}
		}
		return count;
	}
}

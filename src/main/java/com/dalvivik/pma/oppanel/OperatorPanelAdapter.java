package com.dalvivik.pma.oppanel;

import com.dalvivik.pma.util.HexString;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.RootPaneContainer;

class OperatorPanelAdapter extends PanelBase {

	private Dimension size;
	private final OperatorPanel panel;

	/** Constructs an operator panel. */
	public OperatorPanelAdapter(OperatorPanel panel, RootPaneContainer oppanel, byte[] customText) {
		super(oppanel, customText);
		this.panel = panel;
		size = new Dimension(640, 400);
	}

	/**
	 * Overrides method in abstract parent.
	 * 
	 * @param data
	 *            The data to send.
	 */
	public void sendCommand(String data) {
		if (panel.isConnected() && !OperatorPanel.isBusy(panel)) {
			printer.sendCommand(new String(new StringBuffer().append('\u000b').append(data).toString()), true);
		} else {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	/**
	 * Adds the given LCD panel as an observer.
	 */
	public void addPanelObserver(LcdPanel o) {
		panel.getLcdText().addObserver(o);
	}

	/**
	 * Removes the given LCD panel as an observer.
	 */
	public void removePanelObserver(LcdPanel o) {
		panel.getLcdText().deleteObserver(o);
	}

	public void setPanelSize(Dimension d) {
		size = d;
	}

	/**
	 * Overrides method in abstract class.
	 */
	public String getSizeText() {
		return new StringBuffer().append("").append(size.width).append(";")
				.append(size.height).toString();
	}

	/** Sets whether the panel should be active. */
	public void setActive(boolean active) {
		super.setActive(active);
		OperatorPanel.setRefreshing(panel, true);
	}

	/**
	 * Overrides method in abstract parent.
	 * 
	 * @return The state of the panel and its buttons, followed by the cursor and the lcd contents.
	 */
	public String getStateCode() {
		int buttonState = 0;
		
		for (int i = 0; i < 12; i++) {
			if (buttons[i] != null) {
				buttonState |= (buttons[i].getState() << (i * 2));
			}
		}
		
		int state = (buttonState | (this.state << 24));
		
		if (indicator.isEnabled()) {
			state |= (1 << 26);
		}
		
		if (busy) {
			state |= (1 << 28);
		}
		
		String result = new String(HexString.decimalToHex(state, 8))
				+ new String(HexString.decimalToHex(config.getCursorPosition(), 2));
 
		return new StringBuffer().append(result).append(config.getText2()).toString();
	}

}

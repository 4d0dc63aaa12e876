/*
 * A JobWaiter that runs the base update, then puts the text for status codes above 30 on a label.
 */
package com.dalvivik.pma.status;

import java.util.Observable;

import javax.swing.JLabel;

class StatusLabelJobWaiter
extends JobWaiter {
	private final JLabel messageLabel;
	private final PrinterSession session;
	
	StatusLabelJobWaiter(PrinterSession printerSession, PrinterSession printer, JLabel label) {
		super(printer);
		this.session = printerSession;
		this.messageLabel = label;
	}
	
	public void update(Observable observable, Object arg) {
		super.update(observable, arg);
		// The cast is unchecked, so arg must be a StatusMessage. For example, code 31 shows
		// ERROR_MESSAGES[1][0] through getMessageText.
		StatusSource.StatusMessage statusMessage = (StatusSource.StatusMessage) arg;
		if (statusMessage.code > 30) {
			this.messageLabel.setText(StatusSource.getMessageText(statusMessage.code));
		}
	}
}

/*
 * Shows a modal error dialog reporting that the buffer is full, then reuses it to report that the
 * flush has finished. initDialog must run first, since it builds the option pane and dialog that
 * run, showFlushComplete and actionPerformed all use.
 */
package com.dalvivik.pma.components;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

class BufferFullDialog extends Thread implements ActionListener {
	private JOptionPane optionPane;
	private JDialog dialog;
	private Frame owner;
	private JButton okButton = new JButton("OK");

	public void initDialog(Frame owner) {
		this.owner = owner;
		optionPane = new JOptionPane(ConsoleWindow.messages.getMessage("bufferFull"),
			JOptionPane.ERROR_MESSAGE);
		JButton[] b = new JButton[] {okButton};
		optionPane.setOptions(b);
		// The OK button stays disabled during the full-buffer phase, so the user cannot close the
		// dialog until showFlushComplete enables it.
		okButton.setEnabled(false);
		okButton.addActionListener(this);
		dialog = optionPane.createDialog(owner,ConsoleWindow.messages.getTitle("error"));
	}

	/**
	 * Switches the same pane from the error message to an information message and enables OK.
	 */
	public void showFlushComplete() {
		okButton.setEnabled(true);
		optionPane.setMessage(ConsoleWindow.messages.getMessage("flushComplete"));
		optionPane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
		dialog.setVisible(true);
	}

	public void run() {
		dialog.setVisible(true);
		dialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	}

	public void actionPerformed(ActionEvent ae) {
		dialog.setVisible(false);
	}
}

/*
 * Shows a buffer-full error dialog while a flush runs, then lets the user close it. createDialog
 * must be called first to build the pane and dialog. run shows the dialog with a wait cursor.
 * showFlushComplete enables OK and switches to an information message, and pressing OK hides the
 * dialog.
 */
package com.dalvivik.pma.components;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

class BufferFlushDialog extends Thread
    implements ActionListener
{
    private JOptionPane optionPane;
    private JDialog dialog;
    private Frame owner;
    private JButton okButton = new JButton("OK");

    /**
     * The owner must be an InfoCaptureFrame, because its resources supply the message and title;
     * any other Frame causes a ClassCastException.
     */
    public void createDialog(Frame outer) {

	owner = outer;

	optionPane = new JOptionPane(
			  ((InfoCaptureFrame)owner).resources.
			  getMessage("bufferFull"), JOptionPane.ERROR_MESSAGE);

	optionPane.setOptions(new JButton[]{okButton});
	// OK stays disabled until showFlushComplete, so the error cannot be dismissed before the flush
	// ends.
	okButton.setEnabled(false);
	okButton.addActionListener(this);
	dialog = optionPane.createDialog(outer, ((InfoCaptureFrame) owner).resources.
					 getTitle("error"));

    }

    public void showFlushComplete() {
	okButton.setEnabled(true);
	optionPane.setMessage(((InfoCaptureFrame)owner).resources.
			      getMessage("flushComplete"));
	optionPane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
	dialog.setVisible(true);
    }

    @Override
    public void run() {
	dialog.setVisible(true);
        dialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    public void actionPerformed(ActionEvent event) {
	dialog.setVisible(false);
}

}

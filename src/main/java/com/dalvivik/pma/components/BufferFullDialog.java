/*
 * Shows an error dialog while a buffer is full and lets the user dismiss it only after the flush
 * has finished. buildDialog must run before the thread starts or showFlushComplete is called,
 * because both use the option pane and dialog it creates, and it requires the parent to be an
 * InfoCaptureFrame for its messages. run shows the dialog with OK disabled; showFlushComplete
 * enables OK and switches to an information message.
 */
package com.dalvivik.pma.components;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Dialog thread which shows a JOptionPane dialog while a buffer is full and
 * lets the user close it once the flush has completed.
 *
 */
class BufferFullDialog extends Thread implements ActionListener {
  private JOptionPane optionPane;
  private JDialog dialog;
  private Frame parentFrame;
  /**
   * Created once with the object so the button wired in buildDialog is the same one
   * showFlushComplete later enables.
   */
  private JButton okButton = new JButton("OK");

  public void buildDialog(Frame parent) {
    parentFrame = parent;
    optionPane = new JOptionPane(((InfoCaptureFrame)parentFrame).messages.getMessage("bufferFull"),
        JOptionPane.ERROR_MESSAGE);
    // With a custom button as the only option, the pane does not close itself on a click, so
    // actionPerformed hides the dialog.
    optionPane.setOptions(new JButton[] { okButton });
    okButton.setEnabled(false);
    okButton.addActionListener(this);
    dialog = optionPane.createDialog(parentFrame, ((InfoCaptureFrame)parentFrame).messages.getTitle("error"));
  }

  public void showFlushComplete() {
    okButton.setEnabled(true);
    optionPane.setMessage(((InfoCaptureFrame)parentFrame).messages.getMessage("flushComplete"));
    optionPane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
    dialog.setVisible(true);
  }

  public void run() {
    // The dialog from createDialog is modal, so this call blocks this thread until the dialog is
    // hidden.
    dialog.setVisible(true);
    dialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
  }

  public void actionPerformed(ActionEvent e) {
    dialog.setVisible(false);
  }
}

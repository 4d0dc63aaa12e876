/*
 * Shows an error dialog saying the buffer is full and keeps its OK button disabled until
 * flushComplete switches it to an information message; pressing OK hides it. setParent must run
 * first, with a PmaConfigPrint frame, because it builds the pane and dialog that run and
 * flushComplete use.
 */
package com.dalvivik.pma.components;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

class BufferFullThread extends Thread implements ActionListener {
  private JOptionPane optPane;
  private JDialog jdiag;
  private Frame parent;
  private JButton optionButton = new JButton("OK");

  public BufferFullThread() {
  }

  public void setParent(Frame parent) {
    this.parent = parent;
    optPane = new JOptionPane(((PmaConfigPrint) parent).resources.getMessage(
        "bufferFull"), JOptionPane.ERROR_MESSAGE);
    optPane.setOptions(new JButton[] {optionButton});
    // Disabled so the user cannot dismiss the error before the flush finishes.
    optionButton.setEnabled(false);
    optionButton.addActionListener(this);
    jdiag = optPane.createDialog(parent,
                                 ( (PmaConfigPrint) parent).resources.
                                 getTitle("error"));
  }

  public void flushComplete() {
    optionButton.setEnabled(true);
    optPane.setMessage( ( (PmaConfigPrint) parent).resources.getMessage(
        "flushComplete"));
    optPane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
    jdiag.setVisible(true);
  }

  /**
   * Shows the buffer-full dialog with a wait cursor.
   */
  public void run() {
    jdiag.setVisible(true);
    jdiag.setCursor(new Cursor(Cursor.WAIT_CURSOR));
  }

  public void actionPerformed(ActionEvent ae) {
    jdiag.setVisible(false);
  }
}

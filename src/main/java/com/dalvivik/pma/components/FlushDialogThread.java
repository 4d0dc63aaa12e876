/*
 * Builds an error dialog with a single OK button from the owner's resources, shows it from its own
 * thread, and can later turn it into a completion notice. create must run first, because run,
 * showFlushComplete and actionPerformed all use the pane and dialog it builds, and the owner must
 * be a ConfigPrintFrame.
 */
package com.dalvivik.pma.components;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

// Thread that shows a buffer-full message dialog; its OK button is enabled
//  once the flush has completed.
class FlushDialogThread extends Thread implements ActionListener {
  private JOptionPane optionPane;
  private JDialog dialog;
  private Frame owner;
  private JButton okButton = new JButton("OK");

  public void create(Frame frame) {
    Object[] options;

    owner = frame;
    optionPane = new JOptionPane(
      ((ConfigPrintFrame)owner).resources.getMessage("bufferFull"),
        JOptionPane.ERROR_MESSAGE);

    options = new Object[1];
    options[0] = okButton;
    optionPane.setOptions(options);

    // Stays disabled until showFlushComplete enables it, so OK cannot be pressed before then.
    okButton.setEnabled(false);
    okButton.addActionListener(this);
    dialog = optionPane.createDialog(frame,
        ((ConfigPrintFrame)owner).resources.getTitle("error"));
  }

  public void showFlushComplete(){
    okButton.setEnabled(true);
    optionPane.setMessage(((ConfigPrintFrame)owner).resources.getMessage("flushComplete"));
    optionPane.setMessageType(JOptionPane.INFORMATION_MESSAGE);

    dialog.setVisible(true);
  }


  public void run(){
    dialog.setVisible(true);
    dialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
  }

  public void actionPerformed(ActionEvent event){
    // Pressing OK only hides the dialog.
    dialog.setVisible(false);
  }
}

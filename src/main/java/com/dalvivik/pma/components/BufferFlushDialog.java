package com.dalvivik.pma.components;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A Thread so run() can show the dialog while the caller does other work; OK stays disabled until
 * showFlushComplete.
 */
class BufferFlushDialog extends Thread implements ActionListener
{
   private JOptionPane    optionPane;
   private JDialog        dialog;
   private Frame          owner;
   private JButton        okButton          = new JButton("OK");

   public void createDialog(Frame parent)
   {
      owner = parent;

      // The parent must be a BaseFrame; any other Frame causes a ClassCastException here.
      optionPane = new JOptionPane(
            ((BaseFrame) parent).messages.getMessage("bufferFull"),
            JOptionPane.ERROR_MESSAGE);

      // Buttons
      JButton[] buttons = new JButton[1];
      buttons[0] = okButton;

      optionPane.setOptions(buttons);

      okButton.setEnabled(false);
      okButton.addActionListener(this);

      // Create dialog
      dialog = optionPane.createDialog(owner,
                                       ((BaseFrame)parent).messages.getTitle("error"));
   }

   /**
    * Enables OK and switches the message to an information notice, reusing the same dialog.
    */
   public void showFlushComplete()
   {
      okButton.setEnabled(true);
      optionPane.setMessage(((BaseFrame)owner).messages.getMessage("flushComplete"));
      optionPane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
      dialog.setVisible(true);
   }

   /**
    * Shows the dialog with a wait cursor.
    */
   public void run()
   {
      dialog.setVisible(true);
      dialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
   }

   /**
    * Invoked when an action occurs.
    *
    * @param e The action event.
    **/
   public void actionPerformed(ActionEvent e)
   {
      dialog.setVisible(false);
   }
}

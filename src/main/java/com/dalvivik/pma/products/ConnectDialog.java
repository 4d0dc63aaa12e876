/*
 * Non-modal progress dialog with one cancel button that observes a PrinterSession. The constructor
 * registers with the session, lays out an information icon beside the starting message, and shows
 * the dialog. Each notification is matched by its message type: one type closes the dialog, and
 * others replace the content with a reboot notice or an error. Once an error is shown, later
 * notifications are ignored. Any button press disposes the dialog, which also unregisters it. If
 * the button still reads the cancel label, the press first asks the session to cancel.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.event.AsyncObservable;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ConnectDialog extends BaseDialog implements Observer {
   protected PrinterSession statusSource;
   JPanel contentPanel = new JPanel(new GridBagLayout());
   JLabel iconLabels[] =
      {new JLabel("", UIManager.getIcon("OptionPane.informationIcon"), JLabel.LEFT),
      new JLabel("", UIManager.getIcon("OptionPane.warningIcon"), JLabel.LEFT),
      new JLabel("", UIManager.getIcon("OptionPane.errorIcon"), JLabel.LEFT),
      new JLabel("", UIManager.getIcon("OptionPane.questionIcon"), JLabel.LEFT)};

   JLabel messageLabel;
   static ResourceUiFactory resources = new ResourceUiFactory('e', "com.dalvivik.pma.resources.Maint");

   /**
    * These four values index iconLabels, whose icons come in the same order: information, warning,
    * error, question.
    */
   private static int INFO     = 0;
   private static int WARNING  = 1;
   private static int ERROR    = 2;
   private static int QUESTION = 3;
   private int messageType = INFO;

   public ConnectDialog(final JFrame parent, final String title, final String message, final PrinterSession session) {
      super(parent, title, new String[] {"cancel"});
      try {
         messageLabel = new JLabel("");
         this.statusSource = session;
         statusSource.addObserver(this);
         messageLabel.setText(message);
         // Non-modal, so setVisible returns at once and the constructor does not block its caller
         // while the session runs.
         setModal(false);
         populate();
         DialogPlacer.place(parent, this);
         setVisible(true);
      }
      catch (Exception ex) {}
   }

   @Override
   public void populate() throws Exception {
      setSize(300, 120);
      messageLabel.setForeground(Color.black);
      contentPanel.add(iconLabels[INFO],
                       new GridBagConstraintsCreator(
                       0, 0, 1, 1, 0.0, 1.0,
                       GridBagConstraints.WEST, GridBagConstraints.NONE,
                       new Insets(5, 0, 12, 0), 0, 0));
      contentPanel.add(messageLabel,
                       new GridBagConstraintsCreator(
                       1, 0, 1, 1, 1.0, 0.0,
                       GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                       new Insets(5, 5, 12, 5), 0, 0));

      addToCenter(contentPanel, BorderLayout.CENTER);
   }

   private void showMessages(String[] messages, String buttonText, boolean pack, int mType) {
      this.messageType = mType;
      // With more than one message the icon spans two grid rows; with three or more messages it
      // still spans only two.
      int nGridHeight = messages.length > 1 ? 2 : 1;

      if(messageType == ERROR) setTitle(resources.getText("error"));

      contentPanel.removeAll();
      contentPanel.add(iconLabels[messageType],
                       new GridBagConstraintsCreator(
                       0, 0, 1, nGridHeight, 0.0, 1.0,
                       GridBagConstraints.WEST, GridBagConstraints.NONE,
                       new Insets(5, 0, 12, 0), 0, 0));
      int y1 = 5, y2 = 5;
      // The loop's update step sets y1 to 0 after the first label, so only the first line gets a
      // 5-pixel top inset.
      for(int li = 0; li < messages.length; li++, y1 = 0) {
         JLabel label = new JLabel(messages[li]);
         label.setForeground(Color.black);
         contentPanel.add(label,
                          new GridBagConstraintsCreator(
                          1, li, 1, 1, 1.0, 0.0,
                          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                          new Insets(y1, 5, y2, 0), 0, 0));
      }
      // The button now shows the OK label, so a later press no longer matches the cancel label in
      // actionPerformed and only closes the dialog, unless the two labels have the same text.
      getDefaultButton().setText(buttonText);
      // When pack is false, the dialog keeps its current size and place, as it does for the
      // connection-failed messages.
      if(pack) {
         pack();
         DialogPlacer.place(getParent(), this);
      }
   }

   private void showMessage(String message, String buttonText, boolean pack, int mType) {
      showMessages(new String[] {message}, buttonText, pack, mType);
   }

   @Override
   public void dispose() {
      // Removing the observer here keeps notifications from reaching a closed dialog, whichever
      // path closes it.
      statusSource.deleteObserver(this);
      super.dispose();
   }

   @Override
   public void actionPerformed(ActionEvent ae) {
      String s = ((JButton)ae.getSource()).getText();
      if(s.equals(resources.getLabel("cancel"))) {
         statusSource.cancelOperation();
      }
      dispose();
   }

   public void update(Observable source, Object argument) {
      // Once an error has set messageType, this guard drops every later notification, so the error
      // stays on screen until the user closes the dialog.
      if (messageType != ERROR) {
         // The argument is cast without a check, so the session must only notify with a
         // AsyncObservable.Message.
         switch(((AsyncObservable.Message)argument).type) {
            case 11 :
               dispose();
               break;

            case 16 :
               showMessages(resources.getTokens("rebooting1"), resources.getLabel("ok"), true, INFO);
               break;

            case 54 :
               showMessage(resources.getMessage("securityViolation"), resources.getLabel("ok"), true, ERROR);
               break;

            case 56 :
               showMessage(resources.getMessage("managerSoftwareTooOld"), resources.getLabel("ok"), true, ERROR);
               break;

            case 55 :
               showMessage(resources.getMessage("printerSoftwareTooOld"), resources.getLabel("ok"), true, ERROR);
               break;

            case 15 :
            case 66 :
               showMessages(resources.getTokens("connectionFailed"), resources.getLabel("ok"), false, ERROR);
               break;

            default :
               // Ignore all other events.
               break;
         }
      }
   }
}

/*
 * Shows a non-modal dialog that watches a Printer while it attaches and changes its content as the
 * printer reports progress. The constructor registers the dialog as an observer, lays out an
 * information icon beside the starting text, centres the dialog and shows it. update() then closes
 * the dialog or replaces the text, icon and button label, depending on the message id. After an
 * error message is shown, later notifications are ignored. dispose() unregisters from the printer,
 * and the cancel button also asks the printer to stop connecting.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterObservable;
import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.ResourceHandler;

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
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class PtrAttachMessage extends BaseDialog implements Observer {
  protected Printer printer;
  JPanel messagePanel = new JPanel(new GridBagLayout());
  JLabel[] iconLabels = { new JLabel("", UIManager.getIcon("OptionPane.informationIcon"), SwingConstants.LEFT),
      new JLabel("", UIManager.getIcon("OptionPane.warningIcon"), SwingConstants.LEFT),
      new JLabel("", UIManager.getIcon("OptionPane.errorIcon"), SwingConstants.LEFT),
      new JLabel("", UIManager.getIcon("OptionPane.questionIcon"), SwingConstants.LEFT) };
  JLabel status = new JLabel("");

  static ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.Maint");

  /**
   * Indexes into iconLabels, so these values must stay in the same order as that array.
   */
  private static int INFORMATION = 0;
  private static int WARNING = 1;
  private static int ERROR = 2;
  private static int QUESTION = 3;
  private int messageType = INFORMATION;

  public PtrAttachMessage(JFrame parent, String title, String msg, Printer printer) {
    // The dialog starts with a single button keyed "cancel", and actionPerformed later compares
    // the button's text against that label.
    super(parent, title, new String[] { "cancel" });

    // Any exception during setup is discarded, so a failure here leaves the dialog unshown with no
    // report.
    try {
      this.printer = printer;
      printer.addObserver(this);

      status.setText(msg);

      setModal(false);
      init();
      DialogManager.centerToParent(parent, this);
      setVisible(true);
    } catch (Exception e) {
    }
  }

  @Override
  public void init() throws Exception {
    this.setSize(300, 150);
    status.setForeground(Color.black);

    messagePanel.add(iconLabels[INFORMATION],
        new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 0, 12, 0), 0, 0));
    messagePanel.add(status,
        new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 12, 5), 0, 0));
    this.addControl(messagePanel, BorderLayout.CENTER);
  }

  private void setMessage(String[] message, String buttonText, boolean resizeRequired, int msgType) {
    JLabel tmpLbl;

    messageType = msgType;

    // A message of two or more lines makes the icon span two grid rows, so it sits beside the
    // first two text lines.
    int iconHeight = message.length > 1 ? 2 : 1;

    if (messageType == ERROR) {
      setTitle(resources.getTitle("error"));
    }

    // Removes the initial icon and status label so that only the new icon and text lines remain.
    this.messagePanel.removeAll();

    this.messagePanel.add(iconLabels[messageType],
        new GridBagConstraintsCreator(0, 0, 1, iconHeight, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 0, 12, 0), 0, 0));
    // Only the first text row gets the 5-pixel top inset; the loop sets the inset to 0 after that
    // row, so later rows stack tightly.
    int topOffset = 5;
    for (int i = 0; i < message.length; i++) {
      tmpLbl = new JLabel(message[i]);
      tmpLbl.setForeground(Color.black);
      messagePanel.add(tmpLbl,
          new GridBagConstraintsCreator(1, i, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
              new Insets(topOffset, 5, 5, 0), 0, 0));
      topOffset = 0;
    }
    // All callers pass the "ok" label here, so after an update the button no longer matches the
    // cancel label, and pressing it only disposes the dialog.
    getDefaultButton().setText(buttonText);

    // Only some updates repack; the connection-failed message passes false, so the dialog keeps
    // the 300x150 size set in init.
    if (resizeRequired) {
      pack();
      DialogManager.centerToParent(this.getParent(), this);
    }
  }

  private void setMessage(String message, String buttonText, boolean resizeRequired, int msgType) {
    setMessage(new String[] { message }, buttonText, resizeRequired, msgType);
  }

  @Override
  public void dispose() {
    // Unregisters before the window is torn down, so the printer stops sending updates to a closed
    // dialog.
    printer.deleteObserver(this);
    super.dispose();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String btnText = ((JButton) e.getSource()).getText();

    if (btnText.equals(resources.getLabel("cancel"))) {
      // Stops a connection still in progress; this happens only while the button still shows the
      // cancel label.
      printer.setCancelConnect();
    }
    this.dispose();
  }

  @Override
  public void update(Observable o, Object arg) {
    // Once an error is shown, further printer messages are ignored
    if (messageType != ERROR) {
      // The notification argument must be a PrinterObservable.Message; any other type throws
      // ClassCastException here.
      PrinterObservable.Message message = (PrinterObservable.Message) arg;

      switch (message.id) {
      // Id 11 closes the dialog; ids not listed in this switch leave it unchanged.
      case 11:
        dispose();
        break;

      // Ids 15 and 66 share the same one-line error and do not repack, unlike the other error
      // cases.
      case 15:
      case 66:
        setMessage(resources.getMessage("connectionFailed"), resources.getLabel("ok"), false, ERROR);
        break;

      case 16:
        // This is shown as INFORMATION, not ERROR, so messages that arrive later are still
        // handled.
        setMessage(resources.getMessage("rebooting1"), resources.getLabel("ok"), true, INFORMATION);
        break;

      case 54:
        setMessage(resources.getArray("securityViolation"), resources.getLabel("ok"), true, ERROR);
        break;

      case 55:
        setMessage(resources.getArray("printerSoftwareTooOld"), resources.getLabel("ok"), true, ERROR);
        break;

      case 56:
        setMessage(resources.getArray("managerSoftwareTooOld"), resources.getLabel("ok"), true, ERROR);
        break;
      }
    }
  }
}

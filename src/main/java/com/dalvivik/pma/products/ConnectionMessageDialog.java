/*
 * Non-modal progress dialog bound to one PrinterConnection as its Observer. It opens with the
 * given text beside an information icon. Each message the connection publishes then either closes
 * it or rebuilds its content as an error or a two-line reboot notice. Its one button aborts the
 * connection while it still reads cancel, and dispose always unregisters the observer, so the
 * connection stops calling into a closed dialog.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.dialogs.BaseDialog;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.pdb.MessageSource;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ConnectionMessageDialog extends BaseDialog implements Observer {
  //~ Instance fields ========================================================

  protected PrinterConnection printer;

  JPanel contentPanel2 = new JPanel(new GridBagLayout());
  /**
   * Array order matches INFO, WARNING, ERROR and QUESTION (0 to 3), so messageType indexes the
   * icon directly.
   */
  JLabel[] iconLabels =
    {
      new JLabel("", UIManager.getIcon("OptionPane.informationIcon"), JLabel.LEFT),
      new JLabel("", UIManager.getIcon("OptionPane.warningIcon"), JLabel.LEFT),
      new JLabel("", UIManager.getIcon("OptionPane.errorIcon"), JLabel.LEFT),
      new JLabel("", UIManager.getIcon("OptionPane.questionIcon"), JLabel.LEFT)
    };
  JLabel l3 = new JLabel("");
  MessageBundle messages = ProductFrame.resources;

  private static int INFO = 0;
  private static int WARNING = INFO + 1;
  private static int ERROR = INFO + 2;
  private static int QUESTION = INFO + 3;
  /**
   * Once this becomes ERROR it stays there, because update returns early from then on.
   */
  private int messageType = INFO;

  //~ Constructors ===========================================================

  public ConnectionMessageDialog(JFrame parent, String title, String message,
    PrinterConnection m) {
    super(parent, title, new String[] { "cancel" });

    try {
      printer = m;
      // Registering before the dialog is shown means no message published during setup is missed.
      printer.addObserver(this);

      l3.setText(message);

      // Non-modal, so the constructor returns and connection messages can keep updating the dialog
      // while it is open.
      setModal(false);
      buildContent();
      WindowLocator.centerOnFrame(parent, this);
      setVisible(true);
    } catch (Exception e) {
    }
  }

  //~ Methods ================================================================

  public void buildContent() throws Exception {
    setSize(300, 120);

    l3.setForeground(Color.black);

    // Initial layout: icon in column 0, message text in column 1 taking all extra width.
    contentPanel2.add(iconLabels[INFO], new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 1.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 12, 0),
        0, 0));
    contentPanel2.add(l3, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 12, 5), 0, 0));

    addContent(contentPanel2, BorderLayout.CENTER);
  }

  private void showMessages(String[] messageLines, String closeMessage,
    boolean recenter, int icon) {
    messageType = icon;

    // The icon spans two rows when there are several lines and one otherwise; the two reboot lines
    // give 2, and so would three lines.
    int mn = (messageLines.length > 1) ? 2 : 1;

    if (messageType == ERROR) {
      setTitle(messages.getTitle("error"));
    }

    // The old icon and labels are removed before each rebuild, so content never accumulates across
    // messages.
    contentPanel2.removeAll();
    contentPanel2.add(iconLabels[messageType], new GridBagConstraintsCreator(0, 0, 1, mn, 0.0,
        1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(5, 0, 12, 0), 0, 0));

    int topInset = 5;

    for (int i = 0; i < messageLines.length; i++) {
      JComponent label = new JLabel(messageLines[i]);
      label.setForeground(Color.black);
      contentPanel2.add(label, new GridBagConstraintsCreator(1, i, 1, 1, 1.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
          new Insets(topInset, 5, 5, 0), 0, 0));
      // Only the first line gets a top inset of 5; later lines use 0 and sit directly under it.
      topInset = 0;
    }

    JButton defaultButton = getDefaultButton();
    // Relabeling to ok means actionPerformed no longer matches the cancel text, so the button then
    // only closes instead of aborting.
    defaultButton.setText(closeMessage);

    // Only the error messages for codes 52 to 54 repack and recenter; connection failure and
    // reboot notices keep the current size.
    if (recenter) {
      pack();
      WindowLocator.centerOnContainer(getParent(), this);
    }
  }

  private void showMessage(String message, String closeMessage,
    boolean recenter, int icon) {
    showMessages(new String[] { message }, closeMessage, recenter, icon);
  }

  public void dispose() {
    // The observer is removed before the window is disposed, so no late update rebuilds a closed
    // dialog; update calls this path for code 11 too.
    printer.deleteObserver(this);
    super.dispose();
  }

  public void actionPerformed(ActionEvent e) {
    JButton b = (JButton) e.getSource();

    // Abort is tied to the label text, so it fires only while the button still shows the cancel
    // wording.
    if (b.getText().equals(messages.getButtonText("cancel"))) {
      printer.abort();
    }

    dispose();
  }

  public void update(Observable o, Object arg) {
    // Once an error is shown, further updates are ignored.
    if (messageType == ERROR)
    {
      return;
    }

    // Every notification argument is expected to be a MessageSource.Message; any other type makes
    // this cast throw.
    MessageSource.Message m = (MessageSource.Message) arg;

    // Code 11 closes the dialog; codes 52, 53 and 54 map to their own error texts; 15 and 63 share
    // connectionFailed; 16 shows the reboot notice; all others are ignored.
    switch (m.code) {
    case 11:
      dispose();

      break;

    case 52:
      showMessage(messages.getErrorMessage("securityViolation"), messages.getButtonText("ok"), true,
        ERROR);

      break;

    case 53:
      showMessage(messages.getErrorMessage("printerSoftwareTooOld"), messages.getButtonText("ok"),
        true, ERROR);

      break;

    case 54:
      showMessage(messages.getErrorMessage("managerSoftwareTooOld"), messages.getButtonText("ok"),
        true, ERROR);

      break;

    case 15:
    case 63:
      showMessage(messages.getMessage("connectionFailed"), messages.getButtonText("ok"), false,
        ERROR);

      break;

    case 16:
      // The second line puts the lock seconds first, so 30 seconds gives "30 " followed by the
      // rebooting2 text.
      showMessages(new String[] {
          messages.getMessage("rebooting1"),
          ("" + printer.getLockSeconds() + " " + messages.getMessage("rebooting2"))
        }, messages.getButtonText("ok"), false, INFO);

      break;

    default:
      break;
    }
  }
}

/*
 * Non-modal progress dialog for an operation on a PrinterSession. The constructor registers it as
 * an observer, places an info icon beside the initial message and shows it with a single cancel
 * button. Session notifications arrive through update, which may replace the contents with a
 * connection, reboot, version or security message, or close the dialog. Once an error has been
 * shown, later notifications are ignored. Pressing the button cancels the session operation only
 * while it still reads the cancel label. It always disposes the dialog, which also removes the
 * observer.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.event.AsyncObservable;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.ui.DialogPlacer;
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

public class PrinterStatusDialog extends BaseDialog implements Observer {
    protected PrinterSession printer;

    JPanel messagePanel = new JPanel(new GridBagLayout());
    JLabel[] messageIcons = {
	new JLabel("", UIManager.getIcon("OptionPane.informationIcon"),
		   JLabel.LEFT),
	new JLabel("", UIManager.getIcon("OptionPane.warningIcon"),
		   JLabel.LEFT),
	new JLabel("", UIManager.getIcon("OptionPane.errorIcon"),
		   JLabel.LEFT),
	new JLabel("", UIManager.getIcon("OptionPane.questionIcon"),
		   JLabel.LEFT)
	};
    JLabel messageLabel = new JLabel("");

    static ResourceUiFactory bundle = new ResourceUiFactory('e', "com.dalvivik.pma.resources.Maint");

    private static int TYPE_INFO      = 0;
    private static int TYPE_WARNING   = 1;
    private static int ERROR          = 2;
    private static int TYPE_QUESTION  = 3;
    /**
     * Starts as info; showMessages overwrites it, and update compares it with ERROR.
     */
    private int messageType = TYPE_INFO;

    public PrinterStatusDialog(JFrame owner, String title, String message,
			       PrinterSession printer) {
	super(owner, title, new String[] { "cancel" });
	// Any exception during setup, including one from populate, is swallowed, so a failure leaves
	// the dialog unshown.
	try {
	    this.printer = printer;
	    printer.addObserver(this);

	    messageLabel.setText(message);
	    setModal(false);
	    populate();
	    DialogPlacer.place(owner, this);
	    setVisible(true);
	} catch (Exception ex) {
	}
    }

    //#### Component implementation ########################################

    @Override
    public void populate() throws Exception {
	// Fixed starting size; later messages change the size only when showMessages is called with
	// resize true.
	setSize(300, 120);
	messageLabel.setForeground(Color.black);

	messagePanel.add(messageIcons[TYPE_INFO],
			 new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
					     GridBagConstraints.NONE,
					     new Insets(5, 0, 12, 0), 0, 0));
	messagePanel.add(messageLabel,
			 new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
					     GridBagConstraints.HORIZONTAL,
					     new Insets(5, 5, 12, 5), 0, 0));
	addToCenter(messagePanel, BorderLayout.CENTER);
    }

    private void showMessages(String[] messages, String button,
			      boolean resize, int msgType) {
	messageType = msgType;
	// The icon spans at most two rows: one message gives 1 and two or more give 2. With three
	// messages, the third row has no icon beside it.
	int textLines = 2;
	if (messages.length <= 1) {
	    textLines = 1;
	}

	if (messageType == ERROR) {
	    setTitle(bundle.getTitle("error"));
	}

	// Removes the previous icon and labels so each call fully replaces the panel content.
	messagePanel.removeAll();

	messagePanel.add(messageIcons[messageType],
			 new GridBagConstraintsCreator(0, 0, 1, textLines, 0.0, 1.0, GridBagConstraints.WEST,
					     GridBagConstraints.NONE,
					     new Insets(5, 0, 12, 0), 0, 0));

	// Only the first label gets a top inset of 5; later rows use 0 so the lines sit close
	// together.
	int firstMsgInset = 5;
	for (int i = 0; i < messages.length; i++) {
	    JLabel msg = new JLabel(messages[i]);
	    msg.setForeground(Color.black);
	    messagePanel.add(msg,
			     new GridBagConstraintsCreator(1, i, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
						 GridBagConstraints.HORIZONTAL,
						 new Insets(firstMsgInset, 5, 5, 0), 0, 0));
	    firstMsgInset = 0;
	}
	// Renaming the button changes what actionPerformed does: once it reads the ok label, pressing
	// it no longer calls cancelOperation and only disposes.
	getDefaultButton().setText(button);

	if (resize) {
	    pack();
	    DialogPlacer.place(this.getParent(), this);
	}
    }

    private void showMessage(String message, String button, boolean resize, int msgType) {
	showMessages(new String[] { message }, button, resize, msgType);
    }

    //#### Frame implementation ############################################

    @Override
    public void dispose() {
	// Deregistering before super.dispose() stops session notifications from reaching a disposed
	// dialog.
	printer.deleteObserver(this);
	super.dispose();
    }

    //#### ActionListener implementation ###################################

    @Override
    public void actionPerformed(ActionEvent evt) {
	JButton button = (JButton)evt.getSource();
	// The button is identified by its current text rather than by reference.
	if (button.getText().equals(bundle.getLabel("cancel"))) {
	    printer.cancelOperation();
	}
	dispose();
    }

    //#### Observer implementation #########################################

    public void update(Observable observed, Object arg) {
	// Once messageType is ERROR, later messages are dropped so the error stays on screen.
	if (messageType != ERROR) {
	    AsyncObservable.Message msg = (AsyncObservable.Message)arg;
	    // Codes 15 and 66 show connection failure, 16 shows the reboot notice, 11 closes the
	    // dialog, and 55, 56 and 54 show multi-line error text; any other code changes nothing.
	    switch (msg.type) {
	    case 15:
	    case 66:
		showMessage(bundle.getMessage("connectionFailed"),
			    bundle.getLabel("ok"), false, ERROR);
		break;
	    case 16:
		showMessage(bundle.getMessage("rebooting1"),
			    bundle.getLabel("ok"), true, TYPE_INFO);
		break;
	    case 11:
		dispose();
		break;
	    case 55:
		showMessages(bundle.getTokens("printerSoftwareTooOld"),
			     bundle.getLabel("ok"), true, ERROR);
		break;
	    case 56:
		showMessages(bundle.getTokens("managerSoftwareTooOld"),
			     bundle.getLabel("ok"), true, ERROR);
		break;
	    case 54:
		showMessages(bundle.getTokens("securityViolation"),
			     bundle.getLabel("ok"), true, ERROR);
		break;
	    default:
		break;
	    }
	}
    }
}

/*
 * Shows a non-modal dialog tied to a PrinterSession, observing it and changing its content as
 * status messages arrive. The constructor registers as observer, lays out an info icon beside the
 * message and shows the dialog; update() turns status codes into error or info messages or closes
 * the dialog, and dispose() unregisters. Once an error is shown, later updates are ignored until
 * the user closes it. The single button cancels the session only while it still carries the cancel
 * label.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.status.StatusSource;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Color;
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

/**
 * The Class <code>StatusDialog</code> provides a dialog for StatusModel events.
 */
public class StatusDialog extends ButtonDialog implements Observer {

	/**
	 * Exceptions during setup are caught and discarded, so the constructor never throws.
	 */
	public StatusDialog(JFrame parent, String title, String message, PrinterSession statusModel) {
		super(parent,title, new String[] {"cancel"});
		try {
			this.statusModel = statusModel;
			// Registered before layout and display, so updates can arrive while the constructor is
			// still running.
			statusModel.addObserver(this);
			messageLabel.setText(message); 
			setModal(false);
			buildContent();
			WindowLocator.centerOnFrame(parent, this);
			setVisible(true);
		} catch (Exception e) {}
	}

	/** Lays out the icon and the message label in contentPanel. */
	public void buildContent() throws Exception {
		setSize(300, 120);
		messageLabel.setForeground(Color.black);
		contentPanel.add(icons[INFO], new GridBagConstraintsCreator(0,0,1,1,0.0,1.0,17,0,new Insets(5,0,12,0),0,0));
		contentPanel.add(messageLabel, new GridBagConstraintsCreator(1,0,1,1,1.,0.,17,2,new Insets(5, 5, 12, 5),0,0));
		addToMessagePanel(contentPanel, BorderLayout.CENTER);
	}

	/**
	 * Rebuilds the panel with the icon for messageType and one label per message in rows 0 to n-1;
	 * the icon spans two rows when there are several messages, else one. Only the first label gets
	 * a top inset of 5, the rest 0.
	 */
	private void showMessages(String messages[], String buttonLabel, boolean adjustPosition, int messageType) {
		currentLevel = messageType;
		int messageLines = messages.length > 1 ? 2 : 1;
		// Only ERROR changes the title; INFO keeps the title given to the constructor.
		if (currentLevel == ERROR)
			setTitle(bundle.getString("error"));
		contentPanel.removeAll();
		contentPanel.add(icons[currentLevel], new GridBagConstraintsCreator(0,0,1,messageLines,0.0,1.0,17,0,new Insets(5,0,12,0),0,0));
		int top = 5;
		for (int i = 0; i < messages.length; i++) {
			JLabel label = new JLabel(messages[i]);
			label.setForeground(Color.black);
			contentPanel.add(label, new GridBagConstraintsCreator(1,i,1,1,1.0,0.,17,2,new Insets(top,5,5,0),0,0));
			top = 0;
		}
		// The new button text is what actionPerformed later compares with the cancel label.
		getDefaultButton().setText(buttonLabel);
		// Resizes and repositions only on request; the one-line connection-failure messages keep
		// the current size.
		if (adjustPosition) {
			pack();
			WindowLocator.positionOver(getParent(), this);
		}
	}

	private void showMessage(String message, String buttonLabel, boolean adjustPosition, int messageType) {
		showMessages(new String[] {message}, buttonLabel, adjustPosition, messageType);
	}

	/**
	 * Unregisters before closing so the disposed dialog stops receiving session updates.
	 */
	public void dispose() {
		statusModel.deleteObserver(this);
		super.dispose();
	}

	/**
	 * Decides by the pressed button's text: while it still reads cancel, the session is cancelled;
	 * after a message changed it to ok, the dialog only closes.
	 */
	public void actionPerformed(ActionEvent evt) {
	    String buttonLabel = ((JButton)evt.getSource()).getText();
		if (buttonLabel.equals(bundle.getLabel("cancel")))
			statusModel.cancel();
		dispose();
	}

	/**
	 * Process Observer PrinterSession events after translating 
	 * messages codes into user friendly messages to display.
	 * @see com.dalvivik.pma.status.PrinterSession
	 */
	public void update(Observable model, Object data) {
		// currentLevel is set only in showMessages and never reset, so after an error every later
		// status is dropped for the dialog's life.
		if (currentLevel == ERROR)
			return;	// don't want to dispose if an error message is current.
		// data must be a StatusSource.StatusMessage; any other type makes the cast throw
		// ClassCastException.
		StatusSource.StatusMessage message = (StatusSource.StatusMessage)data;
		switch (message.code) {
			// Codes 15 and 66 both show the same one-line connection failure without resizing.
			case 15: 
				showMessage(bundle.getMessage("connectionFailed"), bundle.getLabel("ok"), false, ERROR);
				break;
			case 66: 
				showMessage(bundle.getMessage("connectionFailed"), bundle.getLabel("ok"), false, ERROR);
				break;
			// Codes 54 to 56 show multi-line detail messages and repack the dialog to fit them.
			case 54: 
				showMessages(bundle.getDetail("securityViolation"), bundle.getLabel("ok"), true, ERROR);
				break;
			case 55:
			    showMessages(bundle.getDetail("printerSoftwareTooOld"), bundle.getLabel("ok"), true, ERROR);
			    break;
			case 56: 
				showMessages(bundle.getDetail("managerSoftwareTooOld"), bundle.getLabel("ok"), true, ERROR);
				break;
			// Code 11 closes the dialog, which also unregisters it from the session.
			case 11: 
				dispose();
				break;
			// Shown as INFO, so later codes can still replace this message or close the dialog.
			case 16:
				showMessage(bundle.getMessage("rebooting1"), bundle.getLabel("ok"), true, INFO);
				break;
			// Any other code leaves the dialog unchanged.
			default:
		}
	}

	JPanel contentPanel = new JPanel(new GridBagLayout());
	/**
	 * Order must match the INFO, WARNING, ERROR and QUESTION constants, which index this array.
	 */
	JLabel[] icons = {new JLabel("", UIManager.getIcon("OptionPane.informationIcon"), SwingConstants.LEFT),
					  new JLabel("", UIManager.getIcon("OptionPane.warningIcon"),     SwingConstants.LEFT),
					  new JLabel("", UIManager.getIcon("OptionPane.errorIcon"),       SwingConstants.LEFT),
					  new JLabel("", UIManager.getIcon("OptionPane.questionIcon"),    SwingConstants.LEFT),
    };

	/** Message label */
	JLabel messageLabel = new JLabel("");
	/** Message bundle */
	static MessageBundle bundle = new MessageBundle('e', "com.dalvivik.pma.resources.Maint");
	/** printer session status model */
	protected PrinterSession statusModel;
	/**
	 * Index values for icons and the possible values of currentLevel.
	 */
	private static int INFO=0, WARNING=1, ERROR=2, QUESTION=3;
	private int currentLevel = INFO;
}

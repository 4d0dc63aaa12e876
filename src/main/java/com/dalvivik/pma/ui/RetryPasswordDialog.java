package com.dalvivik.pma.ui;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.connection.ChallengeVerifier;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.UIManager;

/**
 * Password dialog allowing a limited number of attempts against an expected
 * password. After the last failed attempt the title shows an error, the
 * center panel shows the 'authorizationFailed' message and the dialog closes
 * when the timer fires. isValid() tells whether the password was entered
 * correctly.
 */
public class RetryPasswordDialog extends BaseDialog {

	/**
	 * Reads the same bundle as PasswordDialog, so both dialogs share titles and labels.
	 */
	private static ResourceUiFactory resources6 = new ResourceUiFactory('e', "com.dalvivik.pma.resources.Maint");

	/**
	 * How many times is a user allowed to retry?
	 */
	private int maxAttempts = 3;

	/**
	 * Counts from 1, so it is the number of the current attempt; it is not reset when the dialog
	 * is shown again.
	 */
	private int attemptCount = 1;

	/**
	 * Compared to the entered password; kept in plain text.
	 */
	private String expectedPassword = "";

	/**
	 * Password field.
	 */
	private JPasswordField passwordField = new JPasswordField();

	private String subtitle = null;

	private JFrame owner = null;


	/**
	 * Creates dialog with default title, default prompt and three attempts to
	 * authorize the user. Expected password is an empty string.
	 */
	public RetryPasswordDialog() {
		this(null, "", 3, false);
	}
	/**
	 * Creates dialog with default title, default prompt, three attempts to
	 * authorize the user and the plain expected password.
	 */
	public RetryPasswordDialog(String expectedPassword) {
		this(null, expectedPassword, 3, false);
	}
	/**
	 * Creates dialog with owner. Dialog has default title, default prompt and
	 * three attempts to authorize the user; the expected password may be
	 * encrypted.
	 */
	public RetryPasswordDialog(JFrame owner, String expectedPassword, boolean encrypted) {
		this(owner, expectedPassword, 3, encrypted);
	}
	/**
	 * Creates dialog with owner. Dialog has default title, default prompt and
	 * three attempts to authorize the user.
	 */
	public RetryPasswordDialog(JFrame owner, String expectedPassword) {
		this(owner, expectedPassword, 3, false);
	}
	/**
	 * Creates dialog with owner. Dialog has default title and default prompt.
	 * The number of attempts is passed in.
	 */
	public RetryPasswordDialog(JFrame owner, String expectedPassword, int maxAttempts, boolean encrypted) {

		// Uses the default "ok"/"cancel" buttons, with ESC firing "cancel".
		super(owner);

		storeExpectedPassword(expectedPassword, encrypted);

		// Set after the stored password; with a value below 1 the first wrong entry already ends
		// the dialog.
		this.maxAttempts = maxAttempts;
		this.owner = owner;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setExpectedPassword(String expectedPassword) {
		storeExpectedPassword(expectedPassword, false);
	}
	/**
	 * Stores the expected password trimmed, decrypting it first if requested.
	 */
	public void storeExpectedPassword(String password, boolean encrypted) {
		if ( encrypted ) {
			ChallengeVerifier.prepare();
			// The expected value is trimmed but the entered one is not, so leading or trailing
			// spaces typed by the user cause a mismatch.
			this.expectedPassword = ChallengeVerifier.decrypt(password).trim();
		} else {
			// A null password throws here.
			this.expectedPassword = password.trim();
		}
	}
	/**
	 * Builds a user interface for entering the password. The caller can reuse
	 * this dialog just like any other modal Swing dialog window, by simply
	 * calling 'setVisible(true)' on the dialog instance.
	 */
	public void populate() throws Exception {

		// Runs only while the center panel is empty, so after a failure has replaced the content
		// the title is not reset.
		updateTitle();

		// add info message to dialog
		JPanel panel = new JPanel( new GridBagLayout() );

		// show question icon followed by password label
		String s = resources6.getLabel("enterpassword1");

		panel.add( new JLabel(s+": ", UIManager.getIcon("OptionPane.questionIcon"), JLabel.LEFT), new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 12, 12, 0), 0, 0));

		// widened by 100 pixels
		panel.add(passwordField, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 12, 12), 100, 0));

		panel.setBorder( BorderFactory.createEtchedBorder() );

		// add panel to dialog
		addToCenter(panel, BorderLayout.CENTER);

		// pack
		pack();

		// place
		DialogPlacer.place(owner, this);
	}

	private void updateTitle() {
		// Example: with 3 attempts, the second attempt shows "Attempts Remaining 2".
		setTitle( (attemptCount > 1 ? "Attempts Remaining " + (maxAttempts+1-attemptCount) : resources6.getTitle("authorizationRequired")) + (subtitle!=null ? " - ["+subtitle+"]" : "") );
	}
	/**
	 * Processes user actions. A correct password sets valid and closes the
	 * dialog. After the last failed attempt the title is set to 'error', the
	 * center panel shows a message and the dialog closes when the timer fires.
	 */
	public void actionPerformed(ActionEvent e) {

		// The timer is checked first because its event carries no button action command.
		if ( e.getSource() == timer || e.getActionCommand().equals("cancel") ) {

			// close this dialog
			setVisible(false);

		} else {

			// password entered by user
			String encPswdStr = new String( passwordField.getPassword() );

			// do passwords match?
			if ( expectedPassword.equals(encPswdStr) ) {

				// yes
				valid = true;

				setVisible(false);

			} else {

				// no, another attempt?
				if ((++attemptCount) > maxAttempts ) {

					// The attempt counter has gone past the limit, so the dialog is locked from
					// here on.
					setTitle( resources6.getTitle("error") );

					// add info and quit later
					removeAll();
					addToCenter(new JLabel(resources6.getLabel("authorizationFailed"), UIManager.getIcon("OptionPane.errorIcon"), JLabel.LEFT), BorderLayout.CENTER);
					// Needed because content is swapped while the dialog is showing.
					validate();

					// The timer fires once after two seconds and closes the dialog; valid stays
					// false.
					timer.start();
				} else {
					// update title with number of remaining tries
					updateTitle();
					// Selecting the old text lets the next typed entry replace the wrong one.
					passwordField.requestFocus();
					passwordField.selectAll();
				}
			}
		}
	}
}

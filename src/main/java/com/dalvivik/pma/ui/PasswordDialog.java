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
 * Provides a reusable dialog to prompt the user for a password.
 */
public class PasswordDialog extends BaseDialog {

	/**
	 * A separate bundle from BaseDialog's layout resources, holding the maintenance texts.
	 */
	private static ResourceUiFactory resources5 = new ResourceUiFactory('e', "com.dalvivik.pma.resources.Maint");

	/**
	 * Password field.
	 */
	private JPasswordField passwordField = new JPasswordField();

	private JFrame owner = null;

	/**
	 * Prompt shown above the password field.
	 */
	private String prompt = "";

	/**
	 * Replaced in the constructor; the initial empty label is only there so the field is never
	 * null.
	 */
	private JLabel messageLabel = new JLabel();

	/**
	 * Constructor with an empty prompt and the 'authorizationRequired' title.
	 */
	public PasswordDialog() {
		this(null, "");
	}

	/**
	 * Constructs a password dialog with the supplied owner. Sets default title
	 * and an empty prompt.
	 */
	public PasswordDialog(JFrame owner) {
		this(owner, "");
	}

	/**
	 * Constructor with owner frame and custom prompt. Title is taken from
	 * 'authorizationRequired'.
	 */
	public PasswordDialog(JFrame owner, String prompt) {
		this(owner, prompt, resources5.getTitle("authorizationRequired"), "OptionPane.warningIcon");
	}

	/**
	 * Constructor with dlg title and custom prompt and message icon.
	 */
	public PasswordDialog(JFrame owner, String prompt, String title, String uiManagerIconName) {

		// Passes no labels, so the dialog gets "ok" as the default button and "cancel" as the ESC
		// button.
		super(owner, title);

		this.owner = owner;
		this.prompt = prompt;

		// create message label with icon
		messageLabel = new JLabel(prompt, UIManager.getIcon(uiManagerIconName),
				JLabel.LEFT);
	}

	/**
	 * Returns the entered password brought to the given length, encrypted if
	 * requested.
	 */
	public String buildPassword(boolean encrypted, int passwordLength) {

		// Read fresh on every call, so the result reflects what the field holds right now.
		char password[] = passwordField.getPassword();
		char encPswd[] = new char[passwordLength];
		String encPswdStr = "";

		// Example: "abc" with length 5 becomes "abc  ", and with length 2 becomes "ab".
		if ( passwordLength != password.length ) {
			// pad with spaces or truncate to the requested length
			for (int x = 0; x < passwordLength; x++) {
				encPswd[x] = (x < password.length ? password[x] : ' ');
			}
		} else {
			// use the entered password as is
			encPswd = password;
		}

		if ( encrypted ) {

			// prepare is called before every encrypt call here.
			ChallengeVerifier.prepare();

			encPswdStr = ChallengeVerifier.encrypt( new String(encPswd) );

		} else {

			encPswdStr = new String(encPswd);
		}

		return encPswdStr;
	}

	/**
	 * Returns the entered password, encrypted if requested.
	 */
	public String getPassword(boolean encrypted) {

		// Passing the current length means no padding or truncation.
		return buildPassword(encrypted, passwordField.getPassword().length);
	}

	public String getPlainPassword() {
		return buildPassword(false, passwordField.getPassword().length);
	}
	/**
	 * Sets the password field, decrypting the password first if requested.
	 */
	public void setPassword(String password, boolean encrypted) {
		if ( encrypted ) {
			ChallengeVerifier.prepare();
			// The text in the field is always plain; only what is passed in may be encrypted.
			passwordField.setText( ChallengeVerifier.decrypt(password) );
		} else {
			passwordField.setText(password);
		}
	}
	/**
	 * Sets the password field to the plain password.
	 */
	public void setPassword(String password) {
		setPassword(password, false);
	}

	/**
	 * Builds the user interface.
	 */
	public void populate() throws Exception {
		JPanel panel = new JPanel( new GridBagLayout() );
		// The prompt label is added in the first row and spans both columns; this label sits at
		// the start of the second row.
		JLabel label = new JLabel(resources5.getLabel("enterpassword1") + ": ");

		// message spans both columns
		panel.add(messageLabel, new GridBagConstraintsCreator(0, 0, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 12, 0, 12), 0, 0));

		// password label in the second row
		panel.add(label, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 12, 12, 0), 0, 0));

		// widened by 100 pixels
		panel.add(passwordField, new GridBagConstraintsCreator(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 12, 12), 100, 0));

		panel.setBorder( BorderFactory.createEtchedBorder() );

		// BaseDialog shows a placeholder if the center panel stays empty, so this panel is what
		// keeps it from appearing.
		addToCenter(panel, BorderLayout.CENTER);

		// pack
		pack();

		// place
		DialogPlacer.place(owner, this);
	}

	/**
	 * Handles the usual buttons.
	 */
	public void actionPerformed(ActionEvent e) {

		// Any command other than "cancel", including "ok", marks the dialog as valid.
		if ( e.getActionCommand().equals("cancel") ) {
			setVisible(false);
		} else {
			valid = true;
			setVisible(false);
		}
	}
}

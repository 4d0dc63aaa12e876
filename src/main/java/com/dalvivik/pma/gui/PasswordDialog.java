package com.dalvivik.pma.gui;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.scramble.BitScrambler;
import com.dalvivik.pma.util.MessageBundle;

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
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * PasswordDialog asks for a password. isValid() is true once the entered
 * password matches within the allowed number of attempts.
 */
public class PasswordDialog extends ButtonDialog {
	private static MessageBundle messages4 =
			new MessageBundle('e', "com.dalvivik.pma.resources.Maint"); //$NON-NLS-1$

	// instance
	private int maxAttempts = 3;
	private int attempts = 1;
	private String password = "";
	private JPasswordField passwordField = new JPasswordField();
	private String subject = null;
	private JFrame ownerFrame = null;

	public PasswordDialog() {
		this(null, "", 3, false);
	}

	public PasswordDialog(String password) {
		this(null, password, 3, false);
	}

	public PasswordDialog(JFrame frame, String password, boolean encoded) {
		this(frame, password, 3, encoded);
	}

	public PasswordDialog(JFrame frame, String password) {
		this(frame, password, 3, false);
	}

	/**
	 * Constructs an instance with default buttons.
	 * @param frame to be the owner, can be null
	 * @param password
	 * @param maxAttempts
	 * @param encoded true indicates the given password is encoded
	 */
	public PasswordDialog(JFrame frame, String password, int maxAttempts, boolean encoded) {
		super(frame);
		setPassword(password, encoded);
		this.maxAttempts = maxAttempts;
		this.ownerFrame = frame;
	}

	public void setSubject(String subject)
	{this.subject = subject;
	}

	/**
	 * Sets the password.
	 * @param password
	 */
	public void setPlainPassword(String password) {
		setPassword(password, false);
	}

	/**
	 * Sets the password.
	 * @param password
	 * @param encoded indicates the given password is encoded
	 */
	public void setPassword(String password, boolean encoded) {
		if (encoded) {//decode the password
			BitScrambler.resetTableIndex();
			this.password = BitScrambler.decode(password).trim();
		}
		else {//use the password as given
			this.password = password.trim();
		}
	}

	/** Builds the password prompt. */
	public void buildContent() throws Exception {
		updateTitle();
		JPanel panel = new JPanel(new GridBagLayout());

		JLabel prompt = new JLabel(messages4.getLabel("enterpassword1") + ": ", //$NON-NLS-1$ //$NON-NLS-2$
				UIManager.getIcon("OptionPane.questionIcon"), SwingConstants.LEFT); //$NON-NLS-1$
		panel.add(prompt, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(12, 12, 12, 0), 0, 0));
		panel.add(passwordField, new GridBagConstraintsCreator(1, 0, 1, 1, 1, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(12, 12, 12, 12), 100, 0));
		panel.setBorder(BorderFactory.createEtchedBorder());
		addToMessagePanel(panel, BorderLayout.CENTER);
		pack();
		WindowLocator.centerOnFrame(ownerFrame, this);
	}

	private void updateTitle() {
		setTitle( (attempts > 1
				? "Attempts Remaining " + (maxAttempts + 1 - attempts)
				: messages4.getTitle("authorizationRequired"))
				+ (subject != null ? (" - [" + subject + "]") : ""));
	}

	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == timer || ev.getActionCommand().equals("cancel")) { //$NON-NLS-1$
			setVisible(false);
		}
		else {
			String str = new String(passwordField.getPassword());
			if (password.equals(str)) {
				valid = true;
				setVisible(false);
			}
			else if (++attempts > maxAttempts) {
				setTitle(messages4.getTitle("error")); //$NON-NLS-1$
				this.removeAll();
				JLabel label = new JLabel(messages4.getLabel("authorizationFailed"), //$NON-NLS-1$
						UIManager.getIcon("OptionPane.errorIcon"), SwingConstants.LEFT); //$NON-NLS-1$
				addToMessagePanel(label, BorderLayout.CENTER);
				this.validate();
				timer.start();
			}
			else {
				updateTitle();
				passwordField.requestFocus();
				passwordField.selectAll();
			}
		}
	}
}

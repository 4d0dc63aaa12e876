/*
 * Prompts for a password in a modal ButtonDialog and compares the entry with a stored value,
 * allowing up to maxAttempts tries. The stored value comes from a constructor or setPassword,
 * which first passes it through SessionCipher when it is marked as encrypted. createContents
 * builds the prompt and shows the attempt counter in the title. actionPerformed checks each entry,
 * counts failures, and after the last one shows an error and starts closeTimer so the dialog hides
 * itself. Callers read isValid once setVisible(true) returns.
 */
package com.dalvivik.pma.layout;

import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.session.SessionCipher;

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
 * Dialog that prompts the user for a password
 */
public class PasswordDialog extends ButtonDialog
{
  private static MessageBundle messages2 = new MessageBundle('e', "com.dalvivik.pma.resources.Maint");
  private int maxAttempts = 3;
  /**
   * The number of the current try, shown in the title as attempts/maxAttempts, for example "1/3".
   */
  private int attempts = 1;
  private String password = "";
  private JPasswordField passwordField = new JPasswordField();
  private String userName = null;
	private JFrame parentFrame = null;

  /**
   * Constructor
   */
  public PasswordDialog() {
    this(null, "", 3, false);
  }

  /**
   * Constructor
   *
   * @param password String
   */
  public PasswordDialog(String password) {
    this(null, password, 3, false);
  }

  /**
   * Constructor
   *
   * @param parentFrame JFrame
   * @param password String
   * @param encryptedDefaultPassword boolean
   */
  public PasswordDialog(JFrame parentFrame, String password,boolean encryptedDefaultPassword) {
    this(parentFrame, password, 3, encryptedDefaultPassword);
  }

  /**
   * Constructor
   *
   * @param parentFrame JFrame
   * @param password String
   */
  public PasswordDialog(JFrame parentFrame, String password) {
    this(parentFrame, password, 3, false);
  }

  /**
   * Constructor
   *
   * @param parentFrame JFrame
   * @param password String
   * @param maxAttempts int
   * @param encrypted boolean
   */
  public PasswordDialog(JFrame parentFrame, String password, int maxAttempts, boolean encrypted) {
    super(parentFrame);
    // The password is stored before maxAttempts and parentFrame are assigned.
    setPassword(password, encrypted);
    this.maxAttempts = maxAttempts;
    this.parentFrame = parentFrame;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public void setPlainPassword(String password){
    setPassword(password, false);
  }

  public void setPassword(String passwd, boolean encrypted){
    if (encrypted) {
      // resetKeyIndex is called just before each decodeString call here.
      SessionCipher.resetKeyIndex();
      password = SessionCipher.decodeString(passwd);
    } else
      password = passwd;
  }

	public void createContents() throws Exception {
    // With userName "admin" the title ends in " - [admin] - 1/3"; without a user name it ends in "
    // - 1/3".
    setTitle(messages2.getTitle("authorizationRequired") + (userName != null ? (" - [" + userName + "] - ") : " - ") + attempts + "/" + maxAttempts);
    JPanel p = new JPanel(new GridBagLayout());
    p.add(new JLabel(messages2.getText("enterpassword1") + ": ", UIManager.getIcon("OptionPane.questionIcon"), JLabel.LEFT),
          new GridBagConstraintsCreator(0, 0, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                              new Insets(12, 12, 12, 0), 0, 0));
    p.add(passwordField,
          new GridBagConstraintsCreator(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                              new Insets(12, 12, 12, 12), 100, 0));
    p.setBorder(BorderFactory.createEtchedBorder());
    addContent(p,BorderLayout.CENTER);
    pack();
    // The dialog is centred only after pack, because centering uses its packed size.
    WindowLayout.centerOn(parentFrame, this);
  }

  @Override
	public void actionPerformed(ActionEvent e) {
    // The source test comes first because the Timer's event carries a null action command by
    // default, so calling equals on it would throw. Both of these paths leave valid false.
    if (e.getSource() == closeTimer || e.getActionCommand().equals("cancel"))
      setVisible(false);
    else {
      String enteredPassword = new String(passwordField.getPassword());
      // The match must be exact, including case and surrounding spaces.
      if (password.equals(enteredPassword)) {
        setVisible(false);
        valid=true;
      } else {
        // With maxAttempts 3, wrong entries raise attempts to 2, then 3, then 4, so the third
        // wrong entry ends the dialog.
        attempts++;
        if (attempts > maxAttempts) {
          setTitle(messages2.getTitle("error"));
          // Removes the buttons as well, so only closeTimer hides the dialog, two seconds later.
          removeAll();
          addContent(new JLabel(messages2.getText("authorizationFailed"), UIManager.getIcon("OptionPane.errorIcon"), JLabel.LEFT),
                     BorderLayout.CENTER);
          pack();
          closeTimer.start();
        }else {
          // This title leaves out the user name that createContents shows.
          setTitle(messages2.getTitle("authorizationRequired") + " - " + attempts + "/" + maxAttempts);
          passwordField.requestFocus();
          passwordField.selectAll();
        }
      }
    }
  }
}

package com.dalvivik.pma.hexview;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.dialogs.BaseDialog;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.session.SecurityCheck;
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
import javax.swing.UIManager;

/**
 * Modal prompt for a password; the valid flag is set only when a button other than cancel closes
 * it.
 */
public
class PasswordDialog extends BaseDialog {

    private static MessageBundle  messages= new MessageBundle('e', "com.dalvivik.pma.resources.Maint");

    private JPasswordField passwordField= new JPasswordField();
    private JFrame owner=  null;
    private String message= "";
    private JLabel messageLabel= new JLabel();


    public PasswordDialog() {
       this(null);
    }

    public PasswordDialog(JFrame owner) {
       this(owner, "");
    }

    public PasswordDialog(JFrame owner, String message) {
      this(owner,
           message,
           messages.getString("authorizationRequired"),
	   "OptionPane.warningIcon");
    }

   /** custom message, custom title, custom icon name  **/
    public PasswordDialog(JFrame owner, String message,
                          String title, String iconName) {

	super(owner,
	      title);

        this.owner=  owner;
        this.message= message;

	messageLabel= new JLabel(message, UIManager.getIcon(iconName),  JLabel.LEFT);
   }


    /**
     * returns the entered password, padded with spaces or cut to the given length
     *
     * @param encrypt if true returns encrypted text, else returns clear text
     * @param length of clear text
     * @return the clear or stored ( encrypted string ) password
     */
    public String readPassword(boolean encrypt, int length) {

       char[] charArray= passwordField.getPassword();
       char[] buffer= new char[length];

       String pwrd= "";

	// Shorter input is padded with spaces and longer input cut, e.g. "ab" with length 4 gives "ab
	// ".
	if (length != charArray.length) {
	  for (int i= 0; i < length; i++) {
	    buffer[i]= i < charArray.length ?
	      charArray[i] : ' ';
	  }
	}
	else {
	  // Same length reuses the field's own array instead of copying.
	  buffer= charArray;
	}


	if (encrypt) {
	  pwrd= SecurityCheck.
	    encrypt(new String(buffer));
	}
	else {
	  pwrd=  new String(buffer);
	}

         return pwrd;
    }


    /**
     * get stored ( encrypted string ) password set into field
     *
     * @param encrypt if true returns encrypted text, else returns clear text
     * @return stored ( encrypted string ) password of default length
     */
    public String getPassword(boolean encrypt) {
       // Uses the field's current length, so no padding or cutting happens here.
       return readPassword(encrypt, passwordField.getPassword().length);
    }


    /**
     * get clear ( wysiwig ) password set into field
     *
     * @return clear password of default length
     */
    public String getPlainPassword() {
       return readPassword(false, passwordField.getPassword().length);
    }


    /**
     * @param newPassword the stored password
     * @param encrypt if true passwd is encrypted text, else should be wysiwig text
     */
    public void setPassword(String newPassword, boolean encrypt) {
	// An encrypted value is decrypted before display, so the field always holds clear text.
	if (encrypt)  {
	  passwordField.setText(
	    SecurityCheck.decrypt(newPassword));
	}
	else {
           passwordField.setText(newPassword);
	}

    }


    /**
     * @param newPassword the clear ( wysiwig ) password
     */
    public void setPlainPassword(String newPassword) {
       setPassword(newPassword, false);
    }


    /**
     * provide real dialog content
     */
    public void buildContent() throws Exception {
        JPanel panel= new JPanel(new GridBagLayout());

        JLabel passwordLabel= new JLabel(messages.getLabel("enterpassword1")+": ");

        panel.add(messageLabel,  new GridBagConstraintsCreator(
          0, 0, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER,
          GridBagConstraints.BOTH, new Insets(12, 12, 0, 12), 0, 0));

        panel.add(passwordLabel,  new GridBagConstraintsCreator(
          0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
          GridBagConstraints.BOTH, new Insets(12, 12, 12, 0), 0, 0));

        panel.add(passwordField,  new GridBagConstraintsCreator(
          1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
          GridBagConstraints.HORIZONTAL, new Insets(12, 12, 12, 12), 100, 0));

        panel.setBorder(BorderFactory.createEtchedBorder());

        addContent(panel, BorderLayout.CENTER);

        pack();
	// Positioned after pack so the final size is known.
	DialogManager.centerToParent(owner, this);
    }


    /**
     * called for button actions
     */
    public void actionPerformed(ActionEvent avt) {
        String command= avt.getActionCommand();
        // Any command other than "cancel" counts as acceptance.
        if (command.equals("cancel")) {
           setVisible(false);
        }
        else {
           setVisible(false);
           valid= true;
        }
    }
}

/*
 * Builds a password prompt that shows a message with a look-and-feel icon above a label and
 * password field. The constructor only records the owner, title, message and icon, so init must
 * run before the dialog is shown. init lays out the panel, packs it and centers it on the owner.
 * After it closes, callers read the entry with getPassword, which can pad or cut it to a fixed
 * width and optionally pass it through SecurityCheck.encrypt. setPassword can prefill the field,
 * optionally running SecurityCheck.decrypt first, and actionPerformed hides the dialog, setting
 * valid for any command other than "cancel".
 */
package com.dalvivik.pma.layout;

import com.dalvivik.pma.session.SecurityCheck;
import com.dalvivik.pma.util.ResourceHandler;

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

public class PmaPasswordDialog extends BaseDialog {

    /**
     * Shared by every instance; supplies the default title and the text of the password label.
     */
    private static ResourceHandler resources = new ResourceHandler('e',
    		"com.dalvivik.pma.resources.Maint");

    private JPasswordField pwField = new JPasswordField();
    private JFrame owner = null;
    private String message = "";
    private JLabel messageLbl = new JLabel();

    public PmaPasswordDialog() {
        this(null, "");
    }

    public PmaPasswordDialog(JFrame owner) {
        this(owner, "");
    }

    public PmaPasswordDialog(JFrame owner, String message) {
        // Defaults to the "authorizationRequired" title and the look-and-feel warning icon.
        this(owner, message, resources.getTitle("authorizationRequired"),
             "OptionPane.warningIcon");
    }

    public PmaPasswordDialog(JFrame owner, String message, String title,
                             String key) {
        super(owner, title);
        this.owner = owner;
        this.message = message;
        // Replaces the label created by the field initializer; key is a UIManager icon key, so the
        // icon follows the current look and feel.
        messageLbl = new JLabel(message, UIManager.getIcon(key), JLabel.LEFT);
    }

    /**
     * The result always has exactly width characters before any encryption; width must not be
     * negative, or the array allocation throws.
     */
    public String getPassword(boolean encrypt, int width) {
        char[] enteredPassword = pwField.getPassword();
        char[] tmpBuf = new char[width];
        String password = "";
        // Pads with spaces or cuts to width: "abc" with width 5 gives "abc  ", and with width 2
        // gives "ab".
        if (width != enteredPassword.length) {
            for (int i = 0; i < width; i++) {
            	tmpBuf[i] = (i < enteredPassword.length)
            			                        ? enteredPassword[i] : ' ';
            }
        } else {
        	// When the lengths already match, the entered array is used as it is and no copy is
        	// made.
        	tmpBuf = enteredPassword;
        }
        if (encrypt) {
            // The key is reset before every encrypt, as setPassword does before decrypt, so both
            // directions start from the same key state.
            SecurityCheck.resetKey();
            password = SecurityCheck.encrypt(new String(tmpBuf));
        } else {
            password = new String(tmpBuf);
        }
        return password;
    }

    public String getPassword(boolean encrypt) {
        // Passing the current length means the entry is neither padded nor cut.
        return getPassword(encrypt, pwField.getPassword().length);
    }

    public String getPassword() {
        return getPassword(false, pwField.getPassword().length);
    }

    public void setPassword(String password, boolean decrypt) {
        if (decrypt) {
            SecurityCheck.resetKey();
            pwField.setText(SecurityCheck.decrypt(password));
        } else {
            pwField.setText(password);
        }
    }

    public void setPassword(String password) {
        setPassword(password, false);
    }

    /**
     * The message sits at row 0 spanning both columns, with the label and field sharing row 1.
     * Only the field has horizontal weight and 100 pixels of internal padding, so it takes up any
     * extra width.
     */
    public void init() throws Exception {
        JPanel passwordPanel = new JPanel(new GridBagLayout());
        JLabel passwordLbl = new JLabel(resources.getLabel("enterpassword1")
                                        + ": ");

        passwordPanel.add(messageLbl, new GridBagConstraintsCreator(
                0, 0, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(12, 12, 0, 12), 0, 0));
        passwordPanel.add(passwordLbl, new GridBagConstraintsCreator(
                0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(12, 12, 12, 0), 0, 0));
        passwordPanel.add(pwField, new GridBagConstraintsCreator(
                1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(12, 12, 12, 12), 100, 0));

        passwordPanel.setBorder(BorderFactory.createEtchedBorder());

        addControl(passwordPanel, BorderLayout.CENTER);
        // Packing first gives the dialog its real size, which centering on the owner depends on.
        pack();
        DialogManager.centerToParent(owner, this);
    }

    /**
     * Anything other than the "cancel" command counts as accepting the entry.
     */
    public void actionPerformed(ActionEvent ae) {
        if (ae.getActionCommand().equals("cancel")) {
            setVisible(false);
        } else {
            // indicate that data was valid by setting the result to true
            valid = true;
            setVisible(false);
        }
    }
}

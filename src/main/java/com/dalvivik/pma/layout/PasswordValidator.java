package com.dalvivik.pma.layout;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import com.dalvivik.pma.session.SecurityCheck;
import com.dalvivik.pma.util.ResourceHandler;

/**
 * Asks for the password that protects a file (GPIO map, CST file) and accepts
 * only that password; isValid() tells whether it was given.
 */
public class PasswordValidator extends PmaPasswordDialog {

    private static ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.Maint");

    private String password;
    private String identifier = "";

    public PasswordValidator(Component owner, String password) {
        this(owner, password, false);
    }

    /**
     * @param password the password of the file
     * @param decrypt true when the password is stored encrypted
     */
    public PasswordValidator(Component owner, String password, boolean decrypt) {
        super(owner instanceof JFrame ? (JFrame) owner : null, resources.getMessage("passwordProtected"));
        if (decrypt) {
            SecurityCheck.resetKey();
            password = SecurityCheck.decrypt(password);
        }
        this.password = password.trim();
    }

    /**
     * Names the protected item in the title.
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
        setTitle(resources.getTitle("authorizationRequired") + " - " + identifier);
    }

    public void actionPerformed(ActionEvent ae) {
        if (ae.getActionCommand().equals("cancel")) {
            valid = false;
            setVisible(false);
        } else if (getPassword().trim().equals(password)) {
            valid = true;
            setVisible(false);
        } else {
            JOptionPane.showMessageDialog(this, resources.getMessage("wrongPassword") + " " + identifier,
                    resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
            setPassword("");
        }
    }
}

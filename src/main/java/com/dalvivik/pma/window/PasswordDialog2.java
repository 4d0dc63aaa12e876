package com.dalvivik.pma.window;

import com.dalvivik.pma.ui.DialogPlacer;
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
 * An implementation of a dialog that allows the user to enter a password.
 */
public class PasswordDialog2 extends ButtonDialog
{
    /**
     * Localized string database.
     */
    static private ResourceUiFactory messages = new ResourceUiFactory('e', "com.dalvivik.pma.resources.Maint");

    /**
     * Instantiates the password dialog and sets its frame to null.
     */
    public PasswordDialog2()
    {
        this(null, "");
    }

    /**
     * Instantiates the password dialog and sets its frame to <code>fr</code>.
     * 
     * @param fr the frame to set to the password dialog
     */
    public PasswordDialog2(JFrame fr)
    {
        this(fr, "");
    }

    /**
     * Instantiates the password dialog and sets its frame to <code>fr</code>
     * and <code>pr</code> to the prompt.
     * 
     * @param fr the frame to set to the password dialog
     * @param pr the prompt to display on the password dialog
     */
    public PasswordDialog2(JFrame fr, String pr)
    {
        this(fr, pr, messages.getTitle("authorizationRequired"), "OptionPane.warningIcon");
    }

    /**
     * Creates a dialog with a specific title and message type.
     * 
     * @param fr the owner of the dialog
     * @param pr the prompt to display on the password dialog
     * @param t the title of the dialog
     * @param mt the type of message, for different icon support
     */
    public PasswordDialog2(JFrame fr, String pr, String t, String mt)
    {
        super(fr, t);
        owner = fr;
        prompt = pr;
        iconLabel = new JLabel(pr, UIManager.getIcon(mt), JLabel.LEFT);
    }

    /**
     * Reads the password and returns the password as a String.
     * 
     * @param recordPass - <code>boolean</code>: <i>true</i> encode the
     *            password through ChallengeVerifier, <i>false</i> return it as typed
     * @param passwordLength - <code>int</code>: length of the password,
     *            padded with blanks if longer than the entered text
     * @return <code>String</code> containing the password
     */
    public String readPassword(boolean recordPass, int passwordLength)
    {
        char[] passxxx = passwordField.getPassword();
        char[] pass = new char[passwordLength];
        String s = "";

        // The typed password is cut or padded with blanks to passwordLength; for example, "ab"
        // with length 4 becomes "ab  ".
        if(passwordLength != passxxx.length)
        {
            for(int i=0; i < passwordLength; i++)
            {
                pass[i] = (i < passxxx.length) ? passxxx[i] : ' ';
            }
        }
         else
        {
            // With equal lengths the array from the field is used as it is.
            pass = passxxx;
        }

        if (recordPass)
         {
            // prepare is called before each encode or decode with ChallengeVerifier.
            ChallengeVerifier.prepare();
            s = ChallengeVerifier.encode(new String(pass));
        }
         else
        {
            s = new String(pass);
        }
        return s;
    }

    public String getPassword(boolean recordPass)
    {
        // Passes the typed length, so getPassword never pads or cuts.
        int passwordLength = passwordField.getPassword().length;
        return readPassword(recordPass, passwordLength);
    }

     public String getRawPassword()
     {
        int passwordLength = passwordField.getPassword().length;
        return readPassword(false, passwordLength);
     }


    public void setPasswordText(String password, boolean recordPass)
    {
        if (recordPass)
        {
            ChallengeVerifier.prepare();
            // Does the reverse of readPassword with recordPass true: the stored value is decoded
            // before it is shown.
            passwordField.setText(ChallengeVerifier.decode(password));
        }
        else
        {
            passwordField.setText(password);
        }
    }

    public void setPassword(String password)
    {
        setPasswordText(password, false);
    }
    /**
     * Creates the dialog content.
     * 
     * @exception Exception if an error occurs
     */
    public void buildContent() throws Exception
    {
        JPanel content = new JPanel(new GridBagLayout());
        String login = messages.getString("enterpassword1");

        JLabel loginLabel = new JLabel(login + ": ");

        content.add(iconLabel, new GridBagConstraintsCreator(0, 0, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(12, 12, 0, 12), 0, 0));
        content.add(loginLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(12, 12, 12, 0), 0, 0));
        // Only the password field takes extra width, and it gets 100 pixels of internal padding so
        // it is not drawn too narrow.
        content.add(passwordField, new GridBagConstraintsCreator(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets(12, 12, 12, 12), 100, 0));

        content.setBorder(BorderFactory.createEtchedBorder());

        addToContentPanel(content, BorderLayout.CENTER);

        pack();
        // Centering comes after pack, so it uses the final size of the dialog.
        DialogPlacer.center(owner, this);
    }

    /**
     * Invoked when an action occurs.
     * 
     * @param ae an action event indicating the action that occurred
     */
    public void actionPerformed(ActionEvent ae)
    {
        String action = ae.getActionCommand();

        if(action.equals("cancel"))
        {
            setVisible(false);
        }
        else
        {
            // Any command other than "cancel" closes the dialog and marks the entry as accepted.
            valid = true;
            setVisible(false);
        }
    }

    /**
     * The owner of the window (can be null if frame is used)
     */
    private JFrame owner = null;

    /**
     * The password input component
     */
    private JPasswordField passwordField = new JPasswordField();

    /**
     * The password prompt to display
     */
    private String prompt = "";

    /**
     * The icon/label to display
     */
    private JLabel iconLabel = new JLabel();
}

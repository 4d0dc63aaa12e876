/*
 * Shows a password prompt and compares what is typed with a stored expected password, which is
 * trimmed and, when flagged as encoded, first decoded with BitScrambler. Every constructor
 * delegates to the four-argument one, which stores the password, the try limit and the owner.
 * buildContent lays out the prompt and centers it on the owner. actionPerformed either accepts the
 * input and sets valid, or counts a failure. Once the limit is passed, it swaps in a failure
 * message and starts closeTimer, whose next event hides the dialog.
 */
package com.dalvivik.pma.dialogs;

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
 * Modal dialog that prompts for a password and checks it against an expected
 * password, allowing a limited number of tries.
 */
public class AuthDialog extends BaseDialog {

    private static MessageBundle mb = new MessageBundle('e',
            "com.dalvivik.pma.resources.Maint");

    private int maxTries      		= 3;
    /**
     * The counter starts at 1 because it numbers the attempt in progress, so the title first reads
     * 1/3.
     */
    private int tries         		= 1;
    private String expectedPassword = "";
    private JPasswordField pass  	= new JPasswordField();
    private String tag            	= null;
    private JFrame owner 			= null;

    public AuthDialog() {
        this(null, "", 3, false);
    }

    public AuthDialog(String password) {
        this(null, password, 3, false);
    }

    public AuthDialog(JFrame parent, String password, boolean encoded) {
        this(parent, password, 3, encoded);
    }

    public AuthDialog(JFrame parent, String password) {
        this(parent, password, 3, false);
    }

    public AuthDialog(JFrame parent, String password, int tries, boolean encoded) {
        super(parent);
        this.storeExpectedPassword(password,encoded);
        this.maxTries=tries;
        this.owner = parent;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setExpectedPassword(String password) {
        storeExpectedPassword(password, false);
    }

    public void storeExpectedPassword(String password, boolean encoded) {
    	// Both branches trim, so leading or trailing spaces in the stored password are dropped,
    	// while the typed text is compared untrimmed.
    	if (encoded) {
    		BitScrambler.resetTableIndex();
            expectedPassword = BitScrambler.decode(password).trim();
    	} else {
            expectedPassword = password.trim();
    	}
    }

    /**
     * Builds and places all necessary user input elements.
     */
    @Override
    public void buildContent() throws Exception {

        // With tag "X" and the first try this gives the title text followed by " - [X] - 1/3", or
        // " - 1/3" without a tag.
        setTitle(mb.getString("authorizationRequired") + (tag != null ? " - ["+tag+"] - " : " - ")  + tries + "/" + maxTries);

        // USER DETAILS PANEL
        JPanel userInfo = new JPanel(new GridBagLayout());
        JLabel passLabel = new JLabel(mb.getLabel("enterpassword1") + ": ",
        		UIManager.getIcon("OptionPane.questionIcon"),SwingConstants.LEFT);
        userInfo.add(passLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(12, 12, 12, 0), 0, 0));

        // The internal x padding of 100 keeps the password field wide even though it starts empty.
        userInfo.add(pass, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(12, 12, 12, 12), 100, 0));

        userInfo.setBorder(BorderFactory.createEtchedBorder());

        addContent(userInfo, BorderLayout.CENTER);

        pack();

        // Centering comes after pack so the dialog's final size is known.
        WindowLocator.centerOnFrame(owner, this);
    }

    /**
     * Checks the entered password; after too many failed tries an error is shown
     * and the close timer is started.
     */
    @Override
	public void actionPerformed(ActionEvent event) {

    	// The timer test comes first, so a timer event returns before its action command is
    	// compared with "cancel". Either way the dialog hides without setting valid.
    	if (event.getSource() == closeTimer || event.getActionCommand().equals("cancel"))  {
    		this.setVisible(false);
    		return;
    	}
    	String entered = new String(pass.getPassword());

        // The comparison is exact and case-sensitive.
        if (expectedPassword.equals(entered))  {
            setVisible(false);
            valid=true;
        } else {
            tries++;
            // With maxTries 3, the third wrong entry raises tries to 4 and locks the dialog out,
            // so three attempts are allowed.
            if (tries > maxTries)  {
                setTitle(mb.getString("error"));
                this.removeAll();
                JLabel label = new JLabel(mb.getLabel("authorizationFailed"),UIManager.getIcon("OptionPane.errorIcon"),
                		SwingConstants.LEFT);
                this.addContent(label, BorderLayout.CENTER);
                this.pack();
                closeTimer.start();
            } else  {
                // Later titles drop the tag and show only the updated counter.
                setTitle(mb.getString("authorizationRequired") + " - " + tries + "/" + maxTries);
                pass.requestFocus();
                pass.selectAll();
            }
        }
    }
}

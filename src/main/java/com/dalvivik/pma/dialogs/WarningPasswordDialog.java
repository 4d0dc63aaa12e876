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
 * Modal dialog that shows a message with an icon and prompts the user to
 * enter a password, which can be read back after the dialog is closed.
 */

public class WarningPasswordDialog extends BaseDialog {

    private static MessageBundle mb = new MessageBundle('e', "com.dalvivik.pma.resources.Maint");
    private JPasswordField passwordTextField  	= new JPasswordField();
    private JFrame owner          	= null;
    private String message        	= "";
    private JLabel messageLabel  	= new JLabel();

    public WarningPasswordDialog() {
        this(null, "");
    }

    public WarningPasswordDialog(JFrame f) {
        this(f, "");
    }

    public WarningPasswordDialog(JFrame f, String s) {
        this(f, s, mb.getString("authorizationRequired"), "OptionPane.warningIcon");
    }

    public WarningPasswordDialog(JFrame f, String s, String title, String icon) {
        super(f, title);
        this.owner = f;
        this.message = s;
        messageLabel = new JLabel(s, UIManager.getIcon(icon),SwingConstants.LEFT);

    }

    // Returns the entered password padded with spaces or cut to len characters, optionally encoded.
    public String readPadded(boolean isEncoded,int len) {

    	char[] all=passwordTextField.getPassword();
    	char[] answer=new char[len];
    	String s="";

    	if (len != all.length) {
    		int i=0;
    		while(i<len) {
    			// Shorter input is padded with spaces and longer input is cut, so the result
    			// always has exactly len characters.
    			answer[i]=(i < all.length ? all[i] : ' ');
    			i++;
    		}
    	} else {
    		// When the length already matches, the field's array is used as it is.
    		answer = all;
    	}

    	if (isEncoded)  {
            // The table index is reset before encoding so equal input always encodes the same way.
            BitScrambler.resetTableIndex();
            s=BitScrambler.encode(new String(answer));
    	} else {
    		s=new String(answer);
    	}

    	return s;
    }

    /**
     * Returns the entered password given by the user during the prompt for authorization.
     * @param isEncoded flag indicating encoded password.
     * @return the specified password
     */
    public String getPassword(boolean isEncoded) {
        // Passing the current length means no padding or cutting happens.
        return readPadded(isEncoded,passwordTextField.getPassword().length);
    }

    public String getRawPassword() {
        return readPadded(false,passwordTextField.getPassword().length);
    }

    public void setPasswordText(String s,boolean isEncoded) {
    	if (isEncoded) {
            BitScrambler.resetTableIndex();
            // The decoded text is not trimmed here, unlike in AuthDialog.
            this.passwordTextField.setText(BitScrambler.decode(s));
    	} else {
            this.passwordTextField.setText(s);
    	}
    }

    public void setPassword(String pw) {
    	this.setPasswordText(pw,false);
    }

    /**
     * Builds and places all necessary user input elements.
     */
    @Override
    public void buildContent() throws Exception  {
    	//===========================================================================
    	// USER MESSAGE BOX
    	//===========================================================================
    	JPanel mainDialog = new JPanel(new GridBagLayout());
    	JLabel passLabel = new JLabel(mb.getLabel("enterpassword1") + ": ");
    	// The message spans two rows on the left, beside the label and the field in the second
    	// column.
    	mainDialog.add(messageLabel,new GridBagConstraintsCreator(0, 0, 2, 1, 0.0, 1.0,
    			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
    			new Insets(12, 12, 0, 12), 0, 0));
    	mainDialog.add(passLabel,new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 1.0,
    			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
    			new Insets(12, 12, 12, 0), 0, 0));
    	mainDialog.add(this.passwordTextField,new GridBagConstraintsCreator(1,1,1,1,1.0,0.0,
    			GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,
    			new Insets(12,12,12,12),100,0));
    	mainDialog.setBorder(BorderFactory.createEtchedBorder());

    	this.addContent(mainDialog,BorderLayout.CENTER);
    	this.pack();
    	WindowLocator.centerOnFrame(owner,this);
    }

    /**
     * Closes the dialog; any command other than cancel marks the input as valid.
     */
    @Override
	public void actionPerformed(ActionEvent event) {
    	if (event.getActionCommand().equals("cancel")) {
    		this.setVisible(false);
    	} else {
    		this.setVisible(false);
    		// Any action other than "cancel", including a close timer event, marks the input as
    		// valid.
    		this.valid=true;
    	}
    }
}

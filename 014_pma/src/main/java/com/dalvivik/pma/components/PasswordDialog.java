/*
 * Collects a password and a supervisor choice in a dialog whose buttons are set, delete and
 * cancel. The constructor builds the label, field and checkbox, lays them out in one etched grid
 * panel and places the dialog against the owner frame. A button press records the choice in flags
 * and hides the dialog, after which the caller reads the flags, checkbox and password through the
 * getters.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.gui.WindowPlacement;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EtchedBorder;

/**
 * The PasswordDialog Component.
 */
public class PasswordDialog extends ButtonDialog {

    /** The properties holding the translated labels. */
    private com.dalvivik.pma.util.Resources resources = new com.dalvivik.pma.util.Resources(
	    'e', "com.dalvivik.pma.resources.Maint");

    /** The components . */
    private JCheckBox supervisorCheckBox;
    private JLabel passwordLabel;
    private JPasswordField passwordField;

    /** The user request flag. */
    private boolean deleteRequested;
    private boolean cancelRequested;
    
    /**
     * Construct a dialog for passwords.
     *
     */
    public PasswordDialog(Frame frame, String title, boolean modal) {
	// The cast requires the given Frame to be a JFrame; the three strings match the commands that
	// actionPerformed tests.
	super((JFrame) frame, new String[] { "set", "delete", "cancel" });

	passwordLabel = new JLabel(resources.getLabel("enterpassword") + ":");
	supervisorCheckBox = new JCheckBox(resources.getLabel("supervisorPassword"), false);
	passwordField = new JPasswordField(16); 
	
	deleteRequested = false;
	cancelRequested = false;
	
	setModal(modal);

	supervisorCheckBox.setSelected(false);
	// The shown title always comes from the resource bundle, not from the title argument.
	setTitle(resources.getTitle("password"));
	try {
	    // A layout failure is only printed, so the dialog is still packed and placed.
	    initComponents();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	pack();
	WindowPlacement.placeDialog(frame, this);
    }

    public PasswordDialog(Frame frame, String title) {
	// Both shorter constructors build a modal dialog.
	this(frame, "", true);
    }

    public PasswordDialog(Frame frame) {
	this(frame, "", true);
    }

    /**
     *
     * Initialize the password dialog.
     *
     */
    public void initComponents() throws Exception {

	// Top row
	JPanel panel = new JPanel(new GridBagLayout());
	panel.setBorder(new EtchedBorder());
	panel.add(passwordLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0,
		GridBagConstraints.EAST, GridBagConstraints.BOTH,
		new Insets(11, 12, 0, 0), 0, 0));
	panel.add(passwordField, new GridBagConstraintsCreator(1, 0, 1, 1, 1, 1,
		GridBagConstraints.WEST, GridBagConstraints.BOTH,
		new Insets(11, 12, 0, 12), 0, 6));
	panel.add(supervisorCheckBox, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 1,
		GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
		new Insets(11, 12, 11, 12), 0, 0));
	addContent(panel,	BorderLayout.CENTER);
	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public boolean isDeleteRequested() {
	return deleteRequested;
    }

    public boolean isCancelRequested() {
	return cancelRequested;
    }

    public boolean isSupervisorSelected() {
	return supervisorCheckBox.isSelected();
    }

    public String getPassword() {
	// The field's characters are copied into a new String on each call.
	return new String(passwordField.getPassword());
    }

    /**
     * Invoked when an action occurs.
     *
     * @param e the action event
     */
    public void actionPerformed(ActionEvent e) {
	String actionCommand = e.getActionCommand();

	// A set press leaves both request flags false, so callers recognise it by neither flag being
	// set.
	if (actionCommand.equals("set")) {
	    valid = true;
	} else if (actionCommand.equals("delete")) {
	    valid = true;
	    deleteRequested = true;
	} else if (actionCommand.equals("cancel")) {
	    valid = true;
	    cancelRequested = true;
	}
	// Every command, recognised or not, hides the dialog, which releases a caller blocked in a
	// modal setVisible(true).
	setVisible(false);
    }
    
}

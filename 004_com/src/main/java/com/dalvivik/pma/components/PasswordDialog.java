/*
 * Asks for a password, with a checkbox marking it as the supervisor password, and records which of
 * three buttons closed the dialog. The constructor sets modality, builds the panel through
 * populate, then packs and places the dialog over the parent frame. actionPerformed sets the
 * inherited valid flag, plus a delete or cancel flag, and hides the dialog; the caller then reads
 * the flags, the checkbox and the password through the getters.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EtchedBorder;

public class PasswordDialog
	extends BaseDialog
{

	//-----------------------------------------------------------------------------------------------------
	// Members
	//-----------------------------------------------------------------------------------------------------

	private ResourceUiFactory bundle = new ResourceUiFactory('e',
	 "com.dalvivik.pma.resources.Maint");

	/**
	 * Field initializers run in declaration order, so bundle is already built when these labels
	 * fetch their text.
	 */
	private JLabel passwordLabel = new JLabel(bundle.getLabel("enterpassword") + ":");
	private JCheckBox supervisorCheckBox = new JCheckBox(bundle.getLabel("supervisorPassword"), false);
	/**
	 * 16 is the column count, which sets the preferred width; it does not limit the password's
	 * length.
	 */
	private JPasswordField passwordField = new JPasswordField(16);

	/**
	 * Both start false and are set only by actionPerformed; a valid close with neither set means
	 * "set" was chosen.
	 */
	private boolean deleteRequested = false;
	private boolean cancelRequested = false;

	//------------------------------------------------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------------------------------------------------

	public PasswordDialog (Frame frm, String passwd, boolean modal)
	{
		// The parent must be a JFrame or null, or the cast throws ClassCastException; the three
		// strings are the commands actionPerformed compares against.
		super ( (JFrame) frm, new String[]{"set", "delete", "cancel"});
		setModal(modal);
		supervisorCheckBox.setSelected(false);
		setTitle(bundle.getTitle("password"));
		// A failure in populate is only printed, and the dialog is still packed and placed.
		try
		{
			populate();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		pack();
		DialogPlacer.place(frm, this);
	}

	public PasswordDialog (Frame frm, String passwd)
	{
		this(frm, "", true);
	}

	public PasswordDialog (Frame frm)
	{
		this (frm, "", true);
	}

	@Override
	public void populate()
		throws Exception
	{
		// add password panel
		JPanel textPanel = new JPanel(new GridBagLayout());
		// Label on the left of row 0, field beside it taking the spare space (weights 1.0),
		// checkbox under the field in row 1.
		textPanel.setBorder(new EtchedBorder());

		// label
		textPanel.add
			(passwordLabel,
			 new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
																											 GridBagConstraints.EAST,
			 GridBagConstraints.BOTH,
																											 new Insets(11, 12, 0, 0), 0, 0));

		// password field
		textPanel.add
			(passwordField,
			 new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0,
																											 GridBagConstraints.WEST,
																											 GridBagConstraints.BOTH,
																											 new Insets(11, 12, 0, 12), 0, 6));

		// superuser checkbox
		textPanel.add
			(supervisorCheckBox,
			 new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 1.0,
																											 GridBagConstraints.WEST,
			 GridBagConstraints.HORIZONTAL,
																											 new Insets(11, 12, 11, 12), 0, 0));

		// textPanel to dialog
		addToCenter(textPanel, BorderLayout.CENTER);

		// Closing from the window frame sends no action event, so none of the flags are set.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	public boolean isDeleteRequested()
	{
		return deleteRequested;
	}

	public boolean isCancelRequested()
	{
		return cancelRequested;
	}

	public boolean isSupervisorPassword()
	{
		return supervisorCheckBox.isSelected();
	}

	public String getPassword()
	{
		// An empty field gives an empty string, not null.
		return new String(passwordField.getPassword());
	}

	//-------------------------------------------------------------------------------------------------
	// Action Handling Methods
	//-------------------------------------------------------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();

		// An unrecognized command still hides the dialog but sets no flag.
		if (cmd.equals("set"))
		{
			valid = true;
		}
		else if (cmd.equals("delete"))
		{
			valid = true;
			deleteRequested = true;
		}
		else if (cmd.equals("cancel"))
		{
			valid = true;
			cancelRequested = true;
		}
		this.setVisible(false);
	}

}

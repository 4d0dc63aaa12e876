/*
 * Shows one macro slot as a row with a run button labelled by the macro name, a repeat-count
 * spinner and a configure button. It holds the slot's MacroProperties and hands them to whichever
 * window created it: applyMacro on a MacroEditorFrame owner, or runMacro on a MacroEditFrame when
 * built through the second constructor. Edits from the spinner or the configure dialog change the
 * stored properties and mark that window's modified or dirty flag.
 */
package com.dalvivik.pma.macro;

import com.dalvivik.pma.cfg.SpinBox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

// --------------------------------------------------------------------------------------

public class MacroSlotPanel extends JPanel implements ActionListener {

	// objects
	JButton runButton = new JButton();
	JButton configureButton = new JButton(MacroEditorFrame.messages.getLabel("configure"));
	/**
	 * Range 1 to 99999, starting at 1.
	 */
	SpinBox repeatSpinner = new SpinBox(1L, 1L, 99999L);

	// state
	MacroProperties properties;
	/**
	 * Null for panels built through the MacroEditFrame constructor; each dispatch below checks it
	 * first and otherwise uses editFrame.
	 */
	MacroEditorFrame owner;
	MacroEditFrame editFrame; // set when the older macro window (MacroEditFrame) holds the slot

	// --------------------------------------------------------------------------------------

	/**
	 * Construct new instance
	 */
	public MacroSlotPanel(MacroEditorFrame parent, String name) {
		owner = parent;
		// Runs before buildLayout, which works because the buttons and spinner are field
		// initializers created before the constructor body.
		setProperties(new MacroProperties(name));
		try {
			buildLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MacroSlotPanel(MacroEditFrame parent, String name) {
		// Delegates with a null owner, then records the frame, so this panel's actions go to
		// editFrame.
		this((MacroEditorFrame) null, name);
		editFrame = parent;
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Construct visual layout
	 */
	private void buildLayout() throws Exception {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		runButton.addActionListener(this);
		configureButton.addActionListener(this);
		repeatSpinner.addActionListener(this);
		runButton.setPreferredSize(new Dimension(170, 25));
		add(runButton);
		add(repeatSpinner);
		add(configureButton);
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Update button name and store properties
	 */
	public void setProperties(MacroProperties props) {
		properties = props;
		runButton.setText(props.getMacroName());
		int count = props.getRepeatCount();
		// Counts below 1 are raised to 1 and written back into the same properties object, so a
		// stored 0 becomes 1 in both the spinner and props.
		if (count < 1) {
			count = 1;
			props.setRepeatCount(count);
		}
		repeatSpinner.setIntValue(count);
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Return stored properties
	 */
	public MacroProperties getProperties() {
		return properties;
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Handle button clicks
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == configureButton) {
			// The stored properties are replaced by the dialog's new object only when it reports
			// valid, and the dialog is disposed either way.
			MacroPropertiesDialog dialog = new MacroPropertiesDialog(owner != null ? owner : editFrame);
			dialog.loadProperties(getProperties());
			dialog.setVisible(true);
			if (dialog.isValid()) {
				setProperties(dialog.getProperties());
				setModified();
			}
			dialog.dispose();
		} else if (e.getSource() == runButton) {
			if (owner != null) owner.applyMacro(properties); else editFrame.runMacro(properties);
		} else if (e.getSource() == repeatSpinner) {
			// Updates the stored object in place; the owning frame serializes this same object
			// when it saves.
			properties.setRepeatCount(repeatSpinner.getValue());
			setModified();
		}
	}

	private void setModified() {
		// Marks whichever window holds the slot as having unsaved changes.
		if (owner != null) owner.modified = true; else editFrame.dirty = true;
	}

	// --------------------------------------------------------------------------------------

}

// --------------------------------------------------------------------------------------

package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * This modal dialog is used to collect search parameters from the user.
 */
public class FindDialog extends JDialog implements ActionListener {
	/**
	 * Loads its own English bundle instead of using the shared product bundle.
	 */
	private com.dalvivik.pma.file.MessageBundle resources = new com.dalvivik.pma.file.MessageBundle('e',
			"com.dalvivik.pma.resources.Maint");
	private boolean valid = false;
	private JButton findButton = new JButton(resources.getLabel("find"));
	private JButton cancelButton = new JButton(resources.getLabel("cancel"));
	private JCheckBox searchBackwardsBox = new JCheckBox(resources
			.getLabel("searchbackwards"));
	private JCheckBox ignoreCaseBox = new JCheckBox(resources
			.getLabel("ignorecase"));
	private HexTextField textField = new HexTextField();

	public FindDialog(JFrame parent, String title) {
		super(parent, title, true);
		try {
			buildLayout();
			pack();
			// With no parent given, centers on the shared owner frame that JDialog uses.
			com.dalvivik.pma.layout.WindowLayout.centerOn(
					parent == null ? (Frame)getParent() : parent, this);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Build the layout manager objects that result in the visual representation
	 * of the window.
	 * 
	 * @throws Exception
	 *             If anything goes wrong, an exception is thrown
	 */
	void buildLayout() throws Exception {
		Container c = this.getContentPane();
		c.setLayout(new GridBagLayout());

		JPanel p, p2;

		p = new JPanel(new GridBagLayout());
		p.setBorder(new EtchedBorder());
		p.add(textField, new com.dalvivik.pma.layout.GridBagConstraintsCreator(0, 0, 2, 1, 0.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(10, 12, 0, 12), 0, 0));
		p.add(
				searchBackwardsBox,
				new com.dalvivik.pma.layout.GridBagConstraintsCreator(0, 1, 1, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 12, 5, 0), 0, 0));
		p.add(ignoreCaseBox,
				new com.dalvivik.pma.layout.GridBagConstraintsCreator(1, 1, 1, 1, 1.0, 1.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(5, 12, 5, 12), 0,
						0));

		p2 = new JPanel(new GridLayout());
		((GridLayout)p2.getLayout()).setHgap(5);
		p2.add(findButton, null);
		p2.add(cancelButton, null);

		c.add(p, new com.dalvivik.pma.layout.GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 12, 5, 12), 0, 0));
		c.add(p2, new com.dalvivik.pma.layout.GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
						5, 12, 5, 12), 0, 0));

		/******************************************************
		 * 
		 * Define listeners for various interactive components.
		 * 
		 ******************************************************/
		findButton.addActionListener(this);
		cancelButton.addActionListener(this);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window only hides it and leaves valid unchanged, so it counts as a
				// cancel.
				setVisible(false);
			}
		});
	}

	/**
	 * Return true if the user pressed the Find button. If the dialog was
	 * cancelled, false is returned.
	 * 
	 * @return True or false.
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * Sets the state of the dialog.
	 * 
	 * @param p
	 *            the new state
	 */
	public void setSearchOptions(ComponentState p) {
		textField.setText(p.getName());
		searchBackwardsBox.setSelected(p.isActive());
		ignoreCaseBox.setSelected(p.isVisible());
	}

	/**
	 * Gets the state of the dialog.
	 * 
	 * @return the state of the dialog
	 */
	public ComponentState getSearchOptions() {
		ComponentState p = new ComponentState();
		p.setName(textField.getText());
		p.setActive(searchBackwardsBox.isSelected());
		p.setVisible(ignoreCaseBox.isSelected());
		return p;
	}

	public void actionPerformed(ActionEvent e) {
		// Valid is never reset to false, so once Find has been pressed, later cancels still report
		// true.
		if (e.getSource() == findButton)
			valid = true;
		setVisible(false);
	}
}

/*
 * Lets the user rename the eight configuration slots kept in the parent editor's saveData, with
 * one text field per slot laid out in a three-by-three grid. Slots use indices 1 to 8 in both
 * arrays; index 0 holds null and every loop skips it. The fields are filled from saveData.cfgname
 * when the frame is built, and Reset refills them with predefined or numeric names. OK writes them
 * back as fixed-length, space-padded char arrays, asks the parent to refresh its views, then
 * closes; Cancel closes without writing.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;


public class ConfigNamesFrame extends JFrame implements ActionListener {

	public static final int defaultNameSize = 40;


	protected JButton okButton;
	protected JButton cancelButton;
	protected JButton resetButton;

	/**
	 * Index 0 is null so that array positions match the slot numbers 1 to 8 shown in the panel
	 * titles.
	 */
	protected NameTextField[] nameFields = { null, new NameTextField(), new NameTextField(),
		new NameTextField(), new NameTextField(), new NameTextField(),
		new NameTextField(), new NameTextField(), new NameTextField() };
	protected JPanel[] configPanels = { null, new JPanel(), new JPanel(),
		new JPanel(), new JPanel(), new JPanel(), new JPanel(),
		new JPanel(), new JPanel() };
	private ConfigEditor parent;


	/**
	 * Builds the window and shows it at once, so callers do not need to call setVisible
	 * themselves.
	 */
	public ConfigNamesFrame(ConfigEditor parent) {

		setTitle(ConfigEditor.messages.getTitle("editNames"));
		this.parent = parent;
		buildUI();
		setVisible(true);
	}


	private void buildUI() {

		Container contentPane = getContentPane();

		contentPane.setLayout(new GridBagLayout());
		setSize(new Dimension(500, 300));
		setResizable(false);
		addWindowListener(new CloseWindowAdapter(this));

		okButton = new JButton(ConfigEditor.messages.getString("ok"));
		okButton.addActionListener(this);
		cancelButton = new JButton(ConfigEditor.messages.getString("cancel"));
		cancelButton.addActionListener(this);
		resetButton = new JButton(ConfigEditor.messages.getString("reset"));
		resetButton.addActionListener(this);

		for (int i=1;i<=8;i++) {
			configPanels[i].setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), ConfigEditor.messages.getTitle("configuration")+" "+i));
			// The limit is one less than cfgnamesize, the same length saveNames uses for each
			// stored array, so a typed name never has to be cut short on save.
			nameFields[i].setMaxLength(parent.saveData.cfgnamesize-1);
			// A slot with no stored name shows its own number, so slot 3 shows "3". Stored names
			// are trimmed to drop the padding spaces that saveNames adds.
			if (parent.saveData.cfgname[i] != null) {
    				nameFields[i].setText(new String(parent.saveData.cfgname[i]).trim());
				} else {
    				nameFields[i].setText(Integer.toString(i));
				}
				configPanels[i].setLayout(new BorderLayout());
				configPanels[i].add(nameFields[i]);
		}

		JPanel jPanel1 = new JPanel(new GridBagLayout());
		jPanel1.setBorder(new EtchedBorder());
		// Slots 1 and 2 sit in columns 1 and 2 of row 0, leaving cell (0,0) empty, and slots 3–5
		// and 6–8 fill rows 1 and 2. The right column gets a right inset of 12 and the bottom row
		// a bottom inset of 11.
		jPanel1.add(configPanels[1],		new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 0));
		jPanel1.add(configPanels[2],		new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 0));
		jPanel1.add(configPanels[3],		new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 0));
		jPanel1.add(configPanels[4],		new GridBagConstraintsCreator(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 0));
		jPanel1.add(configPanels[5],		new GridBagConstraintsCreator(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 0));
		jPanel1.add(configPanels[6],		new GridBagConstraintsCreator(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 11, 0), 0, 0));
		jPanel1.add(configPanels[7],		new GridBagConstraintsCreator(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 11, 0), 0, 0));
		jPanel1.add(configPanels[8],		new GridBagConstraintsCreator(2, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 11, 12), 0, 0));


		JPanel buttonPanel = new JPanel(new GridLayout());
		((GridLayout)(buttonPanel.getLayout())).setHgap(5);
		buttonPanel.add(resetButton, null);
		buttonPanel.add(okButton, null);
		buttonPanel.add(cancelButton, null);

		contentPane.add(jPanel1,		new GridBagConstraintsCreator(0, 0, 1, 1,	0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 12, 0, 12), 0, 0));

		// Anchored EAST with no fill, so the buttons keep their natural size at the right edge
		// below the grid.
		contentPane.add(buttonPanel,  		new GridBagConstraintsCreator(0, 1, 1, 1,	1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 12, 5, 12), 0, 0));

    	}


	/**
	 * Hides the frame and then disposes it, releasing the window's resources; the frame is not
	 * reused afterwards.
	 */
	void close() {
		this.setVisible(false);
		this.dispose();
	}


	/**
	 * Each name becomes a new char array of exactly cfgnamesize-1 characters: the text is copied
	 * up to that length and the rest is filled with spaces. With cfgnamesize 40, "Draft" becomes
	 * "Draft" followed by 34 spaces, and a 50-character entry keeps only its first 39.
	 */
	void saveNames() {
		for (int i=1;i<=8;i++) {
			char[] oldName = new char[parent.saveData.cfgnamesize-1];
			char[] temp = nameFields[i].getText().toCharArray();

			int j = 0;
			while ((j < temp.length) &&
			       (j < parent.saveData.cfgnamesize-1)) {
  				oldName[j] = temp[j];
  				j++;
			}

			while (j < parent.saveData.cfgnamesize-1) {
  				oldName[j] = ' ';
  				j++;
			}

			parent.saveData.cfgname[i] = oldName;
		}
		// Runs after all eight slots are written, so the parent's views see the complete set of
		// new names.
		parent.refreshCfgViews(0);
	}


	/**
	 * Only the text fields change here; nothing reaches saveData until OK runs saveNames.
	 */
	void resetNames() {

		// Predefined names are used when the stored name size equals defaultNameSize or the
		// printer model is 1 or 7; any other case falls back to the numbers 1 to 8. The chosen
		// string array needs at least eight entries, since entry i-1 fills slot i.
		if ((parent.saveData.cfgnamesize == defaultNameSize) ||
		    ((parent.saveData.printerModel == 1) ||
		     (parent.saveData.printerModel == 7))) {

			String names[] = null;

			if (parent.saveData.printerModel == 7) {
				names = ConfigEditor.messages.getStringArray("predefinedNamesP7");
			} else {
				names = ConfigEditor.messages.getStringArray("predefinedNames");
			}

			for (int i=1;i<=8;i++) {
				nameFields[i].setText(names[i-1].trim());
				// Puts the caret at the start so that a name longer than the field shows its
				// beginning.
				nameFields[i].setCaretPosition(0);
			}
		} else {
			for (int i=1;i<=8;i++) {
				nameFields[i].setText(Integer.toString(i));
  				nameFields[i].setCaretPosition(0);
			}
		}
	}


	/**
	 * OK saves before closing; Reset leaves the window open so the user can still edit or cancel.
	 */
	public void actionPerformed(ActionEvent e) {
		Object target = e.getSource();
		if (target instanceof JButton) {
			JButton button = (JButton)target;
			if (button == cancelButton) close();
			else if (button == okButton) {
				saveNames();
				close();
			} else if (button == resetButton) {
				resetNames();
			}
		}
	}
}

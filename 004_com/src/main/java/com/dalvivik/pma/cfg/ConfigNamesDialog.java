/*
 * Shows a fixed-size window with eight text fields, one per configuration, filled from the parent
 * frame's data model. OK writes each field back as a fixed-length, space-padded byte array, marks
 * the model as needing a save, refreshes the parent's labels and closes. Reset refills the fields
 * with defaults chosen by printer model and name size, and Cancel just closes. The field and panel
 * arrays are indexed 1 to 8, and field i maps to data-model configuration i-1.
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


/**
 * This is the form for editing config names.
 */
public class ConfigNamesDialog
	extends JFrame
	implements ActionListener,ConfigConstants {
	/**
	 * resetNames compares cfgnamesize with this value to choose between numbered names and the
	 * predefined name lists.
	 */
	public static final int DEFAULT_NAME_LENGTH = 40;
	protected JButton okButton;
	protected JButton cancelButton;
	protected JButton resetButton;
	/**
	 * Element 0 is null so that indices 1 to 8 match the configuration numbers. Every loop starts
	 * at 1, and touching index 0 would throw a NullPointerException.
	 */
	protected LimitedTextField[] nameFields = {
		null,
		new LimitedTextField(),
		new LimitedTextField(),
		new LimitedTextField(),
		new LimitedTextField(),
		new LimitedTextField(),
		new LimitedTextField(),
		new LimitedTextField(),
		new LimitedTextField() };

	/**
	 * Uses the same 1-to-8 indexing as nameFields, with slot 0 left null.
	 */
	protected JPanel[] configPanels = {
		null,
		new JPanel(),
		new JPanel(),
		new JPanel(),
		new JPanel(),
		new JPanel(),
		new JPanel(),
		new JPanel(),
		new JPanel()};

	/**
	 * The parent frame's dataModel supplies the names, the name size and the printer model, and it
	 * receives saveNeeded.
	 */
	private PmaCfgFrame config;
	/**
	 * Builds a dialog for editing the configuration names and renders the dialog visible.
	 * 
	 * @param config a reference to my parent frame.
	 */
	public ConfigNamesDialog(PmaCfgFrame config) {
		super();
		setTitle(PmaCfgFrame.resources.getTitle("editNames"));
		this.config = config;
		buildLayout();
		// The window is shown only after buildLayout has created and placed every component.
		this.setVisible(true);
	}

	/**
	 * Creates the name fields and buttons and lays them out.
	 */
	private void buildLayout() {
		Container contentPane = this.getContentPane();
		contentPane.setLayout(new GridBagLayout());
		this.setSize(new Dimension(500,300));
		this.setResizable(false);
		this.addWindowListener(new ConfigWindowCloser(this));
		okButton = new JButton(PmaCfgFrame.resources.getString("ok"));
		okButton.addActionListener(this);
		cancelButton = new JButton(PmaCfgFrame.resources.getString("cancel"));
		cancelButton.addActionListener(this);
		resetButton = new JButton(PmaCfgFrame.resources.getString("reset"));
		resetButton.addActionListener(this);

		for (int i = 1; i <= 8; i++) {
			configPanels[i].setBorder(
				new TitledBorder(
					new EtchedBorder(EtchedBorder.LOWERED),
					PmaCfgFrame.resources.getTitle("configuration") + " " + i));
			// The limit of cfgnamesize-1 matches the byte length that saveNames writes, so a field
			// holds no more than will be stored.
			nameFields[i].setMaxLength(config.dataModel.cfgnamesize
					-1);
			// getConfigName is zero-based, hence i-1. The trim removes the space padding that
			// saveNames adds.
			nameFields[i].setText(
				config.dataModel.getConfigName(i-1).trim());
			configPanels[i].setLayout(new BorderLayout());
			configPanels[i].add(nameFields[i]);
		}
		JPanel editorPanel = new JPanel(new GridBagLayout());
		editorPanel.setBorder(new EtchedBorder());
		//                 component,  col row nCol nRow wX   wY   cnr  fil  mngs  pad pad
		editorPanel.add(configPanels[1],new GridBagConstraintsCreator(1,   0,  1,  1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11,12, 0, 0), 0,0));
		// The eight panels sit in a 3x3 grid. Configurations 1 and 2 take columns 1 and 2 of row
		// 0, leaving column 0 empty. A right inset of 12 appears only in column 2, and a bottom
		// inset of 11 only in row 2.
		editorPanel.add(configPanels[2],new GridBagConstraintsCreator(2,   0,  1,  1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11,12, 0, 12), 0,0));
		editorPanel.add(configPanels[3],new GridBagConstraintsCreator(0,   1,  1,  1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11,12, 0, 0), 0,0));
		editorPanel.add(configPanels[4],new GridBagConstraintsCreator(1,   1,  1,  1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11,12, 0, 0), 0,0));
		editorPanel.add(configPanels[5],new GridBagConstraintsCreator(2,   1,  1,  1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11,12, 0, 12), 0,0));
		editorPanel.add(configPanels[6],new GridBagConstraintsCreator(0,   2,  1,  1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11,12,11, 0), 0,0));
		editorPanel.add(configPanels[7],new GridBagConstraintsCreator(1,   2,  1,  1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11,12,11, 0), 0,0));
		editorPanel.add(configPanels[8],new GridBagConstraintsCreator(2,   2,  1,  1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11,12,11, 12), 0,0));

		// GridLayout gives the three buttons equal widths, ordered Reset, OK, Cancel from left to
		// right.
		JPanel buttonPanel = new JPanel(new GridLayout());
		((GridLayout)buttonPanel.getLayout()).setHgap(5);
		buttonPanel.add(resetButton,null);
		buttonPanel.add(okButton,null);
  buttonPanel.add(cancelButton,null);
		contentPane.add(editorPanel, new GridBagConstraintsCreator(0,0,1,1,0.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH, new Insets(5, 12, 0, 12), 0, 0));
		// The editor panel fills the space, while the button panel keeps its preferred size,
		// anchored to the right.
		contentPane.add(buttonPanel, new GridBagConstraintsCreator(0,1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(5, 12, 5, 12), 0, 0));
	}


	/**
	 * Hides and disposes the dialog.
	 *
	 */
	void closeDialog() {
		this.setVisible(false);
		this.dispose();
	}


	/**
	 * Stores the edited names, padded with spaces, in the current
	 * configuration and refreshes the menu items.
	 *
	 */
	void saveNames() {

		for (int i = 1; i <= 8; i ++){
			// Every name is stored as exactly cfgnamesize-1 bytes. The limit counts bytes of the
			// platform default charset, not characters.
			byte[] newName = new byte[config.dataModel.cfgnamesize-1];
			byte[] value = nameFields[i].getText().getBytes();
			int j = 0;
			// Copies the text up to the fixed length. With cfgnamesize 41, "Draft" fills bytes 0
			// to 4, and the padding loop writes spaces into bytes 5 to 39.
			for (; j < value.length && j < config.dataModel.cfgnamesize-1; ++j) {
				newName[j] = value[j];
			}
		  /* pad with spaces */
			for (; j < config.dataModel.cfgnamesize-1; ++j)
				newName[j] = (byte)' ';
			// Stores the name at the zero-based configuration index.
			config.dataModel.setConfigName(i-1,newName);
		}
        // Asks the parent frame to refresh its labels, with argument 0, once all eight names are
        // stored.
        config.updateLabels(0);
	}


	/**
	 * Resets the name fields to the default names for the printer model.
	 *
	 */
	void resetNames() {
		// Numbered names "1" to "8" are used only when the name size is not 40 and the model is
		// neither 1 nor 7; models 9 and 10 then overwrite them with their own list. Otherwise
		// model 7 uses predefinedNamesP7 and every other model uses predefinedNames. For example,
		// size 40 with model 3 gives predefinedNames.
		if ((config.dataModel.cfgnamesize != DEFAULT_NAME_LENGTH) &&
			(config.dataModel.printerModel != 1) &&
			(config.dataModel.printerModel != 7)) {
			/* number the configurations */
			for (int i = 1; i <= 8; i++) {
				nameFields[i].setText(Integer.toString(i));
				// Moving the caret to 0 keeps the start of each name in view.
				nameFields[i].setCaretPosition(0);
			}

			/* models 9 and 10 have their own list of names */
			if (config.dataModel.printerModel == 9 ||
				config.dataModel.printerModel == 10) {
				// Each resource array read here needs at least eight entries, or indexing i-1
				// throws.
				String [] preDefinedNames = PmaCfgFrame.resources.getStringArray("predefinedPegasusNames");
				for (int i = 1; i <= 8; i++) {
					nameFields[i].setText(preDefinedNames [i-1].trim());
					nameFields[i].setCaretPosition(0);
				}
			}
		} else {
			String [] preDefinedNames;
			if (config.dataModel.printerModel == 7) {
				preDefinedNames = PmaCfgFrame.resources.getStringArray("predefinedNamesP7");
			} else {
				preDefinedNames = PmaCfgFrame.resources.getStringArray("predefinedNames");
			}

			for (int i = 1; i <= 8; i++) {
				nameFields[i].setText(preDefinedNames[i-1].trim());
				nameFields[i].setCaretPosition(0);
			}
		}
	}

	/**
	 * Picks the action by comparing the source with each button's identity.
	 */
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		if (source instanceof JButton) {
			JButton evtButton = (JButton)source;
			if (evtButton == cancelButton)
				closeDialog();
			else if (evtButton == okButton) {
				saveNames();
				config.dataModel.saveNeeded = true;
				closeDialog();
			} else if (evtButton == this.resetButton) {
				resetNames();
				// Reset changes only the fields and not the data model, yet it still sets
				// saveNeeded. Closing without OK leaves the stored names unchanged.
				config.dataModel.saveNeeded = true;
			}
		}
	}

}

/*
 * Adds a side panel to the configuration file chooser for linking a CST file. Ticking the box
 * switches the filter and enables the Select button. The Select button and the approve action both
 * test the chosen file by reading it as font data. A file with zero error flags is recorded as the
 * link and the dialog stays open; a file that fails is cleared or approved as usual. getLinkedFile
 * reports the link only while the box stays ticked.
 */
package com.dalvivik.pma.cfg;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

import com.dalvivik.pma.util.ExtensionFileChooser;
import com.dalvivik.pma.util.FontFile;

public class CfgFileChooser extends ExtensionFileChooser {
	/**
	 * Set only when the installed UI is a BasicFileChooserUI; the accessory controls and the file
	 * name clearing rely on it.
	 */
	private BasicFileChooserUI chooserUi = null;
	private JCheckBox linkCheckBox = new JCheckBox("Link CST File", false);
	/**
	 * Stays null until a file passes the FontFile read with zero error flags.
	 */
	private File linkedFile = null;
	private JButton selectButton = new JButton("Select");
	private JTextField linkedFileField = new JTextField("");

	public CfgFileChooser() {

		super("cfg", "Configuration Files");
		addFilter("", "Configuration Related Files");
		FileChooserUI ut = getUI();
		if (ut instanceof BasicFileChooserUI) {
			chooserUi = (BasicFileChooserUI) ut;
			JPanel accessory = chooserUi.getAccessoryPanel();
			accessory.setLayout(new GridBagLayout());
			accessory.setPreferredSize(new Dimension(145, 100));
			accessory.add(linkCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 6, 5, 5), 0, 0));
			accessory.add(selectButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
			accessory.add(new JLabel("Linked CST"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(5, 11, 0, 5), 0, 0));
			// Only this cell has weight 1.0, so the field takes the spare space and stretches
			// horizontally below the other three rows.
			accessory.add(linkedFileField, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 10, 5, 5), 0, 0));
			linkCheckBox.setToolTipText(new String(
					"<HTML>Some older configuration files may be missing<BR>required CST information. Select this option<BR>to select the CST file that contains this<BR>information. Note that it is the responsibility<BR>of the user to select the correct CST file.<BR>When the configuration is saved, the PAA<BR>configuration info is then saved as well.</HTML>"));
			linkedFileField.setEnabled(false);
			selectButton.setEnabled(false);
			linkedFileField.setEditable(false);
			linkCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					boolean enabled = linkCheckBox.isSelected();
					linkedFileField.setEnabled(enabled);
					selectButton.setEnabled(enabled);
					// Ticking the box selects the choosable filter at index 2, and unticking it
					// selects index 1.
					setFileFilter(getChoosableFileFilters()[enabled ? 2 : 1]);
				}
			});
			selectButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					File file = getSelectedFile();
					if (file != null) {
						FontFile testFile = new FontFile();
						testFile.readFontData(file, "");
						if (testFile.getErrorFlags() == 0) {
							linkedFile = file;
							linkedFileField.setText(linkedFile.getName());
							// Clearing the name field keeps the chooser open, so the configuration
							// file can be picked next.
							chooserUi.setFileName("");
						} else {
							linkedFile = null;
							linkedFileField.setText("");
						}
					}
				}

			});
		}
	}

	@Override
	public void approveSelection() {
		File file = getSelectedFile();
		if (file == null) {
			return;
		}
		FontFile testCstFile = new FontFile();
		testCstFile.readFontData(file, "");
		if (testCstFile.getErrorFlags() == 0) {
			linkedFile = file;
			linkedFileField.setText(linkedFile.getName());
			chooserUi.setFileName("");
		} else {
			super.approveSelection();
		}
	}

	public File getLinkedFile() {
		// A link recorded earlier gives null once the box is unticked.
		return linkCheckBox.isSelected() ? linkedFile : null;
	}
}

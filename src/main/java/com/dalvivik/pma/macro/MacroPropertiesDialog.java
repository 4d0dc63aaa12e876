/*
 * Edits one macro slot's settings in a dialog: either typed macro text or a text file to print,
 * plus a display name. loadProperties copies a MacroProperties into the controls, the user edits
 * them and closes with ok, cancel or the window button, and getProperties builds a new
 * MacroProperties from the controls. Only ok sets the inherited valid flag, which the caller
 * checks to decide whether to keep the result. The file path and its folder live in fields that
 * change only through loadProperties and the browse chooser, and the repeat count passes through
 * unchanged because no control edits it.
 */
package com.dalvivik.pma.macro;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.components.PpmTextField;
import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ExtensionFileChooser;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class MacroPropertiesDialog extends BaseDialog {

	// objects
	private ResourceUiFactory messages = MacroEditorFrame.messages;
	private PpmTextField macroText = new PpmTextField();
	private JButton browseButton = new JButton(messages.getLabel("browse"));
	private JLabel macroNameLabel = new JLabel(messages.getLabel("macroName"));
	private JCheckBox useFileCheckBox = new JCheckBox(messages.getLabel("printFromFile"));
	private JTextField fileNameField = new JTextField();
	private JTextField macroNameField = new JTextField();

	// state
	private String fileName = "";
	private String fileDirectory = "";
	/**
	 * No control edits this; it is held so getProperties returns the count that loadProperties
	 * received.
	 */
	private int repeatCount = 1;

	public MacroPropertiesDialog(Frame parent) {
		// A parent that is not a JFrame gives the dialog no owner, though placement below still
		// uses it.
		super(parent instanceof JFrame ? (JFrame) parent : null);
		try {
			setTitle(MacroEditorFrame.messages.getTitle("configureMacro"));
			populate();
			pack();
			DialogPlacer.placeWindow(parent, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void populate() throws Exception {
		macroNameField.setColumns(10);
		fileNameField.setColumns((10));
		// Never re-enabled here; the path is displayed but changed only through browse.
		fileNameField.setEnabled(false);
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(new TitledBorder((new EtchedBorder(EtchedBorder.LOWERED)), messages.getTitle("macroString")));
		panel.add(macroText, new GridBagConstraintsCreator(0, 0, 5, 1, 0.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.BOTH, new Insets(5, 12, 0, 12), 0, 0));
		panel.add(useFileCheckBox, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.NONE, new Insets(11, 12, 5, 0), 0, 0));
		panel.add(fileNameField, new GridBagConstraintsCreator(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(11, 12, 5, 0), 0, 6));
		panel.add(browseButton, new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.NONE, new Insets(11, 12, 5, 0), 0, 0));
		panel.add(macroNameLabel, new GridBagConstraintsCreator(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
			GridBagConstraints.NONE, new Insets(11, 12, 5, 0), 0, 0));
		panel.add(macroNameField, new GridBagConstraintsCreator(4, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, new Insets(11, 12, 5, 12), 0, 6));
		addToCenter(panel, BorderLayout.CENTER);
		// Shares the actionPerformed that handles the ok and cancel commands, which tells browse
		// apart by its source.
		browseButton.addActionListener(this);
		useFileCheckBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				onUseFileChanged(e);
			}
		});
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				// Hides without setting valid, so closing the window counts as cancel.
				setVisible(false);
			}
		});
	}

	public void loadProperties(MacroProperties properties) {
		macroText.setText(properties.getMacroString());
		fileName = properties.getFileName();
		fileDirectory = properties.getFileDir();
		// setSelected fires an item event only when the state changes, so updateFileControls is
		// called directly next to cover an unchanged box.
		useFileCheckBox.setSelected(properties.getUseFile());
		updateFileControls();
		fileNameField.setText(fileName);
		macroNameField.setText(properties.getMacroName());
		repeatCount = properties.getRepeatCount();
	}

	// --------------------------------------------------------------------------------------

	private void updateFileControls() {
		boolean enabled = useFileCheckBox.isSelected();
		// Text and file modes exclude each other: the macro text is disabled while the box is
		// checked, and browse is enabled only then.
		DialogPlacer.setComponentEnabled(macroText, !enabled);
		browseButton.setEnabled(enabled);
	}

	// --------------------------------------------------------------------------------------

	public MacroProperties getProperties() {
		// The empty name is replaced by the macro name field a few lines below.
		MacroProperties props = new MacroProperties("");
		props.setMacroString(macroText.getText());
		props.setUseFile(useFileCheckBox.isSelected());
		props.setFileName(fileName);
		props.setFileDir(fileDirectory);
		props.setMacroName(macroNameField.getText());
		props.setRepeatCount(repeatCount);
		return props;
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Handle buttons
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Only ok marks the dialog valid; cancel just hides it.
		if (cmd.equals("ok")) {
			valid = true;
			setVisible(false);
		} else if (cmd.equals("cancel")) {
			setVisible(false);
		} else if (e.getSource() == browseButton) {
			// pick a file
			ExtensionFileChooser chooser = new ExtensionFileChooser("txt", "Text files");
			chooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
			// Starts the chooser in the last file's folder when one is known.
			if (fileDirectory != null) {
				chooser.setCurrentDirectory(new File(fileDirectory));
			}
			int option = chooser.showOpenDialog(this);
			File file = chooser.getSelectedFile();
			if (option == javax.swing.JFileChooser.APPROVE_OPTION) {
				// A chosen file that does not exist is ignored, leaving the old path.
				if (file != null && file.exists()) {
					fileName = file.getPath();
					fileDirectory = file.getParent();
					fileNameField.setText(fileName);
					// The macro name defaults to the file name cut to 16 characters:
					// "quarterly_report_labels.txt" becomes "quarterly_report", while "a.txt" is
					// kept whole.
					macroNameField.setText(file.getName().substring(0, Math.min(file.getName().length(), 16)));
				}
			}
		}
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Set state of print-from-file mode
	 */
	void onUseFileChanged(ItemEvent e) {
		updateFileControls();
	}

}

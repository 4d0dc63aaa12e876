/*
 * Shows a dialog with a text field and a browse button for choosing a capture file path. Callers
 * set the starting path with setFilePath, show the dialog, then read isValid and getFilePath. OK
 * sets the valid flag before hiding the dialog, while Cancel only hides it. Browsing opens a file
 * chooser and fills the field, cutting the path down to a bare file name when the file sits in the
 * working directory.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.hexview.BaseDialog;
import com.dalvivik.pma.hexview.ConfigSupport;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for choosing the ODV capture file.
 */
public class FilePropertiesDialog extends BaseDialog {
	/**
	 * Declared before the label and button fields because field initializers run in textual order,
	 * and those fields read their text from this bundle.
	 */
	private MessageBundle resources =
			new MessageBundle('e', "com.dalvivik.pma.resources.BarcodeVfy");

	private JTextField filePathField = new JTextField();
	private JLabel captureFileLabel = new JLabel(resources.getString("captureFile"));
	private JButton browseButton = new JButton(resources.getString("browse"));

	/**
	 * Creates a new dialog with the given parent; the title argument is not used.
	 * 
	 * @param frame
	 *            parent frame
	 * @param title
	 *            dialog title
	 *  
	 */
	public FilePropertiesDialog(JFrame frame, String title) {
		super(frame);
		setTitle(resources.getTitle("odvFileProperties"));
		try {
			initLayout();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Positions the dialog relative to the given frame, or to the dialog's own parent when
		// frame is null.
		ConfigSupport.positionDialog(
				(frame == null ? (Frame) getParent() : frame), this);
	}

	/**
	 * Constructs the dialog.
	 *
	 * @throws Exception  
	 */
	public void initLayout() throws Exception {
		setSize(new Dimension(350, 150));

		JPanel fileLayout = new JPanel(new GridBagLayout());

		fileLayout.add(captureFileLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));

		Dimension d = filePathField.getPreferredSize();
		// Keeps the field's natural height but asks for a 400-pixel width. With weight 1.0 the
		// field also takes any extra horizontal space in its row.
		filePathField.setPreferredSize(new Dimension(400, (int) d.getHeight()));
		fileLayout.add(filePathField, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(11, 12, 0, 0), 0, 0));
		fileLayout.add(browseButton, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));
		browseButton.addActionListener(this);

		addContent(fileLayout, BorderLayout.CENTER);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent ae) {
		Object obj = ae.getSource();
		String action = ae.getActionCommand();

		// OK and Cancel are matched by action command and the browse button by its source, so both
		// checks run for every event.
		if (action.equals("ok"))
			accept();
		else if (action.equals("cancel"))
			cancel();

		if (obj == browseButton) {
			browseCaptureFile();
		}
	}

	void accept() {
		valid = true;
		setVisible(false);
	}

	void cancel() {
		setVisible(false);
	}

	/**
	 * Returns the value of the valid flag.
	 *  
	 * @return  true if user has clicked OK, false if user has clicked Cancel.
	 */
	public boolean isValid() {
		return valid;
	}

	void browseCaptureFile() {
		FileChooser fc = new FileChooser("odv",
				resources.getString("captureFile"));

		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setDialogTitle(resources.getTitle("selectCaptureFile"));

		int returnVal = fc.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			// Only an existing file updates the field; cancelling or picking a missing file leaves
			// the previous text.
			if (file != null && file.exists()) {
				String fileName = file.getName();
				// The parent directory is kept unless it equals the user.dir property. For
				// example, x.odv chosen in the working directory yields just "x.odv", while a file
				// elsewhere yields its parent, a separator and the name.
				String filePath = file.getParent() + File.separatorChar;

				String userDir = System.getProperty("user.dir", "");
				if (file.getParent().equals(userDir))
					filePath = "";

				filePath += fileName;
				filePathField.setText(filePath);
			}
		}
	}

	public void setFilePath(String filePath) {
		filePathField.setText(filePath);
	}

	public String getFilePath() {
		return filePathField.getText();
	}
}

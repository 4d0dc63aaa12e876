/*
 * Lets the user type or browse for a capture file path, held in one text field, and records
 * whether the dialog was closed with ok. The constructor builds a label, the field and a browse
 * button, then centers the dialog. actionPerformed sends the ok and cancel commands to accept and
 * cancel, which hide the dialog, and sends browse button clicks to browse, which fills the field
 * from a file chooser. Callers may seed the field with setPath and read the outcome through
 * isValid and getPath once the dialog is hidden.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.FileChooserDialog;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CaptureFileDialog extends ButtonDialog {

    private MessageBundle resources = new MessageBundle('e', "com.dalvivik.pma.resources.BarcodeVfy");
    private JTextField pathField = new JTextField();
    private JLabel pathLabel = new JLabel(resources.getString("captureFile"));
    private JButton browseButton = new JButton(resources.getString("browse"));
    private OdvPrintersFrame parent;
    /**
     * Selects the key passed to FileChooserDialog in browse: "dm" when true, "odv" otherwise.
     */
    boolean dmFile = false;

    //-------------------------------------------------------------------------

    public CaptureFileDialog(OdvPrintersFrame parent, String title, boolean dm) {
        super(parent);
        this.parent = parent;

        this.dmFile = dm;
        setTitle(title);
        // A failure while building content is only printed, so construction still finishes and the
        // dialog is centered.
        try {
            buildContent();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // With no parent frame, the owner stored by the superclass is cast to Frame and used for
        // centering instead.
        WindowLocator.centerOnFrame((parent == null ? (Frame) this.getParent() : parent), this);
    }

    //-------------------------------------------------------------------------

    public void buildContent() throws Exception {
        setSize(new Dimension(350, 150));

        JPanel panel = new JPanel(new GridBagLayout());

        panel.add(pathLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));

        Dimension prefSize = pathField.getPreferredSize();
        // Only the width is forced to 400, which is wider than the 350 pixel dialog; the height
        // keeps the field's natural preferred height.
        pathField.setPreferredSize(new Dimension(400, (int) prefSize.getHeight()));
        // Weight 1.0 gives the field's column all extra horizontal space, while the browse button
        // in column 1 keeps its own width.
        panel.add(pathField, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(11, 12, 0, 0), 0, 0));

        panel.add(browseButton, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 12), 0, 0));
        browseButton.addActionListener(this);

        addToMessagePanel(panel, BorderLayout.CENTER);
    }

//-------------------------------------------------------------------------

    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        String action = e.getActionCommand();

        // ok and cancel are matched by action command and the browse button by source, so both
        // checks run for every event.
        if (action.equals("ok")) {
            accept();
        } else if (action.equals("cancel")) {
            cancel();
        }

        if (src == browseButton) {
            browse();
        }
    }

//-------------------------------------------------------------------------

    void accept() {
        valid = true;
        setVisible(false);
    }

//-------------------------------------------------------------------------

    void cancel() {
        setVisible(false);
    }

//-------------------------------------------------------------------------

    public boolean isValid() {
        return valid;
    }

//-------------------------------------------------------------------------

    void browse() {

        String fileData = "";
        String tempDir = "";
        if (dmFile) {
            tempDir = "dm";
        } else {
            tempDir = "odv";
        }

        FileChooserDialog chooser = new FileChooserDialog(tempDir, resources.getString("captureFile"));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogTitle(resources.getTitleString("selectCaptureFile"));
        chooser.setFileName2(getPath());

        // A path with no backslash is treated as having no directory, so the chooser starts in the
        // parent frame's report directory when there is a parent; otherwise the current path
        // becomes the default directory.
        if (getPath().indexOf("\\") == -1) {
            if (parent != null) {
                FileChooserDialog.setDefaultDirectory(parent.reportFileDir);
            }
        } else {
            FileChooserDialog.setDefaultDirectory(getPath());
        }

        int option = chooser.showDialog(this, "Open");
        if (option == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            if (file != null) {
                fileData = file.getName();
                // Names with no dot get .dm appended whatever dmFile is; a chosen file C:\cap\run1
                // is stored as C:\cap\run1.dm.
                if (fileData.indexOf(".") == -1) {
                    fileData += ".dm";
                }
                String parent = file.getParent() + File.separatorChar;
                // A file directly in ProductFrame.ppmHome is stored by bare name only; this local
                // parent shadows the parent frame field.
                if (file.getParent().equals(ProductFrame.ppmHome)) {
                    parent = "";

                }
                pathField.setText(parent + fileData);
            }
        }
    }

//-------------------------------------------------------------------------

    public void setPath(String path) {
        pathField.setText(path);
    }

//-------------------------------------------------------------------------

    public String getPath() {
        return pathField.getText();
    }

}

/*
 * Lets the user pick a capture file path in a small dialog with a text field and a Browse button.
 * OK sets valid and hides the dialog, and Cancel only hides it. Browse opens a FileChooser
 * filtered by dmMode, starting from the typed path or the parent's report directory, and writes
 * the chosen path back into the field. Callers read getPath and isValid once the dialog is hidden.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.gui.ActionRegistry;
import com.dalvivik.pma.gui.BaseDialog;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.MessageBundle;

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

public class CaptureFileDialog extends BaseDialog {
    //
    // instance members:
    //
    private MessageBundle resources = new MessageBundle('e',"com.dalvivik.pma.resources.BarcodeVfy");
    private JTextField pathField = new JTextField();
    private JLabel pathLabel = new JLabel(resources.getString("captureFile"));
    private JButton browseButton = new JButton(resources.getString("browse"));
    private OdvPrintersFrame parent;
    /**
     * Selects the "dm" rather than the "odv" file type in browseCaptureFile.
     */
    boolean dmMode = false;

    public CaptureFileDialog(OdvPrintersFrame parent, String title,boolean dmMode) {
        super(parent);
        this.parent = parent;
        this.dmMode = dmMode;
        setTitle(title);
        try {
            // A layout failure is only printed; the dialog is still built and registered.
            buildLayout();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // Registers with the given frame, or with getParent() cast to Frame when none was given.
        ActionRegistry.register(parent == null ? (Frame)getParent() : parent, this);
    }

    public void buildLayout() throws Exception {
        Dimension size;
        setSize(new Dimension(350, 150));

        JPanel center = new JPanel(new GridBagLayout());

        center.add(pathLabel,
            new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));

        size = pathField.getPreferredSize();
        // Asks for a width of 400 while keeping the field's natural height.
        pathField.setPreferredSize(new Dimension(400,(int)size.getHeight()));
        center.add(pathField,
            new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(11, 12, 0, 0), 0, 0));
        center.add(browseButton,
             new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 12), 0, 0));
        browseButton.addActionListener(this);

        addPanel(center, "Center");
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        String command = event.getActionCommand();

        // OK and Cancel are matched by action command, Browse by source, since a JButton's default
        // command is its label text.
        if (command.equals("ok"))
            accept();
        else if (command.equals("cancel"))
            cancel();

        if (source == browseButton)
            browseCaptureFile();
    }

    void accept() {
        valid = true;
        setVisible(false);
    }

    void cancel() {
        setVisible(false);
    }

    /**
     * Overrides Component.isValid to report whether OK was pressed.
     */
    public boolean isValid() {
        return valid;
    }


    /**
     * Lets the user pick a capture file and puts its path into the text field.
     */
    void browseCaptureFile() {
        // use file chooser to find file
        String captureFileType = "";
        if (dmMode) {
            captureFileType = "dm";
        }
        else {
            captureFileType = "odv";
        }
        FileChooser fileChooser = new FileChooser(captureFileType,resources.getString("captureFile"));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setDialogTitle(resources.getText("selectCaptureFile"));
        fileChooser.setCurrentPath(getPath());

        // A path without a backslash (a bare name or empty text) starts the chooser in the
        // parent's reportFileDir; otherwise the typed path is used.
        if (getPath().indexOf("\\") == -1) {
            if (parent != null) {
                FileChooser.setLastDirectory(parent.reportFileDir);
            }
        }
        else {
            FileChooser.setLastDirectory(getPath());
        }

        if (fileChooser.showDialog(this, "Open") == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();

            if (file != null) {
                String fileName = file.getName();
                // A name without a dot gets ".dm", e.g. "run" becomes "run.dm".
                if (fileName.indexOf(".") == -1) {
                    fileName += ".dm";
                }
                String path = file.getParent() + File.separatorChar;
                // A file directly in ProductFrame.homeDir is stored as a bare name without a
                // directory.
                if ( file.getParent().equals(ProductFrame.homeDir )) {
                    path = "";
                }
                pathField.setText(path + fileName);
            }
        }
    }

    public void setPath(String item) {
        pathField.setText(item);
    }

    public String getPath() {
        return pathField.getText();
    }

}

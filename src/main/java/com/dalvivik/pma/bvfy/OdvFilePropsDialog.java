/*
 * Dialog for choosing a capture file name: a text field holds the name, and a browse button opens
 * a file chooser whose choice is written back into the field. The chooser filters on dm when the
 * dialog is built for RFID and on odv otherwise. Pressing ok marks the dialog valid and hides it,
 * after which isValid reports true and getFilename returns the field text.
 */
package com.dalvivik.pma.bvfy;

import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.ResourceHandler;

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

/**
 * This class defines the File Properties Dialog for the Odv.
 * 
 */

public class OdvFilePropsDialog extends BaseDialog {
    private ResourceHandler bvfyResources = new ResourceHandler('e',
            "com.dalvivik.pma.resources.BarcodeVfy");
    private JTextField tbFilename = new JTextField();
    private JLabel lblName = new JLabel(bvfyResources.getLabel("captureFile"));
    private JButton btnBrowse = new JButton(bvfyResources.getLabel("browse"));

    private OdvPrintersFrame parent;
    /**
     * Selects the dm extension for browsing instead of odv.
     */
    boolean isRFID = false;

    /**
     * Constructs ODV File Properties Dialog
     * 
     * @param parent
     *            OdvPrintersFrame
     * @param title
     *            String
     * @param rfid
     *            boolean
     */
    public OdvFilePropsDialog(OdvPrintersFrame parent, String title, boolean rfid) {
        super(parent);
        this.parent = parent;
        isRFID = rfid;
        setTitle(title);
        try {
            // Layout failures are printed and the dialog is still centred.
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no parent it centres on its own AWT parent.
        DialogManager.centerToParent(parent == null ? (Frame) this.getParent()
                : parent, this);
    }

    /** Initialize the ODV file properties dialog, called once only */
    @Override
    public void init() throws Exception {
        this.setSize(new Dimension(350, 150));
        JPanel controlPanel = new JPanel(new GridBagLayout());

        controlPanel.add(lblName, new GridBagConstraintsCreator(0, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));

        Dimension dim = tbFilename.getPreferredSize();
        // Keeps the field's natural height but asks for a 400 pixel width.
        tbFilename.setPreferredSize(new Dimension(400, (int) dim.getHeight()));
        // The field in row 1 takes all extra width; the browse button sits to its right in column
        // 1.
        controlPanel.add(tbFilename, new GridBagConstraintsCreator(0, 1, 1, 1,
                1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(11, 12, 0, 0), 0, 0));
        controlPanel.add(btnBrowse, new GridBagConstraintsCreator(1, 1, 1, 1,
                0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));
        btnBrowse.addActionListener(this);

        addControl(controlPanel, BorderLayout.CENTER);
    }

    /**
     * Performs the file properties dialog action.
     * 
     * @param e
     *            ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        String cmd = e.getActionCommand();
        // ok and cancel are matched by action command and the browse button by source, so both
        // checks run for every event.
        if (cmd.equals("ok")) {
            okActionPerformed();
        } else if (cmd.equals("cancel")) {
            cancelActionPerformed();
        }

        if (source == btnBrowse) {
            Browse_actionPerformed();
        }
    }

    void okActionPerformed() {
        // valid is only ever set here; cancel just hides the dialog.
        valid = true;
        setVisible(false);
    }

    void cancelActionPerformed() {
        setVisible(false);
    }

    /**
     * Is dialog valid
     * 
     * @return boolean
     */
    @Override
    public boolean isValid() {
        return valid;
    }

    void Browse_actionPerformed() {
        String filter = "";
        if (isRFID) {
            filter = "dm";
        } else {
            filter = "odv";
        }
        FileHandler filer = new FileHandler(filter,
                bvfyResources.getLabel("captureFile"));
        filer.setFileSelectionMode(JFileChooser.FILES_ONLY);
        filer.setDialogTitle(bvfyResources.getTitle("selectCaptureFile"));
        filer.setFileName(this.getFilename());
        // A name without a backslash starts the chooser in the frame's report directory, otherwise
        // at the path typed.
        if (this.getFilename().indexOf("\\") == -1) {
            FileHandler.setCurrentDirectory(parent.reportFileDir);
        } else {
            FileHandler.setCurrentDirectory(this.getFilename());
        }
        if (filer.showDialog(this, "Open") == JFileChooser.APPROVE_OPTION) {
            File f = filer.getSelectedFile();
            if (f != null) {
                String fileName = f.getName();
                String fileDir;
                // Adds the filter extension when the chosen name has no dot; e.g. "scan" becomes
                // "scan.odv".
                if (fileName.indexOf(".") == -1) {
                    fileName = fileName + "." + filter;
                }
                fileDir = f.getParent() + File.separatorChar;

                // A file in the program's home directory is stored by bare name, any other with
                // its full directory and separator.
                if (f.getParent().equals(ProductFrame.ppmHome)) {
                    fileDir = "";
                }

                this.tbFilename.setText(fileDir + fileName);
            }
        }

    }

    /**
     * sets the text field of the Ode File Properties Dialog<br>
     * 
     * @param filename
     *            String
     */
    public void setFilename(String filename) {
        tbFilename.setText(filename);
    }

    /**
     * gets the file name from the text field of the ODV File Properties Dialog<br>
     * 
     * @return String
     */
    public String getFilename() {
        return tbFilename.getText();
    }

}

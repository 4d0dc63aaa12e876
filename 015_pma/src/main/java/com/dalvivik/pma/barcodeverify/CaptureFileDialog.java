package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.LocalizedStrings;
import com.dalvivik.pma.window.ButtonDialog;
import com.dalvivik.pma.window.WindowCentering;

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
 * A class that creates a file browser dialog for a single file to capture ODV
 * output or display module data.
 */
public class CaptureFileDialog extends ButtonDialog
{
    /**
     * The localized strings reference.
     */
    private LocalizedStrings stringDbase =
        new LocalizedStrings('e', "com.dalvivik.pma.resources.BarcodeVfy");

    /**
     * The text field that shows the selected file name.
     */
    private JTextField txfFileName = new JTextField();

    /**
     * The label associated with the file name text field.
     */
    private JLabel lblFileName = new JLabel(stringDbase.getString("captureFile"));

    /**
     * The browse button used to launch the file chooser.
     */
    private JButton btnBrowse = new JButton(stringDbase.getString("browse"));

    /**
     * A flag to indicate if this file is a display module capture file.
     */
    boolean dmCapture = false;

    /**
     * Creates a modal dialog box to select a file.
     * 
     * @param fr the parent that created this dialog
     * @param tilStr the title string internationalized
     * @param b indicates a display module capture file selector
     */
    public CaptureFileDialog(JFrame fr, String tilStr, boolean b)
    {
        super(fr);
        dmCapture = b;
        setTitle(tilStr);

        try
        {
            buildContent();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // With no frame passed, the dialog is centered on its own parent.
        WindowCentering.center((fr == null ? (Frame) getParent() : fr), this);
    }

    /**
     * Creates the panel for this dialog and adds the labels, text field, and
     * button.
     * 
     * @exception Exception if an error occurs
     */
    public void buildContent() throws Exception
    {
        setSize(new Dimension(350, 150));
        JPanel pan1 = new JPanel(new GridBagLayout());
        pan1.add(lblFileName, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        Dimension d1 = txfFileName.getPreferredSize();
        // Only the width is forced to 400; the height stays at the field's own preferred height.
        txfFileName.setPreferredSize(new Dimension(400, (int) d1.getHeight()));
        pan1.add(txfFileName, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.BOTH, new Insets(11, 12, 0, 0), 0, 0));
        pan1.add(btnBrowse, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));

        btnBrowse.addActionListener(this);

        addToContentPanel(pan1, BorderLayout.CENTER);

    }

    /**
     * Method calls that allows the dialog to return the selected file name or
     * cancel this dialog without a selection.
     */
    public void actionPerformed(ActionEvent ae)
    {
        Object source = ae.getSource();
        String cmd = ae.getActionCommand();

        // determine which button was pressed (if any)
        if(cmd.equals("ok"))
        {
            accept();
        }
        else if(cmd.equals("cancel"))
        {
            cancel();
        }
        // The browse button is matched by source, not by command, so it runs apart from the ok and
        // cancel commands.
        if(source == btnBrowse)
        {
            browseForFile();
        }
    }

    /**
     * Invoked to close dialog - called from actionPerformed
     */
    void accept()
    {
        valid = true;
        setVisible(false);
    }

    /**
     * Invoked to close dialog - called from actionPerformed
     */
    void cancel()
    {
        setVisible(false);
    }

    /**
     * Allows the user to find out if a file name was selected or not.
     * 
     * @return state of the dialog
     */
    public boolean isValid()
    {
        return valid;
    }

    void browseForFile()
    {
        String filPat = "";
        if(dmCapture)
        {
            filPat = "dm";
        }
        else
        {
            filPat = "odv";
        }
        FileChooser filChs = new FileChooser(filPat, stringDbase.getString("captureFile"));

        filChs.setFileSelectionMode(JFileChooser.FILES_ONLY);
        filChs.setDialogTitle(stringDbase.getTitle("selectCaptureFile"));
        int approval = filChs.showOpenDialog(this);
        String pathName = "";
        if(approval == JFileChooser.APPROVE_OPTION)
        {
            File modFile = filChs.getSelectedFile();
            // A file that does not exist is ignored and the text field keeps its old value.
            if(modFile != null && modFile.exists())
            {
                String fname = modFile.getName();
                String fpath = modFile.getParent() + java.io.File.separatorChar;
                // Files in the working directory are given by name only; all others keep their
                // full parent path.
                if(modFile.getParent().equals(System.getProperty("user.dir", "")))
                {
                    pathName = fname;
                }
                else
                {
                    pathName = fpath + fname;
                }
                txfFileName.setText(pathName);
            }
        }
    }

    /**
     * Sets the text file name to the file name in the text field
     * 
     * @param str the name of the file
     */
    public void setFileName(String str)
    {
        txfFileName.setText(str);
    }

    /**
     * Returns the text file name in the text field
     * 
     * @return String the name of the file
     */
    public String getFileName()
    {
        return txfFileName.getText();
    }
}

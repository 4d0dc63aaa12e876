package com.dalvivik.pma.barcode;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ExtensionFileChooser;
import com.dalvivik.pma.util.ResourceUiFactory;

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
 * Interface to let user search directories for a capture file.
 * 
 */
public class CaptureFileDialog extends BaseDialog {
    private ResourceUiFactory resources2 = new ResourceUiFactory( 'e', "com.dalvivik.pma.resources.BarcodeVfy");
    private JTextField fileField = new JTextField();
    private JLabel captureLabel = new JLabel( resources2.getLabel( "captureFile"));
    private JButton browseButton = new JButton( resources2.getLabel( "browse"));

    private OdvPrintersFrame parent;
    boolean dmCapture = false; // true for DM capture files, false for ODV
    /**
     * Create the capture file dialog.
     * 
     * @param aControl owning frame
     */
    public CaptureFileDialog( OdvPrintersFrame aControl, String title, boolean dmCapture) {
        super( aControl);
        this.parent = aControl;
        this.dmCapture = dmCapture;
        setTitle( title);
        try {
            populate();
        } catch ( Exception e) {
            e.printStackTrace();
        }

        // Without an owning frame, the dialog is placed relative to its own parent window.
        DialogPlacer.place( ((aControl == null) ? (Frame) getParent() : aControl),
                this);
    }

    /**
     * Lay out the file name field and the browse button.
     * 
     * @throws Exception
     */
    @Override
    public void populate() throws Exception {
        setSize( new Dimension( 350, 150));

        JPanel ewcPanel = new JPanel( new GridBagLayout());

        ewcPanel.add( captureLabel, new GridBagConstraintsCreator( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets( 11, 12, 0, 0), 0, 0));

        Dimension size = fileField.getPreferredSize();
	fileField.setPreferredSize( new Dimension( 400, (int) size.getHeight()));

	ewcPanel.add( fileField, new GridBagConstraintsCreator( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets( 11, 12, 0, 0), 0, 0));

        ewcPanel.add( browseButton, new GridBagConstraintsCreator( 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets( 11, 12, 0, 12), 0, 0));
        browseButton.addActionListener( this);
        addToCenter( ewcPanel, BorderLayout.CENTER);

    }

    /**
     * Register responses to interface actions.
     */
    @Override
    public void actionPerformed( ActionEvent e) {
        Object source = e.getSource();
        String command = e.getActionCommand();

        if ( command.equals( "ok")) { //$NON-NLS-1$
            accept();
        } else {
            if ( command.equals( "cancel")) { //$NON-NLS-1$
                cancelDialog();
            }
        }

        // Browsing is detected by source, not by command, so it works whatever action command the
        // button carries.
        if ( source == browseButton) {
            browseForFile();
        }
    }

    /**
     * Mark the dialog as accepted and hide it.
     */
    void accept() {
        // valid is a field of the base dialog, and isValid reports it to the caller after the
        // dialog closes.
        valid = true;

        setVisible( false);
    }

    /**
     * Simply close this interface, with no validation checks.
     */
    void cancelDialog() {
        setVisible( false);
    }

    /**
     * Report status when selections made.
     * 
     * @return true when valid
     */
    @Override
    public boolean isValid() {
        return valid;
    }

    /**
     * Let user search directories for a capture file; the chosen path is
     * written to the file name field.
     */
    void browseForFile() {
        String defaultString = ""; //$NON-NLS-1$

        String ext;
        if (dmCapture) ext = "dm";
	else ext = "odv";
        
        ExtensionFileChooser reportFile
               = new ExtensionFileChooser( ext, resources2.getLabel( "captureFile")); //$NON-NLS-1$
        
        reportFile.setFileSelectionMode( JFileChooser.FILES_ONLY);
        reportFile.setDialogTitle( resources2.getTitle( "selectCaptureFile")); //$NON-NLS-1$
        reportFile.setFileName2( getFileName());

        // A name without a backslash has no folder, so browsing starts in the frame's report
        // directory; otherwise it starts at the given path.
        if ( getFileName().indexOf( "\\") == -1) { //$NON-NLS-1$
	    ExtensionFileChooser.setCurrentDir( parent.reportFileDir);
        } else {
	    ExtensionFileChooser.setCurrentDir( getFileName());
        }

        int temp = reportFile.showDialog( this, "Open"); //$NON-NLS-1$
        if ( temp == JFileChooser.APPROVE_OPTION) {
            File result = reportFile.getSelectedFile();
            if ( result != null) {
                String s = result.getName();
                // A name without a dot gets the expected extension, e.g. "run1" becomes
                // "run1.odv", or "run1.dm" for DM capture.
                if (s.indexOf(".") == -1) s = s + "." + ext;
                
                String dir = result.getParent() + File.separatorChar;
                // Files in the home directory are stored by bare name, without a folder.
                if ( result.getParent().equals( ProductFrame.ppmHome)) {
		    dir = "";
                }

		fileField.setText( dir + s);
            }
        }
    }

    /**
     * Change file name to new default.
     */
    public void setFileName( String defaultString) {
	fileField.setText( defaultString);
    }

    /**
     * Retrieve file name... folder and optional file name suffix may be
     * included.
     */
    public String getFileName() {
	return fileField.getText();
    }

}

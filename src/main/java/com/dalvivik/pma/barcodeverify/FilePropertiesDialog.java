/*
 * Lets the user set a printer's capture file name in a small dialog with a text field and a browse
 * button. The constructor builds the widgets from the BarcodeVfy bundle, lays them out in
 * buildContent, and centres the dialog on its owner, or on its parent when the owner is null.
 * actionPerformed routes the ok and cancel commands and the browse button; ok marks the dialog
 * valid and hides it, cancel only hides it. setFileName and getFileName work directly on the
 * field's text.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.dialogs.BaseDialog;
import com.dalvivik.pma.dialogs.WindowLocator;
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
 * Edit properties of printer file
 **/

public class FilePropertiesDialog
    extends BaseDialog
{
    private MessageBundle resources2 = new MessageBundle('e',
        "com.dalvivik.pma.resources.BarcodeVfy");

    private JTextField fileField;

    private JLabel captureLabel;

    private JButton browseButton;

    /**
     * Constructor
     *
     * @param owner Parent frame
     * @param title Not used
     */
    public FilePropertiesDialog( JFrame owner, String title)
    {
        super( owner);
    	  fileField = new JTextField();
	    captureLabel = new JLabel( resources2.getString( "captureFile" ));
        browseButton = new JButton( resources2.getString( "browse" ));

        setTitle( resources2.getTitle( "odvFileProperties" ));
        try
        {
            // A failure while building content is printed, and the dialog is still centred.
            buildContent();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        WindowLocator.centerOnFrame( (owner == null) ? (Frame)this.getParent() : owner, this );
    }

    /**
     * Creates dialog content
     */
    public void buildContent()
        throws Exception
    {
        setSize( new Dimension( 350, 150 ));
        JPanel c = new JPanel( new GridBagLayout());
        c.add( captureLabel, new GridBagConstraintsCreator( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 11, 12, 0, 0 ), 0, 0));
        Dimension d = fileField.getPreferredSize();
        // Only the preferred width changes; the height stays the field's own.
        fileField.setPreferredSize( new Dimension( 400, (int)d.getHeight()));
        // The field sits below the label and takes all spare width (weight 1.0), with the browse
        // button to its right.
        c.add( fileField, new GridBagConstraintsCreator( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 11, 12, 0, 0 ), 0, 0));
        c.add( browseButton, new GridBagConstraintsCreator( 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 11, 12, 0, 12 ), 0, 0));
        browseButton.addActionListener( this );
        addContent( c, BorderLayout.CENTER);
    }

    public void actionPerformed( ActionEvent evt )
    {
        Object src = evt.getSource();
        String cmd = evt.getActionCommand();
        // ok and cancel are matched by action command and browse by source, so any other command
        // falls through to the source check.
        if ( cmd.equals( "ok"))
        	 accept();
        else if ( cmd.equals( "cancel"))
            cancel();

        if ( src == browseButton )
            browse();
    }

    void accept()
    {
        valid = true;
        setVisible( false );
    }

    void cancel()
    {
        // Leaves the valid flag as it was.
        setVisible( false );
    }


    /**
     * isValid() tells whether the user is ready to proceed
     * (i.e., whether the user input is consistent)
     *
     * @return true if gathering user input is valid on that dialog
     */
    public boolean isValid()
    {
        // Returns the valid flag, which this class sets only in accept; the field text is not
        // checked.
        return valid;
    }

    void browse()
    {
	      // A new chooser is built on each call.
	      FileChooser filechooser = new FileChooser( "odv", resources2.getString( "captureFile" ));

        filechooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
        filechooser.setDialogTitle( resources2.getTitle( "selectCaptureFile" ));

        int returnVal = filechooser.showOpenDialog( this );
        if( returnVal == JFileChooser.APPROVE_OPTION )
        {
          File file = filechooser.getSelectedFile();
          // Only an existing file is taken; cancelling or picking a missing file leaves the field
          // unchanged.
          if ( file != null && file.exists() )
          {
            String name = file.getName();
            String abspath = file.getParent() + File.separatorChar;
            // A file in the working directory is stored by bare name, such as a.odv; elsewhere its
            // full parent path and a separator come first.
            if( file.getParent().equals( System.getProperty( "user.dir", "" )))
                abspath = "";
            fileField.setText( abspath + name );
          }
        }
    }

    public void setFileName( String fname )
    {
      fileField.setText( fname );
    }

    public String getFileName()
    {
     return fileField.getText();
    }
}

package com.dalvivik.pma.cfg;

import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.PrinterFontFile;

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

//----------------------------------------------------------------------------
/**
 *  This extends the file chooser to provide a link-to-cst-file capability
 * 
 */
public class CstFileChooser extends FileChooser
{
    //------------------------------------------------------------------------
    /**
     * This is our reference to the UI; it is obtained through getUI().
     */
  private BasicFileChooserUI chooserUI = null;

  /**
   * This is the Link CST File check box displayed in the Accessory.
   */
  private JCheckBox linkCheckBox = new JCheckBox("Link CST File", false);

  /**
   * This is the User's Selected CST File.  This will be returned to the caller if the
   * checkBox is selected.
   */
  private File linkedFile = null;

  /**
   * This button links the currently selected file as the CST file.
   */
  private JButton selectButton = new JButton("Select");

  /**
   * This text field displays the name of the linked file.
   */
  private JTextField linkedFileField = new JTextField("");

  /**
   * Constructor
   */
  public CstFileChooser()
  {
    // The constructor's filter is added first, so the combined filter added next is reached as
    // index 2 by the check box listener.
    super( "cfg", "Configuration Files");
    addFileFilter("cfg;bnd;cst", "Configuration Related Files");
    
  FileChooserUI ui = getUI();
  // The accessory controls are built only for a BasicFileChooserUI; otherwise chooserUI stays null
  // and the chooser has no link controls.
  if (ui instanceof BasicFileChooserUI)
  {
    chooserUI = (BasicFileChooserUI)ui;

    // Create our checkbox and panels layout in the accessory panel.
    JPanel accessoryPanel = chooserUI.getAccessoryPanel();
    accessoryPanel.setLayout( new GridBagLayout());
    accessoryPanel.setPreferredSize(new Dimension(145,100));

    accessoryPanel.add( linkCheckBox, 
        new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets( 0, 6, 5, 5), 0, 0));
    
    accessoryPanel.add( selectButton,
        new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets( 0, 10, 5, 5), 0, 0));

    accessoryPanel.add( new JLabel( "Linked CST"),
        new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets( 5, 11, 0, 5), 0, 0));

    accessoryPanel.add( linkedFileField,
        new GridBagConstraints( 0, 3, 1, 1, 1.0, 1.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets( 0, 10, 5, 5), 0, 0));

    // Set some tool tips.
    linkCheckBox.setToolTipText( new String(
        "<HTML>Some older configuration files may be missing<BR>"
        + "required CST information. Select this option<BR>"
        + "to select the CST file that contains this<BR>"
        + "information. Note that it is the responsibility<BR>"
        + "of the user to select the correct CST file.<BR>"
        + "When the configuration is saved, the PAA<BR>"
        + "configuration info is then saved as well.</HTML>"));

    // These aren't enabled yet.
    linkedFileField.setEnabled( false);
    // The field and button stay disabled until the check box is ticked.
    selectButton.setEnabled( false);

    // This text field is not editable.
    linkedFileField.setEditable( false);
    
    // Catch changes to the check box; we need to enable the text
    // field and the button, and switch the file filter.
    linkCheckBox.addActionListener( new ActionListener(){
      public void actionPerformed( ActionEvent event)
      {
        boolean b = linkCheckBox.isSelected();
        linkedFileField.setEnabled( b);
        selectButton.setEnabled( b);
        // Ticking the box switches to the combined cfg/bnd/cst filter at index 2; unticking
        // returns to the filter at index 1.
        setFileFilter( getChoosableFileFilters()[ b ? 2 : 1]);
      }
    });

    // Revise field contents and set the selected file.
    selectButton.addActionListener( new ActionListener(){
      public void actionPerformed( ActionEvent event)
      {
        File f = getSelectedFile();
        if ( f != null)
        {
          PrinterFontFile pf = new PrinterFontFile();
          // A file counts as a CST file only when reading it with the "CSTF" tag leaves status 0.
          pf.readFontFile( f, "CSTF");
          if ( 0 == pf.getErrorFlags())
          {
            linkedFile = f;
            linkedFileField.setText( linkedFile.getName());
            // The name box is cleared so the CST file is not then opened as a configuration.
            chooserUI.setFileName( "");
          }
          else
          {
            // A rejected file drops any earlier link.
            linkedFile = null;
            linkedFileField.setText( "<NO CST FILE>");
          }
        }
      }
    });
  }
  }
  //------------------------------------------------------------------------
  /**
   * Overriding the superclass behavior to check and/or initiate operations.
   */
  public void approveSelection()
  {
    // A CST file chosen with Open is linked and the dialog stays open; only other files are
    // approved.
    File f = getSelectedFile();
    if ( f == null)
    {
        return;
    }
    PrinterFontFile pf = new PrinterFontFile();
    pf.readFontFile( f, "CSTF");
    if ( 0 == pf.getErrorFlags())
    {
        linkedFile = f;
        linkedFileField.setText( linkedFile.getName());
        // chooserUI is null when the UI is not a BasicFileChooserUI; the name box is then left
        // as it is.
        if ( chooserUI != null)
        {
            chooserUI.setFileName( "");
        }
        return;
    }
    super.approveSelection();
    
  }
  //------------------------------------------------------------------------
  /**
   * Returns the linked CST file if linking is selected, otherwise null.
   */
  public File getLinkedFile()
  {
    // The link counts only while the check box is ticked; a file linked earlier is ignored once it
    // is cleared.
    if ( linkCheckBox.isSelected())
    {
      return linkedFile;
    }
    return null;
  }
}

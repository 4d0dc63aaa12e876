package com.dalvivik.pma.cfg;

import com.dalvivik.pma.util.FileChooserDialog;
import com.dalvivik.pma.util.FontFile;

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

/**
 * Provides a special File Chooser dialog that allows for the saving/opening of
 * configuration (*.cfg) files, and some options for linking Character Set Tables (*.cst).
 */
public class ConfigFileChooser extends FileChooserDialog {
  private BasicFileChooserUI  chooserUI = null;
  private JCheckBox           linkCheckBox = new JCheckBox("Link CST File", false);
  private File                linkedFile = null;
  private JButton             selectButton = new JButton("Select");
  private JTextField          cstNameField = new JTextField("");


  public ConfigFileChooser(){
    super("cfg", "Configuration Files"); 
    // Adds a second filter; the listener below indexes the chooser filters by position.
    addFilter("cfg;bnd;cst", "Configuration Related Files"); 
    
    FileChooserUI  ui = super.getUI();
    
    // The accessory panel exists only with a Basic UI. Under any other UI chooserUI stays null and
    // the CST controls are never added.
    if( ui instanceof BasicFileChooserUI){
      chooserUI = (BasicFileChooserUI)ui;
      JPanel  p = chooserUI.getAccessoryPanel();
      p.setLayout(new GridBagLayout());
      p.setPreferredSize(new Dimension(145,100));
      
      p.add(linkCheckBox,   new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 5, 5), 0, 0));
      p.add(selectButton,   new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
      p.add(new JLabel("Linked CST"),new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 11, 0, 5), 0, 0));
      p.add(cstNameField,   new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 5, 5), 0, 0));

      linkCheckBox.setToolTipText(new String("<HTML>Some older configuration files may be missing<BR>required CST information. Select this option<BR>to select the CST file that contains this<BR>information. Note that it is the responsibility<BR>of the user to select the correct CST file.<BR>When the configuration is saved, the PAA<BR>configuration info is then saved as well.</HTML>"));

      // The linking controls stay disabled until the checkbox is ticked.
      cstNameField.setEnabled(false);
      selectButton.setEnabled(false);
      cstNameField.setEditable(false);
      
      linkCheckBox.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          boolean fEnable = linkCheckBox.isSelected();
          cstNameField.setEnabled(fEnable);
          selectButton.setEnabled(fEnable);
          // Index 2 is the combined cfg/bnd/cst filter added above and index 1 the cfg filter,
          // assuming the "all files" filter sits at index 0.
          setFileFilter(getChoosableFileFilters()[fEnable?2:1]);
        }//end actionPerformed
      });
    
      selectButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          File csfile = getSelectedFile();
          if( csfile != null ){
            FontFile fontFile = new FontFile();
            fontFile.readFontData(csfile, "CSTF");
            if( fontFile.getErrorFlags() == 0 ){
              //Linked file must have valid CST file type
              linkedFile = csfile;
              cstNameField.setText(linkedFile.getName());
              // The name field is cleared so the CST file is not also approved as the
              // configuration.
              chooserUI.setFileName("");
            }else{
              // A file that fails the CSTF read unlinks any CST file linked before.
              linkedFile = null;
              cstNameField.setText("<NO CST FILE>");
            }
          }
        }
      });

    }//end if
  }//end Constructor

  
  public void approveSelection(){
    File file = getSelectedFile();
    if( file == null )  return;
    
    //A valid CST file is linked instead of being approved
    FontFile fontFile = new FontFile();
    // Every approved file is first tested as a CST. A valid one is linked and the dialog stays
    // open.
    fontFile.readFontData(file, "CSTF");
    if( fontFile.getErrorFlags() == 0 ){
      linkedFile = file;
      cstNameField.setText(file.getName());
      // chooserUI is null under a non-Basic UI, so the name field is cleared only with a Basic UI.
      if( chooserUI != null ) chooserUI.setFileName("");
      return;
    }
    super.approveSelection();
  }//end approveSelection
  
  
  /*
   * Returns the file selected to be linked to the current cfg file.
   * Linked file is only available when link Character Set Table checkbox is selected
   */
  public File getLinkedFile(){
    // A linked file is ignored once the checkbox is cleared.
    return linkCheckBox.isSelected()?linkedFile:null;
  }//end getLinkedFile
  
}//end ConfigFileChooser

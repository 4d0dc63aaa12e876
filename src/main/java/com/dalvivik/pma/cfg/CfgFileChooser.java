package com.dalvivik.pma.cfg;

import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.FlashFile;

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
 *
 * <pre>
 * This class is a specialized version of the basic FileChooser for use with
 * configuration files.  Both <code>PAA</code> and configuration files can
 * be selected.  A CST file can be linked to the configuration file
 * when it is selected.
 */
public class CfgFileChooser extends FileHandler
{
  // private data
  private BasicFileChooserUI bui                = null;
  private JCheckBox          jcbLinkCst         = new JCheckBox("Link CST File", false);
  private File               cstFile            = null;
  private JButton            jbtLinkCst         = new JButton("Select");
  private JTextField         jtfCstName         = new JTextField("");

  /**
   * Default constructor for this class
   */
  public CfgFileChooser()
  {
    super("cfg", "Configuration Files");
    
    // add a file filter to handle '*.cfg', '*.bnd' and '*.cst' files
    //
    this.addChoosableFileFilter("cfg;bnd;cst", "Configuration Related Files");
    
    // get the basic user interface
    //
    FileChooserUI ui = this.getUI();
    if (ui instanceof BasicFileChooserUI) {
      bui = (BasicFileChooserUI)ui;
      
      // add a simple accessory panel
      //
      JPanel accessoryPanel = bui.getAccessoryPanel();
      accessoryPanel.setLayout(new GridBagLayout());
      accessoryPanel.setPreferredSize(new Dimension(145, 100));
      // Four rows in one column: checkbox, Select button, "Linked CST" caption, and the name
      // field, which alone gets weight so it takes the spare width.
      accessoryPanel.add(jcbLinkCst, new GridBagConstraints
        (0, 0, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE,
                                             new Insets(0, 6, 5, 5), 0, 0));
      accessoryPanel.add(jbtLinkCst, new GridBagConstraints
        (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                            new Insets(0, 10, 5, 5), 0, 0));
      accessoryPanel.add(new JLabel("Linked CST"), new GridBagConstraints
        (0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                             new Insets(5, 11, 0, 5), 0, 0));
      accessoryPanel.add(jtfCstName, new GridBagConstraints
        (0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                             new Insets(0, 10, 5, 5), 0, 0));
      
      jcbLinkCst.setToolTipText(new String
        ("<HTML>Some older configuration files may be missing" +
         "<BR>required CST information. Select this option" +
         "<BR>to select the CST file that contains this" +
         "<BR>information. Note that it is the responsibility" +
         "<BR>of the user to select the correct CST file." +
         "<BR>When the configuration is saved, the PAA" +
         "<BR>configuration info is then saved as well.</HTML>"));
      
      // disable the cst name text field for now...
      //
      jtfCstName.setEnabled(false);
      // The Select button and name field stay disabled until the link checkbox is ticked.
      jbtLinkCst.setEnabled(false);
      jtfCstName.setEditable(false);
      
      // add action listeners
      //
      jcbLinkCst.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          boolean enabled = jcbLinkCst.isSelected();
          
          jtfCstName.setEnabled(enabled);
          jbtLinkCst.setEnabled(enabled);
          
          // select appropriate filter based on cst button setting
          //
          setFileFilter(getChoosableFileFilters()[(enabled ? 2 : 1)]);
        }
      });
      jbtLinkCst.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
        	// Uses whatever file is selected in the chooser; nothing happens when no file is
        	// selected.
        	File file = getSelectedFile();
        	if (file != null) {
        	  FlashFile fFile = new FlashFile();
        	  // A file counts as a CST only when FlashFile reads it as "CSTF" with error 0;
        	  // otherwise the link is dropped and the placeholder text is shown.
        	  fFile.read(file, "CSTF");
        	  if (fFile.getError() == 0) {
        	    cstFile = file;
        	    jtfCstName.setText(cstFile.getName());
        	    // Clearing the file name keeps the chooser open for picking the configuration file
        	    // itself.
        	    bui.setFileName("");
        	  } else {
        	    cstFile = null;
              jtfCstName.setText("<NO CST FILE>");
        	  }
        	}
        }
      });
    }
  }
  
  /**
   * Whether this is called internally from the <code>FileChooserUI</code>
   * object or programmatically, check if no file is selected.  If the
   * selected file is a valid <code>PAA</code> file, then store it as the
   * <code>cstFile</code> for later linking; otherwise call the normal
   * <code>approveSelection()</code> method.
   */
  public void approveSelection() {
  	// A file that reads as a CST is captured as the link and the dialog stays open; only other
  	// files reach the normal approval.
  	File f = this.getSelectedFile();
  	if (f == null)
  	  return;
  	
	  FlashFile fFile = new FlashFile();
    fFile.read(f, "CSTF");
    if (fFile.getError() == 0) {
      cstFile = f;
      jtfCstName.setText(f.getName());
      // bui is null when the UI is not a BasicFileChooserUI; the name box is then left as it is.
      if (bui != null)
        bui.setFileName("");
    } else {
  	  super.approveSelection();
    }
  }
  
  /**
   * Returns the currently linked cst file, if active.
   * 
   * @return The current cst file linked to this cfg file.
   */
  public File getCstFile() {
  	// A CST chosen earlier is ignored if the checkbox is unticked at the time of the call.
  	return (jcbLinkCst.isSelected() ? cstFile : null);
  }
}

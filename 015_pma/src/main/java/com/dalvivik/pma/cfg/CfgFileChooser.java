package com.dalvivik.pma.cfg;

import com.dalvivik.pma.util.BundleCodec;
import com.dalvivik.pma.util.FileChooser;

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
 * A customized file chooser dialog box which takes care of the CST file linking options.
 */
public class CfgFileChooser extends FileChooser {

  /** The file chooser UI. */
  private BasicFileChooserUI fileChooserUI = null;

  /** A reference to the checkbox used for specifying CST linking information. */
  private JCheckBox linkCheckBox = new JCheckBox("Link CST File", false);

  /** The CST file selected for linking. */
  private File linkedCstFile = null;

  /** An internal reference to the button used for the selection of the file. */
  private JButton selectButton = new JButton("Select");

  /** A field which contains the name of the file selected for CST linking. */
  private JTextField linkedCstField = new JTextField("");

  /**
   * Customized constructor.
   */
  public CfgFileChooser() {
    super("cfg", "Configuration Files");
    addFilter("cfg;bnd;cst", "Configuration Related Files");

    // Obtain the file chooser UI
    FileChooserUI uI = this.getUI();

    // The linking controls are built only for a BasicFileChooserUI; with any other UI,
    // fileChooserUI stays null and there is no linking panel.
    if (uI instanceof BasicFileChooserUI) {
      fileChooserUI = (BasicFileChooserUI) uI;

      // Get a reference to the accessory panel
      JPanel panel = fileChooserUI.getAccessoryPanel();
      panel.setLayout(new GridBagLayout());
      panel.setPreferredSize(new Dimension(145, 100));

      // Place the components into the accessory panel
      panel.add(linkCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 5, 5), 0, 0));
      panel.add(selectButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
      panel.add(new JLabel("Linked CST"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 11, 0, 5), 0, 0));
      panel.add(linkedCstField, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.HORIZONTAL, new Insets(0, 10, 5, 5), 0, 0));

      // Place a tool tip over the linking option
      linkCheckBox
          .setToolTipText(new String("<HTML>Some older configuration files may be missing<BR>"
              + "required CST information. Select this option<BR>"
              + "to select the CST file that contains this<BR>" + "information. Note that it is the responsibility<BR>"
              + "of the user to select the correct CST file.<BR>"
              + "When the configuration is saved, the PAA<BR>"
              + "configuration info is then saved as well." + "</HTML>"));

      // Disable the CST field
      linkedCstField.setEnabled(false);
      selectButton.setEnabled(false);
      linkedCstField.setEditable(false);

      // Set the action listener to enable/disable the linking option
      linkCheckBox.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          boolean selected = linkCheckBox.isSelected();
          linkedCstField.setEnabled(selected);
          selectButton.setEnabled(selected);

          // Change the File Filter
          CfgFileChooser.this.setFileFilter(getChoosableFileFilters()[selected ? 2 : 1]);
        }
      });

      // Set the action listener to select the new CST file
      selectButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          // Get the selected file
          File selected = getSelectedFile();

          if (selected != null) {
            // Check if it is really a CST file
            BundleCodec codec = new BundleCodec();
            // The file is taken as a CST only when it decodes with the "CSTF" tag and no error
            // code.
            codec.decode(selected, "CSTF");

            // Check if we have a real CST
            if (codec.getErrorCode() == 0) {
              linkedCstFile = selected;
              linkedCstField.setText(linkedCstFile.getName());
              // Clearing the name field keeps the CST from being approved as the configuration
              // file itself.
              fileChooserUI.setFileName("");
            } else {
              linkedCstFile = null;
              linkedCstField.setText("<NO CST FILE>");
            }
          }
        }
      });
    }
  }
  
  /**
   * Approving a valid CST links it and keeps the dialog open; only a file that is not a CST is
   * passed on as the real selection.
   */
  public void approveSelection(){
      File file = getSelectedFile();

      // We should ensure the file is not null
      if (file == null)
          return;
      
      // Check if it is really a CST file
      BundleCodec codec = new BundleCodec();
      codec.decode(file, "CSTF");

      // Check if we have a real CST
      if (codec.getErrorCode() == 0) {
        linkedCstFile = file;
        linkedCstField.setText(linkedCstFile.getName());
        fileChooserUI.setFileName("");
      } else {
        super.approveSelection();
      }
  }

  /**
   * Retrieves a reference to the selected CST file linking.
   */
  public File getLinkedCstFile() {
    // A linked file is reported only while the checkbox is still ticked.
    return linkCheckBox.isSelected() ? linkedCstFile : null;
  }

}

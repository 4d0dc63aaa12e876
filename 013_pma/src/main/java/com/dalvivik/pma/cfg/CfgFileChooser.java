/*
 * File dialog for picking a .cfg file that can also link a CST file to it. With the standard Swing
 * chooser UI, an accessory panel adds a link checkbox, a select button and a read-only name field;
 * the checkbox enables the button and switches the file filter. A file counts as CST when
 * FlashFile reads it as "CSTF" without error, and such a file is linked rather than approved, so
 * the dialog stays open for the .cfg choice. getCstFile returns the link only while the checkbox
 * is ticked.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.FlashFile;
import com.dalvivik.pma.util.ResourceHandler;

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

/** A subclass of FileHandler, which opens a file chooser.
 *   This allows users to select an existing .cfg file
 *   and optionally link a CST file to it.
 */
public class CfgFileChooser
    extends FileHandler {
  /**
   * Set only when the chooser UI is a BasicFileChooserUI; used to clear the typed file name after
   * a CST file is linked.
   */
  private BasicFileChooserUI bui = null;
  private JCheckBox jcbLinkCst = new JCheckBox(ResourceHandler.getLabelText(
    "linkCstFile"), false);
  /**
   * The last file that passed the CST check; it is kept even if the checkbox is later unticked.
   */
  private File cstFile = null;
  private JButton jbtLinkCst = new JButton(ResourceHandler.getLabelText(
    "select"));
  private JTextField jtfCstName = new JTextField("");

  public CfgFileChooser() {
    super("cfg", ResourceHandler.getLabelText("configurationFiles"));

    // Adds a combined filter for cfg, bnd and cst files alongside the filters that the FileHandler
    // constructor registered.
    addChoosableFileFilter("cfg;bnd;cst",
                           ResourceHandler.getLabelText(
                               "configurationRelatedFiles"));

    FileChooserUI ui = getUI();
    if (ui instanceof BasicFileChooserUI) {
      bui = (BasicFileChooserUI) ui;
      JPanel accessoryPanel = bui.getAccessoryPanel();

      // Lays the controls out in four rows of one column; only the name field in row 3 has weight
      // and horizontal fill, so it takes the spare space.
      accessoryPanel.setLayout(new GridBagLayout());

      accessoryPanel.setPreferredSize(new Dimension(145, 100));
      accessoryPanel.add(jcbLinkCst,
                         new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                java.awt.GridBagConstraints.
                                                WEST,
                                                java.awt.GridBagConstraints.NONE,
                                                new java.awt.Insets(0, 6, 5, 5),
                                                0, 0));
      accessoryPanel.add(jbtLinkCst,
                         new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                                java.awt.GridBagConstraints.
                                                WEST,
                                                java.awt.GridBagConstraints.NONE,
                                                new java.awt.Insets(0, 10, 5, 5),
                                                0, 0));
      accessoryPanel.add(new JLabel(ResourceHandler.getLabelText("linkedCst")),
                         new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                                java.awt.GridBagConstraints.
                                                WEST,
                                                java.awt.GridBagConstraints.NONE,
                                                new java.awt.Insets(5, 11, 0, 5),
                                                0, 0));
      accessoryPanel.add(jtfCstName,
                         new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
                                                java.awt.GridBagConstraints.
                                                NORTHWEST,
                                                java.awt.GridBagConstraints.
                                                HORIZONTAL,
                                                new java.awt.Insets(0, 10, 5, 5),
                                                0, 0));
      jcbLinkCst.setToolTipText("<HTML>" +
                                ResourceHandler.getTooltipText("linkCst") +
                                "</HTML>");

      // The link controls start disabled to match the unticked checkbox, and the name field is
      // never editable, so its text comes only from linking.
      jtfCstName.setEnabled(false);
      jbtLinkCst.setEnabled(false);
      jtfCstName.setEditable(false);

      jcbLinkCst.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          boolean enabled = jcbLinkCst.isSelected();
          jtfCstName.setEnabled(enabled);
          jbtLinkCst.setEnabled(enabled);
          //enable the appropriate file filter
          setFileFilter(getChoosableFileFilters()[enabled ? 2 : 1]);
        }
      });

      jbtLinkCst.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          File file = getSelectedFile();
          if (file != null) {
            FlashFile fFile = new FlashFile();
            fFile.read(file, "CSTF");
            // An error code of 0 from reading the file as "CSTF" marks it as a valid CST file.
            if (fFile.getError() == 0) {
              cstFile = file;
              jtfCstName.setText(cstFile.getName());
              // Clears the file name field so the linked CST file no longer shows as the current
              // selection.
              bui.setFileName("");
            }
            else {
              // A failed check drops any earlier link and shows a placeholder in the name field.
              cstFile = null;
              jtfCstName.setText("<NO CST FILE>");
            }
          }
        }
      });
    }
  }

  /** If the selected file is a valid CST file it is linked
   *  instead of being approved; any other file is approved.
   */
  public void approveSelection()
  {

    File f = getSelectedFile();
    if (f == null) return;
    FlashFile fFile = new FlashFile();
    fFile.read(f, "CSTF");
    if (fFile.getError() == 0) {
      cstFile = f;
      jtfCstName.setText(f.getName());
      bui.setFileName("");
      return;
    }
    super.approveSelection();
  }

  /** Returns the currently linked CST file or null
   *  if no file is linked.
   */
  public File getCstFile() {
    return jcbLinkCst.isSelected() ? cstFile : null;
  }
}

/*
 * Dialog for editing one macro, where the user either types the macro text or picks a text file to
 * take it from, and gives the macro a name. loadProperties fills the controls from a
 * MacroProperties. getProperties builds a new one from the controls plus the remembered file path,
 * directory and repeat count. Pressing ok sets the valid flag before hiding the dialog, while
 * cancel only hides it, so callers can check that flag to decide whether to keep the result.
 */
package com.dalvivik.pma.macro;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.components.MacroTextArea;
import com.dalvivik.pma.window.ButtonDialog;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class MacroEditDialog extends ButtonDialog {

  private ResourceUiFactory messages = MacroFrame.strings;
  private MacroTextArea macroText = new MacroTextArea();
  private JButton browseButton = new JButton(messages.getString("browse"));
  private JLabel macroLabel = new JLabel(messages.getString("macroName"));
  private JCheckBox fromFileBox = new JCheckBox(messages.getString("printFromFile"));

  private JTextField fileField = new JTextField();
  private JTextField macroNameField = new JTextField();
  private String fileName = "";
  private String fileDir = "";
  private int repeatCount = 1;

  public MacroEditDialog(Frame owner) {
    // The parent dialog takes a JFrame, so a Frame owner of any other kind is passed on as null.
    super(owner instanceof JFrame ? (JFrame) owner : null);
    try {
      this.setTitle(MacroFrame.strings.getTitle("configureMacro"));
      buildContent();
      pack();
      DialogPlacer.center(owner, this);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void buildContent() throws Exception {

    macroNameField.setColumns(10);
    fileField.setColumns(10);
    // The file field is never enabled; it only shows the path chosen through the browse button.
    fileField.setEnabled(false);

    //--- Macro String Group
    JPanel macroStringGroup = new JPanel(new GridBagLayout());
    macroStringGroup.setBorder(new TitledBorder( new EtchedBorder( EtchedBorder.LOWERED ),
        messages.getTitle("macroString")));

    // Row 0 holds the macro text across all five columns with vertical weight, so it takes any
    // extra height. Row 1 lays out checkbox, file path, browse button, name label and name field
    // from left to right.
    macroStringGroup.add(macroText, new GridBagConstraintsCreator
                         (0, 0, 5, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                          new Insets(5, 12, 0, 12),
                          0, 0));
    macroStringGroup.add(fromFileBox, new GridBagConstraintsCreator
                         (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                          new Insets(11, 12, 5, 0),
                          0, 0));
    macroStringGroup.add(fileField, new GridBagConstraintsCreator
                         (1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                          GridBagConstraints.HORIZONTAL,
                          new Insets(11, 12, 5, 0),
                          0, 6));
    macroStringGroup.add(browseButton, new GridBagConstraintsCreator
                         (2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                          new Insets(11, 12, 5, 0),
                          0, 0));
    macroStringGroup.add(macroLabel, new GridBagConstraintsCreator
                         (3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                          new Insets(11, 12, 5, 0),
                          0, 0));
    macroStringGroup.add(macroNameField, new GridBagConstraintsCreator
                         (4, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                          GridBagConstraints.HORIZONTAL,
                          new Insets(11, 12, 5, 12),
                          0, 6));
    this.addToContentPanel(macroStringGroup, BorderLayout.CENTER);

    // The browse button reports to this dialog's actionPerformed, which tells it apart from ok and
    // cancel by the event source.
    browseButton.addActionListener(this);
    fromFileBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        onFileToggle(e);
      }
    });

    addWindowListener(new A2Closure2(this));

  }

  public void loadProperties(MacroProperties properties) {
    macroText.setText(properties.getMacroString());
    fileName = properties.getFileName();
    fileDir = properties.getFileDir();
    fromFileBox.setSelected(properties.getUseFile());
    // setSelected notifies the item listener only when the selection actually changes, so this
    // explicit call also syncs the enabled states when it does not.
    updateFromFileBox();
    fileField.setText(fileName);
    macroNameField.setText(properties.getMacroName());
    // The repeat count has no control in this dialog; it is kept so getProperties can hand it back
    // unchanged.
    repeatCount = properties.getRepeatCount();
  }

  /**
   * Keeps the text area and the browse button mutually exclusive: with the checkbox selected, the
   * text area is disabled and browse is enabled, and the reverse when it is cleared.
   */
  private void updateFromFileBox() {
    boolean fromFile = fromFileBox.isSelected();
    DialogPlacer.setComponentEnabled(macroText, !fromFile);
    browseButton.setEnabled(fromFile);
  }

  public MacroProperties getProperties() {
    MacroProperties properties = new MacroProperties("");
    properties.setMacroString(macroText.getText());
    properties.setUseFile(fromFileBox.isSelected());
    // File name and directory are kept even when the checkbox is cleared, so selecting it again
    // restores the earlier choice.
    properties.setFileName(fileName);
    properties.setFileDir(fileDir);
    properties.setMacroName(macroNameField.getText());
    properties.setRepeatCount(repeatCount);
    return properties;
  }

  public void actionPerformed(ActionEvent event) {
    String command = event.getActionCommand();
    if (command.equals("ok")) {
      valid = true;
      setVisible(false);
    }
    else if (command.equals("cancel")) {
      setVisible(false);
    }
    else if (event.getSource() == browseButton) {
      FileChooser chooser = new FileChooser("txt", "Text files");
      chooser.setFileSelectionMode(FileChooser.FILES_ONLY);
      // With no remembered directory, the chooser keeps its default start directory.
      if (fileDir != null) {
        chooser.setCurrentDirectory(new File(fileDir));
      }
      int state = chooser.showOpenDialog(this);
      File file = chooser.getSelectedFile();
      // Only an approved, existing file is taken; cancelling leaves the previous path and name
      // untouched.
      if (state == FileChooser.APPROVE_OPTION && file != null && file.exists()) {
        fileName = file.getPath();
        fileDir = file.getParent();
        fileField.setText(fileName);
        // The macro name defaults to the first 16 characters of the file name, e.g.
        // monthly_report_v2.txt becomes monthly_report_v; shorter names are used whole.
        macroNameField.setText(file.getName().substring(0, Math.min( file.getName().length(), 16)));
      }
    }
  }

  /**
   * The event itself is ignored; the checkbox's current state is read again instead.
   */
  void onFileToggle(ItemEvent e) {
    updateFromFileBox();
  }

}

/*
 * Shows a modal dialog for editing one macro, which is either a hex text string or a text file to
 * print, plus a short macro name. A caller fills it with loadProperties, shows it, checks isValid
 * once the modal call returns, and then reads the edited values back with buildProperties. The
 * file checkbox switches which input is active: text entry is disabled and Browse enabled while it
 * is checked. The fileName, fileDir and repeatCount fields carry values between loadProperties,
 * the Browse handler and buildProperties.
 */
package com.dalvivik.pma.macro;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.components.HexTextField;
import com.dalvivik.pma.file.FileChooser;
import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.layout.WindowLayout;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class MacroDialog extends JDialog implements ActionListener
{
  private MessageBundle resources = MacroEditor.resources;
  /**
   * Set to true only by the OK button; Cancel and window closing leave it as it is, so a caller
   * reads it through isValid after the modal show returns.
   */
  private boolean valid = false;
  private HexTextField macroText = new HexTextField();
  private JButton okButton = new JButton(resources.getLabel("ok"));
  private JButton browseButton = new JButton(resources.getLabel("browse"));
  private JButton cancelButton = new JButton(resources.getLabel("cancel"));
  private JLabel macroNameLabel = new JLabel(resources.getLabel("macroName"));
  private JCheckBox fileCheckBox = new JCheckBox(resources.getLabel("printFromFile"));
  private JTextField filePathField = new JTextField();
  private JTextField macroNameField = new JTextField();
  /**
   * Together with fileDir, holds the file choice between loadProperties, Browse and
   * buildProperties; Browse stores the full path here and the parent directory in fileDir.
   */
  private String fileName = "";
  private String fileDir = "";
  private Frame owner = null;
  /**
   * The dialog has no control for this value; it comes in through loadProperties and goes back out
   * unchanged through buildProperties, with 1 for a fresh dialog.
   */
  private int repeatCount = 1;

  public MacroDialog (Frame parent)
  {
    // The final true makes the dialog modal, so making it visible blocks the caller until OK,
    // Cancel or the window close hides it again.
    super(parent, MacroEditor.resources.getString("configureMacro"), true);
    owner = parent;
    // If building the layout throws, the stack trace is printed and the dialog is still
    // constructed, possibly without its full contents.
    try
    {
      buildLayout();
      pack();
      // Centering comes after pack because it needs the packed size of the dialog.
      WindowLayout.centerOn(parent, this);
      setResizable(false);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  void buildLayout () throws Exception
  {
    Container cp = getContentPane();
    cp.setLayout(new GridBagLayout());
    macroNameField.setColumns(10);
    filePathField.setColumns(10);
    // The path field never takes typing; it only shows a path that was loaded or picked with
    // Browse.
    filePathField.setEnabled(false);
    JPanel macroPanel = new JPanel(new GridBagLayout());
    macroPanel.setBorder(new TitledBorder(
      new EtchedBorder(EtchedBorder.LOWERED),
      resources.getString("macroString")));
    // The text area spans five columns so that it covers the whole of row 1, which holds the
    // checkbox, path, Browse button, name label and name field.
    macroPanel.add(macroText, new GridBagConstraintsCreator(0, 0, 5, 1, 0.0, 1.0,
      GridBagConstraints.CENTER, GridBagConstraints.BOTH,
      new Insets(5, 12, 0, 12), 0, 0));
    macroPanel.add(fileCheckBox, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
      GridBagConstraints.CENTER, GridBagConstraints.NONE,
      new Insets(11, 12, 5, 0), 0, 0));
    macroPanel.add(filePathField, new GridBagConstraintsCreator(1, 1, 1, 1, 1.0, 0.0,
      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
      new Insets(11, 12, 5, 0), 0, 6));
    macroPanel.add(browseButton, new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0,
      GridBagConstraints.CENTER, GridBagConstraints.NONE,
      new Insets(11, 12, 5, 0), 0, 0));
    macroPanel.add(macroNameLabel, new GridBagConstraintsCreator(3, 1, 1, 1, 0.0, 0.0,
      GridBagConstraints.EAST, GridBagConstraints.NONE,
      new Insets(11, 12, 5, 0), 0, 0));
    macroPanel.add(macroNameField, new GridBagConstraintsCreator(4, 1, 1, 1, 1.0, 1.0,
      GridBagConstraints.EAST,
      GridBagConstraints.HORIZONTAL,
      new Insets(11, 12, 5, 12), 0, 6));
    // A GridLayout with default arguments uses one row, so OK and Cancel sit side by side at equal
    // widths with a 5 pixel gap.
    Container buttonPanel = new JPanel(new GridLayout());
    ((GridLayout)buttonPanel.getLayout()).setHgap(5);
    buttonPanel.add(okButton, null);
    buttonPanel.add(cancelButton, null);
    // The macro panel goes in grid row 1 and the buttons in row 2; nothing is placed in row 0.
    cp.add(macroPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
      GridBagConstraints.CENTER, GridBagConstraints.BOTH,
      new Insets(5, 12, 5, 12), 0, 0));
    cp.add(buttonPanel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
      GridBagConstraints.EAST, GridBagConstraints.NONE,
      new Insets(5, 12, 5, 12), 0, 0));
    okButton.addActionListener(this);
    browseButton.addActionListener(this);
    cancelButton.addActionListener(this);
    /// listeners
    fileCheckBox.addItemListener(new ItemListener()
    {
      public void itemStateChanged (ItemEvent ev)
      {
        onFileCheckChanged(ev);
      }
    });
    // Closing the window only hides the dialog and does not set valid, so it has the same effect
    // as Cancel.
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing (WindowEvent ev)
      {
        setVisible(false);
      }
    });
  }

  /**
   * Overrides Component.isValid, so it reports whether OK was pressed rather than whether the
   * component's layout is valid.
   */
  public boolean isValid ()
  {
    return valid;
  }

  public void loadProperties (MacroProperties macroProperties)
  {
    macroText.setText(macroProperties.getMacroString());
    fileName = macroProperties.getFileName();
    fileDir = macroProperties.getFileDir();
    fileCheckBox.setSelected(macroProperties.getUseFile());
    // Called directly because setSelected fires no item event when the checkbox already has that
    // state, in which case the listener would not refresh the enabled states.
    updateFileState();
    // Shows fileDir followed directly by fileName, with no separator added between them.
    filePathField.setText(
        new StringBuffer()
        .append(fileDir)
        .append(fileName)
        .toString());
    macroNameField.setText(macroProperties.getMacroName());
    repeatCount = macroProperties.getRepeatCount();
  }

  private void updateFileState ()
  {
    boolean isChecked = fileCheckBox.isSelected();
    // The recursive call disables the macro text component together with any children it has while
    // file mode is on; Browse is enabled only in file mode.
    WindowLayout.setEnabledRecursive(macroText, !isChecked);
    browseButton.setEnabled(isChecked);
  }

  public MacroProperties buildProperties ()
  {
    // The empty name given here is replaced two lines down by the text of the name field.
    MacroProperties macroProperties = new MacroProperties("");
    macroProperties.setMacroString(macroText.getText());
    macroProperties.setUseFile(fileCheckBox.isSelected());
    macroProperties.setFileName(fileName);
    macroProperties.setFileDir(fileDir);
    macroProperties.setMacroName(macroNameField.getText());
    macroProperties.setRepeatCount(repeatCount);
    return macroProperties;
  }

  public void actionPerformed (ActionEvent ev)
  {
    if (ev.getSource() == okButton)
    {
      valid = true;
      setVisible(false);
    }
    else if (ev.getSource() == cancelButton)
    {
      setVisible(false);
    }
    else if (ev.getSource() == browseButton)
    {
      /// File Open with txt file filter
      FileChooser fileChooser =
        new FileChooser("txt", "Text files");
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      // Opens the chooser in the directory last stored, when there is one.
      if (fileDir != null)
        fileChooser.setCurrentDirectory(new File(fileDir));
      int retval = fileChooser.showOpenDialog(this);
      File file = fileChooser.getSelectedFile();
      // Only an approved choice of a file that exists changes any state; cancelling the chooser or
      // picking a missing file leaves fileName, fileDir and both fields as they were.
      if (retval == JFileChooser.APPROVE_OPTION &&
          file != null && file.exists())
      {
        fileName = file.getPath();
        fileDir = file.getParent();
        filePathField.setText(fileName);
        // Fills the macro name from the file name, cut to at most 16 characters; for example,
        // quarterly_report.txt (20 characters) becomes quarterly_report.
        macroNameField.setText(file.getName()
          .substring(0, Math.min(file.getName().length(), 16)));
      }
    }
  }

/// LISTENERS /////////////////////////////////////////////////////////////////
  void onFileCheckChanged (ItemEvent ev)
  {
    // Runs on both selection and deselection, so the enabled state always follows the checkbox.
    updateFileState();
  }
}

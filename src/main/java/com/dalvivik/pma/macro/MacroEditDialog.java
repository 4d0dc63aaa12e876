/*
 * Provides a dialog for editing one macro: either literal text or a file to print, plus a short
 * display name. A caller loads values with setProperties, shows the dialog, and reads them back
 * with getProperties, which builds a new MacroProperties from the controls and from the stored
 * fileName, fileDir and repeatCount. The use-file check box drives updateFileControls, which
 * switches between text entry and the browse button. The browse action fills the path and the name
 * field from the chosen file.
 */
package com.dalvivik.pma.macro;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.components.TextInputField;
import com.dalvivik.pma.dialogs.BaseDialog;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.MessageBundle;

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
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class MacroEditDialog extends BaseDialog {
   private MessageBundle messages = MacroEditor.resources;
   private TextInputField macroText = new TextInputField();

   private JButton browseButton = new JButton(messages.getLabel("browse"));
   private JLabel macroNameLabel = new JLabel(messages.getLabel("macroName"));

   private JCheckBox useFileBox = new JCheckBox(messages.getLabel("printFromFile"));
   private JTextField fileField = new JTextField();
   private JTextField macroNameField = new JTextField();
   /**
    * fileName and fileDir hold the chosen file and are set only by setProperties and the browse
    * action; fileField only shows fileName.
    */
   private String fileName = "";
   private String fileDir = "";
   /**
    * No control in this dialog edits the repeat count, so it is carried from setProperties to
    * getProperties and an edit keeps the value unchanged.
    */
   private int repeatCount = 1;

   public MacroEditDialog(Frame parent) {
      // Only a JFrame parent is passed up as owner; any other Frame gives a null owner, while
      // centering still uses the original parent.
      super((parent instanceof JFrame) ? (JFrame) parent : null);

      try {
         setTitle(MacroEditor.resources.getTitle("configureMacro"));

         buildContent();

         pack();

         WindowLocator.centerOnFrame(parent, this);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public void buildContent()
      throws Exception {
      macroNameField.setColumns(10);
      fileField.setColumns(10);
      // The path field stays disabled because the path changes only through browse, which keeps
      // fileName and the shown text in step.
      fileField.setEnabled(false);

      JPanel macroPanel = new JPanel(new GridBagLayout());
      macroPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), messages.getTitle("macroString")));
      // Row 0 spans all five columns for the macro text; row 1 holds the check box, path, browse
      // button, name label and name field in columns 0 to 4.
      macroPanel.add(macroText, new GridBagConstraintsCreator(0, 0, 5, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 12, 0, 12), 0, 0));
      macroPanel.add(useFileBox, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(11, 12, 5, 0), 0, 0));
      macroPanel.add(fileField, new GridBagConstraintsCreator(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 5, 0), 0, 6));
      macroPanel.add(browseButton, new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(11, 12, 5, 0), 0, 0));
      macroPanel.add(macroNameLabel, new GridBagConstraintsCreator(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 5, 0), 0, 0));
      macroPanel.add(macroNameField, new GridBagConstraintsCreator(4, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 5, 12), 0, 6));

      addContent(macroPanel, BorderLayout.CENTER);

      // add listeners
      browseButton.addActionListener(this);

      useFileBox.addItemListener(new ItemListener() {
         @Override
		public void itemStateChanged(ItemEvent ie) {
            onFileToggled(ie);
         }
      });

      addWindowListener(new MacroEditDialogCloser(this));
   }

   public void setProperties(MacroProperties properties) {
      macroText.setText(properties.getMacroString());
      fileName = properties.getFileName();
      fileDir = properties.getFileDir();
      // setSelected fires an item event only when the state actually changes, so
      // updateFileControls is also called directly for the case where the box already matched.
      useFileBox.setSelected(properties.getUseFile());
      updateFileControls();
      fileField.setText(fileName);
      macroNameField.setText(properties.getMacroName());
      repeatCount = properties.getRepeatCount();
   }

   private void updateFileControls() {
      boolean isChecked = useFileBox.isSelected();

      // disable macro text when file is used
      WindowLocator.setEnabledRecursive(macroText, !isChecked);
      browseButton.setEnabled(isChecked);
   }

   public MacroProperties getProperties() {
      MacroProperties properties = new MacroProperties("");
      properties.setMacroString(macroText.getText());
      properties.setUseFile(useFileBox.isSelected());
      // The file name and directory come from the stored fields, not from fileField text.
      properties.setFileName(fileName);
      properties.setFileDir(fileDir);
      properties.setMacroName(macroNameField.getText());
      properties.setRepeatCount(repeatCount);

      return properties;
   }

   // handle ActionEvents
   @Override
   public void actionPerformed(ActionEvent event) {
      String command = event.getActionCommand();

      // Only "ok" sets valid before hiding; "cancel" just hides and leaves valid as it was.
      if(command.equals("ok")) {
         valid = true;

         setVisible(false);
      } else if(command.equals("cancel")) {
         setVisible(false);
      } else {
         if(event.getSource() == browseButton) {
            FileChooser chooser = new FileChooser("txt", "Text files");
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

            // A null directory is skipped so the chooser opens at its default location.
            if(null != fileDir) {
               chooser.setCurrentDirectory(new File(fileDir));
            }

            int result = chooser.showOpenDialog(this);

            File file = chooser.getSelectedFile();

            // Cancel, no selection or a file that does not exist returns without changing any
            // stored value or field.
            if(result != JFileChooser.APPROVE_OPTION || file == null || !file.exists()) {
               return;
            }

            fileName = file.getPath();
            fileDir = file.getParent();
            fileField.setText(fileName);
            // The name is the file name cut to at most 16 characters, extension included if it
            // fits: "quarterly_labels.txt" becomes "quarterly_labels", while "a.txt" stays
            // "a.txt".
            macroNameField.setText(file.getName().substring(0, Math.min(file.getName().length(), 16)));
         }
      }
   }

   /**
    * Both a user click and setSelected in setProperties reach this handler, so enabled states are
    * always derived again from the box.
    */
   void onFileToggled(ItemEvent ie) {
      updateFileControls();
   }
}

/*
 * Shows a small dialog in which the user enters or browses for a capture file path. The Browse
 * button opens a file chooser whose mode depends on dmMode. Whatever path the user picks ends up
 * in the text field, which callers fill with setPath and read with getPath. Pressing ok or cancel
 * hides the dialog, and only ok marks it as confirmed. Callers therefore show the dialog, wait for
 * it to close, and then check isValid before trusting getPath.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.ui.ComponentRegistry;
import com.dalvivik.pma.util.ComponentLocator;
import com.dalvivik.pma.util.FileChooser;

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

public class CaptureFileDialog extends BaseDialog {
   private ComponentLocator resources = new ComponentLocator('e',"com.dalvivik.pma.resources.BarcodeVfy");
   private JTextField pathField = new JTextField();
   private JLabel captureLabel = new JLabel(resources.getString("captureFile"));
   private JButton browseButton = new JButton(resources.getString("browse"));
   /**
    * Selects the chooser mode used by browse: "dm" when true, "odv" otherwise.
    */
   boolean dmMode = false;

   public CaptureFileDialog(JFrame owner, String title, boolean mododm) {
      super(owner);
      dmMode = mododm;
      setTitle(title);
      try {
         initComponents();
      } catch (Exception e) {
         e.printStackTrace();
      }
      // When no owner was passed, the dialog is registered under its parent frame instead.
      ComponentRegistry.register((owner == null) ? (Frame) this.getParent() : owner, this );
   }

   /**
    * Performs component initialization.
    */
   public void initComponents() throws Exception {
      Dimension labelSize;

      this.setSize(new Dimension(350, 150));

      JPanel vPanel = new JPanel(new GridBagLayout());

      vPanel.add(captureLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));

      labelSize = pathField.getPreferredSize();
      // The field is widened to 400 pixels but keeps its preferred height, so it sets the dialog's
      // width and not its row height.
      pathField.setPreferredSize(new Dimension(400, (int)labelSize.getHeight()));
      vPanel.add(pathField,  new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(11, 12, 0, 0), 0, 0));
      vPanel.add(browseButton, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));

      browseButton.addActionListener(this);

      addPanel(vPanel, BorderLayout.CENTER);
   }

   /**
    * The actionPerformed routine handles all actions for components defined
    * within this dialog.
    *
    * @param ae The ActionEvent object to handle.
    */
   public void actionPerformed(ActionEvent ae) {
      Object source = ae.getSource();
      String command = ae.getActionCommand();

      // Commands and sources are tested separately. The ok and cancel buttons are matched by
      // action command, while Browse is matched by the identity of the source component.
      if (command.equals("ok")) {
         confirm();
      } else if (command.equals("cancel")) {
         cancel();
      }

      if (source == browseButton)
         browse();
   }

   /**
    * Closes the dialog, indicating confirmation.
    */
   void confirm() {
      // The valid flag is set before the dialog hides, so a caller blocked on setVisible sees true
      // when it resumes. cancel leaves the flag as it was.
      valid = true;
      setVisible(false);
   }

   /**
    * Closes the dialog, indicating cancellation.
    */
   void cancel() {
      setVisible(false);
   }

   /**
    * @return True if changes are confirmed; false otherwise.
    */
   public boolean isValid() {
      return valid;
   }

   void browse() {
      String folder = "";
      String fileName = "";
      String mode = "";
      
      if (dmMode)
         mode = "dm";
      else
         mode = "odv";
      
      FileChooser dlg = new FileChooser(mode, resources.getString("captureFile"));
      dlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
      dlg.setDialogTitle(resources.getTitle("selectCaptureFile"));
      if (dlg.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
         File file = dlg.getSelectedFile();
         if (file != null && file.exists()) {
            fileName = file.getName();
            folder = file.getParent() + File.separatorChar;
            
            // A file directly in the working directory is stored as a bare name. For example, with
            // user.dir "/data/run" and a chosen file "/data/run/cap1.odv", the field gets
            // "cap1.odv". A file in "/data/other" keeps its full path.
            if (file.getParent().equals(System.getProperty("user.dir", "")))
               folder = "";
            
            pathField.setText(folder + fileName);
         }
      }
   }
   
   /**
    * Lets a caller pre-fill the field. getPath returns whatever text is there, including text the
    * user typed by hand.
    */
   public void setPath(String path) {
        pathField.setText(path);
   }
   
   public String getPath() {
        return pathField.getText();
   }
}

package com.dalvivik.pma.update;

import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.products.ProductFrame;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A modal dialog to get the path to a PMA CD.
 */
public class CdPathDialog extends JDialog implements ActionListener {

  private boolean valid = false;
  private JButton okButton = new JButton(ProductFrame.resources.getLabel("ok"));
  private JButton cancelButton = new JButton(ProductFrame.resources.getLabel("cancel"));
  private JButton browseButton = new JButton(ProductFrame.resources.getLabel("browse"));
  private JTextField pathField = new JTextField();

  /**
   * Creates the modal dialog that asks the user for the path to a PMA CD.
   *
   * @param frame the parent frame for this modal dialog, or null if one does not exist.
   */
  public CdPathDialog(Frame frame) {
    super(frame, ProductFrame.resources.getLabel("selectCd"), true);

    Box labelRow, pathRow, buttonRow;

    labelRow = new Box(BoxLayout.X_AXIS);
    labelRow.add(Box.createRigidArea(new Dimension(5, 0)));
    labelRow.add(new JLabel(ProductFrame.resources.getLabel("insertCdPath")));
    labelRow.add(Box.createRigidArea(new Dimension(5, 0)));

    pathRow = new Box(BoxLayout.X_AXIS);
    pathRow.add(Box.createRigidArea(new Dimension(5, 0)));
    pathRow.add(pathField);
    pathRow.add(Box.createRigidArea(new Dimension(10, 0)));
    pathRow.add(browseButton);
    pathRow.add(Box.createRigidArea(new Dimension(5, 0)));

    buttonRow = new Box(BoxLayout.X_AXIS);
    buttonRow.add(Box.createHorizontalGlue());
    buttonRow.add(okButton);
    // Adds to pathRow, not buttonRow, so the OK and Cancel buttons have no gap between them.
    pathRow.add(Box.createRigidArea(new Dimension(5, 0)));
    buttonRow.add(cancelButton);
    buttonRow.add(Box.createHorizontalGlue());

    Box b = new Box(BoxLayout.Y_AXIS);
    getContentPane().add(b);
    b.add(Box.createRigidArea(new Dimension(0, 5)));
    b.add(labelRow);
    b.add(Box.createRigidArea(new Dimension(0, 5)));
    b.add(pathRow);
    b.add(Box.createRigidArea(new Dimension(0, 5)));
    b.add(buttonRow);
    b.add(Box.createRigidArea(new Dimension(0, 5)));
    this.pack();

    WindowLocator.centerOnFrame(frame, this);
    setResizable(false);

    cancelButton.addActionListener(this);
    okButton.addActionListener(this);
    browseButton.addActionListener(this);
  }

  /**
   * Called by the button objects to tell this frame what happened.
   *
   * @param e the event.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == okButton) {
      valid = true;
      this.setVisible(false);
    }

    if (e.getSource() == cancelButton) {
      valid = false;
      this.setVisible(false);
    }

    if (e.getSource() == browseButton) {
      JFileChooser f = new JFileChooser();
      f.setDialogTitle(ProductFrame.resources.getLabel("cdPathTitle"));
      f.setApproveButtonToolTipText(ProductFrame.resources.getLabel("selectCdPath"));
      int returnVal = f.showDialog(this, ProductFrame.resources.getLabel("select"));
      File file = f.getSelectedFile();
      // Only an approved, non-null selection is copied into the field.
      if (returnVal == JFileChooser.APPROVE_OPTION && file != null) {
        try {
          // An IOException from getCanonicalPath leaves the field unchanged.
          pathField.setText(file.getCanonicalPath());
        } catch (IOException ex) {
        }
      }
    }
  }

  /**
   * Ask this dialog if the dialog was valid.
   *
   * @return true if the dialog completed normally, false if the dialog was cancelled.
   */
  public boolean isOk() {
    return valid;
  }

  /**
   * Get the CD path string from the dialog.
   *
   * @return a path string.
   */
  public String getPath() {
    return pathField.getText();
  }

  /**
   * Set the CD path shown by this dialog.
   *
   * @param path the path string to display.
   */
  public void setPath(String path) {
    pathField.setText(path);
  }
}

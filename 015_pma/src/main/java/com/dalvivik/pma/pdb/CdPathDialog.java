/*
 * Shows a modal dialog that asks for a path, which the user either types or picks with a file
 * chooser, and records whether the user confirmed it. The constructor lays out three horizontal
 * rows (a prompt label, the path field with a Browse button, then OK and Cancel) inside a vertical
 * box. It sizes and centres the dialog on its owner, then registers the dialog as the listener of
 * all three buttons. A caller can prefill the field with setPath, show the dialog, which blocks
 * until it is hidden, and then read isOk and getPath.
 */
package com.dalvivik.pma.pdb;

import java.awt.Container;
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

import com.dalvivik.pma.products.MainFrame;
import com.dalvivik.pma.ui.DialogPlacer;

class CdPathDialog
    extends JDialog
    implements ActionListener
{
  /**
   * Set only by OK and Cancel; closing the dialog from its title bar leaves the value it already
   * had, which is false on first use.
   */
  private boolean valid = false;
  private JButton okButton = new JButton(MainFrame.resources.getString("ok"));
  private JButton cancelButton = new JButton(MainFrame.resources.getString("cancel"));
  private JButton browseButton = new JButton(MainFrame.resources.getString("browse"));
  private JTextField pathField = new JTextField();

  public CdPathDialog(Frame owner) {
    super(owner, MainFrame.resources.getString("selectCd"), true);
    Container labelPane = new Box(BoxLayout.X_AXIS);
    labelPane.add(Box.createRigidArea(new Dimension(5, 0)));
    labelPane.add(new JLabel(MainFrame.resources.getString("insertCdPath")));
    labelPane.add(Box.createRigidArea(new Dimension(5, 0)));

    Container pathPane = new Box(BoxLayout.X_AXIS);
    pathPane.add(Box.createRigidArea(new Dimension(5, 0)));
    pathPane.add(pathField);
    pathPane.add(Box.createRigidArea(new Dimension(10, 0)));
    pathPane.add(browseButton);
    pathPane.add(Box.createRigidArea(new Dimension(5, 0)));

    Container buttonPane = new Box(BoxLayout.X_AXIS);
    buttonPane.add(Box.createHorizontalGlue());
    buttonPane.add(okButton);
    pathPane.add(Box.createRigidArea(new Dimension(5, 0)));
    buttonPane.add(cancelButton);
    buttonPane.add(Box.createHorizontalGlue());

    Container contentPane = new Box(BoxLayout.Y_AXIS);
    getContentPane().add(contentPane);
    contentPane.add(Box.createRigidArea(new Dimension(0, 5)));
    contentPane.add(labelPane);
    contentPane.add(Box.createRigidArea(new Dimension(0, 5)));
    contentPane.add(pathPane);
    contentPane.add(Box.createRigidArea(new Dimension(0, 5)));
    contentPane.add(buttonPane);
    contentPane.add(Box.createRigidArea(new Dimension(0, 5)));
    // pack fixes the final size before the dialog is placed on its owner and locked against
    // resizing.
    pack();
    DialogPlacer.centerOn(owner, this);
    this.setResizable(false);

    cancelButton.addActionListener(this);
    okButton.addActionListener(this);
    browseButton.addActionListener(this);
  }

  /**
   * All three buttons share this handler. OK and Cancel only hide the dialog, which releases a
   * caller blocked in show. Browse leaves the dialog open.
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
      // A fresh chooser is created on every Browse click, so it does not remember the last folder.
      JFileChooser fc = new JFileChooser();
      fc.setDialogTitle(MainFrame.resources.getString("cdPathTitle"));
      fc.setApproveButtonToolTipText(MainFrame.resources.getString("selectCdPath"));
      int returnVal = fc.showDialog(this, MainFrame.resources.getString("select"));
      File file = fc.getSelectedFile();
      // A cancelled or closed chooser, or one with no selection, leaves the current text in the
      // path field unchanged.
      if (returnVal != JFileChooser.APPROVE_OPTION || file == null)
        return;
      try {
        // The canonical form resolves relative parts such as "..". If resolving it fails, the
        // exception is swallowed and the field keeps its old text.
        pathField.setText(file.getCanonicalPath());
      }
      catch (IOException ex) {}
    }

  }

  /**
   * Whether the dialog was closed with OK.
   */
  public boolean isOk() {
    // Reflects the last OK or Cancel press, so it is meaningful only after the dialog has been
    // shown and hidden.
    return valid;
  }

  /**
   * Returns whatever is in the field, typed or browsed, possibly an empty string, with no check
   * that the path exists.
   */
  public String getPath() {
    return pathField.getText();
  }

  public void setPath(String s) {
    pathField.setText(s);
  }
}

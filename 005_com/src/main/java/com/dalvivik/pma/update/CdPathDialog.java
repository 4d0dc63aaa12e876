/*
 * Asks the user for a CD drive path through a modal dialog with a text field, a browse button and
 * OK/Cancel buttons. A caller can prefill the field with setPath, then show the dialog. Because
 * the dialog is modal, showing it blocks the caller until OK or Cancel hides it. The caller then
 * reads isOk and getPath. All three buttons share one listener, which tells them apart by event
 * source.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.ui.ActionRegistry;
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
 * Dialog for getting a CD drive path
 */
public class CdPathDialog extends JDialog implements ActionListener
{

  /**
   * Starts false and becomes true only when OK is pressed. Cancel sets it back to false. Closing
   * the window any other way leaves it unchanged.
   */
  private boolean valid = false;
  private JButton okButton = new JButton(ProductFrame.messages.getString("ok"));
  private JButton cancelButton = new JButton(ProductFrame.messages.getString("cancel"));
  private JButton browseButton = new JButton(ProductFrame.messages.getString("browse"));
  private JTextField pathField = new JTextField();

  /**
   * Constucts the dialog
   */
  public CdPathDialog(Frame frame)
  {
    // The true argument makes the dialog modal, so setVisible(true) does not return until
    // actionPerformed calls setVisible(false).
    super(frame, ProductFrame.messages.getString("selectCd"), true);
    Box box = new Box(BoxLayout.X_AXIS);
    box.add(Box.createRigidArea(new Dimension(5, 0)));
    box.add(new JLabel(ProductFrame.messages.getString("insertCdPath")));
    box.add(Box.createRigidArea(new Dimension(5, 0)));

    Box box1 = new Box(BoxLayout.X_AXIS);
    box1.add(Box.createRigidArea(new Dimension(5, 0)));
    box1.add(pathField);
    box1.add(Box.createRigidArea(new Dimension(10, 0)));
    box1.add(browseButton);
    box1.add(Box.createRigidArea(new Dimension(5, 0)));

    Box box2 = new Box(BoxLayout.X_AXIS);
    box2.add(Box.createHorizontalGlue());
    box2.add(okButton);
    box1.add(Box.createRigidArea(new Dimension(5, 0)));
    box2.add(cancelButton);
    box2.add(Box.createHorizontalGlue());

    Box box3 = new Box(BoxLayout.Y_AXIS);
    getContentPane().add(box3);

    box3.add(Box.createRigidArea(new Dimension(0, 5)));
    box3.add(box);
    box3.add(Box.createRigidArea(new Dimension(0, 5)));
    box3.add(box1);
    box3.add(Box.createRigidArea(new Dimension(0, 5)));
    box3.add(box2);
    box3.add(Box.createRigidArea(new Dimension(0, 5)));

    // Packing runs before positioning, so the dialog already has its final size when it is placed
    // over the frame.
    pack();

    ActionRegistry.positionDialog(frame, this);
    setResizable(false);

    // Listeners are attached only after the layout is built. Each button reports to the same
    // actionPerformed.
    cancelButton.addActionListener(this);
    okButton.addActionListener(this);
    browseButton.addActionListener(this);
  }

  public void actionPerformed(ActionEvent actionEvent)
  {
    if (actionEvent.getSource() == okButton)
    {
      valid = true;
      setVisible(false);
    }
    if (actionEvent.getSource() == cancelButton)
    {
      valid = false;
      setVisible(false);
    }
    if (actionEvent.getSource() == browseButton)
    {
      JFileChooser fc = new JFileChooser();
      fc.setDialogTitle(ProductFrame.messages.getString("cdPathTitle"));
      fc.setApproveButtonToolTipText(ProductFrame.messages.getString("selectCdPath"));
      // A return value of 0 is JFileChooser.APPROVE_OPTION. Only an approved, non-null selection
      // replaces the field text. If the chooser is cancelled, or getCanonicalPath throws
      // IOException, the previous text stays in the field.
      int returnVal = fc.showDialog(this, ProductFrame.messages.getString("select"));
      File selFile = fc.getSelectedFile();
      if (returnVal == 0 && selFile != null)
      {
        try
        {
          pathField.setText(selFile.getCanonicalPath());
        }
        catch (IOException ioe)
        {
        }
      }
    }
  }

  /**
   * Returns true if this dialog was closed by pressing the OK button, false if
   * it was closed by some other means.
   */
  public boolean isOk()
  {
    return valid;
  }

  /**
   * Retrieves the CD drive path that was either entered by the user or
   * initialized by calling setPath()
   */
  public String getPath()
  {
    return pathField.getText();
  }

  /**
   * Sets the CD drive path, which will be inserted into the text field for the
   * user to see
   */
  public void setPath(String path)
  {
    pathField.setText(path);
  }
}

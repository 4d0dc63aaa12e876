/*
 * Shows a password prompt with a supervisor check box and set, delete and cancel buttons. The
 * constructor builds the panel, packs it and centers it on the owner frame. A button press records
 * which action was chosen and hides the dialog. The caller then reads the password, the check box
 * and the delete and cancel flags.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

public class PasswordDialog extends ButtonDialog
{
    // panel UI stuff
    private MessageBundle messages2 = new MessageBundle('e', "com.dalvivik.pma.resources.Maint");
    private JLabel passwordLabel = new JLabel(messages2.getMessage("enterpassword") + ":");
    private JCheckBox supervisorCheckBox = new JCheckBox(messages2.getMessage("supervisorPassword"), false);
    private JPasswordField passwordField = new JPasswordField(16);
    private boolean deleteRequested = false;
    private boolean cancelRequested = false;
  
    public PasswordDialog(Frame frame, String title)
    {
        this(frame, "", true);
    }

    public PasswordDialog(Frame frame)
    {
        this(frame, "", true);
    }

    public PasswordDialog(Frame frame, String title, boolean modal)
    {
        // These labels are also the action commands tested in actionPerformed, so they must stay
        // identical. The cast requires the owner to be a JFrame, or a ClassCastException is
        // thrown.
        super( (JFrame)frame, new String[] {"set", "delete", "cancel"} );
        setModal(modal);
        supervisorCheckBox.setSelected(false);
        setTitle(messages2.getString("password"));
        // A failure while building the panel is only printed, and the dialog is still packed and
        // centered, possibly without its fields.
        try
        {
            buildContent();
        }
        catch (Exception evt)
        {
            evt.printStackTrace();
        }
        // pack runs before centering so the dialog's final size is known when its position is
        // computed.
        pack();
        WindowLocator.centerOnFrame(frame, this);
    }

    public void buildContent() throws Exception
    {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new EtchedBorder());

        // The label sits in column 0 and the field in column 1 of row 0. The field takes all extra
        // space and gets 6 extra pixels of height. The check box sits under the field in row 1.
        panel.add(passwordLabel,        new GridBagConstraintsCreator(0,0,1,1,0.0,0.0,GridBagConstraints.EAST,   GridBagConstraints.BOTH,       new Insets(11,12,0,0),0,0));
        panel.add(passwordField,        new GridBagConstraintsCreator(1,0,1,1,1.0,1.0,GridBagConstraints.WEST,   GridBagConstraints.BOTH,       new Insets(11,12,0,12),0,6));
        panel.add(supervisorCheckBox,   new GridBagConstraintsCreator(1,1,1,1,0.0,1.0,GridBagConstraints.WEST,   GridBagConstraints.HORIZONTAL, new Insets(11,12,11,12),0,0));

        addComponent( panel, BorderLayout.CENTER );
        setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE);        
    }

    public boolean isDeleteRequested()
    {
        return deleteRequested;
    }
    
    public boolean isCancelRequested()
    {
        return cancelRequested;
    }
    
    public boolean isSupervisorSelected()
    {
        return supervisorCheckBox.isSelected();
    }

    public String getPassword()
  {
      // The field's char array is turned into a String; an empty field gives an empty string.
      return new String(passwordField.getPassword());
  }

  public void actionPerformed(ActionEvent e)
  {
      String cmd = e.getActionCommand();

      // All three buttons set valid, so callers tell cancel and delete apart by the flags. The
      // flags are only ever set to true, so a reused dialog keeps reporting them.
      if (cmd.equals("set"))
      {
          valid = true;
      }
      else if (cmd.equals("delete"))
      {
          valid = true;
          deleteRequested = true;
      }
      else if (cmd.equals("cancel"))
      {
          valid = true;
          cancelRequested = true;
      }
      // Hiding a modal dialog returns control to the code that showed it, which then reads the
      // results.
      setVisible(false);
  }
}

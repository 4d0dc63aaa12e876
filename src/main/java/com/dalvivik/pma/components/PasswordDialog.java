/*
 * Shows a password field and a supervisor checkbox, with the three commands set, delete and cancel
 * handed to BaseDialog. actionPerformed turns the chosen command into flags and hides the dialog;
 * the caller then reads getPassword, isSupervisorChecked and the two request flags to decide what
 * to do.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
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
import javax.swing.border.EtchedBorder;

import com.dalvivik.pma.dialogs.BaseDialog;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.util.MessageBundle;

public class PasswordDialog extends BaseDialog {
    private MessageBundle strings = new MessageBundle('e', "com.dalvivik.pma.resources.Maint");

    private JLabel promptLabel = new JLabel(strings.getLabel("enterpassword") + ":");
    private JCheckBox supervisorBox = new JCheckBox(strings.getLabel("supervisorPassword"), false);
    /**
     * The 16-column width is only a starting size; the grid lets the field grow because its cell
     * has all the weight.
     */
    private JPasswordField passwordField = new JPasswordField(16);

    /**
     * Both flags start false and nothing here resets them, so a reused instance keeps reporting an
     * earlier delete or cancel.
     */
    private boolean deleteRequested = false;
    private boolean cancelRequested = false;

    /**
     * parent is cast to JFrame, so a Frame that is not a JFrame throws ClassCastException; the
     * three strings are the exact commands actionPerformed compares against.
     */
    public PasswordDialog(Frame parent, String title, boolean modal) {
        super((JFrame)parent, new String[] { "set", "delete", "cancel" });
        setModal(modal);
        supervisorBox.setSelected(false);
        setTitle(strings.getTitle("password"));

        // A build failure is printed and the dialog is still packed and centered.
        try {
            buildContent();
        } catch (Exception e) {
            e.printStackTrace();
        }

        pack();
        WindowLocator.centerOnFrame(parent, this);
    }

    public PasswordDialog(Frame parent, String title) {
        this(parent, "", true);
    }

    public PasswordDialog(Frame parent) {
        this(parent, "", true);
    }

    public void buildContent() throws Exception {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new EtchedBorder());

        // The prompt sits in column 0 of row 0, anchored right against the field.
        panel.add(promptLabel, new GridBagConstraintsCreator(0, 0,                         // x, y
                                                   1, 1,                         // nx, ny
                                                   0.0, 0.0,                     // wx, wy
                                                   GridBagConstraints.EAST,      // anchor
                                                   GridBagConstraints.BOTH,      // fill
                                                   new Insets(11, 12, 0, 0),    // insets
                                                   0, 0                          // padx, pady
                                                   ));
        // Weights of 1.0 in both directions give the field all extra dialog space, and the pady
        // value makes it taller than its natural height.
        panel.add(passwordField, new GridBagConstraintsCreator(1, 0,                       // x, y
                                                     1, 1,                       // nx, ny
                                                     1.0, 1.0,                   // wx, wy
                                                     GridBagConstraints.WEST,    // anchor
                                                     GridBagConstraints.BOTH,    // fill
                                                     new Insets(11, 12, 0, 12), // insets
                                                     0, 6                        // padx, pady
                                                     ));
        // The checkbox sits under the field in column 1, leaving column 0 of row 1 empty.
        panel.add(supervisorBox, new GridBagConstraintsCreator(1, 1,                    // x, y
                                                     1, 1,                    // nx, ny
                                                     0.0, 1.0,                // wx, wy
                                                     GridBagConstraints.WEST, // anchor
                                                     GridBagConstraints.HORIZONTAL, // fill
                                                     new Insets(11, 12, 11, 12),    // insets
                                                     0, 0                       // padx, pady
                                                     ));

        // finally, add our panel to the dialog
        addContent(panel, "Center");
        // Closing through the window frame disposes the dialog without an action event, so valid
        // and both request flags keep their earlier values.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }

    public boolean getDeleteRequested() {
        return deleteRequested;
    }

    public boolean getCancelRequested() {
        return cancelRequested;
    }

    public boolean isSupervisorChecked() {
        return supervisorBox.isSelected();
    }

    /**
     * Builds a new String from the field's character array.
     */
    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    /**
     * All three commands set valid, so callers tell them apart only by the flags, where set leaves
     * both false; an unknown command changes nothing but still hides the dialog.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        if (cmd.equals("set")) {
            valid = true;
        } else if (cmd.equals("delete")) {
            valid = true;
            deleteRequested = true;
        } else if (cmd.equals("cancel")) {
            valid = true;
            cancelRequested = true;
        }

        setVisible(false);
    }
}

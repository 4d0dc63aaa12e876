package com.dalvivik.pma.config;

import com.dalvivik.pma.gui.BaseDialog;
import com.dalvivik.pma.gui.ComponentRegistry;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Displays a dialog to edit printer properties
 */

public class PrinterChooserDialog extends BaseDialog {

    /**
     * Frame this dialog is positioned against.
     */
    JFrame parent;

    /**
     * Set only when OK succeeds in apply(); cancel and the default button leave it false.
     */
    boolean valid = false;

    String title = null;

    PrinterSettingsPanel panel;

    /**
     * Creates a printer chooser dialog
     * 
     * @param parent -
     *            parent frame
     * @param printerProperties -
     *            printer properties
     * @param names -
     *            list of printer names (for uniqueness checking)
     * @param flags -
     *            panel flags
     */
    public PrinterChooserDialog(JFrame parent, PrinterProperties printerProperties, Vector names, int flags) {
        // Create superclass
        super(parent, "Printer Properties");
        // Save parent
        this.parent = parent;
        // create a settings panel
        this.panel = new PrinterSettingsPanel(printerProperties, names, flags);
        // layout dialog
        layoutDialog();
        // The panel and layout must be ready before the dialog is shown.
        show();
    }

    /**
     * Creates a printer chooser dialog
     * 
     * @param parent -
     *            parent frame
     * @param printerProperties -
     *            printer properties
     * @param flags -
     *            panel flags
     */
    public PrinterChooserDialog(JFrame parent, PrinterProperties printerProperties, int flags) {
        // No names list, so any name is accepted on apply().
        this(parent, printerProperties, null, flags);
    }

    /**
     * Creates a printer chooser dialog
     * 
     * @param parent -
     *            parent frame
     * @param printerProperties -
     *            printer properties
     */
    public PrinterChooserDialog(JFrame parent, PrinterProperties printerProperties) {
        // FLAG_NONE shows neither identification nor information tabs, and apply() leaves name and
        // description unchanged.
        this(parent, printerProperties, null, PrinterSettingsPanel.FLAG_NONE);
    }

    /**
     * Layout the dialog
     */
    public void layoutDialog() {
        // Any error while building tabs is printed and the dialog still shows, possibly without
        // content.
        try {
            // Put tabs
            this.addContent(this.panel.buildTabs(), BorderLayout.CENTER);
            // Size the dialog
            pack();
            // Listen from the default button
            this.panel.addActionListener(this);
            // Locate the Dialog
            setResizable(true);
            // Resizing is enabled only around positioning and then turned off again, so the user
            // cannot resize the packed dialog.
            ComponentRegistry.position(this.parent, this);
            setResizable(false);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Indicates if the user closed the dialog using the ok button
     * 
     * @return true if the user pressed the ok button
     */
    public boolean isValid() {
        return this.valid;
    }

    /**
     * Handles the button.
     * 
     * @param event -
     *            event received
     */
    public void actionPerformed(ActionEvent event) {
        // See if we have to handle the default button.
        if (this.panel.handleDefaultButton(event)) {
            // The default button only resets a field; the dialog stays open.
            return;
        }

        // If it was the ok button
        // apply changes
        if (event.getActionCommand().equals("ok")) {
            // apply() fails only on a duplicate name; the dialog stays open so the user can enter
            // another.
            if (!this.panel.apply()) {
                JOptionPane.showMessageDialog(this, this.panel.locator.getMessage("nameAlreadyUsed"), this.panel.locator
                        .getTitle("nameAlreadyUsed"), JOptionPane.ERROR_MESSAGE);
            }
            else {
                this.valid = true;
                setVisible(false);
            }
        }
        else {
            // Cancel
            setVisible(false);
        }
    }
}

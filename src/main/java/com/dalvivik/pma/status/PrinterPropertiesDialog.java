/*
 * Wraps a PrinterSettingsPanel in a ButtonDialog and shows it from the constructor. Button events
 * go to the panel first, and only those it does not consume are handled here. An "ok" sets valid
 * only when the panel's input check returns a code outside 1 to 4. Any other command hides the
 * dialog with valid left false.
 */
package com.dalvivik.pma.status;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.gui.WindowLocator;

public class PrinterPropertiesDialog extends ButtonDialog {
    JFrame parent;
    boolean valid;
    String text;
    PrinterSettingsPanel settingsPanel;

    /**
     * The vector and n go straight to PrinterSettingsPanel. setVisible(true) comes last, so the
     * content is built and placed before the dialog appears.
     */
    public PrinterPropertiesDialog(JFrame frame, PrinterSettings printerSettings, Vector vector, int n) {
        super(frame, "Printer Properties");
        this.valid = false;
        this.text = null;
        this.parent = frame;
        this.settingsPanel = new PrinterSettingsPanel(printerSettings, vector, n);
        this.buildContent();
        this.setVisible(true);
    }

    public PrinterPropertiesDialog(JFrame jFrame, PrinterSettings printerSettings, int n) {
        this(jFrame, printerSettings, null, n);
    }

    public PrinterPropertiesDialog(JFrame jFrame, PrinterSettings printerSettings) {
        this(jFrame, printerSettings, null, 0);
    }

    /**
     * pack runs before centering so the window size is known. Any exception is only printed, and
     * the constructor still shows the dialog.
     */
    public void buildContent() {
        try {
            this.addToMessagePanel(this.settingsPanel.getPanel(), "Center");
            this.pack();
            this.settingsPanel.attach(this);
            this.setResizable(true);
            WindowLocator.centerOnFrame(this.parent, this);
            this.setResizable(false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public boolean isValid() {
        return this.valid;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // A true result means the panel consumed the event, so the ok and cancel handling below is
        // skipped.
        if (this.settingsPanel.handleAction(actionEvent)) {
            return;
        }
        if (actionEvent.getActionCommand().equals("ok")) {
            // validateInput is called again in each branch, so a result of 4 makes it run four
            // times. Codes 1 to 4 pick an error message and keep the dialog open; any other code
            // accepts the input.
            if (this.settingsPanel.validateInput() == 1) {
                JOptionPane.showMessageDialog(this, this.settingsPanel.resources.getMessage("nameAlreadyUsed"), this.settingsPanel.resources.getTitle("nameAlreadyUsed"), JOptionPane.ERROR_MESSAGE);
            } else if (this.settingsPanel.validateInput() == 2) {
                JOptionPane.showMessageDialog(this, this.settingsPanel.resources.getMessage("invalidName"), this.settingsPanel.resources.getTitle("invalidChars"), JOptionPane.ERROR_MESSAGE);
            } else if (this.settingsPanel.validateInput() == 3) {
                JOptionPane.showMessageDialog(this, this.settingsPanel.resources.getMessage("invalidDesc"), this.settingsPanel.resources.getTitle("invalidChars"), JOptionPane.ERROR_MESSAGE);
            } else if (this.settingsPanel.validateInput() == 4) {
                JOptionPane.showMessageDialog(this, this.settingsPanel.resources.getMessage("invalidIP"), this.settingsPanel.resources.getTitle("invalidIP"), JOptionPane.ERROR_MESSAGE);
            } else {
                this.valid = true;
                this.setVisible(false);
            }
        } else {
            // Any command other than "ok" hides the dialog without setting valid, so isValid stays
            // false.
            this.setVisible(false);
        }
    }
}

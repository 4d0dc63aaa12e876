package com.dalvivik.pma.event;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.ui.DialogPlacer;

/**
 * Dialog that shows the printer properties panel.
 */
@SuppressWarnings("serial")
public class PrinterPropertiesDialog extends BaseDialog {
    JFrame				   parent;
    boolean                valid = false;
    String                 printerName = null;
    
    PrinterPropertiesPanel panel;

    /**
     * Constructor
     * 
     * @param parent JFrame
     * @param device PrinterConfig
     * @param nameList Vector
     * @param flags int
     */
    public PrinterPropertiesDialog (JFrame parent, PrinterConfig device, Vector nameList, int flags) {
        super (parent, "Printer Properties");
        this.parent = parent;
        panel = new PrinterPropertiesPanel (device, nameList, flags);
        populate ();
        // The dialog is shown from inside the constructor, once populate has finished.
        this.setVisible (true);
    }

    /**
     * Constructor
     * 
     * @param parent JFrame
     * @param device PrinterConfig
     * @param flags int
     */
    public PrinterPropertiesDialog (JFrame parent, PrinterConfig device, int flags) {
        this (parent, device, null, flags);
    }
    
    /**
     * Constructor
     * 
     * @param parent JFrame
     * @param device PrinterConfig
     */
    public PrinterPropertiesDialog (JFrame parent, PrinterConfig device) {
        // A flags value of 0 omits the identification and information tabs but builds the serial
        // tab.
        this (parent, device, null, 0);
    }
    
    /**
	 * Method that creates the dialog.
	 */
    @Override
    public void populate ()  {
        try {
            this.addToCenter (panel.createTabs (), "Center");
            pack ();
            // The listener is attached only after createTabs has built the panel containing the
            // default button.
            panel.addDefaultListener (this);
            // The dialog is made resizable while it is placed, then locked to its packed size.
            setResizable (true);
            DialogPlacer.place (parent, this);
            setResizable (false);
        }
        catch (Exception e) {
            // A failure while building the tabs is only printed. The constructor still shows the
            // dialog.
            e.printStackTrace ();
        }
    }

    /**
	 * Method that returns true if the dialog is valid.
     *
	 * @return True if the dialog is valid
	 */
    @Override
    public boolean isValid ()  {
        return valid;
    }

    /**
	 * Method that does an action performed for this panel. Updates the dialog.
     *
	 * @param event Event to be performed
	 */
    @Override
    public void actionPerformed (ActionEvent event) {
        // The default button is checked first, so it never closes the dialog.
        if (panel.handleDefaultButton (event))
            return;
        else if (event.getActionCommand().equals ("ok")) {
            int result = panel.validateInput ();
            if (result == 1) {
                JOptionPane.showMessageDialog (this, panel.messages.getMessage ("nameAlreadyUsed"), 
                    panel.messages.getTitle ("nameAlreadyUsed"), JOptionPane.ERROR_MESSAGE);
            } else if (result == 2) {
                JOptionPane.showMessageDialog (this, panel.messages.getMessage ("invalidName"), 
                    panel.messages.getTitle ("invalidChars"), JOptionPane.ERROR_MESSAGE);
            } else if (result == 3) {
                JOptionPane.showMessageDialog (this, panel.messages.getMessage ("invalidDesc"), 
                    panel.messages.getTitle ("invalidChars"), JOptionPane.ERROR_MESSAGE);
            } else if (result == 4) {
                JOptionPane.showMessageDialog (this, panel.messages.getMessage ("invalidIP"), 
                    panel.messages.getTitle ("invalidIP"), JOptionPane.ERROR_MESSAGE);
            } else {
                // The result is marked valid only when validateInput returns 0. Error results keep
                // the dialog open.
                valid = true;
                setVisible (false);
            }
        }
        else setVisible (false);
    }
}

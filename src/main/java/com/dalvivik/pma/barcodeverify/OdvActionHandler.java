/*
 * Swing action that routes a command to the printers frame by its Name value. Each of ten known
 * names calls one matching frame handler. odvCreateRpt maps to odvRptCreate_actionPerformed and
 * odvCreateRptSel to odvRptCreateSel_actionPerformed. Any other name shows an information dialog
 * over the given JFrame.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

class OdvActionHandler extends AbstractAction {

    public OdvActionHandler(OdvPrintersFrame barcodeprintersframe, JFrame jframe, String s) {
        super(s);
        printersFrame = barcodeprintersframe;
        frame = jframe;
    }

    public void actionPerformed(ActionEvent actionevent) {
        // "Name" is the Action.NAME key, so this is the string passed to super(s) unless putValue
        // has changed it since.
        String s = getValue("Name").toString();
        if (s.equals("odvStartAll")) {
            printersFrame.odvStartAll_actionPerformed();
        }
        else
        if (s.equals("odvStopAll")) {
            printersFrame.odvStopAll_actionPerformed();
        }
        else
        if (s.equals("odvData")) {
            printersFrame.odvData_actionPerformed();
        }
        else
        if (s.equals("odvRptSel")) {
            printersFrame.odvRptSel_actionPerformed();
        }
        else
        if (s.equals("odvRptAll")) {
            printersFrame.odvRptAll_actionPerformed();
        }
        else
        if (s.equals("odvCreateRpt")) {
            printersFrame.odvRptCreate_actionPerformed();
        }
        else
        if (s.equals("odvCreateRptSel")) {
            printersFrame.odvRptCreateSel_actionPerformed();
        }
        else
        if (s.equals("addOdvPtrs")) {
            printersFrame.addOdvPtrs_actionPerformed();
        }
        else
        if (s.equals("rmOdvPtrs")) {
            printersFrame.rmOdvPtrs_actionPerformed();
        }
        else
        if (s.equals("histFileProps")) {
            printersFrame.histFileProps_actionPerformed();
        } else {
            JOptionPane.showMessageDialog(frame, (new StringBuffer()).append("No action defined yet for ").append(s).toString(), "Message", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    JFrame frame;
    private final OdvPrintersFrame printersFrame;
}

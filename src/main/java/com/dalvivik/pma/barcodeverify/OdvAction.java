/*
 * Routes a Swing action to the owner frame's handler by matching its NAME value, which is the text
 * given to the constructor. Ten names are mapped; any other name shows an information dialog over
 * parent that names it.
 */
package com.dalvivik.pma.barcodeverify;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;

class OdvAction extends AbstractAction {

    private final OdvPrintersFrame owner;
    /**
     * Used only as the parent of the dialog for unmatched names.
     */
    JFrame parent;

    public OdvAction(OdvPrintersFrame owner, JFrame parent, String text) {
        super(text);
        this.owner = owner;
        this.parent = parent;
    }

    public void actionPerformed(ActionEvent evt) {
        // NAME is set by super(text), so the display text is also the routing key; changing that
        // text stops the match.
        String action = getValue(Action.NAME).toString();

        if (action.equals("odvStartAll")) {
            owner.odvStartAll_actionPerformed();
        } else if (action.equals("odvStopAll")) {
            owner.odvStopAll_actionPerformed();
        } else if (action.equals("odvData")) {
            owner.odvData_actionPerformed();
        } else if (action.equals("odvRptSel")) {
            owner.odvRptSel_actionPerformed();
        } else if (action.equals("odvRptAll")) {
            owner.odvRptAll_actionPerformed();
        } else if (action.equals("odvCreateRpt")) {
            owner.odvRptCreate_actionPerformed();
        } else if (action.equals("odvCreateRptSel")) {
            owner.odvRptCreateSel_actionPerformed();
        } else if (action.equals("addOdvPtrs")) {
            owner.addOdvPtrs_actionPerformed();
        } else if (action.equals("rmOdvPtrs")) {
            owner.rmOdvPtrs_actionPerformed();
        } else if (action.equals("histFileProps")) {
            owner.histFileProps_actionPerformed();
        } else {
            JOptionPane.showMessageDialog(parent, "No action defined for " + action,
                    "Message", JOptionPane.INFORMATION_MESSAGE);
        }
    }
}

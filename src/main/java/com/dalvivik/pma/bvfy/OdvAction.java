/*
 * Routes an invoked Swing action to the matching handler on the shared OdvPrintersFrame, and the
 * action's name selects the handler. That name is the one passed at construction, so the strings
 * tested here must match the names used where the actions are built.
 */
package com.dalvivik.pma.bvfy;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

class OdvAction extends AbstractAction {
	/**
	 * Parent window for the fallback message dialog; every matched handler runs on printersFrame
	 * instead.
	 */
	JFrame frame2;
    final OdvPrintersFrame printersFrame;

    public OdvAction(OdvPrintersFrame printersFrame, JFrame inFrame, String inName) {
        super(inName);
        this.printersFrame = printersFrame;
        frame2 = inFrame;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // The constructor's super(inName) stored the name under the NAME key, whose value is
        // "Name", so this reads back the name the action was built with.
        String actionName = getValue("Name").toString();
        if (actionName.equals("odvStartAll")) {
            this.printersFrame.odvStartAll_actionPerformed();
        } else if (actionName.equals("odvStopAll")) {
            this.printersFrame.odvStopAll_actionPerformed();
        } else if (actionName.equals("odvData")) {
            this.printersFrame.odvData_actionPerformed();
        } else if (actionName.equals("odvRptSel")) {
            this.printersFrame.odvRptSel_actionPerformed();
        } else if (actionName.equals("odvRptAll")) {
            this.printersFrame.odvRptAll_actionPerformed();
        } else if (actionName.equals("odvCreateRpt")) {
            this.printersFrame.odvRptCreate_actionPerformed();
        } else if (actionName.equals("odvCreateRptSel")) {
            this.printersFrame.odvRptCreateSel_actionPerformed();
        } else if (actionName.equals("addOdvPtrs")) {
            this.printersFrame.addOdvPtrs_actionPerformed();
        } else if (actionName.equals("rmOdvPtrs")) {
            this.printersFrame.rmOdvPtrs_actionPerformed();
        } else if (actionName.equals("histFileProps")) {
        	this.printersFrame.histFileProps_actionPerformed();
        } else if (actionName.equals("epcSimpleRpt")) {
        	this.printersFrame.simpleRpt_actionPerformed();
        } else if (actionName.equals("enableLog")  || actionName.equals("disableLog")) {
        	this.printersFrame.odvErrorLog_actionPerformed(actionName);
        } else {
            JOptionPane.showMessageDialog(frame2, "No action defined for " + actionName, "Message", JOptionPane.INFORMATION_MESSAGE);
        }

    }
}

/*
 * Routes a Swing action to a handler method on the printers frame, chosen by the action's name.
 * The name is fixed at construction through AbstractAction, and actionPerformed reads it back on
 * each event.
 */
package com.dalvivik.pma.dbbacklog;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

//////////////////////////////////////////////////////////////////////////////////////////////////
//
//  OdvAction.java
//
//////////////////////////////////////////////////////////////////////////////////////////////////

class OdvAction extends AbstractAction {
    /**
     * Parent of the fallback dialog for unknown names.
     */
    JFrame owner;
    private final OdvPrintersFrame printersFrame;

    public OdvAction(final OdvPrintersFrame printersFrame, final JFrame owner, final String name) {
        super(name);
        this.printersFrame = printersFrame;
        this.owner = owner;
    }

   /**
    * actionPerformed
    * 
 * @param _event
    *         ActionEvent
    */
   @Override
   public void actionPerformed(ActionEvent _event) {
      // getValue("Name") returns the name passed to super. Some names differ from their handlers:
      // odvCreateRpt calls odvRptCreate_actionPerformed, and epcSimpleRpt calls
      // simpleRpt_actionPerformed.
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
      } else {
         // Any other name only shows an information dialog naming it, and no frame method is
         // called.
         JOptionPane.showMessageDialog(this.owner, "No action defined for " + actionName, "Message", JOptionPane.INFORMATION_MESSAGE);
      }
   }

}

/*
 * Dispatches menu actions for the printers frame. The string given at construction becomes the
 * action's Name, which is both the menu label and the key compared in actionPerformed. Each known
 * key calls the matching handler on the OdvPrintersFrame. Any other key shows an information
 * dialog on the frame.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

class OdvMenuAction extends AbstractAction
{

    JFrame   frame;

    public OdvMenuAction(OdvPrintersFrame _outer, JFrame _frame, String _ms)
    {
        super(_ms);
        outer = _outer;
        frame = _frame;
    }

    public void actionPerformed(ActionEvent _ev)
    {
        Object _source = _ev.getSource();
        // "Name" is the key the Action interface uses for NAME, so this reads back the string
        // passed to super in the constructor. If a key is added here, the menu must also be built
        // with the same string.
        String _act = getValue("Name").toString();

        if(_act.equals("odvStartAll"))
            outer.odvStartAll_actionPerformed();
        else
        if(_act.equals("odvStopAll"))
            outer.odvStopAll_actionPerformed();
        else
        if(_act.equals("odvData"))
            outer.odvData_actionPerformed();
        else
        if(_act.equals("odvRptSel"))
            outer.odvRptSel_actionPerformed();
        else
        if(_act.equals("odvRptAll"))
            outer.odvRptAll_actionPerformed();
        else
        if(_act.equals("addOdvPtrs"))
            outer.addOdvPtrs_actionPerformed();
        else
        if(_act.equals("rmOdvPtrs"))
            outer.rmOdvPtrs_actionPerformed();
        else
        if(_act.equals("histFileProps"))
            outer.histFileProps_actionPerformed();
        else
            JOptionPane.showMessageDialog(frame, "No action defined yet for "+_act, "Message", JOptionPane.INFORMATION_MESSAGE);
    }

    private final OdvPrintersFrame outer;
}

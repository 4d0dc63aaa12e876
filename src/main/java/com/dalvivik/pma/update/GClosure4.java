package com.dalvivik.pma.update;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Default-radio handler: the action command holds the section index.
 */
class GClosure4 implements ActionListener
{
    private final UpdateSettingsDialog.ConfigSettingsDialog owner;

    GClosure4(UpdateSettingsDialog.ConfigSettingsDialog configsettingsdialog)
    {
        super();
        owner = configsettingsdialog;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        int i = Integer.parseInt(actionevent.getActionCommand());
        int j = 0;
        // Finds the last flagged section, keeping the previous default in case the new choice is
        // refused.
        for (int i1 = 0; i1 < owner.selectedFlags.length; i1++)
        {
            if (!owner.selectedFlags[i1])
                continue;
            j = i1;
        }

        owner.clearFlags();
        // A section can be the default only if present in the config and checked; otherwise the
        // previous default is restored.
        if (owner.configInfo.configLoaded[i] && owner.checkBoxes[i].isSelected())
        {
            owner.defaultRadios[i].setSelected(true);
            owner.selectedFlags[i] = true;
        }
        else
        {
            owner.defaultRadios[j].setSelected(true);
            owner.selectedFlags[j] = true;
        }
    }
}

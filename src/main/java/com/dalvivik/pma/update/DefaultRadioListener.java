/*
 * Keeps exactly one default radio selected when the user clicks one. The action command carries
 * the section index. A click is accepted only if that section is loaded and its download checkbox
 * is ticked. Otherwise the previous default is restored.
 */
package com.dalvivik.pma.update;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DefaultRadioListener implements ActionListener
{
    private final UpdateSettingsDialog.ConfigSettingsDialog owner;

    DefaultRadioListener(UpdateSettingsDialog.ConfigSettingsDialog settingsDialog)
    {
        super();
        owner = settingsDialog;
    }

    public void actionPerformed(ActionEvent event)
    {
        int section = Integer.parseInt(event.getActionCommand());
        int previousDefault = 0;
        // The previous default is the last index whose flag is set, or 0 when none is set. For
        // example, flags [false, true, false] give 1.
        for (int i1 = 0; i1 < owner.selectedFlags.length; i1++)
        {
            if (!owner.selectedFlags[i1])
                continue;
            previousDefault = i1;
        }

        owner.clearFlags();
        // For example, with previous default 1, clicking section 2 with its checkbox unticked
        // reselects radio 1 and restores flag 1.
        if (owner.configInfo.configLoaded[section] && owner.checkBoxes[section].isSelected())
        {
            owner.defaultRadios[section].setSelected(true);
            owner.selectedFlags[section] = true;
        }
        else
        {
            owner.defaultRadios[previousDefault].setSelected(true);
            owner.selectedFlags[previousDefault] = true;
        }
    }
}

/*
 * Reacts to a download checkbox toggle, whose action command is the section index. It keeps the
 * default radio and selectedFlags pointing at a valid section. If validateSelection rejects the
 * state, the clicked section becomes the default. If the current default was just unticked, the
 * default moves to another section. A pending validationFailed flag is also resolved here.
 */
package com.dalvivik.pma.update;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DownloadCheckBoxListener implements ActionListener
{
    private final UpdateSettingsDialog.ConfigSettingsDialog owner;

    DownloadCheckBoxListener(UpdateSettingsDialog.ConfigSettingsDialog settingsDialog)
    {
        super();
        owner = settingsDialog;
    }

    public void actionPerformed(ActionEvent event)
    {
        int section = Integer.parseInt(event.getActionCommand());
        // The default is moved here only when the owner's validation passes. The else branch
        // handles a rejected selection.
        if (owner.validateSelection())
        {
            // The default was unchecked: move it to the first checked, present section
            if (!owner.checkBoxes[section].isSelected() && owner.defaultRadios[section].isSelected())
            {
                // Only loaded, ticked sections qualify. If none does, the radio and flags are left
                // as they were.
                for (int j = 0; j < owner.checkBoxes.length; j++)
                    if (owner.configInfo.configLoaded[j] && owner.checkBoxes[j].isSelected())
                    {
                        owner.defaultRadios[j].setSelected(true);
                        owner.clearFlags();
                        owner.selectedFlags[j] = true;
                        return;
                    }

            }
            else if (owner.validationFailed)
            {
                // After an earlier failed validation, the clicked section becomes the default. The
                // flag is then reset, so this happens only once.
                owner.defaultRadios[section].setSelected(true);
                owner.clearFlags();
                owner.selectedFlags[section] = true;
                owner.validationFailed = false;
            }
        }
        else
        {
            // When validation fails, the clicked section becomes the default. Radio, flags and
            // section then agree.
            owner.defaultRadios[section].setSelected(true);
            owner.clearFlags();
            owner.selectedFlags[section] = true;
        }
    }
}

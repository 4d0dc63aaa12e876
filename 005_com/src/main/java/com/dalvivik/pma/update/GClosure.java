package com.dalvivik.pma.update;

import com.dalvivik.pma.cfg.ConfigFiles;
import com.dalvivik.pma.cfg.PrinterConfig;
import com.dalvivik.pma.ui.ActionRegistry;
import com.dalvivik.pma.util.PpmUtils;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Loads saved printer settings from a file or zip once, then shows the config settings dialog for
 * them.
 */
class GClosure extends Thread
{
    private final String configFileName;
    private final UpdateSettingsDialog owner;

    GClosure(UpdateSettingsDialog updatesettingsdialog, String s)
    {
        super();
        owner = updatesettingsdialog;
        configFileName = s;
    }

    public void run()
    {
        // Settings are read only on the first call; later calls reuse the loaded model and go
        // straight to the dialog.
        if (!owner.model.readConfigSettings)
        {
          JOptionPane jOptionPane = new JOptionPane(ResourceHolder.resources.getMessage("loadSettings"),
              JOptionPane.INFORMATION_MESSAGE);
          JDialog jdialog = jOptionPane.createDialog(owner.parentFrame, "");

            (new GClosure2(this, jdialog)).start();
            // The old model releases its resources before it is replaced.
            if (owner.model.previousDataModel != null)
            {
                owner.model.previousDataModel.releaseResources();
                owner.model.previousDataModel = null;
            }
            owner.model.previousDataModel = new PrinterConfig();
            boolean flag = false;
            File file = new File(configFileName);
            File file1 = null;
            if (PpmUtils.isZipFile(file))
            {
                try
                {
                    ZipFile zipfile = new ZipFile(file);
                    // Inside a zip only the ptrConfigs.cfg entry is used; if it is missing or the
                    // zip cannot be read, the file itself is parsed.
                    file1 = PpmUtils.getFileFromZip(zipfile, "ptrConfigs.cfg");
                }
                catch (IOException ioexception)
                {
                    System.out.println((new StringBuffer()).append("Error reading Zip file => ").append(ioexception.getMessage()).toString());
                }
            }
            if (file1 == null)
                file1 = file;
            // Sectioned format is tried first; a null result falls back to the ConfigFiles loader.
            byte abyte0[][] = owner.model.previousDataModel.readConfigSections(file1);
            if (abyte0 != null)
                flag = owner.model.previousDataModel.parseSections(abyte0);
            else
            flag = ConfigFiles.getInstance().loadInto(file1, owner.model.previousDataModel);
            // Hides the progress message before either the result dialog or the error dialog
            // appears.
            jdialog.setVisible(false);
            if (flag)
            {
                // Each section is marked for download exactly when it was present in the loaded
                // file.
                for (int i = 0; i < owner.model.previousDataModel.sectionsPresent.length; i++)
                    if (owner.model.previousDataModel.sectionsPresent[i])
                        owner.model.configsToDownload[i] = true;
                    else
                        owner.model.configsToDownload[i] = false;

                owner.model.selectedPwrUpNum = owner.model.previousDataModel.powerUpNum;
                owner.model.readConfigSettings = true;
            } else
            {
                // Message type 0 is JOptionPane.ERROR_MESSAGE; on failure the settings-dialog
                // still opens with the partly filled model.
                JOptionPane.showMessageDialog(owner.parentFrame, ResourceHolder.resources.getMessage("loadSettingError"), ResourceHolder.resources.getTitle("loadError"), 0);
            }
        }
        UpdateSettingsDialog.ConfigSettingsDialog configsettingsdialog = owner.new ConfigSettingsDialog(owner.parentFrame, owner.model.previousDataModel);
        ActionRegistry.positionDialog(owner.parentFrame, configsettingsdialog);
        configsettingsdialog.setVisible(true);
    }
}

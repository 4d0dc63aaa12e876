/*
 * Opens the configuration settings dialog, loading the settings first if they have not been read
 * yet. The selected file may be a zip, in which case its ptrConfigs.cfg entry is used, or a plain
 * config file. Loading replaces owner.updateable.previousDataModel and copies the loaded flags
 * into configsToDownload. It also records the power-up config and sets readConfigSettings so later
 * runs skip loading. A loading message stays visible during the read. The dialog opens in every
 * case, built over whatever model is current.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.cfg.PmaCfgFileAccess;
import com.dalvivik.pma.cfg.PmaCfgDataModel;
import com.dalvivik.pma.gui.ActionRegistry;
import com.dalvivik.pma.util.PpmUtils;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

class ConfigSettingsOpener extends Thread
{
    private final String configFileName;
    private final UpdateSettingsDialog owner;

    ConfigSettingsOpener(UpdateSettingsDialog settingsDialog, String fileName)
    {
        super();
        owner = settingsDialog;
        configFileName = fileName;
    }

    public void run()
    {
        // Once settings have been read successfully, the dialog reopens over the existing model
        // without touching the file again.
        if (!owner.updateable.readConfigSettings)
        {
          JOptionPane jOptionPane = new JOptionPane(UpdatePrinterFrame.resources.getMessage("loadSettings"),
              JOptionPane.INFORMATION_MESSAGE);
          JDialog loadingDialog = jOptionPane.createDialog(owner.parentFrame, "");

            (new LoadingMessageShower(this, loadingDialog)).start();
            // The old model is disposed before being replaced, so only one model is held at a
            // time.
            if (owner.updateable.previousDataModel != null)
            {
                owner.updateable.previousDataModel.dispose();
                owner.updateable.previousDataModel = null;
            }
            owner.updateable.previousDataModel = new PmaCfgDataModel();
            boolean loaded = false;
            File file = new File(configFileName);
            File cfgFile = null;
            if (PpmUtils.isZipFile(file))
            {
                try
                {
                    ZipFile zipFile = new ZipFile(file);
                    // If the zip cannot be read, or lacks the entry, cfgFile stays null.
                    cfgFile = PpmUtils.getFileFromZip(zipFile, "ptrConfigs.cfg");
                }
                catch (IOException ex)
                {
                    System.out.println((new StringBuffer()).append("Error reading Zip file => ").append(ex.getMessage()).toString());
                }
            }
            // The fallback treats the original file itself as the config, which covers non-zip
            // files and failed zip extraction.
            if (cfgFile == null)
                cfgFile = file;
            // When open yields raw sections they are parsed directly. A null result falls back to
            // reading the file through PmaCfgFileAccess.
            byte sections[][] = owner.updateable.previousDataModel.open(cfgFile);
            if (sections != null)
                loaded = owner.updateable.previousDataModel.parseRaw(sections);
            else
            loaded = PmaCfgFileAccess.getAccess().readCfgs(cfgFile, owner.updateable.previousDataModel);
            // The loading message is hidden on both success and failure, before any error dialog
            // appears.
            loadingDialog.setVisible(false);
            if (loaded)
            {
                // Each download flag mirrors the corresponding loaded flag. For example, loaded
                // [true, false, true] gives download [true, false, true]. configsToDownload must
                // be at least as long as configLoaded.
                for (int i = 0; i < owner.updateable.previousDataModel.configLoaded.length; i++)
                    if (owner.updateable.previousDataModel.configLoaded[i])
                        owner.updateable.configsToDownload[i] = true;
                    else
                        owner.updateable.configsToDownload[i] = false;

                owner.updateable.selectedPwrUpNum = owner.updateable.previousDataModel.powerUpConfig;
                owner.updateable.readConfigSettings = true;
            } else
            {
                // On failure readConfigSettings stays false, so the next run retries the load. The
                // dialog below still opens, over the freshly created model.
                JOptionPane.showMessageDialog(owner.parentFrame, UpdatePrinterFrame.resources.getMessage("loadSettingError"), UpdatePrinterFrame.resources.getTitle("loadError"), JOptionPane.ERROR_MESSAGE);
            }
        }
        // This is reached both after loading and when loading was skipped.
        UpdateSettingsDialog.ConfigSettingsDialog configDialog = new UpdateSettingsDialog.ConfigSettingsDialog(owner, owner.parentFrame, owner.updateable.previousDataModel);
        ActionRegistry.positionDialog(owner.parentFrame, configDialog);
        configDialog.setVisible(true);
    }
}

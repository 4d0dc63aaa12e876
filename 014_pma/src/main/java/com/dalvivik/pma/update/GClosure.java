/*
 * Loads printer configuration settings on a background thread and then opens the configuration
 * selector dialog. While settings have not yet been read, it shows a loading notice and builds a
 * fresh ConfigModel. The model is read from the named file, or from its "ptrConfigs.cfg" entry
 * when the file is a zip. On success it copies the model's enabled flags into configsToDownload
 * and its power-up number into selectedPwrUpNum. Every run ends by showing a ConfigSelectorDialog
 * over the parent window for the model held in settings.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.cfg.ConfigFileReader;
import com.dalvivik.pma.cfg.ConfigModel;
import com.dalvivik.pma.util.PpmUtils;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

class GClosure extends Thread
{
   private final ConfigSettingsStep owner;
   private final String configFileName;

   GClosure(ConfigSettingsStep step, String configFileName)
   {
      owner = step;
      this.configFileName = configFileName;
   }

   public void run()
   {
      //
      // its our first time here, read the config to alternate db
      //
      int max = 0;
      // readConfigSettings becomes true only after a successful load, so a failed load is tried
      // again on the next run.
      if (!owner.settings.readConfigSettings)
      {
         JOptionPane pane = new JOptionPane(UpdateStrings.messages.getMessage("loadSettings"), JOptionPane.INFORMATION_MESSAGE);
         JDialog dialog = pane.createDialog(owner.parentWindow, "");
         // GClosure2 is given the notice dialog and started on its own thread, and this thread
         // hides the dialog once loading ends, whether or not it succeeded.
         new GClosure2(this, dialog).start();

         // release is called on any earlier model before its reference is replaced.
         if (owner.settings.previousDataModel != null)
         {
            owner.settings.previousDataModel.release();
            owner.settings.previousDataModel = null;
         }
         owner.settings.previousDataModel = new ConfigModel();
         File tmpConfigFile = new File(configFileName);
         File tempFile = null;
         // For a zip file, the config entry is pulled out into tempFile; on IOException or a null
         // result, the code falls through and reads the original file directly.
         if (PpmUtils.isZipFile(tmpConfigFile))
         {
            try
            {
               ZipFile zipFile = new ZipFile(tmpConfigFile);
               tempFile = PpmUtils.getFileFromZip(zipFile, "ptrConfigs.cfg");
            }
            catch (IOException e)
            {
               System.out.println("Error reading Zip file => " + e.getMessage());
            }
         }

         if (tempFile == null)
         {
            tempFile = tmpConfigFile;
         }

         // readConfigData returning non-null data goes through loadConfigData, and null falls back
         // to ConfigFileReader parsing the file into the same model; ok records which path
         // succeeded.
         byte[][] data = owner.settings.previousDataModel.readConfigData(tempFile);
         boolean ok = false;
         if (data != null)
         {
            ok = owner.settings.previousDataModel.loadConfigData(data);
         }
         else
         {
            ok = ConfigFileReader.getInstance().readConfigFile(tempFile, owner.settings.previousDataModel);
         }

         dialog.setVisible(false);

         if (ok)
         {
            // The loop runs over enabledConfigs.length, so configsToDownload must be at least that
            // long; enabledConfigs {true,false,true} sets configsToDownload[0..2] to
            // true,false,true.
            for (int i = 0; i < owner.settings.previousDataModel.enabledConfigs.length; i++)
            {
               if (owner.settings.previousDataModel.enabledConfigs[i])
               {
                  owner.settings.configsToDownload[i] = true;
               } //if
               else
               {
                  owner.settings.configsToDownload[i] = false;
               }
            } //for
            owner.settings.selectedPwrUpNum = owner.settings.previousDataModel.powerUpConfigNum;
            owner.settings.readConfigSettings = true;
         } //if
         else
         {
            JOptionPane.showMessageDialog(owner.parentWindow,
                                          UpdateStrings.messages.getMessage("loadSettingError"),
                                          UpdateStrings.messages.getTitleText("loadError"),
                                          JOptionPane.ERROR_MESSAGE);

         } //else
      } //if

      // Runs even after a failed load, when the selector gets the partly loaded model, and on
      // later runs it reuses the model already held.
      ConfigSettingsStep.ConfigSelectorDialog configSelector =
         new ConfigSettingsStep.ConfigSelectorDialog(owner, owner.parentWindow,
                                                     owner.settings.previousDataModel);
      com.dalvivik.pma.SwingUtil.Dialogs.positionDialog(owner.parentWindow, configSelector);
      configSelector.setVisible(true);
   }
}

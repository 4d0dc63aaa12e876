/*
 * Loads a printer configuration file into a new data model on its own thread, then shows the
 * settings dialog for that model. When readConfigSettings is false, it shows a loading message,
 * replaces previousDataModel, and takes ptrConfigs.cfg out of the file if the path is a zip. It
 * then parses the file and, on success, copies the loaded flags and power-up number into the
 * owner's update properties. The settings dialog opens whether or not the read succeeded.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.cfg.PmaCfgDataModel;
import com.dalvivik.pma.cfg.PmaCfgFileAccess;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.util.PpmUtils;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** Reads in the config file and shows the config settings dialog */
class ConfigSettingsLoader extends Thread {
  private final ConfigUpdateDialog owner;
  private final String     configFileName;

  ConfigSettingsLoader(ConfigUpdateDialog owner, String configPath) {
    this.owner = owner;
    this.configFileName = configPath;
  }

  @Override
  public void run() {
    boolean success = false;
    // The read is skipped while the cache flag holds; ConfigUpdateDialog clears the flag when a
    // different configuration name is chosen.
    if (!owner.updateProperties.readConfigSettings) {
      JDialog loading = new JOptionPane(UpdatePrinterFrame.resources.getMessage("loadSettings"), JOptionPane.INFORMATION_MESSAGE).createDialog(owner.parentFrame, "");
      // createDialog gives a modal dialog, so its setVisible call blocks the indicator thread
      // instead of this loader.
      new LoadingIndicator(this, loading).start();

      /* cleanup previous model from memory */
      if (owner.updateProperties.previousDataModel != null) {
        owner.updateProperties.previousDataModel.dispose();
        owner.updateProperties.previousDataModel = null;
      }
      owner.updateProperties.previousDataModel = new PmaCfgDataModel();
      File pfile = new File(configFileName);
      File theFile = null;
      if (PpmUtils.isZipFile(pfile)) {
        try {
          ZipFile zipFile = new ZipFile(pfile);
          // If the zip cannot be read, theFile stays null and the plain path is used below.
          theFile = PpmUtils.getFileFromZip(zipFile, "ptrConfigs.cfg");
        } catch (IOException ex) {

          System.out.println("Error reading Zip file => " + ex.getMessage());
        }
      }
      // Non-zip paths, unreadable zips and a null result from the zip lookup all fall back to the
      // path itself.
      if (theFile == null) {
        theFile = pfile;
      }
      // A non-null section array is parsed directly; null falls back to reading through
      // PmaCfgFileAccess.
      byte[][] theSections = owner.updateProperties.previousDataModel.open(theFile);
      if (theSections != null) {
        success = owner.updateProperties.previousDataModel.parseRaw(theSections);
      } else {
        success = PmaCfgFileAccess.getAccess().readCfgs(theFile, owner.updateProperties.previousDataModel);
      }

      // Hiding the loading dialog also returns the indicator thread's blocking setVisible call.
      loading.setVisible(false);

      if (success) { // config cfg file read successfully
        // Example: configLoaded {true,false,true} sets configsToDownload {true,false,true}.
        for (int i = 0; i < owner.updateProperties.previousDataModel.configLoaded.length; i++) {
          if (owner.updateProperties.previousDataModel.configLoaded[i]) {
            owner.updateProperties.configsToDownload[i] = true;
          } else {
            owner.updateProperties.configsToDownload[i] = false;
          }
        }
        owner.updateProperties.selectedPwrUpNum = owner.updateProperties.previousDataModel.powerUpConfig;
        // The flag is set only on success, so a failed read is retried on the next Settings click.
        owner.updateProperties.readConfigSettings = true;
      }
      if (!success) { // config cfg could not be read
        JOptionPane.showMessageDialog(owner.parentFrame, UpdatePrinterFrame.resources.getMessage("loadSettingError"),
            UpdatePrinterFrame.resources.getTitle("loadError"), JOptionPane.ERROR_MESSAGE);
      }
    } // end read config cfg if statement

    ConfigUpdateDialog.ConfigSettingsDialog configDlg = new ConfigUpdateDialog.ConfigSettingsDialog(owner, owner.parentFrame,
        owner.updateProperties.previousDataModel);
    WindowLocator.centerOnFrame(owner.parentFrame, configDlg);
    configDlg.setVisible(true); // display
  } // end Run

} // end Config Settings Loading Class

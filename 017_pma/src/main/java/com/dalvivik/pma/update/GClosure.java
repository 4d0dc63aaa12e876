/*
 * Loads saved configuration settings on its own thread, then opens the power-up selection dialog.
 * When the wizard's settings are not yet read, it shows a loading dialog, releases and replaces
 * the previous ConfigDataModel, and reads either the given file or a ptrConfigs.cfg entry
 * extracted from it when it is a zip. It then copies each configuration's validity into
 * configsToDownload and takes the power-up number. A failed load shows an error message instead,
 * and the dialog is built from previousDataModel in every case.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.cfg.ConfigDataModel;
import com.dalvivik.pma.cfg.ConfigFileReader;
import com.dalvivik.pma.gui.DialogHelper;
import com.dalvivik.pma.util.PpmUtils;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

class GClosure
  extends Thread
{
  private final String configFileName;
  private final UpdateWizard wizard;
  
  GClosure(UpdateWizard wizard, String configFileName)
  {
    this.wizard = wizard;
    this.configFileName = configFileName;
  }
  
  public void run()
  {
    int unused = 0;
    if (!wizard.updateSettings.readConfigSettings)
    {
      JOptionPane optionPane = new JOptionPane(UpdateFrame.resources.getMessage("loadSettings"), 1);
      // The dialog is handed to GClosure2 and is hidden again below once loading ends.
      final JDialog dialog = optionPane.createDialog(wizard.parentFrame, "");
      GClosure2 dialogThread = new GClosure2(this, dialog);
      
      dialogThread.start();
      if (wizard.updateSettings.previousDataModel != null)
      {
        // The old model is released before a fresh one takes its place.
        wizard.updateSettings.previousDataModel.release();
        wizard.updateSettings.previousDataModel = null;
      }
      wizard.updateSettings.previousDataModel = new ConfigDataModel();
      File configFile = new File(configFileName);
      File sourceFile = null;
      if (PpmUtils.isZipFile(configFile)) {
        try
        {
          ZipFile zipFile = new ZipFile(configFile);
          sourceFile = PpmUtils.getFileFromZip(zipFile, "ptrConfigs.cfg");
        }
        catch (IOException e)
        {
          System.out.println("Error reading Zip file => " + e.getMessage());
        }
      }
      // Falls back to the file itself when it is not a zip, the zip could not be opened, or no
      // entry was extracted.
      if (sourceFile == null) {
        sourceFile = configFile;
      }
      boolean loaded = false;
      // The block format is tried first; a null result sends the file to ConfigFileReader instead.
      byte[][] configBlocks = wizard.updateSettings.previousDataModel.readConfigBlocks(sourceFile);
      if (configBlocks != null) {
        loaded = wizard.updateSettings.previousDataModel.loadConfigBlocks(configBlocks);
      } else {
        loaded = ConfigFileReader.getInstance().read(sourceFile, wizard.updateSettings.previousDataModel);
      }
      // Hidden before any error dialog, so the two never show together.
      dialog.setVisible(false);
      if (loaded)
      {
        // Download flags mirror validity index by index; for example, validity [true, false, true]
        // gives flags [true, false, true].
        for (int i = 0; i < wizard.updateSettings.previousDataModel.configValid.length; i++) {
          if (wizard.updateSettings.previousDataModel.configValid[i]) {
            wizard.updateSettings.configsToDownload[i] = true;
          } else {
            wizard.updateSettings.configsToDownload[i] = false;
          }
        }
        wizard.updateSettings.selectedPwrUpNum = wizard.updateSettings.previousDataModel.powerUpConfigNum;
        // Marks settings as read, so a later run skips loading and reuses previousDataModel.
        wizard.updateSettings.readConfigSettings = true;
      }
      else
      {
        JOptionPane.showMessageDialog(wizard.parentFrame, UpdateFrame.resources.getMessage("loadSettingError"), UpdateFrame.resources.getTitle("loadError"), 0);
      }
    }
    UpdateWizard.PowerUpSelectDialog powerUpSelectDialog = new UpdateWizard.PowerUpSelectDialog(wizard, wizard.parentFrame, wizard.updateSettings.previousDataModel);
    
    DialogHelper.positionDialog(wizard.parentFrame, powerUpSelectDialog);
    powerUpSelectDialog.setVisible(true);
  }
}

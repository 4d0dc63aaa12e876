package com.dalvivik.pma.cfg;

import com.dalvivik.pma.util.DeletableFile;
import com.dalvivik.pma.util.PpmUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;

////////////////////////////////////////////////////////////////////////////////
/**
 *
 * This thread is used to load configuration information independently
 * from the GUI.
 */
class CClosure4 extends Thread
{
  private final File         configFile;
  private final ConfigEditor editor;

  //------------------------------------------------------------------------
  /**
   *
   * Constructor
   *
   * */
  CClosure4( ConfigEditor editor, File configFile)
  {
    this.editor     = editor;
    this.configFile = configFile;
  }
  //------------------------------------------------------------------------
  /**
   *
   * This is the actual method that is run as a separate thread.
   * The configuration file is read in and interpreted. Also,
   * if there are any rule files, they are read in as well.
   * Finally, the menus are reloaded.
   */
  public void run()
  {
      DeletableFile srFile = null;
      DeletableFile drFile = null;

      File ptrCfgFile = null;

      // A zip holds ptrConfigs.cfg and may hold srules.xml and drules.xml; any of them can be
      // missing.
      if ( PpmUtils.isZipFile( configFile))
      {
          try
          {
              ZipFile zFile = new ZipFile( configFile);

              srFile = PpmUtils.getFileFromZip( zFile, "srules.xml");
              drFile = PpmUtils.getFileFromZip( zFile, "drules.xml");

              ptrCfgFile = PpmUtils.getFileFromZip( zFile, "ptrConfigs.cfg");
          }
          catch ( IOException e)
          {
              System.out.println( "Error reading Zip file => " + e.getMessage());
          }
      }
                        
      // For a plain file, or a zip without ptrConfigs.cfg, the chosen file itself is read.
      if ( ptrCfgFile == null)
          ptrCfgFile =  configFile; 

      byte[][] cfgBytes = editor.currentConfig.loadConfigFile( ptrCfgFile);

      boolean fCheckSuccess = false;

      // CFG file loaded good...time to check its integrity.
      if ( cfgBytes != null)
          fCheckSuccess = editor.currentConfig.parseSections( cfgBytes);
      // Try to read the old CFG format
      else
      {
          // A null result from loadConfigFile falls back to the older format, which sets loadState
          // 2 on success.
          fCheckSuccess = ConfigFiles.getInstance().readLegacy( ptrCfgFile, editor.currentConfig);

          if ( fCheckSuccess)
              editor.currentConfig.loadState = 2;
      }

      // if we have good CFG file, read in the rules too
      if ( fCheckSuccess)
      {
    	  // Static rule files
          if( srFile != null)
          {
            FileInputStream fis = null;
            try
            {
              fis = new FileInputStream( srFile);
              // The model prefixes are set before any rules are read.
              editor.currentConfig.ruleFiles.setModelPrefixes( editor.currentConfig.getPrinterModelPrefixes());
              editor.currentConfig.ruleFiles.readStatic( fis, true);
              fis.close();
            }
            catch( IOException ex)
            {
              System.out.println( "Error reading static rules");
              try
              {
                if ( fis != null)
                  fis.close();
              }
              catch( IOException ioe){}
            }
          }
          // initialize the rule files empty
          else
          {
              editor.currentConfig.ruleFiles.setModelPrefixes( editor.currentConfig.getPrinterModelPrefixes());
              // With no static rules file the rules are cleared, so rules from an earlier file do
              // not remain.
              editor.currentConfig.ruleFiles.clear();
          }
          
          // Dynamic rule files
          if( drFile != null)
          {
              editor.currentConfig.ruleFiles.readDynamic( drFile);
          }
      }

      else
      {
        JOptionPane.showOptionDialog( null,
                "Invalid configuration file"
                                     + " "
                                     + configFile.getName()
                                     + "\n"
                				     +"Please choose another file to read.",
                                (ConfigEditor.bundle.getTitle( "error")),
                                -1,
                                JOptionPane.ERROR_MESSAGE,
            null,new Object[] {ConfigEditor.bundle.getText( "cancel")},ConfigEditor.bundle.getText( "cancel"));
      }

      // Menus are reloaded even on failure, passing the result.
      editor.loadMenus( fCheckSuccess, true, false, false, false);

      // Files taken from the zip are deleted after the menus load, whatever the result.
      if ( srFile != null)
      {    
    	  srFile.markForDeletion( true);
    	  srFile.deleteIfMarked();
      }
     
      if ( drFile != null)
      {
          drFile.markForDeletion( true);
          drFile.deleteIfMarked();
      }

      // A plain chosen file is not a DeletableFile and is kept.
      if ( ( ptrCfgFile != null) && ( ptrCfgFile instanceof DeletableFile))
      {
          ((DeletableFile)ptrCfgFile).markForDeletion( true);
          ((DeletableFile)ptrCfgFile).deleteIfMarked();
      }
  }
}

package com.dalvivik.pma.ia_custom;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * Delete unix_cid.txt from the user's home directory during install process
 */
public class UnixDeleteCID extends CustomCodeAction {
  private static final String INSTALL_MESSAGE = "";
  private static final String UNINSTALL_MESSAGE = "";

  private String pathName = "";

  public void UnixDeleteCID() {} 

  /**
   * The graphical installer calls the install method to instruct a
   * custom code action class to perform it's installation-time actions.
   */
  public void install(InstallerProxy ip) throws InstallException {

    String SEPARATOR;
    SEPARATOR = System.getProperty("file.separator");
    String pathName =  ip.substitute("$prop.user.home$")+SEPARATOR;
    String fileName = "unix_cid.txt"; 
    pathName += fileName;
    deleteFile(new File(pathName));
  }

  /**
   * The itbuilder calls the uninstall method to instruct a
   * custom code action class to perform it's uninstallation-time
   * actions.
   */
  public void uninstall(UninstallerProxy proxy) throws InstallException {
    
  }

  
  public void deleteFile(File file){

    try {
        // Delete the file
        if (file.isFile() ) {
          file.delete();
        }
    } catch (java.lang.SecurityException se) {}
  }
  
  /**
   * The graphical installer can query a custom code action class to
   * obtain an appropriate status message to display while the custom code's
   * install method is in progress.
   */
  public String getInstallStatusMessage() {
    return (INSTALL_MESSAGE);
  }

  /**
   * The itbuilder can query a custom code action class to
   * obtain an appropriate status message to display while the custom
   * code's uninstall method is in progress.
   **/
  public String getUninstallStatusMessage() {
    return (UNINSTALL_MESSAGE);
  }

  

}

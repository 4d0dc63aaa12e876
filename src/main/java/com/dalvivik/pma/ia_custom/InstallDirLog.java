package com.dalvivik.pma.ia_custom;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;

/**
 * Log the license file location at install time and delete the file at uninstall time
 */
public class InstallDirLog extends CustomCodeAction {
  private static final String INSTALL_MESSAGE = "";
  private static final String UNINSTALL_MESSAGE = "";

  private String pathName = "";

  public void InstallDirLog() { }

  /**
   * The graphical installer calls the install method to instruct a
   * custom code action class to perform it's installation-time actions.
   */
  public void install(InstallerProxy ip) throws InstallException {
    try {
    String SEPARATOR;
    SEPARATOR = System.getProperty("file.separator");

    String fileName = "licensePtnx.txt";

    pathName = ip.substitute("$USER_INSTALL_DIR$")+SEPARATOR+"odvmgr"+SEPARATOR+"licenses"+SEPARATOR;

    DataOutput outputstream = ip.getLogOutput();
    outputstream.writeUTF(pathName);
    outputstream.writeUTF(fileName);
    } catch (IOException e) {}


  }


  /**
   * The itbuilder calls the uninstall method to instruct a
   * custom code action class to perform it's uninstallation-time
   * actions.
   */
  public void uninstall(UninstallerProxy proxy) throws InstallException {
    String fileName = "";
    DataInput inputstream = proxy.getLogInput();
    try{
      String dirName = inputstream.readUTF();
      fileName = inputstream.readUTF();
      pathName = dirName + fileName;
      deleteFile(new File(pathName));
    } catch (IOException io) {
      io.printStackTrace();
    }

  }


  public void deleteFile(File file){

    try {
        // Delete the file
        if (file.isFile() ) {
          file.delete();
        }
    } catch (java.lang.SecurityException se) {
    }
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

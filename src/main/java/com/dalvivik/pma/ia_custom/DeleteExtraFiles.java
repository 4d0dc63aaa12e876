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
 * Delete LICENSE.txt and README.txt from the library directory
 */
public class DeleteExtraFiles extends CustomCodeAction {
  private static final String INSTALL_MESSAGE = "";
  private static final String UNINSTALL_MESSAGE = "";

  private String pathName = "";

  public void DeleteExtraFiles() { }

  /**
   * The graphical installer calls the install method to instruct a
   * custom code action class to perform it's installation-time actions.
   */
  public void install(InstallerProxy ip) throws InstallException {

    String SEPARATOR;
    SEPARATOR = System.getProperty("file.separator");
    String myLIB_PATH, fileName1 = null, fileName2 = null;
 
    myLIB_PATH = ip.substitute("$LIB_PATH$");
    fileName1 = "LICENSE.txt";
    fileName2 = "README.txt";
    
    pathName = ip.substitute("$USER_INSTALL_DIR$")+SEPARATOR+myLIB_PATH+SEPARATOR;

    deleteFile(new File(pathName+fileName1));
    deleteFile(new File(pathName+fileName2));
    
    DataOutput outputstream = ip.getLogOutput();
    try {
      outputstream.writeUTF(pathName);
      outputstream.writeUTF(fileName1);
      outputstream.writeUTF(fileName2);

    } catch (IOException io) {
      io.printStackTrace();
    }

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
      for(int x=0; x < 2; x++){
        fileName = inputstream.readUTF();
        pathName = dirName + fileName;
        deleteFile(new File(pathName));
      }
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
      System.out.println("Error: Unable to delete file "+pathName);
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

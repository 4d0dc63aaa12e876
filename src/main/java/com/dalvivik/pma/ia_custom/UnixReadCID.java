/*
 * Reads back a customer ID and a serial number from unix_cid.txt in the user's home directory, the
 * file UnixSaveCID writes, and publishes them as installer variables during install; uninstall
 * does nothing.
 */
package com.dalvivik.pma.ia_custom;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class UnixReadCID extends CustomCodeAction
{
  private static final String INSTALL_MESSAGE = "";
  
  private static final String UNINSTALL_MESSAGE = "";
  
  private String pathName = "";
  
  public String getInstallStatusMessage()
  {
    return INSTALL_MESSAGE;
  }
  
  public String getUninstallStatusMessage()
  {
    return UNINSTALL_MESSAGE;
  }
  
  public void install(InstallerProxy proxy) throws InstallException
  {
    try 
    {
      String sep = System.getProperty("file.separator");
      // The home directory comes from the installer's own property substitution, so this path
      // matches the one UnixSaveCID builds.
      String fName = proxy.substitute("$prop.user.home$") + sep + "unix_cid.txt";
      BufferedReader fd = new BufferedReader(new FileReader(fName));
      String str;
      // Line order is fixed: the first line is taken as the customer ID and the second as the
      // serial number, as UnixSaveCID writes them.
      str = fd.readLine();
      proxy.setVariable("CUST_ID_CHECK", str);
      str = fd.readLine();
      proxy.setVariable("SERIAL_NUMBER", str);
      fd.close();
    }
    catch(IOException ex)
    {
      // On a read failure CUST_ID_CHECK is overwritten with the substituted $NULL$ value;
      // SERIAL_NUMBER is not reset here.
      proxy.setVariable("CUST_ID_CHECK", proxy.substitute("$NULL$"));
    }
  }
  
  public void uninstall(UninstallerProxy uninstaller) throws InstallException
  {

  }
  
  public void UnixReadCID()
  {
  }
}

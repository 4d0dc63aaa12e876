/*
 * Writes the substituted CUSTOMER_ID and SERIAL_NUMBER_1 variables, one per line, to unix_cid.txt
 * in the user's home directory, which UnixReadCID later reads back in the same order; uninstall
 * does nothing.
 */
package com.dalvivik.pma.ia_custom;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class UnixSaveCID extends CustomCodeAction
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
    // Failures to create or write the file are swallowed by the empty handler below, so the
    // install continues either way.
    try
    {
      String sep = System.getProperty("file.separator");
      String fName = proxy.substitute("$prop.user.home$") + sep + "unix_cid.txt";
      // FileWriter is not in append mode, so any earlier file is replaced and only the latest pair
      // of values is kept.
      PrintWriter outStream = new PrintWriter(new BufferedWriter(
    		  new FileWriter(fName)));
      outStream.println(proxy.substitute("$CUSTOMER_ID$"));
      outStream.println(proxy.substitute("$SERIAL_NUMBER_1$"));
      outStream.flush();
      outStream.close();
    }
    catch( IOException exc)
    {
    }
  }
  
  public void uninstall(UninstallerProxy uninstaller) throws InstallException
  {

  }
  
  public void UnixSaveCID()
  {
  }
}

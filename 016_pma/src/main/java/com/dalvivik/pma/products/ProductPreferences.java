/*
 * Serializable bundle of user preferences with a default for every field: database and macro file
 * names, menu keys, print module properties, local ports, HTTP, XML and SNMP trap server ports
 * with enable switches, custom toolbars and a lease time.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.components.PrintModuleProperties;

import java.io.Serializable;
import java.util.Vector;

public class ProductPreferences implements Serializable {
  /**
   * Fixed so that stored preferences keep loading while this value stays unchanged.
   */
  static final long serialVersionUID = -8838696895094995425L;

  public String pdbName = "default.pdb";
  public char[] menuKeys = new char[]{'h', 'H', 'u', 'U', ',', '<', '.', '>'};

  public boolean showSecurityMsg;
  
  public String macroConfigFile = "default.mcf";
   
  public PrintModuleProperties pmProps = new PrintModuleProperties();

  public String[] localPorts = null;
  public int httpServerPort = 8080;
  public boolean httpServerEnabled = false;
  public int xmlServerPort = 8081;
  public boolean xmlServerEnabled = false;
  public int snmpTrapServerPort = 49152;
  public boolean snmpTrapServerEnabled = false;
  public boolean odvCollectionEnabled = false;
  
  public Vector customToolbars = new Vector();  
  public int indexCustomToolbarProductFrame = 99999;
  public int indexCustomToolbarCstManagerFrame = 99999;
  public int leaseTime = 3;
  
  ProductPreferences() {
    // empty construct
  }

}

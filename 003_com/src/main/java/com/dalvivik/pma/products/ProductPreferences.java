/*
 * Holds the product's user settings as public, directly mutated fields, each with a default.
 * Examples are the database file name, save limit, server ports with their enable flags, custom
 * toolbars and lease time. It is Serializable so a whole instance can be stored and restored, and
 * its package-private constructor keeps creation inside this package.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.components.PrintModuleProperties;

import java.io.Serializable;
import java.util.Vector;

public class ProductPreferences implements Serializable {
  //~ Static fields/initializers =============================================
  static final long serialVersionUID = -8838696895094995425L;

  //~ Instance fields ========================================================
  public String pdbName = "default.pdb";
  public char[] menuKeys = { 'h', 'H', 'u', 'U', ',', '<', '.', '>' };
  public int maxSave = 10;

  public boolean showSecurityMsg = false;
  public String macroConfigFile = "" + "default.mcf";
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

  //~ Constructors ===========================================================

  ProductPreferences() {
  }
}

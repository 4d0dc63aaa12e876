/*
 * Holds user preferences as public fields, each with a default set by its initializer. Only code
 * in the same package can create an instance, because the constructor is package-private. As a
 * Serializable class, every non-transient field it holds, including pmProps and the customToolbars
 * contents, must itself be serializable, or writing the object fails.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.components.PrintModuleProperties;

import java.io.Serializable;
import java.util.Vector;

public class ProductPreferences implements Serializable {
  /**
   * A fixed serialVersionUID lets saved instances keep loading after compatible changes to this
   * class.
   */
  static final long serialVersionUID = -8838696895094995425L;

  public String pdbName = "default.pdb";
  public char[] menuKeys = { 'h', 'H', 'u', 'U', ',', '<', '.', '>' };
  /** configuration backups the config editor keeps */
  public int maxSave = 10;
  public boolean showSecurityMsg;
  /**
   * One flag per language option, nine in all, and all start unset.
   */
  public boolean[] languagePrefs = { false, false, false, false, false, false, false, false, false };

  public String macroConfigFile = "default.mcf";

  /**
   * Built fresh with each instance, so every preferences object owns its own print module
   * properties.
   */
  public PrintModuleProperties pmProps = new PrintModuleProperties();

  public String[] localPorts = null;
  public int httpServerPort = 8080;
  public boolean httpServerEnabled = false;
  public int xmlServerPort = 8081;
  public boolean xmlServerEnabled = false;

  public int snmpTrapServerPort = 49160;
  public boolean snmpTrapServerEnabled = false;

  public boolean odvCollectionEnabled = false;
  public boolean miniModeEnabled = false;
  public boolean usbEnabled = false;

  public int odvDMoption = 0;

  public boolean isRemoveHF = false;

  public boolean isDisablePopup = false;

  // ask before deleting database entries (read by PrinterDataBase)
  public boolean showDestructiveWarning = true;

  public int languageSelection = 0;
  public Vector customToolbars = new Vector();
  public int indexCustomToolbarProductFrame = 99999;
  public int indexCustomToolbarCstManagerFrame = 99999;

  public int leaseTime = 3;

  // --------------------------------------------
  // Fonts
  // --------------------------------------------
  public int fontSize;
  public String fontSelection;

  /**
   * Package-private, so instances are created only inside this package; the fields take their
   * initializer defaults.
   */
  ProductPreferences() {}
}

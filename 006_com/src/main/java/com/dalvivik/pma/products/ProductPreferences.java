package com.dalvivik.pma.products;

import com.dalvivik.pma.components.PrintModuleProperties;

import java.io.Serializable;
import java.util.Vector;

/** This class stores preferences for the ProductFrame.
 *  All members of this class are public for easy access.
 */
public class ProductPreferences
  implements Serializable
{
  /**
   * Fixed so that previously serialized preferences still deserialize after the class is
   * recompiled.
   */
  static final long serialVersionUID = -8838696895094995425L;

  ProductPreferences()
  {
  }

  public String pdbName = "default.pdb";

  /** Menu key characters, each followed by its shifted form */
  public char[] menuKeys =
  {
    'h',
    'H',
    'u',
    'U',
    ',',
    '<',
    '.',
    '>'
  };

  public int maxSave = 10;
  public boolean showSecurityMsg = false;

  /** name of the macro configuration file */
  public String macroConfigFile = "default.mcf";

  /** settings of the print module properties */
  public PrintModuleProperties pmProps = new PrintModuleProperties();

  /** names of the local ports */
  public String[] localPorts = null;

  public Vector customToolbars = new Vector();

  /**
   * 99999 is far above any real toolbar position.
   */
  public int indexCustomToolbarProductFrame = 99999;
  public int indexCustomToolbarCstManagerFrame = 99999;
}

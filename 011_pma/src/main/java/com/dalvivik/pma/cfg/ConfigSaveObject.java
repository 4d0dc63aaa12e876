/*
 * Plain serializable holder for saved configuration state: nine name slots, per-language flags and
 * map, selected language, configuration and power-up indices, a printer model and a hide flag,
 * with no behaviour of its own.
 */
package com.dalvivik.pma.cfg;

import java.io.Serializable;

/**
 * Stores the object data for saving/loading configuration (*.cfg) files
 */
public class ConfigSaveObject implements ConfigConstants, Serializable {
  /**
   * Fixed stream identifier; changing it makes objects saved earlier fail to deserialize with
   * InvalidClassException.
   */
  static final long serialVersionUID = 8333405748053290742L;


  /**
   * Nine slots, each null until a name is stored.
   */
  public char[][]       cfgname               = { null, null, null, null, null, null, null, null, null };
  protected int         cfgnamesize           = 16;
  /**
   * Both language arrays are sized by ConfigConstants.languageCount, so a valid index is below
   * that count.
   */
  protected boolean[]   fLangExists           = new boolean[ConfigConstants.languageCount];
  public short          selectedLanguage      = 0;
  public short          selectedCfgNum        = 0;
  public short          selectedPwrUpNum      = -1;
  protected short[]     languageMap           = new short[ConfigConstants.languageCount];
  protected int         printerModel          = -1;
  protected boolean     fHide_mCfg_NoNVM      = false;
  
}//end ConfigSaveObject

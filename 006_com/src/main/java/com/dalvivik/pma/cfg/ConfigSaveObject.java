package com.dalvivik.pma.cfg;

import java.io.Serializable;

/**
 * Serializable holder of the configuration state that is saved.
 */
public class ConfigSaveObject implements ConfigConstants, Serializable
{
  static final long serialVersionUID = 8333405748053290742L;

  /**
   * Nine slots so that configurations 1 to 8 can be indexed directly, leaving index 0 for the slot
   * the settings code labels 'F'.
   */
  protected char[][] cfgname        = {null, null, null, null, null, null, null, null, null};

  // Length of a configuration name, 16 characters by default
  protected int cfgnamesize = 16;

  /**
   * Flag to indicate if a language is supported
   */
  protected boolean[] fLangExists = new boolean[7];

  /**
   * Indicates which language is selected
   */
  protected short selectedLanguage = 0;

  /**
   * Language map
   */
  protected short[] languageMap = new short[7];

  /**
   * Printer model, -1 when undefined
   */
  protected int printerModel = -1;

  protected boolean fHide_mCfg_NoNVM = false;
}

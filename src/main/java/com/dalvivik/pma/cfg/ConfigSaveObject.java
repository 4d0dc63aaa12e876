package com.dalvivik.pma.cfg;

import java.io.Serializable;

/**
 * This is a container object. Its purpose is to hold and organize all the information stored in
 * a file. It is also serializable so it can use Java object stream functions.
 */
public class ConfigSaveObject implements ConfigConstants, Serializable
  {
    /**
     * Fixed so that saved object streams stay readable after the class changes.
     */
    static final long serialVersionUID = 8333405748053290742L;

    /**
     * Printer Config Names - this is Config Name for each Config Number (which is the index
     *  of this array of Strings)
     */
    public char[][] cfgname =
      {
        null, null, null, null, null, null, null, null, null
      };

    /**
     * Number of characters in each config name.
     */
    protected int cfgnamesize = 16;

    /**
     * This tracks which Languages we get Words for. It is indexed by language number
     */
    protected boolean[] fLangExists =
      new boolean[LANGUAGE_COUNT];

    /**
     * Selected Language number of these Words
     */
    public short selectedLanguage = 0;

    /**
     * Selected Printer Config number to Operate in
     */
    public short selectedCfgNum = 0;

    /**
     * Selected Power-up Config number
     */
    public short selectedPwrUpNum =
      -1;

    /**
     * Map of word numbers, indexed by Language number
     */
    protected short[] languageMap =
      new short[LANGUAGE_COUNT];

    /**
     * -1 means the model is not set.
     */
    protected int printerModel =
      -1;

    protected boolean fHide_mCfg_NoNVM =
      false;
  }

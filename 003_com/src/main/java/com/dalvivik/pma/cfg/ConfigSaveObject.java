/*
 * Serializable holder for saved configuration choices: names for nine configuration slots,
 * per-language flags and map, the selected language, configuration and power-up numbers, and the
 * printer model.
 */
package com.dalvivik.pma.cfg;

import java.io.Serializable;

public class ConfigSaveObject implements ConfigTokens, Serializable {

    /**
     * Fixed so that saved objects can still be deserialized after compatible changes to the class.
     */
    static final long       serialVersionUID    = 8333405748053290742L;

    /**
     * Nine slots, like the nine configuration arrays in PrinterSettings; each entry stays null
     * until a name is stored.
     */
    public char[][]         cfgname             = { null, null, null, null, null, null, null, null, null};
    protected int           cfgnamesize         = 16;
    protected boolean[]     fLangExists         = new boolean[7];
    public short            selectedLanguage    = 0;
    public short            selectedCfgNum      = 0;
    public short            selectedPwrUpNum    = -1;
    protected short[]       languageMap         = new short[7];
    protected int           printerModel        = -1;
    protected boolean       fHide_mCfg_NoNVM    = false;

}

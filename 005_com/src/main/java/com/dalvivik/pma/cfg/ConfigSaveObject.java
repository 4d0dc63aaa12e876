package com.dalvivik.pma.cfg;

import java.io.Serializable;

/**
 *
 * The ConfigSaveObject is used to save printer configurations.
 * 
 */
public class ConfigSaveObject implements ConfigConstants, Serializable
{
    /**
     * Changing this value breaks reading of objects serialized with the current one.
     */
    static final long serialVersionUID = 8333405748053290742L;

    /**
     * The configuration names
     */
    public char cfgname[][] = { null, null, null, null, null, null, null, null, null};

    /**
     * The 'real' length of the name of the configuration
     */
    protected int cfgnamesize = 16;
   
    /**
     * One entry per language index, sized by LANGUAGE_COUNT like languageMap.
     */
    protected boolean[] fLangExists = new boolean[LANGUAGE_COUNT];

    /**
     * The selected language.
     */
    public short selectedLanguage = 0;

    /**
     * The selected configuration number.
     */
    public short selectedCfgNum = 0;

    /**
     * The power-up configuration number.
     */
    public short selectedPwrUpNum = -1;    
    
    /**
     * This is an array to map languages.
     */
    protected short[] languageMap = new short[LANGUAGE_COUNT];

	/**
	 * The printer model
	 */
	protected int printerModel = -1;
         
    /**
     * Flag to indicate if the "Configurations" menu is hidden - no NVRAM in printer
     */
    protected boolean fHide_mCfg_NoNVM = false;
    
}

/*
 * Serializable holder of saved configuration state: nine configuration name slots, per-language
 * flags and map, the selected language, configuration and power-up numbers, and the printer model.
 */
package com.dalvivik.pma.cfg;

import java.io.Serializable;

public class ConfigSaveObject implements ConfigConstants, Serializable{

	static final long serialVersionUID = 8333405748053290742L;
	
	public char[][] cfgname = { null, null, null, null, null, null, null, null, null };
	protected int cfgnamesize = MAX_CFG_NAME_LENGTH;
	
    protected boolean[] fLangExists = new boolean[9];
    
    public short selectedLanguage = 0;
    public short selectedCfgNum = 0;
    /**
     * NO_VALUE (-1) means no power-up selection yet.
     */
    public short selectedPwrUpNum = NO_VALUE;
    
	protected short[] languageMap = new short[9];
	//must be reset based on printer model
	protected int printerModel = NO_VALUE;
	
	protected boolean fHide_mCfg_NoNVM = false;
}

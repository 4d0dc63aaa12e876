package com.dalvivik.pma.cfg;

import java.io.Serializable;

/**
* Internal class used to hold configuration information
* to load/save.
*
***********************************************************************/
public class ConfigSaveObject implements ConfigConstants, Serializable {

	static final long serialVersionUID = 8333405748053290742L;

	public char[][] cfgname = {null,null,null,null,null,null,null,null,null};		// 0-8 inclusive
	protected int cfgnamesize = 16;
	protected boolean[] fLangExists = new boolean[LANGUAGE_COUNT];
	public short selectedLanguage = 0;
	public short selectedCfgNum = 0;
	public short selectedPwrUpNum = -1;
	protected short[] languageMap = new short[LANGUAGE_COUNT];	// language 'name' to code
	protected int printerModel = -1;
	protected boolean fHide_mCfg_NoNVM = false;	// Hide_mCfg_NoNVM flag

}

/*
 * Serializable holder for a saved configuration: nine name slots that start empty, eight-entry
 * language flags and map, the selected language, config and power-up indices, a printer model and
 * a hide flag.
 */
package com.dalvivik.pma.cfg;

import java.io.Serializable;

public class ConfigSaveObject implements ConfigConstants, Serializable
{
  /**
   * A fixed stream version lets saved objects still deserialize after the class is recompiled.
   */
  static final long serialVersionUID =  8333405748053290742L;
  
  public char	cfgname[][]= {null,null,null,null,null,null,null,null,null};
  protected int	cfgnamesize= 16;
  protected boolean fLangExists[]= new boolean[8];
  public short	selectedLanguage= 0;
  public short	selectedCfgNum= 0;

  /** index into array of profile numbers of selected mCfg:16 profile in printer */
  public short	selectedPwrUpNum= -1;
  protected short   languageMap[]= new short[8];
  protected int     printerModel= -1;
  protected boolean fHide_mCfg_NoNVM= false;
}

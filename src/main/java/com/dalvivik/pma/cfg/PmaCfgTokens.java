package com.dalvivik.pma.cfg;

public interface PmaCfgTokens {
    
    /* Menu Name file delimiters */
    public static final String StartNewMenu = "(";
    public static final String EndNewMenu = ")";

    public static final String SetMessage = "\"";
    public static final String SetAlternation = ".a";
    public static final String SetEnumeration = ".e";
    public static final String SetEnumerationX = ".ex";
    public static final String SetInteger = ".i";
    public static final String SetExecutable = ".x";
    public static final String SetString = ".sz";
    
    /**
     * The parser must test these longer tokens before the shorter ones they begin with, because
     * ".iset" starts with ".i" and ".ex" with ".e".
     */
    public static final String SetNumber = ".iset";
    public static final String SetDisplay = ".di";
    public static final String SetIntenum = ".ie";
    public static final String SetEnumint = ".ei";
    public static final String SetHidden = ".h"; 
    
    /**
     * ".sset" begins with ".sz"'s ".s" prefix only, but SetstringMenuType has no entry in
     * menuTypeNames, so a lookup by type index stops at EnumintMenuType.
     */
    public static final String SetSetstring = ".sset";
    public static final String SetNosave = ".n";

    /**
     * Each type value is the index of its name in menuTypeFormalNames and its token in
     * menuTypeNames; keep all three in the same order.
     */
    public static final byte NullMenuType = 0;
    public static final byte AlternationMenuType = 1;
    public static final byte EnumerationMenuType = 2;
    public static final byte IntegerMenuType = 3;
    public static final byte ExecutableMenuType = 4;
    public static final byte StringMenuType = 5;
    public static final byte NumberMenuType = 6;
    public static final byte DisplayMenuType = 7;
    public static final byte IntenumMenuType = 8;
    public static final byte EnumintMenuType = 9;
    public static final byte SetstringMenuType = 10;

    /** Menu Type formal names */
    public static final String menuTypeFormalNames[] = {
        "null",
        "alternation",
        "enumerated_menu",
        "integer",
        "executable",
        "string",
        "number",
        "display",
        "enumerated_integer_position",
        "enumerated_integer_value",
        "set_string"
    };
    
    /* Array of all possible menu types to simplify processing */
    public static final String menuTypeNames[] = {
        null,
        SetAlternation,
        SetEnumeration,
        SetInteger,
        SetExecutable,
        SetString,
        SetNumber,
        SetDisplay,
        SetIntenum,
        SetEnumint
    };

    /* Menu display modes   can be or'ed together */
    /* Normal printer Cfg CST/RS232 printer cst mode */
    public static final short mCfg_Normal = 1;        
    /* Printer config mode without the normal printer controls */
    public static final short mCfg_NoNVM = 2;          
    /* Select mode (allow config item select) */
    public static final short mCfg_Select = 4;        
    /* Enter mode (allows config item entry) */
    public static final short mCfg_Enter = 8;         
    /* Next / previous and up level menu support */
    public static final short mCfg_NextPrev = 16;      
    /* Select mode with down arrow key (no popup) */
    public static final short mCfg_Down = 32;         
    /* Printer stopped for config (goes back to ready) */
    public static final short mCfg_CfgStop = 64;      
    /* For pCST configuration item configuration */
    public static final short mCfg_Config = 128;      
    /* Printer mode with pCST but not NVM (normal mode) */
    public static final short mCfg_PMABlock = mCfg_Config | mCfg_NextPrev; 
    /* pCST2 support primarily */
    public static final short mCfg_AdvancedMenu = 256; 
    /* For pCST configuration item configuration */
    public static final short mCfg_DownBlock = mCfg_Config | mCfg_Down;
    /* Possible cfgMode bits to hide on clear */
    public static final short mCfg_HideClear = mCfg_Normal | mCfg_NoNVM | mCfg_Select | mCfg_Enter | mCfg_AdvancedMenu;  

    /* Save to NVM */
    public static final boolean wSaveNvm = true;     
    /* Do not Save to NVM*/
    public static final boolean wNoSaveNvm = false;   

    /* Maximum length of menu name (in characters) */
    public static final int sMenuNameLength = 16;      

    /* selectable configurations in NVM */
    public static final int NO_POWER_UP_CFG = -1;
    /**
     * These values index configurationFormalNames, so FactoryConfig maps to "Factory" and
     * BaseConfig (9) to "Base"; Names (10) has no entry there.
     */
    public static final int FactoryConfig = 0;
    public static final int UserConfig1 = 1;
    public static final int UserConfig2 = 2;
    public static final int UserConfig3 = 3;
    public static final int UserConfig4 = 4;
    public static final int UserConfig5 = 5;
    public static final int UserConfig6 = 6;
    public static final int UserConfig7 = 7;
    public static final int UserConfig8 = 8;
    /**
     * UserConfig1 to UserConfig8 are contiguous, so UserConfigs (8) can bound a loop starting at
     * UserConfig1.
     */
    public static final int BaseConfig = 9;
    public static final int Names = 10;

    /* The number of User Configs */
    public static final int UserConfigs = 8;
    public static final String configurationFormalNames[] = {
        "Factory",
        "1",
        "2",
        "3",
        "4",
        "5",
        "6",
        "7",
        "8",
        "Base",
    };

    /* Menu item name for display language */    
    /* "display_lan" */
    public static final String DisplayLang = "display_lan";
    /** Enumaration of languages */
    public static final String languages[][] = {
        {"eng_lan", "English"},
        {"ita_lan", "Italian"},
        {"fre_lan", "French"},
        {"ger_lan", "German"},
        {"spa_lan", "Spanish"},
        {"dut_lan", "Dutch"},
        {"por_lan", "Portuguese"},
        {"vie_lan", "Vietnamese"},
        {"pol_lan", "Polish"},
        {"tchi_lan", "Traditional Chinese"},
        {"schi_lan", "Simplified Chinese"},
        {"kor_lan", "Korean"},
        {"rus_lan", "Russian"},
        };
    
    /**
     * Equals the number of rows in languages, so it tracks that table as rows are added or
     * removed.
     */
    public static final int Languages = languages.length;
    /**
     * These indexes are row positions in languages; reordering the table without updating them
     * selects the wrong language.
     */
    public static final int English = 0;
    public static final int Italian = 1;
    public static final int French = 2;
    public static final int German = 3;
    public static final int Spanish = 4;
    public static final int Dutch = 5;
    public static final int Portuguese = 6;
    public static final int Vietnamese = 7;
    public static final int Polish = 8;
    public static final int TraditionalChinese = 9;
    public static final int SimplifiedChinese = 10;
    public static final int Korean = 11;
    public static final int Russian = 12;
    
    /** Menu root item for save menu */
    public static final String menuRootName = "save_menu";
    /** File header name to report warnings */
    public static final String menuReportWarnings = "report_warnings";
        
    /* Users that aren't allowed to save */
    public static final String userMenus[]={      
        "offline",
        "offline_other",
        "save_menu"};
    
    /**
     * Menu item name that marks the save menu as protected.
     */
    public static final String menuProtectedName = "guardsave";
    
    /* States of menu updatng (used as return values) */
    public static final int UPDATE_NORMAL = 0;                /* No update required */
    /**
     * Return values from menu updates; zero means nothing changed, so callers can test against
     * UPDATE_NORMAL.
     */
    public static final int UPDATE_MENU_ADDED = 1;            /* Menu data added */
    public static final int UPDATE_ENUMERATION_ADJUSTED = 2;  /* Enumeration menu default value adjusted */
    public static final int UPDATE_CHILD_AFFECTED = 3;        /* Problem in submenu added item */
    public static final int UPDATE_DEFAULT_CHANGED = 4;       /* Default value changed */

    /* Config file versioning */
    public static final int IBMCfgNameSize = 40;
    /**
     * Name field sizes in characters for each config file layout; the size used when reading must
     * match the layout that wrote the file.
     */
    public static final int IBMCfgNameSizeNew = 24;
    public static final int PTNXCfgNameSize = 16;
    public static final int PmiCfgNameSize = 39;
    
    /* Raw Config sections */
    public static final int RAW_STRUCTURE = 0;                /* Data Structure                                                           */
    /**
     * Section indexes run 0 to 17 without gaps, so RAW_SEGMENTS (18) is the section count and a
     * valid array length.
     */
    public static final int RAW_SETTINGS = 1;                 /* Menu configuration and values                                            */
    public static final int RAW_NAMES = 2;                    /* Name of menu items and translations                                      */
    public static final int RAW_MIGRATION = 3;                /* Mappings for menu items per command set                                  */
    public static final int RAW_FEATURES = 4;                 /* Printer feature settings                                                 */
    public static final int RAW_TEXT1 = 5;                    /* 0-25 : 0_bgb 1_chi 2_cro 3_dan 4_eng 5_fin 6_fre 7_ger 8_hun 9_ice 10_ita*/
    public static final int RAW_TEXT2 = 6;                    /* 15-21: 11_jpn 12_kor 13_lat 14_nor 15_pol 16_rom 17_rus 18_slo 19_slv    */
    public static final int RAW_TEXT3 = 7;                    /* 20_spa 21_swe 22_tur 23_thi 24_vie 25_alt                                */
    public static final int RAW_TEXT4 = 8;                    /* 26-31: 26_cnd 27_1xx 28_2xx 29_3xx 30_lang_dep_help 31_save_warning      */
    public static final int RAW_TEXT5 = 9;                    /* 32-37: 32_bad_memory 33_pnl_dis 34_pnl_exp 35_pnl_msg 36_cfg_dis 37_cfg_exp */
    public static final int RAW_TEXT6 = 10;                   /* 38-43: 38_pm_address 39_svr_print 40_cfg_filename 41_port_lang 42_port_cmds 43_port_bad */
    public static final int RAW_TEXT7 = 11;                   /* 44-49: 44_port_missing 45_403_config 46_403_unavb 47_403_disb 48_ftp_fail 49_ftp_refused */
    public static final int RAW_TEXT8 = 12;                   /* 50-55: 50_cst_err 51_sum_pr_01 52_sum_save 53_sum_select 54_port_aut_lang 55_pdf_load */
    public static final int RAW_TEXT9 = 13;                   /* 56-61: 56_bad_pwd 57 invalidcfg 58 no saving 59 email server 60 username 61 pcst pwd */
    public static final int RAW_TEXT10 = 14;                  /* 62-67: 62 ssl cert 63 temp file no access 64 cfg server 65 cfg server 66 cfg path 67 warn pcst lan */
    public static final int RAW_TEXT11 = 15;                  /* 68-73: 68 we cfg lan 69 conn test fail 70 conn test pass 71 conn test detect 72 conn test auth 73 limit cfg file edit */
    public static final int RAW_TEXT12 = 16;                  /* 74-79; 74 contact admin 75 work offline 76 email eth adr 77 get eth adr 78 email sn 79 get sn */
    public static final int RAW_TEXT13 = 17;                  /* 80-85; 80 pcst connto 81 pcst not rdy 82 pcst disabled 83 pcst discon 84 obj not found 85 not allowed to edit */

    /**
     * Must stay one more than the last RAW_ section index if a section is added.
     */
    public static final int RAW_SEGMENTS = 18;
    /**
     * Every PAA menu name begins with PAA_MENU_START, so a prefix test on "paa_" matches all of
     * them.
     */
    public static final String PAA_CST_MENU_NEW = "paa_menu";
    public static final String PAA_ENABLE_MENU = "paa_menu1";
    public static final String PAA_BANK_MENU = "paa_menu2";
    public static final String PAA_CST_MENU_OLD = "paa_menu3";
    public static final String PAA_STATUS_MENU = "paa_menu4";
    public static final String PAA_MENU_ITEM = "paa_item";
    public static final String PAA_MENU_START = "paa_";

}

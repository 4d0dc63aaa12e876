/*
 * Shared constant definitions with no behaviour: small integer codes grouped by prefix (CODE,
 * OPTION, INDEX, ZONE, LEVEL and the MODE families), byte-valued command codes, a table of model
 * names, and eight-character command and marker strings. Because this is an interface, every field
 * is implicitly public static final, so code can reference them by name or inherit them by
 * implementing it. MenuPanel passes INIT_MENU_CMD as the tag for its transfer calls.
 */
package com.dalvivik.pma.event;

/**
 * Definitions and constants for PPM messaging and command events.
 */
public interface PrinterConstants
{
    /**
     * CODE values run consecutively from 1 to 6, and none of them is 0.
     */
    public static final int CODE_18 = 1;
    public static final int CODE_22 = 2;
    public static final int CODE_33 = 3;
    public static final int CODE_42 = 4;
    public static final int CODE_52 = 5;
    public static final int CODE_62 = 6;

    /**
     * OPTION values 0 to 4 are consecutive, and OPTION_NEG1 below adds -1 outside that run.
     */
    public static final int OPTION_02 = 0;
    public static final int OPTION_12 = 1;
    public static final int OPTION_22 = 2;
    public static final int OPTION_32 = 3;
    public static final int OPTION_42 = 4;
    /**
     * OPTION_NEG1 is the only negative constant in this interface.
     */
    public static final int OPTION_NEG1 = -1;

    /**
     * INDEX values span 0 to 10, the same range as the eleven positions of MODEL_NAMES below.
     */
    public static final int INDEX_02 = 0;
    public static final int INDEX_12 = 1;
    public static final int INDEX_22 = 2;
    public static final int INDEX_32 = 3;
    public static final int INDEX_42 = 4;
    public static final int INDEX_52 = 5;
    public static final int INDEX_62 = 6;
    public static final int INDEX_72 = 7;
    public static final int INDEX_82 = 8;
    public static final int INDEX_92 = 9;
    public static final int INDEX_102 = 10;

    /**
     * Eleven model names, indexed 0 to 10; reading any other index throws
     * ArrayIndexOutOfBoundsException. The array reference is final but its elements are not, so
     * replacing an entry changes it for every user of this constant.
     */
    public static final String[] MODEL_NAMES =
        {
            "CMX_STD",
            "CMX_IBM",
            "T4K_STD",
            "T5K_STD",
            "L10_STD",
            "L50_STD",
            "T5K_IBM",
            "P7K_IBM",
            "P7K_STD",
            "PEG_STD",
            "PEG_SATO"
        };

    /**
     * ZONE values also span 0 to 10 in steps of one.
     */
    public static final int ZONE_0 = 0;
    public static final int ZONE_1 = 1;
    public static final int ZONE_2 = 2;
    public static final int ZONE_3 = 3;
    public static final int ZONE_4 = 4;
    public static final int ZONE_5 = 5;
    public static final int ZONE_6 = 6;
    public static final int ZONE_7 = 7;
    public static final int ZONE_8 = 8;
    public static final int ZONE_9 = 9;
    public static final int ZONE_10 = 10;

    /**
     * LEVEL values run 0 to 4.
     */
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;

    /**
     * MODE_F values are 0, 1, 10 and 100, unlike the other MODE families, which count up by one
     * from 0.
     */
    public static final int MODE_F_0 = 0;
    public static final int MODE_F_1 = 1;
    public static final int MODE_F_10 = 10;
    public static final int MODE_F_100 = 100;

    /**
     * The MODE families reuse the same small numbers, so a bare int does not show which family it
     * belongs to; the family has to travel with the value.
     */
    public static final int MODE_A_0 = 0;
    public static final int MODE_A_1 = 1;
    public static final int MODE_A_2 = 2;
    public static final int MODE_A_3 = 3;
    public static final int MODE_A_4 = 4;
    public static final int MODE_A_5 = 5;

    /**
     * MODE_B runs 0 to 8, the widest of the consecutive MODE families.
     */
    public static final int MODE_B_0 = 0;
    public static final int MODE_B_1 = 1;
    public static final int MODE_B_2 = 2;
    public static final int MODE_B_3 = 3;
    public static final int MODE_B_4 = 4;
    public static final int MODE_B_5 = 5;
    public static final int MODE_B_6 = 6;
    public static final int MODE_B_7 = 7;
    public static final int MODE_B_8 = 8;

    public static final int MODE_C_0 = 0;
    public static final int MODE_C_1 = 1;

    public static final int MODE_D_0 = 0;
    public static final int MODE_D_1 = 1;
    public static final int MODE_D_2 = 2;

    public static final int MODE_E_0 = 0;
    public static final int MODE_E_1 = 1;

    /**
     * Command codes are declared as byte and run 64 to 75; 64 and 66 are the same numbers that
     * RefreshScheduler.update switches on as message types.
     */
    public static final byte CMD_64 = 64;
    public static final byte CMD_65 = 65;
    public static final byte CMD_66 = 66;
    public static final byte CMD_67 = 67;
    public static final byte CMD_68 = 68;
    public static final byte CMD_69 = 69;
    public static final byte CMD_70 = 70;
    public static final byte CMD_71 = 71;
    public static final byte CMD_72 = 72;
    public static final byte CMD_73 = 73;
    public static final byte CMD_74 = 74;
    public static final byte CMD_75 = 75;

    /**
     * These two strings are shorter than the eight-character command strings that follow.
     */
    public static final String SYD_SUFFIX = ".SYD";
    public static final String MISC_COMMAND = "MISC";

    /**
     * Each command and port string from here down to PANEL_PLC_INIT is exactly eight characters
     * long, and so are the two after it.
     */
    public static final String INIT_STATUS_CMD = "INITSTA1";
    public static final String INIT_CONFIG_D_CMD = "INITCFGD";
    public static final String INIT_CONFIG_L_CMD = "INITCFGL";
    public static final String INIT_CONFIG_N_CMD = "INITCFGN";
    public static final String INIT_CONFIG_V_CMD = "INITCFGV";
    public static final String INIT_CONFIG_S_CMD = "INITCFGS";
    public static final String INIT_RULER_CMD = "INITRULD";
    public static final String INIT_CUSTOM_FORM_CMD = "INITCSTF";
    public static final String INIT_FEATURE_CMD = "INITFEAT";
    public static final String INIT_FILE_UPLOAD_CMD = "INITFILU";
    public static final String INIT_FILE_INFO_CMD = "INITFILI";
    public static final String INIT_KEY_MAP_CMD = "INITKEYM";
    public static final String INIT_OK_CMD = "INITOKCM";
    public static final String INIT_SESSION_CMD = "INITSESN";
    public static final String INIT_RFTS_CMD = "INITRFTS";
    public static final String INIT_MFNT_CMD = "INITMFNT";
    public static final String ETHERNET_JOB_PORT = "ENETJOBP";
    public static final String PARALLEL_JOB_PORT = "PARLJOBP";
    public static final String SERIAL_JOB_PORT = "SERLJOBS";
    public static final String CTDR_JOB_T = "CTDRJOBT";
    public static final String CTDR_JOB_C = "CTDRJOBC";
    public static final String CTHI_JOB_I = "CTHIJOBI";
    public static final String USB_JOB_PORT = "USBTJOBP";
    public static final String INIT_PRINTER_TERM = "INITPTRM";
    public static final String PANEL_PLC_INIT = "PANLPLCI";
    
    public static final String INIT_CONFIG_G_CMD = "INITCFGG";
    /**
     * MenuPanel.queryValue uses this tag for startTransfer, readBytes and finishTransfer around
     * each query.
     */
    public static final String INIT_MENU_CMD = "INITMNUI";

    /**
     * Each marker is four asterisks followed by a four-letter tag, eight characters in all.
     */
    public static final String OUTS_MARK = "****OUTS";
    public static final String FAULT_MARK = "****FALT";
    public static final String PLCD_MARK = "****PLCD";
    public static final String RBMD_MARK = "****RBMD";
    public static final String BVFY_MARK = "****BVFY";
    public static final String PLBL_MARK = "****PLBL";
    public static final String DVLB_MARK = "****DVLB";
    public static final String SIGA_MARK = "****SIGA";
    
    public static final String BMPS_MARK = "****BMPS";
}

/*
 * Shared integer codes, command bytes and eight-character tag strings for the status package.
 * Because it is an interface, every field is implicitly public, static and final, and implementing
 * classes can use the names unqualified.
 */
package com.dalvivik.pma.status;

/**
 * <p> PrinterConstants holds integer values, command bytes and marker strings.</p>
 */
public interface PrinterConstants {


    /**
     * The OPTION, LEVEL, STATE, CHANNEL and PHASE groups are plain ordinal runs starting at their
     * first value, so code that loops over a group relies on each value being one above the last.
     */
    static final int OPTION_ONE = 1;
    static final int OPTION_TWO = 2;
    static final int OPTION_THREE = 3;
    static final int OPTION_FOUR = 4;
    static final int OPTION_FIVE = 5;
    static final int OPTION_SIX = 6;
    static final int LEVEL_ZERO = 0;
    static final int LEVEL_ONE = 1;
    static final int LEVEL_TWO = 2;
    static final int LEVEL_THREE = 3;
    static final int LEVEL_FOUR = 4;
    /**
     * PRINTER_NONE is -1, so it lies outside the 0 to 8 range and cannot be used as an index into
     * MODEL_NAMES.
     */
    static final int PRINTER_NONE = -1;
    /**
     * Printer ids double as indexes into MODEL_NAMES, so MODEL_NAMES[PRINTER_T4K_STD] is
     * "T4K_STD". Adding an id means adding its name at the same position.
     */
    static final int PRINTER_CMX_STD = 0;
    static final int PRINTER_CMX_IBM = 1;
    static final int PRINTER_T4K_STD = 2;
    static final int PRINTER_T5K_STD = 3;
    static final int PRINTER_L10_STD = 4;
    static final int PRINTER_L50_STD = 5;
    static final int PRINTER_T5K_IBM = 6;
    static final int PRINTER_P7K_IBM = 7;
    static final int PRINTER_P7K_STD = 8;

    /**
     * Holds nine entries, indexes 0 to 8, in the same order as the PRINTER_ and MODEL_ constants.
     */
    static final String[] MODEL_NAMES = {
      "CMX_STD", "CMX_IBM", "T4K_STD", "T5K_STD", "L10_STD", "L50_STD", "T5K_IBM", "P7K_IBM", "P7K_STD"};

    /**
     * The MODEL_ values repeat the PRINTER_ values one for one, so either set indexes MODEL_NAMES
     * the same way.
     */
    static final int MODEL_CMX_STD = 0;
    static final int MODEL_CMX_IBM = 1;
    static final int MODEL_T4K_STD = 2;
    static final int MODEL_T5K_STD = 3;
    static final int MODEL_L10_STD = 4;
    static final int MODEL_L50_STD = 5;
    static final int MODEL_T5K_IBM = 6;
    static final int MODEL_P7K_IBM = 7;
    static final int MODEL_P7K_STD = 8;
    /**
     * FLAG, MODE and SWITCH are each an off/on pair with 0 for off and 1 for on.
     */
    static final int FLAG_OFF = 0;
    static final int FLAG_ON = 1;


    static final int COUNT_SMALL = 10;
    static final int COUNT_LARGE = 100;
    static final int STATE_ZERO = 0;
    static final int STATE_ONE = 1;
    static final int STATE_TWO = 2;
    static final int STATE_THREE = 3;
    static final int STATE_FOUR = 4;
    static final int STATE_FIVE = 5;
    static final int CHANNEL_ZERO = 0;
    static final int CHANNEL_ONE = 1;
    static final int CHANNEL_TWO = 2;
    static final int CHANNEL_THREE = 3;
    static final int CHANNEL_FOUR = 4;
    static final int CHANNEL_FIVE = 5;
    static final int CHANNEL_SIX = 6;
    static final int CHANNEL_SEVEN = 7;
    static final int CHANNEL_EIGHT = 8;
    static final int MODE_OFF = 0;
    static final int MODE_ON = 1;
    static final int PHASE_ZERO = 0;
    static final int PHASE_ONE = 1;
    static final int PHASE_TWO = 2;
    static final int SWITCH_OFF = 0;
    static final int SWITCH_ON = 1;
    /**
     * Each CMD byte is the ASCII code of the character in its name, so CMD_AT is '@' (0x40) and
     * CMD_A through CMD_K run from 'A' (0x41) to 'K' (0x4b) in order.
     */
    static final byte CMD_AT = (byte) 0x40;
    static final byte CMD_A = (byte) 0x41;
    static final byte CMD_B = (byte) 0x42;
    static final byte CMD_C = (byte) 0x43;
    static final byte CMD_D = (byte) 0x44;
    static final byte CMD_E = (byte) 0x45;
    static final byte CMD_F = (byte) 0x46;
    static final byte CMD_G = (byte) 0x47;
    static final byte CMD_H = (byte) 0x48;
    static final byte CMD_I = (byte) 0x49;
    static final byte CMD_J = (byte) 0x4a;
    static final byte CMD_K = (byte) 0x4b;


    /**
     * The extension includes its leading dot, so it can be appended to a bare file name.
     */
    static final String SYD_EXTENSION =".SYD";
    static final String MISC_TYPE = "MISC";
    /**
     * Every tag here except MISC_TYPE is exactly eight characters, the same form as the "INITMNUI"
     * tag that MenuPanel passes to startTransfer and readTransfer.
     */
    static final String INIT_STATUS1 = "INITSTA1";
    static final String INIT_CONFIG_D = "INITCFGD";
    static final String INIT_CONFIG_L = "INITCFGL";
    static final String INIT_CONFIG_N = "INITCFGN";
    static final String INIT_CONFIG_V = "INITCFGV";
    static final String INIT_CONFIG_S = "INITCFGS";
    static final String INIT_RULES_D = "INITRULD";
    static final String INIT_CSTF    = "INITCSTF";
    static final String INIT_FEATURES= "INITFEAT";
    static final String INIT_FILE_U  = "INITFILU";
    static final String INIT_FILE_I  = "INITFILI";
    static final String INIT_KEY_M   = "INITKEYM";
    static final String INIT_OKCM    = "INITOKCM";
    static final String INIT_SESSION = "INITSESN";
    static final String INIT_RFTS    = "INITRFTS";
    static final String ENET_JOB_P   = "ENETJOBP";
    static final String PARL_JOB_P   = "PARLJOBP";
    static final String SERL_JOB_S   = "SERLJOBS";
    static final String CTDR_JOB_T   = "CTDRJOBT";
    static final String CTDR_JOB_C   = "CTDRJOBC";
    static final String CTHI_JOB_I   = "CTHIJOBI";
    static final String USBT_JOB_P   = "USBTJOBP";
    static final String INIT_PTRM    = "INITPTRM";


    /**
     * Each marker is four asterisks followed by four letters, eight characters in all.
     */
    static final String OUTS_MARKER = "****OUTS";

    static final String FALT_MARKER = "****FALT";
    static final String PLCD_MARKER = "****PLCD";
    static final String RBMD_MARKER = "****RBMD";
    static final String BVFY_MARKER = "****BVFY";
    static final String PLBL_MARKER = "****PLBL";
    static final String DVLB_MARKER = "****DVLB";



}

package com.dalvivik.pma.protocol;

/**
 * Shared protocol constants; classes that implement this interface see them unqualified. Several
 * groups reuse the same small integers, so a value alone does not say which group it belongs to.
 */
public interface ProtocolConstants {

    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;
    public static final int STATE_FIVE = 5;
    public static final int STATE_SIX = 6;
    
    public static final int OPTION_ZERO = 0;
    public static final int OPTION_ONE = 1;
    public static final int OPTION_TWO = 2;
    public static final int OPTION_THREE = 3;
    public static final int OPTION_FOUR = 4;
    /**
     * The only negative option value, kept apart from the 0 to 4 range of real options.
     */
    public static final int OPTION_NONE = -1;

    public static final int LEVEL_ZERO = 0;
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;
    public static final int LEVEL_FOUR = 4;
    public static final int LEVEL_FIVE = 5;
    public static final int LEVEL_SIX = 6;
    public static final int LEVEL_SEVEN = 7;
    public static final int LEVEL_EIGHT = 8;
    
    /** printer model names */
    public static final String[] PRINTER_MODELS = {
    	"CMX_STD",
    	"CMX_IBM",
    	"T4K_STD",
    	"T5K_STD",
    	"L10_STD",
    	"L50_STD",
    	"T5K_IBM",
    	"P7K_IBM",
    	"P7K_STD"
    };
    
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int ALIGN_FILL = 3;
    public static final int ALIGN_TOP = 4;
    public static final int ALIGN_MIDDLE = 5;
    public static final int ALIGN_BOTTOM = 6;
    public static final int ALIGN_BASE = 7;
    public static final int ALIGN_EDGE = 8;
    
    /**
     * Not a dense range: the values jump from 1 to 10 to 100, so code must not loop over this
     * group.
     */
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TEN = 10;
    public static final int MODE_HUNDRED = 100;
    
    public static final int SPEED_ZERO = 0;
    public static final int SPEED_ONE = 1;
    public static final int SPEED_TWO = 2;
    public static final int SPEED_THREE = 3;
    public static final int SPEED_FOUR = 4;
    public static final int SPEED_FIVE = 5;
    
    public static final int DENSITY_ZERO = 0;
    public static final int DENSITY_ONE = 1;
    public static final int DENSITY_TWO = 2;
    public static final int DENSITY_THREE = 3;
    public static final int DENSITY_FOUR = 4;
    public static final int DENSITY_FIVE = 5;
    public static final int DENSITY_SIX = 6;
    public static final int DENSITY_SEVEN = 7;
    public static final int DENSITY_EIGHT = 8;
    
	public static final int WIDTH_ZERO = 0;
	public static final int WIDTH_ONE = 1;
    
	public static final int GROUP_ZERO = 0;
	public static final int GROUP_ONE = 1;
	public static final int GROUP_TWO = 2;
	
	public static final int SIDE_ZERO = 0;
	public static final int SIDE_ONE = 1;
	
	/** ASCII character codes */
	public static final byte CODE_AT_SIGN = 0x40;
	public static final byte CODE_A = (byte)'A';
	public static final byte CODE_B = (byte)'B';
	public static final byte CODE_C = (byte)'C';
	public static final byte CODE_D = (byte)'D';
	public static final byte CODE_E = (byte)'E';
	public static final byte CODE_F = (byte)'F';
	public static final byte CODE_G = (byte)'G';
	public static final byte CODE_H = (byte)'H';
	public static final byte CODE_I = (byte)'I';
	public static final byte CODE_J = (byte)'J';
	public static final byte CODE_K = (byte)'K';
	
    /**
     * Starts with a dot, so it can be appended directly to a base file name.
     */
    public static final String SYD_SUFFIX = ".SYD";

    public static final String MISC_CODE = "MISC";

    /**
     * Each message name in this run is eight characters and begins with "INIT".
     */
    public static final String INIT_STATUS_MSG = "INITSTA1";
    public static final String INIT_DEFAULT_CONFIG_MSG = "INITCFGD";
    public static final String INIT_LOCAL_CONFIG_MSG = "INITCFGL";
    public static final String INIT_CONFIG_N_MSG = "INITCFGN";
    public static final String INIT_VERSION_MSG = "INITCFGV";
    public static final String INIT_SETTINGS_MSG = "INITCFGS";
	public static final String INIT_RULE_MSG = "INITRULD";
	public static final String INIT_CST_MSG = "INITCSTF";
	public static final String INIT_FEATURE_MSG = "INITFEAT";
    public static final String INIT_FILE_UPDATE_MSG = "INITFILU";
    public static final String INIT_FILE_INFO_MSG = "INITFILI";
    public static final String INIT_KEY_MSG = "INITKEYM";
    public static final String INIT_OK_CM_MSG = "INITOKCM";
    public static final String INIT_SESSION_MSG = "INITSESN";
    public static final String INIT_RFTS_MSG = "INITRFTS";
    
    /**
     * The job names are also eight characters each; none of them begins with "INIT".
     */
    public static final String JOB_ENET = "ENETJOBP";
    public static final String JOB_PARALLEL = "PARLJOBP";
    public static final String JOB_SERIAL = "SERLJOBS";
    public static final String JOB_CTDR_TYPE = "CTDRJOBT";
    public static final String JOB_CTDR_CODE = "CTDRJOBC";
    public static final String JOB_CTHI = "CTHIJOBI";
    public static final String JOB_USB = "USBTJOBP";
    
	public static final String INIT_PRINTER_MSG = "INITPTRM";
	
    /**
     * Every code in this group is four asterisks followed by four letters, eight characters in
     * all.
     */
    public static final String OUTS_CODE = "****OUTS";
    public static final String FALT_CODE = "****FALT";
    public static final String PLCD_CODE = "****PLCD";
    public static final String RBMD_CODE = "****RBMD";
    public static final String BVFY_CODE = "****BVFY";
    public static final String PLBL_CODE = "****PLBL";
    public static final String DVLB_CODE = "****DVLB";
    
}

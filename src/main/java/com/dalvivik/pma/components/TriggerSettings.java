/*
 * Holds one set of trigger options as public fields with getters and setters. Several options are
 * kept as small integer indexes, and each has a label method that maps the index through the
 * constants below to a fixed string, with a fallback for any index that has no case. The name
 * fields such as modeName and priorityName are separate strings; setting an index does not change
 * them.
 */
package com.dalvivik.pma.components;

public class TriggerSettings{
    
    public String name	        = "";
    public String alias 	= "";
    public int modeIndex        = 0;
    /**
     * Starts at SPEED_AUTO, whose label is "auto".
     */
    public int speedIndex       = 4;    
    public int optionIndex 	= 0;
    public String label         = "";
    /**
     * Starts at PRIORITY_DIVERSE, whose label is "diverse".
     */
    public int priorityIndex    = 2;
    public int delayIndex       = 0;
    public String sourceName    = "";

    public String priorityName  = "";
    public String optionName    = "";
    public String modeName      = "";

    /**
     * Kept as text; nothing in this class checks that it is numeric.
     */
    public String threshold     = "50";
    /**
     * These two flags have setters and label methods but no boolean getters.
     */
    public boolean kerberos     = false;
    public boolean internal     = false;
    public String limit         = "";
    public String description      = "";
    public String pathName      = "";
    public String comment       = "";

    /**
     * Mode index values matched by getModeLabel.
     */
    public static final int MODE_MANAGED  = 0;
    public static final int MODE_ADHOC    = 1;
    public static final int MODE_PSEUDO   = 2;

    /**
     * Speed index values; SPEED_AUTO is also the default for speedIndex and the label for any
     * unknown index.
     */
    public static final int SPEED_1     = 0;
    public static final int SPEED_2     = 1;
    public static final int SPEED_5     = 2;
    public static final int SPEED_11    = 3;
    public static final int SPEED_AUTO	= 4;

    /**
     * Delay index values; indexes 1 to 5 label as "100" through "1000", and "off" is also the
     * fallback.
     */
    public static final int DELAY_OFF	= 0;
    public static final int DELAY_100	= 1;
    public static final int DELAY_250	= 2;
    public static final int DELAY_500	= 3;
    public static final int DELAY_750	= 4;
    public static final int DELAY_1000	= 5;

    public static final int OPTION_DEFAULT  = 0;
    public static final int OPTION_LONG     = 1;
    public static final int OPTION_SHORT    = 2;

    public static final int PRIORITY_PRIMARY   = 0;
    public static final int PRIORITY_AUX       = 1;
    public static final int PRIORITY_DIVERSE   = 2;

    public static final int LEVEL_0		= 0;
    public static final int LEVEL_1		= 1;
    public static final int LEVEL_2		= 2;
    public static final int LEVEL_3		= 3;
    public static final int LEVEL_4		= 4;

    public TriggerSettings(){
    }

    public String getName(){ return name; }
    public void setName(String value) { name = value; }
    public String getSourceName(){ return sourceName; }
    public void setSourceName(String value) { sourceName = value; }
    public String getPriorityName(){ return priorityName; }
    public void setPriorityName(String value) { priorityName = value; }
    public String getOptionName(){ return optionName; }
    public void setOptionName(String value) { optionName = value; }

    public String getModeName(){ return modeName; }
    public void setModeName(String value) { modeName = value; }

    public void setAlias(String value) { alias = value; }
    public String getAlias(){ return alias; }

    public int getModeIndex(){ return modeIndex; }
    public void setModeIndex(int value){ modeIndex = value; }
    /**
     * Any index other than 0, 1 or 2 labels as "managed", the same as MODE_MANAGED.
     */
    public String getModeLabel(){
        String label;
        switch (getModeIndex()){
        case MODE_MANAGED:     label = "managed"; break;
        case MODE_ADHOC:       label = "adhoc"; break;
        case MODE_PSEUDO:      label = "pseudo"; break;
        default:               label = "managed"; break;
        }
        return label;
    }

    public void setSpeedIndex(int value){ speedIndex = value; }
    public int getSpeedIndex(){ return speedIndex; }
    /**
     * Index 3 gives "11", while 4 or an out-of-range 7 gives "auto".
     */
    public String getSpeedLabel(){
        String label;
        switch (getSpeedIndex()){
        case SPEED_1:	label = "1"; break;
        case SPEED_2:	label = "2"; break;
        case SPEED_5:	label = "5"; break;
        case SPEED_11:	label = "11"; break;
        default:	label = "auto"; break;
        }
        return label;
    }

    public void setOptionIndex(int value){ optionIndex = value; }
    public int getOptionIndex(){ return optionIndex; }
    public String getOptionLabel(){
        String label;
        switch (getOptionIndex()){
        case OPTION_DEFAULT:	label = "default"; break;
        case OPTION_LONG:       label = "long"; break;
        case OPTION_SHORT:      label = "short"; break;
        // Unknown option indexes give "default", as index 0 does.
        default:		label = "default"; break;
        }
        return label;
    }

    public void setLabel(String value) { label = value; }
    public String getLabel(){ return label; }

    public void setPriorityIndex(int value){ priorityIndex = value; }
    public int getPriorityIndex(){ return priorityIndex; }
    public String getPriorityLabel(){
        String label;
        switch (getPriorityIndex()){
        case PRIORITY_PRIMARY:	label = "primary"; break;
        case PRIORITY_AUX:      label = "aux"; break;
        case PRIORITY_DIVERSE:  label = "diverse";break;
        // An unknown priority index gives "diverse", so only 0 and 1 produce other labels.
        default:		label = "diverse"; break;
        }
        return label;
    }

    public void setLimit(String value) { limit = value; }
    public String getLimit(){ return limit; }

    public void setDescription(String value) { description = value; }
    public String getDescription(){ return description; }

    public void setPathName(String value) { pathName = value; }
    public String getPathName(){ return pathName; }

    public void setComment(String value){ comment = value; }
    public String getComment(){ return comment; }

    public void setDelayIndex(int value){ delayIndex = value; }
    public int getDelayIndex(){ return delayIndex; }
    public String getDelayLabel(){
        String label;
        switch (getDelayIndex()){
        case DELAY_OFF: 	label = "off"; break;
        case DELAY_100:         label = "100"; break;
        case DELAY_250:         label = "250"; break;
        case DELAY_500:         label = "500"; break;
        case DELAY_750:         label = "750"; break;
        case DELAY_1000:        label = "1000"; break;
        // Negative or larger indexes label as "off", the same as DELAY_OFF.
        default:	        label = "off"; break;
        }
        return label;
    }

    public void setThreshold(String value){ threshold = value; }
    public String getThreshold(){ return threshold; }

    public void setKerberos(boolean value){ kerberos = value; }
    public String getKerberosLabel(){
        // Returns "kerb" when the flag is set and "-kerb" otherwise; getInternalLabel follows the
        // same pattern with "intnl".
        String label = "-kerb";
        if (kerberos) label = "kerb";
        return label;
    }

    public void setInternal(boolean value){ internal = value; }
    public String getInternalLabel(){
        String label = "-intnl";
        if (internal) label = "intnl";
        return label;
    }
}

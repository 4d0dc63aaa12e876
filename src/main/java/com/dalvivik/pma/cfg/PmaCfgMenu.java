package com.dalvivik.pma.cfg;

import com.dalvivik.pma.device.Printer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StreamTokenizer;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class for a "menu".  A menu usually contains an array of other menu
 * indices.
 */
public class PmaCfgMenu implements PmaCfgTokens, Transferable, Serializable {

    public String pchName = null;
    public byte Mt = 0; // menu type

    /* summed tally of hide bits. */
    public int[] fAccess = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public String[] pchMessage = new String[languages.length];

    /** AnnotationDescription. */
    public String[] pchAnnotated = new String[languages.length];
    public boolean wNvmOffset = true; /* Per-Config +1 offset in NVM. */
    public boolean fEditable = false; /* True if the item is editable */
    public boolean fFeature = false; /* Read from defeat  file, rather than instrument */
    public boolean fHasFeatureFile = false; /* has a defeat file that shows up on the instrument. */
    public boolean fHasRules = false; /* True if rule updates apply to this menu */
    /** Set when the display text is requested as a string rather than as a name. */
    public boolean fGetString;
    /** True if the menu may contain replacement strings. */
    public boolean fUsesReplacementStrings = false;
    /** The current setting. */
    public int[] lValue = new int[10];
    /** Number of places right of the decimal. */
    public int iDecimal = 0;
    /** The decimal character. */
    protected char chDecimal = '.';
    /** Number of enumerations/Number of integers/Index counter. */
    public int lInc = 0;
    /** The minimum setting. */
    public int[] lMin = new int[10];
    /** The maximum setting. */
    public int[] lMax = new int[10];
    private boolean[] fAdvancedUserEnabled = {false, false, false, false, false, false, false, false, false, false};
    public int iCount = 0;

    /* Accessor to get the current message */
    public String getMessage(int language) {
        if (language < 0 || language >= pchMessage.length) {
            return null;
        } else {
            return pchMessage[language];
        }
    }
    /*
     * Accessor to set the current message
     */

    public void setMessage(String message, int language) {
        if (language >= 0 && language < pchMessage.length) {
            pchMessage[language] = message;
            //If this is the default language (English) then set existence of replacement string flag
            if ((language == 0) && (message != null)) {
                //menu presently uses replacement string or not
                fUsesReplacementStrings = message.contains("%ds/");
            }
        }
    }

    public class MigrationValues implements Serializable {
        int before;
        int after;
    };

    public Vector optionsMoved = new Vector();
    public Vector optionsAdded = new Vector();
    public Vector optionsRemoved = new Vector();
    public MigrationValues[] adjustedValue = new MigrationValues[9];
    public MigrationValues[] setToDefaultValue = new MigrationValues[9];
    public MigrationValues[] intDefaultBelowMin = new MigrationValues[9];
    public MigrationValues[] intDefaultAboveMax = new MigrationValues[9];
    public MigrationValues intMinDefaultChanged = new MigrationValues();
    public MigrationValues intMaxDefaultChanged = new MigrationValues();
    public MigrationValues incrementChanged = new MigrationValues();
    public MigrationValues defaultValueChanged = new MigrationValues();
    public boolean menuReplaced = false;
    public boolean printerMigrationFailed = false;
    public MigrationValues type_changed = new MigrationValues();
    /** The active configuration number. */
    protected int iActiveCfg = 0;
    /** Values for enumerated configuration menus. */
    public int[] lEnumeration;
    /** The parent menu. */
    public PmaCfgMenu parent;
    /**
     * The child menus (for a, e, sz and h), alternation menus always have
     * indicies and values starting from 0
     */
    public Vector children = null;
    /**
     * The menu structure (for a, e, sz and h), alternation menus always have
     * indicies and values starting from 0
     */
    public Vector nodes = new Vector(1);
    /** Menu States. */
    public Vector states = new Vector();
    /** The current menu editor. */
    public transient PmaCfgMenuEditor eMenu = null;
    protected transient PmaCfgDataModel dataModel = null;

    static public final int NO_CHANGE = 0;
    static public final int MENU_ADDED = 1;
    static public final int MENU_DELETED = 2;
    static public final int MENU_REMOVED = 3;
    static public final int MENU_CHANGED = 4;
    static public final int MENU_PRINTER_MIGRATED = 5;
    static public final int MENU_MIGRATE_REPORT = 6;
    static public final int MENU_NEW = 7;
    static public final int OPTION_REMOVED = 8;
    static public final int OPTION_ADDED = 9;
    static public final int MENU_TYPE_CHANGED = 10;
    static public final int MENU_SETTINGS_CHANGED = 11;
    public int updateState = NO_CHANGE;
    String tooltip = null;

    /* transferable interface stuff */
    static public final DataFlavor INFO_FLAVOR = new DataFlavor(PmaCfgMenu.class,
            "PSA Configuration Menu");
    static DataFlavor flavors[] = {INFO_FLAVOR};

    /**
     * Position of unicode characters inside string so that when reading file,
     * code can convert to UTF8 correctly.
     */
    class UnicodeLocation {

        byte hexVal = 0x00;
        int start = 0;
        int end = 0;
    }
    /** Vector of characters that represent an 8bit unicode UF8 character. */
    public Vector unicodeLocations = new Vector();

    /**
     * Records the position and value of an escaped byte in a message.
     */
    public void setLocation(byte hexVal, int start, int end) {
        UnicodeLocation uloc = new UnicodeLocation();
        uloc.hexVal = hexVal;
        uloc.start = start;
        uloc.end = end;
        unicodeLocations.add(uloc);
    }
    /** The maximum size of a menu message. */
    private final static int MAX_MSG_SIZE = 2000;
    private final static boolean debugUTF8 = false;

    /**
     * Menu constructor
     *
     * @param name the name of the new menu
     */
    public PmaCfgMenu(String name, PmaCfgDataModel dataModel) {
        this.pchName = new String(name);
        this.dataModel = dataModel;
        for (int i = 0; i < setToDefaultValue.length; i++) {
            setToDefaultValue[i] = new MigrationValues();
            adjustedValue[i] = new MigrationValues();
            intDefaultBelowMin[i] = new MigrationValues();
            intDefaultAboveMax[i] = new MigrationValues();
        }
    }

    public void setEditorApplication(PmaCfgDataModel dataModel) {
        this.dataModel = dataModel;
    }

    /**
     * sets whether this menu class is hidden
     *
     * @param cfgNum
     * @param hide T if hidden
     */
    public void setHide(int cfgNum, boolean hide) {
        fAccess[cfgNum] &= 0x010f;
        if (hide) {
            fAccess[cfgNum] |= 0x0090;
        }
    }

    /**
     * sets whether this menu class is hidden as an option when selecting
     * from a list.
     *
     * @param cfgNum
     * @param hide T if hidden
     */
    public void setHideDown(int cfgNum, boolean hide) {
        fAccess[cfgNum] &= 0x010f;
        if (hide) {
            fAccess[cfgNum] |= 0x00a0;
        }
    }

    /**
     * set the defeat flag of this configuration menu(sets it for all configs)
     *
     * @param defeat T if defeated
     */
    public void setDefeat(boolean defeat) {
        for (int i = 0; i < fAccess.length; i++) {
            if (defeat) {
                fAccess[i] |= 0x0001;
                fFeature = true;
            } else {
                fAccess[i] &= ~0x0001;
                fFeature = false;
            }
        }
    }

    /**
     * sets or clears the advanced flag
     *
     * @param cfg
     * @param advanced
     */
    public void setAdvanced(int cfg, boolean advanced) {
        if (advanced) {
            fAccess[cfg] |= (0x0100);
        } else {
            fAccess[cfg] &= ~(0x0100);
        }
    }

    /**
     * sets the value of this config
     *
     * @param cfg the config number to be set
     * @param value the value to set to
     */
    public void setSetting(int cfg, int value) {
        this.lValue[ cfg ] = value;
    }

    /**
     * sets the default value of this config
     *
     * @param value the value to set to
     */
    public void setDefault(int value) {
        this.lValue[ 0 ] = value;
    }

    /**
     * sets the minimum of this config
     *
     * @param cfg the config number to be set
     * @param value the value to set to
     */
    public void setMin(int cfg, int value) {
        this.lMin[ cfg ] = value;
    }

    /**
     * sets the maximum of this config
     *
     * @param cfg the config number to be set
     * @param value the value to set to
     */
    public void setMax(int cfg, int value) {
        this.lMax[ cfg ] = value;
    }

    /**
     * sets the Annotation of this config
     *
     * @param lang
     * @param text the value to set to
     */
    public void addAnnotation(int lang, String text) {
        this.pchAnnotated[lang] = text;
    }

    /**
     * returns the string to display
     *
     * @param TextLang
     * @return a string that represents the menu.
     */
    private String display(int TextLang) {
        String result = ""; /* test mode result */

        if (pchMessage[TextLang] == null) {
            result = PmaCfgMenuDisplay.getString(this.pchName.toCharArray(), this);
        } else {
            result = PmaCfgMenuDisplay.getString(this.pchMessage[TextLang].toCharArray(), this);
        }

        if (pchAnnotated[TextLang] != null) {
            result = result + " ( " + pchAnnotated[TextLang] + " ) ";
        }

        return result;
    }

    /**
     * Gets the tag for this menu.
     *
     * @return the tag for this menu.
     */
    public String getTag() {
        return this.pchName;
    }

    /**
     * The menu returns an object that it displays as text.
     *
     * @return a string that represents the menu.
     */
    @Override
    public synchronized String toString() {
        String menuText = "";
        fGetString = true;

        if (dataModel != null) {
            //If an enumeration with a selected option, append the option's text
            if (Mt == 2
                    && getChild(lValue[iActiveCfg]) != null) {
                menuText
                        = new String(display(dataModel.currentLanguage) + ": \u0006" + getChild(lValue[iActiveCfg]).display(dataModel.currentLanguage));
            } else {
                menuText = display(dataModel.currentLanguage);
            }
        }

        return menuText;
    }

    /**
     * The menu returns an object that it displays as text.
     *
     * @return a string that represents the menu.
     */
    public synchronized String toEnumString() {
        String menuText;
        fGetString = true;
        menuText = display(dataModel.currentLanguage);

        return menuText;
    }

    /**
     * The menu returns an object that it displays as text.
     *
     * @param TextLang
     * @return a string that represents the menu.
     */
    public synchronized String toString(short TextLang) {
        fGetString = true;

        if (Mt == 2 && getChild(lValue[iActiveCfg]) != null) {
            return new String(display(TextLang) + ": \u0006" + getChild(lValue[iActiveCfg]).display(TextLang));
        } else {
            return display(TextLang);
        }
    }

    /**
     * This method is used by the tree view code to set the text for start
     * folders.
     *
     * @return the name of the menu
     */
    public synchronized String getName() {
        fGetString = false;
        return display(dataModel.currentLanguage);
    }

    /**
     * This method is used by the tree view code to set the text for start
     * folders.
     *
     * @return the name of the menu
     */
    public synchronized String getName(int lang) {
        fGetString = false;
        return display(lang);
    }

    /**
     * Get the active configuration.
     */
    public int getActiveCfg() {
        return this.iActiveCfg;
    }

    public void setActiveCfg(int cfgNum) {
        this.iActiveCfg = cfgNum;
    }

    /**
     * Takes in a token from the tokenizer and if it is #"...", then set that
     * text to the current menu.
     *
     * @param Token is the current PmaCfgCustConfigLex token
     * @throws IOException IO exception
     */
    public void addText(StreamTokenizer Token, int TextLang) throws IOException {
        int iOffset = 0; // The 0 index for the character array.
        int TokenType; // The token type
        char[] chText = new char[MAX_MSG_SIZE];

        String regxStr = "\\\\x(..)";
        int charIndex = 0;
        int unicodeIndex = 0;
        String utf8String = "";
        int baIndex = 0;

        Pattern pattern = Pattern.compile(regxStr);

        TokenType = Token.nextToken();

        while (TokenType != StreamTokenizer.TT_EOF) {
            if (TokenType == StreamTokenizer.TT_WORD) {
                if (Token.sval.equals("\"")) {
                    break; // quit message read
                }

                if (iOffset != 0) {  // If not first token
                    chText[iOffset++] = ' '; // Add a space to sequence.
                }

                Token.sval.getChars(0, Token.sval.length(), chText, iOffset);
                iOffset += Token.sval.length(); // Go to the next index.
            }

            TokenType = Token.nextToken();
        }

        if (iOffset != 0) { // Are there characters?
            setMessage(null, TextLang);
            // Create the new string from the character array.
            if (dataModel.supportsUTF8) {
                //build string into byte array
                utf8String = new String(chText, 0, iOffset);

                Matcher matcher = pattern.matcher(utf8String);
                //create array as big as we need it.
                byte[] ba = new byte[utf8String.length()];

                while (matcher.find()) //find \x97 type instances
                {
                    String value = matcher.group().substring(2, 4); //get the 97 part

                    int start = matcher.start();
                    int end = matcher.end();
                    byte hexVal = 0x00;

                    try {
                        hexVal = (byte) Integer.parseInt(value, 16); //get hex value of 97 type part
                    } catch (NumberFormatException nfe)//if we are reading in a string that has something like blank\xA
                    {
                        //must be part of the suite of unsupported file issues.
                    }
                    //store position of unicode chars and the int value
                    setLocation(hexVal, start, end); //set info for later evaluation
                }

                //only run below code if we have unicode characters
                if (unicodeLocations.size() > 0) {
                    while (charIndex < utf8String.length()) {
                        UnicodeLocation uniLoc
                                = (UnicodeLocation) unicodeLocations.elementAt(unicodeIndex);

                        if ((charIndex == uniLoc.start) && (valueOfHexByte(uniLoc.hexVal) > 127)) {
                            if (baIndex > 0 && ba[(baIndex - 1)] == 0x5C) //"\" char is (hex) \x5C - remove and replace with unicode hex val.
                            {
                                --baIndex;
                            }
                            ba[baIndex++] = uniLoc.hexVal;
                            charIndex = uniLoc.end;
                            if ((unicodeIndex + 1) < unicodeLocations.size()) {
                                ++unicodeIndex;
                            }
                        } else {
                            if ((charIndex == uniLoc.start) && ((unicodeIndex + 1) < unicodeLocations.size())) {
                                ++unicodeIndex;
                            }
                            ba[baIndex++] = (byte) utf8String.charAt(charIndex++);
                        }
                    }

                    try {
                        setMessage(new String(ba, "UTF-8").trim(), TextLang); //try to set info into mesage
                    } catch (UnsupportedEncodingException uee) {
                        setMessage("UTF-8 Encoding Error", TextLang);
                    }
                    unicodeLocations.removeAllElements();
                } // end if (unicodeLocations.size()>0)
                // We have ascii value
                else {
                    setMessage(new String(chText, 0, iOffset), TextLang);
                }

            } // end if (dataModel.supportsUTF8)
            // old style
            else {
                setMessage(new String(chText, 0, iOffset), TextLang);
            }

            // If this is the primary language, then use this language, if the other
            // translations are empty.
            if (TextLang == 0) {
                for (int iIndex = 1; iIndex < languages.length; iIndex++) {
                    if (getMessage(iIndex) == null) {
                        setMessage(pchMessage[TextLang], iIndex);
                    }
                }
            }
        }
    }

    /**
     * This method takes in values while the list is being loaded
     *
     * @param iValue
     */
    public void SetValue(int iValue) {
        int iOrigCount = iCount;

        switch (Mt) {
            case 2:
            case 5:
                if (iCount == 0) {
                    for (int i = 0; i < lValue.length; i++) {
                        lValue[i] = iValue;
                    }
                    iCount++;
                }
                break;

            case 3:
            case 6:
                if (iCount == 0) {
                    for (int i = 0; i < lValue.length; i++) {
                        lValue[i] = iValue;
                    }
                    iCount++;
                } else if (iCount == 1) {
                    lInc = iValue;
                    iCount++;
                } else if (iCount == 2) {
                    for (int iTemp = 0; iTemp <= 9; iTemp++) {
                        lMin[iTemp] = iValue; // Add it to the minimum array.
                    }
                    iCount++;
                } else if (iCount == 3) {
                    for (int iTemp = 0; iTemp <= 9; iTemp++) {
                        lMax[iTemp] = iValue; // Add it to the maximum array.
                    }
                    iCount++;
                }
                break;

            case 8:
            case 9:
                if (iCount == 0) {
                    for (int i = 0; i < lValue.length; i++) {
                        lValue[i] = iValue;
                    }
                    iCount++;
                } else if (iCount == 1) {
                    lInc = iValue;
                    lEnumeration = new int[ iValue ];
                    iCount++;
                } else if (iCount <= (lInc + 1)) {
                    lEnumeration[ (iCount - 2) ] = iValue;
                    iCount++;
                }
                break;
        }

        if (iOrigCount == iCount) {
            System.out.println("Useless integer in menu " + this.pchName);
        }
    }

    /**
     * This method takes in values while the list is being loaded.
     */
    public void SetAlternation() {
        if (Mt == 0) {
            Mt = 1;

            children = new Vector();
        } else if (Mt != 1) {
            System.out.println("PMA can not retype " + this.pchName + " to .a");
        }
    }

    /**
     * This method takes in values while the list is being loaded.
     */
    public void SetEnumeration() {
        if (Mt == 0) {
            Mt = 2;

            children = new Vector();
        } else if (Mt != 2) {
            System.out.println("PMA can not retype " + this.pchName + " to .e");
        }
    }

    /**
     * This method takes in values while the list is being loaded.
     */
    public void SetInteger() {
        if (Mt == 0) {
            Mt = 3;
        } else if (Mt != 3) {
            System.out.println("PMA can not retype " + this.pchName + " to .i");
        }
    }

    /**
     * This method takes in values while the list is being loaded.
     */
    public void SetExecutable() {
        if (Mt == 0) {
            Mt = 4;
        } else if (Mt != 4) {
            System.out.println("PMA can not retype " + this.pchName + " to .x");
        }
    }

    /**
     * This method takes in values while the list is being loaded.
     */
    public void SetString() {
        if (Mt == 0) {
            Mt = 5;

            children = new Vector();
        } else if (Mt != 5) {
            System.out.println("PMA can not retype " + this.pchName + " to .sz");
        }
    }

    /**
     * This method takes in values while the list is being loaded.
     */
    public void SetNumber() {
        if (Mt == 0) {
            Mt = 6;
        } else if (Mt != 6) {
            System.out.println("PMA can not retype " + this.pchName + " to .iset");
        }
    }

    /**
     * This method takes in values while the list is being loaded.
     */
    public void SetDisplay() {
        if (Mt == 0) {
            Mt = 7;
        } else if (Mt != 7) {
            System.out.println("PMA can not retype " + this.pchName + " to .di");
        }
    }

    /**
     * This method takes in values while the list is being loaded.
     */
    public void SetIntenum() {
        if (Mt == 0) {
            Mt = 8;
        } else if (Mt != 8) {
            System.out.println("PMA can not retype " + this.pchName + " to .ie");
        }
    }

    /**
     * This method takes in values while the list is being loaded.
     */
    public void SetEnumint() {
        if (Mt == 0) {
            Mt = 9;
        } else if (Mt != 9) {
            System.out.println("PMA can not retype " + this.pchName + " to .ei");
        }
    }

    /**
     * returns T if this menu is hidden.
     *
     * @return T if hidden
     */
    public boolean isHidden(int cfgNum) {
        boolean hidden = true;

        if ((fAccess[cfgNum] & 0x0090) == 0) {
            hidden = false;
        }

        return hidden;
    }

    /**
     * returns T if this menu is defeated.
     *
     * @return T if defeated
     */
    public boolean isDefeated() {
        boolean defeated = true;

        if ((fAccess[9] & 0x0001) == 0) {
            defeated = false;
        }

        return defeated;
    }

    /**
     * returns T if this menu is advanced
     *
     * @return T if advanced
     */
    public boolean isAdvanced(int cfgNum) {
        boolean advanced = true;

        if ((fAccess[cfgNum] & (0x0100)) == 0) {
            advanced = false;
        }

        return advanced;
    }

    /**
     * set if this config was overriden in the defeat file
     *
     * @param hide T if hidden
     */
    public void setAdvancedUserEnabled(int cfgNum, boolean hide) {
        fAdvancedUserEnabled[cfgNum] = hide;
    }

    /**
     * returns T if the advanced (user) hide methods are defeated.
     *
     * @return T if defeated
     */
    public boolean isAdvancedUserDisabled(int cfgNum) {
        return !fAdvancedUserEnabled[cfgNum];
    }

    /**
     * returns T if the Defeat file sets this config.
     *
     * @return T if defeated
     */
    public boolean setByFeatureFile() {
        return fHasFeatureFile;
    }

    /**
     * converts a string of what bits are set to for hiding this menu.
     */
    public void SetHidden(String HexString) {
        this.fAccess[9] = (short) Integer.parseInt(HexString, 16);

        //if hide_mCfg_NoNVM is set to true, then we will defeat the menu beyond the "NoSave" as well
        if (dataModel != null) {
            if (dataModel.getHide_mCfg_NoNVM()) {
                //if not defeated at nosave or beyond
                if ((fAccess[9] & 0x0003) == 0) {
                    return;
                }
            } //if not simply defeated
            else if ((fAccess[9] & 0x0001) == 0) {
                return;
            }
        }
        fFeature = true;
    }

    public void SetSetstring() {
        if (Mt == 0) {
            Mt = 10;
        } else if (Mt != 10) {
            System.out.println("PMA can not retype " + this.pchName + " to .sset");
        }
    }

    public void SetNosave() {
        this.wNvmOffset = false;
    }

    public boolean hasChildren() {
        if (children == null) {
            return false;
        }

        return true;
    }

    public boolean hasNodes() {
        if (nodes == null) {
            return false;
        }

        return true;
    }

    public void addNode(PmaCfgNode node) {
        nodes.addElement(node);
    }

    public Enumeration getNodes() {
        return nodes.elements();
    }

    /**
     * Reads the value of this menu.
     *
     * @return the value of this menu
     */
    public int getValue() {
        return getValue(iActiveCfg);
    }

    /**
     * Reads the value of this menu.
     *
     * @param cfgNum
     * @return the value of this menu
     */
    public int getValue(int cfgNum) {
        int iValue = 0;

        if ((Mt == 8 || Mt == 9) && lEnumeration.length > 0) {
            iValue = lEnumeration[ lValue[ cfgNum ] ];
        } else if (Mt == 2 || Mt == 5 || Mt == 3 || Mt == 6) {
            iValue = lValue[ cfgNum ];
        } else {
            iValue = 0;
        }

        return iValue;
    }

    /**
     * Sets the value of this menu.
     *
     * @param Value is the new value of this menu.
     * @param cfgNum
     * @return the value of this menu
     */
    public int setValue(int Value, int cfgNum) {
        int iValue;
        int iIndex;

        if (cfgNum == 9) // This is the normal profile number.
        {
            return this.lValue[9];
        }
        if (Mt == 8 || Mt == 9) {
            for (iIndex = 0; iIndex < this.lInc; iIndex++) {
                if (this.lEnumeration[iIndex] == Value) {
                    this.lValue[cfgNum] = iIndex;
                    break;
                }
            }

            iValue = this.lEnumeration[this.lValue[cfgNum]];
        } else if (Mt == 2 || Mt == 5) {
            if (Value < this.lInc) {
                this.lValue[cfgNum] = Value;
            }

            iValue = this.lValue[cfgNum];
        } else if (Mt == 3 || Mt == 6) {
            if (Value <= this.lMax[cfgNum] && Value >= this.lMin[cfgNum]) {
                this.lValue[cfgNum] = Value;
            } else if (Value > this.lMax[cfgNum]) {
                this.lValue[cfgNum] = this.lMax[cfgNum];
            } else if (Value < this.lMin[cfgNum]) {
                this.lValue[cfgNum] = this.lMin[cfgNum];
            }

            iValue = this.lValue[cfgNum];
        } else {
            iValue = 0;
        }

        return iValue;
    }

    /**
     * Sets a new range for an integer menu and clamps the current value into it.
     *
     * @param newMin
     * @param newMax
     * @param iCfg
     * @param link
     */
    public void setRange(int newMin, int newMax, int iCfg, CfgExtRules link) {
        boolean fChange = false;

        if (Mt != 3 && (Mt != 6 || iCfg > 8)) {
            return;
        }

        fChange = true;
        lMin[ iCfg ] = newMin;
        lMax[ iCfg ] = newMax;

        if (lValue[ iCfg ] > newMax) {
            lValue[ iCfg ] = newMax;
        } else if (lValue[ iCfg ] < newMin) {
            lValue[ iCfg ] = newMin;
        } else {
            fChange = false;
        }

        if (eMenu != null) {
            PmaCfgIntEditor ie = (PmaCfgIntEditor) eMenu;
            ie.setRange(iCfg);
        }

        if (fHasRules && fChange) {
            link.updateOne(this, iCfg);
        }
    }

    /**
     * Steps the value of this menu forward, wrapping at the end.
     *
     * @param iCfg
     * @param link
     */
    public void menuNext(int iCfg, CfgExtRules link) {
        int newValue;
        int iInitialVal;
        PmaCfgMenu tail; // This is a particular menu item in the list.

        if (iCfg > 8) {
            return;
        }

        if (Mt == 2 || Mt == 5) {
            iInitialVal = lValue[ iCfg ];

            do {
                lValue[ iCfg ]++;

                if (lValue[ iCfg ] >= lInc) {
                    lValue[ iCfg ] = 0;
                }

                tail = getChild(lValue[ iCfg ]);
            } while (lValue[iCfg] != iInitialVal && ((tail.fFeature && (tail.fAccess[ iCfg ] & 0x0020) == 0)
                    || ((tail.fAccess[ iCfg ] & 0x0010) != 0 && lValue[iCfg] != iInitialVal)));
        } else if (Mt == 8 || Mt == 9) {
            lValue[ iCfg ]++;

            if (lValue[ iCfg ] >= lInc) {
                lValue[ iCfg ] = 0;
            }
        } else if (Mt == 3 || Mt == 6) {
            newValue = lValue[ iCfg ] + lInc;

            // Adjust the number to the correct increment value.
            newValue -= (newValue - lMin[ iCfg ]) % lInc;

            // Wrap if this is out of the range.
            if (newValue < lMin[ iCfg ] || newValue > lMax[iCfg]) {
                newValue = lMin[ iCfg ];
            }

            setValue(newValue, iCfg);
        } else {
            return;
        }

        if (fHasRules) {
            link.update(this, iCfg);
        }
    }

    /**
     * Steps the value of this menu backward, wrapping at the start.
     *
     * @param iCfg
     * @param link
     */
    public void menuPrev(int iCfg, CfgExtRules link) {
        int newValue;   // temp value
        int iAdjust;    // temp adjust value
        int iInitialVal; // temp value | beginning of loop value
        PmaCfgMenu tail; // This is a particular menu item in the list.

        if (iCfg > 8) {
            return;
        }

        if (Mt == 2 || Mt == 5) {
            iInitialVal = lValue[ iCfg ];

            do {
                lValue[ iCfg ]--;

                if (lValue[ iCfg ] < 0) {
                    lValue[ iCfg ] = lInc - 1;
                }

                tail = getChild(lValue[ iCfg ]);
            } while (lValue[iCfg] != iInitialVal && ((tail.fFeature && (tail.fAccess[ iCfg ] & 0x0020) == 0)
                    || ((tail.fAccess[ iCfg ] & 0x0010) != 0 && lValue[iCfg] != iInitialVal)));
        } else if (Mt == 8 || Mt == 9) {
            lValue[ iCfg ]--;

            if (lValue[ iCfg ] < 0) {
                lValue[ iCfg ] = lInc - 1;
            }
        } else if (Mt == 3 || Mt == 6) {
            newValue = lValue[ iCfg ] - lInc;

            // adjust value using new increment
            if (newValue != lMin[ iCfg ]) {
                iAdjust = (newValue - lMin[iCfg]) % lInc;

                if (iAdjust > 0) {
                    newValue += (lInc - iAdjust);
                } else if (iAdjust < 0) {
                    newValue -= iAdjust;
                }
            }

            if (newValue < lMin[ iCfg ] || newValue > lMax[iCfg]) {
                newValue = lMax[ iCfg ];
            }

            setValue(newValue, iCfg);
        } else {
            return;
        }

        if (fHasRules) {
            link.update(this, iCfg);
        }
    }

    /**
     * Adds a menu item to the list. Nothing is added if this menu has no
     * child list or the item was previously added to the list.
     *
     * @param subMenu The menu item to add to the list.
     */
    public void addTail(PmaCfgMenu subMenu) {
        if (children != null && !children.contains(subMenu)) {
            subMenu.setParent(this);
            children.addElement(subMenu);
            lInc++;
        }
    }

    /**
     * Gets a menu item from the list of menu items for this menu.
     *
     * @param uwIndex The index to place the menu.
     * @return The menu item from the list of menu items.
     */
    public PmaCfgMenu getChild(int uwIndex) {
        PmaCfgMenu Menu = null;
        Object o;

        if (children != null && children.size() > uwIndex) {
            o = children.elementAt(uwIndex);

            if (o instanceof PmaCfgMenu) {
                Menu = (PmaCfgMenu) o;
            }
        }

        return Menu;
    }

    /**
     * @return the number of child menus
     */
    public int getMenuIndexCount() {
        if (children != null) {
            return children.size();
        } else {
            return 0;
        }
    }

    /**
     * This method looks through the current list of menu items for the
     * specified menu item with the specified name if found then sets reference
     * to found menu otherwise creates a new one.
     *
     * @param Search is the name to search for.
     * @param create T to create a new menu if it doesn't exist
     * already
     * @return The menu that was found or created.
     */
    public static PmaCfgMenu getMenu(String Search, PmaCfgDataModel dm, boolean create) {
        PmaCfgMenu Menu;
        String Name = null;

        if (Search == null) {
            return null;
        }

        // Menu names cannot be longer than sixteen characters.
        if (Search.length() > 16) {
            Name = Search.substring(0, 16);
        } else {
            Name = Search;
        }

        if (dm.menus.containsKey(Name)) {
            Menu = dm.getMenu(Name);
        } else if (create) {
            if (Name.startsWith("paa_")) {
                Menu = PaaMenuFactory.createPaaMenu(Name, dm);
            } else {
                Menu = new PmaCfgMenu(Name, dm);
            }
            if (Menu != null) {
                dm.addMenu(Name, Menu);
            }
        } else {
            Menu = null;
        }

        return Menu;
    }

    /**
     * Used for configuration editor. This is called externally when the
     * editors need to be initialized. This menu is set to edit the visual
     * properties (name, value and fdefeat settings etc.). In most other cases,
     * it should edit the child menus (in the case of Mt=2 or Mt=5), or if Mt
     * is an integer, read the various Mins and Maxes (in Mt=3).
     */
    public void edit(PmaCfgFrame frame, boolean fFactoryEdit) {
        if (eMenu != null || dataModel == null) {
            return;
        }

        switch (this.Mt) {
            case 1:
            case 5:
                eMenu = new PmaCfgNullEditor(frame, this, 1, fFactoryEdit);
                break;

            case 2:
                eMenu = new PmaCfgEnumEditor(frame, this, 1, fFactoryEdit);
                break;

            case 7:
                eMenu = new PmaCfgNullEditor(frame, this, 1, fFactoryEdit);
                break;

            case 3:
            case 6:
                if (fUsesReplacementStrings) {
                    eMenu = new PmaCfgReplacementEditor(frame, this, 1, fFactoryEdit);
                } else {
                    eMenu = new PmaCfgIntEditor(frame, this, 1, fFactoryEdit);
                }
                break;

            case 8:
            case 9:
                eMenu = new PmaCfgIntEnumEditor(frame, this, 1, fFactoryEdit);
                break;

            case 4:
                eMenu = new PmaCfgNullEditor(frame, this, 1, fFactoryEdit);
                break;

            case 10:
                eMenu = new PmaCfgNullEditor(frame, this, 1, fFactoryEdit);
                break;

            default:
                eMenu = new PmaCfgNullEditor(frame, this, 1, fFactoryEdit);
                break;
        }

        eMenu.edit();
    }

    /**
     * The editor calls this method when it is disposed.
     */
    public void endEdit() {
        if (dataModel == null) {
            return;
        }

        this.eMenu = null;
    }

    /**
     * This method gets the number of decimal places needed.
     *
     * @return the number of decimal places.
     */
    public int getDecimalPlaces() {
        return iDecimal;
    }

    /**
     * Takes the byte value for a bit clustered hex bute value and returns it as
     * an integer.
     *
     * @param hexValue is the byte value to convert
     * @return the int value that the byte represents.
     */
    private int valueOfHexByte(int hexValue) {
        int value = 0x00;
        int tempVal = 0x00;

        tempVal = hexValue & 0x0f;
        value = tempVal;
        tempVal = ((hexValue & 0xf0) >>> 4) * 16;
        value += tempVal;

        return value;
    }

    /**
     * This method takes in a value and returns a string representing that
     * value with decimal places added.
     *
     * @param iValue is the initial value.
     * @return the string representation of the value.
     */
    public String valueToString(int iValue) {
        // A negative value is shown as the minus sign before its magnitude with decimals.
        if (iDecimal != 0 && iValue < 0 && iValue != Integer.MIN_VALUE)
            return "-" + valueToString(-iValue);
        Integer i = new Integer(iValue); // The initial value.
        String s = new String(i.toString()); // The value in string format.

        if (iDecimal != 0) {
            char[] c; // A temporary character array.

            if (iDecimal > s.length()) {
                c = new char[ iDecimal + 1 ];
                c[0] = chDecimal; // Set the first char to be the decimal point.

                int j = 1;
                for (int k = iDecimal; k > 0; k--) {
                    try {
                        c[k] = s.charAt(s.length() - j);
                    } catch (java.lang.StringIndexOutOfBoundsException e) {
                        c[k] = '0';
                    }

                    j++;
                }
            } else {
                c = new char[ s.length() + 1 ];

                int k = 0;
                for (int j = 0; j < s.length(); j++) {
                    if ((j + iDecimal) == s.length()) {
                        c[k++] = chDecimal;
                    }

                    c[k++] = s.charAt(j);
                }
            }

            // Create the string with the added decimal point.
            s = new String(c);
        }

        return s;
    }

    /**
     * The menu's editor is automatically deactivated when the menu editor
     * changes state.
     */
    public void closeEditor() {
        if (eMenu != null) {
            eMenu.close();
            eMenu = null;
        }
    }

    /**
     * dispose of objects to aid in gc
     */
    public void dispose() {

        dataModel = null;

        closeEditor();

        lEnumeration = null;

        pchName = null;

        pchAnnotated = null;
        pchMessage = null;
        tooltip = null;

        parent = null;
        if (children != null) {
            children.removeAllElements();
            children = null;
        }

        if (optionsMoved != null) {
            optionsMoved.removeAllElements();
            optionsMoved = null;
        }
        if (optionsAdded != null) {
            optionsAdded.removeAllElements();
            optionsAdded = null;
        }
        if (optionsRemoved != null) {
            optionsRemoved.removeAllElements();
            optionsRemoved = null;
        }
        if (states != null) {
            states.removeAllElements();
            states = null;
        }

        if (adjustedValue != null) {
            for (int i = 0; i < 9; i++) {
                adjustedValue[i] = null;
                setToDefaultValue[i] = null;
                intDefaultAboveMax[i] = null;
                intDefaultBelowMin[i] = null;

            }
            intMaxDefaultChanged = null;
            intMinDefaultChanged = null;
            incrementChanged = null;
            defaultValueChanged = null;
            type_changed = null;
        }

        fAccess = null;
        lMax = null;
        lMin = null;
        lValue = null;

    }

    /**
     * This static method writes an integer value to the specified stream in "hex"
     * (ascii) format.
     *
     * @param bytes is the number of bytes to write out.
     * @param data is the value to write out.
     * @param out is the output stream.
     * @throws IOException is thrown when there is an error writing to the
     * stream.
     */
    public static void writehex(int bytes, long data, OutputStream out) throws IOException {
        int iShift; // The shift modifier.
        int iUpper; // The upper nibble from the value.
        int iValue;

        // Shift through the passed in value.
        for (iShift = (bytes << 3) - 8; iShift >= 0; iShift -= 8) {
            iValue = (int) (data >> iShift & 0xFF); // This method filters out
            // only one byte.

            iUpper = iValue >> 4 & 0xF; // Get the upper nibble.
            iValue &= 0x0000000F; // Mask out the upper nibble.

            // Convert the byte to a printable character.
            if (iUpper <= 9) {
                out.write(iUpper + 0x30);
            } else {
                out.write(iUpper + 0x41 - 0x0A);
            }

            if (iValue <= 9) {
                out.write(iValue + 0x30);
            } else {
                out.write(iValue + 0x41 - 0x0A);
            }
        }
    }

    /** Writes the menu item without a printer: the form without the extended access flags. */
    public void save(int iCfg, OutputStream out) {
        save(iCfg, out, (Printer) null);
    }

    /**
     * This is the method that writes the menu item out to the configuration
     * file.
     *
     * @param iCfg is the configuration number.
     * @param out is the output stream to write the data.
     */
    public void save(int iCfg, OutputStream out, Printer printer) {
        saveItem(iCfg, out, printer, null);
    }

    /** Writes the menu item for an event-package session: the extended form where it reports ECFGDWN. */
    public void save(int iCfg, OutputStream out, com.dalvivik.pma.event.PrinterSession session) {
        saveItem(iCfg, out, null, session);
    }

    private void saveItem(int iCfg, OutputStream out, Printer printer, com.dalvivik.pma.event.PrinterSession session) {
        String option;

        switch (Mt) {
            case 1:
            case 5:
            case 3:
            case 6:
            case 8:
            case 9:
                if ((printer != null && printer.checkPrinterAttribute("ECFGDWN")) || (session != null && session.hasStatus("ECFGDWN"))) {
                    try {
                        out.write(iCfg + 0x30);
                        writehex(8, this.getValue(iCfg), out);
                        writehex(1, fAccess[iCfg], out);

                        out.write(this.pchName.getBytes());
                        out.write(' ');
                        out.write(menuTypeNames[this.Mt].getBytes());
                        out.write(' ');
                    } catch (java.io.IOException e) {
                        System.out.println("Error saving configs: " + e);
                    }
                } else {
                    try {
                        out.write(iCfg + 0x30);
                        writehex(4, this.getValue(iCfg), out);
                        writehex(1, fAccess[iCfg], out);

                        out.write(this.pchName.getBytes());
                        out.write(' ');
                        out.write(menuTypeNames[this.Mt].getBytes());
                        out.write(' ');
                    } catch (java.io.IOException e) {
                        System.out.println("Error saving configs: " + e);
                    }
                }
                break;

            case 2:
                if ((printer != null && printer.checkPrinterAttribute("ECFGDWN")) || (session != null && session.hasStatus("ECFGDWN"))) {
                    try {
                        out.write(iCfg + 0x30);
                        option = getMenuOption(iCfg);
                        out.write(option.getBytes());
                        writehex(1, fAccess[iCfg], out);

                        out.write(this.pchName.getBytes());
                        out.write(' ');
                        out.write(menuTypeNames[this.Mt].getBytes());
                        out.write(' ');
                    } catch (java.io.IOException e) {
                        System.out.println("Error saving configs: " + e);
                    }
                } else {
                    try {
                        out.write(iCfg + 0x30);
                        writehex(4, this.getValue(iCfg), out);
                        writehex(1, fAccess[iCfg], out);

                        out.write(this.pchName.getBytes());
                        out.write(' ');
                        out.write(menuTypeNames[this.Mt].getBytes());
                        out.write(' ');
                    } catch (java.io.IOException e) {
                        System.out.println("Error saving configs: " + e);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * returns the tag of the selected enumeration option, padded with commas
     * to sixteen characters
     */
    private String getMenuOption(int cfgNum) {
        String option = "                ";
        int optionTagSize;
        PmaCfgMenu menuChild = (PmaCfgMenu) children.elementAt(lValue[cfgNum]);
        if (menuChild != null) {
            option = menuChild.pchName;
            optionTagSize = option.length();
            if (optionTagSize < 16) {
                for (int i = 0; i < (16 - optionTagSize); i++) {
                    option = option + ",";
                }
            }
        }
        return option;
    }

    public boolean isAParent() {
        boolean aParent = false;
        switch (this.Mt) {
            case 1:
            case 2:
                if (children != null && children.size() > 0) {
                    aParent = true;
                }
                break;
        }

        return aParent;
    }

    // Accessors for the node
    /**
     * Add's a menu to for this item.
     *
     * @param info Is the object to display
     */
    public void add(PmaCfgMenu info) {
        info.setParent(this);
        children.add(info);
    }

    /**
     * Removes the menu item from the list.
     *
     * @param info
     */
    public void remove(PmaCfgMenu info) {
        info.setParent(null);
        children.remove(info);
    }

    /**
     * Gets the parent for this menu.
     *
     * @return The menu that is the parent of this one.
     */
    public PmaCfgMenu getParent() {
        return parent;
    }

    /**
     * Sets the parent menu for this menu.
     *
     * @param parent Is the new parent for this menu.
     */
    public void setParent(PmaCfgMenu parent) {
        this.parent = parent;
    }

    /**
     * Gets the menu states vector.
     */
    public Vector getPaths() {
        return states;
    }

    /**
     * setPaths Set the states Vector. see getPaths
     */
    public void setPaths(Vector states) {
        this.states = states;
    }

    public Vector getchildren() {
        return children;
    }

    /**
     * clone() used by editor for copy and paste
     */
    @Override
    public Object clone() {

        return new PmaCfgMenu(this.pchName, this.dataModel);
    }

    /**
     * getPath Returns the tag path to the parent to be used in the GUI
     * functions
     *
     * @return the path of the menu
     */
    public static String getPath(PmaCfgMenu menu, boolean tags, boolean userReport) {
        PmaCfgMenu parent;
        String path;
        Vector parents = new Vector();

        while (true) {
            parents.insertElementAt(menu, 0);

            parent = menu.getParent();

            if (parent != null) {
                if (parent.getMessage(0) == null) {
                    break;
                } else {
                    menu = parent;
                }
            } else {
                break;
            }
        }
        path = "";
        for (int i = 0; i < parents.size(); i++) {
            parent = (PmaCfgMenu) parents.elementAt(i);
            if (tags) {
                if (!userReport && parent.isHidden(9)) {
                    path = path + "/{" + parent.pchName + "}";
                } else {
                    path = path + "/" + parent.pchName;
                }
            } else {
                if (!userReport && parent.isHidden(9) && parent.getName() != null) {
                    path = path + "/{" + parent.getName() + "}";
                } else {
                    path = path + "/" + parent.getName();
                }
            }
        }

        return path;
    }

    /**
     * if any path to the menu has "save_menu" in it, it is a user menu.
     *
     * @return T if a user menu
     */
    public boolean isUserMenu() {
        boolean aUserMenu = false;
        if (states.size() > 0) {
            for (int i = 0; i < states.size(); i++) {
                MenuState ms = (MenuState) states.elementAt(i);
                if (ms.buildPath(true, true, true).indexOf("save_menu") >= 0) {
                    aUserMenu = true;
                }
            }
        } else {
            String path = getPath(this, true, true);
            if (path.indexOf("save_menu") >= 0) {
                aUserMenu = true;
            }
        }
        return aUserMenu;
    }

    /**
     * Is this a menu that is editable in the GUI.
     *
     * @return T if editable
     */
    public boolean isEditableMenu() {
        boolean editable = true;
        switch (Mt) {
            case 0: // null Menu
            case 4: // Action
            case 7: // Non editable Display
            case 10: // Auto Filled Info
                editable = false;
                break;
            default:
                editable = true;
        }
        return editable;
    }

    /**
     * Transferable interface methods
     */
    @Override
    public boolean isDataFlavorSupported(DataFlavor df) {
        return df.equals(INFO_FLAVOR);
    }

    @Override
    public Object getTransferData(DataFlavor df)
            throws UnsupportedFlavorException, IOException {
        if (df.equals(INFO_FLAVOR)) {
            return this;
        } else {
            throw new UnsupportedFlavorException(df);
        }
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    /**
     * This is the method for writing our object to the object stream.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    /**
     * This is the method for reading our object from the object stream.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    /**
     * The purpose of this method is to load the descriptions used in eConfig. The all
     * non-descriptive lines are removed then passed on for further processing.
     *
     * @param dm is the data model that holds the menus.
     * @param cfgData is the configuration data to load.
     * @param lang is the language of the loaded text.
     */
    public static void loadString(PmaCfgDataModel dm, Reader cfgData, int lang) {
        int TokenType; // The token type
        PmaCfgMenu CurrentMenu = null; // The active menu.

        StreamTokenizer Token = new StreamTokenizer(cfgData);

        // Set the syntax for the tokenizer - set whitespaces.
        Token.resetSyntax();
        Token.whitespaceChars(0, 32);
        Token.wordChars(33, 255);

        try {
            TokenType = Token.nextToken();

            while (TokenType != StreamTokenizer.TT_EOF) {
                if (CurrentMenu == null) {
                    // Not the first character in the menu information.
                    if (TokenType == StreamTokenizer.TT_WORD
                            && Token.sval.equals("(")
                            && (TokenType = Token.nextToken()) == StreamTokenizer.TT_WORD) {
                        // The next token is the name of the menu.
                        CurrentMenu = PmaCfgMenu.getMenu(Token.sval, dm, true);
                        if (CurrentMenu != null) {
                            CurrentMenu.iCount = 0;
                        }
                    }
                } // doors open
                else {
                    if (TokenType == StreamTokenizer.TT_WORD) {
                        try {
                            CurrentMenu.SetValue(Integer.parseInt(Token.sval));
                        } catch (java.lang.NumberFormatException x) {
                            if (Token.sval.equals(")")) {
                                CurrentMenu = null; // doors closed
                            } else if (Token.sval.equals("\"")) {
                                CurrentMenu.addText(Token, lang);
                            } else if (Token.sval.equals(".a")) {
                                CurrentMenu.SetAlternation();
                            } else if (Token.sval.equals(".e") || Token.sval.equals(".ex")) {
                                CurrentMenu.SetEnumeration();
                            } else if (Token.sval.equals(".i")) {
                                CurrentMenu.SetInteger();
                            } else if (Token.sval.equals(".x")) {
                                CurrentMenu.SetExecutable();
                            } else if (Token.sval.equals(".sz")) {
                                CurrentMenu.SetString();
                            } else if (Token.sval.equals(".iset")) {
                                CurrentMenu.SetNumber();
                            } else if (Token.sval.equals(".di")) {
                                CurrentMenu.SetDisplay();
                            } else if (Token.sval.equals(".ie")) {
                                CurrentMenu.SetIntenum();
                            } else if (Token.sval.equals(".ei")) {
                                CurrentMenu.SetEnumint();
                            } else if (Token.sval.equals(".h")) {
                                TokenType = Token.nextToken();
                                CurrentMenu.SetHidden(Token.sval);
                            } else if (Token.sval.equals(".sset")) {
                                CurrentMenu.SetSetstring();
                            } else if (Token.sval.equals(".n")) {
                                CurrentMenu.SetNosave();
                            } else {
                                CurrentMenu.addTail(PmaCfgMenu.getMenu(Token.sval, dm, true));
                            }
                        }
                    }
                }

                // Move to the next token in the file.
                TokenType = Token.nextToken();
            }
        } catch (java.io.IOException e) {
            System.out.println("Exception " + e + " parsing configuration data");
        }
    }

    public void mvClear() {
        for (int i = 0; i < setToDefaultValue.length; i++) {
            setToDefaultValue[i].before = 0;
            setToDefaultValue[i].after = 0;
            adjustedValue[i].before = 0;
            adjustedValue[i].after = 0;
            intDefaultBelowMin[i].before = 0;
            intDefaultBelowMin[i].after = 0;
            intDefaultAboveMax[i].before = 0;
            intDefaultAboveMax[i].after = 0;
        }
        intMinDefaultChanged.before = 0;
        intMinDefaultChanged.after = 0;
        intMaxDefaultChanged.before = 0;
        intMaxDefaultChanged.after = 0;
        incrementChanged.before = 0;
        incrementChanged.after = 0;
        defaultValueChanged.before = 0;
        defaultValueChanged.after = 0;
    }

    /**
     * @return the type token of this menu
     */
    public String getTypeAsString() {
        String strMt = "";
        switch (this.Mt) {
            case 1:
                strMt = ".a";
                break;
            case 2:
                strMt = ".e";
                break;
            case 3:
                strMt = ".i";
                break;
            case 4:
                strMt = ".x";
                break;
            case 5:
                strMt = ".sz";
                break;
            case 6:
                strMt = ".iset";
                break;
            case 7:
                strMt = ".di";
                break;
            case 8:
                strMt = ".ie";
                break;
            case 9:
                strMt = ".ei";
                break;
            case 10:
                strMt = ".sset";
                break;
        }
        return strMt;
    }
};

package com.dalvivik.pma.cfg;

import com.dalvivik.pma.event.PrinterSession;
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
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PmaCfgMenu represents a node in the "config tree".
 * 
 */
public class PmaCfgMenu implements ConfigConstants, Transferable, Serializable {

    public String           pchName               = null;       // name of node
    public byte             menuType              = 0;          // menu type: 1 .a, 2 .e, 3 .i, 4 .x, 5 .sz, 6 .iset, 7 .di, 8 .ie, 9 .ei, 10 .sset
    public int[]            fAccess               = { 0, 0, 0,
                                                      0, 0, 0,
                                                      0, 0, 0,
                                                      0          }; // menu access flags per configuration: bit 0 = defeat, 0x10/0x20/0x80 hide, 0x100 advanced
    private String[]        messages              = new String[LANGUAGE_TABLE.length]; // store for all session languages
    public String[]         pchAnnotated          = new String[LANGUAGE_TABLE.length];
    public boolean          wNvmOffset            = true;       // false if the menu is not saved (.n)
    public boolean          fEditable             = false;
    public boolean          fFeature              = false;      // is this menu currently defeated
    public boolean          fHasFeatureFile       = false;      // does this menu have feature file entris
    public boolean          fHasRules             = false;      // does this menu have user setting rules
    public boolean          fGetString;                         // flag whether wanting direct string or for the menu
    public boolean          fUsesReplacementStrings = false;    // true => this menu has replacement strings
    public int[]            lValue                = new int[10]; // current value of menu
    public int              iDecimal              = 0;
    protected char          chDecimal             = '.';        // used when converting integers to strings
    public int              lInc                  = 0;          // increment value (or count of children)
    public int[]            lMin                  = new int[10]; // minimum value
    public int[]            lMax                  = new int[10]; // maximum value
    private boolean[]       advancedUserDisabled  = { false, false, false, false, false, false, false, false, false, false };
    // flag for disabling hidden-advanced menus for advanced user
    public int              iCount                = 0;          // count of SetValue() calls
    public Vector           optionsMoved          = new Vector();
    public Vector           optionsAdded          = new Vector();
    public Vector           optionsRemoved        = new Vector();
    public ValueSlot[]      adjustedValue         = new ValueSlot[9];
    public ValueSlot[]      setToDefaultValue     = new ValueSlot[9];
    public ValueSlot[]      intDefaultBelowMin    = new ValueSlot[9];
    public ValueSlot[]      intDefaultAboveMax    = new ValueSlot[9];
    public ValueSlot        intMinDefaultChanged  = new ValueSlot();
    public ValueSlot        intMaxDefaultChanged  = new ValueSlot();
    public ValueSlot        incrementChanged      = new ValueSlot();
    public ValueSlot        defaultValueChanged   = new ValueSlot();
    public boolean          menuReplaced          = false;
    public boolean          printerMigrationFailed = false;
    public ValueSlot        type_changed          = new ValueSlot();
    protected int           iActiveCfg            = 0;          // which config is active
    public int[]            lEnumeration;                       // for .ie and .ei types, list of enumeration values
    public PmaCfgMenu       parent;                             // parent of node (null if none)
    public Vector           children              = null;       // child menus for .a, .e and .sz types (null for others)
    public Vector           nodes                 = new Vector(1); // tree nodes for this menu
    public Vector           states                = new Vector(); // list of current selections from user for this menu
    public transient MenuEditorFrame eMenu                              = null;
    protected transient PrinterConfig dataModel             = null;
    public static final int NO_CHANGE = 0;
    public static final int MENU_ADDED = 1;
    public static final int MENU_DELETED = 2;
    public static final int MENU_REMOVED = 3;
    public static final int MENU_CHANGED = 4;
    public static final int MENU_PRINTER_MIGRATED = 5;
    public static final int MENU_MIGRATE_REPORT = 6;
    public static final int MENU_NEW = 7;
    public static final int OPTION_REMOVED = 8;
    public static final int OPTION_ADDED = 9;
    public static final int MENU_TYPE_CHANGED = 10;
    public static final int MENU_SETTINGS_CHANGED = 11;

    public int updateState = PmaCfgMenu.NO_CHANGE;
    String tooltip = null;
    private static final int MAX_NODES = 500;
    public Vector unicodeLocations = new Vector();
    private static final boolean DEBUG_FLAG = false;

    public String getMessage(int n) {
        if (n < 0 || n >= messages.length) { return null; }
        return messages[n];
    }

    public void setMessage(String pstr, int n) {
        if (n < 0 || n >= messages.length) { return; }
        messages[n] = pstr;
        if (n == 0) {
            if (pstr != null) {
                fUsesReplacementStrings = pstr.contains("%ds/");
            }
        }
    }

    public void setLocation(byte value, int start, int end) {
        UnicodeLocation unicodeLoc = new UnicodeLocation();

        unicodeLoc.value = value;
        unicodeLoc.start = start;
        unicodeLoc.end = end;

        unicodeLocations.add(unicodeLoc);
        return;
    }

    public PmaCfgMenu(String text, PrinterConfig application) {
        pchName = new String(text);
        dataModel = application;
        for (int i = 0; i < setToDefaultValue.length; i++) {
            setToDefaultValue[i] = new ValueSlot();
            adjustedValue[i] = new ValueSlot();
            intDefaultBelowMin[i] = new ValueSlot();
            intDefaultAboveMax[i] = new ValueSlot();
        }
    }

    /*
     * Sets the edit application
     */
    public void setEditorApplication(PrinterConfig app) {
        dataModel = app;
    }

    /*
     * Sets whether menu should be hidden based on various criteria
     */

    public void setHide(int Cfg, boolean bSelect) {
        fAccess[Cfg] &= 0x10F;
        if (bSelect) {
            fAccess[Cfg] |= 0x90;
        }
    }

    /*
     * Sets whether menu should be hidden based parent setting and this menu's above setting
     */
    public void setHideDown(int Cfg, boolean bSelect) {
        fAccess[Cfg] &= 0x10F;
        if (bSelect) {
            fAccess[Cfg] |= 0xA0;
        }
    }

    public void setDefeat(boolean ok) {
        for (int i = 0; i < fAccess.length; i++) {
            if (ok) {
                fAccess[i] |= 1;
                fFeature = true;
            } else {
                fAccess[i] &= ~1;
                fFeature = false;
            }
        }
    }

    /*
     * Sets whether menu is advanced
     */
    public void setAdvanced(int Cfg, boolean bSelect) {
        if (bSelect) {
            fAccess[Cfg] |= 0x100;
        } else {
            fAccess[Cfg] &= ~0x100;
        }

    }

    /*
     * Sets current setting
     */
    public void setSetting(int Cfg, int Setting) {
        lValue[Cfg] = Setting;
    }

    /*
     * Sets default value
     */
    public void setDefault(int Default) {
        lValue[0] = Default;
    }

    /*
     * Sets minimum value
     */
    public void setMin(int Cfg, int pdwMin) {
        lMin[Cfg] = pdwMin;
    }

    /*
     * Sets maximum value
     */
    public void setMax(int Cfg, int pdwMax) {
        lMax[Cfg] = pdwMax;
    }

    /*
     * Sets any annotation for this menu
     */
    public void addAnnotation(int language, String text) {
        pchAnnotated[language] = text;
    }

    /*
     * Get menu description in specified language, with any annotation
     */
    private String textAt(int lang) {
        String str = "";

        if (messages[lang] == null) {
            str = ReplacementStringFormatter.format(pchName.toCharArray(), this);
        } else {
            str = ReplacementStringFormatter.format(messages[lang].toCharArray(), this);
        }
        if (pchAnnotated[lang] != null) {
            str += " ( " + pchAnnotated[lang] + " ) ";
        }

        return str;
    }

    /**
     * Gets the tag.
     */
    public String getTag() {
        return this.pchName;
    }

    /*
     * Converts menu to string
     */
    @Override
    public synchronized String toString() {
        fGetString = true;

        String str = "";
        if (dataModel != null) {
            if ((menuType == 2) && (getChild(lValue[iActiveCfg]) != null)) {
                str = new String(textAt(dataModel.selectedLanguage) + ": \u0006" +
                        getChild(lValue[iActiveCfg]).textAt(dataModel.selectedLanguage));
            } else {
                str = textAt(dataModel.selectedLanguage);
            }
        }
        return str;
    }

    /*
     * Get current enumeration string
     */
    public synchronized String toEnumString() {
        fGetString = true;
        return textAt(dataModel.selectedLanguage);
    }

    /*
     * Get menu description in specified language, with enumeration result string
     */
    public synchronized String toString(short noun) {
        String str;

        fGetString = true;
        if (menuType == 2) {
            str = new String(textAt(noun) + ": \u0006" + getChild(lValue[iActiveCfg]).textAt(noun));
        } else {
            str = textAt(noun);
        }

        return str;
    }

    /*
     * Get menu name. fGetString is false
     */
    public synchronized String getName() {
        fGetString = false;
        return textAt(dataModel.selectedLanguage);
    }

    /*
     * Get menu name in specified language. fGetString is false
     */
    public synchronized String getName(int lang) {
        fGetString = false;
        return textAt(lang);
    }

    public int getActiveCfg() {
        return this.iActiveCfg;
    }

    public void setActiveCfg(int iActiveCfg) {
        this.iActiveCfg = iActiveCfg;
    }

    /*
     * Reads words up to the closing quote and stores them as the message for the given language.
     * When enabled, \xHH escapes are decoded as UTF-8 bytes.
     */

    public void addText(StreamTokenizer psi, int lang) throws IOException {
        int chToken;
        int i = 0;

        int vch = 0;
        int y = 0;
        int x = 0;
        String pattern = "\\\\x(..)";
        String str_hex = "";
        Pattern p = Pattern.compile(pattern);
        Matcher m;
        byte[] stream_dec;
        String str_nohex;

        char[] chszString = new char[MAX_NODES];
        while ((chToken = psi.nextToken()) != StreamTokenizer.TT_EOF) {
            if (chToken == StreamTokenizer.TT_WORD) {
                if (psi.sval.equals("\"")) {
                    break;
                }
                int needed = i + psi.sval.length() + 1;
                if (needed > chszString.length) {
                    chszString = Arrays.copyOf(chszString, Math.max(needed, chszString.length * 2));
                }
                // if this isn't the first word, then add a space
                if (i != 0) {
                    chszString[i++] = ' ';
                }
                psi.sval.getChars(0, psi.sval.length(), chszString, i);
                i += psi.sval.length();

            }
        }
        if (i != 0) {
            setMessage(null, lang);
            if (dataModel.forceRules) {
                str_hex = new String(chszString, 0, i);

                m = p.matcher(str_hex);
                stream_dec = new byte[str_hex.length()];

                /*
                 * Put Unicode locations into the Vector
                 */
                while (m.find()) {
                    String hexDigits = m.group().substring(2, 4);
                    vch = m.start();
                    y = m.end();
                    byte value = 0x00;
                    try {
                        value = (byte) Integer.parseInt(hexDigits, 16);
                    } catch (NumberFormatException ex) {
                    }
                    setLocation(value, vch, y);
                }
                /*
                 * Build decimal byte string from straight ASCII and hex locations
                 */

                if (unicodeLocations.size() > 0) {
                    vch = 0;
                    x = 0;
                    y = 0;
                    while (vch < str_hex.length()) {
                        UnicodeLocation uloc = (UnicodeLocation) unicodeLocations.elementAt(y);
                        if ((vch != uloc.start) || (swapNibbles(uloc.value) <= 127)) {
                            /*
                             * Not a unicode location, just copy straight value
                             */
                            stream_dec[x++] = (byte) str_hex.charAt(vch);
                            vch++;
                        } else {
                            // drop a backslash written just before the escape
                            if (x > 0 && stream_dec[x - 1] == 0x5C) {
                                x--;
                            }
                            stream_dec[x++] = uloc.value;
                            vch = uloc.end;
                            if ((y + 1) < unicodeLocations.size()) {
                                y++;
                            }
                        }
                    }

                    try {
                        str_nohex = new String(stream_dec, "UTF-8");
                        setMessage(str_nohex.trim(), lang);
                    } catch (java.io.UnsupportedEncodingException e) {
                        setMessage("UTF-8 Encoding Error", lang);
                    }
                    unicodeLocations.removeAllElements();
                } else {
                    setMessage(new String(chszString, 0, i), lang);
                }
            } else {
                setMessage(new String(chszString, 0, i), lang);
            }
            // copy to every language that has no text yet
            if (lang == 0) {
                for (int l = 1; l < LANGUAGE_TABLE.length; l++) {
                    if (getMessage(l) == null) {
                        setMessage(messages[lang], l);
                    }
                }
            }
        }
    }

    /*
     * SetValue(int lInc) - assigns a parsed number according to the menu type and the count of numbers read so far
     */

    public void SetValue(int lInc) {
        int lAfter = iCount;

        switch (menuType) {
            case 3:
            case 6:
                switch (iCount) {
                    case 0:// initial value
                        for (int i = 0; i < lValue.length; i++) {
                            lValue[i] = lInc;
                        }
                        iCount++;
                        break;
                    case 1:// increment
                        this.lInc = lInc;
                        iCount++;
                        break;
                    case 2:// minimum
                        for (int i = 0; i <= 9; i++) {
                            lMin[i] = lInc;
                        }
                        iCount++;
                        break;
                    case 3:// maximum
                        for (int i = 0; i <= 9; i++) {
                            lMax[i] = lInc;
                        }
                        iCount++;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
            case 5:
                switch (iCount) {
                    case 0:// initial value
                        for (int i = 0; i < lValue.length; i++) {
                            lValue[i] = lInc;
                        }
                        iCount++;
                        break;
                    default:
                        break;
                }
                break;
            case 8:
            case 9:
                switch (iCount) {
                    case 0:// initial value
                        for (int j = 0; j < lValue.length; j++) {
                            lValue[j] = lInc;
                        }
                        iCount++;
                        break;
                    case 1:// # of enumerations
                        if (lInc < 0) {
                            break;
                        }
                        this.lInc = lInc;
                        lEnumeration = new int[lInc];
                        iCount++;
                        break;
                    default:// enumeration values
                        if (iCount <= (this.lInc + 1)) {
                            lEnumeration[iCount - 2] = lInc;
                            iCount++;
                        }
                        break;
                }
                break;
            default:
                break;
        }
        if (lAfter == iCount) {
            System.out.println("Useless integer in menu " + pchName);
        }
    }

    /*
     * Sets this menu's type to Executable, or generates an error if conflicting
     */
    public void SetExecutable() {
        if (menuType == 0) {
            menuType = 4;
        } else if (menuType != 4) {
            System.out.println("PMA can not retype " + pchName + " to .x");
        }
    }

    /*
     * Sets this menu's type to String, or generates an error if conflicting
     */
    public void SetString() {
        if (menuType == 0) {
            menuType = 5;
            children = new Vector();
        } else if (menuType != 5) {
            System.out.println("PMA can not retype " + pchName + " to .sz");
        }
    }

    /*
     * Sets this menu's type to Integer, or generates an error if conflicting
     */
    public void SetInteger() {
        if (menuType == 0) {
            menuType = 3;
        } else if (menuType != 3) {
            System.out.println("PMA can not retype " + pchName + " to .i");
        }
    }

    /*
     * Sets this menu's type to Enumeration, or generates an error if conflicting
     */
    public void SetEnumeration() {
        if (menuType == 0) {
            menuType = 2;
            children = new Vector();
        } else if (menuType != 2) {
            System.out.println("PMA can not retype " + pchName + " to .e");
        }
    }

    /*
     * Sets this menu's type to Alternative, or generates an error if conflicting
     */
    public void SetAlternation() {
        if (menuType == 0) {
            menuType = 1;
            children = new Vector();
        } else if (menuType != 1) {
            System.out.println("PMA can not retype " + pchName + " to .a");
        }
    }

    /*
     * Sets this menu's type to Number, or generates an error if conflicting
     */
    public void SetNumber() {
        if (menuType == 0) {
            menuType = 6;
        } else if (menuType != 6) {
            System.out.println("PMA can not retype " + pchName + " to .iset");
        }
    }

    /*
     * Sets this menu's type to Display, or generates an error if conflicting
     */
    public void SetDisplay() {
        if (menuType == 0) {
            menuType = 7;
        } else if (menuType != 7) {
            System.out.println("PMA can not retype " + pchName + " to .di");
        }
    }

    /*
     * Sets this menu's type to Integer Enumeration, or generates an error if conflicting
     */
    public void SetIntenum() {
        if (menuType == 0) {
            menuType = 8;
        } else if (menuType != 8) {
            System.out.println("PMA can not retype " + pchName + " to .ie");
        }
    }

    /*
     * Sets this menu's type to Enumeration Integer, or generates an error if conflicting
     */
    public void SetEnumint() {
        if (menuType == 0) {
            menuType = 9;
        } else if (menuType != 9) {
            System.out.println("PMA can not retype " + pchName + " to .ei");
        }
    }

    /*
     * check to see if this menu is currently hidden
     */
    public boolean isHidden(int Cfg) {
        boolean isHidden = true;

        if ((fAccess[Cfg] & 0x90) == 0) {
            isHidden = false;
        }
        return isHidden;
    }

    /*
     * check to see if this menu is currently defeated
     */
    public boolean isDefeated() {
        boolean isDefeated = true;

        if ((fAccess[9] & 1) == 0) {
            isDefeated = false;
        }
        return isDefeated;
    }

    /*
     * check to see if this menu is advanced
     */
    public boolean isAdvanced(int Cfg) {
        boolean isAdvanced = true;
        if ((fAccess[Cfg] & 0x100) == 0) {
            isAdvanced = false;
        }
        return isAdvanced;
    }

    /*
     * set if user can be advanced in this menu
     */
    public void setAdvancedUserEnabled(int Cfg, boolean enable) {
        advancedUserDisabled[Cfg] = enable;
    }

    public boolean isAdvancedUserDisabled(int Cfg) {
        return !advancedUserDisabled[Cfg];
    }

    /**
     * check to see if this menu is set by feature file entry
     * 
     * @return boolean
     */
    public boolean setByFeatureFile() {
        return fHasFeatureFile;
    }

    public void SetHidden(String sval) {
        fAccess[9] = (short) Integer.parseInt(sval, 16);
        if (dataModel != null) {
            if (dataModel.isHideNoNvm()) {
                if ((fAccess[9] & 3) == 0) {
                    return;
                }
            } else {
                if ((fAccess[9] & 1) == 0) {
                    return;
                }
            }
        }
        fFeature = true;
    }

    public void SetSetstring() {
        if (menuType == 0) {
            menuType = 10;
        } else if (menuType != 10) {
            System.out.println("PMA can not retype " + pchName + " to .sset");
        }
    }

    public void SetNosave() {
        wNvmOffset = false;
    }

    public boolean hasChildren() {
        if (children == null) {
            return false;
        } else {
            return true;
        }

    }

    public boolean hasNodes() {
        if (nodes == null) {
            return false;
        } else {
            return true;
        }

    }

    public void addNode(MenuTreeNode node) {
        nodes.addElement(node);
    }

    public Enumeration getNodes() {
        return nodes.elements();
    }

    public int getValue() {
        return getValue(this.iActiveCfg);
    }

    public int getValue(int iCfg) {
        int value = 0;

        switch (menuType) {
            case 8:
            case 9:
                value = lEnumeration[lValue[iCfg]];
                break;
            case 2:
            case 5:
            case 3:
            case 6:
                value = lValue[iCfg];
                break;
            case 1:
            default:
                value = 0;
                break;
        }
        return value;
    }

    public int setValue(int value, int iCfg) {
        if (iCfg == 9) { return lValue[9]; }

        switch (menuType) {
            case 8:
            case 9:
                for (int j = 0; j < this.lInc; j++) {
                    if (lEnumeration[j] == value) {
                        lValue[iCfg] = j;
                        break;
                    }
                }
                return lEnumeration[lValue[iCfg]];
            case 2:
            case 5:
                if (value < this.lInc) {
                    lValue[iCfg] = value;
                }
                return lValue[iCfg];
            case 3:
            case 6:
                if ((value <= lMax[iCfg]) && (value >= lMin[iCfg])) {
                    lValue[iCfg] = value;
                } else if (value > lMax[iCfg]) {
                    lValue[iCfg] = lMax[iCfg];
                }
                else if (value < lMin[iCfg]) {
                    lValue[iCfg] = lMin[iCfg];
                }
                return lValue[iCfg];
            case 1:
            default:
                break;
        }
        return 0;
    }

    public void setRange(int min, int max, int iCfg, StaticRules rules) {
        boolean changed = false;
        if ((menuType == 3) || ((menuType == 6) && (iCfg <= 8))) {
            changed = true;
            lMin[iCfg] = min;
            lMax[iCfg] = max;
            if (lValue[iCfg] > max) {
                lValue[iCfg] = max;
            } else if (lValue[iCfg] < min) {
                lValue[iCfg] = min;
            } else {
                changed = false;
            }

            if (eMenu != null) {
                ((IntegerEditor) eMenu).refreshSpinner(iCfg);
            }
            if (fHasRules && changed) {
                rules.applyRulesToCase(this, iCfg);
            }
        }
    }

    public void menuNext(int iCfg, StaticRules rules) {
        int iVal;
        if (iCfg > 8) { return; }
        switch (menuType) {
            case 2:
            case 5:
                iVal = lValue[iCfg];
                PmaCfgMenu child;
                do {
                    lValue[iCfg]++;
                    if (lValue[iCfg] >= this.lInc) {
                        lValue[iCfg] = 0;
                    }
                    child = getChild(lValue[iCfg]);
                } while ((lValue[iCfg] != iVal) && (((child.fFeature) && ((child.fAccess[iCfg] & 0x20) == 0)) ||
                        (((child.fAccess[iCfg] & 0x10) != 0) && (lValue[iCfg] != iVal))));
                break;
            case 8:
            case 9:
                lValue[iCfg]++;
                if (lValue[iCfg] >= this.lInc) {
                    lValue[iCfg] = 0;
                }
                break;
            case 3:
            case 6:
                iVal = lValue[iCfg] + lInc;
                iVal = iVal - (iVal - lMin[iCfg]) % lInc;
                if ((iVal < lMin[iCfg]) || (iVal > lMax[iCfg])) {
                    iVal = lMin[iCfg];
                }
                setValue(iVal, iCfg);
                break;
            case 1:
            default:
                return;
        }
        if (fHasRules) {
            rules.applyRulesToChanged(this, iCfg);
        }
    }

    public void menuPrev(int iCfg, StaticRules rules) {
        int iVal;
        int remainder = 0;
        if (iCfg > 8) { return; }
        switch (menuType) {
            case 2:
            case 5:
                iVal = lValue[iCfg];
                PmaCfgMenu child;
                do {
                    lValue[iCfg]--;
                    if (lValue[iCfg] < 0) {
                        lValue[iCfg] = this.lInc - 1;
                    }
                    child = getChild(lValue[iCfg]);
                } while ((lValue[iCfg] != iVal) && (((child.fFeature) && ((child.fAccess[iCfg] & 0x20) == 0)) ||
                        (((child.fAccess[iCfg] & 0x10) != 0) && (lValue[iCfg] != iVal))));
                break;
            case 8:
            case 9:
                lValue[iCfg]--;
                if (lValue[iCfg] < 0) {
                    lValue[iCfg] = this.lInc - 1;
                }
                break;
            case 3:
            case 6:
                iVal = lValue[iCfg] - lInc;
                if (iVal != lMin[iCfg]) {
                    remainder = (iVal - lMin[iCfg]) % lInc;
                    if (remainder > 0) {
                        iVal += lInc - remainder;
                    } else if (remainder < 0) {
                        iVal -= remainder;
                    }
                }
                if ((iVal < lMin[iCfg]) || (iVal > lMax[iCfg])) {
                    iVal = lMax[iCfg];
                }
                setValue(iVal, iCfg);
                break;
            case 1:
            default:
                return;
        }
        if (fHasRules) {
            rules.applyRulesToChanged(this, iCfg);
        }
    }

    /**
     * Adds the given menu as the last child of this menu, unless it is already a child.
     * 
     * @param menu the menu to add as a child
     */
    public void addTail(PmaCfgMenu menu) {
        if ((children != null) && (!children.contains(menu))) {
            menu.setParent(this);
            children.addElement(menu);
            lInc++;
        }
    }

    public PmaCfgMenu getChild(int iItem) {
        PmaCfgMenu child = null;
        if ((children != null) && (children.size() > iItem)) {
            Object element = children.elementAt(iItem);
            if (element instanceof PmaCfgMenu) {
                child = (PmaCfgMenu) element;
            }
        }
        return child;
    }

    public int getMenuIndexCount() {
        // if this is a parent menu
        if (children != null) {
            // return the number of available items
            return children.size();
        } else {
            // return none available
            return 0;
        }
    }

    public static PmaCfgMenu getMenu(String text, PrinterConfig application, boolean bAdd) {
        PmaCfgMenu piMenu = null;
        if (text == null) { return null; }

        if (text.length() > 16) {
            text = text.substring(0, 16);
        }

        if (application.menus.containsKey(text)) {
            piMenu = application.getMenu(text);
        } else if (bAdd) {
            if (text.startsWith("paa_")) {
                piMenu = com.dalvivik.pma.cfg.MenuFactory.createMenu(text, application);
            } else {
                piMenu = new PmaCfgMenu(text, application);
            }
            if (piMenu != null) {
                application.putMenu(text, piMenu);
            }
        }
        return piMenu;
    }

    public void edit(ConfigEditFrame root, boolean userMode) {
        if ((eMenu == null) && (dataModel != null)) {
            switch (menuType) {
                case 8:
                case 9:
                    eMenu = new IntegerEnumEditor(root, this, 1, userMode);
                    break;
                case 2:
                    eMenu = new EnumEditor(root, this, 1, userMode);
                    break;
                case 3:
                case 6:
                    if (fUsesReplacementStrings) {
                        eMenu = new RangeMenuEditor(root, this, 1, userMode);
                    } else {
                        eMenu = new IntegerEditor(root, this, 1, userMode);
                    }
                    break;
                default:
                    eMenu = new NullEditor(root, this, 1, userMode);
            }
            eMenu.refreshFields();
        }
    }

    public void endEdit() {
        if (dataModel == null) { return; }
        eMenu = null;
    }

    /**
     * @return The number of decimal places to assume through the integer.
     */
    public int getDecimalPlaces() {
        return this.iDecimal;
    }

    // combines the low and high nibbles of the value into one unsigned byte value
    private int swapNibbles(int sn) {
        int MS = 0;
        int LS = 0;

        LS = sn & 0xF;
        MS = ((sn & 0xF0) >>> 4) * 16;
        sn = MS + LS;
        return sn;
    }

    public String valueToString(int iValue) {
        Integer val = new Integer(iValue);
        String temp = null;

        temp = new String(val.toString());

        if (this.iDecimal != 0) {
            // If there are more decimals than digits, add leading '0's
            char[] tempCh = null;
            if (this.iDecimal > temp.length()) {
                tempCh = new char[this.iDecimal + 1];
                int iPos = 0;
                tempCh[iPos++] = this.chDecimal;
                int jPos = 1;
                for (int i = this.iDecimal; i > 0; i--) {
                    try {
                        tempCh[i] = temp.charAt(temp.length() - jPos);
                    } catch (StringIndexOutOfBoundsException exception) {
                        tempCh[i] = '0';
                    }
                    jPos++;
                }
            } else {
                tempCh = new char[temp.length() + 1];
                int iPos = 0;
                for (int i = 0; i < temp.length(); i++) {
                    if ((i + this.iDecimal) == temp.length()) {
                        tempCh[iPos++] = this.chDecimal;
                    }
                    tempCh[iPos++] = temp.charAt(i);
                }
            }
            temp = new String(tempCh);
        }

        return temp;
    }

    public void closeEditor() {
        if (eMenu != null) {
            eMenu.closeAndDispose();
        }
        eMenu = null;
    }

    public void dispose() {

        this.dataModel = null;
        closeEditor();

        this.lEnumeration = null;
        this.pchName = null;
        this.pchAnnotated = null;
        this.messages = null;
        this.tooltip = null;
        this.parent = null;

        if (this.children != null) {
            this.children.removeAllElements();
            this.children = null;
        }

        if (this.optionsMoved != null) {
            this.optionsMoved.removeAllElements();
            this.optionsMoved = null;
        }
        if (this.optionsAdded != null) {
            this.optionsAdded.removeAllElements();
            this.optionsAdded = null;
        }
        if (this.optionsRemoved != null) {
            this.optionsRemoved.removeAllElements();
            this.optionsRemoved = null;
        }
        if (this.states != null) {
            this.states.removeAllElements();
            this.states = null;
        }

        if (this.adjustedValue != null) {
            for (int i = 0; i < 9; i++) {
                this.adjustedValue[i] = null;
                this.setToDefaultValue[i] = null;
                this.intDefaultAboveMax[i] = null;
                this.intDefaultBelowMin[i] = null;
            }
            this.intMaxDefaultChanged = null;
            this.intMinDefaultChanged = null;
            this.incrementChanged = null;
            this.defaultValueChanged = null;
            this.type_changed = null;
        }
        this.fAccess = null;
        this.lMax = null;
        this.lMin = null;
        this.lValue = null;
    }

    // Writes the low nbytes bytes of value as uppercase hex digits
    public static void writehex(int nbytes, long value, OutputStream netBuffer)
            throws IOException {

        int shiftBites;
        int convertCh;
        int LSnibble;
        int MSnibble;

        shiftBites = (nbytes << 3) - 8;

        while (shiftBites >= 0) {
            convertCh = (int) ((value >> shiftBites) & 0xFF);
            MSnibble = (convertCh >> 4) & 0xF;
            LSnibble = convertCh & 0xF;
            if (MSnibble <= 9) {
                netBuffer.write(MSnibble + '0');
            } else {
                netBuffer.write((MSnibble + 'A') - 10);
            }
            if (LSnibble <= 9) {
                netBuffer.write(LSnibble + '0');
            } else {
                netBuffer.write((LSnibble + 'A') - 10);
            }
            shiftBites -= 8;
        }
    }

    /**
     * Writes this menu's setting for the given configuration to the stream.
     * 
     * @param iCfg configuration index
     * @param br stream to write to
     * @param session printer session
     */
    public void save(int iCfg, OutputStream br, PrinterSession session) {
        switch (menuType) {
            case 4:
                // executables don't save data
                break;
            case 3:
            case 6:
            case 5:
            case 1:
            case 8:
            case 9:
                if (session.hasStatus("ECFGDWN")) {
                    try {
                        br.write(iCfg + '0');
                        PmaCfgMenu.writehex(8, this.getValue(iCfg), br);
                        PmaCfgMenu.writehex(1, fAccess[iCfg], br);
                        br.write(this.pchName.getBytes());
                        br.write(' ');
                        br.write(SUFFIXES[menuType].getBytes());
                        br.write(' ');
                    } catch (IOException ex) {
                        System.out.println("Error saving configs: " + ex);
                    }
                } else {
                    try {
                        br.write(iCfg + '0');
                        PmaCfgMenu.writehex(4, this.getValue(iCfg), br);
                        PmaCfgMenu.writehex(1, fAccess[iCfg], br);
                        br.write(this.pchName.getBytes());
                        br.write(' ');
                        br.write(SUFFIXES[menuType].getBytes());
                        br.write(' ');
                    } catch (IOException ex) {
                        System.out.println("Error saving configs: " + ex);
                    }
                }
                break;
            case 2:
                if (session.hasStatus("ECFGDWN")) {
                    try {
                        br.write(iCfg + '0');
                        br.write(paddedChildName(iCfg).getBytes());
                        PmaCfgMenu.writehex(1, fAccess[iCfg], br);
                        br.write(this.pchName.getBytes());
                        br.write(' ');
                        br.write(SUFFIXES[menuType].getBytes());
                        br.write(' ');
                    } catch (IOException ex) {
                        System.out.println("Error saving configs: " + ex);
                    }
                } else {
                    try {
                        br.write(iCfg + '0');
                        PmaCfgMenu.writehex(4, this.getValue(iCfg), br);
                        PmaCfgMenu.writehex(1, fAccess[iCfg], br);
                        br.write(this.pchName.getBytes());
                        br.write(' ');
                        br.write(SUFFIXES[menuType].getBytes());
                        br.write(' ');
                    } catch (IOException ex) {
                        System.out.println("Error saving configs: " + ex);
                    }
                }
                break;
            default:
                break;
        }
    }

    private String paddedChildName(int iCfg) {
        String str = "                ";
        PmaCfgMenu pCur = (PmaCfgMenu) children.elementAt(lValue[iCfg]);
        if (pCur != null) {
            str = pCur.pchName;

            int l = str.length();
            if (l < 16) {
                for (int i = 0; i < 16 - l; i++) {
                    str += ",";
                }
            }
        }
        return str;
    }

    /**
     * Returns true if this node has children, false if else
     */
    public boolean isAParent() {
        boolean isAParent = false;
        switch (menuType) {
            case 1:
            case 2:
                if ((children != null) && (children.size() > 0)) {
                    isAParent = true;
                }
                break;
            default:
                break;
        }

        return isAParent;
    }

    /**
     * Add a node to the end of the List
     */
    public void add(PmaCfgMenu menu) {
        menu.setParent(this);
        children.add(menu);
    }

    /**
     * remove this child
     */
    public void remove(PmaCfgMenu menu) {
        menu.setParent(null);
        children.remove(menu);
    }

    /**
     * @param parent
     *            parent
     */
    public void setParent(PmaCfgMenu parent) {
        this.parent = parent;
    }

    /**
     * @return
     */
    public PmaCfgMenu getParent() {
        return this.parent;
    }

    /**
     * @return Vector of "state" within the tree
     */
    public Vector getPaths() {
        return this.states;
    }

    /**
     * @param states
     *            states represents selected nodes within menu
     */
    public void setPaths(Vector states) {
        this.states = states;
    }

    /**
     * @return children of this menu
     */
    public Vector getchildren() {
        return this.children;
    }

    @Override
    public Object clone() {

        return (new PmaCfgMenu(pchName, dataModel));
    }

    /*
     * Used when converting to string to get tree location info
     */
    public static String getPath(PmaCfgMenu piMenu, boolean flag, boolean all) {
        Vector str = new Vector();
        String con = "";
        PmaCfgMenu pCur = null;
        PmaCfgMenu family = null;
        family = piMenu;
        do {
            str.insertElementAt(family, 0);
            family = family.getParent();
            if (family == null) {
                break;
            }
            if (family.getMessage(0) == null) {
                break;
            }
        } while (true);
        for (int i = 0; i < str.size(); i++) {
            pCur = (PmaCfgMenu) str.elementAt(i);
            if (flag) {
                if (all == false) {
                    if (pCur.isHidden(9)) {
                        con = con + "/{" + pCur.pchName + "}";
                    } else {
                        con = con + "/" + pCur.pchName;
                    }
                } else {
                    con = con + "/" + pCur.pchName;
                }
            } else {
                if (all == false) {
                    if (pCur.isHidden(9) && (pCur.getName() != null)) {
                        con = con + "/{" + pCur.getName() + "}";
                    } else {
                        con = con + "/" + pCur.getName();
                    }
                } else {
                    con = con + "/" + pCur.getName();
                }
            }
        }
        return con;
    }

    /**
     * @return boolean -- is the menu a user menu or not
     */
    public boolean isUserMenu() {

        boolean isUserMenu = false;

        if (states.size() > 0) {
            for (int i = 0; i < states.size(); i++) {
                // search every state path for save_menu String
                if (((MenuPath) states.elementAt(i)).buildPath(true, true, true).indexOf("save_menu") >= 0) {
                    isUserMenu = true;
                }
            }
        } else {
            // search menu path for save_menu String
            if (PmaCfgMenu.getPath(this, true, true).indexOf("save_menu") >= 0) {
                isUserMenu = true;
            }

        }

        return isUserMenu;
    }

    /**
     * @return boolean -- is the menu editable or not
     */
    public boolean isEditableMenu() {

        boolean isEditableMenu = true;

        switch (menuType) {
            case 0:
            case 4:
            case 7:
            case 10:
                isEditableMenu = false;
                break;

            default:
                isEditableMenu = true;
                break;
        }

        return isEditableMenu;
    }

    public final static DataFlavor INFO_FLAVOR = new DataFlavor(
            PmaCfgMenu.class, "PSA Configuration Menu");
    static DataFlavor flavors[] = { INFO_FLAVOR };

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(INFO_FLAVOR);
    }

    public Object getTransferData(DataFlavor df)
            throws UnsupportedFlavorException, IOException {
        if (df.equals(INFO_FLAVOR)) {
            return this;
        } else {
            throw new UnsupportedFlavorException(df);
        }
    }

    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        in.defaultReadObject();
    }

    public static void loadString(
            PrinterConfig application,
            java.io.Reader eStream,
            int nLang) {
        int chToken;
        int lTotal;
        PmaCfgMenu piMenu = null;
        StreamTokenizer psi = new StreamTokenizer(eStream);
        psi.resetSyntax();
        psi.whitespaceChars(0, 32);
        psi.wordChars(33, 255);
        try {
            while ((chToken = psi.nextToken()) != StreamTokenizer.TT_EOF) {
                // only look for menu definitions
                if (piMenu == null) {
                    if (chToken == StreamTokenizer.TT_WORD) {
                        if (psi.sval.equals("(")) {
                            if (psi.nextToken() == StreamTokenizer.TT_WORD) {
                                piMenu = getMenu(psi.sval, application, true);
                                if (piMenu != null) {
                                    piMenu.iCount = 0;
                                }
                            }
                        }
                    }
                    continue;
                }
                // add initial values (if any)
                if (chToken == StreamTokenizer.TT_WORD) {
                    try {
                        lTotal = Integer.parseInt((String) psi.sval);
                        piMenu.SetValue(lTotal);
                    } catch (java.lang.NumberFormatException ex) {
                        if (psi.sval.equals(")")) {
                            piMenu = null;
                        } else if (psi.sval.equals("\"")) {
                            piMenu.addText(psi, nLang);
                        } else if (psi.sval.equals(".a")) {
                            piMenu.SetAlternation();
                        } else if (psi.sval.equals(".e") || psi.sval.equals(".ex")) {
                            piMenu.SetEnumeration();
                        } else if (psi.sval.equals(".i")) {
                            piMenu.SetInteger();
                        } else if (psi.sval.equals(".x")) {
                            piMenu.SetExecutable();
                        } else if (psi.sval.equals(".sz")) {
                            piMenu.SetString();
                        } else if (psi.sval.equals(".iset")) {
                            piMenu.SetNumber();
                        } else if (psi.sval.equals(".di")) {
                            piMenu.SetDisplay();
                        } else if (psi.sval.equals(".ie")) {
                            piMenu.SetIntenum();
                        } else if (psi.sval.equals(".ei")) {
                            piMenu.SetEnumint();
                        } else if (psi.sval.equals(".h")) {
                            // following hex value is hide mask
                            psi.nextToken();
                            piMenu.SetHidden(psi.sval);
                        } else if (psi.sval.equals(".sset")) {
                            piMenu.SetSetstring();
                        } else if (psi.sval.equals(".n")) {
                            piMenu.SetNosave();
                        } else {
                            // all menu names represent options
                            piMenu.addTail(getMenu(psi.sval, application, true));
                        }
                    }
                }
            }
        } catch (IOException exception) {
            System.out.println("Exception " + exception +
                    " parsing configuration data");
        }
    }

    /* Resets all change markers to zero */
    public void mvClear() {
        for (int i = 0; i < this.setToDefaultValue.length; i++) {
            setToDefaultValue[i].adjusted = 0;
            setToDefaultValue[i].changed = 0;
            adjustedValue[i].adjusted = 0;
            adjustedValue[i].changed = 0;
            intDefaultBelowMin[i].adjusted = 0;
            intDefaultBelowMin[i].changed = 0;
            intDefaultAboveMax[i].adjusted = 0;
            intDefaultAboveMax[i].changed = 0;
        }
        this.intMinDefaultChanged.adjusted = 0;
        this.intMinDefaultChanged.changed = 0;
        this.intMaxDefaultChanged.adjusted = 0;
        this.intMaxDefaultChanged.changed = 0;
        this.incrementChanged.adjusted = 0;
        this.incrementChanged.changed = 0;
        this.defaultValueChanged.adjusted = 0;
        this.defaultValueChanged.changed = 0;
    }

    public String getTypeAsString() {
        String str = "";

        switch (menuType) {
            case 1:
                str = ".a";
                break;

            case 2:
                str = ".e";
                break;

            case 3:
                str = ".i";
                break;

            case 4:
                str = ".x";
                break;

            case 5:
                str = ".sz";
                break;

            case 6:
                str = ".iset";
                break;

            case 7:
                str = ".di";
                break;

            case 8:
                str = ".ie";
                break;

            case 9:
                str = ".ei";
                break;

            case 10:
                str = ".sset";
                break;

            default:
                break;
        }
        return str;
    }

    // /////////////////////////////////////////////////////////////////////////////
    class UnicodeLocation {
        byte value = 0;
        int start = 0;
        int end = 0;
    }

    // /////////////////////////////////////////////////////////////////////////////
    public class ValueSlot implements Serializable {
        int adjusted;
        int changed;
    }

} // ..( PmaCfgMenu.java )

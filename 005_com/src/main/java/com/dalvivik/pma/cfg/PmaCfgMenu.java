package com.dalvivik.pma.cfg;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.printer.PrinterMaintenance;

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
import java.util.Enumeration;
import java.util.Vector;

public class PmaCfgMenu implements ConfigConstants, Transferable, Serializable {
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

  private static final int MAX_MESSAGE_LENGTH = 200;

  public String pchName = null;
  public byte menuType = 0;
  public int[] fAccess = {
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0
  };
  public String[] pchMessage = new String[ConfigConstants.LANGUAGE_TABLE.length];
  public String[] pchAnnotated = new String[ConfigConstants.LANGUAGE_TABLE.length];
  public boolean wNvmOffset = true;
  public boolean fEditable = false;
  public boolean fFeature = false;
  public boolean fHasFeatureFile = false;
  public boolean fHasRules = false;
  public boolean fGetString;
  public int lValue[] = new int[10];
  public int iDecimal = 0;
  private char decimalSeparator = '.';
  public int lInc = 0;
  public int lMin[] = new int[10];
  public int lMax[] = new int[10];
  private boolean[] advancedUserEnabled = {
      false, false, false, false, false, false, false, false, false, false
  };

  public int iCount = 0;

  public Vector optionsMoved;
  public Vector optionsAdded;
  public Vector optionsRemoved;
  public ChangeFlag[] adjustedValue = null;
  public ChangeFlag[] setToDefaultValue = null;
  public ChangeFlag[] intDefaultBelowMin = null;
  public ChangeFlag[] intDefaultAboveMax = null;
  public ChangeFlag intMinDefaultChanged = null;
  public ChangeFlag intMaxDefaultChanged = null;
  public ChangeFlag incrementChanged = null;
  public ChangeFlag defaultValueChanged = null;
  public boolean menuReplaced = false;
  public boolean printerMigrationFailed = false;
  public ChangeFlag type_changed = null;
  private int activeCfg = 0;
  public int[] lEnumeration;
  public PmaCfgMenu parent;
  public Vector children = null;
  public Vector nodes = new Vector(1);
  public Vector states = new Vector();
  public transient MenuEditor eMenu = null;
  protected transient PrinterConfig dataModel = null;
  public int updateState = NO_CHANGE;

  String tooltip = null;

  public static final DataFlavor INFO_FLAVOR = new DataFlavor(PmaCfgMenu.pmaCfgMenuClass == null ? (PmaCfgMenu.pmaCfgMenuClass = classForName("com.dalvivik.pma.cfg.PmaCfgMenu")) :
      PmaCfgMenu.pmaCfgMenuClass, "PSA Configuration Menu");
  static DataFlavor[] flavors = { INFO_FLAVOR };

  public PmaCfgMenu(String tag, PrinterConfig dm) {
    pchName = new String(tag);
    dataModel = dm;
    if (dm.getUsesRules()) {
      optionsMoved = new Vector();
      optionsAdded = new Vector();
      optionsRemoved = new Vector();
      adjustedValue = new ChangeFlag[9];
      setToDefaultValue = new ChangeFlag[9];
      intDefaultBelowMin = new ChangeFlag[9];
      intDefaultAboveMax = new ChangeFlag[9];
      intMinDefaultChanged = new ChangeFlag();
      intMaxDefaultChanged = new ChangeFlag();
      incrementChanged = new ChangeFlag();
      defaultValueChanged = new ChangeFlag();
      menuReplaced = false;
      printerMigrationFailed = false;
      type_changed = new ChangeFlag();
      for (int i = 0; i < setToDefaultValue.length; i++) {
        setToDefaultValue[i] = new ChangeFlag();
        adjustedValue[i] = new ChangeFlag();
        intDefaultBelowMin[i] = new ChangeFlag();
        intDefaultAboveMax[i] = new ChangeFlag();
      }
    }
  }

  public void setEditorApplication(PrinterConfig dm) {
    dataModel = dm;
  }

  public void setHide(int cfg, boolean hide) {
    fAccess[cfg] &= 0x10f;
    if (hide) {
      fAccess[cfg] |= 0x90;
    }
  }

  public void setHideDown(int cfg, boolean hide) {
    fAccess[cfg] &= 0x10f;
    if (hide) {
      fAccess[cfg] |= 0xa0;
    }
  }

  public void setDefeat(boolean state) { // set defeated
    for (int cfg = 0; cfg < fAccess.length; cfg++) {
      if (state) {
        fAccess[cfg] |= 0x01;
        fFeature = true;
      } else {
        fAccess[cfg] &= ~0x01;
        fFeature = false;

      }
    }
  }

  public void setAdvanced(int cfg, boolean advanced) {
    if (advanced) {
      fAccess[cfg] |= 0x100;
    } else {
      fAccess[cfg] &= ~0x100;
    }
  }

  public void setSetting(int cfg, int value) {
    lValue[cfg] = value;
  }

  public void setDefault(int value) {
    lValue[0] = value;
  }

  public void setMin(int cfg, int value) {
    lMin[cfg] = value;
  }

  public void setMax(int cfg, int value) {
    lMax[cfg] = value;
  }

  public void addAnnotation(int language, String space) {
    pchAnnotated[language] = space;
  }

  private static short hexDigitValue(short x) {
    if (x >= '0' && x <= '9') {
      return (short) (x - '0');
    }
    if (x >= 'a' && x <= 'f') {
      return (short) ((x - 'a') + 10);
    }
    if (x >= 'A' && x <= 'F') {
      return (short) ((x - 'A') + 10);
    }
    return 0;
  }

  private String formatMessage(int language) {
    int i = 0;
    int j = 0;
    char[] pchTest;
    char pchNew[];
    String anno = "";

    if (pchMessage[language] == null) {
      pchTest = pchName.toCharArray();
    } else {
      pchTest = pchMessage[language].toCharArray();
    }
    pchNew = new char[pchTest.length + 10];

    while (i < pchTest.length) {
      switch (pchTest[i]) {
        case '\\':
          i++;
          if (pchTest[i] == '\\') {
            i++;
          }
          switch (pchTest[i]) {
            case 'b':
              j--;
              break;
            case 'f':
              break;
            case 'n':
              pchNew[j++] = ' ';
              break;
            case 'r':
              j = 0;
              break;
            case 't':
              while ((j % 8) != 0) {
                pchNew[j++] = ' ';
              }
              break;
            case 'x': {
              short value;
              i++;
              value = (short) ((hexDigitValue((short) pchTest[i++]) << 4) +
                  hexDigitValue((short) pchTest[i]));
              pchNew[j++] = (char) ControlCharNames.charFor(value);
            }
              break;

            default:
              pchNew[j++] = pchTest[i];
              break;
          }
          i++;
          break;
        case '%':
          i++;
          if (pchTest[i] == '-') {
            i++; // Left justification flag (ignored)
          }
          while ((pchTest[i] >= '0') && (pchTest[i] <= '9')) {
            i++; // Min message width (ignored)
          }
          if (pchTest[i] == '.' || pchTest[i] == ',') {
            decimalSeparator = pchTest[i++];
            iDecimal = 0;
            while ((pchTest[i] >= '0') && (pchTest[i] <= '9')) {
              iDecimal = iDecimal * 10 + (pchTest[i++] - '0'); // Decimal places
            }
          }

          switch (pchTest[i]) // Data type handler
          {
            case '+':
            case '-':
            case 'Y':
            case 'c':
            case 's':
            case 'y':
              i++;
              break;

            case 'T':
            case 't':
            case 'p':
              if (j != 0 && pchNew[j - 1] != ' ') {
                pchNew[j++] = ' ';
              }
              i++;
              break;

            case 'v':
            case '?':
              i += 2;
              break;

            case '_':
              i += 4;
              break;

            case 'd':
            case 'x':
              if (fGetString) {
                int lValue;
                StringBuffer s1;

                lValue = getValue(activeCfg);
                if (lValue < 0) {
                  pchNew[j++] = '-';
                  lValue = -lValue;
                }

                if (pchTest[i++] == 'x') // Hex format
                {
                  s1 = new StringBuffer(Integer.toHexString(lValue));
                } else {
                  s1 = new StringBuffer(new Integer(lValue).toString());
                  while (iDecimal >= s1.length()) {
                    s1.insert(0, '0'); // Left pad
                  }
                  if (iDecimal != 0) // If need fraction digits
                  {
                    s1.insert(s1.length() - iDecimal, decimalSeparator); // Insert separator char
                  }
                }

                s1.insert(0, '\u0006');
                s1.append('\u0015');

                for (lValue = 0; lValue < s1.length(); lValue++) {
                  pchNew[j++] = s1.charAt(lValue);
                }
              } else {
                pchNew[j++] = 'n';
                if (iDecimal != 0) {
                  pchNew[j++] = decimalSeparator;
                  for (int index = 0; index < iDecimal; index++) {
                    pchNew[j++] = 'n';
                  }
                }
                i++;
              }
              break;

            case 'e':
              i = pchTest.length; // stop at this specifier
              break;

            default:
              pchNew[j++] = pchTest[i++];
              break;
          }
          break;

        default:
          pchNew[j++] = pchTest[i++];
          break;
      }
    }

    if (pchAnnotated[language] != null) {
      anno = " ( " + pchAnnotated[language] + " ) ";
    }
    return new StringBuffer().append(new String(pchNew, 0, j)).append(anno).toString();
  }

  public String getTag() {
    return pchName;
  }

  public synchronized String toString() {
    String retval = "";
    fGetString = true;
    if (dataModel != null) {
      if (menuType == 2 && getChild(lValue[activeCfg]) != null) {
        retval = new String(formatMessage(dataModel.language) + ": \u0006" +
            getChild(lValue[activeCfg]).formatMessage(dataModel.language));
      } else {
        retval = formatMessage(dataModel.language);
      }
    }
    return retval;
  }

  public synchronized String toEnumString() {
    fGetString = true;
    return formatMessage(dataModel.language);
  }

  public synchronized String toString(short language) {
    fGetString = true;
    if (menuType == 2 && getChild(lValue[activeCfg]) != null) {
      return new String(formatMessage(language) + ": \u0006" + getChild(lValue[activeCfg]).formatMessage(language));
    } else {
      return formatMessage(language);
    }
  }

  public synchronized String getName() {
    fGetString = false;

    return formatMessage(dataModel.language);
  }

  public synchronized String getName(int language) {
    fGetString = false;

    return formatMessage(language);
  }

  public int getActiveCfg() {
    return activeCfg;
  }

  public void setActiveCfg(int cfg) {
    activeCfg = cfg;
    if (getTag().equals("paa_menu2")) {
      applyPaaItems(lValue[cfg], cfg);
    }
    return;
  }

  public void addText(StreamTokenizer scan, int language) throws IOException {
    int length = 0;
    int token;
    char[] message = new char[MAX_MESSAGE_LENGTH];

    while ((token = scan.nextToken()) != StreamTokenizer.TT_EOF) {
      if (token != StreamTokenizer.TT_WORD) {
        continue;
      }
      if (scan.sval.equals("\"")) {
        break;
      }
      if (length != 0) {
        message[length++] = ' ';
      }
      scan.sval.getChars(0, scan.sval.length(), message, length);
      length += scan.sval.length();
    }

    if (length != 0) {
      if (pchMessage[language] != null) {
        pchMessage[language] = null;
      }
      pchMessage[language] = new String(message, 0, length);

      if (language == 0) {
        for (int i = 1; i < ConfigConstants.LANGUAGE_TABLE.length; i++) {
          if (pchMessage[i] == null) {
            pchMessage[i] = new String(message, 0, length);
          }
        }
      }

    }
  }

  public void SetValue(int value) {
    int nCount;
    nCount = iCount;
    if (menuType == 2 || menuType == 5) {
      if (iCount == 0) {
        for (int i = 0; i < lValue.length; i++) {
          lValue[i] = value;
        }
        iCount++;
      }
    } else if (menuType == 3 || menuType == 6) {
      if (iCount == 0) {
        for (int i = 0; i < lValue.length; i++) {
          lValue[i] = value;
        }
        iCount++; // Default value
      } else if (iCount == 1) {
        lInc = value;
        iCount++; // Increment
      } else if (iCount == 2) {
        for (int i = 0; i <= 9; i++) {
          lMin[i] = value;
        }
        iCount++; // Minimum
      } else if (iCount == 3) {
        if (pchName.equals("paa_menu2")) {
          value = (dataModel.getRuleSetNames().length + 7) / 8;
        }
        for (int i = 0; i <= 9; i++) {
          lMax[i] = value;
        }
        iCount++; // Maximum
      }
    } else if (menuType == 8 || menuType == 9) {
      if (iCount == 0) {
        for (int i = 0; i < lValue.length; i++) {
          lValue[i] = value;
        }
        iCount++; // Default value
      } else if (iCount == 1) {
        lInc = value;
        lEnumeration = new int[value];
        iCount++; // Count
      } else if (iCount <= lInc + 1) {
        lEnumeration[iCount - 2] = value;
        iCount++; // Values
      }
    }
    if (nCount == iCount) {
      System.out.println("Useless integer in menu " + pchName);
    }
  }

  public void SetAlternation() {
    if (menuType == 0) {
      menuType = 1;
      children = new Vector();
    } else if (menuType != 1) {
      System.out.println("PMA can not retype " + pchName + " to .a");
    }
  }

  public void SetEnumeration() {
    if (menuType == 0) {
      menuType = 2;
      children = new Vector();
    } else if (menuType != 2) {
      System.out.println("PMA can not retype " + pchName + " to .e");
    }
  }

  public void SetInteger() {
    if (menuType == 0) {
      menuType = 3;
    } else if (menuType != 3) {
      System.out.println("PMA can not retype " + pchName + " to .i");
    }
  }

  public void SetExecutable() {
    if (menuType == 0) {
      menuType = 4;
    } else if (menuType != 4) {
      System.out.println("PMA can not retype " + pchName + " to .x");
    }
  }

  public void SetString() {
    if (menuType == 0) {
      menuType = 5;
      children = new Vector();
    } else if (menuType != 5) {
      System.out.println("PMA can not retype " + pchName + " to .sz");
    }
  }

  public void SetNumber() {
    if (menuType == 0) {
      menuType = 6;
    } else if (menuType != 6) {
      System.out.println("PMA can not retype " + pchName + " to .iset");
    }
  }

  public void SetDisplay() {
    if (menuType == 0) {
      menuType = 7;
    } else if (menuType != 7) {
      System.out.println("PMA can not retype " + pchName + " to .di");
    }
  }

  public void SetIntenum() {
    if (menuType == 0) {
      menuType = 8;
    } else if (menuType != 8) {
      System.out.println("PMA can not retype " + pchName + " to .ie");
    }
  }

  public void SetEnumint() {
    if (menuType == 0) {
      menuType = 9;
    } else if (menuType != 9) {
      System.out.println("PMA can not retype " + pchName + " to .ei");
    }
  }

  public boolean isHidden(int eCfgs) {
    boolean hide = true;
    if ((fAccess[eCfgs] & 0x90) == 0) {
      hide = false;
    }

    return (hide);
  }

  public boolean isDefeated() {
    boolean hide = true;
    if ((fAccess[9] & 0x1) == 0) {
      hide = false;
    }

    return (hide);
  }

  public boolean isAdvanced(int eCfgs) {
    boolean hide = true;
    if ((fAccess[eCfgs] & 0x100) == 0) {
      hide = false;
    }

    return (hide);
  }

  public void setAdvancedUserEnabled(int eCfgs, boolean state) {
    advancedUserEnabled[eCfgs] = state;
  }

  public boolean isAdvancedUserDisabled(int eCfgs) {
    return !advancedUserEnabled[eCfgs];
  }

  public boolean setByFeatureFile() {
    return fHasFeatureFile;
  }

  public void SetHidden(String hexStr) {
    fAccess[9] = (short) Integer.parseInt(hexStr, 16);

    if (dataModel != null) {
      if (dataModel.getHideMenuConfig()) {
        if ((fAccess[9] & 0x3) == 0) {
          return;
        }
      } else {
        if ((fAccess[9] & 0x1) == 0) {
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

  public int getValue(int cfg) {
    int retval = 0;

    if (menuType == 8 || menuType == 9) {
      retval = lEnumeration[lValue[cfg]];
    } else if (menuType == 2 || menuType == 5 || menuType == 3 || menuType == 6) {
      retval = lValue[cfg];
    }

    return retval;
  }

  public int setValue(int value, int cfg) {
    int retval = 0;

    if (cfg == 9) {
      return lValue[9];
    } else if (menuType == 8 || menuType == 9) {
      for (int i = 0; i < lInc; i++) {
        if (lEnumeration[i] == value) {
          lValue[cfg] = i;
          break;
        }
      }
      retval = lEnumeration[lValue[cfg]];
    } else if (menuType == 2 || menuType == 5) // enumeration
    {
      if (value < lInc) // limit to number of children.
      {
        lValue[cfg] = value;
      }

      retval = lValue[cfg];
    } else if (menuType == 3 || menuType == 6) // integer
    {
      if ((value <= lMax[cfg]) && (value >= lMin[cfg])) {
        if (getTag().equals("paa_menu2")) {
          applyPaaItems(value, cfg);
        }
        lValue[cfg] = value;
      } else if (value > lMax[cfg]) {
        lValue[cfg] = lMax[cfg];
      } else if (value < lMin[cfg]) {
        lValue[cfg] = lMin[cfg];
      }

      retval = lValue[cfg];
    }

    return retval;
  }

  public void setRange(int min, int max, int cfg, RuleEngine ruleEngine) {
    boolean valueChanged = false;
    if ((menuType == 3) || (menuType == 6 && cfg <= 8)) {
      valueChanged = true;
      lMin[cfg] = min;
      lMax[cfg] = max;
      if (lValue[cfg] > max) {
        lValue[cfg] = max;
      }
      else if (lValue[cfg] < min) {
        lValue[cfg]= min;
      }
      else // value did not change out of range
      {
        valueChanged = false;
      }
      if (null != eMenu) {
        ((RangeEditor) eMenu).updateIndex(cfg);
      }
      if (fHasRules && valueChanged) {
        ruleEngine.onRangeChanged(this, cfg);
      }
    }
  }

  public void menuNext(int cfg, RuleEngine ruleEngine) {
    int value;
    PmaCfgMenu child;
    if (cfg > 8) {
      return;
    }

    if (getTag().equals("paa_menu") && dataModel.getRuleSetNames().length > 8) {
      cycleItemValue(true, cfg);
      return;
    }
    if (menuType == 8 || menuType == 9) {
      lValue[cfg] = ++lValue[cfg] >= lInc ? 0 : lValue[cfg];
    } else if (menuType == 2 || menuType == 5) {
      value = lValue[cfg];
      do {
        lValue[cfg]++;
        if (lValue[cfg] >= lInc) {
          lValue[cfg] = 0;
        }
        child = getChild(lValue[cfg]);
      }
      while ((child.fFeature && ((child.fAccess[cfg] & 0x20) == 0)) ||
          (((child.fAccess[cfg] & 0x10) != 0) && (lValue[cfg] != value)));
      if (getTag().equals("paa_menu1")) {
        refreshPaaMenus();
      }
    } else if (menuType == 3 || menuType == 6) {
      int next = (lValue[cfg] + lInc);
      next = (((next) - ((next - lMin[cfg]) % lInc)));
      if (next < lMin[cfg] || next > lMax[cfg]) {
        next = lMin[cfg];
      }
      setValue(next, cfg);
    } else {
      return;
    }
    if (fHasRules) {
      ruleEngine.onValueChanged(this, cfg);
    }
  }

  public void menuPrev(int cfg, RuleEngine ruleEngine) {
    int value;
    PmaCfgMenu child;
    if (cfg > 8) {
      return;
    }

    if (getTag().equals("paa_menu") && dataModel.getRuleSetNames().length > 8) {
      cycleItemValue(false, cfg);
      return;
    }

    if (menuType == 8 || menuType == 9) {
      lValue[cfg] = --lValue[cfg] < 0 ? lInc - 1 : lValue[cfg];
    } else if (menuType == 2 || menuType == 5) {
      value = lValue[cfg];
      do {
        lValue[cfg]--;
        if (lValue[cfg] < 0) {
          lValue[cfg] = lInc - 1;
        }
        child = getChild(lValue[cfg]);
      }
      while ((child.fFeature && ((child.fAccess[cfg] & 0x20) == 0)) ||
          (((child.fAccess[cfg] & 0x10) != 0) && (lValue[cfg] != value)));
      if (getTag().equals("paa_menu1")) {
        refreshPaaMenus();
      }
    } else if (menuType == 3 || menuType == 6) {
      int next = (lValue[cfg] - lInc);

      if (next != lMin[cfg]) {
        int mod = 0;
        if ((mod = (next - lMin[cfg]) % lInc) > 0) {
          next += (lInc - mod);
        } else if (mod < 0) {
          next -= mod;
        }
      }
      if (next < lMin[cfg] || next > lMax[cfg]) {
        next = lMax[cfg];
      }
      setValue(next, cfg);
    } else {
      return;
    }
    if (fHasRules) {
      ruleEngine.onValueChanged(this, cfg);
    }
  }

  public void addTail(PmaCfgMenu menu) {
    if (children != null && !children.contains(menu)) {
      menu.setParent(this);
      children.addElement(menu);
      lInc++;
    }
  }

  public PmaCfgMenu getChild(int load) {
    PmaCfgMenu child = null;
    if (children != null && children.size() > load) {
      Object obj = children.elementAt(load);
      if (obj instanceof PmaCfgMenu) {
        child = (PmaCfgMenu) obj;
      }
    }
    return child;
  }

  public int getMenuIndexCount() {
    if (children != null) {
      return children.size();
    } else {
      return 0;
    }
  }

  public static PmaCfgMenu getMenu(String tag, PrinterConfig cfg, boolean create) {
    PmaCfgMenu menu = null;
    String newTag;
    if (tag == null) {
      return null;
    } else if (tag.length() > 16) {
      newTag = tag.substring(0, 16);
    } else {
      newTag = tag;
    }

    if (cfg.menus.containsKey(newTag)) {
      menu = cfg.getMenu(newTag);
    } else if (create) {
      menu = new PmaCfgMenu(newTag, cfg);
      cfg.putMenu(newTag, menu);
    }

    return menu;
  }

  public void edit(ConfigEditor top, boolean nochange) {
    if ((eMenu == null) && dataModel != null) {
      switch (menuType) {
        case 8:
        case 9:
          eMenu = new EnumEditor(top, this, 1, nochange);
          break;
        case 3:
        case 6:
          eMenu = new RangeEditor(top, this, 1, nochange);
          break;
        case 2:
          if (getTag().equals("paa_menu3") || getTag().equals("paa_menu")) {
            eMenu = new EnumerationEditor(top, this, 1, nochange);
          } else {
            eMenu = new ListEditor(top, this, 1, nochange);
          }
          break;
        default:
          eMenu = new NullEditor(top, this, 1, nochange);
          break;
      }
      eMenu.openEditor();
    }
  }

  public void endEdit() {
    if (dataModel == null) {
      return;
    }
    if (getTag().equals("paa_menu1")) {
      refreshPaaMenus();
    }
    eMenu = null;
  }

  public int getDecimalPlaces() {
    return iDecimal;
  }

  public String valueToString(int value) {
    int i;
    int j;
    String retval;
    char[] message;

    Integer d = new Integer(value);
    retval = new String(d.toString());

    if (iDecimal != 0) {
      int sign = value < 0 ? 1 : 0;
      while (retval.length() - sign <= iDecimal) {
        retval = retval.substring(0, sign) + "0" + retval.substring(sign); // Left pad
      }
      message = new char[retval.length() + 1];

      j = 0;
      for (i = 0; i < retval.length(); i++) {
        if (i + iDecimal == retval.length()) {
          message[j++] = decimalSeparator;
        }
        message[j++] = (retval.charAt(i));
      }

      retval = new String(message);
    }

    return retval;
  }

  public void closeEditor() {
    if (eMenu != null) {
      eMenu.close();
      eMenu = null;
    }
  }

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

  public static void writehex(int db, long nv, OutputStream out) throws IOException {
    int i, n, m, t;

    for (i = (db << 3) - 8; i >= 0; i -= 8) {
      t = (int) ((nv >> i) & (long) 0xff);
      m = (t >> 4) & 0x0f;
      n = (t) & 0x0f;
      if (m <= 9) {
        out.write(m + '0');
      } else {
        out.write(m + 'A' - 10);
      }
      if (n <= 9) {
        out.write(n + '0');
      } else {
        out.write(n + 'A' - 10);
      }
    }
  }

  public void save(int cfg, OutputStream out, PrinterMaintenance pmaInterface) {
    switch (menuType) {
      case 3:
      case 6:
      case 9:
      case 8:
      case 1:
      case 5:
        if (pmaInterface.hasFeature("ECFGDWN")) {
          try {
            out.write(cfg + '0');
            writehex(8, getValue(cfg), out);
            writehex(1, fAccess[cfg], out); // defeated/hidden flags
            out.write(pchName.getBytes());
            out.write(' ');
            out.write(DEFAULT_VALUES[menuType].getBytes());
            out.write(' ');
          } catch (IOException e) {
            System.out.println("Error saving configs: " + e);
          }
        } else {
          try {
            out.write(cfg + '0');
            writehex(4, getValue(cfg), out);
            writehex(1, fAccess[cfg], out); // defeated/hidden flags
            out.write(pchName.getBytes());
            out.write(' ');
            out.write(DEFAULT_VALUES[menuType].getBytes());
            out.write(' ');
          } catch (IOException e) {
            System.out.println("Error saving configs: " + e);
          }
        }
        break;
      case 2:
        if (pmaInterface.hasFeature("ECFGDWN")) {
          try {
            out.write(cfg + '0');
            out.write(paddedChildName(cfg).getBytes());
            writehex(1, fAccess[cfg], out); // defeated/hidden flags
            out.write(pchName.getBytes());
            out.write(' ');
            out.write(DEFAULT_VALUES[menuType].getBytes());
            out.write(' ');
          } catch (IOException e) {
            System.out.println("Error saving configs: " + e);
          }
        } else {
          try {
            out.write(cfg + '0');
            writehex(4, getValue(cfg), out);
            writehex(1, fAccess[cfg], out); // defeated/hidden flags
            out.write(pchName.getBytes());
            out.write(' ');
            out.write(DEFAULT_VALUES[menuType].getBytes());
            out.write(' ');
          } catch (IOException e) {
            System.out.println("Error saving configs: " + e);
          }
        }
        break;
      default:
        break;
    }

  }

  private String paddedChildName(int cfg) {
    String name = "                ";
    PmaCfgMenu childMenu = (PmaCfgMenu) children.elementAt(lValue[cfg]);
    if (childMenu != null) {
      name = childMenu.pchName;
      int len = name.length();
      if (len < 16) {
        // must add commas for padding
        for (int i = 0; i < (16 - len); i++) {
          name = name + ",";
        }
      }
    }
    return name;

  }

  public boolean isAParent() {
    boolean retval = false;

    switch (menuType) {
      case 1: // alternation
      case 2: // enumeration
        if (children != null && children.size() > 0) {
          retval = true;
        }
        break;
    }
    return retval;
  }

  public void add(PmaCfgMenu child) {
    child.setParent(this);
    children.add(child);
  }

  public void remove(PmaCfgMenu child) {
    child.setParent(null);
    children.remove(child);
  }

  public PmaCfgMenu getParent() {
    return parent;
  }

  public void setParent(PmaCfgMenu parent) {
    this.parent = parent;
  }

  public Vector getPaths() {
    return states;
  }

  public void setPaths(Vector newPaths) {
    states = newPaths;
  }

  public Vector getchildren() {
    return children;
  }

  public Object clone() {
    return new PmaCfgMenu(pchName, dataModel);
  }

  public static String getPath(PmaCfgMenu tm, boolean tag, boolean showHidden) {
    Vector path = new Vector();
    PmaCfgMenu parent;
    String sPath = "";

    do {
      path.insertElementAt(tm, 0);
      parent = tm.getParent();
      if (parent != null && parent.pchMessage[0] != null) {
        tm = parent;
      } else {
        break;
      }
    } while(true);

    for (int npath = 0; npath < path.size(); npath++) {
      tm = (PmaCfgMenu) path.elementAt(npath);
      if (tag) {
        if (!showHidden && tm.isHidden(9)) {
          sPath = sPath + "/{" + tm.pchName + "}";
        } else {
          sPath = sPath + "/" + tm.pchName;
        }
      } else {
        if (!showHidden && tm.isHidden(9) && (tm.getName() != null)) {
          sPath = sPath + "/{" + tm.getName() + "}";
        } else {
          sPath = sPath + "/" + tm.getName();
        }
      }
    }

    return sPath;
  }

  public boolean isUserMenu() {
    boolean userMenu = false;

    if (states.size() > 0) {
      for (int i = 0; i < states.size(); i++) {
        if (((MenuState) states.elementAt(i)).getPathString(true, true, true).indexOf("save_menu") >= 0) {
          userMenu = true;
        }
      }
    } else {
      if (getPath(this, true, true).indexOf("save_menu") >= 0) {
        userMenu = true;
      }
    }

    return userMenu;
  }

  public boolean isEditableMenu() {
    boolean returnVal = true;

    switch (menuType) {
      case 0: // null menu item
        returnVal = false;
        break;
      case 4: // executable
        returnVal = false;
        break;
      case 7: // display only
        returnVal = false;
        break;
      case 10: // set string
        returnVal = false;
        break;
      default:
        returnVal = true;

    }

    return returnVal;
  }

  @Override
public boolean isDataFlavorSupported(DataFlavor flavor) {
    return flavor.equals(INFO_FLAVOR);
  }

  @Override
public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
    if (flavor.equals(INFO_FLAVOR)) {
      return this;
    }
    throw new UnsupportedFlavorException(flavor);
  }

  @Override
public DataFlavor[] getTransferDataFlavors() {
    return flavors;
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
  }

  public static void loadString(PrinterConfig masterOfButtons, Reader infile, int language) {
    StreamTokenizer scan;
    int token;
    PmaCfgMenu menu = null;

    scan = new StreamTokenizer(infile);
    scan.resetSyntax();
    scan.whitespaceChars(0x00, 0x20);
    scan.wordChars(0x21, 0xff);

    try {
      do {
        if ((token = scan.nextToken()) == StreamTokenizer.TT_EOF) {
          break;
        }

        if (menu != null) {
          if (token == StreamTokenizer.TT_WORD) {
            try {
              menu.SetValue(Integer.parseInt(scan.sval));
            } catch (NumberFormatException ex) {
              if (scan.sval.equals(")")) // End of group
              {
                menu = null;
              } else if (scan.sval.equals("\"")) // Message
              {
                menu.addText(scan, language);
              } else if (scan.sval.equals(".a")) // Alternation
              {
                menu.SetAlternation();
              } else if (scan.sval.equals(".e") || scan.sval.equals(".ex")) // Enumeration
              {
                menu.SetEnumeration();
              } else if (scan.sval.equals(".i")) // Integer
              {
                menu.SetInteger();
              } else if (scan.sval.equals(".x")) // Executable
              {
                menu.SetExecutable();
              } else if (scan.sval.equals(".sz")) // String
              {
                menu.SetString();
              } else if (scan.sval.equals(".iset")) // Number
              {
                menu.SetNumber();
              } else if (scan.sval.equals(".di")) // Display
              {
                menu.SetDisplay();
              } else if (scan.sval.equals(".ie")) // Integer Enumeration
              {
                menu.SetIntenum();
              } else if (scan.sval.equals(".ei")) // Enumeration Integer
              {
                menu.SetEnumint();
              } else if (scan.sval.equals(".h")) // Hidden parameter
              {
                token = scan.nextToken();
                menu.SetHidden(scan.sval);
              } else if (scan.sval.equals(".sset")) // Setstring
              {
                menu.SetSetstring();
              } else if (scan.sval.equals(".n")) // No save to NVM
              {
                menu.SetNosave();
              } else if (scan.sval.startsWith("paa_")) {
                if (menu.getTag().equals("paa_menu") || menu.getTag().equals("paa_menu3")) {
                  addPaaMenuItem(masterOfButtons, menu, scan.sval);
                } else {
                  if (validatePaaMenu(scan.sval, masterOfButtons)) {
                    menu.addTail(getMenu(scan.sval, masterOfButtons, true));
                  }
                }
              } else {
                menu.addTail(getMenu(scan.sval, masterOfButtons, true));
              }
            }
          }
          continue;
        }

        if ((token == StreamTokenizer.TT_WORD) && (scan.sval.equals("(")) &&
            (token = scan.nextToken()) == StreamTokenizer.TT_WORD) {
          if (scan.sval.startsWith("paa_")) {
            if (validatePaaMenu(scan.sval, masterOfButtons)) {
              menu = getMenu(scan.sval, masterOfButtons, true);
              if (scan.sval.equals("paa_menu2") || scan.sval.equals("paa_menu")) {
                updatePaaAccess(menu, masterOfButtons);
              }
            } else {
              continue;
            }
          } else {
            menu = getMenu(scan.sval, masterOfButtons, true);
          }
          if (menu != null) {
            menu.iCount = 0;
          }
        }

      }
      while (true);
    } catch (IOException ex) {
      System.out.println("Exception " + ex + " parsing configuration data");
    }
  }

  public void mvClear() {
    for (int i = 0; i < setToDefaultValue.length; i++) {
      setToDefaultValue[i].changeCount = 0;
      setToDefaultValue[i].pendingCount = 0;

      adjustedValue[i].changeCount = 0;
      adjustedValue[i].pendingCount = 0;

      intDefaultBelowMin[i].changeCount = 0;
      intDefaultBelowMin[i].pendingCount = 0;

      intDefaultAboveMax[i].changeCount = 0;
      intDefaultAboveMax[i].pendingCount = 0;
    }
    intMinDefaultChanged.changeCount = 0;
    intMinDefaultChanged.pendingCount = 0;

    intMaxDefaultChanged.changeCount = 0;
    intMaxDefaultChanged.pendingCount = 0;

    incrementChanged.changeCount = 0;
    incrementChanged.pendingCount = 0;

    defaultValueChanged.changeCount = 0;
    defaultValueChanged.pendingCount = 0;
  }

  private void applyPaaItems(int idx, int cfg) {
    int itemNum = 0;

    // no need to update paa_item menus unless we're editing the currently
    // selected cfg
    if (idx == 0) { // 0 means disabled
      return;
    }

    if (activeCfg != cfg) {
      // this does not affect active printer
    } else {
      String[] ruleNames = dataModel.getRuleSetNames();
      int itemCount = Math.min(8, ruleNames.length - 8 * (idx - 1));
      for (int i = 1; i <= itemCount; i++) {
        PmaCfgMenu itemMenu = getMenu("paa_item" + i, dataModel, false);
        itemNum = (idx - 1) * 8 + i - 1;

        String ruleSetName = ruleNames[itemNum];
        for (int j = 0; j < itemMenu.pchMessage.length; j++) {
          itemMenu.pchMessage[j] = ruleSetName;
        }
      }
    }

    // reset the selection of paa_menu when the page changes
    if (idx != lValue[cfg]) {
      getMenu("paa_menu", dataModel, false).lValue[cfg] = 0;
    }
  }

  public static boolean validatePaaMenu(String tag, PrinterConfig cfg) {
    if ((cfg.getRuleSetNames() == null) || (cfg.getRuleSetNames().length == 0)) {
      return false;
    } else if (tag.equals("paa_menu4")) {
      return false; // hide paa_menu4
    } else if (((tag.equals("paa_menu1") || tag.equals("paa_menu2")) &&
        (cfg.getRuleSetNames().length <= 8))) {
      return false; // hide paging menus when 8 rule sets or fewer
    } else {
      return true;
    }
  }

  private static void addPaaMenuItem(PrinterConfig cfg, PmaCfgMenu menu, String tag) {
    int idx = (tag.charAt(8) - '0');
    int page = 0;
    String[] ruleSets = cfg.getRuleSetNames();

    if (ruleSets.length > 8) {
      PmaCfgMenu pagingMenu = getMenu("paa_menu2", cfg, false);
      page = pagingMenu.lValue[0];
      if (page == 0) { // if paging disabled, do not add item
        return;
      }
      // limit index to page items when paging
      else if ((idx > 0) && (idx < 9)) {
        if (idx <= ruleSets.length - 8 * (page - 1)) {
          int item = (page - 1) * 8 + idx - 1;
          PmaCfgMenu itemMenu = getMenu(tag, cfg, true);
          for (int j = 0; j < itemMenu.pchMessage.length; j++) {
            itemMenu.pchMessage[j] = ruleSets[item];
          }

          menu.addTail(itemMenu);

        }
      }
    } else {
      if ((ruleSets.length > 0) && (idx <= ruleSets.length)) {
        PmaCfgMenu itemMenu = getMenu(tag, cfg, true);

        // set menu item name
        if (idx > 0) {
          for (int j = 0; j < itemMenu.pchMessage.length; j++) {
            itemMenu.pchMessage[j] = ruleSets[idx - 1];
          }
        }

        menu.addTail(itemMenu);
      }
    }

  }

  private void cycleItemValue(boolean idxUp, int cfg) {
    int pageIdx = getMenu("paa_menu2", dataModel, false).getValue(cfg);
    int skip = Math.max(0, (pageIdx - 1) * 8); // 8 = max number per page
    int count = Math.min(8, dataModel.getRuleSetNames().length - skip);

    if (idxUp) {
      if (lValue[cfg] == count - 1) {
        lValue[cfg] = 0;
      } else {
        lValue[cfg]++;
      }
    } else {
      if (lValue[cfg] == 0) {
        lValue[cfg] = count - 1;
      } else {
        lValue[cfg]--;
      }
    }
  }

  private void refreshPaaMenus() {
    updatePaaAccess(getMenu("paa_menu2", dataModel, false), dataModel);
    updatePaaAccess(getMenu("paa_menu", dataModel, false), dataModel);
  }

  private static void updatePaaAccess(PmaCfgMenu menu, PrinterConfig cfg) {

    if (menu == null) {
      return;
    } else {
      PmaCfgMenu paaMenu = getMenu("paa_menu1", cfg, false);
      if (paaMenu != null) {
        for (int i = 0; i < 9; i++) {
          if (paaMenu.lValue[i] == 0) {
            // hidden while paa_menu1 is off
            menu.fAccess[i] |= 0x10;
          } else {
            menu.fAccess[i] &= ~0x10;
          }
        }
      } else {
        // never hidden without paa_menu1
        for (int i = 0; i < 9; i++) {
          menu.fAccess[i] &= ~0x10;
        }
      }
    }

  }

  public String getTypeAsString() {
    String retVal = "";

    switch (menuType) {
      case 0: // covered with default ""
        break;
      case 1: // alternation
        retVal = ".a";
        break;
      case 2: // enumeration
        retVal = ".e";
        break;
      case 3: // integer
        retVal = ".i";
        break;
      case 4: // executable
        retVal = ".x";
        break;
      case 5: // string
        retVal = ".sz";
        break;
      case 6: // SINGLE number
        retVal = ".iset";
        break;
      case 7: // display only
        retVal = ".di";
        break;
      case 8: // integer enumeration
        retVal = ".ie";
        break;
      case 9: // enumeration integer
        retVal = ".ei";
        break;
      case 10: // setstring
        retVal = ".sset";
        break;
    }
    return retVal;

  }

  class ChangeFlag implements Serializable {
    int changeCount;
    int pendingCount;
  }

  static Class pmaCfgMenuClass;

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}

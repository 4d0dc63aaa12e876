package com.dalvivik.pma.cfg;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * One menu of the printer's configuration structure as ConfigEditor reads it: its type, text per
 * display language, value and flags per configuration (0 factory, 1-8 user, 9 base) and children.
 */
public class ConfigEntry implements ConfigTokens {
  public String keyName;
  public int type = 0;
  public String[] displayText = new String[7];
  public short language = 0;
  public int configNum = 0;
  public int[] values = new int[10];
  public short[] flags = new short[10];
  public boolean hidden = false;
  public boolean visible = false;
  /** set by the constraint table: an "h" value with bit 0 locks the flags */
  public boolean fixed = false;
  /** set by the constraint table for entries that have their own rule row */
  public boolean modified = false;
  /** cleared by ".n": the menu has no per-configuration place in NVM */
  public boolean nvmOffset = true;
  public OptionEditor editWindow = null;

  private ConfigEditor editor;
  private Vector children = null;
  private Vector nodes = new Vector(1);
  private int step = 1;
  private int[] minValues = new int[10];
  private int[] maxValues = new int[10];
  private int[] enumeration = new int[0];
  private int numberCount = 0;

  public ConfigEntry(String name, ConfigEditor editor) {
    keyName = name;
    this.editor = editor;
  }

  /** Numbers of the structure text: the default value, then per type step/min/max or the value list. */
  public void addNumber(int n) {
    int i = numberCount++;
    if (i == 0) {
      for (int c = 0; c < values.length; c++) {
        values[c] = n;
      }
    } else if (type == 3 || type == 6) {
      if (i == 1) {
        step = n;
      } else if (i == 2) {
        java.util.Arrays.fill(minValues, n);
      } else if (i == 3) {
        java.util.Arrays.fill(maxValues, n);
      }
    } else if (type == 8 || type == 9) {
      if (i == 1) {
        enumeration = new int[n];
      } else if (i - 2 < enumeration.length) {
        enumeration[i - 2] = n;
      }
    }
  }

  /** Reads the words up to the closing quote as this menu's text in the given language. */
  public void readText(StreamTokenizer stok, short lang) throws IOException {
    StringBuffer text = new StringBuffer();
    while (stok.nextToken() == StreamTokenizer.TT_WORD && !stok.sval.equals(quoteChar)) {
      if (text.length() > 0) {
        text.append(' ');
      }
      text.append(stok.sval);
    }
    if (text.length() == 0) {
      return;
    }
    displayText[lang] = text.toString();
    if (lang == 0) { // the first language stands in for missing translations
      for (int i = 1; i < displayText.length; i++) {
        if (displayText[i] == null) {
          displayText[i] = displayText[0];
        }
      }
    }
  }

  private void setType(int newType, boolean hasChildren) {
    if (type == 0) {
      type = newType;
      if (hasChildren) {
        children = new Vector();
      }
    } else if (type != newType) {
      System.out.println("Cannot retype " + keyName + " to " + tagNames[newType]);
    }
  }

  public void setAsterisk() { setType(1, true); }
  public void setExclamation() { setType(2, true); }
  public void setIndirect() { setType(3, false); }
  public void setEcho() { setType(4, false); }
  public void setSize() { setType(5, true); }
  public void setIntSet() { setType(6, false); }
  public void setVaryField() { setType(7, false); }
  public void setIndirectConfig() { setType(8, false); }
  public void setExternalTable() { setType(9, false); }
  public void setSymbolIntSet() { setType(10, false); }

  /** ".h": hex flags of the base configuration */
  public void setHandler(String hex) {
    flags[9] = (short) Integer.parseInt(hex, 16);
  }

  /** ".n" */
  public void setNumber() {
    nvmOffset = false;
  }

  public void addChild(ConfigEntry child) {
    if (children != null && child != null && !children.contains(child)) {
      children.addElement(child);
    }
  }

  public ConfigEntry getChild(int index) {
    if (children != null && index >= 0 && index < children.size()) {
      return (ConfigEntry) children.elementAt(index);
    }
    return null;
  }

  public boolean hasChildren() {
    return children != null;
  }

  public void addTreeNode(DefaultMutableTreeNode node) {
    nodes.addElement(node);
  }

  public Enumeration treeNodes() {
    return nodes.elements();
  }

  public int getValue(int cfg) {
    if (type == 8 || type == 9) {
      return values[cfg] < enumeration.length ? enumeration[values[cfg]] : 0;
    } else if (type == 2 || type == 5 || type == 3 || type == 6) {
      return values[cfg];
    }
    return 0;
  }

  /** Stores a value (an index for the listed types), within its range; the base configuration 9 is read only. */
  public int setValue(int value, int cfg) {
    if (cfg == 9) {
      return values[9];
    }
    int old = values[cfg];
    if (type == 8 || type == 9) {
      for (int i = 0; i < enumeration.length; i++) {
        if (enumeration[i] == value) {
          values[cfg] = i;
          break;
        }
      }
    } else if (type == 2 || type == 5) {
      if (children != null && value >= 0 && value < children.size()) {
        values[cfg] = value;
      }
    } else if (type == 3 || type == 6) {
      values[cfg] = Math.max(minValues[cfg], Math.min(maxValues[cfg], value));
    }
    if (values[cfg] != old && editor.undoHistory != null) {
      editor.undoHistory.refreshEntry(this, cfg); // rules of this menu follow the change
    }
    return getValue(cfg);
  }

  /** The "{ min , max }" rule: a new range for an integer menu, the value kept inside it. */
  public void setBlock(int min, int max, int cfg, PrinterConfigParser rules) {
    if (type != 3 && type != 6) {
      return;
    }
    minValues[cfg] = min;
    maxValues[cfg] = max;
    int old = values[cfg];
    values[cfg] = Math.max(min, Math.min(max, old));
    if (values[cfg] != old) {
      rules.refreshEntry(this, cfg);
    }
  }

  /** The decrement key: the previous option or value, wrapping; then the rules of this menu. */
  public void resetToDefault(int cfg, PrinterConfigParser rules) {
    stepValue(cfg, -1, rules);
  }

  /** The increment key: the next option or value, wrapping; then the rules of this menu. */
  public void applySetting(int cfg, PrinterConfigParser rules) {
    stepValue(cfg, 1, rules);
  }

  private void stepValue(int cfg, int dir, PrinterConfigParser rules) {
    if (cfg > 8) {
      return;
    }
    if ((type == 2 || type == 5) && children.size() > 0) {
      int count = children.size();
      int start = values[cfg];
      ConfigEntry child;
      do { // options hidden in this configuration or by the feature file are passed over
        values[cfg] = (values[cfg] + dir + count) % count;
        child = getChild(values[cfg]);
      } while (values[cfg] != start && (child.hidden || (child.flags[cfg] & 0x10) != 0));
    } else if ((type == 8 || type == 9) && enumeration.length > 0) {
      values[cfg] = (values[cfg] + dir + enumeration.length) % enumeration.length;
    } else if (type == 3 || type == 6) {
      int next = values[cfg] + dir * step;
      if (next < minValues[cfg] || next > maxValues[cfg]) {
        next = dir > 0 ? minValues[cfg] : maxValues[cfg];
      }
      values[cfg] = next;
    } else {
      return;
    }
    rules.applyTo(this, cfg);
  }

  /** Writes this menu's setting for one configuration as a settings record. */
  public void writeSetting(int cfg, OutputStream out) {
    if (type == 0 || type == 4 || type == 7 || type == 10) {
      return; // no stored setting
    }
    try {
      out.write(cfg + '0');
      PmaCfgMenu.writehex(4, getValue(cfg), out);
      PmaCfgMenu.writehex(1, flags[cfg], out);
      out.write(keyName.getBytes());
      out.write(' ');
      out.write(tagNames[type].getBytes());
      out.write(' ');
    } catch (IOException e) {
      System.out.println("Error saving configs: " + e);
    }
  }

  /** Opens the editor window of this menu: its hidden state in each configuration. */
  public void edit(boolean factoryEdit) {
    if (editWindow != null) {
      editWindow.toFront();
      return;
    }
    editWindow = new OptionEditor(editor, this, 1, factoryEdit) {
      public void init() {
        buildLayout(null);
        refreshAll();
        setVisible(true);
      }
      public boolean validateSettings() { return true; }
      public void onRefreshed() { }
      public void onItemChanged(int i) { }
      public void collectSelections() { }
      public void copySetting(int from, int to) { }
    };
    editWindow.init();
  }

  /** The editor window has closed. */
  public void release() {
    editWindow = null;
  }

  /** Closes the editor and forgets the tree nodes before the structure is read again. */
  public void flush() {
    if (editWindow != null) {
      editWindow.close();
    }
    nodes.removeAllElements();
  }

  private String text(int lang) {
    return displayText[lang] != null ? displayText[lang] : keyName;
  }

  public String getName() {
    return text(language);
  }

  /** The menu text; \u0006 starts the highlighted part: the selected option or the value. */
  public String toString() {
    if (type == 2 && getChild(values[configNum]) != null) {
      return text(language) + ": \u0006" + getChild(values[configNum]).text(language);
    } else if (type == 3 || type == 6 || type == 8 || type == 9) {
      return text(language) + ": \u0006" + getValue(configNum);
    }
    return text(language);
  }
}

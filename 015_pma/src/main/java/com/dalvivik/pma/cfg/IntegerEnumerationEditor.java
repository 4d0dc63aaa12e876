/*
 * Lists the first lInc entries of lEnumeration as text for menus of type 8 or 9, reusing the
 * parent's combo layout. The stored value is the combo position itself, since indexOfValue returns
 * its argument unchanged.
 */
package com.dalvivik.pma.cfg;

import javax.swing.JComboBox;

public class IntegerEnumerationEditor extends EnumerationEditor {

  public IntegerEnumerationEditor(ConfigEditor parent, PmaCfgMenu selected, int index, boolean factory) {
    super(parent, selected, index, factory);
  }

  public void loadSettings() {
    if (this.validateSettings()) {
      try {
        enumCount = menu.lInc;
        if (enumCount > 0) {
          enumNames = new String[enumCount];
          for (int i=0; i<enumCount; i++) {
            enumNames[i] = Integer.toString(menu.lEnumeration[i]);
          }
          buildCombos();
          this.setVisible(true);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } else {
      System.out.println("Integer-Enumeration Editor cannot edit "+menu);
    }
  }

  public boolean validateSettings() {
    return (menu.menuType == 8 || menu.menuType == 9);
  }

  protected void storeValue(JComboBox<String> comboBox, int idx) {
    // Unlike the parent, this writes slot 0 only in factory edit, and selecting the fourth entry
    // stores 3, not the number shown.
    if (settings.isCfgPresent(idx)  && ((idx != 0) || factoryEdit)) {
      menu.lValue[idx] = comboBox.getSelectedIndex();
    }
  }

  public int indexOfValue(int value) {
    return (value);
  }
}

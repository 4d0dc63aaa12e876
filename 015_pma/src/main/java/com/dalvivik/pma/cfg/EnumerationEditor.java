/*
 * Edits an enumerated menu (menuType 2) through nine combo boxes, one per configuration slot 0 to
 * 8, each listing the menu's child entries that pass a filter. loadSettings builds the shared name
 * and value arrays, and buildCombos fills the boxes. onSettingsLoaded then selects each box from
 * lValue through indexOfValue, and prepareSave writes the choices back through enumValues, so
 * loadSettings must run before either.
 */
package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;

import javax.swing.JComboBox;

public class EnumerationEditor extends AbstractMenuEditor2 {

  JComboBox<String>[] comboBoxes = new JComboBox[9];
  String[] enumNames = null;
  int[] enumValues = null;
  int enumCount = 0;

  public EnumerationEditor(ConfigEditor parent, PmaCfgMenu selected, int index, boolean factory) {
    super(parent, selected, index, factory);

    for (int i=0; i<9; i++) {
      comboBoxes[i] = new JComboBox<String>();
    }
  }

  public void loadSettings() {
    if (this.validateSettings()) {
      PmaCfgMenu topLevelMenu = null;

      try {
        int size = menu.pTail.size();
        // count items to be included in the combo box
        for (int i=0; i<size; i++) {
          topLevelMenu = menu.getMenuIndex(i);
          // A child qualifies when it is editable, is either not a feature or a feature with bit
          // 0x20 set in fAccess[0], has bit 0x10 clear, and has a non-null first message.
          if (topLevelMenu.fEditable && // exclude read-only items
             (
              (!(topLevelMenu.fFeature)) ||
              (topLevelMenu.fFeature && ((topLevelMenu.fAccess[0] & 0x20) != 0))
             ) &&
            ((topLevelMenu.fAccess[0] & 0x10) == 0) &&
            (topLevelMenu.pchMessage[0] != null))
          {
            enumCount++;
          }
        }

        if (enumCount > 0) {
          enumNames = new String[enumCount];
          enumValues = new int[enumCount];
          // create the combo box strings
          enumCount = 0;
          for (int i=0; i<size; i++) {
            topLevelMenu = menu.getMenuIndex(i);
            if (topLevelMenu.fEditable && // exclude read-only items
               (
                (!(topLevelMenu.fFeature)) ||
                (topLevelMenu.fFeature && ((topLevelMenu.fAccess[0] & 0x20) != 0))
               ) &&
              ((topLevelMenu.fAccess[0] & 0x10) == 0) &&
              (topLevelMenu.pchMessage[0] != null))
            {
              // Values are positions in pTail: if only children 0 and 2 qualify, enumValues is {0,
              // 2} and combo item 1 stands for child 2.
              enumValues[enumCount] = i;
              enumNames[enumCount] = topLevelMenu.toEnumString();
              enumCount++;
            }
          }
          buildCombos();
          this.setVisible(true);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } else {
      System.out.println("Enumeration Editor cannot edit "+menu);
    }
  }

  public boolean validateSettings() {
    return (menu.menuType == 2);
  }

  protected void storeValue(JComboBox<String> comboBox, int idx) {
    if (settings.isCfgPresent(idx)) {
      // The combo index maps back through enumValues, so picking item 1 in that example stores 2.
      menu.lValue[idx] = enumValues[comboBox.getSelectedIndex()];
    }
  }

  public void prepareSave() {
    for (int i=0; i<=8; i++) storeValue(comboBoxes[i], i);
  }

  /**
   * A value with no match falls back to index 0, which selects the first entry.
   */
  public int indexOfValue(int value) {
    int i, localIndex=0;

    for (i=0; i<enumValues.length; i++) {
      if (enumValues[i] == value) {
        localIndex = i;
        break;
      }
    }
    return (localIndex);
  }

  protected void loadValue(JComboBox<String> combo, int idx) {
    // Slot 0 is editable only in factory edit; a disabled box shows slot 0's value instead of its
    // own.
    if ((settings.isCfgPresent(idx)) && ((idx != 0) || factoryEdit)) {
      combo.setEnabled(true);
      combo.setSelectedIndex(indexOfValue(menu.lValue[idx]));
    }
    else {
      combo.setEnabled(false);
      combo.setSelectedIndex(indexOfValue(menu.lValue[0]));
    }
  }

  public void onSettingsLoaded() {
    for (int i=0; i<=8; i++) loadValue(comboBoxes[i], i);
  }

  public void onItemRefreshed(int idx) {
     loadValue(comboBoxes[idx], idx);
  }

  public void copySetting(int sourceIndex, int targetIndex) {
    comboBoxes[targetIndex].setSelectedIndex(comboBoxes[sourceIndex].getSelectedIndex());
  }

  public void buildCombos() throws Exception {
    initLayout(null);

    for (int i=0; i<=8; i++) {
      panels[i].add(comboBoxes[i], BorderLayout.CENTER);
      // Every box gets the same names in the same order, which lets copySetting copy a bare index.
      for (int j=0; j<enumCount; j++)
        comboBoxes[i].addItem(enumNames[j]);
    }

    refreshAll();
  }

  void closeEditor() {
    for (int i=0; i<=8; i++) comboBoxes[i].removeAll();

    enumNames = null;
    enumValues = null;

    super.closeEditor();
  }
}

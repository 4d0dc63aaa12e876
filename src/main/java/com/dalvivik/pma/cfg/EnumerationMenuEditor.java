package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;

import javax.swing.JComboBox;

/**
 * This object is used to display and edit in pick-list (up to 9 sub-editors),
 * non-specific menu components.
 *
 */
public class EnumerationMenuEditor extends EnumEditor {
  String[] toolsetNames;
  
  /**
   * This is the constructor for a simple enumeration
   *
   * @param config the parent frame object.
   * @param theMenu the menu to be edited
   */
  public EnumerationMenuEditor(PmaCfgFrame config, 
  			PmaCfgMenu theMenu,
  			int self,
  			boolean fPreviouslySaved) {
    super(config, theMenu, self, fPreviouslySaved);
    toolsetNames = theMenu.dataModel.getCstNames();
  }

  @Override
  public void refreshFields() 
  {
    if (hasChanges()) {
      try {
        /* --- initialize the combo boxes --- */
        buildLayout(null);
        PmaCfgMenu paaMenu2;
        String noToolsetText;
        // With 8 toolsets or fewer, all of them are listed after a "none" entry taken from
        // paa_item0, so combo index 0 means no toolset.
        if (toolsetNames.length <= 8) {
          noToolsetText = PmaCfgMenu.getMenu("paa_item"+0, menu.dataModel, false).getName();
          for (int i = 0; i <= 8; i++) {
            menuPanels[i].add(comboBoxes[i], BorderLayout.CENTER);
            comboBoxes[i].addItem(noToolsetText);
            for (int bb = 0; bb < toolsetNames.length; bb++) {
              comboBoxes[i].addItem(toolsetNames[bb]);
             }
          }
        } 
        else {
          /* --- show the 8 toolsets of the page selected for each configuration --- */
          paaMenu2 = PmaCfgMenu.getMenu("paa_menu2", menu.dataModel, false);
          for (int i = 0; i <= 8; i++) {
            // Page p starts at toolset (p-1)*8; for page 2 that gives offset 8, and values below 1
            // are clamped to offset 0.
            int offset = Math.max(0,(paaMenu2.getValue(i)-1)*8);
            // The last page may hold fewer than 8 entries.
            int numberOfToolsets =  Math.min(8, (toolsetNames.length-offset));
            menuPanels[i].add(comboBoxes[i], BorderLayout.CENTER);
            for (int bb = 0; bb < numberOfToolsets; bb++) {
              comboBoxes[i].addItem(toolsetNames[offset+bb]);
            }
          }
        }
        refreshAll();
        setVisible(true);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }  
    else
      System.out.println("Enumeration Editor cannot edit "+menu);
  }
  
  @Override
  protected void saveComboValue(JComboBox newCombo, int i) {
    if (configSet.isConfigLoaded(i)) {
      // The stored value is the combo index, which is relative to the current page when there are
      // more than 8 toolsets.
      menu.lValue[i] = newCombo.getSelectedIndex();
    }
  }
  
  @Override
  public void collectValues() {
    for (int i = 0; i <= 8; i++) {
      saveComboValue(comboBoxes[i], i);
    }
  }
  
  @Override
  protected void loadComboValue(JComboBox newCombo, int i) {
    boolean active =  configSet.isConfigLoaded(i) && !((i == 0) && !factoryEdit);
    if (active) {
      newCombo.setEnabled(true);
    } else {
      newCombo.setEnabled(false); 
    }
    int newValue = active ? menu.lValue[i] : menu.lValue[0];
    /* --- clamp the stored value to the entries in the list --- */
    if (newValue >= newCombo.getItemCount()) {
      newValue = newCombo.getItemCount()-1;
    }
    newCombo.setSelectedIndex(newValue);
  }
}

package com.dalvivik.pma.cfg;

/**
 * This is the "multi-line" PAA environment object.  This level of
 * interface provides the environment-level interface which lets
 * a user select the current set of PAA macros to edit.
 * 
 */
public class PaaToolsetMenu
  extends ItemMenu {
  
  /**
   * This is the constructor.
   * <P>
   * @param boss A reference to my data model
   */
  public PaaToolsetMenu(PmaCfgDataModel boss) {
    super("paa_menu2", boss);
    Mt = 3;
    fEditable = true;
    int nPaas = items.length;
    /* the PAA structure displays 8 items per page -- make sure we can compute this correctly */
    int maxToolset = (nPaas+7)/8;
    for (int i = 0; i <= 9; i++) {
      lMin[i] = 1;
      lMax[i] = maxToolset;
      lValue[i] = 1;
      setAdvancedUserEnabled(i, true);
    }
    // The range shares the same bounds in all ten slots, 0 to 9.
    setMessage("%0,0pPAA: Sel Toolset%1,0p%tToolset: %2d%?*", 0);

    // With 8 items or fewer everything fits on one page, so toolset selection is defeated.
    if (nPaas > 8) {
      setDefeat(false);
    } 
    else {
      setDefeat(true);
    }    
  }
  
  /**
   * Saves a new menu value.  When iCount is 3 the value is replaced by
   * the last toolset.
   *
   * @param lValue the toolset number.
   */
  @Override
  public void SetValue(int lValue) {
    // When iCount is 3, any incoming value is replaced by the last page number.
    if (iCount == 3) 
      lValue =  (items.length+7)/8; 
    super.SetValue(lValue);
  }
  
  /**
   * Selects a toolset, adjusts the range of the PAA menu to the number
   * of items in that toolset and resets its value.
   * 
   * @param hint the configuration whose value is being set.
   */
  @Override
  public int setValue(int val, int hint) {
    int testVal = Math.max(1, val);
    if (testVal != lValue[hint]) {
      PmaCfgMenu menu;
      if ((menu = PmaCfgMenu.getMenu("paa_menu", dataModel, false)) == null) {
        menu = PmaCfgMenu.getMenu("paa_menu3", dataModel, false);
      }
      if (menu != null) {
        // The last page holds the remainder; 20 items on page 3 give a maximum of 4. When items
        // are an exact multiple of 8, testVal*8 never exceeds the count for a real page, so this
        // branch leaves the full 8.
        if (testVal * 8 > items.length) {
          menu.lMax[hint] = items.length % 8;
        } 
        else
          menu.lMax[hint] = 8;
      }
      testVal = super.setValue(testVal, hint);
      // Changing the page clears the PAA selection, because the old index would point to another
      // page's entry.
      resetPaaValue(hint);
    }
    return(testVal);
  }

  private void resetPaaValue(int hint) {
    PmaCfgMenu menu;
    if ((menu = PmaCfgMenu.getMenu("paa_menu", dataModel, false)) != null) {
      menu.lValue[hint] = 0;
    }
    refreshItems();
  }
  
  public void refreshItems() {
    // Covers paa_item0 to paa_item8; items that are not PaaItemEditor are skipped.
    for (int i = 0; i < 9; i ++) {
      PmaCfgMenu menu;
      if ((menu = PmaCfgMenu.getMenu("paa_item"+i, dataModel, false)) instanceof PaaItemEditor) {
        ((PaaItemEditor)menu).updatePageNames(lValue[getActiveCfg()]);
      }
    }
  }
}

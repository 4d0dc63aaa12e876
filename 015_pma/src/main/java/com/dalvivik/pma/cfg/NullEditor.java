/*
 * Accepts any menu and shows only the common layout from initLayout and refreshAll, with no
 * controls of its own, so the load, save, refresh and copy hooks do nothing.
 */
package com.dalvivik.pma.cfg;

public class NullEditor extends AbstractMenuEditor2 {

  public NullEditor(ConfigEditor parent, PmaCfgMenu selected, int index, boolean factory) {
    super(parent, selected, index, factory);
  }

  public void loadSettings() {
    if (this.validateSettings()) {
      try {
        initLayout(null);
        refreshAll();
        this.setVisible(true);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } else {
      System.out.println("Null Editor cannot edit "+menu);
    }
  }

  /**
   * Returning true means the error branch in loadSettings is never taken.
   */
  public boolean validateSettings() {
    return (true);
  }

  public void prepareSave() {
  }

  public void onSettingsLoaded() {
  }

  public void onItemRefreshed(int idx) {
  }

  public void copySetting(int sourceIndex, int targetIndex) {
  }

}

package com.dalvivik.pma.cfg;

/**
 * <pre>
 * This class is similar to the <code>PaaCfgMenu</code> class and is needed
 * to support the device-specific names of the CSTs in a printer.
 * 
 */
public class PaaItemMenu extends PaaCfgMenu
{
  // private data
  private int itemNo = 0;
  
  /**
   * Constructor for this class.
   * 
   * @param name the name of the java resource file
   * @param model the <code>PmaCfgDataModel</code> data model
   */
  public PaaItemMenu(String name, PmaCfgDataModel model) {
    super(name, model);
    // The name must be "paa_item" followed by an integer, or parsing throws.
    itemNo = Integer.parseInt(name.substring("paa_item".length(), name.length()));
  }

  /**
   * 
   * @return The item number of this menu item.
   */
  public int getItemNo() {
    return itemNo;
  }
  
  /**
   * Method override to support the <code>PaaItemMenu</code> class.  This
   * method is used to get the correct label value.
   * 
   * @param cfgNum number of the configuration
   */
  public void setActiveCfg(int cfgNum) {
    super.setActiveCfg(cfgNum);
    
    // get the bank if the cstNames is larger than 8 CSTs
    //
    if (cstNames.length > 8) {
      // With more than 8 CSTs, the bank for this configuration comes from paa_menu2's value list.
      PmaCfgMenu menu = getMenu("paa_menu2", dataModel, false);
      updateMessage(menu.lValue[cfgNum]);
      
    // otherwise, use the first bank
    //
    } else {
      updateMessage(1);
    }
  }

  /**
   * 
   * @param bankNumber the bank number it's on
   */
  protected void updateMessage(int bankNumber) {
    String cstName = pchName;
    
    try {
      // check if there is a bank or no bank (i.e. one with less than 8 CSTs)
      //
      if (cstNames.length > 8) {
  	    // check against a full bank (8 items per bank expected)
        //
        bankNumber = Math.max(1, bankNumber);
        if (bankNumber * 8 <= cstNames.length) {
          // In a full bank the item is zero-based; e.g. bank 2, item 3 gives index 11.
          cstName = cstNames[itemNo + ((bankNumber - 1) * 8)];

        // check against the last, partially filled bank
        //
        } else if (itemNo < cstNames.length % 8) {
          cstName = cstNames[itemNo + ((bankNumber - 1) * 8)];
        }
      
      // a default item has been selected
      //
      } else if (itemNo == 0) {
        cstName = "[None]";
        
      // this is a valid item for a single bank printer
      //
      } else if (itemNo <= cstNames.length) {
        // In a single bank, item 0 means none and items are one-based.
        cstName = cstNames[itemNo - 1];
      }
    } catch (Exception e) {System.out.println("updateMessage: " + e.toString());}
    
    // update all messages
    //
    for (int langNo = 0; langNo < languages.length; langNo++) {
      setMessage(cstName, langNo);
    }
  }
}

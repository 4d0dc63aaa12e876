package com.dalvivik.pma.applet;

import com.dalvivik.pma.base.MenuData;

import java.util.StringTokenizer;

/**
 * MenusInfo.  This class is used by the SpeedKeysApplet and saves a list
 * of available menu's and submenus so the appropriate GUI can be built.
 * <p>
 * Each menu has an id string and a list of items.
 * </p>
 **/

public class MenusInfo
    extends MenuData {

  public MenusInfo(String keyinfo) {

    StringTokenizer storage = null;
    StringTokenizer recordFields = null;
    /*
    Format of a menusinfo string:
    "numMenus;menuId,numItems;item;item;...;menuId,numItems;item;..."
    Items of the first menu hold only an id, items of the other
    menus hold an id followed by two more values.

    Parse all the menu items into one menusInfo structure.
    */

    try {

      int numMenus;

      String temp = null;
      storage = new StringTokenizer(keyinfo, ";");
      // The first token is the menu count. Each menu then uses one header token plus numItems item
      // tokens.
      temp = new String(storage.nextToken());
      numMenus = Integer.parseInt(temp);

      menuList = new MenuData.MenuList();

      // For each menu retrieve the menuid followed by the submenu
      // count (i.e. number of submenu's for a given menu)

      for (int i = 0; i < numMenus; i++) {
        temp = new String(storage.nextToken()); // get menuid and numsubmenus
        recordFields = new StringTokenizer(temp, ",");
        temp = new String(recordFields.nextToken());
        menu = new MenuData.Menu(temp); // create a menu entry
        int numSubMenus = Integer.parseInt(recordFields.nextToken());
        // retrieve each submenu subentries
        for (int j = 0; j < numSubMenus; j++) {
          temp = new String(storage.nextToken()); // get subitems
          recordFields = new StringTokenizer(temp, ",");
          temp = new String(recordFields.nextToken());
          // items of the first menu have only an id
          if (i == 0) {
            menuItem = new MenuData.MenuItem(temp, "", "");
          }
          else {
            // get the two remaining values of the item
            String firstValue = new String(recordFields.nextToken());
            String secondValue = new String(recordFields.nextToken());
            menuItem = new MenuData.MenuItem(temp, firstValue, secondValue);
          }
          menu.addItem(menuItem);
        }

        menuList.addMenu(menu);
      } // end of for numMenus

    }
    catch (Exception e) {
      System.out.println(e.toString());
    }

  }
}

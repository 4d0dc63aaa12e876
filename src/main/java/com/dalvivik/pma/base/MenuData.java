package com.dalvivik.pma.base;

import java.util.Vector;

/**
 * The speed-key menus of a printer: a list of menus, each with an id and items;
 * an item has an id and two values (the inch and the millimetre menu it opens).
 */
public class MenuData {

  protected MenuList menuList = null;
  protected Menu menu = null;
  protected MenuItem menuItem = null;

  public MenuList getMenuList() {
    return menuList;
  }

  public static class MenuList {
    private final Vector<Menu> menus = new Vector<Menu>();

    public void addMenu(Menu menu) {
      menus.add(menu);
    }

    public int size() {
      return menus.size();
    }

    public Menu getMenu(int i) {
      return menus.elementAt(i);
    }
  }

  public static class Menu {
    private final String id;
    private final Vector<MenuItem> items = new Vector<MenuItem>();

    public Menu(String id) {
      this.id = id;
    }

    public String getId() {
      return id;
    }

    public void addItem(MenuItem item) {
      items.add(item);
    }

    public int size() {
      return items.size();
    }

    public MenuItem getItem(int i) {
      return items.elementAt(i);
    }
  }

  public static class MenuItem {
    private final String id;
    private final String value1;
    private final String value2;

    public MenuItem(String id, String value1, String value2) {
      this.id = id;
      this.value1 = value1;
      this.value2 = value2;
    }

    public String getId() {
      return id;
    }

    public String getValue1() {
      return value1;
    }

    public String getValue2() {
      return value2;
    }
  }
}

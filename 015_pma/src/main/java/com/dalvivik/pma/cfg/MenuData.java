package com.dalvivik.pma.cfg;

/**
 * The menu items an AbstractMenuEditor shows: groups (one tab each) of items, each with its
 * button text, printer value and label.
 */
public interface MenuData {
  int getGroupCount();

  String getGroupTitle(int group);

  int getItemCount(int group);

  String getItemText(int group, int item);

  String getItemValue(int group, int item);

  String getItemLabel(int group, int item);
}

package com.dalvivik.pma.cfg;

/**
 * The menu items an AbstractMenuEditor shows: panels (one tab each) of buttons, each with its
 * text and the menu it opens in inches and in millimetres (SpeedKeysModel).
 */
public interface MenuData {
  int getPanelCount();

  String getPanelName(int whichPanel);

  int getButtonCount(int whichPanel);

  String getButtonName(int whichPanel, int whichButton);

  String getInchesMenu(int whichPanel, int whichButton);

  String getMillimeterMenu(int whichPanel, int whichButton);
}

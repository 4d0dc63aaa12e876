package com.dalvivik.pma.pdb;

import com.dalvivik.pma.cfg.ConfigConstants;
import com.dalvivik.pma.cfg.ConfigModel;
import com.dalvivik.pma.util.DownloadTask;
import com.dalvivik.pma.util.MessageBundle;

/** Represents one row, which includes the task, GUI only data
 * as well as settings */
class DownloadItem implements ConfigConstants {
  ConfigModel settings = null;
  PrinterTree printer = null;
  PrinterTree parent = null;
  DownloadTask task = null;
  /**
   * One flag per check column: "F" and then "1" to "8".
   */
  boolean[] checks = new boolean[9];

  //GUI only
  boolean selected = true;
  boolean program = false;  //is program selected?
  boolean flash = false;    //is flash selected?
  boolean validate = true; //always defaults to true
  /**
   * Stored as the modeOptions index minus one.
   */
  int powerUpMode = -1;  //-1 = existing, 0 = factory, n = power-up n
  /**
   * Shows the translated "idle" text; collectSelections overwrites it with the key "idle".
   */
  String status = new MessageBundle('e', "com.dalvivik.pma.resources.Maint").getString("idle");
}

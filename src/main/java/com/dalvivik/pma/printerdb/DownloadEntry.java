/*
 * Holds one row of the configuration download table: its data model, tree nodes, task, nine
 * section ticks, row flags and power-up choice, where -1 picks the first option.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.cfg.ConfigConstants;
import com.dalvivik.pma.cfg.ConfigDownloader;
import com.dalvivik.pma.cfg.PmaCfgDataModel;
import com.dalvivik.pma.pdb.PrinterTree;

class DownloadEntry implements ConfigConstants {
  PmaCfgDataModel config = null;
  PrinterTree printerTree=null;
  PrinterTree parentNode=null;

  ConfigDownloader task=null;

  boolean[] checks=new boolean[9];
  boolean enabled=true;
  boolean program=false;
  boolean flash=false;
  boolean validate=true;

  int selectedOption=-1;
  String statusKey=ConfigDownloadFrame.strings.getLabel("idle");
}

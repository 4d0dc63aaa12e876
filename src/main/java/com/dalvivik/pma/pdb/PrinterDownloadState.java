/*
 * Per-printer state for one row of the configuration download table, edited through the table
 * model and turned into a download by the upgrade action.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.cfg.ConfigConstants;
import com.dalvivik.pma.cfg.ConfigDownloader;
import com.dalvivik.pma.cfg.PmaCfgDataModel;

class PrinterDownloadState implements ConfigConstants {
   PmaCfgDataModel properties = null;
   PrinterTree printer = null;
   PrinterTree associatedNode = null;
   ConfigDownloader sender = null;
   /**
    * One flag per option column: "F" first, then "1" to "8".
    */
   boolean enabledOptions[] = new boolean[9];
   boolean selected = true;
   boolean validateFlag = false;
   boolean flashFlag = false;
   boolean programFlag = true;
   int modeIndex = -1;
   String status = ConfigDownloadFrame.resources.getString("idle");
}

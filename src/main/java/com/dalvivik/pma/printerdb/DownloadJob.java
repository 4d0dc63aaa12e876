/*
 * Holds one table row's state for the configuration download window: the printer leaf and its
 * associated node, nine step flags, three option ticks, the power-up mode index, the status text
 * and the last queued task.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.cfg.ConfigDataModel;
import com.dalvivik.pma.cfg.ConfigListener;
import com.dalvivik.pma.cfg.DownloadTask;

class DownloadJob implements ConfigListener {
        ConfigDataModel settings = null;
        PrinterTree printer = null;
        PrinterTree folderNode = null;
        DownloadTask task = null;
        boolean stepFlags[] = new boolean[9];
        boolean enabled = true;
        boolean programSelected = false;
        boolean flashSelected = false;
        boolean validateSelected = true;
        int modeIndex = -1; // -1 = existing, 0 = factory, 1..8 = numbered
                            // entries
        String status = ConfigDownloadFrame.messages.getString("idle");
    }

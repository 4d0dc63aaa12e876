/*
 * Timer task that refreshes the printer table once a second, and also at once whenever the frame
 * flags changed data.
 */
package com.dalvivik.pma.bvfy;

import java.util.Date;
import java.util.TimerTask;

/*
 * 
 * This inner class is responsible for updating the JTable
 * every second. 
 *
 */ 
class TableUpdateTask extends TimerTask {
        final OdvPrintersFrame printersFrame;

        public TableUpdateTask (OdvPrintersFrame printersFrame) {
            super();
            this.printersFrame = printersFrame;
         }
                
         @Override
         public void run() {
            // updateDate holds the next due time in epoch milliseconds; e.g. if it is 1000 ms
            // behind now, the table refreshes and the next refresh falls due 1000 ms from now.
            if (printersFrame.updateDate < new Date().getTime()) {
                printersFrame.updateDate = new Date().getTime()+1000L; // update every second
                printersFrame.updateTable();
            }
            if (printersFrame.tableDataChanged) {
                // The flag is cleared before updating, so a change flagged during the update is
                // picked up on a later run; the open data window is refreshed as well.
                printersFrame.tableDataChanged=false;
                printersFrame.updateTable();
                if (printersFrame.odvDataFrame != null) printersFrame.odvDataFrame.update();
            }
         }
    }

/*
 * Timer task that refreshes the printers frame's table at most once a second, and refreshes it at
 * once whenever the frame flags changed table data.
 */
package com.dalvivik.pma.barcodeverify;

import java.util.Date;
import java.util.TimerTask;

class UpdateTask extends TimerTask {

    public UpdateTask(OdvPrintersFrame barcodeprintersframe) {
        super();
        printersFrame = barcodeprintersframe;
    }

    
    public void run() {
        if (printersFrame.updateDate < (new Date()).getTime()) {
            printersFrame.updateDate = (new Date()).getTime() + 1000L;
            printersFrame.updateTable();
        }
        if(printersFrame.tableDataChanged) {
            // The flag is cleared before the refresh, so a change flagged during updateTable is
            // picked up on the next run.
            printersFrame.tableDataChanged = false;
            printersFrame.updateTable();
            if(printersFrame.odvDataFrame!=null) {
                printersFrame.odvDataFrame.markDirty();
            }
        }
    }

    private final OdvPrintersFrame printersFrame;
}

/*
 * Timer task that refreshes the frame's table about once a second, and also whenever the frame
 * flags changed data.
 */
package com.dalvivik.pma.dbbacklog;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;

import java.util.Date;
import java.util.TimerTask;

class RefreshTask extends TimerTask {

    private final OdvPrintersFrame printersFrame;

    public RefreshTask(final OdvPrintersFrame printersFrame) {
        this.printersFrame = printersFrame;
    }

   public void run() {
        if (this.printersFrame.updateDate < new Date().getTime()) {
            // updateDate is pushed 1000 ms past now, so the timed refresh runs at most once per
            // second however often the timer fires.
            this.printersFrame.updateDate = new Date().getTime() + 1000;
            this.printersFrame.updateTable();
        }
        if (this.printersFrame.tableDataChanged) {
            this.printersFrame.tableDataChanged = false;
            this.printersFrame.updateTable();
            if (this.printersFrame.odvDataFrame != null) {
                this.printersFrame.odvDataFrame.update();
            }
        }
    }

}

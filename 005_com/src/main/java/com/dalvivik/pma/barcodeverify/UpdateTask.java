/*
 * Timer task that refreshes the owner's table about once a second, and again whenever the
 * data-changed flag is set.
 */
package com.dalvivik.pma.barcodeverify;

import java.util.Date;
import java.util.TimerTask;

class UpdateTask extends TimerTask {

    private final OdvPrintersFrame owner;

    public UpdateTask(OdvPrintersFrame owner) {
        this.owner = owner;
    }

    public void run() {
        if (owner.updateDate < new Date().getTime()) {
            owner.updateDate = (new Date().getTime()) + 1000L;
            owner.updateTable();
        }

        if (owner.tableDataChanged == true) {
            // The flag is cleared before the refresh, so a change flagged meanwhile is caught on
            // the next run.
            owner.tableDataChanged = false;
            owner.updateTable();
            if (owner.odvDataFrame != null) {
                owner.odvDataFrame.markDirty();
            }
        }
    }
}

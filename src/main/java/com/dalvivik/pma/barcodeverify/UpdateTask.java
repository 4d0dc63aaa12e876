/*
 * Refreshes the printers table from a timer. It refreshes at most once a second on its own, and
 * also refreshes immediately whenever the frame flags changed table data.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import java.util.Date;
import java.util.TimerTask;

class UpdateTask extends TimerTask
{

    public void run()
    {
        if(outer.updateDate < (new Date()).getTime())
        {
            // The next refresh time is set to one second ahead, so later runs within that second
            // skip this branch.
            outer.updateDate = (new Date()).getTime() + 1000L;
            outer.updateTable();
        }
        if(outer.tableDataChanged)
        {
            // The flag is cleared before the update. A change flagged while the update runs is
            // then picked up on the next run instead of being lost.
            outer.tableDataChanged = false;
            outer.updateTable();
            if(outer.odvDataFrame != null)
                outer.odvDataFrame.update();
        }
    }

    private final OdvPrintersFrame outer;

    public UpdateTask(OdvPrintersFrame printersFrame)
    {
        outer = printersFrame;
    }
}

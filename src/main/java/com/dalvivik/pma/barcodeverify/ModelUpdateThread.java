/*
 * Thread that calls end on the frame's odvModel for one row, and does nothing when that model is
 * null.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;

class ModelUpdateThread extends Thread {

    public ModelUpdateThread(OdvPrintersFrame barcodeprintersframe, int i) {
        super();
        printersFrame = barcodeprintersframe;
        row = i;
    }

    public void run() {
        if (printersFrame.odvModel != null) {
            printersFrame.odvModel.end(row);
        }
    }

    int row;
    private final OdvPrintersFrame printersFrame;
}

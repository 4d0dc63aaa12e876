/*
 * Ends one table row through the owner's model on its own thread, skipping the call when the model
 * is null.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;

class RowUpdateThread extends Thread {

    private final OdvPrintersFrame owner;

    int row;

    public RowUpdateThread(OdvPrintersFrame owner, int row) {
        this.owner = owner;
        this.row = row;
    }

    public void run() {
        if (owner.odvModel != null) {
            owner.odvModel.end(row);
        }
    }
}

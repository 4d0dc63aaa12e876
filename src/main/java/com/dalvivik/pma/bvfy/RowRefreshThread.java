package com.dalvivik.pma.bvfy;

/**
 *	Inner class used to refresh the model display so that the changes are immediately visible
 *  to the user.
 */
class RowRefreshThread extends Thread {
	
	int rowIndex;
    final OdvPrintersFrame printersFrame;

    public RowRefreshThread(OdvPrintersFrame printersFrame, int rowIdx) {
        super();
        this.printersFrame = printersFrame;
        rowIndex = rowIdx;
    }

    @Override
    public void run() {
        // The model may not exist yet or may be gone; in that case the refresh is skipped.
        if (printersFrame.odvModel != null) printersFrame.odvModel.fireTableRowsUpdated(rowIndex, rowIndex);
    }
}

package com.dalvivik.pma.barcodeverify;

class ModelUpdateThread extends Thread {

    public ModelUpdateThread(OdvPrintersFrame barcodeprintersframe, int i) {
        super();
        printersFrame = barcodeprintersframe;
        row = i;
    }

    public void run() {
        // Runs nothing when the frame has no model.
        if (printersFrame.odvModel != null) {
            printersFrame.odvModel.runRow(row);
        }
    }

    int row;
    private final OdvPrintersFrame printersFrame;
}

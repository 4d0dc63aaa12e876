/*
 * Gathers per-printer status inputs in package-visible fields that other code sets, and turns them
 * into one of the LED constants. Those constants also index ledIcons, where NONE maps to a null
 * icon. getLedState derives the state on each call and caches it in ledState. reset drops the
 * printer bindings and unregisters the status field.
 */
package com.dalvivik.pma.pdb;

import javax.swing.ImageIcon;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

//
// Holds printer status data and determines the LED state
//

class LedState {

    private static MessageBundle messages = ProductFrame.resources;

    //
    static final int NONE       = 0; // no status
    static final int GREEN      = 1; // no trouble
    static final int ORANGE     = 2; // suspicious
    static final int RED        = 3; // something wrong
    static final int OFF        = 4; // turned off
    
    //
    public static ImageIcon[] ledIcons = {null,
                                          messages.getImageIcon("greenLed"),
                                          messages.getImageIcon("orangeLed"),
                                          messages.getImageIcon("redLed"),
                                          messages.getImageIcon("offLed")};

    // input values
    String           printerName = "";
    PrinterConnection printer  = null;
    DownloadObserver statusSource = null;
    StatusTextField  statusField = null;
    String           statusText = null;
    boolean          flashing = false;
    Integer          currentValue  = new Integer(-1);
    Integer          warningThreshold = new Integer(50),
                     errorThreshold = new Integer(100);

    // output values
    int   lastState   = -1;
    int   ledState    = NONE;
    boolean offline   = false;
    boolean connected = false;
    Boolean offlineFlag = new Boolean(false);


    /**
     * Detaches the status field from the observables it listens to before dropping the reference.
     */
    void reset() {
        if (statusField != null)
            statusField.detach();
        statusField = null;
        printer = null;
        printerName = null;
        statusText = null;
    }


    /**
     * Checks run in priority order: not connected gives NONE, then offline gives RED, then ORANGE,
     * and otherwise GREEN. ORANGE holds when flashing with currentValue below warningThreshold (30
     * against 50), or when not flashing with a negative errorThreshold. Flashing with 60 against
     * 50 gives GREEN.
     */
    public int getLedState() {
        int really = currentValue.intValue();
        int warn   = warningThreshold.intValue();
        
        if (!connected)
            ledState = NONE;
        else if (offline)
            ledState = RED;
        else if ((flashing && really < warn) || (!flashing && errorThreshold.intValue() < 0))
            ledState = ORANGE;
        else
            ledState = GREEN;
        return ledState;
    }
}

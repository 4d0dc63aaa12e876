/*
 * Holds one supply's display data: label, connection and fault flags, a level with three limits,
 * and the LED icon set. computeState reduces the flags and limits to one of the STATUS codes,
 * which also index ledIcons. clear detaches the status callback and drops references.
 */
package com.dalvivik.pma.pdb;

import javax.swing.ImageIcon;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceUiFactory;

class SupplyStatus {
    private static ResourceUiFactory strings    = ProductFrame.messages;

    static final int STATUS_NONE   = 0;
    static final int STATUS_GREEN  = 1;
    static final int STATUS_ORANGE = 2;
    static final int STATUS_RED    = 3;
    static final int STATUS_OFF    = 4;

    /**
     * Indexed by the STATUS codes; index 0, STATUS_NONE, holds null and so has no icon.
     */
    public static ImageIcon[] ledIcons = { null, strings.getIcon("greenLed"),
        strings.getIcon("orangeLed"),
        strings.getIcon("redLed"),
        strings.getIcon("offLed") };

    String label = "";
    PrinterConnection printerInfo = null;
    ResponseWaiter details = null;
    StatusTextField callback = null;
    String text = null;
    boolean useThresholds = false;
    Integer minLimit = new Integer(-1);
    Integer warnLimit = new Integer(50);
    Integer maxLimit = new Integer(100);
    int level = -1;
    int ribbonState = STATUS_NONE;
    boolean faulty = false;
    boolean connected = false;
    Boolean present = new Boolean(false);

    /**
     * The callback is detached before the reference to it is dropped.
     */
    void clear() {
		if (callback != null) {
			callback.detach();
		}
		callback = null;
		printerInfo = null;
		label = null;
		text = null;
    }

    /**
     * Disconnected gives NONE, faulty gives RED, otherwise orange applies when, with thresholds,
     * level is below warn, or, without thresholds, max is negative.
     */
    public int computeState() {
        // Example: connected, not faulty, thresholds on, level 30 and warn 50 give ORANGE, while
        // level 50 gives GREEN. With thresholds off, the default maxLimit of 100 gives GREEN. The
        // result is also kept in ribbonState.
        int min = minLimit.intValue();
        int warn = warnLimit.intValue();
        
        if( ! connected ) {
            ribbonState = STATUS_NONE;
        }
        //a faulty ribbon shows red regardless of the thresholds
        else if( faulty ) {
            ribbonState = STATUS_RED;
        }
        else if( ( useThresholds && level < warn ) ||
                 ( ! useThresholds && maxLimit.intValue() < 0 ) ) {
            ribbonState = STATUS_ORANGE;
        }
        else {
            ribbonState = STATUS_GREEN;
        }

        return ribbonState;
    }
}

package com.dalvivik.pma.gpio;

/** Abstract superclass for output actions.
 * Holds the action value, a repeat count, and whether the action
 * has a page context and is enabled.
 */
abstract class OutputAction extends GpioBaseEntity implements Cloneable {

    // action type mask
    public static final int TYPE_MASK = ~0x0fffffff;

    // disable signal
    public static final int ACTION_DEACTIVATE = 0;

    // enable signal
    public static final int ACTION_ACTIVATE = 1;

    // pulse signal
    public static final int ACTION_PULSE = 2;

    // repeat pulse signal
    public static final int ACTION_REPEATED_PULSE = 3;

    // control mode names
    public static final String[] ACTION_NAMES =
        new String[] {
            "Deactivate",
            "Activate",
            "Apply Pulse",
            "Apply Repeated Pulse",
    };

    // action code & value
    public int value = ACTION_DEACTIVATE;

    public int repeatCount = 0;

    // is page context enabled ?
    protected boolean pagesEnabled = false;

    private boolean enabled = true;

    /**
     * Is page context enabled for this action ?
     */
    public boolean isPagesEnabled() {
        return pagesEnabled;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    // never enabled in mode 1
    public boolean isEnabled() {
        return (isSupported() == GpioConstants.MODE_ONE) ?
            (false) :
            (enabled);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}

/*
 * AWT event that carries one of five pattern or attribute change ids together with an untyped
 * payload, which listeners read back through getData.
 */
package com.dalvivik.pma.cst;

import java.awt.AWTEvent;

/**
 * this is a custom event
 */
public class PatternEvent extends AWTEvent {

    // event ids
    public static final int ATTRIBUTE_CHANGED = 0;
    public static final int ATTRIBUTE_CLEARED = 1;
    public static final int PATTERNS_REMOVED = 2;
    public static final int PATTERNS_ADDED = 3;
    public static final int PATTERNS_CHANGED = 4;

    /**
     * Package-private, so classes in this package can read or replace the payload directly.
     */
    Object data;

    public PatternEvent(Object source, int id, Object data) {
        super(source, id);
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    /**
     * Returns only the name of the id, and "unknown type" for any id outside 0..4.
     */
    public String paramString() {
        String eventType = null;
        switch (id) {
        case ATTRIBUTE_CHANGED:
            eventType = "ATTRIBUTE_CHANGED";
            break;
        case ATTRIBUTE_CLEARED:
            eventType = "ATTRIBUTE_CLEARED";
            break;
        case PATTERNS_ADDED:
            eventType = "PATTERNS_ADDED";
            break;
        case PATTERNS_CHANGED:
            eventType = "PATTERNS_CHANGED";
            break;
        case PATTERNS_REMOVED:
            eventType = "PATTERNS_REMOVED";
            break;
        default:
            eventType = "unknown type";
        }
        return eventType;
    }
}

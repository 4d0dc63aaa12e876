/*
 * An AWTEvent that reports a change to attributes, patterns or entities. The id picks one of eight
 * change kinds, and an arbitrary object travels with it for the receiver to use.
 */
package com.dalvivik.pma.paa;

import java.awt.AWTEvent;

public class AttributeEvent extends AWTEvent {
    public static final int ATTRIBUTES_CHANGED = 0;
    public static final int ATTRIBUTES_CLEARED = 1;
    public static final int PATTERNS_REMOVED = 2;
    public static final int PATTERNS_ADDED = 3;
    public static final int PATTERNS_CHANGED = 4;
    public static final int PAA_ENTITY_REMOVED = 5;
    public static final int PAA_ENTITY_ADDED = 6;
    public static final int PAA_ENTITY_CHANGED = 7;

    /**
     * Package-private and set only by the constructor. The event itself never inspects it.
     */
    Object userObject;

    public AttributeEvent(Object source, int id, Object userObject) {
        super(source, id);
        this.userObject = userObject;
    }

    public Object getUserObject() {
        return userObject;
    }

    /**
     * Returns only the name for the id, with "unknown type" for ids outside 0 to 7.
     * AWTEvent.toString builds on this string.
     */
    public String paramString() {
        String typeStr;
        switch (id) {
        case ATTRIBUTES_CHANGED:
            typeStr = "ATTRIBUTE_CHANGED";
            break;
        case ATTRIBUTES_CLEARED:
            typeStr = "ATTRIBUTE_CLEARED";
            break;
        case PATTERNS_REMOVED:
            typeStr = "PATTERNS_REMOVED";
            break;
        case PATTERNS_ADDED:
            typeStr = "PATTERNS_ADDED";
            break;
        case PATTERNS_CHANGED:
            typeStr = "PATTERNS_CHANGED";
            break;
        case PAA_ENTITY_REMOVED:
            typeStr = "PAA_ENTITY_REMOVED";
            break;
        case PAA_ENTITY_ADDED:
            typeStr = "PAA_ENTITY_ADDED";
            break;
        case PAA_ENTITY_CHANGED:
            typeStr = "PAA_ENTITY_CHANGED";
            break;
        default:
            typeStr = "unknown type";
            break;
        }

        return typeStr;
    }
}

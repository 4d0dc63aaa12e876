/*
 * Callback through which listeners receive each AttributeEvent.
 */
package com.dalvivik.pma.paa;

import java.util.EventListener;

public interface AttributeListener extends EventListener {
    public void attributesChanged(AttributeEvent e);
}

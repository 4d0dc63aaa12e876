package com.dalvivik.pma.bundle;

import java.util.EventListener;

/**
 * Hears the AttributeEvents of the entry fields (ColorScheme); implementations switch on getID().
 */
public interface AttributeListener extends EventListener {
	public void attributesChanged(AttributeEvent e);
}

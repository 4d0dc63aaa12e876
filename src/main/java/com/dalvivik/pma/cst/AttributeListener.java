/*
 * Defines a listener type, extending EventListener, whose single callback receives a PatternEvent.
 */
package com.dalvivik.pma.cst;

import java.util.EventListener;

public interface AttributeListener extends EventListener
{
	public void attributesChanged (PatternEvent event);
}

/*
 * Carries an attribute or pattern change notice as an AWT event. The source and one of the five id
 * constants go to AWTEvent, and a payload object is kept for listeners to read back through
 * getValue.
 */
package com.dalvivik.pma.attribute;

import java.awt.AWTEvent;

public class AttributeEvent extends AWTEvent
	{
	public final static int ID_ATTRIBUTE_CHANGED = 0;
	public final static int ID_ATTRIBUTE_CLEARED = 1;
	public final static int ID_PATTERNS_REMOVED = 2;
	public final static int ID_PATTERNS_ADDED = 3;
	public final static int ID_PATTERNS_CHANGED = 4;

	/**
	 * Payload handed to listeners through getValue. The constructor accepts any object, including
	 * null, and what it holds depends on the id.
	 */
	Object value = null;

	public AttributeEvent(Object source, int id, Object value)
		{
		super(source, id);
		this.value = value;
		}

	public Object getValue()
		{
		return this.value;
		}

	public String paramString()
		{
		String paramString = "";

		// Any id outside 0 to 4 gets the unknown type label rather than throwing.
		switch (this.id)
			{
			case ID_ATTRIBUTE_CHANGED:

				paramString = "ATTRIBUTE_CHANGED";
				break;

			case ID_ATTRIBUTE_CLEARED:

				paramString = "ATTRIBUTE_CLEARED";
				break;

			case ID_PATTERNS_REMOVED:

				paramString = "PATTERNS_REMOVED";
				break;

			case ID_PATTERNS_ADDED:

				paramString = "PATTERNS_ADDED";
				break;

			case ID_PATTERNS_CHANGED:

				paramString = "PATTERNS_CHANGED";
				break;

			default:

				paramString = "unknown type";
			}

		return paramString;
		}
	}

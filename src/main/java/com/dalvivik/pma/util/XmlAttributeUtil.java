/*
 * Reads and writes boolean, int and string attributes on JDOM elements, returning the caller's
 * default when the element, name or attribute is absent, and for booleans and ints also when the
 * stored text fails to convert. The IfDifferent setters write nothing when the value equals the
 * default, so a getter given the same default still reads it back. splitString breaks text on a
 * delimiter, and parseEnumIndices uses it to turn a comma list into positions in an enum name
 * array.
 */
package com.dalvivik.pma.util;

import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

public class XmlAttributeUtil
{

	public static void setBooleanAttribute(Element element, String attribute, boolean value)
	{
		if (element == null || attribute == null) {
			return;
		} //endif

		String boolString = new Boolean(value).toString();
		element.setAttribute(new Attribute(attribute, boolString));
	}

	public static void setBooleanAttributeIfDifferent(Element element, String attribute, boolean value, boolean defValue)
	{
		if (element == null || attribute == null || value == defValue) {
			return;
		} //endif

		String boolString = new Boolean(value).toString();
		element.setAttribute(new Attribute(attribute, boolString));
	}

	public static boolean getBooleanAttribute(Element element, String attribute, boolean defValue)
	{
		boolean theValue = defValue;

		if (element != null && attribute != null) {
			Attribute attr = element.getAttribute(attribute);
			if (attr != null) {
				try {
					// A conversion failure leaves theValue at defValue, so bad text reads the same
					// as a missing attribute.
					theValue = attr.getBooleanValue();
				} catch (DataConversionException ex) {
				} //endtry
			} //endif
		} //endif

		return theValue;
	}


	// NOTE: int type can handle numbers up to 2,147,483,647

	public static void setIntAttribute(Element element, String attribute, int value)
	{
		if (element == null | attribute == null) {
			return;
		} //endif

		element.setAttribute(new Attribute(attribute, String.valueOf(value)));
	}

	public static void setIntAttributeIfDifferent(Element element, String attribute, int value, int defValue)
	{
		if (element == null | attribute == null | value == defValue) {
			return;
		} //endif

		element.setAttribute(new Attribute(attribute, String.valueOf(value)));
	}

	public static int getIntAttribute(Element element, String attribute, int defValue)
	{
		int theValue = defValue;

		if (element != null && attribute != null) {
			Attribute attr = element.getAttribute(attribute);
			if (attr != null) {
				try {
					theValue = attr.getIntValue();
				} catch (DataConversionException ex) {
				} //endtry
			} //endif
		} //endif

		return theValue;
	}


	public static void setStringAttributeIfDifferent(Element element, String attribute, String value, String defValue)
	{
		if (element == null || attribute == null) {
			return;
		} //endif

		// A null value becomes defValue and then fails the inequality check, so passing null never
		// writes or clears the attribute.
		if (value == null) { // Don't set what was intended if null passed in ...
			value = defValue;
		} // endif

		if (value != null && !value.equals(defValue)) {
			element.setAttribute(new Attribute(attribute, value));
		} // endif
	}


	public static String getStringAttribute(Element element, String attribute, String defValue)
	{
		String theValue = defValue;

		if (element != null && attribute != null) {
			Attribute attr = element.getAttribute(attribute);
			if (attr != null) {
				theValue = attr.getValue();
			} //endif
		} //endif

		return theValue;
	}

	public static String[] splitString(String source, String delim)
	{
		Vector<String> theVector = new Vector<String>();
		int i = 0;
		int start = 0;
		int index = 0;

		do {
			// Reached when the previous delimiter ended the string or the source is empty, adding
			// a trailing empty token; for example "a," gives {"a", ""} and "" gives {""}.
			if (start == source.length()) {
				// delimeter found at the end of the string
				theVector.addElement("");
			} else {
				index = source.substring(start).indexOf(delim);

				// Check if last token of string
				if (index == -1) {
					// set index to length of rest of string
					index = source.substring(start).length();
				} //endif

				theVector.addElement(source.substring(start, start + index));
			} //endif

			// Skips the token and its delimiter; for "a,,b" with "," start goes 0, 2, 3, 5,
			// yielding "a", "" and "b".
			start = start + index + delim.length();

		} while (start <= source.length());


		// Convert vector to String[]
		String[] theStrings = new String[theVector.size()];
		for (i = 0; i < theVector.size(); ++i) {
			theStrings[i] = theVector.elementAt(i);
		} //endfor

		theVector = null;

		return theStrings;
	}

	public static int[] parseEnumIndices(String values, String delim, String[] enums)
	{
		// Always splits on a comma.
		String[] divided = splitString(values, ",");
		Vector<Integer> theVector = new Vector<Integer>();

		// now match the tokens with enums
		for (int i = 0 ; i < divided.length ; i++) {
			for (int j = 0 ; j < enums.length ; j++) {
				// Tokens are trimmed and lowercased, then compared exactly with enums, so only
				// lowercase enum names can match; "Red, blue" against {"red","green","blue"} gives
				// {0, 2}.
				if (divided[i].trim().toLowerCase().equals(enums[j])) {
					theVector.addElement(new Integer(j));
				} //endif
			} //endfor
		} //endfor

		// When nothing matches, the result is {0}, never an empty array.
		if (theVector.size() == 0) {
			theVector.addElement(new Integer(0));
		} //endif

		// Convert vector to int[]
		int[] theInts = new int[theVector.size()];
		for (int i = 0; i < theVector.size(); ++i) {
			theInts[i] = theVector.elementAt(i).intValue();
		} //endfor

		return theInts;
	}

}

package com.dalvivik.pma.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers that read and write attributes on DOM and JDOM elements. Setters leave out a value equal
 * to its default, and getters return the default when the attribute is absent, so both sides must
 * use the same default.
 */
public class XmlUtils {

    /**
     *
     * @param element element to get attribute of
     * @param name name of the attribute
     * @param dft default value of the attribute
     * @return attribute value, default value if attribute doesn't exist.
     */
    public static java.util.Date getDateAttribute(Element element, String name, java.util.Date dft) {
        // The attribute has no null guard on element, unlike the other getters.
        java.util.Date value = dft;
        Node dNode = element.getAttributeNode(name);
        if (dNode != null) {
            String sDate = dNode.getNodeValue();

            try {
                // Only the default locale is tried first
                DateFormat df = DateFormat.getDateInstance();
                value = df.parse(sDate);
            }
            catch (ParseException pe) {

                String creationDateMsg = "Failed to parse [" + sDate + "] using default locale for tag [" + name + "], cause - [" + pe.getMessage();
                // Can't parse date using locale, try other ones
                creationDateMsg += ("] - " + Locale.getDefault().toString() + "\r\n");
                // Try other locales
                creationDateMsg += "Trying available Locales to parse date format.\r\n";
                Locale[] availLocales = Locale.getAvailableLocales();
                DateFormat df;
                // Then every available locale is tried in MEDIUM style, and the first one that
                // parses wins. Clearing the message marks that success.
                for (int i = 0; i < availLocales.length; i++) {
                    try {
                        df = DateFormat.getDateInstance(DateFormat.MEDIUM, availLocales[i]);
                        value = df.parse(sDate);
                        creationDateMsg = null;
                        break;
                    }
                    catch (ParseException pe2) {
                        creationDateMsg += "Failed parse date with locale [" + availLocales[i].toString() + "]\r\n";
                    }
                }
                // A null message means some locale parsed the date. Otherwise the default is
                // returned and every failed attempt is logged.
                if (creationDateMsg != null) {
                    // Set to default value
                    value = dft;
                    Logger.getLogger("global").log(Level.WARNING, creationDateMsg);
                }
            }
        }
        return value;
    }

    /**
     *
     * @param element element to set attribute of
     * @param name name of the attribute
     * @param value value of the attribute to set
     * @param dft default value for the attribute
     */
    public static void setBooleanAttribute(Element element, String name, boolean value, boolean dft) {
        if (element == null || name == null) {
            return;
        }
        // don't bother setting attribute if value is same as default
        if (value == dft) {
            return;
        }
        element.setAttribute(name, String.valueOf(value));
    }

    /**
     *
     * @param element element to get attribute of
     * @param name name of the attribute
     * @param dft default value of the attribute
     * @return attribute value, default value if attribute doesn't exist.
     */
    public static boolean getBooleanAttribute(Element element, String name, boolean dft) {
        boolean value = dft;
        if (element == null || name == null) {
            return value;
        }
        // query the attribute and return default if it doesn't exist
        Node bNode = element.getAttributeNode(name);
        if (bNode != null) {
            // any value other than "true" (ignoring case) yields false
            value = Boolean.parseBoolean(bNode.getNodeValue());
        }
        return value;
    }

    /**
     *
     * @param element element to set attribute of
     * @param name name of the attribute
     * @param value value of the attribute to set
     * @param dft default value for the attribute
     */
    public static void setIntAttribute(Element element, String name, int value, int dft) {
        // don't bother setting attribute if value is same as default
        if (element == null || name == null) {
            return;
        }
        if (value == dft) {
            return;
        }
        element.setAttribute(name, String.valueOf(value));
    }

    /**
     *
     * @param element element to get attribute of
     * @param name name of the attribute
     * @param dft default value of the attribute
     * @return attribute value, default value if attribute doesn't exist.
     */
    public static int getIntAttribute(Element element, String name, int dft) {
        int value = dft;
        if (element == null || name == null) {
            return value;
        }
        // query the attribute and return default if it doesn't exist
        Node iNode = element.getAttributeNode(name);
        if (iNode != null) {
            try {
                // A non-numeric value, or one outside int range, keeps the default and logs a
                // warning.
                value = Integer.parseInt(iNode.getNodeValue());
            }
            catch (NumberFormatException nfe) {
                Logger.getLogger("global").log(Level.WARNING, nfe.getMessage() + " - for " + name);
            }
        }
        return value;
    }

    /**
     *
     * @param element element to set attribute of
     * @param name name of the attribute
     * @param value value of the attribute to set
     * @param dft default value for the attribute
     */
    public static void setStringAttribute(Element element, String name, String value, String dft) {
        if (element == null || name == null || value == null) {
            return;
        }
        // don't bother setting attribute if value is same as default
        if (value.equals(dft)) {
            return;
        }
        element.setAttribute(name, value);
    }

    /**
     *
     * @param element element to get attribute of
     * @param name name of the attribute
     * @param dft default value of the attribute
     * @return attribute value, default value if attribute doesn't exist.
     */
    public static String getStringAttribute(Element element, String name, String dft) {
        String value = dft;
        if (element == null || name == null) {
            return value;
        }
        // query the attribute and return default if it doesn't exist
        Node sNode = element.getAttributeNode(name);
        if (sNode != null) {
            value = sNode.getNodeValue();
        }
        return value;
    }

    /**
     *
     * @param element element to set attribute of
     * @param name name of the attribute
     * @param value value of the attribute to set
     */
    public static void setBooleanAttribute(org.jdom.Element element, String name, boolean value) {
        if (element == null || name == null) {
            return;
        }
        // Always written, even when it equals any default.
        element.setAttribute(new org.jdom.Attribute(name, new Boolean(value).toString()));
    }

    /**
     *
     * @param element element to set attribute of
     * @param name name of the attribute
     * @param value value of the attribute to set
     * @param dft default value for the attribute
     */
    public static void setBooleanAttribute(org.jdom.Element element, String name, boolean value, boolean dft) {
        if (element == null || name == null) {
            return;
        }
        // don't bother setting attribute if value is same as default
        if (value == dft) {
            return;
        }
        element.setAttribute(new org.jdom.Attribute(name, new Boolean(value).toString()));
    }

    /**
     *
     * @param element element to get attribute of
     * @param name name of the attribute
     * @param dft default value of the attribute
     * @return attribute value, default value if attribute doesn't exist.
     */
    public static boolean getBooleanAttribute(org.jdom.Element element, String name, boolean dft) {
        boolean value = dft;
        if (element == null || name == null) {
            return value;
        }
        // query the attribute and return default if it doesn't exist
        org.jdom.Attribute attribute = element.getAttribute(name);
        if (attribute != null) {
            try {
                // A value JDOM cannot convert to boolean leaves the default.
                value = attribute.getBooleanValue();
            }
            catch (org.jdom.DataConversionException dce) {
                // Do nothing, return default
            }
        }
        return value;
    }

    /**
     *
     * @param element element to set attribute of
     * @param name name of the attribute
     * @param value value of the attribute to set
     */
    public static void setIntAttribute(org.jdom.Element element, String name, int value) {
        // The non-short-circuit & is harmless here because both operands are plain null tests.
        if (!((element != null) & (name != null))) {
            return;
        }
        element.setAttribute(new org.jdom.Attribute(name, String.valueOf(value)));
    }

    /**
     *
     * @param element element to set attribute of
     * @param name name of the attribute
     * @param value value of the attribute to set
     * @param dft default value for the attribute
     */
    public static void setIntAttribute(org.jdom.Element element, String name, int value, int dft) {
        // Writes only when element and name are non-null and value differs from dft.
        if (!((element != null) & (name != null) & (value != dft))) {
            return;
        }
        element.setAttribute(new org.jdom.Attribute(name, String.valueOf(value)));
    }

    /**
     *
     * @param element element to set attribute of
     * @param name name of the attribute
     * @param val value of the attribute to set
     * @param dft default value for the attribute
     */
    public static void setAttribute(org.jdom.Element element, String name, Object val, Object dft) {

        // The type of dft picks the encoding. A val of a different type writes nothing.
        if (dft instanceof Number) {
            if (val instanceof Number) {
                // Both values are cut to int before comparing. For example, 2.7 is written as "2",
                // and 2.2 against a default of 2.9 writes nothing.
                setIntAttribute(element, name, ((Number) val).intValue(), ((Number) dft).intValue());
            }
        }
        else if (dft instanceof Boolean) {
            if (val instanceof Boolean) {
                setBooleanAttribute(element, name, ((Boolean) val).booleanValue(), ((Boolean) dft).booleanValue());
            }
        }
        else if (dft != null && val != null) {
            setStringAttribute(element, name, val.toString(), dft.toString());
        }
    }

    /**
     *
     * @param element element to get attribute of
     * @param name name of the attribute
     * @param dft default value of the attribute
     * @return attribute value, default value if attribute doesn't exist.
     */
    public static Object getAttribute(org.jdom.Element element, String name, Object dft) {
        if (dft instanceof Number) {
            // Any Number default yields an Integer, even if dft was a Long or a Double.
            return getIntAttribute(element, name, ((Number) dft).intValue());
        }
        else if (dft instanceof Boolean) {
            return getBooleanAttribute(element, name, ((Boolean) dft).booleanValue());
        }
        else if (dft != null) {
            return getStringAttribute(element, name, dft.toString());
        }
        else {
            // With a null default there is no type to decode by, so the attribute is not read.
            return null;
        }
    }

    /**
     *
     * @param element element to get attribute of
     * @param name name of the attribute
     * @param dft default value of the attribute
     * @return attribute value, default value if attribute doesn't exist.
     */
    public static int getIntAttribute(org.jdom.Element element, String name, int dft) {
        int value = dft;
        if (element == null || name == null) {
            return value;
        }
        // query the attribute and return default if it doesn't exist
        org.jdom.Attribute attribute = element.getAttribute(name);
        if (attribute != null) {
            try {
                value = attribute.getIntValue();
            }
            catch (org.jdom.DataConversionException dce) {
                // Do nothing, return default
            }
        }
        return value;
    }

    /**
     *
     * @param element element to set attribute of
     * @param name name of the attribute
     * @param value value of the attribute to set
     * @param dft default value for the attribute
     */
    public static void setStringAttribute(org.jdom.Element element, String name, String value, String dft) {
        if (element == null || name == null) {
            return;
        }
        if (value == null) {
            // A null value falls back to the default, which the equality check below then skips,
            // so a null never clears a stored value.
            value = dft;
        }
        // don't bother setting attribute if value is null OR same as default
        if (value == null || value.equals(dft)) {
            return;
        }
        element.setAttribute(new org.jdom.Attribute(name, value));
    }

    /**
     *
     * @param element element to get attribute of
     * @param name name of the attribute
     * @param dft default value of the attribute
     * @return attribute value, default value if attribute doesn't exist.
     */
    public static String getStringAttribute(org.jdom.Element element, String name, String dft) {
        String value = dft;
        if (element == null || name == null) {
            return value;
        }
        // query the attribute and return default if it doesn't exist
        org.jdom.Attribute attribute = element.getAttribute(name);
        if (attribute != null) {
            value = attribute.getValue();
        }
        return value;
    }

    /**
     *
     * @param element element to set attribute of
     * @param name name of the attribute
     * @param value value of the attribute to set
     * @param dft default value for the attribute
     */
    public static void setUTF8StringAttribute(org.jdom.Element element, String name, String value, String dft) {
        if (element == null || name == null) {
            return;
        }
        if (value == null) {
            value = dft;
        }
        // don't bother setting attribute if value is null OR same as default
        if (value == null || value.equals(dft)) {
            return;
        }
        try {
            // URL encoding keeps any characters in ASCII form. For example, "a b/c" is stored as
            // "a+b%2Fc", and getUTF8StringAttribute reverses it.
            value = java.net.URLEncoder.encode(value, "UTF-8");
            element.setAttribute(new org.jdom.Attribute(name, value));
        }
        catch (java.io.UnsupportedEncodingException uee) {
            // Should never happen
        }
    }

    /**
     *
     * @param element element to get attribute of
     * @param name name of the attribute
     * @param dft default value of the attribute
     * @return attribute value, default value if attribute doesn't exist.
     */
    public static String getUTF8StringAttribute(org.jdom.Element element, String name, String dft) {
        String value = dft;
        if (element == null || name == null) {
            return value;
        }
        // query the attribute and return default if it doesn't exist
        org.jdom.Attribute attribute = element.getAttribute(name);
        if (attribute != null) {
            try {
                // A value that was never URL encoded is still decoded, so any "+" in it reads back
                // as a space.
                value = java.net.URLDecoder.decode(attribute.getValue(), "UTF-8");
            }
            catch (java.io.UnsupportedEncodingException uee) {
                // Should never happen
            }
        }
        return value;
    }

    /**
     * Splits a string into an array of strings, using the specified delimiter to split by.
     *
     * @param str the string to be split
     * @param sep the token to split the string by
     * @return the resulting array of strings
     */
    public static String[] splitString(String str, String sep) {
        // Empty fields are kept and a trailing separator adds a final empty field. With ",":
        // "a,,b" gives [a, "", b], "a," gives [a, ""], and "" gives [""]. The separator must not
        // be empty.
        Vector vec = new Vector();
        int index = 0;
        int match = 0;
        do {
            if (index == str.length()) {
                vec.addElement("");
            }
            else {
                match = str.substring(index).indexOf(sep);
                if (match == -1) {
                    match = str.substring(index).length();
                }
                vec.addElement(str.substring(index, index + match));
            }
            // After the last field, match spans the rest of the string, so index passes length and
            // the loop ends.
            index += match + sep.length();
        }
        while (index <= str.length());

        String[] strs = new String[vec.size()];
        for (int i = 0; i < vec.size(); i++) {
            strs[i] = (String) vec.elementAt(i);
        }
        vec = null;
        return strs;
    }

    /**
     * Splits a string into an array of strings (elements) at commas,
     * then tries to match them to the available choices.
     *
     * @param str the string to be split
     * @param sep the character to split the string by (not used, commas are always used)
     * @param target the array of choices
     * @return the resulting array of indices
     */
    public static int[] matchSplitString(String str, String sep, String[] target) {
        // split on commas
        String[] split = XmlUtils.splitString(str, ",");

        // collect indexes of matching targets
        Vector v = new Vector();
        Integer i;
        for (int x = 0; x < split.length; x++) {
            for (int y = 0; y < target.length; y++) {
                // Entries are trimmed and lowercased, but targets are compared as given, so only
                // lowercase targets can match.
                String entry = split[x].trim().toLowerCase();
                String candidate = target[y];
                if (entry.equals(candidate)) {
                    i = new Integer(y);
                    // Each match is added, so repeated entries give repeated indices in input
                    // order. For example, "On, off" against [off, on] gives [1, 0].
                    v.addElement(i);
                }
            }
        }

        // if v is empty
        if (v.size() == 0) {
            // When nothing matches, the result is [0], never an empty array.
            i = new Integer(0);
            v.addElement(i);
        }

        int[] selected = new int[v.size()];
        for (int x = 0; x < v.size(); x++) {
            i = (Integer) v.elementAt(x);
            selected[x] = i.intValue();
        }

        return selected;
    }

}

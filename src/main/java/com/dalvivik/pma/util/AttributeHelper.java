package com.dalvivik.pma.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.DataConversionException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The Class AttributeHelper.
 */
public class AttributeHelper {

  // -- Date -----------------------------------------------------------------

  /**
   * Gets the date.
   * 
   * @param element the element
   * @param name the name
   * @param defaultValue the default value
   * 
   * @return the date
   */
  public static Date getDate(final Element element, final String name, final Date defaultValue) {

    // Start from the default so that a missing attribute, or a value no locale can parse, leaves
    // the caller's value unchanged.
    Date result = defaultValue;

    Node node = element.getAttributeNode(name);
    if (node != null) {
      String date = node.getNodeValue();
      try {
        // First attempt uses the default locale's default date style, so values written on the
        // same machine parse without the fallback loop.
        result = DateFormat.getDateInstance().parse(date);
      } catch (ParseException e) {
        String msg = "Failed to parse [" + date + 
            "] using default locale for tag [" + name + "], cause - [" + e.getMessage();
        msg += "] - " + Locale.getDefault().toString() + "\r\n";
        msg += "Trying available Locales to parse date format.\r\n";
        // fall back to trying every available locale until one parses the value
        Locale[] locales = Locale.getAvailableLocales();
        for (int i = 0; i < locales.length; i++) {
          try {
            // Each fallback uses MEDIUM style. The first locale that parses wins, so a value that
            // is valid in several locales takes the meaning of whichever locale comes first in the
            // list.
            result = DateFormat.getDateInstance(DateFormat.MEDIUM, locales[i]).parse(date);
            // Clearing msg marks success. The null check below relies on it to skip the warning.
            msg = null;
            break;
          } catch (ParseException ee) {
            msg += "Failed parse date with locale [" + locales[i].toString() + "]\r\n";
          }
        }
        // Only reached when every locale failed. The result is reset because a failed parse leaves
        // it untouched, and the collected log lists every locale tried.
        if (msg != null) {
          result = defaultValue;
          Logger.getLogger("global").log(Level.WARNING, msg);
        }
      }
    }

    return result;
  }

  // -- boolean --------------------------------------------------------------

  /**
   * Sets the boolean if changed.
   * 
   * @param element the element
   * @param name the name
   * @param value the value
   * @param oldValue the old value
   */
  public static void setBooleanIfChanged(
      final Element element,
      final String name,
      final boolean value,
      final boolean oldValue) {

    // Writes only when the value differs, so an unchanged setting adds no attribute to the
    // element. A null element or name is a silent no-op.
    if (((element == null) | (name == null)) || (value == oldValue)) { return; }

    element.setAttribute(name, String.valueOf(value));
  }

  /**
   * Gets the boolean.
   * 
   * @param element the element
   * @param name the name
   * @param defaultValue the default value
   * 
   * @return the boolean
   */
  public static boolean getBoolean(
      final Element element,
      final String name,
      final boolean defaultValue) {

    boolean result = defaultValue;

    // Both operands of & are always evaluated. That is harmless here because the null checks have
    // no side effects.
    if (((element != null) ? true : false) & ((name != null) ? true : false)) {

      Node node = element.getAttributeNode(name);
      if (node != null) {
        String value = node.getNodeValue();
        // Any text other than "true" (case-insensitive) reads as false, so a malformed value
        // yields false rather than the default.
        result = Boolean.parseBoolean(value);
      }
    }

    return result;
  }

  // -- int ------------------------------------------------------------------

  /**
   * Sets the int if changed.
   * 
   * @param element the element
   * @param name the name
   * @param value the value
   * @param oldValue the old value
   */
  public static void setIntIfChanged(
      final Element element,
      final String name,
      final int value,
      final int oldValue) {

    // & binds tighter than &&, so this reads as (both non-null) && changed.
    if (((element != null) ? true : false) & ((name != null) ? true : false) &&
        (value != oldValue)) {

      element.setAttribute(name, String.valueOf(value));
    }
  }

  /**
   * Gets the int.
   * 
   * @param element the element
   * @param name the name
   * @param defaultValue the default value
   * 
   * @return the int
   */
  public static int getInt(
      final Element element,
      final String name,
      final int defaultValue) {

    int result = defaultValue;

    if (((element != null) ? true : false) & ((name != null) ? true : false)) {

      Node node = element.getAttributeNode(name);
      if (node != null) {
        String value = node.getNodeValue();

        // guard against number format issues
        try {
          // A value such as "12a", "", or one outside the int range falls back to the default
          // after a warning.
          result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
          Logger.getLogger("global").log(Level.WARNING, e.getMessage() + " - for " + name);
        }
      }
    }

    return result;
  }

  // -- String ---------------------------------------------------------------

  /**
   * Sets the string if changed.
   * 
   * @param element the element
   * @param name the name
   * @param value the value
   * @param oldValue the old value
   */
  public static void setStringIfChanged(
      final Element element,
      final String name,
      final String value,
      final String oldValue) {

    // A null value never clears an attribute. It is simply not written.
    if (((element != null) ? true : false) & ((name != null) ? true : false) & (value != null)) {
      // oldValue may be null, in which case any non-null value counts as changed.
      if (!value.equals(oldValue)) {
        element.setAttribute(name, value);
      }
    }
  }

  /**
   * Gets the string.
   * 
   * @param element the element
   * @param name the name
   * @param defaultValue the default value
   * 
   * @return the string
   */
  public static String getString(
      final Element element,
      final String name,
      final String defaultValue) {

    String result = defaultValue;

    if (((element != null) ? true : false) & ((name != null) ? true : false)) {

      Node node = element.getAttributeNode(name);
      if (node != null) {
        // An attribute present with an empty value returns "", not the default.
        result = node.getNodeValue();
      }
    }

    return result;
  }

  // -- JDOM: boolean --------------------------------------------------------

  /**
   * Sets the jdom boolean.
   * 
   * @param element the element
   * @param name the name
   * @param value the value
   */
  public static void setJdomBoolean(
      final org.jdom.Element element,
      final String name,
      final boolean value) {

    if (((element != null) ? true : false) & ((name != null) ? true : false)) {

      // Unlike the changed-only variants, this always writes and replaces any existing attribute
      // of the same name.
      element.setAttribute(new org.jdom.Attribute(name, new Boolean(value).toString()));
    }
  }

  /**
   * Sets the jdom boolean if changed.
   * 
   * @param element the element
   * @param name the name
   * @param value the value
   * @param oldValue the old value
   */
  public static void setJdomBooleanIfChanged(
      final org.jdom.Element element,
      final String name,
      final boolean value,
      final boolean oldValue) {

    if (((element == null) | (name == null)) || (value == oldValue)) { return; }

    element.setAttribute(new org.jdom.Attribute(name, new Boolean(value).toString()));
  }

  /**
   * Gets the jdom boolean.
   * 
   * @param element the element
   * @param name the name
   * @param defaultValue the default value
   * 
   * @return the jdom boolean
   */
  public static boolean getJdomBoolean(
      final org.jdom.Element element,
      final String name,
      final boolean defaultValue) {

    boolean result = defaultValue;

    if (((element != null) ? true : false) & ((name != null) ? true : false)) {

      org.jdom.Attribute attr = element.getAttribute(name);
      if (attr != null) {
        try {
          // JDOM accepts its own set of boolean spellings. Anything it rejects keeps the default
          // without logging.
          result = attr.getBooleanValue();
        } catch (DataConversionException e) {}
      }
    }

    return result;
  }

  // -- JDOM: int ------------------------------------------------------------

  /**
   * Sets the int.
   * 
   * @param element the element
   * @param name the name
   * @param value the value
   */
  public static void setInt(final org.jdom.Element element, final String name, final int value) {
    if ((element != null) & (name != null)) {
      element.setAttribute(new org.jdom.Attribute(name, String.valueOf(value)));
    }
  }

  /**
   * Sets the jdom int if changed.
   * 
   * @param element the element
   * @param name the name
   * @param value the value
   * @param oldValue the old value
   */
  public static void setJdomIntIfChanged(
      final org.jdom.Element element,
      final String name,
      final int value,
      final int oldValue) {
    // Unlike the DOM int setter, all three tests use non-short-circuit |. That is harmless because
    // none has side effects.
    if ((element == null) | (name == null) | (value == oldValue)) { return; }
    element.setAttribute(new org.jdom.Attribute(name, String.valueOf(value)));
  }

  /**
   * Sets the if changed.
   * 
   * @param element the element
   * @param name the name
   * @param value the value
   * @param oldValue the old value
   */
  public static void setIfChanged(
      final org.jdom.Element element,
      final String name,
      final Object value,
      final Object oldValue) {
    // Dispatch is on the type of oldValue. A value of a different type, such as a Boolean where
    // oldValue is a Number, is ignored.
    if (oldValue instanceof Number) {
      if (value instanceof Number) {
        // Numbers are truncated to int, so 2.7 against 2.0 counts as unchanged and nothing is
        // written.
        setJdomIntIfChanged(element, name, ((Number) value).intValue(),
            ((Number) oldValue).intValue());
      }
    } else if (oldValue instanceof Boolean) {
      if (value instanceof Boolean) {
        setJdomBooleanIfChanged(element, name, ((Boolean) value).booleanValue(),
            ((Boolean) oldValue).booleanValue());
      }
    } else if (oldValue != null && value != null) {
      // Other types are compared by their toString text. If either side is null nothing is
      // written.
      setJdomStringIfChanged(element, name, value.toString(), oldValue.toString());
    }
  }

  /**
   * Gets the jdom attribute, for primitive types as requested by defaultValue.
   * 
   * @param element the element
   * @param name the name
   * @param defaultValue the default value
   * 
   * @return the attribute
   */
  public static Object getAttribute(
      final org.jdom.Element element,
      final String name,
      final Object defaultValue) {
    // The type of defaultValue chooses the reader, and the return is boxed. A Number default
    // always returns an Integer, even for a Long or Double default.
    if (defaultValue instanceof Number) {
      return getJdomInt(element, name, ((Number) defaultValue).intValue());
    } else if (defaultValue instanceof Boolean) {
      return getJdomBoolean(element, name, ((Boolean) defaultValue).booleanValue());
    } else if (defaultValue != null) {
      return getJdomString(element, name, defaultValue.toString());
    }
    // With a null default the attribute type cannot be inferred, so nothing is read.
    return null;
  }

  /**
   * Gets the jdom int.
   * 
   * @param element the element
   * @param name the name
   * @param defaultValue the default value
   * 
   * @return the jdom int
   */
  public static int getJdomInt(
      final org.jdom.Element element,
      final String name,
      final int defaultValue) {
    int result = defaultValue;
    if ((element != null) & (name != null)) {
      org.jdom.Attribute attr = element.getAttribute(name);
      if (attr != null) {
        try {
          // Non-numeric text keeps the default without logging.
          result = attr.getIntValue();
        } catch (DataConversionException e) {}
      }
    }
    return result;
  }

  // -- JDOM: String ---------------------------------------------------------

  /**
   * Sets the jdom string if changed.
   * 
   * @param element the element
   * @param name the name
   * @param value the value
   * @param oldValue the old value
   */
  public static void setJdomStringIfChanged(
      final org.jdom.Element element,
      final String name,
      String value,
      final String oldValue) {

    if (((element == null) | (name == null))) { return; }
    // A null value falls back to oldValue, and then fails the change test. The net effect is that
    // null never writes or removes anything.
    if (value == null) {
      value = oldValue;
    }
    if (value != null && !value.equals(oldValue)) {
      element.setAttribute(new org.jdom.Attribute(name, value));
    }
  }

  /**
   * Gets the jdom string.
   * 
   * @param element the element
   * @param name the name
   * @param defaultValue the default value
   * 
   * @return the jdom string
   */
  public static String getJdomString(
      final org.jdom.Element element,
      final String name,
      final String defaultValue) {

    String result = defaultValue;

    if (((element != null) ? true : false) & ((name != null) ? true : false)) {

      org.jdom.Attribute attr = element.getAttribute(name);
      if (attr != null) {
        result = attr.getValue();
      }
    }

    return result;
  }

  // -- The same reads and writes called with a JDOM element --------------------

  public static boolean getBoolean(final org.jdom.Element element, final String name, final boolean defaultValue) {
    return getJdomBoolean(element, name, defaultValue);
  }

  public static int getInt(final org.jdom.Element element, final String name, final int defaultValue) {
    return getJdomInt(element, name, defaultValue);
  }

  public static String getString(final org.jdom.Element element, final String name, final String defaultValue) {
    return getJdomString(element, name, defaultValue);
  }

  public static void setBooleanIfChanged(final org.jdom.Element element, final String name, final boolean value, final boolean oldValue) {
    setJdomBooleanIfChanged(element, name, value, oldValue);
  }

  public static void setIntIfChanged(final org.jdom.Element element, final String name, final int value, final int oldValue) {
    setJdomIntIfChanged(element, name, value, oldValue);
  }

  public static void setStringIfChanged(final org.jdom.Element element, final String name, final String value, final String oldValue) {
    setJdomStringIfChanged(element, name, value, oldValue);
  }

  // -- URL-encoded JDOM: String ---------------------------------------------

  /**
   * Sets the url encoded string.
   * 
   * @param element the element
   * @param name the name
   * @param value the value
   * @param oldValue the old value
   */
  public static void setUrlEncodedString(
      final org.jdom.Element element,
      final String name,
      String value,
      final String oldValue) {

    if (((element == null) | (name == null))) { return; }
    if (value == null) {
      value = oldValue;
    }
    if (value != null && !value.equals(oldValue)) {
      try {
        // The stored form is URL-encoded, so spaces become "+" and reserved characters become %XX.
        // It must be read back through getJdomUrlString.
        String encoded = URLEncoder.encode(value, "UTF-8");
        element.setAttribute(new org.jdom.Attribute(name, encoded));
      } catch (UnsupportedEncodingException e) {
        // ignored
      }
    }
  }

  /**
   * Gets the jdom url string.
   * 
   * @param element the element
   * @param name the name
   * @param defaultValue the default value
   * 
   * @return the jdom url string
   */
  public static String getJdomUrlString(
      final org.jdom.Element element,
      final String name,
      final String defaultValue) {

    String result = defaultValue;

    if (((element != null) ? true : false) & ((name != null) ? true : false)) {

      org.jdom.Attribute attr = element.getAttribute(name);
      // A missing attribute returns the default undecoded. An attribute that is present is always
      // decoded.
      if (attr == null) {
        return result;
      }
      try {
        // Decoding treats "+" as a space, matching how setUrlEncodedString encodes.
        result = URLDecoder.decode(attr.getValue(), "UTF-8");
      } catch (UnsupportedEncodingException e) {
        // ignored
      }
    }

    return result;
  }

  // -- String.split ---------------------------------------------------------

  /**
   * Splits str at every occurrence of delim, keeping empty tokens.
   * 
   * @param str the str
   * @param delim the delim
   * 
   * @return the string[]
   */
  public static String[] split(final String str, final String delim) {

    // Walks str with offset pointing just past the last delimiter found. An empty token is emitted
    // both between adjacent delimiters and after a trailing one. For example, "a,,b," split on ","
    // gives ["a", "", "b", ""], and "" gives [""].
    Vector<String> v;
    String[] result;
    int offset = 0;
    int index = 0;

    v = new Vector<String>();

    while (true) {
      // The offset equals the length only after a trailing delimiter, or at the start of an empty
      // string. Either case yields one final empty token.
      if (offset == str.length()) {
        v.addElement(""); // split of trailing delims
      } else {
        index = str.substring(offset).indexOf(delim);

        // No further delimiter, so the rest of the string is the last token. Setting index this
        // way pushes offset past the end and ends the loop.
        if (index == -1) { // non-delimited string
          index = str.substring(offset).length();
        }

        v.addElement(str.substring(offset, offset + index));
      }
      // In the trailing-empty case index still holds the previous token's length, which is
      // positive. That still moves offset past the end, so the loop always stops.
      offset += index + delim.length();

      if (!(offset <= str.length())) {
        break;
      }
    }

    result = new String[v.size()];

    for (int i = 0; i < v.size(); i++) {
      result[i] = v.elementAt(i);
    }
    v = null;

    return result;
  }

  // -- enumeration-like helpers ---------------------------------------------

  /**
   * Tokenize str on commas and return the indices of those tokens which match any string in the
   * enum array.
   * 
   * @param str the str
   * @param delim the delim
   * @param enums the enums
   * 
   * @return the int[]
   */
  public static int[] matchIndices(final String str, final String delim, final String[] enums) {

    String[] tokens;
    Vector<Integer> v;
    int[] result;

    // The tokens are always split on ",".
    tokens = split(str, ",");
    v = new Vector<Integer>();

    for (int i = 0; i < tokens.length; i++) {
      for (int j = 0; j < enums.length; j++) {
        // Tokens are trimmed and lowercased before an exact match, so the enums entries must
        // already be lowercase. A token matching several entries adds every matching index.
        if (tokens[i].trim().toLowerCase().equals(enums[j])) {
          v.addElement(new Integer(j));
        }
      }
    }

    // With no match the result is [0], so callers always receive at least one index and cannot
    // tell "no match" from a real match on entry 0.
    if (v.size() == 0) {
      v.addElement(new Integer(0));
    }

    result = new int[v.size()];

    for (int i = 0; i < v.size(); i++) {
      result[i] = v.elementAt(i).intValue();
    }

    return result;
  }

}

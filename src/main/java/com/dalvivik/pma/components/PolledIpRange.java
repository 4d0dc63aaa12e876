/*
 * Config item holding one range of IP addresses as two strings, edited as a two-column table row.
 * saveRanges and loadRanges move lists of ranges to and from JDOM elements.
 */
package com.dalvivik.pma.components;

import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

class PolledIpRange extends ConfigItem {
  final static String[] fieldNames = {"First IP Address", "Last IP Address"};
  /**
   * Returned by getColumnWidths, one value per entry of fieldNames, in the same order.
   */
  final static int[] fieldIds = {199, 198};

  String firstIp = "";
  String lastIp = "";

  public PolledIpRange() {
  }

  public String[] getColumnNames() {
    return fieldNames;
  }

  public int[] getColumnWidths() {
    return fieldIds;
  }

  /**
   * Element order matches fieldNames: first address, then last address.
   */
  public Vector getValues() {
    Vector v = new Vector();
    v.addElement(firstIp);
    v.addElement(lastIp);
    return v;
  }

  public void setValues(Vector values) throws ValidationException {
    String value = "";

    value = (String)values.elementAt(0);

    if (value.length() > 0) {
      validateValue(value, 1);
      firstIp = value;
    }

    value = (String)values.elementAt(1);

    if (value.length() > 0) {
      validateValue(value, 1);
      lastIp = value;
    }
    else if (firstIp.length() > 0)
      throw new ValidationException(5, value);
  }

  /**
   * Writes nothing when the vector is empty; otherwise adds one polled_ranges element with a range
   * child per entry, and every entry must be a PolledIpRange or the cast fails.
   */
  public static void saveRanges(Element parent, Vector ranges) {
    if (ranges.size() > 0) {
      Element mainElement = new Element("polled_ranges");
      parent.addContent(mainElement);

      for (int i = 0; i < ranges.size(); i++) {
        PolledIpRange range = (PolledIpRange)ranges.elementAt(i);
        Element rangeElement = new Element("range");
        mainElement.addContent(rangeElement);
        rangeElement.setAttribute(new Attribute("first", range.firstIp));
        rangeElement.setAttribute(new Attribute("last", range.lastIp));
      }
    }
  }

  /**
   * Appends to the given vector without clearing it; JDOM's getAttribute returns null when an
   * attribute is absent, so a range element missing first or last throws NullPointerException.
   */
  public static void loadRanges(List elements, Vector ranges) {
    for (int i = 0; i < elements.size(); i++) {
      Element rangeElement = (Element)elements.get(i);
      PolledIpRange range = new PolledIpRange();
      range.firstIp = rangeElement.getAttribute("first").getValue();
      range.lastIp = rangeElement.getAttribute("last").getValue();
      ranges.addElement(range);
    }
  }
}

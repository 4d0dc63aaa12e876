/*
 * Holds a first and a last IP address string that a configuration table shows as two columns.
 * Static helpers write a list of ranges to JDOM as range elements under polled_ranges and read
 * them back.
 */
package com.dalvivik.pma.components;

import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

class PolledRange extends ConfigItem {

    static final String[] FIELD_NAMES = { "First IP Address", "Last IP Address" };

    final static int[] FIELD_IDS = { 199, 198 };

    String firstAddress = "";

    String lastAddress = "";

    public PolledRange() {
    }

    public String[] getColumnNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns FIELD_IDS, so 199 and 198 act as the column widths.
     */
    public int[] getColumnWidths() {
        return FIELD_IDS;
    }

    public Vector getValues() {
        Vector v = new Vector();
        v.addElement(firstAddress);
        v.addElement(lastAddress);
        return v;
    }

    /**
     * Expects element 0 to be the first address and element 1 the last, the order getValues
     * builds.
     */
    public void setValues(Vector v) {
        firstAddress = (String) v.elementAt(0);
        lastAddress = (String) v.elementAt(1);
    }

    public static void writeRanges(Element e, Vector ranges) {
        // An empty vector adds no polled_ranges element at all.
        if (ranges.size() > 0) {
            Element ele = new Element("polled_ranges");
            e.addContent(ele);
            for (int i = 0; i < ranges.size(); i++) {
                PolledRange r = (PolledRange) ranges.elementAt(i);
                Element re = new Element("range");
                ele.addContent(re);
                re.setAttribute(new Attribute("first", r.firstAddress));
                re.setAttribute(new Attribute("last", r.lastAddress));
            }
        }
    }

    public static void readRanges(List essl, Vector ranges) {
        for (int i = 0; i < essl.size(); i++) {
            Element re = (Element) essl.get(i);
            PolledRange r = new PolledRange();
            // Each element must carry both attributes; a missing one makes getAttribute return
            // null and this line throw.
            r.firstAddress = re.getAttribute("first").getValue();
            r.lastAddress = re.getAttribute("last").getValue();
            ranges.addElement(r);
        }
    }
}

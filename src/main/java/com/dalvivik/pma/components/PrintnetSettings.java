/*
 * Stores one set of printnet network values as strings: the broadcast address, held in the subnet
 * field, plus the subnet mask and the return gateway. These values are exposed to a table through
 * the ConfigItem methods. setValues validates and applies edited values, and toXml and fromXml
 * save and load a list of these entries as printnet and printnetjob elements.
 */
package com.dalvivik.pma.components;

import java.util.List;
import java.util.Vector;

import org.jdom.Element;

class PrintnetSettings extends ConfigItem {

    /**
     * The codes pair with LABELS by index, and getValues/setValues use the same order:
     * broadcast, mask, gateway.
     */
    static final int[] OPTION_CODES = new int[]{0x84, 0x84, 0x85};
    static final String[] LABELS = new String[]{"Broadcast IP", "Subnet Mask", "Return Gateway"};

    // default values
    String subnet = "255.255.255.255";
    String subnetMask = "0.0.0.0";
    String gateway = "0.0.0.0";

    public static void addDefault(Vector v) {

        v.addElement(new PrintnetSettings());
    }

    @Override
    public String[] getColumnNames() {
        return LABELS;
    }

    @Override
    public int[] getColumnWidths() {
        // The option codes double as column widths, so the table gets widths 132, 132 and 133.
        return OPTION_CODES;
    }

    @Override
    public Vector getValues() {
        Vector v = new Vector();

        v.addElement(subnet);
        v.addElement(subnetMask);
        v.addElement(gateway);

        return v;
    }

    @Override
    public void setValues(Vector v) throws ConfigItem.ValidationException {
        // Each of the three entries is optional, and an empty string keeps the current value.
        // Values are validated and assigned in order, so a ValidationException on the mask leaves
        // a new broadcast address in place and the mask and gateway unchanged. v must hold at
        // least three Strings.
        String strval = "";

        // broadcast address
        strval = (String) v.elementAt(0);
        if (strval.length() > 0) {
            validateValue(strval, 2);
            this.subnet = strval;
        }

        // subnet mask
        strval = (String) v.elementAt(1);
        if (strval.length() > 0) {
            validateValue(strval, 3);
            this.subnetMask = strval;
        }

        // gateway
        strval = (String) v.elementAt(2);
        if (strval.length() > 0) {
            validateValue(strval, 4);
            this.gateway = strval;
        }





    }

    public static void toXml(Element rootElem, Vector vect, int value) {
        // print net configuration
        if (vect.size() > 0) {
            Element groupElem = new Element("printnet");
            rootElem.addContent(groupElem);

            com.dalvivik.pma.util.PpmUtils.addIntAttribute(groupElem, "response_wait", value);

            // dump all elements
            for (int i = 0; i < vect.size(); i++) {
                PrintnetSettings pns = (PrintnetSettings) vect.elementAt(i);

                Element elem = new Element("printnetjob");
                groupElem.addContent(elem);

                elem.setAttribute(new org.jdom.Attribute("subnet", pns.subnet));
                elem.setAttribute(new org.jdom.Attribute("subnetmask", pns.subnetMask));
                elem.setAttribute(new org.jdom.Attribute("gateway", pns.gateway));
            }
        }
    }

    // reads the printnet entries from their XML elements
    public static void fromXml(List elemList, Vector vect) {
        Element elem=null;
        PrintnetSettings pns=null;
        // Each element must carry all three attributes, since JDOM's getAttribute returns null for
        // a missing one.
        for (int i = 0; i < elemList.size(); i++) {
            elem = (Element) elemList.get(i);
            pns = new PrintnetSettings();
            pns.subnet = elem.getAttribute("subnet").getValue();
            pns.subnetMask = elem.getAttribute("subnetmask").getValue();
            pns.gateway = elem.getAttribute("gateway").getValue();
            vect.addElement(pns);
            elem=null;
            pns=null;
        }
    }
}

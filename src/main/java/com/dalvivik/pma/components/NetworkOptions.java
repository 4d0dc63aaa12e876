/*
 * Holds one row of network settings (broadcast IP, subnet mask and return gateway) as strings, for
 * table editing and XML storage. getColumnNames, getValues and setValues all use the same column
 * order, so index 0 is always the broadcast IP. writeXml writes a Vector of rows as printnetjob
 * children under a single printnet element, and readXml turns such children back into rows
 * appended to a Vector.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.util.PpmUtils;

import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

class NetworkOptions extends ConfigItem {
  String subnet, subnetMask, gateway;

  static final String[] fieldNames = {"Broadcast IP", "Subnet Mask", "Return Gateway"};
  /**
   * fieldTypes matches fieldNames by position, and getValues and setValues use the same order.
   */
  static final int[] fieldTypes = {132, 132, 133};

  NetworkOptions() {
    // Defaults used for every new row, including rows built by readXml before their attributes
    // overwrite them.
    subnet = "255.255.255.255"; //"Broadcast IP"
    subnetMask = "0.0.0.0"; //"Subnet Mask"
    gateway = "0.0.0.0";  //"Return Gateway"
  }

  public static void addDefault(Vector v) {
    v.addElement(new NetworkOptions());
  }

  public String[] getColumnNames() {
    return fieldNames;
  }

  public int[] getColumnWidths() {
    return fieldTypes;
  }

  public Vector getValues() {
    Vector v = new Vector();
    v.addElement(subnet);
    v.addElement(subnetMask);
    v.addElement(gateway);
    return v;
  }

  public void setValues(Vector v) throws ValidationException {
    String tempStr = "";

    tempStr = (String)v.elementAt(0);
    // An empty string keeps the current value; a non-empty one must pass validateValue before it
    // replaces the field, so a failing value throws ValidationException and leaves that field
    // unchanged.
    if(tempStr.length() > 0) {
      validateValue(tempStr,2);
      subnet = tempStr;
    }

    tempStr = (String)v.elementAt(1);
    if(tempStr.length() > 0) {
      validateValue(tempStr,3);
      subnetMask = tempStr;
    }

    tempStr = (String)v.elementAt(2);
    if(tempStr.length() > 0) {
      validateValue(tempStr,4);
      gateway = tempStr;
    }
  }

  public static void writeXml(Element parent, Vector v, int rw) {
    NetworkOptions opt;
    // An empty Vector writes nothing, not even the printnet element or its response_wait
    // attribute.
    if(v.size() > 0) {
      Element e = new Element("printnet");
      parent.addContent(e);
      PpmUtils.addIntAttribute(e,"response_wait",rw);
      for(int i=0;i<v.size();i++) {
        opt = (NetworkOptions)v.elementAt(i);
        Element p = new Element("printnetjob");
        e.addContent(p);
        p.setAttribute(new Attribute("subnet", opt.subnet));
        p.setAttribute(new Attribute("subnetmask", opt.subnetMask));
        p.setAttribute(new Attribute("gateway",opt.gateway));
      }
    }
  }

  public static void readXml(List l, Vector v) {
    Element e;
    NetworkOptions opt;
    for(int i=0; i<l.size();i++) {
      e = (Element)l.get(i);
      opt = new NetworkOptions();
      // JDOM getAttribute returns null for a missing attribute, so an element without subnet,
      // subnetmask or gateway throws NullPointerException here.
      opt.subnet = e.getAttribute("subnet").getValue();
      opt.subnetMask = e.getAttribute("subnetmask").getValue();
      opt.gateway = e.getAttribute("gateway").getValue();
      v.addElement(opt);
    }
  }
}

/*
 * Sends a DatabaseNode element whose status attribute is "yes" or "no", taken from the available
 * flag, and turns the reply into a list of comma-joined printer records. parsePrinterList calls
 * newDocument() and exchange(), then reads rootElement's first child and converts each of its
 * children into one string.
 */
package com.dalvivik.pma.servlet;

import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

public class DatabaseStatusBean extends BaseBean {

  private boolean available = false;

  protected void buildRequest() {
    Element e = new Element("DatabaseNode");
    if (available) {
      e.setAttribute(new Attribute("status", "yes"));
    }
    else {
      e.setAttribute(new Attribute("status", "no"));
    }
    rootElement.addContent(e);
  }

  protected void setAvailable(boolean isAvailable) {
    available = isAvailable;
  }

  public Vector parsePrinterList(String id) {
    Vector ret = new Vector();

    newDocument();
    exchange();

    try {
      Element ctrl = (Element) rootElement.getChildren().get(0);

      if (ctrl.getName().equals(id)) {
        List dataList = ctrl.getChildren();
        for (int i = 0; i < dataList.size(); i++) {
          Element elem = (Element) dataList.get(i);
          // Each child is expected to carry ID, ipAddress, stateMsg and statusMsg. JDOM's
          // getAttribute returns null for a missing attribute, so getValue throws, the catch below
          // ends the loop, and the list keeps only the records built so far.
          String name = elem.getAttribute("ID").getValue();
          String ipAddress = elem.getAttribute("ipAddress").getValue();
          String mediaStatus = elem.getAttribute("stateMsg").getValue();
          String mediaColor = elem.getAttribute("statusMsg").getValue();
          if (mediaStatus != null && mediaColor != null) {
            ret.addElement(new StringBuffer().append(name)
                           .append(",")
                           .append(ipAddress)
                           .append(",")
                           .append(mediaStatus)
                           .append(",")
                           .append(mediaColor)
                           .toString());
          }
          else {
            ret.addElement(new StringBuffer().append(name)
                           .append(",")
                           .append(ipAddress)
                           .toString());
          }
        }
      }
      else {
        System.out.println("Error");
      }
    }
    catch (Exception e) {
      System.out.println(e.toString());
    }
    // Empty when the first child's name differs from id or the reply has no children.
    return ret;
  }
}

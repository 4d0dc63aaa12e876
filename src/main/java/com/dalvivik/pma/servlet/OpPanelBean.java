/*
 * Sends an OpPanelNode request carrying the ipAddress, cmd and name set through ParamRequestBean,
 * and calls setPersistent(true) at construction.
 */
package com.dalvivik.pma.servlet;

import org.jdom.Attribute;
import org.jdom.Element;

public class OpPanelBean extends ParamRequestBean {

  public OpPanelBean() {
    super();
    setPersistent(true);
  }

  protected void buildRequest() {
    Element e = new Element("OpPanelNode");
    e.setAttribute(new Attribute("ipAddress", ipAddress));
    e.setAttribute(new Attribute("cmd", cmd));
    e.setAttribute(new Attribute("name", name));
    rootElement.addContent(e);
  }

}

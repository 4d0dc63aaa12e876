/*
 * Builds a ChangePassword request element holding the user name, new and old password and client
 * IP, then reads one text value back from the reply. buildRequest appends the element to
 * rootElement and keeps it in request. After newDocument() and exchange(), parseChangeResult uses
 * that reference to tell the reply's first child apart from the request element itself.
 */
package com.dalvivik.pma.servlet;

import org.jdom.Attribute;
import org.jdom.Element;

public class ChangePasswordBean extends BaseBean {

  protected String name = "";
  protected String password = "";
  protected String oldPassword = "";
  protected String ipAddress = "";
  private Element request = null;

  public void reset() {
  }

  protected void buildRequest() {
    Element loginNode = new Element("ChangePassword");
    loginNode.setAttribute(new Attribute("name", name));
    loginNode.setAttribute(new Attribute("password", password));
    loginNode.setAttribute(new Attribute("oldPassword", oldPassword));
    loginNode.setAttribute(new Attribute("ipAddress", ipAddress));
    rootElement.addContent(loginNode);
    // Kept so that parseChangeResult can reject the first child when it is this very element
    // object.
    request = loginNode;
  }

  public void setName(String s) {
    name = s;
  }

  public void setPassword(String s) {
    password = s;
  }

  public void setOldPassword(String s) {
    oldPassword = s;
  }

  public void setIpAddress(String s) {
    ipAddress = s;
  }

  public String parseChangeResult(String id) {
    StringBuffer result = new StringBuffer(1024);
    // This local shadows the password field. The method returns "0" when the first child has
    // another name, is the request element, or cannot be read; for example, an empty child list
    // makes get(0) throw into the catch below.
    String password = "0";

    newDocument();
    exchange();

    try {
      // read first child element of the response
      Element ctrl = (Element) rootElement.getChildren().get(0);

      if (ctrl.getName().equals(id) && ctrl != request) {
        password = ctrl.getText();
      }
      else {
        System.out.println("Login Error ");
      }
    }
    catch (Exception e) {
      System.out.println(e.toString());
    }

    return password;
  }
}

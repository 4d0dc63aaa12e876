/*
 * Sends a user login request and returns the text of the reply's first element. The setters fill
 * the fields, buildRequest turns them into one UserLogin element on root, and parseLoginResult
 * sends the request, reads the response and checks that element's name against the expected id.
 */
package com.dalvivik.pma.servlet;

import org.jdom.Attribute;
import org.jdom.Element;

public class LoginBean extends PpmXmlBean {

  protected String name = "";
  protected String password = "";
  protected String ipAddress = "";

  /**
   * Adds a single UserLogin element to root, with the three fields as attributes; fields never set
   * go out as empty strings.
   */
  protected void buildRequest() {
    Element loginNode = new Element("UserLogin");
    loginNode.setAttribute(new Attribute("name", name));
    loginNode.setAttribute(new Attribute("password", password));
    loginNode.setAttribute(new Attribute("ipAddress", ipAddress));
    root.addContent(loginNode);
  }

  public void setName(String s) {
    name = s;
  }

  public void setPassword(String s) {
    password = s;
  }

  public void setIpAddress(String s) {
    ipAddress = s;
  }

  public String parseLoginResult(String id) {
    StringBuffer result = new StringBuffer(1024);
    // Stays "0" when the first element's name differs from id, or when root has no children and
    // get(0) throws.
    String password = "0";

    sendRequest();
    readResponse();

    try {
      // read first child element of the response
      Element ctrl = (Element) root.getChildren().get(0);

      if (ctrl.getName().equals(id)) {
        password = ctrl.getText();
      }
      else {
        System.out.println("Login Error ");
      }
    }
    catch (Exception e) {
      System.out.println(e.toString());
    }

    System.out.println(" getXmlData   " + password);
    return password;
  }
}

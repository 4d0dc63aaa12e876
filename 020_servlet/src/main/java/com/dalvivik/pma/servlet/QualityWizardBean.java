/*
 * Drives a print quality wizard command and turns the reply into one delimited text line for the
 * client. The setters fill the fields, buildRequest adds one ODVQualityWizardNode element to root,
 * and parseQualityWizardResponse sends the request, reads the response and flattens its first
 * element according to the reply's cmd attribute. Any failure gives a line of the form
 * "Error;<error>;".
 */
package com.dalvivik.pma.servlet;

import org.jdom.Attribute;
import org.jdom.Element;

public class QualityWizardBean extends PpmXmlBean {

  protected String cmd = "";
  protected String name = "";
  protected String ipAddress = "";
  protected String intensity = "";
  protected String speed = "";

  protected void buildRequest() {
    Element elem = new Element("ODVQualityWizardNode");
    elem.setAttribute(new Attribute("name", name));
    elem.setAttribute(new Attribute("ipAddress", ipAddress));
    elem.setAttribute(new Attribute("cmd", cmd));
    // intensity and speed are sent only with testPrint; for any other command they are left out
    // even if set.
    if (cmd.equals("testPrint")) {
      elem.setAttribute(new Attribute("intensity", intensity));
      elem.setAttribute(new Attribute("speed", speed));
    }
    root.addContent(elem);
  }

  public void setName(String s) {
    name = s;
  }

  public void setCmd(String s) {
    cmd = s;
  }

  public void setIpAddress(String s) {
    ipAddress = s;
  }

  public void setIntensity(String s) {
    intensity = s;
  }

  public void setSpeed(String s) {
    speed = s;
  }

  public String parseQualityWizardResponse(String id, char delimiter) {
    StringBuffer sb = new StringBuffer(1024);
    String error = "";

    sendRequest();
    readResponse();

    try {
      Element ctrl = (Element) root.getChildren().get(0);

      // A wrong element name, a missing attribute or child, or an error value other than NoError
      // all end in the catch block below.
      if (!ctrl.getName().equals(id)) {
        System.out.println("Error: PpmODVQualityWizardBean - Wrong Node Id");
        throw new Exception();
      }
      else {
        error = ctrl.getAttribute("error").getValue();
        if (!error.equals("NoError")) {
          throw new Exception(error);
        }
        else {
          String cmd = ctrl.getAttribute("cmd").getValue();
          // With ';' as delimiter, getInfo gives "<menu data>;<text data>" with no trailing
          // delimiter, while getStatus gives "<setting>;<status>;".
          if (cmd.equals("getInfo")) {
            sb.append(ctrl.getChild("intensity_speedMenu").getAttribute("data").
                      getValue());
            sb.append(delimiter);
            sb.append(ctrl.getChild("text").getAttribute("data").getValue());
          }
          else if (cmd.equals("getStatus")) {
            sb.append(ctrl.getAttribute("setting").getValue());
            sb.append(delimiter);
            sb.append(ctrl.getAttribute("status").getValue());
            sb.append(delimiter);
          }
          else {
            // error always holds "NoError" at this point, so any other cmd yields "NoError"
            // followed by the delimiter.
            sb.append(error);
            sb.append(delimiter);
          }
        }
      }
    }
    catch (Exception e) {
      System.out.println("Error: PpmODVQualityWizardBean Processing Speed Key Request " +
                         e.toString());
      // Discards partial output; error is still empty when the failure came before the error
      // attribute was read, giving "Error;;".
      sb = new StringBuffer(1024);
      sb.append("Error;");
      sb.append(error); // send error to client
      sb.append(";");
    }
    sb.append("\n");
    return sb.toString();
  }
}

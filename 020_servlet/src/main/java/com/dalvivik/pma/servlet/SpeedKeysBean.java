/*
 * Sends speed key menu commands or a keep-alive, and turns the reply into delimited text lines for
 * the client. The setters fill the fields, buildRequest picks the element from cmd and adds it to
 * root, and one of the two parse methods then sends the request, reads the response and checks the
 * first element's name and error attribute. In parseSpeedKeysResponse, delimiter separates records
 * and dataDelim separates fields within a record; any failure gives "Error;<error>;" followed by a
 * newline.
 */
package com.dalvivik.pma.servlet;

import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

public class SpeedKeysBean
    extends PpmXmlBean {
  protected String cmd = "";
  protected String name = "";
  protected String ipAddress = "";
  protected String menu = "";
  protected String value = "";

  public SpeedKeysBean() {
    super();
  }

  protected void buildRequest() {
    Element elem;

    // keepAlive sends only name and value. Every other cmd sends a SpeedKeysNode with name,
    // ipAddress and cmd, and adds menu for getMenu, or menu and value for setMenu.
    if (cmd.equals("keepAlive")) {
      elem = new Element("KeepAlive");
      elem.setAttribute(new Attribute("name", name));
      elem.setAttribute(new Attribute("value", value));
    }
    else {
      elem = new Element("SpeedKeysNode");
      elem.setAttribute(new Attribute("name", name));
      elem.setAttribute(new Attribute("ipAddress", ipAddress));
      elem.setAttribute(new Attribute("cmd", cmd));
      if (cmd.equals("getMenu")) {
        elem.setAttribute(new Attribute("menu", menu));
      }
      else if (cmd.equals("setMenu")) {
        elem.setAttribute(new Attribute("menu", menu));
        elem.setAttribute(new Attribute("value", value));
      }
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

  public void setMenu(String s) {
    menu = s;
  }

  public void setValue(String s) {
    value = s;
  }

  /**
   * Returns "KeepAliveOk;\n" when the first element matches id and its error is NoError, and
   * otherwise "Error;<error>;\n".
   */
  public String parseKeepAliveResponse(String id) {
    StringBuffer sb = new StringBuffer(1024);
    String error = "";

    sendRequest();
    readResponse();

    try {
      Element ctrl = (Element) root.getChildren().get(0);

      if (!ctrl.getName().equals(id)) {
        System.out.println("Error; PpmSpeedKeysBean - Wrong Node Id");
        throw new Exception();
      } else {
        error = ctrl.getAttribute("error").getValue();
        if (!error.equals("NoError")) {
          throw new Exception(error);
        } else {
          sb.append("KeepAliveOk;");
        }
      }
    } catch (Exception e) {
      System.out.println(
          "Error: PpmSpeedKeysBean Processing Keep Alive " +
          e.toString());
      // The buffer needs no reset here, because nothing has been appended before any point that
      // can throw.
      sb.append("Error;");
      sb.append(error); // send error to client
      sb.append(";");
    }

    sb.append("\n");
    return sb.toString();
  }

  public String parseSpeedKeysResponse(String id,
                                       char delimiter,
                                       char dataDelim) {
    StringBuffer sb = new StringBuffer(1024);
    String error = "";

    sendRequest();
    readResponse();

    try {
      Element ctrl = (Element) root.getChildren().get(0);

      if (!ctrl.getName().equals(id)) {
        System.out.println("Error: PpmSpeedKeysBean - Wrong Node Id");
        throw new Exception();
      } else {
        error = ctrl.getAttribute("error").getValue();
        if (!error.equals("NoError")) {
          throw new Exception(error);
        } else {
          String cmd = ctrl.getAttribute("cmd").getValue();
          if (cmd.equals("getMenusInfo")) {
            // The output is the menu count, then for each menu its title and item count, then its
            // items, each given as title, inches menu and mm menu. With ',' and ':', one menu A
            // with items X and Y gives "1,A:2,X:i:m,Y:i:m,".
            List menuList = ctrl.getChildren();
            sb.append(Integer.toString(menuList.size()));
            sb.append(delimiter);
            for (int i = 0; i < menuList.size(); i++) {
              sb.append( ( (Element) menuList.get(i)).getAttribute("title").
                        getValue());
              sb.append(dataDelim);
              List menuData = ( (Element) menuList.get(i)).getChildren();
              sb.append(Integer.toString(menuData.size()));
              sb.append(delimiter);
              for (int j = 0; j < menuData.size(); j++) {
                sb.append( ( (Element) menuData.get(j)).getAttribute("title").
                          getValue());
                sb.append(dataDelim);
                sb.append( ( (Element) menuData.get(j)).getAttribute("inchesMenu").
                          getValue());
                sb.append(dataDelim);
                sb.append( ( (Element) menuData.get(j)).getAttribute("mmMenu").
                          getValue());
                // Items are joined by delimiter with no trailing one; the delimiter after the loop
                // closes the menu record.
                if (j < menuData.size() - 1)
                  sb.append(delimiter);
              }
              sb.append(delimiter);
            }
          } else if (cmd.equals("getMenu")) {
            // The Menu child's type attribute selects one of three layouts; each starts with the
            // type and a delimiter.
            Element elem = (Element) ctrl.getChild("Menu");
            String type = elem.getAttribute("type").getValue();
            // A type 0 menu is an enum menu. It gives
            // "0,<line1>:<current>,<n>:<name1>:...:<namen>:," with ',' and ':', so each name is
            // followed by dataDelim.
            if (type.equals("0")) {
              sb.append(type);
              sb.append(delimiter);
              sb.append(elem.getAttribute("line1").getValue());
              sb.append(dataDelim);
              sb.append(elem.getAttribute("currentValue").getValue());
              sb.append(delimiter);
              List menuData = elem.getChild("Enums").getChildren();
              sb.append(Integer.toString(menuData.size()));
              sb.append(dataDelim);
              for (int j = 0; j < menuData.size(); j++) {
                sb.append( ( (Element) menuData.get(j)).getAttribute("name").
                          getValue());
                sb.append(dataDelim);
              }
              sb.append(delimiter);
            } else if (type.equals("1")) {
              sb.append(type);
              sb.append(delimiter);
              sb.append(elem.getAttribute("line1").getValue());
              sb.append(dataDelim);
              sb.append(elem.getAttribute("line2").getValue());
              sb.append(dataDelim);
              sb.append(elem.getAttribute("minValue").getValue());
              sb.append(dataDelim);
              sb.append(elem.getAttribute("maxValue").getValue());
              sb.append(dataDelim);
              sb.append(elem.getAttribute("decimalPlaces").getValue());
              sb.append(dataDelim);
              sb.append(elem.getAttribute("incrementValue").getValue());
              sb.append(dataDelim);
              sb.append(elem.getAttribute("currentValue").getValue());
              sb.append(delimiter);
            } else {
              sb.append(type);
              sb.append(delimiter);
              sb.append(elem.getAttribute("line1").getValue());
              sb.append(dataDelim);
              sb.append(elem.getAttribute("line2").getValue());
              sb.append(dataDelim);
              sb.append(elem.getAttribute("line3").getValue());
              sb.append(delimiter);
            }
          } else if (cmd.equals("setMenu")) {
            // setMenu returns fixed text with no delimiter.
            sb.append("Sent value to PPM");
          }
        }
      }
    } catch (Exception e) {
      System.out.println(
          "Error: PpmSpeedKeysBean Processing Speed Key Request " +
          e.toString());
      // Dropping partial output means a half-built menu list never reaches the client.
      sb = new StringBuffer(1024);
      sb.append("Error;");
      sb.append(error); // send error to client
      sb.append(";");
    }
    sb.append("\n");
    return sb.toString();
  }
}

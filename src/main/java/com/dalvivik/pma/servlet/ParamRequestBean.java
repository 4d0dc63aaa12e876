/*
 * Holds the ipAddress, cmd, label and name values that subclasses copy into their request
 * elements. It also reads a reply whose first child is named id into one string, built from each
 * grandchild's Data attribute and its delimiter.
 */
package com.dalvivik.pma.servlet;

import java.util.List;

import org.jdom.Element;

public abstract class ParamRequestBean extends BaseBean {

  protected String ipAddress = "";
  protected String cmd = "";
  protected String label = "";
  protected String name = "";

  public ParamRequestBean() {
    super();
  }

  public void setCmd(String s) {
    cmd = s;
  }

  public void setIpAddress(String s) {
    ipAddress = s;
  }

  public void setName(String s) {
    name = s;
  }

  public void setLabel(String s) {
    label = s;
  }

  /** Sends the request and returns the "Data" attribute of each
      child element of the response, one per line */
  public String readDataLines(String id) {
    // With Data values "a" and "b" this returns "a\nb\n\n", because readDataList appends one more
    // newline at the end.
    return readDataList(id, '\n');
  }

  public String readDataList(String id, char delim) {
    StringBuffer result = new StringBuffer(1024);

    newDocument();
    exchange();

    try {
      Element ctrl = (Element) rootElement.getChildren().get(0);

      // With ';' as the delimiter, the same reply gives "a;b;\n". A name mismatch or empty reply
      // leaves only the trailing "\n". A child without Data makes getValue throw on null, which
      // ends the loop and keeps the values read so far.
      if (ctrl.getName().equals(id)) {
        List dataList = ctrl.getChildren();
        for (int i = 0; i < dataList.size(); i++) {
          result.append( ( (Element) dataList.get(i)).getAttribute("Data").
                        getValue());
          result.append(delim);
        }
      }
      else {
        System.out.println("Error");
      }
    }
    catch (Exception e) {
      System.out.println(e.toString());
    }
    result.append("\n");
    return result.toString();
  }
}

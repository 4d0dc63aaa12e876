/*
 * Serves the ODV quality wizard in two modes, chosen by whether the cmd parameter is present. With
 * cmd, doGet passes id, addr and cmd to a QualityWizardBean, adding intensity and speed for
 * testPrint and restoreSettings. The bean uses the port from the PpmXmlPort system property, and
 * its reply is written back as raw bytes. Without cmd, the session's Privilege attribute decides
 * the result: either an HTML page that embeds the quality wizard applet for that printer, or a
 * page that alerts and redirects to the login servlet. Request values placed into HTML pass
 * through escapeHtml first.
 */
package com.dalvivik.pma.servlet;

import com.mortbay.HTML.Break;
import com.mortbay.HTML.Composite;
import com.mortbay.HTML.Element;
import com.mortbay.HTML.Heading;
import com.mortbay.HTML.Image;
import com.mortbay.HTML.Page;
import com.mortbay.HTML.Script;
import com.mortbay.HTML.Style;
import com.mortbay.Util.Code;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ODVQualityWizardServlet
    extends HttpServlet {

  public void init(ServletConfig cfg) throws ServletException {
    super.init(cfg);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res) throws
      ServletException, IOException {
    // POST is handled exactly like GET, so form posts and query-string requests follow the same
    // two paths.
    doGet(req, res);
  }

  public void doGet(HttpServletRequest req, HttpServletResponse resp) throws
      ServletException, IOException {

    // Process quality wizard request for the printer at this IP address
    String name = req.getParameter("id");
    String addr = req.getParameter("addr");
    String type = req.getParameter("cmd");
    String menu = req.getParameter("menu");
    String menuIntensity = req.getParameter("intensity");
    String intensity = req.getParameter("intensityMenu");
    String menuSpeed = req.getParameter("speed");
    String speed = req.getParameter("speedMenu");

    if (type != null) { // request for XmlBean
      QualityWizardBean bean = new QualityWizardBean();
      int port = 8081;
      try {
        // Falls back to 8081 both when the property is absent and, through the empty catch, when
        // its value is not an integer, such as "abc".
        port = Integer.parseInt(System.getProperty("PpmXmlPort", "8081"));
      }
      catch (Exception e) {}
      bean.setPort(port);

      // common parameters
      bean.setName(name);
      bean.setIpAddress(addr);
      bean.setCommand(type);

      // context-dependent parameters
      if (type.equals("testPrint") || type.equals("restoreSettings")) {
        // These values come from the request's intensity and speed parameters; for any other
        // command they are not set here.
        bean.setIntensity(menuIntensity);
        bean.setSpeed(menuSpeed);
      }

      // send response back to the caller
      writeResponse(resp, bean.readQualityResponse("ODVQualityWizardNode",
          ';'));
    }
    else { // build page that holds the applet

      // get session object to verify privilege
      HttpSession session = req.getSession(false);
      String privilege;
      if (session == null) {
        // A request without an existing session is treated as privilege "10", which the check
        // below does not admit.
        privilege = "10";
      }
      else {
        // String.valueOf turns a missing attribute into the string "null", so a session without
        // Privilege fails the check below instead of throwing.
        privilege = String.valueOf(session.getAttribute("Privilege"));
      }
      // Only "20" and "30" receive the applet page; every other value, including "10" and "null",
      // gets the login-redirect page.
      if (privilege.equals("20") || privilege.equals("30")) {

        String appletWidth = "600";
        String appletHeight = "400";

        try {
          resp.setContentType("text/html");
          // disable page caching
          if (req.getProtocol().compareTo("HTTP/1.0") == 0)
            resp.setHeader("Pragma", "no-cache");
          else if (req.getProtocol().compareTo("HTTP/1.1") == 0)
            resp.setHeader("Cache-Control", "no-cache");
          resp.setDateHeader("Expires", 0);

          PrintWriter out = resp.getWriter();

          Page p = new Page();
          Break sepLine = new Break("HR");

          Image topImage = PpmMainServlet.getTopImage();
          Image bottomImage = PpmMainServlet.getBottomImage();
          p.setBackGroundColor("c0c0c0");
          p.title("- ODV Quality Wizard - ");
          p.add(topImage);
          p.add(sepLine);
          p.add(new Heading(1, (new StringBuffer()).append(
            "ODV Quality Wizard for ").append(escapeHtml(name)).append(" at ").append(
            escapeHtml(addr)).toString()));
          p.add(sepLine);
          // The OBJECT tag starts the applet through the Java Plug-in ActiveX control. Browsers
          // that skip it read the EMBED tag nested in COMMENT instead. Both tags carry the same
          // class, archive, printerName, ipAddress and size, so either path launches the applet
          // with the same settings.
          p.add( (new StringBuffer())
                .append("<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\"").
                append("WIDTH = ").append(appletWidth).append(" HEIGHT = ").
                append(appletHeight).
                append(
              " codebase=\"http://java.sun.com/products/plugin/1.3/jinstall-13-win32.cab#Version=1,3,0,0\">").
                append(
              "<PARAM NAME = CODE VALUE = \"com/dalvivik/pma/applet/ODVQualityWizardApplet.class\" >").
                append("<PARAM NAME = ARCHIVE VALUE = \"/applet/ppmapplets.jar\" >").
                append("<PARAM NAME=\"printerName\" VALUE=\"").append(escapeHtml(name)).
                append("\" >").
                append("<PARAM NAME=\"ipAddress\" VALUE=\"").append(escapeHtml(addr)).
                append("\" >").
                append(
              "<PARAM NAME=\"type\" VALUE=\"application/x-java-applet;version=1.3\">").
                append("<COMMENT>").
                append(
              "<EMBED type=\"application/x-java-applet;version=1.3\"").
                append(
              " java_CODE=\"com/dalvivik/pma/applet/ODVQualityWizardApplet.class\"").
                append(" java_ARCHIVE=\"/applet/ppmapplets.jar\"").
                append(" printerName=\"").append(escapeHtml(name)).append("\"").
                append(" ipAddress=\"").append(escapeHtml(addr)).append("\"").
                append(" WIDTH =\"").append(appletWidth).append("\"").
                append(" HEIGHT =\"").append(appletHeight).append("\"").
                append(
              " pluginspage=\"http://java.sun.com/products/plugin/1.3/plugin-install.html\">").
                append("<NOEMBED></COMMENT>").
                append("</NOEMBED></EMBED>").
                append("</OBJECT>").
                toString());
          // The bottom image and the separator before it are optional, while the top image is
          // added without a null check.
          if (bottomImage != null) {
            p.add(sepLine);
            p.add(bottomImage);
          }

          p.write(out);
          out.flush();
        }
        catch (Exception e) {
          // Errors here are only logged through Code.warning, so a client can receive a partly
          // written page.
          Code.warning(e);
        }

      }
      else {
        try {
          resp.setContentType("text/html");
          PrintWriter out = resp.getWriter();

          Page p = new Page();
          // redirect to the login page once loaded
          p.attribute("ONLOAD", "gotoLogin()");

          Style styl = new Style(
              "<!--\na {  text-decoration: none; \n" +
              "     font-family: Verdana, Arial, Helvetica, sans-serif}\n" +
              "A:hover{color:#FF0000;}\n" +
              "-->\n");
          // add user-defined style sheet to page
          p.add(styl);

          Script s = new Script(
              "<!--\n" +
              "function gotoLogin() {\n" +
              "  alert('Please Login as Supervisor');\n" +
              "  window.location.replace('/servlet/com.dalvivik.pma.servlet.PpmLoginServlet');\n" +
              "  return true;\n  }\n" +
              "//-->\n"
              );
          // add user-defined script to page
          p.add(s);
          p.add("\n");
          p.setBackGroundColor("c0c0c0");
          // The title is escaped because name comes from the request; a null name comes back from
          // escapeHtml as null.
          p.title("ODV Quality Wizard - " + escapeHtml(name));
          p.write(out);
          out.flush();
        }
        catch (Exception e) {
          Code.warning(e);
        }
      }
    }
  }

  public void destroy() {
    System.out.println("PpmODVQualityWizardServlet: destroy");
  }

  public String getServletInfo() {
    return "<i>ODV Quality Wizard Servlet, v.06</i>";
  }

  /**
   * Writes the bean reply with DataOutputStream.writeBytes, which keeps only the low eight bits of
   * each char, then closes the response stream. An IOException is printed and not rethrown.
   */
  private void writeResponse(HttpServletResponse rsp, String s) {
    try {
      DataOutputStream dout = new DataOutputStream(rsp.getOutputStream());
      dout.writeBytes(s);
      dout.flush();
      dout.close();
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  // escapes request values before they are written into the HTML page
  private static String escapeHtml(String s) {
    // Null passes through unchanged, so callers can hand the result straight to
    // StringBuffer.append, which then writes "null".
    if (s == null)
      return null;
    // Example: a"b<c becomes a&quot;b&lt;c, so quotes and angle brackets are written as entities
    // rather than closing a quoted VALUE attribute or opening a tag.
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<':
          sb.append("&lt;");
          break;
        case '>':
          sb.append("&gt;");
          break;
        case '&':
          sb.append("&amp;");
          break;
        case '"':
          sb.append("&quot;");
          break;
        case '\'':
          sb.append("&#39;");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }
}

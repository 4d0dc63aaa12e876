/*
 * Serves the speed keys feature in two modes chosen by the cmd parameter. With a command it sets
 * up a PpmSpeedKeysBean for the printer id and address, fetches its XML data and writes it raw to
 * the response for the applet; a keepAlive command reads the KeepAlive node, any other the
 * SpeedKeysNode. Without a command it sends a page hosting the speed keys applet if the session's
 * Privilege attribute is "20" or "30". Otherwise the page's script alerts and moves to the login
 * servlet.
 */
package com.dalvivik.pma.servlet;

import com.mortbay.HTML.Break;
import com.mortbay.HTML.Heading;
import com.mortbay.HTML.Page;
import com.mortbay.HTML.Script;
import com.mortbay.HTML.Style;
import com.mortbay.Util.Code;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PpmSpeedKeysServlet extends HttpServlet {

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        doGet(req, res);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse response)
        throws ServletException, IOException {

        String printer = req.getParameter("id");
        String printerIp = req.getParameter("addr");
        String command = req.getParameter("cmd");
        String menuName = req.getParameter("menu");
        String value = req.getParameter("value");

        // Command requests get no HTML and no session check; the response body is only the bean's
        // data.
        if (command != null) {
            PpmSpeedKeysBean speedKeysBean = new PpmSpeedKeysBean();

            // Same port rule as the printer list: the PpmXmlPort property, with 8081 used when it
            // is missing or not a number.
            int pdbPort;
            try {
                pdbPort = Integer.parseInt(System.getProperty("PpmXmlPort", "8081"));
            }
            catch (Exception e) {
                pdbPort = 8081;
            }
            speedKeysBean.setPpmPort(pdbPort);

            // keepAlive sets no menu name and reads the KeepAlive node; other commands also pass
            // the menu parameter and read the SpeedKeysNode with the two separators given.
            if (command.equals("keepAlive")) {
                speedKeysBean.setPrinter(printer);
                speedKeysBean.setIPaddress(printerIp);
                speedKeysBean.setCommand(command);
                speedKeysBean.setSelection(value);

                sendDataToApplet(response, speedKeysBean.getXmlData("KeepAlive"));
            }
            else {
                speedKeysBean.setPrinter(printer);
                speedKeysBean.setIPaddress(printerIp);

                speedKeysBean.setCommand(command);
                speedKeysBean.setMenuName(menuName);
                speedKeysBean.setSelection(value);

                sendDataToApplet(response, speedKeysBean.getXmlData("SpeedKeysNode", ';', ','));
            }
        }
        else { /* no command: build the page that hosts the applet */

            String powerUser;
            String width = "550";
            String height = "250";
            HttpSession session = req.getSession(false);

            // No session counts as privilege "10", which fails the check below and gives the login
            // page.
            if (session == null) {
                powerUser = "10";
            }
            else {
                powerUser = session.getAttribute("Privilege").toString();
            }

            // Only "20" and "30" open the applet page; any other privilege string gets the login
            // redirect.
            if ((powerUser.equals("20")) || (powerUser.equals("30")))
            {

                try {
                    response.setContentType("text/html");

                    //applet page on this printer
                    if (req.getProtocol().compareTo("HTTP/1.0") == 0)
                        response.setHeader("Pragma", "no-cache");
                    else if (req.getProtocol().compareTo("HTTP/1.1") == 0)
                        response.setHeader("Cache-Control", "no-cache");
                    response.setDateHeader("Expires", 0);
                    PrintWriter out = response.getWriter();

                    Page page = new Page();
                    Break lineBreak = new Break("HR");

                    page.setBackGroundColor("c0c0c0");
                    page.title("- Speed Keys - ");

                    page.add(PpmMainServlet.getTopImage());
                    page.add(lineBreak);
                    page.add(new Heading(1, "Speed Keys for " + escapeHtml(printer) + " at " + escapeHtml(printerIp)));
                    page.add(lineBreak);
                    // The OBJECT tag and the EMBED nested in COMMENT carry the same code, archive,
                    // printer name and address, so whichever tag a browser honours starts the
                    // applet with the same parameters; both request values are escaped first.
                    page.add(
                        "<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\"" +
                        "WIDTH = " + width + " HEIGHT = " + height +
                        " codebase=\"http://java.sun.com/products/plugin/1.3/jinstall-13-win32.cab#Version=1,3,0,0\">" +
                        "<PARAM NAME = CODE VALUE = \"com/dalvivik/pma/applet/SpeedKeysApplet.class\" >" +
                        "<PARAM NAME = ARCHIVE VALUE = \"/applet/ppmapplets.jar\" >" +
                        "<PARAM NAME=\"printerName\" VALUE=\"" + escapeHtml(printer) + "\" >" +
                        "<PARAM NAME=\"ipAddress\" VALUE=\"" + escapeHtml(printerIp) + "\" >" +
                        "<PARAM NAME=\"type\" VALUE=\"application/x-java-applet;version=1.3\">" +
                        "<COMMENT>" +
                        "<EMBED type=\"application/x-java-applet;version=1.3\"" +
                        " java_CODE=\"com/dalvivik/pma/applet/SpeedKeysApplet.class\"" +
                        " java_ARCHIVE=\"/applet/ppmapplets.jar\"" +
                        " printerName=\"" + escapeHtml(printer) + "\" ipAddress=\"" + escapeHtml(printerIp) + "\"" +
                        " WIDTH =\"" + width + "\" HEIGHT =\"" + height + "\"" +
                        " pluginspage=\"http://java.sun.com/products/plugin/1.3/plugin-install.html\">" +
                        "<NOEMBED></COMMENT>" +
                        "</NOEMBED></EMBED>" +
                        "</OBJECT>");
                    page.add(lineBreak);
                    PpmMainServlet.addBottomImg(page);
                    page.write(out);
                    out.flush();
                }
                catch (Exception e) {
                    Code.warning(e);
                }
            }
            else {
                try {
                    response.setContentType("text/html");
                    PrintWriter out = response.getWriter();
                    Page page = new Page();
                    Script script;
                    Style style;
                    // The page has no body content; its onload runs gotoLogin, which alerts and
                    // replaces the location with the login servlet, so this page does not stay in
                    // the history.
                    page.attribute("ONLOAD", "gotoLogin()");
                    style = new Style(
                        "<!--\na {  text-decoration: none; \n" +
                        "     font-family: Verdana, Arial, Helvetica, sans-serif}\n" +
                        "A:hover{color:#FF0000;}\n" +
                        "-->\n");

                    script = new Script(
                        "<!--\n" +
                        "function gotoLogin() {\n" +
                        "  alert('Please Login as Supervisor');\n" +
                        "  window.location.replace('/servlet/com.dalvivik.pma.servlet.PpmLoginServlet');\n" +
                        "  return true;\n" +
                        "  }\n" +
                        "//-->\n");

                    page.add(style);
                    page.add(script);
                    page.add("\n");
                    page.setBackGroundColor("c0c0c0");
                    page.title("SpeedKeys" + " - " + escapeHtml(printer));
                    page.write(out);
                    out.flush();
                }
                catch (Exception e) {
                    Code.warning(e);
                }
            }
        }

    }

    public void destroy() {
        System.out.println("PpmSpeedKeysServlet: destroy");
    }

    public String getServletInfo() {
        return "<i>Speed Keys Servlet</i>";
    }

    // makes request values safe to place in HTML text and attributes
    private static String escapeHtml(String text) {
        // String.valueOf turns a null parameter into the text "null" rather than throwing, and &
        // is replaced first so the entities added afterwards are not escaped again.
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Writes the data as the whole response body and then closes the stream. writeBytes keeps only
     * the low eight bits of each char, so characters above 0xFF lose their high byte. An
     * IOException is printed, and the response stays as far as it got.
     */
    private void sendDataToApplet(HttpServletResponse res, String data) {
        try {
            DataOutputStream out = new DataOutputStream(res.getOutputStream());
            out.writeBytes(data);
            out.flush();
            out.close();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

}

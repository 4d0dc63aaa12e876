/*
 * Serves the ODV quality wizard either as a relay for printer commands or as an HTML page that
 * hosts the wizard applet. When a "cmd" parameter is present, doGet fills a QualityWizardBean with
 * printer name, address, command and port, then writes the reply from readQualityResponse raw
 * through sendResponse. Without "cmd", the session's "Privilege" attribute decides the page: "20"
 * or "30" get the applet page, and any other value, or no session, gets a page whose onload script
 * alerts and redirects to the login servlet. Request values pass through htmlEncode before they
 * enter generated markup.
 */
package com.dalvivik.pma.servlet;

import com.mortbay.HTML.Break;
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
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PpmODVQualityWizardServlet extends HttpServlet {


    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
    }


    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, java.io.IOException
    {
        // Both HTTP methods share one dispatch, so parameters may arrive in the query string or
        // the form body.
        doGet(req, res);
    }


    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        String id	= request.getParameter("id");
        String addr	= request.getParameter("addr");
        String cmd = request.getParameter("cmd"); // for xml request
        String xld =  request.getParameter("menu");
        String intensity = request.getParameter("intensity");
        String intensityMenu =  request.getParameter("intensityMenu");  // Not Used.
        String speed = request.getParameter("speed");
        String speedMenu =  request.getParameter("speedMenu");      // Not Used.
        // A non-null cmd marks a data request, answered with the bean's reply text instead of a
        // page.
        if (cmd != null) {
            QualityWizardBean qualityWizardBean = new QualityWizardBean();
            // The port defaults to 8081 and the system property PpmXmlPort overrides it; a value
            // that fails to parse, e.g. "abc", leaves 8081 because the exception is swallowed.
            int intPort = 8081;
            try {
                intPort = Integer.parseInt(System.getProperty("PpmXmlPort", "8081"));
            } catch (Exception e) { 
                // keep the default port
            }
            qualityWizardBean.setPort(intPort);
        
            qualityWizardBean.setName(id);
            qualityWizardBean.setIpAddress(addr);
            qualityWizardBean.setCommand(cmd);
            // Only testPrint and restoreSettings carry intensity and speed; for any other command
            // these two setters are not called.
            if (cmd.equals("testPrint") || cmd.equals("restoreSettings")) {
                qualityWizardBean.setIntensity(intensity);
                qualityWizardBean.setSpeed(speed);
            } 
            
            // The reply is sent as-is, without HTML encoding, since this branch answers a data
            // request rather than building a page.
            String parsedString = qualityWizardBean.readQualityResponse("ODVQualityWizardNode", (char) ';');
            sendResponse(response, parsedString);
        } else {
            // getSession(false) never creates a session, so a visitor who has not logged in is
            // treated as privilege "10".
            HttpSession session	= request.getSession(false);
            String privilege;
            if (session == null) {
                privilege = "10";
            }
            else {
                privilege = session.getAttribute("Privilege").toString();
            }
            // Only privileges "20" and "30" reach the wizard; e.g. the "10" from the
            // missing-session case gets the redirect page.
            if (!(privilege.equals("20")||privilege.equals("30"))) {
                try {
                    response.setContentType("text/html");
                    PrintWriter	writer	= response.getWriter();
                    Page		page	= new Page();
                    page.attribute("ONLOAD", "gotoLogin()");
                    page.add(new Style("<!--\na {  text-decoration: none; \n     font-family: Verdana, Arial, Helvetica, sans-serif}\nA:hover{color:#FF0000;}\n-->\n"));
                    page.add(new Script("<!--\nfunction gotoLogin() {\n  alert('Please Login as Supervisor');\n  window.location.replace('/servlet/com.dalvivik.pma.servlet.PpmLoginServlet');\n  return true;\n  }\n//-->\n"));
                    page.add("\n");

                    page.setBackGroundColor("c0c0c0");
                    // htmlEncode returns null for a missing id, which string concatenation renders
                    // as the text "null".
                    page.title("ODV Quality Wizard" +" - " + htmlEncode(id));
                    page.write(writer);
                    writer.flush();
                }
                catch (Exception e) {
                    Code.warning(e);
                }
            }
            else {
            String width = "600";
            String height = "400";
            try {
                response.setContentType("text/html");
                if(request.getProtocol().compareTo("HTTP/1.0") == 0) {
                    response.setHeader("Pragma", "no-cache");
                }
                else if (request.getProtocol().compareTo("HTTP/1.1") == 0) {
                    response.setHeader("Cache-Control", "no-cache");
                }
                response.setDateHeader("Expires", 0);
                PrintWriter	writer	= response.getWriter();
                Page		page	= new Page();
                // The same HR element is reused for every rule on this page.
                Break		br		= new Break("HR");
                Image topImage = PpmMainServlet.getTopImage();
                Image bottomImage = PpmMainServlet.getBottomImage();
                    
                page.setBackGroundColor("c0c0c0");
                    page.title("- ODV Quality Wizard - ");
                page.add(topImage);
                page.add(br);
                    page.add(new Heading(1,"ODV Quality Wizard for "+htmlEncode(id)+
                                 " at "+htmlEncode(addr)));
                page.add(br);
                // The OBJECT tag is read by browsers that use ActiveX, while the EMBED inside
                // COMMENT is read by others; both carry the same class, archive, printer name,
                // address and fixed 600 by 400 size, so a change to one must be mirrored in the
                // other.
                StringBuffer temp	= new StringBuffer();

                    temp.append("<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\"");
                    temp.append("WIDTH = " + width + " HEIGHT = " + height + " codebase=\"");
                    temp.append("http://java.sun.com/products/plugin/1.3/jinstall-13-win32.cab#Version=1,3,0,0\">");

                    temp.append("<PARAM NAME = CODE VALUE = \"com/dalvivik/pma/applet/ODVQualityWizardApplet.class\" >");
                    temp.append("<PARAM NAME = ARCHIVE VALUE = \"/applet/ppmapplets.jar\" >");
                    temp.append("<PARAM NAME=\"printerName\" VALUE=\"" + htmlEncode(id) + "\" >");
                    temp.append("<PARAM NAME=\"ipAddress\" VALUE=\"" + htmlEncode(addr) + "\" >");
                    temp.append("<PARAM NAME=\"type\" VALUE=\"application/x-java-applet;version=1.3\">");
                    temp.append("<COMMENT>");
                    temp.append("<EMBED type=\"application/x-java-applet;version=1.3\"");
                    temp.append(" java_CODE=\"com/dalvivik/pma/applet/ODVQualityWizardApplet.class\"");
                    temp.append(" java_ARCHIVE=\"/applet/ppmapplets.jar\"");
                    temp.append(" printerName=\"" + htmlEncode(id) + "\" ipAddress=\"" + htmlEncode(addr) + "\" WIDTH =\"" + width + "\" HEIGHT =\"" + height + "\"");
                    temp.append(" pluginspage=\"http://java.sun.com/products/plugin/1.3/plugin-install.html\">");
                    temp.append("<NOEMBED></COMMENT>");
                    temp.append("</NOEMBED></EMBED>");
                    temp.append("</OBJECT>");
                page.add(temp.toString());

                    // The bottom image is optional; without it the page ends right after the
                    // applet, with no trailing rule.
                    if (bottomImage != null) {
                        page.add(br);
                        page.add(bottomImage);
                    }
                page.write(writer);
                writer.flush();
            } catch (Exception e) {
                // Failures while building or writing the page are logged through Code.warning and
                // not rethrown.
                Code.warning(e);
            }
            }
        }
    }

    public void destroy() {
        System.out.println("PpmODVQualityWizardServlet: destroy");
    }

    public String getServletInfo() {
        return	"<i>ODV Quality Wizard Servlet, v.06</i>";
    }


    /**
     * writeBytes keeps only the low eight bits of each char, so the reply arrives as single bytes;
     * closing the stream ends the response, and an IOException is printed rather than propagated.
     */
    private void sendResponse(HttpServletResponse response, String reply) {
        try {
            DataOutputStream out = new DataOutputStream(response.getOutputStream());
            out.writeBytes(reply);
            out.flush();
            out.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Escapes the five characters special in HTML text and quoted attributes, e.g. a"<b becomes
     * a&quot;&lt;b; null in gives null out.
     */
    private static String htmlEncode(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }

}

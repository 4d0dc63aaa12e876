/*
 * Serves the operator panel either as a relay for panel commands or as an HTML page that hosts the
 * panel applet. doGet builds one OpPanelXmlRequest with printer name, address, port and persistent
 * flag false before it branches. With a "cmd" parameter, that command is sent and the reply from
 * readOpPanelResponse is written raw through sendResponse. Without it, sessions with privilege
 * "20" or "30" trigger a "size" command whose reply supplies the applet's width and height; a
 * reply starting with "ERROR" yields an error page instead. Other privileges, or no session, get a
 * page whose onload script alerts and redirects to the login servlet.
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
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PpmOpPanelServlet extends HttpServlet {

	public void init(ServletConfig config) throws ServletException 
	{
		super.init(config);
	}
	


	public void destroy() {	
	}
	

    public void doPost(HttpServletRequest req, HttpServletResponse res)	
    	throws ServletException, java.io.IOException
	{
		// POST shares the GET dispatch, so both methods accept the same parameters.
		doGet(req, res);
	}
	

	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		String id	= request.getParameter("id");
		String addr	= request.getParameter("addr");
		String cmd = request.getParameter("cmd"); // for xml request
        // The request object is configured once here and used by both branches; only the command
        // set on it differs.
        OpPanelXmlRequest opPanelXmlRequest = new OpPanelXmlRequest();
        // The port defaults to 8081 and the system property PpmXmlPort overrides it; a value that
        // fails to parse keeps 8081 because the exception is swallowed.
        int intPort = 8081;
        try {
                intPort = Integer.parseInt(System.getProperty("PpmXmlPort", "8081"));
            } catch (Exception e) { 
                // keep the default port
            }
        opPanelXmlRequest.setPort(intPort);
        opPanelXmlRequest.setName(id);
        opPanelXmlRequest.setIpAddress(addr);
        opPanelXmlRequest.setPersistent(false);

        if (cmd != null) {
            opPanelXmlRequest.setCommand(cmd);
            // Tab (0x09) is the separator passed to the reader for relayed commands as well as for
            // the size query below.
            String parsedString = opPanelXmlRequest.readOpPanelResponse("OpPanelNode", (char) 0x09);
            sendResponse(response, parsedString);
        } else {
            HttpSession session = request.getSession(false);
            String privilege;
            // getSession(false) never creates a session, so an anonymous visitor is treated as
            // privilege "10" and sent to login.
            if (session == null) {
                privilege = "10";
            }
            else {
                // String.valueOf turns a missing attribute into the text "null", which fails the
                // check below and so leads to the login page.
                privilege = String.valueOf(session.getAttribute("Privilege"));
            }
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
                    page.title("Operator panel" +" - " + htmlEncode(id));
                    page.write(writer);
                    writer.flush();
                }
                catch (Exception e) {
                    Code.warning(e);
                }
            }
            else {
                // The panel size is queried before any markup is written, so an unreachable
                // printer gets the error page instead of an applet.
                opPanelXmlRequest.setCommand("size");
                String parsedString = opPanelXmlRequest.readOpPanelResponse("OpPanelNode", (char) 0x09);
                // Any reply beginning with ERROR is treated as a failure to connect, whatever
                // follows the prefix.
                if (parsedString.startsWith("ERROR")) {
                    try {
                        response.setContentType("text/html");
                        PrintWriter	writer	= response.getWriter();
                        Page		page	= new Page();
                        Break		br		= new Break("HR");
                        page.setBackGroundColor("c0c0c0");
                        page.title("Operator Panel - " + htmlEncode(id));
                        page.add(PpmMainServlet.getTopImage());
                        page.add(br);
                        String	err;
                        err	= "Error connecting to " + htmlEncode(id) +
                            " at " + htmlEncode(addr);
                        page.add(err);
                        page.add("<BR>Please check the Status and Error Log of the remote printer manager for more information.");
                        page.add("<BR>Time: " + new TimeStamp().now());
                        page.add(br);
                        // addBottomImg adds the footer on this path, while the applet page below
                        // fetches getBottomImage and checks it for null itself.
                        PpmMainServlet.addBottomImg(page);
                        page.write(writer);
                        writer.flush();
                    } catch (Exception e) {
                        Code.warning(e);
                    }
                } else {
                    // The first two tokens, split on ';' and newline, are width then height; e.g.
                    // "640;480\n" gives width 640 and height 480. With fewer than two tokens
                    // nextToken throws NoSuchElementException, which is raised outside the try
                    // below and so leaves doGet.
                    StringTokenizer st = new StringTokenizer(parsedString, ";\n");
                    String width = st.nextToken();
                    String height = st.nextToken();
                    try {
                        response.setContentType("text/html");
                        PrintWriter	writer	= response.getWriter();
                        Page		page	= new Page();
                        Break		br		= new Break("HR");
                        page.setBackGroundColor("c0c0c0");
                        page.title("Operator Panel - " + htmlEncode(id));
                        page.add(PpmMainServlet.getTopImage());
                        page.add(br);
                        page.add(new Heading(1,"Operator Panel for "+htmlEncode(id)+
                                     " at "+htmlEncode(addr)));
                        page.add(br);
                        String codebase = "java.sun.com/products/plugin/1.3/jinstall-13-win32.cab#Version=1,3,0,0";
                        StringBuffer temp	= new StringBuffer();
                        temp.append("<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\"");
                        // Width and height come from the printer's reply, so they are encoded like
                        // the request values before entering the attributes.
                        temp.append("WIDTH = \"" + htmlEncode(width) + "\" HEIGHT = \"" + htmlEncode(height) + "\" codebase=\"");
                        temp.append("http://" + codebase + "\">");
                        temp.append("<PARAM NAME = CODE VALUE = \"com/dalvivik/pma/applet/OpPanelApplet.class\" >");
                        temp.append("<PARAM NAME = ARCHIVE VALUE = \"/applet/ppmapplets.jar\" >");
                        temp.append("<PARAM NAME=\"printerName\" VALUE=\"" + htmlEncode(id) + "\" >");
                        temp.append("<PARAM NAME=\"ipAddress\" VALUE=\"" + htmlEncode(addr) + "\" >");
                        temp.append("<PARAM NAME=\"type\" VALUE=\"application/x-java-applet;version=1.3\">");
                        // The EMBED inside COMMENT is read by browsers that skip the OBJECT tag;
                        // it repeats the class, archive, name, address and size, so both must
                        // change together.
                        temp.append("<COMMENT>");
                        temp.append("<EMBED type=\"application/x-java-applet;version=1.3\"");
                        temp.append(" java_CODE=\"com/dalvivik/pma/applet/OpPanelApplet.class\"");
                        temp.append(" java_ARCHIVE=\"/applet/ppmapplets.jar\"");
                        temp.append(" printerName=\"" + htmlEncode(id) + "\" ipAddress=\"" + htmlEncode(addr) + "\" WIDTH =\"" + htmlEncode(width) + "\" HEIGHT =\"" + htmlEncode(height) + "\"");
                        temp.append(" pluginspage=\"http://java.sun.com/products/plugin/1.3/plugin-install.html\">");
                        temp.append("<NOEMBED></COMMENT>");
                        temp.append("</NOEMBED></EMBED>");
                        temp.append("</OBJECT>");
                        page.add(temp.toString());
                        Image bottomImage = PpmMainServlet.getBottomImage();
                        // The bottom image is optional; without it the page ends after the applet
                        // with no trailing rule.
                        if (bottomImage != null) {
                            page.add(br);
                            page.add(bottomImage);
                        }
                        page.write(writer);
                        writer.flush();
                    } catch (Exception e) {
                        Code.warning(e);
                    }
                }
            }
        }
    }

	public String getServletInfo() {
		return	"<i>Operator Panel Servlet, v.06</i>";
	}

    /**
     * writeBytes sends only the low eight bits of each char; closing the stream ends the response,
     * and an IOException is printed, not propagated.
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
     * Escapes &, <, >, double and single quotes so request or printer text cannot end an attribute
     * or open a tag, e.g. 5<6 becomes 5&lt;6; null in gives null out.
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

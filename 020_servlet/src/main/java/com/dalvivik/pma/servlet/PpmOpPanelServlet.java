/*
 * Serves one printer's operator panel page, or passes one panel command through to it. doGet reads
 * the id, addr and cmd parameters and sets up an OpPanelBean with them and a port taken from a
 * system property. When cmd is present, the bean's reply is written back as raw bytes before any
 * session is looked at. Otherwise the session's Privilege must be "20" or "30", or the page only
 * alerts and redirects to the login servlet. An allowed user gets a "size" query first: a reply
 * starting with ERROR gives an error page, and any other reply supplies the width and height of an
 * embedded applet tag that carries the printer name and address.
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

/**
 *  <p>
 *  HTTP Servlet for creating and displaying operator panel
 *  </p>
 */
public class PpmOpPanelServlet extends HttpServlet  {

    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
        // POST takes the same path as GET, so parameters work the same from a form post or a query
        // string.
        doGet(request, response);        
    }
    
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
        // Any of these parameters may be null when absent; escapeHtml passes null through, so page
        // text then shows "null".
        String name = request.getParameter("id");       
        String ipAddress = request.getParameter("addr");
        String cmd = request.getParameter("cmd");
        

        OpPanelBean opBean = new OpPanelBean();

        // Port falls back to 8081 when PpmXmlPort is unset, and also when it is set but not
        // numeric (for example "abc"), because parseInt's exception is caught below.
        int port = 8081;
        try
        {
            port = Integer.parseInt(System.getProperty("PpmXmlPort", "8081"));
        }
        catch (Exception pe)
        {
            port = 8081;
        }
        opBean.setPort(port);        
   
        opBean.setName(name);
        opBean.setIpAddress(ipAddress);
        opBean.setSecure(false);
                    
          
        if(cmd != null)
        {        
            // A supplied command is forwarded as is, and the reply is returned raw with no HTML
            // wrapping; char 9, the tab character, is passed as readDataList's second argument.
            opBean.setCmd(cmd);
            writeResponse(response, opBean.readDataList("OpPanelNode", (char) 9));                   
        }
        else
        {        
        
            // getSession(false) does not create a session, so a visitor with no session, or with
            // no Privilege attribute, ends up with the empty string and fails the check below.
            HttpSession session = request.getSession(false); //Get current session
            Object privilegeAttr = (session != null) ? session.getAttribute("Privilege") : null;
            String privilege = (privilegeAttr != null) ? privilegeAttr.toString() : "";

            // Only the exact strings "20" and "30" are accepted; PpmLoginServlet stores the login
            // result code as Privilege, so any other successful code is sent back to log in.
            if(!(privilege.equals("20") || privilege.equals("30")))        
            {
                try
                {
                    response.setContentType("text/html");
                    PrintWriter pw = response.getWriter();

                    Page page = new Page(); 
                    // On load the browser alerts and then calls location.replace to the login
                    // servlet, which keeps this page out of the history so Back does not return to
                    // it.
                    page.attribute("ONLOAD", "gotoLogin()");

                    // <style> code for anchor tags to remove underlining and make them red on mouse over.  
                    page.add(
                    new Style ("<!--\n" +
                    "a {  text-decoration: none; \n     font-family: Verdana, Arial, Helvetica, sans-serif}\n" +
                    "A:hover{color:#FF0000;}\n" +
                    "-->\n"));

                    // The following script alerts and sends the user to the login page.
                    page.add(
                    new Script (
                    "<!--\n" +
                    "function gotoLogin() {\n" +
                    "  alert('Please Login as Supervisor');\n" +
                    "  window.location.replace('/servlet/com.dalvivik.pma.servlet.PpmLoginServlet');\n" +
                    "  return true;\n" +
                    "  }\n" +                                                              
                    "//-->\n"));
                    page.add("\n");

                    page.setBackGroundColor("c0c0c0");          // silver color.
                    page.title("Operator panel - " + escapeHtml(name));

                    page.write(pw);
                    pw.flush();
                }
                catch (Exception e)
                {
                    // Any failure while building the page is only logged, and the client receives
                    // whatever was already written.
                    Code.warning(e);
                };   
            }
            else
            {        
                // The panel size is asked for before the page is built, because the applet tag
                // needs its width and height.
                opBean.setCmd("size");
                String sizeInfo = opBean.readDataList("OpPanelNode", (char) 9); 
                // A reply starting with "ERROR" is treated as a failed connection to the remote
                // printer manager and gets an error page instead of the applet.
                if(sizeInfo.startsWith("ERROR"))
                {
                    try
                    {
                        response.setContentType("text/html");
                        PrintWriter pw = response.getWriter();

                        Page page = new Page(); 
                        Break lineBreak = new Break("HR");

                        page.setBackGroundColor("c0c0c0");          // silver color.
                        page.title("Operator Panel - " + name);
                            page.add(PpmMainServlet.getTopImage());
                            page.add(lineBreak);

                            page.add("Error connecting to " + name + " at " + ipAddress);
                            page.add("<BR>Please check the Status and Error Log of the remote printer manager for more information.");
                        
                            page.add("<BR>Time: " + new TimeOfDay().formatTime());
                            page.add(lineBreak);

                            PpmMainServlet.addBottomImg(page);  

                        page.write(pw);
                        pw.flush();
                    }
                    catch (Exception e)
                    {
                        Code.warning(e);
                    };           
                }
                else
                {                
                    // Semicolons and newlines both split the reply, so "640;480\n" yields width
                    // "640" and height "480"; a reply with fewer than two tokens makes nextToken
                    // throw NoSuchElementException outside the try, and it leaves doGet.
                    StringTokenizer tokens = new StringTokenizer(sizeInfo, ";\n");
                    String width = tokens.nextToken();
                    String height = tokens.nextToken();                
         
        
                    try
                    {
                        response.setContentType("text/html");
                        PrintWriter pw = response.getWriter();

                        Page page = new Page(); 
                        Break lineBreak = new Break("HR");

                        page.setBackGroundColor("c0c0c0");          // silver color.
                        page.title("Operator Panel - " + name);
                        
                            page.add(PpmMainServlet.getTopImage());
                            page.add(lineBreak);

                            page.add(new Heading(1, "Operator Panel for " + escapeHtml(name) + " at " + escapeHtml(ipAddress)));
                            page.add(lineBreak);

                            // if you change the following line, keep the classid the same 
                            // (meaning don't change one character!) so the Java plug-in will be found and loaded.
                            StringBuffer appletHtml = new StringBuffer();
                            appletHtml.append("<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\"");
                            // Width and height come straight from the size reply and are used for
                            // both the OBJECT and the EMBED dimensions.
                            appletHtml.append("WIDTH = ").append(width).append(" HEIGHT = ").append(height);
                            appletHtml.append(" codebase=\"http://java.sun.com/products/plugin/1.3/jinstall-13-win32.cab#Version=1,3,0,0\">");
                            appletHtml.append("<PARAM NAME = CODE VALUE = \"com/dalvivik/pma/applet/OpPanelApplet.class\" >");
                            appletHtml.append("<PARAM NAME = ARCHIVE VALUE = \"/applet/ppmapplets.jar\" >");
                            appletHtml.append("<PARAM NAME=\"printerName\" VALUE=\"").append(escapeHtml(name)).append("\" >");
                            appletHtml.append("<PARAM NAME=\"ipAddress\" VALUE=\"").append(escapeHtml(ipAddress)).append("\" >");
                            appletHtml.append("<PARAM NAME=\"type\" VALUE=\"application/x-java-applet;version=1.3\">");                        
                            // The EMBED markup sits inside COMMENT, so a browser that renders the
                            // OBJECT skips it, while other browsers fall back to EMBED with the
                            // same code, archive and printer parameters.
                            appletHtml.append("<COMMENT>");
                            appletHtml.append("<EMBED type=\"application/x-java-applet;version=1.3\"");
                            appletHtml.append(" java_CODE=\"com/dalvivik/pma/applet/OpPanelApplet.class\"");
                            appletHtml.append(" java_ARCHIVE=\"/applet/ppmapplets.jar\"");
                            appletHtml.append(" printerName=\"").append(escapeHtml(name)).append("\"");
                            appletHtml.append(" ipAddress=\"").append(escapeHtml(ipAddress)).append("\" ");
                            appletHtml.append("WIDTH =\"").append(width).append("\" HEIGHT =\"").append(height).append("\"");
                            appletHtml.append(" pluginspage=\"http://java.sun.com/products/plugin/1.3/plugin-install.html\">");
                            appletHtml.append("<NOEMBED></COMMENT>");
                            appletHtml.append("</NOEMBED></EMBED>");                       
                            appletHtml.append("</OBJECT>");
                    
                            page.add(appletHtml.toString());

                            // The bottom image may be null, so the separator and image are added
                            // only when one exists.
                            Image PpmImg = PpmMainServlet.getBottomImage();

                            if (PpmImg != null)
                            {
                            page.add(lineBreak);
                            page.add(PpmImg);
                            }

                            page.write(pw);
                            pw.flush();
                    }
                    catch (Exception e)
                    {
                        Code.warning(e);
                    };   
                }
            } 
        }
    }

    public void destroy() 
    {
    }

    public String getServletInfo() 
    {
        return "<i>Operator Panel Servlet, v.06</i>";
    }

    /**
     * Replaces the five HTML-special characters with entities before names and addresses go into
     * page text or attribute values; for example "A&B<1>" becomes "A&amp;B&lt;1&gt;". All other
     * characters are copied unchanged.
     */
    private static String escapeHtml(String s)
    {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Sends the command reply as the whole response body, with no content type set; an IOException
     * is only printed, so the caller never learns of the failure.
     */
    private void writeResponse(HttpServletResponse res, String result)
    {
        try
        {
            DataOutputStream socketOutStream = new DataOutputStream(res.getOutputStream());        

            // writeBytes keeps only the low eight bits of each char, so characters above 255 in
            // the reply are not sent as written.
            socketOutStream.writeBytes(result);
            socketOutStream.flush();
            // Closing the stream ends the response, so nothing can be written after this call.
            socketOutStream.close(); 
        }
        catch(IOException e)
        {        
            e.printStackTrace();
        }
    }
}

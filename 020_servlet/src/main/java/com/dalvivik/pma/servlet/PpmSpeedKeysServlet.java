/*
 * Serves the speed-keys feature for one printer in two modes, chosen by whether a cmd parameter is
 * present. With cmd, it copies the request parameters into a SpeedKeysBean and writes the bean's
 * parsed reply as raw bytes: "keepAlive" uses the keep-alive parser and every other command the
 * speed-keys parser. Without cmd, it reads the session's Privilege; only "20" or "30" get an HTML
 * page embedding the speed-keys applet, with the escaped id and address as applet parameters.
 * Every other case, including no session, gets a page whose onload alerts and redirects to login.
 */
package com.dalvivik.pma.servlet;

import com.mortbay.HTML.Break;
import com.mortbay.HTML.Composite;
import com.mortbay.HTML.Element;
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
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The SpeedKeys Servlet
 */
public class PpmSpeedKeysServlet extends HttpServlet
{
  /** init */
  public void init(ServletConfig config) throws ServletException
  {
    super.init(config);
  }

  /** doPost */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
                                         throws ServletException,IOException
  {
     doGet(req,res);
  }

  /** doGet */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
                                        throws ServletException,IOException
  {
    // Any of these may be null; only cmd's presence decides the mode.
    String printerID        = req.getParameter("id");
    String pAddress         = req.getParameter("addr");
    String cmd              = req.getParameter("cmd");
    String menu             = req.getParameter("menu");
    String value            = req.getParameter("value");
    PrintWriter out;
    if(cmd != null)
    {
          SpeedKeysBean SB = new SpeedKeysBean();
          int xmlPort = 8081;
          // Same port lookup as the printer list: the PpmXmlPort property with a default of 8081,
          // where a value that does not parse keeps 8081.
          try { xmlPort = Integer.parseInt( System.getProperty( "PpmXmlPort", "8081" ) ); }
          catch( Exception e ) { }
          SB.setPort(xmlPort);
          if(cmd.equals("keepAlive"))
          {
             // The keep-alive path sets no menu on the bean; all other values are passed through
             // unchanged, nulls included.
             SB.setName(printerID);
             SB.setIpAddress(pAddress);
             SB.setCmd(cmd);
             SB.setValue(value);
             sendResponse(res,SB.parseKeepAliveResponse("KeepAlive"));
          }
          else
          {
             SB.setName(printerID);
             SB.setIpAddress(pAddress);
             SB.setCmd(cmd);
             SB.setMenu(menu);
             SB.setValue(value);
             // The speed-keys reply is parsed with ';' and ',' as the separators passed to the
             // bean.
             sendResponse(res,SB.parseSpeedKeysResponse("SpeedKeysNode",';',','));
          }
    }
    else
    {
       HttpSession session = req.getSession(false);
       String privilege;
       if(session == null)
       {
          // Without a session, privilege becomes "10", which fails the check below and leads to
          // the login page.
          privilege = "10";
       }
       else
          privilege = (String)session.getAttribute("Privilege").toString();

       // Only the exact strings "20" and "30" reach the applet page.
       if((privilege.equals("20") == false) && (privilege.equals("30") == false))
       {
          try {
            res.setContentType("text/html");
            out        = res.getWriter();
            Page page  = new Page();
            page.attribute("ONLOAD", "gotoLogin()");
            String stylesheet =
              "<!--\n"+
              "a {  text-decoration: none; \n"+
              "     font-family: Verdana, Arial, Helvetica, sans-serif}\n"+
              "A:hover{color:#FF0000;}\n"+
              "-->\n";
            page.add(new Style(stylesheet));
            String jScript =
              "<!--\n"+
              "function gotoLogin() {\n"+
              "  alert('Please Login as Supervisor');\n"+
              "  window.location.replace('/servlet/com.dalvivik.pma.servlet.PpmLoginServlet');\n"+
              "  return true;\n"+
              "  }\n"+
              "//-->\n";
            page.add(new Script(jScript));
            page.add("\n");
            page.setBackGroundColor("c0c0c0");
            // escapeHtml returns null for a missing id, and string concatenation then shows it as
            // "null".
            page.title("SpeedKeys - "+escapeHtml(printerID));
            page.write(out);
            out.flush();
          } catch(Exception e) { Code.warning(e); }
       }
       else
       {
          // Applet size in pixels; the same two values are used in both the OBJECT and the EMBED
          // forms.
          String appWidth            = "400";
          String appHeight           = "400";
          // Escaped once and reused in the heading and in every quoted attribute value; escaping
          // '"' keeps each value inside its quotes.
          String safeID              = escapeHtml(printerID);
          String safeAddress         = escapeHtml(pAddress);
          try {
            res.setContentType("text/html");
            if( req.getProtocol().compareTo("HTTP/1.0")  == 0)
               res.setHeader("Pragma", "no-cache");
          else
               if( req.getProtocol().compareTo("HTTP/1.1")  == 0)
                  res.setHeader("Cache-Control", "no-cache");
            res.setDateHeader("Expires",0);
            out        = res.getWriter();
            Page page  = new Page();
            Break brk  = new Break("HR");
            page.setBackGroundColor("c0c0c0");
            page.title("- Speed Keys - ");
            page.add(PpmMainServlet.getTopImage());
            page.add(brk);
            page.add(new Heading(1,"Speed Keys for "+safeID+" "+
                                   "at "+safeAddress));
            page.add(brk);
            // An OBJECT tag with an EMBED nested inside COMMENT. Both forms carry the same class,
            // archive, printerName, ipAddress and size, so a change to one must also be made to
            // the other.
            page.add("<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\""+
                          "WIDTH = "+appWidth+" HEIGHT = "+appHeight+" "+
                          "codebase=\"http://java.sun.com/products/plugin/1.3/jinstall-13-win32.cab#Version=1,3,0,0\">"+
                          "<PARAM NAME = CODE VALUE = \"com/dalvivik/pma/applet/SpeedKeysApplet.class\" >"+
                          "<PARAM NAME = ARCHIVE VALUE = \"/applet/ppmapplets.jar\" >"+
                          "<PARAM NAME=\"printerName\" VALUE=\""+safeID+"\" >"+
                          "<PARAM NAME=\"ipAddress\" VALUE=\""+safeAddress+"\" >"+
                          "<PARAM NAME=\"type\" VALUE=\"application/x-java-applet;version=1.3\">"+
                          "<COMMENT>"+
                          "<EMBED type=\"application/x-java-applet;version=1.3\" "+
                          "java_CODE=\"com/dalvivik/pma/applet/SpeedKeysApplet.class\" "+
                          "java_ARCHIVE=\"/applet/ppmapplets.jar\" "+
                          "printerName=\""+safeID+"\" "+
                          "ipAddress=\""+safeAddress+"\" "+
                          "WIDTH =\""+appWidth+"\" HEIGHT =\""+appHeight+"\" "+
                          "pluginspage=\"http://java.sun.com/products/plugin/1.3/plugin-install.html\">"+
                          "<NOEMBED></COMMENT>"+
                          "</NOEMBED></EMBED>"+
                          "</OBJECT>");
            page.add(brk);
            PpmMainServlet.addBottomImg(page);
            page.write(out);
            out.flush();
          } catch(Exception e) { Code.warning(e); }
       }
    }
  }

  /** destroy */
  public void destroy()
  {
     System.out.println("PpmSpeedKeysServlet: destroy");
  }

  public String getServletInfo()
  {
      return "<i>Speed Keys Servlet</i>" ;
  }

  /**
   * writeBytes writes only the low eight bits of each char, so characters above 0xFF are cut. No
   * content type is set here, and an IOException is printed rather than thrown.
   */
  private void sendResponse(HttpServletResponse res, String status)
  {
    DataOutputStream dataout;
    try {
      dataout = new DataOutputStream(res.getOutputStream());
      dataout.writeBytes(status);
      dataout.flush();
      dataout.close();
    } catch(IOException e) {
      e.printStackTrace();
    }
  }

  /** Escapes request values before they are written into the HTML page; null stays null. */
  private static String escapeHtml(String text)
  {
    if(text == null)
       return null;
    // The buffer starts at the input length; each escape makes the output longer, e.g. a&b becomes
    // a&amp;b.
    StringBuffer buf = new StringBuffer(text.length());
    for(int i = 0; i < text.length(); i++)
    {
       char c = text.charAt(i);
       switch(c)
       {
          case '&'  : buf.append("&amp;");  break;
          case '<'  : buf.append("&lt;");   break;
          case '>'  : buf.append("&gt;");   break;
          case '"'  : buf.append("&quot;"); break;
          case '\'' : buf.append("&#39;");  break;
          default   : buf.append(c);
       }
    }
    return buf.toString();
  }
}

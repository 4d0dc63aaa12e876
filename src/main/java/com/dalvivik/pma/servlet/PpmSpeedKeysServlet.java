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

public class PpmSpeedKeysServlet extends HttpServlet
{
  /**
   * Initializes the servlet.
   */
  public void init(ServletConfig config)
      throws ServletException {
    super.init(config);
  }

  /**
   * Handles POST requests.
   *
   * @param req   a HttpServletRequest object that contains the request
   *              the client has made of the servlet.
   * @param res   A HttpServletResponse object that contains the response
   *              the servlet sends to the client.
   * @exception   ServletException
   * @exception   IOException
   */
  public void doPost(
      HttpServletRequest req,
      HttpServletResponse res)
      throws ServletException, IOException
  {
    doGet(req, res);
  }

  /**
   * Handles GET requests.
   *
   * @param request   a HttpServletRequest object that contains the request
   *                  the client has made of the servlet.
   * @param response  A HttpServletResponse object that contains the response
   *                  the servlet sends to the client.
   * @exception   ServletException
   * @exception   IOException
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)  throws ServletException, IOException {
    String printerName = request.getParameter("id");
    String ipAddress = request.getParameter("addr");
    String command = request.getParameter("cmd");
    // for speedkeysnode
    String menuName = request.getParameter("menu");
    // selected value
    String selection = request.getParameter("value");

    /**
     * if cmd is NOT null, the applets call this servlet for data
     * It may either be a keepAlive or a request to set speed keys
     */
    if (command != null) {
      PpmSpeedKeysBean speedKeysBean = new PpmSpeedKeysBean();
      int port = 8081; // default if prop not found
      try {
        port = Integer.parseInt(System.getProperty("PpmXmlPort","8081"));
      }
      catch ( Exception e ) {}

      speedKeysBean.setPpmPort(port);

      if (command.equals("keepAlive")) {
        // CASE #1 - to support 'keep alive processing' on the speed keys applet
        speedKeysBean.setPrinter(printerName);
        speedKeysBean.setIPaddress(ipAddress);
        speedKeysBean.setCommand(command);
        speedKeysBean.setSelection(selection);
        sendDataToApplet(response, speedKeysBean.getXmlData("KeepAlive"));
      }
      else {

        speedKeysBean.setPrinter(printerName);
        speedKeysBean.setIPaddress(ipAddress);
        speedKeysBean.setCommand(command);
        speedKeysBean.setMenuName(menuName);
        speedKeysBean.setSelection(selection);
        sendDataToApplet(response, speedKeysBean.getXmlData("SpeedKeysNode",';',','));
      }
    }
    else { // CASE #2 - cmd is null so this is to be the applet page (config)
      // only supervisor or admin may see the speed keys page; others are sent to login

      HttpSession session = request.getSession(false);
      String privilege;
      // if session is null, consider it as get public
      if (session == null) {
        privilege = "10";
      }
      else
        privilege = String.valueOf(session.getAttribute("Privilege"));

      if(privilege.equals("20") || privilege.equals("30")) { // admin or supervisor
        String width = "550";
        String height = "250";
        String safePrinterName = escapeHtml(printerName);
        String safeIpAddress = escapeHtml(ipAddress);
        try {
          response.setContentType("text/html");
          if (request.getProtocol().compareTo("HTTP/1.0")==0){
            response.setHeader("Pragma", "no-cache");
          }else if (request.getProtocol().compareTo("HTTP/1.1")==0){
            response.setHeader("Cache-Control", "no-cache");
          }
          response.setDateHeader("Expires",0);
          PrintWriter pout = response.getWriter();
          Page page = new Page();
          Break rule = new Break("HR");
          page.setBackGroundColor("c0c0c0");
          page.addHeader("<meta content=\"text/html;charset=utf-8\" />");
          page.title("- Speed Keys - ");
          page.add(PpmMainServlet.getTopImage());

          page.add(rule);

          page.add(new Heading(1,"Speed Keys for "+safePrinterName+" at "+safeIpAddress));
          page.add(rule);

          page.add("<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\""+
               "WIDTH = "+width+" HEIGHT = "+height+" "+
               "codebase=\"http://java.sun.com/products/plugin/1.3/jinstall-13-win32.cab#Version=1,3,0,0\">"+
               "<PARAM NAME = CODE VALUE = \"com/dalvivik/pma/applet/SpeedKeysApplet.class\" >"+
               "<PARAM NAME = ARCHIVE VALUE = \"/applet/ppmapplets.jar\" >"+
               "<PARAM NAME=\"printerName\" VALUE=\""+safePrinterName+"\" >"+
               "<PARAM NAME=\"ipAddress\" VALUE=\""+safeIpAddress+"\" >"+
               "<PARAM NAME=\"type\" VALUE=\"application/x-java-applet;version=1.3\">"+
               "<COMMENT><EMBED type=\"application/x-java-applet;version=1.3\" "+
               "java_CODE=\"com/dalvivik/pma/applet/SpeedKeysApplet.class\" "+
               "java_ARCHIVE=\"/applet/ppmapplets.jar\" "+
               "printerName=\""+safePrinterName+"\" "+
               "ipAddress=\""+safeIpAddress+"\" "+
               "WIDTH =\""+width+"\" HEIGHT =\""+height+"\" "+
               "pluginspage=\"http://java.sun.com/products/plugin/1.3/plugin-install.html\">"+
               "<NOEMBED></COMMENT></NOEMBED></EMBED></OBJECT>");
          page.add(rule);

          PpmMainServlet.addBottomImg(page);
          page.write( pout );
          pout.flush();
        } catch (Exception ex)
        { Code.warning(ex); }
      } else { // public priv
        try {
          response.setContentType("text/html");
          PrintWriter pout = response.getWriter();
          Page page = new Page();
          page.attribute("ONLOAD", "gotoLogin()");
          page.add(new com.mortbay.HTML.Style(
            "<!--\n"+
            "a {  text-decoration: none; \n"+
            "     font-family: Verdana, Arial, Helvetica, sans-serif}\n"+
            "A:hover{color:#FF0000;}\n"+
            "-->\n"));


          page.add(new com.mortbay.HTML.Script(
            "<!--\n"+
            "function gotoLogin() {\n"+
            "  alert('Please Login as Supervisor');\n"+
            "  window.location.replace('/login');\n"+
            "  return true;\n"+
            "  }\n"+
            "//-->\n"));

          page.add("\n");

          page.setBackGroundColor("c0c0c0");
          page.title("SpeedKeys - "+escapeHtml(printerName));
          page.write(pout);
          pout.flush();
        }
        catch ( Exception e )
        { Code.warning(e);}
      }
    }
  }

  /**
   * Clean up resources
   */
  public void destroy() {
    System.out.println("PpmSpeedKeysServlet: destroy");
  }

  /**
   * Get Servlet information
   *
   * @return java.lang.String
   */
  public String getServletInfo() {
    return "<i>Speed Keys Servlet</i>";
  }
  /**
  * Called to send information to the SpeedKeysApplet about printers.
  * @param response The response variable of the servlet.
  */
  private void sendDataToApplet(HttpServletResponse response, String data)
  {
    try
    {
      DataOutputStream outputToSpeedKeysApplet = new DataOutputStream(response.getOutputStream());
      outputToSpeedKeysApplet.writeBytes(data);
      outputToSpeedKeysApplet.flush();
      outputToSpeedKeysApplet.close();
    }
    catch (IOException e)
    {e.printStackTrace();}
  }

  /**
   * Escapes HTML special characters so request values can be placed in the page.
   */
  private static String escapeHtml(String value)
  {
    String text = String.valueOf(value);
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}

/*
 * Serves the login page and checks submitted credentials against the PPM server through
 * PpmLoginBean. A GET returns the bare login form. A POST reads UserName and Password, asks the
 * bean for a privilege string and maps it to a page state: "0" for a rejected login, "1" for a
 * rejected address or "2" for success. sendPage turns that state into an uncached HTML page whose
 * onload script either alerts and shows the form again or, on success, moves on to /init. Only a
 * successful login keeps the session, storing the user name, password and privilege in it; every
 * other outcome invalidates it.
 */
package com.dalvivik.pma.servlet;

import com.mortbay.HTML.Break;
import com.mortbay.HTML.Form;
import com.mortbay.HTML.Input;
import com.mortbay.HTML.Page;
import com.mortbay.HTML.Script;
import com.mortbay.HTML.Style;
import com.mortbay.HTML.Table;
import com.mortbay.Util.Code;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PpmLoginServlet extends HttpServlet
{

    @Override
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
    }

    @Override
    public String getServletInfo()
    {
        return "Login Servlet";
    }

    @Override
    public synchronized void destroy()
    {
        Code.debug("Destroyed");
    }

    public void doGet(HttpServletRequest sreq, HttpServletResponse sres) throws ServletException, IOException
    {
        // The first visit passes first as true, so the page shows the form without any onload
        // alert.
        sendPage(sreq, sres, "0", true);
    }

    public void doPost(HttpServletRequest sreq, HttpServletResponse sres) throws ServletException, IOException
    {
        String loggedin = "0";
        // The session is created up front so that it can be invalidated on failure or filled on
        // success.
        HttpSession session = sreq.getSession(true);

        String User = sreq.getParameter("UserName");
        String Pass = sreq.getParameter("Password");

        // A request missing either field is handled like a rejected login.
        if ((User != null) && (Pass != null))
        {
            User = User.trim();
            Pass = Pass.trim();

            /*
             * Authenticate user name and password.
             */
            PpmLoginBean loginBean = new PpmLoginBean();

            // The server port comes from the PpmXmlPort system property; a missing property or one
            // that is not a number leaves 8081.
            int port = 8081;
            try
            {
                port = Integer.parseInt(System.getProperty("PpmXmlPort", "8081"));
            }
            catch (Exception e)
            {
                // do nothing.
            }
            loginBean.setPpmPort(port);
            loginBean.setUserName(sreq.getParameter("UserName"));
            loginBean.setUserPassword(sreq.getParameter("Password"));
            // The client address goes into the request's ipAddress attribute; a reply of "1" marks
            // that address as not allowed.
            loginBean.setIPaddress(sreq.getRemoteAddr());

            /*
             * Gets the user's privileges: "0" is an invalid login, "1" an
             * address that is not allowed, anything else the privilege level.
             */

            loggedin = loginBean.getXmlData("UserLogin");

            // Both failure states drop the session; states "0" and "1" differ only in the alert
            // the page runs.
            if (loggedin.equals("0"))
            {
                session.invalidate();
                sendPage(sreq, sres, "0", false);
            }
            else if (loggedin.equals("1"))
            {
                session.invalidate();
                sendPage(sreq, sres, "1", false);
            }
            else
            {
                /*
                 * Keep the login in the session; the returned page then moves
                 * on to "/init".
                 */
                session.setAttribute("UserName", sreq.getParameter("UserName"));
                session.setAttribute("Password", sreq.getParameter("Password"));
                // Any reply other than "0" or "1" counts as success and is stored unchanged as the
                // privilege.
                session.setAttribute("Privilege", loggedin);
                sendPage(sreq, sres, "2", false);
            }
        }
        else
        {
            session.invalidate();
            sendPage(sreq, sres, "0", false);
        }
    }

    /**
     * Writes a complete HTML page for the given state; the login form is added only for states "0"
     * and "1", so a successful login gets a page with just the redirecting script.
     */
    private void sendPage(HttpServletRequest sreq, HttpServletResponse sres, String loginState, boolean first)
            throws IOException
    {
        sres.setContentType("text/html");
        if (sreq.getProtocol().compareTo("HTTP/1.0") == 0)
        {
            sres.setHeader("Pragma", "no-cache");
        }
        else if (sreq.getProtocol().compareTo("HTTP/1.1") == 0)
        {
            sres.setHeader("Cache-Control", "no-cache");
        }
        // An Expires date of 0 is the epoch, so the page is already expired for any cache.
        sres.setDateHeader("Expires", 0);
        PrintWriter pout = sres.getWriter();
        Page page = createPageBase(loginState, first);
        if (loginState.equals("0") || loginState.equals("1"))
        {
            Form form = createLoginForm();
            PpmMainServlet.addToPage(page, form);
        }
        page.write(pout);
        pout.flush();
    }

    /**
     * Sets the body onload handler from the state: gotoList for "2", doAlert1 for "1" and doAlert
     * for anything else. No handler is set on the first visit.
     */
    Page createPageBase(String loginState, boolean first)
    {
        Page page = new Page();
        if (first == false)
        {
            if (loginState.equals("2"))
            {
                page.attribute("ONLOAD", "gotoList()");
            }
            else
            {
                if (loginState.equals("1"))
                {
                    page.attribute("ONLOAD", "doAlert1()");
                }
                else
                {
                    page.attribute("ONLOAD", "doAlert()");
                }
            }
        }
        page.addHeader("<meta content=\"text/html;charset=utf-8\" />");
        page.title("Login Page");
        page.attribute("TOPMARGIN", "0");
        page.attribute("LEFTMARGIN", "0");
        page.attribute("RIGHTMARGIN", "0");
        page.attribute("MARGINWIDTH", "0");
        page.attribute("MARGINHEIGHT", "0");
        page.attribute("STYLE", "margin: 0px");
        page.attribute("BGCOLOR", "#000000");
        page.attribute("text", "#010203");
        page.add(new Style("<!--" + "\na {  text-decoration: none; \n" + "     font-family: Verdana, Arial, Helvetica, sans-serif}"
                + "\nA:hover{color:#FF0000;}" + "\n-->" + "\n"));
        // The script defines the image swap helpers and the three onload targets; gotoList uses
        // location.replace, so the login page's history entry is replaced rather than kept.
        page.add(new Script("<!--" + "\nfunction MM_swapImgRestore() { //v2.0"
                + "\n  if (document.MM_swapImgData != null)"
                + "\n    for (var i=0; i<(document.MM_swapImgData.length-1); i+=2)"
                + "\n      document.MM_swapImgData[i].src = document.MM_swapImgData[i+1];" + "\n}" + "\n"
                + "\nfunction MM_preloadImages() { //v2.0" + "\n  if (document.images) {"
                + "\n    var imgFiles = MM_preloadImages.arguments;" + "\n    if (document.preloadArray==null)"
                + "\n       document.preloadArray = new Array();" + "\n    var i = document.preloadArray.length;"
                + "\n    with (document)" + "\n       for (var j=0; j<imgFiles.length; j++)"
                + "\n         if (imgFiles[j].charAt(0)!=\"#\"){" + "\n            preloadArray[i] = new Image;"
                + "\n            preloadArray[i++].src = imgFiles[j];" + "\n         }" + "\n  }" + "\n}" + "\n"
                + "\nfunction MM_swapImage() { //v2.0" + "\n  var i,j=0,objStr,obj,swapArray=new Array,"
                + "\n      oldArray=document.MM_swapImgData;"
                + "\n  for (i=0; i < (MM_swapImage.arguments.length-2); i+=3) {"
                + "\n    objStr = MM_swapImage.arguments[(navigator.appName == 'Netscape')?i:i+1];"
                + "\n    if ((objStr.indexOf('document.layers[')==0 && document.layers==null) ||"
                + "\n\t(objStr.indexOf('document.all[')   ==0 && document.all   ==null))"
                + "\n      objStr = 'document'+objStr.substring(objStr.lastIndexOf('.'),objStr.length);"
                + "\n    obj = eval(objStr);" + "\n    if (obj != null) {" + "\n      swapArray[j++] = obj;"
                + "\n      swapArray[j++] = (oldArray==null || oldArray[j-1]!=obj)?obj.src:oldArray[j];"
                + "\n      obj.src = MM_swapImage.arguments[i+2];" + "\n  } }"
                + "\n  document.MM_swapImgData = swapArray; //used for restore" + "\n}" + "\nfunction gotoList() { //v2.0"
                + "\n    window.location.replace('/init');" + "\n  }" + "\nfunction doAlert() { //v2.0"
                + "\n    alert('Invalid Login Please Try Again');" + "\n  }" + "\nfunction doAlert1() { //v2.0"
                + "\n    alert('Invalid IP Address, Please Contact Your Administrator');" + "\n  }" + "\n//-->" + "\n"));
        page.add("\n");
        return page;
    }

    /**
     * Builds a POST form with no action, so it submits back to this servlet's URL and reaches
     * doPost. The input names UserName and Password must match the parameters doPost reads.
     */
    Form createLoginForm()
    {
        Form form = new Form();
        form.attribute("method", "post");
        Table table = new Table().cellPadding(3).cellSpacing(0);
        table.width("400");
        table.attribute("border", "0");
        table.newRow();
        table.newCell("COLSPAN=2 ALIGN=CENTER");
        // The header cell gets a black background like the page body set in createPageBase, with
        // white text from the font markup.
        table.cell().attribute("bgcolor", "#000000");
        table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>" + "Login to access a remote printer manager" + "</B></FONT>");
        table.newRow();
        table.newCell("ALIGN=RIGHT");
        table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>" + "User: " + "</B></FONT>");
        table.newCell();
        Input user = new Input("Text", "UserName");
        user.setSize(20);
        table.add(user);
        table.newRow();
        table.newCell("ALIGN=RIGHT");
        table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>" + "Password: " + "</B></FONT>");
        table.newCell();
        Input password = new Input("Password", "Password");
        password.setSize(20);
        table.add(password);
        table.newRow();
        table.newCell("COLSPAN=2 ALIGN=CENTER");
        Input button = new Input("Submit", "Login", "Login");
        table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>" + button + "</B></FONT>");
        table.add(Break.line);
        form.add(table);
        return form;
    }
}

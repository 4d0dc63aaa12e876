/*
 * Serves a change-password page: a GET shows the form, and a POST checks that the two typed
 * passwords match and, if they do, asks ChangePasswordBean to make the change using the session's
 * user name and stored password. Every response goes through writePage, which sets no-cache
 * headers, gets the page from createPageBase and adds the form from createLoginForm. The page's
 * ONLOAD script decides what happens next: going to login without a session, going to the main
 * list after a change, or an alert after a failed POST. The code expects the session attributes
 * UserName and Password to have been set before a POST.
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

/**
 *
 * Description:
 *  Servlet for Change Password Page
 *
 */
public class PpmPasswordServlet
    extends HttpServlet
{

    /**
     *
     * <p>Description: Default Constructor</p>
     */
    public PpmPasswordServlet()
    {
	super();
    }

    /**
     *
     * Description: Returns a short description of the servlet
     *
     * @return String
     */
    public String getServletInfo()
    {
	return "Password Servlet";
    } // getServletInfo()

    /**
     *
     * <p>Description: Logs that the servlet was destroyed</p>
     *
     */
    public synchronized void destroy()
    {
	Code.debug("Destroyed");
    } // destroy()

    /**
     *
     * @param config
     * @throws ServletException
     */
    public void init(ServletConfig config)
	throws ServletException
    {
	super.init(config);
    } // init(ServletConfig)

    /**
     *
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
    {
	// getSession(false) returns null rather than creating a session, so a visitor without one gets
	// a page that redirects to login; get=true leaves a logged-in user on the plain form.
	writePage(request, response, false, true, request.getSession(false));
    } // doGet(HttpServletRequest, HttpServletResponse)

    /**
     *
     * <p>Description: Changes the password if both entered passwords match</p>
     *
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
    {
	final String NEG = "0";
	ChangePasswordBean changePasswordBean;
	// Used only if the PpmXmlPort system property is missing or unparsable.
	int port = 8081;
	String name = NEG;
	HttpSession session = request.getSession(false);
	
	// A POST without a session gets the same login redirect as a GET.
	if (session == null)
	{
	    writePage(request, response, false, false, session);
	} // if
	else
	{
	    String s = request.getParameter("NewPassword");
	    String t = request.getParameter("NewPassword2");
	    // Both fields must be present and identical, since compareTo returns 0 only for equal
	    // strings; "abc" and "abd", or a missing field, fall through to the doAlert page.
	    if (s != null && t != null && s.compareTo(t) == 0)
	    {
		try
		{
		    // A bad value such as "x" throws NumberFormatException, which is swallowed, so port
		    // keeps 8081.
		    port = Integer.parseInt(System.getProperty("PpmXmlPort", "8081"));
		}
		catch (Exception e)
		{
		}
		// If UserName is not in the session, calling toString on null throws NullPointerException.
		name = session.getAttribute("UserName").toString();

		changePasswordBean = new ChangePasswordBean();
		changePasswordBean.setPort(port);
		changePasswordBean.setName(name);
		changePasswordBean.setPassword(request.getParameter("NewPassword"));
		// The old password comes from the session, not from the form, so the user is never asked
		// for it.
		changePasswordBean.setOldPassword(session.getAttribute("Password").toString());
		changePasswordBean.setIpAddress(request.getRemoteAddr());

		if (changePasswordBean.parseChangeResult("ChangePassword").equals(NEG))
		{
		    // no answer from the host, or the change was refused
		    writePage(request, response, false, false, session);
		}
		else
		{
		    // Keeping the session copy current makes the next change send the new value as the old
		    // password.
		    session.setAttribute("Password", request.getParameter("NewPassword"));
		    writePage(request, response, true, false, session);
		}
	    } // if
	    else
	    {
		writePage(request, response, false, false, session);
	    } // else
	} // else
    } // doPost(HttpServletRequest, HttpServletResponse)

    /**
     *
     * @param request
     * @param response
     * @param passwordChanged
     * @param get true-GET, false-POST
     * @param session
     * @throws ServletException
     * @throws IOException
     */
    private void writePage(HttpServletRequest request,
			   HttpServletResponse response,
			   boolean passwordChanged,
			   boolean get,
			   HttpSession session)
	throws ServletException, IOException
    {
	response.setContentType("text/html");
	// Only the exact strings "HTTP/1.0" and "HTTP/1.1" get a cache header; any other protocol gets
	// only Expires.
	if (request.getProtocol().compareTo("HTTP/1.0") == 0)
	{ // if, HTTP 1.0 is sent to us
	    response.setHeader("Pragma", "no-cache");
	} // if
	else if (request.getProtocol().compareTo("HTTP/1.1") == 0)
	{ // else if, HTTP 1.1 is sent to us
	    response.setHeader("Cache-Control", "no-cache");
	} // else if
	// A date of 0 is the epoch, so the page is already expired and browsers refetch it.
	response.setDateHeader("Expires", 0);

	PrintWriter out = response.getWriter();
	Page base = createPageBase(passwordChanged, get, session);
	// In doPost passwordChanged is true only when a session exists, so every caller here gets the
	// form added.
	if (passwordChanged == false || session != null)
	{
	    PpmMainServlet.addToPage(base, createLoginForm());
	} // if

	base.write(out);
	out.flush();
    } // writePage(HttpServletRequest, HttpServletResponse, boolean, boolean, HttpSession)

    /**
     *
     * @param passwordChanged
     * @param get
     * @param session
     * @return the page.
     */
    Page createPageBase(boolean passwordChanged,
			boolean get,
			HttpSession session)
    {
	Page p = new com.mortbay.HTML.Page();

	// ONLOAD choice: no session gives gotoLogin; POST with a session gives gotoList on success or
	// doAlert on failure; GET with a session sets no ONLOAD.
	if (session == null)
	{
	    p.attribute("ONLOAD", "gotoLogin()");
	} // if
	else
	{
	    if (!get)
	    {
		if (passwordChanged)
		{ // if
		    p.attribute("ONLOAD", "gotoList()");
		} // if
		else
		{ // else
		    p.attribute("ONLOAD", "doAlert()");
		} // else
	    } // if
	} // else

	p.title("Change Password Page");
	p.attribute("TOPMARGIN","0");
        p.attribute("LEFTMARGIN","0");
        p.attribute("RIGHTMARGIN","0");
        p.attribute("MARGINWIDTH","0");
        p.attribute("MARGINHEIGHT","0");
        p.attribute("STYLE","margin: 0px");
	p.attribute("BGCOLOR", "#000000");
	p.attribute("text", "#010203");

	p.add(new Style("<!--\na {  text-decoration: none; \n     font-family: Verdana, Arial, Helvetica, sans-serif}\nA:hover{color:#FF0000;}\n-->\n"));
	// gotoList, doAlert and gotoLogin are what ONLOAD and the Cancel button call; location.replace
	// swaps the current history entry, so Back does not return to this page.
	p.add(new Script("<!--\nfunction MM_swapImgRestore() { //v2.0\n  if (document.MM_swapImgData != null)\n    for (var i=0; i<(document.MM_swapImgData.length-1); i+=2)\n      document.MM_swapImgData[i].src = document.MM_swapImgData[i+1];\n}\n\nfunction MM_preloadImages() { //v2.0\n  if (document.images) {\n    var imgFiles = MM_preloadImages.arguments;\n    if (document.preloadArray==null)\n       document.preloadArray = new Array();\n    var i = document.preloadArray.length;\n    with (document)\n       for (var j=0; j<imgFiles.length; j++)\n         if (imgFiles[j].charAt(0)!=\"#\"){\n            preloadArray[i] = new Image;\n            preloadArray[i++].src = imgFiles[j];\n         }\n  }\n}\n\nfunction MM_swapImage() { //v2.0\n  var i,j=0,objStr,obj,swapArray=new Array,\n      oldArray=document.MM_swapImgData;\n  for (i=0; i < (MM_swapImage.arguments.length-2); i+=3) {\n    objStr = MM_swapImage.arguments[(navigator.appName == 'Netscape')?i:i+1];\n    if ((objStr.indexOf('document.layers[')==0 && document.layers==null) ||\n\t(objStr.indexOf('document.all[')   ==0 && document.all   ==null))\n      objStr = 'document'+objStr.substring(objStr.lastIndexOf('.'),objStr.length);\n    obj = eval(objStr);\n    if (obj != null) {\n      swapArray[j++] = obj;\n      swapArray[j++] = (oldArray==null || oldArray[j-1]!=obj)?obj.src:oldArray[j];\n      obj.src = MM_swapImage.arguments[i+2];\n  } }\n  document.MM_swapImgData = swapArray; //used for restore\n}\nfunction gotoList() { //v2.0\n    window.location.replace('/servlet/com.dalvivik.pma.servlet.PpmMainServlet');\n  }\nfunction doAlert() { //v2.0\n    alert('Invalid Passwords Please Try Again');\n  }\nfunction gotoLogin() {\n  window.location.replace('/servlet/com.dalvivik.pma.servlet.PpmLoginServlet');\n  return true;\n  }\n//-->\n"));
	p.add( "\n" );

	return p;
    } // createPageBase()

    /**
     *
     * @return f the Form
     */
    Form createLoginForm()
    {
        // No action attribute is set, so the browser posts the form back to this servlet's own
        // URL, reaching doPost.
        Form f = new Form();
        f.attribute("method", "post");

	Table t = new Table().cellPadding(3).cellSpacing(0);
	t.width("400");
	t.attribute("border", "0");

	t.newRow();
	t.newCell("COLSPAN=2 ALIGN=CENTER");
	t.cell().attribute("bgcolor", "#000000");
	t.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>Change password</B></FONT>");

	t.newRow();
	t.newCell("ALIGN=RIGHT");
	t.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>New Password: </B></FONT>");

	t.newCell();
	// The field names NewPassword and NewPassword2 must stay the same as the parameters doPost
	// reads.
	Input d = new Input("Password", "NewPassword");
	d.setSize(20);
	t.add(d);

	t.newRow();
	t.newCell("ALIGN=RIGHT");
	t.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>Retype Password: </B></FONT>");

	t.newCell();
	Input e = new Input("Password", "NewPassword2");
	e.setSize(20);
	t.add(e);

	t.newRow();
	t.newCell("COLSPAN=2 ALIGN=CENTER");
	Input n = new Input("Submit", "Login", "Change Password");
	t.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>" + n + "</B></FONT>");

	t.newRow();
	t.newCell("COLSPAN=2 ALIGN=CENTER");
	// A plain button rather than a submit, so Cancel sends no POST and only runs gotoList to leave
	// the page.
	Input p = new Input("Button", "Cancel", "Cancel");
	p.attribute("onClick", "gotoList()");
	t.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>" + p + "</B></FONT>");
	t.add(Break.line);

	f.add(t);

	return f;
    } // createLoginForm()

} // class PpmPasswordServlet

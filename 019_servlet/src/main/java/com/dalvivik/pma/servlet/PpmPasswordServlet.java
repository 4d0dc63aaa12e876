/*
 * Serves a change-password page. A GET request renders the form. A POST request checks that the
 * two new-password fields match, then passes the session's user name and old password, the new
 * password, the client address and a port to PasswordBean, and renders the outcome. renderPage
 * sets no-cache headers and builds the page through createPageBase, which picks an ONLOAD script
 * call. It then appends the form from createLoginForm through PpmMainServlet.addToPage. The
 * session attributes UserName and Password are read here, and Password is overwritten after a
 * successful change.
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

public class PpmPasswordServlet extends HttpServlet {

    public void init(ServletConfig config) throws ServletException {
	super.init(config);
    }

    public String getServletInfo() {
	return "Password Servlet";
    }

    public synchronized void destroy() {
	Code.debug("Destroyed");
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, java.io.IOException {
	// getSession(false) never creates a session, so a visitor without one gets a page that calls
	// gotoLogin on load; getrequest true keeps a logged-in GET from triggering the alert.
	renderPage(req,res,false,true,req.getSession(false));
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res)
	    throws ServletException, java.io.IOException {
	HttpSession session = null;
	session	= req.getSession(false);
	// Without a session the change is not attempted, and createPageBase sends the browser to the
	// login servlet.
	if (session == null) {
	    renderPage(req,res,false,false,session);
	}
	else {
	    String changeNew = req.getParameter("NewPassword");
	    String changeCommit = req.getParameter("NewPassword2");
	    // A missing field or any difference (for example "abc" against "abd") renders with changed
	    // false, so the page loads with doAlert.
	    if (changeNew == null ||
		changeCommit == null ||
		changeNew.compareTo(changeCommit)!=0) {
		renderPage(req,res,false,false,session);
	    }
	    else {
		// If PpmXmlPort is unset or not a number (for example "x"), parseInt throws and 8081 stays
		// in use.
		int intPort	= 8081;
		try {
		    intPort =
			Integer.parseInt(System.getProperty("PpmXmlPort", "8081"));
		} catch (Exception e) {
		    // keep the default port
		}
		
		String userName	= session.getAttribute("UserName").toString();
		PasswordBean passwordBean = new PasswordBean();
		passwordBean.setPort(intPort);
		passwordBean.setName(userName);
		passwordBean.setPassword(req.getParameter("NewPassword"));
		passwordBean.setOldPassword(session.getAttribute("Password").toString());
		passwordBean.setIpAddress(req.getRemoteAddr());
		// A result of "0" is handled as a rejected change and shows the alert; any other string
		// counts as success.
		if (passwordBean.readChangeResult("ChangePassword").equals("0")) {
		    renderPage(req,res,false,false,session);
		}
		else {
		    // Storing the new value means the next change on this session sends it as the old
		    // password.
		    session.setAttribute("Password", req.getParameter("NewPassword"));
		    renderPage(req,res,true,false,session);
		}
	    }
	}
    }

    
    private void renderPage(HttpServletRequest request, 
			    HttpServletResponse response,
			    boolean changed, boolean getrequest,
			    HttpSession session) 
	throws ServletException, IOException {
	response.setContentType("text/html");
	if(request.getProtocol().compareTo("HTTP/1.0") == 0) {
	    response.setHeader("Pragma", "no-cache");
	}
	else if (request.getProtocol().compareTo("HTTP/1.1") == 0) {
	    response.setHeader("Cache-Control", "no-cache");
	}
	response.setDateHeader("Expires", 0);
	PrintWriter writer			= response.getWriter();
	Page page = createPageBase(changed,getrequest,session);
	// The doPost calls here pass changed true only when a session exists, so the form is added on
	// every call.
	if (!changed || session != null) {
	    Form form = createLoginForm();
	    PpmMainServlet.addToPage(page,form);
	}
	page.write(writer);
	writer.flush();
    }
    
    Page createPageBase(boolean changed,
			boolean getrequest, HttpSession session) {
	Page page	= new Page();
	// A null session wins over all other flags. A GET with a session gets no ONLOAD, and a POST
	// with a session gets gotoList on success or doAlert on failure.
	if (session == null) {
	    page.attribute("ONLOAD", "gotoLogin()");
	}
	else if (!getrequest) {
	    if (changed) {
		page.attribute("ONLOAD", "gotoList()");
	    } else {
		page.attribute("ONLOAD", "doAlert()");
	    }
	}
	page.title("Change Password Page");
	page.attribute("TOPMARGIN", "0");
	page.attribute("LEFTMARGIN", "0");
	page.attribute("RIGHTMARGIN", "0");
	page.attribute("MARGINWIDTH", "0");
	page.attribute("MARGINHEIGHT", "0");
	page.attribute("STYLE", "margin: 0px");
	page.attribute("BGCOLOR", "#000000");
	page.attribute("text", "#010203");

	page.add(new Style("<!--\na {  text-decoration: none; \n     font-family: Verdana, Arial, Helvetica, sans-serif}\nA:hover{color:#FF0000;}\n-->\n"));
	// The script defines the gotoList, doAlert and gotoLogin functions that the ONLOAD attributes
	// and the Cancel button call, along with image swap helpers.
	page.add(new Script("<!--\nfunction MM_swapImgRestore() { //v2.0\n  if (document.MM_swapImgData != null)\n    for (var i=0; i<(document.MM_swapImgData.length-1); i+=2)\n      document.MM_swapImgData[i].src = document.MM_swapImgData[i+1];\n}\n\nfunction MM_preloadImages() { //v2.0\n  if (document.images) {\n    var imgFiles = MM_preloadImages.arguments;\n    if (document.preloadArray==null)\n       document.preloadArray = new Array();\n    var i = document.preloadArray.length;\n    with (document)\n       for (var j=0; j<imgFiles.length; j++)\n         if (imgFiles[j].charAt(0)!=\"#\"){\n            preloadArray[i] = new Image;\n            preloadArray[i++].src = imgFiles[j];\n         }\n  }\n}\n\nfunction MM_swapImage() { //v2.0\n  var i,j=0,objStr,obj,swapArray=new Array,\n      oldArray=document.MM_swapImgData;\n  for (i=0; i < (MM_swapImage.arguments.length-2); i+=3) {\n    objStr = MM_swapImage.arguments[(navigator.appName == 'Netscape')?i:i+1];\n    if ((objStr.indexOf('document.layers[')==0 && document.layers==null) ||\n\t(objStr.indexOf('document.all[')   ==0 && document.all   ==null))\n      objStr = 'document'+objStr.substring(objStr.lastIndexOf('.'),objStr.length);\n    obj = eval(objStr);\n    if (obj != null) {\n      swapArray[j++] = obj;\n      swapArray[j++] = (oldArray==null || oldArray[j-1]!=obj)?obj.src:oldArray[j];\n      obj.src = MM_swapImage.arguments[i+2];\n  } }\n  document.MM_swapImgData = swapArray; //used for restore\n}\nfunction gotoList() { //v2.0\n    window.location.replace('/servlet/com.dalvivik.pma.servlet.PpmMainServlet');\n  }\nfunction doAlert() { //v2.0\n    alert('Invalid Passwords Please Try Again');\n  }\nfunction gotoLogin() {\n  window.location.replace('/servlet/com.dalvivik.pma.servlet.PpmLoginServlet');\n  return true;\n  }\n//-->\n"));
	page.add("\n");

	return page;
    }
    

    /**
     * The form sets no action, so browsers post it back to this servlet's URL; the field names
     * NewPassword and NewPassword2 must match what doPost reads.
     */
    Form createLoginForm() {
	Form form 			= new Form();
	form.attribute("method", "post");

	Table table			= new Table().
	    cellPadding(3).cellSpacing(0);
	table.width("400");
	table.attribute("border", "0");
			
	table.newRow();
	table.newCell("COLSPAN=2 ALIGN=CENTER");
	table.cell().attribute("bgcolor", "#000000");
	table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>Change password</B></FONT>");

	table.newRow(); table.newCell("ALIGN=RIGHT");
	table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>New Password: </B></FONT>");

	table.newCell();
	Input passwordInput = new Input("Password", "NewPassword");
	passwordInput.setSize(20);
	table.add(passwordInput);

	table.newRow(); table.newCell("ALIGN=RIGHT");
	table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>Retype Password: </B></FONT>");

	table.newCell();
	Input commitInput = new Input("Password", "NewPassword2");
	commitInput.setSize(20);
	table.add(commitInput);

	table.newRow();
	table.newCell("COLSPAN=2 ALIGN=CENTER");

	// The input is turned into markup through string concatenation, so it is wrapped in the same
	// white bold font as the labels.
	Input submitInput = new Input("Submit", "Login", "Change Password");
	table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>" + submitInput + "</B></FONT>");

	table.newRow();
	table.newCell("COLSPAN=2 ALIGN=CENTER");

	Input cancelInput = new Input("Button", "Cancel", "Cancel");
	// Cancel is a plain button, not a submit, so it leaves through gotoList without posting the
	// form.
	cancelInput.attribute("onClick","gotoList()");
	table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>" + cancelInput + "</B></FONT>");
	table.add(Break.line);
	
	form.add(table);
	return form;
    }

}

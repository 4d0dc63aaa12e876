/*
 * Shows a change-password form and handles its submission for a logged-in session. GET always
 * renders the form. POST checks that the two new passwords match, sends the change through
 * PpmPasswordBean using the session's UserName and Password, and on success stores the new
 * password in the session. Every outcome goes through sendPage, whose flags choose the onload
 * script: gotoLogin when there is no session, gotoList (to /init) after a change, and doAlert
 * after a refused or mismatched entry.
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
	public PpmPasswordServlet() {
		super();
	}

	/**
	 * Initialize base object
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	public String getServletInfo() {
		return "Password Servlet";
	}

	/**
	 * Free resources
	 */
	public synchronized void destroy() {
		Code.debug("Destroyed");
	}

	/**
	 * doGet - process GET requests return change password page
	 */
	public void doGet(HttpServletRequest sreq, HttpServletResponse sres)
			throws ServletException, IOException {
		HttpSession session = sreq.getSession(false);
		// With first set to true, the page has no onload action unless the session is missing, so
		// a plain visit just shows the form.
		sendPage(sreq, sres, false, true, session); // nothing is allowed w/o
													// session
	}

	/**
	 * doPost - process POST requests
	 */
	public void doPost(HttpServletRequest sreq, HttpServletResponse sres)
			throws ServletException, IOException {
		String loggedin = "0";
		HttpSession session = sreq.getSession(false);
		if (session == null) {
			// Without a session, the page's onload sends the browser to /login.
			sendPage(sreq, sres, false, false, session);
		}
		else {
			// check that both new passwords match
			String NewPass = sreq.getParameter("NewPassword");
			String NewPass2 = sreq.getParameter("NewPassword2");
			// compareTo returns 0 only when the strings are equal character for character, so case
			// matters, and two empty fields also pass.
			if (NewPass != null && NewPass2 != null
					&& NewPass.compareTo(NewPass2) == 0) {
				int port = 8081;
				try {
					// An unset or non-numeric PpmXmlPort property leaves the port at 8081.
					port = Integer.parseInt(System.getProperty("PpmXmlPort",
							"8081"));
				} catch (Exception e) {
				}
				// The session must already hold UserName and Password attributes; calling toString
				// on a missing one throws NullPointerException.
				String user = session.getAttribute("UserName").toString();
				PpmPasswordBean password = new PpmPasswordBean();
				password.setPpmPort(port);
				password.setUserName(user);
				password.setUserPassword(sreq.getParameter("NewPassword"));
				password.setOldPassword(session.getAttribute("Password").toString());
				password.setIPaddress(sreq.getRemoteAddr());
				// Any answer other than "0" counts as success.
				loggedin = password.getXmlData("ChangePassword");
				if (loggedin.equals("0")) {
					sendPage(sreq, sres, false, false, session); // no answer from the host, or the change was refused
				} else {
					// Updating the session copy means the next change sends this value as the old
					// password.
					session.setAttribute("Password",
							sreq.getParameter("NewPassword"));
					sendPage(sreq, sres, true, false, session); // password changed
				}
			} else {
				sendPage(sreq, sres, false, false, session);
			}
		}
	}

	/**
	 * sendPage - actual page creation and transmission
	 */
	private void sendPage(HttpServletRequest sreq, HttpServletResponse sres,
			boolean passwordChanged, boolean first, HttpSession session)
			throws ServletException, IOException {
		sres.setContentType("text/html");
		if (sreq.getProtocol().compareTo("HTTP/1.0") == 0) {
			sres.setHeader("Pragma", "no-cache");
		} else if (sreq.getProtocol().compareTo("HTTP/1.1") == 0) {
			sres.setHeader("Cache-Control", "no-cache");
		}
		// An Expires value of 0 is the epoch, a date already in the past.
		sres.setDateHeader("Expires", 0);

		// Build page
		PrintWriter pout = sres.getWriter();
		Page page = createPageBase(passwordChanged, first, session);
		// The form is left out only when the password changed and there is no session.
		if ((passwordChanged == false) || (session != null)) {
			// Build form
			Form form = createLoginForm();

			// add form to page
			PpmMainServlet.addToPage(page, form);
		}

		// write page
		page.write(pout);
		pout.flush();
	}

	/**
	 * createPageBase
	 */
	Page createPageBase(boolean passwordChanged, boolean first, HttpSession session) {
		// Create page and set attributes
		Page page = new Page();
		// A missing session always sets gotoLogin, whatever the flags say. With a session, a first
		// visit gets no onload action; otherwise the page uses gotoList after a change and doAlert
		// after a failure.
		if (session == null) {
			page.attribute("ONLOAD", "gotoLogin()");
		} else if (!(first)) {
			if (passwordChanged) {
				page.attribute("ONLOAD", "gotoList()");
			} else {
				page.attribute("ONLOAD", "doAlert()");
			}
		}

		page.addHeader("<meta content=\"text/html;charset=utf-8\" />");

		page.title("Change Password Page");
		page.attribute("TOPMARGIN", "0");
		page.attribute("LEFTMARGIN", "0");
		page.attribute("RIGHTMARGIN", "0");
		page.attribute("MARGINWIDTH", "0");
		page.attribute("MARGINHEIGHT", "0");
		page.attribute("STYLE", "margin: 0px");
		page.attribute("BGCOLOR", "#000000");
		// The body text is near-black on a black background, so the form labels set their own
		// white font.
		page.attribute("text", "#010203");

		// Add styles to page
		page.add(new Style("<!--" + '\n' + "a {  text-decoration: none; "
				+ '\n' + "     font-family: Verdana, Arial, Helvetica, sans-serif}"
				+ '\n' + "A:hover{color:#FF0000;}" + '\n' + "-->" + '\n'));
		// Add javascript code to page
		page.add(new Script(
				"<!--"
						+ '\n'
						+ "function MM_swapImgRestore() { //v2.0"
						+ '\n'
						+ "  if (document.MM_swapImgData != null)"
						+ '\n'
						+ "    for (var i=0; i<(document.MM_swapImgData.length-1); i+=2)"
						+ '\n'
						+ "      document.MM_swapImgData[i].src = document.MM_swapImgData[i+1];"
						+ '\n'
						+ "}"
						+ '\n'
						+ ""
						+ '\n'
						+ "function MM_preloadImages() { //v2.0"
						+ '\n'
						+ "  if (document.images) {"
						+ '\n'
						+ "    var imgFiles = MM_preloadImages.arguments;"
						+ '\n'
						+ "    if (document.preloadArray==null)"
						+ '\n'
						+ "       document.preloadArray = new Array();"
						+ '\n'
						+ "    var i = document.preloadArray.length;"
						+ '\n'
						+ "    with (document)"
						+ '\n'
						+ "       for (var j=0; j<imgFiles.length; j++)"
						+ '\n'
						+ "         if (imgFiles[j].charAt(0)!=\"#\"){"
						+ '\n'
						+ "            preloadArray[i] = new Image;"
						+ '\n'
						+ "            preloadArray[i++].src = imgFiles[j];"
						+ '\n'
						+ "         }"
						+ '\n'
						+ "  }"
						+ '\n'
						+ "}"
						+ '\n'
						+ ""
						+ '\n'
						+ "function MM_swapImage() { //v2.0"
						+ '\n'
						+ "  var i,j=0,objStr,obj,swapArray=new Array,"
						+ '\n'
						+ "      oldArray=document.MM_swapImgData;"
						+ '\n'
						+ "  for (i=0; i < (MM_swapImage.arguments.length-2); i+=3) {"
						+ '\n'
						+ "    objStr = MM_swapImage.arguments[(navigator.appName == 'Netscape')?i:i+1];"
						+ '\n'
						+ "    if ((objStr.indexOf('document.layers[')==0 && document.layers==null) ||"
						+ '\n'
						+ "	(objStr.indexOf('document.all[')   ==0 && document.all   ==null))"
						+ '\n'
						+ "      objStr = 'document'+objStr.substring(objStr.lastIndexOf('.'),objStr.length);"
						+ '\n'
						+ "    obj = eval(objStr);"
						+ '\n'
						+ "    if (obj != null) {"
						+ '\n'
						+ "      swapArray[j++] = obj;"
						+ '\n'
						+ "      swapArray[j++] = (oldArray==null || oldArray[j-1]!=obj)?obj.src:oldArray[j];"
						+ '\n'
						+ "      obj.src = MM_swapImage.arguments[i+2];"
						+ '\n'
						+ "  } }"
						+ '\n'
						+ "  document.MM_swapImgData = swapArray; //used for restore"
						+ '\n'
						+ "}"
						+ '\n'
						+ "function gotoList() { //v2.0"
						+ '\n'
						+ "    window.location.replace('/init');"
						+ '\n'
						+ "  }"
						+ '\n'
						+ "function doAlert() { //v2.0"
						+ '\n'
						+ "    alert('Invalid Passwords Please Try Again');"
						+ '\n'
						+ "  }"
						+ '\n'
						+ "function gotoLogin() {"
						+ '\n'
						+ "  window.location.replace('/login');"
						+ '\n'
						+ "  return true;"
						+ '\n'
						+ "  }"
						+ '\n'
						+ "//-->"
						+ '\n'));
		page.add("\n");
		return (page);
	}

	/**
	 * createLoginForm
	 */
	Form createLoginForm() {
		// Create form
		Form form = new Form();
		// With no action attribute, the browser posts back to this page's own URL, where doPost
		// handles the submission.
		form.attribute("method", "post");

		Table table = new Table().cellPadding(3).cellSpacing(0);
		table.width("400");
		table.attribute("border", "0");
		table.newRow();
		table.newCell("COLSPAN=2 ALIGN=CENTER");
		table.cell().attribute("bgcolor", "#000000");
		table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>Change password</B></FONT>");
		table.newRow();
		table.newCell("ALIGN=RIGHT");
		table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>New Password: </B></FONT>");
		table.newCell();
		// The field names NewPassword and NewPassword2 are the parameter names that doPost reads.
		Input newpassword = new Input("Password", "NewPassword");
		newpassword.setSize(20);
		table.add(newpassword);
		table.newRow();
		table.newCell("ALIGN=RIGHT");
		table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>Retype Password: </B></FONT>");
		table.newCell();
		Input newpassword2 = new Input("Password", "NewPassword2");
		newpassword2.setSize(20);
		table.add(newpassword2);
		table.newRow();
		table.newCell("COLSPAN=2 ALIGN=CENTER");
		// String concatenation turns the button into markup inside the FONT and B tags.
		Input button = new Input("Submit", "Login", "Change Password");
		table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>" + button
				+ "</B></FONT>");
		table.newRow();
		table.newCell("COLSPAN=2 ALIGN=CENTER");
		Input button1 = new Input("Button", "Cancel", "Cancel");
		// gotoList is defined in the script that createPageBase adds, so this Cancel button only
		// works on pages built there.
		button1.attribute("onClick", "gotoList()");
		table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>" + button1
				+ "</B></FONT>");
		table.add(Break.line);

		form.add(table);
		return form;
	}
}

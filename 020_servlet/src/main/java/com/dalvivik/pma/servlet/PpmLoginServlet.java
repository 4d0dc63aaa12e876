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
 *  <p>
 *  HTTP Servlet for login
 *  <br>
 */
public class PpmLoginServlet extends HttpServlet {

    /**
     *	Initializes the servlet
     *  @param config ServletConfig
     *  @exception ServletException
     */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

    /**
     *	Gets the string that shows the Servlet's Information
     *  @return String containing the Servlet's Information
     */
	public String getServletInfo() {
		return "Login Servlet";
	}

    /**
     *	Logs that the servlet was destroyed.
     */
	public synchronized void destroy() {
		Code.debug("Destroyed");
	}

    /**
     *	Processes a GET request.
     *  @param request HttpServletRequest 
     *  @param response HttpServletResponse
     *  @exception ServletException
     *  @exception IOException
     */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET only shows the empty form. Status "0" here just selects the form, and noAlert
		// suppresses the alert.
		sendLoginPage(request, response, "0", true);
	}

    /**
     *	Processes a POST request
     *  @param request HttpServletRequest 
     *  @param response HttpServletResponse
     *  @exception ServletException
     *  @exception IOException
     */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// This value is passed to sendLoginPage as the status, which selects the ONLOAD script and
		// whether the form is shown.
		String passed = "0"; //0 = login fail, 1 = IP fail, 2= login ok

		// The session is created here so it can be invalidated on every failure path or filled in
		// on success.
		HttpSession session = request.getSession(true); // Get current session

		String name = request.getParameter("UserName");
		String password = request.getParameter("Password");
		// A missing field is treated as a failed login. The session is invalidated and the form is
		// shown again with the invalid-login alert.
		if (name == null || password == null) {
			session.invalidate(); // kill session
			sendLoginPage(request, response, passed, false);
			return;
		}
		name = name.trim();
		password = password.trim();
		LoginBean lBean = new LoginBean();

		int port = 8081;
		try
		{
			port = Integer.parseInt(System.getProperty("PpmXmlPort", "8081"));
		}
		catch (Exception pe)
		{
			port = 8081;
		}
		lBean.setPort(port);

		lBean.setName(request.getParameter("UserName"));
		lBean.setPassword(request.getParameter("Password"));
		// The client's remote address goes to the login check, which can reject the client by
		// address with code "1".
		lBean.setIpAddress(request.getRemoteAddr());

		// The result codes are "0" for a bad name or password and "1" for a rejected client
		// address. Any other value is the user's privilege level and is stored in the session.
		String errCode = lBean.parseLoginResult("UserLogin");
		if (errCode.equals("0")) { // Invalid username/Password
			session.invalidate(); // kill session
			sendLoginPage(request, response, "0", false);
		} else if (errCode.equals("1")) { // Invalid IP address
			session.invalidate(); // kill session
			sendLoginPage(request, response, "1", false);
		} else { // Success
			session.setAttribute("UserName", request.getParameter("UserName"));
			session.setAttribute("Password", request.getParameter("Password"));
			// PpmOpPanelServlet reads the attribute "Privilege" by this name and accepts only "20"
			// or "30". Renaming the attribute or changing these codes changes who can open the
			// operator panel.
			session.setAttribute("Privilege", errCode); // code is the privilege
			sendLoginPage(request, response, "2", false);
		}
	}

    /**
     *	Helper method sends out the login page
     *  @param request HttpServletRequest
     *  @param response HttpServletResponse
     *  @param status the last status of logging in
     *  @param noAlert flag to leave out the alert
     *  @exception ServletException
     *  @exception IOException
     */
	private void sendLoginPage(HttpServletRequest request, HttpServletResponse response, String status, boolean noAlert)
			throws ServletException, IOException {

		response.setContentType("text/html");

		//Do not cache the browser page.
		if (request.getProtocol().compareTo("HTTP/1.0") == 0) {
			response.setHeader("Pragma", "no-cache");
		} else if (request.getProtocol().compareTo("HTTP/1.1") == 0) {
			response.setHeader("Cache-Control", "no-cache");
		}
		response.setDateHeader("Expires", 0);

		PrintWriter pw = response.getWriter();

		Page page = createPageBase(status, noAlert);

		// The form is added only for failed statuses. On success the page holds only the scripts,
		// and gotoList runs on load.
		if (status.equals("0") || status.equals("1")) {
			PpmMainServlet.addToPage(page, createLoginForm());
		}

		page.write(pw);
		pw.flush();
	}

    /**
     *	Creates the login page with its style and scripts.
     *  @param status the last status of logging in
     *  @param noAlert flag to leave out the alert
     *  @return the login Page
     */
	Page createPageBase(String status, boolean noAlert) {
		Page pageBase = new Page();
		// With noAlert set, no ONLOAD handler is added. The first GET therefore shows the form
		// without an "invalid login" alert.
		if (!noAlert) {
			if (status.equals("2")) { // successful login
				// gotoList uses location.replace, so the login page is not kept in the browser
				// history after a redirect to PpmMainServlet.
				pageBase.attribute("ONLOAD", "gotoList()");
			} else if (status.equals("1")) { // Failed, invalid IP address
				pageBase.attribute("ONLOAD", "doAlert1()");
			} else { // Failed, invalid user/Password
				pageBase.attribute("ONLOAD", "doAlert()");
			}
		}
		pageBase.title("Login Page");

		// Set the body (page) margins
		pageBase.attribute("TOPMARGIN", "0");
		pageBase.attribute("LEFTMARGIN", "0");
		pageBase.attribute("RIGHTMARGIN", "0");
		pageBase.attribute("MARGINWIDTH", "0");
		pageBase.attribute("MARGINHEIGHT", "0");
		pageBase.attribute("STYLE", "margin: 0px");

		pageBase.attribute("BGCOLOR", "#000000"); //Make the background dark
		pageBase.attribute("text", "#010203");

		// <style> code for anchor tags to remove underlining and make them red on mouse over.  
		pageBase.add(new Style(
				"<!--\n"
					+ "a {  text-decoration: none; \n     font-family: Verdana, Arial, Helvetica, sans-serif}\n"
					+ "A:hover{color:#FF0000;}\n"
					+ "-->\n"));

		// The following script is for swapping images and for the login redirect and alerts.
		pageBase.add(new Script(
				"<!--\n"
					+ "function MM_swapImgRestore() { //v2.0\n"
					+ "  if (document.MM_swapImgData != null)\n"
					+ "    for (var i=0; i<(document.MM_swapImgData.length-1); i+=2)\n"
					+ "      document.MM_swapImgData[i].src = document.MM_swapImgData[i+1];\n"
					+ "}\n"
					+ "\n"
					+ "function MM_preloadImages() { //v2.0\n"
					+ "  if (document.images) {\n"
					+ "    var imgFiles = MM_preloadImages.arguments;\n"
					+ "    if (document.preloadArray==null)\n"
					+ "       document.preloadArray = new Array();\n"
					+ "    var i = document.preloadArray.length;\n"
					+ "    with (document)\n"
					+ "       for (var j=0; j<imgFiles.length; j++)\n"
					+ "         if (imgFiles[j].charAt(0)!=\"#\"){\n"
					+ "            preloadArray[i] = new Image;\n"
					+ "            preloadArray[i++].src = imgFiles[j];\n"
					+ "         }\n"
					+ "  }\n"
					+ "}\n"
					+ "\n"
					+ "function MM_swapImage() { //v2.0\n"
					+ "  var i,j=0,objStr,obj,swapArray=new Array,\n"
					+ "      oldArray=document.MM_swapImgData;\n"
					+ "  for (i=0; i < (MM_swapImage.arguments.length-2); i+=3) {\n"
					+ "    objStr = MM_swapImage.arguments[(navigator.appName == 'Netscape')?i:i+1];\n"
					+ "    if ((objStr.indexOf('document.layers[')==0 && document.layers==null) ||\n"
					+ "\t(objStr.indexOf('document.all[')   ==0 && document.all   ==null))\n"
					+ "      objStr = 'document'+objStr.substring(objStr.lastIndexOf('.'),objStr.length);\n"
					+ "    obj = eval(objStr);\n"
					+ "    if (obj != null) {\n"
					+ "      swapArray[j++] = obj;\n"
					+ "      swapArray[j++] = (oldArray==null || oldArray[j-1]!=obj)?obj.src:oldArray[j];\n"
					+ "      obj.src = MM_swapImage.arguments[i+2];\n"
					+ "  } }\n"
					+ "  document.MM_swapImgData = swapArray; //used for restore\n"
					+ "}\n"
					+ "function gotoList() { //v2.0\n"
					+ "    window.location.replace('/servlet/com.dalvivik.pma.servlet.PpmMainServlet');\n"
					+ "  }\n"
					+ "function doAlert() { //v2.0\n"
					+ "    alert('Invalid Login Please Try Again');\n"
					+ "  }\n"
					+ "function doAlert1() { //v2.0\n"
					+ "    alert('Invalid IP Address, Please Contact Your Administrator');\n"
					+ "  }\n"
					+ "//-->\n"));
		pageBase.add("\n");

		return pageBase;
	}

    /**
     *	Creates the login form.
     *  @return login Form
     */
	Form createLoginForm() {
		Form form = new Form();
		form.attribute("method", "post");

		Input input;

		Table table = new Table().cellPadding(3).cellSpacing(0);
		table.width("400");
		table.attribute("border", "0");

		table.newRow();
		// The title cell spans both columns of the label and input rows below.
		table.newCell("COLSPAN=2 ALIGN=CENTER");
		table.cell().attribute("bgcolor", "#000000");
		table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>Login to access a remote printer manager</B></FONT>");

		table.newRow();
		table.newCell("ALIGN=RIGHT");
		table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>User: </B></FONT>");
		table.newCell();
		// The names UserName and Password must match the getParameter calls in doPost.
		input = new Input("Text", "UserName");
		input.setSize(20);
		table.add(input);

		table.newRow();
		table.newCell("ALIGN=RIGHT");
		table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>Password: </B></FONT>");
		table.newCell();
		input = new Input("Password", "Password");
		input.setSize(20);
		table.add(input);

		table.newRow();
		table.newCell("COLSPAN=2 ALIGN=CENTER");
		input = new Input("Submit", "Login", "Login");
		// The submit input is turned into a string so it can sit inside the font markup.
		table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>" + input + "</B></FONT>");
		table.add(Break.line);

		form.add(table);
		return form;
	}

}

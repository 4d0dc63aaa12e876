/*
 * Runs the login step of the web interface. A GET shows the login form. A POST sends the user
 * name, password and client address to a LoginBean, which is pointed at the port from the
 * PpmXmlPort system property, and reads back a result. The reply "0" or "1" rejects the login: the
 * session is dropped and the form is shown again with an alert. Any other reply is stored as the
 * session's privilege, and the page sent back holds no form. Instead its onload handler replaces
 * the location with the main servlet.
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

public class PpmLoginServlet extends HttpServlet {
 
  public void init(ServletConfig config) throws ServletException {
 	super.init(config);
  }

  public String getServletInfo() {
    return "Login Servlet";
  }

  public synchronized void destroy(){
    Code.debug("Destroyed");
  } 
  
  /**
   * Passing loopLoginPage as true makes createPageBase set no ONLOAD handler, while flag "0" still
   * makes sendLoginPage add the form, so a plain login page appears with no alert.
   */
  public void doGet(HttpServletRequest req,HttpServletResponse res)
       throws ServletException, IOException { 
  	sendLoginPage(req,res,"0",true);
  }
 
  public void doPost(HttpServletRequest req,HttpServletResponse res)
  		throws ServletException, IOException {
  	String errorFlag="0";  //0 is failed logon, 1 is invalid host
  	int port = 8081;
  	
    // The session is created here if absent, so each failing branch below invalidates it and a
    // session survives only a successful login.
    HttpSession session = req.getSession(true); 
    String username=req.getParameter("UserName");
    String password=req.getParameter("Password");
    
    // A POST missing either field is handled like a wrong password: flag "0" with loopLoginPage
    // false, so the page alerts and offers the form again.
    if  ((username==null)||(password==null)){
    	session.invalidate();
    	sendLoginPage(req,res,"0",false);
    } 
    else{
      username=username.trim();
      password=password.trim();
  
      LoginBean loginbean=new LoginBean(); 
  
		// A missing or non-numeric PpmXmlPort property makes parseInt throw or fall back, so the
		// port stays 8081.
		try {
			port = Integer.parseInt(System.getProperty("PpmXmlPort", "8081"));
		}
		catch (Exception e) {
			// leave default
		}
      	loginbean.setPort(port); 
      	loginbean.setName(req.getParameter("UserName"));
      	loginbean.setPassword(req.getParameter("Password"));
      	loginbean.setIpAddress(req.getRemoteAddr());
  		// The reply is read as a code: "0" means the credentials failed, "1" means the client
  		// address was refused, and any other string is kept as the privilege level.
  		String tmpresult = (String)loginbean.readLoginResult("UserLogin"); 
 	  
  		if (tmpresult.equals("0")){//if password failed
    		session.invalidate();
    		sendLoginPage(req,res,"0",false);
  		} 
  		else if (tmpresult.equals("1")){//if host failed
    		session.invalidate(); 
    		sendLoginPage(req,res,"1",false); 
  		}
  		else {
    		// These three attributes are set only on this path; PpmMainServlet's menu form reads
    		// UserName back from the session.
    		session.setAttribute("UserName", req.getParameter("UserName"));
    		session.setAttribute("Password", req.getParameter("Password"));
		    session.setAttribute("Privilege", tmpresult);
    		// With flag "2" no form is added, and the onload gotoList call replaces the browser
    		// location with the main servlet's URL.
    		sendLoginPage(req,res,"2",false);
  		}
	}
  }
  
  /**
   * errorFlag is "0" for bad login, "1" for refused host and "2" for success, and loopLoginPage is
   * true only when called from doGet.
   */
  private void sendLoginPage(HttpServletRequest req, 
  		HttpServletResponse response,String errorFlag,
  		boolean loopLoginPage) throws ServletException, IOException {
		response.setContentType("text/html");
		// compareTo returning 0 is an exact match, so any other protocol string gets neither
		// no-cache header, though Expires is still set. The headers must be set before the writer
		// is obtained and the page is written.
		if ( req.getProtocol().compareTo( "HTTP/1.0" ) == 0) {
			response.setHeader("Pragma","no-cache");
		} 
		else if ( req.getProtocol().compareTo( "HTTP/1.1" ) == 0) {
			response.setHeader("Cache-Control","no-cache");
		}
		response.setDateHeader("Expires", 0);	
		PrintWriter out = response.getWriter();
		Page page = createPageBase(errorFlag,loopLoginPage);
		// The login form is added only for the two failure flags; the success page carries only
		// the head, styles and scripts.
		if (errorFlag.equals("0")||errorFlag.equals("1")) {
			PpmMainServlet.addToPage(page, createLoginForm());
		}
      	page.write(out);
    	out.flush();
  }

  /**
   * Without the loop flag, ONLOAD picks gotoList for "2" and doAlert1 for "1"; "0" and any
   * unexpected flag fall through to doAlert.
   */
  Page createPageBase(String errorFlag, boolean loopLoginPage) {
  	 	Page page= new Page();
  	  	if (!loopLoginPage){
			  	if (errorFlag.equals("2"))
        			page.attribute("ONLOAD", "gotoList()");
    	   		else if (errorFlag.equals("1"))
        			page.attribute("ONLOAD", "doAlert1()");
      		   	else
        			page.attribute("ONLOAD", "doAlert()");
  		}
  	   	page.title("Login Page");
  	   	page.attribute("TOPMARGIN", "0");
  	   	page.attribute("LEFTMARGIN","0");
  	   	page.attribute("RIGHTMARGIN","0");
  	   	page.attribute("MARGINWIDTH","0");
  	   	page.attribute("MARGINHEIGHT","0");
  	   	page.attribute("STYLE","margin: 0px");
  	   	page.attribute("BGCOLOR","#000000");
  	   	page.attribute("text","#010203");  

  	   	page.add(new Style("<!--\n" +
      		"a {  text-decoration: none; \n" +
      		"     font-family: Verdana, Arial, Helvetica, sans-serif}\n" +
      		"A:hover{color:#FF0000;}\n" +
      		"-->\n"));

  		page.add(new Script(
      		"<!--\n" +
      		"function MM_swapImgRestore() { //v2.0\n" +
      		"  if (document.MM_swapImgData != null)\n" +
      		"    for (var i=0; i<(document.MM_swapImgData.length-1); i+=2)\n" +
      		"      document.MM_swapImgData[i].src = document.MM_swapImgData[i+1];\n" +
      		"}\n" +
      		"\n" +
      		"function MM_preloadImages() { //v2.0\n" +
      		"  if (document.images) {\n" +
      		"    var imgFiles = MM_preloadImages.arguments;\n" +
      		"    if (document.preloadArray==null)\n" +
      		"       document.preloadArray = new Array();\n" +
      		"    var i = document.preloadArray.length;\n"+
      		"    with (document)\n" +
      		"       for (var j=0; j<imgFiles.length; j++)\n" +
      		"         if (imgFiles[j].charAt(0)!=\"#\"){\n" +
      		"            preloadArray[i] = new Image;\n" +
      		"            preloadArray[i++].src = imgFiles[j];\n" +
      		"         }\n" +
     		"  }\n" +
      		"}\n" +
      		"\n" +
      		"function MM_swapImage() { //v2.0\n" +
      		"  var i,j=0,objStr,obj,swapArray=new Array,\n" +
      		"      oldArray=document.MM_swapImgData;\n" +
      		"  for (i=0; i < (MM_swapImage.arguments.length-2); i+=3) {\n" +
      		"    objStr = MM_swapImage.arguments[(navigator.appName == 'Netscape')?i:i+1];\n" +
      		"    if ((objStr.indexOf('document.layers[')==0 && document.layers==null) ||\n" +
      		"\t(objStr.indexOf('document.all[')   ==0 && document.all   ==null))\n" +
      		"      objStr = 'document'+objStr.substring(objStr.lastIndexOf('.'),objStr.length);\n" +
      		"    obj = eval(objStr);\n"+
      		"    if (obj != null) {\n" +
      		"      swapArray[j++] = obj;\n" +
      		"      swapArray[j++] = (oldArray==null || oldArray[j-1]!=obj)?obj.src:oldArray[j];\n" +
      		"      obj.src = MM_swapImage.arguments[i+2];\n"+
      		"  } }\n" +
      		"  document.MM_swapImgData = swapArray; //used for restore\n" +
      		"}\n" +
      		"function gotoList() { //v2.0\n" +
      		"    window.location.replace('/servlet/com.dalvivik.pma.servlet.PpmMainServlet');\n" +
      		"  }\n" +
      		"function doAlert() { //v2.0\n" +
      		"    alert('Invalid Login Please Try Again');\n" +
      		"  }\n" +
      		"function doAlert1() { //v2.0\n" +
      		"    alert('Invalid IP Address, Please Contact Your Administrator');\n" +
      		"  }\n" +
      		"//-->\n"));
   		page.add("\n");
   		return page;
 	}
  
  	/**
  	 * The form has no action attribute, so it posts to the current URL, which is this servlet. Its
  	 * input names UserName and Password must match the names doPost reads.
  	 */
  	Form createLoginForm(){
    	Form form=new Form();
    	form.attribute("method", "post");

    	Table table=new Table().cellPadding(3).cellSpacing(0);
    	table.width("400");
    	table.attribute("border", "0");

    	table.newRow();
    	table.newCell("COLSPAN=2 ALIGN=CENTER");
    	table.cell().attribute("bgcolor","#000000");
    	table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>Login to access a remote printer manager</B></FONT>");

    	table.newRow();
    	table.newCell("ALIGN=RIGHT");
    	table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>User: </B></FONT>");

    	table.newCell();
    	Input input=new Input("Text","UserName");
    	input.setSize(20);
    	table.add(input);

    	table.newRow();
    	table.newCell("ALIGN=RIGHT");
    	table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>Password: </B></FONT>");

    	table.newCell();
    	input=new Input("Password","Password");
    	input.setSize(20);
    	table.add(input);

    	table.newRow();
    	table.newCell("COLSPAN=2 ALIGN=CENTER");
    	input=new Input("Submit",
    		"Login","Login");
    	table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>"+
    	input+
    	"</B></FONT>");
    	table.add(Break.line);

    	form.add(table);
    	return form;
  	}
}

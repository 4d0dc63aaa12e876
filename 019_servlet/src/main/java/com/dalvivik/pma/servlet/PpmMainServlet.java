/*
 * Renders the main menu page and also holds static page-building helpers that other servlets call
 * to frame their pages. A GET with no existing session sends a page whose onload script replaces
 * the location with the login servlet. With a session it adds a form holding buttons for the
 * printer list and password pages and a Logout submit. A POST carrying Logout invalidates the
 * session first, so the same rendering then sends the login redirect. The static oem field is
 * shared by the helpers, and each helper that branches on it first re-reads it from the OemType
 * property.
 */
package com.dalvivik.pma.servlet;

import com.mortbay.HTML.Break;
import com.mortbay.HTML.Font;
import com.mortbay.HTML.Form;
import com.mortbay.HTML.Image;
import com.mortbay.HTML.Input;
import com.mortbay.HTML.Link;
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

public class PpmMainServlet extends HttpServlet {
	/**
	 * Its value is replaced in init and again by each static helper that reads OemType, so it only
	 * holds the default until one of those runs.
	 */
	static  String oem = "standard";
	/**
	 * Unlike oem, this is read once when the class loads, so a later change to OemProduct is not
	 * seen.
	 */
	static  String product = System.getProperty("OemProduct", "PPE");
 
	public void init(ServletConfig config) throws ServletException {
 		super.init(config);
 		oem = System.getProperty("OemType", "standard");  
	}

	public String getServletInfo() {
		return "Main Servlet";
	}

	public synchronized void destroy() {
		Code.debug("Destroyed");
	}

	/**
	 * The Logout submit button made by createMainForm sends the parameter named "Logout". After
	 * invalidation, doGet finds no session and renders the redirect to login.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
		if (req.getParameter("Logout") != null) {
			HttpSession session = req.getSession(false);
			if (session!=null){
				session.invalidate();
			}
		}
		doGet(req,res);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse response)
	throws ServletException, IOException {
		response.setContentType("text/html");

    	if ( req.getProtocol().compareTo( "HTTP/1.0" ) == 0) {
        	response.setHeader("Pragma","no-cache");
		}
        else if ( req.getProtocol().compareTo( "HTTP/1.1" ) == 0) {
        	response.setHeader("Cache-Control","no-cache");
        }

    	response.setDateHeader("Expires", 0); 
      	PrintWriter out = response.getWriter();
		// Passing false stops a session from being created here, so null means the user has not
		// logged in.
		HttpSession session = req.getSession(false);// get session

		Page page = createPageBase(session);

		if (session != null){
			PpmMainServlet.addToPage(page, createMainForm(session));
		}
		page.write(out);
		out.flush();
	}

	/**
	 * Only a request with no session gets the ONLOAD gotoLogin handler; a logged-in page loads
	 * with no handler.
	 */
	Page createPageBase(HttpSession session) {
		Page page = new Page();
		if (session == null){
			page.attribute("ONLOAD", "gotoLogin()");
		}   	 	
		page.title("Main Page");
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

		// MM_swapImage reads its arguments in triples: the Netscape object name, the other-browser
		// name and the new src. It saves object and old-src pairs in document.MM_swapImgData so
		// that MM_swapImgRestore can put them back. gotoLogin uses location.replace, so the
		// redirect page is not kept in history.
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
		"function gotoLogin() {\n" +
		"  window.location.replace('/servlet/com.dalvivik.pma.servlet.PpmLoginServlet');\n" +
		"  return true;\n"+
		"  }\n"+
		"function gotoList() {\n" +
		"  window.location = '/servlet/com.dalvivik.pma.servlet.PpmPrinterListServlet?type=sortErrors';\n" +
		"  return true;\n" +
		"  }\n"+
		"function gotoPassword() { //v2.0\n" +
		"    window.location = '/servlet/com.dalvivik.pma.servlet.PpmPasswordServlet';\n" +
		"  }\n" +
		"//-->\n"));
   	page.add("\n");
   	return page;
 }

	/**
	 * Only the Logout input is a submit that posts back here. The other two are plain buttons that
	 * move to another page through script.
	 */
	Form createMainForm(HttpSession session) {
		Form form = new Form();
		form.attribute("method", "post");

		Table table=new Table().cellPadding(3).cellSpacing(0);
		table.width("400");
		table.attribute("border", "0");

		table.newRow();
		table.newCell("COLSPAN=2 ALIGN=CENTER");
		table.cell().attribute("bgcolor","#000000");

		// This needs the session to hold a UserName attribute, which PpmLoginServlet sets on
		// success; if the attribute is absent, toString throws NullPointerException.
		String userName = session.getAttribute("UserName").toString();
		table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>Please select desired page</B></FONT>");

		table.newRow();
		table.newCell("COLSPAN=2 ALIGN=CENTER");
		Input input=new Input("Button","Printer", "Printer List Page");
		input.attribute("onClick", "gotoList()");
		table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>"+
		input+
		"</B></FONT>");
		table.add(Break.line);

		table.newRow();
		table.newCell("COLSPAN=2 ALIGN=CENTER");
		input=new Input("Button","Password", "Change Password Page");
		input.attribute("onClick","gotoPassword()");
		table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>"+
		input+
		"</B></FONT>");
		table.add(Break.line);

		table.newRow();    	
		table.newCell("COLSPAN=2 ALIGN=CENTER");
		input=new Input("Submit", "Logout", "Logout");
		table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>"+
		input+
		"</B></FONT>");
		table.add(Break.line);

		form.add(table);

		return form;
	}

	/** 
 		* createBaseTable - creates the basic table structure of the page
 		* @return Table - the table object that structures the page
 		**/
	static Table createBaseTable() {
    	//create layout table
    	Table table=new Table().cellPadding(0).cellSpacing(0);
    	table.width("100%");
    	table.attribute("border", "0");
    	
    	// Fill first row with the top image
    	table.newRow();
    	// The top image is forced to 440x52 whichever file getTopImage chose. The non-standard
    	// branches of addToPage use 468x55 instead.
    	Image topImage = getTopImage();
    	topImage.attribute("border", "0");
    	topImage.width(440);
    	topImage.height(52);
    	table.add(topImage);
    	table.add(Break.line);

		return(table);
	}

	/** 
 		* createBottomTable - creates the table for the bottom of the page
 		* @return Table - the table object that represents the bottom of the page
 		**/
	static Table createBottomTable() {
		//create layout table
		Table table = new Table().cellPadding(0).cellSpacing(0);
    	table.width("100%");
    	table.attribute("border", "0");

    	// Add the row that will hold the footer banner
    	table.newRow();
    	table.newCell();
	
		return(table);
	}



	/** 
 		* createTopMenu - adds the top menu to a page for the standard OEM type
 		* @param thispage - a Page object to be worked on
 		**/
	static void createTopMenu(Page thispage) {
		// The menu is added only when OemType is "standard"; other types get nothing.
		oem = System.getProperty("OemType", "standard");
		if (oem.equals("standard")) {
			thispage.add(createTopMenu());
		}
	}


	/**
	 * creates the top menu
 		**/
	static Table createTopMenu() {
		// There are three rollover links of widths 57, 72 and 83, 212 pixels in all. Each image
		// name (Image20 to Image22) must be unique, because the mouse-over script finds the image
		// by document.<name>.
		Table menu = new Table().cellPadding(0).cellSpacing(0);
		menu.width("100%");
		menu.attribute("border", "0");
		menu.newRow();
		menu.newCell();

		menu.add(createRolloverLink(
    	  		"/images/barup-home.gif",
    	  		"/images/barover-home.gif",
    	  		"Image20",
    	  		"com.dalvivik.pma.servlet.PpmMainServlet",
    	  		57)); 
		menu.add(createRolloverLink(
    	  		"/images/barup-company.gif",
    	  		"/images/barover-company.gif",
    	  		"Image21",
    	  		"//www.vendor.example",
    	  		72));   
		menu.add(createRolloverLink(
    	  		"/images/barup-contact.gif",
    	  		"/images/barover-contact.gif",
    	  		"Image22",
    	  		"//www.vendor.example/public/contact/contactinformation.aspx",
    	  		83));   
		menu.add(Break.line);

		// Two line breaks are followed by a 4x4 spacer image, which sets the gap below the link
		// bar.
		menu.add(Break.line);

    	// Add spacer image
    	Image img=new Image("/images/4x4.gif");
    	img.width(4);
    	img.height(4);
    	menu.add(img);
		return menu;
	}

	/**
	 * This builds a one-cell menu 117 pixels wide, top-aligned on a dark background, that starts
	 * with a bold "Lookup:" label.
	 */
	Table createLeftMenu(){
		Table menu=new Table().cellPadding(0).cellSpacing(0);
		menu.width("100%");
		menu.attribute("border", "0");
		menu.newRow();
		menu.newCell();
		menu.cell().width(117);
		menu.cell().attribute("valign","top");
		menu.cell().attribute("bgcolor","#00006B");
			
		// Put Lookup text at top
		Font font=new Font(2);
		font.face("Verdana, Arial, Helvetica, sans-serif");
    	font.attribute("color", "#FFFFFF");
		menu.nest(new Font());		
		menu.add("<b>Lookup:</b>");
		menu.add(Break.line);
		return menu;
	}


	/**
	 * addBottomImg - adds the bottom copyright image to a page
 	 * @param thispage - a Page object to be worked on
 	 */
	static void addBottomImg(Page thispage) {
		// getBottomImage returns a non-null image only for "standard", and this check uses the
		// same condition, so null is never added to the page.
		oem = System.getProperty("OemType", "standard");
		if (oem.equals("standard")) {
			thispage.add(getBottomImage());
		}
	}

	/**
	 * creates an empty bottom menu table
 		**/
	static Table createBottomMenu() {
		// This returns a table with no rows; addToPage places it right after the top menu.
		Table menu=new Table().cellSpacing(0).cellPadding(0);
		return menu;
	}

	/**
	 * This builds a fixed 85-pixel-wide table with one white cell holding the printer list link.
	 */
	Table createLinkMenu() {
		Table menu = new Table().cellPadding(0).cellSpacing(0);
		menu.width("85");
		menu.attribute("border", "0");
		menu.newRow();
		menu.newCell();
		menu.cell().attribute("bgcolor","#FFFFFF");  	  
    
  		menu.add(new Link("/servlet/com.dalvivik.pma.servlet.PpmPrinterListServlet &type=sortErrors","PRINTER LIST"));    
    	menu.add(Break.line);
    	return menu;
	}

	/** * createRolloverLink - creates a single rollover image hyperlink
	 * @param img    - first image to be swapped out (in effect when no mouse over)
	 * @param over   - second image to be swapped out (in effect when mouse over)
	 * @param objid  - name of image
	 * @param jsref  - URI associated with image  
	 * @param wi     - width of image
	 */
	static Link createRolloverLink(String img, String over, String objid, String jsref,int wi) { 
		// For objid "Image20" and over "/images/barover-home.gif", onMouseOver becomes
		// MM_swapImage('document.Image20','document.Image20','/images/barover-home.gif', followed
		// by the fixed fourth string). The script's loop runs while i < 4-2, so only i=0 runs, and
		// that fourth argument is never read as part of a triple. The image height is fixed at 15.
		Image GIFimg;
		Link HREF;

    	GIFimg= new Image(img);
    	GIFimg.attribute("name",objid);
    	GIFimg.border(0);
    	GIFimg.width(wi);
    	GIFimg.height(15);
    	HREF=  new Link(jsref,GIFimg);
    	// On mouse-out, MM_swapImgRestore puts back the src values saved by the last swap.
    	HREF.attribute("onMouseOut", "MM_swapImgRestore()");
    	HREF.attribute("onMouseOver","MM_swapImage('document."+objid+"',"
			+ "'document." +objid+"','"+  over+"','#933970744233')");

		return HREF;
	}

	/**
	 * adds the footer with copyright bitmap and an empty image map
 	 */
	static void addFooter(Page thispage, Table table) {
		Image img=new Image("/images/ptnxcopyrightnew.gif");
		img.attribute("border","0");
		img.attribute("usemap","#bottomtab");
		img.width(480);
		img.height(30);
		table.add(Break.line);      
		table.newRow();
		table.newCell();
      
		table.add(img);
      	thispage.add("<map name=\"bottomtab\">\n");
      	thispage.add("</map>\n");
	}

	/** 
 	 * addToPage - adds a Form object to a Page object
 	 * @param thispage - a Page obect to be worked on
 	 * @param form - a Form object to be added to the Page
 	 **/
	public static void addToPage(Page thispage, Form form) {
		oem = System.getProperty("OemType", "standard");
		if (oem.equals("standard")) {
			Table table = createBaseTable();
			
			Table lastline = createBottomTable();

			thispage.add(table);
			table.newRow();
			table.newCell();
			table.add(createTopMenu());
			table.add(createBottomMenu());
			table.add(Break.line);
			thispage.add(form);
    		thispage.add(lastline);
    		addFooter(thispage,lastline); 
    	} 
    	else if (oem.equals("symbol")){
			Table table=new Table().cellPadding(0).cellSpacing(0);
			table.width("100%");
			table.attribute("border", "0");
			Image topImage = getTopImage();
			topImage.attribute("border", "0");
			topImage.width(468);
			topImage.height(55);
			table.add(topImage);
			table.add(Break.line);
			thispage.add(table);
			thispage.add(form);
		}
		else {
			Table table=new Table().cellPadding(0).cellSpacing(0);
			table.width("100%");
			table.attribute("border", "0");
			Image topImage = getTopImage();
			topImage.attribute("border", "0");
			topImage.width(468);
			topImage.height(55);
			table.add(topImage);
			table.add(Break.line);
			thispage.add(table);
			thispage.add(form);
		}
	}

	/*
	 * getTopImage - gets the top image of the page
	 */
	public static Image getTopImage() {
		// In standard mode the OemProduct value picks one of four headers, and any unmatched
		// product gets the last one. "symbol" and every other OEM type each get their own fixed
		// image.
		oem = System.getProperty("OemType", "standard");
		if (oem.equals("standard")) {
			if (product.equals("PPE")) {
				return(new Image("/images/globalenabledPTNX.jpg"));
			}
			else if (product.equals("ATK")) {
				return (new Image("/images/globalenabledATK.jpg"));
			}
			else if (product.equals("EPCDM")) {
				return (new Image("/images/globalenabledEPCDM.jpg"));
			}	
			else {
				return (new Image("/images/globalenabledODV.jpg"));
			}	
			
		}
		else if (oem.equals("symbol")){
			return(new Image("/images/sym_web_header.gif"));
		}
		else {
			return(new Image("/images/pmutop.gif"));
		}
	}
	
	public static Image getBottomImage() {
		// Any OemType other than "standard" yields null, so callers must check the type, as
		// addBottomImg does, before adding the result.
		oem = System.getProperty("OemType", "standard");
		if (oem.equals("standard")) {
			return(new Image("/images/ptnxcopyrightnew.gif"));
		}
		else {
			return(null);
		}
	}
}

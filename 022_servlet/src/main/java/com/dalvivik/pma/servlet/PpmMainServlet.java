/*
 * Builds and serves the main menu page of a servlet-based web interface, as HTML produced with the
 * com.mortbay HTML element classes. A GET or POST (a POST first invalidates the session when the
 * Logout button was pressed) goes through doGet, which disables caching and builds the page head
 * with styles and scripts in createPageBase. Only when a session already exists is the menu form
 * added through addToPage; otherwise the page's onload script sends the browser to the login
 * servlet. The layout and images depend on the OemType and OemProduct system properties, kept in
 * static fields that the static helpers share and re-read on each call.
 */
package com.dalvivik.pma.servlet;

import com.mortbay.HTML.Break;
import com.mortbay.HTML.Composite;
import com.mortbay.HTML.Element;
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
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Stateless apart from the two static fields, so one instance can serve concurrent requests; the
 * static helpers need no instance.
 */
public class PpmMainServlet extends HttpServlet
{
  /**
   * Shared by every instance and thread; init and most static helpers overwrite it with a fresh
   * read of OemType, falling back to "standard".
   */
  static String oem = "standard";
  /**
   * Read once when the class loads and never refreshed, so changing OemProduct afterwards does not
   * change the header image chosen by getTopImage.
   */
  static String product = System.getProperty("OemProduct","PPE");

/**
 * init method
 */
public void init(ServletConfig config)
	throws ServletException
{
  // Calling super.init first keeps the servlet config available to the inherited getServletConfig.
  super.init(config);
  oem = System.getProperty("OemType", "standard");
}
/**
 * PpmMainServlet constructor
 */
  public PpmMainServlet() {
  }
/**
 * getServletInfo method
 */
  public String getServletInfo() { return "Main Servlet"; }
/**
 * destroy method
 */
  public synchronized void destroy()
  {
      // Only writes a debug message; no resources are held to release.
      Code.debug("Destroyed");
  }
/**
 * doPost method
 */
  public void doPost(HttpServletRequest req, HttpServletResponse resp)
       throws ServletException, IOException
  {
    // Only the presence of the parameter matters; the Submit input named Logout in createMainForm
    // sends it when the form is posted.
    if(req.getParameter("Logout") != null)
    {
      // Passing false avoids creating a session only to invalidate it.
      HttpSession session = req.getSession(false);
      if (session != null)
      {
      	session.invalidate();
      }
    }
    // After invalidation doGet finds no session, so the response is the bare page whose onload
    // redirects to login.
    this.doGet(req,resp);
  }
/**
 * doGet method
 */
  public void doGet(HttpServletRequest req, HttpServletResponse resp)
       throws ServletException, IOException
  {
    resp.setContentType("text/html");
    // compareTo == 0 is an exact string match; any other protocol string gets neither header, but
    // the Expires header below is still set.
    if (req.getProtocol().compareTo("HTTP/1.0") == 0)
    {
            resp.setHeader("Pragma", "no-cache");
    }
    else if (req.getProtocol().compareTo("HTTP/1.1") == 0)
    {
            resp.setHeader("Cache-Control", "no-cache");
    }
    // Zero is the epoch, so the page is already expired and is not served from a cache after
    // logout.
    resp.setDateHeader("Expires", 0);
    PrintWriter out = resp.getWriter();
    // Passing false keeps anonymous visitors from getting a session; null here is what triggers
    // the login redirect.
    HttpSession session = req.getSession(false);

    Page page = createPageBase(session);

    // Without a session the page holds only the head styles and scripts, and the onload handler
    // does the rest.
    if(session != null)
        addToPage(page, createMainForm(session));

    // Output starts only here, after every element has been added.
    page.write(out);
    out.flush();
  }
/**
 * createPageBase method
 */
  Page createPageBase(HttpSession session)
  {
    Page page = new Page();
    // gotoLogin uses location.replace, so this redirecting page is not left in the browser
    // history.
    if(session == null)
      page.attribute("ONLOAD", "gotoLogin()");
    page.title("Main Page");

    // Several overlapping margin attributes plus a CSS rule all set zero margins, so the header
    // image sits flush with the window edge.
    page.attribute("TOPMARGIN", "0");
    page.attribute("LEFTMARGIN", "0");
    page.attribute("RIGHTMARGIN", "0");
    page.attribute("MARGINWIDTH", "0");
    page.attribute("MARGINHEIGHT", "0");
    page.attribute("STYLE", "margin: 0px");

    page.attribute("BGCOLOR", "#000000");
    page.attribute("text", "#010203");

    // The rules sit inside HTML comment markers so that browsers without style support do not
    // print them.
    page.add(new Style("<!--\n"
                        +"a {  text-decoration: none; \n"
                        +"     font-family: Verdana, Arial, Helvetica, sans-serif}\n"
                        +"A:hover{color:#FF0000;}\n"
                        +"-->\n"));

    // Both paths are spliced into single-quoted JavaScript strings below, so they must not contain
    // a single quote.
    String log_loc = "/servlet/com.dalvivik.pma.servlet.PpmLoginServlet";
    String list_loc = "/servlet/com.dalvivik.pma.servlet.PpmPrinterListServlet?type=sortErrors";

    // MM_swapImage reads its arguments in triples (name used on Netscape, name for other browsers,
    // new src) and stores object/old-src pairs in document.MM_swapImgData, which MM_swapImgRestore
    // walks in steps of two; for the four arguments from createRolloverLink the loop bound is
    // 4-2=2, so only the first triple is processed. gotoList and gotoPassword are the targets of
    // the buttons in createMainForm.
    page.add(new Script("<!--\n"
                         +"function MM_swapImgRestore() { //v2.0\n"
                         +"  if (document.MM_swapImgData != null)\n"
                         +"    for (var i=0; i<(document.MM_swapImgData.length-1); i+=2)\n"
                         +"      document.MM_swapImgData[i].src = document.MM_swapImgData[i+1];\n"
                         +"}\n"
                         +"\n"
                         +"function MM_preloadImages() { //v2.0\n"
                         +"  if (document.images) {\n"
                         +"    var imgFiles = MM_preloadImages.arguments;\n"
                         +"    if (document.preloadArray==null)\n"
                         +"       document.preloadArray = new Array();\n"
                         +"    var i = document.preloadArray.length;\n"
                         +"    with (document)\n"
                         +"       for (var j=0; j<imgFiles.length; j++)\n"
                         +"         if (imgFiles[j].charAt(0)!=\"#\"){\n"
                         +"            preloadArray[i] = new Image;\n"
                         +"            preloadArray[i++].src = imgFiles[j];\n"
                         +"         }\n"
                         +"  }\n"
                         +"}\n"
                         +"\n"
                         +"function MM_swapImage() { //v2.0\n"
                         +"  var i,j=0,objStr,obj,swapArray=new Array,\n"
                         +"      oldArray=document.MM_swapImgData;\n"
                         +"  for (i=0; i < (MM_swapImage.arguments.length-2); i+=3) {\n"
                         +"    objStr = MM_swapImage.arguments[(navigator.appName == 'Netscape')?i:i+1];\n"
                         +"    if ((objStr.indexOf('document.layers[')==0 && document.layers==null) ||\n"
                         +"	(objStr.indexOf('document.all[')   ==0 && document.all   ==null))\n"
                         +"      objStr = 'document'+objStr.substring(objStr.lastIndexOf('.'),objStr.length);\n"
                         +"    obj = eval(objStr);\n"
                         +"    if (obj != null) {\n"
                         +"      swapArray[j++] = obj;\n"
                         +"      swapArray[j++] = (oldArray==null || oldArray[j-1]!=obj)?obj.src:oldArray[j];\n"
                         +"      obj.src = MM_swapImage.arguments[i+2];\n"
                       + "  } }\n"
                         +"  document.MM_swapImgData = swapArray; //used for restore\n"
                         +"}\n"
                       + "function gotoLogin() {\n"
            		       + "  window.location.replace('" + log_loc +"');\n"
                       + "  return true;\n"
                       + "  }\n"
                       + "function gotoList() {\n"
            		       + "  window.location = '" + list_loc + "';\n"
                       + "  return true;\n"
                       + "  }\n"
                       + "function gotoPassword() { //v2.0\n"
                       + "    window.location = '/servlet/com.dalvivik.pma.servlet.PpmPasswordServlet';\n"
                       + "  }\n"
                       + "//-->\n"));

            page.add("\n");
    return page;
  }
/**
 * createMainForm method
 */
  Form createMainForm(HttpSession session)
  {
      // The form has no action attribute, so submitting posts back to this page's URL and reaches
      // doPost.
      Form form = new Form();
      form.attribute("method", "post");
      Table table =new Table().cellPadding(3).cellSpacing(0);
      table.width("400");
      table.attribute("border", "0");

      table.newRow();
      // The attribute text is passed through unchanged into the cell tag.
      table.newCell("COLSPAN=2 ALIGN=CENTER");
      table.cell().attribute("bgcolor", "#000000");
      session.getAttribute("UserName").toString();
      table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>" +
              "Please select desired page" +
              "</B></FONT>");

      table.newRow();
      table.newCell("COLSPAN=2 ALIGN=CENTER");
      // A Button input does not submit; its onClick calls gotoList, which exists only on pages
      // built by createPageBase.
      Input input = new Input("Button","Printer","Printer List Page");
      input.attribute("onClick","gotoList()");
      // The Input is rendered to its HTML text by string concatenation and then wrapped in the
      // font markup.
      table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>" +
              input +
              "</B></FONT>");

      table.add(Break.line);

      table.newRow();
      table.newCell("COLSPAN=2 ALIGN=CENTER");
      input = new Input("Button","Password","Change Password Page");
      input.attribute("onClick","gotoPassword()");
      table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>" +
                 input +
                "</B></FONT>");

      table.add(Break.line);

      table.newRow();
      table.newCell("COLSPAN=2 ALIGN=CENTER");
      // The only submitting control; its name supplies the Logout parameter that doPost checks.
      input = new Input("Submit", "Logout", "Logout");
      table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>" +
                 input +
                "</B></FONT>");

      table.add(Break.line);

      form.add(table);
      return form;
    }
/**
 * createBaseTable method
 */
  static Table createBaseTable()
  {
    // Full-width, zero-spacing table whose first row holds the header image at 440x52; addToPage
    // appends further rows to it.
    Table contentTable = new Table().cellPadding(0).cellSpacing(0);
    contentTable.width("100%");
    contentTable.attribute("border", "0");
    contentTable.newRow();

    Image img = getTopImage();
    img.attribute("border","0");
    img.width(440);
    img.height(52);
    contentTable.add(img);

    contentTable.add(Break.line);

    return contentTable;

  }

/**
 * createBottomTable method
 */
  static Table createBottomTable()
  {
    Table bottomTable = new Table().cellPadding(0).cellSpacing(0);
    bottomTable.width("100%");
    bottomTable.attribute("border", "0");
    bottomTable.newRow();
    bottomTable.newCell();

    return bottomTable;
  }
/**
 * createTopMenu method
 */
  static void createTopMenu(Page page)
  {
    // For any OemType other than "standard" the page gets no top menu at all.
    oem = System.getProperty("OemType", "standard");
    if(oem.equals("standard"))
      page.add(createTopMenu());
  }
/**
 * createTopMenu method
 */
  static Table createTopMenu()
  {
    // The three rollover links share one cell side by side; their widths 57+72+83 give a 212-pixel
    // bar, each 15 pixels high.
    Table leftMenu = new Table().cellPadding(0).cellSpacing(0);
    leftMenu.width("100%");
    leftMenu.attribute("border", "0");
    leftMenu.newRow();

    leftMenu.newCell();

    // The home target is a bare class name, so the browser resolves it relative to the current
    // /servlet/ path; the other two targets begin with // and so keep the page's scheme.
    leftMenu.add(createRolloverLink("/images/barup-home.gif","/images/barover-home.gif","Image20","com.dalvivik.pma.servlet.PpmMainServlet",57));
    leftMenu.add(createRolloverLink("/images/barup-company.gif","/images/barover-company.gif","Image21","//www.vendor-site.example",72));
    leftMenu.add(createRolloverLink("/images/barup-contact.gif","/images/barover-contact.gif","Image22","//www.vendor-site.example/public/contact/contactinformation.aspx",83));

    leftMenu.add(Break.line);

    leftMenu.add(Break.line);

    // A 4x4 spacer image that adds a little space beneath the menu bar.
    Image img = new Image("/images/4x4.gif");
    img.width(4);
    img.height(4);

    leftMenu.add(img);

    return leftMenu;
  }
/**
 * createLeftMenu method
 */
  Table createLeftMenu()
  {
    // Single column 117 pixels wide with a dark blue background, headed by a bold "Lookup:" label.
    Table leftMenu = new Table().cellPadding(0).cellSpacing(0);//start leftTable
    leftMenu.width("100%");
    leftMenu.attribute("border", "0");
    leftMenu.newRow();
    leftMenu.newCell();//-------------------------column-1----------------------------------------

    leftMenu.cell().width(117);
    leftMenu.cell().attribute("valign", "top");
    leftMenu.cell().attribute("bgcolor", "#00006B");

    Font lookupFont = new Font(2);
    lookupFont.face("Verdana, Arial, Helvetica, sans-serif");
    lookupFont.attribute("color", "#FFFFFF");

    leftMenu.nest(new Font());
    leftMenu.add("<b>Lookup:</b>");
    leftMenu.add(Break.line);

    return leftMenu;
  }
/**
 * addBottomImg method
 */
  static void addBottomImg(Page page)
  {
    // The guard matters because getBottomImage returns null for any OemType other than "standard".
    oem = System.getProperty("OemType", "standard");
    if(oem.equals("standard"))
      page.add(getBottomImage());
  }

/**
 * createBottomMenu method
 */
  static Table createBottomMenu()
  {
     // Empty zero-spacing table that addToPage places below the top menu.
     Table bottomMenu = new Table().cellSpacing(0).cellPadding(0);
     return bottomMenu;
  }

/**
 * createLinkMenu method
 */
  Table createLinkMenu()
  {
    // An 85-pixel table with one white cell holding a single text link.
    Table linkMenu = new Table().cellPadding(0).cellSpacing(0);
    linkMenu.width("85");
    linkMenu.attribute("border", "0");
    linkMenu.newRow();
    linkMenu.newCell();
    linkMenu.cell().attribute("bgcolor", "#FFFFFF");

    linkMenu.add(new Link("/servlet/com.dalvivik.pma.servlet.PpmPrinterListServlet &type=sortErrors", "PRINTER LIST"));

    linkMenu.add(Break.line);

    return linkMenu;
  }
/**
 * createRolloverLink method
 */
  static Link createRolloverLink(String sUpImage, String sOverImage, String sName, String sURL, int nWidth)
  {
    // The image is named sName so the script can reach it as document.sName; for example "Image20"
    // with width 57 yields onMouseOver
    // MM_swapImage('document.Image20','document.Image20','/images/barover-home.gif',...) on a
    // 57x15 image.
    Image img =  new Image(sUpImage);
    img.attribute("name", sName);
    img.border(0);
    img.width(nWidth);
    img.height(15);
    Link link = new Link(sURL, img);
    // Restores whatever src values the last MM_swapImage call recorded.
    link.attribute("onMouseOut", "MM_swapImgRestore()");
    link.attribute("onMouseOver", "MM_swapImage('document." + sName + "'," +
                                              "'document." + sName + "','" + sOverImage + "'," +
      	                                      "'#933970744233')");
    return link;
  }
/**
 * addFooter method
 */
  static void addFooter(Page page, Table page_content)
  {
    // 566x30 footer image; its usemap refers to the map named bottomtab that is written to the
    // page below.
    Image img =  new Image("/images/ptnxcopyright.gif");
    img.attribute("border","0");
    img.attribute("usemap","#bottomtab");
                     
    img.width(566);
    img.height(30);
    // A line break, then a fresh row and cell, so the image sits on its own row in the given
    // table.
    page_content.add(Break.line);
    page_content.newRow();
    page_content.newCell();
    page_content.add(img);

        // Written straight to the page after the table; the map has no area elements, so the image
        // has no clickable regions.
        page.add("<map name=\"bottomtab\">\n");
        page.add("</map>\n");
  }
/**
 * addToPage method
 */
	public static void addToPage(Page page, Form form)
	{
      		// The property is re-read on every call; the "symbol" branch and the fallback branch
      		// produce the same markup (a 468x55 header table, then the form) and differ only in
      		// the image that getTopImage picks.
      		oem = System.getProperty("OemType", "standard");
    		if(oem.equals("standard"))
            	{
    			Table page_content = createBaseTable();
      			Table botcontent = createBottomTable();

    			// The table is attached before more rows are added; nothing is rendered until
    			// page.write in doGet, so the rows added afterwards still appear.
    			page.add(page_content);

    			page_content.newRow();//-------------------------row------------------------------------
    			page_content.newCell();//-----------------------column---------------------------------

    			page_content.add(createTopMenu());   				
              		page_content.add(createBottomMenu());
      			page_content.add(Break.line);
      			page.add(form);
      			page.add(botcontent);
      			addFooter(page,botcontent);
    		}
    		else if(oem.equals("symbol"))
    		{
    			Table contentTable = new Table().cellPadding(0).cellSpacing(0);
    			contentTable.width("100%");
    			contentTable.attribute("border", "0");

    			Image img = getTopImage();
    			img.attribute("border","0");
    			img.width(468);
    			img.height(55);
    			contentTable.add(img);
    			contentTable.add(Break.line);

    			page.add(contentTable);
    			page.add(form);
    		}
    		else
    		{
    			Table contentTable = new Table().cellPadding(0).cellSpacing(0);
    			contentTable.width("100%");
    			contentTable.attribute("border", "0");

    			Image img = getTopImage();
    			img.attribute("border","0");
    			img.width(468);
    			img.height(55);
    			contentTable.add(img);
    			contentTable.add(Break.line);

    			page.add(contentTable);
    			page.add(form);
    		}    			
	}

/**
 * getTopImage method
 */
  public static Image getTopImage()
  {
      // For "standard" the header is chosen by product: "PPE" and "ATK" each have their own image,
      // and any other value falls back to the third image.
      oem = System.getProperty("OemType", "standard");
      if(oem.equals("standard") )
      {
          if (product.equals("PPE") )
              return new Image("/images/globalenabledPTNX.jpg");
          else if (product.equals("ATK") )
              return new Image("/images/globalenabledATK.jpg");
          else
              return new Image("/images/globalenabledODV.jpg");
      }
      else if(oem.equals("symbol") )
      {
          return new Image("/images/sym_web_header.gif");
      }
      else
          return new Image("/images/pmutop.gif");
  }
/**
 * getBottomImage method
 */
  public static Image getBottomImage()
  {
    // Returns null for non-standard values, so callers must check the result as addBottomImg does.
    oem = System.getProperty("OemType", "standard");
    if(oem.equals("standard"))
      return new Image("/images/ptnxcopyright.gif");
    else
      return null;
  }



}

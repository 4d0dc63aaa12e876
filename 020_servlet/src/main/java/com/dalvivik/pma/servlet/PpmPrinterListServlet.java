/*
 * Renders an HTML page listing the printers reported by a DatabaseStatusBean, with a sort selector
 * and, for each printer, links to other servlets. doGet builds a base page whose onload either
 * sends the browser to login (when there is no session) or starts a one-minute refresh timer. With
 * a session, doGet adds the menu, headings, the sort form from createTableSorter and the table
 * from createPrinterListTable. The table code splits "id,address,status,message" entries, reorders
 * them by the sort command and escapes each field before writing rows. The embedded script's
 * refreshPrinterList reads the selector and reloads this servlet with ?type=, and doGet passes
 * that value back as the sort command.
 */
package com.dalvivik.pma.servlet;

import com.mortbay.HTML.Break;
import com.mortbay.HTML.Composite;
import com.mortbay.HTML.Element;
import com.mortbay.HTML.Form;
import com.mortbay.HTML.Heading;
import com.mortbay.HTML.Image;
import com.mortbay.HTML.Input;
import com.mortbay.HTML.Link;
import com.mortbay.HTML.Page;
import com.mortbay.HTML.Script;
import com.mortbay.HTML.Select;
import com.mortbay.HTML.Style;
import com.mortbay.HTML.Table;
import com.mortbay.Util.Code;
import com.dalvivik.pma.util.PpmUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Create Table of Printers Known to the Database
 */
public class PpmPrinterListServlet extends HttpServlet {

  String pageType;

  /**
   * Sort codes that createPrinterListTable picks from the request's sort string; only their being
   * distinct matters, since they are only compared in a switch.
   */
  static final int ERRORS   = 1;
  static final int WARNINGS = 2;
  static final int ONLINE   = 3;
  static final int IPADDR_A = 4;
  static final int IPADDR_D = 5;

  /** init */
  public void init(ServletConfig config) throws ServletException
  {
    // Passing config up lets GenericServlet keep it, so getServletConfig and getInitParameter work
    // later.
    super.init(config);
  }

  public String getServletInfo()
  {
    return "Printer List Servlet" ;
  }

  /** destroy */
  public synchronized void destroy()
  {
    // Releases nothing; it only logs through the library's debug channel.
    Code.debug("Destroyed");
  }

  /** doPost */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
                                         throws ServletException,IOException
  {
     // POST is answered exactly like GET, so both methods give the same page for the same
     // parameters.
     doGet(req,res);
  }

  /** doGet */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
                                        throws ServletException,IOException
  {
    // The "type" parameter carries the sort command that refreshPrinterList appends; when it is
    // missing, errors-first is used, which matches the script's starting value of sortByThis.
    String sortBy           = req.getParameter("type");
    if(sortBy == null) sortBy = "sortErrors";
    res.setContentType("text/html");
    if( req.getProtocol().compareTo("HTTP/1.0")  == 0)
       res.setHeader("Pragma", "no-cache");
    else
       if( req.getProtocol().compareTo("HTTP/1.1")  == 0)
          res.setHeader("Cache-Control", "no-cache");
    res.setDateHeader("Expires",0);
    PrintWriter out         = res.getWriter();
    // getSession(false) never creates a session, so a null here means nobody has logged in. The
    // page then holds only the base page, whose onload sends the browser to the login servlet.
    HttpSession session     = req.getSession(false);
    Break brk               = new Break("HR");
    DatabaseStatusBean dbsb = new DatabaseStatusBean();
    // The bean's port comes from the system property PpmXmlPort, with 8081 as the default. A value
    // that does not parse is swallowed and 8081 is kept.
    int xmlPort = 8081;
    try { xmlPort = Integer.parseInt( System.getProperty( "PpmXmlPort", "8081" ) ); }
    catch( Exception e ) { }
    dbsb.setPort(xmlPort);
    Page page               = null;

    // Any exception raised while the page is built is logged through Code.warning, and whatever
    // was added so far is still written below.
    try {
        page = createBasePage(req, session);
        if( session != null) {
            int numCols = 1;
            // The true argument becomes the bean's available flag inside createPrinterListTable.
            // sortBy picks the row order.
            Table tbl   = createPrinterListTable(dbsb,true,sortBy);
            page.add(PpmMainServlet.getTopImage());
            PpmMainServlet.createTopMenu(page);
            page.add(brk);
            page.add(new Heading(1, "Printers listed by remote printer manager" +
                                    " at "+req.getRemoteAddr()));
            page.add(brk);
            // The time shown comes from the moment of this request, so after each automatic reload
            // it tells when the list was last fetched.
            TimeOfDay tod = new TimeOfDay();
            page.add(new Heading(3, "<BR>This page will refresh once a minute." +
                                    " Time: "+tod.formatTime()));
            // The form name sortForm and the select name sortMethods (set in createTableSorter)
            // must match the script's getSelection, which reads document.sortForm.sortMethods.
            Element sortElem = createTableSorter(sortBy);
            sortElem.attribute("NAME", "tableSort");
            Form form = new Form();
            form.attribute("NAME", "sortForm");
            form.add(sortElem);
            page.add(form);
            page.add(tbl);
            page.add(brk);
            PpmMainServlet.addBottomImg(page);
        }
    } catch(Exception e) { Code.warning(e); }

    // The page is written even without a session, because that bare page is what carries the login
    // redirect to the browser.
    page.write(out);
    out.flush();
  }

  /**
   * Builds the shared page shell: a link stylesheet, the client-side script, a grey background, a
   * title and an onload handler chosen by whether a session exists.
   */
  Page createBasePage(HttpServletRequest req, HttpSession session)
  {
    Page page = new Page();
    // With no session the onload alerts and replaces the location with the login servlet;
    // otherwise it arms the refresh timer.
    if(session == null)
       page.attribute("ONLOAD", "gotoLogin()");
    else
       page.attribute("ONLOAD", "startRefreshTimer();");

    String stylesheet =
            "<!--\n"+
            "a {  text-decoration: none; \n"+
            "     font-family: Verdana, Arial, Helvetica, sans-serif}\n"+
            "A:hover{color:#FF0000;}\n"+
            "-->\n";

    page.add(new com.mortbay.HTML.Style(stylesheet));
    // The MM_ functions swap rollover images for createRolloverLink, and gotoPrinter opens the
    // printer's own address in a new window. refreshPrinterList reads the selected sort through
    // getSelection and navigates to this servlet with ?type=. Because that navigation reloads the
    // page, the new page's onload calls startRefreshTimer again, which gives a reload every 60000
    // ms, that is, once a minute.
    String jScript =
            "<!--\n"+
            " var sortByThis = 'sortErrors';"+
            " function MM_swapImgRestore() { //v2.0\n"+
            "  if (document.MM_swapImgData != null)\n"+
            "    for (var i=0; i<(document.MM_swapImgData.length-1); i+=2)\n"+
            "      document.MM_swapImgData[i].src = document.MM_swapImgData[i+1];\n"+
            "}\n\n"+
            "function MM_preloadImages() { //v2.0\n"+
            "  if (document.images) {\n"+
            "    var imgFiles = MM_preloadImages.arguments;\n"+
            "    if (document.preloadArray==null)\n"+
            "       document.preloadArray = new Array();\n"+
            "    var i = document.preloadArray.length;\n"+
            "    with (document)\n"+
            "       for (var j=0; j<imgFiles.length; j++)\n"+
            "         if (imgFiles[j].charAt(0)!=\"#\"){\n"+
            "            preloadArray[i] = new Image;\n"+
            "            preloadArray[i++].src = imgFiles[j];\n"+
            "         }\n"+
            "  }\n"+
            "}\n\n"+
            "function MM_swapImage() { //v2.0\n"+
            "  var i,j=0,objStr,obj,swapArray=new Array,\n"+
            "      oldArray=document.MM_swapImgData;\n"+
            "  for (i=0; i < (MM_swapImage.arguments.length-2); i+=3) {\n"+
            "    objStr = MM_swapImage.arguments[(navigator.appName == 'Netscape')?i:i+1];\n"+
            "    if ((objStr.indexOf('document.layers[')==0 && document.layers==null) ||\n"+
            "\t(objStr.indexOf('document.all[')   ==0 && document.all   ==null))\n"+
            "      objStr = 'document'+objStr.substring(objStr.lastIndexOf('.'),objStr.length);\n"+
            "    obj = eval(objStr);\n"+
            "    if (obj != null) {\n"+
            "      swapArray[j++] = obj;\n"+
            "      swapArray[j++] = (oldArray==null || oldArray[j-1]!=obj)?obj.src:oldArray[j];\n"+
            "      obj.src = MM_swapImage.arguments[i+2];\n"+
            "  } }\n"+
            "  document.MM_swapImgData = swapArray; //used for restore\n"+
            "}\n"+
            "function gotoPrinter(printerAddr) {\n"+
            "  OpenWin = this.open('http://'+printerAddr);\n"+
            "  }\n"+
            "function refreshPrinterList() {\n"+
            "  getSelection();"+
            "   window.location = '/servlet/com.dalvivik.pma.servlet.PpmPrinterListServlet' + "+
            "  '?type=' + sortByThis;\n"+
            "  setTimeout('refreshPrinterList()',60000);\n"+
            "  return true;\n"+
            "  }\n"+
            "function startRefreshTimer() {\n"+
            "  setTimeout('refreshPrinterList()',60000);\n"+
            "  return true;\n"+
            "  }\n"+
            "function getSelection() {\n"+
            "  var index = document.sortForm.sortMethods.selectedIndex;\n"+
            "  sortByThis = document.sortForm.sortMethods.options[index].value;\n"+
            "   return true;\n"+
            "  }\n"+
            "function gotoLogin() {\n"+
            "  alert('Please Login First');\n"+
            "  window.location.replace('/servlet/com.dalvivik.pma.servlet.PpmLoginServlet');\n"+
            "  return true;\n"+
            "  }\n"+
            "//-->\n";
    page.add(new Script(jScript));
    page.add("\n");
    page.setBackGroundColor("c0c0c0");
    // The title and the heading both use req.getRemoteAddr, the address of the client making the
    // request.
    page.title("Printer List Page at "+req.getRemoteAddr());
    return page;
  }

  /**
   * Fetches entries of the form "id,address,status,message" from the bean, orders them by sortCmd
   * and returns a table with a header row and one nine-cell row per entry. With an empty list,
   * only the header row is produced.
   */
  Table createPrinterListTable(DatabaseStatusBean dbsb,
                                     boolean available,
                                     String  sortCmd)
  {
    // The flag is set before parsePrinterList is called.
    dbsb.setAvailable(available);
    // each entry has the form "id,address,status,message"
    Vector<String> printerList = dbsb.parsePrinterList("DatabaseNode");
    int size       = printerList.size();
    Table tbl      = new Table(3).cellPadding(0).cellSpacing(0);
    String printerId;
    String ipAddr;
    String printerStatus;
    String printerMsg;

    // Nine headings, matching the nine cells added for each printer below: id, address, status,
    // message and five links.
    tbl.newRow();
    tbl.addHeading("Printer ID");
    tbl.addHeading("Address");
    tbl.addHeading("Status");
    tbl.addHeading("Message");
    tbl.addHeading("Configuration");
    tbl.addHeading("Operator Panel");
    tbl.addHeading("Speed Keys");
    tbl.addHeading("ODV Quality Wizard");
    tbl.addHeading("Printer Web Page");

    int sortCmdVal;
    // Exact, case-sensitive match. Any string other than the first four, including "sortIPDescend"
    // and unknown values, falls through to descending address order.
    if(sortCmd.equals("sortErrors"))
       sortCmdVal = ERRORS;
    else
       if(sortCmd.equals("sortWarnings"))
          sortCmdVal = WARNINGS;
       else
          if(sortCmd.equals("sortOnline"))
             sortCmdVal = ONLINE;
          else
             if(sortCmd.equals("sortIPAscend"))
                sortCmdVal = IPADDR_A;
             else
                sortCmdVal = IPADDR_D;
    // printerListNew holds the entries that come first, or the whole sorted list for address
    // sorts; printerListOK holds the rest in arrival order. insFlag records whether the current
    // entry was inserted during the scan.
    Vector<String>            printerList2   = new Vector<>();
    Vector<String>            printerListNew = new Vector<>();
    Vector<String>            printerListOK  = new Vector<>();
    boolean                   insFlag    = false;

    // Each entry is cut at its first three commas, and the remainder is kept whole as the message,
    // so the message may itself contain commas. An entry with fewer than three commas makes
    // indexOf return -1, and substring then throws StringIndexOutOfBoundsException, which ends up
    // in doGet's catch.
    for(int listIndex = 0; listIndex < size; listIndex++)
    {
       String element = printerList.elementAt(listIndex);
       String ss      = element.substring(0,element.indexOf(','));
       element        = element.substring(element.indexOf(',') + 1);
       ipAddr         = element.substring(0,element.indexOf(','));
       element        = element.substring(element.indexOf(',') + 1);
       printerStatus  = element.substring(0,element.indexOf(','));
       element        = element.substring(element.indexOf(',') + 1);
       switch(sortCmdVal)
       {
          // Status sorts are stable partitions: matching entries go to the front in their original
          // order and all others follow in theirs. Example: statuses OK, ERROR, WARNING, ERROR
          // with sortErrors give ERROR, ERROR, OK, WARNING.
          case ERRORS    : if(printerStatus.compareTo("ERROR") == 0)
                              printerListNew.addElement(ss +
                                                        "," +
                                                        ipAddr +
                                                        "," +
                                                        printerStatus +
                                                        "," +
                                                        element);
                           else
                              printerListOK.addElement(ss +
                                                       "," +
                                                       ipAddr +
                                                       "," +
                                                       printerStatus +
                                                       "," +
                                                       element);
                           break;
          case WARNINGS  : if(printerStatus.compareTo("WARNING") == 0)
                              printerListNew.addElement(ss +
                                                        "," +
                                                        ipAddr +
                                                        "," +
                                                        printerStatus +
                                                        "," +
                                                        element);
                           else
                              printerListOK.addElement(ss +
                                                       "," +
                                                       ipAddr +
                                                       "," +
                                                       printerStatus +
                                                       "," +
                                                       element);
                           break;
          // Online sorting puts entries with status exactly "OK" first.
          case ONLINE    : if(printerStatus.compareTo("OK") == 0)
                              printerListNew.addElement(ss +
                                                        "," +
                                                        ipAddr +
                                                        "," +
                                                        printerStatus +
                                                        "," +
                                                        element);
                           else
                              printerListOK.addElement(ss +
                                                       "," +
                                                       ipAddr +
                                                       "," +
                                                       printerStatus +
                                                       "," +
                                                       element);
                           break;
          // Insertion sort: the scan finds the first stored entry whose PpmUtils.getIp value is
          // greater than the new entry's value and inserts in front of it, or appends if there is
          // none. Example: stored values 5 and 9 with a new value of 7 put the new entry at index
          // 1. Equal values land after the ones already stored.
          case IPADDR_A  : if(printerListNew.size() > 0)
                           {
                              for(int t2Index = 0; t2Index < printerListNew.size(); t2Index++)
                              {
                                  String oe    = printerListNew.elementAt(t2Index);
                                  String entry = oe.substring(oe.indexOf(',') + 1);
                                  String ascIP = entry.substring(0,entry.indexOf(','));
                                  if(PpmUtils.getIp(ipAddr) < PpmUtils.getIp(ascIP))
                                  {
                                     printerListNew.insertElementAt(ss +
                                                                    "," +
                                                                    ipAddr +
                                                                    "," +
                                                                    printerStatus +
                                                                    "," +
                                                                    element,t2Index);
                                     // insFlag is set only when an insertion happens, and it is
                                     // reset on the else path below, so each entry's scan starts
                                     // from false.
                                     insFlag = true;
                                     break;
                                  }
                              }
                              if(insFlag == false)
                              {
                                 printerListNew.addElement(ss +
                                                           "," +
                                                           ipAddr +
                                                           "," +
                                                           printerStatus +
                                                           "," +
                                                           element);
                              }
                              else
                                 insFlag = false;
                           }
                           else
                              printerListNew.addElement(ss +
                                                        "," +
                                                        ipAddr +
                                                        "," +
                                                        printerStatus +
                                                        "," +
                                                        element);
                           break;
          // Mirror of the ascending case: the new entry goes in front of the first stored entry
          // with a smaller getIp value, so larger values come first and ties keep arrival order.
          case IPADDR_D  : if(printerListNew.size() > 0)
                           {
                              for(int t2Index = 0; t2Index < printerListNew.size(); t2Index++)
                              {
                                  String oe    = printerListNew.elementAt(t2Index);
                                  String entry = oe.substring(oe.indexOf(',') + 1);
                                  String ascIP = entry.substring(0,entry.indexOf(','));
                                  if(PpmUtils.getIp(ipAddr) > PpmUtils.getIp(ascIP))
                                  {
                                     printerListNew.insertElementAt(ss +
                                                                    "," +
                                                                    ipAddr +
                                                                    "," +
                                                                    printerStatus +
                                                                    "," +
                                                                    element,t2Index);
                                     insFlag = true;
                                     break;
                                  }
                              }
                              if(insFlag == false)
                              {
                                 printerListNew.addElement(ss +
                                                           "," +
                                                           ipAddr +
                                                           "," +
                                                           printerStatus +
                                                           "," +
                                                           element);
                              }
                              else
                                 insFlag = false;
                           }
                           else
                              printerListNew.addElement(ss +
                                                        "," +
                                                        ipAddr +
                                                        "," +
                                                        printerStatus +
                                                        "," +
                                                        element);
                           break;
          // Not reached, because every branch above assigns sortCmdVal one of the five codes.
          default        : printerListOK.addElement(ss +
                                                    "," +
                                                    ipAddr +
                                                    "," +
                                                    printerStatus +
                                                    "," +
                                                    element);
       }
    }
    // error is the same Vector as printerListNew. Appending the rest makes one list of exactly
    // size entries, so the loop below can index it by the original size.
    Vector<String> error = printerListNew;
    for(int m = 0; m < printerListOK.size(); m++)
        error.addElement(printerListOK.elementAt(m));

    for(int listIndex = 0; listIndex < size; listIndex++)
    {
       String element = error.elementAt(listIndex);
       // Escaping happens only after sorting, so the comparisons above used raw values. The status
       // checks below compare the escaped text, which is the same as the raw text for "ERROR",
       // "WARNING" and "OK".
       printerId      = htmlEscape(element.substring(0,element.indexOf(',')));
       element        = element.substring(element.indexOf(',') + 1);
       ipAddr         = htmlEscape(element.substring(0,element.indexOf(',')));
       element        = element.substring(element.indexOf(',') + 1);
       printerStatus  = htmlEscape(element.substring(0,element.indexOf(',')));
       element        = element.substring(element.indexOf(',') + 1);
       printerMsg     = htmlEscape(element);

       tbl.newRow();
       // The id goes in a right-aligned heading cell: red for ERROR, yellow for WARNING, otherwise
       // padded with spaces. The status cell uses the same colouring.
       tbl.newHeading().cell().right();
       if(printerStatus.compareTo("ERROR") == 0)
          tbl.add("<FONT COLOR=#FF0000>"+printerId+"</FONT>");
       else
          if(printerStatus.compareTo("WARNING") == 0)
             tbl.add("<FONT COLOR=#FFFF00>"+printerId+"</FONT>");
          else
             tbl.add(" "+printerId+" ");
       tbl.addCell(" "+ipAddr+" ");

       tbl.newCell();
       if(printerStatus.compareTo("ERROR") == 0)
          tbl.add("<FONT COLOR=#FF0000>"+printerStatus+"</FONT>");
       else
          if(printerStatus.compareTo("WARNING") == 0)
             tbl.add("<FONT COLOR=#FFFF00>"+printerStatus+"</FONT>");
          else
             tbl.add(" "+printerStatus+" ");

       tbl.addCell(" "+printerMsg+" ");
       // Each link passes the escaped id and address as the id and addr parameters; the
       // configuration link also adds type=current.
       tbl.addCell(new Link("/servlet/com.dalvivik.pma.servlet.PpmCfgPrtServlet" +
                            "?id=" + printerId +
                            "&addr=" + ipAddr +
                            "&type=current","Current"));
       tbl.addCell(new Link("/servlet/com.dalvivik.pma.servlet.PpmOpPanelServlet" +
                            "?id=" + printerId +
                            "&addr=" + ipAddr,"Open"));
       tbl.addCell(new Link("/servlet/com.dalvivik.pma.servlet.PpmSpeedKeysServlet" +
                            "?id=" + printerId +
                            "&addr=" + ipAddr,"Open"));
       tbl.addCell(new Link("/servlet/com.dalvivik.pma.servlet.PpmODVQualityWizardServlet" +
                            "?id=" + printerId +
                            "&addr=" + ipAddr,"Open"));
       tbl.addCell(new Link("javascript:gotoPrinter('"+jsEscape(ipAddr)+"')","Open"));
    }
    return tbl;
  }

  /**
   * Replaces the five HTML-special characters with entities, e.g. a<b becomes a&lt;b. A null
   * argument throws NullPointerException from toCharArray.
   */
  private static String htmlEscape(String s)
  {
    StringBuilder sb = new StringBuilder();
    for (char c : s.toCharArray()) {
      switch (c) {
        case '&':  sb.append("&amp;");  break;
        case '<':  sb.append("&lt;");   break;
        case '>':  sb.append("&gt;");   break;
        case '"':  sb.append("&quot;"); break;
        case '\'': sb.append("&#39;");  break;
        default:   sb.append(c);
      }
    }
    return sb.toString();
  }

  private static String jsEscape(String s)
  {
    StringBuilder sb = new StringBuilder();
    for (char c : s.toCharArray()) {
      if (Character.isLetterOrDigit(c) || c == '.' || c == ':' || c == '-')
        sb.append(c);
      else
        sb.append(String.format("\\u%04x", (int) c));
    }
    return sb.toString();
  }

  /**
   * Builds a full-width, borderless menu row of three rollover image links, each 15 pixels high
   * with its own width, followed by two line breaks.
   */
  Table createTopMenu()
  {
    Table tbl = new Table().cellPadding(0).cellSpacing(0);
    tbl.width("100%");
    tbl.attribute("border","0");
    tbl.newRow();
    tbl.newCell();
    String images0 = "/images/barup-home.gif";
    String images3 = "/images/barover-home.gif";
    String imageName1 = "Image20";
    String targetA = "com.dalvivik.pma.servlet.PpmMainServlet";
    // The last argument, 57, is the image width in pixels, and imageName must be unique on the
    // page, since MM_swapImage finds the image as document.<name>.
    Link link = createRolloverLink(images0,
                                   images3,
                                   imageName1,
                                   targetA,
                                   57);
    tbl.add(link);
    String images1 = "/images/barup-company.gif";
    String images4 = "/images/barover-company.gif";
    String imageName2 = "Image21";
    String targetB = "//www.vendor.example";
    link = createRolloverLink(images1,
                              images4,
                              imageName2,
                              targetB,
                              72);
    tbl.add(link);
    String images2 = "/images/barup-contact.gif";
    String images5 = "/images/barover-contact.gif";
    String imageName3 = "Image22";
    String targetC = "//www.vendor.example/emailaddresses.htm";
    link = createRolloverLink(images2,
                              images5,
                              imageName3,
                              targetC,
                              83);
    tbl.add(link);
    Break brk = Break.line;
    tbl.add(brk);
    tbl.add(Break.line);
    return tbl;
  }

  /**
   * Builds the sort selector and the Sort button; exactly one option is marked selected. Any
   * unmatched sortCmd preselects Online here.
   */
  Table createTableSorter(String sortCmd)
  {
    boolean s1cmdIsSel = false;
    boolean s2cmdIsSel = false;
    boolean s3cmdIsSel = false;
    boolean s4cmdIsSel = false;
    boolean s5cmdIsSel = false;
    Table tbl           = new Table().cellPadding(0).cellSpacing(0);
    tbl.width("60%");
    tbl.attribute("border","0");
    tbl.newRow();
    tbl.newCell();
    tbl.add("<FONT COLOR=#0333FF> Sort Printers by </FONT>");
    if(sortCmd.equals("sortErrors"))
       s1cmdIsSel = true;
    else
       if(sortCmd.equals("sortWarnings"))
          s2cmdIsSel = true;
       else
          if(sortCmd.equals("sortIPAscend"))
             s4cmdIsSel = true;
          else
             if(sortCmd.equals("sortIPDescend"))
                s5cmdIsSel = true;
             else
                s3cmdIsSel = true;
    // The option values are the same strings that createPrinterListTable and doGet read, so the
    // values used in those three places must be changed together.
    com.mortbay.HTML.Select sortMethods = new com.mortbay.HTML.Select("sortMethods", false);
    sortMethods.add("Status  (Errors)", s1cmdIsSel, "sortErrors");
    sortMethods.add("Status  (Warnings)", s2cmdIsSel, "sortWarnings");
    sortMethods.add("Status  (Online)", s3cmdIsSel, "sortOnline");
    sortMethods.add("Address (Ascending)", s4cmdIsSel, "sortIPAscend");
    sortMethods.add("Address (Descending)", s5cmdIsSel, "sortIPDescend");
    // onChange only records the choice in sortByThis; the page reloads when the button's
    // refreshPrinterList runs or when the timer fires.
    sortMethods.attribute( "onChange", "getSelection()");
    tbl.add(sortMethods);
    Element submit = new Input("Button", "sortBtn", "Sort");
    submit.attribute("onClick", "refreshPrinterList()");
    tbl.add(submit);
    return tbl;
  }

  /**
   * Wraps a named, borderless image of the given width and 15 pixels high in a link to target.
   * Mouse-over swaps in the over image and mouse-out restores the saved source through the page
   * script.
   */
  Link createRolloverLink(String up,
                                String over,
                                String imageName,
                                String target,
                                int width)
  {
    Image image = new Image(up);
    image.attribute("name", imageName);
    image.border(0);
    image.width(width);
    image.height(15);
    Link link = new Link(target,image);
    link.attribute("onMouseOut","MM_swapImgRestore()");
    // MM_swapImage reads its arguments in triples while i < length-2. With these four arguments
    // only i=0 runs, so the fourth argument is not read by that loop. The same object path is
    // given twice, which covers both branches of its browser check.
    link.attribute("onMouseOver","MM_swapImage("+
                                 "'document."+imageName+"',"+
                                 "'document."+imageName+"',"+
                                 "'"+over+"',"+
                                 "'#933970744233')");
    return link;
  }
}

/*
 * Renders the printer list page. doGet reads the sort choice from the "type" parameter and queries
 * a PpmPdbBean on the configured XML port. It then builds the page from createBasePage, a sort
 * selector from createTableSorter and the row table from createPrinterListTable. Without a session
 * only the base page is sent, and its onload script moves the browser to the login servlet. With a
 * session the page's script reloads it every minute and passes the option chosen in the sortForm
 * select back as "type", so the script's names and the Java form and select names must match.
 */
package com.dalvivik.pma.servlet;

import com.mortbay.HTML.Break;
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
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PpmPrinterListServlet extends HttpServlet {

    String pageType;
    /**
     * Sort modes that createPrinterListTable maps from the "type" strings; any string it does not
     * recognise gets IPADDR_D.
     */
    static final int ERRORS = 1;
    static final int WARNINGS = 2;
    static final int ONLINE = 3;
    static final int IPADDR_A = 4;
    static final int IPADDR_D = 5;

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public String getServletInfo() {
        return "Printer List Servlet";
    }

    public synchronized void destroy() {
        Code.debug("Destroyed");
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        doGet(req, res);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        // A missing parameter gives the errors-first order; the page's own script sends one of the
        // five option values from createTableSorter.
        String sortType = req.getParameter("type");
        if (sortType == null)
            sortType = "sortErrors";

        res.setContentType("text/html");
        // One no-cache header is chosen by the protocol string, and Expires at time 0 marks the
        // page as already stale, so each minute's reload fetches fresh data.
        if (req.getProtocol().compareTo("HTTP/1.0") == 0)
            res.setHeader("Pragma", "no-cache");
        else if (req.getProtocol().compareTo("HTTP/1.1") == 0)
            res.setHeader("Cache-Control", "no-cache");
        res.setDateHeader("Expires", 0);
        PrintWriter out = res.getWriter();
        // Passing false keeps this servlet from creating a session; a null result means the user
        // has not logged in, and it decides which page is sent.
        HttpSession session = req.getSession(false);

        Break lineBreak = new Break("HR");

        PpmPdbBean pdbBean = new PpmPdbBean();
        int pdbPort;
        // The XML port comes from the PpmXmlPort system property; a missing property yields the
        // 8081 default, and a non-numeric one also falls back to 8081.
        try {
            pdbPort = Integer.parseInt(System.getProperty("PpmXmlPort", "8081"));
        }
        catch (Exception e) {
            pdbPort = 8081;
        }
        pdbBean.setPpmPort(pdbPort);

        Page page = null;
        try {
            page = createBasePage(req, session);
            if (session != null) {
                // The table is built before anything else is added, so if the status query or
                // parsing throws, the catch below logs it and the base page is written without
                // header, sorter or table.
                Table table = createPrinterListTable(pdbBean, true, sortType);
                page.add(PpmMainServlet.getTopImage());
                PpmMainServlet.createTopMenu(page);
                page.add(lineBreak);
                page.add(new Heading(1, "Printers listed by remote printer manager at " + req.getRemoteAddr()));
                page.add(lineBreak);
                PpmTimeBean timeBean = new PpmTimeBean();
                page.add(new Heading(3, "<BR>This page will refresh once a minute. Time: " + timeBean.getTime()));
                Element sorter = createTableSorter(sortType);
                // "tableSort" names the sorter table; the script reaches the select through the
                // form named "sortForm" and the select's own name "sortMethods".
                sorter.attribute("NAME", "tableSort");
                Form form = new Form();
                form.attribute("NAME", "sortForm");
                form.add(sorter);
                page.add(form);
                page.add(table);
                page.add(lineBreak);
                PpmMainServlet.addBottomImg(page);
            }
        }
        catch (Exception e) {
            Code.warning(e);
        }
        // Written even after a caught exception, so once createBasePage has returned the browser
        // gets at least the base page with its style and script.
        page.write(out);
        out.flush();
    }

    /**
     * Builds the page shell for both session cases: the onload handler either calls gotoLogin when
     * there is no session or starts the one-minute refresh timer. The script defines the image
     * swap helpers used by createRolloverLink, gotoPrinter for the per-row web page link, and
     * refreshPrinterList, which reads the current select value through getSelection and reloads
     * this servlet with it as the type parameter.
     */
    Page createBasePage(HttpServletRequest req, HttpSession session) {
        Page page = new Page();
        Script script;
        Style style;
        if (session == null)
            page.attribute("ONLOAD", "gotoLogin()");
        else
            page.attribute("ONLOAD", "startRefreshTimer();");

        style = new Style(
            "<!--\na {  text-decoration: none; \n" +
            "     font-family: Verdana, Arial, Helvetica, sans-serif}\n" +
            "A:hover{color:#FF0000;}\n" +
            "-->\n");

        script = new Script(
            "<!--\n" +
            " var sortByThis = 'sortErrors'; " +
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
            "    var i = document.preloadArray.length;\n" +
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
            "    obj = eval(objStr);\n" +
            "    if (obj != null) {\n" +
            "      swapArray[j++] = obj;\n" +
            "      swapArray[j++] = (oldArray==null || oldArray[j-1]!=obj)?obj.src:oldArray[j];\n" +
            "      obj.src = MM_swapImage.arguments[i+2];\n" +
            "  } }\n" +
            "  document.MM_swapImgData = swapArray; //used for restore\n" +
            "}\n" +
            "function gotoPrinter(printerAddr) {\n" +
            "  OpenWin = this.open('http://'+printerAddr);\n" +
            "  }\n" +
            "function refreshPrinterList() {\n" +
            "  getSelection();" +
            " " +
            "  window.location = '/servlet/com.dalvivik.pma.servlet.PpmPrinterListServlet' +" +
            "   '?type=' + sortByThis;\n" +
            "  setTimeout('refreshPrinterList()',60000);\n" + // one minute
            "  return true;\n" +
            "  }\n" +
            "function startRefreshTimer() {\n" +
            "  setTimeout('refreshPrinterList()',60000);\n" + // one minute
            "  return true;\n" +
            "  }\n" +
            "function getSelection() {\n" +
            "  var index = document.sortForm.sortMethods.selectedIndex;\n" +
            "  sortByThis = document.sortForm.sortMethods.options[index].value;\n" +
            "   return true;\n" +
            "  }\n" +
            "function gotoLogin() {\n" +
            "  alert('Please Login First');\n" +
            "  window.location.replace('/servlet/com.dalvivik.pma.servlet.PpmLoginServlet');\n" +
            "  return true;\n" +
            "  }\n" +
            "//-->\n");

        page.add(style);
        page.add(script);
        page.add("\n");
        page.setBackGroundColor("c0c0c0");
        page.title("Printer List Page at " + req.getRemoteAddr());
        return page;
    }

    Table createPrinterListTable(PpmPdbBean pdbBean, boolean checkNow, String sortMethod) {
        pdbBean.checkStatus(checkNow);
        Vector vec = pdbBean.getXmlData("DatabaseNode");
        int listSize = vec.size();
        Table table = new Table(3);
        table.cellPadding(0).cellSpacing(0);

        table.newRow();
        table.addHeading("Printer ID");
        table.addHeading("Address");
        table.addHeading("Status");
        table.addHeading("Message");
        table.addHeading("Configuration");
        table.addHeading("Operator Panel");
        table.addHeading("Speed Keys");
        table.addHeading("ODV Quality Wizard");
        table.addHeading("Printer Web Page");

        int sortMode;
        // Unrecognised strings, including "sortIPDescend", fall through to descending address
        // order.
        if (sortMethod.equals("sortErrors"))
            sortMode = ERRORS;
        else if (sortMethod.equals("sortWarnings"))
            sortMode = WARNINGS;
        else if (sortMethod.equals("sortOnline"))
            sortMode = ONLINE;
        else if (sortMethod.equals("sortIPAscend"))
            sortMode = IPADDR_A;
        else
            sortMode = IPADDR_D;
        String line;
        String entireLine;
        // sortedVec collects entries that match the chosen status, or all entries in address
        // order; sortVec holds the non-matching rest, which is appended after them, so each entry
        // lands in exactly one of the two.
        Vector sortedVec = new Vector();
        Vector newVec = new Vector();
        Vector sortVec = new Vector();

        String speedKeysStatus;

        String tempId;
        String tempAdd;
        String tempStat;
        String tempAdd1;
        String tempMsg;
        String confLink;
        String opLink;
        String wizropLink;

        // Set when an entry was inserted inside sortedVec and reset right after, so every new
        // entry starts with it at 0.
        int insertFlag = 0;

        // each entry reads "id,address,status,message"
        for (int i = 0; i < listSize; i++) {
            line = (String) vec.elementAt(i);
            tempId = line.substring(0, line.indexOf(','));
            tempAdd1 = line.substring(line.indexOf(',') + 1);
            tempAdd = tempAdd1.substring(0, tempAdd1.indexOf(','));
            tempMsg = tempAdd1.substring(tempAdd1.indexOf(',') + 1);
            tempStat = tempMsg.substring(0, tempMsg.indexOf(','));
            entireLine = line;
            // The status modes keep input order within each group: statuses OK, ERROR, WARNING
            // under ERRORS come out as ERROR, OK, WARNING.
            switch (sortMode) {
                case ERRORS:
                    if (tempStat.compareTo("ERROR") == 0)
                        sortedVec.addElement(line);
                    else
                        sortVec.addElement(line);
                    break;
                case WARNINGS:
                    if (tempStat.compareTo("WARNING") == 0)
                        sortedVec.addElement(line);
                    else
                        sortVec.addElement(line);
                    break;
                case ONLINE:
                    if (tempStat.compareTo("OK") == 0)
                        sortedVec.addElement(line);
                    else
                        sortVec.addElement(line);
                    break;
                // Insertion sort: the new entry goes in front of the first kept entry whose
                // address has a larger PpmUtils.getIp value, else at the end. getIp values 5, 2, 9
                // give [5], then [2,5], then [2,5,9]; equal values keep arrival order because the
                // test is strict.
                case IPADDR_A:
                    if (sortedVec.size() > 0) {
                        for (int j = 0; j < sortedVec.size(); j++) {
                            line = (String) sortedVec.elementAt(j);
                            tempId = line.substring(0, line.indexOf(','));
                            tempAdd1 = line.substring(line.indexOf(',') + 1);
                            // Inside the loop tempId is reused to hold the address of the kept
                            // entry, while tempAdd still holds the address of the new entry.
                            tempId = tempAdd1.substring(0, tempAdd1.indexOf(','));

                            if (PpmUtils.getIp(tempAdd) < PpmUtils.getIp(tempId)) {
                                sortedVec.insertElementAt(entireLine, j);
                                insertFlag = 1;
                                break;
                            }
                        }
                        if (insertFlag == 0)
                            sortedVec.addElement(entireLine);
                        else
                            insertFlag = 0;
                    }
                    else
                        sortedVec.addElement(line);
                    break;
                // Mirror of the ascending case with the comparison reversed: a new entry goes
                // before the first kept entry with a smaller getIp value, so values 5, 2, 9 give
                // [5], [5,2], [9,5,2].
                case IPADDR_D:
                    if (sortedVec.size() > 0) {
                        for (int j = 0; j < sortedVec.size(); j++) {
                            line = (String) sortedVec.elementAt(j);
                            tempId = line.substring(0, line.indexOf(','));
                            tempAdd1 = line.substring(line.indexOf(',') + 1);
                            tempId = tempAdd1.substring(0, tempAdd1.indexOf(','));

                            if (PpmUtils.getIp(tempAdd) > PpmUtils.getIp(tempId)) {
                                sortedVec.insertElementAt(entireLine, j);
                                insertFlag = 1;
                                break;
                            }
                        }
                        if (insertFlag == 0)
                            sortedVec.addElement(entireLine);
                        else
                            insertFlag = 0;
                    }
                    else
                        sortedVec.addElement(line);
                    break;
                default:
                    sortVec.addElement(line);
                    break;
            }
        }

        // newVec becomes the same Vector object as sortedVec, not a copy, and then receives the
        // remaining entries.
        newVec = sortedVec;
        for (int i = 0; i < sortVec.size(); i++)
            newVec.addElement((String) sortVec.elementAt(i));

        // newVec holds exactly listSize entries, since each input entry was placed once, so
        // indexing up to listSize stays in range.
        for (int i = 0; i < listSize; i++) {
            line = (String) newVec.elementAt(i);
            tempId = line.substring(0, line.indexOf(','));
            tempAdd1 = line.substring(line.indexOf(',') + 1);
            tempAdd = tempAdd1.substring(0, tempAdd1.indexOf(','));
            tempMsg = tempAdd1.substring(tempAdd1.indexOf(',') + 1);
            tempStat = tempMsg.substring(0, tempMsg.indexOf(','));
            // The message is everything after the third comma.
            tempMsg = tempMsg.substring(tempMsg.indexOf(',') + 1);

            table.newRow();
            // The ID goes in a right-aligned heading cell; ID and status are shown in red for
            // ERROR, in yellow for WARNING, and plain between spaces otherwise.
            table.newHeading().cell().right();
            if (tempStat.compareTo("ERROR") == 0)
                table.add("<FONT COLOR=#FF0000>" + tempId + "</FONT>");
            else if (tempStat.compareTo("WARNING") == 0)
                table.add("<FONT COLOR=#FFFF00>" + tempId + "</FONT>");
            else
                table.add(' ' + tempId + ' ');
            table.addCell(' ' + tempAdd + ' ');

            table.newCell();
            if (tempStat.compareTo("ERROR") == 0)
                table.add("<FONT COLOR=#FF0000>" + tempStat + "</FONT>");
            else if (tempStat.compareTo("WARNING") == 0)
                table.add("<FONT COLOR=#FFFF00>" + tempStat + "</FONT>");
            else
                table.add(' ' + tempStat + ' ');
            // The message text is escaped, so characters such as < in it show as text rather than
            // markup.
            table.addCell(' ' + htmlEscape(tempMsg) + ' ');

            // Each per-printer servlet receives the entry's id and address as query parameters;
            // the configuration link also passes type=current.
            confLink = "/servlet/com.dalvivik.pma.servlet.PpmCfgPrtServlet?id=" +
                tempId + "&addr=" + tempAdd + "&type=current";
            table.addCell(new Link(confLink, "Current"));

            opLink = "/servlet/com.dalvivik.pma.servlet.PpmOpPanelServlet?id=" +
                tempId + "&addr=" + tempAdd;
            table.addCell(new Link(opLink, "Open"));

            speedKeysStatus = "/servlet/com.dalvivik.pma.servlet.PpmSpeedKeysServlet?id=" +
                tempId + "&addr=" + tempAdd;
            table.addCell(new Link(speedKeysStatus, "Open"));

            wizropLink = "/servlet/com.dalvivik.pma.servlet.PpmODVQualityWizardServlet?id=" +
                tempId + "&addr=" + tempAdd;
            table.addCell(new Link(wizropLink, "Open"));

            table.addCell(new Link("javascript:gotoPrinter('" + tempAdd + "')", "Open"));
        }
        return table;
    }

    /**
     * Builds a full-width borderless menu table with three rollover image links followed by two
     * line breaks; each image name must be unique on the page because the swap script finds the
     * image by that name.
     */
    Table createTopMenu() {
        Table table = new Table();
        table.cellPadding(0).cellSpacing(0);
        table.width("100%").attribute("border", "0");

        table.newRow();
        table.newCell();
        table.add(createRolloverLink("/images/barup-home.gif", "/images/barover-home.gif", "Image20", "com.dalvivik.pma.servlet.PpmMainServlet", 57));
        table.add(createRolloverLink("/images/barup-company.gif", "/images/barover-company.gif", "Image21", "//www.vendor.example", 72));
        table.add(createRolloverLink("/images/barup-contact.gif", "/images/barover-contact.gif", "Image22", "//www.vendor.example/public/contact/contactinformation.aspx", 83));
        table.add(Break.line);
        table.add(Break.line);
        return table;
    }

    /**
     * Builds the sort selector: a single-choice select named sortMethods with one option per sort
     * value, whose onChange stores the choice in the script's sortByThis, and a Sort button that
     * reloads the list with it. The option matching sortMethod is preselected, and an unrecognised
     * value preselects the online option.
     */
    Table createTableSorter(String sortMethod) {
        boolean selectedErrors = false;
        boolean selectedWarnings = false;
        boolean selectedOnline = false;
        boolean selectedIpAscend = false;
        boolean selectedIpDescend = false;
        Element button;

        Table table = new Table();
        table.cellPadding(0).cellSpacing(0);
        table.width("60%").attribute("border", "0");

        table.newRow();
        table.newCell();
        table.add("<FONT COLOR=#0333FF> Sort Printers by </FONT>");
        if (sortMethod.equals("sortErrors"))
            selectedErrors = true;
        else if (sortMethod.equals("sortWarnings"))
            selectedWarnings = true;
        else if (sortMethod.equals("sortIPAscend"))
            selectedIpAscend = true;
        else if (sortMethod.equals("sortIPDescend"))
            selectedIpDescend = true;
        else
            selectedOnline = true;
        Select select = new Select("sortMethods", false);
        select.add("Status  (Errors)", selectedErrors, "sortErrors");
        select.add("Status  (Warnings)", selectedWarnings, "sortWarnings");
        select.add("Status  (Online)", selectedOnline, "sortOnline");
        select.add("Address (Ascending)", selectedIpAscend, "sortIPAscend");
        select.add("Address (Descending)", selectedIpDescend, "sortIPDescend");
        button = select;
        button.attribute("onChange", "getSelection()");

        table.add(button);
        button = new Input("Button", "sortBtn", "Sort");
        button.attribute("onClick", "refreshPrinterList()");
        table.add(button);
        return table;
    }

    /**
     * Wraps a borderless image 15 pixels high and of the given width in a link. The image takes
     * linkName as its name so MM_swapImage can reach it as document.linkName on mouse over and
     * swap in imgOver, and MM_swapImgRestore puts back the saved source on mouse out.
     */
    Link createRolloverLink(String imgUp, String imgOver, String linkName, String linkAddr, int width) {
        Image button = new Image(imgUp);
        button.attribute("name", linkName);
        button.border(0);
        button.width(width);
        button.height(15);
        Link link = new Link(linkAddr, button);
        link.attribute("onMouseOut", "MM_swapImgRestore()");
        link.attribute("onMouseOver", "MM_swapImage('document."+linkName+"'," +
                       "'document."+linkName+"','"+imgOver+"','#933970744233')");

        return link;
    }

    /**
     * Replaces the five characters &, <, >, " and ' with entities and copies all others, so "a<b &
     * c" becomes "a&lt;b &amp; c". The buffer starts at the input length and grows as entities
     * lengthen the text.
     */
    private static String htmlEscape(String s) {
        StringBuffer buf = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c); break;
            }
        }
        return buf.toString();
    }

}

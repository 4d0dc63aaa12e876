/*
 * Serves the main menu page that follows login, and supplies static page-building helpers that
 * other servlets share. doGet always writes a no-cache HTML page from createPageBase. When the
 * request already has a session, doGet also builds the menu form with createMainForm and wraps it
 * through addToPage. Without a session, the page's onload script sends the browser to /login.
 * doPost invalidates the session when a Logout parameter arrives and then renders through doGet,
 * so logging out ends on the login redirect. The helpers that pick images re-read the OemType
 * system property into the shared static oem field on each call and choose header, menu and footer
 * content from it.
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
     * Shared by all instances and threads, and overwritten with the OemType property by init and
     * by each helper that branches on it, so it holds the most recent read rather than a
     * per-request value.
     */
    static String    oem     = "standard";
    /**
     * Read once when the class loads and not refreshed afterwards; only getTopImage consults it,
     * and only for the standard OEM value.
     */
    static String    product = System.getProperty("OemProduct", "PNESUITE");

    public PpmMainServlet() {
    }

    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        // Refreshes the shared OEM value at startup; later helper calls read the property again,
        // so this is not the only place it changes.
        oem = System.getProperty("OemType", "standard");
    }

    public String getServletInfo() {
        return "Main Servlet";
    }

    public synchronized void destroy() {
        //- Log the event
        Code.debug("Destroyed");
    }

    public void doPost(HttpServletRequest sreq, HttpServletResponse sres) throws ServletException, IOException {
        // Only the Logout submit button built by createMainForm sends this parameter;
        // getSession(false) avoids creating a session just to throw it away.
        if (sreq.getParameter("Logout") != null) {
            HttpSession session = sreq.getSession(false);

            if (session != null) {
                session.invalidate();
            }
        }
        // Rendering runs after logout handling, so an invalidated session makes doGet find no
        // session and emit the login-redirect page.
        doGet(sreq, sres);
    }

    public void doGet(HttpServletRequest sreq, HttpServletResponse sres) throws ServletException, IOException {
        sres.setContentType("text/html");

        // Picks the cache-suppression header by exact protocol string; any other protocol value
        // gets neither header, but the Expires header below still applies.
        if (sreq.getProtocol().compareTo("HTTP/1.0") == 0)
            sres.setHeader("Pragma", "no-cache");
        else if (sreq.getProtocol().compareTo("HTTP/1.1") == 0)
            sres.setHeader("Cache-Control", "no-cache");

        // An Expires date of zero (the epoch) marks the page as already expired, so browsers fetch
        // the menu again after login or logout instead of showing a stale copy.
        sres.setDateHeader("Expires", 0);

        PrintWriter pout = sres.getWriter();        //- Writer to user

        // Passing false keeps an anonymous visit from creating a session; a null result here is
        // what selects the login-redirect rendering.
        HttpSession session = sreq.getSession(false);   //- Get session handle, if any

        Page page = createPageBase(session);      //- Create basic page outline

        // Without a session only the bare outline is written, and its onload handler navigates to
        // /login.
        if (session != null) {
            Form form = createMainForm(session); //- Create main form
            addToPage(page, form);              //- Add Menu items
        }

        //- Write out HTML data
        page.write(pout);
        pout.flush();
    }

    Page createPageBase(HttpSession session) {
        Page page = new Page();

        //- Redirect users without a session to the login page
        if (session == null) {
            // The gotoLogin function called here is defined in the script block added further
            // down, so the attribute and that script must stay together.
            page.attribute("ONLOAD", "gotoLogin()");
        }

        // Declares UTF-8 in the document head, alongside the text/html content type that doGet
        // sets on the response.
        page.addHeader("<meta content=\"text/html;charset=utf-8\" />");
        //- Creates base page outline
        page.title("Main Page");
        // Zero margins are set through every legacy body attribute and a CSS margin as well, so
        // the header image sits flush against the window edges in any browser.
        page.attribute("TOPMARGIN", "0");
        page.attribute("LEFTMARGIN", "0");
        page.attribute("RIGHTMARGIN", "0");
        page.attribute("MARGINWIDTH", "0");
        page.attribute("MARGINHEIGHT", "0");
        page.attribute("STYLE", "margin: 0px");
        page.attribute("BGCOLOR", "#000000");
        page.attribute("text", "#010203");

        //- Add Cascading Stylesheet content code into the main page
        page.add(new Style(
                "<!--\n"
                    + "a {  text-decoration: none; \n"
                    + "     font-family: Verdana, Arial, Helvetica, sans-serif}\n"
                    + "A:hover{color:#FF0000;}\n" + "-->\n"));

        //- Add Javascript code into the main page
        page.add(new Script(
                "<!--\n"
                    + "function MM_swapImgRestore() { //v2.0\n"
                    + "  if (document.MM_swapImgData != null)\n"
                    + "    for (var i=0; i<(document.MM_swapImgData.length-1); i+=2)\n"
                    + "      document.MM_swapImgData[i].src = document.MM_swapImgData[i+1];\n"
                    + "}\n\n"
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
                    + "}\n\n"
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
                    + "      obj.src = MM_swapImage.arguments[i+2];\n" + "  } }\n"
                    + "  document.MM_swapImgData = swapArray; //used for restore\n"
                    + "}\n" + "function gotoLogin() {\n"
                    + "  window.location.replace('/login');\n"
                    + "  return true;\n" + "  }\n"
                    + "function gotoList() {\n"
                    + "  window.location = '/printers?type=sortErrors';\n"
                    + "  return true;\n" + "  }\n"
                    + "function gotoPassword() { //v2.0\n"
                    + "    window.location = '/password';\n" + "  }\n" + "//-->\n"));
        page.add("\n");

        //- Return main page
        return page;
    }

    Form createMainForm(HttpSession session) {
        //- Create form with address to post to
        Form form = new Form();
        // No action is set, so the form posts back to this servlet's URL, and the Logout submit
        // therefore reaches doPost.
        form.attribute("method", "post");

        // A fixed 400-pixel table in which every row holds one centered cell spanning two columns.
        Table table = new Table().cellPadding(3).cellSpacing(0);

        table.width("400");
        table.attribute("border", "0");

        //- Add table parts
        table.newRow();
        table.newCell("COLSPAN=2 ALIGN=CENTER");

        table.cell().attribute("bgcolor", "#000000");

        session.getAttribute("UserName").toString();
        table
            .add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>Please select desired page</B></FONT>");

        table.newRow();
        table.newCell("COLSPAN=2 ALIGN=CENTER");

        Input button = new Input("Button", "Printer", "Printer List Page");
        // These buttons are of type Button, so they navigate through client-side script and never
        // submit the form.
        button.attribute("onClick", "gotoList()");
        table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>" + button
            + "</B></FONT>");
        table.add(Break.line);

        table.newRow();
        table.newCell("COLSPAN=2 ALIGN=CENTER");

        button = new Input("Button", "Password", "Change Password Page");
        button.attribute("onClick", "gotoPassword()");
        table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>" + button
            + "</B></FONT>");
        table.add(Break.line);

        table.newRow();
        table.newCell("COLSPAN=2 ALIGN=CENTER");

        // This is the form's only submit control, and its name Logout is the parameter that doPost
        // checks for.
        button = new Input("Submit", "Logout", "Logout");
        table.add("<FONT COLOR=#FFFFFF FONT SIZE=+1><B>" + button
            + "</B></FONT>");
        table.add(Break.line);

        //- Add table part to form content
        form.add(table);

        //- Return form built
        return form;
    }

    /**
     * Builds the header table holding the OEM- and product-specific image from getTopImage, scaled
     * to 440x52 whatever the file's own size.
     */
    static Table createBaseTable() {
        //- Create base table for contents
        Table table = new Table().cellPadding(0).cellSpacing(0);
        table.width("100%");
        table.attribute("border", "0");

        //- Add table parts
        table.newRow();

        Image image = getTopImage();
        image.attribute("border", "0");
        image.width(440);
        image.height(52);
        table.add(image);
        table.add(Break.line);

        //- Return table base
        return table;
    }

    /**
     * Returns a one-cell table that starts empty; addFooter later fills it with the footer image.
     */
    static Table createBottomTable() {
        //- Create bottom table for contents
        Table table = new Table().cellPadding(0).cellSpacing(0);
        table.width("100%");
        table.attribute("border", "0");

        //- Add table parts
        table.newRow();
        table.newCell();

        //- Return table base
        return table;
    }

    /**
     * Adds the rollover navigation bar only for the standard OEM value; any other value leaves the
     * page unchanged.
     */
    static void createTopMenu(Page page) {
        oem = System.getProperty("OemType", "standard");

        if (oem.equals("standard"))
            page.add(createTopMenu());
    }

    /**
     * Builds a bar of three rollover links whose hover behaviour depends on the MM_swapImage and
     * MM_swapImgRestore scripts added by createPageBase, so it only works on pages that include
     * that script. The image names Image20 to Image22 must stay unique on the page.
     */
    static Table createTopMenu() {
        Table table = new Table().cellPadding(0).cellSpacing(0);

        table.width("100%");
        table.attribute("border", "0");

        //- Add table parts
        table.newRow();
        table.newCell();
        table.add(createRolloverLink("/images/barup-home.gif",
            "/images/barover-home.gif", "Image20", "/init", 57));
        table.add(createRolloverLink("/images/barup-company.gif",
            "/images/barover-company.gif", "Image21",
            "//www.vendor.example", 72));
        table.add(createRolloverLink("/images/barup-contact.gif",
            "/images/barover-contact.gif", "Image22",
            "//vendor.example/contact/", 83));
        table.add(Break.line);
        table.add(Break.line);

        // Appends a 4x4 spacer image after the two line breaks.
        Image image = new Image("/images/4x4.gif");
        image.width(4);
        image.height(4);
        table.add(image);

        //- Return top menu
        return table;
    }

    /**
     * Builds a left column table with a fixed width of 117 pixels, top alignment and a dark
     * background, holding a Lookup heading.
     */
    Table createLeftMenu() {
        //- Create base table for contents
        Table table = new Table().cellPadding(0).cellSpacing(0);
        table.width("100%");
        table.attribute("border", "0");

        //- Add table parts
        table.newRow();
        table.newCell();
        table.cell().width(117);
        table.cell().attribute("valign", "top");
        table.cell().attribute("bgcolor", "#00006B");

        //- Create font for title text
        Font font = new Font(2);
        font.face("Verdana, Arial, Helvetica, sans-serif");
        font.attribute("color", "#FFFFFF");

        //- Add font to table, add finish table
        table.nest(new Font());
        table.add("<b>Lookup:</b>");
        table.add(Break.line);

        //- Return left menu
        return table;
    }

    /**
     * Adds getBottomImage only for the standard OEM value, which always yields an image, so the
     * null returned for unknown values never reaches page.add.
     */
    static void addBottomImg(Page page) {
        oem = System.getProperty("OemType", "standard");

        if (oem.equals("standard"))
            page.add(getBottomImage());
    }

    /**
     * Returns an empty table with zero spacing; addToPage places it in the header cell.
     */
    static Table createBottomMenu() {
        Table table = new Table().cellSpacing(0).cellPadding(0);

        //- Return bottom menu
        return table;
    }

    Table createLinkMenu() {
        //- Create base table for contents
        Table table = new Table().cellPadding(0).cellSpacing(0);
        table.width("85");
        table.attribute("border", "0");

        //- Add table parts
        table.newRow();
        table.newCell();
        table.cell().attribute("bgcolor", "#FFFFFF");
        table.add(new Link("/printers &type=sortErrors", "PRINTER LIST"));
        table.add(Break.line);

        //- Return link menu
        return table;
    }

    /**
     * Builds an image link that shows img2Name on hover. The onMouseOver call passes the element
     * reference twice, one for each browser branch in MM_swapImage, followed by the replacement
     * image, and MM_swapImgRestore puts the saved source back on mouse-out. For example, name
     * Image20 yields
     * MM_swapImage('document.Image20','document.Image20','/images/barover-home.gif',...), and
     * every image is forced to a height of 15.
     */
    static Link createRolloverLink(String img1Name, String img2Name,
        String name, String target, int width) {
        Image image = new Image(img1Name);
        image.attribute("name", name);
        image.border(0);
        image.width(width);
        image.height(15);

        Link link = new Link(target, image);
        link.attribute("onMouseOut", "MM_swapImgRestore()");
        link.attribute("onMouseOver", "MM_swapImage('document." + name
            + "','document." + name + "','" + img2Name + "','#933970744233')");

        //- Return link menu
        return link;
    }

    /**
     * Appends a 480x30 footer image, chosen by OEM value, in a new row of the given table, and
     * adds an empty image map named bottomtab that the image's usemap attribute points to.
     */
    static void addFooter(Page page, Table table) {
        //- Determine OEM type

        oem = System.getProperty("OemType", "standard");

        Image image;

        if (oem.equals("sato")) {
            image = new Image("/images/sato_web_footer.jpg");
        } else {
            image = new Image("/images/ptnxcopyright.gif");
        }

        image.attribute("border", "0");
        image.attribute("usemap", "#bottomtab");
        image.width(480);
        image.height(30);

        table.add(Break.line);
        table.newRow();
        table.newCell();

        //- Add table parts
        table.add(image);
        page.add("<map name=\"bottomtab\">\n");
        page.add("</map>\n");
    }

    /**
     * Add content to a page outline
     */
    public static void addToPage(Page page, Form form) {
        // Lays out the page in one of three ways. The standard value gets the header table, the
        // navigation bar, the form and a footer. One other named value gets a 468x55 header, the
        // form and a footer. Any remaining value gets only the header and the form.
        oem = System.getProperty("OemType", "standard");

        if (oem.equals("standard")) {
            Table table = createBaseTable();
            Table bottomTable = createBottomTable();

            page.add(table);
            table.newRow();
            table.newCell();
            table.add(createTopMenu());
            table.add(createBottomMenu());
            table.add(Break.line);

            //- Add form to page
            page.add(form);

            // addFooter fills this table after it has already been placed on the page.
            page.add(bottomTable);
            addFooter(page, bottomTable);
        } else if (oem.equals("sato")) {
            //- Create base table for contents
            Table table = new Table().cellPadding(0).cellSpacing(0);

            Table bottomTable = new Table().cellPadding(0).cellSpacing(0);

            table.width("100%");
            table.attribute("border", "0");

            //- Add table parts
            Image image = getTopImage();
            image.attribute("border", "0");
            image.width(468);
            image.height(55);
            table.add(image);

            table.add(Break.line);

            page.add(table);

            page.add(form);

            page.add(bottomTable);
            addFooter(page, bottomTable);
        } else {
            //- Create base table for contents
            Table table = new Table().cellPadding(0).cellSpacing(0);

            table.width("100%");
            table.attribute("border", "0");

            //- Add table parts
            Image image = getTopImage();
            image.attribute("border", "0");
            image.width(468);
            image.height(55);
            table.add(image);
            table.add(Break.line);

            page.add(table);
            page.add(form);
        }
    }

    /**
     * Returns the top image for the OEM type and product
     */
    public static Image getTopImage() {
        // Re-reads OemType on every call. For the standard value the image follows the product
        // code read when the class loaded, and any unmatched code falls through to the final
        // branch; an unknown OEM value gets the generic top image.
        oem = System.getProperty("OemType", "standard");

        if (oem.equals("standard")) {
            if (product.equals("PNESUITE"))
                return new Image("/images/globalenabledPNESuite.jpg");
            if (product.equals("PNESUITE_ADV"))
                return new Image("/images/globalenabledPNESuiteAdv.jpg");
            else if (product.equals("EPCDM"))
                return new Image("/images/globalenabledEPCDM.jpg");
            else if (product.equals("MYEPC"))
                return new Image("/images/globalenabledMyEPC.jpg");

            // its ODV
            else
                return new Image("/images/globalenabledODV.jpg");
        } else if (oem.equals("symbol")) {
            return new Image("/images/sym_web_header.gif");
        } else if (oem.equals("sato")) {
            return new Image("/images/sato_web_header.jpg");
        } else {
            return new Image("/images/pmutop.gif");
        }
    }

    /**
     *  Returns the bottom image for the OEM type, or null if there is none
     */
    public static Image getBottomImage() {
        // Only the standard value and one other named OEM value have a footer; every other value
        // returns null, so callers must check for null before adding the result.
        oem = System.getProperty("OemType", "standard");

        if (oem.equals("standard"))
            return new Image("/images/ptnxcopyright.gif");
        else if (oem.equals("sato"))
            return new Image("/images/sato_web_footer.jpg");

        return null;
    }

}

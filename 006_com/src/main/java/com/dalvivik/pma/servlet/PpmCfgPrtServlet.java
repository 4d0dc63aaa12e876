package com.dalvivik.pma.servlet;

import com.mortbay.HTML.Break;
import com.mortbay.HTML.Heading;
import com.mortbay.HTML.Image;
import com.mortbay.HTML.Page;
import com.mortbay.Util.Code;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet serves a page with the current configuration of a printer.
 */
public class PpmCfgPrtServlet extends HttpServlet {

    String pageType; // type of web page to build

    final static String SVTITLE = "PPM Printers Servlet";

    /**
     * Begin servlet lifecycle methods....
     * 
     * Init method for servlet
     * 
     * @param config
     *            Servlet Configuration information passed in override
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
     * Do Post method for servlet
     * 
     * @param req
     *            HTTP servlet request passed in override
     * @param res
     *            HTTP servlet response passed in override
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        doGet(req, res);
    }

    /**
     * Do Get method for servlet
     * 
     * @param req
     *            HTTP servlet request passed in override
     * @param res
     *            HTTP servlet response passed in override
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        Break brk = new Break("HR");

        Image img1 = new Image("/ptnxtop.gif");
        Image img2 = new Image("/ptnxcopyright.gif");

        PpmCfgPrtBean cfgBean = new PpmCfgPrtBean();
        // Only the port is set, so the PPM is reached at the bean's default address.
        cfgBean.setPpmPort(8081);

        // getParameter returns null when addr or type is absent from the query.
        cfgBean.setPrinterAddr(req.getParameter("addr"));
        cfgBean.setConfigPrintoutType(req.getParameter("type"));

        // Get the configuration printout from the PPM...

        String cfg = cfgBean.getXmlData();

        res.setContentType("text/html");
        PrintWriter o = res.getWriter();
        Page p = null;

        try {
            p = new Page();
            p.setBackGroundColor("c0c0c0");
            // id and addr come from the query string, so they are escaped before going into the
            // page. An absent id shows as "null".
            p.title("Current Configuration, Printer " + escapeHtml(req.getParameter("id")));
            p.add(img1);
            // Build a break Element
            p.add(brk);
            p.add(new Heading(1, "Current Configuration, Printer "
                    + escapeHtml(req.getParameter("id")) + " at "
                    + escapeHtml(req.getParameter("addr"))));
            p.add(brk);
            // Build Time Bean
            PpmTimeBean
                    timeBean = new PpmTimeBean();
            // The heading text carries raw BR markup, so Page writes heading text as given.
            p.add(new Heading(3, "<BR>Time: " + timeBean.getTime()));
            // cfg goes between PRE tags as is, so the printout's line breaks are kept.
            p.add("<PRE>" + cfg + "</PRE>");
            p.add(brk);
            p.add(img2);
        } catch (Exception e) {
            Code.warning(e);
        }
        // The page is written even if building stopped on an exception, showing whatever was added
        // before it.
        p.write(o);
        o.flush();
    }

    /**
     * Escape HTML special characters of a request value; null stays null
     */
    private static String escapeHtml(String text) {
        // Null stays null, so concatenation shows "null". For example, a<b becomes a&lt;b.
        if (text == null)
            return null;
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                escaped.append("&amp;");
                break;
            case '<':
                escaped.append("&lt;");
                break;
            case '>':
                escaped.append("&gt;");
                break;
            case '"':
                escaped.append("&quot;");
                break;
            case '\'':
                escaped.append("&#39;");
                break;
            default:
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Get Servlet information
     */
    public String getServletInfo() {
        return SVTITLE;
    }

    /**
     * Destroy servlet
     */
    public synchronized void destroy() {
        Code.debug("Destroyed");
    }
}

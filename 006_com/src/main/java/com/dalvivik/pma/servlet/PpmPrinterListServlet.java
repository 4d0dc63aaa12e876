package com.dalvivik.pma.servlet;

import com.mortbay.HTML.Break;
import com.mortbay.HTML.Element;
import com.mortbay.HTML.Heading;
import com.mortbay.HTML.Image;
import com.mortbay.HTML.Link;
import com.mortbay.HTML.Page;
import com.mortbay.HTML.Table;
import com.mortbay.Util.Code;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet serves a page with a list of the printers registered by the
 * PPM.
 */
public class PpmPrinterListServlet extends HttpServlet {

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

        // Bean to get the printer list from the PPM database...
        PpmPdbBean pdbBean = new PpmPdbBean();
        pdbBean.setPpmPort(8081);

        res.setContentType("text/html");
        PrintWriter o = res.getWriter();
        Page p = null;

        try {
            p = new Page();
            p.setBackGroundColor("c0c0c0");
            // The title shows the requesting client's address, not the PPM's.
            p.title("Printers Registered by PPM at " + req.getRemoteAddr());
            p.add(img1);
            // Build a break Element
            p.add(brk);
            p.add(new Heading(1, "Printers Registered by PPM at "
                    + req.getRemoteAddr()));
            p.add(brk);
            // Build Time Bean
            PpmTimeBean
                    timeBean = new PpmTimeBean();
            p.add(new Heading(3, "<BR>Time: " + timeBean.getTime()));
            // The PPM is queried inside the try block, so a failure leaves the page ending after
            // the time heading.
            Vector pdb = pdbBean.getXmlData();
            int count = pdb.size();
            // Three columns: ID, address and a link to the configuration page.
            Table t = new Table(3).cellPadding(0).cellSpacing(0);
            p.add(t);
            t.newRow();
            t.addHeading("Printer ID");
            t.addHeading("Address");
            t.addHeading("Configuration");
            for (int i = 0; i < count; i++) {
                String dbEntry = ((String) (pdb.elementAt(i)));
                String id = dbEntry.substring(0, dbEntry.indexOf(','));
                String addr = dbEntry.substring(dbEntry.indexOf(',') + 1);
                t.newRow();
                ((Element) t.addHeading(id).cell()).right();
                t.addCell(addr);
                // Add request to configuration servlet
                t.addCell(new Link(
                        "/servlet/com.dalvivik.pma.servlet.PpmCfgPrtServlet?id="
                                + id + "&addr=" + addr + "&type=current",
                        "Current"));
            }
            p.add(brk);
            p.add(img2);
        } catch (Exception e) {
            Code.warning(e);
        }
        p.write(o);
        o.flush();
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

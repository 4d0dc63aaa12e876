/*
 * Serves a printer's current configuration as an HTML page, with POST handled the same way as GET.
 * The request's addr, id and type parameters, plus the XML port, go into a PpmCfgPrtBean, which
 * fetches the ConfigPrintNode data. That text is shown with a timestamp between the shared top and
 * bottom images from PpmMainServlet. Request values and fetched text are HTML-escaped before going
 * into the markup.
 */
package com.dalvivik.pma.servlet;

import com.mortbay.HTML.Break;
import com.mortbay.HTML.Heading;
import com.mortbay.HTML.Page;
import com.mortbay.Util.Code;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PpmCfgPrtServlet extends HttpServlet
{

    @Override
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
    }

    public void doPost(HttpServletRequest sreq, HttpServletResponse sres) throws ServletException, IOException
    {
        doGet(sreq, sres);
    }

    public void doGet(HttpServletRequest sreq, HttpServletResponse sres) throws ServletException, IOException
    {

        // One Break instance is added three times to draw each horizontal rule.
        Break rule = new Break("HR");
        PpmCfgPrtBean cfgPrtBean = new PpmCfgPrtBean();
        int port = 8081;
        try
        {
            // A missing PpmXmlPort property falls back to 8081; an unparsable one throws, and the
            // ignored exception leaves the preset 8081.
            port = Integer.parseInt(System.getProperty("PpmXmlPort", "8081"));
        }
        catch (Exception e)
        {
            // do nothing.
        }
        cfgPrtBean.setPpmPort(port);
        cfgPrtBean.setPrinterAddr(sreq.getParameter("addr"));
        cfgPrtBean.setPrinterName(sreq.getParameter("id"));
        cfgPrtBean.setConfigPrintoutType(sreq.getParameter("type"));

        String cfgdata = cfgPrtBean.getXmlData("ConfigPrintNode");
        // A reply of exactly one newline counts as a failed fetch and is replaced by a message
        // telling the user where to look.
        if (cfgdata.compareTo("\n") == 0)
        {
            cfgdata = "Error getting Current Configuration.  "
                    + "Please check the Status and Error Log of the remote printer manager"
                    + " for more information.";
        }
        sres.setContentType("text/html;charset=utf-8");
        OutputStream os = sres.getOutputStream();
        // The explicit UTF-8 encoder matches the charset declared in the content type and the meta
        // header.
        Writer bfout = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        PrintWriter pw = new PrintWriter(bfout);
        Page page = new Page();
        // Any exception while assembling the page is only logged as a warning, and the partly
        // built page is still written.
        try
        {
            page.setBackGroundColor("c0c0c0");
            page.addHeader("<meta content=\"text/html;charset=utf-8\" />");
            page.title("Current Configuration, Printer " + escapeHtml(sreq.getParameter("id")));
            page.add(PpmMainServlet.getTopImage());
            page.add(rule);
            page.add(new Heading(1, "Current Configuration, Printer " + escapeHtml(sreq.getParameter("id")) + " at "
                    + escapeHtml(sreq.getParameter("addr"))));
            page.add(rule);
            PpmTimeBean currentTimeBean = new PpmTimeBean();
            page.add(new Heading(3, "<BR>Time: " + currentTimeBean.getTime()));
            // Escaping keeps angle brackets in the configuration text visible inside the PRE block
            // instead of being read as tags.
            page.add("<PRE>" + escapeHtml(cfgdata) + "</PRE>");
            page.add(rule);
            PpmMainServlet.addBottomImg(page);
        }
        catch (Exception e)
        { Code.warning(e); }
        page.write(pw);
        // The writer is buffered, so without this flush the page might never reach the response
        // stream.
        pw.flush();

    }

    /** Escapes text so it can be placed inside HTML markup. */
    private static String escapeHtml(String s)
    {
        // Null passes through unchanged, so a missing parameter still reaches the page title as
        // null.
        if (s == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Each special character becomes its entity, for example a<b&c becomes a&lt;b&amp;c;
            // all other characters are copied as they are.
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String getServletInfo()
    {
        return "Printers Configuration Servlet";
    }

    @Override
    public synchronized void destroy()
    {
        Code.debug("Destroyed");
    }

}

package com.dalvivik.pma.servlet;

import com.mortbay.HTML.Break;
import com.mortbay.HTML.Heading;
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
 *  <p>
 *  HTTP Servlet for retrieving printer configuration.
 *  <br>
 */
public class PpmCfgPrtServlet extends HttpServlet {

	/**
	 *	Initializes the servlet
	 *  @param config ServletConfig
	 *  @exception ServletException
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/**
	 *	Processes a POST request
	 *  @param request HttpServletRequest 
	 *  @param response HttpServletResponse
	 *  @exception ServletException
	 *  @exception IOException
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST is handled exactly like GET, so the parameters addr, id and type work from a form
		// post or from a query string.
		doGet(request, response);
	}

	/**
	 *	Processes a Printer Config request
	 *  @param request HttpServletRequest 
	 *  @param response HttpServletResponse
	 *  @exception ServletException
	 *  @exception IOException
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// One HR break object is reused for every separator on the page.
		Break lineBreak = new Break("HR");

		PrinterConfigCommand cfgCmd = new PrinterConfigCommand();

		int port = 8081;
		try
		{
			// The port comes from the PpmXmlPort system property, defaulting to 8081. A value that
			// is not a number also falls back to 8081 rather than failing the request.
			port = Integer.parseInt(System.getProperty("PpmXmlPort", "8081"));
		}
		catch (Exception pe)
		{
			port = 8081;
		}
		cfgCmd.setPort(port);

		cfgCmd.setIpAddress(request.getParameter("addr"));
		cfgCmd.setName(request.getParameter("id"));
		cfgCmd.setType(request.getParameter("type"));
		String ppmResp = cfgCmd.request("ConfigPrintNode");

		// A reply of exactly one newline means the remote printer manager returned no
		// configuration, so a readable message is shown in its place.
		if (ppmResp.compareTo("\n") == 0) {
			ppmResp = "Error getting Current Configuration.  Please check the Status and Error Log of the remote printer manager for more information.";
		}
		response.setContentType("text/html");
		PrintWriter pw = response.getWriter();

		// Make Page
		Page page = new Page();
		try {
			page.setBackGroundColor("c0c0c0"); // silver color.
			// Request parameters are escaped before they go into the title and heading. A missing
			// parameter shows as the text "null".
			page.title("Current Configuration, Printer " + escapeHtml(request.getParameter("id")));
			page.add(PpmMainServlet.getTopImage());
			page.add(lineBreak);
			page.add(new Heading(1, "Current Configuration, Printer " + escapeHtml(request.getParameter("id")) + " at " + escapeHtml(request.getParameter("addr"))));

			page.add(lineBreak);

			TimeOfDay tod = new TimeOfDay();

			page.add(new Heading(3, "<BR>Time: " + tod.formatTime()));
			page.add("<PRE>" + ppmResp + "</PRE>");
			page.add(lineBreak);

			PpmMainServlet.addBottomImg(page);
		} catch (Exception e) {
			Code.warning(e);
		}
		page.write(pw);
		pw.flush();
	}

	/**
	 *	Gets the Servlet Information
	 *  @return String containing Servlet Information
	 */
	public String getServletInfo() {
		return "Printers Configuration Servlet";
	}

	/**
	 *	Escapes HTML special characters
	 *  @param s String to escape, may be null
	 *  @return escaped String, or null if s is null
	 */
	private static String escapeHtml(String s) {
		// A null input stays null, and concatenating that null produces the text "null". For
		// example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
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

	/**
	 *	Logs that the servlet was destroyed.
	 */
	public synchronized void destroy() {
		Code.debug("Destroyed");
	}

}

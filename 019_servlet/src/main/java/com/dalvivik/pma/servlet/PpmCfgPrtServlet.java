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
 * 
 * The PpmCfgPrtServlet controls the Printer Configuration web page.
 * It is responsible for gathering the printer's configuration,
 * and send a page to the client.
 *
 **/ 
public class PpmCfgPrtServlet extends HttpServlet {
	public PpmCfgPrtServlet() {}

	/**
 	* Initializes global variables before servicing requests
 	* @param  config - a ServletConfig object (used by a servlet container 
 	*                  used to pass information to a servlet's init method)
 	* @exception ServletException - if an exception has occurred during 
 	*                               servlet initialization
 	**/
	public void init(ServletConfig config) throws ServletException {
 		super.init(config);
	}
	
	/**
 	* Handles POST request.  Services request, and sends
 	* response back to client
 	* @param  request  - a HttpServletRequest object
 	* @param  response - a HttpServletResponse object 
 	* @exception ServletException - if an exception occurs while handling
	*                               request
 	* @exception IOException      - if an I/O error occurs while handling
	*                               request
 	**/
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		doGet(request,response);	
	}
	
	/**
 	* Handles GET request.  Services request, and sends
 	* response back to client
 	* @param  request  - a HttpServletRequest object
 	* @param  response - a HttpServletResponse object 
 	* @exception ServletException - if an exception occurs while handling
	*                               request
 	* @exception IOException      - if an I/O error occurs while handling
	*                               request
 	**/
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		Break br = new Break("HR");
		String tmpresult = "";
		PrinterConfigClient pliclient = new PrinterConfigClient();
		int port = 8081;
		
		try {
			// A missing or non-numeric PpmXmlPort property leaves the port at 8081, because the
			// NumberFormatException is swallowed here.
			port = Integer.parseInt(System.getProperty("PpmXmlPort", "8081"));
		}
		catch (Exception e) {
			// leave default
		}
 		pliclient.setPort(port);
  		pliclient.setPrimary(request.getParameter("addr"));
  		pliclient.setQuaternary(request.getParameter("id"));
  		pliclient.setType(request.getParameter("type"));
		
  		tmpresult=(String)pliclient.readLines("ConfigPrintNode");
  		// A reply of exactly one newline is taken as a failed read, so the user sees an
  		// explanatory message instead of an empty block.
  		if (tmpresult.compareTo("\n") == 0) {
			tmpresult = "Error getting Current Configuration.  Please check the Status and Error Log of the remote printer manager for more information.";
		}
		
  		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
  		Page page= new Page();
		try{   
			    page.setBackGroundColor("c0c0c0");
		   		page.title("Current Configuration, Printer "+escapeHtml(request.getParameter("id")));
		   		page.add(PpmMainServlet.getTopImage());
		   		page.add(br);
		   		page.add(new Heading(1,"Current Configuration, Printer "+
				escapeHtml(request.getParameter("id"))+" at "+
				escapeHtml(request.getParameter("addr"))));
		   		page.add(br);

		   		TimeStamp timelog=new TimeStamp();
		   		page.add(new Heading(3, "<BR>Time: " + timelog.getTimestamp()));
		   		// The configuration text is escaped so that any markup in it shows literally
		   		// inside the PRE block.
		   		page.add("<PRE>"+escapeHtml(tmpresult)+"</PRE>"); 
		   		page.add(br);
		   		PpmMainServlet.addBottomImg(page);
		} 
		catch (Exception e){
		   		// A failure while building the page is only logged, and the partly built page is
		   		// still sent below.
		   		Code.warning(e);
		}
		// This runs outside the try so the client always gets a response, even when building the
		// page failed.
		page.write(out);
		out.flush();
	}

	/**
	 * Escapes HTML special characters of a request value;
	 * null becomes "null" as in string concatenation.
	 **/
	private static String escapeHtml(String text) {
		// Missing parameters render as "null", the same text that plain concatenation would
		// produce.
		if (text == null) {
			return "null";
		}
		// Each special character is replaced by its entity, for example "a<b & c" becomes "a&lt;b
		// &amp; c".
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '&':
				buf.append("&amp;");
				break;
			case '"':
				buf.append("&quot;");
				break;
			case '\'':
				buf.append("&#39;");
				break;
			default:
				buf.append(c);
			}
		}
		return buf.toString();
	}
	
	/** 
 	* Returns a short description of the servlet
 	* @return String - a description of the servlet
 	**/
	public String getServletInfo() {
		return "Printers Configuration Servlet";
	}

	/** 
 	* Frees the resources of the servlet
 	**/
	public synchronized void destroy() {
		Code.debug("Destroyed");
	}
}

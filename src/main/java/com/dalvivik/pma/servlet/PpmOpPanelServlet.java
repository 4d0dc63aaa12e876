/*
 * Serves the operator panel for one printer, named by the id and addr request parameters, with an
 * optional cmd parameter. When cmd is present, the command goes through a PpmOpPanelBean to the
 * printer manager's XML port, and the reply is sent back unchanged as UTF-8 plain text. Without
 * cmd, the session's Privilege attribute chooses the result: either a page that sends the browser
 * to /login, or the panel page. The panel page first asks the bean for the panel size, then embeds
 * an applet at that width and height; a reply starting with ERROR gives an error page instead.
 * Request text placed into any page goes through escapeHtml first.
 */
package com.dalvivik.pma.servlet;

import com.mortbay.HTML.Break;
import com.mortbay.HTML.Heading;
import com.mortbay.HTML.Image;
import com.mortbay.HTML.Page;
import com.mortbay.HTML.Script;
import com.mortbay.HTML.Style;
import com.mortbay.Util.Code;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PpmOpPanelServlet extends HttpServlet
{

	public PpmOpPanelServlet()
	{
		super();
	}

	/**
    * Initialize base object
    */
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
	}

	/**
    * doPost - process POST requests
    */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  	{
 		// POST follows the same path as GET, so the parameters may come from a query string or
 		// from a form body.
 		doGet(request, response);
  	}

	/**
   * doGet - process GET requests
   */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
   {
		// This must run before the first getParameter call, because the container decodes the
		// parameters with whatever encoding is set at that point.
		request.setCharacterEncoding("UTF-8");
		String printerName = request.getParameter("id");
		String ipAddress = request.getParameter("addr");
		String command = request.getParameter("cmd");
		// HTML-safe forms of the request values for page output
		String safeName = escapeHtml(printerName);
		String safeAddr = escapeHtml(ipAddress);

		// Operator panel bean
		PpmOpPanelBean opPanelBean = new PpmOpPanelBean();
		// The port stays 8081 when the PpmXmlPort system property is unset. The empty catch also
		// keeps 8081 when the property is not a number, such as "abc".
		int port = 8081;
		try
		{
			port = Integer.parseInt(System.getProperty("PpmXmlPort", "8081"));
		}
		catch(Exception e)
		{
		}
		opPanelBean.setPpmPort(port);
		opPanelBean.setPrinterName(printerName);
		opPanelBean.setPrinterAddr(ipAddress);
		opPanelBean.setKeepAlive(false);

		// Get buffer from applet buffer request
		if(command != null)
		{
			opPanelBean.setCommand(command);
			// The caller's cmd is passed to the bean together with a tab character, and the bean's
			// reply is relayed as is.
			String html = opPanelBean.getXmlData("OpPanelNode", (char)9);
	    	sendPanelData(response, html);
		}
		else
		{
			// Get printer configuration size -- first time only
			HttpSession session = request.getSession(false);
			// With no session, or no Privilege attribute, privilege becomes the empty string. That
			// fails both checks below and leads to the login redirect page.
			Object privilegeAttr = (session != null) ? session.getAttribute("Privilege") : null;
			String privilege = (privilegeAttr != null) ? privilegeAttr.toString() : "";
			// Only the privilege values "20" and "30" reach the panel. For example, "10" gets the
			// page whose onload alert asks for a supervisor login and then replaces the location
			// with /login.
			if (!privilege.equals("20") && !privilege.equals("30"))
			{
				try {
					response.setContentType("text/html");
					PrintWriter pout = response.getWriter();
					Page page = new Page();
					page.attribute("ONLOAD","gotoLogin()");
					page.add(new Style("<!--" + '\n' +
						"a {  text-decoration: none; " + '\n' +
						"     font-family: Verdana, Arial, Helvetica, sans-serif}" + '\n' +
						"A:hover{color:#FF0000;}" + '\n' +
						"-->" + '\n'));
					page.add(new Script("<!--" + '\n' +
						"function gotoLogin() {" + '\n' +
						"  alert('Please Login as Supervisor');" + '\n' +
						"  window.location.replace('/login');" + '\n' +
						"  return true;" + '\n' +
						"  }" + '\n' +
						"//-->" + '\n'));
					page.add("\n");
					// Set background color to GREY
					page.setBackGroundColor("c0c0c0");
			        page.title("Operator panel - " + safeName);
					page.write(pout);
					pout.flush();
				}
				catch(Exception e)
				{
					Code.warning(e);
				}
			}
			else
			{
				// The size command asks the printer manager for the panel dimensions. The reply is
				// either text starting with ERROR or a width and a height.
				opPanelBean.setCommand("size");
				String size = opPanelBean.getXmlData("OpPanelNode", (char)9);

				if(size.startsWith("ERROR"))	// Connection error
				{
					try {
						response.setContentType("text/html");
						PrintWriter pout = response.getWriter();
						Page page = new Page();
						Break rule = new Break("HR");
						// Set background color to GREY
						page.setBackGroundColor("c0c0c0");
						page.title("Operator Panel - " + safeName);
						page.add(PpmMainServlet.getTopImage());
						page.add(rule);
						page.add("Error connecting to " + safeName + " at " + safeAddr);
						page.add("<BR>Please check the Status and Error Log of the remote printer manager for more information.");
						page.add("<BR>Time: " + new PpmTimeBean().getTime());
						page.add(rule);
						PpmMainServlet.addBottomImg(page);
						page.write(pout);
						pout.flush();
					}
					catch(Exception e)
					{
						Code.warning(e);
					}
				}
				else
				{
					// The reply is split on semicolons and newlines, so "400;300\n" gives width
					// "400" and height "300". The reply needs at least two tokens; with fewer,
					// nextToken throws NoSuchElementException outside the try below.
					StringTokenizer st = new StringTokenizer(size, ";\n");
					String width = st.nextToken();
					width = width.trim();
					String height = st.nextToken();
					height = height.trim();

					try {
						response.setContentType("text/html");
						PrintWriter pout = response.getWriter();
						Page page = new Page();
						Break rule = new Break("HR");
						// Set background color to GREY
						page.setBackGroundColor("c0c0c0");
						page.addHeader("<meta content=\"text/html;charset=utf-8\" />");
						page.title("Operator Panel - " + safeName);
						page.add(PpmMainServlet.getTopImage());
						page.add(rule);
						page.add(new Heading(1, "Operator Panel for " + safeName + " at " + safeAddr));
						page.add(rule);
						// The OBJECT tag and the EMBED inside its COMMENT carry the same applet
						// class, archive, printer parameters and size, so browsers that skip
						// OBJECT still get the same applet. Width and height are inserted as
						// returned by the size command.
						page.add("<OBJECT " +
							"classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\" " +
							"WIDTH=\"" + width + "\" HEIGHT=\"" + height + "\" " +
							"codebase=\"http://java.sun.com/products/plugin/1.3/jinstall-13-win32.cab#Version=1,3,0,0\">" +
							"<PARAM NAME=\"CODE\" VALUE=\"com/dalvivik/pma/applet/OpPanelApplet.class\">" +
							"<PARAM NAME=\"ARCHIVE\" VALUE=\"/applet/ppmapplets.jar\">" +
							"<PARAM NAME=\"printerName\" VALUE=\"" + safeName + "\">" +
							"<PARAM NAME=\"ipAddress\" VALUE=\"" + safeAddr + "\">" +
							"<PARAM NAME=\"type\" VALUE=\"application/x-java-applet;version=1.3\">" +
							"<COMMENT>" +
							"<EMBED type=\"application/x-java-applet;version=1.3\" " +
								"java_CODE=\"com/dalvivik/pma/applet/OpPanelApplet.class\" " +
								"java_ARCHIVE=\"/applet/ppmapplets.jar\" " +
								"printerName=\"" + safeName + "\" " +
								"ipAddress=\"" + safeAddr + "\" " +
								"WIDTH =\"" + width + "\" " +
								"HEIGHT =\"" + height + "\" " +
								"pluginspage=\"http://java.sun.com/products/plugin/1.3/plugin-install.html\">" +
							"<NOEMBED>" +
							"</COMMENT>" +
							"</NOEMBED>" +
							"</EMBED>" +
							"</OBJECT>"
						);
						Image bottomImg = PpmMainServlet.getBottomImage();
						// The closing rule and the bottom image are added only when an image is
						// available.
						if(bottomImg != null)
						{
							page.add(rule);
							page.add(bottomImg);
						}
						page.write(pout);
						pout.flush();
					}
					catch(Exception e)
					{
						Code.warning(e);
					}
				}
			}
		}
	}

	/**
    * Free resources
    */
	public void destroy()
	{
	}

	public String getServletInfo()
	{
		return "<i>Operator Panel Servlet, v.06</i>";
	}

	private void sendPanelData(HttpServletResponse response, String data)
	{
		try
		{
			// Encoding to bytes first makes Content-Length a byte count rather than a character
			// count: "é" is one char but two UTF-8 bytes.
			byte[] bytes = data.getBytes("UTF-8");
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/plain; charset=UTF-8");
			response.setContentLength(bytes.length);
			BufferedOutputStream outputToApplet = new BufferedOutputStream(response.getOutputStream());
			outputToApplet.write(bytes);
			outputToApplet.flush();
			outputToApplet.close();
		}
		catch(IOException e)
		{
			// Write errors are only printed; the caller gets no signal.
			e.printStackTrace();
		}
	}

	/**
    * Escape text for use in HTML content and attribute values
    */
	private static String escapeHtml(String s)
	{
		// A null value becomes the text "null", the same text that string concatenation would give
		// for the raw value.
		if(s == null)
		{
			return "null";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Each of these five characters is replaced, so a<b"c becomes a&lt;b&quot;c. The
			// result can then sit both in element text and inside the double-quoted PARAM and
			// EMBED values.
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}

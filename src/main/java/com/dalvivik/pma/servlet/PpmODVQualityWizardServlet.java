/*
 * Serves a quality-tuning page for one printer and also answers the embedded applet's data
 * requests at the same URL. A request carrying cmd is treated as an applet call: a
 * PpmODVQualityWizardBean is configured from the request parameters and its XML output is written
 * raw to the response. A request without cmd is a page load. A session privilege of 20 or 30 gets
 * an HTML page with the shared header and footer images from PpmMainServlet and an applet tag
 * carrying the printer name and address. Any other privilege, or no session at all, gets a page
 * that shows an alert and redirects to /login.
 */
package com.dalvivik.pma.servlet;

import com.mortbay.HTML.Break;
import com.mortbay.HTML.Heading;
import com.mortbay.HTML.Image;
import com.mortbay.HTML.Page;
import com.mortbay.HTML.Script;
import com.mortbay.HTML.Style;
import com.mortbay.Util.Code;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PpmODVQualityWizardServlet extends HttpServlet
{
	public void    init( ServletConfig config ) throws ServletException
	{
		super.init( config );
	}

	public void    doPost( HttpServletRequest request, HttpServletResponse response )
	throws ServletException, IOException
	{
		// POST and GET share one path, so the applet and the browser can use either method.
		doGet( request, response );
	} // doPost

	public void    doGet( HttpServletRequest request, HttpServletResponse response )
	throws ServletException, IOException
	{
		// Either value may be null; on the page path escapeHtml turns a null into the text null.
		String printerName = request.getParameter( "id" );
		String ipAddress = request.getParameter( "addr" );

		String command = request.getParameter( "cmd" );

		request.getParameter( "menu" );
		String intensity = request.getParameter( "intensity" );
		request.getParameter( "intensityMenu" );
		String speed = request.getParameter( "speed" );
		request.getParameter( "speedMenu" );

		// applet data request
		if ( command != null )
		{
			PpmODVQualityWizardBean ODVQualityWizardBean = new PpmODVQualityWizardBean();

			// Defaults to 8081; a missing or non-numeric PpmXmlPort property keeps the default,
			// because the parse failure is caught and ignored.
			int port = 8081;
			try
			{
				port = Integer.parseInt( System.getProperty( "PpmXmlPort", "8081" ) );
			}
			catch ( Exception e )
			{ }
			
			
			ODVQualityWizardBean.setPpmPort( port );
			ODVQualityWizardBean.setPrinter( printerName );
			ODVQualityWizardBean.setIPaddress( ipAddress );

			ODVQualityWizardBean.setCommand( command );

			// Only these two commands carry intensity and speed; for any other command the bean
			// never receives them.
			if ( command.equals( "testPrint" ) || command.equals( "restoreSettings" ))
			{
				ODVQualityWizardBean.setIntensity( intensity );
				ODVQualityWizardBean.setSpeed( speed );
			}
			// The reply bypasses the HTML path entirely; the node name and the ';' separator shape
			// the XML that goes back to the applet.
			sendDataToApplet( response, ODVQualityWizardBean.getXmlData( "ODVQualityWizardNode", ';' ) );

		} // if command != null
		else
		{
			// check for login authorization 
			HttpSession session = request.getSession( false );

			// The default privilege fails the check below. A missing Privilege attribute becomes
			// the string null through String.valueOf, which also fails.
			String privValue = "10";
			if ( session == null )
				privValue = "10";
			else
				privValue = String.valueOf( session.getAttribute( "Privilege" ) );

			// no permission
			if ( !privValue.equals( "20" ) && !privValue.equals( "30" ) )
			{
				// Only privileges 20 and 30 pass. For example, a session with Privilege 10 lands
				// here and receives the alert-and-redirect page.
				try
				{
					response.setContentType( "text/html" );
					PrintWriter pout = response.getWriter();

					Page page = new Page();

					page.attribute( "ONLOAD", "gotoLogin()" );

					//- Add Cascading Stylesheet content code into the main page
					page.add( new Style(
							"<!--\n"
							+ "a {  text-decoration: none; \n"
							+ "     font-family: Verdana, Arial, Helvetica, sans-serif}\n"
							+ "A:hover{color:#FF0000;}\n"
							+ "-->\n" ) );

					//- Add Javascript code into the main page
					page.add( new Script(
							"<!--\n"
							+ "function gotoLogin() {\n"
							+ "  alert('Please Login as Supervisor');\n"
							+ "  window.location.replace('/login');\n"
							+ "  return true;\n"
							+ "  }\n"
							+ "//-->\n" ) );
					page.add( "\n" );

					page.setBackGroundColor( "c0c0c0" );

					// The name goes through escapeHtml so that request text cannot break the title
					// markup.
					page.title( "ODV Quality Wizard - " + escapeHtml( printerName ) );
					page.write( pout );
					pout.flush();
				}
				catch ( Exception e )
				{
					Code.warning( e );
				}

			}
			else
			{
				// now send the applet to the user
				String width = "600";
				String height = "400";

				// request values are escaped before they go into the HTML
				String safeName = escapeHtml( printerName );
				String safeAddr = escapeHtml( ipAddress );

				try
				{
					response.setContentType( "text/html" );
					// Uses the same protocol-based cache suppression as PpmMainServlet.doGet, so
					// the applet page is never served from cache.
					if ( request.getProtocol().compareTo( "HTTP/1.0" ) == 0 ) response.setHeader( "Pragma", "no-cache" );
					else if ( request.getProtocol().compareTo( "HTTP/1.1" ) == 0 ) response.setHeader( "Cache-Control", "no-cache" );
					response.setDateHeader( "Expires", 0 );

					PrintWriter pout = response.getWriter();

					Page page = new Page();

					Break rule = new Break( "HR" );
					// Uses the same OEM-dependent images as the main page; the bottom image may be
					// null and is checked before it is added.
					Image topImg = PpmMainServlet.getTopImage();
					Image bottomImg = PpmMainServlet.getBottomImage();

					page.setBackGroundColor( "c0c0c0" );
					page.addHeader("<meta content=\"text/html;charset=utf-8\" />");
					page.title( "- ODV Quality Wizard - " );
					page.add( topImg );
					page.add( rule );

					page.add( new Heading( 1, "ODV Quality Wizard for " + safeName + " at " + safeAddr ) );

					page.add( rule );

					// The OBJECT tag serves one plugin route and the EMBED inside COMMENT serves
					// another. Both must carry the same applet class, archive and escaped
					// printerName and ipAddress values, since those reach the applet as its
					// parameters.
					page.add(
							"<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\""
							+ "WIDTH = " + width + " HEIGHT = " + height
							+ " codebase=\"http://java.sun.com/products/plugin/1.3/jinstall-13-win32.cab#Version=1,3,0,0\">"

							+ "<PARAM NAME = CODE VALUE = \"com/dalvivik/pma/applet/ODVQualityWizardApplet.class\" >"
							+ "<PARAM NAME = ARCHIVE VALUE = \"/applet/ppmapplets.jar\" >"
							+ "<PARAM NAME=\"printerName\" VALUE=\"" + safeName + "\" >"
							+ "<PARAM NAME=\"ipAddress\" VALUE=\"" + safeAddr + "\" >"
							+ "<PARAM NAME=\"type\" VALUE=\"application/x-java-applet;version=1.3\">"

							+ "<COMMENT>"
							+ "<EMBED type=\"application/x-java-applet;version=1.3\""
							+ " java_CODE=\"com/dalvivik/pma/applet/ODVQualityWizardApplet.class\""
							+ " java_ARCHIVE=\"/applet/ppmapplets.jar\""
							+ " printerName=\"" + safeName + "\""
							+ " ipAddress=\"" + safeAddr + "\""
							
							+ " WIDTH =\"" + width + "\" HEIGHT =\"" + height + "\""
							+ " pluginspage=\"http://java.sun.com/products/plugin/1.3/plugin-install.html\"><NOEMBED></COMMENT>"
							+ "</NOEMBED></EMBED>"
							+ "</OBJECT>" );

					if ( bottomImg != null )
					{
						page.add( rule );
						page.add( bottomImg );
					}
					page.write( pout );
					pout.flush();
				}
				catch ( Exception e )
				{
					Code.warning( e );
				}
			} // correct login
		} // else (command != null)
	} // doGet

	public void    destroy()
	{
		System.out.println( "PpmODVQualityWizardServlet: destroy" );
	}

	public String  getServletInfo()
	{
		return "<i>ODV Quality Wizard Servlet, v.06</i>";
	}

	private void sendDataToApplet( HttpServletResponse response, String data )
	{
		try
		{
			// writeBytes keeps only the low byte of each char, so the data must be single-byte
			// text to reach the applet intact; closing the stream ends the response body.
			DataOutputStream outputToODVQualityWizardApplet = new DataOutputStream( response.getOutputStream() );
			outputToODVQualityWizardApplet.writeBytes( data );

			outputToODVQualityWizardApplet.flush();
			outputToODVQualityWizardApplet.close();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
	}

	// escapes HTML special characters; null becomes "null" as in plain concatenation
	private static String escapeHtml( String s )
	{
		// For example, the input a<b"c becomes a&lt;b&quot;c; the buffer starts at the input
		// length and grows as entities are added.
		String text = String.valueOf( s );
		StringBuffer sb = new StringBuffer( text.length() );
		for ( int i = 0; i < text.length(); i++ )
		{
			char c = text.charAt( i );
			switch ( c )
			{
				case '&': sb.append( "&amp;" ); break;
				case '<': sb.append( "&lt;" ); break;
				case '>': sb.append( "&gt;" ); break;
				case '"': sb.append( "&quot;" ); break;
				case '\'': sb.append( "&#39;" ); break;
				default: sb.append( c );
			}
		}
		return sb.toString();
	}
} // end class PpmODVQualityWizardServlet

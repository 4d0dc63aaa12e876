/*
 * Sends an ODVQualityWizardNode request through the inherited XmlSocketClient calls and turns the
 * reply into one delimited text line. Callers set the printer name, address and command, and also
 * intensity and speed for testPrint. They then call formatReply, which runs initDocument and
 * exchange and reads the first child of the reply root. getInfo and getStatus replies yield their
 * data fields, and failures yield an Error line.
 */
package com.dalvivik.pma.servlet;

import org.w3c.dom.Element;

public class ODVQualityWizardRequest extends XmlSocketClient {

	protected String command = "";
	protected String printerName = "";
	protected String ipAddress = "";
	protected String intensity = "";
	protected String speed = "";

	@Override
	protected void buildRequest() {
		Element p = document.createElement("ODVQualityWizardNode");
		p.setAttribute("name", printerName);
		p.setAttribute("ipAddress",ipAddress);
		p.setAttribute("cmd",command);

		// Intensity and speed are sent only for testPrint, so other commands omit them even when
		// set.
		if(command.equals("testPrint")) {
			p.setAttribute("intensity",intensity);
			p.setAttribute("speed",speed);
		}

		rootElement.appendChild(p);
	}


	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}


	public void setCommand(String command) {
		this.command = command;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setIntensity(String intensity) {
		this.intensity = intensity;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String formatReply( String opcode , char delim1 ) {

		StringBuffer buf = new StringBuffer( 1024 );
		String errorString = "";

		initDocument();
		exchange();

		try {
			Element p = (Element)rootElement.getFirstChild();

			// Check for Errors
			String nodeName = p.getNodeName();
			// A wrong node name throws while errorString is still empty, so the result is Error;;
			// followed by a newline.
			if (!nodeName.equals( opcode ) ) {
				System.out.println("Error: PpmODVQualityWizardBean - Wrong Node Id");
				throw new Exception();
			}

			errorString = p.getAttribute("error");
			// A missing error attribute reads as an empty string and also fails this check.
			if (!errorString.equals("NoError")) {
				throw new Exception( errorString );
			}

			String command = p.getAttribute( "cmd" );

			if( command.equals("getInfo") ) {
				Element menuIntensitySpeed = findElement(p, "intensity_speedMenu");
				String sintensity_speed = menuIntensitySpeed.getAttribute("data");
				buf.append( sintensity_speed );
				buf.append( delim1 );

				Element menuInfo = findElement(p, "text");
				String info = menuInfo.getAttribute("data");

				buf.append(info);
			}
			else if( command.equals("getStatus") ) {
				// With delim1 ';', setting 3 and status idle give 3;idle; before the final
				// newline.
				buf.append( p.getAttribute( "setting" ) );

				String status = p.getAttribute( "status" );

				buf.append( delim1 );
				buf.append( status );
				buf.append( delim1 );
			}
			else {
				// Here errorString is NoError, so other commands return NoError followed by the
				// delimiter.
				buf.append( errorString );
				buf.append( delim1 );
			}
		}
		catch (Exception e) {
			System.out.println( "Error: PpmODVQualityWizardBean Processing Speed Key Request " + e.toString() );
			buf = new StringBuffer( 1024 );
			buf.append("Error" + ";");
			buf.append(errorString + ";");

		}
		buf.append("\n");

		return buf.toString();
	}
}

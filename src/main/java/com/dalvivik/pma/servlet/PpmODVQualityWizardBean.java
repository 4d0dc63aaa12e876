package com.dalvivik.pma.servlet;

import org.w3c.dom.Element;

public class PpmODVQualityWizardBean extends PpmBaseBean {

	/**
	 * Fields start empty, so attributes for values never set are written as empty strings.
	 */
	protected String command = "";
	protected String printer = "";
	protected String ipAddress = "";
	protected String intensity = "";
	protected String speed = "";

	protected void addDomContent() {
		Element temp;

		temp = doc.createElement("ODVQualityWizardNode");
		temp.setAttribute("name", printer);
		temp.setAttribute("ipAddress", ipAddress);
		temp.setAttribute("cmd", command);

		// Intensity and speed are sent only with testPrint; other commands omit them.
		if (command.equals("testPrint")) {
			temp.setAttribute("intensity", intensity);
			temp.setAttribute("speed", speed);
		}
		root.appendChild(temp);
	}

	public void setPrinter(String s) {
		printer = s;
	}

	public void setCommand(String s) {
		command = s;
	}

	public void setIPaddress(String s) {
		ipAddress = s;
	}

	public void setIntensity(String s) {
		intensity = s;
	}

	public void setSpeed(String s) {
		speed = s;
	}

	public String getXmlData(String nodeId, char delimiter) {
		StringBuffer sb = new StringBuffer(1024);
		String error = "";

		buildDOM();

		// send the XML request and read the reply
		getXmlData();

		try {
			// Node = <ODVQualityWizardNode ......>
			Element firstChild = (Element) root.getFirstChild();
			String firstChildName = firstChild.getNodeName();

			// check if First Level child Id is OK
			if (!firstChildName.equals(nodeId)) {
				System.out.println("Error: PpmODVQualityWizardBean - Wrong Node Id");
				throw new Exception();
			}

			// check for no error?
			error = firstChild.getAttribute("error");
			if (!error.equals("NoError")) {
				throw new Exception(error);
			}

			// cmd is valid and no error, now parse data
			String cmd = firstChild.getAttribute("cmd");
			if (cmd.equals("getInfo")) {
				// selected <menu> under getInfo 
				Element secondChild = getChild(firstChild, "intensity_speedMenu");
				String spinMenus = secondChild.getAttribute("data");
				sb.append(spinMenus);
				sb.append(delimiter);
				// selected <text> under getInfo 
				Element thirdChild = getChild(firstChild, "text");
				String panelData = thirdChild.getAttribute("data");
				sb.append(panelData);
			} else if (cmd.equals("getStatus")) {
				// The getStatus reply ends with a delimiter, while the getInfo reply does not.
				String barcodeSetting = firstChild.getAttribute("setting");
				sb.append(barcodeSetting);
				sb.append(delimiter);
				String barcodeStatus = firstChild.getAttribute("status");
				sb.append(barcodeStatus);
				sb.append(delimiter);
			} else {
				sb.append(error); // error is "NoError" here
				sb.append(delimiter);
			}

		} catch (Exception e) {
			System.out.println("Error: PpmODVQualityWizardBean Processing Speed Key Request " + e.toString());
			// Partial output is dropped. Error stays empty if the failure came before the error
			// attribute was read.
			sb = new StringBuffer(1024);
			String header = "Error;";
			sb.append(header);
			sb.append(error);
			sb.append(";");
		} // try

		// Every reply, including the error form, ends with a newline.
		sb.append("\n");
		return sb.toString(); // return is in STRING DELIMITED MODE, not in XML MODE
	}
} // end class PpmODVQualityWizardBean

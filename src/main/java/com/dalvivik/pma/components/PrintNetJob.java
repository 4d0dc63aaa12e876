/*
 * Represents one row of a three-column table holding broadcast IP, subnet mask and return gateway
 * strings, using StatusJob's table interface. getValues() and setValues() pass the three values as
 * a Vector in column order. The static helpers add a default row and convert a Vector of rows to
 * and from JDOM printnet elements.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.util.PpmUtils;

import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

class PrintNetJob extends StatusJob {
	static final String columnNames[] = { "Broadcast IP",
	"Subnet Mask",
	"Return Gateway" };
	static final int columnWidths[] = { 132, 132, 133 };
	
	String subnet = "255.255.255.255";
	String subnetMask = "0.0.0.0";
	String returnGate = "0.0.0.0";

	public static void setDefault(Vector printNetJobs) {
		PrintNetJob	temp;

		temp = new PrintNetJob();
		printNetJobs.addElement(temp);
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public int[] getColumnWidths() {
		return columnWidths;
	}

	public Vector getValues() {
		Vector temp = new Vector();
		temp.addElement(subnet);
		temp.addElement(subnetMask);
		temp.addElement(returnGate);
		return temp;
	}

	/**
	 * Expects at least three String elements. An empty string leaves its field unchanged, and a
	 * non-empty one is stored only after checkAddress() returns, so a StatusJobException leaves
	 * the fields checked before it already updated.
	 */
	public void setValues(Vector values)
	throws StatusJobException {
		String tempStr = "";

		tempStr = (String) values.elementAt(0);
		if (tempStr.length() > 0) {
			checkAddress(tempStr, 2);
			subnet = tempStr;
		}

		tempStr = (String) values.elementAt(1);
		if (tempStr.length() > 0) {
			checkAddress(tempStr, 3);
			subnetMask = tempStr;
		}

		tempStr = (String) values.elementAt(2);
		if (tempStr.length() > 0) {
			checkAddress(tempStr, 4);
			returnGate = tempStr;
		}
	}

	/**
	 * Writes nothing when there are no rows; otherwise adds one printnet element carrying the wait
	 * delay, with one printnetjob child per row.
	 */
	public static void saveXml(Element ele, Vector broadcast, int delay) {
		if(broadcast.size() > 0) {
			Element printnetElement = new Element("printnet");
			ele.addContent(printnetElement);
			PpmUtils.addIntAttribute(printnetElement, "response_wait", delay);

			for (int i = 0; i < broadcast.size(); i++) {
				PrintNetJob temp = (PrintNetJob) broadcast.elementAt(i);
				Element jobElement = new Element("printnetjob");
				printnetElement.addContent(jobElement);
				jobElement.setAttribute(new Attribute("subnet", temp.subnet));
				jobElement.setAttribute(new Attribute("subnetmask", temp.subnetMask));
				jobElement.setAttribute(new Attribute("gateway", temp.returnGate));
			}
		}
	}

	/**
	 * Each element in list must carry subnet, subnetmask and gateway attributes; the rows are
	 * appended to whatever printNetJobs already holds.
	 */
	public static void readXml(List list, Vector printNetJobs) {

		for (int i = 0; i < list.size(); i++) {
			Element nextPrinter = (Element) list.get(i);
			PrintNetJob temp = new PrintNetJob();
			temp.subnet = nextPrinter.getAttribute("subnet").getValue();
			temp.subnetMask = nextPrinter.getAttribute("subnetmask").getValue();
			temp.returnGate = nextPrinter.getAttribute("gateway").getValue();
			printNetJobs.addElement(temp);
		}
	}
}

/*
 * Holds one network print job entry made of three dotted addresses: a broadcast subnet, a subnet
 * mask and a return gateway. It moves that entry between a three-column table, its own fields and
 * JDOM XML. The table reads values through getValues and writes them back through setValues, in
 * the same column order as columnNames. saveXml and readXml turn a whole Vector of jobs into
 * printnetjob child elements and back.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.util.ResourceHandler;

import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

class PrintNetJob extends StatusJob {
	// jdom keywords
	private static final String ELEM_PRINTNETJOB = "printnetjob";
	private static final String ATTR_SUBNET = "subnet";
	private static final String ATTR_SUBNETMASK = "subnetmask";
	private static final String ATTR_GATEWAY = "gateway";

	// values for table
	static final String[] columnNames = { ResourceHandler.getLabelText("broadcastIp"),
			ResourceHandler.getLabelText("subnetMask"),
			ResourceHandler.getLabelText("returnGateway") };
	/**
	 * Pixel widths, one per column in columnNames order; they add up to 397.
	 */
	static final int[] columnWidths = { 132, 132, 133 };
	/**
	 * Defaults kept until setValues gets a non-empty cell or readXml overwrites them.
	 */
	String subnet = "255.255.255.255";
	String subnetMask = "0.0.0.0";
	String returnGate = "0.0.0.0";

	/**
	 * Create a default job
	 * 
	 * @param vector
	 *            collection to receive the job
	 */
	public static void setDefault(java.util.Vector vector) {
		PrintNetJob job = new PrintNetJob();
		vector.addElement(job);
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public int[] getColumnWidths() {
		return columnWidths;
	}

	public Vector getValues() {
		Vector vector = new Vector();
		vector.addElement(subnet);
		vector.addElement(subnetMask);
		vector.addElement(returnGate);
		return vector;
	}

	/**
	 * Expects a Vector of at least three Strings in column order, and an empty string leaves that
	 * field unchanged. A value is stored only after checkAddress returns, so an exception on the
	 * second cell leaves the first cell's new value in place.
	 */
	public void setValues(Vector vector) throws StatusJobException {
		String tempStr = "";

		tempStr = (String) vector.elementAt(0);
		if (tempStr.length() > 0) {
			checkAddress(tempStr, 2);
			subnet = tempStr;
		}

		tempStr = (String) vector.elementAt(1);
		if (tempStr.length() > 0) {
			checkAddress(tempStr, 3);
			subnetMask = tempStr;
		}

		tempStr = (String) vector.elementAt(2);
		if (tempStr.length() > 0) {
			checkAddress(tempStr, 4);
			returnGate = tempStr;
		}
	}

	// -------------- JDOM routines -----------------------------
	public static void saveXml(Element base, Vector vector) {
		PrintNetJob printNetJob;
		Element printjobElement;

		if ((base == null) || (vector == null))
			return;

		// Every element of the vector must be a PrintNetJob, or the cast throws
		// ClassCastException.
		for (int i = 0; i < vector.size(); i++) {
			printNetJob = (PrintNetJob) vector.elementAt(i);

			// save print net job as a child element
			printjobElement = new Element(ELEM_PRINTNETJOB);
			base.addContent(printjobElement);

			printjobElement.setAttribute(new Attribute(ATTR_SUBNET, printNetJob.subnet));
			printjobElement.setAttribute(new Attribute(ATTR_SUBNETMASK,
					printNetJob.subnetMask));
			printjobElement.setAttribute(new Attribute(ATTR_GATEWAY,
					printNetJob.returnGate));
		}
	}

	public static void readXml(Element base, Vector vector) {
		Element job;
		List list;
		PrintNetJob printNetJob;

		if ((base == null) || (vector == null))
			return;

		list = base.getChildren(ELEM_PRINTNETJOB);

		// Each printnetjob child must carry all three attributes, because the result of
		// getAttribute is used without a null check.
		for (int i = 0; i < list.size(); i++) {
			job = (Element) list.get(i);

			printNetJob = new PrintNetJob();
			printNetJob.subnet = job.getAttribute(ATTR_SUBNET).getValue();
			printNetJob.subnetMask = job.getAttribute(ATTR_SUBNETMASK).getValue();
			printNetJob.returnGate = job.getAttribute(ATTR_GATEWAY).getValue();
			vector.addElement(printNetJob);
		}

	}

}
// end of PrintNetJob.java

/*
 * Builds an operator-panel request by appending one OpPanelNode with the printer's name, command
 * and IP address to the root element.
 */
package com.dalvivik.pma.servlet;

import org.w3c.dom.Element;

public class PpmOpPanelBean extends PrinterBaseBean { 

	public PpmOpPanelBean() {
		super();
		setKeepAlive(true);
	}
	protected void addDomContent() {
		Element temp;

		temp = doc.createElement("OpPanelNode");
		temp.setAttribute("name",printerName);
		temp.setAttribute("cmd",command);
		temp.setAttribute("ipAddress",printerAddr);
		root.appendChild(temp);
	}
}

/*
 * Builds a ConfigPrintNode request from inherited fields, where setMode supplies the cmd value
 * that buildRequest later writes.
 */
package com.dalvivik.pma.servlet;

import org.w3c.dom.Element;

public class ConfigPrintRequest extends PrinterDataBean {

	 String mode = "current";

	public void setMode(String s ) {

		mode = s;

		// every mode is currently sent as code A
		if (mode.equals("current")) {
			setName("A");
		} else {
			setName("A");
		}
	}

	@Override
	protected void buildRequest() {
		Element p = document.createElement("ConfigPrintNode");
		p.setAttribute("ipAddress",ipAddress);
		// The name attribute carries the inherited password field, while cmd carries name.
		p.setAttribute("name", password);
		p.setAttribute("cmd",name);
		rootElement.appendChild(p);
	}


}

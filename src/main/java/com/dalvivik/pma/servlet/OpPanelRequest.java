/*
 * Builds an OpPanelNode request from the inherited password, name and ipAddress fields, and sets
 * the inherited keep-open flag at construction.
 */
package com.dalvivik.pma.servlet;

import org.w3c.dom.Element;

public class OpPanelRequest extends PrinterDataBean {


	//KEEP PORT OPEN
	public OpPanelRequest() {
		setKeepOpen( true );
	}


	@Override
	protected void buildRequest() {
		Element p = document.createElement("OpPanelNode");
		p.setAttribute("name", password);
		p.setAttribute("cmd",name);
		p.setAttribute("ipAddress",ipAddress);
		rootElement.appendChild(p);
	}

}

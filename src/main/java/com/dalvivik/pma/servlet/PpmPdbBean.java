/*
 * Adds a DatabaseNode element with a yes/no status to the inherited DOM root, and reads Printer
 * elements under the root's first child back as comma-joined strings. The flag set through
 * checkStatus decides the status that addDomContent later writes.
 */
package com.dalvivik.pma.servlet;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PpmPdbBean extends PpmBaseBean
{
	private boolean checkStatus = false;

	/**
	 * The status is "no" until checkStatus(true) has been called.
	 */
	protected void addDomContent()
	{
		Element temp = doc.createElement("DatabaseNode");

		if(checkStatus)
		{
			temp.setAttribute("status", "yes");
		}
		else
		{
			temp.setAttribute("status", "no");
		}

		root.appendChild(temp);
	}

	protected void checkStatus(boolean includeStatus)
	{
		checkStatus = includeStatus;
	}

	/**
	 * Returns one string per Printer only when the root's first child has nodeId as its tag name;
	 * otherwise the vector is empty, and after an exception it holds only the entries added before
	 * it.
	 */
	public Vector getXmlData(String nodeId)
	{
		Vector v = new Vector();
		String id;
		String ip;
		String stateMsg;
		String statusMsg;
		buildDOM();
		getXmlData();

		try
		{
			// A failed cast or a missing first child is caught below and printed.
			Element firstChild = (Element)root.getFirstChild();
			String firstChildName = firstChild.getNodeName();

			if(firstChildName.equals(nodeId))
			{
				NodeList allPrinters = firstChild.getElementsByTagName("Printer");

				for(int i = 0; i < allPrinters.getLength(); i++)
				{
					Element temp = (Element)allPrinters.item(i);

					id = temp.getAttribute("ID");
					ip = temp.getAttribute("ipAddress");
					stateMsg = temp.getAttribute("stateMsg");
					statusMsg = temp.getAttribute("statusMsg");

					if(stateMsg != null && statusMsg != null)
					{
						// For example, ID P1, ipAddress A, stateMsg S and statusMsg T give
						// "P1,A,S,T".
						v.addElement(id + "," + ip + "," + stateMsg + "," + statusMsg);
					}
					else
					{
						v.addElement(id + "," + ip);
					}
				}
			}
			else
			{
				System.out.println("Error");
			}
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}

		return v;
	}
}

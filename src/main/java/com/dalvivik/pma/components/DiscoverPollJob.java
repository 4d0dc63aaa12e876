/*
 * Holds one polled discovery range, a first and a last IP address, as a status-job row. The table
 * side reads and writes it through getValues and setValues as a two-element vector (first, then
 * last). The static saveXml and readXml map a vector of these jobs to and from "range" elements
 * with "first" and "last" attributes under "polled_ranges".
 */
package com.dalvivik.pma.components;

import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

class DiscoverPollJob extends StatusJob
{

	static final String[] columnNames = new String[] { "First IP Address", "Last IP Address" };

	/**
	 * Widths match columnNames index by index: 199 for the first address and 198 for the last.
	 */
	static final int[] columnWidths = new int[] { 199, 198 };

	String first = "";

	String last = "";

	public DiscoverPollJob()
	{
	}

	public String[] getColumnNames()
	{
		return columnNames;
	}

	public int[] getColumnWidths()
	{
		return columnWidths;
	}

	public Vector getValues()
	{
		Vector vector = new Vector();
		vector.addElement(first);
		vector.addElement(last);
		return vector;
	}

	public void setValues(Vector vector) throws StatusJob.StatusJobException
	{
		String tempStr = "";

		tempStr = (String) vector.elementAt(0);
		if (tempStr.length() > 0)
		{
			checkAddress(tempStr, 1);
			first = tempStr;
		}
		tempStr = (String) vector.elementAt(1);
		if (tempStr.length() > 0)
		{
			checkAddress(tempStr, 1);
			last = tempStr;
		} else if (first.length() > 0)
		{
			throw new StatusJob.StatusJobException(5, tempStr);
		}

	}

	/**
	 * An empty vector adds nothing to base, not even the "polled_ranges" wrapper.
	 */
	public static void saveXml(Element base, Vector vector)
	{
		if (vector.size() > 0)
		{
			Element pollRanges = new Element("polled_ranges");
			base.addContent(pollRanges);
			for (int i = 0; i < vector.size(); i++)
			{
				DiscoverPollJob discoverPollJob = (DiscoverPollJob) vector.elementAt(i);
				Element range = new Element("range");
				pollRanges.addContent(range);
				range.setAttribute(new Attribute("first", discoverPollJob.first));
				range.setAttribute(new Attribute("last", discoverPollJob.last));
			}
		}
	}

	/**
	 * Each element must carry both "first" and "last" attributes, because getValue is called
	 * directly on the result of getAttribute.
	 */
	public static void readXml(List list, Vector vector)
	{
		for (int i = 0; i < list.size(); i++)
		{
			Element job = (Element) list.get(i);
			DiscoverPollJob discoverPollJob = new DiscoverPollJob();
			discoverPollJob.first = job.getAttribute("first").getValue();
			discoverPollJob.last = job.getAttribute("last").getValue();
			vector.addElement(discoverPollJob);
		}
	}
}

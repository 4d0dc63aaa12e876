package com.dalvivik.pma.components;

import com.dalvivik.pma.util.ResourceHandler;

import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Design a JOB that handles selecting the regions of IP ranges
 * that the discovery task polls.  Setting the first and last address the
 * discovery task polls to find out which printers exists.
 *
 */
class DiscoverPollJob extends StatusJob
{
	private static final String ELEM_POLLED_RANGES = "polled_ranges";
	private static final String ELEM_RANGE = "range";

	/**
	 * Index 0 is the first address and index 1 the last, in both arrays and in getValues(); keep
	 * all three in the same order.
	 */
	private static final String columnNames[] = { ResourceHandler.getLabelText("firstIpAddress"),
												ResourceHandler.getLabelText("lastIpAddress")};
	private static final int columnWidths[] = {199, 198};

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

	/**
	 * Return values of column fields
	 */
	public Vector getValues()
	{

		Vector vector = new Vector();

		vector.addElement(first);
		vector.addElement(last);

		return vector;
	}

	/**
	 * Set values in column fields.
	 */
	public void setValues(Vector vector) throws StatusJobException
	{
		String tempStr = "";
		//check inputs for errors
		tempStr = (String)vector.elementAt(0);

		// An empty field leaves the stored address unchanged rather than clearing it.
		if (tempStr.length() > 0)
		{
			checkAddress(tempStr, 1);
			first = tempStr;
		}

		tempStr = (String)vector.elementAt(1);

		// The first address is already stored when this throws, so a rejected range still keeps
		// its new first address.
		if (tempStr.length() > 0)
		{
			checkAddress(tempStr, 1);
			last = tempStr;
		}
		else if (first.length() > 0)
			// a last address is required once a first address is given
			throw new StatusJobException(5, tempStr);

	}

	// load and save XML methods //////////////////////////////////////////
	public static void saveXml(Element base, Vector vector)
	{
		// An empty vector writes no polled_ranges element, and readXml then adds nothing.
		if (vector.size() > 0)
		{
			Element ele2 = new Element(ELEM_POLLED_RANGES);
			base.addContent(ele2);
			DiscoverPollJob discoverPollJob;
	
			for (int i=0; i<vector.size(); i++)
			{
				// Every element must be a DiscoverPollJob, or the cast throws ClassCastException.
				discoverPollJob = (DiscoverPollJob)vector.elementAt(i);
				Element ele3 = new Element(ELEM_RANGE);
				ele2.addContent(ele3);
	
		   		ele3.setAttribute(new Attribute("first", discoverPollJob.first));
		   		ele3.setAttribute(new Attribute("last", discoverPollJob.last));
			}
		}
	}

	public static void readXml(Element base, Vector vector)
	{
		Element discoverpoll = base.getChild(ELEM_POLLED_RANGES);
		if (discoverpoll == null)
			return;

        List list = discoverpoll.getChildren(ELEM_RANGE);
        DiscoverPollJob discoverPollJob;
        Element job;

        for (int i = 0; i < list.size(); i++)
        {
            job = (Element)list.get(i);
			discoverPollJob = new DiscoverPollJob();
			// A range missing either attribute makes getAttribute return null, so this throws
			// NullPointerException.
			discoverPollJob.first = job.getAttribute("first").getValue();
			discoverPollJob.last = job.getAttribute("last").getValue();
			// This appends to the caller's vector without clearing it first.
			vector.addElement(discoverPollJob);
		   	}
	}
	// load and save XML methods //////////////////////////////////////////

}

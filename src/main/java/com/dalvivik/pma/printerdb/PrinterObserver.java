package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.components.BaseFrame;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.status.PrinterSettings;
import com.dalvivik.pma.status.StatusSource.StatusMessage;

import java.util.Enumeration;
import java.util.Observer;
import java.util.Vector;

/**
 * Printer session that keeps track of the components observing it and
 * registers itself with the printer database while it is open.
 */

public class PrinterObserver extends PrinterSession
{
	/**
	 * The BaseFrame observers of this session, kept separately from the Observable's list so they
	 * can be enabled or detached together.
	 */
	private Vector components;

	// the printer database that opened this session and keeps its open-printer list
	PrinterDataBase database;

	//---------------------------------------------------------
	// Constructor
	//---------------------------------------------------------
	public PrinterObserver(PrinterSettings settings)
	{
		super(settings);
		components = new Vector();
	}

	//---------------------------------------------------------
	// Instance Methods
	//---------------------------------------------------------
	public void setAllEnabled(boolean value)
	{
		Enumeration e = components.elements();
		while (e.hasMoreElements())
		{
			((BaseFrame)e.nextElement()).setEnabled(value);
		}
	}

	public void refreshComponents()
	{
		// Copied to an array first because detach() may remove the frame from components, which
		// would disturb a live enumeration.
		BaseFrame[] comp = new BaseFrame[components.size()];
		int i = 0;

		for (Enumeration e = components.elements(); e.hasMoreElements(); )
		{
			comp[i++] = (BaseFrame)e.nextElement();
		}

		for (i = 0; i < comp.length; i++)
		{
			comp[i].requestClose();
		}
	}

	/**
	 * Frames are detached before the port is released by the superclass.
	 */
	public void releasePort()
	{
		refreshComponents();
		super.releasePort();
	}

	public BaseFrame findComponent(int idx)
	{
		for (Enumeration e = components.elements(); e.hasMoreElements(); )
		{
			BaseFrame bf = (BaseFrame)e.nextElement();
			if (bf.getComponentId() == idx)
			{
				return bf;
			}
		}

		return null;
	}

	/**
	 * Enumerates while deleteObserver may remove from the same vector through
	 * removeObserverWithMode.
	 */
	public synchronized void removeComponent(int idx)
	{
		for (Enumeration e = components.elements(); e.hasMoreElements(); )
		{
			BaseFrame bf = (BaseFrame)e.nextElement();
			if (bf.getComponentId() == idx)
			{
				deleteObserver(findComponent(idx));
			}
		}
	}

	//-------------------------------------------------
	// Implementation of the Observable interface
	//-------------------------------------------------
	public void addObserver(Observer obs)
	{
		super.addObserver(obs);

		// Only BaseFrame observers are tracked here, and each one only once.
		if (obs instanceof BaseFrame)
		{
			if (!components.contains((BaseFrame)obs))
			{
				components.addElement(obs);
			}
		}
	}

	public void removeObserverWithMode(Observer obs, int delMode)
	{
		if (obs instanceof BaseFrame)
		{
			components.remove((BaseFrame)obs);
		}
		super.removeObserverWithMode(obs, delMode);
	}

	public void dispatch(StatusMessage notif)
	{
		// Code 11 registers this session in the database's global list of open printers;
		// onPortClosed removes it again.
		if (notif.code == 11)
		{
			PrinterDataBase pdb = database;
			pdb.addOpenPrinter(this);  // add to global open list
		}
		super.dispatch(notif);
	}

	public void onPortClosed(com.dalvivik.pma.codec.PrinterSession session)
	{
		// removes this printer from the open printers list
		super.onPortClosed(session);
		PrinterDataBase pdb = database;
		pdb.removeOpenPrinter(this);  // remove from global list
	}

}

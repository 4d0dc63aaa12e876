package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.session.PrinterSession;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

import javax.swing.Timer;

public class SessionConnectThread extends Thread implements ActionListener
{

    /**
     * The control port of this session is the one that init() opens.
     */
    protected PrinterSession parentPort;	// session whose control port is opened
    protected boolean timedOut = false;
    protected long startTime;
    protected int timeoutMillis;
    protected int errorCode = -1;
    /**
     * Fires every second to compare elapsed time with timeoutMillis.
     */
    protected Timer timer = new Timer (1000, this);


    /**
     * @param myParentPort session whose control port is opened
     * @param timeoutSeconds number of seconds before this thread times out
     */
    public SessionConnectThread (PrinterSession myParentPort, int timeoutSeconds)
    {
	parentPort = myParentPort;
	timeoutMillis = timeoutSeconds * 1000;
    }

    /**
     * Opens the session's control port and records an error code if
     * that fails.  The timer interrupts this thread once the timeout
     * has passed.
     */
    public void run ()
    {
	timer.start ();
	startTime = System.currentTimeMillis ();
	try
	{
	    int initCode = parentPort.controlPort.init ();
	    if (initCode != 0)
	    {
		if (initCode == 1)
		{
		    // An init() result of 1 maps to 17, and any other nonzero result maps to 18.
		    errorCode = 17;
		}
		else
		{
		    errorCode = 18;
		}
	    }
	}
	catch (UnknownHostException e)
	{
	    errorCode = 15;
	}
	catch (ConnectException e)
	{
	    errorCode = 25;
	}
	catch (NoRouteToHostException e)
	{
	    errorCode = 16;
	}
	catch (Exception e)
	{
	    errorCode = 14;
	}
	// The timer is stopped on every path, so a finished connect is never interrupted afterwards.
	timer.stop ();
    }

    public boolean isTimedOut ()
    {
	return (timedOut);
    }

    public int getErrorCode ()
    {
	return (errorCode);
    }

    public void actionPerformed (ActionEvent evt)
    {
	// A timeout sets timedOut and interrupts the thread. A blocking connect may not respond to the
	// interrupt, so callers should check isTimedOut.
	if (System.currentTimeMillis () > startTime + timeoutMillis)
	{
	    timedOut = true;
	    timer.stop ();
	    interrupt ();
	}
    }
}

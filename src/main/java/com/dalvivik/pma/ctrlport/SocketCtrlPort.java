package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.session.PrinterSession;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class SocketCtrlPort implements ControlPort
{
    protected String hostName;	       // hostname where printer resides
    protected int port;		       // port number where printer communicates
    protected Socket socket;
    protected DataInputStream input;
    protected DataOutputStream output;
    protected PrinterSession parent;	   // parent session object

    public HexTrace trace = new HexTrace ();	// used to trace communications

    /** The time in milliseconds of the last activity on the socket interface.
     */
    protected long lastActivity = System.currentTimeMillis ();


    public void setHostName (String h)
    {
	hostName = h;
    }


    public String getHostName ()
    {
	return (hostName);
    }


    public void setPort (int myPort)
    {
	port = myPort;
    }


    public void setPort (PmaSerialSettings mySettings)
    {
    }

    public PmaSerialSettings getPort ()
    {
	return (null);
    }

    /**
     * Close errors are swallowed, and the method always reports success.
     */
    public boolean closePort ()
    {
	try
	{
	    socket.close ();
	}
	catch (IOException e)
	{
	}
	return (true);
    }


    public void setParent (PrinterSession m)
    {
	parent = m;
    }


    public PrinterSession getParent ()
    {
	return (parent);
    }


    /** Opens the socket connection to the printer.
     */
    public int init () throws Exception
    {
	socket = new Socket (hostName, port);
	input = new DataInputStream (socket.getInputStream ());
	output = new DataOutputStream (socket.getOutputStream ());
	return (0);
    }

    public void writeBytes (byte b[], int retryCount) throws java.io.IOException
    {
	trace.dump (b, ">  ");

	boolean written = false;

	// if a communication error occurs, reconnect and retry up to
	//  retryCount more times; the last failure is rethrown.

	while (!written && retryCount >= 0)
	{
	    try
	    {
		lastActivity = System.currentTimeMillis ();
		output.write (b);
		written = true;
	    }
	    catch (IOException e)
	    {
		if (retryCount == 0)
		{
		    throw (e);
		}
		if (parent.sessionOpen)
		{
		    parent.reconnect (true);
		}
	    }
	    retryCount--;
	}
	if (!written && parent.sessionOpen)
	{
	    parent.statusNotifier.setStatus (41);
	}
    }

    public void writeBytes (byte b[])
    {
	int retryCount = 0;

	trace.dump (b, ">  ");

	boolean written = false;

	// if a communication error occurs, reconnect and try up to
	//  three times in all.

	while (!written && retryCount < 3)
	{
	    try
	    {
		lastActivity = System.currentTimeMillis ();
		output.write (b);
		written = true;
	    }
	    catch (IOException e)
	    {
		if (parent.sessionOpen)
		{
		    parent.reconnect (true);
		}
	    }
	    retryCount++;
	}
	if (!written && parent.sessionOpen)
	{
	    parent.statusNotifier.setStatus (41);
	}
    }


    public int readBytes (byte b[])
    {
	int count = 0;
	boolean done = false;

	for (int retryCount = 0; !done && retryCount < 3; retryCount++)
	{
	    try
	    {
		// Reading only when bytes are available keeps this from blocking. No data returns 0, not
		// -1.
		if (input.available () == 0)
		{
		    count = 0;
		}
		else
		{
		    count = input.read (b);
		}
		done = true;
	    }
	    catch (IOException e)
	    {
		if (parent.sessionOpen)
		{
		    parent.reconnect (true);
		}
	    }
	}
	// After three failed attempts it reports status 40 and returns 0.
	if (!done && parent.sessionOpen)
	{
	    parent.statusNotifier.setStatus (40);
	}
	if (count != 0)
	{
	    lastActivity = System.currentTimeMillis ();
	}

	trace.dump (b, count, "<  ");
	return (count);
    }

    public long getIdleTime ()
    {
	return ((System.currentTimeMillis () - lastActivity) / 1000);
    }
}

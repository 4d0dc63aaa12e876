/*
 * Runs as a thread that reads the control port and routes bytes to pipe groups in the stream
 * table. A 1 byte then four name bytes selects a command stream, a 2 byte then four bytes adds a
 * data extension, and any other byte is data for the selected stream and for a ****-prefixed
 * filter group with the same extension. Clients register with writeStream, then read, poll or
 * release their pipe by client key and stream name.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.session.PrinterSession;
import java.io.IOException;
import java.io.PipedInputStream;

/** Reads the control port and routes incoming bytes to the pipe streams
 *  named by the command and data extension frames.  Bytes no stream
 *  takes are written to the MISC stream.
 */
public class ProtocolReader extends Thread
{
    protected ControlPort ctrlPort = null;
    protected PipeTable streamTable = null;
    protected CommandFrame currentFrame = null;
    /**
     * matchFrame keeps **** as its first four characters so that, after a suffix is set, its name
     * looks up a filter group shared by every command with that extension.
     */
    protected CommandFrame matchFrame = new CommandFrame ("****");
    /**
     * Name of the stream last announced in the MISC output, so a header is written only when the
     * source stream changes.
     */
    protected String lastName = null;
    protected PipeGroup currentQueue = null;
    protected PipeGroup filterQueue = null;
    protected PrinterSession session;	   // parent printer session

    protected byte buffer[] = new byte[256];
    protected int bytesRead = 0;
    protected int bufferPos = 0;
    protected volatile boolean stopped = false;
    private long counter = 0;

    /**
     * Creates the stream table with its MISC entry.
     */
    public ProtocolReader ()
    {
	this.streamTable = new PipeTable ();
	this.currentQueue = this.streamTable.createEntry ("MISC");
	this.currentFrame = new CommandFrame ("MISC");
	this.lastName = "MISC";
    }


    public void resetToMisc ()
    {
	this.currentQueue = this.streamTable.getEntry ("MISC");
	this.currentFrame.name = "MISC";
    }


    /**
     * A Thread may be started only once, so a second non-null port throws
     * IllegalThreadStateException.
     */
    public void setCtrlPort (ControlPort _ctrlPort)
    {
	if (_ctrlPort == null)
	{
	    this.ctrlPort = null;
	}
	else
	{
	    this.ctrlPort = _ctrlPort;
	    this.start ();
	}
    }

    public void setSession (PrinterSession s)
    {
	this.session = s;
    }

    public PrinterSession getSession ()
    {
	return this.session;
    }


    public PipedInputStream getInputStream (Object client, String queueName)
    {
	PipeGroup group = this.streamTable.getEntry (queueName);
	return group.getStream (client);
    }


    public void releaseStream (Object client, String queueName)
    {
	PipeGroup group = this.streamTable.getEntry (queueName);
	group.removeStream (client);
    }


    public byte[] readStreamBytes (Object client, String queueName)
    {
	PipedInputStream stream = this.getInputStream (client, queueName);
	byte b[] = null;
	try
	{
	    // At least one byte is requested, so with nothing available the read waits for data.
	    b = new byte[Math.max (stream.available (), 1)];
	    stream.read (b, 0, b.length);
	}
	catch (IOException ex)
	{
	    session.statusNotifier.setStatus (43);
	}
	return (b);
    }

    public int availableBytes (Object client, String queueName)
    {
	PipeGroup group = this.streamTable.getEntry (queueName);
	PipedInputStream stream = group.getStream (client);
	int count = 0;
	try
	{
	    count = stream.available ();
	}
	catch (IOException ex)
	{
	    session.statusNotifier.setStatus (42);
	}
	return (count);
    }


    // Sends bytes out through the control port.
    public void write (byte b[])
    {
	this.ctrlPort.writeBytes (b);
    }


    public void writeStream (Object client, String queueName)
    {
	try
	{
	    this.streamTable.write (client, queueName);
	}
	catch (IOException ex)
	{
	    session.statusNotifier.setStatus (44);
	}
    }


    public void removeStream (Object client, String queueName)
    {
	this.streamTable.remove (client, queueName);
    }

    private void sleepMillis (int millis)
    {
	try
	{
	    Thread.sleep (millis);
	}
	catch (InterruptedException ex1)
	{
	}
    }

    public void requestStop ()
    {
	this.stopped = true;
    }


    /**
     * Refills the buffer when it is used up, polling every 10 ms while the port returns 0. A
     * negative count stops the reader, reporting status 45 if the session is open; the byte then
     * returned is not from the port, so callers check stopped.
     */
    byte nextByte ()
    {
	if (bytesRead == bufferPos)
	{
	    bytesRead = ctrlPort.readBytes (buffer);
	    while (bytesRead == 0 && !this.stopped)
	    {
		sleepMillis (10);
		bytesRead = ctrlPort.readBytes (buffer);
	    }
	    if (bytesRead < 0)
	    {
		if (session.sessionOpen)
		{
		    session.statusNotifier.setStatus (45);
		}
		this.stopped = true;
	    }
	    bufferPos = 0;
	}
	return (buffer[bufferPos++]);
    }



    public void run ()
    {
	byte commandChar;
	byte name[] = new byte[4];
	boolean filtered;
	byte[] outBytes;

	while (!this.stopped)
	{
	    commandChar = nextByte ();

	    if (this.stopped)
	    {
		continue;
	    }
	    switch (commandChar)
	    {
		case 01:	     // COMMAND ID follows
		    for (int i = 0; i < 4 && !this.stopped; i++)
		    {
			name[i] = nextByte ();
		    }
		    if (!this.stopped)
		    {
			// A new command clears the filter and drops any earlier extension.
			this.currentFrame = new CommandFrame (new String (name));
			this.currentQueue = this.streamTable.getEntry (this.currentFrame.name);
			this.filterQueue = null;
			if (this.currentQueue == null)
			{
			    this.currentQueue = this.streamTable.createEntry (this.currentFrame.name);
			}
		    }
		    break;

		case 02:	     // DATA EXTENSION For command
		    for (int i = 0; i < 4 && !this.stopped; i++)
		    {
			name[i] = nextByte ();
		    }
		    if (!this.stopped)
		    {
			// setSuffix keeps the first four characters of the name and appends the extension,
			// e.g. PANL plus PLLB gives PANLPLLB.
			this.currentFrame.setSuffix (new String (name));
			this.currentQueue = this.streamTable.getEntry (this.currentFrame.name);
			if (this.currentQueue == null)
			{
			    this.currentQueue = this.streamTable.createEntry (this.currentFrame.name);
			}

			this.matchFrame.setSuffix (new String (name));
			// The filter group is only looked up, never created, so it is null unless a client has
			// registered on the ****-prefixed name.
			this.filterQueue = this.streamTable.getEntry (this.matchFrame.name);
		    }
		    break;

		default:
		    filtered = false;
		    if (this.filterQueue != null)
		    {
			filtered = this.filterQueue.writeToAll (commandChar);
		    }

		    if (++counter % 100 == 0)
		    {
			this.sleepMillis (5);
		    }

		    // Bytes that no reader takes, on the stream or the filter, go to MISC unless they come
		    // from PANLPLLB or CPTRPRNT, which are dropped.
		    if (!this.currentQueue.writeToAll (commandChar))  // no reader on the current stream
		    {
			if (!filtered)		   // and none on the filter stream
			{
			    if (
				!this.currentFrame.name.equals ("PANLPLLB")
				&& !this.currentFrame.name.equals ("CPTRPRNT")
			    )
			    {

				// Put a header out to the MISC stream, telling what stream name
				//  it came from, then put the characters that make up that name.
				if (!this.lastName.equals (this.currentFrame.name))
				{
				    // The header is a carriage return, a line feed, the stream name and a colon.
				    this.streamTable.getEntry ("MISC").writeToAll ((byte) 13);
				    this.streamTable.getEntry ("MISC").writeToAll ((byte) 10);
				    this.lastName = this.currentFrame.name;
				    outBytes = this.lastName.getBytes ();
				    for (int i = 0; i < outBytes.length; i++)
				    {
					this.streamTable.getEntry ("MISC").writeToAll (outBytes[i]);
				    }
				    this.streamTable.getEntry ("MISC").writeToAll ((byte) ':');
				}
				this.streamTable.getEntry ("MISC").writeToAll (commandChar);
			    }
			}
		    }
            }
        }
    }
}

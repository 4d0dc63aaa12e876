/*
 * Implements the control port on a serial line through native functions from the pmasp library,
 * which is loaded when the class is loaded. setPort with serial settings must be called before
 * init, since init opens the port with the copied values; the host-name and int-port setters do
 * nothing here. Reads and writes are traced and update idleTime.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.session.PrinterSession;
import java.io.IOException;

public class SessionSerialPort implements ControlPort
{

    static
    {
	System.loadLibrary ("pmasp");
    }

    protected PrinterSession parent;	   // parent session object

    public HexTrace trace = new HexTrace ();	// used to trace communications

    protected PmaSerialSettings serialSettings;
    protected int portNum;
    protected int baudRate;
    protected int byteSize;
    protected int parity;
    protected int stopBits;

    /**
     * Time of the last write or non-empty read, in milliseconds.
     */
    protected long idleTime = System.currentTimeMillis ();

    public void setHostName (String h)
    {
    }


    public String getHostName ()
    {
	return (null);
    }

    public void setPort (int myPort)
    {
    }


    public void setPort (PmaSerialSettings mySettings)
    {
	serialSettings = mySettings;
	portNum = serialSettings.portNum;
	baudRate = serialSettings.baudRate;
	byteSize = serialSettings.byteSize;
	parity = serialSettings.parity;
	stopBits = serialSettings.stopBits;
    }

    public PmaSerialSettings getPort ()
    {
	return (serialSettings);
    }

    public boolean closePort ()
    {
	return (CloseSerial (portNum));
    }


    public void setParent (PrinterSession m)
    {
	parent = m;
    }


    public PrinterSession getParent ()
    {
	return (parent);
    }


    public static native int OpenSerial (int portNum, int baudRate, int byteSize,
					 int parity, int stopBits);
    public static native boolean CloseSerial (int portNum);
    public static native int Read (int portNum, byte b[]);
    public static native void Write (int portNum, byte b[]);

    public int init ()
    {
        // Returns the native open result; SessionConnectThread treats 0 as success and 1 and other
        // values as distinct errors.
        return OpenSerial(portNum, baudRate, byteSize, parity, stopBits);
    }

    public void writeBytes (byte b[], int retryCount) throws IOException
    {
	trace.dump (b, ">  ");

	idleTime = System.currentTimeMillis ();
	Write (portNum, b);
    }

    public void writeBytes (byte b[])
    {
	trace.dump (b, ">  ");

	idleTime = System.currentTimeMillis ();
	Write (portNum, b);
    }


    public int readBytes (byte b[])
    {
	int readCount = 0;

	readCount = Read (portNum, b);
	if (readCount != 0)
	{
	    idleTime = System.currentTimeMillis ();
	}

	// A negative count gives an empty dump, since the dump loop never runs.
	trace.dump (b, readCount, "<  ");
	return (readCount);
    }

    public long getIdleTime ()
    {
	// Whole seconds since the last activity, e.g. 2500 ms gives 2.
	return ((System.currentTimeMillis () - idleTime) / 1000);
    }
}

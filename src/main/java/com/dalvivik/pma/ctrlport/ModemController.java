/*
 * Drives a Hayes-style modem over the session's control port: initModem resets it and selects
 * numeric replies, dial or waitForConnect make the connection, and hangUp drops it. Each exchange
 * writes a command and parses the digits sent back into a RESULT constant. initModem must run
 * first, since it takes the port, status sink, monitor and modem settings from the session that
 * the other methods use. connected is set only in reportResult and cleared only in hangUp.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.pdb.PrinterController;
import com.dalvivik.pma.session.PrinterSession;
import com.dalvivik.pma.session.SessionListener;
import com.dalvivik.pma.session.SessionStatus;

public class ModemController implements SessionListener
{
    private static final int RESULT_RETRY = -2;
    private static final int RESULT_ERROR = -1;
    private static final int RESULT_OK = 0;
    private static final int RESULT_CONNECT = 2;
    private static final int RESULT_NO_CARRIER = 3;
    private static final int RESULT_NO_DIALTONE = 4;
    private static final int RESULT_BUSY = 6;
    private static final int RESULT_NO_ANSWER = 7;
    private static final int RESULT_VOICE = 8;

    SessionStatus eventSink = null;
    PrinterController session = null;
    ControlPort serialPort = null;
    ModemProperties modemProps = null;
    byte readBuf[] = new byte[100];
    byte responseBuf[] = new byte[100];
    int readCount;

    boolean connected = false;

    public ModemController ()
    {
    }

    public boolean initModem (PrinterSession mySession)
    {
	boolean success = false;
	String responseStr = "";
	int numTries = 0;

	// Extract the components needed from the parent session.
        
	session = mySession.getMonitor ();
	serialPort = mySession.controlPort;
	eventSink = mySession.statusNotifier;
	modemProps = mySession.getPrinterProperties ().getModemProps ();

	eventSink.setStatusDetail (0, "", 0);

	// Send a modem reset command
        
	serialPort.writeBytes ((new String ("ATZ\r")).getBytes ());
	delay (1000);

	// Check for response

	while (!success && numTries++ < 30)
	{
	    // Each of up to 30 polls, about 100 ms apart, appends what arrived; the loop ends once OK
	    // or a 0 appears anywhere in the text so far.
	    if (serialPort.readBytes (readBuf) > 0)
	    {
		responseStr += new String (readBuf);
		if (responseStr.indexOf ("OK") != -1 ||
		    responseStr.indexOf ('0') != -1)
		{
		    success = true;
		}
	    }
	    delay (100);
	}

	// Set the modem's mode
        
	if (success)
	{
	    eventSink.setStatusDetail (1, "", 0);
	    serialPort.writeBytes ((new String ("ATE0V0\r")).getBytes ());
	    delay (200);
	    readCount = serialPort.readBytes (readBuf);
	    // The check passes only when the byte before the last one read is '0', as in a two-byte
	    // reply "0\r"; fewer than two bytes fails.
	    if (readCount < 2 || readBuf[readCount - 2] != '0')
	    {
		eventSink.setStatus (28);
		success = false;
	    }
	}
	else
	{
	    eventSink.setStatus (27);
	}

	return (success);
    }

    public boolean dial ()
    {
	String dialCmd = "AT";
	int result;

	// Build the dial command.  Add result codes and dial tone
	// detection as needed.
        
	if (!modemProps.getWaitForDialTone ())
	{
	    // X1 is chosen when dial-tone waiting is off, X4 when it is on.
	    dialCmd += "X1";
	}
	else
	{
	    dialCmd += "X4";
	}
	dialCmd += "s12=50";
        
	dialCmd += "&D0\r";

	// The settings command must answer RESULT_OK before the number is dialed; otherwise its result
	// goes straight to reportResult.
	result = sendCommand (dialCmd, 3000, false);

	// If the modem accepted the command then send the dial string.
        
	if (result == RESULT_OK)
	{
	    if (modemProps.getDialMethod () == 0)
	    {
		dialCmd = "ATDT";
	    }
	    else
	    {
		dialCmd = "ATDP";
	    }
	    dialCmd += modemProps.getPhoneNumber ();
	    dialCmd += "\r";

	    eventSink.setStatusDetail (2,
				       modemProps.getPhoneNumber (), 0);

	    // Dialing waits up to 60 s, and countRing lets readResponse abort with RESULT_RETRY if the
	    // monitor becomes busy.
	    result = sendCommand (dialCmd, 60000, true);
	}

	// Any code without its own case, RESULT_OK and RESULT_CONNECT included, falls to the default
	// and marks the line connected.
	reportResult (result);

	return (connected);
    }


    public boolean hangUp ()
    {
	int result;

	if (!connected)
	{
	    return (true);
	}
	eventSink.setStatusDetail (4, "", 4);

	// Wait before sending the escape sequence
        
	delay (1500);
	// The 1.5 s pause before +++ lets the modem take it as an escape from data mode rather than as
	// data.
	result = sendCommand ("+++", 3000, false);
	// Hang-up counts as done only when +++ returns RESULT_OK and ATH0 neither times out nor parses
	// as RESULT_ERROR.
	if (result == RESULT_OK && sendCommand ("ATH0\r", 3000, false) != RESULT_ERROR)
	{
	    eventSink.setStatusDetail (8, "", 4);
	    connected = false;
	}
	else
	{
	    eventSink.setStatus (30);
	}
        
	return (!connected);
    }


    public boolean waitForConnect (int timeout)
    {
	int result;

	result = sendCommand ("ATS0=1\r", 3000, false);
	if (result == RESULT_OK)
	{
	    eventSink.setStatusDetail (6, "", 0);
	    result = readResponse (timeout * 1000, true);
	    // A busy monitor aborts the wait, so auto-answer is switched back off with S0=0.
	    if (result == RESULT_RETRY)
	    {
		serialPort.writeBytes (("ATS0=0\r").getBytes ());
		eventSink.setStatusDetail (12, "", 0);
	    }
	    else if (result == RESULT_CONNECT)
	    {
		eventSink.setStatusDetail (7, "", 0);
		result = readResponse (10000, false);
		reportResult (result);
	    }
	    else
	    {
		eventSink.setStatus (35);
	    }
	}
	else
	{
	    eventSink.setStatus (30);
	}

	return (connected);
    }

    protected void reportResult (int result)
    {
	switch (result)
	{
	    case RESULT_NO_CARRIER:
		eventSink.setStatus (33);
		break;

	    case RESULT_ERROR:
		eventSink.setStatus (31);
		break;

	    case RESULT_NO_DIALTONE:
		eventSink.setStatus (30);
		break;

	    case RESULT_BUSY:
		eventSink.setStatus (34);
		break;

	    case RESULT_NO_ANSWER:
		eventSink.setStatus (29);
		break;

	    case RESULT_VOICE:
		eventSink.setStatus (32);
		break;

	    case RESULT_RETRY:
		eventSink.setStatusDetail (12, "", 0);
		break;

	    default:
		eventSink.setStatusDetail (3, "", 2);
		connected = true;
                break;
	}
    }

    protected int sendCommand (String cmdStr, int timeout, boolean countRing)
    {
	int result;

	serialPort.writeBytes (cmdStr.getBytes ());
	result = readResponse (timeout, countRing);
	return (result);
    }

    /**
     * Polls every 100 ms until two bytes arrive, waits 1 s for more, then reads the reply as
     * decimal digits, restarting at each carriage return and skipping the last byte: "\r7\r" gives
     * 7. Only sleep time counts toward timeout; no reply in time gives RESULT_ERROR.
     */
    protected int readResponse (int timeout, boolean breakOnOpen)
    {
	int waitCount = 0;
	boolean done = false;
	int numChars = 0;
	int result = 0;

	// Wait up to timeout milliseconds for a response to be
	// returned.
        
	while (!done && waitCount < timeout)
	{
	    // With breakOnOpen set, a busy monitor ends the wait at once: "@" and ATZ are sent with 1
	    // s pauses and RESULT_RETRY is returned.
	    if (breakOnOpen && session.isBusy ())
	    {
		serialPort.writeBytes ("@".getBytes ());
		delay (1000);
		serialPort.writeBytes ("ATZ\r".getBytes ());
		delay (1000);
		result = RESULT_RETRY;
		done = true;
	    }
	    else
	    {
		delay (100);
		waitCount += 100;
		if ((readCount = serialPort.readBytes (readBuf)) > 0)
		{
		    for (int i = 0; i < readCount && numChars < responseBuf.length; i++)
		    {
			// responseBuf holds 100 bytes; any bytes beyond that are dropped.
			responseBuf[numChars++] = readBuf[i];
		    }
		    if (numChars >= 2)
		    {
			// Pick up any further characters of the
			// response before parsing it.
                        
			delay (1000);
			if ((readCount = serialPort.readBytes (readBuf)) > 0)
			{
			    for (int i = 0; i < readCount && numChars < responseBuf.length; i++)
			    {
				responseBuf[numChars++] = readBuf[i];
			    }
			}
			for (int i = 0; i < numChars - 1; i++)
			{
			    if (responseBuf[i] == '\r')
			    {
				result = 0;
			    }
			    else
			    {
				result = (result * 10) + (responseBuf[i] - '0');
			    }
			}
			done = true;
		    }
		}
	    }
	}
	if (!done)
	{
	    result = RESULT_ERROR;
	}

	return (result);
    }


    public void delay (int numMillis)
    {
	try
	{
	    Thread.sleep (numMillis);
	}
	catch (Exception ex)
	{
	}
    }
}

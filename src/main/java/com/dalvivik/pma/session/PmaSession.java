/*
 * Manages a control session with a printer over telnet, serial, modem or USB links. It opens the
 * physical port through a background thread, then runs a challenge-and-response handshake that
 * also yields the printer's software and OEM ids. After that it sends commands one at a time and
 * waits for their acknowledgements. Incoming bytes come from a PmaDemultiplexer, read under named
 * consumers: "INITSESN" for session replies and "INITOKCM" for command acknowledgements. A
 * repeating poll timer sends keepalives on an idle port, and a one-shot lease timer closes the
 * session once the lease lapses. setPrinterProps must come before open(), since the port type and
 * timeouts are read from those properties.
 */
package com.dalvivik.pma.session;

import com.dalvivik.lib.io.CommPortIdentifier;
import com.dalvivik.lib.io.NoSuchPortException;
import com.dalvivik.pma.ctrlport.ModemControl;
import com.dalvivik.pma.ctrlport.PmaCtrlPort;
import com.dalvivik.pma.ctrlport.PmaDemultiplexer;
import com.dalvivik.pma.ctrlport.PmaOpenPortThread;
import com.dalvivik.pma.ctrlport.PmaSerialCtrlPort;
import com.dalvivik.pma.ctrlport.PmaTelnetCtrlPort;
import com.dalvivik.pma.ctrlport.UsbCtrlPort;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterCommConstants;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.util.BinaryAscii;
import com.dalvivik.pma.util.HexString;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import javax.swing.Timer;

public class PmaSession implements PrinterCommConstants, PmaSessionMsgTxt, ActionListener
{
	/**
	 * ctrlport carries session and command traffic; printport carries print data and is the same
	 * object as ctrlport on USB links.
	 */
	public PmaCtrlPort ctrlport = null;
	public PmaCtrlPort printport = null;
	
	/**
	 * Access method from the properties: 0 and 1 use telnet, 2 to 5 serial, 4 and 5 also drive a
	 * modem, and 6 uses USB; close() sets 100 for no physical connection.
	 */
	public int portType = 100;
	public PmaDemultiplexer pmaIO = null;
	protected PrinterProperties props;
	
	/**
	 * Ten spaces, matching the ten password characters beginSession sends.
	 */
	public String password = "          ";
	private boolean sessionOpen = false; //this means that printer manager is CONNECTED
	private boolean isClosing = false;

	/**
	 * Filled by readIDs when a session opens; both ids stay -1 until then.
	 */
	private int printerPmaVersion = -1;
	private int oemIdentifier = -1;

	protected ModemControl modemCtrl = null;

	/**
	 * Holds the last chunk fetched from the demultiplexer. readSesnData consumes it from
	 * streamBufInd before fetching more, so leftover bytes carry into the next read until
	 * openSession clears them.
	 */
	protected byte[] streamBuf = null;
	protected int streamBufInd = 0;

	// debugging
	protected boolean tracing =  false;

	/**
	 * While true the lease timer stays stopped, so the session is not closed on expiry;
	 * keepaliveInhibit is cleared when open() succeeds.
	 */
	protected boolean keepLease = false;
	protected boolean keepaliveInhibit = false;

	/**
	 * Set from send until acknowledgement; startControlPortCommand waits on it so only one command
	 * is outstanding.
	 */
	protected boolean commandIssued = false;
	protected boolean initializingPort = false;
	private Printer printer;
	/**
	 * Twelve-byte random challenge sent in beginSession and checked against the printer's answer
	 * in testSecurity.
	 */
	protected byte[] hostEncodedBytes = new byte[12];
	/**
	 * Counts wrong answers to the challenge; only a successful session open resets it.
	 */
	protected int failCount = 0;

	/**
	 * Number of one-second checks waitForSesnData makes before giving up: 15 for telnet, 10 for
	 * serial and USB.
	 */
	private int ctrlPortTimeOut = 0;

	private static final int POLL_INTERVAL = 60;

	protected long leaseExpireTime = System.currentTimeMillis();

	private Timer pollTimer = new Timer(POLL_INTERVAL * 1000, this);
	/**
	 * Made one-shot in the constructor; setKeepLease re-arms it with the time left on the lease.
	 */
	private Timer leaseTimer = new Timer(10000, this);

	/**
	 * Result codes shared by the session read and wait methods; getError on the open thread
	 * reports INIT_PORT when no error occurred.
	 */
	private static final int INIT_PORT = -1;

	private static final int DATA_AVAILABLE = 0;

	private static final int CANCEL_BY_USER = 1;

	private static final int PORT_TIME_OUT = 2;

	private static final int OPEN_ERROR = 3;

	private PmaOpenPortThread openPortThread;

	/**
	 * Set when a command goes unacknowledged, or through setReconnectRequired. close() then skips
	 * the end-session exchange, and a successful reinitCtrlPort clears it.
	 */
	private boolean reconnectRequired = false;

	public PmaSession(Printer printer)
	{
		this.printer = printer;

		leaseTimer.setRepeats(false);
	}

	/**
	 * Asks the reader to stop and blocks, checking every 10 ms, until its thread has ended.
	 */
	private void stopDemuxer()
	{
		pmaIO.stopReading();

		while (pmaIO.isAlive())
		{
			PpmUtils.pause(10L);
		}
	}

	/**
	 * Builds a new demultiplexer bound to the current ctrlport. open() calls it once the port
	 * opens and again after a call-back reconnect.
	 */
	private void createDemuxer()
	{
		pmaIO = new PmaDemultiplexer();
		pmaIO.setParent(this);
		pmaIO.setPmaCtrlPort(ctrlport);
	}

	/**
	 * Opens the port and then the session; a handshake timeout reports one error for telnet and
	 * another for other links. On modem links with call-back enabled, it sends the call-back
	 * number, drops the line, waits for the printer to call back and repeats the handshake. Only
	 * an open session starts the poll timer and enables keepalives; any other outcome tears the
	 * connection down.
	 */
	public boolean open()
	{
		if (!openControlPort())
		{
			return false;
		}

		createDemuxer();

		if (openSession() == PORT_TIME_OUT)
		{
			if ((portType == 0) || (portType == 1))
			{
				setError(39, true);
			}
			else
			{
				setError(41, true);
			}
		}

		if (!sessionOpen)
		{
			disconnect();
		}
		else if ((portType == 4 || portType == 5) && props.getModemProps().getEnableCallBack())
		{
			// CALL FI (call back) FUNCTION
			String phoneNumber = props.getModemProps().getCallBackNumber() + "*";
			//Printer needs Control-_(<number> to call-Fi(call-back)
			doPrinterCommand(new String('\u001f' + phoneNumber).getBytes(), false);
			// The number is sent without waiting for acknowledgement. The three-second pause gives
			// the printer time to take it before the reader is stopped and the line dropped.
			printer.setStatus(5, phoneNumber, 0);
			PpmUtils.pause(3000L);

			stopDemuxer();
			pmaIO = null;

			sessionOpen = false;

			// Disconnection by modem
			if (modemCtrl.disconnect())
			{
				// If no call arrives, the port is closed and sessionOpen stays false, so open()
				// returns false.
				if (!modemCtrl.waitForCall(80))
				{
					if (!ctrlport.closePort())
					{
						setError(58, true);
					}
					ctrlport = null;
				}
				else
				{
					createDemuxer();
					// A cancel by the user tears down quietly; any other failure reports an error
					// first.
					int openResult = openSession();
					if (openResult != DATA_AVAILABLE)
					{
						if (openResult != CANCEL_BY_USER)
						{
							setError(41, true);
						}
						disconnect();
					}
				}
			}
		}

		if (sessionOpen)
		{
			pollTimer.start();

			// Enable keepalive
			setKeepaliveInhibit(false);
		}

		return sessionOpen;
	}

	/**
	 * Builds the port object for the access method and lets PmaOpenPortThread open it, while this
	 * thread checks every 100 ms. The wait stops early if the user cancels. Returns false on
	 * cancel, on an error or timeout from the open thread, or when the modem fails to initialise
	 * or dial. An open thread that is still running is reused rather than started twice.
	 */
	public boolean openControlPort()
	{
		boolean portOpen = true;
		int timeOut = 0;
		if (props != null)
		{
			portType = props.getAccessMethod();

			switch (portType)
			{
			case 0:
			case 1:
			{
				ctrlport = new PmaTelnetCtrlPort();
				ctrlport.setParent(this);
				ctrlport.setHostName(props.getIpAddress());
				// Telnet port number or Virtual Network Port number
				ctrlport.setPort(props.getTcpPort());
				// The properties' timeout goes to the open thread, while ctrlPortTimeOut governs
				// waits for session replies.
				ctrlPortTimeOut = 15;
				timeOut = props.getTimeOut();
				ctrlport.setTrace();
				break;
			}

			case 2:
			case 3:
			case 4:
			case 5:
			{
				ctrlport = new PmaSerialCtrlPort();
				// The second argument flags modem links, access methods 4 and 5.
				ctrlport.setPort(props.getSerialSettings(), (portType == 4 || portType == 5));
				ctrlPortTimeOut = 10;
				timeOut = ctrlPortTimeOut;
				break;
			}

			case 6:
			{
				try
				{
					ctrlport = new UsbCtrlPort(CommPortIdentifier.getPortIdentifier(props.commPortDeviceId));
					// USB prints over the control port itself, so printData never opens a separate
					// print port.
					printport = ctrlport;
					ctrlport.setParent(this);
					ctrlPortTimeOut = 10;
					timeOut = ctrlPortTimeOut;

					ctrlport.setTrace();
				}
				catch (NoSuchPortException ex)
				{
					return false;
				}

				break;
			}
			default:
			{
				return false;
			}
			}

			if (openPortThread == null || !openPortThread.isAlive())
			{
				openPortThread = new PmaOpenPortThread(this, timeOut);
				openPortThread.start();
			}

			int it = 0;

			while (openPortThread.isAlive() && !openPortThread.isInterrupted() && !printer.isCancelConnect())
			{
				// it counts 100 ms checks, so the status is refreshed on checks 0, 50, 100 and so
				// on, about every five seconds.
				if ((it++ % 50) == 0)
				{
					printer.setStatus(10, "", 0);
				}

				PpmUtils.pause(100L);
			}

			if (printer.isCancelConnect())
			{
				return false;
			}

			int error = openPortThread.getError();
			if (error != INIT_PORT)
			{
				setError(error, true);
				return false;
			}
			else
			{
				if (openPortThread.getTimeout())
				{
					setError(52, true);
					return false;
				}
			}

			// After the port opens, the modem is initialised and dialled. If either step fails, or
			// the user cancelled in between, the port is closed again.
			if ((portType == 4) || (portType == 5))
			{
				modemCtrl = new ModemControl();
				portOpen = modemCtrl.init(this);

				if (portOpen)
				{
					if (printer.isCancelConnect())
					{
						portOpen = false;
					}
					else
					{
						portOpen = modemCtrl.connect();
					}
				}

				if (!portOpen)
				{
					ctrlport.closePort();
				}

			}
		}
		else
		{
			System.out.println("Session error: No printer properties set");
		}
		return portOpen;
	}

	/**
	 * Sends byte 27 and a further command, then pauses a second. It then sends the login: one
	 * control character, the first ten password characters and the twelve challenge bytes, 23
	 * characters in all. The password must hold at least ten characters or substring throws. If no
	 * reply arrives within ctrlPortTimeOut checks, the login is sent once more and the second
	 * wait's result is returned.
	 */
	private int beginSession()
	{
		doPrinterCommand((byte) 27, false);
		doPrinterCommand(new String("").getBytes(), false);

		PpmUtils.pause(1000L);
		String cmdString = new String('\u0018' + password.substring(0, 10)); // 10 characters

		// now generate a random security challenge for printer

		new SecureRandom().nextBytes(hostEncodedBytes);

		for (int i = 0; i < 12; i++)
		{
			// Clearing the top bit and setting 0x40 keeps every byte in 0x40 to 0x7F. For example,
			// 0xA3 becomes 0x23 and then 0x63, the letter 'c'.
			hostEncodedBytes[i] &= 0x7f;
			hostEncodedBytes[i] |= 0x40;
		}

		// dont want to bother with anything but real printing characters

		cmdString = cmdString + new String(hostEncodedBytes);    // 12 characters

		// Checked before the login is written, so a cancel sends nothing more to the printer.
		if (printer.isCancelConnect())
		{
			return CANCEL_BY_USER;
		}

		byte[] tBuf = cmdString.getBytes();

		doPrinterCommand(tBuf, false);
		int result = waitForSesnData(true);
		if (result == PORT_TIME_OUT)
		{
			System.out.println("No response, attempting to open a printer session");
			sendSlow("");
			exitDebug();

			doPrinterCommand(tBuf, false);
			result = waitForSesnData(true);
		}
		return result;
	}

	/**
	 * Registers the session-reply consumer, clears leftover bytes and reads the first reply byte.
	 * '@' starts the challenge exchange in testSecurity, and the byte after it is the result code;
	 * any other first byte is itself the result code. Codes '3' and '8' open the session once four
	 * id bytes are read, and the other codes report errors.
	 */
	private int openSession()
	{
		pmaIO.addConsumer(this, "INITSESN");
		streamBuf = null;
		streamBufInd = 0;
		int result = beginSession();
		if (result == DATA_AVAILABLE)
		{
			byte[] buff = new byte[1];
			boolean securityTestFailed = false;
			result = readSesnData(buff.length, buff);
			if (result == DATA_AVAILABLE)
			{
				if (buff[0] == '@')
				{
					securityTestFailed = testSecurity(buff[0]);
					if (!securityTestFailed)
					{
						result = readSesnData(buff.length, buff);
					}
				}
				else
				{
					doPrinterCommand((byte) 27, false);
				}

				// If the 24 challenge bytes cannot be read, result stays DATA_AVAILABLE but the
				// switch is skipped, so the session stays closed.
				if (!securityTestFailed && (result == DATA_AVAILABLE))
				{
					System.out.println("Session open result code = " + buff[0]);
					switch (buff[0])
					{
					case '3': // open
					{
						if (!readIDs())
						{
							System.out.println("Could not read OEM and version IDs");
							setError(53, false);
						}
						else
						{
							sessionOpen = true;
							failCount = 0;
							System.out.println("Session correctly opened");
						}
						break;
					}
					// Opens like '3', and additionally reports a message when the
					// SHOW_SECURITY_MSG resource property is set.
					case '8':
					{
						if (!readIDs())
						{
							System.out.println("Could not read OEM and version IDs");
							setError(53, false);
						}
						else
						{
							sessionOpen = true;
							failCount = 0;
							if (ResourceHandler.GET_BOOLEAN_PROPERTY("SHOW_SECURITY_MSG"))
							{
								setError(20, false);
							}
						}
						break;
					}
					case '9':
					{
						System.out.println("Security violation");
						setError(51, false);
						break;
					}
					case '4':
					{
						setError(36, false);
						break;
					}
					case '7':
					{
						setError(38, false);
						break;
					}
					case '5':
					{
						setError(35, false);
						break;
					}
					case 'A':
					{
						System.out.println("Conflicting Access");
						setError(57, false);
						break;
					}
					default:
					{
						System.out.println("Unexpected response on begin session: " + buff[0]);
						setError(53, false);
						// 3 is the value of OPEN_ERROR, so callers see a failure rather than
						// DATA_AVAILABLE.
						result = 3;
						break;
					}
					}
				}
			}
		}
		pmaIO.removeConsumer(this, "INITSESN");
		return result;
	}

	/**
	 * While a port reset is running, only errors flagged sendAlways reach the printer; the rest
	 * are dropped.
	 */
	private void setError(int error, boolean sendAlways)
	{
		if (sendAlways || !initializingPort)
		{
			printer.setError(error);
		}
	}

	/*
	 Part of the session handshake. The printer answers with 24 bytes that interleave its
	 response to the host challenge (hostEncodedBytes) with a challenge of its own. The host
	 verifies the response and answers the printer's challenge.
	 Returns true if the 24 bytes could not be read.
	 */
	protected boolean testSecurity(byte firstByte)
	{
		boolean bufferOkay = false;
		boolean error = false;
		byte[] tmpBuf = new byte[1];
		BinaryAscii binBuf = new BinaryAscii();

		binBuf.putByte(firstByte);

		// Bytes go through BinaryAscii, starting with the '@' already read. The code treats -1
		// from putByte as failure and 2 as the end, which is accepted only when exactly 24 bytes
		// were gathered.
		while (!bufferOkay && !error)
		{
			if (readSesnData(tmpBuf.length, tmpBuf) == DATA_AVAILABLE)
			{
				int result = binBuf.putByte(tmpBuf[0]);
				if (result == -1)
				{
					error = true;
				}
				else if (result == 2)
				{
					if (binBuf.getCount() == 24L)
					{
						bufferOkay = true;
					}
					else
					{
						error = true;
					}
				}
			}
			else
			{
				error = true;
			}
		}

		if (bufferOkay)
		{
			byte[] temp = binBuf.getBuffer();
			byte[] printerDecodedResponse = new byte[12];
			byte[] printerEncodedBytes = new byte[12];
			int tempIndex = 0;

			// Even positions hold the printer's answer and odd positions its challenge: r0 c0 r1
			// c1 and so on, split into two 12-byte arrays.
			for (int i = 0; i < 12; i++)
			{
				printerDecodedResponse[i] = temp[tempIndex++];
				printerEncodedBytes[i] = temp[tempIndex++];
			}

			// compare hostEncodedBytes to printerResponse

			if (new SecurityCheck(hostEncodedBytes).verify(printerDecodedResponse))
			{
				// answer the printer's challenge
				byte[] hostDecodedResponse = new SecurityCheck(printerEncodedBytes).getConversion();

				// Sent with a timeout of 10, so it waits for the printer's acknowledgement.
				doPrinterCommand(hostDecodedResponse, 10);
			}
			else
			{
				// failCount lives as long as this session object, so failures add up across open
				// attempts until one succeeds.
				if (++failCount == 3)
				{
					setError(51, true);

					System.out.println("Third security violation:  Printer Manager locked");
					while (true)
					{
						// locked after the third violation
					}
				}

				// A failed check still returns false, so openSession goes on to read the printer's
				// next byte as the result code.
				doPrinterCommand(new String("@@@@@@@@@@@@").getBytes(), false); // cancel
			}
		}

		return error;
	}

	/**
	 * Only a change of value has any effect. Releasing the lease arms the one-shot timer for the
	 * time left until leaseExpireTime; taking it stops a pending timer. For example, a lease
	 * ending 25,000 ms from now closes the session after 25 s unless keepLease is set again.
	 */
	public void setKeepLease(boolean b)
	{
		if (keepLease != b)
		{
			keepLease = b;
			long currentTime = System.currentTimeMillis();
			if (!keepLease)
			{
				leaseTimer.setInitialDelay((int) (leaseExpireTime - currentTime));
				leaseTimer.start();
			}
			else if (leaseTimer.isRunning())
			{
				leaseTimer.stop();
			}
		}
	}

	/**
	 * Only one close runs at a time: a second caller waits in 50 ms steps until the first
	 * finishes, then returns without repeating the work. It stops polling and sends the
	 * end-session command, unless the printer already dropped the session. It then reads the
	 * one-byte reply, disconnects and notifies the printer object.
	 */
	public void close()
	{
		synchronized (this)
		{
			if (isClosing)
			{
				while (isClosing)
				{
					PpmUtils.pause(50L);
				}
				return;
			}
			isClosing = true;
		}

		printer.setStatus(25, "", 0 );
		sessionOpen = false;
		pollTimer.stop();

		if (pmaIO != null)
		{
			// Registered before endSession so its reply is captured, and removed before disconnect
			// discards the demultiplexer.
			pmaIO.addConsumer(this, "INITSESN");

			if (reconnectRequired)
			{
				System.out.println("Printer rebooted, session closed by printer.");
			}
			else
			{
				if (endSession() == DATA_AVAILABLE)
				{
					byte[] buff = new byte[1];
					if (readSesnData(buff.length, buff) == DATA_AVAILABLE)
					{
						switch (buff[0])
						{
						case '1':
						{ // okay
							System.out.println("Session correctly closed");
							break;
						}
						case '2':
						{
							setError(37, true);
							System.out.println("Session correctly closed Printer Not Password Protected");
							break;
						}
						case '5':
						{
							setError(35, true);

							break;
						}
						default:
						{
							System.out.println("Unexpected session close response " + buff[0]);
							setError(53, true);
							break;
						}
						}
					}
					else
					{
						System.out.println("Closing sessionfailed: No printer response");
					}
				}
				else
				{
					System.out.println("Closing sessionfailed: No printer response");
				}
			}

			pmaIO.removeConsumer(this, "INITSESN");

			disconnect();
		}
		else
		{
			System.out.println("Closing sessionfailed: No stream available.");
		}

		portType = 100; //close physical connection
		printer.sessionClosed(this);

		isClosing = false;
	}

	/**
	 * Sends byte 26 and waits without honouring cancel, so a pending cancel cannot cut the close
	 * short.
	 */
	private int endSession()
	{
		doPrinterCommand((byte) 26, false);
		return waitForSesnData(false);
	}

	/**
	 * Acts only when p is this session's printer.
	 */
	public void disconnect(Printer p)
	{
		if (p == printer)
		{
			disconnect();
		}
	}

	/**
	 * Stops the reader, hangs up the modem on access methods 4 and 5, closes the port and drops
	 * both references, so a new open() is needed afterwards. A failed close is reported only for
	 * serial ports.
	 */
	private void disconnect()
	{
		printer.setStatus(13, " ", 0);

		pmaIO.stopReading();

		while (pmaIO.isAlive())
		{
			PpmUtils.pause(10L);
		}

		if ((portType == 4) || (portType == 5))
		{
			modemCtrl.disconnect();
		}

		if (!ctrlport.closePort()&&(ctrlport instanceof PmaSerialCtrlPort))
		{
			setError(58, true);
		}

		printer.setStatus(14, " ", 4 );

		pmaIO = null;
		ctrlport = null;
	}

	/**
	 * Checks once a second for bytes under "INITSESN", up to ctrlPortTimeOut checks; with telnet's
	 * 15 that is about 15 seconds before PORT_TIME_OUT. Cancel is honoured only when cancelable is
	 * true. Any exception yields 59, which is none of the named result codes.
	 */
	private int waitForSesnData(boolean cancelable)
	{
		int secSleeping = 0;
		try
		{
			do
			{
				if (pmaIO.getAvailable(this, "INITSESN") != 0)
				{
					return DATA_AVAILABLE;
				}

				if ((cancelable) && (printer.isCancelConnect()))
				{
					return CANCEL_BY_USER;
				}

				PpmUtils.pause(1000L);
				secSleeping++;
			}
			while (secSleeping < ctrlPortTimeOut);

			return PORT_TIME_OUT;
		}
		catch (Exception e)
		{
			return 59;
		}
	}

	/**
	 * Fills buff from streamBuf and fetches a new chunk whenever the current one is used up. For
	 * example, a 3-byte chunk with one byte already taken serves two bytes of a 4-byte read, and
	 * the fourth comes from the next chunk. Returns the first failed wait result, with buff then
	 * only partly filled.
	 */
	private int readSesnData(int numBytes, byte[] buff)
	{
		int readBytes = 0;
		int result = DATA_AVAILABLE;

		while (readBytes < numBytes && result == DATA_AVAILABLE)
		{
			if (streamBuf == null || streamBufInd > streamBuf.length - 1)
			{
				streamBufInd = 0;

				result = waitForSesnData(false);
				if (result == DATA_AVAILABLE)
				{
					streamBuf = pmaIO.getBytes(this, "INITSESN");
				}
				else
				{
					streamBuf = null;
				}
			}
			else
			{
				buff[readBytes++] = streamBuf[streamBufInd++];
			}
		}
		return result;
	}

	/**
	 * Reads four characters: the first two go through HexString to give the software id and the
	 * last two the OEM id.
	 */
	private boolean readIDs()
	{
		byte[] buff = new byte[4];
		if (readSesnData(buff.length, buff) == DATA_AVAILABLE)
		{
			String sId = new String(buff, 0, 2);
			printerPmaVersion = new HexString(sId).toInt();
			System.out.println("Printer software ID: " + printerPmaVersion);

			String oemId = new String(buff, 2, 2);
			oemIdentifier = new HexString(oemId).toInt();
			System.out.println("" + oemIdentifier);

			return true;
		}
		else
		{
			return false;
		}
	}

	public int getPrinterPmaVersion()
	{
		return printerPmaVersion;
	}

	public int getOemIdentifier()
	{
		return oemIdentifier;
	}

	public boolean isOpen()
	{
		return sessionOpen;
	}

	public boolean isInitializingPort()
	{
		return initializingPort;
	}

	public boolean isClosing()
	{
		return isClosing;
	}

	public void setPrinterProps(PrinterProperties properties)
	{
		props = properties;
	}

	public Printer getPrinter()
	{
		return printer;
	}

	public void setPassword(final String password)
	{
		this.password = password;
	}

	/**
	 * Requires an open session. Returns true without contacting the printer when the password is
	 * unchanged. Otherwise it sends the change command and stores the new password only on reply
	 * '0' or '6'.
	 */
	public boolean changePassword(String newPassword)
	{
		if (!sessionOpen)
		{
			return false;
		}

		boolean passwordSet = false;

		if (password.compareTo(newPassword) == 0)
		{
			return true;
		}

		pmaIO.addConsumer(this, "INITSESN");

		doPrinterCommand(new String('\u0019' + newPassword).getBytes());

		if (waitForSesnData(false) != DATA_AVAILABLE)
		{
			return false;
		}

		byte[] buff = new byte[1];

		if (readSesnData(buff.length, buff) != DATA_AVAILABLE)
		{
			return false;
		}

		pmaIO.removeConsumer(this, "INITSESN");

		switch (buff[0])
		{
		case '0': // legal
		case '6': // legal

		{
			passwordSet = true;
			password = newPassword;

			break;
		}
		case '4':
		{
			setError(36, true);
			break;
		}
		case '7':
		{
			setError(38, true);

			break;
		}
		default:
		{
			System.out.println("Unexpected session response after change password " + buff[0]);
			setError(53, true);
			break;
		}
		}

		return passwordSet;
	}

	public String getPassword()
	{
		return password;
	}

	public void clearPassword()
	{
		password = "          ";
	}

	/**
	 * Grants full access when the password is empty or starts with 'B'; otherwise it reports an
	 * error and returns false.
	 */
	public boolean haveFullAccess()
	{
		if (!password.equals("") && (password.charAt(0) != 'B'))
		{
			setError(38, true);
			return false;
		}

		return true;
	}

	/**
	 Sends the string one byte at a time, pausing after each byte.
	 */
	private void sendSlow(String str)
	{
		byte[] singleByte = new byte[1];

		byte[] sb = str.getBytes();
		for (int i = 0; i < str.length(); i++)
		{
			singleByte[0] = sb[i];
			ctrlport.writeBytes(singleByte);
			if (tracing)
			{
				System.out.println("Out: " + singleByte[0] + " " + new String(singleByte));
			}

			// 100 ms per byte, so a ten-byte string takes about a second.
			PpmUtils.pause(100L);
		}
	}

	protected void exitDebug()
	{
		sendSlow("");
	}

	/**
	 * Makes 100 round trips, each a command followed by a read under "INITSTM$", printing a dot
	 * for each.
	 */
	protected void ctrlportTest()
	{
		pmaIO.addConsumer(this, "INITSTM$");
		for (int i = 0; i < 100; i++)
		{
			doPrinterCommand(new String("").getBytes());
			pmaIO.getBytes(this, "INITSTM$");
			System.out.print(".");
		}
		pmaIO.removeConsumer(this, "INITSTM$");
	}

	protected void setTelnetCharacterMode()
	{
		sendSlow("");
	}

	/**
	 * Waits in 10 ms steps until no command is outstanding, then claims the slot;
	 * endControlPortCommand releases it.
	 */
	private void startControlPortCommand()
	{
		while (commandIssued)
		{
			PpmUtils.pause(10L);
		}
		commandIssued = true;
	}

	/**
	 * A positive timeOut waits for the acknowledgement; zero skips the wait and only removes the
	 * consumer sendBytes added. An unanswered command while a session is open reports an error and
	 * sets reconnectRequired.
	 */
	private void endControlPortCommand(int timeOut)
	{
		boolean completed = true;
		if (timeOut > 0)
		{
			completed = waitForControlPortCommandComplete(timeOut);
		}
		else
		{
			pmaIO.removeConsumer(this, "INITOKCM");
		}

		commandIssued = false;

		if (!completed && sessionOpen)
		{
			setError(64, false);
			reconnectRequired = true;
		}
	}

	/**
	 * Checks every 100 ms until an acknowledgement arrives or the port's idle time exceeds
	 * timeOut. The acknowledgement bytes are discarded.
	 */
	private boolean waitForControlPortCommandComplete(int timeOut)
	{
		boolean completed = false;		
		while (!completed && ctrlport.getIdleTime() <= timeOut)
		{  //if  printer is doing an internal thing it can take awhile to come back
			if (pmaIO.getAvailable(this, "INITOKCM") != 0)
			{
				completed = true;
				pmaIO.getBytes(this, "INITOKCM"); // discard the acknowledgement
			}
			else
			{
			    PpmUtils.pause(100L);
			}
		}

		pmaIO.removeConsumer(this, "INITOKCM");
		return completed;
	}

	/**
	 * Registers the acknowledgement consumer and discards anything already queued, so a later
	 * acknowledgement belongs to this write. With a session open, the write may throw IOException,
	 * which is reported as an error.
	 */
	public void sendBytes(byte[] bytes)
	{
		pmaIO.addConsumer(this, "INITOKCM");
		if (pmaIO.getAvailable(this, "INITOKCM") != 0)
		{
			pmaIO.getBytes(this, "INITOKCM");
		}

		if (sessionOpen)
		{
			try
			{
				ctrlport.writeBytes(bytes, 3);
			}
			catch (IOException ioe)
			{
				setError(60, true);
			}
		}
		else
		{
			ctrlport.writeBytes(bytes);
		}
	}

	/**
	 * Sends the command noOfTries times, each waiting for its own acknowledgement; zero or a
	 * negative count sends nothing.
	 */
	public void doPrinterCommand(byte[] bytes, int noOfTries, int timeOut)
	{
		while (noOfTries > 0)
		{
			doPrinterCommand(bytes, timeOut);
			noOfTries--;
		}
	}

	public void doPrinterCommand(byte byt, int timeOut)
	{
		doPrinterCommand(new byte[] { byt }, timeOut);
	}

	/**
	 * Overloads without an explicit timeout use props.getTimeOut(), so the properties must be set.
	 */
	public void doPrinterCommand(byte[] bytes)
	{
		doPrinterCommand(bytes, props.getTimeOut());
	}

	public void doPrinterCommand(byte byt)
	{
		doPrinterCommand(byt, props.getTimeOut());
	}

	/**
	 * When wait is false this passes 0, which writes without waiting for an acknowledgement.
	 */
	public void doPrinterCommand(byte[] bytes, boolean wait)
	{
		doPrinterCommand(bytes, ((wait) ? props.getTimeOut() : 0));
	}

	public void doPrinterCommand(byte byt, boolean wait)
	{
		doPrinterCommand(new byte[] { byt }, ((wait) ? props.getTimeOut() : 0));
	}

	/**
	 * Every command path ends here: take the single command slot, write, then wait for or skip the
	 * acknowledgement and release the slot.
	 */
	public void doPrinterCommand(byte[] bytes, int timeOut)
	{
		startControlPortCommand();
		sendBytes(bytes);
		endControlPortCommand(timeOut);
	}

	/**
	 * Only one reset runs at a time; a call made during another reset returns at once. The status
	 * is updated only when the reset was not caused by an error.
	 */
	public void resetCtrlPort(boolean byError, int delayInSeconds)
	{
		synchronized (this)
		{
			if (initializingPort)
			{
				return;
			}
			initializingPort = true;
		}

		if (!byError)
		{
			printer.setStatus(9, "", 0);
		}

		reinitCtrlPort(byError);

		initializingPort = false;
	}

	public void resetCtrlPort(int delayInSeconds)
	{
		resetCtrlPort(false, delayInSeconds);
	}

	/**
	 * Stops polling and retries the handshake until it opens or the retry window ends. Telnet and
	 * USB ports are reinitialised before each attempt, and attempts pause while the port is
	 * downloading. For example, a retryTime of 300 on a model in category 52 is raised to 1200,
	 * giving a 1,200,000 ms window.
	 */
	private void reinitCtrlPort(boolean byError)
	{
		pollTimer.stop();
		sessionOpen = false;
		if (ctrlport != null)
		{
			int retryTime = printer.getPrinterProperties().retryTime;

			if ((printer.getModelCategory() == 52) && (retryTime < 20 * 60))
			{
				retryTime = 20 * 60;
			}

			long stopTime = System.currentTimeMillis() + retryTime * 1000;

			while (!sessionOpen && System.currentTimeMillis() < stopTime)
			{
				if (!ctrlport.isDownloading())
				{
					if ((ctrlport instanceof PmaTelnetCtrlPort) || (ctrlport instanceof UsbCtrlPort))
					{
						reInitPort(System.currentTimeMillis() + 10000L);
					}
					openSession();
				}
				else
				{
					PpmUtils.pause(1000L);
				}
			}
		}

		// Cleared before the final setError so the failure report is not dropped as a reset-time
		// error.
		initializingPort = false;

		if (!sessionOpen)
		{
			setError(66, !byError);
		}
		else
		{
			reconnectRequired = false;
			pollTimer.start();

			printer.setStatus(21, "", 2);
		}
	}

	/**
	 * Pauses the reader, reinitialises the port and resumes reading; each wait lasts at most until
	 * stopTime, 10 s after the call in reinitCtrlPort. If the reader does not pause in time, or
	 * reInit throws, it returns without resuming.
	 */
	private void reInitPort(long stopTime)
	{
		pmaIO.stopReading(true);

		while (pmaIO.isReading() && System.currentTimeMillis() < stopTime)
		{
			PpmUtils.pause(50L);
		}

		if (pmaIO.isReading())
		{
			return;
		}

		try
		{
			ctrlport.reInit();
		}
		catch (Exception e)
		{
			return;
		}

		pmaIO.resumeReading();

		while (!(pmaIO.isReading()) && System.currentTimeMillis() < stopTime)
		{
			PpmUtils.pause(50L);
		}
	}

	/**
	 * Opens a separate telnet connection for print data on the port given by the NIC_DLPORT system
	 * property, or 3010 if that is absent or not a number. Returns true only when init reports
	 * DATA_AVAILABLE. Every other path returns false, including all access methods other than 0
	 * and 1.
	 */
	public boolean openPrintNetPrintport()
	{
		int printportnumber = 3010;
	
		if (props != null)
		{
			portType = props.getAccessMethod();

			switch (portType)
			{
			case 0:
			case 1:
			{
				printport = new PmaTelnetCtrlPort();
				printport.setParent(this);
				printport.setHostName(props.getIpAddress());

				//get port from system property
				try
				{
				    printportnumber = Integer.parseInt(System.getProperty("NIC_DLPORT","3010"));
				}
				catch (NumberFormatException nfe)
				{
					printportnumber = 3010;
				}
				
				printport.setPort(printportnumber);


				try
				{
					int result;
					result = printport.init();
					if (result == DATA_AVAILABLE)
					{
						return true;
					}
					if( result == CANCEL_BY_USER )
					{
						setError( 33, true );				
					}
					else
					{
						setError( 34, true );
					}
				}
				catch (UnknownHostException uhe)
				{
					setError( 31, true );
				}
				catch( ConnectException ce)
				{
					setError( 40, true );
				}
				catch( NoRouteToHostException nre)
				{
					setError( 32, true );	
				}
				catch (Exception e)
				{
					setError(30, true);
				}
			}

			default:
			{
				return false;
			}

			}
		}
		else
		{
			System.out.println("\r\nSession error: No printer properties set");
		}

		return false;
	}

	/**
	 * USB data goes through the USB port's printData. Other links open the network print port on
	 * first use and keep it until closePrintNetPrintport.
	 */
	public boolean  printData( byte[] data ) throws IOException 
	{
		//open a new printport if none is open yet, unless a USB conn. is in use
		if( printport instanceof UsbCtrlPort )
		{
			( (UsbCtrlPort) printport ).printData( data );		
		}
		else
		{
			if (printport == null)
			{
				if (!openPrintNetPrintport())
				{
					printport = null;
					return false;
				}
			}

			printport.writeBytes(data, 0);
		}	
		
		return true;
	}

	public void closePrintNetPrintport()
	{
		if (printport != null)
		{
			printport.closePort();
			printport = null;
		}
	}

	public void setReconnectRequired(boolean b)
	{
		reconnectRequired = b;
	}

	public boolean isReconnectRequired()
	{
		return reconnectRequired;
	}

	public void setKeepaliveInhibit(boolean bool)
	{
		keepaliveInhibit = bool;
	}

	/**
	 * The lease only ever extends: the expiry becomes the later of now plus the given time (at
	 * least 1 ms) and the current expiry. For example, 30 s when the lease ends in 50 s leaves it
	 * unchanged.
	 */
	public void setKeepAliveTime(final int seconds)
	{
		long keepAliveTime = Math.max(1, seconds * 1000);

		long currentTime = System.currentTimeMillis();

		leaseExpireTime = Math.max(currentTime + keepAliveTime, leaseExpireTime);
	}

	/**
	 * A keepalive goes out only when the printer is available, nothing has been written for at
	 * least POLL_INTERVAL seconds and keepalives are not inhibited.
	 */
	private void checkControlPort()
	{
		long secondsIdle = ctrlport.getWriteIdleTime();

		//if available and the printermanager's port idle time is more than polling value
		//then send a keepalive command
		if (printer.isAvailable() && (secondsIdle >= POLL_INTERVAL))
		{
			if (!keepaliveInhibit)
			{
				doPrinterCommand(new String("").getBytes());
			}
		}
	}

	/**
	 * A poll tick checks whether a keepalive is due. A lease tick closes the session unless the
	 * lease was taken again after the timer was armed.
	 */
	private void proccesActionEvent(ActionEvent e)
	{
		if (e.getSource() == pollTimer)
		{
			checkControlPort();
		}
		else if (e.getSource() == leaseTimer)
		{
			if (!keepLease)
			{
				close();
			}
		}
	}

	/**
	 * Swing timers fire on the event-dispatch thread. Each event is handled on a new thread, so
	 * the pauses and blocking I/O in close and command sending do not hold that thread.
	 */
	@Override
	public void actionPerformed(final ActionEvent e)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				proccesActionEvent(e);
			}
		}.start();
	}
}

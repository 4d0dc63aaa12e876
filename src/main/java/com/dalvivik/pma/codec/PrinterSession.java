package com.dalvivik.pma.codec;

import com.dalvivik.pma.ctrlport.LinkPort;
import com.dalvivik.pma.session.SessionCipher;
import com.dalvivik.pma.ctrlport.LinkConnectThread;
import com.dalvivik.pma.ctrlport.LinkModemDialer;
import com.dalvivik.pma.ctrlport.LinkSerialPort;
import com.dalvivik.pma.ctrlport.PortReader;
import com.dalvivik.pma.ctrlport.TcpPort;
import com.dalvivik.pma.status.PrinterConstants;
import com.dalvivik.pma.status.PrinterSettings;
import com.dalvivik.pma.util.Base64OutputStream;
import com.dalvivik.pma.util.HexCodec;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Random;

import javax.swing.Timer;

/**
 * Class representing a connection to a printer.
 * 
 * Opens and closes password protected sessions with the printer, sends data
 * over the active port and keeps idle sessions alive.
 */
public class PrinterSession implements PrinterConstants, StatusCodes, ActionListener {
	
	/** I/O port for communication with the printer. */
	public LinkPort ctrlPort = null;

	/** I/O port for Nic command I/O */
	public LinkPort nicPort = null;

	/** Type of connection with the printer. */
	public int printerType = 100;

	public PortReader ioThread = null;

	/** Printer properties of the associated host. */
	protected PrinterSettings printerProps;

	/** Password associated with this session. */
	public String password = "          ";
	private boolean sessionOpen = false;

	private boolean closing = false;

	/** Software ID retrieved from the printer. */
	private int softwareId = -1;

	/** Software version retrieved from the printer. */
	private int versionId = -1;

	/** Dialer of this session. */
	protected LinkModemDialer handshake = null;

	/** Input buffer. */
	protected byte[] inBuffer = null;

	/** Position in the input buffer. */
	protected int inPos = 0;

	// flags
	/** Specifies whether sent bytes are printed to the console. */
	protected boolean debugOutput = false;

	/** Flag to hold the session open. */
	protected boolean suspended = false;

	/** Skips Keep-alive if true. */
	protected boolean skipKeepAlive = false;

	/** Specifies whether the connection is in the middle of a write. */
	protected volatile boolean busy = false;

	/** Makes the check and the setting of busy one step. */
	private final Object writeLock = new Object();

	/** Marks that a session change is under way */
	protected boolean changing = false;

	/** Host with which this session is associated. */
	private com.dalvivik.pma.status.PrinterSession host;

	/** Key that is sent to the printer for password authentication. */
	protected byte[] randomKey = new byte[12];

	/**
	 * Keeps track of how many times the handshake has failed password
	 * authentication.
	 */
	protected int securityFailures = 0;

	/**
	 * maximum number of seconds to wait for before considering the printer
	 * gone/inactive.
	 */
	private int maxRetries = 0;

	private static final int KEEPALIVE_SECONDS = 60;

	/** Time in milliseconds after which an idle session may be closed. */
	protected long lastActivity = System.currentTimeMillis();

	private Timer keepAliveTimer = new Timer(KEEPALIVE_SECONDS * 1000, this);

	private Timer closeTimer = new Timer(10000, this);
	
	private static final int RESULT_NONE = -1;
	private static final int RESULT_OK = 0;
	private static final int RESULT_PENDING = 1;
	private static final int RESULT_FAILED = 2;
	private static final int RESULT_RETRY = 3;

	private LinkConnectThread connectThread;
	
	private boolean rebooted = false;

	/**
	 * Creates a new session with a printer.
	 * 
	 * @param host the printer host associated with this session
	 */
	public PrinterSession(com.dalvivik.pma.status.PrinterSession host) {
		this.host = host;
		closeTimer.setRepeats(false);
	}

	private void stopIoThread() {
		ioThread.stopReading();
		while (ioThread.isAlive()) {
			PpmUtils.pause(10);
		}
	}

	private void startIoThread() {
		ioThread = new PortReader();
		ioThread.setPrintJob(this);
		ioThread.setPort(ctrlPort);
	}

	/**
	 * Opens a new connection to the printer.
	 * 
	 * Negotiates data flow between this client and the printer. If printer's
	 * connection method is Modem, then any call back numbers are sent.
	 * 
	 * <br><br>
	 * Upon entry, the connection is assumed to be idle.
	 * 
	 * @return true if the connection is established; false otherwise.
	 */
	public boolean connect()
	{
		// if connecting port wasn't successful, exit.
		// Else: OK
		if (!connectPort())
		{
			return false;
		}

		// start thread that reads IO from the printer.
		startIoThread();

		// try opening the session.
		if (openSession() == RESULT_FAILED)
		{
			if (printerType != 1 && printerType != 0)
			{
				reportError(41, true);
			}
			else
			{
				reportError(39, true);
			}
		}

		// Check if session could not be opened. If so, close the port.
		if (!sessionOpen)
		{
			disconnect();
		}

		// Else: The following sequence is for modem connections only.
		else if (printerType == 4
				|| printerType == 5)
		{
			// if NOT callback mode, skip.
			if (printerProps.getModemProperties().getEnableCallBack())
			{
				// construct the callback string.
				String callBack =
						printerProps.getModemProperties().getCallBackNumber()
								+ "*";

				// note that there's no code check on the callback string.
				byte[] data =
						(new String('\u001f' + callBack))
								.getBytes();
				sendBytesOptional(data, false);

				// tell the host that a callback is expected.
				host.post(5, callBack, 0);
				PpmUtils.pause(3000);

				stopIoThread();
				ioThread = null;
				sessionOpen = false;

				// for local hanging up and waiting again for the printer.
				if (handshake.hangUp())
				{
					// wait suspended until the printer rings us back.
					if (!handshake.waitForAnswer(80))
					{
						if (!ctrlPort.closePort())
						{
							reportError(58, true);
						}
						ctrlPort = null;
					}
					else
					{
						// Printer said its on the way, so reopen it.
						startIoThread();
						int result = openSession();
						if (result != RESULT_OK)
						{
							if (result != RESULT_PENDING)
							{
								reportError(41, true);
							}
							disconnect();
						}
					}
				}
			}
		}

		if (sessionOpen)
		{
			keepAliveTimer.start();
			setSkipKeepAlive(false);
		}

		return sessionOpen;
	}

	/**
	 * Opens a connection to the printing device. Depending on the connection
	 * method selected, this method assigns the appropriate control port scheme
	 * (Serial, LPR, or 9100) to this printer session.
	 * 
	 * @return true if the connection was established; false otherwise.
	 */
	public boolean connectPort()
	{
		int connectResult;
		boolean success = true;
		int timeout = 0;
		int counter = 0;

		// printer properties MUST be set; otherwise, no point in going.
		if (printerProps != null)
		{
			// specify the printer type (connection) being used.
			printerType = printerProps.getAccessMethod();

			switch (printerType)
			{
				case 0:
				case 1:
					{
						// Create a new thread that will connect to the port.
						ctrlPort = new TcpPort();
						ctrlPort.setErrorSinkValue(this);
						ctrlPort.onText(printerProps.getIpAddress());
						ctrlPort.onCode(printerProps.getTcpPort());
						maxRetries = 15;
						timeout = printerProps.getTimeOut();
						break;
					}
				case 2:
				case 3:
				case 4:
				case 5:

					// Create a new thread that will connect to the port.
					ctrlPort = new LinkSerialPort();
					ctrlPort.setPort(printerProps.getSerialSettings(),
							printerType == 4
									|| printerType == 5);
					maxRetries = 10;
					timeout = maxRetries;
					break;
					
				default:
					success = false;
					break;
			}

			if (success)
			{
				// show progress while we try to connect.
				// also create a thread so the connection can proceed.
				// note that a new thread will not be created if the other one
				// is still
				// running.
				if (connectThread == null || !connectThread.isAlive())
				{
					connectThread = new LinkConnectThread(this, timeout);
					connectThread.start();
				}

				// keep checking if the thread is active, or
				// if it has timed out, or the user pressed cancel.
				while (connectThread.isAlive() &&
						!connectThread.isInterrupted() &&
						!host.isCancelled())
				{
					if (counter++ % 50 == 0)
					{
						host.post(10, "", 0);
					}
					PpmUtils.pause(100);
				}

				if (host.isCancelled())
				{
					success = false;
				}
				else
				{
					connectResult = connectThread.getResult();

					// refusal to allow the port to open is an error.
					if (connectResult != RESULT_NONE)
					{
						success = false;
						reportError(connectResult, true);
					}
					else
					{
						if (connectThread.isTimedOut())
						{
							success = false;
							reportError(52, true);
						}
						else
						{
							if (printerType == 4
									|| printerType == 5)
							{
								// create a new dialer to talk to our modem.
								handshake = new LinkModemDialer();
								success = handshake.connect(this);

								if (success)
								{
									// establish communications with the modem.
									if (host.isCancelled())
									{
										success = false;
									}
									else
									{
										success = handshake.dial();
									}
								}
								if (!success)
								{
									ctrlPort.closePort();
								}
							}
						}
					}
				}
			}
		}
		else
		{
			System.out.println("Session error: No printer properties set");
			success = false;
		}

		// returns true if everything connected OK and the printer is responsive.
		return success;
	}

	/**
	 * Establishes initial communications with the printer. Works in
	 * conjunction with openSession() to start a new session.
	 */
	private int sendHandshake() {
		int waitResult, i;
		String sequence;
		
		// send ESC followed by an empty sequence
		sendByteOptional((byte) 27, false);
		
		sequence = "";
		sendBytesOptional(sequence.getBytes(), false);
		PpmUtils.pause(1000);
		
		sequence = new String('\u0018' + password.substring(0, 10));
		
		Random r = new SecureRandom();
		
		// Obtain the random stream and store for future use.
		r.nextBytes(randomKey);
		
		// Get rid of any nonprintables
		for (i = 0; i < 12; i++) {
			randomKey[i] = (byte) (randomKey[i] & 0x7f);
			randomKey[i] = (byte) (randomKey[i] | 0x40);
		}
		
		// append the 12 random characters to the session request.
		sequence += new String(randomKey);
		
		// stop the thread if there's an active cancel order.
		if (host.isCancelled()) {
			waitResult = RESULT_PENDING;
		}
		else {
			// send the byte sequence that starts the session.
			sendBytesOptional(sequence.getBytes(), false);
			waitResult = waitForResponse(true);
			
			if (waitResult == RESULT_FAILED) {
				// printer could not respond, lets try the debugger handshake
				System.out.println("No response, trying to exit debugger");
				sendRawString("");
				exitDebugger();
				sendBytesOptional(sequence.getBytes(), false);
				waitResult = waitForResponse(true);
			}
		}
		
		return waitResult;
	}

	/**
	 * Opens a session with the printer. The session request carries the
	 * password and a random key; a security challenge from the printer is
	 * answered before the result code is read.
	 * 
	 * Errors in the printer's response are reported to the host.
	 * 
	 * @return 0 if the printer responded, or a non-zero result code
	 * 		otherwise.
	 */
	private int openSession() {
		int readResult;
		byte[] dataByte = new byte[1];
		boolean readChallengeResult = false;

		ioThread.writeStream(this, "INITSESN");
		inBuffer = null;
		inPos = 0;

		// get the hand-shake
		readResult = sendHandshake();

		if (readResult == RESULT_OK)
		{
			// read in the initial printer response
			readResult = readBytes(dataByte.length, dataByte);

			if (readResult == RESULT_OK)
			{
				if (dataByte[0] == 64)
				{
					readChallengeResult = readChallenge(dataByte[0]);
					if (!readChallengeResult)
					{
						readResult = readBytes(dataByte.length, dataByte);
					}
				}
				else
				{
					// send ESC
					sendByteOptional((byte) 27, false);
				}

				if (!readChallengeResult && readResult == RESULT_OK)
				{
					System.out.println("Session open result code = " +
							dataByte[0]);

					// now look at the response header; if all is well, read in
					// the next
					// bytes (software ID and version).
					switch (dataByte[0])
					{
						case 51:
							if (readVersionIds())
							{
								sessionOpen = true;
								securityFailures = 0;
								System.out.println("Session correctly opened");
							}
							else
							{
								System.out.println("Could not read OEM and version IDs");
								reportError(53, false);
							}
							break;

						case 52:
							reportError(36, false);
							break;

						case 53:
							reportError(35, false);
							break;

						case 55:
							reportError(38, false);
							break;

						case 56:
							if (readVersionIds())
							{
								sessionOpen = true;
								securityFailures = 0;
								reportError(20, false);
							}
							else
							{
								System.out.println("Could not read OEM and version IDs");
								reportError(53, false);
							}
							break;

						case 57:
							System.out.println("Security violation");
							reportError(51, false);
							break;

						case 65:
							System.out.println("Conflicting Access");
							reportError(57, false);
							break;

						default:
							System.out.println("Unexpected response on begin session: " +
									dataByte[0]);
							reportError(53, false);
							readResult = RESULT_RETRY;
							break;
					}
				}
			}
		}

		ioThread.closeStream(this, "INITSESN");
		return readResult;
	}

	/**
	 * Error handler when something goes wrong with the printer connection.
	 * Notifies the host of the error code.
	 * 
	 * @param code an error code
	 * @param ignoreChanging report the error even while the session is being
	 *            restarted
	 */
	private void reportError(int code, boolean ignoreChanging)
	{
		if (ignoreChanging || !changing)
		{
			host.postCode(code);
		}
	}

	/**
	 * Attempts to read the security challenge, as indicated by the response
	 * code. The 24 challenge bytes are split into two 12-byte halves; the
	 * first half is checked against the random key generated by this client.
	 * 
	 * If the random key doesn't match the challenge, increment the security
	 * lockout counter. If it reaches 3 the program is locked.
	 * 
	 * If the keys match, send a response to the password challenge.
	 * 
	 * @param responseCode the response code from the printer
	 * 
	 * @return true if reading the challenge failed, false otherwise.
	 */
	protected boolean readChallenge(byte responseCode) {
		byte[] decodedBytes;

		int passResult;
		
		// result of adding a byte to the stream
		int inResult;

		// set to 1 once the complete challenge has been read
		int challengeState = 0;
		
		boolean checkPass;
		
		// Initialize in case we just break.
		boolean result = false;

		// collects the challenge bytes sent by the printer
		Base64OutputStream out = new Base64OutputStream();
		byte[] data = new byte[1];

		// Initialize our output stream with the response.
		out.encodeByte(responseCode);

		while ((challengeState == 0) && !result)
		{
			// read in each byte of data and send it to the codec.
			passResult = readBytes(data.length, data);

			if (passResult == RESULT_OK)
			{
				inResult = out.encodeByte(data[0]);

				if (inResult == -1)
				{
					result = true;
				}
				else if (inResult == 2)
				{
					if (out.getTotalLength() == 24)
					{
						challengeState = 1;
					}
					else
					{
						result = true;
					}
				}
			}
			else
			{
				result = true;
			}
		}

		// we have read in all 24 characters, create the password buffer.
		if (challengeState == 1)
		{
			decodedBytes = out.getBuffer();
			byte[] codeBytes = new byte[12];
			byte[] keyBytes = new byte[12];

			// process the decoded 
			int pos = 0;

			// we are going to divide the challenge buffer into two buffers, and
			// compare
			// the first one against the random key to verify validity.
			for (int i = 0; i < 12; i++)
			{
				codeBytes[i] = decodedBytes[pos++];
				keyBytes[i] = decodedBytes[pos++];
			}

			// check the first half against our random key.
			SessionCipher decode = new SessionCipher(randomKey);
			checkPass = decode.verify(codeBytes);

			if (checkPass)
			{
				// Generate and send the response.
				SessionCipher encode = new SessionCipher(keyBytes);
				decodedBytes = encode.scramble();
				sendBytesDelayed(decodedBytes, 10);
			}

			// otherwise skip the response.
			else
			{
				securityFailures++;
				if (securityFailures == 3)
				{
					reportError(51, true);
					System.out.println("Third security violation:  Printer Manager locked");
					while (true);
				}
				else
				{
					sendBytesOptional("@@@@@@@@@@@@".getBytes(), false);
				}
			}
		}
		return result;
	}

	/**
	 * Holds the session open. While suspended, the idle close timer is
	 * stopped; when released, the session is closed once the idle deadline
	 * has passed.
	 * 
	 * @param suspend if true, the session is held open
	 */
	public void setSuspended(boolean suspend) {
		if (suspended != suspend) {
			suspended = suspend;
			long now = System.currentTimeMillis();
			if (!suspended) {
				// restart idle countdown
				int delay = (int) (lastActivity - now);
				closeTimer.setInitialDelay(delay);
				closeTimer.start();
			}
			else if (closeTimer.isRunning()) {
				closeTimer.stop();
			}
		}
	}

	/**
	 * Notifies the printer that the current print session is to be closed.
	 */
	public void closeSession() {
		
		// hold off here if another thread is also busy closing.
		synchronized (this) {
			if (closing) {
				while (closing) {
					PpmUtils.pause(50);
				}
				return;
			}
			closing = true;
		}
		host.post(25, "", 0);

		// not open (anymore)
		sessionOpen = false;
		keepAliveTimer.stop();

		if (ioThread != null)
		{
			ioThread.writeStream(this, "INITSESN");
			if (rebooted) {
				System.out.println("Printer rebooted, session closed by printer.");
			}
			else if (requestClose() != RESULT_OK)
			{

				System.out.println("Closing sessionfailed: No printer response");

			}
			else
			{
				byte[] buffer = new byte[1];
				if (readBytes(buffer.length, buffer) == RESULT_OK)
				{
					switch (buffer[0])
					{
						case 49:
							System.out.println("Session correctly closed");
							break;

						case 50:
							reportError(37, true);
							System.out.println("Session correctly closed Printer Not Password Protected");
							break;

						case 53:
							reportError(35, true);
							break;

						default:
							System.out.println("Unexpected session close response " +
									buffer[0]);
							reportError(53, true);
							break;
					}
				}
				else
				{
					System.out.println("Closing sessionfailed: No printer response");
				}
			}
			ioThread.closeStream(this, "INITSESN");
			disconnect();
		}
		else
		{
			System.out.println("Closing sessionfailed: No stream available.");
		}
		printerType = 100;
		
		host.onPortClosed(this);
		closing = false;
	}

	/**
	 * Sends a command to the printer that will instruct it to close the current
	 * session.
	 * 
	 * @return 0 if the printer responded, a non-zero result code otherwise
	 */
	private int requestClose() {

		// send the byte the corresponds to ending a session;
		sendByteOptional((byte) 26, false);

		// wait for the response
		return waitForResponse(false);
	}

	/**
	 * Receiver method for when the value of the printer properties associated
	 * with this session has been changed. If the host of this session is the
	 * same as the one being changed, then the port is closed.
	 * 
	 * @param host the host that was changed
	 */
	public void hostChanged(com.dalvivik.pma.status.PrinterSession host) {

		if (host == this.host)
		{
			disconnect();
		}
	}

	private void disconnect()
	{
		host.post(13, " ", 0);

		ioThread.stopReading();

		while (ioThread.isAlive())
		{
			PpmUtils.pause(10);
		}

		if (printerType == 4 || printerType == 5)
		{
			handshake.hangUp();
		}

		if (!ctrlPort.closePort() && ctrlPort instanceof LinkSerialPort)
		{
			reportError(58, true);
		}

		host.post(14, " ", 4);

		ioThread = null;
		ctrlPort = null;
	}

	/**
	 * Waits for a response from the printer. This method checks incoming data
	 * once a second for a certain number of seconds (tries).
	 * 
	 * @param doCancel if true, stops waiting when the host is cancelled
	 * 
	 * @return 0 if a response was received, 1 if cancelled, 2 if a timeout
	 *         occurred, 59 on an error
	 */
	private int waitForResponse(boolean doCancel) {
		int dataAvail;
		int count = 0;

		try
		{
			do
			{
				// test to see if any data is waiting
				dataAvail = ioThread.available(this, "INITSESN");
				if (dataAvail != 0)
				{
					return RESULT_OK;
				}
				if (doCancel && host.isCancelled())
				{
					return RESULT_PENDING;
				}
				PpmUtils.pause(1000);
				count++;
			}
			while (count < maxRetries);

			return RESULT_FAILED;
		}
		catch (Exception e)
		{
			return 59;
		}
	}

	/**
	 * Receives bytes from the printer during a login operation.
	 * 
	 * @param amount the number of bytes to read
	 * @param buffer array to store the bytes
	 * 
	 * @return 0 if all went well, a non-zero result code otherwise
	 */
	private int readBytes(int amount, byte[] buffer) {
		int counter = 0;
		int result = RESULT_OK;
		while (counter < amount && result == RESULT_OK) {
			if (inBuffer == null || inPos > inBuffer.length - 1) {
				inPos = 0;
				result = waitForResponse(false);
				if (result == RESULT_OK) {
					inBuffer = ioThread.readAll(this, "INITSESN");
				}
				else
				{
					inBuffer = null;
				}
			}
			else
			{
				buffer[counter++] = inBuffer[inPos++];
			}
		}
		return result;
	}

	/**
	 * Reads the software ID and version string from the printer
	 * 
	 * @return true if the bytes were read
	 */
	private boolean readVersionIds() {
		byte[] dataArray = new byte[4];
		HexCodec codec;
		String hexString;
		if (readBytes(dataArray.length, dataArray) == RESULT_OK)
		{
			hexString = new String(dataArray, 0, 2);
			codec = new HexCodec(hexString);
			softwareId = codec.toInt();
			System.out.println("Printer software ID: " + softwareId);

			hexString = new String(dataArray, 2, 2);
			codec = new HexCodec(hexString);
			versionId = codec.toInt();
			System.out.println("" + versionId);
			return true;
		}
		return false;
	}

	public int getSoftwareId() {
		return softwareId;
	}

	public int getVersionId() {
		return versionId;
	}

	public boolean isOpen() {
		return sessionOpen;
	}

	public boolean isChanging() {
		return changing;
	}

	public boolean isClosing() {
		return closing;
	}

	/**
	 * Sets the properties of the printer associated with this session.
	 * 
	 * @param printerProps the printer properties for the printer
	 */
	public void setPrinterProperties(PrinterSettings printerProps)
	{
		this.printerProps = printerProps;
	}

	/**
	 * @return The host associated with this session object.
	 */
	public com.dalvivik.pma.status.PrinterSession getHost() {
		return host;
	}

	/**
	 * Sets the password for this session.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Sets a new password for this session to remember. If the current session
	 * is closed, the change request is ignored.
	 * 
	 * @param password the new password for this session
	 * 
	 * @return true if the new password was successfully tested with the
	 *         printer; false otherwise
	 */
	public boolean changePassword(String password) {
		if (!sessionOpen) {
			return false;
		}
		
		boolean resultVal = false;
		
		// no need to change the same password.
		if (this.password.compareTo(password) == 0)
		{
			resultVal = true;
		}
		else
		{
			ioThread.writeStream(this, "INITSESN");
			byte[] data = (new String('\u0019' + password)).getBytes();
			sendBytes(data);

			// read the response
			if (waitForResponse(false) != RESULT_OK)
			{
				return false;
			}

			byte[] buffer = new byte[1];

			if (readBytes(buffer.length, buffer) != RESULT_OK)
			{
				return false;
			}

			ioThread.closeStream(this, "INITSESN");
			switch (buffer[0])
			{
				case 48:
				case 54:
					this.password = password;
					resultVal = true;
					break;

				case 52:
					reportError(36, true);
					break;

				case 55:
					reportError(38, true);
					break;

				default:
					System.out.println("Unexpected session response after change password " +
							buffer[0]);
					reportError(53, true);
					break;
			}
		}
		
		return resultVal;
	}

	public String getPassword() {
		return this.password;
	}
	
	/**
	 * Sets the password field variable to:
	 * 
	 * "          "
	 */
	public void resetPassword() {
		this.password = "          ";
	}

	public boolean checkPasswordFormat()
	{
		if (password.equals("") || password.charAt(0) == 'B')
		{
			return true;
		}

		// report passwords that neither are empty nor start with 'B'
		reportError(38, true);
		return false;
	}

	/**
	 * Sends a string to the port one byte at a time, pausing after each byte.
	 * 
	 * @param text the text to send
	 */
	private void sendRawString(String text) {
		byte[] buffer = new byte[1];
		byte[] bytes = text.getBytes();

		for (int i = 0; i < text.length(); i++)
		{
			buffer[0] = bytes[i];
			ctrlPort.sendData(buffer);
			if (debugOutput)
			{
				System.out.println("Out: " + (int) buffer[0] + " " +
						new String(buffer));
			}
			PpmUtils.pause(100);
		}
	}

	protected void exitDebugger() {
		sendRawString("");
	}

	protected void sendPadding() {
		ioThread.writeStream(this, "INITSTM$");

		for (int i = 0; i < 100; i++) {
			byte[] padding = new String("").getBytes();

			// send the padding 100 times.
			sendBytes(padding);
			ioThread.readAll(this, "INITSTM$");
			System.out.print(".");
		}
		ioThread.closeStream(this, "INITSTM$");
	}

	protected void sendExitSequence() {
		sendRawString("");
	}

	/**
	 * Prevents other print operations from happening while the current write
	 * operation is in progress. Blocks waiting for any other threads that use
	 * the connection to finish, then marks the connection busy.
	 */
	private void acquireLock()
	{
		synchronized (writeLock)
		{
			// wait until the current write is finished
			while (busy)
			{
				PpmUtils.pause(10);
			}

			// mark as busy.
			busy = true;
		}
	}

	/**
	 * Waits for the current write to finish.
	 * 
	 * @param offlineDelay the number of seconds to wait for an acknowledgment
	 *            before marking the printer as offline
	 */
	private void finishWrite(int offlineDelay)
	{
		boolean writeSuccess = true;
		if (offlineDelay > 0)
		{
			writeSuccess = waitForWrite(offlineDelay);
		}
		else
		{
			// just release the write service
			ioThread.closeStream(this, "INITOKCM");
		}
		busy = false;
		if (!writeSuccess && sessionOpen)
		{
			// printer has gone offline
			reportError(64, false);
			rebooted = true;
		}
	}

	/**
	 * Reads the output stream from the printer until an "OK" response is
	 * detected, or until a certain number of seconds have been reached.
	 * 
	 * @param timeout number of seconds to wait before printer is considered
	 *            offline
	 * 
	 * @return true if "OK" is detected, false otherwise
	 */
	private boolean waitForWrite(int timeout)
	{
		boolean success = false;

		while (!success && ctrlPort.getIdleSeconds() <= timeout)
		{
			if (ioThread.available(this, "INITOKCM") != 0)
			{
				success = true;
				ioThread.readAll(this, "INITOKCM");
			}
			else
			{
				PpmUtils.pause(100);
			}
		}
		ioThread.closeStream(this, "INITOKCM");
		return success;
	}

	/**
	 * Sends data to the printer via the active communication port. This method
	 * will return immediately after writing to the stream. In order to handle
	 * any errors during the write operation, call finishWrite() when done.
	 * 
	 * @param data array containing the bytes
	 */
	public void writeToPort(byte[] data) {
		ioThread.writeStream(this, "INITOKCM");
		if (ioThread.available(this, "INITOKCM") != 0)
		{
			ioThread.readAll(this, "INITOKCM");
		}

		// send the bytes via the port
		if (sessionOpen) {
			try {
				ctrlPort.writeBytes(data, 3);
			} catch (IOException e) {
				reportError(60, true);
			}
		}
		else {
			ctrlPort.sendData(data);
		}
	}

	// ////////////////////////////////////////////////////
	// methods for sending data over the port
	// ////////////////////////////////////////////////////

	/**
	 * Sends a sequence of bytes several times, waiting for a response after
	 * each iteration.
	 * 
	 * @param data stream of bytes to send
	 * @param count the number of times to repeat the sequence
	 * @param period the number of seconds to wait for a response after
	 *            writing each sequence
	 */
	public void sendRepeated(byte[] data, int count, int period)
	{
		while (count > 0)
		{
			sendBytesDelayed(data, period);
			count--;
		}
	}

	/**
	 * Sends a byte with an optional wait period after it is sent. A time-out
	 * will occur if the port is not responsive after this time.
	 * 
	 * @param data the byte to send
	 * @param pollTime the number of seconds to wait for a response; 0 or
	 *            less means no wait
	 */
	public void sendByte(byte data, int pollTime)
	{
		sendBytesDelayed(new byte[] { data }, pollTime);
	}

	/**
	 * Sends a sequence of bytes with the default wait period after the last
	 * byte is sent. A time-out will occur if the port is not responsive after
	 * this time.
	 */
	public void sendBytes(byte[] data)
	{
		sendBytesDelayed(data, printerProps.getTimeOut());
	}

	/**
	 * Sends a byte with the default wait period after the last byte is sent.
	 */
	public void sendByteWithDefaultDelay(byte data)
	{
		sendByte(data, printerProps.getTimeOut());
	}

	/**
	 * Sends a sequence of bytes with or without a wait period after the last
	 * byte is sent
	 * 
	 * @param data stream of bytes to send
	 * @param wait whether or not to wait for the device to respond after
	 *            sending data
	 */
	public void sendBytesOptional(byte[] data, boolean wait)
	{
		sendBytesDelayed(data, wait ? printerProps.getTimeOut() : 0);
	}

	/**
	 * Sends a byte with or without a wait period after writing
	 * 
	 * @param data byte to send
	 * @param wait whether or not to wait for the device to respond after
	 *            sending data
	 */
	public void sendByteOptional(byte data, boolean wait)
	{
		sendBytesDelayed(new byte[] { data }, wait ? printerProps.getTimeOut()
				: 0);
	}

	/**
	 * Sends data to the printer and waits for a response after writing the
	 * sequence.
	 * 
	 * @param data stream to write to the printer
	 * @param offlineDelay the number of seconds to wait for a response from the
	 *            printer after the write has finished
	 */
	public void sendBytesDelayed(byte[] data, int offlineDelay)
	{
		acquireLock();
		writeToPort(data);
		finishWrite(offlineDelay);
	}

	/**
	 * Attempts to reinitialize the printer session.
	 * 
	 * @param timeout not used
	 */
	public void restartSessionDelayed(int timeout) {
		restartSession(false, timeout);
	}

	public void restartSession(boolean blocking, int timeout) {
		// return if we are already changing.
		synchronized (this) {
			if (changing) {
				return;
			}
			changing = true;
		}

		if (!blocking) {
			host.post(9, "", 0);
		}
		awaitReconnect(blocking);
		changing = false;
	}

	/**
	 * Finishes restarting a session after a printer equipment change.
	 * 
	 * @param blocking
	 */
	private void awaitReconnect(boolean blocking) {

		keepAliveTimer.stop();
		sessionOpen = false;
		if (ctrlPort != null) {
			int delay = host.getSessionInfo().reconnectDelay;

			// wait at least 20 minutes for this host type
			if (host.getPointerIndex() == 52 && delay < 1200) {
				delay = 1200;
			}
			long endTime = System.currentTimeMillis() + delay * 1000;
			while (!sessionOpen && System.currentTimeMillis() < endTime) {
				if (ctrlPort instanceof TcpPort) {
					reconnectUntil(System.currentTimeMillis() + 10000);
				}
				openSession();
			}
		}

		changing = false;
		if (!sessionOpen)
		{
			reportError(66, !blocking);
		}
		else
		{
			rebooted = false;
			keepAliveTimer.start();
			host.post(21, "", 2);
		}
	}

	/**
	 * If there is a port active already, give it some time to reconnect (if it
	 * is going to). Failing that, establish a brand new port based on the
	 * printer properties
	 * 
	 * @param endTime time in milliseconds when the reconnect attempt must stop
	 */
	private void reconnectUntil(long endTime) {
		// pause the reader and wait for it to stop before starting fresh
		ioThread.requestStop(true);
		while (ioThread.isReading() && System.currentTimeMillis() < endTime) {
			PpmUtils.pause(50);
		}
		if (!ioThread.isReading()) {
			try {
				ctrlPort.closePort();
				ctrlPort.init();
			} catch (Exception e) {
				return; // will fail on openSession
			}
			ioThread.resetState();
			while (!ioThread.isReading() && System.currentTimeMillis() < endTime) {
				PpmUtils.pause(50);
			}
		}
	}

	// ////////////////NIC////////////////

	public boolean connectNic() {
		int port = 3010;
		if (printerProps != null) {
			printerType = printerProps.getAccessMethod();
			switch (printerType) {
				case 0:
				case 1: {
					// Create a new thread that will connect to the port.
					nicPort = new TcpPort();
					nicPort.setErrorSinkValue(this);
					nicPort.onText(printerProps.getIpAddress());
					String portNumber = System.getProperty("NIC_DLPORT", "3010");
					try {
						port = Integer.parseInt(portNumber);
					} catch (NumberFormatException e) {
						port = 3010;
					}
					nicPort.onCode(port);
					try {
						port = nicPort.init();
						if (port == 0) {
							return true;
						}
						else if (port == 1) {
							reportError(33, true);
						}
						else {
							reportError(34, true);
						}
					} catch (UnknownHostException u) {
						reportError(31, true);
					} catch (ConnectException c) {
						reportError(40, true);
					} catch (NoRouteToHostException n) {
						reportError(32, true);
					} catch (Exception e) {
						reportError(30, true);
					}
					return false;
				}
			}

		} else {
			System.out.println("\r\nSession error: No printer properties set");
		}
		return false;
	}

	public boolean writeNic(byte[] bytes) throws IOException {
		if (nicPort == null) {
			if (!connectNic()) {
				nicPort = null;
				return false;
			}
		}
		nicPort.writeBytes(bytes, 0);
		return true;
	}

	public void closeNic() {
		if (nicPort != null) {
			nicPort.closePort();
			nicPort = null;
		}
	}
	
	public void setRebooted(boolean val) {
		rebooted = val;
	}
	
	public boolean isRebooted() {
		return rebooted;
	}

	// ////////////////session maintenance////////////////
	/**
	 * Causes keepalive to skip its check on the next timer event. This avoids
	 * the scenario where keep alive lines up with an interval with nothing
	 * else happening and a file is queued up.
	 * @param skip
	 */
	public void setSkipKeepAlive(boolean skip) {
		skipKeepAlive = skip;
	}
	
	public void extendDeadline(int adjust) {
		long now = System.currentTimeMillis();
		long timeIncrement = Math.max(1, adjust * 1000);
		lastActivity = Math.max(now + timeIncrement, lastActivity);
	}

	/**
	 * Called by the KeepAlive timer to send a keep-alive sequence when the
	 * port has been idle.
	 */
	private void checkIdle() {
		long timeSinceLastCharSent = ctrlPort.getSecondsSinceWrite();
		
		// only when the host may connect and nothing was sent for a while
		if (host.canConnect() && timeSinceLastCharSent >= KEEPALIVE_SECONDS) {
			if (skipKeepAlive) {
				return;
			}
			// send the keep-alive sequence
			byte[] data = new String("").getBytes();
			sendBytes(data);
		}
	}

	// *************************************************************************************
	// * ActionListener
	// *************************************************************************************
	/**
	 * Event handler for events that control sessions.
	 * 
	 * Checks for keep-alive and idle time-out events. If either event occurs,
	 * action is taken to maintain session activity as per the host's
	 * preferences.
	 * 
	 * @param event ActionEvent thrown by the sources registered with this class
	 */
	final void handleEvent(ActionEvent event) {
		if (event.getSource() == keepAliveTimer) {
			checkIdle();
		}
		else if (event.getSource() == closeTimer && !suspended) {
			closeSession();
		}
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(final ActionEvent e) {
		new Thread()
		{
			public void run()
			{
				handleEvent(e);
			}
		}.start();
	}

}

/*
 * Runs one control session with a printer over a TCP socket or a serial line, which may be dialed
 * through a modem: connectPort builds the port and waits on a ConnectTask, startSession sends the
 * open request and answers the printer's challenge, and closeSession sends the close byte and
 * tears the port down. Every exchange goes through a PortDispatcher; replies are read under tags
 * such as INITSESN, and each write passes through waitForWriteLock, writeRaw and finishWrite,
 * which can wait for a reply under INITOKCM. Two Swing timers share the session: one sends a
 * keep-alive write after 60 quiet seconds, the other closes the session once the idle deadline in
 * lastActivity passes. The closing and resetting flags stop closeSession and reset from running
 * twice at once.
 */
package com.dalvivik.pma.messages;

import com.dalvivik.pma.connection.ChallengeVerifier;
import com.dalvivik.pma.ctrlport.ConnectTask;
import com.dalvivik.pma.ctrlport.CtrlPort;
import com.dalvivik.pma.ctrlport.ModemDialer;
import com.dalvivik.pma.ctrlport.PmaSerialCtrlPort;
import com.dalvivik.pma.ctrlport.PortDispatcher;
import com.dalvivik.pma.ctrlport.SocketControlPort;
import com.dalvivik.pma.pdb.PrinterCommConstants;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.pdb.PrinterProperties;
import com.dalvivik.pma.products.MainFrame;
import com.dalvivik.pma.util.Base64DecodingStream;
import com.dalvivik.pma.util.HexFormatter;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import javax.swing.Timer;

/**
 * Encapsulates the definition of a session with a printer.  Responsible
 * for opening and closing the session.  Provides slots for information
 * obtained from the printer when the session is open such as OEM, software
 * version, etc.  Provides support for several session-related functions
 * such as changing the password.
 *
 */
public class PrinterSession implements PrinterCommConstants, MessageTable, ActionListener
{
	public CtrlPort port = null;
	public CtrlPort downloadPort = null;
	/**
	 * 100 matches no case in connectPort's switch, and closeSession sets it back to 100, so it
	 * marks a session with no access method chosen. Methods 0 and 1 use a socket, 2 to 5 a serial
	 * port, and 4 and 5 also drive a modem.
	 */
	public int accessMethod = 100;
	public PortDispatcher commandThread = null;
	protected PrinterProperties printerProperties;
	/**
	 * sendSessionRequest takes the first 10 characters, so any password set here must be at least
	 * 10 characters long or substring throws.
	 */
	public String password = "          ";
	private boolean sessionOpen = false;
	private boolean closing = false;
	private int softwareId = -1;
	private int versionId = -1;
	protected ModemDialer modemSession = null;
	protected byte[] responseBuffer = null;
	protected int responseIndex = 0;
	protected boolean debugOutput = false;
	protected boolean paused = false;
	protected boolean keepAliveSuppressed = false;
	protected volatile boolean writing = false;

	/** Makes the check and the setting of writing one step. */
	private final Object writeLock = new Object();
	/**
	 * While true, reportStatus drops every status not flagged as interrupting, so retries inside
	 * performReset stay quiet.
	 */
	protected boolean resetting = false;
	private PrinterConnection printer;
	/**
	 * Filled with fresh random bytes for each open request and kept so verifyChallenge can compare
	 * the printer's echo against it.
	 */
	protected byte[] randomKey = new byte[12];
	/**
	 * Counts failed challenge checks and is cleared on each successful open.
	 */
	protected int securityFailures = 0;

	/**
	 * Number of one-second polls waitForResponse makes before giving up: 15 for sockets and 10 for
	 * serial ports, both set by connectPort.
	 */
	private int timeoutSeconds = 0;

	private final static int KEEP_ALIVE_SECONDS = 60;
	/**
	 * Idle deadline in milliseconds; extendDeadline only ever moves it forward, and setPaused
	 * derives the idle timer's delay from it.
	 */
	protected long lastActivity = System.currentTimeMillis();
	private Timer keepAliveTimer = new Timer(KEEP_ALIVE_SECONDS * 1000, this);
	private Timer idleTimer = new Timer(10 * 1000, this);
	/**
	 * The STATE_ values double as return codes of waitForResponse: IDLE means bytes are waiting,
	 * OPEN means the user cancelled, CLOSING means the poll timed out.
	 */
	private static final int NOT_SET = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_OPEN = 1;
	private static final int STATE_CLOSING = 2;
	private static final int STATE_FAILED = 3;

	private ConnectTask responseWaiter;
	private boolean rebooted = false;

	/**
	 * Constructor: creates a new PrinterSession instance.
	 */
	public PrinterSession(PrinterConnection printer) {
		this.printer = printer;
		// One-shot, so an idle close fires once per start from setPaused.
		idleTimer.setRepeats(false);
	}

	/**
	 * Unlike disconnectPort, this stops the dispatcher and spins in 10 ms steps until it has died,
	 * but leaves the port open for the modem callback.
	 */
	private void stopCommandThread() {
		commandThread.cancel();
		while (commandThread.isAlive()) {
			PpmUtils.pause(10);
		}
	}

	private void startCommandThread() {
		// A new dispatcher is bound to whatever port connectPort left in the field, so connectPort
		// must run first.
		commandThread = new PortDispatcher();
		commandThread.setPrinter(this);
		commandThread.setPort(port);
	}

	public boolean startSession() {
		if (!connectPort())
			return false;

		startCommandThread();

		// A STATE_CLOSING result means the printer never answered within timeoutSeconds; socket
		// access reports 37 and every other access method reports 39.
		if (performSessionOpen() == STATE_CLOSING) {
			if ((accessMethod == 1) || accessMethod == 0)
				reportStatus(37, true);
			else
				reportStatus(39, true);
		}

		if (!sessionOpen) {
			disconnectPort();
		} else {
			if ((accessMethod == 4) || (accessMethod == 5)) {
				if (printerProperties.getModemProps().getEnableCallBack()) {
					String callBack = printerProperties.getModemProps().getCallBackNumber() + "*";

					// Sends byte 0x1F followed by the callback number and a trailing '*', without
					// waiting for an acknowledgement.
					writeBytesTimed(new String('\u001f' + callBack).getBytes(), false);

					printer.publish(5, callBack, 0);

					PpmUtils.pause(3000);

					// The session is dropped on purpose here: the modem hangs up and waits for the
					// printer to call back, and the open sequence is then repeated on that
					// incoming line.
					stopCommandThread();
					commandThread = null;
					sessionOpen = false;

					if (modemSession.hangUp()) {
						if (!modemSession.waitForCall(80)) {
							// reset the modem here and close the port.
							if (!port.closePort())
								reportStatus(55, true);
							port = null;
						} else {
							startCommandThread();
							// A fresh open after the callback: a return of STATE_OPEN means the
							// user cancelled, and any other failure apart from a normal read is
							// reported as 39.
							switch (performSessionOpen()) {
							case STATE_IDLE:
								break;
							case STATE_OPEN:
								disconnectPort();
								break;
							default:
								reportStatus(39, true);
								disconnectPort();
								break;
							}
						}
					}
				}
			}
		}

		// Keep-alive runs only for a session that really opened, including one reopened after a
		// modem callback.
		if (sessionOpen) {
			keepAliveTimer.start();
			setKeepAliveSuppressed(false);
		}

		return (sessionOpen);
	}

	/**
	 * Method connectPort.
	 * @return boolean
	 */
	public boolean connectPort() {
		boolean v = true;
		int count = 0;
		if (printerProperties != null) {
			accessMethod = printerProperties.getAccessMethod();

			// Passed to ConnectTask: the properties' timeout for sockets, and 10 for serial ports.
			int timeOut = NOT_SET;

			switch (accessMethod) {
			case 0:
			case 1:
				port = new SocketControlPort();
				port.setPrinter(this);
				port.setHost(printerProperties.getIpAddress());
				port.setPortNumber(printerProperties.getTcpPort());
				timeoutSeconds = 15;
				timeOut = printerProperties.getTimeOut();
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				port = new PmaSerialCtrlPort();
				port.setPort(printerProperties.getSerialSettings(), (accessMethod == 4) || (accessMethod == 5));
				timeoutSeconds = 10;
				timeOut = timeoutSeconds;
				break;
			default:
				return false;
			}

			// A ConnectTask still alive from an earlier call is reused rather than replaced.
			if (responseWaiter == null || !responseWaiter.isAlive()) {
				responseWaiter = new ConnectTask(this, timeOut);
				responseWaiter.start();
			}

			count = 0;
			// Polls every 100 ms; count % 50 publishes status 10 on the 1st, 51st, 101st pass and
			// so on, which is about once every 5 seconds.
			while (responseWaiter.isAlive()
					&& !responseWaiter.isInterrupted()
					&& !printer.isCancelled()) {
				if (count++ % 50 == 0) {
					printer.publish(10, "", 0);
				}
				PpmUtils.pause(100);
			}

			if (printer.isCancelled())
				return false;

			// Any error code set by ConnectTask ends the connect, and it takes priority over the
			// task's cancelled flag.
			int errorCode = responseWaiter.getErrorCode();
			if (errorCode != NOT_SET) {
				reportStatus(errorCode, true);
				return false;
			}

			if (responseWaiter.isCancelled()) {
				reportStatus(50, true);
				return false;
			}

			// Modem access dials only after the serial port is up; if init or dial fails, or the
			// user cancels in between, the port is closed again and false is returned.
			if ((accessMethod == 4) || (accessMethod == 5)) {
				modemSession = new ModemDialer();
				v = modemSession.initModem(this);
				if (v) {
					if (printer.isCancelled()) {
						v = false;
					} else {
						v = modemSession.dial();
					}
				}
				if (!v)
					port.closePort();
			}
		} else {
			// With no properties only a message is printed; v keeps its starting value of true.
			System.out.println("Session error" + ": No printer properties set");
		}
		return v;
	}

	private int sendSessionRequest() {
		// send an ESC and an empty write before the request
		writeByteTimed((byte) 27, false);
		writeBytesTimed(new String("").getBytes(), false);
		PpmUtils.pause(1000);

		// get the password into the right format.
		String open = new String('\u0018' + password.substring(0, 10));

		// generate a random key
		SecureRandom r = new SecureRandom();
		r.nextBytes(randomKey);
		for (int i = 0; i < randomKey.length; i++) {
			// Each byte ends up in the range 0x40 to 0x7F, for example 0xA3 becomes 0x23 and then
			// 0x63, so the String conversion keeps the bytes unchanged under an ASCII-compatible
			// default charset.
			randomKey[i] &= 0x7f; // turn off the high bit
			randomKey[i] |= 0x40; // turn on the next-to-the-high bit
		}

		// add the random key to the password.
		open = open + new String(randomKey);

		// Returns the same code waitForResponse uses for a cancel, so callers handle both the same
		// way.
		if (printer.isCancelled())
			return STATE_OPEN;

		writeBytesTimed(open.getBytes(), false);

		int response = waitForResponse(true); // will be STATE_IDLE, STATE_OPEN, or STATE_CLOSING 
		// On a timeout the request is sent exactly once more, after the line has been written to
		// slowly and sendDebugExit has been sent.
		if (response == STATE_CLOSING) {
			// no response: try to leave the debugger and send again.
			System.out.println("No response, trying to exit debugger");
			writeSlowly("");
			sendDebugExit();

			writeBytesTimed(open.getBytes(), false);
			response = waitForResponse(true);
		}

		return response;
	}

	private int performSessionOpen() {
		int error = -1;
		// Opens the INITSESN exchange that the discard call at the end closes. The buffered reply
		// is cleared so that no bytes left over from an earlier exchange get read as this one's
		// answer.
		commandThread.write(this, "INITSESN");
		responseBuffer = null;
		responseIndex = 0;
		error = sendSessionRequest();

		if (error == STATE_IDLE) {
			byte[] b = new byte[1];
			boolean bitsMatched = false;
			error = readResponse(b.length, b);
			if (error == STATE_IDLE) {
				// A reply starting with '@' is a challenge; any other first byte is treated as the
				// result code itself and is answered with ESC.
				if (b[0] == '@') // look for the start of the challenge
				{
					// verifyChallenge returns true when decoding failed, which skips the result
					// switch; on false, the byte after the challenge is read as the result code.
					bitsMatched = verifyChallenge(b[0]);
					if (!bitsMatched)
						error = readResponse(b.length, b);
				} else {
					writeByteTimed((byte) 27, false);
				}
				if (!bitsMatched && error == STATE_IDLE) {
					System.out.println("Session open result code = " + b[0]);
					switch (b[0]) {
					// Both '3' and '8' open the session, but only after the four version-ID bytes
					// that follow have been read; '8' also reports status 20.
					case '3': // session opened
						if (!readVersionIds()) {
							System.out.println("Could not read OEM and version IDs");
							reportStatus(51, false);
						} else {
							sessionOpen = true;
							securityFailures = 0;
							System.out.println("Session correctly opened");
						}
						break;
					case '8':
						if (!readVersionIds()) {
							System.out.println("Could not read OEM and version IDs");
							reportStatus(51, false);
						} else {
							sessionOpen = true;
							securityFailures = 0;
							reportStatus(20, false);
						}
						break;
					case '9':
						System.out.println("Security violation");
						reportStatus(49, false);
						break;
					case '4':
						reportStatus(34, false);
						break;
					case '7':
						reportStatus(36, false);
						break;
					case '5':
						reportStatus(33, false);
						break;
					default:
						System.out.println("Unexpected response on begin session: " + b[0]);
						reportStatus(51, false);
						error = STATE_FAILED;
						break;
					}
				}
			}
		}
		commandThread.discard(this, "INITSESN");
		return error;
	}

	private void reportStatus(int status, boolean interrupt) {
		// A status is published unless a reset is under way and the status is not marked as
		// interrupting.
		if (interrupt || !resetting) {
			printer.publishStatus(status);
		}
	}

	/**
	 * Method verifyChallenge.
	 * @param b
	 * @return boolean
	 */
	protected boolean verifyChallenge(byte b) {
		int state = 0;
		boolean timeout = false;
		Base64DecodingStream decoder;
		byte[] tmp = new byte[1];
		decoder = new Base64DecodingStream();
		// Feeds the leading '@' into the decoder first, then decodes one byte at a time until the
		// decoder returns 2 with exactly 24 decoded bytes (success) or returns -1, the read fails,
		// or the length is wrong (failure).
		decoder.decode(b);
		while (state == 0 && !timeout) {
			if (readResponse(tmp.length, tmp) == STATE_IDLE) {
				int result = decoder.decode(tmp[0]);
				if (result == -1)
					timeout = true;
				else if (result == 2) {
					if (decoder.getDecodedLength() == 24)
						state = 1;
					else
						timeout = true;
				}
			} else {
				timeout = true;
			}
		}

		if (state == 1) {
			byte[] buffer = decoder.getOutput();

			byte[] printerKey = new byte[12];
			byte[] encryptedKey = new byte[12];
			int index = 0;

			// The 24 bytes are interleaved: even positions form the printer's copy of randomKey
			// and odd positions form the key to answer with, so buffer[0] goes to printerKey[0]
			// and buffer[1] to encryptedKey[0].
			for (int i = 0; i < 12; i++) {
				printerKey[i] = buffer[index++];
				encryptedKey[i] = buffer[index++];
			}

			ChallengeVerifier actionLog = new ChallengeVerifier(randomKey);

			// When the echo matches, the reply built from the second key is written and the writer
			// waits up to 10 seconds for an acknowledgement.
			if (actionLog.matches(printerKey)) {
				// key matches: answer with the response built from the printer's key
				ChallengeVerifier action = new ChallengeVerifier(encryptedKey);
				buffer = action.toBytes();
				writeBytesWithTimeout(buffer, 10);
			} else {
				// On a mismatch the failure is counted and twelve '@' bytes are written in place
				// of a reply.
				securityFailures++;

				if (securityFailures == 3) {
					reportStatus(49, true);
					System.out.println("Third security violation:  Printer Manager locked");
					while (true) {

					}
				}
				writeBytesTimed(new String("@@@@@@@@@@@@").getBytes(), false);
			}
		}
		// True means no valid 24-byte challenge was decoded; a decoded challenge returns false
		// whether or not the keys matched.
		return timeout;
	}

	/**
	 * Method setPaused.
	 * @param pause
	 */
	public void setPaused(boolean pause) {
		if (paused != pause) {
			paused = pause;
			long now = System.currentTimeMillis();
			if (!paused) {

				// resume the idle timer tracking.
				idleTimer.setInitialDelay((int) Math.max(0, lastActivity - now));
				idleTimer.start();
			} else {

				// stop the idle timer tracking.
				if (idleTimer.isRunning())
					idleTimer.stop();
			}
		}
	}

	/**
	 * Method closeSession.
	 */
	public void closeSession() {
		synchronized (this) {
			// A second caller does not close again; it spins in 50 ms steps until the first close
			// clears the flag, then returns.
			if (closing) {
				while (closing) {
					PpmUtils.pause(50);
				}
				return;
			} else {
				closing = true;
			}
		}
		printer.publish(25, "", 0);

		sessionOpen = false;

		keepAliveTimer.stop();

		if (commandThread != null) {
			commandThread.write(this, "INITSESN");

			// After a reboot the printer has already ended the session, so no close request is
			// sent.
			if (rebooted) {

				System.out.println("Printer rebooted, session closed by printer.");

			} else {

				// Sends byte 26 and waits without honouring cancel; the reply byte is '1' for
				// closed, '2' for closed without password protection, and '5' for status 33.
				int response = requestClose();

				if (response == STATE_IDLE) {

					byte[] b = new byte[1];
					int readResponse = readResponse(b.length, b);

					if (readResponse == STATE_IDLE) {
						switch (b[0]) {
						case '1':
							System.out.println("Session correctly closed");
							break;
						case '2':
							reportStatus(35, true);
							System.out.println("Session correctly closed Printer Not Password Protected");
							break;
						case '5':
							reportStatus(33, true);
							break;
						default:
							System.out.println("Unexpected session close response " + b[0]);
							reportStatus(51, true);
							break;
						}
					} else {
						System.out.println("Closing session" + "failed: No printer response");
					}
				} else {
					System.out.println("Closing session" + "failed: No printer response");
				}
			}

			commandThread.discard(this, "INITSESN");
			disconnectPort();
		} else {
			System.out.println("Closing session" + "failed: No stream available.");
		}
		// These steps run even when no dispatcher existed, so the printer is always detached and
		// removed from the open list.
		accessMethod = 100;
		printer.clearPort(this);
		MainFrame.getDatabase().removeOpenPrinter(printer);
		closing = false;
	}

	private int requestClose() {
		writeByteTimed((byte) 26, false);
		return waitForResponse(false);
	}

	/**
	 * Disconnects the port when the given printer is this session's printer.
	 */
	public void onPrinterDisconnected(PrinterConnection p) {
		if (p == printer) {
			disconnectPort();
		}
	}

	/**
	 * Stops the dispatcher and waits for it to die, hangs up the modem for access methods 4 and 5,
	 * then closes the port. Both fields are nulled afterwards, so a new connectPort and dispatcher
	 * are needed before any further I/O.
	 */
	private void disconnectPort() {
		printer.publish(13, " ", 0);
		commandThread.cancel();
		while (commandThread.isAlive()) {
			PpmUtils.pause(10);
		}

		if ((accessMethod == 4) || (accessMethod == 5)) {
			modemSession.hangUp();
		}
		// A failed close is reported only for serial ports.
		if (!port.closePort()) {
			if (port instanceof PmaSerialCtrlPort) {
				reportStatus(55, true);
			}
		}
		printer.publish(14, " ", 4);
		commandThread = null;
		port = null;
	}

	/**
	 * Method waitForResponse.
	 * @return int
	 */
	private int waitForResponse(boolean canAbort) {
		int timeout = 0;

		try {
			// Polls once per second. With timeoutSeconds of 15 it gives up after about 15 seconds;
			// with a value of 0 it gives up after the first pause.
			for (;;) {
				if (commandThread.availableBytes(this, "INITSESN") != 0)
					return STATE_IDLE;
				else {
					if (canAbort) {
						if (printer.isCancelled())
							return STATE_OPEN;
					}
					PpmUtils.pause(1000);

					timeout += 1;
					if (timeout >= timeoutSeconds)
						return STATE_CLOSING;
				}
			}
		} catch (Exception e) {

		}
		// Reached only when the poll throws; 56 matches none of the STATE_ codes.
		return 56;
	}

	/**
	 * Method readResponse.
	 * @param nBytes
	 * @param buffer
	 * @return int
	 */
	private int readResponse(int nBytes, byte[] buffer) {
		int nBytesRead = 0;
		int error = STATE_IDLE;

		// Copies bytes from the shared responseBuffer and refills it from the dispatcher once it
		// is used up. Asking for 4 bytes with 3 buffered copies 3, waits, refills, then copies 1.
		// Bytes that remain stay buffered for the next call.
		while ((nBytesRead < nBytes) && (error == STATE_IDLE)) {
			if ((responseBuffer == null) || (responseIndex > (responseBuffer.length - 1))) {
				responseIndex = 0;
				error = waitForResponse(false);
				if (error == STATE_IDLE) {
					responseBuffer = commandThread.readAvailable(this, "INITSESN");
				} else {
					responseBuffer = null;
				}
			} else {
				buffer[nBytesRead++] = responseBuffer[responseIndex++];
			}
		}
		return error;
	}

	/**
	 * Method readVersionIds.
	 * 
	 * @return boolean
	 */
	private boolean readVersionIds() {
		byte[] buffer = new byte[4];

		if (readResponse(buffer.length, buffer) == STATE_IDLE) {
			// The four bytes are two 2-character fields: the first pair goes to softwareId and the
			// second to versionId, each converted by HexFormatter.
			String s = new String(buffer, 0, 2);
			HexFormatter d = new HexFormatter(s);

			softwareId = d.value();
			System.out.println("Printer software ID: " + softwareId);

			s = new String(buffer, 2, 2);
			d = new HexFormatter(s);

			versionId = d.value();
			System.out.println("" + versionId);

			return true;
		}

		return false;
	}

	/**
	 * Method getSoftwareId.
	 * 
	 * @return int
	 */
	public int getSoftwareId() {
		return softwareId;
	}

	/**
	 * Method getVersionId.
	 * 
	 * @return int
	 */
	public int getVersionId() {
		return versionId;
	}

	/**
	 * Method isSessionOpen.
	 * 
	 * @return boolean
	 */
	public boolean isSessionOpen() {
		return sessionOpen;
	}

	/**
	 * Method isResetting.
	 * 
	 * @return boolean
	 */
	public boolean isResetting() {
		return resetting;
	}

	/**
	 * Returns true if the session is in the process of closing.
	 * 
	 * @return <code>true</code> if closing; <code>false</code> otherwise
	 */
	public boolean isClosing() {
		return closing;
	}

	/**
	 * Sets the printerProperties.
	 * 
	 * @param printerProperties the printerProperties to set
	 */
	public void setPrinterProperties(PrinterProperties printerProperties) {
		this.printerProperties = printerProperties;
	}

	/**
	 * Returns the printer.
	 * 
	 * @return PrinterConnection
	 */
	public PrinterConnection getPrinter() {
		return printer;
	}

	/**
	 * Sets the session password.
	 * 
	 * @param password The password to set.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Method changePassword.
	 * 
	 * @param newPassword
	 * @return boolean
	 */
	public boolean changePassword(String newPassword) {
		if (!sessionOpen)
			return false;

		boolean result = false;

		// An identical password returns true without contacting the printer.
		if (password.compareTo(newPassword) == 0)
			return true;

		commandThread.write(this, "INITSESN");
		// Sends byte 0x19 followed by the new password; a reply of '0' or '6' accepts it and
		// updates the stored password.
		writeWithDefaultTimeout(new String('\u0019' + newPassword).getBytes());

		if (waitForResponse(false) == STATE_IDLE) {
			byte[] b = new byte[1];
			if (readResponse(b.length, b) == STATE_IDLE) {
				commandThread.discard(this, "INITSESN");
				switch (b[0]) {
				case '0': // password changed
				case '6': // password changed
					result = true;
					password = newPassword;
					break;
				case '4':
					reportStatus(34, true);
					break;
				case '7':
					reportStatus(36, true);
					break;
				default:
					System.out.println("Unexpected session response after change password " + b[0]);
					reportStatus(51, true);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the password.
	 * 
	 * @return String
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Method resetPassword.
	 */
	public void resetPassword() {
		password = "          ";
	}

	/**
	 * Method checkPassword.
	 * 
	 * @return boolean
	 */
	public boolean checkPassword() {
		// An empty password or one starting with 'B' passes; the default ten spaces fails and
		// reports 36.
		if (!password.equals("") && password.charAt(0) != 'B') {
			reportStatus(36, true);
			return false;
		}
		return true;
	}

	/**
	 * Method writeSlowly.
	 * 
	 * @param s
	 */
	private void writeSlowly(String s) {
		byte[] buffer = new byte[1];
		byte[] tmp = s.getBytes();
		// Sends one byte per 100 ms pause instead of a single block write.
		for (int i = 0; i < s.length(); i++) {
			buffer[0] = tmp[i];
			port.send(buffer);
			if (debugOutput)
				System.out.println("Out: " + buffer[0] + " " + new String(buffer));
			PpmUtils.pause(100);
		}
	}

	protected void sendDebugExit() {
		writeSlowly("");
	}

	protected void sendStreamInit() {
		commandThread.write(this, "INITSTM$");
		// Makes 100 rounds, each writing with the default timeout and then draining whatever
		// arrived under INITSTM$; one dot is printed per round as progress.
		for (int i = 0; i < 100; i++) {
			writeWithDefaultTimeout(new String("").getBytes());
			commandThread.readAvailable(this, "INITSTM$");
			System.out.print(".");
		}
		commandThread.discard(this, "INITSTM$");
	}

	/**
	 * Method resetLine.
	 */
	protected void resetLine() {
		writeSlowly("");
	}

	/*
	 * commandThread TCP/IP methods.
	 */

	private void waitForWriteLock() {
		// The check and the set happen under one monitor, so other writers block on the monitor
		// while the holder spins; finishWrite releases the lock by clearing writing.
		synchronized (writeLock) {
			while (writing) {
				PpmUtils.pause(10);
			}
			writing = true;
		}
	}

	private void finishWrite(int timeOut) {
		boolean result = true;

		if (timeOut > 0) {
			// wait until ok to continue received, or timeout seconds pass.
			result = waitForOutputDrain(timeOut);
		} else {
			// With no timeout there is no acknowledgement to wait for, so any pending INITOKCM
			// bytes are simply dropped.
			commandThread.discard(this, "INITOKCM");
		}
		writing = false;
		// A missing acknowledgement during an open session is taken as a reboot: status 61 is
		// reported and closeSession will skip the close handshake.
		if (!result && sessionOpen) {
			reportStatus(61, false);
			rebooted = true;
		}
	}

	private boolean waitForOutputDrain(int timeOut) {
		boolean result = false;

		// Any bytes under INITOKCM count as the acknowledgement; the wait ends once the port has
		// been idle for more than timeOut seconds.
		while (!result && port.getIdleSeconds() <= timeOut) {
			int n = commandThread.availableBytes(this, "INITOKCM");
			if (n != 0) {
				result = true;
				commandThread.readAvailable(this, "INITOKCM");
			} else {
				PpmUtils.pause(100);
			}
		}
		commandThread.discard(this, "INITOKCM");

		return result;
	}

	/**
	 * Method writeRaw.
	 * 
	 * @param b
	 */
	public void writeRaw(byte[] b) {
		commandThread.write(this, "INITOKCM");

		// Stale acknowledgement bytes are drained before the write so that waitForOutputDrain only
		// sees the reply to this one.
		int n = commandThread.availableBytes(this, "INITOKCM");
		if (n != 0) {
			commandThread.readAvailable(this, "INITOKCM");
		}

		if (sessionOpen) {
			try {
				port.writeBytes(b, 3);
			} catch (IOException ioe) {
				reportStatus(57, true);
			}
		} else {
			port.send(b);
		}
	}

	public void writeRepeated(byte[] b, int samples, int timeOut) {
		// Each copy takes the write lock and waits for its own acknowledgement; a samples value of
		// 0 or less writes nothing.
		while (samples > 0) {
			writeBytesWithTimeout(b, timeOut);
			samples--;
		}
	}

	public void writeByte(byte b, int timeOut) {
		byte[] bytes = new byte[1];
		bytes[0] = b;
		writeBytesWithTimeout(bytes, timeOut);
	}

	public void writeWithDefaultTimeout(byte b[]) {
		writeBytesWithTimeout(b, printerProperties.getTimeOut());
	}

	public void writeByteWithDefaultTimeout(byte b) {
		writeByte(b, printerProperties.getTimeOut());
	}

	public void writeBytesTimed(byte b[], boolean withTimeout) {
		// false gives a timeout of 0, so finishWrite does not wait for an acknowledgement.
		writeBytesWithTimeout(b, withTimeout ? printerProperties.getTimeOut() : 0);
	}

	public void writeByteTimed(byte b, boolean withTimeout) {
		byte[] bytes = new byte[1];
		bytes[0] = b;
		writeBytesWithTimeout(bytes, withTimeout ? printerProperties.getTimeOut() : 0);
	}

	/**
	 * The only path that takes the write lock; calling writeRaw directly skips both the lock and
	 * the acknowledgement wait.
	 */
	public void writeBytesWithTimeout(byte b[], int timeOut) {
		waitForWriteLock();
		writeRaw(b);
		finishWrite(timeOut);
	}

	public void reset(boolean isAsync, int timeOut) {
		synchronized (this) {
			// Unlike closeSession, a second concurrent reset returns at once instead of waiting.
			if (resetting)
				return;

			resetting = true;
		}

		if (!isAsync)
			printer.publish(9, "", 0);

		performReset(isAsync);

		this.resetting = false;
	}

	public void resetSession(int timeOut) {
		reset(false, timeOut);
	}

	private void performReset(boolean isAsync) {
		keepAliveTimer.stop();
		sessionOpen = false;

		if (port != null) {

			// Retries the open sequence until it succeeds or retryTime seconds pass; with pointer
			// data 52 the window is at least 1200 seconds, so 300 becomes 1200, or 20 minutes.
			int retryTime = printer.getProperties().retryTime;

			if (printer.getPointerData() == 52) {
				if (retryTime < 1200)
					retryTime = 1200;
			}

			// retryTime * 1000 is computed in int before widening, so values above 2147483 seconds
			// would wrap.
			long expired = System.currentTimeMillis() + (retryTime * 1000);

			while (!sessionOpen && System.currentTimeMillis() < expired) {
				// For sockets, each attempt first gets the dispatcher and port back to idle within
				// a 10-second deadline.
				if (port instanceof SocketControlPort) {
					waitForPortReset(System.currentTimeMillis() + 10000);
				}
				performSessionOpen();
			}
		}

		// Cleared before the final report so the failure status 63 is not muted; it is
		// interrupting only for a synchronous reset.
		resetting = false;

		if (!sessionOpen) {
			reportStatus(63, (!isAsync));
		} else {
			rebooted = false;
			keepAliveTimer.start();
			printer.publish(21, "", 2);
		}
	}

	private void waitForPortReset(long expired) {

		commandThread.requestStop(true);

		// wait until the deadline for the command thread to take the stop request.
		while (commandThread.isIdle() && System.currentTimeMillis() < expired) {
			PpmUtils.pause(50);
		}

		if (commandThread.isIdle()) {
			return;
		}

		// close and reopen the port to interrupt any pending IO
		try {
			port.closePort();
			port.init();
		} catch (Exception e) {
			// port can't be reset, get out of here.
			return;
		}

		// After the port has been reopened, the dispatcher's buffer is reset and the method waits,
		// within the same deadline, for it to report idle again.
		commandThread.resetBuffer();

		while (!commandThread.isIdle() && System.currentTimeMillis() < expired) {
			PpmUtils.pause(50);
		}
	}

	/**
	 * If needed a TCP connection is opened for downloading data to the printer independent of the main control port.
	 * 
	 * @return boolean True if connected, false otherwise
	 */
	public boolean openDownloadPort() {
		int v = 0;
		if (printerProperties != null) {
			accessMethod = printerProperties.getAccessMethod();
			// Only socket access (0 and 1) gets a separate download connection; this call also
			// overwrites accessMethod from the properties.
			switch (accessMethod) {
			case 0:
			case 1:
				downloadPort = new SocketControlPort();
				downloadPort.setPrinter(this);
				downloadPort.setHost(printerProperties.getIpAddress());

				int port;
				try {
					// The port number comes from the NIC_DLPORT system property, and a missing or
					// unparsable value gives 3010.
					port = Integer.parseInt(System.getProperty("NIC_DLPORT", "3010"));
				} catch (NumberFormatException e) {
					port = 3010;
				}
				downloadPort.setPortNumber(port);
				try {
					v = downloadPort.init();
					if (v != 0) {
						// An init result of 0 means connected; 1 reports 31 and any other non-zero
						// value reports 32.
						if (v == 1)
							reportStatus(31, true);
						else
							reportStatus(32, true);
						return false;
					}
				} catch (UnknownHostException e) {
					reportStatus(29, true);
					return false;
				} catch (ConnectException e) {
					reportStatus(38, true);
					return false;
				} catch (NoRouteToHostException e) {
					reportStatus(30, true);
					return false;
				} catch (Exception e) {
					reportStatus(28, true);
					return false;
				}
				break;
			default:
				return false;
			}
		} else {
			System.out.println("\r\nSession error: No printer properties set");
			return false;
		}
		return true;
	}

	/**
	 * Method writeDownload.
	 * 
	 * @param b
	 * @throws IOException
	 */
	public boolean writeDownload(byte[] b) throws IOException {

		// The connection is opened lazily on first use; if that fails the method returns false,
		// while a write failure after that is thrown as IOException.
		if (downloadPort == null) {
			if (!openDownloadPort()) {
				downloadPort = null;
				return false;
			}
		}

		downloadPort.writeBytes(b, 0);

		return true;
	}

	/**
	 * Method closeDownloadPort.
	 */
	public void closeDownloadPort() {
		if (downloadPort != null) {
			downloadPort.closePort();
			downloadPort = null;
		}
	}

	/**
	 * @param b
	 */
	public void setRebooted(boolean b) {
		rebooted = b;
	}

	public boolean isRebooted() {
		return rebooted;
	}

	public void setKeepAliveSuppressed(boolean b) {
		keepAliveSuppressed = b;
	}

	public void extendDeadline(int seconds) {
		// At least 1 ms, so 0 or a negative number of seconds still moves the deadline; the max
		// keeps a later deadline from being pulled earlier.
		int delay = Math.max(1, seconds * 1000);
		this.lastActivity = Math.max(System.currentTimeMillis() + delay, lastActivity);
	}

	private void keepAliveTick() {
		long secondsSinceWrite = port.getSecondsSinceWrite();
		// Writes only when the printer is available and nothing has been written for 60 seconds. A
		// write 45 s before a tick skips that tick, and the next tick, 105 s after the write,
		// sends the keep-alive.
		if (!printer.isAvailable() || secondsSinceWrite < KEEP_ALIVE_SECONDS) {

			// do nothing

		} else if (!keepAliveSuppressed) {
			writeWithDefaultTimeout(new String("").getBytes());
		}
	}

	private void handleTimer(ActionEvent e) {
		// Both timers share this listener, so the event source decides the action; an idle firing
		// is ignored while paused.
		if (e.getSource() == keepAliveTimer) {
			keepAliveTick();
		} else if (e.getSource() == idleTimer && !paused) {
			closeSession();
		}
	}

	/**
	 * @see ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Each timer event, keep-alive or idle, is handed with this session to a new BClosure that
		// is started here; the timer work itself is in handleTimer.
		new BClosure(this, e).start();
	}

	static void access$000(PrinterSession session, ActionEvent e) {
		// Package-level route into the private handleTimer.
		session.handleTimer(e);
	}
}

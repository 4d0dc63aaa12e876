package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.scramble.DialTask;
import com.dalvivik.pma.scramble.SessionManager;
import com.dalvivik.pma.util.PpmUtils;

/**
 * Drives a Hayes-style modem over the control port: reset, dial or answer, and hang up, reporting
 * progress and failures through the printer connection.
 */
public class ModemDialer implements DialTask {

	// Response from readResponseCode
	private static final int CANCELLED = -2;
	private static final int NO_RESPONSE = -1;

	// Responses from Smart Modem interface.
	private static final int OK = 0;
	/**
	 * Numeric result codes as parsed by readResponseCode after ATE0V0 switches the modem to
	 * non-verbose replies.
	 */
	private static final int CONNECT = 2;
	private static final int CONNECTED = 3;
	private static final int MODEM_ERROR = 4;
	private static final int BUSY = 6;
	private static final int NO_DIAL_TONE = 7;
	private static final int NO_ANSWER = 8;

	private PrinterConnection database = null;
	CtrlPort port = null;
	private ModemProperties modemProps = null;
	private byte[] readBuffer = new byte[100];
	private byte[] responseBuffer = new byte[100];
	private int bytesRead;
	private boolean connected = false;

	public boolean initialize(SessionManager session) { // Reset and initialize the modem.
		boolean ok = false;
		String response = "";
		int attempts = 0;

		database = session.getPrinterModel();
		port = session.ctrlPort;
		modemProps = database.getProperties().getModemProps();
		database.addMessage(0, "", 0);

		// Reset the modem.
		new Thread() {
			@Override
			public void run() {
				// The reset is sent from its own thread so a blocking send cannot stall
				// initialization; the one-second pause that follows gives the modem time to reply.
				port.sendBytes(new String("ATZ\r").getBytes());
			}
		}.start();
		PpmUtils.pause(1000);

		// Polls up to 30 reads with no pause between them, so the wait is bounded by read count
		// rather than by time.
		while (!ok && attempts++ < 30) {
			if (port.readBytes(readBuffer) > 0) { // Collect the modem's reply.
				response += new String(readBuffer);
				// Either the verbose "OK" or the numeric '0' counts as success, since the modem
				// may already be in numeric mode.
				if (response.indexOf("OK") != -1
						|| response.indexOf('0') != -1)
					ok = true;
			}
		}

		if (ok) {
			database.addMessage(1, "", 0);
			port.sendBytes(new String("ATE0V0\r").getBytes());
			PpmUtils.pause(200);
			bytesRead = port.readBytes(readBuffer); // Expect numeric result code 0
			// With echo off and numeric codes, a good reply ends in "0" followed by CR, so the
			// digit sits second from the end.
			if (bytesRead < 2 || readBuffer[bytesRead - 2] != '0') {
				database.addStatus(41);
				ok = false;
			}
		} else {
			database.addStatus(40);
		}
		return ok;
	}

	public boolean dial() { // Dial the configured number.
		String attentionAndOptions = "AT";

		if (!modemProps.getWaitForDialTone())
			attentionAndOptions += "X1";
		else
			attentionAndOptions += "X4";

		// S12=50 sets the escape guard time used by the "+++" sequence in hangUp.
		attentionAndOptions += "s12=50";

		// &D0: modem ignores DTR.
		String dialCommand = attentionAndOptions + "&D0\r";
		// Only the dial itself is abortable; option setup is short and runs to completion.
		int result = sendCommand(dialCommand, 3000, false);

		if (result == OK) {
			if (modemProps.getDialMethod() == 0)
				dialCommand = "ATDT" + modemProps.getPhoneNumber() + "\r";
			else
				dialCommand = "ATDP" + modemProps.getPhoneNumber() + "\r";
			database.addMessage(2, modemProps
					.getPhoneNumber()
					+ ".", 0);
			result = sendCommand(dialCommand, 60000, true);
		}
		handleResult(result);

		return connected;
	}

	public boolean hangUp() {
		if (!connected) {
			return true;
		} else {
			// Escape to command mode.

			database.addMessage(4, "", 4);
			// The guard pause must come before "+++" or the modem treats it as data instead of an
			// escape.
			PpmUtils.pause(1500);
			if (sendCommand("+++", 3000, false) == OK) {
				// Disconnect the line.
				if (sendCommand("ATH0\r", 3000, false) != NO_RESPONSE) {
					// Modem disconnected.
					database.addMessage(8, "", 4);
					connected = false;
				} else {
					database.addStatus(43);
				}
			} else {
				database.addStatus(43);
			}
		}
		return !connected;
	}

	public boolean answerCall(int timeout) {
		// Initiate incoming call procedure.

		int result = sendCommand("ATS0=1\r", 3000, false);
		if (result == OK) {
			database.addMessage(6, "", 0);
			// The wait is abortable; CANCELLED means the user stopped waiting and auto-answer is
			// switched back off.
			result = readResponseCode(timeout * 1000, true);
			if (result == CANCELLED) {
				// Stop call waiting.
				port.sendBytes("ATS0=0\r".getBytes());
				database.addMessage(12, "", 0);
			} else if (result == CONNECT) {
				// Call coming in, wait for connection.
				database.addMessage(7, "", 0);
				result = readResponseCode(10000, false);
				handleResult(result);
			} else {
				// Unexpected result while waiting for call.
				database.addStatus(48);
			}
		} else {
			database.addStatus(43);
		}
		return connected;
	}

	protected void handleResult(int result) {
		switch (result) {
		case NO_RESPONSE:
			database.addStatus(44);
			break;
		case CONNECTED:
			database.addStatus(46);
			break;
		case MODEM_ERROR:
			database.addStatus(43);
			break;
		case BUSY:
			database.addStatus(47);
			break;
		case NO_ANSWER:
			database.addStatus(45);
			break;
		case NO_DIAL_TONE:
			database.addStatus(42);
			break;
		case CANCELLED:
			database.addMessage(12, "", 0);
			break;
		// Any code not listed, including OK or a misparsed reply, is treated as a connection.
		default:
			database.addMessage(3, "",
					2);
			connected = true;
		}
	}

	protected int sendCommand(String command, int timeoutMillis,
			boolean abortable) {
		port.sendBytes(command.getBytes());
		return readResponseCode(timeoutMillis, abortable);
	}

	protected int readResponseCode(int timeoutMillis, boolean abortable) {
		boolean responded = false;
		int responseLength = 0;
		int timeUsed = 0;
		int code = 0;
		int i;

		// Time is counted in 100 ms steps plus the extra pauses are not added, so the real wait
		// can exceed timeoutMillis.
		while (!responded && (timeUsed < timeoutMillis)) {

			// Stop if aborting.
			if (abortable && database.isAborting()) {
				// Abort and reset the modem.
				port.sendBytes("@".getBytes());
				PpmUtils.pause(1000);
				port.sendBytes("ATZ\r".getBytes());
				PpmUtils.pause(1000);
				return CANCELLED;
			}

			PpmUtils.pause(100);
			timeUsed += 100;
			bytesRead = port.readBytes(readBuffer);

			if (bytesRead > 0) {
				// save what was received
				for (i = 0; i < bytesRead; i++) {
					responseBuffer[responseLength++] = readBuffer[i];
				}

				// Once two bytes arrive, one more read after a second collects the rest of the
				// reply before parsing.
				if (responseLength >= 2) { // got at least two bytes
					// wait a second more and see if there is more data
					PpmUtils.pause(1000);
					bytesRead = port.readBytes(readBuffer);
					if (bytesRead > 0) {
						for (i = 0; i < bytesRead; i++) {
							responseBuffer[responseLength++] = readBuffer[i];
						}
					}
					// make code from all the data received to this point
					code = 0;
					// the final byte received is skipped
					for (i = 0; i < (responseLength - 1); i++) {
						// reset the code if a 'CR' or 'LF' show up in data
						// stream.
						if (responseBuffer[i] != 0x000D
								&& responseBuffer[i] != 0x000A) {
							code = code * 10 + (responseBuffer[i] - '0');
						} else {
							code = 0;
						}
					}
					// done with loop
					responded = true;
				}
			}
		}

		if (!responded) {
			code = NO_RESPONSE;
		}

		return code;
	}
}

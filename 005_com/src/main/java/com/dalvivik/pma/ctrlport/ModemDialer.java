package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.messages.MessageTable;
import com.dalvivik.pma.messages.PrinterSession;
import com.dalvivik.pma.printer.PrinterMaintenance;
import com.dalvivik.pma.util.PpmUtils;

/**
 * Controls a dial-up modem through AT commands: initialization, dialing,
 * answering and hanging up.
 */

public class ModemDialer implements MessageTable {
	/**
	 * Negative codes are produced locally by awaitResponse; the positive ones match numeric modem
	 * result codes parsed from the reply.
	 */
	private static final int RESULT_INTERRUPTED = -2;
	private static final int RESULT_TIMEOUT = -1;
	private static final int RESULT_NONE = 0;
	private static final int RESULT_CONNECT = 2;
	private static final int RESULT_CONNECTED = 3;
	private static final int RESULT_NO_DIAL_TONE = 4;
	private static final int RESULT_BUSY = 6;
	private static final int RESULT_NO_ANSWER = 7;
	private static final int RESULT_NO_CARRIER = 8;

	private PrinterMaintenance statusHandler = null;
	CtrlPort port = null;
	private ModemProperties settings = null;
	private byte[] readBuffer = new byte[100];
	private byte[] responseBuffer = new byte[100];
	private int bytesRead;
	private boolean connected = false;

	public boolean initModem(PrinterSession owner) {
		boolean modemOk = false;
		String modemResponse = "";
		int tries = 0;
		statusHandler = owner.getOwner();
		port = owner.primaryPort;
		settings = statusHandler.getConfiguration().getModemProperties();

		statusHandler.setStatus(0, "", 0);
		
		// Reset the modem on a separate thread while polling for its reply
		(new Thread() {
			public void run() {
				port.sendBytes((new String("ATZ\r")).getBytes());
			}	
		}).start();
		PpmUtils.pause(1000);
		// Polls the port up to 30 times after the one-second pause; any reply containing "OK" or
		// the character '0' counts as success.
		while (!modemOk && tries++ < 30) {
			if (port.readBytes(readBuffer) > 0) {
				// The whole 100-byte buffer is appended, not just the bytes read, so stale bytes
				// from earlier reads can appear in the text.
				modemResponse = modemResponse + new String(readBuffer);
				if ((modemResponse.indexOf("OK") != -1)
						|| (modemResponse.indexOf('0') != -1))
					modemOk = true;
			}
		}

		/*
		 * If modem responded, send second initialization stage: disable modem
		 * echo and set response code to numeric format.
		 */
		if (modemOk) {
			statusHandler.setStatus(1, "", 0);
			port.sendBytes((new String("ATE0V0\r")).getBytes());
			PpmUtils.pause(200);
			bytesRead = port.readBytes(readBuffer);
			// With numeric responses the reply ends in a code digit followed by a carriage return,
			// so the digit sits two bytes from the end; fewer than two bytes means no usable
			// reply.
			if ((bytesRead < 2) || (readBuffer[bytesRead - 2] != '0')) {
				statusHandler.reportIssue(43);
				modemOk = false;
			}
		} else
			statusHandler.reportIssue(42);

		return modemOk;
	}

	public boolean dial() {
		String autoDial = "AT";

		// Set dialer to wait for dial tone (X4) or not (X1)
		if (settings.getWaitForDialTone() == false)
			autoDial = autoDial + "X1";
		else
			autoDial = autoDial + "X4";

		// Set register S12 to 50
		autoDial = autoDial + "s12=50";

		autoDial = autoDial + "&D0";

		autoDial = autoDial + "\r";

		// The setup string must return result 0 before the number is dialed; any other result,
		// including a timeout, skips dialing and goes straight to reporting.
		int result = sendCommand(autoDial, 3000, false);
		if (result == RESULT_NONE) {
			int method = settings.getDialMethod();
			ModemProperties modem = settings;
			String commandString;
			if (method == 0)
				commandString = "ATDT" + settings.getPhoneNumber() + "\r";
			else
				commandString = "ATDP" + settings.getPhoneNumber() + "\r";

			statusHandler.setStatus(2, settings.getPhoneNumber() + ".", 0);
			// Dialing waits up to 60 seconds and can be aborted by a halt request.
			result = sendCommand(commandString, 60000, true);
		}

		reportDialResult(result);

		return connected;
	}

	public boolean hangUp() {
		// Nothing to hang up if not connected
		if (!connected)
			return true;

		statusHandler.setStatus(4, "", 4);
		// The pause before "+++" is the guard time the modem needs to recognise the escape
		// sequence as a command rather than data.
		PpmUtils.pause(1500);
		// Any non-zero result to "+++" counts as failure, while "ATH0" only fails on timeout, so
		// an unexpected code from it still clears the connection.
		if ((sendCommand("+++", 3000, false) != RESULT_NONE) ||
			(sendCommand("ATH0\r", 3000, false) == RESULT_TIMEOUT)) {
				statusHandler.reportIssue(45);
				
		} else {
			statusHandler.setStatus(8, "", 4);
			connected = false;
		}
		return !connected;
	}

	public boolean answer(int timeout) {

		// Enable auto-answer on the modem
		if (sendCommand("ATS0=1\r", 3000, false) == RESULT_NONE) {
			statusHandler.setStatus(6, "", 0);

			// The timeout argument is in seconds and is converted to milliseconds here.
			int dialResult = awaitResponse(timeout * 1000, true);

			// If a halt was requested then disable auto-answer
			if (dialResult == RESULT_INTERRUPTED) {
				port.sendBytes("ATS0=0\r".getBytes());
				statusHandler.setStatus(12, "", 0);
			}

			// Wait up to 10 seconds for the connection
			else if (dialResult == RESULT_CONNECT) {
				statusHandler.setStatus(7, "", 0);
				dialResult = awaitResponse(10000, false);
				reportDialResult(dialResult);
			}

			else {
				statusHandler.reportIssue(50);
			}
		}

		// Problem sending initialization string to modem
		else
			statusHandler.reportIssue(45);

		return connected;
	}

	/**
	 * Both CONNECT and any unlisted positive code fall through to the default and mark the line
	 * connected.
	 */
	protected void reportDialResult(int dialResult) {
		switch (dialResult) {
		case RESULT_INTERRUPTED:
			statusHandler.setStatus(12, "", 0);
			break;
		case RESULT_TIMEOUT:
			statusHandler.reportIssue(46);
			break;
		case RESULT_CONNECTED:
			statusHandler.reportIssue(48);
			break;
		case RESULT_NO_DIAL_TONE: {
			statusHandler.reportIssue(45);
			break;
		}
		case RESULT_BUSY:
			statusHandler.reportIssue(49);
			break;
		case RESULT_NO_ANSWER:
			statusHandler.reportIssue(44);
			break;
		case RESULT_NO_CARRIER:
			statusHandler.reportIssue(47);
			break;

		// Modem dial was successful
		case RESULT_CONNECT:
		default:
			statusHandler.setStatus(3, "", 2);
			connected = true;
		}
	}

	protected int sendCommand(String commandString, int timeout, boolean abortOnStop) {
		port.sendBytes(commandString.getBytes());
		return awaitResponse(timeout, abortOnStop);
	}

	protected int awaitResponse(int timeout, boolean abortOnStop) {
		int byteCount = 0;
		int totalTime = 0;
		int dialResult = 0;
		int i = 0;
		boolean done = false;

		// Ends on the first complete reply or once timeout milliseconds of polling have passed;
		// the halt-handling pauses are not counted in totalTime.
		while (!done && (totalTime < timeout)) {

			// If abort then tell modem to go offline and abort dial
			if (abortOnStop && statusHandler.isHaltRequested()) {

				port.sendBytes("@".getBytes());
				PpmUtils.pause(1000);

				// Reset the modem
				port.sendBytes("ATZ\r".getBytes());
				PpmUtils.pause(1000);
				dialResult = RESULT_INTERRUPTED;
				done = true;
			} else {

				// Poll the port every 100 ms
				PpmUtils.pause(100);
				totalTime += 100;
				if ((bytesRead = port.readBytes(readBuffer)) > 0) {

					// Save new response in buffer
					for (i = 0; i < bytesRead; ++i) {
						// responseBuffer holds 100 bytes and byteCount is not checked, so a reply
						// longer than that overflows the array.
						responseBuffer[byteCount++] = readBuffer[i];
					}

					// Once at least two bytes have arrived
					if (byteCount >= 2) {

						// Wait 1 second for further data
						PpmUtils.pause(1000);
						if ((bytesRead = port.readBytes(readBuffer)) > 0) {

							// Save additional data in buffer
							for (i = 0; i < bytesRead; ++i) {
								responseBuffer[byteCount++] = readBuffer[i];
							}
						}

						// Convert the numeric response to an integer, ignoring the last byte
						for (i = 0; i < (byteCount - 1); i++) {

							// Restart at each line break
							if ((responseBuffer[i] == '\r')
									|| (responseBuffer[i] == '\n'))
								dialResult = 0;
							else
								dialResult = (dialResult * 10)
										+ (responseBuffer[i] - '0');
						}

						done = true;
					}
				}
			}
		}

		// Default to timeout if nothing else occurred
		if (!done)
			dialResult = RESULT_TIMEOUT;

		return dialResult;
	}

}

/*
 * Control port over a TCP socket. The label holds the host name, and setReadTimeout stores the
 * port number; init uses both to open the socket and wrap its streams, so it must run before any
 * read or write. Writes are traced and retried on IOException. Reads take only bytes already
 * available and retry up to three times, restarting an open printer session after each failure.
 */
package com.dalvivik.pma.ctrlport;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

// Socket-based control port.
public class SocketPort extends AbstractCtrlPort {

	protected String host;
	protected int port;

	private Socket socket;
	protected DataInputStream input;
	protected DataOutputStream output;

	@Override
	public void setLabel(String socketID) {
		host = socketID;
	}

	@Override
	public String getLabel() {
		return host;
	}

	@Override
	public void setReadTimeout(int readTimeOut) {
		// Stored as the port number that init connects to.
		port = readTimeOut;
	}

	/**
	 * Effect: closes the socket. Parameters: none Returns: success of close.
	 */
	@Override
	public boolean closePort() {
		try {
			socket.close();
			socket = null;
			return true;
		} catch (Exception ex) {
			// close failed
			socket = null;
			return false;
		}
	}

	@Override
	public int init() throws Exception {
		socket = new Socket(host, port);
		input = new DataInputStream(new BufferedInputStream(
				socket.getInputStream()));
		output = new DataOutputStream(socket.getOutputStream());
		return 0;
	}

	@Override
	public void writeBytes(byte[] buffer, int numberOfAttempts)
			throws IOException {
		boolean success = false;
		int attempts = numberOfAttempts;

		trace.trace(buffer, ">  ");

		while (!success) {
			try {
				output.write(buffer);
				lastWriteTime = System.currentTimeMillis();
				byteCount += buffer.length;
				success = true;
			} catch (IOException e) {
				// The write is tried numberOfAttempts plus one times: with 2, the checks see 2,
				// then 1, then 0, and the third failure is rethrown.
				if (attempts-- <= 0)
					throw e; // re-throw the exception
			}
		}
	}

	@Override
	public int readBytes(byte[] buffer) {
		int bytesRead = 0;
		boolean success = false;
		int attempts = 0;

		while (!success && (attempts < 3)) {
			attempts++;

			try {
				// Nothing is read when no bytes are available, so the call does not wait for data,
				// and 0 means nothing arrived.
				if (input.available() == 0)
					bytesRead = 0;
				else {
					bytesRead = input.read(buffer);
					lastReadTime = System.currentTimeMillis();
					byteCount += bytesRead;
				}
				success = true;
			} catch (IOException e) {
				// restart the session if one is open
				if (printer.isSessionOpen())
					printer.restartSession(true, 0);
			}
		}

		// couldn't read bytes.
		if (!success) {
			// Status 56 is reported only when a session is open.
			if (printer.isSessionOpen()) {
				printer.addStatus(56);
			}
		}

		// Traced on failure too, using the count from the last successful pass.
		trace.trace(buffer, bytesRead, "<  ");
		return bytesRead;
	}

	@Override
	public int getStatus() throws IOException {
		// Returns 0 before init instead of failing.
		return input == null ? 0 : input.available();
	}
}

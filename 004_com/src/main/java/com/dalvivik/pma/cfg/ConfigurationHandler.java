package com.dalvivik.pma.cfg;

import com.dalvivik.pma.ctrlport.CtrlPortSink;
import com.dalvivik.pma.ctrlport.QueryThread;
import com.dalvivik.pma.event.PrinterConstants;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.util.ByteAccumulator;
import com.dalvivik.pma.util.PpmUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class ConfigurationHandler implements CtrlPortSink, PrinterConstants {

	/** Byte offset in the configuration data where the entries begin. */
	public final static int RECORDS_OFFSET = 10 * 32;

	private PrinterSession port;

	private int bytesReceived = 0;

	private boolean requestBusy = false;

	private boolean aborted = false;

	private byte[] result = null;

	private byte[] names = null;

	private ByteArrayOutputStream configBuffer = new ByteArrayOutputStream(1024);

	private ByteArrayOutputStream namesBuffer = new ByteArrayOutputStream(1024);

	private ByteAccumulator listBuffer = new ByteAccumulator();

	private Object context = null;

	public ConfigurationHandler(PrinterSession port) {
		this.port = port;
	}

	public ConfigurationHandler(PrinterSession port, Object context) {
		this.port = port;
		this.context = context;
	}

	public void markDone(String command) {
	}

	/**
	 * Handles data received for a command by writing it to the matching
	 * buffer. When the ACK byte ends the stream, the completed data is stored.
	 * 
	 * @param command
	 *            the sink command associated with the data.
	 * @param data
	 */
	public void receive(String command, byte[] data) {
		// INITCFGN and INITCFGL fill their own buffers, so a names or list reply is kept apart
		// from the main config reply.
		if (command.equals("INITCFGN")) {
			if (handleStreamData(data, namesBuffer)) {
				names = namesBuffer.toByteArray();

				// Cleared so the next reply starts empty instead of being appended to this one.
				namesBuffer.reset();
			}
		} else if (command.equals("INITCFGL")) {
			if (handleStreamData(data, listBuffer)) {
				result = listBuffer.takeBytes();
			}
		} else {
			if (handleStreamData(data, configBuffer)) {
				result = configBuffer.toByteArray();

				configBuffer.reset();
			}
		}

		// Counts raw bytes, including the ACK and any bytes after it.
		bytesReceived += data.length;
	}

	/**
	 * Copies successive bytes in data to the output stream provided they are not
	 * the ACK character.
	 * 
	 * @param data
	 *            the data to copy
	 * @param stream
	 *            the destination stream
	 * @return true if the end of the stream data (ACK byte) was included in
	 *         data, else false.
	 */
	private boolean handleStreamData(byte[] data, OutputStream stream) {
		byte by;

		for (int i = 0; i < data.length;) {
			by = data[i++];

			// 6 is ASCII ACK. Any bytes after it in the same chunk are dropped.
			if (by == 6) {
				return true;
			} else {
				try {
					stream.write(by);
				} catch (IOException ex) {
					System.out
							.println("ConfigurationHandler.handleStreamData (byte [] , OutputStream) - \n"
									+ ex);
				}
			}
		}

		return false;
	}

	public void setPort(PrinterSession port) {
		this.port = port;
	}

	public PrinterSession getHost() {
		return port;
	}

	private void requestConfigNames() {
		// The INITCFGN listener is started before the request is sent, so a names reply that comes
		// straight away is not lost.
		QueryThread qt = new QueryThread(this, "INITCFGN");

		qt.start();

		names = null;

		sendAndWait("INITCFGV", new byte[] { 23 });

		// There is no timeout. Only a reply or abort() ends the wait, and an abort leaves names
		// null.
		while ((names == null) && !aborted) {
			PpmUtils.pause(50L);
		}

		qt.finish();
	}

	private void sendAndWait(String command, byte[] request) {
		QueryThread qt = new QueryThread(this, command);

		qt.start();

		// Cleared before sending so that a reply from an earlier request cannot end this wait.
		result = null;

		port.sendBytesOwned(request, false, context);

		while ((result == null) && !aborted) {
			PpmUtils.pause(50L);
		}

		qt.finish();
	}

	/**
	 * Requests the printer send data associated with the command specified by
	 * the argument.
	 * 
	 * @param command
	 *            the command to send
	 * @return the returned data
	 */
	public byte[] requestCommand(String command) {
		return sendCommand(command, -1);
	}

	/**
	 * Requests the printer send data associated with the command specified by
	 * the arguments.
	 * 
	 * @param command
	 *            the command to send
	 * @param listId
	 *            the list to request for the list command
	 * @return the returned data
	 */
	public byte[] sendCommand(String command, int listId) {
		synchronized (this) {
			// Only one request runs at a time, because result and names are shared by all callers.
			while (requestBusy && !aborted) {
				PpmUtils.pause(50L);
			}

			requestBusy = true;
		}

		result = null;

		if (!aborted) {
			if (command.equals("INITCFGS")) {
				sendAndWait(command, new byte[] { 6 });
			} else if (command.equals("INITCFGV")) {
				requestConfigNames();
			} else if (command.equals("INITCFGN")) {
				// Returns the names stored by the last INITCFGV request, or null if none has
				// completed.
				result = names;
			} else if (command.equals("INITFEAT")) {
				sendAndWait(command, new byte[] { 0x1c });
			} else if (command.equals("INITCFGL")) {
				// Only the low byte of listId is sent. For example, 300 is sent as 44 and -1 as
				// 255.
				sendAndWait(command, new byte[] { 22, (byte) (listId & 0xff) });
			} else if (command.equals("INITRULD")) {
				sendAndWait(command, new byte[] { 0x0b, 'R' });
			}
		}

		requestBusy = false;

		// This is null when the handler was aborted or the command is not recognised.
		return result;
	}

	/**
	 * Requires at least 320 bytes: 8 fields of 40 bytes starting at offset 0.
	 */
	public static String[] parseNameFields(byte[] source) {
		String[] fields = new String[8];

		for (int i = 0; i < 8; i++) {
			// ensure char at index 0 is non-whitespace
			fields[i] = ('X' + new String(source, 40 * i, 40))
					.trim().substring(1);

		}

		return fields;
	}

	/**
	 * Sends configuration data to the printer.
	 * 
	 * @return true if an error occurred, else false.
	 */
	public boolean sendConfig(byte[] source) {
		boolean error = false;

		try {
			Vector[] dest = splitRecords(source);
			Enumeration enm;
			byte[] dbuf;
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(20480);

			port.startTransfer(this, "INITCFGD");

			// Groups 0 to 8 are sent in order and empty groups are skipped. Each group sent is
			// preceded and followed by an ACK check.
			for (int i = 0; i <= 8 && !error; i++) {
				if ((dest[i] == null) || (dest[i].size() == 0)) {
					continue;
				}

				error = waitForAck();

				if (error) {
					break;
				}

				for (enm = dest[i].elements(); enm.hasMoreElements();) {
					buffer.write(((ConfigEntry) enm.nextElement()).line
							.getBytes());
				}

				port.writeBytesOwned(buffer.toByteArray(), context);

				buffer.reset();

				error = waitForAck();
			}

			port.finishTransfer(this, "INITCFGD");

			/*
			 * Send the new menu names
			 */
			if (!error) {
				for (int i = 0; i < 8; i++) {
					dbuf = new byte[40 + 2];

					dbuf[0] = 29;
					// The name slot is given as a letter: i = 0 gives 'A' and i = 7 gives 'H'.
					dbuf[1] = (byte) (i + 'A');

					System.arraycopy(source, 40 * i, dbuf, 2,
							40);

					port.sendBytesOwned(dbuf, true, context);
				}
			}

		} catch (Exception e) {
			// Any exception, including a malformed record, is reported as an error.
			error = true;
		}

		return error;
	}

	private boolean waitForAck() {
		boolean done = false;

		// Leftover bytes are drained first, so the byte read below answers this 15.
		if (port.availableBytes(this, "INITCFGD") != 0) {
			port.readBytes(this, "INITCFGD");
		}

		port.sendByteOwned((byte) 15, context);

		while ((aborted != true)
				&& (port.availableBytes(this, "INITCFGD") == 0)) {
			PpmUtils.pause(10L);
		}

		if (aborted) {
			done = true;
		} else {
			// Any first reply byte other than '1' is treated as an error.
			done = (port.readBytes(this, "INITCFGD")[0] != '1');
		}

		return done;
	}

	public int getBytesReceived() {
		return bytesReceived;
	}

	public void abort() {
		aborted = true;
	}

	public boolean isAborted() {
		return aborted;
	}

	public void cancel() {
		aborted = true;
	}

	/**
	 * Checks that every record of the configuration data has a numeric index.
	 */
	public boolean parseConfig(byte[] source) {
		// This only validates the data. The grouped records are then discarded.
		if (source == null) {
			return false;
		}

		Vector[] configRecords = new Vector[9];
		int offset = RECORDS_OFFSET;
		ConfigEntry entry;
		int index;

		while (offset < source.length) {
			entry = new ConfigEntry();

			offset = entry.parse(source, offset);

			try {
				// The index is one character, so it parses only as a digit 0 to 9.
				index = Integer.parseInt(entry.index);

				if (configRecords[index] == null) {
					configRecords[index] = new Vector();
				}

				configRecords[index].addElement(entry);
			} catch (NumberFormatException e) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Splits the configuration data into records grouped by their index.
	 */
	public Vector[] splitRecords(byte[] source) {
		Vector[] configRecords = new Vector[9];
		int offset = RECORDS_OFFSET;
		ConfigEntry entry;
		int index;

		while (offset < source.length) {
			entry = new ConfigEntry();

			offset = entry.parse(source, offset);

			try {
				index = Integer.parseInt(entry.index);

				if (configRecords[index] == null) {
					configRecords[index] = new Vector();
				}

				configRecords[index].addElement(entry);
			} catch (NumberFormatException e) {
			}
		}

		return configRecords;
	}

	/**
	 * ConfigEntry parses one configuration record into its index, code, flags,
	 * name and value columns and keeps the whole record text.
	 */
	class ConfigEntry {

		public String line = null;
		public String index = null;
		public String code = null;
		public String flags = null;
		public String key = null;
		public String value = null;

		public ConfigEntry() {
		}

		/**
		 * The index is read at start and the name scan begins at start + 11. Requires two later
		 * spaces in buf, otherwise the scan runs past the end.
		 */
		public int parse(byte[] buf, int start) {
			int offset = start, len;

			// x_index
			index = new String(buf, offset++, 1);
			offset += 8;

			// x_code
			code = new String(buf, offset, 8);
			offset += 2;

			// x_flags
			flags = new String(buf, offset, 2);

			// name, ended by a space
			len = offset;
			while (buf[offset] != ' ') {
				offset++;
			}
			key = new String(buf, len, offset++ - len);

			// value, ended by a space
			len = offset;
			while (buf[offset] != ' ') {
				offset++;
			}
			value = new String(buf, len, offset++ - len);

			// whole record text
			line = new String(buf, start, offset - start);

			// Points just past the value's ending space, so line includes that space.
			return offset;
		}
	}
}

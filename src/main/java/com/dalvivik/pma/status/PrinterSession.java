package com.dalvivik.pma.status;

import com.dalvivik.pma.cfg.LinkConfigHandler;
import com.dalvivik.pma.event.PrinterObserver;
import com.dalvivik.pma.codec.StatusCodes;
import com.dalvivik.pma.ctrlport.PortReader;
import com.dalvivik.pma.ctrlport.ReaderThread;
import com.dalvivik.pma.ctrlport.ResponseBuffer;
import com.dalvivik.pma.ctrlport.ResponseListener;
import com.dalvivik.pma.ctrlport.ResponseReader;
import com.dalvivik.pma.products.StatusDialog;
import com.dalvivik.pma.util.FlashFileEntry;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Printer session over the control port: connection, status lines and flash file operations.
 */
public class PrinterSession extends StatusSource implements PrinterConstants,
		StatusCodes {

	/**
	 * Message bundle for maintenance UI text.
	 */
	static MessageBundle messages = new MessageBundle('e',
			"com.dalvivik.pma.resources.Maint");
	
	public static final String[] excludedFiles = {
		"EthDLoad    ", "WLanLoad    "
	};

	public static final String FLASH_UPLOAD      = "FFUPLD";
	public static final String FLASH_UPLOAD_EXT  = "FFUPLD_EXT";
	public static final String FIRMWARE_VERSION  = "FFVER";
	public static final String MNUX1             = "MNUX1";
	public static final String PPM_MSG_CTL       = "PPM_MSG_CTL";
	public static final String SPDKYS            = "SPDKYS";
	public static final String NIC_AUTO          = "NICAUTO";
	public static final String UFLTS             = "UFLTS";
	public static final String CSTPWD            = "CSTPWD";
	public static final String NIC_COMP          = "NICCOMP";
	public static final String MENU_LOCK         = "MENULOCK";

	public final static String RULES_DOWNLOAD = "RULES_D";
	public final static String RULES_SAVE     = "RULES_S";
	public final static String RFID_EXT       = "RFID_EXT";
	
	public static final byte CODE_0 = 0;
	public static final byte CODE_1 = (byte) '1';
	public static final byte CODE_2 = (byte) '2';
	public static final byte CODE_3 = (byte) '3';
	public static final byte CODE_4 = (byte) '4';
	public static final byte CODE_5 = (byte) '5';

	com.dalvivik.pma.codec.PrinterSession link;
	private PortReader controlPort;
	private Vector statusLines = null;
	private byte[] initKeyData = null;
	private byte pointerIndex = 0;
	
	private int printerType = -1;
	private Vector allowedIds = null;
	private int pollInterval;
	private int[] supportedLevels = null;
	private int observerMask = 3;
	private Object lockOwner = null;
	int idleTimeout = 0;
	private PrinterMonitor processor = null;

	private PrinterSettings sessionInfo;
	private boolean cancelled = false;
	private boolean connecting = false;
	private boolean busy = false;
	private Hashtable fileNameTable = new Hashtable();
	private int blockCount;

	/**
	 * Create a session object based on specified PrinterSettings object.
	 * 
	 * @param printerSettings -
	 *            properties for session
	 */
	public PrinterSession(PrinterSettings printerSettings) {
		this.sessionInfo = printerSettings;
	}

	/**
	 * Prepare resources required for session: open the control port, read the init keys and
	 * determine the printer type and supported software level.
	 */
	private boolean openPort() {
		com.dalvivik.pma.codec.PrinterSession s = 
			new com.dalvivik.pma.codec.PrinterSession(this);
		s.setPassword(getSessionInfo().getPasswordLabel());
		s.setPrinterProperties(getSessionInfo());
		if (!s.connect()) { // control port failed
			return false;
		}
		this.controlPort = s.ioThread;
		
		readInitKeys(s);
		determinePrinterType(s);
		if (printerType == -1) {
			postCode(56);
			s.closeSession();
			return false;
		}
		
		int n = matchLevel(s.getSoftwareId());
		if (n != 0) {
			postCode(n < 0 ? 55 : 56);
			s.closeSession();
			return false;
		}

		if (cancelled) {
			s.closeSession();
			return false;
		}
		readStatusLines(true, s);
		processor = new PrinterMonitor(this);
		if (printerType == 3 || printerType == 6) {
			processor.setTextMode(true);
		}
		this.link = s;
		return true;
	}

	private void readInitKeys(com.dalvivik.pma.codec.PrinterSession s) {
		byte[] tmp = new byte[1024];
		Object sid = null;
		int index = 0;
		byte[] blk;

		controlPort.writeStream(this, "INITKEYM");
		controlPort.writeStream(this, "INITPTRM");
		s.sendByteWithDefaultDelay((byte) 3);
		if (s.getSoftwareId() <= 3) {
			while (controlPort.available(this, "INITKEYM") != 0) {
				blk = controlPort.readAll(this, "INITKEYM");
				tmp = ensureCapacity(tmp, index, index + blk.length);
				System.arraycopy(blk, 0, tmp, index, blk.length);
				index += blk.length;
			}
		} else {
			while (true) {
				blk = controlPort.readAll(this, "INITKEYM");
				tmp = ensureCapacity(tmp, index, index + blk.length);
				System.arraycopy(blk, 0, tmp, index, blk.length);
				index += blk.length;
				if (blk.length > 0 && blk[blk.length - 1] == 6) {
					break;
				}
			}
			index--;
			if (controlPort.available(this, "INITPTRM") != 0) {
				pointerIndex = controlPort.readAll(this, "INITPTRM")[0];
			}
		}
		controlPort.closeStream(this, "INITPTRM");
		controlPort.closeStream(this, "INITKEYM");
		initKeyData = new byte[index];
		System.arraycopy(tmp, 0, initKeyData, 0, index);
	}

	private static byte[] ensureCapacity(byte[] buf, int used, int needed) {
		if (needed <= buf.length) {
			return buf;
		}
		byte[] grown = new byte[Math.max(needed, buf.length * 2)];
		System.arraycopy(buf, 0, grown, 0, used);
		return grown;
	}
	
	public void readTagTable() {
		byte[] prevBlk = new byte[50];
		byte[] tmp = new byte[2048];
		Object sid = null;
		byte[] blk;
		int index = 0;
		int seconds = 30;
		int bks = 255;
		boolean seekStart = true;
		boolean found = false;

		controlPort.writeStream(this, "INITRFTS");
		sendStringRaw(new String("\u0015R"), false);
		long tmo = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() <= tmo && bks > 0) {
			if (controlPort.available(this, "INITRFTS") > 0) {
				blk = controlPort.readAll(this, "INITRFTS");
				if (found) {
					tmo = System.currentTimeMillis() + seconds * 1000;
				}
				tmp = ensureCapacity(tmp, 0, index + blk.length);
				for (int i = 0; i < tmp.length; i++) {
					tmp[i] = 0;
				}
				if (index > 0) {
					System.arraycopy(prevBlk, 0, tmp, 0, index);
				}
				System.arraycopy(blk, 0, tmp, index, blk.length);
				int size = index + blk.length;
				index = 0;
				for (int i = 0; i < size; i++) {
					if (tmp[i] == 6) {
						if (seekStart) {
							// first entry carries the total entry count
							parseTagEntry(Arrays.copyOf(prevBlk, index));
							bks = blockCount - 1;
							seekStart = false;
							found = true;
							index = 0;
						} else {
							parseTagEntry(Arrays.copyOf(prevBlk, index));
							bks--;
							index = 0;
							if (bks == 0) {
								break;
							}
						}
					} else {
						prevBlk = ensureCapacity(prevBlk, index, index + 1);
						prevBlk[index++] = tmp[i];
					}
				}
			}
		}
		controlPort.closeStream(this, "INITRFTS");
	}
	
	private void parseTagEntry(byte[] b) {
		StringTokenizer stz = new StringTokenizer(new String(b), "\t");
		blockCount = new Integer(stz.nextToken()).intValue();
		Integer nb = new Integer(stz.nextToken());
		String name = stz.nextToken();
		fileNameTable.put(nb, name);
	}
	
	public String lookupName(Integer code) {
		String name = (String) fileNameTable.get(code);
		if (name == null) {
			name = code.toString();
		}
		return name;
	}

	private void readStatusLines(boolean firsttime,
			com.dalvivik.pma.codec.PrinterSession s) {
		byte[] tmp = new byte[1024];
		int index = 0;
		Object sid = null;
		statusLines = null;
		if (firsttime) {
			if (s.getSoftwareId() <= 4) {
				return;
			}
		}
		statusLines = new Vector();
		byte[] blk;
		controlPort.writeStream(this, "INITSTA1");
		s.sendBytes(new String("\u0007C").getBytes());
		while (controlPort.available(this, "INITSTA1") != 0) {
			blk = controlPort.readAll(this, "INITSTA1");
			tmp = ensureCapacity(tmp, index, index + blk.length);
			System.arraycopy(blk, 0, tmp, index, blk.length);
			index += blk.length;
		}
		if (index > 0 && tmp[index - 1] == 6) {
			index--;
		}
		for (int i = 0; i < index; i++) {
			if (tmp[i] == 9) {
				tmp[i] = 1;
			}
		}
		controlPort.closeStream(this, "INITSTA1");
		StringTokenizer stz = new StringTokenizer(new String(tmp, 0, index),
				"\u0001");
		while (stz.hasMoreElements()) {
			String statusLine = (String) stz.nextElement();
			statusLines.addElement(statusLine);
		}
	}

	/**
	 * Determine if a status token exists on the device.
	 * 
	 * @param s
	 *            status token
	 * @return true if a match of the specifed token is found.
	 */
	public boolean hasStatus(String s) {
		if (statusLines == null) {
			readStatusLines(false, link);
		}
		Enumeration e = statusLines.elements();
		while (e.hasMoreElements()) {
			if (s.equals(e.nextElement())) {
				return true;
			}
		}
		return false;
	}
	
	public int getFirmwareVersion() {
		if (statusLines == null) {
			readStatusLines(false, link);
		}
		Enumeration e = statusLines.elements();
		while (e.hasMoreElements()) {
			String s = e.nextElement().toString();
			if (s.startsWith(FIRMWARE_VERSION)) {
				int i = FIRMWARE_VERSION.length();
				int n = s.length();
				return Integer.parseInt(s.substring(i, n));
			}
		}
		return 0;
	}

	/**
	 * Determine if a status token exists on the device.
	 * 
	 * @param s
	 *            status token
	 * @param refresh - refresh flag
	 * @return true if a match of the specifed token is found.
	 */
	public boolean checkStatus(String s, boolean refresh) {
		if (refresh) {
			if (statusLines != null) {
				statusLines.removeAllElements();
			}
			this.statusLines = null;
		}
		return hasStatus(s);
	}

	/**
	 * Determine if the session link is ready.
	 * 
	 * @return true if the link reports ready.
	 */
	public boolean isReady() {
		return link.checkPasswordFormat() ? true : false;
	}

	private void determinePrinterType(com.dalvivik.pma.codec.PrinterSession s) {
		switch (initKeyData[0] - '0') {
		case 0:
			printerType = 0;
			break;
		case 1:
			printerType = 1;
			break;
		case 3:
			printerType = 2;
			break;
		case 4:
			printerType = 3;
			if (s.getVersionId() == 1) {
				printerType = 6;
			}
			break;
		case 5:
			printerType = 5;
			break;
		case 6:
			printerType = 4;
			break;
		case 7:
			printerType = 7;
			break;
		case 8:
			printerType = 8;
			break;
		default:
			printerType = -1;
		}
	}

	private void closeProcessor() {
		if (processor != null) {
			processor.stop();
			processor = null;
		}
	}

	/**
	 * Close the current link session.
	 */
	public void releasePort() {
		if (link != null) {
			link.closeSession();
			link = null;
		}
	}

	/**
	 * Set the poll interval.
	 * 
	 * @param time -
	 *            poll interval
	 */
	public void setTimeout(int time) {
		pollInterval = time;
	}

	/**
	 * @return the poll interval
	 */
	public int getPollInterval() {
		return pollInterval;
	}

	/**
	 * Send a user-supplied password to the printer; null sends blanks.
	 * 
	 * @param password -
	 *            user-supplied password
	 */
	public boolean sendName(String password) {
		boolean success = false;
		if (password == null) {
			success = link.changePassword("          ");
		} else {
			success = link.changePassword(password);
		}
		return success;
	}

	/**
	 * Send the L or M command to the printer.
	 * 
	 * @param isEast -
	 *            true sends L, false sends M
	 */
	public void setPrintingEnabled(boolean isEast) {
		if (isEast) {
			sendString("\u0015L");
		} else {
			sendString("\u0015M");
		}
	}

	/**
	 * Dispatch the given code on the calling thread.
	 * 
	 * @param n -
	 *            requested code
	 */
	public void setAddress(int n) {
		dispatchCode(n, true);
	}

	public void dispatchCode(int n, boolean immediate) {
		if (link != null) {
			if (immediate) {
				link.restartSessionDelayed(n);
			} else {
				new DelayedRestartThread(this, n).start();
			}
		}
	}

	/**
	 * Send download mode bytes to the printer
	 * 
	 * @param state -
	 *            label showing the countdown, may be null
	 * @param sid -
	 *            owner
	 */
	public boolean runDownload(JLabel state, Object sid) {
		if (isReady()) {
			post(24, "", 4);
			sendBytesTo(new byte[] { 
					14, 
					getModeCode(), 
					(byte) ('A' + getPrinterSize()) }, false, sid);
			setPortOpen(true);
			int n = getDownloadWaitSecs();
			while (n-- > 0) {
				PpmUtils.pause(1000L);
				if (state != null) {
					state.setText("T-" + n + "s");
				}
				post(29, "Download Wait " + n + "s", 0);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Mark reboot state of session. 
	 * 
	 * @param b - true to mark reboot
	 */
	public void setPortOpen(boolean b) {
		if (link != null) {
			link.setRebooted(b);
		}
	}

	public void closeSession(Object sid) {
		com.dalvivik.pma.codec.PrinterSession s = link;
		boolean success = true;
		if (s == null) {
			s = new com.dalvivik.pma.codec.PrinterSession(this);
			s.setPrinterProperties(getSessionInfo());
			success = s.connectPort();
		}
		
		if (success) {
			idleTimeout = Math.max (10, idleTimeout);
			post(16, getSessionName() + ".", 0);
			s.ctrlPort.sendData(new byte[] { 16 });
			s.setRebooted(true);
			if (s != link) {
				s.ctrlPort.closePort();
			} else {
				controlPort.resetPipes();
			}
		}
	}

	/**
	 * Open a reserved input stream.
	 * 
	 * @param sid - owner
	 * @param sesn - input stream identifier
	 */
	public boolean startTransfer(Object sid, String sesn) {
		controlPort.writeStream(sid, sesn);
		return true;
	}

	/**
	 * Close a reserved input stream.
	 * 
	 * @param sid - owner
	 * @param sesn - input stream identifier
	 */
	public void finishTransfer(Object sid, String sesn) {
		controlPort.closeStream(sid, sesn);
		PpmUtils.pause(1000L);
	}

	/**
	 * Call reserved stream's count input waiting, and return unread byte count.
	 * 
	 * @param sid - owner
	 * @param sesn - input stream identifier
	 */
	public int pollTransfer(Object sid, String sesn) {
		return controlPort.available(sid, sesn);
	}

	/**
	 * Consume all input waiting in a stream.
	 * 
	 * @param owner - client
	 * @param sesn - input stream identifier
	 * @return array of bytes read
	 */
	public byte[] readTransfer(Object owner, String sesn) {
		return controlPort.readAll(owner, sesn);
	}

	public byte readByte(Object owner, String iid) {
		return controlPort.readByte(owner, iid);
	}

	/**
	 * Blocking read the reserved stream idetified by source.
	 * 
	 * @param sid -
	 *            owner
	 * @param sesn -
	 *            input stream identifier
	 * @return byte read
	 * @throws IOException
	 */
	public int readStreamByte(Object sid, String sesn) throws IOException {
		return controlPort.getStream(sid, sesn).read();
	}

	/**
	 * Blocking read the reserved stream idetified by source.
	 * 
	 * @param sid -
	 *            owner
	 * @param sesn -
	 *            input stream identifier
	 * @param data -
	 *            buffer receiving the bytes
	 * @return number of bytes read
	 * @throws IOException
	 */
	public int readStreamBytes(Object sid, String sesn, byte[] data) throws IOException {
		return controlPort.getStream(sid, sesn).read(data);
	}

	public long getByteCount () {
		return link.ctrlPort != null ? link.ctrlPort.getByteCount () : -1;
	}

	/**
	 * Create a compound data block for uploading configuration data to printer.
	 * 
	 * @param config - encapsulation of data received from printer
	 */
	public byte[] buildConfigBlock(LinkConfigHandler config) {
		final int HEADER_SIZE = 320;
		final int ENTRY_COUNT = 8;
		final int NAME_SIZE = 39;
		final int ENTRY_SIZE = 40;
		byte[] b = null;
		if (config == null) {
			return b;
		}
		byte[] csb = config.requestData ("INITCFGV");
		byte[] nameBytes = config.requestData ("INITCFGN");
		if (csb != null && nameBytes != null) {
			b = new byte[HEADER_SIZE + csb.length];
			
			// values follow the header
			System.arraycopy (csb, 0, b, HEADER_SIZE, csb.length);

			for (int i = 0; i < ENTRY_COUNT; i++) {
				// header holds the names, each padded with a blank
				System.arraycopy (nameBytes, i * NAME_SIZE, b, i * ENTRY_SIZE, NAME_SIZE);
				
				b[i * ENTRY_SIZE + NAME_SIZE] = ' ';
			}
		}
		if (config.isStopped ()) {
			sendByteFlag ((byte) 27, false);
		}
		return config.isValidEntryData (b) ? b : null;
	}
	
	public void sendCommand (String cmd) {
		link.sendBytesOptional (new String ("\u000e" + cmd).getBytes(), false);
	}
	
	/**
	 * Allow client to recognize and label identified printer.
	 * 
	 * @return name associated with printer connection
	 */
	public String getSessionName() {
		return getSessionInfo() == null ? "" : getSessionInfo().getPrinterName();
	}

	/**
	 * Allow client to recognize and label unknown printer.
	 * 
	 * @return ip address associated with printer connection
	 */
	public String getLabel() {
		return getSessionInfo() == null ? "" : getSessionInfo().getIpAddress();
	}

	public PrinterMonitor getProcessor() {
		return processor;
	}

	public byte[] getInitKeyData() {
		return initKeyData;
	}

	public int getPrinterType() {
		return printerType;
	}
	
	public int getPointerIndex () {
		return pointerIndex;
	}
	
	/**
	 * Identify this object by user-supplied printer name.
	 * 
	 * @return name specified by user for connection
	 */
	public String toString() {
		return getSessionInfo().getPrinterName();
	}

	public PrinterSettings getSessionInfo() {
		return sessionInfo;
	}

	public void setSessionInfo(PrinterSettings printerSettings) {
		this.sessionInfo = printerSettings;
	}

	public void addObserver(Observer o) {
		super.addObserver(o);
		if (isTransferring()) {
			while (isTransferring()) {
				PpmUtils.pause(100L);
			}
		}
		if (o instanceof PrinterObserver) {
			if (link == null) {
				new ConnectThread(this).start();
			} else if (link.isRebooted()) {
				link.setSuspended (true);
				link.restartSession(false, 0);
			} else {
				link.setSuspended (true);
				if (link.isChanging ()) {
					post(9, "", 0);
				} else {
					post(19, "", 0);
				}
			}
		}
	}
	
	final void connect () {
		synchronized (this) {
			if (connecting) {
				return;
			}
			connecting = true;
		}
		cancelled = false;
		if (!openPort()) {
			link = null;
			post(15, getSessionName(), 4);
		} else {
			post(11, getSessionName(), 4);
			post(27, "", 0);
		}
		connecting = false;
	}

	public void onPortClosed(com.dalvivik.pma.codec.PrinterSession s) {
		if (s == link) {
			link = null;
		}
	}
	
	public void deleteObserver(Observer o) {
		removeObserverWithMode (o, observerMask);
	}

	public void removeObserverWithMode(Observer o, int mode) {
		super.deleteObserver(o);
		if (o instanceof PrinterObserver && link != null) {
			link.extendDeadline (mode);
			link.setSuspended (false);
			post(27, "", 0);
		}
	}

	public void activateLink(PrinterObserver job) {
		link.setSuspended (true);
	}

	public void dispatch(StatusMessage update) {
		if (update.code != 12 && cancelled) {
			return;
		}
		if (update.code == 25) {
			publish(update);
			closeProcessor();
			return;
		}
		postAsync(update);

		switch (update.code) {
		case 14:
		case 58:
			link = null;
			break;
		case 21:
			sendByte((byte) 2);
			break;
		}
	}

	public int getConnectionType() {
		return getSessionInfo().getAccessMethod();
	}

	public int getBaudRate2() {
		return getSessionInfo().getSerialSettings().getBaudRate();
	}

	public int getPrinterSize() {
		int timeout = getSessionInfo().getDownloadTimeout();
		switch (timeout) {
		case 10:
			timeout = 14;
			break;
		case 11:
			timeout = 19;
			break;
		case 12:
			timeout = 24;
			break;
		case 13:
			timeout = 29;
			break;
		case 14:
			timeout = 39;
			break;
		case 15:
			timeout = 49;
			break;
		case 16:
			timeout = 59;
			break;
		default:
			break;
		}
		return timeout;
	}

	public byte getStatusByte() {
		return getSessionInfo().getDownloadMode();
	}

	/**
	 * Identify the length of time to wait after starting a download.
	 * 
	 * @return delay in seconds
	 */
	public int getDownloadWaitSecs() {
		return getSessionInfo().getSessionTimeout();
	}

	public byte getModeCode() {
		int s = (byte) 'A';
		int con = getConnectionType();
		if (con == 2 || con == 4) {
			switch (getBaudRate2()) {
			case 4:
				s = (byte) 'C';
				break;
			case 5:
				s = (byte) 'D';
				break;
			default:
				s = (byte) 'E';
				break;
			}
		} else if (con == 3 || con == 5) {
			s = (byte) 'K';
		}
		return (byte) s;
	}

	public boolean equals(Object o) {
		String name = getSessionInfo().getPrinterName();
		if (o instanceof PrinterSession) {
			return this == o ? true : name.equals(((PrinterSession) o).getSessionName());
		}
		return false;
	}

	/**
	 * Send text immediately on behalf of an owner.
	 * 
	 * @param s - text to be written
	 * @param id - client requesting and receiving data
	 */
	public void sendText(String s, Object id) {
		sendBytesTo(s.getBytes(), true, id);
	}

	/**
	 * Send a string immediately, with no owner.
	 * 
	 * @param s -
	 *            control string
	 */
	public void sendString(String s) {
		sendBytesTo(s.getBytes(), true, null);
	}

	public void sendStringRaw(String s, boolean flush) {
		sendBytesTo(s.getBytes(), flush, null);
	}

	public void sendStringWithFlag(String s, boolean flush, Object id) {
		sendBytesTo(s.getBytes(), flush, id);
	}

	/**
	 * Send a single control byte immediately, with no owner.
	 * 
	 * @param c -
	 *            control byte
	 */
	public void sendByte(byte c) {
		sendBytesTo(new byte[] { c }, true, null);
	}
	
	public void sendByteTo(byte c, Object id) {
		sendBytesTo(new byte[] { c }, true, id);
	}

	public void sendByteFlag(byte b, boolean flush) {
		sendBytesFlag(new byte[] { b }, flush);
	}

	public void sendByteFull(byte b, boolean flush, Object id) {
		sendBytesTo(new byte[] { b }, flush, id);
	}

	public void sendBytes(byte[] bytes) {
		sendBytesTo (bytes, true, null);
	}

	public void sendBytesFlag(byte[] bytes, boolean flush) {
		sendBytesTo (bytes, flush, null);
	}

	public void sendBytesTo(byte[] bytes, boolean flush, Object id) {
		if (link == null) {
			return;
		}
		
		if (lockOwner != null && lockOwner != id) {
			post(22, "", 0);
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		if (link.isOpen()) {
			if (flush) {
				link.sendBytesOptional(bytes, true);
			} else {
				new CommandSendThread(this, bytes).start();
			}
		}
	}

	public void queueByte(byte b) {
		queueBytesTo(new byte[] { b }, null);
	}
	
	public void queueBytes (byte[] bytes) {
		queueBytesTo (bytes, null);
	}
	
	public void queueBytesTo (byte[] bytes, Object id) {
		if (link != null && (lockOwner == null || lockOwner == id)) {
			link.writeToPort (bytes);
		} else {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	public void cancel() {
		cancelled = true;
		post(12, "", 4);
	}

	public void setObserverMask(int i) {
		observerMask  = i;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}

	public void setSleepMode(boolean b) {
		link.setSkipKeepAlive(b);
	}

	public boolean writeRaw(byte[] data, Object id) throws IOException {
		if (id != lockOwner) {
			return false;
		}
		boolean success = false;

		if (link != null) {
			if (getConnectionType() != 0 && getConnectionType() != 1) {
				link.ctrlPort.sendData(data);
				success = true;
			} else {
				success = link.writeNic(data);
			}
		}
		return success;
	}

	public void flush() {
		if (link != null
				&& (getConnectionType() == 0 || getConnectionType() == 1)) {
			link.closeNic();
		}
	}

	public boolean isBusy() {
		return link == null ? false : link.isOpen();
	}
	
	public boolean isPortConnected () {
		return link.isRebooted ();
	}
	
	public boolean isInitializing () {
		return link != null ? link.isChanging () : connecting;
	}
	
	public boolean canConnect () {
		return checkConnectable (null);
	}
	
	public boolean checkConnectable (JFrame f) {
		if (link != null &&link.isChanging ()) {
			if (f != null) {
				JOptionPane.showMessageDialog(f, StatusCodes.SESSION_RESOURCES
										.getString("initializingPort"), 
									messages.getLabel("information"), 
									JOptionPane.INFORMATION_MESSAGE);
			}
			return false;
		}
		if (lockOwner != null) {
			if (f != null) {
				JOptionPane.showMessageDialog(f, StatusCodes.SESSION_RESOURCES
					.getString("sessionLocked"), 
					messages.getLabel("information"), 
					JOptionPane.INFORMATION_MESSAGE);
			}
			return false;
		}
		return true;
	}

	public boolean isTransferring() {
		return link == null ? false : link.isClosing();
	}

	public String queryConfig (String s) {
		return queryConfigData (s, null);
	}
	
	public String queryConfigData (String s, Object sid) {
		String result = "";
		JobWaiter jw = new JobWaiter(this);
		if (jw.waitForCompletion()) {
			ResponseListener rl = new ResponseListener(this);
			ResponseReader rr = new ResponseReader(rl, "INITPCFG", true);
			rr.start();
			sendText((char) 0x05 + s, sid);
			while (!rl.isClosed()) {
				PpmUtils.pause (100L);
			}
			rr.cancel();
			result = rl.getBuffer ();
			jw.abort(3);
		}
		if (result.length() == 0) {
			result = "No data captured";
		}
		return result;
	}

	public FlashFileEntry findFile(Object sid, String name, JLabel label) {
		Vector v = listFileEntries (sid, label);
		if (v == null || v.size() <= 0) {
			return null;
		}
		FlashFileEntry file = null;
		boolean found = false;
		for (Enumeration e = v.elements(); e.hasMoreElements() && !found;) {
			file = (FlashFileEntry) e.nextElement();
			found = file.getName().equals (name);
		}
		if (found) {
			byte[] data = readFile (name, sid, label);
			file.setData (data);
		} else {
			file = null;
			if (label != null) {
				label.setText (messages.getString ("fileNotFound"));
			}
		}
		return file;
	}

	public Vector listFiles (Object sid) {
		return listFileEntries (sid, null);
	}
	
	public Vector listFileEntries (Object sid, JLabel label) {
		Vector result = null;

		if (label == null) {
			label = new JLabel ();
		}
		JobWaiter wd = acquireSessionLock (sid, label);
		if (wd != null) {
			try {
				if (hasStatus(FLASH_UPLOAD_EXT)) {
					int version = getFirmwareVersion ();
					result = new Vector();
					ResponseBuffer rb = new ResponseBuffer(this, 1024);
					ReaderThread rt = new ReaderThread (rb, "INITFILU", 5000L);
					rt.start();
					label.setText (messages.getText ("uploadFlashInfo"));
					if (version < 2) {
						sendText (new String ("\u0015UH000"), sid);
					} else {
						sendText (new String ("\u0015UH001"), sid);
					}
					while (!rb.isDone()) {
						PpmUtils.pause (10L);
					}
					rt.cancel ();
					byte[] buffer = rb.takeBytes ();
					int i = 0;
					long n;
					byte b[] = new byte[255];
					String entry;
					DataInputStream is = new DataInputStream (new ByteArrayInputStream (buffer));
					is.read(b, 0, 4);
					int r = Integer.parseInt (new String(b, 0, 4));
					while (r-- > 0) {
						FlashFileEntry file = new FlashFileEntry();
						file.setLoader(this);
						i = 12;
						if (version < 2) {
							is.read(b, 0, i);
						} else {
							// newer firmware sends a two-digit name length first
							is.read(b, 0, 2);
							i = Integer.parseInt (new String (b, 0, 2));
							is.read(b, 0, i);
						}
						entry = new String(b, 0, i);
						file.setName(entry);
						is.read(b, 0, 8);
						n = Long.parseLong(new String(b, 0, 8), 16);
						file.setAddress(n);
						is.read(b, 0, 8);
						n = Long.parseLong(new String(b, 0, 8), 16);
						file.setTimestamp (n);
						is.read(b, 0, 8);
						n = Long.parseLong(new String(b, 0, 8), 16);
						file.setSize(n);
						if (!isExcludedFile(file.getName ())) {
							result.add(file);
						}
					}
					if (result.size() <= 0) {
						label.setText (messages.getString ("noFilesFound"));
					}
				} else {
					throw new Exception (messages.getString ("flashFileUploadNotSupported"));
				}
			} catch (Exception exception) {
				if (result != null) {
					result.removeAllElements();
					result = null;
				}
				label.setText(exception.getMessage());
			} finally {
				wd.detach();
			}
		}
		return result;
	}
	
	public boolean isExcludedFile (String name) {
		for (int i = 0; i < excludedFiles.length; i++) {
			if (name.equals (excludedFiles[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Upload the named flash file from the printer.
	 * 
	 * @param name -
	 *            file name
	 * @param sid -
	 *            owner
	 * @return file contents, or null on failure
	 */
	public byte[] downloadFile(String name, Object sid) {
		return readFile (name, sid, null);
	}

	public byte[] readFile(String name, Object sid, JLabel label) {
		byte[] result = null;

		if (label == null) {
			label = new JLabel ();
		}
		JobWaiter wd = acquireSessionLock (sid, label);
		if (wd != null) {
			try {
				int version = getFirmwareVersion ();
				ResponseBuffer rb = new ResponseBuffer(this, true, 10);
				ReaderThread rt = new ReaderThread (rb, "INITFILU", 5000L);
				rt.start();
				int size = name.length();
				if (version < 2) {
					if (size != 12) {
						if (size < 12) {
							while (name.length () < 12) {
								name += " ";
							}
						} else {
							name = name.substring (0, 12); // chop off excess
						}
					}
					sendStringWithFlag (new String ("\u0015UN" + name), label == null, sid);
				} else {
					size = name.length ();
					String s = size >= 10 ? "" + size : "0" + size;
					sendStringWithFlag (new String ("\u0015UL" + s + name), label == null, sid);
				}
				String labelPrefix = getSessionName() + ": [" + name + "] ";
				while (!rb.isDone()) {
					label.setText (labelPrefix + rb.size() + " bytes received.");
					PpmUtils.pause (50L);
				}
				label.setText (labelPrefix + rb.size() + " bytes received.");
				rt.cancel();
				result =  rb.takeBytes();
			} catch (Exception exception) {
				label.setText(exception.getMessage());
				result = null;
			} finally {
				wd.detach();
			}
		}
		return result;
	}

	public boolean deleteFile(String name, Object sid, JLabel label) {
		boolean result = false;

		if (label == null) {
			label = new JLabel ();
		}
		JobWaiter wd = acquireSessionLock (sid, label);
		if (wd != null) {
			try {
				int version = getFirmwareVersion ();
				int size = name.length();
				if (version > 0) {
					String s = size >= 10 ? "" + size : "0" + size;
					sendText (new String ("\u0015UD" + s + name), sid);
					result = true;
				} else {
					throw new Exception (messages.getString ("deleteFileUploadNotSupported"));
				}
			} catch (Exception exception) {
				label.setText(exception.getMessage());
			} finally {
				wd.detach();
			}
		}
		return result;
	}

	public boolean optimizeFileSystem(Object sid, JLabel label) {
		boolean success = false;
		if (label == null) {
			label = new JLabel ();
		}
		JobWaiter wd = acquireSessionLock (sid, label);
		if (wd != null) {
			try {
				int version = getFirmwareVersion ();
				if (version > 0) {
					label.setText ("Optimizing printer[ " + getSessionName() + "]");
					idleTimeout = Math.max (10, idleTimeout);
					post(26, getSessionName() + ".", 0);
					sendStringWithFlag (new String ("\u0015UO"), false, sid);
					link.setRebooted(true);
					success = true;
				} else {
					throw new Exception (messages.getString ("optimzeFileSystemNotSupported"));
				}
			} catch (Exception exception) {
				label.setText(exception.getMessage());
			} finally {
				wd.detach();
			}
		}
		return success;
	}

	public byte[] getFileSystemInfo(Object sid) {
		return loadFileSystemInfo(sid, null);
	}

	public byte[] loadFileSystemInfo(Object sid, JLabel label) {
		byte[] result = null;
		if (label == null) {
			label = new JLabel ();
		}
		String S = "Get flash file info - ";
		JobWaiter wd = acquireSessionLock (sid, label);
		if (wd != null) {
			try {
				if (getFirmwareVersion () > 1) {
					ResponseBuffer rb = new ResponseBuffer(this, 24);
					ReaderThread rt = new ReaderThread (rb, "INITFILI", 5000L);
					rt.start();
					sendStringWithFlag (new String ("\u0015UI"), true, sid);
					for (int i = 0; !rb.isDone();) {
						label.setText (S + "waiting" + ".....".substring (0, 1 + (++i / 10) % 5));
						PpmUtils.pause (50L);
					}
					rt.cancel ();
					result = rb.takeBytes ();
					label.setText (S + "completed.");
				} else {
					throw new Exception (messages.getString ("getFileSystemInfoNotSupported"));
				}
			} catch (Exception exception) {
				label.setText (S + exception.getMessage());
			} finally {
				wd.detach();
			}
		}
		return result;
	}

	public JobWaiter acquireSession(Object id) {
		return acquireSessionLock(id, null);
	}

	public JobWaiter acquireSessionLock(Object id, JLabel label) {
		if(id == null || id != lockOwner) {
			return null;
		}
		label = label == null ? new JLabel() : label;
		JobWaiter wd = new StatusLabelJobWaiter(this, this, label);
		label.setText(messages.getText("connecting"));
		if (!wd.waitForCompletion()) {
			return null;
		}
		return wd;
	}

	public void sendAbortJob(int type) {
		sendString(new String("\u000bJA"));
	}

	public void sendAddressRange(long oa, long oz) {
		sendString(new String("\u0015H"
						+ Long.toString(oa + 100000000l).substring(1)
						+ Long.toString(oz + 100000000l).substring(1)));
	}
	
	/**
	 * Identify the current interpreter or language engine version.
	 * 
	 * @return version number
	 */
	public int getQueueCount() {
		return link.getSoftwareId();
	}

	public void setAllowedIds(Vector v) {
		allowedIds = v;
	}

	public int getIdleTimeout() {
		return idleTimeout;
	}

	public synchronized boolean tryLock(Object owner) {
		if (this.lockOwner != null) {
			return this.lockOwner == owner;
		}
		this.lockOwner = owner;
		return this.lockOwner != null;
	}

	public void setIdleTimeoutFor(Object owner, int t) {
		if (lockOwner != owner) {
			return;
		}
		synchronized (this) {
			if(busy) {
				return;
			}
			idleTimeout = t;
			busy = true;
		}
		if (link != null) {
			link.extendDeadline (t);
		}
		if (idleTimeout == 0) {
			releaseLock ();
		} else {
			new LockTimeoutThread(this).start();
		}
	}
	
	final void releaseLock () {
		lockOwner = null;
		post(23, getSessionInfo().getPrinterName (), 4);
		busy = false;
	}
	
	public void setSupportedLevels (int[] ids) {
		supportedLevels = ids;
	}
	
	private boolean isAllowedId (int id) {
		if (allowedIds == null || allowedIds.size() == 0) {
			return true;
		}
		for (int i = 0; i < allowedIds.size(); i++) {
			if (((Integer) allowedIds.elementAt(i)).intValue() == id) {
				return true;
			}
		}
		return false;
	}
	
	public boolean connectWithDialog (JFrame f) {
		if (!checkConnectable (f)) {
			return false;
		}
		if (!isBusy ()) {
			new StatusDialog (f, 
					new StringBuffer()
						.append(messages.getLabel ("connecting"))
						.append(" [")
						.append(getSessionName ())
						.append("]")
						.toString(),
					messages.getString ("connecting"),
					this);
		}
		return true;
	}
	
	private int matchLevel (int version) {
		int level = -1;
		if (supportedLevels != null && supportedLevels.length != 0) {
			for (int i = 0; i < supportedLevels.length; i++) {
				if (version == supportedLevels[i]) {
					level = 0;
					break;
				}
				if (version > supportedLevels[i]) {
					level = 1;
				}
			}
		} else {
			level = 0;
		}
		return level;
	}
}

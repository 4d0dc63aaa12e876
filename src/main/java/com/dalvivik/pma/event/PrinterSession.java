package com.dalvivik.pma.event;

import com.dalvivik.pma.cfg.ConfigurationHandler;
import com.dalvivik.pma.connection.ConnectionStates;
import com.dalvivik.pma.ctrlport.ByteCapture;
import com.dalvivik.pma.ctrlport.ControlPortReader;
import com.dalvivik.pma.ctrlport.QueryThread;
import com.dalvivik.pma.ctrlport.ResponseCollector;
import com.dalvivik.pma.ctrlport.StringCapture;
import com.dalvivik.pma.products.PrinterStatusDialog;
import com.dalvivik.pma.util.FlashImage;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Manages the communications channel to a printer. Owner-restricted methods
 * only execute for the owner claimed through tryClaimOwner(); any messages
 * are passed back via the observer pattern.
 */
public class PrinterSession extends AsyncObservable implements PrinterConstants, ConnectionStates {
	/**
	 * Status keys reported by the printer.
	 */
	public static final String FLASH_UPLOAD_KEY    = "FFUPLD";
	public static final String FLASH_UPLOAD_EXT_KEY = "FFUPLD_EXT";
	public static final String FLASH_VERSION_KEY   = "FFVER";
	public static final String MENU_EXT1_KEY       = "MNUX1"; 
	public static final String PPM_MSG_CTL_KEY = "PPM_MSG_CTL";
	public static final String SPEED_KEYS_KEY = "SPDKYS";
	public static final String NIC_AUTO_KEY   = "NICAUTO";
	public static final String USER_FILTERS_KEY = "UFLTS";
	public static final String CUSTOM_PASSWORD_KEY = "CSTPWD";
	public static final String NIC_COMPAT_KEY = "NICCOMP";
	public static final String MENU_LOCK_KEY   = "MENULOCK";
	public static final String RULES_DEFAULT_KEY = "RULES_D";
	public static final String RULES_SET_KEY = "RULES_S";
	public static final String RFID_EXT_KEY = "RFID_EXT";
	public static final String ECFG_DOWNLOAD_KEY = "ECFGDWN";
	public static final String PROFILER_KEY = "PROFILER";
	public static final String PROFILER_V2_KEY = "PROFILERV2";
	public static final String UTF8_DOWNLOAD_KEY = "DLUTF8";
	public static final String T5_RES_KEY = "T5rES";
	public static final String PRINTER_INFO_KEY = "PRTINFO";

	
	static ResourceUiFactory bundle = new ResourceUiFactory('e',"com.dalvivik.pma.resources.Maint");
	public static final String[] skippedFiles = {"EthDLoad    ","WLanLoad    "};

    /** Associated reader/writer stream. */
    private com.dalvivik.pma.connection.PrinterSession port;
    /** Control channel of the open session. */
    private ControlPortReader channel;

    private byte[] flashImage = null;
    private byte pointerCode = (byte)0;
    private int printerType = -1;
    private int statusCode = 0;
    public  static final byte TYPE_CODE_0 = (byte)0;
    public  static final byte TYPE_CODE_1 = (byte)'1';
	public  static final byte TYPE_CODE_2 = (byte)'2';
	public  static final byte TYPE_CODE_3 = (byte)'3';
    public  static final byte TYPE_CODE_4 = (byte)'4';
    public  static final byte TYPE_CODE_5 = (byte)'5';
    private Vector allowedIds = null;
    private int modeCode;
    private int[] allowedCodes = null;
    private int observerFlags = 3;
    /** The host object.*/
    private Object owner = null;
    private boolean countdownActive = false;
    private int countdownSeconds = 0;
    private PrinterStatus pollTimer = null;
    private PrinterConfig printerInfo;
    private boolean connecting = false;
    private boolean cancelled = false;
    private Hashtable tokenMap = new Hashtable();
    private PrinterInfo sessionState = null;
	private int expectedCount;
	private Vector fileList = null;
	
  public PrinterSession(PrinterConfig info) {
  	 printerInfo = info;
  }

	private boolean openSession() {
		com.dalvivik.pma.connection.PrinterSession sess
			= new com.dalvivik.pma.connection.PrinterSession(this);
		sess.setPassword(getPrinterInfo().getFormattedRootPassword());
		sess.setPrinterProperties(getPrinterInfo());
		if (!sess.openSession())
			return false;

		// we'll communicate through the base channel usually
		channel = sess.commandThread;

		// request the flash image and get the type code -- we'll need it for everything else
		loadInitKeys(sess);
		detectPrinterType(sess);
		if (printerType == -1) {
			postCode(56);
			sess.closeSession();
			return false;
		}
		if ((printerType == 10 && getModeCode() != 5) || (printerType != 10 && getModeCode() == 5)) {
			postCode(54);
			sess.closeSession();
			return false;
		}
    int temp = checkAllowedCode(sess.getSoftwareId());
		if (temp != 0) {
			postCode(temp < 0 ? 55 : 56);
			sess.closeSession();
			return false;
		}
    if (cancelled) {
			sess.closeSession();
			return false;
    }
		loadStatusList(true, sess);
		computeStatusCode();
		
		pollTimer = new PrinterStatus(this);

		if (printerType==3
			|| printerType==6 || printerType==9 || printerType==10)
				pollTimer.setExtended(true);

		// don't publish the port until it's actually open
		port = sess;
		sessionState = PrinterInfo.fetch(this);
		return true;
	}

	private void loadInitKeys(com.dalvivik.pma.connection.PrinterSession sess) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
		byte[] temp=null;
		int index = 0;

		// request the flash image
		channel.write(this, "INITKEYM");
		channel.write(this, "INITPTRM");
		sess.writeByteDelayed((byte)3);

		// older firmware sends until no bytes remain, newer firmware
		// terminates the image with an ACK

		if(sess.getSoftwareId() <= 3) {
		  while (channel.available(this,"INITKEYM") != 0) {
			  temp = channel.readAvailable(this,"INITKEYM");
			  buffer.write(temp, 0, temp.length);
		  }
		  index = buffer.size();
		} else {

		  do {
			  temp = channel.readAvailable(this,"INITKEYM");
			  buffer.write(temp, 0, temp.length);

		  } while (temp[temp.length-1] != 6);
		  index = buffer.size() - 1;    // strip off the last character


			if (channel.available(this, "INITPTRM") != 0) {
				// We have the pointer/connection code sent by the ctrl_c
			  temp = channel.readAvailable(this, "INITPTRM");
			  pointerCode = temp[0];
			}
	  }

		channel.flush(this, "INITPTRM");
		channel.flush(this, "INITKEYM");

		flashImage = new byte[index];
		System.arraycopy(buffer.toByteArray(), 0, flashImage, 0, index);
	}
	
	public void loadTokenTable() {
		 byte[] temp = new byte[50];
		 byte[] work = new byte[2048];
 		 int seconds = 30;
		 int index = 0;
		 int numLabels = 255;
		 boolean headerSeen = true;
		 boolean flushed = false;
		 
		 channel.write(this, "INITRFTS");
		 sendText(new String("\u0015R"), false);
	
		 long tsMax = System.currentTimeMillis() + seconds * 1000;
		 while ((System.currentTimeMillis() <= tsMax) && numLabels > 0) 
		 {
			 if (channel.available(this, "INITRFTS") > 0) 
			 {
				 byte[] bytes = channel.readAvailable(this, "INITRFTS");
				 if (flushed)
					 tsMax = System.currentTimeMillis() + seconds * 1000;
				 if (work.length < index + bytes.length)
					 work = new byte[index + bytes.length];
				 // clear the work array
				 for (int i = 0; i < work.length; i++) work[i] = 0;
	
				 // move anything left in temp array to work array
				 if (index > 0) {
					 System.arraycopy(temp, 0, work, 0, index);
				 }
	
				 // append new byte array to work array
				 System.arraycopy(bytes, 0, work, index, bytes.length);
	
				 // determine the upper bound of the work array
				 int bound = index + bytes.length;
				 index = 0;
	
				 for (int i = 0; i < bound; i++) 
				 {
					 if (work[i] == 6) 
					 {
						 if (headerSeen) 
						 {
							 parseTokenEntry(Arrays.copyOf(temp, index));
							 numLabels  = expectedCount - 1;
							 headerSeen = false;
							 flushed = true;
							 index = 0;
						 } 
						 else 
						 {
							 parseTokenEntry(Arrays.copyOf(temp, index));
							 numLabels--;
							 index = 0;
							 if (numLabels == 0)
								 break;
						 }
					 } 
					 else {
						 if (index >= temp.length)
							 temp = Arrays.copyOf(temp, temp.length * 2);
						 temp[index++] = work[i];
					 }
				 }
			 } 
			 else
				 PpmUtils.pause(10L);
		 }
		 channel.flush(this, "INITRFTS");
	}

	private void parseTokenEntry(byte[] temp) {
		// read in the entry
		StringTokenizer st = new StringTokenizer(new String(temp), "\t");
		expectedCount = new Integer(st.nextToken()).intValue();
		Integer key = new Integer(st.nextToken());
		String value = st.nextToken();
		tokenMap.put(key, value);
	}
	
	public String lookupToken(Integer token) {
		// lookup the token value and return it
		String desc = (String) tokenMap.get(token);
		if (desc == null)
			desc = token.toString();
		return (desc);
	}
	
	private void loadStatusList(boolean isStartupLoad, com.dalvivik.pma.connection.PrinterSession sess) {
		ByteArrayOutputStream received = new ByteArrayOutputStream(1024);
		byte[] buffer;
		int index = 0 ;
		byte[] temp=null;
		fileList = null;

		if (isStartupLoad && sess.getSoftwareId() < 4)
				return;

		fileList = new Vector();

		channel.write(this, "INITSTA1");
		sess.writeBytesDelayed(new String("\u0007C").getBytes());
		while (channel.available(this, "INITSTA1") != 0) {
			temp = channel.readAvailable(this, "INITSTA1");
			received.write(temp, 0, temp.length);
		}
		buffer = received.toByteArray();
		index = buffer.length;

		// strip off the last character
		if (index > 0 && buffer[index-1] == 6)
			index--;

		for (int i = 0; i < index; i++)
		if (buffer[i] == 9) buffer[i] = 1;

		channel.flush(this, "INITSTA1");
		StringTokenizer st = new StringTokenizer(new String(buffer, 0, index), "\u0001");
		while (st.hasMoreElements()) {
			String val = (String) st.nextElement();
			fileList.addElement(val);
		}
	}

	/**
	 * Use cached data to determine if a status value is active.
	 * @param token Status variable name.
	 * @return flag indicating if current status code is active
	 */
	public boolean hasStatus(String token) {
		boolean found = false;

		if (fileList==null)
		   loadStatusList(false, port);

		for (Enumeration e = fileList.elements(); !found && e.hasMoreElements(); )
			found = token.equals(e.nextElement());

		return (found);
	}
	
	/**
	 * Returns true if the printer reports UTF-8 download support.
	 */
	public boolean supportsUtf8() {
		boolean supported = false;
		if (hasStatus(UTF8_DOWNLOAD_KEY)) {
			supported = true;
		}
		
		return supported;
	}

	/**
	 * Return current firmware version/identifier.
	 * @return firmware version, or 0 if not reported
	 */
	public int getFirmwareVersion() {
		int value = 0;
		String version = null;

		if (fileList==null)
		   loadStatusList(false, port);

		for (Enumeration e = fileList.elements(); e.hasMoreElements(); ) {
			version = e.nextElement().toString();
			if (version.startsWith(FLASH_VERSION_KEY)) {
			  value = Integer.parseInt(version.substring(FLASH_VERSION_KEY.length(), version.length()));
			  break;
			}
		}

		return (value);
	}
	
	private void computeStatusCode() {

		statusCode = 0;

		switch(printerType) {
			case 0:
			case 1:
				statusCode = 0x58;
			break;

			case 2:
				statusCode = 0x54;
			break;

			case 3:
			case 6:
				statusCode = 0x50;
			  if(getPointerCode() == 0x34)
				  statusCode = 0x43;
			  if (fileList != null && hasStatus(T5_RES_KEY))
				  statusCode = 0x53;
			break;

			case 4:
				statusCode = 0x55;
			break;

			case 5:
				statusCode = 0x56;
			break;

			case 7:
			case 8:
				statusCode = 0x48;
			break;

			case 9:
			case 10:
				statusCode = 0x42;
			break;
		}
	}

	public int getStatusCode() {
		return statusCode;
	}
	
	public boolean hasStatusFresh(String key, boolean refresh) {
		// reset the list to be empty and reload if refresh flag is true
		if (refresh) {
			if (fileList != null)
				fileList.removeAllElements();
			fileList = null;
		}

		// call the other hasStatus method
		return ( hasStatus(key) );
	}

	/**
	 * Returns the result of the session's password check.
	 *
	 * @return flag indicating if the user can send
	 */
	public boolean canSend() {
		return (port.checkPassword());
	}

	private void detectPrinterType(com.dalvivik.pma.connection.PrinterSession sess) {
		// map the first digit of the flash image to a printer type
		switch (Character.getNumericValue((char)flashImage[0]))
		{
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
				if (sess.getVersionId()==1)
					printerType = 6;
				break;
			case 5:
				printerType = 5;
				break;
			case 6:
				printerType = 4;
				break;
			case 7:
				printerType= 7;
				break;
			case 8:
				printerType= 8;
				break;
			case 9:
				printerType= 9;
				break;
			case 10:
				printerType=10;
				break;
			default:
				printerType = -1;
		}
	}

	/** Stop all status polling threads. */
	private void stopPoll() {
		if (pollTimer != null) {
		   pollTimer.stopPollers();
		   pollTimer = null;
		}
	}

	/**
	 * Terminate the control port connection.
	 */
	public void closePort() {
		// just kill the session
		if (port != null) {
			port.closeSession();
			port = null;
		}
	}

	/**
	 * Set the current mode of operation, used in validity testing.
	 * @param mode Mode code.
	 */
	public void setModeCode(int mode) {
		modeCode = mode;
	}

	/**
	 * Return the current mode of operation, used in validity testing.
	 * @return Mode code.
	 */
	public int getModeCode() {
		return (modeCode);
	}

	public boolean sendLongCommand(final String cmd) {
		boolean sent;
		if (cmd==null)
			sent = port.changePassword("          ");
		else
			sent = port.changePassword(cmd);

		return sent;
	}

	public void setFrontPanelLock(boolean locked) {
		if (locked)
			sendCommand("\u0015L");
		else
			sendCommand("\u0015M");
	}

	/**
	 * Send a code to the open session.
	 * @param code Code value.
	 */
	public void sendCode(int code) {
		sendCodeMode(code, true);
	}

	/**
	 * Send a code to the open session, optionally threaded.
	 * @param code Code value.
	 * @param wait Flag indicating if wait required.
	 */
	public void sendCodeMode(final int code, boolean wait) {
		if (port != null) {
			if (wait) port.reconnectDefault(code);
			else {
			  new Thread() {
			  	public void run() {
						port.reconnectDefault(code);
			  	}
				} .start();
			}
		}
	}
	
	public boolean waitForDownload(JLabel label, Object host) {
		int i;

		if (!canSend()) return(false);

		postMessage(24,"",4);
		sendBytesOwned(new byte[]
		  {14, getInterfaceLetter(), (byte)('A'+getRetryDelay())}, false, host);
		setDeviceReady(true);

		for (i=getWaitSeconds(); i-- > 0; ) {
			PpmUtils.pause(1000L);

			if (label != null)
				label.setText("T-" + i + "s");

			postMessage(29,"Download Wait " + i + "s", 0);
		}

		return (true);

	}

	public void setDeviceReady(boolean state) {
		if (port!= null)
			port.setRebooted(state);
	}

	public void restartSession(boolean attempt) {
		boolean opened = true;
		com.dalvivik.pma.connection.PrinterSession sess = port;

		// if port is not yet open, attempt to open and shut it down
		if (port==null) {
			sess = new com.dalvivik.pma.connection.PrinterSession(this);
			sess.setPrinterProperties(getPrinterInfo());
			if (attempt)
				opened = sess.openSession();
			else
				opened = sess.openPort();
		}

		try { Thread.sleep(3000); } catch (InterruptedException ex) { }

		if (opened) {

			int seconds = 10;
			countdownSeconds = Math.max(seconds, countdownSeconds);
			sess.ctrlPort.sendBytes((new byte[] { 16 }));
			sess.setRebooted(true);
			postMessage(16, getPrinterName() + ".", 0);

			if (attempt)
				sess.reconnectDefault(0);

			// close session if it was opened locally, otherwise just reset the channel
			if (sess != port) {
				if (attempt)
					sess.closeSession();
				else
					sess.ctrlPort.closePort();
			} else
				channel.resetBuffer();
		} 
		else 
		{
			// post offline status message if the reboot didn't succeed
			postMessage(15, getPrinterName() + ".", 0);
		}
	}

	/**
	 * Invoke an asynchronous transport thread.
	 * @param host Controlling object.
	 * @param id Client role (INITSTA1, INITFILU, etc.)
	 * @return always true
	 */
	public boolean startTransfer(Object host, String id) {
		channel.write(host, id);
		return (true);
	}

	/**
	 * Close down a transport thread.
	 * @param host Controlling object.
	 * @param id Client role (INITSTA1, INITFILU, etc.)
	 */
	public void finishTransfer(Object host, String id) {
		channel.flush(host, id);
		PpmUtils.pause(1000L);
	}

	/**
	 * Return the count of currently available bytes.
	 * @param host Controlling object.
	 * @param id Client role (INITSTA1, INITFILU, etc.)
	 * @return byte count
	 */
	public int availableBytes(Object host, String id) {
		return (channel.available(host, id));
	}

	/**
	 * Return all currently available bytes.
	 * @param host Controlling object.
	 * @param id Client role (INITSTA1, INITFILU, etc.)
	 * @return available bytes
	 */
	public byte[] readBytes(Object host, String id) {
		return (channel.readAvailable(host, id));
	}

	/**
	 * Return one byte from the buffer.
	 * @param host Controlling object.
	 * @param id Client role (INITSTA1, INITFILU, etc.)
	 * @return byte value
	 */
	public byte readByte(Object host, String id) {
		return (channel.readByte(host, id));
	}

	/**
	 * Provides option to work with the underlying InputStream.
	 * @param host Controlling object.
	 * @param id Client role (INITSTA1, INITFILU, etc.)
	 * @return byte value (-1 at endpoint, blocks for data)
	 * @throws java.io.IOException on any read error
	 */
	public int readOneByte(Object host, String id) throws IOException {
		return (channel.getStream(host, id).read());
	}

	/**
	 * Fill the buffer with available bytes from the stream.
	 * @param host Controlling object.
	 * @param id Client role (INITSTA1, INITFILU, etc.)
	 * @param buf target byte array
	 * @throws java.io.IOException on any read error
	 * @return total bytes read, or -1 at end of stream
	 */
	public int readBytesInto(Object host, String id, byte[] buf) throws IOException {
		return (channel.getStream(host, id).read(buf));
	}

	/**
	 * Accessor to get current (or recent) byte I/O total.
	 * @return current byte count (or -1 if there is no control port)
	 */
	public long getBytesRead() {
		return ( (port.ctrlPort!=null) ? port.ctrlPort.getByteCount() : -1);
	}

	public byte[] buildConfigBlob(ConfigurationHandler target) {
		byte[] blob = null;
		if (target == null) return (blob);

		// send commands to get values into byte arrays
		byte[] version = target.readConfig("INITCFGV");
		byte[] names = target.readConfig("INITCFGN");
		if (version != null && names != null) {
			blob = new byte[320 + version.length];

			// move version sequence into raw array
			System.arraycopy(version, 0, blob, 320, version.length);
			// copy 39 ascii chars of each keyword followed by a space into 40-byte slots
			for (int i = 0; i < 8; i++) {
				System.arraycopy(names, i * 39, blob, i * 40, 39);
				blob[39 + i * 40] = ' ';
			}
		}

		// abort old session if necessary
		if (target.isAborted())
			sendByteMode((byte) 27, false);

		return (target.parseRecords(blob) ? blob : null);
	}

	/**
	 * Send a command string prefixed with ctrl-N.
	 * @param str UI string
	 */
	public void sendEscapedCommand(final String str) {
		port.writeBytesOptional(('\u000e' + str).getBytes(), false);
	}

 	public String getPrinterName() {
		return (  (getPrinterInfo()==null) ? "" : getPrinterInfo().getPrinterName()  );
	}

	public String getPrinterId() {
		return (  (getPrinterInfo()==null) ? "" : getPrinterInfo().getIpAddress()  );
	}

	public PrinterStatus getPollTimer() {
		return (pollTimer);
	}

	/**
	 * Get the current 'flash image' returned by printer.
	 */
	public byte[] getFlashImage() {
		return(flashImage);
	}

	public int getPrinterType() {
		return (printerType);
	}

	public int getPointerCode() {
		return (pointerCode);
	}

	public String toString() {
		return ( getPrinterInfo().getPrinterName() );
	}

  public PrinterInfo getSessionState() {
  	return (sessionState);
  }

	public PrinterConfig getPrinterInfo() {
		return printerInfo;
	}

	public void setPrinterInfo(PrinterConfig profile) {
		printerInfo = profile;
	}

  /**
	 * Connects a new external observer.
	 * @param ob the new observer
	 */
	public void addObserver(Observer ob) {
		super.addObserver(ob);
		if (isOperationPending()) {
			while (isOperationPending())
				PpmUtils.pause(100L);
		}
		if (ob instanceof PrinterObserver) {
			if (port==null) {
				new Thread() {
				  public void run() {
				    connectAsync();
				  }
				} .start();
			} else if(port.isRebooted()) {
				port.setPaused(true);
	      port.reconnect(false, 0);
			} else {
				port.setPaused(true);
				if (port.isReconnecting())
					postMessage(9,"",0);
				else
					postMessage(19,"",0);
			}
		}
	}
	
	// run session open on an async thread
	private void connectAsync() {
		// filter out duplicate requests
		synchronized(this) {
			if (connecting)
				return;
			else
				connecting = true;
		}
	
		// logon to session and and open control/output channel
		cancelled = false;
		if (openSession()) 
		{
			postMessage(11,getPrinterName(),4);
			postMessage(27,"",0);
		} 
		else 
		{
			// if the open attempt fails, send a disconnect notice
			port = null;
			postMessage(15,getPrinterName(),4);
		}
		connecting = false;
	}


	// drop the port only if the caller is the current session
	public void releasePortIfCurrent(com.dalvivik.pma.connection.PrinterSession caller) {
		if (caller == port) 
			port = null;
	}
  
  /**
	 * Disconnect the observer from session events.
	 * @param ob
	 */
	public void deleteObserver(Observer ob) {
		detachObserver(ob, observerFlags);
	}

	/**
	 * Disconnect the observer from session events.
	 *
	 * @param ob
	 * @param seconds idle timeout passed to the session
	 */
	public void detachObserver(Observer ob, int seconds) {
		super.deleteObserver(ob);
		if (ob instanceof PrinterObserver && port != null)
		{
			port.extendIdleTimeout(seconds);
			port.setPaused(false);
			postMessage(27,"",0);
		}
	}

	public void setSessionReady(PrinterObserver po) {
		port.setPaused(true);
	}

	// pauses or resumes the open port's idle close while a caller drives the printer
	public void setReadsPaused(boolean paused) {
		if (port != null)
			port.setPaused(paused);
	}
	
	@Override
	public void onMessage(Message msg) {
		if (msg.type != 12 && cancelled)
			return;
		if (msg.type == 25) 
		{
			postSync(msg);	// deliver synchronously, then stop polling
			stopPoll();
			return;
		}
		postAsync(msg);
		switch (msg.type) 
		{
			case 14:
			case 58:
				// throw out the session so it can be reopened on the next observer request
				port = null;
				break;

			case 21:
				sendByte((byte) 2);
				break;
		}
	}

	public int getInterfaceType() {
		return ( getPrinterInfo().getAccessMethod() );
	}

	public int getBaudRate2() {
		return ( getPrinterInfo().getSerialSettings().getBaudRate() );
	}

	public int getRetryDelay() {
		int code = getPrinterInfo().getDownloadTimeout();
		switch(code) {
			case 10:
				code = 14;
			break;
	
			case 11:
				code = 19;
			break;
	
			case 12:
				code = 24;
			break;
	
			case 13:
				code = 29;
			break;
	
			case 14:
				code = 39;
			break;
	
			case 15:
				code = 49;
			break;
	
			case 16:
				code = 59;
			break;
		}
		return (code);
	}

	public byte getByteFlags() {
	   return (getPrinterInfo().getDownloadMode());
	}
	
	public int getWaitSeconds() {
		return (getPrinterInfo().getSessionTimeout());
	}

	public byte getInterfaceLetter() {
		int type = getInterfaceType();

		int interfaceLetter = 65;
		if (type==2 || type==4) {
			switch (getBaudRate2()) {
				case 4:
					interfaceLetter = 67;
					break;
				case 5:
					interfaceLetter = 68;
					break;
				default:
					interfaceLetter = 69;
					break;
			}
		} else if (type==3 || type==5)
			interfaceLetter = 75;

		return ((byte) interfaceLetter);
	}

	public boolean equals(Object obj) {
		String id = getPrinterInfo().getPrinterName();

		if (!(obj instanceof PrinterSession))
			return false;
		else 
		{
			if (this != obj && !id.equals(((PrinterSession)obj).getPrinterName()))
				return false;
		}
		return true;
	}

	public void sendLocked(String cmd, Object host) {
		sendBytesOwned(cmd.getBytes(), true, host);
	}
	
	public void sendCommand(String cmd) {
		sendBytesOwned(cmd.getBytes(), true, null);
	}

	public void sendText(String text, boolean optional) {
		sendBytesOwned(text.getBytes(), optional, null);
	}

	public void sendTextOwned(String text, boolean optional, Object host) {
		sendBytesOwned(text.getBytes(), optional, host);
	}

	public void sendByte(byte code) {
		sendBytesOwned(new byte[] { code }, true, null);
	}

	public void sendByteOwned(byte code, Object host) {
		sendBytesOwned(new byte[] { code }, true, host);
	}

	public void sendByteMode(byte code, boolean wait) {
		sendBytesMode(new byte[] { code }, wait);
	}

	public void sendByteModeOwned(byte code, boolean wait, Object host) {
		sendBytesOwned(new byte[] { code }, wait, host);
	}

	public void sendBytes(byte[] b) {
		sendBytesOwned(b, true, null);
	}

	public void sendBytesMode(byte[] b, boolean wait) {
		sendBytesOwned(b, wait, null);
	}

	public void sendBytesOwned(final byte[] data, boolean wait, Object host) {
		if (port == null) return;
		if (owner != null && owner!=host) {
			postMessage(22,"",0);
			Toolkit.getDefaultToolkit().beep();
			return;
		} else if (port.isSessionOpen()) {
			if (wait)
				port.writeBytesOptional(data, true);
			else {
			  new Thread() {
			  	 public void run() {
  		       port.writeBytesOptional(data, false);
 			  	 }
  		  } . start();
			}
		}
	}

	public void writeByte(byte data) {
		writeBytesOwned(new byte[] { data }, null);
	}

	public void writeBytes(byte[] data) {
		writeBytesOwned(data, null);
	}

	public void writeBytesOwned(byte[] data, Object host) {
		if (port==null || ((owner != null) && (host != owner)))
			Toolkit.getDefaultToolkit().beep();
		else
		  port.writeRaw(data);
	}
	
	public void cancelOperation() {
		// flag for current operation to just return
		cancelled = true;
		// notify observers of the cancellation
		postMessage(12,"",4);
	}
	
	/**
	 * Sets the idle timeout used when an observer is detached.
	 * @param type timeout value
	 */
	public void setObserverFlags(int type) {
		observerFlags = type;
	}
	
	public boolean isCancelled() {
		return (cancelled);
	}
	
	public void setTryMode(boolean suppressed) {
		port.setKeepAliveSuppressed(suppressed);
	}
	
	/**
	 * Send bytes to the port if host is owner.
	 * @param buf bytes to send
	 * @param host the key
	 * @throws IOException port access failure
	 * @return flag indicating if the bytes were sent
	 */
	public boolean sendOwned(byte[] buf, Object host) throws IOException {
		boolean sent = false;

		if (host != owner)
			return (sent);
		else {
			if (port != null) {
				if (getInterfaceType()==0 || getInterfaceType()==1)
					sent = port.writeNicBytes(buf);
				else {
					port.ctrlPort.sendBytes(buf);
					sent = true;
				}
			}
		}
		return (sent);
	}
	
	public void flushPort() {
		if (port != null 
			&& (getInterfaceType()==0 || getInterfaceType()==1))
				port.closeNicPort();
	}

	public boolean isPortOpen() {
		return (port==null ? false : port.isSessionOpen());
	}
	
	public boolean isSessionBusy() {
		return (port.isRebooted());
	}
	
	public boolean isBusy() {
		return (port != null ? port.isReconnecting() : connecting);
	}
	
	public boolean canUseSession() {
	  return (checkSessionAvailable(null));
	}
	
	/**
	 * This method will check if the session is available for commands
	 * @param parent The parent GUI
	 * @return true if session is available
	 */
	public boolean checkSessionAvailable(JFrame parent) {
		// refuse while the port is reconnecting or the session is owned
		if (port != null && port.isReconnecting()) {
			if (parent != null)
		    JOptionPane.showMessageDialog(parent,
			    SESSION_RESOURCES.getMessage("initializingPort"),
			    bundle.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
			return (false);
		} else if (owner != null) {
			if (parent != null)
		      JOptionPane.showMessageDialog(parent,
			    SESSION_RESOURCES.getMessage("sessionLocked"),
			    bundle.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
			return (false);
		}
		return (true);
	}
	
	public boolean isOperationPending() {
		return (port==null ? false : port.isClosing());
	}

	public String queryConfig(String keyword) {
		return (queryConfigOwned(keyword, null));
	}
	
	/**
	 * Query a configuration keyword and wait for the response.
	 * @param keyword keyname
	 * @param host locking object
	 * @return captured response, or "No data captured"
	 */
	public String queryConfigOwned(String keyword, Object host) {
		String resp = "";
		PrinterWaiter wot = new PrinterWaiter(this);
		if (wot.waitForCompletion()) 
		{
			StringCapture cap = new StringCapture(this);
			ResponseCollector rc = new ResponseCollector(cap, "INITPCFG", true);
			rc.start();

			// just transport the get command
			sendLocked('\u0005' + keyword, host);

			// wait for capture or configuration timer to time out
			while (! cap.isDone())
				PpmUtils.pause(100L);

			rc.finish();
			resp = cap.getCaptured();
			wot.abort(3);
		}
		if (resp.length()==0)
			resp = "No data captured";
		return (resp);
	}
	
	/**
	 * Upload a single flash file from the printer, looked up in the
	 * printer's flash file list.
	 * @param host current session owner
	 * @param name flash filename
	 * @param label optional UI feedback label
	 * @return the matching entry with its data, or null
	 */
	public FlashImage downloadFile(Object host, String name, JLabel label) {

		Vector fileSet = listFlashFiles(host, label);

		FlashImage fileEntry = null;
		if ( (fileSet != null) && (fileSet.size() > 0) ) {

			boolean found=false;

			for (Enumeration e = fileSet.elements(); e.hasMoreElements() && !found;) {
				fileEntry = (FlashImage)e.nextElement();
				found = fileEntry.getName().equals(name);
			}
			if (found)
				fileEntry.setData(readFileBytes(name, host, label, false));
			else {
				fileEntry = null;
				if (label != null)
					label.setText(bundle.getMessage("fileNotFound"));
			}
		}

		return (fileEntry);
	}
	
	/**
	 * Upload all flash file information from a PMA-enabled printer.
	 * @param host locking object
	 * @return fvList Vector of FlashImage entries
	 */
	public Vector listFiles(Object host) {
		return (listFlashFiles(host, null));
	}

	/**
	 * Upload all flash file information from a PMA-enabled printer.
	 * @param host locking object
	 * @return fvList Vector of FlashImage entries
	 */
	public Vector listFlashFiles(Object hos, JLabel label) {

		Vector fvList = null;
		byte[] uploadStream = null;
		byte filename[] = new byte[255];
		Object host = hos;
		int type, version, x;

		// simple placeholder for optional feedback to ui
		if (label==null) label = new JLabel();

		PrinterWaiter wot = openSessionWithLabel(host, label);
		if (wot == null) return (fvList);

		try {
			if (!hasStatus( FLASH_UPLOAD_EXT_KEY ))
				throw new Exception (bundle.getMessage("flashFileUploadNotSupported"));

			version = getFirmwareVersion();
			fvList = new Vector();

			// create the data capture & query threads necessary for file-system upload
			ByteCapture cap = new ByteCapture(this, 1024);
			QueryThread qt =  new QueryThread(cap, "INITFILU", 5000L);
			qt.start();
			label.setText(bundle.getLabel("uploadFlashInfo"));
			// send the system (A) file-system upload command
			String UPLOAD_COMMAND = "\u0015UH";
			if(version >= 2) {
				if(version >= 3)
				  UPLOAD_COMMAND = "\u0015UH" + "002";
				else
				  UPLOAD_COMMAND = "\u0015UH" + "001";
			} else
				UPLOAD_COMMAND = "\u0015UH" + "000";
			// send the command
			sendTextOwned(UPLOAD_COMMAND, true, host);

			while (!cap.isDone())
				PpmUtils.pause(10L);

			// notify capture thread to terminate and get all captured bytes
			qt.finish();
			uploadStream = cap.takeBytes();
			filename = new byte[255];

			// read the stream of bytes into vector
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(uploadStream));

			// read the 4-digit entry count
			in.read(filename, 0, 4);
			x = Integer.parseInt(new String(filename, 0, 4));

			while (x-- > 0) {

				FlashImage entry = new FlashImage();
				entry.setOwner(this);

				// names are 12 bytes before version 2, length-prefixed afterwards
				type = 12;
				if(version >= 2) {
					in.read(filename, 0, 2);
					type = Integer.parseInt(new String(filename, 0, 2));
				}

				in.read(filename, 0, type);
				entry.setName(new String(filename, 0, type));

				if(version > 2) {
				  in.read(filename, 0, 8);
				  entry.setFlagCode(Long.parseLong(new String(filename, 0, 8),16));
				}

				in.read(filename, 0, 8);
				entry.setCode(Long.parseLong(new String(filename, 0, 8),16));

				in.read(filename, 0, 8);
				entry.setAddress(Long.parseLong(new String(filename, 0, 8),16));

				in.read(filename, 0, 8);
				entry.setSizeIfUnloaded(Long.parseLong(new String(filename, 0, 8),16));

				if (!isSkippedFile(entry.getName()))
					fvList.add(entry);
			}
			if(fvList.size() <= 0)
				label.setText(bundle.getMessage("noFilesFound"));

		} catch (Exception ex) {
			if (fvList != null) {
				fvList.removeAllElements();
				fvList = null;
			}
			label.setText(ex.getMessage());
		} finally {
			wot.detach();
		}

		return (fvList);
	}
	
	public boolean isSkippedFile(String fileName) {
		for (int i = 0; i < skippedFiles.length; i++) {
			if(fileName.equals(skippedFiles[i]))
				return (true);
		}

		return (false);
	}
	
	/**
	 * Upload a flash file from the session owned by the owner argument.
	 * @param name flash filename
	 * @param owner current session owner
	 * @return file contents, or null on failure
	 */
	public byte[] readFile(String name, Object owner) {
		return (readFileBytes(name, owner, null, false));
	}
	
	/**
	 * <pre>
	 * Upload a flash file. Formats by firmware version FV are:
	 *   (FV &lt; 2)
	 *    [0x15]UN&lt;file-name&gt;
	 *      where name is padded or cut to 12 characters
	 *   &gt;= 2
	 *    [0x15]UL&lt;2-digit-file-name-length&gt;&lt;file-name&gt;
	 *      where the file-length is the length in characters
	 * </pre>
	 * @param name flash filename
	 * @param owner current session owner
	 * @param label optional UI feedback label
	 * @param fullPath prefix the name with "B:" (FV &gt;= 2 only)
	 * @return file contents, or null on failure
	 */
	public byte[] readFileBytes(String name, Object owner, JLabel label, boolean fullPath) {
		byte[] data = null;

		// simple placeholder for optional feedback to ui
		if (label==null) label = new JLabel();

		PrinterWaiter wot = openSessionWithLabel(owner, label);
		if (wot == null) return (data);

		try {
			int version = getFirmwareVersion();
			
			// create the data capture & query threads necessary for file-system upload
			ByteCapture cap = new ByteCapture(this, true, 10);
			QueryThread qt =  new QueryThread(cap, "INITFILU", 5000L);
			qt.start();
			
			// send the upload command to the printer
			int width = name.length();
			String buffer;
			if (version < 2) {
				width = 12;
				if (name.length() != width) 
				{
					if (name.length()<width) 
					{
						while (name.length()<width)
							name+= " ";
					} 
					else 
					{
						name = name.substring(0, width);
					}
				}
				buffer = "\u0015UN" + name;
			} 
			else
			{ 
				if(fullPath)
					name = "B:" + name;
				width = name.length();
				buffer = "\u0015UL";
				String strIndex = "";
				if(width < 10)
					strIndex = strIndex + "0" + width;
				else
					strIndex = strIndex + width;
				buffer  = buffer + strIndex + name;
			}
			sendTextOwned(buffer, (label==null), owner);
			buffer = getPrinterName() + ": [" + name + "] ";
			while (!cap.isDone()) 
			{
				label.setText(buffer + cap.getSize() + " bytes received.");
				PpmUtils.pause(50L);
			}
			label.setText(buffer + cap.getSize() + " bytes received.");
			// notify capture thread to terminate and get all captured bytes
			qt.finish();
			data = cap.takeBytes();
		} 
		catch (Exception ex) 
		{
			data = null;
			label.setText(ex.getMessage());
		} finally {
			wot.detach();
		}

		return (data);
	}
	
	/**
	 * <pre>
	 * Delete a single flash file with the command
	 *      [0x15]UD&lt;2-digit-file-name-length&gt;&lt;file-name&gt;
	 * </pre>
	 * @param fileName file to delete
	 * @param owner Owning object
	 * @param label Optional UI feedback Label
	 * @param fullPath prefix the name with "B:"
	 * @return flag indicating if request sent
	 */
	public boolean deleteFile(String fileName, Object owner, JLabel label, boolean fullPath) {

		boolean deleteSent = false;

		// simple placeholder for optional feedback to ui
		if (label==null) label = new JLabel();

		PrinterWaiter wot = openSessionWithLabel(owner, label);
		if (wot == null) return (deleteSent);

		try {
			String name;
			if(fullPath)
				name = "B:" + fileName;
			else
				name = fileName;
			int index = name.length();
			int version = getFirmwareVersion();
			if (version<=0)
				throw new Exception (bundle.getMessage("deleteFileUploadNotSupported"));
			
			String strIndex = "";
			if(index < 10)
				strIndex = strIndex + "0" + index;
			else
				strIndex = strIndex + index;

			sendLocked("\u0015UD" + strIndex + name, owner);
			deleteSent = true;
			
		} catch (Exception ex) {
			label.setText(ex.getMessage());
		} finally {
			wot.detach();
		}

		return (deleteSent);
	}
	
	/**
	 * Send the printer's file-system optimize command ([0x15]UO).
	 * @param owner owning object
	 * @param label optional UI feedback label
	 * @return rebootSent flag indicating if the command was sent
	 */
	public boolean optimizeFileSystem(Object owner, JLabel label) {

		boolean rebootSent = false;

		// simple placeholder for optional feedback to ui
		if (label==null) label = new JLabel();

		PrinterWaiter wot = openSessionWithLabel(owner, label);
		if (wot == null) return (rebootSent);

		try {
			if (getFirmwareVersion()<=0)
				throw new Exception(bundle.getMessage("optimzeFileSystemNotSupported"));

			label.setText("Optimizing printer[ " + getPrinterName() + "]");
			// send the command
			int seconds = 10;
			countdownSeconds = Math.max(seconds, countdownSeconds);

			postMessage(26, getPrinterName() + ".",0);

			sendTextOwned("\u0015UO", false, owner);
			port.setRebooted(true);
			rebootSent = true;

		} catch (Exception ex) {
			label.setText(ex.getMessage());
		} finally {
			wot.detach();
		}

		return (rebootSent);
	}

	/**
	 * Retrieve flash file system information from the printer ([0x15]UI).
	 * @param host owning object
	 * @return raw repository info, or null on failure
	 */
	public byte[] getFlashFileInfo(Object host) {
		return ( fetchFlashFileInfo(host, null) );
	}
	
	public byte[] fetchFlashFileInfo(Object owner, JLabel label) {
		byte[] data = null;

		String message =  "Get flash file info - ";

		// simple placeholder for optional feedback to ui
		if (label==null) label = new JLabel();

		PrinterWaiter wot = openSessionWithLabel(owner, label);
		if (wot == null) return (data);

		try {
			// this should be called with version 2.0 or above
			if (getFirmwareVersion()<=1)
				throw new Exception(bundle.getMessage("getFileSystemInfoNotSupported"));

			// create the data capture & query threads necessary for file-system upload
			ByteCapture cap = new ByteCapture(this, 24);
			QueryThread qt = new QueryThread(cap, "INITFILI", 5000L);
			qt.start();

			// send the info command to the printer (0x15 U I)
			sendTextOwned("\u0015UI", true, owner);

			for (int i=1; !cap.isDone(); i++)  {
				label.setText(message + "waiting" + ".....".substring(0, 1 + ((i/10)%5)));
				PpmUtils.pause(50L);
			}

			// notify capture thread to terminate and get all captured bytes
			qt.finish();
			data = cap.takeBytes();
			label.setText(message + "completed.");

		} catch (Exception ex) {
			label.setText(message + ex.getMessage());
			data = null;
		} finally {
			wot.detach();
		}

		return (data);
	}

  /**
   * Open a session using a placeholder status label.
   * @param owner session owner
   * @return handler for class waiting for connection or null
   */
	public PrinterWaiter openSessionFor(Object owner) {
		return ( openSessionWithLabel(owner, null) );
	}

	public PrinterWaiter openSessionWithLabel(Object owner, JLabel label) {
		// verify that the request owns the session, and fail any null requests
		if (owner != null && owner == this.owner) {
			// simple placeholder for optional feedback to ui if caller doesn't provide
			final JLabel target = (label==null) ? new JLabel() : label;
			// create the inner class
			PrinterWaiter wot = new PrinterWaiter(this) {
				@Override
				public void update(Observable observable, Object arg) {
					super.update(observable, arg);
					Message msg = (Message)arg;
					if (msg.type > 30) 
						target.setText(AsyncObservable.lookupLabel(msg.type));
				}
			};
			// wait until the session is ready
			target.setText(bundle.getLabel("connecting"));
			if (wot.waitForCompletion())
				return (wot);
		}
		return(null);
	}
	
	public void sendJobCommand(int a) {
		sendCommand("\u000bJA");
	}
	
	public void sendFlashRange(long from, long to) {
		sendCommand( ("\u0015H" + Long.toString(100000000L + from).substring(1)
			 + Long.toString(100000000L + to).substring(1)) );
	}
    
	public int getRxCount() {
		return (port.getSoftwareId());
	}
	
	/**
	 * Set the list of allowed printer IDs.
	 * @param ids list of printer IDs
	 */
	public void setAllowedIds(Vector ids) {
		allowedIds = ids;
	}
	
	public int getCountdownSeconds() {
		return (countdownSeconds);
	}

	/**
	 * Attempts to claim this session for the supplied owner, returns
	 * false if the owner can't claim it.
	 * @param host owner candidate
	 * @return flag indicating if the session is owned by host
	 */
	public synchronized boolean tryClaimOwner(Object host) 
	{
		if (owner == null) 
		{
			owner = host;
			return (owner != null);
		} 
		else
			return (owner == host);	// already owned by another client
	}

	public void setCountdown(Object host, final int seconds) {
		if (!(owner == host))
		  return;

		// atomically avoid re-entrance
		synchronized(this) {
			if (countdownActive)
				return;
			else {
				countdownSeconds = seconds;
				countdownActive = true;
			}
		}

		if (port != null)
			port.extendIdleTimeout(seconds);

		if (countdownSeconds==0) {
			clearOwner();
			return;
		}

		new Thread() {
			public void run() {
				while (countdownSeconds-- > 0)
					PpmUtils.pause(1000L);
			    clearOwner();
			}
		} .start();
	}
	
	private void clearOwner() {
		owner = null;
		postMessage(23, getPrinterInfo().getPrinterName(), 4);
		countdownActive = false;
	}
	
	/**
	 * Optionally prevent access to this session except 
	 * for the allowed code(s).
	 * @param codes the printer firmware code(s)
	 */
	public void setAllowedCodes(int[] codes) {
		allowedCodes = codes;
	}
	
	private boolean isAllowedId(int id) {
		if ( (allowedIds==null) || (allowedIds.size()==0) )
			return (true);

		for (int i = 0; i < allowedIds.size(); i++)
			if ( ((Integer)allowedIds.elementAt(i)).intValue() == id )
				return (true);

		return (false);
	}

	/**
	 * Access method to bring up status dialog with provided caption title.
	 * @param frame Parent UI frame
	 * @return flag indicating if the session is available
	 */
	public boolean connectWithDialog(JFrame frame) {

		if (!checkSessionAvailable(frame))
			return (false);

		// open dialog to start polling current status code
		if (!isPortOpen())
			new PrinterStatusDialog(frame, bundle.getTitle("connecting") + " [" + getPrinterName() + "]",
			bundle.getMessage("connecting"), this);

		return(true);
	}
	
	/**
	 * Check the printer ID against the application authorization.
	 * @param id software ID
	 * @return 0 if allowed, 1 if newer than an allowed code, -1 otherwise
	 */
	private int checkAllowedCode(int id) {
		int code = -1;

		if (allowedCodes==null || allowedCodes.length==0)
			return (0);

		for (int i = 0; i < allowedCodes.length; i++) {
			// just return if we have a match
			if (id == allowedCodes[i])
				return (0);
			else if (id > allowedCodes[i])
				code = 1;
		}
		return (code);
	}

}

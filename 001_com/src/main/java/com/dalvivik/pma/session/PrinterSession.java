package com.dalvivik.pma.session;

import com.dalvivik.pma.cfg.PrinterConfig;
import com.dalvivik.pma.ctrlport.CommandPoller;
import com.dalvivik.pma.ctrlport.ControlBuffer;
import com.dalvivik.pma.ctrlport.ControlPort;
import com.dalvivik.pma.ctrlport.ControlSink;
import com.dalvivik.pma.ctrlport.ControlWorker;
import com.dalvivik.pma.port.PortChannel;
import com.dalvivik.pma.port.PortListener;
import com.dalvivik.pma.products.ConnectDialog;
import com.dalvivik.pma.util.FileEntry;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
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
 * Constructs a new physical session for a printer.  This session is used
 * to communicate with the physical printer.  Methods exist for the
 * following types of communication:<br><br>
 * - Generic port commands
 * - Control port commands
 * - Status information updates<br>
 * - Profile updates<br>
 * - Flash file Downloads<br>
 * - Flash file uploads<br>
 * - Printer system info feature detection<br>
 */

public class PrinterSession extends SessionBase implements ConnectionListener, PortListener {
	
	// ------  data member variable definitions --------
	
	static MessageBundle messages = new MessageBundle('e', "com.dalvivik.pma.resources.Maint");

	// files which should not be manipulated with this
	public static final String[] protectedFileNames = {"EthDLoad    ", "WLanLoad    "};
	
	// printer feature keywords
	public static final String UPLOAD_FEATURE = "FFUPLD";
	public static final String UPLOAD_EXT_FEATURE = "FFUPLD_EXT";
	public static final String VERSION_FEATURE = "FFVER";
	public static final String MNUX1_FEATURE = "MNUX1";
	public static final String PPM_MSG_CTL_FEATURE = "PPM_MSG_CTL";
	public static final String SPDKYS_FEATURE = "SPDKYS";
	public static final String NIC_AUTO_FEATURE = "NICAUTO";
	public static final String UFLTS_FEATURE = "UFLTS";
	public static final String CSTPWD_FEATURE = "CSTPWD";
	public static final String NIC_COMP_FEATURE = "NICCOMP";
	public static final String MENU_LOCK_FEATURE = "MENULOCK";
	public static final String RULES_DOWNLOAD_FEATURE = "RULES_D";
	public static final String RULES_SAVE_FEATURE = "RULES_S";
	public static final String RFID_EXT_FEATURE = "RFID_EXT";
	public static final String ECFG_DOWNLOAD_FEATURE = "ECFGDWN";
	public static final String PROFILER_FEATURE ="PROFILER";
	public static final String UTF8_DOWNLOAD_FEATURE = "DLUTF8";
	
	// download command constants
	public static final byte MODE_0 = 0x00;
	public static final byte MODE_1 = 0x31;
	public static final byte MODE_2 = 0x32;
	public static final byte MODE_3 = 0x33;
	public static final byte MODE_4 = 0x34;
	public static final byte MODE_5 = 0x35;
	
	// PrinterSession data
	private PortChannel channel;
	private ControlPort controlPort;
	private Vector featureList = null;
	private byte[] keyData = null;
	private byte pointerByte = 0x00;
	private int printerType = -1;
	private Vector allowedTypes = null;
	private int modelCode;
	private int[] supportedCodes = null;
	private int deleteFlag = 3;
	
	// port ownership data
	private Object sessionOwner = null;
	private boolean releasePending = false;
	private int countdown = 0;
	
	// profile handler
	private ProfileHandler profileHandler = null;
	
	// config
	private PrinterModel config;
	
	// state attributes
	private boolean starting = false;
	private boolean aborted = false;
	
	// for uploaded flash files
	private Hashtable fileNames = new Hashtable();
	
	// flash status object
	private FlashStatus flashStatus = null;
	
	// other data
	private int fileCount;	
	
	// ------ end data member variables --------
	
	
	/**
	 * Constructor.
	 * @param config PrinterModel object.
	 */
	public PrinterSession(PrinterModel config) {
		super();
		this.config = config;
	}
	
	private boolean openPort() {
		PortChannel newChannel = new PortChannel(this);
		newChannel.setPortMode(getConfig().getPortMode());
		newChannel.setConfig(getConfig());
		if (!newChannel.open()) {
			return false;
		}
		controlPort = newChannel.controlPort;
		readKeyData(newChannel);
		setPrinterTypeFromKey(newChannel);
		if (printerType == -1) {
			reportError(56);
			newChannel.close();
			return false;
		}
		// Type 10 and model code 5 must go together; any other pairing is refused.
		if (printerType == 10 && getModelCode() != 5 ||
			printerType != 10 && getModelCode() == 5) {
			reportError(54);
			newChannel.close();
			return false;
		}
		// check the supported codes
		int retVal = checkSupportedCode(newChannel.getPrinterCode());
		if (retVal != 0) {
			int codecheck = 56;
			// A negative result means the printer code is below every listed code, and it gets a
			// different error from a code that is above a listed one.
			if (retVal<0) {
				codecheck = 55;
			}
			reportError(codecheck);
			newChannel.close();
			return false;
		}
		
		// check for aborted connection
		if (aborted) {
			newChannel.close();
			return false;
		}
		
		// after confirming that this is valid printer type we
		// can load the list of available features
		readFeatures(true, newChannel);
		
		profileHandler = new ProfileHandler(this);
		if (printerType == 3 || printerType == 6 || printerType == 9 || printerType == 10) {
			profileHandler.setSpecialType(true);
		}
		
		// The channel is only stored after every check passes, so a rejected printer never becomes
		// the session's channel.
		channel = newChannel;
		flashStatus = FlashStatus.create(this);
		
		return true;
	}
	
	private void readKeyData(PortChannel channel) {
		byte[] keyDataBuf = new byte[1024];
		byte[] block = null;
		int storePart = 0;
		
		controlPort.register(this, "INITKEYM");
		controlPort.register(this, "INITPTRM");
		channel.sendByte((byte) 3);
		
		// Printer codes up to 3 send the key string as whatever blocks are already queued; later
		// codes are read until a block ends in ACK (0x06), so the read may wait for more data.
		if (channel.getPrinterCode() <= 3) {
			while (controlPort.available(this, "INITKEYM")!=0) {
				block=controlPort.read(this, "INITKEYM");
				keyDataBuf = ensureCapacity(keyDataBuf, storePart + block.length);
				System.arraycopy(block, 0, keyDataBuf, storePart, block.length);
				storePart += block.length;
			}
		} else {
			do {
				block=controlPort.read(this, "INITKEYM");
				keyDataBuf = ensureCapacity(keyDataBuf, storePart + block.length);
				System.arraycopy(block, 0, keyDataBuf, storePart, block.length);
				storePart += block.length;
			} while (block[block.length-1] != 0x06);
			// The terminating ACK was copied into the buffer with the last block; dropping one
			// byte keeps it out of keyData.
			storePart--; // skip over the extra ACK
			// The pointer byte is only read for printer codes above 3, and only if a block is
			// already waiting; otherwise it keeps its previous value.
			if (controlPort.available(this, "INITPTRM")!=0) {
				block=controlPort.read(this, "INITPTRM");
				pointerByte = block[0];
			}
		}
		
		// Both tags must be unregistered even when INITPTRM was never read, or later replies under
		// those tags would still be routed to this session.
		controlPort.unregister(this, "INITPTRM");
		controlPort.unregister(this, "INITKEYM");
		keyData = new byte[storePart];
		System.arraycopy(keyDataBuf, 0, keyData, 0, storePart);
	}

	// returns the buffer, or a larger copy of it if it cannot hold the needed length
	private static byte[] ensureCapacity(byte[] buf, int needed) {
		if (needed <= buf.length) {
			return buf;
		}
		// Growth at least doubles the buffer, so appending many small blocks copies a total of
		// about twice the final size rather than once per block.
		return Arrays.copyOf(buf, Math.max(needed, buf.length * 2));
	}
	
	/**
	 * Reads the ACK separated file name table from the printer into the
	 * file name lookup.  The first record also carries the record count.
	 */
	public void readRfidTable(){
		byte[] keyDataBuf = new byte[50];
		byte[] nameBuf = new byte[2048];
		byte[] block = null;
		int storePart = 0;
		int pos=0;
		boolean isFileInfo=true;
		int timeout= 30;
		int count=255; 
		boolean readNewList=false;
		controlPort.register(this, "INITRFTS");
		
		sendCommand(new String("" + (char) 0x15	+ "R"), false);
		long endTime = System.currentTimeMillis() + 1000 * timeout;
		// The 30 second deadline only bounds the wait for the first record; once the first ACK is
		// seen readNewList stays true and the loop runs until count reaches zero.
		while (((readNewList) || (System.currentTimeMillis() <= endTime)) && (count > 0)) {
			int read = controlPort.available(this, "INITRFTS");
			if (read > 0) {
				block = controlPort.read(this, "INITRFTS");
				nameBuf = ensureCapacity(nameBuf, storePart + block.length);
				// The whole scratch buffer is cleared before each block, so bytes left from a
				// longer earlier block cannot trail the new data.
				for (int i = 0; i < nameBuf.length; i++) {
					nameBuf[i] = 0;
				}
				// Bytes of a record that was cut off by the end of the previous block are put back
				// in front of the new block before scanning.
				if (storePart > 0) {
					System.arraycopy(keyDataBuf, 0, nameBuf, 0, storePart);
				}				
				System.arraycopy(block, 0, nameBuf, storePart, block.length);
				pos = storePart + block.length;
				// storePart now counts bytes of the record being built in keyDataBuf, not bytes in
				// nameBuf.
				storePart = 0;
				for (int i = 0; i < pos; i++) {
					if (nameBuf[i] == 0x06) {
						// The first record also carries the total record count; count becomes that
						// total minus the one just parsed, e.g. a count of 5 leaves 4 more to
						// read.
						if (isFileInfo) {
							isFileInfo = false;
							// keyDataBuf is not cleared between records, so only the first storePart
							// bytes, the current record, are passed to parseFileEntry.
							parseFileEntry(Arrays.copyOf(keyDataBuf, storePart));
							count = fileCount - 1;
							readNewList = true;
							storePart = 0;
						} else {
							parseFileEntry(Arrays.copyOf(keyDataBuf, storePart));
							count--;
							storePart = 0;
							if (count == 0) {
								break;
							}
						}
					} else {
						// Bytes other than ACK are collected into keyDataBuf until the next ACK
						// ends the record.
						keyDataBuf = ensureCapacity(keyDataBuf, storePart + 1);
						keyDataBuf[storePart++] = nameBuf[i];
					}
				}
			}
		}
		controlPort.unregister(this, "INITRFTS");
	}

	private void parseFileEntry(byte[] fileEntryBuf){
		// A record is tab separated as count, numeric key, name; a record with fewer fields or a
		// non-numeric count or key throws here.
		StringTokenizer st = new StringTokenizer(new String(fileEntryBuf),"\t");
		// Every record rewrites fileCount, but readRfidTable only uses the value taken from the
		// first record.
		fileCount = new Integer(st.nextToken()).intValue();
		Integer key = new Integer(st.nextToken());     
		String name = st.nextToken();
		fileNames.put(key,name);
	}
	
	
	/**
	 * Looks up a file type name from the list of uploaded file types.
	 * @param key file type.
	 * @return String file name if stored.  Otherwise the numeric key.
	 */
	public String lookupName(Integer key) {
		// A key with no stored name falls back to its decimal text, so callers always get a
		// non-null string.
		String found;
		found = (String)fileNames.get(key);
		if (found==null) {
			found = key.toString();
		}
		return found;
	}
	
	private void readFeatures(boolean deferred, PortChannel channel) {
		byte[] fileEntryBuf = new byte[1024];
		byte[] block = null;
		int storePart = 0;
		
		featureList = null;
		
		// check to see if a deferred read was requested
		if (deferred && channel.getPrinterCode() < 4) {
			return;
		}
		
		featureList = new Vector();
		
		controlPort.register(this, "INITSTA1");
		channel.writeCommand(new String("" + (char)0x07 + "C").getBytes());
		
		while (controlPort.available(this, "INITSTA1") != 0) {
			block=controlPort.read(this, "INITSTA1");
			fileEntryBuf = ensureCapacity(fileEntryBuf, storePart + block.length);
			System.arraycopy(block, 0, fileEntryBuf, storePart, block.length);
			storePart += block.length;
		}
		// Only a trailing ACK is dropped; if the reply ends in another byte, all received bytes
		// are kept.
		if (storePart > 0 && fileEntryBuf[storePart-1] == 0x06) {
			storePart--; // skip over the extra ACK
		}
		
		for (int i = 0; i < storePart; i++) {
			// convert tab separators to 0x01 so they split the list too
			if (fileEntryBuf[i] == 0x09) {
				fileEntryBuf[i] = 0x01;
			}
		}
		controlPort.unregister(this, "INITSTA1");		
		// Only the first storePart bytes are decoded, so unused space at the end of the buffer
		// never becomes a feature name.
		StringTokenizer st = new StringTokenizer(new String(fileEntryBuf, 0, storePart),"\001");
		String item;
		while (st.hasMoreElements()) {
			item = (String)st.nextElement();
			featureList.addElement(item);
		}
		
	}
	
	/**
	 * Determines if a feature is in the supported list.
	 * @param feature Feature name.
	 * @return True if the feature is supported.
	 */
	public boolean hasFeature(String feature) {
		// A null list means it was never read or was cleared by checkFeature, and triggers a fresh
		// read from the printer.
		if (featureList==null) {
			readFeatures(false, channel);
		}
		Enumeration enumeration = featureList.elements();
		String item;
		while (enumeration.hasMoreElements()) {
			item = (String)enumeration.nextElement();
			// Matching is exact and case sensitive; a prefixed item such as a version keyword does
			// not match its bare name.
			if (feature.equals(item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Determines if UTF-8 downloads are supported.
	 * @return True if the feature DLUTF8 is supported.
	 */
	public boolean supportsUtf8() {
		boolean proceed = false;
		if (hasFeature(UTF8_DOWNLOAD_FEATURE)) {
			proceed = true;
		}
		return proceed;
	}
	
	
	/**
	 * Gets the flash file version from the "FFVERx" keyword.  A return
	 * value of 0 indicates no value was found.
	 * @return int version number.
	 */
	public int getFlashFileVersion() {
		if (featureList==null) {
			readFeatures(false, channel);
		}
		Enumeration enumeration = featureList.elements();
		String item;
		while (enumeration.hasMoreElements()) {
			// The first item starting with FFVER is used; a suffix that is not a decimal number
			// throws NumberFormatException, e.g. "FFVER3" gives 3.
			item = enumeration.nextElement().toString();
			if (item.startsWith(VERSION_FEATURE)) {
				// found it - version is the value after the text
				return Integer.parseInt(item.substring(VERSION_FEATURE.length(), item.length()));
			}
		}
		return 0;
	}
	
	/**
	 * Checks for support of a feature key supported by the printer.
	 * @param key keyword.
	 * @param refresh if true, refresh the feature list.
	 * @return true if feature is supported.
	 */
	public boolean checkFeature(String key, boolean refresh) {
		// check if we want to build a fresh feature set
		if (refresh) {
			if (featureList != null) {
				featureList.removeAllElements();
			}
			featureList = null;
		}
		// check for supported feature
		return hasFeature(key);
	}
	
	/**
	 * Returns true if the underlying port is connected.
	 * @return true if connected.
	 */
	public boolean isConnected() {
		return channel != null && channel.isConnected();
	}
		
	private void setPrinterTypeFromKey(PortChannel channel) {
		// The first key byte is read as a digit; codes 3 and 6 map to types 2 and 4, and code 4
		// maps to 3 or to 6 when the channel subtype is 1.
		switch(Character.getNumericValue((char)keyData[0])) {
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
			if (channel.getSubType()==1) {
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
		case 9:
			printerType = 9;
			break;
		case 10:
			printerType = 10;
			break;
		default:
			printerType = -1;
			break;
		}
	}
	
	private void closeProfile() {
		if (profileHandler != null) {
			profileHandler.close();
			profileHandler = null;
		}
	}
	
	/**
	 * Closes the underlying communication channel.
	 */
	public void closePort() {
		if (channel != null) {
			channel.close();
			channel = null;
		}
	}
	
	/**
	 * Sets the model code.  This code is used for printer selection operations.
	 * @param code Integer code.
	 */
	public void setModelCode(int code) {
		this.modelCode = code;
	}
	
	/**
	 * Retrieves the model code value.  This code may
	 * be used for printer selection purposes.
	 * @return Integer code.
	 */
	public int getModelCode() {
		return modelCode;
	}
	
	/**
	 * Sends a text string to the underlying port.  A null text sends
	 * a run of blanks.
	 * @param text String text.
	 * @return result of the channel send.
	 */
	public boolean sendText(String text) {
		int retry = 0;
		boolean sent;
		if (text == null) {
			sent = channel.sendText("          ");
		} else {
			sent = channel.sendText(text);
		}
		return sent;
	}
	
	/**
	 * Enables or disables the menu lock on the printer by sending the appropriate
	 * character to the printer.
	 * @param mode if true, set the lock.
	 */
	public void setMenuLocked(boolean mode) {
		if (mode) {		
			sendCommand("" + (char)0x15 + "L");
		} else {
			sendCommand("" + (char)0x15 + "M");
		}
	}
	
	/**
	 * Sends a port command code to the channel and waits for the send.
	 * @param command control code value.
	 */
	public void sendPortCommand(int command) {
		sendPortCommandAsync(command, true);
	}

	
	/**
	 * Sends a port command code to the channel.
	 * @param command control code value.
	 * @param sync if true, wait for send to complete before returning.
	 */
	public void sendPortCommandAsync(final int command, boolean sync) {
		if (channel!=null) {
			if (sync) {
				channel.sendCommandCode(command);
			} else {
				new Thread() {
					@Override
					public void run() {
						channel.sendCommandCode(command);
					}
				}.start();
			}
		}
	}	

	/**
	 * Sends the download reset sequence and counts down the configured
	 * timeout seconds.
	 * @param label download indication label.
	 * @param frame requesting object.
	 * @return True if successful start.
	 */
	public boolean startDownload(JLabel label, Object frame) {
		if (!isConnected()) {
			return false;
		}
		
		notifyStatus(24, "", 4);

		// send reset and printer type
		sendBytes(new byte[]{(byte)0x0e, getModeByte(), (byte)(0x41 + getDelayCode())}, false, frame);		
		setPortBusy(true);
		
		int secondCount = getTimeoutSeconds();
		// The countdown blocks the calling thread for one second per configured timeout second.
		while (secondCount-- > 0) {
			PpmUtils.pause(1000);
			if (label != null) {
				label.setText("T-" + secondCount + "s");
			}
			notifyStatus(29, "Download Wait " + secondCount + "s", 0);
		}
		
		return true;
	}
	
	/**
	 * Sets the flag to indicate if the port is busy.
	 * @param flag if true, set busy.  You are responsible for resetting.
	 */
	public void setPortBusy(boolean flag) {
		if (channel!=null) {
			channel.setBusy(flag);
		}
	}

	/**
	 * Performs an immediate reset on the physical printer.
	 * @param force if true, open the port fully, send the restart code and
	 * close a temporary channel completely afterwards.
	 */
	public void resetPrinter(boolean force) {
		PortChannel newChannel = channel;
		boolean connected = true;
		if (newChannel==null) {
			newChannel = new PortChannel(this);
			// A temporary channel is created when no channel is open, and it is closed again
			// before the method returns.
			newChannel.setConfig(getConfig());
			if (force) {
				connected = newChannel.open();
			} else {
				connected = newChannel.openWithoutInit();
			}
		}
		try {
			// Every reset waits three seconds before anything is written, whether or not a
			// temporary channel was opened.
			Thread.sleep(3000);
		} catch (InterruptedException ex) {
		}
		if (connected) {
			// The countdown is raised to at least ten seconds but a longer pending countdown is
			// kept.
			countdown = Math.max(10, countdown);
			newChannel.port.write(new byte[] {(byte)0x10});
			newChannel.setBusy(true);
			notifyStatus(16, getPrinterName()+".", 0);
			if(force){
			newChannel.sendCommandCode(0);
			}
			if (newChannel != channel) {
				if(force){
					newChannel.close();
				}else{
					newChannel.port.closePort();
				}
			} else {
				// On the session's own channel the channel stays open and the control port is
				// reset instead.
				controlPort.reset();
			}
			
		} else {
			notifyStatus(15, getPrinterName()+".", 0);
		}
		
	}

	public boolean startControlCommand(Object frame, String theString) {
		controlPort.register(frame, theString);
		return true;
	}

	public void endControlCommand(Object frame, String theString) {
		controlPort.unregister(frame, theString);
		PpmUtils.pause(1000L);
	}

	public int getControlStatus(Object frame, String theString) {
		return controlPort.available(frame, theString);
	}

	public byte[] readControlData(Object frame, String theString) {
		return controlPort.read(frame, theString);
	}
	
	public byte readControlByte(Object frame, String theString) {
		return controlPort.readByte(frame, theString);
	}

	public int readControlStreamByte(Object frame, String theString) throws IOException {
		return controlPort.getStream(frame, theString).read(); 
	}

	public int readControlStream(Object frame, String theString, byte[] contents) throws IOException {
		return controlPort.getStream(frame, theString).read(contents); 
	}

	public long getBytesTransferred() {
		return (channel.port != null) ? channel.port.getByteCount() : -1;
	}
	
	/**
	 * Builds the configuration data block and stores it through the
	 * given configuration.
	 * @param config Printer configuration reference.
	 * @return byte[] buffer or null if not successful
	 */
	public byte[] buildConfigData(PrinterConfig config) {
		if (config==null) {
			return null;
		}
		
		byte[] current = null;
		
		//get configuration version
		byte[] configVersion = config.getBlock("INITCFGV");
		//get configuration names
		byte[] configNames = config.getBlock("INITCFGN");
		
		if (configVersion!=null && configNames!=null) {
			// The block is eight 40 byte name slots (320 bytes) followed by the version bytes;
			// each slot takes 39 source bytes and a trailing blank.
			current = new byte[320+configVersion.length];
			System.arraycopy(configVersion, 0, current, 320, configVersion.length);
			for (int j=0; j<8; j++) {
				// configNames must hold at least 8 times 39, that is 312 bytes, or the copy
				// throws.
				System.arraycopy(configNames, j*39, current, j*40, 39);
				current[j*40+39] = 0x20;
			}
		}
		
		// The escape byte goes out before the store even when version or names are missing and
		// current is still null.
		if (config.needsEscape()) {
			sendByte((byte)0x1B, false);
		}
		if (config.store(current)) {
			return current;
		} else {
			return null;
		}
	}
	
	
	/**
	 * Transmits a prefixed comand to the underlying printer.
	 * @param command text command.
	 */
	public void sendPrefixedCommand(String command) {
		channel.sendData(new String("" + (char)0x0e + command).getBytes(), false);
	}
	
	/**
	 * Retrieves the printer's name as defined in its configuration.
	 * @return printer name.
	 */
	public String getPrinterName() {
		return (getConfig()==null) ? "" : getConfig().getName();
	}
	
	
	/**
	 * Retrieves the description field of the printer session, as
	 * stored in its configuration.
	 * @return String description.
	 */
	public String getPrinterDescription() {
		return (getConfig()==null) ? "" : getConfig().getDescription();
	}
	
	/**
	 * Returns the profile handler for this session.
	 * @return ProfileHandler reference.
	 */
	public ProfileHandler getProfileHandler() {
		return profileHandler;
	}
	
	/**
	 * Retrieves the keystring contents from the printer.
	 * @return keys.
	 */
	public byte[] getKeyData() {
		return keyData;
	}
	
	/**
	 * Returns the numeric printer type code if valid.
	 * @return printer type code.
	 */
	public int getPrinterType() {
		return printerType;
	}
	
	/**
	 * Returns the pointer byte.
	 * @return pointer byte value.
	 */
	public int getPointerByte() {
		return pointerByte;
	}
	
	/**
	 * Returns the printer name.
	 * @return String name.
	 */
	@Override
	public String toString() {
		return getConfig().getName();
	}

	public FlashStatus getFlashStatus() {
		return flashStatus;
	}

	public PrinterModel getConfig() {
		return config;
	}

	public void setConfig(PrinterModel config) {
		this.config = config;
	}
	
	/**
	 * Initiates a printer connection or data listen process.
	 * @param observer observer reference.
	 */
	@Override
	public void addObserver(Observer observer) {
		super.addObserver(observer);
		// wait until the printer is no longer monitoring
		while (isMonitoring()) {
			PpmUtils.pause(100);
		}
		if (observer instanceof PrinterObserver) {		
			if (channel == null) {
				// start a new physical connection to this printer
				new Thread() {
					@Override
					public void run() {
						startConnection();
					}
				}.start();
			} else {
				// A started channel is restarted in listening mode; one still starting only
				// reports whether it is initializing.
				if (channel.isStarted()) {
					channel.setListening(true);
					channel.restart(false, 0);
				} else {
					channel.setListening(true);
					if (channel.isInitializing()) {
						notifyStatus(9, "", 0);
					} else {
						notifyStatus(19, "", 0);
					}
				}
			}
		}
	}
	
	// begin the connection process - this happens when an observer
	// is added to this session for the first time
	private void startConnection() {
		// The starting flag makes concurrent calls return at once so only one thread opens the
		// port.
		synchronized (this) {
			if (starting) {
				return;
			}
			starting = true;
		}
		aborted = false;
		
		if (openPort()) {
			notifyStatus(11, getPrinterName(), 4);
			notifyStatus(27, "", 0);
		} else {
			// A failed open leaves no channel, which lets a later observer start another
			// connection.
			channel = null;
			notifyStatus(15, getPrinterName(), 4);
		}
		// starting is cleared outside the lock; it only blocks new attempts while a connection is
		// being opened.
		starting = false;
	}

	public void onPortClosed(PortChannel which) {
		if (which == channel) {
			channel = null;
		}
	}
	
	@Override
	public void deleteObserver(Observer observer) {
		removeObserver(observer, deleteFlag);
	}
	
	/**
	 * Deletes this observer from the willing participants watching this printer.  If the
	 * observer is a PrinterObserver, the channel is told to close and listening stops.
	 * @param observer Observer.
	 * @param cleanup close code passed to the channel.
	 */
	public void removeObserver(Observer observer, int cleanup) {
		super.deleteObserver(observer);
		if (observer instanceof PrinterObserver) {
			if (channel!=null) {
				channel.scheduleClose(cleanup);
				channel.setListening(false);
				notifyStatus(27, "", 0);
			}
		}
	}
	
	/**
	 * Enables listening on the channel.
	 * @param observer requesting observer.
	 */
	public void enableListening(PrinterObserver observer) {
		channel.setListening(true);
	}
	
	/**
	 * Used by a printer thread to notify this session of a state change.  
	 * Status information is in the passed <code>StatusEvent</code>.
	 * @param event StatusEvent.
	 */
	@Override
	public void onEvent(StatusEvent event) {
		// While aborted every event except code 12 (sent by abort) is dropped, including
		// disconnect codes.
		if (event.code != 12 && aborted) {
			// only code 12 passes while aborted
			return;
		}
		// Code 25 goes only to the profile handler and is not forwarded, and the handler is closed
		// afterwards.
		if (event.code == 25) {
			handleProfileEvent(event);
			closeProfile();
			return;
		}
		forwardEvent(event);
		
		switch (event.code) {
		case 14:
		case 58:
			// Codes 14 and 58 drop the channel reference so later sends are ignored and a new
			// observer opens a new connection.
			channel = null;
			break;
		case 21:
			sendByte((byte)0x02);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Retrieves the communications attributes used for this port.
	 * @return Connection type code.
	 */
	public int getConnectionType() {		

		return getConfig().getConnectionType();
	}
	
	/**
	 * Retrieves the comm port baud rate.
	 * @return Baud rate.
	 */
	public int getBaudRate2() {		
		return getConfig().getSerialSettings().getBaudRate();
	}
	
	/**
	 * Returns the delay code for the configured delay setting.
	 * @return delay code.
	 */
	public int getDelayCode() {
		
		int timeout = getConfig().getDelay();
		int compare = 0x41;
		// Delay settings 10 to 16 map to 14, 19, 24, 29, 39, 49 and 59; any other setting is its
		// own value. The 0x41 base is added and removed again, so it does not change the result.
		switch (timeout) {
		case 10:
			compare = 0x41 + 14;
			break;
		case 11:
			compare = 0x41 + 19;
			break;
		case 12:
			compare = 0x41 + 24;
			break;
		case 13:
			compare = 0x41 + 29;
			break;
		case 14:
			compare = 0x41 + 39;
			break;
		case 15:
			compare = 0x41 + 49;
			break;
		case 16:
			compare = 0x41 + 59;
			break;
		default:
			compare = 0x41 + timeout;
			break;
		}
		
		return (compare-0x41);
	}
	
	/**
	 * Returns the status byte from the printer configuration.
	 * 
	 * @return Status byte value.
	 */
	public byte getStatusByte() {
		
		return getConfig().getStatusByte();
	}
	
	/**
	 * Returns the configured number of timeout seconds.
	 * @return Integer value.
	 */
	public int getTimeoutSeconds() {

		return getConfig().getTimeoutSeconds();
	}
	
	/**
	 * Returns the mode byte for the connection type and baud rate.
	 * @return mode byte.
	 */
	public byte getModeByte() {
		int mode = 0x41;
		
		int type = getConnectionType();

		// Connection types 2 and 4 pick the mode from the baud setting: 4 gives 'C', 5 gives 'D',
		// others 'E'. Types 3 and 5 give 'K', the rest 'A'.
		if (type == 2 || type == 4) {
			switch (getBaudRate2()) {
			case 4:
				mode = 0x43;
				break;
			case 5:
				mode = 0x44;
				break;
			default:
				mode = 0x45;
				break;
			}
		} else {
			if (type == 3 || type == 5) {
				mode = 0x4B;
			}
		}
		return (byte)mode;
	}
	
	/**
	 * Equality test based on the name of the printer.
	 * @param that PrinterSession to compare to.
	 * @return true if the printers have the same name.
	 */
	@Override
	public boolean equals(Object that) {		
		
		String compareString = getConfig().getName();
		// Two sessions with the same configured name are equal; hashCode is not overridden to
		// match.
		return (that instanceof PrinterSession) ? 
			 ((this==that) ? true : compareString.equals(((PrinterSession)that).getPrinterName())) : false;
	}
	
	/**
	 * Sends a command to the printer.  If there is no current connection, 
	 * the command is ignored.
	 * @param command String command.
	 * @param object requesting object.
	 */
	public void sendOwnedCommand(String command, Object object) {
		sendBytes(command.getBytes(), true, object);
	}

	/**
	 * Sends a command to the printer.  If there is no current connection, 
	 * the command is ignored.
	 * @param command String command.
	 */
	public void sendCommand(String command) {
		sendBytes(command.getBytes(), true, null);
	}
	
	/**
	 * Sends a command to the printer.  If there is no current connection, 
	 * the command is ignored.
	 * @param command String command.
	 * @param wait if true sync send.
	 */
	public void sendCommand(String command, boolean wait) {
		sendBytes(command.getBytes(), wait, null);
	}
	
	/**
	 * Sends a command to the printer.  If there is no current connection, 
	 * the command is ignored.
	 * @param command String command.
	 * @param wait if true sync send.
	 * @param frame requesting frame
	 */
	public void sendCommand(String command, boolean wait, Object frame) {
		sendBytes(command.getBytes(), wait, frame);
	}
	
	/**
	 * Sends a byte to the printer.  If there is no current connection, 
	 * the byte is ignored.
	 * @param b byte to send.
	 */
	public void sendByte(byte b) {
		sendBytes(new byte[] {b}, true, null);
	}

	/**
	 * Sends a byte to the printer.  If there is no current connection, 
	 * the byte is ignored.
	 * @param b Byte to send.
	 * @param frame requesting frame.
	 */
	public void sendByte(byte b, Object frame) {
		sendBytes(new byte[] {b}, true, frame);
	}
	
	/**
	 * Sends a byte to the printer.  If there is no current connection, 
	 * the byte is ignored.
	 * @param b Byte to send.
	 * @param wait if true sync send.
	 */
	public void sendByte(byte b, boolean wait) {
		sendBytes(new byte[] {b}, wait);
	}
	/**
	 * Sends a byte to the printer.  If there is no current connection, 
	 * the byte is ignored.
	 * @param b Byte to send.
	 * @param wait if true sync send.
	 * @param frame requesting frame.
	 */
	public void sendByte(byte b, boolean wait, Object frame) {
		sendBytes(new byte[] {b}, wait, frame);
	}
	
	/**
	 * Synchronous send of a byte array.
	 * @param bytes byte array.
	 */
	public void sendBytes(byte[] bytes) {
		sendBytes(bytes, true, null);
	}
	
	/**
	 * Synchronous or asynchronous send of a byte array.
	 * @param bytes byte array.
	 * @param wait if true wait for completion otherwise do a thread send.
	 */
	public void sendBytes(byte[] bytes, boolean wait) {
		sendBytes(bytes, wait, null);
	}
	
	/**
	 * Synchronous or asynchronous send of a byte array.
	 * @param bytes byte array.
	 * @param wait if true wait for completion otherwise do a thread send.
	 * @param frame requesting frame. 
	 */
	public void sendBytes(final byte[] bytes, boolean wait, Object frame) {
		if (channel==null) {
			return;
		}
		// check for owner token
		if (sessionOwner!=null && sessionOwner!=frame) {
			// give a beep alert
			notifyStatus(22, "", 0);
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		// Data is dropped without notice when the channel is not ready.
		if (channel.isReady()) {
			if (wait) {
				channel.sendData(bytes, true);
			} else {
				// An unwaited send runs on its own thread, so two unwaited sends may reach the
				// port in either order.
				new Thread() {
					@Override
					public void run() {
						channel.sendData(bytes, false);
					}
				}.start();
			}
		}
	}
	
	/**
	 * Sends a raw byte to the channel.
	 * @param b byte to send.
	 */
	public void sendRawByte(byte b) {
		sendRawBytes(new byte[]{b});
	}
	
	/**
	 * Sends raw bytes to the channel.
	 * @param bytes byte to send.
	 */
	public void sendRawBytes(byte[] bytes) {
		sendRawBytes(bytes, null);
	}
	
	/**
	 * Sends raw bytes to the channel if the caller may use the session.
	 * @param bytes byte to send.
	 * @param frame frame making the call.
	 */
	public void sendRawBytes(byte[] bytes, Object frame) {
		// Raw sends apply the same owner rule but skip the ready check.
		if (channel==null || (sessionOwner!= null && sessionOwner!=frame)) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		channel.sendRaw(bytes);
	}
	
	/**
	 * Marks the session as aborted and notifies observers.
	 */
	public void abort() {
		aborted = true;
		notifyStatus(12, "", 4);
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public boolean isAborted() {
		return aborted;
	}
	
	/**
	 * Enables or disables port retry on the channel.
	 * @param retry if true, enable retry.
	 */
	public void setPortRetry(boolean retry) {
		channel.setRetry(retry);
	}

	/**
	 * Writes the data to the port if the caller owns the session.
	 * @param data bytes to write.
	 * @param that requesting object.
	 * @return true if written.
	 * @throws IOException
	 */
	public boolean writeBytesIfOwner(byte[] data, Object that) throws IOException {
		// With no owner set only a null caller matches, since both are null.
		if (that != sessionOwner) {
			return false;
		} else {
			boolean success = false;
			if (channel != null) {
				// Types 0 and 1 go through the channel's data writer; others write straight to the
				// port and always report success.
				if (getConnectionType() == 0 || getConnectionType() == 1) { 
					success = channel.writeData(data); 
				} else {
					channel.port.write(data);
					success = true;
				}
			}
			return success;
		}
	}
	
	/**
	 *  Flushes out the port
	 */
	public void flushPort() {
		if (channel != null && (getConnectionType() == 0 || getConnectionType() == 1)) {
			channel.flush();
		}
	}
	
	/**
	 * Indicates if the session is ready for port communications.
	 * @return true if ready.
	 */
	public boolean isPortReady() {
		return (channel==null) ? false : channel.isReady();
	}
	
	/**
	 * Indicates if the session has started a port.
	 * @return true if the port was started.
	 */
	public boolean isPortStarted() {
		return channel.isStarted();
	}
	
	/**
	 * Indicates if the underlying channel is initializing, or a connection is starting.
	 * @return true if active.
	 */
	public boolean isBusy() {
		if (channel != null) {
			return channel.isInitializing();
		}
		return starting;
	}
	
	/**
	 * Returns true if we can connect to a printer.
	 * @return
	 */
	public boolean canConnect() {
		return checkCanConnect(null);
	}
	
	/**
	 * Checks whether a connect request may proceed, showing a message on the
	 * frame if it may not.
	 * @return
	 */
	public boolean checkCanConnect(JFrame frame) {
		if (channel != null) {
			if (channel.isInitializing()) {
				if (frame != null) {
					JOptionPane.showMessageDialog(frame, PortChannel.messages.getMessage("initializingPort"), messages.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
				}
				return false;
			}
		}
		
		if (sessionOwner != null) {
			if (frame != null) {
				JOptionPane.showMessageDialog(frame, PortChannel.messages.getMessage("sessionLocked"), messages.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
			}
			return false;
		}
		
		return true;
	}
	
	/**
	 * Checks if the channel is monitoring.
	 * @return true if monitoring.
	 */
	public boolean isMonitoring() {
		return (channel==null) ? false : channel.isMonitoring();
	}
	
	public String queryPrinterInfo(String parameter) {
		return queryPrinterInfo(parameter, null);
	}
	
	public String queryPrinterInfo(String parameter, Object owner) {
		String info = "";
		ControlSession session = new ControlSession(this);
		if (session.open()) {
			ControlSink sink = new ControlSink(this);
			ControlWorker worker = new ControlWorker(sink, "INITPCFG", true);
			worker.start();
			sendOwnedCommand("" + (char)0x05 + parameter, owner);
			// This waits with no timeout until the sink marks the reply as done.
			while (!sink.isDone()) {
				PpmUtils.pause(100);
			}
			worker.requestStop();
			info = sink.getText();
			session.release(3);
		}
		
		// An empty or failed query gives a fixed text, never an empty string.
		if (info.length()==0) {
			info = "No data captured";
		}
		
		return info;
	}
	
	
	
	/**
	 * Gets the details for a specific file from the uploaded 
	 * files in the printer.  Test if the file name exists in the
	 * flash file system(s).  Download the file and return the
	 * updated FileEntry object to the caller.
	 * 
	 * @param frame Object to be associated with the session.
	 * @param fileName Filename to find.
	 * @param status Status label to be updated.
	 * @return FileEntry with the download byte array, or null.
	 */
	public FileEntry fetchFileEntry(Object frame, String fileName, JLabel status) {
		
		// check for an existing file
		Vector fileList = listFlashFiles(frame, status);
		if (fileList==null || fileList.size() <= 0) {
			return null;
		}
		
		// look for the desired filename
		boolean found = false;
		FileEntry entry = null;
		Enumeration enumeration = fileList.elements();
		// The search stops at the first name match; protected files are not in the list and so are
		// never found.
		while (enumeration.hasMoreElements() && !found) {
			entry = (FileEntry)enumeration.nextElement();
			found = entry.getName().equals(fileName);
		}
		
		if (found) {
			entry.setData(downloadFile(fileName, frame, status, false));
		} else {
			entry = null;
			if (status != null) {
				status.setText(messages.getMessage("fileNotFound"));
			}
		}
			
		return entry;
	}

	/**
	 * Retrieves a Vector of FileEntry objects from the printer.
	 * 
	 * @param frame requesting frame to protect against interference.
	 * @return Vector of FileEntry objects, or null on failure.
	 */
	public Vector listFlashFiles(Object frame) {
		return listFlashFiles(frame, (JLabel)null);
	}

	/**
	 * Retrieves a Vector of FileEntry objects from the printer.
	 * 
	 * @param frame requesting frame to protect against interference.
	 * @param status status update label.
	 * @return Vector of FileEntry objects, or null on failure.
	 */
	public Vector listFlashFiles(Object frame, JLabel status) {
		Vector fileList = null;
		
		if (status==null) {
			status = new JLabel();
		}
		
		ControlSession session = openControlSession(frame, status);
		if (session!=null) {
			try {
				// check for flash file extended file upload support
				if (!hasFeature(UPLOAD_EXT_FEATURE)) {
					throw new Exception(messages.getMessage("flashFileUploadNotSupported"));
				}
				
				// get type of upload
				int version = getFlashFileVersion();
				String command;
				fileList = new Vector();
				
				// create a command poller
				ControlBuffer buffer = new ControlBuffer(this, 1024);
				CommandPoller poller = new CommandPoller(buffer, "INITFILU", 5000);
				poller.start();
				status.setText(messages.getLabel("uploadFlashInfo"));
				String name = "";
				// Flash version 3 and above asks for listing format UH002, version 2 for UH001,
				// lower versions for UH000.
				if (version >=2) {
					if (version >=3) {
						command = "" + (char)0x15 + "UH002";
					} else {
						command = "" + (char)0x15 + "UH001";
					}
				} else {
					command = "" + (char)0x15 + "UH000";
				}
				sendCommand(command, true, frame);
				// The loop has no timeout of its own; it ends only when the buffer reports
				// completion.
				while (!buffer.isComplete()) {
					PpmUtils.pause(10);
				}
				poller.requestStop();
				
				// parse the file records
				int count;
				byte[] next = buffer.getData();
				byte[] fileName = new byte[255];
				DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(next));
				int len;
				dataStream.read(fileName, 0, 4);
				// The reply starts with a four digit decimal record count.
				count = Integer.parseInt(new String(fileName, 0, 4));
				String result;
				FileEntry entry;
				while (count-- > 0) {
					entry = new FileEntry();
					entry.setSession(this);
					// Before version 2 names are a fixed 12 bytes; from version 2 each name is
					// preceded by a two digit decimal length.
					if (version<2) {
						// read fixed length record
						len = 12;
						dataStream.read(fileName, 0, len);
					} else {
						dataStream.read(fileName, 0, 2);
						len = Integer.parseInt((new String(fileName, 0, 2)));
						dataStream.read(fileName, 0, len);
					}
					result = new String(fileName, 0, len);
					entry.setName(result);
					// Only version 3 and above carries an extra 8 digit hex file type before size,
					// allocation and offset.
					if (version>2) {
						dataStream.read(fileName, 0, 8);
						entry.setFileType(Long.parseLong(new String(fileName, 0, 8), 16));
					}
					dataStream.read(fileName, 0, 8);
					// Size, allocation and offset are 8 hex digits each, e.g. "00001000" is 4096.
					entry.setSize(Long.parseLong(new String(fileName, 0, 8), 16));
					dataStream.read(fileName, 0, 8);
					entry.setAllocated(Long.parseLong(new String(fileName, 0, 8), 16));
					dataStream.read(fileName, 0, 8);
					entry.setOffset(Long.parseLong(new String(fileName, 0, 8), 16));
					
					if (!isProtectedFile(entry.getName())) {
						fileList.add(entry);
					}
				}
				
				if (fileList.size()<=0) {
					status.setText(messages.getMessage("noFilesFound"));
				}
			} catch (Exception ex) {
				// Any parse error discards the whole list, so callers get null instead of a
				// partial list.
				if (fileList!=null) {
					fileList.removeAllElements();
					fileList = null;
				}
				status.setText(ex.getMessage());
			} finally {
				// The control session is closed on every path, including errors.
				session.close();
			}
		}
		
		return fileList;
	}	
	
	/**
	 * Checks a filename against the list of protected file names.
	 * 
	 * @param fileName filename string.
	 * @return true if in protected list.
	 */
	public boolean isProtectedFile(String fileName) {
		for (int i=0; i<protectedFileNames.length; i++) {
			if (fileName.equals(protectedFileNames[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Downloads a requested file from the printer.
	 * 
	 * @param fileName Filename.
	 * @param frame Object making the call.
	 * @return byte content buffer.
	 */
	public byte[] downloadFile(String fileName, Object frame) {
		return downloadFile(fileName, frame, null, false);
	}
	
	/**
	 * Downloads a requested file from the printer.
	 * 
	 * @param fileName Filename.
	 * @param frame Object making the call.
	 * @param status Update label.
	 * @param flagDefault if true, prefix the name with "B:".
	 * @return byte content buffer.
	 */
	public byte[] downloadFile(String fileName, Object frame, JLabel status, boolean flagDefault) {
		byte[] resultBytes = null;
		if (status==null) {
			status = new JLabel();
		}
		ControlSession session = openControlSession(frame, status);
		if (session==null) {
			return resultBytes;
		}

		try {
			int version = getFlashFileVersion();
			ControlBuffer buffer=new ControlBuffer(this, true, 10);
			CommandPoller poller = new CommandPoller(buffer, "INITFILU", 5000);
			poller.start();

			// build filename
			int len = fileName.length();
			String command;
			if (version<2) {
				// Before version 2 the name is padded with blanks or cut to exactly 12 characters
				// to match the fixed record form.
				if (len != 12) {
					if (len < 12) {
						for ( ; fileName.length() < 12; ) {
							fileName += " ";
						}
					} else {
						fileName = fileName.substring(0, 12);
					}
				}
				command = "" + (char)0x15 + "UN" + fileName;
				// status is never null here, so the command is always sent without waiting.
				sendCommand(command, (status==null), frame);
			} else {
				if (flagDefault) {
					fileName = "B:" + fileName;
				}
				len = fileName.length();
				String leader = "";
				// The length leader is two decimal digits for names under 100 characters, e.g.
				// "B:LOGO" gives "06".
				if (len >= 10) {
					leader = "" + (len);
				} else {
					leader = "0" + (len);
				}
				command = "" + (char)0x15 + "UL" + leader + fileName;
				sendCommand(command, (status==null), frame);
			}
			
			String label = getPrinterName() + 
				": [" + fileName + "] ";
			while (!buffer.isComplete()) {
				status.setText(label + buffer.getByteCount() + " bytes received.");
				PpmUtils.pause(50);
			}

			status.setText(label + buffer.getByteCount() + " bytes received.");

			poller.requestStop();
			resultBytes = buffer.getData();
		} catch (Exception ex) {
			status.setText(ex.getMessage());
		} finally {
			session.close();
		}
		return resultBytes;
	}
	
	/**
	 * Deletes the file indicated by the String file name from the 
	 * current file system area.
	 * 
	 * @param fileName name of the file.
	 * @param frame frame making the delete request.
	 * @param status label for update status.
	 * @param flagDefault if true, prefix the name with "B:".
	 * @return true for success.
	 */
	public boolean deleteFile(String fileName, Object frame, JLabel status, boolean flagDefault) {
		boolean ok = false;
		
		if (status==null) {
			status = new JLabel();
		}
		ControlSession session = openControlSession(frame, status);
		if (session==null) {
			return ok;
		}
		
		try {
			// build filename
			if (flagDefault) {
				fileName = "B:" + fileName;
			}
			int len = fileName.length();
			String command;
			int version = getFlashFileVersion();
			// Deleting requires any flash version above 0; the command is sent without waiting for
			// a reply, so true means sent, not deleted.
			if (version <= 0) {
				throw new Exception(messages.getMessage("deleteFileUploadNotSupported"));
			}

			String leader = "";
			if (len >= 10) {
				leader = "" + (len);
			} else {
				leader = "0" + (len);
			}
			command = "" + (char)0x15 + "UD" + leader + fileName;
			sendOwnedCommand(command, frame);
			ok = true;

		} catch (Exception ex) {
			status.setText(ex.getMessage());
		} finally {
			session.close();
		}
		return ok;
	}

	
	/**
	 * Requests an optimization of the file system on the printer.
	 * 
	 * @param frame requesting object.
	 * @param status label for update status.
	 * @return true for success.
	 */
	public boolean optimizeFileSystem(Object frame, JLabel status) {
		boolean ok = false;
		
		if (status==null) {
			status = new JLabel();
		}
		ControlSession session = openControlSession(frame, status);
		if (session==null) {
			return ok;
		}
		
		try {
			int version = getFlashFileVersion();
			if (version <= 0) {
				throw new Exception(messages.getMessage("optimzeFileSystemNotSupported"));
			}

			status.setText("Optimizing printer[ " + getPrinterName() + "]");
			
			// The countdown is raised to at least ten seconds while the printer optimizes, and the
			// channel is marked busy; clearing it is left to the caller.
			countdown = Math.max(10, countdown);
			notifyStatus(26, getPrinterName() + ".", 0);
			sendCommand("" + (char)0x15 + "UO", false, frame);
			channel.setBusy(true);
			ok = true;

		} catch (Exception ex) {
			status.setText(ex.getMessage());
		} finally {
			session.close();
		}
		return ok;
	}

	/**
	 * Returns the flash file system info block for the connected printer.
	 * 
	 * @param frame requesting object.
	 * @return byte array.
	 */
	public byte[] getFlashFileInfo(Object frame) {
		return getFlashFileInfo(frame, null);
	}

	 /**
	  * Returns the flash file system info block for the connected printer.
	  * @param frame requesting object.
	  * @param status label for update status.
	  * @return byte array.
	  */
	public byte[] getFlashFileInfo(Object frame, JLabel status) {
		byte[] info = null;
		if (status==null) {
			status = new JLabel();
		}
		ControlSession session = openControlSession(frame, status);
		if (session!=null) {
			try {
				int version = getFlashFileVersion();
				// The info block needs flash version 2 or above.
				if (version <= 1) {
					throw new Exception(messages.getMessage("getFileSystemInfoNotSupported"));
				}

				// create a command poller for the info block
				ControlBuffer buffer = new ControlBuffer(this, 24);
				CommandPoller poller = new CommandPoller(
						buffer, 
						"INITFILI", 5000);
				poller.start();

				// send the command to initiate info request
				sendCommand("" + (char)0x15 + "UI", true, frame);

				// wait for the info to show up
				int indicator = 0;
				String base = "Get flash file info - ";
				while (!buffer.isComplete()) {
					// The dot count cycles from one to five, changing every ten polls, about every
					// half second.
					status.setText(base + "waiting" + ".....".substring(0, 1+(++indicator/10%5)));
					PpmUtils.pause(50);
				}
				poller.requestStop();
				info = buffer.getData();
				status.setText(base + "completed.");
			} catch (Exception ex) {
				status.setText("Get flash file info - " + ex.getMessage());
			} finally {
				session.close();
			}
		}
		return info;
	}
	
	public ControlSession getControlSession(Object frame) {
		return openControlSession(frame, null);
	}
	
	public ControlSession openControlSession(Object frame, final JLabel status) {
		// Only the current owner gets a control session; a null frame never does, even with no
		// owner.
		if (frame==null || frame!=sessionOwner) {
			return null;
		}
		
		JLabel lbl;
		if (status==null) {
			lbl = new JLabel();
		} else {
			lbl = status;
		}
		
		ControlSession session = new ControlSession(this) {
			@Override
			public void update(Observable obs, Object x) {
			   super.update(obs, x);
			   StatusEvent event = (StatusEvent)x;
			   // Only status codes above 30 are shown on the label.
			   if (event.code > 30) {
			   	   lbl.setText(SessionBase.getStatusText(event.code));
			   }
			}
		};
		
		lbl.setText(messages.getLabel("connecting"));
		
		if (!session.open()) {
			return null;
		}
		return session;
	}
	
	/**
	 * Sends a JA command to the underlying printer.
	 * 
	 * @param queue not used.
	 */
	public void sendCommitCommand(int queue) {
		sendCommand(new String("" + (char)0x0b + "JA"));
	}

	/**
	 * Sends an 'H' command with two eight digit values to the underlying printer.
	 * 
	 * @param offset first value.
	 * @param length second value.
	 */
	public void sendRangeCommand(long offset, long length) {		
		// Adding 10^8 and dropping the first digit pads each value to eight decimal digits, e.g.
		// 42 gives "00000042"; values of 10^8 or more are cut wrongly.
		sendCommand(new String("" + (char)0x15 + "H" + 
		Long.toString((100000000L + offset)).substring(1) +
		Long.toString((100000000L + length)).substring(1)));
	}

	/**
	 * Returns the printer code reported by the channel.
	 * @return port state.
	 */
	public int getPortState() {
		return channel.getPrinterCode();
	}
	
	/**
	 * Sets the list of allowable connection types.
	 * @param types allowable types.
	 */
	public void setAllowedTypes(Vector types) {
		this.allowedTypes = types;
	}

	/**
	 * Returns the current countdown value in seconds.
	 * @return
	 */
	public int getCountdown() {
		return countdown;
	}

	/**
	 * Claims ownership of this session for the given object.
	 * @param frame requesting object.
	 * @return true if the object owns the session.
	 */
	public synchronized boolean claimOwner(Object frame) {
		// Claiming is reentrant for the current owner and fails for everyone else; a null claim
		// never takes ownership.
		if (sessionOwner!=null) {
			return (sessionOwner==frame);
		} else {
			sessionOwner = frame;
			return (sessionOwner!=null);
		}
	}

	/**
	 * Releases the owner of this session.  If the delay is non-zero, the
	 * release takes place after the given number of seconds.
	 * 
	 * @param frame requesting frame making the release.
	 * @param delay count of delay seconds.
	 */
	public void releaseAfterDelay(final Object frame, int delay) {
		if (sessionOwner == frame) {
			synchronized (this) {
				// Only one delayed release can be pending; later requests are ignored until it
				// finishes.
				if (releasePending) {
					return;
				}
				countdown = delay;
				releasePending = true;
			}
			if (channel != null) {
				channel.scheduleClose(delay);
			}
			// A zero delay releases at once; otherwise a thread counts down once a second, and
			// countdown can be raised meanwhile by reset or optimize, which lengthens the wait.
			if (countdown == 0) {
				releaseOwner();
			} else {
				new Thread() {
					@Override
					public void run() {
						while (countdown-- > 0) {
							PpmUtils.pause(1000);
						}
						releaseOwner();
					}
				}.start();
			}
		}
		
	}
	
	private void releaseOwner() {
		sessionOwner = null;
		// releasePending is cleared last, so no new release can start before observers are told of
		// this one.
		notifyStatus(23, getConfig().getName(), 4);
		releasePending = false;
	}

	/**
	 * @param supportedCodes codes accepted when opening the port.
	 */
	public void setSupportedCodes(int[] supportedCodes) {
		this.supportedCodes = supportedCodes;
	}

	
	private boolean isAllowedType(int type) {
		// An empty or unset list allows every type.
		if (allowedTypes==null || allowedTypes.size()==0) {
			return true;
		} else {
			for (int i=0; i<allowedTypes.size(); i++) {
				int checkType = ((Integer)allowedTypes.elementAt(i)).intValue();
				if (type == checkType) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Opens up a dialog when we initiate a connection.
	 */
	public boolean showConnectDialog(JFrame frame) {
		if (!checkCanConnect(frame)) {
			return false;
		}
		
		if (!isPortReady()) {
			new ConnectDialog(frame, messages.getTitle("connecting")+" ["+getPrinterName()+"]", messages.getMessage("connecting"), this);
		}
		return true;
	}
	
	// 0 if the code is supported (or no list is set), 1 if it is above a
	// listed code, otherwise -1
	private int checkSupportedCode(int compare) {
		if (supportedCodes==null || supportedCodes.length==0) {
			return 0;
		}
		int retval = -1;
		for (int i=0; i<supportedCodes.length; i++) {
			if (compare==supportedCodes[i]) {
				// A match anywhere wins even if an earlier entry was lower; 1 means the code is
				// above at least one listed code but matches none.
				return 0;
			} else if (compare>supportedCodes[i]) {
				retval = 1;
			}
		}
		return retval;
	}
}

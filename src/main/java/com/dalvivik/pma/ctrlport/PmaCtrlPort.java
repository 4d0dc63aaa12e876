/*
 * Declares the contract for a printer control port: string and byte command codes, plus methods
 * that configure the connection (host, numeric port or serial settings), link the port to its
 * owning PmaSession, move raw bytes, report idle times and track whether a download is running.
 * Serial settings are the only port value that can be read back, because getPort returns a
 * PmaSerialSettings.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.session.PmaSession;

import java.io.IOException;

/**
 * The PmaCtrlPort interface describes the methods that a control port must implement.
 * 
 */
public interface PmaCtrlPort {

	/**
	 * Interface fields are implicitly public static final, so the constants with and without
	 * modifiers behave the same; most of these upload command strings share one prefix and differ
	 * only in their trailing characters.
	 */
	String PCPC_UPLOAD_FILE = "\025U";
	public String PCPC_UPLOAD_ALL_FILES = "\025UA000";
	public static final String PCPC_UPLOAD_ALL_FILES_001 = "\025UA001";
	public static final String PCPC_UPLOAD_ALL_FILES_002 = "\025UA002";
	public static final String PCPC_UPLOAD_FILE_HEADERS = "\025UH000";
	public static final String PCPC_UPLOAD_FILE_HEADERS_001 = "\025UH001";
	public static final String PCPC_UPLOAD_FILE_HEADERS_002 = "\025UH002";
	public static final String PCPC_UPLOAD_FILE_BY_NAME = "\025UN";
	public static final String PCPC_UPLOAD_MENU_FONT = "\013P";
	public static final String PCPC_DELETE_FILE_BY_NAME = "\025UD";
	public static final String PCPC_UPLOAD_FILE_BY_LNAME = "\025UL";
	public static final String PCPC_OPTIMIZE_FILE_SYSTEM = "\025UO";
	public static final String PCPC_GET_FFS_INFO = "\025UI";
	public static final String PCPC_UPLOAD_CST = "\025UC";
	public static final String PCPC_UPLOAD_CST_OLD = "\007U";
	public static final String PCPC_UPLOAD_PROTECTED_CST = "\025UP";

	
	/**
	 * Numeric command codes kept in a byte; they are all distinct and run from 1 to 35, with no
	 * code for 10, 17 or 19.
	 */
	byte PCPC_STREAMS = 1;
	byte PCPC_FP_REDISPLAY = 2;
	byte PCPC_FP_KEYMAP = 3;
	byte PCPC_DEBUGGER = 4;
	byte PCPC_CFG_PRINTOUT = 5;
	byte PCPC_CFG_STRUCTURE = 6;
	byte PCPC_ERRLOG = 7;
	byte PCPC_JOB_CAPTURE = 8;
	byte PCPC_JOB_CAPTURE_CT = 9;
	byte PCPC_FP_KEYPRESS = 11;
	byte PCPC_PRINTING_CONTROL = 12;
	byte PCPC_MODEM_STATUS = 13;
	byte PCPC_FILE_DOWNLOAD = 14;
	byte PCPC_CFG_DOWNLOAD = 15;
	byte PCPC_REBOOT = 16;
	byte PCPC_FILE_DIR = 18;
	byte PCPC_JOB_CAPTURE_END = 20;
	byte PCPC_MISCELLANEOUS = 21;
	byte PCPC_CFG_LANGUAGE = 22;
	byte PCPC_CFG_SETTINGS = 23;
	byte PCPC_SESSION_BEGIN = 24;
	byte PCPC_PASSWORD_SET = 25;
	byte PCPC_SESSION_END = 26;
	byte PCPC_RESET_PORT = 27;
	byte PCPC_FEATURE_FILE = 28;
	byte PCPC_CFG_NAME = 29;
	byte PCPC_CFG_SET = 30;
	byte PCPC_PHONE_SET = 31;
	byte PCPC_RFID_TAGS = 32;
	
	byte PCPC_VALID_REPORT = 33;
	byte PCPC_RFID_PROFILE = 34;
	byte PCPC_ISO_STRING = 35;

/**
* PMI interface methods.
*/
	public int init() throws Exception;
	public void setTrace();
	public void setHostName(String new_hostname);
	public String getHostName();
	public void setPort(int new_port);
	/**
	 * The int overload takes only a number, while this one replaces the serial settings and also
	 * sets whether the connection is kept.
	 */
	public void setPort(PmaSerialSettings new_ss, boolean new_keep_connection);
	public PmaSerialSettings getPort();
	public boolean closePort();
	public void setParent(PmaSession parent);
	public PmaSession getParent();
	/**
	 * readBytes and this writeBytes declare no checked exception, so implementations must handle
	 * I/O errors themselves; the two-argument writeBytes and available do throw IOException.
	 */
	public int readBytes(byte b[]);
	public void writeBytes(byte b[]);
	public void writeBytes(byte b[], int nbytes) throws IOException;
	public long getIdleTime();
	public long getReadIdleTime();
	public long getWriteIdleTime();
	public int available() throws IOException;
	public void setIsDownloading(boolean val);
	public boolean isDownloading();
	public boolean isReadyForDownload();
	public void reInit() throws Exception;
}

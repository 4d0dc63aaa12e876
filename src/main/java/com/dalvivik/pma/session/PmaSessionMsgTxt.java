/*
 * Maps integer session codes to pairs of localized display strings, a title followed by a detail
 * line, loaded through one shared ResourceHandler. The codes form three consecutive bands: status
 * codes 0 to 29 index statusMsg directly, error codes 30 to 57 index errorMsg after subtracting
 * FIRST_SESN_ERROR, and fatal codes 58 to 66 index fatalErrorMsg after subtracting
 * FIRST_FATAL_SESN_ERROR. NO_ERROR is -1, which falls outside every band and has no row. Because
 * the int codes are compile-time constants, reading them does not initialize the interface; the
 * first access to resources or any array runs every lookup at once.
 */
package com.dalvivik.pma.session;

import com.dalvivik.pma.util.ResourceHandler;

/**
 * A list of PMA Session Messages and Text
 * 
 */

public interface PmaSessionMsgTxt {

	/**
	 * Every row of all three arrays is built from this one handler, so it must stay declared above
	 * the arrays; Java runs interface field initializers in textual order.
	 */
	static ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.Session");

	// //////////////////////////////////////////////////////////////////
	// PMA Status Messages
	// //////////////////////////////////////////////////////////////////

	/* generic defines for PMA */
	static final int NO_ERROR = -1;

	/* PMA SESSION Modem status Messages */
	static final int SEARCHING_MODEM = 0;
	/**
	 * Codes 0 to 8 are also the row positions in statusMsg, so inserting a code here means
	 * inserting its row at the same place.
	 */
	static final int INITIALIZING_MODEM = 1;
	static final int DIALING = 2;
	/**
	 * CONNECTION_MADE and CONNECTION_OPEN (19) both show the "connected" message with an empty
	 * detail line.
	 */
	static final int CONNECTION_MADE = 3;
	static final int HANG_UP_MODEM = 4;
	static final int REQUEST_CALLBACK = 5;
	static final int WAIT_FOR_CALLBACK = 6;
	static final int ANSWERING_CALL = 7;
	static final int DISCONNECTED_MODEM = 8;

	/* PMA SESSION General Status Messages */
	static final int FIRST_COMMON_MESSAGE = 9;
	/**
	 * The general status band continues the same statusMsg array without an offset, so CONNECTED
	 * (11) reads row 11, the "connectionestablished" message.
	 */
	static final int RECONNECTING = FIRST_COMMON_MESSAGE;
	static final int CONNECTING = 10;
	static final int CONNECTED = 11;
	static final int CANCELED = 12;
	static final int DISCONNECTING = 13;
	static final int CONNECTION_CLOSED = 14;
	static final int CONNECTION_FAILED = 15;
	/**
	 * REBOOT_BY_CTRL_P, REBOOT_SLOW and REBOOT_FAST each have their own code but show identical
	 * "rebooting" and "pleasewait" text.
	 */
	static final int REBOOT_BY_CTRL_P = 16;
	static final int REBOOT_SLOW = 17;
	static final int REBOOT_FAST = 18;
	static final int CONNECTION_OPEN = 19;
	/**
	 * Its row pairs the "securitynotice" label with the "printernotprotected" message rather than
	 * a status text.
	 */
	static final int SESN_ALREADY_OPEN = 20;
	static final int RECONNECTED = 21;
	/**
	 * SESSION_LOCKED and SESSION_UNLOCKED rows use fixed English strings instead of resource
	 * lookups.
	 */
	static final int SESSION_LOCKED = 22;
	static final int SESSION_UNLOCKED = 23;
	static final int ENTER_DOWNLOAD_MODE = 24;
	static final int CLOSING_SESSION = 25;
	static final int OPTIMIZING = 26;
	static final int QUERY_LEASE = 27;
	static final int FILESAVED = 28;
	/**
	 * INFO is the last status code, so statusMsg must hold exactly 30 rows for codes 0 to 29 to
	 * stay in range.
	 */
	static final int INFO = 29;

	// //////////////////////////////////////////////////////////////////
	// PMA Error Messages
	// //////////////////////////////////////////////////////////////////

	/* PMA Session Error Messages */
	static final int FIRST_SESN_ERROR = 30;
	/**
	 * errorMsg is indexed by code minus FIRST_SESN_ERROR; for example HOST_NOT_FOUND is 32, giving
	 * row 2, the "hostnotfound" label and message.
	 */
	static final int UNKNOWN_EXCEPTION = FIRST_SESN_ERROR;
	static final int UNKNOWN_HOST = 31;
	static final int HOST_NOT_FOUND = 32;
	/**
	 * PORT_OPEN_ERROR and PORT_IN_USE_ERROR share the "serialportproblem" title and differ only in
	 * their detail message.
	 */
	static final int PORT_OPEN_ERROR = 33;
	static final int PORT_IN_USE_ERROR = 34;
	static final int PASSWORD_REQUIRED = 35;
	static final int INVALID_PASSWORD = 36;
	static final int TERMINATE_ERROR = 37;
	static final int ADMIN_PASSWORD_REQD = 38;
	/**
	 * The detail for this code is two messages joined with no separator, its own text followed by
	 * "connectionHint".
	 */
	static final int TCP_PORT_BUSY = 39;
	static final int CONNECTION_REFUSED = 40;
	static final int PRINTER_NOT_FOUND = 41;
	/**
	 * Modem errors 42 to 51 sit in the middle of errorMsg at rows 12 to 21.
	 */
	static final int MODEM_NOT_FOUND = 42;
	static final int MODEM_INIT_FAILED = 43;
	static final int MODEM_LINE_BUSY = 44;
	static final int MODEM_COMMAND_ERROR = 45;
	static final int MODEM_TIMEOUT = 46;
	static final int MODEM_NO_ANSWER = 47;
	static final int MODEM_NO_CARRIER = 48;
	static final int MODEM_NO_DIAL_TONE = 49;
	static final int CALL_BACK_TIME_OUT = 50;
	static final int SECURITY_VIOLATION = 51;
	/**
	 * TIMEOUT borrows the "connectionfailed" label and appends "connectionHint" to the "timeout"
	 * message.
	 */
	static final int TIMEOUT = 52;
	static final int UNEXPECTED_RESPONSE = 53;
	static final int OEM_ID_MISMATCH = 54;
	static final int PRINTER_SW_TOO_OLD = 55;
	static final int HOST_SW_TOO_OLD = 56;
	/**
	 * CONFLICTING_ACCESS is the last session error, at row 27, so errorMsg holds 28 rows and any
	 * new code here needs its row added at the same position.
	 */
	static final int CONFLICTING_ACCESS = 57;

	/* PMA Session Fatal Errors */
	static final int FIRST_FATAL_SESN_ERROR = 58;
	/**
	 * fatalErrorMsg is indexed by code minus FIRST_FATAL_SESN_ERROR; for example CONNECTION_LOST
	 * is 64, giving row 6, the "connectionlost" pair.
	 */
	static final int PORT_CLOSE_ERROR = FIRST_FATAL_SESN_ERROR;
	/**
	 * PORT_READ_ERROR and PORT_WRITE_ERROR show the same "portioerror" label and message.
	 */
	static final int PORT_READ_ERROR = 59;
	static final int PORT_WRITE_ERROR = 60;
	/**
	 * The three stream codes 61 to 63 all resolve to one "streamerror" pair, so the displayed text
	 * does not tell them apart.
	 */
	static final int STREAM_AVAIL_ERROR = 61;
	static final int STREAM_READ_ERROR = 62;
	static final int STREAM_CREATE_ERROR = 63;
	static final int CONNECTION_LOST = 64;
	static final int CARRIER_LOST = 65;
	/**
	 * RECONNECT_FAILED is the highest code and the ninth fatal row; a code above 66 would index
	 * past the end of fatalErrorMsg.
	 */
	static final int RECONNECT_FAILED = 66;

	/**
	 * Session status messages and command related messages.
	 */
	static String statusMsg[][] = {
			// Modem Status Messages
			{ resources.getMessage("searchingmodem"), resources.getMessage("pleasewait") },
			{ resources.getMessage("initialzingmodem"), resources.getMessage("pleasewait") },
			{ resources.getMessage("dialingnumber"), resources.getMessage("pleasewait") },
			{ resources.getMessage("connected"), "" }, { resources.getMessage("hangingupmodem"), resources.getMessage("pleasewait") },
			{ resources.getMessage("requestcallback") + " ", resources.getMessage("pleasewait") },
			{ resources.getMessage("waitforcallback"), resources.getMessage("pleasewait") },
			{ resources.getMessage("answeringcall"), resources.getMessage("pleasewait") },
			{ resources.getMessage("disconnected"), "" },

			// Session Status Messages
			{ resources.getMessage("reconnecting"), resources.getMessage("pleasewait") },
			{ resources.getMessage("tryingtoconnect"), resources.getMessage("pleasewait") },
			{ resources.getMessage("connectionestablished"), " " }, { resources.getMessage("connectioncanceled"), " " },
			{ resources.getMessage("disconnecting"), resources.getMessage("pleasewait") },
			{ resources.getMessage("connectionclosed"), " " },
			{ resources.getMessage("connectionfailed"), " " },
			{ resources.getMessage("rebooting"), resources.getMessage("pleasewait") },
			{ resources.getMessage("rebooting"), resources.getMessage("pleasewait") },
			{ resources.getMessage("rebooting"), resources.getMessage("pleasewait") }, { resources.getMessage("connected"), "" },
			{ resources.getLabel("securitynotice"), resources.getMessage("printernotprotected") },
			{ resources.getMessage("reconnected"), "" }, { "CANNOT ACCESS", "TRY AGAIN LATER" },
			{ "PORT UNLOCKED", "COMMANDS AVAILABLE" }, { "DOWNLOADING", resources.getMessage("pleasewait") }, { "Closing Session.", "" },
			{ "Optimizing...", resources.getMessage("pleasewait") }, { "", "" }, { resources.getMessage("filesaved"), " " },
			{ resources.getMessage("info"), " " }

	};

	/**
	 * Session error messages.
	 */
	static String errorMsg[][] = {

			{ resources.getLabel("unknownexception"), resources.getMessage("unknownexception") },
			{ resources.getLabel("unknownhost"), resources.getMessage("unknownhost") },
			{ resources.getLabel("hostnotfound"), resources.getMessage("hostnotfound") },
			{ resources.getLabel("serialportproblem"), resources.getMessage("serialportopen") },
			{ resources.getLabel("serialportproblem"), resources.getMessage("serialportinuse") },
			{ resources.getLabel("passwordrequired"), resources.getMessage("passwordrequired") },
			{ resources.getLabel("invalidpassword"), resources.getMessage("invalidpassword") },
			{ resources.getLabel("securitynotice"), resources.getMessage("nopasswordset") },
			{ resources.getLabel("adminpasswordrequired"), resources.getMessage("adminpasswordrequired") },
			{ resources.getLabel("tcpportbusy"), resources.getMessage("tcpportbusy") + resources.getMessage("connectionHint") },
			{ resources.getLabel("connectionrefused"),
					resources.getMessage("connectionrefused") + resources.getMessage("connectionHint") },
			{ resources.getLabel("printernotfound"), resources.getMessage("printernotfound") },

			// Modem related errors
			{ resources.getLabel("modemnotfound"), resources.getMessage("modemnotfound") },
			{ resources.getLabel("modeminiterror"), resources.getMessage("modeminiterror") },
			{ resources.getLabel("linebusy"), resources.getMessage("linebusy") },
			{ resources.getLabel("modemcommanderror"), resources.getMessage("modemcommanderror") },
			{ resources.getLabel("modemtimeout"), resources.getMessage("modemtimeout") },
			{ resources.getLabel("noanswer"), resources.getMessage("noanswer") },
			{ resources.getLabel("nocarrier"), resources.getMessage("nocarrier") },
			{ resources.getLabel("nodialtone"), resources.getMessage("nodialtone") },
			{ resources.getLabel("callbacktimeout"), resources.getMessage("callbacktimeout") },
			{ resources.getLabel("securityviolation"), resources.getMessage("securityviolation") },

			{ resources.getLabel("connectionfailed"), resources.getMessage("timeout") + resources.getMessage("connectionHint") },
			{ resources.getLabel("unexpectedresponse"), resources.getMessage("unexpectedresponse") },
			{ resources.getLabel(""), resources.getMessage("") }, // OEM_ID_MISMATCH
			{ resources.getLabel(""), resources.getMessage("") }, // PRINTER_SW_TOO_OLD
			{ resources.getLabel(""), resources.getMessage("") }, // HOST_SW_TOO_OLD
			{ resources.getLabel("conflictingaccess"),
					resources.getMessage("conflictingaccess") + resources.getMessage("connectionHint") } };

	/**
	 * Session fatal error messages.
	 */
	static String fatalErrorMsg[][] = {
			{ resources.getLabel("serialportproblem"), resources.getMessage("serialcloseerror") },
			{ resources.getLabel("portioerror"), resources.getMessage("portioerror") },
			{ resources.getLabel("portioerror"), resources.getMessage("portioerror") },
			{ resources.getLabel("streamerror"), resources.getMessage("streamerror") },
			{ resources.getLabel("streamerror"), resources.getMessage("streamerror") },
			{ resources.getLabel("streamerror"), resources.getMessage("streamerror") },
			{ resources.getLabel("connectionlost"), resources.getMessage("connectionlost") },
			{ resources.getLabel("carrierlost"), resources.getMessage("carrierlost") },
			{ resources.getLabel("reconnectfailed"), resources.getMessage("reconnectfailed") } };

}

/*
 * Holds the constants a dialing session shares: a message bundle, numeric state codes and three
 * tables of title and text pairs built from that bundle. The state codes 0 to 27 line up with the
 * 28 rows of stateMessages. errorMessages and ioErrorMessages have the same two-column shape, with
 * their own row order. Every entry is fetched from the bundle once, during the interface's static
 * initialisation.
 */
package com.dalvivik.pma.scramble;

import com.dalvivik.pma.util.MessageBundle;

public interface DialTask {
	/**
	 * Message source for every table below; titles in errorMessages and ioErrorMessages come from
	 * getLabel and their texts from getMessage.
	 */
	final static MessageBundle bundle = new MessageBundle('e', "com.dalvivik.pma.resources.Session");

	/**
	 * Negative, so it matches no row of any table below.
	 */
	final static int noState = -1;

	/**
	 * Codes 0 to 27 each line up with one row of stateMessages, in declaration order; column 0 of
	 * a row is the title and column 1 the text.
	 */
	final static int stateSearchingModem = 0;
	final static int stateInitializingModem = 1;
	final static int stateDialingNumber = 2;
	/**
	 * stateConnected (3) and stateConnectedAlt (19) select rows that both show the connected title
	 * with empty text.
	 */
	final static int stateConnected = 3;
	final static int stateHangingUpModem = 4;
	/**
	 * Row 5 appends a space to its title, unlike the other bundle-based rows.
	 */
	final static int stateRequestCallback = 5;
	final static int stateWaitForCallback = 6;
	final static int stateAnsweringCall = 7;
	final static int stateDisconnected = 8;
	final static int stateReconnecting = 9;
	/**
	 * Shares the value 9 with stateReconnecting, so the two names cannot be told apart at run
	 * time.
	 */
	final static int stateReconnectingAlt = 9;
	final static int stateTryingToConnect = 10;
	final static int stateConnectionEstablished = 11;
	final static int stateConnectionCanceled = 12;
	final static int stateDisconnecting = 13;
	final static int stateConnectionClosed = 14;
	final static int stateConnectionFailed = 15;
	/**
	 * Codes 16, 17 and 18 select three identical rebooting rows.
	 */
	final static int stateRebooting = 16;
	final static int stateRebootingAlt = 17;
	final static int stateRebootingAltTwo = 18;
	final static int stateConnectedAlt = 19;
	/**
	 * Row 20 is the only row of stateMessages whose title comes from getLabel, and it is paired
	 * with the printer protection text.
	 */
	final static int stateSecurityNotice = 20;
	final static int stateReconnected = 21;
	/**
	 * Titles for rows 22 to 25 are fixed English strings rather than bundle lookups; only row 24
	 * takes its text from the bundle.
	 */
	final static int stateCannotAccess = 22;
	final static int statePortUnlocked = 23;
	final static int stateDownloading = 24;

	final static int stateClosingSession = 25;
	/**
	 * Row 26 holds two empty strings.
	 */
	final static int stateBlank = 26;
	final static int stateFileSaved = 27;
	/**
	 * Codes 28 to 63 continue the numbering beyond stateMessages, whose last row is 27; index28Alt
	 * and index55Alt repeat the values 28 and 55.
	 */
	final static int index28 = 28;
	final static int index28Alt = 28;
	final static int index29 = 29;
	final static int index30 = 30;
	final static int index31 = 31;
	final static int index32 = 32;
	final static int index33 = 33;
	final static int index34 = 34;
	final static int index35 = 35;
	final static int index36 = 36;
	final static int index37 = 37;
	final static int index38 = 38;
	final static int index39 = 39;
	final static int index40 = 40;
	final static int index41 = 41;
	final static int index42 = 42;
	final static int index43 = 43;
	final static int index44 = 44;
	final static int index45 = 45;
	final static int index46 = 46;
	final static int index47 = 47;
	final static int index48 = 48;
	final static int index49 = 49;
	final static int index50 = 50;
	final static int index51 = 51;
	final static int index52 = 52;
	final static int index53 = 53;
	final static int index54 = 54;
	final static int index55 = 55;
	final static int index55Alt = 55;
	final static int index56 = 56;
	final static int index57 = 57;
	final static int index58 = 58;
	final static int index59 = 59;
	final static int index60 = 60;
	final static int index61 = 61;
	final static int index62 = 62;
	final static int index63 = 63;

	// Title and text pair shown for each state
	final static String[][] stateMessages = {
			{bundle.getMessage("searchingmodem"), bundle.getMessage("pleasewait")},
			{bundle.getMessage("initialzingmodem"), bundle.getMessage("pleasewait")},
			{bundle.getMessage("dialingnumber"), bundle.getMessage("pleasewait")},
			{bundle.getMessage("connected"), ""},
			{bundle.getMessage("hangingupmodem"), bundle.getMessage("pleasewait")},
			{bundle.getMessage("requestcallback") + " ", bundle.getMessage("pleasewait")},
			{bundle.getMessage("waitforcallback"), bundle.getMessage("pleasewait")},
			{bundle.getMessage("answeringcall"), bundle.getMessage("pleasewait")},
			{bundle.getMessage("disconnected"), ""},
			{bundle.getMessage("reconnecting"), bundle.getMessage("pleasewait")},
			{bundle.getMessage("tryingtoconnect"), bundle.getMessage("pleasewait")},
			{bundle.getMessage("connectionestablished"), " "},
			{bundle.getMessage("connectioncanceled"), " "},
			{bundle.getMessage("disconnecting"), bundle.getMessage("pleasewait")},
			{bundle.getMessage("connectionclosed"), " "},
			{bundle.getMessage("connectionfailed"), " "},
			{bundle.getMessage("rebooting"), bundle.getMessage("pleasewait")},
			{bundle.getMessage("rebooting"), bundle.getMessage("pleasewait")},
			{bundle.getMessage("rebooting"), bundle.getMessage("pleasewait")},
			{bundle.getMessage("connected"), ""},
			{bundle.getLabel("securitynotice"), bundle.getMessage("printernotprotected")},
			{bundle.getMessage("reconnected"), ""},
			{"CANNOT ACCESS", "TRY AGAIN LATER"},
			{"PORT UNLOCKED", "COMMANDS AVAILABLE"},
			{"DOWNLOADING", bundle.getMessage("pleasewait")},
			{"Closing Session.", ""},
			{"", ""},
			{bundle.getMessage("filesaved"), " "},
	};

	/**
	 * Twenty-seven rows. Rows 3 and 4 share the serial port title with different texts, and row 22
	 * pairs the connection failed title with the timeout text. Rows 24 to 26 look up an empty key.
	 */
	final static String[][] errorMessages = {
			{bundle.getLabel("unknownexception"), bundle.getMessage("unknownexception")},
			{bundle.getLabel("unknownhost"), bundle.getMessage("unknownhost")},
			{bundle.getLabel("hostnotfound"), bundle.getMessage("hostnotfound")},
			{bundle.getLabel("serialportproblem"), bundle.getMessage("serialportopen")},
			{bundle.getLabel("serialportproblem"), bundle.getMessage("serialportinuse")},
			{bundle.getLabel("passwordrequired"), bundle.getMessage("passwordrequired")},
			{bundle.getLabel("invalidpassword"), bundle.getMessage("invalidpassword")},
			{bundle.getLabel("securitynotice"), bundle.getMessage("nopasswordset")},
			{bundle.getLabel("adminpasswordrequired"), bundle.getMessage("adminpasswordrequired")},
			{bundle.getLabel("tcpportbusy"), bundle.getMessage("tcpportbusy")}, {bundle.getLabel("connectionrefused"), bundle.getMessage("connectionrefused")},
			{bundle.getLabel("printernotfound"), bundle.getMessage("printernotfound")},
			{bundle.getLabel("modemnotfound"), bundle.getMessage("modemnotfound")},
			{bundle.getLabel("modeminiterror"), bundle.getMessage("modeminiterror")},
			{bundle.getLabel("linebusy"), bundle.getMessage("linebusy")},
			{bundle.getLabel("modemcommanderror"), bundle.getMessage("modemcommanderror")},
			{bundle.getLabel("modemtimeout"), bundle.getMessage("modemtimeout")},
			{bundle.getLabel("noanswer"), bundle.getMessage("noanswer")},
			{bundle.getLabel("nocarrier"), bundle.getMessage("nocarrier")},
			{bundle.getLabel("nodialtone"), bundle.getMessage("nodialtone")},
			{bundle.getLabel("callbacktimeout"), bundle.getMessage("callbacktimeout")},
			{bundle.getLabel("securityviolation"), bundle.getMessage("securityviolation")},
			{bundle.getLabel("connectionfailed"), bundle.getMessage("timeout")},
			{bundle.getLabel("unexpectedresponse"), bundle.getMessage("unexpectedresponse")}, {bundle.getLabel(""), bundle.getMessage("")},
			{bundle.getLabel(""), bundle.getMessage("")}, {bundle.getLabel(""), bundle.getMessage("")}

	};

	/**
	 * Nine rows; rows 1 and 2 are identical, as are rows 3 to 5, so different indexes can show the
	 * same pair.
	 */
	final static String[][] ioErrorMessages = {
			{bundle.getLabel("serialportproblem"), bundle.getMessage("serialcloseerror")},
			{bundle.getLabel("portioerror"), bundle.getMessage("portioerror")}, {bundle.getLabel("portioerror"), bundle.getMessage("portioerror")},
			{bundle.getLabel("streamerror"), bundle.getMessage("streamerror")}, {bundle.getLabel("streamerror"), bundle.getMessage("streamerror")},
			{bundle.getLabel("streamerror"), bundle.getMessage("streamerror")}, {bundle.getLabel("connectionlost"), bundle.getMessage("connectionlost")},
			{bundle.getLabel("carrierlost"), bundle.getMessage("carrierlost")}, {bundle.getLabel("reconnectfailed"), bundle.getMessage("reconnectfailed")}};
}

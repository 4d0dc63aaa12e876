/*
 * Holds the session's display strings as fixed tables of two-string rows, looked up once from a
 * single message bundle, plus integer status codes and alias names for the same tables. Each row
 * pairs a first text with a second text; some second texts are empty or a single space. There are
 * three tables: 30 status rows, 28 error rows and 9 port-error rows. Callers read rows by index,
 * and the aliases at the end point at the same array objects, so every name sees the same rows.
 */
package com.dalvivik.pma.messages;

import com.dalvivik.pma.util.MessageBundle;

/**
 * Localized status and error message tables for the session.
**/

public interface MessageTable {

    /**
     * Built when the interface is first initialized, and every table row below is filled from it
     * at that moment. A resource key that the bundle cannot resolve therefore surfaces during that
     * initialization, not when a message is later shown.
     */
    static final MessageBundle sessionResources =
	new MessageBundle('e',
	    "com.dalvivik.pma.resources.Session");

    /**
     * These codes are compile-time constants, so Java copies their values into the classes that
     * use them; changing a value here takes effect in a caller only after that caller is
     * recompiled. Reading them does not trigger the table lookups.
     */
    static final int STATUS_NONE = -1;
    static final int STATUS_0 = 0;
    static final int STATUS_1 = 1;
    static final int STATUS_2 = 2;
    static final int STATUS_3 = 3;
    static final int STATUS_4 = 4;
    static final int STATUS_5 = 5;
    static final int STATUS_6 = 6;
    static final int STATUS_7 = 7;
    static final int STATUS_8 = 8;
    /**
     * Shares the value 9 with STATUS_9B, so the two cannot be told apart at run time, and using
     * both as labels in one switch will not compile because the case labels would be duplicates.
     */
    static final int STATUS_9A = 9;
    static final int STATUS_9B = 9;
    static final int STATUS_10 = 10;
    static final int STATUS_11 = 11;
    static final int STATUS_12 = 12;
    static final int STATUS_13 = 13;
    static final int STATUS_14 = 14;
    static final int STATUS_15 = 15;
    static final int STATUS_16 = 16;
    static final int STATUS_17 = 17;
    static final int STATUS_18 = 18;
    static final int STATUS_19 = 19;
    static final int STATUS_20 = 20;
    static final int STATUS_21 = 21;
    static final int STATUS_22 = 22;
    static final int STATUS_23 = 23;
    static final int STATUS_24 = 24;
    static final int STATUS_25 = 25;
    static final int STATUS_26 = 26;
    static final int STATUS_27 = 27;
    static final int STATUS_28 = 28;
    static final int STATUS_29 = 29;
    /**
     * Same value as STATUS_30B; the duplicate-value rule noted for the 9A/9B pair holds here too.
     */
    static final int STATUS_30A = 30;
    static final int STATUS_30B = 30;
    static final int STATUS_31 = 31;
    static final int STATUS_32 = 32;
    static final int STATUS_33 = 33;
    static final int STATUS_34 = 34;
    static final int STATUS_35 = 35;
    static final int STATUS_36 = 36;
    static final int STATUS_37 = 37;
    static final int STATUS_38 = 38;
    static final int STATUS_39 = 39;
    static final int STATUS_40 = 40;
    static final int STATUS_41 = 41;
    static final int STATUS_42 = 42;
    static final int STATUS_43 = 43;
    static final int STATUS_44 = 44;
    static final int STATUS_45 = 45;
    static final int STATUS_46 = 46;
    static final int STATUS_47 = 47;
    static final int STATUS_48 = 48;
    static final int STATUS_49 = 49;
    static final int STATUS_50 = 50;
    static final int STATUS_51 = 51;
    static final int STATUS_52 = 52;
    static final int STATUS_53 = 53;
    static final int STATUS_54 = 54;
    static final int STATUS_55 = 55;
    static final int STATUS_56 = 56;
    static final int STATUS_57 = 57;
    /**
     * Same value as STATUS_58B; the duplicate-value rule noted for the 9A/9B pair holds here too.
     */
    static final int STATUS_58A = 58;
    static final int STATUS_58B = 58;
    static final int STATUS_59 = 59;
    static final int STATUS_60 = 60;
    static final int STATUS_61 = 61;
    static final int STATUS_62 = 62;
    static final int STATUS_63 = 63;
    static final int STATUS_64 = 64;
    static final int STATUS_65 = 65;
    /**
     * The codes run from -1 to 66, while statusMessages has 30 rows, indices 0 to 29.
     */
    static final int STATUS_66 = 66;

    /**
     * Row index is the position in this list: for example, row 3 pairs the "connected" text with
     * "", and rows 16 to 18 all repeat the "rebooting" pair. Row 20 takes its first text from
     * getTitle rather than getString, and row 27 is two empty strings. A few rows use literal
     * English text instead of bundle keys, so those stay the same in every locale.
     */
    static final String[][] statusMessages = {

	{ sessionResources.getString("searchingmodem"),
	  sessionResources.getString("pleasewait") },

	{ sessionResources.getString("initialzingmodem"),
	  sessionResources.getString("pleasewait") },

	{ sessionResources.getString("dialingnumber"),
	  sessionResources.getString("pleasewait") },

	{ sessionResources.getString("connected") ,
	  "" },

	{ sessionResources.getString("hangingupmodem"),
	  sessionResources.getString("pleasewait") },

	{ sessionResources.getString("requestcallback")+" ",
	  sessionResources.getString("pleasewait") },

	{ sessionResources.getString("waitforcallback"),
	  sessionResources.getString("pleasewait") },

	{ sessionResources.getString("answeringcall"),
	  sessionResources.getString("pleasewait")   },

	{ sessionResources.getString("disconnected"),
	  ""  },

	{ sessionResources.getString("reconnecting")     ,
	  sessionResources.getString("pleasewait") },

	{ sessionResources.getString("tryingtoconnect") ,
	  sessionResources.getString("pleasewait") },

	{ sessionResources.getString("connectionestablished")     ,
	  " " },

	{ sessionResources.getString("connectioncanceled"),
	  " " },

	{ sessionResources.getString("disconnecting")             ,
	  sessionResources.getString("pleasewait") },

	{ sessionResources.getString("connectionclosed")          ,
	  " " },

	{ sessionResources.getString("connectionfailed")          ,
	  " " },

	{ sessionResources.getString("rebooting")                 ,
	  sessionResources.getString("pleasewait") },

	{ sessionResources.getString("rebooting")                 ,
	  sessionResources.getString("pleasewait") },

	{ sessionResources.getString("rebooting")                 ,
	  sessionResources.getString("pleasewait") },

	{ sessionResources.getString("connected"),
	  ""     },

	{ sessionResources.getTitle("securitynotice"),
	  sessionResources.getString("printernotprotected")  },

	{ sessionResources.getString("reconnected"),
	  ""     },

	{ "CANNOT ACCESS",
	  "TRY AGAIN LATER" },

	{ "PORT UNLOCKED",
	  "COMMANDS AVAILABLE"     },

	{ "DOWNLOADING",
	  sessionResources.getString("pleasewait")  },

	{ "Closing Session.",
	  "" },

	{ "Optimizing...",
	  sessionResources.getString("pleasewait")  },

        { "",
          "" },

        { sessionResources.getString("filesaved") ,
	  " " },

        { sessionResources.getString("info") ,
	  " " }


    };



    /**
     * Each row pairs a getTitle result with a getString result, mostly under the same key. Rows 9,
     * 10, 22 and 27 append the "connectionHint" text to the second string. Rows 24 to 26 look up
     * the empty key in both columns. Row 22 takes its title from "connectionfailed" but its text
     * from "timeout".
     */
    static final String[][] errorMessages = {

	{ sessionResources.getTitle("unknownexception"),
	  sessionResources.getString("unknownexception") },

	{ sessionResources.getTitle("unknownhost"),
	  sessionResources.getString("unknownhost") },

	{ sessionResources.getTitle("hostnotfound"),
	  sessionResources.getString("hostnotfound") },

	{ sessionResources.getTitle("serialportproblem"),
	  sessionResources.getString("serialportopen") },

	{ sessionResources.getTitle("serialportproblem"),
	  sessionResources.getString("serialportinuse") },

	{ sessionResources.getTitle("passwordrequired"),
	  sessionResources.getString("passwordrequired") },

	{ sessionResources.getTitle("invalidpassword"),
	  sessionResources.getString("invalidpassword") },

	{ sessionResources.getTitle("securitynotice"),
	  sessionResources.getString("nopasswordset") },

	{ sessionResources.getTitle("adminpasswordrequired"),
	  sessionResources.getString("adminpasswordrequired") },

	{ sessionResources.getTitle("tcpportbusy"),
	  sessionResources.getString("tcpportbusy")+
	  sessionResources.getString("connectionHint") },

	{ sessionResources.getTitle("connectionrefused"),
	  sessionResources.getString("connectionrefused")+
	  sessionResources.getString("connectionHint") },

	{ sessionResources.getTitle("printernotfound"),
	  sessionResources.getString("printernotfound") },

	{ sessionResources.getTitle("modemnotfound"),
	  sessionResources.getString("modemnotfound") },

	{ sessionResources.getTitle("modeminiterror"),
	  sessionResources.getString("modeminiterror") },

	{ sessionResources.getTitle("linebusy"),
	  sessionResources.getString("linebusy") },

	{ sessionResources.getTitle("modemcommanderror"),
	  sessionResources.getString("modemcommanderror") },

	{ sessionResources.getTitle("modemtimeout"),
	  sessionResources.getString("modemtimeout") },

	{ sessionResources.getTitle("noanswer"),
	  sessionResources.getString("noanswer") },

	{ sessionResources.getTitle("nocarrier"),
	  sessionResources.getString("nocarrier") },

	{ sessionResources.getTitle("nodialtone"),
	  sessionResources.getString("nodialtone") },

	{ sessionResources.getTitle("callbacktimeout"),
	  sessionResources.getString("callbacktimeout") },

	{ sessionResources.getTitle("securityviolation"),
	  sessionResources.getString("securityviolation") },

	{ sessionResources.getTitle("connectionfailed"),
	  sessionResources.getString("timeout")+
	  sessionResources.getString("connectionHint") },

	{ sessionResources.getTitle("unexpectedresponse"),
	  sessionResources.getString("unexpectedresponse") },

	{ sessionResources.getTitle(""),
	  sessionResources.getString("") },

	{ sessionResources.getTitle(""),
	  sessionResources.getString("") },

	{ sessionResources.getTitle(""),
	  sessionResources.getString("") },

	{ sessionResources.getTitle("conflictingaccess"),
	  sessionResources.getString("conflictingaccess")+
	  sessionResources.getString("connectionHint") }

    };



    /**
     * Same two-column shape as errorMessages. Rows 1-2 are identical, and so are rows 3-5, so
     * those indices show the same text.
     */
    static final String[][] portErrorMessages = {

	{ sessionResources.getTitle("serialportproblem"),
	  sessionResources.getString("serialcloseerror") },

	{ sessionResources.getTitle("portioerror"),
	  sessionResources.getString("portioerror") },

	{ sessionResources.getTitle("portioerror"),
	  sessionResources.getString("portioerror") },

	{ sessionResources.getTitle("streamerror"),
	  sessionResources.getString("streamerror") },

	{ sessionResources.getTitle("streamerror"),
	  sessionResources.getString("streamerror") },

	{ sessionResources.getTitle("streamerror"),
	  sessionResources.getString("streamerror") },

	{ sessionResources.getTitle("connectionlost"),
	  sessionResources.getString("connectionlost") },

	{ sessionResources.getTitle("carrierlost"),
	  sessionResources.getString("carrierlost") },

	{ sessionResources.getTitle("reconnectfailed"),
	  sessionResources.getString("reconnectfailed") }

    };

    // The names the PMA line of the code reads the tables under (status codes 0-27, 28-54, 55-).
    static final MessageBundle menuMessages = sessionResources;
    /**
     * Each alias holds a reference to the same array as the table it names, not a copy. A write to
     * a row through any name is therefore visible through every other name for that table.
     */
    static final String[][] statusParts = statusMessages;
    static final String[][] lowCodeItems = statusMessages;
    static final String[][] errorLines = errorMessages;
    static final String[][] middleCodeItems = errorMessages;
    static final String[][] extraErrorLines = portErrorMessages;
    static final String[][] highCodeItems = portErrorMessages;
}

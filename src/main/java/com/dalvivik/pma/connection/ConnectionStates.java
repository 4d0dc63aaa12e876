/*
 * Defines integer connection status codes and three tables of title and detail text pairs: one for
 * modem and connection progress, one for general connection errors and one for serial-port errors.
 * Every field is implicitly public, static and final, so a class that implements the interface can
 * use the names without qualification. The tables are filled from one shared resource factory when
 * the interface is first initialized. Most titles and details come from getMessage or getLabel, a
 * few are English literals, and some details have the connectionHint message appended. The status
 * codes run from -1 to 66, and three extra names repeat the values 9, 30 and 58.
 */
package com.dalvivik.pma.connection;

import com.dalvivik.pma.util.ResourceUiFactory;

/**
 * This interface contains the connection status values.  String arrays
 * corresponding to the status values are provided.
 */
public interface ConnectionStates
{
   /**
    * Shared by all three tables and created during interface initialization. Reading the int
    * constants does not start that initialization, because they are compile-time constants.
    * Reading SESSION_RESOURCES or any table does start it, and every getMessage and getLabel call
    * in the tables then runs once. The resulting strings stay fixed afterwards, so a resource
    * change made later does not show up in the tables.
    */
   ResourceUiFactory SESSION_RESOURCES = new ResourceUiFactory('e', "com.dalvivik.pma.resources.Session");

   /**
    * The only negative code, so it can never be used directly as an index into any of the tables
    * below.
    */
   final int STATUS_MINUS_1 = -1;
   /**
    * These values are compile-time constants that the compiler copies into every class using them.
    * Changing a number here therefore only takes effect in callers once they are recompiled.
    */
   final int STATUS_0 = 0;
   final int STATUS_1 = 1;
   final int STATUS_2 = 2;
   final int STATUS_3 = 3;
   final int STATUS_4 = 4;
   final int STATUS_5 = 5;

   final int STATUS_6 = 6;
   final int STATUS_7 = 7;
   final int STATUS_8 = 8;
   final int STATUS_9 = 9;
   /**
    * Same value as STATUS_9, so an equality test cannot tell the two apart. A switch statement
    * also cannot use both as case labels, because Java rejects duplicate case values.
    */
   final int STATUS_9_ALT = 9;
   final int STATUS_10 = 10;
   /**
    * Numbering simply continues after the repeated 9, so STATUS_11 is 11.
    */
   final int STATUS_11 = 11;
   final int STATUS_12 = 12;
   final int STATUS_13 = 13;
   final int STATUS_14 = 14;
   final int STATUS_15 = 15;
   final int STATUS_16 = 16;
   final int STATUS_17 = 17;

   final int STATUS_18 = 18;
   final int STATUS_19 = 19;
   final int STATUS_20 = 20;
   final int STATUS_21 = 21;

   final int STATUS_22 = 22;
   final int STATUS_23 = 23;
   final int STATUS_24 = 24;
   final int STATUS_25 = 25;
   final int STATUS_26 = 26;

   final int STATUS_27 = 27;
   final int STATUS_28 = 28;
   final int STATUS_29 = 29;
   final int STATUS_30 = 30;
   /**
    * Same value as STATUS_30, so the same equality and switch-label limits apply as for
    * STATUS_9_ALT.
    */
   final int STATUS_30_ALT = 30;
   final int STATUS_31 = 31;

   final int STATUS_32 = 32;

   final int STATUS_33 = 33;
   final int STATUS_34 = 34;
   final int STATUS_35 = 35;
   final int STATUS_36 = 36;
   final int STATUS_37 = 37;
   final int STATUS_38 = 38;
   final int STATUS_39 = 39;
   final int STATUS_40 = 40;
   final int STATUS_41 = 41;
   final int STATUS_42 = 42;
   final int STATUS_43 = 43;
   final int STATUS_44 = 44;
   final int STATUS_45 = 45;
   final int STATUS_46 = 46;
   final int STATUS_47 = 47;
   final int STATUS_48 = 48;
   final int STATUS_49 = 49;
   final int STATUS_50 = 50;
   final int STATUS_51 = 51;
   final int STATUS_52 = 52;
   final int STATUS_53 = 53;
   final int STATUS_54 = 54;
   final int STATUS_55 = 55;
   final int STATUS_56 = 56;
   final int STATUS_57 = 57;
   final int STATUS_58 = 58;
   /**
    * Same value as STATUS_58. A switch cannot list both, and code that compares against either
    * name matches the same code.
    */
   final int STATUS_58_ALT = 58;
   /**
    * The repeated value does not shift the sequence: STATUS_59 is still 59.
    */
   final int STATUS_59 = 59;
   final int STATUS_60 = 60;
   final int STATUS_61 = 61;
   final int STATUS_62 = 62;
   final int STATUS_63 = 63;
   final int STATUS_64 = 64;
   final int STATUS_65 = 65;
   /**
    * STATUS_66 is the largest code. It is larger than the row count of every table below:
    * MODEM_STATUS_MESSAGES has 30 rows (0 to 29), ERROR_MESSAGES has 28 and SERIAL_ERROR_MESSAGES
    * has 9. Any code used as a row index must stay inside that table's range, or the array access
    * throws ArrayIndexOutOfBoundsException.
    */
   final int STATUS_66 = 66;

   // Each entry is a pair of title and detail text.
   final String[][] MODEM_STATUS_MESSAGES =
   {
         { SESSION_RESOURCES.getMessage("searchingmodem"), SESSION_RESOURCES.getMessage("pleasewait") },           //  0
         { SESSION_RESOURCES.getMessage("initialzingmodem"),   SESSION_RESOURCES.getMessage("pleasewait") },      //  1
         { SESSION_RESOURCES.getMessage("dialingnumber"),              SESSION_RESOURCES.getMessage("pleasewait") },         //  2
         { SESSION_RESOURCES.getMessage("connected"),                       "" },            //  3
         { SESSION_RESOURCES.getMessage("hangingupmodem"),              SESSION_RESOURCES.getMessage("pleasewait") },      //  4
         { SESSION_RESOURCES.getMessage("requestcallback")+" ",             SESSION_RESOURCES.getMessage("pleasewait") },          //  5
         { SESSION_RESOURCES.getMessage("waitforcallback"), SESSION_RESOURCES.getMessage("pleasewait") },       //  6
         { SESSION_RESOURCES.getMessage("answeringcall"),              SESSION_RESOURCES.getMessage("pleasewait") },         //  7

         { SESSION_RESOURCES.getMessage("disconnected"),       "" },                //  8
         { SESSION_RESOURCES.getMessage("reconnecting"), SESSION_RESOURCES.getMessage("pleasewait") },         //  9
         { SESSION_RESOURCES.getMessage("tryingtoconnect"),   SESSION_RESOURCES.getMessage("pleasewait") },         // 10
         { SESSION_RESOURCES.getMessage("connectionestablished"),   " " },            // 11
         { SESSION_RESOURCES.getMessage("connectioncanceled"),          " " },       // 12
         { SESSION_RESOURCES.getMessage("disconnecting"),          SESSION_RESOURCES.getMessage("pleasewait") },         // 13
         { SESSION_RESOURCES.getMessage("connectionclosed"),         " " },   // 14
         { SESSION_RESOURCES.getMessage("connectionfailed"),        " " },         // 15

         { SESSION_RESOURCES.getMessage("rebooting"),                SESSION_RESOURCES.getMessage("pleasewait") },         // 16
         { SESSION_RESOURCES.getMessage("rebooting"),                SESSION_RESOURCES.getMessage("pleasewait") },         // 17
         { SESSION_RESOURCES.getMessage("rebooting"),                SESSION_RESOURCES.getMessage("pleasewait") },         // 18

         { SESSION_RESOURCES.getMessage("connected"),       "" },                // 19
         { SESSION_RESOURCES.getLabel("securitynotice"),                SESSION_RESOURCES.getMessage("printernotprotected") },      // 20
         { SESSION_RESOURCES.getMessage("reconnected"), "" },            // 21
         { "CANNOT ACCESS",                        "TRY AGAIN LATER" }, // 22
         { "PORT UNLOCKED",                        "COMMANDS AVAILABLE" },   // 23
         { "DOWNLOADING",                           SESSION_RESOURCES.getMessage("pleasewait") },         // 24
         { "Closing Session.",                      "" },            // 25
         { "Optimizing...",                        SESSION_RESOURCES.getMessage("pleasewait") },         //  26

         { "",                                     "" },                 //  27
         { SESSION_RESOURCES.getMessage("filesaved"),               " " },  //  28
         { SESSION_RESOURCES.getMessage("info"),                   " " }  //  29
   };

   // Each entry is a pair of title and detail text.
   final String[][] ERROR_MESSAGES =
   {
         { SESSION_RESOURCES.getLabel("unknownexception"),  SESSION_RESOURCES.getMessage("unknownexception") },   // 0
         { SESSION_RESOURCES.getLabel("unknownhost"),      SESSION_RESOURCES.getMessage("unknownhost") },         // 1
         { SESSION_RESOURCES.getLabel("hostnotfound"),       SESSION_RESOURCES.getMessage("hostnotfound") },        // 2
         { SESSION_RESOURCES.getLabel("serialportproblem"),            SESSION_RESOURCES.getMessage("serialportopen") },      // 3
         { SESSION_RESOURCES.getLabel("serialportproblem"),            SESSION_RESOURCES.getMessage("serialportinuse") },     // 4
         { SESSION_RESOURCES.getLabel("passwordrequired"),              SESSION_RESOURCES.getMessage("passwordrequired") },   // 5
         { SESSION_RESOURCES.getLabel("invalidpassword"),            SESSION_RESOURCES.getMessage("invalidpassword") },         // 6
         { SESSION_RESOURCES.getLabel("securitynotice"),   SESSION_RESOURCES.getMessage("nopasswordset") },  // 7
         { SESSION_RESOURCES.getLabel("adminpasswordrequired"),   SESSION_RESOURCES.getMessage("adminpasswordrequired") },  // 8

         { SESSION_RESOURCES.getLabel("tcpportbusy"), SESSION_RESOURCES.getMessage("tcpportbusy")+SESSION_RESOURCES.getMessage("connectionHint") },  // 9
         { SESSION_RESOURCES.getLabel("connectionrefused"),             SESSION_RESOURCES.getMessage("connectionrefused")+SESSION_RESOURCES.getMessage("connectionHint") },  // 10
         { SESSION_RESOURCES.getLabel("printernotfound"),                 SESSION_RESOURCES.getMessage("printernotfound") },  // 11
         { SESSION_RESOURCES.getLabel("modemnotfound"),              SESSION_RESOURCES.getMessage("modemnotfound") },      // 12
         { SESSION_RESOURCES.getLabel("modeminiterror"),              SESSION_RESOURCES.getMessage("modeminiterror") },      // 13
         { SESSION_RESOURCES.getLabel("linebusy"),                   SESSION_RESOURCES.getMessage("linebusy") },           // 14
         { SESSION_RESOURCES.getLabel("modemcommanderror"),            SESSION_RESOURCES.getMessage("modemcommanderror") },    // 15
         { SESSION_RESOURCES.getLabel("modemtimeout"),                 SESSION_RESOURCES.getMessage("modemtimeout") },         // 16
         { SESSION_RESOURCES.getLabel("noanswer"),                    SESSION_RESOURCES.getMessage("noanswer") },            // 17
         { SESSION_RESOURCES.getLabel("nocarrier"),                   SESSION_RESOURCES.getMessage("nocarrier") },           // 18
         { SESSION_RESOURCES.getLabel("nodialtone"),                    SESSION_RESOURCES.getMessage("nodialtone") },    // 19
         { SESSION_RESOURCES.getLabel("callbacktimeout"),                            SESSION_RESOURCES.getMessage("callbacktimeout") },       // 20
         { SESSION_RESOURCES.getLabel("securityviolation"),          SESSION_RESOURCES.getMessage("securityviolation") },     // 21
         { SESSION_RESOURCES.getLabel("connectionfailed"),               SESSION_RESOURCES.getMessage("timeout")+SESSION_RESOURCES.getMessage("connectionHint") },   // 22
         { SESSION_RESOURCES.getLabel("unexpectedresponse"),             SESSION_RESOURCES.getMessage("unexpectedresponse") },     // 23
         { SESSION_RESOURCES.getLabel(""),     SESSION_RESOURCES.getMessage("") },    // 24
         { SESSION_RESOURCES.getLabel(""),    SESSION_RESOURCES.getMessage("") },   // 25
         { SESSION_RESOURCES.getLabel(""),           SESSION_RESOURCES.getMessage("") },  // 26
         { SESSION_RESOURCES.getLabel("conflictingaccess"), SESSION_RESOURCES.getMessage("conflictingaccess")+SESSION_RESOURCES.getMessage("connectionHint") }   // 27
   };

   // Each entry is a pair of title and detail text.
   final String[][] SERIAL_ERROR_MESSAGES =
   {
         { SESSION_RESOURCES.getLabel("serialportproblem"),            SESSION_RESOURCES.getMessage("serialcloseerror") },         // 0
         { SESSION_RESOURCES.getLabel("portioerror"), SESSION_RESOURCES.getMessage("portioerror") },          // 1
         { SESSION_RESOURCES.getLabel("portioerror"), SESSION_RESOURCES.getMessage("portioerror") },          // 2
         { SESSION_RESOURCES.getLabel("streamerror"),                SESSION_RESOURCES.getMessage("streamerror") },          // 3
         { SESSION_RESOURCES.getLabel("streamerror"),                SESSION_RESOURCES.getMessage("streamerror") },          // 4
         { SESSION_RESOURCES.getLabel("streamerror"),                SESSION_RESOURCES.getMessage("streamerror") },          // 5
         { SESSION_RESOURCES.getLabel("connectionlost"),          SESSION_RESOURCES.getMessage("connectionlost") },     // 6
         { SESSION_RESOURCES.getLabel("carrierlost"),              SESSION_RESOURCES.getMessage("carrierlost") },        // 7

         { SESSION_RESOURCES.getLabel("reconnectfailed"),          SESSION_RESOURCES.getMessage("reconnectfailed") }       // 8
   };
}

/*
 * Defines the numeric session status codes and the two-string message rows shown for them, all as
 * constants of one interface. The codes fall into three adjacent ranges that do not overlap. State
 * codes 0 to 29 index STATE_MESSAGES directly. Error codes from FIRST_ERROR to 57 index
 * ERROR_MESSAGES after FIRST_ERROR is subtracted, and close error codes from FIRST_CLOSE_ERROR to
 * 66 index CLOSE_ERROR_MESSAGES after FIRST_CLOSE_ERROR is subtracted. The tables are built,
 * mostly through the session resource bundle, once when the interface is first initialized. Adding
 * a code means inserting a row at the matching position in its table and renumbering every later
 * code in that range.
 */
package com.dalvivik.pma.codec;

import com.dalvivik.pma.util.MessageBundle;

/**
 * Fields of an interface are implicitly public, static and final, so any class implementing it can
 * use these names unqualified.
 */
public interface StatusCodes
{
  /**
   * All three tables use this bundle in their initializers, so it must stay declared above them; a
   * later declaration would make those simple-name references illegal forward references.
   */
  static final MessageBundle SESSION_RESOURCES = new MessageBundle('e', "com.dalvivik.pma.resources.Session");

  /**
   * STATE_NONE has no row in STATE_MESSAGES, and using it as an index throws
   * ArrayIndexOutOfBoundsException, so it must be checked for before any lookup.
   */
  public static final int STATE_NONE = -1;

  /**
   * Each state code from 0 to 29 is also its row index in STATE_MESSAGES; for example,
   * STATE_DIALING_NUMBER, 2, selects the row whose first line comes from the dialingnumber key and
   * whose second line comes from pleasewait.
   */
  public static final int STATE_SEARCHING_MODEM = 0;

  public static final int STATE_INITIALIZING_MODEM = 1;

  public static final int STATE_DIALING_NUMBER = 2;

  public static final int STATE_CONNECTED = 3;

  public static final int STATE_HANGING_UP_MODEM = 4;

  public static final int STATE_REQUEST_CALLBACK = 5;

  public static final int STATE_WAIT_FOR_CALLBACK = 6;

  public static final int STATE_ANSWERING_CALL = 7;

  public static final int STATE_DISCONNECTED = 8;

  public static final int STATE_RECONNECTING = 9;

  public static final int STATE_TRYING_TO_CONNECT = 10;

  public static final int STATE_CONNECTION_ESTABLISHED = 11;

  public static final int STATE_CONNECTION_CANCELED = 12;

  public static final int STATE_DISCONNECTING = 13;

  public static final int STATE_CONNECTION_CLOSED = 14;

  public static final int STATE_CONNECTION_FAILED = 15;

  /**
   * The three rebooting states, 16 to 18, have identical rows, so only their code values tell them
   * apart.
   */
  public static final int STATE_REBOOTING = 16;

  public static final int STATE_REBOOTING_2 = 17;

  public static final int STATE_REBOOTING_3 = 18;

  /**
   * Row 19 repeats row 3, the connected text over an empty second line.
   */
  public static final int STATE_CONNECTED_2 = 19;

  public static final int STATE_SECURITY_NOTICE = 20;

  public static final int STATE_RECONNECTED = 21;

  public static final int STATE_CANNOT_ACCESS = 22;

  public static final int STATE_PORT_UNLOCKED = 23;

  public static final int STATE_DOWNLOADING = 24;

  public static final int STATE_CLOSING_SESSION = 25;

  public static final int STATE_OPTIMIZING = 26;

  /**
   * Row 27 holds two empty literal strings.
   */
  public static final int STATE_BLANK = 27;

  public static final int STATE_FILE_SAVED = 28;

  public static final int STATE_INFO = 29;

  /**
   * This has the same value as STATE_RECONNECTING, so it shares row 9, and a switch cannot list
   * both names as separate case labels.
   */
  public static final int STATE_RECONNECTING_ALIAS = 9;

  // Codes from 30 to 57 follow the order of ERROR_MESSAGES, codes from 58 to 66 that of CLOSE_ERROR_MESSAGES.

  public static final int ERROR_UNKNOWN_EXCEPTION = 30;

  /**
   * This equals ERROR_UNKNOWN_EXCEPTION; subtracting it from an error code gives the
   * ERROR_MESSAGES row, so ERROR_LINE_BUSY, 44, maps to row 14, the linebusy title and text.
   */
  public static final int FIRST_ERROR = 30;

  public static final int ERROR_UNKNOWN_HOST = 31;

  public static final int ERROR_HOST_NOT_FOUND = 32;

  public static final int ERROR_SERIAL_PORT_OPEN = 33;

  public static final int ERROR_SERIAL_PORT_IN_USE = 34;

  public static final int ERROR_PASSWORD_REQUIRED = 35;

  public static final int ERROR_INVALID_PASSWORD = 36;

  public static final int ERROR_NO_PASSWORD_SET = 37;

  public static final int ERROR_ADMIN_PASSWORD_REQUIRED = 38;

  public static final int ERROR_TCP_PORT_BUSY = 39;

  public static final int ERROR_CONNECTION_REFUSED = 40;

  public static final int ERROR_PRINTER_NOT_FOUND = 41;

  public static final int ERROR_MODEM_NOT_FOUND = 42;

  public static final int ERROR_MODEM_INIT = 43;

  public static final int ERROR_LINE_BUSY = 44;

  public static final int ERROR_MODEM_COMMAND = 45;

  public static final int ERROR_MODEM_TIMEOUT = 46;

  public static final int ERROR_NO_ANSWER = 47;

  public static final int ERROR_NO_CARRIER = 48;

  public static final int ERROR_NO_DIAL_TONE = 49;

  public static final int ERROR_CALLBACK_TIMEOUT = 50;

  public static final int ERROR_SECURITY_VIOLATION = 51;

  /**
   * Row 22 pairs the connectionfailed title with the timeout text rather than using a single key
   * for both.
   */
  public static final int ERROR_TIMEOUT = 52;

  public static final int ERROR_UNEXPECTED_RESPONSE = 53;

  /**
   * The three ERROR_EMPTY codes, 54 to 56, map to rows 24 to 26, which look up an empty key for
   * both title and text.
   */
  public static final int ERROR_EMPTY_FIRST = 54;

  public static final int ERROR_EMPTY_SECOND = 55;

  public static final int ERROR_EMPTY_THIRD = 56;

  public static final int ERROR_CONFLICTING_ACCESS = 57;

  public static final int ERROR_SERIAL_CLOSE = 58;

  /**
   * This equals ERROR_SERIAL_CLOSE; subtracting it from a close error code gives the
   * CLOSE_ERROR_MESSAGES row, so ERROR_CARRIER_LOST, 65, selects row 7, the carrierlost entry.
   */
  public static final int FIRST_CLOSE_ERROR = 58;

  public static final int ERROR_PORT_IO = 59;

  /**
   * Codes 59 and 60 share identical portioerror rows, and codes 61 to 63 share identical
   * streamerror rows.
   */
  public static final int ERROR_PORT_IO_2 = 60;

  public static final int ERROR_STREAM = 61;

  public static final int ERROR_STREAM_2 = 62;

  public static final int ERROR_STREAM_3 = 63;

  public static final int ERROR_CONNECTION_LOST = 64;

  public static final int ERROR_CARRIER_LOST = 65;

  /**
   * This is the highest code; its row is the last one, at index 66 minus 58, which is 8.
   */
  public static final int ERROR_RECONNECT_FAILED = 66;

  /**
   * Each row holds the first and second display line for the state whose code is the row index, so
   * its 30 rows cover codes 0 to 29. The requestcallback line has a space appended. Rows 22 to 27
   * are literal strings rather than bundle lookups, so they do not change with the bundle's
   * contents.
   */
  public final static String STATE_MESSAGES[][] = {
      {
          SESSION_RESOURCES.getText("searchingmodem"),
          SESSION_RESOURCES.getText("pleasewait")
      },
      {
          SESSION_RESOURCES.getText("initialzingmodem"),
          SESSION_RESOURCES.getText("pleasewait")
      },
      {
          SESSION_RESOURCES.getText("dialingnumber"),
          SESSION_RESOURCES.getText("pleasewait")
      },
      {
          SESSION_RESOURCES.getText("connected"),
          ""
      },
      {
          SESSION_RESOURCES.getText("hangingupmodem"),
          SESSION_RESOURCES.getText("pleasewait")
      },
      {
          SESSION_RESOURCES.getText("requestcallback") + " ",
          SESSION_RESOURCES.getText("pleasewait")
      },
      {
          SESSION_RESOURCES.getText("waitforcallback"),
          SESSION_RESOURCES.getText("pleasewait")
      },
      {
          SESSION_RESOURCES.getText("answeringcall"),
          SESSION_RESOURCES.getText("pleasewait")
      },
      {
          SESSION_RESOURCES.getText("disconnected"),
          ""
      },
      {
          SESSION_RESOURCES.getText("reconnecting"),
          SESSION_RESOURCES.getText("pleasewait")
      },
      {
          SESSION_RESOURCES.getText("tryingtoconnect"),
          SESSION_RESOURCES.getText("pleasewait")
      },
      {
          SESSION_RESOURCES.getText("connectionestablished"),
          " "
      },
      {
          SESSION_RESOURCES.getText("connectioncanceled"),
          " "
      },
      {
          SESSION_RESOURCES.getText("disconnecting"),
          SESSION_RESOURCES.getText("pleasewait")
      },
      {
          SESSION_RESOURCES.getText("connectionclosed"),
          " "
      },
      {
          SESSION_RESOURCES.getText("connectionfailed"),
          " "
      },
      {
          SESSION_RESOURCES.getText("rebooting"),
          SESSION_RESOURCES.getText("pleasewait")
      },
      {
          SESSION_RESOURCES.getText("rebooting"),
          SESSION_RESOURCES.getText("pleasewait")
      },
      {
          SESSION_RESOURCES.getText("rebooting"),
          SESSION_RESOURCES.getText("pleasewait")
      },
      {
          SESSION_RESOURCES.getText("connected"),
          ""
      },
      {
          SESSION_RESOURCES.getTitle("securitynotice"),
          SESSION_RESOURCES.getText("printernotprotected")
      },
      {
          SESSION_RESOURCES.getText("reconnected"),
          ""
      },
      {
          "CANNOT ACCESS",
          "TRY AGAIN LATER"
      },
      {
          "PORT UNLOCKED",
          "COMMANDS AVAILABLE"
      },
      {
          "DOWNLOADING",
          SESSION_RESOURCES.getText("pleasewait")
      },
      {
          "Closing Session.",
          ""
      },
      {
          "Optimizing...",
          SESSION_RESOURCES.getText("pleasewait")
      },
      {
          "",
          ""
      },
      {
          SESSION_RESOURCES.getText("filesaved"),
          " "
      },
      {
          SESSION_RESOURCES.getText("info"),
          " "
      }
  };

  /**
   * Each row is a pair in which index 0 comes from getTitle and index 1 from getText, usually with
   * the same key. Its 28 rows cover codes 30 to 57, so inserting a row here shifts every later
   * error code by one.
   */
  public final static String ERROR_MESSAGES[][] = {
      {
          SESSION_RESOURCES.getTitle("unknownexception"),
          SESSION_RESOURCES.getText("unknownexception")
      },
      {
          SESSION_RESOURCES.getTitle("unknownhost"),
          SESSION_RESOURCES.getText("unknownhost")
      },
      {
          SESSION_RESOURCES.getTitle("hostnotfound"),
          SESSION_RESOURCES.getText("hostnotfound")
      },
      {
          SESSION_RESOURCES.getTitle("serialportproblem"),
          SESSION_RESOURCES.getText("serialportopen")
      },
      {
          SESSION_RESOURCES.getTitle("serialportproblem"),
          SESSION_RESOURCES.getText("serialportinuse")
      },
      {
          SESSION_RESOURCES.getTitle("passwordrequired"),
          SESSION_RESOURCES.getText("passwordrequired")
      },
      {
          SESSION_RESOURCES.getTitle("invalidpassword"),
          SESSION_RESOURCES.getText("invalidpassword")
      },
      {
          SESSION_RESOURCES.getTitle("securitynotice"),
          SESSION_RESOURCES.getText("nopasswordset")
      },
      {
          SESSION_RESOURCES.getTitle("adminpasswordrequired"),
          SESSION_RESOURCES.getText("adminpasswordrequired")
      },
      {
          SESSION_RESOURCES.getTitle("tcpportbusy"),
          SESSION_RESOURCES.getText("tcpportbusy")
      },
      {
          SESSION_RESOURCES.getTitle("connectionrefused"),
          SESSION_RESOURCES.getText("connectionrefused")
      },
      {
          SESSION_RESOURCES.getTitle("printernotfound"),
          SESSION_RESOURCES.getText("printernotfound")
      },
      {
          SESSION_RESOURCES.getTitle("modemnotfound"),
          SESSION_RESOURCES.getText("modemnotfound")
      },
      {
          SESSION_RESOURCES.getTitle("modeminiterror"),
          SESSION_RESOURCES.getText("modeminiterror")
      },
      {
          SESSION_RESOURCES.getTitle("linebusy"),
          SESSION_RESOURCES.getText("linebusy")
      },
      {
          SESSION_RESOURCES.getTitle("modemcommanderror"),
          SESSION_RESOURCES.getText("modemcommanderror")
      },
      {
          SESSION_RESOURCES.getTitle("modemtimeout"),
          SESSION_RESOURCES.getText("modemtimeout")
      },
      {
          SESSION_RESOURCES.getTitle("noanswer"),
          SESSION_RESOURCES.getText("noanswer")
      },
      {
          SESSION_RESOURCES.getTitle("nocarrier"),
          SESSION_RESOURCES.getText("nocarrier")
      },
      {
          SESSION_RESOURCES.getTitle("nodialtone"),
          SESSION_RESOURCES.getText("nodialtone")
      },
      {
          SESSION_RESOURCES.getTitle("callbacktimeout"),
          SESSION_RESOURCES.getText("callbacktimeout")
      },
      {
          SESSION_RESOURCES.getTitle("securityviolation"),
          SESSION_RESOURCES.getText("securityviolation")
      },
      {
          SESSION_RESOURCES.getTitle("connectionfailed"),
          SESSION_RESOURCES.getText("timeout")
      },
      {
          SESSION_RESOURCES.getTitle("unexpectedresponse"),
          SESSION_RESOURCES.getText("unexpectedresponse")
      },
      {
          SESSION_RESOURCES.getTitle(""),
          SESSION_RESOURCES.getText("")
      },
      {
          SESSION_RESOURCES.getTitle(""),
          SESSION_RESOURCES.getText("")
      },
      {
          SESSION_RESOURCES.getTitle(""),
          SESSION_RESOURCES.getText("")
      },
      {
          SESSION_RESOURCES.getTitle("conflictingaccess"),
          SESSION_RESOURCES.getText("conflictingaccess")
      }
  };

  /**
   * This uses the same title and text layout, with 9 rows for codes 58 to 66. The array reference
   * is final, but its rows and their elements can still be reassigned, and any such change would
   * show for every user of the interface.
   */
  public final static String CLOSE_ERROR_MESSAGES[][] = {
      {
          SESSION_RESOURCES.getTitle("serialportproblem"),
          SESSION_RESOURCES.getText("serialcloseerror")
      },
      {
          SESSION_RESOURCES.getTitle("portioerror"),
          SESSION_RESOURCES.getText("portioerror")
      },
      {
          SESSION_RESOURCES.getTitle("portioerror"),
          SESSION_RESOURCES.getText("portioerror")
      },
      {
          SESSION_RESOURCES.getTitle("streamerror"),
          SESSION_RESOURCES.getText("streamerror")
      },
      {
          SESSION_RESOURCES.getTitle("streamerror"),
          SESSION_RESOURCES.getText("streamerror")
      },
      {
          SESSION_RESOURCES.getTitle("streamerror"),
          SESSION_RESOURCES.getText("streamerror")
      },
      {
          SESSION_RESOURCES.getTitle("connectionlost"),
          SESSION_RESOURCES.getText("connectionlost")
      },
      {
          SESSION_RESOURCES.getTitle("carrierlost"),
          SESSION_RESOURCES.getText("carrierlost")
      }, 
      {
        SESSION_RESOURCES.getTitle("reconnectfailed"),
        SESSION_RESOURCES.getText("reconnectfailed")
      }
  };

}

package com.dalvivik.pma.session;

import com.dalvivik.pma.file.MessageBundle;

/**
 * Texts of the session status codes (SessionStatus): 0..13 status (message, detail),
 * 14..38 errors, 39 and up fatal port and stream errors.
 */
public interface SessionListener {

  MessageBundle texts = new MessageBundle('e', "com.dalvivik.pma.resources.Session");

  String statusMessages[][] = {
    // modem
    { texts.getMessage("searchingmodem"), texts.getMessage("pleasewait") },
    { texts.getMessage("initialzingmodem"), texts.getMessage("pleasewait") },
    { texts.getMessage("dialingnumber"), texts.getMessage("pleasewait") },
    { texts.getMessage("connected"), "" },
    { texts.getMessage("hangingupmodem"), texts.getMessage("pleasewait") },
    { texts.getMessage("requestcallback") + " ", texts.getMessage("pleasewait") },
    { texts.getMessage("waitforcallback"), texts.getMessage("pleasewait") },
    { texts.getMessage("answeringcall"), texts.getMessage("pleasewait") },
    { texts.getMessage("disconnected"), "" },
    // session
    { texts.getMessage("reconnecting"), texts.getMessage("pleasewait") },
    { texts.getMessage("tryingtoconnect"), texts.getMessage("pleasewait") },
    { texts.getMessage("connectionestablished"), " " },
    { texts.getMessage("connectioncanceled"), " " },
    { texts.getMessage("disconnecting"), texts.getMessage("pleasewait") }
  };

  String errorMessages[] = {
    texts.getMessage("unknownexception"),          // 14
    texts.getMessage("unknownhost"),
    texts.getMessage("hostnotfound"),
    texts.getMessage("serialportopen"),
    texts.getMessage("serialportinuse"),
    texts.getMessage("passwordrequired"),          // 19
    texts.getMessage("invalidpassword"),           // 20
    texts.getMessage("nopasswordset"),             // 21 security notice
    texts.getMessage("adminpasswordrequired"),     // 22
    texts.getMessage("printernotprotected"),       // 23 security notice
    texts.getMessage("connectionrefused") + texts.getMessage("connectionHint"), // 24
    texts.getMessage("printernotfound"),
    texts.getMessage("serialportopen"),            // 26 serial/modem port
    texts.getMessage("modemnotfound"),             // 27
    texts.getMessage("modeminiterror"),
    texts.getMessage("noanswer"),                  // 29
    texts.getMessage("nodialtone"),                // 30
    texts.getMessage("modemcommanderror"),         // 31
    texts.getMessage("unexpectedresponse"),        // 32 voice
    texts.getMessage("nocarrier"),                 // 33
    texts.getMessage("linebusy"),                  // 34
    texts.getMessage("callbacktimeout"),           // 35
    texts.getMessage("securityviolation"),         // 36
    texts.getMessage("timeout") + texts.getMessage("connectionHint"), // 37
    texts.getMessage("unexpectedresponse")         // 38
  };

  String infoMessages[] = {
    texts.getMessage("serialcloseerror"),          // 39
    texts.getMessage("portioerror"),
    texts.getMessage("portioerror"),
    texts.getMessage("streamerror"),
    texts.getMessage("streamerror"),
    texts.getMessage("connectionlost"),
    texts.getMessage("carrierlost"),
    texts.getMessage("reconnectfailed")
  };
}

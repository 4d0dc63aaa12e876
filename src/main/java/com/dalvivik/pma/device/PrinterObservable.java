package com.dalvivik.pma.device;

import com.dalvivik.pma.session.PmaSessionMsgTxt;
import com.dalvivik.pma.util.PpmUtils;

import java.util.Observable;

/**
 * Posts the status and error messages of a printer session to its observers
 * as PrinterObservable.Message objects. Ids 0..29 are status messages, 30..57
 * session errors and 58.. fatal errors (see PmaSessionMsgTxt).
 */
public abstract class PrinterObservable extends Observable implements PmaSessionMsgTxt {

  /**
   * One status or error message of the session.
   */
  public static class Message {
    /** message id, see PmaSessionMsgTxt */
    public int id;
    /** text shown after the message text */
    public String addOnText;
    /** seconds the message stays shown, 0 = until replaced */
    public int showTime;

    public Message(int id, String addOnText, int showTime) {
      this.id = id;
      this.addOnText = addOnText == null ? "" : addOnText;
      this.showTime = showTime;
    }
  }

  /**
   * Posts a status message.
   */
  public void setStatus(int id, String addOnText, int showTime) {
    sendMessage(new Message(id, addOnText, showTime));
  }

  /**
   * Posts an error message.
   */
  public void setError(int id) {
    sendMessage(new Message(id, "", 0));
  }

  /**
   * Hands a message on to the observers; the subclass decides how.
   */
  public abstract void sendMessage(Message message);

  /**
   * Delivers the message to the observers on a thread of its own.
   */
  protected void distrubuteMessage(final Message message) {
    new Thread() {
      public void run() {
        distrubuteSyncMessage(message);
      }
    }.start();
  }

  /**
   * Delivers the message to the observers on the calling thread.
   */
  protected void distrubuteSyncMessage(Message message) {
    // wait until the previous notification has cleared the changed flag
    while (true) {
      synchronized (this) {
        if (!hasChanged()) {
          setChanged();
          break;
        }
      }
      PpmUtils.pause(10);
    }
    notifyObservers(message);
  }

  /**
   * Returns the full text of a message.
   */
  public static String getMessageText(int id, String addOnText) {
    if (id < FIRST_SESN_ERROR)
      return statusMsg[id][0] + " " + addOnText + " " + statusMsg[id][1];
    else if (id < FIRST_FATAL_SESN_ERROR)
      return errorMsg[id - FIRST_SESN_ERROR][0] + " - " + errorMsg[id - FIRST_SESN_ERROR][1];
    else
      return fatalErrorMsg[id - FIRST_FATAL_SESN_ERROR][0] + " - " + fatalErrorMsg[id - FIRST_FATAL_SESN_ERROR][1];
  }

  /**
   * Returns the short text (the label) of a message.
   */
  public static String getShortMessageText(int id) {
    if (id < FIRST_SESN_ERROR)
      return statusMsg[id][0];
    else if (id < FIRST_FATAL_SESN_ERROR)
      return errorMsg[id - FIRST_SESN_ERROR][0];
    else
      return fatalErrorMsg[id - FIRST_FATAL_SESN_ERROR][0];
  }
}

package com.dalvivik.pma.pdb;

import com.dalvivik.pma.scramble.DialTask;
import com.dalvivik.pma.util.PpmUtils;

import java.util.Observable;

/**
 * A MessageSource presents Messages to any registered observers. A Message is a
 * small structure that has an integer code, a detail value and a text string.
 * Messages can be sent from other threads.
 */

public abstract class MessageSource extends Observable {

  /**
   * Send a message with the given code, text and detail.
   */
  public void addMessage(int type, String message, int id) {
    send(new Message(type, message, id));
  }

  /**
   * Send a status message with an empty text field.
   */

  public void addStatus(int id) {
    send(new Message(id, "", 0));
  }

  /**
   * Notify observers of the message in a separate thread.
   */

  public void notifyAsync(final Message message) {
    new Thread() {
      public void run() {
        // notifyObservers clears the changed flag, so this waits until a previous message has been
        // delivered before setting the flag again.
        claimChanged();
        notifyObservers(message); /* this can block here */
      }
    }.start();
  }

  /**
   * Notify observers in the calling thread. Pauses until any previous message has
   * been sent.
   */

  public void notifyNow(Message message) {
    claimChanged();
    notifyObservers(message);
  }

  /**
   * Waits until the changed flag is clear, then sets it in one atomic step.
   */
  private void claimChanged() {
    while (true) {
      synchronized (this) {
        if (!hasChanged()) {
          setChanged();
          return;
        }
      }
      PpmUtils.pause(10);
    }
  }

  /**
   * Send the given message to all observers.
   */

  public abstract void send(Message message);

  /**
   * Format a message code as a printable string. Codes below 28 include the given
   * text between the code name and its description.
   */

  public static String formatMessage(int code, String id) {
    // Codes 0 to 27 use the low table, 28 to 54 the middle table and 55 and up the high table. For
    // example, code 30 reads middle row 2 and code 55 reads high row 0. Negative codes or codes
    // past a table end throw.
    String message;
    if (code < 28)
      message = DialTask.stateMessages[code][0] + " " + id + " - " + DialTask.stateMessages[code][1];
    else if (code < 55) {
      message = DialTask.errorMessages[code - 28][0] + " - " + DialTask.errorMessages[code - 28][1];
    } else {
      message = DialTask.ioErrorMessages[code - 55][0] + " - " + DialTask.ioErrorMessages[code - 55][1];
    }
    return message;
  }

  /**
   * Get the short name for the given message code.
   */

  public static String getCodeName(int code) {
    String message;
    if (code < 28)
      message = DialTask.stateMessages[code][0];
    else if (code < 28 + 27) {
      message = DialTask.errorMessages[code - 28][0];
    } else {
      message = DialTask.ioErrorMessages[code - 55][0];
    }
    return message;
  }

  /**
   * Definition of a Message.
   */

  public class Message {
    public int code; /* data packet type */
    public String text; /* message or file name */
    public int detail; /* message detail */

    public Message(int code, String text, int detail) {
      this.code = code;
      this.text = text;
      this.detail = detail;
    }
  }

} // end of class MessageSource

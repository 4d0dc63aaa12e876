package com.dalvivik.pma.status;

import com.dalvivik.pma.codec.StatusCodes;
import com.dalvivik.pma.util.PpmUtils;

import java.util.Observable;

/**
 * <p>Title: StatusSource</p>
 * <p>Description: StatusSource represents an observable from which arrive some StatusMessage
 * through the Observable/Observer pattern.</p>
 */

public abstract class StatusSource extends Observable {


   /**
    * dispatch StatusMesssage to this Observable StatusSource, then to its Observers.
    * @param code int Printer status code.
    * @param message String Details about printer status code.
    * @param posterId int stored as the message level.
    */
   public void post(int code, String message, int posterId) {
      // posterId is stored as the message level.
      dispatch(new StatusMessage(code, message, posterId));
   }

   /**
    * convenience method for when caller doesn't have a message.
    * @param code int Printer status code.
    */
   public void postCode(int code) {
      dispatch(new StatusMessage(code, "", 0));
   }


   /**
    * Publishes the message to the observers on a new thread.
    */
   public void postAsync(final StatusMessage msg) {
      Thread t = new Thread() {
         public void run() {
            // must wait for setChanged() after last notification
            claimChanged();
            notifyObservers(msg);
         }
      };
      // Returns at once; messages posted close together may reach observers in any order.
      t.start();
   }

   /**
    * Signals status to the observers.
    * Blocks until previous notification is complete.
    * @param msg StatusMessage
    */
   public void publish(final StatusMessage msg) {
      // must wait for setChanged() after last notification
      claimChanged();
      notifyObservers(msg);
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
    * Derived classes must dispatch their status, else Observers won't get messages.
    *  @param msg StatusMesssage
    */
   public abstract void dispatch(StatusMessage msg);

   /**
    * StatusMessage provides primary status code, and textual information.
    */
   public class StatusMessage {
      public int code;
      public String text;
      public int level;

      public StatusMessage(int code, String text, int level) {
         this.code = code;
         this.text = text;
         this.level = level;
      }
   };


   /**
    * Codes 0-29 index STATE_MESSAGES, 30-57 ERROR_MESSAGES at code-30, 58 and above
    * CLOSE_ERROR_MESSAGES at code-58; for example, code 60 reads entry 2. A negative code throws
    * ArrayIndexOutOfBoundsException.
    */
   public static String describe(int code, String text) {
      StringBuffer sb = new StringBuffer();
      if(code < 30) {
         sb.append(StatusCodes.STATE_MESSAGES[code][0]);
         sb.append(" ");
         sb.append(text);
         sb.append(" - ");
         sb.append(StatusCodes.STATE_MESSAGES[code][1]);
      }
      else if(code < 58) {
         sb.append(StatusCodes.ERROR_MESSAGES[code-30][0]);
         sb.append(" - ");
         sb.append(StatusCodes.ERROR_MESSAGES[code-30][1]);
      }
      else {
         sb.append(StatusCodes.CLOSE_ERROR_MESSAGES[code-58][0]);
         sb.append(" - ");
         sb.append(StatusCodes.CLOSE_ERROR_MESSAGES[code-58][1]);
      }
      return sb.toString();
   }
   
   /**
    * Uses the same three ranges as describe(), but returns only the first column.
    */
   public static String getMessageText(int code) {
      if(code < 30) {
         return StatusCodes.STATE_MESSAGES[code][0];
      }
      else if(code < 58) {
         return StatusCodes.ERROR_MESSAGES[code-30][0];
      }
      else {
         return StatusCodes.CLOSE_ERROR_MESSAGES[code-58][0];
      }
   }

}

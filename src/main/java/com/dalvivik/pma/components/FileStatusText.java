/*
 * Turns a PrinterFile and an activity state into the one-line text shown for that file. Most
 * states give the file name plus an activity suffix, while idle and unknown states fall back to
 * the file's own toString. Files for which isDestinedForEFC is true get an "[EMC] " prefix.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.util.PrinterFile;

class FileStatusText
{
   public static final int STATE_IDLE           = 0;
   public static final int STATE_UPLOADING      = 1;
   public static final int STATE_DELETING       = 2;
   public static final int STATE_SAVING         = 3;
   public static final int STATE_CHECKING       = 4;
   public static final int STATE_SAVED          = 5;
   public static final int STATE_SECURITY_ERROR = 6;

   /**
    * Callers set state and file directly; any value that is not one of the listed STATE_ constants
    * behaves like STATE_IDLE.
    */
   protected int          state = STATE_IDLE;
   protected PrinterFile  file  = null;


   public String toString ()
   {
      String   statusText = "";

      // A null file gives the error placeholder whatever the state. For example, STATE_SAVING with
      // a file named a.txt gives "a.txt - Saving...".
      if (file != null)
      {
         switch (state)
         {
            case STATE_UPLOADING:
               statusText = file.getName()+" - Uploading Data...";
               break;
            case STATE_DELETING:
               statusText += file.getName()+" - Deleting...";
               break;
            case STATE_SAVING:
               statusText += file.getName()+" - Saving...";
               break;
            case STATE_SECURITY_ERROR:
               statusText += file.getName()+" - Security Error!";
               break;
            case STATE_CHECKING:
               statusText += file.getName()+" - Checking...";
               break;
            case STATE_SAVED:
               statusText += file.getName()+" - Saved";
               break;
            default:
               statusText = file.toString ();
         }
         // Text can be empty only through the toString fallback, and in that case no prefix is
         // added.
         if ((statusText.length () > 0) && file.isDestinedForEFC ())
            statusText = "[EMC] "+statusText;
      }
      else
      {
         statusText = "<ERROR FILE NOT FOUND>";
      }
      return statusText;
   }
}

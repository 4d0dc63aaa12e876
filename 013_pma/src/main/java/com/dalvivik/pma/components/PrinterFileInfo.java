/*
 * Pairs a PrinterFile with a progress status code and renders both as one display string: the file
 * name followed by a localized status label, or the file's own text when no status label applies,
 * with a prefix for files destined for EFC.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.util.PrinterFile;
import com.dalvivik.pma.util.ResourceHandler;

class PrinterFileInfo {
   public static final int STATUS_NONE = 0;
   public static final int STATUS_GETTING_DATA = 1;
   public static final int STATUS_DELETING = 2;
   public static final int STATUS_SAVING = 3;
   public static final int STATUS_CHECK = 4;
   public static final int STATUS_SAVED = 5;
   public static final int STATUS_SECURITY_ERROR = 6;

   /**
    * Holds one of the STATUS_ constants; STATUS_NONE and any value outside 1 through 6 fall to the
    * default branch of toString.
    */
   protected int status = STATUS_NONE;
   protected PrinterFile printerFile = null;


   @Override
   public String toString() {
      String result = "";
      if (printerFile != null) {
         switch (status) {
         case STATUS_GETTING_DATA : {
               result = printerFile.getName() + " - "
                        + ResourceHandler.getMessageText("ffs18") + "...";
               break;
            }
         case STATUS_DELETING : {
               result = result + printerFile.getName() + " - "
                        + ResourceHandler.getLabelText("deleting") + "...";
               break;
            }
         case STATUS_SAVING : {
               result = result + printerFile.getName() + " - "
                        + ResourceHandler.getLabelText("saving") + "...";
               break;
            }
         case STATUS_CHECK : {
               result = result + printerFile.getName() + " - "
                        + ResourceHandler.getLabelText("checking") + "...";
               break;
            }
         case STATUS_SAVED : {
               result = result + printerFile.getName() + " - "
                        + ResourceHandler.getLabelText("saved");
               break;
            }
         case STATUS_SECURITY_ERROR : {
               result = result + printerFile.getName() + " - "
                        + ResourceHandler.getMessageText("ffs17");
               break;
            }
         // Any other status shows printerFile.toString() unchanged, so a file at STATUS_NONE reads
         // just as the PrinterFile itself does.
         default :
            result = printerFile.toString();
            break;
         }
         // The "[EM] " prefix is added only to non-empty text and only when the file is destined
         // for EFC, so a file "a.fmt" at STATUS_SAVED reads "[EM] a.fmt - " followed by the saved
         // label.
         if (result.length() > 0)
            if (printerFile.isDestinedForEFC()) result = "[EM] " + result;
      }
      else
         result = "<ERROR FILE NOT FOUND>";

      return result;
   }
}

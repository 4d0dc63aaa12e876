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

   protected int          state = STATE_IDLE;
   protected PrinterFile  file  = null;


   public String toString ()
   {
      String   localStr = "";

      if (file != null)
      {
         switch (state)
         {
            case STATE_UPLOADING:
               localStr = file.getName()+" - Uploading Data...";
               break;
            case STATE_DELETING:
               localStr += file.getName()+" - Deleting...";
               break;
            case STATE_SAVING:
               localStr += file.getName()+" - Saving...";
               break;
            case STATE_SECURITY_ERROR:
               localStr += file.getName()+" - Security Error!";
               break;
            case STATE_CHECKING:
               localStr += file.getName()+" - Checking...";
               break;
            case STATE_SAVED:
               localStr += file.getName()+" - Saved";
               break;
            default:
               localStr = file.toString ();
         }
         // The EMC prefix is added only when some text was produced, including the default text
         // from the file itself.
         if ((localStr.length () > 0) && file.isDestinedForEFC ())
            localStr = "[EMC] "+localStr;
      }
      else
      {
         // A missing file shows a fixed error text whatever the state.
         localStr = "<ERROR FILE NOT FOUND>";
      }
      return localStr;
   }
}

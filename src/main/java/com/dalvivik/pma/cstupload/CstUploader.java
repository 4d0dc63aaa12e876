package com.dalvivik.pma.cstupload;

import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.ByteDecoder;
import com.dalvivik.pma.util.GrowableBuffer;
import com.dalvivik.pma.ctrlport.OutputSink;
import com.dalvivik.pma.ctrlport.PortReaderThread;
import com.dalvivik.pma.pdb.DownloadObserver;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.layout.PmaPasswordDialog;

import java.util.Observable;
import java.util.Vector;

import javax.swing.JFrame;

public class CstUploader extends Observable implements OutputSink,Runnable
{
   public static final int STATE_IDLE            = 0;
   public static final int STATE_WAITING         = 1;
   public static final int STATE_UPLOADING       = 2;
   public static final int STATE_PASSWORD_RETRY  = 3;
   public static final int STATE_VERIFYING       = 4;
   public static final int STATE_INITIALIZING    = 5;
   public static final int STATE_ERROR           = 100;
   public static final int STATE_GENERAL_ERROR   = STATE_ERROR;
   public static final int STATE_NO_CSTS         = STATE_ERROR + 1;
   public static final int STATE_COMPLETE        = STATE_ERROR + 2;
   public static final int STATE_CANCELED        = STATE_ERROR + 3;
   public static final int STATE_TOO_OLD         = STATE_ERROR + 4;
   public static final int STATE_CONNECT_FAILED  = STATE_ERROR + 5;
   public static final int STATE_ENDED           = STATE_ERROR + 99;
   private static final MessageBundle resources = new MessageBundle('e',"com.dalvivik.pma.resources.CstManager");

   private boolean     readDirect    = false;
   private ByteDecoder parser        = new ByteDecoder();
   private GrowableBuffer buffer          = new GrowableBuffer();
   private DownloadObserver connection    = null;
   private JFrame      parentFrame   = null;
   private PrinterConnection printer       = null;
   private Vector      csts          = new Vector();
   private PortReaderThread commandThread  = new PortReaderThread(this,"INITCSTF");
   private int state = STATE_IDLE;
   private int byteCount = 0;
   private int passwordAttempts = 0;


   public CstUploader(JFrame parentFrame, PrinterConnection printer, boolean readDirect)
   {
      super();
      this.parentFrame  = parentFrame;
      this.printer      = printer;
      this.readDirect   = readDirect;
   }
    public CstUploader(JFrame parentFrame, PrinterConnection printer)
   {
      super();
      this.parentFrame  = parentFrame;
      this.printer      = printer;
   }
   /**
    * This method returns true if the CstUploader was created
    * with the readDirect flag set to true.
    */
   public boolean getReadDirect()
   {
      return(readDirect);
   }

   public Vector getCstFiles()
   {
      return(readDirect ? new Vector() : new Vector(csts));
   }

   public String[] getCstNames()
   {
      String[] names = new String[csts.size()];

      for(int i=0;i<names.length;i++)
      { names[i] = ((com.dalvivik.pma.paa.CharacterSequenceTable)csts.elementAt(i)).getName();
      }
      return(names);
   }
   public int getState()
   {
      return(this.state);
   }
   public void waitUntilDone()
   {
      try
      {
         while(state < STATE_ERROR)
         {
            Thread.currentThread().sleep(50);
         }
      }
      catch (Exception e)
      {
      }
   }

   /** OutputSink interface implementation **/

   public void markDone(String commandId)
   {//nothing as of yet...
   }

   public void append2(String commandId, byte[] response)
   {
      byteCount += response.length;
      notifyState("bytesReceived"," => "+byteCount);
      for(int i=0;i<response.length;i++)
      {
         switch(state)
         {
            case STATE_VERIFYING:
               handleVerifyResponse(response[i]);
            break;
            case STATE_PASSWORD_RETRY:
               handlePasswordPrompt(response[i]);
            break;
            case STATE_UPLOADING:
               handleTransfer(response[i]);
            break;
            case STATE_WAITING:
               handleStartResponse(response[i]);
            break;
         }
      }
   }

   /** Process responses from the printer */

   /**
    * This method handles bytes (characters) read from the printer in response
    * to a password sent for password protected CSTs.
    *      0 = bad password.
    *      1 = good password.
    */
   private void handleVerifyResponse(byte response)
   {
      if(response == '0')
      {
         if(passwordAttempts ==2)
         {
            endUpload(STATE_GENERAL_ERROR,"passwordProtectionError");
         }
         else
         {
            passwordAttempts++;
            setState(STATE_PASSWORD_RETRY,"passwordProtectionRetry");
         }
      }
      else if(response == '1')
      {
         setState(STATE_UPLOADING,"uploadingCst");
      }
      else
      {
         endUpload(STATE_GENERAL_ERROR,"invalidResponse");
      }
   }

   /**
    * This method prompts the user for the Password to the CST files
    * and sends it to the printer.
    * If the user cancels the prompt, the upload ends.
    *
    */
   private void handlePasswordPrompt(byte response)
   {
      String msg = (passwordAttempts == 0? resources.getMessage("passwordProtectedCst") : resources.getMessage("passwordProtectionRetry"));
      PmaPasswordDialog dialog = new PmaPasswordDialog(parentFrame, msg);
      dialog.setVisible(true);
      if(dialog.isValid())
      {
         String password = dialog.getPassword(true,12);
         printer.sendTextSync("\u0015UP" + password, false);
         setState(STATE_VERIFYING,"verifyingPassword");
      }
      else
      {
         endUpload(STATE_CANCELED,"uploadingCanceled");
      }
   }

   /**
    * This method is called after the first response is read from the printer after sending the
    * UPLOAD command
    *    0 = Csts not installed.
    *    1 = Csts not password protected.
    *    2 = Csts password protected.
    *
    */
   private void handleStartResponse(byte response)
   {
      if(response == '0')
      {
         endUpload(STATE_NO_CSTS,"printerHasNoCsts");
      }
      else if(response == '1')
      {
         setState(STATE_UPLOADING,"uploadingCst");
      }
      else if(response == '2')
      {
         setState(STATE_PASSWORD_RETRY,"uploadingCst");
         passwordAttempts = 0;//reset the counter.
      }
      else
      {
         endUpload(STATE_GENERAL_ERROR,"invalidResponse");
      }
   }

   /**
    * This method is called while reading the bytes that make up the actual cst file.
    *
    */
   private void handleTransfer(byte response)
   {
      // byte 6 ends the transfer
      if(response == 6)
      {
         byte[] fileBuffer = buffer.getBuffer();
         if(fileBuffer.length > 0)
         {
            csts = com.dalvivik.pma.paa.PaaBase.getCstBundle(fileBuffer);
         }
         endUpload(STATE_COMPLETE,"uploadingComplete");
      }
      else
      {
         switch(parser.decode(response))
         {
            case 2:
            {
               buffer.append(parser.getRecord());
            }
            break;
            case -1:
            {
               endUpload(STATE_GENERAL_ERROR,"uploadError");
            }
         }
      }
   }

   /**
    * This method returns the PrinterConnection object which represents the entity
    * from which to retrieve the cst files from.
    */
   public PrinterConnection getTarget()
   {
      return(printer);
   }
   /**
    * Connects to the printer and starts the upload.
    */
   public void run()
   {
      setState(STATE_INITIALIZING,"Initializing Upload");
      if(printer == null)
      {
         setState(STATE_ERROR,"noPrinterSpecified");
         setState(STATE_ENDED,"UPLOAD_ENDED");
      }
      else
      {
         connection = new DownloadObserver(printer);
         if(connection.waitForResult())
         {
            startUpload();
         }
         else
         {
            endUpload(STATE_ERROR,"couldNotConnect");
         }
      }
   }


   public void startUpload()
   {
      if(printer.getBytesAvailable() <=3)
      {
         endUpload(CstUploader.STATE_TOO_OLD,"printerSoftwareTooOld");
         return;
      }
      //delete previous files...
      csts.removeAllElements();

      //what to do, depending if we want files directly or over the control port.
      if(readDirect)
      {
         if(printer.tryLock(this))
         {
            setState(CstUploader.STATE_UPLOADING,"uploadingCst");
            byte[] fileBuffer = null;
            fileType = FILE_TYPE_NONE;
            fileBuffer = printer.downloadBlock("CSTFILES.ALL",this);
            if(fileBuffer == null)
            {
               fileBuffer = printer.downloadBlock("SMTFILES.ALL",this);
               if(fileBuffer != null)
               {
                  fileType = FILE_TYPE_SMT;
               }
            }
            else
            {
               fileType = FILE_TYPE_CST;
            }
            printer.unlock(this,0);
            if(fileBuffer != null)
            {
               csts = com.dalvivik.pma.paa.PaaBase.getCstBundle(fileBuffer);
               endUpload(CstUploader.STATE_COMPLETE,"uploadingComplete");
            }
            else
            {
               endUpload(CstUploader.STATE_NO_CSTS,"printerHasNoCsts");
            }
         }
         else
         {
            endUpload(CstUploader.STATE_ERROR,"couldNotConnect");
         }
      }
      else//over control port...
      {
         commandThread.start();
         setState(STATE_WAITING,"waitForResponse");
         if(printer.hasFeature("CSTPWD"))
         {
            printer.sendTextSync("\u0015UC",false);
         }
         else
         {
            printer.sendTextSync("\u0007U",false);
         }
      }
   }

   private void setState(int newState, String stateKey)
   {
      this.state = newState;
      notifyState(stateKey,"");
   }
   private void notifyState(String stateKey, String additional)
   {
      this.setChanged();
      super.notifyObservers(new UploadEvent(state,resources.getLabel("upload") + " CST - " + resources.getMessage(stateKey) + additional));
   }
   private void endUpload(int endState, String message)
   {
      setState(endState, message);
      commandThread.requestStop();
      connection.detach();
      setState(CstUploader.STATE_ENDED,"UPLOAD_ENDED");
   }

   public class UploadEvent
   {
      private int state       = STATE_IDLE;
      private String message  = "CST uploading is dormant.";

      private UploadEvent(int state, String message)
      { this.state = state;
        this.message = message;
      }

      public int getState()
      {
         return(state);
      }
      public String getMessage()
      {
         return(message);
      }
   }

    // Constants used to indicate the file type.
   public  static final int FILE_TYPE_NONE = 0;  // Unknown
   public  static final int FILE_TYPE_CST  = 1;  // CST File
   public  static final int FILE_TYPE_SMT  = 2;  // SMT File

    /**
     * Variable to hold the type of file which was found.
    * This type may be found after downloading the contents of the printer.
    */
   private int fileType = FILE_TYPE_NONE;

    /**
     * Get the type of file which was found.
    *
    * @return  Indication of what type of file was found
     */
   public int getFileType()
   {
      return fileType;
   }

    /**
     * Determines if the file type was for an SMT file.
    */
   public boolean isSmtFile()
   {
      return fileType == FILE_TYPE_SMT;
   }
}

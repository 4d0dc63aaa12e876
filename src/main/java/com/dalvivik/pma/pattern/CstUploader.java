package com.dalvivik.pma.pattern;

import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.util.ByteAccumulator;
import com.dalvivik.pma.util.CaptureByteParser;
import com.dalvivik.pma.ctrlport.CtrlPortSink;
import com.dalvivik.pma.ctrlport.QueryThread;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.event.PrinterWaiter;
import com.dalvivik.pma.ui.PasswordDialog;

import java.util.Observable;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Upload CSTs from the onboard printer to the CST Manager.
 */
public class CstUploader extends Observable implements CtrlPortSink, Runnable
{
  public static final int STATE_IDLE = 0x0;
  public static final int STATE_WAIT_RESPONSE = 0x1;
  public static final int STATE_RECEIVING = 0x2;
  public static final int STATE_PASSWORD = 0x3;
  public static final int STATE_VERIFY_PASSWORD = 0x4;
  public static final int STATE_INITIALIZING = 0x5;

  public static final int STATUS_FAILED = 0x64;

  public static final int STATUS_ERROR = 0x64;
  public static final int STATUS_NO_CSTS = 0x65;
  public static final int STATUS_COMPLETE = 0x66;
  public static final int STATUS_CANCELED = 0x67;
  public static final int STATUS_OLD_FIRMWARE = 0x68;

  public static final int STATUS_PASSWORD_RETRY = 0x69;
  public static final int STATUS_ENDED = 0xc7;

  private static final ResourceUiFactory resources = new ResourceUiFactory('e',
      "com.dalvivik.pma.resources.CstManager");

  private int state = STATE_IDLE;
  private int bytesReceived = 0;
  private int passwordAttempts = 0;
  private boolean skipFiles = false;
  private CaptureByteParser protocolDecoder = new CaptureByteParser();
  private ByteAccumulator buffer = new ByteAccumulator();
  private PrinterWaiter waiter = null;
  private JFrame parentFrame = null;
  private PrinterSession printer = null;
  private Vector cstList = new Vector(); // bundle list
  private QueryThread watchdog = null;
  private int uploadSource = UPLOAD_SOURCE_NONE; // 0: not set

  // Sources of the uploaded CSTs
  public static final int UPLOAD_SOURCE_NONE = 0x0;
  public static final int UPLOAD_SOURCE_CST = 0x1;
  public static final int UPLOAD_SOURCE_SMT = 0x2;

  /**
   * Construct an uploader; when skip is set, the CST files are read
   * directly from the printer instead of through the control port.
   */
  public CstUploader(JFrame parent, PrinterSession host, boolean skip)
  {
    watchdog = new QueryThread(this, "INITCSTF");
    parentFrame = parent;
    printer = host;
    skipFiles = skip;
  }

  /**
   * Construct an uploader for the given printer.
   */
  public CstUploader(JFrame owner, PrinterSession host)
  {
    watchdog = new QueryThread(this, "INITCSTF");
    parentFrame = owner;
    printer = host;
  }

  /**
   * @return the skipFiles
   */
  public boolean isSkipFiles()
  {
    return skipFiles;
  }

  /**
   * @return a copy of the cstList, or an empty list when skipFiles is set
   */
  public Vector getCsts()
  {
    return skipFiles ? new Vector() : new Vector(cstList);
  }

  /**
   * Get the names of the uploaded CSTs or an empty array.
   *
   * @return An array of file names, one for each CST.
   */
  public String[] getCstNames()
  {
    String[] names = new String[cstList.size()];
    for (int i = 0; i < names.length; i++)
    {
      names[i] = ((CstModel)cstList.elementAt(i)).getName();
    }
    return names;
  }

  public int getState()
  {
    return state;
  }

  public void waitUntilDone()
  {
    try
    {
      while (state < STATUS_FAILED)
      {
        Thread.currentThread();
        Thread.sleep(50);
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   *
   * @param taskName
   */
  @Override
  public void markDone(String taskName)
  {
  }

  /**
   * Handle incoming data.
   *
   * @param taskName name of the task.
   * @param data data sent back to the aplication.
   */
  @Override
  public void receive(String taskName, byte[] data)
  {
    bytesReceived += data.length;
    notifyStatus("bytesReceived", " => " + bytesReceived);

    for (int i = 0; i < data.length; i++)
    {
      switch (state)
      {
        case STATE_WAIT_RESPONSE:
          handleStartReply(data[i]);
          break;

        case STATE_RECEIVING:
          receiveCst(data[i]);
          break;

        case STATE_PASSWORD:
          promptPassword(data[i]);
          break;

        case STATE_VERIFY_PASSWORD:
          handlePasswordReply(data[i]);
          break;

        default:
          // ignore
          break;
      }
    }
  }

  /**
   *
   * @param reply
   */
  private void handlePasswordReply(byte reply)
  {
    if (reply == '0') // invalid password
    {
      if (passwordAttempts == 2)
      {
        finishWith(STATUS_ERROR, "passwordProtectionError");
      }
      else
      {
        passwordAttempts++;
        setState(STATE_PASSWORD, "passwordProtectionRetry");
      }
    }
    else if (reply == '1') // accepted
    {
      setState(STATE_RECEIVING, "uploadingCst");
    }
    else
    {
      finishWith(STATUS_ERROR, "invalidResponse");
    }
  }

  /**
   *
   * @param reply
   */
  private void promptPassword(byte reply)
  {
    String message = passwordAttempts == 0 ? resources.getMessage("passwordProtectedCst") : resources.getMessage("passwordProtectionRetry");
    PasswordDialog pwdDialog = new PasswordDialog(parentFrame, message);
    pwdDialog.setVisible(true);
    if (pwdDialog.isValid())
    {
      String password = pwdDialog.buildPassword(true, 12);
      printer.sendText("\u0015UP" + password, false);
      setState(STATE_VERIFY_PASSWORD, "verifyingPassword");
    }
    else
    {
      finishWith(STATUS_CANCELED, "uploadingCanceled");
    }
  }

  /**
   *
   * @param reply
   */
  private void handleStartReply(byte reply)
  {
    if (reply == '0')
    {
      finishWith(STATUS_NO_CSTS, "printerHasNoCsts");
    }
    else if (reply == '1')
    {
      setState(STATE_RECEIVING, "uploadingCst");
    }
    else if (reply == '2')
    {
      setState(STATE_PASSWORD, "uploadingCst");
      passwordAttempts = 0;
    }
    else
    {
      finishWith(STATUS_ERROR, "invalidResponse");
    }
  }

  /**
   *
   * @param data
   */
  private void receiveCst(byte data)
  {
    if (data == 6) // ACK
    {
      byte[] bytes = buffer.getData();
      if (bytes.length > 0)
      {
        cstList = PaaBase.parseBundles(bytes);
      }
      finishWith(STATUS_COMPLETE, "uploadingComplete");
    }
    else
    {
      int result = protocolDecoder.decode(data);
      if (result == -1) // fault
      {
        finishWith(STATUS_ERROR, "uploadError");
      }
      else if (result == 2) // message
      {
        buffer.append(protocolDecoder.getResult());
      }
      // ignore OK
    }

  }

  /**
   * Retrieves the printer that this uploader is connected to.
   *
   * @return PrinterSession instance for this uploader
   */
  public PrinterSession getHost()
  {
    return printer;
  }

  /**
   * Run method for the thread this uploader will run on.
   *
   */
  @Override
  public void run()
  {
    setState(STATE_INITIALIZING, "Initializing Upload");

    if (printer == null)
    {
      // error
      setState(STATUS_ERROR, "noPrinterSpecified");
      setState(STATUS_ENDED, "UPLOAD_ENDED");
      return;
    }

    waiter = new PrinterWaiter(printer);
    if (waiter.waitForCompletion())
    {
      startUpload();
    }
    else
    {
      finishWith(STATUS_ERROR, "couldNotConnect");
    }
  }

  /**
   * Upload all existing CSTs in the printhead. This requires a printer.
   * Enclosed code invokes a state machine.
   */
  public void startUpload()
  {
    // check version
    if (printer.getRxCount() <= 3)
    {
      finishWith(STATUS_OLD_FIRMWARE, "printerSoftwareTooOld");
      return;
    }

    // otherwise, take as normal
    cstList.removeAllElements();

    if (skipFiles)
    {
      if (printer.tryClaimOwner(this))
      {
        setState(STATE_RECEIVING, "uploadingCst");

        uploadSource = UPLOAD_SOURCE_NONE;
        // now try to read printer files
        byte[] bytes = printer.readFile("CSTFILES.ALL", this);
        if (bytes == null)
        {
          bytes = printer.readFile("SMTFILES.ALL", this);
          if (bytes != null)
          {
            uploadSource = UPLOAD_SOURCE_SMT;
          }
        }
        else
        {
          uploadSource = UPLOAD_SOURCE_CST;
        }
        printer.setCountdown(this, 0);
        if (bytes != null)
        {
          cstList = PaaBase.parseBundles(bytes);
          finishWith(STATUS_COMPLETE, "uploadingComplete");
        }
        else
        {
          finishWith(STATUS_NO_CSTS, "printerHasNoCsts");
        }
      }
      else
      {
        finishWith(STATUS_ERROR, "couldNotConnect");
      }
    }
    else // normal
    {
      watchdog.start();
      setState(STATE_WAIT_RESPONSE, "waitForResponse");

      // Check for support of on-board CST password protection.
      if ( printer.hasStatus("CSTPWD"))
      {
        printer.sendText("\u0015UC", false);
      }
      else
      {
        printer.sendText("\u0007U", false);
      }
    }
  }

  private void setState(int state, String messageKey)
  {
    this.state = state;
    notifyStatus(messageKey, "");
  }

  private void notifyStatus(String messageKey, String value)
  {
    setChanged();
    super.notifyObservers(new UploadEvent(state, resources.getLabel("upload") + " CST - " + resources.getMessage(messageKey)
        + value));
  }

  /**
   * Handle upload finishing.
   * 
   * @param state
   * @param key
   */
  private void finishWith(int state, String key)
  {
    setState(state,key);
    watchdog.finish();
    waiter.detach();
    setState(STATUS_ENDED,"UPLOAD_ENDED");  // all finishes end with this
  }

    /**
     * Get the source of the CST upload. This is set to zero (0)
     * on default.
     * 
     * @return one of the UPLOAD_SOURCE values.
     */
    public int getUploadSource()
    {
        return uploadSource;
    }
    
    /**
     * Determine if the upload was from an SMT file.
     * 
     * @return <code>true</code> if CSTs were or will be uploaded from a SMT file,
     * otherwise <code>false</code>.
     */
    public boolean isSmtUpload()
    {
        return uploadSource == UPLOAD_SOURCE_SMT;   // 2: SMTFILES.ALL
    }
  /**
   * Utility wrapper to simplify the observer pattern.
   */
  public class UploadEvent
  {
    private int code = 0;
    private String message = "CST uploading is dormant.";

    private UploadEvent(int code, String message)
    {
      this.code = code;
      this.message = message;
    }

    public int getCode()
    {
      return code;
    }

    public String getMessage()
    {
      return message;
    }
  }
}

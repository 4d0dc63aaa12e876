package com.dalvivik.pma.pdb;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import com.dalvivik.pma.components.PasswordDialog;
import com.dalvivik.pma.components.PmaDebugTerm;
import com.dalvivik.pma.components.PmaExternalDebugger;
import com.dalvivik.pma.components.PmaJobCapture;
import com.dalvivik.pma.components.PrinterApplication;
import com.dalvivik.pma.components.PrinterMonitor;
import com.dalvivik.pma.display.PanelFrame;
import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.PtrAttachMessage;
import com.dalvivik.pma.session.PrinterSession;
import com.dalvivik.pma.session.SessionListener;
import com.dalvivik.pma.session.SessionStatus;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Controls a single printer: its session and the windows opened for it.
 */

public class PrinterController implements PrinterTreeConstants,
                                          PrinterCommConstants,
                                          Observer {

  public MessageBundle strings=ProductFrame.resources;

  protected int pendingCount=0;
  protected int openCount=1;
  protected ProductFrame application=null;

  public PrinterSession connection;
  protected PanelFrame operatorPanel=null;
  protected PrinterMonitor statusMonitor=null;
  protected Frame debugger=null;
  protected PrinterApplication diagnostics=null;
  protected PmaJobCapture settingsWindow=null;
  protected Frame bvfyWindow=null;
  protected PrinterProperties properties=null;
  protected PrinterDataBase dataBase=null;
  protected String label;
  protected int printerType=UNSET;
  protected boolean busy=false;
  // set while closeWindows closes all windows at once
  private boolean closingAll=false;

  /** The constant <code>UNSET</code> */
  public static final int UNSET=-1;

  // printer types
  public static final int TYPE_0=0;
  public static final int TYPE_1=1;
  public static final int TYPE_2=2;
  public static final int TYPE_3=3;
  public static final int TYPE_4=4;
  public static final int TYPE_5=5;
  public static final int TYPE_6=6;


  // mode constants
  public static final int MODE_0=0;
  public static final int MODE_1=1;
  public static final int MODE_2=2;
  public static final int MODE_3=3;
  public static final int MODE_4=4;
  public static final int MODE_5=5;
  public static final int MODE_6=6;
  public static final int MODE_7=7;
  public static final int MODE_8=8;


  public final static String FFUPLD_CODE="FFUPLD";
  public final static String MNUX_CODE="MNUX1";

  // status messages read from the printer
  public Vector tokens=null;
  // number of running close threads
  private static int activeThreads=0;

  /**
   * Constructs a <code>PrinterController</code> for the given application
   * frame.
   *
   * @param param The <code>ProductFrame</code> object.
   */
  public PrinterController(ProductFrame param) {
     application=param;
  }

  public PrinterController() {}

  /**
   * Method to establish a connection to the printer and determine the printer
   * type.  Return a boolean indication of the success or failure of the call.
   */
  public boolean connect() {

    connection=new PrinterSession(this);
    connection.setPassword(properties.getPassword());
    connection.statusNotifier.addObserver(this);
    connection.setPrinterProperties(properties);

    if (!connection.openSession()) {
      connection.statusNotifier.deleteObserver(this);
      return false;
    }

    detectType();
    if (printerType==UNSET) {
      return false;
    }
  statusMonitor=new PrinterMonitor();
    statusMonitor.start(connection.sessionWorker);

    if(printerType==TYPE_3 || printerType==TYPE_6)
      statusMonitor.setRunning(true);
    loadStatus(true);

    return true;
  }

  /**
   * Queries the printer for its current status messages and stores them in
   * <code>tokens</code>.
   */
  private void loadStatus(boolean justDetectType) {

    byte[] buffer=new byte[1024];
    int byteCount=0;
    String temp=null;
    tokens=null;

    if (justDetectType)
      if (connection.getSoftwareId()<=4)
        return;

    tokens=new Vector();

    connection.sessionWorker.writeStream(this, "INITSTA1");

    byte[] command=new String("\u0007C").getBytes();

    connection.sendOptionalTimeout(command, false);

    while (connection.sessionWorker.availableBytes(this, "INITSTA1")!=0) {
      byte[] chunk=connection.sessionWorker.readStreamBytes(this, "INITSTA1");
      System.arraycopy(chunk, 0, buffer, byteCount, chunk.length);
      byteCount+=chunk.length;
    }

    if (byteCount>0 && buffer[byteCount-1]==6) byteCount--;

    // tabs are treated as message separators
    for (int i1=0; i1<byteCount; i1++)
      if (buffer[i1]==9) buffer[i1]=(byte) 0x01;

    connection.sessionWorker.removeStream(this, "INITSTA1");
    StringTokenizer parser=new StringTokenizer(new String(buffer, 0, byteCount),
        "\u0001");

    while (parser.hasMoreElements()) {
      temp=(String) parser.nextElement();
      tokens.addElement(temp);
    }
  }

  /**
   * Checks whether the given status message is among the status messages
   * reported by the printer.
   *
   * @return
   * boolean
   */
  public boolean hasStatus(String statmsg) {
    if (tokens==null)
      loadStatus(false);

    Enumeration status=tokens.elements();

    while (status.hasMoreElements()) {
      if (statmsg.equals((String) status.nextElement()))
        return true;
    }

    return false;
  }

  // Determine the printer type from the operator panel model digit.
  private void detectType() {
    switch(PanelFrame.readPanelDigits(this, connection)[0]) {

      case 0:
        printerType=TYPE_0;
      break;

      case 1:
        printerType=TYPE_1;
      break;

      case 3:
        printerType=TYPE_2;
      break;

      case 6:
        printerType=TYPE_4;
      break;


      case 4:
          if(getPrinterModel() == 1 )
            printerType=TYPE_6;
          else
            printerType=TYPE_3;
      break;

      case 5:
        printerType=TYPE_5;
      break;

      default:
        printerType=UNSET;
      break;
    }
  }

  /**
   * Method to terminate and close the communications channel for the printer
   * if there is only one reference to this
   */
  public boolean release() {
      if (decrementOpenCount()) {
  shutdown();
  return true;
      }
      return false;
  }

  /**
   *
   *
   * @param enabled
   * boolean
   */
  public void setControlsEnabled(boolean enabled) {
    if (operatorPanel!=null)
      operatorPanel.setEnabled(enabled);
    if (debugger!=null)
      debugger.setEnabled(enabled);
    if (diagnostics!=null)
      diagnostics.setEnabled(enabled);
    if (settingsWindow!=null)
      settingsWindow.setEnabled(enabled);
    if (bvfyWindow!=null)
      bvfyWindow.setEnabled(enabled);
  }

  /**
   * @return
   * <b>void</b>
   */
  public void closeWindows() {
    closingAll=true;
    if (operatorPanel!=null)
      closePanel();
    if (debugger!=null)
      closeDebugger();
    if (diagnostics!=null)
      closeDiagnostics();
    if (settingsWindow!=null)
      closeSettings();
    if (bvfyWindow!=null)
      closeBvfy();
    if (statusMonitor!=null) {
      statusMonitor.stop();
      statusMonitor=null;
    }
    closingAll=false;
    openCount=0;
    // the database lists only its own printers, so there is nothing to remove there
  }

  // releases this printer and logs it, as the database did for its printers
  private void releasePrinter() {
    if (!closingAll && release())
      application.showStatus(" "+strings.getString("on")+" "+getName2(),
          new String[] {strings.getString("disconnected")}, false, false, 0);
  }

  // the database's printer of this name, connected, for the main window's tool windows
  private PdbPrinter attachedPrinter() {
    PdbPrinter printer=dataBase.attachPrinter(getName2());
    if (printer!=null && !printer.isConnected())
      new PtrAttachMessage(application, strings.getTitle("connecting")+" ["+getName2()+"]",
          strings.getMessage("connecting"), printer);
    return printer;
  }

  /**
   * @return
   * <b>void</b>
   */
  public void shutdown() {
    closeWindows();
    application.setWait(true);
    application.setStatusBarText(strings.getText("closing"));
    connection.closeSession(false);
    application.setStatusBarText(" ");
    application.setWait(false);
  }

  /**
   * @return
   * <b>void</b>
   */
  public void restart() {
    closeWindows();
    connection.closeSession(true);
  }

  /**
   * @return
   * <b>void</b>
   */
  public void openPanel() {
    if (operatorPanel==null) {
      operatorPanel=new PanelFrame();
      operatorPanel.setTitle("Operator Panel ["+getName2()+"]");
      operatorPanel.setFrame(application);
      operatorPanel.setPrinter(this);
      operatorPanel.setStatus(statusMonitor);
      operatorPanel.buildPanel();
      operatorPanel.setVisible(true);
    }
    else {
      decrementOpenCount();
      operatorPanel.setVisible(true);
    }
  }

  /**
   * @return
   * <b>void</b>
   */
  public void runDeferred(Frame window, int windowCode) {
    window.setVisible(false);
    new CloseThread(this, windowCode);
  }

  /**
   * @return
   * <b>void</b>
   */
  public void closePanel() {
    operatorPanel.stopThreads();
    operatorPanel.dispose();
    operatorPanel=null;
    releasePrinter();
  }

  /**
   *
   *
   * @return
   * int
   */
  public int getPrinterLimit() {
    return application.getOEMCfgID()==1 ? 40 : 16;
  }

  /**
   *
   *
   * @return
   * int
   */
  public int getPrinterModel() {
    return application.getOEMCfgID();
  }

  /**
   * @return
   * <b>void</b>
   */
  public void openDebugger() {
    if (debugger==null) {

      Object actions[] = { strings.getText("continue"), strings.getText("cancel") };
      int option=JOptionPane.showOptionDialog(application,
                                               strings.getMessage("debuggerWarning"),
                                               strings.getTitle("warning"),
                                               JOptionPane.DEFAULT_OPTION,
                                               JOptionPane.WARNING_MESSAGE,
                                               null,
                                               actions,
                                               strings.getText("cancel"));

      if (option==JOptionPane.OK_OPTION) {
        String debuggerInclude=System.getProperty("EXT_DBG", "disabled");
        PdbPrinter printer=attachedPrinter();
        if (debuggerInclude.equals("disabled")) {
          debugger=new PmaDebugTerm(application, printer);
        }
        else {
          debugger=new PmaExternalDebugger(
                  application, printer, debuggerInclude);
        }
        printer.addObserver((PrinterApplication) debugger);

        debugger.show();
      }
      else {
        releasePrinter();
      }


    }
    else {
      decrementOpenCount();
      debugger.show();
    }
  }

  /**
   * @return
   * <b>void</b>
   */
  public void closeDebugger() {
    debugger.dispose();
    debugger=null;
    releasePrinter();
  }

  /**
   * @return
   * <b>void</b>
   */
  public void openBvfy() {
    // Bar code verification is offered only for TYPE_3 and TYPE_6 printers
    // unless the BVFY_TEST property is set.
    if (printerType!=TYPE_3 && printerType!=TYPE_6 &&
        System.getProperty("BVFY_TEST", "off").equals("off")) {
      JOptionPane.showMessageDialog(bvfyWindow,
          strings.getMessage("operationNotSupported"), strings.getTitle("error"),
          JOptionPane.ERROR_MESSAGE);
      releasePrinter();
      return;
    }
    if (bvfyWindow==null) {
      bvfyWindow=new OdvPrintersFrame(application);
      ((OdvPrintersFrame) bvfyWindow).open();
    }
    else {
      decrementOpenCount();
      bvfyWindow.show();
    }
  }

  /**
   * @return
   * <b>void</b>
   */
  public void closeBvfy() {
    bvfyWindow.dispose();
    bvfyWindow=null;
    releasePrinter();
  }

  /**
   * @return
   * <b>void</b>
   */
  public void openDiagnostics() {
    if (diagnostics==null) {
      diagnostics=application.openApplication(attachedPrinter(), 4, false, true);
    }
    else {
      decrementOpenCount();
      diagnostics.show();
    }
  }

  /**
   * @return
   * <b>void</b>
   */
  public void closeDiagnostics() {
    diagnostics.close();
    diagnostics.dispose();
    diagnostics=null;
    releasePrinter();
  }

  /**
   * @return
   * <b>void</b>
   */
  public void openSettings() {
    if (settingsWindow==null) {
      settingsWindow=(PmaJobCapture) application.openApplication(attachedPrinter(), 5, false, true);
    }
    else {
      decrementOpenCount();
      settingsWindow.show();
    }
  }

  /**
   * @return
   * <b>void</b>
   */
  public void closeSettings() {
    settingsWindow.close();
    settingsWindow.dispose();
    settingsWindow=null;
    releasePrinter();
  }

  /**
   * Asks the user for a new password and sends it to the printer, or removes
   * the password if requested. Returns whether the change succeeded.
   */
  public boolean changePassword() {
    boolean result=false;
    PasswordDialog dialog=new PasswordDialog(application);
    dialog.show();
    if (dialog.isValid()) {
      if (dialog.getDeleteRequested())
        result=connection.changePassword("          ");
      else {
        String password=dialog.getPassword();
        String adjusted=getProperties().adjustPassword(password,
            dialog.isSupervisorChecked());
        result=connection.changePassword(adjusted);
      }
      if (!result)
        JOptionPane.showMessageDialog(application,
            strings.getMessage("couldNotChangePassword"), strings.getTitle("couldNotChangePassword"),
            JOptionPane.ERROR_MESSAGE);
    }
    dialog.dispose();
    return result;
  }


  /**
   * Method to reboot the printer. For some access methods the session is
   * closed and reopened to perform the reboot.
   */


  public void reboot() {
    String pre=" "+strings.getText("on")+" ";
    if (connection.accessMethod != 1 &&
        connection.accessMethod != 0) {
        setControlsEnabled(false);
        String[] msg=strings.getArray("fastReboot");
        application.showStatus(pre+connection.getPrinterProperties().getName(),
            new String[] {msg[0]+" "+msg[1]}, true, false, 0);
      connection.sendByteOptionalTimeout((byte)16, false);
      connection.sessionWorker.resetToMisc();
        byte[] command=new String(
            "\u0001A").getBytes();
      connection.sendWithRetries(command, 10, 3);
      connection.sendByteOptionalTimeout((byte)2, false);
      setControlsEnabled(true);
    }
    else {
      String[] msg=strings.getArray("slowReboot");
      application.showStatus(pre+connection.getPrinterProperties().getName(),
          new String[] {msg[0]+" "+msg[1]}, true, false, 0);
      restart();
    }
    releasePrinter();
  }

  /**
   * @return
   * <b>void</b>
   * @param command java.lang.String
   */
  public void sendCommand(String command) {
    connection.sendOptionalTimeout(
        new String('\u000e'+command).getBytes(), false);
    releasePrinter();
  }

  /**
   * Method to set the serial number or name of the <code>Printer</code> object
   *
   * @param newName
   * The serial number or name.
   * @see
   * #getName2
   */
  public void setName(String newName) {
    if (properties==null)
      properties=new PrinterProperties();

    properties.setName(newName);
  }

  /**
   * Method to obtain the serial number or name of the <code>Printer</code>
   * object
   *
   * @return
   * The serial number or name.
   * @see
   * #setName
   */
  public String getName2() {
    if (properties==null)
      return null;
    else
      return properties.getName();
  }

  /**
   * Returns the printer type determined from the operator panel, or
   * <code>UNSET</code> if it could not be determined.
   *
   * @return
   *         <b>int</b> The printer type.
   */
  public int getState() {
    return printerType;
  }

  /**
   * Method to obtain a description of the <code>PrinterController</code>
   * object
   *
   * @return
   * The name given to the printer.
   */
  public String toString() {
    return properties.getName();
  }

  /**
   * Set the printer properties.
   *
   * @param properties
   * PrinterProperties
   */
  public void setProperties(PrinterProperties properties) {
    this.properties=properties;
  }

  /**
   * Get the printer properties.
   */
  public PrinterProperties getProperties() {
    return properties;
  }

  /**
   * @param dataBase
   * PrinterDataBase
   */
  public void setDataBase(PrinterDataBase dataBase) {
    this.dataBase=dataBase;
  }

  /**
   * @return
   * PrinterDataBase
   */
  public PrinterDataBase getDataBase() {
    return dataBase;
  }

   /**
    * @return
    * int
    */
   public int getOpenCount() {
      return openCount;
   }

   /**
    * @return
    * <b>void</b>
    */
   public void incrementOpenCount() {
      openCount++;
   }

   /**
    * @return
    * boolean
    */
   public boolean decrementOpenCount() {
      openCount--;
      return openCount<=0;
   }

  /**
   * This routine is called when the status reported through the
   * <code>statusNotifier</code> of the session has changed.
   *
   * @param source
   * The <code>SessionStatus</code> that changed.
   * @param event
   * Not used.
   */
  public void update(Observable source, Object event) {
    String message=((SessionStatus)source).getMessage();
    String pre=" "+strings.getText("on")+" ";
    int code=((SessionStatus)source).getStatus();
    if (code < 14) {
      /*
       * Code < 14 means this is not an error but nonetheless we should report
       * it.
       */
      if (code > 7 ||
	  properties.modemProps.getShowStatus()) {
	application.showStatus(pre+connection.getPrinterProperties().getName(),
	    new String[] {((SessionListener.statusMessages)[code][0])+message+" "+
	    ((SessionListener.statusMessages)[code][1])}, true, false, 0);
      }
    } else if (code < 39) {
      /*
       * Code >= 14 and < 39 means this is an actual error.
       */
      if (code != 21 &&
	  code != 23 ||
	  application.getPreferences().showSecurityMsg) {
	application.showStatus(pre+
	    connection.getPrinterProperties().getName(),
	    new String[] {(SessionListener.errorMessages)[code-14]},
	    true, true, 0);
      }
    } else {
      application.showStatus(pre+
        connection.getPrinterProperties().getName(),
          new String[] {(SessionListener.infoMessages)[code-39]}, true, true, 0);
    }
  }

  /**
   * Get the access method.
   *
   * @return
   * int
   */
  public int getAccessMethod() {
    return properties.getAccessMethod();
  }

  /**
   * Get the baud rate of the Serial method
   *
   * @return
   * int
   */
  public int getBaudRate2() {
    return properties.getSerialSettings().getBaudRate();
  }

  /**
   * Method to obtain the download timeout from the
   * <code>PrinterProperties</code> object. Values 10 to 16 are mapped to
   * larger timeouts; all others are returned unchanged.
   */
  public int getDownloadTimeout() {
    int timeout=properties.getDownloadTimeout();

    switch (timeout) {
      case 0:
        break;

      case 1:
        break;

      case 2:
        break;

      case 3:
        break;

      case 4:
        break;

      case 5:
        break;

      case 6:
        break;

      case 7:
        break;

      case 8:
        break;

      case 9:
        break;

      case 10:
        timeout=14;
        break;

      case 11:
        timeout=19;
        break;

      case 12:
        timeout=24;
        break;

      case 13:
        timeout=29;
        break;

      case 14:
        timeout=39;
        break;

      case 15:
        timeout=49;
        break;

      case 16:
        timeout=59;
        break;

      default:
        break;
    }

    return timeout;
  }

  /**
   * Get the download mode.
   *
   * @return
   * byte
   */
  public byte getDownloadMode() {
    return properties.getDownloadMode();
  }

  /**
   * Method to obtain the download flag character computed from the access
   * method and, for access methods 2 and 4, the baud rate.
   */
  public byte getDownloadFlag() {

    int flag='A';

    switch (getAccessMethod()) {

      case 2:
      case 4:

        switch (getBaudRate2()) {
          case 4:
            flag='C';
            break;

          case 5:
            flag='D';
            break;

          default:
            flag='E';
            break;
        }
        break;

      case 3:
      case 5:

        flag='K';
    }

    return( (byte) flag);
  }

  /**
   *
   *
   * @return
   * boolean
   */
  public boolean equals(Object other) {
    String myName=properties.getName();

        if (other instanceof PrinterController) {
            return(this==other ||
                    myName.equals(((PrinterController)other).getName2()));
        }

        return false;
  }

  /**
   *
   *
   * @param value
   * boolean
   */
  public void setBusy(boolean value) {
    busy=value;
  }

  /**
   *
   *
   * @return
   * boolean
   */
  public boolean isBusy() {
    return busy;
  }

  /**
   *
   *
   * @return
   * boolean
   */
  public static boolean hasActiveThreads() {
    return activeThreads>0;
  }

  /**
   * Thread that closes one of the printer's windows.
   */
  static class CloseThread extends Thread {
    protected int action;
    protected PrinterController target;

    /**
     *
     *
     * @param newTarget
     * PrinterController
     * @param newAction
     * int
     */
    public CloseThread(PrinterController newTarget, int newAction) {
      action=newAction;
      target=newTarget;
      start();
    }

    /**
     * @return
     * <b>void</b>
     */
    public void run() {
      activeThreads++;
      switch (action) {
        case 2:
          target.closePanel();
        break;

        case 3:
          target.closeDebugger();
        break;

        case 4:
          target.closeDiagnostics();
        break;

        case 5:
          target.closeSettings();
        break;

        case 7:
          target.closeBvfy();
        break;
      }
      activeThreads--;
    }
  }
}

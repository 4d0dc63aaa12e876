package com.dalvivik.pma.cfg;

import com.dalvivik.pma.device.DefaultPrinterObserver;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterCommConstants;
import com.dalvivik.pma.paa.CstUploader;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.update.UpdateDownloader;
import com.dalvivik.pma.util.PmaObservable;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceHandler;

import java.util.Observable;
import java.util.Observer;

/**
 * <pre>
 * This class is a runnable class used to download the settings defined
 * in a <code>PmaCfgDataModel</code> or an <code>UpdateDownloader</code> class
 * instance to a <code>Printer</code> instance. 
 */
public class ConfigDownloader extends PmaObservable implements Runnable, PrinterCommConstants, PmaCfgTokens
{
  // private data
  Printer      printer;
  /**
   * Created in run() only after a printer is attached; dispose() and the finally block both use
   * it.
   */
  DefaultPrinterObserver printerObserver;

  String            printerName;
  PmaCfgDataModel   dataModel   = null;
  UpdateDownloader  updd        = null;
  int[]             downloads;
  int               index;
  boolean           fDone       = false;
  /**
   * Volatile because dispose() sets it from another thread while run() polls it between bursts and
   * acknowledgements.
   */
  volatile boolean  fInterrupted = false;
  
  public static ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.ConfigEdit");

  /** This <code>Observable</code> interface is used to observe the state of this
      class.  This variable is set as the state of this class
      changes and then the notifyObservers() method is called. */
  public String observableState = "";

  // error data
  //
  private boolean fCfgDownloadError = false;
  private String  cfgErrorMsg = "";
  private String  cfgDetailedErrorMsg = "";
  
  /**
   * Constructor for ConfigDownloader class.
   *
   * @param name the name of the printer
   * @param model the PmaCfgDataModel for the configuration file
   * @param dl an integer array containing configs to download
   * @param index the index of the <code>ConfigEdit</code> internal frame
   */
  public ConfigDownloader(String name, PmaCfgDataModel model, int[] dl, int index) {
    printerName = name;
    dataModel = model;
    downloads = dl;
    this.index = index;
  }

  /**
   * Constructor for ConfigDownloader class.
   *
   * @param name the name of the printer
   * @param upd the <code>UpdateDownloader</code> instance
   * @param dl an integer array containing configs to download
   */
  public ConfigDownloader(String name, UpdateDownloader upd, int[] dl) {
    printerName = name;
    downloads = dl;
    updd = upd;
  }

  /**
   * Method used by internal classes to notify observers of changes
   * in the download state.
   *
   * @param state the new state
   */
  void setObservableState(String state) {
    // Messages are built before observers are notified, so they read the matching text.
    observableState = state;
    createMessages();
    setChanged();
    notifyObservers();
  }

  /**
   * Method used by internal classes to notify observers of changes
   * in the download state.
   *
   * @param state the new state
   * @param arg the argument passed to the observers
   */
  void setObservableState(String state, Object arg) {
    observableState = state;
    // arg must be a String; any other type throws here.
    createMessages((String)arg);
    setChanged();
    notifyObservers(arg);
  }

  /**
   * Return the index of the configuration frame associated with this downloader.
   *
   * @return The index of the configuration frame associated with this downloader.
   */
  public int getIndex() {
    return index;
  }

  /**
   * Returns this <code>Runnable</code> class's done state.
   */
  public boolean isDone() {
    return fDone;
  }

  /**
   * The downloading of the configuration starts here.
   */
  public void run() {
    // create a printer instance
    //
    printer = ProductFrame.getPdb().attachPrinter(printerName);
    // No printer means no observer was made; returning here avoids the finally block that
    // disconnects it.
    if (printer == null) {
      setObservableState("downloadConfig:noprinter");
      fCfgDownloadError = true;
      fDone = true;
      return;
    }

    try {
      // see if the application can get access to the printer
      //
      printerObserver = new DefaultPrinterObserver(printer);
      if (printerObserver.waitUntilConnected()) {
        if (printer.haveFullAccess()) {
          // An update with an SMT file skips the CST comparison; every other download must match
          // the printer's CST names first.
          if ((updd != null && updd.isSmtFileFound()) || validateCstInfo()) {
            if (printer.getExclusiveAccess(this)) {
              // start download operation -- this sends the specified '.cfg' file to
              // the printer for download
              //
              startDownload();
              // Exclusive access is released only after a normal return from startDownload; an
              // exception skips this line.
              printer.giveUpExclusiveAccess(this, 0);
            } else {
              setObservableState("downloadConfig:accessError");
              fCfgDownloadError = true;
            }
          }
        } else {
          setObservableState("downloadConfig:securityError");
          fCfgDownloadError = true;
        }
      }
    } catch (Exception e) {
      System.out.println("Unhandled exception occurred during download - " + e.toString());
      fCfgDownloadError = true;
      cfgErrorMsg = e.toString();
    } finally {
      // Runs on every path after the observer exists, so fDone becomes true even on failure, which
      // dispose() waits for.
      printerObserver.disconnect();
      fDone = true;
    }
  }

  /**
   * Method used to start the download operation.
   */
  public void startDownload() {
	boolean error = false;
    // The "INITCFGD" reader collects the printer's acknowledgements read in sendStartOrEnd.
    printer.addStreamReader(this, "INITCFGD");
    long sentAt = System.currentTimeMillis();
    long lastNotice = 0;
    byte[] data = null;

    // send names only first (if necessary)
    //
    if (downloads[10] == 1) {
      setObservableState("downloadConfig:namesOnly");
      // Names exist only for configurations 1 to 8, stored at cfgname[0..7].
      for (int iIndex = 1; iIndex < 9; iIndex++) {
        if ((dataModel != null && dataModel.cfgname[iIndex-1] != null) || (updd != null && updd.cfgNames[iIndex-1] != null)) {
          // create the write config name command
          //
          byte[] nameBuf = null;
          byte[] tempBuf = null;
          
          // get the config name if it exists in the dataModel or the updd structure
          //
          try {
            if (dataModel != null) {
              tempBuf = new String(dataModel.cfgname[iIndex-1]).getBytes("ISO8859_1");
            } else if (updd != null) {
              tempBuf = new String(updd.cfgNames[iIndex-1]).getBytes("ISO8859_1");
            }
          } catch (Exception e) {
            if (dataModel != null) {
              tempBuf = new String(dataModel.cfgname[iIndex-1]).getBytes();
            } else if (updd != null) {
              tempBuf = new String(updd.cfgNames[iIndex-1]).getBytes();
            }
            System.out.println("Error converting to codepage ISO8859_1");
          }

          // add padding the name in order to overwrite any invalid characters in the printer name
          //
          nameBuf = new byte[40];
          int iPoss = 0;
          for (int iName = 0; iName < nameBuf.length; iName++) {
            if (dataModel != null) {
              if (iName >= dataModel.cfgname[iIndex-1].length()) {
                nameBuf[iPoss++] = (byte)' ';
              } else {
                nameBuf[iPoss++] = tempBuf[iName];
              }
            } else if (updd != null) {
              if (iName >= updd.cfgNames[iIndex-1].length()) {
                nameBuf[iPoss++] = (byte)' ';
              } else {
                nameBuf[iPoss++] = tempBuf[iName];
              }
            }
          }
          
          // send a burst of data
          //
          byte[] cmdBuf = new byte[nameBuf.length + 2];
          cmdBuf[0] = 0x1D;
          // Configuration n is addressed by letter: 1 gives 0x41 ('A'), 8 gives 0x48.
          cmdBuf[1] = (byte)(0x41 + (iIndex-1));
          System.arraycopy(nameBuf, 0, cmdBuf, 2, nameBuf.length);
          printer.sendCommand(cmdBuf, true, this);
        }
      }
    }

    // set the maximum amount of data depending on printer.
    //
    int cfg_data_format_length = 0;
    // Printers with ECFGDWN use 42 bytes of framing per burst, others 34, which sets the burst
    // limit below.
    if (printer.checkPrinterAttribute("ECFGDWN")) {
      cfg_data_format_length = 42;
    } else {
      cfg_data_format_length = 34;
    }
    
    // send data if the download operation wasn't interrupted
    //
    for (int i = 0; i < 9; i++) {
      if (downloads[i] == 1) {
        // send '<cfg_num><data>' for each configuration
        //
        if (dataModel != null) {
          data = dataModel.getDownloadData(printer, i);
        } else if (updd != null) {
          data = updd.getSettings(i);
        }
        if (data != null) {
          // The data is split into bursts, each framed by a parameter start and end, and each
          // waits for the printer's acknowledgement.
          for (int index = 0; index < data.length; ) {
            // send a parm_start command
            //
            if (!sendStartOrEnd()) {
              error = true;
              break;
            }

            // send a burst of data
            //
            for (int count = 0; !fInterrupted && count < (20000-cfg_data_format_length) && index < data.length; ) {
              int next = PmaCfgDataModel.getNextDownloadIndex(data, index);
              byte[] bytes = new byte[next - index];
              System.arraycopy(data, index, bytes, 0, bytes.length);
              index = next;
              count += bytes.length;

              // send a notice every 1/2 second
              //
              sentAt = System.currentTimeMillis();
              // Progress is reported at most once every 500 ms so observers are not flooded.
              if (sentAt > lastNotice+500) {
                lastNotice = sentAt;
                if (i == 0) {
                  setObservableState("downloadConfig:configSent", "Factory");
                } else if (dataModel != null && updd == null) {
                  setObservableState("downloadConfig:configSent", dataModel.cfgname[i-1]);
                } else if (updd != null) {
                  setObservableState("downloadConfig:configSent", updd.cfgNames[i-1]);
                }
              }
              printer.sendBytes(bytes, this);
            }

            // send a parm_end command
            //
            if (!sendStartOrEnd()) {
              error = true;
              break;
            }
          }
          if (error) {
          	fCfgDownloadError = true;
          	break;
          }
        }
      }
    }

    // set the power-up configuration if requested
    //
    if (!error && dataModel != null && dataModel.powerUpConfig > -1 && updd == null) {
      // Power-up configuration number 0 maps to 'A'; -1 means none was requested.
      printer.sendCommand(new byte[] {0x1E, 0x42, (byte)(0x41 + dataModel.powerUpConfig)}, false, this);
      setObservableState("downloadConfig:powerUpConfig");
      PpmUtils.pause(1000);

    } else if (!error && updd != null) {
      printer.sendCommand(new byte[] {0x1E, 0x42, (byte)(0x41 + updd.pwrUpCfgNumber)}, false, this);
      setObservableState("downloadConfig:powerUpConfig");
      PpmUtils.pause(1000);
    }

    // The reader is removed on every path, but "done" is reported only without an error.
    printer.removeStreamReader(this, "INITCFGD");
    if(!error) {
      setObservableState("downloadConfig:done");
    }
  }
  
  /**
   * Method used to send the parameter start or parameter end command
   * to the printer and wait for its acknowledgement.
   * 
   * @return true if a parameter start/end was send and good, if interrupted or if error returns false
   */
  private boolean sendStartOrEnd() {
  	boolean error = false;
    int iTimeout = 180;
    
    // flush wait queue
    //
    if (printer.getAvailable(this, "INITCFGD") > 0) {
      printer.getBytes(this, "INITCFGD");
    }

    // send the parameter start/end command
    //
    if (printer.checkPrinterAttribute("ECFGDWN")) {
      printer.sendCommand(new byte[] {0x0F, 0x45}, false, this);
    } else {
      printer.sendCommand((byte)0x0F, false, this);
    }

    // wait for the response
    //
    while (!fInterrupted && !error) {
      // 180 polls of 250 ms give up after about 45 seconds.
      PpmUtils.pause(250);  // wait for up to 45 seconds (180 * 250 ms)
      if (--iTimeout == 0) {
        error = true;
        continue;
      }
      
      // see if there is a response
      //
      if (printer.getAvailable(this, "INITCFGD") == 0) {
        continue;
      }
      // Only a first byte of 0x31 counts as acknowledgement; any other reply is an error.
      if (printer.getBytes(this, "INITCFGD")[0] == (byte)0x31) {
        break;
      }
      error = true;
    }
    
    // return error
    //
    return !error && !fInterrupted;
  }

  /**
   * Method used to create the localized status and error messages.
   */
  private void createMessages() {
    createMessages("");
  }

  /**
   * Method used to create the localized status and error messages.
   * 
   * @param data the name of the configuration being downloaded to the printer
   */
  private void createMessages(String data) {
    setObservedState("Downloading Settings:msg");
    if (observableState.equals("downloadConfig:namesOnly")) {
      setObservedMsg(0, resources.getLabel("namesOnlyLong"));
      setObservedMsg(1, resources.getLabel("namesOnlyShort"));
    } else if (observableState.equals("downloadConfig:nodata")) {
      setObservedMsg(0, resources.getLabel("noConfigLoaded"));
      setObservedMsg(1, resources.getLabel("noConfigLoaded"));
    } else if (observableState.equals("downloadConfig:noprinter")) {
      setObservedMsg(0, resources.getLabel("noPrinter"));
      setObservedMsg(1, resources.getLabel("noPrinter"));
    } else if (observableState.equals("downloadConfig:configSent")) {
      String msg = " configuration  => " + data;
      setObservedMsg(0, "Downloading " + msg);
      setObservedMsg(1, msg);
    } else if (observableState.equals("downloadConfig:powerUpConfig")) {
      setObservedMsg(0, resources.getLabel("setPowerUpConfigLong"));
      setObservedMsg(1, resources.getLabel("setPowerUpConfigShort"));
    } else if (observableState.equals("downloadConfig:securityError")) {
      setObservedMsg(0, resources.getLabel("securityError"));
      setObservedMsg(1, resources.getLabel("securityError"));
      cfgErrorMsg = resources.getLabel("securityError");
    } else if (observableState.equals("downloadConfig:accessError")) {
      setObservedMsg(0, resources.getLabel("accessError"));
      setObservedMsg(1, resources.getLabel("accessError"));
      cfgErrorMsg = resources.getLabel("accessError");
    } else if (observableState.equals("downloadConfig:waitOnPrinter")) {
      setObservedMsg(0, resources.getLabel("waitOnPrinter"));
      setObservedMsg(1, resources.getLabel("waitOnPrinter"));
    } else if (observableState.equals("downloadConfig:cstWarning1")) {
      setObservedMsg(1, resources.getMessage("cstWarningShort"));
      setObservedMsg(0, resources.getMessage("cstWarning1Long"));
      // For warnings and CST errors the state is replaced by "downloadConfig:" plus the argument,
      // so observers see the generic key rather than the numbered one.
      observableState = "downloadConfig:" + data;
    } else if (observableState.equals("downloadConfig:cstError1")) {
    	setObservedMsg(1, resources.getMessage("cstErrorShort"));
      setObservedMsg(0, resources.getMessage("cstError1Long"));
      cfgErrorMsg = resources.getMessage("cstErrorShort");
      cfgDetailedErrorMsg = resources.getMessage("cstError1Long");
      observableState = "downloadConfig:" + data;
    } else if (observableState.equals("downloadConfig:cstError2")) {
      setObservedMsg(1, resources.getMessage("cstErrorShort"));
      setObservedMsg(0, resources.getMessage("cstError2Long"));      
      cfgErrorMsg = resources.getMessage("cstErrorShort");
      cfgDetailedErrorMsg = resources.getMessage("cstError2Long");
      observableState = "downloadConfig:" + data;
    } else if (observableState.equals("downloadConfig:done")) {
      setObservedMsg(0, " ");
      setObservedMsg(1, " ");
    }
  }

  /**
   * Method used to check if the CST file matches the printer's CST
   * in flash.
   */
  private boolean validateCstInfo()
  {
	boolean result = true;
    String[] modelCstNames = null;

    if (dataModel != null) {
      modelCstNames = dataModel.getCstNames();
    } else if (updd != null) {
      modelCstNames = updd.getCstNames();
    }
	String[] printerCstNames = uploadCstInfo(printer);
	
	// check if model has a cst file and check if it matches the printer
	//
	if (modelCstNames != null && modelCstNames.length != 0) {
	  // model has a cst file but printer has none - error
	  //
  	if (printerCstNames == null || printerCstNames.length <= 0) {
  	  setObservableState("downloadConfig:cstError2", "cstError");
  	  fCfgDownloadError = true;
  	  result = false;
  	}
  	// model has a cst file and that printer has one - have to match
	  //
  	else {
  	  // check the length and names
	    //
  	  boolean match = modelCstNames.length == printerCstNames.length;
  	  for (int i = 0; i < modelCstNames.length && match; i++) {
  	    match = (modelCstNames[i].equals(printerCstNames[i]));
  	  }
  	
  	  // if no match, then report an error
  	  //
  	  if (!match) {
        setObservableState("downloadConfig:cstError1", "cstError");
	      fCfgDownloadError = true;
     	  result = false;
  	  }
  	}
	}
	// if the model doesn't have a cst file and the printer does, then
	// issue a warning
	//
	else if (printerCstNames != null && printerCstNames.length > 0) {
    setObservableState("downloadConfig:cstWarning1", "cstWarning");
	}
	
	return result;
  }
  
  /**
   * Method called to upload the printer's CST flash to the PC.
   * 
   * @param printer the <code>Printer</code> object
   * @return The cstNames array containing the CST names.
   */
  private String[] uploadCstInfo(Printer printer)
  {
  	CstUploader cstuploader = new CstUploader(null, printer, true);
  	cstuploader.addObserver(new Observer() {
  		public void update(Observable observable, Object data) {
  	    setObservableState("downloadConfig:cstInfo");
  		}
  	});

  	// Runs the uploader on this thread and waits for it, so the names are ready before the
  	// comparison.
  	cstuploader.run();
  	cstuploader.waitUntilFinished();
  	cstuploader.deleteObservers();
  	return cstuploader.getCstNames();
  }
  
  /**
   * Dispose of this instance of the <code>Configuration Downloader</code>
   * class.
   */
  public void dispose() {
    fInterrupted = true;
    while (!this.isDone()) PpmUtils.pause(50);
    if (printer != null) {
      printer.sendCommand((byte)27, false);
    }
    if (printerObserver != null && printerObserver.isConnected()) {
      printerObserver.disconnect();
    }
  }

  /**
   *
   * @return Flag indicating if there was an error
   */
  public boolean isError() {
    return fCfgDownloadError;
  }
  
  /**
   *
   * @return The current error message
   */
  public String getErrorMsg() {
    return cfgErrorMsg;
  }
  
  /**
   *
   * @return The current detailed error message
   */
  public String getDetailedErrorMsg() {
    return cfgDetailedErrorMsg;
  }
}

/*
 * Sends stored printer configurations, or those carried by an update, to one printer on a worker
 * thread, and reports progress to observers through the inherited message entry. run attaches the
 * printer, waits for a connection, checks that the printer's CST names suit the source, claims
 * ownership of the printer and calls sendConfig. sendConfig streams the chosen sections in blocks,
 * and waitForPrinter must acknowledge each block. Every status change goes through setStatus or
 * setStatusWithArg, which rebuild the long and short GUI texts in updateMessages before notifying
 * observers. Another thread may read finished, failed and the error texts, or call cancel, which
 * sets the volatile cancelled flag that the send loop and waitForPrinter check.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.cstupload.CstUploader;
import com.dalvivik.pma.printer.ConnectionWaiter;
import com.dalvivik.pma.printer.PrinterListener;
import com.dalvivik.pma.printer.PrinterMaintenance;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.update.UpdateDownloader;
import com.dalvivik.pma.util.ConfigEntry;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;

import java.util.Observable;
import java.util.Observer;

/*****************************************
 * Downloader of printer configurations
 ******************************************/
public class ConfigDownloader extends ConfigEntry implements Runnable, PrinterListener, ConfigConstants {

    /**
     * Set by run from the product database and used by every transfer call; it stays null until
     * run has started.
     */
    com.dalvivik.pma.printer.PrinterMaintenance printer;
    /**
     * Created in run once a printer is attached; run's finally block detaches it, and so does
     * cancel if it is still connected.
     */
    com.dalvivik.pma.printer.ConnectionWaiter   connectionWaiter;
    String printerId;
    // source when downloading a stored configuration
    PrinterConfig config  = null;
    // likewise, a downloader can load from an update
    UpdateDownloader updater = null;
    /**
     * Per-section switches where a value of 1 selects the section: indexes 0 to 8 are the
     * configurations sendConfig may send, and index 10 makes it send the eight configuration names
     * first.
     */
    int[] sectionFlags;
    /**
     * Only the first constructor sets it; with an update source it keeps its default of 0.
     */
    int configIndex;
    /**
     * Set on the no-printer exit or in run's finally block; cancel waits until it becomes true.
     */
    boolean finished = false;
    /**
     * Volatile because cancel sets it from another thread while the send loop and waitForPrinter
     * read it.
     */
    volatile boolean cancelled = false;

    /**
     * Shared bundle for the long and short status texts chosen in updateMessages.
     */
    public static MessageBundle messages = new MessageBundle('e', "com.dalvivik.pma.resources.ConfigEdit");
    /**
     * Last status key, which observers read after each notification; updateMessages rewrites it
     * for CST warnings and errors.
     */
    public String statusKey = "";
    private boolean failed = false;
    private String errorMessage = "";
    private String errorDetail = "";
    
    /**
     * Source is a stored configuration; updater stays null, and the later branches that test
     * config first take this source.
     */
    public ConfigDownloader(String aPrinterId, PrinterConfig sendConfig,
                                    int[] includeMenus, int theConfigIndex) {
        printerId = aPrinterId;
        config = sendConfig;
        sectionFlags = includeMenus;
        configIndex = theConfigIndex;
    }

    /**
     * Source is an update; config stays null.
     */
    public ConfigDownloader(String aPrinterId, UpdateDownloader sendUpdate,
                                                            int[] includeMenus) {
        printerId = aPrinterId;
        sectionFlags = includeMenus;
        updater = sendUpdate;
    }

    /**
     * The message texts are rebuilt with an empty tail, and then observers are notified with a
     * null argument.
     */
    void setStatus(String aKey) {
        statusKey = aKey;
        clearStatus();
        setChanged();
        notifyObservers();
    }

    /**
     * The argument must be a String because it is cast for updateMessages; observers receive it
     * unchanged.
     */
    void setStatusWithArg(String aKey, Object anArg) {
        statusKey = aKey;
        updateMessages((String) anArg);
        setChanged();
        notifyObservers(anArg);
    }

    public int getConfigIndex() {
        return configIndex;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Runs the whole download on the calling thread. A missing printer ends the run before any
     * connection is attempted. An exception only records its text in errorMessage. The finally
     * block detaches the connection waiter and sets finished, which ends cancel's wait.
     */
    public void run() {
        printer = ProductFrame.getDatabase().attachPrinter(printerId);
        if (printer == null) {
            setStatus("downloadConfig:noprinter");
            failed = true;
            finished = true;
            return;
        }
        try {
            connectionWaiter = new ConnectionWaiter(printer);
            // If waitForConnection returns false, control goes straight to the finally block and
            // no status is set.
            if (connectionWaiter.waitForConnection()) {
                if (printer.isReady()) {
                    // now verify that a CST is loaded
                    if ((updater != null && updater.isCstOk()) || verifyNames()) {
                        // An update that reports its CST as acceptable skips the name check;
                        // otherwise verifyNames reads the printer's names and sets its own error
                        // status when they do not fit. Ownership is held only around sendConfig,
                        // and a refused claim reports an access error instead of sending.
                        if (printer.claimOwner(this)) {
                            sendConfig();
                            printer.releaseOwner(this, 0);
                        } else {
                            setStatus("downloadConfig:accessError");
                            failed = true;
                        }
                    }
                } else {
                    setStatus("downloadConfig:securityError");
                    failed = true;
                }
            }
        } catch (Exception anE) {
            failed = true;
            errorMessage = anE.toString();
        } finally {
            connectionWaiter.detach();
            finished = true;
        }
    }

    /**
     * Sends the optional names and then each selected configuration in order 0 to 8, all between
     * startTransfer and endTransfer, and stops at the first block the printer does not
     * acknowledge. The done status is set only when nothing failed, so after a failure the last
     * progress or error status stays visible.
     */
    public void sendConfig()  {
        int index;
        boolean downloadFailed = false;
        printer.startTransfer(this, "");
        long startTime = System.currentTimeMillis();
        long lastUpdateTime = 0;
        byte[] configBytes=null;

        // transfer config names if we're only doing that
        if (sectionFlags[10] == 1) {
            byte[] namesBytes;
            // Names go out before any configuration data; slot i from 1 to 8 uses
            // configNames[i-1], and a slot whose source name is null is skipped.
            setStatus("downloadConfig:namesOnly");
            for (int i = 1; i < 9; i++) {
                // we can't create a String with a null argument
                if ((config != null && config.configNames[i-1] != null) || 
                        (updater != null && updater.configNames[i-1] != null)) {
                    namesBytes = null;
                    // ISO8859_1 turns each character into one byte; if that encoding throws, the
                    // platform default encoding is used instead.
                    try {
                        if (config != null) {
                            namesBytes = new String(config.configNames[i-1]).getBytes("ISO8859_1");
                        } else if (updater != null) {
                            namesBytes = new String(updater.configNames[i-1]).getBytes("ISO8859_1");
                        }
                    } catch (Exception anE) {
                        // default just in case
                        if (config != null) {
                            namesBytes = new String(config.configNames[i-1]).getBytes();
                        } else if (updater != null) {
                            namesBytes = new String(updater.configNames[i-1]).getBytes();
                        }
                        System.out.println("Error converting to codepage ISO8859_1");
                    }
                    // Example: with NAME_LENGTH 40, the name "Shop" fills the first four bytes and
                    // 36 spaces follow, so the frame sent with its two prefix bytes is 42 bytes
                    // long.
                    byte[] newBytes = new byte[ConfigNamesFrame.NAME_LENGTH];
                    int nbIndex = 0;
                    // We must send a specific length array! Pad the name out to fill
                    // the "buffer" if needed.
                    for (int j = 0; j < ConfigNamesFrame.NAME_LENGTH; j++) {
                        if (config != null) {
                            if (j >= config.configNames[i-1].length()) {
                                newBytes[nbIndex++] = ' ';
                            } else {
                                newBytes[nbIndex++] = namesBytes[j];
                            }
                        } else if (updater != null) {
                            if (j >= updater.configNames[i-1].length()) {
                                newBytes[nbIndex++] = ' ';
                            } else {
                                newBytes[nbIndex++] = namesBytes[j];
                            }
                        }
                    }
                    // prefix byte 29, then the configuration letter 'A' - 'H'
                    byte[] sendBytes = new byte[ newBytes.length + 2];
                    sendBytes[0] = 29;
                    sendBytes[1] = (byte) ('A' + (i - 1));
                    System.arraycopy(newBytes, 0, sendBytes, 2, newBytes.length);
                    printer.sendBytes(sendBytes, true, this);
                }
            }
        }
        // check each configuration for content and send each one
        for (index = 0; index < 9; index++) {  // send config 0 - 8
            // Index 0 is the factory configuration and 1 to 8 are the named ones; when
            // serialization returns null, that slot is not sent.
            if (sectionFlags[index] == 1) { 
                if (config != null) {
                    configBytes = config.serializeMenus(printer, index);
                } else if (updater != null) {
                    configBytes = updater.serializeConfig(index);
                }
                if (configBytes != null) {
                    int mark = 0;
                    // Each pass of this loop is one acknowledged block: the printer must accept
                    // the query, the chunks are written, and then the printer must confirm them
                    // before the next pass.
                    while (mark < configBytes.length) {
                        if (!waitForPrinter()) {
                            downloadFailed = true;
                            break;
                        }
                        int blockSent = 0;
                        // A block ends once at least 20000 bytes have gone out, so it can exceed
                        // that by part of one chunk. Example: chunks of 15000 and 8000 bytes form
                        // one 23000-byte block. Cancelling ends the block early, and the following
                        // waitForPrinter then returns false.
                        while (!cancelled && blockSent < 20000 &&
                               mark < configBytes.length) {
                            // skipHeader returns the offset where the chunk starting at mark ends,
                            // so chunk sizes follow the serialized data rather than a fixed
                            // length.
                            int nextBuild = PrinterConfig.skipHeader(configBytes, mark);
                            byte[] sendStr = new byte[nextBuild - mark];
                            System.arraycopy(configBytes, mark, sendStr, 0, sendStr.length);
                            // The first chunk always updates the status because lastUpdateTime
                            // starts at 0. Example: for chunks written 300 ms and 700 ms after
                            // that update, only the 700 ms one changes the status.
                            long now = System.currentTimeMillis();
                            // update the progress status at most every half second
                            if (now > lastUpdateTime + 500) {
                                lastUpdateTime = now;
                                if (index == 0) {
                                    setStatusWithArg("downloadConfig:configSent", "Factory");
                                } else if (config != null && updater == null) {
                                    setStatusWithArg("downloadConfig:configSent", config.configNames[index-1]);
                                } else if (updater != null) {
                                    setStatusWithArg("downloadConfig:configSent", updater.configNames[index-1]);
                                }
                            }
                            printer.writeBytesTo(sendStr, this);
                            mark = nextBuild;
                            blockSent += sendStr.length;
                        }
                        // wait for reception of our data before proceeding
                        if (!waitForPrinter()) {
                            downloadFailed = true;
                            break;
                        }
                    }
                    // A failed block ends the whole loop, so later configurations are not sent and
                    // the power-up step below is skipped.
                    if (downloadFailed) {
                        failed = true;
                        break;
                    }
                }
            }
        }
        // set the power up configuration if everything was sent and one was chosen,
        // or for an update
        if (!downloadFailed && (config != null && config.powerUpNum > -1 && updater == null)) {
            // Both branches send the same empty frame and pause one second; a stored configuration
            // needs a chosen powerUpNum above -1, while an update source always takes this step.
            printer.sendBytes(new byte[] {}, false, this);
            setStatus("downloadConfig:powerUpConfig");
            PpmUtils.pause(1000);
        } else if (!downloadFailed && updater != null) {
            printer.sendBytes(new byte[] {}, false, this);
            setStatus("downloadConfig:powerUpConfig");
            PpmUtils.pause(1000);
        }
        printer.endTransfer(this, "");
        // do not switch to done status if there was a failure
        if (!downloadFailed) {
            setStatus("downloadConfig:done");
        }
    }

    // sub to wait for command to be received - when we should at least have
    // gotten a "1" in response
    private boolean waitForPrinter() {
        // Discards any waiting response, sends a query, then polls every 250 ms. It returns true
        // only when the first byte of the first reply is '1' and the download was not cancelled.
        // Any other reply, or 180 polls without one (about 45 seconds), counts as a rejection.
        boolean rejected = false;
        int cycleCount = 180; // trigger timeout after about 45 seconds
        byte[] responseBytes;
        // A reply left over from earlier traffic is read and dropped so the loop below sees only
        // the answer to this query.
        if (printer.pollTransfer(this, "") > 0) {
            responseBytes = printer.readTransfer(this, "");
        }
        // Printers reporting the feature get an empty frame as the query, and others get the
        // single byte 15.
        if (printer.hasFeature("")) {
            printer.sendBytes(new byte[] {}, false, this);
        } else {
            printer.sendByte((byte) 15, false, this);
        }
        while (!cancelled && !rejected) {
            PpmUtils.pause(250);
            // give up if printer doesn't accept or reject the command
            // in a reasonable amount of time
            if (--cycleCount == 0) {
                rejected = true;
                break;
            }
            if (printer.pollTransfer(this, "") == 0) {
                continue;
            }
            responseBytes = printer.readTransfer(this, "");
            if (responseBytes[0] == '1') {
                break;
            }
            rejected = true;
        }
        return !rejected && !cancelled; // return true if it did not reject our command
    }

    private void clearStatus() {
        updateMessages("");
    }

    /*****************************************************************************
     * updateMessages
     * <p>
     * Update the messages that will be displayed in the GUI based on the changes
     * in downloader state.
     * </p>
     ****************************************************************************/
    private void updateMessages(String theTail) {
        // Value 0 holds the long text and value 1 the short one; keys not listed below, such as
        // cstInfo, set no values after setEntry.
        setEntry("Downloading Settings:msg");
        if (statusKey.equals("downloadConfig:namesOnly")) {
            setValue(0, messages.getString("namesOnlyLong"));
            setValue(1, messages.getString("namesOnlyShort"));
        } else if (statusKey.equals("downloadConfig:nodata")) {
            setValue(0, messages.getString("noConfigLoaded"));
            setValue(1, messages.getString("noConfigLoaded"));
        } else if (statusKey.equals("downloadConfig:noprinter")) {
            setValue(0, messages.getString("noPrinter"));
            setValue(1, messages.getString("noPrinter"));
        } else if (statusKey.equals("downloadConfig:configSent")) {
            // Example: the tail "Factory" gives the long text "Downloading  configuration  =>
            // Factory", with the doubled spaces included.
            String s2 = " configuration" + " " + " => " + theTail;
            setValue(0, "Downloading " + s2);
            setValue(1, s2);
        } else if (statusKey.equals("downloadConfig:powerUpConfig")) {
            setValue(0, messages.getString("setPowerUpConfigLong"));
            setValue(1, messages.getString("setPowerUpConfigShort"));
        } else if (statusKey.equals("downloadConfig:securityError")) {
            setValue(0, messages.getString("securityError"));
            setValue(1, messages.getString("securityError"));
            // The security and access error texts are also kept in errorMessage for
            // getErrorMessage.
            errorMessage = messages.getString("securityError");
        } else if (statusKey.equals("downloadConfig:accessError")) {
            setValue(0, messages.getString("accessError"));
            setValue(1, messages.getString("accessError"));
            errorMessage = messages.getString("accessError");
        } else if (statusKey.equals("downloadConfig:waitOnPrinter")) {
            setValue(0, messages.getString("waitOnPrinter"));
            setValue(1, messages.getString("waitOnPrinter"));
        } else if (statusKey.equals("downloadConfig:cstWarning1")) {
            setValue(1, messages.getMessage("cstWarningShort"));
            setValue(0, messages.getMessage("cstWarning1Long"));
            // After the texts are set, the key is rebuilt from the tail, so observers notified
            // next see "downloadConfig:cstWarning", and the error branches below leave
            // "downloadConfig:cstError".
            statusKey = "downloadConfig:" + theTail;
        } else if (statusKey.equals("downloadConfig:cstError1")) {
            setValue(1, messages.getMessage("cstErrorShort"));
            setValue(0, messages.getMessage("cstError1Long"));
            errorMessage = messages.getMessage("cstErrorShort");
            errorDetail = messages.getMessage("cstError1Long");
            statusKey = "downloadConfig:" + theTail;
        } else if (statusKey.equals("downloadConfig:cstError2")) {
            setValue(1, messages.getMessage("cstErrorShort"));
            setValue(0, messages.getMessage("cstError2Long"));
            errorMessage = messages.getMessage("cstErrorShort");
            errorDetail = messages.getMessage("cstError2Long");
            statusKey = "downloadConfig:" + theTail;
        } else if (statusKey.equals("downloadConfig:done")) {
            setValue(0, " ");
            setValue(1, " ");
        }
    }

    /*****************************************************************************
     * verifyNames()
     * <p>
     * Check whether we have either no names in the source config, or the names
     * in the source and target configurations match.
     * </p>
     * @return true if the names match or the source has none, false otherwise
     ****************************************************************************/
    private boolean verifyNames() {
        // Outcomes: when the source has no names the check passes, with a warning status if the
        // printer has names. Source names with none on the printer fail with cstError2. A
        // different count, or any differing name, fails with cstError1.
        String[] printerNames = null;
        String[] configNames = null;
        boolean matchedOk = true;
               
        if (config != null) {
            configNames = config.getRuleSetNames();
        } else if (updater != null) {
            configNames = updater.getCstNames();
        }
        printerNames = readPrinterNames(printer);
        if (configNames == null || configNames.length == 0) {
        	if (printerNames != null && printerNames.length > 0) {
        		setStatusWithArg("downloadConfig:cstWarning1", "cstWarning");
        		return true;
        	} else {
        		return true;
        	}
        } else {
        	if (printerNames != null && printerNames.length > 0) {
        		if (printerNames.length == configNames.length) {
        			int i = 0;
        			matchedOk = true;
        			// Names are compared position by position and the loop stops at the first
        			// mismatch, so the same names in a different order do not match.
        			while (i < configNames.length && matchedOk) {
        				matchedOk = configNames[i].equals(printerNames[i]);
        				i++;
        			}
        			if (!matchedOk) {
        				setStatusWithArg("downloadConfig:cstError1", "cstError");
        				failed = true;
        			} else {
        				return true;
        			}
        		} else {
        			matchedOk = false;
        			setStatusWithArg("downloadConfig:cstError1", "cstError");
        			failed = true;
        		}
        	} else {
        		matchedOk = false;
        		setStatusWithArg("downloadConfig:cstError2", "cstError");
        		failed = true;
        	}
        }
        return matchedOk;
    }

    /**
     * Calls the uploader's run directly, so it works on this thread; each of its notifications is
     * relayed as a cstInfo status, and the names are read after waitUntilDone.
     */
    private String[] readPrinterNames(PrinterMaintenance printer) {
        // upload the names currently in use on the printer
    	CstUploader simpleLoader = new CstUploader(null, printer, true);
    	simpleLoader.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                setStatus("downloadConfig:cstInfo");
            }
        });
        simpleLoader.run();
        simpleLoader.waitUntilDone();
        return simpleLoader.getCstNames();
    }

    /**
     * Must be called from a thread other than the one running run, because it waits in 50 ms steps
     * for finished. After the download has stopped it sends byte 27 and detaches the connection if
     * it is still connected.
     */
    public void cancel() {
        cancelled = true;
        while (!isFinished()) {
            PpmUtils.pause(50);
        }
            
        printer.sendByte((byte) 27, false);
            
        if (connectionWaiter.isConnected()) {
            connectionWaiter.detach();
        }
    }

    public boolean hasFailed() {
        return failed;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}

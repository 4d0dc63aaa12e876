/*
 * Tracks one configured printer: its status text, its status connection, a polling thread and a
 * barcode database of verification results. Raw bytes reach appendByte and appendFrameByte, which
 * cut them into lines and frames and file the finished pieces into a ResultBuffer. collectLabels
 * then sends each piece either to the printer's pending queue as a row of column values or into
 * the local database, and logs pass or fail as it goes. setRunning, restartConnection and
 * reconnect start openConnection on background threads, where PollingTimer status codes drive the
 * status text and start the VerifyThread. labelIndex, barcodeIndex, passCount and failCount carry
 * over from one collectLabels call to the next.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.status.PollingTimer;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.status.PrinterSettings;
import com.dalvivik.pma.status.StatusSource;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

/**
 * A LabelVerifier represents a printer and maintains a database of barcodes.
 */

public class LabelVerifier {

            /**
             * Replaced only through setStatus, which also notifies the parent printer.
             */
            String             status = "closed";
            BarcodeVerifier    printer;
            PrinterSettings             info = null;
            PrinterSession connection = null;
            PollingTimer       monitor = null;
            BarcodeDatabase    reader = null;
            VerifyThread       poller = null;
            /**
             * Holds the bytes of the line being read from the report stream, at most 200; a longer
             * line is dropped.
             */
            byte[]             lineBuffer = new byte[200];
            int                lineLength = 0;
            byte[]             frameBuffer = new byte[200];
            int                frameLength = 0;
            /**
             * lastByte is the control byte that opened the current line and frameMode the one that
             * opened the current frame; together with the terminator byte they decide which queue
             * a finished line or frame goes to.
             */
            int                lastByte, frameMode;
            String             address = "";
            int                pendingCount = 0;
            Boolean            running = new Boolean(false);
            boolean            reversed = false;
            int                barcodeIndex = 0;
            int                pendingLabels = 0;
            int                labelIndex = 0;
            int                passCount = 0;
            int                failCount = 0;
            boolean            keepAll;
            boolean            checkLabel;
 /**
  * Set by checkRfid; while true, appendByte drops label name ladders and decides the verified flag
  * on data ladders.
  */
 public boolean hasRfid = false;
    /**
     * setStatus is called here and uses the parent, so parent must be non-null; with no settings
     * the verifier starts in "error".
     */
    public LabelVerifier (BarcodeVerifier parent, PrinterSettings spec, String nickName, boolean keep, boolean check) {
	super();
	printer = parent;
	info = spec;
	address = nickName;
	keepAll = keep;
	checkLabel = check;
	setStatus("closed");
	if (info == null) {
	    setStatus("error");
	}
    }

    /**
     * Keeps every result report (keepAll true) and ignores label name ladders (checkLabel false).
     */
    public LabelVerifier (BarcodeVerifier parent, PrinterSettings spec,
			  String nickName) {
	this(parent, spec, nickName, true, false);
    }


		/// Methods to support a load process

	public void startLoad() {
	    // "loading" is only a passing state: the database is opened only when the printer has no
	    // pending queue, and the status always ends at "stopped".
	    setStatus("loading");
	    if (! printer.hasPending()) {
		reader = new BarcodeDatabase(this);
		reader.open();
	    }
	    setStatus("stopped");
	}

	    public void stopLoad() {
		if (reader != null) {
		    reader.close();
		}
		reader = null;
		setStatus("closed");
	    }

	/**
	 * Has no effect until startLoad has opened a database.
	 */
	public void setSuspended(boolean suspended) {
	    if (reader != null) {
		reader.setDeleteOnClose(suspended);
	    }
	}

	    //// Methods to describe the load

	String getPrinterName() {
	    return info.getPrinterName();
	}

	Boolean isRunning() {
	    return running;
	}

	/**
	 * Starting runs openConnection on its own thread, so the caller does not wait in
	 * waitForCompletion; stopping tears down the connection at once.
	 */
	void setRunning(Boolean isRunning) {
	    running = isRunning;
	    if (running) {
		Thread wait = new Thread () {
		    public void run() {
			openConnection();
		    }
		};
		wait.start();
	    } else {
		stopVerify();
	    }
	}

	    String getConnectionName() {
		if (info == null) {
		    return "";
		}
		return info.getIpAddress();
	    }

	/**
	 * In pending mode a braces-wrapped resource text is shown instead of the address; setAddress
	 * refuses values starting with "{", so this text is never stored back as the address.
	 */
	String getAddressText() {
	    if (printer.hasPending()) {
		return "{" + ProductFrame.resources.getString("externalDatabase") + "}";
	    } else {
		return address;
	    }
	}

	void setAddress(String newValue) {
	    if (!newValue.startsWith("{") &&
		! printer.hasPending()) {
			address = newValue;
			printer.flush();
		    }
	}

	void setStatus(String s) {
	    status = s;
	    printer.logMessage(0, "");
	}
	    
	    String getStatus() {
		return status;
	    }
	
		/**
		 * Non-empty only in pending mode with more than 100 warnings, e.g. 150 gives ", backlog =
		 * 150".
		 */
		String getBacklogText() {
		    String s = "";
		    if (printer.hasPending()) {
			if (printer.getWarningCount() > 100) {
			    s = s +", backlog = " + printer.getWarningCount();
			}
		    }
		    return s;
		}
		    
		    boolean isPrinterNamed(String text) {
			return getPrinterName().equals(text);
		    }

	/// Methods to describe test results

    int getLabelCount() {
	if (reader == null) {
	    return 0;
	} else {
	    return reader.getRecordCount();
	}
    }
    
    int getReadCount() {
	if (reader == null) {
	    return 0;
	} else {
	    return reader.getLabelCount();
	}
    }
    
    /**
     * Pending mode counts come from this verifier's own counters, which collectLabels updates;
     * otherwise they come from the database, or are 0 when none is open.
     */
    int getPassCount() {
	if (printer.hasPending()) {
	    return passCount;
	} else if (reader == null) {
	    return 0;
	} else {
	    return reader.getNewCount();
	}
    }
    
    int getFailCount() {
	if (printer.hasPending()) {
	    return failCount;
	} else if (reader == null) {
	    return 0;
	} else {
	    return reader.getOldCount();
	}
    }
    
    /**
     * Needs an open database; reader is null before startLoad and after stopLoad.
     */
    BarcodeReport getReaderLabel(int index) throws IOException {
	return reader.getRecord(index);
    }

	BarcodeDatabase getReader() {
	    return reader;
	}

	void clearState() {
	}
	
	    /// Methods to parse input data

    public void appendByte(byte b, ResultBuffer buffer) {
	// These control bytes start a new line and are not stored; lastByte remembers which one came,
	// so the terminator that closes the line can be classed.
	if (b == 0x01 ||			//// start of line
	    b == 0x03 ||			//// end of prompt or status line
	    b == 0x04 ||			//// end of prompt
	    b == 0x07) {			//// start of ladder
	    
	    ////  start a  new line
	    lineLength = 0;
	    lastByte = b;
	    
	    //// a status line marks the buffer finished
	    if (lastByte == 0x03) {
		buffer.finished = true;
	    }
	    return;
	}

	// Resetting instead of growing keeps lineBuffer at its fixed 200 bytes.
	if (lineLength >= lineBuffer.length) {
	    //// an overlong line cannot be a valid report; drop it
	    lineLength = 0;
	    return;
	}
	lineBuffer[lineLength++] = b;
 	
	// A line opened by 0x03 and ended by a line feed is a result report.
	if (lastByte == 0x03 && b == 0x0a) {
		//// put a valid result report in a queue

	    if (! keepAll) {
		return;
	    }

	    byte[] data = new byte[lineLength];
	    System.arraycopy(lineBuffer, 0, data, 0, lineLength);
	    lineLength = 0;
	    
	    // Passing reports are copied and then discarded, so they neither reach the queue nor set
	    // finished.
	    if (BarcodeReport.isPassStatus(data)) {
		/// passing status reports are not queued
		return;
	    }
	    
	    //// preserve the current data
	    buffer.records.add(data);
	    buffer.finished = true;
	    return;
	} else if (lastByte == 0x07 && b == 0x06) {
		//// put a label name ladder in a queue
		    if (! checkLabel) {
			return;
		    }
		    if (hasRfid) {
			return;
		    }
		    
		    byte[] data = new byte[lineLength];
		    System.arraycopy(lineBuffer, 0, data, 0, lineLength);
		    lineLength = 0;
		    buffer.names.add(data);
		    return;
		} else if (b == 0x06) {
			//// put a data ladder in a queue
			byte[] data = new byte[lineLength];
			System.arraycopy(lineBuffer, 0, data, 0, lineLength);
			lineLength = 0;
		buffer.dataBuffer = data;
		if (hasRfid) {
		    //// verified only when no frame data arrived yet
		    if (! buffer.dirty) {
			buffer.verified = true;
		    } else {
			buffer.verified = false;
		    }
		}
		buffer.aborted = true;
		    return;
		}

    }

    /**
     * Works like appendByte on a separate buffer and state, so the frame stream and the report
     * stream can interleave without mixing bytes.
     */
    public void appendFrameByte(byte b, ResultBuffer buffer) {
	
	if (b == 0x04 ||			//// end of prompt
	    b == 0x07) {			//// start of ladder
	    
	frameLength = 0;
	    frameMode = b;
	    return;
	}

	if (frameLength >= frameBuffer.length) {
	    //// an overlong frame cannot be a valid ladder; drop it
	    frameLength = 0;
	    return;
	}
	// frameMode starts at 0, so bytes before the first 0x04 or 0x07 are stored but no terminator
	// matches until a mode is set.
	frameBuffer[frameLength++] = b;
	
	if (frameMode == 0x07 && b == 0x06) {
	    //// put a frame name ladder in a queue
	    
	    if (! checkLabel) {
		return;
	    }
	    byte[] data = new byte[frameLength];
	    System.arraycopy(frameBuffer, 0, data, 0, frameLength);
	    frameLength = 0;
	    
	    buffer.markers.add(data);
	    return;
	    
	} else if (frameMode == 0x04 && b == 0x06) {
	    //// put a frame data ladder in a queue
	    
	    byte[] data = new byte[frameLength];
	    System.arraycopy(frameBuffer, 0, data, 0, frameLength);
	    frameLength = 0;
	    buffer.scratchBuffer = data;
	    if (buffer.finished) {
		if (! buffer.aborted) {
		    buffer.paused = true;
		} else {
		    buffer.paused = false;
		}
	    }
	    buffer.dirty = true;
	    return;
	}
	
    }

    
    /**
     * Markers win over names: names are handled only when no RFID markers came. In pending mode
     * each item becomes a BarcodeReport whose columns, picked by getIndexes and getMarks, are
     * enqueued; otherwise it is appended to the database. The int passed to each report (5 marker,
     * 4 name, 1 barcode, 6 frame result, 0 data result) tells the kinds apart.
     */
    public void collectLabels(ResultBuffer buffer, Date msgTime) {
	if (buffer.markers.size() > 0) {
	    ////  process RFID markers

	    Enumeration e = buffer.markers.elements();
	    while (e.hasMoreElements()) {
		
		byte[] data = (byte [])e.nextElement();

		try {
		    if (printer.hasPending()) {
			pendingLabels ++;
			// readLabelId reads the tag's model id from the marker bytes and looks up its name
			// through the connection.
			String labelId = readLabelId(data);
					BarcodeReport theReport =
					    new BarcodeReport
					    (data, msgTime, 5, "R" + Integer.toString(labelIndex) + ".1",
					     getPrinterName(), getConnectionName(),labelId);
					int[] columns = printer.getIndexes();
					boolean[] sorts = printer.getMarks();
					Object[] args = new Object[columns.length];
					for (int k = 0; k < columns.length; k++) {
					    args[k] = theReport.getValueObject(columns[k], sorts[k]);
					}
					printer.enqueue(args);
					printer.logMessage(0, "");
				    } else if (reader != null) {
					reader.appendRecord(data, msgTime, 5, false);
					    printer.logMessage(0, "Pass");
					}
		} catch (IOException ee) {
		    System.out.println("Error adding RFID label " + ee);
		}
	    }
		}else if (buffer.names.size() > 0) {
	    ////  process label names
	    
	    Enumeration e = buffer.names.elements();
	    while (e.hasMoreElements()) {
		
		byte[] data = (byte [])e.nextElement();

		try {
		    if (printer.hasPending()) {
			pendingLabels ++;
			BarcodeReport theReport =
			    new BarcodeReport
			    (data, msgTime, 4, "R" + Integer.toString(labelIndex) + ".1",
			     getPrinterName(), getConnectionName(),null);
			int[] columns = printer.getIndexes();
			boolean[] sorts = printer.getMarks();
			Object[] args = new Object[columns.length];
			for (int k = 0; k < columns.length; k++) {
			    args[k] = theReport.getValueObject(columns[k], sorts[k]);
			}
			printer.enqueue(args);
			printer.logMessage(0, "");
		    } else if (reader != null) {
			reader.appendRecord(data, msgTime, 4, false);
			printer.logMessage(0, "Pass");
		    }
		} catch (IOException ee) {
		    System.out.println("Error adding ODV label " + ee);
		}
	    }
	}
	if (buffer.records.size() > 0) {

	    //// process barcode reports

	    Enumeration e = buffer.records.elements();
	    while (e.hasMoreElements()) {
		
		byte[] data = (byte [])e.nextElement();

		try {
		    // Barcodes are numbered against the next label. With labelIndex 2 and barcodeIndex 2,
		    // this barcode becomes "B3.3", and the label result that follows becomes "L3.3" and
		    // resets barcodeIndex to 0.
		    if (printer.hasPending()) {
			barcodeIndex ++;
			BarcodeReport theReport =
			    new BarcodeReport
			    (data, msgTime, 1,  "B" + Integer.toString(labelIndex + 1) + "."
			     + Integer.toString(barcodeIndex),
			     getPrinterName(), getConnectionName(),null);
			int[] columns = printer.getIndexes();
			boolean[] sorts = printer.getMarks();
			Object[] args = new Object[columns.length];
			for (int k = 0; k < columns.length; k++) {
			    args[k] = theReport.getValueObject(columns[k], sorts[k]);
			}
			printer.enqueue(args);
		    } else if (printer.isBusy()) {
			checkResult(reader.appendRecord(data, msgTime, 1, true));
		    } else if (reader != null) {
			reader.appendRecord(data, msgTime, 1, false);
			printer.logMessage(0, "Pass");
		    }
		} catch (IOException ee) {
		    System.out.println("Error adding ODV barcode " + ee);
		}
	    }
	}
			
	// A frame result takes priority over a data ladder result in the same buffer.
	if (buffer.scratchBuffer != null) {
	    //// data arrived in the report ladder

	    byte[] data = buffer.scratchBuffer;

	    try {
		if (printer.hasPending()) {
		    labelIndex ++;
		    BarcodeReport theReport =
			new BarcodeReport
			(data, msgTime, 6,  "L" + Integer.toString(labelIndex) + "." + barcodeIndex,
			 getPrinterName(), getConnectionName(),null);
		    barcodeIndex = 0;
		    pendingLabels = 0;
		    int[] columns = printer.getIndexes();
		    boolean[] sorts = printer.getMarks();
		    Object[] args = new Object[columns.length];
		    for (int k = 0; k < columns.length; k++) {
			args[k] = theReport.getValueObject(columns[k], sorts[k]);
		    }
		    printer.enqueue(args);
		    // Pending mode counts a pass only when the hex byte at offset 2 is exactly 0x00, while
		    // database mode logs Pass whenever its low bit is clear; a value of 0x02 counts as a
		    // fail in the first case and logs Pass in the second.
		    if (BarcodeReport.parseHexByte(data,2) == 0x00) {
			passCount ++;
		    } else {
			failCount ++;
		    }
				printer.logMessage(0, "");
			    } else if (reader != null) {
				reader.appendRecord(data, msgTime, 6, false);
				printer.logMessage(4, ((BarcodeReport.parseHexByte(data,2) & 0x01) == 0) ? "Pass" : "Fail");
			    }
	    } catch (IOException e) {
		System.out.println("Error adding label " + e);
	    }
		} else if (buffer.dataBuffer != null) {
		    ////  data arrived in a  data ladder

            		    byte[] data = buffer.dataBuffer;

            		    try {
            			if (printer.hasPending()) {
            			    labelIndex ++;
            			    BarcodeReport theReport =
            				new BarcodeReport
            				(data, msgTime, 0,  "L" + Integer.toString(labelIndex) + "." + barcodeIndex,
            				 getPrinterName(), getConnectionName(),null);
            			    barcodeIndex = 0;
            			    pendingLabels = 0;
            			    int[] columns = printer.getIndexes();
            			    boolean[] sorts = printer.getMarks();
            			    Object[] args = new Object[columns.length];
            			    for (int k = 0; k < columns.length; k++) {
            				args[k] = theReport.getValueObject(columns[k], sorts[k]);
            			    }
            			    printer.enqueue(args);
            			    // Same as the frame result, but the status byte is read from offset 0.
            			    if (BarcodeReport.parseHexByte(data,0) == 0x00) {
            				passCount ++;
            			    } else {
            				failCount ++;
            			    }
            					printer.logMessage(0, "");
            				    } else if (reader != null) {
            					reader.appendRecord(data, msgTime, 0, false);
            					printer.logMessage(4, ((BarcodeReport.parseHexByte(data,0) & 0x01) == 0) ? "Pass" : "Fail");
            				    }
            		    } catch (IOException e) {
            			System.out.println("Error adding ODV label " + e);
            		    }
        } else {
	    // This message is printed whenever neither result buffer is set, even if markers, names or
	    // barcodes were handled above.
	    System.out.println("Error - Missing a label report");
	}
    }

	/**
	 * Any symbology other than Code 39 logs Fail, at level 5 for a short barcode and 0 otherwise.
	 * For Code 39 the deviation limit is 17 when the printer count is 300 and 15 otherwise: with
	 * the limit at 15, a deviation of -18 logs at level 3, 16 at level 2 and 10 at level 1, while
	 * with the limit at 17 a deviation of 16 stays at level 1.
	 */
	void checkResult(BarcodeReport result) {

	    int qualityLevel = 1;
	    int deviation = result.getDeviation();
	    reversed = result.isBarcodeShort();
	    if (! result.getSymbologyName().equals("Code 39")) {
		//// consider non-39 encodings a quality fault.
		if (reversed) {
		    printer.logMessage(5, "Fail");
		} else {
		    printer.logMessage(0, "Fail");
		}
	    } else if (printer.getCount() == 300) {
		if (deviation < -17) {
		    qualityLevel = 3;
		} else if (deviation > 17) {
		    qualityLevel = 2;
		}
			printer.logMessage(qualityLevel, result.getResult());
		    } else {
			if (deviation < -15) {
			    qualityLevel = 3;
			} else if (deviation > 15) {
			    qualityLevel = 2;
			}
				printer.logMessage(qualityLevel, result.getResult());
			    }
	}

    /**
     * Unlike reconnect, does nothing unless the verifier is running.
     */
    public void restartConnection() {
	if (running) {
	    Thread wait = new Thread () {
		    public void run() {
			openConnection();
		    }
		};
	    wait.start();
	}
    }

    public void reconnect() {
	Thread wait = new Thread () {
		public void run() {
		    openConnection();
		}
	    };
	wait.start();
    }

    /**
     * A poller starts only for printer types 3 and 6, or when the BVFY_TEST property is set to
     * anything but "off". At most one VerifyThread runs, and true is returned even when one was
     * already running.
     */
    boolean startPoller () {
	if (connection == null) {
	    return false;
	}
	int ptype = connection.getPrinterType();
	if (ptype == 3 || ptype == 6 || !"off".equals(System.getProperty("BVFY_TEST", "off"))) {
	    if (poller == null) {
		poller = new VerifyThread(this);
		poller.start();
	    }
	    return true;
	}
	return false;
    }

    void stopPoller () {
	if (poller != null) {
	    poller.shutdown();
	    poller = null;
	}
    }

    /**
     * Returns early while a monitor exists, so several background threads calling this do not
     * build a second monitor.
     */
    public void openConnection() {

	if (monitor != null) {
	    return;
	}
	if (info == null) {
	    //// the device is not defined
	    setStatus("error");
	    return;
	}
	if (connection == null) {
	    // The connection is looked up by printer name only when none is held; disconnect clears
	    // it, so the next open looks it up again.
	    connection = printer.findStatus(getPrinterName());
	}
	if (connection != null && monitor == null) {
	    monitor = new PollingTimer(connection) {
		    public void update(java.util.Observable observed, Object msg) {
			// Codes 9 and 10 only change the status. Code 15 detaches and clears the monitor so a
			// later openConnection can build a new one. Codes 11, 21 and 19, the last after a
			// one-second pause, start the poller. Any other code is just passed on.
			switch (((StatusSource.StatusMessage)msg).code) {
			case 9:
				setStatus("reconnecting");
			    super.update(observed, msg);
			    return;
			case 10:
			    setStatus("connecting");
			    super.update(observed, msg);
			    return;
			case 11:
			case 21:
			    break;
			case 15:
			    setStatus("error");
			    if (monitor != null) {
				monitor.detach();
				monitor = null;
			    }
			    super.update(observed, msg);
			    return;
			    
			case 19:
			    try {
				Thread.sleep(1000);
			    } catch (InterruptedException e) {
			    }
			    break;
				
			default:
			    super.update(observed, msg);
			    return;
			}
			if (startPoller()) {
			    setStatus("collecting");
			    // Partial lines and frames read before collecting began are discarded.
			    lineLength = 0;
			    frameLength = 0;
			} else {
			    setStatus("unsupportedPrinter");
			}
				super.update(observed, msg);
			    }
	    };
	}
	// monitor stays null only when findStatus found no connection.
	if (monitor != null && (monitor.waitForCompletion()) && connection != null
	    && (checkRfid())) {
	    //// only printer types 3 and 6 read the tag table
		if (connection.getPrinterType() == 3 || 
				connection.getPrinterType() == 6) {
		    // Reached only when waitForCompletion returned true and checkRfid found RFID; product
		    // type 2 skips the tag table read.
		    if (ProductFrame.getProductType() != 2) {
			connection.readTagTable();
		    }
		}
	    }
	
    }
    
    /**
     * With a connection the answer comes from its RFID_EXT status. Otherwise the first database
     * row whose id starts with 'R' decides, by whether column 7 exceeds 1; no such row, or an
     * IOException before one is found, leaves false.
     */
    public boolean checkRfid() {
	hasRfid = false;
	if (connection != null) {
	    hasRfid = connection.hasStatus ("RFID_EXT");
	} else if (reader != null){
	    try {
	    int count = reader.getRecordCount();
	    for (int k = 0; k < count; k++) {
		Object[] row = reader.getRecordRow(k);
		if ((row != null) && ((String)row[0]).charAt(0) == 'R') {
		    if (((Integer)row[7]).intValue() > 1) {
			hasRfid = true;
			break;
		    } else {
			hasRfid = false;
			break;
		    }
		}
	    }
	    } catch (IOException eerr) {}
	}
	return hasRfid;
    }

    /**
     * The poller is stopped before the monitor is detached, and the connection is handed back to
     * the parent through registerStatus before it is dropped.
     */
    public void disconnect() {
	stopPoller();
	if (monitor != null) {
	    monitor.detach();
	    monitor = null;
	}
	if (connection != null) {
	    printer.registerStatus(connection);
	    connection = null;
	}
    }
    
    public void stopVerify() {
	disconnect();
	setStatus("stopped");
    }

    /**
     * Stops collecting first, then closes the database.
     */
    public void shutdown() {
	stopVerify();
	stopLoad();
    }
    
    /**
     * Takes four ASCII digits at offset 16 with RFID or offset 30 without, e.g. "0012" becomes 12,
     * and looks up that number's name on the connection. Needs a message of at least offset plus 4
     * bytes and a non-null connection; calling checkRfid here also refreshes hasRfid.
     */
    public String readLabelId(byte[] msg) {
	byte[] mid = new byte[4];
	String modelNo = "";
	if (checkRfid()) {
		System.arraycopy(msg, 16, mid, 0, 4);
	    }else {
		System.arraycopy(msg, 30, mid, 0, 4);
	    }
	String buffer = new String(mid);
	modelNo = connection.lookupName(new Integer(buffer));
	return modelNo;
    }
}

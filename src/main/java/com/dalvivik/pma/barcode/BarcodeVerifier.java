package com.dalvivik.pma.barcode;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import com.dalvivik.pma.event.PrinterConfig;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.event.RefreshScheduler;
import com.dalvivik.pma.products.ProductFrame;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Manages exchanges with one barcode verifier attached to a printer.
 * The printer's report packets are reassembled byte by byte and then
 * either queued to the attached printer table or stored in a local
 * report database.
 */
public class BarcodeVerifier {
    String state = "closed"; // also loading, stopped, connecting, reconnecting, collecting, unsupportedPrinter, error.
    RecordSink printer;
    PrinterConfig printerInfo = null; // printer identification.
    PrinterSession printerSession = null; // session with the attached printer.
    RefreshScheduler statusMonitor = null; // watches printer session events.
    BarcodeDatabase labelReader = null; // interface to barcode report
                                              // table/database.
    BvfyPollThread poller = null; // polls the printer for report packets.
    byte[] dataBuffer = new byte[200]; // used to re-assemble telemetry
                                       // packets.
    int dataPos = 0; // position of next character when accumulating a byte
                     // sequence.

    byte[] labelBuffer = new byte[200]; // used to re-assemble label packets
                                        // read from printer.
    int labelPos = 0; // position of next character when accumulating a byte
                      // sequence.

    int dataType; // type of last packet received when accumulating data it
                  // collected.
    int labelType; // type of last tag packet received when accumulating it
                   // collected.
    String location = ""; // location of the local report database.
    int bufferCount = 0;

    Boolean running = new Boolean(false); // true while reading from printer is
                                          // enabled.

    boolean lastFailed = false;

    int barcodeIndex = 0; // number of barcodes found so far in the current label
    int tagCount = 0;
    int labelIndex = 0; // number of labels found so far (in current session)
    int passCount = 0; // number of passed labels (in current session)
    int failCount = 0; // number of failed labels (in current session)
    boolean framed; // accept barcode telemetry packets?
    boolean altFraming; // accept type 7 framed packets?
    public boolean rfidMode = false; // true when RFID reports are expected.
    java.util.Date startTime = null;
    java.util.Date endTime = null;
    boolean newLabel = true;

    /**
     * Initialize connection to Printer Status Monitor and to barcode record
     * database.
     * 
     * @param printer target for records while attached to a printer table.
     * @param printerInfo access printer identification fields for display
     *        purposes.
     * @param location report collection database file path.
     * @param framed accept barcode telemetry packets.
     * @param altFraming accept type 7 framed packets.
     */
    public BarcodeVerifier(RecordSink printer, PrinterConfig printerInfo, String location, boolean framed, boolean altFraming) {
        this.printer = printer;
        this.printerInfo = printerInfo;
        this.location = location;
        this.framed = framed;
        this.altFraming = altFraming;
        setState("closed");

        if (printerInfo == null) {
            setState("error");
        }
    }

    /**
     * Create a barcode verifier with framed packets accepted and alternate
     * framing disabled.
     */
    public BarcodeVerifier(RecordSink printer, PrinterConfig printerInfo, String location) {
        this(printer, printerInfo, location, true, false);
    }

    /**
     * Opens the local report database unless records go to an attached printer table.
     */
    public void start2() {
        setState("loading");

        if (!printer.isConnected()) {
            labelReader = new BarcodeDatabase(this);
            labelReader.open();
        }
        setState("stopped");

    }

    /**
     * Closes the local report database, if opened.
     */
    public void halt() {
        if (labelReader != null) {
            labelReader.close();
        }

        labelReader = null;

        setState("closed");
    }

    /**
     * Passes the pause flag on to the local report database.
     */
    public void setPaused(boolean paused) {
        if (labelReader != null) {
            labelReader.setDeleteOnClose(paused);
        }
    }

    /**
     * Access printer name
     */
    String getPrinterName() {
        return printerInfo.getPrinterName();
    }

    /**
     * Is printer's polling data request enabled?
     */
    Boolean getRunning() {
        return running;
    }

    /**
     * Enable or disable reading from the printer.
     * 
     * @param running
     */
    void setRunning(Boolean running) {
        if ((this.running = running) == true) {
            new Thread() {
                public void run() {
                    connect(); // connect to printer in new asyncronous thread.
                }
            }.start();
        } else {
            reset();
        }
    }

    /**
     * Returns the printer description, or an empty string without printer info.
     */
    String getPrinterInfo() {
        if (printerInfo == null) {
            return "";
        } else {
            return printerInfo.getDescription();
        }
    }

    /**
     * Access barcode record location for reporting as local or external database
     * 
     * @return database file location or '{external}'
     */
    String getLocation() {
        if (printer.isConnected()) {
            return ("{" + ProductFrame.messages.getLabel("externalDatabase") + "}");
        } else {
            return (location);
        }
    }

    void setLocation(String location) {
        if (!location.startsWith("{") && !printer.isConnected()) {
            this.location = location;
            printer.reset();
        }
    }

    void setState(String state) {
        this.state = state;
        printer.setValue(0, "");
    }

    String getState() {
        return state;
    }

    /**
     * Describes the printer backlog when it exceeds 100 entries.
     */
    String describeBacklog() {
        String s = "";
        if (printer.isConnected() && printer.getStatus() > 100) {
            s = ", backlog = " + printer.getStatus();
        }
        return s;
    }

    boolean isPrinterNamed(String name) {
        return (getPrinterName().equals(name));
    }

    /**
     * Access count of records in the local database; zero without one.
     */
    int getLabelCount() {
        if (labelReader == null) {
            return 0;
        }
        return labelReader.countRecords();
    }

    /**
     * Access count of records read into the local database; zero without one.
     */
    int getReadCount() {
        if (labelReader == null) {
            return 0;
        }
        return labelReader.getRecordCount();
    }

    /**
     * Number of passed labels.
     */
    int getPassCount() {
        if (printer.isConnected())
        {
            return passCount;
        }

        if (labelReader == null) {
            return 0;
        }

        return labelReader.getPassedCount();
    }

    int getFailCount() {
        if (printer.isConnected())
        {
            return failCount;
        }
        
        if (labelReader == null) {
            return 0;
        }

        return labelReader.getFailedCount();
    }

    /**
     * Access table record at given index for display purposes...
     * 
     * @param index
     */
    BarcodeReport getLabel(int index) throws java.io.IOException {
        return labelReader.getRecord(index);
    }

    BarcodeDatabase getReader() {
        return (labelReader);
    }

    void onIdle() {
    }

    /**
     * Collect a character from a report data packet. Called by input
     * stream management when a byte becomes available. Packets with
     * bar code telemetry are first reassembled/accumulated on packet
     * arrival and then appended to the poll state.
     * 
     * @param ch character just fetched from printer.
     * @param pollState updated for any full packets stored.
     */
    public void accumulateByte(byte ch, BvfyPollState pollState) {
        // start assembling a new buffer when first character is 01, 03, 04 or 07.
        if ((ch == 1) || (ch == 3) || (ch == 4) || (ch == 7)) {
            // A header byte (1, 3, 4 or 7) restarts assembly and is not stored; every following
            // byte goes into the buffer until a terminator is seen. A header byte in the middle of
            // a packet therefore silently discards what was collected so far.
            dataPos = 0;
            dataType = ch;
            // A type 3 header already marks the end of the barcode sequence for this poll, even
            // before its telemetry packet completes or passes validation.
            if (dataType == 3)
                pollState.endSeen = true;
            return;
        }

        // The check comes before the store so dataPos never indexes past the 200-byte buffer; the
        // overlong packet is dropped and the rest of its bytes are collected as a fresh one.
        if (dataPos >= dataBuffer.length) {
            dataPos = 0; // packet longer than the assembly buffer; drop it.
            return;
        }

        // The terminator byte itself is stored, so a completed packet copied out below includes it
        // as its last byte.
        dataBuffer[dataPos++] = ch;

        // a type 3 packet ends with 10 and holds barcode telemetry
        if ((dataType == 3) && (ch == 10)) {
            // When framing is off, the finished telemetry bytes are left in the buffer and dataPos
            // is not reset; they are only cleared by the next header byte or by the overflow
            // check.
            if (!framed)
                return;
            byte[] b = new byte[dataPos];
            System.arraycopy(dataBuffer, 0, b, 0, dataPos);
            dataPos = 0;

            if (BarcodeReport.isTelemetryInvalid(b))
                return; // skip invalid telemetry packet
            pollState.barcodeList.add(b);
            pollState.endSeen = true;
            return;
        }

        // This test must come before the generic terminator-6 case below, or type 7 packets would
        // be taken as the label report.
        if ((dataType == 7) && (ch == 6)) {
            if (!altFraming)
                return;
            // In RFID mode, type 7 packets on this stream are ignored; accumulateTagByte collects
            // RFID reports from the label stream instead.
            if (rfidMode)
                return;
            byte[] b = new byte[dataPos];
            System.arraycopy(dataBuffer, 0, b, 0, dataPos);
            dataPos = 0;

            pollState.odvList.add(b);
            return;
        }

        // Reached for types 1 and 4, and for type 7 when alternate framing is off or RFID mode is
        // on, since those returns above leave the packet untouched here and do not consume it.
        if (ch == 6) { // any other packet ending with 6 is the label report.
            byte[] b = new byte[dataPos];
            System.arraycopy(dataBuffer, 0, b, 0, dataPos);
            dataPos = 0;

            pollState.odvLabel = b;
            // The RFID label must already have arrived on the tag stream; otherwise this poll is
            // flagged as missing it. The cross-check in accumulateTagByte mirrors this one.
            if (rfidMode)
                if (pollState.rfidLabelReady == false) {
                    pollState.rfidFailed = true; // missing expected RFID label?
                }
                else {
                    pollState.rfidFailed = false;
                }

            pollState.odvLabelReady = true;
        }
    }

    /**
     * Collect a character from a label packet. Called by input
     * stream management when a byte becomes available. Packets with
     * bar code telemetry are first reassembled/accumulated on packet
     * arrival and then appended to the poll state.
     * 
     * @param ch character just fetched from printer.
     * @param pollState updated for any full packets stored.
     */
    public void accumulateTagByte(byte ch, BvfyPollState pollState) {
        // start assembling a new buffer on any packet header received
        if ((ch == 4) || (ch == 7)) {
            // Only types 4 and 7 start a packet on this stream; bytes 1 and 3 are stored as
            // ordinary data.
            labelPos = 0;
            labelType = ch;
            return;
        }

        if (labelPos >= labelBuffer.length) {
            labelPos = 0; // packet longer than the assembly buffer; drop it.
            return;
        }

        labelBuffer[labelPos++] = ch;

        // a type 7 packet ending with 6 is an RFID report
        if ((labelType == 7) && (ch == 6)) {
            if (!altFraming)
                return;
            byte[] b = new byte[labelPos];
            System.arraycopy(labelBuffer, 0, b, 0, labelPos);
            labelPos = 0;

            pollState.rfidList.add(b);
            return;
        }

        if ((labelType == 4) && (ch == 6)) {
            byte[] b = new byte[labelPos];
            System.arraycopy(labelBuffer, 0, b, 0, labelPos);
            labelPos = 0;

            pollState.rfidLabel = b;
            // The ODV label is checked only once the type 3 end marker was seen on the data
            // stream.
            if (pollState.endSeen)
                if (pollState.odvLabelReady == false) {
                    pollState.odvFailed = true; // missing ODV label?
                }
                else {
                    pollState.odvFailed = false;
                }

            pollState.rfidLabelReady = true;
        }
    }

    /**
     * Process the reports collected in a single printer poll event,
     * either as rows of the printer table or as records of the local database.
     * 
     * @param pollState collection of printer packets
     * @param timeStamp timestamp for the records
     */
    public void processLabels(BvfyPollState pollState, java.util.Date timeStamp) {
        BarcodeReport br;

        byte[] b = null;

        int cnt;
        boolean packageTag = false;
        boolean inChain = false;

        // Holds the data extracted from the segments of one chain until its end segment (code type
        // 2) arrives. After the end segment is processed the buffer is empty again.
        Vector<byte[]> buf = new Vector<byte[]>();
        // handle RFID cases, assembling long reports from chains of segments
        if (pollState.rfidList.size() > 0) {
            for (Enumeration<byte[]> e = pollState.rfidList.elements(); e.hasMoreElements();) {
                try {
                    b = e.nextElement();
                    String dataString = (BarcodeReport.readStringAt36(b)).trim();
                    int len = BarcodeReport.readWordAt42(b);

                    // long usr or epc report?
                    if ((dataString.equalsIgnoreCase("usr") || dataString.equalsIgnoreCase("epc")) && (len > 32)) {
                        if (BarcodeReport.readCodeType(b) == 0) {
                            if (inChain) {
                                // A second start segment is only logged. Segments already buffered
                                // are kept and joined with the new chain's segments.
                                System.out.println("Error: Start of chain encountered before last end of chain received!");
                            }
                            else {
                                inChain = true; // open new assembly chain;
                            }
                        }

                        // end of chain
                        if (BarcodeReport.readCodeType(b) == 2) {
                            buf.add(extractData(b));
                            // join the saved segments
                            cnt = 0;
                            for (int i = 0; i < buf.size(); i++) {
                                cnt += buf.get(i).length;
                            }

                            byte[] joined = new byte[cnt];
                            int j = 0;
                            for (int i = 0; i < buf.size(); i++) {
                                byte[] temp = buf.get(i);
                                System.arraycopy(temp, 0, joined, j, temp.length);
                                j += temp.length;
                            }

                            // Rebuilt report: the 50 header bytes of the end segment, followed by
                            // the joined data. For example, segments carrying 8 and 6 bytes give
                            // 50 + 14 = 64 bytes. The end segment must hold at least 50 bytes or
                            // arraycopy throws.
                            byte[] rebuilt = new byte[50 + joined.length];
                            System.arraycopy(b, 0, rebuilt, 0, 50);
                            System.arraycopy(joined, 0, rebuilt, 50, joined.length);

                            // copy the four bytes at offset 42 to offset 46
                            byte[] temp = new byte[4];
                            // The word at 46 is read as the data length, so the value at 42 is
                            // mirrored there. extractData then sees the full length for the
                            // rebuilt report rather than the end segment's own.
                            System.arraycopy(rebuilt, 42, temp, 0, 4);
                            System.arraycopy(temp, 0, rebuilt, 46, 4);

                            b = rebuilt;

                            buf.removeAllElements(); // delete working
                                                     // segments to make room
                                                     // for next.
                            packageTag = true;
                            inChain = false;
                        }
                        else {
                            buf.add(extractData(b));
                            // last segment of a short chain?
                            if (BarcodeReport.readCodeType(b) == 3) {
                                // A type 3 segment is packaged alone, and its raw bytes are
                                // recorded rather than the joined data. Its extracted data is
                                // taken out of buf again so it does not join the next chain.
                                buf.removeElementAt(buf.size() - 1);
                                packageTag = true;
                            }
                        }
                    }
                    else
                        packageTag = true;

                    // Ids are R<next label number>.1. labelIndex only advances once the label
                    // report arrives, so the tags and barcodes of one label share its number.
                    if (packageTag && printer.isConnected()) {
                        tagCount++;
                        String id = readLabelId(b);
                        br = new BarcodeReport(b, timeStamp, 5, "R" + Integer.toString(labelIndex + 1) + "." + "1", //$NON-NLS-1$ //$NON-NLS-2$
                                getPrinterName(), getPrinterInfo(), id);

                        String[] names = printer.getFieldNames();
                        boolean[] summary = printer.getFieldFlags();
                        Object[] row = new Object[names.length];

                        for (int i = 0; i < names.length; i++) {
                            row[i] = br.getPropertyValueByName(names[i], summary[i]);
                        }

                        printer.enqueue(row);
                        printer.setValue(0, "");

                        packageTag = false;
                    }
                    else if (packageTag && (labelReader != null)) {
                        labelReader.addRecord(b, timeStamp, 5, false);
                        printer.setValue(0, "Pass");
                        packageTag = false;
                    }
                }
                catch (java.io.IOException e2) {
                    // Only IOException is caught here. Any other exception leaves the remaining
                    // packets of this poll unprocessed.
                    String text = printerSession.getPrinterName() + ":Error adding RFID label " + e2;
                    OdvPrintersFrame.writeError(text, 0);
                    System.out.println(text);
                }
            }
        }
        else
        if (pollState.odvList.size() > 0) {
            for (Enumeration<byte[]> e = pollState.odvList.elements(); e.hasMoreElements();) {
                try {
                    b = e.nextElement();
                    if (printer.isConnected()) {
                        tagCount++;
                        br = new BarcodeReport(b, timeStamp, 4, "R" + Integer.toString(labelIndex + 1) + "." + "1", //$NON-NLS-1$ //$NON-NLS-2$
                                getPrinterName(), getPrinterInfo(), null);

                        String[] names = printer.getFieldNames();
                        boolean[] summary = printer.getFieldFlags();
                        Object[] row = new Object[names.length];

                        for (int i = 0; i < names.length; i++) {
                            row[i] = br.getPropertyValueByName(names[i], summary[i]);
                        }

                        printer.enqueue(row);
                        printer.setValue(0, "");
                    }
                    else
                    if (labelReader != null) {
                        labelReader.addRecord(b, timeStamp, 4, false);
                        printer.setValue(0, "Pass");
                    }
                }
                catch (java.io.IOException e2) {
                    String text = printerSession.getPrinterName() + ":Error adding ODV label " + e2;
                    OdvPrintersFrame.writeError(text, 0);
                    System.out.println(text);
                }
            }
        }

        // Barcodes of one label are numbered B<label>.1, B<label>.2, and so on. The counter is
        // reset when the label report is processed.
        if (pollState.barcodeList.size() > 0) {
            for (Enumeration<byte[]> e = pollState.barcodeList.elements(); e.hasMoreElements();) {
                b = e.nextElement();
                try {
                    if (printer.isConnected()) {
                        barcodeIndex++;
                        br = new BarcodeReport(b, timeStamp, 1, "B" + Integer.toString(labelIndex + 1) + "." + Integer.toString(barcodeIndex), //$NON-NLS-1$ //$NON-NLS-2$
                                getPrinterName(), getPrinterInfo(), null);

                        String[] names = printer.getFieldNames();
                        boolean[] summary = printer.getFieldFlags();
                        Object[] row = new Object[names.length];

                        for (int i = 0; i < names.length; i++) {
                            row[i] = br.getPropertyValueByName(names[i], summary[i]);
                        }

                        printer.enqueue(row);
                    }
                    else
                    if (printer.isReady() && (labelReader != null)) {
                        // This branch tests labelReader for null, like the branch below;
                        // reportResult then shows the graded result for the added record.
                        reportResult(labelReader.addRecord(b, timeStamp, 1, true));
                    }
                    else
                    if (labelReader != null) {
                        labelReader.addRecord(b, timeStamp, 1, false);
                        printer.setValue(0, "Pass");
                    }
                }
                catch (java.io.IOException e2) {
                    String text = printerSession.getPrinterName() + ":Error adding ODV barcode " + e2;
                    OdvPrintersFrame.writeError(text, 0);
                    System.out.println(text);
                }
            }
        }

        // The RFID label takes precedence; when both label reports are present, the ODV label is
        // not recorded.
        if (pollState.rfidLabel != null) {
            b = pollState.rfidLabel;
            try {
                if (printer.isConnected()) {
                    labelIndex++;
                    // Label ids carry the count of barcodes seen for the label, e.g. L3.2 is the
                    // third label with two barcodes. The count is read before barcodeIndex is
                    // cleared.
                    br = new BarcodeReport(b, timeStamp, 6, "L" + Integer.toString(labelIndex) + "." + barcodeIndex, getPrinterName(), //$NON-NLS-1$ //$NON-NLS-2$
                            getPrinterInfo(), null);
                    barcodeIndex = 0; // reset barcode index on new line of text
                                      // (label)
                    tagCount = 0;

                    String[] names = printer.getFieldNames();
                    boolean[] summary = printer.getFieldFlags();
                    Object[] row = new Object[names.length];

                    for (int i = 0; i < names.length; i++) {
                        row[i] = br.getPropertyValueByName(names[i], summary[i]);
                    }

                    printer.enqueue(row);

                    // Bit 0 of byte 2 is the fail flag for an RFID label; 0 means pass.
                    if ((BarcodeReport.parseHexPair(b, 2) & 0x01) == 0) {
                        passCount++;
                    }
                    else {
                        failCount++;
                    }
                    printer.setValue(0, "");
                }
                else
                if (labelReader != null) {
                    labelReader.addRecord(b, timeStamp, 6, false);
                    printer.setValue(4, ((BarcodeReport.parseHexPair(b, 2) & 0x01) == 0)
                                                                             ? "Pass"
                                                                             : "Fail");
                }
            }
            catch (java.io.IOException e2) {
                String text = printerSession.getPrinterName() + ":Error adding label " + e2;
                OdvPrintersFrame.writeError(text, 0);
                System.out.println(text);
            }
        }
        else
        if (pollState.odvLabel != null) {
            b = pollState.odvLabel;
            try {
                if (printer.isConnected()) {
                    labelIndex++;
                    br = new BarcodeReport(b, timeStamp, 0, "L" + Integer.toString(labelIndex) + "." + barcodeIndex, getPrinterName(), //$NON-NLS-1$ //$NON-NLS-2$
                            getPrinterInfo(), null);
                    barcodeIndex = 0; // reset barcode index on new line of text
                                      // (label)
                    tagCount = 0;

                    String[] names = printer.getFieldNames();
                    boolean[] summary = printer.getFieldFlags();
                    Object[] row = new Object[names.length];

                    for (int i = 0; i < names.length; i++) {
                        row[i] = br.getPropertyValueByName(names[i], summary[i]);
                    }

                    printer.enqueue(row);

                    // For the table, the whole of byte 0 must be zero to count as a pass. The
                    // local database path tests only bit 0, so the two can disagree.
                    if (BarcodeReport.parseHexPair(b, 0) == 0) {
                        passCount++;
                    }
                    else {
                        failCount++;
                    }
                    printer.setValue(0, "");
                }
                else
                if (labelReader != null) {
                    labelReader.addRecord(b, timeStamp, 0, false);
                    printer.setValue(4, ((BarcodeReport.parseHexPair(b, 0) & 0x01) == 0)
                                                                             ? "Pass"
                                                                             : "Fail");
                }
            }
            catch (java.io.IOException e2) {
                String text = printerSession.getPrinterName() + ":Error adding ODV label " + e2;
                OdvPrintersFrame.writeError(text, 0);
                System.out.println(text);
            }
        }
        else {
            // Every poll is expected to end with a label report; a poll without one is reported as
            // an error.
            String s = printerSession.getPrinterName() + ":Error - Missing a label report";
            OdvPrintersFrame.writeError(s, 0);
            System.out.println(s);
        }
    }

    /**
     * Shows a pass, warning or error status for a barcode record just added,
     * based on its penalty points; non-Code 39 symbologies fail only when short.
     * 
     * @param br
     */
    void reportResult(BarcodeReport br) {
        int n = 1; // 1 == pass; 2 == warning; 3 == error
        int penalty = br.getReportCode();
        // Short reports shown as failures use status slot 5 instead of 0.
        lastFailed = br.isShortReport();
        if (!(br.getSymbologyName()).equals("Code 39")) {
            if (lastFailed) {
                printer.setValue(5, "Fail");
            }
            else {
                printer.setValue(0, "Pass");
            }
        }
        else {
            // The tolerance is ±17 penalty points when the printer count is 300, otherwise ±15.
            // For example, a penalty of 16 is a warning at the ±15 band but a pass at ±17; -18 is
            // an error under either band.
            if (printer.getCount() == 300) {
                if (penalty < -17) n = 3;
		else if (penalty > 17) n = 2;
		printer.setValue(n, br.describeResult());
            }
            else {

		if (penalty < -15) n = 3;
		else if (penalty > 15) n = 2;
		printer.setValue(n, br.describeResult());
            }
        }
    }

    /**
     * Re-launch report collection if reading from the printer is enabled.
     */
    public void resume() {
        if (running) {
            new Thread() {
                public void run() {
                    connect(); // connect to printer in new asyncronous thread.
                }
            }.start();
        }
    }

    /**
     * Connect to printer in new asyncronous thread.
     */
    public void restartAsync() {
        new Thread() {
            public void run() {
                connect();
            }
        }.start();
    }

    /**
     * Starts the report polling thread if the printer type supports it.
     * 
     * @return false if not supported
     */
    boolean startPoller() {
        if (printerSession == null)
            return false;
        int printerType = printerSession.getPrinterType();
        // Only printer types 3, 6, 9 and 10 are polled, unless the BVFY_TEST system property is
        // set to any value other than "off".
        if ((printerType != 3) && (printerType != 6) && (printerType != 9) && (printerType != 10)) {
            if ("off".equals(System.getProperty("BVFY_TEST", "off")))
                return false;
        }
        // Keeps a single poller per verifier; repeated connect events reuse the running thread.
        if (poller == null) {
            poller = new BvfyPollThread(this);
            poller.start();
        }
        return true;
    }

    void stopPoller() {
        if (poller != null) {
            poller.stopPolling();
            poller = null;
        }

    }

    /**
     * Connect this verifier to an attached printer session with barcode
     * telemetry support.
     */
    public void connect() {
        // already running?
        if (statusMonitor != null)
            return;

        // is it shutting down?
        if (printerInfo == null) {
            setState("error");
            return;
        }

        if (printerSession == null) {
            // The session comes from the record sink by printer name and may be null. In that case
            // no monitor is created and nothing is awaited below.
            printerSession = printer.getField(getPrinterName());
        }

        if ((printerSession != null) && (statusMonitor == null)) {
            statusMonitor = new RefreshScheduler(printerSession) {
                public void update(java.util.Observable o, Object arg) {
                    switch (((com.dalvivik.pma.event.AsyncObservable.Message) arg).type) {
                    case 9:
                        setState("reconnecting");
                        super.update(o, arg);
                        return;
                    case 10:
                        setState("connecting");
                        super.update(o, arg);
                        return;
                    case 11:
                    case 21:
                        break;
                    case 15:
                        setState("error");
                        if (statusMonitor != null) {
                            statusMonitor.detach();
                            statusMonitor = null;
                        }
                        super.update(o, arg);
                        return;
                    case 19:
                        try {
                            // Waits one second before starting the poller on this event type. This
                            // blocks the thread that delivers the notification.
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException ex) {
                        }
                        break;
                    default:
                        super.update(o, arg);
                        return;
                    }
                    if (startPoller()) {
                        setState("collecting");
                        // Partial packets from an earlier connection are discarded so they cannot
                        // merge with new data.
                        dataPos = 0; // clear report assembly buffer for this printer locally.
                        labelPos = 0;
                    }
                    else {
                        setState("unsupportedPrinter");
                    }
                    super.update(o, arg);
                }
            };
        }

        if ((statusMonitor != null) && statusMonitor.waitForCompletion()) {
            int pt = printerSession.getPrinterType();
            // pt is read before the null test, so that test never protects the first call.
            if ((printerSession != null) && (isRfidEnabled() && ((pt == 3) || (pt == 6) || (pt == 9) || (pt == 10))
                    && (ProductFrame.getProductType() != 2))) {
                printerSession.loadTokenTable(); // load the tag token table
            }

        }

    }

    /**
     * Determines whether RFID reports are expected, from the printer session
     * status or, without a session, from the first RFID record in the local
     * database.
     */
    public boolean isRfidEnabled() {
        // Recomputed on every call, so each readLabelId and extractData call also refreshes
        // rfidMode.
        rfidMode = false;
        if (printerSession != null)
            rfidMode = (printerSession.hasStatus("RFID_EXT"));
        else {
            if (labelReader != null) {
                try {
                    int cnt = labelReader.countRecords();
                    for (int i = 0; i < cnt; i++) {
                        Object[] row = labelReader.getRecordRow(i);
                        if (row != null) {
                            // first RFID report decides
                            if (((String) row[0]).charAt(0) == 'R') {
                                // Column 7 above 1 marks RFID mode; the first record whose id
                                // begins with 'R' decides, even when later records differ.
                                int ct = ((Integer) row[7]).intValue();
                                if (ct > 1) {
                                    rfidMode = true;
                                    break;
                                }
                                else {
                                    rfidMode = false;
                                    break;
                                }
                            }
                        }
                    }
                }
                catch (java.io.IOException e) {
                    // do nothing...
                }
            }
        }

        return rfidMode;
    }

    /**
     * Stops polling and releases the printer session.
     */
    public void close() {
        stopPoller();
        if (statusMonitor != null) {
            statusMonitor.detach();
            statusMonitor = null;
        }
        if (printerSession != null) {
            // Returns the session to the record sink before dropping the reference.
            printer.setField(printerSession);
            printerSession = null;
        }
    }

    /**
     * Disconnect from monitoring the printer session and mark the verifier stopped.
     */
    public void reset() {
        close();

        setState("stopped");
    }

    /**
     * Disconnect from monitoring any attached printer session and close the
     * local report database.
     */
    public void shutdown() {
        reset(); // release current printer session, if any...
        halt(); // close barcode database file...
    }

    /**
     * Reads the four-character tag id from a report packet and looks up
     * its token name in the printer session.
     * 
     * @param b report packet
     */
    public String readLabelId(byte[] b) {
        byte[] tagIdBytes = new byte[4];
        String id = "";

        if (isRfidEnabled())
            System.arraycopy(b, 16, tagIdBytes, 0, 4); // set tag id bytes!
        else
            System.arraycopy(b, 30, tagIdBytes, 0, 4); // set tag id bytes!

        id = new String(tagIdBytes);
        return printerSession.lookupToken(new Integer(id));
    }

    /**
     * Strip telemetry byte range out of active Verifier packet.
     * 
     * @param b report packet
     */
    public byte[] extractData(byte[] b) {
        int len;
        int start;

        if (isRfidEnabled()) {
            len = BarcodeReport.readWordAt46(b);
            start = 50;
        }
        else {
            len = BarcodeReport.readWordAt34(b);
            start = 38;
        }

        // The length is counted in 2-byte words and clamped to what the packet holds. For example,
        // a 60-byte packet at start 50 gives at most 5 words (10 bytes), and a negative length
        // gives an empty array.
        int available = Math.max(0, (b.length - start) / 2);
        if (len < 0)
            len = 0;
        if (len > available)
            len = available;

        byte[] data = new byte[len * 2];

        if (len > 0)
            System.arraycopy(b, start, data, 0, len * 2); // set byte data start and extent

        return data;
    }
}

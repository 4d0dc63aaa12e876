/*
 * Runs barcode verification for one printer target. connect attaches a device through the
 * controller and watches its connection events to start a read poller. Incoming bytes go through
 * feedFrameByte (barcodes, ODV labels, the ODV report) and feedLineByte (RFID tags, the line
 * label), which fill a shared FrameBuffer. publishRecords then turns the filled batch into rows:
 * it hands them to controller.onData when controller.canSave() is true, and otherwise stores them
 * in a BarcodeDatabase session created by load. Every setStatus call notifies the controller, and
 * disconnect hands the device back and clears the connection and poller that connect set up.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.printer.ObservableDevice;
import com.dalvivik.pma.printer.PrinterMaintenance;
import com.dalvivik.pma.printer.PrinterObserver;
import com.dalvivik.pma.printer.PrinterProperties;
import com.dalvivik.pma.products.ProductFrame;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Observable;

public class BarcodeVerifier {

    /**
     * Status text shown through the controller; the values set here are "closed", "loading",
     * "stopped", "error", "reconnecting", "connecting", "collecting" and "unsupportedPrinter".
     */
    String status = "closed";

    PrinterController controller;

    /**
     * A null target makes the constructor set status "error" and makes connect return at once.
     */
    PrinterProperties target = null;

    /**
     * Attached by connect through controller.attachPrinter and given back through
     * controller.onPrinterAttached in disconnect.
     */
    PrinterMaintenance device = null;

    /**
     * Once this is non-null, connect returns immediately; only disconnect clears it.
     */
    PrinterObserver connection = null;

    /**
     * Created only by load, and only when the controller cannot save; the session-backed getters
     * return 0 while it is null.
     */
    BarcodeDatabase session = null;

    /**
     * Started at most once by startPoller until stopPoller clears it.
     */
    ReadPoller poller = null;

    //
    // holds raw data from printer:
    //
    byte[] buffer = new byte[200];

    /**
     * Next write index into buffer; reset on each control byte, on overflow and after each
     * extracted record.
     */
    int bufferPos = 0;

    byte[] lineBuffer = new byte[200];

    int linePos = 0;

    /**
     * Last control byte seen on the frame stream (1, 3, 4 or 7), or 0 after an overflow; it
     * decides what a terminating byte completes.
     */
    int frameState;

    /**
     * Same role for the line stream, which only knows 4 and 7.
     */
    int lineState;

    //
    // record collection parameters:
    //
    String databaseName = "";

    int pendingCount = 0;

    /**
     * Set by setCollecting; reconnectIfCollecting reconnects only while it is true.
     */
    Boolean collecting = new Boolean(false);

    boolean reversed = false;

    /**
     * Barcodes published since the last label in save mode; it supplies the suffix of the "B" and
     * "L" ids and is zeroed when a label is published.
     */
    int barcodeCount = 0;

    int rfidCount = 0;

    /**
     * Labels published in save mode; barcode ids use labelCount + 1, the number of the label they
     * precede.
     */
    int labelCount = 0;

    /**
     * Pass and fail tallies are kept only in save mode, where getPassCount and getFailCount return
     * them instead of querying the session.
     */
    int passCount = 0;

    int failCount = 0;

    boolean acceptBarcode;

    boolean acceptLabel;

    /**
     * Set by detectRfid; while true, ODV labels in BEL state are dropped and odvFlag is computed
     * for the ODV report.
     */
    public boolean rfidEnabled = false;

    Date startTime = null;

    Date endTime = null;

    boolean newFlag = true;

    public BarcodeVerifier(PrinterController controller,
                           PrinterProperties target,
                           String databaseName,
                           boolean acceptBarcode,
                           boolean acceptLabel)
     {
        this.controller = controller;
        this.target = target;
        this.databaseName = databaseName;
        this.acceptBarcode = acceptBarcode;
        this.acceptLabel = acceptLabel;
        // setStatus calls controller.onPrinterChanged, so controller must be non-null here.
        setStatus("closed");
        if (target == null)
            setStatus("error");
    }

    public BarcodeVerifier(PrinterController controller, PrinterProperties target, String databaseName)
     {
        // By default barcodes are accepted and labels are ignored.
        this(controller, target, databaseName, true, false);
    }

    /**
     * In save mode no session is opened, because records go to controller.onData; status ends at
     * "stopped" either way.
     */
    public void load() {
        setStatus("loading");
        if (!controller.canSave()) {
            session = new BarcodeDatabase(this);
            session.open();
        }
        setStatus("stopped");
    }

    public void stop() {
        if (session != null) {
            session.close();
        }
        // Dropping the session makes all the session-backed counters return 0.
        session = null;
        setStatus("closed");
    }

    public void setSuspended(boolean flag) {
        if (session != null) {
            // Forwards the flag to the session's delete-on-close setting; it does nothing when no
            // session exists.
            session.setDeleteOnClose(flag);
        }
    }

    String getTargetId() {
        return target.getId();
    }

    Boolean getCollecting() {
        return collecting;
    }

    void setCollecting(Boolean flag) {
        collecting = flag;
        // Connecting runs on a new thread so the caller does not wait for the printer to attach;
        // clearing the flag halts synchronously.
        if (collecting) {
            new Thread() {

                public void run() {
                    connect();
                }
            }.start();
        } else {
            halt();
        }
    }

    String getTargetName() {
        if (target == null) {
            return "";
        }
        return target.getName();
    }

    String getDatabaseName() {
        // In save mode the stored name is hidden behind the localized "externalDatabase" text in
        // braces.
        if (controller.canSave()) {
            return "{"+ProductFrame.messages.getString("externalDatabase")+"}";
        }
        return databaseName;
    }

    void setDatabaseName(String name) {
        // Names starting with "{" match the placeholder from getDatabaseName and are not stored;
        // an accepted change triggers controller.onReset.
        if (!name.startsWith("{") && (!controller.canSave())) {
            databaseName = name;
            controller.onReset();
        }
    }

    void setStatus(String value) {
        status = value;
        controller.onPrinterChanged(0, "");
    }

    String getStatus() {
        return status;
    }

    String getBacklogNote() {
        String note = "";
        // A note is produced only in save mode with a default index above 100, e.g. 150 gives ",
        // backlog = 150"; otherwise the result is empty.
        if (controller.canSave() && controller.getDefaultIndex() > 100) {
            note += ", backlog = " + controller.getDefaultIndex();
        }
        return note;
    }

    boolean matchesTarget(String target) {
        return getTargetId().equals(target);
    }

    int getLabelCount() {
        if (session == null) {
            return 0;
        }
        return session.recordCount();
    }

    int getPendingCount() {
        if (session == null) {
            return 0;
        }
        return session.getLineCount();
    }

    int getPassCount() {
        if (controller.canSave()) {
            return passCount;
        }
        if (session == null) {
            return 0;
        }
        return session.getPassedLineCount();
    }

    int getFailCount() {
        if (controller.canSave()) {
            return failCount;
        }
        if (session == null) {
            return 0;
        }
        return session.getFailedLineCount();
    }

    BarcodeCodec getLabel(int index) throws java.io.IOException {
        // Needs a session from load; unlike the counters, this has no null check.
        return session.getRecord(index);
    }

    BarcodeDatabase getSession() {
        return session;
    }

    void reset() {
    // empty
    }

    /**
     *Send characters for ODV labels and barcodes
     **/
    public void feedFrameByte(byte value, FrameBuffer batch) {
        // SOH, ETX, EOT and BEL start a new record and are not stored; ETX alone marks the batch
        // as having barcodes, even before any barcode line arrives.
        if (value == 0x01 ||
                value == 0x03 ||
                value == 0x04 ||
                value == 0x07) { // SOH, ETX, EOT, BEL
            bufferPos = 0;
            frameState = value;
            if (frameState == 0x03) {
                batch.hasBarcodes = true;
            }
        } else {
            // After 200 stored bytes the partial record is discarded and the state cleared, so
            // until the next control byte only a bare ACK, through the last branch, can end a
            // record.
            if (bufferPos >= buffer.length) {
                bufferPos = 0;
                frameState = 0;
                return;
            }
            // The terminator is stored too, so each record includes its trailing '\n' or ACK.
            buffer[bufferPos++] = value;
            // Each newline in ETX state ends one barcode; the state is kept, so several barcodes
            // can follow one ETX.
            if (frameState == 0x03 && value == '\n') { // frame state, \n newline

                if (!acceptBarcode) {
                    return;
                }
                // Copies exactly bufferPos bytes, e.g. "123\n" gives a 4-byte array.
                byte[] barcode = new byte[bufferPos];
                System.arraycopy(buffer, 0, barcode, 0, bufferPos);
                bufferPos = 0;
                // Barcodes that BarcodeCodec.isIgnorable rejects are dropped after the buffer is
                // reset.
                if (BarcodeCodec.isIgnorable(barcode)) {
                    return;
                }
                batch.barcodes.add(barcode);
                batch.hasBarcodes = true;
            } else if (frameState == 0x07 && value == 0x06) { // frame state, ACK

                // ACK in BEL state ends an ODV label for odvLabels; it is skipped while labels are
                // not accepted or rfidEnabled is set.
                if (!acceptLabel || rfidEnabled) {
                    return;
                }
                byte[] label = new byte[bufferPos];
                System.arraycopy(buffer, 0, label, 0, bufferPos);
                bufferPos = 0;
                batch.odvLabels.add(label);
            } else if (value == 0x06) { // ACK
                // Any other ACK (SOH or EOT state, or state 0) ends the ODV report; only the last
                // one per batch is kept.
                byte[] label = new byte[bufferPos];
                System.arraycopy(buffer, 0, label, 0, bufferPos);
                bufferPos = 0;
                batch.odvLabel = label;
                if (rfidEnabled) {
                    // With RFID, odvFlag is true when the report arrives before the batch's line
                    // label and false when it arrives after.
                    if (!batch.lineDone) {
                        batch.odvFlag = true;
                    } else {
                        batch.odvFlag = false;
                    }
                }
                batch.odvDone = true;
            }
        }
    }

    /**
     *Send characters for line labels and RFID tags
     **/
    public void feedLineByte(byte value, FrameBuffer batch) {
        // Only EOT and BEL are control bytes on this stream; SOH and ETX are stored as data.
        if (value == 0x04 || value == 0x07) {  // EOT, BEL
            linePos = 0;
            lineState = value;
        } else {
            // Same 200-byte overflow rule as the frame stream; with state 0, no ACK completes a
            // record until the next control byte.
            if (linePos >= lineBuffer.length) {
                linePos = 0;
                lineState = 0;
                return;
            }
            lineBuffer[linePos++] = value;
            // ACK in BEL state ends an RFID tag, which is dropped when labels are not accepted.
            if (lineState == 0x07 && value == 0x06) {  // ACK

                if (!acceptLabel) {
                    return;
                }
                byte[] tag = new byte[linePos];
                System.arraycopy(lineBuffer, 0, tag, 0, linePos);
                linePos = 0;
                batch.rfidTags.add(tag);
            } else if (lineState == 0x04 && value == 0x06) {  // ACK

                // ACK in EOT state ends the line label; lineFlag is set only for batches with
                // barcodes, and it is true when the ODV report has not arrived yet.
                byte[] label = new byte[linePos];
                System.arraycopy(lineBuffer, 0, label, 0, linePos);
                linePos = 0;
                batch.lineLabel = label;
                if (batch.hasBarcodes) {
                    if (!batch.odvDone) {
                        batch.lineFlag = true;
                    } else {
                        batch.lineFlag = false;
                    }
                }
                batch.lineDone = true;
            }
        }
    }

    /**
     * Publishes a batch in a fixed order: RFID tags, or the BEL ODV labels only when there are no
     * tags; then the barcodes; then one label report, the line label taking precedence over the
     * ODV report. Save mode builds a BarcodeCodec per record and sends the column values chosen by
     * controller.getIgnoredColumns and getFlags to onData; otherwise the raw bytes go to the
     * session. Tags pass 5, ODV labels 4, barcodes 1, line labels 6 and ODV reports 0 as the
     * record type.
     */
    public void publishRecords(FrameBuffer batch, Date dateTime) {
        if (batch.rfidTags.size() > 0) {
            for (Enumeration e = batch.rfidTags.elements(); e.hasMoreElements();) {
                byte[] tag = (byte[]) e.nextElement();
                try {
                    if (controller.canSave()) {
                        rfidCount++;

                        // The name is read from the tag bytes by lookupLabelName, which needs an
                        // attached device.
                        String labelName = lookupLabelName(tag);
                        // Every tag in a batch gets the same id, e.g. labelCount 2 gives "R2.1".
                        BarcodeCodec odv = new BarcodeCodec(tag, dateTime, 5, "R" + Integer.toString(labelCount) + ".1", getTargetId(), getTargetName(), labelName);
                        int[] columnIds = controller.getIgnoredColumns();
                        boolean[] columnFlags = controller.getFlags();
                        // One value per configured column; columnFlags must be at least as long as
                        // columnIds.
                        Object[] resultData = new Object[columnIds.length];
                        for (int i = 0; i < columnIds.length; i++) {
                            resultData[i] = odv.getColumnValue(columnIds[i], columnFlags[i]);
                        }
                        controller.onData(resultData);
                        controller.onPrinterChanged(0, "");
                    } else {
                        if (session != null) {
                            session.addRecord(tag, dateTime, 5, false);
                            controller.onPrinterChanged(0, "Pass");
                        }
                    }
                } catch (IOException err) {
                    // A failing record is printed, and the loop goes on with the next one.
                    System.out.println("Error adding RFID label " + err);
                }
            }
        } else if (batch.odvLabels.size() > 0) {
            for (Enumeration e = batch.odvLabels.elements(); e.hasMoreElements();) {
                byte[] label = (byte[]) e.nextElement();
                try {
                    if (controller.canSave()) {
                        rfidCount++;

                        BarcodeCodec odv = new BarcodeCodec(label, dateTime, 4, "R" + Integer.toString(labelCount) + ".1", getTargetId(), getTargetName(), null);
                        int[] columnIds = controller.getIgnoredColumns();
                        boolean[] columnFlags = controller.getFlags();
                        Object[] resultData = new Object[columnIds.length];
                        for (int i = 0; i < columnIds.length; i++) {
                            resultData[i] = odv.getColumnValue(columnIds[i], columnFlags[i]);
                        }
                        controller.onData(resultData);
                        controller.onPrinterChanged(0, "");
                    } else {
                        if (session != null) {
                            session.addRecord(label, dateTime, 4, false);
                            controller.onPrinterChanged(0, "Pass");
                        }
                    }
                } catch (IOException err) {
                    System.out.println("Error adding ODV label " + err);
                }
            }
        }

        if (batch.barcodes.size() > 0) {
            for (Enumeration e = batch.barcodes.elements(); e.hasMoreElements();) {
                byte[] barcode = (byte[]) e.nextElement();
                try {
                    if (controller.canSave()) {
                        barcodeCount++;

                        // With labelCount 2, the third barcode gets "B3.3".
                        BarcodeCodec odv = new BarcodeCodec(barcode, dateTime, 1, "B" + Integer.toString(labelCount + 1) + "." + Integer.toString(barcodeCount),
                                getTargetId(), getTargetName(), null);
                        int[] columnIds = controller.getIgnoredColumns();
                        boolean[] columnFlags = controller.getFlags();
                        Object[] resultData = new Object[columnIds.length];
                        for (int i = 0; i < columnIds.length; i++) {
                            resultData[i] = odv.getColumnValue(columnIds[i], columnFlags[i]);
                        }
                        controller.onData(resultData);
                    } else if (controller.canDelete()) {
                        // In delete mode, addRecord with true returns a codec that checkResult
                        // grades; this relies on load having opened a session.
                        checkResult(session.addRecord(barcode, dateTime, 1, true));
                    } else {
                        if (session != null) {
                            session.addRecord(barcode, dateTime, 1, false);
                            controller.onPrinterChanged(0, "Pass");
                        }
                    }
                } catch (IOException err) {
                    System.out.println("Error adding ODV barcode " + err);
                }
            }
        }
        // If neither a line label nor an ODV report arrived, only an error line is printed.
        if (batch.lineLabel != null) {
            byte[] label = batch.lineLabel;
            try {
                if (controller.canSave()) {
                    labelCount++;
                    // The id is taken after the increment, e.g. the third label after 2 barcodes
                    // gives "L3.2"; the barcode and RFID counts then restart.
                    BarcodeCodec odv = new BarcodeCodec(label, dateTime, 6, "L" + Integer.toString(labelCount) + "." + barcodeCount, getTargetId(), getTargetName(), null);
                    barcodeCount = 0;
                    rfidCount = 0;
                    int[] columnIds = controller.getIgnoredColumns();
                    boolean[] columnFlags = controller.getFlags();
                    Object[] resultData = new Object[columnIds.length];
                    for (int i = 0; i < columnIds.length; i++) {
                        resultData[i] = odv.getColumnValue(columnIds[i], columnFlags[i]);
                    }
                    controller.onData(resultData);
                    // Save mode counts any nonzero value of field 2 as a failure; the session
                    // branch below tests only bit 0 of that field.
                    if (BarcodeCodec.getFieldValue(label, 2) == 0) {
                        passCount++;
                    } else {
                        failCount++;
                    }
                    controller.onPrinterChanged(0, "");
                } else {
                    if (session != null) {
                        session.addRecord(label, dateTime, 6, false);
                        controller.onPrinterChanged(4, (BarcodeCodec.getFieldValue(label, 2) & 1) == 0 ? "Pass" : "Fail");
                    }
                }
            } catch (IOException err) {
                System.out.println("Error adding label " + err);
            }
        } else if (batch.odvLabel != null) {
            byte[] label = batch.odvLabel;
            try {
                if (controller.canSave()) {
                    labelCount++;
                    BarcodeCodec odv = new BarcodeCodec(label, dateTime, 0, "L" + Integer.toString(labelCount) + "." + barcodeCount, getTargetId(), getTargetName(), null);
                    barcodeCount = 0;
                    rfidCount = 0;
                    int[] columnIds = controller.getIgnoredColumns();
                    boolean[] columnFlags = controller.getFlags();
                    Object[] resultData = new Object[columnIds.length];
                    for (int i = 0; i < columnIds.length; i++) {
                        resultData[i] = odv.getColumnValue(columnIds[i], columnFlags[i]);
                    }
                    controller.onData(resultData);
                    // The ODV report is judged by field 0 instead of field 2.
                    if (BarcodeCodec.getFieldValue(label, 0) == 0) {
                        passCount++;
                    } else {
                        failCount++;
                    }
                    controller.onPrinterChanged(0, "");
                } else {
                    if (session != null) {
                        session.addRecord(label, dateTime, 0, false);
                        controller.onPrinterChanged(4, (BarcodeCodec.getFieldValue(label, 0) & 1) == 0 ? "Pass" : "Fail");
                    }
                }
            } catch (IOException err) {
                System.out.println("Error adding ODV label " + err);
            }
        } else {
            System.out.println("Error - Missing a label report");
        }
    }

    /**
     * Grades one barcode through controller.onPrinterChanged: symbologies other than Code 39
     * report "Fail" with phase 5 when reversed and 0 otherwise. Code 39 reports phase 3 below the
     * negative threshold, 2 above the positive one and 1 in between.
     */
    void checkResult(BarcodeCodec label) {
        int phase = 1;
        int percent = label.getDeviation();
        reversed = label.isReversed();
        // only Code 39 is graded by its deviation; other symbologies report a plain failure
        if (!label.getSymbology().equals("Code 39")) {
            if (reversed) {
                controller.onPrinterChanged(5,"Fail");
            } else {
                controller.onPrinterChanged(0,"Fail");
            }
        } else {
            // At a default width of 300 the band is ±17, otherwise ±15; e.g. a deviation of -16
            // gives phase 1 at width 300 and phase 3 at any other width.
            if ( controller.getDefaultWidth() == 300 ) {
                if (percent < - 17) {
                    phase = 3;
                } else if (percent > 17) {

                    phase = 2;
                }
                controller.onPrinterChanged(phase, label.getResultText());
            } else {
                if (percent < - 15) {
                    phase = 3;
                } else if (percent > 15) {

                    phase = 2;
                }
                controller.onPrinterChanged(phase, label.getResultText());
            }
        }

    }

    /**
     * Returns false without a device, or for model codes other than 3, 6, 9 and 10, unless the
     * BVFY_TEST system property is set to anything but "off". Repeated calls reuse the running
     * poller and return true.
     */
    boolean startPoller() {
        if (device == null) {
            return false;
        }

        int code = device.getModelCode();

        if (!(code == 3
                || code == 6
                || code == 9
                || code == 10
                || !"off".equals(System.getProperty("BVFY_TEST", "off")))) {
            return false;
        }
        if (poller == null) {
            poller = new ReadPoller(this);
            poller.start();
        }
        return true;
    }

    /**
     * Clearing the field lets the next startPoller create a fresh poller.
     */
    void stopPoller() {
        if (poller != null) {
            poller.shutdown();
        } else {
            return;
        }
        poller = null;
    }

    /**
     * Does nothing while a connection exists. Event kinds 11 and 21 start the poller right away,
     * and 19 does so after a one-second wait; kinds 9, 10 and 15 only change the status, and 15
     * also releases the connection. Every path ends in super.update.
     */
    public void connect() {
        if (connection != null) {
            return;
        }
        if (target == null) {
            setStatus("error");
            return;
        }
        if (device == null) {
            device = controller.attachPrinter(getTargetId());
        }
        if (device != null && connection == null) {
            connection = new PrinterObserver(device) {

                public void update(Observable obj, Object data) {
                    // Assumes the observer only ever receives ObservableDevice.Event objects.
                    ObservableDevice.Event event = (ObservableDevice.Event) data;

                    switch (event.kind) {
                        case 9:
                            setStatus("reconnecting");
                            super.update(obj, data);
                            return;

                        case 10:
                            setStatus("connecting");
                            super.update(obj, data);
                            return;

                        case 11:
                        case 21: {
                            break;
                        }

                        case 19: {
                            try {
                                // An interrupt cuts the wait short, and the poller is still
                                // started.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                            break;
                        }

                        case 15:
                            setStatus("error");
                            if (connection != null) {
                                // The field stays set, so connect keeps returning early until
                                // disconnect clears it.
                                connection.release();
                            }
                            super.update(obj, data);
                            return;

                        default:
                            super.update(obj, data);
                            return;
                    }
                    if (startPoller()) {
                        setStatus("collecting");
                        // Restarting both buffers discards any partial record left from before
                        // collection began.
                        bufferPos = 0;
                        linePos = 0;
                    } else {
                        setStatus("unsupportedPrinter");
                    }
                    super.update(obj, data);
                }
            };
        }
        // Once active, the RF table is read only for an RFID-capable device with model code 3, 6,
        // 9 or 10 when the product type is not 2.
        if (connection.isActive()) {
            int code = device.getModelCode();

            if ((device != null) && (detectRfid()) &&
                    ((code == 3 ||
                    code == 6 ||
                    code == 9 ||
                    code == 10) &&
                    ProductFrame.getProductType() != 2)) {
                device.readRfTable();
            }
        }
    }

    /**
     * With a device, the RFID_EXT feature decides. Without one, stored rows are scanned in order,
     * skipping null rows; the first row whose first column starts with 'R' decides, and RFID is
     * enabled when its column 7 exceeds 1. With no such row, or on an IOException, the result is
     * false.
     */
    public boolean detectRfid() {
        rfidEnabled = false;
        if (device != null) {
            rfidEnabled = device.hasFeature("RFID_EXT");
        } else if (session != null) {
            try {
                int recordCount = session.recordCount();
                for (int i = 0; i < recordCount; i++) {
                    Object[] recordData = session.getRecordRow(i);
                    if (recordData == null) {
                        continue;
                    }
                    // Assumes column 0 is a non-empty String and column 7 an Integer.
                    char first = ((String) recordData[0]).charAt(0);
                    if (first == 'R') {
                        if (((Integer) recordData[7]).intValue() > 1) {
                            rfidEnabled = true;
                            break;
                        } else {
                            rfidEnabled = false;
                            break;
                        }
                    }
                }
            } catch (IOException ex) {
            }
        }
        return rfidEnabled;
    }

    public void disconnect() {
        // The poller is stopped before the observer is released and the device is given back to
        // the controller.
        stopPoller();
        if (connection != null) {
            connection.release();
            connection = null;
        }
        if (device != null) {
            controller.onPrinterAttached(device);
            device = null;
        }
    }

    public void halt() {
        disconnect();
        // The status becomes "stopped" even when nothing was connected.
        setStatus("stopped");
    }

    public void close() {
        // Ends with the session closed and the status "closed".
        halt();
        stop();
    }

    public void reconnectIfCollecting() {
        // Reconnects on a background thread, and only while collecting is true.
        if (collecting) {
            new Thread() {

                public void run() {
                    connect();
                }
            }.start();
        }
    }

    public void reconnectAsync() {
        new Thread() {

            public void run() {
                connect();
            }
        }.start();
    }

    /**
     * Reads 4 bytes at offset 16 when detectRfid reports RFID, otherwise at offset 30, so the
     * label needs at least 20 or 34 bytes. The bytes are parsed as a decimal number, e.g. "0012"
     * gives 12, and the device is asked for that message. Calling detectRfid here also refreshes
     * rfidEnabled.
     */
    public String lookupLabelName(byte[] label) {
        byte[] barCodeName = new byte[4];
        String fileName = "";
        String labelName = "";

        if(detectRfid()){
            System.arraycopy(label, 16, barCodeName, 0, 4);
        }else{
            System.arraycopy(label, 30, barCodeName, 0, 4);
        }

        // Uses the platform default charset; non-digit text makes the Integer constructor throw
        // NumberFormatException.
        fileName = new String(barCodeName);
        labelName = device.getMessage(new Integer(fileName));
        return labelName;
    }
}

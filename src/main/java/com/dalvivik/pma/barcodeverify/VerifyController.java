/*
 * Turns the byte stream from one printer's verifier into barcode and label records, and drives
 * that printer's connection life cycle. connect() gets a connection from the host window and
 * attaches a BackoffPoller. The poller's update callback maps status codes to status strings and,
 * for some codes, starts a BatchPollerThread reader. processBytes assembles frames in a 200-byte
 * buffer that persists between calls, then files each frame in one of two places: as a row in the
 * host table when the host uses an external database, or in a BarcodeDatabase session opened by
 * start(). Every status change goes through setStatus, which also notifies the host; halt,
 * shutdown and closeSession undo connect and start.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.products.MainFrame;
import com.dalvivik.pma.pdb.BackoffPoller;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.pdb.PrinterProperties;
import com.dalvivik.pma.pdb.StatusPublisher;

import java.io.IOException;
import java.util.Date;
import java.util.Observable;

public class VerifyController
{
    /**
     * The host is used by setStatus right away, so odvwin must not be null. The final status is
     * "closed", or "error" when prtprops is null.
     */
    public VerifyController(
        OdvWindow odvwin,
        PrinterProperties prtprops,
        String prtnam,
        boolean isOdv,
        boolean isLabelVfy)
    {
        host = odvwin;
        printer = prtprops;
        printerName = prtnam;

        this.odvEnabled = isOdv;
        this.labelEnabled = isLabelVfy;

        setStatus("closed");
        if(printer == null)
        {
            setStatus("error");
        }
    }

    /**
     * Enables barcode (newline-terminated) frames and disables the label-verify frames that
     * processBytes treats as R records.
     */
    public VerifyController(OdvWindow odvwin, PrinterProperties prtprops, String prtnam)
    {
        this(odvwin, prtprops, prtnam, true, false);
    }

    /**
     * A local BarcodeDatabase is opened only when the host does not use an external database. In
     * external mode session stays null and the pass and fail counts come from this object's own
     * counters instead. The status moves through "loading" to "stopped".
     */
    public void start()
    {
        setStatus("loading");
        if(!host.isExternalDatabase())
        {
            session = new BarcodeDatabase(this);
            session.open();
        }
        setStatus("stopped");
    }

    /**
     * Clearing session makes the getters that depend on it return 0. A second call only sets the
     * status again.
     */
    public void shutdown()
    {
        if(session != null)
        {
            session.close();
        }
        session = null;
        setStatus("closed");
    }

    /**
     * Pausing is expressed as the session's delete-on-close flag; with no session the call has no
     * effect.
     */
    public void setPaused(boolean paused)
    {
        if(session != null)
        {
            session.setDeleteOnClose(paused);
        }
    }

    /**
     * Overwrites any existing connection with the host's lookup result, including null.
     */
    public boolean findConnection()
    {
        boolean found = false;
        connection = host.getConnection(getPrinterName());
        if(connection != null)
        {
            found = true;
        }
        return found;
    }

    String getPrinterName()
    {
        return printer.getName();
    }

    Boolean getEnabled()
    {
        return enabled;
    }

    /**
     * The Boolean is auto-unboxed in the test, so a null val throws NullPointerException after
     * being stored. True connects; false calls halt, which disconnects and sets "stopped".
     */
    void setEnabled(Boolean val)
    {
        enabled = val;

        if(enabled)
        {
            connect();
        }
        else
        {
            halt();
        }
    }

    String getIpAddress()
    {
        if(printer == null)
        {
            return "";
        }
        return printer.getIpAddress();
    }

    /**
     * In external mode the label is the localized text wrapped in braces. setPrinterName ignores
     * values starting with "{", so this label is never stored back as a name.
     */
    String getDatabaseLabel()
    {
        if(host.isExternalDatabase())
        {
            return new StringBuffer().append("{").append(
                MainFrame.resources.getString("externalDatabase")).append("}").toString();
        }
        else
        {
            return printerName;
        }
    }

    /**
     * The name changes, and the host is told, only when the value is not a braced label and the
     * host is not in external database mode.
     */
    void setPrinterName(String val)
    {
        if(!val.startsWith("{"))
        {
            if(!host.isExternalDatabase())
            {
                this.printerName = val;
                host.printerNameChanged();
            }
        }
    }

    /**
     * Each change calls host.updateStatus with degree 0 and empty text.
     */
    void setStatus(String val)
    {
        status = val;
        host.updateStatus(0, "");
    }

    String getStatus()
    {
        return status;
    }

    /**
     * Empty unless the host is external and its backlog exceeds 100; a backlog of 150 gives ",
     * backlog = 150".
     */
    String getBacklogInfo()
    {
        String text = "";
        if(host.isExternalDatabase() && host.getBacklog() > 100)
        {
            text = new StringBuffer().append(text).append(", backlog = ").append(
                host.getBacklog()).toString();
        }
        return text;
    }

    boolean isPrinter(String name)
    {
        return getPrinterName().equals(name);
    }

    int getSessionX()
    {
        if(session == null)
        {
            return 0;
        }
        return session.getRecordCount();
    }

    int getSessionY()
    {
        if(session == null)
        {
            return 0;
        }
        return session.getRecordTotal();
    }

    /**
     * In external mode this is the count that processBytes keeps from L frames; otherwise it is
     * the session's left count, or 0 without a session.
     */
    int getPassCount()
    {
        if(host.isExternalDatabase())
        {
            return passCount;
        }
        else
        {
            if(session == null)
            {
                return 0;
            }
            return session.getLeftCount();
        }
    }

    int getFailCount()
    {
        if(host.isExternalDatabase())
        {
            return failCount;
        }
        else
        {
            if(session == null)
            {
                return 0;
            }
            return session.getRightCount();
        }
    }

    /**
     * Requires a session, so start() must have run with a non-external host.
     */
    BarcodeReport readBarcode(int index) throws java.io.IOException
    {
        return session.getEntry(index);
    }

    BarcodeDatabase getSession()
    {
        return session;
    }

    void idle()
    {
    }

    /**
     * Bytes are handled one at a time. The buffer and bufferLength carry over between calls, so a
     * frame may arrive split across several calls. Marker bytes are never stored. Every other byte
     * is stored, including the terminator that closes a frame.
     */
    public void processBytes(byte[] b, Date timeStamp)
    {
        for(int x = 0; x < b.length; x++)
        {
            // Framing bytes reset the buffer and are remembered as the last marker
            if(b[x] == 0x01 || b[x] == 0x03 || b[x] == 0x04 || b[x] == 0x07)
            {
                bufferLength = 0;
                lastByte = b[x];
            }
            else
            {
                // The buffer holds 200 bytes; the 201st byte without a marker finds bufferLength
                // at 200 and is written at index 0 instead.
                if(bufferLength >= buffer.length)
                {
                    // An over-long frame without a terminator is discarded
                    bufferLength = 0;
                }
                // The terminator itself is appended first, so every copied frame ends with its
                // 0x0A or 0x06 byte.
                buffer[bufferLength++] = b[x];
                if(b[x] == (byte) 0x0A)
                {
                    // With odvEnabled false, the frame is not copied or reset here and keeps
                    // accumulating until a marker byte or overflow clears it.
                    if(odvEnabled)
                    {
                        byte[] barData = new byte[bufferLength];
                        System.arraycopy(buffer, 0, barData, 0, bufferLength);
                        // The buffer is cleared before the internal-error test, so a frame flagged
                        // as an internal error is dropped entirely.
                        bufferLength = 0;
                        if(!BarcodeReport.isInternalError(barData))
                        {
                            try
                            {
                                if(host.isExternalDatabase())
                                {
                                    // barcodeCount counts barcodes since the last L frame, and the
                                    // id uses one more than the labels seen so far. With
                                    // labelCount 2, the third barcode gets "B3.3".
                                    barcodeCount++;
                                    BarcodeReport report = new BarcodeReport(barData, timeStamp, 1,
                                        new StringBuffer()
                                            .append("B")
                                            .append(Integer.toString(labelCount + 1))
                                            .append(".")
                                            .append(Integer.toString(barcodeCount)).toString(),
                                        getPrinterName(), getIpAddress());
                                    // Each display column id is paired with the width flag at the
                                    // same index, so widthList must be at least as long as
                                    // displayIDList.
                                    int[] displayIDList = host.getDisplayColumnIds();
                                    boolean[] widthList = host.getColumnWidthFlags();
                                    Object[] columns = new Object[displayIDList.length];
                                    for(int i = 0; i < displayIDList.length; i++)
                                    {
                                        columns[i] = report.getPropertyValue(displayIDList[i],
                                            widthList[i]);
                                    }
                                    host.addRow(columns);
                                    continue;
                                }
                                else if(host.isCheckingBarcodes())
                                {
                                    // Records the frame with the checking flag true and grades the
                                    // resulting report. Unlike the plain branch below, this
                                    // assumes session is set.
                                    checkBarcode(session.addRecord(barData, timeStamp, 1, true));
                                }
                                else
                                {
                                    if(session != null)
                                    {
                                        session.addRecord(barData, timeStamp, 1, false);
                                        // Plain recording always shows "Pass" with degree 0.
                                        host.updateStatus(0, "Pass");
                                    }
                                }
                            }
                            catch(IOException ioex)
                            {
                                System.out.println(new StringBuffer().append(
                                    "Error adding ODV barcode ").append(ioex).toString());
                            }
                        }
                    }
                }
                else if(lastByte == 0x07 && b[x] == 0x06)
                {
                    // An 0x06 that closes a frame opened by the 0x07 marker is an R record, type
                    // 4. When labelEnabled is false, these bytes stay in the buffer, and the plain
                    // label branch below does not see them.
                    if(labelEnabled)
                    {
                        byte[] labelData = new byte[bufferLength];
                        System.arraycopy(buffer, 0, labelData, 0, bufferLength);
                        bufferLength = 0;
                        try
                        {
                            if(host.isExternalDatabase())
                            {
                                // The id uses labelCount, not rCount: after two labels, the R
                                // record is "R2.1".
                                rCount++;
                                BarcodeReport report = new BarcodeReport(labelData, timeStamp, 4,
                                    new StringBuffer().append("R").append(
                                        Integer.toString(labelCount)).append(".1").toString(),
                                    getPrinterName(), getIpAddress());
                                int[] displayIDList = host.getDisplayColumnIds();
                                boolean[] widthList = host.getColumnWidthFlags();
                                Object[] columns = new Object[displayIDList.length];
                                for(int i = 0; i < displayIDList.length; i++)
                                {
                                    columns[i] = report.getPropertyValue(displayIDList[i],
                                        widthList[i]);
                                }
                                host.addRow(columns);
                                host.updateStatus(0, "");
                                continue;
                            }
                            else if(session != null)
                            {
                                session.addRecord(labelData, timeStamp, 4, false);
                                host.updateStatus(0, "Pass");
                            }
                        }
                        catch(IOException ioex)
                        {
                            System.out.println(new StringBuffer().append(
                                "Error adding ODV label ").append(ioex).toString());
                        }
                    }
                }
                else if(b[x] == 0x06)
                {
                    // Any other 0x06 closes a label frame, recorded as type 0.
                    byte[] labelData = new byte[bufferLength];
                    System.arraycopy(buffer, 0, labelData, 0, bufferLength);
                    bufferLength = 0;
                    try
                    {
                        if(host.isExternalDatabase())
                        {
                            // labelCount is raised before building the id, which ends with the
                            // barcodes seen since the previous label. Barcodes B3.1 and B3.2 are
                            // followed by "L3.2", and then both counters restart.
                            labelCount++;
                            BarcodeReport report = new BarcodeReport(labelData, timeStamp, 0,
                                new StringBuffer().append("L").append(
                                    Integer.toString(labelCount)).append(".").append(barcodeCount).toString(),
                                getPrinterName(), getIpAddress());
                            barcodeCount = 0;
                            rCount = 0;
                            int[] displayIDList = host.getDisplayColumnIds();
                            boolean[] widthList = host.getColumnWidthFlags();
                            Object[] columns = new Object[displayIDList.length];
                            for(int i = 0; i < displayIDList.length; i++)
                            {
                                columns[i] = report.getPropertyValue(displayIDList[i], widthList[i]);
                            }
                            host.addRow(columns);
                            // The first hex pair decides the count: 0x00 counts as a pass, and any
                            // other value counts as a fail, 0x02 included.
                            if(BarcodeReport.parseHexPair(labelData, 0) == 0x00)
                            {
                                passCount++;
                            }
                            else
                            {
                                failCount++;
                            }
                            host.updateStatus(0, "");
                            continue;
                        }
                        else if(session != null)
                        {
                            session.addRecord(labelData, timeStamp, 0, false);
                            // Here only the lowest bit of the parsed value decides the status, so
                            // 0x02 shows "Pass" and 0x03 shows "Fail", with degree 4.
                            host.updateStatus(4,
                                (BarcodeReport.parseHexPair(labelData, 0) & (byte) 1) == 0 ? "Pass"
                                    : "Fail");
                        }
                    }
                    catch(IOException ioex)
                    {
                        System.out.println(new StringBuffer().append(
                            "Error adding ODV label ").append(ioex).toString());
                    }
                }
            }
        }
    }

    /**
     * Any symbology other than Code 39 is reported as "Fail": degree 5 when isShortReport is true,
     * otherwise 0. For Code 39, the deviation is checked against ±17 at resolution 300, or ±15
     * otherwise. Below the lower limit gives degree 3, above the upper limit gives degree 2, and
     * in between stays 1. A deviation of -16 is degree 1 at 300 but degree 3 at any other
     * resolution.
     */
    void checkBarcode(BarcodeReport bcReport)
    {
        int errorDegree = 1;
        int percentError = bcReport.getDeviation();
        longBarcode = bcReport.isShortReport();

        if(!bcReport.getSymbologyName().equals("Code 39"))
        {
            if(longBarcode)
            {
                host.updateStatus(5, "Fail");
            }
            else
            {
                host.updateStatus(0, "Fail");
            }
        }
        // Code 39
        else
        {
            if(host.getResolution() == 300)
            {
                if(percentError < -17)
                {
                    errorDegree = 3;
                }
                else if(percentError > 17)
                {
                    errorDegree = 2;
                }
                host.updateStatus(errorDegree, bcReport.getFailureText());
            }
            else
            {
                if(percentError < -15)
                {
                    errorDegree = 3;
                }
                else if(percentError > 15)
                {
                    errorDegree = 2;
                }
                host.updateStatus(errorDegree, bcReport.getFailureText());
            }
        }
    }

    /**
     * Reconnects only when setEnabled(true) was called earlier; connect itself returns if a poller
     * is already attached.
     */
    public void resumeIfEnabled()
    {
        if(enabled)
        {
            connect();
        }
    }

    /**
     * Fails without a connection, or when the mode is neither 3 nor 6 and the BVFY_TEST property
     * is absent or "off". A reader thread is created only once; later calls return true while it
     * exists.
     */
    boolean startReader()
    {
        if(connection == null)
        {
            return false;
        }
        int pstate = connection.getMode();
        // The BVFY_TEST system property bypasses the printer state check
        if(pstate != 3
            && pstate != 6 && "off".equals(System.getProperty("BVFY_TEST", "off")))
        {
            return false;
        }
        if(reader == null)
        {
            reader = new BatchPollerThread(this);
            reader.start();
        }
        return true;
    }

    /**
     * Dropping the reference after requestStop lets the next startReader create a fresh thread.
     */
    void stopReader()
    {
        if(reader != null)
        {
            reader.requestStop();
            reader = null;
        }
    }

    /**
     * The early return keeps repeated calls from attaching a second poller. If the host has no
     * connection for this printer, nothing is attached and the status is left unchanged.
     */
    public void connect()
    {
        if(observer != null)
        {
            return;
        }
        if(printer == null)
        {
            setStatus("error");
            return;
        }
        if(connection == null)
        {
            connection = host.getConnection(getPrinterName());
        }

        if(connection != null)
        {
            if(observer == null)
            {
                // Codes 9, 10 and 15 set "reconnecting", "connecting" or "error" and only
                // delegate. Codes 11 and 21 go on to start the reader. Code 19 first waits one
                // second on the calling thread; an interrupt ends the wait early and is otherwise
                // ignored. Other codes only delegate.
                observer = new BackoffPoller(connection)
                {
                    public void update(Observable o, Object arg)
                    {
                        switch(((StatusPublisher.StatusMessage) arg).code)
                        {
                            case 9:
                            {
                                VerifyController.this.setStatus("reconnecting");
                                super.update(o, arg);
                                return;
                            }
                            case 10:
                            {
                                VerifyController.this.setStatus("connecting");
                                super.update(o, arg);
                                return;
                            }
                            case 11:
                            case 21:
                            {
                                break;
                            }
                            case 15:
                            {
                                VerifyController.this.setStatus("error");
                                super.update(o, arg);
                                return;
                            }
                            case 19:
                            {
                                try
                                {
                                    Thread.sleep(1000);
                                }
                                catch(InterruptedException ex)
                                {
                                }
                                break;
                            }
                            default:
                            {
                                super.update(o, arg);
                                return;
                            }
                        }
                        if(VerifyController.this.startReader())
                        {
                            VerifyController.this.setStatus("collecting");
                            // Clearing the buffer on each successful start keeps a partial frame
                            // from an earlier connection from being joined to new bytes.
                            VerifyController.this.bufferLength = 0;
                        }
                        else
                        {
                            VerifyController.this.setStatus("unsupportedPrinter");
                        }
                        super.update(o, arg);
                    }
                };
            }
        }
    }

    /**
     * The reader is stopped before the poller is detached and the connection is released; the
     * status is left as it was, and halt sets it.
     */
    public void disconnect()
    {
        stopReader();
        if(observer != null)
        {
            observer.detach();
            observer = null;
        }
        if(connection != null)
        {
            host.releaseConnection(connection);
            connection = null;
        }
    }

    public void halt()
    {
        disconnect();
        setStatus("stopped");
    }

    /**
     * Tears down in order: disconnect and set "stopped", then close the session, ending at
     * "closed".
     */
    public void closeSession()
    {
        halt();
        shutdown();
    }

    String status = "closed";

    OdvWindow host;
    PrinterProperties printer = null;
    PrinterConnection connection = null;
    BackoffPoller observer = null;
    BarcodeDatabase session = null;
    BatchPollerThread reader = null;

    /**
     * Holds one frame's bytes without its opening marker; frames longer than 200 bytes are cut off
     * by the overflow reset in processBytes.
     */
    byte[] buffer = new byte[200];
    int bufferLength = 0;

    /**
     * Holds the last marker byte seen, not the last byte, and starts at 0. processBytes compares
     * it with 0x07 to tell R frames from label frames.
     */
    int lastByte;
    String printerName = "";
    int counter = 0;
    Boolean enabled = new Boolean(false);
    boolean longBarcode = false;
    /**
     * These counters and the two that follow are changed only in external database mode, for
     * building record ids and the pass/fail counts.
     */
    int barcodeCount = 0;
    int rCount = 0;
    int labelCount = 0;
    int passCount = 0;
    int failCount = 0;
    boolean odvEnabled;
    boolean labelEnabled;
}

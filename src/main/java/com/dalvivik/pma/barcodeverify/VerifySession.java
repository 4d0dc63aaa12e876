/*
 * Runs one capture session for a configured printer. It owns the session status, an optional
 * BarcodeDatabase, the printer connection, an observer on that connection and a poll thread. A
 * session is constructed, then started, which opens the database unless the frame is read-only,
 * then connected through connect or setConnected, and finally closed, which disconnects and then
 * stops. Bytes passed to processBytes are split into barcode, region and label records. These are
 * stored in the database or, in read-only mode, turned straight into table rows and pass/fail
 * counts. Each status change is reported to the owning OdvCaptureFrame.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.config.DataObserver;
import com.dalvivik.pma.config.PrinterConnection;
import com.dalvivik.pma.config.PrinterMessages;
import com.dalvivik.pma.config.PrinterProperties;
import com.dalvivik.pma.products.ProductFrame;

import java.io.IOException;
import java.util.Date;
import java.util.Observable;

public class VerifySession
{

    public VerifySession(OdvCaptureFrame odvcaptureframe, PrinterProperties printerproperties, String s, boolean flag, boolean flag1)
    {
        frame = odvcaptureframe;
        properties = printerproperties;
        fileName = s;
        captureBarcodes = flag;
        captureLabels = flag1;
        // setStatus notifies the frame, so the frame must be assigned before this call. A session
        // without properties ends up in "error" rather than "closed".
        setStatus("closed");
        if(properties == null)
            setStatus("error");
    }

    public VerifySession(OdvCaptureFrame odvcaptureframe, PrinterProperties printerproperties, String s)
    {
        this(odvcaptureframe, printerproperties, s, true, false);
    }

    public void start()
    {
        // The status passes through "loading" and settles on "stopped". In read-only mode no
        // database exists, so the count getters fall back to the local counters or to zero.
        setStatus("loading");
        if(!frame.isReadOnly())
        {
            database = new BarcodeDatabase(this);
            database.open();
        }
        setStatus("stopped");
    }

    public void stop()
    {
        // After stop, the database is dropped, so getRecordCount, getNextIndex and the
        // database-backed counts return 0.
        if(database != null)
            database.close();
        database = null;
        setStatus("closed");
    }

    public void setDeleteOnClose(boolean flag)
    {
        if(database != null)
            database.setDeleteOnClose(flag);
    }

    public boolean openCaptureFile()
    {
        boolean flag = false;
        // The connection is looked up by the printer name from the properties, not by the fileName
        // field. The method returns true only when the frame supplied a connection.
        connection = frame.attachPrinter(getFileName());
        if(connection != null)
            flag = true;
        return flag;
    }

    String getFileName()
    {
        // This returns the printer name, which isFile and attachPrinter rely on. The editable
        // fileName field is used only by getDisplayName.
        return properties.getName();
    }

    Boolean getConnected()
    {
        return connected;
    }

    void setConnected(Boolean boolean1)
    {
        // true connects. false calls reset, which disconnects and sets the status to "stopped".
        connected = boolean1;
        if(connected)
            connect();
        else
            reset();
    }

    String getDescription()
    {
        if(properties == null)
            return "";
        else
            return properties.getDescription();
    }

    String getDisplayName()
    {
        if(frame.isReadOnly())
            return "{" + ProductFrame.messages.getString("externalDatabase") + "}";
        else
            return fileName;
    }

    void setFileName(String s)
    {
        // Names starting with "{" are ignored, since that is the form getDisplayName returns in
        // read-only mode. Any change while the frame is read-only is also ignored.
        if(!s.startsWith("{") && !frame.isReadOnly())
        {
            fileName = s;
            frame.onRefresh();
        }
    }

    void setStatus(String s)
    {
        status = s;
        // Every status change sends event 0 with empty text, which the frame uses to redraw.
        frame.onPrinterEvent(0, "");
    }

    String getStatus()
    {
        return status;
    }

    String getBacklogText()
    {
        String s = "";
        // The suffix appears only in read-only mode when the frame status exceeds 100. For
        // example, a status of 250 gives ", backlog = 250", and a status of 100 gives "".
        if(frame.isReadOnly() && frame.getStatus() > 100)
            s = s + ", backlog = " + frame.getStatus();
        return s;
    }

    boolean isFile(String s)
    {
        return getFileName().equals(s);
    }

    int getRecordCount()
    {
        if(database == null)
            return 0;
        else
            return database.countRecords();
    }

    int getNextIndex()
    {
        if(database == null)
            return 0;
        else
            return database.getNextIndex();
    }

    int getFailCount()
    {
        // In read-only mode the counts come from the fields processBytes increments. Otherwise
        // they come from the database.
        if(frame.isReadOnly())
            return failCount;
        if(database == null)
            return 0;
        else
            return database.getFailCount();
    }

    int getPassCount()
    {
        if(frame.isReadOnly())
            return passCount;
        if(database == null)
            return 0;
        else
            return database.getPassCount();
    }

    Barcode getRecord(int i)
        throws IOException
    {
        // There is no null check, so this needs a started session whose frame is not read-only.
        return database.getRecordData(i);
    }

    BarcodeDatabase getDatabase()
    {
        return database;
    }

    void reserved()
    {
    }

    public void processBytes(byte abyte0[], Date date)
    {
        // lineBuffer, lineLength and lastControl persist across calls, so one record may be split
        // between two chunks. Bytes past the 200-byte buffer are dropped, but their terminator is
        // still acted on. The terminator itself is stored when there is room, so the copied record
        // includes it.
        for(int i = 0; i < abyte0.length; i++)
            // control bytes clear the buffer and remember the record kind that follows
            if(abyte0[i] == 1 || abyte0[i] == 3 || abyte0[i] == 4 || abyte0[i] == 7)
            {
                lineLength = 0;
                lastControl = abyte0[i];
            } else
            {
                if(lineLength < lineBuffer.length)
                    lineBuffer[lineLength++] = abyte0[i];
                if(abyte0[i] == 10)
                {
                    if(captureBarcodes)
                    {
                        byte abyte1[] = new byte[lineLength];
                        System.arraycopy(lineBuffer, 0, abyte1, 0, lineLength);
                        lineLength = 0;
                        // Barcode.isIgnored decides which barcode lines are skipped. Those lines
                        // produce neither a row nor a database record.
                        if(!Barcode.isIgnored(abyte1))
                            try
                            {
                                if(frame.isReadOnly())
                                {
                                    barcodeCount++;
                                    // Barcodes are numbered against the label that follows them.
                                    // For example, with labelNumber 0, two barcode lines give
                                    // "B1.1" and "B1.2". The next label then becomes "L1.2" and
                                    // resets barcodeCount.
                                    Barcode barcode = new Barcode(abyte1, date, 1, "B" + Integer.toString(labelNumber + 1) + "." + Integer.toString(barcodeCount), getFileName(), getDescription());
                                    // One row value is produced per column index the frame
                                    // reports, using the flag at the same position. This assumes
                                    // both arrays are the same length.
                                    int ai[] = frame.getIndices();
                                    boolean aflag1[] = frame.getFlags();
                                    Object aobj[] = new Object[ai.length];
                                    for(int j = 0; j < ai.length; j++)
                                        aobj[j] = barcode.getColumnValue(ai[j], aflag1[j]);

                                    frame.onDataLoaded(aobj);
                                } else
                                if(frame.canSave() && database != null)
                                    reportBarcode(database.getRecord(abyte1, date, 1, true));
                                else
                                if(database != null)
                                {
                                    database.getRecord(abyte1, date, 1, false);
                                    frame.onPrinterEvent(0, "Pass");
                                }
                            }
                            catch(IOException ioexception)
                            {
                                System.out.println("Error adding ODV barcode " + ioexception);
                            }
                    }
                } else
                if(lastControl == 7 && abyte0[i] == 6)
                {
                    if(captureLabels)
                    {
                        byte abyte2[] = new byte[lineLength];
                        System.arraycopy(lineBuffer, 0, abyte2, 0, lineLength);
                        lineLength = 0;
                        try
                        {
                            if(frame.isReadOnly())
                            {
                                regionCount++;
                                Barcode barcode1 = new Barcode(abyte2, date, 4, "R" + Integer.toString(labelNumber) + ".1", getFileName(), getDescription());
                                int ai1[] = frame.getIndices();
                                boolean aflag2[] = frame.getFlags();
                                Object aobj1[] = new Object[ai1.length];
                                for(int k = 0; k < ai1.length; k++)
                                    aobj1[k] = barcode1.getColumnValue(ai1[k], aflag2[k]);

                                frame.onDataLoaded(aobj1);
                                frame.onPrinterEvent(0, "");
                            } else
                            if(database != null)
                            {
                                database.getRecord(abyte2, date, 4, false);
                                frame.onPrinterEvent(0, "Pass");
                            }
                        }
                        catch(IOException ioexception1)
                        {
                            System.out.println("Error adding ODV label " + ioexception1);
                        }
                    }
                } else
                if(abyte0[i] == 6)
                {
                    // Any other byte 6 ends a label record of type 0. Because lastControl starts
                    // at 0, a byte 6 before any control byte is also treated as a label.
                    byte abyte3[] = new byte[lineLength];
                    System.arraycopy(lineBuffer, 0, abyte3, 0, lineLength);
                    lineLength = 0;
                    try
                    {
                        if(frame.isReadOnly())
                        {
                            labelNumber++;
                            // The id carries the barcode count before it is reset. For example,
                            // the third label after four barcodes is "L3.4", and the counts then
                            // restart at zero.
                            Barcode barcode2 = new Barcode(abyte3, date, 0, "L" + Integer.toString(labelNumber) + "." + barcodeCount, getFileName(), getDescription());
                            barcodeCount = 0;
                            regionCount = 0;
                            int ai2[] = frame.getIndices();
                            boolean aflag3[] = frame.getFlags();
                            Object aobj2[] = new Object[ai2.length];
                            for(int l = 0; l < ai2.length; l++)
                                aobj2[l] = barcode2.getColumnValue(ai2[l], aflag3[l]);

                            frame.onDataLoaded(aobj2);
                            // In read-only mode a nonzero status word counts as a fail, while the
                            // database path treats bit 0 set as a fail; the two tests differ.
                            if(Barcode.getStatusBits(abyte3, 0) != 0)
                                failCount++;
                            else
                                passCount++;
                            frame.onPrinterEvent(0, "");
                        } else
                        if(database != null)
                        {
                            database.getRecord(abyte3, date, 0, false);
                            frame.onPrinterEvent(4, (Barcode.getStatusBits(abyte3, 0) & 1) != 0 ? "Fail" : "Pass");
                        }
                    }
                    catch(IOException ioexception2)
                    {
                        System.out.println("Error adding ODV label " + ioexception2);
                    }
                }
            }

    }

    /**
     * For symbologies other than Code 39, only the over-length check matters: it gives event 5
     * "Fail" or event 0 "Pass". For Code 39, the offset picks the event code and the barcode text
     * is sent: 3 when below the negative limit, 2 when above the positive limit, 1 otherwise.
     */
    void reportBarcode(Barcode barcode)
    {
        int i = 1;
        int j = barcode.getOffset();
        failed = barcode.isOverLength();
        if(!barcode.getSymbology().equals("Code 39"))
        {
            if(failed)
                frame.onPrinterEvent(5, "Fail");
            else
                frame.onPrinterEvent(0, "Pass");
        } else
        if(frame.getPollInterval() == 300)
        {
            // At a poll interval of 300 the limit is 17, otherwise 15. For example, an offset of
            // 16 gives 1 at interval 300 but 2 at any other interval, and -20 gives 3 at either.
            if(j < -17)
                i = 3;
            else
            if(j > 17)
                i = 2;
            frame.onPrinterEvent(i, barcode.getText());
        } else
        {
            if(j < -15)
                i = 3;
            else
            if(j > 15)
                i = 2;
            frame.onPrinterEvent(i, barcode.getText());
        }
    }

    public void reconnectIfNeeded()
    {
        // Reconnects only sessions marked connected. connect itself returns early when an observer
        // already exists.
        if(connected)
            connect();
    }

    boolean startMonitor()
    {
        // Monitoring needs a connection and a printer of type 3 or 6. Any BVFY_TEST value other
        // than "off" lifts the type check. At most one poll thread is kept, and an existing one is
        // reused.
        if(connection == null)
            return false;
        int i = connection.getPrinterType();
        if(i != 3 && i != 6 && "off".equals(System.getProperty("BVFY_TEST", "off")))
            return false;
        if(pollThread == null)
        {
            pollThread = new BvfyPollThread(this);
            pollThread.start();
        }
        return true;
    }

    void stopMonitor()
    {
        if(pollThread != null)
        {
            // The reference is cleared right after the stop request, so a later startMonitor
            // creates a fresh thread.
            pollThread.requestStop();
            pollThread = null;
        }
    }

    public void connect()
    {
        // A non-null observer means the session is already connected, so repeated calls do
        // nothing.
        if(observer != null)
            return;
        if(properties == null)
        {
            setStatus("error");
            return;
        }
        if(connection == null)
            connection = frame.attachPrinter(getFileName());
        if(connection != null && observer == null)
            observer = new DataObserver(connection) {

                public void update(Observable observable, Object obj)
                {
                    label0:
                    {
                        PrinterMessages.PrinterEvent printerevent = (PrinterMessages.PrinterEvent)obj;
                        // Events 9, 10 and 15 only change the status. Event 19 waits one second
                        // and then falls into the 11/21 handling. That handling starts monitoring
                        // and discards any partial line, or marks the printer unsupported when
                        // startMonitor refuses.
                        switch(printerevent.eventType)
                        {
                        case 9:
                            outer.setStatus("reconnecting");
                            break;

                        case 10:
                            outer.setStatus("connecting");
                            break;

                        case 15:
                            outer.setStatus("error");
                            break;

                        case 19:
                            try
                            {
                                Thread.sleep(1000L);
                            }
                            catch(InterruptedException interruptedexception) { }
                            // fall through

                        case 11:
                        case 21:
                            if(outer.startMonitor())
                            {
                                outer.setStatus("collecting");
                                outer.lineLength = 0;
                            } else
                            {

                                outer.setStatus("unsupportedPrinter");
                            }
                            break;

                        default:
                            super.update(observable, obj);
                            // The default case calls super.update and leaves the labelled block,
                            // skipping the call after the switch. As a result, each event reaches
                            // super.update exactly once.
                            break label0;
                        }
                        super.update(observable, obj);
                    }
                }

                private final VerifySession outer = VerifySession.this;
            };
    }

    public void disconnect()
    {
        // The poll thread is stopped before the observer is detached and the connection is handed
        // back to the frame. The connection field is then cleared, so the next connect attaches
        // again.
        stopMonitor();
        if(observer != null)
        {
            observer.detach();
            observer = null;
        }
        if(connection != null)
        {
            frame.setConnection(connection);
            connection = null;
        }
    }

    public void reset()
    {
        disconnect();
        setStatus("stopped");
    }

    public void close()
    {
        // reset runs before stop, so the status ends at "closed" with the database closed.
        reset();
        stop();
    }

    String status = "closed";
    OdvCaptureFrame frame;
    PrinterProperties properties = null;
    PrinterConnection connection = null;
    DataObserver observer = null;
    BarcodeDatabase database = null;
    BvfyPollThread pollThread = null;
    /**
     * This holds at most 200 bytes of the current record. Longer records are truncated.
     */
    byte lineBuffer[] = new byte[200];
    int lineLength = 0;
    int lastControl;
    String fileName = "";
    int pending = 0;
    Boolean connected = new Boolean(false);
    boolean failed = false;
    int barcodeCount = 0;
    int regionCount = 0;
    /**
     * labelNumber, barcodeCount, regionCount, failCount and passCount change only on the read-only
     * path of processBytes.
     */
    int labelNumber = 0;
    int failCount = 0;
    int passCount = 0;
    boolean captureBarcodes;
    boolean captureLabels;
}

/*
 * Mirrors the printer's eight-line display and related state, fed by three query threads that poll
 * "****PLCD", "****FALT" and "****RBMD" and hand raw bytes to receive. receive routes display
 * frames to parseFrame, the online byte stream to parseStatusBits, and numeric values to
 * parseValues. Every change is announced to observers with a marker object: an Integer row for a
 * line, Integer STATE_NONE for state fields, Long 0 and Long 1 around each display batch, Long 3
 * for readiness, Long 4 for mode, and an Object[] for status reports. The pollers start in the
 * constructor and run until stopPollers is called.
 */
package com.dalvivik.pma.event;

import com.dalvivik.pma.ctrlport.CtrlPortSink;
import com.dalvivik.pma.ctrlport.QueryThread;
import com.dalvivik.pma.util.Base64Codec;

import java.io.ByteArrayOutputStream;
import java.util.Observable;

/**
* <p>Title: PrinterStatus</p>
*
* <p>Description: Provides the interface for accessing real-time printer status.
* When enabled, the PrinterStatus maintains a full 'snapshot' of the real-time
* line-printer's display. This includes text contents, font modes, and logical
* printer state (On/Off Line, page and lineposition, rows and columns).</p>
*
* <p>Clients can add observers to be notified of changes to the printer's
* display line contents, operational state, and text display format.
* </p>
*/
public class PrinterStatus extends Observable implements CtrlPortSink, PrinterConstants {
	
	public static final int STATE_NONE    = -1;
	public static final int STATE_IDLE    = 0;
	public static final int STATE_ACTIVE  = 1;
	public static final int STATE_WAITING = 2;
	
	
    /**
     * Display line count; lines, lineModes and lastUpdate each have eight slots, and parseLine
     * accepts only row digits '0' to '7'.
     */
    public static final int  MAX_LINES = 8;

    private String[] lines = { "", "", "", "", "", "", "", "" };
    private boolean online = false;
    private boolean extended = false;
    private int rows    = 100;
    private int columns = 50;
    private int pages   = 100;
    private int cursor  = -1;
    
    private PrinterSession printer   = null;
    private QueryThread plcdPoller  = new QueryThread(this, "****PLCD", 0);
    private QueryThread faultPoller = new QueryThread(this, "****FALT");
    private QueryThread rbmdPoller  = new QueryThread(this, "****RBMD");

    private int pendingCount    = 0x00;
    /**
     * Time in milliseconds each row was last set, used by parseLine to pace updates per row.
     */
    private long[] lastUpdate   = new long[this.lines.length];
    /**
     * In non-extended mode, true while the bytes being read are digits of a page value rather than
     * the cursor digit; it persists between receive calls, so a value split across two packets
     * continues.
     */
    private boolean expectingValue = false;
    private boolean verifying      = false;
    private boolean tableMismatch  = false;
    /**
     * Accumulates digit characters across receive calls until parseValues sees a terminator byte.
     */
    private String buffer = "";

    /**
     * Current font mode from 'F' frames; parseLine copies it into lineModes for each row it
     * writes.
     */
    private int mode = 0;
    public int[] lineModes = {0, 0, 0, 0, 0, 0, 0, 0};
    public boolean ready = false;

    /**
     * Bytes of the frame being assembled; they are kept between calls until a 0x06 ends the frame,
     * so a frame may span several packets.
     */
    private ByteArrayOutputStream frameBuffer = new ByteArrayOutputStream();
    /**
     * Minimum gap in milliseconds between non-blank updates of the same row; 0 turns pacing off,
     * as for printer types 9 and above.
     */
    private int delay = 300;
    private volatile boolean running = false;

    /**
     * The pollers start at once, and host must not be null because its printer type is read here.
     */
    public PrinterStatus(PrinterSession host) {
        this.printer = host;
        this.plcdPoller.start();
        this.faultPoller.start();
        this.rbmdPoller.start();
        if (host.getPrinterType() >= 9) {
            this.delay = 0;
        }
    }

    public void stopPollers() {
        this.plcdPoller.finish();
        this.faultPoller.finish();
        this.rbmdPoller.finish();
    }

    /**
     * Row must be 0 to 7; observers receive the row number as an Integer and read the text with
     * getLine.
     */
    public void setLine(String text, int row) {
        this.lines[row] = text;
        this.notifyObservers(new Integer(row));
    }

    /**
     * Calling setChanged first means each call reaches observers, even from callers that never
     * call setChanged themselves.
     */
    @Override
    public void notifyObservers(Object data) {
        this.setChanged();
        super.notifyObservers(data);
    }

    public String getLine(int row) {
        return this.lines[row];
    }

    public void markDone(String queryId) {
    }

    /**
     * Null or empty data is dropped, and any query id other than the three polled ones is ignored.
     */
    public void receive(String queryId, byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        if (queryId.equals("****PLCD")) {
            this.parseFrame(data);
        } else if (queryId.equals("****FALT")) {
            this.parseStatusBits(data);
        } else if (queryId.equals("****RBMD")) {
            this.parseValues(data);
        }
    }

    public PrinterSession getHost () {
        return this.printer;
    }

    /**
     * Observers are sent STATE_NONE rather than the new value and read the state back through the
     * getters; the same holds for rows, columns, pages and cursor.
     */
    public void setOnline   (boolean online) {
        this.online = online;
        this.setChanged();
        this.notifyObservers(new Integer(STATE_NONE));
    }

    public boolean isOnline () {
        return this.online;
    }

    /**
     * Sends no notification; it only selects which format parseValues expects.
     */
    public void setExtended (boolean extended) {
        this.extended = extended;
    }

    public boolean isExtended () {
        return this.extended;
    }

    public void setRows      (int rows) {
        this.rows = rows;
        this.setChanged();
        this.notifyObservers(new Integer(STATE_NONE));
    }

    public int  getRows  () {
        return this.rows;
    }

    public void setColumns   (int columns) {
        this.columns = columns;
        this.setChanged();
        this.notifyObservers(new Integer(STATE_NONE));
    }

    public int  getColumns   () {
        return this.columns;
    }

    public void setPages   (int pages) {
        this.pages = pages;
        this.setChanged();
        this.notifyObservers(new Integer(STATE_NONE));
    }

    public int  getPages () {
        return this.pages;
    }

    public void setCursor   (int cursor) {
        this.cursor = cursor;
        this.setChanged();
        this.notifyObservers(new Integer(STATE_NONE));
    }

    public int  getCursor () {
        return this.cursor;
    }

    private void parseStatusBits(byte[] buffer) {
        boolean online = false;

        // the last byte decides: '1' means online
        for (int ix=0; ix < buffer.length; ix++) {
            // For example, bytes "101" end in '1' and give online, while "10" gives offline;
            // observers are notified even when the flag is unchanged.
            online = buffer[ix] == 0x31;
        }
        this.setOnline(online);
    }

    /**
     * Extended mode reads digits followed by 'A' for rows or 'B' for columns, so "12A34B" sets
     * rows 12 and columns 34, and an unparsable value sets -1. Otherwise the first byte is a
     * cursor digit and the digits after it run until 'A' as the page count, so "3100A" sets cursor
     * 3 and pages 100.
     */
    private void parseValues(byte[] buffer) {
        if (this.isExtended()) {
            for (int ix=0; ix < buffer.length; ix++) {
                switch (buffer[ix]) {
                    case 0x41:  // 'A'
                        try {
                            this.setRows(Integer.parseInt(this.buffer));
                        } catch (Exception exception) {
                            this.setRows(-1);
                        }
                        this.buffer = "";
                        break;
                    case 0x42:  // 'B'
                        try {
                            this.setColumns(Integer.parseInt(this.buffer));
                        } catch (Exception exception) {
                            this.setColumns(-1);
                        }
                        this.buffer = "";
                        break;
                    default:
                        this.buffer += (char)buffer[ix];
                        break;
                }
            }
        }
        else {
            for (int ix=0; ix < buffer.length; ix++) {
                if (this.expectingValue) {
                    switch (buffer[ix]) {
                        case 0x41: // 'A'
                            try {
                                this.setPages(Integer.parseInt(this.buffer));
                            } catch (Exception exception) {
                                this.setCursor(-1);
                            }
                            this.buffer = "";
                            this.expectingValue = false;
                            break;
                        default:
                            this.buffer += (char)buffer[ix];
                    }
                }
                else {
                    // The cursor is the byte minus '0', so a non-digit gives a value outside 0 to
                    // 9, for example 'A' gives 17.
                    this.setCursor(buffer[ix] - 0x30);
                    this.expectingValue = true;
                }
            }
        }
    }

    public boolean isTableMismatch() {
        return this.tableMismatch;
    }

    /**
     * Each call clears the mismatch flag, so a mismatch seen while verifying stays visible only
     * until verifying is next switched.
     */
    public void setVerifying(boolean e) {
        this.verifying = e;
        this.tableMismatch = false;
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Bytes are collected until a 0x06 ends a frame, which is then routed by its first byte; bytes
     * after the last 0x06 stay buffered for the next call. Observers get Long 0 before and Long 1
     * after each batch, so they can group the row updates made in between.
     */
    private void parseFrame(byte[] buffer) {
        this.notifyObservers(new Long(0L));
        for (int ix=0; ix < buffer.length; ix++) {
            switch (buffer[ix]) {
                case 0x06:
                    byte[] data = this.frameBuffer.toByteArray();
                    // An empty frame, meaning two 0x06 bytes in a row, goes to parseLine,
                    // which ignores it.
                    switch (data.length > 0 ? data[0] : 0) {
                        case 0x46:  // 'F'
                            if (data.length < 2) break;
                            // The digit after 'F' is the mode, and values 2 and up are shifted by
                            // one: '0' gives 0, '1' gives 1, '2' gives 3 and '3' gives 4.
                            // Observers get Long 4 only when the compared value differs.
                            int mode = data[1] - 48;
                            if (this.mode != mode) {
                                this.mode = mode;
                                if (this.mode >= 2) {
                                    ++this.mode;
                                }
                                this.notifyObservers(new Long(4L));
                            }
                            break;
                        case 0x49:  // 'I'
                            this.parseStatusReport(data);
                            break;
                        case 0x52:  // 'R'
                            if (data.length < 2) break;
                            // Ready when the byte after 'R' is '1'; Long 3 is sent only when
                            // readiness changes.
                            boolean ready = data[1] == 49;
                            if (ready != this.ready) {
                                this.ready = ready;
                                this.notifyObservers(new Long(3L));
                            }
                            break;
                        default:
                            // Every other frame, including an empty one, is treated as a display
                            // line.
                            this.parseLine(data);
                            break;
                    }
                    // The buffer is cleared after every frame, whether or not it was recognised,
                    // so a bad frame does not spill into the next.
                    this.frameBuffer.reset();
                    break;
                default:
                    this.frameBuffer.write(buffer[ix]);
            }
        }
        this.notifyObservers(new Long(1L));
    }

    /**
     * The first byte selects the row ('0' to '7') and the rest is its text, decoded as UTF-8 or
     * ISO-8859-1 depending on the session; frames starting with anything else are ignored. Any
     * exception, such as an unsupported encoding or an interrupted sleep, is swallowed and the row
     * is not set.
     */
    private void parseLine(byte[] buffer) {
        int lineNo = 0;
        byte ch = 0;
        try {
            for (int ix=0; ix < buffer.length; ix++) {
                ch = buffer[ix];
                break;
            }
            if (ch >= 0x30 && ch <= 0x37) {
                lineNo = ch - 0x30;
                this.lineModes[lineNo] = this.mode;
                String value;
                if (this.printer.supportsUtf8()) {
                    value = new String(buffer, 1, buffer.length - 1, "UTF-8");
                }
                else {
                    value = new String(buffer, 1, buffer.length - 1, "ISO-8859-1");
                }
                // While verifying there is no pacing, and row 0 is searched for "TABLE MISMATCH";
                // once found, the flag stays set until setVerifying is called.
                if (this.verifying) {
                    if (lineNo == 0 && !this.tableMismatch) {
                        this.tableMismatch =
                            value.indexOf("TABLE MISMATCH") != -1;
                    }
                }
                else if (this.delay > 0) {
                    // When non-blank text for a row arrives sooner than the delay after its last
                    // update, the calling poller thread sleeps for the rest: with a 300 ms delay
                    // and 100 ms elapsed it sleeps 200 ms. Blank text is written at once.
                    long dlt = System.currentTimeMillis() -
                        this.lastUpdate[lineNo];
                    if (value.trim().length() > 0 && dlt < this.delay) {
                        Thread.sleep((int)(this.delay - dlt));
                    }
                }
                this.setLine(value, lineNo);
                this.lastUpdate[lineNo] = System.currentTimeMillis();
            }
        }
        catch (Exception exception) {}
    }

    /**
     * Reads five two-digit hex fields after the 'I' at positions 1-2, 3-4, 5-6, 7-8 and 9-10, so
     * "I0102000401" gives 1, 2, 0, 4 and ready true. A short or non-hex report throws before ready
     * is set and is dropped without notification; ready itself is overwritten without a change
     * check.
     */
    private void parseStatusReport(byte[] buffer) {
        try {
            String str = new String(buffer);
            int displayContents = Integer.parseInt(str.substring(1, 3), 16);
            int operationalState = Integer.parseInt(str.substring(3, 5), 16);
            int ribbonStatus = Integer.parseInt(str.substring(5, 7), 16);
            int fxModes = Integer.parseInt(str.substring(7, 9), 16);
            this.ready = Integer.parseInt(str.substring(9, 11), 16) == 1;
            this.setChanged();
            this.notifyObservers(new Object[]{
                new Integer(displayContents),
                new Integer(operationalState),
                new Integer(ribbonStatus),
                new Integer(fxModes),
                new Boolean(this.ready)
            });
        }
        catch (Exception exception) {}
    }

}

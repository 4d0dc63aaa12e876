/*
 * Collects printer status for observers from three port readers, each subscribed to one stream
 * name and started in the constructor. Their data arrive through append2, which routes each stream
 * to its own parser; the parsers keep partial-record state in fields, so a record may be split
 * across calls. Every setter marks the Observable changed and notifies observers with an Integer:
 * the slot number for text messages and NO_INDEX for all other values. The readers are asked to
 * stop by stopReaders, or the PLCD reader alone when its parser hits an unexpected error.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.ctrlport.OutputSink;
import com.dalvivik.pma.ctrlport.PortReaderThread;
import com.dalvivik.pma.pdb.PrinterCommConstants;
import com.dalvivik.pma.pdb.PrinterConnection;

import java.util.Observable;

public class PrinterStatus2 extends Observable implements OutputSink,PrinterCommConstants {
    public static final int NO_INDEX = -1;
    public static final int FIRST_INDEX = 0;
    public static final int SECOND_INDEX = 1;
    public static final int THIRD_INDEX = 2;

    /**
     * Two message slots, picked by the digit '0' or '1' that opens a PLCD message; lastUpdateTimes
     * keeps one timestamp per slot.
     */
    private String[] messages = {"", ""};
    private boolean faultActive = false;
    private boolean textMode = false;
    private int pages = 100;
    private int copies = 50;
    private int jobCount = 100;
    private int index = NO_INDEX;
    private PrinterConnection printer = null;
    private PortReaderThread plcdReader = new PortReaderThread(this, "****PLCD");
    private PortReaderThread faltReader = new PortReaderThread(this, "****FALT");
    private PortReaderThread rbmdReader = new PortReaderThread(this, "****RBMD");
    private int statusIndex;
    /**
     * Holds the translated bytes of the PLCD message in progress; more than 100 bytes before the
     * closing byte overflow it, and parsePlcdData's catch then drops that message.
     */
    private byte[] buffer = new byte[100];
    private int bufferLength = 0;
    private boolean inMessage = false;

    private long[] lastUpdateTimes = new long[2];

    private boolean expectingValue = false;
    private boolean verifyMode = false;
    private boolean tableMismatch = false;

    /**
     * Characters collected by parseRbmdData until a terminating letter, kept between calls and
     * shared by both modes.
     */
    private String numberText = "";

    public PrinterStatus2(PrinterConnection p) {
        printer = p;

        // Readers start inside the constructor, so data can arrive before the caller has added any
        // observer.
        plcdReader.start();
        faltReader.start();
        rbmdReader.start();
    }

    public void stopReaders() {
        plcdReader.requestStop();
        faltReader.requestStop();
        rbmdReader.requestStop();
    }

    /**
     * index must be 0 or 1, the size of messages; the Integer argument tells observers which slot
     * changed.
     */
    public void setMessage(String msg, int index) {
        messages[index] = msg;
        setChanged();
        notifyObservers(new Integer(index));
    }

    public String getMessage(int index) {
        return messages[index];
    }

    public void append(String s) {
    }

    /** The readers run until stopReaders; the end of one transfer needs no action here. */
    public void markDone(String subscription) {
    }

    /**
     * Data for any other subscription name are ignored.
     */
    public void append2(String subscription, byte[] data) {
        if (subscription.equals("****PLCD")) {
            parsePlcdData(data);
        } else if (subscription.equals("****FALT")) {
            parseFaultStatus(data);
        } else if (subscription.equals("****RBMD")) {
            parseRbmdData(data);
        }
    }

    public PrinterConnection getTarget() {
        return printer;
    }

    public void setFaultActive(boolean active) {
        faultActive = active;
        setChanged();
        notifyObservers(new Integer(NO_INDEX));
    }

    public boolean getFaultActive() {
        return faultActive;
    }

    public void setTextMode(boolean b) {
        textMode = b;
    }

    public boolean getTextMode() {
        return textMode;
    }

    public void setPages(int n) {
        pages = n;
        setChanged();
        notifyObservers(new Integer(NO_INDEX));
    }

    public int getPages() {
        return pages;
    }

    public void setCopies(int n) {
        copies = n;
        setChanged();
        notifyObservers(new Integer(NO_INDEX));
    }

    public int getCopies() {
        return copies;
    }

    public void setJobCount(int n) {
        jobCount = n;
        setChanged();
        notifyObservers(new Integer(NO_INDEX));
    }

    public int getJobCount() {
        return jobCount;
    }

    public void setIndex(int n) {
        index = n;
        setChanged();
        notifyObservers(new Integer(NO_INDEX));
    }

    public int getIndex() {
        return index;
    }

    /**
     * Only the last byte of the chunk decides: "0101" gives true, "10" gives false and an empty
     * chunk gives false. Observers are notified even when the value does not change.
     */
    private void parseFaultStatus(byte[] buffer) {
        boolean b = false;

        for (int i = 0; i < buffer.length; i++)
            b = (buffer[i] == '1'); // only the last one counts

        setFaultActive(b);
    }

    /**
     * In text mode, characters build a number until 'A' sets pages or 'B' sets copies, and an
     * empty or unparsable number stores -1, so "12A3B" gives pages 12 and copies 3. Otherwise each
     * record is one index character followed by characters ended by 'A', so "245A" sets index 2
     * and then job count 45.
     */
    private void parseRbmdData(byte[] buffer) {
        int idx;
        int n;

        if (textMode) {
            for (int i = 0; i < buffer.length; i++) {
                if (buffer[i] == 'A') { // pages
                    try {
                        n = Integer.parseInt(numberText);
                        setPages(n);
                    } catch (Exception e) {
                        setPages(-1);
                    }
                    numberText = "";
                } else if (buffer[i] == 'B') { // copies
                    try {
                        n = Integer.parseInt(numberText);
                        setCopies(n);
                    } catch (Exception e) {
                        setCopies(-1);
                    }
                    numberText = "";
                } else {
                    numberText += (char)buffer[i];
                }
            }
        } else {
            for (int i = 0; i < buffer.length; i++) {
                if (expectingValue) {
                    if (buffer[i] == 'A') { // job count
                        try {
                            n = Integer.parseInt(numberText);
                            setJobCount(n);
                        } catch (Exception e) {
                            setIndex(-1);
                        }
                        numberText = "";
                        expectingValue = false;
                    } else {
                        numberText += (char)buffer[i];
                    }
                } else {
                    // The index is the byte's code minus that of '0', so '0' to '9' give 0 to 9;
                    // observers hear of the index before the value arrives.
                    idx = buffer[i] - '0';
                    setIndex(idx);
                    expectingValue = true;
                }
            }
        }
    }

    public boolean getTableMismatch() {
        return tableMismatch;
    }

    /**
     * Switching in either direction clears the mismatch flag.
     */
    public void setVerifyMode(boolean mode) {
        verifyMode = mode;
        tableMismatch = false;
    }

    /**
     * A message opens with '0' or '1', which picks the slot, and closes at byte 6; bytes before an
     * opening digit are skipped. Bytes in between pass through ControlCharNames.translate and keep
     * only their low 8 bits when cast to byte.
     */
    private void parsePlcdData(byte[] data) {
        byte c;
        long time, delta;

        try {
            for (int i = 0; i < data.length; i++) {
                if (!inMessage) {
                    if ((data[i] >= '0') && (data[i] <= '1')) {
                        statusIndex = data[i] - '0';
                        inMessage = true;
                    }
                } else {
                    if (data[i] != 6) { // ACK
                        c = (byte) ControlCharNames.translate(data[i] & 0xff);
                        buffer[bufferLength++] = c;
                        continue;
                    }

                    // send out message to any observers
                    String text = new String(buffer, 0, bufferLength);

                    if (verifyMode) {
                        // in verification mode, only record whether
                        // a table mismatch was reported; once set,
                        // the flag stays until the mode is reset
                        if (statusIndex == FIRST_INDEX) {
                            if (!tableMismatch) {
                                int idx = text.indexOf("TABLE MISMATCH");
                                tableMismatch = (idx != -1);
                            }
                        }
                    } else {
                        // limit flickering by throttling
                        // updates of a non-empty message
                        time = System.currentTimeMillis();
                        // Example: if the slot was last updated 120 ms ago and still shows
                        // non-blank text, this thread sleeps 180 ms, so a slot changes at most
                        // about every 300 ms; a blank slot is updated at once.
                        delta = time - lastUpdateTimes[statusIndex];
                        if (getMessage(statusIndex).trim().compareTo("") != 0) {
                            if (delta < 300) {
                                Thread.sleep((int)(300 - delta));
                            }
                        }
                    }

                    // Runs in both modes, so verify mode still updates the slot, only without
                    // throttling.
                    setMessage(text, statusIndex);
                    bufferLength = 0;
                    inMessage = false;
                    // Stamped after observers return, so the 300 ms spacing counts from the end of
                    // the previous update.
                    lastUpdateTimes[statusIndex] = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            // An overflow of buffer resets the message state and drops the rest of this chunk; any
            // other failure, such as an interrupted sleep, stops the PLCD reader while the other
            // two keep running.
            if (e instanceof ArrayIndexOutOfBoundsException) {
                inMessage = false;
                bufferLength = 0;
            } else {
                plcdReader.requestStop();
            }
        }
    }
}

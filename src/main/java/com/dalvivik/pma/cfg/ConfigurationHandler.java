package com.dalvivik.pma.cfg;

import com.dalvivik.pma.ctrlport.OutputSink;
import com.dalvivik.pma.ctrlport.PortReaderThread;
import com.dalvivik.pma.pdb.PrinterCommConstants;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.util.CaptureByteParser;
import com.dalvivik.pma.util.PpmUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Handles configuration data communications with a printer device.
 */
 public class ConfigurationHandler implements OutputSink, PrinterCommConstants{
    /**
     * Parsing of entry records always starts at this offset; splitNames and sendConfigRecords read
     * the first 8 x 40 = 320 bytes of the same buffer as name blocks.
     */
    public static final int HEADER_SIZE = 320; // length of data before entry records
    private PrinterConnection printer;
    private int byteCount = 0;
    private boolean busy = false;
    private boolean aborted = false;
    private byte[] result = null;
    private byte[] configNames = null;
    private ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream(1024);
    private ByteArrayOutputStream nameBuffer = new ByteArrayOutputStream(1024);
    private CaptureByteParser listBuffer = new CaptureByteParser();
    private Object context = null;

    /**
	 * Create a Configuration handler associated with a printer device.
	 * 
	 * @param printer - the device to associate with this handler
	 */
    public ConfigurationHandler(PrinterConnection printer) {
        this.printer = printer;
    }

    /**
     * Create a Configuration handler associated with a printer device.
     * 
     * @param printer - the device to associate with this handler
     * @param context - the context to associate with this handler
     */
    public ConfigurationHandler(PrinterConnection printer, Object context) {
        this.printer = printer;
        this.context = context;
    }

    public void markDone(String tag) {
    }

    public void append2(String tag, byte[] data) {
        // The tag selects the buffer to accumulate into, and only the ACK byte (6) finishes a
        // reply, so a reply spread over several blocks builds up until then.
        if (tag.equals("INITCFGN")) {
            if (writeUntilAck(data, nameBuffer)) {
                configNames = nameBuffer.toByteArray();
                nameBuffer.reset();
            }
        } else if (tag.equals("INITCFGL")) {
            // Here result is set only once an ACK arrives; until then requestConfig's poll loop
            // keeps waiting.
            if (writeUntilAck(data, listBuffer))
                result = listBuffer.getResult();
        } else {
            if (writeUntilAck(data, lineBuffer)) {
                result = lineBuffer.toByteArray();
                lineBuffer.reset();
            }
        }
        // Counts every received byte, including the ACK and any bytes after it in the same block.
        byteCount += data.length;
    }

    /**
     * Copies bytes until the first ACK (6) and drops that ACK and anything after it in the block.
     * Returns true only when an ACK was seen; a write failure sets false, but a later ACK sets it
     * back to true.
     */
    private boolean writeUntilAck(byte[] data, OutputStream sink) {
        int index = 0;
        boolean result = false;

        while (index < data.length) {
            byte b = data[index++];
            if (b == 6) {
                result = true;
                break;
            } else {
                try {
                    sink.write(b);
                } catch (IOException ioe) {
                    result = false;
                    System.out.println("ConfigurationHandler.handleStreamData (byte [] , OutputStream) - \n" + ioe);
                }
            }
        }

        return result;
    }

    /**
	 * Set the printer for this handler.
	 * 
	 * @param printer the printer to set
	 */
    public void setPrinter(PrinterConnection printer) {
        this.printer = printer;
    }

    /**
     * @return the target printer or device
     */
    public PrinterConnection getTarget() {
        return printer;
    }

    private void requestVersion() {
        PortReaderThread source = new PortReaderThread(this, "INITCFGN");
        source.start();
        // Cleared after the reader thread starts, so a reply that came back before this line would
        // be wiped; the loop below treats null as meaning still waiting.
        configNames = null; // reset cached name list
        sendRequest("INITCFGV", new byte[] { 0x17 });
        // With no reply and no abort this loop never ends; abort() is the only way out.
        while (configNames == null && !aborted) {
            PpmUtils.pause(50);
        }
        source.requestStop();
    }

    private void sendRequest(String portName, byte[] message) {
        PortReaderThread source = new PortReaderThread(this, portName);
        source.start();
        // Cleared before sending, so the poll below sees only the reply to this request.
        result = null; // reset result cache
        printer.sendBytesWith(message, false, context);
        while (result == null && !aborted)
            PpmUtils.pause(50);
        source.requestStop();
    }

    /**
     * Read the specified configuration raw data.
     * 
     * @param configName the configuration name
     * @return the raw configuration data
     */
    public byte[] readConfig(String configName) {
        return requestConfig(configName, -1);
    }

    /**
     * Request the specified configuration raw data from the record specified.
     * 
     * @param message the configuration name
     * @param record number of first record to return with an INITCFGL message
     * @return the raw configuration data
     */
    public byte[] requestConfig(String message, int record) {
        // Wait until no other configuration retrieval is in progress
        synchronized (this) {
            // The check and the set happen under the lock so that only one caller takes the
            // handler, but waiting while holding the lock also keeps out abort's callers from this
            // monitor only, not abort() itself, which is unsynchronized.
            while (busy && !aborted)
                PpmUtils.pause(50);
            busy = true;
        }

        // A message that matches none of the branches below returns null.
        result = null;
        if (!aborted) {
            if (message.equals("INITCFGS"))
                sendRequest(message, new byte[] { 6 });
            else if (message.equals("INITCFGV"))
                requestVersion();
            else if (message.equals("INITCFGN"))
                result = configNames;
            else if (message.equals("INITFEAT"))
                sendRequest(message, new byte[] { 0x1C });
            else if (message.equals("INITCFGL"))
                sendRequest(message, new byte[] { 0x16, (byte) (record & 0xFF) });
        }
        busy = false;
        return result;
    }

    /**
     * Split up a response of configuration names.
     * 
     * @param response the complete response string
     * @return the individual configuration names
     */
    public static String[] splitNames(byte[] response) {
        // A name reply holds eight fixed 40-byte fields. The "X" prefix protects leading spaces
        // from trim(), and substring(1) then removes it, so only trailing padding goes away. For
        // example, "AB" followed by 38 spaces becomes "AB".
        String[] resultSet = new String[8];
        for (int index = 0; index < 8; index++) {
            resultSet[index] = "X" + new String(response, index * 40, 40);
            resultSet[index] = resultSet[index].trim().substring(1);
        }
        return resultSet;
    }

    /**
     * Send configuration data out to a PPM printer device.
     * 
     * @param data the complete set of configuration data
     * @return true if the operation failed; false otherwise
     */
    public boolean sendConfigRecords(byte[] data) {
        boolean fail = false;
        try {
            byte[] buffer;
            Vector[] grouped = groupRecords(data);
            int index = 0;

            printer.beginTransfer(this, "INITCFGD");
            ByteArrayOutputStream sink = new ByteArrayOutputStream(10 * 2 * 1024);
            // Groups 1 to 8 are sent in order. Each nonempty group is sent between two
            // acknowledgments, and the loop stops on the first one that fails.
            while (index <= 8 && !fail) {
                if (grouped[index] != null && grouped[index].size() != 0) {
                    fail = waitForAck();
                    if (fail) {
                        break;
                    }

                    Enumeration replace = grouped[index].elements();
                    while (replace.hasMoreElements()) {
                        final ConfigEntry ce = (ConfigEntry) replace.nextElement();
                        sink.write(ce.raw.getBytes());
                    }
                    buffer = sink.toByteArray();
                    printer.queueBytesFor(buffer, context);
                    sink.reset();

                    fail = waitForAck();
                }
                index++;
            }
            printer.endTransfer(this, "INITCFGD");

            // Name block n is sent as 0x1D, then 'A'+n, then bytes 40n..40n+39 of the header, so
            // block 2 carries bytes 80 to 119 under letter 'C'.
            if (!fail) { // send the eight 40-byte name blocks
                for (index = 0; index < 8; index++) {
                    byte[] send = new byte[2 + 40];
                    send[0] = 0x1D;
                    send[1] = (byte) ('A' + index);
                    
                    System.arraycopy(data, 40 * index, send, 2, 40);
                    printer.sendBytesWith(send, true, context);
                }
            }
        } catch (Exception e) {
            // Any exception, including a bad group index or truncated data, is reported as failure
            // rather than thrown.
            fail = true;
        }
        return fail;
    }

    private boolean waitForAck() {
        
    	// Clears out a reply that is already waiting so the read below gets the reply to this
    	// prompt.
    	if(printer.getTransferStatus(this, "INITCFGD")!=0){
			printer.readBlock(this, "INITCFGD");
		}
    	printer.sendByteFor((byte) 15, context);
        while (!aborted && (printer.getTransferStatus(this, "INITCFGD") == 0))
            PpmUtils.pause(10);
        // An abort returns true, meaning failed, so sendConfigRecords stops sending after an
        // abort.
        if (aborted)
            return true;

        byte[] rawResult = printer.readBlock(this, "INITCFGD");
        // Only a first byte of 0x31 ('1') counts as success; any other byte means failure.
        return rawResult[0] != 0x31;
    }

    public int getByteCount() {
        return byteCount;
    }

    public void abort() {
        aborted = true;
    }

    public boolean isAborted() {
        return aborted;
    }

    public void cancel() {
        aborted = true;
    }

    public boolean parseRecords(byte[] data) {
        boolean result = data != null;
        if (result) {
            // The group digit indexes the array directly; a '9', which does not fit, or a non-digit
            // returns false.
            Vector[] grouped = new Vector[9]; // group 0 should always be null
            ConfigEntry ce;
            int index = ConfigurationHandler.HEADER_SIZE;
            while (index < data.length) {
                ce = new ConfigEntry();
                index = ce.parseRecord(data, index);
                try {
                    final int which = Integer.parseInt(ce.group);
                    if (which >= grouped.length) {
                        result = false;
                        break;
                    }
                    if (grouped[which] == null)
                        grouped[which] = new Vector<ConfigEntry>();
                    grouped[which].addElement(ce);
                } catch (NumberFormatException nfe) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    public Vector[] groupRecords(byte[] data) {
        Vector[] grouped = new Vector[9]; // group 0 should always be null
        ConfigEntry ce;
        int index = ConfigurationHandler.HEADER_SIZE;
        while (index < data.length) {
            ce = new ConfigEntry();
            index = ce.parseRecord(data, index);
            try {
                final int which = Integer.parseInt(ce.group);
                if (grouped[which] == null)
                    grouped[which] = new Vector<ConfigEntry>();
                grouped[which].addElement(ce);
            } catch (NumberFormatException nfe) {
            }
        }

        return grouped;
    }

    /**
     * An entry in the configuration records.
     */
    class ConfigEntry
    {
        public String raw = null;
        public String group = null;
        public String key = null;
        public String flags = null;
        public String value = null;
        public String unit = null;

        /**
         * Constructor for the Entry object
         */
        public ConfigEntry() {
        }

        /**
         * Parses a buffer for one configuration record.
         * 
         * @param data a raw configuration response
         * @param index the offset in data to start parsing
         * @return the index at which the next record starts
         */
        public int parseRecord(byte[] data, int index) {
            // The layout is 1 group byte, 8 skipped bytes, an 8-byte key, and then value and unit,
            // each ended by a space. Flags takes 2 bytes from inside the key area and is not
            // skipped past.
            int oldd = index;
            int chunkStart;

            group = new String(data, index++, 1);
            index += 8;
            key = new String(data, index, 8);
            index += 2;
            flags = new String(data, index, 2);

            chunkStart = index;
            // If no space follows, this runs past the end of the array and throws
            // ArrayIndexOutOfBounds.
            while (data[index] != 32)
                index++;
            value = new String(data, chunkStart, index++ - chunkStart);

            chunkStart = index;
            while (data[index] != 32)
                index++;
            unit = new String(data, chunkStart, index++ - chunkStart);

            // raw covers the whole record including both terminating spaces, so sending it back
            // unchanged reproduces the record.
            raw = new String(data, oldd, index - oldd);
            return index;
        }
    }
}

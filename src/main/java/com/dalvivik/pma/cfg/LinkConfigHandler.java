package com.dalvivik.pma.cfg;

import com.dalvivik.pma.util.Base64OutputStream;
import com.dalvivik.pma.util.PpmUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////
////
//  This is the main printer configuration handler.  It manages the
//  connection state, and configuration transactions with the printer
//  communication port.
////
////////////////////////////////////////////////////////////////////////
public class LinkConfigHandler implements com.dalvivik.pma.ctrlport.PortListener, com.dalvivik.pma.status.PrinterConstants {

    /**
     * Byte offset where the entry records start in the configuration data. The first 320 bytes
     * hold 8 names of 40 bytes each.
     */
    public static final int RECORD_START = 320;

    private com.dalvivik.pma.status.PrinterSession port;
    private int bytesReceived = 0;
    private boolean busy = false;
    private boolean stopped = false;
    private byte[] response = null;
    private byte[] nameData = null;
    private ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream(1024);
    private ByteArrayOutputStream nameBuffer = new ByteArrayOutputStream(1024);
    private Base64OutputStream lineBuffer = new Base64OutputStream();

    private Object callbackData = null;

    public LinkConfigHandler(com.dalvivik.pma.status.PrinterSession given_port) {
        port = given_port;
    }

    public LinkConfigHandler(com.dalvivik.pma.status.PrinterSession given_port, Object given_data_given_arg) {
        port = given_port;
        callbackData = given_data_given_arg;
    }

    public void markClosed(String given_channel) {
    }

    ////////////////////////////////////////////////////////////////////////
    ////
    //  This method is part of the com.dalvivik.pma.ctrlport.PortListener
    //  interface.  It is called when data is received from the printer
    //  communication port.
    ////
    ////////////////////////////////////////////////////////////////////////
    public void appendData(String given_channel, byte[] given_buffer) {
        // Each channel collects into its own buffer, so replies to different requests do not mix.
        if (given_channel.equals("INITCFGN")) {
            if (pumpUntilEnd(given_buffer, nameBuffer)) {
                nameData = nameBuffer.toByteArray();
                nameBuffer.reset();
            }
        } else if (given_channel.equals("INITCFGL")) {
            if (pumpUntilEnd(given_buffer, lineBuffer)) {
                // The line buffer is not reset, so any bytes already decoded stay in its contents.
                response = lineBuffer.getBuffer();
            }
        } else {
            if (pumpUntilEnd(given_buffer, responseBuffer)) {
                response = responseBuffer.toByteArray();
                responseBuffer.reset();
            }
        }
        // This counts every received byte, including the ACK and anything after it.
        bytesReceived += given_buffer.length;
    }

    ////////////////////////////////////////////////////////////////////////
    ////
    //  This method reads in bytes until an ACK is found.
    ////
    ////////////////////////////////////////////////////////////////////////
    private boolean pumpUntilEnd(byte[] given_buffer, OutputStream given_output_stream) {
        int i = 0;

        while (i < given_buffer.length) {
            byte b = given_buffer[i++];
      // Bytes after the first ACK in this chunk are discarded.
      if ( b == 6 ) return  true;  //ACK
            try {
                given_output_stream.write(b);
            } catch (IOException e) {
                System.out.println("LinkConfigHandler.handleStreamData (byte [] , OutputStream) - \n" + e);
            }
        }
        return false;
    }

    public void setPort(com.dalvivik.pma.status.PrinterSession given_arg) {
        port = given_arg;
    }

    public com.dalvivik.pma.status.PrinterSession getPrinter() {
        return port;
    }

    ///////////////////////////////////////////////////////////////////////////
    /////
    //   This fetches the configuration names into nameData.
    /////
    ///////////////////////////////////////////////////////////////////////////
    private void fetchConfigNames() {
        com.dalvivik.pma.ctrlport.ReaderThread reader = new com.dalvivik.pma.ctrlport.ReaderThread(this, "INITCFGN");

        reader.start();
        // Cleared after the reader starts; data that arrives in between would be lost.
        nameData = null;
    // The command goes out on INITCFGV while the names arrive on the INITCFGN reader.
    sendAndAwait("INITCFGV",new byte[]{23});
        // Polls every 50 ms and has no timeout; only abort or cancel ends the wait early.
        while (nameData == null && (stopped == false)) {
            PpmUtils.pause(50);
        }

        reader.cancel();
    }

    ////////////////////////////////////////////////////////////////////////
    ////
    //  This method sends a command and waits for a full response.  It
    //  creates a reader thread to monitor the given data channel and
    //  sends the given command to the printer.  Then it waits for the
    //  response buffer to be populated, or until it is aborted, finally
    //  it cancels the reader thread and returns.
    ////
    ////////////////////////////////////////////////////////////////////////
    private void sendAndAwait(String given_channel, byte[] given_command) {
        com.dalvivik.pma.ctrlport.ReaderThread reader = new com.dalvivik.pma.ctrlport.ReaderThread(this, given_channel);

        reader.start();
        // response is cleared before sending so a stale reply cannot end the wait.
        response = null;

        port.sendBytesTo(given_command, false, callbackData);

        while (response == null && (stopped == false)) {
            PpmUtils.pause(50);
        }
        reader.cancel();
    }

    ////////////////////////////////////////////////////////////////////////
    ////
    //  This method sends a request on the given channel without a parameter.
    ////
    ////////////////////////////////////////////////////////////////////////
    public byte[] requestData(String given_channel) {
        return sendRequest(given_channel, -1);
    }

    ////////////////////////////////////////////////////////////////////////
    ////
    //  This method returns the response from sending a command or sequence
    //  to the printer.  The channel argument identifies the request.
    ////
    ////////////////////////////////////////////////////////////////////////
    public byte[] sendRequest(String given_channel, int given_param) {
        // Only the wait-and-claim step is synchronized; callers queue up behind busy.
        synchronized (this) {
            while(busy && !stopped) PpmUtils.pause(50);
            busy = true;
        }//end sync(this)

        response = null;
        if( !stopped ){
          if (given_channel.equals("INITCFGS") ) {
            sendAndAwait(given_channel, new byte[]{'\006'});
        } else if (given_channel.equals("INITCFGV") ) {
            fetchConfigNames();
        } else if (given_channel.equals("INITCFGN")) {
            // Returns the names cached by the last INITCFGV fetch, or null if none has run.
            response = nameData;
        } else if (given_channel.equals("INITFEAT")) {
            sendAndAwait(given_channel, new byte[]{'\034'});
        } else if (given_channel.equals("INITCFGL")) {
            // Only the low byte of the parameter is sent, so 257 goes out as 1.
            sendAndAwait(given_channel, new byte[]{'\026', (byte) (given_param & 0xff)});
        } else if (given_channel.equals("INITRULD")) {
            sendAndAwait(given_channel, new byte[]{'\013', 'R'});
        }
      }//end if not stopped
        // busy is cleared even when stopped, so waiting callers can move on.
        busy = false;
        return response;
    }

    ////////////////////////////////////////////////////////////////////////
    ////
    //  This static method is a convenience to split the buffer of names
    //  into an array of strings.
    ////
    ////////////////////////////////////////////////////////////////////////
    public static String[] splitNames(byte[] given_names) {
        String[] names = new String[8];

        for (int i = 0; i < 8; i++) {
            // The input needs at least 320 bytes: 8 names of 40 bytes each. The leading "X" keeps
            // leading spaces through trim, and substring(1) then removes it, so only trailing
            // whitespace is cut.
            names[i] = new StringBuffer().append("X").append(new String(given_names, 40 * i, 40)).toString().trim().substring(1);
        }//end for
        return names;
    }//end splitNames

    ////////////////////////////////////////////////////////////////////////
    ////
    //  This method uploads a given byte array to the printer.  It breaks
    //  the data into manageable chunks and handles the ACK pacing sequence.
    ////
    ////////////////////////////////////////////////////////////////////////
    public boolean sendConfigData(byte[] given_arg) {
        boolean fault = false;

        try {
            Vector[] entries = parseEntries(given_arg);

            port.startTransfer(this, "INITCFGD");

            ByteArrayOutputStream buffer = new ByteArrayOutputStream(20480);

            // Slots 0 to 8 inclusive, matching the 9 vectors made by parseEntries.
            for (int i = 0; i <= 8 && !fault; i++) {
                if (entries[i] == null || entries[i].size() == 0) {
                    continue;
                }//end if
                // waitForAck returns true on a fault; the printer has to acknowledge before each
                // slot is sent.
                if ((fault = waitForAck()) == true) {
                    break;
                }//end if
                Enumeration items = entries[i].elements();

                while (items.hasMoreElements()) {
                    buffer.write(((Entry) items.nextElement()).text.getBytes());
                }//end while
                // Each slot goes as one block, followed by another ack wait.
                port.queueBytesTo(buffer.toByteArray(), callbackData);
                buffer.reset();
                fault = waitForAck();
            }//end for
            port.finishTransfer(this, "INITCFGD");
            if (!fault) {
                for (int i = 0; i < 8; i++) {
                    byte[] name = new byte[42];

                    // Name records are control byte 29, a slot letter from A to H, then 40 bytes
                    // of the name.
                    name[0] = 29;
                    name[1] = (byte) (i + 'A');
                    System.arraycopy(given_arg, i * 40, name, 2, 40);
                    port.sendBytesTo(name, true, callbackData);
                }//end for
            }//end if
    } catch (Exception e) {
            // Any exception, including malformed entry data, is reported as a fault.
            fault = true;
        }//end try-catch
        return fault;
    }//end sendConfigData

    ///////////////////////////////////////////////////////////////////////////
    /////
    //   This method tests for and processes an acknowledge coming from the
    //   printer.
    /////
    ///////////////////////////////////////////////////////////////////////////
    private boolean waitForAck() {
        // A pending reply is drained first so an old reply is not read as the new ACK.
        if (port.pollTransfer(this, "INITCFGD") != 0) {
            port.readTransfer(this, "INITCFGD");
        }
        port.sendByteTo((byte) '\017', callbackData);
        while (!stopped && port.pollTransfer(this, "INITCFGD") == 0) {
            PpmUtils.pause(10);
        }//end while
        // A reply starting with '1' means success. After a stop this returns false, so a stop
        // counts as no fault.
        return stopped ? false : port.readTransfer(this, "INITCFGD")[0] != '1';
    }//end waitForAck

    public int getBytesReceived() {
        return bytesReceived;
    }

    public void abort() {
        // Nothing clears this flag, so the handler stays stopped for good.
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    ////////////////////////////////////////////////////////////////////////
    /////
    //   This method stops any pending transaction.
    /////
    ////////////////////////////////////////////////////////////////////////
    public void cancel() {
        stopped = true;
    }

    ////////////////////////////////////////////////////////////////////////
    /////
    //  The method returns true if the given byte array is correctly
    //  formatted as configuration entry data.
    /////
    ////////////////////////////////////////////////////////////////////////
    public boolean isValidEntryData(byte[] given_data) {
        if (given_data == null) {
            return false;
        }//end if
        Vector[] memory = new Vector[9];
        int idx = RECORD_START;

        while (idx < given_data.length) {
            Entry e = new Entry();

            idx = e.parse(given_data, idx);
            try {
                // A slot digit is expected. A non-number fails validation, and a value outside 0
                // to 8 throws ArrayIndexOutOfBoundsException instead.
                int mem = Integer.parseInt(e.slotNumber);

                if (memory[mem] == null) {
                    memory[mem] = new Vector();
                }//end if
                memory[mem].addElement(e);
            } catch (NumberFormatException n) {
                return false;
            }//end try - catch
        }//end while
        return true;
    }//end isValidEntryData

    ////////////////////////////////////////////////////////////////////////
    /////
    //  This method takes a byte array of configuration data and
    //  organizes it into separate vectors for each memory slot.
    /////
    ////////////////////////////////////////////////////////////////////////
  public Vector[] parseEntries(byte[] given_data) {
        Vector[] memory = new Vector[9];
    int idx = RECORD_START;

        while (idx < given_data.length) {
            Entry e = new Entry();

            idx = e.parse(given_data, idx);
            try {
                // Entries whose slot is not a number are skipped silently.
                int mem = Integer.parseInt(e.slotNumber);

                if (memory[mem] == null) {
                    memory[mem] = new Vector<Object>();
                }//end if
                memory[mem].addElement(e);
            } catch (NumberFormatException n) {
            }//end try-catch
        }//end while
        return memory;
    }//end parseEntries

    class Entry {
        public String text = null;
        public String slotNumber = null;
        public String recordName = null;
        public String recordType = null;
        public String fieldOne = null;
        public String fieldTwo = null;

    public Entry() {
        }

        ////////////////////////////////////////////////////////////////////////
        ////
        //  This method is for parsing RAW CFG File data into Entry objects
        ////
        ////////////////////////////////////////////////////////////////////////
        public int parse(byte[] given_buffer, int given_index_arg) {
            int offsetR = given_index_arg;

            // The record layout is one slot character, then 8 bytes skipped, then the record name.
            slotNumber = new String(given_buffer, offsetR++, 1);
            offsetR += (5 + 1 + 2);  // skips to data position.
            recordName = new String(given_buffer, offsetR, 8);
            // Only 2 bytes are skipped, so the type overlaps the start of the 8-byte name.
            offsetR += 2;
            recordType = new String(given_buffer, offsetR, 2);
            int offsetR1 = offsetR;

            // Scans for a space with no bounds check; a record with no space throws
            // ArrayIndexOutOfBoundsException.
            while (given_buffer[offsetR] != '\040') {
                offsetR++;
            }//end while
            // fieldOne runs from the type position up to the first space, and offsetR steps past
            // that space.
            fieldOne = new String(given_buffer, offsetR1, offsetR++ - offsetR1);
            offsetR1 = offsetR;
            while (given_buffer[offsetR] != '\040') {
                offsetR++;
            }//end while
            fieldTwo = new String(given_buffer, offsetR1, offsetR++ - offsetR1);
            // The entry text spans the whole record including the trailing space, and that is what
            // gets uploaded.
            text = new String(given_buffer, given_index_arg, offsetR - given_index_arg);
            return offsetR;
        }//end parse
    }//end class Entry
}//end class LinkConfigHandler

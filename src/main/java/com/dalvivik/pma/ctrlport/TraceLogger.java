/*
 * Writes hex-and-ASCII trace lines for port traffic, controlled by the CTRLPORT_TRACE system
 * property. "off" (the default) disables tracing, "on" prints to standard output, and any other
 * value is used as a log file path. Each dump call writes rows of up to 16 bytes, each with a
 * timestamp and a direction prefix.
 */
package com.dalvivik.pma.ctrlport;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TraceLogger {
    /**
     * Static, so once any instance turns tracing on, every instance dumps, and an instance with no
     * file prints to standard output.
     */
    public static boolean enabled = false;
    BufferedWriter traceWriter = null;

    public TraceLogger() {
        String logName = System.getProperty("CTRLPORT_TRACE", "off");

        if(! logName.toLowerCase().equals("off")) {
            enabled = true;

            if(! logName.toLowerCase().equals("on")) {
                try {
                    // If the file cannot be opened, tracing stays on with no writer, so lines go
                    // to standard output instead.
                    traceWriter = new BufferedWriter(new FileWriter(logName));
                }
                catch(IOException e) {
                    System.out.println("Cannot open PMI trace log '" + logName + "'");
                }
            }
        }
    }

    public void dump(byte[] bytes, int nBytes, String prefix) {
        if(nBytes == 0 || ! enabled)
            return;

        String hexPart = "";
        String asciiPart = "";

        // One timestamp per call is shared by all of its rows, formatted as hours, minutes,
        // seconds and milliseconds.
        String timestamp = new SimpleDateFormat("HHmmssSSS").format(new Date());

        for(int p=0; p<nBytes; ++p) {
            int value = bytes[p] & 0xff;

            if(value < 0x10)
                hexPart += "0";

            hexPart += (Integer.toHexString(value) + " ");
           
            // The comparison is signed, so bytes 0x80 to 0xFF are negative and shown as '.'.
            if(bytes[p] >= 0x20)
                asciiPart += (char) bytes[p];
            else
                asciiPart += ".";

            if(p % 16 == 15 || p+1 == nBytes) {
                if(p + 1 == nBytes) {
                    // Pads the last row to 16 columns. With 5 bytes, p is 4, so 11 blanks of three
                    // spaces line the ASCII part up with full rows.
                    for(int q=0; q < 15 - (p % 16); ++q) {
                        hexPart += "   ";
                    }
                }

                if(traceWriter == null) {
                    System.out.println(timestamp + " " + prefix + hexPart + "(" + asciiPart + ")");
                }
                else {
                    try {
                        traceWriter.write(timestamp + " " + prefix + hexPart + "(" + asciiPart + ")" + "\n");
                    }
                    catch(IOException e) {
                    	System.out.println("Error writing PMI trace log");
                    }
                }

                hexPart = "";
                asciiPart = "";
            }
        }
    }

    /**
     * Dumps the whole array.
     */
    public void dump(byte[] bytes, String prefix) {
        dump(bytes, bytes.length, prefix);
    }
}

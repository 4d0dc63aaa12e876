package com.dalvivik.pma.ctrlport;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dumps PMI trace for debug purpose.
 * PMI trace is dumped when the system property CTRLPORT_TRACE is set.
 * <p>
 * It can be set as follow:
 * <ul>
 * <li>ON            Trace on the screen.
 * <li>filename      Trace into the filename.
 * <li>OFF           Trace disabled.
 * </ul>
 *
 */
public class PmaCtrlPortTrace {

	/**
	 * Static, so any instance that finds tracing on turns it on for every instance.
	 */
	public static boolean enabled = false;	
	BufferedWriter tracewriter = null;

/**
 * Constructor.
 */
	public PmaCtrlPortTrace () {		
		//PMI tracing is enabled via a Java system property.
		String prop = System.getProperty("CTRLPORT_TRACE", "off");

		// The property is matched without regard to case: "off" disables, "on" prints to the
		// console, and anything else is a file path.
		if (!prop.toLowerCase().equals("off")) {
			enabled = true;
			if (!prop.toLowerCase().equals("on")) {
				// If the file cannot be opened, tracing stays enabled and falls back to the
				// console because tracewriter stays null.
				try {
					tracewriter = new BufferedWriter (new FileWriter (prop));
				}
				catch (IOException ioe) {
					System.out.println ("Cannot open PMI trace log '" + prop + "'");
				}
			}
		}
	}  // end of PmaCtrlPortTrace

/**
 * Flush the trace output stream.
 */
	public void flush () {
		// Console tracing has no writer, so there is nothing to flush.
		if (tracewriter != null)
			try {
				tracewriter.flush();
			}
			catch (IOException ioe) {
				System.out.println ("Cannot flush PMI trace log");
			}
	}

/**
 * Trace a byte array in hex and ascii characters.
 * @param b Byte array to trace.
 * @param len Length to trace.
 * @param hdr Header to trace before the byte array.
 */
	public void putBytes (byte [] b, int len, String hdr) {
		// Each output line holds up to 16 bytes as hex followed by their characters in brackets.
		String hex = "";
		String chrs = "";

		// len must not exceed b.length, or indexing throws.
		if (len == 0 || !enabled)
			return;

		SimpleDateFormat sdf = new SimpleDateFormat ("HH:mm:ss:SSS");
		String date = sdf.format (new Date());
		for (int i=0; i<len; i++) {
			if ((b[i] & 0xff) < 0x10)
				hex += "0";
			hex += Integer.toHexString (b[i] & 0xff) + " ";

			// Bytes are signed, so values 0x80 and above are negative and print as '.' along with
			// control characters.
			if (b[i] >= 0x20)
				chrs += (char)b[i];
			else
				chrs += ".";

			if (i%16 == 15 || i+1 == len) {
				// Pads a short last line so the bracketed text lines up: with 5 bytes, i is 4 and
				// 11 blank groups of three spaces are added.
				if (i+1 == len)
					for (int j=0; j<15-(i%16); j++)
						hex += "   ";
				
				if (tracewriter == null)
					System.out.println (date + " " + hdr + hex + "(" + chrs + ")");
				else						
					try {
						tracewriter.write (date + " " + hdr + hex + "(" + chrs + ")\n");
					}
					catch (IOException ioe) {
						System.out.println ("Error writing PMI trace log");
					}
				// Buffers restart for the next group of 16.
				hex = "";
				chrs = "";
			}
		}
	}  // end of putBytes

/**
 * Trace a byte array in hex and ascii characters.
 * @param b Byte array to trace.
 * @param hdr Header to trace before the byte array.
 */
	public void putBytes (byte [] b, String hdr) {
		// Traces the whole array; an empty array prints nothing.
		putBytes (b, b.length, hdr);
	}
}

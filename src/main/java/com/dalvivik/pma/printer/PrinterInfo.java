package com.dalvivik.pma.printer;


import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.pdb.DownloadObserver;
import com.dalvivik.pma.ctrlport.ByteSink;
import com.dalvivik.pma.ctrlport.PortReaderThread;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JLabel;

/**
 * PrinterInfo provides a container to retrieve specific
 * information from a printer.
 */
public class PrinterInfo {

  /** Model name. */
  public String model         = "N/A";
  /** Firmware version. */
  public String version       = "N/A";
  /** Part number. */
  public String partNumber    = "N/A";
  /** Device serial number. */
  public String serialNumber  = "N/A";

  /** Horizontal resolution. */
  public int horizontalResolution = 0;
  /** Vertical resolution. */
  public int verticalResolution   = 0;
  /** DRAM size. */
  public int dramSize             = 0;
  /** Flash size. */
  public int flashSize            = 0;
  /** Flash available. */
  public int flashAvailable       = 0;
  /** Flash used. */
  public int flashUsed            = 0;
  /** EMC size. */
  public int emcSize              = 0;
  /** EMC available. */
  public int emcAvailable         = 0;
  /** EMC used. */
  public int emcUsed              = 0;
  /** Non-zero if the device has an RFID reader. */
  public int rfidPresent          = 0;
  /** Non-zero if the device has an ODV option. */
  public int odvPresent           = 0;
  /** Non-zero if the device has a NET interface. */
  public int netPresent           = 0;
  /** Non-zero if the device has an ENET interface. */
  public int enetPresent          = 0;
  /** Non-zero if the device has an XNET interface. */
  public int xnetPresent          = 0;
  /** Non-zero if the device has a WENET interface. */
  public int wenetPresent         = 0;
  /** Non-zero if the device has a WXNET interface. */
  public int wxnetPresent         = 0;
  /** Non-zero if the device has a CT interface. */
  public int ctPresent            = 0;
  /** Non-zero if the device has a GPIO interface. */
  public int gpioPresent          = 0;
  /** Non-zero if the device has an RTC. */
  public int rtcPresent           = 0;

  /** Vendor name. */
  public String vendor        = "N/A";


  /**
   * Populates this object with the tab separated info data
   * received from a printer.
   *
   * @param payload The data containing printer info.
   */

  private void parse(byte[] payload) {
    // Fields are assigned in wire order, so a short or malformed payload leaves every later field
    // at its "N/A" or 0 default while the earlier ones keep their parsed values.
    try {
      // The platform default charset decodes the bytes, and consecutive tabs are merged by
      // StringTokenizer, so an empty field shifts every later value one place to the left.
      StringTokenizer st = new StringTokenizer(new String(payload), "\t");

      this.model         = st.nextToken().trim();
      this.version       = st.nextToken().trim();
      this.partNumber    = st.nextToken().trim();
      this.serialNumber  = st.nextToken().trim();

      // Numeric fields are not trimmed, so a token with surrounding spaces throws
      // NumberFormatException and parsing stops here.
      this.horizontalResolution = Integer.parseInt(st.nextToken());
      this.verticalResolution   = Integer.parseInt(st.nextToken());
      this.dramSize             = Integer.parseInt(st.nextToken());
      this.flashSize            = Integer.parseInt(st.nextToken());
      this.flashAvailable       = Integer.parseInt(st.nextToken());
      this.flashUsed            = Integer.parseInt(st.nextToken());
      this.emcSize              = Integer.parseInt(st.nextToken());
      this.emcAvailable         = Integer.parseInt(st.nextToken());
      this.emcUsed              = Integer.parseInt(st.nextToken());

      // Each presence flag counts as true only when greater than zero, as toString tests it; a
      // negative value reads as "No".
      this.rfidPresent   = Integer.parseInt(st.nextToken());
      this.odvPresent    = Integer.parseInt(st.nextToken());
      this.netPresent    = Integer.parseInt(st.nextToken());
      this.enetPresent   = Integer.parseInt(st.nextToken());
      this.xnetPresent   = Integer.parseInt(st.nextToken());
      this.wenetPresent  = Integer.parseInt(st.nextToken());
      this.wxnetPresent  = Integer.parseInt(st.nextToken());
      this.ctPresent     = Integer.parseInt(st.nextToken());
      this.gpioPresent   = Integer.parseInt(st.nextToken());
      this.rtcPresent    = Integer.parseInt(st.nextToken());

      // Vendor is the last field, and any tokens after it are ignored.
      this.vendor        = st.nextToken().trim();
    }
    catch (NoSuchElementException e) {
      // intentionally blank
    }
    catch (Exception e) {
      // keep whatever was parsed so far
    }
} // end of parse

/**
   * Returns a string represenation of this object.
   *
   * @return A string representation of printer information.
   */
  public String toString() {
    String text;

    // Lines end in CRLF whatever the platform line separator is.
    text = "PrinterInfo\r\n";
    text += "---------------------------------------------\r\n";
    text += "Model        : " + this.model        + "\r\n";
    text += "Version      : " + this.version      + "\r\n";
    text += "Part Number  : " + this.partNumber   + "\r\n";
    text += "Serial Number: " + this.serialNumber + "\r\n";
    text += "Horz. Res.   : " + this.horizontalResolution + "\r\n";
    text += "Vert. Res.   : " + this.verticalResolution   + "\r\n";
    text += "DRam Size    : " + this.dramSize             + "\r\n";
    text += "Flash Size   : " + this.flashSize            + "\r\n";
    text += "Flash Avail. : " + this.flashAvailable       + "\r\n";
    text += "Flash Used   : " + this.flashUsed            + "\r\n";
    text += "EMC Size     : " + this.emcSize              + "\r\n";
    text += "EMC Avail.   : " + this.emcAvailable         + "\r\n";
    text += "EMC Used     : " + this.emcUsed              + "\r\n";
    text += "RFID Present : " + (this.rfidPresent > 0 ? "Yes" : "No") + "\r\n";
    text += "ODV Present  : " + (this.odvPresent > 0? "Yes" : "No") + "\r\n";
    text += "Net. Present : " + (this.netPresent > 0 ? "Yes" : "No") + "\r\n";
    text += "ENet. Present: " + (this.enetPresent > 0 ? "Yes" : "No") + "\r\n";
    text += "XNet. Present: " + (this.xnetPresent > 0 ? "Yes" : "No") + "\r\n";
    text += "WENet. Pres. : " + (this.wenetPresent > 0 ? "Yes" : "No") + "\r\n";
    text += "WXNet. Pres. : " + (this.wxnetPresent > 0 ? "Yes" : "No") + "\r\n";
    text += "CT  Present  : " + (this.ctPresent  > 0 ? "Yes" : "No") + "\r\n";
    text += "GPIO Present : " + (this.gpioPresent > 0 ? "Yes" : "No") + "\r\n";
    text += "RTC Present  : " + (this.rtcPresent > 0 ? "Yes" : "No") + "\r\n";

    text += "Vendor       : " + this.vendor       + "\r\n";

    return text;
  }

  /**
   * Create an information object instance filled with data
   * retrieved from the given printer.
   *
   * @param printer The printer to get information from.
   * @return A filled PrinterInfo object instance.
   */
  public static PrinterInfo queryPrinter(PrinterConnection printer) {
    // Passing null makes the two-argument form write its status text to a throwaway label.
    return queryPrinter(printer, null);
  } // end of queryPrinter



  /**
   * Create an information object instance filled with data
   * retrieved from the given printer.
   *
   * @param printer The printer to get information from.
   * @param status Optional feedback label.
   * @return A filled PrinterInfo object instance.
   */
  public static PrinterInfo queryPrinter(PrinterConnection printer,
                                         JLabel status) {
    // The object is created first so that callers always get a non-null result, holding defaults
    // when the query fails.
    PrinterInfo info = new PrinterInfo();

    // A private label lets the status updates below run without null checks.
    if (null == status) {
      status = new JLabel();
    }

    try {
      if (null == printer) throw new Exception("No printer supplied.");

      // go "online" and feedback our status
      DownloadObserver c = new DownloadObserver(printer);
      status.setText("Connecting to printer.");
      // This blocks with no timeout until the printer reports a connection, closes or halts.
      if (!c.waitForResult())
        throw new Exception("Could not Connect.");

      // make sure we have support
      if (!printer.hasFeature("PROFILER"))
        throw new Exception("Printer info request not supported.");

      // The sink must exist before the request is sent, otherwise the reply could arrive with
      // nothing to collect it.
      ByteSink sink = new ByteSink(printer, 255);
      PortReaderThread cmd = new PortReaderThread(sink, "INITINFO", 1000L);
      cmd.start();

      // Send the request command
      status.setText("Requesting printer info...");
      // The command string begins with the control character U+0015, written as an escape.
      printer.sendText("\u0015N");

      // This polls every 10 ms with no upper bound, so it relies on the sink eventually reporting
      // done.
      while (!sink.isDone()) {
        try { Thread.sleep(10L); } catch (Exception ee) { }
      }
      cmd.requestStop();
      // Detaching removes the observer registered by DownloadObserver, and it runs only on the
      // success path; an exception thrown earlier leaves that observer attached.
      c.detach();

      // attempt to parse data if any
      byte[]payload = sink.drain();
      if (null == payload)
        throw new Exception("No info data recieved.");
      status.setText("Info recieved.");

      // reject info data that is too short
      if (payload.length < 168)
        throw new Exception("Info data not valid.");

      // fill in information
      info.parse(payload);
    }

    // just pass on a general exception
    catch (Exception e) {
      // Every failure ends up only as label text, and the caller still receives the default-filled
      // object.
      status.setText(e.getMessage());
    }

    return info;
  } // end of queryPrinter

} // end of PrinterInfo class

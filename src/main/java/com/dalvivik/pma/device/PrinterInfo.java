/*
 * Asks a printer for its information stream, waits for the reply, checks it and parses its
 * tab-separated fields into public fields. readPrinterInfo drives this through a
 * DefaultStreamConsumer and a DefaultReader, then passes the buffer to readInfoFromBuf. toString
 * renders the result. Every field starts as "N/A" or 0 and keeps that value when data is missing
 * or invalid, so callers always get a usable object.
 */
package com.dalvivik.pma.device;

import com.dalvivik.pma.ctrlport.DefaultReader;
import com.dalvivik.pma.ctrlport.DefaultStreamConsumer;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This class represents printer data returned from the printer.
 * It groups the data read from the printer info stream.
 */

public class PrinterInfo {
  /**
   * A shared instance that holds only the initial defaults.
   */
  public static final PrinterInfo DEFAULTS = new PrinterInfo();

  public String model = "N/A";
  public String version = "N/A";
  public String partNumber = "N/A";
  public String serialNumber = "N/A";
  public int horzRes = 0;
  public int vertRes = 0;
  public int dramSize = 0;
  public int flashSize = 0;
  public int flashAvail = 0;
  public int flashUsed = 0;
  public int emcSize = 0;
  public int emcAvail = 0;
  public int emcUsed = 0;
  /**
   * The *Present fields are flags that toString treats as present when greater than zero.
   */
  public int rfidPresent = 0;
  public int odvPresent = 0;
  public int netPresent = 0;
  public int enetPresent = 0;
  public int xnetPresent = 0;
  public int wenetPresent = 0;
  public int wxnetPresent  = 0;
  public int ctPresent = 0;
  public int gpioPresent = 0;
  public int rtcPresent = 0;
  public String vendor = "N/A";

  /**
   * Takes a byte array from printer info stream
   * and parses out the tab separated data there.
   *
   * @param buf The Information Buffer
   */
  private void readInfoFromBuf(byte[] buf) {
    try {
      // The bytes are decoded with the platform default charset. StringTokenizer skips empty
      // tokens, so two tabs in a row collapse and every later value moves up one field.
      StringTokenizer tokens = new StringTokenizer(new String(buf), "\t");
      model = tokens.nextToken().trim();
      version = tokens.nextToken().trim();
      partNumber = tokens.nextToken().trim();
      serialNumber = tokens.nextToken().trim();
      // Numeric tokens are not trimmed, so a token such as " 300" throws NumberFormatException,
      // and parsing stops at that field.
      horzRes = Integer.parseInt(tokens.nextToken());
      vertRes = Integer.parseInt(tokens.nextToken());
      dramSize = Integer.parseInt(tokens.nextToken());
      flashSize = Integer.parseInt(tokens.nextToken());
      flashAvail = Integer.parseInt(tokens.nextToken());
      flashUsed = Integer.parseInt(tokens.nextToken());
      emcSize = Integer.parseInt(tokens.nextToken());
      emcAvail = Integer.parseInt(tokens.nextToken());
      emcUsed = Integer.parseInt(tokens.nextToken());
      rfidPresent = Integer.parseInt(tokens.nextToken());
      odvPresent = Integer.parseInt(tokens.nextToken());
      netPresent = Integer.parseInt(tokens.nextToken());
      enetPresent = Integer.parseInt(tokens.nextToken());
      xnetPresent = Integer.parseInt(tokens.nextToken());
      wenetPresent = Integer.parseInt(tokens.nextToken());
      wxnetPresent = Integer.parseInt(tokens.nextToken());
      ctPresent = Integer.parseInt(tokens.nextToken());
      gpioPresent = Integer.parseInt(tokens.nextToken());
      rtcPresent = Integer.parseInt(tokens.nextToken());
      vendor = tokens.nextToken().trim();
    } catch (NoSuchElementException ex) {
      // fewer tokens in the buffer than expected; keep what was read
    } catch (Exception ex) {
      // malformed values are ignored
    }
  }


  public String toString() {
    // Produces one "label: value" line per field, each ending in CRLF. Flags of zero or below
    // appear as "No".
    String result = "PrinterInfo\r\n";
    result += "---------------------------------------------\r\n";

    result += "Model        : " + model + "\r\n";
    result += "Version      : " + version + "\r\n";
    result += "Part Number  : " + partNumber + "\r\n";
    result += "Serial Number: " + serialNumber + "\r\n";
    result += "Horz. Res.   : " + horzRes + "\r\n";
    result += "Vert. Res.   : " + vertRes + "\r\n";
    result += "DRam Size    : " + dramSize + "\r\n";
    result += "Flash Size   : " + flashSize + "\r\n";
    result += "Flash Avail. : " + flashAvail + "\r\n";
    result += "Flash Used   : " + flashUsed + "\r\n";
    result += "EMC Size     : " + emcSize + "\r\n";
    result += "EMC Avail.   : " + emcAvail + "\r\n";
    result += "EMC Used     : " + emcUsed + "\r\n";
    result += "RFID Present : " + (rfidPresent > 0 ? "Yes" : "No") + "\r\n";
    result += "ODV Present  : " + (odvPresent > 0 ? "Yes" : "No") + "\r\n";
    result += "Net. Present : " + (netPresent > 0 ? "Yes" : "No") + "\r\n";
    result += "ENet. Present: " + (enetPresent > 0 ? "Yes" : "No") + "\r\n";
    result += "XNet. Present: " + (xnetPresent > 0 ? "Yes" : "No") + "\r\n";
    result += "WENet. Pres. : " + (wenetPresent > 0 ? "Yes" : "No") + "\r\n";
    result += "WXNet. Pres. : " + (wxnetPresent > 0 ? "Yes" : "No") + "\r\n";
    result += "CT  Present  : " + (ctPresent > 0 ? "Yes" : "No") + "\r\n";
    result += "GPIO Present : " + (gpioPresent > 0 ? "Yes" : "No") + "\r\n";
    result += "RTC Present  : " + (rtcPresent > 0 ? "Yes" : "No") + "\r\n";
    result += "Vendor       : " + vendor + "\r\n";

    return result;
  }


  /**
   * Static Method that reads printer info from a printer.
   *
   * @param printer The printer we want to read data from
   * @return A printer info object with the printer's data
   */

  protected static PrinterInfo readPrinterInfo(Printer printer) {
    
    // The method always returns this object, either filled in or left at its defaults. Every
    // failure below is thrown into the single catch, which reports it.
    PrinterInfo result = new PrinterInfo();

    try {
      // Many possible places to die here
      if (printer == null)
        throw new Exception("No printer supplied.");

      // Either of the two attributes is enough to allow the request.
      if (!printer.checkPrinterAttribute("PROFILER") && !printer.checkPrinterAttribute("PRTINFO"))
        throw new Exception("Printer info request not supported.");

      DefaultStreamConsumer consumer = new DefaultStreamConsumer(printer, 255);

      DefaultReader reader = new DefaultReader(consumer, "INITINFO", 1000L);

      // The reader starts before the command is sent, so it is already running when the printer
      // answers.
      reader.start();
      printer.sendCommand("\u0015N");

      // The wait ends only when the consumer reports completion, and this loop has no timeout of
      // its own. An interrupted sleep is ignored and the loop goes on polling every 10 ms.
      while (!consumer.isComplete()) {
        try {
          Thread.sleep(10);
        } catch (Exception javaException) {}
      }

      reader.dispose();

      byte[] infoBuf = consumer.getData();

      if (infoBuf == null)
        throw new Exception("No info data recieved.");

      // Buffers shorter than 168 bytes are rejected before parsing, so parsing only sees replies
      // at least that long.
      if (infoBuf.length < 168)
        throw new Exception("Info data not valid.");

      result.readInfoFromBuf(infoBuf);

    } catch (Exception ex) {
      // A null printer cannot take a status report, so in that case the failure is only shown by
      // the default result.
      if (printer != null)
        printer.setStatus(29, ex.getMessage(), 4);
    }

    return result;
  }
}

/*
 * Holds one printer's identity strings, resolutions, memory sizes and option-presence flags as
 * public fields. fetch checks that the session reports a PROFILER or PRTINFO status, starts a
 * query thread feeding a byte capture, sends the info request, and waits until the capture is
 * done. It then checks the reply's length and hands it to parseFields, which fills the fields in a
 * fixed order from tab-separated tokens. Any failure is posted to the session as a message, and
 * the returned object keeps whatever defaults were not overwritten. toString renders all fields as
 * a CRLF-separated text report.
 */
package com.dalvivik.pma.event;

import com.dalvivik.pma.ctrlport.ByteCapture;
import com.dalvivik.pma.ctrlport.QueryThread;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
* <p>Title: PrinterInfo</p>
* <p>Description: Implements a container for basic printer information such as
* printer model,  version, serial number, resolution, and memory.</p>
*/
public class PrinterInfo {
	/**
	 * Shared instance built with the defaults; fetch never writes to it, since each call returns a
	 * freshly constructed object.
	 */
	public static final PrinterInfo INSTANCE = new PrinterInfo();
    public String model;
    public String version;
    public String partNumber;
    public String serialNumber;
    public int    horizontalResolution;
    public int    verticalResolution;
    public int    dramSize;
    public int    flashSize;
    public int    flashAvailable;
    public int    flashUsed;
    public int    emcSize;
    public int    emcAvailable;
    public int    emcUsed;
    public int    rfidPresent;
    public int    odvPresent;
    public int    netPresent;
    public int    enetPresent;
    public int    xnetPresent;
    public int    wenetPresent;
    public int    wxnetPresent;
    public int    ctPresent;
    public int    gpioPresent;
    public int    rtcPresent;
    public String vendor;

    /**
     * These defaults are what callers see for every field that fetch or parseFields did not reach.
     */
    public PrinterInfo() {
        this.model            = "N/A";
        this.version          = "N/A";
        this.partNumber       = "N/A";
        this.serialNumber     = "N/A";
        this.horizontalResolution = 0;
        this.verticalResolution = 0;
        this.dramSize = 0;
        this.flashSize = 0;
        this.flashAvailable = 0;
        this.flashUsed = 0;
        this.emcSize= 0;
        this.emcAvailable = 0;
        this.emcUsed = 0;
        this.rfidPresent = 0;
        this.odvPresent  = 0;
        this.netPresent  = 0;
        this.enetPresent = 0;
        this.xnetPresent = 0;
        this.wenetPresent  = 0;
        this.wxnetPresent  = 0;
        this.ctPresent = 0;
        this.gpioPresent = 0;
        this.rtcPresent = 0;
        this.vendor = "N/A";
    }

    /**
     * Never returns null and never throws: every error, including a null session, is caught, so
     * callers must compare fields against the defaults to detect failure.
     */
    protected static PrinterInfo fetch(PrinterSession printer) {
        PrinterInfo info = new PrinterInfo();

        try {
            if (printer == null) {
                throw new Exception("No printer supplied.");
            }
            // Either status is enough; a session reporting neither is rejected before any command
            // is sent.
            if (!printer.hasStatus("PROFILER") && !printer.hasStatus("PRTINFO")) {
                throw new Exception("Printer info request not supported.");
            }

            // wait max 1 second for info data
            ByteCapture sink = new ByteCapture(printer, 0xFF);
            // The query thread is started before the command goes out, so it is already running
            // when the reply can first arrive.
            QueryThread query = new QueryThread(sink, "INITINFO", 1000);
            query.start();

            // request the printer info data
            printer.sendCommand("\025N");
            // Polls every 10 ms until the capture reports done; interruptions are swallowed, and
            // the loop has no timeout of its own, so it relies on the capture finishing.
            while (!sink.isDone()) {
                try {
                    Thread.sleep(10);
                }
                catch (Exception exception1) {
                }
            }
            // The query thread is stopped only after the capture is done, so the bytes are
            // complete before takeBytes is called.
            query.finish();

            // read fetched data
            byte[] data = sink.takeBytes();
            if (data == null) {
                throw new Exception("No info data recieved.");
            }

            // Replies under 168 bytes are rejected outright; longer ones are still parsed token by
            // token and may stop early inside parseFields.
            if (data.length < 168) {
                throw new Exception("Info data not valid.");
            }

            info.parseFields(data);
        }
        catch (Exception exception) {
            // With no session there is nowhere to report, so a null printer fails silently;
            // otherwise the exception text goes out as message type 29 with level 4.
            if (printer != null) {
                printer.postMessage(29, exception.getMessage(), 4);
            }
        }

        return info;
    }

    /**
     * Splits the reply, decoded with the platform charset, on tabs and assigns tokens in order.
     * StringTokenizer skips empty tokens, so two adjacent tabs do not leave a blank field but
     * shift all later values one place left. The first missing token or non-numeric value ends
     * parsing: fields already set keep their values and the rest keep their defaults. For example,
     * if the fifth token is "300x", model through serialNumber are filled and both resolutions
     * stay 0.
     */
    private void parseFields(byte[] data) {
        try {
            StringTokenizer tokens = new StringTokenizer(new String(data), "\t");
            this.model            = tokens.nextToken().trim();
            this.version          = tokens.nextToken().trim();
            this.partNumber       = tokens.nextToken().trim();
            this.serialNumber     = tokens.nextToken().trim();
            // Numeric tokens are not trimmed, so a value padded with spaces makes parseInt throw
            // and stops parsing at this field.
            this.horizontalResolution = Integer.parseInt(tokens.nextToken());
            this.verticalResolution = Integer.parseInt(tokens.nextToken());
            this.dramSize = Integer.parseInt(tokens.nextToken());
            this.flashSize = Integer.parseInt(tokens.nextToken());
            this.flashAvailable = Integer.parseInt(tokens.nextToken());
            this.flashUsed = Integer.parseInt(tokens.nextToken());
            this.emcSize= Integer.parseInt(tokens.nextToken());
            this.emcAvailable = Integer.parseInt(tokens.nextToken());
            this.emcUsed = Integer.parseInt(tokens.nextToken());
            this.rfidPresent = Integer.parseInt(tokens.nextToken());
            this.odvPresent = Integer.parseInt(tokens.nextToken());
            this.netPresent = Integer.parseInt(tokens.nextToken());
            this.enetPresent = Integer.parseInt(tokens.nextToken());
            this.xnetPresent = Integer.parseInt(tokens.nextToken());
            this.wenetPresent = Integer.parseInt(tokens.nextToken());
            this.wxnetPresent = Integer.parseInt(tokens.nextToken());
            this.ctPresent = Integer.parseInt(tokens.nextToken());
            this.gpioPresent = Integer.parseInt(tokens.nextToken());
            this.rtcPresent = Integer.parseInt(tokens.nextToken());
            // Vendor is the last token read; any tokens after it are ignored.
            this.vendor = tokens.nextToken().trim();
        }
        catch (NoSuchElementException exception) {}
        catch (Exception exception) {}
    }

    /**
     * Option flags print "Yes" for any positive value and "No" for zero or negative ones.
     */
    @Override
    public String toString() {
        String result = "PrinterInfo\r\n";
        result += "---------------------------------------------\r\n";
        result += "Model        : " + this.model + "\r\n";
        result += "Version      : " + this.version + "\r\n";
        result += "Part Number  : " + this.partNumber + "\r\n";
        result += "Serial Number: " + this.serialNumber + "\r\n";
        result += "Horz. Res.   : " + this.horizontalResolution + "\r\n";
        result += "Vert. Res.   : " + this.verticalResolution + "\r\n";
        result += "DRam Size    : " + this.dramSize + "\r\n";
        result += "Flash Size   : " + this.flashSize + "\r\n";
        result += "Flash Avail. : " + this.flashAvailable + "\r\n";
        result += "Flash Used   : " + this.flashUsed + "\r\n";
        result += "EMC Size     : " + this.emcSize+ "\r\n";
        result += "EMC Avail.   : " + this.emcAvailable + "\r\n";
        result += "EMC Used     : " + this.emcUsed + "\r\n";
        result += "RFID Present : " + (this.rfidPresent > 0 ? "Yes" : "No") + "\r\n";
        result += "ODV Present  : " + (this.odvPresent  > 0 ? "Yes" : "No") + "\r\n";
        result += "Net. Present : " + (this.netPresent  > 0 ? "Yes" : "No") + "\r\n";
        result += "ENet. Present: " + (this.enetPresent > 0 ? "Yes" : "No") + "\r\n";
        result += "XNet. Present: " + (this.xnetPresent > 0 ? "Yes" : "No") + "\r\n";
        result += "WENet. Pres. : " + (this.wenetPresent > 0 ? "Yes" : "No") + "\r\n";
        result += "WXNet. Pres. : " + (this.wxnetPresent > 0 ? "Yes" : "No") + "\r\n";
        result += "CT  Present  : " + (this.ctPresent > 0 ? "Yes" : "No") + "\r\n";
        result += "GPIO Present : " + (this.gpioPresent > 0 ? "Yes" : "No") + "\r\n";
        result += "RTC Present  : " + (this.rtcPresent > 0 ? "Yes" : "No") + "\r\n";
        result += "Vendor       : " + this.vendor + "\r\n";
        return result;
    }
}

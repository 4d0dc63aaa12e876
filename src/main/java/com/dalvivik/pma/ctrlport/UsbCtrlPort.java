/*
 * Control port that reaches a USB device through vendor requests. VendorSet carries writes and
 * connection commands, and VendorGet returns reads, the waiting byte count and a status block.
 * init opens the port and, only when the PNE side reports active, marks it connected and clears
 * both directions; closePort marks it disconnected. The code treats getState(2) as the port being
 * open and getState(1) as the device being ready for download.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.lib.io.CommPortIdentifier;
import com.dalvivik.lib.io.PortInUseException;
import com.dalvivik.lib.io.USBPort;
import com.dalvivik.pma.util.PpmUtils;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UsbCtrlPort extends DefaultCtrlPort
{
    public static final int PTX_VENDOR_REQUEST_PNE     = 0;
    public static final int PTX_VENDOR_REQUEST_GENERAL = 1;

    public static final int GET_PNE_ACTIVE = 0;
    public static final int GET_AVAILABLE  = 1;
    public static final int GET_READ       = 2;
    public static final int GET_STATUS     = 3;

    public static final int GET_GENERAL_SERIAL = 0;

    public static final int SET_WRITE = 0;
    public static final int SET_CLEAR_IN = 1;
    public static final int SET_CLEAR_OUT = 2;
    public static final int SET_CONNECTED = 3;
    
    /**
     * Levels read from the low four bits of status[3]; writeBytes compares against
     * BUFFER_HALF_FULL and BUFFER_NEAR_EMPTY.
     */
    private static final int BUFFER_EMPTY = 0;
    private static final int BUFFER_NEAR_EMPTY = 1;
    private static final int BUFFER_IN_USE = 2;
    private static final int BUFFER_HALF_FULL = 3;
    private static final int BUFFER_NEAR_FULL = 4;
    private static final int BUFFER_ABOUT_FULL = 5;
    private static final int BUFFER_FULL = 6;
    

    private CommPortIdentifier cpi = null;
    private USBPort usbPort = null;
    private byte[] status = new byte[]{(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00};
    
    /**
     * Any other port type leaves cpi null, and init then returns 1 without touching a port.
     */
    public UsbCtrlPort(CommPortIdentifier cpi)
    {
        // port type 6 is USB
        if (cpi != null && cpi.getPortType() == 6)
        {
            this.cpi = cpi;
        }
    }

    
    /**
     * Returns 0 once the port is open and connected, otherwise 1. On failure an open port is
     * closed and usbPort is cleared, so closePort skips it.
     */
    @Override
    public int init() throws Exception
    {
        if (this.cpi != null && cpi.getState(1) == Boolean.TRUE)
        {
            this.usbPort = (USBPort) cpi.getCommPort("UsbCtrlPort");
            if (openPort())
            {
                return 0;
            }
            else
            {
                if (cpi.getState(2) == Boolean.TRUE)
                {
                    usbPort.close();
                }
                this.usbPort = null;
            }
        }
        return 1;
    }
    
    /**
     * Exceptions from open or from the requests reach the caller. Returns FALSE, leaving the port
     * open, when the one-byte reply is missing or is not 0x01.
     */
    private Boolean openPort()
        throws PortInUseException, IOException
    {
        if (cpi.getState(2) == Boolean.FALSE)
        {
            usbPort.open();
        }
        byte[] rBuf = new byte[1];
        int bytesRead = usbPort.VendorGet(PTX_VENDOR_REQUEST_PNE, GET_PNE_ACTIVE, rBuf, 0, rBuf.length);
        if (bytesRead > 0 && rBuf[0] == (byte)0x01) // PNE is active
        {
            // Marks the host connected, then clears the device's in and out buffers so neither
            // direction holds leftover bytes.
            usbPort.VendorSet(PTX_VENDOR_REQUEST_PNE, SET_CONNECTED, new byte[]{(byte)0x01}, 0, 1);
            usbPort.VendorSet(PTX_VENDOR_REQUEST_PNE, SET_CLEAR_IN, null, 0, 0);            
            usbPort.VendorSet(PTX_VENDOR_REQUEST_PNE, SET_CLEAR_OUT, null, 0, 0);            
            return Boolean.TRUE;
        }
        else // PNE is inactive
        {
            return Boolean.FALSE;
        }
    }

    /**
     * Sends the disconnect flag before closing; if that request fails it is logged and the close
     * still happens. Returns false on every path.
     */
    @Override
    public boolean closePort()
    {
        if (this.usbPort != null)
        {
            if (cpi.getState(2) == Boolean.TRUE)
            {
                try {
                    usbPort.VendorSet(PTX_VENDOR_REQUEST_PNE, SET_CONNECTED, new byte[]{0}, 0, 1);
                }
                catch (IOException ex) {
                    Logger.getLogger(UsbCtrlPort.class.getName()).log(Level.SEVERE, null, ex);
                }
                usbPort.close();
            }
            this.usbPort = null;
        }

        if (trace!=null)
            trace.flush();

        return false;
    }

    /**
     * Writes are dropped silently while downloading or while the port is closed; null or empty
     * input throws only when the port is open.
     */
    @Override
    public void writeBytes(byte[] b, int retries) throws IOException
    {
        if (!isDownloading()) // don't write if pma is downloading.
        {
            if (cpi.getState(2) == Boolean.FALSE)
            {
                return; // do nothing
            }
            if (b != null && b.length != 0)
            {
                if (trace != null)
                {
                    // Bytes are traced before the write, so failed writes appear in the trace too.
                    trace.putBytes(b, ">  ");
                }
                usbPort.VendorGet(PTX_VENDOR_REQUEST_PNE, GET_STATUS, status, 0, status.length);
                // Throttles with hysteresis: once the level exceeds HALF_FULL (3), it polls every
                // 100 ms until the level falls to NEAR_EMPTY (1) or lower, so level 4 waits until
                // 1. An interrupt ends the wait and the write goes ahead.
                if ((status[3] & 0x0F) > BUFFER_HALF_FULL)
                {
                    while ((status[3] & 0x0F) > BUFFER_NEAR_EMPTY)
                    {
                        try
                        {
                            Thread.sleep(100);
                            usbPort.VendorGet(PTX_VENDOR_REQUEST_PNE, GET_STATUS, status, 0, status.length);
                        }
                        catch (InterruptedException ex)
                        {
                            Logger.getLogger(UsbCtrlPort.class.getName()).log(Level.SEVERE, null, ex);
                            break;
                        }
                    }
                }

                // A false result becomes an IOException, and the idle timer is left unchanged.
                if (usbPort.VendorSet(PTX_VENDOR_REQUEST_PNE, SET_WRITE, b, 0, b.length) == true)
                {
                    writeIdleStart = System.currentTimeMillis();
                }
                else
                {
                    throw new IOException("USB Write failure - VendorSet request failed!!");
                }
            }
            else
            {
                throw new IOException("USB Write failure - cannot write empty/null buffer!!");
            }
        }
    }
    
    /**
     * Reads a 4-byte big-endian count, so 00 00 01 02 gives 258. Returns 0 when the port is closed
     * or no reply comes back.
     */
    @Override
    public int available() throws IOException
    {
        if (this.cpi.getState(2) == Boolean.TRUE)
        {
            byte[] rBuf = new byte[4];
            int bytesRead = usbPort.VendorGet(PTX_VENDOR_REQUEST_PNE, GET_AVAILABLE, rBuf, 0, rBuf.length);            
            if (bytesRead > 0)
            {
                int available = ((rBuf[0] & 0xFF) << 24) + 
                                ((rBuf[1] & 0xFF) << 16) +
                                ((rBuf[2] & 0xFF) << 8) +
                                (rBuf[3] & 0xFF);
                return available;            
            }
        }
        return 0;
    }

    /**
     * 
     * @param b the byte array to read into
     * @return the number of bytes read
     */
    @Override
    public int readBytes(byte[] b)
    {
        // Stays -1 for a null or empty array or after an IOException, which is only printed. It is
        // 0 when the port is closed; otherwise it is the VendorGet count, and a positive count
        // restarts the read idle timer and is traced.
        int bytesRead = -1;
        if (cpi.getState(2))
        {
            try
            { // read directly into the array, no buffer needed
                if (b != null && b.length > 0)
                {
                    bytesRead = usbPort.VendorGet(PTX_VENDOR_REQUEST_PNE, GET_READ, b, 0, b.length);
                }
                if (bytesRead > 0)
                {
                    this.readIdleStart = System.currentTimeMillis();
                    if (this.trace != null)
                    {
                        this.trace.putBytes(b, bytesRead, "<  ");
                    }
                }
            }
            catch (IOException ex)
            {
                System.out.println("FH: ERROR in readBytes - " + ex.getMessage());
            }
        }
        else
        {
            bytesRead = 0;
        }
        return bytesRead;
    }

    @Override
    public boolean isReadyForDownload () {
        return (this.cpi.getState(1));
    }

    /**
     * Blocks, polling once a second with no time limit, until no download runs and getState(1) is
     * true. When a port object exists it then tries openPort up to five times, one second apart;
     * any return, TRUE or FALSE, ends the loop, and after five exceptions it returns without
     * error.
     */
    @Override
    public void reInit () throws Exception {
        System.out.print("FH: UsbCtrlPort.reInit(" + cpi.getDeviceId() + ") - ");
        System.out.print("bIsDownloading = " + (this.bIsDownloading?"true":"false"));
        while (this.bIsDownloading || !cpi.getState(1))
        {
            PpmUtils.pause(1000);
        }
        int maxRetry = 5;
        if (this.usbPort != null)
        {
            while (maxRetry > 0)
            {
                try
                {
                    openPort();
                    maxRetry = 0;
                }
                catch (Exception ex)
                {
                    System.out.print(", trying " + (maxRetry--) + " more times.");
                    PpmUtils.pause(1000);
                }
            }
        }
        else
        {
            // With no port object, falls back to the inherited reInit.
            super.reInit();
        }
        System.out.println("");
    }

    /**
     * Sends data through the port's output stream, bypassing the vendor write, the trace, the
     * download check and the throttling. Until the port is open it retries open once a second, and
     * it throws IOException as soon as getState(1) is not TRUE.
     */
    public void printData (byte[] data) throws IOException {
        while (cpi.getState(2) == Boolean.FALSE)
        {
            if (cpi.getState(1) != Boolean.TRUE)
            {
                throw new IOException("Device(" + cpi.getDeviceId() + ") not available for download.");
            }
            else
            {
                try
                {
                    usbPort.open();
                }
                catch (Throwable t)
                {
                    PpmUtils.pause(1000); // try again
                }
            }
        }
        usbPort.getOutputStream().write(data);
    }

}

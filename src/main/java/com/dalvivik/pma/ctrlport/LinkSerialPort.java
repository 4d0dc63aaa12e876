package com.dalvivik.pma.ctrlport;

import java.io.IOException;

/**
 * A serial control port.
 */
public class LinkSerialPort extends StreamPort {
    
    
    /**
     * Data members
     */
    protected PmaSerialSettings serialSettings;

    /**
     * The fields are copied out of the settings when the port is set, so later changes to those
     * settings do not reach the native calls until setPort is called again.
     */
    protected int portNum;

    protected int baudRate;

    protected int byteSize;

    protected int parity;

    protected int stopBits;

    protected boolean hardwareFlowCtrl;

    // Load the PmaSp library
    static {
        // Loading happens once when the class is initialised; if the library is missing, the class
        // cannot be used at all.
        System.loadLibrary("pmasp");
    }

    /**
     * Open the serial port.
     */
    public static native int OpenSerial(int portNum, int baudRate, int byteSize, int parity, int stopBits, boolean hardwareFlowCtrl);

    /**
     * Close the serial port.
     */
    public static native boolean CloseSerial(int portNum);

    /**
     * Read available bytes.
     */
    public static native int Read(int portNum, byte[] buf);

    /**
     * Write bytes.
     */
    public static native void Write(int portNum, byte[] buf);

    /**
     * Set port parameters.
     */
    public void setPort(PmaSerialSettings pmaSerial, boolean hardwareFlowCtrl) {
        this.serialSettings = pmaSerial;
        this.portNum = pmaSerial.portNum;
        this.baudRate = pmaSerial.baudRate;
        this.byteSize = pmaSerial.byteSize;
        this.parity = pmaSerial.parity;
        this.stopBits = pmaSerial.stopBits;
        this.hardwareFlowCtrl = hardwareFlowCtrl;
    }
    
    /**
     * Get the serial settings.
     *
     * @return PmaSerialSettings
     */
    public PmaSerialSettings getPort() {
        return this.serialSettings;
    }

    // -------------------------------------------
    
    /**
     * Close the serial port.
     */
    public boolean closePort() {
        boolean success = CloseSerial(portNum);
        return success;
    }

    /**
     * Initialize the port
     */
    public int init() {
        // The native result is returned as is; its meaning is decided by the native side.
        int id = OpenSerial(portNum, baudRate, byteSize, parity, stopBits, hardwareFlowCtrl);
        return id;
    }

    /**
     * Write bytes to the port.
     *
     * @throws IOException if any I/O error occurs.
     */
    public void writeBytes(byte[] list, int flags) throws IOException {
        // The data is logged and timestamped before the native write, so the write time is set
        // even if that write fails.
        hexLog.dump(list, ">  ");
        lastWriteTime = System.currentTimeMillis();
        Write(portNum, list);
    }

    /**
     * Receive data.
     */
    public int readBytes(byte[] list) {
        int available = Read(portNum, list);
        if (available != 0) {
            // The read time is only updated when the native read reports a non-zero count.
            lastReadTime = System.currentTimeMillis();
        }
        // The dump covers just the reported count of bytes, not the whole buffer.
        hexLog.dump(list, available, "<  ");
        return available;
    }

} // LinkSerialPort

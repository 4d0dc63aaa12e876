/*
 * Drives a serial control port through four native functions from the "pmasp" library, which the
 * static block loads when the class is initialised. setPort copies the port number and line
 * parameters out of a PmaSerialSettings object. init then opens the port with those copies, so
 * setPort must run first. Reads and writes pass through the inherited hex dumper and update the
 * inherited timestamps behind the idle getters.
 */
package com.dalvivik.pma.ctrlport;

import java.io.IOException;

/**
 * Provides control port functionality for serial connections.
 */
public class PmaSerialCtrlPort extends AbstractCtrlPort {

    static {
        // If the library cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the
        // class fails to initialise.
        System.loadLibrary("pmasp");
    }

    protected PmaSerialSettings serialSettings;

    protected int portNum;
    protected int baudRate;
    protected int byteSize;
    protected int parity;
    protected int stopBits;
    protected boolean hardwareFlowCtrl;

    public static native int OpenSerial(int portNum, int baudRate, int byteSize, int parity, int stopBits, boolean hardwareFlowCtrl);

    public static native boolean CloseSerial(int portop);

    public static native int Read(int port, byte[] outarray);

    public static native void Write(int port, byte[] output);

    /**
     * The values are copied here, so later changes to the settings object do not reach init or the
     * native calls until setPort runs again. getPort still returns the object itself.
     */
    public void setPort(PmaSerialSettings settings, boolean hardwareFlowCtrl) {
        this.serialSettings = settings;
        this.portNum = serialSettings.portNum;
        this.baudRate = serialSettings.baudRate;
        this.byteSize = serialSettings.byteSize;
        this.parity = serialSettings.parity;
        this.stopBits = serialSettings.stopBits;
        this.hardwareFlowCtrl = hardwareFlowCtrl;
    }

    @Override
    public PmaSerialSettings getPort() {
        return serialSettings;
    }

    @Override
    public boolean closePort() {
        return CloseSerial(portNum);
    }

    @Override
    public int init() {
        return OpenSerial(portNum, baudRate, byteSize, parity, stopBits, hardwareFlowCtrl);
    }

    @Override
    public void writeBytes(byte[] output, int maxAttempts) throws IOException {
        dumper.dump(output, ">  ");
        lastWriteTime = System.currentTimeMillis();
        Write(portNum, output);
    }

    @Override
    public int readBytes(byte[] buffer) {
        // Any nonzero result, negative included, updates the read time, while zero leaves it
        // unchanged.
        int bytesRead = Read(portNum, buffer);

        if (bytesRead != 0) {
            lastReadTime = System.currentTimeMillis();
        }
        dumper.dump(buffer, bytesRead, "<  ");
        return bytesRead;
    }
}

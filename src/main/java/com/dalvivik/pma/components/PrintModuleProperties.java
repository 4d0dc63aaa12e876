package com.dalvivik.pma.components;

import java.io.Serializable;

public class PrintModuleProperties implements Serializable {

    final static long serialVersionUID = -6841112541965528965L;

    /**
     * PrintModule only checks for NETWORK; COMMPORT, USB and any other value take the comm port
     * path.
     */
    public static final byte COMMPORT = 0;
    public static final byte NETWORK = 2;
    public static final byte USB = 3;

    public int type = COMMPORT;
    public String portName = "LPT1";
    public String usbName = "USB";
    public String shareName = "";
    public int parallelMode = 0;
    public int baudRate = 9600;
    public int dataBits = 8;
    public int parity = 0;
    public int stopBits = 1;
    public int flowContrl = 0;
    public String networkAddress = "127.0.0.1";
    public int networkPort = 9100;
    public boolean useDatabasePrinter = false;

    public PrintModuleProperties() {
    }
}

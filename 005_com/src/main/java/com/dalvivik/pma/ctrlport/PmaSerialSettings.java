/*
 * Holds the parameters for opening a serial port and converts them to and from a JDOM element.
 * Baud rate, byte size, parity and stop bits are stored as small index constants rather than
 * physical values, and are written to XML as the constants' names. The port number is written as
 * an int. Each of the four has a pair of static converters, set*Name from index to name and
 * get*Name from name to index, which the encoder and decoder use. PmaSerialCtrlPort.setPort reads
 * the fields directly, and its init passes them unchanged to the native open call.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.util.XmlUtils;

import java.io.Serializable;

import org.jdom.Element;

/**
 * Stores and encodes settings for a serial connection.
 */
public class PmaSerialSettings implements Serializable {

    // ---------------------------------------------------------------------------------------------------------------
    //  Data
    // ---------------------------------------------------------------------------------------------------------------
    // --------------------------------------------------------
    //  serialVersionUID
    // --------------------------------------------------------
    static final long serialVersionUID = -2226658403318531277L;

    // --------------------------------------------------------
    //  Parity settings
    // --------------------------------------------------------
    public static final int NOPARITY        = 0;
    /**
     * Parity indexes run from 0 to 2. Like the other line settings, they are ints that the setters
     * store without a range check.
     */
    public static final int ODDPARITY       = 1;
    public static final int EVENPARITY      = 2;

    // --------------------------------------------------------
    //  Baudrate settings
    // --------------------------------------------------------
    public static final int BAUD600         = 0;
    /**
     * Baud constants are positions 0 to 8, not rates. BAUD9600 is 4, so 4 rather than 9600 is what
     * OpenSerial receives.
     */
    public static final int BAUD1200        = 1;
    public static final int BAUD2400        = 2;
    public static final int BAUD4800        = 3;
    public static final int BAUD9600        = 4;
    public static final int BAUD19200       = 5;
    public static final int BAUD38400       = 6;
    public static final int BAUD57600       = 7;
    public static final int BAUD115K        = 8;

    // --------------------------------------------------------
    //  Stop bit settings
    // --------------------------------------------------------
    public static final int ONESTOPBIT      = 0;
    /**
     * Stop-bit indexes are 0 and 1. Any other value encodes to an empty name.
     */
    public static final int TWOSTOPBITS     = 1;

    // --------------------------------------------------------
    //  Byte Size settings
    // --------------------------------------------------------
    public static final int BYTELEN7        = 0;
    /**
     * Byte-size indexes are 0 for seven bits and 1 for eight.
     */
    public static final int BYTELEN8        = 1;

    // --------------------------------------------------------
    //  Serial Settings
    // --------------------------------------------------------
    protected int portNum                   = 0;
    /**
     * The defaults are port 0, BAUD9600, BYTELEN8, NOPARITY and ONESTOPBIT. decodeXmlElement
     * starts from these, and encodeXmlElement pairs each field with them.
     */
    protected int baudRate                  = BAUD9600;
    protected int byteSize                  = BYTELEN8;
    protected int parity                    = NOPARITY;
    protected int stopBits                  = ONESTOPBIT;

    // ---------------------------------------------------------------------------------------------------------------
    //  Protocol
    // ---------------------------------------------------------------------------------------------------------------
    // --------------------------------------------------------
    //  SerialSettings setters
    // --------------------------------------------------------
    public void setPortNum(int port) {
        portNum = port;
    }

    public int getPortNum() {
        return portNum;
    }

    /**
     * Expects one of the BAUD constants. Passing 9600 stores an index that setBaudRateName maps to
     * the empty string.
     */
    public void setBaudRate(int baudrate) {
        baudRate = baudrate;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setByteSize(int byteSize) {
        this.byteSize = byteSize;
    }

    public int getByteSize() {
        return byteSize;
    }

    public void setParity(int parity) {
        this.parity = parity;
    }

    public int getParity() {
        return parity;
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }

    public int getStopBits() {
        return stopBits;
    }

    // --------------------------------------------------------
    //  Name converters
    // --------------------------------------------------------
    public static String setBaudRateName(int baud) {
        // Switches from index to name. An index outside 0..8 matches no case and returns the empty
        // string.
        String name = "";

        switch (baud) {
            case BAUD600:
                name = "BAUD600";
                break;
            case BAUD1200:
                name = "BAUD1200";
                break;
            case BAUD2400:
                name = "BAUD2400";
                break;
            case BAUD4800:
                name = "BAUD4800";
                break;
            case BAUD9600:
                name = "BAUD9600";
                break;
            case BAUD19200:
                name = "BAUD19200";
                break;
            case BAUD38400:
                name = "BAUD38400";
                break;
            case BAUD57600:
                name = "BAUD57600";
                break;
            case BAUD115K:
                name = "BAUD115K";
                break;
        }
        return name;
    }

    /**
     * Exact, case-sensitive lookup of a name, returning its index. An unmatched name, including
     * "", returns -1, and a null name throws NullPointerException from equals.
     */
    public static int getBaudRateName(String baud) {
        int eIndex = -1;

        if      (baud.equals("BAUD600")) {
            eIndex = BAUD600;
        } else if (baud.equals("BAUD1200")) {
            eIndex = BAUD1200;
        } else if (baud.equals("BAUD2400")) {
            eIndex = BAUD2400;
        } else if (baud.equals("BAUD4800")) {
            eIndex = BAUD4800;
        } else if (baud.equals("BAUD9600")) {
            eIndex = BAUD9600;
        } else if (baud.equals("BAUD19200")) {
            eIndex = BAUD19200;
        } else if (baud.equals("BAUD38400")) {
            eIndex = BAUD38400;
        } else if (baud.equals("BAUD57600")) {
            eIndex = BAUD57600;
        } else if (baud.equals("BAUD115K")) {
            eIndex = BAUD115K;
        }
        return eIndex;
    }

    /**
     * Index to name for parity. Values outside 0..2 give the empty string.
     */
    public static String setParityName(int parity) {
        String name = "";

        switch (parity) {
            case NOPARITY:
                name = "NOPARITY";
                break;
            case ODDPARITY:
                name = "ODDPARITY";
                break;
            case EVENPARITY:
                name = "EVENPARITY";
                break;
        }
        return name;
    }

    /**
     * Name to index for parity, returning -1 when no name matches.
     */
    public static int getParityName(String parity) {
        int eIndex = -1;

        if      (parity.equals("NOPARITY")) {
            eIndex = NOPARITY;
        } else if (parity.equals("ODDPARITY"))  {
            eIndex = ODDPARITY;
        } else if (parity.equals("EVENPARITY"))  {
            eIndex = EVENPARITY;
        }
        return eIndex;
    }

    /**
     * Index to name for stop bits. Values other than 0 and 1 give the empty string.
     */
    public static String setStopBitsName(int stopBits) {
        String name = "";

        switch (stopBits) {
            case ONESTOPBIT:
                name = "ONESTOPBIT";
                break;
            case TWOSTOPBITS:
                name = "TWOSTOPBITS";
                break;
        }
        return name;
    }

    /**
     * Name to index for stop bits, returning -1 when no name matches.
     */
    public static int getStopBitsName(String stopBits) {
        int eIndex = -1;

        if      (stopBits.equals("ONESTOPBIT")) {
            eIndex = ONESTOPBIT;
        } else if (stopBits.equals("TWOSTOPBITS"))  {
            eIndex = TWOSTOPBITS;
        }
        return eIndex;
    }

    /**
     * Index to name for byte size. Values other than 0 and 1 give the empty string.
     */
    public static String setByteSizeName(int byteSize) {
        String name = "";

        switch (byteSize) {
            case BYTELEN7:
                name = "BYTELEN7";
                break;
            case BYTELEN8:
                name = "BYTELEN8";
                break;
        }
        return name;
    }

    /**
     * Name to index for byte size, returning -1 when no name matches.
     */
    public static int getByteSizeName(String byteSize) {
        int eIndex = -1;

        if      (byteSize.equals("BYTELEN7")) {
            eIndex = BYTELEN7;
        } else if (byteSize.equals("BYTELEN8"))  {
            eIndex = BYTELEN8;
        }
        return eIndex;
    }

    // ---------------------------------------------------------------------------------------------------------------
    //  XML Encoder/Decoder
    // ---------------------------------------------------------------------------------------------------------------
    public Element encodeXmlElement() {
        // A fresh instance supplies the default that each current value is paired with when it is
        // passed to XmlUtils.
        PmaSerialSettings defObj = new PmaSerialSettings();
        Element result = new Element("SerialSettings");

        // portNum goes out as a number. The other four go out as names, with both the current and
        // the default value passed through the same converter.
        XmlUtils.putInt(result,     "portNum",  portNum,                            defObj.portNum);
        XmlUtils.putString(result,  "baudRate", setBaudRateName(baudRate),          setBaudRateName(defObj.baudRate));
        XmlUtils.putString(result,  "byteSize", setByteSizeName(byteSize),          setByteSizeName(defObj.byteSize));
        XmlUtils.putString(result,  "parity",   setParityName(parity),              setParityName(defObj.parity));
        XmlUtils.putString(result,  "stopBits", setStopBitsName(stopBits),          setStopBitsName(defObj.stopBits));
        return result;
    }

    public static PmaSerialSettings decodeXmlElement(Element root) {
        PmaSerialSettings result = new PmaSerialSettings();
        // The element is looked up as a child of the given element. When it is missing, all five
        // fields keep their defaults.
        Element settingsElem = root.getChild("SerialSettings");

        if (settingsElem != null) {
            result.portNum  = XmlUtils.getInt(settingsElem,    "portNum",  result.portNum);
            // Each stored name is converted back to an index. "BAUD38400" becomes 6, while an
            // unmatched name such as "BAUD110" becomes -1, which later encodes back as the empty
            // string.
            result.baudRate = getBaudRateName(XmlUtils.getString(settingsElem, "baudRate", setBaudRateName(result.baudRate)));
            result.byteSize = getByteSizeName(XmlUtils.getString(settingsElem, "byteSize", setByteSizeName(result.byteSize)));
            result.parity   = getParityName(XmlUtils.getString(settingsElem, "parity",   setParityName(result.parity)));
            result.stopBits = getStopBitsName(XmlUtils.getString(settingsElem, "stopBits", setStopBitsName(result.stopBits)));
        }
        return result;
    }
}

package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.util.XmlAttributeUtil;

import java.io.Serializable;

import org.jdom.Element;

/**
 * Serial settings.
 */
public class PmaSerialSettings implements Serializable
{
    /**
     * Constant for Serializable class.
     */
    static final long serialVersionUID = -2226658403318531277L;

    /**
     * Parity constants.
     */
    public static final int NOPARITY = 0;
    /**
     * These constants are indexes rather than real parity values; XML stores them by name.
     */
    public static final int ODDPARITY = 1;
    public static final int EVENPARITY = 2;

    /**
     * Baud rate constants.
     */
    public static final int BAUD600 = 0;
    /**
     * Baud rates are indexes 0 to 8 and not bits per second, e.g. BAUD9600 is 4.
     */
    public static final int BAUD1200 = 1;
    public static final int BAUD2400 = 2;
    public static final int BAUD4800 = 3;
    public static final int BAUD9600 = 4;
    public static final int BAUD19200 = 5;
    public static final int BAUD38400 = 6;
    public static final int BAUD57600 = 7;
    public static final int BAUD115K = 8;

    /**
     * Stop bits constants.
     */
    public static final int ONESTOPBIT = 0;
    /**
     * Stop bits are indexes: 0 means one stop bit and 1 means two.
     */
    public static final int TWOSTOPBITS = 1;

    /**
     * Byte length constants.
     */
    public static final int BYTELEN7 = 0;
    /**
     * Byte lengths are indexes: 0 means 7 bits and 1 means 8.
     */
    public static final int BYTELEN8 = 1;

    /**
     * Data members
     */
    protected int portNum = 0;
    /**
     * These defaults decide which attributes encodeXmlElement leaves out.
     */
    protected int baudRate = BAUD9600;
    protected int byteSize = BYTELEN8;
    protected int parity = NOPARITY;
    protected int stopBits = ONESTOPBIT;

    /**
     * Constructor
     */
    public PmaSerialSettings()
    {
    }

    /**
     * This method sets the portNum field.
     *
     * @param portNum int
     */
    public void setPortNum(int portNum)
    {
        this.portNum = portNum;
    }

    /**
     * This method returns the portNum value.
     *
     * @return int
     */
    public int getPortNum()
    {
        return this.portNum;
    }

    /**
     * This method sets the baudRate field.
     *
     * @param baudRate int
     */
    public void setBaudRate(int baudRate)
    {
        this.baudRate = baudRate;
    }

    /**
     * This method returns the baudRate value.
     *
     * @return int
     */
    public int getBaudRate()
    {
        return this.baudRate;
    }

    /**
     * This method sets the byteSize field.
     *
     * @param byteSize int
     */
    public void setByteSize(int byteSize)
    {
        this.byteSize = byteSize;
    }

    /**
     * This method returns the byteSize value.
     *
     * @return int
     */
    public int getByteSize()
    {
        return this.byteSize;
    }

    /**
     * This method sets the parity field.
     *
     * @param parity int
     */
    public void setParity(int parity)
    {
        this.parity = parity;
    }

    /**
     * This method returns the parity value.
     *
     * @return int
     */
    public int getParity()
    {
        return this.parity;
    }

    /**
     * This method sets the stopBits field.
     *
     * @param stopBits int
     */
    public void setStopBits(int stopBits)
    {
        this.stopBits = stopBits;
    }

    /**
     * This method returns the stopBits value.
     *
     * @return int
     */
    public int getStopBits()
    {
        return this.stopBits;
    }

    /**
     * Get the name of a baud rate constant.
     * @param baudRate int
     * @return String, empty if unknown
     */
    public static String setBaudRateName(int baudRate)
    {
        String bRate = "";

        switch (baudRate) {

                case BAUD600:
                        bRate = "BAUD600";
                        break;

                case BAUD1200:
                        bRate = "BAUD1200";
                        break;

                case BAUD2400:
                        bRate = "BAUD2400";
                        break;

                case BAUD4800:
                        bRate = "BAUD4800";
                        break;

                case BAUD9600:
                        bRate = "BAUD9600";
                        break;

                case BAUD19200:
                        bRate = "BAUD19200";
                        break;

                case BAUD38400:
                        bRate = "BAUD38400";
                        break;

                case BAUD57600:
                        bRate = "BAUD57600";
                        break;

                case BAUD115K:
                        bRate = "BAUD115K";
                        break;

                default:
                        break;
        }
        return bRate;
    }

    /**
     * Get the baud rate constant for a name.
     * @param baudName String
     * @return int, -1 if unknown
     */
    public static int getBaudRateName(String baudName)
    {
        if (baudName.equals("BAUD600"))
                return BAUD600;
        if (baudName.equals("BAUD1200"))
                return BAUD1200;
        if (baudName.equals("BAUD2400"))
                return BAUD2400;
        if (baudName.equals("BAUD4800"))
                return BAUD4800;
        if (baudName.equals("BAUD9600"))
                return BAUD9600;
        if (baudName.equals("BAUD19200"))
                return BAUD19200;
        if (baudName.equals("BAUD38400"))
                return BAUD38400;
        if (baudName.equals("BAUD57600"))
                return BAUD57600;
        if (baudName.equals("BAUD115K"))
                return BAUD115K;

        // -1 is a sentinel here; decoding an unknown name stores -1 in the field as is.
        return -1;
    }

    /**
     * Get the name of a parity constant.
     * @param parity int
     * @return String, empty if unknown
     */
    public static String setParityName(int parity)
    {
        String prty = "";

        switch (parity) {

                case NOPARITY:
                        prty = "NOPARITY";
                        break;

                case ODDPARITY:
                        prty = "ODDPARITY";
                        break;

                case EVENPARITY:
                        prty = "EVENPARITY";
                        break;

                default:
                        break;
        }

        return prty;
    }

    /**
     * Get the parity constant for a name.
     * @param parityName String
     * @return int, -1 if unknown
     */
    public static int getParityName(String parityName)
    {
        if (parityName.equals("NOPARITY"))
                return NOPARITY;
        if (parityName.equals("ODDPARITY"))
                return ODDPARITY;
        if (parityName.equals("EVENPARITY"))
                return EVENPARITY;

        return -1;
    }

    /**
     * Get the name of a stop bits constant.
     * @param stopBits int
     * @return String, empty if unknown
     */
    public static String setStopBitsName(int stopBits)
    {
        String sBits = "";

        switch (stopBits) {

                 case ONESTOPBIT:
                        sBits = "ONESTOPBIT";
                        break;

                 case TWOSTOPBITS:
                        sBits = "TWOSTOPBITS";
                        break;

                 default:
                        break;
         }

        return sBits;
    }

    /**
     * Get the stop bits constant for a name.
     * @param stopBitsName String
     * @return int, -1 if unknown
     */
    public static int getStopBitsName(String stopBitsName)
    {
        if (stopBitsName.equals("ONESTOPBIT"))
                return ONESTOPBIT;
        if (stopBitsName.equals("TWOSTOPBITS"))
                return TWOSTOPBITS;

        return -1;
    }

    /**
     * Get the name of a byte length constant.
     * @param byteSize int
     * @return String, empty if unknown
     */
    public static String setByteSizeName(int byteSize)
    {
        String byteLength = "";

        switch (byteSize) {

              case BYTELEN7:
                byteLength = "BYTELEN7";
                break;

              case BYTELEN8:
                byteLength = "BYTELEN8";
                break;

                  default:
                break;
                  }

        return byteLength;
    }

    /**
     * Get the byte length constant for a name.
     * @param byteSizeName String
     * @return int, -1 if unknown
     */
    public static int getByteSizeName(String byteSizeName)
    {
        if (byteSizeName.equals("BYTELEN7"))
                return BYTELEN7;
        if (byteSizeName.equals("BYTELEN8"))
                return BYTELEN8;

        return -1;
    }

    /**
     * Encode the values that differ from the defaults as an xml element.
     *
     * @return Element
     */
    public Element encodeXmlElement()
    {
        // The defaults come from a fresh instance, so changing a field initialiser changes what
        // gets written.
        PmaSerialSettings dflt = new PmaSerialSettings();

       Element elem = new Element("SerialSettings");
        // The port number is the only value written as an integer; the others are written as
        // names.
        XmlAttributeUtil.setIntAttributeIfDifferent(elem, "portNum", this.portNum, dflt.portNum);
        XmlAttributeUtil.setStringAttributeIfDifferent(elem, "baudRate", setBaudRateName(this.baudRate),
            setBaudRateName(dflt.baudRate));
        XmlAttributeUtil.setStringAttributeIfDifferent(elem, "byteSize", setByteSizeName(this.byteSize),
            setByteSizeName(dflt.byteSize));
        XmlAttributeUtil.setStringAttributeIfDifferent(elem, "parity", setParityName(this.parity),
            setParityName(dflt.parity));
        XmlAttributeUtil.setStringAttributeIfDifferent(elem, "stopBits", setStopBitsName(this.stopBits),
            setStopBitsName(dflt.stopBits));

        return elem;
    }

    /**
     * Decode the settings from the child element of the given parent.
     *
     * @param parentElement Element
     * @return PmaSerialSettings
     */
    static public PmaSerialSettings decodeXmlElement(Element parentElement)
    {
        PmaSerialSettings item = new PmaSerialSettings();
        // With no SerialSettings child, the defaults are returned unchanged.
        Element elem = parentElement.getChild("SerialSettings");
        if (elem != null) {
            item.portNum = XmlAttributeUtil.getIntAttribute(elem, "portNum", item.portNum);
            // A missing attribute defaults to the current name, which decodes back to the same
            // constant; an unrecognised name becomes -1.
            item.baudRate = getBaudRateName(XmlAttributeUtil.getStringAttribute(elem, "baudRate", setBaudRateName(item.baudRate)));
            item.byteSize = getByteSizeName(XmlAttributeUtil.getStringAttribute(elem, "byteSize", setByteSizeName(item.byteSize)));
            item.parity = getParityName(XmlAttributeUtil.getStringAttribute(elem, "parity", setParityName(item.parity)));
            item.stopBits = getStopBitsName(XmlAttributeUtil.getStringAttribute(elem, "stopBits", setStopBitsName(item.stopBits)));
        }
        return item;
    }

}

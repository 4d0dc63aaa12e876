/*
 * Holds dial-up modem options and converts them to and from a JDOM element. The options are the
 * phone and call-back numbers, the dial-tone wait, call-back, status display, flow control and
 * dial method. Flow control and dial method are kept as int constants but written to XML as the
 * constants' names, through paired converters that map an int to a name and a name back to an int.
 * encodeXmlElement builds a "ModemProps" element, while decodeXmlElement looks for that element as
 * a child of the element it is given. The encoded element must therefore be attached to a parent
 * before it is decoded.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.util.XmlUtils;

import java.io.Serializable;

import org.jdom.Element;

public class ModemProperties implements Serializable {
    // ---------------------------------------------------------------------------------------------------------------
    //  Data
    // ---------------------------------------------------------------------------------------------------------------
    // --------------------------------------------------------
    //  serialVersionUID
    // --------------------------------------------------------
    static final long serialVersionUID = 9218563786423014850L;

    // --------------------------------------------------------
    //  Flow Controls
    // --------------------------------------------------------
    public static final int FC_NONE         = 0;
    /**
     * Flow-control constants run from 0 to 2. They are plain ints, and nothing checks a stored
     * value against them.
     */
    public static final int FC_XON_XOFF     = 1;
    public static final int FC_DTR_CTS      = 2;

    // --------------------------------------------------------
    // Dial Methods
    // --------------------------------------------------------
    public static final int DM_TONE         = 0;
    /**
     * Dial-method constants are 0 and 1. Any other value encodes to an empty name.
     */
    public static final int DM_PULSE        = 1;

    // --------------------------------------------------------
    //  Initialization parameters
    // --------------------------------------------------------
    protected String phoneNumber            = "";
    /**
     * The number strings default to empty, wait-for-dial-tone and show-status default to on, and
     * call-back defaults to off. decodeXmlElement starts from these same values.
     */
    protected String callBackNumber         = "";
    protected boolean waitForDialTone       = true;
    protected boolean enableCallBack        = false;
    protected boolean showStatus            = true;
    protected int flowControl               = FC_NONE;
    protected int dialMethod                = DM_TONE;

    // ---------------------------------------------------------------------------------------------------------------
    //  Protocol
    // ---------------------------------------------------------------------------------------------------------------
    // --------------------------------------------------------
    //  ModemProps setters
    // --------------------------------------------------------
    public void setWaitForDialTone(boolean wait) {
        waitForDialTone = wait;
    }

    public boolean getWaitForDialTone() {
        return waitForDialTone;
    }

    /**
     * No range check is done here: the value is stored as given, and encodeXmlElement turns
     * anything other than the three FC_ constants into an empty name.
     */
    public void setFlowControl(int flow) {
        flowControl = flow;
    }

    public int getFlowControl() {
        return flowControl;
    }

    public void setShowStatus(boolean show) {
        showStatus = show;
    }

    public boolean getShowStatus() {
        return showStatus;
    }

    public void setPhoneNumber(String number) {
        phoneNumber = number;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setCallBackNumber(String number) {
        callBackNumber = number;
    }

    public String getCallBackNumber() {
        return callBackNumber;
    }

    public void setEnableCallBack(boolean callback) {
        enableCallBack = callback;
    }

    public boolean getEnableCallBack() {
        return enableCallBack;
    }

    /**
     * Stored without checking. Only DM_TONE and DM_PULSE survive an encode/decode round trip.
     */
    public void setDialMethod(int method) {
        dialMethod = method;
    }

    public int getDialMethod() {
        return dialMethod;
    }

    // --------------------------------------------------------
    //  Name converters
    // --------------------------------------------------------
    public static String setDialMethodName(int dialMethod) {
        // Maps a dial-method constant to its name. An int other than DM_TONE or DM_PULSE matches
        // no case and yields the empty string.
        String name = "";

        switch (dialMethod) {
            case DM_TONE:
                name = "DM_TONE";
                break;
            case DM_PULSE:
                name = "DM_PULSE";
                break;
        }
        return name;
    }

    /**
     * Maps a flow-control name back to its constant by exact, case-sensitive match. Anything else,
     * including the empty string written for an unknown constant, yields -1. The argument must not
     * be null, because equals is called on it.
     */
    public static int getFlowControlName(String flowControl) {
        int flow = -1;

        if (flowControl.equals("FC_NONE")) {
            flow = FC_NONE;
        } else if (flowControl.equals("FC_XON_XOFF")) {
            flow = FC_XON_XOFF;
        } else if (flowControl.equals("FC_DTR_CTS")) {
            flow = FC_DTR_CTS;
        }
        return flow;
    }

    /**
     * Inverse of getFlowControlName: FC_XON_XOFF (1) gives "FC_XON_XOFF", and values outside 0..2
     * give the empty string.
     */
    public static String setFlowControlName(int flow) {
        String name = "";

        switch (flow) {
            case FC_NONE:
                name = "FC_NONE";
                break;
            case FC_XON_XOFF:
                name = "FC_XON_XOFF";
                break;
            case FC_DTR_CTS:
                name = "FC_DTR_CTS";
                break;
        }
        return name;
    }

    /**
     * Maps "DM_TONE" to 0 and "DM_PULSE" to 1. Any other name gives -1, and a null name throws
     * NullPointerException.
     */
    public static int getDialMethodName(String dialMethod) {
        int method = -1;

        if (dialMethod.equals("DM_TONE")) {
            method = DM_TONE;
        } else if (dialMethod.equals("DM_PULSE")) {
            method = DM_PULSE;
        }
        return method;
    }

    // ---------------------------------------------------------------------------------------------------------------
    //  XML Encoder/Decoder
    // ---------------------------------------------------------------------------------------------------------------
    public Element encodeXmlElement() {
        // A fresh instance supplies each field's default, which is passed to XmlUtils together
        // with the current value. The two enum fields pass both sides through the same name
        // converter, so they are compared as names.
        ModemProperties defObj = new ModemProperties();
        Element result = new Element("ModemProps");

        XmlUtils.putString(result,  "phoneNumber",      phoneNumber,                                defObj.phoneNumber);
        XmlUtils.putString(result,  "callBackNumber",   callBackNumber,                             defObj.callBackNumber);
        XmlUtils.putBoolean(result, "waitForDialTone",  waitForDialTone,                            defObj.waitForDialTone);
        XmlUtils.putBoolean(result, "enableCallBack",   enableCallBack,                             defObj.enableCallBack);
        XmlUtils.putBoolean(result, "showStatus",       showStatus,                                 defObj.showStatus);
        XmlUtils.putString(result,  "flowControl",      setFlowControlName(flowControl),            setFlowControlName(defObj.flowControl));
        XmlUtils.putString(result,  "dialMethod",       setDialMethodName(dialMethod),              setDialMethodName(defObj.dialMethod));
        return result;
    }

    public static ModemProperties decodeXmlElement(Element root) {
        // Fields start at their defaults and keep them when no ModemProps child exists. Each
        // default is also passed to XmlUtils as the fallback for its key.
        ModemProperties result = new ModemProperties();
        Element propsElem = root.getChild("ModemProps");

        if (propsElem != null) {
            result.phoneNumber      = XmlUtils.getString(propsElem,  "phoneNumber",     result.phoneNumber);
            result.callBackNumber   = XmlUtils.getString(propsElem,  "callBackNumber",  result.callBackNumber);
            result.waitForDialTone  = XmlUtils.getBoolean(propsElem, "waitForDialTone", result.waitForDialTone);
            result.enableCallBack   = XmlUtils.getBoolean(propsElem, "enableCallBack",  result.enableCallBack);
            result.showStatus       = XmlUtils.getBoolean(propsElem, "showStatus",      result.showStatus);
            // The stored name is converted back to an int, and a name that matches no constant
            // decodes to -1. Example: flowControl 7 encodes as "" and decodes as -1, not 7.
            result.flowControl      = getFlowControlName(XmlUtils.getString(propsElem,   "flowControl",     setFlowControlName(result.flowControl)));
            result.dialMethod       = getDialMethodName(XmlUtils.getString(propsElem,    "dialMethod",      setDialMethodName(result.dialMethod)));
        }
        return result;
    }
}

package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.util.XmlAttributeUtil;

import java.io.Serializable;

import org.jdom.Element;

/**
 * A modem connection.
 */
public class ModemProperties implements Serializable
{
    /**
     * Constant for Serializable class.
     */
    static final long serialVersionUID = 9218563786423014850L;

    /**
     * Flow control constants.
     */
    public static final int FC_NONE = 0;
    /**
     * These values are written to XML by name, through setFlowControlName, and not by number.
     */
    public static final int FC_XON_XOFF = 1;
    public static final int FC_DTR_CTS = 2;

    /**
     * Dial method constants
     */
    public static final int DM_TONE = 0;
    /**
     * Dial method values are also stored by name, through setDialMethodName.
     */
    public static final int DM_PULSE = 1;

    /**
     * Data members
     */
    protected String phoneNumber = "";
    protected String callBackNumber = "";
    protected boolean waitForDialTone = true;
    protected boolean enableCallBack = false;
    protected boolean showStatus = true;
    protected int flowControl = FC_NONE;
    protected int dialMethod = DM_TONE;

    /**
     * Constructor
     */
    public ModemProperties()
    {
    }

    /**
     * This method sets the waitForDialTone field.
     *
     * @param waitForDialTone boolean
     */
    public void setWaitForDialTone(boolean waitForDialTone)
    {
        this.waitForDialTone = waitForDialTone;
    }

    /**
    * This method returns the waitForDialTone value.
    *
    * @return boolean
    */
    public boolean getWaitForDialTone()
    {
        return this.waitForDialTone;
    }

    /**
     * This method sets the flowControl field.
     *
     * @param flowControl int
     */
    public void setFlowControl(int flowControl)
    {
        this.flowControl = flowControl;
    }

    /**
     * This method returns the flowControl value.
     *
     * @return int
     */
    public int getFlowControl()
    {
        return this.flowControl;
    }

    /**
     * This method sets the showStatus field.
     *
     * @param showStatus boolean
     */
    public void setShowStatus(boolean showStatus)
    {
        this.showStatus = showStatus;
    }

    /**
     * This method returns the showStatus value.
     *
     * @return boolean
     */
    public boolean getShowStatus()
    {
        return this.showStatus;
    }

    /**
     * This method sets the phoneNumber field.
     *
     * @param phoneNumber String
     */
    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    /**
     * This method returns the phoneNumber value.
     *
     * @return String
     */
    public String getPhoneNumber()
    {
        return this.phoneNumber;
    }

    /**
     * This method sets the callBackNumber field.
     *
     * @param callBackNumber String
     */
    public void setCallBackNumber(String callBackNumber)
    {
        this.callBackNumber = callBackNumber;
    }

    /**
     * This method returns the callBackNumber value.
     *
     * @return String
     */
    public String getCallBackNumber()
    {
        return this.callBackNumber;
    }

    /**
     * This method sets the enableCallBack field.
     *
     * @param enableCallBack boolean
     */
    public void setEnableCallBack(boolean enableCallBack)
    {
        this.enableCallBack = enableCallBack;
    }

    /**
     * This method returns the enableCallBack value.
     *
     * @return boolean
     */
    public boolean getEnableCallBack()
    {
        return this.enableCallBack;
    }

    /**
     * This method sets the dialMethod field.
     *
     * @param dialMethod int
     */
    public void setDialMethod(int dialMethod)
    {
        this.dialMethod = dialMethod;
    }

    /**
     * This method returns the dialMethod value.
     *
     * @return int
     */
    public int getDialMethod()
    {
        return this.dialMethod;
    }

    /**
     * Get the name of a dial method constant.
     * @param dialMethod int
     * @return String, empty if unknown
     */
    public static String setDialMethodName(int dialMethod)
    {
        String dMethod = "";

        switch (dialMethod) {

                case DM_TONE:
                        dMethod = "DM_TONE";
                        break;

                case DM_PULSE:
                        dMethod = "DM_PULSE";
                        break;

                default:
                        break;
        }
        return dMethod;
    }

    /**
     * Get the flow control constant for a name.
     * @param flowName String
     * @return int, -1 if unknown
     */
    public static int getFlowControlName(String flowName)
    {
        if (flowName.equals("FC_NONE"))
                return FC_NONE;
        if (flowName.equals("FC_XON_XOFF"))
                return FC_XON_XOFF;
        if (flowName.equals("FC_DTR_CTS"))
                return FC_DTR_CTS;

        return -1;
    }

    /**
     * Get the name of a flow control constant.
     * @param flowControl int
     * @return String, empty if unknown
     */
    public static String setFlowControlName(int flowControl)
    {
        // An unknown value yields "", which decodes back to -1 rather than to the default.
        String fControl = "";

        switch (flowControl) {

                case FC_NONE:
                        fControl = "FC_NONE";
                        break;

                case FC_XON_XOFF:
                        fControl = "FC_XON_XOFF";
                        break;

                case FC_DTR_CTS:
                        fControl = "FC_DTR_CTS";
                        break;

                default:
                        break;
        }
        return fControl;
    }

    /**
     * Get the dial method constant for a name.
     * @param flowName String
     * @return int, -1 if unknown
     */
    public static int getDialMethodName(String flowName)
    {
        if (flowName.equals("DM_TONE"))
                return DM_TONE;
        if (flowName.equals("DM_PULSE"))
                return DM_PULSE;

        return -1;
    }

    /**
     * Encode the values that differ from the defaults as an xml element.
     *
     * @return Element
     */
    public Element encodeXmlElement()
    {
        // A fresh instance supplies the defaults, so only fields that differ from them are
        // written.
        ModemProperties dflt = new ModemProperties();
        Element elem = new Element("ModemProps");
        XmlAttributeUtil.setStringAttributeIfDifferent(elem, "phoneNumber",  this.phoneNumber, dflt.phoneNumber);
        XmlAttributeUtil.setStringAttributeIfDifferent(elem, "callBackNumber",  this.callBackNumber, dflt.callBackNumber);
        XmlAttributeUtil.setBooleanAttributeIfDifferent(elem, "waitForDialTone",  this.waitForDialTone, dflt.waitForDialTone);
        XmlAttributeUtil.setBooleanAttributeIfDifferent(elem, "enableCallBack",  this.enableCallBack, dflt.enableCallBack);
        XmlAttributeUtil.setBooleanAttributeIfDifferent(elem, "showStatus",  this.showStatus, dflt.showStatus);
        XmlAttributeUtil.setStringAttributeIfDifferent(elem, "flowControl",  setFlowControlName(this.flowControl),
            setFlowControlName(dflt.flowControl));
        XmlAttributeUtil.setStringAttributeIfDifferent(elem, "dialMethod",  setDialMethodName(this.dialMethod),
            setDialMethodName(dflt.dialMethod));

        return elem;
    }

    /**
     * Decode the properties from the child element of the given parent.
     *
     * @param parentElement Element
     * @return ModemProperties
     */
    static public ModemProperties decodeXmlElement(Element parentElement)
    {
        ModemProperties item = new ModemProperties();
        // With no ModemProps child, every field keeps its default.
        Element elem = parentElement.getChild("ModemProps");
        if (elem != null) {
            item.phoneNumber = XmlAttributeUtil.getStringAttribute(elem, "phoneNumber", item.phoneNumber);
            item.callBackNumber = XmlAttributeUtil.getStringAttribute(elem, "callBackNumber", item.callBackNumber);
            item.waitForDialTone = XmlAttributeUtil.getBooleanAttribute(elem, "waitForDialTone", item.waitForDialTone);
            item.enableCallBack = XmlAttributeUtil.getBooleanAttribute(elem, "enableCallBack", item.enableCallBack);
            item.showStatus = XmlAttributeUtil.getBooleanAttribute(elem, "showStatus", item.showStatus);
            // A missing attribute falls back to the default's name, which round-trips back to the
            // default constant.
            item.flowControl = getFlowControlName(XmlAttributeUtil.getStringAttribute(elem, "flowControl",
                setFlowControlName(item.flowControl)));
            item.dialMethod = getDialMethodName(XmlAttributeUtil.getStringAttribute(elem, "dialMethod",
                setDialMethodName(item.dialMethod)));
        }
        return item;
    }
}

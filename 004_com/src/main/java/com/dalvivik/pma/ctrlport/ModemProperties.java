/*
 * Holds the settings of a dial-up modem link: phone and call-back numbers, the dial-tone wait,
 * call-back and status switches, and flow control and dial method as small int codes. Each code
 * set has a pair of static helpers, one naming a code and one parsing a name back, and the XML
 * methods store codes by those names. encodeXmlElement builds a ModemProps element, pairing each
 * value with the value of a freshly constructed default instance. decodeXmlElement looks for
 * ModemProps as a child of its argument, so the encoded element must be placed under a parent
 * before it can be read back.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.util.AttributeHelper;

import java.io.Serializable;

import org.jdom.Element;

public class ModemProperties implements Serializable {
  static final long serialVersionUID = 9218563786423014850L;

  // Flow control method
  public static final int FC_NONE = 0;
  public static final int FC_XON_XOFF = 1;
  public static final int FC_DTR_CTS = 2;

  // Modem Dialing method
  public static final int DM_TONE = 0;
  public static final int DM_PULSE = 1;

  /**
   * These initializers are the defaults that both XML methods compare against or fall back to, so
   * changing one changes what is written and what a missing attribute reads as.
   */
  protected String phoneNumber = "";
  protected String callBackNumber = "";
  protected boolean waitForDialTone = true;
  protected boolean enableCallBack = false;
  protected boolean showStatus = true;
  protected int flowControl = FC_NONE;
  protected int dialMethod = DM_TONE;

  public void setWaitForDialTone(boolean waitForDialTone) {
    this.waitForDialTone = waitForDialTone;
  }

  public boolean getWaitForDialTone() {
    return this.waitForDialTone;
  }

  public void setFlowControl(int flowControl) {
    this.flowControl = flowControl;
  }

  public int getFlowControl() {
    return this.flowControl;
  }

  public void setShowStatus(boolean showStatus) {
    this.showStatus = showStatus;
  }

  public boolean getShowStatus() {
    return this.showStatus;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public String getPhoneNumber() {
    return this.phoneNumber;
  }

  public void setCallBackNumber(String callBackNumber) {
    this.callBackNumber = callBackNumber;
  }

  public String getCallBackNumber() {
    return this.callBackNumber;
  }

  public void setEnableCallBack(boolean enableCallBack) {
    this.enableCallBack = enableCallBack;
  }

  public boolean getEnableCallBack() {
    return this.enableCallBack;
  }

  public void setDialMethod(int dialMethod) {
    this.dialMethod = dialMethod;
  }

  public int getDialMethod() {
    return this.dialMethod;
  }

  /**
   * Cases match by value, so the leading default is still taken only for an unlisted code; for
   * example, 5 gives an empty string.
   */
  public static String setDialMethodName(int method) {
    switch (method) {
    default:
      return "";
    case DM_TONE:
      return "DM_TONE";
    case DM_PULSE:
      return "DM_PULSE";
    }
  }

  /**
   * equals is called on the argument, so a null name throws NullPointerException; any unmatched
   * name, including an empty one, gives -1.
   */
  public static int getFlowControlName(String name) {
    if (name.equals("FC_NONE")) {
      return FC_NONE;
    } else if (name.equals("FC_XON_XOFF")) {
      return FC_XON_XOFF;
    } else if (name.equals("FC_DTR_CTS")) {
      return FC_DTR_CTS;
    } else
      return -1;

  }

  public static String setFlowControlName(int method) {
    switch (method) {
    default:
      return "";
    case FC_NONE:
      return "FC_NONE";
    case FC_XON_XOFF:
      return "FC_XON_XOFF";
    case FC_DTR_CTS:
      return "FC_DTR_CTS";
    }
  }

  public static int getDialMethodName(String name) {
    if (name.equals("DM_TONE")) {
      return DM_TONE;
    } else if (name.equals("DM_PULSE")) {
      return DM_PULSE;
    } else
      return -1;
  }

  public Element encodeXmlElement() {
    ModemProperties defaultProps = new ModemProperties();

    Element e = new Element("ModemProps");
    AttributeHelper.setStringIfChanged(e, "phoneNumber", this.phoneNumber, defaultProps.phoneNumber);
    AttributeHelper.setStringIfChanged(e, "callBackNumber", this.callBackNumber, defaultProps.callBackNumber);
    AttributeHelper.setBooleanIfChanged(e, "waitForDialTone", this.waitForDialTone, defaultProps.waitForDialTone);
    AttributeHelper.setBooleanIfChanged(e, "enableCallBack", this.enableCallBack, defaultProps.enableCallBack);
    AttributeHelper.setBooleanIfChanged(e, "showStatus", this.showStatus, defaultProps.showStatus);
    // Flow control and dial method are written as names, for example FC_XON_XOFF rather than 1,
    // and the default is converted the same way so both sides are strings.
    AttributeHelper.setStringIfChanged(e, "flowControl", setFlowControlName(this.flowControl), setFlowControlName(defaultProps.flowControl));
    AttributeHelper.setStringIfChanged(e, "dialMethod", setDialMethodName(this.dialMethod), setDialMethodName(defaultProps.dialMethod));

    return e;
  }

  public static ModemProperties decodeXmlElement(Element e) {
    ModemProperties props = new ModemProperties();

    // The argument is the parent element; without a ModemProps child, every field keeps its
    // default.
    e = e.getChild("ModemProps");

    if (e != null) {
      props.phoneNumber = AttributeHelper.getJdomString(e, "phoneNumber", props.phoneNumber);
      props.callBackNumber = AttributeHelper.getJdomString(e, "callBackNumber", props.callBackNumber);
      props.waitForDialTone = AttributeHelper.getJdomBoolean(e, "waitForDialTone", props.waitForDialTone);
      props.enableCallBack = AttributeHelper.getJdomBoolean(e, "enableCallBack", props.enableCallBack);
      props.showStatus = AttributeHelper.getJdomBoolean(e, "showStatus", props.showStatus);
      // The default code's name serves as the fallback and is parsed back, so a missing attribute
      // yields the default code again, while an unrecognized name yields -1.
      props.flowControl = getFlowControlName(AttributeHelper.getJdomString(e, "flowControl", setFlowControlName(props.flowControl)));
      props.dialMethod = getDialMethodName(AttributeHelper.getJdomString(e, "dialMethod", setDialMethodName(props.dialMethod)));
    }

    return props;
  }
}

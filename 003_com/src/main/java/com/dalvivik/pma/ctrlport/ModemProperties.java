package com.dalvivik.pma.ctrlport;

import java.io.Serializable;

/**
 * Contains flags and values pertaining to the modem
 */
public class ModemProperties
    implements Serializable
{
  /** Modem flow control method -- none */
  public static final int FC_NONE = 0;

  /** Modem flow control method -- XON/XOFF */
  public static final int FC_XON_XOFF = 1;

  /** Modem flow control method -- DTR/CTS */
  public static final int FC_DTR_CTS = 2;

  /** Modem dialing method -- tone */
  public static final int DM_TONE = 0;

  /** Modem dialing method -- pulse */
  public static final int DM_PULSE = 1;

  //-----------------------------------------------------------
  protected String phoneNumber = "";
  /**
   * Empty string, not null, so a freshly created instance can be read and compared without a null
   * check.
   */
  protected String callBackNumber = "";
  protected boolean waitForDialTone = true;
  protected boolean enableCallBack = false;
  protected boolean showStatus = true;
  /**
   * Holds one of the FC_ constants; the setter does not check the range, so any int can be stored.
   */
  protected int flowControl = FC_NONE;
  /**
   * Holds one of the DM_ constants; like flowControl, it is stored unchecked.
   */
  protected int dialMethod = DM_TONE;

  //-----------------------------------------------------------
  static final long serialVersionUID = 9218563786423014850L;

  //-----------------------------------------------------------
  /**
   * @param waitForDialTone
   *            boolean The waitForDialTone to set.
   * @uml.property name="waitForDialTone"
   */
  public void setWaitForDialTone(boolean waitForDialTone) {
    this.waitForDialTone = waitForDialTone;
  }

  /**
   * Returns whether we need to wait for a dial tone or not
   * 
   * @return boolean We need to wait for a dial tone or not.
   */
  public boolean getWaitForDialTone() {
    return waitForDialTone;
  }

  /**
   * @param flowControl
   *            int The flowControl to set.
   * @uml.property name="flowControl"
   */
  public void setFlowControl(int flowControl) {
    this.flowControl = flowControl;
  }

  /**
   * Returns which type of flow control we need to use
   * 
   * @return int The type of flow control we need to use.
   */
  public int getFlowControl() {
    return flowControl;
  }

  /**
   * @param showStatus
   *            boolean The showStatus to set.
   * @uml.property name="showStatus"
   */
  public void setShowStatus(boolean showStatus) {
    this.showStatus = showStatus;
  }

  /**
   * Returns whether to show modem status or not
   * 
   * @return boolean Whether to show modem status or not.
   */
  public boolean getShowStatus() {
    return showStatus;
  }

  /**
   * @param phoneNumber
   *            String The phoneNumber to set.
   * @uml.property name="phoneNumber"
   */
  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  /**
   * Returns the phone number of this modem
   * 
   * @return String The phone number of this modem.
   */
  public String getPhoneNumber() {
    return phoneNumber;
  }

  /**
   * @param callBackNumber
   *            String The callBackNumber to set.
   * @uml.property name="callBackNumber"
   */
  public void setCallBackNumber(String callBackNumber) {
    this.callBackNumber = callBackNumber;
  }

  /**
   * Gets the number the modem needs to call back on
   * 
   * @return String The number the modem needs to call back on.
   */
  public String getCallBackNumber() {
    return callBackNumber;
  }

  /**
   * @param enableCallBack
   *            boolean The enableCallBack to set.
   * @uml.property name="enableCallBack"
   */
  public void setEnableCallBack(boolean enableCallBack) {
    this.enableCallBack = enableCallBack;
  }

  /**
   * Whether callback is enabled
   * 
   * @return boolean Whether callback is enabled.
   */
  public boolean getEnableCallBack() {
    return enableCallBack;
  }

  /**
   * @param dialMethod
   *            int The dialMethod to set.
   * @uml.property name="dialMethod"
   */
  public void setDialMethod(int dialMethod) {
    this.dialMethod = dialMethod;
  }

  /**
   * Returns which type of dial method is being used
   * 
   * @return int The type of dial method is being used.
   */
  public int getDialMethod() {
    return dialMethod;
  }

  /**
   * Returns the name of a numeric modem dial method value.
   * 
   * @param value
   *            A numeric modem dial method.
   * @return String The name of the numeric modem dial method.
   */
  public static String setDialMethodName(int value) {
    // Despite its name, this maps a number to a name; it is the inverse of getDialMethodName.
    // Example: 1 gives "DM_PULSE".
    switch (value) {
    case ModemProperties.DM_PULSE:
      return "DM_PULSE";
    case ModemProperties.DM_TONE:
      return "DM_TONE";
    }
    // An unknown value yields an empty string rather than an exception.
    return "";
  }

  /**
   * Returns the numeric flow control value associated with a flow control name.
   * 
   * @param name
   *            A flow control name.
   * @return The numeric flow control value associated with the flow control
   *         name.
   */
  public static int getFlowControlName(String name) {
    // Matching is exact and case sensitive; "fc_none" does not match. A null name throws
    // NullPointerException.
    if (name.equals("FC_NONE")) {
      return ModemProperties.FC_NONE;
    }
    if (name.equals("FC_XON_XOFF")) {
      return ModemProperties.FC_XON_XOFF;
    }
    if (name.equals("FC_DTR_CTS")) {
      return ModemProperties.FC_DTR_CTS;
    }
    // Returns -1 for an unknown name, a value no FC_ constant uses, so callers can tell it from a
    // real choice.
    return -1;
  }

  /**
   * Returns the name of a numeric modem flow control value.
   * 
   * @param value
   *            A numeric modem flow control.
   * @return String The name of the numeric modem flow control.
   */
  public static String setFlowControlName(int value) {
    // The inverse of getFlowControlName; the two must be kept in step when a method is added.
    switch (value) {
    case ModemProperties.FC_DTR_CTS:
      return "FC_DTR_CTS";
    case ModemProperties.FC_NONE:
      return "FC_NONE";
    case ModemProperties.FC_XON_XOFF:
      return "FC_XON_XOFF";
    }
    return "";
  }

  /**
   * Returns the numeric modem dial method value associated with a modem dial
   * method name.
   * 
   * @param name
   *            A dial method name.
   * @return The numeric modem dial method value associated with the modem dial
   *         method name.
   */
  public static int getDialMethodName(String name) {
    // Case sensitive, and a null name throws NullPointerException.
    if (name.equals("DM_TONE")) {
      return ModemProperties.DM_TONE;
    }
    if (name.equals("DM_PULSE")) {
      return ModemProperties.DM_PULSE;
    }
    // Returns -1 for an unknown name; 0 would be read as DM_TONE.
    return -1;
  }
}

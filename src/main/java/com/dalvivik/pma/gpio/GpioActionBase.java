/*
 * Common state for GPIO actions: the action type (pulse, level, toggle or repeated pulse), an
 * index, a latched state and an enabled flag. isEnabled overrides the flag when the inherited
 * isSupported reports TYPE_LEVEL.
 */
package com.dalvivik.pma.gpio;

abstract class GpioActionBase extends GpioBaseEntity implements Cloneable
{
  public static final int TYPE_MASK = 0xf0000000;
  public static final int TYPE_PULSE = 0;
  public static final int TYPE_LEVEL = 1;
  public static final int TYPE_TOGGLE = 2;
  public static final int TYPE_REPEATED_PULSE = 3;

  public static final String ACTION_NAMES[] = { "Deactivate",
                                                "Activate",
                                                "Apply Pulse",
                                                "Apply Repeated Pulse" };

  public int actionType = TYPE_PULSE;
  public int actionIndex = 0;

  /**
   * Protected so subclasses can set it; this class only reads it.
   */
  protected boolean latched = false;
  private boolean enabledFlag = true;

  public boolean isLatched()
  {
    return latched;
  } //isLatched

  public void setEnabledFlag(boolean state)
  {
    enabledFlag = state;
  } //setEnabledFlag

  public boolean isEnabled()
  {
    // When isSupported returns TYPE_LEVEL, the action reports disabled whatever setEnabledFlag
    // stored.
    return isSupported() == TYPE_LEVEL ?
           false :
           enabledFlag;
  } //isEnabled

  public int getActionType()
  {
    return actionType;
  } //getActionType

  public void setActionType(int type)
  {
    // No range check is made, so any int is stored as the type.
    actionType = type;
  } //setActionType

} //GpioActionBase

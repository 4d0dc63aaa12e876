/*
 * Holds the settings shared by every action on an entity: an action code, a delay, an inverted
 * flag and an enabled flag. It also defines the four mode constants, and MODE_NAMES gives their
 * display texts indexed by those constants.
 */
package com.dalvivik.pma.gpio;

abstract class GpioAction extends DisplayItem implements Cloneable {

  public final static int MODE_MASK = 0xf0000000;

  public final static int MODE_DEACTIVATE = 0;

  public final static int MODE_ACTIVATE = 1;

  public final static int MODE_PULSE = 2;

  public final static int MODE_REPEATED_PULSE = 3;

  public final static String[] MODE_NAMES = new String[] { "Deactivate",
      "Activate", "Apply Pulse", "Apply Repeated Pulse" };

  /** integer representing the specific action to be taken on an entity */
  public int action;

  public int delay;

  protected boolean inverted;

  /** disables the action unless the state is 1 */
  private boolean enabledFlag;

  GpioAction() {
    super();
    action = 0;
    delay = 0;
    inverted = false;
    enabledFlag = true;
  }

  public boolean isInverted() {
    return inverted;
  }

  public void setEnabledFlag(boolean newValue) {
    enabledFlag = newValue;
  }

  /**
   * Any entity whose getState() returns 1 is reported as disabled, whatever enabledFlag holds.
   * Otherwise enabledFlag decides, and the constructor starts it at true.
   */
  public boolean isEnabled() {
    if (getState() == 1) {
      return false;
    }
    else {
      return enabledFlag;
    }
  }

  public int getAction() {
    return action;
  }

  public void setAction(int newValue) {
    action = newValue;
  }

}

package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * OnlineLedState contains high-level commands to turn off, on, or blink the
 * Online/Pause Led/Lamp.
 */
public class OnlineLedState
    extends FlaggedAction {

  /** Turn Online/Pause LED off */
  public int STATE_OFF3 = 0;
  /** Turn Online/Pause LED on */
  public int STATE_ON3 = 1;
  /** Blink Online/Pause LED */
  public int STATE_BLINK = 2;
  /** Default state */
  public int STATE_DEFAULT = STATE_ON3;
  /**
   * Indexed by state, so entries must stay in the order of the STATE_ constants: 0 Off, 1 On, 2
   * Blink.
   */
  private String[] stateNames = {
      "Off", "On", "Blink"};

  /**
   * The state value stores the state of the Online/Pause LED as highly defined
   * Macro Level Commands.
   */
  private int state = STATE_OFF3;
  /**
   * The option defaults to STATE_DEFAULT.
   */
  private int option = STATE_DEFAULT;

  /** Creates entity */
  public OnlineLedState() {
    super("Blink", 19);
    hasParameters = true;
  }

  /** {@inheritDoc} */
  public void setState(int newState) {
    // Out-of-range values are clamped rather than rejected, which keeps state a valid index into
    // stateNames; for example -3 becomes 0 and 7 becomes 2.
    if (newState < STATE_OFF3) {
      newState = STATE_OFF3;
    }
    else if (newState > STATE_BLINK) {
      newState = STATE_BLINK;
    }
    state = newState;
  }

  /** {@inheritDoc} */
  public int getMissingRef() {
    return state;
  }

  /** {@inheritDoc} */
  public void setOption(int option) {
    this.option = option;
  }

  /**
   * Get the option
   */
  public int getOption() {
    return option;
  }

  /** {@inheritDoc} */
  public String getInfo() {
    return " Set state for \u0100Online Led/Lamp\u0100 to \u0100" + stateNames[state] + '\u0100';
  }

  /** {@inheritDoc} */
  public GpioEntity read(DataInputStream in) throws IOException {
    OnlineLedState result = new OnlineLedState();
    // The state byte is sign-extended, so bytes 0x80 and above arrive negative and are clamped to
    // Off.
    result.setState(in.readByte());
    result.setOption(in.readInt());
    return result;
  }

  /** {@inheritDoc} */
  public void write(DataOutputStream out) throws IOException {
    // The record layout is short 0, int id, short 5, byte state, int option; the 5 equals the body
    // length, one state byte plus four option bytes. read() consumes only the state and option.
    out.writeShort(0);
    out.writeInt(id);
    out.writeShort(5);
    out.writeByte(state);
    out.writeInt(option);
  }

}

package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class PrintTaskAction defines methods for working with
 * the PrintTaskAction GPIO object.
 * <pre>
 * struct Task_State
 * {
 *   uint8_t  state;
 *   uint32_t duration;
 * } __attribute__ ((packed));
 * </pre>
 */
public class PrintTaskAction extends AgmAction {

  public int STATE_OFF      = 0;
  public int STATE_ON       = 1;
  public int STATE_BLINK    = 2;
  public int DEFAULT_DURATION = 1;

  /**
   * describe() indexes this array with state, which setState keeps within 0..2.
   */
  private String[] STATE_LABELS = { "Off", "On", "Blink" };

  private int state = STATE_OFF;
  private int duration = DEFAULT_DURATION;

  /**
   * Constructor
   */
  public PrintTaskAction() {
    super("Blink", 19);
    hasParameters = true;
  }
  /**
   * Set the state
   * @param int
   */
  public void setState(int t) {
    state = t;
    // Out-of-range values are clamped to Off or Blink, not rejected.
    if(t < STATE_OFF)
      state = STATE_OFF;
    else if(t > STATE_BLINK)
      state = STATE_BLINK;
  }
  /**
   * Get the state
   * @return int
   */
  public int getState() {
    return state;
  }
  /**
   * Set the duration
   * @param int
   */
  public void setDuration(int t) {
    duration = t;
  }
  /**
   * Get the duration
   * @return int
   */
  public int getDuration() {
    return duration;
  }
  /**
   * Return string description of the action.
   */
  public String getInfo() {
    return " Set state for \u0100Online Led/Lamp\u0100 to \u0100" + STATE_LABELS[state] + '\u0100';
  }
  /**
   * Read parameters from a serial Gpiofile
   */
  public GpioEntity read(DataInputStream dis)
         throws IOException {
    PrintTaskAction pta = new PrintTaskAction();
    // readByte is signed, so a byte of 0x80 or above gives a negative value, which setState clamps
    // to Off.
    pta.setState(dis.readByte());
    pta.setDuration(dis.readInt());
    return pta;
  }
  /**
   * Write parameters to a serial Gpiofile
   */
  public void write(DataOutputStream dos)
         throws IOException {
    // Record header: a 16-bit zero, the 32-bit entity id, and a 16-bit payload length of 5, which
    // is 1 state byte plus a 4-byte duration.
    dos.writeShort(0);
    dos.writeInt(id);
    dos.writeShort(5);
    // Only the low byte of state is written, matching the uint8_t field in Task_State.
    dos.writeByte(state);
    dos.writeInt(duration);
  }
}

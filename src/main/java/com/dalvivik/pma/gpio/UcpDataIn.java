/*
 * Keeps one byte value, limited to 0 through 255, and folds it into the event id.
 */
package com.dalvivik.pma.gpio;

public class UcpDataIn extends FlaggedEntity {

  public static int MIN_VALUE = 0;
  public static int MAX_VALUE = 255;

  private int value = MIN_VALUE;

  public UcpDataIn() {
    this(0);
    try {
      init();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  public UcpDataIn(int value) {
    super("UCP Data In", 0x02_0100);
    setLevel(4);
    // The modulo wraps the argument, so 300 becomes 44, while a negative argument stays negative
    // and setValue then leaves value at 0.
    setValue(value % (MAX_VALUE + 1));
    setEnabled(true);
  }

  public void setValue(int v) { 
    if(v < 0 || v > 0xFF) return;  // ignore
    if(value != v) value = v; 
  }

  public int getValue() { return value; }

  @Override
  public String getInfo() {
    final StringBuffer sb = new StringBuffer();
    sb.append("UCP Data In - value = ");
    sb.append('\u0104');
    // values above 0x7F are shown in hex, the rest as a character
    sb.append(value > 0x7F ? "0x" + Integer.toHexString(value).toUpperCase() : "" + (char) value);
    sb.append('\u0104');
    return sb.toString();
  }

  @Override
  public int getEventId() {
    // Ids span 0x020100 to 0x0201FF, so value 65 gives 0x020141.
    return 0x02_0100 + value;
  }

  private void init() throws Exception {
    
  }

}

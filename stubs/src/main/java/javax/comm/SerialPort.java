// Stand-in for the Java Communications API javax.comm (serial and parallel ports; no jar on
// Maven Central): a serial port. Line settings are kept for the caller; the device file is
// expected to be set up (e.g. with stty) as the settings say.
package javax.comm;

public class SerialPort extends CommPort {

  public static final int DATABITS_5 = 5;
  public static final int DATABITS_6 = 6;
  public static final int DATABITS_7 = 7;
  public static final int DATABITS_8 = 8;
  public static final int STOPBITS_1 = 1;
  public static final int STOPBITS_2 = 2;
  public static final int STOPBITS_1_5 = 3;
  public static final int PARITY_NONE = 0;
  public static final int PARITY_ODD = 1;
  public static final int PARITY_EVEN = 2;
  public static final int PARITY_MARK = 3;
  public static final int PARITY_SPACE = 4;
  public static final int FLOWCONTROL_NONE = 0;
  public static final int FLOWCONTROL_RTSCTS_IN = 1;
  public static final int FLOWCONTROL_RTSCTS_OUT = 2;
  public static final int FLOWCONTROL_XONXOFF_IN = 4;
  public static final int FLOWCONTROL_XONXOFF_OUT = 8;

  private int baudRate = 9600;
  private int dataBits = DATABITS_8;
  private int stopBits = STOPBITS_1;
  private int parity = PARITY_NONE;
  private int flowControl = FLOWCONTROL_NONE;

  SerialPort(CommPortIdentifier identifier) {
    super(identifier);
  }

  public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) {
    this.baudRate = baudRate;
    this.dataBits = dataBits;
    this.stopBits = stopBits;
    this.parity = parity;
  }

  public void setFlowControlMode(int flowControl) {
    this.flowControl = flowControl;
  }

  public int getBaudRate() {
    return baudRate;
  }

  public int getDataBits() {
    return dataBits;
  }

  public int getStopBits() {
    return stopBits;
  }

  public int getParity() {
    return parity;
  }

  public int getFlowControlMode() {
    return flowControl;
  }
}

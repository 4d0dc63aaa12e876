package mellator.snmp.io;

/**
 * Raised when received data lacks the SNMPv1 message or PDU structure.
 */
public class SnmpDecodeException extends SnmpException {

  /**
   * SNMP decode exception
   */
  public SnmpDecodeException () {
  }
  
  /**
   * SNMP decode exception with explaination
   * @param s			explaination
   */
  public SnmpDecodeException (String s) {
    super(s);
  }
}

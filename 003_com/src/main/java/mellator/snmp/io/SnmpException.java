package mellator.snmp.io;

/**
 * Common base, so callers can catch decode and response errors together.
 */
public class SnmpException extends Exception {

  /**
   * SNMP exception
   */
  public SnmpException () {
  }
  

  /**
   * SNMP exception with explaination
   *
   * @param s			explaination
   */
  public SnmpException (String s) {
    super(s);
  }
}

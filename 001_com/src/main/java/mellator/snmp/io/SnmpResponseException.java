/*
 * Reports an SNMP response whose error status is not noError, keeping the status and index for
 * callers.
 */
package mellator.snmp.io;

public class SnmpResponseException extends SnmpException {

  static public String errorName[] =
    {"noError", "tooBig", "noSuchName", "badValue", "readOnly", "genErr"};

  public int errorStatus;
  public int errorIndex;

  public SnmpResponseException() {
    super();
  }

  public SnmpResponseException(SnmpPdu pdu) {
    this("SNMP error in response: ", pdu.errorStatus, pdu.errorIndex);
  }

  public SnmpResponseException(String name, int errorStatus, int errorIndex) {
    // For status 2 and index 3 the message ends in noSuchName: 3; a status outside 0 to 5, such as
    // 7, appears as the number 7.
    super(name + " " + (errorStatus >= 0 && errorStatus < errorName.length ?
      errorName[errorStatus] :
      String.valueOf(errorStatus)) + ": " + String.valueOf(errorIndex));
    this.errorStatus = errorStatus;
    this.errorIndex = errorIndex;
  }


}

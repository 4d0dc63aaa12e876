package mellator.snmp.io;

public class SnmpResponseException extends SnmpException {
  public int errorStatus;
  public int errorIndex;


  /**
   * SNMP response exception
   */
  public SnmpResponseException () {
  }


  /**
   * SNMP response exception with explaination
   *
   * @param pdu			SNMP error pdu
   */
  public SnmpResponseException (SnmpPdu pdu) {
    // Example: errorStatus 2 and errorIndex 1 give "SNMP error in response:  noSuchName: 1", with
    // two spaces after the colon.
    this("SNMP error in response: " , pdu.errorStatus, pdu.errorIndex);
  }


  /**
   * Indexed by error status, matching the SnmpPdu error constants 0 to 5.
   */
  public static String[] errorName = {
      "noError"     // 0
    , "tooBig"	    // 1
    , "noSuchName"  // 2
    , "badValue"    // 3
    , "readOnly"   	// 4
    , "genErr"      // 5
  };

  
  /**
   * SNMP response excepition with explaination
   *
   * @param text		explaination
   * @param errorStatus	SNMP error status
   * @param errorIndex	SNMP error index
   */
  public SnmpResponseException (String text, int errorStatus, int errorIndex) {
    // A status outside the table is printed as its number.
    super(text + " "
       + (errorStatus >= 0 && errorStatus < errorName.length
            ? errorName[errorStatus]
            : String.valueOf(errorStatus))
       + ": "
       + String.valueOf(errorIndex)
    );
    this.errorStatus = errorStatus;
    this.errorIndex  = errorIndex;
  }
}

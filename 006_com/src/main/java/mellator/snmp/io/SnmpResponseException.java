/*
 * Reports a reply PDU with a non-zero error status, keeping the status and index and building a
 * readable message from them.
 */
package mellator.snmp.io;

public class SnmpResponseException extends SnmpException {

    public static String[] errorName = {
        "noError",
        "tooBig",
        "noSuchName",
        "badValue",
        "readOnly",
        "genErr"
    };

    public int errorStatus;
    
    public int errorIndex;

    public SnmpResponseException() {
    }

    public SnmpResponseException(SnmpPdu pdu) {
        this("SNMP error in response: ", pdu.errorStatus, pdu.errorIndex);
    }

    /**
     * Statuses 0 to 5 map to names; status 2 with index 3 ends the message in "noSuchName: 3", and
     * any other status, such as 7, is printed as its number.
     */
    public SnmpResponseException(String msg, int errorStatus, int errorIndex) {
        super(msg
            + " "
            + (((errorStatus >= 0) && (errorStatus < errorName.length))
                ? errorName[errorStatus]
                : String.valueOf(errorStatus))
            + ": "
            + String.valueOf(errorIndex)
        );
        this.errorStatus = errorStatus;
        this.errorIndex = errorIndex;
    }
}

package mellator.snmp.io;

/**
 ** The class <CODE>SnmpResponseException</CODE> is the exception thrown when an 
 ** <I>errorStatus</I> greater than <I>noError</I> is 
 ** returned by a remote SNMP peer. 
 **
 **/
public class SnmpResponseException extends SnmpException
{
    /**
     * Indexed by error status 0 to 5; other values are shown as their number.
     */
    public static String[] errorName = { "noError", "tooBig", "noSuchName", "badValue", "readOnly", "genErr" };
    public int errorStatus, errorIndex;

    public SnmpResponseException () { super(); }

    public SnmpResponseException (SnmpPdu pdu) { this ("SNMP error in response: ", pdu.errorStatus, pdu.errorIndex); }

    public SnmpResponseException (String msg, int status, int index)
    {
        super (msg + " " +
            (status >= 0 && status < errorName.length ? errorName [status] : String.valueOf (status)) + ": " +
            String.valueOf (index));
        errorStatus = status;
        errorIndex = index;
    }
}

package mellator.snmp.io;

/**
 * Thrown when a received message does not have the expected structure or version.
 */
public class SnmpDecodeException extends SnmpException
{
    /**
     ** Create new SnmpDecodeException without message.
     **/
    public SnmpDecodeException () { super(); }

    /**
     ** Create new SnmpDecodeException with given message.
     ** @param msg message given to exception instance.
     **/
    public SnmpDecodeException (String msg) { super (msg); }

}

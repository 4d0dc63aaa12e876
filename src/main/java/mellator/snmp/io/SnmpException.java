/*
 * Common checked base of the SNMP decode and response exceptions.
 */
package mellator.snmp.io;

/**
 **   SNMP exceptions
 **/
public class SnmpException extends Exception
{
    public SnmpException() { super(); }
    public SnmpException(String msg) { super(msg); }
}

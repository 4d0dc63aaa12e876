package mellator.snmp.io;

import java.net.InetAddress;

import mellator.asn1.Asn1Value;
import mellator.asn1.OID;

/**
 * Constants defined in the SNMP Structure of Management Information.
 */
public class SMI {
  // PDU identifiers
  public static final int GET_REQUEST_ID      = Asn1Value.contextId(0);
  /**
   * Context-specific tags 0 to 4, the SNMPv1 PDU types; SnmpPdu.encode tags its sequence with one
   * of these.
   */
  public static final int GET_NEXT_REQUEST_ID = Asn1Value.contextId(1);
  public static final int GET_RESPONSE_ID     = Asn1Value.contextId(2);
  public static final int SET_REQUEST_ID      = Asn1Value.contextId(3);
  public static final int TRAP_ID             = Asn1Value.contextId(4);

  // SMI types
  public static final int IP_ADDRESS_ID       = Asn1Value.applicationId(0);
  /**
   * Application tags 0 to 4; Varbind.decodeSNMPSyntax converts values carrying the first four of
   * these.
   */
  public static final int COUNTER_ID          = Asn1Value.applicationId(1);
  public static final int GAUGE_ID            = Asn1Value.applicationId(2);
  public static final int TIME_TICKS_ID       = Asn1Value.applicationId(3);
  public static final int OPAQUE_ID           = Asn1Value.applicationId(4);

  // OID prefixes
  public static final OID   org         = new OID(1, 3);
  public static final OID   dod         = org.index(6);
  public static final OID   internet    = dod.index(1);
  public static final OID   directory   = internet.index(1);
  public static final OID   mgmt        = internet.index(2);
  public static final OID   experimental = internet.index(3);
  public static final OID   privateOID = internet.index(4);
  public static final OID   enterprises = privateOID.index(1);

  // default SNMP community
  public static final String PUBLIC      = "public";


  /**
   * SNMP counter.
   * @param value	value (32 bits)
   * @return counter object
   */
  public Asn1Value counter(int value) {
    return new Asn1Value(COUNTER_ID, new Integer(value));
  }


  /**
   * SNMP gauge.
   * @param value	value (32 bits)
   * @return gauge object
   */
  public Asn1Value gauge(int value) {
    return new Asn1Value(GAUGE_ID, new Integer(value));
  }

  
  /**
   * SNMP time ticks.
   * @param value	value
   * @return time-ticks object
   */
  public Asn1Value timeTicks(long value) {
    // TimeTicks counts hundredths of a second; a long holds the full unsigned 32-bit range.
    return new Asn1Value(TIME_TICKS_ID, new Long(value));
  }

  
  /**
   * SNMP opaque object.
   * @param value	value
   * @return opaque object
   */
  public Asn1Value Opaque(String value) {
    return new Asn1Value(OPAQUE_ID, value);
  }

  
  public Asn1Value ipAddress(InetAddress value) {
    // Carried as raw octets; decoding reads back only the first four, as dotted decimal.
    byte[] octets = value.getAddress();
    return new Asn1Value(IP_ADDRESS_ID, octets);
  }
}

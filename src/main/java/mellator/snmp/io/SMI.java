/*
 * Defines the SNMPv1 tag numbers and the standard object identifier prefixes, plus helpers that
 * wrap Java values as application-tagged Asn1Values. PDU kinds use context-specific tags and the
 * SNMP data types use application tags, both computed by Asn1Value. The OID constants form a chain
 * in which each is derived from one declared earlier. The helpers are instance methods, so an SMI
 * object is needed to call them.
 */
package mellator.snmp.io;

import java.net.InetAddress;

import mellator.asn1.Asn1Value;
import mellator.asn1.OID;

/**
 *  lowlevel defintions according to SNMP, mainly numeric identifiers.
 */
public class SMI
{
    /**
     * Context tags 0 to 4 mark the PDU kind; SnmpConnection passes these as the tag of the request
     * PDU it builds.
     */
    public static final int    GET_REQUEST_ID           = Asn1Value.contextId ( 0); 
    public static final int    GET_NEXT_REQUEST_ID      = Asn1Value.contextId ( 1); 
    public static final int    GET_RESPONSE_ID          = Asn1Value.contextId ( 2); 
    public static final int    SET_REQUEST_ID           = Asn1Value.contextId ( 3); 
    public static final int    TRAP_ID                  = Asn1Value.contextId ( 4); 
                               
    /**
     * Application tags 0 to 4; Varbind.decodeSNMPSyntax compares decoded identifiers against these
     * to turn addresses into dotted strings and counters, gauges and ticks into Longs.
     */
    public static final int    IP_ADDRESS_ID            = Asn1Value.applicationId (0); 
    public static final int    COUNTER_ID               = Asn1Value.applicationId (1); 
    public static final int    GAUGE_ID                 = Asn1Value.applicationId (2); 
    public static final int    TIME_TICKS_ID            = Asn1Value.applicationId (3); 
    public static final int    OPAQUE_ID                = Asn1Value.applicationId (4); 
                               
    /**
     * Each OID is built by calling index on a field declared above it, so the order must stay;
     * moving one above its parent would read a still-null field during class initialization.
     */
    public static final OID    org                      = new OID (1, 3);
    public static final OID    dod                      = org.index (6);
    public static final OID    internet                 = dod.index (1);
    public static final OID    directory                = internet.index (1);
    public static final OID    mgmt                     = internet.index (2);
    public static final OID    experimental             = internet.index (3);
    public static final OID    privateOID                = internet.index (4);
    public static final OID    enterprises              = privateOID.index (1);

    public static final String PUBLIC = "public";

   /** create an Asn1Value for a counter */   
   public Asn1Value counter (int value) { return new Asn1Value (COUNTER_ID, new Integer (value)); }

   /** create an Asn1Value for a gauge */   
   public Asn1Value gauge (int value) { return new Asn1Value (GAUGE_ID, new Integer (value)); }
   
   /** create an Asn1Value for time ticks */   
   public Asn1Value timeTicks (long value) { return new Asn1Value (TIME_TICKS_ID, new Long (value)); }
   
   /** create an Asn1Value for an opaque */   
   public Asn1Value Opaque (String value) { return new Asn1Value (OPAQUE_ID, value); }

   /** create an Asn1Value for an IP address */   
   public Asn1Value ipAddress (InetAddress address) { return new Asn1Value (IP_ADDRESS_ID, address.getAddress()); }
   
}

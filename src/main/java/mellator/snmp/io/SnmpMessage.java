/*
 * Builds and parses the outer SNMPv1 message, a sequence of version, community and PDU. decode
 * checks the shape, accepts only version 0, and passes the third element to SnmpPdu.decode.
 */
package mellator.snmp.io;

import java.util.Vector;

import mellator.asn1.Asn1Value;

public class SnmpMessage
{
    public static final int VERSION_1 = 0;

    public String community;
    public SnmpPdu pdu;


    public SnmpMessage (String community, SnmpPdu pdu)
    {
        this.community = community;
        this.pdu = pdu;
    }

    /**
     * One shared instance, reused by every encode.
     */
    public static Asn1Value ASN1_VERSION_1 = new Asn1Value (VERSION_1);

    public Asn1Value encode()
    {
        Asn1Value[] content = { ASN1_VERSION_1, new Asn1Value (community), pdu.encode() };
        return new Asn1Value (content);
    }

    public static SnmpMessage decode (Asn1Value value) throws SnmpDecodeException
    {
        if (!(value.content instanceof Vector)) throw new SnmpDecodeException ("message");
        Vector pduParts = (Vector) value.content;
	Asn1Value version;

	try
	{
	    // A missing element makes elementAt throw ArrayIndexOutOfBoundsException; it is turned
	    // into a SnmpDecodeException naming the part.
	    version = (Asn1Value) pduParts.elementAt (0);
	} catch (ArrayIndexOutOfBoundsException e) {
	    throw	    new SnmpDecodeException ("version");
	}

        if (version.getInt() != VERSION_1) throw new SnmpDecodeException ("illegal version");

        Asn1Value community;

	try
	{ community = (Asn1Value) pduParts.elementAt (1); } catch (ArrayIndexOutOfBoundsException e) {
		    throw	    new SnmpDecodeException ("community");
	}
        
        Asn1Value pdu;

	try
	{ pdu = (Asn1Value) pduParts.elementAt (2); } catch (ArrayIndexOutOfBoundsException e) {
		    throw	    new SnmpDecodeException ("pdu missing");
	}
        
	return new SnmpMessage (community.getString(), SnmpPdu.decode (pdu));
    }

}

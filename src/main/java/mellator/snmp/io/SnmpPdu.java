package mellator.snmp.io;

import java.util.Enumeration;
import java.util.Vector;

import mellator.asn1.Asn1Value;

public class SnmpPdu
{
    /**
     * Values of the errorStatus field; SnmpResponseException.errorName is indexed by these.
     */
    public static final int    NO_ERROR                 = 0;
    public static final int    TOO_BIG                  = 1;
    public static final int    NO_SUCH_NAME             = 2;
    public static final int    BAD_VALUE                = 3;
    public static final int    READ_ONLY                = 4;
    public static final int    GEN_ERR                  = 5;

    /**
     * Generic trap type codes, described in the comment below.
     */
    public static final int    COLD_START               = 0;
    public static final int    WARM_START               = 1;
    public static final int    LINK_DOWN                = 2;
    public static final int    LINK_UP                  = 3;
    public static final int    AUTHENTICATION_FAILURE   = 4;
    public static final int    EGP_NEIGHBOR_LOSS        = 5;
    public static final int    ENTERPRISE_SPECIFIC      = 6;

    /* generic Trap types: 
       ColdStart (0) 
    	This trap signifies that the sending protocol
    	entity is reinitializing itself such that the
    	agent's configuration or the protocol entity
    	implementation may be altered.
 
    WarmStart (1)
    	This trap signifies that the sending protocol
    	entity is reinitializing itself such that
    	neither the agent configuration nor the
    	protocol entity implementation is altered.
 
    LinkDown (2)
    	This trap signifies that the sending protocol
    	entity recognizes a failure in one of the
    	communication links represented in the
    	agent's configuration.
 
	    The Trap-PDU of type linkDown contains as
    	the first element of its variable-binding,
    	the name and value of the ifIndex instance
    	for the affected interface.
 
    LinkUp (3)
    	This trap signifies that the sending protocol
    	entity recognizes that one of the
    	communication links represented in the
    	agent's configuration has come up.
 
    	The Trap-PDU of type linkUp contains as the
    	first element of its variable-binding, the
    	name and value of the ifIndex instance for
    	the affected interface.
 
    AuthenticationFailure (4)
    	This trap signifies that the sending
    	protocol entity is the addressee of a
    	protocol message that is not properly
    	authenticated.  While implementations of
    	the SNMP must be capable of generating this
    	trap, they must also be capable of
    	suppressing the emission of such traps via
    	an implementation- specific mechanism.
 
    EGPNeighborLoss (5)
    	This trap signifies that an EGP neighbor
    	for whom the sending protocol entity was an
    	EGP peer has been marked down and the peer
    	relationship no longer obtains.
 
    	The Trap-PDU of type egpNeighborLoss
    	contains as the first element of its
    	variable-binding, the name and value of the
    	egpNeighAddr instance for the affected
    	neighbor.
 
    EnterpriseSpecific (6)
    	This trap signifies that the sending
    	protocol entity recognizes that some
    	enterprise-specific event has occurred.
    	The specific-trap field identifies of the
    	particular trap which occurred.
 */

   
    public int id = SMI.GET_REQUEST_ID;
    /**
     * errorIndex is also initialised with NO_ERROR, which is the value 0.
     */
    public int requestId = 0, errorStatus = NO_ERROR, errorIndex = NO_ERROR;
    public Vector /*of Varbind*/ varbinds;


    public SnmpPdu (int id, int requestId, int errorStatus, int errorIndex, Vector varbinds)
    {
        this.id = id;
        this.requestId = requestId;
        this.errorStatus = errorStatus;
        this.errorIndex = errorIndex;
        // Always a fresh Vector, so a null argument gives an empty list and the caller's Vector is
        // not kept.
        this.varbinds = new Vector();
        addVarbinds (varbinds);
    }

    public SnmpPdu (int id, int requestId, Vector varbinds)
    { this (id, requestId, NO_ERROR, NO_ERROR, varbinds); }

    public SnmpPdu (int id, int requestId)
    { this (id, requestId, NO_ERROR, NO_ERROR, null); }

    public SnmpPdu (int id)
    { this (id, 0); 
    	// Replaces the 0 set by the chained constructor with a new id from the shared counter.
    	requestId = uniqeId ();
    }

    /**
     * Counter shared by all PDUs; not synchronized, and after Integer.MAX_VALUE the increment
     * wraps to negative.
     */
    private static int lastId = 0;
    
    public int uniqeId () { return ++lastId; } 

    public void addVarbind (Object v)
    {
        // Null elements are skipped; any other element is wrapped through the Varbind(Object)
        // constructor.
        if (v != null) varbinds.addElement (new Varbind (v));
    }

    public void addVarbinds (Object [] v)
    {
        if (v != null) for (int i = 0; i < v.length; i++)
            addVarbind (v [i]);
    }

    public void addVarbinds (Vector v)
    {
        if (v != null) for (Enumeration e = v.elements();
                            e.hasMoreElements();)
            addVarbind (e.nextElement());
    }

    /**
     * Accepts only a Vector or an Object array; null is not an instance of either, so it throws
     * ClassCastException too.
     */
    public void addVarbinds (Object v)
    {
        if (v instanceof Vector)
            addVarbinds ((Vector) v);
        else if (v instanceof Object [])
        addVarbinds ((Object []) v);
        else throw new ClassCastException ("pdu varbinds");
    }

    /**
     * Content order is requestId, errorStatus, errorIndex, varbind list; decode reads the same
     * positions.
     */
    public Asn1Value encode()
    {
        Asn1Value[] vb = new Asn1Value [varbinds.size()];
        for (int i = 0; i < vb.length; i++) vb [i] = ((Varbind) varbinds.elementAt (i)).encode();
        Asn1Value[] content = { new Asn1Value (requestId), new Asn1Value (errorStatus),
                                new Asn1Value (errorIndex), new Asn1Value (vb) };
        return new Asn1Value (id, content);
    }

    public Varbind[] getVarbindArray()
    {
        if (varbinds == null) return null;
        Varbind[] result = new Varbind [varbinds.size()];
        varbinds.copyInto (result);
        return result;
    }

    public static SnmpPdu decode (Asn1Value v) throws SnmpDecodeException
    {
	Asn1Value requestId, errorStatus, errorIndex, varbinds;

	try
	{
	    // Vector.elementAt throws ArrayIndexOutOfBoundsException on a short sequence; this is
	    // turned into SnmpDecodeException.
	    if (!(v.content instanceof Vector)) throw new SnmpDecodeException ("pdu content");
	    Vector pduParts = (Vector) v.content;
	    requestId = (Asn1Value) pduParts.elementAt (0);
	    errorStatus = (Asn1Value) pduParts.elementAt (1);
	    errorIndex = (Asn1Value) pduParts.elementAt (2);
	    varbinds = (Asn1Value) pduParts.elementAt (3);

            return new SnmpPdu (v.identifier,
			        requestId.getInt(),
			        errorStatus.getInt(),
			        errorIndex.getInt(),
			        Varbind.decodeSequence (varbinds));
	} catch (ArrayIndexOutOfBoundsException e) {
	    throw	    new SnmpDecodeException ("pdu structure");
	}
    }
    
}

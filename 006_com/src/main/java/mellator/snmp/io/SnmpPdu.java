/*
 * Holds one SNMP PDU (its tag, request id, error status and index, and a list of Varbind objects)
 * and converts it to and from an Asn1Value. Every constructor funnels into the full one, which
 * copies the given varbinds through addVarbind and wraps each element in a new Varbind. encode
 * builds a value tagged with id whose four children are the request id, error status, error index
 * and a sequence of encoded varbinds. decode reads the same four children back in that order. The
 * one-argument constructor takes its request id from a counter shared by all instances.
 */
package mellator.snmp.io;

import java.util.Enumeration;
import java.util.Vector;

import mellator.asn1.Asn1Value;

/**
 * snmp-pdu ::=
 *      CHOICE {
 *          get-request
 *              GetRequest-PDU,
 *
 *          get-next-request
 *              GetNextRequest-PDU,
 *
 *          get-response
 *              GetResponse-PDU,
 *
 *          set-request
 *              SetRequest-PDU,
 *
 *          trap
 *              Trap-PDU
 *      }
 */
public class SnmpPdu {
    
    /**
     * Error-status codes as carried in errorStatus; SnmpResponseException names them in the same
     * order.
     */
    public static final int NO_ERROR              = 0;
    public static final int TOO_BIG               = 1;
    public static final int NO_SUCH_NAME          = 2;
    public static final int BAD_VALUE             = 3;
    public static final int READ_ONLY             = 4;
    public static final int GEN_ERR               = 5;
    
    public static final int COLD_START            = 0;
    public static final int WARM_START            = 1;
    public static final int LINK_DOWN             = 2;
    public static final int LINK_UP               = 3;
    public static final int AUTHENTICATION_FAILURE= 4;
    public static final int EGP_NEIGHBOR_LOSS     = 5;
    public static final int ENTERPRISE_SPECIFIC   = 6;
    
    /**
     * Tag of the encoded PDU value; decode copies it from the identifier of the received value.
     */
    public int id = SMI.GET_REQUEST_ID;

    public int requestId;

    public int errorStatus;

    public int errorIndex;

    /**
     * Holds only Varbind elements, since every insertion goes through addVarbind.
     */
    public Vector varbinds;

    public SnmpPdu(int id, int requestId, int errorStatus, int errorIndex, Vector varbinds) {
        this.id = id;
        this.requestId = requestId;
        this.errorStatus = errorStatus;
        this.errorIndex = errorIndex;
        // A fresh Vector is made, so the caller's Vector is never shared, and each element is
        // wrapped in a new Varbind.
        this.varbinds = new Vector();
        addVarbinds(varbinds);
    }

    public SnmpPdu(int id, int requestId, Vector varbinds) {
        this(id, requestId, 0, 0, varbinds);
    }

    public SnmpPdu(int id, int requestId) {
        this(id, requestId, 0, 0, null);
    }
    
    public SnmpPdu(int id) {
        this(id, 0);
        // Replaces the id of 0 set by the chained constructor; successive calls yield 1, 2, 3 and
        // so on.
        requestId = uniqeId();
    }
    
    /**
     * Shared by every SnmpPdu and only ever incremented.
     */
    private static int counter = 0;
    
    public int uniqeId() {
        return ++counter;
    }
    
    public void addVarbind(Object varbindObj) {
        // Null entries are skipped, so a list containing nulls yields fewer varbinds.
        if (varbindObj != null) {
            varbinds.addElement(new Varbind(varbindObj));
        }
    }
    
    public void addVarbinds(Object[] varbinds) {
        if (varbinds != null) {
            for (int i = 0; i < varbinds.length; i++) {
                addVarbind(varbinds[i]);
            }
        }
    }
    
    public void addVarbinds(Vector varbinds) {
        if (varbinds != null) {
            for (Enumeration e = varbinds.elements(); e.hasMoreElements(); ) {
                addVarbind(e.nextElement());
            }
        }
    }
        
    /**
     * Dispatches on the runtime type. Null is neither a Vector nor an array, so it throws
     * ClassCastException here, unlike the typed overloads.
     */
    public void addVarbinds(Object varbindObjs) {
        if (varbindObjs instanceof Vector) {
            addVarbinds((Vector) varbindObjs);
        } else if (varbindObjs instanceof Object[]) {
            // Object[] matches any array of a reference type, such as OID[] or Varbind[].
            addVarbinds((Object[]) varbindObjs);
        } else {
            throw new ClassCastException("pdu varbinds");
        }
    }

    public Asn1Value encode() {
        // Each varbind is encoded as a two-element sequence of name and value.
        Asn1Value[] varbindObjs = new Asn1Value[varbinds.size()];
        for (int i = 0; i < varbindObjs.length; i++) {
            varbindObjs[i] = ((Varbind) varbinds.elementAt(i)).encode();
        }
        // Order matters: decode reads the request id, error status, error index and varbinds from
        // positions 0 to 3.
        Asn1Value[] varbindArray = {
            new Asn1Value(requestId),
            new Asn1Value(errorStatus),
            new Asn1Value(errorIndex),
            new Asn1Value(varbindObjs)
        };
        Asn1Value pduObj = new Asn1Value(id, varbindArray);
        return pduObj;
    }

    public Varbind[] getVarbindArray() {
        if (varbinds == null) {
            return null;
        } else {
            Varbind[] varbindArray = new Varbind[varbinds.size()];
            // Returns a new array on each call, but the Varbind objects in it are shared with this
            // PDU.
            varbinds.copyInto(varbindArray);
            return varbindArray;
        }
    }

    public static SnmpPdu decode(Asn1Value pduObj) throws SnmpDecodeException {
        try {
            // Only a value whose content is a Vector of children is accepted.
            if (pduObj.content instanceof Vector) {
                Vector pduVector = (Vector) pduObj.content;
                Asn1Value requestIdObj   = (Asn1Value) pduVector.elementAt(0);
                Asn1Value errorStatusObj = (Asn1Value) pduVector.elementAt(1);
                Asn1Value errorIndexObj  = (Asn1Value) pduVector.elementAt(2);
                Asn1Value varbindsObj    = (Asn1Value) pduVector.elementAt(3);
                return new SnmpPdu(
                    pduObj.identifier,
                    requestIdObj.getInt(),
                    errorStatusObj.getInt(),
                    errorIndexObj.getInt(),
                    Varbind.decodeSequence(varbindsObj)
                );
            } else {
                throw new SnmpDecodeException("pdu content");
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new SnmpDecodeException("pdu structure");
        }

    }
    
}

/*
 * Holds an SNMP version 1 PDU: its type tag, request id, error status, error index and a vector of
 * Varbind objects. Every constructor ends in the five-argument one, which starts an empty vector
 * and adds the given varbinds one by one, wrapping each non-null element in a Varbind. encode
 * turns the PDU into a tagged sequence of four fields, and decode reads that same order back.
 */
package mellator.snmp.io;

import java.util.Enumeration;
import java.util.Vector;

import mellator.asn1.Asn1Value;

public class SnmpPdu {
  public int id = SMI.GET_REQUEST_ID;
  public int requestId = 0;
  public int errorStatus = 0;
  public int errorIndex = 0;
  public Vector varbinds;

  // Error constants
  public static final int NO_ERROR    = 0;
  public static final int TOO_BIG     = 1;
  public static final int NO_SUCH_NAME= 2;
  public static final int BAD_VALUE   = 3;
  public static final int READ_ONLY   = 4;
  public static final int GEN_ERR     = 5;
 
  // Generic trap constants
  public static final int COLD_START           = 0;
  public static final int WARM_START           = 1;
  public static final int LINK_DOWN            = 2;
  public static final int LINK_UP              = 3;
  public static final int AUTHENTICATION_FAILURE= 4;
  public static final int EGP_NEIGHBOR_LOSS    = 5;
  public static final int ENTERPRISE_SPECIFIC  = 6;

  /**
   * The chained constructor sets requestId to 0, and then it is replaced from the shared counter,
   * so the first PDU built this way gets 1 and the next gets 2.
   */
  public SnmpPdu(int id) {
    this(id, 0);
    this.requestId    = uniqeId();
  }


  public SnmpPdu(int id, int requestId) {
    this(id, requestId, NO_ERROR, 0, null);
  }


  public SnmpPdu(int id, int requestId, Vector varbinds) {
    this(id, requestId, NO_ERROR, 0, varbinds);
  }
  
  
  public SnmpPdu(int id, int requestId, int errorStatus, int errorIndex, Vector varbinds) {
    this.id           = id;
    this.requestId    = requestId;
    this.errorStatus  = errorStatus;
    this.errorIndex   = errorIndex;

    this.varbinds     = new Vector();
    // The argument's static type is Vector, so the Vector overload is chosen and a null argument
    // just leaves the vector empty.
    addVarbinds(varbinds);
  }
  

  /**
   * Static, so all PDUs share one sequence. Pre-increment starts ids at 1, and past
   * Integer.MAX_VALUE they wrap to negative values.
   */
  private static int requestCounter = 0;
  
  public int uniqeId() { return ++requestCounter; }


  public void addVarbind(Object varbind) {
    // Null elements are skipped. Varbind(Object) accepts a Varbind, an OID, an Asn1Value[]
    // name-value pair or a plain Asn1Value name.
    if (varbind != null) {
      varbinds.addElement(new Varbind(varbind));
    }
  }


  public void addVarbinds(Object[] varbindArray) {
    if (varbindArray != null) {
      for (int i=0; i<varbindArray.length; i++) {
        addVarbind(varbindArray[i]);
      }
    }
  }


  public void addVarbinds(Vector varbindVector) {
    if (varbindVector != null) {
      for (Enumeration e=varbindVector.elements(); e.hasMoreElements(); ) {
        addVarbind(e.nextElement());
      }
    }
  }


  public void addVarbinds(Object v) {
    if (v instanceof Vector) {
      addVarbinds((Vector)v);
    } else if (v instanceof Object[]) {
      addVarbinds((Object[])v);
    } else {
      // Null is neither a Vector nor an array, so this overload throws for it, unlike the typed
      // overloads, which ignore null.
      throw new ClassCastException("pdu varbinds");
    }
  }
  

  public Asn1Value encode() {
    Asn1Value[] varbindValues = new Asn1Value[varbinds.size()];

    for (int i=0; i<varbindValues.length; i++) {
      varbindValues[i] = ((Varbind)varbinds.elementAt(i)).encode();
    }

    // Field order must match the indexes 0 to 3 that decode reads.
    Asn1Value[] values = new Asn1Value[] {
        new Asn1Value(requestId)
      , new Asn1Value(errorStatus)
      , new Asn1Value(errorIndex)
      , new Asn1Value(varbindValues)
    };
    
    // The outer value is tagged with id, so the PDU type travels in the tag rather than in a
    // field.
    return new Asn1Value(id, values);
  }
  

  public Varbind[] getVarbindArray() {
    if (varbinds == null) {
      return null;
    } else {
      Varbind[] varbindArray = new Varbind[varbinds.size()];
      varbinds.copyInto(varbindArray);
      return varbindArray;
    }
  }
  
  
  public static SnmpPdu decode(Asn1Value pdu)
          throws SnmpDecodeException {
    try {
      if (!(pdu.content instanceof Vector)) {
        throw new SnmpDecodeException("pdu content");
      }
  
      Vector content = (Vector)pdu.content;
  
      // Get fields
      Asn1Value pdu_requestId   = (Asn1Value)content.elementAt(0);
      Asn1Value pdu_errorStatus = (Asn1Value)content.elementAt(1);
      Asn1Value pdu_errorIndex  = (Asn1Value)content.elementAt(2);
      Asn1Value pdu_varbinds    = (Asn1Value)content.elementAt(3);
  
      // The received tag becomes id, so a response decodes with GET_RESPONSE_ID.
      return new SnmpPdu(
          pdu.identifier
        , pdu_requestId.getInt()
        , pdu_errorStatus.getInt()
        , pdu_errorIndex.getInt()
        , Varbind.decodeSequence(pdu_varbinds)
      );
    } catch (ArrayIndexOutOfBoundsException e) {
      // Vector.elementAt throws this for short content. For example, three elements fail at index
      // 3.
      throw new SnmpDecodeException("pdu structure");
    }
  }
}

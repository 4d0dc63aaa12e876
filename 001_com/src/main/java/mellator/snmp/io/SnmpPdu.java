/*
 * Models an SNMP protocol data unit made of a PDU type identifier, a request id, an error status
 * and index, and a list of Varbind objects. Every constructor ends in the five-argument one, which
 * starts an empty list and fills it through addVarbinds, so each stored element is a Varbind built
 * by addVarbind. encode turns the fields into a nested Asn1Value, and the static decode reads such
 * a value back, taking its bindings from Varbind.decodeSequence.
 */
package mellator.snmp.io;

import java.util.Enumeration;
import java.util.Vector;

import mellator.asn1.Asn1Value;

public class SnmpPdu {

  /**
   * Error status codes; each value is also the index into SnmpResponseException.errorName, so 2
   * prints as noSuchName.
   */
  final static public int
    NO_ERROR = 0, TOO_BIG = 1, NO_SUCH_NAME = 2, BAD_VALUE = 3, READ_ONLY = 4, GEN_ERR = 5;

  final static public int
    COLD_START = 0, WARM_START = 1, LINK_DOWN = 2, LINK_UP = 3, AUTHENTICATION_FAILURE = 4,
    EGP_NEIGHBOR_LOSS = 5, ENTERPRISE_SPECIFIC = 6;

  public int id = SMI.GET_REQUEST_ID;
  public int requestId = 0;
  public int errorStatus = 0;
  public int errorIndex = 0;
  public Vector varbinds;

  /**
   * Shared by all instances; uniqeId pre-increments it, so the first id handed out is 1.
   */
  private static int requestIdCounter = 0;

  public SnmpPdu(int id, int requestId, int errorStatus, int errorIndex, Vector varbinds) {
    this.id = id;
    this.requestId = requestId;
    this.errorStatus = errorStatus;
    this.errorIndex = errorIndex;
    // A new list is created here, so a null argument gives an empty PDU rather than a null list,
    // and the caller's Vector is not kept.
    this.varbinds = new Vector();
    addVarbinds(varbinds);
  }

  public SnmpPdu(int id, int requestId, Vector varbinds) {
    this(id, requestId, NO_ERROR, 0, varbinds);
  }

  public SnmpPdu(int id, int requestId) {
    this(id, requestId, NO_ERROR, 0, null);
  }

  public SnmpPdu(int id) {
    this(id, 0);
    this.requestId = uniqeId();
  }

  public int uniqeId() {
    return ++requestIdCounter;
  }

  
  /**
   * Null elements are skipped; anything else goes through the Varbind(Object) constructor, so a
   * Varbind input is rewrapped in a new Varbind sharing its name and value.
   */
  public void addVarbind(Object varbind) {
    if (varbind != null) {
      varbinds.addElement(new Varbind(varbind));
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
      Enumeration vbEnum = varbinds.elements();
      while (vbEnum.hasMoreElements()) {
        addVarbind(vbEnum.nextElement());
      }
    }
  }

  /**
   * Only a Vector or an Object array is accepted; any other type, including a null held in an
   * Object reference, throws ClassCastException.
   */
  public void addVarbinds(Object varbindsObject) {
    if (varbindsObject instanceof Vector) {
      addVarbinds((Vector)varbindsObject);
    } else if (varbindsObject instanceof Object[]) {
      addVarbinds((Object[])varbindsObject);
    } else {
      throw new ClassCastException("pdu varbinds");
    }
  }
  
  
  public Asn1Value encode() {

    Asn1Value vbtag[] = new Asn1Value[varbinds.size()];
    for (int i = 0; i < vbtag.length; i++) {
      vbtag[i] = ((Varbind)varbinds.elementAt(i)).encode();
    }
    Asn1Value pduVal[] = {
      new Asn1Value(requestId), new Asn1Value(errorStatus), new Asn1Value(errorIndex), new Asn1Value(vbtag)
    };
    return new Asn1Value(id, pduVal);
  }

  public Varbind [] getVarbindArray() {
    if (varbinds == null) {
      return null;
    }
    Varbind [] varbindArray = new Varbind[varbinds.size()];
    varbinds.copyInto(varbindArray);
    return varbindArray;
  }
  
  // decodes a tag whose content holds request id, error status, error index and varbinds
  public static SnmpPdu decode(Asn1Value pduTag) throws SnmpDecodeException {
    // Vector.elementAt throws ArrayIndexOutOfBoundsException when fewer than four elements are
    // present, which is reported below as a decode failure.
    try {
      if (! (pduTag.content instanceof Vector)) {
        throw new SnmpDecodeException("pdu content");
      }
      Vector pduDatum = (Vector) pduTag.content;
      Asn1Value rid = (Asn1Value) pduDatum.elementAt(0);
      Asn1Value es = (Asn1Value) pduDatum.elementAt(1);
      Asn1Value ei = (Asn1Value) pduDatum.elementAt(2);
      Asn1Value vbs = (Asn1Value) pduDatum.elementAt(3);
      return new SnmpPdu(
          pduTag.identifier, rid.getInt(), es.getInt(), ei.getInt(), Varbind.decodeSequence(vbs));
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new SnmpDecodeException("pdu structure");
    }
  }



}

package mellator.snmp.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import mellator.asn1.Asn1Value;
import mellator.asn1.OID;

/**
 * SNMP varbind containing object name-value pair.
 */
public class Varbind {
  public Asn1Value name;
  public Asn1Value value;

  /**
   * Construct SNMP varbind
   * 
   * @param name	object name
   * @param value	object value
   */
  public Varbind(Asn1Value name, Asn1Value value) {
    this.name = name;
    this.value = value;
  }

  
  /**
   * Sets varbind name and value
   *
   * @param name	object name
   * @param value	object value
   */
  private void setNameValue(Asn1Value name, Asn1Value value) {
    this.name   = name;
    this.value  = value;
  }
  
  /**
   * Construct SNMP varbind
   * 
   * @param name	object name identifier
   * @param value	object value
   */
  public Varbind(OID name, Asn1Value value) {
    this(new Asn1Value(name), value);
  }


  /**
   * Construct SNMP varbind
   * 
   * @param name	object name identifier
   */
  public Varbind(OID name) {
    this(new Asn1Value(name));
  }


  /**
   * Construct SNMP varbind with null value.
   * 
   * @param name	object name
   */
  public Varbind(Asn1Value name) {
    this.name   = name;
    // Asn1Value.Null stands in for the value, as in a Get request.
    this.value  = Asn1Value.Null;
  }


  /**
   * Construct SNMP varbind
   * 
   * @param varbind	varbind name-value pair
   */
  public Varbind(Object varbind) {
    // A Varbind is copied by reference to its name and value, not deeply; an OID gets a Null
    // value.
    if (varbind instanceof Varbind) {
      setNameValue(((Varbind)varbind).name, ((Varbind)varbind).value);
    } else if (varbind instanceof OID) { 
      setNameValue(new Asn1Value((OID)varbind), Asn1Value.Null);
    } else if (varbind instanceof Asn1Value[]) {
      // Only the first two elements are used; a shorter array throws
      // ArrayIndexOutOfBoundsException.
      setNameValue(((Asn1Value[])varbind)[0], ((Asn1Value[])varbind)[1]);
    } else {
      // Any other type throws ClassCastException; null yields a null name.
      setNameValue((Asn1Value)varbind, Asn1Value.Null);
    }
  }


  /**
   * Return name-value pair of varbind encoded in ASN.1 values
   * 
   * @return name-value pair of ASN.1 values
   */
  public Asn1Value[] getArray() {
    return new Asn1Value[] {name, value};
  }
  

  /**
   * Encode varbind
   * 
   * @return ASN.1 value containing SNMP varbind
   */
  public Asn1Value encode() {
    // Encoded as a two-element sequence, name first, which decode reads back by index.
    return new Asn1Value(getArray());
  }
  

  /**
   * Decode sequence of variable binding name-value pairs
   * 
   * @param values	ASN.1 value containing a seqeunce of varbinds
   * @return vector containing varbind objects
   */
  public static Vector decodeSequence(Asn1Value values) {
    Vector asn1Vector = values.getVector();
    Vector varbindVector = new Vector();

    for (Enumeration e=asn1Vector.elements(); e.hasMoreElements(); ) {
      varbindVector.addElement(Varbind.decode((Asn1Value)e.nextElement()));
    }

    return varbindVector;
  }
  
  
  /**
   * Decode variable binding containing name-value pair
   * 
   * @param value	ASN.1 value containing a varbind
   * @return varbind object
   */
  public static Varbind decode(Asn1Value value) {
    Vector asn1Vector = value.getVector();
    
    // decodeSNMPSyntax changes this value's content in place before it is stored.
    Asn1Value varbindValue = (Asn1Value)asn1Vector.elementAt(1);
    decodeSNMPSyntax(varbindValue);
    
    return new Varbind((Asn1Value)asn1Vector.elementAt(0), varbindValue);
  }
  
  
  /**
   * Decode SNMP data types and constants into as much as possible
   * apploication objects.
   * 
   * @param value	ASN.1 encoded value
   */
  public static void decodeSNMPSyntax(Asn1Value value) {
    if (value.identifier == SMI.IP_ADDRESS_ID) {
      byte[] bytes = (byte[])value.content;
      value.content =
        unsignedByteAt(bytes, 0) + "." +
          unsignedByteAt(bytes, 1) + "." +
          unsignedByteAt(bytes, 2) + "." +
          unsignedByteAt(bytes, 3);
    } else if (value.identifier == SMI.COUNTER_ID
            || value.identifier == SMI.GAUGE_ID
            || value.identifier == SMI.TIME_TICKS_ID) {
      byte[] bytes = (byte[])value.content;
      try {
        // On success content becomes a Long; on IOException the raw byte array stays, so callers
        // may see either.
        value.content = new Long(Asn1Value.decodeLong(new ByteArrayInputStream(bytes), bytes.length));
      } catch (IOException e) {
        // don't change data
      }
    }
  }
  
  
  private static String unsignedByteAt(byte[] bytes, int index) {
    int i = bytes[index];
    // Java bytes are signed, so -64 becomes 192.
    if (i < 0) {
      i += 256;
    }
    return String.valueOf(i);
  }
  
  /**
   * Display common notation of varbind as name = value.
   */
  public String toString() {
    return name.toString() + " = " + value.toString();
  }

  
  /**
   * Display common notation of varbind as name = value
   * 
   * @param out	the writer used for output
   * @throws IOException for some variable value identifiers, some long variable values,
   *                     and some ASN.1 syntax errors
   */
  public void print(PrintWriter out) throws IOException {
    name.print(out);
    out.print(" = ");
    value.print(out);
  }
}

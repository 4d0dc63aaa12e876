/*
 * Pairs an object name with its value, both held as Asn1Value, as an SNMP variable binding.
 * Constructors build it from an OID, a name tag, a {name, value} array or another Varbind, with
 * the value defaulting to Asn1Value.Null. decode and decodeSequence rebuild bindings from a
 * decoded sequence and, through decodeSNMPSyntax, turn IP address, counter, gauge and time-tick
 * values into Java objects in place.
 */
package mellator.snmp.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import mellator.asn1.Asn1Value;
import mellator.asn1.OID;

public class Varbind {

  public Asn1Value name;
  public Asn1Value value;

  public Varbind(Asn1Value name, Asn1Value value) {
    this.name = name;
    this.value = value;
  }

  private void setNameAndValue(Asn1Value name, Asn1Value value) {
    this.name = name;
    this.value = value;
  }

  public Varbind(OID oid, Asn1Value value) {
    this(new Asn1Value(oid), value);
  }

  public Varbind(OID oid) {
    this(new Asn1Value(oid));
  }

  public Varbind(Asn1Value name) {
    this.name = name;
    this.value = Asn1Value.Null;
  }

  // accepts a Varbind, an OID, a {name, value} array or a name tag
  public Varbind(Object jOIDOrVarbind) {
    if (jOIDOrVarbind instanceof Varbind) {
      setNameAndValue(((Varbind)jOIDOrVarbind).name, ((Varbind)jOIDOrVarbind).value);
    } else if (jOIDOrVarbind instanceof OID) {
      setNameAndValue(new Asn1Value((OID)jOIDOrVarbind), Asn1Value.Null);
    } else if (jOIDOrVarbind instanceof Asn1Value[]) {
      setNameAndValue(((Asn1Value[])jOIDOrVarbind)[0], ((Asn1Value[])jOIDOrVarbind)[1]);
    } else {
      setNameAndValue((Asn1Value)jOIDOrVarbind, Asn1Value.Null);
    }
  }

  public Asn1Value[] getArray() {
    return new Asn1Value[] {name, value};
  }

  public Asn1Value encode() {
    return new Asn1Value(getArray());
  }

  public static Vector decodeSequence(Asn1Value varbinds) {
    Vector sequence = varbinds.getVector();
    Vector varbindsSequence = new Vector();
    Enumeration sequenceEnum = sequence.elements();
    while (sequenceEnum.hasMoreElements()) {
      varbindsSequence.addElement(decode((Asn1Value)sequenceEnum.nextElement())); 
    }
    return varbindsSequence;
  }

  public static Varbind decode(Asn1Value varbindTag) {
    Vector varbindDatum = varbindTag.getVector();
    // Element 1 is the value and element 0 the name; the value tag itself is rewritten before the
    // Varbind is built, so the caller's decoded tree changes too.
    Asn1Value thisValue = (Asn1Value) varbindDatum.elementAt(1);
    decodeSNMPSyntax(thisValue);
    return new Varbind((Asn1Value) varbindDatum.elementAt(0), thisValue);
  }

  
  public static void decodeSNMPSyntax(Asn1Value dataTag) {
    if (dataTag.identifier == SMI.IP_ADDRESS_ID) {
      byte ipAddrOctets[] = (byte[]) dataTag.content;
      // Only the first four octets are read; for octets 10, 0, 0, -1 the content becomes the
      // String 10.0.0.255.
      dataTag.content = 
        unsignedByteToString(ipAddrOctets,0) + "." + 
        unsignedByteToString(ipAddrOctets,1) + "." + 
        unsignedByteToString(ipAddrOctets,2) + "." + 
        unsignedByteToString(ipAddrOctets,3);
    } else if (dataTag.identifier == SMI.COUNTER_ID || 
               dataTag.identifier == SMI.GAUGE_ID ||
               dataTag.identifier == SMI.TIME_TICKS_ID) {
      byte octets[] = (byte[])dataTag.content;

      try {
        // If decodeLong throws IOException the content stays as the raw byte array.
        dataTag.content = 
          new Long(Asn1Value.decodeLong(new ByteArrayInputStream(octets),octets.length));
      } catch (IOException e) {
      }
      
    }
    

  }

  private static String unsignedByteToString(byte aByteArray[], int index) {
    int value = aByteArray[index];
    // Java bytes are signed, so -1 becomes 255 here.
    if (value < 0) value += 256 ;
    return String.valueOf(value);
  }

  
  @Override
  public String toString() {
    return this.name.toString() + " = " + this.value.toString();
  }

  public void print(PrintWriter out) throws IOException {
    this.name.print(out);
    out.print(" = ");
    this.value.print(out);
  }
}

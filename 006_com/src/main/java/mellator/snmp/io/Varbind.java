/*
 * Pairs an object name with a value, both held as Asn1Value, and converts between that pair and
 * its two-element encoded sequence. The Object constructor accepts a Varbind, an OID, a
 * two-element Asn1Value array or a bare Asn1Value, which is how SnmpPdu.addVarbind takes loosely
 * typed input. A name given alone gets the Null value. On decode, each value first passes through
 * decodeSNMPSyntax, which rewrites some application types in place, so later readers see a String
 * or Long instead of raw bytes.
 */
package mellator.snmp.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import mellator.asn1.Asn1Value;
import mellator.asn1.OID;

/**
 * A variable binding encapsulates the name of an object instance and its
 * associated value.
 *
 * variable-bindings ::=
 *     SEQUENCE OF
 *         variable-binding
 *
 * variable-binding ::=
 *     SEQUENCE {
 *         name
 *             ObjectName,
 *
 *         value
 *             ObjectSyntax
 *     }
 */
public class Varbind {
    
    public Asn1Value name;
    public Asn1Value value;

    public Varbind(Asn1Value name, Asn1Value value) {
        this.name = name;
        this.value = value;
    }

    private void setNameValue(Asn1Value name, Asn1Value value) {
        this.name = name;
        this.value = value;
    }
    
    public Varbind(OID oid, Asn1Value value) {
        this(new Asn1Value(oid), value);
    }
    
    public Varbind(OID oid) {
        this(new Asn1Value(oid));
    }
    
    /**
     * A name with no value gets Asn1Value.Null, the value SNMP get requests carry.
     */
    public Varbind(Asn1Value name) {
        this.name = name;
        this.value = Asn1Value.Null;
    }
    
    public Varbind(Object o) {
        if (o instanceof Varbind) {
            // Copies the name and value references, so both Varbinds share the same Asn1Value
            // objects.
            setNameValue(((Varbind) o).name, ((Varbind) o).value);
        } else if (o instanceof OID) {
            setNameValue(new Asn1Value((OID) o), Asn1Value.Null);
        } else if (o instanceof Asn1Value[]) {
            // Only the first two entries are read: index 0 is the name and index 1 the value.
            setNameValue(((Asn1Value[]) o)[0], ((Asn1Value[]) o)[1]);
        } else {
            // Any other type must be an Asn1Value name, or the cast throws ClassCastException;
            // null gives a null name.
            setNameValue((Asn1Value) o, Asn1Value.Null);
        }
    }

    public Asn1Value[] getArray() {
        return new Asn1Value[] {name, value};
    }
    
    public Asn1Value encode() {
        return new Asn1Value(getArray());
    }

    public static Vector decodeSequence(Asn1Value seqObj) {
        // Each child is expected to be a name/value sequence.
        Vector varbindObjs = seqObj.getVector();
        Vector varbinds = new Vector();
        for (Enumeration e = varbindObjs.elements(); e.hasMoreElements(); ) {
            Asn1Value varbindObj = (Asn1Value) e.nextElement();
            varbinds.addElement(decode(varbindObj));
        }
        return varbinds;
    }

    public static Varbind decode(Asn1Value varbindObj) {
        Vector varbindArray = varbindObj.getVector();
        // The value is converted in place before the Varbind is built, so the Varbind holds the
        // converted object.
        Asn1Value valueObj = (Asn1Value) varbindArray.elementAt(1);
        decodeSNMPSyntax(valueObj);
        return new Varbind((Asn1Value) varbindArray.elementAt(0), valueObj);
    }

    /**
     * Replaces raw IpAddress content with a dotted string and raw
     * Counter, Gauge and TimeTicks content with a Long.
     */
    public static void decodeSNMPSyntax(Asn1Value valueObj) {
        if ((valueObj.identifier == SMI.IP_ADDRESS_ID)) {
            byte[] value = (byte[]) valueObj.content;
            valueObj.content = unsignedByteToString(value, 0) + "."
                             + unsignedByteToString(value, 1) + "."
                             + unsignedByteToString(value, 2) + "."
                             + unsignedByteToString(value, 3);
        }
        else if (valueObj.identifier == SMI.COUNTER_ID
              || valueObj.identifier == SMI.GAUGE_ID
              || valueObj.identifier == SMI.TIME_TICKS_ID) {
            byte[] value = (byte[]) valueObj.content;
            try {
                final ByteArrayInputStream bain = new ByteArrayInputStream(value);
                // All value.length bytes are decoded together as one integer and boxed as a Long.
                valueObj.content = new Long(Asn1Value.decodeLong(bain, value.length));
            } catch (java.io.IOException exception) {
                // content stays raw
            }
        }
    }

    private static String unsignedByteToString(byte[] bytes, int i) {
        // Java bytes are signed, so adding 256 turns -64 into 192.
        int b = bytes[i];
        if (b < 0) {
            b += 256;
        }
        return String.valueOf(b);
    }

    public String toString() {
        return name.toString() + " = " + value.toString();
    }
    
    /**
     * Same layout as toString, with each part written through its own print.
     */
    public void print(PrintWriter out) throws IOException {
        name.print(out);
        out.print(" = ");
        value.print(out);
    }
}

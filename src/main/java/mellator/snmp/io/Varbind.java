package mellator.snmp.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import mellator.asn1.Asn1Value;
import mellator.asn1.OID;

/**
 ** A <code>Varbind</code> associates a <code>OID</code> with an 
 ** <code>Asn1Value</code>. The 
 ** <code>Asn1Value</code> may be of any Asn1 
 ** type. According to the SNMP syntax, there are some application 
 ** defined types, which also are decoded by this class.
 **/
public class Varbind
{
    /** the <code>Object Identifier</code>  */
    public Asn1Value /* OID */ name;
    /** the <code>Value</Code> associated with <code>name</code> */
    public Asn1Value value;

    /**
     *  create a <code>Varbind</code> from an <code>Asn1Value</code> 
     *  key and an <code>Asn1Value</code> value.
     */
    public Varbind (Asn1Value name, Asn1Value value) {
		this.name = name;
		this.value = value;
    }

	 private void set(Asn1Value name, Asn1Value value)
	 {
		this.name = name;
		this.value = value;
	 }

    /** construct a Varbind from an OID name and an Asn1Value value  */
    public Varbind (OID name, Asn1Value value) {
		this (new Asn1Value (name), value);
    }
    
    /** construct a Varbind with a null value from an OID name  */
    public Varbind (OID name) {
		this (new Asn1Value (name));
    }
    
    
    /** construct a Varbind with a null value and the given identifier   */
    public Varbind (Asn1Value name) {
		this.name = name;
		value = Asn1Value.Null;
    }
    
    
	 /** 
     *  Create a <code>Varbind</code> from another <code>Varbind</code>, 
	  *  an array of two <code>Asn1Values </code>, an <code>OID</code> or 
	  *  a single <code>Asn1Value</code>
     */
    public Varbind (Object v) {
		// Dispatch order matters: an Asn1Value array uses its first two elements as name and
		// value, and anything not matched is cast to Asn1Value, so another type throws
		// ClassCastException.
		if (v instanceof Varbind) set (((Varbind) v).name, ((Varbind) v).value);
		else if (v instanceof OID) 
			set (new Asn1Value ((OID) v), Asn1Value.Null);
		else if (v instanceof Asn1Value[])   // Asn1Value[] 
			set (((Asn1Value []) v)[0], ((Asn1Value []) v)[1]);
		else set ((Asn1Value) v, Asn1Value.Null);
    }

	 /** get the contents (name - value pair) as Asn1Value array     */
	 
    public Asn1Value[] getArray()   
    {
		 Asn1Value[] pair = { name, value };
		 return pair;
    }
	 
    /** encode the <code>Varbind</code> as Asn1Value   */
    public Asn1Value encode()  {   return new Asn1Value (getArray());   }

    /**
     **  decodes a Asn1 (SEQUENCE OF) structures into a Vector of Varbinds.
     **    @param varbinds Asn1Value containing varbinds
     **/
    public static Vector decodeSequence (Asn1Value varbinds)
    {

		// Each element must itself be a two-element name/value sequence.
		Vector v = varbinds.getVector();
		Vector decoded = new Vector();
		for (Enumeration e = v.elements(); e.hasMoreElements();) decoded.addElement (decode ((Asn1Value) e.nextElement()));
		return decoded;
    }

    /**
     **   decode an Asn1 structure (SNMP varbind) into a Varbind instance.
     **/
    public static Varbind decode (Asn1Value varbind)
    {
		Vector v = varbind.getVector();
		// Converts the value in place before it is stored.
		Asn1Value val = (Asn1Value) v.elementAt (1);
		decodeSNMPSyntax (val);
		return new Varbind ((Asn1Value) v.elementAt (0), val);
    }

    /**
     **   decodes Asn1Values representing SNMP application data: IP addresses
     **   into dotted strings, counters, gauges and time ticks into Longs.
     **   When no such SNMP type is given, no action is taken.
     **/
    public static void decodeSNMPSyntax (Asn1Value asn1) {
		if (asn1.identifier == SMI.IP_ADDRESS_ID) {
			byte[] content = (byte[]) asn1.content;
			asn1.content = charStr (content, 0) + "." +
					charStr (content, 1) + "." +
					charStr (content, 2) + "." +
					charStr (content, 3);
		} else if (asn1.identifier == SMI.COUNTER_ID ||
				asn1.identifier == SMI.GAUGE_ID ||
				asn1.identifier == SMI.TIME_TICKS_ID)
		{
			byte[] content = (byte[]) asn1.content;
			try
			{
				// Counters, gauges and time ticks all become Long, whatever type the encoder used.
				asn1.content = new Long (Asn1Value.decodeLong (new ByteArrayInputStream (content), content.length));
			}
			catch (IOException e)
			{
				// will not occur in this context
			}
		}
    }

    /**
     * Reads the byte unsigned, so byte -1 gives "255".
     */
    private static String charStr (byte[] bytes, int pos) {
		int ch = bytes [pos];
		if (ch < 0) ch += 256;
		return String.valueOf (ch);
    }

    /**
     *  converts the <code>Varbind</code> to a string
     */
    @Override
    public String toString() {   return name.toString() + " = " + value.toString();  }

    /**
     *  print the <code>Varbind</code> to a {@link PrintWriter} out
     */
    public void print (PrintWriter out) throws IOException
    {
    name.print (out);
		out.print (" = ");
		value.print (out);
    }
}

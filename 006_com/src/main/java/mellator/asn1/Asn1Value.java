/*
 * Models one ASN.1 value as an identifier int plus a Java content object, and converts it to and
 * from BER bytes. The identifier packs the tag class into bits 29-30, the constructed flag into
 * bit 28 and the tag number into the low 28 bits; encodeIdentifier and decodeIdentifier map
 * between that layout and the first wire octet. Encoding chooses its format from the content's
 * runtime type (Integer or Long, String, byte[], OID, Vector, Asn1Value[] or null). Decoding
 * rebuilds values with Long, String, byte[], OID or Vector content, so a decoded value's content
 * type can differ from one built by hand. Nested lengths are tracked through the limit field of a
 * LimitedInputStream, which decode saves, narrows and restores around each constructed value or
 * OID.
 */
package mellator.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

public class Asn1Value {
    private final static boolean debugFlag = false;
    private final static boolean strictFlag = false;

    public final static int UNIVERSAL_CLASS = 0;
    public final static int APPLICATION_CLASS = 1;
    public final static int CONTEXT_CLASS = 2;
    public final static int PRIVATE_CLASS = 3;

    /**
     * Low 28 bits hold the tag number; bit 28 is the constructed flag and bits 29-30 the class.
     */
    final static int TAG_MASK = 0x0fffffff;
    final static int constructedShift = 28;
    final static int classShift = 29;
    final static int CONSTRUCTED_MASK = 1 << constructedShift;
    final static int CLASS_MASK = 3 << classShift;

    /**
     * Builds an identifier without the constructed bit; tag bits above 27 are dropped by TAG_MASK.
     * Example: identifier(CONTEXT_CLASS, 3) gives 0x40000003.
     */
    public static int identifier(int tclass, int tag) {
        return (tclass << classShift) | (tag & TAG_MASK);
    }
    /**
     * The constructed flag sits below classShift, so the shift leaves only the two class bits; the
     * result 0..3 indexes the class names in print.
     */
    public static int identifierClass(int i) {
        return i >> classShift;
    }
    public static int identifierTag(int i) {
        return i & TAG_MASK;
    }
    public static boolean identifierConstructed(int i) {
        return (i & CONSTRUCTED_MASK) != 0;
    }

    // UNIVERSAL class
    public static final int ZERO_ID = universalId(0);
    public static final int BOOLEAN_ID = universalId(1);
    public static final int INTEGER_ID = universalId(2);
    public static final int BIT_STRING_ID = universalId(3);
    public static final int OCTET_STRING_ID = universalId(4);
    public static final int NULL_ID = universalId(5);
    public static final int OBJECT_IDENTIFIER_ID = universalId(6);
    public static final int OBJECT_DESCRIPTOR_ID = universalId(7);
    public static final int EXTERNAL_ID = universalId(8);
    public static final int REAL_ID = universalId(9);
    public static final int ENUMERATED_ID = universalId(10);
    public static final int SEQUENCE_ID = universalId(16);
    public static final int SEQUENCE_OF_ID = SEQUENCE_ID;
    public static final int SET_ID = universalId(17);
    public static final int SET_OF_ID = SET_ID;
    public static final int NUMERIC_STRING_ID = universalId(18);
    public static final int PRINTABLE_STRING_ID = universalId(19);
    public static final int TELETEX_STRING_ID = universalId(20);
    public static final int T61_STRING_ID = TELETEX_STRING_ID;
    public static final int VIDEOTEX_STRING_ID = universalId(21);
    public static final int IA5_STRING_ID = universalId(22);
    public static final int UTC_TIME_ID = universalId(23);
    public static final int GENERALIZED_TIME_ID = universalId(24);
    public static final int GRAPHIC_STRING_ID = universalId(25);
    public static final int VISIBLE_STRING_ID = universalId(26);
    public static final int ISO646_STRING_ID = VISIBLE_STRING_ID;
    public static final int GENERAL_STRING_ID = universalId(27);

    public static final int universalId(int tag) {
	return identifier(UNIVERSAL_CLASS, tag);
    }
    public static final int applicationId(int tag) {
	return identifier(APPLICATION_CLASS, tag);
    }
    public static final int contextId(int tag) {
	return identifier(CONTEXT_CLASS, tag);
    }
    public static final int privateId(int tag) {
	return identifier(PRIVATE_CLASS, tag);
    }

    /**
     * Values from decode carry the constructed bit for constructed encodings, while the id
     * constants here do not.
     */
    public int identifier;
    /**
     * Decides both encoding and access: encode picks the format from this object's runtime type,
     * and getLong, getString, getVector and getArray cast it directly, throwing ClassCastException
     * on a mismatch.
     */
    public Object content;

    /**
     * Global switch read by both collection encodeContent overloads. True buffers the children and
     * writes a definite length; false writes the indefinite 0x80 form closed by two zero bytes.
     */
    public static boolean forceDefinite = true;

    public Asn1Value(int id, Object c) {
        identifier = id;
        content = c;
    }
    public Asn1Value(int i) {
        identifier = INTEGER_ID;
        content = new Integer(i);
    }
    public Asn1Value(long i) {
        identifier = INTEGER_ID;
        content = new Long(i);
    }
    public Asn1Value(String s) {
        identifier = OCTET_STRING_ID;
        content = s;
    }
    public Asn1Value(OID o) {
        identifier = OBJECT_IDENTIFIER_ID;
        content = o;
    }
    public Asn1Value(Vector v) {
        identifier = SEQUENCE_OF_ID;
        content = v;
    }
    public Asn1Value(Asn1Value v[]) {
        identifier = SEQUENCE_ID;
        content = v;
    }
    /**
     * Booleans are stored as Integer 1 or 0, so encode writes them with the integer rule, as one
     * content byte 01 or 00.
     */
    public Asn1Value(boolean b) {
        identifier = BOOLEAN_ID;
	content = new Integer(b ? 1 : 0);
    }
    /**
     * The first argument is used as the entire identifier, e.g. contextId(0). Wrapping v in a
     * one-element array makes encode emit a constructed value whose contents are v's full
     * encoding.
     */
    public Asn1Value explicit(int tclass, Asn1Value v) {
	Asn1Value[] x = new Asn1Value [1];
	x[0] = v;
	return new Asn1Value(tclass, x);
    }
    /**
     * Keeps v's content but replaces its identifier, so the result encodes v's content bytes under
     * the new tag. As in explicit, the first argument is a full identifier.
     */
    public Asn1Value implicit(int tclass, Asn1Value v) {
	return new Asn1Value(tclass, v.content);
    }

    int getIdentifier() {
        return identifier;
    }
    Object getContent() {
        return content;
    }
    /**
     * Narrows the long by cast, keeping only the low 32 bits.
     */
    public int getInt() {
        return (int) getLong();
    }
    /**
     * Accepts Long, as produced by decode, or Integer, as produced by the int and boolean
     * constructors; any other content throws ClassCastException.
     */
    public long getLong() {
        if (content instanceof Long)
            return ((Long) content).longValue();
        else
            return ((Integer) content).intValue();
    }
    public String getString() {
        return (String) content;
    }
    public Vector getVector() {
        return (Vector) content;
    }
    public Asn1Value[] getArray() {
        return (Asn1Value[]) content;
    }

    /**
     * Null has null content, so encode writes only its identifier and a zero length.
     */
    public final static Asn1Value Null = new Asn1Value(Asn1Value.NULL_ID,
						       null);
    public final static Asn1Value True = new Asn1Value(Asn1Value.BOOLEAN_ID,
						       new Integer(1));
    public final static Asn1Value False = new Asn1Value(Asn1Value.BOOLEAN_ID,
							new Integer(0));
    public final static Asn1Value EmptySequence =
	new Asn1Value(new Asn1Value[0]);
    public final static Asn1Value EmptySet =
	new Asn1Value(Asn1Value.SET_ID, new Asn1Value[0]);
    public final static Asn1Value EmptyString = new Asn1Value("");

    /**
     * Writes a one-line form: the class name and tag in brackets, then the content by runtime
     * type. Collections recurse, with ", " after every element.
     */
    public void print(PrintWriter out) throws IOException {
	int c = identifierClass(identifier);
	out.print("[" +
		  (new String[] { "UNIVERSAL ",
				  "APPLICATION ",
				  "CONTEXT ",
				  "PRIVATE " })[c]
		  + identifierTag(identifier) + "] ");

        if (content == null) {
            out.print("NULL");
        } else if (content instanceof Integer) {
	    out.print(((Integer) content).intValue());
        } else if (content instanceof Long) {
	    out.print(((Long) content).longValue());
	} else if (content instanceof String) {
	    out.print("\"" + ((String) content) + "\"");
        } else if (content instanceof byte[]) {
            out.print("OCTET STRING:");
	    printHex(out, (byte []) content);
        } else if (content instanceof OID) {
            ((OID) content).print(out);
        } else if (content instanceof Vector) {
	    out.print("{ ");
            Enumeration e = ((Vector) content).elements();
            while (e.hasMoreElements()) {
                ((Asn1Value) (e.nextElement())).print(out);
		out.print(", ");
            }
	    out.print("}");
        } else if (content instanceof Asn1Value[]) {
	    Asn1Value[] a = (Asn1Value[]) content;
	    out.print("{ ");
            for (int ii=0; ii<a.length; ii++) {
		a[ii].print(out);
		out.print(", ");
            }
	    out.print("}");
        } else {
            out.print("<UNKNOWN>");
        }
    }

    /**
     * Writes i in base 128, most significant group first, setting the high bit on every byte
     * except the last. Example: 200 is stored as b[0]=0x48, b[1]=0x01 and written as 0x81 0x48; 0
     * yields a single 0x00.
     */
    public static void encodeTagInteger(OutputStream out, int i) throws IOException {
	byte[] b = new byte[5];
	int n = 0;
	while (i != 0) {
	    b[n] = (byte)(i & 0x7f);
	    i = i >> 7;
	    n++;
	}
	// Groups are written in reverse of the order computed, so high groups come first; b[0] goes
	// last without the continuation bit.
	for (int y = n - 1; y > 0; y--) {
	    out.write(b[y] | 0x80);
	}
	out.write(b[0]);
    }

    /**
     * Uses the short form for lengths below 128. Otherwise it writes a count byte 0x80|n followed
     * by n big-endian bytes. Example: 300 becomes 0x82 0x01 0x2C.
     */
    public static void encodeLength(OutputStream out, int l) throws IOException {
	if (l < 128) {
	    out.write((byte)l);
	} else {
	    byte[] b = new byte[4];
	    byte n = 0;
	    while (l != 0) {
		b[n] = (byte) (l & 0xff);
		l = l >> 8;
		n++;
	    }
	    out.write(0x80 | n);
	    for (int y = n - 1; y >= 0; y--) {
		out.write(b[y]);
	    }
	}
    }

    /**
     * Packs the class into bits 7-6 and the constructed flag into bit 5 of the first octet. Tags
     * above 30 use the escape value 31 followed by a base-128 tag number. The constructed bit
     * comes from the parameter, not from identifier.
     */
    public void encodeIdentifier(OutputStream out, boolean constructed) throws IOException {
	byte b;
	int cl = identifierClass(identifier);
	int tag = identifierTag(identifier);
	b = (byte) ((cl << 6) | (constructed ? 0x20 : 0));
	if (tag <= 30) {
	    out.write(b | (byte) tag);
	} else {
	    out.write(b | (byte) 31);
	    encodeTagInteger(out, tag);
	}
    }

    /**
     * Collection content is marked constructed and every other type primitive; each branch then
     * writes the length and contents.
     */
    public void encode(OutputStream out) throws IOException {
        encodeIdentifier(out, (content instanceof Vector) ||
			 (content instanceof Asn1Value[]));
        if (content instanceof Integer) {
            encodeContent(out, getInt());
        } else if (content instanceof Long) {
            encodeContent(out, getLong());
	} else if (content instanceof String) {
	    encodeContent(out, getString());
	} else if (content instanceof byte[]) {
	    encodeContent(out, (byte[])content);
	} else if (content instanceof OID) {
	    encodeContent(out, (OID)content);
	} else if (content instanceof Vector) {
	    encodeContent(out, getVector());
	} else if (content instanceof Asn1Value[]) {
	    encodeContent(out, getArray());
	} else if (content == null) {
	    out.write((byte) 0);
	} else {
            throw new ClassCastException("invalid content class");
	}
    }

    /**
     * Writes a one-byte length and the minimal big-endian two's complement form. Example: 128
     * gives b[0]=0x80, whose top bit would read as negative, so a 0x00 byte is added and the
     * output is 02 00 80; -1 stops after one byte and writes 01 FF.
     */
    public static void encodeContent(OutputStream out, long l) throws IOException {
        byte[] b = new byte [8];
	long neg = l < 0 ? -1 : 0;
	long signMask = neg & (long) 0x80;
	byte n = 0;
	// emit bytes until the remainder is pure sign extension of the last byte
	while (n == 0 || (l != neg || (b[n-1] & 0x80) != signMask)) {
            b[n] = (byte)(l & 0xff);
	    l = l >> 8;
	    n++;
	}
	// A long never needs more than 8 bytes, so n always fits the short length form in one byte.
	out.write(n);
	for (int x = (int)(n-1); x >= 0; x--) {
	    out.write(b[x]);
	}
    }

    /**
     * s.getBytes() and the OutputStreamWriter both use the platform default charset, so the length
     * matches the bytes written.
     */
    public static void encodeContent(OutputStream out, String s) throws IOException {
        encodeLength(out, s.getBytes().length);
	OutputStreamWriter sw = new OutputStreamWriter(out);
        sw.write(s);
	// The writer buffers characters; without the flush the string bytes would not reach out before
	// this method returns.
	sw.flush();
    }

    public static void encodeContent(OutputStream out, byte b[]) throws IOException {
        encodeLength(out, b.length);
	out.write(b);
    }

    /**
     * The contents must be measured before the length can be written, so subidentifiers are
     * encoded into a buffer first. The first two arcs share one subidentifier 40*a+b. Example:
     * 1.2.840 gives 42, then 840 as 0x86 0x48.
     */
    public static void encodeContent(OutputStream out, OID oid) throws IOException {
        int[] i = oid.getIntArray();
	if (i.length < 2) {
	    throw new IllegalArgumentException("OID has less than 2 numbers");
	}
	int x = 40*i[0] + i[1];
	ByteArrayOutputStream content = new ByteArrayOutputStream();
        encodeTagInteger(content, x);
	for (int y = 2; y < i.length; y++) {
	    encodeTagInteger(content, i[y]);
	}
	byte[] contentBytes = content.toByteArray();
	encodeLength(out, contentBytes.length);
	out.write(contentBytes);
    }

    public static void encodeContent(OutputStream out, Vector v) throws IOException {
        // Each child is encoded into its own buffer so the total size is known before the length
        // prefix; the buffers are then copied out in order.
        if (forceDefinite) {
	    Vector temp = new Vector ();
	    int size = 0;
	    Enumeration e = v.elements();
	    while (e.hasMoreElements()) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		((Asn1Value)(e.nextElement())).encode(b);
		temp.addElement(b);
		size += b.size();
	    }
	    encodeLength(out, size);
	    Enumeration e2 = temp.elements();
	    while (e2.hasMoreElements()) {
		out.write(((ByteArrayOutputStream)(e2.nextElement())).toByteArray());
	    }
        } else {
	    // Indefinite form: 0x80 stands in the length position, children are streamed directly, and
	    // the end-of-contents pair 00 00 follows, which decode reads as identifier 0.
	    out.write(0x80);
	    Enumeration e = v.elements();
	    while (e.hasMoreElements()) {
		((Asn1Value) (e.nextElement())).encode(out);
	    }
	    out.write(0);
	    out.write(0);
        }
    }

    /**
     * Same two length forms as the Vector overload, with an array of buffers in place of a Vector.
     */
    public static void encodeContent(OutputStream out, Asn1Value[] a) throws IOException {
        if (forceDefinite) {
	    ByteArrayOutputStream[] temp = new ByteArrayOutputStream[a.length];
	    int size = 0;
	    for (int i=0; i<a.length; i++) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		a[i].encode(b);
		temp[i] = b;
		size += b.size();
	    }
	    encodeLength(out, size);
	    for (int i=0; i<a.length; i++) {
		out.write(temp[i].toByteArray());
	    }
        } else {
	    out.write(0x80);
	    for (int i=0; i<a.length; i++) {
		a[i].encode(out);
	    }
	    out.write(0);
	    out.write(0);
        }
    }

    /**
     * Writes into an in-memory buffer, so the IOException handler is not expected to run; returns
     * the full BER encoding.
     */
    public byte[] encode() {
	ByteArrayOutputStream b = new ByteArrayOutputStream();
	try {
	    encode(b);
	} catch (IOException e) {
	}
        return b.toByteArray();
    }

    /**
     * Prints at most n bytes as uppercase hex pairs with no separators. Adding 256 turns a
     * negative byte into 0..255 before it is split into nibbles, so -1 becomes 255 and prints
     * "FF".
     */
    public static void printHex(PrintWriter out, byte[] b, int n) {
	int x,y;
	String hex = "0123456789ABCDEF";
	for (x = 0; x < b.length && x < n; x++) {
	    y = b[x];
	    if (y < 0) {
		y += 256;
	    }
	    int l = y & 0xf;
	    int h = y >> 4;
	    out.print(hex.substring(h,h+1));
	    out.print(hex.substring(l,l+1));
	}
    }
    public static void printHex(PrintWriter out, byte[] b) {
        printHex(out, b, b.length);
    }

    /**
     * Prints this value's BER encoding, not its contents.
     */
    public void printHex(PrintWriter out) {
	printHex(out, encode());
    }

    public void printHex(OutputStream out) {
	// The flush pushes the buffered hex text into out before returning.
	PrintWriter p = new PrintWriter(out);
        printHex(p);
	p.flush();
    }

    public static Asn1Value decode(InputStream in) throws IOException {
	// Wraps the raw stream in a LimitedInputStream with limit -1, then decodes one value.
	return decode(new LimitedInputStream(in, -1));
    }

    /**
     * Reads one identifier and one length, then decodes primitive contents or recursively decodes
     * children. Primitive INTEGER, BOOLEAN and ENUMERATED become Long, OBJECT IDENTIFIER an OID,
     * OCTET STRING a String in the default charset, and any other tag raw bytes. Constructed
     * values always get a Vector.
     */
    public static Asn1Value decode(LimitedInputStream in) throws IOException {
        int id = decodeIdentifier(in);
        if (!identifierConstructed(id)) {
            int len = decodeLength(in);
            Object value;
            if (id == INTEGER_ID || id == BOOLEAN_ID ||
                id == ENUMERATED_ID) {
                value = new Long(decodeLong(in, len));
            } else if (id == OBJECT_IDENTIFIER_ID) {
                return new Asn1Value(id, decodeOID(in, len));
            } else {
                byte[] bytes = decodeOctets(in, len);
                if (id == OCTET_STRING_ID) {
                    return new Asn1Value(id, new String(bytes));
                } else {
                    return new Asn1Value(id, bytes);
                }
            }
            return new Asn1Value(id, value);
        } else {
            int len = decodeLength(in);
            Vector vec = new Vector ();
            // A length of -1 from decodeLength marks the indefinite form. Children are read until
            // an end-of-contents element, which decodes as identifier 0 with empty contents.
            if (len < 0) {
                for (;;) {
                    Asn1Value v = decode(in);
                    if (v.identifier == 0) { // End of Contents tag
                        break;
                    } else {
                        vec.addElement(v);
                    }
                }
            } else {
                // Definite length: the limit is narrowed to this value's length, and children are
                // decoded until it reaches zero, which depends on reads through in lowering limit.
                // Afterwards the parent's limit is charged with len; e.g. a parent limit of 10 and
                // a child length of 6 leaves 4.
                int prevLimit = in.limit;
		in.limit = len;
		while (in.limit > 0) {
                    vec.addElement(decode(in));
		}
	        in.limit = prevLimit - len;
            }
            return new Asn1Value(id, vec);
        }
    }

    /**
     * A negative (indefinite) length is refused for primitive values. Reading in chunks of at most
     * 4096 bytes means memory grows with the bytes actually read, not with the declared length. A
     * read returning 0 or -1 before len bytes arrive throws EOFException.
     */
    public static byte[] decodeOctets(LimitedInputStream in, int len) throws IOException {
        if (len < 0) {
            throw new IOException("Asn1Value: decode: invalid length in primitive value");
        }
        int chunk = Math.min(len, 4096);
        ByteArrayOutputStream result = new ByteArrayOutputStream(chunk);
        byte[] buf = new byte [chunk];
        int remaining = len;
        while (remaining > 0) {
            int n = in.read(buf, 0, Math.min(remaining, buf.length));
            if (n <= 0) {
                throw new EOFException("Asn1Value: decode: EOF in primitive value");
            }
            result.write(buf, 0, n);
            remaining -= n;
        }
        return result.toByteArray();
    }

    /**
     * The top three bits of the octet, class and constructed, are shifted to bit 28, which puts
     * the class at classShift. Low bits equal to 31 mean the tag number follows in base 128.
     * Example: 0x30 gives 1<<28 | 16, constructed universal tag 16; 0xA1 gives class 2,
     * constructed, tag 1.
     */
    public static int decodeIdentifier(InputStream in) throws IOException {
        int id = in.read();
        if (id < 0) {
            throw new EOFException("Asn1Value: decode: EOF in identifier");
        }
        // class and constructed bits together
        int identifierClass = id >> 5;
        int identifier = id & 0x1f;
        if (identifier == 31) {
            identifier = decodeTagInteger(in);
        }
        return (identifierClass << constructedShift) | identifier;
    }

    /**
     * Returns -1 for the indefinite marker 0x80 and the byte itself for the short form. Otherwise
     * the low 7 bits give how many big-endian length bytes follow; e.g. 0x82 0x01 0x2C yields 300.
     */
    static int decodeLength(InputStream in) throws IOException {
        int len = in.read();
        if (len < 0) {
            throw new EOFException("Asn1Value: decode: EOF in length");
        }
        if (len == 0x80) {
            return -1;
        } else if (len < 0x80) {
            return len;
        } else {
            int x = 0;
            for (len = len & 0x7f; len > 0; len--) {
                int c = in.read();
                if (c < 0) {
                    throw new EOFException("Asn1Value: decode: EOF in length");
                }
                // Checked before shifting, so x << 8 plus one byte cannot pass Integer.MAX_VALUE
                // and turn negative.
                if (x > (Integer.MAX_VALUE >> 8)) {
                    throw new IOException("Asn1Value: decode: length too large");
                }
                x = (x << 8) + c;
            }
            return x;
        }
    }

    /**
     * Reads length bytes as big-endian two's complement. Starting from -1 when the first byte's
     * high bit is set sign-extends the result. Example: FF gives -1, and 00 80 gives 128.
     */
    public static long decodeLong(InputStream in, int length) throws IOException {
        long i = 0;
        int c = in.read();
        if (c < 0) {
            throw new EOFException("Asn1Value: decode: EOF in integer");
        }
        if ((c & 0x80) != 0) {
            i = -1;
        }
        i = (i << 8) | c;
        for (int n=1; n<length; n++) {
	    c = in.read();
	    if (c < 0) {
		throw new EOFException("Asn1Value: decode: EOF in integer");
	    }
	    i = (i << 8) | c;
	}
	return i;
    }

    /**
     * Decodes subidentifiers within a limit narrowed to the OID's length and splits the first into
     * two arcs by /40 and %40, so 42 becomes 1, 2. The parent's limit is then restored less
     * length, as in decode.
     */
    public static OID decodeOID(LimitedInputStream in, int length) throws IOException {
        Vector vec = new Vector ();
        int prevLimit = in.limit;
        in.limit = length;
	int i = decodeTagInteger(in);
	int x = i / 40;
	int y = i % 40;
        vec.addElement(new Integer(x));
        vec.addElement(new Integer(y));
	while (in.limit > 0) {
	    i = decodeTagInteger(in);
            vec.addElement(new Integer(i));
	}
        in.limit = prevLimit - length;
        return new OID(vec);
    }

    /**
     * Big-endian base 128: each byte adds its low 7 bits, and a set high bit means more bytes
     * follow. Example: 0x86 0x48 gives 6*128 + 72 = 840.
     */
    public static int decodeTagInteger(InputStream in) throws IOException {
	int c;
	int i=0;
	do {
	    c = in.read();
	    if (c < 0) {
		throw new EOFException("Asn1Value: decode: EOF in tag integer");
	    }
	    i = (i << 7) + (c & 0x7f);
	} while ((c & 0x80) != 0);
	return i;
    }

    /**
     * Decodes the first value in b; any bytes after it are not read.
     */
    public static Asn1Value decode(byte[] b) throws IOException {
	ByteArrayInputStream in = new ByteArrayInputStream(b);
	return decode(in);
    }
}

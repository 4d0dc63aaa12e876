/*
 * Represents one ASN.1 value as a packed integer identifier plus a content object, and converts it
 * to and from BER bytes. The identifier keeps the tag in the low 28 bits, the constructed flag in
 * bit 28 and the class in bits 29 and 30. The Java type of the content (Integer, Long, String,
 * byte[], OID, Vector, Asn1Value[] or null) chooses how encode writes the body, and arrays and
 * vectors recurse into each element. Decoding reads identifier, length and body in that order,
 * turning universal integers, booleans and enumerations into Long, object identifiers into OID,
 * other primitives into byte arrays and constructed values into a Vector. Nested definite lengths
 * are tracked through the limit field of the LimitedInputStream being read, and the static
 * forceDefinite switch chooses the length form for every encoded sequence.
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

public
class Asn1Value {
private static final boolean debug = false;
private static final boolean verbose = false;

/// Identifier class values.

public static final int UNIVERSAL_CLASS         = 0;
public static final int APPLICATION_CLASS       = 1;
public static final int CONTEXT_CLASS           = 2;
public static final int PRIVATE_CLASS           = 3;

//-----------------------------------------------------------------------------
//	Id masks.
//-----------------------------------------------------------------------------
final static int TAG_MASK                       = 0x0fffffff;   /// tag mask
/**
 * Bit 28 flags a constructed value and bits 29 to 30 hold the class, which matches
 * decodeIdentifier shifting the top three bits of an identifier octet left by 28; for example 0x30
 * becomes CONSTRUCTED_MASK | 16.
 */
final static int constructedShift               = 28;
final static int classShift                     = 29;
final static int CONSTRUCTED_MASK               = (1 << constructedShift);
final static int CLASS_MASK                     = 0x60000000;

//-----------------------------------------------------------------------------
//	Some id's.
//-----------------------------------------------------------------------------
public static final int ZERO_ID                      = universalId (0);
public static final int BOOLEAN_ID                   = universalId (1);
public static final int INTEGER_ID                   = universalId (2);
public static final int BIT_STRING_ID                = universalId (3);
public static final int OCTET_STRING_ID              = universalId (4);
public static final int NULL_ID                      = universalId (5);
public static final int OBJECT_IDENTIFIER_ID         = universalId (6);
public static final int OBJECT_DESCRIPTOR_ID         = universalId (7);
public static final int EXTERNAL_ID                  = universalId (8);
public static final int REAL_ID                      = universalId (9);
public static final int ENUMERATED_ID                = universalId (10);
/**
 * These constants carry no constructed bit, so a decoded sequence, whose identifier has
 * CONSTRUCTED_MASK set, does not compare equal to SEQUENCE_ID.
 */
public static final int SEQUENCE_ID                  = universalId (16);
public static final int SEQUENCE_OF_ID               = SEQUENCE_ID;
public static final int SET_ID                       = universalId (17);
public static final int SET_OF_ID                    = SET_ID;
public static final int NUMERIC_STRING_ID            = universalId (18);
public static final int PRINTABLE_STRING_ID          = universalId (19);
public static final int TELETEX_STRING_ID            = universalId (20);
public static final int T61_STRING_ID                = TELETEX_STRING_ID;
public static final int VIDEOTEX_STRING_ID           = universalId (21);
public static final int IA5_STRING_ID                = universalId (22);
public static final int UTC_TIME_ID                  = universalId (23);
public static final int GENERALIZED_TIME_ID          = universalId (24);
public static final int GRAPHIC_STRING_ID            = universalId (25);
public static final int VISIBLE_STRING_ID            = universalId (26);
public static final int ISO646_STRING_ID             = VISIBLE_STRING_ID;
public static final int GENERAL_STRING_ID            = universalId (27);

/// Builds an identifier from a class and a tag.

public static
int identifier (int identifierClass, int identifierTag)
{
    // The tag is masked to 28 bits and the class is shifted above bit 28, so the result never has
    // the constructed flag set; for example identifier (CONTEXT_CLASS, 3) is 0x40000003.
    return identifierTag & TAG_MASK | identifierClass << classShift;
}

public static
int identifierClass (int identifier)
{
    // Shifting right by 29 drops both the tag and the constructed bit, giving 0 to 3 for
    // identifiers built here or by decodeIdentifier.
    return identifier >> classShift;
}

public static
int identifierTag (int identifier)
{
    return identifier & TAG_MASK;
}

/**
 * Only identifiers produced by decodeIdentifier carry this bit; those built by identifier never
 * do, and encode derives the constructed flag from the content instead.
 */
public static
boolean identifierConstructed (int identifier)
{
    return (identifier & CONSTRUCTED_MASK) != 0;
}

/// Builders for universal, application, context, and private
/// identifiers.

public static final
int universalId (int tag)
{
    return identifier (UNIVERSAL_CLASS, tag);
}

public static final
int applicationId (int tag)
{
    return identifier (APPLICATION_CLASS, tag);
}

public static final
int contextId (int tag)
{
    return identifier (CONTEXT_CLASS, tag);
}

public static final
int privateId (int tag)
{
    return identifier (PRIVATE_CLASS, tag);
}

/**
 * Packed identifier laid out as described by the masks above; encode reads only its class and tag.
 */
public int identifier;
/**
 * Content type decides the encoding: Integer or Long as integers, String or byte[] as octets, OID
 * as arcs, Vector or Asn1Value[] as constructed, null as an empty body; any other type makes
 * encode throw ClassCastException.
 */
public Object content = null;

/**
 * Static and shared by every value: when true, sequences get a definite length computed by
 * pre-encoding their elements, and when false they use the 0x80 indefinite form ended by two zero
 * octets.
 */
public static boolean forceDefinite = true;

/// Constructor for class-specific use.

public
Asn1Value (int identifier, Object content)
{
    // Identifier and content are stored with no check that they agree, so the content type alone
    // decides how encode writes the body.
    this.identifier = identifier;
    this.content = content;
}

public
Asn1Value (int i)
{
    identifier = INTEGER_ID;
    content = new Integer (i);
}

public
Asn1Value (long l)
{
    identifier = INTEGER_ID;
    content = new Long (l);
}

public
Asn1Value (String os)
{
    identifier = OCTET_STRING_ID;
    content = os;
}

public
Asn1Value (OID oid)
{
    identifier = OBJECT_IDENTIFIER_ID;
    content = oid;
}

public
Asn1Value (Vector seq)
{
    // SEQUENCE_OF_ID equals SEQUENCE_ID, so a Vector and an array holding the same elements encode
    // identically.
    identifier = SEQUENCE_OF_ID;
    content = seq;
}

public
Asn1Value (Asn1Value[] seq)
{
    identifier = SEQUENCE_ID;
    content = seq;
}

public
Asn1Value (boolean b)
{
    identifier = BOOLEAN_ID;
    // Stored as an Integer 0 or 1, so a boolean goes through the integer path with one content
    // octet, for example true as 01 01 01.
    content = new Integer (b ? 1 : 0);
}

public
Asn1Value explicit (int identifier, Asn1Value value)
{
    // Wrapping the value in a one-element array makes encode emit the new identifier as
    // constructed around the complete encoding of the inner value.
    Asn1Value[] values = { value };

    return new Asn1Value (identifier, values);
}

public
Asn1Value implicit (int identifier, Asn1Value value)
{
    // Only the identifier changes; the new value refers to the same content object, so the inner
    // tag is replaced rather than nested.
    return new Asn1Value (identifier, value.content);
}

/// Handy constants.

public static final Asn1Value Null = new Asn1Value (NULL_ID, null);
public static final Asn1Value True = new Asn1Value (BOOLEAN_ID, new Integer (1));
public static final Asn1Value False = new Asn1Value (BOOLEAN_ID, new Integer (0));
/**
 * EmptySequence encodes as 30 00 because an empty array is still constructed; Null encodes as 05
 * 00 because null content writes only a zero length octet.
 */
public static final Asn1Value EmptySequence = new Asn1Value (new Asn1Value[0]);
public static final Asn1Value EmptySet = new Asn1Value (SET_ID, new Asn1Value[0]);
public static final Asn1Value EmptyString = new Asn1Value ("");

/// Identifier

int getIdentifier ()
{
    return identifier;
}

/// Content

Object getContent ()
{
    return content;
}

public
int getInt ()
{
    // Narrows by cast, keeping only the low 32 bits of a Long.
    return (int)getLong ();
}

public
long getLong ()
{
    // Decoded integers, booleans and enumerations hold a Long while built ones may hold an
    // Integer; any other content fails the cast with ClassCastException.
    if (content instanceof Long)
        return ((Long)content).longValue ();
    else
        return ((Integer)content).intValue ();
}

public
String getString ()
{
    // Decoded strings arrive as byte[], which are turned into text with the platform default
    // charset; built strings are returned as stored.
    if (content instanceof String)
        return (String)content;
    else
        return new String ((byte[])content);
}

public
byte[] getOctets ()
{
    // Stored text is converted with the platform default charset, the same conversion
    // encodeContent applies to String content, so both forms yield the bytes that encode writes.
    if (content instanceof String)
        return ((String)content).getBytes ();
    else
        return (byte[])content;
}

public
Vector getVector ()
{
    return (Vector)content;
}

public
Asn1Value[] getArray ()
{
    // Decoded constructed values hold a Vector, so this cast succeeds only for values built from
    // an array.
    return (Asn1Value[])content;
}

//-----------------------------------------------------------------------------
//	Print for debugging: the identifier class and tag, followed by the
//	content (byte arrays get shown in hex, sequences as a braced list).
//-----------------------------------------------------------------------------

public
void print (PrintWriter out)
throws IOException
{
    // The class indexes the four labels, so it has to be 0 to 3, which holds for identifiers built
    // here and for decoded ones.
    int identifierClass = identifierClass (identifier);
    String[] classStrings = { "[UNIVERSAL ", "[APPLICATION ", "[CONTEXT ", "[PRIVATE " };

    out.print (classStrings[identifierClass]);
    out.print (identifierTag (identifier));
    out.print ("] ");

        // Handle the NULL case.

    if (content == null) {
        out.print ("NULL");
        return;
    }

    if (content instanceof Integer) {
        out.print (((Integer)content).intValue ());
        return;
    }

    if (content instanceof Long) {
        out.print (((Long)content).longValue ());
        return;
    }

    if (content instanceof String) {
        out.print ("\"" + (String)content + "\"");
        return;
    }

    // Decoded primitives other than integers and OIDs land here whatever their tag, so decoded
    // strings show as hex rather than quoted text.
    if (content instanceof byte[]) {
        out.print ("OCTET STRING:");
        printHex (out, (byte[])content);
        return;
    }

    if (content instanceof OID) {
        ((OID)content).print (out);
        return;
    }

    if (content instanceof Vector) {
        out.print ("{ ");
        Enumeration e = ((Vector)content).elements ();
        while (e.hasMoreElements ()) {
            ((Asn1Value)e.nextElement ()).print (out);
            // Every element, including the last, is followed by a comma and a space.
            out.print (", ");
        }
        out.print ("}");
        return;
    }

    if (content instanceof Asn1Value[]) {
        Asn1Value[] seq = (Asn1Value[])content;
        out.print ("{ ");
        for (int i=0; i<seq.length; i++) {
            seq[i].print (out);
            out.print (", ");
        }
        out.print ("}");
        return;
    }

    // Reached only for content of a type that encode also rejects.
    out.print ("<UNKNOWN>");
}

//-----------------------------------------------------------------------------
//	This is where we actually turn it into bytes!  Yeah baby!
//-----------------------------------------------------------------------------

//-----------------------------------------------------------------------------
//	Helper for adding identifiers.  Packs in 7 bits at a time.
//-----------------------------------------------------------------------------

public static 
void encodeTagInteger (OutputStream out, int id)
throws IOException
{
    // Groups are collected least significant first, so the loops below write them in reverse; five
    // groups of 7 bits cover any non-negative int.
    byte[] buf = new byte[5];   // If in doubt, go for 35 bits!!
    int len = 0;

    // Zero leaves len at 0, and the final write still emits buf[0], giving the single octet 00.
    while (id != 0) {
        buf[len] = (byte)(id & 0x7f);
        id >>= 7;
        len++;
    }

    // Every group but the last carries the 0x80 continuation bit; for example 200 splits into
    // groups 0x48 and 0x01 and is written as 81 48.
    for (int i=len-1; i>0; i--)
        out.write (buf[i] | 0x80);

    out.write (buf[0]);
}

//-----------------------------------------------------------------------------
//	Length encoding.  Length can be as high as 127, otherwise count
//	is encoded 8 bits at a time. Or, 0x80 means infinite.
//-----------------------------------------------------------------------------

public static 
void encodeLength (OutputStream out, int len)
throws IOException
{
        // No count needed? Good!

    if (len < 128) {
        out.write ((byte)len);
        return;
    }

        // Encode count as octets.

    byte[] buf = new byte[4];
    // Long form: length octets are gathered least significant first, then preceded by 0x80 plus
    // their count; for example 300 is written as 82 01 2C.
    byte count = 0;

    for (; len != 0; len >>= 8)
        buf[count++] = (byte)(len & 0xff);

        // First write count with continuation bit.

    out.write (0x80 | count);

        // Now write octets, MSB first.

    for (int i=count-1; i>=0; i--)
        out.write (buf[i]);
}

/**
 * The leading octet gets the class in its top two bits and the constructed flag as 0x20, the flag
 * coming from the caller rather than from the identifier's own bit 28.
 */
public
void encodeIdentifier (OutputStream out, boolean constructed)
throws IOException
{
    int identifierClass = identifierClass (identifier);
    int identifierTag = identifierTag (identifier);

    byte leadingOctet = (byte)((identifierClass << 6) | (constructed ? 0x20 : 0x00));

    // Tags up to 30 fit in the low five bits; larger tags set those bits to 31 and follow with the
    // tag in base-128 groups, so universal tag 31 is written as 1F 1F.
    if (identifierTag <= 30)
        out.write (leadingOctet | identifierTag);
    else {
        out.write (leadingOctet | 31);
        encodeTagInteger (out, identifierTag);
    }        
}

public void
encode (OutputStream out)
throws IOException
{
    // Only Vector and array content is marked constructed, so values with any other content are
    // written as primitive whatever their identifier.
    encodeIdentifier (out, content instanceof Vector || content instanceof Asn1Value[]);

    if (content instanceof Integer) {
        encodeContent (out, getInt ());
        return;
    }

    if (content instanceof Long) {
        encodeContent (out, getLong ());
        return;
    }

    if (content instanceof String) {
        encodeContent (out, getString ());
        return;
    }

    if (content instanceof byte[]) {
        encodeContent (out, (byte[])content);
        return;
    }

    if (content instanceof OID) {
        encodeContent (out, (OID)content);
        return;
    }

    if (content instanceof Vector) {
        encodeContent (out, getVector ());
        return;
    }

    if (content instanceof Asn1Value[]) {
        encodeContent (out, getArray ());
        return;
    }

    // An unsupported content type is rejected after the identifier has already been written to
    // out.
    if (content != null)
        throw new ClassCastException ("invalid content class");
        
    // Null content yields a single zero length octet, the body used for NULL and, with ZERO_ID,
    // the two-zero end marker that decode stops on.
    out.write ((byte)0);
}

/// Encodes a signed integer using the fewest octets that keep its sign.

public static
void encodeContent (OutputStream out, long i)
throws IOException
{

        // Encode content as octets.

    byte[] buf = new byte[8];
    byte len = 0;
    // negMask is what i settles to once only sign bits remain, 0 or -1, and signBit is the top bit
    // the final octet needs to show that sign.
    long negMask = (i < 0) ? (long)~0 : (long)0;
    long signBit = negMask & (long)0x80;

    // Octets are taken least significant first until the rest is all sign and the last octet's top
    // bit already shows the sign, so 128 becomes 00 80 and -129 becomes FF 7F, each with count 2.
    while (len == 0 || i != negMask || (buf[len-1] & 0x80) != signBit) {
        // A long yields at most eight octets, so the count written next always fits the short
        // length form.
        buf[len++] = (byte)(i & 0xffl);
        i >>= 8;
    }

        // First write count.

    out.write (len);

        // Now write octets, MSB first.

    for (int j=len-1; j>=0; j--)
        out.write (buf[j]);
}

public static
void encodeContent (OutputStream out, String s)
throws IOException
{
    // Text becomes bytes with the platform default charset first, since the length counts bytes
    // rather than characters.
    byte[] b = s.getBytes ();

    encodeLength (out, b.length);

    out.write (b);
}

public static
void encodeContent (OutputStream out, byte[] b)
throws IOException
{
    encodeLength (out, b.length);

    out.write (b);
}

public static
void encodeContent (OutputStream out, OID oid)
throws IOException
{
    int[] oidContent = oid.getIntArray ();

    // Two arcs are needed because the first two are folded into one subidentifier as 40 times the
    // first plus the second.
    if (oidContent.length < 2)
        throw new IllegalArgumentException ("OID has less than 2 numbers");

    int first = 40 * oidContent[0] + oidContent[1];
    // The body is built in memory because its byte length must be written before it; for example
    // 1.2.840 becomes 2A 86 48 and is written as 03 2A 86 48.
    ByteArrayOutputStream content = new ByteArrayOutputStream ();

    encodeTagInteger (content, first);

    for (int i=2; i<oidContent.length; i++)
        encodeTagInteger (content, oidContent[i]);

    byte[] b = content.toByteArray ();

    encodeLength (out, b.length);
    out.write (b);
}

public static
void encodeContent (OutputStream out, Vector seq)
throws IOException
{
    if (forceDefinite) {
            // We don't yet know how long the sequence is, so we execute
            // it into a separate buffer, first.  Then we can encode the
            // length in the right place.

        Vector buffers = new Vector ();
        // Each element is encoded separately, so totalLength is the sum of complete element
        // encodings, identifiers and lengths included, and nested sequences are buffered again at
        // each level.
        int totalLength = 0;

        for (Enumeration e = seq.elements (); e.hasMoreElements ();) {
            Asn1Value value = (Asn1Value)e.nextElement (); 
            ByteArrayOutputStream buffer = new ByteArrayOutputStream ();

            value.encode (buffer);
            buffers.addElement (buffer);
            totalLength += buffer.size ();
        }

        encodeLength (out, totalLength);

        for (Enumeration e = buffers.elements (); e.hasMoreElements ();) {            
            ByteArrayOutputStream buffer = (ByteArrayOutputStream)e.nextElement ();

            out.write (buffer.toByteArray ());
        }
    }

    else {
            // If we allow indefinite lengths, we'll mark it by using
            // 0x80 as the length value.  To mark the end, we send two NULs.

        out.write ((byte)0x80);

        for (Enumeration e = seq.elements (); e.hasMoreElements ();)
            ((Asn1Value)e.nextElement ()).encode (out);

        // This end marker is what encode writes for ZERO_ID with null content, and what the
        // indefinite loop in decode stops on.
        out.write ((byte)0);
        out.write ((byte)0);
    }
}

public static
void encodeContent (OutputStream out, Asn1Value[] seq)
throws IOException
{
    if (forceDefinite) {

            // We don't yet know how long the sequence is, so we execute
            // it into a separate buffer, first.  Then we can encode the
            // length in the right place.

        ByteArrayOutputStream[] buffers = new ByteArrayOutputStream [seq.length];
        int totalLength = 0;

        for (int i=0; i<seq.length; i++) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream ();

            seq[i].encode (buffer);
            buffers[i] = buffer;
            totalLength += buffer.size ();
        }

        encodeLength (out, totalLength);

        for (int i=0; i<seq.length; i++)
            out.write (buffers[i].toByteArray ());
    }
    else {
            // If we allow indefinite lengths, we'll mark it by using
            // 0x80 as the length value.  To mark the end, we send two NULs.

        out.write ((byte)0x80);

        for (int i=0; i<seq.length; i++)
            seq[i].encode (out);

        out.write ((byte)0);
        out.write ((byte)0);
    }
}

/// Encode into a byte array.

public byte[] encode ()
{
    ByteArrayOutputStream out = new ByteArrayOutputStream ();

    // A ByteArrayOutputStream does not throw IOException on write, so the catch stays empty; a
    // ClassCastException from unsupported content still propagates.
    try { encode (out); } catch (IOException e) {}

    return out.toByteArray ();
}

public static 
void printHex (PrintWriter out, byte[] data, int len)
{
    String digits = "0123456789ABCDEF";

    // At most len bytes, and never more than data holds, are printed as two uppercase hex digits
    // each with no separator.
    for (int i=0; i<data.length && i < len; i++) {
        int unsignedByte = (int)data[i];

        // Java bytes are signed, so adding 256 maps for example -1 to 255, which prints as FF.
        if (unsignedByte < 0)
            unsignedByte += 256;

        int low = unsignedByte & 0x0f;
        int high = unsignedByte >> 4;

        out.print (digits.substring (high, high + 1));
        out.print (digits.substring (low, low + 1));
    }
}

public static 
void printHex (PrintWriter out, byte[] data)
{
    printHex (out, data, data.length);
}

public 
void printHex (PrintWriter out)
{
    // Prints the complete encoding of this value, identifier and length included, not just its
    // content.
    printHex (out, encode ());
}

public 
void printHex (OutputStream stream)
{
    PrintWriter out = new PrintWriter (stream);

    printHex (out);
    // The writer is flushed but not closed, so the caller's stream stays open.
    out.flush ();
}

//-----------------------------------------------------------------------------
//	Decoding.
//-----------------------------------------------------------------------------

public static
Asn1Value decode (InputStream in)
throws IOException
{
    // A limit of -1 marks the stream as unbounded; decode treats any negative limit that way.
    return decode (new LimitedInputStream (in, -1));
}

public static
Asn1Value decode (LimitedInputStream in)
throws IOException
{
    // The identifier keeps the constructed bit from the input octet, and that bit selects the
    // branch below.
    int id = decodeIdentifier (in);

    if (!identifierConstructed (id)) {      // primitive value
        int count = decodeLength (in);

        if (count < 0)
            throw new IOException ("Asn1Value: decode: indefinite length in primitive value");

        // A limit of zero or more is the number of bytes left in the enclosing definite-length
        // value; a longer body is refused before any of it is read.
        if (in.limit >= 0 && count > in.limit)
            throw new EOFException ("Asn1Value: decode: length exceeds enclosing value");

        // The comparisons include class and constructed bit, so only universal primitive integers,
        // booleans and enumerations become Long; tagged values fall to the byte array path.
        if (id == INTEGER_ID || id == BOOLEAN_ID || id == ENUMERATED_ID)
            return new Asn1Value (id, new Long (decodeLong (in, count)));

        if (id == OBJECT_IDENTIFIER_ID)
            return new Asn1Value (id, decodeOID (in, count));

        // Everything else, strings included, keeps its raw bytes.
        byte[] bytes = decodeOctets (in, count);

        return new Asn1Value (id, bytes);
    }

    else {                                  // constructed value
        int count = decodeLength (in);
        Vector seq = new Vector ();

        // Indefinite length: elements are decoded until one has identifier 0, which the 00 00 end
        // marker produces; the marker itself is not added.
        if (count < 0) {
            for (;;) {
                Asn1Value value;

                value = decode (in);
                if (value.identifier == 0)
                    break;

                seq.addElement (value);
            }
        }
        else {
            // Definite length: the limit is narrowed to the body so the loop ends once its bytes
            // are used up, which relies on reads lowering in.limit.
            int savedLimit = in.limit;

            if (savedLimit >= 0 && count > savedLimit)
                throw new EOFException ("Asn1Value: decode: length exceeds enclosing value");

            in.limit = count;
            while (in.limit > 0)
                seq.addElement (decode (in));
            // Restores the parent's budget less the body just consumed; an unbounded parent stays
            // negative and so still unbounded, for example -1 - 10 gives -11.
            in.limit = savedLimit - count;
        }

        return new Asn1Value (id, seq);
    }
}

public static
byte[] decodeOctets (LimitedInputStream in, int len)
throws IOException
{
    if (len < 0)
        throw new IOException ("Asn1Value: decode: invalid length");

    // Buffers start at no more than 1024 bytes and grow only as data arrives, so a large declared
    // length costs memory only for bytes actually read.
    ByteArrayOutputStream data = new ByteArrayOutputStream (Math.min (len, 1024));
    byte[] chunk = new byte[Math.min (len, 1024)];
    int remaining = len;

    while (remaining > 0) {
        // A read may return fewer bytes than asked, so the loop repeats until the count is met;
        // len 0 skips the loop and returns an empty array.
        int n = in.read (chunk, 0, Math.min (remaining, chunk.length));

        if (n <= 0)
            throw new EOFException ("Asn1Value: decode: EOF in primitive value");

        data.write (chunk, 0, n);
        remaining -= n;
    }

    return data.toByteArray ();
}

//-----------------------------------------------------------------------------
//	Parse identifier.
//-----------------------------------------------------------------------------
public static 
int decodeIdentifier (InputStream in)
throws IOException
{
	int b = in.read ();

	if (b < 0)
		throw new EOFException ("Asn1Value: decode: EOF in identifier");

	// The top three bits, class and constructed flag, move to bits 28 to 30 to line up with the
	// masks above; for example 0xA0 gives class 2, constructed, tag 0.
	int classType = (b >> 5);
	int tag = (b & 0x1f);

	// Low five bits all set mean the tag follows in base-128 octets.
	if (tag == 31)
		tag = decodeTagInteger (in);

    return (classType << 28) | tag;
}

//-----------------------------------------------------------------------------
//	Parse length - returns -1 if indefinite.
//-----------------------------------------------------------------------------
static 
int decodeLength (InputStream in)
throws IOException
{
	int count = in.read ();

	if (count < 0)
		throw new EOFException ("Asn1Value: decode: EOF in length");

	// 0x80 alone means indefinite length and is reported as -1 for decode to handle.
	if (count == 0x80)
		return -1;

		// Short encoding - just return the count!

	if (count < 0x80)
		return count;

		// Long encoding - first byte has the count of the following value!

	count &= 0x7f;

	// At most four length octets are accepted so the value fits an int; for example 82 01 2C
	// yields 300.
	if (count > 4)
		throw new IOException ("Asn1Value: decode: length too long");

	int len = 0;

	while (count > 0) {
		int b = in.read ();

		if (b < 0)
			throw new EOFException ("Asn1Value: decode: EOF in length");

		len = (len << 8) + b;
		count--;
	}

	// A fourth octet with its top bit set makes len negative, which is refused rather than
	// returned, since -1 already means indefinite.
	if (len < 0)
		throw new IOException ("Asn1Value: decode: length too long");

	return len;
}

//-----------------------------------------------------------------------------
//	Parse integer, sign-extended from the first octet.
//-----------------------------------------------------------------------------
public static 
long decodeLong (InputStream in, int actualCount)
throws IOException
{
	long result = 0;
	int b = in.read ();

	if (b < 0)
		throw new EOFException ("Asn1Value: decode: EOF in integer");

        // A set top bit in the first octet starts result at -1, so the shifts fill the upper bits
        // with ones; for example FF 7F gives -1 after the first octet and -129 after the second.
        if ((b & 0x80) != 0)
            result = -1;

	result = (result << 8) | b;

	// Each further octet is appended below the previous ones, big-endian, for the remaining
	// actualCount - 1 octets.
	for (int i=1; i<actualCount; i++) {
		b = in.read ();
	
		if (b < 0)
			throw new EOFException ("Asn1Value: decode: EOF in integer");
	
		result = (result << 8) | b;
	}

	return result;
}


//-----------------------------------------------------------------------------
//	Parse OID.
//-----------------------------------------------------------------------------
public static 
OID decodeOID (LimitedInputStream in, int actualCount)
throws IOException
{
    Vector v = new Vector ();
	int savedLimit = in.limit;
	
    // The limit is set to the body length so the arc loop ends exactly at its end; like the
    // constructed case this depends on reads lowering in.limit, and the parent's budget less the
    // body is restored afterwards.
    in.limit = actualCount;

	int tag = decodeTagInteger (in);

	// The first subidentifier holds two arcs, for example 42 splits into 1 and 2.
	int first = tag / 40;
	int second = tag % 40;

	v.addElement (new Integer (first));
	v.addElement (new Integer (second));

	while (in.limit > 0) 
		v.addElement (new Integer (decodeTagInteger (in)));

	in.limit = savedLimit - actualCount;

	return new OID (v);
}

//-----------------------------------------------------------------------------
//	Integers in tags are packed with a continuation bit, 7 bits of data
//	per octet.
//-----------------------------------------------------------------------------

public static 
int decodeTagInteger (InputStream in)
throws IOException
{
	int tag = 0;

	for (;;) {
		int b = in.read ();

		if (b < 0)
			throw new EOFException ("Asn1Value: decode: EOF in tag integer");

		// Each octet adds 7 bits below those already read and a clear top bit ends the number; for
		// example 86 48 gives 6 and then 6 * 128 + 72 = 840.
		tag = (tag << 7) + (b & 0x7f);

		if ((b & 0x80) == 0)
			break;
	}

	return tag;
}

public static
Asn1Value decode (byte[] data)
throws IOException
{
    // The array is wrapped in a stream with no limit.
    return decode (new ByteArrayInputStream (data));
}

}

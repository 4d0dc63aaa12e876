package mellator.asn1;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.StringTokenizer;
import java.util.Vector;

/**

    class: OID
    extends: object
 
    This class encapsulates OIDs, or object identifiers.

*/

public
class OID {
public int[] numbers;

public static final OID zero = new OID (0, 0);

/// Construct from an array of integers.

public
OID (int[] numbers)
{
    this.numbers = numbers;
}

/// Fill the numbers from a vector of Integers.

private
void fillNumbers (Vector vector)
{
    numbers = new int [vector.size ()];

    for (int i=0; i<vector.size (); i++)
        numbers[i] = ((Integer)vector.elementAt (i)).intValue ();
}

/// Construct from a vector of integers.

public
OID (Vector vector)
{
    fillNumbers (vector);
}

/// Construct from a string.

public
OID (String str)
{
    Vector v = new Vector ();

    // Any of these characters splits the string, and tokens that are not integers are dropped, so
    // "1.3-6:x" yields 1.3.6 and a minus sign can never make a negative number.
    StringTokenizer scan = new StringTokenizer (str, " .-,:/;");

    while (scan.hasMoreTokens ()) {
        try {
            String token = scan.nextToken ();
            v.addElement (new Integer (token));
        } catch (NumberFormatException e) {
        }
    }

    fillNumbers (v);
}

public
OID (int first, int second)
{
    numbers = new int [] { first, second };
}

/// Append an integer.

public
OID index (int n)
{
    // Each index and append call builds a new OID and leaves this one unchanged.
    int[] newNums = new int [numbers.length+1];

    for (int i=0; i<numbers.length; i++)
        newNums[i] = numbers[i];

    newNums[numbers.length] = n;

    return new OID (newNums);
}

/// Append a string (prefixed by length).

public
OID index (String str)
{
    int[] newNums = new int [numbers.length+1+str.length ()];

    for (int i=0; i<numbers.length; i++)
        newNums[i] = numbers[i];

    // The length comes before the characters, so appending "ab" to 1.3 gives 1.3.2.97.98.
    newNums[numbers.length] = str.length ();

    for (int i=0; i<str.length (); i++)
        newNums[numbers.length+1+i] = (int)str.charAt (i);

    return new OID (newNums);
}

/// Append another OID (prefixed by length).

public
OID index (OID oid)
{
    int[] newNums = new int [numbers.length+1+oid.numbers.length];

    for (int i=0; i<numbers.length; i++)
        newNums[i] = numbers[i];

    newNums[numbers.length] = oid.numbers.length;

    for (int i=0; i<oid.numbers.length; i++)
        newNums[numbers.length+1+i] = oid.numbers[i];

    return new OID (newNums);
}

/// Append an IP address.

public
OID index (InetAddress address)
{
    byte[] ipBytes = address.getAddress ();
    int[] addrNums = new int [ipBytes.length];

        // Negative bytes need converting back to positive!

    for (int i=0; i<ipBytes.length; i++) {
        addrNums [i] = (int)ipBytes[i];

        // For example, a byte of -64 becomes 192, so each number stays in 0 to 255.
        if (addrNums[i] < 0)
            addrNums[i] += 256;
    }

    // There is no length prefix: an IPv4 address adds four numbers and an IPv6 address adds
    // sixteen.
    return append (addrNums);
}

/// Append list of integers without prefixing by length.

public
OID append (int[] numbers)
{
    int[] newNums = new int [this.numbers.length+numbers.length];

    for (int i=0; i<this.numbers.length; i++)
        newNums[i] = this.numbers[i];

    for (int i=0; i<numbers.length; i++)
        newNums[this.numbers.length+i] = numbers[i];

    return new OID (newNums);
}

public
int[] getIntArray ()
{
    // This is the array the OID itself holds, so writing to it changes the OID.
    return numbers;
}

public
String toString ()
{
    StringBuffer buf = new StringBuffer ();

    // An empty OID prints as "." rather than as an empty string.
    if (numbers.length > 0) {
        buf.append (String.valueOf (numbers[0]));

        for (int i=1; i<numbers.length; i++) {
            buf.append (".");
            buf.append (String.valueOf (numbers[i]));
        }

        return buf.toString ();
    }
    else
        return ".";
}

public
void print (PrintWriter w)
throws IOException
{
    w.print (toString ());
}

}

package belrivia.net;

import java.io.Serializable;
import java.util.StringTokenizer;

import belrivia.error.MicroplexException;

/** Holds an ethernet address.
 * Supplies constructors and accessors for the address.
 */
public class EthernetAddress implements Serializable {

    /** Constructs an EthernetAddress from a raw array of bytes.
     * @param address The address in raw bytes.
     */
    public EthernetAddress(byte[] address) {
        this(address, 0);
    }

    /** Constructs an EthernetAddress from a raw array of bytes at the passed offset.
     * @param address The address in raw bytes.
     * @param offset The index of the first address byte in the array.
     */
    public EthernetAddress(byte[] address, int offset) {
        // The array must hold at least offset + 6 bytes, or ArrayIndexOutOfBoundsException is
        // thrown; the bytes are copied, so later changes to the source array do not affect this
        // address.
        for (int i = 0; i < ADDR_SIZE; i++) {
            this.etherAddr[i] = address[i + offset];
        }
    }

    /** Constructs an EthernetAddress from a String.
     * @param addr The address as a String, in ASCII.
     * @exception belrivia.error.MicroplexException Thrown if the String does not represent a valid EthernetAddress.
     */
    public EthernetAddress(String addr) throws MicroplexException {
        StringTokenizer parsedStr = new StringTokenizer(addr, ":");
        int digit = 0, value = 0;
        String token;
        // StringTokenizer skips empty tokens, so "a::b:c:d:e:f" counts as six parts and is
        // accepted, and leading or trailing colons are ignored.
        if (parsedStr.countTokens() == ADDR_SIZE) { //each MAC address part is separated by a colon
            for (int i = 0; i < ADDR_SIZE; i++) {
                token = parsedStr.nextToken();  //treat each part as a String
                // Each part may be one or two hex digits, so "0:80:72:1:2:3" is accepted; a
                // non-hex character makes parseInt throw NumberFormatException instead of
                // MicroplexException.
                if (token.length() > MAX_HEX_STR_LEN) {
                    throw new MicroplexException(INVALID_MAC_FORMAT);
                }
                value = 0;
                for (int j = 0; j < token.length(); j++) {  //for each character in the part
                    digit = Integer.parseInt(token.substring(j, j + 1), 16);
                    value = ((value * 16) + digit);
                }
                this.etherAddr[i] = (byte) value;
            }
        } else { //address was bad somewhere along the way
            throw new MicroplexException(INVALID_MAC_FORMAT);
        }
    }

    //serial number built from the last two address bytes
    public String getSerial() {
        // Going through String.valueOf and parseInt only reproduces the signed byte value; the
        // 0xff masks below make it unsigned, so bytes 0x01 and 0xF4 give 1*256 + 244 = 500.
        int hi = Integer.parseInt(String.valueOf(etherAddr[4]));
        int lo = Integer.parseInt(String.valueOf(etherAddr[5]));
        int serial = ((hi & 0xff) << 8) | ((lo & 0xff));
        return String.valueOf(serial);
    }

    /** Retrieves the raw bytes which compose this address.
     * @return A byte array containing the address.
     */
    public byte[] getBytes() {
        // Returns the internal array itself, so writes by a caller change this address.
        return etherAddr;
    }

    /** Retrieves the raw bytes which compose the broadcast address.
     * @return A byte array containing the broadcast address.
     */
    public static byte[] getBroadcastAddr() {
        byte[] result = new byte[ADDR_SIZE];
        result[0] = (byte) 0x00;     //these 3 bytes are unique to microplex
        result[1] = (byte) 0x80;
        result[2] = (byte) 0x72;
        result[3] = (byte) 0xFF;     //the broadcast address part is all 0xFF's
        result[4] = (byte) 0xFF;
        result[5] = (byte) 0xFF;
        return result;
    }

    /** Determine if this address represents a microplex address.
     * All microplex units begin with a specific range, which is tested for by this method.
     * @return true iff the three beginning MAC address bytes are microplex specific.
     */
    public boolean isMicroplexUnit() {
        boolean result = true;
        // Compares only the first three bytes against MPLX_ETHER_PREFIX; the last three bytes can
        // be anything.
        for (int i = 0; i < MPLX_ETHER_PREFIX_SIZE && result; i++) {
            if (etherAddr[i] != MPLX_ETHER_PREFIX[i]) {
                result = false;
            }
        }
        return result;
    }

    /** Compares this address to a passed address.
     * For 2 addresses to be equal, they must have the same values for all individual bytes.
     * @param addr The address to compare this address to
     * @return true iff this address and the passed address are the same.
     */
    public boolean equals(EthernetAddress addr) {
        // This overloads equals rather than overriding equals(Object), so collections and hashing
        // still use identity; a null argument throws NullPointerException.
        byte[] anotherAddr = addr.getBytes();
        boolean result = true;
        for (int i = 0; i < ADDR_SIZE && result; i++) {
            if (etherAddr[i] != anotherAddr[i]) {
                result = false;
            }
        }
        return result;
    }

    /** Construct a human-readable string containing this address.
     * The string will be in the standard form used in reference to Ethernet addresses:
     * "xx:xx:xx:xx:xx:xx", where xx is a HEX value from 00 to ff.
     * @return The address as a standard format string.
     */
    public String toString() {
        String result;
        int value = Integer.parseInt(String.valueOf(etherAddr[0]));
        // Masking turns a negative byte into its range of 0 to 255; for example, -1 becomes 255,
        // which is printed as "ff".
        value &= 0x00FF;
        result = new String(HEX[value / 16] + HEX[value % 16]);
        for (int i = 1; i < ADDR_SIZE; i++) {
            result += ":";
            value = Integer.parseInt(String.valueOf(etherAddr[i]));
            value &= 0x00FF;
            result += HEX[value / 16] + HEX[value % 16];
        }
        return result;
    }

    public static final int ADDR_SIZE = 6;
    public static final int ADDR_STR_SIZE = 17;
    private static final int MPLX_ETHER_PREFIX_SIZE = 3;
    private static final String INVALID_MAC_FORMAT = "Ethernet Address being used is invalid.";
    private static final byte[] MPLX_ETHER_PREFIX = {(byte) 0x00, (byte) 0x80, (byte) 0x72};    //00-80-72
    private static final String[] HEX = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
    private static final int MAX_HEX_STR_LEN = 2;
    private byte[] etherAddr = new byte[ADDR_SIZE];
}

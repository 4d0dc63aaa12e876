/*
 * Holds one host data frame together with the reverse-channel frames that followed it, and renders
 * them either as script text or as a hex dump. The first two bytes of the host frame are a header
 * that both renderings skip, and bit 0 of the second byte sets the inherited defined flag.
 * splitScripts joins the scripts of many packets into files of about 32,000 characters, linked by
 * chain commands.
 */
package com.dalvivik.pma.components;

import java.util.Enumeration;
import java.util.Vector;

// record of host data (PSEND...) together with the reverse data that followed it
public class HostPacket extends AbstractDataFormat implements java.io.Serializable {

    public static final short MODE_NORMAL = 0;
    public static final short MODE_EXTENDED = 1;
    public static final short MODE_LAST = 0x80;
    /**
     * Number of header bytes at the start of each frame that formatScript and hexDump skip.
     */
    private static final byte HEADER_LENGTH = 2;
    private static final int LIMIT = 10;
    /**
     * Reverse frames in arrival order; only non-null byte arrays are added.
     */
    private Vector reverseData = new Vector(); // byte[]'s

    /**
     * A null frame leaves data unset, which gives a record that holds only reverse data; otherwise
     * data is kept as given and defined mirrors bit 0 of data[1].
     */
    public HostPacket(byte[] data) {
        super((byte) 5);
        if (data == null) {
            return;
        }

        this.defined = ((data[1] & MODE_EXTENDED) > 0);
        this.data = data;
    }

    public void addReverseData(byte[] data) {
        if (data != null) {
            this.reverseData.addElement(data);
        }
    }

    /**
     * Concatenates all reverse frames in arrival order into one array, or returns null when there
     * are none.
     */
    public byte[] getReverseData() {
        byte[] ret = null;

        if (reverseData.size() > 0) {
            try {
                java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
                Enumeration en = reverseData.elements();
                while (en.hasMoreElements()) {
                    Object element = en.nextElement();
                    if (element instanceof byte[]) {
                        bos.write((byte[]) element);
                    }
                }
                ret = bos.toByteArray();
            } catch (java.io.IOException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public boolean isSupported(int format) {
        // 0xA masks bits 1 and 3, so formats 2 and 8, or any value containing those bits, are
        // supported, while 1 and 4 are not.
        return ((0xA & format) != 0);
    }

    // uses PSEND/GOSUB CHECK_STATUS for each message; the output is split into
    // several files that are chained using the CHAIN command at the end of files
    public static java.util.Vector splitScripts(Vector info, String prefix) {

        // The check runs after a packet is appended, so a file can pass 32,000 characters by one
        // packet's script.
        int limit = 32000; // character length limit when we split up into new file
        Vector res = new Vector(0); // split results

        int p = 0;
        int s = info.size();
        StringBuffer sb = new StringBuffer("");

        // include status check script first
        sb.append("include chk_stat.mon\r\n\r\n");

        // Every element of info must be a HostPacket.
        for (int i = 0; i < s; i++) {
            sb.append(((HostPacket) info.elementAt(i)).getDisplay(false));

            if (sb.length() > limit) {
                // Files chain to prefix0.mon, prefix1.mon and so on in order; each new file starts
                // with the include line again, and only the last one ends with END. An empty list
                // gives one file holding just the include and END.
                sb.append("chain " + prefix + (p++) + ".mon\r\n");
                res.addElement(sb.toString());
                sb = new StringBuffer("");

                // include status check script
                sb.append("include chk_stat.mon\r\n\r\n");
            }
        }

        // add last end statement
        sb.append("END\r\n");
        res.addElement(sb.toString());

        return res;
    }

    @Override
    public String getDisplay(boolean formatUnix) {
        return formatScript(formatUnix, data);
    }

    private String formatScript(boolean formatUnix, byte[] dta) {

        StringBuffer sb = new StringBuffer("");
        int hlen = HostPacket.HEADER_LENGTH;

        // Null data gives an empty string.
        if (dta != null) {

            String crlf = (formatUnix) ? "\n" : "\r\n";
            int i = 0;
            int j = 0;
            int val = 0;
            byte[] bx = new byte[72];

            // Each payload byte after the header becomes two hex digits and a space, 24 bytes per
            // line, and the lines are joined by a backslash-pipe continuation.
            sb.append("PSEND | " + crlf + "\\");

            while (i < (dta.length - HEADER_LENGTH)) {
                val = (dta[hlen + i++] & 0xFF);
                bx[j++] = com.dalvivik.pma.file.HexDigits.DIGITS[(val >> 4) & 0xF];
                bx[j++] = com.dalvivik.pma.file.HexDigits.DIGITS[val & 0xF];
                bx[j++] = (byte) 0x20;

                // overflow check
                if (j > 70) {
                    sb.append(new String(bx));
                    sb.append("\\|" + crlf + "\\");
                    j = 0;
                    bx = new byte[72];
                }
            }
            // flush
            sb.append(new String(bx, 0, j));
            sb.append("\\" + crlf + "GOSUB CHECK_STATUS" + crlf);



        }
        return sb.toString();
    }

    @Override
    public String getCharDisplay() {
        String ret = "";
        if (data != null) {
            ret += "-> Host data ...\n";
            ret += (hexDump(data) + "\n");
        }
        if (reverseData.size() > 0) {
            ret += "<- Reverse data ...\n";
            Enumeration en = reverseData.elements();
            while (en.hasMoreElements()) {
                Object element = en.nextElement();
                if (element instanceof byte[]) {
                    ret += (hexDump((byte[]) element) + "\n");
                }
            }
        }
        return ret;
    }

    /**
     * Prints the payload after the header in blocks of 64 columns with four lines each: a ruler,
     * the high hex digits, the low hex digits and a display character.
     */
    private String hexDump(byte[] b) {

        StringBuffer sb = new StringBuffer();
        byte[] header = "0       |       1       |       2       |       3       |       4       |       5       |       6       |       7       |       8       |       9       |       A       |       B       |       C       |       D       |       E       |       F       |       ".getBytes();
        int rowlen = 64;
        byte[][] bytes = new byte[4][rowlen + 1];
        int i = 0;
        int j = 0;
        int ival = 0;

        for (i = 0, j = 0; i < (b.length - HEADER_LENGTH); i++) {

            ival = b[HEADER_LENGTH + i] & 0xFF;

            // offset index as modulo
            j = i % rowlen;

            // fill in each row
            bytes[0][j] = header[i % header.length];
            bytes[1][j] = ControlCharNames.HEX_DIGITS[(ival >> 4) & 0xF];
            bytes[2][j] = ControlCharNames.HEX_DIGITS[ival & 0x0F];

            // Only values 0x40 to 0xFE have a display character, looked up at the value minus
            // 0x40; all others print as '-'.
            if (ival > 0x3F && ival != 255) {
                bytes[3][j] = (byte) ControlCharNames.DISPLAY_CHARS[ival - 0x40];
            } else {
                bytes[3][j] = (byte) '-';
            }

            // emit line ?
            if (j == rowlen - 1) {
                // After column 63, each row gets a newline at index 64 and is replaced by a fresh
                // array.
                for (int m = 0; m < 4; m++) {
                    bytes[m][j + 1] = 0x0A;
                    sb.append(new String(bytes[m]));
                    bytes[m] = new byte[rowlen + 1];
                }
            }
        }
        // If the last byte completed a block, everything is already printed; otherwise each row is
        // cut to j + 1 columns plus the newline.
        if (j == rowlen - 1) {
            return sb.toString();
        }
        for (i = 0; i < 4; i++) {
            bytes[i][j + 1] = 0x0A;
            sb.append(new String(bytes[i], 0, j + 2));
        }
        return sb.toString();

    }
}

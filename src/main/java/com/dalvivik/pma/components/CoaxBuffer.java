/*
 * Holds a control-area block and an optional data buffer and renders them either as a hex-and-text
 * dump or as plain ASCII text. toHexDump picks the character set from the control area, stores it
 * in mode, then formats each area through parseData into the shared result buffer. toAscii and
 * isEbcdic use whatever mode was last set, which is LU1_DATA (EBCDIC) until toHexDump has run.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.util.HexString;

import java.io.Serializable;

public class CoaxBuffer extends HostBuffer implements Serializable {

    /**
     * Bit mask tested by isSupported: only a value with bit 1 set, such as 2 or 3, counts as
     * supported.
     */
    private static final int supported = 2;

    // DATA OFFSET
    final static byte DATA_OFFSET = 2;

    // CONTROL UNIT
    final static byte CTC_PRINTER_STATUS = 2;
    final static byte CTC_SWITCH_STATUS = 3;
    final static byte CTC_INPUT_CODE = 4;
    final static byte CTC_SENSE_DATA = 5;
    final static byte CTC_INB_MSG_LEN_HI = 6;
    final static byte CTC_INB_MSG_LEN_LO = 7;
    final static byte CTC_ID = 12;
    final static byte CTC_PTR_TYPE = 13;
    final static byte CTC_FEATURE_BYTE = 14;
    final static byte CTC_BUFFER_SIZE = 15;
    final static byte CTC_EXTEND_ID = 16;

    // PRINTER
    final static byte CTC_SA_MODE = 2;
    final static byte CTC_PRINT_MODE = 3;
    final static byte CTC_MSG_ADDR_HI = 4;
    final static byte CTC_MSG_ADDR_LO = 5;
    final static byte CTC_MSG_LEN_HI = 6;
    final static byte CTC_MSG_LEN_LO = 7;
    final static byte CTC_JOB_ORDER = 8;
    final static byte CTC_ORDER_PARAM = 9;
    final static byte CTC_MPP_BYTE = 10;
    final static byte CTC_EXT_ORDER = 20;

    // Buffer modes
    final static byte LU1_DATA = 1; /* LU1 mode (EBCDIC data) */
    final static byte LU3 = 2; /* LU3 mode */
    final static byte DSC_QUERY = 3; /* Query Device Session Command */
    final static byte DSE_QUERY = 4; /* Query Device Session Exception */
    final static byte LU1_FM_HEADER = 5; /* LU1 mode with FM header generation */
    final static byte LU1_IPDS = 6; /* LU1 mode with IPDS */
    final static byte DSC_IPDS = 7; /* Device Session Command */
    final static byte CTC_NO_MODE = 8; // no mode received yet

    /**
     * Only LU3 selects the _32702ToAscii table; every other value means EBCDIC.
     */
    private byte mode = 0;
    private byte[] pciaData = null;
    private StringBuffer result = null;

    public CoaxBuffer(byte[] t) {
        super((byte) 4);
        mode = LU1_DATA;
        pciaData = t;
    }

    public void setData(byte[] d) {
        data = d;
    }

    public boolean isSupported(int n) {
        return (n & supported) != 0;
    }

    public String toHexDump() {
        result = new StringBuffer("");
        if (pciaData != null) {
            // 80 marks a printer output area.
            result.append(pciaData[0] == 80 ?
                          "PRINTER OUTPUT AREA\n" :
                          "CONTROL UNIT OUTPUT AREA\n");
            // The text is read as LU3 only when the low three bits of byte 3 give an LU1 mode and
            // byte 8 holds a Device Session Command query.
            if ( ( (pciaData[3] & 0x07) == LU1_DATA
                  || (pciaData[3] & 0x07) == LU1_FM_HEADER)
                && pciaData[8] == DSC_QUERY) {
                mode = LU3;
            } else {
                mode = LU1_DATA;
            }
            // A printer area is numbered from 0 and a control unit area from 0x10.
            parseData(true, pciaData[0] == 80 ? 0 : 0x10);
            if (data != null) {
                result.append("BUFFER AREA\n");
                // Bytes 4 and 5 form a big-endian start address, so 0x01 and 0x20 label the buffer
                // from 0x0120.
                int address = (pciaData[4] & 0xff) << 8;
                address |= pciaData[5] & 0xff;
                parseData(false, pciaData[0] == 80 ? 0 : address);
            }
        }
        return result.toString();
    }

    private void parseData(boolean isPcia, int address) {
        String lineTemplate = "                        -                                           \n";
        byte[] buf = isPcia ? pciaData : data;
        // The first DATA_OFFSET bytes of either array are skipped and never dumped.
        int len = buf.length - DATA_OFFSET;
        byte[] line = lineTemplate.getBytes();
        int ind = 0;
        int mod16 = 0;
        int b = 0;
        boolean isEbcdic = isEbcdic();
        while (ind < len) {
            // A column header is repeated every 128 bytes, which is every eight full lines.
            if (ind % 128 == 0) {
                result.append("\nADDR     0  1  2  3  4  5  6  7 -  8  9  A  B  C  D  E  F\n");
            }
            // The column comes from the running address, not the index, so an unaligned start
            // address leaves the first columns of the first line blank.
            mod16 = address++ % 16;
            b = buf[ind++ + DATA_OFFSET] & 0xff;
            if (mod16 < 8) {
                line[mod16 * 3] = ConvertTables.asciiVal[ (b & 0xf0) >> 4];
                line[mod16 * 3 + 1] = ConvertTables.asciiVal[b & 0x0f];
            } else {
                // Bytes 8 to 15 move two places right to skip the dash between the two groups of
                // eight, so column 8 lands at position 26.
                line[mod16 * 3 + 2] = ConvertTables.asciiVal[ (b & 0xf0) >> 4];
                line[mod16 * 3 + 3] = ConvertTables.asciiVal[b & 0x0f];
            }
            if (isEbcdic) {
                // EBCDIC bytes below 0x40 show as a dot; the rest index the table from 0x40.
                if (b > 0x3f) {
                    line[50 + mod16] = (byte) ConvertTables.ebcdicToAscii[b -
                        0x40];
                } else {
                    line[50 + mod16] = '.';
                }
            } else {
                if (b > 0x07 && b < ConvertTables._32702ToAscii.length) {
                    line[50 + mod16] = (byte) ConvertTables._32702ToAscii[b];
                } else {
                    line[50 + mod16] = '.';
                }
            }
            if (mod16 == 15) {
                // The address has already moved past this byte, so subtracting 16 gives the line's
                // first address: after bytes 0x10 to 0x1F it is 0x20, and the line is labelled
                // 0x10.
                result.append(new String(HexString.decimalToHex(address - (mod16 + 1), 4)) + " =  ");
                result.append(new String(line));
                line = lineTemplate.getBytes(); // start a fresh line
            }
        }
        // A final partial line is printed, with its start address found the same way.
        if (mod16 < 15) {
            result.append(new String(HexString.decimalToHex(address - (mod16 + 1), 4)) + " =  ");
            result.append(new String(line));
        }
        result.append("\n");
    }

    public String toAscii() {
        String result = "";
        if (data != null) {
            int ind = 0;
            int added = 0;
            int len = data.length - DATA_OFFSET;
            boolean isEbcdic = isEbcdic();
            byte[] ascii = new byte[len];
            while (ind < len) {
                int b = data[DATA_OFFSET + ind++] & 0xff;
                if (isEbcdic) {
                    if (b > 0x3f) {
                        ascii[added++] = (byte) ConvertTables.ebcdicToAscii[b -
                            0x40];
                    } else {
                        // In EBCDIC text, 0x15 becomes a line feed and other bytes below 0x40 are
                        // dropped, so the returned string can be shorter than the data.
                        if (b == 0x15) {
                            ascii[added++] = 0x0A;
                        }
                    }
                } else {
                    // Non-EBCDIC bytes below 0x07 or beyond the table are dropped.
                    if (b >= 0x07 && b < ConvertTables._32702ToAscii.length) {
                        ascii[added++] = (byte) ConvertTables._32702ToAscii[b];
                    }
                }
            }
            result = new String(ascii, 0, added);
        }
        return result;
    }

    public boolean isEbcdic() {
        return mode == LU3 ? false : true;
    }

    public byte getMode() {
        return mode;
    }

    /**
     * Byte 0 of the control area, where 80 marks a printer area.
     */
    public byte getBufferType() {
        return pciaData[0];
    }
}

package com.dalvivik.pma.util;

import java.io.OutputStream;

/**
 * This class decodes a stream of bytes encoded in ascii into an array of bytes
 * containing binary.
 * 
 * Only the lower 6 bits of each character are used. The first characters carry
 * the 32 bit byte count of the decoded data, most significant byte first. The
 * data follows, where each group of four 6 bit values yields three bytes.
 * 
 */

public class BinaryAscii extends OutputStream {

    public final static int ERROR = -1;

    public final static int PROCCESSING = 1;

    public final static int NO_COUNT = 0;

    public final static int READY = 2;

    private final int SHIFT_LEFT = 0;

    private final int SHIFT_RIGHT = 1;

    private final long MAX_BUFSIZE = Long.MAX_VALUE;

    private int direction;

    private long lCount;

    private int bufCount;

    private byte[] data;

    private int iLeft;

    private int iRight;

    private int pass;

    private int status;

    public BinaryAscii() {
        init();
    }

    private void init() {
        pass = 0;
        iLeft = 4; // shift left mask initial
        iRight = 2; // shift right mask initial

        bufCount = 0;

        // Decode direction to use for first loop,
        // 0 = left shift , 1 = right shift
        direction = SHIFT_LEFT;

        lCount = 0;

        status = NO_COUNT;

        data = null;
    }

    @Override
    public void write(int b) {
        putByte((byte) (b & 0x00FF));
    }

    public int putByte(byte b) {
        b &= 0x3f;
        switch (status) {
        case NO_COUNT:
            setCount(b);
            break;
        case PROCCESSING:
            decode(b);
            break;
        case READY:
            init();
            setCount(b);
            break;
        default:
            break;
        }
        return status;
    }

    public byte[] getBuffer() {
        byte[] tmp = null;
        if (status == READY) {
            tmp = data;
        }
        return tmp;
    }

    public long getCount() {
        return lCount;
    }

    public long getBytesProcessed() {
        return bufCount;
    }

    private void decode(byte b) {
        if (direction == SHIFT_LEFT) {
            data[bufCount] = (byte) ((b << iLeft) & 0xff);
            direction = SHIFT_RIGHT;
        } else { // Shift Right
            data[bufCount++] |= (b >> iRight);
            iLeft += 2;
            iRight -= 2;
            direction = SHIFT_LEFT;

            if (bufCount == lCount) {
                status = READY;
            } else if (iLeft > 6) {
                // reset shift bits because overrun 6
                iLeft = 2;
                iRight = 4;

            } else { // new left shift is good
                data[bufCount] = (byte) ((b << iLeft) & 0xff);
                direction = SHIFT_RIGHT;
            }
            return;
        }
    }

    private void setCount(byte b) {
        switch (pass) {
        case 0:
            lCount = (b << 2) & 0x00FF;
            break;
        case 1:
            // shift right 4 times which will zero the lsb 4 bits
            lCount += (b >> 4);
            // shift left 8 times to make room for the next byte
            lCount <<= 8;
            // drop 2 msbs & shift left 4 times
            lCount += ((b << 4) & 0x00FF);
            break;
        case 2:
            // shift right 2 times to keep the upper 4 bits
            lCount += (b >> 2);
            // shift left 8 times to make room for the next byte
            lCount <<= 8;
            // keep the 2 lsbs as the top bits of the next byte
            lCount += ((b << 6) & 0x00FF);
            break;
        case 3:
            // add the remaining 6 bits
            lCount += b;
            break;
        case 4:
            // shift the total count left 8 times
            lCount <<= 8;
            // add 6 bits as the top of the last byte
            lCount += ((b << 2) & 0x00FF);
            break;
        case 5:
            // last msb part of byte count
            lCount += ((b >> 4));
            if (lCount == 0) {
                data = new byte[0];
                status = READY;
            } else if (lCount < MAX_BUFSIZE) {
                data = new byte[(int) lCount];
                // process rest of 6th cycle
                decode(b);
                status = PROCCESSING;
            } else {
                status = ERROR;
            }
            break;
        }
        pass++;
    }

    public void reset() {
        init();
    }
}

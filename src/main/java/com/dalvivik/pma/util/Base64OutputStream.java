package com.dalvivik.pma.util;

import java.io.OutputStream;

/**
 * <code>Base64OutputStream</code> is a simple decoder of a Base64 stream received
 * from the printer.                                   <p>
 */

public class Base64OutputStream extends OutputStream {

    // Finite state machine states
    
    /** Header bytes in the stream are arriving and should be read */
    public static final int STATE_HEADER = 0;

    /** Sufficient data has been read and now bytes
     * are being stored in the output buffer */
    public static final int STATE_READING = 1;

    /** The last byte of the stream has been decoded
     * and ready to retrieve the result* */
    public static final int STATE_DONE = 2;

    /** An exception has occurred and the object cannot
     * be used for internal inconsistency */
    public static final int STATE_ERROR = -1;

    /**
     * pendingBits values: FIRST_STATE means the next sextet starts a byte, SECOND_STATE means it
     * completes one.
     */
    private final int FIRST_STATE = 0, SECOND_STATE = 1;
    /**
     * Bound for the header length, so the cast to int when creating the buffer cannot overflow.
     */
    private final long MAX_SIZE = Integer.MAX_VALUE;

    private int pendingBits, leftShift, rightShift, groupIndex, state;
    private long totalLength;
    private byte[] buffer;

    private int outputCount;

    /** The decoded bytes array is returned when the decoding has finished */
    public byte[] getBuffer() {
        // Partial data is never exposed; a result is returned only once the stream is complete.
        return (state == STATE_DONE) ? buffer : null;
    }

    /** Returns the expected length of the byte array, or 0 if not detected yet */
    public long getTotalLength() {
        return totalLength;
    }
    
    /** The current number of bytes in the array */
    public long getOutputCount() {
    	return outputCount;
    }

    private void resetState() {
        groupIndex = 0;
        leftShift = 4;
        rightShift = 2;
        outputCount = 0;
        pendingBits = FIRST_STATE;
        totalLength = 0;
        state = STATE_HEADER;
        buffer = null;
    }

    /** Only writes the lowest byte of the integer as an unsigned byte */
    public void write(int rawByte) {
        encodeByte((byte)(rawByte & 0xFF));
    }

    /**
     * Allows to send to the object *all* the bytes of a source
     * stream expecting to decode them and obtain at the end a byte array.
     * Returns the current state of the object (<i>STATE_ERROR</i>,
     * <i>STATE_HEADER</i>, <i>STATE_READING</i> or <i>STATE_DONE</i>).
     */
    public int encodeByte (byte rawByte) {
        // Only the low six bits are kept, so each input character adds one 6-bit sextet.
        rawByte &= 0x3F;    /* mask to leave only potential Base64 encoded bytes */
        switch (state) {
            case STATE_DONE:
                // A new stream after completion starts over, dropping the previous buffer.
                resetState();   // fall through
            case STATE_HEADER:
                readHeaderByte(rawByte);
                break;
            case STATE_READING:
                encodeSextet(rawByte);
        }
        return state;
    }

    private void encodeSextet(byte sextet) {
        if (pendingBits == FIRST_STATE) {
            // leftShift and rightShift always add up to 6: with 4/2 a byte takes the top 4 bits of
            // one sextet and 4 from the next.
            buffer[outputCount] = (byte)((sextet << leftShift) & 0xFF);
            pendingBits = SECOND_STATE;
        }
        else {  // pendingBits == SECOND_STATE
            // Completes one output byte from the high bits of this sextet; sextet is 0..63, so no
            // sign bits spread in.
            buffer[outputCount++] |= (sextet >> rightShift);
            leftShift += 2;
            rightShift -= 2;
            pendingBits = FIRST_STATE;
            if (outputCount == totalLength)
                state = STATE_DONE;
            else
                if (leftShift > 6) {
                    leftShift = 2;
                    rightShift = 4;
                }
                else {
                    // This sextet's low bits start the next byte, so one sextet can feed two
                    // bytes.
                    buffer[outputCount] = (byte)((sextet << leftShift) & 0xFF);
                    pendingBits = SECOND_STATE;
                }
        }
    }

    /**
     * The header is a length packed into sextets; the sixth sextet also carries the first data
     * bits.
     */
    private void readHeaderByte(byte x) {

        switch (groupIndex) {
            case 0:
                totalLength += ((x << 2) & 0xFF);
                break;
            case 1:
                totalLength += (x >> 4);
                totalLength <<= 8;
                totalLength += ((x << 4) & 0xFF);
                break;
            case 2:
                totalLength += (x >> 2);
                totalLength <<= 8;
                totalLength += ((x << 6) & 0xFF);
                break;
            case 3:
                totalLength += x;
                break;
            case 4:
                totalLength <<= 8;
                totalLength += ((x << 2) & 0xFF);
                break;
            default:
                totalLength += (x >> 4);
                // A zero or out-of-range length puts the stream into the error state, which then
                // ignores every later byte.
                if ((totalLength > 0) && (totalLength <= MAX_SIZE)) {
                    try {
                        buffer = new byte[(int)totalLength];
                    }
                    catch (OutOfMemoryError e) {
                        buffer = null;
                        state = STATE_ERROR;
                        break;
                    }
                    // The same sextet also starts the data; shifts at 4/2 use its low four bits.
                    encodeSextet(x);
                    state = STATE_READING;
                }
                else
                    state = STATE_ERROR;
        }
        groupIndex++;
    }

    /** The object resets and is ready for receiving a new stream */
    public void reset() {
        resetState();
    }

    public Base64OutputStream () {
        resetState();
    }
}

package com.dalvivik.pma.util;

import java.io.OutputStream;

/*
 * Decodes a stream of 6-bit characters.  Every written byte is masked to its
 * low six bits.  The first characters carry the length of the decoded block;
 * the following ones are packed back into 8-bit bytes until that length has
 * been reached.
 */

public class CaptureByteParser extends OutputStream {

  // These four values are returned by the decode method to indicate
  // the parser state.
  public static final int STATE_ERROR = -1;
  public static final int STATE_DATA = 1;
  public static final int STATE_HEADER = 0;
  public static final int STATE_COMPLETE = 2;

  private final int HEADER_BITS = 0;
  private final int DATA_BITS = 1;
  private final long MAX_LENGTH = Integer.MAX_VALUE;
  private final int INITIAL_CAPACITY = 4096;

  private int halfByePending;
  private long decodedLength;
  private int outIndex;
  private byte[] outBuffer;
  private int shiftLeft;
  private int shiftRight;
  private int charIndex;
  private int state;

  public CaptureByteParser() {
    clearState();
  }
  
  private void clearState() {
    charIndex = 0;
    shiftLeft = 4;
    shiftRight = 2;
    outIndex = 0;
    halfByePending = 0;
    decodedLength = 0;
    state = HEADER_BITS;
    outBuffer = null;
  }

  public void write(int value) {
    decode((byte)(value & 0xff));
  }
  
  /**
   * Decodes a single character and returns the resulting parser state.
   */
  public int decode(byte in) {
    in &= 0x03f;
    // STATE_ERROR matches no case, so later characters are ignored until reset().
    switch(state) {
      case STATE_COMPLETE:
        // Falls through: the character after a completed block starts the next header.
        clearState();
      case HEADER_BITS:
        decodeHeader(in);
        break;
      case DATA_BITS:
        packBits(in);
        break;
    }
    return state;
  }
  
  public byte[] getResult() {
    byte[] result = null;
    if(state == STATE_COMPLETE) {
      result = outBuffer;
    }
    return result;
  }

  public long getDecodedLength() {
    return decodedLength;
  }

  public long getBytesWritten() {
    return outIndex;
  }
  
  private void packBits(byte in) {
    if(halfByePending == 0){
      ensureCapacity();
      outBuffer[outIndex] = (byte)((in << shiftLeft) & 0x0ff);
      halfByePending = 1;
    }else {
      outBuffer[outIndex++] |= ((in) >> shiftRight)&0x0ff;
      shiftLeft += 2;
      shiftRight -= 2;
      halfByePending = 0;
      // Growth is capped at decodedLength, so the result is exactly that long; unused bits of the
      // last character are dropped.
      if(outIndex == decodedLength) {
        state = STATE_COMPLETE;
      }else if(shiftLeft > 6) {
        shiftLeft = 2;
        shiftRight = 4;
      }else {
        ensureCapacity();
        outBuffer[outIndex] = (byte)((in << shiftLeft) & 0x0ff);
        halfByePending = 1;
      }
    }
  }

  private void ensureCapacity() {
    if(outIndex >= outBuffer.length) {
      int newLength = (int)Math.min(decodedLength, Math.max(outBuffer.length * 2L, outIndex + 1L));
      byte[] tmp = new byte[newLength];
      System.arraycopy(outBuffer, 0, tmp, 0, outIndex);
      outBuffer = tmp;
    }
  }

  private void decodeHeader(byte in){
    switch (charIndex) {
      case 0:
        decodedLength += ((in << 2) & 0x0ff);
        break;
      case 1:
        decodedLength += ((in) >> 4)&0x0ff;
        decodedLength = (decodedLength << 8);
        decodedLength += ((in << 4) & 0x0ff);
        break;
      case 2:
        decodedLength += ((in) >> 2)&0x0ff;
        decodedLength = (decodedLength << 8);
        decodedLength += ((in << 6) & 0x0ff);
        break;
      case 3:
        decodedLength += (in&0x0ff);
        break;
      case 4:
        decodedLength = (decodedLength << 8);
        decodedLength += ((in << 2) & 0x0ff);
        break;
      default:
        // Six header characters give 36 bits: the first 32 are a big-endian length, e.g.
        // characters 0,0,0,0,0,16 give length 1.
        decodedLength += ((in) >> 4)&0x0ff;
        // Zero is rejected; the upper bound keeps the int cast and allocation in range.
        if(decodedLength > 0 && decodedLength < MAX_LENGTH) {
          outBuffer = new byte[(int)Math.min(decodedLength, INITIAL_CAPACITY)];
          // This character's low four bits are the top half of the first data byte.
          packBits(in);
          state = DATA_BITS;
        }else {
          state = STATE_ERROR;
        }
        break;
    }
    charIndex++;
  }

  /**
   * Clears the parser state so that a new block can be decoded.
   */
  public void reset() {
    clearState();
  }
}

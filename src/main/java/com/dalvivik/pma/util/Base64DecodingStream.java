package com.dalvivik.pma.util;

import java.io.OutputStream;

/**
 * Decodes a base64-style stream whose first six characters give the decoded length; only the low
 * six bits of each input character are used.
 */
public class Base64DecodingStream extends OutputStream {
  public static final int stateError = -1;
  public static final int stateBody = 1;
  public static final int stateHeader = 0;
  public static final int stateDone = 2;
  private final int zeroValue = 0;
  private final int oneValue = 1;
  private final long maxLength = Integer.MAX_VALUE;
  private final int initialCapacity = 4096;

  private int halfPending;
  private long decodedLength;
  private int outputPos;
  private byte[] outputBuffer;
  private int shift;
  private int shiftStep;

  private int headerIndex;
  private int state;

  public Base64DecodingStream() {
    this.resetState();
  }

  private void resetState() {
    this.headerIndex = 0;
    this.shift = 4;
    this.shiftStep = 2;

    this.outputPos = 0;
    this.halfPending = 0;

    this.decodedLength = 0;
    this.state = stateHeader;
    this.outputBuffer = null;
  }

  public void write(int b) {
    decode( (byte)(b & 0xff));
  }

  /**
   * Returns the state after consuming one character; feeding a character once done starts a new
   * header, dropping the previous output.
   */
  public int decode(byte chunk) {
    byte bits = (byte)(chunk & 0x3f);
    switch (this.state) {
      case stateHeader:
        decodeHeader(bits);
        break;
      case stateBody:
        this.putByte(bits);
        break;
      case stateDone:
        resetState();
        decodeHeader(bits);
        break;
    }
    return this.state;
  }

  /**
   * Returns null until the whole body has been decoded.
   */
  public byte[] getOutput() {
    byte[] output = null;
    if (this.state == stateDone) output = this.outputBuffer;
    return output;
  }

  public long getDecodedLength() {
    return this.decodedLength;
  }

  public long getOutputPos() {
    return outputPos;
  }

  private void putByte(byte chunk) {
    // First character of a pair: store its bits in the high part of the output byte
    if (halfPending == 0) {
      // Grows the buffer before the first half of each output byte is stored.
      this.ensureCapacity(this.outputPos);
      this.outputBuffer[this.outputPos] = (byte)((chunk << this.shift) & 0xff);
      halfPending = 1;
    } else {
      // Shift down by shiftStep bits to fill up output
      outputBuffer[ (this.outputPos++)] |= (chunk >> this.shiftStep);
      // Advance the shift pattern for the next pair
      this.shift += 2;
      // Shift pairs run (4,2), (6,0) across one four-character group, so three output bytes come
      // from four characters.
      this.shiftStep -= 2;
      halfPending = 0;
      // Decoding stops as soon as the declared length is reached, so trailing characters of the
      // group are never read.
      if (this.outputPos == this.decodedLength) this.state = stateDone;
      else {
        // Four characters consumed
        if (this.shift > 6) {
          // Restart the shift pattern
          this.shift = 2;
          // After the third byte the next character starts fresh with shift 2 and step 4, the
          // pattern the header leaves for the first body character.
          this.shiftStep = 4;
        } else {
          // The current character also starts the next output byte
          this.ensureCapacity(this.outputPos);
          this.outputBuffer[this.outputPos] = (byte) ( (chunk << this.shift) & 0xff);
          this.halfPending = 1;
        }
      }
    }
  }

  /** Grows the output buffer as data arrives, up to the decoded length. */
  private void ensureCapacity(int pos) {
    if (pos >= this.outputBuffer.length) {
      // Doubles the size, but never beyond the declared length; for example 4096 grows to 8192, or
      // to 5000 if only 5000 bytes are declared.
      long grown = Math.max((long) this.outputBuffer.length * 2, pos + 1L);
      byte[] larger = new byte[(int) Math.min(grown, this.decodedLength)];
      System.arraycopy(this.outputBuffer, 0, larger, 0, this.outputBuffer.length);
      this.outputBuffer = larger;
    }
  }

  /**
   * Decodes the six-character length header; the last header character
   * also carries the first bits of the body.
   */
  private void decodeHeader(byte encod) {
    switch (this.headerIndex) {
      // Header cases reuse the state constants as the values 0, 1 and 2 of the header index.
      case stateHeader:
        this.decodedLength += (encod << 2) & 0xff;
        break;
      case stateBody:
        this.decodedLength += (encod >> 4);
        this.decodedLength <<= 8;
        this.decodedLength += (encod << 4) & 0xff;
        break;
      case stateDone:
        this.decodedLength += (encod >> 2);
        this.decodedLength <<= 8;
        this.decodedLength += (encod << 6) & 0xff;
        break;
      case 3:
        this.decodedLength += encod;
        break;
      case 4:
        this.decodedLength <<= 8;
        this.decodedLength += (encod << 2) & 0xff;
        break;
      default:
        this.decodedLength += (encod >> 4);
        // does not allow large sizes
        if (this.decodedLength > 0 && this.decodedLength < maxLength) {
          // Starts with at most 4096 bytes so a large declared length does not allocate everything
          // up front.
          this.outputBuffer = new byte[ (int) Math.min(this.decodedLength, initialCapacity)];
          // The sixth header character also carries its low four bits as the start of the first
          // body byte.
          this.putByte(encod);
          this.state = stateBody;
        } else {
          // A zero length, or one of Integer.MAX_VALUE or more that cannot fit an array, puts the
          // stream in the error state, as the other block decoders do.
          this.state = stateError;
        }
        break;
    }
    this.headerIndex++;
  }

  public void reset() {
    this.resetState();
  }
}

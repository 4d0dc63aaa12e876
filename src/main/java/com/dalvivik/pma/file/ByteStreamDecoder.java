package com.dalvivik.pma.file;

/**
 * This class decodes a byte stream of 6-bit encoded data into
 * usable data.
 */
public class ByteStreamDecoder
{
  public static final int STATE_ERROR = -1;
  public static final int STATE_BODY  =  1;  // After reading header
  public static final int STATE_HEADER= 0;  // Collecting header data
  public static final int STATE_DONE  =  2;  // After adding rest of body

  private final int PHASE_FIRST   = 0;    // Adding bits to the first byte of pair
  private final int PHASE_SECOND  = 1;    // Adding bits to the second byte of pair

  private final long NO_LENGTH    = Long.MAX_VALUE;

  private int phase;
  private long accumulator;
  private int outputIndex;
  private byte[] output;
  private int shift;
  private int shiftStep;
  private int headerIndex;
  private int state;

  public ByteStreamDecoder()
  {
    reset();
  }

  /**
   * Resets the state of the decoder.
   */
  private void reset()
  {
    headerIndex = 0;
    shift = 4;
    shiftStep = 2;
    outputIndex   = 0;
    phase         = PHASE_FIRST;
    accumulator   = 0L;
    state         = STATE_HEADER;
    output        = null;
  }

  /**
   * Processes byte by byte through the incoming data decoding as needed.
   *
   * @param  inByte a byte of data.
   *
   * @return the state the decoder may be in.
   */
  public int decodeByte(byte inByte)
  {
    byte currentVal;
    currentVal = (byte)((inByte & 0x3F));

    switch(state)
    {
    case STATE_HEADER:    // Collecting header data
      readHeader(currentVal);
      break;
    case STATE_BODY:      // After reading header
      emitBits(currentVal);
      break;
    case STATE_DONE:      // After adding rest of body
      reset();
      readHeader(currentVal);
      break;
    }
    return state;         // sync state
  }

  // The names the session, uploader and CST code call these by.
  public int feed(byte inByte) { return decodeByte(inByte); }
  public int decode(byte inByte) { return decodeByte(inByte); }
  public byte[] getBytes() { return getOutput(); }
  public byte[] getData() { return getOutput(); }
  public long getLastValue() { return getLength(); }
  public long getTotal() { return getLength(); }
  public long getReceived() { return getDecodedCount(); }

  /**
   * Provides the current output of the decoder.
   *
   * @return a byte[] with the contents depending on how decoding is going.
   *  Note: if null returned, then still collection/or in error state.
   */
  public byte[] getOutput()
  {
    byte[] returned     = null;

    if(state == STATE_DONE)
    {
      returned = output;
    }

    return returned;
  }

  /**
   * Provides the expected length of the output data array.
   *
   * @return the length read from the header.
   */
  public long getLength()
  {
    return accumulator;
  }

  /**
   * Provides the number of output bytes decoded so far.
   *
   * @return the number of bytes completed.
   */
  public long getDecodedCount()
  {
    return outputIndex;
  }

  /**
   * Emits decode bytes one-at-a-time passing in raw data places them on
   * appropriate 6 bit boundaries.
   *
   * @param inByte the current incoming byte being processed.
   */
  private void emitBits(byte inByte)
  {
    if(phase == PHASE_FIRST) {
      // We are in the First phase
      output[outputIndex] = (byte)((inByte << shift) & 0xFF);
      phase = PHASE_SECOND;
    }
    else  {
      // We are in the second phase
      output[outputIndex++] |= (byte)(inByte >> shiftStep);
      shift += 2;
      shiftStep -= 2;
      phase = PHASE_FIRST;

      if(outputIndex == accumulator)
      {
        state = STATE_DONE;
      }
      else if (shift > 6)
      {
        // Start the cycle over for 2 more bit positions
        shift = 2;
        shiftStep = 4;
      }
      else
      {
        // We are done with the byte and load the next byte
        output[outputIndex] = (byte)((inByte << shift) & 0xFF);
        phase = PHASE_SECOND;
      }
    }
  }


  /**
   * Accumulates the header of the encoded data to figure out the size.
   *
   * @param inByte the current incoming byte being processed.
   */
  private void readHeader(byte inByte)
  {
    switch(headerIndex)
    {
    case 0:
      accumulator += (long)((inByte << 2) & 0xFF);
      break;
    case 1:
      accumulator += (long)(inByte >> 4);
      accumulator <<= 8;
      accumulator += (long)((inByte << 4) & 0xFF);
      break;
    case 2:
      accumulator += ((inByte >> 2) & 0x3F);
      accumulator <<= 8;
      accumulator += (long)((inByte << 6) & 0xFF);
      break;
    case 3:
      accumulator += (long) inByte;
      break;
    case 4:
      accumulator <<= 8;
      accumulator += (long)((inByte << 2) & 0xFF);
      break;
    default:
      // Last header byte: completes the length and carries the first body bits.
      accumulator += (long)(inByte >> 4);
      if(accumulator > 0 && accumulator < NO_LENGTH
          && accumulator <= Integer.MAX_VALUE)
      {
        output = new byte[(int)accumulator];
        emitBits(inByte);
        state = STATE_BODY;
      }
      else
      {
        state = STATE_ERROR;
      }
      break;
    }
    headerIndex++;
  }
}

package com.dalvivik.pma.util;

/*
 * The 6-bit stream decoder of CaptureByteParser under the names the session,
 * capture, profiler, CST and configuration code call it by.
 */

public class ByteDecoder extends CaptureByteParser {

  public int feed(byte in) {
    return decode(in);
  }

  public byte[] takeFrame() {
    return getResult();
  }

  public byte[] getFrame() {
    return getResult();
  }

  public byte[] getRecord() {
    return getResult();
  }

  public byte[] getBytes() {
    return getResult();
  }

  public byte[] getDecoded() {
    return getResult();
  }

  public byte[] toByteArray() {
    return getResult();
  }

  /** Length of the decoded block, as read from the header. */
  public long getValue() {
    return getDecodedLength();
  }

  public long getTotal() {
    return getDecodedLength();
  }

  /** Decoded bytes so far. */
  public long getCount() {
    return getBytesWritten();
  }

  public long length() {
    return getBytesWritten();
  }
}

/*
 * Grows a byte array by appending; each non-empty append swaps in a new array holding the old
 * bytes followed by the new ones.
 */
package com.dalvivik.pma.util;

/**
 * Implements a byte buffer which is appendable
 */
public class ByteBuffer {
  private byte[] buffer = new byte[0];

  public byte[] getBytes() {
    return buffer;
  }

  public int length() {
    return buffer.length;
  }

  public void append(byte[] bufferToAppend) {
    if (bufferToAppend.length == 0)
      return;
    if (buffer.length == 0) {
      // The caller's array is kept as is, so its later changes show through getBytes until the
      // next append.
      buffer = bufferToAppend;
      return;
    }
    byte[] currentBuffer = buffer;
    buffer = new byte[currentBuffer.length + bufferToAppend.length];
    System.arraycopy(currentBuffer, 0, buffer, 0, currentBuffer.length);
    System.arraycopy(bufferToAppend, 0, buffer, currentBuffer.length, bufferToAppend.length);
  }
}

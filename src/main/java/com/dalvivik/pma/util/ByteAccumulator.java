package com.dalvivik.pma.util;

/*
 * This class is used for collecting blobs of data and merging them into a single
 * data source without the need to declare an arbitrary maximum length.
 */

public class ByteAccumulator{
  private byte[] data;
  
  public ByteAccumulator() {
    data = new byte[0];
  }

  public byte[] getData() {
    return data;
  }

  public int size() {
    return data.length;
  }
  
  public void append(byte[] buffer) {
    if(buffer.length > 0) {
      if(data.length == 0) {
        // The first non-empty buffer is kept, not copied, so changes the caller makes to it show
        // in getData until the next append.
        data = buffer;
      }else {
        byte[] tmp = data;
        data = new byte[tmp.length + buffer.length];
        System.arraycopy(tmp,0,data,0,tmp.length);
        System.arraycopy(buffer, 0, data, tmp.length, buffer.length);
      }
    }
  }

}

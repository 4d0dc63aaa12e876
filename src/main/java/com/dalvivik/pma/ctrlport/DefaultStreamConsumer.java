package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.util.BinaryAscii;

import java.io.ByteArrayOutputStream;

/**
 * Collects the bytes of a stream up to the ACK that ends it. With encoded
 * set, the bytes are 6-bit characters (BinaryAscii) that are decoded into
 * binary data; the data is complete when its count is reached.
 */
public class DefaultStreamConsumer implements StreamConsumer {

  private static final byte ACK = 6;

  private Printer printer;
  private ByteArrayOutputStream out = null;
  private BinaryAscii decoder = null;
  private volatile boolean complete = false;
  private long bytesRead = 0;

  public DefaultStreamConsumer(Printer printer, boolean encoded, int bufferInc) {
    this.printer = printer;
    if (encoded)
      decoder = new BinaryAscii();
    else
      out = new ByteArrayOutputStream(bufferInc);
  }

  public DefaultStreamConsumer(Printer printer, int bufferInc) {
    this(printer, false, bufferInc);
  }

  public void handleStreamData(String streamName, byte[] data) {
    for (int i = 0; i < data.length && !complete; i++) {
      if (data[i] == ACK) {
        complete = true;
      }
      else if (decoder != null) {
        bytesRead++;
        if (decoder.putByte(data[i]) == BinaryAscii.ERROR)
          complete = true;
      }
      else {
        bytesRead++;
        out.write(data[i]);
      }
    }
  }

  public void complete(String streamName) {
    complete = true;
  }

  public Printer getPrinter() {
    return printer;
  }

  public boolean isComplete() {
    return complete;
  }

  /**
   * Number of bytes received so far.
   */
  public long getBytesRead() {
    return decoder != null ? decoder.getBytesProcessed() : bytesRead;
  }

  /**
   * The collected data; null when an encoded stream did not reach its count.
   */
  public byte[] getData() {
    if (decoder != null)
      return decoder.getBuffer();
    return out.toByteArray();
  }
}

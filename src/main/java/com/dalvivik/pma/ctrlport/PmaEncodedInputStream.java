package com.dalvivik.pma.ctrlport;

import java.io.InputStream;

/**
 * Decodes the printer's 6-bit encoded data ('@', length header, then three
 * bytes per four characters). The decoding is DecodingInputStream's, the
 * same class under the name this code line uses.
 */
public class PmaEncodedInputStream extends DecodingInputStream {

  public PmaEncodedInputStream(InputStream in) {
    super(in);
  }
}

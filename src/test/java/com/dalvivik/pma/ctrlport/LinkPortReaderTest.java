package com.dalvivik.pma.ctrlport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/** The control-port reader routes each framed stream (SOH id, STX extension) to its readers. */
class LinkPortReaderTest {

  /** Feeds the given bytes once, then reports nothing more. */
  static class ScriptedPort extends StreamPort {
    private byte[] script;
    ScriptedPort(String s) { script = s.getBytes(); }
    public boolean closePort() { return true; }
    public int init() { return 0; }
    public void writeBytes(byte[] data, int flags) { }
    public synchronized int readBytes(byte[] data) {
      int n = Math.min(data.length, script.length);
      System.arraycopy(script, 0, data, 0, n);
      script = new byte[0];
      return n;
    }
  }

  private static String read(PortReader r, Object client, String key, int count) {
    ByteArrayOutputStream got = new ByteArrayOutputStream();
    long end = System.currentTimeMillis() + 5000;
    while (got.size() < count && System.currentTimeMillis() < end) {
      if (r.available(client, key) > 0) got.write(r.readByte(client, key));
      else Thread.yield();
    }
    return got.toString();
  }

  @Test
  void framedBytesGoToTheirStreamAndUnclaimedOnesToMisc() {
    PortReader r = new PortReader();
    Object client = new Object();
    r.writeStream(client, "INITKEYM");
    r.writeStream(client, "MISC");
    r.setPort(new ScriptedPort("\u0001INIT\u0002KEYM0AB\u0006\u0001FALTxy"));
    try {
      assertEquals("0AB\u0006", read(r, client, "INITKEYM", 4));
      assertEquals("\r\nFALT:xy", read(r, client, "MISC", 9));
    } finally {
      r.stopReading();
    }
  }
}

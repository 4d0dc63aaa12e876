// Stand-in for the vendor USB driver library com.dalvivik.lib.io (native, not available):
// a USB printer port. The vendor requests of the printer's control channel
// ("PNE": active, available, read, status, write, clear, connected) are carried
// over a TCP connection to the device's host:port; print data goes to the
// device's host on the raw print port (system property USB_PRINT_PORT, default 9100).
package com.dalvivik.lib.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class USBPort {

  private final CommPortIdentifier cpi;
  private Socket socket = null;
  private Socket printSocket = null;
  private boolean hostConnected = false;

  USBPort(CommPortIdentifier cpi) {
    this.cpi = cpi;
  }

  boolean isOpen() {
    return socket != null && !socket.isClosed();
  }

  public void open() throws IOException {
    if (!isOpen()) {
      socket = new Socket(cpi.host, cpi.port);
      socket.setTcpNoDelay(true);
    }
  }

  public void close() {
    try {
      if (socket != null)
        socket.close();
      if (printSocket != null)
        printSocket.close();
    }
    catch (IOException e) {
      // already closed
    }
    socket = null;
    printSocket = null;
  }

  /**
   * Vendor request reading from the device; returns the number of bytes put into buf.
   */
  public int VendorGet(int request, int value, byte[] buf, int off, int len) throws IOException {
    if (request == 1) { // general: serial number
      byte[] serial = cpi.getName().getBytes();
      int n = Math.min(len, serial.length);
      System.arraycopy(serial, 0, buf, off, n);
      return n;
    }
    InputStream in = socket == null ? null : socket.getInputStream();
    switch (value) {
    case 0: // PNE active
      buf[off] = (byte) (isOpen() ? 1 : 0);
      return 1;
    case 1: { // bytes available, big endian
      int avail = in == null ? 0 : in.available();
      for (int i = 0; i < 4 && i < len; i++)
        buf[off + i] = (byte) (avail >> (24 - 8 * i));
      return Math.min(4, len);
    }
    case 2: { // read
      int avail = in == null ? 0 : in.available();
      if (avail == 0)
        return 0;
      return in.read(buf, off, Math.min(len, avail));
    }
    case 3: // status: buffer empty
      for (int i = 0; i < len; i++)
        buf[off + i] = 0;
      return len;
    default:
      return 0;
    }
  }

  /**
   * Vendor request writing to the device.
   */
  public boolean VendorSet(int request, int value, byte[] buf, int off, int len) throws IOException {
    if (!isOpen())
      return false;
    switch (value) {
    case 0: // write
      socket.getOutputStream().write(buf, off, len);
      socket.getOutputStream().flush();
      return true;
    case 1: { // clear input
      InputStream in = socket.getInputStream();
      in.skip(in.available());
      return true;
    }
    case 2: // clear output
      socket.getOutputStream().flush();
      return true;
    case 3: // host connected
      hostConnected = len > 0 && buf[off] != 0;
      return true;
    default:
      return false;
    }
  }

  /**
   * The stream for print data.
   */
  public OutputStream getOutputStream() throws IOException {
    if (printSocket == null || printSocket.isClosed())
      printSocket = new Socket(cpi.host, Integer.getInteger("USB_PRINT_PORT", 9100).intValue());
    return printSocket.getOutputStream();
  }
}

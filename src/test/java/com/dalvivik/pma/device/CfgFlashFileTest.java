package com.dalvivik.pma.device;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.util.PrinterFile;

/** File manager: a flash file sent to the printer is listed and uploads back the same. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CfgFlashFileTest {

  static int tcp() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  static int udp() throws Exception {
    try (DatagramSocket s = new DatagramSocket(0)) {
      return s.getLocalPort();
    }
  }

  @Test
  void storedFileIsListedAndUploadsBack() throws Exception {
    int control = tcp(), raw = tcp();
    standin.printer.StandInPrinter.main(new String[] {"--bind", "127.0.0.1", "--control-port", "" + control,
        "--download-port", "" + tcp(), "--raw-port", "" + raw, "--telnet-port", "" + tcp(), "--snmp-port", "" + udp(),
        "--mdmp-port", "" + udp(), "--trap-port", "" + udp(), "--password", "Badmin", "--quiet"});
    // a flash-file image (256-byte header, type 'F', name at 56) as the printer update sends it
    byte[] body = "a flash file for the file manager\n".getBytes("ISO-8859-1");
    ByteBuffer image = ByteBuffer.allocate(256 + body.length);
    image.put("dalviVik".getBytes("ISO-8859-1")).put(11, (byte) 'F').putInt(12, 256 + body.length);
    image.position(56);
    image.put("AFILE.TXT".getBytes("ISO-8859-1")).position(256);
    image.put(body);
    try (Socket s = new Socket("127.0.0.1", raw); OutputStream out = s.getOutputStream()) {
      out.write(image.array());
    }

    PrinterProperties props = new PrinterProperties();
    props.setName("FileTest");
    props.setIpAddress("127.0.0.1");
    props.setTcpPort(control);
    props.setRootPasswordEnabled(true);
    props.setRootPassword("admin");
    Printer p = new Printer(props);
    assertTrue(p.getExclusiveAccess(this)); // as the file manager does before each action
    try {
      Vector files = null;
      for (int i = 0; i < 50 && (files == null || files.isEmpty()); i++) {
        Thread.sleep(100); // the image is stored when its connection closes
        files = p.getFlashFileHeaders(this);
      }
      assertEquals("AFILE.TXT", ((PrinterFile) files.get(0)).getName().trim());
      assertArrayEquals(body, p.getFileData("AFILE.TXT", this));
    } finally {
      p.giveUpExclusiveAccess(this, 0);
      p.dispose();
    }
  }
}

package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Raw printing to a socket: an empty job ends like any other, and the next job is printed. */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class Part004PrintSenderTest {

  static void waitIdle(PrintSender sender) throws InterruptedException {
    for (int i = 0; i < 50 && !"Idle".equals(sender.getStatus()); i++) {
      Thread.sleep(100);
    }
  }

  @Test
  void anEmptyJobDoesNotBlockTheNextOne() throws Exception {
    try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      PrintModuleProperties props = new PrintModuleProperties();
      props.type = PrintModuleProperties.NETWORK;
      props.networkAddress = "127.0.0.1";
      props.networkPort = printer.getLocalPort();
      PrintSender sender = new PrintSender();
      sender.setPrinterProperties(props);
      sender.setCloseWhenDone(false); // one connection for both jobs

      sender.setData(new byte[0]);
      try (Socket job = printer.accept()) {
        waitIdle(sender);
        assertEquals("Idle", sender.getStatus());
        sender.setData("A".getBytes("US-ASCII"));
        InputStream in = job.getInputStream();
        job.setSoTimeout(5000);
        assertEquals('A', in.read());
      }
    }
  }
}

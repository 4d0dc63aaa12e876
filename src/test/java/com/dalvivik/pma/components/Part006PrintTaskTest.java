package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Printing a string source to a socket: an empty string ends the job, and the next one prints. */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class Part006PrintTaskTest {

  static void waitIdle(PrintTask task) throws InterruptedException {
    for (int i = 0; i < 50 && !"Idle".equals(task.getStatus()); i++) {
      Thread.sleep(100);
    }
  }

  @Test
  void anEmptyStringJobDoesNotBlockTheNextOne() throws Exception {
    try (ServerSocket printer = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
      printer.setSoTimeout(5000);
      PrintModuleProperties props = new PrintModuleProperties();
      props.type = PrintModuleProperties.NETWORK;
      props.networkAddress = "127.0.0.1";
      props.networkPort = printer.getLocalPort();
      PrintTask task = new PrintTask();
      task.setSettings(props);

      task.setSource("", false);
      try (Socket first = printer.accept()) {
        waitIdle(task);
        assertEquals("Idle", task.getStatus());
      }
      task.setSource("A", false);
      try (Socket job = printer.accept()) {
        InputStream in = job.getInputStream();
        job.setSoTimeout(5000);
        assertEquals('A', in.read());
      }
    }
  }
}

package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.DefaultPrinterObserver;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.TestStandIn;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;

/** Job capture: a job printed on the raw port while capturing is shown as sent. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CfgJobCaptureTest {

  @Test
  void printedJobIsShown() throws Exception {
    int[] ports = TestStandIn.start();
    int raw = ports[1];
    ProductFrame frame = TestProductFrame.start(Files.createTempDirectory("pmhome").toFile());
    Printer printer = new Printer(TestStandIn.at("CaptureTest", ports[0], null));
    assertTrue(new DefaultPrinterObserver(printer).waitUntilConnected());
    PmaJobCapture[] jc = new PmaJobCapture[1];
    SwingUtilities.invokeAndWait(() -> {
      jc[0] = new PmaJobCapture(frame, printer);
      jc[0].init();
      jc[0].start();
    });
    Thread.sleep(1500); // the capture command reaches the printer
    try (Socket s = new Socket("127.0.0.1", raw); OutputStream out = s.getOutputStream()) {
      out.write("JOB FOR CAPTURE\r\n".getBytes("ISO-8859-1"));
    }
    Thread.sleep(1500);
    jc[0].requestStop();
    for (int i = 0; i < 50 && !jc[0].capturedData.getText().contains("JOB FOR CAPTURE"); i++) {
      Thread.sleep(100);
    }
    assertTrue(jc[0].capturedData.getText().contains("JOB FOR CAPTURE"));
    SwingUtilities.invokeAndWait(() -> jc[0].dispose());
    printer.dispose();
  }
}

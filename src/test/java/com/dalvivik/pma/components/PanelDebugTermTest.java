package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.DefaultPrinterObserver;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.TestStandIn;
import com.dalvivik.pma.event.AsyncObservable;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;

/** Debug terminal, built in and external (EXT_DBG): a console command reaches the printer and its answer comes back. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PanelDebugTermTest {

  private static Printer connect(ProductFrame[] frame) throws Exception {
    int[] ports = TestStandIn.start();
    frame[0] = TestProductFrame.start(Files.createTempDirectory("pmhome").toFile());
    Printer printer = new Printer(TestStandIn.at("DebugTest", ports[0], null));
    assertTrue(new DefaultPrinterObserver(printer).waitUntilConnected());
    return printer;
  }

  private static void waitForInit(PrinterApplication app) throws InterruptedException {
    for (int i = 0; i < 100 && !app.isInitialized(); i++) {
      Thread.sleep(100);
    }
    assertTrue(app.isInitialized());
  }

  @Test
  void termFrameAwaitReadyWaitsForItsStartUp() throws Exception {
    AsyncObservable session = new AsyncObservable() {
      public void onMessage(Message message) {}
    };
    TermFrame term = new TermFrame(null, null, false) {
      public boolean startPorts() { return true; }
      public int getTermType() { return 3; }
    };
    // A subclass's synchronized update (widget.OperatorPanel's) holds the frame while the ready
    // notification runs, so the start-up thread has not begun when awaitReady is asked.
    synchronized (term) {
      term.update(session, session.new Message(11, "", 0));
      assertTrue(term.awaitReady());
    }
    SwingUtilities.invokeAndWait(() -> term.dispose());
  }

  @Test
  void typedCommandIsAnswered() throws Exception {
    ProductFrame[] frame = new ProductFrame[1];
    Printer printer = connect(frame);
    PmaDebugTerm[] term = new PmaDebugTerm[1];
    SwingUtilities.invokeAndWait(() -> {
      term[0] = new PmaDebugTerm(frame[0], printer);
      printer.addObserver(term[0]); // starts its init once connected
    });
    waitForInit(term[0]);
    SwingUtilities.invokeAndWait(() -> {
      for (char c : "help\n".toCharArray()) {
        term[0].debugWin.processKeyEvent(new KeyEvent(term[0].debugWin, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
      }
    });
    JTextComponent shown = term[0].debugWin;
    for (int i = 0; i < 100 && !shown.getText().contains("commands:"); i++) {
      Thread.sleep(100);
    }
    assertTrue(shown.getText().startsWith("help"), shown.getText());
    assertTrue(shown.getText().contains("commands: status"), shown.getText());
    SwingUtilities.invokeAndWait(() -> term[0].dispose());
    printer.dispose();
  }

  @Test
  void externalDebuggerRelaysTheConsole() throws Exception {
    ProductFrame[] frame = new ProductFrame[1];
    Printer printer = connect(frame);
    int port = TestStandIn.tcp();
    PmaExternalDebugger[] ext = new PmaExternalDebugger[1];
    SwingUtilities.invokeAndWait(() -> {
      ext[0] = new PmaExternalDebugger(frame[0], printer, "" + port);
      printer.addObserver(ext[0]);
    });
    waitForInit(ext[0]);
    StringBuilder got = new StringBuilder();
    try (Socket s = new Socket("127.0.0.1", port)) {
      s.setSoTimeout(10000);
      Thread.sleep(500); // the server registers as the .SYD reader
      s.getOutputStream().write("status\r".getBytes("ISO-8859-1"));
      InputStream in = s.getInputStream();
      while (!got.toString().contains("power-up configuration")) {
        int c = in.read();
        assertTrue(c >= 0, got.toString());
        got.append((char) c);
      }
    }
    assertTrue(got.toString().contains("online"), got.toString());
    SwingUtilities.invokeAndWait(() -> ext[0].dispose());
    printer.dispose();
  }
}

package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;

/** Information capture (infocap): the current configuration printed by the printer lands in the window. */
@Timeout(value = 90, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class Part017InfoCaptureTest {

  static String tcp() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return Integer.toString(s.getLocalPort());
    }
  }

  static String udp() throws Exception {
    try (DatagramSocket s = new DatagramSocket(0)) {
      return Integer.toString(s.getLocalPort());
    }
  }

  @Test
  void currentConfigurationIsCaptured() throws Exception {
    String control = tcp();
    standin.printer.StandInPrinter.main(new String[] {"--bind", "127.0.0.1", "--control-port", control,
        "--download-port", tcp(), "--raw-port", tcp(), "--telnet-port", tcp(), "--snmp-port", udp(),
        "--mdmp-port", udp(), "--trap-port", udp(), "--quiet"});
    File home = Files.createTempDirectory("pmhome").toFile();
    ProductFrame frame = TestProductFrame.start(home);
    PrinterDataBase pdb = ProductFrame.getPdb();
    PrinterTree node = pdb.findPrinterByName(pdb.getRoot(), "New printer");
    node.getPrinterProperties().setIpAddress("127.0.0.1");
    node.getPrinterProperties().setTcpPort(Integer.parseInt(control));
    pdb.setSelectionPath(new TreePath(node.getPath()));

    SwingUtilities.invokeAndWait(() -> ProductFrame.resources.getAction("infocap")
        .actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "infocap")));
    PmaConfigPrint app = null;
    for (int i = 0; i < 200 && app == null; i++) {
      for (Window w : Window.getWindows()) {
        if (w instanceof PmaConfigPrint && w.isShowing() && ((PmaConfigPrint) w).getPrinter().getPrinterProperties() == node.getPrinterProperties()) {
          app = (PmaConfigPrint) w;
        }
      }
      Thread.sleep(100);
    }
    assertNotNull(app, "no information capture window");

    PmaConfigPrint capture = app;
    SwingUtilities.invokeAndWait(() -> capture.new ConfigPrintAction(capture, "current")
        .actionPerformed(new ActionEvent(capture, ActionEvent.ACTION_PERFORMED, "current")));
    for (int i = 0; i < 100 && !capture.configWin.getText().contains("ACTIVE CONFIGURATION"); i++) {
      Thread.sleep(100);
    }
    assertTrue(capture.configWin.getText().contains("ACTIVE CONFIGURATION"), capture.configWin.getText());
    assertTrue(capture.saveNeeded);

    capture.saveNeeded = false;
    SwingUtilities.invokeAndWait(() -> {
      capture.close();
      frame.dispose();
    });
  }
}

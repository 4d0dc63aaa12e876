package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Files;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.TestStandIn;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;

/** Information capture (infocap): the current configuration printed by the printer lands in the window. */
@Timeout(value = 90, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class Part017InfoCaptureTest {

  @Test
  void currentConfigurationIsCaptured() throws Exception {
    int control = TestStandIn.start()[0];
    ProductFrame frame = TestProductFrame.start(Files.createTempDirectory("pmhome").toFile());
    TestStandIn.newPrinter(control, null);
    PrinterDataBase pdb = ProductFrame.getPdb();
    PrinterTree node = pdb.findPrinterByName(pdb.getRoot(), "New printer");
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

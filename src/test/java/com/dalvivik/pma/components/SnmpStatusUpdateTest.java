package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.TestStandIn;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;

/** "Update status": the printers in the tree are polled over SNMP (UDP 161) and the running stand-in's node turns ready. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SnmpStatusUpdateTest {

  @Test
  void statusComesBackToTheTree() throws Exception {
    int[] ports = TestStandIn.startOnSnmpPort();
    Assumptions.assumeTrue(ports != null, "UDP port 161 on 127.0.0.1 not available");
    ProductFrame frame = TestProductFrame.start(Files.createTempDirectory("pmhome").toFile());
    TestStandIn.newPrinter(ports[0], null);
    assertTrue(frame.UpdateStatus_actionPerformed(true, 20000));
    PrinterTree node = (PrinterTree) ProductFrame.getPdb().findPrinters(ProductFrame.getPdb().getRoot()).nextElement();
    for (int i = 0; i < 50 && node.getState() != 1; i++) {
      Thread.sleep(100); // the tree pass after the poll sets the state
    }
    assertEquals(1, node.getState()); // running
  }
}

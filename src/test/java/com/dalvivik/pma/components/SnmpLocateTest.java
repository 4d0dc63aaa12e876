package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.event.ActionEvent;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.TestStandIn;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;

/** "Locate": a discovery range holding the stand-in (SNMP on UDP 161) adds it to the tree's discovered printers. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SnmpLocateTest {

  @Test
  void rangeDiscoveryAddsThePrinter() throws Exception {
    Assumptions.assumeTrue(TestStandIn.startOnSnmpPort() != null, "UDP port 161 on 127.0.0.1 not available");
    ProductFrame frame = TestProductFrame.start(Files.createTempDirectory("pmhome").toFile());
    PrinterDataBase pdb = ProductFrame.getPdb();
    pdb.deleteTree(pdb.findPrinters(pdb.getRoot())); // no printer at 127.0.0.1 in the tree yet
    assertNull(pdb.findPrinterProperties("127.0.0.1"));
    StatMonProps props = ProductFrame.getStatMonProps();
    props.discoverPrintNet = false;
    props.discoverKnownPrinters = false;
    DiscoverPollJob range = new DiscoverPollJob();
    range.first = "127.0.0.1";
    props.discoverPollJobs.addElement(range);
    SwingUtilities.invokeLater(() -> ProductFrame.resources.getAction("locate")
        .actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "locate")));
    for (int i = 0; i < 200 && pdb.findPrinterProperties("127.0.0.1") == null; i++) {
      Thread.sleep(100);
    }
    assertNotNull(pdb.findPrinterProperties("127.0.0.1"));
  }
}

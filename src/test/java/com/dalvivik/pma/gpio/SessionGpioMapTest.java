package com.dalvivik.pma.gpio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.device.TestStandIn;
import com.dalvivik.pma.pdb.PdbGpioManager;
import com.dalvivik.pma.products.PmaProductVersion;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;
import com.dalvivik.pma.util.ResourceHandler;

/** GPIO manager: a map sent to the printer as _gpiomap.dat reads back from it as sent. */
@Timeout(value = 90, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SessionGpioMapTest {

  @Test
  void mapSentToThePrinterReadsBack() throws Exception {
    int download = TestStandIn.tcp();
    System.setProperty("NIC_DLPORT", "" + download);
    // a thermal model (3); transfers need the password
    int[] ports = TestStandIn.start("--password", "Badmin", "--download-port", "" + download, "--reboot-seconds", "1");
    ProductFrame frame = TestProductFrame.start(Files.createTempDirectory("pmhome").toFile());
    PrinterProperties props = TestStandIn.newPrinter(ports[0], "admin");
    props.setDownloadInitialDelay(1);
    PdbGpioManager[] m = new PdbGpioManager[1];
    SwingUtilities.invokeAndWait(() -> m[0] = new PdbGpioManager(frame, new PmaProductVersion(0)));
    Thread closer = TestProductFrame.hideDialogs(); // hides the messages of the transfers until the test ends
    try {
      PdbGpioManager manager = m[0];
      manager.downloadPrinterProps = manager.uploadPrinterProps = props; // the last selected printer
      ((JCheckBoxMenuItem) ResourceHandler.getMenuItem(manager.getJMenuBar(), "jcbDownUseLastSelected")).setState(true);
      ((JCheckBoxMenuItem) ResourceHandler.getMenuItem(manager.getJMenuBar(), "jcbUpUseLastSelected")).setState(true);
      GpioProperties.setPrinterModel(0);
      MappingTableBlock tables = (MappingTableBlock) GpioProperties.getBlock(CommonConstants.BLOCK_MAPPING_DATA);
      BeepAction beep = new BeepAction();
      beep.setBeepCount(3);
      tables.getMappingTableAt(0).removeAll(); // a new map
      tables.getMappingTableAt(0).addRow(new Mapping("m1", new GpioEvent("Printer Online", GpioEvent.PSA_ONLINE), beep));
      manager.downloadFlashFile(manager.getDownloadData());
      beep.setBeepCount(5); // changed here after sending
      for (int i = 0; i < 20 && beep(tables) != 3; i++) {
        Thread.sleep(1000);
        manager.uploadFlashFile();
      }
      assertEquals(1, tables.getMappingTableAt(0).getRowCount());
      assertEquals(3, beep(tables));
      SwingUtilities.invokeAndWait(manager::dispose);
    } finally {
      System.clearProperty("NIC_DLPORT");
      closer.interrupt();
    }
  }

  private static int beep(MappingTableBlock tables) {
    return ((BeepAction) tables.getMappingTableAt(0).getMapping(0).getGpioAction()).getBeepCount();
  }
}

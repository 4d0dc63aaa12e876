package com.dalvivik.pma.pdb;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.cfg.ConfigDownloader;
import com.dalvivik.pma.cfg.PmaCfgDataModel;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.device.TestStandIn;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;

/** Configuration download: the .cfg file under a selected printer is sent to it. */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CfgDownloadManyTest {

  @Test
  void fileUnderPrinterIsSent() throws Exception {
    int control = TestStandIn.start("--password", "Badmin")[0];
    File home = Files.createTempDirectory("pmhome").toFile();
    ProductFrame frame = TestProductFrame.start(home);
    PrinterDataBase pdb = ProductFrame.getPdb();
    PrinterTree node = pdb.findPrinterByName(pdb.getRoot(), "New printer");
    PrinterProperties props = TestStandIn.newPrinter(control, "admin");

    // a configuration file as the editor saves it, print speed raised in configuration 1
    Printer first = new Printer(props);
    PmaCfgDataModel dm = TestStandIn.readConfiguration(first);
    first.dispose();
    int before = dm.getMenu("print_speed").getValue(1);
    dm.getMenu("print_speed").setValue(before + 1, 1);
    File cfg = new File(home, "speed.cfg");
    dm.save(cfg);

    pdb.addChildSynchronously(node, 0, cfg.getPath());
    pdb.setSelectionPath(new TreePath(node.getPath()));
    ConfigDownloadFrame[] f = new ConfigDownloadFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      f[0] = new ConfigDownloadFrame(frame);
      assertTrue(f[0].init(pdb));
      f[0].actionPerformed(new ActionEvent(f[0].upgrade, ActionEvent.ACTION_PERFORMED, "upgrade"));
    });
    Downloadable dl = (Downloadable) f[0].downloadables.get(0);
    for (int i = 0; i < 300 && !dl.cdl.isDone(); i++) {
      Thread.sleep(100);
    }
    assertTrue(dl.cdl.isDone());
    assertEquals(before + 1, TestStandIn.readConfiguration(pdb.getOpenPrinter("New printer")).getMenu("print_speed").getValue(1));
    SwingUtilities.invokeAndWait(() -> f[0].dispose());
  }

  @Test
  void uncheckedPrinterIsNotSent() throws Exception {
    File home = Files.createTempDirectory("pmhome").toFile();
    ProductFrame frame = TestProductFrame.start(home);
    PrinterDataBase pdb = ProductFrame.getPdb();
    PrinterTree node = pdb.findPrinterByName(pdb.getRoot(), "New printer");
    File cfg = new File(home, "settings.cfg");
    Files.write(cfg.toPath(), "<?xml version=\"1.0\"?>\n<configurations/>\n".getBytes("UTF-8"));

    pdb.addChildSynchronously(node, 0, cfg.getPath());
    pdb.setSelectionPath(new TreePath(node.getPath()));
    ConfigDownloadFrame[] f = new ConfigDownloadFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      f[0] = new ConfigDownloadFrame(frame);
      assertTrue(f[0].init(pdb));
      ((Downloadable) f[0].downloadables.get(0)).enable = false; // the user unticks the row
      f[0].actionPerformed(new ActionEvent(f[0].upgrade, ActionEvent.ACTION_PERFORMED, "upgrade"));
    });
    assertNull(((Downloadable) f[0].downloadables.get(0)).cdl);
    SwingUtilities.invokeAndWait(() -> f[0].dispose());
  }

  /** The printerdb form of the frame: the row's unticked "F" and its power-up choice reach the printer. */
  @Test
  void printerdbFrameSetsTheChosenPowerUpConfiguration() throws Exception {
    int control = TestStandIn.start("--password", "Badmin")[0];
    File home = Files.createTempDirectory("pmhome").toFile();
    ProductFrame frame = TestProductFrame.start(home);
    PrinterDataBase pdb = ProductFrame.getPdb();
    PrinterTree node = pdb.findPrinterByName(pdb.getRoot(), "New printer");
    TestStandIn.newPrinter(control, "admin");
    pdb.addChildSynchronously(node, 0, new File(home, "settings.cfg").getPath());
    pdb.setSelectionPath(new TreePath(node.getPath()));
    com.dalvivik.pma.printerdb.ConfigDownloadFrame[] f = new com.dalvivik.pma.printerdb.ConfigDownloadFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      f[0] = new com.dalvivik.pma.printerdb.ConfigDownloadFrame(frame);
      assertTrue(f[0].open(pdb));
      JTable table = (JTable) ((JScrollPane) f[0].getContentPane().getComponent(0)).getViewport().getView();
      table.setValueAt(Boolean.FALSE, 0, 7); // no configuration ticked
      table.setValueAt("2", 0, 6); // power up in configuration 2
      ((JButton) ((JPanel) f[0].getContentPane().getComponent(1)).getComponent(0)).doClick(); // upgrade
    });
    Field entries = f[0].getClass().getDeclaredField("entries");
    entries.setAccessible(true);
    Object entry = ((java.util.Vector<?>) entries.get(f[0])).get(0);
    Field task = entry.getClass().getDeclaredField("task");
    task.setAccessible(true);
    ConfigDownloader cd = (ConfigDownloader) task.get(entry);
    for (int i = 0; i < 300 && !cd.isDone(); i++) {
      Thread.sleep(100);
    }
    Field printer = ConfigDownloader.class.getDeclaredField("printer"); // the session it still holds
    printer.setAccessible(true);
    assertEquals(2, TestStandIn.readConfiguration((Printer) printer.get(cd)).powerUpConfig);
    SwingUtilities.invokeAndWait(() -> f[0].dispose());
  }
}

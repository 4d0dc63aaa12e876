package com.dalvivik.pma.update;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.device.TestStandIn;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;
import com.dalvivik.pma.util.ResourceHandler;

/** Printer Update: a program file under the selected printer is downloaded in download mode, and the printer restarts. */
@Timeout(value = 180, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CfgFirmwareDownloadTest {

  @Test
  void programFileUnderPrinterIsDownloaded() throws Exception {
    int download = TestStandIn.tcp();
    System.setProperty("NIC_DLPORT", "" + download); // the printer's download port
    int control = TestStandIn.start("--password", "Badmin", "--download-port", "" + download)[0];
    File home = Files.createTempDirectory("pmhome").toFile();
    ProductFrame frame = TestProductFrame.start(home);
    PrinterDataBase pdb = ProductFrame.getPdb();
    PrinterTree node = pdb.findPrinterByName(pdb.getRoot(), "New printer");
    PrinterProperties props = TestStandIn.newPrinter(control, "admin");
    props.setDownloadInitialDelay(2);

    // a program file: 256-byte header with the printer's hardware type (80) at 10, code type 'A' at 11
    byte[] body = "program code\n".getBytes("ISO-8859-1");
    ByteBuffer image = ByteBuffer.allocate(256 + body.length);
    image.put("dalviVik".getBytes("ISO-8859-1")).put(10, (byte) 80).put(11, (byte) 'A').putInt(12, 256 + body.length);
    image.position(56);
    image.put("PROGRAM".getBytes("ISO-8859-1")).position(256);
    image.put(body);
    File program = new File(home, "program.prg");
    try (FileOutputStream out = new FileOutputStream(program)) {
      out.write(image.array());
    }
    pdb.addChildSynchronously(node, 3, program.getPath()); // a download entry under the printer
    pdb.setSelectionPath(new TreePath(node.getPath()));

    UpdatePrinterFrame[] f = new UpdatePrinterFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      f[0] = new UpdatePrinterFrame(frame);
      assertTrue(f[0].init(pdb));
    });
    for (int i = 0; i < 100 && f[0].updateables.isEmpty(); i++) {
      Thread.sleep(100);
    }
    Updateable upd = (Updateable) f[0].updateables.get(0);
    assertTrue(upd.downloadProgramFile, "the program file is recognised");
    SwingUtilities.invokeAndWait(f[0].jbStart::doClick);
    Thread.sleep(1000);
    for (int i = 0; i < 150 && !f[0].threadpool.isIdle(); i++) {
      Thread.sleep(1000);
    }
    assertTrue(f[0].threadpool.isIdle(), upd.statusMessage);
    assertEquals("Status: " + UpdateDownloader.resources.getLabel("done"), upd.statusMessage.trim());
    SwingUtilities.invokeAndWait(() -> f[0].dispose());
  }

  @Test
  void retickedFirmwareBringsBackTheRestoreChoices() throws Exception {
    UpdatePrinterFrame.resources = new ResourceHandler('e', "com.dalvivik.pma.resources.PrinterUpdate");
    Updateable task = new Updateable(new PrinterProperties());
    task.downloadProgramFile = true;
    task.restoreConfigs = true;
    task.restoreFlashFiles = true;
    SwingUtilities.invokeAndWait(() -> {
      UpdateFrame f = new UpdateFrame(null);
      f.tableModel.addTableModelListener(f);
      f.tableModel.addRow(task);
      f.tableModel.setValueAt(Boolean.FALSE, 0, 1); // untick Firmware
      assertEquals(Boolean.FALSE, f.tableModel.getValueAt(0, 2));
      f.tableModel.setValueAt(Boolean.TRUE, 0, 1); // tick it again
      assertEquals(Boolean.TRUE, f.tableModel.getValueAt(0, 2));
      assertEquals(Boolean.TRUE, f.tableModel.getValueAt(0, 3));
    });
    assertTrue(task.restoreConfigs && task.restoreFlashFiles);
  }

  @Test
  void cdPathDialogIsLaidOutAfterOk() throws Exception {
    ProductFrame.resources = new ResourceHandler('e', "com.dalvivik.pma.resources.Maint");
    SwingUtilities.invokeAndWait(() -> {
      CdPathDialog d = new CdPathDialog(null);
      ((JButton) ((Container) ((Container) d.getContentPane().getComponent(0)).getComponent(5)).getComponent(1)).doClick(); // OK
      assertTrue(d.isOk());
      JLabel added = new JLabel(d.getPath() + "CD");
      d.getContentPane().add(added);
      d.validate();
      assertTrue(added.getWidth() > 0, "the added label is laid out");
      d.dispose();
    });
  }
}

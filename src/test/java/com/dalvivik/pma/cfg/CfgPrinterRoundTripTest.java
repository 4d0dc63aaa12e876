package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.device.TestStandIn;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;
import com.dalvivik.pma.update.UpdateDownloader;

/** Configuration editor: a configuration read from the printer, changed and sent back is what it then reports. */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CfgPrinterRoundTripTest {

  @Test
  void changedSettingComesBack() throws Exception {
    int control = TestStandIn.start("--password", "Badmin")[0];
    TestProductFrame.start(Files.createTempDirectory("pmhome").toFile());
    PrinterProperties props = TestStandIn.newPrinter(control, "admin");

    Printer first = new Printer(props);
    PmaCfgDataModel dm = TestStandIn.readConfiguration(first);
    first.dispose();
    assertTrue(dm.staticRulesFromPtr); // the printer's STARULES.GZ was read
    PmaCfgMenu speed = dm.getMenu("print_speed");
    assertNotNull(speed.getMessage(0)); // the unpacked language text named it
    int before = speed.getValue(1);
    speed.setValue(before + 1, 1);
    int[] downloads = new int[11];
    downloads[1] = 1;
    ConfigDownloader cd = new ConfigDownloader("New printer", dm, downloads, 0);
    cd.run();
    assertTrue(cd.isDone());

    // read again on the connection the download opened, as the editor does
    assertEquals(before + 1, TestStandIn.readConfiguration(ProductFrame.getPdb().getOpenPrinter("New printer")).getMenu("print_speed").getValue(1));
  }

  @Test
  void cancelledUpdateDownloadSetsNoPowerUpConfiguration() throws Exception {
    int control = TestStandIn.start("--password", "Badmin")[0];
    TestProductFrame.start(Files.createTempDirectory("pmhome").toFile());
    TestStandIn.newPrinter(control, "admin");
    // the saved settings of configuration 1, as a printer update restores them
    UpdateDownloader saved = new UpdateDownloader(null, null, null) {
      public byte[] getSettings(int cfgNum) {
        return cfgNum == 1 ? "100000002FFprint_speed .i ".getBytes() : null;
      }
    };
    saved.pwrUpCfgNumber = 2;
    int[] downloads = new int[11];
    downloads[1] = 1;
    ConfigDownloader cd = new ConfigDownloader("New printer", saved, downloads);
    java.util.List<String> states = new java.util.ArrayList<>();
    cd.addObserver((o, arg) -> states.add(cd.observableState));
    cd.fInterrupted = true; // the user cancels the download
    cd.run();
    assertTrue(cd.isError());
    assertFalse(states.contains("downloadConfig:powerUpConfig"), states.toString());
  }

  @Test
  void uploadAfterDownloadShowsTheUploadedModel() throws Exception {
    int control = TestStandIn.start("--password", "Badmin")[0];
    ProductFrame frame = TestProductFrame.start(Files.createTempDirectory("pmhome").toFile());
    TestStandIn.newPrinter(control, "admin");
    PrinterDataBase pdb = ProductFrame.getPdb();
    pdb.setSelectionPath(new TreePath(pdb.findPrinterByName(pdb.getRoot(), "New printer").getPath()));
    PmaCfgFrame[] cfg = new PmaCfgFrame[1];
    SwingUtilities.invokeAndWait(() -> (cfg[0] = new PmaCfgFrame(frame)).setVisible(true));
    boolean[] selected = new boolean[18];
    for (int i = 0; i < 6; i++) {
      selected[i] = true;
    }
    cfg[0].new UploadConfig(selected).run();
    int speed = cfg[0].dataModel.getMenu("print_speed").getValue(1) + 1;
    cfg[0].dataModel.getMenu("print_speed").setValue(speed, 1);
    int[] downloads = new int[11];
    downloads[1] = 1;
    // the download's migration check finds the same menus and keeps the shown model
    ConfigDownloader[] cd = new ConfigDownloader[1];
    cfg[0].new DownloadConfig(frame.getSelectedPrinterConnection(cfg[0]), downloads, (o, arg) -> {
      if (o instanceof ConfigDownloader) {
        cd[0] = (ConfigDownloader) o;
      }
    }).run();
    for (int i = 0; i < 300 && (cd[0] == null || !cd[0].isDone()); i++) {
      Thread.sleep(100); // the download runs on a thread of its own
    }
    cfg[0].dataModel.saveNeeded = false; // saved, as File > Save As leaves it
    cfg[0].new UploadConfig(selected).run();
    assertEquals(speed, cfg[0].dataModel.getMenu("print_speed").getValue(1));
    SwingUtilities.invokeAndWait(() -> cfg[0].dispose());
  }
}

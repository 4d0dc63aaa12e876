package com.dalvivik.pma.bvfy;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Properties;

import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.products.PmaProductVersion;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;
import com.dalvivik.pma.util.ResourceHandler;

/** The ODV windows open with the menus and columns of the BarcodeVfy bundle. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class BundleBarcodeWindowsTest {

  static ProductFrame frame;
  static File home;

  @BeforeAll
  static void start() throws Exception {
    home = Files.createTempDirectory("pmhome").toFile();
    frame = TestProductFrame.start(home);
  }

  @Test
  void printersFrameShowsMenusAndColumns() throws Exception {
    OdvPrintersFrame[] odv = new OdvPrintersFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      odv[0] = new OdvPrintersFrame(frame);
      odv[0].open();
    });
    JMenuBar mb = odv[0].getJMenuBar();
    assertEquals("File", mb.getMenu(0).getText());
    assertNotNull(ResourceHandler.getMenuItem(mb, "odvStartAll"));
    assertEquals(6, odv[0].odvTable.getColumnCount());
    assertEquals("History File", odv[0].odvTable.getColumnName(5));
    SwingUtilities.invokeAndWait(() -> odv[0].dispose());
  }

  @Test
  void dataFrameShowsColumnChoices() throws Exception {
    BarcodeVerificationFrame[] bv = new BarcodeVerificationFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      PrinterProperties props = new PrinterProperties();
      props.setName("P1");
      props.modelType = 12;
      OdvPrinter ptr = new OdvPrinter(new BarcodeVerificationFrame(), props,
          new File(home, "p1.odv").getPath(), true, false);
      ptr.load();
      bv[0] = new BarcodeVerificationFrame(frame, ptr);
    });
    JTable table = bv[0].barcodeTable;
    assertEquals(3, table.getColumnCount());
    assertEquals("Data", table.getColumnName(2));
    // the "Check All" item adds the 17 optional columns
    SwingUtilities.invokeAndWait(() -> ResourceHandler.getMenuItem(bv[0].getJMenuBar(), "checkAll").doClick());
    assertEquals(20, table.getColumnCount());
    bv[0].timer.cancel();
    SwingUtilities.invokeAndWait(() -> bv[0].dispose());
  }

  @Test
  void timerUpdatesTableOnEventThread() throws Exception {
    BarcodeVerificationFrame[] bv = new BarcodeVerificationFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      PrinterProperties props = new PrinterProperties();
      props.setName("P2");
      OdvPrinter ptr = new OdvPrinter(new BarcodeVerificationFrame(), props,
          new File(home, "p2.odv").getPath(), true, false);
      ptr.load();
      bv[0] = new BarcodeVerificationFrame(frame, ptr);
    });
    bv[0].timer.cancel();
    boolean[] onEdt = {false, true};
    bv[0].barcodeModel.addTableModelListener(e -> {
      onEdt[0] = true;
      onEdt[1] &= SwingUtilities.isEventDispatchThread();
    });
    byte[] label = "0001".getBytes(StandardCharsets.ISO_8859_1);
    bv[0].odvPtr.getBarcodeDatabase().add(label, new Date(), 0, false);
    bv[0].odvPtr.getBarcodeDatabase().add(label, new Date(), 0, false);
    bv[0].new StatusUpdateTask().run(); // as the timer thread runs it
    SwingUtilities.invokeAndWait(() -> { });
    assertTrue(onEdt[0]);
    assertTrue(onEdt[1]);
    SwingUtilities.invokeAndWait(() -> bv[0].dispose());
  }
}

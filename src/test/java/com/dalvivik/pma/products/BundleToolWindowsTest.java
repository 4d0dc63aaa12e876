package com.dalvivik.pma.products;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.components.PmaJobCapture;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.util.ResourceHandler;

/** The CST manager and job capture windows open with the menus of their bundles. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class BundleToolWindowsTest {

  static ProductFrame frame;

  @BeforeAll
  static void start() throws Exception {
    File home = Files.createTempDirectory("pmhome").toFile();
    frame = TestProductFrame.start(home);
  }

  @Test
  void cstManagerShowsMenus() throws Exception {
    SwingUtilities.invokeAndWait(() -> ProductFrame.resources.getAction("cstmanager")
        .actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "cstmanager")));
    JMenuBar mb = frame.cstManager.getJMenuBar();
    assertEquals("File", mb.getMenu(0).getText());
    assertNotNull(ResourceHandler.getMenuItem(mb, "subReopen"));
    assertNotNull(ResourceHandler.getMenuItem(mb, "jcbDownUseLastSelected"));
    SwingUtilities.invokeAndWait(() -> frame.cstManager.dispose());
  }

  @Test
  void jobCaptureShowsMenus() throws Exception {
    PrinterProperties props = new PrinterProperties();
    props.setName("P1");
    PmaJobCapture[] jc = new PmaJobCapture[1];
    SwingUtilities.invokeAndWait(() -> {
      jc[0] = new PmaJobCapture(frame, new Printer(props));
      jc[0].init();
    });
    JMenuBar mb = jc[0].getJMenuBar();
    assertEquals("Capture", mb.getMenu(2).getText());
    assertEquals("Ethernet In", ResourceHandler.getMenuItem(mb, "ethin").getText());
    assertTrue(jc[0].getTitle().startsWith("Job Capture"));
    SwingUtilities.invokeAndWait(() -> jc[0].dispose());
  }
}

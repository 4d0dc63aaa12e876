package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Cursor;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.products.PmaProductVersion;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;
import com.dalvivik.pma.util.ResourceHandler;

/** The configuration editor and compare windows open with the menus of their bundles. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class BundleConfigWindowsTest {

  static ProductFrame frame;

  @BeforeAll
  static void start() throws Exception {
    File home = Files.createTempDirectory("pmhome").toFile();
    frame = TestProductFrame.start(home);
  }

  @Test
  void editorShowsMenus() throws Exception {
    PmaCfgFrame[] cfg = new PmaCfgFrame[1];
    SwingUtilities.invokeAndWait(() -> cfg[0] = new PmaCfgFrame(frame));
    JMenuBar mb = cfg[0].getJMenuBar();
    assertEquals(4, mb.getMenuCount());
    assertEquals("Migration", mb.getMenu(3).getText());
    // nothing loaded yet: editing and downloading are off
    assertFalse(ResourceHandler.getMenuItem(mb, "edit").isEnabled());
    assertFalse(ResourceHandler.getMenuItem(mb, "subdownload").isEnabled());
    assertEquals("Configuration Editor", cfg[0].getTitle());
    SwingUtilities.invokeAndWait(() -> cfg[0].dispose());
  }

  @Test
  void cancelledSavePromptLeavesNoBusyCursor() throws Exception {
    PmaCfgFrame[] cfg = new PmaCfgFrame[1];
    SwingUtilities.invokeAndWait(() -> cfg[0] = new PmaCfgFrame(frame));
    cfg[0].dataModel = new PmaCfgDataModel();
    cfg[0].dataModel.saveNeeded = true;
    Thread closer = TestProductFrame.hideDialogs(); // closing the save prompt cancels the load
    try {
      cfg[0].storeMessages();
    } finally {
      closer.interrupt();
    }
    assertEquals(Cursor.DEFAULT_CURSOR, cfg[0].getCursor().getType());
    SwingUtilities.invokeAndWait(() -> cfg[0].dispose());
  }

  @Test
  void compareShowsMenus() throws Exception {
    PmaConfigDiff[] diff = new PmaConfigDiff[1];
    SwingUtilities.invokeAndWait(() -> {
      diff[0] = new PmaConfigDiff(frame);
      diff[0].init();
    });
    SwingUtilities.invokeAndWait(() -> { }); // init builds the window on a later event
    JMenuBar mb = diff[0].getJMenuBar();
    assertEquals("File", mb.getMenu(0).getText());
    assertTrue(ResourceHandler.getMenuItem(mb, "diff").isEnabled());
    assertFalse(ResourceHandler.getMenuItem(mb, "view").isEnabled());
    SwingUtilities.invokeAndWait(() -> diff[0].dispose());
  }

  @Test
  void uploadDialogWithoutParentShows() throws Exception {
    UploadDialog dialog = new UploadDialog();
    for (int i = 0; i < 100 && !dialog.isShowing(); i++) {
      Thread.sleep(50);
    }
    assertTrue(dialog.isShowing());
    SwingUtilities.invokeAndWait(() -> dialog.dispose());
  }

  @Test
  void uploadDialogHiddenBeforeItsThreadShowsItStaysHidden() throws Exception {
    ConfigUploadDialog dialog;
    synchronized (new JMenuBar().getTreeLock()) { // its thread cannot show it before it is hidden
      dialog = new ConfigUploadDialog();
      dialog.setVisible(false);
    }
    Thread.sleep(1000);
    for (int i = 0; i < 50 && dialog.isShowing(); i++) {
      Thread.sleep(100);
    }
    assertFalse(dialog.isShowing());
    SwingUtilities.invokeAndWait(() -> dialog.dispose());
  }
}

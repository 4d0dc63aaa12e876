package com.dalvivik.pma.update;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;
import com.dalvivik.pma.util.ResourceHandler;

/** Printer Update settings: reading the settings of the chosen configuration file leaves that file in place. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CfgUpdateSettingsFileTest {

  @Test
  void chosenConfigurationFileIsKept() throws Exception {
    File home = Files.createTempDirectory("pmhome").toFile();
    ProductFrame frame = TestProductFrame.start(home);
    UpdatePrinterFrame.resources = new ResourceHandler('e', "com.dalvivik.pma.resources.PrinterUpdate"); // as the update window loads them
    File cfg = new File(home, "settings.cfg"); // a plain file, not an archive
    Files.write(cfg.toPath(), "<?xml version=\"1.0\"?>\n<configurations/>\n".getBytes("UTF-8"));
    Updateable upd = new Updateable(new PrinterProperties());
    upd.configuration = cfg.getPath();

    Thread closer = TestProductFrame.hideDialogs();
    try {
      UpdatePrinterSettingsDialog[] d = new UpdatePrinterSettingsDialog[1];
      SwingUtilities.invokeAndWait(() -> {
        d[0] = new UpdatePrinterSettingsDialog(frame, upd);
        d[0].actionPerformed(new ActionEvent(d[0], ActionEvent.ACTION_PERFORMED, "CONFIG_SETTINGS"));
      });
      // the settings window opens once the file has been read
      boolean read = false;
      for (int i = 0; i < 300 && !read; i++) {
        Thread.sleep(100);
        for (Window w : Window.getWindows()) {
          read |= w.getClass().getSimpleName().equals("ConfigSettingsDialog");
        }
      }
      assertTrue(read);
      assertTrue(cfg.exists());
    } finally {
      closer.interrupt();
      SwingUtilities.invokeAndWait(() -> frame.dispose());
    }
  }
}

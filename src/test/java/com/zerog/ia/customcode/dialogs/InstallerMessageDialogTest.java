package com.zerog.ia.customcode.dialogs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zerog.ia.api.pub.InstallerHost;
import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Install and uninstall messages with install.txt and the uninstall code, through the stand-in installer host. */
class InstallerMessageDialogTest {

  @TempDir Path dir;

  @Test
  @Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
  void installInfoAndUninstallCodeWritten() throws Exception {
    InstallerHost host = new InstallerHost();
    host.setVariable("USER_INSTALL_DIR", dir.toString());
    host.setVariable("CUSTOMER_ID", "ABC-DEFG-HJKL-MN");
    host.setVariable("PTR_SEATS", "0");
    host.setVariable("INSTALL_KEY", "1234");
    host.setVariable("INSTALL_CODE", "ABCDEFGHJKLMNPQRSTUVABCDEFGHJKLMNPQRSTUVW");
    host.setVariable("MessageDialogAction_UninstallMessage", "Uninstall code: ");
    host.setVariable("MessageDialogAction_UninstallButtons", "OK");
    Files.createDirectories(dir.resolve("odvmgr"));
    host.install(new MessageDialogAction());
    assertTrue(Files.readString(dir.resolve("odvmgr/install.txt")).contains("Customer ID:                                ABC-DEFG-HJKL-MN"));
    // Hides every showing dialog until the uninstall returns: one hide may come before the modal loop
    // starts, or find a dialog that an earlier test left open.
    Thread closer = new Thread(() -> {
      while (!Thread.currentThread().isInterrupted()) {
        for (Window w : Window.getWindows()) {
          if (w instanceof Dialog && w.isShowing()) {
            java.awt.EventQueue.invokeLater(() -> w.setVisible(false));
          }
        }
        try { Thread.sleep(100); } catch (InterruptedException e) { return; }
      }
    });
    closer.setDaemon(true);
    closer.start();
    host.uninstall(new MessageDialogAction());
    closer.interrupt();
    assertTrue(Files.readString(dir.resolve("odvmgr/uninstall.txt")).matches("(?s).*Uninstall Code: +[0-9A-Z]{3}-[0-9A-Z]{3}-[0-9A-Z]{2}\\R.*"));
  }
}

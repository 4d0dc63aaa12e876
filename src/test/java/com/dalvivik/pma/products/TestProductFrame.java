package com.dalvivik.pma.products;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.SwingUtilities;

/** Starts the main window for the window tests as Admin does, with its home in the given folder. */
public final class TestProductFrame {

  public static ProductFrame start(File home) throws Exception {
    System.setProperty("PM_HOME", home.getPath());
    System.setProperty("NOSPLASH", "true");
    Properties p = new Properties();
    p.put("PMAINI", new File(home, "ppm.ini").getPath());
    ProductFrame[] frame = new ProductFrame[1];
    SwingUtilities.invokeAndWait(() -> frame[0] = new ProductFrame(new PmaProductVersion(0), p));
    return frame[0];
  }

  /** Starts the main window with its home in a new temporary folder; returns that folder. */
  public static File startInNewHome() throws Exception {
    File home = Files.createTempDirectory("pmhome").toFile();
    start(home);
    return home;
  }

  /** Starts a thread that hides every showing dialog (modal ones return) until it is interrupted. */
  public static Thread hideDialogs() {
    Thread closer = new Thread(() -> {
      while (!Thread.currentThread().isInterrupted()) {
        for (Window w : Window.getWindows()) {
          if (w instanceof Dialog && w.isShowing()) {
            EventQueue.invokeLater(() -> w.setVisible(false));
          }
        }
        try { Thread.sleep(100); } catch (InterruptedException e) { return; }
      }
    });
    closer.setDaemon(true);
    closer.start();
    return closer;
  }
}

package com.dalvivik.pma.products;

import java.io.File;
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
}

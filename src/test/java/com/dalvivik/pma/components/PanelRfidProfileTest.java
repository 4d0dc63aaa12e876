package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;

import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.DefaultPrinterObserver;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.TestStandIn;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;

/** RFID profile (online): the reader's settings are read at start, and the profile dump fills the raw data tab. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PanelRfidProfileTest {

  @Test
  void readerIsReadAndDumpShown() throws Exception {
    // model 13, sending UTF-8 (its blocks end in DC1)
    int[] ports = TestStandIn.start("--keymap-type", "D", "--attributes",
        "FFUPLD,FFUPLD_EXT,FFVER3,MNUX1,SPDKYS,NICAUTO,UFLTS,CSTPWD,MENULOCK,PRTINFO,PROFILERV2,DLUTF8");
    ProductFrame frame = TestProductFrame.start(Files.createTempDirectory("pmhome").toFile());
    Printer printer = new Printer(TestStandIn.at("RfidTest", ports[0], null));
    assertTrue(new DefaultPrinterObserver(printer).waitUntilConnected());
    Thread closer = TestProductFrame.hideDialogs(); // hides any message the profile shows until the test ends
    try {
      RfidProfile[] rp = new RfidProfile[1];
      SwingUtilities.invokeAndWait(() -> rp[0] = new RfidProfile(frame, printer));
      printer.addObserver(rp[0]); // starts its init once connected
      for (int i = 0; i < 200 && !rp[0].isInitialized(); i++) {
        Thread.sleep(100);
      }
      assertTrue(rp[0].isCompatiblePrinter()); // the TMag reader of the "A answer
      rp[0].buildProf_actionPerformed();
      String raw = "";
      for (int i = 0; i < 100 && !raw.contains("Read Power"); i++) {
        Thread.sleep(100);
        raw = rawText(rp[0].getContentPane());
      }
      assertTrue(raw.startsWith("RFID Profile Results") && raw.contains("Read Power"), raw);
      SwingUtilities.invokeAndWait(() -> rp[0].dispose());
    } finally {
      closer.interrupt();
      printer.dispose();
    }
  }

  /** The profile distance read from the reader (4.0 in) steps on by the spinner's 0.5 in. */
  @Test
  void distanceReadFromTheReaderSteps() throws Exception {
    int[] ports = TestStandIn.start("--keymap-type", "D", "--attributes",
        "FFUPLD,FFUPLD_EXT,FFVER3,MNUX1,SPDKYS,NICAUTO,UFLTS,CSTPWD,MENULOCK,PRTINFO,PROFILERV2,DLUTF8");
    ProductFrame frame = TestProductFrame.start(Files.createTempDirectory("pmhome").toFile());
    Printer printer = new Printer(TestStandIn.at("RfidDistance", ports[0], null));
    assertTrue(new DefaultPrinterObserver(printer).waitUntilConnected());
    Thread closer = TestProductFrame.hideDialogs();
    try {
      RfidProfile[] rp = new RfidProfile[1];
      SwingUtilities.invokeAndWait(() -> rp[0] = new RfidProfile(frame, printer));
      printer.addObserver(rp[0]);
      for (int i = 0; i < 200 && !rp[0].isInitialized(); i++) {
        Thread.sleep(100);
      }
      JSpinner distance = distanceSpinner(rp[0].getContentPane());
      assertEquals(4.5, ((Number) distance.getNextValue()).doubleValue(), 1e-6);
      SwingUtilities.invokeAndWait(() -> rp[0].dispose());
    } finally {
      closer.interrupt();
      printer.dispose();
    }
  }

  private static JSpinner distanceSpinner(Container c) {
    for (Component k : c.getComponents()) {
      if (k instanceof JSpinner && ((JSpinner) k).getModel() instanceof SpinnerNumberModel
          && Double.valueOf(50.0).equals(((SpinnerNumberModel) ((JSpinner) k).getModel()).getMaximum())) {
        return (JSpinner) k;
      }
      if (k instanceof Container) {
        JSpinner s = distanceSpinner((Container) k);
        if (s != null) {
          return s;
        }
      }
    }
    return null;
  }

  private static String rawText(Container c) {
    for (Component k : c.getComponents()) {
      if (k instanceof JTextArea && ((JTextArea) k).getText().contains("RFID Profile")) {
        return ((JTextArea) k).getText();
      }
      if (k instanceof Container) {
        String t = rawText((Container) k);
        if (!t.isEmpty()) {
          return t;
        }
      }
    }
    return "";
  }
}

package com.dalvivik.pma.art;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.CRC32;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.dalvivik.pma.device.DefaultPrinterObserver;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.device.TestStandIn;
import com.dalvivik.pma.pdb.PdbPrinter;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;

/** The test tool (Ctrl+A) runs the suite of the test class path against the stand-in on 127.0.0.64 (its print port is
 * 9100): the first run's sums are the checksums of the print files and become the master, the second run passes
 * against it, and a changed print file is reported. */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class AutoRegressionSignatureTest {

  @TempDir
  File dir;

  @Test
  void secondRunComparesWithTheFirstRunsSums() throws Exception {
    int[] ports = TestStandIn.start("--bind", "127.0.0.64", "--raw-port", "9100");
    ProductFrame frame = TestProductFrame.start(Files.createTempDirectory("pmhome").toFile());
    PrinterProperties props = TestStandIn.at("ArtTest", ports[0], null);
    props.setIpAddress("127.0.0.64");
    PdbPrinter printer = new PdbPrinter(props);
    assertTrue(new DefaultPrinterObserver(printer).waitUntilConnected());
    System.setProperty("MACRO_SKT_CLOSE_DELAY", "1");
    Thread closer = TestProductFrame.hideDialogs(); // "DVT Directory could not be found" for /rel/dvt
    try {
      AutoRegressionTestFrame art = (AutoRegressionTestFrame) frame.openApplication(printer, 12, true, true);
      File a = new File(dir, "art_a.prn"), b = new File(dir, "art_b.prn"), master = new File(dir, "master.sum");
      Files.write(a.toPath(), "FIRST FILE\r\n\f".getBytes("ISO-8859-1"));
      Files.write(b.toPath(), "SECOND FILE\r\n\f".getBytes("ISO-8859-1"));
      SwingUtilities.invokeAndWait(() -> {
        field(art, "dvtDir").setText(dir.getPath());
        field(art, "dvtDir").postActionEvent();
        ((AbstractButton) get(art, "selectAllButton")).doClick(); // the job again, under the new DVT directory
        field(art, "masterFilename").setText(master.getPath());
        field(art, "bitmapFilename").setText(new File(dir, "t.bit").getPath());
      });
      assertEquals("0", run(art, master));
      assertEquals("Printing " + a + "\n" + crc(a) + "\nPrinting " + b + "\n" + crc(b) + "\n", read(master));

      File result = new File(dir, "result.out");
      assertEquals("0", run(art, result));
      assertEquals(read(master), read(result));

      Files.write(b.toPath(), "SECOND FILE CHANGED\r\n\f".getBytes("ISO-8859-1"));
      assertEquals("1", run(art, result));
      assertTrue(read(new File(dir, "t.rpt")).contains("Checksum mismatch for file " + b));
    } finally {
      System.clearProperty("MACRO_SKT_CLOSE_DELAY");
      closer.interrupt();
      printer.dispose();
    }
  }

  /** Runs the job with this output file until its report is written; returns the Errors field. */
  private String run(AutoRegressionTestFrame art, File output) throws Exception {
    File report = new File(dir, "t.rpt");
    SwingUtilities.invokeAndWait(() -> {
      field(art, "outputFilename").setText(output.getPath());
      field(art, "reportFilename").setText(report.getPath());
      ((AbstractButton) get(art, "runButton")).doClick();
    });
    for (int i = 0; i < 600 && report.length() == 0; i++) {
      Thread.sleep(100);
    }
    return field(art, "errorsField").getText();
  }

  private static String crc(File f) throws Exception {
    CRC32 crc = new CRC32();
    crc.update(Files.readAllBytes(f.toPath()));
    return String.format("%08X", crc.getValue());
  }

  private static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
  }

  private static JTextField field(AutoRegressionTestFrame art, String name) {
    return (JTextField) get(art, name);
  }

  private static Object get(AutoRegressionTestFrame art, String name) {
    try {
      java.lang.reflect.Field f = AutoRegressionTestFrame.class.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(art);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}

package com.dalvivik.pma.products;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A preferences file that cannot be read leaves the printer database saved under the default name in place. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class StartUnreadablePreferencesTest {

  static final String TREE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<PtnxPpmPrinterDatabase Version=\"1.0\" SaveDate=\"261214022614\">\n"
      + "  <Header />\n"
      + "  <Body>\n"
      + "    <Entry id=\"_0\" type=\"FOLDER\" active=\"True\" collapsed=\"False\" sibling=\"_-1\" child=\"_1\">\n"
      + "      <FolderNode name=\"default.pdb\" />\n"
      + "    </Entry>\n"
      + "    <Entry id=\"_1\" type=\"PRINTER\" active=\"True\" collapsed=\"True\" sibling=\"_-1\" child=\"_-1\">\n"
      + "      <PrinterNode>\n"
      + "        <PrinterProperty name=\"Kept printer\" description=\"Printer description\" userPassword=\"\" rootPassword=\"\" telnetRootPassword=\"\" rootPasswordEnabled=\"False\" accessMethod=\"0\" downloadTimeout=\"1\" downloadInitialDelay=\"60\" ipAddress=\"127.0.0.1\" tcpPort=\"3001\" timeOut=\"15\" downloadMode=\"0\" showRibbonStatus=\"False\" wirelessAntennaSide=\"False\" cdpPresent=\"False\" serialNumber=\"\">\n"
      + "          <SerialSettings portNum=\"0\" baudRate=\"BAUD9600\" byteSize=\"BYTELEN8\" parity=\"NOPARITY\" stopBits=\"ONESTOPBIT\" />\n"
      + "          <ModemProps phoneNumber=\"\" callBackNumber=\"\" waitForDialTone=\"True\" enableCallBack=\"False\" showStatus=\"True\" flowControl=\"FC_NONE\" dialMethod=\"DM_TONE\" />\n"
      + "        </PrinterProperty>\n"
      + "      </PrinterNode>\n"
      + "    </Entry>\n"
      + "    <Entry id=\"_-1\" type=\"FOLDER\" active=\"False\" collapsed=\"False\" sibling=\"_-1\" child=\"_-1\">\n"
      + "      <FolderNode name=\"Fake Node\" />\n"
      + "    </Entry>\n"
      + "  </Body>\n"
      + "</PtnxPpmPrinterDatabase>\n";

  @Test
  void savedDatabaseIsKept() throws Exception {
    File db = new File(new ProductPreferences().pdbName); // resolved as the program resolves it
    byte[] before = db.exists() ? Files.readAllBytes(db.toPath()) : null;
    File home = Files.createTempDirectory("pmhome").toFile();
    Files.write(new File(home, "ppm.ini").toPath(), "damaged".getBytes("UTF-8"));
    Files.write(db.toPath(), TREE.getBytes("UTF-8"));
    try {
      ProductFrame frame = TestProductFrame.start(home);
      assertNotNull(ProductFrame.pdb.findPrinterByName(ProductFrame.pdb.getRoot(), "Kept printer"));
      assertTrue(new String(Files.readAllBytes(db.toPath()), "UTF-8").contains("Kept printer"));
      SwingUtilities.invokeAndWait(() -> frame.dispose());
    } finally {
      if (before == null) {
        db.delete();
      } else {
        Files.write(db.toPath(), before);
      }
    }
  }
}

package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.SwingUtilities;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;

/** Wireless batch: the check of wireless.xml stops the send when a printer's entry cannot be sent as written. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class Part013WirelessVerifyTest {

  /** Writes one printer made from the database into wireless.xml, changed by edit, and checks the file as Start does. */
  static boolean verify(File home, java.util.function.Consumer<Element> edit) throws Exception {
    WirelessPropertiesDialog batch = new WirelessPropertiesDialog(ProductFrame.getPdb());
    PrinterProperties pp = ProductFrame.getPdb().getPrinterPropertiesByName("New printer");
    pp.setIpAddress("127.0.0.2");
    pp.setSSID("plant net");
    pp.setIFNum("1");
    Element printer = batch.createPrinter(pp);
    edit.accept(printer);
    Element root = new Element("WirelessPrinters");
    root.addContent(printer);
    try (FileOutputStream out = new FileOutputStream(new File(home, "wireless.xml"))) {
      new XMLOutputter("  ", true, "UTF-8").output(new Document(root), out);
    }
    boolean[] ok = new boolean[1];
    Thread closer = TestProductFrame.hideDialogs(); // "overwrite the file?": no
    try {
      SwingUtilities.invokeAndWait(() -> {
        batch.load();
        ok[0] = batch.verifyDocument();
      });
    } finally {
      closer.interrupt();
      batch.dispose();
    }
    return ok[0];
  }

  @Test
  void missingKerberosUnitOrInterfaceFailsTheCheck() throws Exception {
    File home = TestProductFrame.startInNewHome();
    assertNotEquals(1, ProductFrame.OEMCfgID); // the file holds a Kerberos section
    assertTrue(verify(home, p -> p.getChild("Kerberos").setAttribute("enabled", "true")));
    assertFalse(verify(home, p -> {
      p.getChild("Kerberos").setAttribute("enabled", "true");
      p.getChild("Kerberos").removeAttribute("clockSkewUnit");
    }));
    assertFalse(verify(home, p -> p.removeAttribute("iFNum")));
  }
}

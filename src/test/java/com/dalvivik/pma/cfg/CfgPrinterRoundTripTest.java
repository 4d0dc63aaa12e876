package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.device.TestStandIn;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;

/** Configuration editor: a configuration read from the printer, changed and sent back is what it then reports. */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CfgPrinterRoundTripTest {

  @Test
  void changedSettingComesBack() throws Exception {
    int control = TestStandIn.start("--password", "Badmin")[0];
    TestProductFrame.start(Files.createTempDirectory("pmhome").toFile());
    PrinterProperties props = TestStandIn.newPrinter(control, "admin");

    Printer first = new Printer(props);
    PmaCfgDataModel dm = TestStandIn.readConfiguration(first);
    first.dispose();
    assertTrue(dm.staticRulesFromPtr); // the printer's STARULES.GZ was read
    PmaCfgMenu speed = dm.getMenu("print_speed");
    assertNotNull(speed.getMessage(0)); // the unpacked language text named it
    int before = speed.getValue(1);
    speed.setValue(before + 1, 1);
    int[] downloads = new int[11];
    downloads[1] = 1;
    ConfigDownloader cd = new ConfigDownloader("New printer", dm, downloads, 0);
    cd.run();
    assertTrue(cd.isDone());

    // read again on the connection the download opened, as the editor does
    assertEquals(before + 1, TestStandIn.readConfiguration(ProductFrame.getPdb().getOpenPrinter("New printer")).getMenu("print_speed").getValue(1));
  }
}

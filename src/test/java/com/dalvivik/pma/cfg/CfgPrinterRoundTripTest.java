package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;

/** Configuration editor: a configuration read from the printer, changed and sent back is what it then reports. */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CfgPrinterRoundTripTest {

  static String tcp() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return Integer.toString(s.getLocalPort());
    }
  }

  static String udp() throws Exception {
    try (DatagramSocket s = new DatagramSocket(0)) {
      return Integer.toString(s.getLocalPort());
    }
  }

  static PmaCfgDataModel read(Printer p) {
    PmaCfgDataModel dm = new PmaCfgDataModel((o, arg) -> { });
    boolean[] selected = new boolean[18];
    for (int i = 0; i < 6; i++) {
      selected[i] = true; // structure, settings, names, features, first language (as "Upload from Printer")
    }
    assertTrue(dm.upload(p, selected, true, true));
    return dm;
  }

  @Test
  void changedSettingComesBack() throws Exception {
    String control = tcp();
    standin.printer.StandInPrinter.main(new String[] {"--bind", "127.0.0.1", "--control-port", control,
        "--download-port", tcp(), "--raw-port", tcp(), "--telnet-port", tcp(), "--snmp-port", udp(),
        "--mdmp-port", udp(), "--trap-port", udp(), "--password", "Badmin", "--quiet"});
    TestProductFrame.start(Files.createTempDirectory("pmhome").toFile());
    PrinterProperties props = ProductFrame.getPdb().getPrinterPropertiesByName("New printer");
    props.setIpAddress("127.0.0.1");
    props.setTcpPort(Integer.parseInt(control));
    props.setRootPasswordEnabled(true);
    props.setRootPassword("admin");

    Printer first = new Printer(props);
    PmaCfgDataModel dm = read(first);
    first.dispose();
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
    assertEquals(before + 1, read(ProductFrame.getPdb().getOpenPrinter("New printer")).getMenu("print_speed").getValue(1));
  }
}

package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.TestStandIn;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;

/**
 * The XML server's speed-key requests, as the speed-keys applet's servlet sends them: the panels carry the names
 * the servlet reads, and a value set reaches the printer in the form it reads back.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class AppletXmlSpeedKeysTest {

  @Test
  void menusListedAndValueSet() throws Exception {
    int control = TestStandIn.start("--password", "Badmin", "--attributes", "SPDKYS")[0];
    ProductFrame frame = TestProductFrame.start(Files.createTempDirectory("pmhome").toFile());
    TestStandIn.newPrinter(control, "admin");
    int port = TestStandIn.tcp();
    new PpmXmlServer(port, frame);
    String node = "<ppmXML><SpeedKeysNode name=\"New printer\" ipAddress=\"127.0.0.1\" ";

    try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
      String info = SnmpXmlServerTest.ask(s, node + "cmd=\"getMenusInfo\"/></ppmXML>");
      assertTrue(info.contains("title=\"Print Quality\"") && info.contains("inchesMenu=\"printintensity\""), info);
      SnmpXmlServerTest.ask(s, node + "cmd=\"setMenu\" menu=\"printintensity\" value=\"17\"/></ppmXML>");
      String menu = SnmpXmlServerTest.ask(s, node + "cmd=\"getMenu\" menu=\"printintensity\"/></ppmXML>");
      assertTrue(menu.contains("currentValue=\"17\""), menu);
    }
  }
}

package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;

/**
 * The XML server's speed-key requests, as the speed-keys applet's servlet sends them: the panels carry the names
 * the servlet reads, and a value set reaches the printer in the form it reads back.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class AppletXmlSpeedKeysTest {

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

  @Test
  void menusListedAndValueSet() throws Exception {
    String control = tcp();
    standin.printer.StandInPrinter.main(new String[] {"--bind", "127.0.0.1", "--control-port", control,
        "--download-port", tcp(), "--raw-port", tcp(),
        "--telnet-port", tcp(), "--snmp-port", udp(),
        "--mdmp-port", udp(), "--trap-port", udp(),
        "--password", "Badmin", "--attributes", "SPDKYS", "--quiet"});
    ProductFrame frame = TestProductFrame.start(Files.createTempDirectory("pmhome").toFile());
    PrinterProperties props = ProductFrame.getPdb().getPrinterPropertiesByName("New printer");
    props.setIpAddress("127.0.0.1");
    props.setTcpPort(Integer.parseInt(control));
    props.setRootPasswordEnabled(true);
    props.setRootPassword("admin");
    int port = Integer.parseInt(tcp());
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

package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.device.TestStandIn;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;

/** The jobs that work over the printer's telnet shell (TCP 23), against one stand-in printer on 127.0.0.2. */
class TelnetJobsTest {

  static final String HOST = "127.0.0.2";

  @BeforeAll
  static void standIn() throws Exception {
    try (ServerSocket s = new ServerSocket(23, 1, InetAddress.getByName(HOST))) {
      // free
    } catch (Exception e) {
      Assumptions.assumeTrue(false, "TCP port 23 on " + HOST + " not available: " + e);
    }
    SnmpTelnetTest.telnetPort().close(); // the program's database, which Telnet reads
    TestStandIn.start("--bind", HOST, "--telnet-port", "23", "--telnet-root-password", "rootpw", "--reboot-seconds", "2", "--wireless");
  }

  static PrinterProperties printer(String rootPassword) {
    PrinterProperties pp = new PrinterProperties();
    pp.setIpAddress(HOST);
    pp.setTelnetRootPassword(rootPassword);
    return pp;
  }

  static String list(String area) {
    Telnet t = new Telnet();
    assertTrue(t.init(HOST, "root", "rootpw"));
    try {
      return t.sendCommand("list " + area);
    } finally {
      t.closeTelnetSession();
    }
  }

  /** Enables remote management as the window does: the result is told in a dialog, here closed at once. */
  static void enableRemoteManagement(String rootPassword) {
    Thread closer = TestProductFrame.hideDialogs();
    try {
      new EnableRemotePtrMgmt(null, printer(rootPassword)).init();
    } finally {
      closer.interrupt();
    }
  }

  @Test
  void remoteManagementIsEnabledOnlyWithTheRootPassword() {
    enableRemoteManagement("wrong");
    assertFalse(list("printermgr").contains("enabled: yes"));
    enableRemoteManagement("rootpw");
    assertTrue(list("printermgr").contains("enabled: yes"));
  }

  @Test
  void mqttSetupStoresTheSettingsAndWaitsForTheReboot() throws Exception {
    MqttPrinter ptr = new MqttPrinter(printer("rootpw"));
    ptr.isMqttSetup = true;
    ptr.isRunning = true;
    MqttTableModel model = new MqttTableModel();
    model.mqttPtrs.add(ptr);
    ArrayList<String> cmds = new ArrayList<>(Arrays.asList(MqttSetupFrame.MqttActionThread.STORE_MQTT_CMD + "server broker.lan",
        MqttSetupFrame.MqttActionThread.STORE_MQTT_CMD + "topic plant/line1", MqttSetupFrame.MqttActionThread.ENABLE_MQTT_CMD,
        MqttSetupFrame.MqttActionThread.RESET_CMD));
    MqttSetupThread setup = new MqttSetupThread(ptr, model, cmds, new String[4]);
    setup.start();
    setup.join(60000);
    assertFalse(setup.isAlive());
    assertEquals("Success", ptr.printerStatus);
    String mqtt = list("mqtt");
    assertTrue(mqtt.contains("host: broker.lan") && mqtt.contains("topic: plant/line1") && mqtt.contains("enabled: yes"), mqtt);
  }

  @Test
  void wirelessBatchSendsTheFileToThePrinters() throws Exception {
    File home = TestProductFrame.startInNewHome();
    WirelessPropertiesDialog batch = new WirelessPropertiesDialog(ProductFrame.getPdb());
    PrinterProperties pp = ProductFrame.getPdb().getPrinterPropertiesByName("New printer"); // the file's printers are the database's
    pp.setIpAddress(HOST);
    pp.setTelnetRootPassword("rootpw");
    pp.setSSID("plant net");
    pp.setIFNum("1"); // the stand-in's wireless interface
    Element root = new Element("WirelessPrinters");
    root.addContent(batch.createPrinter(pp));
    try (FileOutputStream out = new FileOutputStream(new File(home, "wireless.xml"))) {
      new XMLOutputter("  ", true, "UTF-8").output(new Document(root), out); // the file the user edits
    }
    Thread closer = TestProductFrame.hideDialogs(); // "overwrite the file?": no
    try {
      javax.swing.SwingUtilities.invokeAndWait(batch::init);
      javax.swing.SwingUtilities.invokeAndWait(batch.btnStart::doClick);
      for (int i = 0; i < 120 && !batch.btnStart.getActionCommand().equals("start"); i++) {
        Thread.sleep(500);
      }
    } finally {
      closer.interrupt();
      batch.dispose();
    }
    assertEquals("start", batch.btnStart.getActionCommand(), batch.ta.getText());
    String ifc = list("ifc");
    for (int i = 0; i < 20 && !ifc.contains("WLAN"); i++) { // the printer reboots after the settings
      Thread.sleep(500);
      ifc = list("ifc");
    }
    assertTrue(ifc.contains("ssid = plant net"), batch.ta.getText() + ifc);
  }
}

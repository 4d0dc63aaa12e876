package com.dalvivik.pma.device;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.dalvivik.pma.cfg.PmaCfgDataModel;
import com.dalvivik.pma.products.ProductFrame;

/** The stand-in printer for the tests: started on free loopback ports, and printer properties pointed at it. */
public final class TestStandIn {

  public static int tcp() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  public static int udp() throws Exception {
    try (DatagramSocket s = new DatagramSocket(0)) {
      return s.getLocalPort();
    }
  }

  /** Starts the stand-in printer on 127.0.0.1 with these further options; returns its control and raw ports. */
  public static int[] start(String... options) throws Exception {
    for (int attempt = 1; ; attempt++) {
      int control = tcp(), raw = tcp();
      List<String> args = new ArrayList<>(Arrays.asList("--bind", "127.0.0.1", "--control-port", "" + control,
          "--download-port", "" + tcp(), "--raw-port", "" + raw, "--telnet-port", "" + tcp(), "--snmp-port", "" + udp(),
          "--mdmp-port", "" + udp(), "--trap-port", "" + udp(), "--quiet"));
      args.addAll(Arrays.asList(options));
      try {
        standin.printer.StandInPrinter.main(args.toArray(new String[0]));
        return new int[] {control, raw};
      } catch (BindException e) { // a port found free was taken (by a client socket) before the stand-in bound it
        if (attempt == 3) {
          throw e;
        }
      }
    }
  }

  private static int[] onSnmpPort;

  /** The stand-in answering SNMP on UDP 161 (the port the program asks), started once; null if 161 is taken. */
  public static synchronized int[] startOnSnmpPort() throws Exception {
    if (onSnmpPort == null) {
      try (DatagramSocket s = new DatagramSocket(161, InetAddress.getByName("127.0.0.1"))) {
        // free
      } catch (Exception e) {
        return null;
      }
      onSnmpPort = start("--snmp-port", "161");
    }
    return onSnmpPort;
  }

  /** Points the properties at 127.0.0.1 on this control port, with the root password if one is given. */
  public static PrinterProperties at(PrinterProperties props, int control, String rootPassword) {
    props.setIpAddress("127.0.0.1");
    props.setTcpPort(control);
    if (rootPassword != null) {
      props.setRootPasswordEnabled(true);
      props.setRootPassword(rootPassword);
    }
    return props;
  }

  /** Properties of a printer of this name at 127.0.0.1 on this control port. */
  public static PrinterProperties at(String name, int control, String rootPassword) {
    PrinterProperties props = new PrinterProperties();
    props.setName(name);
    return at(props, control, rootPassword);
  }

  /** The started main window's "New printer", pointed at 127.0.0.1 on this control port. */
  public static PrinterProperties newPrinter(int control, String rootPassword) {
    return at(ProductFrame.getPdb().getPrinterPropertiesByName("New printer"), control, rootPassword);
  }

  /** The printer's configuration as "Upload from Printer" reads it: structure, settings, names, features, first language. */
  public static PmaCfgDataModel readConfiguration(Printer p) {
    PmaCfgDataModel dm = new PmaCfgDataModel((o, arg) -> { });
    boolean[] selected = new boolean[18];
    for (int i = 0; i < 6; i++) {
      selected[i] = true;
    }
    assertTrue(dm.upload(p, selected, true, true));
    return dm;
  }
}

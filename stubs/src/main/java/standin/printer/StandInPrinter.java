// Stand-in for a networked printer (a device that can't be had here): answers on loopback the control
// session (TCP 3001), the download port (TCP 3010), raw printing (TCP 9100), SNMP v1 (UDP 161, traps
// out) and telnet (TCP 23) as the program's own client code asks them. State is kept in memory.
package standin.printer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Start: {@code java -cp target/classes standin.printer.StandInPrinter [options]}; see {@link #usage()}.
 */
public class StandInPrinter {

  /** A file in the printer's flash file system. */
  static class FlashFile {
    String name;
    long property;
    long checksum;
    long location;
    byte[] data;
  }

  /** One entry of the Printer-MIB alert table. */
  static class Alert {
    int index, severity, training, group, groupIndex, location, code;
    String description;
    long time;
  }

  // ---- options ----
  String bindAddress = "127.0.0.1";
  int controlPort = 3001, downloadPort = 3010, rawPort = 9100, telnetPort = 23, snmpPort = 161;
  int mdmpPort = 9;
  String vendorName = "Dalvivik";
  String trapHost = "127.0.0.1";
  int trapPort = 49160;
  String community = "public";
  int pmaVersion = 6, oemId = 0;
  char keymapType = '4', keymapModel = '0';
  char modelCategory = '3';
  String modelName = "T5000";
  String serialNumber = "SN000001";
  String sysName = "standin";
  String sysDescr = null;
  String macAddress = "00:80:72:00:00:01"; // in the maker's address block, which MDMP discovery addresses
  String attributes = "FFUPLD\tFFUPLD_EXT\tFFVER3\tMNUX1\tSPDKYS\tNICAUTO\tUFLTS\tCSTPWD\tMENULOCK\tPRTINFO\tPROFILERV2";
  int rebootSeconds = 5;
  boolean verbose = true;

  // ---- state (guarded by this) ----
  String password = "          ";
  String telnetRootPassword = "";
  String telnetGuestPassword = "";
  boolean menusLocked = false;
  /** Address settings reported over MDMP (set by IP assignment); the address starts as the bind address. */
  String ipAddress, subnetMask = "255.0.0.0", gateway = "0.0.0.0";
  boolean online = true;
  boolean downloadMode = false;
  long rebootUntil = 0;
  final long startTime = System.currentTimeMillis();
  /** Configuration settings: index 0 is the factory configuration, 1..8 the saved ones; name -> record. The
   * power-up configuration is 0 (factory) to 8. */
  final List<Map<String, String>> configs = new ArrayList<>();
  final String[] configNames = new String[8];
  int powerUpConfig = 0;
  /** The active settings (speed keys and menus change these; ^K S1 saves them to the power-up configuration). */
  final Map<String, Long> activeValues = new TreeMap<>();
  final Map<String, FlashFile> flashFiles = new LinkedHashMap<>();
  final List<Alert> alerts = new ArrayList<>();
  int nextAlertIndex = 1;
  final List<String> errorLog = new ArrayList<>();
  final String[] lcd = new String[8];
  int menuIndex = -1;
  String compatLevels = "";
  /** Telnet "store"/"set" values: area -> key -> value. */
  final Map<String, Map<String, String>> telnetStore = new TreeMap<>();
  final Map<Integer, String[]> snmpManagers = new TreeMap<>(); // index -> {ip, community, trapport, active}
  long jobsPrinted = 0, bytesPrinted = 0;
  long trashed = 0;
  final List<ControlSession> sessions = new ArrayList<>();

  SnmpAgent snmp;

  StandInPrinter() {
    for (int i = 0; i < 9; i++) {
      configs.add(new TreeMap<>());
    }
    // factory settings and configuration 1 from the stand-in's menus
    MenuTable.defaults(0, configs.get(0));
    MenuTable.defaults(1, configs.get(1));
    activateConfig();
    for (int i = 0; i < 8; i++) {
      configNames[i] = "";
    }
    for (int i = 0; i < lcd.length; i++) {
      lcd[i] = "";
    }
    // STARULES.GZ: the configuration editor's static rules, the gzipped sample rules file of the class path
    try (java.io.InputStream in = StandInPrinter.class.getResourceAsStream("/default_rules.xml")) {
      if (in != null) {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        try (java.util.zip.GZIPOutputStream z = new java.util.zip.GZIPOutputStream(b)) {
          in.transferTo(z);
        }
        FlashFile f = new FlashFile();
        f.name = "STARULES.GZ";
        f.data = b.toByteArray();
        flashFiles.put(f.name, f);
      }
    } catch (IOException e) {
      // no static rules then
    }
  }

  static void usage() {
    System.out.println("standin.printer.StandInPrinter: stands in for a networked printer on loopback.\n"
        + "Options (defaults in brackets):\n"
        + "  --bind ADDR            address to listen on [127.0.0.1]\n"
        + "  --control-port N       control session TCP port [3001]\n"
        + "  --download-port N      download data TCP port [3010] (the program reads NIC_DLPORT)\n"
        + "  --raw-port N           raw printing TCP port [9100]\n"
        + "  --telnet-port N        telnet TCP port [23]\n"
        + "  --snmp-port N          SNMP v1 agent UDP port [161]\n"
        + "  --mdmp-port N          MDMP discovery / IP assignment UDP port [9]\n"
        + "  --mac XX:XX:XX:XX:XX:XX hardware address [00:80:72:00:00:01]\n"
        + "  --wireless            has a wireless interface (ifc 1 lists a WLAN section)\n"
        + "  --vendor S             vendor name answered to MDMP discovery [Dalvivik]\n"
        + "  --trap-host ADDR       where traps go [127.0.0.1]\n"
        + "  --trap-port N          the program's trap port [49160]\n"
        + "  --community S          SNMP read community [public]\n"
        + "  --password S           printer control password, 10 characters, blank = unprotected [blank]\n"
        + "  --telnet-root-password S / --telnet-guest-password S  [empty]\n"
        + "  --pma-version N        PMA software id sent at session open [6]\n"
        + "  --oem-id N             OEM id sent at session open [0]\n"
        + "  --keymap-type C        panel/keymap type character, first keymap byte [4]\n"
        + "  --model-category C    model category sent on INITPTRM [3]\n"
        + "  --model NAME           model name [T5000]   --serial S  serial number [SN000001]\n"
        + "  --sysname S            SNMP sysName [standin]\n"
        + "  --sysdescr S           SNMP sysDescr [Stand-in printer MODEL]\n"
        + "  --attributes A,B,...   printer attributes answered to ^G C\n"
        + "  --reboot-seconds N     time a reboot takes [5]\n"
        + "  --quiet                no log of requests");
  }

  public static void main(String[] args) throws Exception {
    StandInPrinter p = new StandInPrinter();
    for (int i = 0; i < args.length; i++) {
      String a = args[i];
      String v = (i + 1 < args.length) ? args[i + 1] : null;
      switch (a) {
        case "--bind": p.bindAddress = v; i++; break;
        case "--control-port": p.controlPort = Integer.parseInt(v); i++; break;
        case "--download-port": p.downloadPort = Integer.parseInt(v); i++; break;
        case "--raw-port": p.rawPort = Integer.parseInt(v); i++; break;
        case "--telnet-port": p.telnetPort = Integer.parseInt(v); i++; break;
        case "--snmp-port": p.snmpPort = Integer.parseInt(v); i++; break;
        case "--mdmp-port": p.mdmpPort = Integer.parseInt(v); i++; break;
        case "--vendor": p.vendorName = v; i++; break;
        case "--mac": p.macAddress = v; i++; break;
        case "--wireless": // a wireless card lists these before anything is stored
          p.telnetStore.computeIfAbsent("ifc 1 wlan", k -> new TreeMap<>()).put("ifnum", "1");
          p.telnetStore.get("ifc 1 wlan").put("defkey", "1 (disabled)");
          p.telnetStore.get("ifc 1 wlan").put("txpwr", "100");
          break;
        case "--trap-host": p.trapHost = v; i++; break;
        case "--trap-port": p.trapPort = Integer.parseInt(v); i++; break;
        case "--community": p.community = v; i++; break;
        case "--password": p.password = pad(v, 10); i++; break;
        case "--telnet-root-password": p.telnetRootPassword = v; i++; break;
        case "--telnet-guest-password": p.telnetGuestPassword = v; i++; break;
        case "--pma-version": p.pmaVersion = Integer.parseInt(v); i++; break;
        case "--oem-id": p.oemId = Integer.parseInt(v); i++; break;
        case "--keymap-type": p.keymapType = v.charAt(0); i++; break;
        case "--model-category": p.modelCategory = v.charAt(0); i++; break;
        case "--model": p.modelName = v; i++; break;
        case "--serial": p.serialNumber = v; i++; break;
        case "--sysname": p.sysName = v; i++; break;
        case "--sysdescr": p.sysDescr = v; i++; break;
        case "--attributes": p.attributes = v.replace(',', '\t'); i++; break;
        case "--reboot-seconds": p.rebootSeconds = Integer.parseInt(v); i++; break;
        case "--quiet": p.verbose = false; break;
        case "--help": usage(); return;
        default:
          System.err.println("Unknown option " + a);
          usage();
          System.exit(2);
      }
    }
    p.start();
  }

  static String pad(String s, int len) {
    StringBuilder b = new StringBuilder(s == null ? "" : s);
    while (b.length() < len) {
      b.append(' ');
    }
    return b.substring(0, len);
  }

  void log(String s) {
    if (verbose) {
      System.out.println("[standin] " + s);
    }
  }

  void start() throws IOException {
    InetAddress bind = InetAddress.getByName(bindAddress);
    showStatusText();
    listen("control", new ServerSocket(controlPort, 5, bind), s -> new ControlSession(this, s).run());
    listen("download", new ServerSocket(downloadPort, 5, bind), s -> new DataPorts(this).download(s));
    listen("raw", new ServerSocket(rawPort, 5, bind), s -> new DataPorts(this).raw(s));
    listen("telnet", new ServerSocket(telnetPort, 5, bind), s -> new TelnetSession(this, s).run());
    snmp = new SnmpAgent(this, bind);
    Thread t = new Thread(snmp, "snmp");
    t.start();
    ipAddress = bindAddress;
    new Thread(new MdmpResponder(this, bind), "mdmp").start();
    log("listening on " + bindAddress + ": control " + controlPort + ", download " + downloadPort + ", raw " + rawPort
        + ", telnet " + telnetPort + ", snmp udp " + snmpPort + ", mdmp udp " + mdmpPort + "; traps to " + trapHost + ":" + trapPort);
  }

  interface Handler {
    void handle(Socket s) throws Exception;
  }

  private void listen(String name, ServerSocket ss, Handler h) {
    Thread t = new Thread(() -> {
      while (true) {
        try {
          Socket s = ss.accept();
          new Thread(() -> {
            try {
              h.handle(s);
            } catch (Exception e) {
              log(name + ": " + e);
            } finally {
              try {
                s.close();
              } catch (IOException e) {
                // closed already
              }
            }
          }, name + "-conn").start();
        } catch (IOException e) {
          log(name + " accept: " + e);
        }
      }
    }, name);
    t.start();
  }

  // ---- shared behaviour ----

  synchronized boolean isRebooting() {
    return System.currentTimeMillis() < rebootUntil;
  }

  /** Drops every control session, restarts after rebootSeconds and sends a coldStart trap. */
  void reboot(String why) {
    List<ControlSession> open;
    synchronized (this) {
      log("reboot (" + why + ")");
      rebootUntil = System.currentTimeMillis() + rebootSeconds * 1000L;
      downloadMode = false;
      menuIndex = -1;
      activateConfig();
      open = new ArrayList<>(sessions);
    }
    for (ControlSession cs : open) {
      cs.close();
    }
    new Thread(() -> {
      try {
        Thread.sleep(rebootSeconds * 1000L);
      } catch (InterruptedException e) {
        return;
      }
      showStatusText();
      snmp.sendTrap(0, 0, null);
    }).start();
  }

  /** Makes the power-up configuration's values the active ones. */
  synchronized void activateConfig() {
    activeValues.clear();
    activeValues.putAll(valuesOf(powerUpConfig));
  }

  /** The values of a saved configuration (1..8) or of the factory one (0), from its records. */
  synchronized Map<String, Long> valuesOf(int cfg) {
    Map<String, Long> m = new TreeMap<>();
    if (cfg >= 0 && cfg < configs.size()) {
      for (Map.Entry<String, String> e : configs.get(cfg).entrySet()) {
        String rec = e.getValue();
        try {
          m.put(e.getKey(), Long.parseLong(rec.substring(1, 9), 16));
        } catch (RuntimeException ex) {
          // a record without a hex value
        }
      }
    }
    return m;
  }

  /** Sets the LCD to the printer's state and pushes it to every open control session. */
  void showStatusText() {
    synchronized (this) {
      if (menuIndex >= 0) {
        List<String> names = new ArrayList<>(activeValues.keySet());
        if (names.isEmpty()) {
          lcd[0] = "MENU";
          lcd[1] = "(no settings)";
        } else {
          String n = names.get(menuIndex % names.size());
          lcd[0] = n;
          lcd[1] = Long.toString(activeValues.get(n));
        }
      } else {
        lcd[0] = downloadMode ? "DOWNLOAD MODE" : (online ? "ONLINE" : "OFFLINE");
        lcd[1] = activeAlertText();
      }
    }
    pushLcd();
  }

  synchronized String activeAlertText() {
    for (int i = alerts.size() - 1; i >= 0; i--) {
      if (alerts.get(i).code != 22) {
        return alerts.get(i).description;
      }
    }
    return "";
  }

  void pushLcd() {
    List<ControlSession> open;
    synchronized (this) {
      open = new ArrayList<>(sessions);
    }
    for (ControlSession cs : open) {
      cs.sendLcd();
    }
  }

  /** Adds an alert (kept in the alert table unless it is a mere event), logs it and sends the Printer-MIB alert trap. */
  void addAlert(int severity, int training, int group, int code, String description, boolean keep) {
    Alert a = new Alert();
    synchronized (this) {
      a.index = nextAlertIndex++;
      a.severity = severity;
      a.training = training;
      a.group = group;
      a.groupIndex = 1;
      a.location = code == 22 ? 2000 : 0; // the maker's alert location code: 2000 = offline
      a.code = code;
      a.description = description;
      a.time = (System.currentTimeMillis() - startTime) / 10;
      if (keep) {
        alerts.add(a);
      }
      errorLog.add(new java.util.Date() + "  " + description);
    }
    log("alert " + a.index + ": " + description);
    snmp.sendTrap(6, 1, a);
  }

  void clearAlerts(int code) {
    List<Alert> removed = new ArrayList<>();
    synchronized (this) {
      for (Alert a : new ArrayList<>(alerts)) {
        if (code < 0 || a.code == code) {
          alerts.remove(a);
          removed.add(a);
        }
      }
    }
    for (Alert a : removed) {
      log("alert " + a.index + " cleared");
      snmp.sendTrap(6, 2, a);
    }
  }

  String sysDescr() {
    return sysDescr != null ? sysDescr : "Stand-in printer " + modelName;
  }

  /** A value stored through telnet ("store AREA KEY VALUE"), or the default. */
  synchronized String telnetValue(String area, String key, String dflt) {
    Map<String, String> m = telnetStore.get(area);
    return m == null || !m.containsKey(key) ? dflt : m.get(key);
  }

  synchronized long flashUsed() {
    long n = 0;
    for (FlashFile f : flashFiles.values()) {
      n += f.data.length;
    }
    return n;
  }

  static final long FLASH_SIZE = 8L * 1024 * 1024;
}

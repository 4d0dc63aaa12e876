// Part of the stand-in printer (stands in for the telnet shell of a printer's network interface):
// "login:" / "Password:" / "<address>:<user>> " prompt, then list, store, set, debug, enable, disable,
// lpstat, save, reset and exit, working on the printer's state.
package standin.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

class TelnetSession {
  private final StandInPrinter p;
  private final Socket socket;
  private final InputStream in;
  private final OutputStream out;
  private String user;

  TelnetSession(StandInPrinter printer, Socket s) throws IOException {
    p = printer;
    socket = s;
    in = s.getInputStream();
    out = s.getOutputStream();
  }

  void run() throws IOException {
    if (p.isRebooting()) {
      return;
    }
    write("\r\nlogin: ");
    String login = readLine();
    write("Password: ");
    String pwd = readLine();
    if (login == null || pwd == null) {
      return;
    }
    String expected = login.equals("root") ? p.telnetRootPassword : login.equals("guest") ? p.telnetGuestPassword : null;
    if (expected == null || !expected.equals(pwd)) {
      p.log("telnet: login refused for '" + login + "'");
      write("\r\nLogin incorrect\r\n");
      return;
    }
    user = login;
    p.log("telnet: " + user + " logged in");
    String prompt = "\r\n" + socket.getLocalAddress().getHostAddress() + ":" + user + "> ";
    write(prompt);
    String line;
    while ((line = readLine()) != null) {
      line = line.trim();
      if (line.isEmpty()) {
        write(prompt);
        continue;
      }
      p.log("telnet: " + user + "> " + line);
      if (line.equals("exit") || line.equals("quit") || line.equals("logout")) {
        return;
      }
      if (line.equals("reset")) {
        write("\r\nok, resetting\r\n");
        out.flush();
        socket.close();
        p.reboot("telnet reset");
        return;
      }
      write("\r\n" + execute(line) + prompt);
    }
  }

  private String execute(String line) {
    String[] w = line.split("\\s+");
    String cmd = w[0];
    boolean root = user.equals("root");
    switch (cmd) {
      case "lpstat":
        return lpstat();
      case "list":
        if (w.length > 1 && w[1].equals("prn")) {
          return listPrn();
        }
        if (line.equals("list stored ifc") || line.equals("list ifc")) {
          return listIfc();
        }
        return list(w.length > 1 ? rest(w, 1) : "");
      case "store":
      case "set":
        if (!root) {
          return "Error: permission denied\r\n";
        }
        return store(cmd, w);
      case "debug":
        return debug(w);
      case "enable":
      case "disable":
        if (!root) {
          return "Error: permission denied\r\n";
        }
        if (w.length < 2) {
          return "Error: missing argument\r\n";
        }
        synchronized (p) {
          p.telnetStore.computeIfAbsent(rest(w, 1), k -> new TreeMap<>()).put("enabled", cmd.equals("enable") ? "yes" : "no");
        }
        return rest(w, 1) + " " + cmd + "d ok\r\n";
      case "save":
        return root ? "save ok\r\n" : "Error: permission denied\r\n";
      default:
        return "Error: unknown command '" + cmd + "'\r\n";
    }
  }

  /** store AREA [N] [SUB] KEY VALUE...: the last word is the value, a single word is a flag (-word = off). */
  private String store(String cmd, String[] w) {
    if (cmd.equals("set") && w.length >= 4 && w[1].equals("snmp")) {
      return setSnmp(w);
    }
    if (w.length < 3) {
      return "Error: missing argument\r\n";
    }
    String area = w[1];
    int i = 2;
    while (i < w.length - 1 && w[i].matches("\\d+")) {
      area += " " + w[i++];
    }
    if (w.length - i >= 3 && (w[i].equals("wlan") || w[i].equals("config"))) {
      area += " " + w[i++];
    }
    String key;
    String value;
    if (w.length - i == 1) {
      boolean off = w[i].startsWith("-");
      key = off ? w[i].substring(1) : w[i];
      value = area.equals("mqtt") ? (off ? "DISABLED" : "ENABLED") : (off ? "off" : "on");
      if (area.equals("mqtt") && !key.equals("autoconnect")) {
        value = ""; // "store mqtt username" with nothing after it clears the setting
      }
    } else {
      key = w[i];
      value = rest(w, i + 1);
    }
    if (area.equals("mqtt")) {
      // the names and values "list mqtt" shows
      if (key.equals("server")) {
        key = "host";
      } else if (key.equals("connect") && value.endsWith("tls")) {
        value = value.startsWith("-") ? "0" : "1";
      }
    }
    if (area.endsWith(" wlan") && key.equals("opts")) {
      // the card lists the options that are on: "opts X" sets X, "opts -X" clears it
      java.util.Set<String> on = new java.util.TreeSet<>(java.util.Arrays.asList(p.telnetValue(area, "opts", "").split(" ")));
      for (String o : value.split(" ")) {
        if (o.startsWith("-")) {
          on.remove(o.substring(1));
        } else {
          on.add(o);
        }
      }
      on.remove("");
      value = String.join(" ", on);
    } else if (area.endsWith(" wlan") && key.equals("pmm") && value.equals("off")) {
      value = "normal"; // the card lists power management off as "normal"
    }
    synchronized (p) {
      p.telnetStore.computeIfAbsent(area, k -> new TreeMap<>()).put(key, value);
    }
    return area + " " + key + " stored ok\r\n";
  }

  private String setSnmp(String[] w) {
    try {
      int index = Integer.parseInt(w[3]);
      synchronized (p) {
        String[] mgr = p.snmpManagers.computeIfAbsent(index, k -> new String[] {"0.0.0.0", "public", "162", "-active"});
        switch (w[2]) {
          case "manager":
            mgr[0] = w[4];
            mgr[1] = w.length > 5 ? w[5] : "public";
            break;
          case "trapport":
            mgr[2] = w[4];
            break;
          case "trap":
            mgr[3] = w.length > 4 ? w[4] : "active";
            break;
          default:
            return "Error: unknown snmp setting\r\n";
        }
      }
      return "ok\r\n";
    } catch (RuntimeException e) {
      return "Error: bad snmp setting\r\n";
    }
  }

  private String debug(String[] w) {
    if (w.length >= 4 && w[1].equals("snmp")) {
      String[] mgr;
      synchronized (p) {
        mgr = p.snmpManagers.get(Integer.parseInt(w[3]));
      }
      if (mgr == null) {
        mgr = new String[] {"0.0.0.0", "public", "162", "-active"};
      }
      return w[2].equals("ip") ? "snmp manager " + w[3] + ": " + mgr[0] + "\r\n"
          : "snmp trap port " + w[3] + ": " + mgr[2] + "\r\n";
    }
    return list(w.length > 1 ? rest(w, 1) : "");
  }

  private String list(String area) {
    StringBuilder b = new StringBuilder();
    synchronized (p) {
      for (Map.Entry<String, Map<String, String>> e : p.telnetStore.entrySet()) {
        if (area.isEmpty() || e.getKey().equals(area) || e.getKey().startsWith(area + " ")) {
          b.append(e.getKey()).append(" settings:\r\n");
          for (Map.Entry<String, String> kv : e.getValue().entrySet()) {
            b.append("  ").append(kv.getKey()).append(": ").append(kv.getValue()).append("\r\n");
          }
        }
      }
    }
    if (b.length() == 0) {
      b.append(area).append(" settings:\r\n  (none stored)\r\n");
    }
    return b.toString();
  }

  /** The interface table, then the stored wireless settings as "name = value" rows. */
  private String listIfc() {
    StringBuilder b = new StringBuilder("IFNUM ADDR TYPE LINK OPTIONS\r\n");
    synchronized (p) {
      Map<String, String> wlan = p.telnetStore.get("ifc 1 wlan");
      b.append("1 ").append(p.bindAddress).append(":255.0.0.0 ").append(wlan == null ? "enet" : "wlan").append(" up -\r\n");
      if (wlan != null) {
        b.append("WLAN: stored\r\n");
        for (Map.Entry<String, String> e : wlan.entrySet()) {
          if (e.getKey().equals("key")) {
            String[] kv = e.getValue().split(" ", 2);
            b.append("key ").append(kv[0]).append(" = ").append(kv.length > 1 ? kv[1] : "").append("\r\n");
          } else {
            b.append(e.getKey()).append(" = ").append(e.getValue()).append("\r\n");
          }
        }
      }
    }
    return b.toString();
  }

  private String lpstat() {
    synchronized (p) {
      String state = p.downloadMode ? "download" : p.online ? "online" : "offline";
      return "  Printer interface: " + state + "\r\n"
          + "  Jobs printed: " + p.jobsPrinted + "\r\n";
    }
  }

  private String listPrn() {
    synchronized (p) {
      return "  interface:     " + (p.online ? "online" : "offline") + "\r\n"
          + "  control:       " + (p.sessions.isEmpty() ? "free" : "in use") + "\r\n"
          + "  printer lcd:   " + p.lcd[0] + "\r\n"
          + "  printer lcd:   " + p.lcd[1] + "\r\n"
          + "  status:        " + (p.alerts.isEmpty() ? "ok" : p.activeAlertText()) + "\r\n";
    }
  }

  private static String rest(String[] w, int from) {
    StringBuilder b = new StringBuilder();
    for (int i = from; i < w.length; i++) {
      b.append(i == from ? "" : " ").append(w[i]);
    }
    return b.toString();
  }

  private void write(String s) throws IOException {
    out.write(s.getBytes(StandardCharsets.ISO_8859_1));
    out.flush();
  }

  /** A line ended by CR or LF; telnet option negotiation (IAC ...) is skipped. */
  private String readLine() throws IOException {
    StringBuilder b = new StringBuilder();
    int c;
    while ((c = in.read()) >= 0) {
      if (c == 255) {
        int verb = in.read();
        if (verb >= 251 && verb <= 254) {
          in.read();
        }
        continue;
      }
      if (c == '\n') {
        return b.toString();
      }
      if (c == '\r') {
        continue;
      }
      b.append((char) c);
    }
    return b.length() > 0 ? b.toString() : null;
  }
}

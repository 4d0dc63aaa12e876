// Part of the stand-in printer (stands in for a printer's SNMP v1 agent): get and get-next over UDP for
// the MIB-II, Host Resources, UPS and Printer-MIB objects the program's status code reads, with values
// taken from the printer's state, and v1 traps to the program's trap port.
package standin.printer;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class SnmpAgent implements Runnable {
  private static final int INTEGER = 0x02, OCTETS = 0x04, NULL = 0x05, OID = 0x06, SEQ = 0x30;
  private static final int IPADDR = 0x40, COUNTER = 0x41, GAUGE = 0x42, TICKS = 0x43;
  private static final int GET = 0xA0, GETNEXT = 0xA1, RESPONSE = 0xA2, SET = 0xA3, TRAP = 0xA4;

  /** An encoded value: BER tag and content bytes. */
  static class Value {
    final int tag;
    final byte[] content;

    Value(int tag, byte[] content) {
      this.tag = tag;
      this.content = content;
    }
  }

  private final StandInPrinter p;
  private final DatagramSocket socket;

  SnmpAgent(StandInPrinter printer, InetAddress bind) throws java.net.SocketException {
    p = printer;
    socket = new DatagramSocket(p.snmpPort, bind);
  }

  @Override
  public void run() {
    byte[] buf = new byte[4096];
    while (true) {
      try {
        DatagramPacket in = new DatagramPacket(buf, buf.length);
        socket.receive(in);
        if (p.isRebooting()) {
          continue;
        }
        byte[] reply = answer(java.util.Arrays.copyOf(in.getData(), in.getLength()));
        if (reply != null) {
          socket.send(new DatagramPacket(reply, reply.length, in.getAddress(), in.getPort()));
        }
      } catch (Exception e) {
        p.log("snmp: " + e);
      }
    }
  }

  // ---- the MIB, built from the printer's state on each request ----

  private TreeMap<int[], Value> mib() {
    TreeMap<int[], Value> m = new TreeMap<>(SnmpAgent::compare);
    long ticks = (System.currentTimeMillis() - p.startTime) / 10;
    long used = p.flashUsed();
    synchronized (p) {
      String lcd1 = p.lcd[0] == null ? "" : p.lcd[0];
      String lcd2 = p.lcd[1] == null ? "" : p.lcd[1];
      put(m, "1.3.6.1.2.1.1.1.0", str(p.sysDescr()));
      put(m, "1.3.6.1.2.1.1.2.0", oid("1.3.6.1.4.1.649.1"));
      put(m, "1.3.6.1.2.1.1.3.0", num(TICKS, ticks));
      put(m, "1.3.6.1.2.1.1.4.0", str(p.telnetValue("system", "contact", "")));
      put(m, "1.3.6.1.2.1.1.5.0", str(p.sysName));
      put(m, "1.3.6.1.2.1.1.6.0", str(p.telnetValue("system", "location", "")));
      put(m, "1.3.6.1.2.1.1.7.0", num(INTEGER, 72));
      put(m, "1.3.6.1.2.1.2.1.0", num(INTEGER, 1));
      put(m, "1.3.6.1.2.1.2.2.1.1.1", num(INTEGER, 1));
      put(m, "1.3.6.1.2.1.2.2.1.2.1", str("eth0"));
      put(m, "1.3.6.1.2.1.2.2.1.3.1", num(INTEGER, 6));
      put(m, "1.3.6.1.2.1.2.2.1.5.1", num(GAUGE, 100000000));
      put(m, "1.3.6.1.2.1.2.2.1.6.1", new Value(OCTETS, mac(p.macAddress)));
      put(m, "1.3.6.1.2.1.2.2.1.8.1", num(INTEGER, 1));
      String addr = p.ipAddress != null ? p.ipAddress : p.bindAddress; // the printer's own address
      put(m, "1.3.6.1.2.1.4.20.1.1." + addr, ip(addr));
      put(m, "1.3.6.1.2.1.4.20.1.2." + addr, num(INTEGER, 1));
      put(m, "1.3.6.1.2.1.4.20.1.3." + addr, ip(p.subnetMask));
      put(m, "1.3.6.1.2.1.4.21.1.7.0.0.0.0", ip("127.0.0.1"));
      put(m, "1.3.6.1.2.1.4.21.1.11.0.0.0.0", ip("0.0.0.0"));
      // hrStorage: 1 printer DRAM, 2 printer flash, 3 external flash, 4 NIC DRAM, 5 NIC flash (KB units)
      String[] descr = {"Printer DRAM", "Printer Flash", "External Flash", "NIC DRAM", "NIC Flash"};
      long[] size = {65536, StandInPrinter.FLASH_SIZE / 1024, 0, 16384, 4096};
      long[] inUse = {4096, used / 1024, 0, 2048, 1024};
      String[] type = {"1.3.6.1.2.1.25.2.1.2", "1.3.6.1.2.1.25.2.1.9", "1.3.6.1.2.1.25.2.1.9", "1.3.6.1.2.1.25.2.1.2",
          "1.3.6.1.2.1.25.2.1.9"};
      for (int i = 0; i < 5; i++) {
        String ix = "." + (i + 1);
        put(m, "1.3.6.1.2.1.25.2.3.1.1" + ix, num(INTEGER, i + 1));
        put(m, "1.3.6.1.2.1.25.2.3.1.2" + ix, oid(type[i]));
        put(m, "1.3.6.1.2.1.25.2.3.1.3" + ix, str(descr[i]));
        put(m, "1.3.6.1.2.1.25.2.3.1.4" + ix, num(INTEGER, 1024));
        put(m, "1.3.6.1.2.1.25.2.3.1.5" + ix, num(INTEGER, size[i]));
        put(m, "1.3.6.1.2.1.25.2.3.1.6" + ix, num(INTEGER, inUse[i]));
        put(m, "1.3.6.1.2.1.25.2.3.1.7" + ix, num(COUNTER, 0));
      }
      boolean alerted = !p.alerts.isEmpty();
      put(m, "1.3.6.1.2.1.25.3.2.1.3.1", str(p.modelName));
      put(m, "1.3.6.1.2.1.25.3.2.1.3.2", str("Network interface Version 2.1") /* the dialogs read the NIC version from it */);
      put(m, "1.3.6.1.2.1.25.3.2.1.5.1", num(INTEGER, !p.online || alerted ? 3 : 2));
      put(m, "1.3.6.1.2.1.25.3.5.1.1.1", num(INTEGER, p.online ? 3 : 1));
      put(m, "1.3.6.1.2.1.25.3.5.1.2.1", new Value(OCTETS, new byte[] {(byte) ((p.online ? 0 : 0x02) | (alerted ? 0x01 : 0))}));
      // UPS battery group
      put(m, "1.3.6.1.2.1.33.1.2.1.0", num(INTEGER, 2));
      put(m, "1.3.6.1.2.1.33.1.2.3.0", num(INTEGER, 480));
      put(m, "1.3.6.1.2.1.33.1.2.4.0", num(INTEGER, 100));
      put(m, "1.3.6.1.2.1.33.1.2.5.0", num(INTEGER, 144));
      put(m, "1.3.6.1.2.1.33.1.2.6.0", num(INTEGER, 0));
      // Printer-MIB
      put(m, "1.3.6.1.2.1.43.5.1.1.11.1", num(INTEGER, 2));
      put(m, "1.3.6.1.2.1.43.5.1.1.12.1", num(INTEGER, 20));
      put(m, "1.3.6.1.2.1.43.5.1.1.16.1", str(p.sysName));
      put(m, "1.3.6.1.2.1.43.5.1.1.17.1", str(p.serialNumber));
      put(m, "1.3.6.1.2.1.43.7.1.1.4.1.1", num(INTEGER, 3));
      long ribbon = Math.max(0, 100 - (p.jobsPrinted % 101));
      put(m, "1.3.6.1.2.1.43.11.1.1.5.1.1", num(INTEGER, 13));
      put(m, "1.3.6.1.2.1.43.11.1.1.6.1.1", str("Ribbon"));
      put(m, "1.3.6.1.2.1.43.11.1.1.7.1.1", num(INTEGER, 19));
      put(m, "1.3.6.1.2.1.43.11.1.1.8.1.1", num(INTEGER, 100));
      put(m, "1.3.6.1.2.1.43.11.1.1.9.1.1", num(INTEGER, ribbon));
      put(m, "1.3.6.1.2.1.43.11.1.1.5.1.2", num(INTEGER, 1));
      put(m, "1.3.6.1.2.1.43.11.1.1.6.1.2", str("Labels"));
      put(m, "1.3.6.1.2.1.43.11.1.1.7.1.2", num(INTEGER, 19));
      put(m, "1.3.6.1.2.1.43.11.1.1.8.1.2", num(INTEGER, 100));
      put(m, "1.3.6.1.2.1.43.11.1.1.9.1.2", num(INTEGER, 100));
      for (int i = 1; i <= 8; i++) {
        put(m, "1.3.6.1.2.1.43.16.5.1.2.1." + i, str(i == 1 ? lcd1 : i == 2 ? lcd2 : ""));
      }
      put(m, "1.3.6.1.2.1.43.17.6.1.5.1.1", str(p.online ? "ONLINE" : "OFFLINE"));
      for (StandInPrinter.Alert a : p.alerts) {
        String ix = ".1." + a.index;
        put(m, "1.3.6.1.2.1.43.18.1.1.1" + ix, num(INTEGER, a.index));
        put(m, "1.3.6.1.2.1.43.18.1.1.2" + ix, num(INTEGER, a.severity));
        put(m, "1.3.6.1.2.1.43.18.1.1.3" + ix, num(INTEGER, a.training));
        put(m, "1.3.6.1.2.1.43.18.1.1.4" + ix, num(INTEGER, a.group));
        put(m, "1.3.6.1.2.1.43.18.1.1.5" + ix, num(INTEGER, a.groupIndex));
        put(m, "1.3.6.1.2.1.43.18.1.1.6" + ix, num(INTEGER, a.location));
        put(m, "1.3.6.1.2.1.43.18.1.1.7" + ix, num(INTEGER, a.code));
        put(m, "1.3.6.1.2.1.43.18.1.1.8" + ix, str(a.description));
        put(m, "1.3.6.1.2.1.43.18.1.1.9" + ix, num(TICKS, a.time));
      }
      // OEM identifier and version of the network interface
      put(m, "1.3.6.1.4.1.649.2.1.2.1.1.2.2", num(INTEGER, p.oemId));
      put(m, "1.3.6.1.4.1.6345.1.1.5.2.0", ip("255.0.0.0"));
      put(m, "1.3.6.1.4.1.6345.1.1.5.3.0", ip(addr));
      put(m, "1.3.6.1.4.1.6345.1.1.5.6.0", str("V" + p.pmaVersion + ".0.0"));
      put(m, "1.3.6.1.4.1.6345.1.1.5.9.0", num(INTEGER, 0));
    }
    return m;
  }

  // ---- requests ----

  private byte[] answer(byte[] req) {
    Reader r = new Reader(req);
    r.expect(SEQ);
    int version = (int) r.integer();
    String comm = new String(r.take(OCTETS), StandardCharsets.ISO_8859_1);
    int pduType = r.tag();
    r.length();
    long reqId = r.integer();
    r.integer();
    r.integer();
    r.expect(SEQ);
    List<int[]> names = new ArrayList<>();
    List<Value> setValues = new ArrayList<>();
    while (r.more()) {
      r.expect(SEQ);
      names.add(decodeOid(r.take(OID)));
      int t = r.tag();
      setValues.add(new Value(t, r.bytes(r.length())));
    }
    if (version != 0 || !comm.equals(p.community)) {
      p.log("snmp: request with version " + version + " / community '" + comm + "' dropped");
      return null;
    }
    TreeMap<int[], Value> mib = mib();
    int error = 0, errorIndex = 0;
    List<int[]> outNames = new ArrayList<>();
    List<Value> outValues = new ArrayList<>();
    for (int i = 0; i < names.size(); i++) {
      int[] name = names.get(i);
      if (pduType == GETNEXT) {
        Map.Entry<int[], Value> e = mib.higherEntry(name);
        if (e == null) {
          error = 2;
          errorIndex = i + 1;
          outNames.add(name);
          outValues.add(new Value(NULL, new byte[0]));
        } else {
          outNames.add(e.getKey());
          outValues.add(e.getValue());
        }
      } else {
        Value v = mib.get(name);
        outNames.add(name);
        if (v == null) {
          error = 2;
          errorIndex = i + 1;
          outValues.add(pduType == SET ? setValues.get(i) : new Value(NULL, new byte[0]));
        } else if (pduType == SET) {
          error = error == 0 ? 4 : error;
          errorIndex = errorIndex == 0 ? i + 1 : errorIndex;
          outValues.add(setValues.get(i));
        } else {
          outValues.add(v);
        }
      }
    }
    if (p.verbose) {
      StringBuilder b = new StringBuilder("snmp: " + (pduType == GETNEXT ? "get-next" : pduType == GET ? "get" : "set"));
      for (int[] n : names) {
        b.append(' ').append(oidString(n));
      }
      p.log(b + (error != 0 ? " -> error " + error : ""));
    }
    ByteArrayOutputStream vbl = new ByteArrayOutputStream();
    for (int i = 0; i < outNames.size(); i++) {
      ByteArrayOutputStream vb = new ByteArrayOutputStream();
      tlv(vb, OID, encodeOid(outNames.get(i)));
      tlv(vb, outValues.get(i).tag, outValues.get(i).content);
      tlv(vbl, SEQ, vb.toByteArray());
    }
    ByteArrayOutputStream pdu = new ByteArrayOutputStream();
    tlv(pdu, INTEGER, intBytes(reqId));
    tlv(pdu, INTEGER, intBytes(error));
    tlv(pdu, INTEGER, intBytes(errorIndex));
    tlv(pdu, SEQ, vbl.toByteArray());
    return message(RESPONSE, pdu.toByteArray());
  }

  private byte[] message(int pduType, byte[] pdu) {
    ByteArrayOutputStream msg = new ByteArrayOutputStream();
    tlv(msg, INTEGER, intBytes(0));
    tlv(msg, OCTETS, p.community.getBytes(StandardCharsets.ISO_8859_1));
    tlv(msg, pduType, pdu);
    ByteArrayOutputStream all = new ByteArrayOutputStream();
    tlv(all, SEQ, msg.toByteArray());
    return all.toByteArray();
  }

  /**
   * Sends a v1 trap to the trap host given on the command line and to every manager set active
   * through telnet: generic 0 = coldStart; generic 6 with the Printer-MIB enterprise and the alert's
   * table entries (specific 1 = alert added, 2 = alert removed).
   */
  void sendTrap(int generic, int specific, StandInPrinter.Alert a) {
    ByteArrayOutputStream vbl = new ByteArrayOutputStream();
    if (a != null) {
      String ix = ".1." + a.index;
      varbind(vbl, "1.3.6.1.2.1.43.18.1.1.1" + ix, num(INTEGER, a.index));
      varbind(vbl, "1.3.6.1.2.1.43.18.1.1.2" + ix, num(INTEGER, a.severity));
      varbind(vbl, "1.3.6.1.2.1.43.18.1.1.3" + ix, num(INTEGER, a.training));
      varbind(vbl, "1.3.6.1.2.1.43.18.1.1.4" + ix, num(INTEGER, a.group));
      varbind(vbl, "1.3.6.1.2.1.43.18.1.1.5" + ix, num(INTEGER, a.groupIndex));
      varbind(vbl, "1.3.6.1.2.1.43.18.1.1.6" + ix, num(INTEGER, a.location));
      varbind(vbl, "1.3.6.1.2.1.43.18.1.1.7" + ix, num(INTEGER, a.code));
      varbind(vbl, "1.3.6.1.2.1.43.18.1.1.8" + ix, str(a.description));
    }
    ByteArrayOutputStream pdu = new ByteArrayOutputStream();
    tlv(pdu, OID, encodeOid(parseOid(a != null ? "1.3.6.1.2.1.43" : "1.3.6.1.4.1.649.1")));
    tlv(pdu, IPADDR, ip(p.bindAddress).content);
    tlv(pdu, INTEGER, intBytes(generic));
    tlv(pdu, INTEGER, intBytes(specific));
    tlv(pdu, TICKS, intBytes((System.currentTimeMillis() - p.startTime) / 10));
    tlv(pdu, SEQ, vbl.toByteArray());
    byte[] msg = message(TRAP, pdu.toByteArray());
    List<String[]> targets = new ArrayList<>();
    targets.add(new String[] {p.trapHost, Integer.toString(p.trapPort)});
    synchronized (p) {
      for (String[] mgr : p.snmpManagers.values()) {
        if ("active".equals(mgr[3]) && !mgr[0].equals("0.0.0.0")) {
          targets.add(new String[] {mgr[0], mgr[2]});
        }
      }
    }
    for (String[] t : targets) {
      try {
        socket.send(new DatagramPacket(msg, msg.length, InetAddress.getByName(t[0]), Integer.parseInt(t[1])));
        p.log("snmp: trap " + generic + "/" + specific + " sent to " + t[0] + ":" + t[1]);
      } catch (Exception e) {
        p.log("snmp: trap to " + t[0] + ":" + t[1] + " failed: " + e.getMessage());
      }
    }
  }

  private void varbind(ByteArrayOutputStream out, String name, Value v) {
    ByteArrayOutputStream vb = new ByteArrayOutputStream();
    tlv(vb, OID, encodeOid(parseOid(name)));
    tlv(vb, v.tag, v.content);
    tlv(out, SEQ, vb.toByteArray());
  }

  // ---- BER ----

  private static void put(TreeMap<int[], Value> m, String oid, Value v) {
    m.put(parseOid(oid), v);
  }

  private static Value str(String s) {
    return new Value(OCTETS, s.getBytes(StandardCharsets.ISO_8859_1));
  }

  private static Value num(int tag, long n) {
    return new Value(tag, intBytes(n));
  }

  private static Value oid(String s) {
    return new Value(OID, encodeOid(parseOid(s)));
  }

  private static Value ip(String s) {
    String[] parts = s.split("\\.");
    byte[] b = new byte[4];
    for (int i = 0; i < 4 && i < parts.length; i++) {
      b[i] = (byte) Integer.parseInt(parts[i]);
    }
    return new Value(IPADDR, b);
  }

  private static byte[] mac(String s) {
    String[] parts = s.split(":");
    byte[] b = new byte[parts.length];
    for (int i = 0; i < parts.length; i++) {
      b[i] = (byte) Integer.parseInt(parts[i], 16);
    }
    return b;
  }

  static int[] parseOid(String s) {
    String[] parts = s.split("\\.");
    int[] o = new int[parts.length];
    for (int i = 0; i < parts.length; i++) {
      o[i] = Integer.parseInt(parts[i]);
    }
    return o;
  }

  static String oidString(int[] o) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < o.length; i++) {
      b.append(i == 0 ? "" : ".").append(o[i]);
    }
    return b.toString();
  }

  static int compare(int[] a, int[] b) {
    for (int i = 0; i < Math.min(a.length, b.length); i++) {
      if (a[i] != b[i]) {
        return Integer.compare(a[i], b[i]);
      }
    }
    return Integer.compare(a.length, b.length);
  }

  private static byte[] intBytes(long n) {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    int len = 1;
    while (len < 8 && (n >> (8 * len - 1)) != 0 && (n >> (8 * len - 1)) != -1) {
      len++;
    }
    for (int i = len - 1; i >= 0; i--) {
      b.write((int) (n >> (8 * i)));
    }
    return b.toByteArray();
  }

  private static byte[] encodeOid(int[] o) {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    b.write(o[0] * 40 + (o.length > 1 ? o[1] : 0));
    for (int i = 2; i < o.length; i++) {
      int v = o[i];
      int shift = 28;
      while (shift > 0 && (v >>> shift) == 0) {
        shift -= 7;
      }
      for (; shift > 0; shift -= 7) {
        b.write(0x80 | ((v >>> shift) & 0x7F));
      }
      b.write(v & 0x7F);
    }
    return b.toByteArray();
  }

  private static int[] decodeOid(byte[] c) {
    List<Integer> l = new ArrayList<>();
    if (c.length > 0) {
      l.add((c[0] & 0xFF) / 40);
      l.add((c[0] & 0xFF) % 40);
    }
    int v = 0;
    for (int i = 1; i < c.length; i++) {
      v = (v << 7) | (c[i] & 0x7F);
      if ((c[i] & 0x80) == 0) {
        l.add(v);
        v = 0;
      }
    }
    int[] o = new int[l.size()];
    for (int i = 0; i < o.length; i++) {
      o[i] = l.get(i);
    }
    return o;
  }

  private static void tlv(ByteArrayOutputStream out, int tag, byte[] content) {
    out.write(tag);
    int n = content.length;
    if (n < 128) {
      out.write(n);
    } else if (n < 256) {
      out.write(0x81);
      out.write(n);
    } else {
      out.write(0x82);
      out.write(n >> 8);
      out.write(n);
    }
    out.write(content, 0, n);
  }

  /** Reads BER from a request. */
  private static class Reader {
    private final byte[] b;
    private int pos = 0;

    Reader(byte[] b) {
      this.b = b;
    }

    boolean more() {
      return pos < b.length;
    }

    int tag() {
      return b[pos++] & 0xFF;
    }

    int length() {
      int n = b[pos++] & 0xFF;
      if (n >= 0x80) {
        int k = n & 0x7F;
        n = 0;
        for (int i = 0; i < k; i++) {
          n = (n << 8) | (b[pos++] & 0xFF);
        }
      }
      return n;
    }

    byte[] bytes(int n) {
      byte[] r = java.util.Arrays.copyOfRange(b, pos, pos + n);
      pos += n;
      return r;
    }

    void expect(int t) {
      int got = tag();
      if (got != t) {
        throw new IllegalArgumentException("BER tag " + got + " where " + t + " was expected");
      }
      length();
    }

    byte[] take(int t) {
      int got = tag();
      if (got != t) {
        throw new IllegalArgumentException("BER tag " + got + " where " + t + " was expected");
      }
      return bytes(length());
    }

    long integer() {
      byte[] c = take(INTEGER);
      long v = c.length > 0 && c[0] < 0 ? -1 : 0;
      for (byte x : c) {
        v = (v << 8) | (x & 0xFF);
      }
      return v;
    }
  }
}

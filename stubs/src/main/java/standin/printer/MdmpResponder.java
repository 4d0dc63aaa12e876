// Part of the stand-in printer (stands in for the print server's device-management responder): answers the
// MDMP datagrams the program sends to UDP port 9 (discovery with ping and unit-info sections, monitor pings,
// and IP address assignment by hardware address), as belrivia.net.tcpip.MDMPSocket builds and reads them.
package standin.printer;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import belrivia.util.DataScrambler;

class MdmpResponder implements Runnable {
  static final int MAGIC = 0x00807202, HEADER_LEN = 36, MCP_PORT = 9000;
  static final int OP_PING = 1, OP_UNITINFO = 2;
  static final int REQUEST = 1, EOD = 2, SCRAMBLE = 8;

  private final StandInPrinter p;
  private final DatagramSocket socket;

  MdmpResponder(StandInPrinter printer, InetAddress bind) throws java.net.SocketException {
    p = printer;
    socket = new DatagramSocket(p.mdmpPort, bind);
  }

  @Override
  public void run() {
    byte[] buf = new byte[1500];
    while (true) {
      try {
        DatagramPacket in = new DatagramPacket(buf, buf.length);
        socket.receive(in);
        byte[] req = Arrays.copyOf(in.getData(), in.getLength());
        if (p.isRebooting() || req.length < HEADER_LEN || int32(req, 0) != MAGIC) {
          continue;
        }
        byte[] mac = mac();
        byte[] to = Arrays.copyOfRange(req, 6, 12);
        // discovery addresses every device of a maker's block: its first three bytes, then FF FF FF
        boolean broadcast = Arrays.equals(Arrays.copyOf(to, 3), Arrays.copyOf(mac, 3))
            && to[3] == -1 && to[4] == -1 && to[5] == -1;
        if (!broadcast && !Arrays.equals(to, mac)) {
          continue;
        }
        byte[] reply;
        if (req.length == HEADER_LEN) {
          if (broadcast) {
            continue;
          }
          synchronized (p) {
            p.ipAddress = ip(req, 24);
            p.subnetMask = ip(req, 28);
            p.gateway = ip(req, 32);
          }
          p.log("mdmp: address assigned " + p.ipAddress + " mask " + p.subnetMask + " gateway " + p.gateway);
          reply = header(req, mac);
        } else {
          reply = answer(req, mac);
          p.log("mdmp: " + ((req[5] & 1) != 0 ? "ping" : "discovery") + " from " + in.getAddress().getHostAddress());
        }
        int port = ((req[16] & 0xff) << 8) | (req[17] & 0xff);
        socket.send(new DatagramPacket(reply, reply.length, in.getAddress(), port));
      } catch (Exception e) {
        p.log("mdmp: " + e);
      }
    }
  }

  /** The reply header: the request's flags, port and subnet key, with this device's address settings. */
  private byte[] header(byte[] req, byte[] mac) throws Exception {
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    o.write(req, 0, 6);
    o.write(mac);
    String ip, mask, gw;
    synchronized (p) {
      ip = p.ipAddress;
      mask = p.subnetMask;
      gw = p.gateway;
    }
    o.write(InetAddress.getByName(ip).getAddress());
    o.write(req, 16, 6);
    o.write(MCP_PORT >> 8);
    o.write(MCP_PORT);
    o.write(InetAddress.getByName(ip).getAddress());
    o.write(InetAddress.getByName(mask).getAddress());
    o.write(InetAddress.getByName(gw).getAddress());
    return o.toByteArray();
  }

  /** Header plus one reply section per request section (ping: supported op versions; unit info: the asked items). */
  private byte[] answer(byte[] req, byte[] mac) throws Exception {
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    o.write(header(req, mac));
    int at = HEADER_LEN;
    while (at + 4 <= req.length) {
      int op = req[at], flags = req[at + 1], len = ((req[at + 2] & 0xff) << 8) | (req[at + 3] & 0xff);
      byte[] data = Arrays.copyOfRange(req, at + 4, Math.min(req.length, at + 4 + len));
      if ((flags & SCRAMBLE) != 0) {
        DataScrambler.unscrambleData(data, 0, data.length);
      }
      at += 4 + len;
      boolean last = (flags & EOD) != 0 || at + 4 > req.length;
      ByteArrayOutputStream d = new ByteArrayOutputStream();
      if (op == OP_PING) {
        d.write(new byte[] {3, 3, '2', '.', '1', 0});
      } else if (op == OP_UNITINFO) {
        for (byte type : data) {
          if (type == 0) {
            break;
          }
          byte[] v = unitInfo(type);
          if (v != null) {
            d.write(type);
            d.write(v.length >> 8);
            d.write(v.length);
            d.write(v);
          }
        }
        d.write(0);
      } else {
        continue;
      }
      byte[] out = d.toByteArray();
      DataScrambler.scrambleData(out, 0, out.length);
      o.write(op);
      o.write(SCRAMBLE | (last ? EOD : 0));
      o.write(out.length >> 8);
      o.write(out.length);
      o.write(out);
      if (last) {
        break;
      }
    }
    return o.toByteArray();
  }

  private byte[] unitInfo(int type) {
    switch (type) {
      case 1: return new byte[] {0};                                   // COM ports
      case 2: return new byte[] {1};                                   // printer ports
      case 6: return bytes(p.modelName);
      case 7: return new byte[] {1};                                   // a print server
      case 9: return bytes("2.1");
      case 10: return bytes(p.serialNumber);
      case 11: return bytes(p.telnetValue("system", "location", ""));
      case 12: return bytes(p.vendorName);
      case 16: return bytes(p.sysName);
      case 17: return new byte[] {1};
      case 18: return bytes("/config.html");
      case 19: return bytes("/status.html");
      default: return null;
    }
  }

  private static byte[] bytes(String s) {
    return s.getBytes(StandardCharsets.ISO_8859_1);
  }

  private byte[] mac() {
    String[] h = p.macAddress.split(":");
    byte[] b = new byte[6];
    for (int i = 0; i < 6; i++) {
      b[i] = (byte) Integer.parseInt(h[i], 16);
    }
    return b;
  }

  private static int int32(byte[] b, int at) {
    return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
  }

  private static String ip(byte[] b, int at) {
    return (b[at] & 0xff) + "." + (b[at + 1] & 0xff) + "." + (b[at + 2] & 0xff) + "." + (b[at + 3] & 0xff);
  }
}

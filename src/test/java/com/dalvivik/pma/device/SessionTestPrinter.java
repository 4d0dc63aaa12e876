package com.dalvivik.pma.device;

import com.dalvivik.pma.session.SecurityCheck;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;

/**
 * The printer's side of the control session for the Session tests, on an
 * ephemeral loopback port: the mutual challenge, the password, keymap and
 * attributes, menu lock, the LCD and the Pause key, a speed-key menu, a media profile, password change, reboot (closes the connection).
 */
public class SessionTestPrinter extends Thread {

  public final ServerSocket server;
  volatile String password = "          ";
  volatile boolean menusLocked = false;
  volatile int sessions = 0;
  volatile int reboots = 0;
  volatile String lcd = "ONLINE";

  public SessionTestPrinter() throws IOException {
    server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    setDaemon(true);
    start();
  }

  public int port() {
    return server.getLocalPort();
  }

  /** A Printer of this name on this printer's port. */
  public Printer printer(String name) {
    return new Printer(TestStandIn.at(name, port(), null));
  }

  /** Ends the printer's connection and this printer. */
  public void close(Printer printer) throws IOException {
    printer.dispose();
    server.close();
  }

  public void run() {
    while (!server.isClosed()) {
      try (Socket s = server.accept()) {
        serve(new DataInputStream(s.getInputStream()), s.getOutputStream());
      }
      catch (IOException e) {
        // connection ended
      }
    }
  }

  private void serve(DataInputStream in, OutputStream out) throws IOException {
    int c;
    while ((c = in.read()) >= 0) {
      switch (c) {
      case 0x1B: // ESC
        break;
      case 0x18: { // begin session: password(10) + challenge(12)
        String given = new String(read(in, 10));
        byte[] hostChallenge = read(in, 12);
        byte[] own = new byte[12];
        new SecureRandom().nextBytes(own);
        for (int i = 0; i < 12; i++)
          own[i] = (byte) (0x40 | (own[i] & 0x3f));
        byte[] response = new SecurityCheck(hostChallenge).getResponse();
        byte[] block = new byte[24];
        for (int i = 0; i < 12; i++) {
          block[2 * i] = response[i];
          block[2 * i + 1] = own[i];
        }
        send(out, "INITSESN", encode(block));
        byte[] answer = read(in, 12);
        ack(out);
        if (!new SecurityCheck(own).accepts(answer))
          send(out, "INITSESN", "9".getBytes());
        else if (password.trim().length() == 0)
          open(out, "8");
        else if (given.substring(1).equals(password.substring(1)))
          open(out, "3");
        else
          send(out, "INITSESN", "4".getBytes());
        break;
      }
      case 0x02: // refresh: the LCD line
        sendLcd(out);
        ack(out);
        break;
      case 0x0B: { // ^K M: a range menu, 2..10 by 1, now 6; ^K 0040: the Pause key toggles online
        int sub = in.read();
        if (sub == 'M') {
          read(in, 16);
          send(out, "INITMNUS", "2\tPrint Speed%p%d%tIPS\t00000006000000020000000A0000000100000000\u0006".getBytes());
        } else if (sub == '0' && new String(read(in, 3)).equals("040")) {
          lcd = lcd.equals("ONLINE") ? "OFFLINE" : "ONLINE";
          sendLcd(out);
        }
        ack(out);
        break;
      }
      case 0x03: // keymap: model 9, category '3'
        send(out, "INITKEYM", "9\u0006".getBytes());
        send(out, "INITPTRM", "3".getBytes());
        ack(out);
        break;
      case 0x07: // ^G C: attributes
        if (in.read() == 'C')
          send(out, "INITSTA1", "MENULOCK\tFFUPLD\u0006".getBytes());
        ack(out);
        break;
      case 0x15: { // ^U L / ^U M: menu lock
        int sub = in.read();
        if (sub == 'L')
          menusLocked = true;
        else if (sub == 'M')
          menusLocked = false;
        else if (sub == 'P' && in.read() == '3') { // media profile: long info record, two samples
          send(out, "****PRFI", "0102300512001600002000403GAP0\u0006".getBytes());
          send(out, "****PRFS", new byte[] { 0, (byte) 200, 3, 112 });
        }
        ack(out);
        break;
      }
      case 0x19: // new password
        password = new String(read(in, 10));
        send(out, "INITSESN", "0".getBytes());
        ack(out);
        break;
      case 0x10: // reboot
        reboots++;
        return;
      case 0x1A: // end session
        send(out, "INITSESN", "1".getBytes());
        return;
      default:
        ack(out);
      }
    }
  }

  private void open(OutputStream out, String code) throws IOException {
    sessions++;
    send(out, "INITSESN", (code + "0400").getBytes()); // PMA version 4, OEM 0
  }

  private static byte[] read(DataInputStream in, int n) throws IOException {
    byte[] b = new byte[n];
    in.readFully(b);
    return b;
  }

  private void sendLcd(OutputStream out) throws IOException {
    send(out, "****PLCD", ("0" + String.format("%-16s", lcd) + "\u0006").getBytes());
  }

  private static void ack(OutputStream out) throws IOException {
    send(out, "INITOKCM", new byte[] { 6 });
  }

  private static void send(OutputStream out, String stream, byte[] data) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    b.write(1);
    b.write(stream.substring(0, 4).getBytes());
    b.write(2);
    b.write(stream.substring(4).getBytes());
    b.write(data);
    out.write(b.toByteArray());
    out.flush();
  }

  /** 32-bit count and data as 6-bit groups, each sent as 0x40 + group */
  private static byte[] encode(byte[] data) {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    long bits = 0;
    int nbits = 0;
    byte[] all = new byte[data.length + 4];
    all[3] = (byte) data.length;
    System.arraycopy(data, 0, all, 4, data.length);
    for (int i = 0; i < all.length; i++) {
      bits = (bits << 8) | (all[i] & 0xff);
      nbits += 8;
      while (nbits >= 6) {
        b.write(0x40 | (int) ((bits >> (nbits - 6)) & 0x3f));
        nbits -= 6;
      }
    }
    if (nbits > 0)
      b.write(0x40 | (int) ((bits << (6 - nbits)) & 0x3f));
    return b.toByteArray();
  }
}

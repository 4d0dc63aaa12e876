// Part of the stand-in printer (stands in for a printer's control port, TCP 3001): the session open with
// password and challenge, then the commands the program sends, answered on framed streams
// (SOH + 4 characters [+ STX + 4 characters]) that end with ACK, each command acknowledged on INITOKCM.
package standin.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class ControlSession {
  private static final int ACK = 6;

  private final StandInPrinter p;
  private final Socket socket;
  private final PushbackInputStream in;
  private final OutputStream out;
  private boolean open = false;
  private int failedAnswers = 0;
  private boolean configDownload = false;
  private boolean capturing = false;
  private boolean signatures = false;
  private final StringBuilder consoleLine = new StringBuilder();

  ControlSession(StandInPrinter printer, Socket s) throws IOException {
    p = printer;
    socket = s;
    s.setTcpNoDelay(true);
    in = new PushbackInputStream(s.getInputStream(), 64);
    out = s.getOutputStream();
  }

  void run() throws IOException {
    if (p.isRebooting()) {
      p.log("control: connection while rebooting, closed");
      return;
    }
    p.log("control: connection from " + socket.getRemoteSocketAddress());
    try {
      while (true) {
        int c = read(0);
        if (c < 0) {
          break;
        }
        command(c);
      }
    } catch (IOException e) {
      p.log("control: " + e.getMessage());
    } finally {
      synchronized (p) {
        p.sessions.remove(this);
        if (capturing) {
          p.log("control: job capture ended with the session");
        }
      }
      p.log("control: connection closed");
    }
  }

  void close() {
    try {
      socket.close();
    } catch (IOException e) {
      // already closed
    }
  }

  boolean isCapturing() {
    return capturing;
  }

  boolean isSignatureAnalysis() {
    return signatures;
  }

  // ---- input ----

  /** Reads a byte, waiting at most timeoutMs (0 = no limit); -1 at end of stream, -2 on timeout. */
  private int read(int timeoutMs) throws IOException {
    socket.setSoTimeout(timeoutMs);
    try {
      return in.read();
    } catch (SocketTimeoutException e) {
      return -2;
    }
  }

  private int need() throws IOException {
    int c = read(15000);
    if (c < 0) {
      throw new IOException("command cut short");
    }
    return c;
  }

  private String readString(int n) throws IOException {
    byte[] b = new byte[n];
    for (int i = 0; i < n; i++) {
      b[i] = (byte) need();
    }
    return new String(b, "ISO-8859-1");
  }

  /** The next byte if it arrives within a short time and is the given one; else nothing is consumed. */
  private boolean optional(int expected) throws IOException {
    int c = read(150);
    if (c == expected) {
      return true;
    }
    if (c >= 0) {
      in.unread(c);
    }
    return false;
  }

  /** The bytes of a command tail that has no length of its own: whatever follows without a pause. */
  private String readTail() throws IOException {
    StringBuilder b = new StringBuilder();
    int c;
    while ((c = read(150)) >= 0) {
      b.append((char) c);
    }
    return b.toString();
  }

  // ---- output ----

  private synchronized void send(String stream, byte[] data) {
    try {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      b.write(1);
      // The printer sends a stream under a command's own first half; readers of "****" + the second half get
      // it whatever that half is (a "****" first half would reach them twice).
      b.write((stream.startsWith("****") ? "PANL" : stream.substring(0, 4)).getBytes("ISO-8859-1"));
      if (stream.length() == 8) {
        b.write(2);
        b.write(stream.substring(4).getBytes("ISO-8859-1"));
      }
      b.write(data);
      out.write(b.toByteArray());
      out.flush();
    } catch (IOException e) {
      p.log("control: send " + stream + ": " + e.getMessage());
    }
  }

  private void send(String stream, String text) {
    send(stream, text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
  }

  private void sendAck(String stream, String text) {
    send(stream, text + (char) ACK);
  }

  private void sendAck(String stream, byte[] data) {
    byte[] b = Arrays.copyOf(data, data.length + 1);
    b[data.length] = ACK;
    send(stream, b);
  }

  private void ok() {
    send("INITOKCM", new byte[] {ACK});
  }

  /** Pushes the LCD lines and the fault state (****PLCD, ****FALT). */
  void sendLcd() {
    if (!open) {
      return;
    }
    StringBuilder b = new StringBuilder();
    String[] lines;
    boolean fault;
    synchronized (p) {
      lines = p.lcd.clone();
      fault = !p.activeAlertText().isEmpty();
    }
    b.append("F0").append((char) ACK).append("R0").append((char) ACK);
    for (int i = 0; i < 2; i++) {
      // An LCD line always fills the display's 16 columns.
      b.append((char) ('0' + i)).append(String.format("%-16.16s", lines[i] == null ? "" : lines[i])).append((char) ACK);
    }
    send("****PLCD", b.toString());
    send("****FALT", fault ? "1" : "0");
  }

  /** Job data captured on the raw port, binary-ASCII encoded; each job byte goes with a face byte (0) before
   * it, two bytes per item as the program's job capture reads a port. */
  void sendCaptured(byte[] data) {
    byte[] items = new byte[2 * data.length];
    for (int i = 0; i < data.length; i++) {
      items[2 * i + 1] = data[i];
    }
    send("ENETJOBP", SessionChallenge.binaryAscii(items));
  }

  /** The validator's report of a printed label (****BVFY), when the validator is on: one Code 39 barcode
   * holding the label's text (lead-in 3: failure code, bar deviation, symbol count, symbology, symbol values
   * in hex, LF), then the label (failure code, barcode count, ACK; no lead-in of its own, as byte 1 would
   * start a new stream). Darker printing widens the
   * bars, faster printing narrows them. */
  void sendVerification(String text) {
    long intensity, speed;
    synchronized (p) {
      if (!open || p.activeValues.getOrDefault("eVerifyEnable", 0L) != 1) {
        return;
      }
      intensity = p.activeValues.getOrDefault("printintensity", 15L);
      speed = p.activeValues.getOrDefault("printspeed", 6L);
    }
    String set = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";
    StringBuilder symbols = new StringBuilder("2B");
    int n = 2;
    for (char c : text.toUpperCase().toCharArray()) {
      if (set.indexOf(c) >= 0 && n < 42) {
        symbols.append(String.format("%02X", set.indexOf(c)));
        n++;
      }
    }
    symbols.append("2B");
    long deviation = Math.max(-99, Math.min(99, 2 * (intensity - 15) - 3 * (speed - 6)));
    String report = (char) 3 + "0000" + (deviation < 0 ? "-" : "+") + String.format("%02d", Math.abs(deviation))
        + String.format("%02d", n) + "05" + symbols + "\n" + "0001" + (char) ACK;
    p.log("control: validator report '" + text + "', bar deviation " + deviation);
    send("****BVFY", report);
  }

  /** Signature analysis (****SIGA): the checksum of a finished job, announced as the job's last one. */
  void sendSignature(long checksum) {
    send("****SIGA", String.format("Last checksum:\r\n^^%08X^^\r\n", checksum));
  }

  // ---- commands ----

  private void command(int c) throws IOException {
    if (!open) {
      switch (c) {
        case 0x18:
          beginSession();
          break;
        case 0x10:
          p.reboot("reboot command before session open");
          break;
        case 0x15:
          if (optional('U') && optional('O')) {
            p.reboot("optimize and reboot");
          }
          break;
        default:
          // ESC and anything else before the session is open is ignored
          break;
      }
      return;
    }
    if (configDownload && c != 0x0F) {
      configRecord(c);
      return;
    }
    switch (c) {
      case 0x02:
        sendLcd();
        ok();
        break;
      case 0x03:
        sendAck("INITKEYM", keymap());
        send("INITPTRM", String.valueOf(p.modelCategory));
        ok();
        break;
      case 0x05:
        sendAck("INITPCFG", printout((char) need()));
        ok();
        break;
      case 0x06:
        sendAck("INITCFGS", structure());
        ok();
        break;
      case 0x07:
        bel((char) need());
        break;
      case 0x08:
      case 0x09:
        capturing = true;
        p.log("control: job capture started");
        ok();
        break;
      case 0x14:
        capturing = false;
        p.log("control: job capture stopped");
        ok();
        break;
      case 0x0B:
        panel();
        break;
      case 0x0C:
        p.log("control: capture switch " + (char) need());
        ok();
        break;
      case 0x0E: {
        int method = need();
        int timeout = need();
        synchronized (p) {
          p.downloadMode = true;
        }
        p.log("control: download mode, method " + (char) method + ", timeout " + (timeout - 'A') + " min");
        p.showStatusText();
        ok();
        break;
      }
      case 0x0F:
        optional('E');
        configDownload = !configDownload;
        p.log("control: configuration download " + (configDownload ? "start" : "end"));
        if (!configDownload) {
          p.addAlert(5, 7, 5, 7, "CONFIGURATION CHANGED", false);
        }
        send("INITCFGD", "1");
        ok();
        break;
      case 0x10:
        p.reboot("reboot command");
        break;
      case 0x12:
        need();
        sendAck("INITELOG", errorLog());
        ok();
        break;
      case 0x15:
        nak();
        break;
      case 0x16: {
        int lang = need();
        p.log("control: language text " + (char) lang);
        // only English ('A') is held: its menu texts, packed and binary-ASCII encoded
        sendAck("INITCFGL", lang == 'A' ? SessionChallenge.binaryAscii(LzHuffEncoder.encode(
            MenuTable.text().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1))) : new byte[0]);
        ok();
        break;
      }
      case 0x17:
        sendAck("INITCFGV", settingsRecords());
        sendAck("INITCFGN", configNames());
        ok();
        break;
      case 0x18:
        beginSession();
        break;
      case 0x19:
        changePassword(readString(10));
        break;
      case 0x1A:
        synchronized (p) {
          send("INITSESN", p.password.trim().isEmpty() ? "2" : "1");
        }
        p.log("control: session end");
        open = false;
        synchronized (p) {
          p.sessions.remove(this);
        }
        break;
      case 0x1B:
        break;
      case 0x1C:
        sendAck("INITFEAT", "");
        ok();
        break;
      case 0x1D: {
        int cfg = need() - 'A';
        String name = readString(40);
        synchronized (p) {
          if (cfg >= 0 && cfg < 8) {
            p.configNames[cfg] = name.trim();
          }
        }
        p.log("control: configuration " + (cfg + 1) + " named '" + name.trim() + "'");
        ok();
        break;
      }
      case 0x1E: {
        int what = need();
        int cfg = need() - 'A';
        if (what == 'B') {
          synchronized (p) {
            p.powerUpConfig = cfg;
          }
          p.log("control: power-up configuration " + cfg);
          p.activateConfig();
        }
        ok();
        break;
      }
      case 0x1F: {
        StringBuilder num = new StringBuilder();
        int d;
        while ((d = need()) != '*') {
          num.append((char) d);
        }
        p.log("control: call-back number " + num + " (no modem here)");
        ok();
        break;
      }
      case '!':
        need();
        sendAck("INITPCFG", info().replace('\t', '\n'));
        ok();
        break;
      case '#':
        // the validator's verification standard: X = ISO 15415/15416
        send("****ISOX", "X");
        break;
      case '"':
        rfid((char) need());
        ok();
        break;
      default:
        if (c == '\r' || c == '\n' || (c >= 0x20 && c < 0x7F)) {
          console(c);
        } else {
          p.log("control: unknown command byte " + c);
          ok();
        }
    }
  }

  /** The printer's debug console: typed characters are echoed on .SYD, a line is answered at CR. */
  private void console(int c) {
    if (c == '\n') {
      return;
    }
    if (c != '\r') {
      consoleLine.append((char) c);
      send(".SYD", String.valueOf((char) c));
      return;
    }
    String line = consoleLine.toString().trim();
    consoleLine.setLength(0);
    String answer;
    synchronized (p) {
      switch (line) {
        case "":
          answer = "";
          break;
        case "help":
          answer = "commands: status, files, alerts, help\r\n";
          break;
        case "status":
          answer = (p.online ? "online" : "offline") + (p.menusLocked ? ", menus locked" : "") + ", power-up configuration "
              + p.powerUpConfig + ", jobs " + p.jobsPrinted + "\r\n";
          break;
        case "files":
          answer = String.join("\r\n", p.flashFiles.keySet()) + "\r\n";
          break;
        case "alerts":
          StringBuilder b = new StringBuilder();
          for (StandInPrinter.Alert a : p.alerts) {
            b.append(a.index).append(' ').append(a.description).append("\r\n");
          }
          answer = b.toString();
          break;
        default:
          answer = "unknown command: " + line + "\r\n";
      }
    }
    p.log("control: debug console '" + line + "'");
    send(".SYD", "\r\n" + answer + "> ");
  }

  private void beginSession() throws IOException {
    String pwd = readString(10);
    byte[] hostChallenge = readString(12).getBytes("ISO-8859-1");
    byte[] own = SessionChallenge.newChallenge();
    byte[] block = SessionChallenge.interleave(SessionChallenge.response(hostChallenge), own);
    p.log("control: session request, challenge sent");
    send("INITSESN", SessionChallenge.binaryAscii(block));
    byte[] answer = readString(12).getBytes("ISO-8859-1");
    ok();
    if (Arrays.equals(answer, "@@@@@@@@@@@@".getBytes("ISO-8859-1"))) {
      p.log("control: the host rejected the printer's answer");
      send("INITSESN", "9");
      return;
    }
    if (!SessionChallenge.accepts(own, answer)) {
      failedAnswers++;
      p.log("control: wrong answer to the printer's challenge (" + failedAnswers + ")");
      send("INITSESN", "9");
      return;
    }
    String result;
    synchronized (p) {
      boolean unprotected = p.password.trim().isEmpty();
      boolean other = false;
      for (ControlSession s : p.sessions) {
        if (s != this && s.open && !s.socket.isClosed()) {
          other = true;
        }
      }
      if (other) {
        result = "A";
      } else if (unprotected) {
        result = "8";
      } else if (pwd.equals(p.password)) {
        result = "3";
      } else {
        result = "4";
      }
      if (result.equals("3") || result.equals("8")) {
        open = true;
        if (!p.sessions.contains(this)) {
          p.sessions.add(this);
        }
      }
    }
    p.log("control: session open result " + result);
    if (open) {
      send("INITSESN", result + String.format("%02X%02X", p.pmaVersion, p.oemId));
    } else {
      send("INITSESN", result);
    }
  }

  private void changePassword(String newPassword) {
    String result;
    if (newPassword.chars().allMatch(ch -> ch >= 0x20 && ch < 0x7F)) {
      synchronized (p) {
        p.password = newPassword;
      }
      result = "0";
      p.log("control: password changed");
    } else {
      result = "4";
    }
    send("INITSESN", result);
    ok();
  }

  private void bel(char sub) throws IOException {
    switch (sub) {
      case 'C':
        sendAck("INITSTA1", p.attributes);
        break;
      case 'A':
        sendAck("INITELOG", errorLog());
        break;
      case 'B':
        synchronized (p) {
          p.errorLog.clear();
        }
        p.log("control: error log cleared");
        break;
      case 'U':
        cst();
        break;
      default:
        p.log("control: BEL " + sub);
    }
    ok();
  }

  private void nak() throws IOException {
    char sub = (char) need();
    switch (sub) {
      case 'R':
        sendAck("INITRFTS", "1\t1\tEPC");
        break;
      case 'L':
      case 'M':
        synchronized (p) {
          p.menusLocked = sub == 'L';
        }
        p.log("control: menus " + (sub == 'L' ? "locked" : "unlocked"));
        break;
      case 'N':
        sendAck("INITINFO", info());
        break;
      case 'A':
      case 'B':
        signatures = sub == 'A';
        p.log("control: signature analysis " + (signatures ? "on" : "off"));
        break;
      case 'H':
        synchronized (p) {
          p.compatLevels = readString(16);
        }
        p.log("control: compatibility levels " + p.compatLevels);
        break;
      case 'U':
        files((char) need());
        return;
      case 'P':
        profiler((char) need());
        break;
      default:
        p.log("control: NAK " + sub + readTail());
    }
    ok();
  }

  // ---- RFID profile ----

  private int rfidDistance = 40; // 1/10 in
  private int rfidStep = 0; // 0.05 in, 1 = 0.1 in

  /** "A the RFID settings, "B run a profile, "C dump it, "D distance and step, "E end; answers on ****RDPF, a
   * block ending with DC1. The tag sits at 1.50 in: the power a tag needs rises 8 dB an inch away from it, above
   * 30 dBm it can't be reached (U); reading needs 2 dB less than writing. */
  private void rfid(char sub) throws IOException {
    final char dc1 = 17;
    switch (sub) {
      case 'A':
        sendRfid("0," + rfidDistance + ",27,25,150,150,412,6,0,0,TMag 5.1" + dc1);
        break;
      case 'B':
        new Thread(() -> {
          sendRfid("PROF ACK");
          try {
            Thread.sleep(2000);
          } catch (InterruptedException e) {
            return;
          }
          sendRfid("RFID Profile Finished" + dc1);
        }, "rfid-profile").start();
        break;
      case 'C': {
        StringBuilder w = new StringBuilder("RFID Profile Results\nWrite Power (dBm)\n");
        StringBuilder r = new StringBuilder("Read Power (dBm)\n");
        double step = rfidStep == 0 ? 0.05 : 0.1;
        for (int i = 0; i * step <= rfidDistance / 10.0 + 1e-9; i++) {
          long need = Math.round(15 + 8 * Math.abs(i * step - 1.5));
          w.append(String.format("%.2f,%s\n", i * step, need > 30 ? "U" : Long.toString(need)));
          r.append(String.format("%.2f,%s\n", i * step, need - 2 > 30 ? "U" : Long.toString(need - 2)));
        }
        sendRfid(w.toString() + r + dc1);
        break;
      }
      case 'D': {
        String[] v = readString(12).trim().split(",");
        try {
          rfidDistance = Integer.parseInt(v[0].trim());
          rfidStep = Integer.parseInt(v[1].trim());
        } catch (RuntimeException e) {
          // keep the last settings
        }
        break;
      }
      default:
        break;
    }
    p.log("control: RFID profile command " + sub + " (distance " + rfidDistance / 10.0 + " in, step " + rfidStep + ")");
  }

  private void sendRfid(String text) {
    send("****RDPF", text);
  }

  // ---- media profiler ----

  private volatile Thread profiling;

  /** ^U P: '1'/'2' short records and byte samples, '3'/'4' long records and 2-byte samples, '0' stops. The
   * sensor feeds three labels of the set label length (one sample each 0.01 in) with 0.12 in gaps; the gap
   * reads above the gap threshold. No sample byte is SOH or STX, which would start a new stream. */
  private void profiler(char mode) {
    Thread old = profiling;
    profiling = null;
    if (old != null) {
      old.interrupt();
    }
    if (mode < '1' || mode > '4') {
      p.log("control: profiler stopped");
      return;
    }
    long gap, paperOut, length, sensor;
    synchronized (p) {
      gap = p.activeValues.getOrDefault("transcalvalue", 128L);
      paperOut = p.activeValues.getOrDefault("iTransPOThresh", 40L);
      length = Math.max(10, p.activeValues.getOrDefault("physinchlength", 400L));
      sensor = p.activeValues.getOrDefault("mediasensor", 0L);
    }
    boolean wide = mode > '2';
    int samples = (int) (3 * (length + 12));
    String info = wide
        ? String.format("%5d%5d%5d%4d%4d%02d%s0", 1023, gap * 4, paperOut * 4, samples % 10000, length % 10000, 3, "GAP")
        : String.format("%3d%3d%4d%4d%02d0", gap, paperOut, samples % 10000, length % 10000, sensor);
    p.log("control: profiler mode " + mode + ", " + samples + " samples");
    Thread t = new Thread(() -> {
      sendAck("****PRFI", info);
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      for (int i = 0; i < samples && profiling == Thread.currentThread(); i++) {
        boolean inGap = i % (length + 12) >= length;
        int v = wide ? (inGap ? 880 : 200) + i % 7 : (inGap ? 200 : 60) + i % 5;
        if (wide) {
          b.write(v >> 8);
        }
        b.write(v & 0xFF);
        if (b.size() >= 200 || i == samples - 1) {
          send("****PRFS", b.toByteArray());
          b.reset();
          try {
            Thread.sleep(20);
          } catch (InterruptedException e) {
            return;
          }
        }
      }
    }, "profiler");
    profiling = t;
    t.start();
  }

  // ---- flash files ----

  private void files(char sub) throws IOException {
    switch (sub) {
      case 'H':
      case 'A': {
        int form = Integer.parseInt(readString(3));
        StringBuilder b = new StringBuilder();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        List<StandInPrinter.FlashFile> list;
        synchronized (p) {
          list = new ArrayList<>(p.flashFiles.values());
        }
        data.write(String.format("%04d", list.size()).getBytes("ISO-8859-1"));
        for (StandInPrinter.FlashFile f : list) {
          b.setLength(0);
          if (form == 0) {
            b.append(StandInPrinter.pad(f.name, 12));
          } else {
            b.append(String.format("%02d", f.name.length())).append(f.name);
          }
          if (form == 2) {
            b.append(String.format("%08X", f.location));
          }
          b.append(String.format("%08X", f.property)).append(String.format("%08X", f.checksum & 0xFFFFFFFFL));
          if (sub == 'H') {
            b.append(String.format("%08X", f.data.length));
          }
          data.write(b.toString().getBytes("ISO-8859-1"));
          if (sub == 'A') {
            data.write(SessionChallenge.binaryAscii(f.data));
          }
        }
        sendAck("INITFILU", data.toByteArray());
        break;
      }
      case 'N':
      case 'L': {
        String name = sub == 'N' ? readString(12).trim() : readString(Integer.parseInt(readString(2)));
        if (name.startsWith("A:") || name.startsWith("B:")) {
          name = name.substring(2);
        }
        StandInPrinter.FlashFile f;
        synchronized (p) {
          f = p.flashFiles.get(name);
        }
        p.log("control: upload of file " + name + (f == null ? " (not found)" : ""));
        sendAck("INITFILU", f == null ? new byte[0] : SessionChallenge.binaryAscii(f.data));
        break;
      }
      case 'D': {
        String name = readString(Integer.parseInt(readString(2)));
        if (name.startsWith("A:") || name.startsWith("B:")) {
          name = name.substring(2);
        }
        synchronized (p) {
          StandInPrinter.FlashFile f = p.flashFiles.remove(name);
          if (f != null) {
            p.trashed += f.data.length;
          }
        }
        p.log("control: file " + name + " deleted");
        break;
      }
      case 'O':
        ok();
        synchronized (p) {
          p.trashed = 0;
        }
        p.reboot("optimize flash file system");
        return;
      case 'I': {
        long used = p.flashUsed();
        long trashed;
        synchronized (p) {
          trashed = p.trashed;
        }
        sendAck("INITFILI", String.format("%08X%08X%08X", StandInPrinter.FLASH_SIZE - used - trashed, used, trashed));
        break;
      }
      case 'C':
        cst();
        break;
      case 'P': {
        readString(12);
        cst();
        break;
      }
      default:
        p.log("control: file command " + sub + readTail());
    }
    ok();
  }

  /** The character sequence table bundle: '0' none, '1' present (unprotected) followed by its data. */
  private void cst() {
    StandInPrinter.FlashFile f;
    synchronized (p) {
      f = p.flashFiles.get("CSTFILES.ALL");
    }
    if (f == null) {
      send("INITCSTF", "0");
    } else {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      b.write('1');
      byte[] enc = SessionChallenge.binaryAscii(f.data);
      b.write(enc, 0, enc.length);
      b.write(ACK);
      send("INITCSTF", b.toByteArray());
    }
  }

  // ---- panel, speed keys ----

  private void panel() throws IOException {
    int c = need();
    if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F')) {
      key((char) c + readString(3));
      ok();
      return;
    }
    switch (c) {
      case 'I': {
        String name = readString(16).trim();
        long v;
        synchronized (p) {
          Long l = p.activeValues.get(name);
          v = l == null ? 0 : l;
          if (name.equals("bootcfg")) {
            v = p.powerUpConfig;
          }
        }
        sendAck("INITMNUI", String.format("%08X", v));
        break;
      }
      case 'M':
        sendAck("INITMNUS", menu(readString(16).trim()));
        break;
      case 'H': {
        String name = readString(16).trim();
        long v = Long.parseLong(readString(8), 16);
        synchronized (p) {
          p.activeValues.put(name, v);
        }
        p.log("control: menu " + name + " = " + v);
        p.showStatusText();
        if (name.equals("ptests") && (v == 9 || v == 11)) {
          sendVerification("QUALITY TEST " + v);
        }
        break;
      }
      case 'S': {
        need();
        int target;
        synchronized (p) {
          if (p.powerUpConfig == 0) {
            p.powerUpConfig = 1;
          }
          target = p.powerUpConfig;
          Map<String, String> cfg = p.configs.get(target);
          for (Map.Entry<String, Long> e : p.activeValues.entrySet()) {
            String rec = cfg.get(e.getKey());
            String access = rec == null ? "00" : rec.substring(9, 11);
            String type = rec == null ? ".i" : rec.substring(rec.indexOf(' ') + 1).trim();
            cfg.put(e.getKey(), (char) ('0' + target) + String.format("%08X", e.getValue()) + access + e.getKey() + " "
                + type + " ");
          }
        }
        p.log("control: active settings saved to configuration " + target);
        break;
      }
      case 'J':
        need();
        p.addAlert(3, 3, 5, 1, "FAULT: JOB ABORTED", true);
        p.showStatusText();
        break;
      case 'K':
        p.log("control: panel warning " + (char) need());
        break;
      case 'P':
        sendAck("INITMFNT", "");
        break;
      case 'R':
        sendAck("INITRULD", "");
        break;
      default:
        p.log("control: panel command " + (char) c + readTail());
    }
    ok();
  }

  /** A speed-key menu from the setting's type and values: '6' list (.e .ex .ei .a), '5' text (.x), else '2' range;
   * type, separator, title + TAB, then 8 hex fields. The printer holds no menu texts: the title is the setting's
   * name, list items are the values 0..highest held, a range runs 0..7FFFFFFF by 1. A menu of the menu table
   * answers with its own text, items and range. */
  private String menu(String name) {
    String type = "";
    long current;
    long highest;
    synchronized (p) {
      Long l = p.activeValues.get(name);
      current = l == null ? 0 : l;
      if (name.equals("bootcfg")) {
        current = p.powerUpConfig;
      }
      String[] m = MenuTable.find(name);
      if (m != null && !m[1].equals(".a")) {
        return tableMenu(m, current);
      }
      highest = current;
      for (int i = 0; i < p.configs.size(); i++) {
        String rec = p.configs.get((p.powerUpConfig + i) % p.configs.size()).get(name);
        if (rec != null) {
          if (type.isEmpty()) {
            type = rec.substring(rec.indexOf(' ') + 1).trim();
          }
          highest = Math.max(highest, p.valuesOf((p.powerUpConfig + i) % p.configs.size()).getOrDefault(name, 0L));
        }
      }
    }
    StringBuilder b = new StringBuilder();
    if (type.equals(".x")) {
      b.append("5\t").append(name).append('\t');
    } else if (type.equals(".e") || type.equals(".ex") || type.equals(".ei") || type.equals(".a")) {
      b.append("6\t").append(name).append('\t').append(String.format("%08X%08X", current, highest + 1));
      for (long i = 0; i <= highest; i++) {
        b.append(i).append('\t');
      }
    } else {
      b.append("2\t").append(name).append("%p%d\t")
          .append(String.format("%08X%08X%08X%08X%08X", current, 0, 0x7FFFFFFF, 1, 0));
    }
    p.log("control: menu " + name + " asked, type " + b.charAt(0));
    return b.toString();
  }

  private String tableMenu(String[] m, long current) {
    StringBuilder b = new StringBuilder();
    if (m[1].equals(".x")) {
      b.append("5\t").append(m[4]).append('\t');
    } else if (m[1].equals(".i")) {
      String[] n = m[3].split(" ");
      String title = m[4].replace(": ", "%p");
      b.append("2\t").append(title).append('\t').append(String.format("%08X%08X%08X%08X%08X", current,
          Long.parseLong(n[1]), Long.parseLong(n[2]), Long.parseLong(n[0]), 0));
    } else {
      String[] items = m[3].split(" ");
      b.append("6\t").append(m[4]).append('\t').append(String.format("%08X%08X", current, items.length));
      for (String item : items) {
        String[] c = MenuTable.find(item);
        b.append(c == null ? item : c[4]).append('\t');
      }
    }
    p.log("control: menu " + m[0] + " asked, type " + b.charAt(0));
    return b.toString();
  }

  /** A key press: Pause toggles online, Menu walks the active settings (Plus/Minus), Cancel leaves the menu and
   * clears faults. */
  private void key(String hex) {
    int code;
    try {
      code = Integer.parseInt(hex, 16);
    } catch (NumberFormatException e) {
      return;
    }
    p.log("control: key " + hex);
    boolean clearFaults = false;
    int online = 0; // 1 went online, -1 went offline
    synchronized (p) {
      if (code == 0xFFFF) {
        // panel enabled again
      } else if ((code & 0x0040) != 0) {
        p.online = !p.online;
        online = p.online ? 1 : -1;
      } else if ((code & 0x0001) != 0) {
        if (p.menusLocked) {
          p.lcd[1] = "MENUS LOCKED";
        } else {
          p.menuIndex = p.menuIndex < 0 ? 0 : p.menuIndex;
        }
      } else if ((code & 0x0010) != 0 && p.menuIndex >= 0) {
        p.menuIndex++;
      } else if ((code & 0x0008) != 0 && p.menuIndex > 0) {
        p.menuIndex--;
      } else if ((code & 0x0002) != 0) {
        p.menuIndex = -1;
        clearFaults = true;
      }
    }
    if (clearFaults) {
      p.clearAlerts(1);
    }
    if (online < 0) {
      p.addAlert(4, 3, 5, 22, "OFFLINE", true);
    } else if (online > 0) {
      p.clearAlerts(22);
    }
    if (!(code == 0x0001 && p.menusLocked)) {
      p.showStatusText();
    } else {
      p.pushLcd();
    }
  }

  /** Panel type, printer model, then K (keys) and L (LEDs) records, each ended by TAB; the reply ends with ACK. */
  private String keymap() {
    String[] keys = {"K0001Menu", "K0002Cancel", "K0004Enter", "K0008Minus", "K0010Plus", "K0020Feed", "K0040Pause"};
    StringBuilder b = new StringBuilder();
    b.append(p.keymapType).append(p.keymapModel);
    for (String k : keys) {
      b.append(k).append('\t');
    }
    b.append("L01Online\t");
    return b.toString();
  }

  // ---- configuration ----

  /** A record of a configuration download: cfg digit, 8 hex value, 2 hex access, name, space, type, space. */
  private void configRecord(int first) throws IOException {
    StringBuilder b = new StringBuilder();
    b.append((char) first);
    int spaces = 0;
    while (spaces < 2) {
      int c = need();
      b.append((char) c);
      if (c == ' ') {
        spaces++;
      }
    }
    String rec = b.toString();
    int cfg = first - '0';
    if (cfg < 0 || cfg > 8 || rec.length() < 12) {
      p.log("control: configuration record not understood: " + rec);
      return;
    }
    String name = rec.substring(11, rec.indexOf(' '));
    synchronized (p) {
      p.configs.get(cfg).put(name, rec);
      if (cfg == p.powerUpConfig) {
        try {
          p.activeValues.put(name, Long.parseLong(rec.substring(1, 9), 16));
        } catch (NumberFormatException e) {
          // an option name instead of a value
        }
      }
    }
  }

  private String settingsRecords() {
    StringBuilder b = new StringBuilder();
    synchronized (p) {
      for (Map<String, String> cfg : p.configs) {
        for (String rec : cfg.values()) {
          b.append(rec);
        }
      }
    }
    return b.toString();
  }

  private String configNames() {
    StringBuilder b = new StringBuilder();
    synchronized (p) {
      for (String n : p.configNames) {
        b.append(StandInPrinter.pad(n, 39));
      }
    }
    return b.toString();
  }

  /** The menu structure: the stand-in's menus, then "( tag type )" for each other setting the printer holds. */
  private String structure() {
    StringBuilder b = new StringBuilder(MenuTable.structure());
    synchronized (p) {
      java.util.Set<String> seen = new java.util.TreeSet<>();
      for (Map<String, String> cfg : p.configs) {
        for (Map.Entry<String, String> e : cfg.entrySet()) {
          if (!MenuTable.has(e.getKey()) && seen.add(e.getKey())) {
            String rec = e.getValue();
            b.append("( ").append(e.getKey()).append(' ').append(rec.substring(rec.indexOf(' ') + 1).trim()).append(" )\r\n");
          }
        }
      }
    }
    return b.toString();
  }

  /** Configuration printout as the program asks it (^E): A the active settings, B the factory configuration, C the
   * power-up one, D all held configurations, E..L the saved ones 1..8, others the printer info. */
  private String printout(char which) {
    StringBuilder b = new StringBuilder();
    synchronized (p) {
      if (which == 'A') {
        b.append("ACTIVE CONFIGURATION\n");
        for (Map.Entry<String, Long> e : p.activeValues.entrySet()) {
          b.append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
        }
      } else if (which >= 'B' && which <= 'L') {
        int from = which == 'B' ? 0 : which == 'C' ? p.powerUpConfig : which == 'D' ? 0 : which - 'D';
        int to = which == 'D' ? 8 : from;
        for (int cfg = from; cfg <= to; cfg++) {
          if (which == 'D' && p.configs.get(cfg).isEmpty()) {
            continue;
          }
          b.append(cfg == 0 ? "FACTORY CONFIGURATION" : "CONFIGURATION " + cfg + " " + p.configNames[cfg - 1]).append('\n');
          for (Map.Entry<String, Long> e : p.valuesOf(cfg).entrySet()) {
            b.append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
          }
        }
      } else {
        b.append(info().replace('\t', '\n')).append('\n');
      }
    }
    return b.toString();
  }

  private String errorLog() {
    StringBuilder b = new StringBuilder("ERROR LOG\n");
    synchronized (p) {
      for (String s : p.errorLog) {
        b.append(s).append('\n');
      }
    }
    return b.toString();
  }

  /** Printer information: tab-separated fields as the program's PrinterInfo reads them. */
  private String info() {
    long used = p.flashUsed();
    String s = String.join("\t", p.modelName, "V" + p.pmaVersion + ".0", "P/N-STANDIN", p.serialNumber, "203", "203",
        "65536", Long.toString(StandInPrinter.FLASH_SIZE / 1024), Long.toString((StandInPrinter.FLASH_SIZE - used) / 1024),
        Long.toString(used / 1024), "0", "0", "0", "0", "0", "1", "1", "0", "0", "0", "0", "0", "1", "STANDIN");
    StringBuilder b = new StringBuilder(s);
    while (b.length() < 168) {
      b.append(' ');
    }
    return b.toString();
  }
}

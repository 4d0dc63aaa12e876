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
      b.write(stream.substring(0, 4).getBytes("ISO-8859-1"));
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

  /** Job data captured on the raw port, binary-ASCII encoded. */
  void sendCaptured(byte[] data) {
    send("ENETJOBP", SessionChallenge.binaryAscii(data));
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
        sendAck("INITCFGL", "");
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
      case '"': {
        String rest = readTail();
        p.log("control: RFID profile command " + rest);
        ok();
        break;
      }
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
      case 'H':
        synchronized (p) {
          p.compatLevels = readString(16);
        }
        p.log("control: compatibility levels " + p.compatLevels);
        break;
      case 'U':
        files((char) need());
        return;
      default:
        p.log("control: NAK " + sub + readTail());
    }
    ok();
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
   * name, list items are the values 0..highest held, a range runs 0..7FFFFFFF by 1. */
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

  /** The menu structure: "( tag type )" for each setting the printer holds; no menu texts. */
  private String structure() {
    StringBuilder b = new StringBuilder();
    synchronized (p) {
      java.util.Set<String> seen = new java.util.TreeSet<>();
      for (Map<String, String> cfg : p.configs) {
        for (Map.Entry<String, String> e : cfg.entrySet()) {
          if (seen.add(e.getKey())) {
            String rec = e.getValue();
            b.append("( ").append(e.getKey()).append(' ').append(rec.substring(rec.indexOf(' ') + 1).trim()).append(" )\r\n");
          }
        }
      }
    }
    return b.toString();
  }

  /** Configuration printout: A is the active configuration, B..I the saved ones 1..8, others the printer info. */
  private String printout(char which) {
    StringBuilder b = new StringBuilder();
    synchronized (p) {
      if (which == 'A') {
        b.append("ACTIVE CONFIGURATION\n");
        for (Map.Entry<String, Long> e : p.activeValues.entrySet()) {
          b.append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
        }
      } else if (which >= 'B' && which <= 'I') {
        int cfg = which - 'A';
        b.append("CONFIGURATION ").append(cfg).append(' ').append(p.configNames[cfg - 1]).append('\n');
        for (Map.Entry<String, Long> e : p.valuesOf(cfg).entrySet()) {
          b.append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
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

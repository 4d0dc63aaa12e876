// Part of the stand-in printer (stands in for a printer's download port, TCP 3010, and raw print port,
// TCP 9100): reads flash-file images (256-byte header marked "dalviVik") into the flash file system
// and takes other data as print jobs. Under signature analysis a job ends at the host's end-of-job request
// (PTX TEST_CHK-EOJ) or the connection's end, and its checksum (CRC-32 of its bytes) goes to the sessions asking.
package standin.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

class DataPorts {
  private static final String MARK = "dalviVik";
  private static final int HEADER = 256;
  private static final Pattern END_OF_JOB = Pattern.compile("!PTX_SETUP\\s+TEST_CHK-EOJ\\s+PTX_END\\r?\\n");

  private final StandInPrinter p;

  DataPorts(StandInPrinter printer) {
    p = printer;
  }

  void download(Socket s) throws IOException {
    if (p.isRebooting()) {
      return;
    }
    byte[] data = readAll(s.getInputStream());
    p.log("download: " + data.length + " bytes");
    int files = storeImages(data);
    if (files == 0 && data.length > 0) {
      p.log("download: no flash file image in the data");
    }
    boolean wasDownloadMode;
    synchronized (p) {
      wasDownloadMode = p.downloadMode;
    }
    if (wasDownloadMode) {
      p.reboot("end of download");
    }
  }

  void raw(Socket s) throws IOException {
    byte[] data = readJobs(s.getInputStream());
    if (data.length == 0) {
      return;
    }
    if (storeImages(data) > 0) {
      return;
    }
    List<ControlSession> capturing = new ArrayList<>();
    synchronized (p) {
      p.jobsPrinted++;
      p.bytesPrinted += data.length;
      for (ControlSession cs : p.sessions) {
        if (cs.isCapturing()) {
          capturing.add(cs);
        }
      }
    }
    p.log("raw: print job of " + data.length + " bytes" + (p.online ? "" : " (held: printer offline)"));
    for (ControlSession cs : capturing) {
      cs.sendCaptured(data);
    }
    // the validator reads the label: its text is the job's first printable line
    String text = new String(data, StandardCharsets.ISO_8859_1).split("[\\r\\n]")[0].replaceAll("[^ -~]", "").trim();
    List<ControlSession> open;
    synchronized (p) {
      open = new ArrayList<>(p.sessions);
    }
    for (ControlSession cs : open) {
      cs.sendVerification(text);
    }
  }

  /** Reads the connection to its end, ending a job at each end-of-job request on the way and at the end. */
  private byte[] readJobs(InputStream in) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    StringBuilder job = new StringBuilder();
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) > 0) {
      b.write(buf, 0, n);
      job.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
      Matcher m;
      // the request may have begun in an earlier read; each is answered, an empty job with 00000000
      while ((m = END_OF_JOB.matcher(job)).find(Math.max(0, job.length() - n - 64))) {
        endJob(job.substring(0, m.start()));
        job.delete(0, m.end());
        n = job.length();
      }
    }
    if (job.length() > 0) {
      endJob(job.toString());
    }
    return b.toByteArray();
  }

  private void endJob(String job) {
    List<ControlSession> analysing = new ArrayList<>();
    synchronized (p) {
      for (ControlSession cs : p.sessions) {
        if (cs.isSignatureAnalysis()) {
          analysing.add(cs);
        }
      }
    }
    if (analysing.isEmpty()) {
      return;
    }
    CRC32 crc = new CRC32();
    crc.update(job.getBytes(StandardCharsets.ISO_8859_1));
    p.log(String.format("raw: job of %d bytes, checksum %08X", job.length(), crc.getValue()));
    for (ControlSession cs : analysing) {
      cs.sendSignature(crc.getValue());
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) > 0) {
      b.write(buf, 0, n);
    }
    return b.toByteArray();
  }

  /** Stores every flash-file image ('F') in data; program images are counted as firmware. Returns images read. */
  private int storeImages(byte[] data) {
    int pos = 0;
    int count = 0;
    while (pos + HEADER <= data.length && new String(data, pos, MARK.length(), StandardCharsets.ISO_8859_1).equals(MARK)) {
      int length = readInt(data, pos + 12);
      if (length < HEADER || pos + length > data.length) {
        length = data.length - pos;
      }
      char type = (char) data[pos + 11];
      String name = cString(data, pos + 56, 12);
      if (name.equals("longfile.nam")) {
        name = cString(data, pos + 72, 28);
      }
      long property = readInt(data, pos + 68) & 0xFFFFFFFFL;
      byte[] body = new byte[length - HEADER];
      System.arraycopy(data, pos + HEADER, body, 0, body.length);
      if (type == 'F') {
        StandInPrinter.FlashFile f = new StandInPrinter.FlashFile();
        f.name = name;
        f.property = property;
        f.checksum = readInt(data, pos + 24) & 0xFFFFFFFFL;
        f.location = data[pos + 101] == 'X' ? 1 : 0;
        f.data = body;
        synchronized (p) {
          StandInPrinter.FlashFile old = p.flashFiles.put(name, f);
          if (old != null) {
            p.trashed += old.data.length;
          }
        }
        p.log("flash file stored: " + name + " (" + body.length + " bytes)");
      } else {
        p.log("program image '" + type + "' of " + body.length + " bytes taken");
      }
      count++;
      pos += length;
    }
    return count;
  }

  private static int readInt(byte[] b, int off) {
    return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
  }

  private static String cString(byte[] b, int off, int len) {
    int end = off;
    while (end < off + len && b[end] != 0) {
      end++;
    }
    return new String(b, off, end - off, StandardCharsets.ISO_8859_1).trim();
  }
}

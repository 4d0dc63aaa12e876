package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;

/**
 * Can dispatch Barcode results to a database.  A simple buffering scheme
 * is implemented to decouple the main ODV thread from slow database writes
 * and to handle losing network connectivity.
 */
public class DatabaseLogger extends Thread {

  /**
   * A backlog file, protected by a mutex.  Source threads can append rows to
   * the backlog.  The writer thread can read-consume rows from the backlog.
   */
  static class BacklogFile {

    /**
     * Timer task that periodically compacts the backlog through the owning logger, so compaction
     * runs under the same lock as enqueue and the consumer thread.
     */
    static class ExpungeTask extends TimerTask {

      private final BacklogFile backlog;

      ExpungeTask(final BacklogFile backlog) {
        this.backlog = backlog;
      }

      @Override
      public void run() {
        this.backlog.owner.expungeBacklog();
      }
    }

    File file;

    RandomAccessFile raf;

    int recordCount;

    long readOffset;

    Timer expungeTimer;

    private final DatabaseLogger owner;

    BacklogFile(final DatabaseLogger owner) {
      this.owner = owner;
      this.file = null;
      this.raf = null;
      this.recordCount = 0;
      this.readOffset = 0;
      this.expungeTimer = new Timer();
    }

    /**
     * Opens the file, drops already disposed rows, and recounts live 'T' rows, so recordCount
     * matches the file after compaction.
     */
    void start() throws Exception {
      ensureOpen();
      compact();
      readOffset = 0;
      recordCount = countRecords();

      int expungeTime = 60;

      // The expunge period comes from ODV_BACKLOG_EXPUNGE_TIME in seconds; a non-numeric value
      // falls back to 60.
      try {
        expungeTime =
            Integer.parseInt(System.getProperty("ODV_BACKLOG_EXPUNGE_TIME",
                "60"));
      } catch (final NumberFormatException x) {
        expungeTime = 60;
      }

      // First compaction runs after one minute, then every expungeTime seconds; a period of zero
      // or less makes Timer.schedule throw.
      expungeTimer.schedule(new ExpungeTask(this), 1 * 60 * 1000,
          expungeTime * 1000);
    }

    /**
     * Cancels the timer before compacting so no expunge can run against a file that is being
     * closed; errors are ignored so shutdown always completes.
     */
    void stop() {
      expungeTimer.cancel();
      try {
        compact();
      } catch (final Exception x) {
      }
      try {
        if (raf != null) {
          raf.close();
        }
      } catch (final IOException x) {
      }
      raf = null;
      file = null;
    }

    int getRecordCount() {
      return recordCount;
    }

    /**
     * Write failures are swallowed, so a record that cannot be written is lost without notice.
     */
    void append(final Object[] params) {
      try {
        writeRecord(params);
      } catch (final Exception x) {
      }
    }

    /**
     * Counts only lines starting with 'T'; consumed lines have that byte overwritten with 'D' and
     * are skipped. An empty line would throw here.
     */
    int countRecords() throws Exception {
      int count = 0;
      ensureOpen();
      raf.seek(0); // Reset to start of file

      String line;
      while ((line = raf.readLine()) != null) {
        if (line.charAt(0) == 'T') {
          ++count;
        }
      }
      raf.seek(readOffset); // Restore original seek position

      return count;
    }

    /**
     * Returns the byte offset of the first live 'T' line, or -1 when none remain.
     */
    long findFirstRecordOffset() throws Exception {
      long offset = -1;

      ensureOpen();
      raf.seek(0); // Reset to start of file
      long prevOffset = 0;

      while (true) {
        prevOffset = raf.getFilePointer();
        final String line = raf.readLine();
        if (line == null) {
          offset = -1;
          break;
        }
        if (line.charAt(0) == 'T') {
          offset = prevOffset;
          break;
        }
      }
      raf.seek(readOffset); // Restore original seek position

      return offset;
    }

    /**
     * Record format is T:timestamp followed by tab-separated I: or S: fields. Tabs and line breaks
     * inside a value are written as spaces so parsing on read stays aligned.
     */
    void writeRecord(final Object[] params) throws Exception {
      final SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
      String buf = "T:" + formatter.format(new Date());

      for (int i = 0; i < params.length; ++i) {
        buf += "\t";
        if (params[i] instanceof Integer) {
          buf += "I:";
        } else {
          buf += "S:";
        }
        buf += String.valueOf(params[i]).replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
      }

      buf += "\n"; // Append line terminator

      ensureOpen();
      // Always appends at EOF; the consumer relies on readOffset, not the file pointer, so moving
      // the pointer here is harmless.
      raf.seek(raf.length()); // Seek to EOF
      raf.write(new String(buf).getBytes());
      recordCount += 1;
    }

    /**
     * Returns the first live record at or after readOffset without consuming it; markConsumed must
     * follow a successful insert.
     */
    Object[] readRecord() throws Exception {
      String line = null;
      ensureOpen();
      // readLineAtOffset does not advance readOffset, so a non-'T' line here would be read again
      // on every pass.
      while ((line = readLineAtOffset()) != null) {
        if (line.charAt(0) == 'T') {
          return parseRecord(line);
        }
      }
      return null;
    }

    /**
     * Token count minus one drops the T: marker, e.g. "T:ts\tI:5\tS:ab" gives {Integer 5, "ab"}.
     * The first two chars of each field are the type tag.
     */
    Object[] parseRecord(final String line) {
      Object[] params = new Object[0];
      final StringTokenizer tok = new StringTokenizer(line, "\t");
      final int fieldsEx = tok.countTokens() - 1;

      if (fieldsEx > 0) {
        params = new Object[fieldsEx];

        // Throw away the record marker
        tok.nextToken();

        for (int i = 0; i < fieldsEx; ++i) {
          final String field = tok.nextToken();
          if (field.indexOf("I:") == 0) {
            final String num = field.substring(2);
            params[i] = new Integer(num);
          } else {
            params[i] = field.substring(2);
          }
        }
      }

      return params;
    }

    /**
     * Reads the line at readOffset and leaves the pointer back at its start, leaving the line
     * unconsumed.
     */
    String readLineAtOffset() throws IOException {
      String line = null;
      if (raf.length() > readOffset) {
        raf.seek(readOffset); // Position to beginning of char
        line = raf.readLine();
        raf.seek(readOffset); // Leave at beginning of line
      }
      return line;
    }

    /**
     * Overwrites the first byte of the current line with 'D' in place, then moves readOffset past
     * it. When the last line is consumed the file is truncated to zero.
     */
    void markConsumed() throws IOException {
      if (raf.length() > readOffset) {
        raf.seek(readOffset); // Position at beginning of line
        raf.readLine(); // Skip to end-of-line
        final long pos = raf.getFilePointer();
        raf.seek(readOffset); // Position to beginning of char
        raf.write('D'); // Set it 'Disposed'

        readOffset = pos;
        raf.seek(readOffset); // Leave at beginning of line
        if (recordCount > 0) {
          recordCount -= 1;
        }
        if (readOffset == raf.length()) {
          raf.setLength(0); // Reset to beginning of file
          readOffset = 0;
          recordCount = 0;
        }
      }
    }

    /**
     * Discards the disposed prefix and resets readOffset to 0, since the first live record now
     * starts the file. When offset is 0 nothing moves.
     */
    void compact() throws Exception {
      final long offset = findFirstRecordOffset();

      if (offset < 0) {
        // No active records, so just truncate the file to save space
        raf.setLength(0); // Reset to beginning of file
        readOffset = 0;
      } else if (offset > 0) {
        discardBefore(offset);
        readOffset = 0;
      }
      raf.getFD().sync(); // Assure buffers flushed
    }

    /**
     * Copies the tail from offset into a temp file, truncates, then copies it back, so the live
     * records start at byte 0.
     */
    void discardBefore(final long offset) throws IOException {
      final File tmpFile = File.createTempFile("backlog", "odv");
      tmpFile.deleteOnExit();
      final RandomAccessFile raftmp = new RandomAccessFile(tmpFile, "rw");
      long length = raf.length() - offset;

      raf.seek(offset);
      final byte[] bytes = new byte[10000];
      while (length > 0) {
        final int bytesRead = raf.read(bytes, 0, bytes.length);
        raftmp.write(bytes, 0, bytesRead);
        length -= bytesRead;
      }

      // Reset the original file length
      raf.setLength(0);

      // Copy data back from temporary file
      raftmp.seek(0);
      int bytesRead;
      while ((bytesRead = raftmp.read(bytes, 0, bytes.length)) >= 0) {
        raf.write(bytes, 0, bytesRead);
      }
      raftmp.close();
    }

    /**
     * The OPT060401 property, unless "FALSE", keeps the backlog in backlog.odv in the working
     * directory; otherwise a temp file deleted on exit is used.
     */
    void ensureOpen() throws Exception {
      if (file == null) {
        final String debug =
            System.getProperty("OPT060401", "FALSE");

        if (!debug.equals("FALSE")) {
          file = new File("backlog.odv");
        } else {
          file = File.createTempFile("backlog", "odv");
          file.deleteOnExit(); // Automatically delete file
        }

        raf = new RandomAccessFile(file, "rw");
      }
    }
  }

  JFrame frame = null;

  Connection connection = null;

  /** Buffers rows waiting to be written to the database */
  BacklogFile backlog = new BacklogFile(this);

  /** JDBC Driver Class Name */
  String driverClassName;

  /** JDBC Database URL */
  String url;

  /** Insert statement with marks (?) in place of variable fields */
  String insertSql;

  /**
   * Never assigned in the code here, so getLastException returns null.
   */
  Exception lastException = null;

  /** JDBC Prepared Statement */
  PreparedStatement statement = null;

  /** Maps database fields to specific BarcodeReport properties */
  int[] fieldIndexes = null;

  /** Holds markings for the data fields possibly multiple times */
  boolean[] fieldMarks = null;

  FileOutputStream errorLog = null;

  boolean ready = false;

  boolean running = false;

  public DatabaseLogger(final JFrame frame) {
    this.frame = frame;
    initFields(readProperty("OdvJdbcDbFields", ""));
  }

  // ---------------------------------

  String placeholders(final String fields) {

    final StringTokenizer tk = new StringTokenizer(fields, ",");
    final int count = tk.countTokens();
    if (count <= 0) {
      return "";
    }

    String s = "?";
    for (int i = 1; i < count; ++i) {
      s = s + ",?";
    }
    return s;
  }

  /** Return a list of field names with marks removed */
  String[] splitFieldNames(final String fields) {

    final StringTokenizer tk = new StringTokenizer(fields, ",");
    final int count = tk.countTokens();
    final String[] names = new String[count];

    for (int i = 0; i < count; ++i) {
      names[i] = tk.nextToken().trim();
      names[i] = stripMarker(names[i]).trim();
    }
    return names;
  }

  String joinFieldNames(final String[] names) {
    String s = "";
    for (int i = 0; i < names.length; ++i) {
      s += names[i];
      if (i != names.length - 1) {
        s += ",";
      }
    }
    return s;
  }

  /** Return a comma-separated list of database fields in field order */
  String fieldNames() {
    final String fields = readProperty("OdvJdbcDbFields", "");
    final String[] names = splitFieldNames(fields);
    return joinFieldNames(names);
  }

  /**
   * fieldIndexes and fieldMarks stay parallel to the configured field order; an unknown name is
   * logged and keeps its negative index.
   */
  void initFields(final String fields) {
    final StringTokenizer tk = new StringTokenizer(fields, ",");
    final int count = tk.countTokens();
    fieldIndexes = new int[count];
    fieldMarks = new boolean[count];
    BarcodeReport.initPropertyIndex();

    for (int i = 0; i < count; ++i) {
      String name = tk.nextToken().trim();
      fieldMarks[i] = hasMarker(name);
      name = stripMarker(name).trim();
      fieldIndexes[i] = BarcodeReport.indexOfProperty(name.trim());
      if (fieldIndexes[i] < 0) {
        final String msg =
            "Error: Unknown database field '" + name.trim() + "'"
                + "in OdvJdbcDbFields";
        ProductFrame.appendErrorMessage(msg + '\n');
        System.out.println(msg);
      }
    }
  }

  static boolean hasMarker(final String name) {
    return name.indexOf('#') >= 0;
  }

  /**
   * A leading '#' is removed; any other '#' position removes the last character, which assumes the
   * marker is at the end.
   */
  static String stripMarker(String name) {
    final int idx = name.indexOf('#');
    if (idx >= 0) {
      if (idx == 0) {
        name = name.substring(1);
      } else {
        name = name.substring(0, name.length() - 1);
      }
    }
    return name;
  }

  public int[] getFieldIndexes() {
    return fieldIndexes;
  }

  public boolean[] getFieldMarks() {
    return fieldMarks;
  }

  /** Read a named system property and remove surrounding doublequotes. */
  String readProperty(final String name, final String dflt) {
    String value = System.getProperty(name, dflt);

    if (value.length() == 0)
     {
      return value;
    } else {
      if (value.charAt(0) == '"') {
        value = value.substring(1);
      }
      if (value.charAt(value.length() - 1) == '"') {
        value = value.substring(0, value.length() - 1);
      }
    }
    return value.toString();
  }

  public boolean isReady() {
    return ready;
  }

  /*
   * Open the backlog, load the JDBC driver and build the insert statement
   * from the field list. The connection itself is established later by the
   * consumer thread, with retry and buffering.
   */
  public boolean open() {
    try {
      backlog.start();
    } catch (final Exception x) {
      logError("Could not open backlog file, " + x);
      return false;
    }

    // Backlog is already started by the time this returns false, so the caller must still call
    // close.
    if (connection != null)
     {
      return false;
    }
    driverClassName = readProperty("OdvJdbcDriver", "");
    url = readProperty("OdvJdbcUrl", "");
    insertSql = readProperty("OdvJdbcPreparedStatement", "");
    // An explicit OdvJdbcPreparedStatement overrides the generated INSERT built from OdvJdbcDbName
    // and the field list.
    if (insertSql.length() == 0) {
      insertSql =
          "INSERT INTO " + readProperty("OdvJdbcDbName", "") + "("
              + fieldNames() + ") VALUES("
              + placeholders(readProperty("OdvJdbcDbFields", "")) + ")";
    }
    if (driverClassName.length() == 0) {
      return false;
    }

    try {
      Class.forName(driverClassName).newInstance();
    } catch (final Exception x) {
      logError(OdvPrintersFrame.resources.getString("cantLoadJdbcDriver")
          + "'" + driverClassName + "'");
      return false;
    }

    ready = true;

    return true;
  }

  /**
   * Connect to the database if possible.
   */
  boolean connect() {

    final StringBuffer prepared = new StringBuffer(4096);

    prepared.append(insertSql);

    try {
      connection = DriverManager.getConnection(url);
      statement = connection.prepareStatement(prepared.toString());
    } catch (final SQLException x) {
      logError(OdvPrintersFrame.resources
          .getString("cantConnectToJdbcDatabase") + x);
      disconnect();
      return false; // Postpone connection errors
    }
    return true; // Yahoo, we're connected now
  }

  void disconnect() {
    try {
      if (connection != null) {
        connection.close();
      }
    } catch (final SQLException x) {
    }
    connection = null;
  }

  /**
   * Always returns false. Setting running false only stops the consumer after its current pause or
   * insert.
   */
  public boolean close() {
    boolean result = false;

    running = false;

    backlog.stop();

    if (errorLog != null) {
      try {
        errorLog.close();
      } catch (final IOException x) {
      }
      errorLog = null;
    }

    disconnect();
    ready = false;

    return result;
  }

  /**
    * Add a record to the backlog queue.  Each record is one line:
    *
    * T:timestamp   Marker and timestamp (MM-dd-yyyy HH:mm:ss)
    * S:val         String
    * I:val         Integer
    *
    * with fields separated by tabs.
    */
  public void enqueue(final Object[] params) {
    synchronized (backlog) {
      backlog.append(params);
    }
  }

  public int getBacklogCount() {
    return backlog.getRecordCount();
  }

  // ---------------------------------------------

  void expungeBacklog() {
    synchronized (backlog) {
      try {
        backlog.compact();
      } catch (final Exception x) {
      }
    }
  }

  /**
   * Main consumer thread.
   */
  public void run() {
    running = true;
    int count = 0;
    Object[] record = null;
    while (running) {
      if (ensureConnected(count)) {
        if (record == null) {
          synchronized (backlog) {
            if (backlog.getRecordCount() > 0) {
              try {
                record = backlog.readRecord();
              } catch (final Exception x) {
              }
            }
          }
          // Idle wait of one second when the backlog is empty.
          if (record == null) {
            PpmUtils.pause(1000);
            // Pause as needed by sleeping cycles at the consumer thread
            continue;
          }
        }

        try {
          insertRow(record);
        } catch (final SQLException x) {
          disconnect();
          PpmUtils.pause(1000);
          // A row that fails every time blocks all rows behind it.
          continue; // Maybe check for numerous failed attempts here, and then
          // throw out the record.
        }

        // Dequeue the backlog entry and loop once again
        synchronized (backlog) {
          try {
            backlog.markConsumed();
          } catch (final Exception x) {
          }
          record = null;
        }
      } else {
        // Count failed connection attempts to throttle the retry rate
        ++count;
      }
    }
  }

  /**
   * Parameter i is bound to placeholder i+1 by type tag, so record field order must match the
   * insert statement.
   */
  void insertRow(final Object[] params) throws SQLException {
    if (params.length == 0) {
      return;
    }

    statement.clearParameters();

    for (int i = 0; i < params.length; ++i) {
      if (params[i] instanceof Integer) {
        statement.setInt(i + 1, ((Integer) params[i]).intValue());
      } else {
        statement.setString(i + 1, (String) params[i]);
      }
    }

    statement.executeUpdate();
  }

  /**
   * Reconnect if needed, waiting longer the more attempts have failed.
   */
  boolean ensureConnected(final int count) {

    if (isConnected()) {
      return true;
    }

    // Either the initial connection failed or connection was lost
    disconnect();

    // Throttle the failover rate
    if (count < 30) {
      PpmUtils.pause(1000);
    } else if (count < 120) {
      PpmUtils.pause(15000);
    } else {
      PpmUtils.pause(60000);
    }

    connect();

    PpmUtils.pause(1000); // Wait before testing connection state

    return isConnected();
  }

  /** Return true if statement and connection are not null */
  boolean isConnected() {
    return statement != null && connection != null;
  }

  Exception getLastException() {
    return lastException;
  }

  /**
   * Opens odv_db.err on first error, replacing any earlier file, and notifies the product log once
   * per open.
   */
  void logError(final String msg) {
    if (errorLog == null) {
      ProductFrame.appendErrorMessage(OdvPrintersFrame.resources.getString("extDbError")
          + '\n');
      try {
        errorLog = new FileOutputStream("odv_db.err");
      } catch (final FileNotFoundException x) {
        System.out.println("Cannot open ODV error log: " + x);
      }
    }
    try {
      SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
      final String buf =
          formatter.format(new Date()) + " " + msg + "\n";
      if (errorLog != null) {
        errorLog.write(new String(buf).getBytes());
      }

    } catch (final IOException x) {
      System.out.println("Cannot write ODV error log: " + x);
    }
  }
}

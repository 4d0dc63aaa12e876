/*
 * Records captured by the verifier frame are queued through add into a line-based backlog file,
 * and this thread's run loop drains them one at a time into a JDBC table through a single prepared
 * INSERT statement. Configuration comes from system properties, and the configured field list
 * fixes both the statement's columns and whether each value is bound as an Integer or a String.
 * open is expected to run before the thread starts, since run relies on the statement text and
 * field list it sets. The run loop, add and a periodic expunge timer share the backlog and
 * coordinate by synchronizing on it. Failed writes lead to reconnection with growing pauses and a
 * dialog that lets the user skip, retry or shut down.
 */
package com.dalvivik.pma.bvfy;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * OdvExternalDatabase, collects information from the Barcode Verifier Frame and posts it to the external database. The database
 * connection is configured through system properties (OdvJdbcDriver, OdvJdbcUrl, OdvJdbcDbName, OdvJdbcDbFields,
 * OdvJdbcPreparedStatement).
 */

public class OdvExternalDatabase extends Thread {
    JFrame parentFrame = null;
    Connection connection = null;
    Backlog backlog = new Backlog();
    String jdbcDriver;
    String jdbcUrl;
    String jdbcPreparedStatement;
    Exception lastException = null;
    PreparedStatement statement = null;
    /**
     * Parallel to the field list with Format ensured at index 0: holds the Barcode tag index of
     * each field, or a negative value when the name is unknown.
     */
    int[] propertyIndexes = null;
    /**
     * True where the field name in OdvJdbcDbFields carried a '#' marker.
     */
    boolean[] propertyInts = null;
    boolean opened = false;
    boolean running = false;
    /**
     * Static, so one instance's fieldArray call with checkForFormat clearing it affects every
     * instance; when true, addToDatabase starts reading values at data index 1, matching the
     * Format entry fieldArray prepends at index 0.
     */
    public static boolean noFormatField = true;
    /**
     * Position of Format in the configured field list; stays 0 when Format was prepended.
     */
    int formatLocation = 0;
    /**
     * Configured field names with '#' removed and no Format added; their order sets the statement
     * parameter order.
     */
    String[] userSelectedFields;

    /**
     * Names accepted for short and validation reports, after the first entry that
     * getAcceptableFields adds.
     */
    static final String[] BaseFieldNames = { "Format", "Identifier",
            "CaptureDate", "PrinterName", "PrinterAddress", "FailureCode",
            "FailureMessage", "PDF417GapFailure", "DecodeabilityFailure",
            "DefectsFailure", "PercentDecodeFailure", "QuietZoneFailure",
            "SymbolContrastFailure", "EncodationFailure", "ChecksumFailure",
            "CalibrationWarning", "OverallGradeFailure",
            "InternalDataFormatError", "ModulationFailure",
            "MinimumReflectanceFailure", "MinimumEdgeContrastFailure",
            "DisregardQuietZoneFailures", "DisregardContrastFailures" };
    final static int LONG_REPORT = 0;
    final static int SHORT_REPORT = 1;
    final static int VALIDATION_REPORT = 2;

    /**
     * Constructs OdvExernalDatabase
     * 
     * @param parent
     *            OdvPrinterFrame
     */
    public OdvExternalDatabase(JFrame parent) {
        parentFrame = parent;
        // Builds the index and int-flag arrays as soon as the object exists, so getPropertyIndexes
        // and getPropertyInts are usable before open.
        createPropertyIndexes(fieldArray(getJdbcProperty("OdvJdbcDbFields", ""),
                true));
    }

    /**
     * returns a comma-separated string with one question mark for each field
     */
    String getMatchingQuestions(String fields) {
        // Counts tokens only, so '#' markers don't matter: "A,#B,C" gives "?,?,?", and an empty
        // list gives an empty string.
        StringTokenizer tk = new StringTokenizer(fields, ",");
        int tokens = tk.countTokens();
        if (tokens <= 0) {
            return "";
        }
        String qs = "?";
        for (int i = 1; i < tokens; i++) {
            qs += ",?";
        }
        return qs;
    }

    /**
     * Splits a comma list and trims it, keeping any '#' marker; with checkForFormat set, a missing
     * "Format" is added at index 0, so "A,B" becomes {"Format","A","B"}.
     */
    String[] fieldArray(String fields, boolean checkForFormat) {
        StringTokenizer tk = new StringTokenizer(fields, ",");
        int tokens = tk.countTokens();
        String[] tempStrs = new String[tokens];
        for (int i = 0; i < tokens; i++) {
            String field = tk.nextToken().trim();
            tempStrs[i] = field.trim();
        }
        String[] strs;
        if (checkForFormat == true) {
            for (int i = 0; i < tempStrs.length; i++) {
                if (tempStrs[i].equals("Format")) {
                    // The flag is only ever cleared here, and only when Format is present; the
                    // loop stops at the first match.
                    noFormatField = false;
                    formatLocation = i;
                    break;
                }
            }
            if (noFormatField == true) {
                // Format missing: every name shifts right by one so Format sits at index 0.
                strs = new String[tempStrs.length + 1];
                strs[0] = "Format";
                for (int i = 1; i < strs.length; i++) {
                    strs[i] = tempStrs[i - 1];
                }
                return strs;
            } else {
                strs = tempStrs;
                return strs;
            }
        } else {
            strs = tempStrs;
            return strs;
        }
    }

    String commaSeparatedString(String[] strs) {
        String str = "";
        for (int i = 0; i < strs.length; i++) {
            str += strs[i];
            if (i != strs.length - 1) {
                str += ",";
            }
        }
        return str;
    }

    String getFieldsString() {
        // Yields the column list for the default INSERT, with markers removed and no Format added,
        // e.g. "A,#B" becomes "A,B".
        return commaSeparatedString(fieldArray(getJdbcProperty("OdvJdbcDbFields",
                "").replace("#", ""), false));
    }

    void createPropertyIndexes(String[] fields) {
        int tokens = fields.length;
        propertyIndexes = new int[tokens];
        propertyInts = new boolean[tokens];
        Barcode.createTagMap();
        for (int i = 0; i < tokens; i++) {
            // The flag is read before stripping, because stripModifier removes the marker it looks
            // for.
            propertyInts[i] = isIntModifier(fields[i]);
            fields[i] = stripModifier(fields[i]);
            propertyIndexes[i] = Barcode.tagToIndex(fields[i].trim());
            // An unknown name is reported in three places but kept, leaving a negative index in
            // its slot.
            if (propertyIndexes[i] < 0) {
                String errmsg = "Error: Unknown database field '"
                        + fields[i].trim() + "'" + "in OdvJdbcDbFields";
                ProductFrame.appendErrorMessage(errmsg + '\n');
                System.out.println(errmsg);
                OdvPrintersFrame.writeError(errmsg, 0);
            }
        }
    }

    static boolean isIntModifier(String field) {
        return field.indexOf('#') >= 0;
    }

    static String stripModifier(String field) {
        int index = field.indexOf('#');
        // Removes a marker at the start, or otherwise the last character; both "#Count" and
        // "Count#" become "Count".
        if (index >= 0) {
            if (index == 0) {
                field = field.substring(1);
            } else {
                field = field.substring(0, field.length() - 1);
            }
        }
        return field;
    }

    /**
     * returns a string array of properties
     * 
     * @return String[]
     */
    public String[] getPropertyTags() {
        // Unlike userSelectedFields, the result has Format at index 0 when the configuration lacks
        // it.
        return fieldArray(getJdbcProperty("OdvJdbcDbFields", "").replace("#", ""), true);
    }

    public int[] getPropertyIndexes() {
        return propertyIndexes;
    }

    public boolean[] getPropertyInts() {
        return propertyInts;
    }

    String getJdbcProperty(String id, String dft) {
        // Strips at most one double quote at each end, so a value written as "jdbc:x" with quotes
        // is used as jdbc:x; an empty value is returned at once because charAt would fail on it.
        String str = System.getProperty(id, dft);
        if (str.length() == 0) {
            return str; // no problem
        }

        // remove quotes if any around property value
        if (str.charAt(0) == '\"') {
            str = str.substring(1);
        }

        if (str.charAt(str.length() - 1) == '\"') {
            str = str.substring(0, str.length() - 1);
        }
        return str.toString();
    }

    /**
     * verifies the external database is open
     * 
     * @return boolean
     */
    public boolean isOpen() {
        return opened;
    }

    /**
     * opens the external database
     * 
     * @return boolean
     */
    public boolean open() {
        try {
            // The backlog comes first; if it cannot be opened the database is not marked open.
            backlog.open();
        } catch (Exception e) {
            OdvPrintersFrame.writeError("Could not open backlog file, " + e,
                    1);
            return false;
        }
        // With a live connection the properties are not reread and false is returned.
        if (connection != null) {
            return false;
        }
        jdbcDriver = getJdbcProperty("OdvJdbcDriver", "");
        jdbcUrl = getJdbcProperty("OdvJdbcUrl", "");
        jdbcPreparedStatement = getJdbcProperty("OdvJdbcPreparedStatement", "");

        // Without an explicit statement one is built, e.g. name T and fields "A,#B" give INSERT
        // INTO T(A,B) VALUES(?,?).
        if (jdbcPreparedStatement.length() == 0) {
            jdbcPreparedStatement = "INSERT INTO "
                    + getJdbcProperty("OdvJdbcDbName", "") + "("
                    + getFieldsString() + ") VALUES("
                    + getMatchingQuestions(getJdbcProperty("OdvJdbcDbFields",
                            "")) + ")";
        }
        userSelectedFields = fieldArray(getJdbcProperty("OdvJdbcDbFields", "").replace("#", ""),
                false);
        // No driver configured: the backlog stays open but opened remains false.
        if (jdbcDriver.length() == 0) {
            return false;
        }

        try {
            // Loading the class lets the driver register itself with DriverManager, which
            // openConnection relies on.
            Class.forName(jdbcDriver).newInstance();
        } catch (Exception E) {
            OdvPrintersFrame.writeError(OdvPrintersFrame.resources.getMessage("cantLoadJdbcDriver")
                    + "'" + jdbcDriver + "'", 1);
            return false;
        }
        opened = true;
        return true;
    }

    boolean openConnection() {
        StringBuffer sql = new StringBuffer(4096);
        sql.append(jdbcPreparedStatement);
        try {
            connection = DriverManager.getConnection(jdbcUrl);
            statement = connection.prepareStatement(sql.toString());
        } catch (SQLException E) {
            OdvPrintersFrame.writeError(OdvPrintersFrame.resources.getMessage("cantConnectToJdbcDatabase")
                    + E, 1);
            // closeConnection clears connection, so isConnected stays false and connect will try
            // again.
            closeConnection();
            return false;
        }
        return true;
    }

    /**
     * Synchronized on this object; statement is left set, but isConnected also requires a
     * connection, so clearing the connection is enough to force a reconnect.
     */
    synchronized void closeConnection() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException sqle) {
            OdvPrintersFrame.writeError(OdvPrintersFrame.resources.getMessage("cantCloseDB")
                    + sqle.getLocalizedMessage(), 1);
        }
        connection = null;
    }

    /**
     * closes the external database
     */
    public boolean close() {
        boolean retval = false;
        // Clearing running ends the run loop at its next check; the method returns false in every
        // case.
        running = false;
        backlog.close();
        closeConnection();
        opened = false;
        return retval;
    }

    /**
     * queues data from Barcode Verifier Frame for the external database
     * 
     * @param data
     *            Object[]
     */
    public void add(Object[] data) {
        // Locks the backlog so the append can't interleave with the run thread's read and delete
        // or with the expunge timer.
        synchronized (backlog) {
            backlog.add(data);
        }
    }

    /**
     * returns the number of pending backlog entries
     * 
     * @return int
     */
    public int getBacklog() {
        return backlog.size();
    }

    void expungeBacklog() {
        // Runs on the timer thread; exceptions are swallowed so the scheduled task never throws.
        synchronized (backlog) {
            try {
                backlog.expunge();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void run() {
        // Counts failed connection attempts; connect uses it to pick the pause length.
        int retries = 0;
        // Holds the record being written; it stays set across iterations so a retried write
        // resends the same record, and is cleared only after the record is deleted from the
        // backlog.
        Object[] data = null;
        running = true;
        boolean ignoreAllWriteErrors = false;
        while (running) {
            // Each pass first makes sure a connection exists; connect itself pauses, so repeated
            // failures don't spin.
            if (!connect(retries)) {
                retries++;
                continue;
            }
            if (data == null) {
                synchronized (backlog) {
                    int queued = backlog.size();
                    if (queued > 0) {
                        try {
                            // get returns the record at the backlog position without consuming it;
                            // the delete at the end of the loop consumes it.
                            data = backlog.get();
                        } catch (Exception e) {
                        }
                    }
                }
                if (data == null) {
                    // Nothing queued: waits a second before polling again.
                    PpmUtils.pause(1000);
                    continue; // check nothing pending
                }
            }
            try {
                addToDatabase(data); // add next pending entry
            } catch (SQLException se) {
                OdvPrintersFrame.writeError(OdvPrintersFrame.resources.getMessage("cantWriteToJdbcDatabase")
                        + se.getLocalizedMessage(), 1);
                // Drops the connection so the next pass reconnects before writing again.
                closeConnection();
                // Once the ignore-all choice has been made, failed records are dropped without
                // asking.
                if (!ignoreAllWriteErrors) {
                    Object[] possibleValues = {
                            OdvPrintersFrame.resources.getLabel("ignoreRecord"),
                            OdvPrintersFrame.resources.getLabel("ignoreAllSQLErrors"),
                            OdvPrintersFrame.resources.getLabel("rewrite"),
                            OdvPrintersFrame.resources.getLabel("stopAndFix") };

                    Object selectedValue = JOptionPane.showInputDialog(parentFrame,
                            OdvPrintersFrame.resources.getMessage("writeError"),
                            OdvPrintersFrame.resources.getTitle("dbWriteError"),
                            JOptionPane.ERROR_MESSAGE, null, possibleValues,
                            possibleValues[0]);

                    // Closing the dialog keeps data and skips the delete, so the same record is
                    // retried after reconnecting.
                    if (selectedValue == null) {
                        continue;
                    }
                    // The checks look for substrings in the chosen label text; a label containing
                    // "rewrite" retries the record the same way as a closed dialog.
                    if (((String) selectedValue).indexOf("rewrite") > 0) {
                        continue;
                    }
                    // A label containing "all" sets the flag and then falls through to delete this
                    // record; a choice matching none of the three substrings also falls through to
                    // the delete.
                    if (((String) selectedValue).indexOf("all") > 0) {
                        ignoreAllWriteErrors = true;
                    } else if (((String) selectedValue).indexOf("fix") > 0) {
                        int choice = JOptionPane.showConfirmDialog(parentFrame,
                                OdvPrintersFrame.resources.getMessage("checkShutdown"),
                                OdvPrintersFrame.resources.getLabel("shutdown"),
                                JOptionPane.YES_NO_OPTION);
                        // Declining the shutdown retries the record.
                        if (choice != JOptionPane.YES_OPTION) {
                            continue;
                        }
                        ((OdvPrintersFrame) parentFrame).startThread("odvStopExit");
                        // A confirmed shutdown leaves the loop without deleting the record, so it
                        // stays in the backlog.
                        break;
                    }
                }
            }
            // Reached after a successful write or an ignored failure: marks the head record
            // deleted and frees data for the next one.
            synchronized (backlog) {
                try {
                    backlog.delete();
                } catch (Exception e) {
                }
                data = null;
            }
        }
    }

    void addToDatabase(Object[] data) throws SQLException {
        int reportType = LONG_REPORT;

        // An empty array comes from split on a record with no values; nothing is written, and run
        // still deletes the record.
        if (data.length == 0) {
            return;
        }

        // Clears values left from the previous record, because the prepared statement is reused.
        statement.clearParameters();
        String strReportType = (String) data[formatLocation];
        // The type name must appear after the first character of the Format value; with no match
        // the report stays long, which accepts every field.
        if (strReportType.indexOf("Long") > 0) {
            reportType = LONG_REPORT;
        } else if (strReportType.indexOf("Short") > 0) {
            reportType = SHORT_REPORT;
        } else if (strReportType.indexOf("Validation") > 0) {
            reportType = VALIDATION_REPORT;
        }
        int index = 0;
        // Values are read from data while parameters follow userSelectedFields, which lacks the
        // prepended Format, so that slot is skipped.
        if (noFormatField) {
            index = 1;
        }
        for (int i = 0; i < userSelectedFields.length; i++) {

            // A field outside the report's accepted set still takes its parameter slot, bound to 0
            // or an empty string to match the data's type; e.g. DecodedData in a short report is
            // sent empty.
            if (dataFilter(reportType, userSelectedFields[i]) == true) {
                if (data[index] instanceof Integer) {
                    // JDBC parameters are 1-based, so field i fills parameter i + 1.
                    statement.setInt(i + 1, ((Integer) data[index]).intValue());
                } else {
                    statement.setString(i + 1, (String) data[index]);
                }
            } else {
                if (data[index] instanceof Integer) {
                    statement.setInt(i + 1, 0);
                } else {
                    statement.setString(i + 1, "");
                }
            }
            index++;
        }
        statement.executeUpdate();

    }

    boolean connect(int retries) {
        if (isConnected()) {
            return true;
        }
        // Clears any half-open state before trying again.
        closeConnection();
        // Pauses by attempt count: the first 30 attempts wait 1 s, those with retries 30 to 119
        // wait 15 s, and later ones 60 s; so the call with retries = 30 is the first to wait 15 s.
        if (retries < 30) {
            PpmUtils.pause(1 * 1000); // pause briefly at first
        } else if (retries < 120) {
            PpmUtils.pause(15 * 1000); // pause periodically
        } else {
            PpmUtils.pause(60 * 1000); // pause infrequently beyond that
        }
        openConnection();
        // A second one-second wait follows the attempt before the result is checked.
        PpmUtils.pause(1 * 1000);
        return isConnected();
    }

    boolean isConnected() {
        return statement != null && connection != null;
    }

    private String[] getAcceptableFields(int reportType) {
        // One slot more than BaseFieldNames: index 0 holds the report-specific data column, giving
        // 24 names.
        String[] acceptableFields = new String[BaseFieldNames.length + 1];
        if (reportType == SHORT_REPORT) {
            acceptableFields[0] = "Deviation";
        } else {
            acceptableFields[0] = "DecodedData";
        }
        for (int i = 1; i < acceptableFields.length; i++) {
            acceptableFields[i] = BaseFieldNames[i - 1];
        }
        return acceptableFields;
    }

    private boolean dataFilter(int reportType, String fieldName) {
        String[] acceptableFields;
        boolean isReportField = false;

        // Long reports and any unrecognised type accept every field; short and validation reports
        // accept only their list, and the two lists differ only in Deviation versus DecodedData.
        switch (reportType) {
        case LONG_REPORT:
            isReportField = true;
            break;

        case SHORT_REPORT:
            acceptableFields = getAcceptableFields(SHORT_REPORT);
            for (int i = 0; i < acceptableFields.length; i++) {
                if (acceptableFields[i].equals(fieldName)) {
                    isReportField = true;
                    break;
                }
            }
            break;

        case VALIDATION_REPORT:
            acceptableFields = getAcceptableFields(VALIDATION_REPORT);
            for (int i = 0; i < acceptableFields.length; i++) {
                if (acceptableFields[i].equals(fieldName)) {
                    isReportField = true;
                    break;
                }
            }
            break;
        default:
            isReportField = true;
            break;
        }
        return isReportField;
    }

    Exception getLastException() {
        return lastException;
    }

    /**
     * Persistent FIFO of pending records: one line per record, starting with 'T' while pending and
     * 'D' once delete has marked it; pos is the byte offset of the head record and count the
     * number of pending lines.
     */
    class Backlog {
        File file = null;
        RandomAccessFile raf = null;
        int count = 0;
        long pos = 0;
        /**
         * Runs the periodic expunge; cancelled by close.
         */
        java.util.Timer timer = new java.util.Timer();

        void open() throws Exception {
            openFile();
            // Drops deleted records at the front of the file before counting from offset 0.
            expunge();

            pos = 0;
            count = countEntries();
            int expungeInterval = 60; // default 60 seconds
            try {
                expungeInterval = Integer.parseInt(System.getProperty("ODV_BACKLOG_EXPUNGE_TIME",
                        "60"));
            } catch (NumberFormatException e) {
            }
            // The first expunge runs after 60 s, then every ODV_BACKLOG_EXPUNGE_TIME seconds; a
            // non-numeric value keeps the 60 s default.
            timer.schedule(new ExpungeTimer(), 60000, expungeInterval * 1000);
        }

        void close() {
            // Stops further scheduled expunges, then compacts once more before closing the file.
            timer.cancel();
            try {
                expunge();
            } catch (Exception e) {
            }
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
            }
            raf = null;
            file = null;
        }

        int size() {
            return count;
        }

        void add(Object[] data) {
            try {
                addToFile(data);
            } catch (Exception e) {
            }
        }

        int countEntries() throws Exception {
            int lines = 0;
            String line;

            openFile();
            // Scans from the start counting lines that begin with 'T', then seeks back to pos so
            // the read position is unchanged.
            raf.seek(0);
            while (true) {
                line = raf.readLine();
                if (line == null) {
                    break;
                }
                if (line.charAt(0) == 'T') {
                    ++lines;
                }
            }
            raf.seek(pos);
            return lines;
        }

        // returns -1 if no entries found
        long findFirstEntry() throws Exception {
            // The local pos shadows the field: it is the offset of the line being tested, while
            // this.pos is restored after the scan.
            long pos = -1;
            String line;

            openFile();
            raf.seek(0);
            while (true) {
                pos = raf.getFilePointer();
                line = raf.readLine();
                if (line == null) {
                    // End of file reached with no pending line.
                    pos = -1;
                    break;
                }
                if (line.charAt(0) == 'T') {
                    break;
                }
            }
            raf.seek(this.pos);
            return pos;
        }

        void addToFile(Object[] data) throws Exception {
            // assemble data
            String str = "T:"
                    + (new SimpleDateFormat("MM-dd-yyyy HH:mm:ss")).format(new Date());
            // Integer values, if any, are prepended with an 'I:' tag
            // This is needed to successfully restore data on reopen
            for (int i = 0; i < data.length; ++i) {
                str += '\t';
                if (data[i] instanceof Integer) {
                    str += "I:";
                } else {
                    str += "S:";
                }
                // Tabs and line breaks in values become spaces, since tab separates fields and
                // newline ends the record; e.g. {"Long report", 5} is stored as T:<time>, S:Long
                // report and I:5 joined by tabs.
                str += String.valueOf(data[i]).replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
            }
            str += '\n';

            // save entry to file
            openFile();
            // Appends at the end regardless of the read offset; read seeks back to pos before each
            // read, so the moved pointer does no harm.
            raf.seek(raf.length());
            raf.write(str.getBytes());
            ++count;
        }

        Object[] get() throws Exception {
            Object[] data = null;
            String str;

            openFile();
            while (true) {
                // read returns null when pos is at the end of the file and never advances pos
                // itself.
                str = read();
                if (str == null) {
                    break;
                }
                if ((str.charAt(0) == 'T')) {
                    break;
                }
            }
            if (str != null) {
                data = split(str);
            }
            return data;
        }

        // splits data from a single record into an object array
        Object[] split(String str) {
            Object[] data = new Object[0];
            StringTokenizer tk = new StringTokenizer(str, "\t");
            // The first token is the T: timestamp and is not a value; e.g. T:<time>, S:Long, I:5
            // yields {"Long", Integer 5}.
            int tokens = tk.countTokens() - 1;
            if (tokens > 0) {
                data = new Object[tokens];
                tk.nextToken(); // skip prepended timestamp
                for (int i = 0; i < tokens; i++) {
                    String token = tk.nextToken();
                    // check if Integer data, and if so, create an Integer value
                    if (token.indexOf("I:") == 0) {
                        // strip prepended 'I:' and convert to an Integer
                        data[i] = new Integer(token.substring(2));
                    } else {
                        // Drops the two-character S: tag.
                        data[i] = token.substring(2);
                    }
                }
            }
            return data;
        }

        String read() throws IOException {
            String str = null;

            // Reads the line at pos and seeks back, so repeated reads return the same record until
            // delete.
            if (raf.length() > pos) {
                raf.seek(pos);
                str = raf.readLine();
                raf.seek(pos);
            }
            return str;
        }

        void delete() throws IOException {
            if (raf.length() > pos) {
                raf.seek(pos);
                raf.readLine(); // move to after next newline
                long newpos = raf.getFilePointer();
                raf.seek(pos);
                // Overwrites the leading 'T' with 'D' in place, so the record is marked without
                // rewriting the file.
                raf.writeByte('D');
                pos = newpos;
                raf.seek(pos);
                if (count > 0) {
                    --count;
                }
                // Once the last record is consumed the file is emptied; e.g. with records at bytes
                // 0–40 and 40–80, the second delete moves pos to 80, equal to the length, and
                // truncates to 0.
                if (pos == raf.length()) {
                    raf.setLength(0);
                    pos = 0;
                    count = 0;
                }
            }
        }

        // Removes all leading deleted records
        void expunge() throws Exception {
            long newpos = findFirstEntry();
            // -1 means no pending record, so everything is dropped; 0 means the front is already
            // pending and nothing moves.
            if (newpos < 0) {
                raf.setLength(0);
                pos = 0;
            } else if (newpos > 0) {
                shrink(newpos);
                pos = 0;
            }
            // Forces the compacted contents to disk.
            raf.getFD().sync();
        }

        // Removes data up to (but not including) pos
        void shrink(long pos) throws IOException {
            // Copies the bytes from pos to the end into a temporary file, truncates this file and
            // copies them back, so the first pending record then starts at offset 0.
            File newFile = File.createTempFile("backlog", "odv");
            newFile.deleteOnExit();
            RandomAccessFile newRaf = new RandomAccessFile(newFile, "rw");
            long len = raf.length() - pos;
            raf.seek(pos);
            byte buf[] = new byte[10000];
            int bytes;
            while (len > 0) {
                bytes = raf.read(buf, 0, buf.length);
                newRaf.write(buf, 0, bytes);
                len -= bytes;
            }
            raf.setLength(0);
            newRaf.seek(0);
            while (true) {
                bytes = newRaf.read(buf, 0, buf.length);
                if (bytes < 0) {
                    break;
                }
                raf.write(buf, 0, bytes);
            }
            newRaf.close();
        }

        void openFile() throws Exception {
            if (file == null) {
                // Unless OPT060401 is set to something other than FALSE, a temporary file deleted
                // on exit is used, so the backlog doesn't outlive the process; otherwise
                // backlog.odv in the working directory persists and open counts its leftover
                // records.
                if (System.getProperty("OPT060401", "FALSE").equals("FALSE")) {
                    file = File.createTempFile("backlog", "odv");
                    file.deleteOnExit();
                } else {
                    file = new File("backlog.odv");
                }
                raf = new RandomAccessFile(file, "rw");
            }
        }

        class ExpungeTimer extends java.util.TimerTask {
            @Override
            public void run() {
                expungeBacklog();
            }
        }
    }
}

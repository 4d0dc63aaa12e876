package com.dalvivik.pma.barcode;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;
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
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class JdbcBacklogWriter extends Thread {

   JFrame frame          = null;


   Connection           connection    = null;
   BacklogStore         backlog       = new BacklogStore();
   String               driverClass;
   String               jdbcUrl;
   String               insertSql;
   Exception            lastError     = null;
   PreparedStatement    statement     = null;
   int [ ]              fieldIndexes  = null;
   boolean [ ]          fieldHashed   = null;


   boolean              ready         = false;
   boolean              running       = false;
   public static boolean formatFirst  = true;
   int                  formatIndex   = 0;
   String [ ]           fieldNames;


   // Fields that apply to the short and validation formats, after the leading data field.
   static final String[] knownFields = { "Format",
                                   "Identifier",
                                   "CaptureDate",
                                   "PrinterName",
                                   "PrinterAddress",
                                   "FailureCode",
                                   "FailureMessage",
                                   "PDF417GapFailure",
                                   "DecodeabilityFailure",
                                   "DefectsFailure",
                                   "PercentDecodeFailure",
                                   "QuietZoneFailure",
                                   "SymbolContrastFailure",
                                   "EncodationFailure",
                                   "ChecksumFailure",
                                   "CalibrationWarning",
                                   "OverallGradeFailure",
                                   "InternalDataFormatError",
                                   "ModulationFailure",
                                   "MinimumReflectanceFailure",
                                   "MinimumEdgeContrastFailure",
                                   "DisregardQuietZoneFailures",
                                   "DisregardContrastFailures" };


   // Form modes corresponding to the possibilities of the 'Format' value of a record.
   static final int      modeLong       = 0;
   static final int      modeShort      = 1;
   static final int      modeValidation = 2;


   /**
    * Constructor.
    *
    * @param frame  parent frame used for dialogs.
    */
   public JdbcBacklogWriter(JFrame frame){
      this.frame = frame;

      // Parsing with addFormat true sets formatFirst and formatIndex, which writeRecord depends
      // on.
      bindFields(parseFields(
            getSystemProperty("OdvJdbcDbFields", ""), true));
   }


   /**
    * Generate a placeholder list for the SQL statement that corresponds to the number of
    * occurrences of comma-separated fields.
    *
    * E.g. ?,?,?,?,?,?,?,?,?
    *
    * @param fieldlist an unparsed, comma-separated field list
    * @return string of placeholders corresponding to number of fields
    */
   String makePlaceholders(String fieldlist){
      StringTokenizer tok = new StringTokenizer(fieldlist, ",");
      int n = tok.countTokens();

      if ( n <= 0 ){
         return "";
      }

      String out;
      out = "?";
      for ( int i = 1; i < n; i++ ){
         out += ",?";
      }
      return out;
   }


   /**
    * Parses a comma-separated list of fields into a String array
    *
    * @param fieldlist     comma-separated list
    * @param addFormat     add 'Format' field if not present
    * @return String array of field names
    */
   String[] parseFields(String fieldlist, boolean addFormat){
      StringTokenizer tok = new StringTokenizer(fieldlist, ",");
      int n = tok.countTokens();
      String[] fields = new String[n];

      for ( int i = 0; i < n; i++ ){
         fields[i] = tok.nextToken().trim();

         // Remove hashes
         fields[i] = stripHash(fields[i]).trim();
      }

      // Lists without the added "Format" feed the INSERT column list and fieldNames.
      if ( !addFormat ){
         // If the list has been requested without the Format, leave now.
         return fields;
      }




      /*
       * We absolutely require the 'Format' field to be in the list. If it's not, we
       * will add it as the first field; formatFirst then stays set so we can
       * increment the index when reading them from the backlog file.
       */
      for ( int i = 0; i < fields.length; i++ ){
         // The first exact match wins, and its position is remembered as formatIndex.
         if ( fields[i].equals("Format") ){
            // formatFirst is static, so the result of the last parse applies to every instance;
            // once a list containing "Format" is parsed it stays false.
            formatFirst = false;
            formatIndex = i;
            break;
         }
      }

      // Special case where no Format present
      if ( formatFirst ){

         // Shift everything back and insert 'Format' at front
         String[] newfields = new String[fields.length + 1];
         newfields[0] = "Format";
         for ( int i = 1; i < newfields.length; i++ ){
            newfields[i] = fields[i - 1];
         }
         return newfields;
      }

      return fields;
   }


   /**
    * Join a list of Strings into a comma-separated string.
    *
    * @param fields holding the Strings to join
    * @return a comma-separated string of the joined strings
    */
   String joinFields(String[] fields){
      String out = "";

      for ( int i = 0; i < fields.length; i++ ){
         out += fields[i];
         if ( i != fields.length - 1 ){
            out += ",";
         }
      }
      return out;
   }


   /**
    * Parses and returns the user-specified field  list from the OdvJdbcDbFields system property.
    *
    * @return comma-separated field list
    */
   String fieldList(){
      return joinFields(parseFields(getSystemProperty("OdvJdbcDbFields", ""), false));
   }




   /**
    * Binds the user-specified list of fields to corresponding property indexes and stores
    * them in fieldIndexes.
    *
    * @param fields String array of user's required fields
    */
   void bindFields(String [ ] fields ){
      final int len = fields.length;
      fieldIndexes = new int [len];
      fieldHashed = new boolean [len];

      // Initializes the property tables.
      BarcodeReport.initPropertyTables();

      for ( int i = 0; i < len; i++ ){
         fieldHashed[ i ] = hasHash(fields[ i ]);
         fields[ i ] = stripHash(fields[ i ]);
         // An unknown name gets a negative index and is only reported; binding continues with the
         // remaining fields.
         fieldIndexes[i] = BarcodeReport.indexOfProperty(fields[i].trim());

         if (fieldIndexes[i] < 0) {
            String message = "Error: Unknown database field '" + fields[i].trim() + "'" +
               "in OdvJdbcDbFields";

            ProductFrame.appendErrorMessage(message + '\n');
            System.out.println(message);

            OdvPrintersFrame.writeError(message, 0);
         }
      }
   }






    /**
    * Returns true if s contains a '#' character.
    *
    * @param s a String
    * @return    true if s contains a '#' character.
    */
   static boolean hasHash( String s ){
      return (s.indexOf('#') >= 0);
   }


   /**
    * Removes a leading '#', or the last character when a '#' appears elsewhere.
    *
    * @param s a String
    * @return    copy of 's' without the hash marker.
    */
   static String stripHash( String s ){
      // A '#' at the front is removed; a '#' anywhere else removes the last character, so "Name#"
      // becomes "Name" but "Na#me" becomes "Na#m".
      final int i = s.indexOf('#');
      if ( i >= 0 ){
         if (i == 0) {
           s = s.substring( 1 );
         }
         else {
           s = s.substring( 0, s.length()-1 );
         }

      }
      return s;
   }




   /**
    * Returns the list of fields as an array of Strings obtained by parsing
    * the CSV string in the ODV system property.
    *
    * @return    array of Strings.
    */
   public String[] getFieldNames(){
      return parseFields(getSystemProperty("OdvJdbcDbFields", ""), true);
   }




   /**
    * Returns the list of fields as an array of integers holding the
    * property indexes of the fields.
    *
    * @return    array of integers.
    */
   public int[] getFieldIndexes(){
      return fieldIndexes;
   }




   /**
    * Returns the array of boolean flags (one per field) representing
    * hash status for fields in getFieldNames.
    *
    * @return the array of boolean flags.
    */
   public boolean[] getFieldFlags(){
      return fieldHashed;
   }




   /**
    * Get system property with the given name.
    *
    * @param name name of property to return
    * @param def  default value of property
    * @return value of property specified with 'name' else the default.
    */
   String getSystemProperty(String name, String def){

      // Read the system property (e.g. -DOdvJdbcDbFields=...)
      String out = System.getProperty(name, def);

      // Remove quotes
      if ( out.length() == 0 ){ // Nothing to unquote
         return out;
      }
      // One surrounding double quote is removed from each end independently; a lone '"' becomes
      // empty.
      if ( out.charAt(0) == '"' ){
         out = out.substring(1);
      }
      if ( out.charAt(out.length() - 1) == '"' ){
         out = out.substring(0, out.length() - 1);
      }
      return out.toString();
   }




   /**
    * True if the connection is ready to commence insertions.
    *
    * @return true if the connection is ready.
    */
   public boolean isReady(){
      return ready;
   }





   /**
    * Opens the backlog, builds the insert statement and loads the JDBC driver.
    *
    * @return true if success, else false.
    */
   public boolean open(){
      // Open the backlog file
      try {
         backlog.open();
      }
      catch (Exception ex) {
         OdvPrintersFrame.writeError("Could not open backlog file, " + ex, 1);
         return false;
      }

      // The backlog is opened before this check, so a second call with an existing connection
      // reopens and recompacts it and then returns false.
      if ( connection != null ){
         return false;
      }

      driverClass = getSystemProperty("OdvJdbcDriver", "");
      jdbcUrl = getSystemProperty("OdvJdbcUrl", "");

      insertSql = getSystemProperty("OdvJdbcPreparedStatement", "");

      if ( insertSql.length() == 0 ){
         // Placeholders are counted from the raw field list, so they match the column list only
         // while "Format" is not prepended.
         insertSql = "INSERT INTO " + getSystemProperty("OdvJdbcDbName", "") + "(" +
                  fieldList() + ") VALUES(" + makePlaceholders(getSystemProperty("OdvJdbcDbFields", ""))
                  + ")";
      }

      fieldNames = parseFields(getSystemProperty("OdvJdbcDbFields", ""), false);

      // Driver Class is required
      if ( driverClass.length() == 0 ){
         return false;
      }

      // Try driver class
      try {
         Class.forName(driverClass).newInstance();
      }
      catch (Exception ex) {
         OdvPrintersFrame.writeError(OdvPrintersFrame.resources.getMessage("cantLoadJdbcDriver") +
                  "'" + driverClass + "'", 1);
         return false;
      }

      ready = true;
      return true;
   }




   /**
    * Database connection logic separated from open()
    */
   boolean connect(){
      // Prepare the insert statement built in open()
      StringBuffer buf = new StringBuffer(4096);

      buf.append(insertSql);

      try {

         // Obtain results of DriverManager.get connection as a Connection object.
         connection = DriverManager.getConnection(jdbcUrl);

         statement = connection.prepareStatement(buf.toString());
         return true;
      }

      // Handle SQLExceptions thrown from DriverManager.getConnection method
      catch (SQLException ex) {
         OdvPrintersFrame.writeError(OdvPrintersFrame.resources.getMessage("cantConnectToJdbcDatabase") +
                  ex, 1);
         closeConnection();
      }
      return false;
   }




   /**
    * Attempts to disconnect from database.
    */
   synchronized void closeConnection(){
      try {
         if ( connection != null ){
            connection.close();
         }
      }

      // Handle SQLExceptions
      catch (SQLException ex) {
         OdvPrintersFrame.writeError(OdvPrintersFrame.resources.getMessage("cantCloseDB") +
                  ex.getLocalizedMessage(), 1);
      }
      connection = null;
   }




   /**
    * Disconnect from the database if connected.
    *
    * @return always false.
    */
   public boolean disconnect(){
      final boolean connected = false;
      running = false;

      // Close the backlog storage
      backlog.close();

      closeConnection();
      ready = false;

      return connected;
   }




   /**
    * Add the given array of Objects to the backlog.
    *
    * @param fields  Objects to add to the backlog.
    */
   public void enqueue( Object [ ] fields ){
      synchronized ( backlog ){
         backlog.append(fields);
      }
   }



   /**
    * Return the number of records in the backlog.
    *
    * @return the number of records in the backlog.
    */
   public int backlogCount(){
      return backlog.getPendingCount();
   }




   /**
    * Runs on the timer thread, so it locks the backlog to keep compaction from changing offsets
    * while run() reads or marks a record; failures are ignored.
    */
   void expungeBacklog(){
      synchronized ( backlog ){
         try {
            backlog.compactBacklog();
         }
         catch (Exception ex) {
         }
      }
   }




   /**
    * Monitors the backlog for incoming events and writes them to the database. If the
    * connection is not available the current record is kept and the thread will
    * sleep whilst waiting for the connection to become ready.
    */
   public void run(){
      int retryCount = 0;
      Object[] record = null;

      running = true;
      boolean ignoreAllErrors = false;
      while ( running ) {
         // retryCount is never reset in this loop, so after 120 connection failures in total every
         // later reconnect waits 60 s.
         if (! ensureConnection(retryCount)) {

            // we didn't have a valid connection, so increment the retry count and check
            // again
            retryCount++;
            continue;
         }

         // we have a valid connection
         if (record == null) {

            // no current record, so fetch the next one if available.
            synchronized ( backlog ){
               if ( backlog.getPendingCount() > 0 ){
                  try {
                     record = backlog.readRecord();
                  }
                  catch (Exception ex) {
                  }
               }
            }

            if (record == null) {

               // no record to write, so sleep a sec and keep checking
               PpmUtils.pause(1000);
               continue;
            }
         }

         try {
            writeRecord(record);
         }
         catch (SQLException ex) {
            OdvPrintersFrame.writeError(OdvPrintersFrame.resources.getMessage("cantWriteToJdbcDatabase") +
                     ex.getLocalizedMessage(), 1);
            // Drops the connection so the next pass reconnects before writing again.
            closeConnection();

            if (! ignoreAllErrors) {
               Object[] msg = { OdvPrintersFrame.resources.getLabel("ignoreRecord"),
                        OdvPrintersFrame.resources.getLabel("ignoreAllSQLErrors"),
                        OdvPrintersFrame.resources.getLabel("rewrite"),
                        OdvPrintersFrame.resources.getLabel("stopAndFix") };

               Object result = JOptionPane.showInputDialog(frame,
                        OdvPrintersFrame.resources.getMessage("writeError"),
                        OdvPrintersFrame.resources.getTitle("dbWriteError"), JOptionPane.ERROR_MESSAGE,
                        null, msg, msg[0]);

               // Possible options: ignoreRecord, ignoreAllSQLErrors, rewrite, stopAndFix

               if (result == null || ((String)result).indexOf("rewrite") > 0) {

                  // cancelled or rewrite: continue so we stay on the currently failed record and
                  // try again
                  continue;
               }
               else if (((String)result).indexOf("all") > 0) {
                  ignoreAllErrors = true;
               }
               else if (((String)result).indexOf("fix") > 0) {

                  // ask for confirmation
                  int confirm = JOptionPane.showConfirmDialog(frame, OdvPrintersFrame.resources.getMessage("checkShutdown"),
                           OdvPrintersFrame.resources.getLabel("shutdown"), JOptionPane.YES_NO_OPTION);

                  // if user does not confirm, continue with current record
                  if (confirm != JOptionPane.YES_OPTION) {
                     continue;
                  }
                  else {

                     // shutdown
                     ((OdvPrintersFrame)frame).startThread("odvStopExit");
                     break;
                  }
               }
            }
         }

         // the record was written or its error was ignored,
         // so mark consumed and pull another record
         synchronized ( backlog ){
            try {
               backlog.markConsumed();
            }
            catch (Exception ex) {
            }

            record = null;
         }
      }
   }




   /**
    * Writes a single record to the database. The fields are derived from the current
    * fieldNames list and the record's format.
    *
    * @param data array of Object representing field values of the record to write.
    */
   void writeRecord(final Object[] data) throws SQLException {
      int mode = modeLong;

      if (data.length == 0) {
        return;
      }

      statement.clearParameters();
      // formatIndex is set only when the field list names "Format"; when "Format" was prepended,
      // formatFirst is true, formatIndex stays 0, and data[0] holds the format.
      String format = (String)data[formatIndex];

      // indexOf(...) > 0 requires the word after the first character, so a format string that
      // starts with "Long", "Short" or "Validation" falls through to modeLong.
      if (format.indexOf("Long") > 0) {
         mode = modeLong;
      }
      else if (format.indexOf("Short") > 0) {
         mode = modeShort;
      }
      else if (format.indexOf("Validation") > 0) {
         mode = modeValidation;
      }

      int inc = 0;

      // When "Format" was prepended, the record carries it as element 0, so values for the
      // configured fields start at data[1].
      if (formatFirst) {
         inc = 1;
      }

      for (int i = 0; i < fieldNames.length; i++) {
         if (fieldApplies(mode, fieldNames[i])) {
            if (data[inc] instanceof Integer) {
               statement.setInt((i+1), ((Integer)data[inc]).intValue());
            }
            else {
               statement.setString((i+1), (String)data[inc]);
            }
         }
         else {
            if (data[inc] instanceof Integer) {
               statement.setInt((i+1), 0);
            }
            else {
               statement.setString((i+1), "");
            }
         }

         inc++;
      }
      statement.executeUpdate();
   }




   /**
    * Ensures a valid database connection, increasing sleep intervals if not.
    */
   boolean ensureConnection(int retryCount){
      boolean connected = isConnected();
      if (! connected) {
         closeConnection();

         // evolving backoff: wait 1 second for the first 30 retries, 15 seconds
         // up to 120 retries, then 60 seconds after that.

         if (retryCount < 30) {
            PpmUtils.pause(1000);
         }
         else if (retryCount < 120) {
            PpmUtils.pause(15000);
         }
         else {
            PpmUtils.pause(60000);
         }

         connect();
         PpmUtils.pause(1000);
         connected = isConnected();
      }
      return connected;
   }




   /**
    * Indicate if JDBC is connected.
    *
    * @return true if connected otherwise false.
    */
   boolean isConnected(){
      return (statement != null && connection != null);
   }




   /**
    * Returns the array of known fields for the given mode, led by the
    * mode's data field.
    *
    * @return the array of known fields.
    */
   private String[] knownFieldNames(int mode) {
      String [] names = new String[knownFields.length+1];

      if (mode == modeShort) {
         names[0] = "Deviation";
      }
      else {
         names[0] = "DecodedData";
      }

      for (int i = 1; i < names.length; i++) {
         names[i] = knownFields[i-1];
      }

      return names;
   }





   /**
    * Returns true if a given field applies to a specific form from the point of view of
    * filling the database.
    *
    * @param form to check.
    * @param field name of field to check.
    */
   private boolean fieldApplies(final int form, final String field) {
      String [] names = null;
      boolean found = false;

      switch (form) {
        case modeLong:
          found = true;
          break;

        case modeShort:
          names = knownFieldNames(form);

          for (int i = 0; i < names.length; i++) {
            if (names[i].equals(field)) {
               found = true;
               break;
            }
          }
          break;

        case modeValidation:
          names = knownFieldNames(form);
          for (int i = 0; i < names.length; i++) {
            if (names[i].equals(field)) {
               found = true;
               break;
            }
          }
          break;

        default:
          found = true;
          break;

      }
      return found;
   }



   /**
    * Retrieve the last exception thrown in a database operation.
    *
    * @return the last exception thrown in a database operation.
    */
   Exception getLastError(){
      return lastError;
   }





   class BacklogStore {

      /**
       * Unwritten records file.
       */
      File                 backlogFile   = null;


      /**
       * Storage for unwritten records file.
       */
      RandomAccessFile     backlogStream = null;


      /**
       * Number of unprocessed records in the stream.
       */
      int                  pendingCount = 0;

      /**
       * Current read offset within the file.
       */
      long                 readOffset = 0;

      /**
       * Timer used to periodically trigger expunge of backlog.
       */
      Timer                expungeTimer = new Timer();


      /**
       * Construct BacklogStore
       */
      public BacklogStore(){}


      /**
       * Open backlog store.
       */
      void open() throws Exception {
         ensureOpen();

         compactBacklog();

         // Set read offset to 0 - aka read from beginning
         readOffset = 0;

         // Count pending records
         pendingCount = countRecords();


         // Start a timer to clear out the file when necessary

         // initial delay of 1 minute, then perform the action every ODV_BACKLOG_EXPUNGE_TIME secs (default 60)
         int expungeTime = 60;
         try {
            expungeTime = Integer.parseInt(System.getProperty("ODV_BACKLOG_EXPUNGE_TIME", "60"));
         }
         catch (NumberFormatException ex) {
         }

         // The first expunge runs after 60 s and then repeats every expungeTime seconds; a
         // non-numeric property keeps the default of 60.
         expungeTimer.schedule(new ExpungeTask(), 60000, expungeTime * 1000);
      }


      /**
       * Close backlog store.
       */
      void close(){
         // A Timer cannot be scheduled again after cancel, so this store cannot be reopened after
         // close.
         expungeTimer.cancel();

         try {
            compactBacklog();
         }
         catch (Exception ex) {
         }

         try {
            if ( backlogStream != null ){
               backlogStream.close();
            }
         }
         catch (IOException ex) {
         }
         backlogStream = null;
         backlogFile = null;
      }


      /**
       * Returns the number of unprocessed records remaining in the backlog.
       *
       * @return number of unprocessed entries.
       */
      int getPendingCount(){
         return pendingCount;
      }


      /**
       * Writes the field values to the backlog file.
       *
       * @param fields   Object array of field values
       */
      void append( Object [ ] fields ){
         try {
            writeRecordBytes(fields);
         }
         catch (Exception ex) {}
      }


      /**
       * Counts and returns the number of valid records in the backlog.
       *
       * @return number of valid records.
       */
      int countRecords() throws Exception {
         int count = 0;
         ensureOpen();

         backlogStream.seek(0);

         String line = null;

         while ( (line = backlogStream.readLine()) != null ){
            // readLine returns an empty string for a blank line, and charAt(0) then throws; this
            // method and findFirstRecord assume every line has at least one character.
            if ( line.charAt(0) == 'T' ){
               ++count;
            }
         }

         // Restores the shared file pointer to the read offset, because counting moved it to the
         // end of the file.
         backlogStream.seek(readOffset);
         return count;
      }


      /**
       * This method searches for the first 'T' record in the backlog.
       *
       * @return offset into the file, else -1 if no more records.
       */
      long findFirstRecord() throws Exception {
         long recOffset = -1L;
         ensureOpen();

         backlogStream.seek(0);

         String line = null;

         do {
            recOffset = backlogStream.getFilePointer();
            line = backlogStream.readLine();
            if ( line == null ){
               recOffset = -1L;
               break;
            }
         } while ( line.charAt( 0 ) != 'T' );

         backlogStream.seek(readOffset);

         return recOffset;
      }


      /**
       * Writes a record to the backlog queue file.
       *
       * @param fields   array of objects representing the record.
       */
      void writeRecordBytes(Object[] fields) throws Exception {
         // Record line: "T:" plus the timestamp, then one tab-prefixed tagged value per field,
         // then a newline, e.g. "T:01-31-2000 10:00:00\tS:abc\tI:3".
         String buf = "T:" +
                      new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(new Date());

         for ( int i = 0; i < fields.length; i++ ){
            buf += '\t';

            if ( fields[i] instanceof Integer ){
               buf += "I:";
            }
            else {
               buf += "S:";
            }
            buf += String.valueOf(fields[i]).replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
         }
         buf += '\n';

         ensureOpen();
         // Appending always seeks to the end first, since the shared read position may sit
         // anywhere inside the file after a read or a mark.
         backlogStream.seek( backlogStream.length() );
         backlogStream.write( (new String(buf)).getBytes() );

         ++pendingCount;
      }


      /**
       * Reads the next record and returns the data in an object array.
       *
       * @return next data array, else null if unavailable.
       */
      Object[] readRecord() throws Exception {
         Object [ ] fields = null;

         ensureOpen();

         String line = null;

         while ( (line = readNextLine()) != null) {
            if ( line.charAt(0) != 'T' ){
               continue;
            }

            fields = parseRecord(line);

            break;
         }
         return fields;
      }


      /**
       * Parses a data record from the backlog and returns the data as an object array.
       *
       * @param line     line of data to parse.
       * @return object array of data fields.
       */
      Object[] parseRecord(String line){
         Object [ ] fields = new Object[0];
         StringTokenizer tokens = new StringTokenizer(line, "\t");

         // The first tab-separated token is the "T:" timestamp, so it is skipped and only the
         // tokens after it become values; a line with no tabs yields an empty array.
         int count = tokens.countTokens() - 1;
         if ( count > 0 ){
            fields = new Object[count];
            tokens.nextToken();

            for ( int i = 0; i < count; i++ ){
               String field = tokens.nextToken();

               // Values are tagged "I:" for Integer and "S:" for anything else; both tags are two
               // characters long, so substring(2) drops the tag in either case.
               if ( field.indexOf("I:") == 0 ){
                  fields[i] = new Integer(field.substring(2));
               }
               else {
                  fields[i] = field.substring(2);
               }
            }
         }
         return fields;
      }


      /**
       * Returns the line at the read offset without advancing it, or null if not available.
       *
       * @return next record, else null if unavailable.
       */
      String readNextLine() throws IOException {
         String line = null;
         if ( backlogStream.length() > readOffset ){
            backlogStream.seek(readOffset);

            line = backlogStream.readLine();

            // The pointer is sent back to the read offset so the line is not consumed; only
            // markConsumed advances readOffset.
            backlogStream.seek(readOffset);
         }
         return line;
      }


      /**
       * Marks the current file pointer as processed and relocates it at the next record.
       */
      void markConsumed() throws IOException {
         if ( backlogStream.length() > readOffset ){
            backlogStream.seek(readOffset);

            // Read line so we can count record
            backlogStream.readLine();

            // Get current file pointer
            long offs = backlogStream.getFilePointer();

            // Go back to where we started and write D
            backlogStream.seek(readOffset);
            // Overwriting only the leading 'T' with 'D' keeps the line length, so later offsets
            // stay valid; every reader skips lines that do not start with 'T'.
            backlogStream.write('D');

            // Restore to where we left off with new read offset
            readOffset = offs;
            backlogStream.seek(readOffset);

            // Decrement pending records
            if ( pendingCount > 0 ){
               --pendingCount;
            }

            // Clear file if we've hit end and everything prior is marked D
            if ( readOffset == backlogStream.length() ){
               backlogStream.setLength(0);

               readOffset = 0;
               pendingCount = 0;
            }
         }
      }


      /**
       * This method locates the offset for the first unprocessed element and copies
       * everything from there to the end of the queue file. If there are no unprocessed
       * records, the queue file will be set to zero length.
       */
      void compactBacklog() throws Exception {
         // A negative offset means no 'T' line remains, so the file is truncated; an offset of 0
         // means the file already starts with a pending record and is left as it is.
         long offs = findFirstRecord();
         if ( offs < 0 ){
            // No more records to copy
            backlogStream.setLength(0);
            readOffset = 0;
         }
         else if ( offs > 0 ){
            copyTail(offs);
            readOffset = 0;
         }
         // Syncing forces the rewritten or truncated backlog to disk so the file matches the
         // pending count if the process stops.
         backlogStream.getFD().sync();
      }


      /**
       * Copies all data from the specified offset to the end of the file and truncates
       * the file to zero bytes, then re-writes the tail portion back to the file.
       *
       * @param offs offset marking location of data to keep.
       */
      void copyTail(long offs) throws IOException {
         File tmpFile = File.createTempFile( "backlog", "odv" );
         tmpFile.deleteOnExit();

         RandomAccessFile tmpFileStream = new RandomAccessFile( tmpFile, "rw" );

         long len = backlogStream.length();

         len -= offs;

         backlogStream.seek(offs);
         int mx = 10000;
         byte b[] = new byte[mx];

         // The read count n is subtracted from len; if read returns -1 before len reaches zero,
         // the write call gets a negative length and fails.
         while ( len > 0 ){
            int n = backlogStream.read(b, 0, b.length);

            tmpFileStream.write(b, 0, n);
            len -= n;
         }

         // Truncate the backlog file
         backlogStream.setLength(0);
         tmpFileStream.seek(0);

         int count;
         // Copying back stops only when read returns -1 at the end of the temporary file.
         while ( ( count = tmpFileStream.read( b, 0, b.length ) ) >= 0 ){
            backlogStream.write( b, 0, count );
         }
         tmpFileStream.close();
      }


      /**
       * Ensures that the file backlog file is open and ready for use.
       */
      void ensureOpen() throws Exception {
         if ( backlogFile == null ){
            // When OPT060401 is set to anything other than "FALSE", a fixed "backlog.odv" in the
            // working directory is used and kept after exit; otherwise a temporary file is deleted
            // on exit.
            if (!System.getProperty("OPT060401", "FALSE").equals("FALSE") ) {
              backlogFile = new File( "backlog.odv" );
            }
            else {
              backlogFile = File.createTempFile( "backlog", "odv" );
              backlogFile.deleteOnExit();
            }

            backlogStream = new RandomAccessFile( backlogFile, "rw" );
         }
      }


      /**
       * This class is a timer task that executes the expungeBacklog method.
       *
       */
      class ExpungeTask
         extends TimerTask {

         public ExpungeTask(){
         }


         /**
          * Body of timer task.
          */
         public void run(){
            expungeBacklog();
         }
      }
   }
}

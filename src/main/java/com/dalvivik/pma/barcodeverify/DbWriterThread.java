package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.JFrame;

/**
* This thread is responsible for writing barcode data to a JDBC external
* database.
*/
public class DbWriterThread extends Thread {
  // Parent frame.
  JFrame frame = null;

  // Data to write to the Odv database.
  LinkedList pendingRows = new LinkedList();

  // Our JDBC connection.
  Connection connection = null;

  // Our JDBC settings.
  String driverClass, jdbcUrl, insertSql;

  Exception lastError = null;

  // A parsed SQL statement designed to insert a record into
  // the database.
  PreparedStatement statement = null;

  // ODV database field indexes.
  int[] columnIndexes = null;

  // Parallel to <columnIndexes> above, indicates those columns
  // whose names are marked with a pound sign.
  boolean[] columnHashed = null;

  // Any of our JDBC errors will be written to this file.
  FileOutputStream errorLog = null;

  // True if the driver has been loaded.
  boolean ready = false;


  /**************************************************************************
  * Primary constructor; stores parent frame and loads JDBC configuration
  * data.
  */
  public DbWriterThread( JFrame parent )
  {
    // Column indexes are resolved once here; a later change to OdvJdbcDbFields has no effect on
    // getColumnIndexes() until a new writer is built.
    frame = parent;
    String fields = getUnquotedProperty( "OdvJdbcDbFields", "" );
    loadColumns( fields );
  }

  /**************************************************************************
  * Returns a comma-separated list of question marks ('?'), one for each
  * comma-delimited substring in the supplied string.
  */
  String placeholders( String csv )
  {
    StringTokenizer st = new StringTokenizer( csv, "," );
    int intFields = st.countTokens();

    // With no fields the result is "", giving "VALUES()" in the generated insert.
    if ( intFields <= 0 )
      return "";

    // Example: "a,b,#c" has three tokens and yields "?,?,?".
    String s = "?";
    for ( int i = 1; i < intFields; i++ )
    {
      s += ",?";
    }

    return s;
  }

  /**************************************************************************
  * Breaks a string of comma-separated entries into a String array.
  */
  String[] splitColumnNames( String csv )
  {
    String sColumnNames[];

    // Parse the list of field names.
    StringTokenizer st = new StringTokenizer( csv, "," );
    int intFields = st.countTokens();

    sColumnNames = new String[intFields];
    for ( int i = 0; i < intFields; i++ )
    {
      // The marker is stripped after the first trim, so " #name " becomes "name"; the second trim
      // removes space between the marker and the name.
      sColumnNames[i] = stripHashMarker(st.nextToken().trim()).trim();
    }

    return sColumnNames;
  }

  /**************************************************************************
  * Jions the entries in the supplied array into a string of comma-separated
  * entries.
  */
  String joinNames( String[] sColumnNames )
  {
    String sOutput = "";

    for ( int i = 0; i < sColumnNames.length; i++ )
    {
      sOutput += sColumnNames[i];
      if ( i != sColumnNames.length - 1 )
      {
        sOutput += ",";
      }
    }
    return sOutput;
  }

  /**************************************************************************
  * Reads a string of comma-separated substrings from the system properties
  * and returns a string with the substrings re-assembled in the same order
  * and with the same delimiters, without pound signs.
  */
  String buildColumnList()
  {
    String registry = getUnquotedProperty( "OdvJdbcDbFields", "" );
    String[] columnNames = splitColumnNames( registry );
    return joinNames( columnNames );
  }

  /**************************************************************************
  * Parse the supplied string of comma-separated substrings and store them
  * in the member variables.
  */
  void loadColumns( String csv )
  {
    // Parse the list of field names.
    StringTokenizer st = new StringTokenizer( csv, "," );
    int intFields = st.countTokens();
    columnIndexes = new int[intFields];
    columnHashed = new boolean[intFields];
    // Field names must be initialised before indexOfProperty() can resolve them.
    BarcodeReport.initPropertyIndex();

    for ( int i = 0; i < intFields; i++ )
    {
      String token = st.nextToken().trim();
      // The flag is taken from the raw token so it stays at the same position as the index in
      // columnIndexes.
      columnHashed[i] = hasHashMarker( token );
      String field = stripHashMarker( token );
      columnIndexes[i] = BarcodeReport.indexOfProperty( field.trim() );
    }
  }

  /**************************************************************************
  * Returns true if the supplied string contains a pound sign.
  */
  static boolean hasHashMarker( String sColumnName )
  {
    return sColumnName.indexOf( '#' ) >= 0;
  }

  /**************************************************************************
  * If the supplied string contains a pound sign, it is stripped from the
  * string.  The string should begin or end with the pound sign.
  */
  static String stripHashMarker( String sColumnName )
  {
    int i = sColumnName.indexOf( '#' );
    if ( i >= 0 )
    {
      // A leading '#' drops the first character; any other position drops the last character,
      // whatever it is, so "na#me" becomes "na#m".
      if ( i == 0 )
      {
        sColumnName = sColumnName.substring( 1 );
      }
      else
      {
        sColumnName = sColumnName.substring( 0, sColumnName.length() - 1 );
      }
    }

    return sColumnName;
  }

  /**************************************************************************
  * Returns the barcode data field indexes to be used with a
  * BarcodeRecord::getField() function call.
  */
  public int[] getColumnIndexes()
  {
    return columnIndexes;
  }

  /**************************************************************************
  * Returns an array indicating the columns that were marked with a pound
  * sign.
  */
  public boolean[] getColumnHashed()
  {
    return columnHashed;
  }

  /**************************************************************************
  * Retrieves a string system property, strips leading and trailing quotes
  * and returns it.  The string should normally begin and end with a quote.
  */
  String getUnquotedProperty( String sPropertyName, String sDefaultValue )
  {
    String s = System.getProperty( sPropertyName, sDefaultValue );
    // An empty value returns early so that charAt(0) is never called on it.
    if ( s.length() == 0 )
      return s;

    if ( s.charAt( 0 ) == '"' )
      s = s.substring( 1 );

    // A value that was a single quote is empty after the first strip, and charAt(-1) then throws
    // StringIndexOutOfBoundsException.
    if ( s.charAt( s.length() - 1 ) == '"' )
      s = s.substring( 0, s.length() - 1 );

    return s.toString();
  }

  /**************************************************************************
  * True if this external database connection is ready to accept data packets
  * to write to the database.
  */
  public boolean isReady()
  {
    return ready;
  }

  /**************************************************************************
  * Instantiate the JDBC class using the values retrieved from the system
  * properties, and prepare the ODV statement required by the specified JDBC
  * database.
  */
  public boolean loadDriver()
  {
    // If we're already connected, then there's nothing to do.
    if ( connection != null )
      return false;

    // Get our JDBC information from the system properties.
    driverClass = getUnquotedProperty( "OdvJdbcDriver", "" );
    // The URL and SQL are only read here; connect() uses whatever this method last stored.
    jdbcUrl = getUnquotedProperty( "OdvJdbcUrl", "" );
    insertSql = getUnquotedProperty( "OdvJdbcPreparedStatement", "" );

    // If the PreparedStatement was not supplied, build the SQL statement
    // from the database name and field names.
    if ( insertSql.length() == 0 )
    {
      // Example: OdvJdbcDbName "scans" with fields "#a,b" gives "INSERT INTO scans(a,b)
      // VALUES(?,?)".
      insertSql = "INSERT INTO " + getUnquotedProperty( "OdvJdbcDbName", "" )
          + "(" + buildColumnList() + ") VALUES("
          + placeholders( getUnquotedProperty( "OdvJdbcDbFields", "" ) ) + ")";
    }

    // If the JDBC driver class name was not provided, log an error and
    // stop trying.
    if ( driverClass.length() == 0 )
    {
      logError( "No driver class specified." );
      return false;
    }

    // Load the JDBC driver.
    try
    {
      // Loading the class lets the driver register itself with DriverManager, which connect()
      // depends on.
      Class.forName( driverClass ).newInstance();
    }
    catch ( Exception e )
    {
      logError( OdvPrintersFrame.resources.getMessage( "cantLoadJdbcDriver" )
          + "'" + driverClass + "'" );
      return false;
    }

    // No connection is opened here; run() opens one through connect() on its first retry.
    ready = true;
    return true;
  }

  /**************************************************************************
  * Connect to the configured JDBC database.
  */
  boolean connect()
  {
    StringBuffer sb = new StringBuffer( 4096 );

    sb.append( insertSql );

    // Establish a JDBC connection to the specified database.  The driver was
    // previously loaded by loadDriver().
    try
    {
      connection = DriverManager.getConnection( jdbcUrl );
      // If preparing fails the exception is caught below and the connection is closed again, so
      // statement and connection are not left half set up.
      statement = connection.prepareStatement( sb.toString() );
      return true;
    }
    catch ( SQLException e )
    {
      logError( OdvPrintersFrame.resources.getMessage( "cantConnectToJdbcDatabase" ) + e );
      disconnect();
      return false;
    }
  }

  /**************************************************************************
  * Disconnect from the configured JDBC database.
  */
  void disconnect()
  {
    try
    {
      if ( connection != null )
        connection.close();
    }
    catch ( SQLException e )
    {
      /* nop */
    }
    // The reference is cleared even when close() fails, so run() will reconnect instead of reusing
    // it.
    connection = null;
  }

  /**************************************************************************
  * Shut down the logging, close the file, and disconnect from the database.
  * Afterwards <ready> is false.
  */
  public boolean closeErrorLog()
  {
    // The result is always false.
    boolean b = false;

    if ( errorLog != null )
    {
      try
      {
        errorLog.close();
      }
      catch ( IOException e )
      {
        /* nop */
      }
      errorLog = null;
    }

    disconnect();
    ready = false;

    return b;
  }

  /**************************************************************************
  * Adds a row to the queue of pending data to be written to the database.
  */
  public void enqueue( Object[] row )
  {
    synchronized ( pendingRows )
    {
      // Rows are added at the head and taken from the tail in run(), so they are written in
      // arrival order.
      pendingRows.addFirst( row );
    }
  }

  /**************************************************************************
  * Returns the number queued packets that have not yet been written to
  * the database.
  */
  public int pendingCount()
  {
    // Read without the queue lock, so the count may already be stale when the caller uses it.
    return pendingRows.size();
  }

  /**************************************************************************
  * Wait for queued data, pull it from the queue, write it to the database.
  */
  public void run()
  {
    int count = 0;    // number of failed retries
    while ( true )
    {
      Object[] row = null;

      synchronized ( pendingRows )
      {
        // Only the removal happens under the lock; the database write below runs unlocked so
        // enqueue() is not blocked by it.
        if ( pendingRows.size() > 0 )
          row = (Object[]) pendingRows.removeLast();
      }

      if ( row == null )
      {
        try
        {
          Thread.sleep( 1000 );
        }
        catch ( InterruptedException e )
        {
          /* nop */
        }
        continue;
      }

      int fields = row.length;
      // An empty row is dropped without any write.
      if ( fields <= 0 )
        continue;

      // Retry until the row is written or rejected for its data, reconnecting
      // after each other failure with increasing delays.
      while ( true )
      {
        // Both checks are needed because disconnect() clears the connection but leaves the old
        // statement set.
        if ( statement != null && connection != null )
        {
          try
          {
            statement.clearParameters();
            for ( int i = 0; i < fields; i++ )
            {
              // Parameters are bound by position, so row element i must match the i-th placeholder
              // in the insert.
              if ( row[i] instanceof Integer )
              {
                this.statement.setInt( i + 1, ( (Integer) row[i] ).intValue() );
              }
              else
              {
                // Any element that is not an Integer is cast to String; other types throw
                // ClassCastException, which is not caught here and ends the thread.
                this.statement.setString( i + 1, (String) row[i] );
              }
            }
            statement.executeUpdate();
            // A success resets the back-off, so the next failure starts again at one-second waits.
            count = 0;
            break;
          }
          catch ( SQLException e )
          {
            logError( e.toString() );
            String state = e.getSQLState();
            // Data exceptions (class 22) and constraint violations (class 23) fail again on every
            // retry, so the row is dropped and the queue moves on.
            if ( state != null && ( state.startsWith( "22" ) || state.startsWith( "23" ) ) )
            {
              count = 0;
              break;
            }
          }
        }
        disconnect();
        // Back-off: 30 retries at 1 s, then 90 at 15 s, then 60 s for as long as it keeps failing;
        // the row is dropped only when its data is rejected.
        if ( count < 30 )
        {
          PpmUtils.pause( 1000 );                         // 1000 ms
          count++;
        }
        else if ( count < 120 )
        {
          PpmUtils.pause( 15000 );                        // 15000 ms
          count++;
        }
        else
          PpmUtils.pause( 60000 );                        // 60000 ms
        connect();
        // This pause comes after each reconnect attempt, on top of the back-off delay.
        PpmUtils.pause( 1000 );
      }
    }
  }

  Exception getLastError()
  {
    return lastError;
  }

  /**************************************************************************
  * Write the supplied error string into the database error log.
  */
  void logError( String msg )
  {
    if ( errorLog == null )
    {
      // The user is told only once, when the log file is first opened; later errors go to the file
      // alone.
      ProductFrame.appendErrorMessage( OdvPrintersFrame.resources.getMessage( "extDbError" ) + '\n' );
      try
      {
        // The file is opened without append, so each run replaces the previous log.
        errorLog = new FileOutputStream( "odv_db.err" );
      }
      catch ( FileNotFoundException e )
      {
        System.out.println( "Cannot open ODV error log: " + e );
      }
    }

    try
    {
      SimpleDateFormat logDateFormat = new SimpleDateFormat( "MM-dd-yyyy HH:mm:ss" );
      String timestamp = logDateFormat.format( new java.util.Date() );
      // If the file could not be opened, the message is dropped after the console notice.
      if ( errorLog != null )
        errorLog.write( new String( timestamp + " " + msg + "\n" ).getBytes() );
    }
    catch ( IOException e )
    {
      System.out.println( "Cannot write ODV error log: " + e );
    }
  }
}

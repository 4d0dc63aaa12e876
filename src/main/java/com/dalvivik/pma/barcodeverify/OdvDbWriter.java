package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import com.dalvivik.pma.products.ProductFrame;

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
 * Writes ODV result entries into a Database of the customer's choice.
 *
 * If not using the custom prepared statement option, the entries are inserted in the order specified in the field list
 * This string can optionally use the <B>#</B> to indicate a non-string field type (for example INT, SMALLINT, NUMERIC)
 *
 * <UL>
 * <LI>Example: #id, name, value -- "id" is an integer, while "name" and "value" are strings)
 * </UL>
 * <P>Without a custom prepared statement, insert statements are of the form: "Insert into <TABLE> (field list) values(value list)"
 */
public class OdvDbWriter extends Thread
{
    Connection connection = null; //the database connection
    String driverClass; //name of the driver class
    String jdbcUrl; //the name of the jdbc url
    String sqlTemplate; //the insert statement we must build from the fields
    Exception lastError = null;
    PreparedStatement statement = null;
  int[] propertyIndexes = null;
  boolean[] propertyInts = null;
  FileOutputStream errorLog = null;

  /**
   * Returns a system property with one leading and one trailing double quote removed. An empty
   * value is returned as is, so the charAt calls never see an empty string.
   */
  String getSystemProperty( String prop,
                            String deflt ) {

    String propStr = System.getProperty(prop, deflt);
    if( propStr.length() == 0 )
      return propStr;
    // We should remove any quotes if present
    if( propStr.charAt(0) == '\"' )
      propStr = propStr.substring(1);
    // A value of a single quote character is empty after the first strip, and this charAt then
    // throws StringIndexOutOfBoundsException.
    if( propStr.charAt(propStr.length() - 1) == '\"' )
      propStr = propStr.substring(0, propStr.length() - 1);
    return propStr.toString();
  }

  /**
   * Field indexes and integer flags are built here from OdvJdbcDbFields, before any connection is
   * made, so hosts can read them while the database is still closed.
   */
  public OdvDbWriter(JFrame frame) {

    this.frame = frame;
    // Create the initial list
    initProperties( getSystemProperty( "OdvJdbcDbFields", ""));
  }

  public boolean isOpen() {
    return connection != null;
  }

  /**
   * Returns true only when closing the connection threw. Clearing connection also ends the run
   * loop after its current pass.
   */
  public boolean close() {
    boolean res;

    // close the error log file if any
    if( errorLog != null ) {
      try {
        errorLog.close();
      }
      catch( IOException ioe ) {
      }
      errorLog = null;
    }

    // Now deal with the connection
    if( connection == null )
      return false;
    // The error log is closed first, so a later logError call reopens and truncates odv_db.err.
    try {
      connection.close();
      res = false;
    }
    catch( Exception ex ) {
      res = true;
    }
    connection = null;
    return res;
  }

  /**
   * Returns true when the connection was attempted and failed. Returns false on success, when
   * already connected, or when no driver is configured.
   */
  public boolean connect() {

    if( connection != null )
      return false;
    //ok we can proceed
    // First fetch the connection objects
    driverClass = getSystemProperty("OdvJdbcDriver", "");
    jdbcUrl = getSystemProperty("OdvJdbcUrl", "");
    // Now construct the insert statement
    sqlTemplate = getSystemProperty("OdvJdbcPreparedStatement", "");
    // With no custom statement, the columns come from the stripped field names and there is one
    // placeholder per comma token. For example "#id, name" gives "INSERT INTO t(id,name)
    // VALUES(?,?)".
    if (sqlTemplate.length() == 0) {
      sqlTemplate = ( new StringBuffer()).append("INSERT INTO ").
          append(getSystemProperty("OdvJdbcDbName", "")).append("(").
          append(getFieldList()).append(") VALUES(").
          append(makePlaceholders( getSystemProperty( "OdvJdbcDbFields", "")
                                    )).append(")").toString();
    }
    if (driverClass.length() == 0) {
      return false;
    }
    //load the driver class
    try {
      // Creating an instance forces the driver class to load, so it can register with
      // DriverManager.
      Class.forName(driverClass).newInstance();
    }
    catch (Exception ex) {
      logError((new StringBuffer()).append(
          OdvPrintersFrame.resources.getMessage("cantLoadJdbcDriver")).append('\'').
               append(driverClass).append('\'').toString());
      return true;
    }
    //connect to the jdbc library
    StringBuffer ps = new StringBuffer(4096);
    ps.append(sqlTemplate);
    try {
      connection = DriverManager.getConnection(jdbcUrl);
      statement = connection.prepareStatement(ps.toString());
      // The worker thread starts only after the statement is prepared. A Thread can be started
      // once, so a second connect after close fails and the connection is closed again.
      this.start();
    }
    catch (IllegalThreadStateException _ex) {
      logError( (new StringBuffer()).append(
          OdvPrintersFrame.resources.getMessage("cantConnectToJdbcDatabase"))
               .append(_ex).toString() );
      close();
      return true;
    }
    catch (SQLException _ex) {
      logError( (new StringBuffer()).append(
          OdvPrintersFrame.resources.getMessage("cantConnectToJdbcDatabase"))
               .append(_ex).toString() );
      close();
      return true;
    }
    return false;
  }

  /**
   * Rows are dropped while disconnected. New rows go to the head and run takes them from the tail,
   * so rows are written in arrival order.
   */
  public void enqueue(Object rowarray[]) {

      if(connection == null)
          return;
      synchronized(pendingRows) {
          pendingRows.addFirst(rowarray);
      }
  }

  /**
   * Reads the size outside the lock, so the count is only approximate.
   */
  public int getBacklog() {
  
      return pendingRows.size();
  }

  Exception getLastError() {

      return lastError;
  }

  @Override
  public void run() {
      // Polls the queue once per second while idle. A failed row is logged and skipped, never
      // retried.
      while (connection != null) {
          Object values[] = null;
          synchronized (pendingRows) {
              if (pendingRows.size() > 0) {
                  values = (Object[]) pendingRows.removeLast();
              }
          }
          int rowsize;
          if (values == null) {
              try {
                  Thread.sleep(1000L); // to not starve others if no new entries
              }
              catch (InterruptedException _ex) {

              }
          }
          else if ( (rowsize = values.length) > 0) {
              try {
                  statement.clearParameters();
                  for (int j = 0; j < rowsize; j++) {
                      // Parameters are bound by position, so element j maps to placeholder j+1.
                      // Any value that is not an Integer is cast to String, and a value of another
                      // type throws ClassCastException.
                      if (values[j] instanceof Integer)
                          statement.setInt(j + 1, (Integer) values[j]);
                      else {
                          statement.setString(j + 1, (String) values[j]);
                      }
                  }
                  statement.executeUpdate();
              }
              catch (SQLException ex) {
                  logError(ex.toString());
              }
          }
      }
  }

  /**
   * Appends a timestamped line to odv_db.err. The file is truncated when it is first opened. If it
   * cannot be opened, the line is lost and only printed to the console.
   */
  void logError( String err ) {

    if( errorLog == null ) {
      // Log the error and the timestamp in a file called odv_db.err
      ProductFrame.appendErrorMessage((new StringBuffer()).append(
          OdvPrintersFrame.resources.getMessage("extDbError")).append('\n').toString());
      try {
        errorLog = new FileOutputStream( "odv_db.err");
      }
      catch( FileNotFoundException fe ) {
        System.out.println( (new StringBuffer()).
                            append("Cannot open ODV error log: ").
                            append(fe).toString());
      }
    }
    try {
      SimpleDateFormat dateFormat = new SimpleDateFormat(
          "MM-dd-yyyy HH:mm:ss");
      String date = dateFormat.format(new Date());
      err = date + " " + err + "\n";
      byte[] bArray = new String( err).getBytes();
      // The log may not have been opened
      if( errorLog != null )
        errorLog.write( bArray );
    }
    catch( IOException ie ) {
      System.out.println( (new StringBuffer()).
                          append("Cannot write ODV error log: ").
                          append(ie).toString());
    }
  }

  // Return a list of ?,?,? . If the string is empty, return the empty string
  String makePlaceholders( String values ) {
    // StringTokenizer skips empty tokens, so "a,,b" counts as 2 and gives "?,?".
    int tok = ( new StringTokenizer( values, ",")).countTokens();
    if( tok <= 0 )
      return "";
    String res = "?";
    for( int i = 1; i < tok; i++ )
      res = ( new StringBuffer()).append( res ).append( ",?" ).toString();
    return res;
  }

  // Parse the field names into a Strings array. Each name is stripped from the
  // trailing or leading '#' sign
  String[] parseFieldNames( String fieldNames ) {
    // Uses the same tokenizing as makePlaceholders, so the column count always matches the
    // placeholder count.
    StringTokenizer fieldsTok = new StringTokenizer( fieldNames, "," );
    int nelem = fieldsTok.countTokens();
    String[] res = new String[ nelem];
    for( int i = 0; i < nelem; i++ ) {
      String tok = fieldsTok.nextToken().trim();
      tok = stripHashMarker( tok );
      res[i] = tok.trim();
    }
    return res;
  }

  String joinFields( String[] names ) {

    String res = "";
    for( int i = 0; i < names.length; i++ ) {
      res = ( new StringBuffer()).append( res ).append( names[i]).toString();
      if( i != names.length -1 ) {
        res = ( new StringBuffer()).append( res ).append(",").toString();
      }
    }
    return res;
  }

  // Returns the list of all the fields (without trailing or leading '#' sign
  // separated by commas, and without trailing spaces.
  String getFieldList() {
    String[] names = parseFieldNames( getSystemProperty( "OdvJdbcDbFields", ""));
    return joinFields( names );
  }

  // Parse the prop list and initialize the vector containing the numeric
  // indexes.
  void initProperties( String params ) {

    // The arrays are indexed by field position, in the same order as the insert's columns.
    StringTokenizer tok = new StringTokenizer( params, "," );
    int count = tok.countTokens();
    propertyIndexes = new int[ count];
    propertyInts = new boolean[ count];
    // Make sure the BarcodeReport property indexes are initialized
    BarcodeReport.initPropertyIndex();
    for( int i = 0; i < count; i++ ) {
      String token = tok.nextToken().trim();
      propertyInts[ i ] = hasHashMarker( token);
      token = stripHashMarker( token);
      propertyIndexes[i] = BarcodeReport.indexOfProperty( token.trim());
    }
  }

  // Whether the str has a # sign to indicate that the field is an integer.
  // It can be either at the beginning or end
  static boolean hasHashMarker( String str ) {
    if( str.indexOf( '#' ) >= 0 )
      return true;
    return false;
  }


  // Strip any part of the string containing the # sign. Do not strip
  // intermediate signs, only trailing and leading are considered
  static String stripHashMarker( String str ) {
    // A marker at position 0 drops the first character. Any other marker position drops the last
    // character, even if the marker is in the middle.
    int idx = str.indexOf( '#');
    if( idx >= 0 ) {
      if( idx == 0 )
        str = str.substring( idx + 1);
      else
        str = str.substring( 0, str.length() - 1 );
    }
    return str;
  }

  // Returns the BarcodeReport index of each configured field
  public int[] getPropertyIndexes() {
    return propertyIndexes;
  }

  // Returns for each configured field whether it is an integer field
  public boolean[] getPropertyInts() {
    return propertyInts;
  }

      // Pending rows, each an Object array; access is synchronized on the list
      LinkedList pendingRows = new LinkedList();
      JFrame frame = null;
}

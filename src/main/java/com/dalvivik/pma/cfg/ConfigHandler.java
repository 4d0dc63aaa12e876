package com.dalvivik.pma.cfg;

import com.dalvivik.pma.ctrlport.PortReaderThread;
import com.dalvivik.pma.ctrlport.OutputSink;
import com.dalvivik.pma.printer.PrinterListener;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.util.ByteDecoder;
import com.dalvivik.pma.util.PpmUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////////////
/**
 *
 * The ConfigurationHandler class is used to obtain configurations,
 * names, validation status, etc.
 */
public class ConfigHandler implements OutputSink, PrinterListener
{
  /** 
   * Size of the header preceding the configuration entries.
   */
  public static final int HEADER_SIZE = 320; 

  /**
   * Every field below is shared between the thread that sends a request and the threads that
   * deliver responses through append2.
   */
  private PrinterConnection connection;
  private int                bytesReceived  = 0;
  private boolean            fBusy          = false;
  private boolean            fCancel        = false;
  private byte []            contents       = null;
  private byte []            cfgNames       = null;
  private ByteArrayOutputStream dataStream  = new ByteArrayOutputStream( 1024); 
  private ByteArrayOutputStream nameStream  = new ByteArrayOutputStream( 1024); 
  private ByteDecoder        listStream     = new ByteDecoder();
  private Object             context        = null;


  /**
   *
   * Constructor
   */
  public ConfigHandler( PrinterConnection connection)
  {
    this.connection = connection;
  }
  
  public ConfigHandler( PrinterConnection connection, Object context)
  {
    this.connection = connection;
    this.context = context;
  }

  /**
   *
   * This method is required to implement the OutputSink interface.
   * @param name        the name of the PA command related to this data.
   * */
  public void markDone( String name)
  {
  }

  /**
   *
   * This method is required to implement the OutputSink interface.
   * It receives responses from the PrinterConnection object.
   *
   * Depending on the name, different methods are used to decode
   * the incoming data.
   * 
   * @param name - the name of the PA command related to this data.
   * @param tmp  - the actual received data.
   */
  public void append2( String name, byte[] tmp)
  {
    // INITCFGN responses fill cfgNames, INITCFGL responses are decoded through listStream, and
    // every other command fills contents.
    if (name.equals("INITCFGN"))
    {
      // Data can arrive in several pieces; the result is published only once the ACK byte ends the
      // stream, and the stream is then reset for the next request.
      if (handleStreamData( tmp, nameStream))
      {
        cfgNames = nameStream.toByteArray();
        nameStream.reset();
      }
    }
    else if (name.equals("INITCFGL"))
    {
      if (handleStreamData(tmp,  listStream))
        contents = listStream.getDecoded();
    }
    else
    {
      if (handleStreamData( tmp, dataStream))
      {
        contents = dataStream.toByteArray();
        dataStream.reset();
      }
    }
    
    // This counts the whole chunk, including the terminator and any bytes after it.
    bytesReceived += tmp.length;
  }

  /**
   *
   * This method is used to examine a  byte array for a termination sequence and,
   * if the termination sequence is not found, write it to an OutputStream.
   * @param inputBytes the array of bytes
   * @param outStream  the output stream to write to.
   */

  private boolean handleStreamData( byte inputBytes[], OutputStream outStream)
  {
    // Bytes after the first ACK in a chunk are dropped.
    for ( int ix = 0; ix < inputBytes.length;)
    {
      byte ch = inputBytes[ ix++];
      // Look for an ACK terminator.
      if (ch == 6)
      {
        return true;  // we're done
      }
      // Otherwise, dump the input to a stream.
      else
      {
        try
        {

          outStream.write( ch);
        }
        catch( IOException ex)
        {
          System.out.println ( "ConfigurationHandler.handleStreamData (byte [] , OutputStream) - \n" + ex);
        }
      }
    }
    return false;
  }

  /**
   *
   * This method is used to set the owner of this ConfigurationHandler
   */
  public void setConnection( PrinterConnection connection)
  {
    this.connection = connection;   
  }

  /**
   * This method is used to get the owner of this ConfigurationHandler.
   */
  public PrinterConnection getTarget()
  {
    return connection;
  }

  /**
   *
   * This method is used to request the configuration names
   * and waits for the data to be received or the operation to be cancelled.
   */
  private void requestConfigNames()
  {

    // The names listener is started before INITCFGV is sent so the reply cannot arrive first.
    PortReaderThread cmdThread = new PortReaderThread( this, "INITCFGN");
    cmdThread.start();

    cfgNames = null;
    // sendRequest blocks until contents arrives, then this loop waits for the names as well; both
    // waits end early on cancel.
    sendRequest( "INITCFGV", new byte[]{(byte) 23});

    while (( cfgNames == null) && !fCancel)
    {
      PpmUtils.pause(50);
    }
    cmdThread.requestStop();
  }

  /**
   *
   * This method is used to request a configuration operation and
   * waits for the data to be received or the operation to be cancelled.
   * @param command the PA command to send.
   * @param cmdBytes the bytes to send to the printer.
   */
  private void sendRequest( String command, byte[] cmdBytes)
  {
    PortReaderThread cmdThread = new PortReaderThread( this, command);
    cmdThread.start();
    // contents is cleared before sending, so the loop ends only on new data or cancel.
    contents = null;
    connection.sendBytesWith( cmdBytes, false, context);

    while (( contents == null) && !fCancel)
      PpmUtils.pause(50);

    cmdThread.requestStop();
  }


  /**
   *
   * This method is used to get a configuration operation.
   * Only one operation can be serviced at a time.  Other attempts to access
   * the service will be made to wait.
   * @param command the PA command to send.
   * @return the received data.
   */

  public byte [] getData( String command)
  {
    return requestData( command,  -1);
  }

  /**
   *
   * This method is used to request a configuration operation.
   * Only one operation can be serviced at a time.  Other attempts to access
   * the service will be made to wait.
   * @param command the PA command to send.
   * @param val special arguments to the PA command
   * @return the received data.
   */

  public byte [] requestData( String command, int val)
  {
    // Only one request at a time is allowed
    synchronized( this)
    {
      // The wait happens inside the monitor, so a second caller is held there until fBusy clears;
      // fCancel is the only other way out.
      while( fBusy && !fCancel)
      {
        PpmUtils.pause(50);
      }
      if ( !fBusy)
        fCancel = false;
      fBusy = true;
    }

    contents = null;

    if( !fCancel) 
    {
      if (command.equals("INITCFGS"))
      {
        sendRequest( command, new byte[] { (byte)6} );  // use Read Status command to get status
      }
      else if (command.equals("INITCFGV"))
      {
        requestConfigNames();
      }
      else if (command.equals("INITCFGN"))
      {
        // INITCFGN sends nothing and returns the names cached by the last INITCFGV, which may be
        // null.
        contents = cfgNames;                     // return the cached names
      }
      else if (command.equals("INITFEAT"))
      {
        sendRequest( command, new byte[] { (byte)28});
      }
      else if (command.equals("INITCFGL"))
      {
        // Only the low 8 bits of val are sent; for example 300 is sent as 44.
        sendRequest( command, new byte[] { (byte)22, (byte)(val & 0x00ff)});
      }
      else if (command.equals("INITRULD"))
      {
        sendRequest( command, new byte[] { (byte)11, 82});
      }
    }            
    //  allow another request to be made
    fBusy = false;

    // send back the data that was received
    return contents;
  }

  /**
   *
   * This method parses an array of bytes into separate configuration names.
   * @param bytes the byte array
   * @return an array of configuration names
  */

  public static String[] splitNames(byte[] bytes)
  {
    // The names block holds 8 fixed 40-byte fields, so bytes must be at least 320 long.
    String[] names = new String[8];
    for (int i=0; i < 8; i++)
    {
      // The leading "X" keeps leading spaces through trim, so only trailing padding is removed;
      // substring(1) then drops the X.
      String tmpName = new String( "X" + new String( bytes, i*40, 40)).trim();
      names[i] = tmpName.substring(1);
    }
    return names;
  }

  /**
   *
   * This method uploads configuration data to the printer
   * @param bytes the byte array to send.
   * @return true if the upload was not acknowledged or failed.
   */
  public boolean uploadConfig(byte[] bytes)
  {
    // This local hides the fCancel field, so cancel() does not stop an upload except through
    // awaitAck's wait.
    boolean fCancel = false;
    this.fCancel = false;

    try
    {
      Vector[] entries = parseEntries(bytes);
      
      // send the configuration data
      connection.beginTransfer( this, "INITCFGD");
      ByteArrayOutputStream outStream = new ByteArrayOutputStream(20*1024);
      // Groups 0 to 8 are sent in order; each non-empty group is framed by one ack before and one
      // after.
      for ( int ix = 0; ix <= 8 && !fCancel; ix++)
      {
        if ( entries[ ix] == null || entries[ ix].size() == 0)
          continue;
        // wait for ack
        if (( fCancel = awaitAck()) == true)
          break;
        for ( Enumeration e = entries[ ix].elements(); e.hasMoreElements();)
        {
          ConfigEntry entry = (ConfigEntry) e.nextElement();
          outStream.write( entry.rawLine.getBytes());
        }
        connection.queueBytesFor( outStream.toByteArray(), context);
        outStream.reset();
        // wait for ack
        fCancel = awaitAck();
      }
      connection.endTransfer( this, "INITCFGD");
      if ( !fCancel)
      {
        // then send the configuration names from the header
        for ( int ix = 0; ix < 8; ix++)
        {        
          byte[] xBytes = new byte[ 42];
          xBytes[ 0] = (byte)29; // command byte
          xBytes[ 1] = (byte) ( ix + 65); // name number
          // Each name takes 40 bytes, HEADER_SIZE/8; name ix starts at byte ix*40, and its number
          // is sent as 'A' plus ix.
          System.arraycopy( bytes, ix*HEADER_SIZE/8, xBytes, 2, HEADER_SIZE/8);
          connection.sendBytesWith( xBytes, true, context);
        }
      }
    }
    catch( Exception ex)
    {
      // Any failure, including bad group digits, is reported as a failed upload.
      fCancel = true;
    }
    return fCancel;
  }


  /**
   *
   * This method waits for an acknowledgment from the printer
   * @return true if the printer did not acknowledge or the operation was cancelled; false if acknowledged
   */

  private boolean awaitAck()
  {
    // drain any pending response
    if( connection.getTransferStatus( this, "INITCFGD") != 0)
    {
      connection.readBlock( this, "INITCFGD");
    }
    // request the acknowledgment
    connection.sendByteFor( (byte) 15, context);
    // The field fCancel is checked here, so cancel() ends the wait; the result is then true, as
    // if not acknowledged.
    while( !fCancel && connection.getTransferStatus( this, "INITCFGD") == 0)
      PpmUtils.pause(10);
    // get the response
    return fCancel ? true : connection.readBlock( this, "INITCFGD")[0] != '1';
  }

  /**
   *
   * This method is used to get the bytes received thus far
   * @return the number of bytes received.
   */
  public int getBytesReceived()
  {
    return bytesReceived;
  }

  /**
   * This method is used to cancel the current operation.
   */
  public void cancel()
  {
    fCancel = true;
  }

  /**
   * This method indicates whether the current operation has been cancelled.
   * @return true if the current operation was cancelled.
   */
  public boolean isCancelled()
  {
    return fCancel;
  }
  
  /**
   * This method is used to cancel the current operation.
   *
   */
  public void abort()
  {
    fCancel = true;
  }

  //========================================================================
  /**
   * This method is used to validate all the configuration entries.
   * @param bytes  byte array of configuration data
   * @return true if the data is valid
   */
  public boolean validateEntries(byte[] bytes)
  {
    if ( bytes == null)
      return false;
    // Groups 0 to 9 parse, but only 0 to 8 fit; a 9 makes validation return false.
    Vector[] entries = new Vector[9];
    for ( int ix = HEADER_SIZE; ix < bytes.length;)
    {
      ConfigEntry entry = new ConfigEntry();
      ix = entry.parseFrom( bytes, ix);
      try
      {
        int gPref = Integer.parseInt(entry.groupId);
        if ( gPref >= entries.length)
          return false;
        if (entries[ gPref] == null)
          entries[ gPref] = new Vector<ConfigEntry>();
        entries[ gPref].addElement( entry);
      }
      catch( NumberFormatException ex)
      {
        // the group digit could not be parsed
        return false;
      }
    }
    return true;
  }
  //========================================================================
  /**
   * This method is used to parse the configuration data into their respective groups.
   * @param bytes byte array of configuration data
   * @return array of vectors of all the configuration entries separated into their group
   */
  //========================================================================
  public Vector[] parseEntries(byte[] bytes)
  {
    Vector[] entries = new Vector[9];
    // Entries with a non-numeric group digit are skipped without notice; groups must be 0 to 8.
    for ( int ix = HEADER_SIZE; ix < bytes.length;)
    {
      ConfigEntry entry = new ConfigEntry();
      ix = entry.parseFrom( bytes, ix);
      try
      {
        int gPref = Integer.parseInt(entry.groupId);
        if (entries[ gPref] == null)
          entries[ gPref] = new Vector<ConfigEntry>();
        entries[ gPref].addElement( entry);
      }
      catch( NumberFormatException ex)
      {
      }
    }
    return entries;
 }
  //========================================================================
  /**
   * This is a helper class of ConfigHandler used to parse the entries
   * of the configuration data.
   */
  //========================================================================
  class ConfigEntry
  {
    public String rawLine     = null;
    public String groupId     = null;
    public String keyName     = null;
    public String typeCode    = null;
    public String valueText   = null;
    public String extraText   = null;

    public ConfigEntry()
    {
    }

    //========================================================================
    /**
     * This method is called when parsing the configuration entry.
     */
    //========================================================================
    public int parseFrom( byte[] bytes, int ix)
    {
      // parse the fields from text (with separators)
      int startPos = ix;

      // Layout: 1 group digit, then skip to the 8-byte key, then the 2-byte type, then two fields
      // that each end at a space.
      groupId = new String( bytes, ix++, 1);   // 1 digit
      ix += 8;
      keyName = new String( bytes, ix, 8);
      // typeCode is taken 2 bytes into the key, and the value scan starts from there too.
      ix += 2;
      typeCode = new String( bytes, ix, 2);

      // parse the <value> .. scan to next white space
      int tmpIx = ix;
      // This scan reads past the end of the array when no space follows.
      for ( ; bytes[ ix] != 0x20; ix++);
      valueText = new String( bytes, tmpIx, ix - tmpIx); ++ix;

      // parse the next field .. scan to next white space
      tmpIx = ix;
      for ( ; bytes[ ix] != 0x20; ix++);
      extraText = new String( bytes, tmpIx, ix - tmpIx); ++ix;

      // get it all for the complete line
      rawLine = new String( bytes, startPos, ix - startPos);
      return ix;
    }
  }

}

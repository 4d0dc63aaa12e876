package com.dalvivik.pma.bvfy;

import com.dalvivik.pma.device.PersistentPrinterObserver;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterObservable;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductPreferences;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Vector;

/**
 * This class manages all aspects of a given printer. This includes creation and
 * saving of the label database. 
 */
public class OdvPrinter 
{
  String       state  = "closed";

  OdvPrinterClient        client;

  PrinterProperties       printerProperties = null;


  Printer                 printer           = null;

  PersistentPrinterObserver printerObserver = null;

  BarcodeDatabase       bdb = null;


  OdvReader             reader = null;

  // buffering for odv messages

  byte[]                bvfyMsgbuf = new byte[3500];

  int                   bvfyMsgcnt = 0;

  byte[]                plblMsgbuf = new byte[3500];

  int                   plblMsgcnt = 0;

  int                   bvfyLeadin;

  int                   plblLeadin;

  // Output file name
  String odvFilename = "";
  String prevOdvFilename = "";
  int eventcount = 0;

  // merging stuff
  Boolean startable = new Boolean(false);

  boolean shortReport = false;
  
  // EXTERNAL DATABASE STUFF
  int extDbBarcodeCount = 0;
  int extDbRfidCount = 0;
  int extDbLabelCount = 0;
  int extDbLabelsPassed = 0;
  int extDbLabelsFailed = 0;
  
  boolean allowBarcodes;
  boolean allowRfid;
  
  public boolean supportsRFIDGen2 = false;
  public boolean supportsRFIDGen4 = false;
  public boolean supportsRFIDGen5 = false;
  
  // all parameters being printed in a reportfile
  public Date reportStartDate = null;
  public Date reportEndDate = null; 
  public boolean reportAllRecords = true;
    
  /**
   * synchronization lock for ptr utility.
   */
  public final Object PRINTER_LOCK = new Object();

  /* Constructor specifying all parameters.
   */
  public OdvPrinter( OdvPrinterClient parent, PrinterProperties printerProperties, String odvFilename, boolean allowBarcodes,boolean allowRfid ) 
  {
    client = parent;
    this.printerProperties = printerProperties;
    this.odvFilename = odvFilename;
    this.allowBarcodes = allowBarcodes;
    this.allowRfid = allowRfid;
    setState("closed");    // Initial state is closed.
    if ( printerProperties == null ) {
      setState("error");
    }
  }
  
  /* Constructor using default for some parameters.
   */
  public OdvPrinter( OdvPrinterClient parent, PrinterProperties printerProperties, String odvFilename) 
  {
    // Use barcode recording be default
    this(parent, printerProperties, odvFilename, true, false);
  }
  
  /**
   * Turn on listener, prepare for data.
   */
  public void load() 
  {
    setState("loading");   // Set load state
    
    // With the external database open, no local database is created, so bdb stays null and every
    // size or count falls back to 0.
    if ( !client.isExtDbOpen() ) {
      bdb = new BarcodeDatabase( this );            // Open db
      bdb.open();
    }
    setState("stopped");   // Set idle state (ready for startup)
  }

  /**
   * Close files, turn off listener
   */
  public void save() 
  {
    if ( bdb != null )
      bdb.close();         // Close database
    bdb = null;
    setState("closed");    // Set closed
  }

  /** 
   * Sets the value of the delete-on-exit setting.  If false, the 
   * database files will not be deleted on exit or disposal.
   * 
   * @param flg
   *            true if files are to be deleted (default)
   */
  public void setDeleteOnExit( boolean flg )
  {
    if ( bdb != null ) {
      bdb.setDeleteOnExit( flg );
    }
  }
  
  /*
   * Get printer name
   */
  public String getName() 
  {
    return printerProperties.getName();
  }

  /********************************
   * Get startable parameter.
   * @return Boolean startable.
   ********************************/
  public Boolean getStartable() 
  {
    return startable;
  }

  /********************************
   * Set startable parameter. When false this method also
   * compels the printer to disconnect.
   * @param val startable.
   ********************************/
  public void setStartable( Boolean val ) 
  {
    // true starts collection on a new thread so the caller does not block while the printer
    // connects; false closes the printer at once. Unboxing a null val throws.
    startable = val;
    if ( startable )
    {
      // start data collection via bvfy utilities
      new Thread()
      {
        public void run() {
          startOdvPtr();
        }
      }
      .start();
    }
    else
      end();
  }

  /*
   * Get printer IP address
   */
  public String getIpAddress() 
  {
    if ( printerProperties == null )
      return "";
    return printerProperties.getIpAddress();
  }

  /**
   * Gets the name of the current primary output file.
   * 
   * @return file name
   */
  public String getOdvFilename()
  {
    if ( client.isExtDbOpen() )
      return "{" + ProductFrame.resources.getLabel("externalDatabase") + "}";
    return odvFilename;
  }

  /**
   * Set the name of the current primary output file.
   */
  public void setOdvFilename( String name )
  {
    // Names in braces are the display placeholder for the external database; they are never
    // stored, and nothing is stored while that database is open.
    if ( name.startsWith("{") || client.isExtDbOpen() )
      return;
    
    odvFilename = name;
    client.updateSettings();
  }

  /**
   * Gets the name of the previous primary output file.
   * 
   * @return file name
   */
  String getPrevOdvFilename()
  {
    if ( client.isExtDbOpen() )
      return "{" + ProductFrame.resources.getLabel("externalDatabase") + "}";
    return prevOdvFilename;
  }

  /*
   * Set the name of the previous primary output file.
   */
  void setPrevOdvFilename( String name )
  {
    if ( name.startsWith("{") || client.isExtDbOpen() )
      return;

    prevOdvFilename = name;
    client.updateSettings();
  }

  /**
   * Set the state of this printer
   */
  public void setState( String state ) 
  {
    // Every state change refreshes the client, so client must be set before the constructor calls
    // this.
    this.state = state;
    client.update( 0, "" );
  }

  /**
   * Get the state of this printer
   */
  public String getState() 
  {
    return state;
  }

  public String getBacklogText()
  {
    String str = "";
    
    // The backlog is shown only with the external database open and more than 100 entries pending.
    if ( client.isExtDbOpen() && client.getExtDbBacklog()  > 100 )
      str += ", backlog = " + client.getExtDbBacklog();
    
    return str;
  }
  
  /**
   * Check for printer name duplication
   * 
   * @param printerName
   *            The printer name in question
   * @return True if names clash
   */
  public boolean isDuplicate( String printerName ) 
  {
    return getName().equals(printerName);
  }

  public int size()
  {
    if ( bdb == null )
      return 0;
    return bdb.size();
  }

  int prevSize()
  {
    if ( bdb == null )
      return 0;
    return bdb.prevSize();
  }

  int getLabelCount()
  {
    if ( bdb == null )
      return 0;
    return bdb.getLabelCount();
  }

  public int getPassedLabels()
  {
    if ( client.isExtDbOpen() )
      return extDbLabelsPassed;
    
    if ( bdb == null )
      return 0;
    return bdb.getPassedLabels();
  }

  public int getFailedLabels()
  {
    if ( client.isExtDbOpen() )
      return extDbLabelsFailed;
    
    if ( bdb == null )
      return 0;
    return bdb.getFailedLabels();
  }

  public Barcode getBarcode( int index )
    throws IOException
  {
    return bdb.getBarcode( index );
  }

  public BarcodeDatabase getBarcodeDatabase()
  {
    return bdb;
  }

  /** The printer whose streams are read; null until the ODV printer is started. */
  public Printer getPrinter()
  {
    return printer;
  }

  PrinterLabel blockLabel = new PrinterLabel();

  /**
   * Takes a block read whole from the BVFY stream: its bytes go through procBVFYData as
   * OdvReader hands them on one by one, and each label they complete is stored.
   */
  public void addBarcode( byte[] data, Date date )
  {
    for ( int i = 0; i < data.length; i++ )
    {
      procBVFYData( data[i], blockLabel );
      if ( blockLabel.receivedOldLabel )
      {
        synchronized ( PRINTER_LOCK )
        {
          procPrinterLabel( blockLabel, date );
          blockLabel.clear();
        }
      }
    }
  }

  void entryAdded()
  {
  }
  
  /**
   * add either barcode or repeat rfid information.
   * 
   * @param b
   *            element of ODV message.
   */
  public void procBVFYData( byte b , PrinterLabel printerLabel )
  {
    boolean skipHandling = false;
    
    // don't save characters from the leadin responses.
    if ( (b == 1) || (b == 3) 
         || (b == 4) || (b == 5)
         || (b == 7) )  
    {
      bvfyMsgcnt = 0;
      bvfyLeadin = b;
      if ( bvfyLeadin == 3 || bvfyLeadin == 5 )
      {
        printerLabel.haveBarcodes = true;
      }
      skipHandling = true;
    }
    
    if ( !skipHandling )
    {
      // Once the 3500-byte buffer is full, further bytes are dropped silently until the next
      // lead-in or terminator resets the count. The terminator is dropped as well, so a message
      // that overruns the buffer is never completed.
      if ( bvfyMsgcnt >= bvfyMsgbuf.length )
        return;
  
      // save char.
      bvfyMsgbuf[ bvfyMsgcnt++ ] = b;      
      
      // test for end of message:
      // Barcodes don't have preceding checksums, so they must be 
      // handled differently.  All barcode data is collected into a barcode
      // msg as it comes in; once the LF char is found, the msg is 
      // added to the barcode records in PrinterLabel.
      
      if ( ((bvfyLeadin == 3) || (bvfyLeadin == 5)) && (b == '\n') )  // Found LF end of barcode msg
      {
        // With barcodes disabled the buffer is not reset here; it stays full until the next
        // lead-in byte arrives.
        if ( !allowBarcodes )
          return;
        
        byte [] ob = new byte[bvfyMsgcnt + 2];     // Copy message to new buffer
        System.arraycopy(bvfyMsgbuf,0,ob,0,bvfyMsgcnt);
        ob[ bvfyMsgcnt ] = (byte)getIsoChar();
        ob[ bvfyMsgcnt + 1 ] = '\n';
        bvfyMsgcnt = 0;

        // Add barcode msg to printerLabel barcode records list
        if ( Barcode.isInternalError( ob ) ) {
          return;
        }
        
        printerLabel.barcodeRecords.add( ob );
        printerLabel.haveBarcodes = true;
      }
      else if ( (bvfyLeadin == 7) && (b == 6) ) // Test for EOM for rfid label
      {
        // Extended RFID reports replace the old rfid records
        if ( !allowRfid || supportsRFIDGen2 || supportsRFIDGen4 || supportsRFIDGen5 )
          return;
        
        byte [] ob = new byte[bvfyMsgcnt];     // Copy message to new buffer
        System.arraycopy( bvfyMsgbuf,0,ob,0,bvfyMsgcnt );
        bvfyMsgcnt = 0;
        printerLabel.oldRFIDRecords.add( ob );
      }
      else if ( b == 6 )    // End of label
      {
        byte [] ob = new byte[bvfyMsgcnt];  // Copy message to new buffer
        System.arraycopy( bvfyMsgbuf,0,ob,0,bvfyMsgcnt );
        bvfyMsgcnt = 0; 
        printerLabel.oldLabel = ob;       // Add to transfer object for report record creation
        if ( supportsRFIDGen2 || supportsRFIDGen4 || supportsRFIDGen5 )
        {
          // If extended RFID, have to wait until extended label is reported
          if ( !printerLabel.receivedExtdLabel )
            printerLabel.waitingForExtdLabel = true;
          else
            printerLabel.waitingForExtdLabel = false;
        }
        printerLabel.receivedOldLabel = true;
      }
    }
  }

  /**
   * add extended label or rfid information.
   * 
   * @param b
   *            element of ODV message.
   */
  public void procPLBLData( byte b , PrinterLabel printerLabel )
  {
    boolean skipHandling = false;
    
    // don't save characters from the leadin responses.
    if ( (b == 4) || (b == 7) 
         || (b == 3) || (b == 5) )  
    {
      plblMsgcnt = 0;
      plblLeadin = b;    // Collect first char of leadin for msg preparation (extd data processing)
      skipHandling = true;
    }
    
    if ( !skipHandling )
    {
      if ( plblMsgcnt >= plblMsgbuf.length )
        return;

      // save char.
      plblMsgbuf[ plblMsgcnt++ ] = b;      
      
      if ( (plblLeadin == 7) && (b == 6) )    // Test for EOM for rfid label
      {
        if ( !allowRfid )
          return;

        byte [] ob = new byte[plblMsgcnt];     // Copy message to new buffer
        System.arraycopy( plblMsgbuf,0,ob,0,plblMsgcnt );
        plblMsgcnt = 0;

        // Add rfid msg to printerLabel rfid records list
        printerLabel.extdRfidRecords.add( ob );
      }
      else if ( (plblLeadin == 3) && (b == 6) )
      {
        if ( !allowRfid )
          return;
        byte [] ob = new byte[plblMsgcnt];     // Copy message to new buffer
        System.arraycopy( plblMsgbuf,0,ob,0,plblMsgcnt );
        plblMsgcnt = 0;
        printerLabel.ver4RfidRecords.add( ob );
      }
      else if ( (plblLeadin == 5) && (b == 6) )
      {
        if ( !allowRfid )
          return;
        byte [] ob = new byte[plblMsgcnt];     // Copy message to new buffer
        System.arraycopy( plblMsgbuf,0,ob,0,plblMsgcnt );
        plblMsgcnt = 0;
        printerLabel.ver5RfidRecords.add( ob );
      }
      else if ( (plblLeadin == 4) && (b == 6) )
      {
        byte [] ob = new byte[plblMsgcnt];  // Copy message to new buffer
        System.arraycopy( plblMsgbuf,0,ob,0,plblMsgcnt );
        plblMsgcnt = 0;                     // done with extended msg buffer for this transaction.
        
        printerLabel.extdLabel = ob;        // Attach extended label data to report record list.
        if ( printerLabel.haveBarcodes )
        {
          // If have barcodes, have to wait until old label is reported
          if ( !printerLabel.receivedOldLabel )
            printerLabel.waitingForOldLabel = true;
          else
            printerLabel.waitingForOldLabel = false;
        }
        printerLabel.receivedExtdLabel = true;
      }
    }
  }
  
  
  // push current printer label data into the db file
  public void procPrinterLabel( PrinterLabel printerLabel, Date date)
  {
    boolean completedFieldData = false;
    boolean foundStartOfChain = false;
    
    ProductPreferences prefs = ProductFrame.getPreferences();
    
    Vector dataRecords = new Vector(); 
    
    if ( printerLabel.extdRfidRecords.size() > 0 ) {
      Enumeration records = printerLabel.extdRfidRecords.elements();
      while ( records.hasMoreElements() ) {
        byte[] ob = (byte[]) records.nextElement();
        try {
          //*******************************************
          // Get the header information 
          String fieldName = Barcode.getFieldType( ob ).trim();
          int totalDL = Barcode.getTotalDataLength( ob );
          
          // USR/EPC fieldtype only
          if ((fieldName.equalsIgnoreCase("usr") || fieldName.equalsIgnoreCase("epc"))
              && (totalDL > 32)) {
            // chain position 1 means the record is somewhere in the middle of a chain
            
            // see if we found the first record of the chain
            if (Barcode.getChainPositionFromData(ob) == 0 ) { 
              if ( foundStartOfChain ) {
            	// log this error (it helps with debugging in the wild :))
            	System.out.println("Error: Start of chain encountered before last end of chain received!");
              } else {
              	foundStartOfChain = true;
              }
            }
            
            // On the end of a chain, the 50-byte header of the last record is kept and followed by
            // the field data of every collected part. For example, parts of 64, 64 and 10 hex
            // chars give a 50 + 138 = 188 byte record.
            if (Barcode.getChainPositionFromData(ob) == 2) { // see if we found the last record of the chain
              // add the data record
              dataRecords.add(getFieldDataFromData(ob));
              
              // things we need to know
              int fieldDataLength = 0;
              int currentPosition = 0;
              
              // calculate the total of all field data
              for ( int i = 0; i < dataRecords.size(); i++) {
                byte[] tempArray = (byte[])(dataRecords.get(i));
                fieldDataLength += tempArray.length;
              }
              
              byte[] allFieldData = new byte[fieldDataLength];
              // clump all field data together (ignore the headers) 
              for ( int i = 0; i < dataRecords.size(); i++) {
                byte[] tempArray = (byte[])(dataRecords.get(i));
                System.arraycopy(tempArray, 0, allFieldData, currentPosition, tempArray.length);
                currentPosition += tempArray.length;
              }
              
              // combine all data records into one (all headers first, then (minus) headers on every data record)
              byte[] newOb = new byte[50 + allFieldData.length];    // will contain the bytes we need
              System.arraycopy(ob, 0, newOb, 0, 50);  // copy over the header we want to keep
              System.arraycopy(allFieldData, 0, newOb, 50, allFieldData.length);  // copy over all field data
              
              // need to update the total data length in the header (end of chain signifies total length)
              byte[] totalDataLength = new byte[4];
              System.arraycopy(newOb, 42, totalDataLength, 0, 4);  // calculate the total data length from record we found
              System.arraycopy(totalDataLength, 0, newOb, 46, 4);  // update new array with total length
              
              // now overwrite the old record with the new one
              ob = newOb;
              //*********************************************
              // free up the Vector (Garbage Collection!) :)
              dataRecords.removeAllElements();
              completedFieldData = true;
              foundStartOfChain = false;
            } else {
              // piece together the chain of data (because it still be some parts ahead)
              // add the data record
              dataRecords.add(getFieldDataFromData(ob));
              
              // A solo record is stored as is, so its field data is taken out of dataRecords
              // again and is not prepended if a chain ends later in this label.
              if (Barcode.getChainPositionFromData(ob) == 3) {   // only complete on a solo or end of chain
                dataRecords.removeElementAt(dataRecords.size() - 1);
                completedFieldData = true;
              }
            }
          } else {  // not user data, so add it to the database
            completedFieldData = true;
          }
          
          if ( completedFieldData && client.isExtDbOpen() )
          {
            ++extDbRfidCount;
            String rfidTagName = getTagNameFromData(ob);    // Version 2
            Barcode barcode = new Barcode( ob, date,
                    5,  
                    "R"+Integer.toString(extDbLabelCount+1)+".1", getName(), getIpAddress(),rfidTagName);
            String [] tagNames = client.getPropertyTags();
            boolean [] propertyInts = client.getExtDbPropertyInts();
            Object [] data = new Object[tagNames.length];
            for ( int j = 0; j < tagNames.length; j++ )
            {
              data[j] = barcode.getProperty( tagNames[j], propertyInts[j]);
            }
            
            client.addExtDbEntry( data );

            client.update( 0, "" );
            completedFieldData = false;
          }
          else if ( completedFieldData && bdb != null ) { 
            // With data-matrix option 3, the entry is added and then appended right away to the
            // report file through instantUpdate.
            if(prefs.odvDMoption==3){
                // check for the label's barcode quality, if possible (to ensure good MRS score)
                // need to read out the label data, check for duplicates, then make pass/fail decision
            	Barcode temp= bdb.add(ob, date, 5,true);
            	instantUpdate(temp);
            } else 
            	bdb.add( ob, date, 5, false );

            client.update( 0, "Pass" );
            completedFieldData = false;
          }
        } 
        catch ( IOException ioe ) {
          // This uses the printer field, not getName(), so it assumes a printer is attached; with
          // none attached, the error handler itself would throw.
          String msg = printer.getName() + ":Error adding RFID label " + ioe;
          OdvPrintersFrame.writeError(msg, 0 );
          System.out.println( msg );
        }
      }
    }
    else if ( printerLabel.ver4RfidRecords.size() > 0 )
    {
      Enumeration records = printerLabel.ver4RfidRecords.elements();
      while ( records.hasMoreElements() ) 
      {
        byte[] ob = (byte[])records.nextElement();
        try 
        {
          //*******************************************
          // Get the header information 
          String fieldName = Barcode.getFieldType( ob ).trim();
          int totalDL = Barcode.getTotalDataLenVers4( ob );
          
          // USR/EPC fieldtype only
          if (( fieldName.equalsIgnoreCase("usr") || fieldName.equalsIgnoreCase("epc") ) && ( totalDL > 32 ))
          {
            // chain position 1 means the record is somewhere in the middle of a chain
            
            // see if we found the first record of the chain
            if (Barcode.getChainPositionFromData(ob) == 0 ) 
            { 
              if ( foundStartOfChain ) 
              {
            	// log this error (it helps with debugging in the wild :))
            	System.out.println("Error: Start of chain encountered before last end of chain received!");
              }
              else
              {
                foundStartOfChain = true;
              }
            }
            
            // see if we found the last record of the chain 
            if (Barcode.getChainPositionFromData(ob) == 2) 
            { 
              // add the data record
              dataRecords.add(getFieldDataFromData(ob));
              
              // things we need to know
              int fieldDataLength = 0;
              int currentPosition = 0;
              
              // calculate the total of all field data
              for ( int i = 0; i < dataRecords.size(); i++) 
              {
                byte[] tempArray = (byte[])(dataRecords.get(i));
                fieldDataLength += tempArray.length;
              }
              
              byte[] allFieldData = new byte[fieldDataLength];
              // clump all field data together (ignore the headers) 
              for ( int i = 0; i < dataRecords.size(); i++) 
              {
                byte[] tempArray = (byte[])(dataRecords.get(i));
                System.arraycopy(tempArray, 0, allFieldData, currentPosition, tempArray.length);
                currentPosition += tempArray.length;
              }
              
              // combine all data records into one (all headers first, then (minus) headers on every data record)
              byte[] newOb = new byte[52 + allFieldData.length];    // will contain the bytes we need
              System.arraycopy(ob, 0, newOb, 0, 52);  // copy over the header we want to keep
              System.arraycopy(allFieldData, 0, newOb, 52, allFieldData.length);  // copy over all field data
              
              // need to update the total data length in the header (end of chain signifies total length)
              byte[] totalDataLength = new byte[4];
              System.arraycopy(newOb, 44, totalDataLength, 0, 4);  // calculate the total data length from record we found
              System.arraycopy(totalDataLength, 0, newOb, 48, 4);  // update new array with total length
              
              // now overwrite the old record with the new one
              ob = newOb;
              //*********************************************
              // free up the Vector (Garbage Collection!) :)
              dataRecords.removeAllElements();
              completedFieldData = true;
              foundStartOfChain = false;
            }
            else 
            {
              // piece together the chain of data (because it still be some parts ahead)
              // add the data record
              dataRecords.add(getFieldDataFromData(ob));
              
              if (Barcode.getChainPositionFromData(ob) == 3) 
              { 
                dataRecords.removeElementAt(dataRecords.size() - 1);
                completedFieldData = true;
              }
            }
          }
          else
          {
            completedFieldData = true;  // not user data, so add it to the database
          }
          
          if ( completedFieldData && client.isExtDbOpen() )
          {
            ++extDbRfidCount;
            String rfidTagName = getTagNameFromData(ob);
            Barcode barcode = new Barcode( ob, date,
                    12,  
                    "R"+Integer.toString(extDbLabelCount+1)+".1", getName(), getIpAddress(),rfidTagName);
            String [] tagNames = client.getPropertyTags();
            boolean [] propertyInts = client.getExtDbPropertyInts();
            Object [] data = new Object[tagNames.length];
            for ( int j = 0; j < tagNames.length; j++ )
            {
              data[j] = barcode.getProperty( tagNames[j], propertyInts[j]);
            }
            client.addExtDbEntry( data );

            client.update( 0, "" );
            completedFieldData = false;
          }
          else if ( completedFieldData && bdb != null ) { 
              if(prefs.odvDMoption==3){
                  // check for the label's barcode quality, if possible (to ensure good MRS score)
                  // need to read out the label data, check for duplicates, then make pass/fail decision
              	Barcode temp= bdb.add(ob, date, 12,true);
              	instantUpdate(temp);
              } else 
            	bdb.add(ob, date, 12, false);
          
            client.update(0, "Pass");
            completedFieldData = false;
          }
        } 
        catch ( IOException ioe )
        {
          String msg = printer.getName() + ":Error adding RFID Version 4 label " + ioe;
          OdvPrintersFrame.writeError( msg, 0 );
          System.out.println( msg );
        }
      }
    }
    else if ( printerLabel.ver5RfidRecords.size() > 0 )
    {
      Enumeration records = printerLabel.ver5RfidRecords.elements();
      while ( records.hasMoreElements() ) 
      {
        byte[] ob = (byte[])records.nextElement();
        try 
        {
          //*******************************************
          // Get the header information 
          String fieldName = Barcode.getFieldType( ob ).trim();
          int totalDL = Barcode.getTotalDataLenVers5( ob );
          
          // USR/EPC fieldtype only
          if (( fieldName.equalsIgnoreCase("usr") || fieldName.equalsIgnoreCase("epc") ) && ( totalDL > 32 ))
          {
            // chain position 1 means the record is somewhere in the middle of a chain
            
            // see if we found the first record of the chain
            if (Barcode.getChainPositionFromData(ob) == 0 ) 
            { 
              if ( foundStartOfChain ) 
              {
            	// log this error (it helps with debugging in the wild :))
            	System.out.println("Error: Start of chain encountered before last end of chain received!");
              }
              else
              {
                foundStartOfChain = true;
              }
            }
            
            // see if we found the last record of the chain 
            if (Barcode.getChainPositionFromData(ob) == 2) 
            { 
              // add the data record
              dataRecords.add(getFieldDataFromData(ob));
              
              // things we need to know
              int fieldDataLength = 0;
              int currentPosition = 0;
              
              // calculate the total of all field data
              for ( int i = 0; i < dataRecords.size(); i++) 
              {
                byte[] tempArray = (byte[])(dataRecords.get(i));
                fieldDataLength += tempArray.length;
              }
              
              byte[] allFieldData = new byte[fieldDataLength];
              // clump all field data together (ignore the headers) 
              for ( int i = 0; i < dataRecords.size(); i++) 
              {
                byte[] tempArray = (byte[])(dataRecords.get(i));
                System.arraycopy(tempArray, 0, allFieldData, currentPosition, tempArray.length);
                currentPosition += tempArray.length;
              }
              
              // combine all data records into one (all headers first, then (minus) headers on every data record)
              byte[] newOb = new byte[54 + allFieldData.length];    // will contain the bytes we need
              System.arraycopy(ob, 0, newOb, 0, 54);  // copy over the header we want to keep
              System.arraycopy(allFieldData, 0, newOb, 54, allFieldData.length);  // copy over all field data
              
              // need to update the total data length in the header (end of chain signifies total length)
              byte[] totalDataLength = new byte[4];
              System.arraycopy(newOb, 46, totalDataLength, 0, 4);  // calculate the total data length from record we found
              System.arraycopy(totalDataLength, 0, newOb, 50, 4);  // update new array with total length
              
              // now overwrite the old record with the new one
              ob = newOb;
              //*********************************************
              // free up the Vector (Garbage Collection!) :)
              dataRecords.removeAllElements();
              completedFieldData = true;
              foundStartOfChain = false;
            }
            else 
            {
              // piece together the chain of data (because it still be some parts ahead)
              // add the data record
              dataRecords.add(getFieldDataFromData(ob));
              
              if (Barcode.getChainPositionFromData(ob) == 3) 
              { 
                dataRecords.removeElementAt(dataRecords.size() - 1);
                completedFieldData = true;
              }
            }
          }
          else
          {
            completedFieldData = true;  // not user data, so add it to the database
          }
          
          if ( completedFieldData && client.isExtDbOpen() )
          {
            ++extDbRfidCount;
            String rfidTagName = getTagNameFromData(ob);
            Barcode barcode = new Barcode( ob, date,
                    13,  
                    "R"+Integer.toString(extDbLabelCount+1)+".1", getName(), getIpAddress(),rfidTagName);
            String [] tagNames = client.getPropertyTags();
            boolean [] propertyInts = client.getExtDbPropertyInts();
            Object [] data = new Object[tagNames.length];
            for ( int j = 0; j < tagNames.length; j++ )
            {
              data[j] = barcode.getProperty( tagNames[j], propertyInts[j]);
            }
            
            client.addExtDbEntry( data );

            client.update( 0, "" );
            completedFieldData = false;
          }
          else if ( completedFieldData && bdb != null )
          {
              if(prefs.odvDMoption==3){
                  // check for the label's barcode quality, if possible (to ensure good MRS score)
                  // need to read out the label data, check for duplicates, then make pass/fail decision
              	Barcode temp=  bdb.add(ob, date, 13,true );
              	instantUpdate(temp);
              } else 
          	  	 bdb.add(ob, date, 13,false );

              client.update( 0, "Pass" );
            completedFieldData = false;
          }
        } 
        catch ( IOException ioe )
        {
          String msg = printer.getName() + ":Error adding RFID Version 5 label " + ioe;
          OdvPrintersFrame.writeError( msg, 0 );
          System.out.println( msg );
        }
      }
    }
    else if ( printerLabel.oldRFIDRecords.size() > 0 )
    {
      Enumeration records = printerLabel.oldRFIDRecords.elements();
      while ( records.hasMoreElements() ) 
      {
        byte[] ob = (byte[])records.nextElement();
        try 
        {
          if ( client.isExtDbOpen() )
          {
            ++extDbRfidCount;
            Barcode barcode = new Barcode( ob, date, 4,  
                "R"+Integer.toString(extDbLabelCount+1)+".1", getName(), getIpAddress(),null);
            String [] tagNames = client.getPropertyTags();
            boolean [] propertyInts = client.getExtDbPropertyInts();
            Object [] data = new Object[tagNames.length];
            for ( int j = 0; j < tagNames.length; j++ )
            {
              data[j] = barcode.getProperty( tagNames[j], propertyInts[j]);
            }
            
            client.addExtDbEntry( data );

            client.update( 0, "" );
          }
          else if ( bdb != null )
          {
              if(prefs.odvDMoption==3){
                  // check for the label's barcode quality, if possible (to ensure good MRS score)
                  // need to read out the label data, check for duplicates, then make pass/fail decision
            	  Barcode temp=bdb.add(ob, date, 4,true);
              	  instantUpdate(temp);
              } else 
            	  bdb.add(ob, date, 4,false);

              client.update( 0, "Pass" );
          }
        } 
        catch ( IOException ioe ) {
          String msg = printer.getName() + ":Error adding ODV label " + ioe;
          OdvPrintersFrame.writeError( msg, 0 );
          System.out.println( msg );
        }
      }
    }
    
    if ( printerLabel.barcodeRecords.size() > 0 )
    { 
      Enumeration records = printerLabel.barcodeRecords.elements();
      while ( records.hasMoreElements() ) 
      {
        byte[] ob = (byte[])records.nextElement();
        try 
        {
          if ( client.isExtDbOpen() )
          {
            ++extDbBarcodeCount;
            // Barcode IDs are "B", then the next label number, a dot, and the barcode's running
            // index within the label. For example, the second barcode of label 5 is "B5.2".
            Barcode barcode = new Barcode( ob, date, 1, 
               "B"+Integer.toString(extDbLabelCount+1)+"."+Integer.toString(extDbBarcodeCount), 
               getName(), getIpAddress(),null);
            String [] tagNames = client.getPropertyTags();
            boolean [] propertyInts = client.getExtDbPropertyInts();
            Object [] data = new Object[tagNames.length];
            for ( int j = 0; j < tagNames.length; j++ )
            {
              data[j] = barcode.getProperty( tagNames[j], propertyInts[j]);
            }
            
            client.addExtDbEntry( data );
          }
          else if ( client.isQualityReportRequired() && bdb != null )
          {
            Barcode barcode = bdb.add( ob, date, 1, true );
            checkBarcodeQuality( barcode );
          }
          else if ( bdb != null )
          {
              if(prefs.odvDMoption==3){
                  // check for the label's barcode quality, if possible (to ensure good MRS score)
                  // need to read out the label data, check for duplicates, then make pass/fail decision
            	    Barcode temp= bdb.add( ob, date, 1, true );
              	    instantUpdate(temp);
              
              } else 
              bdb.add( ob, date, 1, false );
              
              client.update( 0, "Pass" );
          }
        } 
        catch ( IOException ioe ) 
        {
          String msg = printer.getName() + ":Error adding ODV barcode " + ioe;
          OdvPrintersFrame.writeError( msg, 0 );
          System.out.println( msg );
        }
      }
    }
    
    if ( printerLabel.extdLabel != null )
    {
      byte[] ob = printerLabel.extdLabel;   // This is the only extd data message for this label

      try 
      {
        if ( client.isExtDbOpen() )
        {
          // The label ID records how many barcodes it had, for example "L5.2". Both per-label
          // counters are then reset for the next label.
          ++extDbLabelCount;
          Barcode barcode = new Barcode( ob, date, 6,  
             "L"+Integer.toString(extDbLabelCount)+"."+extDbBarcodeCount, getName(), getIpAddress(),null);
          extDbBarcodeCount = 0;
          extDbRfidCount = 0;
          String [] tagNames = client.getPropertyTags();
          boolean [] propertyInts = client.getExtDbPropertyInts();
          Object [] data = new Object[tagNames.length];
          for ( int j = 0; j < tagNames.length; j++ )
          {
            data[j] = barcode.getProperty( tagNames[j], propertyInts[j]);
          }
          
          client.addExtDbEntry( data );

          // For extended labels, only bit 0 of failure code 2 decides pass or fail. For old
          // labels, the external-db tally below requires code 0 to be exactly zero, while the
          // local path tests only bit 0, so the two can disagree.
          if ((Barcode.readLabelFailureCode(ob, 2)&1) == 0 )
            ++extDbLabelsPassed;
          else
            ++extDbLabelsFailed;

          client.update( 0, "" );
          
        }
        else if ( bdb != null )
        {
            if(prefs.odvDMoption==3){
                // check for the label's barcode quality, if possible (to ensure good MRS score)
                // need to read out the label data, check for duplicates, then make pass/fail decision
          	    Barcode temp= bdb.add(ob, date, 6,true);
            	instantUpdate(temp);
            } else 
            	bdb.add( ob, date, 6,false );

            // Extended data is our label completion signal
          client.update( 4, 
                ((Barcode.readLabelFailureCode(ob, 2)&1) == 0 ) ?
                  "Pass" : "Fail" );
        }
      } 
      catch ( IOException ioe ) {
        String msg = printer.getName() + ":Error adding label " + ioe;
        OdvPrintersFrame.writeError( msg, 0 );
        System.out.println( msg );
      }
    }
    else if ( printerLabel.oldLabel != null )
    {
      byte[] ob = printerLabel.oldLabel;
      
      try 
      {
        if ( client.isExtDbOpen() )
        {
          ++extDbLabelCount;
          Barcode barcode = new Barcode( ob, date, 0,  
             "L"+Integer.toString(extDbLabelCount)+"."+extDbBarcodeCount, 
             getName(), getIpAddress(), null);
          extDbBarcodeCount = 0;
          extDbRfidCount = 0;
          String [] tagNames = client.getPropertyTags();
          boolean [] propertyInts = client.getExtDbPropertyInts();
          Object [] data = new Object[tagNames.length];
          for ( int j = 0; j < tagNames.length; j++ )
          {
            data[j] = barcode.getProperty( tagNames[j], propertyInts[j]);
          }
          
          client.addExtDbEntry( data );

          if ( (Barcode.readLabelFailureCode( ob, 0 )) == 0 )
            ++extDbLabelsPassed;
          else
            ++extDbLabelsFailed;
          
          client.update( 0, "" );
          
        }
        else if ( bdb != null )
        {
          if(prefs.odvDMoption==3){
                // check for the label's barcode quality, if possible (to ensure good MRS score)
                // need to read out the label data, check for duplicates, then make pass/fail decision
          	     Barcode temp=  bdb.add(ob, date, 0,true );
          	     instantUpdate(temp);
          }
          else 
            bdb.add( ob, date, 0,false);         

          client.update( 4, 
              ((Barcode.readLabelFailureCode(ob, 0)&1) == 0 ) ?
                  "Pass" : "Fail" );
        }
      } 
      catch ( IOException ioe ) {
        String msg = printer.getName() + ":Error adding ODV label " + ioe;
        OdvPrintersFrame.writeError( msg, 0 );
        System.out.println( msg );
      }
    }
    else    // Missing label report is error
    {
        String msg = printer.getName() + ":Error - Missing a label report";
        OdvPrintersFrame.writeError( msg, 0 );
        System.out.println( msg );
    }
  }
  
  
  
  // ISO CHARACTER HANDLING
  public char ISOChar = 'X';
  
  public void setIso( byte b ) { 
    ISOChar=(char)b; 
    } 
    
  public char getIsoChar(){ 
    return ISOChar; 
    }
  /////////////////////////////////////////////////////////////////////
  
  
  // this function is for reading out a single label, to have the inputstream instantly updated
  synchronized void instantUpdate( Barcode barcode) {
	    OdvPrintersFrame temp = (OdvPrintersFrame)client;
		String reportFile = temp.reportCompletePath;
		Vector params = temp.getChosenParameters();
		
		File file = new File(reportFile);
		// create (if necessary)
		if(!file.exists()) {
			System.out.println("File doesn't exist, create new report file");
			try {
				FileWriter writer = new FileWriter(reportFile);
				BufferedWriter out = new BufferedWriter(writer);
		
				for ( int i = 0; i < params.size(); i++ ){
					if( i != 0)
						out.write(",");
						
					out.write((String)params.elementAt(i));
				}
				out.write("\n");
				out.flush();
				out.close();
			} catch (IOException ioe){
				System.out.println("Couldn't create file: "+reportFile);
			}
		}
		// check if this barcode should be excluded
	try{
		FileWriter writer = new FileWriter(reportFile, true); // append instead of replace
		for ( int j = 0; j < params.size(); ++j ) {         
			String paramStr = (String) params.elementAt(j);
		
			// A comma is required between each column
			if(j != 0)
			{
				writer.write(",");
			}
							
				// IF this barcode is compatible with the requested parameter: get parameter data
				// ELSE just fill the space
				if(!isFilteredOut(barcode) && barcode.isTagCompatible(Barcode.formalNameToTag(paramStr), isExtendedRFID()))
				{
					String telemData = barcode.getProperty(Barcode.formalNameToTag(paramStr));
					writer.write(telemData);
				}
					
		}
			writer.write("\n");
			writer.flush();
		
			writer.close();
	}
	catch (IOException e)
	{
	}	
  }
  // check if this barcode is being filtered out
  boolean isFilteredOut(Barcode barcode) {
	  OdvPrintersFrame parent = (OdvPrintersFrame)client;
	 
	  // PASS / FAIL and TYPE filtering
	  if((parent.reportExcludeBarcodes&&barcode.isBarcode())||(parent.reportExcludeLabels&&barcode.isLabel())||(parent.reportExcludeRfidTags&&barcode.isRfid()))
		  return true;
	  if ( parent.reportExcludePassed || parent.reportExcludeFailed ) {
	      if ( parent.reportExcludePassed && barcode.isPassed()) return true;
          if ( parent.reportExcludeFailed && !barcode.isPassed()) return true;
          }
	  
	  return false;
  }
  
  /**
   * Test barcode for satisfactory grade and report a recommendation to the
   * client.  Only Code 39 barcodes are graded; others are reported as failed.
   */
  void checkBarcodeQuality( Barcode barcode )
  {
    int recommentation = 1;
    int deviation = barcode.getDeviation();
    shortReport = barcode.isShortReport();
    
    final String CODE39 = "Code 39";
    
    // Symbologies other than Code 39 always report Fail, with code 5 for short reports and code 0
    // otherwise.
    if ( !barcode.getBarcodeSymbologyName().equals( CODE39 ) ) {
      if ( shortReport ) {
        client.update( 5, "Fail" );
      }
      else {
        client.update( 0, "Fail" );
      }
    }
    else
    {
      // The deviation limit is ±17 at 300 dpi and ±15 otherwise. Below the limit gives
      // recommendation 3, above gives 2, and within it gives 1.
      if ( client.getHeadDpi() == 300 )
      {
        if ( deviation < -17 )
          recommentation = 3;
        else if ( deviation > 17 )
          recommentation = 2;
  
        client.update( recommentation, barcode.getFailure() );
      }
      else
      {
        if ( deviation < -15 )
          recommentation = 3;
        else if ( deviation > 15 )
          recommentation = 2;
  
        client.update( recommentation, barcode.getFailure() );
      }
    }
  }
  
  public void startStartable()
  {
    if ( startable )
    {
      new Thread()
      {
        public void run() {
          startOdvPtr();
        }
      }
      .start();
    }
  }
  
  public void startNow()
  {
    new Thread()
    {
      public void run() {
        startOdvPtr();
      }
    }
    .start();
  }
  
  /**
   * Start reader resources.  If barcodes are not supported, reader is not started.
   * 
   * @return 'true' if reader started successfully; 'false' if unsupported.
   */
  boolean startReader() 
  {
    if ( printer == null )
      return false;
    
    int model = printer.getModel();
    
    // only models with barcode support, unless the BVFY_TEST property is set
    if ( model != 3
        && model != 6
        && model != 9
        && model != 10
        && model != 12
        && model != 13
        && model != 14
        && model != 15
        && "off".equals( System.getProperty( "BVFY_TEST", "off" ) ) )
    {
      return false;
    }
      
    // The reader is created once and reused across reconnects; stopReader disposes it and clears
    // the field so the next start builds a fresh one.
    if ( reader == null )
    {
      reader = new OdvReader( this );
      reader.start();
    }

    return true;
  }
  
  void stopReader()
  {
    if ( reader != null )
    {
      reader.dispose();
      reader = null;
    }
  }

  /**
  * setup observer for input from printer.
   */
  public void startOdvPtr() 
  {
    // Do not need to continue if already have ptr and a ptr observer
    if ( printerObserver != null )
      return;
    
    if ( printerProperties == null ) {
      setState("error");
      return;
    }
    
    if ( printer == null )
      printer = client.attachPrinter( getName() );
    
    // Attach something to the printer so we can get updates on its status
    if ( ( printer != null ) && ( printerObserver == null ) )
    {
      // Only one observer is ever built per printer; a non-null printerObserver makes startOdvPtr
      // return at once, so closePrinter or an error must clear it before a restart can attach a
      // new one.
      printerObserver = new PersistentPrinterObserver( printer )
      {
        public void update( Observable o, Object arg ) 
        {
          PrinterObservable.Message message = (PrinterObservable.Message)arg;
          switch ( message.id )
          {
            // When the reader starts, both message counters are reset so a partial message left
            // over from a previous connection is never joined to new data.
            case 11:
              if ( startReader() ) {
                setState("collecting");
                bvfyMsgcnt = 0;
                plblMsgcnt = 0;
              } 
              else
                setState("unsupportedPrinter");
              super.update( o, arg );
              break;
            
            case 10:
              setState("connecting");
              super.update( o, arg );
              break;
  
            case 9:
              setState("reconnecting");
              super.update( o, arg );
              break;
  
            // On error the observer disconnects itself and is cleared, so a later startOdvPtr
            // call attaches a new one.
            case 15:
              setState("error");
              // Disconnect on error
              if ( printerObserver != null ) {
                printerObserver.disconnect();
                printerObserver = null;
              }
              super.update( o, arg );
              break;
  
            // Message 19 sleeps one second and then falls through into case 21 on purpose, so a
            // retried connection restarts the reader exactly as a fresh connection does.
            case 19:
              try {
                Thread.sleep( 1000 );
              } 
              catch ( InterruptedException e ) {}
              // after the retry delay, continue as for a connected printer
            case 21:
              if ( startReader() ) {
                setState("collecting");
                bvfyMsgcnt = 0;
                plblMsgcnt = 0;
              } 
              else
                setState("unsupportedPrinter");
              super.update( o, arg );
              break;
            
            default:
              super.update( o, arg );
              break;
          }
        }
      };
    }
    
    // wait for the printer to connect
    if ( ( printerObserver != null ) && printerObserver.waitUntilConnected() )
    {
      // Queue up the GETRFIDTAGTABLE command now
      int model = printer.getModel();
      // The tag table is requested only for extended RFID printers of these models, and never when
      // the product type is 2.
      if ( ( printer != null ) && ( isExtendedRFID() || isExtendedRFIDVers4() || isExtendedRFIDVers5() )
          && ( ( model == 3 )
            || ( model == 6 )
            || ( model == 9 )
            || ( model == 10 )
            || ( model == 13 )
            || ( model == 14 )
            || ( model == 15 )) 
            && ProductFrame.getProductType() != 2 )
        printer.readRFIDTagTable();
    }  
  }

  // checks the RFID_EXT printer attribute, or the stored entries when no printer is attached
  public boolean isExtendedRFID() 
  {
    // Calling this overwrites supportsRFIDGen2, which procBVFYData reads. Without a printer, the
    // first R entry in the database decides: the version test can never be true, so any R entry
    // sets it to true.
    supportsRFIDGen2=false;
    if ( printer != null ) 
    {
      supportsRFIDGen2 = printer.checkPrinterAttribute( "RFID_EXT" );
    } 
    else if ( bdb != null )
    {
      // determine if tags were added as extended RFID from binary dump file
      try {
        int count = bdb.size();
        for ( int i = 0; i < count; ++i )
        {
          Object [] data = bdb.getOdvEntrySummary( i );
          if ((data != null) && (((String) data[0]).charAt(0) == 'R'))
          {
            int version = (Integer) data[7];
            if ((version== 2) && 
                (version == 3)) {
              supportsRFIDGen2 = false;
            } else {
              supportsRFIDGen2 = true;
            }
            break;
          }
        }
      } catch ( IOException ioe ) {}
    }
    return supportsRFIDGen2;
  }

  public boolean isExtendedRFIDVers4() 
  {
    // With no printer attached, the first stored R entry decides, and only version 4 counts. Read
    // errors are only logged and leave the flag false.
    supportsRFIDGen4=false;
    if ( printer != null ) 
    {
      supportsRFIDGen4 = printer.checkPrinterAttribute( "RFID_EXT4" );
    } 
    else if ( bdb != null )
    {
      // determine if tags were added as extended RFID from binary dump file
      try {
        int count = bdb.size();
        for ( int i = 0; i < count; ++i )
        {
          Object [] data = bdb.getOdvEntrySummary( i );
          if ( data != null )
          {
            if ( ((String) data[0]).charAt(0) == 'R' )
            {
              int version = (Integer) data[7];
              if ( version == 4 ) {
                supportsRFIDGen4 = true;
              } else {
                supportsRFIDGen4 = false;
              }
              break;
            }
          }
        }
      } catch ( IOException ioe ) {
        System.out.println("isExtendedRFIDVers4: "+ ioe.toString());
        }
    }
    return supportsRFIDGen4;
  }

  public boolean isExtendedRFIDVers5()
  {
    // Same as version 4, but the first R entry must be version 5.
    supportsRFIDGen5=false;
    if ( printer != null )
    {
      supportsRFIDGen5 = printer.checkPrinterAttribute( "RFID_EXT5" );
    }
    else if ( bdb != null )
    {
      // determine if tags were added as extended RFID from binary dump file
      try {
        int count = bdb.size();
        for ( int i = 0; i < count; ++i )
        {
          Object [] data = bdb.getOdvEntrySummary( i );
          if ( data != null )
          {
            if ( ((String) data[0]).charAt(0) == 'R' )
            {
              int version = (Integer) data[7];
              if ( version == 5 ) {
                supportsRFIDGen5 = true;
              } else {
                supportsRFIDGen5 = false;
              }
              break;
            }
          }
        }
      } catch ( IOException ioe ) {
        System.out.println("isExtendedRFIDVers5: "+ ioe.toString());
        }
    }
    return supportsRFIDGen5;
  }

  public void closePrinter() {
    
    stopReader();
    
    if ( printerObserver != null )
    {
    	// disconnect properly
    	printerObserver.disconnect();
      printerObserver = null;   // deletes current observer
    }
    // The printer is returned to the client only after the observer disconnects, so no status
    // update reaches a released printer.
    if ( printer != null ) {
      client.releasePrinter(printer);
      printer = null;
    }
  }
  
  public void  end() {
    
    // This shuts down the printer task.  All processing is complete.
    closePrinter();
    
    setState("stopped");
  }

  /**
   * end runs before save so the reader stops feeding the database before it is closed.
   */
  public void  close() {
    // This shuts down the printer task.  All processing is complete.
    end();
    save();
  }
  
  public String getTagNameFromData(byte[] rawData)
  {
    byte [] indexNum = new byte[4];
    String tagName = "";
    
    // The tag index is four ASCII digits, at offset 30 for old-format RFID and 16 for the extended
    // formats. Non-digits make the Integer parse throw NumberFormatException, and printer must be
    // attached.
    if ( !isExtendedRFID() && !isExtendedRFIDVers4() && !isExtendedRFIDVers5() )
    {
      System.arraycopy( rawData, 30, indexNum, 0, 4 );
    }
    else
    {
      System.arraycopy( rawData, 16, indexNum, 0, 4 );
    }
    
    String indexNumStr = new String( indexNum );
    
    tagName = printer.getRFIDTagName( new Integer( indexNumStr ) );
    
    return tagName;
  }
  
  public byte [] getFieldDataFromData( byte [] rawData )
  {
    // determine how much to snarf out
    int dataLength = 0;
    
    // The generation tests are ordered so version 5 wins over 4, and 4 over the base extended
    // format. Each version has its own length reader and data offset: 50, 52, 54, or 38 for old
    // RFID.
    if ( isExtendedRFID() && !isExtendedRFIDVers4() && !isExtendedRFIDVers5() )
    {
      dataLength = Barcode.getDataMsgLength( rawData );
    }
    else if ( isExtendedRFIDVers4() && !isExtendedRFIDVers5() )
    {
      dataLength = Barcode.getRFID4DataLength( rawData );
    }
    else if ( isExtendedRFIDVers5() )
    {
      dataLength = Barcode.getRFID5DataLength( rawData );
    }
    else
    {
      dataLength = Barcode.getRfidDataLength( rawData );
    }
    
    // gank the field data from the raw data
    byte [] fieldData = new byte[ (dataLength * 2)];  // * 2 because it is in hex
    if ( isExtendedRFID() && !isExtendedRFIDVers4() && !isExtendedRFIDVers5() ){
      System.arraycopy( rawData, 50, fieldData, 0, (dataLength * 2) );
    }
    else if ( isExtendedRFIDVers4() && !isExtendedRFIDVers5() )
    {
      System.arraycopy( rawData, 52, fieldData, 0, (dataLength * 2) );
    }
    else if ( isExtendedRFIDVers5() )
    {
      System.arraycopy( rawData, 54, fieldData, 0, (dataLength * 2) );
    }
    else
    {
      System.arraycopy( rawData, 38, fieldData, 0, (dataLength * 2) );
    }
    
    return fieldData;
  }

}

package com.dalvivik.pma.components;

import com.dalvivik.pma.event.PrinterConfig;
import com.dalvivik.pma.printerdb.MibInfo;
import com.dalvivik.pma.printerdb.PrinterDataBase;
import com.dalvivik.pma.printerdb.PrinterTree;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.TaskExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.zip.CRC32;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.tree.TreePath;

//=======================================================================
/**
* This is the real-time printer data poller.
* <br><br>
* The main thread loop wakes up every 5 seconds; it schedules the enabled
* polling ranges and names, starts any queued schedule and then goes back
* to sleep.
*/
public class SnmpPoller extends Thread implements Observer
{
   public static final boolean DEBUG = false;
   
   public StatusMonitorConfig settings = null;
   TaskExecutor threadPool = new TaskExecutor( 2, 30, 1000 );
   /**
    * PrinterSnmpData-instances keyed by printer address.
    */
   Hashtable printers = new Hashtable();
   /**
    * PollSchedule-instances.
    */
   Vector schedules = new Vector();
   Timer timer = new Timer();
   Thread pollerThread;
   GpioBlock trapReceiver = null;
   ProductFrame product = null;
   private boolean discoveryRunning = false;

   ProgressMonitor progressMonitor = null;
   int progressCount = 0;
   int progressMax = 20;
   int eventCount = 0;
   boolean initialized = false;
   int pollCount;
   boolean hasError = false;
   int licenseKey;
   
   private static boolean licensed = false;
   /**When this is not null, the Poller is being asked to update the printers
    * represented by the addresses in the vector.
    */
   private Vector pendingAddresses = null;
   public boolean stoppedWarningShown = false;
   
   static final int STATE_ONE = 1;
   static final int STATE_TWO = 2;
   static final int STATE_THREE = 3;
   static final int STATE_FOUR = 4;
   static final int STATE_FIVE = 5;
   
   private static final String PRINTER_MIB_LEVEL = "8";

//=======================================================================
/**
 * Constructor.
 */
   public SnmpPoller( ProductFrame p_frame, int p_trapPort )
   {
      try
      {
         product = p_frame;
         configureThreads();
         
         settings = new StatusMonitorConfig();
         settings.load();
         // Start the main thread
         start();
         // A trap port of 0 means no listener. If the listener fails to open, the IOException
         // is reported below, and the tree loop below still starts.
         startTrapListener( p_trapPort );

      }
      catch ( IOException e )
      {
         System.out.println( "SnmpPoller error: " + e );
      }
      
      startPollLoop();
   }
   //-------------------------------------------------------------------
   /**
    * If an argument was specified to start a trap listener, start
    * a UDP listener on that port. Failure to start a listener is
    * reported to the caller.
    */
   private void startTrapListener( int p_port ) throws IOException
   {
      if ( p_port != 0 )
      {
         trapReceiver = new GpioBlock();
         trapReceiver.listen( p_port );
         trapReceiver.addObserver( this );
      }
   }
   //-------------------------------------------------------------------
   /**
    * Start the loop that polls the PrinterDataBase and updates the tree.
    */
   private void startPollLoop()
   {
      pollerThread = new Thread()
      {
         public void run()
         {
            try
            {
               boolean wake = true;
               
               while ( wake )
               {
                  try
                  {
                     // The sleep is cut short by interrupt() after each poll or discovery, which
                     // forces an early tree refresh.
                     Thread.sleep( 5000 );
                  }
                  catch ( InterruptedException ie )
                  {
                  }
                  updatePrinterTreeStatus();
               }
            }
            catch ( Throwable t )
            {
               t.printStackTrace();
            }
         }
      };
      pollerThread.start();
   }
   //----------------------------------------------------------------------
   /**
    * Configure the Thread pool based on Java System Property "SNMP_THREADS".
    * If not set, use the default.
    */
   private void configureThreads()
   {
      // An unset property yields the "30" default, and a non-numeric value also falls back to 30
      // threads.
      int threads = 30;
      
      try
      {
         //If SNMP-Threads have not been set, this returns the default.
         threads = Integer.parseInt( System.getProperty( "SNMP_THREADS", "30" ) );
      }
      catch ( NumberFormatException nfe )
      {
         //If this property is not an integer, let's use the default of 30 threads.
         threads = 30;
      }
      threadPool = new TaskExecutor( 2, threads, 1000 );
   }
//-------------------------------------------------------------------------
/**
 * Stop scheduled UDP reception and save settings.
 */
   public void shutdown()
   {
      threadPool.shutdown();
      if ( trapReceiver != null )
      {
         trapReceiver.deleteObserver( this );
         trapReceiver.close();
      }
      try
      {
         settings.saveReset();
      }
      catch ( Exception e )
      {
         System.out.println( "Error saving " + settings.getFilePath() + " file: " + e );
      }
   }

   //-------------------------------------------------------------------
   /**
    * Returns whether the license check passed.
    * @return :boolean - TRUE - licensed; FALSE - not licensed.
    */
   private boolean isLicensed()
   {
      return licensed;
   }
   
//=======================================================================
/**
 * Returns whether the settings ask for discovery.
 */
public boolean isEnabled()
   {
      return( settings.isDiscoveryNeeded() );
   }
   
//=======================================================================
/**
 * Schedule discovery. It starts immediately (delay of 1 msec).
 */
   public void scheduleDiscovery()
   {
      // Add the first instance of this recurring job
      addSchedule( "discovery", null, 1, 0, 0 );
   }
   
   
   //--------------------------------------------------
   /**Query the Job-File to figure out how many printers we are licensed to support.
    * It will be compared against the number of printers we are being asked to support.  
    * @return: boolean - TRUE - Exceeded - FALSE - Not Exceeded
    */
   private boolean checkJobProgress()
   {  
      boolean isExceeded = false;
      int licenseAmount = 0, productCount = 0;
      String substring = null;
      BufferedReader bufferedReader = null;
      String path = System.getProperty( "PTR_JOB_PATH" );
      FileReader fileReader = null;

      try 
      {
         fileReader = new FileReader( new File( path ) );
         bufferedReader = new BufferedReader( fileReader );
         String jobFileIn = bufferedReader.readLine();
         
         // Three pieces of the first line are joined, skipping positions 20 and 25, and read as a
         // hex number. A short line or a missing file ends in the catch blocks, which report the
         // limit as exceeded.
         substring = (jobFileIn.substring(17, 20)) + (jobFileIn.substring(21, 25)) + (jobFileIn.substring(26, 30));
         bufferedReader.close();
        
         //retrieve the job from the job-file and convert to int
         licenseAmount = PrinterConfig.parseHexCode(substring);
        
         if (product.odvWindow != null)
         {
            //get the amount of printers in the product database 
            productCount = product.odvWindow.getPrinterCount();
           
            //make the comparison
            if (productCount > licenseAmount)
            {
               product.warnCaptureLimit(productCount, licenseAmount, false);
               isExceeded = true;
            }
            else
            {
               isExceeded = false;
               product.resetCaptureLimit();
            }       
         }   
      }
      catch( IOException ioe )
      {
         //Catch - something is wrong with job file... might not exist
         product.warnCaptureLimit(productCount, licenseAmount, true);
         isExceeded = true;
      }
      catch ( RuntimeException re )
      {
         //Catch - something is wrong with job file... might not exist
         product.warnCaptureLimit(productCount, licenseAmount, true);
         isExceeded = true;
      }
      
      return isExceeded;
   }
   
   
//=======================================================================
/**For the list of supplied TCP/IP addresses, block the calling thread for
 * up to <b>waitTimeout</b> milliseconds and return when all have been updated.
 * The polling jobs launched from every call to this method are considered
 * for update and it's possible that other jobs will cause
 * this to return true.
 */
   public boolean pollNow( Vector p_addresses, long p_waitTimeout )
   {
      boolean completed = true;
      long limitTime = 0;
      InetAddress host;
      String name;
      Vector hosts = new Vector();
      PrinterConfig properties;

      // Set the limit date
      limitTime = ( new Date() ).getTime() + ( long )p_waitTimeout;
      // Track the addresses that will be polled now
      
      pendingAddresses = p_waitTimeout > 0 ? p_addresses: null;
      
      for ( int cnt = 0; cnt < p_addresses.size(); cnt++ )
      {
         name = (String)p_addresses.elementAt( cnt );
         
         properties = ProductFrame.getPrinterDataBase().findPrinterProperties( name );
         
         if ( properties != null )
         {
            // Set autoStart to FALSE
            properties.autoStart = false;
         }
         try
         {
            host = InetAddress.getByName( name );
            hosts.addElement( host );
         }
         catch ( UnknownHostException uhe )
         {
         }
      }

      // Queue the change
      addSchedule( "immediate", hosts, 1, 0, 0 );
      // Watch pendingAddresses until empty (cleared) or the limitTime has expired
      while ( pendingAddresses != null )
      {
         if ( ( new Date() ).getTime() > limitTime )
         {
            // Time expired so leave without updating
            pendingAddresses = null;
            completed = false;
            break;
         }
         try
         {
            Thread.sleep( 250 );
         }
         catch ( InterruptedException p_interruptExc )
         {
         }
      }
      return completed;
   }
   
//======================================================================
/**
 * Pass the event off to those who're listening.
 */
   synchronized void notifyListeners( PrinterSnmpData p_printer ) 
   {
      if ( settings.notificationEnabled )
      {
         if ( settings.notificationEmail )
         {
            sendToListeners( settings.emailRecipients, p_printer );
         }
         if ( settings.notificationSyslog )
         {
            sendToListeners( settings.syslogRecipients, p_printer );
         }
         if ( settings.notificationLogfile )
         {
            sendToListeners( settings.logfileRecipients, p_printer );
         }
      }
   }

   //-------------------------------------------------------------------
   /**
    * For each recipient, only send the event if its state matches the
    * filter assigned to the recipient.
    */
   void sendToListeners( Vector p_listeners, PrinterSnmpData p_printer ) 
   {
      Enumeration list;
      Notifier next;

      list = p_listeners.elements(); 
      while ( list.hasMoreElements() )
      {
         next = ( Notifier )list.nextElement();
         // Only send if the recipient wants this event type
         
         if ( next.accepts( p_printer ) )
         {
            if ( next instanceof TimestampedNotifier )
            {
               final String dateStr = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.MEDIUM ).format( new Date() );
               
               sendMessage( next, dateStr + " - " );
            }
            
            String printerName = ProductFrame.getPrinterDataBase().findPrinterName( p_printer.host );
            
            if ( printerName != null )
            {
               sendMessage( next, printerName + " - " );
            }
            next.append( p_printer.host + " - " );
            if ( p_printer.errorText != null && p_printer.alertDescription != null )
            {
               if ( p_printer.errorText.length() > 0 )
               {
                  sendMessage( next, p_printer.errorText );
               }
               else
               {
                  sendMessage( next, p_printer.alertDescription[1] );
               }
            }
            sendMessage( next, "\r\n" );     // event separator
            if ( next instanceof ValueBlock )
            {
               ( ( ValueBlock )next ).sendMail( settings.emailServerAddress, 
                                                settings.emailPort,
                                                settings.emailSender,
                                                settings.emailSubject, 
                                                p_printer.connected );
            }
            if ( next instanceof GpioEntity )
            {
               ( ( GpioEntity )next ).send();
            }
            if ( next instanceof TimestampedNotifier )
            {
               ( ( TimestampedNotifier )next ).flush();
            }
         }
      }
   }
   //-------------------------------------------------------------------
   /**
    * Separate the actual network I/O from filtering and timestamp handling.
    */
   void sendMessage( Notifier p_listener, String p_messageText ) 
   {
      p_listener.append( p_messageText );
   }
//=======================================================================
/**
 * Called when subjects being observed have changed: the trap receiver
 * and printer discovery.
 */
   public void update( Observable p_who, Object p_whatChanged )
   {
      if ( p_who instanceof GpioBlock )
      {
         Vector addresses = new Vector();
         addresses.addElement( p_whatChanged );
         // Cold starts are scheduled one minute later (60000 ms); other traps re-poll the printer
         // after 2000 ms. Both are one-shot schedules, since the period is 0.
         if ( ( ( TrapMessage )p_whatChanged ).isColdStart() )
         {
            addSchedule( "coldstart", addresses, 60000, 0, 0 );
         }
         else
         {
            addSchedule( "alerts", addresses, 2000, 0, 0 );
         }
      }
      else if ( p_who instanceof PrinterDiscovery )
      {
         if ( progressMonitor != null )
         {
            progressMonitor.setProgress( ++progressCount );
         }
      }
   }
//=======================================================================
/**
 * Every 5 seconds, add a schedule for each enabled polling range or name
 * that is not scheduled yet, then start a timer task for each queued
 * schedule that has none.
 */
   public void run()
   {
      DiscoveryRange range;
      boolean wake = true;
      Vector names;
      String type;
      boolean warning;

      while ( wake == true )
      {
         warning = false;
         // Start any enabled jobs
         if ( settings.pollingEnabled )
         {
            for ( int cnt = 0; cnt < settings.pollingJobs.size(); cnt++ )
            {
               range = ( DiscoveryRange )settings.pollingJobs.elementAt( cnt );
               if ( range == null )
               {
                  continue;
               }
               names = new Vector();
               type = "range";
               // Entries whose name contains "Range:" poll an address range. An empty last address
               // makes it a single-address range. Other entries poll by name.
               if ( range.printerName.indexOf( "Range:" ) >= 0 )
               {
                  names.addElement( range.firstIp );
                  
                  if ( range.lastIp.length() != 0 )
                  {
                     names.addElement( range.lastIp );
                  }
                  else
                  {
                     names.addElement( range.firstIp );
                  }
               }
               else
               {
                  type = "name";
                  names.addElement( range.printerName );
               }
               if ( range.enabled.equals( "true" ) )
               {
                  // Is this entry already scheduled to run? If not, add it
                  // to the schedule list.
                  if ( range.handle == null )
                  {
                     range.handle = addSchedule( type,
                                                 names,
                                                 range.initialDelaySec * 1000,
                                                 range.pollIntervalSec * 1000,
                                                 range.responseWaitMs );
                  }
                  warning = true;
               }
            }
         }
         // Process the schedule list
         Object[] current = schedules.toArray();
         for ( int cnt = 0; cnt < current.length; cnt++ )
         {
            scheduleTask( ( PollSchedule )current[cnt] );
         }
         // The check runs only on the first pass. If no enabled polling entry exists then, a
         // warning is shown once.
         if ( stoppedWarningShown == false )
         {
            stoppedWarningShown = true;
            if ( warning == false )
            {
               // Warn once that there are no ranges scheduled
               JOptionPane.showMessageDialog( null,
                                              ProductFrame.messages.getMessage( "stoppedPoller" ),
                                              ProductFrame.messages.getTitle( "snmpPollerWarning" ),
                                              JOptionPane.ERROR_MESSAGE );
            }
         }
         try
         {
            Thread.sleep( 5000 );
         }
         catch ( InterruptedException ie )
         {
         }
      }
   }
//=======================================================================
/**
 * Start or schedule a timer task to run the PollJob at the specified interval.
 */
   public void scheduleTask( PollSchedule p_job )
   {
      if ( p_job.task == null )
      {
         p_job.task = new PollScheduleTask( p_job );
         if ( p_job.delay > 0 )
         {
            // Because of the swapped fields, this is Timer.schedule(task, firstDelay, period). A
            // range with initialDelaySec 10 and pollIntervalSec 60 first runs after 10000 ms and
            // then every 60000 ms.
            timer.schedule( p_job.task, p_job.interval, p_job.delay );
         }
         else
         {
            // One-shot run after "interval" milliseconds. For example, addSchedule("coldstart",
            // ..., 60000, 0, 0) fires once after a minute.
            timer.schedule( p_job.task, p_job.interval );
         }
      }
   }
//=======================================================================
/**
 * Cancel the TimerTask assigned to the specified PollSchedule-instance.
 */
   public void cancelTask( PollSchedule p_job )
   {
      if ( p_job.task != null )
      {
         p_job.task.cancel();
      }
   }   
//=======================================================================
/**
 * Schedule a specific type of job as a PollSchedule-instance, with a list of
 * InetAddresses or IP range.
 */
   public PollSchedule addSchedule( String p_type, Vector p_addresses, int p_delay, int p_interval, int p_timeout )
   {
      PollSchedule job;
      
      job = new PollSchedule( p_type, p_addresses, p_delay, p_interval, p_timeout );

      // Start non-recurring schedules now; the run loop starts the others
      if ( p_interval == 0 )
      {
         scheduleTask( job );
      }
      schedules.addElement( job );
      
      return job;
   }
//=======================================================================
/**
 * Remove a PollSchedule-instance from the list of scheduled jobs.
 */
   public void removeSchedule( Object p_schedule )
   {
      if ( p_schedule != null )
      {
         cancelTask( ( ( PollSchedule )p_schedule ) );
         schedules.removeElement( p_schedule );
         ( ( PollSchedule )p_schedule ).pendingJob = null;
      }
   }
//=======================================================================
/**
 * Build the license key from the PTR_JOB_INFO and PTR_JOB_TYPE system
 * properties and check its CRC part against the local host name.
 */
   private void verifyLicense()
   {
      long d = 0;
      long v;
      int i;
      String session;
      
      try
      {
         session = System.getProperty( "PTR_JOB_INFO" );
         String testProperty = System.getProperty( "PTR_JOB_TYPE" );
         // The key is assembled from fixed positions in the two properties. A property that is
         // missing or too short throws, which is caught as a RuntimeException and leaves licensed
         // false.
         byte c[] = ( session.substring(4,6) + testProperty.substring(1,2) 
               + session.substring(7,8) + testProperty.substring(3,5) 
               + testProperty.substring(7,8) + session.substring(0,1) 
               + testProperty.substring(5,6) + session.substring(3,4) 
               + testProperty.substring(0,1) + session.substring(6,7) ).toUpperCase().getBytes();
         // W, X, Y and Z stand for 0, 1, I and O
         for ( i = 0; i < c.length; i++ )
         {
            if ( c[i] == ( byte )'W' )
            {
               c[i] = ( byte )'0';
            }
            if ( c[i] == ( byte )'X' )
            {
               c[i] = ( byte )'1';
            }
            if ( c[i] == ( byte )'Y' )
            {
               c[i] = ( byte )'I';
            }
            if ( c[i] == ( byte )'Z' )
            {
               c[i] = ( byte )'O';
            }
         }
         // Each character is a base-32 digit
         for ( i = 0; i < c.length; i++ )
         {
            // Maps digits to 0-9 and letters to 10 and up: '7' (55) becomes 7, and 'A' (65)
            // becomes 65 - 48 - 7 = 10. Each digit adds 5 bits.
            c[i] -= 48;
            if ( c[i] > 9 )
            {
               c[i] -= 7;
            }
            d <<= 5;
            d += ( long )c[i];
         }
         // The low 16 bits form licenseKey. The remaining bits must equal the CRC32 of the
         // lower-cased local host name.
         licenseKey = ( int )( d & 0xffff );
         v = ( d >> 16 ) & ~0L;
         session = "";
         String host_name;
         InetAddress inetAddress;
         inetAddress = InetAddress.getLocalHost();
         host_name = inetAddress.getHostName();
         
         byte[] hostname = host_name.toLowerCase().getBytes();
         long checkValue = 0;
         CRC32 crc = new CRC32();
         crc.update( hostname );
         checkValue = crc.getValue();
         if ( checkValue == v )
         {
            licensed = true;
         }
         else
         {
            licensed = false;
         }
      }
      catch ( IOException e )
      {
         licensed = false;
      }
      catch ( RuntimeException re )
      {
         licensed = false;
      }
   }

   //---------------------------------------------
   /**
    * Builds the status text shown for the printer at the given address.
    */
   public String getDeviceDescription( String p_address )
   {
      String description = "";
      String block1 = "";
      String block2 = "";
      String block3 = "";
      String block4 = "";
      String block5 = "";
      String block6 = "";
      String block7 = "";
      String block8 = "";
      PrinterSnmpData data;
      data = ( PrinterSnmpData )printers.get( p_address );
      if ( data != null )
      {
         if ( data.enabled )
         {
            // For a disabled entry, the error text is the whole description.
            return data.errorText;
         }
         else if ( data.nic.equals( "Printer MIB" ) || data.nic.equals( "MIBII" ) )
         {
            // The eight console lines are only joined when the level equals "8". Otherwise only
            // lines 1 and 2 are shown.
            if ( data.xmlData.equals( PRINTER_MIB_LEVEL ) )
            {
               block1 = data.consoleText1.trim();
               block2 = data.consoleText2.trim();
               block3 = data.consoleText3.trim();
               block4 = data.consoleText4.trim();
               block5 = data.consoleText5.trim();
               block6 = data.consoleText6.trim();
               block7 = data.consoleText7.trim();
               block8 = data.consoleText8.trim();
               
               // A " > " separator is added after a line only when the next line has text. For
               // "READY", "ONLINE", "" this gives "READY > ONLINE".
               if ( data.consoleText2.trim().length() > 0 )
               {
                  block1 = block1 + " > ";
               }
               
               if ( data.consoleText3.trim().length() > 0 )
               {
                  block2 = block2 + " > ";
               }
               
               if ( data.consoleText4.trim().length() > 0 )
               {
                  block3 = block3 + " > ";
               }
               
               if ( data.consoleText5.trim().length() > 0 )
               {
                  block4 = block4 + " > ";
               }
               
               if ( data.consoleText6.trim().length() > 0 )
               {
                  block5 = block5 + " > ";
               }
               
               if ( data.consoleText7.trim().length() > 0 )
               {
                  block6 = block6 + " > ";
               }
               
               if ( data.consoleText8.trim().length() > 0 )
               {
                  block7 = block7 + " > ";
               }
               
               // The full console text is shown for state 1, or for a valid state 3 unless alert
               // type 1 is 2 with alert type 2 equal to 0. Otherwise only line 1 is shown.
               if ( ( data.statusCode == STATE_ONE ) )
               {
                  description = block1 + block2 + block3 + block4 + block5 + block6 + block7 + block8;
               }
               else if ( ( data.statusCode == STATE_THREE ) 
                         && ( data.valid ) 
                         &&
                        ( ( data.alertTypes[1] != 2 )
                        ||
                        ( ( data.alertTypes[1] == 2 )
                        && ( data.alertTypes[2] != 0 ) ) ) )
               {
                  description = block1 + block2 + block3 + block4 + block5 + block6 + block7 + block8;
               }
               else
               {
                  description = data.consoleText1.trim();
               }
            }
            else
            {
               description = data.consoleText1.trim() + " > " + data.consoleText2.trim();
            }
         }
         // HP JetDirect
         if ( data.nic.equals( "JetDirect" ) )
         {
            description = "HP JetDirect: " + data.hpEntState;
         }
         // Zebra ZebraNet
         if ( data.nic.equals( "ZebraNet" ) )
         {
            description = "ZebraNet: " + data.zebraText + " (" + data.zebraState + ")";
         }
      }
      
      return description;
   }
//=======================================================================
/**
 * Get the data that fills the MibInfo object instances in PrinterTree.
 */
   public MibInfo getPrinterMibInfo( String p_address )
   {
      PrinterSnmpData data;
      MibInfo returned = null;

      data = ( ( PrinterSnmpData )printers.get( p_address ) );
      if ( data != null )
      {
         if ( data.enabled == false )
         {
            if ( data.nic.equals( "Printer MIB" ) )
            {
               returned = new MibInfo();
               
               returned.type = Integer.parseInt( data.markerSuppliesType );
               returned.unit = Integer.parseInt( data.markerSuppliesSupplyUnit );
               returned.maxCapacity = Integer.parseInt( data.markerSuppliesMaxCapacity );
               returned.level = Integer.parseInt( data.markerSuppliesLevel );
            }
         }
      }
      return returned;
   }
//=======================================================================
/**
 * Get the status code for the specified printer.
 */
   public int getState( String p_address )
   {
      PrinterSnmpData data;
      int state = 0;

      data = ( ( PrinterSnmpData )printers.get( p_address ) );
      if ( data != null )
      {
         state = data.statusCode;
      }
      return( state );
   } 
//=======================================================================
/**
 * Get the active indicator for a printer.
 */
   public boolean isActive( String p_address )
   {
      PrinterSnmpData data;
      boolean isCapturing = false;

      data = ( ( PrinterSnmpData )printers.get( p_address ) );
      
      if ( data != null )
      {
         // fallbackText holds the string "true" when the printer is active.
         if ( data.fallbackText.equals( "true" ) )
         {
            isCapturing = true;
         }
      }
      return isCapturing;
   }
//=======================================================================
/**
 * Get the hrSignalStrength value from the polled data.
 */
   public int getSignalStrength( String p_address )
   {
      PrinterSnmpData data;
      int signalStrength = 0;

      data = ( ( PrinterSnmpData )printers.get( p_address ) );
      if ( ( data != null ) && ( !data.vendorOid.equals( "" ) ) )
      {
         // An empty or non-numeric field gives 0.
         try
         {
            signalStrength = Integer.parseInt( data.vendorOid );
         }
         catch ( NumberFormatException nfe )
         {
            signalStrength = 0;
         }
      }
      return signalStrength;
   }
//=======================================================================
/**
 * Get the wirelessExists value from the polled data.
 */
   public boolean hasWireless( String p_address )
   {
      PrinterSnmpData data;
      boolean hasWireless = false;

      data = ( ( PrinterSnmpData )printers.get( p_address ) );
      // Both flags are stored as the strings "true" or "false".
      if ( ( data != null ) && ( data.vendorName.equals( "true" ) ) && ( data.firmwareVersion.equals( "true" ) ) )
      {
         hasWireless = true;
      }
      return hasWireless;
   }
//=======================================================================
/**
 * Get the wiredSideExists value from the polled data.
 */
   public boolean isWirelessCard( String p_address )
   {
      PrinterSnmpData data;
      boolean isWiredSide = false;

      data = ( ( PrinterSnmpData )printers.get( p_address ) );
      if ( ( data != null ) && ( data.vendorName.equals( "true" ) ) && ( data.doorStatus.equals( "true" ) ) )
      {
         isWiredSide = true;
      }
      return isWiredSide;
   }
//=======================================================================
/**
 * Get the powerCartExists value from the polled data.
 */
   public boolean hasPowerCart( String p_address )
   {
      PrinterSnmpData data;
      boolean hasPowerCart = false;

      data = ( ( PrinterSnmpData )printers.get( p_address ) );
      if ( ( data != null ) && ( data.addressText.equals( "true" ) ) )
      {
         hasPowerCart = true;
      }
      return hasPowerCart;
   }
//=======================================================================
/**
 * Get the pcChargeStatus value from the polled data.
 */
   public int getChargeStatus( String p_address )
   {
      PrinterSnmpData data;
      int chargeStatus = 0;

      data = ( ( PrinterSnmpData )printers.get( p_address ) );
      if ( ( data != null ) && ( !data.webUrl.equals( "" ) ) )
      {
         chargeStatus = Integer.parseInt( data.webUrl );
      }
      return chargeStatus;
   }
//=======================================================================
/**
 * Get the pcBatteryVoltage value from the polled data.
 */
   public float getBatteryVoltage( String p_address )
   {
      PrinterSnmpData data;
      float batteryVoltage = 0.0f;

      data = ( ( PrinterSnmpData )printers.get( p_address ) );
      if ( ( data != null ) && ( !data.jobCount.equals( "" ) ) )
      {
         // The value is stored in tenths of a volt: 124 gives 12.4.
         batteryVoltage = Float.parseFloat( data.jobCount ) * 0.1f;
      }
      return batteryVoltage;
   }
//=======================================================================
/**
* Get the pcBatteryCurrent value from the polled data.
*/
   public float getBatteryCurrent( String p_address )
   {
      PrinterSnmpData data;
      float batteryCurrent = 0.0f;

      data = ( ( PrinterSnmpData )printers.get( p_address ) );
      if ( ( data != null ) && ( !data.pages.equals( "" ) ) )
      {
         batteryCurrent = Float.parseFloat( data.pages ) * 0.1f;
      }
      return batteryCurrent;
   }
//=======================================================================
/**
* Get the pcTimeRemaining value from the polled data. Returned as number
* of hours.
*/
   public float getTimeRemaining( String p_address )
   {
      PrinterSnmpData data;
      float timeRemaining = 0.0f;

      data = ( ( PrinterSnmpData )printers.get( p_address ) );
      if ( ( data != null ) && ( !data.lastError.equals( "" ) ) )
      {
         // The value is in minutes, and the result is in hours: 90 gives 1.5.
         timeRemaining = Float.parseFloat( data.lastError ) / 60.0f;
      }
      return timeRemaining;
   }
//=======================================================================
/** 
 * If a PrinterSnmpData entry exists for the specified address, check its
 * table indices against this PrinterConfig.
 */
   boolean matchesProperties( PrinterConfig p_printer, String p_address )
   {
      PrinterSnmpData data;
      boolean matches = false;

      data = ( PrinterSnmpData )printers.get( p_address );
      if ( p_printer != null && data != null )
      {
         // This returns false when either the properties or the polled data is missing.
         matches = p_printer.matchesIndexes( data.rowIndexes, data.columnIndexes );
      }
      return matches;
   }

  /** Update the PrinterTree if a printer's values in the Hashtable are
    * different from the State, MibInfo, or PrinterProperties instances.
    */
   void updatePrinterTreeStatus()
   {  
      PrinterTree printer = null;
      PrinterDataBase pdb = ProductFrame.getPrinterDataBase();
      
      try
      {
         // Both tree update methods take the database lock and release it in finally. If the lock
         // cannot be obtained, they return without changes.
         pdb.getPdbLock( true );
      }
      catch ( Throwable e )
      {
         System.out.println( "SnmpPoller.updatePrinterTreeStatus(): Error occured waiting for the PDB lock." );
         return;
      }
      try
      {
         Enumeration list = pdb.findPrinters( ProductFrame.getPrinterDataBase().getRoot() );
         boolean changed = false;
         MibInfo info;
         PrinterConfig properties;
         String printerName;
         String status;
         while ( list.hasMoreElements() )
         {
            printer = ( PrinterTree )list.nextElement();
            // Inactive printers are skipped and keep their last shown state.
            if ( !printer.isActive() )
            {
               continue;
            }
            properties = printer.getPrinterProperties();
            printerName = properties.getIpAddress();
            changed = false;
            // Check the status code MIB and update if different
            status = getDeviceDescription( printerName );
            if ( !printer.getStatus().equals( status ) )
            {
               printer.setStatus( status );
               changed = true;
            }
            
            // Check the interesting MibInfo fields
            info = getPrinterMibInfo( printerName );
            // A printer with no stored supply info is always treated as changed.
            // getPrinterMibInfo() returns null for anything but an enabled == false "Printer MIB"
            // entry.
            if ( printer.getSupplyInfo() == null
                 || printer.getSupplyInfo().sameAs( info ) == false )
            {
               printer.setSupplyInfo( info );
               changed = true;
            }
            
            // Check the wireless card values and update if different
            if ( printer.getPrinterProperties().isWirelessAntennaSide() != hasWireless( printerName ) )
            {
               changed = true;
            }
            if ( printer.getPrinterProperties().isWirelessHardwiredSide() != isWirelessCard( printerName ) )
            {
               changed = true;
            }
            if ( hasWireless( printerName ) && ( printer.getPrinterProperties().getSelectedIndex() != getSignalStrength( printerName ) ) )
            {
               changed = true;
            }
            
            // Check the power cart values and update if different
            if ( hasPowerCart( printerName ) && ( ( printer.getPrinterProperties().getBeaconPeriod() != getChargeStatus( printerName ) ) || ( printer.getPrinterProperties().getFragThreshold() != getBatteryCurrent( printerName ) ) || ( printer.getPrinterProperties().getRtsThreshold() != getBatteryVoltage( printerName ) ) ||( printer.getPrinterProperties().getDurationHours() != getTimeRemaining( printerName ) ) ) )
            {
               changed = true;
            } 
            
            // Check the active flag and update if different
            if ( printer.getPrinterProperties().active != isActive( printerName ) )
            {
               changed = true;
            }
            
            if ( printer.getState() != getState( printerName ) )
            {
               printer.setState( getState( printerName ) );
               changed = true;
            }
            // The wireless, power cart and active checks only set changed. Their values reach the
            // properties through copyPrinterProperties().
            if ( changed )
            {
               copyPrinterProperties( printer.getPrinterProperties(), printerName );
               ProductFrame.getPrinterDataBase().refresh( printer );
            }
         }
         // The pending list is only cleared here, after the tree has been refreshed. This makes
         // pollNow() return only once the updated data is visible in the tree.
         if ( pendingAddresses != null )
         {
            if ( pendingAddresses.size() == 0 )
            {
               // All pending addresses have been updated; turn off the wait state.
               pendingAddresses = null;
            }
         }
      }
      finally
      {
         pdb.unlockPdbLock();
      }
   }


//=======================================================================
/**
 * Copy the polled data for the address into the printer's properties.
 * When no polled data exists, only the verbose flag is set.
 */
   void copyPrinterProperties( PrinterConfig p_properties, String p_address )
   {
      PrinterSnmpData data;
      String tokenText;
      StringTokenizer pieces;
      String modelText = "Unknown";

      data = ( PrinterSnmpData )printers.get( p_address );
      if ( data != null ) 
      {
         p_properties.model = data.modelName;
         p_properties.firmwareVersion = data.firmwareRevision;
         p_properties.ownerName = data.deviceLabel;
         p_properties.location = data.ipAddress;
         p_properties.notes = data.prtLocation;
         p_properties.macAddress = data.prtSerialNumber;
         if ( data.ready )
         {
            p_properties.comment = data.sysContact;
            p_properties.contact = data.rawData;
            // Comment, contact and the enabled flag are only updated when data.ready is set.
            // Otherwise they keep their earlier values.
            p_properties.enabledFlag = true;
         }
         if ( data.fallbackText.equals( "true" ) )
         {
            p_properties.active = true;
            p_properties.activeIndex = data.pageCounter;
         }
         else
         {
            p_properties.active = false;
            p_properties.activeIndex = 0;
         }
         p_properties.versionParts = data.rowIndexes;
         p_properties.verbose = false;
         
         try
         {
            if ( data.vendorName.equals( "true" ) )
            {
               if ( data.firmwareVersion.equals( "true" ) )
               {
                  // Wireless card in antenna side
                  p_properties.setWirelessAntennaSide( true );
                  
                  p_properties.setWirelessHardwiredSide( false );
                  p_properties.setSelectedIndex( Integer.parseInt( data.vendorOid ) );
                  
               }
               
               else
               {
                  // Wireless card in hardwired side
                  p_properties.setWirelessAntennaSide( false );
                  p_properties.setWirelessHardwiredSide( true );
               }
               // The wireless branch stores pendingStatus as the RTS threshold. A power cart, when
               // present, overwrites it below with the voltage value.
               p_properties.setRtsThreshold( data.pendingStatus );
            }
            
            else
            {
               // Wireless card not present
               p_properties.setWirelessAntennaSide( false );
               p_properties.setWirelessHardwiredSide( false );
               p_properties.setSelectedIndex( 0 );
            }
         }
         
         catch( NumberFormatException nfe )
         {
            System.out.println("\nWarning: Data in MIB for Wireless Card is not an integer.\n"); 
            System.out.println("hrSignalStrength = " + data.vendorOid + "\n");
         }
         
         try
         {
            // Power Cart present
            if( data.addressText.equals( "true" ) )
            {
               p_properties.setWirelessEnabled( true );
               
               // The setters take raw integers, while the getters in the tree check compare them
               // against getBatteryVoltage() and related values scaled by 0.1 or 1/60.
               p_properties.setRtsThreshold( Integer.parseInt( data.jobCount ));
               p_properties.setFragThreshold( Integer.parseInt( data.pages ));
               p_properties.setBeaconPeriod( Integer.parseInt( data.webUrl ));
               p_properties.setDurationMinutes( Integer.parseInt( data.lastError ));
            }
            
            else
            {
               // Power Cart not present
               p_properties.setWirelessEnabled( false );
            }
         }
         
         catch( NumberFormatException nfe )
         {
            System.out.println("\nWarning: Data in MIB for Power Cart are not integers.\n");
            System.out.println("pcBatteryVoltage = " + data.jobCount + "\n");
            System.out.println("pcBatteryCurrent = " + data.pages + "\n");
            System.out.println("pcChargeStatus = " + data.webUrl + "\n");
            System.out.println("pcTimeRemaining = " + data.lastError + "\n");
         }
         
         // Descriptions of 4 characters or fewer, and "AdditionalOEMs" entries, keep the model
         // "Unknown" unless the NIC is ZebraNet. Each branch below reads the next token with
         // nextToken(), which throws NoSuchElementException when the description runs out.
         if ( data.uptime.length() > 4 && !data.sysDescr.equals( "AdditionalOEMs" ) )
         {
            // Build the model name from the leading tokens of the description.
            pieces = new StringTokenizer( data.uptime );
            tokenText = pieces.nextToken();
            
            String printerType = pieces.nextToken();
            String suffix = "";
            
            // Track down the ES appendage on certain models.
            if ( printerType.equals( "(ES)" ) )
            {
               printerType = pieces.nextToken();
               suffix = " (ES)";
            }
           
            // Create dynamic model names.
            if ( tokenText.equals( "IBM" ) )
            {
               if ( printerType.equals( "6400" ) )
               {
                  modelText = tokenText + " " + printerType + " Line Matrix";
               }
               else if ( printerType.equals( "Infoprint" ) )
               {
                  // Special consideration for changing "Infoprint 6500" or "6700" to "IBM 6500" or "6700".
                  printerType = pieces.nextToken();
                  
                  if ( printerType.equals( "6500" ) )
                  {
                     modelText = tokenText + " 6500 Line Matrix";
                  }
                  else if ( printerType.equals( "6700" ) )
                  {
                     modelText = tokenText + " 6700 Thermal";
                  }
               }
            }
            else if ( tokenText.equals( "InfoPrint" ) )
            {
               if ( printerType.equals( "6400" ) || printerType.equals( "6500" ) )
               {
                  modelText = tokenText + " " + printerType + " Line Matrix";
                  
                  // Cartridge models get the -CRTG suffix.
                  if ( pieces.hasMoreTokens() 
                       && pieces.nextToken().equals( "Cartridge" ) )
                  {
                     modelText += "-CRTG";
                  }
               }
               else if ( printerType.equals( "6700" ) )
               {
                  String scsi;
                  
                  try
                  {
                     // Retrieve next token.
                     scsi = pieces.nextToken();
                  }
                  catch ( NoSuchElementException e )
                  {
                     scsi = "";
                  }
                  
                  if ( scsi.equals( "(ES)" ) )
                  {
                     modelText = tokenText + " " + printerType + " " + scsi + " Thermal";
                  }
                  else
                  {
                     modelText = tokenText + " " + printerType + " Thermal";
                  }
               }
            }
            else if ( tokenText.equals( "TallyGenicom" ) )
            {
               modelText = "TG 6600 Line Matrix";
               
               // Cartridge models get the -CRTG suffix.
               if ( pieces.hasMoreTokens() 
                     && pieces.nextToken().equals( "Cartridge" ) )
               {
                  modelText += "-CRTG";
               }
            }
            else if ( tokenText.equals( "Thermal" ) )
            {
               modelText = "Legacy Thermal";
            }
            else if ( printerType.equals( "Thermal" ) )
            {  
               if ( tokenText.equals( "4400" ) )
               {
                  modelText = "IBM " + tokenText + " Thermal";
               }
               else
               {
                  modelText = tokenText + suffix + " Thermal";
               }
            }
            else if ( printerType.equals( "lpm" ) )
            {
               // Drop a trailing letter from the model number.
               if ( tokenText.charAt( tokenText.length() - 1 ) > '9' )
               {
                  tokenText = tokenText.substring( 0, tokenText.length() - 1 );
               }
               if ( pieces.nextToken().equals( "Cartridge" ) )
               {
                  modelText = tokenText + " lpm Line Matrix-CRTG";
               }
               else
               {
                  modelText = tokenText + " lpm Line Matrix";
               }
            }
            else if ( printerType.equals( "Laser" ) )
            {
               modelText = tokenText + " Laser";
            }
            else if ( ( printerType.indexOf( "MP" ) == 0 ) 
                      || printerType.equals( "C1" )
                      || printerType.equals( "xx" )
                      || printerType.equals( "DT" ) )
            {
               // Append the next token unless it already is the word Thermal.
               String nextText = pieces.nextToken();
               
               if ( !nextText.equalsIgnoreCase( "thermal" ) )
               {
                  modelText = tokenText + " " 
                              + printerType 
                              + " "
                              + nextText
                              + " Thermal";
               }
               else
               {
                  modelText = tokenText + " " 
                              + printerType 
                              + " Thermal";
               }
            }
            else if ( tokenText.equals( "High" ) 
                      && printerType.equals( "Definition" ) )
            {
               modelText = "P7000HD Line Matrix";
               
               // Cartridge models get the -CRTG suffix.
               if ( pieces.hasMoreTokens() 
                     && pieces.nextToken().equals( "Cartridge" ) )
               {
                  modelText += "-CRTG";
               }
            }
         }
         else if ( data.nic.equals( "ZebraNet" ) )
         {
            modelText = data.zebraModel;
         }
         // The model tag is added only when the error text does not start with "Error:" and the
         // entry is not "AdditionalOEMs".
         if ( data.errorText.indexOf( "Error:" ) != 0 && !data.sysDescr.equals( "AdditionalOEMs" ) )
         {
            p_properties.ownerEmail = "[ " + modelText + " ] ";
         }
         else
         {
            p_properties.ownerEmail = "";
         }
         try
         {
            
            if ( data.readCommunity.equals( "true" ) )
            {
               p_properties.setAutoDetect( true );
               p_properties.setMinChannel( Integer.parseInt( data.cdpSuppliesLevel ));
               p_properties.setMaxChannel( Integer.parseInt( data.markerSuppliesLevel ));
            }
            else
            {
               p_properties.setAutoDetect( false );
            }
         }
         catch( NumberFormatException nfe )
         {
            System.out.println("\nWarning: Data in MIB for CDP is not an integer.\n");
            System.out.println("prtCDPSuppliesLevel = " + data.cdpSuppliesLevel + "\n");
            System.out.println("prtMarkerSuppliesLevel = " + data.markerSuppliesLevel + "\n");
         }
      }
      else
      {
         // When there is no polled data, only the verbose flag is set.
         p_properties.verbose = true;
      }
   }
//=======================================================================
/**
 * After all polling is complete, turn the discovered printer Hashtable
 * into a list of PrinterTree-instances and add them to the Discovered
 * folder.
 */
   void updateUnassignedPrinters( Hashtable p_discovered )
   {
      PrinterTree unassigned;
      Enumeration data;
      PrinterSnmpData entry;
      String matchName;
      Enumeration keys, keys2;
      String key, key2;
      int len;
      PrinterDataBase pdb = ProductFrame.getPrinterDataBase();
      
      try
      {
         pdb.getPdbLock( true );
      }
      catch ( Throwable e )
      {
         System.out.println( "SnmpPoller.updateUnassignedPrinters(): Error occured waiting for the PDB lock." );
         return;
      }
      try
      {      
         // The tree selection is saved before the Discovered folder is rebuilt and restored
         // afterwards.
         TreePath saved = pdb.getSelectionPath();
         pdb.removeDiscoveredPrintersSynchronously();
         // Remove existing addresses
         data = getKnownAddresses().elements();
         while ( data.hasMoreElements() )
         {
            // Printers already in the database are dropped, so only new ones reach the Discovered
            // folder.
            p_discovered.remove( data.nextElement() );
         }
         // Check for printers with duplicate names and add modelName tails
         keys = p_discovered.keys();
         while ( keys.hasMoreElements() )
         {
            key = ( String )keys.nextElement();
            entry = ( PrinterSnmpData )p_discovered.get( key );
            // Duplicate names are checked against both ipAddress, which here holds the discovered
            // name, and sysName. Each other entry with the same name gets "_" plus the last two
            // characters of its modelName. A model ending in "A1" turns "lab" into "lab_A1". Model
            // names of 2 characters or fewer leave the name unchanged.
            matchName = entry.ipAddress;
            // If a name was found, use it; otherwise, use the sysName field
            if ( matchName.length() == 0 )
            {
               matchName = entry.sysName;
            }
            if ( matchName.length() == 0 )
            {
               continue;
            }
            keys2 = p_discovered.keys();
            while ( keys2.hasMoreElements() )
            {
               key2 = ( String )keys2.nextElement();
               if ( key.equals( key2 ) )
               {
                  continue;
               }
               entry = ( PrinterSnmpData )p_discovered.get( key2 );
               if ( matchName.length() > 0
                    && ( matchName.equals( entry.ipAddress ) || matchName.equals( entry.sysName ) ) )
               {
                  len = entry.modelName.length();
                  if ( len > 2 )
                  {
                     if ( entry.ipAddress.length() > 0 )
                     {
                        entry.ipAddress += "_" + entry.modelName.substring( len - 2, len );
                     }
                     else if ( entry.sysName.length() > 0 )
                     {
                        entry.ipAddress = entry.sysName + "_" + entry.modelName.substring( len - 2, len );
                     }
                  }
                  p_discovered.put( key2, entry );
               }
            }
         }
         unassigned = pdb.getDiscoveredPrintersFolder();
         // Add the remaining entries to the tree
         data = p_discovered.elements();
         while ( data.hasMoreElements() )
         {
            entry = ( PrinterSnmpData )data.nextElement();
            addDiscoveredPrinter( entry, unassigned );
         }
         pdb.setSelectionPath( saved );
      }
      finally
      {
         pdb.unlockPdbLock();
      }
   }
   
//=======================================================================
/**
 * Add a single SNMP or PrintNet discovered printer directly to the tree.
 */
   void addDiscoveredPrinter( PrinterSnmpData p_printer, PrinterTree p_parent )
   {
      String printerName;
      PrinterTree newPrinter;
      PrinterConfig properties;
      
      printerName = "";
      
      newPrinter = ProductFrame.getPrinterDataBase().newPrinter( p_parent );
      properties = newPrinter.getPrinterProperties();
      
      // Determine the unassigned printer name as the first available from:
      // 1) the name found during discovery, 2) from SNMP polling, or
      // 3) a prefix and the address.
      if ( p_printer.dirty && p_printer.ipAddress.length() > 0 )
      {
         properties.setPrinterName( p_printer.ipAddress );
      }
      else if ( p_printer.sysName.length() > 0 )
      {
         properties.setPrinterName( p_printer.sysName );
         p_printer.ipAddress = p_printer.sysName;
      }
      else
      {
         String ipAddressFormat = p_printer.host;
         // For a 17-character modelName, the name is built from characters 9-10, 12-13 and 15
         // onward. For the 17 characters "aa:bb:cc:dd:ee:ff", that gives "ddeeff".
         if ( p_printer.modelName.length() == 17 )
         {
            ipAddressFormat = p_printer.modelName.substring( 9,11 ) + p_printer.modelName.substring( 12,14 ) + p_printer.modelName.substring( 15 );
         }

         if ( p_printer.nic.equals( "JetDirect" ) )
         {
            printerName = "HP_" + ipAddressFormat;
            properties.setPrinterName( printerName );
            p_printer.ipAddress = printerName;
         }
         else if ( p_printer.nic.equals( "Printer MIB" ) || p_printer.nic.equals( "MIBII" ) )
         {
            printerName = "M_" + ipAddressFormat;
            properties.setPrinterName( printerName );
            p_printer.ipAddress = printerName;
         }
         else
         {
            printerName = "P_" + p_printer.host;
            properties.setPrinterName( printerName );
            p_printer.ipAddress = printerName;
         }
      }
      properties.setDescription( p_printer.host + ", " + p_printer.modelName );
      properties.setIpAddress( p_printer.host );
      properties.setModel( p_printer.modelName );
      copyPrinterProperties( properties, p_printer.host );
      newPrinter.setPrinterProperties( properties );
      ProductFrame.getPrinterDataBase().refresh( newPrinter );
   }
//=======================================================================
/**
 * Get a Hashtable of IP addresses in the DataBase.
 */
   Hashtable getKnownAddresses()
   {
      Hashtable returned = new Hashtable();
      String address;
      InetAddress[] addressList = ProductFrame.getPrinterDataBase().getPrinterAddresses( ProductFrame.getPrinterDataBase().getRoot() );
      for ( int cnt = 0; cnt < addressList.length; cnt++ )
      {
         address = addressList[cnt].getHostAddress();
         returned.put( address, address );
      }
      return returned;
   }
//=======================================================================
/**
 * Run a PrintNet broadcast discovery and poll each printer found.
 */
   void discoverBroadcast( Hashtable p_printers, int p_type[] )
   {
      int unassigned = 0;

      // Short-circuit if disabled while running
      if ( !settings.discoverPrintnet )
      {
         return;
      }
      if ( !settings.discoveryEnabled )
      {
         return;
      }
      
      PrinterDiscovery printDiscover = new PrinterDiscovery( p_type );

      if ( printDiscover.startSearch() )
      {
         printDiscover.addObserver( this );

         for ( int cnt = 0; cnt < settings.printnetJobs.size(); cnt++ )
         {
            PrintnetJob next = ( PrintnetJob )settings.printnetJobs.elementAt( cnt );

            printDiscover.addRange( next.rangeStart,
                                    next.rangeEnd,
                                    next.rangeOption );
         }
         // Override the status message
         product.showTransientStatus( ProductFrame.messages.getStatusText( "discoveringPrinters" ),
                                      ( settings.printnetResponseWait + 4 ) * 1000 );
         printDiscover.search( settings.printnetResponseWait );
         Vector list = printDiscover.getDevices();
         // For each PrintNet discovered host, create a PrinterSnmpData entry
         for ( int cnt = 0; cnt < list.size(); cnt++ )
         {
            if ( progressMonitor != null )
            {
               if ( progressMonitor.isCanceled() ) 
               {
                  discoveryRunning = false;
                  break;
               }
            }
            DiscoveredDevice entry = ( DiscoveredDevice )list.elementAt( cnt );

            // Devices that report a 127. or 0. address are not polled. They are stored under the
            // keys "UC_0", "UC_1" and so on, so they never collide with address keys.
            if ( entry.getAddress().indexOf( "127." ) == 0
                 || entry.getAddress().indexOf( "0." ) == 0 )
            {
               PrinterSnmpData data = new PrinterSnmpData( entry.getAddress() );
               data.dirty = true;
               data.ipAddress = entry.getName();
               data.prtLocation = entry.getLocation();
               data.prtSerialNumber = entry.getSerialNumber();
               data.modelName = entry.getModel();
               p_printers.put( "UC_" + unassigned, data );
               unassigned++;
            }
            
            else
            {
               // Poll the printer using info found from discovery
               pollAddress( entry.getAddress(), entry, p_printers, null );
               if ( progressMonitor != null )
               {
                  progressMonitor.setNote( "Polling " + entry.getAddress() );
               }
            }
         }      
         printDiscover.clearState();
      }
   }
//=======================================================================
/**
 * Poll an network printer at the specified address and add the PrinterSnmpData
 * to the list of discovered printers.
 */
   void pollAddress( String p_newAddress, DiscoveredDevice p_discovered, Hashtable p_discoveredTable, int[] type )
   {
      InetAddress address;
      PrinterSnmpData data;

      try
      {
         address = InetAddress.getByName( p_newAddress );
         // The table is keyed by dotted address, so a host name and its IP map to the same entry.
         // An address already in the table is not polled twice in one discovery.
         p_newAddress = address.getHostAddress();
         if ( p_discoveredTable.containsKey( p_newAddress ) )
         {
            return;
         }
         if ( type == null )
         {
            type = new int[1];
            // The default probe argument is a single value of 300, the same as in AddressPollJob.
            type[0] = 300;
         }
         product.startPolling();
         PrinterSnmpProbe probe = new PrinterSnmpProbe( type );
         data = new PrinterSnmpData( p_newAddress );
         // Add PrintNet results, if available
         if ( p_discovered != null )
         {
            data.dirty = true;   // found by PrintNet discovery
            data.ipAddress = p_discovered.getName();
            data.prtLocation = p_discovered.getLocation();
            data.prtSerialNumber = p_discovered.getSerialNumber();
         }
         probe.probePrinter( data );
         // Only results with enabled == false are kept. Previous entries for the address in both
         // tables are reset before being replaced.
         if ( data != null
              && data.enabled == false )
         {
            PrinterSnmpData old = ( ( PrinterSnmpData )p_discoveredTable.get( p_newAddress ) );
            if ( old != null )
            {
               old.reset();
            }
            old = ( ( PrinterSnmpData )printers.get( p_newAddress ) );
            if ( old != null )
            {
               old.reset();
            }
            p_discoveredTable.put( p_newAddress, data );
            printers.put( p_newAddress, data );
         }
      }
      catch ( UnknownHostException uhe )
      {
      }
   }
//=======================================================================
/**
 * For each of the printers in the session, poll their SNMP agents and
 * add the PrinterSnmpData entry to the list of discovered printers.
 */
   void pollKnownPrinters( Hashtable p_discovered, boolean p_really )
   {
      String nextAddress;

      // Short-circuit if disabled
      if ( !settings.discoverKnownPrinters )
      {
         return;
      }
      if ( !settings.discoveryEnabled )
      {
         return;
      }
      Enumeration list = ( Enumeration )settings.knownPrinters.elements();

      while ( list.hasMoreElements() )
      {
         nextAddress = ( String )list.nextElement();
         if ( p_really )
         {
            if ( progressMonitor != null )
            {
               if ( progressMonitor.isCanceled() ) 
               {
                  discoveryRunning = false;
                  return;
               }
               progressMonitor.setNote( "Known Printers  " + nextAddress );
               progressMonitor.setProgress( progressCount );
            }
            pollAddress( nextAddress, null, p_discovered, null );
         }
         // The count is kept whether or not polling happens. This is what makes the counting pass
         // in runDiscovery() work.
         progressCount++;
      }
   }
//=======================================================================
/**
 * For each of the printers in the preset ranges, poll their SNMP agents and
 * add the PrinterSnmpData entry to the list of discovered printers.
 */
   void pollRanges( Hashtable p_discovered, boolean p_really )
   {
      long startIp, endIp;
      String nextAddress;
      BlockEditorPanel range;

      // Short-circuit if disabled
      if ( !settings.discoverPolling )
      {
         return;
      }
      if ( !settings.discoveryEnabled )
      {
         return;
      }
      for ( int cnt = 0; cnt < settings.polledRanges.size(); cnt++ )
      {
         range = ( BlockEditorPanel )settings.polledRanges.elementAt( cnt );
         if ( range.startAddress.length() != 0 )
         {
            if ( range.endAddress.length() == 0 )
            {
               // An empty end address means a single-address range. The end is written back into
               // the settings object.
               range.endAddress = range.startAddress;
            }
            startIp = PpmUtils.getIp( range.startAddress );
            endIp = PpmUtils.getIp( range.endAddress );
            while ( endIp >= startIp )
            {
               nextAddress = PpmUtils.getIp( startIp++ );
               if ( p_really )
               {
                  if ( progressMonitor != null )
                  {
                     if ( progressMonitor.isCanceled() )
                     {
                        discoveryRunning = false;
                        break;
                     }
                     progressMonitor.setNote( "Range Polling " + nextAddress );
                     progressMonitor.setProgress( progressCount );
                  }
                  pollAddress( nextAddress, null, p_discovered, null );
               }
               progressCount++;
            }
         }
      }
   }
//=======================================================================
/**
 * A simple container class to link job types with callback targets and
 * launched jobs.
 */
   class PollSchedule
   {
      String type = null;
      String name = null;
      long startIp = 0;
      long endIp = 0;
      int interval = 0;
      int delay = 0;
      int retries = 0;
      Vector addresses = null;
      int index = 0;
      InetAddress currentAddress = null;
      long lastIp = 0;
      PollScheduleTask task = null;
      PollJob pendingJob = null;
      public PollSchedule( String p_type, Vector p_addresses, int p_delay, int p_interval, int p_timeout )
      {
         type = p_type;
         if ( type.equals( "name" ) )
         {
            name = ( String )p_addresses.elementAt( 0 );
         }
         else if ( type.equals( "range" ) )
         {
            startIp = PpmUtils.getIp( ( String )p_addresses.elementAt( 0 ) );
            endIp = PpmUtils.getIp( ( String )p_addresses.elementAt( 1 ) );
         }
         else
         {
            addresses = p_addresses;
            index = 0;
         }
         // The fields take swapped roles. "interval" holds the first-run delay and "delay" holds
         // the repeat period, and scheduleTask() passes them to Timer in that order. A "delay" of
         // 0 marks a one-shot schedule, which PollJob.run() then removes.
         this.interval = p_delay;
         this.delay = p_interval;
         this.retries = p_timeout;
      }
   }
//=======================================================================
/**
 * Timer task that queues a PollJob for its schedule unless one is
 * already pending.
 */
   class PollScheduleTask extends TimerTask
   {
      PollSchedule schedule = null;

      public PollScheduleTask( PollSchedule p_schedule )
      {
         schedule = p_schedule;
      }

      public void run()
      {
         // A recurring timer keeps firing while a slow poll is still running. This check keeps at
         // most one PollJob per schedule outstanding.
         if ( schedule.pendingJob == null )
         {
            threadPool.execute( new PollJob( schedule ) );
         }
      }
   }
//=======================================================================
/**
 * Execute SNMP polling jobs.
 * @see AddressPollJob
 */
   class PollJob implements Runnable
   {
      PollSchedule schedule = null;

      public PollJob( PollSchedule p_schedule )
      {
         schedule = p_schedule;

         // Setting pendingJob in the constructor lets PollScheduleTask skip queuing a second job
         // while this one is still waiting in or running on the pool. It also lets pollGroup()
         // stop queuing addresses once removeSchedule() clears it.
         schedule.pendingJob = this;
      }

/**
 * Run the job for the schedule's type. Non-recurring schedules are removed
 * afterwards; recurring ones are released for the next run.
 */
      public void run()
      {
         if ( schedule.type.equals( "range" ) )
         {
            pollGroup();
         }
         else if ( schedule.type.equals( "discovery" ) )
         {
            runDiscovery( true );
         }
         else if ( schedule.type.equals( "group" ) || schedule.type.equals( "name" ) )
         {
            if ( schedule.name.equals( "Discovery:" ) )
            {
               runDiscovery( false );
            }
            else
            {
               schedule.addresses = new Vector();
               PrinterTree subtree = ProductFrame.getPrinterDataBase().getRoot();
               // "Folder: root" must be tested before the general "Folder: " prefix, because the
               // general test also matches it.
               if ( schedule.name.indexOf( "Folder: root" ) >= 0 )
               {
                  // The root folder covers all printers
               }
               else if ( schedule.name.indexOf( "Folder: " ) >= 0 )
               {
                  // 8 is the length of the "Folder: " prefix, so "Folder: Shipping" looks up
                  // "Shipping".
                  subtree = ProductFrame.getPrinterDataBase().findFolder( schedule.name.substring( 8 ) );
               }
               else if ( schedule.name.indexOf( "Printer: " ) >= 0 )
               {
                  // 9 is the length of the "Printer: " prefix.
                  subtree = ProductFrame.getPrinterDataBase().findPrinterByName( subtree, schedule.name.substring( 9 ) );
               }
               InetAddress[] addressList = ProductFrame.getPrinterDataBase().getPrinterAddresses( subtree );
               for ( int cnt = 0; cnt < addressList.length; cnt++ )
               {
                  schedule.addresses.addElement( addressList[cnt] );
               }
               // The name was resolved to a fixed address list on this run. The type is switched
               // to "group" so pollGroup() walks that list. The next run sees "group" and builds
               // the list again from schedule.name.
               schedule.type = "group";
               pollGroup();
            }
         }
         else if ( schedule.type.equals( "alerts" ) )
         {
            pollGroup();
         }
         else if ( schedule.type.equals( "coldstart" ) )
         {
            InetAddress printer;
            try
            {
               // For "coldstart" and "alerts", the addresses vector holds the TrapMessage passed
               // to update(), not an InetAddress.
               printer = InetAddress.getByName( ( ( TrapMessage )schedule.addresses.elementAt( 0 ) ).getAddress() );
               PrinterSnmpData newData;
               newData = new PrinterSnmpData( printer.getHostAddress() );
               // Report the cold start as the printer's error text
               newData.consoleText1 = "";
               newData.errorText = "Cold Start";
               notifyListeners( newData );
            }
            catch( Exception e )
            {
               System.out.println( "Error in coldstart handler " + e );
            }
         }
         else if ( schedule.type.equals( "immediate" ) )
         {
            if ( schedule.addresses.size() > 0 )
            {
               // Poll the addresses as a group
               schedule.type = "group";
               pollGroup();
            }
         }
         // Mark the PollJob for deletion unless recurring
         if ( schedule.delay == 0 )
         {
            // Delete non-recurring jobs before they are rescheduled
            removeSchedule( schedule );
         }
         else
         {
            schedule.pendingJob = null;
         }
      }

      /** Place each range address, group entry, or alert into the job queue. */
      void pollGroup()
      {
         if ( schedule == null )
         {
            System.out.println( "doPollGroup: schedule = null" );
            return;
         }
         if ( schedule.type.equals( "group" ) )
         {
            schedule.index = 0;
            if ( schedule.addresses == null )
            {
               System.out.println( "doPollGroup: schedule.group = null" );
               return;
            }
            while ( schedule.index < schedule.addresses.size() )
            {
               schedule.currentAddress = ( InetAddress )schedule.addresses.elementAt( schedule.index++ );
               // The check is made per address, so a schedule removed while its addresses are
               // being queued stops adding work part-way through.
               if ( schedule.pendingJob != null )
               {
                  threadPool.execute( new AddressPollJob( schedule.currentAddress, schedule.retries ) );
               }
            }
         }
         else if ( schedule.type.equals( "range" ) )
         {
            // startIp is advanced as the loop walks the range, so the original value is kept and
            // put back afterwards. That way the next recurring run covers the whole range again.
            long startIp = schedule.startIp;
            while ( schedule.endIp >= schedule.startIp )
            {
               try
               {
                  // An address that does not resolve is skipped silently, and the walk continues
                  // with the next number.
                  schedule.currentAddress = InetAddress.getByName( PpmUtils.getIp( schedule.startIp++ ) );
                  if ( schedule.pendingJob != null )
                  {
                     threadPool.execute( new AddressPollJob( schedule.currentAddress, schedule.retries ) );
                  }
               }
               catch ( UnknownHostException uhe )
               {
               }
            }
            // Restores the start of the range consumed by the loop above.
            schedule.startIp = startIp;
         }
         else if ( schedule.type.equals( "alerts" ) )
         {
            TrapMessage entry = ( TrapMessage )schedule.addresses.get( 0 );
            PrinterSnmpData data = null;
            InetAddress printer;
            try
            {
               printer = InetAddress.getByName( entry.getAddress() );
               // Remove the corresponding alert on the PrinterSnmpData instance.
               if ( schedule.pendingJob != null )
               {
                  data = ( PrinterSnmpData )printers.get( printer.getHostAddress() );
                  if ( data != null )
                  {
                     // Clears the alerts matching this trap before re-polling, so the fresh poll
                     // decides whether they are still present.
                     data.clearAlertsForCode( entry );
                  }
                  threadPool.execute( new AddressPollJob( printer, schedule.retries ) );
               }
            }
            catch ( UnknownHostException uhe )
            {
            }
         }
      }
      
//*******************************************************************
      /** Run a discovery of known printers, ranges and PrintNet servers. */
      void runDiscovery( boolean interactive )
      {
         Hashtable discoveredPrinters;
         int steps;

         // Only one discovery runs at a time. Only interactive requests are told that one is
         // already running.
         if ( discoveryRunning )
         {
            if ( interactive )
            {
               JOptionPane.showMessageDialog( null,
                                              ProductFrame.messages.getMessage( "discoveryInProgress" ),
                                              ProductFrame.messages.getTitle( "discoveryActive" ),
                                              JOptionPane.INFORMATION_MESSAGE );
            }
            return;
         }

         discoveredPrinters = new Hashtable();
         // Short-circuit if disabled
         if ( !settings.discoveryEnabled )
         {
            return;
         }
         discoveryRunning = true;
         try
         {
            progressCount = 0;
            // The first two calls pass false and only count addresses into progressCount, without
            // polling. The count sizes the progress bar.
            pollKnownPrinters( discoveredPrinters, false );
            pollRanges( discoveredPrinters, false );
            // Determine maximum possible number of steps here
            steps = progressCount
                    + settings.printnetResponseWait + 1;

            progressCount = 0;
            if ( interactive )
            {
               progressMonitor = new ProgressMonitor( product,
                                                      "Discovery",
                                                      "",
                                                      0,
                                                      steps );
               progressMonitor.setNote( "Running Print Server Discovery" );
               progressMonitor.setMillisToDecideToPopup( 0 );
               progressMonitor.setMillisToPopup( 0 );
               progressMonitor.setProgress( 1 );
            }

            // Perform PrintNet discovery
            discoverBroadcast( discoveredPrinters, product.getProductTypeArray() );

            if ( progressMonitor != null )
            {
               // After the broadcast, progress jumps to the share reserved for it, and the real
               // polls then count up from there.
               progressCount = settings.printnetResponseWait + 1;
               progressMonitor.setProgress( progressCount );
            }
            pollKnownPrinters( discoveredPrinters, true );
            pollRanges( discoveredPrinters, true );

            // Copy the discovered printers to the current database
            updateUnassignedPrinters( discoveredPrinters );
            // Wakes the tree update loop so discovered data is shown without waiting for its
            // sleep.
            pollerThread.interrupt();
            if ( progressMonitor != null )
            {
               progressMonitor.close();
               progressMonitor = null;
            }
         }
         catch ( Exception e )
         {
            e.printStackTrace();
         }
         // discoveryRunning is cleared here, after the catch, so a failed discovery does not block
         // later ones. Cancelling from the progress monitor also clears it early.
         discoveryRunning = false;
      }
   }
//=======================================================================
/**
 * Polls one printer address; run by the thread pool.
 */
   class AddressPollJob implements Runnable
   {
      InetAddress address = null;
      int timeout = 0;
      private final int tagPort = 2440;
      private String savedNote = "";
      private String savedContact = "";
      private String savedLocation = "";
      private String savedModel = "";
      private String savedSerial = "";
      private String savedFirmware = "";
      private String savedRevision = "";
      private String savedTag = "";
      
//=======================================================================
/**
 * For use when starting a scheduled job to update the PrinterTree with
 * information from a printer.
 */
      public AddressPollJob( InetAddress p_address, int p_timeout )
      {
         address = p_address;
         timeout = p_timeout;
      }
//=======================================================================
/**
 * Poll the printer once. If a change was detected, send it to the
 * registered listeners, then store the new data and wake the tree update
 * loop.
 */
      public void run()
      {
         PrinterSnmpProbe probe;
         PrinterSnmpData old;
         PrinterSnmpData newData;

         // A timeout of 0 or less (the default for schedules) becomes 300 before it is passed to
         // PrinterSnmpProbe.
         if ( timeout <= 0 )
         {
            timeout = 300;
         }
         product.startPolling();
         probe = new PrinterSnmpProbe( new int[]{timeout} );
         newData = new PrinterSnmpData( address.getHostAddress() );
         probe.probePrinter( newData );
         
         // Read the previous data before the listeners are notified
         old = ( ( PrinterSnmpData )printers.get( newData.host ) );
         // A disabled result or a "false" option property forces the wireless flag off, so no
         // wireless values reach the tree. An unset WIRELESS_OPTION does not force it off.
         if( newData.enabled || 
               ( "false".equals( System.getProperty("WIRELESS_OPTION") ) ) )
         {
            newData.vendorName = "false";
         }
         // The same rule applies to the power cart flag and POWERCART_OPTION.
         if( newData.enabled || 
               ( "false".equals( System.getProperty("POWERCART_OPTION") ) ) )
         {
            newData.addressText = "false";
         }
         // It's been polled; clear it from the pending list, if it's there
         Vector pending = pendingAddresses;
         if ( pending != null )
         {
            synchronized ( pending )
            {
            for ( int cnt = 0; cnt < pending.size(); cnt++ )
            {
               String s = ( String )pending.elementAt( cnt );
               // Addresses are compared as numeric IPs, so a name and its dotted form in
               // pendingAddresses can match the same printer.
               if ( PpmUtils.getIp( newData.host ) == PpmUtils.getIp( s ) )
               {
                  // After a removal, the following element moves into index cnt and the loop goes
                  // on from cnt + 1.
                  pending.removeElementAt( cnt );
               }
            }
            }
         }
                     
         if ( newData.diff( old ).size() > 0 )
         {
            // Only notify when earlier data for the printer exists
            if ( old != null && old.errorText.indexOf( "No response" ) < 0 )
            {
               // While an alert with location 2440 is present, the console lines sent to listeners
               // are replaced by the precheck notice, and the real text is put back right after.
               saveAndClearPrecheck( newData );
               // Notify if either poll shows notifications are licensed
               if ( PrinterConfig.isFeatureSupported( 3L, newData.columnIndexes ) 
                     || old != null && PrinterConfig.isFeatureSupported( 3L, old.columnIndexes ) )
               {
                  notifyListeners( newData );
               }
               restorePrecheck( newData );
            }
         }
         // Release the previous data and store the new data
         old = ( ( PrinterSnmpData )printers.get( newData.host ) );
         if ( old != null )
         {
            old.reset();
         }
         printers.put( newData.host, newData );

         // Wake the tree update loop
         pollerThread.interrupt();
      }
      //---------------------------------------------------------------------------------------------------------------
      // While an alert with code 2440 is present, the console text is replaced
      // by a notice for the notification; restorePrecheck() puts it back.
      //---------------------------------------------------------------------------------------------------------------
      private void saveAndClearPrecheck( PrinterSnmpData p_printerData )
      {
         // Index 0 is skipped, and the loop runs up to alertIndex.length, so alertLocation must be
         // at least that long.
         for ( int dexCnt = 1; dexCnt < p_printerData.alertIndex.length; dexCnt++ )
         {
            if ( p_printerData.alertLocation[dexCnt].equals( String.valueOf( tagPort ) ) )
            {
               // If the saved note already holds the notice text, the console lines are not saved
               // again. This keeps the notice from overwriting the saved originals.
               if ( !savedNote.equals( "Precheck Tags have been disabled." ) )
               {
                  // save the current info on the console screen
                  savedNote = p_printerData.consoleText1;
                  savedContact = p_printerData.consoleText2;
                  savedLocation = p_printerData.consoleText3;
                  savedModel = p_printerData.consoleText4;
                  savedSerial = p_printerData.consoleText5;
                  savedFirmware = p_printerData.consoleText6;
                  savedRevision = p_printerData.consoleText7;
                  savedTag = p_printerData.consoleText8;
                  // clear the current info on the console screen
                  p_printerData.consoleText1 = "Precheck Tags have been disabled.";
                  p_printerData.consoleText2 = "";
                  p_printerData.consoleText3 = "";
                  p_printerData.consoleText4 = "";
                  p_printerData.consoleText5 = "";
                  p_printerData.consoleText6 = "";
                  p_printerData.consoleText7 = "";
                  p_printerData.consoleText8 = "";
               }
            }
         }
      }
         
      //---------------------------------------------------------------------------------------------------------------
      
      private void restorePrecheck( PrinterSnmpData p_printerData )
      {
         // Restores the console text for each matching alert and then empties the saved copies. A
         // second matching alert therefore writes empty strings.
         for ( int dexCnt = 1; dexCnt < p_printerData.alertIndex.length; dexCnt++ )
         {
            if ( p_printerData.alertLocation[dexCnt].equals( String.valueOf( tagPort ) ) )
            {
               // restore the saved info on the console screen
               p_printerData.consoleText1 = savedNote;
               p_printerData.consoleText2 = savedContact;
               p_printerData.consoleText3 = savedLocation;
               p_printerData.consoleText4 = savedModel;
               p_printerData.consoleText5 = savedSerial;
               p_printerData.consoleText6 = savedFirmware;
               p_printerData.consoleText7 = savedRevision;
               p_printerData.consoleText8 = savedTag;
               // empty the saved info
               savedNote = "";
               savedContact = "";
               savedLocation = "";
               savedModel = "";
               savedSerial = "";
               savedFirmware = "";
               savedRevision = "";
               savedTag = "";
            }
         }
      }
   }
//=======================================================================
}

/*
 * Polls network printers over SNMP and keeps the printer database tree in step with the answers.
 * The thread's own loop turns enabled poll ranges from the settings into PollSchedule entries and
 * hands new ones to a java.util.Timer. Each firing queues a PollRunnable on the worker pool; the
 * runnable queries printers and stores a PrinterRecord per IP address in the shared hosts table.
 * Every five seconds the loop copies changed record data into the tree. Discovery, trap alerts and
 * pollHosts add schedules of their own, so hosts, schedules, pendingAddresses and the progress
 * fields are touched from the loop, timer and pool threads.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterProperties;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.SupplyInfo;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.TaskQueue;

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
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.zip.CRC32;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.tree.TreePath;

public class SnmpPoller extends Thread implements Observer {
	
	
	/**
	 * Loaded in the constructor and written back by close; every poll, discovery and notification
	 * step reads its switches and lists from here.
	 */
	public DiscoverySettings settings = null;

	/**
	 * Worker pool that runs the PollRunnable jobs queued by ScheduleTask, so SNMP queries never
	 * run on the timer thread; close shuts it down.
	 */
	TaskQueue pool = new TaskQueue(2, 10, 1000);
	

	/**
	 * Latest PrinterRecord per dotted IP address string, written by pollHost and pollPrinter and
	 * read by the getter methods that refreshPrinters compares against the tree.
	 */
	Hashtable hosts = new Hashtable();
	/**
	 * Every live PollSchedule; run hands all of them to scheduleTask on each pass, and
	 * scheduleTask ignores any that already own a timer task.
	 */
	Vector schedules = new Vector();
	Timer timer = new Timer();
	TrapListener trapListener = null;
	
	
	
	ProductFrame app = null;

	/**
	 * Set while runDiscovery works so a second discovery request returns at once; a cancel on the
	 * progress monitor also clears it.
	 */
	private boolean discovering = false;
	ProgressMonitor progressMonitor = null;
	/**
	 * Shared counter: the discovery passes use it first to count work and then as the progress bar
	 * position, and update advances it for broadcast scanner events.
	 */
	int progress = 0;

	int shutdown = 20;
	int pendingCount = 0;

	boolean initialized = false;

	int discoveredCount;
	boolean dirty = false;
	/**
	 * Low 16 bits of the value packed by verifyHost.
	 */
	int jobCode;

	/**
	 * Result of the last verifyHost call, read through hostMatches.
	 */
	private static boolean hostMatched = false;
	/**
	 * Addresses a pollHosts caller still waits for; null means nobody waits. pollPrinter removes
	 * answered entries and refreshPrinters sets it to null once it is empty, which ends the wait.
	 */
	private Vector pendingAddresses = null;

	/**
	 * Makes run show the "no enabled poll range" dialog at most once, on its first pass.
	 */
	public boolean warned = false;

	static final int STATE_IDLE = 1;
	static final int STATE_ACTIVE = 2;
	static final int STATE_PAUSED = 3;
	static final int STATE_STOPPED = 4;
	static final int STATE_DONE = 5;

	/**
	 * Loads settings, starts a trap listener only when alertPort is non-zero, then starts the
	 * polling thread.
	 */
	public SnmpPoller(ProductFrame app, int alertPort ) {
	  super(); 
	  try {
	     this.app= app;
	     settings = new DiscoverySettings();
	     settings.load();
	     // An IOException from settings.load or listen skips start, so the thread is then never
	     // started.
	     if( alertPort != 0 ) {
	       trapListener = new TrapListener();
	       trapListener.listen( alertPort );
	       trapListener.addObserver( this );
	     }
	     start();
	  } 
	  catch(IOException e) {
	     System.out.println("SnmpPoller error: " + e );
	  }
	}


	/**
	 * Stops the worker pool, detaches from and stops the trap listener, then saves settings; a
	 * save failure is only printed.
	 */
	public void close()
	{
		pool.shutdown();

		if( trapListener != null ) {
  		   trapListener.deleteObserver( this );
  		   trapListener.stop();
		}

		try {
		   settings.save();
		}
		catch(Exception e) {
			System.out.println("Error saving " + settings.getFileName() + " file: " + e );
		}
	}



	/*
	 * Whether the local host name matched the job checksum.
	 */
	private boolean hostMatches() {
		return hostMatched;
	}


	public boolean isDiscoveryEnabled() {
		return settings.isDiscoveryEnabled();
	}


	public void startDiscovery()
	{
		addSchedule("discovery", null, 1, 0, 0);
	}


	/**
	 * Reads a job number from the first line of the file named by PTR_JOB_PATH and compares it
	 * with the capture limit of app.odvFrame, showing or clearing the limit warning. Returns true
	 * when a warning was shown.
	 */
	private boolean checkJobFile() {
		boolean hasLimitWarning = false;
		int limit = 0;
		int tranId = 0;
		String jobFilePath = null;

		try {

			// With the property unset, new File(null) throws a NullPointerException, which lands
			// in the RuntimeException branch below and shows the warning with its error flag set.
			jobFilePath = System.getProperty("PTR_JOB_PATH");

			BufferedReader br =
					new BufferedReader(new FileReader(new File(jobFilePath)));

			String param = br.readLine();

			// Job number is built from three fields of the first line.
			String jobNumString =
					param.substring(17, 20) +
					param.substring(21, 25) +
					param.substring(26, 30);

			br.close();

			// The number is read from characters 17–19, 21–24 and 26–29, skipping positions 20 and
			// 25. A first line shorter than 30 characters, or a null one from an empty file,
			// throws and is reported as an error.
			tranId = PrinterProperties.getPrintJobNumber(jobNumString);

			if( app.odvFrame != null ) {
				limit = app.odvFrame.getJobLimit();

				// A warning is shown only when the limit is greater than the job number; with no
				// odvFrame nothing is compared and the method returns false.
				if( limit > tranId ) {
					// Show limit warning.
					app.showCaptureLimitWarning(limit, tranId, false);
					hasLimitWarning = true;
				} else {
					hasLimitWarning = false;
					app.resetWarnings();
				}
			}

		} catch(IOException e) {
			app.showCaptureLimitWarning(limit, tranId, true);
			hasLimitWarning = true;
		} catch(RuntimeException e) {
			app.showCaptureLimitWarning(limit, tranId, true);
			hasLimitWarning = true;
		}

		return hasLimitWarning;
	}


	/**
	 * Polls the named hosts at once and, when timeoutSec is positive, blocks the caller until all
	 * of them were answered or the deadline passes. Returns false only on timeout.
	 */
	public boolean pollHosts(Vector group, long timeoutSec) {
		String name = null;
		Vector iplist = new Vector();
		long timeout = new Date().getTime() + timeoutSec;

		// The caller's vector itself becomes pendingAddresses, so pollPrinter removes entries from
		// it. With timeoutSec 0 or less the wait loop is skipped and true is returned right after
		// scheduling.
		pendingAddresses = timeoutSec > 0 ? group : null;

		for( int i=0; i<group.size(); i++ ) {
			name = (String) group.elementAt(i);
			PrinterProperties pp = ProductFrame.getDatabase().findPrinterProperties(name);

			if( pp != null ) {
				pp.snmpUpdated = false;
			}

			// A name that does not resolve is not polled but stays in pendingAddresses, so a
			// waiting call then ends by timeout.
			try {
				iplist.addElement(InetAddress.getByName(name));
			}
			catch(UnknownHostException e) { }
		}

		addSchedule("immediate", iplist, 1, 0, 0);	

		// The loop checks every 250 ms; pendingAddresses turns null only when refreshPrinters
		// finds the list empty, so success is seen at the next five-second refresh.
		while( pendingAddresses != null ) { 
			if( new Date().getTime() > timeout ) {
				pendingAddresses = null;
				return false;
			}

		   try { Thread.sleep(250); }
		   catch(InterruptedException ex) {}
		}

		return true;
	}

	/** 
	  * Listener for snmp alerts.
	  */
	public void update(Observable o, Object obj) 
	{

		// A trap schedules a one-shot "alerts" poll after 3000 ms. If the source does not resolve,
		// the list stays empty, but the alerts branch of PollRunnable still adds every address in
		// the tree.
		if( o instanceof TrapListener ) {
   		   Vector iplist = new Vector();

		   try {
   		       iplist.addElement( InetAddress.getByName(((AlertPacket)obj).getSource()) );
		   }
		   catch(UnknownHostException e) { 
			  System.out.println("Error update() " + e );
		   }
		   addSchedule("alerts", iplist, 3000, 0, 0);
		}
		else {
  		   // Each broadcast scanner event advances the discovery progress bar by one while a
  		   // monitor is open.
  		   if( o instanceof BroadcastScanner ) {

		     if( progressMonitor != null ) { 
		       progressMonitor.setProgress(++progress);
		     }

		   }
		}
	}



	/**
	 * Main loop: create schedules for newly enabled poll ranges, submit unscheduled schedules to
	 * the timer, warn once, sleep five seconds, then refresh the tree.
	 */
	public void run() 
	{
	 int i;
	 
	 boolean hasEnabledEvent = false;
	 
	while(true)
	{
		hasEnabledEvent = false;
	  
      // A target containing "Range:" gives a "range" schedule over start..end, or over the start
      // alone when the end is empty. Any other target gives a "name" schedule resolved later by
      // PollRunnable.
      if( settings.pollingEnabled) {

	    for(i=0; i<settings.pollRanges.size(); i++) 
	    {	  	  
		   PollRange range = (PollRange) settings.pollRanges.elementAt(i);

		   if( range == null ) {
		      continue;
		   }

		   Vector group = new Vector();

           String type = "range";
           if( range.target.indexOf("Range:") >= 0) {
              group.addElement( range.startAddress );

              if( range.endAddress.length() != 0 )
                group.addElement( range.endAddress );
              else
                group.addElement( range.startAddress );
           }
           else {
              type = "name";
              group.addElement( range.target );
           }
	  
		   // A range gets a schedule only once, since range.schedule is kept. Period and delay
		   // come in seconds and are passed in milliseconds, so a non-zero delay leaves the timer
		   // call to the loop below.
		   if( range.enabled.equals("true") ) {
			  if( range.schedule == null ) {
			     range.schedule = addSchedule( type, group, range.period * 1000,
					                range.delay * 1000, range.timeout );
			  }
			  
			  hasEnabledEvent = true;
		   }
       }
      }

      // Only schedules without a timerTask get a timer here, so repeating range schedules start on
      // the pass that created them.
      for(i=0; i<schedules.size(); i++) {
         scheduleTask( (PollSchedule) schedules.get(i) );
      }

      // On the first pass, a missing enabled range, which includes polling being switched off,
      // shows the stopped-poller error dialog.
      if (!warned)
      {
    	  warned = true;
	  
	      if( !hasEnabledEvent )
	      {  	  
	    	  JOptionPane.showMessageDialog(null, 
	    			  ProductFrame.messages.getMessage("stoppedPoller"),
	    			  ProductFrame.messages.getTitle("snmpPollerWarning"), JOptionPane.ERROR_MESSAGE); 	  
	      }
      }
      
      try 
      { Thread.sleep(5000); }
      catch(InterruptedException ex) { }

      refreshPrinters();
	}  
 }
 
 
	/**
	 * Maps schedule fields onto Timer.schedule: with delayMs > 0 the task first runs after
	 * periodMs and then repeats every delayMs. For example, period 60 and delay 30 in the settings
	 * give a first poll after 60000 ms and a repeat every 30000 ms. With delayMs 0 it runs once
	 * after periodMs.
	 */
	public void scheduleTask(PollSchedule schedule) {
	  if( schedule.timerTask == null ) {
		   schedule.timerTask = new ScheduleTask( this, schedule );
		   if( schedule.delayMs > 0 ) {
		      timer.schedule(schedule.timerTask, schedule.periodMs, schedule.delayMs);
		   }
		   else {
		      timer.schedule(schedule.timerTask, schedule.periodMs);
		   }
	  }
    }
    
    
    /**
     * Cancels the timer task but keeps the reference, so scheduleTask will not submit this
     * schedule again.
     */
    public void cancelTask(PollSchedule schedule) {
      if( schedule.timerTask != null ) {
	      schedule.timerTask.cancel();
      }
    }
    

	/**
	 * Builds a schedule and records it in schedules. Only a one-shot schedule (delay 0) is put on
	 * the timer here; repeating ones wait for the next pass of run. The schedule is returned so
	 * callers such as run can keep it.
	 */
	public PollSchedule addSchedule(String type, Vector group, int period, int delay, int timeout) {
		PollSchedule schedule = new PollSchedule(type, group, period, delay, timeout);

		if( delay == 0 )
		  scheduleTask( schedule );

		schedules.addElement( schedule );
		return schedule;
	}
	
	
    /**
     * Cancels the timer task, drops the schedule from the list and clears runnable, which makes a
     * pollPrinter still working on it stop at its next address.
     */
    public void removeSchedule(Object sched) {
      if( sched != null ) {
  	    cancelTask( (PollSchedule) sched );
	    schedules.removeElement( sched );
  	    ((PollSchedule) sched).runnable = null;
      }
    }


	/**
	 * Builds a 12-character string from fixed positions of the PTR_JOB_INFO and PTR_JOB_TYPE
	 * properties and packs it into a number. It then compares the upper part with the CRC32 of the
	 * lower-cased local host name and stores the outcome in hostMatched.
	 */
	private void verifyHost() {
		long code = 0, hashcode = 0;

		try {
		
			String jobType = System.getProperty("PTR_JOB_INFO");
			String devCode = System.getProperty("PTR_JOB_TYPE");
			
			String str = jobType.substring(4,6) + devCode.substring(1, 2) +
							jobType.substring(7,8) + devCode.substring(3, 5) + devCode.substring(7, 8) +
							jobType.substring(0,1) + devCode.substring(5, 6) +
							jobType.substring(3,4) + devCode.substring(0, 1) +
							jobType.substring(6,7);

			str = str.toUpperCase();
			byte[] data = str.getBytes();

			// Four byte values are replaced by others before packing; the string was upper-cased
			// first so the replacement works on one case only.
			for(int i=0; i<data.length; i++) {
				if( data[i] == 87 )
					data[i]=48;
				else if( data[i] == 88 )
					data[i]=49;
				else if( data[i] == 89 )
					data[i]=73;
				else if( data[i] == 90 )
					data[i]=79;
			}


			// Each byte is lowered by 48, and by another 7 when the result is above 9, then
			// shifted in 5 bits at a time. Twelve characters give 60 bits, which fit in the long.
			for(int i=0; i<data.length; i++) {
				data[i] = (byte)(data[i] - 48);
				if( data[i] > 9 )
					data[i] = (byte)(data[i] - 7);
				code = (code << 5) + data[i];
			}

			// The low 16 bits become jobCode; the bits above them are the value compared with the
			// 32-bit CRC.
			jobCode = (int) (code & 0xffff);

			hashcode = code >> 16;
			hashcode = hashcode & 0xffffffffffffffffL;

			str = "";
			data = InetAddress.getLocalHost().getHostName().toLowerCase().getBytes();

			long checksum = 0;
			CRC32 helper = new CRC32();
			helper.update(data);
			checksum = helper.getValue();

			if( checksum == hashcode ) {
      	    	hostMatched = true;
			}
			else {
      	    	hostMatched = false;
			}
		}
		catch(IOException e) {
      	 // A missing property, a string too short for the substrings or a host name lookup failure
      	 // all end as a mismatch.
      	 hostMatched = false;
		}
		catch(RuntimeException e) {
      	 hostMatched = false;
		}
	}	


	/**
	 * Returns the status text for an address that refreshPrinters puts into the tree. It is empty
	 * for unknown addresses and unknown record types, and the record's message when the printer
	 * did not answer.
	 */
	public String getDescription(String name) {
		PrinterRecord rec = (PrinterRecord) hosts.get(name);

		if( rec == null ) {
			return "";
		}

		if( rec.noResponse ) {
			return rec.message;
		}

		if( rec.type.equals( "Printer MIB" ) || rec.type.equals( "MIBII" ) ) {
			return rec.status.trim() + ":" + rec.statusDetail.trim();
		}

		if( rec.type.equals( "JetDirect" ) ) { 
			return "HP JetDirect: " + rec.jetDirectStatus;
		}

		if( rec.type.equals( "ZebraNet" ) ) {
			return "ZebraNet: " + rec.zebraStatus + " (" + rec.zebraCode + ")";
		}

		return "";
	}


	/**
	 * Supply levels exist only for answering "Printer MIB" records; other cases give null. A level
	 * string that is not a number makes parseInt throw.
	 */
	public SupplyInfo getSupplies(String name) {
		PrinterRecord rec = (PrinterRecord) hosts.get(name);
		SupplyInfo si1 = null;

		if( rec == null ) 
			return si1;

		if( !rec.noResponse && rec.type.equals( "Printer MIB" ) ) {
			si1 = new SupplyInfo();
			si1.markerLevel = Integer.parseInt(rec.markerLevel);
			si1.mediaLevel = Integer.parseInt(rec.mediaLevel);
			si1.inputLevel = Integer.parseInt(rec.inputLevel);
			si1.transportLevel = Integer.parseInt(rec.transportLevel);
		}

		return si1;
	}

	/**
	 * 0 stands for "no record", so an unpolled printer's tree state is reset to 0 by
	 * refreshPrinters.
	 */
	public int getState(String name) {
		PrinterRecord rec = (PrinterRecord) hosts.get(name);

		if(rec == null) {
			return 0;
		}

		return rec.state;
	}


	/**
	 * The battery and antenna getters return 0 when there is no record or the field is empty, and
	 * otherwise parse the stored string.
	 */
	public int getAntennaStrength2(String name) {
		PrinterRecord rec = (PrinterRecord) hosts.get(name);

		if(rec != null && !rec.antennaStrength.equals(""))
			return Integer.parseInt( rec.antennaStrength );
		else
			return 0;
	}


	public int getBatteryPercent(String name) {
		PrinterRecord rec = (PrinterRecord) hosts.get(name);

		if(rec != null && !rec.batteryPercent.equals(""))
			return Integer.parseInt( rec.batteryPercent );
		else
			return 0;
	}


	/**
	 * The raw value is scaled by 0.1, so a stored "125" gives 12.5; getBatteryCurrent2 does the
	 * same.
	 */
	public float getBatteryVoltage2(String name) {
		PrinterRecord rec = (PrinterRecord) hosts.get(name);

		if(rec != null && !rec.batteryVoltage.equals("")) {
			return Float.parseFloat( rec.batteryVoltage ) * 0.1f;
		}
		else
			return 0.0f;
	}


	public float getBatteryCurrent2(String name) {
		PrinterRecord rec = (PrinterRecord) hosts.get(name);

		if(rec != null && !rec.batteryCurrent.equals("")) {
			return Float.parseFloat( rec.batteryCurrent ) * 0.1f;
		}
		else
			return 0.0f;
	}


	public float getBatteryTimeRemaining2(String name) {
		PrinterRecord rec = (PrinterRecord) hosts.get(name);

		if(rec != null && !rec.batteryTimeRemaining.equals("")) {
			// The stored value is divided by 60, so "90" gives 1.5.
			return Float.parseFloat( rec.batteryTimeRemaining ) / 60.0f;
		}
		else
			return 0.0f;
	}


	/**
	 * False when either the properties or the record is missing, which refreshPrinters counts as a
	 * change on every pass.
	 */
	boolean checkCompatible(PrinterProperties pp, String ipAddr) {
		PrinterRecord rec = (PrinterRecord) hosts.get(ipAddr);

		if(pp != null && rec != null) {
			return pp.checkCompatibility(rec.printNetVersion, rec.compatibility);
		}

		return false;
	}


	/**
	 * Walks every active printer in the tree, compares its status, compatibility, supplies,
	 * antenna, battery and state with the polled record, and only when something differs copies
	 * the record with applyHostInfo and refreshes the tree node.
	 */
	void refreshPrinters() {
		String ipAddr;
		int newSettings = 0;

		Enumeration paths = ProductFrame.getDatabase().findPrinters( ProductFrame.getDatabase().getRoot() );

		while( paths.hasMoreElements() ) {
			PrinterTree printer = (PrinterTree) paths.nextElement();

			if( printer.isActive() == false ) continue;

			ipAddr = printer.getPrinterProperties().getIpAddress();

			newSettings = 0;

			// The status text and the state are written straight into the tree node; the remaining
			// values are only compared here and copied by applyHostInfo.
			if( !printer.getStatus().equals( getDescription( ipAddr ) )) {
				printer.setStatus( getDescription( ipAddr ) );
				newSettings = 1;
			}

			if( checkCompatible(printer.getPrinterProperties(), ipAddr) == false ) {
				newSettings = 1;
			}

			SupplyInfo supplyInfo = getSupplies( ipAddr );
			if( printer.getSupplyInfo() == null || !printer.getSupplyInfo().isSameAs( supplyInfo ) ) {
				printer.setSupplyInfo( supplyInfo );
				newSettings = 1;
			}
			
			if( printer.getPrinterProperties().isWirelessAntennaSide() && 
			   printer.getPrinterProperties().getAntennaStrength() != getAntennaStrength2(ipAddr) ) {
			   newSettings = 1;
			}

			if( printer.getPrinterProperties().getShowBattery() && 
					( printer.getPrinterProperties().getBatteryPercentCharge() !=  getBatteryPercent(ipAddr) ||
					  printer.getPrinterProperties().getBatteryCurrent()!=  getBatteryCurrent2(ipAddr) ||
					  printer.getPrinterProperties().getBatteryVoltage() !=  getBatteryVoltage2(ipAddr) ||
					  printer.getPrinterProperties().getBatteryTimeRemaining() !=  getBatteryTimeRemaining2(ipAddr) ))  {
			   newSettings = 1;
			}

			if( printer.getState() != getState(ipAddr) ) {
				printer.setState( getState(ipAddr) );
				newSettings = 1;
			}

			// Printers without a record always reach this point through checkCompatible, so they
			// get snmpFailed set on each pass.
			if( newSettings != 0 ) {
				applyHostInfo(printer.getPrinterProperties(), ipAddr);
				ProductFrame.getDatabase().refresh(printer);
			}
		}

		// Ends a pollHosts wait once pollPrinter has removed every pending entry.
		if( pendingAddresses != null && pendingAddresses.size() == 0 ) {
		  pendingAddresses = null;
		}
	}


	/**
	 * Copies network, identity and option data from the polled record into the printer properties;
	 * with no record it only sets snmpFailed.
	 */
	void applyHostInfo(PrinterProperties pp, String ipAddr) {
		PrinterRecord rec = (PrinterRecord) hosts.get(ipAddr);

		if( rec != null ) {
		   pp.hwAddress = rec.macAddress;
		   pp.ipMask = rec.ipMask;
		   pp.gateway = rec.gateway;
		   pp.serverName = rec.serverName;
		   pp.smbWorkGroup = rec.workGroup;
		   pp.location = rec.location;
		   pp.serialnumber = rec.serialNumber;
		   pp.printNetVersion = rec.printNetVersion;
		   pp.printerCompatibility = rec.compatibility;
		   pp.snmpFailed = false;

		   // The option flags are compared as the string "true"; an empty numeric field under a
		   // present option makes parseInt throw.
		   if ( rec.wirelessPresent.equals("true") ) {
			   if ( rec.antennaSide.equals("true") ) {
				   pp.setWirelessAntennaSide( true );
				   pp.setWirelessHardwiredSide( false );
				   pp.setAntennaStrength( Integer.parseInt( rec.antennaStrength ) );
			   } else {
				   pp.setWirelessAntennaSide( false );
				   pp.setWirelessHardwiredSide( true );
			   }//if-else
			   pp.setInterfaceLink( rec.interfaceLink );

		   }//if
		   else
		   {
		        pp.setWirelessAntennaSide( false );
   			    pp.setWirelessHardwiredSide( false );
   				pp.setAntennaStrength( 0 );
		   }//else
		   
		   // Battery values are stored raw here, while the getters above return scaled values.
		   if ( rec.powerCartPresent.equals("true") ) {
			   	pp.setPwrCartPresent( true );
			   	pp.setBatteryVoltage( Integer.parseInt( rec.batteryVoltage ) );
			   	pp.setBatteryCurrent( Integer.parseInt( rec.batteryCurrent ) );
			   	pp.setBatteryPercentCharge( Integer.parseInt( rec.batteryPercent ) );
   		        pp.setBatteryTimeRemaining( Integer.parseInt( rec.batteryTimeRemaining ) );
		   } else {
			   	pp.setPwrCartPresent( false );
		   }//if-else
		   
		   if ( rec.cdpPresent.equals("true") ) {
               pp.setCDPPresent(true);      
               pp.setInkPercentage( Integer.parseInt( rec.inkPercentage ) );
   			   pp.setTransportPercentage( Integer.parseInt( rec.transportLevel ) );
		   } else {
			   	pp.setCDPPresent( false );  
		   }
		}
		else {
		   pp.snmpFailed = true;
		}
	}


	/**
	 * Update tree.
	 */
	synchronized void updateDiscoveredPrinters(Hashtable hash) {
		String key1, key2; 
		String productName;
		PrinterRecord rec;

		// Rebuilds the discovered-printers folder from the discovery results, leaving out printers
		// already in the tree and keeping the current selection.
		PrinterDataBase db = ProductFrame.getDatabase();
		TreePath selPath = db.getSelectionPath();
		db.removeDiscoveredPrinters();

		// Keys are dotted addresses, so only records stored under an IP key can match; "UC_"
		// entries from broadcast are never removed here.
		Enumeration names = getExistingAddresses().elements();
		while( names.hasMoreElements() ) {
			hash.remove( names.nextElement() );
		}

		Enumeration keys1 = hash.keys();

		// Duplicate server names are made unique by appending "_" and the last two MAC characters
		// to every other record with the same name. For two records named PS1 with MACs ending 3A
		// and 7F, whichever record the enumeration reaches first keeps PS1 and the other becomes
		// PS1_7F or PS1_3A. Empty names are left alone.
		while( keys1.hasMoreElements() ) {
			key1 = (String)keys1.nextElement();
			rec = (PrinterRecord)hash.get(key1);
			productName = rec.serverName;

			Enumeration keys2 = hash.keys();
			while( keys2.hasMoreElements() ) {
				key2 = (String)keys2.nextElement();
				if( !key1.equals(key2) ) {
					rec = (PrinterRecord)hash.get(key2);
					if( productName.length() > 0 && productName.equals(rec.serverName) ) {
					   int nameLen = rec.macAddress.length();
					   rec.serverName += "_" + rec.macAddress.substring( nameLen-2, nameLen );
					   hash.put( key2, rec );
					}
				}
			}

		}

		PrinterTree parent = db.getDiscoveredPrintersFolder();
		Enumeration records = hash.elements();

		while( records.hasMoreElements() ) {
			rec = (PrinterRecord)records.nextElement();
			addDiscoveredPrinter(rec, parent);
		}

		// Restores the selection saved before removeDiscoveredPrinters changed the tree.
		db.setSelectionPath(selPath);
	}


	/**
	 * Add to tree.
	 */
	void addDiscoveredPrinter(PrinterRecord rec, PrinterTree parent) {
		// Names the new node by precedence: P_ plus the IP, replaced by HP_ or M_ plus a MAC-based
		// number for JetDirect or MIB records, and by the broadcast server name when one was
		// reported.
		PrinterTree printer = ProductFrame.getDatabase().newPrinter(parent);
		PrinterProperties pp = printer.getPrinterProperties();
		pp.setName( "P_" + rec.ipAddress );

		String num = rec.ipAddress;
		// For a 17-character MAC such as AA:BB:CC:DD:EE:FF the number is DDEEFF, the last three
		// octets; other MAC lengths keep the IP address.
		if( rec.macAddress.length() == 17 ) {
			num = rec.macAddress.substring(9, 11) +  rec.macAddress.substring(12, 14) +  rec.macAddress.substring(15);
		}

		if( rec.type.equals( "JetDirect" ) ) {
			pp.setName( "HP_" + num );
		}

		if( rec.type.equals( "Printer MIB" ) || rec.type.equals( "MIBII" ) ) {
			pp.setName( "M_" + num );
		}

		if( rec.broadcastFound && rec.serverName.length() > 0 ) {
			pp.setName( rec.serverName );
		}

		pp.setDescription(rec.ipAddress + ", " + rec.macAddress);
		pp.setIpAddress(rec.ipAddress);
		pp.setMACAddress(rec.macAddress);
		printer.setPrinterProperties(pp);
		ProductFrame.getDatabase().refresh(printer);
	}


	/**
	 * Dotted addresses of every printer already in the tree, as keys of a table, so
	 * updateDiscoveredPrinters can drop them from the discovery results.
	 */
	Hashtable getExistingAddresses() {
		Hashtable ht = new Hashtable();

		InetAddress[] iplist = ProductFrame.getDatabase().getPrinterAddresses( ProductFrame.getDatabase().getRoot() );
		for(int i=0; i<iplist.length; i++) {
			String addr = iplist[i].getHostAddress();
			ht.put(addr, addr);
		}

		return ht;
	}

	/**
	 * Broadcast phase of discovery: scans the configured discovery ranges, SNMP-polls each reply
	 * and records loopback or zero-network replies without polling.
	 */
	void discoverByBroadcast(Hashtable ht, int[] xlateTable) {
	  int l = 0;

      // Returns without scanning when broadcast or discovery support is off, or when the scanner
      // cannot open.
      if( !settings.broadcastEnabled || !settings.discoverySupported ) return;

      BroadcastScanner bs = new BroadcastScanner(xlateTable);

	  if( !bs.open() ) {
	  	return;
	  }

	  // Registering this poller makes each scanner event reach update, which advances the progress
	  // bar during the scan.
	  bs.addObserver( this );

	  for(int i=0; i<settings.discoveryRanges.size(); i++) {
		 DiscoveryRange dr = (DiscoveryRange) settings.discoveryRanges.elementAt(i);
		 bs.addRange( dr.address, dr.mask, dr.port );
	  }

		// The status stays up for broadcastTimeout + 4 seconds, given to showTransientStatus in
		// milliseconds.
		app.showTransientStatus( ProductFrame.messages.getStatus("discoveringPrinters"), ((settings.broadcastTimeout + 4) * 1000) );
		
		bs.scan( settings.broadcastTimeout );

		// This local hosts hides the field; pollHost below still writes to the field.
		Vector hosts = bs.getHosts();

	  	for(int i=0; i<hosts.size(); i++) {
			
			if( progressMonitor != null && progressMonitor.isCanceled() ) {
				discovering = false;
				break;
			}
					
			DiscoveredHost host = (DiscoveredHost)hosts.elementAt(i);

			// Addresses starting with "127." or "0." are not queried; "10." addresses pass because
			// "0." is found at index 1, not 0.
			if( host.getAddress().indexOf("127.") !=0 && host.getAddress().indexOf("0.") !=0 ) {
			   pollHost(host.getAddress(), host, ht, null );
			   if(progressMonitor != null) {
			   	  progressMonitor.setNote("Polling " + host.getAddress());
			   }
			}
			else {
			   PrinterRecord rec = new PrinterRecord(host.getAddress());
			   rec.broadcastFound = true;
			   rec.serverName = host.getServerName();
			   rec.workGroup = host.getWorkGroup();
			   rec.location = host.getLocation();
			   rec.serialNumber = host.getSerialNumber();
			   rec.macAddress = host.getMacAddress();
			   // These records get "UC_" keys numbered from 0 so several of them do not overwrite
			   // each other under one IP key.
			   ht.put("UC_" + l, rec);
			   l++;
			}
	   	}

	    // A cancel only breaks the loop, so the scanner is still closed.
	    bs.close();
	}


	/**
	 * Resolves one host and queries it over SNMP unless its address is already in ht, so each
	 * address is polled once per discovery. Only answering hosts are added to both ht and the
	 * shared hosts table.
	 */
	void pollHost(String host, DiscoveredHost dh, Hashtable ht, int[] xlateTable) {
		String ipAddr;

		try {
			ipAddr = InetAddress.getByName(host).getHostAddress();
		} catch (UnknownHostException e) {
			return;
		}

		if( ht.containsKey( ipAddr ) )
			return;

		// Without a table the query uses the single value 300, the same default that pollPrinter
		// uses for its timeout.
		if( xlateTable == null ) {
			xlateTable = new int[1];
			xlateTable[0] = 300;
		}

		app.showTransientStatus( ProductFrame.messages.getStatus("checkingStatusOfPrinters"), 1000 );
		PrinterSnmpQuery dc = new PrinterSnmpQuery(xlateTable);
		PrinterRecord rec = new PrinterRecord(ipAddr);

		if( dh != null ) {
			rec.broadcastFound = true;
			rec.serverName = dh.getServerName();
			rec.workGroup = dh.getWorkGroup();
			rec.location = dh.getLocation();
			rec.serialNumber = dh.getSerialNumber();
		}

		dc.query( rec );

		if( !rec.noResponse ) {
			ht.put( ipAddr, rec );
			hosts.put( ipAddr, rec );
		}
	}


	/**
	 * With discover false it only counts the known printers into progress, which runDiscovery uses
	 * to size the progress bar; with discover true it polls each one and may stop on cancel.
	 */
	void pollKnownPrinters(Hashtable ht, boolean discover) {
		if( !settings.knownPrintersEnabled || !settings.discoverySupported )
		  return;
		  
		String name;

		Enumeration names = settings.knownPrinters.elements();

		while( names.hasMoreElements() ) {
			name = (String) names.nextElement();

			if( discover ) {
				if(progressMonitor != null) {
					if( progressMonitor.isCanceled() ) {
						discovering = false;
						return;
					} 

					progressMonitor.setNote( "Known Printers  " + name );
					progressMonitor.setProgress(progress);
				}
				pollHost(name, null, ht, null);
			}

			// Counted in both modes so the counting pass and the polling pass advance progress by
			// the same amount.
			progress++;
		}
	}


	/**
	 * Same two modes as pollKnownPrinters over every address of each IP range, ends included, so a
	 * range whose end is two above its start counts three.
	 */
	void pollIpRanges(Hashtable ht, boolean discover) {
		if( !settings.ipRangesEnabled || !settings.discoverySupported ) {
			return;
		}

		IpRange range;
		String start, end, ipAddr;
		long ipStart, ipEnd;

		for(int i=0; i<settings.ipRanges.size(); i++) {
			range = (IpRange) settings.ipRanges.elementAt(i);

			start = range.startAddress;

			if( start.length() == 0 )
				continue;

			// An empty end address means a single-address range.
			if( range.endAddress.length() == 0 )
				range.endAddress = start;

			end = range.endAddress;

			ipStart = PpmUtils.getIp( start );
			ipEnd = PpmUtils.getIp( end );

			// A cancel breaks only the current range; the next range checks the monitor again at
			// its first address.
			while( ipEnd >= ipStart ) {				
					
				ipAddr = PpmUtils.getIp( ipStart++ );

				if( discover ) {
					if(progressMonitor != null) {
						if( progressMonitor.isCanceled() ) {
						   discovering = false;
						   break;
						} 

					   progressMonitor.setNote( "Range Polling " + ipAddr );
					   progressMonitor.setProgress(progress);
					}
					pollHost(ipAddr, null, ht, null);
				}

				progress++;
			}

		}
	}
	
	
	/**
	 * Timer-side task that queues a PollRunnable only when the schedule has none pending or
	 * running, so firings that come during a long poll are dropped instead of piling up in the
	 * pool.
	 */
	static class ScheduleTask extends TimerTask {
		PollSchedule schedule = null;
		private final SnmpPoller owner;

		public ScheduleTask(SnmpPoller owner, PollSchedule sched) {
			super();
			this.owner = owner;
			schedule = sched;
		}

		public void run() {
		  if( schedule.runnable == null ) {
		     owner.pool.addTask( owner.new PollRunnable(schedule) );
		  }
		}
	}
	

	/**
	 * Worker job that runs one firing of a schedule on the pool; its constructor marks the
	 * schedule busy by setting schedule.runnable.
	 */
	class PollRunnable implements Runnable {

		PollSchedule schedule = null;

		public PollRunnable(PollSchedule schedule) {
			this.schedule = schedule;

			schedule.runnable = this;
		}


		public void run() {
			PrinterTree group = null;

			// Dispatches on schedule type. "group" and "name" schedules and alerts are turned into
			// address lists and become "group" schedules, and "range" schedules walk their numeric
			// range.
			if( schedule.type.equals("range") ) {
				pollGroup();
			}
			else if( schedule.type.equals("discovery") ) {
				runDiscovery(true);
			}
			else if( schedule.type.equals("group") || schedule.type.equals("name") ) {
				// The target text chooses the addresses: "Discovery:" runs discovery without a
				// progress bar, "Folder: root" or text with no known prefix takes the whole tree,
				// and "Folder: " or "Printer: " take the folder or printer named after the prefix.
				if( !schedule.address.equals("Discovery:") ) {
					schedule.addresses = new Vector();
					group = ProductFrame.getDatabase().getRoot();

					if( schedule.address.indexOf("Folder: root") < 0 ) {
						if( schedule.address.indexOf("Folder: ") >= 0 ) {
							group = ProductFrame.getDatabase().findFolder(schedule.address.substring(8));
						}
						else if( schedule.address.indexOf("Printer: ") >= 0 ) {
							group = ProductFrame.getDatabase().findPrinterByName( group, schedule.address.substring(9) );
						}
					}

					InetAddress[] iplist = ProductFrame.getDatabase().getPrinterAddresses(group);
					for(int i=0; i<iplist.length; i++) {
						schedule.addresses.addElement( iplist[i] );
					}

					// The list is rebuilt on each firing; after the type change a repeating
					// schedule comes back through this branch, since "group" is matched here as
					// well.
					schedule.type = "group";
                    pollGroup();
				}
				else {
					runDiscovery(false);

				}
			}
			else if( schedule.type.equals("alerts") ) {
				// The trap source already in the list is polled along with every printer in the
				// tree.
				group = ProductFrame.getDatabase().getRoot();

				InetAddress[] iplist = ProductFrame.getDatabase().getPrinterAddresses(group);
				for(int i=0; i<iplist.length; i++) {
					schedule.addresses.addElement( iplist[i] );
				}

				schedule.type = "group";
                pollGroup();
			}
			else if( schedule.type.equals("immediate") ) {
				if( schedule.addresses.size() > 0 ) {
					schedule.type = "group";
					pollGroup();
				}
			}

	 	    // A one-shot schedule is removed after its run; a repeating one is released so the
	 	    // next timer firing can queue a new runnable.
	 	    if( schedule.delayMs == 0 ) {
			    removeSchedule( schedule );
	        }
	        else {
               schedule.runnable = null;
	        }
		}


		/**
		 * Queries schedule.currentAddress, updates pendingAddresses, appends a line to each
		 * matching notification target when the record changed, and stores the record.
		 */
		void pollPrinter() {
			// runnable is null once the schedule was removed, so a group poll stops at the next
			// address.
			if( schedule.runnable == null )
			   return;

			int timeout = schedule.timeoutSec;

			if( timeout == 0 ) {
				timeout = 300;
			}
			
			app.showTransientStatus( ProductFrame.messages.getStatus("checkingStatusOfPrinters"), 1000 );
			PrinterSnmpQuery dc = new PrinterSnmpQuery(new int[] {timeout});
			PrinterRecord rec = new PrinterRecord(schedule.currentAddress.getHostAddress());

			dc.query( rec );
			
			PrinterRecord oldRec = (PrinterRecord)hosts.get( rec.ipAddress );
			
			// Wireless and power-cart data are marked absent when the printer did not answer or
			// when the option property is "false".
			if( rec.noResponse || System.getProperty("WIRELESS_OPTION").equals("false") ) {
      	       rec.wirelessPresent="false";
			}
			if( rec.noResponse || System.getProperty("POWERCART_OPTION").equals("false") ) {
			   rec.powerCartPresent="false";
			}

			// Pending names are matched by the numbers PpmUtils.getIp returns, not by string
			// equality.
			if( pendingAddresses != null ) {
				for(int i=0; i<pendingAddresses.size(); i++) {
					String tmp = (String)pendingAddresses.elementAt(i);
					if( PpmUtils.getIp( rec.ipAddress ) == PpmUtils.getIp( tmp ) ) {
					  pendingAddresses.removeElementAt(i);
					}
				}
			}

			// Lines are only appended here; pollGroup sends or flushes them after the whole group
			// is polled.
			if( rec.getChanges(oldRec).size() != 0 ) {

			  // A notification needs compatibility level 3 on the new or the previous record, and
			  // notifyEnabled.
			  if( (PrinterProperties.isCompatible( 3, rec.compatibility ) || (oldRec != null && PrinterProperties.isCompatible( 3, oldRec.compatibility ))) &&
			      settings.notifyEnabled ) 
			  { 
			      // Email notification
	              if( settings.emailEnabled ) {
					EmailRow row = null; 
				    Enumeration emails = settings.emailRows.elements();

			        while( emails.hasMoreElements() ) {
				       row = (EmailRow)emails.nextElement();
						if(row.matches(rec)) {

							String name = ProductFrame.getDatabase().findPrinterName(rec.ipAddress);
							if(name != null)
								row.append(name + " - ");
							
							row.append(rec.ipAddress + " - ");
							
							// When the status is empty the record's message is written instead,
							// without the trailing " - ".
							if(rec.status != null) {
								if(rec.status.length() == 0)
									row.append(rec.message);
								else
									row.append(rec.status + " - ");
							}
							
							if(rec.statusDetail != null) {
								row.append(rec.statusDetail);
							}
							
							row.append("\r\n");
						}
					}
			      }

 	   		      // Sink notification
	              if( settings.sinkEnabled ) {
	                PollSink sink = null; 
				    Enumeration sinks = settings.sinks.elements();

			        while( sinks.hasMoreElements() ) {
				      sink = (PollSink)sinks.nextElement();
						if(sink.matches(rec)) {
							String name = ProductFrame.getDatabase().findPrinterName(rec.ipAddress);
							if(name != null)
								sink.append(name + " - ");

							sink.append(rec.ipAddress + " - ");
							
							if(rec.status != null) {
								if(rec.status.length() == 0)
									sink.append(rec.message);
								else
									sink.append(rec.status + " - ");
							}
							
							if(rec.statusDetail != null) {
								sink.append(rec.statusDetail);
							}
							
							sink.append("\r\n");
						}
					}
			      }
	              
	              // Dated file logging
	              if( settings.logEnabled ) {
					DatedLogWriter log = null; 
				    Enumeration logs = settings.logs.elements();
				    String dateTime = null;

			        while( logs.hasMoreElements() ) {
				       log = (DatedLogWriter)logs.nextElement();
				       if(log.matches(rec)) {
				    	   	DateFormat dateFormatter = 
				    	   		DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
				    	   	dateTime = dateFormatter.format(new Date());
				    	    log.append(dateTime + " - ");
				    	    
							String name = ProductFrame.getDatabase().findPrinterName(rec.ipAddress);
							if(name != null)
								log.append(name + " - ");
							
							log.append(rec.ipAddress + " - ");
							
							if(rec.status != null) {
								if(rec.status.length() == 0)
									log.append(rec.message);
								else
									log.append(rec.status + " - ");
							}
							
							if(rec.statusDetail != null) {
								log.append(rec.statusDetail);
							}
							log.append("\r\n");
						}
					}
			      }
	          }
			}
			// Stored even when the printer did not answer, so getDescription can show the failure
			// message.
			hosts.put(rec.ipAddress, rec);
		}
	  

		/**
		 * Polls every address of a "group" schedule or every address of a "range" schedule, then
		 * sends or flushes the lines that pollPrinter appended to email rows, sinks and logs.
		 */
		void pollGroup() {
			if( schedule == null ) {
				System.out.println("doPollGroup: schedule = null");
				return;
			}

			if( schedule.type.equals("group") ) {
			  // The index starts at 0 on each call, so every firing covers the whole list.
			  schedule.index = 0;

			  if( schedule.addresses == null ) {
			     System.out.println("doPollGroup: schedule.group = null");
		         return;
			  }

     		  while( schedule.index < schedule.addresses.size() ) {
                  schedule.currentAddress = (InetAddress)schedule.addresses.elementAt(schedule.index++); 			
			      pollPrinter();
   		      }
   		    }
   		    else if( schedule.type.equals("range") ) {
			  // rangeStart is advanced as the cursor and then restored, so the next firing scans
			  // the same range; addresses that do not resolve are skipped.
			  long ip = schedule.rangeStart;

     		  while( schedule.rangeEnd >= schedule.rangeStart ) {
	             try {
                   schedule.currentAddress = InetAddress.getByName( PpmUtils.getIp( schedule.rangeStart++ ) );
			       pollPrinter();
                 }
                 catch(UnknownHostException e) { }
   		      }
   		      
   		      schedule.rangeStart = ip;
            }

            // Delivery happens once per group pass, after all addresses, so a pass sends one batch
            // per target.
            if ( settings.notifyEnabled )
            {

              // Email notification
              if( settings.emailEnabled ){
                  EmailRow row = null; 
                  Enumeration emails = settings.emailRows.elements();

                  while( emails.hasMoreElements() ) {
                     row = (EmailRow)emails.nextElement();
                     row.send( settings.mailHost, settings.mailPort, settings.mailSender, settings.mailSubject );
                  }
              }

              // Sink notification
              if( settings.sinkEnabled ){
                PollSink sink = null; 
                Enumeration sinks = settings.sinks.elements();

                while( sinks.hasMoreElements() ) {
                  sink = (PollSink)sinks.nextElement();
                  sink.flush();
                }
              }
              
              // Date file logging
              if( settings.logEnabled ) {
				DatedLogWriter log = null; 
			    Enumeration logs = settings.logs.elements();

		        while( logs.hasMoreElements() ) {
			       log = (DatedLogWriter)logs.nextElement();
			       log.flush();
		        }
              }
            }
		}


		/**
		 * Runs a full discovery: a counting pass sizes the progress bar, then the broadcast scan,
		 * known printers and IP ranges fill one table, which replaces the discovered-printers
		 * folder before the tree is refreshed.
		 */
		void runDiscovery(boolean bShowProgress) {
			// A request during a running discovery is refused; only the interactive path says so
			// in a dialog.
			if( discovering ) {
 			  if( bShowProgress ) {
				JOptionPane.showMessageDialog( null, 
			                 ProductFrame.messages.getMessage("discoveryInProgress"), 
			                 ProductFrame.messages.getTitle("discoveryActive"),
			                 JOptionPane.INFORMATION_MESSAGE);
				}
				return;
			}

			Hashtable ht = new Hashtable();

			if( !settings.discoverySupported ) {
				return;
			}

			discovering = true;

			try {
				progress = 0;
				pollKnownPrinters(ht, false);
				pollIpRanges(ht, false);
				// The maximum is the item count plus one step per broadcast timeout second plus
				// one. For example, 3 known printers, a 10-address range and a timeout of 5 give 3
				// + 10 + 5 + 1 = 19.
				int max = progress + settings.broadcastTimeout + 1;
				progress = 0;

				if( bShowProgress ) {
   			       progressMonitor = 
	          		new ProgressMonitor(app, "Discovery", "", 0, max);

			       progressMonitor.setNote( "Running Print Server Discovery" );
			       progressMonitor.setMillisToDecideToPopup(0);
			       progressMonitor.setMillisToPopup(0);
			       progressMonitor.setProgress(1);
				}

				// Broadcast runs first so hosts it finds keep their broadcast details; the later
				// passes skip addresses already in ht.
				discoverByBroadcast(ht, app.getProductTypesArray());
				
				if( progressMonitor != null ) {
  				   // The bar jumps to the end of the broadcast share, and the known-printer and
  				   // range passes continue counting from there.
  				   progress = settings.broadcastTimeout  + 1;
				   progressMonitor.setProgress(progress);
				}

				pollKnownPrinters(ht, true);
				pollIpRanges(ht, true);
				updateDiscoveredPrinters(ht);
				refreshPrinters();

				if( progressMonitor != null ) { 
					progressMonitor.close();
				    progressMonitor = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reset even after an exception, which is only printed, so later discoveries are not
			// blocked.
			discovering = false;
		}
	}
	
	/**
	 * One polling job. The constructor uses the group vector according to type: "name" keeps its
	 * first element as address text, "range" turns the first two elements into numeric range
	 * bounds, and other types keep the vector as the address list, null for "discovery".
	 */
	class PollSchedule {
		String type = null;
		String address = null;
		long rangeStart = 0;
		long rangeEnd = 0;
		int periodMs = 0;      // initial delay + period between each poll
		/**
		 * Repeat interval in ms; 0 makes the schedule one-shot, and it is removed after its run.
		 */
		int delayMs = 0;
		int timeoutSec = 0; 
		Vector addresses = null;
		/**
		 * Cursor into addresses, advanced by pollGroup.
		 */
		int index = 0;
		InetAddress currentAddress = null;
		long lastPolled = 0; 
		ScheduleTask timerTask = null;

		/**
		 * Non-null while a PollRunnable for this schedule is queued or running; ScheduleTask
		 * checks it before queuing another.
		 */
		PollRunnable runnable = null;

		public PollSchedule(String type, Vector addresses, int period, int delay, int timeout) {
			super();
			this.type = type;
			
			if( type.equals("name") ) {
			   address = (String) addresses.elementAt(0);
			}
			else if( type.equals("range") ) {
			   rangeStart = PpmUtils.getIp((String) addresses.elementAt(0));
			   rangeEnd = PpmUtils.getIp((String) addresses.elementAt(1));
			}
			else {
			   this.addresses = addresses;
               index = 0;
            }

			this.periodMs = period;
			this.delayMs = delay;
			this.timeoutSec = timeout;
		}
	}	
}

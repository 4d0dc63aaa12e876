/*
 * Polls printers over SNMP on timer-driven schedules, keeps the latest result for each IP address,
 * and copies status, supplies and model details into the printer tree. A loop in run() turns
 * configured poll jobs into PollSchedule entries and gives each one a PollTimer on a shared
 * java.util.Timer. Each timer tick hands a PollTask to the thread pool, and the PollTask expands
 * its schedule into one SnmpTask per address. Each SnmpTask stores its result in the shared
 * results table, may send notifications, and wakes a separate tree-update thread through
 * statusSync; that thread also refreshes the tree every five seconds on its own. Traps,
 * updateStatus() and locatePrinters() all enter through addSchedule(), and discovery merges found
 * devices into the discovered-printers folder while holding the printer database lock.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterSupplyInfo;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceHandler;
import com.dalvivik.pma.util.ThreadPool;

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

/**
 * Runs as its own thread for the schedule loop in run(), and observes both the trap daemon and
 * PrintNet discovery through update().
 */
public class SnmpPoller extends Thread implements Observer {
	public static final boolean debugTrap = true;
	public StatMonProps props = null;
	/**
	 * Replaced in the constructor by openPollerThreadpool(), which builds a new pool whose second
	 * argument comes from the SNMP_THREADS property.
	 */
	ThreadPool threadpool = new ThreadPool(2,30,1000);
	/**
	 * Maps an IP host-address string to the latest SnmpPollResults for that printer. Pool threads
	 * write it and the tree-update thread reads it; Hashtable synchronizes each single call.
	 */
	Hashtable results = new Hashtable();
	/**
	 * Holds every live PollSchedule. run() walks it every five seconds to give each schedule a
	 * timer, and one-shot schedules take themselves out again when their PollTask finishes.
	 */
	Vector schedules = new Vector();
	/**
	 * One Timer thread fires all PollTimers. The real polling is handed off to the thread pool, so
	 * a slow poll does not delay other timers.
	 */
	Timer timer = new Timer();
	PpmSnmpTrap snmpTrapDaemon = null;
	ProductFrame frame = null;
	/**
	 * True while a discovery runs, so that a second discovery request returns at once instead of
	 * polling in parallel.
	 */
	private boolean locating = false;
	/**
	 * Non-null only while a discovery shows its progress dialog; update() and the discovery loops
	 * advance it through the shared progress counter.
	 */
	ProgressMonitor progressMonitor = null;
	int progress = 0;
	int pollLimit = 20;
	int pollCount = 0;
	boolean jobOver = false;
	int scheduleJob;
	boolean checkingJobStatus = false;
	int jobTypeValue;

	/**
	 * Set only by jobScheduler(), to true when the host-name check there matches and to false on
	 * any mismatch or error.
	 */
	private static boolean jobDone = false;
	/**
	 * IPs that updateStatus() is still waiting for. SnmpTask removes each IP as it is polled, and
	 * the tree thread sets the field to null once the vector is empty, which ends the wait.
	 */
	private Vector statusWaitingIps = null;
	/**
	 * Makes run() check for enabled poll jobs only on its first pass, so the warning dialog
	 * appears at most once per poller.
	 */
	public boolean warnedAboutNoPollJobs = false;

	// types of poll jobs
	final static int poll_group = 1;
	final static int poll_range = 2;
	final static int poll_folder = 3;
	final static int poll_root = 4;
	final static int poll_discovery = 5;
	
	/**
	 * Compared with the display size string reported over SNMP; a value of "8" selects the
	 * eight-line console layout in getPrinterStatus().
	 */
	private static final String PEGASUS_DISPLAY_LINES = "8";
	
	/**
	 * 
	 * @param frame
	 * @param trapPort port to listen for traps, or 0 to prevent trap listening
	 */
	public SnmpPoller(ProductFrame frame, int trapPort) {
		// Properties must be loaded before start(), because run() reads props.polling and
		// props.pollJobs straight away.
		try {
			this.frame = frame;
			openPollerThreadpool();
			props = new StatMonProps();
			props.load();
			startSnmpTrapDaemon(trapPort);
			start();
		} catch (IOException e) {
			System.out.println("SnmpPoller error: " + e);
		}
		// Sits outside the try block, so the tree keeps being refreshed even when loading the
		// properties or opening the trap port throws IOException.
		startTreeUpdateThread();
	}
	
	/**
	 * Start the SNMP trap daemon to receive and handle incoming traps
	 * @param trapPort port to listen for traps, or 0 to prevent trap listening
	 * @throws IOException
	 */
	private void startSnmpTrapDaemon(int trapPort) throws IOException {
		// A port of 0 leaves snmpTrapDaemon null; dispose() checks for that before detaching.
		if (0 != trapPort) {
			this.snmpTrapDaemon = new PpmSnmpTrap();
			this.snmpTrapDaemon.init(trapPort); 
			// Trap arrivals then reach update(), which turns each trap into a one-shot schedule.
			this.snmpTrapDaemon.addObserver(this);
		}
	}
	
	/**
	 * Starts the thread that copies poll results into the printer tree whenever notifyStatus() is
	 * called, and at least every five seconds otherwise.
	 */
	final private void startTreeUpdateThread()   {
		
	    Thread treeStatusUpdateThread = new Thread() {
	    	@Override
    		public void run() {
	    		// The thread holds the statusSync monitor for its whole life and gives it up only
	    		// inside wait(). A notifyStatus() call from a pool thread therefore blocks while a
	    		// tree update is running, and is then handled on the next pass.
	    		synchronized (statusSync) {
	    		// main status thread:
	    		// woken by notifyStatus() after each poll. We also keep an
	    		// every-five-seconds kick here anyway to make sure that
	    		// printer status on the GUI cannot freeze.

	    		while  (fKeepRunning) {
	    			try {

	    				// Returns early when notifyStatus() fires, or after 5000 ms otherwise.
	    				// Either way a full tree update follows, so a missed notify costs at most
	    				// five seconds.
	    				statusSync.wait(5000);
	    				updatePrinterTreeStatus();	    				

	    			} catch (InterruptedException ie) {
	    				ie.printStackTrace(System.err);
	    			} 
	    			catch (Throwable e)  
	    			{
	    				e.printStackTrace(System.err);
	    			}

	    		}
	    		} // synch block
	    	}
	      };
	      treeStatusUpdateThread.start();
	    }

	/**
	 * The monitor shared by the tree-update thread and notifyStatus(); it has no other use.
	 */
	private final Object statusSync = new Object();
	
	/**
	 * Checked by the tree-update loop; Boolean.TRUE is auto-unboxed to true.
	 */
	private boolean fKeepRunning = Boolean.TRUE;
	
	/**
	 * Builds the polling pool, using the SNMP_THREADS system property as the second size argument
	 * when it parses as an int.
	 */
	private void openPollerThreadpool ( ) {
		
		int snmpThreads = 30;
		
		try {
			// An unset property falls back to the "30" default; a value such as "abc" throws and
			// is caught below, which also gives 30.
			snmpThreads = Integer.parseInt(System.getProperty("SNMP_THREADS","30"));
		} catch (NumberFormatException nfe) {
			snmpThreads = 30;
		}
		
		threadpool = new ThreadPool(2,snmpThreads,1000);
	}
	
	/**
	 * Stops the pool, detaches from the trap daemon and saves the properties. The timer and the
	 * tree-update thread are not touched here.
	 */
	public void dispose() {
		threadpool.dispose();
		if (snmpTrapDaemon != null) {
			snmpTrapDaemon.deleteObserver(this);
			snmpTrapDaemon.dispose();
		}
		// Any failure to save is only printed, so dispose() always returns normally.
		try {props.save();}
		catch (Exception e1) {System.out.println("Error saving "+ props.getFilename() +" file: "+e1);}
	}

	private boolean getJobDoneStatus ( ) {
		return ( jobDone);
	}
	public boolean isDiscoveryEnabled() {
		return props.isDiscoveryEnabled();
	}
	/**
	 * Queues a one-shot "discovery" schedule. Because its interval is 0, addSchedule() gives it a
	 * timer at once, firing after 1 ms, and PollTask then runs doPollDiscovery(true) with the
	 * progress dialog.
	 */
	public void locatePrinters() {
		addSchedule( "discovery", null, 1, 0, 0);
	}

	/**
	 * Reads the first line of the file named by PTR_JOB_PATH, turns part of it into a job number,
	 * and compares it with the printer count from frame.odv. It returns true, and tells the frame,
	 * when the limit is exceeded or when anything fails.
	 */
	private boolean checkJobStatus ( ) 
	{
        boolean jobLimitReached = false;
        int jobNumber = 0;
        int jobCnt = 0;
        String jobPath = null;

        try
		{
        	jobPath = System.getProperty("PTR_JOB_PATH"); // points to the job queue file
        	
	        BufferedReader in = new BufferedReader(new FileReader(new File(jobPath)));
	        String aJob = in.readLine();
	        // Joins three fixed slices of the line, characters 17-19, 21-24 and 26-29, skipping
	        // positions 20 and 25. A line shorter than 30 characters throws
	        // StringIndexOutOfBoundsException, which the RuntimeException handler below treats as
	        // limit reached.
	        String jobStatus = new String( aJob.substring(17,20) +
	        		aJob.substring(21,25) + aJob.substring(26,30));
	        in.close();
	
	        jobNumber = PrinterProperties.getPrintJobNumber(jobStatus);
	
	        // Now check that we don't have more printers configured
	        // than we are allowed for this job
	        if (frame.odv != null )
	        {
		        jobCnt = frame.odv.countOdvPrinters ( );
		        // Exceeding is strict: a count equal to the job number still passes and clears the
		        // limit through resetJobLimit().
		        if (jobCnt > jobNumber)
		        {
		        	frame.productJobLimit ( jobCnt, jobNumber, false );
		        	jobLimitReached = true;
		        }
		        else
		        {
		        	jobLimitReached = false;
		        	frame.resetJobLimit();
		        }
	        }
		}
		catch (IOException io)
		{
			// The true flag separates a read or parse failure from a real overcount. A missing
			// property fails here too, because File(null) throws a RuntimeException.
			frame.productJobLimit ( jobCnt, jobNumber, true );
			jobLimitReached = true;
		}
		catch (java.lang.RuntimeException re)
		{
			frame.productJobLimit ( jobCnt, jobNumber, true );
			jobLimitReached = true;
		}

		return ( jobLimitReached);
	}

	/**
	 * Collect SNMP status information for printers with the specified IP addresses. Return
	 * true once all have been polled or the timeout expires
	 * @param args the IP addresses for the printers to poll
	 * @param timeout in ms (0L for no waiting)
	 * @return false if polling has not completed before timeout expired
	 */
	public boolean updateStatus(Vector args, long timeout) {
		// Collects the resolvable addresses into a group for an "immediate" schedule; args itself
		// stays as the list of strings the caller waits on.
		Vector group = new Vector();

		// With timeout 0 the waiting list is left null, so the loop below is skipped and the
		// method returns true right after scheduling.
		long expires = new Date().getTime() + timeout;
		// Keeps the caller's own vector, and SnmpTask removes entries from it as polls complete.
		// An IP that fails to resolve is never polled, so it stays in the list and the call
		// returns false when the timeout expires.
		statusWaitingIps = (timeout > 0) ? args : null;
		for (int i=0; i<args.size(); i++) {
			String ip = (String)args.elementAt(i);
			PrinterProperties ptrprops = frame.getPdb().findPrinterProperties(ip);
			
			if (ptrprops != null)
			{
				// Clears the flag so that later code can tell a fresh poll from stale data.
				ptrprops.snmpUpdated = false;
			}
			
			try {
				group.addElement(InetAddress.getByName(ip));
			} catch (UnknownHostException e) {}
			
		}
		// An interval of 0 makes this a one-shot schedule that gets its timer at once; PollTask
		// turns "immediate" into "group" and polls only when the group is non-empty.
		addSchedule( "immediate", group, 1, 0, 0);
		
		// Polls the shared field every 250 ms; it becomes null through updatePrinterTreeStatus()
		// once every waited-on IP has been handled.
		while (statusWaitingIps != null) {
			if (new Date().getTime() > expires) {
				statusWaitingIps = null;
				return false;
			}
			try { Thread.sleep(250); } catch (InterruptedException e) {}
		}
		return true;
	}

	/**
	 * Synchronized, so that notifications from several pool threads do not interleave their
	 * messages to the same recipients.
	 */
	synchronized void doNotifications(SnmpPollResults data) {
		if (props.notification == true) {
			if (props.notificationEmail == true)
				notifyRecipients(props.emailRecipients, data);
			if (props.notificationSyslog == true)
				notifyRecipients(props.sysLogRecipients, data);
			if (props.notificationLogfile == true)
				notifyRecipients(props.logFileRecipients, data);
		}
	}
	
	/**
	 * For each recipient whose ifNotify() accepts the result, builds one line and then sends it.
	 * Log files get a timestamp, then come the printer name if it is known, the IP, the error text
	 * or alert message, and CRLF.
	 */
	void notifyRecipients(Vector vector, SnmpPollResults data) {
		Enumeration e = vector.elements();
		while(e.hasMoreElements()){
			Notification recipient = (Notification)e.nextElement();
			if (recipient.ifNotify(data)){
				System.out.println("Notify "+recipient+":");
				if( recipient instanceof LogFileNotification ){
					// Short date with default-length time, in the default locale, prefixed only
					// for log-file recipients.
					String dateTimeStr = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.DEFAULT).format(new Date());
					addNotificationMessage(recipient, dateTimeStr+" - ");
				}
				 
				String printerName = frame.getPdb().findPrinterName(data.ip);
				if(printerName != null){ 
					addNotificationMessage(recipient, printerName +" - ");
				}
				
				recipient.addMsg(data.ip+" - ");
				
				// Both fields must be non-null. A non-empty error wins; otherwise element 1 of
				// prtAlertMsg is used, so index 0 is never sent.
				if(data.error != null && data.prtAlertMsg != null){
					if(data.error.length()>0){
						addNotificationMessage(recipient, data.error);
					}else{
						addNotificationMessage(recipient,data.prtAlertMsg[1]);
					}
				}
				addNotificationMessage(recipient, "\r\n");
				// The delivery method depends on the runtime type, and a recipient of any other
				// type only has its message built up and is never sent.
				if( recipient instanceof EmailNotification ){ 
					((EmailNotification)recipient).sendMail(props.emailServerAdd, props.emailport, props.emailSender, props.emailSubject, data.isUTF8Encoded);
				}
				if(recipient instanceof SysLogNotification ){ 
					((SysLogNotification)recipient).sendLog();
				}
				if(recipient instanceof LogFileNotification ){ 
					((LogFileNotification)recipient).sendLog();
				}
			}
		}
	}
	
	private void addNotificationMessage(Notification recipient, String msg) {
		System.out.print(msg);
		recipient.addMsg(msg);
	}

	/**
	 * Called by the trap daemon for each trap and by PrintNet during discovery; any other
	 * Observable is ignored.
	 */
	public void update(Observable e, Object arg) {
		if (e instanceof PpmSnmpTrap) {
			Vector group = new Vector();
			group.addElement(arg);
			System.out.println("Trap update handled by SnmpPoller for " +((PpmTrap)arg).getPrinterIpAdd());
			if (((PpmTrap)arg).isColdStart()) {
				// A cold start only produces a "Cold Start" notification, 60 s later. Any other
				// trap re-polls that printer after 3 s so that its alert state can settle first.
				addSchedule( "coldstart", group, 60000, 0, 0);
			}
			else {
				addSchedule( "alerts", group, 3000, 0, 0);
			}
		}
		else if (e instanceof PrintNet) {
			if (progressMonitor != null) {
				// PrintNet notifications advance the shared counter that doPollDiscovery() used to
				// size the dialog.
				progressMonitor.setProgress(++progress);
			}
		}
	}

	/**
	 * Every five seconds, turns enabled poll jobs into schedules once and makes sure every
	 * schedule has a timer. A job keeps its schedule in job.schedule, so a job is never scheduled
	 * twice.
	 */
	public void run() {
		for ( ; ; ) {
			boolean gotPollJobs = false;
			if (props.polling == true)
			{
				for (int i=0; i<props.pollJobs.size(); i++) {
					PollJob job = (PollJob)props.pollJobs.elementAt(i);
					if (job == null)
					{
						continue;
					}
	
					Vector args = new Vector();

					// Names that contain "Range:" become address ranges; any other name goes
					// through PollTask's "name" handling for folders, printers and "Discovery:".
					String type = "range";
					if (job.name.indexOf ( "Range:") >= 0)
					{
						args.addElement(job.first);
						// An empty last address repeats the first, so the schedule becomes a range
						// of a single address.
						if (job.last.length() != 0) {
							args.addElement(job.last);
						}
						else {
							args.addElement(job.first);
						}
					}
					else
					{
						type = "name";
						args.addElement(job.name);
					}
					
					// A job that is later disabled keeps the schedule it already has; only
					// removeSchedule() stops it.
					if (job.enable.equals("true")) {
						if (job.schedule == null)
						{
							// Seconds from the job become milliseconds; for example
							// initialDelaySec 10 and intervalSec 60 give 10000 and 60000.
							job.schedule = addSchedule(
									type,
									args,
									job.initialDelaySec * 1000,
									job.intervalSec * 1000,
									job.snmpWaitMs
							);
						}
						gotPollJobs = true;
					}
				}
			}
			// Periodic schedules added through addSchedule() get their timer here, within at most
			// five seconds; addTimer() skips schedules that already have one.
			for (int i=0; i<schedules.size(); i++) {
				PollSchedule schedule = (PollSchedule)schedules.get(i);
				addTimer(schedule);
			}
			
			//*********************************************
			// check if any poll jobs are enabled otherwise
			// give a warning 
			if (warnedAboutNoPollJobs == false)
			{
				// gotPollJobs is also false when polling is disabled entirely, so that case warns
				// as well.
				warnedAboutNoPollJobs = true;
				if (gotPollJobs == false)
				{
					JOptionPane.showMessageDialog(null,
							ProductFrame.resources.getMessage("stoppedPoller"),
							ProductFrame.resources.getTitle("snmpPollerWarning"),
							JOptionPane.ERROR_MESSAGE);
				}
			}
			//**********************************************
	
			try {
				sleep(5000L);
			} catch (InterruptedException e) {}
		}
	}

	/**
	 * Gives a schedule at most one PollTimer: repeating when intervalMs is positive, one-shot
	 * otherwise. A negative interval is treated as one-shot.
	 */
	public void addTimer(PollSchedule schedule) {
		if (schedule.timer == null) {
			schedule.timer = new PollTimer(schedule);
			if (schedule.intervalMs > 0)
				timer.schedule(schedule.timer, schedule.initialDelayMs, schedule.intervalMs);
			else
				timer.schedule(schedule.timer, schedule.initialDelayMs);
		}
	}

	/**
	 * Cancels future firings only; a PollTask already queued still runs, but it stops queueing
	 * SnmpTasks once its task field is null.
	 */
	public void removeTimer(PollSchedule schedule) {
		if (schedule.timer != null)
			schedule.timer.cancel();
	}

	/**
	 * Creates a schedule and registers it. One-shot schedules, with interval 0, start their timer
	 * at once; repeating ones wait for the next pass of run().
	 */
	public PollSchedule addSchedule(
		String type, Vector args, int initialDelayMs, int intervalMs, int snmpWaitMs) {
		PollSchedule schedule =
			new PollSchedule(type, args, initialDelayMs, intervalMs, snmpWaitMs);
		if (intervalMs == 0)
			addTimer(schedule);
		schedules.addElement(schedule);
		return schedule;
	}

	/**
	 * Cancels the timer, drops the schedule from the list, and nulls task. A PollTask that is
	 * still running sees the null and stops adding SnmpTasks.
	 */
	public void removeSchedule(Object schedule) {
		if (schedule != null) {
			removeTimer((PollSchedule)schedule);
			schedules.removeElement(schedule);
			((PollSchedule)schedule).task = null;
		}
	}

	/**
	 * Builds a 12-character string from fixed positions in PTR_JOB_INFO and PTR_JOB_TYPE and reads
	 * it as a base-32 number. The bits above the low 16 are then compared with the CRC32 of this
	 * host's lowercased name. The outcome is stored in jobDone, and a missing property or too
	 * short a string makes it false.
	 */
	private void jobScheduler ( ) {

		try
		{

			String jobInfo = System.getProperty("PTR_JOB_INFO");
			String jobType = System.getProperty("PTR_JOB_TYPE");

			// Unscramble the job data embedded in the properties
			String jobParts = jobInfo.substring(4,6) + jobType.substring(1,2) +
					jobInfo.substring(7,8) + jobType.substring(3,5) +
					jobType.substring(7,8) + jobInfo.substring(0,1) +
					jobType.substring(5,6) + jobInfo.substring(3,4) +
					jobType.substring(0,1) + jobInfo.substring(6,7);
			// After upper-casing, W, X, Y and Z are remapped so that each character falls into the
			// 32-symbol set the next loop expects.
			jobParts = jobParts.toUpperCase();
			byte [] bytes = jobParts.getBytes();
			for (int i = 0; i < bytes.length; i++)
			{
				if (bytes[i] == 'W')
				{
					bytes[i] = '0';
				}
				else
				if (bytes[i] == 'X')
				{
					bytes[i] = '1';
				}
				else
				if (bytes[i] == 'Y')
				{
					bytes[i] = 'I';
				}
				else
				if (bytes[i] == 'Z')
				{
					bytes[i] = 'O';
				}
			}

			long val = 0;
			// Each character becomes 5 bits: a digit keeps its value, and a letter loses 7 more,
			// so 'A' becomes 10. Twelve characters fill 60 bits of val.
			for (int i = 0; i < bytes.length; i++)
			{
				bytes[i] -= '0';

				if (bytes[i] > 9)
				{
					bytes[i] -= 7;
				}

				val <<= 5;
				val += bytes[i];
			}

			// The low 16 bits go to jobTypeValue; the shift puts the remaining 44 bits in
			// jobSectionNum for the host check.
			jobTypeValue = (int)(val & 0xFFFFL);
			long jobSectionNum =((val >> 16) & 0xFFFFFFFFFFFFFFFFL);

			String jobHostName = "";

			// Resolving the local host can throw UnknownHostException, an IOException, which also
			// leaves jobDone false.
			InetAddress iNet = InetAddress.getLocalHost();
			jobHostName = iNet.getHostName(); // Get the host name of this machine
			jobHostName = jobHostName.toLowerCase();

			byte [] jobHostBytes = jobHostName.getBytes();

			long hostLong = 0;
			CRC32 crc = new CRC32();
			crc.update(jobHostBytes);
			hostLong = crc.getValue();

			if (hostLong == jobSectionNum)
			{
				jobDone = true;
			}
			else
			{
				jobDone = false;
			}
		}
		catch (IOException e)
		{
			jobDone = false;
		}
		catch (java.lang.RuntimeException rt)
		{
			jobDone = false;
		}
	}

	/**
	 * Turns the stored result for an IP into one status line. A failed poll returns its error
	 * text, and an unknown IP returns "".
	 */
	public String getPrinterStatus(String ip) {
		SnmpPollResults data = (SnmpPollResults)results.get(ip);
		String line1 = "";
		String line2 = "";
		String line3 = "";
		String line4 = "";
		String line5 = "";
		String line6 = "";
		String line7 = "";
		String line8 = "";
		String currentDisplay = "";
		if (data != null) {
			if (data.fail) return data.error;

			// Standard MIB results show the console display text; the other nic kinds further down
			// overwrite this with their own status text.
			if (data.nic.equals("Printer MIB") || data.nic.equals("MIBII")) {
				
				// On an eight-line console, each line gets " > " when the line after it is
				// non-empty. For example "READY", "ONLINE" and six blank lines join to "READY >
				// ONLINE".
				if (data.prtConsoleDisplaySize.equals(PEGASUS_DISPLAY_LINES)) {
					line1 = data.prtConsoleDisplayBufferText1.trim();
					line2 = data.prtConsoleDisplayBufferText2.trim();
					line3 = data.prtConsoleDisplayBufferText3.trim();
					line4 = data.prtConsoleDisplayBufferText4.trim();
					line5 = data.prtConsoleDisplayBufferText5.trim();
					line6 = data.prtConsoleDisplayBufferText6.trim();
					line7 = data.prtConsoleDisplayBufferText7.trim();
					line8 = data.prtConsoleDisplayBufferText8.trim();
					currentDisplay = new String();
					
					if (data.prtConsoleDisplayBufferText2.trim().length() > 0)
						line1 = line1 + " > ";
							
					if (data.prtConsoleDisplayBufferText3.trim().length() > 0)
						line2 = line2 + " > ";
		
					if (data.prtConsoleDisplayBufferText4.trim().length() > 0)
						line3 = line3 + " > ";
					if (data.prtConsoleDisplayBufferText5.trim().length() > 0)
						line4 = line4 + " > ";
					if (data.prtConsoleDisplayBufferText6.trim().length() > 0)
						line5 = line5 + " > ";
					if (data.prtConsoleDisplayBufferText7.trim().length() > 0)
						line6 = line6 + " > ";
					if (data.prtConsoleDisplayBufferText8.trim().length() > 0)
						line7 = line7 + " > ";
		
					if (data.state == 1) {
						currentDisplay = line1 + line2 + line3 + line4 + line5 + line6 + line7 + line8;
					} else if (data.state == 3) {
						if (data.alert == true && (data.PtxAlertType[1] != 2 || 
							 (data.PtxAlertType[1] == 2 && data.PtxAlertType[2] != 0))) {
							currentDisplay = line1 + line2 + line3 + line4 + line5 + line6 + line7 + line8;
						} else {
							currentDisplay = data.prtConsoleDisplayBufferText1.trim();
						}
					} else {
						currentDisplay = data.prtConsoleDisplayBufferText1.trim();
					}
				}
				else if (data.prtConsoleDisplaySize.equals("1")) {
					// Display sizes other than "8" and "1" are treated as two lines joined by " >
					// ".
					currentDisplay = data.prtConsoleDisplayBufferText1.trim();
				}
				else
					currentDisplay =
						data.prtConsoleDisplayBufferText1.trim() + " > " + data.prtConsoleDisplayBufferText2.trim();
				// The part number and version are appended after the display text whenever they
				// are non-blank.
				if (data.partNumberAndVersion.trim().length() > 0)
					currentDisplay = currentDisplay + " > " + data.partNumberAndVersion.trim();
			}
			// These checks come after the MIB branch and do not depend on it; whichever matches
			// replaces the text entirely.
			if (data.nic.equals("JetDirect"))
			{
				currentDisplay = "HP JetDirect: " + data.HpEntMibState;
			}
			if (data.nic.equals("ZebraNet")) {
				currentDisplay = "ZebraNet: " + data.ZebraText + " (" + data.ZebraState + ")";
			}
			if (data.nic.equals("T2N")) {
				currentDisplay = data.T2NState;
			}
		}
		return currentDisplay;
	}
	
	/**
	 * Only successful "Printer MIB" results give supply info, and a null return means none is
	 * known.
	 */
	public PrinterSupplyInfo getPrinterSupplyInfo(String ip) {
		SnmpPollResults data = (SnmpPollResults)results.get(ip);
		PrinterSupplyInfo supplyInfo = null;
		if (data != null && data.fail == false && data.nic.equals("Printer MIB")) {
			supplyInfo = new PrinterSupplyInfo();
			// An empty or non-numeric supply field gives no supply info.
			try {
				// All four fields must parse, or the whole object is discarded.
				supplyInfo.type = Integer.parseInt(data.prtMarkerSuppliesType);
				supplyInfo.unit = Integer.parseInt(data.prtMarkerSuppliesSupplyUnit);
				supplyInfo.maxCapacity = Integer.parseInt(data.prtMarkerSuppliesMaxCapacity);
				supplyInfo.level = Integer.parseInt(data.prtMarkerSuppliesLevel);
			} catch (NumberFormatException nfe) {
				supplyInfo = null;
			}
		}
		return supplyInfo;
	}
	
	/**
	 * 0 means no result has been stored for this IP yet.
	 */
	public int getPrinterState(String ip) {
		SnmpPollResults data = (SnmpPollResults)results.get(ip);
		if (data == null)
			return 0;
		else
			return data.state;
	}
	
	/**
	 * True only when the last result reported the string "true" for efcInstalled.
	 */
	public boolean getEFCInfo (String ip ) {
		boolean isInstalled = false;
		
		SnmpPollResults data = (SnmpPollResults)results.get(ip);
		if (data != null)
		{
			if (data.efcInstalled.equals("true"))
				isInstalled = true;
		}
		
		return ( isInstalled);
	}
	
	/**
	 * The raw SNMP string as an int, with 0 for a missing result, an empty string or non-numeric
	 * text.
	 */
	public int getSignalStrength(String ip) {
		SnmpPollResults data = (SnmpPollResults)results.get(ip);
		if (data != null && 
			data.hrSignalStrength.equals("") == false) {
			try {
				return Integer.parseInt(data.hrSignalStrength);
			} catch (NumberFormatException nfe) {
				return 0;
			}
		}
		else
			return 0;
	}

	/**
	 * Needs both the card-present flag and the antenna-side flag. SnmpTask forces
	 * wirelessCardPresent to "false" when the option is off or the poll failed.
	 */
	public boolean isWirelessAntennaSide(String ip) {
		boolean wirelessSide = false; 
		SnmpPollResults data = (SnmpPollResults)results.get(ip);
		if (data != null && 
			data.wirelessCardPresent.equals("true")
			&& data.wirelessAntennaSide.equals("true"))
			wirelessSide = true;
		return wirelessSide;
	}

	public boolean isWirelessHardwiredSide(String ip) {
		boolean wiredSide = false; 
		SnmpPollResults data = (SnmpPollResults)results.get(ip);
		if (data != null && 
			data.wirelessCardPresent.equals("true")
			&& data.wirelessHardwiredSide.equals("true"))
			wiredSide = true;
		return wiredSide;
	}

	/**
	 * SnmpTask forces pwrCartPresent to "false" when the POWERCART_OPTION is off or the poll
	 * failed, so this is false too in those cases.
	 */
	public boolean isPwrCartPresent(String ip) {
		boolean pwrCartPresent = false; 
		SnmpPollResults data = (SnmpPollResults)results.get(ip);
		if (data != null && 
			data.pwrCartPresent.equals("true"))
			pwrCartPresent = true;
		return pwrCartPresent;
	}

	/**
	 * The charge percentage as reported, with 0 when the result is missing, empty or non-numeric.
	 */
	public int getBatteryPercentCharge(String ip) {
		SnmpPollResults data = (SnmpPollResults)results.get(ip);
		if (data != null && 
			data.pcChargeStatus.equals("") == false) {
			try {
				return Integer.parseInt(data.pcChargeStatus);
			} catch (NumberFormatException nfe) {
				return 0;
			}
		}
		else
			return 0;
	}

	/**
	 * Reported in tenths, so "125" gives 12.5.
	 */
	public float getBatteryVoltage(String ip) {
		SnmpPollResults data = (SnmpPollResults)results.get(ip);
		if (data != null && 
			data.pcBatteryVoltage.equals("") == false)
			return (float)Float.parseFloat(data.pcBatteryVoltage) * 0.1f;
		else
			return (float)0.0f;
	}

	/**
	 * Also in tenths, so "-30" gives -3.0.
	 */
	public float getBatteryCurrent(String ip) {
		SnmpPollResults data = (SnmpPollResults)results.get(ip);
		if (data != null && 
			data.pcBatteryCurrent.equals("") == false)
			return (float)Float.parseFloat(data.pcBatteryCurrent) * 0.1f;
		else
			return (float)0.0f;
	}

	/**
	 * Divides the reported value by 60, so "90" gives 1.5.
	 */
	public float getBatteryTimeRemaining(String ip) {
		SnmpPollResults data = (SnmpPollResults)results.get(ip);
		if (data != null && 
			data.pcTimeRemaining.equals("") == false)
			return (float)Float.parseFloat(data.pcTimeRemaining) / 60.0f;
		else
			return (float)0.0f;
	}

	/**
	 * False when either the properties or the result is missing; otherwise the check is done by
	 * PrinterProperties with the polled version and compatibility fields.
	 */
	boolean checkCompatibility(PrinterProperties pprop, String ip) {
		SnmpPollResults data = (SnmpPollResults)results.get(ip);
		return (pprop != null && data != null ?
				pprop.checkCompatibility(data.printNetVersion,data.printerCompatibility) :
					false);
	}

	
	/**
	 * Put latest icon & status string in the tree
	 */
	void updatePrinterTreeStatus() {
		/*
		 * Lock the PDB here to ensure the tree is stable while it's being updated.
		 */
		 PrinterDataBase pdb = frame.getPdb();
		 // Takes the database lock before walking the tree; if getting the lock throws, this pass
		 // is skipped and the next wake-up tries again.
		 try
		 {
			 pdb.getPdbLock(true);
		 }
		 catch (Throwable e)
		 {
			 System.out.println("SnmpPoller.updatePrinterTreeStatus(): Error occurred waiting for the PDB lock.");
			 return;
		 }
		 
		 try
		 {
			 // Walks every printer node under the root. Inactive nodes are skipped, so they keep
			 // whatever status they last had.
			 Enumeration statNodes = pdb.findPrinters(pdb.getRoot());
			 while (statNodes.hasMoreElements()) {
			   PrinterTree printerNode = (PrinterTree)statNodes.nextElement();
			   // avoid non-active printers, these should not be represented by the print server because they don't exist
			   if (!printerNode.isActive())
			     continue;
			
			   // The IP string is the key into results, so it must match the getHostAddress() form
			   // that SnmpTask stores.
			   String ipAddr = printerNode.getPrinterProperties().getIpAddress();
			   boolean changed = false;
			   String status = getPrinterStatus(ipAddr);
			   
			   // non SNMP printers show "Use front panel for status"
			   if (printerNode.getPrinterProperties().getAccessMethod () > 1)
			   {
			     // An access method above 1 means the printer is not polled by SNMP, so a fixed
			     // text replaces whatever status was found.
			     status = "Use front panel for status";
			   }
			   
			   // Each check below only sets changed, and a changed node is copied and refreshed
			   // once at the end.
			   if (!printerNode.getStatus().equals(status)) {
			     printerNode.setStatus(status);
			     changed = true;
			   }
			   
			   PrinterSupplyInfo supplyInfo = getPrinterSupplyInfo(ipAddr);
			   // supplyInfo may be null, so the comparison is done on the node's value, and a node
			   // with null supply info is marked changed on every pass.
			   if (printerNode.getSupplyInfo() == null || !printerNode.getSupplyInfo().equals(supplyInfo)) {
			     printerNode.setSupplyInfo(supplyInfo);
			     changed = true;
			   }
			   if (printerNode.getPrinterProperties().isWirelessAntennaSide() != isWirelessAntennaSide(ipAddr))
			     changed = true;
			
			   if (printerNode.getPrinterProperties().isWirelessHardwiredSide() != isWirelessHardwiredSide(ipAddr))
			     changed = true;
			
			   // Signal strength counts only while the antenna side is active; otherwise a stale
			   // strength does not trigger a refresh.
			   if ((isWirelessAntennaSide(ipAddr) == true) &&
			       printerNode.getPrinterProperties().getAntennaStrength() != getSignalStrength(ipAddr))
			     changed = true;
			
			   // Battery readings are compared only while a power cart is present.
			   if (((isPwrCartPresent(ipAddr) == true) &&
			        (printerNode.getPrinterProperties().getBatteryPercentCharge() != getBatteryPercentCharge(ipAddr) ||
			         printerNode.getPrinterProperties().getBatteryCurrent() != getBatteryCurrent(ipAddr) ||
			         printerNode.getPrinterProperties().getBatteryVoltage() != getBatteryVoltage(ipAddr) ||
			         printerNode.getPrinterProperties().getBatteryTimeRemaining() != getBatteryTimeRemaining(ipAddr) )))
			     changed = true;
			
			   if (printerNode.getPrinterProperties().efcInstalled != getEFCInfo(ipAddr) )
			     changed = true;
			
			   if (printerNode.getState() != getPrinterState(ipAddr)) {
			     printerNode.setState(getPrinterState(ipAddr));
			     changed = true;
			   }
			
			   // force the state of non-IP printers
			   if (printerNode.getPrinterProperties().getAccessMethod () > 1)
			   {
			     // Sets changed on every pass, so these printers are refreshed on every wake-up.
			     printerNode.setState(1);
			     changed = true;
			   }
			   
			   // updatePrinterProperties() must run before refresh() so that the tree redraws with
			   // the copied values.
			   if (changed) {
			     updatePrinterProperties(printerNode.getPrinterProperties(), ipAddr);
			     pdb.refresh(printerNode);
			   }
			 }
			 // When statusWaitingIps gets set to null it means it is okay to open
			 // the Printer Control Console.
			 if (statusWaitingIps != null && statusWaitingIps.size() == 0)
			 	statusWaitingIps = null;
		 }
		 finally
		 {
			 // In finally, so the lock is released even when a node update throws.
			 pdb.unlockPdbLock();
		 }
	}
	
	/**
	 * Copies one stored result into a printer's properties and derives a display model name from
	 * prtModelName. With no stored result, only snmpFailed is set and everything else is kept.
	 */
	void updatePrinterProperties(PrinterProperties ptrprops, String ipAddr) {
		String modelStr = "Unknown";
		
		SnmpPollResults data = (SnmpPollResults)results.get(ipAddr);
		if (data != null) {
			ptrprops.hwAddress = data.ifPhysAddress;
			ptrprops.ipMask = data.currentSubNetMask;
			ptrprops.gateway = data.ipRouteNextHop;
			ptrprops.serverName = data.serverName;
			ptrprops.location = data.location;
			// Access method 6 keeps its serial number; every other method takes the polled one.
			if (ptrprops.getAccessMethod() != 6) {
				ptrprops.serialnumber = data.serialnumber;
			}
			// NAT fields are only ever set here, never cleared, so a printer that once reported
			// NAT keeps isNATUsed true.
			if (data.hasNATAddresses == true) {
			    ptrprops.natAddress = data.natAddress;
				ptrprops.nativeAddress = data.nativeAddress;
				ptrprops.isNATUsed = true;
			}
			if (data.efcInstalled.equals("true")) {
				ptrprops.efcInstalled = true;
				ptrprops.efcMemoryAvailable = data.efcMemoryAvailable;
			}
			else {
				ptrprops.efcInstalled = false;
				ptrprops.efcMemoryAvailable = 0;				
			}
			
			ptrprops.printNetVersion = data.printNetVersion;
			
			// A null or empty version array leaves bsdNIC as it was; otherwise a first element of
			// 2 or more sets it.
			if (ptrprops.printNetVersion != null) {
				if (ptrprops.printNetVersion.length > 0) {
					if (ptrprops.printNetVersion[0] >= 2) {
						ptrprops.bsdNIC = true;
					}
					else {
						ptrprops.bsdNIC = false;
					}
				}
			}
			ptrprops.snmpFailed = false;
			
			// Pick up the status of the wireless card.
			try
			{
				// A non-numeric signal strength leaves the antenna side already set to true but
				// skips the strength and interface link, and the catch below only prints a
				// warning.
				if (data.wirelessCardPresent.equals("true")) {
					if (data.wirelessAntennaSide.equals("true")) {
						ptrprops.setWirelessAntennaSide(true);
						ptrprops.setWirelessHardwiredSide(false);
						ptrprops.setAntennaStrength(Integer.parseInt(data.hrSignalStrength));
					}
					else {
						ptrprops.setWirelessAntennaSide(false);
						ptrprops.setWirelessHardwiredSide(true);
					}
					ptrprops.setInterfaceLink(data.otherInterfaceLink);
				}
				else {
					ptrprops.setWirelessAntennaSide(false);
					ptrprops.setWirelessHardwiredSide(false);
					ptrprops.setAntennaStrength(0);
				}
			}
			catch (java.lang.NumberFormatException nfe)
			{
		  		System.out.println("\nWarning: Data in MIB for Wireless Card is not an integer.\n");
		  		System.out.println("hrSignalStrength = " + data.hrSignalStrength + "\n");
			}

			// Pick up the status of the power cart.
			try
			{
				// If any battery field does not parse, the fields before it keep their new values
				// and the later ones keep their old ones.
				if (data.pwrCartPresent.equals("true")) {
					ptrprops.setPwrCartPresent(true);
					ptrprops.setBatteryVoltage(Integer.parseInt(data.pcBatteryVoltage));
					ptrprops.setBatteryCurrent(Integer.parseInt(data.pcBatteryCurrent));
					ptrprops.setBatteryPercentCharge(Integer.parseInt(data.pcChargeStatus));
					ptrprops.setBatteryTimeRemaining(Integer.parseInt(data.pcTimeRemaining));

				}
				else {
					ptrprops.setPwrCartPresent(false);
				}
			}
			catch (java.lang.NumberFormatException nfe)
			{
		  		System.out.println("\nWarning: Data in MIB for Power Cart are not integers.\n");
		  		System.out.println("pcBatteryVoltage = " + data.pcBatteryVoltage + "\n");
		  		System.out.println("pcBatteryCurrent = " + data.pcBatteryCurrent + "\n");
		  		System.out.println("pcChargeStatus = " + data.pcChargeStatus + "\n");
		  		System.out.println("pcTimeRemaining = " + data.pcTimeRemaining + "\n");
			}

			// Model names of four characters or fewer, and the AdditionalOEMs descriptor, skip
			// token parsing and fall to the nic-specific branches; modelStr stays "Unknown" if
			// none of them matches.
			if (data.prtModelName.length() > 4 && data.sysDescr.equals("AdditionalOEMs") == false) {
				StringTokenizer stok = new StringTokenizer(data.prtModelName);
				String modelPart = stok.nextToken();
				// A model name longer than 4 characters with only one token gets an empty type
				// part here.
				String ptrTypePart = stok.hasMoreTokens() ? stok.nextToken() : "";
				String energyStar = "";
				if (ptrTypePart.equals("(ES)")) {
					ptrTypePart = stok.nextToken();
					energyStar = " (ES)";
				}
				
				if (modelPart.equals("IBM")) {
					if (ptrTypePart.equals("6400")) {
						modelStr = modelPart + " " + ptrTypePart + " Line Matrix";
					}
					else if (ptrTypePart.equals("Infoprint")) {
						String modelNum = stok.nextToken();
						if (modelNum.equals("6500")) {
							modelStr = modelPart + " 6500 Line Matrix";
						}
						else if (modelNum.equals("6700")) {
							modelStr = modelPart + " 6700 Thermal";
						}
					}
				}
				
				else if (modelPart.equals("InfoPrint")) {
					if (ptrTypePart.equals("6400") || ptrTypePart.equals("6500")) {
						modelStr = modelPart + " " + ptrTypePart + " Line Matrix";
						if (stok.hasMoreTokens()) {
							String cart = stok.nextToken();
							if (cart.equals("Cartridge")) {
								modelStr = modelStr + "-CRTG";
							}
						}
					}
					else if (ptrTypePart.equals("6700")) {
						try {
						energyStar = stok.nextToken();
						} catch (NoSuchElementException ex) {
							energyStar = "";
						}
						if (energyStar.equals("(ES)") == true && !modelPart.contains("(ES)"))
							modelStr = modelPart + " 6700 " + energyStar + " Thermal";
						else
							modelStr = modelPart + " 6700 Thermal";
					}
				}
				
				else if (modelPart.equals("TallyGenicom")) {
					// A type token that starts with "68" selects the 6800 name; every other token
					// falls back to 6600.
					if (ptrTypePart.startsWith("68"))
						modelStr = "TG 6800 Line Matrix";
					else
						modelStr = "TG 6600 Line Matrix";
					if (stok.hasMoreTokens()) {
						String cart = stok.nextToken();
						if (cart.equals("Cartridge")) {
							modelStr = modelStr + "-CRTG";
						}
					}
				}
				else if (modelPart.equals("Thermal")) {
					modelStr = "Legacy Thermal";
				}
				else if (ptrTypePart.equals("Thermal")) {
					if (modelPart.equals("4400"))
						modelStr = "IBM 4400 Thermal";
					else if (modelPart.contains("(ES)")) {
						modelStr = modelPart + " Thermal";
					} else {
						modelStr = modelPart + energyStar + " Thermal"; 
					}
				}
				else if (ptrTypePart.equals("S809")) {
					modelStr = "S809 Impact Matrix";
				}
				else if (ptrTypePart.equals("S828")) {
					modelStr = "S828 Impact Matrix";
				}
				else if (ptrTypePart.equals("lpm")) {
					// A last character above '9', such as a letter, is dropped, so "1500H lpm
					// Cartridge" becomes "1500 lpm Line Matrix-CRTG". With no token after "lpm",
					// modelStr stays "Unknown".
					if (modelPart.charAt(modelPart.length() - 1) > '9') {
						modelPart = modelPart.substring(0, modelPart.length() - 1);
					}
					if (stok.hasMoreTokens()) {
						String cart = stok.nextToken();
						if (cart.equals("Cartridge")) {
							modelStr = modelPart + " lpm Line Matrix-CRTG";
						}
						else {
							modelStr = modelPart + " lpm Line Matrix";
						}
					}
				}
				else if (modelPart.substring(modelPart.length() - 2).equals("HD") ||
						modelPart.substring(modelPart.length() - 2).equals("0H")) {
					// Reached when the model token ends in "HD" or "0H"; the cartridge suffix
					// depends on the second token, not a third one.
					if (ptrTypePart.indexOf("Cartridge") >= 0) {
						modelStr = modelPart + " Line Matrix-CRTG";
					}
					else {
						modelStr = modelPart + " Line Matrix";
					}
				}
				else if (ptrTypePart.equals("Laser")) {
					modelStr = modelPart + " Laser";
				}
				else if (ptrTypePart.indexOf("MP") == 0 || ptrTypePart.equals("C1") || ptrTypePart.equals("xx") || ptrTypePart.equals("DT")) {
					// These types read one more token. Anything other than "thermal" is kept in
					// the name, so "Q2 MP4 Plus" gives "Q2 MP4 Plus Thermal".
					String extraDesc = stok.nextToken();
					if (extraDesc.equalsIgnoreCase("thermal") == false) {
						modelStr = modelPart + " " + ptrTypePart + " " + extraDesc + " Thermal";
					}
					else {
						modelStr = modelPart + " " + ptrTypePart + " Thermal";
					}
				}
				else if (modelPart.equals("High") && ptrTypePart.equals("Definition")) {
					modelStr = "HD Line Matrix";
					if (stok.hasMoreTokens()) {
						String cart = stok.nextToken();
						if (cart.equals("Cartridge")) {
							modelStr = modelStr + "-CRTG";
						}
					}
				}
			}
			else if (data.nic.equals("ZebraNet")) {
				modelStr = data.ZebraModel;
			}
			else if (data.nic.indexOf("T2N") >= 0) {
				if (data.T2NModel.equals("T2N2")) {
					modelStr = "T2N (203dpi) Thermal";
				}
				else if (data.T2NModel.equals("T2N3")) {
					modelStr = "T2N (300dpi) Thermal";
				}
				else {
					modelStr = data.T2NModel + " Thermal";
				}
			}
			// An error starting with "Error:", or the AdditionalOEMs descriptor, blanks the model
			// name; otherwise the derived name is shown in brackets.
			if (data.error.indexOf("Error:") == 0 || data.sysDescr.equals("AdditionalOEMs") == true) {
				ptrprops.modelName = "";
			}
			else {
				// modelType is changed only when modelStr contains "T8" or "T6", and "T6" wins if
				// both are present.
				ptrprops.modelName = "[ " + modelStr + " ] ";
				
				// handle Pegasi and Paros RFID printer model types here
				if (modelStr.indexOf("T8") >= 0)
				    ptrprops.modelType = 12;
				if (modelStr.indexOf("T6") >= 0)
				    ptrprops.modelType = 13;
			}

			// Show the Printer or the CDP ink value in the printer tree depending on which one was detected.

	        try
	        {
	        	// When CDP is present, the ink level comes from the CDP supplies field and the
	        	// transport level from the marker supplies field.
	        	if (data.cdpPrinterPresent.equals ("true"))
	        	{
	        		ptrprops.setCDPPresent(true);
	        		ptrprops.setInkPercentage (Integer.parseInt (data.prtCDPSuppliesLevel));
	        		ptrprops.setTransportPercentage (Integer.parseInt (data.prtMarkerSuppliesLevel));
	        	}
	        	else
	        	{
	        		ptrprops.setCDPPresent(false);
	        	}
	        }
	        catch (java.lang.NumberFormatException nfe)
	        {
	        	System.out.println("\nWarning: Data in MIB for CDP is not an integer.\n");
	        	System.out.println("prtCDPSuppliesLevel = " + data.prtCDPSuppliesLevel + "\n");
	        	System.out.println("prtMarkerSuppliesLevel = " + data.prtMarkerSuppliesLevel + "\n");
	        }
		}
		else {
			// Leaves all other properties as they were, so the tree keeps showing the last known
			// values.
			ptrprops.snmpFailed = true;
		}
	}
	
	/**
	 * notify the status thread that there's something to check
	 */
	private void notifyStatus () {
		// Blocks until the tree-update thread is in wait(), because that thread holds statusSync
		// during its updates.
		synchronized (statusSync) {
			statusSync.notify();
		}
	}

	/**
	 * Polls one address once on a pool thread. It stores the result, triggers notifications when
	 * the result changed, releases an updateStatus() waiter, and wakes the tree thread.
	 */
	class SnmpTask implements Runnable {
		InetAddress addr = null;
		int snmpWaitMs = 0;
		/**
		 * Alert location value that marks the RFID precheck alert handled by
		 * setSpecialAlertMessages().
		 */
		private final int RFID_PRECHECK_TAGS = 2440;
		/**
		 * Console lines saved by setSpecialAlertMessages() and put back by
		 * restoreConsoleMessages(). They belong to this task only, and each poll creates a new
		 * task.
		 */
		private String consoleDisplayLine1 = "";
		private String consoleDisplayLine2 = "";
		private String consoleDisplayLine3 = "";
		private String consoleDisplayLine4 = "";
		private String consoleDisplayLine5 = "";
		private String consoleDisplayLine6 = "";
		private String consoleDisplayLine7 = "";
		private String consoleDisplayLine8 = "";

		public SnmpTask(InetAddress addr, int snmpWaitMs) {
			this.addr = addr;
			this.snmpWaitMs = snmpWaitMs;
		}

		public void run() {
			// A wait of zero or less, as used by one-off and trap schedules, becomes 300 ms, the
			// same default doPoll() uses.
			if (snmpWaitMs <= 0)
				snmpWaitMs = 300;
			frame.raiseSnmpIndicator();
			
			SnmpQuery snmpQuery = new SnmpQuery(new int[] {snmpWaitMs});
			
			SnmpPollResults data = new SnmpPollResults(addr.getHostAddress());
			snmpQuery.readStatus(data);
			System.out.println("SnmpTask polled "+addr.getHostAddress());
			// Read before the new result is stored, so that diff() compares against the previous
			// poll.
			SnmpPollResults lastData = (SnmpPollResults)results.get(data.ip);
			
			// disable wireless indicators if the option is not enabled or the poll failed
			if (data.fail == true || System.getProperty ("WIRELESS_OPTION").equals("false") == true)
				    data.wirelessCardPresent = "false";
			// disable power cart indicators if the option is not enabled or the poll failed
			if (data.fail == true || System.getProperty ("POWERCART_OPTION").equals ("false") == true)
				    data.pwrCartPresent = "false";

			// Removes this IP from the caller's list by comparing the values PpmUtils.getIp gives
			// for both strings, not the strings themselves.
			if (statusWaitingIps != null) {
				for (int i=0; i<statusWaitingIps.size(); i++) {
					String waitingIp = (String)statusWaitingIps.elementAt(i);
					if (PpmUtils.getIp(data.ip) == PpmUtils.getIp(waitingIp)) {
						statusWaitingIps.removeElementAt(i);
					}
				}
			}
			Vector miscompares = data.diff(lastData);
			// Notifications need a previous result whose error does not mention "No response". So
			// the first poll of a printer, and the first answer after a silent period, never
			// notify.
			if (miscompares.size() > 0 && lastData != null && !lastData.error.contains("No response")) {
				setSpecialAlertMessages(data);
				// Either the new or the previous result must pass PrinterProperties.isCompatible
				// with 3L.
				if (PrinterProperties.isCompatible(3L,data.printerCompatibility) == true ||
						(lastData != null && PrinterProperties.isCompatible(3L,lastData.printerCompatibility) == true)) {
					doNotifications(data);
				}
				// Runs right after notifying, so only the notification sees the replacement
				// console text; the stored result gets the original lines back.
				restoreConsoleMessages(data);
			}

			// The old result is disposed before it is replaced; any reader still holding it sees
			// the disposed object.
			SnmpPollResults oldResultsData = (SnmpPollResults)results.get(data.ip);
			if (oldResultsData != null) {
				oldResultsData.dispose();
			}
			results.put(data.ip, data);
			// Wakes the tree thread so that the new result reaches the GUI without waiting for its
			// five-second timeout.
			notifyStatus();
		}
		
		/**
		 * Index 0 of the alert arrays is skipped; for each alert at the RFID precheck location,
		 * the eight console lines are saved and replaced with a single fixed message.
		 */
		private void setSpecialAlertMessages (SnmpPollResults data) {
			for (int alertIndex=1; alertIndex<data.prtAlertIndex.length; alertIndex++) {
				if (data.prtAlertLocation[alertIndex].equals(String.valueOf(RFID_PRECHECK_TAGS)) == true) {
					if (consoleDisplayLine1.equals("Precheck Tags have been disabled.") == false) {
						consoleDisplayLine1 = data.prtConsoleDisplayBufferText1;
						consoleDisplayLine2 = data.prtConsoleDisplayBufferText2;
						consoleDisplayLine3 = data.prtConsoleDisplayBufferText3;
						consoleDisplayLine4 = data.prtConsoleDisplayBufferText4;
						consoleDisplayLine5 = data.prtConsoleDisplayBufferText5;
						consoleDisplayLine6 = data.prtConsoleDisplayBufferText6;
						consoleDisplayLine7 = data.prtConsoleDisplayBufferText7;
						consoleDisplayLine8 = data.prtConsoleDisplayBufferText8;
						data.prtConsoleDisplayBufferText1 = "Precheck Tags have been disabled.";
						data.prtConsoleDisplayBufferText2 = "";
						data.prtConsoleDisplayBufferText3 = "";
						data.prtConsoleDisplayBufferText4 = "";
						data.prtConsoleDisplayBufferText5 = "";
						data.prtConsoleDisplayBufferText6 = "";
						data.prtConsoleDisplayBufferText7 = "";
						data.prtConsoleDisplayBufferText8 = "";
					}
				}
			}
		}

		/**
		 * Puts back the lines saved above for each matching alert and clears the saved copies. The
		 * order must stay save, notify, restore.
		 */
		private void restoreConsoleMessages (SnmpPollResults data) {
			for (int alertIndex=1; alertIndex<data.prtAlertIndex.length; alertIndex++) {
				if (data.prtAlertLocation[alertIndex].equals(String.valueOf(RFID_PRECHECK_TAGS))) {
					data.prtConsoleDisplayBufferText1 = consoleDisplayLine1;
					data.prtConsoleDisplayBufferText2 = consoleDisplayLine2;
					data.prtConsoleDisplayBufferText3 = consoleDisplayLine3;
					data.prtConsoleDisplayBufferText4 = consoleDisplayLine4;
					data.prtConsoleDisplayBufferText5 = consoleDisplayLine5;
					data.prtConsoleDisplayBufferText6 = consoleDisplayLine6;
					data.prtConsoleDisplayBufferText7 = consoleDisplayLine7;
					data.prtConsoleDisplayBufferText8 = consoleDisplayLine8;
					consoleDisplayLine1 = "";
					consoleDisplayLine2 = "";
					consoleDisplayLine3 = "";
					consoleDisplayLine4 = "";
					consoleDisplayLine5 = "";
					consoleDisplayLine6 = "";
					consoleDisplayLine7 = "";
					consoleDisplayLine8 = "";
				}
			}
		}
	}

	/**
	 * Runs one firing of a PollSchedule on a pool thread and expands it into SnmpTasks or a
	 * discovery. While it runs, schedule.task points to it, which stops PollTimer from queueing
	 * another.
	 */
	class PollTask implements Runnable {
		PollSchedule schedule = null;

		public PollTask(PollSchedule schedule) {
			this.schedule = schedule;
			// Set in the constructor, before the task reaches the pool, so a timer tick that
			// arrives before run() starts still sees a task pending.
			schedule.task = this;
		}

		/**
		 * Dispatches on schedule.type. "name" and "immediate" rewrite the type to "group", so
		 * later firings of a repeating schedule take the group path directly.
		 */
		public void run() {
			InetAddress[] addresses;
			PrinterTree node = null;
			
			if (schedule.type.equals("range")) {
				doPollGroup();
			} 
			else if (schedule.type.equals("discovery")) {
				doPollDiscovery(true);
			}
			else if (schedule.type.equals("group") || schedule.type.equals("name")) {
				// A poll job named "Discovery:" runs a discovery with no progress dialog.
				if (schedule.name.equals("Discovery:")) {
					doPollDiscovery(false);
				}
				else {
					schedule.group = new Vector();
					node = frame.getPdb().getRoot();
					// "Folder: root" keeps the root node; otherwise the text after the 8-character
					// "Folder: " or the 9-character "Printer: " prefix is looked up.
					if (schedule.name.indexOf("Folder: root") < 0) {
						if (schedule.name.indexOf("Folder: ") >= 0) {
							node = frame.getPdb().findFolder(schedule.name.substring(8));
						}
						else if (schedule.name.indexOf("Printer: ") >= 0) {
							// The printer is looked up by name under the root, and all printers
							// below the chosen node are polled.
							node = frame.getPdb().findPrinterByName(node, schedule.name.substring(9));
						}
					}
					addresses = frame.getPdb().getPrinterAddresses(node);
					for (int i = 0; i < addresses.length; i++) {
						schedule.group.addElement(addresses[i]);
					}
					// The group was rebuilt from the tree above, but the type change means that
					// later firings poll this group again without looking the tree up anew.
					schedule.type = "group";
					doPollGroup();
				}
			}
			else if (schedule.type.equals("alerts")) {
				doPollGroup();
			}
			else if (schedule.type.equals("coldstart")) {
				try {
					// For trap schedules the group holds the PpmTrap itself, not an address. A
					// synthetic result with the "Cold Start" error is only sent as a notification
					// and is not stored.
					SnmpPollResults data = new SnmpPollResults(InetAddress.getByName(((PpmTrap)schedule.group.elementAt(0)).getPrinterIpAdd()).getHostAddress());
					data.prtConsoleDisplayBufferText1 = "";
					data.error = "Cold Start";
					doNotifications(data);
				} catch (Exception ex) {
					System.out.println("Error in coldstart handler "+ex);
				}
			} else if (schedule.type.equals("immediate")) {
				/*** poll printers immediately ***/
				if (schedule.group.size() > 0) {
					schedule.type = "group";
					doPollGroup();
				}
			}
			// One-shot schedules remove themselves. Repeating ones clear task so that the next
			// PollTimer tick may queue a new PollTask.
			if (schedule.intervalMs == 0) {
				removeSchedule(schedule);
			} else
				schedule.task = null;
		}

		/**
		 * Queues one SnmpTask per address for "group", "range" and "alerts" schedules; other types
		 * do nothing here. It stops queueing as soon as removeSchedule() has nulled schedule.task.
		 */
		void doPollGroup() {
			if (schedule == null) {
				System.out.println("doPollGroup: schedule = null");
				return;
			}
			
			// groupIndex and current record progress on the schedule itself, and groupIndex
			// restarts at 0 on every firing.
			if (schedule.type.equals("group")) {
				schedule.groupIndex = 0;

				if (schedule.group == null) {
					System.out.println("doPollGroup: schedule.group = null");
					return;
				}
					
				while (schedule.groupIndex < schedule.group.size()) {
					schedule.current = (InetAddress)schedule.group.elementAt(schedule.groupIndex++);
					if (schedule.task != null)
						threadpool.add(new SnmpTask(schedule.current, schedule.snmpWaitMs));
				}
			}
			else if (schedule.type.equals("range")) {
				// The range is inclusive, so ends whose numeric values differ by 2 queue three
				// tasks. Addresses that do not resolve are skipped without a message.
				long first = schedule.first;
				while (schedule.last >= schedule.first) {
					try {
						schedule.current = InetAddress.getByName(PpmUtils.getIp(schedule.first++));
						if (schedule.task != null) {
							threadpool.add(new SnmpTask(schedule.current, schedule.snmpWaitMs));
						}
					
					} catch (UnknownHostException e) {
					}
				}
				// first is advanced while iterating, so it is restored for the next firing of a
				// repeating range.
				schedule.first = first;
			}
			else if (schedule.type.equals("alerts")) {
				// The trapped alert is removed from the stored result before the re-poll, so a
				// later diff() still sees it as a change if the printer reports it again.
				PpmTrap trap = (PpmTrap) schedule.group.get(0);
				InetAddress addr = null;
				try {
					addr = InetAddress.getByName(trap.getPrinterIpAdd());
					if (schedule.task != null) {
						SnmpPollResults lastData = (SnmpPollResults) results.get(addr.getHostAddress());
						if (lastData != null) {
							lastData.removeAlert(trap);
						}
						threadpool.add(new SnmpTask(addr,schedule.snmpWaitMs));
					}
				} catch (UnknownHostException e) {
				}
			}
		}

		/**
		 * Runs the full discovery: known printers, address ranges and PrintNet, then rebuilds the
		 * discovered-printers folder. With showProgressMeter false, nothing is shown, not even the
		 * already-running message.
		 */
		void doPollDiscovery(boolean showProgressMeter) {
			if (locating == true) {
				if (showProgressMeter) {
					JOptionPane.showMessageDialog(null,
							ProductFrame.resources.getMessage("discoveryInProgress"),
							ProductFrame.resources.getTitle("discoveryActive"),
							JOptionPane.INFORMATION_MESSAGE);
				}
				return;
			}
			Hashtable discoveryResults = new Hashtable();
			// Checked after the locating test, so when discovery is disabled a request returns
			// without setting locating.
			if (props.discovery == false) return;
			locating = true;

			try {
				progress = 0;
				// This first pass does not poll; it only counts addresses into progress so that
				// the dialog can be sized.
				doKnownPrintersDiscovery(discoveryResults, false);
				doRangeDiscovery(discoveryResults, false);

				// For example 4 known printers plus one 10-address range, with printNetWaitSecs 5,
				// give progress 14 and max 20.
				int max = progress + props.printNetWaitSecs + 1;

				progress = 0;

				if (showProgressMeter) {
					progressMonitor =
						new ProgressMonitor(
							frame,
							ResourceHandler.getLabelText("discovery"),
							"",
							0,
							max);
					progressMonitor.setNote(ResourceHandler.getMessageText("runningPrintServerDiscovery"));
					progressMonitor.setMillisToDecideToPopup(0);
					progressMonitor.setMillisToPopup(0);
					progressMonitor.setProgress(1);
				}
				
				// Runs before the second known and range pass, so addresses found here are already
				// in discoveryResults and doPoll() skips them there.
				doPrintNetDiscovery(discoveryResults, frame.getOems());
				
				//*************************************
				// done with print server discovery so
				// advance the progress monitor 
				if (progressMonitor != null)
				{
					// Jumps to the end of the PrintNet part of the scale, whatever update()
					// counted while waiting.
					progress = props.printNetWaitSecs + 1;
					progressMonitor.setProgress(progress);
				}

				doKnownPrintersDiscovery(discoveryResults, true);
				doRangeDiscovery(discoveryResults, true);
				// Only at this point is the tree touched, under the database lock.
				updateUnassignedPrinters(discoveryResults);

				notifyStatus();

				if (progressMonitor != null) {
					progressMonitor.close();
					progressMonitor = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after both normal exit and a caught exception, so a failed discovery does
			// not block later ones.
			locating = false;
		}
	}
	
	/**
	 * Replaces the discovered-printers folder with entries for every discovery result whose IP is
	 * not already in the tree, renaming duplicate names first.
	 */
	void updateUnassignedPrinters(Hashtable discoveryResults) {
		PrinterDataBase pdb = frame.getPdb();
		try
		{
			pdb.getPdbLock(true);
		}
		catch (Throwable e)
		{
			System.out.println("SnmpPoller.updateUnassignedPrinters(): Error occured waiting for the PDB lock.");
			return;
		}
		try
		{
			// The selection is saved before the folder is emptied and restored after it is
			// rebuilt, so the user's selection survives when its path still applies.
			TreePath selectedPath = pdb.getSelectionPath();
			pdb.removeDiscoveredPrintersSynchronously();
	
			// Entries for printers already in the tree are dropped by IP. Entries stored under
			// "UC_" keys never match and always stay.
			Enumeration printers = getAssignedPrinters().elements();
			while (printers.hasMoreElements()) {
				discoveryResults.remove(printers.nextElement());
			}
			
			// check for additional OEM printers located within the display adaptors or multiple
			// connectivity ports of a single printer, deduce the printer name appropriately
			Enumeration keys = discoveryResults.keys ();
			while ( keys.hasMoreElements () )
			{
			  // Each named entry is compared with every other entry. When two share a name, the
			  // other entry's serverName gets "_" plus the last two MAC characters; which entry is
			  // renamed depends on Hashtable order.
			  String testKey = (String)keys.nextElement ();
			  SnmpPollResults spr = (SnmpPollResults)discoveryResults.get (testKey);
			  // skip entries whose serverName and sysName are both empty
			  String testServerName = spr.serverName;
			  if (null == testServerName || testServerName.length() == 0) {
				  testServerName = spr.sysName;
			  }
			  if (null == testServerName || testServerName.length() == 0)
			    continue;
			
			  // A second enumeration over the same keys; put() below only replaces values under
			  // existing keys, so neither enumeration changes its structure.
			  Enumeration ipAddresses = discoveryResults.keys ();
				while ( ipAddresses.hasMoreElements () )
				{
					String nextKey = (String)ipAddresses.nextElement ();
					if ( !testKey.equals (nextKey) )
					{
						SnmpPollResults disResults = (SnmpPollResults)discoveryResults.get (nextKey);
						if ( testServerName.length() > 0 && 
							 ( testServerName.equals (disResults.serverName) ||
							   testServerName.equals (disResults.sysName)) )
						{
							// append the last two digits of the MAC address to make the name unique
							int MACLength = disResults.ifPhysAddress.length();
							// For example "LAB1" with MAC "00:11:22:33:44:7F" becomes "LAB1_7F". A
							// MAC of two characters or fewer leaves the name unchanged.
							if (MACLength > 2)
							{
								if ( disResults.serverName.length() > 0 )
									disResults.serverName = 
									disResults.serverName + "_" + disResults.ifPhysAddress.substring (MACLength- 2, MACLength);
								else if ( disResults.sysName.length() > 0 )
									disResults.serverName = 
									disResults.sysName + "_" + disResults.ifPhysAddress.substring (MACLength- 2, MACLength);
							}
							discoveryResults.put (nextKey, disResults);
						}
					}
				}
			}
			
			// Entries are added in Hashtable order, so the order in the folder is not defined.
			PrinterTree folderNode = pdb.getDiscoveredPrintersFolder();
			printers = discoveryResults.elements();
			while (printers.hasMoreElements()) {
				SnmpPollResults pollresults = (SnmpPollResults) printers.nextElement();
				addPrinter(pollresults, folderNode);
			}
	
			pdb.setSelectionPath(selectedPath);
		}
		finally
		{
			pdb.unlockPdbLock();
		}
	}

	/**
	 * Creates a tree node in the given folder for one discovery result and names it. The name is
	 * the discovered server name, else the sysName, else a prefix plus the MAC tail or IP. The
	 * name is written back to serverName too.
	 */
	void addPrinter(SnmpPollResults pollresults, PrinterTree folderNode) {
		PrinterTree node = frame.getPdb().newPrinter(folderNode);
		PrinterProperties printerProperties = node.getPrinterProperties();
		// Only PrintNet finds set discovered. A polled printer with a serverName but no discovered
		// flag falls to the sysName branch.
		if (null != pollresults && pollresults.discovered && null != pollresults.serverName && pollresults.serverName.length() > 0)
			printerProperties.setName(pollresults.serverName);
		else if (null != pollresults && null != pollresults.serverName && pollresults.sysName.length() > 0) {
			printerProperties.setName(pollresults.sysName);
			pollresults.serverName = pollresults.sysName;
		}
		else {
			// Without a 17-character MAC, the IP serves as the device part of the name.
			String dev = pollresults.ip;
			// From a 17-character MAC such as "00:11:22:33:44:55", the last three octets give
			// "334455".
			if (	pollresults.ifPhysAddress.length() == 17 )
				dev = 
					pollresults.ifPhysAddress.substring (9,  11) + 
					pollresults.ifPhysAddress.substring (12, 14) + 
					pollresults.ifPhysAddress.substring (15);
			
			// The prefix depends on the nic kind: "M_" for Printer MIB and MIBII, a separate
			// prefix for the first kind, and "P_" for any other.
			if(pollresults.nic.equals("JetDirect")){
				printerProperties.setName("HP_"+ dev);
				pollresults.serverName = "HP_" + dev;
			}
			else if( pollresults.nic.equals("Printer MIB") || pollresults.nic.equals("MIBII")){
				printerProperties.setName("M_" +  dev);
				pollresults.serverName = "M_" + dev;
			}
			else {
				printerProperties.setName("P_"+ dev);
				pollresults.serverName = "P_" + dev;
			}
		}
		// updatePrinterProperties() reads from results by IP, so unconfigured "UC_" entries with
		// no stored poll end up with snmpFailed set.
		printerProperties.setDescription(pollresults.ip +", " + pollresults.ifPhysAddress);
		printerProperties.setIpAddress(pollresults.ip);
		printerProperties.setMACAddress(pollresults.ifPhysAddress);
		updatePrinterProperties(printerProperties, pollresults.ip);
		node.setPrinterProperties(printerProperties);
		frame.getPdb().refresh(node);
	}

	/**
	 * Builds a set of the IPs of all printers in the tree, as host-address strings used both as
	 * key and value, so it can be removed from discovery results by key.
	 */
	Hashtable getAssignedPrinters() {
		Hashtable assigned = new Hashtable();
		InetAddress[] addr = frame.getPdb().getPrinterAddresses(frame.getPdb().getRoot());

		for (int i = 0; i < addr.length; i++) {
			String ip = addr[i].getHostAddress();
			assigned.put(ip, ip);
		}
		return assigned;
	}

	/**
	 * Runs a PrintNet search over the configured subnets and polls each found device that has a
	 * usable address. Devices whose address starts with "127." or "0." are recorded under "UC_0",
	 * "UC_1" and so on, with the data the print server reported.
	 */
	void doPrintNetDiscovery(Hashtable discoveryResults, int[] oems) {
		int unconfigured = 0;
		if (props.discoverPrintNet == true && props.discovery == true) {
			PrintNet printNet = new PrintNet(oems);
			// When init() fails, nothing is searched and no result is added.
			if (printNet.init() == true) {
				printNet.addObserver(this);
				for (int i = 0; i < props.printNetJobs.size(); i++) {
					PrintNetJob job = (PrintNetJob) props.printNetJobs.elementAt(i);
					printNet.addSubnet(job.subnet, job.subnetMask, job.returnGate);
				}
				// The status bar text stays four seconds longer than the search wait.
				frame.setStatusBarText(ProductFrame.resources.getLabel("discoveringPrinters"), (props.printNetWaitSecs + 4) * 1000);
				printNet.find(props.printNetWaitSecs);
				Vector newprinters = printNet.getFoundDevices(); 
				for (int i = 0; i < newprinters.size(); i++) {
					// A cancel also clears locating early, though doPollDiscovery() still runs its
					// remaining steps.
					if (progressMonitor != null && progressMonitor.isCanceled()) {
						locating = false;
						break;
					}
					PrintNetInfo info = (PrintNetInfo)newprinters.elementAt(i);
					if (info.getIpAddress().indexOf("127.") != 0 &&
						info.getIpAddress().indexOf("0.") != 0) {
					  doPoll(info.getIpAddress(), info, discoveryResults, null);
					  if(progressMonitor != null){
						progressMonitor.setNote(ResourceHandler.getLabelText("statuspollingoptions")+" "+info.getIpAddress());
					  }
					}
					else {
						SnmpPollResults data = new SnmpPollResults(info.getIpAddress());
						data.discovered = true;
						data.serverName = info.getServerName();
						data.location = info.getLocation();
						data.serialnumber = info.getSerialNumber();
						data.ifPhysAddress = info.getEthernetAddress();
						discoveryResults.put("UC_" + unconfigured, data);
						unconfigured++;
					}
				}
				printNet.close();
			}
		}
	}

	/**
	 * Polls one address synchronously on the calling thread and stores a successful result in both
	 * discoveryResults and results. Failed polls and unresolvable names store nothing.
	 */
	void doPoll (String ip, PrintNetInfo info, Hashtable discoveryResults, int[] snmpWaitMs) {
		try {
			// Normalizes the address to getHostAddress() form so that the duplicate check and the
			// table keys match SnmpTask's keys.
			ip = InetAddress.getByName(ip).getHostAddress();
			
			// An address already found earlier in this discovery is not polled twice.
			if (discoveryResults.containsKey(ip))
				return;

			// A null wait array means the 300 ms default, the same as SnmpTask uses.
			if (snmpWaitMs == null) {
				snmpWaitMs = new int[1];
				snmpWaitMs[0] = 300;
			}
			
			frame.raiseSnmpIndicator();

			SnmpQuery snmpQuery = new SnmpQuery(snmpWaitMs);

			SnmpPollResults data = new SnmpPollResults(ip);

			if (info != null) {
				data.discovered = true;
				data.serverName = info.getServerName();
				data.location = info.getLocation();
				data.serialnumber = info.getSerialNumber();
			}
			snmpQuery.readStatus(data);

			// Results are shared between discovery and the poll table, so the tree sees discovered
			// data without waiting for a scheduled poll.
			if (data.fail == false) {
				SnmpPollResults oldDiscoveryData = (SnmpPollResults)discoveryResults.get(ip);
				if (oldDiscoveryData != null) {
					oldDiscoveryData.dispose();
				}
				SnmpPollResults oldResultsData = (SnmpPollResults)results.get(ip);
				if (oldResultsData != null) {
					oldResultsData.dispose();
				}
				discoveryResults.put(ip, data);
				results.put(ip, data);
			}

		} catch (UnknownHostException e) {
		}
	}

	/**
	 * Walks props.knownPrinters. With poll false it only counts into progress; with poll true it
	 * also polls each printer and moves the dialog.
	 */
	void doKnownPrintersDiscovery(Hashtable discoveryResults, boolean poll) {
		if (props.discoverKnownPrinters == true && props.discovery == true) {
			Enumeration printers = props.knownPrinters.elements();
			while (printers.hasMoreElements()) {
				String ip = (String)printers.nextElement();

				if (poll) {
					if (progressMonitor != null) {
						if (progressMonitor.isCanceled()) {
							locating = false;
							return;
						}
						progressMonitor.setNote(ResourceHandler.getLabelText("knownprinters") + "  " + (String)ip);
						progressMonitor.setProgress(progress);
					}
					doPoll(ip, null, discoveryResults, null);
				}
				// Counted in both passes, so the dialog size taken from the first pass matches the
				// steps taken in the second.
				progress++;
			}
		}
	}

	/**
	 * Walks each configured discovery range inclusively. A job with an empty first address is
	 * skipped.
	 */
	void doRangeDiscovery(Hashtable discoveryResults, boolean poll) {
		if (props.discoverRanges == true && props.discovery == true) {
			for (int i = 0; i < props.discoverPollJobs.size(); i++) {
				DiscoverPollJob job = (DiscoverPollJob) props.discoverPollJobs.elementAt(i);
				if (job.first.length() != 0) {
					// Writes the first address into the job itself, so a single-address range
					// keeps both ends from now on.
					if (job.last.length() == 0) {
						job.last = job.first;
					}

					// PpmUtils.getIp turns address strings into numbers here and back into strings
					// in the loop below.
					long first = PpmUtils.getIp(job.first);
					long last = PpmUtils.getIp(job.last);
					while (last >= first) {
						String ip = PpmUtils.getIp(first++);

						if (poll) {
							if (progressMonitor != null) {
								if (progressMonitor.isCanceled()) {
									locating = false;
									// A break leaves only the current range; later ranges are
									// still walked and counted, but the cleared locating flag does
									// not stop them.
									break;
								}
								progressMonitor.setNote(ResourceHandler.getLabelText("rangePolling") + " " + ip);
								progressMonitor.setProgress(progress);
							}
							doPoll(ip, null, discoveryResults,null);
						}
						// Counted even when poll is false; see the first pass in
						// doPollDiscovery().
						progress++;
					}
				}
			}
		}
	}

	/**
	 * Timer callback for one schedule. It only hands work to the thread pool, so the shared Timer
	 * thread never waits on SNMP.
	 */
	class PollTimer extends TimerTask {
		PollSchedule schedule = null;

		public PollTimer(PollSchedule schedule) {
			this.schedule = schedule;
		}
		public void run() {
			// Skips this tick while an earlier PollTask for the same schedule is pending or
			// running, so runs of one schedule never overlap.
			if (schedule.task == null) {
				threadpool.add(new PollTask(schedule));
			}
		}
	}

	/**
	 * One polling target with its timing. type decides which of name, first/last or group is
	 * filled, and timer and task carry the state PollTimer and PollTask use to coordinate.
	 */
	class PollSchedule {
		String type = null;
		String name = null;
		/**
		 * Numeric forms of the range ends, as given by PpmUtils.getIp; only "range" schedules use
		 * them.
		 */
		long first = 0;
		long last = 0;
		int initialDelayMs = 0;
		int intervalMs = 0;
		int snmpWaitMs = 0;
		/**
		 * InetAddresses for "group" and "immediate", a single PpmTrap for "alerts" and
		 * "coldstart", and null for "discovery".
		 */
		Vector group = null;
		int groupIndex = 0;
		InetAddress current = null;
		long timestamp = 0;
		/**
		 * Set once by addTimer(); never reset, so a cancelled schedule cannot be restarted through
		 * addTimer().
		 */
		PollTimer timer = null;
		/**
		 * Non-null while a PollTask for this schedule is pending or running, and also used as the
		 * stop flag that removeSchedule() clears.
		 */
		PollTask task = null;

		/**
		 * args must hold a name string for "name" and two address strings for "range"; any other
		 * type keeps args as its group.
		 */
		public PollSchedule(String type, Vector args, int initialDelayMs, int intervalMs, int snmpWaitMs) {
			this.type = type;
			if (type.equals("name")) {
				name = (String)args.elementAt(0);
			}
			else if (type.equals("range")) {
				// Both elements are required, which is why run() repeats the first address when a
				// range has no last one.
				first = PpmUtils.getIp((String)args.elementAt(0));
				last = PpmUtils.getIp((String)args.elementAt(1));
			}
			else {
				group = args;
				groupIndex = 0;
			}
			this.initialDelayMs = initialDelayMs;
			this.intervalMs = intervalMs;
			this.snmpWaitMs = snmpWaitMs;
		}
	}

}

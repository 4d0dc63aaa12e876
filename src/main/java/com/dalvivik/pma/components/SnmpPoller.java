package com.dalvivik.pma.components;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterSupplyInfo;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;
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
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

/**
 * Schedules polls and drives SNMP status queries for the printer tree. It also observes trap and
 * PrintNet events, keeps the latest result for each IP in "results", and a separate thread copies
 * those results into the tree.
 */
public class SnmpPoller extends Thread implements Observer {
	public static final boolean debugTrap = false;

	public StatMonProps props = null;

	/**
	 * This pool is replaced by openPollerThreadpool() in the constructor, so its sizes only apply
	 * until then.
	 */
	ThreadPool threadpool = new ThreadPool(2, 30, 1000);

	/**
	 * Maps an IP string in host-address form to the latest SnmpPollResults for that printer.
	 * SnmpTask replaces an entry only after disposing the old one.
	 */
	Hashtable results = new Hashtable();

	Vector schedules = new Vector();

	java.util.Timer timer = new java.util.Timer();

	Thread treeUpdateThread;

	PpmSnmpTrap snmpTrapDaemon = null;

	ProductFrame frame = null;

	private boolean locating = false;

	ProgressMonitor progressMonitor = null;

	int progress = 0;

	int pollLimit = 20;

	int pollCount = 0;

	boolean jobOver = false;

	int scheduleJob;

	boolean checkingJobStatus = false;

	int jobTypeValue;

	private static boolean jobDone = false;

	private Vector statusWaitingIps = null;

	public boolean warnedAboutNoPollJobs = false;

	final static int poll_group = 1;

	final static int poll_range = 2;

	final static int poll_folder = 3;

	final static int poll_root = 4;

	final static int poll_discovery = 5;

	private static final String PEGASUS_DISPLAY_LINES = "8";

	/**
	 * A port of 0 means no trap daemon is started.
	 */
	public SnmpPoller(ProductFrame frame, int port) {
		super();
		try {
			this.frame = frame;
			openPollerThreadpool();
			props = new StatMonProps();
			props.load();
			// The poller thread starts after the try, so it runs even when props.load() or the
			// trap daemon fails.
			startSnmpTrapDaemon(port);
		}
		catch (IOException e) {
			System.out.println("SnmpPoller error: " + e);
		}
		this.start();
		// This is outside the try, so the tree update thread starts even when setup failed.
		startTreeUpdateThread();
	}

	/*
	 * Sets up an SnmpTrapDaemon to catch traps from printers when a port is given.
	 */
	private void startSnmpTrapDaemon(int port) throws IOException {
		if (port != 0) {
			snmpTrapDaemon = new PpmSnmpTrap();
			snmpTrapDaemon.init(port);
			snmpTrapDaemon.addObserver(this);
		}
	}

	/*
	 * Starts a thread that refreshes the status of the printer tree every
	 * 5 seconds, or sooner when it is interrupted by a finished SNMP task.
	 */
	private void startTreeUpdateThread() {
		// An SnmpTask interrupts this thread once it stores a result. The interrupt ends the 5
		// second sleep early and the tree refreshes without waiting the full period.
		treeUpdateThread = new Thread() {
			public void run() {
				try {
					while (true) {
						try {
							sleep(5000);
						}
						catch (InterruptedException ie) {
						}
						// A Throwable from one refresh is printed and the loop goes on with the
						// next refresh.
						try {
							updatePrinterTreeStatus();
						}
						catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};
		treeUpdateThread.start();

	}

	/*
	 * Opens the threadpool used for SNMP polling. The number of threads
	 * comes from the SNMP_THREADS system property.
	 */
	private void openPollerThreadpool() {
		int snmpThreads = 30;
		try {
			// The property defaults to 30. A value that does not parse also falls back to 30.
			snmpThreads = Integer.parseInt(System.getProperty("SNMP_THREADS", "30"));
		}
		catch (NumberFormatException nfe) {
			snmpThreads = 30;
		}

		threadpool = new ThreadPool(2, snmpThreads, 1000);
	}

	/*
	 * Closes the threadpool, stops the trap daemon and saves the poller properties
	 */
	public void dispose() {
		// The pool is disposed first, so no new SnmpTask is queued while the trap observer is
		// being detached.
		threadpool.dispose();
		if (snmpTrapDaemon != null) {
			snmpTrapDaemon.deleteObserver(this);
			snmpTrapDaemon.dispose();
		}
		try {
			props.save();
		}
		catch (Exception e1) {
			System.out.println("Error saving " + props.getFilename() + " file: " + e1);
		}
	}

	/*
	 * Returns the result of the last check made by jobScheduler().
	 * 
	 * @return jobDone, the status of the check.
	 */
	private boolean getJobDoneStatus() {
		return jobDone;
	}

	public boolean isDiscoveryEnabled() {
		return props.isDiscoveryEnabled();
	}

	public void locatePrinters() {
		// An interval of 0 makes this a one-shot schedule. It gets its timer at once and is
		// removed after it runs.
		addSchedule("discovery", null, 1, 0, 0);
	}

	/*
	 * Reads the print job properties from the file named by the PTR_JOB_PATH
	 * system property, compares the allowed number of jobs with the current
	 * number of ODV printers and passes the values to the product frame for
	 * additional processing.
	 * 
	 * @return true if there was a problem reading the job status file or the
	 * number of ODV printers exceeds the allowed number of jobs.
	 */
	private boolean checkJobStatus() {
		boolean jobLimitReached = false;

		int jobNumber = 0;
		int jobCnt = 0;
		String jobPath = null;

		try {
			jobPath = System.getProperty("PTR_JOB_PATH");
			// If PTR_JOB_PATH is unset or the file cannot be read, the IOException or
			// RuntimeException handler treats the limit as reached.
			BufferedReader in = new BufferedReader(new FileReader(new File(jobPath)));

			// A null first line, or one shorter than 30 characters, throws a RuntimeException in
			// the substring calls below. That also counts as the limit being reached.
			String aJob = in.readLine();

			// get rid of the filler in the file and keep only the parts used for
			// counting.
			String jobStatus = aJob.substring(17, 20) + aJob.substring(21, 25) + aJob.substring(26, 30);

			// The reader is closed only on success. An exception thrown above leaves it open.
			in.close();

			// convert it to a number
			jobNumber = PrinterProperties.getPrintJobNumber(jobStatus);

			// now check it against ODV Printer count
			if (frame.odv != null) {
				// When frame.odv is null, no comparison is made and the method returns false.
				jobCnt = frame.odv.countOdvPrinters();

				// if count exceeds the number of allowed printers, notify the user.
				if (jobCnt > jobNumber) {
					// Equal counts are allowed; only a count strictly greater than the limit is
					// flagged.
					frame.productJobLimit(jobCnt, jobNumber, false);
					jobLimitReached = true;
				}
				// if count is under the number of allowed printers, reset the limits.
				else {
					jobLimitReached = false;
					frame.resetJobLimit();
				}
			}
		}
		catch (IOException io) {
			// The final argument true tells the frame that the limit came from a read or parse
			// failure and not from the count. jobCnt and jobNumber may still be 0 here.
			frame.productJobLimit(jobCnt, jobNumber, true);
			jobLimitReached = true;
		}
		catch (RuntimeException re) {
			frame.productJobLimit(jobCnt, jobNumber, true);
			jobLimitReached = true;
		}

		return jobLimitReached;
	}

	/*
	 * Schedules an immediate poll of the given IP addresses. If waitTime is
	 * greater than 0, the addresses are recorded as waiting for a status
	 * update and the method waits until the poller has reported on all of
	 * them or the wait time has passed.
	 *
	 * @param args list of IP addresses of printers who are waiting for
	 * a status update.
	 * @param waitTime is the number of milliseconds to wait for the update
	 * @return true if updated, false if update was not possible within wait time.
	 */
	public boolean updateStatus(Vector args, long waitTime) {
		// Holds the resolved addresses for the "immediate" schedule. Unresolvable names are
		// dropped silently, so they never get polled.
		Vector group = new Vector();
		// With waitTime of 0 or less, the wait loop below is skipped and the method returns true
		// at once.
		long maxTime = new Date().getTime() + waitTime;
		// This is the same Vector the caller passed in. SnmpTask removes entries from it as
		// results arrive, so the caller's list shrinks.
		statusWaitingIps = waitTime > 0 ? args : null;

		for (int i = 0; i < args.size(); i++) {
			String ip = (String)args.elementAt(i);
			PrinterProperties ptrprops = ProductFrame.getPdb().findPrinterProperties(ip);
			if (ptrprops != null)
				ptrprops.snmpUpdated = false;
			try {
				group.addElement(InetAddress.getByName(ip));
			}
			catch (UnknownHostException e) {
			}
		}
		addSchedule("immediate", group, 1, 0, 0);

		// updatePrinterTreeStatus() sets this to null once every waiting IP has reported; this
		// loop polls for that every 250 ms.
		while (statusWaitingIps != null) {
			if ((new Date()).getTime() > maxTime) {
				// On timeout the field is cleared, so later tasks stop removing entries for this
				// request.
				statusWaitingIps = null;
				return false;
			}

			try {
				sleep(250);
			}
			catch (InterruptedException e) {
			}
		}

		return true;
	}

	// Notify whoever wants to know about these results
	synchronized void doNotifications(SnmpPollResults data) {
		if (props.notification) {
			if (props.notificationEmail) {
				notifyRecipients(props.emailRecipients, data);
			}
			if (props.notificationSyslog) {
				notifyRecipients(props.sysLogRecipients, data);
			}
			if (props.notificationLogfile) {
				notifyRecipients(props.logFileRecipients, data);
			}
		}
	}

	// Notify whoever wants to know about these results
	void notifyRecipients(Vector vector, SnmpPollResults data) {
		Enumeration e = vector.elements();
		while (e.hasMoreElements()) {
			Notification recipient = (Notification)e.nextElement();
			if (recipient.ifNotify(data)) {
				/*
				 * Insert date/time only in logfile entry. 
				 */
				if (recipient instanceof LogFileNotification) {
					// Only log file entries carry a timestamp; email and syslog get none.
					String dateTimeStr = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date());
					addNotificationMessage(recipient, dateTimeStr + " - ");
				}
				String printerName = ProductFrame.getPdb().findPrinterName(data.ip);
				if (printerName != null)
					addNotificationMessage(recipient, printerName + " - ");
				recipient.addMsg(data.ip + " - ");
				// The error text is used when it is not empty; otherwise the text of alert entry 1
				// is used. With no error or no alert array, only the name and IP are sent.
				if (data.error != null && data.prtAlertMsg != null) {
					if (data.error.length() > 0) {
						addNotificationMessage(recipient, data.error);
					}
					else {
						addNotificationMessage(recipient, data.prtAlertMsg[1]);
					}
				}
				addNotificationMessage(recipient, "\r\n");
				if (recipient instanceof EmailNotification) {
					((EmailNotification)recipient).sendMail(props.emailServerAdd, props.emailport, props.emailSender, props.emailSubject, data.isUTF8Encoded);
				}
				if (recipient instanceof SysLogNotification) {
					((SysLogNotification)recipient).sendLog();
				}
				if (recipient instanceof LogFileNotification) {
					((LogFileNotification)recipient).sendLog();
				}
			}
		}
	}

	/**
	 * Appends a piece of text to the message of a notification recipient.
	 */
	void addNotificationMessage(Notification recipient, String msg) {
		recipient.addMsg(msg);
	}

	/**
	 * A trap from PpmSnmpTrap triggers a one-shot poll of the sending printer. A cold start waits
	 * 60 s, other alerts wait 3 s, presumably to give the printer time to settle. PrintNet events
	 * only advance the discovery progress bar.
	 */
	public void update(Observable o, Object arg) {
		if (o instanceof PpmSnmpTrap) {
			Vector group = new Vector();
			group.addElement(arg);
			if (((PpmTrap)arg).isColdStart())
				addSchedule("coldstart", group, 60000, 0, 0);
			else
				addSchedule("alerts", group, 3000, 0, 0);
		}
		else if (o instanceof PrintNet) {
			// The progress monitor exists only while a discovery with a progress meter is running.
			if (progressMonitor != null)
				progressMonitor.setProgress(++progress);
		}
	}

	// This thread schedules all poll jobs
	public void run() {

		// Every 5 s this loop builds schedules for enabled poll jobs and starts timers for any
		// schedule that has none. Jobs already holding a schedule are not rebuilt.
		while (true) {
			boolean gotPollJobs = false;
			// Build poll jobs of each group and range
			if (props.polling) {
				for (int i = 0; i < props.pollJobs.size(); i++) {
					PollJob job = (PollJob)props.pollJobs.elementAt(i);
					if (job != null) {
						Vector args = new Vector();
						// The job name decides the type. Names containing "Range:" poll an address
						// span; all others are resolved as folder, printer or group names by
						// PollTask.
						String type = "range";

						// jobs that begin with Range: are ip address ranges, all others are groups
						if (job.name.indexOf("Range:") >= 0) {
							args.addElement(job.first);
							// An empty last address makes the range a single address, the first
							// one.
							if (job.last.length() != 0)
								args.addElement(job.last);
							else
								args.addElement(job.first);
						}
						else {
							type = "name";
							args.addElement(job.name);
						}

						if ((job.enable).equals("true")) {
							// job.schedule stays set once created, so later passes do not
							// duplicate the schedule. Changing delay or interval needs the
							// schedule removed and this field cleared.
							if (job.schedule == null)
								job.schedule = addSchedule(
									type,
									args,
									job.initialDelaySec * 1000,
									job.intervalSec * 1000,
									job.snmpWaitMs);
							gotPollJobs = true;
						}
					}
				}
			}

			// start any jobs with interval that are not scheduled
			Object[] all = schedules.toArray();
			for (int i = 0; i < all.length; i++) {
				PollSchedule schedule = (PollSchedule)all[i];
				addTimer(schedule);
			}

			// Warn once if there are no enabled poll jobs
			if (!warnedAboutNoPollJobs) {
				// The flag is set before the check, so the dialog is shown at most once even when
				// jobs are enabled later.
				warnedAboutNoPollJobs = true;

				if (!gotPollJobs) {
					JOptionPane.showMessageDialog(
						null,
						ProductFrame.resources.getMessage("stoppedPoller"),
						ProductFrame.resources.getTitle("snmpPollerWarning"),
						JOptionPane.ERROR_MESSAGE);
				}
			}

			try {
				sleep(5000);
			}
			catch (InterruptedException e) {
			}
		}
	}

	// Add a timer to a schedule
	public void addTimer(PollSchedule schedule) {
		// A schedule gets only one timer. removeTimer() cancels it but does not clear the field,
		// so a cancelled schedule is never re-armed here.
		if (schedule.timer == null) {
			schedule.timer = new PollTimer(schedule);
			// A positive interval repeats at a fixed delay after the initial delay; 0 runs once.
			if (schedule.intervalMs > 0)
				timer.schedule(schedule.timer, schedule.initialDelayMs, schedule.intervalMs);
			else
				timer.schedule(schedule.timer, schedule.initialDelayMs);
		}
	}

	// Remove the timer of a schedule
	public void removeTimer(PollSchedule schedule) {
		if (schedule.timer != null)
			schedule.timer.cancel();
	}

	// Add a schedule
	public PollSchedule addSchedule(String type, Vector args, int initialDelayMs, int intervalMs, int snmpWaitMs) {
		PollSchedule schedule = new PollSchedule(type, args, initialDelayMs, intervalMs, snmpWaitMs);
		// Repeating schedules get their timer from run() on its next pass, up to 5 s later.
		// One-shot schedules get theirs here at once.
		if (intervalMs == 0)
			addTimer(schedule);
		schedules.addElement(schedule);
		return schedule;
	}

	// Remove a schedule
	public void removeSchedule(Object schedule) {
		if (schedule != null) {
			removeTimer((PollSchedule)schedule);
			schedules.removeElement(schedule);
			((PollSchedule)schedule).task = null;
		}
	}

	// read system properties and determine the job limits and owner of the job for validation
	private void jobScheduler() {

		long val = 0;

		try {

			String jobInfo = System.getProperty("PTR_JOB_INFO");
			String jobType = System.getProperty("PTR_JOB_TYPE");

			// Rearrange and combine the parts of both properties into one value
			String jobParts =
				jobInfo.substring(4, 6)
					+ jobType.substring(1, 2)
					+ jobInfo.substring(7, 8)
					+ jobType.substring(3, 5)
					+ jobType.substring(7, 8)
					+ jobInfo.substring(0, 1)
					+ jobType.substring(5, 6)
					+ jobInfo.substring(3, 4)
					+ jobType.substring(0, 1)
					+ jobInfo.substring(6, 7);

			// we will work with the values in uppercase format
			jobParts = jobParts.toUpperCase();

			byte[] bytes = jobParts.getBytes();

			// values W, X, Y and Z could exist in the system property and need to be converted
			// to 0, 1, I and O before they can be used
			for (int i = 0; i < bytes.length; i++) {
				if (bytes[i] == 87)
					bytes[i] = 48;
				else if (bytes[i] == 88)
					bytes[i] = 49;
				else if (bytes[i] == 89)
					bytes[i] = 73;
				else if (bytes[i] == 90)
					bytes[i] = 79;
			}

			// decode each character as a 5 bit digit and accumulate the value
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] -= 48;
				if (bytes[i] > 9)
					bytes[i] -= 7;
				val <<= 5;
				val += bytes[i];
			}

			// retrieve the requested number of jobs allowed.
			jobTypeValue = (int)(val & 0xFFFF);

			// retrieve the section number that is encoded within the data.
			long jobSectionNum = (val >> 16 & 0xFFFFFFFF);

			// get the systems host name
			String jobHostName = "";
			InetAddress iNet = InetAddress.getLocalHost();
			jobHostName = iNet.getHostName();

			// make the host name case insensitive
			jobHostName = jobHostName.toLowerCase();

			// get the bytes from the string
			byte[] jobHostBytes = jobHostName.getBytes();

			// need to set up a default here
			long hostLong = 0;

			// checksum the host name with CRC32
			CRC32 crc = new CRC32();
			crc.update(jobHostBytes);
			hostLong = crc.getValue();

			//if the host name matches the section number from the system property, set job done to true
			//else set job done to false
			if (hostLong == jobSectionNum)
				jobDone = true;
			else
				jobDone = false;
		}
		catch (IOException e) {
			jobDone = false;
		}

		catch (RuntimeException rt) {
			jobDone = false;
		}
	}

	/* Returns the current console display buffer text stored in
	 * results hash table of SnmpPollResults objects. Returns 
	 * the error if the query failed and an empty string if the
	 * printer doesn't have an entry.
	 * @param IP String ip is addresses of printer to retrieve 
	 * @return String with printer console display buffer text    
	 */
	public String getPrinterStatus(String ip) {
		// Returns the text shown as a printer's status. A failed query gives its error text. An
		// unknown IP or an unhandled NIC type gives "".
		SnmpPollResults data = (SnmpPollResults)results.get(ip);

		/*
		 *  Start allocating variable space for each possible line
		 *  that could be on the Front LCD Panel
		 */

		// Line 1
		String line1 = "";
		// Line 2
		String line2 = "";
		// Line 3
		String line3 = "";
		// Line 4
		String line4 = "";
		// Line 5
		String line5 = "";
		// Line 6
		String line6 = "";
		// Line 7
		String line7 = "";
		// Line 8
		String line8 = "";
		// Start assembling current state of LCD Panel
		String currentDisplay = "";

		if (data != null) {
			if (data.fail) {
				// no response
				return data.error;
			}

			// Printer MIB and MIBII results use the console display buffer. JetDirect, ZebraNet
			// and T2N results use their own fields, checked below.
			if (data.nic.equals("Printer MIB") || data.nic.equals("MIBII")) {

				/*
				 * Check to see if the number of supported display 
				 * lines equals the threshold for special handling.
				 */
				if (data.prtConsoleDisplaySize.equals(PEGASUS_DISPLAY_LINES)) {
					/*
					* Copy all supported lines in the display buffer
					* to individual String variables, trimmed of padding.
					*/
					line1 = data.prtConsoleDisplayBufferText1.trim();
					line2 = data.prtConsoleDisplayBufferText2.trim();
					line3 = data.prtConsoleDisplayBufferText3.trim();
					line4 = data.prtConsoleDisplayBufferText4.trim();
					line5 = data.prtConsoleDisplayBufferText5.trim();
					line6 = data.prtConsoleDisplayBufferText6.trim();
					line7 = data.prtConsoleDisplayBufferText7.trim();
					line8 = data.prtConsoleDisplayBufferText8.trim();

					// Check line 2 to see if it has a length and turn on carrot if not empty
					if (data.prtConsoleDisplayBufferText2.trim().length() > 0)
						line1 += " > ";
					// Check line 3 to see if it has a length and turn on carrot if not empty
					if (data.prtConsoleDisplayBufferText3.trim().length() > 0)
						line2 += " > ";
					// Check line 4 to see if it has a length and turn on carrot if not empty
					if (data.prtConsoleDisplayBufferText4.trim().length() > 0)
						line3 += " > ";
					// Check line 5 to see if it has a length and turn on carrot if not empty
					if (data.prtConsoleDisplayBufferText5.trim().length() > 0)
						line4 += " > ";
					// Check line 6 to see if it has a length and turn on carrot if not empty
					if (data.prtConsoleDisplayBufferText6.trim().length() > 0)
						line5 += " > ";
					// Check line 7 to see if it has a length and turn on carrot if not empty
					if (data.prtConsoleDisplayBufferText7.trim().length() > 0)
						line6 += " > ";
					// Check line 8 to see if it has a length and turn on carrot if not empty
					if (data.prtConsoleDisplayBufferText8.trim().length() > 0)
						line7 += " > ";

					/*
					 * The status flag and the LCD Panel display does not always match.
					 * Therefore print the online status and not the error.
					 */
					if (data.state == 1) // online
						currentDisplay = (line1 + line2 + line3 + line4 + line5 + line6 + line7 + line8);

					// Next check is for determining if we are at the "needs attention" state
					else if (data.state == 3) {
						/*
						 * If the printer needs attention and there are alerts
						 * to show, display all lines; otherwise only the first.
						 */
						if ((data.alert)
							&& ((data.PtxAlertType[1] != 2)
								|| ((data.PtxAlertType[1] == 2) && (data.PtxAlertType[2] != 0)))) {
							currentDisplay = (line1 + line2 + line3 + line4 + line5 + line6 + line7 + line8);
						}
						else
							currentDisplay = data.prtConsoleDisplayBufferText1.trim();
					}
					else
						currentDisplay = data.prtConsoleDisplayBufferText1.trim();
				}
				else
					currentDisplay =
						data.prtConsoleDisplayBufferText1.trim() + " > " + data.prtConsoleDisplayBufferText2.trim();
			}

			if (data.nic.equals("JetDirect"))
				currentDisplay = "HP JetDirect: " + data.HpEntMibState;

			if (data.nic.equals("ZebraNet"))
				currentDisplay = "ZebraNet: " + data.ZebraText + " (" + data.ZebraState + ")";

			if (data.nic.equals("T2N"))
				currentDisplay = data.T2NState;
		}
		return currentDisplay;
	}

	/**
	 * getPrinterSupplyInfo
	 * 
	 * Get the SNMP data related to the marker supplies
	 * 
	 * @param IP String ip address of printer to retrieve
	 * @return PrinterSupplyInfo
	 */
	public PrinterSupplyInfo getPrinterSupplyInfo(String ip) {
		// Returns null for an unknown IP, a failed query, any NIC other than "Printer MIB" or an
		// empty or non-numeric supply field.
		SnmpPollResults data = (SnmpPollResults)results.get(ip);
		PrinterSupplyInfo supplyInfo = null;

		if (data != null) {
			if (!data.fail) {
				if (data.nic.equals("Printer MIB")) {
					supplyInfo = new PrinterSupplyInfo();
					try {
						//type
						supplyInfo.type = Integer.parseInt(data.prtMarkerSuppliesType);
						//unit
						supplyInfo.unit = Integer.parseInt(data.prtMarkerSuppliesSupplyUnit);
						//max capacity
						supplyInfo.maxCapacity = Integer.parseInt(data.prtMarkerSuppliesMaxCapacity);
						//current level
						supplyInfo.level = Integer.parseInt(data.prtMarkerSuppliesLevel);
					}
					catch (NumberFormatException e) {
						supplyInfo = null;
					}
				}
			}
		}
		return supplyInfo;
	}

	/**
	 * Returns the state of the printer stored in result object.
	 * If there is no result, then 0 is returned.
	 * Otherwise the state extracted from supported MIB's
	 * is returned
	 * @param IP String ip address of printer to retrieve
	 * @return int state of printer
	 */
	public int getPrinterState(String ip) {
		SnmpPollResults data = (SnmpPollResults)results.get(ip);

		if (data == null) {
			return 0;
		}

		return data.state;
	}

	public boolean getEFCInfo(String ip) {
		boolean isInstalled = false;

		SnmpPollResults data = (SnmpPollResults)results.get(ip);

		if (data != null) {
			if (data.efcInstalled.equals("true")) {
				isInstalled = true;
			}
		}
		return isInstalled;
	}

	/**
	 * Returns the current wireless antenna signal strength.
	 * Returns 0 if printer was not found or no value was reported.
	 * 
	 * @param IP String ip address of printer to retrieve
	 * @return int current wireless antenna signal strength
	 */
	public int getSignalStrength(String ip) {
		SnmpPollResults data = (SnmpPollResults)results.get(ip);

		if (data != null) {
			// An empty value means nothing was reported; other non-numeric text also gives 0.
			if (!data.hrSignalStrength.equals(""))
				try {
					return Integer.parseInt(data.hrSignalStrength);
				}
				catch (NumberFormatException e) {
				}
		}
		return 0;
	}

	/**
	 * Returns true if wireless option card is installed in
	 * printer and the odv interface is the other card side
	 * (i.e. the antenna is installed).
	 * 
	 * @param IP String ip address of printer to retrieve
	 * @return boolean 
	 */
	public boolean isWirelessAntennaSide(String ip) {
		boolean wirelessSide = false;

		SnmpPollResults data = (SnmpPollResults)results.get(ip);

		if (data != null) {
			if (data.wirelessCardPresent.equals("true")) {
				if (data.wirelessAntennaSide.equals("true")) {
					wirelessSide = true;
				}
			}
		}
		return wirelessSide;
	}

	/**
	 * Returns true if wireless option card is installed in
	 * printer and the odv interface is on the hardwired
	 * side (i.e. the antenna is not installed).
	 * 
	 * @param IP String ip address of printer to retrieve
	 * @return boolean 
	 */
	public boolean isWirelessHardwiredSide(String ip) {
		boolean wiredSide = false;

		SnmpPollResults data = (SnmpPollResults)results.get(ip);

		if (data != null) {
			if (data.wirelessCardPresent.equals("true")) {
				if (data.wirelessHardwiredSide.equals("true")) {
					wiredSide = true;
				}
			}
		}
		return wiredSide;
	}

	/**
	 * Returns true is printer has a power cart attached.
	 * 
	 * @param IP String ip address of printer to retrieve
	 * @return boolean 
	 */
	public boolean isPwrCartPresent(String ip) {
		boolean pwrCartPresent = false;

		SnmpPollResults data = (SnmpPollResults)results.get(ip);

		if (data != null) {
			if (data.pwrCartPresent.equals("true")) {
				pwrCartPresent = true;
			}
		}
		return pwrCartPresent;
	}

	/**
	 * getBatteryPercentCharge
	 * 
	 * Get the percent charge of the battery.
	 * 
	 * @param IP String ip address of printer to retrieve
	 * @return int
	 */
	public int getBatteryPercentCharge(String ip) {
		SnmpPollResults data = (SnmpPollResults)results.get(ip);

		if (data != null) {
			if (!data.pcChargeStatus.equals(""))
				try {
					return Integer.parseInt(data.pcChargeStatus);
				}
				catch (NumberFormatException e) {
				}
		}
		return 0;
	}

	/**
	 * getBatteryVoltage
	 * 
	 * Get batteries voltage, converted from tenths of a volt.
	 * 
	 * @param IP String ip address of printer to retrieve
	 * @return float
	 */
	public float getBatteryVoltage(String ip) {
		SnmpPollResults data = (SnmpPollResults)results.get(ip);

		if (data != null) {
			// The printer reports tenths, so 125 becomes 12.5.
			if (!data.pcBatteryVoltage.equals(""))
				return (Float.parseFloat(data.pcBatteryVoltage) * (float).1);
		}
		return 0;
	}

	/**
	 * getBatteryCurrent
	 * 
	 * Get batteries current, converted from units of 0.1 amp.
	 * 
	 * @param IP String ip address of printer to retrieve
	 * @return float
	 */
	public float getBatteryCurrent(String ip) {
		SnmpPollResults data = (SnmpPollResults)results.get(ip);

		if (data != null) {
			if (!data.pcBatteryCurrent.equals(""))
				return (Float.parseFloat(data.pcBatteryCurrent) * (float).1);
		}
		return 0;
	}

	/**
	 * getBatteryTimeRemaining
	 * 
	 * Get batteries calculated time remaining, divided by 60.
	 * 
	 * @param IP String ip address of printer to retrieve
	 * @return float
	 */
	public float getBatteryTimeRemaining(String ip) {
		SnmpPollResults data = (SnmpPollResults)results.get(ip);

		if (data != null) {
			// The reported value is divided by 60. For example, 90 becomes 1.5.
			if (!data.pcTimeRemaining.equals(""))
				return (Float.parseFloat(data.pcTimeRemaining) / 60);
		}
		return 0;
	}

	/**
	 * Check compatibility of the printer properties against the polled data
	 * 
	 * @param IP String ip address of printer to retrieve
	 * @return boolean
	 */
	boolean checkCompatibility(PrinterProperties pprop, String ip) {
		SnmpPollResults data = (SnmpPollResults)results.get(ip);

		if ((pprop != null) && (data != null))
			return pprop.checkCompatibility(data.printNetVersion, data.printerCompatibility);
		return false;
	}

	// Scan the printer tree and update each node with status pulled from poller
	void updatePrinterTreeStatus() {
		PrinterDataBase pdb = ProductFrame.getPdb();

		// Get the PDB Lock
		try {
			pdb.getPdbLock(true);
		}
		catch (Throwable t) {
			System.out.println("SnmpPoller.updatePrinterTreeStatus(): Error occurred waiting for the PDB lock.");
			// If the lock cannot be taken, this refresh is skipped; the next wake-up tries again.
			return;
		}

		try {

			Enumeration statNodes = pdb.findPrinters(pdb.getRoot());
			while (statNodes.hasMoreElements()) {
				PrinterTree printerNode = (PrinterTree)statNodes.nextElement();

				//only deal with real printers
				if (printerNode.isActive()) {
					String ipAddr = printerNode.getPrinterProperties().getIpAddress();
					boolean changed = false;
					String status = getPrinterStatus(ipAddr);
					// Access methods above 1 are not polled for status. The node shows a fixed
					// text and is forced to state 1 below, which also marks it as changed on every
					// pass.
					if (printerNode.getPrinterProperties().getAccessMethod() > 1) {
						status = "Use front panel for status";
					}
					if (!printerNode.getStatus().equals(status)) {
						printerNode.setStatus(status);
						changed = true;
					}
	
					PrinterSupplyInfo supplyInfo = getPrinterSupplyInfo(ipAddr);
					// PrinterSupplyInfo is compared with equals(), so it needs a value-based
					// equals() for this to detect real changes.
					if ((printerNode.getSupplyInfo() == null) || (!printerNode.getSupplyInfo().equals(supplyInfo))) {
						printerNode.setSupplyInfo(supplyInfo);
						changed = true;
					}
					if (printerNode.getPrinterProperties().isWirelessAntennaSide() != isWirelessAntennaSide(ipAddr)) {
						changed = true;
					}
					if (printerNode.getPrinterProperties().isWirelessHardwiredSide() != isWirelessHardwiredSide(ipAddr)) {
						changed = true;
					}
					if ((isWirelessAntennaSide(ipAddr)) && (printerNode.getPrinterProperties().getAntennaStrength() != getSignalStrength(ipAddr))) {
						changed = true;
					}
					if ((isPwrCartPresent(ipAddr))
						&& ((printerNode.getPrinterProperties().getBatteryPercentCharge() != getBatteryPercentCharge(ipAddr))
							|| (printerNode.getPrinterProperties().getBatteryCurrent() != getBatteryCurrent(ipAddr))
							|| (printerNode.getPrinterProperties().getBatteryVoltage() != getBatteryVoltage(ipAddr))
							|| (printerNode.getPrinterProperties().getBatteryTimeRemaining() != getBatteryTimeRemaining(ipAddr))
							)) {
						changed = true;
					}
					if (printerNode.getPrinterProperties().efcInstalled != getEFCInfo(ipAddr)) {
						changed = true;
					}
					if (printerNode.getState() != getPrinterState(ipAddr)) {
						// getPrinterState returns 0 for printers with no result yet, so the node
						// is set to 0 until the first poll.
						printerNode.setState(getPrinterState(ipAddr));
						changed = true;
					}
	
					if (printerNode.getPrinterProperties().getAccessMethod() > 1) {
						printerNode.setState(1);
						changed = true;
					}
	
					if (changed) {
						updatePrinterProperties(printerNode.getPrinterProperties(), ipAddr);
						ProductFrame.getPdb().refresh(printerNode);
					}
				}
			} //end while loop thru printers

			// Release the status waiters once all their printers have reported
			if (statusWaitingIps != null) {
				// Waiting ends only when SnmpTasks have removed every waiting IP. This check runs
				// once per tree pass, so the waiter sees it up to one wake-up later.
				if (statusWaitingIps.size() == 0)
					statusWaitingIps = null;
			}
		}
		finally {
			// Always unlocked, even if a getter above throws NumberFormatException on bad MIB
			// data.
			pdb.unlockPdbLock();
		}
	}

	// update the printer properties with the latest poll results
	void updatePrinterProperties(PrinterProperties ptrprops, String ipAddr) {

		String modelStr = "Unknown";
		String modelPart = "";
		SnmpPollResults data = (SnmpPollResults)results.get(ipAddr);

		if (data != null) {
			ptrprops.hwAddress = data.ifPhysAddress;
			ptrprops.ipMask = data.currentSubNetMask;
			ptrprops.gateway = data.ipRouteNextHop;
			ptrprops.serverName = data.serverName;
			ptrprops.location = data.location;
			//don't override a manually set serial number
			if (ptrprops.getAccessMethod() != 6)
				ptrprops.serialnumber = data.serialnumber;
			//copy the NAT addresses if the printer reported them
			if (data.hasNATAddresses) {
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

			//Set flag in ptrprops if discovered bsdNIC is available
			if ((ptrprops.printNetVersion != null) && (ptrprops.printNetVersion.length > 0)) {
				// A first version component of 2 or more marks the NIC as bsdNIC. A null or empty
				// version leaves the flag as it was.
				if (ptrprops.printNetVersion[0] >= 2) {
					ptrprops.bsdNIC = true;
				}
				else
					ptrprops.bsdNIC = false;
			}

			ptrprops.snmpFailed = false;
			try {
				//check to see if wireless option card is installed
				if (data.wirelessCardPresent.equals("true")) {
					//check to see if current interface is the antenna side 
					//or the the hardwired side
					if (data.wirelessAntennaSide.equals("true")) {
						ptrprops.setWirelessAntennaSide(true);
						ptrprops.setWirelessHardwiredSide(false);
						// This parse can throw, and the handler below then skips setInterfaceLink,
						// so the interface link keeps its old value.
						ptrprops.setAntennaStrength(Integer.parseInt(data.hrSignalStrength));
					}
					else {
						ptrprops.setWirelessAntennaSide(false);
						ptrprops.setWirelessHardwiredSide(true);
					}
					/* This is to keep track of the interface link for the wireless side
					 * other than the one the odv is listening on.
					 */
					ptrprops.setInterfaceLink(data.otherInterfaceLink);
				}
				else {
					ptrprops.setWirelessAntennaSide(false);
					ptrprops.setWirelessHardwiredSide(false);
					ptrprops.setAntennaStrength(0);
				}
			}
			catch (NumberFormatException e) {
				System.out.println("\nWarning: Data in MIB for Wireless Card is not an integer.\n");
				System.out.println("hrSignalStrength = " + data.hrSignalStrength + "\n");
			}

			/*
			 * Check to see if power cart is present and then retrieve all of the data related to
			 * the cart and store it.
			 */
			try {
				if (data.pwrCartPresent.equals("true")) {
					ptrprops.setPwrCartPresent(true);
					// A parse failure partway leaves some battery values updated and the rest
					// unchanged.
					ptrprops.setBatteryVoltage(Integer.parseInt(data.pcBatteryVoltage));
					ptrprops.setBatteryCurrent(Integer.parseInt(data.pcBatteryCurrent));
					ptrprops.setBatteryPercentCharge(Integer.parseInt(data.pcChargeStatus));
					ptrprops.setBatteryTimeRemaining(Integer.parseInt(data.pcTimeRemaining));
				}
				else
					ptrprops.setPwrCartPresent(false);
			}
			catch (NumberFormatException e) {
				System.out.println("\nWarning: Data in MIB for Power Cart are not integers.\n");
				System.out.println("pcBatteryVoltage = " + data.pcBatteryVoltage + "\n");
				System.out.println("pcBatteryCurrent = " + data.pcBatteryCurrent + "\n");
				System.out.println("pcChargeStatus = " + data.pcChargeStatus + "\n");
				System.out.println("pcTimeRemaining = " + data.pcTimeRemaining + "\n");
			}

			//build the displayed model name from the reported model name
			if ((data.prtModelName.length() > 4) && (!data.sysDescr.equals("AdditionalOEMs"))) {

				StringTokenizer stok = new StringTokenizer(data.prtModelName);
				modelPart = stok.nextToken();
				String ptrTypePart = stok.hasMoreTokens() ? stok.nextToken() : "";
				String energyStar = "";
				// An "(ES)" second token marks the Energy Star variant; the printer type is then
				// the third token.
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
						else if (modelNum.equals("6700"))
							modelStr = modelPart + " 6700 Thermal";
					}
				}
				else if (modelPart.equals("InfoPrint")) {
					if (ptrTypePart.equals("6400") || ptrTypePart.equals("6500")) {
						modelStr = modelPart + " " + ptrTypePart + " Line Matrix";
						if (stok.hasMoreTokens()) {
							String cart = stok.nextToken();
							if (cart.equals("Cartridge"))
								modelStr += "-CRTG";
						}
					}
					else if (ptrTypePart.equals("6700")) {
						try {
							energyStar = stok.nextToken();
						}
						catch (NoSuchElementException ex) {
							energyStar = "";
						}
						if (energyStar.equals("(ES)") && !modelPart.contains("(ES)"))
							modelStr = modelPart + " 6700 " + energyStar + " Thermal";
						else
							modelStr = modelPart + " 6700 Thermal";
					}
				}
				else if (modelPart.equals("TallyGenicom")) {
					if (ptrTypePart.startsWith("68")) {
						modelStr = "TG 6800 Line Matrix";
					}
					else {
						modelStr = "TG 6600 Line Matrix";
					}
					if (stok.hasMoreTokens()) {
						String cart = stok.nextToken();
						if (cart.equals("Cartridge"))
							modelStr += "-CRTG";
					}
				}
				else if (modelPart.equals("Thermal")) { //legacy thermal models
					modelStr = "Legacy Thermal";
				}
				else if (ptrTypePart.equals("Thermal")) {
					if (modelPart.equals("4400"))
						modelStr = "IBM " + modelPart + " Thermal";
					else if (modelPart.contains("(ES)"))
						modelStr = modelPart + " Thermal";
					else
						modelStr = modelPart + energyStar + " Thermal";
				}
				else if (ptrTypePart.equals("lpm")) {
					// A trailing non-digit such as a letter suffix is dropped from the model
					// number before " lpm" is added.
					if (modelPart.charAt(modelPart.length() - 1) > '9') {
						modelPart = modelPart.substring(0, modelPart.length() - 1);
					}
					// With no token after "lpm", modelStr stays "Unknown".
					if (stok.hasMoreTokens()) {
						String cart = stok.nextToken();
						if (cart.equals("Cartridge"))
							modelStr = modelPart + " lpm Line Matrix-CRTG";
						else
							modelStr = modelPart + " lpm" + " Line Matrix";
					}
				}
				//legacy model names ending in HD or 0H
				else if ((modelPart.substring(modelPart.length() - 2).equals("HD"))
					|| (modelPart.substring(modelPart.length() - 2).equals("0H"))) {
					if (ptrTypePart.indexOf("Cartridge") >= 0) {
						modelStr = modelPart + " Line Matrix-CRTG";
					}
					else
						modelStr = modelPart + " Line Matrix";
				}
				else if (ptrTypePart.equals("Laser")) {
					modelStr = modelPart + " Laser";
				}
				else if ((ptrTypePart.indexOf("MP") == 0)
					|| (ptrTypePart.equals("C1"))
					|| (ptrTypePart.equals("xx"))
					|| (ptrTypePart.equals("DT"))) {
					// These types need a third token; a name without one throws
					// NoSuchElementException.
					String extraDesc = stok.nextToken();
					if (!extraDesc.equalsIgnoreCase("thermal"))
						modelStr = modelPart + " " + ptrTypePart + " " + extraDesc + " Thermal";
					else
						modelStr = modelPart + " " + ptrTypePart + " Thermal";
				}
				else if ((modelPart.equals("High")) && (ptrTypePart.equals("Definition"))) {
					modelStr = "HD Line Matrix";
					if (stok.hasMoreTokens()) {
						String cart = stok.nextToken();
						if (cart.equals("Cartridge"))
							modelStr += "-CRTG";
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
				else
					modelStr = data.T2NModel + " Thermal";
			}

			// only set the model name if the query reported no error
			// and the sysDescr is not AdditionalOEMs
			if ((data.error.indexOf("Error:") != 0) && (!data.sysDescr.equals("AdditionalOEMs"))) {

				/*
				 * Check to see if the model name came back as unknown, if it did
				 * and a new prtCustomModel name exists, then format the new model name.
				 */
				if (modelStr.equals("Unknown")) {
					// The custom name applies only when no known model matched. Note that
					// modelPart, the first token of prtModelName, is what gets displayed, with an
					// optional dpi suffix; the first word of the custom name goes into modelStr
					// only.
					if (data.prtCustomModelName.length() > 0) {
						String dpiString = "";
						//words of the custom model name
						String[] customArray = data.prtCustomModelName.split(" ");
						//for parsing DPI
						String[] origArray = data.prtModelName.split(" ");

						try {
							modelStr = customArray[0];

							/*
							 * Check to see if we have the need to append any part of
							 * the existing model string.
							 */
							if (data.prtModelName.contains("dpi") || data.prtModelName.contains("(")) {
								// Tokens 1 and 2 of the reported model name are taken as the dpi
								// text. Fewer tokens make the catch below log the error and leave
								// dpiString empty.
								dpiString = origArray[1] + " " + origArray[2];
							}
						}
						catch (Exception e) {
							System.out.println(e);
						}
						// Now check to make sure we have a value to append
						if (!dpiString.equals(""))
							modelPart += " " + dpiString;

						ptrprops.modelName = "[ " + modelPart + " ] ";
					}
				}
				else
					ptrprops.modelName = "[ " + modelStr + " ] ";
				// These checks look at modelStr. After the custom name branch, that holds the
				// first word of the custom name and not the displayed text.
				if (modelStr.contains("T8")) { //figure out which T8 model it is
					//split into a string so that it can be read
					String[] arrStr = modelStr.split(" ");

					// A first word shorter than 5 characters gives type 14; longer gives 12. For
					// example, "T8" gives 14 and "T8000" gives 12.
					if (arrStr[0].length() < 5)
						ptrprops.modelType = 14;
					else
						ptrprops.modelType = 12;
				}
				else if (modelStr.contains("T6"))
					ptrprops.modelType = 13;
				else if ((modelStr.contains("T42")) || (modelStr.contains("T43")))
					ptrprops.modelType = 15;

			}
			else {
				ptrprops.modelName = "";
			}

			//check to see if CDP is attached. if so, get the ink and transport
			//levels and store them.
			try {
				if (data.cdpPrinterPresent.equals("true")) {
					ptrprops.setCDPPresent(true);
					ptrprops.setInkPercentage(Integer.parseInt(data.prtCDPSuppliesLevel));
					// The transport percentage comes from the marker supplies level.
					ptrprops.setTransportPercentage(Integer.parseInt(data.prtMarkerSuppliesLevel));
				}
				else
					ptrprops.setCDPPresent(false);
			}
			catch (NumberFormatException e) {
				System.out.println("\nWarning: Data in MIB for CDP is not an integer.\n");
				System.out.println("prtCDPSuppliesLevel = " + data.prtCDPSuppliesLevel + "\n");
				System.out.println("prtMarkerSuppliesLevel = " + data.prtMarkerSuppliesLevel + "\n");
			}

			//if user has not manually changed name and the server name is available
			// update printer name to the servername
			if (ptrprops.getName().equals("New_Printer") && (data.serverName.length() > 0))
				ptrprops.setName(data.serverName);
			//if user has not manually changed description and the MAC is available
			// update printer description to the IP and MAC address
			if ((!ptrprops.getDescChange()) && (data.ifPhysAddress.length() > 0)) {
				ptrprops.setDescription(data.ip + ", " + data.ifPhysAddress);
				// The flag is kept false, so an automatic description does not count as a user
				// edit and later polls can keep updating it.
				ptrprops.setDescChange(false);
			}
		}
		else
			ptrprops.snmpFailed = true;
	}

	/**
	 * Queries one address on a pool thread, stores the result, sends change notifications and
	 * wakes the tree update thread. A new instance is made for each poll, so the saved console
	 * lines do not carry over between polls.
	 */
	class SnmpTask implements Runnable {
		InetAddress addr = null;
		int snmpWaitMs = 0;

		/*
		 * The following variables handle prtAlertLocation=2440 precheck tags
		 * messages and restore previous console display lines back to data set.
		 */
		private final int RFID_PRECHECK_TAGS = 2440;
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
			// A wait of 0 or less falls back to 300 ms, the same default doPoll uses.
			if (snmpWaitMs <= 0)
				snmpWaitMs = 300;

			// show snmp activity
			frame.raiseSnmpIndicator();

			//start a new SnmpQuery, get the last set of data from the results hash table
			SnmpQuery snmpQuery = new SnmpQuery(new int[]{snmpWaitMs});
			SnmpPollResults data = new SnmpPollResults(addr.getHostAddress());
			snmpQuery.readStatus(data);

			SnmpPollResults lastData = (SnmpPollResults)results.get(data.ip);

			//if the printer did not respond, assume it doesn't have a wireless card
			if ((data.fail) || ("false".equals(System.getProperty("WIRELESS_OPTION"))))
				data.wirelessCardPresent = "false";

			//if the printer did not respond, assume it doesn't have a power cart
			if ((data.fail) || ("false".equals(System.getProperty("POWERCART_OPTION"))))
				data.pwrCartPresent = "false";

			//Let the UI know about the results of a directed status waiting printer
			Vector waiting = statusWaitingIps;
			if (waiting != null) {
				// The list is walked from the end, so a removal skips no element. The caller's list
				// is changed in place, one SnmpTask at a time.
				synchronized (waiting) {
				for (int i = waiting.size() - 1; i >= 0; i--) {
					String waitingIp = (String)waiting.elementAt(i);
					// Both sides are compared as numeric addresses, so differing text for the same
					// IP still matches.
					if (PpmUtils.getIp(data.ip) == PpmUtils.getIp(waitingIp)) {
						waiting.removeElementAt(i);
					}
				}
				}
			}

			// Figure out if there is anything we want to notify someone about
			//compare the new data set to the last data set and determine if any of the fields differ
			Vector miscompares = data.diff(lastData);

			//handle event notification data and process it.
			if ((miscompares.size() > 0) && (lastData != null) && (lastData.error.indexOf("No response") < 0)) {
				/*
				 * Check to see if there are any precheck tags in the alerts
				 * and set the displayable lines to be precheck tags on. 
				 */
				setSpecialAlertMessages(data);

				/*
				 * Check the compatibility of the PrinterProperties object vs the data
				 * object and send the notifications.
				 */
				if ((PrinterProperties.isCompatible(3L, data.printerCompatibility))
					|| ((lastData != null)
						&& (PrinterProperties.isCompatible(
							3L,
							lastData.printerCompatibility)))) {

					doNotifications(data);
				}

				/*
				 * Send the current and original console display lines to their
				 * original state
				 */
				restoreConsoleMessages(data);
			}

			// Dispose of the old data and replace it with the new

			SnmpPollResults oldResultsData = (SnmpPollResults)results.get(data.ip);
			// The old result is disposed before the new one is stored. A reader holding the old
			// object may see it after dispose.
			if (oldResultsData != null)
				oldResultsData.dispose();
			results.put(data.ip,data);

			// Have the updateThread update the tree status with the results of this SNMP task.
			treeUpdateThread.interrupt();
		}

		/*
		 * Handles the current console display buffer lines and changes
		 * them to a new set of messages based on a set of conditions.
		 */
		private void setSpecialAlertMessages(SnmpPollResults data) {
			/*
			 * Start walking though the alert messages (if there are any)
			 * and compare the Alert Location against known values.
			 */
			for (int alertIndex = 1; alertIndex < data.prtAlertIndex.length; ++alertIndex) {
				/*
				 * Check the alert location
				 */
				if (data.prtAlertLocation[alertIndex].equals(String.valueOf(RFID_PRECHECK_TAGS))) {
					/*
					 * Only do something if the current console display lines aren't already set
					 * to "Precheck Tags have been disabled."
					 */
					if (!"Precheck Tags have been disabled.".equals(data.prtConsoleDisplayBufferText1)) {
						/*
						 * Save the current console display lines
						 */
						consoleDisplayLine1 = data.prtConsoleDisplayBufferText1;
						consoleDisplayLine2 = data.prtConsoleDisplayBufferText2;
						consoleDisplayLine3 = data.prtConsoleDisplayBufferText3;
						consoleDisplayLine4 = data.prtConsoleDisplayBufferText4;
						consoleDisplayLine5 = data.prtConsoleDisplayBufferText5;
						consoleDisplayLine6 = data.prtConsoleDisplayBufferText6;
						consoleDisplayLine7 = data.prtConsoleDisplayBufferText7;
						consoleDisplayLine8 = data.prtConsoleDisplayBufferText8;
						/*
						 * Reset the current console display lines to predefined set of messages
						 */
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

		/*
		 * Send all of the original console display lines back to the 
		 * object to be used elsewhere in the flow
		 */
		private void restoreConsoleMessages(SnmpPollResults data) {
			/*
			 * Start walking though the alert messages (if there are any)
			 * and compare the Alert Location against known values.
			 */
			for (int alertIndex = 1; alertIndex < data.prtAlertIndex.length; ++alertIndex) {
				/*
				 * Check the alert location
				 */
				if (data.prtAlertLocation[alertIndex].equals(String.valueOf(RFID_PRECHECK_TAGS))
						&& "Precheck Tags have been disabled.".equals(data.prtConsoleDisplayBufferText1)) {
					/*
					 * Set the current data lines back to their original state
					 */
					data.prtConsoleDisplayBufferText1 = consoleDisplayLine1;
					data.prtConsoleDisplayBufferText2 = consoleDisplayLine2;
					data.prtConsoleDisplayBufferText3 = consoleDisplayLine3;
					data.prtConsoleDisplayBufferText4 = consoleDisplayLine4;
					data.prtConsoleDisplayBufferText5 = consoleDisplayLine5;
					data.prtConsoleDisplayBufferText6 = consoleDisplayLine6;
					data.prtConsoleDisplayBufferText7 = consoleDisplayLine7;
					data.prtConsoleDisplayBufferText8 = consoleDisplayLine8;
					/*
					 * Reset the saved display lines once they have been sent back
					 * to the data set.
					 */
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

	/*
	 * A Runnable to perform the polling operations. These are:
	 * a) group or name - a group of printers
	 * b) range - a range of IP addresses
	 * c) discovery
	 * d) alerts and coldstart - traps
	 * e) immediate - a one time poll of given addresses
	 * The task may be performed immediately or at intervals
	 * depending on parameters set when scheduled.
	 */
	class PollTask implements Runnable {
		PollSchedule schedule = null;

		public PollTask(PollSchedule schedule) {
			this.schedule = schedule;
			// Setting task marks the schedule as busy, so PollTimer does not queue another run
			// while this one is active.
			schedule.task = this;
		}

		public void run() {
			PrinterTree node = null;
			if (schedule.type.equals("range")) {
				doPollGroup();
			}
			else if (schedule.type.equals("discovery")) {
				doPollDiscovery(true);
			}
			else if (schedule.type.equals("group") || schedule.type.equals("name")) {
				if (schedule.name.equals("Discovery:")) {
					this.doPollDiscovery(false);
				}
				else {
					schedule.group = new Vector();

					node = SnmpPoller.this.frame.getPdb().getRoot();
					// "Folder: " is 8 characters and "Printer: " is 9, so these substrings strip
					// the prefixes. Names matching neither, or containing "Folder: root", poll
					// every printer under the root.
					if (schedule.name.indexOf("Folder: root") < 0)
						if (schedule.name.indexOf("Folder: ") >= 0)
							node = SnmpPoller.this.frame.getPdb().findFolder(schedule.name.substring(8));
						else if (schedule.name.indexOf("Printer: ") >= 0)
							node = SnmpPoller.this.frame.getPdb().findPrinterByName(node, schedule.name.substring(9));
					InetAddress[] addresses = SnmpPoller.this.frame.getPdb().getPrinterAddresses(node);
					for (int i = 0; i < addresses.length; i++) {
						schedule.group.addElement(addresses[i]);
					}
					// Changing the type makes doPollGroup poll the collected addresses. A
					// repeating schedule still re-resolves them next run, because name is kept and
					// a type of "group" with a name goes through this branch again.
					schedule.type = "group";
					doPollGroup();
				}
			}
			else if (schedule.type.equals("alerts")) {
				doPollGroup();
			}
			else if (schedule.type.equals("coldstart")) {
				try {
					SnmpPollResults data =
						new SnmpPollResults(
							InetAddress
								.getByName(((PpmTrap)schedule.group.elementAt(0)).getPrinterIpAdd())
								.getHostAddress());
					data.prtConsoleDisplayBufferText1 = "";
					data.error = "Cold Start";
					doNotifications(data);
				}
				catch (Exception ex) {
					System.out.println("Error in coldstart handler " + ex);
				}
			}
			else if (schedule.type.equals("immediate")) {
				if (schedule.group.size() > 0) {
					schedule.type = "group";
					doPollGroup();
				}
			}
			// One-shot schedules are removed. Repeating ones clear task so the next timer firing
			// can queue a new PollTask.
			if (schedule.intervalMs == 0)
				removeSchedule(schedule);
			else
				schedule.task = null; // allow task to be re-run
		}

		/**
		 * Queues one SnmpTask per address and returns without waiting for them. Queuing stops as
		 * soon as removeSchedule() clears task.
		 */
		void doPollGroup() {
			if (schedule == null)
				{
				System.out.println("doPollGroup: schedule = null");
				return;
				}
			if (schedule.type.equals("group")) {
				schedule.groupIndex = 0;
				if (schedule.group == null)
					{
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
				long first = schedule.first;

				while (schedule.last >= schedule.first) {
					try {
						schedule.current = InetAddress.getByName(PpmUtils.getIp(schedule.first++));
						if (schedule.task != null)
							threadpool.add(new SnmpTask(schedule.current, schedule.snmpWaitMs));
					}
					catch (UnknownHostException e) {
					}
				}

				schedule.first = first;
			}
			else if (schedule.type.equals("alerts")) {
				PpmTrap trap = (PpmTrap)schedule.group.get(0);
				InetAddress addr = null;
				try {
					addr = InetAddress.getByName(trap.getPrinterIpAdd());
					if (schedule.task != null) {
						SnmpPollResults lastData = (SnmpPollResults)results.get(addr.getHostAddress());
						if (lastData != null) {
							// The alert named by the trap is removed from the last result first,
							// so the fresh poll's diff shows the change when the printer still
							// reports it.
							lastData.removeAlert(trap);
						}
						threadpool.add(new SnmpTask(addr, schedule.snmpWaitMs));
					}
				}
				catch (UnknownHostException e) {
				}
			}
		}

		/**
		 * Runs discovery in two passes over the same sources. The first pass only counts addresses
		 * to size the progress bar. The second pass polls them, with PrintNet in between.
		 */
		void doPollDiscovery(boolean showProgressMeter) {
			// If already in locate mode, prevent multiple locates
			if (locating) {
				if (showProgressMeter)
					JOptionPane.showMessageDialog(
						null,
						ProductFrame.resources.getMessage("discoveryInProgress"),
						ProductFrame.resources.getTitle("discoveryActive"),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			Hashtable discoveryResults = new Hashtable(); // local results table

			// Make sure discovery is still enabled
			if (!props.discovery)
				return;

			locating = true;

			try {
				progress = 0;
				// First pass only counts the addresses to size the progress meter
				if (props.discoverKnownPrinters && props.discoverKnownNames) {
					doKnownPrinterHostnameDiscovery(discoveryResults, false);
				}
				else {
					doKnownPrintersDiscovery(discoveryResults, false);
				}
				doRangeDiscovery(discoveryResults, false); //how many ranges

				// Let user know that time to execute and display progress
				int max = progress + props.printNetWaitSecs + 1;
				progress = 0;
				if (showProgressMeter) {
					String progressTitle = ProductFrame.resources.getTitle("discoverPrintProgress");
					UIManager.put("ProgressMonitor.progressText", progressTitle);
					progressMonitor =
						new ProgressMonitor(
							frame,
							ProductFrame.resources.getTitle("discovery"),
							"",
							0,
							max);
					progressMonitor.setNote(ProductFrame.resources.getMessage("discoveryRun"));
					progressMonitor.setMillisToDecideToPopup(0); //show right away
					progressMonitor.setMillisToPopup(0); //show right away
					progressMonitor.setProgress(1); //make sure we pop up right away
				}

				// Run PrintNet next
				doPrintNetDiscovery(discoveryResults, frame.getOems());
				if (progressMonitor != null) {
					// The bar jumps to the end of the PrintNet share, even if PrintNet reported
					// fewer steps.
					progress = props.printNetWaitSecs + 1;
					progressMonitor.setProgress(progress);
				}

				if (props.discoverKnownPrinters && props.discoverKnownNames) {
					doKnownPrinterHostnameDiscovery(discoveryResults, true);
				}
				else {
					doKnownPrintersDiscovery(discoveryResults, true);
				}
				doRangeDiscovery(discoveryResults, true);

				updateUnassignedPrinters(discoveryResults);
				treeUpdateThread.interrupt();

				if (progressMonitor != null) {
					progressMonitor.close();
					progressMonitor = null;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// Reset after the catch, so an exception does not leave discovery locked out.
			locating = false;
		}
	}

	// Update the "Discovered Printers" folder with the latest discovery results
	void updateUnassignedPrinters(Hashtable discoveryResults) {
		PrinterDataBase pdb = ProductFrame.getPdb();

		/*
		 * Protect this code with a Lock.
		 * We don't want to add printers to the database more then once.
		 */
		try {
			pdb.getPdbLock(true);
		}
		catch (Throwable t) {
			System.out.println("SnmpPoller.updateUnassignedPrinters(): Error occured waiting for the PDB lock.");
			return;
		}

		try {
			// Save the current selection path so that we can restore to "original" state
			TreePath selectedPath = pdb.getSelectionPath();

			// Delete everything in Discovered Printers folder
			pdb.removeDiscoveredPrintersSynchronously();

			// Remove all discovery results that are on existing printers and users custom printer folder
			Enumeration printers = getAssignedPrinters().elements();
			while (printers.hasMoreElements()) {
				// Assigned printers are keyed by host address; the "UC_" keys for unconfigured
				// devices never match and always stay.
				discoveryResults.remove(printers.nextElement());
			}
			//find all server names in the NIC data set and compare against
			// the other items in the results data set. If they match, then make them unique
			// by appending the last two characters of the MAC address.

			Enumeration keys = discoveryResults.keys();
			String testKey;
			//Pick a key (This is the key we want to test for uniqueness)
			while (keys.hasMoreElements()) {
				testKey = (String)(keys.nextElement());
				SnmpPollResults spr = (SnmpPollResults)(discoveryResults.get(testKey));
				String testServerName = spr.serverName;

				//If server name doesn't exist, then use sysName
				if ((null == testServerName) || (testServerName.length() == 0))
					testServerName = spr.sysName;
				if ((null != testServerName) && (testServerName.length() != 0)) {
					//Loop through all the other keys, compare value to "test" key's value
					Enumeration ipAddresses = discoveryResults.keys();
					while (ipAddresses.hasMoreElements()) {
						String nextKey = (String)ipAddresses.nextElement();
						if (!(testKey.equals(nextKey))) {
							SnmpPollResults disResults = (SnmpPollResults)(discoveryResults.get(nextKey));
							// Only the other entry is renamed, and the test name was read before
							// the loop. Two printers with the same name both get suffixes, each
							// when the other is the test key. For example, "prn" with MAC ending
							// "3F" becomes "prn_3F".
							if ((testServerName.length() > 0)
								&& ((testServerName.equals(disResults.serverName)
									|| testServerName.equals(disResults.sysName)))) {
								// If there is a duplicate hit, and there are at least 3 characters
								// in the MAC address, keep the last
								// two characters at the end of the server name.
								int MACLength = disResults.ifPhysAddress.length();
								if (MACLength > 2) {
									if (disResults.serverName.length() > 0)
										disResults.serverName =
											disResults.serverName
												+ "_"
												+ disResults.ifPhysAddress.substring(MACLength - 2, MACLength);
									else if (disResults.sysName.length() > 0)
										disResults.serverName =
											disResults.sysName
												+ "_"
												+ disResults.ifPhysAddress.substring(MACLength - 2, MACLength);
								}
								// Save it right back to the discoveryResults hashtable.
								discoveryResults.put(nextKey, disResults);
							}
						}
					}
				}
			}

			// Add printers from result hashtable to folder
			PrinterTree folderNode = pdb.getDiscoveredPrintersFolder();
			for (Enumeration printers1 = discoveryResults.elements(); printers1.hasMoreElements();) {
				SnmpPollResults pollresults = (SnmpPollResults)printers1.nextElement();
				addPrinter(pollresults, folderNode);
			}

			// Restore the selection path back to what it was at begining
			pdb.setSelectionPath(selectedPath);
		}
		finally {
			// Unlock the lock so some one else may update the PrinterDataBase
			pdb.unlockPdbLock();
		}
	}

	// Add a printer to the database based on discovery results
	void addPrinter(SnmpPollResults pollresults, PrinterTree folderNode) {
		// Names are chosen in this order: the discovered server name, then sysName, then a prefix
		// plus part of the MAC address or the IP.
		PrinterTree node = ProductFrame.getPdb().newPrinter(folderNode);
		PrinterProperties printerProperties = node.getPrinterProperties();
		//if there is a valid server name from discovery, then use it here
		if (((null != pollresults) && pollresults.discovered && (null != pollresults.serverName) && (pollresults.serverName.length() > 0))) {
			printerProperties.setName(pollresults.serverName);
		}
		// Otherwise use the sysName if there is one, or build a name from the MAC or IP address
		else if ((null != pollresults) && (null != pollresults.serverName) && (pollresults.sysName.length() > 0)) {
			printerProperties.setName(pollresults.sysName);
			pollresults.serverName = pollresults.sysName;
		}
		else {
			String dev = pollresults.ip;
			// A 17-character MAC such as "00:11:22:33:44:55" gives "334455" from its last three
			// octets.
			if (pollresults.ifPhysAddress.length() == 17)
				dev =
					(pollresults.ifPhysAddress.substring(9, 11)
						+ pollresults.ifPhysAddress.substring(12, 14)
						+ pollresults.ifPhysAddress.substring(15));
			if (pollresults.nic.equals("JetDirect")) {
				printerProperties.setName("HP_" + dev);
				pollresults.serverName = "HP_" + dev;
			}
			else if (pollresults.nic.equals("Printer MIB") || pollresults.nic.equals("MIBII")) {
				printerProperties.setName("M_" + dev);
				pollresults.serverName = "M_" + dev;
			}
			else {
				printerProperties.setName("P_" + dev);
				pollresults.serverName = "P_" + dev;
			}
		}
		printerProperties.setDescription(pollresults.ip + ", " + pollresults.ifPhysAddress);
		printerProperties.setIpAddress(pollresults.ip);
		printerProperties.setMACAddress(pollresults.ifPhysAddress);
		// This refills the properties from "results"; unconfigured "UC_" entries are not in it, so
		// for those only snmpFailed is set.
		updatePrinterProperties(printerProperties, pollresults.ip);
		node.setPrinterProperties(printerProperties);
		ProductFrame.getPdb().refresh(node);
	}

	// return hash table of IP addresses of already assigned printers
	Hashtable getAssignedPrinters() {
		Hashtable assigned = new Hashtable();
		InetAddress[] addr = ProductFrame.getPdb().getPrinterAddresses(ProductFrame.getPdb().getRoot());
		for (int i = 0; i < addr.length; i++) {
			String ip = addr[i].getHostAddress();
			assigned.put(ip, ip);
		}
		return assigned;
	}

	// find all non-assigned printers on the network using PrintNet - this will take a while...
	void doPrintNetDiscovery(Hashtable discoveryResults, int oems[]) {
		int unconfigured = 0;
		if (props.discoverPrintNet && props.discovery) {
			PrintNet printNet = new PrintNet(oems);
			// If init() fails, discovery goes on without PrintNet results.
			if (!printNet.init())
				return;
			printNet.addObserver(this);
			for (int i = 0; i < props.printNetJobs.size(); i++) {
				PrintNetJob job = (PrintNetJob)props.printNetJobs.elementAt(i);
				printNet.addSubnet(job.subnet, job.subnetMask, job.returnGate);
			}
			frame.setStatusBarText(
				ProductFrame.resources.getLabel("discoveringPrinters"),
				(props.printNetWaitSecs + 4) * 1000);

			printNet.find(props.printNetWaitSecs);
			Vector newprinters = printNet.getFoundDevices();
			for (int i = 0; i < newprinters.size(); i++) {
				// Check for dialog cancel button
				if ((progressMonitor != null) && progressMonitor.isCanceled()) {
					// Cancelling also clears locating, so a new discovery may start while this one
					// is still finishing.
					locating = false;
					break;
				}
				PrintNetInfo info = (PrintNetInfo)newprinters.elementAt(i);

				// Devices with an address starting with 127. or 0. are not configured;
				// put these in the list under a UC_ key instead of polling them.
				if ((info.getIpAddress().indexOf("127.") != 0) && (info.getIpAddress().indexOf("0.") != 0)) {
					doPoll(info.getIpAddress(), info, discoveryResults, null);
					if (progressMonitor != null)
						progressMonitor.setNote(
							ProductFrame.resources.getMessage("discoveryPoll") + " " + info.getIpAddress());
				}
				else {
					SnmpPollResults data = new SnmpPollResults(info.getIpAddress());
					data.discovered = true;
					data.serverName = info.getServerName();
					data.location = info.getLocation();
					data.serialnumber = info.getSerialNumber();
					data.ifPhysAddress = info.getEthernetAddress();
					// These devices have no usable IP, so they get unique keys "UC_0", "UC_1", and
					// so on, instead of an address.
					discoveryResults.put("UC_" + unconfigured, data);
					unconfigured++;
				}
			}
			printNet.close();
		}
	}

	// attempt to poll given address and save results
	void doPoll(String ip, PrintNetInfo info, Hashtable discoveryResults, int[] snmpWaitMs) {
		try {
			// Lookup normalizes names and address text to host-address form, so the duplicate
			// check and the map keys match.
			ip = InetAddress.getByName(ip).getHostAddress();

			// don't poll again - already polled above
			if (discoveryResults.containsKey(ip))
				return;

			if (snmpWaitMs == null) {
				snmpWaitMs = new int[1];
				snmpWaitMs[0] = 300;
			}

			// show snmp activity
			frame.raiseSnmpIndicator();

			//start a new SnmpQuery
			SnmpQuery snmpQuery = new SnmpQuery(snmpWaitMs);

			SnmpPollResults data = new SnmpPollResults(ip);
			if (info != null) {
				data.discovered = true;
				data.serverName = info.getServerName();
				data.location = info.getLocation();
				data.serialnumber = info.getSerialNumber();
			}

			snmpQuery.readStatus(data);
			// Only responding printers are recorded, in both the discovery table and the shared
			// results.
			if (!data.fail) {

				//Dispose old data a replace it with new
				SnmpPollResults oldDiscoveryData = (SnmpPollResults)discoveryResults.get(ip);
				if (oldDiscoveryData != null)
					oldDiscoveryData.dispose();
				SnmpPollResults oldResultsData = (SnmpPollResults)results.get(ip);
				if (oldResultsData != null)
					oldResultsData.dispose();

				discoveryResults.put(ip, data);
				results.put(ip, data);
			}
		}
		catch (UnknownHostException e) {
		}
	}

	// attempt to poll known printers list
	void doKnownPrintersDiscovery(Hashtable discoveryResults, boolean poll) {
		if (props.discoverKnownPrinters && props.discovery) {
			for (Enumeration printers = props.knownPrinters.elements(); printers.hasMoreElements();) {
				String ip = (String)printers.nextElement();
				if (poll) {
					if (progressMonitor != null) {
						if (progressMonitor.isCanceled()) {
							locating = false;
							return;
						}
						progressMonitor.setNote(
							ProductFrame.resources.getMessage("discoveryKnown") + " " + ip);
						progressMonitor.setProgress(progress);
					}
					doPoll(ip, null, discoveryResults, null);
				}
				progress++;
			}
		}
	}

	// attempt to poll known printers by their hostnames
	void doKnownPrinterHostnameDiscovery(Hashtable discoveryResults, boolean poll) {
		if (props.discoverKnownNames && props.discovery) {
			InetAddress address;
			for (Enumeration printers = props.knownPrinterNames.elements(); printers.hasMoreElements();) {
				String hostName = (String)printers.nextElement();
				try {
					address = InetAddress.getByName(hostName);
					String ip = address.getHostAddress();
					if (poll) {
						if (progressMonitor != null) {
							if (progressMonitor.isCanceled()) {
								locating = false;
								return;
							}
							progressMonitor.setNote(
								ProductFrame.resources.getMessage("discoveryKnownHost") + " " + hostName);
							progressMonitor.setProgress(progress);
						}
						doPoll(ip, null, discoveryResults, null);
					}
					progress++;
				}
				catch (UnknownHostException uhe) {
					System.out.println("Unknown Host: " + hostName);
				}
			}
		}
	}

	// attempt to poll every address of the discovery ranges
	void doRangeDiscovery(Hashtable discoveryResults, boolean poll) {
		if (props.discoverRanges && props.discovery) {
			DiscoverPollJob job = null;
			for (int i = 0; i < props.discoverPollJobs.size(); i++) {
				job = (DiscoverPollJob)props.discoverPollJobs.elementAt(i);
				if (job.first.length() != 0) {
					// The job object itself is changed, so an empty last address is saved as the
					// first one.
					if (job.last.length() == 0)
						job.last = job.first;
					long first = PpmUtils.getIp(job.first);
					long last = PpmUtils.getIp(job.last);
					while (last >= first) {
						String ip = PpmUtils.getIp(first++);
						if (poll) {
							if (progressMonitor != null) {
								if (progressMonitor.isCanceled()) {
									locating = false;
									// This break leaves only the current range; later ranges are
									// still counted but not polled, because poll stays true while
									// the canceled check repeats.
									break;
								}
								progressMonitor.setNote(
									ProductFrame.resources.getMessage("discoveryRange") + " " + ip);
								progressMonitor.setProgress(progress);
							}
							doPoll(ip, null, discoveryResults, null);
						}
						progress++;
					}
				}
			}
		}
	}

	// This is a task schedule specifying what and when to poll	
	class PollSchedule {
		String type = null; // type of job = group, range, name (ip group name)
		String name = null; // name of group to poll
		long first = 0, last = 0; // min and max of range to poll
		int initialDelayMs = 0; // time after start to begin first poll
		int intervalMs = 0; // number of milliseconds between schedule
		int snmpWaitMs = 0; // milliseconds to wait for snmp data
		Vector group = null; // group of addresses to poll
		int groupIndex = 0; // current index to group of addresses when task is running
		InetAddress current = null; // current address being polled
		long timestamp = 0;
		PollTimer timer = null; // current timer or null if not scheduled
		PollTask task = null; // current task or null if not executing

		public PollSchedule(String type, Vector args, int initialDelayMs, int intervalMs, int snmpWaitMs) {
			this.type = type;
			// A "name" schedule reads args[0]; a "range" schedule reads args[0] and args[1] as IP
			// text; any other type keeps args as the address group.
			if (type.equals("name"))
				name = (String)args.elementAt(0);
			else if (type.equals("range")) {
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

	// Timer supports the scheduled execution of a Task
	class PollTimer extends TimerTask {
		PollSchedule schedule;

		public PollTimer(PollSchedule schedule) {
			this.schedule = schedule;
		}

		/**
		 * Skips a firing while the previous run of this schedule is still active, so slow polls do
		 * not pile up.
		 */
		public void run() {
			if (schedule.task == null) {
				threadpool.add(new PollTask(schedule));
			}
		}
	}
}

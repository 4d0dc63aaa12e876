package com.dalvivik.pma.components;

import com.dalvivik.pma.printerdb.PrinterDataBase;
import com.dalvivik.pma.printerdb.PrinterTree;
import com.dalvivik.pma.printerdb.SupplyInfo;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.status.PrinterSettings;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ThreadPool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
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

// ==================================================================================
// Class SnmpPoller
//
// This is the central blackboard for all inter-thread communications and coordination.
// A controller can schedule work and distribute data through the objects in this class.
// ==================================================================================
public class SnmpPoller extends Thread implements Observer {

	public static final boolean		DEBUG	= false;

	public StatusMonitorConfig		settings			= null;

	ThreadPool pollPool	= new ThreadPool(2, 30, 1000);

	Hashtable						hosts				= new Hashtable();									// current results of polling

	Vector							pollSchedules		= new Vector();										// all work items being managed

	Timer							timer				= new java.util.Timer();

	Thread							pollThread;					// interrupted whenever new poll results arrive

	SnmpTrapReceiver				trapListener		= null;	// receives SNMP traps

	ProductFrame					product				= null;		// used to get access to tree data etc.

	private boolean					discovering			= false;	// flag so that we ignore multiple discovery requests
	
	ProgressMonitor progressMonitor	= null;

	int								progress			= 0;

	int maxRetries	= 20;

	int								pollCount			= 0;
	boolean							jobChecked			= false;
	
	int pendingCount;
	boolean							rangePollingEnabled	= false;
	int								jobId;
	
	private static boolean	hostMatchesJob	= false;	// true if the local host name matches the job information, false otherwise.

	private Vector pendingHosts	= null;							// list of targeted hosts for thread

	public boolean					startupWarningShown	= false;

	static final int KIND_ONE = 1;
	static final int KIND_TWO = 2;
	static final int KIND_THREE = 3;
	static final int KIND_FOUR = 4;
	static final int KIND_FIVE = 5;

// =========================================================================================================================
// Each of the following inner classes is designed to manage each of a given set of tasks that is to be performed at some
//   regular frequency.
// -------------------------------------------------------------------------------------------------------------------------
// This class is used to construct an object definition for use by the timer.schedule() API.
	class PollSchedule {
		String					type			= null;							// name, range, group, discovery, alerts, coldstart or immediate
		String					printerName		= null;
		long					rangeStart		= 0;							// Resolved low end of this pollSchedule.range
		long					rangeEnd		= 0;							// Resolved hi end of this pollSchedule.range
		int						initialDelay	= 0;							// in milliseconds before starting task
		int						period			= 0;							// in milliseconds for repeats
		int						timeout			= 0;							// millis to wait for snmp response
		Vector					targets			= null;							// list of all hosts to be polled when this Poller fires
		int						index			= 0;		// temporary index position in comm group for work in progress
		InetAddress				currentAddress	= null;
		long					lastPoll		= 0;
		PollTimerTask			timerTask		= null;							// the timer used for this task
		PollRunnable			runnable		= null;							// set while a runnable for this schedule is pending

		public PollSchedule(String pollType, Vector additions, int delay, int repeat, int millis) {
			type = pollType;
			if (type.equals("name"))
				printerName = (String)additions.elementAt(0);
			else if (type.equals("range")) {
				rangeStart = PpmUtils.getIp((String)additions.elementAt(0));
				rangeEnd = PpmUtils.getIp((String)additions.elementAt(1));
			}
			else {
				targets = additions;
				index = 0;
			}
			initialDelay = delay;
			period = repeat;
			timeout = millis;
		}

	}

// This class is used to create poll schedule timer tasks
	class PollTimerTask extends TimerTask {
		PollSchedule	schedule	= null;

		public PollTimerTask(PollSchedule ps) {
			schedule = ps;
		}

		public void run() {
			// A schedule has at most one pending runnable. If the timer fires while the previous
			// run is still working, nothing is queued for that tick.
			if (schedule.runnable == null)
				pollPool.execute(new PollRunnable(schedule));
		}
	}

// This class is used to create poll runnables. It is instantiated by each PollTimerTask's run() method. 
// Each instance of this runnable runs in the threadPool on it's own thread, then Dies. 
	class PollRunnable implements Runnable {
		PollSchedule	schedule	= null;

		public PollRunnable(PollSchedule ps) {
			schedule = ps;
			// Setting this in the constructor marks the schedule as busy before the pool thread
			// starts. Code that clears it, such as removeSchedule, stops probes that are not yet
			// queued, because each loop checks runnable before executing.
			schedule.runnable = this;
		}

		public void run() {
			PrinterStatus status = null;
			if (schedule.type.equals("range"))
				pollTargets();
			else if (schedule.type.equals("discovery"))
				runDiscovery(true);
			else if (schedule.type.equals("group") || schedule.type.equals("name")) {
				if (schedule.printerName.equals("Discovery:"))
					runDiscovery(false);
				else {
					schedule.targets = new Vector();
					PrinterTree root = product.getDatabase().getRoot();
					// "Folder: root" is tested before the general "Folder: " prefix, so the whole
					// tree is polled instead of a folder lookup. substring(8) and substring(9) cut
					// off exactly the "Folder: " and "Printer: " prefixes.
					if (schedule.printerName.indexOf("Folder: root") >= 0)
						;
					else if (schedule.printerName.indexOf("Folder: ") >= 0)
						root = product.getDatabase().findFolder(schedule.printerName.substring(8));
					else if (schedule.printerName.indexOf("Printer: ") >= 0)
						root = product.getDatabase().findPrinterByName(root, schedule.printerName.substring(9));
					// The targets are rebuilt from the database on every run, so printers added or
					// removed since the last tick are picked up. The type is then turned into
					// "group" so later runs take the group path directly.
					InetAddress[] addresses = product.getDatabase().getPrinterAddresses(root);
					for (int ii = 0; ii < addresses.length; ii++)
						schedule.targets.addElement(addresses[ii]);
					// Once the type is "group", later runs go straight to the group path with the
					// targets resolved here and do not look up the name again. The else branch
					// above only runs on the first tick.
					schedule.type = "group";
					pollTargets();
				}
			}
			else if (schedule.type.equals("alerts")) {
				// An alert schedule always holds exactly one trap decoder, added by update(). The
				// trap text is resolved as the sending host, that host's cached alerts are
				// cleared, and the host is probed again.
				SnmpTrapDecoder trap = (SnmpTrapDecoder)schedule.targets.get(0);
				InetAddress host = null;
				try {
					host = InetAddress.getByName(trap.getText());
					if (schedule.runnable != null) {
						status = (PrinterStatus)hosts.get(host.getHostAddress());
						if (status != null)
							status.clearAlertsFor(trap);
						pollPool.execute(new HostProbe(host, schedule.timeout));
					}
				}
				catch (UnknownHostException e) {

				}

			}
			else if (schedule.type.equals("coldstart")) {
				try {
					// The cold start record is built without probing. consoleText1 is empty so
					// sendToListeners prints errorStatus, "Cold Start", in its place.
					status = new PrinterStatus(InetAddress.getByName(((SnmpTrapDecoder)schedule.targets.elementAt(0)).getText()).getHostAddress());
					status.consoleText1 = new String();
					status.errorStatus = "Cold Start";

					dispatchAlert(status);
				}
				catch (Exception e) {
					System.out.println("Error in coldstart handler " + e);
				}

			}
			else if (schedule.type.equals("immediate")) {
				if (schedule.targets.size() > 0) {
					// An immediate schedule reuses the group path. It has a period of zero, so it
					// is removed after this single run.
					schedule.type = "group";
					pollTargets();
				}
			}
			// =============================================================
			if (schedule.period == 0)
				removeSchedule(schedule);
			else
				schedule.runnable = null;
		}

		// =====================================================================================
		// This method:
		// 1. obtains an enumerator for the targets list that was specified when this schedule
		// was originally started.
		// 2. for each target in this set of targets, create and execute a scanner task.
		// These work requests are placed on the thread pool to run when a thread is free.
		// -------------------------------------------------------------------------------------
		void pollTargets() {
			if (schedule == null) {
				System.out.println("doPollGroup: schedule = null");
				return;
			}
			if (schedule.type.equals("group")) {
				// The index is reset on every run, so each tick walks the full target list from
				// the start.
				schedule.index = 0;
				if (schedule.targets == null) {
					System.out.println("doPollGroup: schedule.group = null");
					return;
				}
				while (schedule.index < schedule.targets.size()) {
					schedule.currentAddress = (InetAddress)schedule.targets.elementAt(schedule.index++);
					if (schedule.runnable != null)
						pollPool.execute(new HostProbe(schedule.currentAddress, schedule.timeout));
				}
			}
			else if (schedule.type.equals("range")) {
				long lastAddress = schedule.rangeStart;
				while (schedule.rangeEnd >= schedule.rangeStart) {
					try {
						schedule.currentAddress = InetAddress.getByName(PpmUtils.getIp(schedule.rangeStart++));
						if (schedule.runnable != null)
							pollPool.execute(new HostProbe(schedule.currentAddress, schedule.timeout));
					}
					catch (UnknownHostException e) {
					}
				}
				schedule.rangeStart = lastAddress;
			}
			else if (schedule.type.equals("alerts")) {
				SnmpTrapDecoder trap = (SnmpTrapDecoder)schedule.targets.get(0);
				InetAddress host = null;
				try {
					host = InetAddress.getByName(trap.getText());
					if (schedule.runnable != null) {
						PrinterStatus status = (PrinterStatus)hosts.get(host.getHostAddress());
						if (status != null)
							status.clearAlertsFor(trap);
						pollPool.execute(new HostProbe(host, schedule.timeout));
					}
				}
				catch (UnknownHostException e) {

				}

			}
		}

		// =====================================================================================
		// this really slow method finds printers on the network by sending broadcasts
		// and/or by doing a subnet sweep on every potential address
		// -------------------------------------------------------------------------------------
		void runDiscovery(boolean showProgress) {
			// A second request while discovery is running is refused. Only interactive requests
			// show a dialog about it.
			if (discovering) {
				if (showProgress)
					JOptionPane.showMessageDialog(null, product.resources.getString("discoveryInProgress"), product.resources
							.getTitle("discoveryActive"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			Hashtable foundPrinters = new Hashtable();

			// This check comes after the in-progress test, so a disabled discovery never sets the
			// discovering flag.
			if (!settings.discovery)
				return;

			discovering = true;

			try {
				progress = 0;

				// The first pass of each helper only counts entries into progress, which gives the
				// progress bar its maximum. For example, 5 known printers plus a 10 address range
				// with responseWait 3 gives 5 + 10 + 3 + 1 = 19.
				pollKnownPrinters(foundPrinters, false);

				pollAddressRanges(foundPrinters, false);

				int totalPollers = progress + settings.responseWait + 1;
				progress = 0;

				if (showProgress)
				{
					progressMonitor = new ProgressMonitor(product, "Discovery", "", 0, totalPollers);

					progressMonitor.setNote("Running Print Server Discovery");

					progressMonitor.setMillisToDecideToPopup(0);
					progressMonitor.setMillisToPopup(0);
					
					progressMonitor.setProgress(1);
				}
				
				discoverBroadcast(foundPrinters, product.getPrinterTypesArray());

				if (progressMonitor != null)
				{
					// After the broadcast, the bar advances by the response wait plus one. This
					// matches the share of the total that was reserved for the broadcast.
					progress = settings.responseWait + 1;
					progressMonitor.setProgress(progress);
				}
				
				pollKnownPrinters(foundPrinters, true);

				pollAddressRanges(foundPrinters, true);

				// Discovered printers are merged into the tree only after all three sources have
				// run. Printers already in the tree are dropped inside the merge.
				mergeDiscovered(foundPrinters);
				pollThread.interrupt();

				if (progressMonitor != null)
				{
					progressMonitor.close();
					progressMonitor = null;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// The flag is also cleared after an exception, so a failed run does not block later
			// discovery. Cancelling from the monitor clears it early as well.
			discovering = false;
		}
	}

	// =====================================================================================
	// this class is a runnable wrapper that probes a single host and records the result
	// -------------------------------------------------------------------------------------
	class HostProbe implements Runnable {

		InetAddress	address	= null;
		int			timeout	= 0;
		private final int precheckPort	= 2440;
		private String savedName		= "";
		private String savedDescription	= "";

		public HostProbe(InetAddress host, int millis) {
			address = host;
			timeout = millis;
		}

		public void run() {
			if (timeout <= 0)
				timeout = 300;

			product.startPolling();

			PrinterSnmpProbe probe = new PrinterSnmpProbe(new int[] { timeout });

			PrinterStatus status = new PrinterStatus(address.getHostAddress());
			probe.probePrinter(status);

			PrinterStatus oldStatus = (PrinterStatus)hosts.get(status.host);
			
			// The host key stores the new status after this point, so the wireless and power cart
			// flags are normalised to "false" before any comparison with the previous status. A
			// disabled result or the option property "false" forces the flag off. If the property
			// is unset, getProperty returns null and the equals call throws.
			if (status.enabled || System.getProperty("WIRELESS_OPTION").equals("false"))	{	// if no wireless support
				status.ipAddress = "false";
			} 

			// The power cart flag is normalised the same way. isPowerCartPresent and applyHostData
			// read status.comment as this flag.
			if (status.enabled || System.getProperty("POWERCART_OPTION").equals("false")) {	// if no powercart support
				status.comment = "false";
			}

			// pollAddresses is waiting on this list. Each reply removes its host by numeric
			// address comparison. refreshPrinters later clears the list once it is empty, and that
			// ends the wait loop.
			Vector pending = pendingHosts;
			if (pending != null) {
				synchronized (pending) {
					for (int ii = pending.size() - 1; ii >= 0; ii--) {
						String host = (String)pending.elementAt(ii);
						if (PpmUtils.getIp(status.host) == PpmUtils.getIp(host))
							pending.removeElementAt(ii);
					}
				}
			}

			// Alerts go out only if flag 3 of the training codes is set in either the new or the
			// previous status. This lets a change that clears the flag still be reported once.
			boolean alertAllowed = PrinterSettings.isFlagSet(3L, status.trainingCodes);
			if (oldStatus != null)
				alertAllowed = alertAllowed || PrinterSettings.isFlagSet(3L, oldStatus.trainingCodes);

			// Only a status that differs from the stored one is dispatched. A first poll is
			// compared against null, so what counts as a change is decided by compareWith.
			if (status.compareWith(oldStatus).size() != 0) {

				// The precheck text replaces the console text only for the duration of the
				// dispatch. The hosts table and the tree still receive the original text after
				// restorePrecheckTags.
				hidePrecheckTags(status);
				
				if (alertAllowed)
					dispatchAlert(status);

				restorePrecheckTags(status);
			}
			// The stored status is replaced only after the comparison, because compareWith needs
			// the previous value.
			hosts.put(status.host, status);
			// The interrupt wakes the poll thread so the tree is refreshed with the new result
			// without waiting.
			pollThread.interrupt();
		}
		
		private void hidePrecheckTags (PrinterStatus alert) {
			// Scanning starts at index 1, so entry 0 of the alert arrays is never checked.
			// savedName keeps the first real text. The marker check stops a second matching entry
			// from saving the replacement text over it.
			for (int ii = 1; ii < alert.alertIndex.length; ii++) {
				if (alert.alertLocation[ii].equals(String.valueOf(precheckPort)) && !("Precheck Tags have been disabled.".equals(alert.consoleText1))) {
					savedName		= alert.consoleText1;
					savedDescription	= alert.consoleText2;
					
					alert.consoleText1 = "Precheck Tags have been disabled.";
					alert.consoleText2 = null;
				}
			}
		}
		
		/**
		 * The saved text is put back and the save slots are emptied, so a later probe run on this
		 * object starts clean.
		 */
		private void restorePrecheckTags (PrinterStatus alert) {
			for (int ii = 1; ii < alert.alertIndex.length; ii++) {
				if (alert.alertLocation[ii].equals(String.valueOf(precheckPort)) && "Precheck Tags have been disabled.".equals(alert.consoleText1)) {
					alert.consoleText1 = savedName;
					alert.consoleText2 = savedDescription;
					
					savedName		= "";
					savedDescription	= "";
				}
			}
		}
	}

	// =====================================================================================
	// construct the blackboard object and get things started.
	// -------------------------------------------------------------------------------------
	public SnmpPoller(ProductFrame main, int port) {

		try {
			product = main; // in case we have to refresh the tree

			initPollPool();

			settings = new StatusMonitorConfig();
			settings.load();


			// ========================================================================
			// settings read, OK to start the trapListener and finally start this thread
			// ------------------------------------------------------------------------

			startTrapListener(port);

			// The thread starts only if loading the settings and starting the trap listener
			// succeed. The poll thread below is started in every case.
			start();
		}
		catch (IOException e) {
			System.out.println("SnmpPoller error: " + e);
		}

		// The poll thread is created last, but probes call pollThread.interrupt(). A schedule that
		// fired before this point would hit a null thread.
		startPollThread();
	}

	// =====================================================================================
	// Start Snmp Trap Listener
	// -------------------------------------------------------------------------------------
	private void startTrapListener(int port) throws IOException {
		// Port 0 turns trap reception off entirely, and no observer is registered.
		if (port != 0) {
			trapListener = new SnmpTrapReceiver();

			trapListener.listen(port);

			trapListener.addObserver(this);
		}
	}

	// ====================================================================================
	// Start Poller Thread
	// --------------------------------------------------------------------------------------
	private void startPollThread() {
		pollThread = new AeClosure(this);
		pollThread.start();
	}

	// =====================================================================================
	// main loop: every 5 seconds create schedules for enabled polling jobs and hand all
	// schedules not yet on the timer to it
	// -------------------------------------------------------------------------------------
	public void run() {
		while (true) {
			int enabled = 0;

			// A job gets a schedule only once. Its handle stays non-null afterwards, so the five
			// second loop does not add duplicates. Disabling a job later does not remove a
			// schedule it already has.
			if (settings.polling)
				for (int ii = 0; ii < settings.pollingJobs.size(); ii++) {
					PollEntry entry = (PollEntry)settings.pollingJobs.elementAt(ii);

					if (entry != null) {
						Vector items = new Vector();
						String type = "range";
						if (entry.name.indexOf("Range:") >= 0) {
							items.addElement(entry.firstIp);
							// A range with no last address is polled as a single host, with
							// firstIp used as both ends.
							if (entry.lastIp.length() != 0)
								items.addElement(entry.lastIp);
							else
								items.addElement(entry.firstIp);
						}
						else {
							type = "name";
							items.addElement(entry.name);
						}
						if (entry.enabled.equals("true")) {
							if (entry.handle == null) {
								// The job values are given in seconds and converted to the
								// milliseconds that the timer expects. For example, an interval of
								// 60 becomes 60000.
								entry.handle = addSchedule(type, items, entry.initialDelaySec * 1000, entry.intervalSec * 1000, entry.snmpWaitMs);
							}
							enabled++;
						}
					}
				}
			
			// following is code to check every 5 seconds to see if something needs to be fired.
			for (int ii = 0; ii < pollSchedules.size(); ii++)
				scheduleTask((PollSchedule)pollSchedules.get(ii));
			
			// The warning is checked only on the first pass of the loop. If no job is enabled at
			// startup, it is shown once.
			if (!startupWarningShown) {
				startupWarningShown = true;
				
				if (enabled == 0)
					JOptionPane.showMessageDialog(null, product.resources.getString("stoppedPoller"), product.resources
					.getTitle("snmpPollerWarning"), JOptionPane.ERROR_MESSAGE);
			}
			try {
				sleep(5000);
			}
			catch (InterruptedException e) {
			}
		}
	}

	// =====================================================================================
	// create the threadPool used for all polling work. The maximum number of threads can
	// be set with the SNMP_THREADS property.
	// -------------------------------------------------------------------------------------
	private void initPollPool() {
		int numThreads = 30;
		try {
			// Without the property, or with a value that cannot be parsed, the pool keeps its
			// maximum of 30 threads.
			numThreads = Integer.parseInt(System.getProperty("SNMP_THREADS", "30"));
		}

		catch (java.lang.NumberFormatException e) {
		}

		pollPool = new ThreadPool(2, numThreads, 1000);
	}

	// =====================================================================================
	// close all threads and structures being used by the poller
	// -------------------------------------------------------------------------------------
	public void shutdown() {
		pollPool.shutdown();

		if (trapListener != null) {
			trapListener.deleteObserver(this);
			trapListener.stop();
		}
		try {
			settings.clearAndSave();
		}
		catch (Exception e) {
			System.out.println("Error saving " + settings.statusFilePath() + " file: " + e);
		}
	}

	// =====================================================================================
	// return whether the local host name matched the job information
	// -------------------------------------------------------------------------------------
	private boolean isJobHost() {
		return hostMatchesJob;
	}
	
	// ====================================================================================
	// return true when the settings have discovery targets
	// -------------------------------------------------------------------------------------
	public boolean isEnabled() {
		return settings.hasDiscoveryTargets();
	}

	// ====================================================================================
	// schedule a single discovery run
	// -------------------------------------------------------------------------------------
	public void startDiscovery() {
		addSchedule("discovery", null, 1, 0, 0);
	}
	
	// ====================================================================================
	// Returns true when the ODV count exceeds the maximum decoded from the job file.
	// -------------------------------------------------------------------------------------
	private boolean checkJobFile() {
	
		boolean result = false;
		
		int count = 0;
		int max = 0;
		
		String serialCode 	= null;
		String str 			= null;
				
		FileReader file;
		BufferedReader reader;
		
		try {
			str = System.getProperty("PTR_JOB_PATH");
			file = new FileReader(new File(str));
			reader = new BufferedReader(file);
			str = reader.readLine();
			
			// The code is taken from fixed columns of the first line of the job file. A short line
			// or a missing file is treated as over the limit and shows the error form of the
			// warning.
			serialCode = str.substring(17, 20)+ str.substring(21, 25) + str.substring(26, 30);
			
			reader.close();
			
			max = PrinterSettings.decodeSerialCode(serialCode);
			
			if (product.odvFrame != null) {
				count = product.odvFrame.getOdvCount();
				
				// The warning is raised only when the ODV frame exists. Without the frame, the
				// result stays false.
				if (count > max) {	// if the count exceeds the decoded maximum.
					product.showOdvLimitWarning (count, max, false);
					result = true;
				} else {
					result = false;
					product.resetOdvWarnings();
				}
			}
		} catch (IOException	e) { 	// Catch any I/O exceptions.
				product.showOdvLimitWarning (count, max, true);
				result = true;
		} catch (RuntimeException e) {
				product.showOdvLimitWarning (count, max, true);
				result = true;
		}
		
		return result;	
	}

	// =====================================================================================
	// this method is called by utility functions (list update etc...) to poll-and-wait
	//   for all hosts in the given list. It returns false if we do not complete
	//   the polling within the timeout period (given as watchdog msec parameter)
	// -------------------------------------------------------------------------------------
	public boolean pollAddresses(Vector list, long watchDogMSec) {
		Vector addresses = new Vector();
		long startTime = (new java.util.Date()).getTime();
		long endTime = startTime + watchDogMSec;
		// A watchdog of zero or less means the caller does not wait, so pendingHosts is never set.
		// The loop below then returns true at once.
		pendingHosts = (watchDogMSec > 0) ? list : null;
		for (int ii = 0; ii < list.size(); ii++) {
			String host = (String)list.elementAt(ii);
			PrinterSettings entry = product.getDatabase().findPrinterProperties(host);
			if (entry != null)
				entry.polled = false;

			try {
				InetAddress addr = InetAddress.getByName(host);
				addresses.addElement(addr);
			}
			catch (UnknownHostException e) {
			}
		}
		// Hosts that cannot be resolved are left out of the schedule but stay in pendingHosts. A
		// call that includes such a host can therefore only end through the watchdog.
		addSchedule("immediate", addresses, 1, 0, 0);

		// The loop waits for refreshPrinters to empty and clear the list. It checks every 250 ms
		// and gives up once the deadline has passed.
		while (pendingHosts != null) {
			if ((new java.util.Date()).getTime() > endTime) {
				pendingHosts = null;
				return false;
			}
			try {
				Thread.sleep(250);
			}
			catch (InterruptedException e) {
			} // we expect this to happen
		}
		return true;
	}

	// =====================================================================================
	// Called when a status change has been observed and it is desired to dispatch a trap
	// -------------------------------------------------------------------------------------
	synchronized void dispatchAlert(PrinterStatus output) {
		// ===========================================================================
		// send the alert trap to all machines listening. If the destination
		// list is empty or has items that are not "matched" by this output record
		// then those destinations will not receive it.
		// ---------------------------------------------------------------------------
		if (settings.notification)
		{
			if (settings.notificationEmail)
				sendToListeners(settings.emailRecipients, output);
			if (settings.notificationSyslog)
				sendToListeners(settings.syslogRecipients, output);
			if (settings.notificationLogfile)
				sendToListeners(settings.logfileRecipients, output);
		}
	}

	// ===========================================================================
	// This method is used to actually send messages. It writes the status line to
	// each matching listener and then sends or flushes it.
	// ---------------------------------------------------------------------------
	void sendToListeners(Vector listeners, PrinterStatus output) {
		Enumeration elements = listeners.elements();

		while (elements.hasMoreElements()) {
			ResultSink sink = (ResultSink)elements.nextElement();

			// =======================================================================
			// only support matched printers.
			// -----------------------------------------------------------------------
			if (sink.matches(output)) {
				// Only log file lines get a timestamp. Mail and syslog sinks receive the text
				// without one.
				if (sink instanceof LogFileRecord) {
					// time stamp the beginning of the line
					DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
					String outputTxt = df.format(new java.util.Date());
					appendText(sink, outputTxt + " - ");
				}

				// do printer name first since value can be null
				String name = product.getDatabase().findPrinterName(output.host);
				if (name != null)
					appendText(sink, name + " - ");
				sink.write(output.host + " - ");
				if (output.consoleText1 != null) {
					// An empty consoleText1 means the record has no console text, and errorStatus
					// is written instead. That value carries no trailing separator.
					if (output.consoleText1.length() == 0)
						appendText(sink, output.errorStatus);
					else
						appendText(sink, output.consoleText1 + " - ");
				}
				if (output.consoleText2 != null)
					appendText(sink, output.consoleText2);

				appendText(sink, "\r\n");

				if (sink instanceof EmailRecipients)
					((EmailRecipients)sink).sendNotification(settings.emailAddress, settings.emailPort, settings.emailSender, settings.emailSubject);

				if (sink instanceof SyslogRecipient)
					((SyslogRecipient)sink).sendPending();

				if (sink instanceof LogFileRecord)
					((LogFileRecord)sink).flush();
			}
		}
	}

	// ===========================================================================
	// Append the text given to the given ResultSink object - used by
	// sendToListeners().
	// ---------------------------------------------------------------------------
	void appendText(ResultSink sink, String text) {
		sink.write(text);
	}

	// =====================================================================================
	// From Observer Interface - called for each received trap and for discovery progress
	// -------------------------------------------------------------------------------------
	public void update(Observable o, Object arg) {
		if (o instanceof SnmpTrapReceiver) {
			Vector items = new Vector();
			items.addElement(arg);

			// A cold start trap is handled after a 60 s delay, and other traps after 2 s. Both are
			// one-shot schedules.
			if (((SnmpTrapDecoder)arg).isColdStart())
				addSchedule("coldstart", items, 60000, 0, 0);
			else
				addSchedule("alerts", items, 2000, 0, 0);
		}
		else if (o instanceof PrinterFinder) {
			// PrinterFinder reports each broadcast step here. The bar advances only while a
			// monitor is open.
			if (progressMonitor != null)
				progressMonitor.setProgress(++progress);
		}
	}

	// =====================================================================================
	// create a new schedule for the timer with the given targets that need to be polled.
	// -------------------------------------------------------------------------------------

	public PollSchedule addSchedule(String type, Vector targets, int initialDelay, int frequency, int timeout) {
		PollSchedule schedule = new PollSchedule(type, targets, initialDelay, frequency, timeout);
		// One-shot schedules go to the timer right away. Repeating ones are picked up by the main
		// loop within 5 s.
		if (frequency == 0)
			scheduleTask(schedule);

		pollSchedules.addElement(schedule);

		return schedule;
	}

	// =====================================================================================
	// remove/cancel the object indicated in the list as well as references and reset status
	// -------------------------------------------------------------------------------------
	public void removeSchedule(Object schedule) {
		if (schedule != null) {
			cancelTask((PollSchedule)schedule);
			pollSchedules.removeElement(schedule);
			((PollSchedule)schedule).runnable = null;
		}
	}

	public void scheduleTask(PollSchedule task) {
		// Each schedule is put on the timer at most once. The timerTask stays set after cancel, so
		// a cancelled schedule is never scheduled again.
		if (task.timerTask == null) {
			task.timerTask = new PollTimerTask(task);

			if (task.period > 0)
				timer.schedule(task.timerTask, (long)task.initialDelay, (long)task.period);
			else
				timer.schedule(task.timerTask, (long)task.initialDelay);
		}
	}

	public void cancelTask(PollSchedule task) {
		if (task.timerTask != null)
			task.timerTask.cancel();
	}

	/**
	 * Derives the job id from the system properties PTR_JOB_INFO and PTR_JOB_TYPE and checks
	 * whether the CRC32 of the local host name matches the host identifier encoded there.
	 */
	private void verifyJobHost() {
				
		String activeJobInfo			= null;
		String activeJobType			= null;
		String strJobId 				= null;
		String activeHostIdentifier 	= null;
		String activeMachineName 		= "";
		
		byte[] s = null;	
		long numericValue = 0L;
		long activeHostIdentifierNum = 0L;

		try {
			activeJobInfo				= System.getProperty("PTR_JOB_INFO");
			activeJobType				= System.getProperty("PTR_JOB_TYPE");
			// The job id characters are taken from fixed positions interleaved between the two
			// properties. A property that is missing or too short throws a RuntimeException, which
			// is caught below and counts as no match.
			strJobId				= activeJobInfo.substring(4, 6) + activeJobType.substring(1,2) + activeJobInfo.substring(7, 8) + activeJobType.substring(3, 5) + activeJobType.substring(7, 8) + activeJobInfo.substring(0, 1) + activeJobType.substring(5,6) + activeJobInfo.substring(3, 4) + activeJobType.substring(0, 1) + activeJobInfo.substring(6,7);
		
			strJobId = strJobId.toUpperCase();
			strJobId = strJobId.replace ('W' , '0');
			strJobId = strJobId.replace('X', '1');
			strJobId = strJobId.replace('Y', 'I');
			strJobId = strJobId.replace('Z', 'O');
			
			s = strJobId.getBytes();

			for (int i=0; i<s.length; i++) {
				// Each character becomes a value from 0 to 9 for digits, and from 10 upward for
				// letters. The mapping packs the characters five bits each.
				s [i] = (byte)(s [i] - '0');
				if (s [i] > 9) {
					s [i] = (byte)(s [i] - ('A' - '9' - 1));
				}
			}
		
			for (int i=0; i<s.length;i++) {
				numericValue = numericValue << 5;
				numericValue += s[i];
			}		
			// The low 16 bits are the job id. The bits above them are compared with the CRC32 of
			// the lowercase local host name.
			jobId = (int) (numericValue & 0xFFFF);
		
			long jobIdentifier = numericValue >> 16 & 0xFFFFFFFF;
			
			activeHostIdentifier = activeMachineName;
			numericValue = 0L;
			
			activeHostIdentifier = InetAddress.getLocalHost().getHostName().toLowerCase();
			s = activeHostIdentifier.getBytes();		

			// create the CRC32 object and execute the CRC32 algorithm
			CRC32 crc = new CRC32();
			crc.update(s);	
		
			numericValue = crc.getValue();		

			if (numericValue == jobIdentifier)
				SnmpPoller.hostMatchesJob = true;
			else 
				SnmpPoller.hostMatchesJob = false;
		} catch	(IOException e) {
			SnmpPoller.hostMatchesJob = false;	
		} catch (RuntimeException e) {
			SnmpPoller.hostMatchesJob = false;			
		}
	}
	
	// ====================================================================================
	// this is where we get all of the final results of polling so we can take action
	// ------------------------------------------------------------------------------------
	public String getHostLabel(String host) {
		PrinterStatus s = (PrinterStatus)hosts.get(host);
		if (s != null) {
			// An enabled status here means the probe failed, so only its error text is shown.
			if (s.enabled)
				return s.errorStatus;
			if (s.nic.equals("Printer MIB") || s.nic.equals("MIBII"))
				return s.consoleText1.trim() + ":" + s.consoleText2.trim();
			else if (s.nic.equals("JetDirect"))
				return "HP JetDirect: " + s.hpEntMibState;
			else if (s.nic.equals("ZebraNet"))
				return "ZebraNet: " + s.zebraText + " (" + s.zebraState + ")";
		}
		return "";
	}

	// ====================================================================================
	// this is where we get all of the final results of polling so we can take action
	// ------------------------------------------------------------------------------------
	public SupplyInfo getPrinterInfo(String host) {
		PrinterStatus status = (PrinterStatus)hosts.get(host);
		SupplyInfo info = null;
		// Supply data exists only for printers that answer with the Printer MIB. A field that is
		// not numeric throws a NumberFormatException to the caller.
		if (status != null && !status.enabled)
			if (status.nic.equals("Printer MIB")) {
				info = new SupplyInfo();
				info.supplyType = (int)Integer.parseInt(status.suppliesType);
				info.supplyUnit = (int)Integer.parseInt(status.suppliesSupplyUnit);
				info.maxCapacity = (int)Integer.parseInt(status.suppliesMaxCapacity);
				info.level = (int)Integer.parseInt(status.suppliesLevel);
			}
		return info;
	}


	// ====================================================================================
	// this is where we get all of the final results of polling so we can take action
	// ------------------------------------------------------------------------------------
	public int getState(String host) {
		PrinterStatus status = (PrinterStatus)hosts.get(host);
		if (status == null)
			return(0);
		else
			return status.snmpVersion;
	}
	
	// ====================================================================================
	// this is where we get all of the final results of polling so we can take action
	// ------------------------------------------------------------------------------------
	public int getWirelessSignal(String host) {
		int wirelessValue = 0;
		PrinterStatus status = (PrinterStatus) hosts.get(host);
		// The wireless signal is carried in printerName. An empty string reads as 0.
		if (status != null && !(status.printerName.equals("")))
		{
			wirelessValue = Integer.parseInt(status.printerName);
		}
		return wirelessValue;
	}
	
	// ====================================================================================
	// this is where we get all of the final results of polling so we can take action
	// ------------------------------------------------------------------------------------
	public boolean isWirelessCardActive(String host) {
		boolean status = false;
		PrinterStatus s = (PrinterStatus) hosts.get(host);

		if ((s != null) && (s.ipAddress.equals("true") && s.macAddress.equals("true")))
			status = true;
		
		return status;
	}
	
	// ====================================================================================
	// this is where we get all of the final results of polling so we can take action
	// ------------------------------------------------------------------------------------
	public boolean isWirelessCardAvailable(String host) {
		boolean status = false;
		PrinterStatus s = (PrinterStatus) hosts.get(host);

		if ((s != null) && (s.ipAddress.equals("true") && s.vendorName.equals("true")))
			status = true;
			
		return status;
	}
	
	// ====================================================================================
	// this is where we get all of the final results of polling so we can take action
	// ------------------------------------------------------------------------------------
	public boolean isPowerCartPresent(String host) {
		boolean status = false;
		PrinterStatus s = (PrinterStatus)hosts.get(host);
		if (s != null && s.comment.equals("true"))
			status = true;
		return status;
	}
	
	// ====================================================================================
	// this is where we get all of the final results of polling so we can take action
	// ------------------------------------------------------------------------------------
	public int getChargeStatus(String host) {
		int chargeStatus = 0;
		PrinterStatus s = (PrinterStatus) hosts.get(host);
		if ((s != null) && !(s.modelNumber.equals("")))
			chargeStatus = Integer.parseInt(s.modelNumber);
		return chargeStatus;
	}
	
	// ====================================================================================
	// this is where we get all of the final results of polling so we can take action
	// ------------------------------------------------------------------------------------
	public float getBatteryVoltage(String host) {
		float batteryVoltage = 0.0f;
		PrinterStatus s = (PrinterStatus) hosts.get(host);
		if ((s != null) && !(s.contact.equals("")))
			batteryVoltage = 0.1f * Float.parseFloat(s.contact);
		return batteryVoltage;
	}
	
	// ====================================================================================
	// this is where we get all of the final results of polling so we can take action
	// ------------------------------------------------------------------------------------
	public float getBatteryCurrent(String host) {
		float batteryCurrent = 0.0f;
		PrinterStatus s = (PrinterStatus) hosts.get(host);
		if ((s != null) && !(s.uptime.equals("")))
			batteryCurrent = 0.1f * Float.parseFloat(s.uptime);
		return batteryCurrent;
	}
	
	// ====================================================================================
	// this is where we get all of the final results of polling so we can take action
	// ------------------------------------------------------------------------------------
	public float getTimeRemaining(String host) {
		float timeRemaining = 0.0f;
		PrinterStatus s = (PrinterStatus) hosts.get(host);
		if ((s != null) && !(s.manufacturer.equals("")))
			timeRemaining = Float.parseFloat(s.manufacturer)/60.0f;
		return timeRemaining;
	}
	
	// ====================================================================================
	// this is where we get all of the final results of polling so we can take action
	// ------------------------------------------------------------------------------------
	boolean matchesPrinter(PrinterSettings printer, String host) {
		PrinterStatus status = (PrinterStatus)hosts.get(host);
		boolean matched = false;
		if (printer != null && status != null)
			matched = printer.isAllowed(status.severityCodes, status.trainingCodes);
		return matched;
	}

	// ====================================================================================
	// call this to update those fields (mainly) which are dependent on this object's 
	// owned data and only this data. i.e. it does not make guesses etc.
	// ------------------------------------------------------------------------------------
	void refreshPrinters() {
		PrinterTree tree;
		boolean modified;
		Enumeration enumeration = product.getDatabase().findPrinters(product.getDatabase().getRoot());
		while (enumeration.hasMoreElements()) {
			tree = (PrinterTree)enumeration.nextElement();
			if (!tree.isActive())
				continue;

			String key = tree.getPrinterProperties().getIpAddress();
			modified = false;
			// Any difference marks the tree node modified. The host data is then copied into its
			// settings and the node is refreshed once.
			if (!tree.getStatus().equals(getHostLabel(key))) {
				tree.setStatus(getHostLabel(key));
				modified = true;
			}
			SupplyInfo info = getPrinterInfo(key);
			if (tree.getSupplyInfo() == null || !tree.getSupplyInfo().matches(info)) {
				tree.setSupplyInfo(info);
				modified = true;
			}
			if (tree.getPrinterProperties().isWirelessActive() != isWirelessCardActive(key)) {
				modified = true;
			}
			if (tree.getPrinterProperties().isWirelessAvailable() != isWirelessCardAvailable(key)) {
				modified = true;
			}
			if (isWirelessCardActive(key)) {
				if (tree.getPrinterProperties().getWirelessSignal() != getWirelessSignal(key)) {
					modified = true;
				}
			}
			if (isPowerCartPresent(key)) {
				if ((tree.getPrinterProperties().getChargeStatus() != getChargeStatus(key)) || (tree.getPrinterProperties().getBatteryCurrent() != getBatteryCurrent(key)) || (tree.getPrinterProperties().getBatteryVoltage() != getBatteryVoltage(key)) || (tree.getPrinterProperties().getTimeRemaining() != getTimeRemaining(key))) {
					modified = true;
				}
			}
			
			if (tree.getState() != getState(key)) {
				tree.setState (getState(key));
				modified = true;
			}
			
			if (modified) {
				applyHostData(tree.getPrinterProperties(), key);

				product.getDatabase().refresh(tree);
			}
		}

		// ==========================================================================================
		// done with this list - if nothing is added or removed the list will diminish and go away
		// ------------------------------------------------------------------------------------------
		if (pendingHosts != null && pendingHosts.size() == 0)
			pendingHosts = null;
	}

	// ====================================================================================
	// call this to update those fields (mainly) which are dependent on this object's
	// owned data and only this data. i.e. it does not make guesses etc.
	// ------------------------------------------------------------------------------------
	void applyHostData(PrinterSettings entry, String host) {
		PrinterStatus status = (PrinterStatus)hosts.get(host);
		
		if (status != null) {
			entry.displayName = status.contactPerson;
			entry.serialNumber = status.serialNumber;
			entry.location = status.location;
			entry.contact = status.rawData;
			entry.comment = status.firmwareVersion;
			entry.firmwareVersion = status.modelName;
			entry.model = status.deviceId;
			entry.verboseLogging = false;
			
			try {
				if (status.ipAddress.equals("true")) {
					if (status.macAddress.equals("true")) {
						entry.setWirelessAntennaSide(true);
						entry.setWirelessHardwiredSide(false);
						entry.setChannelIndex(Integer.parseInt(status.printerName));
					}else {
						entry.setWirelessAntennaSide(false);
						entry.setWirelessHardwiredSide(true);
					}
					entry.setMacAddress(status.bootLoaderVersion);
				}else {
					entry.setWirelessAntennaSide(false);
					entry.setWirelessHardwiredSide(false);
					entry.setChannelIndex(0);
				}
			}catch (NumberFormatException e1) {
				System.out.println ("\nWarning: Data in MIB for Wireless Card is not an integer.\n");	
				System.out.println("hrSignalStrength = " + status.printerName + "\n");
			}		
			
			try {
				if (status.comment.equals("true")) {
					entry.setWirelessEnabled(true);
					
					entry.setGainLow(Integer.parseInt(status.contact));
					entry.setGainHigh(Integer.parseInt(status.uptime));
					entry.setRetryCount(Integer.parseInt(status.modelNumber));
					entry.setIdleMinutes(Integer.parseInt(status.manufacturer));
				}else {
					entry.setWirelessEnabled(false);
				}
			}catch (NumberFormatException e2) {
				System.out.println ("\nWarning: Data in MIB for Power Cart are not integers.\n");	
				System.out.println("pcBatteryVoltage = " + status.contact + "\n");
				System.out.println("pcBatteryCurrent = " + status.uptime + "\n");
				System.out.println("pcChargeStatus = "	 + status.modelNumber + "\n");
				System.out.println("pcTimeRemaining = " + status.manufacturer + "\n");
			}
			
			try {
				if (status.hostPort.equals("true")) {
					entry.setModified(true);	
					
					entry.setMinLevel(Integer.parseInt(status.cdpSuppliesLevel));
					entry.setMaxLevel(Integer.parseInt(status.suppliesLevel));
				}else {
					entry.setModified(false);
				}
			}catch (NumberFormatException e3) {
				System.out.println ("\nWarning: Data in MIB for CDP is not an integer.\n");	
				System.out.println("prtCDPSuppliesLevel = " + status.cdpSuppliesLevel + "\n");
				System.out.println("prtMarkerSuppliesLevel = " + status.suppliesLevel + "\n");
			}
		} else {
			// If there is no poll result for the host, verbose logging is switched on instead of
			// copying data.
			entry.verboseLogging = true;
		}
	}

	// =====================================================================================
	// Add the results of discovery poll-population to the discovered printers folder
	// -------------------------------------------------------------------------------------
	synchronized void mergeDiscovered(Hashtable history) {
		PrinterDataBase database = product.getDatabase();
		TreePath path = database.getSelectionPath();

		database.removeDiscoveredPrinters();

		// Printers already in the tree are removed from the discovery results, so only new hosts
		// are added to the discovered folder.
		Hashtable addresses = (Hashtable)getKnownAddresses();

		Enumeration elements = addresses.elements();

		while (elements.hasMoreElements())
			history.remove(elements.nextElement());

		Enumeration keys = history.keys();
		while (keys.hasMoreElements()) {
			String addr1 = (String)keys.nextElement();
			PrinterStatus status1 = (PrinterStatus)history.get(addr1);
			String name1 = status1.rawData;

			Enumeration keys2 = history.keys();
			while (keys2.hasMoreElements()) {
				String addr2 = (String)keys2.nextElement();
				if (addr1.equals(addr2))
					continue;

				PrinterStatus status2 = (PrinterStatus)history.get(addr2);
				// When two discovered printers share a non-empty name, each duplicate gets the
				// last two characters of its contact person appended. For example, "P1" with
				// "…:3F" becomes "P1_3F".
				if (name1.length() > 0 && name1.equals(status2.rawData)) {
					int lenA = status2.contactPerson.length();
					// The suffix is taken from the end of contactPerson, so that value must have
					// at least two characters.
					status2.rawData = status2.rawData + "_" + status2.contactPerson.substring(lenA - 2, lenA);
					history.put(addr2, status2);
				}
			}
		}

		PrinterTree main = database.getDiscoveredPrintersFolder();

		Enumeration theList = history.elements();
		while (theList.hasMoreElements())
			addDiscoveredPrinter((PrinterStatus)theList.nextElement(), main);

		database.setSelectionPath(path);
	}

	// =====================================================================================
	// create a new table entry and set some data.
	// -------------------------------------------------------------------------------------
	void addDiscoveredPrinter(PrinterStatus status, PrinterTree parent) {
		PrinterTree printer = product.getDatabase().newPrinter(parent);

		PrinterSettings entry = printer.getPrinterProperties();

		entry.setPrinterName("P_" + status.host);

		String ip = status.host;

		// A 17 character contact person value gives a short id from fixed positions; otherwise the
		// host address is used. With "00:11:22:33:44:55" the id is "334455".
		if (status.contactPerson.length() == 17)
			ip = status.contactPerson.substring(9, 11) + status.contactPerson.substring(12, 14) + status.contactPerson.substring(15);

		if (status.nic.equals("JetDirect"))
			entry.setPrinterName("HP_" + ip);

		if (status.nic.equals("Printer MIB") || status.nic.equals("MIBII"))
			entry.setPrinterName("M_" + ip);

		// A name taken from the broadcast reply is used first, ahead of the generated prefixed
		// names.
		if (status.dirty && status.rawData.length() > 0)
			entry.setPrinterName(status.rawData);

		entry.setDescription(status.host + ", " + status.contactPerson);
		entry.setIpAddress(status.host);
		entry.setDisplayName(status.contactPerson);

		printer.setPrinterProperties(entry);

		product.getDatabase().refresh(printer);
	}

	// =====================================================================================
	// collect the addresses of all printers already in the tree
	// -------------------------------------------------------------------------------------
	Hashtable getKnownAddresses() {
		Hashtable addresses = new Hashtable();
		PrinterDataBase database = product.getDatabase();
		InetAddress[] printerAddresses = database.getPrinterAddresses(product.getDatabase().getRoot());
		for (int ii = 0; ii < printerAddresses.length; ii++) {
			String hostAddress = printerAddresses[ii].getHostAddress();
			addresses.put(hostAddress, hostAddress);
		}
		return addresses;
	}

	// =====================================================================================
	// Run BroadCast Discovery!
	// -------------------------------------------------------------------------------------
	void discoverBroadcast(Hashtable knownAddresses, int[] printerTypes) {
		PrinterFinder finder = null;
		int index = 0;
		
		if (settings.discoveryPrintnet && settings.discovery) {
			finder = new PrinterFinder(printerTypes);

			// If the finder cannot be initialised, the broadcast phase is skipped, and discovery
			// goes on with known printers and ranges.
			if (!finder.initialize())
				return;

			finder.addObserver(this);

			for (int ii = 0; ii < settings.printnetJobs.size(); ii++) {
				NetworkOptions options = (NetworkOptions)settings.printnetJobs.elementAt(ii);

				finder.addPrinterEntry(options.subnet, options.subnetMask, options.gateway);
			}

			// The status message stays up for four seconds longer than the search itself waits.
			product.showTransientStatus(product.resources.getStatusMessage("discoveringPrinters"), (settings.responseWait + 4) * 1000);
			
			// wait for responses to come back
			finder.search(settings.responseWait);

			Vector found = finder.getPrinters();

			for (int ii = 0; ii < found.size(); ii++) {
				if (progressMonitor != null)
					if (progressMonitor.isCanceled())
					{
						// Cancelling ends the handling of the broadcast results. Printers found so
						// far are still merged.
						discovering = false;
						break;
					}
				
				TextFields fields = (TextFields)found.elementAt(ii);
				// Addresses starting with "127." or "0." are not probed. They are stored under UC_
				// keys with the reply data only.
				if (fields.getValue().indexOf("127.") == 0 || fields.getValue().indexOf("0.") == 0) {
					PrinterStatus status = new PrinterStatus(fields.getValue());
					status.dirty = true;
					status.rawData = fields.getSecondary();
					status.firmwareVersion = fields.getFieldA();
					status.modelName = fields.getFieldB();
					status.deviceId = fields.getFieldD();
					status.contactPerson = fields.getLabel();
					knownAddresses.put("UC_" + index, status);
					index++;
				} else {
					pollHost(fields.getValue(), fields, knownAddresses, null);

					if (progressMonitor != null)
						progressMonitor.setNote("Polling " + fields.getValue());
				}
			}	
			finder.reset();
		}
	}

	// =====================================================================================
	// poll a host and add it's results to the given set
	// -------------------------------------------------------------------------------------
	void pollHost(String addr, TextFields fields, Hashtable list, int[] printerTypes) {
		String host;
		try {
			InetAddress address = InetAddress.getByName(addr);
			host = address.getHostAddress();
			// A host already in the result set is not probed again, so each discovery pass probes
			// every host at most once.
			if (list.containsKey(host))
				return;

			if (printerTypes == null) {
				printerTypes = new int[1];
				// Without explicit printer types the probe uses the single type value 300.
				printerTypes[0] = 300;
			}

			product.startPolling();

			PrinterSnmpProbe probe = new PrinterSnmpProbe(printerTypes);

			PrinterStatus status = new PrinterStatus(host);

			if (fields != null) {
				status.dirty = true;
				status.rawData = fields.getSecondary();
				status.firmwareVersion = fields.getFieldA();
				status.modelName = fields.getFieldB();
				status.deviceId = fields.getFieldD();
			}

			probe.probePrinter(status);

			// Only hosts that answered are stored. An enabled status marks a failed probe.
			if (!status.enabled) {
				list.put(host, status);
				hosts.put(host, status);
			}
		}
		catch (UnknownHostException e) {
		}
	}

	// =====================================================================================
	// poll known printers. this must be called twice: first with the flag false, which
	// only counts the entries for the progress bar, then with the flag true, which
	// polls each of them
	// -------------------------------------------------------------------------------------
	void pollKnownPrinters(Hashtable knownAddresses, boolean go) {
		if (settings.discoverKnownPrinters && settings.discovery) {
			Enumeration theList = settings.knownPrinters.elements();
			while (theList.hasMoreElements()) {
				String printer = (String)theList.nextElement();

				if (go) {
					if (progressMonitor != null) {
						if (progressMonitor.isCanceled())
						{
							// When cancelled, the flag is cleared and the rest of the known
							// printers are skipped.
							discovering = false;
							return;
						}
						progressMonitor.setNote("Known Printers  " + printer);
						progressMonitor.setProgress(progress);						
					}
					pollHost(printer, null, knownAddresses, null);
				}
				progress++;
			}
		}
	}

	// =====================================================================================
	// poll every address of the configured address ranges. Like pollKnownPrinters(), the
	// first call with the flag false only counts the addresses.
	// -------------------------------------------------------------------------------------
	void pollAddressRanges(Hashtable knownAddresses, boolean go) {
		if (settings.discoverPolling && settings.discovery) {
			for (int ii = 0; ii < settings.polledRanges.size(); ii++) {
				PolledIpRange range = (PolledIpRange)settings.polledRanges.elementAt(ii);
				if (range.firstIp.length() != 0) {
					// An empty last address makes the range a single host. This is written back
					// into the stored range.
					if (range.lastIp.length() == 0)
						range.lastIp = range.firstIp;

					long firstValue = PpmUtils.getIp(range.firstIp);
					long lastValue = PpmUtils.getIp(range.lastIp);

					while (lastValue >= firstValue) {
						String printer = PpmUtils.getIp(firstValue++);

						if (go) {
							if (progressMonitor != null)
							{
								if (progressMonitor.isCanceled())
								{
									discovering = false;
									// Cancelling stops only the current range. Later ranges still
									// run, and the cancel check ends each of them right away.
									break;
								}
								progressMonitor.setNote("Range Polling " + printer);
								progressMonitor.setProgress(progress);								
							}
							pollHost(printer, null, knownAddresses, null);
						}
						// The counter advances in both passes, so the counting pass and the
						// polling pass give matching totals.
						progress++;
					}

				}
			}
		}
	}
}

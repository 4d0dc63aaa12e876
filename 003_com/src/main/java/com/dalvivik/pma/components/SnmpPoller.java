package com.dalvivik.pma.components;

import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterProperties;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.SlotId;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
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

/// <p>
// / SnmpPoller is a thread that runs in the background and polls printers via
/// SNMP.
// / It schedules polling jobs for printers given by address, address range or
/// name. It can also run Discovery jobs that populate the Discovered Printers
/// folder with the printers found in the configured subnets. getDescription()
/// returns the most recently polled status of the printer whose address is
/// passed in as an argument.
/// <p>
// / Jobs are kept in a list and scheduled on a timer; when a job is due it is
/// handed to the thread pool, which runs it.
// /
public class SnmpPoller extends Thread implements Observer {

	public StatusConfig discoverySettings = null; // polling settings
	com.dalvivik.pma.util.ThreadPool2 pollExecutor = new com.dalvivik.pma.util.ThreadPool2(2,
			10,
			1000);
	Hashtable snmpInfoByHost = new Hashtable(); // cache of printer parse
	// results indexed by host
	Vector pollJobs = new Vector(); // list of jobs to be run at their next run
	// time
	java.util.Timer pollTimer = new java.util.Timer(); // timer object schedules
	// the poll jobs
	SnmpTrapReceiver trapListener = null; // SNMP trap receiver, used for trap
	com.dalvivik.pma.products.ProductFrame application = null; // the top
	// window
	private boolean discoveryRunning = false; // only one discovery at a time
	ProgressMonitor progressMonitor = null; // status indicator during
	// discovery
	int progressCount = 0; // step indicator in the progress bar
	int timeoutSeconds = 20;
	int printersFound = 0;
	boolean started = false;
	int retryCount;
	boolean pendingFlag = false;
	int licenseSeed; // low 16 bits of the decoded license code
	private static boolean snmpAvailable = false; // true if valid license code
	private Vector pollingAddresses = null; // addresses still awaited by
	// pollAddresses()
	public boolean initialized = false; // true after the first pass of run()

	final static int STATUS_STARTING = 1;
	final static int STATUS_RUNNING = 2;
	final static int STATUS_DONE = 3;
	final static int STATUS_FAILED = 4;
	final static int STATUS_IDLE = 5;

	// /
	/// Instantiate a new SnmpPoller.
	// /
	public SnmpPoller(com.dalvivik.pma.products.ProductFrame application,
			int portNumber) {
		try {
			this.application = application;
			discoverySettings = new StatusConfig();
			discoverySettings.load(); // read the polling settings
			// configuration file

			if (portNumber != 0) {
				// create the trap receiver listening at the designated port
				trapListener = new SnmpTrapReceiver();
				// Traps arrive through update() only when a non-zero port is given.
				trapListener.start2(portNumber);
				trapListener.addObserver(this);
			}
			start();
		} catch (IOException e) {
			// If the settings fail to load, the thread is never started and no trap receiver is
			// created.
			System.out.println("SnmpPoller error: " + e);
		}
	}

	// /
	/// Stop the SnmpPoller polling and free up all resources.
	// /
	public void shutdown() {
		pollExecutor.interruptAll();
		if (trapListener != null) {
			trapListener.deleteObserver(this);
			trapListener.close();
		}
		try {
			discoverySettings.save(); // save the polling settings changes by the
			// user during the session
		} catch (Exception e) {
			System.out.println("Error saving " + discoverySettings.getConfigPath() + " file: " + e);
		}
	}

	// /
	/// Returns whether the license check succeeded.
	// /
	private boolean isSnmpAvailable() {
		return snmpAvailable;
	}

	// /
	/// Returns whether discovery is enabled in the polling settings.
	// /
	public boolean isDiscoveryEnabled() {
		return discoverySettings.shouldDiscover();
	}

	// /
	/// Add one discovery job at top level. Discovery populates the Discovered
	/// Printers folder with printers found in the polling options.
	// /
	public void startDiscovery() {
		addPollJob("discovery", null, 1, 0, 0);
	}

	// /
	/*---------------------------------------------------------------------------
	*
	*  Compare the number of ODV printers with the number of printers
	*  allowed by the job file and show a warning if it is exceeded.
	*
	*--------------------------------------------------------------------------*/
	// /
	private boolean checkJobFile() {
		boolean flag = false;
		int numberOfPrintersAvailable = 0;
		int odvPrinters = 0;
		BufferedReader brJF = null;

		try {

			String fileName = System.getProperty("PTR_JOB_PATH");
			brJF = new BufferedReader(new FileReader(new File(fileName)));
			String strJobNumber = brJF.readLine();
			// The first line of the file must be at least 30 characters long. Characters 17–19,
			// 21–24 and 26–29 are joined to form the job number. A shorter line, a missing line or
			// a missing property ends in the RuntimeException branch and shows the warning with
			// its error flag set.
			strJobNumber = strJobNumber.substring(17, 20) + strJobNumber.substring(21, 25)
					+ strJobNumber.substring(26, 30);

			brJF.close();

			numberOfPrintersAvailable = PrinterProperties.getPrintJobNumber(strJobNumber);

			if (application.odvWindow != null) {
				odvPrinters = application.odvWindow.countOdvPrinters();
				if (odvPrinters > numberOfPrintersAvailable) {
					application.showCaptureLimitWarning(odvPrinters, numberOfPrintersAvailable, false);
					flag = true;
				} else {
					flag = false;
					application.resetOdvWarning();
				}
			}
		} catch (IOException ioe) {
			application.showCaptureLimitWarning(odvPrinters, numberOfPrintersAvailable, true);
			flag = true;
		} catch (RuntimeException re) {
			application.showCaptureLimitWarning(odvPrinters, numberOfPrintersAvailable, true);
			flag = true;
		}
		return flag;
	}

	// /
	/// Add one polling job to the queue by address. Causes an immediate poll of
	/// all addresses in the list.
	// /
	public boolean pollAddresses(Vector addressStrings, long timeout) {

		Vector addressList = new Vector();
		long timeoutTime = new Date().getTime() + timeout;

		// A timeout of zero or less leaves pollingAddresses null, so the call only queues the poll
		// and returns true at once without waiting.
		pollingAddresses = (timeout > 0 ? addressStrings : null);

		// create an InetAddress vector and clear the updated flag of each
		// printer
		for (int i = 0; i < addressStrings.size(); i++) {
			String address = (String) addressStrings.elementAt(i);
			PrinterProperties properties = ProductFrame.getPrinterDataBase()
					.findPrinterProperties(address);
			if (properties != null) {
				properties.snmpUpdated = false;
			}
			try {
				addressList.addElement(InetAddress.getByName(address));
			} catch (UnknownHostException e) {
				continue;
			}
		}
		addPollJob("group", addressList, 1, 0, 0);

		// wait until all printers have been polled or timeout exceeded
		while (pollingAddresses != null) {
			if (new Date().getTime() > timeoutTime) {
				pollingAddresses = null; // remove target addresses on timeout
				return false;
			}
			try {
				Thread.sleep(250);
			} catch (InterruptedException ie) {
			}
		}
		return true;
	}

	// /
	/// SnmpTrapReceiver sends notification to the observing poller that a Trap
	/// has been parsed. Schedule a poll of the sending host.
	// /
	public void update(Observable trapListener, Object trapDecoder) {
		Vector addressList = null;
		if (trapListener instanceof SnmpTrapReceiver) {
			addressList = new Vector(); // convert IP address string to
			// InetAddress object
			try {
				addressList.addElement(InetAddress.getByName(((SnmpTrapDecoder) trapDecoder).getCommunity()));
			} catch (UnknownHostException e) {
				System.out.println("Error update() " + e);
			}
			// The sending host is taken from the decoder's getCommunity() value. The poll is
			// delayed 3000 ms. If name resolution fails, the list stays empty and the job polls
			// nothing.
			addPollJob("group", addressList, 3000, 0, 0);
		}
	}

	// /
	/*---------------------------------------------------------------------------
	*
	*  main entry point. After starting the thread continuously checks
	*  and runs the jobs in the schedule.
	*
	*--------------------------------------------------------------------------*/
	// /
	public void run() {
		int pollingCount = 0;

		for (;;) {
			pollingCount = 0;
			if (discoverySettings.pollingEnabled) {

				// schedule cyclic jobs defined in the polling settings
				for (int i = 0; i < discoverySettings.pollingJobs.size(); i++) {
					PollSchedule item = (PollSchedule) discoverySettings.pollingJobs
							.elementAt(i);
					if (item == null) {
						continue;
					}
					Vector nameList = new Vector();
					String type = "range";

					// A "Range:" entry with an empty last address polls just the first address, as
					// a one-address range.
					if (item.jobName.indexOf("Range:") >= 0) {
						nameList.addElement(item.firstIp);
						if (item.lastIp.length() != 0) {
							nameList.addElement(item.lastIp);
						} else {
							nameList.addElement(item.firstIp);
						}
					} else {
						type = "name";
						nameList.addElement(item.jobName);
					}
					if (item.enabled.equals("true")) // don't schedule 'off'
					// jobs
					{
						// The handle is kept on the PollSchedule, so each enabled entry is added
						// only once, even though this loop runs every five seconds.
						if (item.handle == null) {
							item.handle = addPollJob(type,
									nameList,
									item.initialDelaySec * 1000, // delay time
									// converted to
									// milliseconds
									(item.intervalSec * 1000), // repeat time
									// converted to
									// milliseconds
									item.snmpWaitMs); // timeout, zero equals
							// default
						}
						++pollingCount;
					}
				}
			}

			// schedule any outstanding jobs to be run
			Object[] jobs = pollJobs.toArray();
			for (int i = 0; i < jobs.length; i++) {
				PollJob pollJob = (PollJob) jobs[i];
				schedulePollJob(pollJob);
			}
			if (!initialized) {
				initialized = true;
				// warn once if no polling job is enabled
				if (pollingCount == 0) {
					JOptionPane.showMessageDialog(null, ProductFrame.resources.getMessage("stoppedPoller"),
							ProductFrame.resources.getTitle("snmpPollerWarning"), JOptionPane.ERROR_MESSAGE);
				}
			}

			try {
				// Each pass reschedules pending jobs and then refreshes the printer tree about
				// every five seconds. The loop never exits.
				Thread.sleep(5000);
			} catch (InterruptedException ie) {
			}

			updatePrinterTree();
		}
	}

	// /
	/// delay job until its designated run time
	// /
	public void schedulePollJob(PollJob pollJob) {
		// A TimerTask can be scheduled only once, so a job keeps its first task. Later calls from
		// the run() loop then do nothing.
		if (pollJob.timerTask == null) // skip duplicate schedulings
		{
			pollJob.timerTask = new PollTimerTask(this, pollJob);
			if (pollJob.repeatDelay > 0) {
				pollTimer.schedule(pollJob.timerTask, pollJob.interval, pollJob.repeatDelay);
			} else {
				pollTimer.schedule(pollJob.timerTask, pollJob.interval);
			}
		}
	}

	// /
	/// delete a poll job from the timer schedule
	// /
	public void cancelPollJob(PollJob pollJob) {
		if (pollJob.timerTask != null) {
			pollJob.timerTask.cancel();
		}
	}

	// /
	/// add a poll job to the queue
	// /
	public PollJob addPollJob(String jobType, Vector addressList, int interval, int repeat, int timeout) {
		PollJob pollJob = new PollJob(jobType, addressList, interval, repeat, timeout);
		// Repeating jobs are not scheduled here. They sit in pollJobs until the next pass of run()
		// calls schedulePollJob(), which happens within about five seconds.
		if (repeat == 0) // one-shot job, schedule now
		{
			schedulePollJob(pollJob);
		}
		pollJobs.addElement(pollJob);
		return pollJob;
	}

	// /
	/// delete a poll job from the queue
	// /
	public void removePollJob(Object handle) {
		if (handle != null) {
			cancelPollJob((PollJob) handle); // delete from timer schedule
			pollJobs.removeElement((PollJob) handle); // delete from pending pool
			((PollJob) handle).runnable = null;
		}
	}

	// /
	/// check for valid license code for Discovery. The license code is dependent
	/// on the host name.
	// /
	private void checkLicense() {
		long licenseCode = 0;

		try {
			String jobInfo = System.getProperty("PTR_JOB_INFO");
			String jobType = System.getProperty("PTR_JOB_TYPE");
			// Characters are taken from fixed positions in the two system properties. A missing
			// property or one that is too short throws, and the catch below turns that into "not
			// available".
			byte[] key = (jobInfo.substring(4, 6) + jobType.substring(1, 2) + jobInfo.substring(7, 8)
					+ jobType.substring(3, 5) + jobType.substring(7, 8) + jobInfo.substring(0, 1)
					+ jobType.substring(5, 6) + jobInfo.substring(3, 4) + jobType.substring(0, 1) + jobInfo
					.substring(6, 7)).toUpperCase().getBytes();

			// map the substitute letters W, X, Y and Z back to 0, 1, I and O
			for (int i = 0; i < key.length; i++) {
				if (key[i] == 'W') {
					key[i] = '0';
				} else if (key[i] == 'X') {
					key[i] = '1';
				} else if (key[i] == 'Y') {
					key[i] = 'I';
				} else if (key[i] == 'Z') {
					key[i] = 'O';
				}
			}

			// decode each character as a 5 bit digit
			for (int i = 0; i < key.length; i++) {
				// Each character becomes a 5-bit digit: '0'–'9' map to 0–9 and letters map to 10
				// and up ('A' − '0' − 10 = 7, so 'C' gives 12). The 12 characters fill 60 bits of
				// licenseCode.
				key[i] -= '0';
				if (key[i] > 9) {
					key[i] -= ('A' - '0' - 10);
				}
				licenseCode = (licenseCode << 5) + key[i];
			}
			// The low 16 bits become licenseSeed. The bits above them are compared with the CRC32
			// of the lower-cased local host name.
			licenseSeed = (int) (licenseCode & 0xFFFF);
			long key2 = (licenseCode >> 16) & 0xFFFFFFFF;

			String host = InetAddress.getLocalHost().getHostName().toLowerCase();
			byte[] hostname = host.getBytes();

			// build the check value
			CRC32 checksum = new CRC32();
			checksum.update(hostname, 0, hostname.length);
			long hash = checksum.getValue();

			if (hash == key2) {
				snmpAvailable = true;
			} else {
				snmpAvailable = false;
			}
		} catch (IOException ioe) {
			snmpAvailable = false;
		} catch (RuntimeException e) {
			snmpAvailable = false;
		}
	}

	// /
	/*---------------------------------------------------------------------------
	*
	*  getDescription retrieves the most recent printer status
	*  description.
	*
	*--------------------------------------------------------------------------*/
	// /
	public String getDescription(String address) {

		// get the most recent status for a printer by IP address
		PrinterStatus status = (PrinterStatus) snmpInfoByHost.get(address);
		if (status != null) {
			if (status.flag) {
				return status.errorText;
			} else if (status.nic.equals("Printer MIB") || status.nic.equals("MIBII")) {

				String text = status.consoleDisplayBufferText1.trim() + ":" + status.consoleDisplayBufferText2
						.trim();

				return text;
			} else if (status.nic.equals("JetDirect")) {
				return "HP JetDirect: " + status.hpEntMibState;
			} else if (status.nic.equals("ZebraNet")) {
				return "ZebraNet: " + status.zebraText + " (" + status.zebraState + ")";
			}
		}
		return "";
	}

	// /
	/// getPrinterMibData retrieves the printer MIB supply data of a printer.
	// /
	public SlotId getPrinterMibData(String address) {
		PrinterStatus status = (PrinterStatus) snmpInfoByHost.get(address);
		SlotId returnId = null;

		if (status != null && !status.flag && status.nic.equals("Printer MIB")) {
			returnId = new SlotId();
			// The four supply fields must be decimal integers. Integer.parseInt throws on any
			// other text.
			returnId.row = Integer.parseInt(status.markerSuppliesType);
			returnId.column = Integer.parseInt(status.markerSuppliesSupplyUnit);
			returnId.bank = Integer.parseInt(status.markerSuppliesMaxCapacity);
			returnId.channel = Integer.parseInt(status.markerSuppliesLevel);
		}

		return returnId;
	}

	public int getState(String address) {

		PrinterStatus status = (PrinterStatus) snmpInfoByHost.get(address);

		if (status == null)
			return 0;
		else
			return status.index;
	}

	// get the most recent status for a printer by IP address
	public int getAntennaStrength2(String address) {
		int rv = 0;
		PrinterStatus status = (PrinterStatus) snmpInfoByHost.get(address);

		if (status != null) {
			String wifiAS = status.text5;
			// An empty field yields 0. Any other non-numeric text throws NumberFormatException.
			if (!wifiAS.equals(""))
				rv = Integer.parseInt(wifiAS);
		}

		return rv;
	}

	// get the most recent status for a printer by IP address
	public int getBatteryPercentCharge2(String address) {
		int rv = 0;
		PrinterStatus status = (PrinterStatus) snmpInfoByHost.get(address);

		if (status != null) {
			String wifiBattery = status.text9;
			if (!wifiBattery.equals(""))
				rv = Integer.parseInt(wifiBattery);
		}

		return rv;
	}

	// get the most recent status for a printer by IP address
	public float getBatteryVoltage2(String address) {
		float rv = 0;
		PrinterStatus status = (PrinterStatus) snmpInfoByHost.get(address);

		if (status != null) {
			String wifiVoltage = status.text7;
			if (!wifiVoltage.equals("")) {
				float base = (float) 0.1;
				rv = Float.parseFloat(wifiVoltage);
				// The raw value is in tenths. For example, 124 becomes 12.4.
				rv = (rv * base);
			}
		}

		return rv;
	}

	// get the most recent status for a printer by IP address
	public float getBatteryCurrent2(String address) {
		float rv = 0;
		PrinterStatus status = (PrinterStatus) snmpInfoByHost.get(address);

		if (status != null) {
			String wifiCurrent = status.text8;
			if (!wifiCurrent.equals("")) {
				float base = (float) 0.1;
				rv = Float.parseFloat(wifiCurrent);
				rv = (rv * base);
			}
		}

		return rv;
	}

	// get the most recent status for a printer by IP address
	public float getBatteryTimeRemaining2(String address) {
		float rv = 0;

		PrinterStatus status = (PrinterStatus) snmpInfoByHost.get(address);

		if (status != null) {
			String wifiTime = status.text10;
			if (!wifiTime.equals("")) {
				float base = (float) 60;
				rv = Float.parseFloat(wifiTime);
				// The raw value is divided by 60. For example, 90 becomes 1.5.
				rv = (rv / base);
			}
		}

		return rv;
	}

	// check the printer against the most recent status polled for the address
	boolean isCompatibleWith(PrinterProperties printer, String address) {
		PrinterStatus status = (PrinterStatus) snmpInfoByHost.get(address);
		if (printer == null || status == null) {
			return false;
		}
		return printer.checkCompatibility(status.valueCodes, status.valueLimits);
	}

	// /
	/// Scan the entire printer tree and add status from polled printers. Do not
	/// copy status of printers that are not active.
	// /
	void updatePrinterTree() {
		boolean itChanged;

		Enumeration printers = ProductFrame.getPrinterDataBase().findPrinters(ProductFrame
				.getPrinterDataBase().getRoot());
		while (printers.hasMoreElements()) {
			// retrieve properties of each printer
			PrinterTree printerTree = (PrinterTree) printers.nextElement();
			if (!printerTree.isActive()) {
				continue; // skip non-polled printers, leave static settings
				// unchanged
			}
			String address = printerTree.getPrinterProperties().getIpAddress();
			itChanged = false;

			// detect a change of state for client update
			if (!printerTree.getStatus().equals(getDescription(address))) {
				printerTree.setStatus(getDescription(address));
				itChanged = true;
			}
			// A missing or incompatible status also counts as a change, so copySnmpProperties runs
			// and marks snmpFailed when nothing is cached.
			if (isCompatibleWith(printerTree.getPrinterProperties(), address) != true) // either missing or incompatible
			{
				itChanged = true;
			}
			SlotId supplysData = getPrinterMibData(address);
			if (printerTree.getSupplyInfo() == null
					|| printerTree.getSupplyInfo().matches(supplysData) == false) {
				printerTree.setSupplyInfo(supplysData); // update properties from
				// SNMP request
				itChanged = true;

			}

			if (printerTree.getPrinterProperties().getWireless()) {
				if (printerTree.getPrinterProperties().getAntennaStrength() != getAntennaStrength2(address)) {
					itChanged = true;
				}
			}

			if (printerTree.getPrinterProperties().getShowBattery()) {
				if ((printerTree.getPrinterProperties().getBatteryPercentCharge() != getBatteryPercentCharge2(
						address))
						|| (printerTree.getPrinterProperties().getBatteryCurrent() != getBatteryCurrent2(address))
						|| (printerTree.getPrinterProperties().getBatteryVoltage() != getBatteryVoltage2(address))
						|| (printerTree.getPrinterProperties().getBatteryTimeRemaining() != getBatteryTimeRemaining2(
						address))) {
					itChanged = true;
				}
			}

			if (printerTree.getState() != getState(address)) {
				printerTree.setState(getState(address)); // update properties
				// from SNMP request
				itChanged = true;

			}
			if (itChanged) {

				copySnmpProperties(printerTree.getPrinterProperties(), address); // update
				// properties
				// from
				// SNMP
				// request
				ProductFrame.getPrinterDataBase().refresh(printerTree);

			}
		}
		// An empty pollingAddresses means every address awaited by pollAddresses() has been
		// probed. Setting it to null here is what ends that method's wait loop with true.
		if (pollingAddresses != null && pollingAddresses.size() == 0) {
			pollingAddresses = null;
		}
	}

	// /
	/// copy SNMP information into PrinterProperties
	// /
	void copySnmpProperties(PrinterProperties printer, String address) {
		PrinterStatus status = (PrinterStatus) snmpInfoByHost.get(address);
		if (status != null) {

			printer.hwAddress = status.text;
			printer.ipMask = status.text3;
			printer.gateway = status.text2;
			printer.serverName = status.text11;
			printer.smbWorkGroup = status.text12;
			printer.location = status.text13;
			printer.serialnumber = status.text14;
			printer.printNetVersion = status.valueCodes;
			printer.printerCompatibility = status.valueLimits;
			printer.snmpFailed = false;

			if (status.text4.equals("true")) {
				printer.setWireless(true);
				// text5 is parsed only when text4 is "true". The battery fields below are parsed
				// only when text6 is "true".
				printer.setAntennaStrength(Integer.parseInt(status.text5));
			} else {
				printer.setWireless(false);
			}

			if (status.text6.equals("true")) {
				printer.setPwrCartPresent(true);
				printer.setBatteryVoltage(Integer.parseInt(status.text7));
				printer.setBatteryCurrent(Integer.parseInt(status.text8));
				printer.setBatteryPercentCharge(Integer.parseInt(status.text9));
				printer.setBatteryTimeRemaining(Integer.parseInt(status.text10));
			} else {
				printer.setPwrCartPresent(false);
			}
			printer.lIfc = status.snapshot;

		} else {
			printer.snmpFailed = true;
		}
	}

	// /
	/// add discovered printers under Discovered Printers folder
	// /
	void addDiscoveredPrinters(Hashtable printerList) {

		PrinterDataBase printerDataBase = ProductFrame.getPrinterDataBase();
		TreePath path = printerDataBase.getSelectionPath(); // preserve the
		// current tree
		// insertion point
		printerDataBase.removeDiscoveredPrinters(); // flush previous results

		// filter out entries for any already defined in the Printer Tree
		Enumeration addressEnum = getKnownAddresses().elements();
		while (addressEnum.hasMoreElements()) {
			printerList.remove((String) addressEnum.nextElement());
		}

		// enumerate the discovered addresses
		Enumeration keys = printerList.keys();
		while (keys.hasMoreElements()) {

			String address1 = (String) keys.nextElement();
			PrinterStatus item1 = (PrinterStatus) printerList.get(address1);

			String productName1 = item1.text11;

			// compare with remaining items
			Enumeration keys2 = printerList.keys();
			while (keys2.hasMoreElements()) {
				String address2 = (String) keys2.nextElement();
				if (address1.equals(address2)) {
					continue;
				}
				PrinterStatus item2 = (PrinterStatus) printerList.get(address2);
				String productName2 = item2.text11;
				// When two discovered printers share a product name, the other one gets "_" plus
				// the last two characters of its MAC text. For example, "LP1" becomes "LP1_55".
				// Both entries of a pair are visited, so both names can change.
				if (productName1.equals(productName2)) { // name collision, so
					// append the last two characters
					// of the MAC address
					int index = item2.text.length();
					// This expects item2.text to have at least two characters. A shorter text
					// makes substring throw.
					item2.text11 += "_" + item2.text.substring(index - 2, index);
					printerList.put(address2, item2);
				}
			}
		}

		// add the new ones
		PrinterTree discovered = printerDataBase.getDiscoveredPrintersFolder();

		Enumeration addresses = printerList.elements();
		while (addresses.hasMoreElements()) {
			addPrinterNode((PrinterStatus) addresses.nextElement(), discovered);
		}
		printerDataBase.setSelectionPath(path);
	}

	// /
	/// add the information for the individual printer
	// /
	void addPrinterNode(PrinterStatus item, PrinterTree discovered) {
		PrinterTree newNode = ProductFrame.getPrinterDataBase().newPrinter(discovered);
		PrinterProperties newPrinter = newNode.getPrinterProperties();
		newPrinter.setName("P_" + item.address);

		String nic = item.address;

		if (item.text.length() == 17) {
			// This only applies to a 17-character MAC text such as 00:11:22:33:44:55. It keeps the
			// last three octets without colons, giving "334455".
			nic = item.text.substring(9, 11) + item.text.substring(12, 14) + item.text.substring(15);
		}

		if (item.nic.equals("JetDirect"))
		{
			newPrinter.setName("HP_" + nic);
		}
		if (item.nic.equals("Printer MIB") || item.nic.equals("MIBII"))
		{
			newPrinter.setName("M_" + nic);
		}
		// A name supplied by the discovery engine (changed true) replaces the generated P_/HP_/M_
		// name, unless that name is empty.
		if (item.changed && item.text11.length() > 0)
		{
			newPrinter.setName(item.text11);
		}
		newPrinter.setDescription(item.address + ", " + item.text);
		newPrinter.setIpAddress(item.address);
		newNode.setPrinterProperties(newPrinter);
		ProductFrame.getPrinterDataBase().refresh(newNode);
	}

	// /
	/// enumerate printers listed in the tree
	// /
	Hashtable getKnownAddresses() {
		Hashtable knownAddresses = new Hashtable();
		java.net.InetAddress[] addressList = ProductFrame.getPrinterDataBase().getPrinterAddresses(
				ProductFrame.getPrinterDataBase().getRoot());
		for (int i = 0; i < addressList.length; i++) {
			String address = addressList[i].getHostAddress();
			knownAddresses.put(address, address);
		}
		return knownAddresses;
	}

	// /
	/// use NetworkDiscovery to find printers on a local network
	// /
	void discoverViaEngine(Hashtable printerList, int oemType) {
		StringSet item;
		int offscreenWindowCounter = 0;
		String address;
		if (!discoverySettings.printnetEnabled || !discoverySettings.discoveryEnabled) {
			return;
		}

		NetworkDiscovery netDiscovery = new NetworkDiscovery(oemType);
		if (!netDiscovery.init()) {
			return;
		}

		// prepare routing list
		for (int x = 0; x < discoverySettings.printnetJobs.size(); x++) {
			SubnetConfig netInfo = (SubnetConfig) discoverySettings.printnetJobs.elementAt(x);
			netDiscovery.addRouteEntry(netInfo.subnet, netInfo.subnetMask, netInfo.gateway);
		}

		// run the discovery for some time, then stop it
		application.showTimedMessage(ProductFrame.resources.getString("discoveringPrinters"),
				(discoverySettings.responseWait + 4) * 1000);
		netDiscovery.discoverDevices(discoverySettings.responseWait);
		Vector devices = netDiscovery.getDevices();

		// copy the contents of the device table and any printing parameters
		// found to printerList
		for (int i = 0; i < devices.size()
				&& (progressMonitor == null || progressMonitor.isCanceled() != true); i++) {
			item = (StringSet) devices.elementAt(i);
			// Entries whose title starts with "127." are stored under generated keys UC_0, UC_1
			// and so on, not under their address, and they are not probed.
			if (item.getTitle().indexOf("127.") == 0) {
				// loopback entries are stored under a generated key
				address = "UC_" + offscreenWindowCounter;
				PrinterStatus probe = new PrinterStatus(item.getTitle());
				probe.changed = true; // the device parameter strings are
				// placed in other PrinterStatus
				// string variables
				probe.text11 = item.getTooltip();
				probe.text12 = item.getPrefix();
				probe.text13 = item.getSuffix();
				probe.text14 = item.getHint();
				probe.text = item.getLabel();
				printerList.put(address, probe);
				++offscreenWindowCounter;
			} else {
				probeHost(item.getTitle(), item, printerList, 0);
			}
		}

		// stop and release the NetworkDiscovery object
		netDiscovery.reset();
	}

	// /
	/// poll an individual printer and parse its SNMP output
	// /
	void probeHost(String address, StringSet item, Hashtable printerList, int timeoutSetting) {
		InetAddress address2 = null;

		try {
			address2 = java.net.InetAddress.getByName(address); // convert to IP
			address = address2.getHostAddress();

			// The duplicate check uses the resolved numeric address, so a name and its IP count as
			// the same host.
			if (printerList.containsKey(address)) {
				return; // skip duplicates
			}

			int timeout = timeoutSetting;
			if (timeout == 0) {
				timeout = 300; // default timeout
			}

			SnmpPrinterProbe snmpProbe = new SnmpPrinterProbe(new int[]{timeout, timeout, timeout});
			PrinterStatus probe = new PrinterStatus(address);
			if (item != null) {
				probe.changed = true; // the device parameter strings are
				// placed in other PrinterStatus
				// string variables
				probe.text11 = item.getTooltip();
				probe.text12 = item.getPrefix();
				probe.text13 = item.getSuffix();
				probe.text14 = item.getHint();
			}
			snmpProbe.probePrinter(probe);
			// Failed probes are added neither to the result list nor to the status cache.
			if (!probe.flag) // don't add it if the SNMP GET fails
			{
				printerList.put(address, probe);
				snmpInfoByHost.put(address, probe);
			}
		} catch (UnknownHostException e) {
			return;
		}
	}

	// /
	/// poll the known printers from the polling settings
	// /
	void pollPrinterList(Hashtable printerList, boolean doIt) {
		String address = null;

		if (!discoverySettings.knownPrintersEnabled || !discoverySettings.discoveryEnabled) {
			return;
		}

		Enumeration addressEnum = discoverySettings.knownPrinters.elements();
		while (addressEnum.hasMoreElements()) {
			address = (String) addressEnum.nextElement();
			if (doIt) {
				if (progressMonitor != null) {
					if (progressMonitor.isCanceled() == true) {
						return;
					}
					progressMonitor.setNote("Polling " + address);
					progressMonitor.setProgress(progressCount);
				}
				probeHost(address, null, printerList, 0); // scan list of IP
				// addr
			}
			progressCount++;
		}
	}

	// /
	/// Loop and poll all possible host IP ranges
	// /
	void scanIpRanges(Hashtable printerList, boolean doIt) {

		if (!discoverySettings.pollingDiscoveryEnabled || !discoverySettings.discoveryEnabled) {
			return;
		}

		// probe every IP address range the user specified to be probed
		for (int i = 0; i < discoverySettings.polledRanges.size(); i++) {
			PolledRange ipRange = (PolledRange) discoverySettings.polledRanges.elementAt(i);
			if (ipRange.firstAddress.length() == 0) {
				continue;
			}
			if (ipRange.lastAddress.length() == 0) {
				ipRange.lastAddress = ipRange.firstAddress;
			}
			long addr1 = PpmUtils.getIp(ipRange.firstAddress);
			long addr2 = PpmUtils.getIp(ipRange.lastAddress);
			while (addr2 >= addr1) {
				String address = PpmUtils.getIp(addr1++);
				if (doIt) {
					if (progressMonitor != null) {
						if (progressMonitor.isCanceled() == true) {
							break;
						}
						progressMonitor.setNote("Polling " + address);
						progressMonitor.setProgress(progressCount);
					}
					probeHost(address, null, printerList, 0); // probe the IP
					// address
				}
				progressCount++;
			}
		}
	}

	class PollJob {

		String type = null; // "discovery" | "name" | "group" | "range"
		String name = null; // job name if type == "name"
		long startIp = 0; // first address to poll
		long endIp = 0; // last address to poll
		int interval = 0; // initial interval until first run
		int repeatDelay = 0; // repeat rate, zero if single-shot
		int timeout = 0; // SNMP timeout value
		Vector addresses = null; // list of addresses to poll
		int addressIndex = 0; // next address to be polled
		InetAddress address = null; // address to be polled
		long lastSeen = 0;
		PollTimerTask timerTask = null; // task that posts a
		// PollRunnable to the pollExecutor
		PollRunnable runnable = null; // runnable that is active while the
		// job runs

		public PollJob(String jobType, Vector items, int aInterval, int aRepeat, int aTimeout) {
			type = jobType;
			if (type.equals("name")) {
				name = (String) items.elementAt(0);
			} else if (type.equals("group")) {
				addresses = items;
				addressIndex = 0;
			} else if (type.equals("range")) {
				startIp = PpmUtils.getIp((String) items.elementAt(0));
				endIp = PpmUtils.getIp((String) items.elementAt(1));
			}
			interval = aInterval;
			repeatDelay = aRepeat;
			timeout = aTimeout;
		}
	}

	static class PollTimerTask extends TimerTask {

		SnmpPoller poller;
		PollJob job = null;

		public PollTimerTask(SnmpPoller poller, PollJob job) {
			this.poller = poller;
			this.job = job;
		}

		public void run() {
			// Only one PollRunnable may exist per job. If the previous run is still active, this
			// timer tick is dropped rather than queued, so a slow poll cannot stack up behind a
			// fast repeat interval.
			if (job.runnable == null) // prevent duplicate runnables
			{
				poller.pollExecutor.execute(poller.new PollRunnable(job));
			}
		}

	}

	// /
	/// PollRunnable executes a poll job on the pollExecutor's threads
	// /
	class PollRunnable implements Runnable {

		PollJob job = null;

		public PollRunnable(PollJob job) {
			this.job = job;
			// This sets the guard checked by PollTimerTask.run(). It is cleared again after a
			// repeating run, or by removePollJob(), which also tells pollPrinter() to stop.
			job.runnable = this; // prevent duplicate runnables
		}

		// /
		/// execute a polling job according to job.type
		// /
		public void run() {
			if (job.type.equals("group") || job.type.equals("range")) {
				pollAddressList(); // poll this printer
			}

			if (job.type.equals("discovery")) {
				discoverNetwork(true); // discovery pass
			}

			if (job.type.equals("name")) {
				// A name job called "Discovery:" runs discovery without the progress monitor. Any
				// other name is turned into a group job over the addresses of the named folder or
				// printer.
				if (!job.name.equals("Discovery:"))
				{
					// convert the job to a group of the subtree's addresses
					job.addresses = new Vector();

					// populate the address list with addresses from the indicated
					// subtree
					PrinterTree root = ProductFrame.getPrinterDataBase().getRoot();
					// The substring offsets match the prefix lengths: 8 characters for "Folder: "
					// and 9 for "Printer: ". "Folder: root" and unmatched names use the whole
					// tree.
					if (job.name.indexOf("Folder: root") < 0) {
						if (job.name.indexOf("Folder: ") >= 0) {
							root = ProductFrame.getPrinterDataBase().findFolder(job.name.substring(8));
						} else if (job.name.indexOf("Printer: ") >= 0) {
							root = ProductFrame.getPrinterDataBase().findPrinterByName(root,
									job.name.substring(9));
						}
					}
					InetAddress[] addresses = ProductFrame.getPrinterDataBase().getPrinterAddresses(root);
					for (int i = 0; i < addresses.length; i++) {
						job.addresses.addElement(addresses[i]);
					}
					// From here on the job is a permanent group job. Its address list was rebuilt
					// just above, on this run.
					job.type = "group";
					pollAddressList();
				} else {
					discoverNetwork(false);
				}
			}

			// One-shot jobs leave the queue after their run, so they are not scheduled again.
			if (job.repeatDelay == 0) {
				removePollJob(job);
			} else {
				// Clearing the guard lets the next timer tick hand the job to the executor again.
				// One-shot jobs are removed above instead.
				job.runnable = null; // allow the next timer run to schedule
				// this job again
			}
		}

		// /
		/// execute an SNMP polling cycle on the job's current printer
		// /
		void pollPrinter() {
			// removePollJob() nulls job.runnable, so a job cancelled partway through a group or
			// range stops before its next address instead of finishing the whole list.
			if (job.runnable == null) // job canceled in the interim, drop it now
			{
				return;
			}
			int timeout = job.timeout;
			if (timeout == 0) {
				timeout = 300; // default timeout
			}

			application.showTimedMessage(ProductFrame.resources.getString("checkingStatusOfPrinters"),
					1000);
			SnmpPrinterProbe snmpProbe = new SnmpPrinterProbe(new int[]{timeout, timeout, timeout});
			PrinterStatus probe = new PrinterStatus(job.address.getHostAddress());
			snmpProbe.probePrinter(probe);
			PrinterStatus prevInfo = (PrinterStatus) snmpInfoByHost.get(probe.address); // retrieve
			// printer
			// status
			// from
			// previous
			// probe
			if (probe.flag || System.getProperty("WIRELESS_OPTION").equals("false")) {
				probe.text4 = "false";
			}
			if (probe.flag || System.getProperty("POWERCART_OPTION").equals("false")) {
				probe.text6 = "false";
			}

			if (pollingAddresses != null) {
				for (int i = 0; i < pollingAddresses.size(); i++) {
					String address = (String) pollingAddresses.elementAt(i);
					// Addresses are compared as numbers from PpmUtils.getIp, so two different
					// strings for the same address both count as answered.
					if (PpmUtils.getIp(probe.address) == PpmUtils.getIp(address)) {
						pollingAddresses.removeElementAt(i);
					}
				}
			}

			// Notifications go out only when something changed since the previous probe, the new
			// or previous limits pass isCompatible(3, …), and notifications are enabled. prevInfo
			// is null on a printer's first probe.
			if (probe.diff(prevInfo).size() != 0
					&& ((PrinterProperties.isCompatible(3, probe.valueLimits)) ||
					((prevInfo != null) &&
							(PrinterProperties.isCompatible(3, prevInfo.valueLimits))))
					&& discoverySettings.notificationEnabled) {
				// send the changes to the SNMP polling state change
				// subscribers email/syslog/logfile
				if (discoverySettings.emailEnabled) {
					Enumeration emails = discoverySettings.emailRecipients.elements();
					while (emails.hasMoreElements()) {
						EmailRecipientEntry emailRecipientEntry = (EmailRecipientEntry) emails
								.nextElement();
						if (emailRecipientEntry.matches(probe)) {
							// compose the message
							String description = null;
							description = ProductFrame.getPrinterDataBase().findPrinterName(probe.address);
							if (description != null) {
								emailRecipientEntry.appendText(description + " - ");
							}
							emailRecipientEntry.appendText(probe.address + " - ");
							if (probe.consoleDisplayBufferText1 != null) {
								if (probe.consoleDisplayBufferText1.length() == 0) {
									emailRecipientEntry.appendText(probe.errorText);
								} else {
									emailRecipientEntry.appendText(probe.consoleDisplayBufferText1
											+ " - ");
								}
							}
							if (probe.consoleDisplayBufferText2 != null) {
								emailRecipientEntry.appendText(probe.consoleDisplayBufferText2);
							}
							emailRecipientEntry.appendText("\r\n");
						}
					}
				}
				if (discoverySettings.syslogEnabled) {
					Enumeration syslogs = discoverySettings.syslogRecipients.elements();
					while (syslogs.hasMoreElements()) {
						SyslogRecipient syslogRecipient = (SyslogRecipient) syslogs.nextElement();
						if (syslogRecipient.matches(probe)) {
							String description = null;
							description = ProductFrame.getPrinterDataBase().findPrinterName(probe.address);
							if (description != null) {
								syslogRecipient.appendMessage(description + " - ");
							}
							syslogRecipient.appendMessage(probe.address + " - ");
							if (probe.consoleDisplayBufferText1 != null) {
								if (probe.consoleDisplayBufferText1.length() == 0) {
									syslogRecipient.appendMessage(probe.errorText);
								} else {
									syslogRecipient.appendMessage(probe.consoleDisplayBufferText1
											+ " - ");
								}
							}
							if (probe.consoleDisplayBufferText2 != null) {
								syslogRecipient.appendMessage(probe.consoleDisplayBufferText2);
							}
							syslogRecipient.appendMessage("\r\n");
						}
					}
				}
				if (discoverySettings.logfileEnabled) {
					Enumeration logs = discoverySettings.logfileRecipients.elements();
					while (logs.hasMoreElements()) {
						LogFileEntry logRecipient = (LogFileEntry) logs.nextElement();
						if (logRecipient.matches(probe)) {
							String description = null;
							description = ProductFrame.getPrinterDataBase().findPrinterName(probe.address);
							if (description != null) {
								logRecipient.appendText(description + " - ");
							}
							logRecipient.appendText(probe.address + " - ");
							if (probe.consoleDisplayBufferText1 != null) {
								if (probe.consoleDisplayBufferText1.length() == 0) {
									logRecipient.appendText(probe.errorText);
								} else {
									logRecipient.appendText(probe.consoleDisplayBufferText1 + " - ");
								}
							}
							if (probe.consoleDisplayBufferText2 != null) {
								logRecipient.appendText(probe.consoleDisplayBufferText2);
							}
							logRecipient.appendText("\r\n");
						}
					}
				}
			}
			// The cache is updated after the comparison above, so diff() always compares against
			// the probe before this one.
			snmpInfoByHost.put(probe.address, probe); // add this printer to
			// list cache
		}

		// /
		/// poll all the printers in this job's address list
		// /
		void pollAddressList() {
			if (job.type.equals("group")) {
				job.addressIndex = 0;
				while (job.addressIndex < job.addresses.size()) {
					// The index is stored on the job itself, not in a local variable, so it shows
					// which address is being polled.
					job.address = (InetAddress) job.addresses.elementAt(job.addressIndex++);
					pollPrinter(); // poll next printer
				}
			} else if (job.type.equals("range")) {
				long localAddress = job.startIp;
				while (job.endIp >= job.startIp) {
					try {
						job.address = java.net.InetAddress.getByName(PpmUtils.getIp(job.startIp++));
						pollPrinter(); // poll next printer
					} catch (UnknownHostException e) {
						continue;
					}
				}
				// This restores the cursor. Without it, a repeating range job would poll nothing
				// after its first run.
				job.startIp = localAddress;
			}

			// Messages gathered per printer in pollPrinter() are sent once after the whole list,
			// so each recipient gets one batch per job run.
			if (discoverySettings.notificationEnabled) {
				if (discoverySettings.emailEnabled) // send any pending email
				{
					Enumeration emails = discoverySettings.emailRecipients.elements();
					while (emails.hasMoreElements()) {
						((EmailRecipientEntry) emails.nextElement()).send(discoverySettings.emailAddress,
								discoverySettings.emailPort, discoverySettings.emailSender,
								discoverySettings.emailSubject);
					}
				}

				if (discoverySettings.syslogEnabled) // send any pending syslog
				{
					Enumeration syslogs = discoverySettings.syslogRecipients.elements();
					while (syslogs.hasMoreElements()) {
						((SyslogRecipient) syslogs.nextElement()).sendPending();
					}
				}

				if (discoverySettings.logfileEnabled) // send any pending log
				{
					Enumeration logs = discoverySettings.logfileRecipients.elements();
					while (logs.hasMoreElements()) {
						((LogFileEntry) logs.nextElement()).finish();
					}
				}
			}
		}

		// /
		/// discover printers from the known printers, the IP ranges and the
		/// network discovery engine
		// /
		void discoverNetwork(boolean doIt) {
			Hashtable networkPrinters = new Hashtable(); // recipient of scan
			// results

			if (discoveryRunning == true) {
				return; // only run one discovery at a time
			}
			if (!discoverySettings.discoveryEnabled) {
				return;
			}
			discoveryRunning = true;
			progressCount = 0;

			// This first pass runs with doIt false. It probes nothing and only counts addresses
			// into progressCount, which then becomes the progress bar maximum.
			pollPrinterList(networkPrinters, false);
			scanIpRanges(networkPrinters, false);

			if (doIt) {
				progressMonitor = new ProgressMonitor(application,
						"Discovery",
						"",
						0, progressCount);
				progressMonitor.setProgress(0);
				progressMonitor.setNote("Print Server Discovery");
				progressMonitor.setMillisToDecideToPopup(0);
				progressMonitor.setMillisToPopup(0);
				// Counting restarts at 1 to account for the engine discovery step shown before the
				// real probing passes.
				progressCount = 1;
			}

			// discovery pass with the network discovery engine
			discoverViaEngine(networkPrinters, ProductFrame.oemType);
			// With oemType 0, the engine runs a second time with type 3. probeHost() skips
			// addresses already found in the first pass.
			if (ProductFrame.oemType == 0) {
				discoverViaEngine(networkPrinters, 3); // second pass with
				// engine type 3
			}

			if (progressMonitor != null) {
				progressMonitor.setProgress(progressCount);
			}

			pollPrinterList(networkPrinters, true);
			scanIpRanges(networkPrinters, true);

			// The dry counting pass does not fill networkPrinters. Only the engine pass and the
			// doIt passes add entries here.
			addDiscoveredPrinters(networkPrinters);
			updatePrinterTree();

			if (progressMonitor != null) {
				progressMonitor.close();
				progressMonitor = null;
			}

			discoveryRunning = false;
		}

	}

}

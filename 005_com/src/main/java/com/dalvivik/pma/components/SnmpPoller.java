/*
 * Polls printers on the network, keeps the latest PrinterSnapshot for each address, and feeds the
 * results into the printer tree and into message handlers. Every five seconds the run loop turns
 * configured poll requests into PollSchedule objects. A Timer then fires each schedule's
 * ScheduleTask, which queues a PollTask on the TaskPool, and that task expands the schedule into
 * one AddressPollTask per address. Traps arrive through update() as one-shot schedules, and
 * discovery merges broadcast, known-printer and range results into the discovered-printers folder
 * under the database lock. The devices table, keyed by dotted address, is shared by all these
 * threads.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.SupplyInfo;
import com.dalvivik.pma.printer.PrinterProperties;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.TaskPool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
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
 * Plays two roles: as a Thread, its run() loop creates and starts schedules; as an Observer, it
 * receives trap notifications from TrapListener and progress ticks from DiscoveryProbe. The
 * constructor starts both this thread and a separate pollerThread, so building an instance begins
 * polling.
 */
public class SnmpPoller extends Thread implements Observer {
    public static final boolean DEBUG = false;

    /**
     * Loaded once in the constructor and saved again by shutdown(). Its flags and lists are read
     * directly each time they are needed rather than cached, so edits take effect on the next
     * pass.
     */
    public SnmpConfig config = null;
    /**
     * Replaced during construction by initThreadPool, which can change the second constructor
     * argument from the SNMP_THREADS property. ScheduleTask, PollTask and shutdown all use
     * whatever pool this field holds at that time.
     */
    TaskPool threadPool = new TaskPool(2, 30, 1000);
    /**
     * Latest snapshot per host, keyed by the dotted address string from getHostAddress().
     * AddressPollTask overwrites an entry on every poll and pollHost adds entries during
     * discovery. The status getters and applyDeviceProperties read it with that same key, and a
     * missing key becomes an empty or zero result.
     */
    Hashtable devices = new Hashtable();
    /**
     * Every PollSchedule still in force: addSchedule appends, removeSchedule drops, and run()
     * starts each one that has no task yet.
     */
    Vector schedules = new Vector();
    /**
     * A single Timer thread fires every ScheduleTask, so each task only queues work on the pool
     * and returns.
     */
    Timer timer = new Timer();
    Thread pollerThread;
    /**
     * Stays null when the constructor is given trap port 0.
     */
    TrapListener trapListener = null;
    ProductFrame application = null;

    /**
     * Set for the length of a runDiscovery call so that a second discovery returns early. The
     * polling loops also clear it when the user cancels the progress monitor.
     */
    private boolean discoveryRunning = false;
    /**
     * Non-null only while a discovery with progress display is running; update() and the discovery
     * loops advance and check it.
     */
    ProgressMonitor progressMonitor = null;
    /**
     * Shared counter used twice per discovery: first to count the work items that size the
     * progress bar, then as the bar's current value.
     */
    int progress = 0;
    int maxPending = 20;
    int pollCount = 0;
    boolean initialized = false;
    int discoveryCount;
    boolean stopped = false;
    int port;
    private static boolean licensed = false;

    /**
     * Addresses a blocking pollAddresses call is waiting for. AddressPollTask removes each polled
     * address, and updatePrinterTreeStatus sets the field to null once the list is empty, which
     * ends the wait. It holds the caller's own Vector, so the caller sees those removals.
     */
    private Vector pendingAddresses = null;
    /**
     * Lets run() show the no-active-request warning only after its first pass.
     */
    public boolean firstPassDone = false;

    /**
     * The thread pool and configuration are built first because the trap listener can deliver
     * traps into update() as soon as it listens, and run() reads poll requests. An IOException
     * thrown inside the try skips the remaining steps, so this thread is then never started, yet
     * startPollerThread still runs.
     */
    public SnmpPoller(ProductFrame application, int port) {
        try {
            this.application = application;
            initThreadPool();
            config = new SnmpConfig();
            config.load();
            startTrapListener(port);
            this.start();
        } catch (IOException e) {
            System.out.println("SnmpPoller error: " + e);
        }
        startPollerThread();
    }

    /**
     * Start the SNMP Trap listener.
     * 
     * @throws IOException
     */
    private void startTrapListener(int trapPort) throws IOException {
        // Port 0 turns trap reception off and leaves trapListener null, which shutdown checks
        // before detaching.
        if (trapPort != 0) {
            trapListener = new TrapListener();
            trapListener.listen(trapPort);
            trapListener.addObserver(this);
        }
    }

    /**
     * Runs alongside this thread; the discovery and address-poll paths interrupt it after they
     * change the devices data.
     */
    private void startPollerThread() {
        pollerThread = new AfClosure(this);
        pollerThread.start();
    }

    /**
     * Reads the worker limit from the SNMP_THREADS system property, defaulting to 30. For example,
     * SNMP_THREADS=8 yields new TaskPool(2, 8, 1000), and a non-numeric value such as abc falls
     * back to 30. A zero or negative number is passed through unchanged.
     */
    private void initThreadPool() {
        int getThreadsq = 30;
        try {
            getThreadsq = Integer.parseInt(System.getProperty("SNMP_THREADS", "30"));
        } catch (NumberFormatException nfe) {
            getThreadsq = 30;
        }

        threadPool = new TaskPool(2, getThreadsq, 1000);
    }

    /**
     * Stops the worker pool, detaches from and stops the trap listener, then writes the
     * configuration back. A save failure is printed to the console rather than thrown.
     */
    public void shutdown() {
        threadPool.shutdown();
        if (trapListener != null) {
            trapListener.deleteObserver(this);
            trapListener.stop();
        }
        try {
            config.save();
        } catch (Exception e) {
            System.out.println("Error saving " + config.getFileName() + " file: " + e);
        }
    }

    private boolean isLicensed() {
        return licensed;
    }

    /**
     * Reads config.isEnabled(), not the discoveryEnabled field that runDiscovery and the discovery
     * loops check.
     */
    public boolean isDiscoveryEnabled() {
        return config.isEnabled();
    }

    /**
     * Starts a discovery thread with a dialog showing progress.
     */
    public void scheduleDiscovery() {
        // Adds a one-shot discovery schedule with a 1 ms delay and no period. addSchedule
        // therefore starts it at once, and its PollTask calls runDiscovery(true), which shows the
        // progress monitor.
        addSchedule("discovery", null, 1, 0, 0);
    }

    /**
     * Compares the captured job count with the limit read from the job file. Returns
     * true if the limit is exceeded or the file can't be read.
     */

    private boolean checkPrinterJob() {

        String line;
        BufferedReader reader;
        File file = null;

        boolean pause = false;
        int printerJobId = 0;
        int capturedJobId = 0;

        try {

            String myPath = System.getProperty("PTR_JOB_PATH");
            reader = new BufferedReader(new FileReader(new File(myPath)));
            line = reader.readLine();
            line = line.substring(17, 20) + line.substring(21, 25) + line.substring(26, 30);
            reader.close();
            printerJobId = PrinterProperties.parseJobId(line);

            if (application.odvFrame != null) {
                capturedJobId = application.odvFrame.getCount();
                if (capturedJobId > printerJobId) {
                    application.showCaptureLimit(capturedJobId, printerJobId, false);
                    pause = true;
                } else {
                    pause = false;
                    application.resetWarningLevel();
                }
            }
        } catch (IOException ie) {
            application.showCaptureLimit(capturedJobId, printerJobId, true);
            pause = true;
        } catch (RuntimeException re) {
            application.showCaptureLimit(capturedJobId, printerJobId, true);
            pause = true;
        }
        return pause;
    }

    /**
     * Polls specififed addresses. If timeout is greater than zero then the method blocks
     * for this many milliseconds and returns true when addresses have been successfully
     * polled and false for timeout.
     */
    public boolean pollAddresses(Vector addresses, long timeout) {
        InetAddress address;
        Vector printerAddresses = new Vector();
        PrinterProperties printer;
        long lastTime, nowTime;

        // The deadline is fixed before any name is resolved, so slow lookups count against the
        // timeout. With timeout 5000, the wait loop gives up about five seconds after entry.
        lastTime = (new Date()).getTime();
        lastTime += timeout;

        // Only a blocking call publishes its list. With timeout 0, pendingAddresses is null, the
        // wait loop is skipped, and the method returns true right after queuing.
        if (timeout > 0) {
            pendingAddresses = addresses;
        } else {
            pendingAddresses = null;
        }
        for (int i = 0; i < addresses.size(); i++) {
            String strAddress = (String) addresses.elementAt(i);
            // Clears pollDone on the matching stored printer before the poll is queued.
            printer = ProductFrame.getDatabase().findPrinterProperties(strAddress);
            if (printer != null) {
                printer.pollDone = false;
            }
            // Names that do not resolve are dropped from the poll but stay in the caller's list,
            // so a blocking call that includes one can only end by timing out.
            try {
                address = InetAddress.getByName(strAddress);
                printerAddresses.addElement(address);
            } catch (UnknownHostException e) {
            }
        }
        // Queues one immediate schedule for all resolved addresses. With no period, addSchedule
        // starts it after 1 ms, and PollTask turns it into a group poll.
        addSchedule("immediate", printerAddresses, 1, 0, 0);
        // Checks every 250 ms. pendingAddresses becomes null either here on timeout or in
        // updatePrinterTreeStatus once every address has been polled.
        while (pendingAddresses != null) {
            nowTime = (new Date()).getTime();
            if (nowTime > lastTime) {
                pendingAddresses = null;
                return false; // timed out
            }
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
            }
        }
        return true;
    }

    /**
     * Poll all enabled groups for this printer.
     */
    synchronized void pollEnabledGroups(PrinterSnapshot dev) {
        // Synchronized on the poller, so concurrent AddressPollTasks and cold-start tasks pass
        // through here one device at a time and their handler lines do not interleave.
        // pollingEnabled gates everything, and each of the other three flags independently adds
        // its handler list, so one device can be reported up to three times.
        if (config.pollingEnabled == true) {
            if (config.groupsEnabled == true) {
                dispatchToHandlers(config.primaryHandlers, dev);
            }
            if (config.alertsEnabled == true) {
                dispatchToHandlers(config.secondaryHandlers, dev);
            }
            if (config.trapsEnabled == true) {
                dispatchToHandlers(config.tertiaryHandlers, dev);
            }
        }
    }

    /**
     * Run each enabled message handler for this device.
     */
    void dispatchToHandlers(Vector handlers, PrinterSnapshot dev) {
        MessageHandler handler;
        Date date;
        DateFormat format;
        Enumeration eNum = handlers.elements();
        String timeStamp;
        String printerName;
        while (eNum.hasMoreElements()) {
            handler = (MessageHandler) eNum.nextElement();
            if (handler.accepts(dev) == true) {
                if (handler instanceof LogMessageHandler) {
                    date = new Date();
                    // Short date and medium time in the default locale; only LogMessageHandler
                    // lines carry the timestamp.
                    format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
                    timeStamp = format.format(date);
                    writeToHandler(handler, timeStamp + " - ");
                }
                // The name prefix appears only when the database knows a printer at this host.
                printerName = (ProductFrame.getDatabase()).findPrinterName(dev.host);
                if (printerName != null) {
                    writeToHandler(handler, printerName + " - ");
                }
                handler.write(dev.host + " - ");
                if (dev.consoleText1 != null) {
                    // An empty first console line means the snapshot carries only an error, which
                    // is written without a trailing separator. A null first line writes neither
                    // the line nor the error.
                    if (dev.consoleText1.length() == 0) {
                        writeToHandler(handler, dev.error);
                    } else {
                        writeToHandler(handler, dev.consoleText1 + " - ");
                    }
                }

                // Console lines two to eight are appended back to back with no separator between
                // them, skipping null and empty ones.
                if (dev.consoleText2 != null) {
                    if (dev.consoleText2.length() > 0) {
                        writeToHandler(handler, dev.consoleText2);
                    }
                }

                if (dev.consoleText3 != null) {
                    if (dev.consoleText3.length() > 0) {
                        writeToHandler(handler, dev.consoleText3);
                    }
                }

                if (dev.consoleText4 != null) {
                    if (dev.consoleText4.length() > 0) {
                        writeToHandler(handler, dev.consoleText4);
                    }
                }

                if (dev.consoleText5 != null) {
                    if (dev.consoleText5.length() > 0) {
                        writeToHandler(handler, dev.consoleText5);
                    }
                }

                if (dev.consoleText6 != null) {
                    if (dev.consoleText6.length() > 0) {
                        writeToHandler(handler, dev.consoleText6);
                    }
                }
                if (dev.consoleText7 != null) {
                    if (dev.consoleText7.length() > 0) {
                        writeToHandler(handler, dev.consoleText7);
                    }
                }
                if (dev.consoleText8 != null) {
                    if (dev.consoleText8.length() > 0) {
                        writeToHandler(handler, dev.consoleText8);
                    }
                }
                // The line ending is written before the post-processing below, so formatters and
                // the log finish call see the complete line.
                writeToHandler(handler, "\r\n");

                // Report handlers get the current report settings from config on every dispatch,
                // so edits to those settings apply at the next reported device.
                if (handler instanceof ReportMessageHandler) {
                    ReportMessageHandler reportHandler = (ReportMessageHandler) handler;
                    reportHandler.configure(config.maxReports, config.reportInterval,
                            config.reportRetention, config.reportPeriod);
                }
                if (handler instanceof MessageFormatter) {
                    MessageFormatter formatter = (MessageFormatter) handler;
                    formatter.format();
                }
                // Log handlers finish last, after any formatting step on the same handler.
                if (handler instanceof LogMessageHandler) {
                    LogMessageHandler logHandler = (LogMessageHandler) handler;
                    logHandler.finish();
                }
            }
        }
    }

    /**
     * Write to the handler interface.
     */
    void writeToHandler(MessageHandler handler, String text) {
        // Single write path for dispatched text; the host field in dispatchToHandlers calls
        // handler.write directly, with the same effect.
        handler.write(text);
    }

    /**
     * Called from the TrapListener class when a trap is received and from the
     * DiscoveryProbe to report progress.
     */
    public void update(Observable o, Object arg) {
        // Runs on the notifying thread, so both branches only queue work or move the progress bar.
        if ((o instanceof TrapListener) == true) {
            // The AlertEvent itself is the schedule's only target; PollTask reads it back as
            // element 0.
            Vector group = new Vector();
            group.addElement(arg);
            // Cold starts wait 60 s before being reported, and other traps wait 2 s before a fresh
            // poll of the sender. Both are one-shot, so addSchedule starts them at once and
            // PollTask removes them after they run.
            if (((AlertEvent) arg).isColdStart()) {
                addSchedule("coldstart", group, 60000, 0, 0);
            } else {
                addSchedule("alerts", group, 2000, 0, 0);
            }
        } else if ((o instanceof DiscoveryProbe) == true) {
            // Each DiscoveryProbe notification advances the bar by one step within the share
            // runDiscovery reserves for broadcast.
            if (progressMonitor != null) {
                progressMonitor.setProgress(++progress);
            }
        }
    }

    /**
     * All we do here is to queue schedules to run. The ScheduleTask class gets all the
     * work done.
     */
    public void run() {
        PollSchedule schedule;
        PollRequest request;
        Vector group;
        String pollType;

        // Each pass, repeated every five seconds, first creates schedules for poll requests and
        // then starts any schedule without a timer task.
        while (true) {
            boolean requestRunning = false;
            if (config.pollRequestsEnabled == true) {
                for (int i = 0; i < config.pollRequests.size(); i++) {
                    request = (PollRequest) config.pollRequests.elementAt(i);
                    if (request != null) {
                        group = new Vector();
                        pollType = "range";
                        // A label containing Range: becomes a range schedule from startAddress to
                        // endAddress, where an empty end means the single start address. Any other
                        // label becomes a name schedule, which PollTask resolves to a folder, a
                        // printer or discovery.
                        if (request.label.indexOf("Range:") >= 0) {
                            group.addElement(request.startAddress);
                            if (request.endAddress.length() != 0) {
                                group.addElement(request.endAddress);
                            } else {
                                group.addElement(request.startAddress);
                            }
                        } else {
                            pollType = "name";
                            group.addElement(request.label);
                        }
                        // Only the exact string true enables a request, and a set request.schedule
                        // keeps later passes from adding a duplicate. Seconds are converted to
                        // milliseconds, so interval 30 and period 300 mean a first poll after 30
                        // s, then about every 300 s. A request with period 0 runs once, because
                        // request.schedule stays set after its schedule is removed.
                        if (request.enabled.equals("true")) {
                            if (request.schedule == null) {
                                request.schedule = addSchedule(pollType, group,
                                        request.interval * 1000, request.period * 1000,
                                        request.retries);
                            }
                            requestRunning = true;
                        }
                    }
                }
            }
            // Copies the list first because timer and pool threads add and remove schedules while
            // this loop runs. startSchedule ignores schedules that already have a task, so
            // repeated passes never schedule one twice.
            Object[] current = schedules.toArray();
            for (int i = 0; i < current.length; i++) {
                schedule = (PollSchedule) current[i];
                startSchedule(schedule);
            }
            // The warning appears at most once, after the first pass, and only when no enabled
            // poll request exists. The modal dialog blocks this loop until it is dismissed.
            if (firstPassDone == false) {
                firstPassDone = true;
                if (requestRunning == false) {
                    JOptionPane.showMessageDialog(null, ProductFrame.messages
                            .getMessage("stoppedPoller"), ProductFrame.messages
                            .getTitle("snmpPollerWarning"), JOptionPane.ERROR_MESSAGE);
                }
            }
            // An interrupt only ends the sleep early.
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * The task field makes starting idempotent. Periodic schedules use Timer's fixed-delay form:
     * the first run comes after interval ms, and each later run comes period ms after the previous
     * one. One-shot schedules run once after interval ms. Because cancelSchedule leaves task set,
     * a cancelled schedule is never started again here.
     */
    public void startSchedule(PollSchedule schedule) {
        if (schedule.task == null) {
            schedule.task = new ScheduleTask(this, schedule);
            if (schedule.period > 0) {
                timer.schedule(schedule.task, schedule.interval, schedule.period);
            } else {
                timer.schedule(schedule.task, schedule.interval);
            }
        }
    }

    /**
     * Cancels only the timer task; removing the schedule from the list is done by removeSchedule.
     */
    public void cancelSchedule(PollSchedule schedule) {
        if (schedule.task != null) {
            schedule.task.cancel();
        }
    }

    /**
     * One-shot schedules start immediately, while periodic ones wait for the next run() pass, up
     * to five seconds. The schedule is returned so that poll requests can remember it.
     */
    public PollSchedule addSchedule(String scheduleType, Vector group, int interval,
            int period, int retries) {
        PollSchedule schedule = new PollSchedule(scheduleType, group, interval, period,
                retries);
        if (period == 0) {
            startSchedule(schedule);
        }
        schedules.addElement(schedule);
        return schedule;
    }

    /**
     * Accepts Object so callers can pass a stored reference, and ignores null. Clearing pollTask
     * also stops a running pollSchedule loop from queuing further addresses, because that loop
     * checks the field before each submit.
     */
    public void removeSchedule(Object scheduleObject) {
        PollSchedule schedule;
        if (scheduleObject != null) {
            schedule = (PollSchedule) scheduleObject;
            cancelSchedule(schedule);
            schedules.removeElement(schedule);
            schedule.pollTask = null;
        }
    }

    static final int MODE_ONE = 1;
    static final int MODE_TWO = 2;
    static final int MODE_THREE = 3;
    static final int MODE_FOUR = 4;
    static final int MODE_FIVE = 5;
    /**
     * Compared with the snapshot's mibCode to choose the multi-line status format in
     * getPrinterStatusText.
     */
    private static final String PRINTER_MIB_CODE = "8";

    private void checkLicense() {
        long key = 0;

        try {
            String myPath = System.getProperty("PTR_JOB_INFO");
            String myPath2 = System.getProperty("PTR_JOB_TYPE");
            String licenseString = myPath.substring(4, 6) + myPath2.substring(1, 2)
                    + myPath.substring(7, 8) + myPath2.substring(3, 5)
                    + myPath2.substring(7, 8) + myPath.substring(0, 1)
                    + myPath2.substring(5, 6) + myPath.substring(3, 4)
                    + myPath2.substring(0, 1) + myPath.substring(6, 7);
            licenseString = licenseString.toUpperCase();
            byte[] keyBytes = licenseString.getBytes();
            byte byt;
            for (int i = 0; i < keyBytes.length; i++) {
                if (keyBytes[i] == 'W') {
                    keyBytes[i] = '0';
                } else if (keyBytes[i] == 'X') {
                    keyBytes[i] = '1';
                } else if (keyBytes[i] == 'Y') {
                    keyBytes[i] = 'I';
                } else if (keyBytes[i] == 'Z') {
                    keyBytes[i] = 'O';
                }
            }
            for (int i = 0; i < keyBytes.length; i++) {
                keyBytes[i] -= '0';
                if (keyBytes[i] > 9) {
                    keyBytes[i] -= 7;
                }
                key = (key << 5) + keyBytes[i];
            }
            port = (int) (key & 0x000FFFF);
            key = key >> 16;
            key = key & 0xFFFFFFFFFFFFFFFFL;

            String hostname = "";
            hostname = java.net.InetAddress.getLocalHost().getHostName();
            hostname = hostname.toLowerCase();
            byt = 0;
            CRC32 crc32 = new CRC32();
            crc32.update(hostname.getBytes());
            if (crc32.getValue() == key) {
                licensed = true;
            } else {
                licensed = false;
            }
        } catch (IOException ioe) {
            licensed = false;
        } catch (RuntimeException re) {
            licensed = false;
        }
    }

    /**
     * Returns an empty string for an unknown key or for a nic type with no rule. When valid is
     * set, the snapshot's error text is the status. Otherwise the text is built from the console
     * lines according to nic, mibCode and errorCount, and JetDirect or ZebraNet snapshots get
     * their own fixed format.
     */
    public String getPrinterStatusText(String key) {
        PrinterSnapshot device = (PrinterSnapshot) devices.get(key);
        String status = "";
        String line1 = "";
        String line2 = "";
        String line3 = "";
        String line4 = "";
        String line5 = "";
        String line6 = "";
        String line7 = "";
        String line8 = "";
        if (device != null) {
            if (device.valid) {
                status = device.error;
            } else {
                // Each trimmed line gets a trailing > separator only when the following line is
                // non-empty. Lines READY and Tray 1 followed by six empty lines therefore give
                // READY > Tray 1.
                if (device.nic.equals("Printer MIB") || device.nic.equals("MIBII")) {
                    if (device.mibCode.equals(PRINTER_MIB_CODE)) {
                        line1 = device.consoleText1.trim();
                        line2 = device.consoleText2.trim();
                        line3 = device.consoleText3.trim();
                        line4 = device.consoleText4.trim();
                        line5 = device.consoleText5.trim();
                        line6 = device.consoleText6.trim();
                        line7 = device.consoleText7.trim();
                        line8 = device.consoleText8.trim();

                        if (device.consoleText2.trim().length() > 0) {
                            line1 = line1 + " > ";
                        }
                        if (device.consoleText3.trim().length() > 0) {
                            line2 = line2 + " > ";
                        }
                        if (device.consoleText4.trim().length() > 0) {
                            line3 = line3 + " > ";
                        }
                        if (device.consoleText5.trim().length() > 0) {
                            line4 = line4 + " > ";
                        }
                        if (device.consoleText6.trim().length() > 0) {
                            line5 = line5 + " > ";
                        }
                        if (device.consoleText7.trim().length() > 0) {
                            line6 = line6 + " > ";
                        }
                        if (device.consoleText8.trim().length() > 0) {
                            line7 = line7 + " > ";
                        }
                        // errorCount 1 shows all lines. errorCount 3 with dirty set also shows all
                        // lines, unless alertStates[1] is 2 and alertStates[2] is 0, in which case
                        // only the first line is shown. Every other count shows the first line
                        // only.
                        if (device.errorCount == 1) {
                            status = line1 + line2 + line3 + line4 + line5 + line6 + line7
                                    + line8;
                        } else {
                            if ((device.errorCount == 3) && device.dirty) {
                                if (device.alertStates[1] != 2
                                        || (device.alertStates[1] == 2 && (device.alertStates[2] != 0))) {
                                    status = line1 + line2 + line3 + line4 + line5 + line6
                                            + line7 + line8;
                                } else {
                                    status = device.consoleText1.trim();
                                }
                            } else {
                                status = device.consoleText1.trim();
                            }
                        }
                    } else {
                        // Other MIB codes show the first two lines and keep the separator even
                        // when the second line is empty.
                        status = device.consoleText1.trim() + " > "
                                + device.consoleText2.trim();
                    }
                }
                // These two checks set the status for their nic types directly, using fields other
                // than the console lines.
                if (device.nic.equals("JetDirect")) {
                    status = "HP JetDirect: " + device.hpState;
                }
                if (device.nic.equals("ZebraNet")) {
                    status = "ZebraNet: " + device.zebraText + " (" + device.zebraState
                            + ")";
                }
            } // end of else
        }
        return status;
    } // end of printerStatusText

    /**
     * Only Printer MIB snapshots (not MIBII) with valid unset produce supply data; anything else
     * returns null. The four fields are parsed with Integer.parseInt, so a non-numeric value
     * throws NumberFormatException out of this method and out of updatePrinterTreeStatus.
     */
    public SupplyInfo getSupplyInfo(String key) {
        PrinterSnapshot device = (PrinterSnapshot) devices.get(key);
        SupplyInfo supplyInfo = null;
        if ((device != null) && !device.valid) {
            if (device.nic.equals("Printer MIB")) {
                supplyInfo = new SupplyInfo();
                supplyInfo.type = Integer.parseInt(device.suppliesType);
                supplyInfo.supplyUnit = Integer.parseInt(device.suppliesSupplyUnit);
                supplyInfo.maxCapacity = Integer.parseInt(device.suppliesMaxCapacity);
                supplyInfo.level = Integer.parseInt(device.suppliesLevel);
            }
        }
        return supplyInfo;
    } // end of getSupplyInfo

    /**
     * Unknown hosts report state 0. Otherwise the snapshot's errorCount is the state that
     * updatePrinterTreeStatus copies into the tree.
     */
    public int getPrinterState(String key) {
        PrinterSnapshot device = (PrinterSnapshot) devices.get(key);
        if (device == null) {
            return 0;
        }
        return device.errorCount;
    } // end of getPrinterState

    /**
     * True only when the snapshot's charset field is the string true; an unknown key gives false.
     */
    public boolean getCharacterFlag(String key) {
        boolean chars = false;
        PrinterSnapshot device = (PrinterSnapshot) devices.get(key);
        if (device != null) {
            if (device.charset.equals("true")) {
                chars = true;
            } else {
                chars = false;
            }
        }
        return (chars);
    } // end of getCharacterFlag

    /**
     * The snapshot's contact field is read as an integer. An empty field gives 0, and other
     * non-numeric text throws NumberFormatException.
     */
    public int getSignalStrength(String key) {
        PrinterSnapshot device = (PrinterSnapshot) devices.get(key);
        int signalStrength = 0;
        if ((device != null)) {
            if (!(device.contact.equals(""))) {
                signalStrength = Integer.parseInt(device.contact);
            }
        }
        return (signalStrength);
    } // end of getSignalStrength

    /**
     * Both userName and password must be the string true. AddressPollTask sets userName to false
     * when WIRELESS_OPTION is false or valid is set, which makes this method and
     * hasWirelessAlternate return false.
     */
    public boolean isWirelessCard(String key) {
        boolean wirelessCard = false;
        PrinterSnapshot device = (PrinterSnapshot) devices.get(key);
        if (device != null) {
            if (device.userName.equals("true") && device.password.equals("true")) {
                wirelessCard = true;
            }
        }
        return (wirelessCard);
    } // end of isWirelessCard

    /**
     * Needs userName and domain both true. applyDeviceProperties gives a card priority and marks
     * the alternate only when password is not true.
     */
    public boolean hasWirelessAlternate(String key) {
        boolean wirelessAlternate = false;
        PrinterSnapshot device = (PrinterSnapshot) devices.get(key);
        if (device != null) {
            if (device.userName.equals("true") && device.domain.equals("true")) {
                wirelessAlternate = true;
            }
        }
        return (wirelessAlternate);
    } // end of hasWirelessAlternate

    /**
     * Reads the uptime field as a flag. AddressPollTask forces it to false under the same
     * conditions as the wireless flag, but using POWERCART_OPTION.
     */
    public boolean hasPowerCart(String key) {
        boolean powerCart = false;
        PrinterSnapshot device = (PrinterSnapshot) devices.get(key);
        if (device != null) {
            if (device.uptime.equals("true")) {
                powerCart = true;
            }
        }
        return (powerCart);
    } // end of hasPowerCart

    /**
     * Parses the product field as an integer; an empty field gives 0.
     */
    public int getPcChargeStatus(String key) {
        PrinterSnapshot device = (PrinterSnapshot) devices.get(key);
        int pcChargeStatus = 0;
        if ((device != null)) {
            if (!(device.product.equals(""))) {
                pcChargeStatus = Integer.parseInt(device.product);
            }
        }
        return (pcChargeStatus);
    } // end of getPcChargeStatus

    /**
     * Scales the raw sysObjectId value by 0.1, so a stored 125 gives 12.5; an empty field gives 0.
     */
    public float getPcBatteryVoltage(String key) {
        PrinterSnapshot device = (PrinterSnapshot) devices.get(key);
        float pcBatteryVoltage = 0;
        if ((device != null)) {
            if (!(device.sysObjectId.equals(""))) {
                pcBatteryVoltage = (float) Float.parseFloat(device.sysObjectId) * 0.1f;
            }
        }
        return (pcBatteryVoltage);
    } // end of getPcBatteryVoltage

    /**
     * Applies the same tenths scaling to the vendor field, so 37 gives 3.7.
     */
    public float getPcBatteryCurrent(String key) {
        PrinterSnapshot device = (PrinterSnapshot) devices.get(key);
        float pcBatteryCurrent = 0;
        if ((device != null)) {
            if (!(device.vendor.equals(""))) {
                pcBatteryCurrent = (float) Float.parseFloat(device.vendor) * 0.1f;
            }
        }
        return (pcBatteryCurrent);
    } // end of getPcBatteryCurrent

    /**
     * Divides the mask value by 60, so 90 gives 1.5; an empty field gives 0.
     */
    public float getPcTimeRemaining(String key) {
        PrinterSnapshot device = (PrinterSnapshot) devices.get(key);
        float pcTimeRemaining = 0;
        if ((device != null)) {
            if (!(device.mask.equals(""))) {
                pcTimeRemaining = (float) Float.parseFloat(device.mask) / 60f;
            }
        }
        return (pcTimeRemaining);
    } // end of getPcTimeRemaining

    /**
     * False when either argument is null or the key has no snapshot. Otherwise the snapshot's
     * levels and counts arrays are handed to matchesSupplies.
     */
    boolean matchesPrinter(PrinterProperties options, String key) {
        PrinterSnapshot dev = (PrinterSnapshot) devices.get(key);
        String[] levels;
        long[] counts;

        if ((options == null) || (dev == null)) {
            return false;
        }
        levels = dev.levels;
        counts = dev.counts;
        return options.matchesSupplies(levels, counts);
    }

    /**
     * The information gathered from each printer is read from the devices hash table and
     * compared against the current printer objects in the printer data base. If anything
     * is different, then the printer object's status is changed, the printer properties
     * are updated and finally the printer data base object is asked to refresh itself
     * for this printer.
     */
    void updatePrinterTreeStatus() {
        // Compares each active printer in the tree with its snapshot in devices, writes status,
        // supply info and state directly, and calls applyDeviceProperties followed by a single
        // refresh when anything differs.
        PrinterDataBase database = ProductFrame.getDatabase();
        try {
            // Any Throwable while waiting for the lock abandons this pass with a console message.
            // Once the lock is held, the finally below releases it even if a getter throws.
            database.getPdbLock(true);
        } catch (Throwable t) {
            System.out
                    .println("SnmpPoller.updatePrinterTreeStatus(): Error occured waiting for the PDB lock.");
            return;
        }
        try {
            PrinterTree printer;
            PrinterProperties options;
            Enumeration eNum = database.findPrinters(ProductFrame.getDatabase().getRoot());
            String key;
            String string;
            boolean change;
            SupplyInfo supplyInfo;

            while (eNum.hasMoreElements()) {
                printer = (PrinterTree) eNum.nextElement();
                // Inactive printers are skipped and keep their last status.
                if (!printer.isActive()) {
                    continue;
                }
                options = printer.getPrinterProperties();
                // The printer's IP address string is the devices key, matching the getHostAddress
                // form under which the poll tasks store snapshots.
                key = options.getIpAddress();
                change = false;
                string = getPrinterStatusText(key);
                try {
                    // Re-decodes the status: the bytes are taken in the platform default charset
                    // and read back as CP850. If the JVM lacks CP850, the text is kept as is.
                    string = new String(string.getBytes(), "CP850");
                } catch (UnsupportedEncodingException uee) {
                }
                // Status, supply info and state are written to the tree node here. The wireless,
                // power cart and character comparisons only mark a change, and their values are
                // copied later by applyDeviceProperties.
                if (!printer.getStatus().equals(string)) {
                    printer.setStatus(string);
                    change = true;
                }
                supplyInfo = getSupplyInfo(key);
                if ((printer.getSupplyInfo() == null)
                        || !printer.getSupplyInfo().matches(supplyInfo)) {
                    printer.setSupplyInfo(supplyInfo);
                    change = true;
                }
                if (printer.getPrinterProperties().getWirelessCard() != isWirelessCard(key)) {
                    change = true;
                }
                if (printer.getPrinterProperties().getWirelessAlternate() != hasWirelessAlternate(key)) {
                    change = true;
                }
                // Signal strength and power cart readings are compared only while the snapshot
                // reports that hardware.
                if (isWirelessCard(key)) {
                    if (printer.getPrinterProperties().getSignalStrength() != getSignalStrength(key)) {
                        change = true;
                    }
                }
                if (hasPowerCart(key)) {
                    if ((printer.getPrinterProperties().getPcChargeStatus() != getPcChargeStatus(key))
                            || (printer.getPrinterProperties().getPcBatteryCurrent() != getPcBatteryCurrent(key))
                            || (printer.getPrinterProperties().getPcBatteryVoltage() != getPcBatteryVoltage(key))
                            || (printer.getPrinterProperties().getPcTimeRemaining() != getPcTimeRemaining(key))) {
                        change = true;
                    }
                }
                if (printer.getPrinterProperties().characterFlag != getCharacterFlag(key)) {
                    change = true;
                }
                if (printer.getState() != getPrinterState(key)) {
                    printer.setState(getPrinterState(key));
                    change = true;
                }
                // One refresh per changed printer, made after all of its properties are updated.
                if (change == true) {
                    applyDeviceProperties(printer.getPrinterProperties(), key);
                    ProductFrame.getDatabase().refresh(printer);
                }
            }
            // Clearing an emptied list here is what lets a blocking pollAddresses return true. It
            // happens after the whole tree pass, so the waiting caller sees updated statuses.
            if ((pendingAddresses != null) && (pendingAddresses.size() == 0)) {
                pendingAddresses = null;
            }
        } finally {
            database.unlockPdbLock();
        }
    } // end of updatePrinterTreeStatus

    /**
     * Apply the properties from the current device record to this printerProperties
     * object.
     */
    void applyDeviceProperties(PrinterProperties options, String key) {
        PrinterSnapshot dev;
        String name = "Legacy";
        dev = (PrinterSnapshot) devices.get(key);
        // A key without a snapshot only sets missing, leaving every other property as it was.
        if (dev != null) {
            options.model = dev.model;
            options.ipAddress = dev.ipAddress;
            options.firmware = dev.firmware;
            options.index = dev.index;
            options.location = dev.prtLocation;
            options.serialNumber = dev.serialNumber;
            // The page count is kept only when charset is true; otherwise it is reset to 0.
            if (dev.charset.equals("true")) {
                options.characterFlag = true;
                options.pageCount = dev.pageCount;
            } else {
                options.characterFlag = false;
                options.pageCount = 0;
            }
            options.levels = dev.levels;
            options.missing = false;

            // userName true with password true means a wireless card with a signal strength;
            // userName true with any other password means an alternate. The version is copied only
            // in these two cases. A non-numeric contact value leaves the card and alternate flags
            // already set and skips the version.
            try {
                if (dev.userName.equals("true")) {
                    if (dev.password.equals("true")) {
                        options.setWirelessCard(true);
                        options.setWirelessAlternate(false);
                        options.setSignalStrength(Integer.parseInt(dev.contact));
                    } else {
                        options.setWirelessCard(false);
                        options.setWirelessAlternate(true);
                    }
                    options.setVersion(dev.version);
                } else {
                    options.setWirelessCard(false);
                    options.setWirelessAlternate(false);
                    options.setSignalStrength(0);
                }
            } catch (NumberFormatException ne) {
                System.out.println("\nWarning: Data in MIB for Wireless Card is not an integer.\n");
                System.out.println("hrSignalStrength = " + dev.contact + "\n");
            }

            // Unlike the getters, this stores the raw integers without scaling. A parse failure
            // after setPowerCart(true) leaves the remaining readings unchanged.
            try {
                if (dev.uptime.equals("true")) {
                    options.setPowerCart(true);
                    options.setPcBatteryVoltage(Integer.parseInt(dev.sysObjectId));
                    options.setPcBatteryCurrent(Integer.parseInt(dev.vendor));
                    options.setPcChargeStatus(Integer.parseInt(dev.product));
                    options.setPcTimeRemaining(Integer.parseInt(dev.mask));
                } else {
                    options.setPowerCart(false);
                }
            } catch (NumberFormatException ne) {
                System.out.println("\nWarning: Data in MIB for Power Cart are not integers.\n");
                System.out.println("pcBatteryVoltage = " + dev.sysObjectId + "\n");
                System.out.println("pcBatteryCurrent = " + dev.vendor + "\n");
                System.out.println("pcChargeStatus = " + dev.product + "\n");
                System.out.println("pcTimeRemaining = " + dev.mask + "\n");
            }
            // A single-token description is treated as having an empty family. "IBM Infoprint"
            // needs a third token, or nextToken throws. A description of four characters or fewer
            // skips the naming step.
            if (dev.description.length() > 4) {
                StringTokenizer tok = new StringTokenizer(dev.description);
                String model = tok.nextToken();
                String family = tok.hasMoreTokens() ? tok.nextToken() : "";
                // Naming works by first and second token. IBM 6400 gives IBM 6400 Line Matrix, IBM
                // Infoprint 6700 gives IBM 6700 Thermal, and 4400 Thermal gives IBM 4400 Thermal.
                // Families MP, C1, xx and DT give the model plus Thermal. Any combination not
                // listed keeps the default name.
                if (model.equals("IBM")) {
                    if (family.equals("6400")) {
                        name = model + " " + family + " Line Matrix";
                    } else if (family.equals("Infoprint")) {
                        family = tok.nextToken();
                        if (family.equals("6500")) {
                            name = model + " 6500 Line Matrix";
                        } else if (family.equals("6700")) {
                            name = model + " 6700 Thermal";
                        }
                    }
                } else {
                    if (family.equals("Thermal")) {
                        if (model.equals("4400")) {
                            name = "IBM 4400 Thermal";
                        } else {
                            name = model + " Thermal";
                        }
                    } else if (family.equals("lpm")) {
                        // A trailing character above 9 is dropped from the model, so 500A lpm
                        // becomes 500 lpm Line Matrix.
                        if (model.charAt(model.length() - 1) > '9') {
                            model = model.substring(0, model.length() - 1);
                        }
                        name = model + " lpm Line Matrix";
                    } else if (family.equals("Laser")) {
                        name = model + " Laser";
                    } else if (family.equals("MP") || family.equals("C1")
                            || family.equals("xx") || family.equals("DT")) {
                        name = model + " Thermal";
                    }
                }
            } else if (dev.nic.equals("ZebraNet")) {
                // The Zebra model name is used only when the description is four characters or
                // shorter.
                name = dev.zebraModel;
            }

            // An error text starting with Error: clears the display name. Otherwise the display
            // name becomes the bracketed name, such as [ IBM 6400 Line Matrix ] with a trailing
            // space.
            if (dev.error.indexOf("Error:") == 0) {
                options.displayName = "";
            } else {
                options.displayName = "[ " + name + " ] ";
            }

            // gateway true marks CDP supplies and copies both levels. A parse failure after
            // setCdpSupplies(true) leaves the levels unchanged.
            try {
                if (dev.gateway.equals("true")) {
                    options.setCdpSupplies(true);
                    options.setCdpSuppliesLevel(Integer.parseInt(dev.cdpSuppliesLevel));
                    options.setMarkerSuppliesLevel(Integer.parseInt(dev.suppliesLevel));
                } else {
                    options.setCdpSupplies(false);
                }
            } catch (NumberFormatException ne) {
                System.out.println("\nWarning: Data in MIB for CDP is not an integer.\n");
                System.out.println("prtCDPSuppliesLevel = " + dev.cdpSuppliesLevel + "\n");
                System.out
                        .println("prtMarkerSuppliesLevel = " + dev.suppliesLevel + "\n");
            }
        } else {
            options.missing = true;
        }
    }

    /**
     * Goes through the list of discovered devices and adds any new devices it finds into
     * the unassigned printers container.
     */
    void updateUnassignedPrinters(Hashtable newDevices) {
        // Runs under the same lock rules as updatePrinterTreeStatus: it gives up on any Throwable
        // while waiting, and otherwise releases the lock in finally.
        PrinterTree unassignedFolder;

        PrinterDataBase database = ProductFrame.getDatabase();
        try {
            database.getPdbLock(true);
        } catch (Throwable t) {
            System.out
                    .println("SnmpPoller.updateUnassignedPrinters(): Error occured waiting for the PDB lock.");
            return;
        }
        try {
            // The selection is saved before the folder is emptied and restored after it is
            // refilled.
            TreePath currentPath = database.getSelectionPath();
            // Previously discovered entries are removed first, so the folder is rebuilt from this
            // run's results alone.
            database.removeDiscoveredPrintersSynchronously();

            // First remove known printers
            Enumeration eNum = getKnownAddresses().elements();
            String address;
            while (eNum.hasMoreElements()) {
                // Keys are dotted addresses, so broadcast entries stored under UC_ keys never
                // match here and stay.
                address = (String) eNum.nextElement();
                newDevices.remove(address);
            }

            // Resolve name conflicts.
            // If two printers have the same name change the other one
            // to add the last two characters of its model as a suffix.
            Enumeration eNum1 = newDevices.keys();
            String key1, key2, name1;
            PrinterSnapshot dev1, dev2;
            // Each named device checks every other one. A device whose index or sysName equals
            // that name gets its index, or its sysName if the index is empty, extended by an
            // underscore and the last two model characters. With two devices that both have
            // sysName PRN, the first one the enumeration visits keeps PRN and the other becomes,
            // say, PRN_66, which no longer collides.
            while (eNum1.hasMoreElements()) {
                key1 = (String) eNum1.nextElement();
                dev1 = (PrinterSnapshot) newDevices.get(key1);
                name1 = dev1.index;
                if (name1.length() == 0) {
                    name1 = dev1.sysName;
                }
                if (name1.length() == 0) {
                    continue;
                }
                Enumeration eNum2 = newDevices.keys();
                while (eNum2.hasMoreElements()) {
                    key2 = (String) eNum2.nextElement();
                    if (!key1.equals(key2)) {
                        dev2 = (PrinterSnapshot) newDevices.get(key2);
                        if (name1.length() > 0) {
                            if (name1.equals(dev2.index) || name1.equals(dev2.sysName)) {
                                // The suffix needs a model of at least two characters, because
                                // substring(l - 2, l) is taken unconditionally.
                                int l = dev2.model.length();
                                if (dev2.index.length() > 0) {
                                    dev2.index = dev2.index
                                            + "_"
                                            + dev2.model.substring(l - 2, l);
                                } else if (dev2.sysName.length() > 0) {
                                    dev2.index = dev2.sysName
                                            + "_"
                                            + dev2.model.substring(l - 2, l);
                                }
                                newDevices.put(key2, dev2);
                            }
                        }
                    }
                }
            }

            // Every remaining device becomes a new node in the discovered-printers folder.
            unassignedFolder = database.getDiscoveredPrintersFolder();
            Enumeration eNumDev = newDevices.elements();
            while (eNumDev.hasMoreElements()) {
                addDiscoveredPrinter((PrinterSnapshot) eNumDev.nextElement(),
                        unassignedFolder);
            }
            database.setSelectionPath(currentPath);
        } finally {
            database.unlockPdbLock();
        }
    } // end of updateUnassignedPrinters

    /**
     * Adds a printer discovered by SNMP to a specified container.
     */
    void addDiscoveredPrinter(PrinterSnapshot device, PrinterTree container) {
        // Creates the node first and fills its properties from the snapshot, with naming done
        // before applyDeviceProperties so that device.index holds the final name.
        PrinterTree printer;
        PrinterProperties options;
        String name = "";
        printer = ProductFrame.getDatabase().newPrinter(container);
        options = printer.getPrinterProperties();

        // Name precedence is the broadcast index when the device answered online, then sysName,
        // then a prefix plus a host- or model-derived suffix. The fallback names are also written
        // back to device.index.
        if (device.online && (device.index.length() > 0)) {
            options.setName(device.index);
        } else if (device.sysName.length() > 0) {
            options.setName(device.sysName);
            device.index = device.sysName;
        } else {
            name = device.host;
            // A 17-character model contributes characters 9-10, 12-13 and 15 onward:
            // 00:11:22:33:44:55 yields 334455, so a JetDirect device becomes HP_334455. Other nic
            // types ignore that suffix and use P_ plus the host.
            if (device.model.length() == 17) {
                name = device.model.substring(9, 11) + device.model.substring(12, 14)
                        + device.model.substring(15);
            }
            if (device.nic.equals("JetDirect")) {
                options.setName("HP_" + name);
                device.index = "HP_" + name;
            } else if (device.nic.equals("Printer MIB") || device.nic.equals("MIBII")) {
                options.setName("M_" + name);
                device.index = "M_" + name;
            } else {
                options.setName("P_" + device.host);
                device.index = "P_" + device.host;
            }
        }
        // The model string is stored as the MAC address and in the description.
        // applyDeviceProperties then looks the host up in devices and sets missing when no
        // snapshot is stored there.
        options.setDescription(device.host + ", " + device.model);
        options.setHost(device.host);
        options.setMacAddress(device.model);
        applyDeviceProperties(options, device.host);
        printer.setPrinterProperties(options);
        ProductFrame.getDatabase().refresh(printer);
    } // end of addDiscoveredPrinter

    /**
     * Gets IP addresses for all the printer properties objects in a database.
     */
    Hashtable getKnownAddresses() {
        InetAddress[] addresses;
        String address;
        // Keys and values are both the dotted address, so callers can remove these from tables
        // keyed the same way.
        Hashtable h = new Hashtable();
        PrinterDataBase database = ProductFrame.getDatabase();
        addresses = (ProductFrame.getDatabase()).getPrinterAddresses(database.getRoot());
        for (int i = 0; i < addresses.length; i++) {
            address = addresses[i].getHostAddress();
            h.put(address, address);
        }
        return h;
    } // end of getKnownAddresses

    /**
     * Sends a broadcast packet and returns all discovered printer hosts by adding them to
     * the hash table.
     */
    void discoverByBroadcast(Hashtable h, int[] nicTypes) {
        RangeEntry entry;
        DiscoveryProbe broadcastProbe = null;
        DiscoveredHost host;
        Vector hosts;
        PrinterSnapshot device;
        int discoverKey = 0;

        // Both flags must be on. A probe that fails to open ends broadcast discovery silently.
        if ((config.broadcastEnabled == true) && (config.discoveryEnabled == true)) {
            broadcastProbe = new DiscoveryProbe(nicTypes);
            if (broadcastProbe.open() == false) {
                return;
            }
            broadcastProbe.addObserver(this);
            for (int i = 0; i < config.broadcastRanges.size(); i++) {
                entry = (RangeEntry) config.broadcastRanges.elementAt(i);
                broadcastProbe.addRange(entry.network, entry.mask, entry.broadcastCount);
            }

            // Show dialog to indicate that broadcast discovery is running
            application.showTimedMessage(ProductFrame.messages
                    .getText("discoveringPrinters"), (config.discoveryTimeout + 4) * 1000);

            // The timed message shown just before this stays up for discoveryTimeout plus four
            // seconds.
            broadcastProbe.setTimeout(config.discoveryTimeout);
            hosts = broadcastProbe.getHosts();
            for (int j = 0; j < hosts.size(); j++) {
                // Cancelling the progress monitor stops processing the remaining hosts, but the
                // probe is still closed.
                if (progressMonitor != null && progressMonitor.isCanceled()) {
                    discoveryRunning = false;
                    break;
                }
                host = (DiscoveredHost) hosts.elementAt(j);
                // indexOf(..) != 0 means the address does not start with 127. or 0.; such hosts
                // are polled in full through pollHost. The others keep only the data the broadcast
                // returned, stored under a UC_ key numbered from 0.
                if ((host.getAddress().indexOf("127.") != 0)
                        && (host.getAddress().indexOf("0.") != 0)) {
                    pollHost(host.getAddress(), host, h, null);
                    if (progressMonitor != null) {
                        progressMonitor.setNote("Polling " + host.getAddress());
                    }
                } else {
                    device = new PrinterSnapshot(host.getAddress());
                    device.online = true;
                    device.index = host.getIndex();
                    device.prtLocation = host.getLocation();
                    device.serialNumber = host.getSerial();
                    device.model = host.getModel();
                    h.put("UC_" + discoverKey, device);
                    discoverKey++;
                }
            }
            broadcastProbe.close();
        }
    }

    // end of discoverByBroadcast
    /**
     * Polls for information about a host and adds it to the h hash table.
     */
    void pollHost(String hostname, DiscoveredHost discoveredHost, Hashtable h,
            int[] nicTypes) {
        InetAddress inetAddress;
        PrinterProbe probe;
        PrinterSnapshot device;
        String ipAddress;

        try {
            inetAddress = InetAddress.getByName(hostname);
            ipAddress = inetAddress.getHostAddress();
            // A host already gathered in this discovery run is not probed again, which is how the
            // known-printer and range passes skip hosts the broadcast found.
            if (h.containsKey(ipAddress)) {
                return;
            }
            // Without explicit types, the probe gets the one-element array {300}.
            if (nicTypes == null) {
                nicTypes = new int[1];
                nicTypes[0] = 300;
            }

            application.startPolling();

            probe = new PrinterProbe(nicTypes);
            device = new PrinterSnapshot(ipAddress);
            // Broadcast data fills the snapshot's index, location and serial before the probe
            // runs.
            if (discoveredHost != null) {
                device.online = true;
                device.index = discoveredHost.getIndex();
                device.prtLocation = discoveredHost.getLocation();
                device.serialNumber = discoveredHost.getSerial();
            }
            probe.probePrinter(device);

            // Only snapshots with valid unset are kept, both in this run's table and in devices;
            // others are discarded. An unresolvable name is ignored.
            if (!device.valid) {
                h.put(ipAddress, device);
                devices.put(ipAddress, device);
            }
        } catch (UnknownHostException e) {
        }
    } // end of pollHost
    /**
     * Reads the configured known printers and attempts to poll each entry. When
     * pollingEnabled is false the entries are only counted.
     */
    void pollKnownPrinters(Hashtable h, boolean pollingEnabled) {
        String hostname;

        if ((config.knownPrintersEnabled == true) && (config.discoveryEnabled == true)) {
            Enumeration eNum = config.knownPrinters.elements();
            while (eNum.hasMoreElements()) {
                hostname = (String) eNum.nextElement();
                // The counting pass only advances progress, one step per entry, so runDiscovery
                // can size the bar before any polling. The polling pass repeats the same count
                // while it polls.
                if (pollingEnabled) {
                    if (progressMonitor != null) {
                        // Cancelling clears discoveryRunning and returns at once, skipping the
                        // remaining entries.
                        if (progressMonitor.isCanceled()) {
                            discoveryRunning = false;
                            return;
                        }
                        progressMonitor.setNote("Known Printers  " + hostname);
                        progressMonitor.setProgress(progress);
                    }
                    pollHost(hostname, null, h, null);
                }
                progress++;
            }
        }
    }

    /**
     * Attempts to poll every address of the configured ranges. When pollingEnabled is
     * false the addresses are only counted.
     */
    void pollAddressRanges(Hashtable h, boolean pollingEnabled) {
        long rangeStart, rangeEnd;
        IpRange range;
        String ip;

        if ((config.rangesEnabled == true) && (config.discoveryEnabled == true)) {
            for (int i = 0; i < config.ranges.size(); i++) {
                range = (IpRange) config.ranges.elementAt(i);
                if (range.startAddress.length() != 0) {
                    // An empty end address is written back into the configured range as the start,
                    // making it a one-address range.
                    if (range.endAddress.length() == 0) {
                        range.endAddress = range.startAddress;
                    }
                    rangeStart = PpmUtils.getIp(range.startAddress);
                    rangeEnd = PpmUtils.getIp(range.endAddress);
                    while (rangeEnd >= rangeStart) {
                        ip = PpmUtils.getIp(rangeStart++);
                        if (pollingEnabled) {
                            if (progressMonitor != null) {
                                // The break leaves only the current range. Each later range stops
                                // again at its first address because the monitor stays cancelled.
                                if (progressMonitor.isCanceled()) {
                                    discoveryRunning = false;
                                    break;
                                }
                                progressMonitor.setNote("Range Polling " + ip);
                                progressMonitor.setProgress(progress);
                            }
                            pollHost(ip, null, h, null);
                        }
                        progress++;
                    }
                }
            }
        }
    }

    /**
     * Describes one schedule, and its type decides which fields are used. A name schedule keeps
     * the label, a range keeps numeric start and end addresses, and any other type keeps the group
     * itself: InetAddresses for immediate polls, the AlertEvent for trap schedules, or null for
     * discovery. interval and period are in milliseconds, and retries is handed to each
     * AddressPollTask as its timeout.
     */
    class PollSchedule {
        String type = null, name = null;
        long rangeStart = 0, rangeEnd = 0;
        int interval = 0, period = 0, retries = 0;
        Vector targets = null;
        int currentIndex = 0;
        InetAddress currentAddress = null;
        long lastRun = 0;
        /**
         * Set once by startSchedule and kept after cancellation.
         */
        ScheduleTask task = null;
        /**
         * Non-null while a PollTask for this schedule is queued or running, which keeps
         * ScheduleTask from queuing another. removeSchedule and the end of PollTask.run clear it.
         */
        PollTask pollTask = null;

        public PollSchedule(String type, Vector group, int interval, int period,
                int retries) {
            this.type = type;
            if (type.equals("name")) {
                name = (String) group.elementAt(0);
            } else if (type.equals("range")) {
                // group must hold two address strings; run() passes the start address twice for a
                // single address.
                rangeStart = PpmUtils.getIp((String) group.elementAt(0));
                rangeEnd = PpmUtils.getIp((String) group.elementAt(1));
            } else {
                targets = group;
                currentIndex = 0;
            }
            this.interval = interval;
            this.period = period;
            this.retries = retries;
        } // end constructor
    } // end of inner class PollSchedule

    /**
     * Runs on the Timer thread and hands the actual work to the pool, so one slow poll does not
     * delay other schedules. A fire that finds the previous PollTask still pending is dropped
     * rather than queued behind it.
     */
    static class ScheduleTask extends TimerTask {
        PollSchedule schedule;
        private final SnmpPoller poller;

        public ScheduleTask(SnmpPoller poller, PollSchedule schedule) {
            this.poller = poller;
            this.schedule = null;
            this.schedule = schedule;
        }

        @Override
        public void run() {
            if (schedule.pollTask == null) {
                // Constructing the PollTask sets schedule.pollTask before the task is queued, so
                // the guard already holds for the next fire.
                poller.threadPool.execute(poller.new PollTask(schedule));
            }
        }
    } // end of ScheduleTask

    /**
     * Carries out one firing of a schedule on a pool thread, dispatching on the schedule's type.
     */
    class PollTask implements Runnable {
        PollSchedule schedule = null;

        public PollTask(PollSchedule schedule) {
            this.schedule = schedule;
            schedule.pollTask = this;
        }

        @Override
        public void run() {
            PrinterSnapshot device = null;
            InetAddress address;

            if (schedule.type.equals("range")) {
                pollSchedule();
            } else if (schedule.type.equals("discovery")) {
                runDiscovery(true);
            } else if (schedule.type.equals("group") || schedule.type.equals("name")) {
                // A name of Discovery: runs discovery without the progress monitor.
                if (schedule.name.equals("Discovery:")) {
                    runDiscovery(false);
                } else {
                    // Targets are rebuilt on every firing, so a periodic name schedule follows
                    // folder and printer changes. The type is then rewritten to group, which this
                    // same branch handles on later firings.
                    schedule.targets = new Vector();
                    PrinterTree container = application.getDatabase().getRoot();
                    // Folder: root, or a name that matches neither prefix, polls the whole tree.
                    // Otherwise the text after the 8-character Folder: prefix or the 9-character
                    // Printer: prefix names the folder or printer.
                    if (schedule.name.indexOf("Folder: root") < 0) {
                        if (schedule.name.indexOf("Folder: ") >= 0) {
                            container = application.getDatabase().findFolder(
                                    schedule.name.substring(8));
                        } else if (schedule.name.indexOf("Printer: ") >= 0) {
                            container = application.getDatabase().findPrinterByName(
                                    container, schedule.name.substring(9));
                        }
                    }

                    InetAddress[] addresses = application.getDatabase().getPrinterAddresses(
                            container);
                    for (int i = 0; i < addresses.length; i++) {
                        schedule.targets.addElement(addresses[i]);
                    }
                    schedule.type = "group";
                    pollSchedule();
                }
            } else if (schedule.type.equals("alerts")) {
                pollSchedule();
            } else if (schedule.type.equals("coldstart")) {
                // A cold start is reported without probing. A fresh snapshot with an empty first
                // line makes dispatchToHandlers print Cold Start as the text, and this snapshot is
                // never stored in devices.
                try {
                    AlertEvent alertEvent = (AlertEvent) schedule.targets.elementAt(0);
                    address = InetAddress.getByName(alertEvent.getSourceAddress());
                    device = new PrinterSnapshot(address.getHostAddress());
                    device.consoleText1 = "";
                    device.error = "Cold Start";
                    pollEnabledGroups(device);
                } catch (Exception e) {
                    System.out.println("Error in coldstart handler " + e);
                }

            } else if (schedule.type.equals("immediate")) {
                // An immediate poll whose addresses all failed to resolve does nothing.
                if (schedule.targets.size() > 0) {
                    schedule.type = "group";
                    pollSchedule();
                }
            }
            // One-shot schedules remove themselves, while periodic ones clear pollTask so the next
            // timer fire can queue a new task.
            if (schedule.period == 0) {
                removeSchedule(schedule);
            } else {
                schedule.pollTask = null;
            }
        } // end of run

        /**
         * Look for all members of this schedule group and queue a task to process the
         * poll.
         */
        void pollSchedule() {
            AddressPollTask task;
            InetAddress address;
            AlertEvent alertEvent;
            long rangeStart;

            if (schedule == null) {
                System.out.println("doPollGroup: schedule = null");
                return;
            }
            if (schedule.type.equals("group")) {
                schedule.currentIndex = 0;
                if (schedule.targets == null) {
                    System.out.println("doPollGroup: schedule.group = null");
                    return;
                }
                while (schedule.currentIndex < schedule.targets.size()) {
                    schedule.currentAddress = (InetAddress) schedule.targets
                            .elementAt(schedule.currentIndex++);
                    // removeSchedule clears pollTask, so removing the schedule from another thread
                    // stops further submissions partway through this loop.
                    if (schedule.pollTask != null) {
                        threadPool.execute(new AddressPollTask(schedule.currentAddress,
                                schedule.retries));
                    }
                }
            } else if (schedule.type.equals("range")) {
                // schedule.rangeStart is advanced while walking and restored afterwards, so the
                // next periodic run covers the full range again.
                rangeStart = schedule.rangeStart;
                while (schedule.rangeEnd >= schedule.rangeStart) {
                    try {
                        schedule.currentAddress = InetAddress
                                .getByName(PpmUtils.getIp(schedule.rangeStart++));
                        if (schedule.pollTask != null) {
                            threadPool.execute(new AddressPollTask(
                                    schedule.currentAddress, schedule.retries));
                        }
                    } catch (UnknownHostException e) {
                    }
                }
                schedule.rangeStart = rangeStart;
            } else if (schedule.type.equals("alerts")) {
                // Element 0 is the trap's AlertEvent. The stored snapshot for the sender has that
                // alert cleared before a fresh poll of the sender is queued.
                alertEvent = (AlertEvent) schedule.targets.get(0);
                address = null;
                try {
                    address = InetAddress.getByName(alertEvent.getSourceAddress());
                    if (schedule.pollTask != null) {
                        PrinterSnapshot device = (PrinterSnapshot) devices.get(address
                                .getHostAddress());
                        if (device != null) {
                            device.clearAlert(alertEvent);
                        }
                        threadPool.execute(new AddressPollTask(address, schedule.retries));
                    }
                } catch (UnknownHostException e) {
                }
            }
        }

        void runDiscovery(boolean showProgress) {
            Hashtable h;
            int total = 0;

            // A second discovery started while one is running returns at once; only the
            // user-triggered path shows a notice.
            if (discoveryRunning) {
                if (showProgress) {
                    JOptionPane.showMessageDialog(null, ProductFrame.messages
                            .getMessage("discoveryInProgress"), ProductFrame.messages
                            .getTitle("discoveryActive"),
                            JOptionPane.INFORMATION_MESSAGE);
                }
                return;
            }
            h = new Hashtable();
            // When discovery is turned off, the method returns before discoveryRunning is set.
            if (!config.discoveryEnabled) {
                return;
            }
            discoveryRunning = true;
            try {
                progress = 0;
                // Counting passes size the bar: with 2 known printers, a 10-address range and
                // discoveryTimeout 5, progress reaches 12 and total becomes 18.
                pollKnownPrinters(h, false);
                pollAddressRanges(h, false);

                total = progress + config.discoveryTimeout + 1;
                progress = 0;

                // The monitor pops up immediately instead of after its default delay.
                if (showProgress) {
                    progressMonitor = new ProgressMonitor(application, "Discovery", "", 0,
                            total);
                    progressMonitor.setNote("Running Print Server Discovery");
                    progressMonitor.setMillisToDecideToPopup(0);
                    progressMonitor.setMillisToPopup(0);
                    progressMonitor.setProgress(1);
                }

                discoverByBroadcast(h, application.getPrinterTypesArray());
                if (progressMonitor != null) {
                    // After broadcast, the bar jumps to the end of the share reserved for it,
                    // however many DiscoveryProbe ticks actually arrived.
                    progress = config.discoveryTimeout + 1;
                    progressMonitor.setProgress(progress);
                }
                // The polling passes then advance from that point through the known printers and
                // the ranges.
                pollKnownPrinters(h, true);
                pollAddressRanges(h, true);
                // The discovered folder is rebuilt only after all three sources have been merged
                // into h.
                updateUnassignedPrinters(h);
                // Wake the poller thread.
                pollerThread.interrupt();
                if (progressMonitor != null) {
                    progressMonitor.close();
                    progressMonitor = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // discoveryRunning is cleared even after an exception, so a failed run does not block
            // later ones.
            discoveryRunning = false;
        }
    } // end of PollTask

    /**
     * Polls one address on a pool thread, stores the new snapshot, and reports it to the handlers
     * when it differs from the previous one.
     */
    class AddressPollTask implements Runnable {
        InetAddress address = null;
        /**
         * Comes from the schedule's retries value. When the task runs, zero or less becomes 300,
         * and the value is the only element of the probe's array.
         */
        int timeout = 0;
        /**
         * Compared as a decimal string with each alertLocation entry.
         */
        private final int PRECHECK_TAG = 2440;
        /**
         * Hold the console lines replaced during dispatch. The fields belong to this task, and
         * each task polls a single address.
         */
        private String savedModel = "";
        private String savedLine2 = "";
        private String savedLine3 = "";
        private String savedLine4 = "";
        private String savedLine5 = "";
        private String savedLine6 = "";
        private String savedLine7 = "";
        private String savedLine8 = "";

        public AddressPollTask(InetAddress address, int timeout) {
            this.address = address;
            this.timeout = timeout;
        }

        @Override
        public void run() {
            PrinterProbe probe;
            PrinterSnapshot device;
            PrinterSnapshot devicePrev;

            if (timeout <= 0) {
                timeout = 300;
            }

            application.startPolling();

            probe = new PrinterProbe(new int[] { timeout });
            device = new PrinterSnapshot(address.getHostAddress());
            probe.probePrinter(device);
            // The previous snapshot is fetched before the new one replaces it, so the two can be
            // compared.
            devicePrev = (PrinterSnapshot) devices.get(device.host);

            // An option property set to false, or a set valid flag, blanks out the wireless and
            // power cart markers, so the getters report neither for this host.
            if (device.valid || System.getProperty("WIRELESS_OPTION").equals("false")) {
                device.userName = "false";
            }
            if (device.valid || System.getProperty("POWERCART_OPTION").equals("false")) {
                device.uptime = "false";
            }

            // Removes this host, compared as a numeric address, from the list a blocking
            // pollAddresses call waits on.
            if (pendingAddresses != null) {
                String a;
                for (int i = 0; i < pendingAddresses.size(); i++) {
                    a = (String) pendingAddresses.elementAt(i);
                    if (PpmUtils.getIp(device.host) == PpmUtils.getIp(a)) {
                        pendingAddresses.removeElementAt(i);
                    }
                }
            }
            // Handlers are notified only when something changed, a previous snapshot exists, and
            // that previous poll got a response. A host's first poll is therefore stored silently.
            if ((device.diff(devicePrev).size() > 0) && (devicePrev != null)
                    && (devicePrev.error.indexOf("No response") < 0)) {
                // Handlers see the substituted text, while the snapshot stored below gets its
                // original console lines back from restorePrecheckTags.
                stashPrecheckTags(device);
                // The report goes out when either the new or the previous counts satisfy
                // countAtLeast(3, ..), so a change away from that condition is reported as well.
                if (PrinterProperties.countAtLeast(3, device.counts)
                        || ((devicePrev != null) && PrinterProperties.countAtLeast(3,
                                devicePrev.counts))) {
                    pollEnabledGroups(device);
                }
                restorePrecheckTags(device);
            }
            // The snapshot is stored and the poller thread interrupted only after dispatch has
            // finished.
            devices.put(device.host, device);
            pollerThread.interrupt();
        }

        /**
         * For each alert entry from index 1 whose location equals the tag, the eight console lines
         * are saved, then replaced by one message and seven empty lines.
         */
        private void stashPrecheckTags(PrinterSnapshot dev) {
            for (int i = 1; i < dev.alertIndex.length; i++) {
                if (dev.alertLocation[i].equals(String.valueOf(PRECHECK_TAG))) {
                    if (!savedModel
                            .equals("Precheck Tags have been disabled.")) {
                        savedModel = dev.consoleText1;
                        savedLine2 = dev.consoleText2;
                        savedLine3 = dev.consoleText3;
                        savedLine4 = dev.consoleText4;
                        savedLine5 = dev.consoleText5;
                        savedLine6 = dev.consoleText6;
                        savedLine7 = dev.consoleText7;
                        savedLine8 = dev.consoleText8;
                        dev.consoleText1 = "Precheck Tags have been disabled.";
                        dev.consoleText2 = "";
                        dev.consoleText3 = "";
                        dev.consoleText4 = "";
                        dev.consoleText5 = "";
                        dev.consoleText6 = "";
                        dev.consoleText7 = "";
                        dev.consoleText8 = "";

                    }
                }
            }
        }

        /**
         * Puts the saved lines back for each matching alert entry and resets the saved fields to
         * empty strings.
         */
        private void restorePrecheckTags(PrinterSnapshot dev) {
            for (int i = 1; i < dev.alertIndex.length; i++) {
                if (dev.alertLocation[i].equals(String.valueOf(PRECHECK_TAG))) {
                    dev.consoleText1 = savedModel;
                    dev.consoleText2 = savedLine2;
                    dev.consoleText3 = savedLine3;
                    dev.consoleText4 = savedLine4;
                    dev.consoleText5 = savedLine5;
                    dev.consoleText6 = savedLine6;
                    dev.consoleText7 = savedLine7;
                    dev.consoleText8 = savedLine8;
                    savedModel = "";
                    savedLine2 = "";
                    savedLine3 = "";
                    savedLine4 = "";
                    savedLine5 = "";
                    savedLine6 = "";
                    savedLine7 = "";
                    savedLine8 = "";
                }
            }
        }

    } // end of AddressPollTask

} // end of SnmpPoller

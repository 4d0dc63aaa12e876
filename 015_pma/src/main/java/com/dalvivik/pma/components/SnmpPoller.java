/*
 * Polls network printers over SNMP and keeps the latest reply for each IP address in
 * devicesByAddress, from which the printer tree, status text and alert sinks are updated. The
 * constructor loads Settings, opens a trap listener when a port is given, and starts this thread,
 * whose run loop turns enabled poll entries into PollSchedule objects every five seconds and puts
 * them on a shared Timer. Each timer firing queues a PollTask on pollPool, which either runs
 * discovery or submits one PrinterPollTask per address. Each PrinterPollTask queries one device,
 * raises alerts when its data changed, stores the new reply and interrupts pollerThread. Traps
 * arrive through update and become one-shot "alerts" or "coldstart" schedules, and pollAddresses
 * blocks until every requested address has answered or its timeout passes.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.pdb.NodeKey;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterProperties;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.util.PpmUtils;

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

/**
 * Runs as its own thread for the scheduling loop, and observes both the trap listener and the
 * discovery observable that runDiscovery creates.
 */
public class SnmpPoller extends Thread implements Observer {
    public static final boolean DEBUG = false;
    public Settings snmpConfig = null;
    /**
     * The constructor replaces this queue through createPollPool, so its size comes from the
     * SNMP_THREADS property and not from these arguments.
     */
    com.dalvivik.pma.util.TaskQueue pollPool = new com.dalvivik.pma.util.TaskQueue(2, 30, 1000);
    /**
     * Keyed by the dotted host address string, with the latest SnmpPrinterInfo as value; pollHost
     * stores only successful replies, while PrinterPollTask stores every reply, failed ones
     * included.
     */
    Hashtable devicesByAddress = new Hashtable();
    /**
     * Holds every live PollSchedule; the run loop walks it while holding its lock, and one-shot
     * schedules take themselves out through removeSchedule once their PollTask ends.
     */
    Vector schedules = new Vector();
    /**
     * One Timer thread fires every ScheduleTimerTask, which only queues work on pollPool, so a
     * slow SNMP query never delays the other schedules.
     */
    Timer timer = new Timer();
    Thread pollerThread;
    SnmpTrapListener trapListener = null;
    com.dalvivik.pma.products.MainFrame app = null;
    /**
     * Stops a second discovery from starting while one runs; it is also cleared as soon as the
     * user cancels the progress monitor.
     */
    private boolean discoveryRunning = false;
    /**
     * Non-null only while a discovery started from the GUI is running; the discovery helpers check
     * it before every progress update.
     */
    ProgressMonitor progressMonitor = null;
    /**
     * Shared by the counting and polling passes of runDiscovery and by update, so it is reset to
     * zero before each pass.
     */
    int progressCount = 0;
    int progressTotal = 20;
    int idleCycles = 0;
    boolean jobPending = false;
    int retryCount;
    boolean started = false;
    /**
     * Filled by checkLicense from the low 16 bits of the decoded value.
     */
    int jobNumber;
    /**
     * Static, so one result of checkLicense holds for every instance; it stays false until
     * checkLicense succeeds.
     */
    private static boolean licensed = false;
    /**
     * Non-null only while pollAddresses waits; PrinterPollTask removes each answered address and
     * refreshPrinterStatus sets it to null once it is empty, which ends the wait.
     */
    private Vector pollRangeList = null;
    /**
     * Lets the run loop show the no-active-polling warning on its first pass only.
     */
    public boolean firstCycleDone = false;
    static final int TYPE_NAME = 1;
    static final int TYPE_RANGE = 2;
    static final int TYPE_GROUP = 3;
    static final int TYPE_ALERTS = 4;
    static final int TYPE_COLDSTART = 5;

    /**
     * Sets up in a fixed order: the worker pool, the settings loaded from file, the trap listener,
     * and then this thread. An IOException thrown by the settings load or by the listener skips
     * start(), so the scheduling loop does not run, yet pollerThread is still started after the
     * catch.
     */
    public SnmpPoller(com.dalvivik.pma.products.MainFrame mainframe, int trapPort) {
        try {
            app = mainframe;
            createPollPool();
            snmpConfig = new Settings();
            snmpConfig.load();
            startTrapListener(trapPort);
            // Starts run() below on this thread; it needs snmpConfig to be loaded, which is why it
            // comes last in the try block.
            start();
        }
        catch (IOException e) {
            System.out.println(new StringBuffer().append("SnmpPoller error: ").append(e).toString());
        }
        startPollerThread();
    }

    /**
     * A port of 0 means no trap listener, and update then only ever gets discovery progress
     * events.
     */
    private void startTrapListener(int trapPort) throws IOException {
        if (trapPort != 0) {
            trapListener = new SnmpTrapListener();
            trapListener.listen(trapPort);
            trapListener.addObserver(this);
        }
    }

    /**
     * pollerThread is the thread that PrinterPollTask and runDiscovery interrupt after new data
     * has been stored.
     */
    private void startPollerThread() {
        pollerThread = new AeClosure(this);
        pollerThread.start();
    }

    /**
     * Takes the pool size from the SNMP_THREADS system property, with 30 as the default; a value
     * that is not a number also falls back to 30. For example, -DSNMP_THREADS=10 builds
     * TaskQueue(2, 10, 1000).
     */
    private void createPollPool() {
        int poolSize = 30;
        int poolSize1;
        try {
            poolSize1 = Integer.parseInt(System.getProperty("SNMP_THREADS", "30"));
        } catch (NumberFormatException nfe) {
            poolSize1 = 30;
        }
        pollPool = new com.dalvivik.pma.util.TaskQueue(2, poolSize1, 1000);
    }

    /**
     * Stops the worker pool, detaches and closes the trap listener, and writes the settings back;
     * a save failure is only printed, so shutdown always returns normally.
     */
    public void shutdown() {
        pollPool.shutdown();
        if (trapListener != null) {
            trapListener.deleteObserver(this);
            trapListener.close();
        }
        try {
            snmpConfig.save();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Error saving ").append(snmpConfig.getFileName()).append(" file: ").append(e).toString());
        }
    }

    /**
     * Returns the flag that checkLicense sets; it is false while checkLicense has not run or has
     * failed.
     */
    private boolean isLicensed() {
        return licensed;
    }

    public boolean isPollingEnabled() {
        return snmpConfig.isEnabled();
    }

    /**
     * A one-shot "discovery" schedule with a 1 ms delay and no period, so addSchedule puts it on
     * the timer at once and PollTask removes it after a single run.
     */
    public void startDiscovery() {
        addSchedule("discovery", null, 1, 0, 0);
    }

    /**
     * Returns true when the job limit is exceeded or cannot be read. It reads the first line of
     * the file named by the PTR_JOB_PATH property, joins three fixed character slices of it into a
     * key, and looks up the allowed job count for that key. When app.odvFrame exists its count is
     * compared with that limit: with a limit of 100, a count of 101 shows the warning and returns
     * true, and a count of 100 resets the warning and returns false.
     */
    private boolean syncPrintJob() {
        boolean jobExpired = false;
        int jobNum = 0;
        int ticket = 0;
        String ptrJobPath = null;
        try {
            ptrJobPath = System.getProperty("PTR_JOB_PATH");
            // A missing property, a missing file or a first line shorter than 30 characters throws
            // here or at the substring calls, and lands in one of the two catch blocks below.
            BufferedReader in = new BufferedReader(new FileReader(new File(ptrJobPath)));
            String fileLine = in.readLine();
            String serialNum = new StringBuffer().append(fileLine.substring(17, 20)).append(fileLine.substring(21, 25)).append(fileLine.substring(26, 30)).toString();
            in.close();
            jobNum = PrinterProperties.getPrintJobNumber(serialNum);
            // With no odvFrame nothing is compared and the result stays false.
            if (app.odvFrame != null) {
                ticket = app.odvFrame.getCount();
                if (ticket > jobNum) {
                    app.showOdvLimitWarning(ticket, jobNum, false);
                    jobExpired = true;
                } else {
                    jobExpired = false;
                    app.resetOdvWarning();
                }
            }
        }
        catch (IOException ie) {
            app.showOdvLimitWarning(ticket, jobNum, true);
            jobExpired = true;
        }
        catch (RuntimeException runtime) {
            app.showOdvLimitWarning(ticket, jobNum, true);
            jobExpired = true;
        }
        return jobExpired;
    }

    /**
     * Requests an immediate poll of the given address strings and, when timeout is positive,
     * blocks in 250 ms steps until every address has been answered. It returns false if timeout
     * milliseconds pass first. With a timeout of 0 or less nothing is tracked and it returns true
     * at once.
     */
    public boolean pollAddresses(Vector addresses, long timeout) {
        Vector hosts = new Vector();
        long startTime = new Date().getTime();
        long endTime = startTime + timeout;
        // The caller's own Vector is used as the tracking list, so PrinterPollTask removes
        // answered entries from it.
        pollRangeList = timeout > 0L ? addresses : null;
        for (int i = 0; i < addresses.size(); i++) {
            String address = (String) addresses.elementAt(i);
            PrinterProperties props = com.dalvivik.pma.products.MainFrame.getDatabase().findPrinterProperties(address);
            if (props != null) {
                // Marks a known printer's data as not yet updated by SNMP before its poll is
                // requested.
                props.snmpUpdated = false;
            }
            try {
                // Names that cannot be resolved are dropped here without notice, but they stay in
                // pollRangeList, so such an address keeps the wait going until the deadline.
                hosts.addElement(InetAddress.getByName(address));
            }
            catch (UnknownHostException e) {
            }
        }
        // With period 0 the schedule is put on the timer right away by addSchedule and not on the
        // run loop's next pass.
        addSchedule("immediate", hosts, 1, 0, 0);
        while (pollRangeList != null) {
            long currentTime = new Date().getTime();
            if (currentTime > endTime) {
                pollRangeList = null;
                return false;
            }
            try {
                Thread.sleep(250L);
            }
            catch (InterruptedException interruptedException) {
            }
        }
        return true;
    }

    /**
     * Synchronized on the poller, so alert text from several PrinterPollTask threads is written to
     * the sinks one device at a time. Nothing is sent unless alerts are enabled as a whole, and
     * then each of the three sink lists is used only when its own flag is set.
     */
    synchronized void pollDevice(SnmpPrinterInfo deviceInfo) {
        if (snmpConfig.alertsEnabled) {
            if (snmpConfig.coldStartEnabled) {
                notifyAlerts(snmpConfig.coldStartSinks, deviceInfo);
            }
            if (snmpConfig.trapEnabled) {
                notifyAlerts(snmpConfig.trapSinks, deviceInfo);
            }
            if (snmpConfig.syslogEnabled) {
                notifyAlerts(snmpConfig.syslogSinks, deviceInfo);
            }
        }
    }

    void notifyAlerts(Vector alerts, SnmpPrinterInfo devinfo) {
        Enumeration e = alerts.elements();
        while (e.hasMoreElements()) {
            AlertSink sink = (AlertSink) e.nextElement();
            if (!sink.accepts(devinfo)) continue;
            if (sink instanceof LogEntryRow) {
                // Date style 3 and time style 2 are DateFormat.SHORT and DateFormat.MEDIUM; the
                // stamp goes only to log rows.
                String timeStamp = DateFormat.getDateTimeInstance(3, 2).format(new Date());
                sendAlert(sink, new StringBuffer().append(timeStamp).append(" - ").toString());
            }
            String name = com.dalvivik.pma.products.MainFrame.getDatabase().findPrinterName(devinfo.ipAddress);
            if (name != null) {
                sendAlert(sink, new StringBuffer().append(name).append(" - ").toString());
            }
            sink.write(new StringBuffer().append(devinfo.ipAddress).append(" - ").toString());
            if (devinfo.prefix != null) {
                // The coldstart handler sets prefix to "" so that the label is written in its
                // place.
                if (devinfo.prefix.length() == 0) {
                    sendAlert(sink, devinfo.label);
                } else {
                    sendAlert(sink, new StringBuffer().append(devinfo.prefix).append(" - ").toString());
                }
            }
            if (devinfo.message != null) {
                sendAlert(sink, devinfo.message);
            }
            sendAlert(sink, "\r\n");
            // The email settings are handed over after the whole record has been written to the
            // sink.
            if (sink instanceof ConfigurableAlertSink) {
                ((ConfigurableAlertSink) sink).configure(snmpConfig.emailServer, snmpConfig.emailFrom, snmpConfig.emailTo, snmpConfig.emailSubject);
            }
            if (sink instanceof AlertTable) {
                ((AlertTable) sink).endRow();
            }
            if (sink instanceof LogEntryRow) {
                ((LogEntryRow) sink).finishEntry();
            }
        }
    }

    void sendAlert(AlertSink sink, String msg) {
        sink.write(msg);
    }

    /**
     * A trap is wrapped in a one-element Vector, because PollSchedule and pollGroup read it as
     * targets.elementAt(0). A cold start is handled 60 000 ms later and any other trap 2 000 ms
     * later, and both schedules run only once. Discovery notifications only move the progress bar
     * forward, and only while a GUI discovery is running.
     */
    @Override
    public void update(Observable observable, Object obj) {
        if (observable instanceof SnmpTrapListener) {
            Vector traps = new Vector();
            traps.addElement(obj);
            // The listener's notification object is assumed to be a TrapEvent; any other type
            // makes this cast throw on the listener's thread.
            TrapEvent trap = (TrapEvent) obj;
            if (trap.isColdStart()) {
                addSchedule("coldstart", traps, 60000, 0, 0);
            } else {
                addSchedule("alerts", traps, 2000, 0, 0);
            }
        } else if (observable instanceof DiscoveryObservable && progressMonitor != null) {
            progressMonitor.setProgress(++progressCount);
        }
    }

    /**
     * Repeats every five seconds. It turns each enabled poll entry into a schedule once and then
     * hands every schedule to scheduleTask. That call is what starts periodic schedules, because
     * addSchedule only puts one-shot schedules on the timer. An interrupt only cuts the current
     * sleep short.
     */
    @Override
    public void run() {
        while (true) {
            PollSchedule sched;
            int j;
            boolean active = false;
            if (snmpConfig.pollingEnabled) {
                for (j = 0; j < snmpConfig.pollEntries.size(); ++j) {
                    PollEntry pe = (PollEntry) snmpConfig.pollEntries.elementAt(j);
                    if (pe == null) continue;
                    Vector targets = new Vector();
                    String type = "range";
                    // A "Range:" entry becomes a start/end pair, and an empty end repeats the
                    // start so that exactly one address is polled; any other entry is passed on as
                    // a name such as "Folder: X" or "Printer: X".
                    if (pe.target.indexOf("Range:") >= 0) {
                        targets.addElement(pe.startAddress);
                        if (pe.endAddress.length() != 0) {
                            targets.addElement(pe.endAddress);
                        } else {
                            targets.addElement(pe.startAddress);
                        }
                    } else {
                        type = "name";
                        targets.addElement(pe.target);
                    }
                    // The enabled flag is stored as a string, and any value other than "true"
                    // skips the entry.
                    if (!pe.enabled.equals("true")) continue;
                    // pe.schedule caches the schedule, so each entry is scheduled only once.
                    // Seconds are turned into milliseconds: delaySec 10 and periodSec 300 mean a
                    // first run after 10 s and then a run every 5 minutes.
                    if (pe.schedule == null) {
                        pe.schedule = addSchedule(type, targets, pe.delaySec * 1000, pe.periodSec * 1000, pe.retries);
                    }
                    active = true;
                }
            }
            // Vector methods lock on the Vector itself, so holding this lock keeps addSchedule and
            // removeSchedule from changing the list during the walk.
            synchronized (schedules) {
                for (j = 0; j < schedules.size(); ++j) {
                    sched = (PollSchedule) schedules.get(j);
                    scheduleTask(sched);
                }
            }
            // The message type 0 is JOptionPane.ERROR_MESSAGE; it is shown once when the first
            // pass finds no enabled entry, including the case where polling is turned off.
            if (!firstCycleDone) {
                firstCycleDone = true;
                if (!active) {
                    JOptionPane.showMessageDialog(null, com.dalvivik.pma.products.MainFrame.resources.getMessage("stoppedPoller"), com.dalvivik.pma.products.MainFrame.resources.getTitle("snmpPollerWarning"), 0);
                }
            }
            try {
                Thread.sleep(5000L);
                continue;
            }
            catch (InterruptedException interruptedException) {
            }
        }
    }

    /**
     * Does nothing for a schedule that already has a timer task, so the run loop can call it on
     * every pass without scheduling anything twice. A positive period repeats with fixed delay,
     * and a period of 0 fires once after delayMs.
     */
    public void scheduleTask(PollSchedule sched) {
        if (sched.timerTask == null) {
            sched.timerTask = new ScheduleTimerTask(this, sched);
            if (sched.periodMs > 0) {
                timer.schedule(sched.timerTask, sched.delayMs, sched.periodMs);
            } else {
                timer.schedule(sched.timerTask, sched.delayMs);
            }
        }
    }

    /**
     * timerTask is left set after cancel, so scheduleTask will never schedule this PollSchedule
     * again.
     */
    public void cancelSchedule(PollSchedule sched) {
        if (sched.timerTask != null) {
            sched.timerTask.cancel();
        }
    }

    /**
     * Always appends to schedules. A one-shot schedule is put on the timer at once, while a
     * periodic one starts on the run loop's next pass, up to five seconds later.
     */
    public PollSchedule addSchedule(String type, Vector targets, int delayMs, int periodMs, int retries) {
        PollSchedule newSched = new PollSchedule(type, targets, delayMs, periodMs, retries);
        if (periodMs == 0) {
            scheduleTask(newSched);
        }
        schedules.addElement(newSched);
        return newSched;
    }

    /**
     * Cancels the timer task, removes the schedule and clears pendingTask. pollGroup checks that
     * field before each submit, so a removed schedule stops queueing further devices; a reference
     * that is not a PollSchedule throws ClassCastException.
     */
    public void removeSchedule(Object ref) {
        if (ref != null) {
            cancelSchedule((PollSchedule) ref);
            schedules.removeElement(ref);
            ((PollSchedule) ref).pendingTask = null;
        }
    }

    /**
     * Sets licensed by checking a code built from the PTR_JOB_INFO and PTR_JOB_TYPE properties
     * against the local host name. The code is taken from twelve fixed character positions of the
     * two values, and at five bits per character it gives a 60-bit number. Its low 16 bits become
     * jobNumber and the bits above are compared with the CRC32 of the lower-cased host name. A
     * missing property, a value that is too short, or a failed host lookup leaves licensed false.
     */
    private void checkLicense() {
        int j;
        long licenseBits = 0L;
        try {
            String serialNum = System.getProperty("PTR_JOB_INFO");
            String ptrJobType = System.getProperty("PTR_JOB_TYPE");
            String jobinfo = new StringBuffer().append(serialNum.substring(4, 6)).append(ptrJobType.substring(1, 2)).append(serialNum.substring(7, 8)).append(ptrJobType.substring(3, 5)).append(ptrJobType.substring(7, 8)).append(serialNum.substring(0, 1)).append(ptrJobType.substring(5, 6)).append(serialNum.substring(3, 4)).append(ptrJobType.substring(0, 1)).append(serialNum.substring(6, 7)).toString();
            byte[] sbytes = jobinfo.toUpperCase().getBytes();
            // Four particular byte values are replaced with others before conversion; all other
            // bytes pass through unchanged.
            for (j = 0; j < sbytes.length; ++j) {
                if (sbytes[j] == 87) {
                    sbytes[j] = 48;
                    continue;
                }
                if (sbytes[j] == 88) {
                    sbytes[j] = 49;
                    continue;
                }
                if (sbytes[j] == 89) {
                    sbytes[j] = 73;
                    continue;
                }
                if (sbytes[j] != 90) continue;
                sbytes[j] = 79;
            }
            // Each byte is reduced by 48, and by a further 7 when the result is above 9. The
            // result is then shifted in as the next five bits, so the first character ends up in
            // the highest bits.
            for (j = 0; j < sbytes.length; ++j) {
                int n = j;
                sbytes[n] = (byte)(sbytes[n] - 48);
                if (sbytes[j] > 9) {
                    int n2 = j;
                    sbytes[n2] = (byte)(sbytes[n2] - 7);
                }
                licenseBits <<= 5;
                licenseBits += (long)sbytes[j];
            }
            // Low 16 bits hold the job number, the rest must match the CRC32 of the local host name
            jobNumber = (int) (licenseBits & 65535L);
            long crcBits = licenseBits >> 16 & -1L;
            String server = "";
            // UnknownHostException is an IOException, so a failed host lookup is handled by the
            // first catch block.
            String lcServer = InetAddress.getLocalHost().getHostName().toLowerCase();
            byte[] bytes = lcServer.getBytes();
            long value = 0L;
            CRC32 crc = new CRC32();
            crc.update(bytes);
            value = crc.getValue();
            if (value == crcBits) {
                licensed = true;
            } else {
                licensed = false;
            }
        }
        catch (IOException ie) {
            licensed = false;
        }
        catch (RuntimeException runtimex) {
            licensed = false;
        }
    }

    /**
     * Builds the status text shown in the printer tree. A failed poll gives its label, and Printer
     * MIB or MIBII devices give the trimmed prefix and message joined by a colon, such as " Ready
     * " and "Idle " giving "Ready:Idle". JetDirect and ZebraNet devices use their model fields. An
     * unknown address or any other device type gives "", and refreshPrinterStatus compares the
     * printer's stored status with that result.
     */
    public String getDisplayName(String address) {
        SnmpPrinterInfo repl = (SnmpPrinterInfo) devicesByAddress.get(address);
        if (repl != null) {
            if (repl.failed) {
                return repl.label;
            }
            if (repl.deviceType.equals("Printer MIB") || repl.deviceType.equals("MIBII")) {
                return new StringBuffer().append(repl.prefix.trim()).append(":").append(repl.message.trim()).toString();
            }
            if (repl.deviceType.equals("JetDirect")) {
                return new StringBuffer().append("HP JetDirect: ").append(repl.jetDirectModel).toString();
            }
            if (repl.deviceType.equals("ZebraNet")) {
                return new StringBuffer().append("ZebraNet: ").append(repl.zebraName).append(" (").append(repl.zebraSerial).append(")").toString();
            }
        }
        return "";
    }

    /**
     * Returns null unless the address has a successful Printer MIB reply. The four ids are parsed
     * from strings, so an empty or non-numeric field throws NumberFormatException to the caller.
     * folderId comes from the transportLevel field.
     */
    public com.dalvivik.pma.pdb.NodeKey getSupplyInfo(String address) {
        SnmpPrinterInfo repl = (SnmpPrinterInfo) devicesByAddress.get(address);
        NodeKey supplyInfo = null;
        if (repl != null && !repl.failed && repl.deviceType.equals("Printer MIB")) {
            supplyInfo = new NodeKey();
            supplyInfo.nodeId = Integer.parseInt(repl.nodeIdStr);
            supplyInfo.pnlocId = Integer.parseInt(repl.pnlocIdStr);
            supplyInfo.pnptrsId = Integer.parseInt(repl.pnptrsIdStr);
            supplyInfo.folderId = Integer.parseInt(repl.transportLevel);
        }
        return supplyInfo;
    }

    /**
     * 0 stands for a device that has no reply yet.
     */
    public int getState(String ipAddress) {
        SnmpPrinterInfo repl = (SnmpPrinterInfo) devicesByAddress.get(ipAddress);
        if (repl == null) {
            return 0;
        }
        return repl.state;
    }

    /**
     * An empty field gives 0, but a non-numeric one throws NumberFormatException.
     */
    public int getAntennaStrength2(String ipAddress) {
        SnmpPrinterInfo repl = (SnmpPrinterInfo) devicesByAddress.get(ipAddress);
        if (repl == null || repl.antennaStrength.equals("")) {
            return 0;
        }
        return Integer.parseInt(repl.antennaStrength);
    }

    /**
     * True only when both the wirelessPresent and the wirelessAntenna strings are exactly "true";
     * PrinterPollTask sets wirelessPresent to "false" after a failed poll or when WIRELESS_OPTION
     * is "false".
     */
    public boolean isWirelessAntennaSide2(String ipAddress) {
        boolean isSide = false;
        SnmpPrinterInfo repl = (SnmpPrinterInfo) devicesByAddress.get(ipAddress);
        if (repl != null && repl.wirelessPresent.equals("true") && repl.wirelessAntenna.equals("true")) {
            isSide = true;
        }
        return isSide;
    }

    public boolean isWirelessHardwiredSide2(String ipAddress) {
        boolean isSide = false;
        SnmpPrinterInfo repl = (SnmpPrinterInfo) devicesByAddress.get(ipAddress);
        if (repl != null && repl.wirelessPresent.equals("true") && repl.wirelessHardwired.equals("true")) {
            isSide = true;
        }
        return isSide;
    }

    /**
     * PrinterPollTask sets powerCartPresent to "false" for failed polls and when POWERCART_OPTION
     * is "false", so this is false in those cases.
     */
    public boolean isPowerCartPresent(String ipAddress) {
        boolean isSide = false;
        SnmpPrinterInfo repl = (SnmpPrinterInfo) devicesByAddress.get(ipAddress);
        if (repl != null && repl.powerCartPresent.equals("true")) {
            isSide = true;
        }
        return isSide;
    }

    public int getBatteryPercentCharge2(String ipAddress) {
        SnmpPrinterInfo repl = (SnmpPrinterInfo) devicesByAddress.get(ipAddress);
        if (repl == null || repl.batteryPercent.equals("")) {
            return 0;
        }
        return Integer.parseInt(repl.batteryPercent);
    }

    /**
     * The raw value is in tenths, so a reported 123 gives 12.3; an empty field gives 0.
     */
    public float getBatteryVoltage2(String ipAddress) {
        SnmpPrinterInfo repl = (SnmpPrinterInfo) devicesByAddress.get(ipAddress);
        if (repl == null || repl.batteryVoltage.equals("")) {
            return 0.0f;
        }
        return Float.parseFloat(repl.batteryVoltage) * 0.1f;
    }

    public float getBatteryCurrent2(String ipAddress) {
        SnmpPrinterInfo repl = (SnmpPrinterInfo) devicesByAddress.get(ipAddress);
        if (repl == null || repl.batteryCurrent.equals("")) {
            return 0.0f;
        }
        return Float.parseFloat(repl.batteryCurrent) * 0.1f;
    }

    /**
     * The raw value is divided by 60, so 90 gives 1.5.
     */
    public float getBatteryTimeRemaining2(String ipAddress) {
        SnmpPrinterInfo repl = (SnmpPrinterInfo) devicesByAddress.get(ipAddress);
        if (repl == null || repl.batteryTimeRemaining.equals("")) {
            return 0.0f;
        }
        return Float.parseFloat(repl.batteryTimeRemaining) / 60.0f;
    }

    /**
     * False when either the stored properties or the poll reply is missing, which in
     * refreshPrinterStatus counts as a change on every pass.
     */
    boolean isCompatibleWith(PrinterProperties props, String ipAddress) {
        SnmpPrinterInfo repl = (SnmpPrinterInfo) devicesByAddress.get(ipAddress);
        if (props != null && repl != null) {
            return props.checkCompatibility(repl.printNetVersion, repl.printerCompatibility);
        }
        return false;
    }

    /**
     * Compares each active printer in the database with its latest poll reply. The status text,
     * supply info and state are written into the tree node directly, while wireless and battery
     * differences only mark the node for refresh. A marked node gets applySnmpData and a database
     * refresh. At the end an emptied pollRangeList is set to null, which ends a blocking
     * pollAddresses call.
     */
    void refreshPrinterStatus() {
        PrinterTree printer;
        boolean refresh;
        Enumeration e = com.dalvivik.pma.products.MainFrame.getDatabase().findPrinters(com.dalvivik.pma.products.MainFrame.getDatabase().getRoot());
        while (e.hasMoreElements()) {
            printer = (PrinterTree) e.nextElement();
            if (!printer.isActive()) continue;
            String address = printer.getPrinterProperties().getIpAddress();
            refresh = false;
            if (!printer.getStatus().equals(getDisplayName(address))) {
                printer.setStatus(getDisplayName(address));
                refresh = true;
            }
            if (!isCompatibleWith(printer.getPrinterProperties(), address)) {
                refresh = true;
            }
            com.dalvivik.pma.pdb.NodeKey supplyInfo = getSupplyInfo(address);
            // A node with no stored supply info always counts as changed, even when the new value
            // is also null.
            if (printer.getSupplyInfo() == null || !printer.getSupplyInfo().matches(supplyInfo)) {
                printer.setSupplyInfo(supplyInfo);
                refresh = true;
            }
            if (printer.getPrinterProperties().isWirelessAntennaSide() != this.isWirelessAntennaSide2(address)) {
                refresh = true;
            }
            if (printer.getPrinterProperties().isWirelessHardwiredSide() != this.isWirelessHardwiredSide2(address)) {
                refresh = true;
            }
            if (this.isWirelessAntennaSide2(address) && printer.getPrinterProperties().getAntennaStrength() != this.getAntennaStrength2(address)) {
                refresh = true;
            }
            // Battery values are compared only when a power cart is reported, so a missing cart
            // never causes a refresh by itself.
            if (this.isPowerCartPresent(address)
                    && (printer.getPrinterProperties().getBatteryPercentCharge() != this.getBatteryPercentCharge2(address)
                    || printer.getPrinterProperties().getBatteryCurrent() != this.getBatteryCurrent2(address)
                    || printer.getPrinterProperties().getBatteryVoltage() != this.getBatteryVoltage2(address)
                    || printer.getPrinterProperties().getBatteryTimeRemaining() != this.getBatteryTimeRemaining2(address))) {
                refresh = true;
            }
            if (printer.getState() != this.getState(address)) {
                printer.setState(this.getState(address));
                refresh = true;
            }
            if (!refresh) continue;
            this.applySnmpData(printer.getPrinterProperties(), address);
            com.dalvivik.pma.products.MainFrame.getDatabase().refresh(printer);
        }
        if (pollRangeList != null) {
            if (pollRangeList.size() == 0) {
                pollRangeList = null;
            }
        }
    }

    /**
     * Copies the latest poll reply for the address into the printer's properties, or marks SNMP as
     * failed when there is none. The wireless, power-cart and CDP blocks are parsed separately, so
     * a bad number in one block is printed and only stops the rest of that block. Setters that ran
     * before the failing parse keep their new values. The power-cart setters get the raw integers
     * without the 0.1 scaling used by the getters above.
     */
    void applySnmpData(PrinterProperties props, String ipAddress) {
        SnmpPrinterInfo repl = (SnmpPrinterInfo) devicesByAddress.get(ipAddress);
        if (repl != null) {
            props.hwAddress = repl.hwAddress;
            props.ipMask = repl.ipMask;
            props.gateway = repl.gateway;
            props.serverName = repl.serverName;
            props.smbWorkGroup = repl.smbWorkGroup;
            props.location = repl.location;
            props.serialnumber = repl.serialnumber;
            props.printNetVersion = repl.printNetVersion;
            props.printerCompatibility = repl.printerCompatibility;
            props.snmpFailed = false;
            try {
                if (repl.wirelessPresent.equals("true")) {
                    if (repl.wirelessAntenna.equals("true")) {
                        props.setWirelessAntennaSide(true);
                        props.setWirelessHardwiredSide(false);
                        props.setAntennaStrength(Integer.parseInt(repl.antennaStrength));
                    } else {
                        props.setWirelessAntennaSide(false);
                        props.setWirelessHardwiredSide(true);
                    }
                    props.setInterfaceLink(repl.interfaceLink);
                } else {
                    props.setWirelessAntennaSide(false);
                    props.setWirelessHardwiredSide(false);
                    props.setAntennaStrength(0);
                }
            }
            catch (NumberFormatException e1) {
                System.out.println("\nWarning: Data in MIB for Wireless Card is not an integer.\n");
                System.out.println(new StringBuffer().append("hrSignalStrength = ").append(repl.antennaStrength).append("\n").toString());
            }
            try {
                if (repl.powerCartPresent.equals("true")) {
                    props.setPwrCartPresent(true);
                    props.setBatteryVoltage(Integer.parseInt(repl.batteryVoltage));
                    props.setBatteryCurrent(Integer.parseInt(repl.batteryCurrent));
                    props.setBatteryPercentCharge(Integer.parseInt(repl.batteryPercent));
                    props.setBatteryTimeRemaining(Integer.parseInt(repl.batteryTimeRemaining));
                } else {
                    props.setPwrCartPresent(false);
                }
            }
            catch (NumberFormatException e1) {
                System.out.println("\nWarning: Data in MIB for Power Cart are not integers.\n");
                System.out.println(new StringBuffer().append("pcBatteryVoltage = ").append(repl.batteryVoltage).append("\n").toString());
                System.out.println(new StringBuffer().append("pcBatteryCurrent = ").append(repl.batteryCurrent).append("\n").toString());
                System.out.println(new StringBuffer().append("pcChargeStatus = ").append(repl.batteryPercent).append("\n").toString());
                System.out.println(new StringBuffer().append("pcTimeRemaining = ").append(repl.batteryTimeRemaining).append("\n").toString());
            }
            try {
                if (repl.cdpPresent.equals("true")) {
                    props.setCDPPresent(true);
                    props.setInkPercentage(Integer.parseInt(repl.inkLevel));
                    props.setTransportPercentage(Integer.parseInt(repl.transportLevel));
                } else {
                    props.setCDPPresent(false);
                }
            }
            catch (NumberFormatException e1) {
                System.out.println("\nWarning: Data in MIB for CDP is not an integer.\n");
                System.out.println(new StringBuffer().append("prtCDPSuppliesLevel = ").append(repl.inkLevel).append("\n").toString());
                System.out.println(new StringBuffer().append("prtMarkerSuppliesLevel = ").append(repl.transportLevel).append("\n").toString());
            }
        } else {
            props.snmpFailed = true;
        }
    }

    /**
     * Rebuilds the discovered-printers folder from one discovery run. Addresses already in the
     * database are removed first, then duplicate names are renamed, and each remaining device is
     * added as a new printer. The tree selection is saved first and restored after the folder
     * changes. Synchronized so that two discovery runs cannot rebuild the folder at the same time.
     */
    synchronized void syncDiscoveredPrinters(Hashtable foundDevices) {
        Enumeration e;
        String key;
        PrinterDataBase db = com.dalvivik.pma.products.MainFrame.getDatabase();
        TreePath oldSelectionPath = db.getSelectionPath();
        db.removeDiscoveredPrinters();
        // Keys and values of this table are both address strings, so its elements can be used as
        // foundDevices keys; the "UC_n" keys used for unpolled hosts never match and are never
        // removed here.
        Hashtable tempDevices = getKnownAddresses();
        e = tempDevices.elements();
        while (e.hasMoreElements()) {
            foundDevices.remove(e.nextElement());
        }
        // Duplicate server names get the last two MAC address digits appended
        e = foundDevices.keys();
        // For each name every other device with that name is renamed. For two devices named LAB
        // whose MACs end in 3F and A1, the first key seen keeps LAB and the other becomes LAB_A1,
        // which no longer matches when its own turn comes; empty names are never compared.
        while (e.hasMoreElements()) {
            key = (String) e.nextElement();
            Enumeration e2;
            String origName = ((SnmpPrinterInfo) foundDevices.get(key)).serverName;
            e2 = foundDevices.keys();
            while (e2.hasMoreElements()) {
                String key2 = (String) e2.nextElement();
                if (key.equals(key2)) continue;
                SnmpPrinterInfo info2 = (SnmpPrinterInfo) foundDevices.get(key2);
                if (origName.length() <= 0 || !origName.equals(info2.serverName)) continue;
                int len = info2.hwAddress.length();
                info2.serverName = new StringBuffer().append(info2.serverName).append("_").append(info2.hwAddress.substring(len - 2, len)).toString();
                foundDevices.put(key2, info2);
            }
        }
        PrinterTree folder = db.getDiscoveredPrintersFolder();
        e = foundDevices.elements();
        while (e.hasMoreElements()) {
            this.addDiscoveredPrinter((SnmpPrinterInfo) e.nextElement(), folder);
        }
        db.setSelectionPath(oldSelectionPath);
    }

    /**
     * Picks the name by precedence: "P_" plus the IP address, then "HP_" or "M_" plus the short
     * MAC for JetDirect or Printer MIB/MIBII devices, and finally the discovered server name when
     * it is custom and not empty. A 17-character MAC such as 00:11:22:33:44:55 shortens to 334455,
     * so a JetDirect device becomes HP_334455, while a MAC of any other length uses the IP address
     * as its short form.
     */
    void addDiscoveredPrinter(SnmpPrinterInfo info, PrinterTree folder) {
        PrinterTree printer = com.dalvivik.pma.products.MainFrame.getDatabase().newPrinter(folder);
        PrinterProperties props = printer.getPrinterProperties();
        props.setName(new StringBuffer().append("P_").append(info.ipAddress).toString());
        String shortMACAddress = info.ipAddress;
        if (info.hwAddress.length() == 17) {
            shortMACAddress = new StringBuffer().append(info.hwAddress.substring(9, 11)).append(info.hwAddress.substring(12, 14)).append(info.hwAddress.substring(15)).toString();
        }
        if (info.deviceType.equals("JetDirect")) {
            props.setName(new StringBuffer().append("HP_").append(shortMACAddress).toString());
        }
        if (info.deviceType.equals("Printer MIB") || info.deviceType.equals("MIBII")) {
            props.setName(new StringBuffer().append("M_").append(shortMACAddress).toString());
        }
        if (info.customName && info.serverName.length() > 0) {
            props.setName(info.serverName);
        }
        props.setDescription(new StringBuffer().append(info.ipAddress).append(", ").append(info.hwAddress).toString());
        props.setIpAddress(info.ipAddress);
        props.setMACAddress(info.hwAddress);
        printer.setPrinterProperties(props);
        com.dalvivik.pma.products.MainFrame.getDatabase().refresh(printer);
    }

    /**
     * Maps each printer address in the whole tree to itself, so both keys() and elements() give
     * the address strings.
     */
    Hashtable getKnownAddresses() {
        Hashtable flat = new Hashtable();
        InetAddress[] addresses = com.dalvivik.pma.products.MainFrame.getDatabase().getPrinterAddresses(com.dalvivik.pma.products.MainFrame.getDatabase().getRoot());
        for (int index = 0; index < addresses.length; ++index) {
            String addressStr = addresses[index].getHostAddress();
            flat.put(addressStr, addressStr);
        }
        return flat;
    }

    /**
     * Runs network discovery only when both network discovery and discovery as a whole are
     * enabled, and only when the DiscoveryObservable reports it is ready. Every configured IP
     * range is handed over, and the status message is shown for discoveryDelay plus 4 seconds.
     * Each host in the result is then either polled or stored unpolled. The progress monitor's
     * cancel is checked before each host.
     */
    void discoverNetwork(Hashtable foundDevices, int[] productArray) {
        int unknownCount = 0;
        if (snmpConfig.networkDiscoveryEnabled && snmpConfig.discoveryEnabled) {
            DiscoveryObservable discoveryObserver = new DiscoveryObservable(productArray);
            if (discoveryObserver.isReady()) {
                discoveryObserver.addObserver(this);
                for (int i = 0; i < snmpConfig.ipRangeConfigs.size(); ++i) {
                    IpRangeConfig range = (IpRangeConfig) snmpConfig.ipRangeConfigs.elementAt(i);
                    discoveryObserver.addRange(range.startAddress, range.endAddress, range.enabled);
                }
                app.showTimedStatus(com.dalvivik.pma.products.MainFrame.resources.getString("discoveringPrinters"), (snmpConfig.discoveryDelay + 4) * 1000);
                discoveryObserver.setTimeout(snmpConfig.discoveryDelay);
                Vector discovered = discoveryObserver.getDiscovered();
                for (int j = 0; j < discovered.size(); ++j) {
                    if (progressMonitor != null && progressMonitor.isCanceled()) {
                        discoveryRunning = false;
                        break;
                    }
                    DiscoveredHost host = (DiscoveredHost) discovered.elementAt(j);
                    // Hosts whose address starts with 127. or 0. are not queried; they are stored
                    // from the discovery data alone under keys "UC_0", "UC_1" and so on, so that
                    // they cannot clash with address keys.
                    if (host.getAddress().indexOf("127.") != 0 && host.getAddress().indexOf("0.") != 0) {
                        // Passes null for productArray, so pollHost uses its default array and not
                        // the one given to discovery.
                        this.pollHost(host.getAddress(), host, foundDevices, null);
                        if (progressMonitor != null) {
                            progressMonitor.setNote(new StringBuffer().append("Polling ").append(host.getAddress()).toString());
                        }
                        continue;
                    }
                    SnmpPrinterInfo deviceInfo = new SnmpPrinterInfo(host.getAddress());
                    deviceInfo.customName = true;
                    deviceInfo.serverName = host.getName();
                    deviceInfo.smbWorkGroup = host.getWorkGroup();
                    deviceInfo.location = host.getLocation();
                    deviceInfo.serialnumber = host.getSerialNumber();
                    deviceInfo.hwAddress = host.getHwAddress();
                    foundDevices.put(new StringBuffer().append("UC_").append(unknownCount).toString(), deviceInfo);
                    ++unknownCount;
                }
                discoveryObserver.close();
            }
        }
    }

    /**
     * Queries one host once per discovery run; an address already in foundDevices is skipped, so a
     * printer listed as known, in a range and in discovery is queried only once. Only successful
     * replies are stored, in foundDevices and in devicesByAddress. Names that cannot be resolved
     * are skipped without notice.
     */
    void pollHost(String host, DiscoveredHost discoveryHost, Hashtable foundDevices, int[] productArray) {
        try {
            InetAddress addr = InetAddress.getByName(host);
            String key = addr.getHostAddress();
            if (foundDevices.containsKey(key)) {
                return;
            }
            // Without a product array the query gets a one-element array holding 300, the same
            // form PrinterPollTask fills with its retry count.
            int[] defArray = { 300 };
            int[] defaultArray = productArray;
            if (productArray == null) {
                defaultArray = defArray;
            }
            app.startStatusPolling();
            SnmpQuery query = new SnmpQuery(defaultArray);
            SnmpPrinterInfo deviceInfo = new SnmpPrinterInfo(key);
            if (discoveryHost != null) {
                deviceInfo.customName = true;
                deviceInfo.serverName = discoveryHost.getName();
                deviceInfo.smbWorkGroup = discoveryHost.getWorkGroup();
                deviceInfo.location = discoveryHost.getLocation();
                deviceInfo.serialnumber = discoveryHost.getSerialNumber();
            }
            query.poll(deviceInfo);
            if (!deviceInfo.failed) {
                foundDevices.put(key, deviceInfo);
                devicesByAddress.put(key, deviceInfo);
            }
        }
        catch (UnknownHostException unknownHostException) {
        }
    }

    /**
     * With pass false it only counts the known printers into progressCount, so runDiscovery can
     * size the progress bar; with pass true it also polls each one. A cancel on the monitor stops
     * the pass and clears discoveryRunning.
     */
    void pollKnownPrinters(Hashtable foundDevices, boolean pass) {
        if (snmpConfig.knownPrintersEnabled && snmpConfig.discoveryEnabled) {
            for (Enumeration e = snmpConfig.knownPrinters.elements(); e.hasMoreElements(); ++progressCount) {
                String s = (String) e.nextElement();
                if (pass) {
                    if (progressMonitor != null) {
                        if (progressMonitor.isCanceled()) {
                            discoveryRunning = false;
                            return;
                        }
                        progressMonitor.setNote(new StringBuffer().append("Known Printers  ").append(s).toString());
                        progressMonitor.setProgress(progressCount);
                    }
                    this.pollHost(s, null, foundDevices, null);
                }
            }
        }
    }

    void pollIpRanges(Hashtable foundDevices, boolean pass) {
        if (snmpConfig.rangePollingEnabled && snmpConfig.discoveryEnabled) {
            for (int i = 0; i < snmpConfig.ipRanges.size(); ++i) {
                IpRange range = (IpRange) snmpConfig.ipRanges.elementAt(i);
                if (range.startIp.length() == 0) continue;
                if (range.endIp.length() == 0) {
                    range.endIp = range.startIp;
                }
                long startIp = PpmUtils.getIp(range.startIp);
                long endIp = PpmUtils.getIp(range.endIp);
                while (endIp >= startIp) {
                    String address = PpmUtils.getIp(startIp++);
                    if (pass) {
                        if (progressMonitor != null) {
                            if (progressMonitor.isCanceled()) {
                                discoveryRunning = false;
                                break;
                            }
                            progressMonitor.setNote(new StringBuffer().append("Range Polling ").append(address).toString());
                            progressMonitor.setProgress(progressCount);
                        }
                        this.pollHost(address, null, foundDevices, null);
                    }
                    ++progressCount;
                }
            }
        }
    }

    /**
     * Runs on the Timer thread and only queues a PollTask; while the schedule's previous PollTask
     * is still queued or running, the firing is dropped, so slow polls never pile up.
     */
    static class ScheduleTimerTask extends TimerTask {
        PollSchedule schedule = null;
        private final SnmpPoller poller;

        public ScheduleTimerTask(SnmpPoller poller, PollSchedule sched) {
            this.poller = poller;
            schedule = sched;
        }

        @Override
        public void run() {
            if (schedule.pendingTask == null) {
                poller.pollPool.submit(poller.new PollTask(schedule));
            }
        }
    }

    /**
     * Carries out one firing of a schedule on a pool thread, choosing the work by the schedule's
     * type. When it ends, a one-shot schedule is removed, and a periodic one is freed for its next
     * firing.
     */
    class PollTask implements Runnable {
        PollSchedule schedule = null;

        /**
         * pendingTask is set here, on the Timer thread, so a firing that comes before the pool
         * runs this task already sees it as pending.
         */
        public PollTask(PollSchedule sched) {
            schedule = sched;
            sched.pendingTask = this;
        }

        @Override
        public void run() {
            SnmpPrinterInfo deviceInfo = null;
            if (schedule.type.equals("range")) {
                this.pollGroup();
            } else if (schedule.type.equals("discovery")) {
                this.runDiscovery(true);
            } else if (schedule.type.equals("group") || schedule.type.equals("name")) {
                // The entry name "Discovery:" runs discovery without the progress dialog.
                if (schedule.name.equals("Discovery:")) {
                    this.runDiscovery(false);
                } else {
                    // The target list is built again from the database on every run: "Folder:
                    // root" or an unknown prefix uses the whole tree, "Folder: Lab" looks up
                    // folder Lab, and "Printer: P1" looks up printer P1 under the root. The type
                    // is then set to "group", and because this branch also accepts "group", later
                    // periodic runs repeat the lookup.
                    schedule.targets = new Vector();
                    PrinterTree node = com.dalvivik.pma.products.MainFrame.getDatabase().getRoot();
                    if (schedule.name.indexOf("Folder: root") < 0) {
                        if (schedule.name.indexOf("Folder: ") >= 0) {
                            node = com.dalvivik.pma.products.MainFrame.getDatabase().findFolder(schedule.name.substring(8));
                        } else if (schedule.name.indexOf("Printer: ") >= 0) {
                            node = com.dalvivik.pma.products.MainFrame.getDatabase().findPrinterByName(node, schedule.name.substring(9));
                        }
                    }
                    InetAddress[] addresses = com.dalvivik.pma.products.MainFrame.getDatabase().getPrinterAddresses(node);
                    for (int i = 0; i < addresses.length; ++i) {
                        schedule.targets.addElement(addresses[i]);
                    }
                    schedule.type = "group";
                    this.pollGroup();
                }
            } else if (schedule.type.equals("alerts")) {
                this.pollGroup();
            } else if (schedule.type.equals("coldstart")) {
                // A cold start is not queried: a record with an empty prefix and the label "Cold
                // Start" is passed straight to the alert sinks, and any failure, such as an
                // address that cannot be resolved, is only printed.
                try {
                    deviceInfo = new SnmpPrinterInfo(InetAddress.getByName(((TrapEvent) schedule.targets.elementAt(0)).getAddress()).getHostAddress());
                    deviceInfo.prefix = "";
                    deviceInfo.label = "Cold Start";
                    SnmpPoller.this.pollDevice(deviceInfo);
                }
                catch (Exception e) {
                    System.out.println(new StringBuffer().append("Error in coldstart handler ").append(e).toString());
                }
            } else if (schedule.type.equals("immediate") && schedule.targets.size() > 0) {
                schedule.type = "group";
                this.pollGroup();
            }
            // removeSchedule also clears pendingTask, so in both cases the schedule can take the
            // next timer firing.
            if (schedule.periodMs == 0) {
                removeSchedule(schedule);
            } else {
                schedule.pendingTask = null;
            }
        }

        /**
         * Submits one PrinterPollTask per target and does not wait for them. The pendingTask check
         * before each submit lets removeSchedule stop a long list partway through.
         */
        void pollGroup() {
            if (schedule == null) {
                System.out.println("doPollGroup: schedule = null");
                return;
            }
            if (schedule.type.equals("group")) {
                schedule.targetIndex = 0;
                if (schedule.targets == null) {
                    System.out.println("doPollGroup: schedule.group = null");
                    return;
                }
                while (schedule.targetIndex < schedule.targets.size()) {
                    schedule.address = (InetAddress) schedule.targets.elementAt(schedule.targetIndex++);
                    if (schedule.pendingTask == null) continue;
                    pollPool.submit(new PrinterPollTask(schedule.address, schedule.retries));
                }
            } else if (schedule.type.equals("range")) {
                long endAddress;
                long startAddress = schedule.rangeStart;
                for (endAddress = schedule.rangeEnd; endAddress >= schedule.rangeStart; ++schedule.rangeStart) {
                    try {
                        schedule.address = InetAddress.getByName(PpmUtils.getIp(schedule.rangeStart));
                        if (schedule.pendingTask == null) continue;
                        pollPool.submit(new PrinterPollTask(schedule.address, schedule.retries));
                    }
                    catch (UnknownHostException unknownHostException) {}
                }
                schedule.rangeStart = startAddress;
            } else if (schedule.type.equals("alerts")) {
                // The cached reply for the trap's sender is updated from the trap before a fresh
                // poll is queued, so the later diff in PrinterPollTask is made against the updated
                // record.
                TrapEvent trap = (TrapEvent) schedule.targets.get(0);
                InetAddress address = null;
                try {
                    address = InetAddress.getByName(trap.getAddress());
                    if (schedule.pendingTask != null) {
                        SnmpPrinterInfo deviceInfo = (SnmpPrinterInfo) devicesByAddress.get(address.getHostAddress());
                        if (deviceInfo != null) {
                            deviceInfo.applyTrap(trap);
                        }
                        pollPool.submit(new PrinterPollTask(address, schedule.retries));
                    }
                }
                catch (UnknownHostException unknownHostException) {
                }
            }
        }

        /**
         * Runs the full discovery: first two counting passes size the progress bar, then network
         * discovery runs, then known printers and IP ranges are polled, and the folder is rebuilt.
         * For example, 5 known printers, one 10-address range and a discoveryDelay of 20 give a
         * maximum of 5 + 10 + 21 = 36. A request made while discovery is running shows an
         * information dialog (type 1) only when updateGUI is set. discoveryRunning is reset after
         * the try block even when an exception was printed.
         */
        void runDiscovery(boolean updateGUI) {
            if (discoveryRunning) {
                if (updateGUI) {
                    JOptionPane.showMessageDialog(null, com.dalvivik.pma.products.MainFrame.resources.getMessage("discoveryInProgress"), com.dalvivik.pma.products.MainFrame.resources.getTitle("discoveryActive"), 1);
                }
                return;
            }
            Hashtable foundDevices = new Hashtable();
            if (!snmpConfig.discoveryEnabled) {
                return;
            }
            discoveryRunning = true;
            try {
                progressCount = 0;
                pollKnownPrinters(foundDevices, false);
                pollIpRanges(foundDevices, false);
                // discoveryDelay + 1 reserves progress steps for the network discovery phase, and
                // progress is set to that value once the phase ends.
                int pollProgress = progressCount + (snmpConfig.discoveryDelay + 1);
                progressCount = 0;
                if (updateGUI) {
                    progressMonitor = new ProgressMonitor(app, "Discovery", "", 0, pollProgress);
                    progressMonitor.setNote("Running Print Server Discovery");
                    progressMonitor.setMillisToDecideToPopup(0);
                    progressMonitor.setMillisToPopup(0);
                    progressMonitor.setProgress(1);
                }
                discoverNetwork(foundDevices, app.getProductTypeArray());
                if (progressMonitor != null) {
                    progressCount = snmpConfig.discoveryDelay + 1;
                    progressMonitor.setProgress(progressCount);
                }
                pollKnownPrinters(foundDevices, true);
                pollIpRanges(foundDevices, true);
                syncDiscoveredPrinters(foundDevices);
                // Wakes pollerThread once the discovered folder has been rebuilt.
                pollerThread.interrupt();
                if (progressMonitor != null) {
                    progressMonitor.close();
                    progressMonitor = null;
                }
            }
            catch (Exception eSnmp) {
                eSnmp.printStackTrace();
            }
            discoveryRunning = false;
        }
    }

    /**
     * Queries one address, compares the reply with the previous one, and raises alerts for a
     * change. The new reply always replaces the old one in devicesByAddress, even when the query
     * failed. It then wakes pollerThread.
     */
    class PrinterPollTask implements Runnable {
        InetAddress address = null;
        int retries = 0;
        /**
         * The tag value that precheckTags and restoreTags look for in the reply's tags array.
         */
        private final int precheckTag = 2440;
        private String savedPrefix = "";
        private String savedMessage = "";

        public PrinterPollTask(InetAddress address, int retries) {
            this.address = address;
            this.retries = retries;
        }

        @Override
        public void run() {
            // A retry count of 0 or less is replaced with 300, the same value pollHost uses.
            if (retries <= 0) {
                retries = 300;
            }
            app.startStatusPolling();
            SnmpQuery query = new SnmpQuery(new int[] { retries });
            SnmpPrinterInfo deviceInfo = new SnmpPrinterInfo(address.getHostAddress());
            query.poll(deviceInfo);
            SnmpPrinterInfo oldDeviceInfo = (SnmpPrinterInfo) devicesByAddress.get(deviceInfo.ipAddress);
            // A failed poll, or the WIRELESS_OPTION and POWERCART_OPTION properties set to
            // "false", force the wireless and power-cart flags off, so the getters above report no
            // hardware.
            if (deviceInfo.failed || System.getProperty("WIRELESS_OPTION").equals("false")) {
                deviceInfo.wirelessPresent = "false";
            }
            if (deviceInfo.failed || System.getProperty("POWERCART_OPTION").equals("false")) {
                deviceInfo.powerCartPresent = "false";
            }
            if (pollRangeList != null) {
                // The addresses are compared as numbers, so a list entry written differently from
                // getHostAddress still matches; once every entry is removed, refreshPrinterStatus
                // ends the pollAddresses wait.
                for (int i = 0; i < pollRangeList.size(); ++i) {
                    String host = (String) pollRangeList.elementAt(i);
                    long testAddress = PpmUtils.getIp(deviceInfo.ipAddress);
                    long hostAddress = PpmUtils.getIp(host);
                    if (testAddress != hostAddress) continue;
                    pollRangeList.removeElementAt(i);
                }
            }
            // Alerts are raised only when some field differs from the previous reply, and only
            // when the new reply or the previous one passes the isCompatible check with 3L. Tags
            // are swapped before the alert and swapped back after, so the stored reply keeps its
            // original text.
            Vector diffFields = deviceInfo.diffFields(oldDeviceInfo);
            if (diffFields.size() != 0) {
                this.precheckTags(deviceInfo);
                if (PrinterProperties.isCompatible(3L, deviceInfo.printerCompatibility) || oldDeviceInfo != null && PrinterProperties.isCompatible(3L, oldDeviceInfo.printerCompatibility)) {
                    SnmpPoller.this.pollDevice(deviceInfo);
                }
                this.restoreTags(deviceInfo);
            }
            devicesByAddress.put(deviceInfo.ipAddress, deviceInfo);
            pollerThread.interrupt();
        }

        // Replaces the status text while the precheck tag is reported; restoreTags puts it back
        private void precheckTags(SnmpPrinterInfo deviceInfo) {
            // Starts at index 1, so slot 0 is never checked. The second condition stops a second
            // matching slot from saving the replacement text as the original.
            for (int i = 1; i < deviceInfo.tagSlots.length; ++i) {
                if (!deviceInfo.tags[i].equals(String.valueOf(this.precheckTag)) || "Precheck Tags have been disabled.".equals(deviceInfo.prefix)) continue;
                this.savedPrefix = deviceInfo.prefix;
                this.savedMessage = deviceInfo.message;
                deviceInfo.prefix = "Precheck Tags have been disabled.";
                deviceInfo.message = null;
            }
        }

        private void restoreTags(SnmpPrinterInfo deviceInfo) {
            // Uses the same tag test as precheckTags and stops at the first match, so the saved
            // text is put back once.
            for (int i = 1; i < deviceInfo.tagSlots.length; ++i) {
                if (!deviceInfo.tags[i].equals(String.valueOf(this.precheckTag))) continue;
                deviceInfo.prefix = this.savedPrefix;
                deviceInfo.message = this.savedMessage;
                this.savedPrefix = "";
                this.savedMessage = "";
                break;
            }
        }
    }

    /**
     * Describes one polling job. A "name" schedule uses name, a "range" schedule uses rangeStart
     * and rangeEnd as numeric addresses, and every other type uses targets. timerTask is set once
     * by scheduleTask, and pendingTask is non-null while a PollTask for this schedule is queued or
     * running.
     */
    class PollSchedule {
        String type = null;
        String name = null;
        long rangeStart = 0L;
        long rangeEnd = 0L;
        int delayMs = 0;
        int periodMs = 0;
        int retries = 0;
        Vector targets = null;
        /**
         * Cursor used by pollGroup; it is reset to 0 on every group pass.
         */
        int targetIndex = 0;
        /**
         * The address most recently handed to a PrinterPollTask by pollGroup.
         */
        InetAddress address = null;
        long lastRun = 0L;
        ScheduleTimerTask timerTask = null;
        PollTask pendingTask = null;

        /**
         * A "name" schedule needs a string as its first target, and a "range" schedule needs start
         * and end strings; a range entry with only a start address is given two equal elements by
         * the run loop, so it covers one address.
         */
        public PollSchedule(String type, Vector targets, int delayMs, int periodMs, int retries) {
            this.type = type;
            if (type.equals("name")) {
                name = (String) targets.elementAt(0);
            } else if (type.equals("range")) {
                rangeStart = PpmUtils.getIp((String) targets.elementAt(0));
                rangeEnd = PpmUtils.getIp((String) targets.elementAt(1));
            } else {
                this.targets = targets;
                targetIndex = 0;
            }
            this.delayMs = delayMs;
            this.periodMs = periodMs;
            this.retries = retries;
        }
    }
}

package com.dalvivik.pma.pdb;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.cfg.ConfigurationHandler;
import com.dalvivik.pma.components.DatabaseFrame;
import com.dalvivik.pma.components.PrinterStatus2;
import com.dalvivik.pma.ctrlport.ByteSink;
import com.dalvivik.pma.ctrlport.ControlPortReader;
import com.dalvivik.pma.ctrlport.PortReaderThread;
import com.dalvivik.pma.ctrlport.StringSink;
import com.dalvivik.pma.ctrlport.TextStreamThread;
import com.dalvivik.pma.products.ConnectionMessageDialog;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.scramble.DialTask;
import com.dalvivik.pma.scramble.SessionManager;
import com.dalvivik.pma.util.BundleEntry;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.Toolkit;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * A connection to a printer and the panels observing it.
 */
public class PrinterConnection extends MessageSource implements PrinterTreeConstants, PrinterCommConstants, DialTask {

    public MessageBundle                messages              = ProductFrame.resources;

    public final static String[]        excludedFiles         = { "EthDLoad    " };

    public final static int             MODE_INVALID          = -1;
    public final static int             MODE_0                = 0;
    public final static int             MODE_1                = 1;
    public final static int             MODE_2                = 2;
    public final static int             MODE_3                = 3;
    public final static int             MODE_4                = 4;
    public final static int             MODE_5                = 5;
    public final static int             MODE_6                = 6;

    // Feature-check strings for the INITSTA1 response
    public final static String          FFUPLD_FEATURE        = "FFUPLD";
    public final static String          FFUPLD_EXT_FEATURE    = "FFUPLD_EXT";
    public final static String          MNUX1_FEATURE         = "MNUX1";
    public final static String          PPM_MSG_CTL_FEATURE   = "PPM_MSG_CTL";
    public final static String          SPDKYS_FEATURE        = "SPDKYS";
    public final static String          NICAUTO_FEATURE       = "NICAUTO";
    public final static String          UFLTS_FEATURE         = "UFLTS";
    public final static String          CSTPWD_FEATURE        = "CSTPWD";
    public final static String          NICCOMP_FEATURE       = "NICCOMP";

    protected com.dalvivik.pma.components.PrinterStatus2 monitor               = null;

    protected PrinterTree               printerTree           = null;

    protected String                    displayName;
    private boolean                     aborting              = false;

    protected boolean                   connecting            = false;

    SessionManager                      session;
    private ControlPortReader           channel;

    private Vector                      features              = null;
    private byte[]                      keyData               = null;
    private byte[]                      rawData               = null;

    /*
     * Panels currently observing this connection.
     */
    private Vector<DatabaseFrame>       componentList         = new Vector<DatabaseFrame>();

    private int                         mode                  = MODE_INVALID;
    private Vector<Integer>             allowedTypes          = null;
    private int                         variant;
    private int                         timeout;
    private int[]                       versionLimits         = null;
    private int                         deleteMode            = 3;

    Object                              owner                 = null;
    boolean                             terminating           = false;
    int                                 lockSeconds           = 0;

    public PrinterConnection(PrinterTree printerTree) {
        this.printerTree = printerTree;
    }

    /*
     * Connections opened through attach, one per printer name.
     */
    private static Vector<PrinterConnection> openConnections = new Vector<PrinterConnection>();

    /**
     * The connection to the named printer of the database, or null if the tree has no such
     * printer. The first call opens it and sets it up from the main frame as the database does for
     * its own printers; later calls return the same connection.
     */
    public static synchronized PrinterConnection attach(PrinterDataBase database, String name) {
        for (int i = 0; i < openConnections.size(); i++) {
            PrinterConnection open = openConnections.elementAt(i);
            if (name.equals(open.getPrinterName())) {
                return open;
            }
        }
        PrinterTree node = database.findPrinterByName(database.getRoot(), name);
        if (node == null) {
            return null;
        }
        PrinterConnection printer = new PrinterConnection(node);
        ProductFrame frame = database.frame;
        Vector capabilities = frame.getAllowedOEMID();
        printer.setDeleteMode(frame.getLeaseTime());
        printer.setAllowedList(capabilities);
        printer.setVariant(frame.getOEMCfgID());
        // a last capability code of 1 gives 40, any other 16
        printer.setTimeout((!capabilities.isEmpty() && ((Integer) capabilities.lastElement()).intValue() == 1) ? 40 : 16);
        printer.setVersionLimits(frame.getCompatibleVersions());
        openConnections.addElement(printer);
        printer.addObserver(frame);
        return printer;
    }

    /**
     * The connection to the printer selected in the database tree; null, after telling the user,
     * when the selection is no printer.
     */
    public static PrinterConnection attachSelected(PrinterDataBase database, java.awt.Frame f) {
        if (!database.mustBePrinterSelection(f)) {
            return null;
        }
        return attach(database, database.getSelection().getPrinterName());
    }

    /***********************************************************************
     * Open the connection, verify the printer is capable, and prepare a monitor.
     ***********************************************************************/
    private boolean openSession() {

        SessionManager mySession = new SessionManager(this);

        mySession.setPassword(getProperties().getPassword());
        mySession.setPrinterProperties(getProperties());

        if (!mySession.open()) {
            return false;
        }

        this.channel = mySession.stream;

        loadKeys(mySession);
        determineMode();

        if (mode == MODE_INVALID) {
            mySession.closeSession();
            return false;
        }

        if (!isAllowedType(mySession.getVersionId())) {
            addStatus(52);
            mySession.closeSession();
            return false;
        }

        int version = checkVersion(mySession.getSoftwareId());
        if (version != 0) {
            addStatus((version < 0) ? 53 : 54);
            mySession.closeSession();
            return false;
        }
        if (aborting) {

            /*
             * The user pressed ABORT. Operation was canceled.
             */
            mySession.closeSession();
            return false;
        }

        loadFeatures(true, mySession);

        // Begin monitoring the connection for status and printer responses.
        monitor = new PrinterStatus2(this);

        if (mode == MODE_3 || mode == MODE_6) {
            monitor.setTextMode(true);
        }
        session = mySession;

        return true;
    }

    // Reads the key data block from the printer.
    private void loadKeys(SessionManager ses) {
        byte[] features = new byte[1024];
        byte[] block;
        int length = 0;

        channel.write(this, "INITKEYM");

        ses.writeByteWithTimeout((byte) 3);

        if (ses.getSoftwareId() <= 3) {
            while (channel.available(this, "INITKEYM") != 0) {
                block = channel.readAvailable(this, "INITKEYM");

                features = appendBlock(features, length, block);
                length += block.length;
            }
        }
        else { // Wait for the ACK

            do {
                block = channel.readAvailable(this, "INITKEYM");

                features = appendBlock(features, length, block);
                length += block.length;
            } while (block.length == 0 || block[block.length - 1] != 6);

            --length; // Trim the ACK
        }

        channel.flush(this, "INITKEYM");

        this.keyData = new byte[length];
        System.arraycopy(features, 0, keyData, 0, length);
    }

    // Copies the block to the end of the buffer, enlarging the buffer when needed.
    private static byte[] appendBlock(byte[] buffer, int length, byte[] block) {
        if (length + block.length > buffer.length) {
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, length + block.length));
        }
        System.arraycopy(block, 0, buffer, length, block.length);
        return buffer;
    }

    // Reads the printer's feature strings and updates the printer compatibility.
    private void loadFeatures(boolean getLicense, SessionManager ses) {
        int i;
        byte[] tmp = new byte[1024];
        byte[] block;
        int length = 0;
        StringTokenizer strtok = null;

        features = null;

        if (getLicense && ses.getSoftwareId() <= 4) {
            return;
        }

        // Parse the features for later quick access
        features = new Vector<String>();
        channel.write(this, "INITSTA1");

        ses.writeWithTimeout(new String("\u0007C").getBytes());

        while (channel.available(this, "INITSTA1") != 0) {
            block = channel.readAvailable(this, "INITSTA1");

            tmp = appendBlock(tmp, length, block);
            length += block.length;
        }
        if (length > 0 && tmp[length - 1] == 6) {
            --length;
        }

        // Tabs are accepted as feature delimiters too
        for (i = 0; i < length; i++) {
            if (tmp[i] == '\t') {
                tmp[i] = '\001';
            }
        }

        channel.flush(this, "INITSTA1");

        strtok = new StringTokenizer(new String(tmp, 0, length), "\001");

        while (strtok.hasMoreElements()) {
            String feature = (String) strtok.nextElement();

            features.addElement(feature);

            if (getProperties() != null) {

                if (feature.equals(NICCOMP_FEATURE)) {
                    if (getProperties().printerCompatibility.length == 0) {
                        getProperties().printerCompatibility = new int[3];
                        getProperties().printerCompatibility[1] = 0;
                        getProperties().printerCompatibility[2] = 0;
                    }
                    getProperties().printerCompatibility[0] = 3;
                }

                // "NICL<a>-<b>" also carries the two compatibility values
                if (feature.startsWith("NICL")) {
                    if (getProperties().printerCompatibility.length == 0) {
                        getProperties().printerCompatibility = new int[3];
                        getProperties().printerCompatibility[1] = 0;
                        getProperties().printerCompatibility[2] = 0;
                    }
                    getProperties().printerCompatibility[0] = 3;

                    StringTokenizer str = new StringTokenizer(feature.substring(4), "-");
                    if (str.countTokens() == 2) {
                        for (i = 1; i < 3; i++) {
                            getProperties().printerCompatibility[i] = Integer.parseInt(str.nextToken());
                        }
                    }
                }
            }
        }
    }

    /**
     * hasFeature(String) - Initially retrieve the server feature list.
     * 
     * @return boolean - true if the server has this feature.
     */
    public boolean hasFeature(String pattern) {
        if (features == null) {
            loadFeatures(false, session);
        }

        Enumeration<String> e = features.elements();

        while (e.hasMoreElements()) {
            String feat = e.nextElement();

            if (pattern.equals(feat)) {
                return true;
            }
        }
        return false;
    }

    /**
     * hasFeatureRefreshed(String, boolean) - Initially retrieve the server feature list.
     * 
     * @return boolean - true if the server has this feature.
     */
    public boolean hasFeatureRefreshed(String pattern, boolean refresh) {
        if (refresh) {
            if (features != null) {
                features.removeAllElements();
            }
            features = null;
        }

        return hasFeature(pattern);
    }

    public boolean isSessionReady() {
        return session.validatePassword();
    }

    private void determineMode() {
        if (keyData == null || keyData.length == 0) {
            mode = MODE_INVALID;
            return;
        }
        switch (keyData[0] - 48) {
        case 0:
            mode = MODE_0;
            break;
        case 1:
            mode = MODE_1;
            break;
        case 3:
            mode = MODE_2;
            break;
        case 4:
            mode = MODE_3;
            if (getVariant() == 1) {
                mode = MODE_6;
            }
            break;
        case 5:
            mode = MODE_5;
            break;
        case 6:
            mode = MODE_4;
            break;
        default:
            mode = MODE_INVALID;
            break;
        }
    }

    public void setPanelsEnabled(boolean enable) {
        Enumeration<DatabaseFrame> e = componentList.elements();

        while (e.hasMoreElements()) {
            DatabaseFrame f = e.nextElement();

            f.setEnabled(enable);
        }
    }

    public void disposePanels() {
        int i = 0;
        DatabaseFrame[] p = new DatabaseFrame[componentList.size()];

        Enumeration<DatabaseFrame> e = componentList.elements();
        while (e.hasMoreElements()) {
            p[i++] = e.nextElement();
        }

        for (i = 0; i < p.length; i++) {
            p[i].closeWindow();
        }
    }

    /***********************************************************************
     * Stop and release the monitor.
     ***********************************************************************/
    private void stopMonitor() {
        if (monitor != null) {
            monitor.stopReaders();
            monitor = null;
        }
    }

    public void closeSession() {
        disposePanels();

        if (session != null) {
            session.closeSession();
            session = null;
        }
    }

    public DatabaseFrame findPanel(int code) {
        Enumeration<DatabaseFrame> i = componentList.elements();

        while (i.hasMoreElements()) {
            DatabaseFrame panel = i.nextElement();

            if (panel.getStatusCode() == code) {
                return panel;
            }
        }
        return null;
    }

    public synchronized void removePanelsOfType(int code) {
        DatabaseFrame panel;
        Enumeration<DatabaseFrame> e = new Vector<DatabaseFrame>(componentList).elements();

        while (e.hasMoreElements()) {
            panel = e.nextElement();

            if (panel.getStatusCode() == code) {
                deleteObserver(panel);
            }
        }
    }

    public void setTimeout(int seconds) {
        this.timeout = seconds;
    }

    public void setVariant(int v) {
        this.variant = v;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public int getVariant() {
        return this.variant;
    }

    /***********************************************************************
     * Send a command to the printer.
     ***********************************************************************/
    public boolean sendCommand(String code) {
        boolean success = false;

        // A blank code is sent when none is given
        if (code == null) {
            code = "          ";
        }
        success = session.changePassword(code);
        return success;
    }

    public void sendCode(int code) {
        sendCodeMode(code, true);
    }

    // Sends the code now, or from a separate thread when 'doNow' is false
    public void sendCodeMode(final int code, boolean doNow) {
        if (session == null) {
            return;
        }

        if (doNow) {
            session.reconnectNow(code);
        }
        else {
            new ReconnectThread(this, code).start();
        }
    }

    public boolean upgradeFirmware(javax.swing.JLabel progress) {
        return upgradeFirmwareWith(progress, null);
    }

    public boolean upgradeFirmwareWith(JLabel progress, Object iface) {

        int i; // Wait time in seconds

        if (!isSessionReady()) {
            return false;
        }

        addMessage(24, "", 4);

        byte[] commandString = new byte[] { 14, getDownloadModeByte(),
                (byte) (65 + getDownloadTimeout2()) };

        sendBytesWith(commandString, false, iface);

        session.setRebooted(true);

        i = Integer.parseInt(System.getProperty("UPGRADE_WAIT", "60"));

        if (progress != null) {
            while (i-- > 0) {
                PpmUtils.pause(1000);
                progress.setText("T-" + i + "s");
            }
        }
        else {
            PpmUtils.pause(i * 1000);
        }
        return true;
    }

    public boolean upgradeFirmwareDefault() {
        return upgradeFirmwareWith(null, null);
    }

    /***********************************************************************
     * Tell the printer to disconnect.
     ***********************************************************************/
    public void disconnect(Object iface) {
        boolean startContext = true;
        SessionManager usedSession = (session != null) ? session : new SessionManager(this);

        if (session == null) {
            usedSession.setPrinterProperties(getProperties());
            startContext = usedSession.connect();
        }
        if (startContext) {
            addMessage(16, getPrinterName() + ".", 0);

            usedSession.ctrlPort.sendBytes(new byte[] { 16 });
            usedSession.setRebooted(true);

            if (usedSession != session) {
                usedSession.ctrlPort.closePort();
            }
            else {
                channel.resetToMisc();
            }
        }
    }

    /***********************************************************************
     * Lock the associated session, and allow clients to access it.
     ***********************************************************************/
    public boolean beginTransfer(Object iface, String context) {
        channel.write(iface, context);
        return true;
    }

    /***********************************************************************
     * Let something else use the port.
     ***********************************************************************/
    public void endTransfer(Object iface, String context) {
        channel.flush(iface, context);
        PpmUtils.pause(1000);
    }

    /***********************************************************************
     * Check if anything is ready for reading.
     ***********************************************************************/
    public int getTransferStatus(Object iface, String context) {
        return channel.available(iface, context);
    }

    /***********************************************************************
     * Read a block of bytes.
     ***********************************************************************/
    public byte[] readBlock(Object iface, String context) {
        return channel.readAvailable(iface, context);
    }

    /***********************************************************************
     * Use the underlying stream to read a single byte.
     ***********************************************************************/
    public int readByte(Object iface, String context) throws IOException {
        return channel.getStream(iface, context).read();
    }

    /***********************************************************************
     * Use the underlying stream to read several bytes.
     ***********************************************************************/
    public int readBytes(Object iface, String context, byte[] buffer) throws IOException {
        return channel.getStream(iface, context).read(buffer);
    }

    /***********************************************************************
     * Get the session's bytes available.
     ***********************************************************************/
    public long getBytesAvailable() {
        return (session.ctrlPort != null) ? session.ctrlPort.getSecondsSinceRead() : -1;
    }

    /***********************************************************************
     * Build up a configuration descriptor table using the handler's data.
     ***********************************************************************/
    public byte[] buildConfigData(ConfigurationHandler handler) {
        byte[] data = null;
        byte[] variables;
        byte[] descriptors;

        if (handler == null) {
            return null;
        }

        variables = handler.readConfig("INITCFGV");
        descriptors = handler.readConfig("INITCFGN");

        if (variables != null && descriptors != null) {

            data = new byte[320 + variables.length]; // 8 descriptor lines of 40 bytes

            // Copy the configuration variables to the end of the array.
            System.arraycopy(variables, 0, data, 320, variables.length);

            // Copy the descriptor lines
            for (int i = 0; i < 8; i++) {
                System.arraycopy(descriptors, (i * 39), data, (i * 40), 39);
                data[(i * 40) + 39] = ' ';
            }
        }
        if (handler.isAborted()) {
            sendByteSync((byte) 27, false);
        }
        if (!handler.parseRecords(data)) {
            data = null;
        }

        return data;
    }

    public void sendEscapedCommand(String text) {
        session.writeWithOptionalTimeout(new String("\u000e" + text).getBytes(), false);
    }

    public String getPrinterName() {
        return (getProperties() == null) ? "" : getProperties().getName();
    }

    public String getPrinterAddress() {
        return (getProperties() == null) ? "" : getProperties().getIpAddress();
    }

    public PrinterStatus2 getMonitor() {
        return this.monitor;
    }

    public byte[] getKeyData() {
        return this.keyData;
    }

    public int getMode() {
        return this.mode;
    }

    public String toString() {
        return getProperties().getName();
    }

    /**
     * getProperties
     * Return the table entry properties
     * 
     * @return PrinterProperties
     */
    public PrinterProperties getProperties() {
        return printerTree.getPrinterProperties();
    }

    public int getObserverCount() {
        return countObservers();
    }

    /***********************************************************************
     * Add an observer; a listener opens or resumes the session.
     ***********************************************************************/
    public void addObserver(Observer o) {
        super.addObserver(o);

        /*
         * When attaching a panel, make sure it can receive messages.
         */
        while (isObserverBusy()) {
            PpmUtils.pause(100);
        }

        if (o instanceof RefreshListener) {
            if (session == null) {
                new PrinterConnectThread(this).start();
            }
            else {
                if (session.isRebooted()) {
                    session.setPaused(true);
                    session.restartSession(false, 0);
                }
                else {
                    session.setPaused(true);

                    if (session.isReconnecting()) {
                        addMessage(9, "", 0);
                    }
                    else {
                        addMessage(19, "", 0);
                    }
                }
            }

            /*
             * Keep a reference to the panel so it can be closed later.
             */
            if ((o instanceof DatabaseFrame) && !componentList.contains(o)) {
                componentList.addElement((DatabaseFrame) o);
            }
        }
    }

    final void connect() {
        synchronized (this) {
            if (connecting) {
                return;
            }
            connecting = true;
        }
        aborting = false;

        // Establish the connection.
        if (openSession()) {

            addMessage(11, getPrinterName(), 4);

            addMessage(26, "", 0);
        }
        else {
            session = null;
            addMessage(15, getPrinterName(), 4);
        }

        connecting = false;
    }

    public void onSessionClosed(SessionManager src) {
        if (src == session) {
            session = null;
        }
    }

    public void deleteObserver(Observer o) {
        removeObserverWithMode(o, deleteMode);
    }

    public void removeObserverWithMode(Observer o, int timeout) {
        super.deleteObserver(o);

        if (o instanceof RefreshListener) {
            if (o instanceof DatabaseFrame) {
                componentList.remove((DatabaseFrame) o);
            }
            if (session != null) {
                session.extendIdle(timeout);
                session.setPaused(false);
                addMessage(26, "", 0);
            }
        }
    }

    /**
     * Pause the session's communications.
     */
    public void resumeSession(RefreshListener client) {
        session.setPaused(true);
    }

    /**
     * send
     * Pass a message on to the observers and react to its code.
     * 
     * @param message
     *            Message
     */
    public void send(MessageSource.Message message) {

        // While aborting, only the abort message is passed on
        if (message.code != 12 && aborting) {
            return;
        }

        // Transfer the message
        if (message.code == 25) {
            notifyNow(message);
            stopMonitor();
        }
        else {
            notifyAsync(message);

            switch (message.code) {
            case 14:
            case 55:
                session = null; // Allow a new connection
                break;
            case 21:
                sendByte((byte) 2);
                break;
            default:
                break;
            }
        }
    }

    public int getAccessMethod2() {
        return getProperties().getAccessMethod();
    }

    public int getBaudRate2() {
        return getProperties().getSerialSettings().getBaudRate();
    }

    public int getDownloadTimeout2() {
        int dl = getProperties().getDownloadTimeout();

        switch (dl) {
        case 10:
            dl = 14;
            break;
        case 11:
            dl = 19;
            break;
        case 12:
            dl = 24;
            break;
        case 13:
            dl = 29;
            break;
        case 14:
            dl = 39;
            break;
        case 15:
            dl = 49;
            break;
        case 16:
            dl = 59;
            break;
        default:
            break;
        }
        return dl;
    }

    public byte getDownloadMode2() {
        return getProperties().getDownloadMode();
    }

    public byte getDownloadModeByte() {
        int mode = 'A';
        int accessMethod = getAccessMethod2();

        if (accessMethod != 2 && accessMethod != 4) {
            if (accessMethod == 3 || accessMethod == 5) {
                mode = 'K';
            }
        }
        else {
            switch (getBaudRate2()) {
            case 4:
                mode = 'C';
                break;
            case 5:
                mode = 'D';
                break;
            default:
                mode = 'E';
                break;
            }
        }
        return (byte) mode;
    }

    /**
     * equals(Object) - implemented to allow Vector removal with an object reference.
     * 
     * @return boolean - true if the object matches
     */
    public boolean equals(Object o) {
        String name = getProperties().getName();

        if (!(o instanceof PrinterConnection)) {
            return false;
        }

        return (this == o) ? true : name.equals(((PrinterConnection) o).getPrinterName());
    }

    // Sends the given text on behalf of the given owner
    public void sendTextFor(String text, Object owner) {
        sendBytesWith(text.getBytes(), true, owner);
    }

    public void sendText(String text) {
        sendBytesWith(text.getBytes(), true, null);
    }

    public void sendTextSync(String text, boolean notify) {
        sendBytesWith(text.getBytes(), notify, null);
    }

    public void sendTextWith(String text, boolean notify, Object who) {
        sendBytesWith(text.getBytes(), notify, who);
    }

    public void sendByte(byte code) {
        sendBytesWith(new byte[] { code }, true, null);
    }

    public void sendByteFor(byte code, Object owner) {
        sendBytesWith(new byte[] { code }, true, owner);
    }

    public void sendByteSync(byte code, boolean notify) {
        sendBytesSync(new byte[] { code }, notify);
    }

    public void sendByteWith(byte code, boolean notify, Object who) {
        sendBytesWith(new byte[] { code }, notify, who);
    }

    public void sendBytes(byte[] data) {
        sendBytesWith(data, true, null);
    }

    public void sendBytesSync(byte[] data, boolean notify) {
        sendBytesWith(data, notify, null);
    }

    public void sendBytesWith(byte[] data, boolean notify, Object who) {
        if (session == null) {
            return;
        }
        if (owner != null && owner != who) {
            addMessage(22, "", 0);
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        if (session.isSessionOpen()) {
            if (notify) {
                session.writeWithOptionalTimeout(data, true);
            }
            else {
                new CommandSendThread(this, data).start();
            }
        }
    }

    public void queueByte(byte code) {
        queueBytesFor(new byte[] { code }, null);
    }

    public void queueBytes(byte[] data) {
        queueBytesFor(data, null);
    }

    public void queueBytesFor(byte[] data, Object owner) {
        if (session != null) {
            if (this.owner != null && this.owner != owner) {
                Toolkit.getDefaultToolkit().beep();
            }
            else {
                session.writeCommand(data);
            }
        }
        else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    public void abort() {
        aborting = true;
        /*
         * Let the control panels know the user requested this.
         */
        addMessage(12, "", 4);
    }

    public void setDeleteMode(int mode) {
        this.deleteMode = mode;
    }

    public boolean isAborting() {
        return aborting;
    }

    public void setSessionFlag(boolean enable) {
        session.setKeepAlive(enable);
    }

    public boolean sendRawFor(byte[] data, Object owner) throws IOException {
        if (owner != this.owner) {
            return false;
        }

        boolean success = false;

        if (session != null) {
            if (getAccessMethod2() == 0 || getAccessMethod2() == 1) {
                success = session.sendNic(data);
            }
            else {
                session.ctrlPort.sendBytes(data);
                success = true;
            }
        }

        return success;
    }

    public void flushSession() {
        if (session != null) {
            if ((getAccessMethod2() == 0) || (getAccessMethod2() == 1)) {
                session.closeNic();
            }
        }
    }

    public boolean isSessionActive() {
        return (session == null) ? false : session.isSessionOpen();
    }

    public boolean isSessionConnected() {
        return session.isRebooted();
    }

    public boolean isConnecting() {
        if (session != null) {
            return session.isReconnecting();
        }
        return connecting;
    }

    public boolean canTransfer() {
        return checkAvailable(null);
    }

    public boolean checkAvailable(JFrame frame) {
        if (session != null && session.isReconnecting()) {
            if (frame != null) {
                JOptionPane.showMessageDialog(frame, DialTask.bundle.getMessage("initializingPort"),
                        messages.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
            }
            return false;
        }
        if (owner != null) {
            if (frame != null) {
                String prompt = DialTask.bundle.getMessage("sessionLocked") + " " + lockSeconds + "s.";

                JOptionPane.showMessageDialog(frame, prompt, messages.getTitle("information"),
                        JOptionPane.INFORMATION_MESSAGE);
            }
            return false;
        }
        return true;
    }

    public boolean isObserverBusy() {
        return (session == null) ? false : session.isClosing();
    }

    public String queryConfig(String cmd) {
        return queryConfigFor(cmd, null);
    }

    public String queryConfigFor(String cmd, Object owner) {
        String result = "";
        DownloadObserver observer;
        StringSink captor;
        TextStreamThread thread;

        observer = new DownloadObserver(this);
        if (observer.waitForResult()) {
            captor = new StringSink(this);
            thread = new TextStreamThread(captor, "INITPCFG", true);
            thread.start();

            sendTextFor("\u0005" + cmd, owner);

            while (!captor.isDone()) {
                PpmUtils.pause(100);
            }

            thread.requestStop();
            result = captor.getText();
            observer.cancel(3);
        }
        return (result.length() == 0) ? "No data captured" : result;
    }

    public BundleEntry downloadFile(Object iface, String name, JLabel progress) {
        Vector files = listFlashFilesWith(iface, progress);
        BundleEntry entry = null;

        if (files == null || files.size() <= 0) {
            return null;
        }
        // Look up the file by name
        Enumeration<BundleEntry> i = files.elements();
        boolean found = false;

        while (i.hasMoreElements() && !found) {
            entry = i.nextElement();

            if (entry.getName().equals(name)) {
                found = true;
            }
        }
        if (found) {

            // Fetch the file's contents from the printer.
            entry.setData(downloadBlockWith(name, iface, progress));
        }
        else {
            entry = null;
            if (progress != null) {
                progress.setText(messages.getMessage("fileNotFound"));
            }
        }
        return entry;
    }

    public Vector listFlashFiles(Object who) {
        return listFlashFilesWith(who, null);
    }

    public Vector listFlashFilesWith(Object who, JLabel progress) {
        if (who == null || who != this.owner) {
            return null;
        }

        if (progress == null) {
            progress = new JLabel();
        }
        progress.setText(messages.getText("connecting"));

        DownloadObserver observer = new DownloadObserver(this);

        if (!observer.waitForResult()) {
            progress.setText(messages.getMessage("connectionFailed"));
            return null;
        }
        if (!hasFeature(FFUPLD_EXT_FEATURE)) {

            observer.detach();
            progress.setText(messages.getMessage("flashFileUploadNotSupported"));
            return null;
        }

        ByteSink dataCollector = new ByteSink(this, 1024);
        PortReaderThread reader = new PortReaderThread(dataCollector, "INITFILU", 5000L);

        reader.start();
        progress.setText(messages.getText("uploadFlashInfo"));

        // Request the file listing
        sendTextFor("\u0015UH000", who);

        while (!dataCollector.isDone()) {
            PpmUtils.pause(10);
        }
        reader.requestStop();

        byte file[] = dataCollector.drain();
        Vector result = new Vector();

        try {
            // A 4-digit count followed by one 36-byte record per file
            int files = Integer.parseInt(new String(file, 0, 4));
            int index = 4;

            while (files-- > 0) {
                BundleEntry temp = new BundleEntry();

                temp.setOwner(this);
                temp.setName(new String(file, index, 12));
                index += 12;
                temp.setOffset(Long.parseLong(new String(file, index, 8), 16));
                index += 8;
                temp.setSize(Long.parseLong(new String(file, index, 8), 16));
                index += 8;
                temp.setStamp(Long.parseLong(new String(file, index, 8), 16));
                index += 8;
                if (!isExcludedFile(temp.getName())) {
                    result.add(temp);
                }
            }
            if (result.size() <= 0) {
                progress.setText(messages.getMessage("noFilesFound"));
            }
        }
        catch (Exception e) {
            result.removeAllElements();
            result = null;
            progress.setText(messages.getMessage("errorInFlashFileData"));
        }

        observer.detach();
        return result;
    }

    public boolean isExcludedFile(String name) {
        for (int i = 0; i < PrinterConnection.excludedFiles.length; i++) {
            if (name.equals(PrinterConnection.excludedFiles[i])) {
                return true;
            }
        }
        return false;
    }

    public byte[] downloadBlock(String name, Object who) {
        return downloadBlockWith(name, who, null);
    }

    public byte[] downloadBlockWith(String name, Object who, JLabel progress) {
        if (who == null || who != owner || name.length() != 12) {
            return null;
        }

        byte[] raw = null;
        PortReaderThread reader;
        ByteSink dataCollector;

        if (progress == null) {
            progress = new JLabel();
        }
        DownloadObserver observer = new DownloadObserver(this);

        if (observer.waitForResult()) {
            dataCollector = new ByteSink(this, true, 10);
            reader = new PortReaderThread(dataCollector, "INITFILU", 5000L);
            reader.start();

            sendTextWith("\u0015UN" + name, (progress == null), who);

            String label = getPrinterName() + ": [" + name + "] ";

            while (!dataCollector.isDone()) {
                progress.setText(label + dataCollector.size() + " bytes received.");
                PpmUtils.pause(50);
            }
            progress.setText(label + dataCollector.size() + " bytes received.");

            reader.requestStop();
            raw = dataCollector.drain();

            observer.detach();
            return raw;
        }
        return raw;
    }

    public void sendInfoRequest(int code) {
        sendText("\u000bJA");
    }

    public void sendRange(long start, long end) {
        sendText("\u0015H" + Long.toString(start + 100000000L).substring(1)
                + Long.toString(end + 100000000L).substring(1));

    }

    public int getStatusCode() {
        return session.getSoftwareId();
    }

    public void setAllowedList(Vector<Integer> list) {
        this.allowedTypes = list;
    }

    public int getLockSeconds() {
        return lockSeconds;
    }

    public synchronized boolean tryLock(Object who) {
        if (this.owner != null) {
            return (this.owner == who);
        }
        this.owner = who;
        return (this.owner != null);
    }

    public void unlock(Object who, int seconds) {
        if (owner == who) {
            synchronized (this) {
                if (terminating) {
                    return;
                }
                this.lockSeconds = seconds;
                terminating = true;
            }

            if (session != null) {

                session.extendIdle(seconds);
            }
            new UnlockThread(this).start();
        }
    }

    public void setVersionLimits(int[] v) {
        versionLimits = v;
    }

    private boolean isAllowedType(int value) {
        for (int i = 0; i < allowedTypes.size(); i++) {
            if (allowedTypes.elementAt(i).intValue() == value) {
                return true;
            }
        }
        return false;
    }

    public boolean connectWithFrame(JFrame p) {
        if (!checkAvailable(p)) {
            return false;
        }
        if (!isSessionActive() && !isConnecting()) {
            new ConnectionMessageDialog(p,
                    ProductFrame.resources.getTitle("connecting") + " [" + getPrinterName() + "]",
                    ProductFrame.resources.getMessage("connecting"), this);
        }
        return true;
    }

    // Returns 0 on an exact match, 1 if above any limit, -1 otherwise
    private int checkVersion(int v) {
        int result = -1;
        for (int i = 0; i < versionLimits.length; i++) {
            if (v == versionLimits[i])
                return 0;
            if (v > versionLimits[i])
                result = 1;
        }
        return result;
    }
}

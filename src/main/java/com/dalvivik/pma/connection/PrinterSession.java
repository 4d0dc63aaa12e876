package com.dalvivik.pma.connection;

import com.dalvivik.pma.ctrlport.CtrlPort;
import com.dalvivik.pma.ctrlport.ConnectTimeoutThread;
import com.dalvivik.pma.ctrlport.ControlPortReader;
import com.dalvivik.pma.ctrlport.PmaSerialCtrlPort;
import com.dalvivik.pma.ctrlport.PortOwner;
import com.dalvivik.pma.ctrlport.SocketPort;
import com.dalvivik.pma.event.PrinterConfig;
import com.dalvivik.pma.event.PrinterConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.scramble.SessionManager;
import com.dalvivik.pma.util.CaptureByteParser;
import com.dalvivik.pma.util.HexFormatter;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import javax.swing.Timer;

/** Represents a control session with the printer.
 */

public class PrinterSession implements PrinterConstants, ConnectionStates, ActionListener, PortOwner {
    public CtrlPort ctrlPort = null;
    public CtrlPort nicPort = null;
    public int connectionType = 100;       // Current open connection type
    public ControlPortReader commandThread = null;
    protected PrinterConfig printerProperties;
    public String password = "          ";
    private boolean sessionOpen = false;
    private boolean closing = false;

    private int softwareId = -1;
    private int versionId = -1;
    protected ModemController modem = null;
    protected byte[] inputBuffer = null;
    protected int inputPos = 0;
    protected boolean debugEnabled = false;
    protected boolean paused = false;
	protected boolean keepAliveSuppressed = false;
    protected volatile boolean writeLocked = false;

    /** Makes the check and the setting of writeLocked one step. */
    private final Object writeLock = new Object();
    protected boolean reconnecting = false;
    private com.dalvivik.pma.event.PrinterSession host;
    protected byte[] challenge = new byte[12];
    protected int violationCount = 0;
    private int retryLimit = 0;                  // Respond timer limit value
    private static final int TIMEOUT_SECONDS = 60;
    protected long lastActivityTime = System.currentTimeMillis();
    private Timer keepAliveTimer = new Timer(TIMEOUT_SECONDS * 1000, this);
    private Timer idleTimer = new Timer(10000, this);
    private static final int RESULT_NONE = -1;
    private static final int RESULT_OK = 0;
    private static final int RESULT_RETRY = 1;
    private static final int RESULT_BUSY = 2;
    private static final int RESULT_TIMEOUT = 3;
    private ConnectTimeoutThread portOpener;
    private boolean rebooted = false;

    public PrinterSession(com.dalvivik.pma.event.PrinterSession host) {
        this.host = host;
        idleTimer.setRepeats(false);
    }

    private void stopCommandThread() {
        commandThread.requestStop();
        while (commandThread.isAlive()) {
            PpmUtils.pause(10);
        }
    }

    private void startCommandThread() {
        commandThread = new ControlPortReader();
        commandThread.setPrinter(this);
        commandThread.setPort(ctrlPort);
    }

    /** Opens the session.
     * For modem connections with call back enabled, the printer is asked
     * to call back, the line is hung up and a second session is opened
     * once the printer answers.
     * @return <code>true</code> if access ok, <code>false</code>
     * otherwise.
     */

    public boolean openSession() {
        if (!openPort()) {
            return false;
        }
        startCommandThread();

        if (beginSession() == RESULT_BUSY) {
            if ((connectionType != 1) && (connectionType != 0)) {
                reportError(41, true);
            } else {
                reportError(39, true);
            }
        }

        if (!sessionOpen) {
            disconnect();
        } else {
            if ((connectionType == 4) || (connectionType == 5)) {
                if (printerProperties.getModemProperties().getEnableCallBack()) {
                    String callBack = printerProperties.getModemProperties().getCallBackNumber() + "*";
                    writeBytesOptional(new String('\u001f' + callBack).getBytes(), false);

                    host.postMessage(5, callBack, 0);
                    PpmUtils.pause(3000);
                    stopCommandThread();
                    commandThread = null;
                    sessionOpen = false;

                    if (modem.hangUp()) {
                        if (!modem.waitForAnswer(80)) {
                            if (!ctrlPort.closePort()) {
                                reportError(58, true);
                            }
                            ctrlPort = null;
                        } else {
                            startCommandThread();
                            int result = beginSession();
                            if (result != RESULT_OK) {
                                if (result != RESULT_RETRY) {
                                    reportError(41, true);
                                }
                                disconnect();
                            }
                        }
                    }
                }
            }
        }

        if (sessionOpen) {
            keepAliveTimer.start();
            setKeepAliveSuppressed(false);
        }
        return sessionOpen;
    }

    /** Opens the communications port.
     * Socket connections use a longer response limit than serial ones.
     * The call that opens the port is guarded by a timeout thread, so the
     * user may cancel while waiting.
     * For modem connections the modem is opened and dialled afterwards.
     * @return <code>true</code> if port was opened with no error, <code>false</code> otherwise.
     */

    public boolean openPort() {
        boolean ok = true;
        int index = 0;

        if (printerProperties != null) {
            connectionType = printerProperties.getAccessMethod();
            switch (connectionType) {
            case 0:
            case 1:
                ctrlPort = new SocketPort();
                ctrlPort.setPrinter(this);
                ctrlPort.setLabel(printerProperties.getIpAddress());
                ctrlPort.setReadTimeout(printerProperties.getTcpPort());
                retryLimit = 15;
                index = printerProperties.getTimeOut();
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                ctrlPort = SessionManager.serialPort(new PmaSerialCtrlPort());
                ctrlPort.setPort(printerProperties.getSerialSettings(), (connectionType == 4) || (connectionType == 5));
                retryLimit = 10;
                index = retryLimit;
                break;
            default:
                return false;
            }

            if (portOpener == null || !portOpener.isAlive()) {
                portOpener = new ConnectTimeoutThread(this, index);
                portOpener.start();
            }
            for (int loops = 0; portOpener.isAlive() && !portOpener.isInterrupted() && !host.isCancelled(); loops++) {
                if ((loops % 50) == 0)
                    host.postMessage(10, "", 0);
                PpmUtils.pause(100);
            }

            if (host.isCancelled()) {
                return false;
            }
            index = portOpener.getResult();
            if (index != RESULT_NONE) {
                reportError(index, true);
                return false;
            }
            else if (portOpener.isTimedOut()) {
                reportError(52, true);
                return false;
            }

            if ((connectionType == 4) || (connectionType == 5)) {
                modem = new ModemController();
                ok = modem.open(this);
                if (ok) {
                    if (host.isCancelled()) {
                        ok = false;
                    } else {
                        ok = modem.dial();
                    }
                }
                if (!ok) {
                    ctrlPort.closePort();
                }
            }
        } else {
            System.out.println("Session error: No printer properties set");
        }
        return ok;
    }

    /**
     * Sends the logon request with the password and a random challenge,
     * then waits for the printer's response.
     */
    private int sendChallenge() {
        writeByteOptional((byte) 27, false);
        writeBytesOptional(new String("").getBytes(), false);
        PpmUtils.pause(1000);
        String message = new String('\u0018' + password.substring(0, 10));
        (new SecureRandom()).nextBytes(challenge);
        // Keep each byte in the printable range 0x40-0x7F
        for (int i = 0; i < 12; i++) {
            challenge[i] &= 0x7f;
            challenge[i] |= 0x40;
        }
        message += new String(challenge);
        if (host.isCancelled()) {
            return RESULT_RETRY;
        }
        writeBytesOptional(message.getBytes(), false);

        // Check response
        int result = waitForResponse(true);
        if (result == RESULT_BUSY) {
            System.out.println("No response, attempting to open a printer session");
            sendStringSlowly("");
            sendEmptyString();
            writeBytesOptional(message.getBytes(), false);
            result = waitForResponse(true);
        }
        return result;
    }

    /** Sends a request to open a session to the printer and reads the result code.
     * When the printer answers with a challenge, it is verified first.
     * On success the printer ids are read.
     * @return RESULT_OK if successful, RESULT_RETRY if cancelled, RESULT_BUSY if no response.
     */

    private int beginSession() {
        commandThread.write(this, "INITSESN");
        inputBuffer = null;
        inputPos = 0;
        int result = sendChallenge();
        if (result == RESULT_OK) {
            byte[] buf = new byte[1];
            boolean handled = false;

            // Read the first response byte
            result = readBytes(buf.length, buf);
            if (result == RESULT_OK) {
                if (buf[0] == 64) {
                    handled = readChallengeResponse(buf[0]);
                    if (!handled) {
                        result = readBytes(buf.length, buf);
                    }
                } else {
                    writeByteOptional((byte) 27, false);
                }

                // If no error and read challenge ok, read result code.
                if (!handled && result == RESULT_OK) {
                    System.out.println("Session open result code = " + buf[0]);
                    switch (buf[0]) {
                    case 51:
                        if (!readPrinterIds()) {
                            System.out.println("Could not read OEM and version IDs");
                            reportError(53, false);
                        } else {
                            sessionOpen = true;
                            violationCount = 0;
                            System.out.println("Session correctly opened");
                        }
                        break;
                    case 52:
                        reportError(36, false);
                        break;
                    case 53:
                        reportError(35, false);
                        break;
                    case 55:
                        reportError(38, false);
                        break;
                    case 56:
                        if ((!readPrinterIds())) {
                            System.out.println("Could not read OEM and version IDs");
                            reportError(53, false);
                        } else {
                            sessionOpen = true;
                            violationCount = 0;
                            if (ProductFrame.prefs.showSecurityMsg)
                                reportError(20, false);
                        }
                        break;
                    case 57:
                        System.out.println("Security violation");
                        reportError(51, false);
                        break;
                    case 65:
                        System.out.println("Conflicting Access");
                        reportError(57, false);
                        break;
                    default:
                        System.out.println("Unexpected response on begin session: " + buf[0]);
                        reportError(53, false);
                        result = RESULT_TIMEOUT;
                        break;
                    }
                }
            }
        }

        commandThread.flush(this, "INITSESN");
        return result;
    }

    private void reportError(int code, boolean force) {
        if (force || !reconnecting) {
            host.postCode(code);
        }
    }

    /**
     * Reads and validates the password challenge response.
     */
    protected boolean readChallengeResponse(byte first) {
        int state = 0;  // 0 means keep reading, 1 means finished ok
        boolean done = false;
        byte[] buf = new byte[1];
        CaptureByteParser accumulator = new CaptureByteParser();

        accumulator.decode(first);
        while ((state == 0) && !done) {
            if (readBytes(buf.length, buf) == RESULT_OK) {
                switch (accumulator.decode(buf[0])) {
                case 2:
                    if (accumulator.getDecodedLength() == 24) {
                        state = 1;
                    } else {
                        done = true;
                    }
                    break;
                case -1:
                    done = true;
                    break;
                }
            } else {
                done = true;
            }
        }
        if (state == 1) {
            byte[] data = accumulator.getResult();
            byte[] challengePart = new byte[12];
            byte[] responsePart = new byte[12];

            int pos = 0;
            for (int k = 0; k < 12; k++) {
                challengePart[k] = data[pos++];
                responsePart[k] = data[pos++];
            }
            if  ((new ChallengeVerifier(challenge)).verify(challengePart)) {
                writeBytesWithDelay((new ChallengeVerifier(responsePart)).getConversion(), 10);
            } else {
                violationCount++;
                if (violationCount == 3) {
                    reportError(51, true);
                    System.out.println("Third security violation:  Printer Manager locked");
                    while (true) {}
                }
                writeBytesOptional(new String("@@@@@@@@@@@@").getBytes(), false);
            }
        }
        return done;
    }

    /**
     * Pauses or resumes the idle close timer.
     */
    public void setPaused(boolean paused) {
        if (this.paused != paused) {
            this.paused = paused;
            long now = System.currentTimeMillis();
            if (!this.paused) {
                // Restart with the appropriate delay.
                idleTimer.setInitialDelay((int) Math.max(0, lastActivityTime - now));
                idleTimer.start();
            } else {
                if (idleTimer.isRunning()) {
                    idleTimer.stop();
                }
            }
        }
    }

    /** Closes session.
     * If the current session was ended by the printer (reboot), no close
     * command is sent. Otherwise the close command is sent and the
     * printer's response is checked. Afterwards the port is disconnected.
     */
    public void closeSession() {
        synchronized (this) {
            if (closing) {
                while (closing) {
                    PpmUtils.pause(50);
                }
                return;
            }
            closing = true;
        }

        host.postMessage(25, "", 0);
        sessionOpen = false;
        keepAliveTimer.stop();

        if (commandThread != null) {
            commandThread.write(this, "INITSESN");

            // Check if printer session was not open (reboot)
            if (rebooted) {
                System.out.println("Printer rebooted, session closed by printer.");
            } else {
                if (sendCloseCommand() == RESULT_OK) {
                    byte[] buf = new byte[1];
                    if (readBytes(buf.length, buf) == RESULT_OK) {
                        switch (buf[0]) {
                        case 49:
                            System.out.println("Session correctly closed");
                            break;
                        case 50:
                            reportError(37, true);
                            System.out.println("Session correctly closed Printer Not Password Protected");
                            break;
                        case 53:
                            reportError(35, true);
                            break;
                        default:
                            System.out.println("Unexpected session close response " + buf[0]);
                            reportError(53, true);
                            break;
                        }
                    } else {
                        System.out.println("Closing sessionfailed: No printer response");
                    }
                } else {
                    System.out.println("Closing sessionfailed: No printer response");
                }
            }

            commandThread.flush(this, "INITSESN");
            disconnect();
        } else {
            System.out.println("Closing sessionfailed: No stream available.");
        }
        connectionType = 100;
        host.releasePortIfCurrent(this);
        closing = false;
    }

    /**
     * Sends the close session command and waits for a response.
     */
    private int sendCloseCommand() {
        writeByteOptional((byte) 26, false);
        return waitForResponse(false);
    }

    /** Performs actions associated to a host change.

     * @param changedHost The host that just changed.
     */

    public void onHostChanged(com.dalvivik.pma.event.PrinterSession changedHost) {
        if (changedHost == host) {
            disconnect();
        }
    }

    /**
     * Disconnects current session and closes communications port.
     */
    private void disconnect() {
        host.postMessage(13, " ", 0);
        commandThread.requestStop();
        while (commandThread.isAlive()) {
            PpmUtils.pause(10);
        }
        if ((connectionType == 4) || (connectionType == 5))
            modem.hangUp();
        if (!ctrlPort.closePort()) {
            if (!(ctrlPort instanceof SocketPort)) { // the serial port is wrapped as a CtrlPort
                reportError(58, true);
            }
        }
        host.postMessage(14, " ", 4);
        commandThread =null;
        ctrlPort = null;
    }

    /** Waits actively for presence of response data.
     * The port is polled once per second, up to the retry limit.
     * @param checkCancel If set to true user cancellation is checked for.
     * @return <code>RESULT_OK</code> if response data is available,
     * <code>RESULT_RETRY</code> if the user has cancelled,
     * <code>RESULT_BUSY</code> if none was found, 59 on error.
     */
    private int waitForResponse(boolean checkCancel) {
        int count = 0;
        try {
            do {
                if (commandThread.available(this, "INITSESN") != 0) {
                    return RESULT_OK;
                }
                if (checkCancel && (host.isCancelled()))
                    return RESULT_RETRY;
                PpmUtils.pause(1000);
            } while (++count < retryLimit);
            return RESULT_BUSY;
        } catch (Exception ex) {
            return 59;
        }
    }

    /** Fills the buffer with the requested number of bytes, reading the port if necessary.
     * @return <code>RESULT_OK</code> if the bytes have been read, otherwise the status of the wait.
     */
    private int readBytes(int length, byte[] buf) {
        int filled = 0;
        int status = RESULT_OK;

        while ((filled < length) && (status == RESULT_OK)) {
            if ((inputBuffer != null) && (inputPos <= inputBuffer.length - 1)) {
                buf[filled++] = inputBuffer[inputPos++];
            } else {
                inputPos = 0;
                status = waitForResponse(false);
                if (status == RESULT_OK) {
                    inputBuffer = commandThread.readAvailable(this, "INITSESN");
                } else {
                    inputBuffer = null;
                }
            }
        }
        return status;
    }

    private boolean readPrinterIds() {
        byte[] buf = new byte[4];

        if (readBytes(buf.length, buf) == RESULT_OK) {
            String idStr = new String(buf, 0, 2);
            softwareId = (new HexFormatter(idStr)).parseHex();
            System.out.println("Printer software ID: " + softwareId);
            idStr = new String(buf, 2, 2);
            versionId = (new HexFormatter(idStr)).parseHex();
            System.out.println("" + versionId);
            return true;
        }
        return false;
    }

    /** Gets the current printer's software id.
     * Software ID for printer will be retrieved only if session has been
     * previously opened. In any other case, this method returns -1.
     * @return Printer's software id, or -1 if cannot be retrieved for any reason.
     * @see <code>getVersionId</code>
     */

    public int getSoftwareId() {
        return softwareId;
    }

    /** Gets the current printer's version id.
     * <code>getSoftwareId</code> documentation applies also for this method.
     * @return Printer's version id, or -1 if cannot be retrieved for any reason.
     * @see <code>getSoftwareId</code>
     */

    public int getVersionId() {
        return versionId;
    }

    /** Gets current state of session.
     * @return <code>true</code> if session is open, <code>false</code> otherwise.
     */

    public boolean isSessionOpen() {
        return sessionOpen;
    }

    /** Tells if this session is trying to reconnect
     */

    public boolean isReconnecting() {
        return reconnecting;
    }

    /** Tells if this session is waiting to close
     */

    public boolean isClosing() {
        return closing;
    }

    /** Sets properties for this session.<br>
     * This method shall be called right after creating a PrinterSession object
     * and prior to <code>openSession</code> call.
     * @param properties Contains connection type and additional parameters.
     */

    public void setPrinterProperties(PrinterConfig properties) {
        printerProperties = properties;
    }

    /** @return the host of this session
     */

    public com.dalvivik.pma.event.PrinterSession getHost() {
        return host;
    }

    /** Sets password for this session.
     * The password is sent to the printer when a session is opened.
     * @param newPassword Printer's password.
     * @see <code>getPassword</code>
     */

    public void setPassword(String newPassword) {
        password = newPassword;
    }

    /** Attempts to change printer's password.
     * @param newPassword New password for this session.
     * @return <code>true</code> if password has been accepted and stored,
     * <code>false</code> otherwise.
     */

    public boolean changePassword(String newPassword) {
        if (!sessionOpen)
            return false;
        boolean ok = false;

        if (password.compareTo(newPassword) == 0)
            return true;

        commandThread.write(this, "INITSESN");
        writeBytesDelayed(new String('\u0019' + newPassword).getBytes());
        if (waitForResponse(false) != RESULT_OK) {
            return false;
        }

        byte[] response = new byte[1];
        if (readBytes(response.length, response) != RESULT_OK) {
            return false;
        }

        commandThread.flush(this, "INITSESN");
        switch (response[0]) {
        case 48:
        case 54:
            ok = true;
            password = newPassword;
            break;
        case 52:
            reportError(36, true);
            break;
        case 55:
            reportError(38, true);
            break;
        default:
            System.out.println("Unexpected session response after change password " + response[0]);
            reportError(53, true);
            break;
        }
        return ok;
    }

    /** Gets printer's current password.
     * @return A String with printer's current password.
     * @see <code>setPassword</code>
     */

    public String getPassword() {
        return password;
    }

    /**
     * Sets the password to default "blank".
     */
    public void resetPassword() {
        password = "          ";
    }

    /**
     * Checks if password protected and password settings.
     */
    public boolean checkPassword() {
        if ((password.charAt(0) != 'B') && !(password.equals(""))) {
            reportError(38, true);
            return false;
        }
        return true;
    }

    /**
     * Sends a string char by char.
     * @param text The text to send.
     */

    private void sendStringSlowly(String text) {
        byte[] one = new byte[1];
        byte[] bytes = text.getBytes();

        for (int i = 0; i < text.length(); i++) {
            one[0] = bytes[i];
            ctrlPort.sendBytes(one);
            if (debugEnabled) {
                System.out.println("Out: " + one[0] + " " + (new String(one)));
            }
            PpmUtils.pause(100);
        }
    }

    /**
     * Sends an empty line.
     */
    protected void sendEmptyString() {
        sendStringSlowly("");
    }

    /**
     * Polls the status stream 100 times.
     */
    protected void pollStatus() {
        commandThread.write(this, "INITSTM$");
        for (int i = 0; i < 100; i++) {
            writeBytesDelayed(new String("").getBytes());
            commandThread.readAvailable(this, "INITSTM$");
            System.out.print(".");
        }
        commandThread.flush(this, "INITSTM$");
    }

    /**
     * Sends an empty string slowly to the port.
     */
    protected void flushOutput() {
        sendStringSlowly("");
    }

    /**
     * Acquires the write lock.
     */
    private void acquireWriteLock() {
        synchronized (writeLock) {
            // Wait until no other write is in progress
            while (writeLocked) {
                PpmUtils.pause(10);
            }
            // Access to port obtained, now write to it.
            writeLocked = true;
        }
    }

    /**
     * Waits for the acknowledgement if requested and releases the write lock.
     */
    private void releaseAndCheckAck(int waitTimeout) {
        boolean ready = true;

        if (waitTimeout > 0) {
            ready = waitForAck(waitTimeout);
        } else {
            commandThread.flush(this, "INITOKCM");
        }
        writeLocked = false;

        if (!ready && sessionOpen) {
            reportError(64, false);
            rebooted = true;
        }
    }

    /**
     * Waits for printer to acknowledge receipt of command.
     */
    private boolean waitForAck(int timeout) {
        boolean done = false;

        while (!done && (ctrlPort.getIdleSeconds() <= timeout)) {
            if (commandThread.available(this, "INITOKCM") != 0) {
                done = true;
                commandThread.readAvailable(this, "INITOKCM");
            } else {
                PpmUtils.pause(100);
            }
        }
        commandThread.flush(this, "INITOKCM");
        return done;
    }

    /**
     * Discards any pending input, then transmits the requested data.
     */
    public void writeRaw(byte[] message) {
        commandThread.write(this, "INITOKCM");

        // Discard pending input before writing
        if (commandThread.available(this, "INITOKCM") != 0) {
            commandThread.readAvailable(this, "INITOKCM");
        }

        if (sessionOpen) {
            try {
                ctrlPort.writeBytes(message, 3);
            } catch (IOException ioe) {
                reportError(60, true);
            }
        } else {
            ctrlPort.sendBytes(message);
        }
    }

    /**
     * Sends the requested data repeatedly.
     * @param message the bytes to transmit
     * @param repeatCount how may times
     * @param timeout the acknowledgement timeout for each iteration
     */
    public void writeBytesRepeated(byte[] message, int repeatCount, int timeout) {
        while (repeatCount > 0) {
            writeBytesWithDelay(message, timeout);
            repeatCount--;
        }
    }

    /**
     * Sends the requested byte and waits for an acknowledgement.
     * @param message the byte to transmit
     * @param delay the acknowledgement timeout
     */
    public void writeByte(byte message, int delay) {
        byte[] msg = new byte[1];
        msg[0] = message;
        writeBytesWithDelay(msg, delay);
    }

    /**
     * Sends the requested bytes and use a long post-transmission delay.
     */
    public void writeBytesDelayed(byte[] message) {
        writeBytesWithDelay(message, printerProperties.getTimeOut());
    }

    /**
     * Sends the requested byte and use a long post-transmission delay.
     */
    public void writeByteDelayed(byte message) {
        writeByte(message, printerProperties.getTimeOut());
    }

    /**
     * Sends the requested bytes with optional extra delay.
     */
    public void writeBytesOptional(byte[] message, boolean useDelay) {
        writeBytesWithDelay(message, (useDelay ? printerProperties.getTimeOut() : 0));
    }

    /**
     * Sends one byte with optional extra delay.
     */
    public void writeByteOptional(byte message, boolean useDelay) {
        byte[] msg = new byte[1];
        msg[0] = message;
        writeBytesWithDelay(msg, (useDelay ? printerProperties.getTimeOut() : 0));
    }

    /**
     * Sends the requested bytes to the printer and waits for
     * an acknowledgment during the specified timeout.
     */
    public void writeBytesWithDelay(byte[] message, int timeout) {
        acquireWriteLock();
        writeRaw(message);
        releaseAndCheckAck(timeout);
    }

    /**
     * Reconnects the session if necessary. The procedure assumes
     * that a connection was established properly in the first instance,
     * so it will retry only if a loss of connection is detected.
     * The reconnect retry timer coming from the host's printer information
     * is used as the starting point.
     * It will be increased if necessary to match a minimum value.
     */
    public void reconnect(boolean silent, int messagePeriod) {
        synchronized (this) {
            if (reconnecting) {
                return;
            }
            reconnecting = true;
        }

        if (!silent) {
            host.postMessage(9, "", 0);
        }
        recoverSession(silent);
        reconnecting = false;
    }

    /** Reconnects, reporting progress to the host.
     * @param messagePeriod Passed on to <code>reconnect</code>.
     */
    public void reconnectDefault(int messagePeriod) {
        reconnect(false, messagePeriod);
    }

    /** The ports' name for <code>reconnect</code>. */
    public void restartSession(boolean silent, int messagePeriod) {
        reconnect(silent, messagePeriod);
    }

    /** Port and stream errors from the ports: their codes 56..61 are this table's 59..64. */
    public void addStatus(int code) {
        reportError(code + 3, true);
    }

    /**
     * Attempts to recover the printer session.
     */
    private void recoverSession(boolean silent) {
        keepAliveTimer.stop();
        sessionOpen = false;
        if (ctrlPort != null) {
            int reconnectInterval = host.getPrinterInfo().reconnectInterval;
            if ((host.getPointerCode() == 52) && (reconnectInterval < 1200)) reconnectInterval = 1200;
            long deadline = System.currentTimeMillis() + (reconnectInterval * 1000);
            while (!sessionOpen && (System.currentTimeMillis() < deadline)) {
                if (ctrlPort instanceof SocketPort) {
                    reopenPortUntil(System.currentTimeMillis() + 10000);
                }
                beginSession();
            }
        }
        reconnecting = false;
        if (!sessionOpen) {
            reportError(66, !silent);
        } else {
            rebooted = false;
            keepAliveTimer.start();
            host.postMessage(21, "", 2);
        }
    }

    /**
     * Reopens the socket port
     */
    private void reopenPortUntil(long deadline) {
        // Stop the reader thread and wait until it finishes its work
        commandThread.requestStop(true);
        while (commandThread.isBusy() && System.currentTimeMillis() < deadline) {
            PpmUtils.pause(50);
        }
        if (commandThread.isBusy()) {
            return;
        }

        // Safely close and reopen the port
        try {
            ctrlPort.closePort();
            ctrlPort.init();
        } catch (Exception ex) {
            return;
        }

        // Reenable reading and wait until the reading thread restarts
        commandThread.resetBuffer();
        while (!commandThread.isBusy() && System.currentTimeMillis() < deadline) {
            PpmUtils.pause(50);
        }
    }

    /** Opens a NIC port and tries to connect as a bi-directional client
     *  @return boolean
     */
    public boolean openNicPort() {
        int nicPortNumber = 3010;
        if (printerProperties != null) {
            connectionType = printerProperties.getAccessMethod();
            switch (connectionType) {
            case 0:
            case 1:
                nicPort = new SocketPort();
                nicPort.setPrinter(this);
                nicPort.setLabel(printerProperties.getIpAddress());
                String p = System.getProperty("NIC_DLPORT", "3010");
                try { //check if a valid port was supplied
                    nicPortNumber = Integer.parseInt(p);
                } catch (NumberFormatException e) {
                    nicPortNumber = 3010;
                }
                nicPort.setReadTimeout(nicPortNumber);
                try {
                    int portResult = nicPort.init();
                    if (portResult == 0) {
                        return true;
                    } else {
                        if (portResult == 1) {
                            reportError(33, true);
                        } else {
                            reportError(34, true);
                        }
                        return false;
                    }
                } catch (UnknownHostException uhe) {
                    reportError(31, true);
                    return false;
                } catch (ConnectException ce) {
                    reportError(40, true);
                    return false;
                } catch (NoRouteToHostException nrthe) {
                    reportError(32, true);
                    return false;
                } catch (Exception e) {
                    reportError(30, true);
                    return false;
                }
            default:
                return false;
            }
        } else {
            System.out.println("\r\nSession error: No printer properties set");
            return false;
        }
    }

    public boolean writeNicBytes(byte[] buffer) throws IOException {
        if (nicPort == null) {
            if (!openNicPort()) {
                nicPort = null;
                return false;
            }
        }
        nicPort.writeBytes(buffer, 0);
        return true;
    }

    public void closeNicPort() {
        if (nicPort != null) {
            nicPort.closePort();
            nicPort =null;
        }
    }

    public void setRebooted(boolean value) {
        rebooted = value;
    }

    public boolean isRebooted() {
        return rebooted;
    }

    public void setKeepAliveSuppressed(boolean value) {
        keepAliveSuppressed = value;
    }

	/**
	 * Moves the last activity time forward, so that the idle close is scheduled
	 * no earlier than the given number of seconds from now.
	 * @param secondsDelay Indicates the number of seconds to wait
	 * after the last activity was completed.
	 */
    public void extendIdleTimeout(int secondsDelay) {
    	long delayMillis = Math.max(1, secondsDelay * 1000);
    	lastActivityTime = Math.max(System.currentTimeMillis() + delayMillis, lastActivityTime);
    }

    /**
     * Keeps socket connection open indefinitely even with no traffic.
     */
    private void onKeepAliveTimer() {
        long idle = ctrlPort.getSecondsSinceWrite();
        if (host.canUseSession() && (idle >= TIMEOUT_SECONDS)) {
        	if (!keepAliveSuppressed) {
				writeBytesDelayed(new String("").getBytes());
			}
            return;
        }
    }

    /**
     * Closes sessions after a timeout period of not being used.
     */
    private void onTimerEvent(ActionEvent e) {
        if (e.getSource() == keepAliveTimer) {
            onKeepAliveTimer();
        } else if (e.getSource() == idleTimer) {
            if (!paused) {
                closeSession();
            }
        }
    }

    /**
     * Called when a timer fires.
     */
    public void actionPerformed(final ActionEvent e) {
        (new Thread() {
            @Override
            public void run() {
                onTimerEvent(e);
            }
        }).start();
    }
}

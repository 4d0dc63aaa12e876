package com.dalvivik.pma.scramble;

import com.dalvivik.pma.ctrlport.ControlPortReader;
import com.dalvivik.pma.ctrlport.ConnectThread;
import com.dalvivik.pma.ctrlport.CtrlPort;
import com.dalvivik.pma.ctrlport.ModemDialer;
import com.dalvivik.pma.ctrlport.PmaSerialCtrlPort;
import com.dalvivik.pma.ctrlport.PortOwner;
import com.dalvivik.pma.ctrlport.SocketPort;
import com.dalvivik.pma.pdb.PrinterCommConstants;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.util.CaptureByteParser;
import com.dalvivik.pma.util.HexUtil;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import javax.swing.Timer;

/**
 * <p>
 * This class implements the protocol needed to establish a control port
 * session.
 * 
 * <p>
 * Title: SessionManager
 * </p>
 * 
 * <p>
 * Description: This class is responsible for sending commands specific to
 * control port sessions
 * </p>
 * 
 * @hidden
 */

public class SessionManager implements PrinterCommConstants, DialTask, ActionListener, PortOwner
{

    /** Port object for control port. */
    public CtrlPort ctrlPort = null;
    /** Port object for NIC port. */
    public CtrlPort netPort = null;
    /** Access method of the printer connection */
    public int accessMethod = 100;
    /** Stream object for interrupt driven printer I/O. */
    public ControlPortReader stream = null;
    /** The Printer Properties for this session. */
    protected PrinterProperties printerProperties;
    /** The password for this session */
    public String password = "          ";
    /** Flag indicating whether the session is currently open on the printer */
    private boolean sessionOpen = false;
    /** Flag indicating whether the session is currently closing. */
    private boolean closing = false;
    /** The unique printer software ID */
    private int softwareId = -1;
    /** The version of the printer software */
    private int versionId = -1;
    /** Modem communication object */
    protected ModemDialer secureSession = null;
    /** Buffer of secure session reply bytes collected but not yet reported */
    protected byte[] pendingBytes = null;
    /** Index to the next unreported byte in buffer */
    protected int pendingIndex = 0;
    /** Print responses to stdout */
    protected boolean debugOutput = false;
    /**
     * Holds off closing the session by the retry timer while set.
     */
    protected boolean paused = false;
    /**
     * Indicates ongoing keep-alive activity to avoid stacking of idles.
     */
    protected boolean keepAlive = false;
    /**
     * Set while a write to the control port is in progress.
     */
    protected volatile boolean busy = false;

    /** Makes the check and the setting of busy one step. */
    private final Object writeLock = new Object();
    /**
     * true when actively trying to reconnect. prevents multiple reconnects from
     * running in parallel
     */
    protected boolean reconnecting = false;
    /** Printer Object controlled by this session */
    private PrinterConnection printerConnection;

    protected byte[] challenge = new byte[12]; // Random challenge sent to printer
    protected int securityFailures = 0; // Number of consecutive security
                                        // failures

    /** Number of seconds to wait for a printer response */
    private int timeoutSeconds = 0;
    private static final int DEFAULT_TIMEOUT = 60;
    /** Last port activity */
    protected long lastActivity = System.currentTimeMillis();
    /**
     * Periodic idle timer for maintaining session. This timer is used to send
     * event when the control port has been idle too long.
     */
    private Timer keepAliveTimer = new Timer(DEFAULT_TIMEOUT * 1000, this);
    /** One-shot timer that closes the session when it fires while not paused. */
    private Timer retryTimer = new Timer(10000, this);

    private static final int RESULT_NONE = -1;
    private static final int RESULT_OK = 0;
    /** The user quit while waiting */
    private static final int RESULT_ABORTED = 1;
    /** No response from the printer in time */
    private static final int RESULT_TIMEOUT = 2;
    /** Unexpected response from the printer */
    private static final int RESULT_UNEXPECTED = 3;

    private ConnectThread connectThread;
    private boolean rebooted = false; // true after printer rebooted during
                                      // session

    public SessionManager(PrinterConnection printer)
    {
        printerConnection = printer;
        retryTimer.setRepeats(false);
    }


    private void stopStream()
    {
        stream.requestStop();
        while (stream.isAlive())
        {
            PpmUtils.pause(10);
        }
    }

    private void startStream()
    {
        stream = new ControlPortReader();
        stream.setPrinter(this);
        stream.setPort(ctrlPort);
    }

    /** This function performs the protocol needed to open a control port session. */
    public boolean open()
    {
        if (!connect())
        {
            return false;
        }
        startStream();

        // Attempt to start a session.
        int result = beginSession();
        if (result == RESULT_TIMEOUT)
        {
            if (accessMethod != 1 && accessMethod != 0)
            {
                reportError(39, true);
            }
            else
            {
                reportError(37, true);
            }
        }
        if (!sessionOpen)
        {
            // Makes sure port is closed when session is not opened
            disconnect();
        }
        else
        {

            // If dialing back, hang up and wait for printer to call back.
            if ((accessMethod == 4 || accessMethod == 5)
                    && printerProperties.getModemProps().getEnableCallBack())
            {
                String dialbackString = printerProperties.getModemProps().getCallBackNumber() + "*";
                String message = "\u001f" + dialbackString;
                writeWithOptionalTimeout(message.getBytes(), false);
                printerConnection.addMessage(5, dialbackString, 0);
                PpmUtils.pause(3000);

                stopStream();
                stream = null;
                sessionOpen = false;
                if (secureSession.hangUp())
                {
                    if (!secureSession.answerCall(80))
                    {
                        if (!ctrlPort.closePort())
                        {
                            reportError(55, true);
                        }
                        ctrlPort = null;
                    }
                    else
                    {
                        startStream();
                        result = beginSession();
                        if (result != RESULT_OK)
                        {
                            if (result != RESULT_ABORTED)
                            {
                                reportError(39, true);
                            }
                            disconnect();
                        }
                    }
                }
            }
        }

        if (sessionOpen)
        {
            keepAliveTimer.start();
            setKeepAlive(false);
        }

        return sessionOpen;
    }

    /**
     * Establish and validate control port access.
     * 
     * @return Success indicator.
     */
    /** The built serial port is a DefaultCtrlPort; this hands the session's CtrlPort calls on to it. */
    public static CtrlPort serialPort(final PmaSerialCtrlPort serial)
    {
        return new com.dalvivik.pma.ctrlport.AbstractCtrlPort()
        {
            public void setPort(com.dalvivik.pma.ctrlport.PmaSerialSettings settings, boolean hardFlowCtrl)
            {
                serial.setPort(settings, hardFlowCtrl);
            }

            public com.dalvivik.pma.ctrlport.PmaSerialSettings getPort()
            {
                return serial.getPort();
            }

            public int init()
            {
                return serial.init();
            }

            public boolean closePort()
            {
                return serial.closePort();
            }

            public void writeBytes(byte[] bc, int strategy) throws java.io.IOException
            {
                lastWriteTime = System.currentTimeMillis();
                serial.writeBytes(bc, strategy);
            }

            public int readBytes(byte[] bc)
            {
                int n = serial.readBytes(bc);
                if (n != 0)
                    lastReadTime = System.currentTimeMillis();
                return n;
            }
        };
    }

    public boolean connect()
    {
        boolean returnVal = true;
        int timeout = 0;

        if (printerProperties != null)
        {
            accessMethod = printerProperties.getAccessMethod();

            switch (accessMethod)
            {
            case 0:
            case 1:
                ctrlPort = new SocketPort();
                ctrlPort.setPrinter(this);
                ctrlPort.setLabel(printerProperties.getIpAddress());
                ctrlPort.setReadTimeout(printerProperties.getTcpPort());
                timeoutSeconds = DEFAULT_TIMEOUT / 4;
                timeout = printerProperties.getTimeOut();
                break;

            case 2:
            case 3:
            case 4:
            case 5:
                ctrlPort = serialPort(new PmaSerialCtrlPort());
                ctrlPort.setPort(printerProperties.getSerialSettings(), accessMethod == 4
                        || accessMethod == 5);
                timeoutSeconds = DEFAULT_TIMEOUT / 6;
                timeout = timeoutSeconds;
                break;

            default:
                return false;
            }
        }
        else
        {
            System.out.println("Session error: No printer properties set");
            return false;
        }

        // Init port on a separate thread
        if (connectThread == null || !connectThread.isAlive())
        {
            connectThread = new ConnectThread(this, timeout);
            connectThread.start();
        }
        
        int count = 0;
        while (connectThread.isAlive() && !connectThread.isInterrupted() && !printerConnection.isAborting())
        {
            if (count++ % 50 == 0)
            {
                printerConnection.addMessage(10, "", 0);
            }
            PpmUtils.pause(100);
        }

        if (printerConnection.isAborting())
        {
            return false;
        }

        int result = connectThread.getResult();
        if (result != -1)
        {
            reportError(result, true);
            return false;
        }

        if (connectThread.isTimedOut())
        {
            reportError(50, true);
            return false;
        }

        // Initialize modem before allowing init stream.
        if (accessMethod == 4 || accessMethod == 5)
        {
            secureSession = new ModemDialer();
            returnVal = secureSession.initialize(this);
            if (returnVal)
            {
                if (printerConnection.isAborting())
                {
                    returnVal = false;
                }
                else
                {
                    returnVal = secureSession.dial();
                }
            }
            if (returnVal == false)
            {
                ctrlPort.closePort();
            }
        }

        return returnVal;

    } // end of Connect function

    /**
     * Sends the session open command with the password and a fresh random
     * challenge, then waits for the printer to answer.
     * 
     * @return Error result, if any.
     */
    private int performHandshake()
    {
        String scrambledPassword;
        String message;
        int result;

        writeByteWithOptionalTimeout((byte) 27, false);
        writeWithOptionalTimeout(new String("").getBytes(), false);
        PpmUtils.pause(1000);

        // Session open command followed by the password
        scrambledPassword = new String('\u0018' + password.substring(0, 10));

        // Recalculated in case password changed.
        new SecureRandom().nextBytes(challenge); // generate challenge

        for (int i = 0; i < 12; i++)
        { // ensure bits have correct values
            challenge[i] &= 0x7f; // set high bit off
            challenge[i] |= 0x40; // set 2nd bit high
        }

        message = scrambledPassword + new String(challenge);
        if (printerConnection.isAborting())
        {
            return RESULT_ABORTED; // exit -- user quit
        }

        // write the open session command and delay for printer to
        // wake up
        writeWithOptionalTimeout(message.getBytes(), false);

        result = waitForResponse(true); // See if printer has woken up

        if (result == RESULT_TIMEOUT)
        {
            // In debugger?
            System.out.println("No response, trying to exit debugger");
            sendRaw("");
            clearBuffer();
            writeWithOptionalTimeout(message.getBytes(), false);
            result = waitForResponse(true); // see if printer has woken up
        }

        return result;
    }


    /**
     * Starts a session and returns result. RESULT_ABORTED means the user quit,
     * RESULT_TIMEOUT means the printer did not answer in time.
     * 
     * @return RESULT_OK or a result code as described above.
     */
    private int beginSession()
    {
        byte[] buf = new byte[1];
        int result;
        stream.write(this, "INITSESN");
        pendingBytes = null;
        pendingIndex = 0;

        result = performHandshake();

        if (result == RESULT_OK)
        {
            boolean secureReply = false;
            result = readBytes(buf.length, buf);
            
            if (result != RESULT_OK)
            {
                ;
            }
            else if (buf[0] == 64) // 0x40 beginning of secure reply
            {
                // Secure reply to challenge
                secureReply = readSecureReply(buf[0]);
                if (!secureReply)
                {
                    result = readBytes(buf.length, buf);
                }
            }
            else
            {
                writeByteWithOptionalTimeout((byte) 27, false);
            }

            if (!secureReply && result == RESULT_OK)
            {
                // Expecting result code.
                System.out.println("Session open result code = " + buf[0]);
                switch (buf[0])
                {
                case 55:
                    reportError(36, false);
                    break;

                case 52:
                    reportError(34, false);
                    break;

                case 53:
                    reportError(33, false);
                    break;

                case 51:
                    if (!readVersionIds())
                    {
                        System.out.println("Could not read OEM and version IDs");
                        reportError(51, false);
                    }
                    else
                    {
                        sessionOpen = true;
                        securityFailures = 0;
                        System.out.println("Session correctly opened");
                    }
                    break;

                case 56:
                    if (!readVersionIds())
                    {
                        System.out.println("Could not read OEM and version IDs");
                        reportError(51, false);
                    }
                    else
                    {
                        sessionOpen = true;
                        securityFailures = 0;
                        reportError(20, false);
                    }
                    break;

                case 57:
                    System.out.println("Security violation");
                    reportError(49, false);
                    break;

                default: // something other than normal return codes
                    System.out.println("Unexpected response on begin session: " + buf[0]);
                    reportError(51, false);
                    result = RESULT_UNEXPECTED;
                    break;
                } // end of switch statement
            }
        }
        stream.flush(this, "INITSESN");
        return result;
    } // end of begin session

    private void reportError(int errorId, boolean forced)
    {
        if (forced || !reconnecting)
        {
            printerConnection.addStatus(errorId);
        }
    }

    /**
     * Reads and parses the secure reply from the printer. The returned
     * challenge is verified against the one sent by the host; on success the
     * printer's own challenge is answered.
     * 
     * @return true if reading or parsing the reply failed
     */
    protected boolean readSecureReply(byte firstByte)
    {
        byte[] replyBytes;
        byte[] challengeIn = new byte[12];
        byte[] challengeOut = new byte[12];
        byte[] buf = new byte[1];
        boolean failing = false;
        boolean success = false;

        CaptureByteParser parser = new CaptureByteParser();
        parser.decode(firstByte);

        // Read until the parser reports the 0x18 terminator.
        while (!success && !failing)
        {
            int readSuccess = readBytes(buf.length, buf);
            if (readSuccess == RESULT_OK)
            {
                int parseStatus = parser.decode(buf[0]);
                if (parseStatus == -1)
                {
                    failing = true;
                }
                else if (parseStatus == 2)
                {
                    long value = parser.getDecodedLength();
                    if (value == 24)
                    {
                        success = true;
                    }
                    else
                    {
                        failing = true;
                    }
                }
            }
            else
            {
                failing = true;
            }
        }

        if (success)
        {
            replyBytes = parser.getResult();

            // Bytes alternate between the returned challenge and the
            // printer's challenge.
            int byteCount = 0;
            for (int i = 0; i < 12; i++)
            {
                challengeIn[i] = replyBytes[byteCount++];
                challengeOut[i] = replyBytes[byteCount++];
            }

            BitScrambler scrambler = new BitScrambler(challenge);
            if (scrambler.verify(challengeIn))
            {
                scrambler = new BitScrambler(challengeOut);
                byte[] response = scrambler.scramble();
                writeLocked(response, 10); // Queue response then return
            }
            else
            {
                securityFailures++;
                if (securityFailures == 3)
                {
                    reportError(49, true);
                    System.out.println("Third security violation:  Printer Manager locked");
                    while (true)
                    {
                        ;
                    }
                }
                else
                {
                    String message = "@@@@@@@@@@@@";
                    writeWithOptionalTimeout(message.getBytes(), false);
                }
            }
        }
        return failing;
    }

    /**
     * Pause activity until password popup has been resolved.
     * 
     * @param pause
     *            Pause indicator.
     */
    public void setPaused(boolean pause)
    {
        if (paused != pause)
        {
            paused = pause;
            long now = System.currentTimeMillis();
            if (!paused)
            {
                retryTimer.setInitialDelay((int) Math.max(0, lastActivity - now));
                retryTimer.start();
            }
            else
            {
                if (retryTimer.isRunning())
                {
                    retryTimer.stop();
                }
            }
        }
    }

    /**
     * Close a session if it is open. Note: Sets open result property.
     * 
     */
    public void closeSession()
    {
        synchronized (this)
        {
            if (closing)
            {
                while (closing)
                {
                    PpmUtils.pause(50);
                }
                return;
            }
            closing = true;
        }

        printerConnection.addMessage(25, "", 0);
        sessionOpen = false;

        keepAliveTimer.stop();

        if (stream != null)
        {
            stream.write(this, "INITSESN");
            if (rebooted)
            {
                System.out.println("Printer rebooted, session closed by printer.");
            }
            else
            {
                int closeStatus = requestClose();
                if (closeStatus == RESULT_OK)
                {
                    byte[] buf = new byte[1];
                    closeStatus = readBytes(buf.length, buf);
                    if (closeStatus == RESULT_OK)
                    {

                        switch (buf[0])
                        {
                        case 49:
                            System.out.println("Session correctly closed");
                            break;
                        case 53:
                            reportError(33, true);
                            break;
                        case 50:
                            reportError(35, true);
                            System.out.println("Session correctly closed Printer Not Password Protected");
                            break;
                        default:
                            System.out.println("Unexpected session close response " + buf[0]);
                            reportError(51, true);
                            break;
                        }
                    }
                    else
                    {
                        System.out.println("Closing sessionfailed: No printer response");
                    }
                }
                else
                {
                    System.out.println("Closing sessionfailed: No printer response");
                }
            }
            stream.flush(this, "INITSESN");
            
            disconnect();
        }
        else
        {
            System.out.println("Closing sessionfailed: No stream available.");
        }
        // Set access method so that command sources won't use.
        this.accessMethod = 100;
        printerConnection.onSessionClosed(this);
        closing = false;
    }

    /**
     * Send the close session request and wait for the printer response.
     * 
     * @return Result of waiting for the response.
     */
    private int requestClose()
    {
        writeByteWithOptionalTimeout((byte) 26, false);
        return waitForResponse(false);
    }

    public void onPrinterChanged(PrinterConnection connection)
    {
        if (connection != printerConnection)
        {
            return;
        }

        disconnect();
    }

    /**
     * Drop connection with printer and reset status indicators.
     */
    private void disconnect()
    {
        printerConnection.addMessage(13, " ", 0);
        stream.requestStop();
        while (stream.isAlive())
        {
            PpmUtils.pause(10);
        }

        if (accessMethod == 4 || accessMethod == 5)
        {
            secureSession.hangUp();
        }
        if (ctrlPort.closePort() != true)
        {
            if (!(ctrlPort instanceof SocketPort)) // the serial port is wrapped (serialPort)
            {
                reportError(55, true);
            }
        }
        printerConnection.addMessage(14, " ", 4);
        stream = null;
        ctrlPort = null;
    }

    /**
     * Wait for bytes from printer. Queue needs to have buffered data available
     * or timeout.
     * 
     * @param abort
     *            Indicates whether wait should abort if user exits.
     * @return Indicates either timeout expired or response received.
     */
    private int waitForResponse(boolean abort)
    {
        int seconds = 0;

        try
        {
            do
            {
                if (stream.available(this, "INITSESN") != 0)
                {
                    return RESULT_OK;
                }
                if (abort && printerConnection.isAborting())
                {
                    return RESULT_ABORTED; // exit
                }
                PpmUtils.pause(1000);
                seconds++;
            }
            while (seconds < timeoutSeconds);
            return RESULT_TIMEOUT; // Timed out waiting for response
        }
        catch (Exception e)
        {
            return 56;
        }
    }

    /**
     * Read bytes from stream buffer, allowing byte-by-byte parsing if
     * necessary.
     * 
     * @param size
     *            Number of bytes to read.
     * @param buf
     *            Destination of read.
     * @return Status code
     */
    private int readBytes(int size, byte[] buf)
    {
        int count = 0;
        int result = RESULT_OK;

        while (count < size && result == RESULT_OK)
        {
            if (pendingBytes == null || pendingIndex > pendingBytes.length - 1)
            {
                pendingIndex = 0;
                result = waitForResponse(false);
                if (result == RESULT_OK)
                {
                    pendingBytes = stream.readAvailable(this, "INITSESN");
                }
                else
                {
                    pendingBytes = null;
                }
            }
            else
            {
                buf[count++] = pendingBytes[pendingIndex++];
            }
        }

        return result;
    }

    /**
     * Read OEM and version ID bytes received as part of the session open
     * protocol. The IDs are serialized in the return stream.
     * 
     * @return Success indicator. If false, session should end - OEM and version
     *         IDs could not be read.
     */
    private boolean readVersionIds()
    {
        String idValue;
        byte[] buf = new byte[4];

        if (readBytes(buf.length, buf) == RESULT_OK)
        {
            // Receiving OEM software ID number
            idValue = new String(buf, 0, 2);
            softwareId = new HexUtil(idValue).parseHex();
            System.out.println("Printer software ID: " + softwareId);

            // Receiving version ID number
            idValue = new String(buf, 2, 2);
            versionId = new HexUtil(idValue).parseHex();
            System.out.println("" + versionId);

            return true;
        }
        return false;
    }

    public int getSoftwareId()
    {
        return softwareId;
    }

    public int getVersionId()
    {
        return versionId;
    }

    public boolean isSessionOpen()
    {
        return sessionOpen;
    }


    public boolean isReconnecting()
    {
        return reconnecting;
    }


    public boolean isClosing()
    {
        return closing;
    }

    public void setPrinterProperties(PrinterProperties properties)
    {
        printerProperties = properties;
    }

    public PrinterConnection getPrinterModel()
    {
        return printerConnection;
    }

    public void addStatus(int code)
    {
        printerConnection.addStatus(code);
    }


    public void setPassword(String newPassword)
    {
        password = newPassword;
    }

    public boolean changePassword(String newPassword)
    {
        int holdPasswordResult;
        byte[] holdPasswordArray = new byte[1];
        boolean holdPasswordSuccess = false;

        if (sessionOpen == false)
            return false;

        // Check if password has actually changed
        if (password.compareTo(newPassword) == 0)
            return true;

        // Send the change password code
        stream.write(this, "INITSESN");
        writeWithTimeout(new String('\u0019' + newPassword).getBytes());
        // Wait for a reply
        if (waitForResponse(false) != RESULT_OK) // holds until response from
                                                 // printer
        {
            return false;
        }
        int readResult = readBytes(holdPasswordArray.length, holdPasswordArray);
        if (readResult != RESULT_OK)
        {
            return false;
        }
        stream.flush(this, "INITSESN");

        holdPasswordResult = holdPasswordArray[0];

        switch (holdPasswordResult)
        {
        case 48:
        case 54:
            holdPasswordSuccess = true;
            this.password = newPassword; // update password
            break;
        case 52:
            reportError(34, true);
            break;
        case 55:
            reportError(36, true);
            break;
        default:
            holdPasswordSuccess = false;
            System.out.println("Unexpected session response after change password " + holdPasswordResult);
            reportError(51, true);
            break;
        }

        return holdPasswordSuccess;
    }

    /**
     * Retrieves the password from the printer session.
     * 
     * @return A string representing the printer password.
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * Resets the password string for this session.
     */
    public void resetPassword()
    {
        password = "          ";
    }

    /**
     * Checks the current password string locally: an empty password or one
     * starting with 'B' is accepted. Does not verify against printer and does
     * not check required length.
     * 
     * @return A boolean showing if the password is valid
     */
    public boolean validatePassword()
    {
        if (!password.equals("") && password.charAt(0) != 'B')
        {
            reportError(36, true);
            return false;
        }
        return true;
    }

    /**
     * Send a string to the control port without scrambling or translation.
     * 
     * @param message
     */
    private void sendRaw(String message)
    {
        byte[] buf = new byte[1];

        byte[] bytes = message.getBytes();
        for (int index = 0; index < message.length(); index++)
        {
            buf[0] = bytes[index];
            ctrlPort.sendBytes(buf);
            if (debugOutput)
            {
                System.out.println("Out: " + buf[0] + " " + new String(buf));
            }
            PpmUtils.pause(100);
        }
    }

    /**
     * Send the raw clear sequence to the control port.
     */
    protected void clearBuffer()
    {
        sendRaw("");
    }

    /**
     * Establish initial connection with printer by repeatedly sending the
     * init command and reading back whatever is available.
     */
    protected void initStream()
    {
        stream.write(this, "INITSTM$");
        // Try to initialize the printer 100 times
        for (int ii = 0; ii < 100; ii++)
        {
            writeWithTimeout(new String("").getBytes());

            stream.readAvailable(this, "INITSTM$");

            System.out.print(".");
        }
        stream.flush(this, "INITSTM$");
    }


    /**
     * Reset connection with printer by sending the raw reset sequence.
     */
    protected void resetLink()
    {

        sendRaw("");
    }

    /**
     * Wait until other data flow is complete.
     */
    private void acquireLock()
    {
        synchronized (writeLock)
        {
            while (busy)
            {
                PpmUtils.pause(10);
            }
            busy = true;
        }
    }

    /**
     * Wait for reply to command. Flush command port if not available. Make sure
     * connection is active, if possible.
     * 
     * @param timeout
     *            Maximum seconds to wait for response.
     */
    private void finishWrite(int timeout)
    {
        boolean idle = true;

        if (timeout > 0)
        {
            idle = waitForBytes(timeout);
        }
        else
        {
            stream.flush(this, "INITOKCM");
        }
        busy = false;
        if (!idle && sessionOpen)
        {
            reportError(61, false);
            rebooted = true;
        }
    }

    /**
     * Wait for the port to get any input or hit the time limit.
     * 
     * @param timeout
     *            Time-out limit in seconds.
     * @return Input indicator.
     */
    private boolean waitForBytes(int timeout)
    {
        boolean input = false;
        while (!input && ctrlPort.getIdleSeconds() <= timeout)
        {
            if (stream.available(this, "INITOKCM") != 0)
            {
                input = true;
                stream.readAvailable(this, "INITOKCM");
            }
            else
            {
                PpmUtils.pause(100);
            }
        }

        // Reply received or timed out. Remove the rest from the queue
        stream.flush(this, "INITOKCM");

        return input;
    }

    /**
     * Send the passed bytes to the control port. Do not wait for reply.
     * 
     * @param bytes
     *            Bytes to send.
     */
    public void writeCommand(byte[] bytes)
    {
        stream.write(this, "INITOKCM");
        if (stream.available(this, "INITOKCM") != 0)
        {
            stream.readAvailable(this, "INITOKCM");
        }

        if (sessionOpen)
        {
            try
            {
                ctrlPort.writeBytes(bytes, 3);
            }
            catch (java.io.IOException e)
            {
                reportError(57, true);
            }
        }
        else
        {
            ctrlPort.sendBytes(bytes);
        }
    }


    public void writeRepeated(byte[] bytes, int repeat, int timeout)
    {
        while (repeat > 0)
        {
            writeLocked(bytes, timeout);
            repeat--;
        }
    }

    /**
     * Wait until ready, send passed byte, then wait for a reply up to the
     * given threshold.
     * 
     * @param cont
     *            Byte value.
     * @param timeout
     *            Time-out threshold in seconds.
     */
    public void writeByte(byte cont, int timeout)
    {
        byte[] buf = new byte[1];

        buf[0] = cont;
        writeLocked(buf, timeout);
    }

    /**
     * Wait until ready, send passed byte array, then wait for a reply up to
     * the current threshold.
     * 
     * @param bytes
     *            Bytes to send.
     */
    public void writeWithTimeout(byte[] bytes)
    {
        writeLocked(bytes, printerProperties.getTimeOut());
    }

    /**
     * Wait until ready, send passed byte, then wait for a reply up to the
     * current threshold.
     * 
     * @param cont
     *            Byte value.
     */
    public void writeByteWithTimeout(byte cont)
    {
        byte[] buf = new byte[1];
        buf[0] = cont;
        writeLocked(buf, printerProperties.getTimeOut());
    }

    /**
     * Wait until ready, send passed byte array, and optionally wait for a
     * reply up to the current threshold.
     * 
     * @param bytes
     *            Bytes to send.
     * @param useTimeout
     *            Timeout indicator.
     */
    public void writeWithOptionalTimeout(byte[] bytes, boolean useTimeout)
    {
        int timeoutLimit = 0;
        if (useTimeout)
        {
            timeoutLimit = printerProperties.getTimeOut();
        }
        writeLocked(bytes, timeoutLimit);

    }

    /**
     * Wait until ready, send passed byte, and optionally wait for a reply up
     * to the current threshold.
     * 
     * @param cont
     *            Byte value.
     * @param useTimeout
     *            Timeout indicator.
     */
    public void writeByteWithOptionalTimeout(byte cont, boolean useTimeout)
    {
        byte[] buf = new byte[1];
        buf[0] = cont;

        int timeoutLimit = 0;
        if (useTimeout)
        {
            timeoutLimit = printerProperties.getTimeOut();
        }
        writeLocked(buf, timeoutLimit);

    }

    /**
     * Send bytes to the control port.
     * 
     * @param bytes
     *            Byte value.
     * @param timeout
     *            Timeout threshold, in seconds.
     */
    public void writeLocked(byte[] bytes, int timeout)
    {
        acquireLock();
        writeCommand(bytes);
        finishWrite(timeout);
    }

    /**
     * Try to reopen the session. Returns at once if a reconnect is already
     * running.
     * 
     * @param explicit
     */
    public void restartSession(boolean explicit, int timeout)
    {

        // Only one reconnect at a time
        synchronized (this)
        {
            if (reconnecting)
            {
                return;
            }
            else
            {
                reconnecting = true;
            }
        }

        if (!explicit)
        {
            printerConnection.addMessage(9, "", 0);
        }

        reconnectLoop(explicit);
        reconnecting = false;
    }


    public void reconnectNow(int timeout)
    {
        restartSession(false, timeout);
    }

    /**
     * Retries opening the session until it is open or the retry time has
     * passed, reconnecting socket ports on each attempt.
     */
    private void reconnectLoop(boolean explicitRequest)
    {
        keepAliveTimer.stop();
        this.sessionOpen = false;
        if (ctrlPort != null)
        {
            int interval = printerConnection.getProperties().retryTime;
            long timeout = System.currentTimeMillis() + interval * 1000;

            while (!this.sessionOpen && System.currentTimeMillis() < timeout)
            {
                if (ctrlPort instanceof SocketPort)
                {
                    reconnectPort(timeout);
                }
                beginSession();
            }
        }
        reconnecting = false;

        if (!sessionOpen)
        {
            reportError(63, !explicitRequest);
        }
        else
        {
            rebooted = false; // Reset, assuming changed by beginSession.
            keepAliveTimer.start();
            printerConnection.addMessage(21, "", 2);
        }
    }

    /**
     * Close and reopen control port. Sessions might not end gracefully.
     * 
     * @param limit
     *            Time-out limit.
     */
    private void reconnectPort(long limit)
    {
        stream.requestStop(true);
        while (stream.isBusy() && System.currentTimeMillis() < limit)
        {
            PpmUtils.pause(50);
        }

        // Give up if the stream reader is still busy.
        if (stream.isBusy())
        {
            return;
        }

        try
        {
            ctrlPort.closePort();
            ctrlPort.init();
        }
        catch (Exception e)
        {
            return;
        }

        stream.resetBuffer();

        // Wait until the stream is busy again or the limit is reached.
        while (!stream.isBusy() && System.currentTimeMillis() < limit)
        {
            PpmUtils.pause(50);
        }

    }

    /**
     * Open a socket connection with the identified NIC port
     * 
     * @return true if the port was opened.
     */
    public boolean openNicPort()
    {
        final int nicPort = 3010;

        // Now that things look ok, open the port based on the access method
        if (printerProperties != null)
        {
            accessMethod = printerProperties.getAccessMethod();

            switch (accessMethod)
            {
            case 0:
            case 1:
                netPort = new SocketPort();
                netPort.setPrinter(this);
                netPort.setLabel(printerProperties.getIpAddress());
                int returnPort = nicPort;
                try
                {
                    String dlPort = System.getProperty("NIC_DLPORT", "3010");
                    returnPort = Integer.parseInt(dlPort);
                }
                catch (NumberFormatException nfe)
                {
                    returnPort = nicPort;
                }
                netPort.setReadTimeout(returnPort);
                break;
            default:
                return false;
            }
        }
        else
        {
            System.out.println("\r\nSession error: No printer properties set");
            return false;
        }
        try
        {
            // Init port
            int event = netPort.init();
            if (event != 0)
            {
                if (event == 1)
                {
                    reportError(31, true);
                }
                else
                {
                    reportError(32, true);
                }
                return false;
            }
        }
        catch (UnknownHostException uhe)
        {
            reportError(29, true);
            return false;
        }
        catch (java.net.ConnectException ce)
        {
            reportError(38, true);
            return false;
        }
        catch (java.net.NoRouteToHostException ne)
        {
            reportError(30, true);
            return false;
        }
        catch (Exception e)
        {
            reportError(28, true);
            return false;
        }
        return true;
    }

    /**
     * Send the passed bytes to the current Nic port. Open a new port if
     * necessary.
     */
    public boolean sendNic(byte[] bytes) throws java.io.IOException
    {
        if (netPort == null && !openNicPort())
        {
            netPort = null;
            return false;
        }

        netPort.writeBytes(bytes, 0);

        return true;
    }

    /**
     * Stop using the current Nic port.
     */
    public void closeNic()
    {
        if (netPort != null)
        {
            netPort.closePort();
            netPort = null;
        }
    }


    public void setRebooted(boolean rebooted)
    {
        this.rebooted = rebooted;
    }

    public boolean isRebooted()
    {
        return rebooted;
    }

    /**
     * Set flag indicating ongoing transfer activity, in order to suppress new
     * keep-alive requests.
     */
    public void setKeepAlive(boolean state)
    {
        keepAlive = state;
    }

    /**
     * Push the last activity time to at least the given number of seconds
     * from now.
     * 
     * @param seconds
     */
    public void extendIdle(int seconds)
    {
        long timeoutMillis = seconds * 1000;
        timeoutMillis = Math.max(1, timeoutMillis);
        lastActivity = Math.max(System.currentTimeMillis() + timeoutMillis, lastActivity);
    }

    /**
     * If activity threshold has been reached, and another activity isn't
     * already in process, send keep alive request.
     */
    private void keepAliveTick()
    {
        long interval = ctrlPort.getSecondsSinceWrite();

        if (printerConnection.canTransfer() && interval >= DEFAULT_TIMEOUT)
        {
            if (!keepAlive)
            {
                writeWithTimeout(new String("").getBytes());
            }
            return;
        }
    }

    /**
     * Handler for the timer fired event.
     * 
     * @param event
     */
    private void handleTimer(ActionEvent event)
    {
        if (event.getSource() == keepAliveTimer)
        {
            keepAliveTick();
        }
        else if (event.getSource() == retryTimer && !paused)
        {
            closeSession();
        }
    }

    public void actionPerformed(final ActionEvent event)
    {
        new Thread()
        {
            public void run()
            {
                handleTimer(event);
            }
        }.start();
    }

}

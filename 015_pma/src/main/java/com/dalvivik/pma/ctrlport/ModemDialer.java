package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.messages.ModemControl;
import com.dalvivik.pma.messages.PrinterSession;
import com.dalvivik.pma.pdb.Printer;
import com.dalvivik.pma.util.PpmUtils;

/**
 * This class provides support for auto-dialing through a modem attached to the port. Modem
 * results are read as numeric result codes: -1 for timeout, -2 for user skip, or the code
 * returned by the modem.
 */
public class ModemDialer implements ModemControl {
    private static final int CANCELLED = -2;
    private static final int TIMEOUT = -1;
    private static final int RESULT_OK = 0;
    private static final int RESULT_CONNECT = 2;
    private static final int RESULT_NO_DIAL_TONE = 6;
    private static final int RESULT_ERROR = 4;
    private static final int RESULT_NO_CARRIER = 3;
    private static final int RESULT_NO_ANSWER = 8;
    private static final int RESULT_BUSY = 7;

    /** The printer that receives the modem states and errors. */
    private Printer session = null;

    /** The port instance connected to the modem. */
    CtrlPort port = null;

    /** The modem properties for this printer. */
    private ModemProperties modemProps = null;

    /** The buffer for reading in response strings from the modem. */
    private byte[] readBuffer = new byte[100];

    /** The buffer that contains modem response strings from the last command sent. */
    private byte[] responseBuffer = new byte[100];

    /** The number of bytes last read by the port instance. */
    private int bytesRead;

    /**
     * Flag that marks a successful connection.
     */
    private boolean connected = false;

    /**
     * This method initializes the modem. It should be called before dial.
     * 
     * @return true if the modem is initialized.
     */
    public boolean initModem(PrinterSession p) {
        boolean modemReady = false;
        int tries = 0;
        String response = "";

        this.session = p.getPrinter();
        this.port = p.port;
        modemProps = session.getProperties().getModemProps();

        // set the modem state
        session.setModemState(0, "", 0);
        // send reset string to modem
        new Thread() {
            public void run() {
                // The reset is sent on its own thread so a blocking write cannot hold up the
                // response polling below.
                port.send(new String("ATZ\r").getBytes());
            }
        }.start();
        PpmUtils.pause(1000);

        // poll up to 30 times for a modem response
        while (!modemReady && tries++ < 30) {
            if (port.readBytes(readBuffer) > 0) {
                // Appends the whole 100-byte buffer, not only the bytes read, so stale bytes from
                // earlier reads can end up in the response.
                response += new String(readBuffer);
                if ((response.indexOf("OK") != -1)
                        || response.indexOf('0') != -1) {
                    modemReady = true;
                }
            }
        }

        // Set the modem state, based on whether the initialization
        // was successful.
        if (modemReady) {
            session.setModemState(1, "", 0);

            // Turn echo off and select numeric result codes.
            port.send(new String("ATE0V0\r").getBytes());

            PpmUtils.pause(200);
            bytesRead = port.readBytes(readBuffer);
            // Make sure the last character returned in the
            // response to the last command is a zero.
            if (bytesRead < 2 || readBuffer[bytesRead - 2] != '0') {
                session.setError(41);
                modemReady = false;
            }

        } else {
            session.setError(40);
        }
        return modemReady;
    } // initModem

    /**
     * This method tells the modem to dial.
     * <p>
     * This method looks at the modem properties for waitForDialTone and dialMethod to set the
     * proper values in the command string.
     * 
     * @return true if successful dial
     */
    public boolean dial() {
        String cmd, cmd1;

        // Set up the modem result codes, guard time and DTR handling.
        // These need to be set every time, the power might have been
        // cycled in between.
        cmd = "AT";
        if (!modemProps.getWaitForDialTone()) {
            // X1 dials without waiting for a dial tone; X4 waits for one and reports busy and
            // no-dial-tone results.
            cmd1 = cmd + "X1";
        } else {
            cmd1 = cmd + "X4";
        }

        // The line built here is, for example, "ATX4s12=50&D0\r": S12=50 sets the escape guard
        // time and &D0 makes the modem ignore DTR.
        cmd = cmd1 + "s12=50";
        cmd1 = cmd + "&D0\r";

        int result = sendCommand(cmd1, 3000, false);
        if (result == RESULT_OK) {
            // Based on whether we are to use tone or pulse dialing,
            // get the phone number and initiate the dial.
            if (modemProps.getDialMethod() == 0) {
                cmd = "ATDT" + modemProps.getPhoneNumber() + "\r";
            } else {
                cmd = "ATDP" + modemProps.getPhoneNumber() + "\r";
            }

            // Show the number being dialed, followed by a ".".
            session.setModemState(2, modemProps.getPhoneNumber() + ".", 0);

            // Initiate the dial and wait up to 60 seconds for the connection.
            result = sendCommand(cmd, 60000, true);
        }

        handleResult(result);

        return connected;

    } // dial

    /**
     * This method is used to hang up the modem and should be called after a dial call.
     * <P>
     * The modem is put into command mode with the '+++' escape sequence before the hangup
     * command is sent.
     * 
     * @return true if successful
     */
    public boolean hangUp() {

        // If we are not connected, simply return true.
        if (!connected) {
            return true;
        }

        // Update the modem state and then delay to ensure that
        // the panel gets this update.
        session.setModemState(4, "", 4);
        PpmUtils.pause(1500);

        // Hangup counts as done when "+++" returns OK and ATH0 gives any reply that is not a
        // timeout.
        if (sendCommand("+++", 3000, false) == RESULT_OK
                && sendCommand("ATH0\r", 3000, false) != TIMEOUT) {
            session.setModemState(8, "", 4);
            connected = false;
        } else {
            session.setError(43);
        }
        return !connected;

    } // hangUp

    /**
     * This method answers an incoming call.
     * <P>
     * The modem should be initialized before making this call.
     * 
     * @param timeout int the number of seconds to wait before timing out
     * @return true if the incoming call was answered.
     */
    public boolean waitForCall(int timeout) {

        // The commands below must be issued each time since the
        // power could have been cycled.

        // Use AT command to put the modem into auto answer mode.
        int result = sendCommand("ATS0=1\r", 3000, false);

        if (result == RESULT_OK) {
            // set the modem state to waiting for call
            session.setModemState(6, "", 0);

            // Initiate the wait for incoming call
            result = readResult(timeout * 1000, true);
            if (result == CANCELLED) {
                // cancelled, disable auto answer again
                port.send("ATS0=0\r".getBytes());
                session.setModemState(12, "", 0);
            } else if (result == RESULT_CONNECT) {
                // incoming call answered
                session.setModemState(7, "", 0);
                // handshaking, wait 10 seconds
                result = readResult(10000, false);
                handleResult(result);
            } else {
                session.setError(48);
            }
        } else {
            session.setError(43);
        }

        return connected;
    } // waitForCall

    /**
     * Sets the modem state or error for a modem result. Any result without an error mapping
     * counts as a connection.
     * 
     * @param result an int returned from the modem or the read
     */
    protected void handleResult(int result) {
        switch (result) {
        case CANCELLED:
            session.setModemState(12, "", 0);
            break;

        case TIMEOUT:
            session.setError(44);
            break;

        case RESULT_BUSY:
            session.setError(45);
            break;

        case RESULT_NO_DIAL_TONE:
            session.setError(46);
            break;

        case RESULT_ERROR:
            session.setError(43);
            break;

        case RESULT_NO_ANSWER:
            session.setError(42);
            break;

        case RESULT_NO_CARRIER:
            session.setError(47);
            break;

        // Any code without an error mapping, such as CONNECT or a speed-specific connect code,
        // counts as connected.
        default:
            session.setModemState(3, "", 2);
            connected = true;
            break;
        }
    } // handleResult

    /**
     * Send the modem an AT command, wait for a response from the modem, and return that
     * response to the caller. Numeric result codes are assumed for the responses.
     * 
     * @param cmd the AT command to be sent to the modem
     * @param timeout the number of milliseconds to wait before timing out.
     * @param canSkip true if the process can be aborted from the panel
     * @return the modem's response as a integer or TIMEOUT if no response or CANCELLED if the user
     *         performed a process break
     */
    protected int sendCommand(String cmd, int timeout, boolean canSkip) {
        port.send(cmd.getBytes());
        return readResult(timeout, canSkip);
    }

    /**
     * Read a numeric result code from the modem after a command has been sent.
     * <P>
     * Once at least 2 bytes have arrived, the method waits another second for the rest of the
     * response, then parses the digits before the last byte; a CR or LF restarts the number.
     * <P>
     * If skipping is allowed and the user requests it, the modem is reset and CANCELLED is
     * returned.
     * 
     * @param timeout the number of milliseconds to wait for a response
     * @param canSkip true if the process can be terminated at the control panel
     * @return the result code received from the modem, TIMEOUT or CANCELLED
     */
    protected int readResult(int timeout, boolean canSkip) {
        int index = 0;
        int sum = 0;
        int result = 0;
        boolean receivedResult = false;

        // sum only counts the 100 ms polling pauses, not the extra 1 s wait or read time, so the
        // real elapsed time can exceed the timeout.
        while (!receivedResult && sum < timeout) {
            if (canSkip && session.isSkipRequested()) {
                // reset the modem
                port.send("@".getBytes());
                PpmUtils.pause(1000);
                port.send("ATZ\r".getBytes());
                PpmUtils.pause(1000);
                receivedResult = true;
                result = CANCELLED;
            } else {
                PpmUtils.pause(100);
                sum += 100;
                bytesRead = port.readBytes(readBuffer);
                if (bytesRead > 0) {
                    // Bytes beyond 100 are dropped, so the response buffer never overflows.
                    for (int i = 0; i < bytesRead && index < responseBuffer.length; i++) {
                        responseBuffer[index++] = readBuffer[i];
                    }

                    if (index >= 2) {
                        // wait for the whole response
                        PpmUtils.pause(1000);
                        if ((bytesRead = port.readBytes(readBuffer)) > 0) {
                            for (int i = 0; i < bytesRead && index < responseBuffer.length; i++) {
                                responseBuffer[index++] = readBuffer[i];
                            }
                        }
                        // The last byte, normally the trailing CR, is skipped. A CR or LF restarts
                        // the number, so "\r\n2\r" gives 2. Non-digit bytes are still added, which
                        // yields arbitrary values.
                        for (int i = 0; i < (index - 1); i++) {
                            if (responseBuffer[i] == 0xD || responseBuffer[i] == 0xA) {
                                result = 0;
                            } else {
                                result = (result * 10) + (responseBuffer[i] - '0');
                            }
                        }
                        receivedResult = true;
                    }
                }
            }
        }

        if (!receivedResult) {
            result = TIMEOUT;
        }
        return result;
    } // readResult

} // ModemDialer

package com.dalvivik.pma.components;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Opens a telnet session to a printer on port 23, logs in before each command, and reads output
 * until the "user>" prompt returns. Errors are printed and turned into false, empty or error text
 * rather than thrown, except in bytesAvailable.
 */
public class TelnetSession2
{

    // boolean flag to keep track of connection status
    protected boolean connected = false;

    // The home port for a standard TelnetSession
    protected int port = 23;

    protected java.net.Socket socket; // to store the socket link to the printer

    protected DataInputStream input; // to store input stream

    protected java.io.PrintWriter output; // output stream

    protected volatile boolean closeOnExit = false; // when set, disconnecting
    // marks an exit as pending

    protected volatile boolean exitPending = false; // is an exit Pending, do
    // not connect

    // Cached Boolean values.
    protected static final Boolean TRUE_BOXED = new Boolean(true);

    protected static final Boolean FALSE_BOXED = new Boolean(false);

    public static final long SHORT_TIMEOUT_MS = 2000; // 2 seconds

    public static final long LONG_TIMEOUT_MS = 5000; // 5 seconds

    byte[] buffer;

    protected String user = "";

    protected String password = "";

    protected String host = "";

    protected com.dalvivik.pma.device.PrinterProperties printerProperties; // printer
    // database
    // properties

    /*
     * This method is used to connect to the desired server. Takes input
     * arguments for host, user name and password for telnet session
     */
    public boolean connect(String stringix, String user, String password)
    {
        boolean fail = false;
        this.user = user; // assign the telnet session user, password and host,
        // then open the connection to the server
        this.password = password;
        this.host = stringix;
        // Success requires the open to succeed and an input stream to exist, which also holds
        // when a socket from an earlier call is still open.
        fail = openSocket(this.host);
        if (!fail || input == null)
        {
            fail = false;
        }
        else
        {
            fail = true;
        }

        // Looked up on every connect. These properties choose the waitFor timeout and where
        // readResponse cuts its output.
        printerProperties = com.dalvivik.pma.products.ProductFrame.getDatabase().findPrinterProperties(this.host);
        return fail;
    }

    public String sendCommandForIp(String command) // a method to send one
    // command and read the
    // response until we get
    // back to the user prompt
    {
        String readResponse = "";

        // Every command performs a full login first, so the printer must present a fresh "login:"
        // prompt on each call.
        if (login())
        {

            try
            {
                output.println(command); // send the command through the
                // output stream
            }
            catch (Exception e)
            {
                System.out.println(e);
            }

            try
            {
                Thread.sleep(200); // wait briefly for the response
            }
            catch (InterruptedException e) {}

            // With false, the output is cut at the host or contact string, not at a "guest" line.
            readResponse = readResponse(false); // Read everything
            // returned
            // from execution of this command
            return readResponse;
        }

        return "Error: Failed to open Telnet connection";
    }

    public String sendCommand(String command) // a method to send one command
    // and read the response until we
    // get back to the user prompt
    {
        String readResponse = "";

        if (login())
        {

            try
            {
                output.println(command); // send the command through the
                // output stream
            }
            catch (Exception e)
            {
                System.out.println(e);
            }

            try
            {
                Thread.sleep(200); // wait briefly for the response
            }
            catch (InterruptedException e) {}

            // With true, only the text before the first colon of the first line containing "guest"
            // is returned.
            readResponse = readResponse(true); // Read everything returned
            // from execution of this command
            return readResponse;
        }

        return "Error: Failed to open Telnet connection";
    }

    /**
     * Returns one KeyValuePair per line containing a key, grouped in the order of arg. The value
     * is the rest of the line after the key, trimmed: for key "Speed:" and line " Speed: 100", the
     * value is "100".
     */
    public Vector parseKeyValues(String responseInput, String[] arg)
    {

        Vector v = new Vector();
        String key, value;

        // StringTokenizer treats each separator character as its own delimiter, so with "\r\n"
        // empty lines produce no tokens.
        StringTokenizer st = new StringTokenizer(responseInput, System.getProperty("line.separator"));

        int secondCount = st.countTokens();

        String responseData[] = new String[secondCount];
        for (int i = 0; i < secondCount; i++)
        {
            responseData[i] = st.nextToken();
        }

        for (int j = 0; j < arg.length; j++)
        {
            for (int i = 0; i < responseData.length; i++)
            {
                // A key must start after the first character of a line; a line beginning with the
                // key gives no pair.
                if (responseData[i].indexOf(arg[j]) > 0)
                {
                    key = arg[j];
                    value = responseData[i].substring(responseData[i].indexOf(arg[j]) + arg[j].length(), responseData[i].length()).trim();
                    v.addElement(new com.dalvivik.pma.util.NameValuePair(key, value));
                }
            }

        }
        return v;
    }

    /*
     * A method used to search the incoming byte stream of information for a
     * particular "flag" string. It waits for a particular string / expression
     * by searching directly in the remote server output in the input stream.
     */
    public boolean waitFor(String request)
    {
        boolean fail = false; // true once the request string has been found
        boolean match = false;
        boolean timeout = false;
        long timeOutValue = SHORT_TIMEOUT_MS;
        byte[] compareData = new byte[25];

        // The 5 s limit applies unless properties exist with enabledFlag false; only then is the 2
        // s limit used.
        if ((printerProperties != null) && (printerProperties.isNATUsed == true))
        {
            timeOutValue = LONG_TIMEOUT_MS;
        }
        else if (printerProperties == null)
        {
            timeOutValue = LONG_TIMEOUT_MS;
        }
        else
            timeOutValue = SHORT_TIMEOUT_MS;

        try
        {
            byte[] data = request.getBytes(); // creates a byte array of
            // characters / data to search
            // for in the input stream
            if (data.length > compareData.length)
            {
                // compareData must hold the whole request, so requests longer than 25 bytes get a
                // larger buffer.
                compareData = new byte[data.length];
            }
            long startTime = System.currentTimeMillis();

            while ((!fail) && (!timeout)) // while the desired string has not
            // been found and the time has not run out
            {
                long checkTime = System.currentTimeMillis();
                long interval = checkTime - startTime;

                if (interval >= timeOutValue)
                {
                    // Setting timeout does not end this pass; the loop exits at the next check, so
                    // one more byte may still be examined.
                    timeout = true;
                }

                if (input.available() == 0) // if there are still no incoming
                // characters from the server at this point
                {
                    Thread.sleep(10); // then sleep a bit while buffer fills
                    continue;
                }

                // Only bytes already received are read here, so a silent printer cannot hold the
                // loop past the timeout.
                byte temporaryByte = input.readByte();

                // An empty request never matches: data[0] throws once any byte arrives, and the
                // catch returns false.
                if (temporaryByte == data[0]) // if we have a match for the
                // first character for which we
                // are waiting in the input stream
                {
                    compareData[0] = temporaryByte;
                    // Once the first byte matches, the remaining bytes are read blocking and are
                    // not bounded by the timeout.
                    for (int i = 1; i < data.length; i++) // for the next
                    // characters in the input stream...
                    {
                        compareData[i] = input.readByte();
                        if (compareData[i] != data[i]) // ...let's check to
                        // see if we also have
                        // a match
                        {
                            String test = new String(compareData);

                            match = true; // flags a mismatch (we have
                            // NOT found what we seek)
                            break; // unnecessary to check the remainder of
                            // the set
                        }
                    }

                    if (!match)
                    {
                        String test = new String(compareData);

                        fail = true; // the whole request string was found
                    }

                    else
                        // mismatch: keep searching
                    {
                        match = false; // reset the mismatch flag
                    }

                }
            }

        }

        catch (Exception e)
        {
            // Any exception, including a null input stream before connect, ends the wait with
            // false.
            System.out.println(e);
        }

        return fail; // true if the request string was found
    }

    /*
     * Method to log in with the session user before we begin sending
     * commands
     */
    public boolean login()
    {
        boolean telnetAccess = false;
        try
        {
            // The prompts must appear in this order, each within the waitFor timeout; a missing
            // prompt aborts and returns false.
            if (waitFor("login:") == false) // look for the login: text
            {
                throw new Exception("Error: Could not find the login prompt.");
            }

            output.println(this.user); // send the user name in response

            if (waitFor("Password:") == false) // look for the password prompt
            // in server response
            {
                throw new Exception("Error: Could not find the password prompt.");
            }

            output.println(this.password); // send the password in response to
            // the server prompt

            Thread.sleep(200); // wait a bit before re-checking the response

            // Success means the shell prompt, the user name followed by ">", appeared after the
            // password.
            if (waitFor(this.user + ">") == true) // user prompt has been
            // reached... we are in
            telnetAccess = true;
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
        }
        return telnetAccess;
    }

    /* look for any scrap left in the buffer/junk */
    private void drainInput() // drain the input by retrieving characters until
    // no more are available
    {
        // Stops the moment no byte is available, so data still in transit is left for the next
        // reader.
        boolean finished = false;
        int bufferIndex = 0;
        // Only the first 500 bytes are kept; later bytes are read and dropped.
        buffer = new byte[500];

        try
        {
            while (!finished) // while no leftover characters / commands
            {

                if (input.available() == 0) // if there are no more
                // incoming characters from the server
                // at this point
                {
                    finished = true;
                    continue;

                }

                byte b = input.readByte(); // record the new data in a temp
                // byte
                if (bufferIndex < buffer.length)
                {
                    buffer[bufferIndex] = b; // store new incoming byte in the
                    // buffer
                    bufferIndex++; // increment the index to buffer
                }
            }
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }

    /* read the server response until the user prompt appears */
    private String readResponse(boolean individual) // looks for server
    // response depending on
    // what type of command we
    // are executing
    {
        // Collects up to 10000 bytes and returns "" on timeout or overflow. The limit is always
        // LONG_TIMEOUT_MS, regardless of printer properties.
        boolean timeout = false; // a boolean used in the case of failure
        boolean finished = false;
        int bufferIndex = 0;
        byte[] compareData = new byte[10000];
        buffer = new byte[1000];
        String outputText = "";

        try
        {
            long startTime = System.currentTimeMillis();
            while ((!finished) && (!timeout)) // until the prompt is seen or
            // the time has run out
            {
                long checkTime = System.currentTimeMillis();
                long interval = checkTime - startTime;

                if (interval >= LONG_TIMEOUT_MS)
                {
                    timeout = true;
                }

                if (input.available() == 0) // if there are still no
                // incoming characters from the server
                // at this point
                {
                    // End of output is detected only while the stream is idle, so a printer that
                    // keeps sending runs until the timeout. The prompt must occur after the first
                    // character.
                    String receivedText = new String(compareData); // text
                    // received so far
                    String temp = user + "> ";

                    // Check whether we've reached last line of display:
                    if (receivedText.indexOf(user + ">") > 0)
                        finished = true;
                    else
                    {
                        Thread.sleep(10); // then sleep a bit while buffer
                        // fills
                    }
                    continue;
                }

                // Overflow is reported through the timeout flag, so the caller gets the same empty
                // result as for a timeout.
                if (bufferIndex >= compareData.length)
                {
                    timeout = true; // response does not fit the buffer
                    continue;
                }

                byte b = input.readByte(); // record the new data in a temp byte
                compareData[bufferIndex] = b; // store new incoming byte
                bufferIndex++; // increment the index to buffer
            }

            if ((finished) && (!timeout)) // in the case of success
            {
                // Unfilled bytes of the 10000-byte array decode as NUL characters at the end of
                // this text.
                String receivedText = new String(compareData); // text
                // received from the server

                int i;
                if (individual)
                {
                    StringTokenizer st = new StringTokenizer(receivedText, "\n");
                    String myString = "";

                    int secondCount = st.countTokens();
                    String responseData[] = new String[secondCount];
                    for (i = 0; i < responseData.length; i++)
                    {
                        myString = st.nextToken();

                        // Only the first line containing "guest" after its first character is
                        // used; if none does, the result stays "".
                        if (myString.indexOf("guest") > 0)
                        {
                            responseData[i] = myString;

                            st = new StringTokenizer(responseData[i], ":");
                            // Leading colons are skipped as delimiters, so this is the text up to
                            // the next colon.
                            outputText = st.nextToken();
                            break;
                        }
                    }
                }
                else
                {
                    if ((printerProperties != null) && (printerProperties.isNATUsed == true))
                    {
                        i = receivedText.indexOf(this.printerProperties.nativeAddress);
                    }
                    else
                    {
                        i = receivedText.indexOf(host);
                    }
                    if (i > 1)
                    {
                        outputText = receivedText.substring(1, i);

                    }
                    else
                    {
                        outputText = "Error: Could not find index of IP Address";
                        System.out.println(outputText);
                    }
                }
            }

        }
        catch (Exception e)
        {
            System.out.println(e);
        }

        return outputText;
    }

    /* to determine if there is more information to read from the command */
    public int bytesAvailable() throws IOException
    {
        int theBytes = 0; // to contain the number of bytes availiable

        // Returns 0 instead of throwing when no connection was opened.
        if (input == null)
        {
            return theBytes;
        }
        theBytes = input.available();

        return theBytes;
    }

    /* A method that initializes the connection * */
    private boolean openSocket(String address)
    {
        // Does nothing when already connected; the existing streams are kept and true is returned.
        if (!connected)
        {
            int timeout = 5000;
            // The connect runs on its own thread so a host that never answers is bounded by the 5
            // s wait. The port is always 23.
            SocketConnector result = new SocketConnector(address, 23);
            Thread thread = new Thread(result);
            thread.start();
            try
            {
                // This local shadows the field; closeSocket closes the field, which the connector
                // thread assigns.
                Socket socket = result.awaitSocket(timeout);
                if (socket != null)
                {
                    input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                    output = new java.io.PrintWriter(socket.getOutputStream(), true);
                    connected = true;
                }
                else
                {
                    // Null means the wait ran out; a socket arriving later is not stored as the
                    // result, though the field is still assigned.
                    thread.interrupt();
                }
            }
            catch (IOException e)
            {
                System.out.println("Exception occured trying to open the socket.");
            }
            catch (InterruptedException e)
            {
                thread.interrupt();
            }
        }
        return connected;
    }

    private boolean closeSocket()
    {
        try
        {
            if (connected)
            {
                socket.close();
                // Blocks the caller for 2 s after closing before the session is marked
                // disconnected. The method returns true in all cases.
                Thread.sleep(2000);
                connected = false;
            }
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
        return true;
    }

    /* close the stream and restore defaults */
    public void disconnect()
    {
        // try to exit normally
        try
        {
            // "exit" is sent before the socket closes so the printer can end the session itself;
            // without an output stream the exception is only printed.
            output.println("exit"); // exit the current input
            // session
        }
        catch (Exception e)
        {
            System.out.println(e);
        }

        // Set whenever closeOnExit is on, whether or not a connection was open.
        if (closeOnExit)
            exitPending = true;

        if (connected)
        {
            closeSocket();
        }

    }

    /**
     * Hands one connect result, a Socket or an Exception, from the connector thread to the waiting
     * caller under this object's lock.
     */
    private class SocketConnector implements java.lang.Runnable
    {
        private String host = ""; // host to connect to

        private int port = 0; // port to connect to

        private Object result = null;

        private boolean finished = false;

        public SocketConnector(String host, int port)
        {
            this.host = host;
            this.port = port;
        }

        /**
         * Method to wait until the thread has finished. There are different
         * procedures depending on whether timeout is specified.
         * 
         */
        public synchronized java.net.Socket awaitSocket(long timeout) throws java.net.SocketException, InterruptedException
        {
            // A negative timeout waits without limit, a positive one waits up to that many
            // milliseconds, and zero returns null at once.
            try
            {
                // If timeout specified
                if (result == null)
                    if (timeout < 0) // wait for ever
                        wait();
                    else if (timeout > 0) // wait for specific amount of time
                        wait(timeout);
                    else
                        // given timeout is zero, so times out
                        return null; // returns null socket
            }
            finally
            {
                // Set on every exit path, so run() will not record a socket that arrives after the
                // caller gave up.
                finished = true; // indicates have finished
            }
            // No result after the wait means a timeout and yields null; an interrupted connect
            // becomes InterruptedException; other failures become SocketException naming the host.
            if (result instanceof java.net.Socket)
                return (java.net.Socket) result;
            else if (result instanceof java.io.InterruptedIOException)
                throw new InterruptedException();
            else if (result instanceof Exception)
                throw new java.net.SocketException("Unable to connect to " + this.host + ", " + ((Exception) result).getMessage());
            else
                return null;
        }

        @Override
        public void run()
        {
            try
            {
                // The blocking connect runs outside the lock so awaitSocket can enter and wait
                // meanwhile. It assigns the outer socket field, which closeSocket uses later.
                socket = new java.net.Socket(this.host, this.port); // try to open
                // the socket
                synchronized (this)
                {
                    if (!finished)
                    { // check that not finished
                        result = socket;
                        notify();
                    }
                }
            }
            catch (Exception e)
            {
                synchronized (this)
                {
                    result = e; // record the exeption
                    notify();
                }
            }
        } // end run()
    } // end SocketConnector class
}

package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.util.PpmUtils;

import java.io.IOException;
import java.io.PipedInputStream;

/**
 * Dispatches incoming byte streams to individual tasks. This is an autonomous thread that reads and
 * translates an incoming packet stream into one or more channels that deliver data from the
 * printer.
 * 
 */
public class PortDispatcher extends Thread {

    /**
     * The port that provides access the printer's communications connection.
     */
    protected CtrlPort port = null;

    /**
     * The map of channels by key. Each channel provides the input pipes of the sessions that read
     * from it.
     */
    protected StreamRegistry sessions = null;

    /**
     * The key of the packet currently being received from the printer, updated by packet and
     * filter headers.
     */
    protected PromptMatcher currentKey = null;

    /**
     * Wildcard key used to look up the filter channel.
     */
    protected PromptMatcher wildcardKey = new PromptMatcher("****");

    /**
     * The key last echoed into the MISC channel. Unclaimed bytes of another key are preceded by
     * that key's name.
     */
    protected String lastKey = null;

    /**
     * The channel of the current packet key.
     */
    protected StreamBroadcaster currentChannel = null;

    /**
     * The filter channel, set by a filter header and cleared by a new packet header.
     */
    protected StreamBroadcaster currentFilter = null;

    /**
     * The PrinterSession for which this port object connects to the printer.
     */
    protected PortOwner printer;

    /**
     * Receives bytes from the port.
     */
    protected byte[] buffer = new byte[256];

    /**
     * The number of bytes that have been read into the buffer in the current read cycle.
     */
    protected int bufferLength = 0;

    /**
     * The index in the buffer array from which the next byte should be read.
     */
    protected int bufferIndex = 0;

    /**
     * Set by other classes (e.g. PrinterSession) to stop this dispatcher from reading, and cleared
     * by {@link #resetBuffer()}.
     */
    private volatile boolean stopRequested = false;

    /**
     * Set during the loop in the run() method while the stop flag is clear, and cleared while the
     * dispatcher is stopped.
     */
    private volatile boolean idle = false;

    /**
     * Condition that keeps the dispatcher thread running. This is set to true initially and set by
     * the {@link #requestStop(boolean)} method.
     */
    private boolean running = true;

    /**
     * A byte counter for this dispatcher. Every 100 bytes the dispatcher sleeps for 5 ms.
     */
    private long byteCount = 0;

    /**
     * Sets up the channel map and initializes the current channel to the MISC channel.
     */
    public PortDispatcher() {
        sessions = new StreamRegistry();
        // MISC exists from construction so that bytes arriving before any packet header have a
        // channel, and resetToMisc can always find it.
        this.currentChannel = sessions.createStream("MISC");
        this.currentKey = new PromptMatcher("MISC");
        this.lastKey = "MISC";
    }

    /**
     * Resets the current channel to MISC and the currentKey object to "MISC". (lastKey is only
     * overwritten when a new channel value is detected.)
     * 
     */
    public void resetToMisc() {
        currentChannel = sessions.getStream("MISC");
        // This mutates the shared ChannelKey in place rather than replacing it, so anyone holding
        // currentKey sees the change.
        currentKey.pattern = "MISC";
    }

    /**
     * Associates this dispatcher with the given port and starts the read loop.
     * 
     * @param port the CtrlPort instance to assign as this dispatcher's data source.
     */
    public void setPort(CtrlPort port) {
        if (port == null) {
            this.port = null;
        } else {
            this.port = port;
            // Thread.start may only be called once, so a second non-null port throws
            // IllegalThreadStateException; passing null never stops a running loop.
            this.start();
        }
    }

    /**
     * Associates this dispatcher with the given PrinterSession object.
     * 
     * @param printer the PrinterSession to link with the dispatcher.
     */
    public void setPrinter(PortOwner printer) {
        this.printer = printer;
    }

    /**
     * Returns the PrinterSession object that is currently associated with the dispatcher.
     * 
     * @return the most recent value of the session parameter passed to
     *         {@link #setPrinter(PortOwner)}
     */
    public PortOwner getPrinter() {
        return printer;
    }

    /**
     * Returns the PipedInputStream of the given session key within the named channel.
     * 
     * @param sessionKey a unique value that correlates port data with a reader
     * @param keyString the 4-character key name of the channel
     * @return the input stream associated with the session key in the channel.
     */
    public PipedInputStream getInputStream(Object sessionKey, String keyString) {
        StreamBroadcaster dispatcherChannel = sessions.getStream(keyString);
        // getChannel may return null for an unknown channel name; that case is not checked here.
        PipedInputStream inputStream = dispatcherChannel.getStream(sessionKey);
        return inputStream;
    }

    /**
     * Ends the given session key's stream in the named channel (as ControlPortReader.putObject).
     * 
     * @param sessionKey a unique value that correlates port data with a reader
     * @param channelName the 4-character key name of the channel.
     */
    public void deliver(Object sessionKey, String channelName) {
        StreamBroadcaster dispatcherChannel = sessions.getStream(channelName);
        dispatcherChannel.removeStream(sessionKey);
    }

    /**
     * Returns a byte[] with the bytes pending in the channel's piped input stream. The array has
     * at least one element.
     * 
     * @param sessionKey a unique value that correlates port data with a reader
     * @param channelName the 4-character key name for the packet channel from which to return data.
     * @return the byte[] array used to receive data from the incoming packet channel.
     */
    public byte[] readAvailable(Object sessionKey, String channelName) {
        PipedInputStream inputStream = getInputStream(sessionKey, channelName);
        byte[] buffer = null;

        try {
            // At least one byte is allocated so read blocks until data comes when none is pending,
            // instead of returning an empty array.
            buffer = new byte[Math.max(inputStream.available(), 1)];
            // The return value of read is ignored, so if fewer bytes arrive than the array holds,
            // the tail stays zero.
            inputStream.read(buffer, 0, buffer.length);
        } catch (IOException e) {
            printer.addStatus(59);
        }
        return buffer;
    }

    /**
     * Returns the number of bytes available from the given channel's piped input stream.
     * 
     * @param sessionKey a unique value that correlates port data with a reader
     * @param channelName the 4-character key name for the packet channel from which to return data.
     * @return the raw number of bytes in the channel's pipe.
     */
    public int availableBytes(Object sessionKey, String channelName) {
        int available = 0;
        PipedInputStream inputStream = sessions.getStream(channelName).getStream(sessionKey);
        try {
            available = inputStream.available();
        } catch (IOException e) {
            printer.addStatus(58);
        }
        return available;
    }

    /**
     * Sends a simple byte array to the printer. This must be a fully-formed printer command packet.
     * This method links to {@link CtrlPort#sendBytes}.
     * 
     * @param buffer the bytes to send
     */
    public void send(byte[] buffer) {
        port.sendBytes(buffer);
    }

    /**
     * Adds the given session key to the named channel of the channel map.
     * 
     * @param sessionKey a unique value that correlates port data with a reader
     * @param command the key name of the channel
     */
    public void write(Object sessionKey, String command) {
        try {
            sessions.addSubscriber(sessionKey, command);
        } catch (IOException e) {
            printer.addStatus(60);
        }
    }

    /**
     * Removes the given session key from the named channel of the channel map.
     * 
     * @param sessionKey a unique value that correlates port data with a reader
     * @param channelKey the key name of the channel
     */
    public void discard(Object sessionKey, String channelKey) {
        sessions.removeSubscriber(sessionKey, channelKey);
    }

    /**
     * Sets the stop flag, so the dispatcher stops reading from the port.
     * 
     * @param keepRunning true to keep the thread alive so it can be resumed with
     *        {@link #resetBuffer()}, or false to end the thread
     */
    public void requestStop(boolean keepRunning) {
        stopRequested = true;
        // With keepRunning true the loop only idles and resetBuffer can resume it; with false the
        // run loop exits after its current iteration.
        this.running = keepRunning;
    }

    /**
     * Stops the dispatcher and ends its thread. This simply calls {@link #requestStop}
     * 
     **/
    public void cancel() {
        requestStop(false);
    }

    /**
     * Resets the buffer indexes so the next {@link #nextByte} call fetches data from the port, and
     * clears the stop flag. This only has an effect while the thread is alive.
     * 
     */
    public void resetBuffer() {
        if (this.isAlive()) {
            // Discarding the buffered bytes means data read before the stop is dropped on resume.
            bufferIndex = 0;
            bufferLength = 0;
            this.stopRequested = false;
        }
    }

    /**
     * Returns the current idle state flag.
     * 
     * @return true while the dispatcher loop reads from the port, or false while it is stopped
     */
    public boolean isIdle() {
        return idle;
    }

    /**
     * Returns the next byte from the buffer, refilling the buffer from the port when it is empty.
     * Waits until data arrives or the stop flag is set.
     * 
     * @return the next byte in the read queue
     */
    private byte nextByte() {

        // A refill only happens once every buffered byte has been consumed.
        if (bufferLength == bufferIndex) {
            bufferLength = port.readBytes(buffer);
            // Polls every 10 ms while the port returns 0, so a stop request is the only way out of
            // a silent port.
            while (bufferLength == 0 && !stopRequested) {
                PpmUtils.pause(10);
                bufferLength = port.readBytes(buffer);
            }
            // A negative count means the port failed; the error is only reported while the session
            // is open, so a deliberate close stays quiet.
            if (bufferLength < 0) {
                if (printer.isSessionOpen()) {
                    printer.addStatus(61);
                }
                this.stopRequested = true;
            }
            bufferIndex = 0;
        }

        // After a stop or failure the returned byte is stale or out of range data; every caller
        // must check stopRequested before using it. With bufferLength negative, index 0 is still
        // valid, so no exception is thrown.
        return buffer[bufferIndex++];
    }

    /**
     * Reads incoming bytes from the connected printer.
     * 
     */

    public void run() {

        byte[] keyBytes = new byte[4];
        while (this.running) {

            if (!this.stopRequested) {
                // idle is true while actively reading and false while stopped, the opposite of
                // what the name suggests.
                this.idle = true;
                byte received = nextByte();
                // The byte is meaningless if the wait was ended by a stop request.
                if (this.stopRequested) {
                    continue;
                }
                switch (received) {

                // Header byte 1 is followed by a 4-byte channel key that selects a new channel and
                // drops any filter.
                case 1: // new packet
                    for (int i = 0; i < 4 && !this.stopRequested; i++) {
                        keyBytes[i] = nextByte();
                    }

                    if (!this.stopRequested) {
                        // Builds the key from the platform default charset.
                        currentKey = new PromptMatcher(new String(keyBytes));
                        currentChannel = sessions.getStream(currentKey.pattern);
                        currentFilter = null;
                        if (currentChannel == null) {
                            // the channel is created when its first packet arrives
                            currentChannel = sessions.createStream(currentKey.pattern);
                        }

                    }

                    break;

                // Header byte 2 applies a 4-byte filter to both the current key and the wildcard
                // key; the filter channel may be null if no "****"-based channel is registered.
                case 2: // new filter
                    for (int i = 0; i < 4 && !this.stopRequested; i++) {
                        keyBytes[i] = nextByte();
                    }
                    if (!this.stopRequested) {
                        currentKey.setSuffix(new String(keyBytes));
                        currentChannel = sessions.getStream(currentKey.pattern);
                        if (currentChannel == null) {
                            // the channel is created when its first packet arrives
                            currentChannel = sessions.createStream(currentKey.pattern);
                        }
                        wildcardKey.setSuffix(new String(keyBytes));
                        currentFilter = sessions.getStream(wildcardKey.pattern);

                    }
                    break;

                default:

                    // The filter channel sees each byte first; if it claims the byte, the byte is
                    // not echoed to MISC.
                    boolean doForwardChar = currentFilter == null ? false : currentFilter.writeByte(received);
                    // writes to last channel or assigned filter channel
                    this.byteCount++;
                    // Every 100 data bytes the thread sleeps 5 ms, so a 1000-byte stream adds
                    // about 50 ms.
                    if ((byteCount % 100) == 0) {
                        PpmUtils.pause(5);
                    }

                    // unclaimed bytes go to MISC, except those of the panel bounds and camera
                    // print channels
                    if (!currentChannel.writeByte(received) && !doForwardChar
                            && !currentKey.pattern.equals("PANLPLLB")
                            && !currentKey.pattern.equals("CPTRPRNT")) {
                        // A key header "\r\n" plus the key name and ':' is written to MISC only
                        // when the unclaimed key differs from the previous one, so consecutive
                        // bytes from one key share one prefix.
                        if (!lastKey.equals(currentKey.pattern)) {
                            sessions.getStream("MISC").writeByte((byte) 0x0D);
                            sessions.getStream("MISC").writeByte((byte) 0x0A);
                            lastKey = currentKey.pattern;
                            byte keyname[] = lastKey.getBytes();
                            for (int ki = 0; ki < keyname.length; ki++) {
                                sessions.getStream("MISC").writeByte(keyname[ki]);
                            }
                            sessions.getStream("MISC").writeByte((byte) (':'));
                        }
                        sessions.getStream("MISC").writeByte(received);
                    }
                }
            } else {
                this.idle = false;
                // While stopped the loop polls every 100 ms for resetBuffer or the end of running.
                PpmUtils.pause(100); // idles thread while stopped
            }
        }
    }
}

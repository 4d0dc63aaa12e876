/*
 * Runs a background loop that pulls bytes from a control port, splits the stream into tagged
 * messages and feeds each data byte to per-tag channels held in a ChannelRegistry. A byte 1 or 2
 * is followed by a four-byte tag that selects the current channel, and byte 2 also selects a
 * pending channel that sees data bytes first. Data bytes that neither channel accepts go to the
 * MISC channel, prefixed by the tag whenever the tag changes. Clients read what a channel
 * collected through piped streams looked up by tag. setPort starts the thread, shutdown halts
 * reading, and resetState resumes it.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.messages.PrinterSession;
import com.dalvivik.pma.util.PpmUtils;

import java.io.IOException;
import java.io.PipedInputStream;

/**
 * Reads bytes from the control port and dispatches them to the
 * channels registered for their tags.
 */
public class PortReaderThread extends Thread {
    // ---------------------------------
    // Initialization data
    // ---------------------------------
    protected CtrlPort port                         = null;
    protected ChannelRegistry registry              = null;

    // ---------------------------------------------
    // Current message information
    // ---------------------------------------------
    protected MessageTag currentTag                 = null;
    /**
     * pendingTag is one reused object, renamed on each byte 2. pendingChannel stays null until
     * then, so the initial name is never consulted.
     */
    protected MessageTag pendingTag                 = new MessageTag("****");
    /**
     * Holds the tag whose prefix was last written to MISC. Because it starts as "MISC", the first
     * unclaimed byte under any other tag gets a prefix.
     */
    protected String lastTag                        = null;
    protected MessageChannel currentChannel         = null;
    protected MessageChannel pendingChannel         = null;
    protected PrinterSession errorHandler;


    // ---------------------------------
    // Read data
    // ---------------------------------
    protected byte[] buffer                         = new byte[256];
    /**
     * bytesRead is the filled end of buffer and bufferIndex the next read position. When the two
     * are equal, nextByte refills the buffer from the port.
     */
    protected int bytesRead                         = 0;
    protected int bufferIndex                       = 0;

    // ---------------------------------
    // Internal fields
    // ---------------------------------
    private volatile boolean stopRequested          = false;
    /**
     * busy is true while the loop reads and false while it idles under a stop request. Both it and
     * stopRequested are volatile, so other threads see their changes.
     */
    private volatile boolean busy                   = false;
    /**
     * When keepRunning is false, run returns at its next loop check. counter counts data bytes for
     * the periodic pause.
     */
    private boolean keepRunning                     = true;
    private long counter                            = 0;

    // ---------------------------------------------------------------------------------------------------
    //  "Structors"
    // ---------------------------------------------------------------------------------------------------
    public PortReaderThread() {
        // MISC is created up front because resetToMisc and the unclaimed-byte path look it up and
        // use it without a null check.
        registry = new ChannelRegistry();
        currentChannel = registry.create("MISC");
        currentTag = new MessageTag("MISC");
        lastTag = "MISC";
    }

    // ---------------------------------------------------------------------------------------------------
    //  Public API
    // ---------------------------------------------------------------------------------------------------
    public void resetToMisc() {
        // Renames the existing currentTag object rather than replacing it.
        currentChannel = registry.find("MISC");
        currentTag.name = "MISC";
    }

    // ---------------------------------------------------------------------------------------------------
    //  Port related setters
    // ---------------------------------------------------------------------------------------------------
    public void setPort(CtrlPort port) {
        // A non-null port starts the thread. A second non-null call throws
        // IllegalThreadStateException, since a Thread can be started only once. Passing null only
        // clears the field.
        if (port == null) {
            this.port = null;
        } else {
            this.port = port;
            start();
        }
    }

    // ---------------------------------------------------------------------------------------------------
    //  Message-related accessor functions
    // ---------------------------------------------------------------------------------------------------
    public void setErrorHandler(PrinterSession session) {
        errorHandler = session;
    }

    public PrinterSession getErrorHandler() {
        return errorHandler;
    }

    public PipedInputStream getInputStream(Object client, String tag) {
        return registry.find(tag).openStream(client);
    }

    public void deliver(Object client, String tag) {
        registry.find(tag).push(client);
    }

    public byte[] readAvailable(Object client, String tag) {
        PipedInputStream source = getInputStream(client, tag);
        byte[] result = null;

        try {
            // At least one byte is requested, so when nothing is available read blocks until data
            // arrives. If available() throws, the method returns null.
            result = new byte[Math.max(source.available(), 1)];
            source.read(result, 0, result.length);
        } catch (IOException e) {
            errorHandler.getOwner().reportError(62);
        }
        return result;
    }

    public byte readByte(Object client, String tag) {
        PipedInputStream source = getInputStream(client, tag);
        byte result = 0;

        try {
            // read returns -1 at end of stream, and this cast turns it into the byte -1, the same
            // as data byte 0xFF. On IOException the result is 0.
            result = (byte)source.read();
        } catch (IOException e) {
            errorHandler.getOwner().reportError(62);
        }
        return result;
    }

    public int available(Object client, String tag) {
        PipedInputStream source;
        int result = 0;

        // Returns 0 when available() throws.
        source = registry.find(tag).openStream(client);
        try {
            result = source.available();
        } catch (IOException e) {
            errorHandler.getOwner().reportError(61);
        }
        return result;
    }

    public void sendBytes(byte[] source) {
        port.sendBytes(source);
    }

    public void write(Object client, String tag) {
        try {
            registry.write(client, tag);
        } catch (IOException e) {
            errorHandler.getOwner().reportError(63);
        }
    }

    public void clearSink(Object client, String tag) {
        registry.clear(client, tag);
    }

    /**
     * Reading stops at the next check. With keepRunning true, the loop then idles with busy false,
     * pausing 100 ms per pass until resetState clears the flag. With keepRunning false, run
     * returns.
     */
    public void shutdown(boolean keepRunning) {
        stopRequested = true;
        this.keepRunning = keepRunning;
    }

    public void requestStop() {
        shutdown(false);
    }

    public void resetState() {
        // Acts only on a live thread. It discards any bytes still in the buffer and lets the loop
        // read again.
        if (this.isAlive()) {
            bufferIndex = 0;
            bytesRead   = 0;
            stopRequested = false;
        }
    }

    public boolean isBusy() {
        return busy;
    }

    private byte nextByte() {
        // Refills only after every buffered byte has been consumed, polling every 10 ms while the
        // port returns 0. If a stop is requested during the wait or the read fails, the returned
        // byte is left over from the buffer, so callers check stopRequested after each call.
        if (bytesRead == bufferIndex) {
            byte[] b = buffer;
            bytesRead = port.readBytes(b);
            while (bytesRead == 0 && !stopRequested) {
                PpmUtils.pause(10);
                bytesRead = port.readBytes(b);
            }
            // A negative count ends reading. The error is reported only while the session is open.
            if (bytesRead < 0) {
                if (errorHandler.isSessionOpen()) {
                    errorHandler.getOwner().reportError(64);
                }
                stopRequested = true;
            }
            bufferIndex = 0;
        }
        return buffer[bufferIndex++];
    }

    // ---------------------------------------------------------------------------------------------------
    //  "Thread"-run
    // ---------------------------------------------------------------------------------------------------
    public void run() {
        byte[] tagStrBytes = new byte[4];

        while (keepRunning) {
            if (!stopRequested) {
                boolean globalHit = false;
                byte nextByte;

                busy = true;
                nextByte = nextByte();
                // A stop during the read means the byte is not fresh data, so it is dropped.
                if (stopRequested) {
                    continue;
                }
                switch (nextByte) {
                    // ------------------------------------------------
                    // SOH: a new tag follows
                    // ------------------------------------------------
                    case 1:
                        // get 4-character-string constituting tag
                        for (int i = 0; ((i < 4) && !stopRequested); i++) {
                            tagStrBytes[i] = nextByte();
                        }
                        if (!stopRequested) {
                            // A new MessageTag replaces the current one, its channel is looked up
                            // or created, and any pending channel from an earlier byte 2 is
                            // dropped. new String decodes the four bytes with the platform default
                            // charset.
                            currentTag = new MessageTag(new String(tagStrBytes));
                            currentChannel = registry.find(currentTag.name);
                            pendingChannel = null;
                            if (currentChannel == null) {
                                currentChannel = registry.create(currentTag.name);
                            }
                        }
                        break;
                    // ------------------------------------------------
                    // STX: a tag follows that also becomes the pending tag
                    // ------------------------------------------------
                    case 2:
                        // get 4-character-string constituting tag
                        for (int i = 0; ((i < 4) && !stopRequested); i++) {
                            tagStrBytes[i] = nextByte();
                        }
                        if (!stopRequested) {
                            // Unlike byte 1, this renames the existing currentTag object. The
                            // pending channel is only looked up, not created, so an unregistered
                            // tag leaves pendingChannel null and data then reaches only the
                            // current channel.
                            currentTag.setName(new String(tagStrBytes));
                            currentChannel = registry.find(currentTag.name);
                            if (currentChannel == null) {
                                currentChannel = registry.create(currentTag.name);
                            }
                            pendingTag.setName(new String(tagStrBytes));
                            pendingChannel = registry.find(pendingTag.name);
                        }
                        break;
                    // ------------------------------------------------
                    // default (data-byte)
                    // ------------------------------------------------
                    default:
                        // ------------------------------------------------------------------------------------
                        // All bytes are fed firstly to pendingChannels...
                        // ------------------------------------------------------------------------------------
                        if (pendingChannel != null) {
                            // The pending channel's answer is kept in globalHit.
                            // currentChannel.accept is still called below, whatever that answer
                            // was.
                            globalHit = pendingChannel.accept(nextByte);
                        }
                        // ------------------------------------------------------------------------------------
                        // Pause briefly every 100 bytes
                        // ------------------------------------------------------------------------------------
                        if (((++counter) % 100) == 0) {
                            PpmUtils.pause(5);
                        }
                        // ------------------------------------------------------------------------------------
                        // ...and subsequently either to currentChannel or to MISC
                        // ------------------------------------------------------------------------------------
                        if (!(currentChannel.accept(nextByte) || globalHit) &&
                        		!currentTag.name.equals("PANLPLLB") &&
                                !currentTag.name.equals("CPTRPRNT")) {
                            // Example: with lastTag "MISC" and an unclaimed byte 'A' under tag
                            // "STAT", MISC receives 13, 10, 'S', 'T', 'A', 'T', 58, then 'A'.
                            // Later unclaimed STAT bytes are passed on alone until the tag
                            // changes.
                            if (!lastTag.equals(currentTag.name)) {
                                // CR, LF, tag name and ':' prefix the data of a new tag
                                registry.find("MISC").accept((byte) 13);
                                registry.find("MISC").accept((byte) 10);
                                lastTag = currentTag.name;
                                byte[] sourceArray = lastTag.getBytes();
                                for (int i = 0; i < sourceArray.length; i++) {
                                    registry.find("MISC").accept(sourceArray[i]);
                                }
                                registry.find("MISC").accept((byte) 58);
                            }
                            registry.find("MISC").accept(nextByte);
                        }
                        // Nothing follows the switch in the loop body, so this acts like a break.
                        continue;
                }
            } else {
                // Idle pass while a stop is requested: the loop waits 100 ms and checks
                // keepRunning and stopRequested again.
                busy = false;
                PpmUtils.pause(100);
            }
        }
    }
}

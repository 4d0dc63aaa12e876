package com.dalvivik.pma.profiler;

import com.dalvivik.pma.ctrlport.PortReaderThread;
import com.dalvivik.pma.ctrlport.OutputSink;
import com.dalvivik.pma.pdb.DownloadObserver;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.util.ByteDecoder;

import java.io.ByteArrayOutputStream;

import javax.swing.event.EventListenerList;

/**
 * Starts and stops media profiling on a printer and keeps the settings object of the media source.
 *
 * Data from the PRFI port is parsed one byte at a time into settings records for the media source.
 * Data from the PRFS port is decoded and the decoded samples are passed to the settings object.
 */
public class MediaProfiler extends DownloadObserver implements OutputSink {

    public static final char MODE_ONE = '1';
    public static final char MODE_TWO = '2';

    private PortReaderThread inputPort = null;		// listener for ASCII data before binary data
    private PortReaderThread outputPort = null;	// listener for profile data

    // Used to decode profile data
    private ByteArrayOutputStream buffer = null;
    private ByteDecoder decoder = null;

    // Container for profiling parameters
    private DefaultProfileModel settings = null;

    // Maintains listeners for ProfileEvents
    private EventListenerList listeners = null;

    private PrinterConnection printer = null;	// printer that generates profiling data

    // Constructor--create listeners for the PRFI and PRFS ports
    public MediaProfiler( PrinterConnection printer, DefaultProfileModel settings ) {
        super( printer );
        this.inputPort = new PortReaderThread( this, "****PRFI" );
        this.outputPort = new PortReaderThread( this, "****PRFS" );
        this.buffer = new ByteArrayOutputStream();
        this.decoder = new ByteDecoder();
        this.settings = null;
        this.listeners = new EventListenerList();
        this.printer = null;

        this.printer = printer;
        this.settings = settings;
    }

    // Add a listener
    public void addProfilerListener( MediaGraphListener listener ) {
        this.listeners.add( MediaGraphListener.class, listener );
    }
    // Remove a listener
    public void removeProfilerListener( MediaGraphListener listener ) {
        this.listeners.remove( MediaGraphListener.class, listener );
    }

    /**
     * Start the port listeners if needed and start profiling
     * @param mode
     */
    public void startProfiling( char mode ) {
        if ( this.inputPort.isAlive() == false ) {
            this.inputPort = new PortReaderThread( this, "****PRFI" );
            this.outputPort = new PortReaderThread( this, "****PRFS" );
            this.inputPort.start();
            this.outputPort.start();
        }
        this.printer.sendText( "\u0015P" + mode );
    }
    // Stop profiling and stop both port listeners
    public void stopProfiling() {
        this.printer.sendText( "\u0015P0" );
        this.inputPort.requestStop();
        this.outputPort.requestStop();
    }
    // Accessor method to give settings to others
    public MediaSource getSettings() {
        return this.settings;
    }
    /**
     * Receives response bytes from listener threads.
     *
     * For the ****PRFI port, process individual bytes, looking for parameters for setup
     * such as sample rate and resolution.
     * Data comes in as ASCII and acts like a header for the binary data.
     * A byte array buffer is used to gather the parameters until end-of-packet is indicated.
     *
     * For the ****PRFS data port, assume the buffer contains pure profile data.
     *
     * @param from The port or thread which produced the byte array.
     * @param byteBuffer The byte array containing response data.
     */
    public void append2( String from, byte[] byteBuffer ) {
        if ( byteBuffer == null || from == null )
            return;

        if ( from.equals( "****PRFI" ) ) {
            processBytes( byteBuffer );
        } else {
            processDecoded( byteBuffer );
        }
    }

    private void processBytes( byte[] bytes ) {
        for (int idx = 0; idx < bytes.length; idx++) {
            byte data = bytes[idx];
            if ( data == '\u0006') {
                parseRecord( this.buffer.toByteArray() );
                this.buffer.reset();
                continue;
            }
            this.buffer.write( data );
        }
    }

    /**
     * Interpret a string of bytes as a record.
     *
     * Listeners are notified even if the record could not be parsed.
     *
     * @param data
     */
    private void parseRecord( byte[] data ) {
        try
        {
            // Resolution part 1-3
            int res = Integer.parseInt( new String( data, 0, 3 ) );
            this.settings.setResolution( res );

            // Sample Rate part 4-6
            int sr = Integer.parseInt( new String( data, 3, 3 ) );
            this.settings.setSampleRate( sr );

            // Part 7-10, parsed but not used
            Integer.parseInt( new String( data, 6, 4 ) );

            // Profiler Length part 11-14
            int leng = Integer.parseInt( new String( data, 10, 4 ) );
            this.settings.setWindowSize( leng );

            // Media Source part 15-16
            int type = Integer.parseInt( new String( data, 14, 2 ) );
            this.settings.setTypeIndex( type );

            // Dual Color part 17
            int dual = Integer.parseInt( new String( data, 16, 1 ) );
            this.settings.setDualChannel( dual == 0 ? false : true );
        }
        catch (Exception localException) {
            // ignore invalid values
        }
        finally {
            // notify listeners
            notifyListeners( 0 );
        }
    }

    /**
     * Assume real profile data here.
     * Use ByteDecoder to cut apart packet into a series of numbers.
     *
     * @param data
     */
    private void processDecoded( byte[] data ) {
        for (int idx = 0; idx < data.length; idx++) {
            byte nextByte = data[idx];

            if ( this.decoder.feed( nextByte ) == 2 ) {
                byte[] temp = this.decoder.takeFrame();
                this.settings.addSamples( temp );
                // initialize for next packet
                this.decoder.reset();

                notifyListeners( 1 );
            }
        }
    }

    /**
     * Notifies the registered listeners with an event of the given type.
     */
    private void notifyListeners( int eventType ) {
        ProfileEvent.fireEvent( eventType, this, this.listeners );
    }

    // Nothing to do here
    public void markDone( String arg0 ) {
    }

    public PrinterConnection getTarget() {
        return this.printer;
    }
}

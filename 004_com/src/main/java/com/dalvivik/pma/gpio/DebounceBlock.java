package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class DebounceBlock extends ConfigBlock {
    public final static String BLOCK_NAME    = "Debounce Block";
    public final static String EVENT_ADDED   = "DEBOUNCE_ADDED";
    public final static String EVENT_REMOVED = "DEBOUNCE_REMOVED";
    
    private Hashtable delays = new Hashtable();
    
    public DebounceBlock() {
    	name = BLOCK_NAME;
    	id = 8;
    }
    
    public void addDebounce( int input_, int delay_ ) {
    	// A repeated input replaces its earlier delay instead of adding a second entry.
    	delays.put( new Integer( input_ ), new Integer( delay_ ) );
        // update all listeners in the system for this configuration object
        fireChange( EVENT_ADDED, null, delays );
        // Every add marks the block with state 8, including each add done while reading a stream.
        setState( 8 );
    }
    
    /**
     * Order follows the hashtable's key enumeration, not insertion or numeric order.
     */
    public int[] getInputs() {
        int pos = 0;
    	int[] inputs = new int[ delays.size() ];
    	Enumeration keys = delays.keys();
    	while ( keys.hasMoreElements() ) {
    	    inputs[ pos++ ] = ( (Integer)keys.nextElement() ).intValue();
    	}
    	return inputs;
    }
    
    public int getDebounce( int input_ ) {
        Integer key = new Integer( input_ );
        
        // -1 marks an input with no debounce entry.
        return delays.containsKey( key ) ? ((Integer)delays.get( key )).intValue(): -1;
    }

    /** Remove all debounce entries and notify the listeners. */
	@Override
	public void clearData() {
		super.clearData();
		delays.clear();
		setFlag( false, 1 );
		setState( 0 );
		// update all listeners in the system for this new configuration object
		fireChange( EVENT_REMOVED, null, delays );
	}
	
    /** Write the object's data to a byte stream. */
    @Override
    public void write(DataOutputStream blockStream_) throws IOException {
    	// skip if block is empty
    	if ( delays.size() > 0 ) {
    		// An empty table writes nothing at all, not even a header, so a reader sees no block
    		// rather than a count of zero.
    		super.write( blockStream_ );
    	}
    }
    
	/** Read the object's members from a byte stream. The stream must contain
     *  all object members in the proper order.
     */
	@Override
	public void readPayload( DataInputStream inFile ) throws IOException {
	    // Clearing first makes a read replace the table instead of merging into it.
	    delays.clear();
	    // Each entry is two shorts: the input first, then its delay.
	    int count = inFile.readShort();
	    for ( int i = 0; i < count; ++i ) {
	        addDebounce( inFile.readShort(), inFile.readShort() );
	    }
	}
	
	/** Write the object's payload to a byte stream that is already opened
     *  on the config object's header.
     */
	@Override
	public void writePayload( DataOutputStream blockStream_ ) throws IOException {

	    // write how many elements are in the table first
	    blockStream_.writeShort( delays.size() );
	    
	    Enumeration keys = delays.keys();
	    while ( keys.hasMoreElements() ) {
	        Integer key = (Integer)keys.nextElement();
	        Integer data = (Integer)delays.get( key );
	        
	        // Keys and delays are narrowed to 16 bits; values outside the short range wrap.
	        blockStream_.writeShort( key.shortValue() );
	        blockStream_.writeShort( data.shortValue() );
	    }
	}
}

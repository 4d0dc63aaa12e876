package com.dalvivik.pma.gpio;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

/**
 * Basic configuration block in a GPIO script.
 * <P>Listen for changes to this block by adding yourself as a listener.
 */
public abstract class AbstractGpioBlock extends AbstractGpioEntity {
	/** Event fired when block's content changes. */
	public static final String OPTIONS_CHANGED_EVENT = "OPTIONS_CHANGED";
	/** Event fired when the block's activation level changes. */
	public static final String LEVEL_CHANGED_EVENT = "LEVEL_CHANGED";
	/**
	 * Listeners are kept in order with no duplicates, and each one is notified in the order it was
	 * added.
	 */
	private Vector listeners = new Vector();

	/* Shared block instance; for block ID 2 it reads the manager's active mode. */
	public final static AbstractGpioBlock NOOP_BLOCK = new AbstractGpioBlock() {
		// The shared NOOP_BLOCK reads an int body only for block id 2 and ignores every other id.
		public void readBody( DataInputStream in ) throws IOException {
			// With no manager attached, the body is left unread.
			if ( manager == null ) {
				return;
			}
			switch ( id ) {
				case 2:
					manager.setActiveMode( in.readInt() );
					break;
				default:
					break;
			}
		}

		public void writeBody( DataOutputStream out ) throws IOException { }
	};

	protected byte[] rawData = null;
	protected int dataLength = 0;
	protected int loadedFlags = 0;

	/**
	 * Default constructor.
	 */
	public AbstractGpioBlock() {
	}

	/**
	 * Constructor.
	 * @param mgr   The manager this block belongs to.
	 */
	public AbstractGpioBlock( GpioManager mgr ) {
		manager = mgr;
		addListener( mgr );
	}

	/**
	 * Sets the entity's delay; notifies listeners when the level changes.
	 * @param value   Value to set.
	 */
	public void setDelay( int value ) {
		int oldLevel = getLevel();
		super.setDelay( value );
		int newLevel = getLevel();
		if( oldLevel != newLevel ) {
			// Listeners hear about a delay change only when the derived level actually changes.
			fireChange( LEVEL_CHANGED_EVENT, new Integer(oldLevel), new Integer(newLevel) );
		}
	}

	/**
	 * Sets additional block option flags.
	 * @param state   Setting to place the flag(s) indicated by <code>mask</code>.
	 * @param mask    Bit mask indicating which of the state's bits to set (only the low 16 bits are used).
	 */
	public void setFlag2( boolean state, int mask ) {
		int oldFlags = getOptionBits();
		// Only the low 16 bits of the mask reach the superclass; higher bits such as 0x00070000
		// are dropped.
		super.setFlag2( state, mask & 0xFFFF );
		int newFlags = getOptionBits();
		if( oldFlags != newFlags ) {
			fireChange( OPTIONS_CHANGED_EVENT, new Integer(oldFlags), new Integer(newFlags) );
		}
	}

	public int getMaxId() {
		return 0x8002;
	}
	
	/*
	 * @see com.dalvivik.pma.gpio.AbstractGpioEntity#getEntityType()
	 */
	public String getEntityType() {
		return "Block";
	}

	/**
	 * Adds a listener for property changes inside this block.
	 * @param l   The object to add as a <code>PropertyChangeListener</code>.
	 */
	public void addListener( java.beans.PropertyChangeListener l ) {
		if( !listeners.contains( l ) ) {
			listeners.addElement( l );
		}
	}

	/**
	 * Removes a specific listener from this block.
	 * @param l   The object to remove from the list of <code>PropertyChangeListeners</code>.
	 */
	public void removeListener( java.beans.PropertyChangeListener l ) {
		listeners.removeElement( l );
	}

	/* Notifies all registered listeners of changes to this block. */
	protected void fireChangeWithId( String propertyName, Object oldValue, Object newValue, Object id ) {
		int count = listeners.size();
		// With no listeners, no event object is created.
		if( count <= 0 ) {
			return;
		}
		PropertyChangeEvent evt = new PropertyChangeEvent( this, propertyName, oldValue, newValue );
		evt.setPropagationId( id );

		// The count is taken before the loop, so listeners added during notification are not
		// called for this event.
		for( int i = 0; i < count; i++ ) {
			((java.beans.PropertyChangeListener)listeners.elementAt( i )).propertyChange( evt );
		}
	}

	/* Notifies all registered listeners of changes to this block. */
	protected void fireChange( String propertyName, Object oldValue, Object newValue ) {
		fireChangeWithId( propertyName, oldValue, newValue, null );
	}

	/**
	 * Resets all values to their defaults.
	 */
	public void reset() { }

	/**
	 * Reads a entity from an input stream.
	 * @param in   The input stream to read from.
	 * @throws IOException  when I/O error occurs.
	 */
	public GpioEntity read( DataInputStream in ) throws IOException {
		DataInputStream blockIn = null;
		GpioBlock entity = null;

		// The id is read as an unsigned 16-bit value.
		id = in.readShort() & 0x0000FFFF;
		// Block id 0 has no length prefix, so its body is read straight from the outer stream.
		if ( id == 0 ) {
			entity = ( manager != null ) ? manager.getEntity( id ) : null;
			blockIn = in;
		} else {
			dataLength = in.readInt();
			rawData = readBlockData( in, dataLength );
			// Without a manager the raw bytes are still consumed so the stream position stays
			// correct.
			if ( manager != null ) {
					ByteArrayInputStream blockData = new ByteArrayInputStream( rawData );
					blockIn = new DataInputStream( blockData );
					entity = manager.getEntity( id );
			}
		}

		if ( entity != null ) {
			entity.readProperties( blockIn );
		} else {
			// An unknown block is marked with id 0xFFFF and returned as this object, with its raw
			// data kept.
			id = 0x0000FFFF;  // Unused block type
		}

		return ( entity == null ) ? this : entity;
	}

	/* Reads a block body of the given length, growing the buffer as data arrives. */
	private static byte[] readBlockData( DataInputStream in, int length ) throws IOException {
		if ( length < 0 ) {
			throw new IOException( "Invalid block length: " + length );
		}
		// The initial buffer is capped at 8192 bytes so a huge declared length does not allocate
		// up front.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream( Math.min( length, 8192 ) );
		byte[] chunk = new byte[Math.min( length, 8192 )];
		int remaining = length;
		while ( remaining > 0 ) {
			int n = in.read( chunk, 0, Math.min( remaining, chunk.length ) );
			// A stream that ends before the declared length fails instead of returning short data.
			if ( n < 0 ) {
				throw new EOFException();
			}
			buffer.write( chunk, 0, n );
			remaining -= n;
		}
		return buffer.toByteArray();
	}

	/**
	 * Write a block to an output stream.
	 * @throws IOException  when I/O error occurs.
	 */
	public void write( DataOutputStream out ) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream blockOut = new DataOutputStream( bytes );

		writeBody( blockOut );

		byte[] b = bytes.toByteArray();
		// An empty body writes nothing at all, with no id and no length, so blocks left at default
		// values drop out of the stream.
		if( b.length > 0 ) {
			out.writeShort( id );
			out.writeInt( b.length );
			out.write( b );
		}
	}

	/**
	 * Reads the block content from a stream.
	 * @param in   The input stream to read from.
	 * @throws IOException  when I/O error occurs.
	 */
	public abstract void readBody( DataInputStream in ) throws IOException;
	/**
	 * Writes the block content to a stream.
	 * @param out   The output stream to write to.
	 * @throws IOException  when I/O error occurs.
	 */
	public abstract void writeBody( DataOutputStream out ) throws IOException;
}

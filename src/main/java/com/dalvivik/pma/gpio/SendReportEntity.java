package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Action entity that sends a report.
 */
public class SendReportEntity extends FlaggedAction {

	/**
	 * MODE_DEFAULT shares the value 0 with DEST_LCD_LINE_1.
	 */
	public static final int DEST_LCD_LINE_1 = 0, MODE_DEFAULT = 0;
	public static final int DEST_LCD_LINE_2 = 1;
	public static final int DEST_SERIAL = 2;
	public static final int DEST_PARALLEL = 3;
	public static final int DEST_ETHERNET_DEBUG = 4;
	public static final int DEST_ETHERNET_ADAPTER = 5;

	/**
	 * This has the same value as DEST_ETHERNET_ADAPTER.
	 */
	public static final int DEST_ETHERNET_ADAPTER_STATUS = 5;

	public static final int CHANNEL_BACK = 0;
	public static final int CHANNEL_STATUS = 1;

	private int sourceId = -1;
	private int destination = DEST_LCD_LINE_1;
	/**
	 * For LCD destinations this holds milliseconds; for Ethernet destinations it holds a CHANNEL_
	 * index.
	 */
	private long timeout = 10;

	/** Names of several kinds of destinations. */
	public static final String[] DESTINATION_NAMES = {
		"LCD Line 1", "LCD Line 2", "Serial", "Parallel",
		"Ethernet Debug", "Ethernet Adapter"
	};

	public static final String[] CHANNEL_NAMES = {
		"Back Channel", "Status"
	};

	/**
	 * The constructor
	 */
	public SendReportEntity() {
		super( "Send Report", 0x502 );
		defineEntity = 0x0002;
	}

	/**
	 * @return Returns the sourceId.
	 */
	public int getSourceId() {
		return sourceId;
	}

	/**
	 * @param sourceId The sourceId to set.
	 */
	public void setSourceId( int sourceId ) {
		this.sourceId = sourceId;
	}

	/**
	 * @return Returns the destination.
	 */
	public int getDestination() {
		return destination;
	}

	/**
	 * @param destination The destination to set.
	 */
	public void setDestination( int destination ) {
		this.destination = destination;
	}

	/**
	 * @return The time (ms) for LCD destinations, or the channel for Ethernet destinations.
	 */
	public Object getTimeout() {
		return new Long( timeout );
	}

	/**
	 * @param value   The value to set; ignored unless it is a number.
	 */
	public void setTimeout( Object value ) {
		if( value instanceof Number ) {
			timeout = ((Number)value).longValue();
		}
	}

	/** 
	 * @return Information about this action's function.
	 */
	public String getInfo() {
		GpioBaseEntity source = GpioProperties.getEntity( sourceId, 2 );

		// The source is concatenated as an object, so an entity that is not found shows as "null".
		return "Send \u0100" + source + "\u0100" +
			" to " + "\u0100" + DESTINATION_NAMES[destination] + "\u0100" +
			describeTarget();
	}

	private String describeTarget() {
		switch( destination ) {
			case DEST_LCD_LINE_1:
			case DEST_LCD_LINE_2:
				// A timeout of 0 means infinite; otherwise it shows whole seconds, for example
				// 2500 shows as 2.
				return ", time is " + ((timeout == 0) ? "\u0104infinite\u0104"
					: ("\u0104" + (timeout / 1000) + "\u0104" + " s."));
			case DEST_ETHERNET_DEBUG:
			case DEST_ETHERNET_ADAPTER:
				// Nothing is shown if the channel is not 0 or 1.
				if( timeout < 0 || timeout >= CHANNEL_NAMES.length ) {
					return "";
				}
				return ", \u0100" + CHANNEL_NAMES[(int)timeout] + "\u0100";
			default:
				return "";
		}
	}

	/* (non-Javadoc) @see com.dalvivik.pma.gpio.AbstractGpioEntity#usesGpioEntity(int, int, javax.swing.tree.DefaultMutableTreeNode) */
	public boolean usesGpioEntity( int category, int id, DefaultMutableTreeNode parentNode ) {
		int cnt = parentNode.getChildCount();

		if( category == 2 && id == sourceId ) {
			parentNode.add( createInfoNode() );
		}
		return parentNode.getChildCount() > cnt;
	}

	/**
	 * The payload size must match the bytes written after it: two shorts plus an int, or a short,
	 * or nothing.
	 */
	private int getPayloadSize() {
		switch( destination ) {
			case DEST_LCD_LINE_1:
			case DEST_LCD_LINE_2:
				return 8;
			case DEST_ETHERNET_DEBUG:
			case DEST_ETHERNET_ADAPTER:
				return 6;
			default:
				return 4;
		}
	}
	
	/* Reads a filter entity from an input stream. */
	public GpioEntity read( DataInputStream in ) throws IOException {
		SendReportEntity filter = new SendReportEntity();
	
		filter.sourceId = in.readShort();
		// The read must branch on destination exactly as write does, or later entities are
		// misread.
		filter.destination = in.readShort();
	
		switch( filter.destination ) {
			case DEST_LCD_LINE_1:
			case DEST_LCD_LINE_2:
				filter.timeout = in.readInt();
				break;
			case DEST_ETHERNET_DEBUG:
			case DEST_ETHERNET_ADAPTER:
				filter.timeout = in.readShort();
				break;
			default:
				break;
		}
		return filter;
	}
	
	/* Writes this filter entity to an output stream. */
	public void write( DataOutputStream out ) throws IOException {
		super.write( out );
		out.writeShort( getPayloadSize() );
		out.writeShort( sourceId );
		out.writeShort( destination );

		switch( destination ) {
			case DEST_LCD_LINE_1:
			case DEST_LCD_LINE_2:
				// Masking with the int 0xFFFFFFFF leaves the long unchanged; the cast keeps the
				// low 32 bits.
				out.writeInt( (int)(timeout & 0xFFFFFFFF) );
				break;
			case DEST_ETHERNET_DEBUG:
			case DEST_ETHERNET_ADAPTER:
				out.writeShort( (int)(timeout & 0xFFFF) );
				break;
			default:
				break;
		}
	}
}

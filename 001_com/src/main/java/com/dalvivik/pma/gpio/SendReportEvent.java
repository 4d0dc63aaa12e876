package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The action that sends the result of a report operation to a destination.
 */
public class SendReportEvent extends GpioActionBase {
	//
	// class constants
	//
	public static final int LCD_LINE_1_DEST = 0;

	/**
	 * Several destination constants share values (0 and 6), so switches on destination cannot tell
	 * those pairs apart.
	 */
	public static final int BACK_CHANNEL_DEST = 0;

	public static final int LCD_LINE_2_DEST = 1;

	public static final int SERIAL_DEST = 2;

	public static final int PARALLEL_DEST = 3;

	public static final int ETHERNET_DEBUG_DEST = 4;

	public static final int ETHERNET_ADAPTER_DEST = 5;

	public static final int UCP_OUT_DEST = 6;

	public static final int UCP_OUT_ALT_DEST = 6;

	public static final int CHANNEL_BACK = 0;

	public static final int CHANNEL_STATUS = 1;

	//
	// instance variables
	//
	private int target = -1; // which report operation to use, -1 is none

	private int destination = LCD_LINE_1_DEST; // destination for sent data

	/**
	 * For LCD destinations this is in milliseconds with 0 meaning infinite; for Ethernet
	 * destinations it indexes CHANNEL_NAMES and must be 0 or 1.
	 */
	private long timeout = 10; // display time in milliseconds, or channel index for Ethernet destinations

	public static final String[] DESTINATION_NAMES = { "LCD Line 1", "LCD Line 2", "Serial", "Parallel",
			"Ethernet Debug", "Ethernet Adapter", " UCP Out"};

	public static final String[] CHANNEL_NAMES = { "Back Channel", "Status"};

	/**
	 * Constructor
	 */
	public SendReportEvent() {
		super("Send Report", 1282);
		kind = 2;
	}

	/**
	 * @return the report operation to send out.
	 */
	public int getTarget() {
		return target;
	}

	/**
	 * Set report operation
	 */
	public void setTarget(int entityCode) {
		target = entityCode;
	}

	/**
	 * @return send destination
	 */
	public int getDestination() {
		return destination;
	}

	/**
	 * Set destination
	 */
	public void setDestination(int dest) {
		destination = dest;
	}

	/**
	 * @return Object the timeout.
	 */
	public Object getTimeout() {
		return new Long(timeout);
	}

	/**
	 * Set the timeout from a number.
	 */
	public void setTimeout(Object obj) {
		if (obj instanceof Number) {
			timeout = ((Number) obj).longValue();
		}
	}

	/**
	 * Prose description of the entity
	 */
	@Override
	public String toDisplayString() {
		GpioEntity2 ge2 = properties.findEntity(target, 2);
		return "Send \u0100" + ge2 + '\u0100' + " to " + '\u0100'
				+ DESTINATION_NAMES[destination] + '\u0100' + formatTimeout();
	}

	private String formatTimeout() {
		String ret;
		switch (destination) {
		case LCD_LINE_1_DEST:
		case LCD_LINE_2_DEST:
			ret = ", time is "
					+ (timeout == 0 ? "\u0104infinite\u0104"
							: "\u0104" + (timeout / 1000) + '\u0104' + " s.");
			break;

		case ETHERNET_DEBUG_DEST:
		case ETHERNET_ADAPTER_DEST:
			ret = ", \u0100" + (timeout >= 0 && timeout < CHANNEL_NAMES.length ? CHANNEL_NAMES[(int) timeout]
					: String.valueOf(timeout)) + '\u0100';
			break;

		default:
			ret = "";
			break;
		}

		return ret;
	}

	/**
	 * Add to supplied tree node all children when uses given GPIO entity.
	 */
	@Override
	public boolean usesGpioEntity(int entityType, int entityCode, DefaultMutableTreeNode theNode) {
		int nNumChildren = theNode.getChildCount();

		if (entityType == 2 && entityCode == target) {
			theNode.add(createNode());
		}

		return theNode.getChildCount() > nNumChildren;
	}

	/**
	 * Bytes after the size field: two shorts for target and destination, plus 4 for an int timeout
	 * or 2 for a short channel. The LCD case reports 8 and Ethernet 6; all others 4.
	 */
	private int getPayloadSize() {
		int ret;
		switch (destination) {
		case LCD_LINE_1_DEST:
		case LCD_LINE_2_DEST:
			ret = 8;
			break;

		case ETHERNET_DEBUG_DEST:
		case ETHERNET_ADAPTER_DEST:
			ret = 2 + 4;
			break;

		default:
			ret = 2 + 2;
			break;
		}
		return ret;
	}

	/**
	 * Read the GPIO entity: target and destination as shorts, followed by
	 * the timeout or channel for destinations that use one.
	 */
	@Override
	public GpioEntity read(DataInputStream dis) throws IOException {
		SendReportEvent sre = new SendReportEvent();
		sre.setConfig(properties);

		// get source and destination
		sre.target = dis.readShort();
		// Destination decides how many extra bytes follow, so this layout must stay in step with
		// write and getPayloadSize.
		sre.destination = dis.readShort();

		// get timeout if any
		switch (sre.destination) {
		case LCD_LINE_1_DEST:
		case LCD_LINE_2_DEST:
			sre.timeout = dis.readInt();
			break;

		case ETHERNET_DEBUG_DEST:
		case ETHERNET_ADAPTER_DEST:
			// Ethernet destinations store the channel index as a short, not the timeout.
			sre.timeout = dis.readShort();
			break;

		default:
			break;
		}

		return sre;
	}

	/**
	 * Write to stream.
	 */
	@Override
	public void write(DataOutputStream dos) throws IOException {
		super.write(dos);

		// write payload size
		dos.writeShort(getPayloadSize());

		// write source and destination
		dos.writeShort(target);
		dos.writeShort(destination);

		// write timeout if any
		switch (destination) {
		case LCD_LINE_1_DEST:
		case LCD_LINE_2_DEST:
			// Writes the low 32 bits; a timeout beyond the int range is truncated.
			dos.writeInt((int) (timeout & 0xFFFFFFFF));
			break;

		case ETHERNET_DEBUG_DEST:
		case ETHERNET_ADAPTER_DEST:
			// Only the low 16 bits are sent, matching the short read back.
			dos.writeShort((int) (timeout & 0x0000FFFF));
			break;

		default:
			break;
		}
	}

}

/*
 * Describes one GPIO event or action as a name plus an integer type code, with optional parameters
 * that depend on the type, and moves it to and from a data stream. setParameter is the single
 * place that sets type and recomputes enabled, and both constructors and read go through it. read
 * and write share one record layout: a short name length, the name bytes, an int type, a short
 * payload length, then a payload whose fields are chosen by the type. EVENT_TYPES holds prebuilt
 * named instances, and its first entry seeds the no-argument constructor.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents different types of events.
 */
public class GpioEvent extends GpioItem {

	// General GPIO event actions
	public static final int DISABLE_EVENTS			= 0x0001;
	public static final int ENABLE_EVENTS			= 0x0002;
	public static final int LOCK_PANEL				= 0x0010;
	public static final int UNLOCK_PANEL			= 0x0011;
	public static final int NONE_FP_EVENTS			= 0x0f0;
	
	public static final int DEFAULT_INPUT_STATE 	= 0x100;

	// GPIO output actions
	public static final int OUTPUT_OPTO				= 0x0101;
	public static final int OUTPUT_RELAY			= 0x0102;
	public static final int OUTPUT_MAX				= 0x0103;

	// Printer Status events
	public static final int PRINTER_OFFLINE			= 0x0200;
	public static final int PRINTER_ONLINE			= 0x0201;
	public static final int ON_OFFLINE_SWITCH		= 0x0202;       // toggle btw online & offline

	// Data and engine controller events
	public static final int FORM_FEED			= 0x0203;
	public static final int REPRINT_LAST_LABEL		= 0x0204;
	public static final int START_PRINTING			= 0x0205;
	public static final int PAUSE_PRINTING			= 0x0206;
	public static final int MOVE_PAPER				= 0x0207;
	public static final int CLEAR_BUFFER			= 0x0208;
	public static final int PRINT_NEXT_LABEL 		= 0x0209;

	// Printer host events
	public static final int REPLY_TO_HOST			= 0x0300;

	/**
	 * The dash-prefixed entries use type 0xf0000000, which is negative as an int, so setParameter
	 * leaves them with enabled false.
	 */
	public static GpioEvent[] EVENT_TYPES = {
        new GpioEvent("Output Opto-coupler", OUTPUT_OPTO),
        new GpioEvent("Output Relay", OUTPUT_RELAY),

        new GpioEvent(" -  Printer Status", 0xf0000000),
        new GpioEvent("Printer Online", PRINTER_ONLINE),
        new GpioEvent("Printer Offline", PRINTER_OFFLINE),  
        new GpioEvent("On/Offline Switch", ON_OFFLINE_SWITCH),

        new GpioEvent(" -  Data Controller", 0xf0000000),
        new GpioEvent("Clear Buffer", CLEAR_BUFFER),

        new GpioEvent(" -  Engine Controller", 0xf0000000),
        new GpioEvent("Pause Printing", PAUSE_PRINTING),
        new GpioEvent("Start Printing", START_PRINTING),
        new GpioEvent("Print Next Label", PRINT_NEXT_LABEL),
        new GpioEvent("Reprint Last Printed Label", REPRINT_LAST_LABEL),
        new GpioEvent("Form Feed", FORM_FEED),
        new GpioEvent("Move Paper", MOVE_PAPER),

        new GpioEvent(" -  Panel", 0xf0000000),
        new GpioEvent("Lock Panel", LOCK_PANEL),
        new GpioEvent("Unlock Panel", UNLOCK_PANEL),
        new GpioEvent("None (FP Events Only)", NONE_FP_EVENTS),

        new GpioEvent(" -  General", 0xf0000000),
        new GpioEvent("Disable GPIO Events", DISABLE_EVENTS),
        new GpioEvent("Enable GPIO Events", ENABLE_EVENTS),

        new GpioEvent("Reply to Host", REPLY_TO_HOST),

	};

	/**
	 * Pulse length for the output types; getParameterDescription prints it in milliseconds, and
	 * only when number is 2 or more. interfaceIndex starts at 3 and indexes INTERFACE_NAMES;
	 * replyText stays null until a REPLY_TO_HOST record is read.
	 */
	public int     duration     = 250;
	public int     interfaceIndex = 3;
	public byte[]  replyText      = null;

	public static final int UNSET = 0;
	public static final int BACKWARD_TOF 	= 4001;
	public static final int FORWARD_LIMIT 	= 2000;
	public static final int UNITS_PER_INCH 	= 100;
	int tofOffset = 0;	//** in units of 1/100 inch
	//offsets: = 4001   - backward to TOF
	//         > 2000    - backward for offset - 2000
	//         <= 2000   - forward for offset
	//         = 0       - forward to TOF

	int inputState = UNSET;

	/**
	 * Copies the name and type of the first EVENT_TYPES entry, so a new event starts as the
	 * opto-coupler output.
	 */
	public GpioEvent() {
		this(EVENT_TYPES[0].getName(), EVENT_TYPES[0].getType());
	}

	public GpioEvent(String name, int type) {
		this.name = name;
		setParameter(type);
	}

	public int getType() {
		return type;
	}

	public void setParameter(int type) {
		this.type = type;
		// enabled is true exactly for types 0x100, 0x101, 0x102, 0x207 and 0x300, the same types
		// that write gives a non-empty payload. For example, OUTPUT_MAX 0x103 fails the upper
		// bound and LOCK_PANEL 0x10 fails the lower one.
		enabled   = (type >= DEFAULT_INPUT_STATE && type < OUTPUT_MAX) || type == REPLY_TO_HOST || type == DEFAULT_INPUT_STATE || type == MOVE_PAPER;
	}

	public String getName() {
		return new String(name);
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void read(DataInputStream stream) throws IOException {
		// A name length of zero or less keeps the current name, so a record with an empty name
		// leaves the constructor's name in place.
		short length = stream.readShort();
		if (length > 0) {
			byte[] ba = new byte[length];
			stream.read(ba);
			name = new String(ba);
		}
		// The type must be set before the payload is read, because the switch below picks the
		// payload layout from it.
		setParameter(stream.readInt());
		length = stream.readShort();
		if (length > 0) {
			switch (type) {
			case DEFAULT_INPUT_STATE:
				inputState = stream.readByte();
				break;
			case OUTPUT_OPTO:
			case OUTPUT_RELAY:
				relayNumber     = stream.readByte();
				number		= stream.readByte();
				duration  = stream.readInt();
				break;
			case REPLY_TO_HOST:
				// The payload length includes the 2-byte interface index, so the text is length
				// minus 2 bytes; with a payload length of 7, five text bytes follow the short.
				replyText = new byte[length - 2];
				interfaceIndex  = stream.readShort();
				stream.read(replyText);
				break;
			case MOVE_PAPER:
				tofOffset = stream.readShort();
				break;
			}
		}
	}

	public void write(DataOutputStream stream) throws IOException {
		// The name is trimmed and encoded with the platform default charset, so leading and
		// trailing spaces are not stored; " -  Printer Status" reads back as "-  Printer Status".
		byte[] ba = name.trim().getBytes();
		stream.writeShort(ba.length);
		if (ba.length > 0) {
			stream.write(ba);
		}
		stream.writeInt(type);
		// Each payload length written here is the byte count of the fields after it: 1 for the
		// input-state byte, 6 for two bytes plus an int, 2 plus the text length for a reply, 2 for
		// the paper offset, and 0 for every other type.
		switch (type) {
		case DEFAULT_INPUT_STATE:
			stream.writeShort(1);
			stream.writeByte(inputState);
			break;
		case OUTPUT_OPTO:
		case OUTPUT_RELAY:
			stream.writeShort(6);
			stream.writeByte(relayNumber);
			stream.writeByte(number);
			stream.writeInt(duration);
			break;        
		case REPLY_TO_HOST:
			stream.writeShort(2 + replyText.length);
			stream.writeShort(interfaceIndex);
			stream.write(replyText);
			break;
		case MOVE_PAPER:
			stream.writeShort(2);
			stream.writeShort(tofOffset);
			break;
		default:
			stream.writeShort(0);
		}
	}

	public String getDisplayName() {
		String name = this.name;
		if (type == OUTPUT_OPTO || type == OUTPUT_RELAY) {
			// relayNumber is shown one-based, so relayNumber 0 on an Output Relay event displays
			// as "Output Relay (1)".
			name = name + " (" + (relayNumber + 1) + ")";
		}
		return name;
	}

	public String getParameterDescription() {
		String result = "";
		switch (type) {
		case OUTPUT_OPTO:
		case OUTPUT_RELAY:
			// number indexes ACTION_NAMES. The duration is appended only when number is 2 or more;
			// for example, number 2 with duration 250 adds " - duration: 250 (ms).".
			result = ACTION_NAMES[number];
			if (number >= 2) {
				result = result + " - duration: " + duration + " (ms).";
			}
			break;
		case REPLY_TO_HOST:
			result = new String(replyText) + " -> " + INTERFACE_NAMES[interfaceIndex] + " interface.";
			break;
		case MOVE_PAPER:
			// The tests run in this order because 4001 is above FORWARD_LIMIT and would otherwise
			// read as backward 2001. A tofOffset of 2150 reaches the last branch and reads
			// "Backward - 150/100 inch", while 150 reads "Forward - 150/100 inch".
			if (tofOffset == 0) {
				result = "Forward to TOF";
			} else if (tofOffset == BACKWARD_TOF) {
				result = "Backward to TOF";
			} else if (tofOffset <= FORWARD_LIMIT) {
				result = "Forward - " +tofOffset + "/100 inch";
			} else {
				result = "Backward - " + (tofOffset - FORWARD_LIMIT) + "/100 inch";
			}
			break;
		default:
			result = "Not Applicable";
		}
		return result;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		// Two events are equal when their types match, whatever their names or parameters, so a
		// list lookup by equals matches on type alone.
		return (obj instanceof GpioEvent && (obj == this || ((GpioEvent)obj).type == type));
	}

	@Override
	public Object clone() {
		GpioEvent result;
		try {
			// super.clone copies the fields, and the name then gets its own String. A
			// CloneNotSupportedException makes this return null instead of throwing.
			result = (GpioEvent)super.clone();
			result.name = new String(name);
		} catch (CloneNotSupportedException e) {
			result = null;
		}
		return result;
	}
}

/*
 * Models one GPIO event together with its type-specific parameter block in the binary stream.
 * readFrom and writeTo share one layout: a length-prefixed name, an int type, and then a
 * length-prefixed block. That block holds a state byte, a relay/mode/duration triple, an interface
 * plus reply bytes, or a move distance. EVENTS lists the selectable event templates, and the
 * no-argument constructor copies the first one. getDisplayName and getDescription2 turn the
 * decoded fields into text.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * GPIO event.
 */
public class GpioEvent extends GpioItem
{
	public static final int INPUT_STATE_TYPE = 0x100;
	public static final int OUTPUT_OPTO_TYPE = 0x101;
	public static final int OUTPUT_RELAY_TYPE = 0x102;
	/**
	 * Equals 0x103, so the strict less-than test in setParameter enables types up to 0x102.
	 */
	public static final int OUTPUT_MAX_TYPE = INPUT_STATE_TYPE + 3; // first type after the output types

	public static final int PRINTER_OFFLINE = 0x200;
	public static final int PRINTER_ONLINE = 0x201;
	public static final int ONLINE_SWITCH = 0x202;
	public static final int FORM_FEED = 0x203;
	public static final int REPRINT_LAST_PAGE = 0x204;
	public static final int START_PRINTING = 0x205;
	public static final int PAUSE_PRINTING = 0x206;
	public static final int MOVE_PAPER = 0x207;
	public static final int CLEAR_BUFFER = 0x208;
	public static final int REPLY_TO_HOST = 0x300;

	/**
	 * A shared, mutable static table; EVENTS[0] supplies the default for new events, so its
	 * position matters.
	 */
	public static GpioEvent[] EVENTS = {
		new GpioEvent("Output Opto-coupler", OUTPUT_OPTO_TYPE),
		new GpioEvent("Output Relay", OUTPUT_RELAY_TYPE),
		new GpioEvent("Printer Offline", PRINTER_OFFLINE),
		new GpioEvent("Printer Online", PRINTER_ONLINE),
		new GpioEvent("On/Offline Switch", ONLINE_SWITCH),
		new GpioEvent("Form Feed", FORM_FEED),
		new GpioEvent("Reprint Last Page", REPRINT_LAST_PAGE),
		new GpioEvent("Start Printing", START_PRINTING),
		new GpioEvent("Pause Printing", PAUSE_PRINTING),
		new GpioEvent("Move Paper", MOVE_PAPER),
		new GpioEvent("Clear Buffer", CLEAR_BUFFER),
		new GpioEvent("Reply to Host", REPLY_TO_HOST)
	};

	/**
	 * Stored as a 4-byte int in the output parameter block; getDescription2 shows it only for mode
	 * 2 and above.
	 */
	public int duration = 250; // in msec
	public int interfaceId = 3;
	public byte[] replyBytes = null;

	/**
	 * moveDistance encoding: 0 is forward to TOF, 4001 is backward to TOF, 1..2000 is forward in
	 * hundredths of an inch, and values above 2000 go backward by value - 2000.
	 */
	public static final int NO_EVENT = 0;
	public static final int BACKWARD_TO_TOF = 4001;
	public static final int FORWARD_LIMIT = 2000; // larger distances move backward
	public static final int INCH_DIVISOR = 100;

	int moveDistance = NO_EVENT;
	int stateByte = 0;

	public GpioEvent()
	{
		// Takes only the name and type of the "Output Opto-coupler" template; all parameter fields
		// keep their defaults.
		this(EVENTS[0].getDescription(), EVENTS[0].getType());
	}

	public GpioEvent(String description, int type)
	{
		this.description = description;
		setParameter(type);
	}

	public int getType()
	{
		return type;
	}

	public void setParameter(int type)
	{
		this.type = type;
		// Example: 0x101 and 0x207 are enabled, while 0x203 is not.
		enabled = (type < OUTPUT_MAX_TYPE || type == REPLY_TO_HOST || type == INPUT_STATE_TYPE || type == MOVE_PAPER);
	}

	public String getDescription()
	{
		return new String(description);
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void readFrom(DataInputStream input) throws IOException
	{
		int length = input.readShort(); // event name length

		if (length > 0)
		{
			byte[] s = new byte[length];
			input.read(s);

			description = new String(s);
		}

		type = input.readInt(); // event type

		// A parameter length of zero leaves enabled and every parameter field as it was.
		length = input.readShort(); // parameter length

		if (length > 0) // parameters
		{
			// Any non-empty parameter block enables the event, even for types that setParameter
			// would disable.
			enabled = true;

			switch (type)
			{
				case INPUT_STATE_TYPE:
					stateByte = input.readByte();
				break;

				case OUTPUT_OPTO_TYPE:
				case OUTPUT_RELAY_TYPE:
					relayNumber = input.readByte();
					mode = input.readByte();
					duration = input.readInt();
				break;

				case REPLY_TO_HOST:
					// The length counts the 2-byte interface id plus the reply; for example,
					// length 7 leaves 5 reply bytes.
					replyBytes = new byte[length - 2];
					interfaceId = input.readShort(); // interface
					input.read(replyBytes);
				break;

				case MOVE_PAPER:
					moveDistance = input.readShort(); // move distance
				break;
			}
		}
	}

	public void writeTo(DataOutputStream output) throws IOException
	{
		byte[] s = description.trim().getBytes();
		output.writeShort(s.length); // event name length

		if (s.length > 0)
		{
			output.write(s); // event name
		}

		output.writeInt(type); // event type

		// Each declared length matches what readFrom consumes; for example, the output types use 6
		// = 1 + 1 + 4 bytes.
		switch (type)
		{
			case INPUT_STATE_TYPE:
				output.writeShort(1); // event parameter length
				output.writeByte(stateByte);
			break;

			case OUTPUT_OPTO_TYPE:
			case OUTPUT_RELAY_TYPE:
				output.writeShort(6); // event parameter length
				output.writeByte(relayNumber);
				output.writeByte(mode);
				output.writeInt(duration);
			break;

			case REPLY_TO_HOST:
				output.writeShort(2 + replyBytes.length); // event parameter length
				output.writeShort(interfaceId);
				output.write(replyBytes);
			break;

			case MOVE_PAPER:
				output.writeShort(2); // event parameter length
				output.writeShort(moveDistance); // move distance
			break;

			default:
				// Other types write an empty block, so readFrom leaves their fields untouched on
				// the way back.
				output.writeShort(0);
		}
	}

	/**
	 * Returns the event name, with the output number for outputs.
	 */
	public String getDisplayName()
	{
		String name = description;

		if (type == OUTPUT_OPTO_TYPE || type == OUTPUT_RELAY_TYPE)
		{
			// The relay is shown 1-based, so relayNumber 0 reads as "(1)".
			name += (" (" + (relayNumber + 1) + ")");
		}

		return name;
	}

	/**
	 * Returns a display text for the event parameters.
	 */
	public String getDescription2()
	{
		String msg = "";

		switch (type)
		{
			default:
				msg = "Not Applicable";
			break;

			case OUTPUT_OPTO_TYPE:
			case OUTPUT_RELAY_TYPE:
				// mode is used directly as an index into ACTION_NAMES; modes 2 and above also show
				// the duration.
				msg = ACTION_NAMES[mode];

				if (mode >= 2)
				{
					msg += (" - duration: " + duration + " (ms).");
				}
			break;

			case REPLY_TO_HOST:
				// interfaceId is used directly as an index into INTERFACE_NAMES.
				msg = new String(replyBytes) + " -> " + INTERFACE_NAMES[interfaceId] + " interface.";
			break;

			case MOVE_PAPER:
				// Example: 150 gives "Forward - 150/100 inch" and 2150 gives "Backward - 150/100
				// inch".
				if (moveDistance == NO_EVENT)
				{
					msg = "Forward to TOF";

				} else if (moveDistance == BACKWARD_TO_TOF)
				{
					msg = "Backward to TOF";

				} else if (moveDistance <= FORWARD_LIMIT)
				{
					msg = "Forward - " + moveDistance + "/" + INCH_DIVISOR + " inch";

				} else {

					msg = "Backward - " + (moveDistance - FORWARD_LIMIT) + "/" + INCH_DIVISOR + " inch";
				}
			break;
		}

		return msg;
	}

	public String toString()
	{
		return description;
	}

	public boolean equals(Object obj)
	{
		// Equality depends on type only, so two relay outputs with different numbers compare
		// equal.
		return (obj instanceof GpioEvent) ? (obj == this || ((GpioEvent)obj).type == type) : false;
	}

	public Object clone()
	{
		GpioItem ge;

		try
		{
			// The field-by-field copy shares replyBytes with the original; only description is
			// copied into a new String.
			ge = (GpioEvent)super.clone();
			ge.description = new String(description);

		} catch (CloneNotSupportedException e) {

			ge = null;
		}

		return ge;
	}
}

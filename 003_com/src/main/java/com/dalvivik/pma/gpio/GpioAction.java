/*
 * Models one GPIO action and converts it between the single int code used in the binary stream and
 * the decoded fields type, relayNumber, mode, anyEvent, setOrCleared and eventCode. readFrom reads
 * a length-prefixed name and an int code. It folds input-state codes into INPUT_STATE plus a relay
 * and a mode, and folds specific status codes into a group type plus eventCode. writeTo packs the
 * same fields back into one int, and getDescription3 builds display text from them. Equality
 * depends on type alone.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * GPIO action.
 */
public class GpioAction extends GpioItem
{
	/**
	 * Base of the input-state codes, which are 0x100 + relay + 8 * mode and so stay below
	 * EVENT_PRINTER_OFFLINE.
	 */
	public static final int INPUT_STATE = 0x100;

	// ---------------------------------------
	// Input events.
	// ---------------------------------------
	public static final int EVENT_PRINTER_OFFLINE = 0x200;
	public static final int EVENT_PRINTER_OFFLINE_ALT = EVENT_PRINTER_OFFLINE;
	public static final int EVENT_PRINTER_ONLINE = 0x201;
	public static final int EVENT_ONLINE_SWITCH = 0x202;
	public static final int EVENT_FORM_FEED = 0x203;
	public static final int EVENT_REPRINT_LAST_PAGE = 0x204;
	public static final int EVENT_START_PRINTING = 0x205;
	public static final int EVENT_PAUSE_PRINTING = 0x206;
	public static final int EVENT_MOVE_PAPER = 0x207;
	public static final int EVENT_CLEAR_BUFFER = 0x208;
	public static final int EVENT_UNUSED_521 = 0x209;
	public static final int EVENT_UNUSED_522 = 0x20A;

	// ---------------------------------------
	// Printer status events, set and cleared.
	// ---------------------------------------
	public static final int PAPER_OUT_SET = 0x301;
	/**
	 * Each cleared code is its set code + 0x20; readFrom treats any code below PAPER_OUT_CLEARED
	 * as a set event.
	 */
	public static final int PAPER_OUT_CLEARED = 0x321;
	public static final int RIBBON_OUT_SET = 0x302;
	public static final int RIBBON_OUT_CLEARED = 0x322;
	public static final int UNUSED_775 = 0x307;
	public static final int UNUSED_807 = 0x327;

	/**
	 * The same 0x20 distance separates the set and cleared codes for paper jam and ribbon low.
	 */
	public static final int PAPER_JAM_SET = 0x312;
	public static final int PAPER_JAM_CLEARED = 0x332;
	public static final int RIBBON_LOW_SET = 0x31D;
	public static final int RIBBON_LOW_CLEARED = 0x33D;

	// ---------------------------------------
	// Events based on group status, either warning or error.
	// ---------------------------------------
	public static final int ANY_OUTPUT_SET_OR_CLEARED = 0x350;
	public static final int ANY_OUTPUT_ALT = 0x351;
	public static final int ANY_OUTPUT_CLEARED = 0x352;
	public static final int ANY_INPUT_ALT = 0x353;

	// ---------------------------------------
	// Action Data.
	// ---------------------------------------
	public boolean anyEvent = true;
	public boolean setOrCleared = true;
	public int eventCode = 0;

	public GpioAction()
	{
	}

	/**
	 * setParameter overwrites both type and enabled, so it runs after description is set.
	 */
	public GpioAction(String description, int type)
	{
		this.description = description;
		setParameter(type);
	}

	public void setParameter(int type)
	{
		this.type = type;

		// Only these three types are enabled; for example 0x205 gives enabled = false.
		switch (type)
		{
			case INPUT_STATE:
			case ANY_OUTPUT_CLEARED:
			case ANY_OUTPUT_SET_OR_CLEARED:
				enabled = true;
			break;

			default:
				enabled = false;
		}
	}

	public void readFrom(DataInputStream input) throws IOException
	{
		// readShort is signed; a length of zero or less skips the name and keeps the current
		// description.
		int length = input.readShort(); // event name length

		if (length > 0)
		{
			byte[] s = new byte[length];
			input.readFully(s);

			description = new String(s);
		}

		type = input.readInt(); // action type

		// Example: 0x10B gives val 11, so relayNumber 3 and mode 1; writeTo packs this back to
		// 0x100 + 3 + 8 = 0x10B.
		if (type < EVENT_PRINTER_OFFLINE)
		{
			int val = type - INPUT_STATE;
			relayNumber = (val % 8);
			mode = (val / 8);
			type = GpioAction.INPUT_STATE;

		} else if (type > ANY_OUTPUT_SET_OR_CLEARED)
		{
			// Codes above 0x350 keep their read type; only 0x351 and 0x353 are treated as cleared.
			anyEvent = true;
			setOrCleared = !(type == ANY_OUTPUT_ALT || type == ANY_INPUT_ALT);

		} else {

			// Code 0x350 itself and codes such as 0x205 match no case and are left as read.
			switch (type)
			{
				case PAPER_OUT_SET:
				case RIBBON_OUT_SET:
				case PAPER_JAM_SET:
				case PAPER_OUT_CLEARED:
				case RIBBON_OUT_CLEARED:
				case PAPER_JAM_CLEARED:
					anyEvent = false;
					// Example: 0x312 is below 0x321, so it is a set event; 0x332 is cleared.
					// Changing type to 0x350 routes writeTo to the eventCode branch.
					setOrCleared = (type < PAPER_OUT_CLEARED);
					eventCode = type;
					type = ANY_OUTPUT_SET_OR_CLEARED;
				break;

				case RIBBON_LOW_SET:
				case RIBBON_LOW_CLEARED:
					anyEvent = false;
					// 0x31D is below 0x33D, so it is set; ribbon low is moved into the
					// ANY_OUTPUT_CLEARED group instead of ANY_OUTPUT_SET_OR_CLEARED.
					setOrCleared = (type < RIBBON_LOW_CLEARED);
					eventCode = type;
					type = ANY_OUTPUT_CLEARED;
				break;
			}
		}
	}

	public void writeTo(DataOutputStream output) throws IOException
	{
		// The name is trimmed and encoded with the platform default charset, the same charset
		// readFrom uses to decode it.
		byte[] s = description.trim().getBytes();
		output.writeShort(s.length); // event name length

		if (s.length > 0)
		{
			output.write(s); // event name
		}

		// Convert type to appropriate action value.
		switch (type)
		{
			case GpioAction.INPUT_STATE:
				// Reverses readFrom; for example relay 3 in mode 1 writes 0x10B.
				output.writeInt(INPUT_STATE + relayNumber + (mode * 8));
			break;

			case GpioAction.ANY_OUTPUT_SET_OR_CLEARED:
			case GpioAction.ANY_OUTPUT_CLEARED:

				if (anyEvent)
				{
				   // the cleared variant follows the set one
				   output.writeInt((setOrCleared) ? type: type + 1);

				} else {

				   // eventCode already carries set or cleared, so setOrCleared is not used here.
				   output.writeInt(eventCode);
				}
			break;

			default:
				// Every other type is written unchanged.
				output.writeInt(type);
		}
	}

	public String toString()
	{
		return description;
	}

	/**
	 * Returns a display description for the action.
	 */
	public String getDescription3()
	{
		String msg = description;

		// Input state
		if (type < EVENT_PRINTER_OFFLINE)
		{
			// The relay is shown 1-based, and mode 1 reads as active while any other mode reads as
			// inactive.
			msg += " (" + (relayNumber + 1) + ")"
				+ " - " + ((mode == 1) ? resources.getText("active") : resources.getText("inactive"));

		// error and warning actions
		} else if (type >= ANY_OUTPUT_SET_OR_CLEARED)
		{
			// This block covers group types; specific events were folded into 0x350 or 0x352 by
			// readFrom.
			if (anyEvent)
			{
				msg += " - Any " + ((setOrCleared) ? " set." : " cleared.");

			} else {

				// An eventCode that is not listed leaves the text as the bare description.
				switch (eventCode)
				{
					case PAPER_OUT_SET: msg += " - Paper out set."; break;
					case RIBBON_OUT_SET: msg += " - Ribbon out set."; break;
					case PAPER_JAM_SET: msg += " - Paper jam set."; break;
					case PAPER_OUT_CLEARED: msg += " - Paper out cleared."; break;
					case RIBBON_OUT_CLEARED: msg += " - Ribbon out cleared."; break;
					case PAPER_JAM_CLEARED: msg += " - Paper jam cleared."; break;
					case RIBBON_LOW_SET: msg += " - Ribbon low set."; break;
					case RIBBON_LOW_CLEARED: msg += " - Ribbon low cleared."; break;
				}
			}
		}

		return msg;
	}

	public boolean equals(Object obj)
	{
		// Two INPUT_STATE actions with different relays or modes compare equal, because only type
		// is compared.
		return (obj instanceof GpioAction) ? (obj == this || ((GpioAction)obj).type == type) : false;
	}

	public Object clone()
	{
		GpioItem ga;

		try
		{
			// The field-by-field copy shares all other fields; only description gets its own
			// String. If cloning is refused, the method returns null.
			ga = (GpioAction)super.clone();
			ga.description = new String(description);

		} catch (CloneNotSupportedException e) {

			ga = null;
		}

		return ga;
	}
}

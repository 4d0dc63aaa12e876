/*
 * Describes one GPIO action, holds the catalogue of selectable actions, and converts actions to
 * and from a binary stream. The static ACTIONS table feeds filterActions, which picks entries by a
 * target mode and by a hardware property. read parses a name, an action code and a length-prefixed
 * argument block, then either fills a plain GpioAction or hands the rest of the block to a
 * subclass; write and writeArguments emit the same layout. validateEntity, getEntityName and clone
 * share uniqueId and the counter from GpioProperties, and validateEntity can rewrite id between
 * the pause/resume codes and the single-label codes.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Base class for all action types.
 */

public class GpioAction extends GpioOutput {

	public static final int ACTION_DISABLE_EVENTS = 1;
	public static final int ACTION_ENABLE_EVENTS = 2;

	public static final int ACTION_LOCK_PANEL = 16;
	public static final int ACTION_UNLOCK_PANEL = 17;
	public static final int ACTION_BEEP = 18;
	public static final int ACTION_BLINK = 19;

	public static final int ACTION_KEY_HANDLING = 240;

	/**
	 * Codes 256 to 258 form the range that setMaxId enables by itself; ACTION_OUTPUT_END is the
	 * exclusive upper bound of that range and has no entry in ACTIONS.
	 */
	public static final int ACTION_OPTO_STATE = 0x100;
	public static final int ACTION_OUTPUT_OPTO_COUPLER = 257;
	public static final int ACTION_OUTPUT_RELAY = 258;
	public static final int ACTION_OUTPUT_END = 259;

	public static final int ACTION_PRINTER_OFFLINE = 512;
	public static final int ACTION_PRINTER_ONLINE = 513;
	public static final int ACTION_ONOFF_SWITCH = 514;
	public static final int ACTION_FORM_FEED = 515;
	public static final int ACTION_REPRINT_LAST = 516;
	public static final int ACTION_RESUME_PRINTING = 517;
	public static final int ACTION_PAUSE_PRINTING = 518;
	public static final int ACTION_MOVE_PAPER = 519;
	public static final int ACTION_CLEAR_BUFFER = 520;
	public static final int ACTION_PRINT_NEXT = 521;
	public static final int ACTION_CUT_ONCE = 522;
	public static final int ACTION_FLUSH_NEXT_LABEL = 523;
	public static final int ACTION_SINGLE_LABEL_ON = 524;
	public static final int ACTION_SINGLE_LABEL_OFF = 525;
	public static final int ACTION_RFID_PROGRAM_NEXT = 526;
	public static final int ACTION_SENSOR = 527;
	public static final int ACTION_POWER_SAVE = 528;
	public static final int ACTION_MANUAL_OVERSTRIKE = 529;

	public static final int ACTION_REPLY_TO_HOST = 768;
	public static final int ACTION_WAIT = 784;
	/**
	 * Like ACTION_WAIT, but the time is taken from another entity.
	 */
	public static final int ACTION_WAIT_VALUE = 785;

	public static final int ACTION_PAA_RESET_CST = 1024;

	public static final int ACTION_SELECT_TABLE = 1280;
	public static final int ACTION_DATA_FIELD = 1281;
	public static final int ACTION_SEND_REPORT = 1282;
	public static final int ACTION_TIMER = 1283;

	public static final int ACTION_CODE_LIMIT = Integer.MAX_VALUE;

	/**
	 * Catalogue read by filterActions, in display order. Entries built with the boolean
	 * constructor also get flag 524288, so filterActions drops them when PROP_HARDWARE is false.
	 * Entries built with 65536 as the third argument carry that flag value instead of the default
	 * 458752. The entries whose names begin with " -  " use the code -268435456.
	 */
	private static GpioAction[] ACTIONS = {
			new GpioAction("", ACTION_OUTPUT_OPTO_COUPLER, true),
			new GpioAction("", ACTION_OUTPUT_RELAY, true),
			new GpioAction(" -  Printer Status", -268435456),
			new GpioAction("Printer Online", ACTION_PRINTER_ONLINE),
			new GpioAction("Printer Offline", ACTION_PRINTER_OFFLINE),
			new GpioAction("On/Offline Switch", ACTION_ONOFF_SWITCH),
			new GpioAction(" -  Data Controller", -268435456),
			new GpioAction("Clear Buffer", ACTION_CLEAR_BUFFER),
			new GpioAction(" -  Engine Controller", -268435456),
			new GpioAction("", ACTION_PAUSE_PRINTING),
			new GpioAction("", ACTION_RESUME_PRINTING),
			new GpioAction("", ACTION_PRINT_NEXT),
			new GpioAction("", ACTION_REPRINT_LAST, 65536),
			new GpioAction("Form Feed", ACTION_FORM_FEED),
			new MovePaperEntity(),
			new GpioAction("Cut Once", ACTION_CUT_ONCE, 65536),
			new PaaStateCommand("Flush Next Label", ACTION_FLUSH_NEXT_LABEL, 65536),
			new GpioAction("", ACTION_SINGLE_LABEL_ON, 65536),
			new GpioAction("", ACTION_SINGLE_LABEL_OFF, 65536),
			new PaaStateCommand("RFID: Program Next Label", ACTION_RFID_PROGRAM_NEXT, 65536),
			new SensorAction(),
			new PowerSaveAction(),
			new PaaStateCommand("Manual Overstrike", ACTION_MANUAL_OVERSTRIKE, 65536, 12),
			new GpioAction(" -  Panel", -268435456),
			new GpioAction("Lock Panel", ACTION_LOCK_PANEL),
			new GpioAction("Unlock Panel", ACTION_UNLOCK_PANEL),
			new GpioAction("", ACTION_KEY_HANDLING),
			new BeepEntity(),
			new BlinkAction(),
			new GpioAction(" -  General", -268435456),
			new GpioAction("Disable GPIO Events", ACTION_DISABLE_EVENTS),
			new GpioAction("Enable GPIO Events", ACTION_ENABLE_EVENTS),
			new GpioAction("Reply to Host", ACTION_REPLY_TO_HOST),
			new GpioAction("Wait", ACTION_WAIT, (long) 50),
			new GpioAction("PAA Control: Reset CST", ACTION_PAA_RESET_CST),
			new MappingTableSelector(),
			new DataFieldEntity(),
			new SendReportEvent(),
			new TimerEntity(),
	};

	/**
	 * Shared instance with code ACTION_OPTO_STATE, which setMaxId enables; its name is empty.
	 */
	protected static GpioAction EMPTY_ACTION = new GpioAction("", ACTION_OPTO_STATE);

	/**
	 * Duration of a timed output state, in milliseconds.
	 */
	public int durationMs = 250;
	
	/**
	 * Determines where to reply to.
	 */
	public int replyIndex = 3;
	
	/**
	 * The data that should be sent back to the host.
	 */
	public byte[] replyData = new byte[0];

	/**
	 * No flags at all.
	 */
	public static final int FLAG_NONE = 0;
	/**
	 * Set on actions that read decodes with code ACTION_WAIT_VALUE.
	 */
	public static final int FLAG_SET = 1;
	/**
	 * Output state off.
	 */
	public static final int STATE_OFF = 0;

	/**
	 * One of the state constants.
	 */
	int outputState = STATE_OFF;
	
	/**
	 * Any action might have an argument, which represents the state or time.
	 */
	long argument = 0;

	/**
	 * Creates an output opto-coupler action.
	 */
	public GpioAction() {
		// Copies the name and code of the first ACTIONS entry, so a new instance is an output
		// opto-coupler with an empty name and the default flags 458752, without the extra 524288
		// that the table entry got.
		this(ACTIONS[0].name, ACTIONS[0].id);
	}

	/**
	 * setMaxId both stores the code in id and sets enabled, so the code should go through it
	 * rather than be assigned to id directly.
	 */
	protected GpioAction(String name, int actionCode, int flags) {
		this.name = name;
		setFlag2(true, flags);
		setMaxId(actionCode);
	}

	protected GpioAction(String name, int actionCode) {
		// 458752 is 65536 + 131072 + 262144, so such actions pass both the flag-65536 test and the
		// flag-131072 test in filterActions and validateEntity.
		this (name, actionCode, 458752);
	}
	
	/**
	 * Used by table entries that need a preset argument, such as Wait with 50.
	 */
	private GpioAction(String name, int actionId, long argument) {
		this(name, actionId, 458752);
		this.argument = argument;
	}

	/**
	 * Builds a new array from ACTIONS in table order. Mode 0 keeps entries with flag 65536, mode 1
	 * keeps those with flag 131072, mode 3 works like mode 0 but leaves out
	 * ACTION_RFID_PROGRAM_NEXT, and any other mode returns an empty array. The elements are the
	 * shared table instances themselves.
	 */
	public static GpioAction[] filterActions(int targetMode) {
		Vector actionVector = new Vector();
		for (int i = 0; i < ACTIONS.length; i++) {

			// When PROP_HARDWARE is false, entries with flag 524288 are skipped in every mode; the
			// property is cast to Boolean, so it must be present as a non-null Boolean.
			if (!((Boolean) HardwareProperties.get("PROP_HARDWARE")).booleanValue()
					&& ACTIONS[i].hasFlag(524288)) {
				continue;
			}
			
			switch (targetMode) {
			case 0:
				if (ACTIONS[i].hasFlag(65536)) {
					actionVector.addElement(ACTIONS[i]);
				}
				break;
			case 1:
				if (ACTIONS[i].hasFlag(131072)) {
					actionVector.addElement(ACTIONS[i]);
				}
				break;
			case 3:
				if (ACTIONS[i].id == GpioAction.ACTION_RFID_PROGRAM_NEXT) {
					// Mode 3 excludes this one action even though it carries flag 65536.
					continue;
				}
				if (ACTIONS[i].hasFlag(65536)) {
					actionVector.addElement(ACTIONS[i]);
				}
				break;
			default:
				break;
			}
		
		}
		return (GpioAction[]) actionVector.toArray(new GpioAction[actionVector
				.size()]);
	}

	/**
	 * Applies flag 524288 through setFlag2 with the given boolean; ACTIONS passes true for the
	 * opto-coupler and relay entries.
	 */
	private GpioAction(String name, int actionCode, boolean internal) {
		this(name, actionCode);
		setFlag2(internal, 524288);
	}

	@Override
	public void setMaxId(int actionCode) {
		id = actionCode;

		// For example, 258 (relay) is enabled by the range test, while 512 (printer offline) falls
		// to the switch default and is disabled.
		if (actionCode < ACTION_OUTPUT_END && actionCode >= ACTION_OPTO_STATE) {
			enabled = true;
		} else {
			switch (id) {
			case GpioAction.ACTION_KEY_HANDLING:
			case GpioAction.ACTION_OPTO_STATE:
			case GpioAction.ACTION_REPLY_TO_HOST:
			case GpioAction.ACTION_WAIT:
			case GpioAction.ACTION_WAIT_VALUE:
			case GpioAction.ACTION_SELECT_TABLE:
			case GpioAction.ACTION_SEND_REPORT:
			case GpioAction.ACTION_TIMER:
				enabled = true;
				break;
			default:
				enabled = false;
			}
		}
	}

	@Override
	public int getMaxId() {
		return ACTION_CODE_LIMIT;
	}

	@Override
	public String getEntityType() {
		return "Action";
	}

	@Override
	public int validateEntity() {
		// The action-specific rules apply only when the inherited check returns 0; a non-zero
		// result from super is returned unchanged.
		int invalidAction = super.validateEntity();
		if (invalidAction == 0) {
			// The counter selects the rules below; only its values 0 and 1 are tested.
			int counter = GpioProperties.getCounter();
	
			switch (id) {
			// Under counter 1, single-label-on is stored as pause printing with uniqueId 1, which
			// getEntityName shows as single page mode. Example: id 524 with counter 1 becomes id
			// 518 with uniqueId 1.
			case ACTION_SINGLE_LABEL_ON:
				if (counter == 1) {
					id = ACTION_PAUSE_PRINTING;
					uniqueId = counter;
				}
				break;
			// Reconciles a pause action made under another counter value. uniqueId 1 turns it back
			// into single-label-on, reversing the case above; otherwise it gets 2 when the counter
			// is 1.
			case ACTION_PAUSE_PRINTING:
				if (uniqueId != counter) {
					if (uniqueId == 1) {
						id = ACTION_SINGLE_LABEL_ON;
					} else {
						if (counter == 1) {
							invalidAction = 2;
						}
					}
				}
				break;
			case ACTION_SINGLE_LABEL_OFF:
				if (counter == 1) {
					invalidAction = 2;
				}
				break;
			// Mirrors the pause case, mapping uniqueId 1 back to single-label-off.
			case ACTION_RESUME_PRINTING:
				if (uniqueId != counter) {
					if (uniqueId == 1) {
						id = ACTION_SINGLE_LABEL_OFF;
					} else {
						if (counter == 1) {
							invalidAction = 2;
						}
					}
				}
				break;
			// Print next returns 0 only under the counter value it was created or cloned with, and
			// 1 otherwise.
			case ACTION_PRINT_NEXT:
				if (uniqueId != counter) {
					invalidAction = 1;
				}
				break;
			// Repeat counts of 8 and above pass only when configuration block 7 reports extended
			// IO; read sets that flag when it meets such a count.
			case ACTION_OUTPUT_OPTO_COUPLER:
				if (repeatCount >= 8
						&& !((ConfigBlock2) GpioProperties
								.getBlock(7)).isExtendedIo()) {
					invalidAction = 2;
				}
				break;
			default:
				// Other codes need flag 65536 under counter 0 and flag 131072 under counter 1;
				// actions with the default 458752 pass both tests.
				if (counter == 0) {
					if (!(hasFlag(65536))) {
						invalidAction = 2;
					}
				} else if (counter == 1) {
					if (!(hasFlag(131072))) {
						invalidAction = 2;
					}
				}
			}
		}
		return invalidAction;
	}

	@Override
	public String getEntityName() {
		// Codes without a fixed name fall back to the inherited name. For pause, resume and print
		// next, uniqueId 1 selects the page wording; for example, print next with uniqueId 1 gives
		// "Print next page.".
		String name = "";
		switch (id) {
		case ACTION_OUTPUT_RELAY:
			name = "Output Relay";
			break;
		case ACTION_OUTPUT_OPTO_COUPLER:
			name = "Output Opto-coupler";
			break;
		case ACTION_PAUSE_PRINTING:
			if (uniqueId == 1) {
				name = "Single Page Mode, Enable.";
			} else {
				name = "Pause Printing";
			}
			break;
		case ACTION_RESUME_PRINTING:
			if (uniqueId == 1) {
				name = "Single Page Mode, Disable.";
			} else {
				name = "Resume Printing";
			}
			break;
		case ACTION_REPRINT_LAST:
			name = "Reprint Last Printed Label";
			break;
		case ACTION_PRINT_NEXT:
			name = "Print next " + (uniqueId == 1 ? "page." : "label.");
			break;
		case ACTION_WAIT:
		case ACTION_WAIT_VALUE:
			name = "Wait";
			break;
		case ACTION_KEY_HANDLING:
			name = "Key Handling";
			break;
		case ACTION_SINGLE_LABEL_ON:
			name = "Single Label Mode, Enable";
			break;
		case ACTION_SINGLE_LABEL_OFF:
			name = "Single Label Mode, Disable";
			break;
		default:
			name = super.getEntityName();
		}
		return name;
	}

	@Override
	public GpioEntity read(DataInputStream is) throws IOException {
		// Ignores the receiver's own fields and returns a new object. The layout is a short name
		// length, that many name bytes, an int action code, a short argument length, then the
		// argument bytes, matching write.
		String name = "";
		int length = is.readShort();
		if (length > 0) {
			byte[] nameBuf = new byte[length];
			is.read(nameBuf);
			name = new String(nameBuf);
		}
		int actionCode = is.readInt();
		// The action starts with the default flags 458752; some branches below replace it with a
		// subclass instance.
		GpioAction action = new GpioAction(name, actionCode);
		length = is.readShort();
		// For a positive length, each branch must consume exactly length bytes, or the next entity
		// is read from the wrong position; the default branch skips the bytes.
		if (length > 0) {
			// data is available; may have to be distributed to other classes
			switch (action.id) {
			case ACTION_BEEP:
				// The stream is positioned at the argument bytes; the subclass reads them, and its
				// result is returned at once.
				return (BeepEntity) new BeepEntity().read(is);
			case ACTION_BLINK:
				return (BlinkAction) new BlinkAction().read(is);
			case ACTION_KEY_HANDLING:
				action.argument = is.readShort();
				break;
			case ACTION_OPTO_STATE:
				action.outputState = is.readByte();
				break;
			case ACTION_OUTPUT_OPTO_COUPLER:
			case ACTION_OUTPUT_RELAY:
				// Six argument bytes, in the order writeArguments emits them: repeat count, state,
				// and a four-byte duration. A count of 8 or more turns on extended IO in block 7
				// so that validateEntity accepts it.
				action.repeatCount = (int) is.readByte();
				if (action.repeatCount >= 8) {
					((ConfigBlock2) GpioProperties
							.getBlock(7))
							.setExtendedIo(true);
				}
				action.state2 = is.readByte();
				action.durationMs = is.readInt();
				// Output actions read from a stream get flag 524288, like their ACTIONS entries.
				action.setFlag2(true, 524288);
				break;
			case ACTION_MOVE_PAPER:
				return (MovePaperEntity) new MovePaperEntity().read(is);
			case ACTION_SELECT_TABLE:
				action = new MappingTableSelector();
				((MappingTableSelector) action).setTableIndex(is.readShort());
				break;
			case ACTION_DATA_FIELD:
				return (DataFieldEntity) new DataFieldEntity().read(is);
			case ACTION_SEND_REPORT:
				return (SendReportEvent) new SendReportEvent().read(is);
			case ACTION_TIMER:
				return (TimerEntity) new TimerEntity().read(is);
			// Falls through: a value-based wait gets FLAG_SET and then reads its four-byte
			// argument exactly like a plain wait.
			case ACTION_WAIT_VALUE:
				action.setFlag2(true, FLAG_SET);
			case ACTION_WAIT:
				action.argument = is.readInt();
				break;
			case ACTION_PAA_RESET_CST:
				action.argument = is.readInt();
				break;
			case ACTION_REPLY_TO_HOST:
				// The block is a two-byte interface index followed by the reply bytes, so the data
				// takes length - 2 bytes; for length 6 that is the index plus four bytes.
				action.replyData = new byte[length - 2];
				action.replyIndex = is.readShort();
				is.read(action.replyData);
				break;
			case ACTION_SENSOR:
				action = new SensorAction();
				action.read(is);
				break;
			case ACTION_POWER_SAVE:
				action = new PowerSaveAction();
				action.read(is);
				break;
			default:
				// Codes without their own parser skip their block so the stream stays aligned.
				is.read(new byte[length]);
				break;
			}
		} else { // no arguments read
			// A zero-length block for key handling means argument 0; this pairs with
			// writeArguments, which stores the argument only when it is 1.
			if (action.id == ACTION_KEY_HANDLING) {
				action.argument = 0;
			}
			switch (action.id) {
			case ACTION_REPRINT_LAST:
			case ACTION_CUT_ONCE:
			case ACTION_SINGLE_LABEL_ON:
				// These codes drop the default flags and keep only 65536, or 65537 for the second
				// group.
				action.clearFlags();
				action.setFlag2(true, 65536);
				break;
			case ACTION_FLUSH_NEXT_LABEL:
			case ACTION_SINGLE_LABEL_OFF:
			case ACTION_RFID_PROGRAM_NEXT:
				action.clearFlags();
				action.setFlag2(true, 65537);
				break;
			case ACTION_MANUAL_OVERSTRIKE:
				// Replaced by a PaaStateCommand built with the same arguments as its ACTIONS
				// entry.
				action = new PaaStateCommand("Manual Overstrike", action.id, 65536, 12);
				break;
			default:
				// flags can remain
				break;
			}
		}
		return action;
	}

	/**
	 * Supplies the code that write emits; an override changes the written code without changing
	 * id.
	 */
	protected int getActionCode() {
		return id;
	}

	@Override
	public void write(DataOutputStream os) throws IOException {
		// The name is trimmed before encoding, so surrounding spaces are lost on a write and read,
		// and the short prefix counts bytes, not characters.
		byte[] name = this.name.trim().getBytes();
		os.writeShort(name.length);
		if (name.length > 0) {
			os.write(name);
		}
		os.writeInt(getActionCode());
		writeArguments(os);
	}

	/**
	 * Each case writes a short length and then exactly that many bytes, which read relies on to
	 * route or skip the block. Several cases also call setState, so writing changes the action.
	 */
	protected void writeArguments(DataOutputStream os) throws IOException {
		switch (id) {
		case ACTION_OPTO_STATE:
			os.writeShort(1);
			os.writeByte(outputState);
			break;
		case ACTION_KEY_HANDLING:
			// Only argument 1 is stored; any other value is written as an empty block, which read
			// turns back into 0.
			if (argument == 1) {
				os.writeShort(2);
				os.writeShort((int) (argument & 0xFFFF));
				setState(2);
			} else {
				os.writeShort(0);
			}
			break;
		case ACTION_WAIT:
			os.writeShort(4);
			// The int literal 0xFFFFFFFF widens to -1L, so the mask keeps every bit, and the int
			// cast alone keeps the low 32 bits.
			os.writeInt((int) (argument & 0xFFFFFFFF));
			setState(1);
			break;
		case ACTION_WAIT_VALUE:
			os.writeShort(4);
			os.writeInt((int) (argument & 0xFFFFFFFF));
			setState(3);
			break;
		case ACTION_FLUSH_NEXT_LABEL:
			setState(3);
			os.writeShort(0);
			break;
		// These codes write nothing here, not even a length short.
		case ACTION_DATA_FIELD:
		case ACTION_SEND_REPORT:
		case ACTION_TIMER:
		case ACTION_MOVE_PAPER:
			break;
		case ACTION_PAA_RESET_CST:
			os.writeShort(4);
			os.writeInt((int) (argument & 0xFFFFFFFF));
			setState(2);
			break;
		case ACTION_OUTPUT_OPTO_COUPLER:
		case ACTION_OUTPUT_RELAY:
			// Six bytes, in the order read expects: repeat count, state2, durationMs.
			os.writeShort(6);
			os.writeByte(repeatCount);
			os.writeByte(state2);
			os.writeInt(durationMs);
			break;
		case ACTION_REPLY_TO_HOST:
			// The length counts the two-byte index plus the reply bytes; read subtracts the 2
			// again.
			os.writeShort(2 + replyData.length);
			os.writeShort(replyIndex);
			os.write(replyData);
			break;
		default:
			os.writeShort(0);
			break;
		}
	}

	@Override
	public String getLabel() {
		String label = getEntityName();
		switch (id) {
		case ACTION_REPLY_TO_HOST:
			label = "Reply ";
			break;
		case ACTION_OUTPUT_RELAY:
		case ACTION_OUTPUT_OPTO_COUPLER:
			label += " \u0104" + (repeatCount + 1) + '\u0104' + " ";
			break;
		}
		label += " " + getArgumentText();
		return label;
	}

	protected String getArgumentText() {
		String text = "";
		switch (id) {
		case ACTION_OUTPUT_RELAY:
		case ACTION_OUTPUT_OPTO_COUPLER:
			text = ACTION_NAMES[state2];
			if (state2 >= 2) {
				text += " of \u0104" + durationMs + "\u0104 ms";
			}
			break;
		case ACTION_KEY_HANDLING:
			// Consume is shown as true when argument is 0 and as false for any other value.
			text = ", " + configResources.getString("consume") + " = " + '\u0100';
			text += argument == 0 ? "true" : "false";
			text += '\u0100';
			break;
		case ACTION_WAIT:
			text = "\u0104" + argument + "\u0104 ms";
			break;
		case ACTION_REPLY_TO_HOST:
			// configPanel renders the reply bytes as text, and replyIndex selects the
			// INTERFACE_NAMES entry, so it must be within that array.
			configPanel.setBytes(replyData);
			text = '\u0104' + configPanel.getText() + '\u0104';
			text += " to " + '\u0100' 
					+ INTERFACE_NAMES[replyIndex] + '\u0100';
			break;
		case ACTION_WAIT_VALUE:
			// argument holds the id of a type-0 entity whose name is shown; the lookup result is
			// dereferenced, so that entity must exist.
			GpioEntity entity = GpioProperties.findEntityOfType((int)argument, 0);
			text = '\u0100' + entity.getEntityName() + '\u0100' + " ms";
			break;
		default:
			if (text.length() > 0)
				text = '\u0100' + text + '\u0100';
			break;
		}
		return text;
	}

	@Override
	public boolean usesGpioEntity(int type, int id, DefaultMutableTreeNode treeNode) {
		// The result is true only if this call added a child node. Only type 0 combined with
		// ACTION_WAIT_VALUE is checked, with argument compared against id.
		int refCount = treeNode.getChildCount();
		switch (type) {
		case 0:
			switch (this.id) {
			case ACTION_WAIT_VALUE:
				if (argument == id) {
					treeNode.add(createTreeNode());
				}
				break;
			}
			break;
		}
		return treeNode.getChildCount() > refCount;
	}

	@Override
	public String getRequirementError() {
		String error = null;
		switch (id) {
		case ACTION_KEY_HANDLING:
			// Key handling is valid only when isShowFlag is true; other codes use the inherited
			// check.
			if (!isShowFlag()) {
				error = "Only allowed with 'Panel Key' event.";
			}
			break;
		default:
			error = super.getRequirementError();
		}
		return error;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equality looks only at the action code, so actions that differ in argument, name or
		// output settings compare equal.
		return (obj instanceof GpioAction) && ((GpioAction) obj).id == id;
	}

	@Override
	public Object clone() {
		GpioAction obj = null;
		try {
			obj = (GpioAction) super.clone();
			// The copy takes the current counter as uniqueId, which validateEntity and
			// getEntityName compare against later. If cloning is refused, the exception is
			// swallowed and null is returned.
			obj.uniqueId = GpioProperties.getCounter();
		} catch (CloneNotSupportedException ex) {
		}
		return obj;
	}

}

package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class GpioAction extends EntityItem {

	/**
	 * Type codes are stored in typeCode and written as an int by write; read sends them to the
	 * subclass readers.
	 */
	public static final int DISABLE_GPIO_EVENTS = 0x01;
	public static final int ENABLE_GPIO_EVENTS = 0x02;
	public static final int LOCK_PANEL = 0x10;
	public static final int UNLOCK_PANEL = 0x11;
	public static final int TYPE_COUNTDOWN = 0x12;
	public static final int TYPE_DELAY = 0x13;
	public static final int TYPE_KEY_HANDLING = 0xf0;
	public static final int TYPE_KEY_EVENT = 0x100;
	public static final int TYPE_OUTPUT_OPTO = 0x101;
	public static final int TYPE_OUTPUT_RELAY = 0x102;
	public static final int TYPE_OUTPUT_END = 0x103;

	public static final int TYPE_OFFLINE = 0x200;
	public static final int TYPE_ONLINE = 0x201;
	public static final int TYPE_ONOFF_SWITCH = 0x202;
	public static final int TYPE_FORM_FEED = 0x203;
	public static final int TYPE_REPRINT = 0x204;
	public static final int TYPE_START_PRINTING = 0x205;
	public static final int TYPE_PAUSE_PRINTING = 0x206;
	public static final int TYPE_COUNTER_SET = 0x207;
	public static final int TYPE_CLEAR_BUFFER = 0x208;
	public static final int TYPE_PRINT_NEXT = 0x209;
	public static final int TYPE_CUT_ONCE = 0x20a;
	public static final int TYPE_FLUSH_NEXT = 0x20b;
	public static final int TYPE_PAA_SINGLE = 0x20c;
	public static final int TYPE_PAA_CONTINUOUS = 0x20d;
	public static final int TYPE_RFID_PROGRAM = 0x20e;

	public static final int TYPE_REPLY = 0x300;
	public static final int TYPE_WAIT = 0x310;
	public static final int TYPE_WAIT_DEFAULT = 0x311;

	public static final int TYPE_RESET_CST = 0x400;

	public static final int TYPE_SELECT_TABLE = 0x500;
	public static final int TYPE_DATA_FIELD_ACTION = 0x501;
	public static final int TYPE_FIELD_COMPARE = 0x502;
	public static final int TYPE_FIELD_ARITH = 0x503;

	public static final int MAX_ID = Integer.MAX_VALUE;

	// entries with the flags -268435456 are group headers
	private static GpioAction[] ALL_ACTIONS = {
			new GpioAction("Output Opto-coupler", GpioAction.TYPE_OUTPUT_OPTO), new GpioAction("Output Relay",
					GpioAction.TYPE_OUTPUT_RELAY),

			new GpioAction(" -  Printer Status", -268435456),
			new GpioAction("Printer Online", GpioAction.TYPE_ONLINE),
			new GpioAction("Printer Offline", GpioAction.TYPE_OFFLINE),

			new GpioAction("On/Offline Switch", GpioAction.TYPE_ONOFF_SWITCH),

			new GpioAction(" -  Data Controller", -268435456),
			new GpioAction("Clear Buffer", GpioAction.TYPE_CLEAR_BUFFER),

			new GpioAction(" -  Engine Controller", -268435456),
			new GpioAction("", GpioAction.TYPE_PAUSE_PRINTING),
			new GpioAction("", GpioAction.TYPE_START_PRINTING),
			new GpioAction("", GpioAction.TYPE_PRINT_NEXT, FLAG_A),
			new GpioAction("", GpioAction.TYPE_PRINT_NEXT, FLAG_B),
			new GpioAction("", GpioAction.TYPE_REPRINT, FLAG_A),

			new GpioAction("Form Feed", GpioAction.TYPE_FORM_FEED),
			new CounterAction(),

			new GpioAction("Cut Once", GpioAction.TYPE_CUT_ONCE, FLAG_A),
			new GpioFlaggedAction("Flush Next Label", GpioAction.TYPE_FLUSH_NEXT, FLAG_A),
			new GpioAction("", GpioAction.TYPE_PAA_SINGLE, FLAG_A),
			new GpioAction("", GpioAction.TYPE_PAA_CONTINUOUS, FLAG_A),
			new GpioFlaggedAction("RFID: Program Next Label", GpioAction.TYPE_RFID_PROGRAM, FLAG_A),
			new GpioAction(" -  Panel", -268435456), new GpioAction("Lock Panel", GpioAction.LOCK_PANEL),
			new GpioAction("Unlock Panel", GpioAction.UNLOCK_PANEL),
			new GpioAction("", GpioAction.TYPE_KEY_HANDLING), new BeepSettings(),
			new DelayAction(),

			new GpioAction(" -  General", -268435456), new GpioAction("Disable GPIO Events", DISABLE_GPIO_EVENTS),
			new GpioAction("Enable GPIO Events", ENABLE_GPIO_EVENTS),

			new GpioAction("Reply to Host", GpioAction.TYPE_REPLY),

			new GpioAction("Wait", GpioAction.TYPE_WAIT, 50L),

			new GpioAction("PAA Control: Reset CST", GpioAction.TYPE_RESET_CST),

			new MappingTableSelector(),
			new DataFieldAction(), new FieldCompareAction(), new FieldArithmeticAction(), };

	/**
	 * A shared instance of type TYPE_KEY_EVENT with an empty name.
	 */
	protected static GpioAction NO_ACTION = new GpioAction("", TYPE_KEY_EVENT);

	/**
	 * Used by the opto-coupler and relay outputs: written as an int and shown in the label when
	 * outputMode is 2 or more.
	 */
	public int delayMs = 250;
	/**
	 * Index into GpioConstants.SOURCE_NAMES, from 0 to 3; the default is the network source.
	 */
	public int replyIndex = GpioConstants.SOURCE_NETWORK;
	public byte[] replyData = new byte[0];

	public static final int GROUP_FIRST = 0;
	public static final int GROUP_SECOND = 1;
	public static final int GROUP_DEFAULT = 0;

	/**
	 * tableIndex is read by TableSelectPanel as the current table. value holds the per-type
	 * parameter: the consume setting for key handling, milliseconds for a wait, an entity id for
	 * the default wait, the reset CST value, or a selected table.
	 */
	int tableIndex = 0;
	int keyCode = 0;
	long value = 0;

	/**
	 * Default Constructor.
	 */
	public GpioAction() {
		// Takes the first catalog entry, the opto-coupler output, so read starts from that name
		// and type before the stream overwrites them.
		this(ALL_ACTIONS[0].name, ALL_ACTIONS[0].typeCode);
	}

	protected GpioAction(String name, int type, int flags) {
		this.name = name;
		setFlags(
				true,
				flags);
		setType(type);
	}

	protected GpioAction(String name, int type) {
		this(name, type, FLAG_DEFAULT);
	}

	/**
	 * Private, so only the catalog's "Wait" entry uses it, with a 50 ms default.
	 */
	private GpioAction(String name, int type, long value) {
		this(name, type, FLAG_DEFAULT);
		this.value = value;
	}

	/**
	 * Group 0 collects the catalog entries that have FLAG_A, and any other group collects those
	 * with FLAG_B. Print Next is listed twice, once with each flag, so it appears in both lists.
	 */
	public static Object[] getActionsByFlag(int group) {
		Vector avail = new Vector();
		if (group == GROUP_FIRST) {
			// items usable in the first input group
			for (int i = 0; i < ALL_ACTIONS.length; i++) {
				if (ALL_ACTIONS[i].hasFlag(FLAG_A)) {
					avail.addElement(ALL_ACTIONS[i]);
				}
			}
		} else {
			// items usable in the second input group
			for (int i = 0; i < ALL_ACTIONS.length; i++) {
				if (ALL_ACTIONS[i].hasFlag(FLAG_B)) {
					avail.addElement(ALL_ACTIONS[i]);
				}
			}
		}
		return avail.toArray();
	}

	public void setType(int type) {
		typeCode = type;

		// Covers 0x100 to 0x102 (key event, opto and relay output), and each of these is
		// configurable.
		if ((type < TYPE_OUTPUT_END) && (type >= TYPE_KEY_EVENT)) {
			configurable = true;
		} else {
			switch (type) {
			// DISABLE_GPIO_EVENTS leaves configurable as it was.
			case DISABLE_GPIO_EVENTS:
				break;
			case TYPE_KEY_HANDLING:
			case TYPE_KEY_EVENT:
			case TYPE_REPLY:
			case TYPE_WAIT:
			case TYPE_WAIT_DEFAULT:
			case TYPE_SELECT_TABLE:
			case TYPE_FIELD_COMPARE:
			case TYPE_FIELD_ARITH:
				configurable = true;
				break;
			// Every other type ends up not configurable, including the field-action types a
			// subclass handles; DataFieldAction sets the flag back after calling super.
			default:
				configurable = false;
				break;
			}
		}

	}

	public int getMaxId() {
		return MAX_ID;
	}

	public String getEntityType() {
		return "Action";
	}

	/**
	 * Returns 0 when valid and 2 when not. An opto output with pinIndex 8 or higher (the ninth
	 * output onward) needs extended outputs in section 7. Other types must carry FLAG_A in input
	 * group 0 or FLAG_B in group 1. Other groups and a missing table pass.
	 */
	public int validateEntity() {
		int result = 0;
		if (parentTable != null) {
			if (typeCode == TYPE_OUTPUT_OPTO) {
				if (pinIndex >= 8) {
					ActionSettings settings = ((ActionSettings) parentTable.getSection(7));
					if (!settings.hasExtendedOutputs()) {
						result = 2;
					}
				}
			} else {
				int group = parentTable.getInputGroup();
				if (group == 0) {
					if (!this.hasFlag(FLAG_A)) {
						result = 2;
					}
				} else if (group == 1) {
					if (!this.hasFlag(FLAG_B)) {
						result = 2;
					}
				}
			}
		}
		return result;
	}

	/*
	 * Get the description of the Action for UI purposes.
	 */
	public String getDescription() {

		String desc = "";

		switch (typeCode) {
		case TYPE_KEY_HANDLING:
			desc = "Key Handling";
			break;
		case TYPE_REPRINT:
			desc = "Reprint Last Printed Label";
			break;
		case TYPE_START_PRINTING:
			// In input group 1 the start and pause actions are described as continuous and single
			// form printing.
			desc = (parentTable.getInputGroup() == 1) ? "Enter Continues Form Printing."
					: "Start Printing";
			break;
		case TYPE_PAUSE_PRINTING:
			desc = (parentTable.getInputGroup() == 1) ? "Enter Single Form Printing."
					: "Pause Printing";
			break;
		case TYPE_PRINT_NEXT:
			desc = "Print next " + ((parentTable.getInputGroup() == 1) ? "page."
					: "label.");
			break;
		case TYPE_PAA_SINGLE:
			desc = "Enter Single Form Printing";
			break;
		case TYPE_PAA_CONTINUOUS:
			desc = "Enter Continues Form Printing";
			break;
		case TYPE_WAIT_DEFAULT:
		case TYPE_WAIT:
			desc = "Wait";
			break;
		default:
			desc = super.getDescription();
			break;
		}
		return desc;
	}

	/**
	 * Layout: a short name length and the name bytes, an int type, a short value length, and then
	 * the value.
	 */
	public Entity read(DataInputStream dis) throws IOException {
		GpioAction action = new GpioAction();
		action.setParentTable(parentTable);

		// read the label
		int length = dis.readShort();
		// With length 0 the name copied from the first catalog entry stays in place.
		if (length > 0) {
			byte[] text = new byte[length];
			dis.read(text);
			action.name = new String(text);
		}
		// setType also recomputes configurable, so the type must be applied before the dispatch
		// below.
		action.setType(dis.readInt()); // set the type

		// read the value size
		length = dis.readShort();
		if (length > 0) {
			switch (action.typeCode) {
			case TYPE_KEY_EVENT:
				action.keyCode = dis.readByte();
				return action;
			case TYPE_KEY_HANDLING:
				action.value = dis.readShort();
				return action;
			case GpioAction.TYPE_OUTPUT_OPTO:
			case GpioAction.TYPE_OUTPUT_RELAY:
				action.pinIndex = dis.readByte();
				action.outputMode = dis.readByte();
				action.delayMs = dis.readInt();
				return action;
			case TYPE_RESET_CST:
				action.value = dis.readInt();
				return action;
			// Types with their own class create that class with the same parent table and return
			// what its read returns; it reads the value that follows the length.
			case TYPE_DELAY:
				DelayAction da = new DelayAction();
				da.setParentTable(parentTable);
				return da.read(dis);
			case GpioAction.TYPE_COUNTDOWN:
				BeepSettings ba = new BeepSettings();
				ba.setParentTable(parentTable);
				return ba.read(dis);
			case TYPE_COUNTER_SET:
				CounterAction ca = new CounterAction();
				ca.setParentTable(parentTable);
				return ca.read(dis);
			case GpioAction.TYPE_REPLY:
				// first short is the reply target index, the rest is the reply data
				action.replyData = new byte[length - 2];
				action.replyIndex = dis.readShort();
				dis.read(action.replyData);
				return action;
			case TYPE_WAIT:
				break;
			case TYPE_WAIT_DEFAULT:
				action.setFlags(true, 1);
				break;
			case TYPE_SELECT_TABLE:
				action = new MappingTableSelector();
				int value = dis.readShort();
				((MappingTableSelector) action).setTableIndex(value);
				return action;
			case TYPE_DATA_FIELD_ACTION:
				DataFieldAction a = new DataFieldAction();
				a.setParentTable(parentTable);
				return a.read(dis);
			case TYPE_FIELD_COMPARE:
				FieldCompareAction c = new FieldCompareAction();
				c.setParentTable(parentTable);
				return c.read(dis);
			case TYPE_FIELD_ARITH:
				FieldArithmeticAction fa = new FieldArithmeticAction();
				fa.setParentTable(parentTable);
				return fa.read(dis);
			default:
				// Unknown types have their value bytes consumed so the next entry starts in the
				// right place.
				byte[] data = new byte[length];
				// skip unknown value data
				dis.read(data);
				return action;
			}
			// the wait actions carry their value as int
			action.value = dis.readInt();
		} else {
			// With no value data, some types get fixed flag sets. Reprint and Cut Once get only
			// FLAG_A. Flush, PAA and RFID get FLAG_A | 1, the same as GpioFlaggedAction applies.
			switch (action.typeCode) {
			case TYPE_KEY_HANDLING:
				action.value = 0;
				break;
			case TYPE_REPRINT:
			case TYPE_CUT_ONCE:
				action.clearFlags();
				action.setFlags(true, FLAG_A);
				break;
			case TYPE_FLUSH_NEXT:
			case TYPE_PAA_SINGLE:
			case TYPE_PAA_CONTINUOUS:
			case TYPE_RFID_PROGRAM: {
				action.clearFlags();
				action.setFlags(true, FLAG_A | 1);
			}
			}
		}

		return action;
	}

	public void write(DataOutputStream dos) throws IOException {
		// The name is trimmed before writing, so surrounding spaces are lost after a write and
		// read.
		byte[] alias = name.trim().getBytes();
		dos.writeShort(alias.length);
		if (alias.length > 0)
			dos.write(alias);

		dos.writeInt(typeCode);
		switch (typeCode) {
		case TYPE_KEY_EVENT:
			dos.writeShort(1);
			dos.writeByte((byte) keyCode);
			break;
		case TYPE_KEY_HANDLING:
			// Only value 1 is written, as two bytes. Any other value writes length 0, which read
			// turns back into 0.
			if (value == 1) {
				dos.writeShort(2);
				dos.writeShort((short) (value & 0xffff));
				setActivation(2);
			} else {
				dos.writeShort(0);
			}
			break;
		case GpioAction.TYPE_OUTPUT_OPTO:
		case GpioAction.TYPE_OUTPUT_RELAY:
			dos.writeShort(6);
			dos.writeByte((byte) pinIndex);
			dos.writeByte((byte) outputMode);
			dos.writeInt(delayMs);
			break;
		case TYPE_RESET_CST:
			dos.writeShort(4);
			dos.writeInt((int) (value & 0xffffffff));
			setActivation(2);
			break;
		case GpioAction.TYPE_WAIT:
			dos.writeShort(4);
			dos.writeInt((int) (value & 0xffffffff));
			setActivation(1);
			break;
		case GpioAction.TYPE_WAIT_DEFAULT:
			dos.writeShort(4);
			dos.writeInt((int) (value & 0xffffffff));
			setActivation(3);
			break;
		// Counter-set and the field-action types write nothing after the type here;
		// DataFieldAction adds its own length and body after calling super.write.
		case TYPE_COUNTER_SET:
			break;
		case GpioAction.TYPE_REPLY:
			// first short is the reply target index, the rest is the reply data
			dos.writeShort(2 + replyData.length);
			dos.writeShort(replyIndex);
			dos.write(replyData);
			break;
		case TYPE_FLUSH_NEXT:
			setActivation(3);
			dos.writeShort(0);
			break;
		case TYPE_SELECT_TABLE:
			dos.writeShort(2);
			// read hands this short to MappingTableSelector.setTableIndex.
			dos.writeShort((short) (value & 0xffff));
			break;
		case TYPE_DATA_FIELD_ACTION:
		case TYPE_FIELD_COMPARE:
		case TYPE_FIELD_ARITH:
			break;
		default:
			dos.writeShort(0); // no value data
			break;
		}
	}

	public String getLabel() {
		String label = getDescription();
		switch (typeCode) {
		case TYPE_OUTPUT_OPTO:
		case TYPE_OUTPUT_RELAY:
			// reference number
			label += " \u0104" + (pinIndex + 1) + '\u0104' + " ";
			break;
		case TYPE_REPLY:
			label = "Reply ";
			break;
		}

		label += " " + getParamText(parentTable);

		return label;
	}

	protected String getParamText(EntityTable table) {
		String desc = "";
		switch (typeCode) {
		case TYPE_KEY_HANDLING:
			// Consume is shown as true when value is 0.
			desc += ", " + resources.getString("consume") + " = ";
			desc += '\u0100' + ((value == 0) ? "true" : "false") + '\u0100';
			break;
		case TYPE_WAIT:
			desc = "\u0104" + value + "\u0104 ms";
			break;
		case TYPE_WAIT_DEFAULT: {
			// The default wait names an entity of kind 0 by the id in value; getDescription is
			// called on the result without a null check.
			Entity e = table.findEntity((int) value, 0);
			desc = '\u0100' + e.getDescription() + '\u0100' + " ms";
			break;
		}

		case TYPE_OUTPUT_OPTO:
		case TYPE_OUTPUT_RELAY:
			// outputMode indexes outputModeNames; modes 2 and higher also show the duration in
			// delayMs.
			desc = outputModeNames[outputMode];
			if (outputMode >= 2) {
				desc += " of \u0104" + delayMs + "\u0104 ms";
			}
			break;
		case GpioAction.TYPE_REPLY:
			// replyIndex indexes SOURCE_NAMES, so it has to stay in the range 0 to 3.
			Entity.textFormatter.setData(replyData);
			desc = '\u0104'
					+ Entity.textFormatter.getText() + '\u0104' + " to " + '\u0100'
					+ GpioConstants.SOURCE_NAMES[replyIndex] + '\u0100';
			break;
		default:
			if (desc.length() > 0) {
				desc = '\u0100' + desc + '\u0100';
			}
			break;
		}
		return desc;
	}

	public boolean usesGpioEntity(int type, int id, DefaultMutableTreeNode node) {
		int count = node.getChildCount();
		switch (type) {
		case 0:
			// the default wait refers to an entity of kind 0 by its id
			switch (typeCode) {
			// Only the default wait refers to another entity, matched when its value equals the
			// id.
			case TYPE_WAIT_DEFAULT:
				if (value == id) {
					node.add(createUsageNode());
				}
				break;
			}
			break;
		}

		return node.getChildCount() > count;
	}

	/**
	 * Helper method for validating the Action settings.
	 * 
	 * @return null for valid, an appropriate text if not.
	 */
	public String getError() {
		String error = null;
		if (typeCode == TYPE_KEY_HANDLING) {
			if (isPanelKeyEvent() == false) {
				error = "Only allowed with 'Panel Key' event.";
			}
		} else {
			error = super.getError();
		}
		return error;
	}

	public boolean equals(Object obj) {
		// Only the type code is compared, so two actions of the same type with different
		// parameters count as equal.
		return (obj instanceof GpioAction) ? (((GpioAction) obj).typeCode == typeCode) : false;
	}

	public Object clone() {
		GpioAction newAction = null;
		try {
			// If cloning is refused the exception is swallowed and null is returned.
			newAction = (GpioAction) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return newAction;
	}

}

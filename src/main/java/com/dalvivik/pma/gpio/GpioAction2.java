package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * GPIO action. This class also holds the static list of the actions offered
 * for selection.
 * <P>
 * Each entry of the list carries flag bits telling in which of the lists
 * returned by <i>listActions</i> it appears.
 * </P>
 * <P>
 * The <i>setType</i> function sets the type of the action and whether it is
 * inverted by default. <i>DEFAULT_ACTION</i> is a placeholder action of type
 * <code>PRINTER_STATUS</code>.
 * </P>
 */
public class GpioAction2 extends GpioAction {

	public static final int ONE_VALUE = 1;
	public static final int TWO_VALUE = 2;

	/** GPIO action: lock the panel */
	public static final int LOCK_PANEL = 16;

	/** GPIO action: unlock the panel */
	public static final int UNLOCK_PANEL = 17;

	public static final int PANEL_ACTION_TYPE = 18;

	public static final int PANEL_EXTRA_TYPE = 19;

	/** GPIO action: key handling */
	public static final int KEY_HANDLING = 0xf0;

	/** GPIO action: printer status */
	public static final int PRINTER_STATUS = 0x0100;

	/** GPIO action: opto-coupler output */
	public static final int OUTPUT_OPTO_COUPLER = 0x0101;

	/** GPIO action: relay output */
	public static final int OUTPUT_RELAY = 0x0102;

	public static final int OUTPUT_RESERVED = 0x0103;

	/** GPIO action: set printer offline */
	public static final int PRINTER_OFFLINE = 0x0200;

	/** GPIO action: set printer online */
	public static final int PRINTER_ONLINE = 0x0201;

	/** GPIO action: on/offline switch */
	public static final int ONLINE_OFFLINE_SWITCH = 0x0202;

	/** GPIO action: form feed */
	public static final int FORM_FEED = 0x0203;

	/** GPIO action: reprint last printed label */
	public static final int REPRINT_LAST_LABEL = 0x0204;

	/** GPIO action: start printing */
	public static final int START_PRINTING = 0x0205;

	/** GPIO action: pause printing */
	public static final int PAUSE_PRINTING = 0x0206;

	public static final int STATUS_REQUEST = 0x0207;

	/** GPIO action: clear print buffer */
	public static final int CLEAR_BUFFER = 0x0208;

	/** GPIO action: print next label/page */
	public static final int PRINT_NEXT = 0x0209;

	/** GPIO action: cut once */
	public static final int CUT_ONCE = 0x020a;

	/** GPIO action: flush next label */
	public static final int FLUSH_NEXT_LABEL = 0x020b;

	public static final int SINGLE_LABEL_PRINTING = 0x020c;

	public static final int CONTINUOUS_LABEL_PRINTING = 0x020d;
	/** GPIO action: RFID - program next label */
	public static final int RFID_PROGRAM_NEXT_LABEL = 0x020e;

	public static final int EXTENDED_ACTION_TYPE = 0x020f;

	/** GPIO action: reply to host */
	public static final int REPLY_TO_HOST = 0x0300;

	/** GPIO action: wait for the given time period */
	public static final int WAIT = 0x0310;

	public static final int WAIT_LABEL = 0x0311;

	/** GPIO action: PAA control, reset CST */
	public static final int PAA_RESET_CST = 0x0400;

	/** GPIO action: select mapping table */
	public static final int PROCESS_ACTION_TYPE = 0x0500;

	public static final int PROCESS_ACTION_TYPE_2 = 0x0501;

	public static final int CONTROL_ACTION_TYPE = 0x502;
	
	public static final int PANEL_COMMAND_TYPE = 0x503;

	public static final int MAX_ID = Integer.MAX_VALUE; // 0x7FFFFFFF;

	/** The actions available; entries of type 0xF0000000 are category headers */
	private static GpioAction[] ACTIONS = {
			new GpioAction2("Output Opto-coupler", OUTPUT_OPTO_COUPLER),
			new GpioAction2("Output Relay", OUTPUT_RELAY),
			new GpioAction2(" -  Printer Status", 0xF0000000),
			new GpioAction2("Printer Online", PRINTER_ONLINE),
			new GpioAction2("Printer Offline", PRINTER_OFFLINE),
			new GpioAction2("On/Offline Switch", ONLINE_OFFLINE_SWITCH),
			new GpioAction2(" -  Data Controller", 0xF0000000),
			new GpioAction2("Clear Buffer", CLEAR_BUFFER),
			new GpioAction2(" -  Engine Controller", 0xF0000000),
			new GpioAction2("", PAUSE_PRINTING),
			new GpioAction2("", START_PRINTING),
			new GpioAction2("", PRINT_NEXT),
			new GpioAction2("", REPRINT_LAST_LABEL, 65536),
			new GpioAction2("Form Feed", FORM_FEED), new StatusAction(),
			new GpioAction2("Cut Once", CUT_ONCE, 65536),
			new AgmAction("Flush Next Label", FLUSH_NEXT_LABEL,
					65536),
			new GpioAction2("", SINGLE_LABEL_PRINTING, 65536),
			new GpioAction2("", CONTINUOUS_LABEL_PRINTING, 65536),
			new AgmAction("RFID: Program Next Label",
					RFID_PROGRAM_NEXT_LABEL, 65536),
			new SensorActionBlock(),
			new GpioAction2(" -  Panel", 0xF0000000),
			new GpioAction2("Lock Panel", LOCK_PANEL),
			new GpioAction2("Unlock Panel", UNLOCK_PANEL),
			new GpioAction2("", KEY_HANDLING),
			new BeepAction(), new PrintTaskAction(),
			new GpioAction2(" -  General", 0xF0000000),
			new GpioAction2("Disable GPIO Events", ONE_VALUE),
			new GpioAction2("Enable GPIO Events", TWO_VALUE),
			new GpioAction2("Reply to Host", REPLY_TO_HOST),
			new GpioAction2("Wait", WAIT, 50L),
			new GpioAction2("PAA Control: Reset CST", PAA_RESET_CST),
			new SelectMappingTable(), new ProcessAction(),
			new SendReport(),
			new TimerAction() };

	/** Dummy action, used for subclasses */
	protected static GpioAction2 DEFAULT_ACTION = new GpioAction2("",
			PRINTER_STATUS);

	// Misc
	/** Timeout value used for output actions */
	public int timeoutMs = 250;

	/** Unit index in reply-to-host commands */
	public int unitIndex = 3;

	/** Data for reply-to-host commands */
	public byte[] replyData = new byte[0];

	// Predefined subtypes
	/** Action subtype (no parameters) */
	public static final int SUBTYPE_NONE = 0;

	/** Action subtype (one parameters) */
	public static final int SUBTYPE_ONE = 1;
	/** Subtype: command parameter type: zero */
	public static final int PARAM_ZERO = 0;
	int flags = 0;
	int status = 0;
	long value = 0;

	/**
	 * Constructs a new instance of the <code>GpioAction2</code> class
	 * with the first action registered.
	 */
	public GpioAction2() {
		// Copies the name and type of the first entry of ACTIONS, the opto-coupler output, so a
		// new action starts out as that entry's type with the default flags.
		this(ACTIONS[0].name, ACTIONS[0].id);
	}

	/**
	 * Creates a GPIO action with the given flag bits set.
	 * 
	 * @param name
	 *            The external name assigned to the action.
	 * @param type
	 *            The enumerated type of the action.
	 * @param flags
	 *            The flag bits to set.
	 */
	protected GpioAction2(String name, int type, int flags) {
		this.name = name;
		// Flags are set before setType, and setType never touches them, so the flag bits passed in
		// are the ones the action keeps.
		setOption(true, flags);
		setType(type);
	}

	/**
	 * Constructs a new instance of the <code>GpioAction2</code> class.
	 * 
	 * @param name
	 *            The external name assigned with the action.
	 * @param type
	 *            The enumerated type of the action.
	 */
	protected GpioAction2(String name, int type) {
		// 458752 is 0x70000, so the flags 0x10000, 0x20000 and 0x40000 are set; the action
		// therefore shows up in both groups of listActions.
		this(name, type, 458752);
	}

	/**
	 * Constructs a new instance of the <code>GpioAction2</code> class.
	 * 
	 * @param name
	 *            The external name assigned with the action.
	 * @param type
	 *            The enumerated type of the action.
	 * @param value
	 *            The initial value of the action.
	 */
	private GpioAction2(String name, int type, long value) {
		// Uses the full default flag set, then stores the initial value; the Wait entry in ACTIONS
		// starts with 50 this way.
		this(name, type, 458752);
		this.value = value;
	}

	/**
	 * Lists the actions available for the specified group.
	 * 
	 * @param group
	 *            0 selects the actions flagged 0x10000, any other value those
	 *            flagged 0x20000.
	 * @return an array containing the available actions for the specified group.
	 */
	public static Object[] listActions(int group) {
		Vector vList = new Vector();
		// Group 0 picks the entries flagged 65536 (0x10000); every other group value picks those
		// flagged 131072 (0x20000). An entry can show up in both lists.
		if (group == 0) {
			for (int i = 0; i < ACTIONS.length; i++) {
				if (ACTIONS[i].hasOption(65536)) {
					vList.addElement(ACTIONS[i]);
				}
			}
		} else {
			for (int i = 0; i < ACTIONS.length; i++) {
				if (ACTIONS[i].hasOption(131072)) {
					vList.addElement(ACTIONS[i]);
				}
			}
		}
		return vList.toArray();
	}

	/**
	 * Sets the type of the action. Determines if the action should be inverted
	 * by default.
	 * 
	 * @param type
	 *            The enumerated type of the action, one of the action
	 *            constants.
	 */
	public void setType(int type) {
		this.id = type;
		// This range check matches PRINTER_STATUS, OUTPUT_OPTO_COUPLER and OUTPUT_RELAY (0x0100 to
		// 0x0102). OUTPUT_RESERVED is excluded.
		if (type < OUTPUT_RESERVED && type >= PRINTER_STATUS) {
			hasParameters = true;
		} else {
			switch (id) {
			// PRINTER_STATUS also falls within the range above, so this case is only ever hit by
			// the other types listed with it.
			case PRINTER_STATUS:
			case KEY_HANDLING:
			case REPLY_TO_HOST:
			case WAIT:
			case WAIT_LABEL:
			case PROCESS_ACTION_TYPE:
			case CONTROL_ACTION_TYPE:
			case PANEL_COMMAND_TYPE:
				hasParameters = true;
				break;
			default:
				hasParameters = false;
			}
		}
	}

	/**
	 * Returns the maximum id allowed for an action.
	 * 
	 * @return the maximum id allowed.
	 */
	public int getMaxId() {
		return MAX_ID;
	}

	/**
	 * Returns the prefix to be used for the id field displayed in the dialog
	 * boxes.
	 * 
	 * @return The prefix, "Action".
	 */
	public String getEntityType() {
		return "Action";
	}

	/**
	 * Validates the action against the printing mode of the properties.
	 * 
	 * @return 0, action is valid, 1, action is accepted with a warning, 2,
	 *         action is invalid.
	 */
	public int validateEntity() {
		int result = 0; // 0: accept, 1: warn, 2: reject
		int propsMode;
		{
			propsMode = GpioProperties.getPrinterModel();
			switch (id) {
			case OUTPUT_OPTO_COUPLER:
				// An opto-coupler delay of 8 or more is rejected unless the configuration block at
				// entity 7 is latched.
				if ((pinNumber >= 8)
						&& !((ConfigurationBlock) GpioProperties.getBlock(7))
								.isExtendedIOEnabled()) {
					result = 2;
				}
				break;
			case START_PRINTING:
				// When the stored mode differs from the properties' mode, a mode-1 action becomes
				// continuous label printing and any other mode is rejected. The type is changed in
				// place as a side effect of validating.
				if (printerModel != propsMode) {
					if (printerModel == 1) {
						id = CONTINUOUS_LABEL_PRINTING;
					} else {
						result = 2;
					}
				}
				break;
			case PAUSE_PRINTING:
				if (printerModel != propsMode) {
					if (printerModel == 1) {
						id = SINGLE_LABEL_PRINTING;
					} else {
						result = 2;
					}
				}
				break;
			case PRINT_NEXT:
				if (printerModel != propsMode) {
					result = 1;
				}
				break;
			case SINGLE_LABEL_PRINTING:
				// Single and continuous label printing are mapped back to pause and start
				// printing, and the mode is taken from the properties. Validation can therefore
				// change both type and mode.
				if (printerModel != propsMode) {
					id = PAUSE_PRINTING;
					printerModel = propsMode;
				}
				break;
			case CONTINUOUS_LABEL_PRINTING:
				if (printerModel != propsMode) {
					id = START_PRINTING;
					printerModel = propsMode;
				}
				break;
			default:
				// For the remaining types, mode 0 needs flag 0x10000 and mode 1 needs flag
				// 0x20000. With any other mode the action is accepted.
				if (propsMode == 0) {
					if (!hasOption(65536)) {
						result = 2;
					}
				} else if (propsMode == 1) {
					if (!hasOption(131072)) {
						result = 2;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the name of the action.
	 * 
	 * @return a <code>String</code> containing the name of the action.
	 */
	public String getName() {
		String name = "";
		switch (id) {
		case KEY_HANDLING:
			name = "Key Handling";
			break;
		case REPRINT_LAST_LABEL:
			name = "Reprint Last Printed Label";
			break;
		case SINGLE_LABEL_PRINTING:
			name = "Enter Single Label Printing";
			break;
		case CONTINUOUS_LABEL_PRINTING:
			name = "Enter Continues Label Printing";
			break;
		case PRINT_NEXT:
			name = new StringBuffer().append("Print next ")
					.append(printerModel == 1 ? "page." : "label.")
					.toString();
			break;
		case START_PRINTING:
			name = printerModel == 1 ? "Enter Continues Page Printing."
					: "Start Printing";
			break;
		case PAUSE_PRINTING:
			name = printerModel == 1 ? "Enter Single Page Printing."
					: "Pause Printing";
			break;
		case WAIT:
		case WAIT_LABEL:
			name = "Wait";
			break;
		default:
			name = super.getName();
		}
		return name;
	}

	/**
	 * Creates an action by reading from the input stream.
	 * 
	 * @param strm
	 *            The input stream.
	 * @throws IOException
	 *             If an I/O error occurs.
	 */
	public GpioEntity read(DataInputStream strm) throws IOException {
		GpioAction2 entity = new GpioAction2();
		short length;
		// Name
		length = strm.readShort();
		if (length > 0) {
			// The name length is a signed short, so a length of 0 or less leaves the name from the
			// default constructor in place.
			byte[] buffer = new byte[length];
			strm.readFully(buffer);
			entity.name = new String(buffer);
		}
		// Action
		entity.setType(strm.readInt());
		// Data
		short dataLength = strm.readShort();
		if (dataLength > 0) {
			// Types that have their own subclass hand the rest of the stream to that subclass and
			// return it directly. Only the plain types fall through to the shared return.
			switch (entity.id) {
			case PROCESS_ACTION_TYPE:
				SelectMappingTable thisAction = new SelectMappingTable();
				thisAction.setTableIndex(strm.readShort());
				return thisAction;
			case PROCESS_ACTION_TYPE_2:
				ProcessAction thisAction2 = new ProcessAction();
				return (ProcessAction) thisAction2.read(strm);
			case CONTROL_ACTION_TYPE:
				SendReport thisAction3 = new SendReport();
				return (SendReport) thisAction3.read(strm);
			case PANEL_COMMAND_TYPE:
				TimerAction thisAction4 = new TimerAction();
				return (TimerAction) thisAction4.read(strm);
			case STATUS_REQUEST:
				StatusAction statusAction = new StatusAction();
				return (StatusAction) statusAction.read(strm);
			case KEY_HANDLING:
				entity.value = strm.readShort();
				break;
			case REPLY_TO_HOST:
				// The reply payload is the data length minus the 2-byte unit index; for example, a
				// data length of 6 holds 4 reply bytes.
				entity.replyData = new byte[dataLength - 2];
				entity.unitIndex = strm.readShort();
				strm.read(entity.replyData);

				break;
			case PRINTER_STATUS:
				entity.status = strm.readByte();
				break;
			case OUTPUT_OPTO_COUPLER:
			case OUTPUT_RELAY:
				entity.pinNumber = strm.readByte();
				entity.ioState = strm.readByte();
				entity.timeoutMs = strm.readInt();
				break;
			case EXTENDED_ACTION_TYPE:
				SensorActionBlock sensorAction = new SensorActionBlock();
				sensorAction.read(strm);
				return sensorAction;
			case WAIT_LABEL:
				entity.setOption(true, 1);
				// fall through: the value follows
			case WAIT:
			case PAA_RESET_CST:
				entity.value = strm.readInt();
				break;
			case PANEL_ACTION_TYPE:
				BeepAction panelAction = new BeepAction();
				return (BeepAction) panelAction.read(strm);
			case PANEL_EXTRA_TYPE:
                PrintTaskAction printTaskAction = new PrintTaskAction();
			    return (PrintTaskAction) printTaskAction.read(strm);
			default:
			    // Unknown types skip dataLength bytes so that the next record is read from the
			    // right position.
			    strm.read(new byte[dataLength]);
				break;
			}
		} else if (entity.id == KEY_HANDLING) {
			entity.value = 0;
		} else {
			// Actions stored without data get their flag bits restored
			switch (entity.id) {
			case CUT_ONCE:
			case REPRINT_LAST_LABEL:
				entity.clearOptions();
				entity.setOption(true, 65536);
				break;
			case SINGLE_LABEL_PRINTING:
			case CONTINUOUS_LABEL_PRINTING:
			case RFID_PROGRAM_NEXT_LABEL:
			case FLUSH_NEXT_LABEL:
				entity.clearOptions();
				// 65537 is 0x10001: flag 0x10000 for group 0 plus flag bit 1.
				entity.setOption(true, 65537);
			}

		}
		return entity;
	}

	/**
	 * Returns the enumerated type of the action.
	 * 
	 * @return the enumerated type of the action.
	 */
	protected int getType() {
		return id;
	}

	/**
	 * Writes the action into the output stream.
	 * 
	 * @param strm
	 *            The output stream.
	 * @throws IOException
	 *             If an I/O error occurs.
	 */
	public void write(DataOutputStream strm) throws IOException {
		// Name
		byte[] buffer = name.trim().getBytes();
		strm.writeShort(buffer.length);
		if (buffer.length > 0) {
			strm.write(buffer);
		}
		// Action
		strm.writeInt(getType());
		// Data
		writeData(strm);
	}

	/**
	 * Writes the action-specific data into the output stream.
	 * 
	 * @param strm
	 *            The output stream.
	 * @throws IOException
	 *             If an I/O error occurs.
	 */
	protected void writeData(DataOutputStream strm) throws IOException {
		switch (id) {
		// These types write nothing here, not even a length; their subclasses are expected to
		// write the data themselves.
		case STATUS_REQUEST:
		case PROCESS_ACTION_TYPE_2:
		case CONTROL_ACTION_TYPE:
		case PANEL_COMMAND_TYPE:
			break;
		case PRINTER_STATUS:
			strm.writeShort(1);
			strm.writeByte(status);
			break;
		case KEY_HANDLING:
			// The value is only written when it is 1. A value of 0 is written as no data, and read
			// back restores 0.
			if (value == 1) {
				strm.writeShort(2);
				strm.writeShort((int) (value & 0xffff));
				setLevel(2);
			} else {
				strm.writeShort(0);
			}
			break;
		case PRINT_NEXT:
		case FORM_FEED:
		default:
			// The default case sits in the middle of the switch, but Java still chooses the case
			// labels below it when the type matches them.
			strm.writeShort(0);
			break;
		case FLUSH_NEXT_LABEL:
			setLevel(3);
			strm.writeShort(0);
			break;
		case REPLY_TO_HOST:
			// The length covers the 2-byte unit index plus the reply bytes. This is the inverse of
			// the dataLength - 2 used in read.
			strm.writeShort(2 + replyData.length);
			strm.writeShort(unitIndex);
			strm.write(replyData);
			break;
		case WAIT:
			strm.writeShort(4);
			// The mask keeps all 64 bits, so only the int cast truncates the value, to its low 32
			// bits.
			strm.writeInt((int) (value & 0xffffffffFFFFFFFFl));
			setLevel(1);
			break;
		case WAIT_LABEL:
			strm.writeShort(4);
			strm.writeInt((int) (value & 0xffffffffFFFFFFFFl));
			setLevel(3);
			break;
		case OUTPUT_OPTO_COUPLER:
		case OUTPUT_RELAY:
			// 6 bytes are written: delay (1), action (1) and timeout (4), in the order read
			// expects them.
			strm.writeShort(6);
			strm.writeByte(pinNumber);
			strm.writeByte(ioState);
			strm.writeInt(timeoutMs);
			break;
		case PAA_RESET_CST:
			strm.writeShort(4);
			strm.writeInt((int) (value & 0xffffffffFFFFFFFFl));
			setLevel(2);
			break;
		}
	}

	/**
	 * Returns the text describing the action. This function is used by the
	 * action combo-box displays.
	 * 
	 * @return a description of the action.
	 */
	public String getInfo() {
		String text = getName();
		switch (id) {
		case OUTPUT_OPTO_COUPLER:
		case OUTPUT_RELAY:
			text = new StringBuffer()
					.append(text)
					.append(" \u0104")
					.append(pinNumber + 1)
					.append('\u0104')
					.append(" ")
					.toString();
			break;
		case REPLY_TO_HOST:
			text = "Reply ";
			break;
		}
		return new StringBuffer().append(text).append(" ")
				.append(getParameterInfo()).toString();
	}

	/**
	 * Returns a short string text describing the state of the action.
	 * 
	 * @return the text describing the state of the action.
	 */
	protected String getParameterInfo() {
		String text = "";
		switch (id) {
		case EXTENDED_ACTION_TYPE:
			break;
		case KEY_HANDLING:
			text = new StringBuffer()
					.append(", ")
					.append(GpioEntity2.resources.getString("consume"))
					.append(" = ")
					.append('\u0100')
					.toString();
			text = new StringBuffer()
					.append(text)
					.append(value == 0 ? "true" : "false")
					.append('\u0100').toString();
			break;
		case WAIT:
			text = new StringBuffer().append("\u0104").append(value)
					.append("\u0104 ms").toString();
			break;
		case WAIT_LABEL:
			// The value is taken as the id of an entity to look up, and its description is shown.
			GpioEntity evt = GpioProperties.getEntity((int) value, 0);
			text = new StringBuffer().append('\u0100')
					.append(evt.getName()).append('\u0100').append(" ms")
					.toString();
			break;
		case OUTPUT_OPTO_COUPLER:
		case OUTPUT_RELAY:
			// The action is used directly as an index into OUTPUT_MODE_NAMES. A timeout is only
			// appended for modes 2 and up.
			text = signalDescriptions[ioState];
			if (ioState >= 2) {
				text = new StringBuffer().append(text).append(" of \u0104")
						.append(timeoutMs).append("\u0104 ms").toString();
			}
			break;
		case REPLY_TO_HOST:
			byteConverter.setText(replyData);
			text = new StringBuffer().append('\u0104')
					.append(byteConverter.getText())
					.append('\u0104').append(" to ")
					.append('\u0100')
					.append(interfaceAbreviations[unitIndex]).append('\u0100')
					.toString();
			break;
		case PAA_RESET_CST:
			break;
		default:
			// The text is always empty at this point, so the default case returns an empty string.
			if (text.length() > 0) {
				text = new StringBuffer().append('\u0100').append(text)
						.append('\u0100').toString();
			}
		}
		return text;
	}

	/**
	 * Tells whether the specified entity is used by this action. Dependent
	 * entries are added to the given node.
	 * 
	 * @param kind
	 *            The dependency identification mode; only 0 is handled.
	 * @param target
	 *            The value to be matched against the action's settings.
	 * @param dependents
	 *            The node receiving the dependent entries.
	 * @return <code>true</code> if entries were added.
	 */
	public boolean usesGpioEntity(int kind, int target, DefaultMutableTreeNode dependents) {
		int initialSize = dependents.getChildCount();
		switch (kind) {
		case 0:
			switch (id) {
			case WAIT_LABEL:
				if (value == target) {
					dependents.add(createInfoNode());
				}
				break;
			}
			break;
		}
		// Reports true only when this call added children; nodes already present do not count.
		return dependents.getChildCount() > initialSize;
	}

	/**
	 * Validates the action. Returns an error message if unable to validate
	 * (null indicating successful validation).
	 * 
	 * @return an error message, or null if valid.
	 */
	public String getTooltipText() {
		if (id == KEY_HANDLING) {
			return getEnabled() ? null
					: "Only allowed with 'Panel Key' event.";
		} else {
			return super.getTooltipText();
		}
	}

	/**
	 * Compares the entity for equality.
	 * 
	 * @param other
	 *            The object to compare the entity to.
	 * @return <code>true</code> if entity matches the specified one.
	 */
	public boolean equals(Object other) {
		// Equality depends only on the type, so two actions with different values or names still
		// compare equal.
		return (other instanceof GpioAction2 && ((GpioAction2) other).id == id);
	}

	/**
	 * Clones this entity.
	 * 
	 * @return a clone of this instance.
	 */
	public Object clone() {
		// GpioAction.clone gives the clone the current printer model and answers null when
		// cloning fails.
		GpioAction2 ea = (GpioAction2) super.clone();
		return ea;
	}

}

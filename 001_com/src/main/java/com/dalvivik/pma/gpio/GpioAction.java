/*
 * Defines the numeric GPIO action codes and a static catalogue of action prototypes, which mixes
 * plain actions, subclass instances and section-header rows; getActionsForModel filters this
 * catalogue by mode. It also implements each action's active flag, validation, description and
 * binary form. read is called on an existing action, which only supplies properties. It builds a
 * fresh entity from a length-prefixed label, an int action code and a short payload size, then
 * parses the payload itself or hands the stream to a subclass's read. write mirrors this through
 * getActionCode and writeParameters. validateEntity and clone take the current model type from the
 * properties counter.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A GPIO action that can hold the commands supported by the interface.
 */
public class GpioAction extends GpioOutputAction {

	//
	//  System control entities
	//
	public static final int DISABLE_GPIO_EVENTS = 0x00000001;
	public static final int ENABLE_GPIO_EVENTS  = 0x00000002;

	//
	//  Panel action entities
	//
	public static final int LOCK_PANEL   = 0x00000010;
	public static final int UNLOCK_PANEL = 0x00000011;
	public static final int PANEL_ACTION_18 = 0x00000012;
	public static final int GENERAL_ACTION_19  = 0x00000013;

	//
	//  Panel key
	//
	public static final int PANEL_KEY   = 0x000000f0;

	//
	//  Output action entities
	//
	public static final int KEY_ACTION_256    = 0x00000100;
	public static final int OUTPUT_OPTO_COUPLER = 0x00000101;
	public static final int OUTPUT_RELAY  = 0x00000102;
	public static final int STATUS_ACTION_259  = 0x00000103;

	//
	//  Printer Control entities
	//
	public static final int PRINTER_OFFLINE  = 0x00000200;
	public static final int PRINTER_ONLINE = 0x00000201;
	public static final int ONLINE_OFFLINE_SWITCH = 0x00000202;
	public static final int ACTION_515  = 0x00000203;
	public static final int REPRINT_LAST_LABEL  = 0x00000204;
	public static final int RESUME_PRINTING = 0x00000205;
	public static final int PAUSE_PRINTING  = 0x00000206;
	public static final int ACTION_519  = 0x00000207;
	public static final int CLEAR_BUFFER   = 0x00000208;
	public static final int PRINT_NEXT = 0x00000209;
	public static final int CUT_ONCE   = 0x0000020a;
	public static final int FLUSH_NEXT_LABEL = 0x0000020b;
	public static final int ACTION_524 = 0x0000020c; // single label mode on
	public static final int ACTION_525 = 0x0000020d; // single label mode off
	public static final int RFID_PROGRAM_NEXT_LABEL = 0x0000020e;
	public static final int ACTION_527 = 0x0000020f;
	public static final int ACTION_528 = 0x00000210;
	public static final int MANUAL_OVERSTRIKE = 0x00000211;

	//
	//  Reply command
	//
	public static final int REPLY_TO_HOST  = 0x00000300;

	//
	//  delayed action commands
	//
	public static final int WAIT_784 = 0x00000310;  // wait, value in milliseconds
	public static final int WAIT_785 = 0x00000311;  // wait, value refers to another entity

	//
	//  PAA
	//
	public static final int PAA_RESET_CST  = 0x00000400;

	//
	//  Mapping table manipulation
	//
	public static final int ACTION_1280  = 0x00000500;

	//
	//  Data field manipulation
	//
	public static final int ACTION_1281  = 0x00000501;

	//
	//  Send Report
	//
	public static final int SEND_REPORT  = 0x00000502;

	//
	//  Timer
	//
	public static final int ACTION_1283  = 0x00000503;

	public static final int MAX_ACTION_ID = 0x7FFFFFFF;

	//
	//  The actions; code -268435456 marks a section header
	//
	private static GpioAction[] ACTIONS = new GpioAction[] {
	    new GpioAction("Output Opto-coupler", OUTPUT_OPTO_COUPLER),
	    new GpioAction("Output Relay", OUTPUT_RELAY),

	    new GpioAction(" -  Printer Status", -268435456),
	    new GpioAction("Printer Online", PRINTER_ONLINE),
	    new GpioAction("Printer Offline", PRINTER_OFFLINE),
	    new GpioAction("On/Offline Switch", ONLINE_OFFLINE_SWITCH),

	    new GpioAction(" -  Data Controller", -268435456),
	    new GpioAction("Clear Buffer", CLEAR_BUFFER),
	    
	    new GpioAction(" -  Engine Controller", -268435456),
	    new GpioAction("", PAUSE_PRINTING),
	    new GpioAction("", RESUME_PRINTING),
	    new GpioAction("", PRINT_NEXT),
	    new GpioAction("", REPRINT_LAST_LABEL, 65536),
	    new GpioAction("Form Feed", ACTION_515),
	    new MovePaperEntity(),
	    new GpioAction("Cut Once", CUT_ONCE, 65536),
	    new GpioActionBase("Flush Next Label", FLUSH_NEXT_LABEL, 65536),
		new GpioAction("", ACTION_524, 65536),
		new GpioAction("", ACTION_525, 65536),
	    new GpioActionBase("RFID: Program Next Label", RFID_PROGRAM_NEXT_LABEL, 65536),
	    new ExtendedAction(),
	    new PowerSaveAction(),
	    new GpioActionBase("Manual Overstrike", MANUAL_OVERSTRIKE, 65536, 12),

	    new GpioAction(" -  Panel", -268435456),
	    new GpioAction("Lock Panel", LOCK_PANEL),
	    new GpioAction("Unlock Panel", UNLOCK_PANEL),
	    new GpioAction("", PANEL_KEY),
	    new BeepField(),
	    new BlinkLedEntity(),

	    new GpioAction(" -  General", -268435456),
	    new GpioAction("Disable GPIO Events", DISABLE_GPIO_EVENTS),
	    new GpioAction("Enable GPIO Events", ENABLE_GPIO_EVENTS),

	    new GpioAction("Reply to Host", REPLY_TO_HOST),
	    new GpioAction("Wait", WAIT_784, 50L),
	    new GpioAction("PAA Control: Reset CST", PAA_RESET_CST),
	    new SelectMappingTableAction(), new DataFieldOperationEntity(), new SendReportEvent(), new TimerEntity()
	};

	//
	//  The default action
	//
	protected static GpioAction DEFAULT_ACTION = new GpioAction("", KEY_ACTION_256);

	//
	//  instance data
	public int pulseDuration = 250;

	public int replyIndex = 3;         // which channel to reply to

	public byte replyData[] = new byte[0]; // the reply data

	//
	public final static int FLAG_OFF		= 0; 
	public final static int FLAG_ON			= 1; 
	
	public final static int MODE_NONE        = 0x0000;

	//
	int extraFlag = 0;
	int keyCode = 0;
	long value = 0;

	/**
	 * Default constructor
	 */
	public GpioAction() {
		// Copies the label and code of the first catalogue entry, so a new GpioAction() starts as
		// an Output Opto-coupler action; read relies on this default.
		this(ACTIONS[0].label, ACTIONS[0].actionId);
	}

	/**
	 * Mode flags are applied first, and setActionId then derives the active flag from the code.
	 */
	protected GpioAction(String aLabel, int anId, int modeFlags) {
		super();
		label = aLabel;
		setModeFlags(true, modeFlags);
		setActionId(anId);
	}

	protected GpioAction(String aLabel, int anId) {
		this(aLabel, anId, 458752);
	}
	
	/**
	 * Used for entries that carry a default value, such as the Wait entry, whose 50 is
	 * milliseconds for WAIT_784.
	 */
	private GpioAction(String s, int ac, long val) {
	    this(s, ac, 458752);
	    value = val;
	}

	/**
	 * Model type 0 keeps entries that support mode 0x00010000, and every other model type keeps
	 * those that support 0x00020000. The result is in catalogue order and includes any header rows
	 * that pass the test.
	 */
	public static Object[] getActionsForModel(int modelType) {
	    Vector<GpioAction> v = new Vector<GpioAction>();
		if (modelType == 0) {
			for (int i = 0; i < ACTIONS.length; i++) {
				if (ACTIONS[i].supportsMode(0x00010000)) {
					v.addElement(ACTIONS[i]);
				}
			}
		} else {
			for (int i = 0; i < ACTIONS.length; i++) {
				if (ACTIONS[i].supportsMode(0x00020000)) {
					v.addElement(ACTIONS[i]);
				}
			}
		}
		return v.toArray();
	}

	/**
	 * Set the action code and whether the action is active.
	 */
	@Override
	public void setActionId(int id) {
		actionId = id;
		// Codes 0x100 to 0x102 are always active. Outside that range, only the listed codes are
		// active. For example, CLEAR_BUFFER (0x208) is inactive, and PANEL_KEY (0xf0) is active.
		if (id >= STATUS_ACTION_259 || id < KEY_ACTION_256) {
			switch (id) {
			case PANEL_KEY:
			case KEY_ACTION_256:
			case REPLY_TO_HOST:
			case WAIT_784:
			case WAIT_785:
			case ACTION_1280:
			case SEND_REPORT:
			case ACTION_1283:
				active = true;
				break;

			default:
				active = false;
				break;
			}
		} else {
			active = true;
		}
	}

	/**
	 * @return the max ID
	 */
	@Override
	public int getMaxId() {
		return MAX_ACTION_ID;
	}

	@Override
	public String getEntityType() {
		return "Action";
	}

	/**
	 * Validate this action against the configured model.
	 */
	@Override
	public int validateEntity() {
		// Returns 0, 1 or 2, with larger values meaning a worse failure, and returns 0 when no
		// properties are set. this.modelType is the model type stored on the action when it was
		// cloned, and the local modelType is the currently configured one.
		int err = 0;

		if (properties != null) {
			int modelType = properties.getCounter();

			switch (actionId) {
			case OUTPUT_OPTO_COUPLER:
				// An opto-coupler output with a repeat count of 8 or more fails with 2 unless
				// config block 7 reports an initial output state.
				if (repeatCount >= 8
						&& !((ConfigBlock) properties.getBlock(7)).isInitialOutputState())
					err = 2;
				break;

			case RESUME_PRINTING:
				if (this.modelType != modelType) {
					// An action made for model type 1 and validated under another model becomes
					// ACTION_525 (single label mode off) and passes. Any other mismatch yields 2.
					if (this.modelType == 1) {
						actionId = ACTION_525;
						break;
					}
					err = 2;
				}
				break;

			case PAUSE_PRINTING:
				if (this.modelType != modelType) {
					if (this.modelType == 1) {
						actionId = ACTION_524;
						break;
					}
					err = 2;
				}
				break;

			// A Print Next mismatch yields 1, not 2.
			case PRINT_NEXT:
				if (this.modelType != modelType) {
					err = 1;
				}
				break;

			// The single label mode codes turn back into Pause or Resume under a different model
			// and take the current model type, so they pass with 0.
			case ACTION_524:
				if (this.modelType != modelType) {
					actionId = PAUSE_PRINTING;
					this.modelType = modelType;
				}
				break;

			case ACTION_525:
				if (this.modelType != modelType) {
					actionId = RESUME_PRINTING;
					this.modelType = modelType;
				}
				break;

			// All other codes need mode 65536 under model type 0 and mode 131072 under model type
			// 1. Any other model type passes.
			default:
				if (modelType == 0) {
					if (!supportsMode(65536)) {
						err = 2;
					}
				} else if (modelType == 1
						&& !supportsMode(131072)) {
					err = 2;
				}
				break;
			}
		}

		return err;
	}

	/**
	 * Return a prose description of the action to be invoked.
	 *
	 * @return String
	 */
	@Override
	public String getActionDescription() {
		String s = "";

		switch (actionId) {
		case PANEL_KEY:
			s = "Key Handling";
			break;

		case REPRINT_LAST_LABEL:
			s = "Reprint Last Printed Label";
			break;

		case RESUME_PRINTING:
			// The wording follows the stored modelType: type 1 describes single page mode instead
			// of pause and resume.
			s = modelType == 1 ? "Single Page Mode, Disable."
					: "Resume Printing";
			break;

		case PAUSE_PRINTING:
			s = modelType == 1 ? "Single Page Mode, Enable."
					: "Pause Printing";
			break;

		case PRINT_NEXT:
			s = "Print next " + (modelType == 1 ? "page." : "label.");
			break;

		case WAIT_784:
		case WAIT_785:
			s = "Wait";
			break;

		case ACTION_524:
			s = "Single Label Mode, Enable";
			break;

		case ACTION_525:
			s = "Single Label Mode, Disable";
			break;
		
		default:
			s = super.getActionDescription();
			break;
		}

		return s;
	}

	@Override
	public GpioEntity read(DataInputStream dis)
			throws IOException {
		// The result is a new entity, not this one. If the stored label length is zero or less,
		// the label keeps the default constructor's value.
		GpioAction entity = new GpioAction();
		entity.setConfig(properties);

		// read label
		short len = dis.readShort();
		if (len > 0) {
			byte buf[] = new byte[len];
			dis.read(buf);
			entity.label = new String(buf);
		}

		// read action ID and parameters
		int ac = dis.readInt();
		entity.setActionId(ac);
		// The payload size is read here for every code, so a delegated subclass read below starts
		// at the first payload byte.
		int size = dis.readShort();
		if (size > 0) {
			switch (entity.actionId) {
			// For delegated codes, a fresh prototype receives the properties, and the entity its
			// read returns replaces the one built so far, together with the label read above.
			case PANEL_ACTION_18:
				BeepField ge2 = new BeepField();
				ge2.setConfig(properties);
				entity = (BeepField) ge2.read(dis);
				break;

			case GENERAL_ACTION_19:
				BlinkLedEntity ectna = new BlinkLedEntity();
				ectna.setConfig(properties);
				entity = (BlinkLedEntity)ectna.read(dis);
				break;

			case PANEL_KEY:
				entity.value = dis.readShort();
				break;

			case KEY_ACTION_256:
				entity.keyCode = dis.readByte();
				break;

			case OUTPUT_OPTO_COUPLER:
			case OUTPUT_RELAY:
				// The output payload is 6 bytes: a repeat count byte, an action type byte and an
				// int pulse duration, matching writeParameters. A repeat count of 8 or more marks
				// config block 7 dirty.
				entity.repeatCount = dis.readByte();
				if( entity.repeatCount >= 8 ) {
					((ConfigBlock)properties.getBlock(7)).setDirty(true);
				}
				entity.actionType = dis.readByte();
				entity.pulseDuration = dis.readInt();
				break;

			case ACTION_519:
				MovePaperEntity mpe = new MovePaperEntity();
				mpe.setConfig(properties);
				entity = (MovePaperEntity)mpe.read(dis);
				break;

			case ACTION_527:
				// Here the new instance itself becomes the result, and the stream is passed to its
				// read.
				entity = new ExtendedAction();
				entity.read(dis);
				break;
				
			case ACTION_528:
				entity = new PowerSaveAction();
				entity.read(dis);
				break;

			case REPLY_TO_HOST:
				// The size includes the 2-byte channel index, so a size of 7 means 5 data bytes.
				// Any size below 2 makes the array allocation throw.
				entity.replyData = new byte[size-2];
				entity.replyIndex = dis.readShort();
				dis.read(entity.replyData);
				break;

			case WAIT_784:
				entity.value = dis.readInt();
				break;

			case WAIT_785:
				// For this wait, value is the code of another entity rather than milliseconds, as
				// describeParameters and usesGpioEntity treat it.
				entity.setModeFlags(true, 1);
				entity.value = dis.readInt();
				break;

			case PAA_RESET_CST:
				entity.value = dis.readInt();
				break;

			case ACTION_1280:
				entity = new SelectMappingTableAction();
				((SelectMappingTableAction)entity).setTableIndex(dis.readShort());
				break;

			case ACTION_1281:
				DataFieldOperationEntity ge2d = new DataFieldOperationEntity();
				ge2d.setConfig(properties);
				entity = (DataFieldOperationEntity)ge2d.read(dis);
				break;

			case SEND_REPORT:
				SendReportEvent ae = new SendReportEvent();
				ae.setConfig(properties);
				entity = (SendReportEvent)ae.read(dis);
				break;

			case ACTION_1283:
				TimerEntity tae = new TimerEntity();
				tae.setConfig(properties);
				entity = (TimerEntity)tae.read(dis);
				break;
				
			default:
				// An unrecognised code's payload is read into a buffer that is then dropped, so
				// the stream is positioned at the next entity.
				byte buf[] = new byte[size];
				dis.read(buf);
				break;
			}
		} else if (entity.actionId == PANEL_KEY) {
			// A panel key with no payload gets value 0, which describeParameters shows as consume
			// = true.
			entity.value = 0;
		} else {
			switch (entity.actionId) {
			case REPRINT_LAST_LABEL:
			case CUT_ONCE:
				entity.clearPayload();
				entity.setModeFlags(true, 65536);
				break;

			case FLUSH_NEXT_LABEL:
			case ACTION_524:
			case ACTION_525:
			case RFID_PROGRAM_NEXT_LABEL:
				entity.clearPayload();
				entity.setModeFlags(true, 65537);
				break;

				case MANUAL_OVERSTRIKE:
					// Rebuilt with the same arguments as the catalogue entry for this code.
					entity = new GpioActionBase("Manual Overstrike", MANUAL_OVERSTRIKE, 65536, 12);
	
				default:
				    break;
			}
		}

		// Repeated so that every returned entity carries the caller's properties, including those
		// created above without a setConfig call.
		entity.setConfig(properties);

		return entity;
	}

	protected int getActionCode() {
		return actionId;
	}

	@Override
	public void write(DataOutputStream dos)
			throws IOException {
		// label
		byte buf[] = label.trim().getBytes();
		dos.writeShort(buf.length);
		if (buf.length > 0)
			dos.write(buf);

		// action ID and parameters
		dos.writeInt(getActionCode());
		writeParameters(dos);
	}

	/**
	 * Writes a short payload size followed by the payload, mirroring read. For ACTION_519 and
	 * ACTION_1281 to ACTION_1283 nothing is written here; SendReportEvent, for example, writes its
	 * own size and payload after calling super.write.
	 */
	protected void writeParameters(DataOutputStream dos) throws IOException {
		switch (actionId) {
		case PANEL_KEY:
			// Only value 1 is written as a 2-byte payload. Any other value writes size 0, which
			// read turns back into 0.
			if (value == 1) {
				dos.writeShort(2);
				dos.writeShort( (int) (value & 0xFFFF));
				setPayloadKind(2);
			} else {
				dos.writeShort(0);
			}
			break;

		case KEY_ACTION_256:
			dos.writeShort(1);
			dos.writeByte(keyCode);
			break;

		case OUTPUT_OPTO_COUPLER:
		case OUTPUT_RELAY:
			dos.writeShort(6);
			dos.writeByte(repeatCount);
			dos.writeByte(actionType);
			dos.writeInt(pulseDuration);
			break;

		case ACTION_519:
		case ACTION_1281:
		case SEND_REPORT:
		case ACTION_1283:
			break;

		case FLUSH_NEXT_LABEL:
			setPayloadKind(3);
			dos.writeShort(0);
			break;

		case REPLY_TO_HOST:
			// A size of 2 plus the data length, so 5 data bytes give 7, matching the size-2 in
			// read.
			dos.writeShort(2 + replyData.length);
			dos.writeShort(replyIndex);
			dos.write(replyData);
			break;

		case WAIT_784:
			dos.writeShort(4);
			// 0xFFFFFFFF is the int -1, which widens to a long of all ones. The mask therefore
			// keeps every bit, and the int cast alone keeps the low 32 bits.
			dos.writeInt( (int) (value & 0xFFFFFFFF));
			setPayloadKind(1);
			break;

		case WAIT_785:
			dos.writeShort(4);
			dos.writeInt( (int) (value & 0xFFFFFFFF));
			setPayloadKind(3);
			break;

		case PAA_RESET_CST:
			dos.writeShort(4);
			dos.writeInt( (int) (value & 0xFFFFFFFF));
			setPayloadKind(2);
			break;

		default:
			dos.writeShort(0);
			break;
		}
	}

	/**
	 * Return a prose description of the entity.
	 *
	 * @return String
	 */
	@Override
	public String toDisplayString() {
		String s = getActionDescription();

		switch (actionId) {
		case OUTPUT_OPTO_COUPLER:
		case OUTPUT_RELAY:
			s += " \u0104" + (repeatCount+1) + '\u0104' + " ";
			break;

		case REPLY_TO_HOST:
			s = "Reply ";
			break;

		default:
			break;
		}

		s += " " + describeParameters(properties);

		return s;
	}

	/**
	 * Describe this entity's parameters
	 *
	 * @return String
	 */
	protected String describeParameters(GpioProperties properties) {
		String s = "", other;

		switch (actionId) {
		case OUTPUT_OPTO_COUPLER:
		case OUTPUT_RELAY:
			// actionType indexes ACTION_NAMES. Types 2 and above also show the pulse duration in
			// milliseconds.
			s = ACTION_NAMES[actionType];

			if (actionType >= 2) {
				s += " of \u0104" + pulseDuration
						+ "\u0104 ms";
			}
			break;

		case REPLY_TO_HOST:
			// The reply bytes are converted to text through the shared component, and replyIndex
			// picks the channel name from SOURCE_NAMES.
			sharedComponents.setData(replyData);
			s = "\u0104" + sharedComponents.getText() +
					'\u0104' + " to " + '\u0100' +
					SOURCE_NAMES[replyIndex] + '\u0100';
			break;

		case PANEL_KEY:
			other = resources.getLabel("consume");
			s = ", " + other + " = " + '\u0100' +
					(value == 0 ? "true" : "false")
					+ '\u0100';
			break;

		case WAIT_784:
			s = "\u0104" + value + "\u0104 ms";
			break;

		case WAIT_785:
			// Looks up the referenced entity by code with type 0, the same type usesGpioEntity
			// matches.
			GpioEntity ge = properties.findEntity( (int) value, 0);
			s = "\u0100" + ge.getActionDescription() + '\u0100' +
			    " ms";
			break;

		default:
			if (s.length() > 0) {
				s = '\u0100' + s + '\u0100';
			}
			break;
		}

		return s;
	}

	/**
	 * Add to supplied tree node all children when uses given GPIO entity.
	 */
	@Override
	public boolean usesGpioEntity(int entityType, int entityCode,
			DefaultMutableTreeNode theNode) {
		// Only a WAIT_785 whose value equals entityCode adds a node, and only for entityType 0.
		// The return value tells whether any child was added.
		int nNumChildren = theNode.getChildCount();

		switch (entityType) {
		case 0:
			switch (actionId) {
			case WAIT_785:
				if (value == entityCode) {
					theNode.add(createNode());
				}
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}

		return theNode.getChildCount() > nNumChildren;
	}

	@Override
	public String getValidationError() {
		if (actionId == PANEL_KEY) {
			// A null result means no error. A panel key action is accepted only where isEditable
			// holds.
			return isEditable() ? null : "Only allowed with 'Panel Key' event.";
		} else {
			return super.getValidationError();
		}
	}

	/**
	 * @return <code>true</code> if the given object is also a GpioAction with
	 *         the same type code.
	 */
	@Override
	public boolean equals(Object obj) {
		// Only the action code is compared, so actions with different labels or parameters are
		// equal if their codes match.
		return obj instanceof GpioAction && ( (GpioAction) obj).actionId == actionId;
	}

	/**
	 * Clone the action.
	 */
	@Override
	public Object clone() {
		GpioAction ge;
		try {
			// The copy shares field references with the original and takes the current model type,
			// which validateEntity later compares against. If cloning is not supported, the result
			// is null.
			ge = (GpioAction) super.clone();
			ge.modelType = properties
					.getCounter();
		} catch (CloneNotSupportedException e) {
			ge = null;
		}
		return ge;
	}

}

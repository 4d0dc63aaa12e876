/*
 * Describes printer actions that GPIO events trigger: a static catalog of built-in actions, each
 * tagged with option bits for the printer models and features it suits. getAvailableActions
 * filters that catalog for a model, and validateEntity checks an action against the current model,
 * sometimes rewriting its id when a setup moves between models. read and write share one binary
 * layout: a short name length, the name bytes, an int id, then a short parameter size followed by
 * that many parameter bytes. read dispatches on the id to a subclass reader for some ids, and
 * writeParameters encodes each id's parameters and raises the entity level as a side effect.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Base action class, which handles outputs.
 *
 */
public class GpioAction extends GpioBaseObject {

	/** Reserved numeric id for an action **/
	public static final int ACTION_DISABLE_EVENTS    		= 0x1;
	public static final int ACTION_ENABLE_EVENTS     		= 0x2;

	public static final int ACTION_LOCK_PANEL        		= 0x10;
	public static final int ACTION_UNLOCK_PANEL      		= 0x11;
	public static final int ACTION_BEEP              		= 0x12;
	public static final int ACTION_BLINK             		= 0x13;
	public static final int ACTION_KEY_HANDLING      		= 0xf0;
	public static final int ACTION_INIT_GPIO   				= 0x100;
	public static final int ACTION_GPIO_OPTO_COUPLER			= 0x101;
	public static final int ACTION_GPIO_RELAY				= 0x102;
	/**
	 * Exclusive upper bound of the GPIO output id range in setId, so only 0x100 to 0x102 fall
	 * inside it.
	 */
	public static final int LAST_GPIO_ACTION					= 0x103;

	// Interface Actions
	public static final int ACTION_OFFLINE           		= 0x200;
	public static final int ACTION_ONLINE            		= 0x201;
	public static final int ACTION_ON_OFFLINE_SWITCH  		= 0x202;
	public static final int ACTION_FROM_FEED         		= 0x203;
	public static final int ACTION_REPRINT           		= 0x204;
	public static final int ACTION_START_PRINT       		= 0x205;
	public static final int ACTION_PAUSE_PRINT       		= 0x206;
	public static final int ACTION_MOVE_PAPER        		= 0x207;
	public static final int ACTION_CLEAR_BUFFER      		= 0x208;
	public static final int ACTION_PRINT_NEXT_LABEL  		= 0x209;
	public static final int ACTION_CUT_ONCE          		= 0x20a;
	public static final int ACTION_FLUSH_NEXT_LABEL  		= 0x20b;
	public static final int ACTION_SINGLE_LABEL_PRINTING     = 0x20c;
	public static final int ACTION_CONTINUES_LABEL_PRINTING  = 0x20d;
	public static final int ACTION_RFID_PROGRAM_NEXT_LABEL 	= 0x20e;
	public static final int ACTION_SENSOR            		= 0x20f;
	public static final int ACTION_POWER_SAVE        		= 0x210;
	public static final int ACTION_MANUAL_OVERSTRIKE 		= 0x211;
	public static final int ACTION_CUT_IMMEDIATE 			= 0x212;

	// General Interface Actions
	public static final int ACTION_REPLY_TO_HOST     		= 0x300;
	public static final int ACTION_WAIT              		= 0x310;
	public static final int ACTION_WAIT_EXT          		= 0x311;
	public static final int ACTION_PAA_CONTROL       		= 0x400;

	// Table interface actions
	public static final int ACTION_GEN_SELECT_TABLE  		= 0x500;
	public static final int ACTION_GEN_DATA_FIELD    		= 0x501;
	public static final int ACTION_GEN_REPORT        		= 0x502;
	public static final int ACTION_GEN_TIMER         		= 0x503;

	/**
	 * Returned by getMaxId as the upper id limit for actions.
	 */
	public static final int ACTION_MAX_ID            		= Integer.MAX_VALUE;

	/**
	 * List of all built-in actions;
	 */
	private static GpioAction[] actions = new GpioAction[] {
		new GpioAction("",			 ACTION_GPIO_OPTO_COUPLER, true),
		new GpioAction("",			 ACTION_GPIO_RELAY, true),
		// Printer status
		new GpioAction(" -  Printer Status", -268435456), // -268435456 = 0xf0000000, group header
		new GpioAction("Printer Online",		ACTION_ONLINE),
		new GpioAction("Printer Offline",		ACTION_OFFLINE),
		new GpioAction("On/Offline Switch",		ACTION_ON_OFFLINE_SWITCH),
		// Data Controller
		new GpioAction(" -  Data Controller", -268435456),
		new GpioAction("Clear Buffer",			ACTION_CLEAR_BUFFER),
		// Engine Controller
		new GpioAction(" -  Engine Controller", -268435456),
		new GpioAction("",							    ACTION_PAUSE_PRINT),
		new GpioAction("",							    ACTION_START_PRINT),
		new GpioAction("",							    ACTION_PRINT_NEXT_LABEL),
		new GpioAction("",							    ACTION_REPRINT, 65536),
		new GpioAction("Form Feed",					    ACTION_FROM_FEED),
		new MovePaperAction(),
		new GpioAction("Cut Once",						ACTION_CUT_ONCE, 65536),
		new AgmAction("Cut Immediate",					ACTION_CUT_IMMEDIATE, 65536, 19),
		new AgmAction("Flush Next Label",				ACTION_FLUSH_NEXT_LABEL, 65536),
		new GpioAction("",								ACTION_SINGLE_LABEL_PRINTING, 65536),
		new GpioAction("",								ACTION_CONTINUES_LABEL_PRINTING, 65536),
		new AgmAction("RFID: Program Next Label",		ACTION_RFID_PROGRAM_NEXT_LABEL, 65536),
		new SensorAction(),
		new PowerSaveAction(),
		new AgmAction("Manual Overstrike",				ACTION_MANUAL_OVERSTRIKE, 65536, 12),
		// Panel
		new GpioAction(" -  Panel", -268435456),
		new GpioAction("Lock Panel",			ACTION_LOCK_PANEL),
		new GpioAction("Unlock Panel",			ACTION_UNLOCK_PANEL),
		new GpioAction("",					  	ACTION_KEY_HANDLING),
		new BeepAction(),
		new BlinkAction(),
		new GpioAction(" -  General", -268435456),
		new GpioAction("Disable GPIO Events",	ACTION_DISABLE_EVENTS),
		new GpioAction("Enable GPIO Events",	ACTION_ENABLE_EVENTS),
		new GpioAction("Reply to Host",			ACTION_REPLY_TO_HOST),
		new GpioAction("Wait",					ACTION_WAIT, 50L),
		new GpioAction("PAA Control: Reset CST",ACTION_PAA_CONTROL),
		new SelectTableAction(),
		new DataFieldAction(),
		new ReportAction(),
		new TimerAction()
	};

	/**
	 * Action Id defined to indicate that GPIO initialization action
	 * was performed.
	 */
	protected static GpioAction initialIoAction = new GpioAction("", ACTION_INIT_GPIO);

	/**
	 * Pulse duration in ms of the output actions.
	 */
	public int pulseDuration = 250;

	/**
	 * Interface type the reply is sent to.
	 */
	public int interfaceType = 3;

	/**
	 * Data replied to the host.
	 */
	public byte[] replyData = new byte[0];

	// ACTION_INIT_GPIO
	int inputStateBitMask = 0x0;

	// Action specific parameter value
	long paramValue1 = 0L;

	/**
	 * PRESERVE_EVENT is the value 1 that writeParameters tests for key handling, and any other
	 * value is treated as consume. PAA_RESET shares the value 0 with CONSUME_EVENT.
	 */
	public static final int CONSUME_EVENT = 0, PRESERVE_EVENT = 1, PAA_RESET = 0;

    /**
     * Default constructor.
     */
    public GpioAction() {
    	// Takes the name and id of the first catalog entry but goes through the two-argument
    	// constructor, so it gets only the default option bits and not the hardware flag 524288.
    	this(actions[0].name, actions[0].id);
    }

    /**
     * Guards constructor.
     * @param name
     * @param id
     * @param options bit mask
     */
    protected GpioAction(String name, int id, int options) {
        this.name = name;
        // Options are OR-ed into the existing mask before setId runs; setId here never touches
        // options, so the order only matters to overrides.
        setOption(true, options);
        setId(id);
    }

    /**
     * Guards constructor with the default options.
     * @param name
     * @param id
     */
    protected GpioAction(String name, int id) {
        // 458752 is 65536 | 131072 | 262144, so default-built entries pass both the 65536 test
        // (models 0, 3, 4, 5) and the 131072 test (model 1) in getAvailableActions.
        this(name, id, 458752);
    }

    /**
     * Guards constructor.
     * @param name
     * @param id
     * @param paramValue1 Class specific parameter (value).
     */
    private GpioAction(String name, int id, long paramValue1) {
        this(name, id, 458752);
        // Set after delegation so the value survives the chained constructor; the catalog's Wait
        // entry gets 50 this way.
        this.paramValue1 = paramValue1;
    }

    /**
     * Special constructor.
     * @param name
     * @param id
     * @param set selector for additional option flag
     */
    private GpioAction(String name, int id, boolean set) {
    	this(name, id);
    	// 524288 is the bit that getAvailableActions and validateEntity tie to the PROP_HARDWARE
    	// property.
    	setOption(set, 524288);
    }

    /**
     * @param model printer type.
     * @return supported actions for this printer model.
     */
    public static GpioAction[] getAvailableActions(int model) {
    	Vector<GpioAction> available = new Vector<GpioAction>();
		for (int i = 0; i < actions.length; i++) {
			// Entries flagged 524288, the two GPIO output entries in the catalog, are offered only
			// when PROP_HARDWARE is true; all other entries go on to the model test.
			if ((Boolean) PropertyBlock.GET_PROPERTY("PROP_HARDWARE") || !actions[i].hasOption(524288)) {
				boolean support = false;
				// Model 1 needs bit 131072, while models 0, 3, 4 and 5 need bit 65536; any other
				// model leaves support false, so it gets an empty array. For example, "Cut Once"
				// has only 65536, so model 0 lists it and model 1 does not.
				switch (model) {
				case 1:
					support = actions[i].hasOption(131072);
					break;
				case 3:
					// For model 3 the RFID entry is skipped outright; every other entry falls
					// through to the 65536 test shared with models 0, 4 and 5.
					if (actions[i].id == ACTION_RFID_PROGRAM_NEXT_LABEL)
						continue;
				case 0:
				case 4:
				case 5:
					support = actions[i].hasOption(65536);
				}
				if (support)
					available.addElement(actions[i]);
			}
		}
		return available.toArray(new GpioAction[available.size()]);
    }

	/** {@inheritDoc} */
	public void setId(int id) {
		this.id = id;
		// Ids from ACTION_INIT_GPIO up to LAST_GPIO_ACTION - 1 always carry parameters; the switch
		// covers the other parameterized ids.
		if (id < LAST_GPIO_ACTION && id >= ACTION_INIT_GPIO) {
			hasParameters = true;
		} else switch (id) {
		case ACTION_INIT_GPIO:
		case ACTION_REPLY_TO_HOST:
		case ACTION_GEN_SELECT_TABLE:
		case ACTION_GEN_REPORT:
		case ACTION_GEN_TIMER:
		case ACTION_KEY_HANDLING:
		case ACTION_WAIT:
		case ACTION_WAIT_EXT:
			hasParameters = true;
			break;
		default:
			hasParameters = false;
		}
	}

	public int getMaxId() {
		return ACTION_MAX_ID;
	}

	public String getEntityType() {
		return "Action";
	}

	/** Checks for model the action is available.
	 * Validates the correctness of the parameters.
	 * @return 0 if valid, 1 if ignored, 2 if invalid
	 */
	public int validateEntity() {
		// Model checks run only when the base check returned 0. The result codes are 0 valid, 1
		// ignored and 2 invalid, and some cases rewrite id as a side effect.
		int result = super.validateEntity();
		if (result == 0) {
			int model = GpioProperties.getPrinterModel();
			switch (id) {
			// An output on pin 8 or above is invalid unless configuration block 7 reports extended
			// IO enabled.
			case ACTION_GPIO_OPTO_COUPLER:
				// extended GPIO enabled ?
				if (pinNumber >= 8) {
					ConfigurationBlock cfgB = (ConfigurationBlock)
							GpioProperties.getBlock(7);
					if (!cfgB.isExtendedIOEnabled()) {
						result = 2;
						break;
					}
				}
				break;
			case ACTION_START_PRINT:
				// printerModel is the model stored when the entity was built, read or cloned. A
				// start action saved under model 1 becomes CONTINUES_LABEL_PRINTING on another
				// model, while one saved elsewhere and now used on model 1 is invalid.
				if (printerModel != model) {
					if (printerModel == 1) {
						id = ACTION_CONTINUES_LABEL_PRINTING;
						break;
					}
					if (model == 1) {
						result = 2;
						break;
					}
				}
				break;
			case ACTION_PAUSE_PRINT:
				if (printerModel != model) {
					if (printerModel == 1) {
						id = ACTION_SINGLE_LABEL_PRINTING;
						break;
					}
					if (model == 1) {
						result = 2;
						break;
					}
				}
				break;
			case ACTION_PRINT_NEXT_LABEL:
				// Any model change makes "print next" ignored (1) rather than invalid.
				if (printerModel != model) {
					result = 1;
					break;
				}
				break;
			case ACTION_SINGLE_LABEL_PRINTING:
				// On model 1 this becomes ACTION_PAUSE_PRINT. printerModel is updated too, so
				// getName then returns "Single Page Mode, Enable.".
				if (model == 1) {
					id = ACTION_PAUSE_PRINT;
					printerModel = model;
				}
				break;
			case ACTION_CONTINUES_LABEL_PRINTING:
				if (model == 1) {
					result = 2;
					break;
				}
			break;
			default:
				// Other ids need the option bit of the current model: 131072 for model 1 and 65536
				// for all others.
				if (model == 1) {
					if (!hasOption(131072)) {
						result = 2;
					}
				} else if (!hasOption(65536)) {
					result = 2;
				}
			}
		}
		return result;
	}

	public String getName() {
		String result = "";
		// Several labels depend on the stored printerModel. For example, PAUSE_PRINT reads "Pause
		// Printing", or "Single Page Mode, Enable." when the model is 1. Ids not listed here use
		// the stored name.
		switch (id) {
		case ACTION_KEY_HANDLING:
			result = "Key Handling";
			break;
		case ACTION_START_PRINT:
			result = printerModel == 1 ?
					"Single Page Mode, Disable." : "Resume Printing";
			break;
		case ACTION_PAUSE_PRINT:
			result = printerModel == 1 ?
					"Single Page Mode, Enable." : "Pause Printing";
			break;
		case ACTION_PRINT_NEXT_LABEL:
			result = "Print next " + (printerModel == 1 ? "page." : "label.");
			break;
		case ACTION_REPRINT:
			result = "Reprint Last Printed Label";
			break;
		case ACTION_SINGLE_LABEL_PRINTING:
			result = "Single Label Mode, Enable";
			break;
		case ACTION_CONTINUES_LABEL_PRINTING:
			result = "Single Label Mode, Disable";
			break;
		case ACTION_WAIT:
		case ACTION_WAIT_EXT:
			result = "Wait";
			break;
		case ACTION_GPIO_OPTO_COUPLER:
			result = "Output Opto-coupler";
			break;
		case ACTION_GPIO_RELAY:
			result = "Output Relay";
			break;
		default:
			result = super.getName();
		}
		return result;
	}

	/**
     * Reads from stream and initializes the GPIO Action instance members.
     * @return GPIO action object
     */
    public GpioEntity read(DataInputStream dis) throws IOException {
    	// Builds and returns a new action rather than filling the receiver, so the receiver only
    	// serves as a reader.
    	String rName = "";
        // Name string
    	int nameLength = dis.readShort();
    	// A zero or negative length leaves the name empty and reads no name bytes.
    	if (nameLength > 0) {
    		byte[] nameBuf = new byte[nameLength];
	    	dis.readFully(nameBuf);
	    	rName = new String(nameBuf);
    	}
    	GpioAction gpioAction = null;
        int rId = dis.readInt();
        // The new instance gets the default options; the branches below may replace or adjust it.
        gpioAction = new GpioAction(rName, rId);
        // Counts the parameter bytes that follow; every branch must consume exactly these bytes,
        // or the next entity in the stream is read out of step.
        int parameterSize = dis.readShort(); // Number of remaining bytes
        if (parameterSize > 0) {
        	// Read parameters
        	switch (gpioAction.id) {
        	case ACTION_SENSOR:
        		// For the ids handled by subclasses, the name read above is not carried over to
        		// the new instance.
        		gpioAction = new SensorAction();
        		gpioAction.read(dis);
        		break;
        	case ACTION_POWER_SAVE:
        		gpioAction = new PowerSaveAction();
        		gpioAction.read(dis);
        		break;
        	case ACTION_GEN_SELECT_TABLE:
        		gpioAction = new SelectTableAction();
        		((SelectTableAction)gpioAction).setTableId(dis.readShort());
        		break;
            case ACTION_GEN_DATA_FIELD:
            	DataFieldAction dfaReader = new DataFieldAction();
            	gpioAction = (DataFieldAction) dfaReader.read(dis);
            	break;
            case ACTION_GEN_REPORT:
            	ReportAction raReader = new ReportAction();
            	gpioAction = (ReportAction) raReader.read(dis);	//Report Action Read
            	break;
            case ACTION_GEN_TIMER:
            	TimerAction taReader = new TimerAction();
            	gpioAction = (TimerAction) taReader.read(dis);
            	break;
        	case ACTION_GPIO_OPTO_COUPLER:
        	case ACTION_GPIO_RELAY:
        		// The layout is pin byte, state byte, int pulse, which makes the 6 bytes
        		// writeParameters declares. A pin of 8 or more switches extended IO on in block 7
        		// while reading.
        		gpioAction.pinNumber = dis.readByte();
        		if (gpioAction.pinNumber >= 8) {
        			ConfigurationBlock cb = (ConfigurationBlock) GpioProperties.getBlock(7);
        			cb.setExtendedIO(true);
        		}
        		gpioAction.ioState = dis.readByte();
        		gpioAction.pulseDuration = dis.readInt();
        		gpioAction.setOption(true, 524288);
        		break;
            case ACTION_WAIT:
            	gpioAction.paramValue1 = dis.readInt();
            	break;
            case ACTION_WAIT_EXT:
            	gpioAction.paramValue1 = dis.readInt();
            	// Option 1 is the bit that isSupported and getTooltipText link to the Advanced
            	// GPIO Manager.
            	gpioAction.setOption(true, 1);
            	break;
            case ACTION_INIT_GPIO:
            	gpioAction.inputStateBitMask = dis.readByte();
            	break;
            case ACTION_KEY_HANDLING:
            	gpioAction.paramValue1 = dis.readShort();
                break;
            case ACTION_MOVE_PAPER:
            	MovePaperAction mpReader = new MovePaperAction();
            	// The block length reaches the move paper reader only through this static field,
            	// so it must be set before read is called.
            	MovePaperAction.paramSize = parameterSize;
            	gpioAction = (MovePaperAction) mpReader.read(dis);
            	break;
            case ACTION_PAA_CONTROL:
            	gpioAction.paramValue1 = dis.readInt();
            	break;
            case ACTION_REPLY_TO_HOST:
            	// The first 2 parameter bytes hold the interface short, and the rest is reply
            	// data. For example, parameterSize 7 gives interface + 5 data bytes.
            	gpioAction.replyData = new byte[parameterSize-2];
            	gpioAction.interfaceType = dis.readShort();
            	dis.read(gpioAction.replyData);
            	break;
        	case ACTION_BEEP:
            	gpioAction = new BeepAction();
            	gpioAction = (BeepAction) ((BeepAction) gpioAction).read(dis);
            	break;
            case ACTION_BLINK:
            	gpioAction = new BlinkAction();
            	gpioAction = (BlinkAction) ((BlinkAction) gpioAction).read(dis);
            	break;
			default: {
				// skip unknown parameters
				byte[] paramData = new byte[parameterSize];
				// Unknown parameters are read and dropped so that the stream stays aligned.
				dis.readFully(paramData);
			}
        	}
        } else {
        	// consume or preserve for Panel Key
        	if (gpioAction.id == ACTION_KEY_HANDLING) {
        		// Key handling written without parameters means consume, as writeParameters emits
        		// for any value other than 1.
        		gpioAction.paramValue1 = CONSUME_EVENT;
        	} else {
        		switch (gpioAction.id) {
        		case ACTION_REPRINT:
        		case ACTION_CUT_ONCE:
        		case ACTION_SINGLE_LABEL_PRINTING:
        			// Options are reset so these actions keep only the 65536 model bit; 65537
        			// below adds option 1 on top of it.
        			gpioAction.clearOptions();
        			gpioAction.setOption(true, 65536);
        			break;
        		case ACTION_CONTINUES_LABEL_PRINTING:
        		case ACTION_RFID_PROGRAM_NEXT_LABEL:
        		case ACTION_FLUSH_NEXT_LABEL:
                    gpioAction.clearOptions();
                    gpioAction.setOption(true, 65537);
        			break;
        		case ACTION_MANUAL_OVERSTRIKE:
        			// Replaced with the same AgmAction the catalog holds, so the name read from
        			// the stream is dropped.
        			gpioAction = new AgmAction("Manual Overstrike", ACTION_MANUAL_OVERSTRIKE, 65536, 12);
        			break;
        		default:
        		}
        	}
        }
        return gpioAction;
    }

    /**
     *
     * @return integer which is to be stored as the action id
     */
    protected int getActionId() {
    	// write emits this value as the id, so an override changes the stored id without touching
    	// the id field.
    	return id;
    }

    /**
     * Write this action (parameters) to the output stream.
     * @param dos stream to write to
     * @throws IOException if anything goes wrong during write operation
     */
    @Override
    public void write(DataOutputStream dos) throws IOException {
    	// write GPIO entity ID
		byte[] nameBuf = name.trim().getBytes();
		// The name is trimmed before encoding with the default charset, so " -  Panel" is written
		// as "-  Panel", and the length counts bytes, not characters.
		dos.writeShort(nameBuf.length);
		if (nameBuf.length > 0)
			dos.write(nameBuf);
    	dos.writeInt(getActionId());
    	writeParameters(dos);
    }

    /**
     * Write the action parameters, if any to the output stream.
     * @param dos stream to write to
     * @throws IOException on error
     */
    protected void writeParameters(DataOutputStream dos) throws IOException {
    	// Each case writes a size short and then exactly that many bytes, matching read. The
    	// setLevel calls (Wait 1, Wait ext 3, Flush 3, preserve key handling 2, PAA 2) take effect
    	// only once a write has run.
    	switch (id) {
    	case ACTION_WAIT:
    		dos.writeShort(4);
    		// The int literal 0xffffffff is -1 and widens to -1L, so the mask keeps every bit and
    		// the cast alone keeps the low 32 bits.
    		dos.writeInt((int) (paramValue1 & 0xffffffff));
    		setLevel(1);
    		break;
    	case ACTION_WAIT_EXT:
    		dos.writeShort(4);
    		dos.writeInt((int) (paramValue1 & 0xffffffff));
    		setLevel(3);
    		break;
    	case ACTION_FLUSH_NEXT_LABEL:
			setLevel(3);
			// no parameters
			dos.writeShort(0);
			break;
    	case ACTION_KEY_HANDLING:
    		// preserve
    		if (paramValue1 == 1) {
    			// Only the value 1 (preserve) is stored, as a 2-byte block.
    			dos.writeShort(2);
    			dos.writeShort((int) (paramValue1 & 0xffff));
    			setLevel(2);
    		} else { // == CONSUME_EVENT
    			// no parameters
    			dos.writeShort(0);
    		}
    		break;
    	case ACTION_GPIO_OPTO_COUPLER:
    	case ACTION_GPIO_RELAY:
    		dos.writeShort(6);
    		dos.writeByte(pinNumber);
    		dos.writeByte(ioState);
    		dos.writeInt(pulseDuration);
    		break;
    	case ACTION_INIT_GPIO:
    		dos.writeShort(1);
    		dos.writeByte(inputStateBitMask);
    		break;
    	case ACTION_PAA_CONTROL:
    		dos.writeShort(4);
    		dos.writeInt((int) (paramValue1 & 0xffffffff));
    		setLevel(2);
    		break;
    	case ACTION_REPLY_TO_HOST:
    		// The 2 counts the interface short. For example, 5 reply bytes give a size of 7, which
    		// read splits back the same way.
    		int size = 2 + replyData.length;
    		dos.writeShort(size);
    		dos.writeShort(interfaceType);
    		dos.write(replyData);
    		break;
    	case ACTION_MOVE_PAPER:
    	// For these ids nothing follows the id here, not even a size short.
    	case ACTION_GEN_REPORT:
    	case ACTION_GEN_TIMER:
    	case ACTION_GEN_DATA_FIELD:
    		// nothing written here
    		break;
    	default:
    		// no parameters
    		dos.writeShort(0);
    	}
    }

    /** {@inheritDoc} */
	public String getInfo() {
		String actionInfo = getName();
		switch (id) {
		case ACTION_GPIO_OPTO_COUPLER:
		case ACTION_GPIO_RELAY:
			// make pin number 1 based
			actionInfo += " \u0104" + (pinNumber + 1) + '\u0104' + " ";
			break;
		case ACTION_REPLY_TO_HOST:
			actionInfo = "Reply ";
			break;
		default:
		}
		actionInfo += " " + getParameterInfo();
		return actionInfo;
	}

	/**
	 * @return parameter info
	 */
	protected String getParameterInfo() {
		String parameterInfo = "";
		switch (id) {
		case ACTION_WAIT:
			// A Wait of 50 gives the marker, then 50, then the marker and " ms".
			parameterInfo = '\u0104' + (Long.toString(paramValue1) + '\u0104') + " ms";
			break;
		case ACTION_KEY_HANDLING:
			parameterInfo = ", " + resources.getLabel("consume") + " = \u0100";
			parameterInfo += (paramValue1 == CONSUME_EVENT ? "true" : "false") + '\u0100';
			break;
		case ACTION_REPLY_TO_HOST:
			byteConverter.setText(replyData);
			parameterInfo = '\u0104' + byteConverter.getText() + "\u0104 to \u0100"
					+ interfaceAbreviations[interfaceType] + '\u0100';
			break;
		case ACTION_GPIO_OPTO_COUPLER:
		case ACTION_GPIO_RELAY:
			// ioState indexes signalDescriptions, and states 2 and above also report
			// pulseDuration.
			parameterInfo = signalDescriptions[ioState];
			if (ioState >= 2) {
				// report duration in milliseconds
				parameterInfo += " of \u0104" + pulseDuration + "\u0104 ms";
			}
			break;
		case ACTION_WAIT_EXT:
			// wait time is taken from an entity
			GpioEntity field = GpioProperties.getEntity((int) paramValue1, 0);
			parameterInfo = '\u0100' + field.getName() + "\u0100 ms";
			break;
		default:
			if (parameterInfo.length() > 0)
				parameterInfo = '\u0100' + parameterInfo + '\u0100';
		}
		return parameterInfo;
	}

	/** {@inheritDoc} */
	public boolean usesGpioEntity(int entityType, int id, DefaultMutableTreeNode parentNode) {
		// Returns true only when this call added a child. That happens only for an extended wait
		// whose paramValue1 equals the queried id of entity type 0.
		int childCount = parentNode.getChildCount();
		switch (entityType) {
		case 0:
			switch (this.id) {
			case ACTION_WAIT_EXT:
				if (paramValue1 == id) {
			       	DefaultMutableTreeNode infoNode = createInfoNode();
			       	parentNode.add(infoNode);
				}
				return parentNode.getChildCount() > childCount;
			default:
				return parentNode.getChildCount() > childCount;
			}
		}
		return parentNode.getChildCount() > childCount;
	}

	public String getTooltipText() {
		String result = null;
		// Key handling shows a hint only while disabled; all other ids use the base tooltip.
		if (id == ACTION_KEY_HANDLING) {
			result = getEnabled() ?
					null : "Only allowed with 'Panel Key' event.";
		} else {
			result = super.getTooltipText();
		}
		return result;
	}

	/**
	 * Compares the IDs of both actions.
	 * @param obj GpioAction
	 * @see GpioBaseEntity#equals(Object)
	 */
	public boolean equals(Object obj) {
		// Equality is by id only, so two Wait actions with different durations compare equal.
		return (obj instanceof GpioAction) ? ((GpioAction) obj).id == id : false;
	}

	/** {@inheritDoc} */
	public Object clone() {
		GpioAction newGpioAction = null;
		try {
			newGpioAction = (GpioAction) super.clone();
			// The copy takes the current printer model, so validateEntity compares against the
			// model in use when it was copied.
			newGpioAction.printerModel = GpioProperties.getPrinterModel();
		} catch (CloneNotSupportedException e) {
			newGpioAction = null;
		}
		return newGpioAction;
	}
}

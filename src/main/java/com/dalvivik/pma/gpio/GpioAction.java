/*
 * Describes one action a GPIO configuration can run, identified by an int id. A static catalogue
 * of prototype actions is filtered per printer model through option bits, and setId derives from
 * the id whether the action carries parameters. read decodes a binary record (short name length,
 * name bytes, int id, short parameter size, parameter bytes) and hands several ids to the matching
 * subclass reader, while write and writeParameters emit the same layout. validateEntity checks or
 * converts an action after the printer model changes, and getName, getInfo and getParameterInfo
 * build the display text from the id, printerModel and parameter fields.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class GpioAction extends GpioBaseObject {

// commands for panel lock etc.
    public static final int ACTION_DISABLE_EVENTS = 0x00000001;

    public static final int ACTION_ENABLE_EVENTS = 0x00000002;
    public static final int ACTION_LOCK_PANEL = 0x00000010;
    public static final int ACTION_UNLOCK_PANEL = 0x00000011;
    
    public static final int ACTION_BEEP = 0x00000012;
    public static final int ACTION_BLINK = 0x00000013;
    public static final int ACTION_KEY_HANDLING = 0x000000F0;

// GPIO commands
    public static final int ACTION_INIT_GPIO = 0x00000100;
    public static final int ACTION_GPIO_OPTO_COUPLER = 0x00000101;
    public static final int ACTION_GPIO_RELAY = 0x00000102;

    /**
     * Exclusive upper bound used by setId: ids from ACTION_INIT_GPIO up to but not including this
     * value (0x100, 0x101, 0x102) always carry parameters.
     */
    public static final int LAST_GPIO_ACTION = 0x00000103;

// printer states
// commands for the standard printer states
    public static final int ACTION_OFFLINE = 0x00000200;
    public static final int ACTION_ONLINE = 0x00000201;
    public static final int ACTION_ON_OFFLINE_SWITCH = 0x00000202;
    public static final int ACTION_FROM_FEED = 0x00000203;
    public static final int ACTION_REPRINT = 0x00000204;
    public static final int ACTION_START_PRINT = 0x00000205;
    public static final int ACTION_PAUSE_PRINT = 0x00000206;

    public static final int ACTION_MOVE_PAPER = 0x00000207;
    public static final int ACTION_CLEAR_BUFFER = 0x00000208;
    public static final int ACTION_PRINT_NEXT_LABEL = 0x00000209;
    public static final int ACTION_CUT_ONCE = 0x0000020A;
    public static final int ACTION_FLUSH_NEXT_LABEL = 0x0000020B;
    public static final int ACTION_SINGLE_LABEL_PRINTING = 0x0000020C;
    public static final int ACTION_CONTINUES_LABEL_PRINTING = 0x0000020D;
    public static final int ACTION_RFID_PROGRAM_NEXT_LABEL = 0x0000020E;
    public static final int ACTION_SENSOR = 0x0000020F;
    public static final int ACTION_POWER_SAVE = 0x00000210;
    public static final int ACTION_MANUAL_OVERSTRIKE = 0x00000211;
    public static final int ACTION_CUT_IMMEDIATE = 0x00000212;

// commands concerning the host ( data controller ) interface
/**
 * action command id to reply to the <b>host</b> <u>imediatly</u>
 * <p>
 * parameter will be :<br>
 * <ul>
 * <li> - <i>1</i> short for the interface type. <br>
 * <li> - <i>n</i> bytes of reply data.<br>
 * </ul>
 */
    public static final int ACTION_REPLY_TO_HOST = 0x00000300;

    /**
     * action command id to <b>wait</b>.
     * <p>
     * parameter will be :<br>
     * <ul>
     * <li> - <i>1</i> int for the wait time in ms.<br>
     * </ul>
     */
    public static final int ACTION_WAIT = 0x00000310;
    public static final int ACTION_WAIT_EXT = 0x00000311;

    public static final int ACTION_PAA_CONTROL = 0x00000400;
    public static final int ACTION_GEN_SELECT_TABLE = 0x00000500;
    public static final int ACTION_GEN_DATA_FIELD = 0x00000501;
    public static final int ACTION_GEN_REPORT = 0x00000502;
    public static final int ACTION_GEN_TIMER = 0x00000503;


    /**
     * Returned by getMaxId as the largest id an action may have.
     */
    public static final int ACTION_MAX_ID = 0x7FFFFFFF;

    /**
     * Catalogue in display order, filtered by getAvailableActions. Entries built with only a name
     * and id get the default options 458752, so they pass both model filters, including the
     * entries with id -268435456 that carry only a heading text. Entries given 65536 alone are
     * offered to every model except 1; for example Reprint is dropped for model 1 but kept for
     * model 0.
     */
    private static GpioAction[] actions = {
        new GpioAction("", ACTION_GPIO_OPTO_COUPLER, true),
        new GpioAction("", ACTION_GPIO_RELAY, true),
        new GpioAction(" -  Printer Status", -268435456),
        new GpioAction("Printer Online", ACTION_ONLINE),
        new GpioAction("Printer Offline", ACTION_OFFLINE),
        new GpioAction("On/Offline Switch", ACTION_ON_OFFLINE_SWITCH),
        new GpioAction(" -  Data Controller", -268435456),
        new GpioAction("Clear Buffer", ACTION_CLEAR_BUFFER),
        new GpioAction(" -  Engine Controller", -268435456),
        new GpioAction("", ACTION_PAUSE_PRINT),
        new GpioAction("", ACTION_START_PRINT),
        new GpioAction("", ACTION_PRINT_NEXT_LABEL),
        new GpioAction("", ACTION_REPRINT, 65536),
        new GpioAction("Form Feed", ACTION_FROM_FEED),
        new MovePaperAction(),
        new GpioAction("Cut Once", ACTION_CUT_ONCE, 65536),
        new AgmAction("Cut Immediate", ACTION_CUT_IMMEDIATE, 65536, 19),
        new AgmAction("Flush Next Label", ACTION_FLUSH_NEXT_LABEL, 65536),
        new GpioAction("", ACTION_SINGLE_LABEL_PRINTING, 65536),
        new GpioAction("", ACTION_CONTINUES_LABEL_PRINTING, 65536),
        new AgmAction("RFID: Program Next Label", ACTION_RFID_PROGRAM_NEXT_LABEL, 65536),
        new SensorAction(),
        new PowerSaveAction(),
        new AgmAction("Manual Overstrike", ACTION_MANUAL_OVERSTRIKE, 65536, 12),
        new GpioAction(" -  Panel", -268435456),
        new GpioAction("Lock Panel", ACTION_LOCK_PANEL),
        new GpioAction("Unlock Panel", ACTION_UNLOCK_PANEL),
        new GpioAction("", ACTION_KEY_HANDLING),
        new BeepAction(),
        new BlinkAction(), 
        new GpioAction(" -  General", -268435456),
        new GpioAction("Disable GPIO Events", ACTION_DISABLE_EVENTS),
        new GpioAction("Enable GPIO Events", ACTION_ENABLE_EVENTS),
        new GpioAction("Reply to Host", ACTION_REPLY_TO_HOST),
        new GpioAction("Wait", ACTION_WAIT, 50L),
        new GpioAction("PAA Control: Reset CST", ACTION_PAA_CONTROL),
        new SelectTableAction(),
        new DataFieldAction(),
        new ReportAction(),
        new TimerAction(),
    };
    /**
     * An ACTION_INIT_GPIO action, for which setId sets hasParameters and writeParameters writes a
     * single mask byte.
     */
    protected static GpioAction initialIoAction = new GpioAction("", ACTION_INIT_GPIO);

    /**
     * Written as an int after pin and state for opto-coupler and relay actions; getParameterInfo
     * shows it only when ioState is 2 or more.
     */
    public int pulseDuration = 250;  // [ms]
    /**
     * Written as a short in front of replyData and used as the index into interfaceAbreviations
     * when the reply is displayed.
     */
    public int interfaceType = 3;
    /**
     * Starts empty, so a new reply action writes a parameter size of 2 holding just the interface
     * type.
     */
    public byte[] replyData = new byte[0];

    /**
     * Matches the key-handling display, where a paramValue1 of 0 is shown as consume = true.
     */
    public static final int CONSUME_EVENT = 0;
    public static final int PRESERVE_EVENT = 1;

    public static final int PAA_RESET = 0;

    /**
     * Written and read as a single byte for ACTION_INIT_GPIO.
     */
    int inputStateBitMask = 0;
    /**
     * Meaning depends on id: the key-handling flag, the wait time in ms for ACTION_WAIT, the
     * entity id for ACTION_WAIT_EXT, or the PAA control value.
     */
    long paramValue1 = 0;

    /**
     * Builds the list in catalogue order. Entries with option 524288 are kept only when the
     * PROP_HARDWARE property is true; the rest are then filtered by model, with model 1 needing
     * option 131072, models 0 and 3 to 7 needing 65536, and any other model yielding an empty
     * array.
     */
    static public GpioAction[] getAvailableActions(int printerModel) {
        Vector<GpioAction> aa = new Vector<GpioAction>();
        for (int i = 0; i < actions.length; i++) {
            // Is the action available for this printer?
            if ((Boolean)PropertyBlock.GET_PROPERTY("PROP_HARDWARE")
              || !actions[i].hasOption(524288)) {
                switch (printerModel) {
                    case 1:
                        if (actions[i].hasOption(131072)) {
                            aa.addElement(actions[i]);
                        }
                        break;
                    case 3:
                        // Model 3 drops the RFID action and otherwise falls through into the 65536
                        // check shared with models 0 and 4 to 7.
                        if ((actions[i].id == ACTION_RFID_PROGRAM_NEXT_LABEL)) {
                            break; // skip the RFID action for this model
                        }
                    case 0:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if (actions[i].hasOption(65536)) {
                            aa.addElement(actions[i]);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return aa.toArray(new GpioAction[aa.size()]);
    }
    
    /**
     * Takes the name and id of the first catalogue entry through the two-argument constructor, so
     * it gets the default options without the explicit 524288 setting that entry has.
     */
    public GpioAction() {
        this(actions[0].name, actions[0].id);
    }

    /**
     * setId is called last so hasParameters is derived from the final id after the options are
     * applied.
     */
    protected GpioAction(String name, int id, int options) {
        this.name = name;
        setOption(true, options);
        setId(id);
    }

    protected GpioAction(String name, int id) {
        // 458752 is 0x70000, the bits 65536, 131072 and 262144 together.
        this(name, id, 458752);
    }

    /**
     * Additionally sets or clears option 524288, which getAvailableActions uses to hide the entry
     * unless PROP_HARDWARE is true.
     */
    private GpioAction(String name, int id, boolean enabled) {
        this(name, id);
        setOption(enabled, 524288);
    }

    /**
     * Used by the Wait catalogue entry to preset a wait of 50, which getParameterInfo shows in ms.
     */
    private GpioAction(String name, int id, long paramValue1) {
        this(name, id, 458752);
        this.paramValue1 = paramValue1;
    }
    
    @Override
    public void setId(int id) {
        // Example: ACTION_GPIO_RELAY 0x102 lies in the GPIO range and gets parameters, ACTION_WAIT
        // 0x310 is listed in the switch and gets them, and ACTION_PAA_CONTROL 0x400 falls to the
        // default and gets none.
        this.id = id;
        if (id < LAST_GPIO_ACTION && id >= ACTION_INIT_GPIO) {
            hasParameters = true;
        } else {
            switch (id) {
                case ACTION_KEY_HANDLING:
                case ACTION_INIT_GPIO:
                case ACTION_REPLY_TO_HOST:
                case ACTION_WAIT:
                case ACTION_WAIT_EXT:
                case ACTION_GEN_SELECT_TABLE:
                case ACTION_GEN_REPORT:
                case ACTION_GEN_TIMER:
                    hasParameters = true;
                    break;
                default:
                    hasParameters = false;
            }
        }
    }
    
    @Override
    public int getMaxId() {
        return ACTION_MAX_ID;
    }
    
    @Override
    public String getEntityType() {
        return "Action";
    }
    
/**
 * validate this entity to ensure it is still relevant, given the
 * new printer model
 * @return int
 * <li> 0 - entity unaffected
 * <li> 1 - entity affected, but still usable
 * <li> 2 - entity no longer usable
 */
    @Override
    public int validateEntity() {
        // The action-specific checks run only when the base check reports the entity unaffected;
        // they compare the model the action was made for (printerModel) with the current model.
        int result = super.validateEntity();
        if (result == 0) {
            int model = GpioProperties.getPrinterModel();
            switch (id) {
                case ACTION_PRINT_NEXT_LABEL: // special case
                // model changed: entity affected, but still usable
                    if (model != printerModel) {
                        result = 1;
                    }
                    break;
// conversion required. this should be done automatically:
// pause -> single label
                case ACTION_PAUSE_PRINT:
                    // Leaving model 1 converts the id in place to single label printing and still
                    // returns 0; moving to model 1 from another model returns 2. For example
                    // printerModel 1 and current model 5 turn the id into 0x20C. printerModel
                    // itself is not updated in this branch.
                    if (printerModel != model) { // model changed
                        if (printerModel == 1) {
                            id = ACTION_SINGLE_LABEL_PRINTING;
                        } else if (model == 1) {
// user has to change this
                            result = 2;
                        }
                    }
                    break;
                case ACTION_SINGLE_LABEL_PRINTING: // auto update
                    // The reverse of the pause conversion: on model 1 the id becomes
                    // ACTION_PAUSE_PRINT and printerModel is brought up to date so later checks
                    // see no change.
                    if (model == 1) {
                        id = ACTION_PAUSE_PRINT;
                        printerModel = model;
                    }
                    break;
// start -> continues label
                case ACTION_START_PRINT:
                    // Same scheme as pause: leaving model 1 converts to continuous label printing,
                    // moving to model 1 makes the action unusable.
                    if (printerModel != model) { // model changed
                        if (printerModel == 1) {
                            id = ACTION_CONTINUES_LABEL_PRINTING;
                        } else if (model == 1) {
// user has to change this
                            result = 2;
                        }
                    }
                    break;
                case ACTION_CONTINUES_LABEL_PRINTING: // not allowed with model 1
                    if (model == 1) {
                        result = 2;
                    }
                    break;
                case ACTION_GPIO_OPTO_COUPLER:
                    // Pins 8 and above are only valid while the configuration block 7 reports
                    // extended IO enabled.
                    if (pinNumber >= 8) { // the pin can be one of the 8 extended pins
                        ConfigurationBlock cfgB = (ConfigurationBlock)GpioProperties.getBlock(7);
                        if (!cfgB.isExtendedIOEnabled()) {
                            result = 2;
                        }
                    }
                    break;
                default:
// all other actions
                    if (model == 1) {
                        if (!hasOption(131072)) {
                            result = 2;
                        }
                    } else {
                        if (!hasOption(65536)) {
                            result = 2;
                        }
                    }
                    break;
            }
        }
        return result;
    }

    @Override
    public String getName() {
        // Several ids get a fixed or model-dependent name regardless of the stored name; for
        // instance ACTION_START_PRINT reads "Resume Printing" unless printerModel is 1.
        String result = "";
        switch (id) {
            case ACTION_START_PRINT:
                result = printerModel == 1 ? "Single Page Mode, Disable." : "Resume Printing";
                break;
            case ACTION_PAUSE_PRINT:
                result = printerModel == 1 ? "Single Page Mode, Enable." : "Pause Printing";
                break;
            case ACTION_PRINT_NEXT_LABEL:
                result = "Print next " + (printerModel == 1 ? "page." : "label.");
                break;
            case ACTION_REPRINT:
                result = "Reprint Last Printed Label";
                break;
            case ACTION_CONTINUES_LABEL_PRINTING:
                result = "Single Label Mode, Disable";
                break;
            case ACTION_SINGLE_LABEL_PRINTING:
                result = "Single Label Mode, Enable";
                break;
            case ACTION_KEY_HANDLING:
                result = "Key Handling";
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
    
    @Override
    public GpioEntity read(DataInputStream dis) throws IOException {
// get the name
        String rName = "";
        // The name length is a signed short, so a zero or negative length leaves the name empty;
        // the bytes are decoded with the platform default charset.
        int nameLength = dis.readShort();
        if (nameLength > 0) {
            byte[] nameBuf = new byte[nameLength];
            dis.readFully(nameBuf);
            rName = new String(nameBuf);
        }
// get id
        int rId = dis.readInt();
        // Built with the two-argument constructor, so it starts with the default options and setId
        // has already set hasParameters for rId.
        GpioAction gpioAction = new GpioAction(rName, rId);
// get the parameters
        int parameterSize = dis.readShort();
        // For ids backed by a subclass the base object is replaced by a fresh subclass instance
        // whose read continues from the current stream position, right after the parameter size.
        if (parameterSize > 0) {
            switch (gpioAction.id) {
                case GpioAction.ACTION_KEY_HANDLING:
                    gpioAction.paramValue1 = dis.readShort();
                    break;
                case GpioAction.ACTION_WAIT:
                    gpioAction.paramValue1 = dis.readInt();
                    break;
                case GpioAction.ACTION_WAIT_EXT:
                    // Option 1 is set here only for ACTION_WAIT_EXT when reading.
                    gpioAction.setOption(true, 1);
                    gpioAction.paramValue1 = dis.readInt();
                    break;
                case GpioAction.ACTION_PAA_CONTROL:
                    gpioAction.paramValue1 = dis.readInt();
                    break;
                case GpioAction.ACTION_GEN_SELECT_TABLE:
                    gpioAction = new SelectTableAction();
                    ((SelectTableAction)gpioAction).setTableId(dis.readShort());
                    break;
                case ACTION_GPIO_RELAY:
                case ACTION_GPIO_OPTO_COUPLER:
                    // Reads the 6 bytes writeParameters writes: pin byte, state byte and int pulse
                    // duration. A pin of 8 or more turns on extended IO in block 7 as a side
                    // effect, so validateEntity then accepts the pin.
                    gpioAction.pinNumber = dis.readByte();
                    if (gpioAction.pinNumber >= 8) {
                        ConfigurationBlock cb = (ConfigurationBlock)GpioProperties.getBlock(7);
                        cb.setExtendedIO(true);
                    }
                    gpioAction.ioState = dis.readByte();
                    gpioAction.pulseDuration = dis.readInt();
                    gpioAction.setOption(true, 524288);
                    break;
                case GpioAction.ACTION_INIT_GPIO:
                    gpioAction.inputStateBitMask = dis.readByte();
                    break;
                case ACTION_REPLY_TO_HOST:
                    // The first 2 parameter bytes are the interface type short, the rest is reply
                    // data; a size of 7 gives 5 data bytes, and Math.max keeps the array length
                    // from going negative.
                    gpioAction.replyData = new byte[Math.max(0, parameterSize-2)];
                    gpioAction.interfaceType = dis.readShort();
                    dis.read(gpioAction.replyData);
                    break;
                case GpioAction.ACTION_SENSOR:
                    gpioAction = new SensorAction();
                    gpioAction.read(dis);
                    break;
                case GpioAction.ACTION_GEN_REPORT:
                    ReportAction raReader = new ReportAction();
                    gpioAction = (ReportAction)raReader.read(dis);
                    break;
                case GpioAction.ACTION_GEN_TIMER:
                    TimerAction taReader = new TimerAction();
                    gpioAction = (TimerAction)taReader.read(dis);
                    break;
                case GpioAction.ACTION_POWER_SAVE:
                    gpioAction = new PowerSaveAction();
                    gpioAction.read(dis); 
                    break;
                case GpioAction.ACTION_GEN_DATA_FIELD:
                    DataFieldAction dfaReader = new DataFieldAction();
                    gpioAction = (DataFieldAction) dfaReader.read(dis);
                    break;
                case GpioAction.ACTION_MOVE_PAPER:
                    MovePaperAction mpReader = new MovePaperAction();
                    // The parameter size is handed over through a static field before the subclass
                    // reader runs.
                    MovePaperAction.paramSize = parameterSize;
                    gpioAction = (MovePaperAction)mpReader.read(dis);
                    break;
                case GpioAction.ACTION_BEEP:
                    BeepAction bReader = new BeepAction();
                    gpioAction = (BeepAction)bReader.read(dis);
                    break;
                case GpioAction.ACTION_BLINK:
                    BlinkAction blReader = new BlinkAction();
                    gpioAction = (BlinkAction)blReader.read(dis);
                    break;
                default:
                    // Parameters of ids without a case are read and discarded so the stream stays
                    // aligned for the next record.
                    byte[] paramData = new byte[parameterSize];
                    dis.readFully(paramData);
            }
        } else {
            // Records without parameters: key handling falls back to paramValue1 0 (consume), the
            // listed ids have their options replaced by 65536 or by 65537 (65536 plus bit 1), and
            // Manual Overstrike is replaced by an AgmAction matching the catalogue entry.
            if (gpioAction.id == ACTION_KEY_HANDLING) {
                gpioAction.paramValue1 = 0;
            } else {
                switch (gpioAction.id) {
                    case GpioAction.ACTION_CUT_ONCE:
                    case GpioAction.ACTION_SINGLE_LABEL_PRINTING:
                    case GpioAction.ACTION_REPRINT:
                        gpioAction.clearOptions();
                        gpioAction.setOption(true, 65536);
                        break;
                    case GpioAction.ACTION_FLUSH_NEXT_LABEL:
                    case GpioAction.ACTION_CONTINUES_LABEL_PRINTING:
                    case GpioAction.ACTION_RFID_PROGRAM_NEXT_LABEL:
                        gpioAction.clearOptions();
                        gpioAction.setOption(true, 65537);
                        break;
                    case GpioAction.ACTION_MANUAL_OVERSTRIKE:
                        gpioAction = new AgmAction("Manual Overstrike", ACTION_MANUAL_OVERSTRIKE, 65536, 12);
                }
            }
        }
        return gpioAction;
    }

    /**
     * write takes the id from here rather than from the field, so an override changes the id
     * written to the stream.
     */
    protected int getActionId() {
        return id;
    }
    
    @Override
    public void write(DataOutputStream dos) throws IOException {
// write the action name
        byte[] nameBuf = name.trim().getBytes();
        // The name is trimmed before writing; an empty name writes just a zero length with no
        // bytes.
        dos.writeShort(nameBuf.length);
        if (nameBuf.length > 0) {
            dos.write(nameBuf);
        }
// write the action
        dos.writeInt(getActionId());
        // Emits the parameter size short followed by the payload, mirroring what read expects for
        // each id.
        writeParameters(dos);
    }

    protected void writeParameters(DataOutputStream dos) throws IOException {
        // Besides writing, several cases call setLevel, so writing changes the level: 2 for key
        // handling with value 1 and for PAA control, 3 for ACTION_WAIT_EXT and flush next label, 1
        // for ACTION_WAIT. The data field, move paper, report and timer ids write nothing here,
        // not even the size short.
        switch (id) {
            // write parameters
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
            case ACTION_KEY_HANDLING:
                // Only a value of 1 is written out; any other value writes size 0, which read
                // turns back into 0, so the round trip keeps only 0 or 1.
                if (paramValue1 == 1) {
                    dos.writeShort(2);
                    dos.writeShort((int)(paramValue1 & 0xFFFF));
                    setLevel(2);
                } else {
                    dos.writeShort(0);
                }
                break;
            case ACTION_PAA_CONTROL:
                dos.writeShort(4);
                // 0xFFFFFFFF is the int -1, which widens to a long with all bits set, so the mask
                // keeps every bit and the int cast alone takes the low 32 bits; for example 50 is
                // written as 0x00000032.
                dos.writeInt((int)(paramValue1 & 0xFFFFFFFF));
                setLevel(2);
                break;
            case GpioAction.ACTION_WAIT_EXT:
                dos.writeShort(4);
                dos.writeInt((int)(paramValue1 & 0xFFFFFFFF));
                setLevel(3);
                break;
            case ACTION_WAIT:
                dos.writeShort(4);
                dos.writeInt((int)(paramValue1 & 0xFFFFFFFF));
                setLevel(1);
                break;

            case GpioAction.ACTION_GEN_DATA_FIELD:
            case GpioAction.ACTION_MOVE_PAPER:

            case GpioAction.ACTION_GEN_REPORT:
            case GpioAction.ACTION_GEN_TIMER:
                break;
            case GpioAction.ACTION_FLUSH_NEXT_LABEL:
                setLevel(3);
                dos.writeShort(0);
                break;
            case ACTION_REPLY_TO_HOST:
                // The size covers the 2-byte interface type plus the data; 3 bytes of reply data
                // give a size of 5.
                dos.writeShort(2 + replyData.length);
                dos.writeShort(interfaceType);
                dos.write(replyData);
                break;
            default:
                dos.writeShort(0);
        }
    }

    @Override
    public String getInfo() {
        // Combines the name with getParameterInfo; opto-coupler and relay actions add the pin
        // number counting from 1, so pin 0 shows as 1, and a reply replaces the name with "Reply
        // ".
        String actionInfo = getName();
        switch (id) {
            case ACTION_GPIO_OPTO_COUPLER:
            case ACTION_GPIO_RELAY:
                actionInfo += " \u0104" + (pinNumber + 1) + '\u0104'+" ";
                break;
            case ACTION_REPLY_TO_HOST:
                actionInfo = "Reply ";
                break;
        }
        return actionInfo + " " + getParameterInfo();
    }

    protected String getParameterInfo() {
        String parameterInfo = "";
        switch (id) {
            case ACTION_GPIO_OPTO_COUPLER:
            case ACTION_GPIO_RELAY:
                // ioState indexes signalDescriptions; states 2 and above also show the pulse
                // duration.
                parameterInfo = signalDescriptions[ioState];
                if (ioState >= 2) {
                    parameterInfo += " of \u0104"+pulseDuration+"\u0104 ms";
                }
                break;
            case ACTION_KEY_HANDLING:
                parameterInfo = ", "+ 
                        resources.getLabel("consume")+" = "+'\u0100' ;
                // A paramValue1 of 0 displays consume = true, any other value false.
                parameterInfo += ((paramValue1 == 0)?"true":"false")+'\u0100';
                break;
            case ACTION_WAIT:
                parameterInfo = '\u0104' + String.valueOf(paramValue1) + '\u0104' + " ms";
                break;
            case ACTION_WAIT_EXT:
                // paramValue1 is looked up as an entity of type 0 and its name is shown as the
                // wait time source.
                GpioEntity field = GpioProperties.getEntity((int) paramValue1, 0);
                parameterInfo = '\u0100' + field.getName() + '\u0100' + " ms";
                break;
            case ACTION_REPLY_TO_HOST:
                byteConverter.setText(replyData);
                parameterInfo = '\u0104' + byteConverter.getText() + '\u0104' + " to " + '\u0100' +
                    interfaceAbreviations[interfaceType] + '\u0100';
                break;
            default:
                // parameterInfo is still empty when this case is reached, so other ids add no
                // parameter text.
                parameterInfo =(parameterInfo.length()>0?('\u0100'+parameterInfo+'\u0100'):"");
        }
        return parameterInfo;
    }

    @Override
    public boolean usesGpioEntity(int entityType, int id, DefaultMutableTreeNode parentNode) {
// track number of children added
        int childCount = parentNode.getChildCount();

        // Only a reference of entity type 0 matched against the paramValue1 of an ACTION_WAIT_EXT
        // action adds an info node; the result is whether the node gained children during this
        // call.
        switch (entityType) {
            case 0:
                switch (this.id) {
                    case ACTION_WAIT_EXT:
                        if (paramValue1 == id) {
                            parentNode.add(createInfoNode());
                        }
                        break;
                }
                break;
        }
        return (parentNode.getChildCount() > childCount);
    }

    @Override
    public String getTooltipText() {
        if (id == ACTION_KEY_HANDLING) {
            // A disabled key-handling action explains that it needs the Panel Key event; enabled
            // ones show no tooltip.
            return getEnabled() ? null : "Only allowed with 'Panel Key' event.";
        } else {
            return super.getTooltipText();
        }
    }

    @Override
    public boolean equals(Object other) {
        // Two actions are equal whenever their ids match, whatever their names, options or
        // parameters.
        return (other instanceof GpioAction) && (((GpioAction)other).id == id);
    }

    @Override
    public Object clone() {
        GpioAction newGpioAction = null;
        try {
            // The copy is stamped with the current printer model, so a later validateEntity
            // compares against the model in use when the copy was made; if cloning is not
            // supported the method returns null.
            newGpioAction = (GpioAction)super.clone();
            newGpioAction.printerModel = GpioProperties.getPrinterModel();
        } catch (CloneNotSupportedException e) {
            newGpioAction = null;
        }
        return newGpioAction;
    }
    
}

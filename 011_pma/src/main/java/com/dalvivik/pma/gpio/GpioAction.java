/*
 * Describes one GPIO action entry. A static table of prototype actions feeds the selection lists
 * through entitiesWithFlag. read turns a serialized record into a new action, or into a subclass
 * instance chosen by the id. write, together with writeBody, produces the matching record: name
 * length, name, id, data length and id-specific data. validateEntity compares the manager's
 * counter with the action's managerRevision and may swap the id between the page and label
 * printing variants, which also changes the text from getIdentifier and describe.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public 
class GpioAction 
   extends GpioActionBase
{
  //***************************
  // Defines the action id's
  // written to the printer
  //***************************
  public static final int disableGpioEvents = 0x1;
  public static final int enableGpioEvents = 0x2;
  public static final int lockPanel = 0x10;
  public static final int unlockPanel = 0x11;
  public static final int beep = 0x12;
  public static final int blink = 0x13;
  public static final int keyHandling = 0xf0;
  public static final int resetState = 0x100;
  public static final int outputOptoCoupler = 0x101;
  public static final int outputRelay = 0x102;
  /**
   * outputRangeEnd itself is outside the latched range, because setId tests actionId < 0x103.
   */
  public static final int outputRangeEnd = 0x103;
  public static final int printerOffline = 0x200;
  public static final int printerOnline = 0x201;
  public static final int onlineSwitch = 0x202;
  public static final int formFeed = 0x203;
  public static final int reprintLast = 0x204;
  public static final int startPrinting = 0x205;
  public static final int pausePrinting = 0x206;
  public static final int movePaper = 0x207;
  public static final int clearBuffer = 0x208;
  public static final int printNext = 0x209;
  public static final int cutOnce = 0x20a;
  public static final int flushNextLabel = 0x20b;
  public static final int singleLabel = 0x20c;
  public static final int continuousLabel = 0x20d;
  public static final int rfidProgramNext = 0x20e;
  public static final int replyToHost = 0x300;
  public static final int wait = 0x310;
  public static final int waitTimer = 0x311;
  public static final int paaResetCst = 0x400;
  public static final int selectTable = 0x500;
  public static final int dataField = 0x501;
  public static final int sendReport = 0x502;
  public static final int timer = 0x503;
  /**
   * Returned by getMaxId as the highest id allowed for an action.
   */
  public static final int maxId = 0x7fffffff;

  /**
   * Prototype entries returned by entitiesWithFlag, in list order. The two-argument constructor
   * passes toAll as options, while entries given toState carry only that bit. Several entries
   * share the id 0xf0000000 with different names, and equals compares only ids, so those entries
   * are equal to one another. Each id whose entry has an empty name has its own text in
   * getIdentifier. The Wait entry presets numericValue to 50.
   */
  private static GpioAction[] actionTable    = {
        new GpioAction("Output Opto-coupler", GpioAction.outputOptoCoupler),
        new GpioAction("Output Relay", GpioAction.outputRelay),
        new GpioAction(" -  Printer Status", 0xf0000000),
        new GpioAction("Printer Online", GpioAction.printerOnline),
        new GpioAction("Printer Offline", GpioAction.printerOffline),
        new GpioAction("On/Offline Switch", GpioAction.onlineSwitch),
        new GpioAction(" -  Data Controller", 0xf0000000),
        new GpioAction("Clear Buffer", GpioAction.clearBuffer),
        new GpioAction(" -  Engine Controller", 0xf0000000),
        new GpioAction("", GpioAction.pausePrinting),
        new GpioAction("", GpioAction.startPrinting),
        new GpioAction("", GpioAction.printNext),
        new GpioAction("", GpioAction.reprintLast, GpioConstants.toState),
        new GpioAction("Form Feed", GpioAction.formFeed),
        new MovePaperEntity(),
        new GpioAction("Cut Once", GpioAction.cutOnce, GpioConstants.toState),
        new LabelAction("Flush Next Label", GpioAction.flushNextLabel, GpioConstants.toState),
        new GpioAction("", GpioAction.singleLabel, GpioConstants.toState),
        new GpioAction("", GpioAction.continuousLabel, GpioConstants.toState),
        new LabelAction("RFID: Program Next Label", GpioAction.rfidProgramNext, GpioConstants.toState),
        new GpioAction(" -  Panel", 0xf0000000),
        new GpioAction("Lock Panel", GpioAction.lockPanel),  // 10
        new GpioAction("Unlock Panel", GpioAction.unlockPanel), // 11
        new GpioAction("", GpioAction.keyHandling),    // 0f0
        new BeepAction(),      // 12
        new BlinkState(),  // 13
        new GpioAction(" -  General", 0xf0000000),
        new GpioAction("Disable GPIO Events", GpioAction.disableGpioEvents), // 01
        new GpioAction("Enable GPIO Events", GpioAction.enableGpioEvents),  // 02
        new GpioAction("Reply to Host", GpioAction.replyToHost), // 300
        new GpioAction("Wait", GpioAction.wait, 50L),  // 310
        new GpioAction("PAA Control: Reset CST", GpioAction.paaResetCst), // 0x400
        new MappingTableEntity(),
        new DataFieldEntity(),
        new SendReportEntity(),
        new GpioTimer()
  };

  /**
   * Values passed to entitiesWithFlag: TYPE_DEFAULT selects entries with the toState option, and
   * any other value selects those with toDefaults.
   */
  public static final int TYPE_DEFAULT = 0;
  public static final int TYPE_ALTERNATE = 1;

  /**
   * Has the same value as TYPE_DEFAULT, so entitiesWithFlag treats it exactly like TYPE_DEFAULT.
   */
  public static final int TYPE_NONE = 0;

  //***************************
  // Used for the 'reset state'
  // action
  //***************************
  protected static GpioAction   resetAction = new GpioAction("", GpioAction.resetState);
  
  //***************************
  // Action data
  //***************************
  public int   timeoutMs     = 250;
  /**
   * Index into GpioConstants.portNames. read accepts only 0 to portNames.length - 1, that is 0 to
   * 3, and describeParams uses it directly as the array index for the port name.
   */
  public int   sourceIndex   = 3;          // default to network
  /**
   * Bytes sent by a replyToHost action; writeBody prefixes them with a data length of 2 +
   * replyData.length and the 2-byte source index.
   */
  public byte[] replyData    = new byte[0];

  //***************************
  // Used to store primitive
  // value information
  //***************************
  int auxValue = 0;
  /**
   * Single byte that is read and written only for resetState actions.
   */
  int value = 0;
  /**
   * Its meaning depends on the id: the time in ms for wait, the referenced timer id for waitTimer,
   * the key-handling flag for keyHandling, and an int value for paaResetCst. writeBody keeps its
   * low 32 bits, or its low 16 bits for keyHandling.
   */
  long numericValue = 0;

  /**
   * Takes its name and id from the first table entry, the opto-coupler output, so it relies on
   * actionTable having been initialized.
   */
  public GpioAction() {
      this(actionTable[0].name, actionTable[0].id);
  }

  /**
   * The options are stored as given, and setId then decides latched from the id alone; for
   * example, id 0x101 gives latched true whatever the options are.
   */
  protected GpioAction(String newName, int id, int options) {
    name = newName;
    setOptionBits(true, options);
    setId(id);
  }


  /**
   * toAll combines the toState, toDefaults and toExtended bits.
   */
  protected GpioAction(String newName, int id) {
    this(newName, id, GpioConstants.toAll);
  }

  /**
   * Used only by the Wait table entry, to preset numericValue.
   */
  private GpioAction(String newName, int id, long value) {
    this(newName, id, GpioConstants.toAll);
    this.numericValue = value;
  }

  //***************************
  // Lists the actions offered
  // for the given type
  //***************************
  public static Object[] entitiesWithFlag(int optionBit) {
    Vector result = new Vector();
    int index = 0;
    // Any optionBit other than TYPE_DEFAULT, including unknown values, falls into the toDefaults
    // branch.
    if (optionBit == TYPE_DEFAULT) {
      for (; index < actionTable.length; index++) {
        if (actionTable[index].hasOption(GpioConstants.toState)) {
          result.addElement(actionTable[index]);
        }
      }
    }
    else {
      for (; index < actionTable.length; index++) {
        if (actionTable[index].hasOption(GpioConstants.toDefaults)) {
          result.addElement(actionTable[index]);
        }
      }
    }
    // The array holds the shared table instances themselves, so callers get the prototypes and not
    // new actions.
    return result.toArray();
  }

  // Sets the id and marks the actions that are latched
  public void setId(int actionId) {
    id = actionId;
    // Every id ends with latched either set or cleared, so an earlier value never survives. For
    // example, 0x101 lies in [0x100, 0x103) and latches, 0x103 does not, and 0x310 (wait) latches
    // through the switch.
    if ((actionId < 0x103) && (actionId >= 0x100)) {
        latched = true;
    }
    else {
        switch (actionId) {
        case GpioAction.keyHandling:
        case GpioAction.resetState:

        case GpioAction.replyToHost:
        case GpioAction.wait:
        case GpioAction.waitTimer:

        case GpioAction.selectTable:
        case GpioAction.sendReport:
        case GpioAction.timer:
        latched = true;
        break;

        // Every other id, including all printing and label ids, clears latched.
        default:
        latched = false;
        }
    }
  }

  public int getMaxId() {
    return maxId;
  }

  public String getEntityType() {
    return "Action";
  }

  /**
   * Returns VALID, ADJUSTABLE or INVALID. For the four printing ids it may also rewrite id and
   * managerRevision, so calling it can change what getIdentifier and write produce later. Without
   * a manager the result is always VALID.
   */
  public int validateEntity() {
    int result = GpioConstants.VALID;
    if (manager != null) {
      // A difference between managerCounter and managerRevision means the counter changed since
      // managerRevision was last set on this action.
      int managerCounter = manager.getCounter();
      switch (id) 
      {
          // When the counter has changed, the label ids are mapped to their page counterparts and
          // the new counter is stored, so a second call changes nothing. For example,
          // continuousLabel with revision 0 and counter 1 becomes startPrinting with revision 1.
          case GpioAction.continuousLabel:
              if (managerRevision != managerCounter) 
              {
                  id = GpioAction.startPrinting;
                  managerRevision = managerCounter;
              }
              break;

          case GpioAction.singleLabel:
              if (managerRevision != managerCounter) 
              {
                  id = GpioAction.pausePrinting;
                  managerRevision = managerCounter;
              }
              break;

          // The reverse mapping happens only when the stored revision is 1. For example,
          // startPrinting with revision 1 and counter 0 becomes continuousLabel with revision 0,
          // while revision 2 with counter 0 is reported INVALID and left unchanged.
          case GpioAction.startPrinting:
              if (managerRevision != managerCounter) 
              {
                  if (managerRevision == 1)
                  {
                      id = GpioAction.continuousLabel;
                      managerRevision = managerCounter;
                  }
                  else {
                      result = GpioConstants.INVALID;
                  }
              }
              break;

          case GpioAction.pausePrinting:
              if (managerRevision != managerCounter)
              {
                  if (managerRevision == 1)
                  {
                      id = GpioAction.singleLabel;
                      managerRevision = managerCounter;
                  }
                  else {
                      result = GpioConstants.INVALID;
                  }
              }
              break;

          // printNext is never rewritten; it is only flagged ADJUSTABLE while the revision
          // differs, and its text in getIdentifier follows managerRevision.
          case GpioAction.printNext:
              if (managerRevision != managerCounter) {
                  result = GpioConstants.ADJUSTABLE;
              }
              break;

          case GpioAction.outputOptoCoupler:
              // Only outputs with actionIndex 8 or above depend on the validity of block 7;
              // indices 0 to 7 pass here.
              if (actionIndex >= 8) {
                  ConfigEntry port = (ConfigEntry)manager.getBlock(7);
                  if (! port.isValid()) {
                      result = GpioConstants.INVALID;
                  }
              }
              break;

          // Other ids depend on the counter: at 0 the action needs toState, at 1 it needs
          // toDefaults, and at any other counter value it stays VALID.
          default:
              if (managerCounter == 0 ) 
              {
                  if (! hasOption(GpioConstants.toState)) {
                      result = GpioConstants.INVALID;
                  }
              }
              else {
                  if ((managerCounter == 1) && 
                      (! hasOption(GpioConstants.toDefaults))) 
                  {
                      result = GpioConstants.INVALID;
                  }
              }
              break;
      }
    }

    return result;
  }

  public String getIdentifier() {
    // This local String named id shadows the field, which is why the switch reads this.id. The
    // page or label wording follows managerRevision == 1, and ids not listed fall back to the base
    // class text.
    String id = "";
    switch (this.id) {
        case GpioAction.keyHandling:
            id = "Key Handling";
            break;
        case GpioAction.wait:
        case GpioAction.waitTimer:
            id = "Wait";
            break;
        case GpioAction.reprintLast:
            id = "Reprint Last Printed Label";
            break;
        case GpioAction.printNext:
            id = "Print next " 
                 + ((managerRevision == 1)
                    ? "page."
                    : "label.");
            break;
        case GpioAction.startPrinting:
            id = ((managerRevision == 1)
                 ? "Enter Continues Page Printing."
                 : "Start Printing");
            break;
        case GpioAction.pausePrinting:
            id = ((managerRevision == 1)
                 ? "Enter Single Page Printing."
                 : "Pause Printing");
            break;
        case GpioAction.continuousLabel:
            id = "Enter Continues Label Printing";
            break;
        case GpioAction.singleLabel:
            id = "Enter Single Label Printing";
            break;
        default:
            id = super.getIdentifier();
            break;
    }
    return id;
  }

  //******************************************************************
  //
  // Create a new read an instance of the action at the current file
  // index.  Returns a new GpioAction object
  //
  //******************************************************************

  public GpioEntity read(DataInputStream input) throws IOException {
    // A fresh action is built instead of filling this one; the caller only supplies manager. The
    // record is a short name length, the name bytes (skipped when the length is 0 or less), an int
    // id, a short data length, and then data chosen by the id.
    GpioAction action = new GpioAction();
    action.setGpioProperties(manager);
    short nameLength = input.readShort();
    if (nameLength > 0) {
        byte[] readName = new byte[nameLength];
        input.read(readName);
        action.name = new String(readName);
    }
    // setId runs before any data is read, so latched is already decided from the id; the no-data
    // branch below may still replace the options.
    action.setId(input.readInt());
    // A data length of 0 or less takes the else branch, and then no data bytes are read.
    short dataLength = input.readShort();
    if (dataLength > 0) {
      switch (action.id) 
      {
          // waitTimer also gets hasLatch and then falls through to read the same 4-byte int as
          // wait.
          case GpioAction.waitTimer:
              action.setOptionBits(true, GpioConstants.hasLatch);
              // falls through
          case GpioAction.wait:
              action.numericValue = input.readInt();
              break;

          // The data is six bytes: an index byte, a type byte and an int timeout, the same layout
          // writeBody writes with a data length of 6. The type must index ACTION_NAMES, because
          // describeParams looks it up there.
          case GpioAction.outputOptoCoupler:
          case GpioAction.outputRelay:
              action.actionIndex = input.readByte();
              action.actionType = input.readByte();
              if ((action.actionType < 0) || (action.actionType >= ACTION_NAMES.length)) {
                  throw new IOException("Invalid output action type: " + action.actionType);
              }
              action.timeoutMs = input.readInt();
              break;

          case GpioAction.resetState:
              action.value = input.readByte();
              break;

          // For beep, blink, movePaper, timer, dataField and sendReport, the rest of the stream
          // goes to a new subclass instance with the same manager, and its result is returned
          // directly; the name and id read above are not passed on.
          case GpioAction.beep: {
              BeepAction beep = new BeepAction();
              beep.setGpioProperties(manager);
              return (BeepAction)beep.read(input);
          }

          case GpioAction.blink: {
              BlinkState blink = new BlinkState();
              blink.setGpioProperties(manager);
              return (BlinkState)blink.read(input);
          }

          case GpioAction.movePaper: {
            MovePaperEntity pageOp = new MovePaperEntity();
            pageOp.setGpioProperties(manager);
              return (MovePaperEntity)pageOp.read(input);
          }

          case GpioAction.timer: {
              GpioTimer timer = new GpioTimer();
              timer.setGpioProperties(manager);
              return (GpioTimer)timer.read(input);
          }

          case GpioAction.dataField: {
              DataFieldEntity field = new DataFieldEntity();
              field.setGpioProperties(manager);
              return (DataFieldEntity)field.read(input);
          }

          case GpioAction.sendReport: {
              SendReportEntity report = new SendReportEntity();
              report.setGpioProperties(manager);
              return (SendReportEntity)report.read(input);
          }

          // The action is replaced by a MappingTableEntity that holds only the short table index,
          // so the name read above is dropped.
          case GpioAction.selectTable:
              action = new MappingTableEntity();
              ((MappingTableEntity)action).setTableIndex(input.readShort());
              break;

          case GpioAction.paaResetCst:
              action.numericValue = input.readInt();
              break;

          case GpioAction.replyToHost:
              // The data length counts the 2-byte source index plus the reply bytes, so it must be
              // at least 2; for example, a length of 7 gives a 5-byte replyData.
              if (dataLength < 2) {
                  throw new IOException("Invalid reply data length: " + dataLength);
              }
              action.replyData = new byte[dataLength - 2];
              action.sourceIndex = input.readShort();
              if ((action.sourceIndex < 0) 
                  || (action.sourceIndex >= GpioConstants.portNames.length)) {
                  throw new IOException("Invalid reply source index: " + action.sourceIndex);
              }
              input.read(action.replyData);
              break;

          case GpioAction.keyHandling:
              action.numericValue = input.readShort();
              break;

          default:
              // unknown action, skip its data
              input.read(new byte[dataLength]);
              break;
      }
    }
    else 
    {
        // no data follows
        if (action.id == GpioAction.keyHandling) {
            // A keyHandling record without data means numericValue 0, which is what writeBody
            // emits as a zero length for any value other than 1.
            action.numericValue = 0L;
        }
        else {
            // For these ids, a record without data replaces the toAll options set by GpioAction():
            // the label ids get toState plus hasLatch, and reprintLast and cutOnce get toState
            // alone.
            switch (action.id) {
                case GpioAction.flushNextLabel:
                case GpioAction.singleLabel:
                case GpioAction.continuousLabel:
                case GpioAction.rfidProgramNext:
                  action.clearOptions();
                  action.setOptionBits(true, GpioConstants.toState | GpioConstants.hasLatch);
                  break;
                case GpioAction.reprintLast:
                case GpioAction.cutOnce:
                  action.clearOptions();
                  action.setOptionBits(true, GpioConstants.toState);
                  break;
                default:
                    break;
            }
        }
    }

    return action;
  }

  /**
   * This is the id that write puts into the stream; a subclass can override it to write a
   * different code.
   */
  protected int getTypeCode() {
      return id;
  }

  //******************************************************************
  //
  // Serialize the contents of the Action to the specified stream.
  //
  //******************************************************************

  public void write(DataOutputStream ostream) throws IOException {
    // The name is trimmed and encoded with the platform default charset, and the length short
    // counts bytes, not characters. An empty name writes only the 0 length.
    byte[] nameBytes = name.trim().getBytes();
    ostream.writeShort((short)nameBytes.length);
    if (nameBytes.length > 0)
      ostream.write(nameBytes);

    ostream.writeInt(getTypeCode());

    writeBody(ostream);
  }

  /**
   * Each case writes its own data length first, so that read can size or skip the data. The
   * lengths 6, 4, 2 and 1 match what read consumes for the same id.
   */
  protected void writeBody(DataOutputStream ostream) throws IOException {
    switch (id) {
        case GpioAction.replyToHost: {
            ostream.writeShort(2 + replyData.length);
            ostream.writeShort(sourceIndex);
            ostream.write(replyData);
            break;
        }

        case GpioAction.outputRelay:
        case GpioAction.outputOptoCoupler: {
            ostream.writeShort(6);
            ostream.writeByte(actionIndex);
            ostream.writeByte((byte)actionType);
            ostream.writeInt(timeoutMs);
            break;
        }

        case GpioAction.wait:
            ostream.writeShort(4); // data length
            // Only the low 32 bits of numericValue are written; for example, the preset 50 goes
            // out as the int 50.
            ostream.writeInt((int)(numericValue & 0xFFFFFFFFL));
            setLength(1);
            break;

        case GpioAction.keyHandling:
            // data is only written when the key is not consumed
            if (numericValue == 1L) {
                // numericValue 1 writes length 2 and the short 1, which read restores as 1.
                // numericValue 0 writes length 0, which read's no-data branch restores as 0. Any
                // other value also writes length 0 and therefore reads back as 0.
                ostream.writeShort(2); // data length
                ostream.writeShort((int)(numericValue & 0xFFFF));
                setLength(2);
            }
            else {
                ostream.writeShort(0); // data length
            }
            break;

        case GpioAction.resetState: {
            ostream.writeShort(1); // data length
            ostream.writeByte(value);
            break;
        }

        case GpioAction.paaResetCst:
            ostream.writeShort(4); // data length
            ostream.writeInt((int)(numericValue & 0xFFFFFFFFL));
            setLength(2);
            break;

        case GpioAction.waitTimer:
            ostream.writeShort(4); // data length
            ostream.writeInt((int)(numericValue & 0xFFFFFFFFL));
            setLength(3);
            break;

        case GpioAction.flushNextLabel:
            setLength(3);
            ostream.writeShort(0);
            break;

        // These are the ids, apart from beep and blink, whose records read hands to a subclass.
        case GpioAction.movePaper:
        case GpioAction.dataField:
        case GpioAction.sendReport:
        case GpioAction.timer:
            // nothing is written here
            break;

        // All other ids write a zero data length, and read answers that with its no-data branch.
        default:
            ostream.writeShort(0); // data length
            break;
    }
  }

  //******************************************************************
  //
  // Specialized implementation of equals().  Only tests ids.
  //
  //******************************************************************

  public boolean equals(Object object) {
    // Only ids are compared, so two outputs with different index or timeout count as equal. That
    // matters wherever actions are matched with equals, such as Vector.indexOf.
    return ((object instanceof GpioAction) 
            && (((GpioAction)object).id == id));
  }

  //******************************************************************
  //
  // Print a formatted string describing the GpioAction and its fields.
  //
  //******************************************************************

  public String describe() {
    // Starts from getIdentifier, except that replyToHost starts from "Reply ". Outputs add their
    // 1-based number between marker characters; for example, actionIndex 0 shows as 1. The text
    // from describeParams is then appended, using this action's own manager.
    String behavior = getIdentifier();
    switch (id) {
        case GpioAction.replyToHost:
            behavior = "Reply ";
            break;

        case GpioAction.outputRelay:
        case GpioAction.outputOptoCoupler:
            behavior += " \u0104"
                        + (actionIndex + 1)
                        + "\u0104"
                        + " ";
            break;

        default:
            break;
    }

    return behavior + " " + describeParams(manager);
  }

  //******************************************************************
  //
  // return additional description of operation parameters
  //
  //******************************************************************

  protected String describeParams(GpioProperties props) {
    // Each case that builds text returns it at once, so ids not listed get an empty string.
    String behavior = "";

    switch (id) {
        case GpioAction.replyToHost: {
            // The shared componentHelper turns the reply bytes into text, and sourceIndex, which
            // read keeps within portNames, picks the port name.
            componentHelper.setBytes(replyData);
            behavior+= ("\u0104" + componentHelper.getText() 
                      + "\u0104" + " to "
                      + "\u0100" + GpioConstants.portNames[sourceIndex]
                      + "\u0100");
            return behavior;
        }
        case GpioAction.outputOptoCoupler:
        case GpioAction.outputRelay: {
            String actionType = ACTION_NAMES[this.actionType];
            // Action types 2 and above also show the timeout; for example, timeoutMs 250 adds " of
            // 250 ms" with the number inside markers.
            if (this.actionType >= 2) {
                actionType += " of \u0104" + timeoutMs 
                              + "\u0104 ms";
            }
            return actionType;
        }

        case GpioAction.waitTimer: {
            // numericValue holds the timer's id, and the timer is looked up in group 0 of props.
            GpioEntity timer = props.findEntity((int)numericValue, 0);
            behavior = "\u0100" + timer.getIdentifier() + "\u0100"
                       + " ms";
            return behavior;
        }

        case GpioAction.keyHandling:
            behavior += ", ";
            behavior += resources.getString("consume");
            behavior += " = \u0100";
            // consume shows as true when numericValue is 0, the same value read produces for a
            // record without data.
            behavior += (numericValue == 0) 
                        ? "true"
                        : "false";
            behavior += "\u0100";
            return behavior;

        case GpioAction.wait:
            behavior += ("\u0104" + numericValue + "\u0104 ms");
            return behavior;

        default:
            break;
    }

    if (behavior.length() > 0) {
        behavior = ("\u0100" + behavior + "\u0100");
    }
    return behavior;
  }

  //******************************************************************
  //
  // Returns false if the passed GpioEntity is not used
  //
  //******************************************************************
  public boolean usesGpioEntity(int entityType, int entityId, DefaultMutableTreeNode parent) {
     // The child count is taken first, so the result is true only if this call added a node. Only
     // entity type 0 is checked, and only a waitTimer action whose numericValue equals entityId
     // adds its node.
     int ref = parent.getChildCount();
     switch (entityType) {
          case 0: 
            switch (id) {
                case GpioAction.waitTimer:
                  if (this.numericValue == entityId) {
                        parent.add(createTreeNode());
                  }
                  break;
            }
            break;
     }
        return parent.getChildCount() > ref;
  }

  //**********************************************************
  // Check requirements on special event order for the key
  // handling action
  //**********************************************************
  public String getRequirementError() {
      // keyHandling is allowed only while isEnabled() is true; null means no error. Other ids use
      // the base class rule.
      if (id == GpioAction.keyHandling) {
          return (isEnabled() 
                  ? null
                  : "Only allowed with 'Panel Key' event.");
      }

      return super.getRequirementError();
  }

  //**********************************************************
  // Allow copy of input action type
  //**********************************************************
public Object clone() {
    GpioAction clone = null;
    try {
        clone = (GpioAction)super.clone();
        // The copy gets the manager's current counter as its revision, so validateEntity sees no
        // change on it until the counter moves again. If cloning is refused, the exception is
        // swallowed and null is returned.
        clone.managerRevision = manager.getCounter();
    }
    catch(CloneNotSupportedException e) {}

    return clone;
}

}

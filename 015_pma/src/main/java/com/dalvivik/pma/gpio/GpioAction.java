/*
 * Defines GPIO actions: the mode-filtered template list offered for selection, their display text,
 * and their binary record form. Each action has an id that selects its behaviour, and setId
 * derives valueIgnored from that id. The per-id extra fields are value2, delayMs, replyData with
 * replyTarget, panelKey, and the inherited repeatCount and value; each means something only for
 * the ids that read, write or format it. read parses one record and, for several ids, hands the
 * stream to a subclass and returns that object instead. write emits the layout read expects: short
 * name length, name bytes, int id, short data length, data.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.util.NamedEntity;

public class GpioAction extends OutputAction {

   /* action ids */

   /**
    * Disable processing of gpio events.
    */
   public static final int DISABLE_GPIO_EVENTS = 1;

   /**
    * Enable processing of gpio events.
    */
   public static final int ENABLE_GPIO_EVENTS = 2;

   /**
    * Locks the panel.
    */
   public static final int LOCK_PANEL = 0x10;

   /**
    * Unlocks the panel.
    */
   public static final int UNLOCK_PANEL = 0x11;

   public static final int PANEL_SWITCH = 0x12;

   public static final int PANEL_SELECT = 0x13;

   public static final int KEY_HANDLING = 0xF0;

   public static final int PANEL_KEY = 0x100;

   /**
    * Turns the Opto-Coupler ON or OFF.
    */
   public static final int OUTPUT_OPTO_COUPLER = 0x101;

   /**
    * Turns the relay ON or OFF.
    */
   public static final int OUTPUT_RELAY = 0x102;

   public static final int OUTPUT_EXTRA = 0x103;

   /**
    * Set printer to offline.
    */
   public static final int PRINTER_OFFLINE = 0x200;

   /**
    * Set printer to online.
    */
   public static final int PRINTER_ONLINE = 0x201;

   /**
    * Simulates a switch; turns the printer online if offline and offline if
    * online.
    */
   public static final int ONLINE_OFFLINE_SWITCH = 0x202;

   /**
    * Performs one form feed.
    */
   public static final int FORM_FEED = 0x203;

   /**
    * Prints the last label.
    */
   public static final int REPRINT_LAST_LABEL = 0x204;

   /**
    * Start label printing.
    */
   public static final int START_PRINTING = 0x205;

   /**
    * Pause label printing.
    */
   public static final int PAUSE_PRINTING = 0x206;

   public static final int TRIGGER = 0x207;

   /**
    * Clear command buffer.
    */
   public static final int CLEAR_BUFFER = 0x208;

   /**
    * Prints the next label.
    */
   public static final int PRINT_NEXT = 0x209;

   /**
    * Cut once.
    */
   public static final int CUT_ONCE = 0x20A;

   /**
    * Flush next label.
    */
   public static final int FLUSH_NEXT_LABEL = 0x20B;

   /**
    * Enter single form printing.
    */
   public static final int SINGLE_FORM_PRINTING = 0x20C;

   /**
    * Enter continues form printing.
    */
   public static final int CONTINUOUS_FORM_PRINTING = 0x20D;

   /**
    * Program RFID on next label.
    */
   public static final int RFID_PROGRAM_NEXT_LABEL = 0x20E;

   // Host Interface events
   public static final int REPLY_TO_HOST = 0x300;

   public static final int WAIT = 0x310;
   public static final int WAIT_TIMER = 0x311;

   public static final int PAA_RESET_CST = 0x400;

   public static final int PAA_CONTROL = 0x500;
   public static final int PAA_CONTROL_EXT = 0x501;
   public static final int PAA_QUERY = 0x502;
   public static final int PAA_STATUS = 0x503;

   public static final int NO_LIMIT = Integer.MAX_VALUE;

   // templates of all actions offered for selection; entries with id
   // -268435456 (0xF0000000) are group separators
   private static GpioAction[] actionTemplates = new GpioAction[] {
       new GpioAction("Output Opto-coupler", OUTPUT_OPTO_COUPLER), new GpioAction("Output Relay", OUTPUT_RELAY),
       new GpioAction(" -  Printer Status", -268435456),
       new GpioAction("Printer Online", PRINTER_ONLINE), new GpioAction("Printer Offline", PRINTER_OFFLINE),
       new GpioAction("On/Offline Switch", ONLINE_OFFLINE_SWITCH),
       new GpioAction(" -  Data Controller", -268435456), new GpioAction("Clear Buffer", CLEAR_BUFFER),
       new GpioAction(" -  Engine Controller", -268435456), new GpioAction("", PAUSE_PRINTING),
       new GpioAction("", START_PRINTING),
       new GpioAction("", PRINT_NEXT, GpioConstants.FLAG_LABEL_MODE),
       new GpioAction("", PRINT_NEXT, GpioConstants.FLAG_PAGE_MODE),
       new GpioAction("", REPRINT_LAST_LABEL, GpioConstants.FLAG_LABEL_MODE),
       new GpioAction("Form Feed", FORM_FEED), new MovePaper(), new GpioAction("Cut Once", CUT_ONCE, GpioConstants.FLAG_LABEL_MODE), new FlaggedAction(
           "Flush Next Label", FLUSH_NEXT_LABEL, GpioConstants.FLAG_LABEL_MODE), new GpioAction("", SINGLE_FORM_PRINTING,
           GpioConstants.FLAG_LABEL_MODE),
       new GpioAction("", CONTINUOUS_FORM_PRINTING, GpioConstants.FLAG_LABEL_MODE),
       new FlaggedAction("RFID: Program Next Label", RFID_PROGRAM_NEXT_LABEL, GpioConstants.FLAG_LABEL_MODE), 
       new GpioAction(" -  Panel", -268435456), new GpioAction("Lock Panel", LOCK_PANEL), new GpioAction(
           "Unlock Panel", UNLOCK_PANEL), new GpioAction("", KEY_HANDLING),
       new BeepTimer(),
       new OnlineLedState(),
       new GpioAction(" -  General", -268435456), new GpioAction("Disable GPIO Events", DISABLE_GPIO_EVENTS), 
       new GpioAction("Enable GPIO Events", ENABLE_GPIO_EVENTS), new GpioAction("Reply to Host", REPLY_TO_HOST), 
       new GpioAction("Wait", WAIT, 50L), 
       new GpioAction("PAA Control: Reset CST", PAA_RESET_CST),
       new SelectMappingTableAction(), new DataFieldEntity2(),
       new SendReportEntity(),
       new TimerEntity2()
       };

   /**
    * Shared instance with id PANEL_KEY; that id lies in setId's 0x100 to 0x102 range, so this
    * action has valueIgnored set.
    */
   protected static GpioAction placeholderAction = new GpioAction("", PANEL_KEY);

   /**
    * Delay in milliseconds for the opto-coupler and relay outputs. It is stored as a 4-byte int in
    * their records and shown by formatDetail only when value is MODE_TWO or higher.
    */
   public int delayMs = 250;
   /**
    * Used as an index into INTERFACE_NAMES, which has four entries, so formatDetail needs 0 to 3.
    * It is stored as a short in REPLY_TO_HOST records.
    */
   public int replyTarget = GpioConstants.IFACE_NETWORK; // reply target is a
                                                         // GpioConstants.IFACE_x
   long value2; // secondary value
   /**
    * Starts as an empty array. In REPLY_TO_HOST records it follows the 2-byte target, so the data
    * length field is 2 plus its length.
    */
   public byte[] replyData = new byte[0]; // reply is a byte array

   public static final int NO_OPTION = 0;
   public static final int OPTION_ONE = 1;
   public static final int OPTION_NONE = 0;

   int tableIndex = 0;
   /**
    * Read and written as a single signed byte in PANEL_KEY records, so only the low 8 bits survive
    * a write and read; for example, 200 comes back as -56.
    */
   int panelKey = 0;

   /**
    * Takes its name and id from the first template, the "Output Opto-coupler" entry, so reordering
    * the template list changes what a default action is. read starts from this and then overwrites
    * the id.
    */
   public GpioAction() {
      this(actionTemplates[0].name, actionTemplates[0].id);
   }

   /**
    * state is handed to setFlag2 as the allowed printer-mode bits, for example FLAG_LABEL_MODE for
    * the label-only templates. setId then derives valueIgnored from actionId.
    */
   protected GpioAction(String envName, int actionId, int state) {
      name = envName;
      setFlag2(true, state);
      setId(actionId);
   }

   /**
    * Allows every mode: FLAG_ALL_MODES is 0x70000, the label, page and form bits together.
    */
   protected GpioAction(String envName, int actionId) {
      this(envName, actionId, GpioConstants.FLAG_ALL_MODES);
   }

   // this is the old style constructor
   private GpioAction(String envName, int actionId, long value2) {
      this(envName, actionId, GpioConstants.FLAG_ALL_MODES);
      this.value2 = value2;
   }

   /**
    * @return the action templates allowed in the given printer mode: 0 for
    *         label mode, any other value for page mode.
    */
   public static Object[] getActionsForMode(int printerMode) {
      // The returned array holds the template instances themselves, not copies, in template order,
      // with group separators included when their flags match. Changing an entry therefore changes
      // the shared template.
      Vector<GpioAction> v = new Vector<GpioAction>();
      // Only mode 0 means label mode; 1 or any other value selects the page-mode filter.
      if (printerMode == 0)
         for (int i = 0; i < actionTemplates.length; i++) {
            if (actionTemplates[i].hasFlag(GpioConstants.FLAG_LABEL_MODE))
               v.addElement(actionTemplates[i]);
         }
      else
         for (int i = 0; i < actionTemplates.length; i++) {
            if (actionTemplates[i].hasFlag(GpioConstants.FLAG_PAGE_MODE))
               v.addElement(actionTemplates[i]);
         }
      return v.toArray();
   }

   @Override
   public void setId(int id) {
      this.id = id;
      // Covers ids 0x100 to 0x102 (PANEL_KEY, OUTPUT_OPTO_COUPLER, OUTPUT_RELAY). For example,
      // 0x101 satisfies 0x100 <= id < 0x103, so it ignores value, and these ids never reach the
      // switch below.
      if (id >= PANEL_KEY && id < OUTPUT_EXTRA) {
         valueIgnored = true;
      } else {
         switch (id) {
            case DISABLE_GPIO_EVENTS:
               // leaves the current setting unchanged
               break;
            case KEY_HANDLING:
            case PANEL_KEY:
            case REPLY_TO_HOST:
            case WAIT:
            case WAIT_TIMER:
            case PAA_CONTROL:
            case PAA_QUERY:
            case PAA_STATUS:
               valueIgnored = true;
               break;
            // Every other id, unknown ones included, uses the value.
            default:
               valueIgnored = false;
               break;
         }
      }
   }

   /**
    * Ids may range up to Integer.MAX_VALUE, the same number as NO_LIMIT.
    */
   public int getMaxId() {
      return 0x7FFFFFFF;
   }

   public String getEntityType() {
      return "Action";
   }

   /**
    * Returns 0 when no manager is set or the action is allowed in the manager's mode. Returns 2
    * for mode 0 (label) without FLAG_LABEL_MODE, or mode 1 (page) without FLAG_PAGE_MODE. Any
    * other mode gives 0.
    */
   @Override
   public int validateEntity() {
      int result = 0;
      if (manager != null) {
         int mode = manager.getMode();

         if (mode == 0) {
            if (!hasFlag(GpioConstants.FLAG_LABEL_MODE))
               result = 2;
         } else {
            if (mode == 1 && !hasFlag(GpioConstants.FLAG_PAGE_MODE))
               result = 2;
         }
      }
      return result;
   }

   /**
    * For START_PRINTING, PAUSE_PRINTING and PRINT_NEXT the text depends on manager.getMode(), so
    * those ids need a manager. Mode 1 gives the form or page wording and any other mode the label
    * wording. Unlisted ids use the inherited name.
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
         case START_PRINTING:
            // change name depending on mode
            name = manager.getMode() == 1 ? "Enter Continues Form Printing." : "Start Printing";
            break;
         case PAUSE_PRINTING:
            name = manager.getMode() == 1 ? "Enter Single Form Printing." : "Pause Printing";
            break;
         case PRINT_NEXT:
            name = "Print next " + (manager.getMode() == 1 ? "page." : "label.");
            break;
         case SINGLE_FORM_PRINTING:
            name = "Enter Single Form Printing";
            break;
         case CONTINUOUS_FORM_PRINTING:
            name = "Enter Continues Form Printing";
            break;
         case WAIT:
         case WAIT_TIMER:
            name = "Wait";
            break;
         default:
            name = super.getName();
            break;
      }
      return name;
   }

   /**
    * Builds a fresh action from one record rather than filling this one; only the manager is
    * carried over from this instance. The name is decoded with the platform default charset. A
    * name length of 0 leaves the default template name, "Output Opto-coupler", in place.
    */
   @Override
   public GpioEntity read(DataInputStream dis) throws IOException {
      GpioAction entity = new GpioAction();
      entity.setManager(manager);
      int length = dis.readShort();
      if (length > 0) {
         byte[] b = new byte[length];
         dis.read(b);
         entity.name = new String(b);
      }
      // The id both sets valueIgnored and picks which branch below parses the data that follows
      // the length.
      entity.setId(dis.readInt());

      // length, in bytes, of the action specific data
      length = dis.readShort();
      // readShort is signed, so a zero length, or a stored length above 32767 that reads as
      // negative, takes the else branch. That branch sets default values and mode flags instead of
      // reading data.
      if (length > 0)
         switch (entity.id) {
            case REPLY_TO_HOST: // replyTarget, replyData from readStream()
               // length includes the 2-byte target: a length of 6 gives the target plus 4 reply
               // bytes. A length of 1 makes the array size negative and throws
               // NegativeArraySizeException.
               entity.replyData = new byte[length - 2];
               entity.replyTarget = dis.readShort();
               dis.read(entity.replyData);
               break;
            case TRIGGER:
               // For these ids the stream, positioned just after the data length, is handed to a
               // subclass reader. Its result is returned in place of the action built here, and
               // the name and id already read are not passed on.
               MovePaper mp = new MovePaper();
               mp.setManager(manager);
               return (MovePaper) mp.read(dis);
            case PANEL_SWITCH:
               BeepTimer beep = new BeepTimer();
               beep.setManager(manager);
               return (BeepTimer) beep.read(dis);
            case PANEL_SELECT:
               OnlineLedState p = new OnlineLedState();
               p.setManager(manager);
               return (OnlineLedState) p.read(dis);
            case PANEL_KEY:
               entity.panelKey = dis.readByte();
               break;
            // Six bytes, in the order write emits them: repeat count byte, value byte, delay int.
            case OUTPUT_OPTO_COUPLER:
            case OUTPUT_RELAY:
               entity.repeatCount = dis.readByte();
               entity.value = dis.readByte();
               entity.delayMs = dis.readInt();
               break;
            case PAA_RESET_CST:
               entity.value2 = dis.readInt();
               break;
            case PAA_CONTROL:
               // A SelectMappingTableAction takes the place of the action built so far. Only
               // value2, the 2-byte table index, is set on it from the record.
               entity = new SelectMappingTableAction();
               entity.value2 = dis.readShort();
               break;
            case KEY_HANDLING:
               entity.value2 = dis.readShort();
               break;
            case WAIT:
               entity.value2 = dis.readInt();
               break;
            case WAIT_TIMER:
               entity.value2 = dis.readInt();
               // Passes bit 1 to setFlag2, the same bit FlaggedAction adds for its actions.
               entity.setFlag2(true, 1);
               break;
            case PAA_STATUS:
               TimerEntity2 pg = new TimerEntity2();
               pg.setManager(manager);
               return (TimerEntity2) pg.read(dis);
            case PAA_CONTROL_EXT:
               DataFieldEntity2 rc = new DataFieldEntity2();
               rc.setManager(manager);
               return (DataFieldEntity2) rc.read(dis);
            case PAA_QUERY:
               SendReportEntity sr = new SendReportEntity();
               sr.setManager(manager);
               return (SendReportEntity) sr.read(dis);
            default: {
               // skip the data of unknown actions
               byte[] b = new byte[length];
               // Consuming exactly length bytes keeps the stream aligned on the next record.
               dis.read(b);
            }
         }
      else {
         switch (entity.id) {
            case KEY_HANDLING:
               // With no data, KEY_HANDLING gets value2 0, which formatDetail shows as consume =
               // true. write stores value2 only when it is 1, so any other value comes back as 0
               // after a write and read.
               entity.value2 = 0L;
               break;
            case REPRINT_LAST_LABEL:
            case CUT_ONCE:
               // in label mode only
               entity.clearFlags();
               entity.setFlag2(true, GpioConstants.FLAG_LABEL_MODE);
               break;
            case FLUSH_NEXT_LABEL:
            case SINGLE_FORM_PRINTING:
            case CONTINUOUS_FORM_PRINTING:
            case RFID_PROGRAM_NEXT_LABEL:
               // Resets to label mode plus bit 1, the flags FlaggedAction gives its label-mode
               // templates.
               entity.clearFlags();
               entity.setFlag2(true, GpioConstants.FLAG_LABEL_MODE | 1);
               break;
         }
      }
      return entity;
   }

   /**
    * Writes the record that read parses. The name is trimmed first, so " -  Panel" is stored as "-
    * Panel". Some ids also call setDelay here, so writing changes this action's state.
    */
   public void write(DataOutputStream os) throws IOException {
      byte[] data;
      // name length and name
      data = name.trim().getBytes();
      os.writeShort(data.length);
      if (data.length > 0)
         os.write(data);
      // id
      os.writeInt(id);

      // length of specific data and specific data
      switch (id) {
         case PAA_RESET_CST: //
            os.writeShort(4);
            // The int cast keeps the low 32 bits of value2. The mask 0xFFFFFFFF is the int -1,
            // which widens to a long with every bit set, so it removes nothing.
            os.writeInt((int) (value2 & 0xFFFFFFFF));
            setDelay(GpioConstants.MODE_TWO);
            break;
         case KEY_HANDLING:
            // Only value2 == 1 is stored, as a 2-byte value. 0 and every other value write an
            // empty data block, which read turns into 0.
            if (value2 == 1L) {
               os.writeShort(2);
               os.writeShort((int) (value2 & 0x0000FFFF));
               setDelay(GpioConstants.MODE_TWO);
            } else
               os.writeShort(0);
            break;
         case PAA_CONTROL: // SelectMappingTableAction
            os.writeShort(2);
            os.writeShort((int) (value2 & 0x0000FFFF));
            break;
         case WAIT:
            os.writeShort(4);
            os.writeInt((int) (value2 & 0xFFFFFFFFL));
            setDelay(GpioConstants.MODE_ONE);
            break;
         case WAIT_TIMER:
            os.writeShort(4);
            os.writeInt((int) (value2 & 0xFFFFFFFFL));
            setDelay(GpioConstants.MODE_THREE);
            break;
         case REPLY_TO_HOST:
            os.writeShort(2 + replyData.length);
            os.writeShort(replyTarget);
            os.write(replyData);
            break;
         // For these four ids nothing follows the id: no data length and no data.
         case PAA_CONTROL_EXT: // DataFieldEntity2
         case PAA_STATUS: // TimerEntity2
         case PAA_QUERY: // SendReportEntity
         case TRIGGER: // MovePaper
            break;
         case PANEL_KEY:
            // One byte of data, the panel key.
            os.writeShort(1);
            os.writeByte(panelKey);
            break;
         case OUTPUT_OPTO_COUPLER:
         case OUTPUT_RELAY:
            // 6 = 1 repeat byte + 1 value byte + 4 delay bytes, matching the read side.
            os.writeShort(6);
            os.writeByte(repeatCount);
            os.writeByte(value);
            os.writeInt(delayMs);
            break;
         case FLUSH_NEXT_LABEL:
            // FLUSH_NEXT_LABEL sets its delay first, then shares the empty data block of the ids
            // below.
            setDelay(GpioConstants.MODE_THREE);
            // fall through:
         case RFID_PROGRAM_NEXT_LABEL:
         case SINGLE_FORM_PRINTING:
            // fall through:
         case CONTINUOUS_FORM_PRINTING:
            os.writeShort(0);
            break;
         default:
            os.writeShort(0);
            break;
      }
   }

   /**
    * The output ids show repeatCount + 1, so a stored 0 displays as 1. REPLY_TO_HOST replaces the
    * name with "Reply ". The formatDetail text is always appended after a space.
    */
   public String getInfo() {
      String info = getName();
      switch (id) {
         case OUTPUT_OPTO_COUPLER:
         case OUTPUT_RELAY:
            info = info + " \u0104" + (repeatCount + 1) + '\u0104' + " ";
            break;
         case REPLY_TO_HOST:
            info = "Reply ";
            break;
      }
      // gives more specific information on parameters
      return info + " " + formatDetail(manager);
   }

   /**
    * Each id with detail returns its finished string from inside the switch. TRIGGER, PAA_CONTROL
    * and unlisted ids leave s empty and get "".
    */
   protected String formatDetail(GpioManager mgr) {
      String s = "";
      switch (id) {
         case KEY_HANDLING:
            s = ", " + GpioEntity.resources.getString("consume") + " = " + '\u0100';
            // value2 0 means consume = true; any other value shows false.
            s += (value2 == 0) ? "true" : "false";
            return s + '\u0100';
         case TRIGGER:
            break;
         case REPLY_TO_HOST:
            // componentHelper is shared static state: its bytes are set here and read back at
            // once. replyTarget must be 0 to 3 to index INTERFACE_NAMES.
            GpioEntity.componentHelper.setBytes(replyData);
            return '\u0104' + GpioEntity.componentHelper.getText() + '\u0104' + " to " + '\u0100'
                + GpioConstants.INTERFACE_NAMES[replyTarget] + '\u0100';
         case OUTPUT_OPTO_COUPLER:
         case OUTPUT_RELAY:
            // value indexes the inherited OUTPUT_ACTION_NAMES. The delay is appended only for
            // values 2 and up; for example, value 2 with delayMs 250 adds " of 250 ms" with the
            // number between markers.
            s = OUTPUT_ACTION_NAMES[value];
            if (value >= GpioConstants.MODE_TWO)
               s += " of \u0104" + delayMs + "\u0104 ms";
            return s;
         case WAIT:
            s = "\u0104" + value2 + "\u0104 ms";
            return s;
         case WAIT_TIMER:
            // value2 is taken as the id of a category-0 entity. mgr must be non-null, and the
            // lookup result is used without a null check, so the timer must exist.
            NamedEntity timer = mgr.findEntityIn((int) value2, 0);
            return '\u0100' + timer.getName() + '\u0100' + " ms";
         case PAA_CONTROL: // select mapping table, table index in value2
            break;
      }
      if (s.length() > 0)
         return '\u0100' + s + '\u0100';
      return "";
   }

   /**
    * Check if this entity uses another GPIO entity.
    * 
    * <p>
    * The entity is specified by 'categoryId' and 'entityId'. When this
    * action uses that entity a new child is added to the tree 'addTo'.
    * 
    * @param categoryId id that identifies one of the structures in the GPIO
    *           file.
    * @param entityId the id identifying a certain element of that structure
    * @param addTo the parent in the tree where we want the new child entity.
    * @return True if a child was added, false if not.
    */
   @Override
   public boolean usesGpioEntity(int categoryId, int entityId, DefaultMutableTreeNode addTo) {
      // The result is whether the child count grew. For example, a WAIT_TIMER with value2 4, asked
      // about category 0 and entity 4, adds one node and returns true. Any other category or id
      // returns false.
      int preCount = addTo.getChildCount(); // to see if we added anything
      switch (categoryId) {
         case 0:
            switch (id) {
               case GpioAction.WAIT_TIMER:
                  if (value2 == entityId)
                     addTo.add(createTreeNode());
               default:
                  return addTo.getChildCount() > preCount;
            }
         default:
            return addTo.getChildCount() > preCount;
      }
   }

   /**
    * KEY_HANDLING reports an error unless isEnabled() is true; other ids use the inherited check.
    */
   public String getRequirementError() {
      if (id == KEY_HANDLING)
         return isEnabled() ? null : "Only allowed with 'Panel Key' event.";
      return super.getRequirementError();
   }

   /**
    * Only the id is compared, so two Wait actions of 50 and 500 ms are equal.
    */
   @Override
   public boolean equals(Object o) {
      return o instanceof GpioAction && ((GpioAction) o).id == id;
   }

   /**
    * Returns super.clone's result, or null if it throws CloneNotSupportedException, so callers
    * must handle null.
    */
   @Override
   public Object clone() {
      GpioAction c;
      try {
         c = (GpioAction) super.clone();
      } catch (CloneNotSupportedException e) {
         c = null;
      }
      return c;
   }

   // end of GpioAction
}

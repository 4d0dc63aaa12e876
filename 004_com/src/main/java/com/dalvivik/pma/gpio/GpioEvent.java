/*
 * Models a GPIO controller event and the numeric id space of the printer events it can stand for.
 * setId sorts an id into an eventType and an enabled flag. describe and describeDetail turn that
 * category into display text through ConfigResources, and validateEntity checks it against the
 * counter setting from GpioProperties. read and write move an event through a binary stream as a
 * short name length, the name bytes and an int id; read picks a subclass by id range, and write
 * passes the id through getEncodedId. filterEvents selects from the static EVENTS catalog by
 * controller type and the PROP_HARDWARE property, so several results depend on shared global
 * state: the counter, config block 7 and that property.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class GpioEvent extends GpioOutput {

   /**
    * Values for eventType, assigned by setId from the id range. TYPE_NONE2 and TYPE_UNSPECIFIED
    * share the value 0x80000000, so a single switch can use only one of them as a case label.
    */
   public static final int   TYPE_NONE2                       = 0x80000000;
   public static final int   TYPE_UNSPECIFIED                 = 0x80000000;
   public static final int   TYPE_INPUT                       = 0x80000100;
   public static final int   TYPE_STATUS                      = 0x80000200;
   public static final int   TYPE_ERROR                       = 0x80000300;
   public static final int   TYPE_RIBBON                      = 0x80000301;
   public static final int   TYPE_MISC                        = 0x80000400;
   public static final int   TYPE_BARCODE                     = 0x80000500;
   public static final int   TYPE_ID                          = 0x80010000;
   public static final int   TYPE_RESERVED                    = 0x80020000;
   public static final int   TYPE_TABLE_RANGE                 = 0x80020100;

   /**
    * Ids 0x100 to 0x1FF are input events. Bits 4-7 pick a group of eight ports, bits 0-2 pick the
    * port within that group and bit 3 gives the active state, as decoded in setId and
    * describeDetail; 0x100 and 0x108 are both port 1, inactive and active.
    */
   public static final int   ID_INPUT_OPTO                    = 0x100;
   public static final int   ID_INPUT_OPTO_ALT                = 0x100;
   public static final int   ID_INPUT_EXT                     = 0x108;

   /**
    * Ids 0x200 to 0x2FF are status events; setId gives them TYPE_STATUS with enabled false and
    * folds 0x20B into 0x20C.
    */
   public static final int   ID_PRINTER_POWERED_UP            = 0x200;
   public static final int   ID_POWER_UP_ALT                  = 0x200;
   public static final int   ID_PRINTER_OFFLINE               = 0x201;
   public static final int   ID_PRINTER_ONLINE                = 0x202;
   public static final int   ID_STARTED_PRINTING              = 0x203;
   public static final int   ID_LABELS_PENDING_NONE           = 0x204;
   public static final int   ID_STARTED_PAPER_MOVE            = 0x205;
   public static final int   ID_ENDED_PAPER_MOVE              = 0x206;
   public static final int   ID_START_DATA_PROCESSING         = 0x207;
   public static final int   ID_END_DATA_PROCESSING           = 0x208;
   public static final int   ID_BUFFERS_EMPTY                 = 0x209;
   public static final int   ID_LABEL_PENDING                 = 0x20A;
   public static final int   ID_PRINTER_LOCAL_ALT             = 0x20B;
   public static final int   ID_PRINTER_LOCAL                 = 0x20C;
   public static final int   ID_SINGLE_MODE_ENABLED           = 0x20E;
   public static final int   ID_SINGLE_MODE_DISABLED          = 0x20F;
   public static final int   ID_ENDED_PRINTING                = 0x210;
   public static final int   ID_CUTTER_CYCLED                 = 0x211;
   public static final int   ID_LABEL_FAILED                  = 0x212;

   /**
    * read turns ids from 0x280 up to but not including 0x2FF into LabelPrintingAction objects,
    * while setId still classifies them as status ids.
    */
   public static final int   ID_TABLE_BASE                    = 0x280;
   public static final int   ID_TABLE_MAX                     = 0x2FF;

   /**
    * Ids 0x300 to 0x3FF form the error range. describeSimple reads an id such as 0x321 as paper
    * out (0x301) cleared.
    */
   public static final int   ID_ERROR_BASE                    = 0x300;

   /**
    * setId gives 0x306, 0x320, 0x326 and 0x340 TYPE_NONE2 with enabled false because they are not
    * in its error or ribbon lists, yet describe still names them as power save entry and exit.
    */
   public static final int   ID_POWER_SAVE_ENTERED            = 0x320;
   public static final int   ID_PRINTER_ERROR                 = 0x350;
   public static final int   ID_PRINTER_ERROR_CLEARED         = 0x351;

   public static final int   ID_PAPER_OUT                     = 0x301;
   public static final int   ID_RIBBON_OUT                    = 0x302;
   public static final int   ID_TOF_DETECT_FAULT              = 0x308;
   public static final int   ID_CUTTER_FAULT                  = 0x312;

   public static final int   ID_PRINT_HEAD_OPEN               = 0x30B;

   public static final int   ID_POWER_SAVE_ALT                = 0x321;
   public static final int   ID_POWER_SAVE_ALT2               = 0x322;
   public static final int   ID_RESERVED_808                  = 0x328;
   public static final int   ID_RESERVED_818                  = 0x332;
   public static final int   ID_RESERVED_811                  = 0x32B;

   public static final int   ID_POWER_SAVE_PREP               = 0x306;

   public static final int   ID_POWER_SAVE_EXITED             = 0x326;

   public static final int   ID_PLATEN_OPEN                   = 0x30C;
   public static final int   ID_PAPER_JAM                     = 0x313;
   public static final int   ID_PAPER_EMPTY                   = 0x314;
   public static final int   ID_RIBBON_STALL                  = 0x316;
   public static final int   ID_STACKER_FAULT                 = 0x318;
   public static final int   ID_STACKER_FULL                  = 0x319;

   public static final int   ID_POWER_SAVE_ENTERED_ALT        = 0x320;
   public static final int   ID_RESERVED_812                  = 0x32C;
   public static final int   ID_RESERVED_819                  = 0x333;
   public static final int   ID_RESERVED_820                  = 0x334;
   public static final int   ID_RESERVED_822                  = 0x336;
   public static final int   ID_RESERVED_824                  = 0x338;
   public static final int   ID_RESERVED_825                  = 0x339;

   public static final int   ID_POWER_SAVE_EXITED_ALT         = 0x340;

   /**
    * setId classifies these four ids, including the printer-wide pair 0x352/0x353, as TYPE_RIBBON,
    * and describeDetail names them with the ribbonLow or any resource plus set or cleared.
    */
   public static final int   ID_RIBBON_LOW_SET                = 0x31D;
   public static final int   ID_RIBBON_LOW_CLEARED            = 0x33D;
   public static final int   ID_ANY_ERROR_SET                 = 0x352;
   public static final int   ID_ANY_ERROR_CLEARED             = 0x353;

   public static final int   ID_RESERVED_775                  = 0x307;
   public static final int   ID_LABEL_TAKEN                   = 0x327;

   /**
    * The ODV, panel and misc names overlap on 0x400 to 0x40B. read turns any id from 0x400 to
    * 0x4FF into a PanelKeyEntity, and setId assigns no eventType in this range, so a new object
    * keeps TYPE_NONE2.
    */
   public static final int   ID_ODV_BASE                      = 0x400;
   public static final int   ID_BARCODE_BASE                  = 0x500;

   public static final int   ID_ODV_BASE_ALT                  = 0x400;
   public static final int   ID_ODV_1025                      = 0x401;
   public static final int   ID_ODV_1026                      = 0x402;
   public static final int   ID_ODV_1027                      = 0x403;
   public static final int   ID_ODV_1028                      = 0x404;
   public static final int   ID_ODV_1029                      = 0x405;
   public static final int   ID_ODV_1030                      = 0x406;
   public static final int   ID_ODV_1031                      = 0x407;
   public static final int   ID_ODV_1032                      = 0x408;
   public static final int   ID_ODV_1033                      = 0x409;
   public static final int   ID_PANEL_BASE                    = 0x400;
   public static final int   ID_PANEL_1025                    = 0x401;
   public static final int   ID_PANEL_1026                    = 0x402;
   public static final int   ID_PANEL_1027                    = 0x403;
   public static final int   ID_PANEL_1028                    = 0x404;
   public static final int   ID_PANEL_1029                    = 0x405;
   public static final int   ID_PANEL_1030                    = 0x406;
   public static final int   ID_PANEL_1031                    = 0x407;
   public static final int   ID_PANEL_1032                    = 0x408;
   public static final int   ID_MISC_BASE                     = 0x400;
   public static final int   ID_MISC_1025                     = 0x401;
   public static final int   ID_MISC_1026                     = 0x402;
   public static final int   ID_MISC_1027                     = 0x403;
   public static final int   ID_MISC_1028                     = 0x404;
   public static final int   ID_MISC_1029                     = 0x405;
   public static final int   ID_MISC_1030                     = 0x406;
   public static final int   ID_MISC_1031                     = 0x407;
   public static final int   ID_MISC_1032                     = 0x408;
   public static final int   ID_MISC_1033                     = 0x409;
   public static final int   ID_MISC_1034                     = 0x40A;
   public static final int   ID_MISC_1035                     = 0x40B;

   public static final int   ID_BARCODE_BASE_ALT              = 0x500;
   public static final int   ID_BARCODE_BASE_ALT2             = 0x500;

   /**
    * setId gives ids 0x500 to 0x5FF TYPE_BARCODE with enabled true; describeDetail picks the
    * resource key with its own switch on literal id values.
    */
   public static final int   ID_BAD_BARCODE                   = 0x501;
   public static final int   ID_MISSING_BARCODE               = 0x502;
   public static final int   ID_MISSING_BARCODE_ALT           = 0x502;
   public static final int   ID_DECODABILITY                  = 0x503;
   public static final int   ID_DEFECTS                       = 0x504;
   public static final int   ID_PCT_DECODE                    = 0x505;
   public static final int   ID_SB_CONTRAST                   = 0x506;
   public static final int   ID_QUIET_ZONES                   = 0x507;
   public static final int   ID_ENCODE                        = 0x508;
   public static final int   ID_CALIBRATION                   = 0x509;

   public static final int   ID_SIGNAL_CLIPPING               = 0x50A;
   public static final int   ID_CHECKSUM_FAIL                 = 0x50B;

   /**
    * Both lie in the barcode range; describeDetail reports 0x540 with the set suffix and 0x541
    * with the cleared suffix.
    */
   public static final int   ID_ANY_QUALITY_ERROR             = 0x540;
   public static final int   ID_ALL_ERRORS                    = 0x541;

   /**
    * setId makes ids 0x600 to 0x605 enabled TYPE_ERROR events. read sends 0x600 to
    * OverstrikePending and 0x601 to PrintEvent.
    */
   public static final int   ID_RFID_BASE                     = 0x600;
   public static final int   ID_RFID_MAX_RETRY_SET            = 0x602;
   public static final int   ID_RFID_MAX_RETRY_CLEARED        = 0x603;
   public static final int   ID_RFID_TAG_FAILED_SET           = 0x604;
   public static final int   ID_RFID_TAG_FAILED_CLEARED       = 0x605;
   public static final int   ID_RFID_BASE_ALT                 = 0x600;

   /**
    * setId gives 0x606 through 0x6FF, these file ids included, TYPE_NONE2 with enabled false. read
    * rebuilds 0x642, 0x647 and 0x64A as FlaggedEntity objects named Label Completed, Rejected and
    * Canceled, and turns 0x640 and 0x641 into OverstrikePending.
    */
   public static final int   ID_FILE_BASE                     = 0x640;
   public static final int   ID_FILE_1601                     = 0x641;
   public static final int   ID_FILE_1602                     = 0x642;
   public static final int   ID_FILE_1603                     = 0x643;
   public static final int   ID_FILE_1604                     = 0x644;
   public static final int   ID_FILE_1605                     = 0x645;
   public static final int   ID_FILE_1606                     = 0x646;
   public static final int   ID_FILE_1607                     = 0x647;
   public static final int   ID_FILE_1608                     = 0x648;
   public static final int   ID_FILE_1609                     = 0x649;
   public static final int   ID_FILE_1610                     = 0x64A;
   public static final int   ID_FILE_1611                     = 0x64B;
   public static final int   ID_FILE_1612                     = 0x64C;
   public static final int   ID_FILE_1613                     = 0x64D;
   public static final int   ID_FILE_1614                     = 0x64E;
   public static final int   ID_FILE_1615                     = 0x64F;
   public static final int   ID_FILE_1616                     = 0x650;
   public static final int   ID_FILE_1617                     = 0x651;

   /**
    * read maps 0x20D, 0x601 and 0x661 to 0x663 to PrintEvent through isSpecialId, 0x700 to 0x7FE
    * to TableEvent and 0x800 to 0x8FE to SensorEvent. Its strict comparisons leave 0x7FF and 0x8FF
    * out of those ranges.
    */
   public static final int   ID_TABLE_525                     = 0x20D;
   public static final int   ID_TABLE_1537                    = 0x601;
   public static final int   ID_TABLE_1633                    = 0x661;
   public static final int   ID_TABLE_1634                    = 0x662;
   public static final int   ID_TABLE_1635                    = 0x663;
   public static final int   ID_TABLE_1792                    = 0x700;
   public static final int   ID_TABLE_2047                    = 0x7FF;
   public static final int   ID_TABLE_2048                    = 0x800;
   public static final int   ID_TABLE_2303                    = 0x8FF;

   /**
    * setId makes ids 0x10000 to 0x1FFFF TYPE_ID, and read keeps them as plain GpioEvent objects.
    */
   public static final int   ID_TYPE_MAP_BASE                 = 0x10000;
   public static final int   ID_TYPE_MAP_MAX                  = 0x1FFFF;

   /**
    * read sends 0x20000, 0x20001 and 0x20002 to DataFieldChangedMessage, TimerExpired and
    * PanelKeyEntity, and ids 0x20100 to 0x201FE to UcpDataIn. It throws IOException for any other
    * id of 0x20000 or more, and setId gives the 0x201xx range TYPE_TABLE_RANGE.
    */
   public static final int   ID_TYPE_MAP_START                = 0x20000;
   public static final int   ID_TYPE_MAP_END                  = 0x2FFFF;
   public static final int   ID_TYPE_MAP_128K                 = 0x20000;
   public static final int   ID_TYPE_MAP_128K_1               = 0x20001;
   public static final int   ID_TYPE_MAP_128K_2               = 0x20002;
   public static final int   ID_TYPE_MAP_RANGE                = 0x20100;
   public static final int   ID_TYPE_MAP_RANGE_MAX            = 0x201FF;

   public static final int   ID_MAX_VALUE                     = 0x7fffffff;

   /**
    * Category of the current id, written only by setId and left unchanged for ids it does not
    * classify; describe, describeDetail and validateEntity all branch on it.
    */
   private int               eventType                        = TYPE_NONE2;

   /**
    * catalog of all events supported by the PMA Gpio Controller. Separator
    * elements use the id 0xF0000000.
    */
   public static GpioEvent[] EVENTS                           = {
         new GpioEvent("", ID_INPUT_OPTO, true), new GpioEvent(" -  Status Events", 0xF0000000),
         new GpioEvent("Printer Powered Up", ID_PRINTER_POWERED_UP),
         new GpioEvent("Printer Online", ID_PRINTER_ONLINE),
         new GpioEvent("Printer Offline", ID_PRINTER_OFFLINE),
         new GpioEvent("", ID_PRINTER_LOCAL), new GpioEvent("", ID_POWER_SAVE_PREP),
         new GpioEvent("", ID_POWER_SAVE_EXITED),
         new GpioEvent(" -  Data Controller Events", 0xF0000000),
         new GpioEvent("Start Data Processing", ID_START_DATA_PROCESSING),
         new GpioEvent("End Data Processing", ID_END_DATA_PROCESSING),
         new GpioEvent("Printer Buffers Empty", ID_BUFFERS_EMPTY),
         new GpioEvent(" -  Engine Controller Events", 0xF0000000),
         new FlaggedEntity("", ID_SINGLE_MODE_ENABLED),
         new FlaggedEntity("", ID_SINGLE_MODE_DISABLED),
         new GpioEvent("", ID_LABEL_PENDING, 0x10000), new GpioEvent("", ID_STARTED_PRINTING),
         new LabelPrintingAction(), new GpioEvent("Ended Printing", ID_ENDED_PRINTING),
         new GpioEvent("Started Paper Move", ID_STARTED_PAPER_MOVE), new PrintEvent(),
         new OverstrikePending(),
         new FlaggedEntity("Label Completed", ID_FILE_1602, 0x10000, 15),
         new FlaggedEntity("Label Rejected", ID_FILE_1607, 0x10000, 15),
         new FlaggedEntity("Label Canceled", ID_FILE_1610, 0x10000, 15),
         new FlaggedEntity("Label Failed", ID_LABEL_FAILED, 0x10000, 9),
         new GpioEvent("Label Present", ID_RESERVED_775, 0x10000),
         new GpioEvent("Label Taken", ID_LABEL_TAKEN, 0x10000),
         new GpioEvent("", ID_LABELS_PENDING_NONE, 0x10000), new GpioEvent("", ID_ENDED_PAPER_MOVE),
         new GpioEvent("Cutter Cycled", ID_CUTTER_CYCLED, 0x10000, 9),
         new SensorEvent(), new GpioEvent(" -  Error / Warning Events", 0xF0000000),
         new GpioEvent("Printer Error", ID_PRINTER_ERROR),
         new GpioEvent("Printer Warning", ID_ANY_ERROR_SET, 0x10000),

         new GpioEvent(" -  Panel / ODV Events", 0xF0000000, 0x10000),
         new GpioEvent(" -  Panel Events", 0xF0000000, 0x20000), new PanelKeyEntity(),
         new GpioEvent("ODV", ID_BARCODE_BASE, 0x10000), new GpioEvent(" -  Misc", 0xF0000000),
         new GpioEvent("PAA", ID_TYPE_MAP_BASE), new DataFieldChangedMessage(),
         new TimerExpired(), new TableEvent(ID_TABLE_1792),
         new TableEvent(ID_TABLE_1792 + 1), new UcpDataIn()};

   /**
    * constructs a new GpioEvent with a default entity ID.
    */
   public GpioEvent() {
      // ID_INPUT_OPTO is port 1, inactive, so the result is an enabled TYPE_INPUT event that setId
      // marks with flag 0x80000.
      this("Input Opto-coupler", ID_INPUT_OPTO);
   }

   /**
    * constructs a new GpioEvent with the specified entity ID.
    * 
    * @param s
    *           (display)
    * @param i
    *           entity ID
    */
   public GpioEvent(String s, int i) {
      // The default flags 0x70000 include 0x10000 and 0x20000, so filterEvents lists such an entry
      // for controller types 0, 1 and 3.
      this(s, i, 0x70000);
   }

   public GpioEvent(String s, int i, boolean visible) {
      this(s, i, 0x70000);
      // setFlag2 gets visible together with bit 0x80000, the bit that filterEvents checks to hide
      // an entry when PROP_HARDWARE is false.
      setFlag2(visible, 0x80000);
   }

   /**
    * constructs a new GpioEvent with the specified entity ID and flags.
    * 
    * @param s
    *           (display)
    * @param i
    *           entity ID
    * @param flgs
    *           bitmap
    */
   public GpioEvent(String s, int i, int flgs) {
      super();
      name = s;
      setFlag2(true, flgs);
      // setId runs last. It may rewrite id (0x20B becomes 0x20C) and it sets eventType and
      // enabled; for input ids it also turns on flag 0x80000 and, from port 8 up, extended IO in
      // config block 7.
      setId(i);
   }

   /**
    * constructs a new GpioEvent with the specified entity ID, flags and state.
    * 
    * @param s
    *           (display)
    * @param i
    *           entity ID
    * @param flgs
    *           bitmap
    * @param state
    *           integer
    */
   public GpioEvent(String s, int i, int flgs, int state) {
      this(s, i, flgs);
      setState(state);
   }

   /**
    * returns the events of the master list that should be shown for the
    * requested controller type.
    * 
    * @param i
    *           control type
    * @return an array of events
    */
   public static GpioEvent[] filterEvents(int i) {

      // The hardware property must hold a Boolean, because the cast and the unboxing throw on
      // anything else, null included.
      boolean extended = ((Boolean) HardwareProperties.get("PROP_HARDWARE"))
            .booleanValue();

      Vector item = new Vector();
      // Walks the catalog in order, so the result keeps the catalog's grouping, with separators
      // included when their flags match.
      for (int idx = 0; idx < EVENTS.length; idx++) {

         // events flagged 0x80000 are only listed when PROP_HARDWARE is set
         if (!extended && EVENTS[idx].hasFlag(0x80000)) {
            continue;
         }

         // Controller type 0 keeps entries flagged 0x10000 and type 1 those flagged 0x20000. Type
         // 3 keeps entries flagged 0x10000 except the paper-move pair, and any other type, such as
         // 2, yields an empty array. For example, the " -  Panel Events" separator has flags
         // 0x20000 and appears only for type 1.
         switch (i) {

            case 0:
               if (EVENTS[idx].hasFlag(0x10000)) {
                  item.addElement(EVENTS[idx]);
               }
               break;

            case 1:
               if (EVENTS[idx].hasFlag(0x20000)) {
                  item.addElement(EVENTS[idx]);
               }
               break;

            case 3:
               switch (EVENTS[idx].id) {
                  case ID_STARTED_PAPER_MOVE:
                  case ID_ENDED_PAPER_MOVE:
                     // This continue moves on to the next catalog entry; it does more than leave
                     // the switch.
                     continue;
               }
               if (EVENTS[idx].hasFlag(0x10000)) {
                  item.addElement(EVENTS[idx]);
               }
               break;

            default:
               break;
         }
      }
      // copyInto fills a GpioEvent array sized to the matches, which has length zero when nothing
      // matched.
      GpioEvent[] events = new GpioEvent[item.size()];
      item.copyInto(events);
      return events;
   }

   /* implementation of abstract class methods */
   @Override
   public String getEntityType() {
      return "Event";
   }

   @Override
   public String describe() {
      // Input events are named before the id switch, so every input id shares one name. Ids
      // without a case fall back to the superclass text.
      String s = "";
      if (eventType == TYPE_INPUT) {
         return "Input Opto-coupler";
      }
      switch (id) {
         case ID_STARTED_PRINTING:
            s = "Started Printing";
            break;

         case ID_LABELS_PENDING_NONE:
            s = "Labels Pending, None";
            break;

         case ID_STARTED_PAPER_MOVE:
            s = "Started Paper Move";
            break;

         case ID_ENDED_PAPER_MOVE:
            s = "Ended Paper Move";
            break;

         case ID_LABEL_PENDING:
            s = "Label Pending";
            break;

         case ID_PRINTER_LOCAL:
            s = "Printer Local";
            break;

         case ID_SINGLE_MODE_ENABLED:
            // uniqueId is the counter value stamped on the event by validateEntity or clone; 1
            // reads as Page and any other value as Label.
            s = new StringBuilder().append("Single ").append(uniqueId == 1 ? "Page" : "Label")
                  .append(" Mode, Enabled").toString();
            break;

         case ID_SINGLE_MODE_DISABLED:
            s = new StringBuilder().append("Single ").append(uniqueId == 1 ? "Page" : "Label")
                  .append(" Mode, Disabled").toString();
            break;

         // The in-memory id 0x306 and its counter-1 encoded form 0x320 get the same text, as do
         // 0x326 and 0x340 below.
         case ID_POWER_SAVE_PREP:
         case ID_POWER_SAVE_ENTERED:
            s = "Power Save Mode, Entered";
            break;

         case ID_POWER_SAVE_EXITED:
         case ID_POWER_SAVE_EXITED_ALT:
            s = "Power Save Mode, Exited";
            break;

         default:
            s = super.describe();
            break;
      }
      return s;
   }

   @Override
   public int getMaxId() {
      return Integer.MAX_VALUE;
   }

   @Override
   public void setId(int i) {
      id = i;

      // Tested first because these ids lie above ID_TYPE_MAP_START; 0x201FF itself is outside the
      // range. Ids of 0x20000 or more outside it, ids 0x400 to 0x4FF and ids 0x700 to 0xFFFF match
      // no branch and keep their previous eventType and enabled.
      if ((id >= ID_TYPE_MAP_RANGE) && (id < ID_TYPE_MAP_RANGE_MAX)) {
         // types map range
         eventType = TYPE_TABLE_RANGE;

      } else if (id < ID_TYPE_MAP_START) {

         // Negative ids, such as the 0xF0000000 used by catalog separators, land here and become
         // disabled TYPE_NONE2 events.
         if (id < ID_INPUT_OPTO) {
            eventType = TYPE_NONE2;
            enabled = false;

         } else if (id < ID_PRINTER_POWERED_UP) {
            // Port number as in describeDetail: 0x11A gives 1*8 + 2 + 1 = 11. Any port of 8 or
            // more turns on extended IO in config block 7 as a side effect of assigning the id,
            // and 0x107 already gives port 8.
            if ((((id & 0xF0) >> 4) * 8) + (id % 8) + 1 >= 8) {
               ((ConfigBlock2) GpioProperties.getBlock(7)).setExtendedIo(true);
            }
            eventType = TYPE_INPUT;
            enabled = true;
            setFlag2(true, 0x80000);

         } else if (id < ID_ERROR_BASE) {
            // The alias case assigns 0x20C with no break and falls into default, so both aliases
            // get the same status classification as every other id below 0x300.
            switch (id) {
               // these IDs are aliases for existing IDs
               case ID_PRINTER_LOCAL_ALT:
               case ID_PRINTER_LOCAL:
                  this.id = ID_PRINTER_LOCAL;

               default:
                  eventType = TYPE_STATUS;
                  enabled = false;
            }

         } else if (id < ID_ODV_BASE) {
            // enabled is set first and only the default case clears it. Unlisted ids, such as the
            // power save ids 0x306, 0x320, 0x326 and 0x340 and the label ids 0x307 and 0x327, end
            // up disabled TYPE_NONE2 events.
            enabled = true;

            switch (id) {

               case ID_STACKER_FULL: // stacker full
               case ID_STACKER_FAULT: // stacker fault
               case ID_RIBBON_STALL: // ribbon stall
               case ID_PAPER_EMPTY: // paper empty
               case ID_PAPER_JAM: // paper jam
               case ID_PRINT_HEAD_OPEN: // print head open
               case ID_PLATEN_OPEN: // platen open
               case ID_CUTTER_FAULT: // cutter fault
               case ID_TOF_DETECT_FAULT: // top of form detect fault
               case ID_RIBBON_OUT: // ribbon out
               case ID_PAPER_OUT: // paper out
               case ID_RESERVED_824:
               case ID_RESERVED_825:
               case ID_RESERVED_811:
               case ID_RESERVED_812:
               case ID_RESERVED_818:
               case ID_RESERVED_819:
               case ID_RESERVED_820:
               case ID_RESERVED_822:
               case ID_POWER_SAVE_ALT:
               case ID_POWER_SAVE_ALT2:
               case ID_RESERVED_808:
               case ID_PRINTER_ERROR:
               case ID_PRINTER_ERROR_CLEARED:
                  eventType = TYPE_ERROR;
                  break;

               case ID_ANY_ERROR_SET:
               case ID_ANY_ERROR_CLEARED:
               case ID_RIBBON_LOW_SET:
               case ID_RIBBON_LOW_CLEARED:
                  eventType = TYPE_RIBBON;
                  break;

               default:
                  eventType = TYPE_NONE2;
                  enabled = false;
                  break;
            }

         } else if (id >= ID_BARCODE_BASE) {
            // The order runs from barcode ids up to 0x5FF, to RFID errors 0x600 to 0x605, to
            // disabled ids 0x606 to 0x6FF. Above that, only the 0x10000 to 0x1FFFF block is
            // classified.
            if (id < ID_RFID_BASE) {
               eventType = TYPE_BARCODE;
               enabled = true;
            } else if (id <= ID_RFID_TAG_FAILED_CLEARED) {
               eventType = TYPE_ERROR;
               enabled = true;

            } else if (id < ID_TABLE_1792) {
               eventType = TYPE_NONE2;
               enabled = false;

            } else if ((id >= ID_TYPE_MAP_BASE) && (id <= ID_TYPE_MAP_MAX)) {
               eventType = TYPE_ID;
               enabled = true;
            }
         }
      }
   }

   @Override
   public GpioEntity read(DataInputStream d) throws IOException {
      int length;
      // Expects the layout that write produces: a short byte count, that many name bytes, then the
      // int id.
      byte[] bytes = new byte[d.readShort()];
      if (bytes.length > 0) {
         d.read(bytes);
      }
      // length holds the event id. The plain event built from it is the result unless a later
      // branch swaps in a subclass.
      length = d.readInt();
      GpioEvent event = new GpioEvent("", length);
      // The UcpDataIn range is tested before the general 0x20000 branch, which would otherwise
      // throw for these ids.
      if ((length >= ID_TYPE_MAP_RANGE) && (length < ID_TYPE_MAP_RANGE_MAX)) {
         event = new UcpDataIn(length);

      } else if (length >= ID_TYPE_MAP_START) {
         // For these three types the bytes read as the name are passed to readFrom as the object's
         // payload instead.
         BinaryReadable r = null;
         switch (length) {
            case ID_TYPE_MAP_START:
               r = new DataFieldChangedMessage();
               break;

            case ID_TYPE_MAP_128K_1:
               r = new TimerExpired();
               break;

            case ID_TYPE_MAP_128K_2:
               r = new PanelKeyEntity();
               break;

            // Any other id of 0x20000 or more, 0x201FF and above included, fails the whole read.
            default:
               throw new IOException(new StringBuilder().append("GpioEvent with id [")
                     .append(length).append("] not supported.").toString());
         }

         if (r != null) {
            r.readFrom(bytes);
            event = (GpioEvent) r;
         }

      } else if ((length >= ID_ODV_BASE) && (length < ID_BARCODE_BASE)) { // ODV/Panel
         // Like the other subclass branches, this one drops the name bytes read from the stream.
         event = new PanelKeyEntity(length);

      } else if ((length >= ID_TABLE_1792) && (length < ID_TABLE_2047)) { // table events
         event = new TableEvent(length);

      } else if ((length >= ID_TABLE_2048) && (length < ID_TABLE_2303)) { // sensor events
         event = new SensorEvent(length);

      } else if ((length >= ID_TABLE_BASE) && (length < ID_TABLE_MAX)) {
         // Because the bound is strict, 0x2FF falls through to the checks below and ends as a
         // plain event.
         event = new LabelPrintingAction(length);

      } else if (isSpecialId(length)) {
         event = new PrintEvent(length);

      } else if (isTableId(length)) {
         event = new OverstrikePending(length);

      } else {
         // setId repeats the classification the constructor already did. The name is decoded with
         // the platform default charset, which matches getBytes in write.
         event.setId(length);
         event.setEntityName(new String(bytes));
         // The FlaggedEntity cases rebuild the catalog's name, flags and state for their ids and
         // discard the name that was read. Cutter Cycled keeps the name that was read and gets the
         // catalog's state 9 and flag 0x10000.
         switch (length) {
            case ID_LABEL_FAILED:
               event = new FlaggedEntity("Label Failed", ID_LABEL_FAILED, 0x10000, 9);
               break;

            case ID_FILE_1602:
               event = new FlaggedEntity("Label Completed", ID_FILE_1602, 0x10000, 15);
               break;

            case ID_CUTTER_CYCLED:
               event.setState(9);
               event.setFlag2(true, 0x10000);
               break;

            case ID_SINGLE_MODE_ENABLED:
            case ID_SINGLE_MODE_DISABLED:
               event = new FlaggedEntity("", length);
               break;

            case ID_POWER_SAVE_EXITED_ALT: // 832
               // map the alternate power save exit id to its base id
               event.setId(ID_POWER_SAVE_EXITED); // 0x326
               break;

            case ID_POWER_SAVE_ENTERED: // 800
               // map the alternate power save entry id to its base id
               event.setId(ID_POWER_SAVE_PREP); // 0x306
               break;

            case ID_FILE_1610: // Label Canceled
               event = new FlaggedEntity("Label Canceled", ID_FILE_1610, 0x10000, 15);
               break;

            case ID_FILE_1607: // Label Rejected
               event = new FlaggedEntity("Label Rejected", ID_FILE_1607, 0x10000, 15);
               break;
         }
      }
      return event;
   }

   /**
    * Exact ids that read turns into PrintEvent objects; read consults this only after all of its
    * range tests.
    */
   private boolean isSpecialId(int id) {
      return ((id == ID_TABLE_525) || (id == ID_TABLE_1537) || (id == ID_TABLE_1633)
            || (id == ID_TABLE_1634) || (id == ID_TABLE_1635));
   }

   /**
    * Exact ids that read turns into OverstrikePending objects, checked after isSpecialId.
    */
   private boolean isTableId(int id) {
      return ((id == ID_RFID_BASE) || (id == ID_FILE_BASE) || (id == ID_FILE_1601));
   }

   /**
    * Write this object to the stream provided.
    * 
    * @param d
    *           DataOutputStream to write to
    */
   @Override
   public void write(DataOutputStream d) throws IOException {
      // Writes the layout that read expects: the trimmed name's bytes in the platform default
      // charset, their count as a short, then the id from getEncodedId. Leading and trailing
      // spaces in the name do not survive the round trip.
      byte[] bytes = name.trim().getBytes();
      d.writeShort(bytes.length);
      if (bytes.length > 0) {
         d.write(bytes);
      }
      // getEncodedId can be overridden; TableEvent replaces it so that its entered or exited state
      // travels in the id.
      d.writeInt(getEncodedId());
   }

   /**
    * returns the id to write to disk. When the counter setting is 1 the power
    * save ids are written in their alternate form: 0x306 => 0x320 and
    * 0x326 => 0x340.
    * 
    * @return i the id to write to disk based on system variables
    */
   protected int getEncodedId() {
      int i = id;
      int pcounter = GpioProperties.getCounter();
      // read maps 0x320 and 0x340 back to 0x306 and 0x326 without consulting the counter, so a
      // stored event returns to its in-memory id. At any counter other than 1 the base ids are
      // written unchanged.
      switch (id) {
         case ID_POWER_SAVE_PREP:
            if (pcounter == 1) {
               i = ID_POWER_SAVE_ENTERED;
            }
            break;

         case ID_POWER_SAVE_EXITED:
            if (pcounter == 1) {
               i = ID_POWER_SAVE_EXITED_ALT;
            }
            break;
      }
      return i;
   }

   @Override
   public String toString() {
      // Gives only the short name; getLabel and toXml append describeDetail to it.
      return describe();
   }

   /**
    * return an xml string of an Event.
    * 
    * @return String xml string of the Event object
    */
   public String toXml() {
      String s = "\n<EVENT " + describe() + describeDetail() + " ></EVENT>\n";
      return s;
   }

   /*
    * implementation GpioEntity methods
    */
   @Override
   public String getLabel() {
      return (describe() + describeDetail());
   }

   /**
    * Builds the suffix that getLabel and toXml append, chosen by eventType: input port and active
    * state, error or ribbon condition with set or cleared, barcode quality text, or the low bits
    * of an id. Status, misc, table-range and unclassified events add nothing.
    */
   private String describeDetail() {

      String s = "";

      if (eventType == TYPE_INPUT) {
         // Example: 0x10A gives port 0*8 + 2 + 1 = 3, shown as active because bit 3 is set; 0x102
         // is the same port, inactive.
         int port = ((((id & 0xF0) >> 4) * 8) + (id % 8)) + 1;
         s += (" \u0104" + port + "\u0104" + " ");
         s += ((id & 0xF) >= 8 ? ConfigResources.get("active")
                                          : ConfigResources.get("inactive"));

      } else if (eventType == TYPE_STATUS) {
         // status events have no detail

      } else if (eventType == TYPE_ERROR) {

         // RFID ids go to describeRfid, which returns nothing unless the counter is 0.
         if (id >= ID_RFID_BASE) {
            s += " " + describeRfid();
         } else {
            s += (" " + describeSimple());
         }

      } else if (eventType == TYPE_RIBBON) {
         s += " - \u0100";
         // Only these four ids reach this branch, because setId assigns TYPE_RIBBON to no other
         // id.
         switch (id) {
            case ID_RIBBON_LOW_SET:
               s += ConfigResources.get("ribbonLow") + " " +
                     ConfigResources.get("set");
               break;

            case ID_RIBBON_LOW_CLEARED:
               s += ConfigResources.get("ribbonLow") + " " +
                     ConfigResources.get("cleared");
               break;

            case ID_ANY_ERROR_SET:
               s += ConfigResources.get("any") + " " + ConfigResources.get("set");
               break;

            case ID_ANY_ERROR_CLEARED:
               s += ConfigResources.get("any") + " " + ConfigResources.get("cleared");
               break;

         }
         s += '\u0100';

      } else if (eventType == TYPE_MISC) {
         // misc events have no detail

      } else if (eventType == TYPE_BARCODE) {
         // Every barcode id starts with the set suffix. Only 0x541 switches it to cleared, and ids
         // without a case get an empty message.
         String msg = " \u0100";
         String clear = " " + ConfigResources.get("set");
         switch (id) {
            case 0x50B:
               msg += ConfigResources.get("dataInvalid");
               break;

            case 0x50A:
               msg += ConfigResources.get("checksumFail");
               break;

            case 0x509:
               msg += ConfigResources.get("signalClipping");
               break;

            case 0x508:
               msg += ConfigResources.get("calibration");
               break;

            case 0x507:
               msg += ConfigResources.get("encode");
               break;

            case 0x506:
               msg += ConfigResources.get("quietZones");
               break;

            case 0x505:
               msg += ConfigResources.get("sbContrast");
               break;

            case 0x504:
               msg += ConfigResources.get("pctDecode");
               break;

            case 0x503:
               msg += ConfigResources.get("defects");
               break;

            case 0x502:
               msg += ConfigResources.get("decodability");
               break;

            case 0x501:
               msg += ConfigResources.get("missingBarcode");
               break;

            case 0x500:
               msg += ConfigResources.get("badBarcode");
               break;

            case ID_ANY_QUALITY_ERROR: // 0x540
               msg += ConfigResources.get("any") + " " +
                     ConfigResources.get("qualityError");
               break;

            case ID_ALL_ERRORS: // 0x541
               msg += ConfigResources.get("allErrors");
               clear = " " + ConfigResources.get("cleared");
               break;
         }
         s += msg + '\u0100' + clear;

      } else if (eventType == TYPE_ID) {
         // Only the low 16 bits are shown, so 0x10005 appears as id 5.
         s += (", id == \u0104" + (id & 0xFFFF) + '\u0104');

      }

      return s;
   }

   private String describeSimple() {

      // Printer error and its cleared id report the any resource directly and skip the 0x20 offset
      // logic below.
      if (id == ID_PRINTER_ERROR) {
         return '\u0100' + ConfigResources.get("any") + '\u0100' +
               " " + ConfigResources.get("set");

      } else if (id == ID_PRINTER_ERROR_CLEARED) {
         return '\u0100' + ConfigResources.get("any") + '\u0100' +
               " " + ConfigResources.get("cleared");

      } else {
         String msg = "";
         String clear = " ";

         // ids 0x20 above the base id are the "cleared" variants
         int i = id;
         // Example: 0x339 has low byte 0x39, so it becomes 0x319 with the cleared suffix and reads
         // as stacker full, while 0x319 itself (low byte 0x19) reads as set. A low byte of exactly
         // 0x20 counts as set.
         if ((i & 0x0FF) > 0x20) {
            i -= 0x20;
            clear += ConfigResources.get("cleared");

         } else {
            clear += ConfigResources.get("set");
         }

         // A base id with no case still gets the suffix, with an empty message between the
         // markers.
         switch (i) {

            case ID_STACKER_FULL: // 0x319
               msg = ConfigResources.get("stackerFull");
               break;

            case ID_STACKER_FAULT: // 0x318
               msg = ConfigResources.get("stackerFault");
               break;

            case ID_RIBBON_STALL: // 0x316
               msg = ConfigResources.get("ribbonStall");
               break;

            case ID_PAPER_EMPTY: // 0x314
               msg = ConfigResources.get("paperEmpty");
               break;

            case ID_PAPER_JAM: // 0x313
               msg = ConfigResources.get("paperJam");
               break;

            case ID_CUTTER_FAULT: // 0x312
               msg = ConfigResources.get("cutterFault");
               break;

            case ID_PLATEN_OPEN: // 0x30C
               msg = ConfigResources.get("platenOpen");
               break;

            case ID_PRINT_HEAD_OPEN: // 0x30B
               msg = ConfigResources.get("printHeadOpen");
               break;

            case ID_RIBBON_OUT: // 0x302
               msg = ConfigResources.get("ribbonOut");
               break;

            case ID_TOF_DETECT_FAULT: // 0x308
               msg = ConfigResources.get("tofDetectFault");
               break;

            case ID_PAPER_OUT: // 0x301
               msg = ConfigResources.get("paperOut");
               break;

            default:
               break;
         }
         return '\u0100' + msg + '\u0100' + clear;
      }
   }

   private String describeRfid() {

      // Only counter 0 produces RFID text, matching validateEntity, which returns 2 for RFID ids
      // at any other counter.
      if (GpioProperties.getCounter() == 0) {

         String msg = "";
         String clear = " ";

         // Ids 0x600 and 0x601 have no case here and yield an empty message with a lone space as
         // the suffix.
         switch (id) {

            case ID_RFID_MAX_RETRY_SET: // 0x602
               msg = ConfigResources.get("rfidMaxRetry");
               clear += ConfigResources.get("set");
               break;

            case ID_RFID_MAX_RETRY_CLEARED: // 0x603
               msg = ConfigResources.get("rfidMaxRetry");
               clear += ConfigResources.get("cleared");
               break;

            case ID_RFID_TAG_FAILED_SET: // 0x604
               msg = ConfigResources.get("rfidTagFailed");
               clear += ConfigResources.get("set");
               break;

            case ID_RFID_TAG_FAILED_CLEARED: // 0x605
               msg = ConfigResources.get("rfidTagFailed");
               clear += ConfigResources.get("cleared");
               break;

         }
         return '\u0100' + msg + '\u0100' + clear;

      } else {
         return "";
      }
   }

   /*
    * implementation of Validated Entity methods
    */
   @Override
   public int validateEntity() {
      // The type checks run only when the superclass result is 0; any other superclass result is
      // returned unchanged. The type rules produce 2, or 1 for paper empty, depending on the
      // counter from GpioProperties.
      int errVal = super.validateEntity();
      if (super.validateEntity() == 0) {
         int pcnt = GpioProperties.getCounter();
         switch (eventType) {

            case TYPE_NONE2:
               // Label present 0x307 and label taken 0x327 become TYPE_NONE2 in setId. They give 2
               // when the event's stamped uniqueId is 1; the live counter is not consulted here.
               if (uniqueId == 1) {
                  switch (id) {
                     case ID_RESERVED_775: // 775
                     case ID_LABEL_TAKEN: // 807
                        errVal = 2;
                        break;
                  }
               }
               break;

            case TYPE_INPUT: // not all inputs are always valid
               // Ports in groups 1 to 15 (ids from 0x110 up) need extended IO turned on in config
               // block 7, while the first eight ports are always accepted.
               if ((id & 0xF0) > 0) {
                  if (!((ConfigBlock2) GpioProperties.getBlock(7)).isExtendedIo()) {
                     errVal = 2;
                  }
               }
               break;

            case TYPE_STATUS:
               switch (id) {
                  case ID_PRINTER_LOCAL: // 0x20C
                  case ID_SINGLE_MODE_ENABLED: // 0x20E
                  case ID_SINGLE_MODE_DISABLED: // 0x20F
                     // Validation stamps these events with the current counter, which changes
                     // describe's Page/Label wording; the result stays 0.
                     if (uniqueId != pcnt) {
                        uniqueId = pcnt;
                     }
                     break;

                  case ID_LABEL_PENDING: // 522
                  case ID_LABELS_PENDING_NONE: // 516
                     if (pcnt == 1) {
                        errVal = 2;
                     }
                     break;

                  // Paper-move events are rejected at counter 3, the same pair that filterEvents
                  // drops for controller type 3.
                  case ID_STARTED_PAPER_MOVE: // 517
                  case ID_ENDED_PAPER_MOVE: // 518
                     if (pcnt == 3) {
                        errVal = 2;
                     }
                     break;

               }
               break;

            case TYPE_ERROR:
               if (id >= ID_RFID_BASE) {
                  if (pcnt != 0) {
                     errVal = 2;
                  }
               } else {
                  // Error ids below the RFID range are checked condition by condition in
                  // computeValidity.
                  errVal = computeValidity();
               }
               break;

            case TYPE_RIBBON:
            case TYPE_BARCODE:
               if (pcnt == 1) {
                  errVal = 2;
               }
               break;

            default:
               // Other categories, such as TYPE_ID and TYPE_TABLE_RANGE, keep the superclass
               // result, which is 0 at this point.
               errVal = super.validateEntity();
               break;

         }
      }
      return errVal;
   }

   private int computeValidity() {

      int errVal = 0;
      // Printer error set and cleared are valid at every counter.
      if ((id == ID_PRINTER_ERROR) || (id == ID_PRINTER_ERROR_CLEARED)) {
         return 0;
      }

      // Example: cutter fault cleared 0x332 maps to 0x312 and is accepted only at counter 0, and
      // stacker full cleared 0x339 maps to 0x319 and is accepted only at counter 1. Paper empty
      // returns 1 at every counter, and unlisted bases return 0.
      int pcnt = GpioProperties.getCounter();
      // "cleared" variants lie 0x20 above their base id
      int eid = ((id >= ID_POWER_SAVE_ENTERED) ? id - 0x20 : id);
      switch (eid) {

         case ID_RIBBON_OUT: // 0x302
         case ID_PRINT_HEAD_OPEN: // 0x30B
         case ID_CUTTER_FAULT: // 0x312
         case ID_TOF_DETECT_FAULT: // 0x308
         case ID_PAPER_OUT: // 0x301
            errVal = (pcnt == 0 ? 0 : 2);
            break;

         case ID_STACKER_FULL: // 0x319
         case ID_STACKER_FAULT: // 0x318
         case ID_RIBBON_STALL: // 0x316
         case ID_PAPER_JAM: // 0x313
         case ID_PLATEN_OPEN: // 0x30C
            errVal = (pcnt == 1 ? 0 : 2);
            break;

         case ID_PAPER_EMPTY: // 0x314
            errVal = 1;
            break;

         default:
            errVal = 0;
            break;
      }
      return errVal;
   }

   @Override
   public boolean equals(Object o) {
      if (o instanceof GpioEvent) {
         // Only ids are compared, so a catalog entry and an event read from a stream match
         // whatever their names, flags or subclasses.
         return (o == this) || ((GpioEvent) o).id == id;

      } else {
         return false;
      }
   }

   /**
    * method to create a clone of this object.
    * 
    * @return a copy of itself with the current counter setting
    */
   @Override
   public Object clone() {
      GpioEvent copy = null;
      try {
         // The copy is stamped with the current counter, so describe's Page/Label wording follows
         // the setting in force at cloning time; null is returned if cloning is refused.
         copy = (GpioEvent) super.clone();
         copy.uniqueId = GpioProperties.getCounter();
      } catch (CloneNotSupportedException e) {}
      return copy;
   }

}

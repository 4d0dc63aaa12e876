/*
 * Models a GPIO trigger event identified by an integer id; setId derives a category and a latched
 * flag from that id, and they drive display text, validation and serialization. read decodes a
 * length-prefixed name and an int id and picks the concrete class by id range, while write emits
 * the same layout from the trimmed name and getEventId. getIdentifier and getDetailSuffix build
 * the text used by toString, describe and toXml, with wording switched on managerRevision and
 * looked up in resources. validateEntity checks an event against the manager's counter and may
 * rewrite id or managerRevision. The static EVENTS table lists the selectable entries, which
 * getEventsByMode filters by option flag.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class GpioEvent extends GpioActionBase
{
   /**
    * CATEGORY_NONE and CATEGORY_DEFAULT share the value 0x80000000, so the CATEGORY_DEFAULT case
    * in validateEntity also handles every event that setId gave no category.
    */
   public static final int CATEGORY_NONE = 0x80000000;
   public static final int CATEGORY_DEFAULT = 0x80000000;
   public static final int CATEGORY_INPUT = 0x80000100;
   public static final int CATEGORY_JOB = 0x80000200;
   public static final int CATEGORY_STATUS = 0x80000300;
   public static final int CATEGORY_RIBBON = 0x80000301;
   public static final int CATEGORY_MISC = 0x80000400;
   public static final int CATEGORY_BARCODE = 0x80000500;
   public static final int CATEGORY_ID = 0x80010000;
   public static final int CATEGORY_ODV = 0x80020000;
   public static final int CATEGORY_QUALITY = 0x80020100;

   /**
    * Several constants below share a value with another, for example EVENT_ENGINE_BASE,
    * EVENT_ENGINE_BASE_ALT and EVENT_ENGINE_BASE_2, or EVENT_POWER_SAVE_SHIFTED and
    * EVENT_POWER_SAVE_ACTIVE_ALT. A switch can therefore name only one of each group, because a
    * duplicate case label does not compile.
    */
   public static final int EVENT_INPUT_OPTO = 0x100;
   public static final int EVENT_DEFAULT = EVENT_INPUT_OPTO;
   public static final int EVENT_INPUT_OPTO_SHIFTED = 0x108;
   public static final int EVENT_INPUT_ACTIVE = 0x200;
   public static final int EVENT_INPUT_BASE = EVENT_INPUT_ACTIVE;
   public static final int EVENT_PRINTER_OFFLINE = 0x201;
   public static final int EVENT_PRINTER_ONLINE = 0x202;
   public static final int EVENT_STARTED_PRINTING = 0x203;
   public static final int EVENT_JOB_PRINTED = 0x204;
   public static final int EVENT_STARTED_PAPER_MOVE = 0x205;
   public static final int EVENT_ENDED_PAPER_MOVE = 0x206;
   public static final int EVENT_START_DATA = 0x207;
   public static final int EVENT_END_DATA = 0x208;
   public static final int EVENT_BUFFERS_EMPTY = 0x209;
   public static final int EVENT_PENDING = 0x20A;
   public static final int EVENT_LOCAL = 0x20B;
   public static final int EVENT_PRINTER_LOCAL = 0x20C;
   public static final int EVENT_PRINTED = 0x20D;
   public static final int EVENT_SINGLE_PRINT_INVOKED = 0x20E;
   public static final int EVENT_CONTINUOUS_PRINT_INVOKED = 0x20F;
   public static final int EVENT_ENDED_PRINTING = 0x210;
   public static final int EVENT_STATUS_BASE = 0x300;
   /**
    * Split point used by validatePaperState: ids at or above 0x320 are mapped down by 32 to their
    * set counterpart before matching.
    */
   public static final int EVENT_POWER_SAVE_SHIFTED = 0x320;
   public static final int EVENT_PRINTER_ERROR_SET = 0x350;
   public static final int EVENT_PRINTER_ERROR_CLEARED = 0x351;
   public static final int EVENT_PAPER_OUT = 0x301;
   public static final int EVENT_RIBBON_OUT = 0x302;
   public static final int EVENT_TOF_FAULT = 0x308;
   public static final int EVENT_PAPER_JAM = 0x312;
   public static final int EVENT_PRINTHEAD_OPEN = 0x30B;
   public static final int EVENT_POWER_SAVE_ACTIVE = 0x321;
   public static final int EVENT_POWER_SAVE_CLEARED = 0x322;
   public static final int EVENT_LABEL_TAKEN = 0x328;
   public static final int EVENT_ERROR_818 = 0x332;
   public static final int EVENT_ERROR_811 = 0x32B;
   public static final int EVENT_POWER_SAVE_MODE_ACTIVE = 0x306;
   public static final int EVENT_POWER_SAVE_MODE_CLEARED = 0x326;
   public static final int EVENT_PLATEN_OPEN = 0x30C;
   public static final int EVENT_PAPER_JAM_ALT = 0x313;
   public static final int EVENT_PAPER_EMPTY = 0x314;
   public static final int EVENT_RIBBON_STALL = 0x316;
   public static final int EVENT_STACKER_FAULT = 0x318;
   public static final int EVENT_STACKER_FULL = 0x319;
   public static final int EVENT_ERROR_812 = 0x32C;
   public static final int EVENT_ERROR_819 = 0x333;
   public static final int EVENT_ERROR_820 = 0x334;
   public static final int EVENT_ERROR_822 = 0x336;
   public static final int EVENT_ERROR_824 = 0x338;
   public static final int EVENT_ERROR_825 = 0x339;

   public static final int EVENT_POWER_SAVE_ACTIVE_ALT = 0x320;
   public static final int EVENT_POWER_SAVE_CLEARED_ALT = 0x340;

   /**
    * Set and cleared variants sit 32 apart here as in the paper ids, 0x31D + 32 = 0x33D, though
    * these two are matched directly rather than through the 32 offset.
    */
   public static final int EVENT_RIBBON_LOW_SET = 0x31D;
   public static final int EVENT_RIBBON_LOW_CLEARED = 0x33D;

   public static final int EVENT_ANY_RIBBON_SET = 0x352;
   public static final int EVENT_ANY_RIBBON_CLEARED = 0x353;

   public static final int EVENT_LABEL_775 = 0x307;
   public static final int EVENT_LABEL_TAKEN_ALT = 0x327;

   public static final int EVENT_ENGINE_BASE = 0x400;
   public static final int EVENT_BARCODE_BASE = 0x500;
   public static final int EVENT_ENGINE_BASE_ALT = 0x400;
   public static final int EVENT_ENGINE_1025 = EVENT_ENGINE_BASE_ALT + 1;
   public static final int EVENT_ENGINE_1026 = EVENT_ENGINE_BASE_ALT + 2;
   public static final int EVENT_ENGINE_1027 = EVENT_ENGINE_BASE_ALT + 3;
   public static final int EVENT_ENGINE_1028 = EVENT_ENGINE_BASE_ALT + 4;
   public static final int EVENT_ENGINE_1029 = EVENT_ENGINE_BASE_ALT + 5;
   public static final int EVENT_ENGINE_1030 = EVENT_ENGINE_BASE_ALT + 6;
   public static final int EVENT_ENGINE_BASE_2 = 0x400;
   public static final int EVENT_ENGINE_1025_ALT = EVENT_ENGINE_BASE_2 + 1;
   public static final int EVENT_ENGINE_1026_ALT = EVENT_ENGINE_BASE_2 + 2;
   public static final int EVENT_ENGINE_1027_ALT = EVENT_ENGINE_BASE_2 + 3;
   public static final int EVENT_ENGINE_1028_ALT = EVENT_ENGINE_BASE_2 + 4;
   public static final int EVENT_ENGINE_1029_ALT = EVENT_ENGINE_BASE_2 + 5;
   public static final int EVENT_ENGINE_1030_ALT = EVENT_ENGINE_BASE_2 + 6;
   public static final int EVENT_ENGINE_1031 = EVENT_ENGINE_BASE_2 + 7;
   public static final int EVENT_ENGINE_1032 = EVENT_ENGINE_BASE_2 + 8;
   public static final int EVENT_ENGINE_1033 = EVENT_ENGINE_BASE_2 + 9;
   public static final int EVENT_ENGINE_1034 = EVENT_ENGINE_BASE_2 + 10;
   public static final int EVENT_ENGINE_1035 = EVENT_ENGINE_BASE_2 + 11;

   public static final int EVENT_BARCODE_BASE_ALT = 0x500;
   public static final int EVENT_BARCODE_BASE_2 = 0x500;
   public static final int EVENT_BARCODE_MISSING = EVENT_BARCODE_BASE_2 + 1;
   public static final int EVENT_BARCODE_DECODABILITY = EVENT_BARCODE_BASE_2 + 2;
   public static final int EVENT_BARCODE_DECODABILITY_ALT = EVENT_BARCODE_BASE_2 + 2;
   public static final int EVENT_BARCODE_DEFECTS = EVENT_BARCODE_BASE_2 + 3;
   public static final int EVENT_BARCODE_PCT_DECODE = EVENT_BARCODE_BASE_2 + 4;
   public static final int EVENT_BARCODE_SB_CONTRAST = EVENT_BARCODE_BASE_2 + 5;
   public static final int EVENT_BARCODE_QUIET_ZONES = EVENT_BARCODE_BASE_2 + 6;
   public static final int EVENT_BARCODE_ENCODE = EVENT_BARCODE_BASE_2 + 7;
   public static final int EVENT_BARCODE_CALIBRATION = EVENT_BARCODE_BASE_2 + 8;
   public static final int EVENT_BARCODE_SIGNAL_CLIPPING = EVENT_BARCODE_BASE_2 + 9;
   public static final int EVENT_BARCODE_CHECKSUM_FAIL = EVENT_BARCODE_BASE_2 + 10;
   public static final int EVENT_BARCODE_DATA_INVALID = EVENT_BARCODE_BASE_2 + 11;
   public static final int EVENT_QUALITY_ERROR = 0x540;
   public static final int EVENT_ALL_ERRORS = 0x541;

   public static final int EVENT_RFID_BASE = 0x600;
   public static final int EVENT_RFID_BASE_ALT = 0x600;

   public static final int EVENT_RFID_TAG_CLEARED = EVENT_RFID_BASE + 1;
   public static final int EVENT_RFID_MAX_RETRY_SET = EVENT_RFID_BASE + 2;
   public static final int EVENT_RFID_MAX_RETRY_CLEARED = EVENT_RFID_BASE + 3;

   public static final int EVENT_EXTENDED_BASE = 0x700;
   public static final int EVENT_EXTENDED_MAX = 0x7FF;

   /**
    * Bit 16 is both the option that getEventsByMode selects on for mode 0 and the lower bound of
    * the CATEGORY_ID id range in setId.
    */
   public static final int FLAG_ODV_VISIBLE = 1 << 16;

   /**
    * Inclusive upper bound of the CATEGORY_ID id range in setId, so ids 0x10000 through 0x1FFFF
    * get that category.
    */
   public static final int MASK_ID_LOW16 = 0x1FFFF;
   /**
    * The value 0x20000 is the option bit selected by getEventsByMode for any nonzero mode. It is
    * also the id threshold: setId classifies nothing at or above it except the quality range, and
    * read treats ids at or above it as panel-style entities.
    */
   public static final int FLAG_PANEL_VISIBLE = 1 << 17;
   public static final int MASK_PANEL = 0x2FFFF;
   public static final int FLAG_PANEL_VISIBLE_ALT = 0x20000;
   /**
    * read maps FLAG_PANEL_VISIBLE_ALT, EVENT_PANEL_ODV and EVENT_PANEL_EVENT (0x20000, 0x20001,
    * 0x20002) to DataFieldChangedCondition, TimerExpiredEvent and PanelKeyEntity respectively.
    */
   public static final int EVENT_PANEL_ODV = FLAG_PANEL_VISIBLE_ALT + 1;
   public static final int EVENT_PANEL_EVENT = FLAG_PANEL_VISIBLE_ALT + 2;
   /**
    * setId and read both test the quality range as half-open, id >= 0x20100 and id < 0x201FF, so
    * 0x201FF itself lies outside it.
    */
   public static final int EVENT_QUALITY_BASE = 0x20100;
   public static final int EVENT_QUALITY_MAX = 0x201FF;

   public static final int MAX_VALUE_EVENT = Integer.MAX_VALUE;

   /**
    * setId overwrites this for most id ranges. Because field initializers run before the
    * constructor body calls setId, ids that setId leaves untouched keep CATEGORY_NONE.
    */
   public int category = CATEGORY_NONE;

   // Section header entries use 0xF0000000 as their id
   public static GpioEvent[] EVENTS = { new GpioEvent("", EVENT_INPUT_OPTO),
                                        new GpioEvent(" -  Status Events", 0xF0000000),

                                        new GpioEvent("Printer Powered Up", EVENT_INPUT_ACTIVE),
                                        new GpioEvent("Printer Online", EVENT_PRINTER_ONLINE),
                                        new GpioEvent("Printer Offline", EVENT_PRINTER_OFFLINE),
                                        new GpioEvent("", EVENT_PRINTER_LOCAL, FLAG_ODV_VISIBLE),
                                        
                                        new GpioEvent("Power Save Mode Active", EVENT_POWER_SAVE_MODE_ACTIVE, FLAG_ODV_VISIBLE), 
                                        new GpioEvent("Power Save Mode Cleared", EVENT_POWER_SAVE_MODE_CLEARED, FLAG_ODV_VISIBLE),

                                        new GpioEvent("Power Save Mode Active", EVENT_POWER_SAVE_ACTIVE_ALT, FLAG_PANEL_VISIBLE_ALT), 
                                        new GpioEvent("Power Save Mode Cleared", EVENT_POWER_SAVE_CLEARED_ALT,FLAG_PANEL_VISIBLE_ALT),
                                        
                                        new GpioEvent(" -  Data Controller Events", 0xF0000000),
                                        new GpioEvent("Start Data Processing", EVENT_START_DATA),
                                        new GpioEvent("End Data Processing", EVENT_END_DATA),
                                        new GpioEvent("Printer Buffers Empty", EVENT_BUFFERS_EMPTY),

                                        new GpioEvent(" -  Engine Controller Events", 0xF0000000),
                                        new InvokeEvent("", EVENT_SINGLE_PRINT_INVOKED),
                                        new InvokeEvent("", EVENT_CONTINUOUS_PRINT_INVOKED),
                                        new GpioEvent("", EVENT_PENDING, FLAG_ODV_VISIBLE),
                                        new GpioEvent("", EVENT_STARTED_PRINTING),
                                        new GpioEvent("Ended Printing", EVENT_ENDED_PRINTING),

                                        new GpioEvent("Started Paper Move", EVENT_STARTED_PAPER_MOVE),
                                        new GpioEvent("", EVENT_PRINTED),

                                        new GpioEvent("Label Present", EVENT_LABEL_775, FLAG_ODV_VISIBLE),
                                        new GpioEvent("Label Taken", EVENT_LABEL_TAKEN_ALT, FLAG_ODV_VISIBLE),
                                        
                                        new GpioEvent("Job Printed", EVENT_JOB_PRINTED, FLAG_ODV_VISIBLE),
                                        new GpioEvent("Ended Paper Move", EVENT_ENDED_PAPER_MOVE),
                                        
                                        new GpioEvent(" -  Error / Warning Events", 0xF0000000),
                                        new GpioEvent("Printer Error", EVENT_PRINTER_ERROR_SET),
                                        new GpioEvent("Printer Warning", EVENT_ANY_RIBBON_SET, FLAG_ODV_VISIBLE),
                                        
                                        new GpioEvent(" -  Panel / ODV Events", 0xF0000000, FLAG_ODV_VISIBLE),
                                        new GpioEvent(" -  Panel Events", 0xF0000000, FLAG_PANEL_VISIBLE),
                                        new PanelKeyEntity(),
                                        new GpioEvent("ODV", EVENT_BARCODE_BASE, FLAG_ODV_VISIBLE),

                                        new GpioEvent(" -  Misc", 0xF0000000),
                                         
                                        new GpioEvent("PAA", FLAG_ODV_VISIBLE),
                                        new DataFieldChangedCondition(),
                                        new TimerExpiredEvent(),
                                        new TableEvent(EVENT_EXTENDED_BASE),
                                        new TableEvent(EVENT_EXTENDED_BASE + 1),
                                        new UcpDataInEntity()
                                      };

   /**
    * read starts from an instance built here, then either replaces it with a subclass instance or
    * overwrites its id and name.
    */
   public GpioEvent()
   {
      this("Input Opto-coupler", EVENT_INPUT_OPTO);
   }

   public GpioEvent(String name, int id)
   {
      this(name, id, 458752);
   }

   /**
    * setId runs after the name is stored and renames EVENT_LOCAL, EVENT_PRINTER_LOCAL and
    * EVENT_JOB_PRINTED. The EVENTS entry ("", EVENT_PRINTER_LOCAL, ...) therefore ends up named
    * "Printer Local".
    */
   public GpioEvent(String name, int id, int options)
   {
      this.name = name;
      setOptionBits(true, options);
      setId(id);
   }

   /**
    * Mode 0 collects entries whose options include FLAG_ODV_VISIBLE, and every other mode collects
    * FLAG_PANEL_VISIBLE ones. The returned array is new on each call, but its elements are the
    * shared instances in EVENTS.
    */
   public static Object[] getEventsByMode(int mode)
   {
      Vector v = new Vector();
      int i;

      if (mode == 0) {
         for (i = 0; i < EVENTS.length; i++) {
            if (EVENTS[i].hasOption(FLAG_ODV_VISIBLE)) {
               v.addElement(EVENTS[i]);
            }
         }
      }
      else {
         for (i = 0; i < EVENTS.length; i++) {
            if (EVENTS[i].hasOption(FLAG_PANEL_VISIBLE)) {
               v.addElement(EVENTS[i]);
            }
         }
      }

      return v.toArray();
   }

   @Override
   public String getEntityType()
   {
      return "Event";
   }

   @Override
   public String getIdentifier()
   {
      String identifier = "";

      // Input events always show the same base text; the opto number and active state come from
      // getDetailSuffix.
      if (category == CATEGORY_INPUT) {
         identifier = "Input Opto-coupler";
      }
      else {
         switch (id) {
            case EVENT_PRINTED:
               // managerRevision 0 selects the word "Label" and any other value "Page", so
               // EVENT_PRINTED reads "Label Printed" or "Page Printed". validateEntity can change
               // managerRevision and with it this wording.
               identifier = (managerRevision == 0 ? "Label" : "Page") + " Printed";
               break;

            case EVENT_STARTED_PRINTING:
               identifier = "Started Printing";
               break;

            case EVENT_SINGLE_PRINT_INVOKED:
               identifier = "Single " + (managerRevision == 0 ? "Label" : "Page") + " Printing Invoked";
               break;

            case EVENT_CONTINUOUS_PRINT_INVOKED:
               identifier = "Continues " + (managerRevision == 0 ? "Label" : "Page") + " Printing Invoked";
               break;

            case EVENT_PENDING:
               identifier = (managerRevision == 0 ? "Label" : "Page") + " Pending";
               break;

            default:
               identifier = super.getIdentifier();
               break;
         }
      }

      return identifier;
   }

   @Override
   public int getMaxId()
   {
      return Integer.MAX_VALUE;
   }

   @Override
   public void setId(int id)
   {
      // id is stored before classification so that the EVENT_LOCAL case below can replace it with
      // EVENT_PRINTER_LOCAL.
      this.id = id;

      // Quality ids only set category; latched keeps its previous value.
      if ((id >= EVENT_QUALITY_BASE) && (id < EVENT_QUALITY_MAX)) {
         category = CATEGORY_QUALITY;
         return;
      }

      if (id < FLAG_PANEL_VISIBLE) {
         // Below 0x20000 the id is classified by range: under 0x100 none, 0x100 to 0x1FF input,
         // 0x200 to 0x2FF job, 0x300 to 0x3FF a per-id status switch. For example 0x11A becomes
         // CATEGORY_INPUT and latched.
         if (id < EVENT_INPUT_OPTO) {
            category = CATEGORY_NONE;
            latched = false;
         }
         else if (id < EVENT_INPUT_BASE) {
            category = CATEGORY_INPUT;
            latched = true;
         }
         else if (id < EVENT_STATUS_BASE) {
            switch (id) {
               case EVENT_LOCAL:
               case EVENT_PRINTER_LOCAL:
                  // Both local ids are normalised to EVENT_PRINTER_LOCAL, so a stored EVENT_LOCAL
                  // is written back as 0x20C.
                  this.id = EVENT_PRINTER_LOCAL;
                  name = "Printer Local";
                  break;
               case EVENT_JOB_PRINTED:
                  name = "Job Printed";
                  break;
               default:
                  break;
            }
            category = CATEGORY_JOB;
            latched = false;
         }
         else if (id < EVENT_ENGINE_BASE) {
            // Status ids not listed, such as the power-save ids 0x306, 0x326, 0x320 and 0x340 or
            // the label ids 0x307 and 0x327, fall to the default and get CATEGORY_NONE, not
            // latched.
            switch (id) {
               case EVENT_RIBBON_LOW_SET:
               case EVENT_RIBBON_LOW_CLEARED:
               case EVENT_ANY_RIBBON_SET:
               case EVENT_ANY_RIBBON_CLEARED:
                  category = CATEGORY_RIBBON;
                  latched = true;
                  break;

               case EVENT_PAPER_OUT:
               case EVENT_RIBBON_OUT:
               case EVENT_TOF_FAULT:
               case EVENT_PAPER_JAM:
               case EVENT_PRINTHEAD_OPEN:
               case EVENT_POWER_SAVE_ACTIVE:
               case EVENT_POWER_SAVE_CLEARED:
               case EVENT_PLATEN_OPEN:
               case EVENT_PAPER_JAM_ALT:
               case EVENT_PAPER_EMPTY:
               case EVENT_RIBBON_STALL:
               case EVENT_STACKER_FAULT:
               case EVENT_STACKER_FULL:
               case EVENT_LABEL_TAKEN:
               case EVENT_ERROR_811:
               case EVENT_ERROR_812:
               case EVENT_ERROR_818:
               case EVENT_ERROR_819:
               case EVENT_ERROR_820:
               case EVENT_ERROR_822:
               case EVENT_ERROR_824:
               case EVENT_ERROR_825:
               case EVENT_PRINTER_ERROR_SET:
               case EVENT_PRINTER_ERROR_CLEARED:
                  category = CATEGORY_STATUS;
                  latched = true;
                  break;
               default:
                  category = CATEGORY_NONE;
                  latched = false;
                  break;
            }
         }
         else if (id >= EVENT_BARCODE_BASE) {
            if (id < EVENT_RFID_BASE) {
               category = CATEGORY_BARCODE;
               latched = true;
            }
            else if (id < EVENT_EXTENDED_BASE) {
               category = CATEGORY_STATUS;
               latched = true;
            }
            else if ((id >= FLAG_ODV_VISIBLE)
                  && (id <= MASK_ID_LOW16)) {
               category = CATEGORY_ID;
               latched = true;
            }
         }
      }
   }

   @Override
   public GpioEntity read(DataInputStream in) throws IOException
   {
      // The manager is attached here; the subclass instances built in the engine, quality and
      // extended branches are returned without this call.
      GpioEvent event = new GpioEvent();
      event.setGpioProperties(manager);

      // Get the identifier

      int length = in.readShort();
      // The length comes from a signed short and is followed by exactly that many name bytes,
      // mirroring write.
      byte[] ba = new byte[length];
      if (length > 0) {
         // The whole name is read, blocking until length bytes have arrived.
         in.readFully(ba);
      }

      // Get the event id

      int id = in.readInt();

      // The quality range lies above 0x20000, so it must be tested before the FLAG_PANEL_VISIBLE
      // branch, which would otherwise reject these ids. The name bytes are discarded in this
      // branch.
      if ((id >= EVENT_QUALITY_BASE) && (id < EVENT_QUALITY_MAX)) {
         event = new UcpDataInEntity(id);
      }
      else if (id >= FLAG_PANEL_VISIBLE) {
         GpioRawEntity e = null;
         switch (id) {
            case EVENT_PANEL_EVENT:
               e = new PanelKeyEntity();
               break;
            case EVENT_PANEL_ODV:
               e = new TimerExpiredEvent();
               break;
            case FLAG_PANEL_VISIBLE_ALT:
               e = new DataFieldChangedCondition();
               break;
            default:
               // Any other id at or above 0x20000 aborts the read, and with it the caller's
               // payload read.
               throw new IOException("GpioEvent with id [" + id + "] not supported.");
         }

         if (e != null) {
            e.setGpioProperties(manager);
            // For these entities the name bytes go to loadBytes instead of being used as the
            // identifier.
            e.loadBytes(ba);
            // The cast needs each of the three panel classes to be a GpioEvent, or it throws
            // ClassCastException.
            event = (GpioEvent) e;
         }
      }
      else if ((id >= EVENT_ENGINE_BASE) && (id < EVENT_ENGINE_BASE + 0x100)) {
         event = new PanelKeyEntity(manager, id);
      }
      else if (id >= EVENT_EXTENDED_BASE && id < EVENT_EXTENDED_MAX) {
         event = new TableEvent(id);
      }
      else {
         // setId runs first so that category and latched are set for the id before the stored name
         // is applied.
         event.setId(id);
         event.setIdentifier(new String(ba));

         switch (id) {
            case EVENT_SINGLE_PRINT_INVOKED:
            case EVENT_CONTINUOUS_PRINT_INVOKED:
               // Both invoke ids have their options reset to only bit 1, the same bit InvokeEvent
               // always adds.
               event.clearOptions();
               event.setOptionBits(true, 1);
               break;
            default:
               break;
         }
      }

      return event;
   }

   @Override
   public void write(DataOutputStream out) throws IOException
   {
      // The name is trimmed and encoded with the platform default charset; read decodes it the
      // same way with new String(ba).
      byte[] ba = name.trim().getBytes();
      out.writeShort(ba.length);
      if (ba.length > 0) {
         out.write(ba);
      }
      // The id comes through getEventId rather than the field, so a subclass can override what is
      // written.
      out.writeInt(getEventId());
   }

   protected int getEventId()
   {
      return id;
   }

   @Override
   public String toString()
   {
      return getIdentifier();
   }

   @Override
   public String toXml()
   {
      // Same text as describe, wrapped in an EVENT element with the leading and trailing newlines
      // shown.
      StringBuffer sb = new StringBuffer();

      sb.append("\n<EVENT ");
      sb.append(getIdentifier());
      sb.append(getDetailSuffix());
      sb.append(" ></EVENT>\n");

      return sb.toString();
   }

   @Override
   public String describe()
   {
      StringBuffer sb = new StringBuffer();

      sb.append(getIdentifier());
      sb.append(getDetailSuffix());

      return sb.toString();
   }

   /**
    * Appends detail text chosen by category: input number and state, status, ribbon, barcode, or
    * id. Job and misc categories, and those not listed, add nothing.
    */
   private String getDetailSuffix()
   {
      StringBuffer sb = new StringBuffer();

      if (category == CATEGORY_INPUT) {
         // Bits 4 to 7 pick a group of eight and id % 8 the position within it. For 0x11A: (0x10
         // >> 4) * 8 + (282 % 8 + 1) = 8 + 3 = 11.
         int s = (((id & 240) >> 4)) * 8 + ((id % 8) + 1);
         sb.append(" \u0104");
         sb.append(s);
         sb.append('\u0104');
         sb.append(" ");
         // A low nibble of 8 or more reads as active, so 0x11A (nibble 10) is active and 0x112
         // (nibble 2) inactive.
         sb.append(((id & 15) >= 8) ? resources.getString("active") : resources.getString("inactive"));
      }
      else if (category == CATEGORY_JOB) {
         // nop
      }
      else if (category == CATEGORY_STATUS) {
         // RFID ids share CATEGORY_STATUS with paper ids, so this id test picks the detail
         // builder.
         if (id >= EVENT_RFID_BASE) {
            sb.append(" ");
            sb.append(getRfidDetail());
         }
         else {
            sb.append(" ");
            sb.append(getPaperDetail());
         }
      }
      else if (category == CATEGORY_RIBBON) {
         sb.append(" - \u0100");
         switch (id) {
            case EVENT_RIBBON_LOW_SET:
               sb.append(resources.getString("ribbonLow"));
               sb.append(" ");
               sb.append(resources.getString("set"));
               break;

            case EVENT_RIBBON_LOW_CLEARED:
               sb.append(resources.getString("ribbonLow"));
               sb.append(" ");
               sb.append(resources.getString("cleared"));
               break;

            case EVENT_ANY_RIBBON_SET:
               sb.append(resources.getString("any"));
               sb.append(" ");
               sb.append(resources.getString("set"));
               break;

            case EVENT_ANY_RIBBON_CLEARED:
               sb.append(resources.getString("any"));
               sb.append(" ");
               sb.append(resources.getString("cleared"));
               break;
            default:
               break;
         }
         sb.append('\u0100');
      }
      else if (category == CATEGORY_MISC) {
         // nop
      }
      else if (category == CATEGORY_BARCODE) {
         sb.append(" \u0100");
         // The action defaults to "set"; only EVENT_ALL_ERRORS switches it to "cleared". A barcode
         // id with no case still gets the markers and " set".
         String action = " " + resources.getString("set");

         switch (id) {
            case EVENT_BARCODE_MISSING:
               sb.append(resources.getString("missingBarcode"));
               break;
            case EVENT_BARCODE_DEFECTS:
               sb.append(resources.getString("defects"));
               break;
            case EVENT_BARCODE_DECODABILITY:
               sb.append(resources.getString("decodability"));
               break;
            case EVENT_BARCODE_PCT_DECODE:
               sb.append(resources.getString("pctDecode"));
               break;
            case EVENT_BARCODE_SB_CONTRAST:
               sb.append(resources.getString("sbContrast"));
               break;
            case EVENT_BARCODE_QUIET_ZONES:
               sb.append(resources.getString("quietZones"));
               break;
            case EVENT_BARCODE_ENCODE:
               sb.append(resources.getString("encode"));
               break;
            case EVENT_BARCODE_BASE:
               sb.append(resources.getString("badBarcode"));
               break;
            case EVENT_BARCODE_CALIBRATION:
               sb.append(resources.getString("calibration"));
               break;
            case EVENT_BARCODE_SIGNAL_CLIPPING:
               sb.append(resources.getString("signalClipping"));
               break;
            case EVENT_BARCODE_CHECKSUM_FAIL:
               sb.append(resources.getString("checksumFail"));
               break;
            case EVENT_BARCODE_DATA_INVALID:
               sb.append(resources.getString("dataInvalid"));
               break;
            case EVENT_QUALITY_ERROR:
               sb.append(resources.getString("any"));
               sb.append(" ");
               sb.append(resources.getString("qualityError"));
               break;
            case EVENT_ALL_ERRORS:
               sb.append(resources.getString("allErrors"));
               action = " " + resources.getString("cleared");
               break;
         }
         sb.append('\u0100');
         sb.append(action);
      }
      else if (category == CATEGORY_ID) {
         sb.append(", id == \u0104");
         // Only the low 16 bits are shown, so id 0x10005 displays as 5.
         sb.append((id & 0xffff));
         sb.append('\u0104');
      }

      return sb.toString();
   }

   private String getPaperDetail()
   {
      // The two printer-error ids are handled before the offset logic, because their low byte,
      // 0x50 or 0x51, is above 32.
      if (id == EVENT_PRINTER_ERROR_SET) {
         return '\u0100' + resources.getString("any") + '\u0100' + " " + resources.getString("set");
      }
      if (id == EVENT_PRINTER_ERROR_CLEARED) {
         return '\u0100' + resources.getString("any") + '\u0100' + " " + resources.getString("cleared");
      }
      String rv = "";
      int xid = id;
      String action;
      // Ids above the low 32 of their block are the "cleared" variants
      if ((id & 0xff) > (EVENT_PAPER_OUT - EVENT_PAPER_OUT + 32)) {
         // For example 0x334 has low byte 52, so xid becomes 0x314, shown as paper empty cleared.
         // 0x312 has low byte 18 and stays as paper jam set, and 0x320 (exactly 32) counts as set.
         xid = id - 32;
         action = " " + resources.getString("cleared");
      }
      else {
         action = " " + resources.getString("set");
      }

      switch (xid) {
         case EVENT_PAPER_OUT:
            rv = resources.getString("paperOut");
            break;
         case EVENT_PAPER_EMPTY:
            rv = resources.getString("paperEmpty");
            break;

         case EVENT_RIBBON_OUT:
            rv = resources.getString("ribbonOut");
            break;

         case EVENT_RIBBON_STALL:
            rv = resources.getString("ribbonStall");
            break;

         case EVENT_TOF_FAULT:
            rv = resources.getString("tofDetectFault");
            break;

         case EVENT_PAPER_JAM:
            rv = resources.getString("paperJam");
            break;

         case EVENT_PAPER_JAM_ALT:
            rv = resources.getString("paperJam");
            break;

         case EVENT_PLATEN_OPEN:
            rv = resources.getString("platenOpen");
            break;

         case EVENT_STACKER_FAULT:
            rv = resources.getString("stackerFault");
            break;

         case EVENT_STACKER_FULL:
            rv = resources.getString("stackerFull");
            break;

         case EVENT_PRINTHEAD_OPEN:
            rv = resources.getString("printHeadOpen");
            break;

         default:
            break;
      }

      // An xid with no case leaves rv empty, so the result is two markers with nothing between
      // them, followed by the action.
      return '\u0100' + rv + '\u0100' + action;
   }

   private String getRfidDetail()
   {
      // When manager.hasFlags(FLAG_PANEL_VISIBLE) is true, RFID events get no detail text at all.
      if (manager.hasFlags(FLAG_PANEL_VISIBLE)) {
         return "";
      }

      String rv = "";
      String action = " ";

      // Ids 0x600 to 0x603 pair each of two conditions with set and cleared; others yield empty
      // text and a bare " ".
      switch (id) {
         case EVENT_RFID_BASE:
            rv = resources.getString("rfidTagFailed");
            action = action + resources.getString("set");
            break;

         case EVENT_RFID_TAG_CLEARED:
            rv = resources.getString("rfidTagFailed");
            action = action + resources.getString("cleared");
            break;

         case EVENT_RFID_MAX_RETRY_SET:
            rv = resources.getString("rfidMaxRetry");
            action = action + resources.getString("set");
            break;

         case EVENT_RFID_MAX_RETRY_CLEARED:
            rv = resources.getString("rfidMaxRetry");
            action = action + resources.getString("cleared");
            break;
         default:
            break;
      }

      return '\u0100' + rv + '\u0100' + action;
   }

   @Override
   public int validateEntity()
   {
      // The result starts at 0 and becomes 2 (or 1 from validatePaperState) in the cases below.
      // The manager's counter is the value compared throughout.
      int rv = 0;
      int configCount = manager.getCounter();

      switch (category) {
         // This case also handles CATEGORY_NONE, which has the same value.
         case CATEGORY_DEFAULT:
            if (managerRevision == 1) {
               switch(id) {
                  case EVENT_POWER_SAVE_MODE_ACTIVE:
                     // Assigning the field directly skips setId, so category and latched stay as
                     // they were. That is consistent here, because the old and new power-save ids
                     // all get CATEGORY_NONE from setId.
                     id = EVENT_POWER_SAVE_ACTIVE_ALT;
                     break;

                  case EVENT_POWER_SAVE_MODE_CLEARED:
                     id = EVENT_POWER_SAVE_CLEARED_ALT;
                     break;

                  case EVENT_LABEL_775:
                     // fall through

                  case EVENT_LABEL_TAKEN_ALT:
                     rv = 2;  // 775 and 807 are only ever available in rev 0
                     break;
                  default:
                     break;
               }
            }
            else if  (managerRevision == 0) {
               // Revision 0 undoes the revision 1 mapping, so an event moved between revisions
               // keeps its meaning.
               switch(id) {
                  case EVENT_POWER_SAVE_ACTIVE_ALT:
                     id = EVENT_POWER_SAVE_MODE_ACTIVE;
                     break;

                  case EVENT_POWER_SAVE_CLEARED_ALT:
                     id = EVENT_POWER_SAVE_MODE_CLEARED;
                     break;
                  default:
                     break;
               }
            }
            break;

         case CATEGORY_INPUT:
            // Only ids with a nonzero second nibble need extended inputs. For example 0x11A (0x10)
            // is checked and 0x10A (0x00) is not.
            if ((id & 0xf0) > 0) {
               // Block 7 is cast to ConfigEntry, so the manager must hold that type at index 7 for
               // input validation to run.
               if (((ConfigEntry) manager.getBlock(7)).hasExtendedInputs() == false) {
                  rv = 2;
               }
            }
            break;

         case CATEGORY_JOB:
            switch (id) {
               case EVENT_PENDING:
               case EVENT_PRINTER_LOCAL:
               case EVENT_JOB_PRINTED:
                  if (configCount == 1) {
                     rv = 2;
                  }
                  break;
               case EVENT_SINGLE_PRINT_INVOKED:
               case EVENT_CONTINUOUS_PRINT_INVOKED:
               case EVENT_PRINTED:
                  // Aligning managerRevision with the counter also switches the Label or Page
                  // wording in getIdentifier for these three ids.
                  if (managerRevision != configCount) {
                     managerRevision = configCount;
                  }
                  break;
            }
            break;

         case CATEGORY_STATUS:
            if (id >= EVENT_RFID_BASE) {
               // RFID ids are valid only when the counter is 0.
               if (configCount != 0) {
                  rv = 2;
               }
            }
            else {
               rv = validatePaperState();
            }
            break;

         case CATEGORY_RIBBON:
            if (configCount == 1) {
               rv = 2;
            }
            break;

         case CATEGORY_BARCODE:
            if (configCount == 1) {
               rv = 2;
            }
            break;

         default:
            // Categories not handled above, such as CATEGORY_QUALITY and CATEGORY_ID, defer to the
            // parent's validation.
            rv = super.validateEntity();
            break;
      }

      return rv;
   }

   private int validatePaperState()
   {
      // Printer error set and cleared are accepted for any counter value.
      if ((id == EVENT_PRINTER_ERROR_SET) || ( id == EVENT_PRINTER_ERROR_CLEARED)) {
         return 0;
      }

      int rv = 0;
      int configCount = manager.getCounter();
      // For example 0x334 maps to 0x314 (paper empty) and returns 1, while 0x332 maps to 0x312
      // (paper jam) and returns 0 only when the counter is 0.
      int xid = (id < EVENT_POWER_SAVE_SHIFTED) ? id : id - 32;

      switch (xid) {
         case EVENT_PAPER_EMPTY:
            rv = 1;
            break;

         case EVENT_PAPER_OUT:
            // fall through

         case EVENT_RIBBON_OUT:
            // fall through

         case EVENT_TOF_FAULT:
            // fall through

         case EVENT_PRINTHEAD_OPEN:
            // fall through

         case EVENT_PAPER_JAM:
            // These five conditions are valid only when the counter is 0.
            rv = (configCount == 0) ? 0 : 2;
            break;

         case EVENT_PLATEN_OPEN:
            // fall through

         case EVENT_PAPER_JAM_ALT:
            // fall through

         case EVENT_RIBBON_STALL:
            // fall through

         case EVENT_STACKER_FAULT:
            // fall through

         case EVENT_STACKER_FULL:
            // These five conditions are valid only when the counter is 1.
            rv = (configCount == 1) ? 0 : 2;
            break;
         default:
            break;
      }

      return rv;
   }

   @Override
   public boolean equals(Object obj)
   {
      // Equality depends only on id, so instances of different subclasses with the same id are
      // equal, as are all EVENTS section headers, which share 0xF0000000.
      return (obj instanceof GpioEvent) ? (obj == this ? true : ((GpioEvent) obj).id == id) : false;
   }

   public Object clone()
   {
      GpioEvent rv;
      try {
         rv = (GpioEvent) super.clone();
         // The copy takes the manager's current counter as its revision, so its Label or Page
         // wording follows the present configuration. A CloneNotSupportedException makes clone
         // return null.
         rv.managerRevision = manager.getCounter();
      }
      catch (CloneNotSupportedException e) {
         rv = null;
      }
      return rv;
   }
}

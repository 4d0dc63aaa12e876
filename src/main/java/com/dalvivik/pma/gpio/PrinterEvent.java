/*
 * Models a printer event keyed by an integer code, from which category, active flag and display
 * text are derived. setCode sorts a code into a category by numeric range, and getDescription,
 * getDetail, validateEntity and getWireId branch on category, code, the inherited mode and the
 * printer type from config. read and write exchange an event as a short name length, the name
 * bytes and an int id; read picks a subclass by id range and undoes the printer-type remapping
 * getWireId applies. filterEvents splits the static allEvents catalogue into two lists by
 * availability bit.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class PrinterEvent extends GpioOutputAction {

    /**
     * Set by setCode from the code's range and left at NO_CATEGORY until then; getDetail and
     * validateEntity choose their branch from it.
     */
    public int category = NO_CATEGORY;
    /**
     * NO_CATEGORY and DEFAULT_CATEGORY hold the same value, so a category test cannot tell them
     * apart; all category values sit near Integer.MIN_VALUE, well away from the event codes.
     */
    public static final int NO_CATEGORY = Integer.MIN_VALUE;  // 0x80000000
    public static final int DEFAULT_CATEGORY = Integer.MIN_VALUE;  // 0x80000000
    public static final int ACTIVE_SIGNAL_CATEGORY = Integer.MIN_VALUE+256;  // 0x80000100
    public static final int LABEL_STATE_CATEGORY = Integer.MIN_VALUE+512;  // 0x80000200
    public static final int DEVICE_FAULT_CATEGORY = Integer.MIN_VALUE+768;  // 0x80000300
    public static final int RIBBON_FAULT_CATEGORY = DEVICE_FAULT_CATEGORY + 1;  // 0x80000301
    public static final int UNUSED_CATEGORY = Integer.MIN_VALUE+1024;  // 0x80000400
    public static final int BARCODE_QUALITY_CATEGORY = Integer.MIN_VALUE+1280;  // 0x80000500
    public static final int ID_CATEGORY = Integer.MIN_VALUE+65536;  // 0x80010000
    public static final int PANEL_EVENT_CATEGORY = Integer.MIN_VALUE+131072;  // 0x80020000
    public static final int ID_BLOCK_CATEGORY = Integer.MIN_VALUE+131328;  // 0x80020100

    // 0x0100  Power and Opto Events
    public static final int INPUT_OPTO_BASE = 0x100;
    public static final int INPUT_OPTO_START = 0x100;
    public static final int INPUT_OPTO_TOGGLE = 0x100+8;
    /**
     * Codes 0x200 to 0x2FF, including the data-controller block, fall in LABEL_STATE_CATEGORY in
     * setCode; PRINTER_POWERED_UP and PRINTER_POWER_ON share 0x200.
     */
    public static final int PRINTER_POWERED_UP = 0x200;
    public static final int PRINTER_POWER_ON = 0x200;
    public static final int PRINTER_OFFLINE = 0x200+1;
    public static final int PRINTER_ONLINE = 0x200+2;
    public static final int STARTED_PRINTING = 0x200+3;
    public static final int LABELS_PENDING_NONE = 0x200+4;
    public static final int STARTED_PAPER_MOVE = 0x200+5;
    public static final int ENDED_PAPER_MOVE = 0x200+6;
    public static final int START_DATA_PROCESSING = 0x200+7;
    public static final int END_DATA_PROCESSING = 0x200+8;
    public static final int BUFFERS_EMPTY = 0x200+9;
    public static final int LABEL_PENDING = 0x200+0xa;
    /**
     * setCode folds the pause request (0x20B) into PRINTER_PAUSED (0x20C) and names it, so both
     * come back as one event.
     */
    public static final int PRINTER_PAUSE_REQUEST = 0x200+0xb;
    public static final int PRINTER_PAUSED = 0x200+0xc;
    public static final int SINGLE_LABEL_ENABLED = 0x200+0xe;
    public static final int SINGLE_LABEL_DISABLED = 0x200+0xf;
    public static final int ENDED_PRINTING = 0x200+0x10;
    public static final int CUTTER_CYCLED = 0x200+0x11;
    public static final int LABEL_FAILED = 0x200+0x12;

    // 0x0280  Data Controller Events
    public static final int DATA_CONTROLLER_BASE = 0x280;
    public static final int DATA_CONTROLLER_MAX = 0x2ff;

    // 03xx  Printer States
    public static final int ERROR_BASE = 0x300;
    /**
     * Written as the wire id for POWER_SAVE_ENTERED on printer type 1; it equals
     * ERROR_POWER_SAVE_PAUSE, and read maps an incoming 0x320 back to POWER_SAVE_ENTERED whatever
     * the printer type.
     */
    public static final int ERROR_POWER_SAVE_PAUSE_ALT = 0x300+0x20;

    // 0x350          Any Printer Error / Warning
    public static final int PRINTER_ERROR = 0x300 + 0x50;
    public static final int PRINTER_ERROR_CLEARED = PRINTER_ERROR + 1;

    /**
     * Fault codes pair a set code with a cleared code 0x20 higher, e.g. RIBBON_OUT 0x302 and its
     * cleared form 0x322; getPaperDetail and getValidationStatus subtract 0x20 to recover the set
     * code.
     */
    public static final int PAPER_OUT = ERROR_BASE + 1;
    public static final int RIBBON_OUT = ERROR_BASE + 2;
    public static final int TOF_DETECT_FAULT = ERROR_BASE + 8;
    public static final int CUTTER_FAULT = ERROR_BASE + 0x12;
    public static final int PRINT_HEAD_OPEN = ERROR_BASE + 0xb;
    public static final int EVENT_801 = ERROR_BASE + 0x21;
    public static final int EVENT_802 = ERROR_BASE + 0x22;
    public static final int EVENT_808 = ERROR_BASE + 0x28;
    public static final int EVENT_818 = ERROR_BASE + 0x32;
    public static final int EVENT_811 = ERROR_BASE + 0x2b;

    /**
     * 0x306 and 0x326; getWireId sends them as 0x320 and 0x340 on printer type 1, and setCode's
     * default case leaves them with no category.
     */
    public static final int POWER_SAVE_ENTERED = ERROR_BASE + 6;
    public static final int POWER_SAVE_EXITED = POWER_SAVE_ENTERED + 0x20;
    public static final int PLATEN_OPEN = ERROR_BASE + 0xc;
    public static final int PAPER_JAM = ERROR_BASE + 0x13;
    public static final int PAPER_EMPTY = ERROR_BASE + 0x14;
    public static final int RIBBON_STALL = ERROR_BASE + 0x16;
    public static final int STACKER_FAULT = ERROR_BASE + 0x18;
    public static final int STACKER_FULL = ERROR_BASE + 0x19;

    public static final int ERROR_POWER_SAVE_PAUSE = ERROR_BASE + 0x20;

    public static final int EVENT_812 = ERROR_BASE + 0x2c;
    public static final int EVENT_819 = ERROR_BASE + 0x33;
    public static final int EVENT_820 = ERROR_BASE + 0x34;
    public static final int EVENT_822 = ERROR_BASE + 0x36;
    public static final int EVENT_824 = ERROR_BASE + 0x38;
    public static final int EVENT_825 = ERROR_BASE + 0x39;

    public static final int POWER_SAVE_EXITED_ALT = ERROR_BASE + 0x40;

    /**
     * 0x31D and 0x33D, with ANY_RIBBON_SET and ANY_RIBBON_CLEARED at 0x352 and 0x353, are the four
     * codes setCode puts in RIBBON_FAULT_CATEGORY.
     */
    public static final int RIBBON_LOW_SET = ERROR_BASE + 0x1d;
    public static final int RIBBON_LOW_CLEARED = ERROR_BASE + 0x3d;
    public static final int ANY_RIBBON_SET = ERROR_BASE + 0x52;
    public static final int ANY_RIBBON_CLEARED = ERROR_BASE + 0x53;
    /**
     * 0x307 and 0x327 get NO_CATEGORY from setCode, and validateEntity returns 2 for them when
     * mode is 1.
     */
    public static final int LABEL_PRESENT = ERROR_BASE + 7;
    public static final int LABEL_TAKEN = ERROR_BASE + 0x27;

	/**
	 * read turns 0x400 to 0x4FF into BarcodeEvent; BARCODE_1024, BARCODE_1024_ALT and
	 * BARCODE_1024_ALT2 all equal 0x400.
	 */
	public static final int BARCODE_1024 = 0x400;
	public static final int ODV_BASE = 0x500;
    public static final int BARCODE_1024_ALT = ODV_BASE - 0x100;
	public static final int BARCODE_1025 = 0x400 + 1;
	public static final int BARCODE_1026 = 0x400 + 2;
	public static final int BARCODE_1027 = 0x400 + 3;
	public static final int BARCODE_1028 = 0x400 + 4;
	public static final int BARCODE_1029 = 0x400 + 5;
	public static final int BARCODE_1030 = 0x400 + 6;

    public static final int BARCODE_1024_ALT2 = 0x400;
    public static final int BARCODE_1025_ALT = BARCODE_1024_ALT2 + 1;
    public static final int BARCODE_1026_ALT = BARCODE_1024_ALT2 + 2;
    public static final int BARCODE_1027_ALT = BARCODE_1024_ALT2 + 3;
    public static final int BARCODE_1028_ALT = BARCODE_1024_ALT2 + 4;
    public static final int BARCODE_1029_ALT = BARCODE_1024_ALT2 + 5;
    public static final int BARCODE_1030_ALT = BARCODE_1024_ALT2 + 6;
    public static final int BARCODE_1031 = BARCODE_1024_ALT2 + 7;
    public static final int BARCODE_1032 = BARCODE_1024_ALT2 + 8;
    public static final int BARCODE_1033 = BARCODE_1024_ALT2 + 9;
    public static final int BARCODE_1034 = BARCODE_1024_ALT2 + 0xa;
    public static final int BARCODE_1035 = BARCODE_1024_ALT2 + 0xb;
    /**
     * BARCODE_BASE equals ODV_BASE; setCode puts every code from 0x500 to 0x5FF in
     * BARCODE_QUALITY_CATEGORY, while getDetail names only 0x500 to 0x50B, 0x540 and 0x541.
     */
    public static final int BARCODE_BASE = ODV_BASE;
    public static final int BAD_BARCODE = BARCODE_BASE;   // 0x500

    public static final int MISSING_BARCODE = BARCODE_BASE + 1;  // 0x501
	public static final int DECODABILITY = BARCODE_BASE + 2;  // 0x502
	public static final int DECODABILITY_ALT = BARCODE_BASE + 2;  // 0x502
	public static final int BARCODE_DEFECTS = BARCODE_BASE + 3;  // 0x503
	public static final int PCT_DECODE = BARCODE_BASE + 4;  // 0x504
	public static final int SB_CONTRAST = BARCODE_BASE + 5;  // 0x505
	public static final int QUIET_ZONES = BARCODE_BASE + 6;  // 0x506
	public static final int BARCODE_ENCODE = BARCODE_BASE + 7;  // 0x507
	public static final int CALIBRATION = BARCODE_BASE + 8;  // 0x508
	public static final int SIGNAL_CLIPPING = BARCODE_BASE + 9;  // 0x509
	public static final int CHECKSUM_FAIL = BARCODE_BASE + 0xa;  // 0x50a
	public static final int DATA_INVALID = BARCODE_BASE + 0xb;  // 0x50b

    /**
     * getDetail labels ALL_ERRORS with the cleared suffix and every other barcode code with set.
     */
    public static final int ANY_QUALITY_ERROR = BARCODE_BASE + 0x40; // 0x540
    public static final int ALL_ERRORS = BARCODE_BASE + 0x41; // 0x541

    /**
     * setCode treats 0x600 to 0x605 as device faults and 0x606 to 0x6FF as uncategorised, which
     * covers the ID_ codes from 0x640.
     */
    public static final int RFID_BASE = ODV_BASE + 0x100;    // 0x600
    public static final int RFID_MAX_RETRY_SET = RFID_BASE + 2;
    public static final int RFID_MAX_RETRY_CLEARED = RFID_BASE + 3;
    public static final int RFID_TAG_FAILED_SET = RFID_BASE + 4;
    public static final int RFID_TAG_FAILED_CLEARED = RFID_BASE + 5;
    public static final int RFID_BASE_ALT = RFID_BASE;

    /**
     * ID_BASE is 0x640, so ID_1602, ID_1607 and ID_1610 are 0x642, 0x647 and 0x64A; read replaces
     * those three with FlaggedEntity label events.
     */
    public static final int ID_BASE = RFID_BASE + 0x40; // 0x640
    public static final int ID_1601 = ID_BASE + 1;
    public static final int ID_1602 = ID_BASE + 2;
    public static final int ID_1603 = ID_BASE + 3;
    public static final int ID_1604 = ID_BASE + 4;
    public static final int ID_1605 = ID_BASE + 5;
    public static final int ID_1606 = ID_BASE + 6;
    public static final int ID_1607 = ID_BASE + 7;
    public static final int ID_1608 = ID_BASE + 8;
    public static final int ID_1609 = ID_BASE + 9;
    public static final int ID_1610 = ID_BASE + 0xa;
    public static final int ID_1611 = ID_BASE + 0xb;
    public static final int ID_1612 = ID_BASE + 0xc;
    public static final int ID_1613 = ID_BASE + 0xd;
    public static final int ID_1614 = ID_BASE + 0xe;
    public static final int ID_1615 = ID_BASE + 0xf;
    public static final int ID_1616 = ID_BASE + 0x10;
    public static final int ID_1617 = ID_BASE + 0x11;

    /**
     * Decimal ids: 525 is 0x20D, 1537 is 0x601 and 1633 to 1635 are 0x661 to 0x663; read builds a
     * PrintedEntity for each once the range checks before it have failed.
     */
    public static final int SPECIAL_525 = 525;
    public static final int SPECIAL_1537 = 1537;
    public static final int SPECIAL_1633 = 1633;
    public static final int SPECIAL_1634 = 1634;
    public static final int SPECIAL_1635 = 1635;

    /**
     * read accepts 0x700 up to but not including 0x7FF as TableEvent, though TableEvent keeps only
     * states 0 and 1.
     */
    public static final int TABLE_BASE = 0x700;
    // 0x0700  Table Entered
    // 0x0701  Table Exited
    public static final int TABLE_MAX = 0x7FF;

    /**
     * read turns 0x800 up to but not including 0x8FF into SensorEvent.
     */
    public static final int STATUS_BASE = 0x800;
    public static final int STATUS_MAX  = 0x8FF;

    /**
     * setCode gives codes in 0x10000 to 0x1FFFF ID_CATEGORY, and getDetail shows their low 16 bits
     * as the id.
     */
    public static final int PANEL_BASE  = 0x10000;

    public static final int PANEL_MAX   = 0x1FFFF;

    // 0x20000  Panel Output Settings Events
    public static final int  PANEL_EVENT_BASE = 0x20000;
    public static final int  PANEL_EVENT_MAX  = 0x2FFFF;

    public static final int  PANEL_EVENT_START = PANEL_EVENT_BASE;
    public static final int  PANEL_EVENT_NEXT  = PANEL_EVENT_BASE + 1;
    public static final int  PANEL_EVENT_THIRD = PANEL_EVENT_BASE + 2;

    /**
     * Both setCode and read test start <= id < ID_BLOCK_END, so the block runs from 0x20100 to
     * 0x201FE.
     */
    public static final int  ID_BLOCK_START = PANEL_EVENT_BASE + 0x100;
    public static final int  ID_BLOCK_END = PANEL_EVENT_BASE + 0x1FF;
    /**
     * getMaxId reports this as the largest id.
     */
    public static final int  ID_MAX = Integer.MAX_VALUE;

    // section headers use 0xF0000000 as their code
    public static PrinterEvent[] allEvents = new PrinterEvent[] {

		new PrinterEvent("", INPUT_OPTO_BASE),
		new PrinterEvent(" -  Status Events", 0xF0000000),
		new PrinterEvent("Printer Powered Up", PRINTER_POWERED_UP),
		new PrinterEvent("Printer Online", PRINTER_ONLINE),
		new PrinterEvent("Printer Offline", PRINTER_OFFLINE),
		new PrinterEvent("", PRINTER_PAUSED, 0x10000),
		new PrinterEvent("Power Save Mode Entered", POWER_SAVE_ENTERED),
		new PrinterEvent("Power Save Mode Exited", POWER_SAVE_EXITED),
		new PrinterEvent(" -  Data Controller Events",
                         0xF0000000),
		new PrinterEvent("Start Data Processing", START_DATA_PROCESSING),
		new PrinterEvent("End Data Processing", END_DATA_PROCESSING),
        new PrinterEvent("Printer Buffers Empty", BUFFERS_EMPTY),
		new PrinterEvent(" -  Engine Controller Events",
                         0xF0000000),
        new FlaggedEntity("", SINGLE_LABEL_ENABLED),
        new FlaggedEntity("", SINGLE_LABEL_DISABLED),
        new PrinterEvent("", LABEL_PENDING, 0x10000),
        new PrinterEvent("", STARTED_PRINTING),
		new DataControllerEvent(),
        new PrinterEvent("Ended Printing", ENDED_PRINTING),
        new PrinterEvent("Started Paper Move", STARTED_PAPER_MOVE),
        new PrintedEntity(),
        new OverstrikeEvent(),
        new FlaggedEntity("Label Completed", ID_1602, 0x10000, 0xf),
        new FlaggedEntity("Label Rejected", ID_1607, 0x10000, 0xf),
        new FlaggedEntity("Label Canceled", ID_1610, 0x10000, 0xf),
        new FlaggedEntity("Label Failed", LABEL_FAILED, 0x10000, 9),
        new PrinterEvent("Label Present", LABEL_PRESENT, 0x10000),
        new PrinterEvent("Label Taken", LABEL_TAKEN, 0x10000),
        new PrinterEvent("Labels Pending, None", LABELS_PENDING_NONE, 0x10000),
        new PrinterEvent("Ended Paper Move", ENDED_PAPER_MOVE),
        new PrinterEvent("Cutter Cycled", CUTTER_CYCLED, 0x10000, 9),
		new SensorEvent(),
		new PrinterEvent(" -  Error / Warning Events", 0xF0000000),
		new PrinterEvent("Printer Error", PRINTER_ERROR),
		new PrinterEvent("Printer Warning",  ANY_RIBBON_SET, 0x10000),
		new PrinterEvent(" -  Panel / ODV Events", 0xF0000000, 0x10000),
		new PrinterEvent(" -  Panel Events", 0xF0000000, PANEL_EVENT_BASE),
		new BarcodeEvent(),
        new PrinterEvent("ODV", ODV_BASE, 0x10000),
		new PrinterEvent(" -  Misc", 0xF0000000),
        new PrinterEvent("PAA", PANEL_BASE),
		new DataFieldChangedEntity(),
		new OdvEvent(),
		new TableEvent(TABLE_BASE),
		new TableEvent(TABLE_BASE + 1),
		new UcpDataInEvent(),
	};

    /**
     * Builds the input-1 opto event; code 0x100 gives input number 1, below 8, so setCode does not
     * touch config, which read sets only after this constructor returns.
     */
    public PrinterEvent() {
        this("Input Opto-coupler", INPUT_OPTO_BASE);
    }

    /**
     * Uses 0x70000 as the availability argument, which has both the 0x10000 and 0x20000 bits set
     * that filterEvents asks about.
     */
    public PrinterEvent(String s, int i) {
        this(s, i, 0x70000);
    }

    /**
     * setCode runs last so the name it assigns for the pause codes replaces the given one; this is
     * how the allEvents entry with an empty name for PRINTER_PAUSED gets its text.
     */
    public PrinterEvent(String s, int i, int j) {
	super();
        this.name = s;
        setAvailable(true, j);
        setCode(i);
    }

    public PrinterEvent(String s, int i, int j, int k) {
        this(s, i, j);
        setFlags(k);
    }

    /**
     * Returns allEvents entries in table order: isAvailable(0x10000) decides membership when i is
     * 0 and isAvailable(0x20000) for any other i. Section headers, coded 0xF0000000, are included
     * like any other entry when available.
     */
    public static Object[] filterEvents(int i) {
        Vector<PrinterEvent> vector = new Vector<PrinterEvent>();
		
        if (i == 0) {
            for (int j = 0; j < allEvents.length; j++) {
                if (allEvents[j].isAvailable(0x10000)) {
                    vector.addElement(allEvents[j]);
                }
            }
        } else {
            for (int k = 0; k < allEvents.length; k++) {
                if (allEvents[k].isAvailable(PANEL_EVENT_BASE)) {
                    vector.addElement(allEvents[k]);
                }
            }
        }
		
        return vector.toArray();
    }

    @Override
    public String getEntityType() {
        return "Event";
    }


    /**
     * Opto-coupler events get a fixed text; the single-label and label-pending codes read Label
     * when mode is 0 and Page otherwise, e.g. LABEL_PENDING with mode 1 gives Page Pending; other
     * codes use the superclass text.
     */
    @Override
    public String getDescription() {
        String desc = "";
        if (category == ACTIVE_SIGNAL_CATEGORY) {
            // return Opto-coupler description
            return "Input Opto-coupler";
        } else {
            switch (code) {
                case SINGLE_LABEL_ENABLED:
                    desc = "Single " + (mode == 0 ? "Label" : "Page");
                    desc += " Mode, Enabled";
                    break;
                case SINGLE_LABEL_DISABLED:
                    desc = "Single " + (mode == 0 ? "Label" : "Page");
                    desc += " Mode, Disabled";
                    break;
                case LABEL_PENDING:
                    desc = (mode == 0) ? "Label" : "Page";
                    desc += " Pending";
                    break;
                case STARTED_PRINTING:
                    desc = "Started Printing";
                    break;
                default:
                    desc = super.getDescription();
            }
        }

        return desc;
    }

    @Override
    public int getMaxId() {
        return ID_MAX;
    }

    /**
     * Stores the code, then assigns category and active from its range, renaming or normalising
     * some codes on the way. Codes 0x400 to 0x4FF, 0x700 to 0xFFFF, and 0x20000 and up outside the
     * id block match no branch, so category and active keep the values they had.
     */
    @Override
    public void setCode(int i) {
        // apply special cases here
        code = i;

        // The id block lies above PANEL_EVENT_BASE, so it is tested before the range chain below,
        // which handles only codes under 0x20000.
        if (i >= ID_BLOCK_START && i < ID_BLOCK_END) {
            category = ID_BLOCK_CATEGORY;
        } else if (i < PANEL_EVENT_BASE) {
            // Codes below 0x100 land here, including the negative 0xF0000000 used by allEvents
            // section headers.
            if (i < INPUT_OPTO_BASE) {
                // Retain the code and use the default name and settings
                category = NO_CATEGORY;
                active = false;
            } else if (i < PRINTER_POWERED_UP) { 
                // The input number is bank*8 + bit + 1, bank from bits 4 to 7 and bit from the low
                // three bits; e.g. 0x118 gives bank 8, bit 0, input 9, and 0x107 gives input 8,
                // both of which mark config block 7 activated.
                int bank = ((i & 0xf0) >> 4) * 8;
                int bit = i % 8;
			int j = bank + bit + 1;

                if (j >= 8) {
                    // Bit is 8 or higher
                    ((ConfigBlock)config.getBlock(7)).setActivated(true);
                }

                category = ACTIVE_SIGNAL_CATEGORY;
                active = true;
            } else if (i < ERROR_BASE) {
                // Covers 0x200 to 0x2FF; only the pause codes and LABELS_PENDING_NONE get a name
                // here, and every code in the range becomes an inactive label-state event.
                switch (i) {
                case PRINTER_PAUSE_REQUEST:
                case PRINTER_PAUSED:
                    code = PRINTER_PAUSED;
                    name = "Printer Paused";
                    break;
                case LABELS_PENDING_NONE:
                    name = "Labels Pending, None";
                    break;
                }
                category = LABEL_STATE_CATEGORY;
                active = false;
            } else if (i < 0x400) {
                // 0x300 to 0x3FF: the listed fault and any-error codes become active device
                // faults, the ribbon codes active ribbon faults, and the rest, such as the
                // power-save and label present/taken codes, inactive with no category.
                switch (i) {
                case PAPER_OUT:
                case RIBBON_OUT:
                case CUTTER_FAULT:
                case PRINT_HEAD_OPEN:
                case PLATEN_OPEN:
                case PAPER_JAM:
                case PAPER_EMPTY:
                case RIBBON_STALL:
                case STACKER_FAULT:
                case STACKER_FULL:
                case EVENT_801:
                case EVENT_802:
                case EVENT_808:
                case EVENT_818:
                case EVENT_811:
                case EVENT_812:
                case EVENT_819:
                case EVENT_820:
                case EVENT_822:
                case EVENT_824:
                case EVENT_825:
                case PRINTER_ERROR:
                case PRINTER_ERROR_CLEARED:
				category = DEVICE_FAULT_CATEGORY;
                    active = true;
                    break;
                case TOF_DETECT_FAULT:
				category = DEVICE_FAULT_CATEGORY;
                    active = true;
                    break;
                case RIBBON_LOW_SET:
                case RIBBON_LOW_CLEARED:
			case ANY_RIBBON_SET:
			case ANY_RIBBON_CLEARED:
                    category = RIBBON_FAULT_CATEGORY;
                    active = true;
                    break;
                default:
                    category = NO_CATEGORY;
                    active = false;
                }
            } else if (i >= BARCODE_BASE) {
                if (i < RFID_BASE) {
                    category = BARCODE_QUALITY_CATEGORY;
                    active = true;
                } else if (i <= RFID_TAG_FAILED_CLEARED) {
					category = DEVICE_FAULT_CATEGORY;
                    active = true;
                } else if (i < TABLE_BASE) {
                    category = NO_CATEGORY;
                    active = false;
                } else if ((i >= PANEL_BASE) && (i <= PANEL_MAX)) {
                    category = ID_CATEGORY;
                    active = true;
                }
            }
        }
    }

    /**
     * Reads one event as a signed short name length, that many name bytes, then the int id, and
     * returns a subclass chosen by id range or a PrinterEvent built from the id and name.
     */
    @Override
    public GpioEntity read(DataInputStream datainputstream) throws IOException {
        // Placeholder that carries config and is reused for the generic path when no range below
        // matches.
        PrinterEvent event = new PrinterEvent();

        event.setConfig(config);

        // readShort is signed, so a negative length makes the array allocation throw
        // NegativeArraySizeException; a length of 0 skips the byte read.
        int length = datainputstream.readShort(); 
        byte ab[] = new byte[length];

        if (ab.length > 0) {
            datainputstream.read(ab);
        }

        int i = datainputstream.readInt();

        // The id-block test comes first because those ids are also >= PANEL_EVENT_BASE and would
        // otherwise reach the panel switch and throw.
        if (i >= ID_BLOCK_START && i < ID_BLOCK_END) {
            event = new UcpDataInEvent(i);
        } else if (i >= PANEL_EVENT_BASE) {
            // Panel Event
            PanelEvent printerevent;
            switch (i) {
            case PANEL_EVENT_NEXT:
                printerevent = new OdvEvent();
                break;
            case PANEL_EVENT_START:
                printerevent = new DataFieldChangedEntity();
                break;
            case PANEL_EVENT_THIRD:
                printerevent = new BarcodeEvent();
                break;
            default:
                throw new IOException("GpioEvent with id [" + i + "] not supported.");
            }
            if (printerevent != null) {
                ((PrinterEvent)printerevent).setConfig(config);
                // For panel ids the name bytes go to loadBytes instead of becoming the name.
                printerevent.loadBytes(ab);
                event = (PrinterEvent) printerevent;
            }
        } else if (i >= BARCODE_1024 && i < ODV_BASE) {
            event = new BarcodeEvent(config, i);
        } else if (i >= TABLE_BASE && i < TABLE_MAX) {
            event = new TableEvent(i);
        } else if (i >= STATUS_BASE && i < STATUS_MAX) {
            event = new SensorEvent(i);
        } else if (i >= DATA_CONTROLLER_BASE && i < DATA_CONTROLLER_MAX) {
            event = new DataControllerEvent(i);
        } else if (isSpecialId(i)) {
			event = new PrintedEntity(i);
        } else if (isPaperId(i)) {
			event = new OverstrikeEvent(i);
        } else {
            // setCode runs before setName, so the name read from the stream replaces any name
            // setCode assigned; new String uses the platform default charset, as getBytes does in
            // write.
            event.setCode(i);
            event.setName(new String(ab));
			// The switch sees the code after setCode's normalisation, so a pause request arrives
			// as PRINTER_PAUSED. Several codes are swapped for new FlaggedEntity objects built
			// with the same arguments as their allEvents entries, dropping the name read from the
			// stream, and CUTTER_CYCLED gets flags 9 and availability for 0x10000 as in its table
			// entry.
			switch (event.code) {
			case SINGLE_LABEL_ENABLED:
			case SINGLE_LABEL_DISABLED:
				event = new FlaggedEntity("", event.code);
				break;
			case CUTTER_CYCLED:
				event.setFlags(9);
				event.setAvailable(true, 0x10000);
				break;
			case LABEL_FAILED:
				event = new FlaggedEntity("Label Failed", LABEL_FAILED, 0x10000, 9);
				break;
			// The two alternate wire ids written for printer type 1 are mapped back to the
			// canonical power-save codes, undoing getWireId.
			case ERROR_POWER_SAVE_PAUSE_ALT:
				event.setCode(POWER_SAVE_ENTERED);
				break;
			case POWER_SAVE_EXITED_ALT:
				event.setCode(POWER_SAVE_EXITED);
				break;
			case ID_1602:
				event = new FlaggedEntity("Label Completed", ID_1602, 0x10000, 0xf);
				break;
			case ID_1607:
				event = new FlaggedEntity("Label Rejected", ID_1607, 0x10000, 0xf);
				break;
			case ID_1610:
				event = new FlaggedEntity("Label Canceled", ID_1610, 0x10000, 0xf);
				break;
			}
        }
				
        return event;
    }

	private boolean isSpecialId(int i) {
		return
			(i == SPECIAL_525)
			||
			(i == SPECIAL_1537)
			||
			(i == SPECIAL_1633)
			||
			(i == SPECIAL_1634)
			||
			(i == SPECIAL_1635);
	}

	private boolean isPaperId(int i) {
		return
			(i == RFID_BASE)
			||
			(i == ID_BASE)
			||
			(i == ID_1601);
	}


    /**
     * Writes the trimmed name as a short byte count plus bytes, then the wire id, the layout read
     * expects; an empty name writes a zero length and no bytes.
     */
    @Override
    public void write(DataOutputStream dataoutputstream) throws IOException {
        byte ab[] = name.trim().getBytes();

        dataoutputstream.writeShort(ab.length);

        if (ab.length > 0) {
            dataoutputstream.write(ab);
        }

        dataoutputstream.writeInt(getWireId());
    }

    /**
     * On printer type 1, POWER_SAVE_ENTERED 0x306 goes out as 0x320 and POWER_SAVE_EXITED 0x326 as
     * 0x340; other codes and printer types send the code unchanged here. TableEvent overrides
     * this.
     */
    protected int getWireId() {
        int i = config.getPrinterType();

        switch (code) {
        case POWER_SAVE_ENTERED:
            if (i == 1) {
                return ERROR_POWER_SAVE_PAUSE_ALT;
            }

            break;

        case POWER_SAVE_EXITED:
            if (i == 1) {
                return POWER_SAVE_EXITED_ALT;
            }

            break;
        }

        return code;
    }

    @Override
    public String toString() {
        return getDescription();
    }

    /**
     * Wraps the description and detail, the same text getLabel joins, in an EVENT element on its
     * own line.
     */
    public String toXml() {
        return "\n<EVENT "
             + getDescription()
             + getDetail()
             + " ></EVENT>"
             + "\n"
             + "";
    }


    @Override
    public String getLabel() {
        return getDescription() + getDetail();
    }

    private String getDetail() {
        String detail = "";
	int bank;
	int bit;
	int i;

        // Example: 0x10A gives bank 0, bit 2 and input 3, and its low nibble 0xA is at least 8, so
        // it reads active; 0x102 is the same input reading inactive.
        if (category == ACTIVE_SIGNAL_CATEGORY) {
            bank = ((code & 0xf0) >> 4) * 8;
            bit = code % 8;
            i = bank + bit + 1;
            detail += " \u0104" + i + '\u0104' + " ";

            if ((code & 0xf) >= 8) {
                detail += resources.getString("active");
            } else {
                detail += resources.getString("inactive");
            }

            return detail;
        } else if (category == LABEL_STATE_CATEGORY) {
            return detail;
        } else if (category == DEVICE_FAULT_CATEGORY) {
            // Codes from 0x600 up in this category are the RFID faults; the rest are the 0x3xx
            // paper and any-error faults.
            if (code >= RFID_BASE) {  // RF events
                detail = " " + getRfidDetail();
            } else {  // Paper events
                detail = " " + getPaperDetail();
            }

            return detail;
        } else if (category == RIBBON_FAULT_CATEGORY) {
            detail += " - " + '\u0100';

            switch (code) {
            case RIBBON_LOW_SET:
			detail += resources.getString("ribbonLow") + " " + resources.getString("set");
                break;

            case RIBBON_LOW_CLEARED:
			detail += resources.getString("ribbonLow") + " " + resources.getString("cleared");
                break;

            case ANY_RIBBON_SET:
			detail += resources.getString("any") + " " + resources.getString("set");
			break;
			
            case ANY_RIBBON_CLEARED:
			detail += resources.getString("any") + " " + resources.getString("cleared");
                break;
            }

            return detail + '\u0100';
        } else if (category == UNUSED_CATEGORY) {
            return detail;
        } else if (category == BARCODE_QUALITY_CATEGORY) {
            // The suffix defaults to set; ALL_ERRORS switches it to cleared, and a code with no
            // case leaves the name part empty.
            String part = "";
            String suffix = " " + resources.getString("set");

            detail += " " + '\u0100';
            switch (code) {
            case BAD_BARCODE:
			part = resources.getString("badBarcode");
                break;

            case MISSING_BARCODE:
			part = resources.getString("missingBarcode");
                break;

            case DECODABILITY:
			part = resources.getString("decodability");
                break;

            case BARCODE_DEFECTS:
			part = resources.getString("defects");
                break;

            case PCT_DECODE:
                part = resources.getString("pctDecode");
                break;

            case SB_CONTRAST:
                part = resources.getString("sbContrast");
                break;

            case QUIET_ZONES:
			part = resources.getString("quietZones");
                break;

            case BARCODE_ENCODE:
			part = resources.getString("encode");
                break;

            case CALIBRATION:
			part = resources.getString("calibration");
                break;

            case SIGNAL_CLIPPING:
			part = resources.getString("signalClipping");
                break;

            case CHECKSUM_FAIL:
			part = resources.getString("checksumFail");
                break;

            case DATA_INVALID:
			part = resources.getString("dataInvalid");
                break;

            case ANY_QUALITY_ERROR:
			part = resources.getString("any") + " " + resources.getString("qualityError");
                break;

            case ALL_ERRORS:
			part = resources.getString("allErrors");
			suffix = " " + resources.getString("cleared");
                break;
            }
            return detail + part + '\u0100' + suffix;
        } else if (category == ID_CATEGORY) {
            // Masking with 0xFFFF shows the id within the panel range, e.g. 0x10005 shows as 5.
            return detail + ", id == \u0104" + (code & 0x0000ffff) + '\u0104';
        }

        return detail;
    }

    private String getPaperDetail() {
	if (code == PRINTER_ERROR) {
		return '\u0100' + resources.getString("any") + '\u0100' + " "
			   + resources.getString("set");
	} else if (code == PRINTER_ERROR_CLEARED) {
		return '\u0100' + resources.getString("any") + '\u0100' + " "
               + resources.getString("cleared");
	}
        String name = "";
        int code2 = code;
        String suffix = " ";
	// A low byte above 0x20 marks the cleared form: RIBBON_OUT cleared 0x322 drops to 0x302 and
	// reads ribbonOut then cleared, and EVENT_801 (0x321) reads as paperOut cleared; 0x320 itself
	// counts as set.
	if ((code & 0xff) > 0x20) {
            code2 -= 0x20;
            suffix += resources.getString("cleared");
        } else {
            suffix += resources.getString("set");
        }

        switch (code2) {
        case PAPER_OUT:
		name = resources.getString("paperOut");
            break;

        case RIBBON_OUT:
		name = resources.getString("ribbonOut");
            break;

        case TOF_DETECT_FAULT:
		name = resources.getString("tofDetectFault");
            break;

        case PRINT_HEAD_OPEN:
		name = resources.getString("printHeadOpen");
            break;

        case PLATEN_OPEN:
		name = resources.getString("platenOpen");
            break;

        case CUTTER_FAULT:
		name = resources.getString("cutterFault");
            break;

        case RIBBON_STALL:
		name = resources.getString("ribbonStall");
            break;

        case PAPER_JAM:
		name = resources.getString("paperJam");
            break;

        case PAPER_EMPTY:
		name = resources.getString("paperEmpty");
            break;

        case STACKER_FAULT:
		name = resources.getString("stackerFault");
            break;

        case STACKER_FULL:
		name = resources.getString("stackerFull");
            break;
        }

        return '\u0100' + name + '\u0100' + suffix;
    }

    /**
     * Only printer type 0 gets RFID text; for other types this returns an empty string, so
     * getDetail yields a single space. Unmatched codes such as 0x600 give an empty name with a
     * bare space suffix.
     */
    private String getRfidDetail() {
        if (config.getPrinterType() != 0) {
            return "";
        }

        String part = "";
        String suffix = " ";

        switch (code) {
        case RFID_MAX_RETRY_SET:
            part = resources.getString("rfidMaxRetry");
		suffix += resources.getString("set");
            break;

	case RFID_MAX_RETRY_CLEARED:
            part = resources.getString("rfidMaxRetry");
		suffix += resources.getString("cleared");
            break;

        case RFID_TAG_FAILED_SET:
            part = resources.getString("rfidTagFailed");
		suffix += resources.getString("set");
            break;

        case RFID_TAG_FAILED_CLEARED:
            part = resources.getString("rfidTagFailed");
		suffix += resources.getString("cleared");
            break;
        }

        return '\u0100' + part + '\u0100' + suffix;
    }

    /**
     * Starts from 0 and sets 2 for the listed combinations of category, code and printer type;
     * device faults below 0x600 defer to getValidationStatus and unlisted categories to the
     * superclass. The label-state branch also changes mode, so calling it can alter later
     * descriptions.
     */
    @Override
    public int validateEntity() {
	int valid = 0;
        int i = config.getPrinterType();
	switch (category) {
	case DEVICE_FAULT_CATEGORY:
		if (code >= RFID_BASE) {
			if (i != 0) {
				valid = 2;
			}
			break;
		}
		valid = getValidationStatus();
		break;
	case RIBBON_FAULT_CATEGORY:
	case BARCODE_QUALITY_CATEGORY:
		if (i == 1) {
			valid = 2;
		}
		break;
	case NO_CATEGORY:
		// LABEL_PRESENT and LABEL_TAKEN sit in NO_CATEGORY, so they are checked here against mode
		// 1.
		if ((mode == 1)
			&& ((code == LABEL_PRESENT) || (code == LABEL_TAKEN))) {
            valid = 2;
		}
		break;
	// Inputs outside bank 0, i.e. code & 0xF0 non-zero such as 0x118, score 2 unless config block
	// 7 is activated, which setCode does for input numbers 8 and up.
	case ACTIVE_SIGNAL_CATEGORY:
			if (
				(((code & 0xf0) > 0)
				// not activated
				 && (((ConfigBlock)(config.getBlock(7)))
					 .isActivated() == false))) {
				valid = 2;
			}
		break;
	case LABEL_STATE_CATEGORY:
		switch (code) {
		// For the single-label codes mode is set to the printer type and the result stays 0, so
		// getDescription then picks Label for type 0 and Page otherwise.
		case SINGLE_LABEL_ENABLED:
		case SINGLE_LABEL_DISABLED:
			// follow the printer's mode
			if (mode != i) {
				mode = i;
			}
			break;
		case LABELS_PENDING_NONE:
		case LABEL_PENDING:
		case PRINTER_PAUSED:
			if (i == 1) {
				valid = 2;
			}
			break;
		}
		break;
	default:
		valid = super.validateEntity();
		break;
	}

        return valid;
    }

    /**
     * Set and cleared faults share one rule: codes from 0x320 up drop by 0x20, e.g. EVENT_812
     * 0x32C becomes PLATEN_OPEN 0x30C, which gives 0 on printer type 1 and 2 otherwise. The first
     * group gives 0 only on type 0, PAPER_EMPTY gives 1 on every type, anything else 0.
     */
    private int getValidationStatus() {
        int i = config.getPrinterType();
	if ((code == PRINTER_ERROR) || (code == PRINTER_ERROR_CLEARED)) {
		return 0;
	}
	int code2 = code;
	if (code2 >= ERROR_POWER_SAVE_PAUSE_ALT) {
		// a cleared event is checked like its set event
		code2 -= 0x20;
	}
            switch(code2) {
			case PAPER_OUT:
			case RIBBON_OUT:
			case TOF_DETECT_FAULT:
			case PRINT_HEAD_OPEN:
			case CUTTER_FAULT:
				if (i == 0) {
				return 0;
				} else {
				return 2;
				}
			case PLATEN_OPEN:
			case PAPER_JAM:
			case RIBBON_STALL:
			case STACKER_FAULT:
			case STACKER_FULL:
				if (i == 1) {
					return 0;
				} else {
					return 2;
				}
			case PAPER_EMPTY:
				return 1;
			default:
				return 0;
			}
    }

    /**
     * Equality uses the code alone, so any PrinterEvent subclass instance with the same code
     * counts as equal; TableEvent overrides this with its own state test.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PrinterEvent) {
            return (obj == this) || (((PrinterEvent) obj).code == code);
        } else {
            return false;
        }
    }

    /**
     * Copies via super.clone and sets the copy's mode to the current printer type; if cloning is
     * refused the result is null.
     */
    @Override
    public Object clone() {
        PrinterEvent printerevent = null;

        try {
            printerevent = (PrinterEvent) super.clone();
            printerevent.mode = config.getPrinterType();
        } catch (CloneNotSupportedException clonenotsupportedexception) {
            printerevent = null;
        }

        return printerevent;
	}

}

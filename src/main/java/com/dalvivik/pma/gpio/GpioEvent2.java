/*
 * Describes one GPIO event by an int id and a display name, sorts ids into categories with a
 * default enabled flag, and stores events in a length-prefixed binary form. setParameter is the
 * one place that maps an id to a category. It tests bands starting at 0x100, 0x200, 0x300, 0x400,
 * 0x500 and 0x10000 in rising order, and splits the 0x300 band further with a switch. describe
 * turns category and id into a longer label from resource texts. The static events table lists the
 * choices offered, with rows of id 0xF0000000 acting as section headers. Equality and reading back
 * both go through the id, so the category is always recomputed rather than stored.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Holds event mapping data.
 */
public class GpioEvent2 extends GpioItem {

    /**
     * Both equal 0x80000000, the most negative int. Every category value is therefore negative and
     * never equals an event id in the positive bands, although categories are kept in their own
     * field anyway.
     */
    public static final int NO_CATEGORY = 0x80000000;
    public static final int UNCLASSIFIED = 0x80000000;

    /**
     * Category values are only ever compared for equality. RIBBON_CATEGORY is
     * PAPER_RIBBON_CATEGORY plus one and marks a separate group for ribbon-low and warning events.
     */
    public static final int STATUS_CATEGORY = 0x80000100;
    public static final int DATA_CATEGORY = 0x80000200;
    public static final int PAPER_RIBBON_CATEGORY = 0x80000300;
    public static final int RIBBON_CATEGORY = 0x80000301;
    public static final int PANEL_CATEGORY = 0x80000400;
    public static final int ODV_CATEGORY = 0x80000500;
    public static final int PAA_CATEGORY = 0x80010000;

    /**
     * Opto-coupler ids start here. describe reads the id modulo 8 as an input number and reports
     * ids from INPUT_OPTO_ACTIVE_THRESHOLD up as active.
     */
    public static final int INPUT_OPTO = 0x100;
    public static final int INPUT_OPTO_ALIAS = 0x100;
    /**
     * Equals 0x108. Ids 0x100 to 0x107 describe as inactive inputs 1 to 8, and 0x108 to 0x10F as
     * active inputs 1 to 8.
     */
    public static final int INPUT_OPTO_ACTIVE_THRESHOLD = INPUT_OPTO + 8;

    public static final int PRINTER_POWERED_UP = 0x200;
    public static final int PRINTER_POWERED_UP_ALT = 0x200;
    public static final int PRINTER_OFFLINE = 0x201;
    public static final int PRINTER_ONLINE = 0x202;
    public static final int START_PRINTING = 0x203;
    public static final int JOB_PRINTED = 0x204;
    public static final int START_PAPER_MOVE = 0x205;
    public static final int END_PAPER_MOVE = 0x206;
    public static final int START_DATA_PROCESSING = 0x207;
    public static final int END_DATA_PROCESSING = 0x208;
    public static final int PRINTER_BUFFERS_EMPTY = 0x209;
    public static final int LABEL_PENDING = 0x20A;
    public static final int UNNAMED_EVENT_523 = 0x20B;
    public static final int PRINTER_LOCAL = 0x20C;
    public static final int LABEL_PRINTED = 0x20D;

    /**
     * Error-band ids are ERROR_BASE plus an offset. Each cleared event sits 32 above its set
     * event: PAPER_OUT_SET is 0x301 and PAPER_OUT_CLEARED is 0x321, and ERROR_SET and
     * ERROR_CLEARED are 0x350 and 0x351.
     */
    public static final int ERROR_BASE = 0x300;
    public static final int PAPER_OUT_SET = ERROR_BASE + 1;
    public static final int RIBBON_OUT_SET = ERROR_BASE + 2;
    public static final int POWER_SAVE_SET = ERROR_BASE + 6;
    public static final int LABEL_PRESENT = ERROR_BASE + 7;
    public static final int TOF_DETECT_FAULT_SET = ERROR_BASE + 8;
    public static final int PRINT_HEAD_OPEN_SET = ERROR_BASE + 11;
    public static final int PAPER_JAM_SET = ERROR_BASE + 18;
    public static final int RESERVED_EVENT_800 = ERROR_BASE + 32;
    public static final int PAPER_OUT_CLEARED = ERROR_BASE + 33;
    public static final int RIBBON_OUT_CLEARED = ERROR_BASE + 34;
    public static final int POWER_SAVE_CLEARED = ERROR_BASE + 38;
    public static final int LABEL_TAKEN = ERROR_BASE + 39;
    public static final int TOF_DETECT_FAULT_CLEARED = ERROR_BASE + 40;
    public static final int PRINT_HEAD_OPEN_CLEARED = ERROR_BASE + 43;
    public static final int PAPER_JAM_CLEARED = ERROR_BASE + 50;
    public static final int ERROR_SET = ERROR_BASE + 80;
    public static final int ERROR_CLEARED = ERROR_BASE + 81;

    /**
     * Uses the same gap of 32: 0x31D sets and 0x33D clears.
     */
    public static final int RIBBON_LOW_SET = 0x31D;
    public static final int RIBBON_LOW_CLEARED = 0x33D;

    public static final int WARNING_SET = 0x352;
    public static final int WARNING_CLEARED = 0x353;

    public static final int PANEL_KEY_PAUSE = 0x400;
    public static final int PANEL_KEY_PAUSE_ALT = 0x400;
    public static final int PANEL_KEY_MENU = 0x401;
    public static final int PANEL_KEY_ENTER = 0x402;
    public static final int PANEL_KEY_LEFT = 0x403;
    public static final int PANEL_KEY_RIGHT = 0x404;
    public static final int PANEL_KEY_UP = 0x405;
    public static final int PANEL_KEY_DOWN = 0x406;

    /**
     * Each alias shares its value with another constant, so only one name of each pair can appear
     * as a case label in a switch.
     */
    public static final int BAD_BARCODE_ALT = 0x500;
    public static final int BAD_BARCODE = 0x500;
    public static final int MISSING_BARCODE_MARK = 0x501;
    public static final int DECODABILITY = 0x502;
    public static final int DECODABILITY_ALT = 0x502;
    public static final int DEFECTS = 0x503;
    public static final int PCT_DECODE = 0x504;
    public static final int SB_CONTRAST = 0x505;
    public static final int QUIET_ZONES = 0x506;
    public static final int ENCODE_ERROR = 0x507;
    public static final int CALIBRATION_ERROR = 0x508;
    public static final int SIGNAL_CLIPPING = 0x509;
    public static final int CHECKSUM_FAIL = 0x50A;
    public static final int DATA_INVALID = 0x50B;
    public static final int QUALITY_ERROR_ANY = 0x540;
    public static final int ALL_ERRORS_CLEARED = 0x541;

    /**
     * A PAA id carries a number in its low 16 bits, and only 0x10000 to 0x1FFFF is classified as
     * PAA.
     */
    public static final int PAA_EVENT = 0x00010000;
    public static final int PAA_MAX_ID = 0x0001FFFF;


    /**
     * Set by setParameter. It keeps its previous value when the id lies above PAA_MAX_ID, because
     * no branch there assigns it.
     */
    public int category;

    // entries with id 0xF0000000 are section headers
    protected static GpioEvent2[] events = {
        new GpioEvent2("Input Opto-coupler", INPUT_OPTO),
        new GpioEvent2(" -  Status Events", 0xF0000000),
        new GpioEvent2("Printer Powered Up", PRINTER_POWERED_UP_ALT),
        new GpioEvent2("Printer Online", PRINTER_ONLINE),
        new GpioEvent2("Printer Offline", PRINTER_OFFLINE),
        new GpioEvent2("Printer Local", PRINTER_LOCAL),
        new GpioEvent2("Power Save Mode Active", POWER_SAVE_SET),
        new GpioEvent2("Power Save Mode Cleared", POWER_SAVE_CLEARED),

        new GpioEvent2(" -  Data Controller Events", 0xF0000000),
        new GpioEvent2("Start Data Processing", START_DATA_PROCESSING),
        new GpioEvent2("End Data Processing", END_DATA_PROCESSING),
        new GpioEvent2("Printer Buffers Empty", PRINTER_BUFFERS_EMPTY),

        new GpioEvent2(" -  Engine Controller Events", 0xF0000000),
        new GpioEvent2("Label Pending", LABEL_PENDING),
        new GpioEvent2("Start Printing", START_PRINTING),
        new GpioEvent2("Start Paper Move", START_PAPER_MOVE),
        new GpioEvent2("Label Printed", LABEL_PRINTED),
        new GpioEvent2("Label Present", LABEL_PRESENT),
        new GpioEvent2("Label Taken", LABEL_TAKEN),
        new GpioEvent2("Job Printed", JOB_PRINTED),
        new GpioEvent2("End Paper Move", END_PAPER_MOVE),

        new GpioEvent2(" -  Error / Warning Events", 0xF0000000),
        new GpioEvent2("Printer Error", ERROR_SET),
        new GpioEvent2("Printer Warning", WARNING_SET),

        new GpioEvent2(" -  Panel / ODV Events", 0xF0000000),
        new GpioEvent2("Panel KEY Event", PANEL_KEY_PAUSE),
        new GpioEvent2("ODV Event", BAD_BARCODE),

        new GpioEvent2(" -  Misc", 0xF0000000),
        new GpioEvent2("PAA Event", PAA_EVENT),
    };


    /**
     * Defaults to the first table entry, the opto-coupler input with id 0x100.
     */
    public GpioEvent2() {
        this(events[0].description, events[0].type);
    }


    /**
     * The name is set before setParameter, which replaces it for ids 0x204 and 0x20B. Category is
     * preset to NO_CATEGORY so that an id outside every band still ends with a defined category.
     */
    public GpioEvent2(String name, int event) {
        category = NO_CATEGORY;
        this.description = name;
        setParameter(event);
    }


    /**
     * Picks the first band the id lies below. A header id of 0xF0000000 is negative as an int, so
     * it falls into NO_CATEGORY and is disabled. An id above 0x1FFFF, such as 0x20000, matches no
     * branch: only type is stored, and category and enabled keep whatever they held.
     */
    public void setParameter(int id) {
        this.type = id;
        if (id < INPUT_OPTO) {
            category = NO_CATEGORY;
            enabled = false;
        }
        else if (id < PRINTER_POWERED_UP) {
            category = STATUS_CATEGORY;
            enabled = true;
        }
        else if (id < ERROR_BASE) {
            // For 0x20B the name becomes "Printer Local", and 0x204 always gets "Job Printed",
            // overriding any name passed in or read from a stream.
            if (id == UNNAMED_EVENT_523) {
                id = PRINTER_LOCAL;
                description = "Printer Local";
            }
            else if (id == JOB_PRINTED) {
                description = "Job Printed";
            }
            // Every other id from 0x200 to 0x2FF lands in DATA_CATEGORY and starts disabled.
            category = DATA_CATEGORY;
            enabled = false;
        }
        else if (id < PANEL_KEY_PAUSE) {
            // enable paper & ribbon events by default
            switch (id) {
                // Only these set/clear pairs and the catch-all error pair are enabled. Other ids
                // in the band fall to the default and end up NO_CATEGORY and disabled, even though
                // the table offers some of them: POWER_SAVE_SET is 0x306 and LABEL_PRESENT is
                // 0x307.
                case PAPER_OUT_SET:
                case RIBBON_OUT_SET:
                case TOF_DETECT_FAULT_SET:
                case PRINT_HEAD_OPEN_SET:
                case PAPER_JAM_SET:
                case PAPER_OUT_CLEARED:
                case RIBBON_OUT_CLEARED:
                case TOF_DETECT_FAULT_CLEARED:
                case PRINT_HEAD_OPEN_CLEARED:
                case PAPER_JAM_CLEARED:
                case ERROR_SET:
                case ERROR_CLEARED: {
                    category = PAPER_RIBBON_CATEGORY;
                    enabled = true;
                    break;
                }

                // Covers ribbon low at 0x31D and 0x33D and the warning pair at 0x352 and 0x353.
                case RIBBON_LOW_SET:
                case RIBBON_LOW_CLEARED:
                case WARNING_SET:
                case WARNING_CLEARED: {
                    category = RIBBON_CATEGORY;
                    enabled = true;
                    break;
                }

                default: {
                    category = NO_CATEGORY;
                    enabled = false;
                    break;
                }
            }
        }
        else if (id < BAD_BARCODE_ALT) {
            // Reached for ids 0x400 to 0x4FF. Every key id in that band is enabled, including
            // values with no named constant.
            category = PANEL_CATEGORY;
            enabled = true;
        }
        else if (id < PAA_EVENT) {
            // Reached for ids 0x500 up to 0xFFFF, so any id in this wide range becomes an enabled
            // ODV event.
            category = ODV_CATEGORY;
            enabled = true;
        }
        else if (id <= PAA_MAX_ID) {
            // Reached for ids 0x10000 to 0x1FFFF. PAA_EVENT itself falls here and describes with
            // ID 0.
            category = PAA_CATEGORY;
            enabled = true;
        }
    }


    /**
     * Reads the layout writeTo() produces: a short byte count, that many name bytes, then the int
     * id.
     */
    public void readFrom(DataInputStream in) throws IOException {
        short count;

        // A count of zero or less reads no name bytes and keeps the current description. The int
        // id is read in both cases, so the stream stays aligned.
        if ((count = in.readShort()) > 0) {
            byte[] nameInBytes = new byte[ count ];
            in.readFully(nameInBytes);
            description = new String(nameInBytes);
        }
        // setParameter recomputes category and enabled, so for any id within the bands it
        // overwrites an enabled flag set before reading.
        setParameter(in.readInt());
    }


    public void writeTo(DataOutputStream out) throws IOException {
        // Trimming means a read-back name loses leading spaces, so a section header like " -
        // Misc" returns as "-  Misc". Bytes use the platform charset, as does readFrom().
        byte[] tempBytes = description.trim().getBytes();

        // The length prefix counts encoded bytes, not characters, which is what readFrom needs in
        // order to size its buffer.
        out.writeShort(tempBytes.length);
        if (tempBytes.length > 0) {
            out.write(tempBytes);
        }

        out.writeInt(type);
    }


    public String toString() {
        return description;
    }


    /**
     * Appends a suffix chosen by category to the description. NO_CATEGORY and DATA_CATEGORY return
     * the bare name. An id with no case in its category's switch gets only the " - " separator.
     */
    public String describe() {
        String str = description;
        if (category == STATUS_CATEGORY) {
            // For example, 0x10A gives (0x10A % 8) + 1 = 3, and since it is at least 0x108 it
            // takes the active text: "name (3) - " followed by that text.
            str += " (" + ((type % 8) + 1) + ") - ";
            str += (type >= INPUT_OPTO_ACTIVE_THRESHOLD) ? resources.getText("active") : resources.getText("inactive");
        }
        else if (category == DATA_CATEGORY) {
            str += "";
        }
        else if (category == PAPER_RIBBON_CATEGORY) {
            str += " - ";
            switch (type) {
                case PAPER_OUT_SET:
                    str += resources.getText("paperOut") + " " + resources.getText("set");
                    break;
                case PAPER_JAM_SET:
                    str += resources.getText("paperJam") + " " + resources.getText("set");
                    break;
                case TOF_DETECT_FAULT_SET:
                    str += resources.getText("tofDetectFault") + " " + resources.getText("set");
                    break;
                case RIBBON_OUT_SET:
                    str += resources.getText("ribbonOut") + " " + resources.getText("set");
                    break;
                case PRINT_HEAD_OPEN_SET:
                    str += resources.getText("printHeadOpen") + " " + resources.getText("set");
                    break;
                case PAPER_OUT_CLEARED:
                    str += resources.getText("paperOut") + " " + resources.getText("cleared");
                    break;
                case PAPER_JAM_CLEARED:
                    str += resources.getText("paperJam") + " " + resources.getText("cleared");
                    break;
                case TOF_DETECT_FAULT_CLEARED:
                    str += resources.getText("tofDetectFault") + " " + resources.getText("cleared");
                    break;
                case RIBBON_OUT_CLEARED:
                    str += resources.getText("ribbonOut") + " " + resources.getText("cleared");
                    break;
                case PRINT_HEAD_OPEN_CLEARED:
                    str += resources.getText("printHeadOpen") + " " + resources.getText("cleared");
                    break;
                case ERROR_SET:
                    str += resources.getText("any") + " " + resources.getText("set");
                    break;
                case ERROR_CLEARED:
                    str += resources.getText("any") + " " + resources.getText("cleared");
                    break;
                default:
                    break;
            }
        }
        else if (category == RIBBON_CATEGORY) {
            str += " - ";
            switch (type) {
                case RIBBON_LOW_SET:
                    str += resources.getText("ribbonLow") + " " + resources.getText("set");
                    break;
                case RIBBON_LOW_CLEARED:
                    str += resources.getText("ribbonLow") + " " + resources.getText("cleared");
                    break;
                case WARNING_SET:
                    str += resources.getText("any") + " " + resources.getText("set");
                    break;
                case WARNING_CLEARED:
                    str += resources.getText("any") + " " + resources.getText("cleared");
                    break;
                default:
                    break;
            }
        }
        else if (category == PANEL_CATEGORY) {
            str += " - ";
            switch (type) {
                case PANEL_KEY_PAUSE:
                    str += resources.getText("t5000KeyPause");
                    break;
                case PANEL_KEY_MENU:
                    str += resources.getText("t5000KeyMenu");
                    break;
                case PANEL_KEY_ENTER:
                    str += resources.getText("t5000KeyEnter");
                    break;
                case PANEL_KEY_LEFT:
                    str += resources.getText("t5000KeyLeft");
                    break;
                case PANEL_KEY_RIGHT:
                    str += resources.getText("t5000KeyRight");
                    break;
                case PANEL_KEY_UP:
                    str += resources.getText("t5000KeyUp");
                    break;
                case PANEL_KEY_DOWN:
                    str += resources.getText("t5000KeyDown");
                    break;
                default:
                    break;
            }
        }
        else if (category == ODV_CATEGORY) {
            str += " - ";
            switch (type) {
                case BAD_BARCODE:
                    str += resources.getText("badBarcode");
                    break;
                case MISSING_BARCODE_MARK:
                    str += resources.getText("missingBarcode");
                    break;
                case DECODABILITY:
                    str += resources.getText("decodability");
                    break;
                case DEFECTS:
                    str += resources.getText("defects");
                    break;
                case PCT_DECODE:
                    str += resources.getText("pctDecode");
                    break;
                case SB_CONTRAST:
                    str += resources.getText("sbContrast");
                    break;
                case QUIET_ZONES:
                    str += resources.getText(" quietZones");
                    break;
                case ENCODE_ERROR:
                    str += resources.getText("encode");
                    break;
                case CALIBRATION_ERROR:
                    str += resources.getText("calibration");
                    break;
                case SIGNAL_CLIPPING:
                    str += resources.getText("signalClipping");
                    break;
                case CHECKSUM_FAIL:
                    str += resources.getText("checksumFail");
                    break;
                case DATA_INVALID:
                    str += resources.getText("dataInvalid");
                    break;
                case QUALITY_ERROR_ANY:
                    str += resources.getText("qualityError") + " " + resources.getText("any");
                    break;
                case ALL_ERRORS_CLEARED:
                    str += resources.getText("allErrors") + " " + resources.getText("cleared");
                    break;
                default:
                    break;
            }
        }
        else if (category == PAA_CATEGORY) {
            // Only the low 16 bits are shown, so 0x10005 describes as " - ID = 5".
            str += " - ID = " + (type & 0xFFFF);
        }
        return str;
    }


    public boolean equals(Object other) {
        // Events with the same id are equal whatever their descriptions, categories or enabled
        // flags, so lookups in the table match on id alone.
        return (other instanceof GpioEvent2) ? (other == this || ((GpioEvent2) other).type == type) : false;
    }


    /**
     * Other fields come from the superclass clone, and the description gets its own String object.
     * If cloning is refused, null is returned instead of throwing.
     */
    public Object clone() {
        GpioEvent2 evt;
        try {
            evt = (GpioEvent2) (super.clone());
            evt.description = new String(description);
        }
        catch (CloneNotSupportedException e) {
            evt = null;
        }
        return evt;
    }
}

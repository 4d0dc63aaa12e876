/*
 * Parses raw report bytes captured from a printer into a fixed array of property values, then
 * exposes them by row, by key and by display name for tables and lookups. The constructor counts
 * the bytes before the first zero byte and then dispatches on the format code. Formats 0, 6, 4 and
 * 5 go to the label, extended label, RFID v1 and RFID v2 parsers. Any other code is parsed as a
 * barcode report: a four-hex-digit failure code, a signed deviation, and then either a symbology
 * pair or a long block of grading fields, followed by decoded text. Values sit in `values`,
 * indexed like PROPERTY_NAMES, and in `rfidValues`, indexed like RFID_PROPERTY_NAMES, and a static
 * Hashtable built once by initPropertyIndex maps each key to its row and kind. All instances share
 * static state: the Code 128 code set and shift used by decodeText, and the quiet zone and
 * contrast flags that describeResult sets and setFailureCode copies into rows.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.products.ProductFrame;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * Holds a label, barcode or RFID report captured from a printer and exposes its fields as named properties.
 */
public class BarcodeReport {

    /** Version string. */
    public static final String VERSION = "1.0";

    /**
     * Non-static inner exception, so an instance needs an enclosing BarcodeReport; its detail
     * field holds free text.
     */
    class ReportFormatException extends Exception {
        String detail;
    }

    public static final int MAX_SLOTS = 5;

    private int status;

    // Status values:
    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_DONE = 2;
    private static final int STATE_ERROR = 3;

    // Modes:
    private static final int MODE_0 = 0;
    private static final int MODE_1 = 1;
    private static final int MODE_2 = 2;
    private static final int MODE_3 = 3;
    private static final int MODE_4 = 4;

    /**
     * Shared by every report: describeResult sets these to true and no method here sets them back
     * to false, so once a label reports a disabled check, setFailureCode copies true into the
     * Disregard rows of every later report.
     */
    private static boolean quietZoneDisabled = false;
    private static boolean contrastDisabled = false;

    /**
     * Cursor into data for readNumber and readString; each read advances it by the field width,
     * even when the field fails to parse.
     */
    int position;

    /**
     * Number of bytes before the first zero byte, as counted by the constructor; bounds
     * toDisplayText and the barcode length checks.
     */
    int dataLength;

    /**
     * Sentinel that parseNumber and readSignedTwoDigits return for an unreadable field;
     * getValueString shows an Integer holding it as an empty string.
     */
    public static final int ERROR_VALUE = 0x020000;

    /**
     * Maps each key to an Object array of {row Integer, kind Integer}; it stays null until
     * initPropertyIndex runs, and lookups before that throw a NullPointerException.
     */
    static Hashtable propertyIndex = null;

    /**
     * One slot per PROPERTY_NAMES entry, 61 in all. Parsers store Integer, String, Date or Boolean
     * values here, and the long report parser may also store the String "?" for an unavailable
     * field.
     */
    Object[] values = new Object[PROPERTY_NAMES.length];

    // Property index constants:
    public static final int IDX_FORMAT = 0; // Integer
    public static final int IDX_IDENTIFIER = 1; // String
    public static final int IDX_CAPTURE_DATE = 2; // Date
    public static final int IDX_PRINTER_NAME = 3; // String
    public static final int IDX_PRINTER_ADDRESS = 4; // String
    public static final int IDX_FAILURE_CODE = 5; // Integer
    public static final int IDX_FAILURE_MESSAGE = 6; // String
    public static final int IDX_JOB_ID = 7; // String
    public static final int IDX_PAGES_COMPLETED = 8; // String
    public static final int IDX_DECODED_DATA = 9; // String
    public static final int IDX_DEVIATION = 10; // Integer
    public static final int IDX_SYMBOLOGY = 11; // String
    public static final int IDX_LETTER_GRADE = 12; // String
    /**
     * initPropertyIndex prints a warning if the key RefDecode does not map to this index, which
     * keeps these constants aligned with the order of PROPERTY_NAMES.
     */
    public static final int IDX_REF_DECODE = 13; // Boolean

    /**
     * Row of SymbologyAndAddendum (34 with the current table), set by initPropertyIndex; barcode
     * parsing stores the symbology times 100 there, or the raw four-digit field for long reports.
     */
    public static int symbologyIndex = -1;

    /**
     * Row of OverallSymbolGradeAvg (30); setFailureCode reads it in tenths to pick the letter
     * grade.
     */
    public static int gradeIndex = -1;

    /**
     * Row of PDF417GapFailure (45), the first of 14 consecutive failure flag rows that
     * setFailureCode fills from bit 0 upward, followed by the two Disregard rows.
     */
    public static int pdfGapIndex = -1;

    // key, display name
    public static final String[][] PROPERTY_NAMES = {
            { "Format", "Format" }, { "Identifier", "Identifier" }, { "CaptureDate", "CaptureDate" },
            { "PrinterName", "Printer Name" }, { "PrinterAddress", "Printer Address" }, { "FailureCode", "Failure Code" },
            { "FailureMessage", "Failure Message" }, { "JobId", "Job ID" }, { "PagesCompleted", "Pages Completed" },
            { "DecodedData", "Decoded Data" }, { "Deviation", "Deviation" }, { "Symbology", "Symbology" },
            { "LetterGrade", "Letter Grade" }, { "RefDecode", "Ref Decode" },

            { "DecodeabilityAvg", "Decodeability Avg" }, { "ModulationAvg", "Modulation Avg" },
            { "DefectsAvg", "Defects Avg" }, { "EdgeContrastAvg", "Edge Contrast Avg" },
            { "RminRmaxAvg", "Rmin/Rmax Avg" }, { "SymbolContrastAvg", "Symbol Contrast Avg" },
            { "PCSAvg", "PCS Avg" }, { "RWhiteAvg", "R(White) Avg" },
            { "RBlackAvg", "R(Black) Avg" }, { "RatioAvg", "Ratio Avg" },
            { "BarDeviationAvg", "Bar Deviation Avg" }, { "MinimumBarDevAvg", "Minimum Bar Dev Avg" },
            { "MaximumBarDevAvg", "Maximum Bar Dev Avg" }, { "QuietZone", "Quiet Zone" },
            { "PercentDecodeAverage", "Percent Decode Average" },
            { "AbsoluteXDimension", "Absolute X Dimension" },
            { "OverallSymbolGradeAvg", "Overall Symbol Grade Avg" }, { "Direction", "Direction" },
            { "Checksum", "Checksum" }, { "SelfCheck", "Self Check" },
            { "SymbologyAndAddendum", "Symbology and Addendum" }, { "HorizontalPosition", "Horizontal Position" },
            { "VerticalPosition", "Vertical Position" }, { "GoodScansOnCode", "Good Scans on Code" },
            { "TotalScansOnCode", "Total Scans on Code" }, { "GoodQuietZones", "Good Quiet Zones" },
            { "LeadQzInXs", "Lead QZ in X's" }, { "TrailQzInXs", "Trail QZ in X's" },
            { "SyncState", "Sync State" }, { "XUnitsTimes10", "X Units Times 10" },
            { "PercentGoodGlobalThresholds", "Percent Good Global Thresholds" },
            { "PDF417GapFailure", "PDF 417 Gap Failure" },
            { "DecodeabilityFailure", "Decodeability Failure" },
            { "DefectsFailure", "Defects Failure" },
            { "PercentDecodeFailure", "Percent Decode Failure" },
            { "QuietZoneFailure", "Quiet Zone Failure" },
            { "SymbolContrastFailure", "Symbol Contrast Failure" },
            { "EncodationFailure", "Encodation Failure" },
            { "ChecksumFailure", "Checksum Failure" },
            { "CalibrationWarning", "Calibration Warning" },
            { "SignalClipping", "Signal Clipping" },
            { "InternalDataFormatError", "Internal Data Format Error" },
            { "ModulationFailure", "Modulation Failure" },
            { "MinimumReflectanceFailure", "Minimum Reflectance Failure" },
            { "MinimumEdgeContrastFailure", "Minimum Edge Contrast Failure" },
            { "DisregardQuietZoneFailures", "Disregard Quiet Zone Failures" },
            { "DisregardContrastFailures", "Disregard Contrast Failures" } };

    /**
     * One slot per RFID_PROPERTY_NAMES entry; only the RFID parsers fill it, so for labels and
     * barcodes every slot stays null.
     */
    Object[] rfidValues = new Object[RFID_PROPERTY_NAMES.length];

    /**
     * RFID keys are registered at rows 9 and up, so the table row of an RFID key minus this base
     * gives its index in rfidValues.
     */
    public static final int RFID_INDEX_BASE = 9;

    public static final int RFID_INDEX_LIMIT = 10;

    // key, display name
    public static final String[][] RFID_PROPERTY_NAMES = {
            { "RfidTagFailure", "RFID Tag Failure" }, { "RfidPrechecked", "Pre-Checked" },
            { "RfidSequenceNumber", "Sequence Number" }, { "RfidRetryNumber", "Retry Number" },
            { "RfidErrorCount", "Error Count" }, { "RfidTagType", "Tag Type" },
            { "RfidFailedTagCount", "Failed Tag Count" }, { "RfidTotalTagCount", "Total Tag Count" },
            { "RfidDataLength", "Data Length" }, { "RfidRawData", "Raw Data" },

            { "RfidTotalLength", "Total Data Length" }, { "RfidOpType", "Operation Type" },
            { "RfidFieldType", "Field Type" }, { "RfidPosInChain", "Position In Chain" }

    };

    // key, display name
    public static final String[][] TELEMETRY_PROPERTY_NAMES = {
            { "PrinterName", "Printer Name" }, { "PrinterAddress", "Printer Address" },
            { "CaptureDate", "CaptureDate" }, { "RfidRawData", "Raw Data" },
            { "RfidSequenceNumber", "Sequence Number" }, { "RfidTagFailure", "RFID Tag Failure" },
            { "RfidRetryNumber", "Retry Number" }, { "RfidErrorCount", "Error Count" },
            { "RfidFailedTagCount", "Failed Tag Count" }, { "RfidTotalTagCount", "Total Tag Count" },
            { "RfidDataLength", "Data Length" }, { "RfidTagType", "Tag Type" },

            { "RfidTotalLength", "Total Data Length" }, { "RfidOpType", "Operation Type" },
            { "RfidFieldType", "Field Type" }, { "RfidPosInChain", "Position In Chain" }

    };

    // Format codes:
    static final int KIND_LABEL = 0;

    static final int KIND_BARCODE_SHORT = 1;

    static final int KIND_BARCODE_VALIDATION = 2;

    static final int KIND_BARCODE_LONG = 3;

    static final int KIND_RFID_V1 = 4;

    static final int KIND_RFID_V2 = 5;

    static final int KIND_EXTENDED_LABEL = 6;

    // Failure flags:
    static final int FLAG_0 = 0x000000;

    static final int FLAG_1 = 0x000001;

    static final int FLAG_2 = 0x000002;

    static final int FLAG_4 = 0x000004;

    static final int FLAG_8 = 0x000008;

    static final int FLAG_16 = 0x000010;

    static final int FLAG_32 = 0x000020;

    static final int FLAG_64 = 0x000040;

    static final int FLAG_128 = 0x000080;

    static final int FLAG_256 = 0x000100;

    static final int FLAG_512 = 0x000200;

    static final int FLAG_1024 = 0x000400;

    static final int FLAG_2048 = 0x000800;

    static final int FLAG_4096 = 0x001000;

    static final int FLAG_8192 = 0x002000;

    static final int FLAG_16384 = 0x004000;

    static final int FLAG_32768 = 0x008000;

    static final int FLAG_65536 = 0x010000;

    static final int MASK_14 = 0x00E;

    /**
     * Same value that isValid tests against a barcode failure code.
     */
    static final int MASK_BARCODE = 0x3BFF;

    // Symbology codes:
    static final int SYMBOLOGY_NONE = 0;

    static final int SYMBOLOGY_INTERLEAVED_2_OF_5 = 2;

    static final int SYMBOLOGY_CODE_128 = 3;

    static final int SYMBOLOGY_CODE_93 = 4;

    static final int SYMBOLOGY_CODE_39 = 5;

    static final int SYMBOLOGY_CODABAR = 6;

    static final int SYMBOLOGY_UPC_A = 11;

    static final int SYMBOLOGY_EAN_13 = 12;

    static final int SYMBOLOGY_EAN_8 = 13;

    static final int SYMBOLOGY_UPC_E = 14;

    static final int SYMBOLOGY_UPC_A_PLUS_2 = 15;

    static final int SYMBOLOGY_EAN_13_PLUS_2 = 16;

    static final int SYMBOLOGY_EAN_8_PLUS_2 = 17;

    static final int SYMBOLOGY_UPC_E_PLUS_2 = 18;

    static final int SYMBOLOGY_UPC_A_PLUS_5 = 19;

    static final int SYMBOLOGY_EAN_13_PLUS_5 = 20;

    static final int SYMBOLOGY_EAN_8_PLUS_5 = 21;

    static final int SYMBOLOGY_UPC_E_PLUS_5 = 22;

    static final int SYMBOLOGY_PDF417_LIMITED = 30;

    /**
     * Code 128 state for decodeSymbol: 0, 1 or 2 after the Start A, B or C symbols (103, 104, 105)
     * or a code switch. It is static, so decodeText resets it before each decode.
     */
    static int codeSet = 0;

    /**
     * True for exactly one symbol after a Code 128 Shift; decodeSymbol clears it after every other
     * symbol.
     */
    static boolean codeShift = false;

    static final int BIT_1 = 0x01;

    static final int BIT_2 = 0x02;

    static final int BIT_4 = 0x04;

    static final int STATUS_NONE = 0x0000;

    static final int STATUS_1 = 0x000001;

    static final int STATUS_2 = 0x000002;

    static final int STATUS_4 = 0x000004;

    static final int STATUS_8 = 0x000008;

    static final int STATUS_16 = 0x000010;

    static final int STATUS_32 = 0x000020;

    static final int STATUS_32768 = 0x008000;

    static final int STATUS_65536 = 0x010000;

    static final int STATUS_65537 = 0x010001;

    static final int OFFSET_ZERO = 0;

    static final int OFFSET_TWO_A = 2;

    static final int OFFSET_TWO_B = 2;

    static final int OFFSET_FOUR_A = 4;

    static final int OFFSET_REPORT_LENGTH = 6;

    static final int OFFSET_FOUR_B = 4;

    static final int OFFSET_STATUS_CODE = 10;

    static final int OFFSET_TWO_C = 2;

    static final int OFFSET_TWELVE = 12;

    static final int OFFSET_TWO_D = 2;

    static final int OFFSET_FOURTEEN = 14;

    static final int OFFSET_EIGHT_A = 8;

    static final int OFFSET_TWENTY_TWO = 22;

    static final int OFFSET_EIGHT_B = 8;

    static final int OFFSET_THIRTY = 30;

    static final int OFFSET_FOUR_C = 4;

    static final int OFFSET_TAG_LENGTH = 34;

    static final int OFFSET_FOUR_D = 4;

    /**
     * readTagData reads the tag length as four hex digits at OFFSET_TAG_LENGTH (34) and then twice
     * that many characters starting here.
     */
    static final int OFFSET_DATA = 38;

    static final int OFFSET_ZERO_B = 0;

    static final int OFFSET_TWO_E = 2;

    static final int OFFSET_TWO_F = 2;

    static final int OFFSET_FOUR_E = 4;

    static final int OFFSET_SIX = 6;

    static final int OFFSET_FOUR_F = 4;

    static final int OFFSET_TEN = 10;

    static final int OFFSET_TWO_G = 2;

    static final int OFFSET_TWELVE_B = 12;

    static final int OFFSET_TWO_H = 2;

    static final int OFFSET_FOURTEEN_B = 14;

    static final int OFFSET_TWO_I = 2;

    static final int OFFSET_SIXTEEN = 16;

    static final int OFFSET_FOUR_G = 4;

    static final int OFFSET_TWENTY = 20;

    static final int OFFSET_EIGHT_C = 8;

    static final int OFFSET_TWENTY_EIGHT = 28;

    static final int OFFSET_EIGHT_D = 8;

    static final int OFFSET_TEXT = 36;

    static final int OFFSET_FOUR_H = 4;

    static final int OFFSET_FORTY = 40;

    static final int OFFSET_TWO_J = 2;

    static final int OFFSET_FORTY_TWO = 42;

    static final int OFFSET_FOUR_I = 4;

    static final int OFFSET_SECONDARY_LENGTH = 46;

    static final int OFFSET_FOUR_J = 4;

    /**
     * readSecondaryData reads the length at OFFSET_SECONDARY_LENGTH (46) and the characters
     * starting here, in the same way as the tag data.
     */
    static final int OFFSET_SECONDARY_DATA = 50;

    /**
     * Report bytes as passed to the constructor; the array is held by reference, not copied.
     */
    byte[] data = null;

    /**
     * Builds a report from raw report bytes. The format selects how the bytes are parsed.
     */
    public BarcodeReport(byte[] report, Date captureDate, int format, String identifier, String printerName,
            String printerAddress, String tagType) {

        // Must run before anything below, because setFailureCode, getSymbologyName and the RFID
        // parsers rely on the cached indexes and the key table.
        initPropertyIndex();

        values[0] = new Integer(format);
        values[1] = identifier;
        values[2] = captureDate;
        values[3] = printerName;
        values[4] = printerAddress;
        // DecodedData starts as an empty string, so the barcode paths that return early still
        // leave a String there for getDecodedData.
        values[9] = "";

        this.data = report;

        dataLength = 0;

        this.position = 0;

        // The usable data ends at the first zero byte.
        while (this.position < this.data.length && this.data[this.position] != 0) {
            dataLength++;
            this.position++;
        }

        // The length scan moved the cursor, so it goes back to the start before any parser reads.
        this.position = 0;

        // Formats 0, 6, 4 and 5 are handled by their own parsers and return at once; any other
        // format code falls through to barcode parsing.
        if (format == 0) {
            parseLabel();
            return;
        }

        if (format == 6) {
            parseExtendedLabel();
            return;
        }

        if (format == 4) {
            parseRfidV1();
            return;
        }

        if (format == 5) {
            parseRfidV2(tagType);
            return;
        }

        // At least seven bytes are needed for the four-character failure code and the
        // three-character deviation; otherwise the report records failure code 1024, which
        // describeFailure reports as Internal Error.
        if (dataLength < 7) {
            setFailureCode(1024);
            return;
        }

        // Four hex digits at offset 0, for example "0012" gives 18. The first setFailureCode call
        // uses the format as passed in and has no grade yet.
        int failureCode = parseHex4(this.data, 0);

        setFailureCode(failureCode);

        // Sign and two digits at offsets 4 to 6, for example "-07" gives -7.
        values[10] = new Integer(readSignedTwoDigits(this.data, 4));
        // The symbology starts at zero, so getSymbologyName answers Unknown unless a later step
        // sets it. The format becomes 1 (short) whatever barcode code was passed, and the steps
        // below may raise it to 2 or 3.
        values[symbologyIndex] = new Integer(0);
        values[0] = new Integer(1);

        // More than eight bytes are needed to hold the code size at offsets 7 and 8 plus the
        // marker byte at 9.
        if (dataLength > 8) {

            this.position = 7;

            // Two decimal digits giving the number of symbols in the decoded text, for example
            // "12"; the cursor moves to 9.
            int codeSize = readNumber(2, 10);

            // ERROR_VALUE is above 256, so an unreadable size also ends parsing here, as does a
            // missing or zero byte at 9. These returns happen before the symbology name is stored.
            if (codeSize > 256 || this.position >= this.data.length || this.data[this.position] == 0) {
                return;
            }

            // A marker byte of 4, 13 or 32 at offset 9 selects the long report; any other byte
            // starts a two-digit symbology and makes this a validation report.
            if (this.data[this.position] != 4 && this.data[this.position] != 13 && this.data[this.position] != 32) {

                values[0] = new Integer(2);

                // Two decimal digits at offsets 9 and 10, for example "03" is stored as 300, which
                // getSymbologyName and decodeText divide back to class 3.
                int symbology = readNumber(2, 10);

                if (symbology <= 100) {
                    values[symbologyIndex] = new Integer(symbology * 100);
                } else {
                    values[symbologyIndex] = new Integer(0);
                }

            } else {

                // The marker byte is skipped so that the long report fields start at offset 10.
                this.position++;
                values[0] = new Integer(3);
                parseLongReport();

            }

            int textLength = 0;

            // The symbol text runs from the cursor to the first line feed or to the end of the
            // array.
            for (int i = this.position; i < this.data.length && this.data[i] != 10; i++) {
                textLength++;
            }

            // Recompute the flags now that the format is known.
            setFailureCode(failureCode);

            // For long reports setFailureCode assigns A to F rather than U, so in practice the
            // text is decoded for short, validation and long reports alike.
            if (!values[12].equals("U") || getInt(0) != 3) {

                byte[] text = new byte[textLength];

                try {
                    System.arraycopy(this.data, this.position, text, 0, textLength);
                    // The barcode class is the stored symbology divided by 100, for example 300
                    // gives 3, which decodeText reads as Code 128.
                    values[9] = decodeText(text, codeSize, getInt(symbologyIndex) / 100);
                } catch (ArrayIndexOutOfBoundsException e1) {
                }

            }

        }

        values[11] = getSymbologyName();

    }

    /**
     * Convenience form: the report text is turned into bytes with the platform charset, and the
     * date is parsed in the long date and time style, falling back to the epoch. The tag type is
     * null, so an RFID v2 report shows "Unknown Type".
     */
    public BarcodeReport(String report, String captureDate, int format, String identifier, String printerName,
            String printerAddress) {
        this(report.getBytes(), parseDate(captureDate), format, identifier, printerName, printerAddress, null);
    }

    /**
     * Reads the detail fields of a long barcode report, starting at the current position.
     */
    void parseLongReport() {

        // The reads below fill rows 13 (RefDecode) through 44 (PercentGoodGlobalThresholds)
        // strictly in PROPERTY_NAMES order, so adding, removing or reordering a read shifts every
        // later property.
        int idx = 13;

        int pos = this.position;

        // If the data runs out, the IndexOutOfBoundsException from an array or String read is
        // swallowed. Rows already filled keep their values, later rows stay null, and the cursor
        // is not advanced.
        try {

            values[idx++] = flagValue(data[pos++]);
            values[idx++] = twoDigitValue(data[pos++], data[pos++]);
            values[idx++] = twoDigitValue(data[pos++], data[pos++]);
            values[idx++] = twoDigitValue(data[pos++], data[pos++]);
            values[idx++] = twoDigitValue(data[pos++], data[pos++]);
            values[idx++] = twoDigitValue(data[pos++], data[pos++]);
            values[idx++] = twoDigitValue(data[pos++], data[pos++]);
            values[idx++] = twoDigitValue(data[pos++], data[pos++]);
            values[idx++] = twoDigitValue(data[pos++], data[pos++]);
            values[idx++] = twoDigitValue(data[pos++], data[pos++]);
            values[idx++] = twoDigitValue(data[pos++], data[pos++]);
            values[idx++] = signedTwoDigitValue(data[pos++], data[pos++], data[pos++]);
            values[idx++] = signedTwoDigitValue(data[pos++], data[pos++], data[pos++]);
            values[idx++] = signedTwoDigitValue(data[pos++], data[pos++], data[pos++]);
            values[idx++] = flagValue(data[pos++]);
            values[idx++] = twoDigitValue(data[pos++], data[pos++]);
            values[idx++] = threeDigitValue(data[pos++], data[pos++], data[pos++]);
            values[idx++] = twoDigitValue(data[pos++], data[pos++]);
            values[idx++] = flagValue(data[pos++]);
            values[idx++] = threeDigitValue(data[pos++], data[pos++], data[pos++]);
            // Eight raw bytes become the SelfCheck text in the platform charset, with no 0x05
            // check.
            values[idx++] = new String(data, pos, 8);

            pos += 8;

            // This first four-digit field is SymbologyAndAddendum, 50 bytes past the start. With
            // the start at 10 it sits at offsets 60 and 61 (0x3C, 0x3D), the bytes
            // parseBarcodeReport reads as the class, so "0300" gives 300 and class 3.
            values[idx++] = fourDigitValue(data[pos++], data[pos++], data[pos++], data[pos++]);
            values[idx++] = fourDigitValue(data[pos++], data[pos++], data[pos++], data[pos++]);
            values[idx++] = fourDigitValue(data[pos++], data[pos++], data[pos++], data[pos++]);
            values[idx++] = threeDigitValue(data[pos++], data[pos++], data[pos++]);
            values[idx++] = threeDigitValue(data[pos++], data[pos++], data[pos++]);
            values[idx++] = threeDigitValue(data[pos++], data[pos++], data[pos++]);
            values[idx++] = twoDigitValue(data[pos++], data[pos++]);
            values[idx++] = twoDigitValue(data[pos++], data[pos++]);
            values[idx++] = flagValue(data[pos++]);
            values[idx++] = twoDigitValue(data[pos++], data[pos++]);
            values[idx++] = twoDigitValue(data[pos++], data[pos++]);

            // The fields take 80 bytes and 6 more are skipped, so a block starting at 10 leaves
            // the cursor at 96 (0x60), the same text offset that parseBarcodeReport uses for long
            // reports.
            this.position = pos + 6;

        } catch (IndexOutOfBoundsException e1) {
        }

    }

    /**
     * Reads a one-character flag: 'P' or '1' is true, 0x05 is unknown.
     */
    Object flagValue(byte value) {

        // 0x05 marks an unavailable field in every reader here. The result "?" is a String, so
        // getInt on such a row returns -1.
        if (value == 5) {
            return "?";
        }

        // Any byte other than 'P' or '1', such as '0' or 'F', reads as false.
        if (value != 'P' && value != '1') {
            return Boolean.FALSE;
        }

        return Boolean.TRUE;

    }

    /**
     * Reads a sign character followed by two digits. "9A" stands for 100.
     */
    Object signedTwoDigitValue(byte sign, byte tens, byte ones) {

        // A 0x05 in any of the three bytes makes the whole value "?".
        if (sign != 5 && tens != 5 && ones != 5) {

            int result;

            if (tens == '9' && ones == 'A') {
                result = 100;
            } else {
                // Uses the low nibble of each digit character, so '4','7' gives 47.
                result = (tens & 0x0F) * 10 + (ones & 0x0F);
            }

            // Only '-' negates; '+' or any other sign byte leaves the value positive, so
            // '-','1','2' gives -12.
            if (sign == '-') {
                result = -result;
            }

            return new Integer(result);

        }

        return "?";

    }

    /**
     * Reads two digits. "9A" stands for 100.
     */
    Object twoDigitValue(byte tens, byte ones) {

        if (tens != 5 && ones != 5) {

            int result;

            // "9A" is how a two-character field shows 100; otherwise '3','5' gives 35.
            if (tens == '9' && ones == 'A') {
                result = 100;
            } else {
                result = (tens & 0x0F) * 10 + (ones & 0x0F);
            }

            return new Integer(result);

        }

        return "?";

    }

    /**
     * Reads three digit characters by their low nibbles, for example '1','2','0' gives 120, with
     * no "9A" form; any 0x05 byte yields "?".
     */
    Object threeDigitValue(byte hundreds, byte tens, byte ones) {

        if (hundreds != 5 && tens != 5 && ones != 5) {
            return new Integer((hundreds & 0x0F) * 100 + (tens & 0x0F) * 10 + (ones & 0x0F));
        }

        return "?";

    }

    /**
     * Reads four digit characters by their low nibbles, for example "0300" gives 300; any 0x05
     * byte yields "?".
     */
    Object fourDigitValue(byte thousands, byte hundreds, byte tens, byte ones) {

        if (thousands != 5 && hundreds != 5 && tens != 5 && ones != 5) {
            return new Integer((thousands & 0x0F) * 1000 + (hundreds & 0x0F) * 100 + (tens & 0x0F) * 10 + (ones & 0x0F));
        }

        return "?";

    }

    /**
     * Label layout: a two-hex-digit failure code, then a two-digit decimal count kept as text in
     * DecodedData. describeResult adds the trailer for disabled checks and also sets the shared
     * disable flags.
     */
    void parseLabel() {

        values[5] = new Integer(readNumber(2, 16));
        values[9] = Integer.toString(readNumber(2, 10));
        values[6] = describeResult(getInt(IDX_FAILURE_CODE), true);

    }

    void parseExtendedLabel() {

        // The first two hex characters are read only to move the cursor past them.
        readNumber(2, 16);

        values[5] = new Integer(readNumber(2, 16));
        values[9] = Integer.toString(readNumber(2, 10));
        // The job ID is four hex digits stored as decimal text, so "00FF" becomes "255"; pages
        // completed are four decimal digits.
        values[7] = Integer.toString(readNumber(4, 16));
        values[8] = Integer.toString(readNumber(4, 10));
        values[6] = describeResult(getInt(IDX_FAILURE_CODE), true);

    }

    /**
     * Parses two hexadecimal characters at the given offset. Returns 0 if they are not valid.
     */
    static int parseHexByte(byte[] array, int offset) {

        // Only NumberFormatException is caught, so an offset within two bytes of the array end
        // passes the index exception on to the caller.
        int result = 0;

        try {
            result = Integer.parseInt(new String(array, offset, 2), 16);
        } catch (NumberFormatException nfe) {
        }

        return result;

    }

    void parseRfidV1() {

        // Layout, all hex: version (2), sequence (4), failure code (4), retry (2), error count
        // (2), failed tags (8), total tags (8), tag type (4), data length (4), then twice the data
        // length in characters of raw data.
        position = 0;

        // Only version 1 is accepted. Any other version sets failure 65536 with a fixed message
        // and leaves every RFID slot null.
        if (readNumber(2, 16) != 1) {
            values[5] = new Integer(65536);
            values[6] = "Telemetry Version";
            return;
        }

        // rfidIndexOf turns a key's table row into its rfidValues index, for example
        // RfidSequenceNumber, row 11, becomes index 2.
        rfidValues[rfidIndexOf("RfidSequenceNumber")] = new Integer(readNumber(4, 16));

        int failureCode = readNumber(4, 16);

        values[5] = new Integer(failureCode);
        values[6] = describeTagStatus(getInt(IDX_FAILURE_CODE));

        rfidValues[rfidIndexOf("RfidRetryNumber")] = new Integer(readNumber(2, 16));
        rfidValues[rfidIndexOf("RfidErrorCount")] = new Integer(readNumber(2, 16));
        rfidValues[rfidIndexOf("RfidFailedTagCount")] = new Integer(readNumber(8, 16));
        rfidValues[rfidIndexOf("RfidTotalTagCount")] = new Integer(readNumber(8, 16));
        rfidValues[rfidIndexOf("RfidTagType")] = new Integer(readNumber(4, 16));

        int tagDataLength = readNumber(4, 16);

        rfidValues[rfidIndexOf("RfidDataLength")] = new Integer(tagDataLength);
        try {
            // The data length counts bytes, each shown as two hex characters, so a length of 4
            // reads 8 characters. Reading past the end stores an empty string instead.
            rfidValues[rfidIndexOf("RfidRawData")] = new String(data, position, tagDataLength * 2);
        } catch (StringIndexOutOfBoundsException e) {
            rfidValues[rfidIndexOf("RfidRawData")] = "";
        }
        // Bit 0 of the failure code is the tag failure flag and bit 15 (0x8000) the pre-checked
        // flag.
        rfidValues[rfidIndexOf("RfidTagFailure")] = (failureCode & 1) > 0 ? Boolean.TRUE : Boolean.FALSE;
        rfidValues[rfidIndexOf("RfidPrechecked")] = (failureCode & 0x8000) > 0 ? Boolean.TRUE : Boolean.FALSE;

        // The raw tag data doubles as DecodedData, so getDecodedData works for RFID reports too.
        values[9] = rfidValues[rfidIndexOf("RfidRawData")];

    }

    void parseRfidV2(String tagType) {

        position = 0;

        // Versions 2 and above are accepted; lower versions get the same failure 65536 as in
        // parseRfidV1.
        if (readNumber(2, 16) < 2) {
            values[5] = new Integer(65536);
            values[6] = "Telemetry Version";
            return;
        }

        rfidValues[rfidIndexOf("RfidSequenceNumber")] = new Integer(readNumber(4, 16));

        int failureCode = readNumber(4, 16);

        values[5] = new Integer(failureCode);
        values[6] = describeTagStatus(getInt(IDX_FAILURE_CODE));

        // After the failure code this layout adds a two-hex-digit operation type;
        // describeOperation maps 0 to Read and any other value to Write.
        int operationType = readNumber(2, 16);

        rfidValues[rfidIndexOf("RfidOpType")] = describeOperation(operationType);
        rfidValues[rfidIndexOf("RfidRetryNumber")] = new Integer(readNumber(2, 16));
        rfidValues[rfidIndexOf("RfidErrorCount")] = new Integer(readNumber(2, 16));

        // The numeric tag type is skipped; the caller supplies its name.
        readNumber(4, 16);

        if (tagType != null) {
            rfidValues[rfidIndexOf("RfidTagType")] = tagType;
        } else {
            rfidValues[rfidIndexOf("RfidTagType")] = "Unknown Type";
        }

        rfidValues[rfidIndexOf("RfidFailedTagCount")] = new Integer(readNumber(8, 16));
        rfidValues[rfidIndexOf("RfidTotalTagCount")] = new Integer(readNumber(8, 16));
        // Unlike readNumber, readString makes no 0x05 check, and an index exception here from
        // short data propagates out of the constructor.
        rfidValues[rfidIndexOf("RfidFieldType")] = readString(4);
        rfidValues[rfidIndexOf("RfidPosInChain")] = readString(2);

        // The total length is stored as given; only the data length that follows decides how much
        // raw data is read.
        int totalLength = readNumber(4, 16);

        rfidValues[rfidIndexOf("RfidTotalLength")] = new Integer(totalLength);

        int tagDataLength = readNumber(4, 16);

        rfidValues[rfidIndexOf("RfidDataLength")] = new Integer(tagDataLength);

        // For a read operation whose status reads as Tag Failure, no raw data is taken and the
        // field is left empty.
        if (operationType == 0 && ((String) values[6]).equals("Tag Failure")) {
            rfidValues[rfidIndexOf("RfidRawData")] = "";
        } else {
            try {
                rfidValues[rfidIndexOf("RfidRawData")] = new String(data, position, tagDataLength * 2);
            } catch (StringIndexOutOfBoundsException e) {
                rfidValues[rfidIndexOf("RfidRawData")] = "";
            }
        }

        rfidValues[rfidIndexOf("RfidTagFailure")] = (failureCode & 1) > 0 ? Boolean.TRUE : Boolean.FALSE;
        rfidValues[rfidIndexOf("RfidPrechecked")] = (failureCode & 0x8000) > 0 ? Boolean.TRUE : Boolean.FALSE;

        values[9] = rfidValues[rfidIndexOf("RfidRawData")];

    }

    /**
     * Maps a two-character bit string to an index: "00" gives 1, "01" gives 2, "10" gives 0, and
     * anything else, including "11", gives 3.
     */
    private int bitPairIndex(String bits) {

        int result;

        if (bits.equals("00")) {
            result = 1;
        } else if (bits.equals("01")) {
            result = 2;
        } else if (bits.equals("10")) {
            result = 0;
        } else {
            result = 3;
        }

        return result;

    }

    /**
     * Stores a barcode failure code together with its individual flags, the letter grade and the failure message.
     */
    void setFailureCode(int failureCode) {

        // Needs initPropertyIndex to have set pdfGapIndex; with -1 the first write would throw an
        // ArrayIndexOutOfBoundsException.
        int idx = pdfGapIndex;

        values[5] = new Integer(failureCode);

        // Bit i goes to row 45+i, for example a code of 0x12 (bits 1 and 4) sets
        // DecodeabilityFailure (46) and QuietZoneFailure (49) and clears the other twelve flag
        // rows.
        for (int i = 0; i < 14; i++) {
            values[idx++] = (failureCode & 1) == 1 ? Boolean.TRUE : Boolean.FALSE;
            failureCode >>= 1;
        }

        // After the loop idx is 59; the guard keeps the two Disregard rows within the 61 slots.
        if (idx + 1 < values.length) {
            values[idx++] = quietZoneDisabled ? Boolean.TRUE : Boolean.FALSE;
            values[idx] = contrastDisabled ? Boolean.TRUE : Boolean.FALSE;
        }

        // Only long reports get a real grade; every other format stays "U".
        String grade = "U";

        // The grade row holds tenths, so 35 (3.5) or more is A, 25 B, 15 C, 5 D, and anything
        // lower is F. A null row reads as 0 and a "?" row as -1, and both grade F.
        if (getInt(0) == 3) {

            int overallGrade = getInt(gradeIndex);

            grade = "F";

            if (overallGrade >= 35) {
                grade = "A";
            } else if (overallGrade >= 25) {
                grade = "B";
            } else if (overallGrade >= 15) {
                grade = "C";
            } else if (overallGrade >= 5) {
                grade = "D";
            }

        }

        values[12] = grade;
        // getResult chooses the message by format; for barcodes it describes the
        // highest-precedence flag according to lowestFlag.
        values[6] = getResult();

    }

    void refresh() {
    }

    /**
     * Converts the report data to display text. Printable ASCII bytes ($20 to $7E) are kept as-is. All other bytes are
     * shown as two hexadecimal digits enclosed in angle brackets.
     * 
     * @return A string of displayable text.
     */
    String toDisplayText() {

        // The worst case turns every byte into four characters of the form "<xx>", so four times
        // dataLength is always enough.
        byte[] buffer = new byte[dataLength * 4];

        int bufferPos = 0;

        for (int i = 0; i < dataLength; i++) {

            if (data[i] >= 0x20 && data[i] <= 0x7E) {
                // This character is in the defined range.
                buffer[bufferPos++] = data[i];

            } else {
                // Nonprinting character.
                // Put it out in hex.

                String hexString = Integer.toHexString(0x100 + (data[i] & 0xFF));

                buffer[bufferPos++] = (byte) '<';
                // Adding 0x100 forces a three-digit hex string, so characters 1 and 2 are the byte
                // with a leading zero and in lowercase, for example 0x0A gives "10a" and then
                // "<0a>". Negative bytes are masked to 0x80 through 0xFF first.
                buffer[bufferPos++] = (byte) hexString.charAt(1);
                buffer[bufferPos++] = (byte) hexString.charAt(2);
                buffer[bufferPos++] = (byte) '>';

            }

        }

        return new String(buffer, 0, bufferPos);

    }

    /**
     * Decodes a string of ASCII byte data as text, based on the specified symbology.
     */
    static synchronized String decodeText(byte[] data, int codeSize, int barcodeClass) {

        String result = "";

        String text = "";

        // Clears the shared Code 128 state so that a set or shift from an earlier decode cannot
        // change this one.
        resetCodeSet();

        int radix = 16;

        int idx;

        // Class 0 means no usable symbology, for example the "?" left by an unreadable symbology
        // field gives -1/100 = 0.
        if (barcodeClass == 0) {
            return "?";
        }

        // The UPC E families (14, 18, 22) ignore the code size passed in and read a fixed 8, 10 or
        // 13 decimal pairs.
        if (barcodeClass == 14) {
            codeSize = 8;
            radix = 10;
        }

        if (barcodeClass == 18) {
            codeSize = 10;
            radix = 10;
        }

        if (barcodeClass == 22) {
            codeSize = 13;
            radix = 10;
        }

        // Each symbol is two characters at idx*2, read in hex unless changed above; for example in
        // Code 39 the pair "0C" is 12, which gives "C".
        for (idx = 0; idx < codeSize; idx++) {

            String symbol;

            try {

                // A pair that is not a number, or one past the end of the data, adds "?" for that
                // symbol, so short data still yields codeSize symbols.
                symbol = decodeSymbol(Integer.parseInt((new String(data, idx * 2, 2)), radix), barcodeClass);

            } catch (NumberFormatException nfe) {

                symbol = "?";

            } catch (java.lang.StringIndexOutOfBoundsException e) {

                symbol = "?";

            }

            // decodeSymbol returns null only for the Code 128 stop code 106.
            if (symbol == null) {

                // Redact the previous character. It was meaningless.

                result = result.substring(0, result.length() - text.length());

                symbol = "[Stop]";

            }

            // Keeping the last symbol's text lets a following stop code remove exactly that many
            // characters from the result.
            text = symbol;

            result += text;

        }

        return result;

    }

    static void resetCodeSet() {
        codeSet = 0;
        codeShift = false;
    }

    static String decodeSymbol(int code, int barcodeClass) {

        String text = "";

        switch (barcodeClass) {

        // Code 93 (4) and Code 39 (5) share one table: 0 to 9 are digits, 10 to 35 are the letters
        // A to Z (for example 12 gives "C"), and 36 to 48 are punctuation and markers.
        case 4:

        case 5:

            if (code < 10) {
                return "" + (char) ('0' + code);
            }

            if (code < 36) {
                return "" + (char) ( ('A') + (code - 10));
            }

            switch (code) {
            case 36:
                return "-";
            case 37:
                return ".";
            case 38:
                return " ";
            case 39:
                return "$";
            case 40:
                return "/";
            case 41:
                return "+";
            case 42:
                return "%";
            case 43:
                // Code 43 is "[ST]" in Code 39 and "[S1]" in Code 93.
                if (barcodeClass == 5) {
                    return "[ST]";
                } else {
                    return "[S1]";
                }

            case 44:
                return "[S2]";
            case 45:
                return "[S3]";
            case 46:
                return "[S4]";
            case 47:
                return "[Start]";
            case 48:
                return "[Stop]";
            default:
                break;
            }

            // Other codes fall through to the two-digit form.

        case 2:
            // Two decimal digits, for example 47 gives "47". A code of 100 or more produces a
            // non-digit first character, as '0'+10 is ':'.
            return new StringBuffer().append((char) ('0' + (code / 10))).append("").append((char) ('0' + (code % 10))).toString();

        case 11:

        case 12:

        case 13:

        case 14:

        case 15:

        case 16:

        case 17:

        case 18:

        case 19:

        case 20:

        case 21:

        case 22:
            // The UPC and EAN classes keep only the last decimal digit, so 7 gives "7" and 23
            // gives "3".
            return "" + (char) ('0' + (code % 10));

        case 6:
            // Codabar: 0 to 9 are digits, 10 to 15 are punctuation, and 16 and up are letters from
            // A, so 17 gives "B". Every branch returns, so nothing falls through into Code 128.
            switch (code) {
            case 10:
                return "-";
            case 11:
                return "$";
            case 12:
                return ":";
            case 13:
                return "/";
            case 14:
                return ".";
            case 15:
                return "+";
            default:
                if (code >= 16) {
                    return "" + (char) ((65) + (code - 16));
                } else {
                    return "" + (char) ('0' + code);
                }

            }

        // Code 128: the start codes fix the code set, and the three blocks below map the other
        // codes according to the current set and shift.
        case 3:
            text = "";

            switch (code) {

            case 106:
                return null;

            case 105:
                codeSet = 2;
                codeShift = false;
                return "[Start C]";

            case 104:
                codeSet = 1;
                codeShift = false;
                return "[Start B]";

            case 103:
                codeSet = 0;
                codeShift = false;
                return "[Start A]";

            default:

                // Set A, or set B under a shift: codes below 64 are ASCII 32 and up, and 64 to 95
                // become control tokens of the form "[Cnn]" with nn being code-64 in two digits,
                // for example 65 gives "[C01]".
                if (codeSet == 0 || (codeShift == true && codeSet == 1)) {
                    switch (code) {

                    case 102:
                        text = "[F1]";
                        break;

                    case 101:
                        text = "[F4]";
                        break;

                    case 100:
                        text = "[Code B]";
                        break;

                    case 99:
                        text = "[Code C]";
                        break;

                    case 98:
                        text = "[Shift]";
                        break;

                    case 97:
                        text = "[F2]";
                        break;

                    case 96:
                        text = "[F3]";
                        break;

                    default:
                        if (code < 64) {
                            text = new StringBuffer().append((char) (32 + code)).append("").toString();
                        } else {
                            // Adding 100 and keeping characters 1 and 2 pads to two digits: 65
                            // gives 101, which gives "01".
                            text = new StringBuffer().append("[C")
                                    .append(Integer.toString((100 + code - 64)).substring(1, 3)).append("]").toString();
                        }

                    }

                }

                // Set B, or set A under a shift: each code is ASCII 32+code, so 33 gives "A". When
                // set A is shifted both blocks match, and this one runs last, so its text wins.
                if ((codeSet == 1 && codeShift == false) || (codeShift == true && codeSet == 0)) {
                    switch (code) {

                    case 102:
                        text = "[F1]";
                        break;

                    case 101:
                        text = "[Code A]";
                        break;

                    case 100:
                        text = "[F4]";
                        break;

                    case 99:
                        text = "[Code C]";
                        break;

                    case 98:
                        text = "[Shift]";
                        break;

                    case 97:
                        text = "[F2]";
                        break;

                    case 96:
                        text = "[F3]";
                        break;

                    case 95:
                        text = "[DEL]";
                        break;

                    default:
                        text = new StringBuffer().append((char) (32 + code)).append("").toString();
                        break;

                    }

                }

                // Set C gives two digits per code, for example 7 gives "07" and 42 gives "42".
                if (codeSet == 2) {
                    switch (code) {

                    case 102:
                        text = "[FNC 1]";
                        break;

                    case 101:
                        text = "[Code A]";
                        break;

                    case 100:
                        text = "[Code B]";
                        break;

                    default:
                        text = Integer.toString((100 + code)).substring(1, 3);

                    }
                }

                // The shift lasts one symbol: it is cleared after every symbol and set again only
                // when this symbol is itself a Shift.
                codeShift = false;

                if (text.equals("[Shift]")) {
                    codeShift = true;
                }

                // Code switch symbols change the set used for the following symbols, not for the
                // current one.
                if (text.equals("[Code A]")) {
                    codeSet = 0;
                }

                if (text.equals("[Code B]")) {
                    codeSet = 1;
                }

                if (text.equals("[Code C]")) {
                    codeSet = 2;
                }

                return text;

            }

        // PDF 417 limited takes the code as the character itself, so 65 gives "A".
        case 30:
            return "" + (char) code;

        default:
            // Any other class shows the code in uppercase hex, for example 171 gives "AB".
            return Integer.toHexString(code).toUpperCase();

        }

    }

    /**
     * Parses a numeric field. Treats 0x05 bytes in the field as errors.
     * 
     * @param array
     *            - The report data.
     * @param paramPosition
     *            - The starting position of the field.
     * @param len
     *            - The length of the field.
     * @param radix
     *            - The arithmetic radix, or number system.
     * @return The field value as an integer, or ERROR_VALUE.
     */
    static int parseNumber(byte[] array, int paramPosition, int len, int radix) {

        int result = 0;

        // A 0x05 anywhere in the field, even after a sign, returns ERROR_VALUE before any parsing
        // is tried.
        int savedLength = len;

        int strippedZeros = 0;

        int i;

        try {

            // Check for 0x05.
            // If we find it, blow out the whole thing.

            for (i = 0; i < len; i++) {

                if (array[paramPosition + i] == (byte) 0x05) {
                    return ERROR_VALUE;
                }

            }

            // Strip off a leading '+'.

            if (array[paramPosition] == (byte) '+') {
                paramPosition++;
                len--;
            }

            // Set a flag if the first byte is '-'.
            // Strip it off, then reapply it at the end.

            boolean minusFlag = false;
            if (array[paramPosition] == (byte) '-') {
                minusFlag = true;
                paramPosition++;
                len--;
            }

            // Leading zeros are stripped but at least one character is kept, so "0005" becomes "5"
            // and "0000" becomes "0".
            while (array[paramPosition] == (byte) '0' && len > 1) {

                paramPosition++;
                len--;

            }

            // In decimal fields "9A" stands for 100.

            if (radix == 10 && (array[paramPosition] == (byte) '9' && array[paramPosition + 1] == (byte) 'A')) {

                // The "9A" test looks only at the first two remaining characters, so a decimal
                // "9A" field gives 100.
                result = 100;

            } else {

                // The remaining characters are parsed in the given radix, for example "-012" in
                // radix 10 gives -12 and "01A0" in radix 16 gives 416. A space or a letter out of
                // range throws and becomes ERROR_VALUE.
                result = Integer.parseInt(new String(array, paramPosition, len), radix);

            }

            if (minusFlag == true) {
                result = -result;
            }

            paramPosition += savedLength;

        } catch (ArrayIndexOutOfBoundsException e1) {

            // Every out-of-range or non-numeric field ends here as ERROR_VALUE instead of
            // throwing.
            result = ERROR_VALUE;

        } catch (NumberFormatException nfe) {

            result = ERROR_VALUE;

        } catch (StringIndexOutOfBoundsException e4) {

            result = ERROR_VALUE;

        }

        return result;

    }

    /**
     * Trims a field the same way as parseNumber but returns the remaining text, and returns ""
     * when the field holds 0x05 or lies out of range.
     */
    static String parseString(byte[] array, int paramPosition, int len) {

        String result = "";

        try {

            // Check for 0x05. If we find it, return an empty string.

            for (int i = 0; i < len; i++) {

                if (array[paramPosition + i] == (byte) 0x05) {
                    return "";
                }

            }

            // Strip off a leading '+'.

            if (array[paramPosition] == (byte) '+') {
                paramPosition++;
                len--;
            }

            // A leading '-' is dropped with no sign kept in the result.
            if (array[paramPosition] == (byte) '-') {
                paramPosition++;
                len--;
            }

            while (array[paramPosition] == (byte) '0' && len > 1) {

                paramPosition++;
                len--;

            }

            result = new String(array, paramPosition, len);

        } catch (ArrayIndexOutOfBoundsException e1) {

            result = "";

        } catch (NumberFormatException nfe) {

            result = "";

        } catch (StringIndexOutOfBoundsException e4) {

            result = "";

        }

        return result;

    }

    /**
     * Reads a numeric field at the current position and advances past it. Interprets 0x05 bytes in the field value as
     * errors, and returns ERROR_VALUE.
     * 
     * @param len
     *            - The length of the field in the report data.
     * @param radix
     *            - The arithmetic radix, i. e., the number system.
     * @return The integer value represented by the field.
     */
    int readNumber(int len, int radix) {
        int result = parseNumber(data, position, len, radix);
        // The cursor moves by the full width even when the value was ERROR_VALUE, so later fields
        // stay aligned.
        position += len;
        return result;

    }

    /**
     * Reads a string out of the data array.
     */
    String readString(int len) {
        // Uses the platform charset with no 0x05 check; short data makes the String constructor
        // throw an index exception to the caller.
        String result = new String(data, position, len);
        position += len;
        return result;

    }

    /**
     * Picks the barcode failure flag to report, in order of precedence.
     */
    public static int lowestFlag(int statusCode) {

        // Precedence is 128, 64, 16, 32, 8, 4, 2, 256, 512 and then 1; for example 0x12 (bits 2
        // and 16) gives 16, which describeFailure reports as "Quiet Zone".
        if ((statusCode & 128) != 0) {
            return 128;
        }

        if ((statusCode & 64) != 0) {
            return 64;
        }

        if ((statusCode & 16) != 0) {
            return STATUS_16;
        }

        if ((statusCode & 32) != 0) {
            return STATUS_32;
        }

        if ((statusCode & 8) != 0) {
            return STATUS_8;
        }

        if ((statusCode & 4) != 0) {
            return STATUS_4;
        }

        if ((statusCode & 2) != 0) {
            return STATUS_2;
        }

        if ((statusCode & 128) != 0) {
            return 128;
        }

        if ((statusCode & 256) != 0) {
            return 256;
        }

        if ((statusCode & 512) != 0) {
            return 512;
        }

        if ((statusCode & 1) != 0) {
            return STATUS_1;
        }

        // With none of those bits set, the code comes back unchanged: 0 stays 0 (Pass), 2048 gives
        // Modulation, and 0x0C00 matches no case and reads as Unknown.
        return statusCode;

    }

    /**
     * Gets the number of rows this record requires in a details table. The number of rows varies depending on the type
     * of record.
     */
    public int getRowCount() {
        // Row counts per format: short 9, validation 8, label 7, extended label 9, long 59
        // (values.length minus the two skipped job rows), RFID v2 9+14-3 = 20 and RFID v1 7+14-4 =
        // 17.
        switch (getInt(0)) {
        case 2:
            return 8;

        case 1:
            return 9;

        case 0:
            return 7;

        case 6:
            return 9;

        case 3:
            return values.length - 2;

        case 5:
            return 9 + (rfidValues.length) - 3;

        case 4:
            return 7 + (rfidValues.length) - 4;

        }

        return 0;

    }

    public Object getValue(int row, int column) {

        if (row < 0) {
            return "Unknown Property";
        }

        if (getInt(0) == KIND_BARCODE_SHORT || getInt(0) == KIND_BARCODE_VALIDATION || getInt(0) == KIND_BARCODE_LONG) {
            // For barcodes the JobId and PagesCompleted rows are replaced: row 7 shows
            // DecodedData, row 8 Deviation, and each row from 9 reads row+2, so row 9 is Symbology
            // and row 58 the last property at index 60.
            if (row < RFID_INDEX_BASE) {
                if (PROPERTY_NAMES[row][0].equals("JobId")) {
                    if (column == 0) {
                        return PROPERTY_NAMES[row + 2][1];
                    }

                    return values[row + 2];

                } else if (PROPERTY_NAMES[row][0].equals("PagesCompleted")) {

                    if (column == 0) {
                        return PROPERTY_NAMES[row + 2][1];
                    }

                    return values[row + 2];

                } else if (PROPERTY_NAMES[row][0].equals("Format")) {

                    if (column == 0) {
                        return PROPERTY_NAMES[row][1];
                    }

                    // The format slot always holds an Integer written by the constructor, so the
                    // cast holds, and it is shown as a name such as "Barcode Long".
                    return getFormatName(((Integer) values[row]).intValue());

                } else if (column == 0) {
                    return PROPERTY_NAMES[row][1];
                } else {
                    return values[row];
                }

            } else {
                if (PROPERTY_NAMES[row + 2][0].equals("RatioAvg")) {
                    if (column == 0) {
                        return PROPERTY_NAMES[row + 2][1];
                    }
                    // RatioAvg, AbsoluteXDimension and OverallSymbolGradeAvg are stored in tenths.
                    // For example, 35 is shown as 3.5. A "?" or a missing value is shown as it is.
                    return scaledTenth(values[row + 2]);
                } else if (PROPERTY_NAMES[row + 2][0].equals("AbsoluteXDimension")) {
                    if (column == 0) {
                        return PROPERTY_NAMES[row + 2][1];
                    }
                    return scaledTenth(values[row + 2]);
                } else if (PROPERTY_NAMES[row + 2][0].equals("OverallSymbolGradeAvg")) {
                    if (column == 0) {
                        return PROPERTY_NAMES[row + 2][1];
                    }
                    return scaledTenth(values[row + 2]);
                } else if (column == 0) {
                    return PROPERTY_NAMES[row + 2][1];
                } else {
                    return values[row + 2];
                }

            }

        }

        // Labels map rows straight onto PROPERTY_NAMES, so row 7 is JobId and row 8
        // PagesCompleted, which only extended labels fill.
        if (getInt(0) == KIND_LABEL || getInt(0) == KIND_EXTENDED_LABEL) {
            if (PROPERTY_NAMES[row][0].equals("Format")) {
                if (column == 0) {
                    return PROPERTY_NAMES[row][1];
                }
                return getFormatName(((Integer) values[row]).intValue());
            } else if (column == 0) {
                return PROPERTY_NAMES[row][1];
            } else {
                return values[row];
            }

        }

        if (getInt(0) == KIND_RFID_V1 || getInt(0) == KIND_RFID_V2) {

            // For RFID, rows 7 and 8 show tag failure and pre-checked (rfidValues 0 and 1), and
            // row r from 9 reads rfidValues[r-7]: with 20 rows v2 ends at index 12 and with 17
            // rows v1 ends at RawData, index 9.
            if (row < RFID_INDEX_BASE) {

                if (PROPERTY_NAMES[row][0].equals("JobId")) {

                    if (column == 0) {
                        return RFID_PROPERTY_NAMES[0][1];
                    }

                    return rfidValues[0];

                } else if (PROPERTY_NAMES[row][0].equals("PagesCompleted")) {

                    if (column == 0) {
                        return RFID_PROPERTY_NAMES[1][1];
                    }

                    return rfidValues[1];

                } else if (PROPERTY_NAMES[row][0].equals("Format")) {

                    if (column == 0) {
                        return PROPERTY_NAMES[row][1];
                    }

                    return getFormatName(((Integer) values[row]).intValue());

                } else if (column == 0) {
                    return PROPERTY_NAMES[row][1];
                } else {
                    return values[row];
                }

            } else {
                if (column == 0) {
                    return RFID_PROPERTY_NAMES[((row + 2) - RFID_INDEX_BASE)][1];
                }

                return rfidValues[(row + 2) - RFID_INDEX_BASE];

            }

        }

        // Format codes outside 0 to 6 have no rows.
        return "Unknown Property";

    }

    public Object getPropertyValue(int row, int column) {

        if (row < 0) {
            return "Unknown Property";
        }

        // For RFID reports, rows from 9 index rfidValues directly (row 9 is tag failure), unlike
        // getValue, which starts RFID rows at index 2.
        if (isRfid() && row >= RFID_INDEX_BASE) {

            if (column == 0) {
                return RFID_PROPERTY_NAMES[row - RFID_INDEX_BASE][1];
            }

            return rfidValues[row - RFID_INDEX_BASE];

        }

        // Format is not part of the list, so rows start at the identifier.

        if (column == 0) {
            // Row 0 here is Identifier and row 5 FailureMessage.
            return PROPERTY_NAMES[row + 1][1];
        }

        return values[row + 1];

    }

    /**
     * Returns the internal name of the specified row.
     */
    public String getPropertyName(int row) {

        // RFID reports index RFID_PROPERTY_NAMES and labels and barcodes index PROPERTY_NAMES,
        // with no shift; an out-of-range row or a format code outside 0 to 6 gives "".
        String name = "";

        if (isRfid() && row < RFID_PROPERTY_NAMES.length) {
            name = RFID_PROPERTY_NAMES[row][0];
        }

        if (isBarcode() && row < PROPERTY_NAMES.length) {
            name = PROPERTY_NAMES[row][0];
        }

        if (isLabel() && row < PROPERTY_NAMES.length) {
            name = PROPERTY_NAMES[row][0];
        }

        return name;

    }

    public String getNameForKey(String key) {

        // An unknown key gives -1 and so "". For RFID reports, RFID keys are first turned into
        // their rfidValues index to match getPropertyName's RFID table, so "RfidTagType" gives
        // index 5 and its own key again.
        int idx = indexOfProperty(key);

        if (isRfid() && (getPropertyKind(key) == 2 || getPropertyKind(key) == 4)) {
            idx = rfidIndexOf(key);
        }

        if (idx < 0) {
            return "";
        }

        return getPropertyName(idx);

    }

    /**
     * Integers are stored in tenths and shown as Floats, so 35 becomes 3.5; "?" and null come back
     * unchanged.
     */
    private static Object scaledTenth(Object value) {

        if (value instanceof Integer) {
            return new Float(((Integer) value).floatValue() / 10d);
        }

        return value;

    }

    /**
     * Returns an array of names for use in a details table. The array may contain a subset of the property names,
     * depending on product characteristics.
     */
    public static String[] getPropertyNames() {

        boolean rfidFlag = false;
        boolean barcodeFlag = false;

        int count = 0;

        // Product type 3 lists RFID names only, 4 lists barcode and RFID names, 5 uses the
        // telemetry list, and any other type lists barcode names.
        if (ProductFrame.getProductType() == 3) {

            rfidFlag = true;

        }

        else if (ProductFrame.getProductType() == 4) {
            barcodeFlag = true;
            rfidFlag = true;
        }

        else {
            barcodeFlag = true;
        }

        // The telemetry list returns all 16 telemetry display names in table order, whatever the
        // flags above say.
        if (ProductFrame.getProductType() == 5) {

            String[] ret = new String[TELEMETRY_PROPERTY_NAMES.length];

            int counter = 0;

            for (int i = 0; i < TELEMETRY_PROPERTY_NAMES.length; i++) {
                ret[counter++] = TELEMETRY_PROPERTY_NAMES[i][1];
            }

            return ret;

        }

        // Format is never listed, so barcodes give 60 names; product type 2 also drops JobId and
        // PagesCompleted and gives 58.
        if (barcodeFlag) {
            if (ProductFrame.getProductType() == 2) {
                count = PROPERTY_NAMES.length - 3;
            } else {
                count = PROPERTY_NAMES.length - 1;
            }
        }

        // The last RFID name (Position In Chain) is left out, so RFID adds 13 names; with both
        // flags set the array holds 73.
        if (rfidFlag) {
            count += RFID_PROPERTY_NAMES.length - 1;
        }

        String[] ret = new String[count];

        int counter = 0;

        if (barcodeFlag) {

            for (int i = 1; i < PROPERTY_NAMES.length; i++) {
                if (rfidFlag) {

                    // When RFID names are listed as well, barcode names from Decoded Data onward
                    // get a "[Barcode] " prefix to tell them apart from RFID names.
                    if (i < 9) {
                        ret[counter++] = PROPERTY_NAMES[i][1];
                    }

                    else {
                        ret[counter++] = "[Barcode] " + PROPERTY_NAMES[i][1];
                    }

                } else if (ProductFrame.getProductType() == 2) {
                    if (!PROPERTY_NAMES[i][0].equals("JobId")) {
                        if (!PROPERTY_NAMES[i][0].equals("PagesCompleted")) {
                            ret[counter++] = PROPERTY_NAMES[i][1];
                        }

                    }
                } else {
                    ret[counter++] = PROPERTY_NAMES[i][1];
                }
            }
        }

        if (rfidFlag) {
            for (int i = 0; i < RFID_PROPERTY_NAMES.length - 1; i++) {
                ret[counter++] = "[RFID] " + RFID_PROPERTY_NAMES[i][1];
            }
        }

        return ret;

    }

    /**
     * Gets the value of a row as an object of type Integer or String, depending on the isInteger flag. For INTEGER rows,
     * an empty string is interpreted as a NULL value and returned as an integer with the value 0.
     */
    public Object getValueObject(int row, boolean isInteger) {

        // Integer rows are parsed back from their display text, so "True", "3.5" and "" all give
        // 0.
        String stringValue = getValueString(row);

        if (!isInteger) {
            return stringValue;
        }

        int intValue = 0;

        if (stringValue.length() > 0) {

            try {

                intValue = Integer.parseInt(stringValue);

            } catch (NumberFormatException nfe) {

                intValue = 0;

            }

        }

        return new Integer(intValue);

    }

    public String getValueString(int row) {

        Object value = null;

        if (row < 0) {
            return "";
        }

        // RFID rows from 9 read rfidValues[row-9], the row numbering that initPropertyIndex gives
        // RFID keys, so "RfidRetryNumber" at row 12 reads index 3.
        if (isRfid() && row >= RFID_INDEX_BASE) {

            row -= RFID_INDEX_BASE;

            if (row >= rfidValues.length) {
                return "";
            }

            value = rfidValues[row];

        } else {

            if (row >= values.length) {
                return "";
            }

            // Row 0 shows the format name rather than its code.
            if (row == 0) {
                return getFormatName(((Integer) values[row]).intValue());
            }

            value = values[row];

        }

        if (value instanceof Integer) {
            // An Integer holding ERROR_VALUE is an unreadable field and is shown as empty.
            if (((Integer) value).intValue() == ERROR_VALUE) {
                return "";
            }

            return ((Integer) value).toString();
        }

        if (value instanceof Float) {
            return ((Float) value).toString();
        }

        if (value instanceof Boolean) {
            // Comparing by identity works because the parsers store only the Boolean.TRUE and
            // Boolean.FALSE constants.
            if ((Boolean) value == Boolean.TRUE) {
                return "True";
            }

            return "False";
        }

        if (value instanceof Date) {
            // The system property OdvCaptureDateFormat can override the pattern; a new
            // SimpleDateFormat is built for each call.
            return new SimpleDateFormat(System.getProperty("OdvCaptureDateFormat", "MM-dd-yyyy HH:mm:ss"))
                    .format((Date) value);
        }

        if (value instanceof String) {
            return (String) value;
        }

        return "";

    }

    public String getDisplayValue(String key) {

        // Get the value for the property with this key.
        // If it's not applicable to the present report, return an empty string.

        boolean isRfid = isRfid();

        // Kind 1 keys (barcode only) are hidden on RFID reports, and kinds 2 and 4 (RFID) on every
        // other report; kinds 0 and 3 always look up a value.
        int type = getPropertyKind(key);

        if ((isRfid && type == 1) || (!isRfid && type == 2) || (!isRfid && type == 4)) {
            return "";
        }

        // indexOfProperty returns -1 for an unknown key, which getValueString turns into "".
        int rowNumber = indexOfProperty(key);

        return getValueString(rowNumber);

    }

    public String getIdentifier() {
        return getValueString(1);
    }

    public int getDeviation() {

        // Holds the signed deviation, or ERROR_VALUE if the field was missing; only barcode
        // reports set it.
        return getInt(IDX_DEVIATION);

    }

    public static int readSignedTwoDigitsAt4(byte[] message) {

        return readSignedTwoDigits(message, 4);

    }

    public static int readSignedTwoDigits(byte[] message, int offset) {

        // Needs more than offset+3 bytes even though only three are read, so offset 4 needs at
        // least 8 bytes.
        if (message.length <= offset + 3) {
            return ERROR_VALUE;
        }

        // A zero byte in the sign or either digit means the field is absent.
        if (message[offset] == 0 || message[offset + 1] == 0 || message[offset + 2] == 0) {
            return ERROR_VALUE;
        }

        // Low nibbles of the two digit characters, for example "-07" gives -7; any sign other than
        // '-' is positive.
        int intValue = ( (message[offset + 1] & 0x0F) * 10) + (message[offset + 2] & 0x0F);

        if (message[offset] == (byte) '-') {
            intValue = -intValue;
        }

        return intValue;

    }

    /**
     * Reads the four-character header value from a report.
     */
    public static int parseHeaderHex(byte[] array) {

        return parseHex4(array, 0);

    }

    /**
     * Parses four hexadecimal characters. Returns 1024 (internal error) if the field is missing or marked with 0x05.
     */
    public static int parseHex4(byte[] array, int offset) {

        int intValue = 0;

        // A short array or a 0x05 in any of the four characters yields 1024, which describeFailure
        // reports as Internal Error.
        if (array.length <= offset + 3 || array[offset + 0] == 0x05 || array[offset + 1] == 0x05 || array[offset + 2] == 0x05 || array[offset + 3] == 0x05) {
            return FLAG_1024;
        }

        if (array[offset + 0] == (byte) '0' && array[offset + 1] == (byte) '0' && array[offset + 2] == (byte) '0'
                && array[offset + 3] == (byte) '0') {
            return 0;
        }

        // ASCII arithmetic: '0' to '9' give 0 to 9, and uppercase 'A' is 17-7 = 10. For example
        // "1A2F" gives 4096+2560+32+15 = 6703; lowercase letters do not map to 10 to 15.
        int digit0 = array[offset + 0] - (byte) '0';

        if (digit0 > 9) {
            digit0 -= 7; // 'A' vs. 9
        }

        intValue += digit0 << 12;

        int digit1 = array[offset + 1] - (byte) '0';

        if (digit1 > 9) {
            digit1 -= 7; // 'A' vs. 9
        }

        intValue += digit1 << 8;

        int digit2 = array[offset + 2] - (byte) '0';

        if (digit2 > 9) {
            digit2 -= 7; // 'A' vs. 9
        }

        intValue += digit2 << 4;

        int digit3 = array[offset + 3] - (byte) '0';

        if (digit3 > 9) {
            digit3 -= 7; // 'A' vs. 9
        }

        intValue += digit3;

        return intValue;

    }

    public String getDecodedData() {

        // For RFID reports this is the raw tag data, since the RFID parsers copy it into
        // DecodedData.
        return getString(IDX_DECODED_DATA);

    }

    /**
     * Returns a string representing the decoded data of a barcode report.
     * 
     * @param message
     *            - The report to parse.
     * @return A string representing the report's data.
     */
    public static String parseBarcodeReport(byte[] message) {

        // The array must reach byte 10, or 0x3D for long reports; shorter arrays throw an
        // ArrayIndexOutOfBoundsException. A line feed at byte 7 means there is no symbol data.
        if (message[7] == (byte) 0x05) {
            throw new NumberFormatException("Barcode Report Format Error");
        }

        if (message[7] == (byte) 0x0A) {
            return "";
        }

        int dataStartingOffset;

        int textLength = 0;

        int barcodeClass;

        if (message[9] == (byte) 0x05) {
            throw new NumberFormatException("Barcode Report Format Error");
        }

        // Only a 0x0D marker at byte 9 selects the long layout here; the constructor also accepts
        // 4 and 32 there.
        if (message[9] == (byte) 0x0D) {

            // Long report.

            dataStartingOffset = 0x60;

            if (message[0x3E - 2] == (byte) 0x05 || message[0x3F - 2] == (byte) 0x05) {
                throw new NumberFormatException("Barcode Report Format Error");
            }

            // The class is the first two digits of the long report's SymbologyAndAddendum field at
            // 0x3C and 0x3D, for example "03" gives 3 (Code 128).
            barcodeClass = 10 * (message[0x3E - 2] - 48) + (message[0x3F - 2] - 48);

        } else {

            // Short layout: the two-digit class sits at bytes 9 and 10 and the text starts right
            // after them.
            dataStartingOffset = 11;

            if (message[9] == (byte) 0x05 || message[10] == (byte) 0x05) {
                throw new NumberFormatException("Barcode Report Format Error");
            }

            barcodeClass = 10 * (message[9] - 48) + (message[10] - 48);

        }

        if (message[7] == (byte) 0x05 || message[8] == (byte) 0x05) {
            throw new NumberFormatException("Barcode Report Format Error");
        }

        // Two decimal digits at bytes 7 and 8, for example "12" means 12 symbols, which is 24 text
        // characters.
        int codeSize = 10 * (message[7] - 48) + (message[8] - 48);

        // Bytes from the data start up to the line feed.

        for (int i = dataStartingOffset; i < message.length && message[i] != 0x0A; i++) {
            textLength++;
        }

        // Only the bytes from the data start up to the line feed, or up to the array end, are
        // passed to decodeText.
        byte[] data = new byte[textLength];

        System.arraycopy(message, dataStartingOffset, data, 0, textLength);

        return decodeText(data, codeSize, barcodeClass);

    }

    // ================== Nonstatic ===================================//

    /**
     * Tests if the barcode record is a barcode report.
     */
    public boolean isBarcode() {

        int type = getInt(0);

        if (type != KIND_BARCODE_SHORT && type != KIND_BARCODE_VALIDATION && type != KIND_BARCODE_LONG) {
            return false;
        }

        return true;

    }

    public boolean isLabel() {

        if (getInt(0) == KIND_LABEL || getInt(0) == KIND_EXTENDED_LABEL) {
            return true;
        }

        return false;

    }

    public boolean isExtendedLabel() {

        if (getInt(0) == KIND_EXTENDED_LABEL) {
            return true;
        }

        return false;

    }

    public boolean isRfid() {

        if (getInt(0) == KIND_RFID_V1 || getInt(0) == KIND_RFID_V2) {
            return true;
        }

        return false;

    }

    public boolean isValid() {

        // Each kind tests its own mask: labels and RFID use bit 0, and barcodes use the same value
        // as MASK_BARCODE, so a barcode code of 0x0012 makes the report invalid.
        int failureCode = getInt(IDX_FAILURE_CODE);

        if (isLabel() && (failureCode & 0x000001) != 0) {
            return false;
        }

        if (isBarcode() && (failureCode & 0x003BFF) != 0) {
            return false;
        }

        if (isRfid() && (failureCode & 0x000001) != 0) {
            return false;
        }

        return true;

    }

    public boolean isBarcodeShort() {

        return (getInt(0) == KIND_BARCODE_SHORT);

    }

    public String getReportTypeName() {

        // RFID and extended label formats (4 to 6) fall to "Unknown" here, unlike getFormatName.
        switch (getInt(0)) {
        case 0:
            return "Label";
        case 1:
            return "Barcode: Short Report";
        case 2:
            return "Barcode: Validation Report";
        case 3:
            return "Barcode: Long Report";
        default:
            return "Unknown";
        }

    }

    public String getSymbologyName() {

        // The stored value is the class times 100, so 1500 gives 15 ("UPC A +2"); a "?" row reads
        // as -1, which gives 0 and "Unknown".
        switch ( (getInt(symbologyIndex) / 100)) {
        case 2:
            return "Interleaved 2 of 5";
        case 3:
            return "Code 128";
        case 4:
            return "Code 93";
        case 5:
            return "Code 39";
        case 6:
            return "Codabar";
        case 11:
            return "UPC A";
        case 12:
            return "EAN 13";
        case 13:
            return "EAN 8";
        case 14:
            return "UPC E";
        case 15:
            return "UPC A +2";
        case 16:
            return "EAN 13 +2";
        case 17:
            return "EAN 8 +2";
        case 18:
            return "UPC E +2";
        case 19:
            return "UPC A +5";
        case 20:
            return "EAN 13 +5";
        case 21:
            return "EAN 8 +5";
        case 22:
            return "UPC E +5";
        case 30:
            return "PDF 417 LIMITED";
        }

        return "Unknown";

    }

    public void setCaptureDate(String dateString) {

        // Parsed in the long date and time style, the same style formatDate writes, so
        // getCaptureDateText output can be passed back in.
        values[2] = parseDate(dateString);

    }

    public String getCaptureDateText() {

        return formatDate( (Date) values[2]);

    }

    /**
     * Returns the property key corresponding to a display string.
     */
    public static String findKeyByLabel(String displayText) {

        String internalName = null;

        // Barcode names are searched first and RFID names only if none match, so "Raw Data" gives
        // "RfidRawData"; unknown text gives null.
        for (int i = 0; i < PROPERTY_NAMES.length; i++) {
            if (displayText.equals(PROPERTY_NAMES[i][1])) {
                internalName = PROPERTY_NAMES[i][0];
                break;
            }
        }

        if (internalName != null) {
            return internalName;
        }

        for (int j = 0; j < RFID_PROPERTY_NAMES.length; j++) {
            if (displayText.equals(RFID_PROPERTY_NAMES[j][1])) {
                internalName = RFID_PROPERTY_NAMES[j][0];
                break;
            }
        }

        return internalName;

    }

    /**
     * Parses a date string in the long date and time format.
     * 
     * @param dateString
     *            - The value to parse.
     * @return The resulting date, or the epoch if the string cannot be parsed.
     */
    public static Date parseDate(String dateString) {

        // The long style depends on the default locale, so a string is only parsed reliably by a
        // JVM with the same locale that formatted it.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);

        Date dateValue;

        try {
            dateValue = dateFormat.parse(dateString);

        } catch (ParseException e1) {

            dateValue = new Date(0L);

        }

        return dateValue;

    }

    public static String formatDate(Date date) {

        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);

        return dateFormat.format(date);

    }

    /**
     * Creates a lookup table to associate key names with row numbers and property kinds.
     */
    public static void initPropertyIndex() {

        // The table is built once for the class and shared by all instances.
        if (propertyIndex != null) {
            return;
        }

        // key, index

        propertyIndex = new Hashtable();

        for (int i = 0; i < PROPERTY_NAMES.length; i++) {
            Object[] data = new Object[2];
            data[0] = new Integer(i);
            // Kind 0 marks the common rows 0 to 8, kind 1 marks the barcode-only rows from 9, and
            // JobId and PagesCompleted are kind 3 (extended label).
            data[1] = new Integer( (i >= 9) ? 1 : 0);
            if (PROPERTY_NAMES[i][0].equals("JobId") || PROPERTY_NAMES[i][0].equals("PagesCompleted")) {
                data[1] = new Integer(3);
            }
            propertyIndex.put(PROPERTY_NAMES[i][0], data);
        }

        for (int i = 0; i < RFID_PROPERTY_NAMES.length; i++) {
            Object[] data = new Object[2];
            // RFID keys take rows 9 and up (RfidTagFailure 9 to RfidPosInChain 22), which overlap
            // barcode rows, so callers check the kind or the report type before using the row.
            data[0] = new Integer(i + RFID_INDEX_BASE);

            data[1] = new Integer(2);

            // The last four RFID keys, from total length to position in chain, are kind 4 and
            // count only in the format that isPropertyApplicable calls modern.
            if (i >= 10) {
                data[1] = new Integer(4);
            }

            propertyIndex.put(RFID_PROPERTY_NAMES[i][0], data);
        }

        // With the current tables these are 34, 30 and 45.
        symbologyIndex = indexOfProperty("SymbologyAndAddendum");
        gradeIndex = indexOfProperty("OverallSymbolGradeAvg");
        pdfGapIndex = indexOfProperty("PDF417GapFailure");

        if (indexOfProperty("RefDecode") != IDX_REF_DECODE) {
            System.out.println("Error: Barcode property indexes are skewed.");
        }

    }

    /**
     * Returns the row index corresponding to a field name.
     * 
     * @param key
     *            The field name.
     * @return The row index.
     */
    public static int indexOfProperty(String key) {

        // Needs initPropertyIndex first; while the table is null this throws a
        // NullPointerException. An unknown key gives -1.
        Object[] data = (Object[]) propertyIndex.get(key);

        if (data == null) {
            return -1; // Invalid key.
        }

        Integer intData = (Integer) data[0];

        if (intData == null) {
            return -1;
        }

        return intData.intValue();

    }

    public static int getPropertyKind(String key) {

        // 0 = both types
        // 1 = barcode type only
        // 2 = RFID type only
        // 3 = extended label only
        // 4 = newer RFID fields

        Object[] data = (Object[]) propertyIndex.get(key);

        // Unknown keys count as kind 0, that is, common to all report types.
        if (data == null) {
            return 0;
        }

        Integer kind = (Integer) data[1];

        if (kind == null) {
            return 0;
        }

        return kind.intValue();

    }

    /**
     * Maps a field name to an RFID index.
     * 
     * @param key
     *            field name
     * @return an RFID index
     */
    public static int rfidIndexOf(String key) {

        int idx = indexOfProperty(key);

        // An unknown key keeps -1; "RfidRawData" at row 18 gives 9. A barcode key gives row-9, for
        // example "Identifier" gives -8.
        if (idx >= 0) {
            idx -= RFID_INDEX_BASE;
        }

        return idx;

    }

    public boolean isPropertyApplicable(String propertyName, boolean modernFormatMode) {

        if (propertyName == null || propertyName.length() == 0) {
            return false;
        }

        int propertyType = getPropertyKind(propertyName);

        // Kind 0 always applies, kind 1 only to barcodes, kind 2 to any report that is neither a
        // barcode nor a label, kind 3 only to extended labels, and kind 4 like kind 2 but only
        // when modernFormatMode is true.
        if ((propertyType == 1 && isRfid()) || (propertyType == 2 && isBarcode())
                || (propertyType == 4 && isBarcode()) || (propertyType == 1 && isLabel())
                || (propertyType == 2 && isLabel()) || (propertyType == 4 && isLabel())
                || (propertyType == 3 && !isExtendedLabel()) || (propertyType == 4 && !modernFormatMode)) {
            return false;
        }

        return true;

    }

    /**
     * Returns a failure message for a barcode failure code.
     */
    static String describeFailure(int failureCode) {

        String returnString = "Unknown";

        // The message describes only the flag that lowestFlag picks, for example 0x12 gives "Quiet
        // Zone". A code that lowestFlag passes back unchanged and that matches no case, such as
        // 0x0C00, gives "Unknown".
        switch (lowestFlag(failureCode)) {

        case 0:

            returnString = "Pass";

            break;

        case 1:

            returnString = "PDF 417 Gap";

            break;

        case 2:

            returnString = "Decodeability";

            break;

        case 4:

            returnString = "Defects";

            break;

        case 8:

            returnString = "Percent Decode";

            break;

        case 16:

            returnString = "Quiet Zone";

            break;

        case 32:

            returnString = "Contrast";

            break;

        case 64:

            returnString = "Encodation";

            break;

        case 128:

            returnString = "Checksum";

            break;

        case 256:

            returnString = "Calibration";

            break;

        case 512:

            returnString = "Clipping";

            break;

        case 1024:

            returnString = "Internal Error";

            break;

        case 2048:

            returnString = "Modulation";

            break;

        case 4096:

            returnString = "Minimum Reflectance";

            break;

        case 8192:

            returnString = "Minimum Edge Contrast";

            break;

        }

        return returnString;

    }

    /**
     * Returns an integer value from a row, or an error code if the row value is invalid.
     */
    int getInt(int row) {

        // A negative row, as in a symbology index before initPropertyIndex, reads as 0.
        if (row < 0) {
            return 0;
        }

        if (values[row] == null) {
            return 0;
            // A null row is treated as an integer 0.
        }

        try {
            return ((Integer) values[row]).intValue();

        } catch (Exception e1) {
            // A row holding a non-Integer, such as the "?" for an unavailable field, gives -1,
            // which grades F and names the symbology Unknown.
            return -1;
        }

    }

    /**
     * Returns a string value from a row, or an error message if the row index is invalid.
     */
    String getString(int row) {

        if (row < 0) {
            return "Unknown Property";
        }

        if (values[row] == null) {
            return "";
        }

        return (String) values[row];
        // Throws a cast error if the row does not hold a string.

    }

    /**
     * Returns a description of the failure code.
     */
    public String getResult() {

        // Labels use describeResult without the trailer, which still sets the shared disable
        // flags; formats 4 and 5 use describeTagStatus, and every other format uses
        // describeFailure.
        if (!isLabel()) {

            if (getInt(0) == 4 || getInt(0) == 5) {
                return describeTagStatus(getInt(IDX_FAILURE_CODE));
            }

            return describeFailure(getInt(IDX_FAILURE_CODE));
        }

        return describeResult(getInt(IDX_FAILURE_CODE), false);

    }

    // ================== Static ===================================//

    static boolean isFailFlag(int statusCode) {

        // Bit 0 is the fail bit in label failure codes.
        if ((statusCode & FLAG_1) != 0) {
            return true;
        }

        return false;

    }

    public static String readTextField(byte[] report) {

        // Four characters at offset 36, trimmed as by parseString, so "0042" gives "42".
        String text = parseString(report, OFFSET_TEXT, 4);

        return text;

    }

    public static String readTagData(byte[] report) {

        // Twice the tag length in characters from offset 38. A length of ERROR_VALUE, or one that
        // runs past the array end, makes the String constructor throw to the caller.
        int tagLength = readTagLength(report);

        String data = new String(report, OFFSET_DATA, tagLength * 2);

        return data;

    }

    public static String readSecondaryData(byte[] report) {

        // Twice the secondary length in characters from offset 50, with the same out-of-range
        // behaviour as readTagData.
        int tagLength = readSecondaryLength(report);

        String data = new String(report, OFFSET_SECONDARY_DATA, tagLength * 2);

        return data;

    }

    static int readTagLength(byte[] report) {

        int tagLength = parseNumber(report, OFFSET_TAG_LENGTH, 4, 16);

        return tagLength;

    }

    static int readSecondaryLength(byte[] report) {

        int secondaryLength = parseNumber(report, OFFSET_SECONDARY_LENGTH, 4, 16);

        return secondaryLength;

    }

    static int readStatus(byte[] message) {

        // Four hex digits cannot exceed 0xFFFF, so only an unreadable field (ERROR_VALUE) reaches
        // this test and becomes 1024.
        int status = parseNumber(message, OFFSET_ZERO, 4, 16);

        if (status >= ERROR_VALUE) {
            status = FLAG_1024;
        }

        return status;

    }

    static boolean isPassStatus(byte[] message) {

        // True whenever the status is 1024, which also covers an unreadable status field.
        if (readStatus(message) == FLAG_1024) {
            return true;
        }

        return false;

    }

    public static int readStatusCode(byte[] report) {

        // Two hex digits at offset 10, for example "1F" gives 31; ERROR_VALUE if unreadable.
        return parseNumber(report, OFFSET_STATUS_CODE, 2, 16);

    }

    static int readReportLength(byte[] message) {

        // Four hex digits at offset 6, for example "01A0" gives 416; ERROR_VALUE if unreadable.
        int length = parseNumber(message, OFFSET_REPORT_LENGTH, 4, 16);

        return length;

    }

    static int readReportLengthAlt(byte[] message) {

        // Reads the same field with the same parsing as readReportLength.
        int length = parseNumber(message, OFFSET_REPORT_LENGTH, 4, 16);

        return length;

    }

    static boolean hasErrorFlags(int statusCode) {

        // Tests bit 0 and bit 16 (0x10001, the value of STATUS_65537); for example the 65536 that
        // the RFID parsers set for an unsupported version gives true.
        if ((statusCode & 0x10001) != 0) {
            return true;
        }

        return false;

    }

    public static String describeResult(int failureCode, boolean trailer) {

        String returnString = "Pass (Label)";

        if (isFailFlag(failureCode)) {
            returnString = "Fail (Label)";
        }

        // Bits 1 and 2 mark disabled checks, for example code 7 with the trailer gives "Fail
        // (Label) : Quiet Zone and Symbol Contrast Disabled". The shared flags are only ever set
        // to true here, and later setFailureCode calls copy them.
        if ((failureCode & 6) == 6) {
            if (trailer == true) {
                returnString += " : Quiet Zone and Symbol Contrast Disabled";
            }
            quietZoneDisabled = true;
            contrastDisabled = true;
        } else if ((failureCode & 2) == 2) {
            if (trailer == true) {
                returnString += " : Quiet Zone Disabled";
            }
            quietZoneDisabled = true;
        } else if ((failureCode & 4) == 4) {
            if (trailer == true) {
                returnString += " : Symbol Contrast Disabled";
            }
            contrastDisabled = true;
        }

        return returnString;

    }

    public static int lowestFlagBit(int code) {

        // Returns the lowest set bit among the six low bits, so 0x0C gives 4. With none of them
        // set the code comes back unchanged, so 0x8000 alone gives 0x8000.
        if ((code & BIT_1) != 0) {
            return BIT_1;
        }

        if ((code & BIT_2) != 0) {
            return BIT_2;
        }

        if ((code & BIT_4) != 0) {
            return BIT_4;
        }

        if ((code & 0x08) != 0) {
            return 0x08;
        }

        if ((code & 0x10) != 0) {
            return 0x10;
        }

        if ((code & 0x20) != 0) {
            return 0x20;
        }

        return code;

    }

    public static String describeOperation(int type) {

        String returnString;

        // The default shares the case 1 branch, so only 0 reads as "Read" and every other value as
        // "Write".
        switch (type) {

        default:

        case 1:

            returnString = "Write";

            break;

        case 0:

            returnString = "Read";

            break;

        }

        return returnString;

    }

    public static String describeTagStatus(int code) {

        int idx = lowestFlagBit(code);

        String returnString = "Unknown";

        // The mask keeps bits 0 to 5 and bit 16. A pre-checked-only code, 0x8000, masks to 0 and
        // reads "Pass", while 0x10000 matches no case and reads "Unknown".
        switch (idx & 0x1003F) {

        case 0:

            returnString = "Pass";

            break;

        case 1:

            returnString = "Tag Failure";

            break;

        case 2:

            returnString = "Pre-Check";

            break;

        case 4:

            returnString = "Response";

            break;

        case 0x08:

            returnString = "Reader Timeout";

            break;

        case 0x10:

            returnString = "No Reader Response";

            break;

        case 0x20:

            returnString = "Collision";

            break;

        }

        return returnString;

    }

    public static String getFormatName(int format) {

        String returnString = "";

        // Any code outside 0 to 6, for example the -1 that getInt returns for a non-Integer, gives
        // "Unknown Format".
        switch (format) {

        default:

            returnString = "Unknown Format";

            break;

        case 0:

            returnString = "Label";

            break;

        case 1:

            returnString = "Barcode Short";

            break;

        case 2:

            returnString = "Barcode Validation";

            break;

        case 3:

            returnString = "Barcode Long";

            break;

        case 4:

            returnString = "RFID Version 1";

            break;

        case 5:

            returnString = "RFID Version 2";

            break;

        case 6:

            returnString = "Extended Label";

            break;

        }

        return returnString;

    }

}

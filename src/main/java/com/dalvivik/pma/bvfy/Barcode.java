/*
 * Parses one raw printer verification report (a label, barcode or RFID telemetry report) into
 * fixed-slot property arrays, and serves the values by row, column or tag to table and export
 * code. The constructor counts the bytes before the first NUL and dispatches on the format type.
 * Barcode reports are split further by hex flags in byte 0 and by a report-type digit in byte 4.
 * Parsers read fixed-width ASCII fields through the rawIndex cursor or at fixed offsets, and the
 * failure flags, letter grade and message are derived from those fields. createTagMap must run
 * before any tag lookup, and static fields (isMatrix, the disregard flags, the Code 128 state)
 * carry over from one report to the next.
 */
package com.dalvivik.pma.bvfy;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.BinaryAscii;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * Barcode, label and RFID verification data obtained from the printer is parsed and stored in this class.
 */
public class Barcode {
    public static final String rawDataVersion = "1.0";
    /** Byte value marking a missing character in the raw report data. */
    public static final int	MISSING_CHAR	= 5;
    public static final int REPORT_TYPE = 5;
    /**
     * Bit masks tested against Character.getNumericValue of the first report byte, read as one
     * hex-style digit. A first byte of 'C' gives 12, which sets both the 2D bit (8) and the matrix
     * bit (4). A first byte of '8' marks a 2D stacked report, and '0' to '3' leave both bits clear
     * for a 1D report.
     */
    public static final int IS_2D = 8;
    public static final int IS_MATRIX = 4;
    /**
     * One reader is shared by every instance. The four-argument parseBarcodeData resets it before
     * collecting each 2D payload and then takes its buffer, so its contents belong only to the
     * most recent 2D decode.
     */
    private static BinaryAscii baReader = new BinaryAscii();
    private int middlePosition;

    /**
     * Values returned by getChainPosition and getChainPositionFromData for the position-in-chain
     * field of extended RFID telemetry. Any code these methods do not recognise maps to
     * COMPLETE_CHAIN.
     */
    public static final int START_OF_CHAIN = 0;
    public static final int MIDDLE_OF_CHAIN = 1;
    public static final int END_OF_CHAIN = 2;
    public static final int COMPLETE_CHAIN = 3;
    private static final int STD_LABEL = 0;
    /**
     * Has the same value as BARCODE_SHORT. A report left with this format is therefore named as a
     * short report by getTypeText and getType, and is counted by isBarcode and isShortReport.
     */
    private static final int BARCODE = 1;
    private static final int STD_RFID = 2;
    private static final int ADV_LABEL = 3;
    private static final int EXT_RFID = 4;
    /**
     * Static, so it holds the state of the most recent barcode report that got past the length
     * check. The values are 0 for 1D and 2D stacked, 1 for 2D matrix, and 2 after a 2D stacked
     * long report. getTypeText reads it when naming BARCODE_LONG, so that label follows parse
     * order rather than the report being named.
     */
    private static int isMatrix = 0;
    /**
     * Both flags are only ever assigned true, in getLabelFailureText. updateFailureParameters
     * copies them into the two disregard slots of each barcode report. Once a label report carries
     * a disregard bit, later barcode reports in the same process show that flag as true.
     */
    private static boolean disregard_quiet_zone_failures = false;
    private static boolean disregard_constrast_failures = false;
    
    /**
     * Set by convertBarcodeData when a Code 128 set A value of 64 or more is emitted. It is
     * cleared by parseBarcodeData when the header/footer removal preference strips that symbol.
     */
    private static boolean  isDynamicHeader = false;
    private static final String ISO_15415_15416 = "ISO 15415/15416";

    /**
     * Keeps a reference to rawBytes with no copy, fills the header slots shared by every format,
     * then parses by type. For barcode types the caller's type stands in FORMAT only until the
     * barcode branch overwrites it with a barcode format code. rfidTagName is passed on only to
     * parseExtendedRfid.
     */
    public Barcode(byte[] rawBytes, Date date, int type, String count, String printerName,
            String printerAddress, String rfidTagName) {
        // Must come first. It builds tagMap on the first construction and sets SYMBOLOGY,
        // OVERALL_GRADE and FIRST_FLAG, which are -1 until then, and every tagToIndex call below
        // depends on it.
        Barcode.createTagMap();

        // Slots 0-4 are the header values every format shares. COUNT keeps the caller's text,
        // which parseAdvancedLabel later reads and may rewrite as "prefix.count".
        properties[FORMAT] = new Integer(type);
        properties[COUNT] = count;
        properties[DATE] = date;
        properties[PRINTER_NAME] = printerName;
        properties[PRINTER_ADDRESS] = printerAddress;
        properties[DECODED_DATA] = "";

        // raw is the caller's array. readFailureCode writes byte 0 of it temporarily and restores
        // it before it returns.
        raw = rawBytes;

        // compute raw length (up to the first NUL byte)
        rawLength = 0;
        rawIndex = 0;
        // rawLength counts the bytes before the first NUL; 40 bytes with a NUL at index 12 give
        // 12. rawIndex serves as the loop counter here. The barcode length checks and rawToString
        // use rawLength, while the parsers index raw up to raw.length.
        while (rawIndex < raw.length && raw[rawIndex] != 0) {
            rawLength++;
            rawIndex++;
        }

        // Reset because the loop above used rawIndex as its counter; the cursor readers scanRawInt
        // and scanRawStr start from it.
        rawIndex = 0;
        // Label and RFID types keep the caller's FORMAT value. Every other type value falls to the
        // barcode branch, where FORMAT is replaced.
        if (type == LABEL) {
            parseLabel();
        } else if (type == ADVANCED_LABEL) {
            parseAdvancedLabel();
        } else if (type == RFID_STD) {
            parseRfid();
        } else if (type == RFID_EXTENDED) {
            parseExtendedRfid(rfidTagName);
        } else if (type == RFID_VERSION4) {
            this.parseRFIDVersion4();
        } else if (type == RFID_VERSION5) {
            this.parseRFIDVersion5();
        } else { // barcode reports
            // A barcode report needs at least the four failure-code characters and the three
            // deviation characters. With fewer, only the failure code, flags, letter grade and
            // message are set, and the other slots stay null.
            if (rawLength < 7) {
                updateFailureParameters(INTERNAL_ERROR);
                return;
            }
            // Runs while FORMAT still holds the caller's type, so this first call sets the failure
            // code and flag slots. The grade is recomputed below on the paths that reach a final
            // format.
            int failure = Barcode.readFailureCode(raw, 0);
            updateFailureParameters(failure);

            // Reads three characters at offsets 4-6: a sign and two digits, so "-07" gives -7.
            // readDeviation returns INVALID_INT if any of the three is NUL.
            properties[DEVIATION] = new Integer(Barcode.readDeviation(raw, 4));
            properties[SYMBOLOGY] = new Integer(SYMBOLOGY_UNKNOWN);
            properties[FORMAT] = new Integer(BARCODE);
            
            // Reset here because the field is static and would otherwise keep the previous
            // report's matrix state.
            Barcode.isMatrix = 0;
            // Character.getNumericValue reads the byte as a hex-style digit, so 'C' (12) sets
            // isMatrix and also passes the 2D test below.
            if ((Character.getNumericValue(raw[0]) & IS_MATRIX)!= 0){
                Barcode.isMatrix = 1;
            }

            if ((Character.getNumericValue(raw[0]) & IS_2D)!= 0) {
                // the 5th byte is the report type: 1 = short, 2 = validation, 3 = long
                switch (raw[4] - '0') {
                    case 1:
                        // For matrix short and validation reports, the growth percentages come
                        // from offsets 7-9 and 10-12, in the same sign-and-two-digit form as the
                        // deviation.
                        if (Barcode.isMatrix == 1)  {
                            properties[FORMAT] = new Integer (BARCODE_SHORT_2DM); // 11
                            properties[tagToIndex("HorzGrowth")] = new Integer(Barcode.readDeviation(raw, 7));
                            properties[tagToIndex("VertGrowth")] = new Integer(Barcode.readDeviation(raw, 10));
                        } else {
                            properties[FORMAT] = new Integer (BARCODE); // 1
                        }
                        break;
                    case 2:
                        if (Barcode.isMatrix == 1)  {
                            properties[FORMAT] = new Integer (BARCODE_VALIDATION_2DM); // 7
                            properties[tagToIndex("HorzGrowth")] = new Integer(Barcode.readDeviation(raw, 7));
                            properties[tagToIndex("VertGrowth")] = new Integer(Barcode.readDeviation(raw, 10));
                        } else {
                            properties[FORMAT] = new Integer (BARCODE_VALIDATION_2DS); // 9
                        }
                        break;
                    case 3:
                        if (Barcode.isMatrix == 1)  {
                            properties[FORMAT] = new Integer (BARCODE_LONG_2DM); // 8
                            // Matrix long fields start at offset 14. parseLongFormat2DM fills them
                            // and ends the symbology field at offsets 37-40, where get2Dsymbology
                            // looks for it next.
                            parseLongFormat2DM ();
                        } else {
                            properties[FORMAT] = new Integer (BARCODE_LONG_2DS); // 10
                            parseLongFormat2DS ();
                            // Marks a stacked long report with 2 rather than 0. Only the value 1
                            // is tested elsewhere, so 2 counts as not matrix.
                            Barcode.isMatrix = 2;
                        }
                        break;
                    default:
                        break;
                }
                // Returns the first two decimal digits of the symbology-and-addendum field, or 0
                // when the report type has none or a digit is missing. "3300" gives 33, which is
                // stored below as 3300 so that getBarcodeSymbologyName's division by 100 yields
                // DATA_MATRIX.
                int symb = get2Dsymbology(raw);
                // only interested in symbologies ranging from 1 through 100
                if (symb > 0 && symb <=100) {
                    properties[SYMBOLOGY] = new Integer(symb * 100);
                    properties[DECODED_DATA] = readDecodedData (raw);
                    // The two-argument overload grades every 2D format from OVERALL_GRADE and
                    // refreshes the failure message. If no long parser filled OVERALL_GRADE,
                    // getIntProperty returns 0 and the grade becomes "F".
                    updateFailureParameters(failure, isMatrix);
                }
                // Set whether or not a symbology was found; with SYMBOLOGY still 0 the name is
                // "Unknown".
                properties[SYMBOLOGY_NAME] = getBarcodeSymbologyName();
            } else {
                // 1D barcode reports: the decoded data length starts at offset 7
                if (rawLength > 8) {
                	// Offsets 7-8 hold the decoded data length, so more than 8 bytes are needed
                	// before anything past the failure code is read. Shorter reports keep the
                	// defaults set above.
                	rawIndex = 7;

                    // Reads two decimal digits at offsets 7-8 and leaves the cursor at 9. A
                    // missing or malformed pair gives INVALID_INT, which the 256 limit below
                    // rejects.
                    int datalen = scanRawInt(2, 10);
                    // Returning here leaves FORMAT as BARCODE, the symbology unknown and
                    // SYMBOLOGY_NAME unset. A NUL at offset 9 means the report ends before any
                    // symbology or long-format fields.
                    if (datalen > 256 || raw[rawIndex] == 0) {
                        return; // invalid data
                    }

                    // A byte value of 4, 13 or 32 at offset 9 selects the long layout. The cursor
                    // steps past that byte, so parseLongFormat begins at offset 10.
                    if (raw[rawIndex] == 4 || raw[rawIndex] == 13 || raw[rawIndex] == 32) {
                        // Long format
                        rawIndex++;
                        properties[FORMAT] = new Integer(BARCODE_LONG);
                        parseLongFormat();

                    } else {
                        properties[FORMAT] = new Integer(BARCODE_VALIDATION);
                        // Validation layout: the symbology is two decimal digits at offsets 9-10,
                        // leaving the cursor at 11, where the encoded data starts. Values above
                        // 100 fall back to SYMBOLOGY_UNKNOWN, and that includes INVALID_INT
                        // (131072) from a missing digit.
                        int symb = scanRawInt (2, 10);
                        if (symb <=100) {
                            properties[SYMBOLOGY] = new Integer(symb * 100);
                        } else {
                            properties[SYMBOLOGY] = new Integer(SYMBOLOGY_UNKNOWN);
                        }
                    }

                    // The encoded data runs from the cursor to the first newline, or to the end of
                    // raw if there is none. This length is not bounded by rawLength, so bytes
                    // after a NUL are counted too.
                    int rawdatalen = 0;
                    for (int i = rawIndex; i < raw.length; i++) {
                        if (raw [i] == '\n') {
                            break;
                        }
                        rawdatalen++;
                    }

                    // Called again now that FORMAT holds its final value. Long formats receive an
                    // A-F letter grade from OVERALL_GRADE, while validation reports get "U".
                    updateFailureParameters(failure);
                    if (properties[Barcode.LETTER_GRADE].equals("U") &&
                        (getIntProperty(FORMAT) == BARCODE_LONG || getIntProperty(FORMAT) == BARCODE_LONG_2DM || getIntProperty(FORMAT) == BARCODE_LONG_2DS)) {
                        // unscanned barcodes	 
                    } else {
                        // Copies the encoded bytes so parseBarcodeData can index symbol pairs from
                        // 0. If the cursor or length falls outside raw, the exception is swallowed
                        // and DECODED_DATA stays "".
                        byte[] undecodedData = new byte [rawdatalen];
                        try {
                            System.arraycopy(raw, rawIndex, undecodedData, 0, rawdatalen);
                            // SYMBOLOGY holds the code times 100, so dividing restores the value
                            // that convertBarcodeData switches on; 300 becomes 3 for Code 128.
                            properties[DECODED_DATA] = parseBarcodeData(undecodedData, datalen, getIntProperty(SYMBOLOGY) / 100);
                        } catch (ArrayIndexOutOfBoundsException aioobe) {
                            // keep going
                        }
                    }
                    properties[SYMBOLOGY_NAME] = getBarcodeSymbologyName();
                }
            }
        }
    }

    /**
     * Text form of the main constructor. getBytes uses the platform default charset, and
     * getDateFromTimestampString turns an unparsable date string into the epoch. No RFID tag name
     * is passed.
     */
    public Barcode(String raw, String date, int type, String count, String printerName,
                String printerAddress) {
        this(raw.getBytes(), Barcode.getDateFromTimestampString(date), type, count, printerName,
                printerAddress, null);
    }
    
    /**
     * Reads the matrix long layout at fixed offsets from 14: Ref Decode at 14, eight two-digit
     * averages at 15-30, Quiet Zone at 31, X dimension at 32-34 and grade at 35-36. Symbology
     * follows at 37-40, aperture at 41-44 and checksum at 45-47. Java evaluates the raw[j++]
     * arguments left to right, so each call consumes consecutive bytes.
     */
    void parseLongFormat2DM() {
        int j = 14;
        try {
            properties[tagToIndex("HorzGrowth")] = new Integer(Barcode.readDeviation(raw, 7));
            properties[tagToIndex("VertGrowth")] = new Integer(Barcode.readDeviation(raw, 10));
            // Each digitN helper yields "?" instead of a number when any of its bytes is
            // MISSING_CHAR. These slots may therefore hold a String rather than an Integer or
            // Boolean.
            properties[tagToIndex("RefDecode")] = digit1 (raw[j++]);
            properties[tagToIndex("ModulationAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("SymbolContrastAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("FixedPatternDamage")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("AxialNonUniformity")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("GridNonUniformity")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("UnusedErrorCorrection")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("RWhiteAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("RBlackAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("QuietZone")] = digit1 (raw[j++]);
            properties[tagToIndex("AbsoluteXDimension")] = digit3 (raw[j++], raw[j++], raw[j++]);
            properties[tagToIndex("OverallSymbolGradeAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("SymbologyAndAddendum")] = digit4 (raw[j++], raw[j++], raw[j++], raw[j++]);
            properties[tagToIndex("Aperture")] = digit4 (raw[j++], raw[j++], raw[j++], raw[j++]);
            properties[tagToIndex("Checksum")] = digit3 (raw[j++], raw[j++], raw[j++]);
            rawIndex = j + 6;
            checkISOField(raw, j);
        }
        catch (ArrayIndexOutOfBoundsException aioobe) {
            // A read past the end stops parsing at that field. Slots filled so far keep their
            // values, and the rest stay null, which getProperty returns as an empty string.
            System.out.println ("parseLong2dm: array out of bounds, j = " + j);
        }
    }
    
    /**
     * Stacked long layout from offset 11: Ref Decode at 11, thirteen two-digit averages at 12-37,
     * three signed bar deviations at 38-46 and Quiet Zone at 47. Two bytes are skipped, then come
     * X dimension at 50-52, grade at 53-54 and symbology at 55-58, the offset get2Dsymbology uses
     * for stacked long reports. Scan and quiet-zone counts fill 59-71, aperture 72-75 and checksum
     * 76-78.
     */
    void parseLongFormat2DS() {
        int j = 11;

        try {
            properties[tagToIndex("HorzGrowth")] = new Integer(Barcode.readDeviation(raw, 7));
            properties[tagToIndex("VertGrowth")] = new Integer(Barcode.readDeviation(raw, 10));
            properties[tagToIndex("RefDecode")] = digit1 (raw[j++]);
            properties[tagToIndex("DecodeabilityAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("ModulationAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("DefectsAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("EdgeContrastAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("RminRmaxAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("SymbolContrastAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("PCSAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("UnusedErrorCorrection")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("CodewordYield")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("CodewordQuality")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("RWhiteAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("RBlackAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("RatioAvg")] = digit2 (raw[j++], raw[j++]);
            // signed values: sign followed by two digits
            properties[tagToIndex("BarDeviationAvg")] = digit2 (raw[j++], raw[j++], raw[j++]);
            properties[tagToIndex("MinimumBarDevAvg")] = digit2 (raw[j++], raw[j++], raw[j++]);
            properties[tagToIndex("MaximumBarDevAvg")] = digit2 (raw[j++], raw[j++], raw[j++]);
            properties[tagToIndex("QuietZone")] = digit1 (raw[j++]);

            // skip two unused bytes
            j++;
            j++;

            properties[tagToIndex("AbsoluteXDimension")] = digit3 (raw[j++], raw[j++], raw[j++]);
            properties[tagToIndex("OverallSymbolGradeAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("SymbologyAndAddendum")] = digit4 (raw[j++], raw[j++], raw[j++], raw[j++]);
            properties[tagToIndex("GoodScansOnCode")] = digit3 (raw[j++], raw[j++], raw[j++]);
            properties[tagToIndex("TotalScansOnCode")] = digit3 (raw[j++], raw[j++], raw[j++]);
            properties[tagToIndex("GoodQuietZones")] = digit3 (raw[j++], raw[j++], raw[j++]);
            properties[tagToIndex("LeadQzInXs")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("TrailQzInXs")] = digit2 (raw[j++], raw[j++]);

            // Set from j before the last two fields are read, so with j at 72 the cursor becomes
            // 78.
            rawIndex = j + 6;
            properties[tagToIndex("Aperture")] = digit4 (raw[j++], raw[j++], raw[j++], raw[j++]);
            properties[tagToIndex("Checksum")] = digit3 (raw[j++], raw[j++], raw[j++]);
            
            checkISOField(raw, j);
        }
        catch (ArrayIndexOutOfBoundsException aioobe) {
            System.out.println ("parseLongFormat2DS: array out of bounds " + j);
        }
    }
         
    /**
     * Reads the 1D long layout from rawIndex, which the constructor leaves at 10. Signed bar
     * deviations sit at 31-39, X dimension at 43-45 and grade at 46-47. An eight-character self
     * check at 52-59 is kept as text, symbology follows at 60-63, then positions, scan counts,
     * thresholds and the aperture run up to 93.
     */
    void parseLongFormat() {
        int i = 13;
        int j = rawIndex;
        try {
            properties[tagToIndex("RefDecode")] = digit1 (raw[j++]);
            properties[tagToIndex("DecodeabilityAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("ModulationAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("DefectsAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("EdgeContrastAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("RminRmaxAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("SymbolContrastAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("PCSAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("RWhiteAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("RBlackAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("RatioAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("BarDeviationAvg")] = digit2 (raw[j++], raw[j++], raw[j++]);
            properties[tagToIndex("MinimumBarDevAvg")] = digit2 (raw[j++], raw[j++], raw[j++]);
            properties[tagToIndex("MaximumBarDevAvg")] = digit2 (raw[j++], raw[j++], raw[j++]);
            properties[tagToIndex("QuietZone")] = digit1 (raw[j++]);
            properties[tagToIndex("PercentDecodeAverage")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("AbsoluteXDimension")] = digit3 (raw[j++], raw[j++], raw[j++]);
            properties[tagToIndex("OverallSymbolGradeAvg")] = digit2 (raw[j++], raw[j++]);
            properties[tagToIndex("Direction")] = digit1 (raw[j++]);
            properties[tagToIndex("Checksum")] = digit3 (raw[j++], raw[j++], raw[j++]);
            
            // SelfCheck is stored as raw text, not a number. rawString clamps at the end of the
            // array, but if the report stops here the next digit4 read throws and parsing ends at
            // that field.
            properties[tagToIndex("SelfCheck")] = rawString(raw, j, 8); j+=8;
            
            properties[tagToIndex("SymbologyAndAddendum")] = digit4(raw[j++], raw[j++],raw[j++],raw[j++]);
            properties[tagToIndex("HorizontalPosition")] = digit4(raw[j++], raw[j++],raw[j++],raw[j++]);
            properties[tagToIndex("VerticalPosition")] = digit4(raw[j++], raw[j++],raw[j++],raw[j++]);
            properties[tagToIndex("GoodScansOnCode")] = digit3(raw[j++], raw[j++],raw[j++]);
            properties[tagToIndex("TotalScansOnCode")] = digit3(raw[j++], raw[j++],raw[j++]);
            properties[tagToIndex("GoodQuietZones")] = digit3(raw[j++], raw[j++],raw[j++]);
            properties[tagToIndex("LeadQzInXs")] = digit2(raw[j++], raw[j++]);
            properties[tagToIndex("TrailQzInXs")] = digit2(raw[j++], raw[j++]);
            properties[tagToIndex("SyncState")] = digit1(raw[j++]);
            properties[tagToIndex("XUnitsTimes10")] = digit2(raw[j++], raw[j++]);
            properties[tagToIndex("PercentGoodGlobalThresholds")] = digit2(raw[j++], raw[j++]);
            // The aperture ends at offset 93 and leaves j at 94. The cursor set next is therefore
            // 96, the same data offset readDecodedData uses when offset 9 holds 13.
            properties[tagToIndex("Aperture")] = digit4(raw[j++], raw[j++],raw[j++],raw[j++]);
            
            // rawIndex now points at the decoded data
            rawIndex = j+2;
            
            checkISOField(raw, j);
        }
        catch (ArrayIndexOutOfBoundsException aioobe) {
            System.out.println ("parseLongFormat: array out of bounds " + j);
        }
    }

    /*
     * Sets the verification type property; both outcomes of the trailer check set the ISO type.
     */
    void checkISOField(byte[] rawdata, int startIndex) {
        properties[tagToIndex("VerificationType")] = ISO_15415_15416;
        int i;

        // Scans forward for the first space or NUL and backs up one, so i lands on the last byte
        // of the trailing field. If neither byte occurs, i ends at rawdata.length and the test
        // below throws. The calling parser's catch absorbs that exception after VerificationType
        // is already set.
        for (i = startIndex; i < rawdata.length; i++) {
            if ((rawdata[i] == ' ') || (rawdata[i] == '\0')) {
                i--;
                break;
            }
        }
        if ( (rawdata[i] == '\n')  && ((rawdata[i-1] == 'X') || (rawdata[i-1] == 'W'))) {
            properties[tagToIndex("VerificationType")] = ISO_15415_15416;
        }
    }

    /**
     * Pass/fail digit: 'P' or '1' gives TRUE, MISSING_CHAR gives "?", and any other byte, such as
     * 'F' or '0', gives FALSE.
     */
    Object digit1 (byte d1) {
        if (d1 == MISSING_CHAR) {
            return "?";
        }
        if (d1 == 'P' || d1 == '1') {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Signed two-digit field: a sign byte, then two digits read by their low four bits. "+42"
     * gives 42, "-07" gives -7, and "-9A" gives -100 because "9A" stands for 100. Any sign byte
     * other than '-' counts as positive.
     */
    Object digit2 (byte d1, byte d2, byte d3) {
        if (d1 == MISSING_CHAR || d2 == MISSING_CHAR || d3 == MISSING_CHAR) {
            return "?";
        }
        int val;
        if ((d2 == '9') && (d3 == 'A')) {
            val = 100;
        } else {
            val = (d2 & 0xf) * 10 + (d3 & 0xf);
        }
        if (d1 == '-') {
            val = -val;
        }
        return new Integer(val);
    }

    /**
     * Unsigned form of the above: "42" gives 42, and "9A" gives 100, so a value of 100 fits in two
     * characters.
     */
    Object digit2 (byte d1, byte d2) {
        if (d1 == MISSING_CHAR || d2 == MISSING_CHAR) {
            return "?";
        }
        int val;
        if ((d1 == '9') && (d2 == 'A')) {
            val = 100;
        } else {
            val = (d1 & 0xf) * 10 + (d2 & 0xf);
        }
        return new Integer(val);
    }

    /**
     * Three digits read by their low four bits, so "125" gives 125. Non-digit bytes are not
     * rejected; 'A' (0x41) counts as 1.
     */
    Object digit3 (byte d1, byte d2, byte d3) {
        if (d1 == MISSING_CHAR || d2 == MISSING_CHAR || d3 == MISSING_CHAR) {
            return "?";
        }
        int val = (d1 & 0xf ) * 100;
        val += ((d2 & 0xf) * 10);
        val += (d3 & 0xf);
        return new Integer(val);
    }

    /**
     * Four-digit form: "0315" gives 315. The callers store symbology-and-addendum, aperture and
     * positions this way.
     */
    Object digit4 (byte d1, byte d2, byte d3, byte d4) {
        if (d1 == MISSING_CHAR || d2 == MISSING_CHAR || d3 == MISSING_CHAR || d4 == MISSING_CHAR) {
            return "?";
        }
        int val = (d1 & 0xf ) * 1000;
        val += ((d2 & 0xf) * 100);
        val += ((d3 & 0xf) * 10);
        val += (d4 & 0xf);
        return  new Integer(val);
    }

    /**
     * Label layout: a two-hex-character failure code at offsets 0-1, then two decimal characters
     * at 2-3, which are kept as text in DECODED_DATA. The message is built with flags, and that
     * call also sets the static disregard fields.
     */
    void parseLabel() {
        properties[FAILURE_CODE] = new Integer(scanRawInt(2, 16));
        properties[DECODED_DATA] = Integer.toString(scanRawInt(2, 10));
        properties[FAILURE_MESSAGE] = getLabelFailureText(getIntProperty(FAILURE_CODE), true);
    }

    /**
     * Extended label layout, read by cursor: version 0-1, failure code 2-3, barcode count 4-5, a
     * four-character job ID 6-9 that is later replaced, and pages completed 10-13. Two bytes are
     * skipped, then an eight-character hex job ID is read at 16-23.
     */
    void parseAdvancedLabel() {
        scanRawInt (2, 16); // version, not used
        properties[FAILURE_CODE] = new Integer(scanRawInt(2, 16));
        int totalBarcodeCount = scanRawInt(2, 10);
        properties[DECODED_DATA] = Integer.toString(totalBarcodeCount);
        properties[JOB_ID] = Integer.toString(scanRawInt (4, 16));
        properties[PAGES_COMPLETED] = Integer.toString(scanRawInt (4, 10));
        // Read before modifyBarcodeCount rewrites COUNT, so it holds the caller's count. For COUNT
        // "12.3" and a report count of 5, actualCount is 3, COUNT becomes "12.5" and the message
        // reads "Fail (Label) : 2/5 Unscannable".
        int actualCount = getLabelCount((String) properties[COUNT]);
        
        // When the counts differ, getLabelFailureText is not called, so the disregard flags are
        // not updated from this report.
        if (modifyBarcodeCount (totalBarcodeCount) == true) {
            properties[FAILURE_MESSAGE] = Barcode.setMissingFailureText (totalBarcodeCount, actualCount);
        } else {
            properties[FAILURE_MESSAGE] = Barcode.getLabelFailureText(getIntProperty(FAILURE_CODE), true);
        }
        rawIndex += 2;
        properties[JOB_ID] = Integer.toString(scanRawInt (8, 16));
        // INVALID_INT printed in decimal is "131072". A job ID that failed to read is shown as
        // "65535" instead.
        if (Integer.parseInt((String)properties[JOB_ID]) == INVALID_INT) {
            properties[JOB_ID] = "65535";
        }
    }

    /**
     * Compares the number after the first '.' in COUNT with the report's count. On a mismatch it
     * rewrites COUNT and keeps the prefix. A COUNT with no '.' or a non-numeric suffix is left
     * alone and counts as no mismatch.
     */
    boolean modifyBarcodeCount(int totalBarcodes) {
        boolean isMissingBarcodes = false;
        try {
            String strCount = (String) properties[COUNT];
            String [] labelStr = strCount.split("\\.");
            int labelCount = Integer.parseInt(labelStr[1]);

            if (labelCount != totalBarcodes) {
                isMissingBarcodes = true;
                String newStr = labelStr[0] + "." + totalBarcodes;
                properties[COUNT] = newStr;
            }
        } catch (NumberFormatException e) {
            System.out.println ("modifyBarcodeCount: " + e.toString());
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println ("modifyBarcodeCount: " + e.toString());
        }
        return isMissingBarcodes;
    }

    /**
     * Uses the same split as modifyBarcodeCount. Any failure, including a null count, yields -1.
     */
    int getLabelCount (String count) {
        int value = -1;
        try {
            String [] strSplt = count.split("\\.");
            value = Integer.parseInt(strSplt [1]);
        }
        catch (Exception e) {
            System.out.println ("getLabelCount: " + e.toString());
        }
        return value;
    }
    
    /**
     * Reads two hex characters at offset, so "05" gives 5. A non-hex pair gives 0, which
     * isLabelFailure reads as a pass.
     */
    static int readLabelFailureCode (byte[] buf, int offset) {
        int val = 0;
        try {
            val = Integer.parseInt(new String(buf, offset, 2), 16);
        }
        catch (NumberFormatException nfe) {
            val = 0;
        }
        return val;
    }
    
    /**
     * Version 1 telemetry, read by cursor in the order of the RFID_*_INDEX constants. The fields
     * are version 0-1, sequence 2-5, result 6-9, retry 10-11, error count 12-13, failed and
     * written tag counts 14-29, type 30-33 and data length 34-37, with data from 38.
     */
    void parseRfid() {
        rawIndex = 0;
        int version = scanRawInt (RFID_TELEM_VERSION_LENGTH, 16);
        // Any other version stops parsing with the telemetry-version code and message, and every
        // RFID slot stays null.
        if (version != 1)  {
            properties[Barcode.FAILURE_CODE] = new Integer(RFID_TELEM_VERSION);
            properties[Barcode.FAILURE_MESSAGE] = "Telemetry Version";
            return;
        }

        rfidProperties[Barcode.tagToRfidProperties("RfidSequenceNumber")] = new Integer(scanRawInt(RFID_SEQUENCE_LENGTH, 16));

        int result = scanRawInt(RFID_RESULT_LENGTH, 16);
        properties[Barcode.FAILURE_CODE] = new Integer(result);
        properties[Barcode.FAILURE_MESSAGE] = Barcode.getRfidFailureText(getIntProperty(Barcode.FAILURE_CODE));

        rfidProperties[Barcode.tagToRfidProperties("RfidRetryNumber")] = new Integer (scanRawInt(RFID_RETRY_LENGTH, 16));
        rfidProperties[Barcode.tagToRfidProperties("RfidErrorCount")] = new Integer (scanRawInt(RFID_ERRORCOUNT_LENGTH, 16));
        rfidProperties[Barcode.tagToRfidProperties("RfidFailedTagCount")] = new Integer (scanRawInt(RFID_FAILED_TAG_COUNT_LENGTH, 16));
        rfidProperties[Barcode.tagToRfidProperties("RfidTagWriteCnt")] = new Integer (scanRawInt(RFID_TOTAL_TAG_COUNT_LENGTH, 16));

        // tag type field, skipped
        scanRawInt (RFID_TYPE_LENGTH, 16);

        int datalen = scanRawInt(RFID_DATALEN_LENGTH, 16); // in bytes
        rfidProperties[Barcode.tagToRfidProperties("RfidDataLength")] = new Integer (datalen);

        // The data is hex text, two characters per byte, so a data length of 12 takes 24
        // characters. rawString trims the request to what the array holds.
        rfidProperties[Barcode.tagToRfidProperties("RfidRawData")] = rawString (raw, rawIndex, datalen * 2);
        // Tag Failure follows bit 0x0001 of the raw result, not the arbitrated message.
        rfidProperties[Barcode.tagToRfidProperties("RfidTagFailure")] = ((result & RFID_TAG_ERROR) > 0) ? Boolean.TRUE : Boolean.FALSE;

        properties[Barcode.DECODED_DATA] = rfidProperties[Barcode.tagToRfidProperties("RfidRawData")];
    }

    /**
     * Versions 2 and 3 share one layout, read in the order of the EPC_* index constants. After the
     * result at 6-9 come operation type 10-11, retry 12-13, error count 14-15, a reserved field
     * 16-19 and tag counts 20-35. Field type 36-39, chain position 40-41, total length 42-45 and
     * length in message 46-49 follow, with data from 50.
     */
    void parseExtendedRfid(String rfidTagName) {

        rawIndex = 0;

        int version = scanRawInt (EPC_TELEM_VERSION_LENGTH, 16);
        if (version != 2 && version != 3) {
            properties[Barcode.FAILURE_CODE] = new Integer(RFID_TELEM_VERSION);
            properties[Barcode.FAILURE_MESSAGE] = "Telemetry Version";
            return;
        }

        rfidProperties[Barcode.tagToRfidProperties("RfidSequenceNumber")] = new Integer(scanRawInt(EPC_SEQUENCE_LENGTH, 16));

        int result = scanRawInt(EPC_RESULT_LENGTH, 16);
        properties[Barcode.FAILURE_CODE] = new Integer(result);
        properties[Barcode.FAILURE_MESSAGE] = Barcode.getRfidFailureText(getIntProperty(Barcode.FAILURE_CODE));

        int opType = scanRawInt (EPC_OP_TYPE_LENGTH, 16);
        rfidProperties[Barcode.tagToRfidProperties("RfidOpType")] = getOpTypeText(opType);

        rfidProperties[Barcode.tagToRfidProperties("RfidRetryNumber")] = new Integer (scanRawInt(EPC_RETRY_LENGTH, 16));

        rfidProperties[Barcode.tagToRfidProperties("RfidErrorCount")] = new Integer (scanRawInt(EPC_ERRORCOUNT_LENGTH, 16));

        // reserved tag type field, skipped
        scanRawInt (EPC_TAG_TYPE_LENGTH, 16);

        rfidProperties[Barcode.tagToRfidProperties("RfidFailedTagCount")] = new Integer (scanRawInt(EPC_FAILED_TAG_COUNT_LENGTH, 16));
        rfidProperties[Barcode.tagToRfidProperties("RfidTagWriteCnt")] = new Integer (scanRawInt(EPC_TOTAL_TAG_COUNT_LENGTH, 16));
        rfidProperties[Barcode.tagToRfidProperties("RfidFieldType")] = scanRawStr(EPC_FIELD_TYPE_LENGTH);
        rfidProperties[Barcode.tagToRfidProperties("RfidPosInChain")] = scanRawStr(EPC_POS_IN_CHAIN_LENGTH);

        int totalLen = scanRawInt (EPC_TOTAL_LENGTH, 16);
        rfidProperties[Barcode.tagToRfidProperties("RfidTotalLength")] = new Integer (totalLen);

        int datalen = scanRawInt(EPC_LENGTH_IN_MSG_LENGTH, 16); // in bytes
        rfidProperties[Barcode.tagToRfidProperties("RfidDataLength")] = new Integer (datalen);

        // For a read whose message is "Tag Failure", no data is kept. The message text is compared
        // because it already reflects failure priority.
        if (opType == 0 && ((String)properties[Barcode.FAILURE_MESSAGE]).equals("Tag Failure")) {
            rfidProperties[Barcode.tagToRfidProperties("RfidRawData")] = "";
        } else {
            // Uses the larger of the two lengths: a total of 16 with 8 in this message reads 32
            // hex characters, trimmed by rawString when the array is shorter.
            if (datalen < totalLen) {
                rfidProperties[Barcode.tagToRfidProperties("RfidRawData")] = rawString (raw, rawIndex, totalLen * 2);
            } else {
                 rfidProperties[Barcode.tagToRfidProperties("RfidRawData")] = rawString (raw, rawIndex, datalen * 2);
            }
        }

        rfidProperties[Barcode.tagToRfidProperties("RfidTagFailure")] = ((result & RFID_TAG_ERROR) > 0) ? Boolean.TRUE : Boolean.FALSE;
        properties[Barcode.DECODED_DATA] = rfidProperties[Barcode.tagToRfidProperties("RfidRawData")];
    }

    /**
     * Version 4 adds a two-character start block at 42-43. This moves total length to 44-47,
     * length in message to 48-51 and data to 52; the earlier fields match the extended layout.
     */
    void parseRFIDVersion4 () {

        rawIndex = 0;

        int version = scanRawInt (EPC_TELEM_VERSION_LENGTH, 16);
        if (version != 4)  {
            properties[Barcode.FAILURE_CODE] = new Integer(RFID_TELEM_VERSION);
            properties[Barcode.FAILURE_MESSAGE] = "Telemetry Version";
            return;
        }

        rfidProperties[Barcode.tagToRfidProperties("RfidSequenceNumber")] = new Integer(scanRawInt(EPC_SEQUENCE_LENGTH, 16));

        int result = scanRawInt(EPC_RESULT_LENGTH, 16);
        properties[Barcode.FAILURE_CODE] = new Integer(result);
        properties[Barcode.FAILURE_MESSAGE] = Barcode.getRfidFailureText(getIntProperty(Barcode.FAILURE_CODE));

        int opType = scanRawInt (EPC_OP_TYPE_LENGTH, 16);
        rfidProperties[Barcode.tagToRfidProperties("RfidOpType")] = getOpTypeText(opType);

        rfidProperties[Barcode.tagToRfidProperties("RfidRetryNumber")] = new Integer (scanRawInt(EPC_RETRY_LENGTH, 16));
        rfidProperties[Barcode.tagToRfidProperties("RfidErrorCount")] = new Integer (scanRawInt(EPC_ERRORCOUNT_LENGTH, 16));

        // reserved tag type field, skipped
        scanRawInt (EPC_TAG_TYPE_LENGTH, 16);

        rfidProperties[Barcode.tagToRfidProperties("RfidFailedTagCount")] = new Integer (scanRawInt(EPC_FAILED_TAG_COUNT_LENGTH, 16));
        rfidProperties[Barcode.tagToRfidProperties("RfidTagWriteCnt")] = new Integer (scanRawInt(EPC_TOTAL_TAG_COUNT_LENGTH, 16));
        rfidProperties[Barcode.tagToRfidProperties("RfidFieldType")] = scanRawStr(EPC_FIELD_TYPE_LENGTH);
        rfidProperties[Barcode.tagToRfidProperties("RfidPosInChain")] = scanRawStr(EPC_POS_IN_CHAIN_LENGTH);

        rfidProperties[Barcode.tagToRfidProperties("RfidStartBlock")] = new Integer(scanRawInt(EPC_START_BLOCK_LENGTH_V4, 16));

       int totalLen = scanRawInt (EPC_TOTAL_LEN, 16);
        rfidProperties[Barcode.tagToRfidProperties("RfidTotalLength")] = new Integer (totalLen);

        int datalen = scanRawInt(EPC_LEN_IN_MSG_LENGTH, 16); // in bytes
        rfidProperties[Barcode.tagToRfidProperties("RfidDataLength")] = new Integer (datalen);

        if (opType == 0 && ((String) properties[Barcode.FAILURE_MESSAGE]).equals ("Tag Failure")) {
            rfidProperties[Barcode.tagToRfidProperties("RfidRawData")] = "";
        } else {
            if (datalen < totalLen) {
                rfidProperties[Barcode.tagToRfidProperties("RfidRawData")] = rawString (raw, rawIndex, totalLen * 2);
            } else {
                 rfidProperties[Barcode.tagToRfidProperties("RfidRawData")] = rawString (raw, rawIndex, datalen * 2);
            }
        }

        rfidProperties[Barcode.tagToRfidProperties("RfidTagFailure")] = ((result & RFID_TAG_ERROR) > 0) ? Boolean.TRUE : Boolean.FALSE;
        properties[Barcode.DECODED_DATA] = rfidProperties[Barcode.tagToRfidProperties("RfidRawData")];

    }

    /**
     * Version 5 widens the start block to four characters at 42-45. Total length therefore moves
     * to 46-49, length in message to 50-53 and data to 54.
     */
    void parseRFIDVersion5 () { 

        rawIndex = 0;

        int version = scanRawInt (EPC_TELEM_VERSION_LENGTH, 16);
        if (version != 5)  {
            properties[Barcode.FAILURE_CODE] = new Integer(RFID_TELEM_VERSION);
            properties[Barcode.FAILURE_MESSAGE] = "Telemetry Version";
            return;
        }

        rfidProperties[Barcode.tagToRfidProperties("RfidSequenceNumber")] = new Integer(scanRawInt(EPC_SEQUENCE_LENGTH, 16));

        int result = scanRawInt(EPC_RESULT_LENGTH, 16);
        properties[Barcode.FAILURE_CODE] = new Integer(result);
        properties[Barcode.FAILURE_MESSAGE] = Barcode.getRfidFailureText(getIntProperty(Barcode.FAILURE_CODE));

        int opType = scanRawInt (EPC_OP_TYPE_LENGTH, 16);
        rfidProperties[Barcode.tagToRfidProperties("RfidOpType")] = getOpTypeText(opType);

        rfidProperties[Barcode.tagToRfidProperties("RfidRetryNumber")] = new Integer (scanRawInt(EPC_RETRY_LENGTH, 16));
        rfidProperties[Barcode.tagToRfidProperties("RfidErrorCount")] = new Integer (scanRawInt(EPC_ERRORCOUNT_LENGTH, 16));
        
        // reserved tag type field, skipped
        scanRawInt (EPC_TAG_TYPE_LENGTH, 16);

        rfidProperties[Barcode.tagToRfidProperties("RfidFailedTagCount")] = new Integer (scanRawInt(EPC_FAILED_TAG_COUNT_LENGTH, 16));
        rfidProperties[Barcode.tagToRfidProperties("RfidTagWriteCnt")] = new Integer (scanRawInt(EPC_TOTAL_TAG_COUNT_LENGTH, 16));
        rfidProperties[Barcode.tagToRfidProperties("RfidFieldType")] = scanRawStr(EPC_FIELD_TYPE_LENGTH);
        rfidProperties[Barcode.tagToRfidProperties("RfidPosInChain")] = scanRawStr(EPC_POS_IN_CHAIN_LENGTH);

        rfidProperties[Barcode.tagToRfidProperties("RfidStartBlock")] = new Integer(scanRawInt(EPC_START_BLOCK_LENGTH_V5, 16));

       int totalLen = scanRawInt (EPC_TOTAL_LEN, 16);
        rfidProperties[Barcode.tagToRfidProperties("RfidTotalLength")] = new Integer (totalLen);

        int datalen = scanRawInt(EPC_LEN_IN_MSG_LENGTH, 16); // in bytes
        rfidProperties[Barcode.tagToRfidProperties("RfidDataLength")] = new Integer (datalen);

        if (opType == 0 && ((String) properties[Barcode.FAILURE_MESSAGE]).equals ("Tag Failure")) {
            rfidProperties[Barcode.tagToRfidProperties("RfidRawData")] = "";
        } else {
            if (datalen < totalLen) {
                rfidProperties[Barcode.tagToRfidProperties("RfidRawData")] = rawString (raw, rawIndex, totalLen * 2);
            } else {
                 rfidProperties[Barcode.tagToRfidProperties("RfidRawData")] = rawString (raw, rawIndex, datalen * 2);
            }
        }
        rfidProperties[Barcode.tagToRfidProperties("RfidTagFailure")] = ((result & RFID_TAG_ERROR) > 0) ? Boolean.TRUE : Boolean.FALSE;
        
        properties[Barcode.DECODED_DATA] = rfidProperties[Barcode.tagToRfidProperties("RfidRawData")];
    }

    /**
     * Maps the two-character chain code: "10" starts a chain, "00" is a middle link and "01" ends
     * it. Anything else, "11" included, is a complete chain.
     */
    public int getChainPosition(String chainNum) {
        int chainPosition = 0;

        if (chainNum.equals("00")) {
            chainPosition = Barcode.MIDDLE_OF_CHAIN;

        } else if (chainNum.equals("01")) {
            chainPosition = Barcode.END_OF_CHAIN;

        } else if (chainNum.equals("10")) {
            chainPosition = Barcode.START_OF_CHAIN;

        } else {
            chainPosition = Barcode.COMPLETE_CHAIN;
        }
        return chainPosition;
    }

    /**
     * Converts a value on the same scale as OVERALL_GRADE to a letter, using thresholds of 35, 25,
     * 15 and 5. 34 gives "B", and 4 gives "F".
     */
    String getGrade (int value) {
        String letterGrade = "U";
        letterGrade = "F";
        if (value >= 35) {
            letterGrade = "A";
        } else if (value >= 25) {
            letterGrade = "B";
        } else if (value >= 15) {
            letterGrade = "C";
        } else if (value >= 5) {
            letterGrade = "D";
        }
        return letterGrade;
    }

    /**
     * Grades from OVERALL_GRADE whatever the format and refreshes FAILURE_MESSAGE through
     * getFailure. The failure code and flag slots are left as the one-argument overload set them.
     */
    void updateFailureParameters (int failure, int type) {
        String letterGrade = "U";

        int overallGrade = getIntProperty(OVERALL_GRADE);
        letterGrade = "F";
        if (overallGrade >= 35) {
            letterGrade = "A";
        } else if (overallGrade >= 25) {
            letterGrade = "B";
        } else if (overallGrade >= 15) {
            letterGrade = "C";
        } else if (overallGrade >= 5) {
            letterGrade = "D";
        }
        properties[Barcode.LETTER_GRADE] = letterGrade;
        properties[Barcode.FAILURE_MESSAGE] = getFailure();
    }

    /**
     * Stores the code, then spreads its low 14 bits over Boolean slots starting at FIRST_FLAG
     * (47). Bit 0 lands in PDF417GapFailure and bit 13 in MinimumEdgeContrastFailure, so a code of
     * 0x0030 sets QuietZoneFailure and SymbolContrastFailure. The two disregard slots follow at 61
     * and 62.
     */
    void updateFailureParameters (int failure) {
        String letterGrade = "U";
        int firstFlag = FIRST_FLAG;

        properties[FAILURE_CODE] = new Integer(failure);
        for (int i = 0; i < BARCODE_FAILURE_FLAGS; i++) {
            properties[firstFlag++] = (failure & 1) == 1 ? Boolean.TRUE : Boolean.FALSE;
            failure >>= 1;
        }

        // With 71 slots and firstFlag now at 61, the check passes, and both disregard slots are
        // written from the static flags.
        if (firstFlag + 1 < properties.length) {
            properties[firstFlag++] = disregard_quiet_zone_failures ? Boolean.TRUE : Boolean.FALSE;
            properties[firstFlag] = disregard_constrast_failures ? Boolean.TRUE : Boolean.FALSE;
        }

        // Only long formats get an A-F grade from OVERALL_GRADE here; every other format keeps
        // "U".
        if ( getIntProperty(FORMAT) == BARCODE_LONG || getIntProperty(FORMAT) == BARCODE_LONG_2DM || getIntProperty(FORMAT) == BARCODE_LONG_2DS) {
            int overallGrade = getIntProperty(OVERALL_GRADE);
            letterGrade = "F";
            if (overallGrade >= 35) {
                letterGrade = "A";
            } else if (overallGrade >= 25) {
                letterGrade = "B";
            } else if (overallGrade >= 15) {
                letterGrade = "C";
            } else if (overallGrade >= 5) {
                letterGrade = "D";
            }
        }
        properties[Barcode.LETTER_GRADE] = letterGrade;
        properties[Barcode.FAILURE_MESSAGE] = getFailure();
    }

    void parseRawError() {
    }

    /**
     * Printable bytes are copied as they are, and the rest become "<hh>". `256 + (raw[i] & 0xff)` keeps
     * three hex digits for any byte: -1 gives "1ff" and shows as <ff>, 10 gives "10a" and shows as
     * <0a>. The 4x buffer covers the case where every byte is escaped.
     */
    String rawToString() {
        byte[] raw1 = new byte[rawLength*4];
        int raw1Index = 0;

        for (int i = 0; i < rawLength; i++) {
            if (raw[i] >= 32 && raw[i] <= 126) {
                raw1[raw1Index++] = raw[i];
            } else {
                String str = Integer.toHexString (256 + (raw[i] & 0xff));
                raw1[raw1Index++] = '<';
                raw1[raw1Index++] = (byte)str.charAt(1);
                raw1[raw1Index++] = (byte)str.charAt(2);
                raw1[raw1Index++] = '>';
            }
        }

        return new String (raw1, 0, raw1Index);
    }

    class Code128ChecksumException extends Exception {
        String text;
    };

    /**
     * Turns a string of two-character symbol values into text, one value per pair, through
     * convertBarcodeData. It is synchronized because the Code 128 state it resets and advances is
     * static.
     */
    static synchronized String parseBarcodeData (byte[] bytes, int decodeddatalen, int symbology) {
        String str = "";
        String symbolText;
        String appstr = "";

        Barcode.resetBarcodeDataConverter();
        int radix = 16;

        // Symbology 0 means unknown, and no mapping exists for it.
        if (symbology == 0) {
            return "?";
        }

        // UPC-E variants override the caller's length with a fixed count of decimal pairs: 8, 10
        // or 13.
        if (symbology == 14) { // UPC-E
            decodeddatalen = 8;
            radix = 10;
        }

        if (symbology == 18) { // UPC-E +2
            decodeddatalen = 10;
            radix = 10;
        }

        if (symbology == 22) { // UPC-E +5
           decodeddatalen = 13;
           radix = 10;
        }

        for (int i = 0; i < decodeddatalen; i++) {
            symbolText = null;
            try {
                // Pair i sits at bytes 2i and 2i+1, so "6A" in radix 16 is 106. A pair that is not
                // valid in the radix becomes "?".
                symbolText = Barcode.convertBarcodeData (Integer.parseInt(new String(bytes, i * 2, 2), radix), symbology);
            } catch (NumberFormatException nfe) {
                symbolText = "?";
            } catch (StringIndexOutOfBoundsException sioobe) {
                symbolText = "?";
            }

            // A null marks the Code 128 stop value: the text appended for the previous pair is
            // removed before "[Stop]" is added. With removal off, the pairs "68 21 22 6A" yield
            // "[Start B]A[Stop]", dropping the 'B' that came from 0x22.
            if (symbolText == null) {
                str = str.substring(0, str.length() - appstr.length());
                symbolText = STOP;
            }

            // With the removal preference on, start, stop, shift, function and code-switch markers
            // are replaced by "", and so is any symbol that set isDynamicHeader. The flag is then
            // cleared, so only that one symbol is dropped.
            if (ProductFrame.getPreferences().isRemoveHF && (symbolText.equals ("[ST]") || symbolText.equals ("[S1]") ||
            		symbolText.equals ("[S2]") || symbolText.equals ("[S3]") || symbolText.equals ("[S4]") || symbolText.equals (Barcode.S_START) ||
            		symbolText.equals (Barcode.STOP) || symbolText.equals (Barcode.A_START) || symbolText.equals (Barcode.B_START) ||
            		symbolText.equals (Barcode.C_START) || symbolText.equals (Barcode.F3_STRING) || symbolText.equals (Barcode.F2_STRING) ||
            		symbolText.equals (Barcode.SHIFT_STRING) || symbolText.equals (Barcode.CODE_A_STRING) || symbolText.equals (Barcode.CODE_B_STRING) ||
            		symbolText.equals (Barcode.FNC1_STRING) || symbolText.equals (Barcode.DEL_STRING) || symbolText.equals (Barcode.CODE_C_STRING) ||
            		symbolText.equals (Barcode.F4_STRING) || symbolText.equals (Barcode.F1_STRING) || isDynamicHeader)) {
            	System.out.println ("Remove Header/Footer: " + symbolText);
            	symbolText = "";
            	isDynamicHeader = false;
            }

            // appstr keeps this pair's text so that a following stop value can remove it.
            appstr = symbolText;
            str += appstr;
        }

        return str;
    }

    /**
     * Restores Code 128 set A with no pending shift before each decode.
     */
    static void resetBarcodeDataConverter() {
        Barcode.codeset = 0;
        Barcode.codeshift = false;
    }

    static int codeset = 0;
    static boolean codeshift = false;

    /**
     * Maps one symbol value to text for the given symbology code. Values that break out of the
     * switch, such as Interleaved 2 of 5 or unmatched Code 39/93 values, reach the final line and
     * become two decimal digits; 7 becomes "07".
     */
    static String convertBarcodeData (int val, int symbology) {
        switch (symbology) {

            case 2:  // Interleaved 2 of 5
                break;

            case 3:  // 128
                String str = "";

                switch (val) {
                    // The start values select the code set: 103 gives set A (0), 104 set B (1) and
                    // 105 set C (2), and each clears any pending shift.
                    case 103:
                        Barcode.codeset = 0;
                        Barcode.codeshift = false;
                        return A_START;

                    case 104:
                        Barcode.codeset = 1;
                        Barcode.codeshift = false;
                        return B_START;

                    case 105:
                        Barcode.codeset = 2;
                        Barcode.codeshift = false;
                        return C_START;

                    case 106:
                        // stop character
                        return null;

                    default:
                        // Set A: values below 64 map to the character val+32, so 33 gives 'A'.
                        // Values of 64 and above print as "[Cnn]" with nn = val-64 (65 gives
                        // "[C01]") and mark a dynamic header.
                        if (Barcode.codeset == 0 || (Barcode.codeshift && Barcode.codeset == 1)) {
                            switch (val) {
                                case 96:
                                    str = F3_STRING;
                                    break;

                                case 97:
                                    str = F2_STRING;
                                    break;

                                case 98:
                                    str = SHIFT_STRING;
                                    break;

                                case 99:
                                    str = CODE_C_STRING;
                                    break;

                                case 100:
                                    str = CODE_B_STRING;
                                    break;

                                case 101:
                                    str = F4_STRING;
                                    break;

                                case 102:
                                    str = F1_STRING;
                                    break;

                                default:
                                    if (val < 64) {
                                        str = (char) (val + 32) + "";
                                    } else {
                                    	isDynamicHeader = true;
                                        str = "[C" + Integer.toString(val - 64 + 100).substring(1, 3) + "]";
                                    }
                            } // switch
                        }

                        // Set B: values map to val+32, so 65 gives 'a' and 0 gives a space. Values
                        // 95-102 are the exception and become control markers.
                        if (Barcode.codeset == 1 || (Barcode.codeshift && Barcode.codeset == 0)) {
                            switch (val) {
                                case 95:
                                    str = DEL_STRING;
                                    break;

                                case 96:
                                    str = F3_STRING;
                                    break;

                                case 97:
                                    str = F2_STRING;
                                    break;

                                case 98:
                                    str = SHIFT_STRING;
                                    break;

                                case 99:
                                    str = CODE_C_STRING;
                                    break;

                                case 100:
                                    str = F4_STRING;
                                    break;

                                case 101:
                                    str = CODE_A_STRING;
                                    break;

                                case 102:
                                    str = F1_STRING;
                                    break;

                                default:
                                    str = (char) (val + 32) + "";
                            } // switch
                        }

                        // Set C: each value is a digit pair, so 7 gives "07" and 42 gives "42".
                        // Values 100-102 are the exception.
                        if (Barcode.codeset == 2) {
                            switch (val) {
                                case 100:
                                    str = CODE_B_STRING;
                                    break;

                                case 101:
                                    str = CODE_A_STRING;
                                    break;

                                case 102:
                                    str = FNC1_STRING;
                                    break;

                                default:
                                    str = Integer.toString(val + 100).substring(1, 3);
                            }
                        }

                        // A shift applies to one symbol only: it is cleared after each value and
                        // set again only when this value was Shift. Code switches change codeset
                        // for every following value.
                        Barcode.codeshift = false;
                        if (str.equals(SHIFT_STRING)) {
                            Barcode.codeshift = true;
                        }
                        if (str.equals(CODE_A_STRING)) {
                            Barcode.codeset = 0;
                        }
                        if (str.equals(CODE_B_STRING)) {
                            Barcode.codeset = 1;
                        }
                        if (str.equals(CODE_C_STRING)) {
                            Barcode.codeset = 2;
                        }

                        return str;
                } // switch

            case 4:  // 93
            case 5:  // 39
                // Code 93 and 39 values: 0-9 are digits, 10-35 are letters (12 gives 'C'), 36-42
                // are punctuation and 43-48 are special markers. Value 43 prints "[ST]" for Code
                // 39 and "[S1]" for Code 93.
                if (val < 10) {
                    return (char) (val + 48) + "";
                } else if (val < 36) {
                    return (char) (val - 10 + 65) + "";
                } else {
                    switch (val) {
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
                        	if (symbology == 5)
                        		return "[ST]"; 
                        	else
                        		return "[S1]";

                        case 44:
                            return "[S2]";

                        case 45:
                            return "[S3]";

                        case 46:
                            return "[S4]";

                        case 47:
                            return S_START;

                        case 48:
                            return STOP;
                    }
                }
                break;

            case 6: // codabar
                // Codabar: 0-9 are digits, 10-15 punctuation, and 16 and up are letters counted
                // from 'A', so 17 gives 'B'.
                switch (val) {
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
                        if (val >= 16) {
                            return (char) (val - 16 + 65) + "";
                        } else {
                            return (char) (val + 48) + "";
                        }
                }

            case 11:  // UPC A
            case 12:  // EAN 13
            case 13:  // EAN 8
            case 14:  // UPC-E
            case 15:  // UPC-A+2
            case 16:  // EAN-13+2
            case 17:  // EAN-8+2
            case 18:  // UPC E +2
            case 19:  // UPC-A+5
            case 20:  // EAN-13+5
            case 21:  // EAN-8+5
            case 22:  // UPC E +5
                // UPC and EAN symbols keep only the last decimal digit of the value, so 23 gives
                // '3'.
                return (char) ((val % 10) + 48) + "";
            case 30:   // PDF 417 [Limited]
                // PDF 417 Limited values are taken directly as character codes, so 65 gives "A".
                return (char) val + "";

            default:
                // Other symbologies print the value as uppercase hex, so 255 gives "FF".
                return Integer.toHexString (val).toUpperCase();
        }

        return (char) ((val / 10) + 48) + "" + (char) ((val % 10) + 48);
    }

    /**
     * Parses a fixed-width ASCII number. Any MISSING_CHAR in the field gives INVALID_INT. A
     * leading '+' is dropped, then a leading '-' is dropped and negates the result, leading zeros
     * are stripped down to one character, and "9A" in radix 10 means 100. "-07" in radix 10 gives
     * -7, and "00FF" in radix 16 gives 255. Parse or bounds failures also give INVALID_INT.
     */
    static int scanRawInt (byte[] buf, int offset, int len, int radix) {
        boolean neg = false;
        int origLen = len;
        int val = 0;

        try {
            for (int i = 0; i < len; i++) {
                if (buf[offset + i] == MISSING_CHAR) {
                    return INVALID_INT;
                }
            }

            if (buf[offset] == '+') {
                offset++;
                len--;
            }

            if (buf[offset] == '-') {
                neg = true;
                offset++;
                len--;
            }

            while (buf[offset] == '0' && len > 1) {
                offset++;
                len--;
            }

            if (radix == 10 && buf[offset] == '9' && buf[offset + 1] == 'A') {
                val = 100;

                if (neg == true) {
                    val = -val;
                }
            } else {
                val = Integer.parseInt(new String(buf, offset, len), radix);

                if (neg == true) {
                    val = -val;
                }
            }
            offset += origLen;
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            val = INVALID_INT;
        } catch (NumberFormatException nfe) {
            val = INVALID_INT;
        } catch (StringIndexOutOfBoundsException sioobe) {
            val = INVALID_INT;
        }

        return val;
    }
    
    /**
     * Text counterpart of scanRawInt, with the same sign and leading-zero stripping. The sign is
     * discarded and the rest returned as text: "0010" gives "10" and "00" gives "0". A missing
     * character or a bounds failure gives "".
     */
    static String scanRawString (byte[] buf, int offset, int len) {
        String val = "";
        
        try {
            for (int i = 0; i < len; i++) {
                if (buf[offset + i] == MISSING_CHAR) {
                    return val;
                }
            }
            
            if (buf[offset] == '+') {
                offset++;
                len--;
            }
            
            if (buf[offset] == '-') {
                offset++;
                len--;
            }
            
            while (buf[offset] == '0' && len > 1) {
                offset++;
                len--;
            }
            val = new String(buf, offset, len);
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            val = "";
        } catch (NumberFormatException nfe) {
            val = "";
        } catch (StringIndexOutOfBoundsException sioobe) {
            val = "";
        }
        
        return val;
    }

    /**
     * Cursor form. It advances rawIndex by len even when the value fails to parse, so the
     * following fields stay at their fixed offsets.
     */
    int scanRawInt (int len, int radix) {
        int val = scanRawInt(raw, rawIndex, len, radix);
        rawIndex += len;
        return val;
    }
    
    /**
     * Reads len bytes as text without stripping zeros, and advances the cursor by len.
     */
    String scanRawStr (int len) {
        String val = rawString (raw, rawIndex, len);
        rawIndex +=len;
        return val;
    }

    /**
     * Returns up to len bytes from offset as text, clamped to the array. With 40 bytes, offset 38
     * and len 24, it returns 2 characters. An offset past the end or a negative len gives "".
     */
    private static String rawString (byte[] buf, int offset, int len) {
        if (offset < 0 || offset > buf.length) {
            return "";
        }
        return new String (buf, offset, Math.max(0, Math.min(len, buf.length - offset)));
    }

    // ----------------------------------------------------------------
    // Label Methods
    // ----------------------------------------------------------------
    static boolean isLabelFailure(int labelFailureCode) {
        // Bit 0x01 of the label code marks failure; the disregard bits 0x02 and 0x04 do not.
        return ((labelFailureCode & LBL_FAILURE) != 0);
    }

    /**
     * A totalCount of 5 and an actualCount of 3 give "Fail (Label) : 2/5 Unscannable".
     */
    public static String setMissingFailureText (int totalCount, int actualCount) {
        String str = "Fail (Label) : ";
        str += (totalCount-actualCount) + "/" + totalCount + " Unscannable";
        return str;
    }

    /**
     * Besides building text, sets the static disregard flags for whichever bits are present, even
     * when withFlags is false. Code 0x07 gives "Fail (Label) : Quiet Zone and Symbol Contrast
     * Disabled" and sets both flags.
     */
    public static String getLabelFailureText (int labelFailureCode, boolean withFlags) {
        String str = "Pass (Label)";

        if (isLabelFailure(labelFailureCode)) {
            str = "Fail (Label)";
        }

        // Both bits together (0x06) are tested first, because each single-bit test would also
        // match a code that has both.
        if ((labelFailureCode & (LBL_DISREGARD_QZ_FAILURES + LBL_DISREGARD_CONTRAST_FAILURES)) == (LBL_DISREGARD_QZ_FAILURES + LBL_DISREGARD_CONTRAST_FAILURES)) {
            if (withFlags == true) {
                str += " : Quiet Zone and Symbol Contrast Disabled";
            }
            disregard_quiet_zone_failures = true;
            disregard_constrast_failures = true;
        } else if ((labelFailureCode & LBL_DISREGARD_QZ_FAILURES) == LBL_DISREGARD_QZ_FAILURES) {
            if (withFlags == true) {
                str += " : Quiet Zone Disabled";
            }
            disregard_quiet_zone_failures = true;
        } else if ((labelFailureCode & LBL_DISREGARD_CONTRAST_FAILURES) == LBL_DISREGARD_CONTRAST_FAILURES) {
            if (withFlags == true) {
                str += " : Symbol Contrast Disabled";
            }
            disregard_constrast_failures = true;
        }
        return str;
    }

    public static String getOpTypeText (int opType) {
        String str = "Write";
        // Only 0 reads as "Read"; every other value, INVALID_INT from a missing field included,
        // reads as "Write".
        if (opType == 0) {
            str = "Read";
        }
        return str;
    }

    public static String getTypeText (int formatType) {
        String str = "";
        switch (formatType) {
        case LABEL:
            str = "Label";
            break;
        case ADVANCED_LABEL:
            str = "Extended Label";
            break;
        case BARCODE_SHORT:
        case BARCODE_SHORT_2DM:
            str = "Barcode Short";
            break;
        case BARCODE_VALIDATION:
            str = "Barcode Validation";
            break;
        case BARCODE_VALIDATION_2DS:
            str = "Barcode Validation (2D Stacked)";
            break;
        case BARCODE_LONG:
            str = "Barcode Long";
            // Depends on the static isMatrix of the last parsed barcode report, not on the report
            // whose format is being named.
            if (Barcode.isMatrix == 1) {
                str += " (Ladder)";
            }
            break;
        case BARCODE_LONG_2DM:
            str = "Barcode Long (2D Matrix)";
            break;            
        case BARCODE_LONG_2DS:
            str = "Barcode Long (2D Stacked)";
            break;
        case BARCODE_VALIDATION_2DM:
            str = "Barcode Validation (2D Matrix)";
            break;        
        case RFID_STD:
            str = "RFID Version 1";
            break;
        case RFID_EXTENDED:
            str = "RFID Version 3";
            break;
        case RFID_VERSION4:
            str = "RFID Version 4";
            break;
        case RFID_VERSION5:
            str = "RFID Version 5";
            break;            
        default:
            str = "Unknown Format";
            break;
        }

        return str;
    }

    // ----------------------------------------------------------------
    // RFID Methods
    // ----------------------------------------------------------------
    static boolean isRfidFailure(int rfidFailureCode) {
        // RFID_PASS_MASK combines the tag-error bit and the telemetry-version bit, so only those
        // two make this test true; other result bits, such as 0x0004, do not.
        return ((rfidFailureCode & RFID_PASS_MASK) != 0);
    }

    public static int arbitrateRfidFailurePriority (int failureFlags) {
        // several flags can be set at once because the operation is retried;
        // the highest priority one is reported, in this order:
        // 1) tag failure
        // 2) pre-check failure
        // 3) response failure
        // 4) reader timeout failure
        // 5) no reader response failure
        // 6) collision detected failure

        if ((failureFlags & RFID_TAG_ERROR) != 0) {
            return RFID_TAG_ERROR;
        }
        if ((failureFlags & RFID_PRECHECK_ERROR) != 0) {
            return RFID_PRECHECK_ERROR;
        }
        if ((failureFlags & RFID_RESPONSE_ERROR) != 0) {
            return RFID_RESPONSE_ERROR;
        }
        if ((failureFlags & RFID_READER_TIMEOUT_ERROR) != 0) {
            return RFID_READER_TIMEOUT_ERROR;
        }
        if ((failureFlags & RFID_NO_READER_RESPONSE_ERROR) != 0) {
            return RFID_NO_READER_RESPONSE_ERROR;
        }
        if ((failureFlags & RFID_COLLISION_ERROR) != 0) {
            return RFID_COLLISION_ERROR;
        }

        // With none of the six bits set, the input comes back unchanged, so 0x8000 stays 0x8000.
        return failureFlags;
    }
    
    public static String getRfidFailureText (int rfidFailureCode) {
    	// the failure code can hold several failures; only the highest priority one is reported
        int arbitratedFailure = Barcode.arbitrateRfidFailurePriority(rfidFailureCode);
        
        String str = "Unknown";
        // The tag-error, telemetry-version and other failure bits survive the mask, so each
        // arbitrated failure reaches its own case (for example, 0x0004 reads "Response").
        switch (arbitratedFailure & (RFID_PASS_MASK | RFID_PRECHECK_ERROR | RFID_RESPONSE_ERROR
                | RFID_READER_TIMEOUT_ERROR | RFID_NO_READER_RESPONSE_ERROR | RFID_COLLISION_ERROR)) {
            // 0x8000 masks to 0 and reads "Pass". 0x0005 arbitrates to 0x0001 and reads "Tag
            // Failure".
            case 0:
                str = "Pass";
                break;
            case RFID_TAG_ERROR:
                 str = "Tag Failure";
                break;
            case RFID_PRECHECK_ERROR:
                 str = "Pre-Check";
                 break;
            case RFID_RESPONSE_ERROR:
                 str = "Response"; 
                 break;
            case RFID_READER_TIMEOUT_ERROR:
                 str = "Reader Timeout";
                 break;
            case RFID_NO_READER_RESPONSE_ERROR:
                 str = "No Reader Response";
                 break;
            case RFID_COLLISION_ERROR:
                 str = "Collision";
                 break;
        }
        return str;
    }

    /**
     * The static readers below take one field at its fixed offset straight from a buffer, with no
     * instance. Each offset matches the one the cursor-based parser reaches for that field.
     */
    static int getRfidFailureNumber(byte[] buf) {
        return Barcode.scanRawInt (buf, RFID_RESULT_INDEX, RFID_RESULT_LENGTH, 16);
    }

    static int getRfidExtendedFailureNumber(byte[] buf) {
        return Barcode.scanRawInt (buf, EPC_RESULT_INDEX, EPC_RESULT_LENGTH, 16);
    }
    
     public static int getOperationType(byte[] buf) {
        return Barcode.scanRawInt (buf, Barcode.EPC_OP_TYPE_INDEX, Barcode.EPC_OP_TYPE_LENGTH, 16);
    }
    
    /**
     * scanRawString strips one leading zero, so the codes "00", "01" and "10" arrive as "0", "1"
     * and "10" and map the same way as in getChainPosition. A missing character gives "" and
     * therefore a complete chain.
     */
    public static int getChainPositionFromData(byte[] buf){
    	int chainPosition = 3;
         String chainNum = Barcode.scanRawString(buf, Barcode.EPC_POS_IN_CHAIN_INDEX, Barcode.EPC_POS_IN_CHAIN_LENGTH);

	        if (chainNum.equals("0")) {
	            chainPosition = Barcode.MIDDLE_OF_CHAIN;

	        } else if (chainNum.equals("1")) {
	            chainPosition = Barcode.END_OF_CHAIN;

	        } else if (chainNum.equals("10")) {
	            chainPosition = Barcode.START_OF_CHAIN;

	        } else {
	            chainPosition = Barcode.COMPLETE_CHAIN;
	        }
	        return chainPosition;
    }
    
    public static String getFieldType(byte[] buf) {
           return Barcode.scanRawString (buf, Barcode.EPC_FIELD_TYPE_INDEX, Barcode.EPC_FIELD_TYPE_LENGTH);
       }
    
           /**
            * The start block sits at 42 in both versions but is two characters wide in version 4
            * and four in version 5, which shifts every later field.
            */
           public static int getStartBlockV4(byte[] buf) {
               return Barcode.scanRawInt (buf, Barcode.EPC_START_BLOCK_INDEX, Barcode.EPC_START_BLOCK_LENGTH_V4, 16);
            }
    
           public static int getStartBlockV5(byte[] buf) {
               return Barcode.scanRawInt (buf, Barcode.EPC_START_BLOCK_INDEX, Barcode.EPC_START_BLOCK_LENGTH_V5, 16);
              }     
     
    static int getRfidDataLength(byte[] buf) {
        return Barcode.scanRawInt (buf, RFID_DATALEN_INDEX, RFID_DATALEN_LENGTH, 16);
    }

    static int getDataMsgLength(byte[] buf) {
        return Barcode.scanRawInt (buf, Barcode.EPC_LENGTH_IN_MSG_INDEX, Barcode.EPC_LENGTH_IN_MSG_LENGTH, 16);
    }
    
    static int getRFID4DataLength(byte[] buf) {
        return Barcode.scanRawInt (buf, Barcode.EPC_LEN_IN_MSG_INDEX, Barcode.EPC_LEN_IN_MSG_LENGTH, 16);
    }
    
    static int getRFID5DataLength(byte[] buf) {
        return Barcode.scanRawInt (buf, Barcode.EPC_LEN_IN_MSG_INDEX_V5, Barcode.EPC_LEN_IN_MSG_LENGTH, 16);
    }    

    static int getTotalDataLength(byte[] buf) {
        return Barcode.scanRawInt (buf, Barcode.EPC_TOTAL_LENGTH_INDEX, Barcode.EPC_TOTAL_LENGTH, 16);
    }

    static int getTotalDataLenVers4(byte[] buf) {
        return Barcode.scanRawInt (buf, Barcode.EPC_TOTAL_LEN_INDEX, Barcode.EPC_TOTAL_LEN, 16);
    }
    
    static int getTotalDataLenVers5(byte[] buf) {
        return Barcode.scanRawInt (buf, Barcode.EPC_TOTAL_LEN_INDEX_V5, Barcode.EPC_TOTAL_LEN, 16);
    }    

    /**
     * Standard telemetry data starts at 38, and the length field counts bytes, each sent as two
     * hex characters.
     */
    public static String readRfidDecodedData (byte[] buf) {
        int len = getRfidDataLength(buf); // in bytes

        // multiply by 2 because each byte is sent as two hex characters
        return rawString (buf, RFID_DATA_INDEX, len*2);
    }

        /**
         * The extended readers size the data from the total length alone, whereas the instance
         * parsers take the larger of the total length and the length in message.
         */
        public static String readRfidExtendedDecodedData (byte[] buf) {
        int len = getTotalDataLength(buf); // in bytes

        // multiply by 2 because each byte is sent as two hex characters
        return rawString (buf, EPC_DATA_INDEX, len*2);
    }

    public static String readRfidExtdVers4DecodedData (byte[] buf) {
        int len = getTotalDataLenVers4(buf); // in bytes
        
        // multiply by 2 because each byte is sent as two hex characters
        return rawString (buf, EPC_DATA4_INDEX, len*2);
    }
    
    public static String readRfidExtdVers5DecodedData (byte[] buf) {
        int len = getTotalDataLenVers5(buf); // in bytes
        
        // multiply by 2 because each byte is sent as two hex characters
        return rawString (buf, EPC_DATA_INDEX_V5, len*2);
    }    
    
    // ----------------------------------------------------------------
    // 2d barcode methods
    // ----------------------------------------------------------------
    static int getFailureNumber(byte[] buf) {
        // Reads four hex characters without masking the 2D flag bits, unlike readFailureCode. A
        // read failure returns INVALID_INT, which becomes INTERNAL_ERROR.
        int val = Barcode.scanRawInt (buf, 0, 4, 16);
        if (val >= INVALID_INT) {
            return INTERNAL_ERROR;
        }
        return val;
    }

    static boolean getIs2DS(byte[] buf) {
    	 // Reads byte 0 as a single hex digit: '8' is 2D stacked and 'C' is 2D matrix. A non-hex
    	 // byte gives INVALID_INT, whose low bits are clear, so both tests return false.
    	 int val = Barcode.scanRawInt (buf, 0, 1, 16);
         if ((val & IS_2D) != 0) {
             if ((val & IS_MATRIX) == 0)
             return true;
         }
         return false;
     }
     
    static boolean getIs2DM(byte[] buf) {
    	int val = Barcode.scanRawInt (buf, 0, 1, 16);
        if ((val & IS_2D) != 0) {
            if ((val & IS_MATRIX) != 0)
            return true;
        }
        return false;
     }     

    static boolean isInternalError(byte[] buf) {
        int val = getFailureNumber(buf);
        if (val == INTERNAL_ERROR) {
            return true;
        }
        return false;
    }

    /**
     * Text for the highest-priority failure, with 2D wording where the same bit means something
     * else. 0x0002 reads "Grid Nonuniformity" for matrix reports and "Decodeability" otherwise.
     */
    static String getFailureText (int failure, boolean my2DS, boolean my2DM) {
        int arbitratedFailure = Barcode.arbitrateFailurePriority(failure);

    	String str = "Unknown";
        switch (arbitratedFailure) {
        case NO_ERROR:
            str = "Pass";
            break;
        case PDF_417_GAP_FAILURE:
            str = "PDF 417 Gap";
            break;
        case DECODEABILITY_FAILURE:
            if (my2DM == true) {
                str = "Grid Nonuniformity";
            } else {
                str = "Decodeability";
            }
            break;
        case DEFECTS_FAILURE:
            if (my2DM == true) {
                str = "Axial Nonuniformity";
            } else {
                str = "Defects";
            }
            break;
        case PERCENT_DECODE:
            if (my2DS == true) {
                str = "Codeword Yield";
            } else {
                str = "Percent Decode";
            }
            break;
        case QUIET_ZONE_FAILURE:
            str = "Quiet Zone";
            break;
        case SYMBOL_CONTRAST_FAILURE:
            str = "Contrast";
            break;
        case ENCODATION_FAILURE:
            if ((my2DS == true) || (my2DM == true)) {
                str = "Unused Error Correction";
            } else {
                str = "Encodation";
            }
            break;
        case CHECKSUM_FAILURE:
            str = "Checksum";
            break;
        case CALIBRATION_WARNING:
            str = "Calibration";
            break;
        case OVERALL_GRADE_FAILURE:
            str = "Overall Grade Failure";
            break;
        // INTERNAL_ERROR is not among the arbitrated bits, so it reaches this case only when no
        // arbitrated bit is set, as with 0x0400 alone. 0x0410 reads "Quiet Zone" instead.
        case INTERNAL_ERROR:
            str = "Internal Error";
            break;
        case MODULATION_FAIL:
            str = "Modulation";
            break;
        case MIN_EDGE_CONTRAST_FAIL:
            str = "Minimum Edge Contrast";
            break;
        // FIXEDPATTERNDAMAGE has the same value as MIN_REFLECTANCE_FAIL (0x1000), so this case
        // serves both names.
        case FIXEDPATTERNDAMAGE:
        	if (my2DM == true)
        		str = "Fixed Pattern Damage";			//for 2D matrix only
        	else 
        		str = "Minimum Reflectance";
            break;
        default:
        }
        return str;
    }
    
    public static int arbitrateFailurePriority (int failureFlags) {
        // several flags can be set at once; the highest priority one is returned in this order:
        // encodation, checksum, quiet zone, contrast, percent decode, defects, decodeability,
        // PDF 417 gap, calibration, overall grade, modulation, minimum reflectance, minimum edge contrast
        failureFlags = failureFlags & MASK_2D_FLAG; // 0x3FFF 16383 0011:1111:1111:1111
        
        if ((failureFlags & ENCODATION_FAILURE) != 0) { // 0x40 64 0000:0000:0100:0000
            return ENCODATION_FAILURE;
        }
        if ((failureFlags & CHECKSUM_FAILURE) != 0) { // 0x80 128 0000:0000:1000:0000
            return CHECKSUM_FAILURE;
        }
        if ((failureFlags & QUIET_ZONE_FAILURE) != 0) { // 0x10 16 0000:0000:0001:0000
            return QUIET_ZONE_FAILURE;
        }
        if ((failureFlags & SYMBOL_CONTRAST_FAILURE) != 0) { // 0x20 32 0000:0000:0010:0000
            return SYMBOL_CONTRAST_FAILURE;
        }
        if ((failureFlags & PERCENT_DECODE) != 0) { // 0x08 8 0000:0000:0000:1000
            return PERCENT_DECODE;
        }
        if ((failureFlags & DEFECTS_FAILURE) != 0) { // 0x04 4 0000:0000:0000:0100
            return DEFECTS_FAILURE;
        }
        if ((failureFlags & DECODEABILITY_FAILURE) != 0) { // 0x02 2 0000:0000:0000:0010
            return DECODEABILITY_FAILURE;
        }
        if ((failureFlags & PDF_417_GAP_FAILURE) != 0) { // 0x01 1 0000:0000:0000:0001
            return PDF_417_GAP_FAILURE;
        }
        if ((failureFlags & CALIBRATION_WARNING) != 0) { // 0x100 256 0000:0001:0000:0000
            return CALIBRATION_WARNING;
        }
        if ((failureFlags & OVERALL_GRADE_FAILURE) != 0) { // 0x200 512 0000:0010:0000:0000
            return OVERALL_GRADE_FAILURE;
        }
        if ((failureFlags & MODULATION_FAIL) != 0) { // 0x800 2048 0000:1000:0000:0000
            return MODULATION_FAIL;
        }
        if ((failureFlags & MIN_REFLECTANCE_FAIL) != 0) { // 0x1000 4096 0001:0000:0000:0000
            return MIN_REFLECTANCE_FAIL;
        }
        if ((failureFlags & MIN_EDGE_CONTRAST_FAIL) != 0) { // 0x2000 8192 0010:0000:0000:0000
            return MIN_EDGE_CONTRAST_FAIL;
        }

        // With no listed bit set, the masked value is returned: 0x0400 stays 0x0400, and 0x4000
        // becomes 0, which getFailureText reads as "Pass".
        return failureFlags;
    }

   /**
    * The 2D decode path; any other is2D value hands the data to the pair-based decoder. Bytes 5-6
    * give the data offset as two decimal digits. Bytes are fed to baReader until putByte returns
    * 0x02, the next byte is a newline, or the buffer ends. The collected buffer is decoded as
    * UTF-8 for Data Matrix (33) and QR Code (34), and as escaped ASCII otherwise.
    */
   public static String parseBarcodeData (byte[] buf, int decodeddatalen, int symbology, int is2D) {
    byte msgStartByte = 0x02;
    int index = 0;
    int datalen = 0;
    int val = 0;

    if (is2D != 1) {
        return parseBarcodeData (buf, decodeddatalen, symbology);
    }
    // A byte value of 1 at offset 5 (not the character '1') marks a report with no data.
    if (buf[5] == 1) {
        return "";
    }
    
    index = (buf[5] - '0')* 10 + (buf[6] - '0');
    // Offsets below 6 are rejected because the length digits are read from six to three bytes
    // before the data.
    if (index < 6 || index >= buf.length) {
        return "";
    }
    datalen = (buf[index - 6] - '0')*1000 + (buf[index - 5] - '0')* 100 + (buf[index - 4] - '0')* 10 + (buf[index - 3] - '0');
    
    baReader.reset();                   // reset buffer for processing
    
    while (index < buf.length && baReader.putByte(buf[index++]) != msgStartByte && index < buf.length && buf[index] != '\n') {

    }
    
    byte[] decodebuf = baReader.getBuffer();

    if (symbology == 34 || symbology == 33) {               // QR Code or Data Matrix
    	return decodeUTF8 (decodebuf);
    } else {
        return decodeASCII (decodebuf);
    }
   }
    
    /**
     * String(byte[], Charset) replaces malformed UTF-8 sequences with the replacement character
     * rather than throwing.
     */
    public static String decodeUTF8(byte[] decodebuf ) {
    	
    	String barcodeData = new String (decodebuf, Charset.forName("UTF-8"));
    			
    	return barcodeData;
    }
    
    /**
     * Printable ASCII is kept, and other bytes become "[hh]" in uppercase hex. Commas are escaped
     * as "[2C]" like non-printables, so 'A', ',', 0x0D gives "A[2C][0D]". A negative byte such as
     * 0xFF formats as "[FF]".
     */
    public static String decodeASCII(byte[] decodebuf ) {
    	int val = 0;
    	String charText = null;
    	String barcodeData = new String ();
        for (int j = 0; j < decodebuf.length; j++) {
            if (decodebuf[j] == ',') {
                charText = "[2C]";
           	}
            else if (decodebuf[j] >= 32 && decodebuf[j] <= 126) {
                val = decodebuf[j];
                charText = Character.toString ((char) val);
            } else {
                String hex = String.format ("%02X", decodebuf[j]);		//convert byte to string formated in hex
                charText = "[" + hex + "]";
            }
            if (barcodeData == null) {
            	barcodeData = charText;
            }
            else {
            	barcodeData += charText;
            }
        }
    	return barcodeData;
    }    
 
    /**
     * Finds the symbology-and-addendum field by report type and layout and returns its first two
     * decimal digits. Short reports have no such field and return SYMBOLOGY_UNKNOWN.
     */
    public static int get2Dsymbology (byte[] buf) {
        if ((Character.getNumericValue(buf[0]) & IS_2D) != 0) { // 2D Symbology exists only if 2D specific bit is ON
            int index;
            int symbology;
            switch (buf[4] - '0') { // the 5th byte is the report type: 1 = short, 2 = validation, 3 = long
                case 1:
                case 11:
                    return SYMBOLOGY_UNKNOWN;

                // Validation reports keep the field at 13 for matrix and 10 for stacked. Long
                // reports use 37 and 55, the offsets reached by parseLongFormat2DM and
                // parseLongFormat2DS.
                case 2:
                	if ((Character.getNumericValue(buf[0] & IS_2D)) != 0) {
                        if ((Character.getNumericValue(buf[0]) & IS_MATRIX) != 0) {   
                            index = 13;
                        } else {                        
                            index = 10;
                        }
                    } else {
                        index = 13;
                	}
                    break;

                case 3:     // long report -- different layout in Matrix vs Stacked
                	if ((Character.getNumericValue(buf[0]) & IS_MATRIX) != 0) {
                      index = 37;
                	} else {
                      index = 55;
                	}
                	break;

                default:
                    index = 37;
                    break;
            }
            
            // All four characters of the field must lie inside buf, although only the first two
            // form the result.
            if (index + 3 >= buf.length) {
                return 0;
            }
            if (buf[index] == MISSING_CHAR || buf[index + 1] == MISSING_CHAR || buf[index + 2] == MISSING_CHAR || buf[index + 3] == MISSING_CHAR) {
                return 0;
            } else {
                symbology = (buf[index] - '0') * 10 +  (buf[index + 1] - '0'); // first two digits of the symbology and addendum field
            }
            return symbology;
        }
        return 0;
    }  
    
    public boolean isBarcode () {
        int type = getIntProperty(FORMAT);

        // 2D formats are not counted here, so tag filtering treats them as neither barcode nor
        // label.
        if (type == BARCODE_SHORT || type == BARCODE_VALIDATION || type == BARCODE_LONG) {
            return true;
        }

        return false;
    }

    public boolean isLabel () {
        if (getIntProperty(FORMAT) == LABEL || getIntProperty(FORMAT) == ADVANCED_LABEL) {
            return true;
        }

        return false;
    }

    public boolean isAdvancedLabel () {
        if (getIntProperty(FORMAT) == ADVANCED_LABEL) {
            return true;
        }

        return false;
    }

    public boolean isRfid () {
        if (getIntProperty(FORMAT) == RFID_STD || getIntProperty(FORMAT) == RFID_EXTENDED ||
            getIntProperty(FORMAT) == RFID_VERSION4 || getIntProperty(FORMAT) == RFID_VERSION5) {
            return true;
        }

        return false;
    }

    public boolean is2DM () {
        if (getIntProperty(FORMAT) == BARCODE_VALIDATION_2DM || getIntProperty(FORMAT) == BARCODE_LONG_2DM) {
            return true;
        }

        return false;
    }
    
    public boolean is2DS () {
        if (getIntProperty(FORMAT) == BARCODE_VALIDATION_2DS || getIntProperty(FORMAT) == BARCODE_LONG_2DS) {
            return true;
        }

        return false;
    }        

    /**
     * Labels fail on bit 0x01. Barcode formats fail on any bit in BARCODE_PASS_MASK (0x3BFF),
     * which covers bits 0-13 except INTERNAL_ERROR (0x0400), so 0x0400 alone passes while 0x0010
     * fails. RFID formats reach true.
     */
    public boolean isPassed () {
        int failure_code = getIntProperty(FAILURE_CODE);

        if (isLabel()) {
            if ((failure_code & LBL_FAILURE) != 0) {
                return false;
            }
        }
        if (isBarcode() || is2DM() || is2DS() || getIntProperty(FORMAT) == BARCODE_SHORT_2DM) {
            if ((failure_code & BARCODE_PASS_MASK) != 0) {
                return false;
            }
        }

        return true;
    }

    public boolean isShortReport () {
        if (getIntProperty(FORMAT) == BARCODE_SHORT) {
            return true;
        }

        return false;
    }

    /**
     * Unlike getTypeText, names only barcode formats and plain labels; extended labels and RFID
     * formats give "Unknown".
     */
    public String getType () {
        switch (getIntProperty(Barcode.FORMAT)) {
            case BARCODE_LONG:
                return "Barcode: Long Report";

            case BARCODE_SHORT:
            case BARCODE_SHORT_2DM:
                return "Barcode: Short Report";

            case BARCODE_VALIDATION:
                return "Barcode: Validation Report";

            case BARCODE_VALIDATION_2DM:
                return "Barcode Validation (2D Matrix)";

            case BARCODE_LONG_2DM:
                return "Barcode Long (2D Matrix)";

            case BARCODE_VALIDATION_2DS:
                return "Barcode Validation (2D Stacked)";

            case BARCODE_LONG_2DS:
                return "Barcode Long (2D Stacked)";

            case LABEL:
                return "Label";

            default:
                return "Unknown";
        }
    }

    public String getBarcodeSymbologyName() {
        // SYMBOLOGY is stored times 100, so 3300 maps to DATA_MATRIX. An unset slot reads as 0 and
        // falls to "Unknown".
        switch (getIntProperty(Barcode.SYMBOLOGY) / 100) {
            case I_2_OF_5:
                return "Interleaved 2 of 5";

            case CODE_128:
                return "Code 128";

            case CODE_93:
                return "Code 93";

            case CODE_3_OF_9:
                return "Code 39";

            case CODABAR:
                return "Codabar";

            case UPC_A:
                return "UPC A";

            case EAN_13:
                return "EAN 13";

            case EAN_8:
                return "EAN 8";

            case UPC_E:
                return "UPC E";

            case UPC_A_2:
                return "UPC A +2";

            case EAN_13_2:
                return "EAN 13 +2";

            case EAN_8_2:
                return "EAN 8 +2";

            case UPC_E_2:
                return "UPC E +2";

            case UPC_A_5:
                return "UPC A +5";

            case EAN_13_5:
                return "EAN 13 +5";

            case EAN_8_5:
                return "EAN 8 +5";

            case UPC_E_5:
                return "UPC E +5";

            case PDF417_LIMITED:
                return "PDF 417 LIMITED";

            case PDF417:
                return "PDF417";

            case MICRO_PDF417:
                return "MICRO PDF417";

            case DATA_MATRIX:
                return "DATA MATRIX";

            case QR_CODE:
                return "QR CODE";

            case AZTEC:
                return "AZTEC";

            case MAXICODE:
                return "MAXICODE";

            case RSS_14:
                return "RSS-14";
        }
        return "Unknown"; // SYMBOLOGY_UNKNOWN
    }

    public void setTimestamp(String str) {
        properties[DATE] = getDateFromTimestampString(str);
    }

    public String getTimestamp() {
        return getTimestampStringFromDate((Date)properties[DATE]);
    }

    /**
     * Uses the default locale's LONG date and time format, the same one getTimestampStringFromDate
     * writes. An unparsable string becomes the epoch, Date(0).
     */
    public static Date getDateFromTimestampString(String str) {
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
        try {
            return df.parse(str);
        } catch (ParseException pe) {
            return new Date(0);
        }
    }

    public static String getTimestampStringFromDate(Date date) {
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
        return df.format(date);
    }

    /**
     * Maps a display name back to its tag. Every display name in propertyNames2DM and
     * propertyNames2DS also appears in propertyNames, so the first loop resolves them. RFID
     * display names are checked last, and an unknown name gives null.
     */
    public static String formalNameToTag (String name) {
        int i;
        String str = null;

        for (i = 0; i < propertyNames.length; i++) {
            if (name.equals(propertyNames[i][1])) {
                str = propertyNames[i][0];
                break;
            }
        }

        if (str != null) {
            return str;
        }

        for (i = 0; i < propertyNames2DM.length; i++) {
            if (name.equals(propertyNames2DM[i][1])) {
                str = propertyNames[i][0];
                break;
            }
        }

        if (str != null) {
            return str;
        }

        for (i = 0; i < propertyNames2DS.length; i++) {
            if (name.equals(propertyNames2DS[i][1])) {
                str = propertyNames[i][0];
                break;
            }
        }

        if (str != null) {
            return str;
        }

        for (i = 0; i < rfidPropertyNames.length; i++) {
            if (name.equals(rfidPropertyNames[i][1])) {
                str = rfidPropertyNames[i][0];
                break;
            }
        }

        return str;
    }

    /**
     * Builds tagMap once, mapping each tag to {index, tag type}. propertyNames tags below index 9
     * are shared (0), later ones barcode (1), and JobId and PagesCompleted are type 3. RFID tags
     * take indexes 9-22 with type 2, or type 4 from RfidFieldType on. The three derived indexes
     * then resolve to SYMBOLOGY 34, OVERALL_GRADE 30 and FIRST_FLAG 47.
     */
    public static void createTagMap() {
        if (tagMap != null) {
            return;
        }

        tagMap = new Hashtable();

        for (int i = 0; i < propertyNames.length; i++) {
            Object[] record = new Object[2];
            record[0] = new Integer(i);             // index
            record[1] = new Integer((i >= FIRST_RFID_PROPERTY) ? 1 : 0); // tag type
            if (propertyNames[i][0].equals("JobId") || propertyNames[i][0].equals("PagesCompleted")) {
                record[1] = new Integer(3);
            }
            tagMap.put(propertyNames[i][0], record);
        }

        for (int i = 0; i < rfidPropertyNames.length; i++) {
            Object[] record = new Object[2];
            record[0] = new Integer(i + FIRST_RFID_PROPERTY);           // index
            record[1] = new Integer(2);             // tag type
            if (i >= EXTENDED_RFID_PROPS) {
                record[1] = new Integer(4);
            }
            tagMap.put(rfidPropertyNames[i][0], record);
        }
        SYMBOLOGY = tagToIndex ("SymbologyAndAddendum");
        OVERALL_GRADE = tagToIndex ("OverallSymbolGradeAvg");
        FIRST_FLAG = tagToIndex ("PDF417GapFailure");
        // The long-format layout and the row arithmetic elsewhere in this class assume RefDecode
        // sits at slot 13. Any reordering of propertyNames above it is reported here and on
        // standard output.
        if (tagToIndex ("RefDecode") != 13) {
            String msg = "Error: Barcode property indexes are skewed.";
            OdvPrintersFrame.writeError (msg, 0);
            System.out.println(msg);
        }
    }

    /**
     * Returns -1 for an unknown tag. tagMap must already exist, which the constructor ensures
     * through createTagMap. RFID tags return their shifted index of 9-22, which
     * tagToRfidProperties converts back.
     */
    public static int tagToIndex(String tag) {
        int index;
        Integer integer;
        Object[] record = (Object[])tagMap.get(tag);

        if (record == null) {
            return -1;
        }

        integer = (Integer)record[0];
        if (integer == null) {
            return -1;
        }

        index = integer.intValue();

        return index;
    }

    /**
     * Unknown tags read as type 0, the shared type.
     */
    public static int getTagType(String tag) {
        Integer type = null;

        Object[] record = (Object[])tagMap.get(tag);
        if (record != null) {
            type = (Integer)record[1];
        }

        if (type == null) {
            return 0; // shared - both barcode reports and RFID reports (Printer Name, Format, etc.)
        }

        return type.intValue();
    }

    /**
     * "RfidRawData" has index 16 in tagMap and slot 7 in rfidProperties. A -1 for an unknown tag
     * is passed through unchanged.
     */
    public static int tagToRfidProperties(String tag) {
        int index = tagToIndex(tag);

        if (index >= 0) {
            index -= FIRST_RFID_PROPERTY;
        }

        return index;
    }

    /**
     * Rejects barcode-only tags (1) on RFID reports and RFID tags (2, 4) on 1D barcode reports. On
     * labels it rejects types 1, 2 and 4, and it rejects label tags (3) on anything but advanced
     * labels. Extended RFID tags (4) also need extendedRFID. Shared tags (0) pass for any report.
     * 2D reports are neither barcode nor label for these tests.
     */
    public boolean isTagCompatible(String tag, boolean extendedRFID) {
        if (tag == null || tag.length() == 0) {
            return false;
        }

        int tagType = getTagType(tag);


        if ((tagType == 1 && isRfid()) || (tagType == 2 && isBarcode()) || (tagType == 4 && isBarcode())) {
            return false;
        }
        if ((tagType == 1 && isLabel()) || (tagType == 2 && isLabel()) || (tagType == 4 && isLabel())) {
            return false;
        }
        if (tagType == 3 && !isAdvancedLabel()) {
            return false;
        }
        if (tagType == 4 && !extendedRFID) {
            return false;
        }
        return true;
    }

    /**
     * Row count a table shows for this format. BARCODE_LONG gives 71 - 11 = 60, BARCODE_LONG_2DM
     * 13 + 20 - 5 = 28 and BARCODE_LONG_2DS 13 + 33 - 3 = 43. RFID_STD gives 7 + 14 - 4 = 17 and
     * the other RFID versions 9 + 14 - 3 = 20. getExtProperty maps each row to a slot.
     */
    public int getPropertyCount() {
        switch(getIntProperty(FORMAT)) {
            case BARCODE_SHORT:
                return 9;
            case BARCODE_VALIDATION:
                return 8;
            case BARCODE_LONG:
                return properties.length - 11;
            case BARCODE_SHORT_2DM:
                return 9;
            case BARCODE_LONG_2DM:
                return 13 + propertyNames2DM.length - 5;
            case BARCODE_VALIDATION_2DM:
                return 8;
            case BARCODE_VALIDATION_2DS:
                return 8;
            case BARCODE_LONG_2DS:
                return 13 + propertyNames2DS.length - 3;
            case RFID_STD:
                return 7 + rfidProperties.length - 4;
            case RFID_EXTENDED:
                return 9 + rfidProperties.length - 3;
            case RFID_VERSION4:
                return 9 + rfidProperties.length - 3;
            case RFID_VERSION5:
                return 9 + rfidProperties.length - 3;
            case LABEL:
                return 7;
            case ADVANCED_LABEL:
                return 9;
        }
        return 0;
    }

    /**
     * Returns the display name for column 0 and the display value otherwise. Rows are table
     * positions, not slot indexes, and each format maps them differently.
     */
    public Object getExtProperty(int row, int column) {
        int offset = 0;
        int skip = 0;

        if (row < 0) {
            return "Unknown Property";
        }
        switch(getIntProperty(FORMAT)) {
            case LABEL:
            case ADVANCED_LABEL:
                // Label rows are slot indexes directly; only Format is converted to text.
                if (propertyNames[row][0].equals("Format")) {
                    if (column == 0) {
                        return propertyNames[row][1];
                    }
                    return getTypeText((Integer)properties[row]);
                }
                if (column == 0) {
                    return propertyNames[row][1];
                }
                return properties[row];

            case BARCODE_SHORT:
            case BARCODE_VALIDATION:
            case BARCODE_LONG:
                // For 1D barcodes, rows 7 and 8 show Decoded Data and Deviation in place of Job ID
                // and Pages Completed. From row 9 on, each row reads slot row+2, so row 9 is
                // Symbology and row 43 is Aperture.
                if (row < 9) {
                    if (propertyNames[row][0].equals("JobId")) {
                        if (column == 0) {
                            return propertyNames[row + 2][1];
                        }
                        return properties[row + 2];
                    } else if (propertyNames[row][0].equals("PagesCompleted")) {
                        if (column == 0) {
                            return propertyNames[row + 2][1];
                        }
                        return properties[row + 2];
                    } else if (propertyNames[row][0].equals("Format")) {
                        if (column == 0) {
                            return propertyNames[row][1];
                        }
                        return getTypeText((Integer)properties[row]);
                    }
                    if (column == 0) {
                        return propertyNames[row][1];
                    }
                    return properties[row];
                } else {
                    // Ratio, grade and aperture are stored times 10 and shown divided, so 35 shows
                    // as 3.5. X dimension is divided the same way unless it holds "?".
                    if (propertyNames[row + 2][0].equals("RatioAvg")) {
                        if (column == 0) {
                            return propertyNames[row + 2][1];
                        }
                        return tenths(properties[row + 2]);
                    } else if (propertyNames[row + 2][0].equals("AbsoluteXDimension")) {
                        if (column == 0) {
                            return propertyNames[row + 2][1];
                        }
                        if (!(properties[row + 2] instanceof Integer)) {
                            return properties[row + 2];
                        }
                        return new Float(((Integer)properties[row + 2]).floatValue() / 10.0);
                    } else if (propertyNames[row + 2][0].equals("OverallSymbolGradeAvg")) {
                        if (column == 0) {
                            return propertyNames[row + 2][1];
                        }
                        return tenths(properties[row + 2]);
                    } else if (propertyNames[row + 2][0].equals("Aperture")) {
                        if (column == 0) {
                            return propertyNames[row + 2][1];
                        }
                        return tenths(properties[row + 2]);
                    }
                    if (column == 0) {
                        return propertyNames[row + 2][1];
                    }
                    return properties[row + 2];
                }

            case RFID_STD:
            case RFID_EXTENDED:
            case RFID_VERSION4:
            case RFID_VERSION5:
                // RFID rows 7 and 8 show the first two RFID slots, Tag Failure and Sequence
                // Number. From row 9 on, row r reads rfidProperties[r-7], so row 9 is Retry
                // Number.
                if (row < 9) {
                    if (propertyNames[row][0].equals("JobId")) {
                        if (column == 0) {
                            return rfidPropertyNames[0][1];
                        }
                        return rfidProperties[0];
                    } else if (propertyNames[row][0].equals("PagesCompleted")) {
                        if (column == 0) {
                            return rfidPropertyNames[1][1];
                        }
                        return rfidProperties[1];
                    } else if (propertyNames[row][0].equals("Format")) {
                        if (column == 0) {
                            return propertyNames[row][1];
                        }
                        return getTypeText((Integer)properties[row]);
                    }
                    if (column == 0) {
                        return propertyNames[row][1];
                    }
                    return properties[row];
                } else {
                    if (column == 0) {
                        return rfidPropertyNames[row + 2 - 9][1];
                    }
                    return rfidProperties[row + 2 - 9];
                }

            case BARCODE_VALIDATION_2DM:
                // Matrix validation: rows 0-7 come from the header, with row 7 showing Decoded
                // Data, and row 8 is the 2D Symbology entry. From row 9 on, the LetterGrade entry
                // is skipped, so row 9 shows Horizontal Print Growth.
                offset = 8;
                if (row < offset) {
                    if (propertyNames[row][0].equals("JobId")) {
                        if (column == 0) {
                            return propertyNames[row + 2][1];
                        }
                        return properties[row + 2];
                    } else if (propertyNames[row][0].equals("Format")) {
                        if (column == 0) {
                            return propertyNames[row][1];
                        }
                        return getTypeText((Integer)properties[row]);
                    }
                    if (column == 0) {
                        return propertyNames[row][1];
                    }
                    return properties[row];
                } else {
                    // skip the LetterGrade entry
                    if ((row - offset) > 0) row = row + 1;
                    if (column == 0) {
                        return propertyNames2DM[row-offset][1];
                    }
                    return properties[tagToIndex (propertyNames2DM[row-offset][0])];
                }

            case BARCODE_LONG_2DM:
                // Matrix long: rows 0-7 come from the header, then row r reads
                // propertyNames2DM[r-8], so row 8 is Symbology and row 27 is Verification Type.
                // Quiet Zone shows Pass/Fail, while modulation, fixed pattern damage and unused
                // error correction show as letter grades through getGrade.
                offset = 8;
                if (row < offset) {
                    if (propertyNames[row][0].equals("JobId")) {
                        if (column == 0) {
                            return propertyNames[row + 2][1];
                        }
                        return properties[row + 2];
                    } else if (propertyNames[row][0].equals("PagesCompleted")) {
                        if (column == 0) {
                            return propertyNames[row + 2][1];
                        }
                        return properties[row + 2];
                    } else if (propertyNames[row][0].equals("Format")) {
                        if (column == 0) {
                            return propertyNames[row][1];
                        }
                        return getTypeText((Integer)properties[row]);
                    } else if (propertyNames[row][0].equals("RefDecode")) {
                        if (column == 0) {
                            return propertyNames[row][1];
                        }
                        if (properties[row] == Boolean.TRUE) {
                            return "Pass";
                        }
                        return "Fail";
                    }
                    if (column == 0) {
                        return propertyNames[row][1];
                    }
                    return properties[row];
                }
                if (row - offset >= 0 && row - offset < propertyNames2DM.length) {
                    if (propertyNames2DM[row-offset][0].equals("QuietZone")) {
                        if (column == 0) {
                            return propertyNames2DM[row-offset][1];
                        }
                        // Compared by identity, which holds because digit1 stores the Boolean.TRUE
                        // and Boolean.FALSE constants.
                        if (properties[tagToIndex (propertyNames2DM[row-offset][0])] == Boolean.TRUE) {
                            return "Pass";
                        }
                        return "Fail";
                    } else if (propertyNames2DM[row-offset][0].equals("AbsoluteXDimension")) {
                        if (column == 0) {
                            return propertyNames2DM[row-offset][1];
                        }
                        Object xDim = properties[tagToIndex (propertyNames2DM[row-offset][0])];
                        if (!(xDim instanceof Integer)) {
                            return xDim;
                        }
                        return new Float(((Integer)xDim).floatValue() / 10.0);
                    } else if (propertyNames2DM[row-offset][0].equals("OverallSymbolGradeAvg")) {
                        if (column == 0) {
                            return propertyNames2DM[row-offset][1];
                        }
                        return tenths(properties[tagToIndex (propertyNames2DM[row-offset][0])]);
                    } else if (propertyNames2DM[row-offset][0].equals("Aperture")) {
                        if (column == 0) {
                            return propertyNames2DM[row-offset][1];
                        }
                        return tenths(properties[tagToIndex (propertyNames2DM[row-offset][0])]);
                    } else if (propertyNames2DM[row-offset][0].equals("ModulationAvg")) {
                        if (column == 0) {
                            return propertyNames2DM[row-offset][1];
                        }
                        return getGrade((Integer)properties[tagToIndex (propertyNames2DM[row-offset][0])]);
                    } else if (propertyNames2DM[row-offset][0].equals("FixedPatternDamage")) {
                        if (column == 0) {
                            return propertyNames2DM[row-offset][1];
                        }
                        return getGrade((Integer)properties[tagToIndex (propertyNames2DM[row-offset][0])]);
                    } else if (propertyNames2DM[row-offset][0].equals("UnusedErrorCorrection")) {
                        if (column == 0) {
                            return propertyNames2DM[row-offset][1];
                        }
                        return getGrade((Integer)properties[tagToIndex (propertyNames2DM[row-offset][0])]);
                    }
                    if (column == 0) {
                        return propertyNames2DM[row-offset][1];
                    }
                    return properties[tagToIndex(propertyNames2DM[row-offset][0])];
                }
                // Rows past the 2D matrix names continue in the shared tail below.
                break;

            case BARCODE_VALIDATION_2DS:
            case BARCODE_LONG_2DS:
                break;

            case BARCODE_SHORT_2DM:
                // Matrix short: rows 0-6 come from the header, then rows 7 and 8 read
                // propertyNames2DM[2] and [3], the two growth percentages.
                offset = 7;
                if (row < offset) {
                    if (propertyNames[row][0].equals("Format")) {
                        if (column == 0) {
                            return propertyNames[row][1];
                        }
                        return getTypeText((Integer)properties[row]);
                    }
                    if (column == 0) {
                        return propertyNames[row][1];
                    }
                    return properties[row];
                } else {
                    if (column == 0) {
                        return propertyNames2DM[row+2-offset][1];
                    }
                    return properties[tagToIndex (propertyNames2DM[row+2-offset][0])];
                }

            default:
                return "Unknown Property";
        }

        // 2D stacked reports, and 2D matrix long report rows past the 2D matrix names
        offset = 3;
        // Stacked reports: header rows 0-8 map as for 1D, and row 9 reads slot 12, Letter Grade.
        // From row 10 on, row r reads propertyNames2DS[r-10], so row 10 is Symbology and row 42 is
        // Verification Type. Codeword quality is also scaled by tenths here.
        if (row < 9) {
            if (propertyNames[row][0].equals("JobId")) {
                if (column == 0) {
                    return propertyNames[row + 2][1];
                }
                return properties[row + 2];
            } else if (propertyNames[row][0].equals("PagesCompleted")) {
                if (column == 0) {
                    return propertyNames[row + 2][1];
                }
                return properties[row + 2];
            } else if (propertyNames[row][0].equals("Format")) {
                if (column == 0) {
                    return propertyNames[row][1];
                }
                return getTypeText((Integer)properties[row]);
            }
            if (column == 0) {
                return propertyNames[row][1];
            }
            return properties[row];
        }
        if (row + offset >= 13 && row + offset - 13 < propertyNames2DS.length) {
            if (propertyNames2DS[row + offset - 13][0].equals("RatioAvg")) {
                if (column == 0) {
                    return propertyNames2DS[row + offset - 13][1];
                }
                return tenths(properties[tagToIndex (propertyNames2DS[row + offset - 13][0])]);
            } else if (propertyNames2DS[row + offset - 13][0].equals("AbsoluteXDimension")) {
                if (column == 0) {
                    return propertyNames2DS[row + offset - 13][1];
                }
                Object xDim = properties[tagToIndex (propertyNames2DS[row + offset - 13][0])];
                if (!(xDim instanceof Integer)) {
                    return xDim;
                }
                return new Float(((Integer)xDim).floatValue() / 10.0);
            } else if (propertyNames2DS[row + offset - 13][0].equals("OverallSymbolGradeAvg")) {
                if (column == 0) {
                    return propertyNames2DS[row + offset - 13][1];
                }
                return tenths(properties[tagToIndex (propertyNames2DS[row + offset - 13][0])]);
            } else if (propertyNames2DS[row + offset - 13][0].equals("CodewordQuality")) {
                if (column == 0) {
                    return propertyNames2DS[row + offset - 13][1];
                }
                return tenths(properties[tagToIndex (propertyNames2DS[row + offset - 13][0])]);
            } else if (propertyNames2DS[row + offset - 13][0].equals("Aperture")) {
                if (column == 0) {
                    return propertyNames2DS[row + offset - 13][1];
                }
                return tenths(properties[tagToIndex (propertyNames2DS[row + offset - 13][0])]);
            } else if (propertyNames2DS[row + offset - 13][0].equals("UnusedErrorCorrection")) {
                if (column == 0) {
                    return propertyNames2DS[row + offset - 13][1];
                }
                return getGrade((Integer)properties[tagToIndex (propertyNames2DS[row + offset - 13][0])]);
            }
            if (column == 0) {
                return propertyNames2DS[row + offset - 13][1];
            }
            return properties[tagToIndex (propertyNames2DS[row + offset - 13][0])];
        }
        // Rows beyond both tables read slot row+3.
        if (column == 0) {
            return propertyNames[row + offset][1];
        }
        return properties[row + offset];
    }

    /**
     * A simpler row mapping. RFID rows from 9 read rfidProperties[row-9], and 2D rows from 9 read
     * the 2D name tables. Other rows read slot row+1, skipping Format, so row 0 is Identifier.
     */
    public Object getProperty(int row, int column) {
        if (row < 0) {
            return "Unknown Property";
        }

        if (isRfid() && row >= FIRST_RFID_PROPERTY) {
            if (column == 0) {
                return rfidPropertyNames[row - FIRST_RFID_PROPERTY][1];
            }
            return rfidProperties[row - FIRST_RFID_PROPERTY];
        } else if (is2DM() && row >= 9) {
            if (column == 0) {
                return propertyNames2DM[row - 9][1];
            }
            return properties[tagToIndex(propertyNames2DM[row - 9][0])];
        } else if (is2DS() && row >= 9) {
            if (column == 0) {
                return propertyNames2DS[row - 9][1];
            }
            return properties[tagToIndex(propertyNames2DS[row - 9][0])];
        } else {
            if (column == 0) {
                return propertyNames[row + 1][1];
            }
            return properties[row + 1];
        }
    }

    /**
     * Returns the tag, not the display name; 2D formats match none of the tests and give "".
     */
    public String getPropertyName(int index) {
        String name = "";

        if (isRfid() && index < rfidPropertyNames.length) {
            name = rfidPropertyNames[index][0];
        }
        if (isBarcode() && index < propertyNames.length) {
            name = propertyNames[index][0];
        }
        if (isLabel() && index < propertyNames.length) {
            name = propertyNames[index][0];
        }

        return name;
    }

    /**
     * RFID tags are converted to their rfidProperties position first, so on an RFID report
     * "RfidRawData" looks up entry 7 of rfidPropertyNames.
     */
    public String getPropertyName(String tag) {
        int index = tagToIndex(tag);
        if (isRfid() && (getTagType(tag) == 2 || getTagType(tag) == 4)) {
            index = tagToRfidProperties(tag);
        }
        if (index < 0) {
            return "";
        }
        return getPropertyName(index);
    }

    /**
     * A value stored times 10 as an Integer is shown divided by 10; "?" or a missing value is
     * returned as it is.
     */
    private static Object tenths(Object value) {
        if (value instanceof Integer) {
            return new Float(((Integer)value).floatValue() / 10.0);
        }
        return value;
    }

    /**
     * Product type 3 lists RFID names only, types 4 and 7 list both sets, and any other type lists
     * barcode names only. Barcode names skip Format at index 0, and product type 2 also leaves out
     * Job ID and Pages Completed, giving 68 names instead of 70. RFID names skip the final
     * DummyEntry and add 13. With both sets there are 83 names, and barcode names from index 9 get
     * the "[Barcode] " prefix.
     */
    public static String[] getPropertyNames(boolean useSelParameters) {
        boolean includeRfid = false;
        boolean includeBarcode = false;
        int totalNames = 0;
        int index = 0;

        if (ProductFrame.getProductType() == 3) {
            includeRfid = true;

        } else if (ProductFrame.getProductType() != 4 && ProductFrame.getProductType() != 7) {
            includeBarcode = true;

        } else {
            includeBarcode = true;
            includeRfid = true;
        }

        String[] names;
        // With useSelParameters set, the product type is ignored and the display names of
        // epcduPropertyNames come back in their listed order.
        if (useSelParameters) {
            totalNames = epcduPropertyNames.length;
            names = new String[totalNames];

            index = 0;
            for (int i = 0; i < epcduPropertyNames.length; i++) {
                names[index++] = epcduPropertyNames[i][1];
            }
        } else {
            if (includeBarcode) {
                if (ProductFrame.getProductType() == 2) {
                    totalNames = propertyNames.length - 3;
                } else {
                    totalNames = propertyNames.length - 1;
                }
            }
            if (includeRfid) {
                totalNames = totalNames + rfidPropertyNames.length - 1;
            }

            names = new String[totalNames];

            index = 0;
            if (includeBarcode) {
                for (int i = 1; i < propertyNames.length; i++) {
                    if (includeRfid) {
                        if (i < 9) {
                            names[index++] = propertyNames[i][1];
                        } else {
                            names[index++] = "[Barcode] " + propertyNames[i][1];
                        }
                    } else if (ProductFrame.getProductType() != 2 || !propertyNames[i][0].equals("JobId")
                            && !propertyNames[i][0].equals("PagesCompleted")) {
                        names[index++] = propertyNames[i][1];
                    }
                }
            }

            if (includeRfid) {
                for (int i = 0; i < rfidPropertyNames.length - 1; i++) {
                    names[index++] = "[RFID] " + rfidPropertyNames[i][1];
                }
            }
        }

        return names;
    }

    /**
     * Returns 0 or "" for tags that do not apply: barcode tags on RFID or label reports, and RFID
     * tags on non-RFID reports. Otherwise it returns the text from getProperty, parsed as an int
     * when asked. Empty or unparsable text gives 0, so "True" gives 0.
     */
    public Object getProperty(String tag, boolean isInt) {
        boolean rfid = isRfid();
        boolean label = isLabel();
        int tagType = getTagType(tag);
        if ((rfid && tagType == 1) ||
            (! rfid && tagType == 2) || (! rfid && tagType == 4) || (label && tagType == 1)) {
            if (isInt) {
                return new Integer(0);
            } else {
                return new String("");
            }
        }

        String prop =  getProperty(tagToIndex(tag));
        if (! isInt) {
            return prop;
        } else {
            int val = 0;
            if (prop.length() > 0) {
                try {
                    val = Integer.parseInt(prop);
                } catch (NumberFormatException nfe) {
                    val = 0;
                }
            }
            return new Integer (val);
        }
    }

    public Object getProperty(int index, boolean isInt) {
        String prop =  getProperty(index);

        if (!isInt) {
            return prop;
        }
        
        int val = 0;
        if (prop.length() > 0) {
            try {
                val = Integer.parseInt(prop);
            } catch (NumberFormatException nfe) {
                val = 0;
            }
        }
        
        return new Integer(val);
    }

    /**
     * Converts a slot to display text. On RFID reports, indexes from 9 read rfidProperties, and
     * slot 0 becomes the format name. INVALID_INT becomes "", Booleans become "True" or "False",
     * and Dates use a pattern from a system property with a month-day-year default. Null or other
     * types give "".
     */
    public String getProperty(int index) {
        Object propertyValue = null;
        if (index < 0) {
            return "";
        }

        if (isRfid() && index >= FIRST_RFID_PROPERTY) {
            index -= FIRST_RFID_PROPERTY;
            if (index >= rfidProperties.length) {
                return "";
            }
            propertyValue = rfidProperties[index];
        } else {
            if (index >= properties.length) {
                return "";
            }
            if (index == 0) {
                return Barcode.getTypeText((Integer)properties[index]);
            }
            propertyValue = properties[index];
        }

        if (propertyValue instanceof Integer) {
            if (((Integer)propertyValue).intValue() == INVALID_INT) {
                // special value marking unreadable data
                return "";
            }
            return ((Integer)propertyValue).toString();
        } else if (propertyValue instanceof Float) {
            return ((Float)propertyValue).toString();
        } else if (propertyValue instanceof Boolean) {
            // Identity comparison works because every Boolean stored by the parsers is
            // Boolean.TRUE or Boolean.FALSE.
            if (((Boolean)propertyValue) == Boolean.TRUE) {
                return "True";
            }
            return "False";
        } else if (propertyValue instanceof Date) {
            SimpleDateFormat sdf = new SimpleDateFormat(System.getProperty("OdvCaptureDateFormat", "MM-dd-yyyy HH:mm:ss"));
            return sdf.format((Date)propertyValue);
        } else if (propertyValue instanceof String) {
            return (String)propertyValue;
        }

        return "";
    }

    /**
     * Looser than the (tag, isInt) form, because label reports are not filtered here.
     */
    public String getProperty(String tag) {
        boolean rfid = isRfid();
        int tagType = getTagType(tag);
        if ((rfid && tagType == 1) ||
            (! rfid && tagType == 2) || (! rfid && tagType == 4)){
            return "";
        }

        return getProperty(tagToIndex(tag));
    }

    public String getCount () {
        return getProperty(COUNT);
    }

    public int getDeviation () {
        return getIntProperty(DEVIATION);
    }

    public static int readDeviation (byte[] buf) {
        return readDeviation (buf, 4);
    }
    
    /**
     * Requires four bytes from offset, although only three are read, and a NUL in any of the three
     * gives INVALID_INT. Digits are taken by their low four bits, so "+12" gives 12 and "-07"
     * gives -7.
     */
    public static int readDeviation (byte[] buf, int offset) {
        if (buf.length <= offset + 3) {
            return INVALID_INT;
        } else if (buf[offset] == 0 || buf[offset+1] == 0 || buf[offset+2] == 0) {
            return INVALID_INT;
        }

        int val = (buf[offset+1] & 0xf) * 10 + (buf[offset+2] & 0xf); 
        if (buf[offset] == '-') {
            val = -val;
        }

        return val;
    }

    public static int readFailureCode (byte[] buf) {
        return readFailureCode (buf, 0);
    }
        
    /**
     * For a 2D report, byte 0 is temporarily replaced by the digit of its low two bits, so 'C'
     * (12) becomes '0'. It is restored before either return, but the caller's array is briefly
     * modified. Four characters are then read as hex: "0030" gives 0x30, and an 'A' digit counts
     * as 10.
     */
    public static int readFailureCode (byte[] buf, int offset) {
        // byte 0 of a 2D report carries the 2D flags; mask them off while reading the failure code
        byte orgVal = buf[0];
        if ((Character.getNumericValue(buf[0]) & IS_2D) != 0) {
            buf[0] =  (byte) ((Character.getNumericValue(buf[0]) & 3) + '0');
        }
        
        // Any missing character gives INTERNAL_ERROR, whose bit maps to the Internal Data Format
        // Error flag slot.
        if ((buf.length <= offset) || (buf[offset + 0] == MISSING_CHAR) || (buf[offset + 1] == MISSING_CHAR) || (buf[offset + 2] == MISSING_CHAR) || (buf[offset + 3] == MISSING_CHAR)) {
            buf[0] = orgVal;
            return INTERNAL_ERROR;
        }
        
        int val = 0;
        int digit = 0;

        // An all-zero field is left as 0 without conversion.
        if ((buf[offset + 0] != '0') || (buf[offset + 1] != '0') || (buf[offset + 2] != '0') || (buf[offset + 3] != '0')) {
            digit = buf[offset + 0] - '0';
            if (digit > 9) {
                digit -= 'A' - '0' - 10;
            }
            val = digit << 12;

            digit = buf[offset + 1] - '0';
            if (digit > 9) {
                digit -= 'A' - '0' - 10;
            }
            val += digit << 8;

            digit = buf[offset + 2] - '0';
            if (digit > 9) {
                digit -= 'A' - '0' - 10;
            }
            val += digit << 4;

            digit = buf[offset + 3] - '0';
            if (digit > 9) {
                digit -= 'A' - '0' - 10;
            }
            val += digit;
        }

        buf[0] = orgVal;

        return val;
    }

    public String getDecodedData () {
        return getStringProperty(DECODED_DATA);
    }

    String getStringProperty(int index) {
        if (index < 0) {
            return "Unknown Property";
        }

        if (properties[index] == null) {
            return "";
        }

        return (String)properties[index];
    }

    /**
     * Returns 0 for a negative index or an empty slot, and -1 when the slot holds a non-Integer
     * such as "?" from a missing field. A "?" overall grade therefore becomes -1 and letter grade
     * "F".
     */
    int getIntProperty(int index) {
        if (index < 0) {
            return 0;
        }

        if (properties[index] == null) {
            return 0;
        }

        try {
            return ((Integer)properties[index]);
        } catch (Exception e) {
        	return -1;
        }

    }

    /**
     * Static decode of a whole report buffer. A 2D report is decoded by the four-argument form at
     * the offset given in bytes 5-6. For a 1D report, a newline at offset 7 means no data, and the
     * length comes from offsets 7-8. A 13 at offset 9 selects the long layout, with symbology at
     * 60-61 and data from 96; otherwise symbology is at 9-10 and data starts at 11.
     */
    public static String readDecodedData (byte[] buf) {
        if ((Character.getNumericValue(buf[0]) & IS_2D) != 0) { // 2D Symbology exists only if 2D specific bit is ON

            int symbology = get2Dsymbology (buf);
            int dataIndex = (buf[5] - '0') * 10 + (buf[6] - '0');
            if (dataIndex < 6 || dataIndex >= buf.length) {
                return "";
            }
                        
    		int index = (buf[5] - '0')* 10 + (buf[6] - '0');

    		int datalen = (buf[index - 6] - '0')*1000 + (buf[index - 5] - '0')* 100 + (buf[index - 4] - '0')* 10 + (buf[index - 3] - '0');

            return parseBarcodeData(buf, datalen, symbology, 1);
        }

        // Missing characters in the length or symbology throw NumberFormatException, an unchecked
        // exception that reaches the caller.
        if ((buf[7] == MISSING_CHAR)) {
            throw new NumberFormatException("Barcode Report Format Error");
        }

        if (buf[7] == '\n') {
            return ""; // no data
        }

        if (buf[9] == MISSING_CHAR) {
            throw new NumberFormatException("Barcode Report Format Error");
        }

        int index = 0;
        int symbology = 0;

        if (buf[9] == 13) {
            index = 96;
            if (buf[60] == MISSING_CHAR || buf[61] == MISSING_CHAR) {
                throw new NumberFormatException("Barcode Report Format Error");
            }
            symbology = (buf[60] - '0')*10 + (buf[61] - '0');
        } else {
            index = 11;
            if (buf[9] == MISSING_CHAR || buf[10] == MISSING_CHAR) {
                throw new NumberFormatException("Barcode Report Format Error");
            }
            symbology = (buf[9] - '0')*10 + (buf[10] - '0');
        }

        if (buf[7] == MISSING_CHAR || buf[8] == MISSING_CHAR) {
            throw new NumberFormatException("Barcode Report Format Error");
        }

        int datalen = (buf[7] - '0')*10 + (buf[8] - '0');
        int rawdatalen = 0;
        
        for (int i = index; i < buf.length; i++) {
            if (buf [i] == '\n') {
                break;
            }
            rawdatalen++;
        }
        
        byte[] bytes = new byte[rawdatalen];
        System.arraycopy (buf, index, bytes, 0, rawdatalen);
        
        return parseBarcodeData (bytes, datalen, symbology);
    }

    /**
     * Picks the failure text by format. Label codes get text without the disregard suffix, RFID
     * codes follow RFID priority, and every other format goes through getFailureText with the 2D
     * wording flags.
     */
    public String getFailure () {
        if (getIntProperty(FORMAT) == LABEL || getIntProperty(FORMAT) == ADVANCED_LABEL) {			
			return getLabelFailureText(getIntProperty(FAILURE_CODE), false);
        }

        if (getIntProperty(FORMAT) == RFID_STD || getIntProperty(FORMAT) == RFID_EXTENDED ||
            getIntProperty(FORMAT) == RFID_VERSION4 || getIntProperty(FORMAT) == RFID_VERSION5) {			
			return getRfidFailureText(getIntProperty(FAILURE_CODE));
        }

        return getFailureText((getIntProperty(FAILURE_CODE)), is2DS(), is2DM());
    }

    /**
     * Shared by all instances and filled by createTagMap; it stays null until the first
     * construction or an explicit call.
     */
    static Hashtable tagMap = null;

    /**
     * Header slot indexes fixed for every format. Barcode indexes past 12 are found by tag through
     * tagMap.
     */
    public static final int FORMAT = 0;
    public static final int COUNT = 1;
    public static final int DATE = 2;
    public static final int PRINTER_NAME = 3;
    public static final int PRINTER_ADDRESS = 4;
    public static final int FAILURE_CODE = 5;
    public static final int FAILURE_MESSAGE = 6;
    public static final int JOB_ID = 7;
    public static final int PAGES_COMPLETED = 8;
    public static final int DECODED_DATA = 9;
    public static final int DEVIATION = 10;
    public static final int SYMBOLOGY_NAME = 11;
    public static final int LETTER_GRADE = 12;
    public static final int ODV_OUTPUT = 13;
    /**
     * HGROWTH and VGROWTH reuse the numbers of DEVIATION and LETTER_GRADE. The growth values
     * themselves are stored in the HorzGrowth and VertGrowth slots, 63 and 64.
     */
    public static final int HGROWTH = 10;
    public static final int VGROWTH = 12;
    /**
     * createTagMap resolves these to 34, 30 and 47. Before that they are -1, which getIntProperty
     * reads as 0.
     */
    public static int SYMBOLOGY = -1;
    public static int OVERALL_GRADE = -1;
    public static int FIRST_FLAG = -1;

    /**
     * One slot per propertyNames row, 71 in all. A slot may hold an Integer, Boolean, Date or
     * String, "?" included, and unfilled slots stay null.
     */
    Object[] properties = new Object[propertyNames.length];

    /**
     * Row order is part of the data layout: slot indexes, FIRST_FLAG with the 14 failure flags in
     * bit order from 47, and the row arithmetic in getExtProperty all depend on it. Column 0 is
     * the tag and column 1 the display name.
     */
    public static final String [] [] propertyNames = {
        { "Format", "Format" },		// 0
        { "Identifier", "Identifier" },	// 1
        { "CaptureDate", "CaptureDate" },	// 2
        { "PrinterName", "Printer Name" },	// 3
        { "PrinterAddress", "Printer Address" },// 4
        { "FailureCode", "Failure Code" },	// 5
        { "FailureMessage", "Failure Message" }, // 6
        { "JobId", "Job ID" },		// 7
        { "PagesCompleted", "Pages Completed" }, // 8
        { "DecodedData", "Decoded Data" },		// 9
        { "Deviation", "Deviation" },			// 10
        { "Symbology", "Symbology" },		// 11
        { "LetterGrade", "Letter Grade" },       // 12
        { "RefDecode", "Ref Decode" },   // 13
        { "DecodeabilityAvg", "Decodeability Avg" },
        { "ModulationAvg", "Modulation Avg" },
        { "DefectsAvg", "Defects Avg" },
        { "EdgeContrastAvg", "Edge Contrast Avg" },
        { "RminRmaxAvg", "Rmin/Rmax Avg" },
        { "SymbolContrastAvg", "Symbol Contrast Avg" },
        { "PCSAvg", "PCS Avg" },
        { "RWhiteAvg", "R(White) Avg" },
        { "RBlackAvg", "R(Black) Avg" },
        { "RatioAvg", "Ratio Avg" },
        { "BarDeviationAvg", "Bar Deviation Avg" },
        { "MinimumBarDevAvg", "Minimum Bar Dev Avg" },
        { "MaximumBarDevAvg", "Maximum Bar Dev Avg" },
        { "QuietZone", "Quiet Zone" },
        { "PercentDecodeAverage", "Percent Decode Average" },
        { "AbsoluteXDimension", "Absolute X Dimension" },
        { "OverallSymbolGradeAvg", "Overall Symbol Grade Avg" },
        { "Direction", "Direction" },
        { "Checksum", "Checksum or Wavelength" },
        { "SelfCheck", "Self Check" },
        { "SymbologyAndAddendum", "Symbology and Addendum" },
        { "HorizontalPosition", "Horizontal Position" },
        { "VerticalPosition", "Vertical Position" },
        { "GoodScansOnCode", "Good Scans on Code" },
        { "TotalScansOnCode", "Total Scans on Code" },
        { "GoodQuietZones", "Good Quiet Zones" },
        { "LeadQzInXs", "Lead QZ in X's" },
        { "TrailQzInXs", "Trail QZ in X's" },
        { "SyncState", "Sync State" }, 
        { "XUnitsTimes10", "X Units Times 10" },    
        { "PercentGoodGlobalThresholds", "Percent Good Global Thresholds" },     
        { "Aperture", "Aperture (in mils)" },
        { "VerificationType", "Verification Type" },
        { "PDF417GapFailure", "PDF 417 Gap Failure" },
        { "DecodeabilityFailure", "Decodeability Failure" },
        { "DefectsFailure", "Defects Failure" },
        { "PercentDecodeFailure", "Percent Decode Failure" },
        { "QuietZoneFailure", "Quiet Zone Failure" },
        { "SymbolContrastFailure", "Symbol Contrast Failure" },
        { "EncodationFailure", "Encodation Failure" },
        { "ChecksumFailure", "Checksum Failure" },
        { "CalibrationWarning", "Calibration Warning" },
        { "OverallGradeFailure", "Overall Grade Failure" },
        { "InternalDataFormatError", "Internal Data Format Error" },
        { "ModulationFailure", "Modulation Failure" },
        { "MinimumReflectanceFailure", "Minimum Reflectance Failure" },
        { "MinimumEdgeContrastFailure", "Minimum Edge Contrast Failure" },
        { "DisregardQuietZoneFailures", "Disregard Quiet Zone Failures" },
        { "DisregardContrastFailures", "Disregard Contrast Failures" },
        { "HorzGrowth", "Horizontal Print Growth Percentage" },
        { "VertGrowth", "Vertical Print Growth Percentage" },
        { "UnusedErrorCorrection", "Unused Error Correction" },
        { "CodewordYield", "Codeword Yield" },
        { "CodewordQuality", "Codeword Print Quality" },
        { "FixedPatternDamage", "Fixed Pattern Damage" },
        { "AxialNonUniformity", "Axial Non-Uniformity" },
        { "GridNonUniformity", "Grid Non-Uniformity" } 
    };

    /**
     * Display order for 2D matrix rows; each entry names a tag whose value lives in properties at
     * tagToIndex(tag).
     */
    public static final String [] [] propertyNames2DM = {
        { "Symbology", "Symbology" },       // 0
        { "LetterGrade", "Letter Grade" },       // 1
        { "HorzGrowth", "Horizontal Print Growth Percentage" },		// 2
        { "VertGrowth", "Vertical Print Growth Percentage" },			// 3
        { "RefDecode", "Ref Decode" }, 	// 4
        { "ModulationAvg", "Modulation Avg" },  // 5
        { "SymbolContrastAvg", "Symbol Contrast Avg" },    // 6
        { "FixedPatternDamage", "Fixed Pattern Damage" },    // 7
        { "AxialNonUniformity", "Axial Non-Uniformity" },    // 8
        { "GridNonUniformity", "Grid Non-Uniformity" },    // 9
        { "UnusedErrorCorrection", "Unused Error Correction" },    // 10
        { "RWhiteAvg", "R(White) Avg" },    	// 11
        { "RBlackAvg", "R(Black) Avg" },      // 12
        { "QuietZone", "Quiet Zone" },        // 13
        { "AbsoluteXDimension", "Absolute X Dimension" }, // 14
        { "OverallSymbolGradeAvg", "Overall Symbol Grade Avg" },    //15
        { "SymbologyAndAddendum", "Symbology and Addendum" },       //16
        { "Aperture", "Aperture (in mils)" },                
        { "Checksum", "Checksum or Wavelength" },
        { "VerificationType", "Verification Type" }
    };
    
    /**
     * Display order for 2D stacked rows, read through tagToIndex like the matrix table.
     */
    public static final String [] [] propertyNames2DS = {
        { "Symbology", "Symbology" },       // 0
        { "LetterGrade", "Letter Grade" },       // 1
        { "HorzGrowth", "Horizontal Print Growth Percentage" },		// 2
        { "VertGrowth", "Vertical Print Growth Percentage" },			// 3
        { "RefDecode", "Ref Decode" }, 	// 4
        { "DecodeabilityAvg", "Decodeability Avg" },  	// 5
        { "ModulationAvg", "Modulation Avg" },  		// 6
        { "DefectsAvg", "Defects Avg" },    			// 7
        { "EdgeContrastAvg", "Edge Contrast Avg" },    	// 8
        { "RminRmaxAvg", "Rmin/Rmax Avg" },				// 9
        { "SymbolContrastAvg", "Symbol Contrast Avg" }, // 10
        { "PCSAvg", "PCS Avg" },    	  // 11
        { "UnusedErrorCorrection", "Unused Error Correction" },    // 12
        { "CodewordYield", "Codeword Yield" },    // 13
        { "CodewordQuality", "Codeword Print Quality" },    // 14
        { "RWhiteAvg", "R(White) Avg" },    	// 15
        { "RBlackAvg", "R(Black) Avg" },      // 16
        { "RatioAvg", "Ratio Avg" },      // 17
        { "BarDeviationAvg", "Bar Deviation Avg" },        // 18
        { "MinimumBarDevAvg", "Minimum Bar Dev Avg" },        // 19
        { "MaximumBarDevAvg", "Maximum Bar Dev Avg" },        // 20
        { "QuietZone", "Quiet Zone" },        // 21
        { "AbsoluteXDimension", "Absolute X Dimension" }, // 22
        { "OverallSymbolGradeAvg", "Overall Symbol Grade Avg" },    //23
        { "SymbologyAndAddendum", "Symbology and Addendum" },       //24
        { "GoodScansOnCode", "Good Scans on Code" }, 		// 25
        { "TotalScansOnCode", "Total Scans on Code" }, 		// 26
        { "GoodQuietZones", "Good Quiet Zones" },    		// 27
        { "LeadQzInXs", "Lead QZ in X's" },    			// 28
        { "TrailQzInXs", "Trail QZ in X's" },   	// 29
        { "Aperture", "Aperture (in mils)" },      // 30
        { "Checksum", "Checksum or Wavelength" },   	// 31
        { "VerificationType", "Verification Type" }   	// 32
    };
             
    /**
     * One slot per RFID name, DummyEntry included, 14 in all; tagToRfidProperties maps a tag to
     * its position here.
     */
    Object[] rfidProperties = new Object[rfidPropertyNames.length];
    
    /**
     * RFID tags are numbered from 9 in tagMap, so they follow the header rows 0-8 that every
     * format shares.
     */
    public static final int FIRST_RFID_PROPERTY = 9;
    /**
     * RFID names from position 10 on (field type, chain position, start block and the dummy entry)
     * are tag type 4, which applies to extended RFID only.
     */
    public static final int EXTENDED_RFID_PROPS = 10;
    
    public static final String [] [] rfidPropertyNames = {
        { "RfidTagFailure", "RFID Tag Failure" },		// 9
        { "RfidSequenceNumber", "Sequence Number" },		// 10
        { "RfidRetryNumber", "Retry Number" },		// 11
        { "RfidErrorCount", "Error Count" },		// 12
        { "RfidFailedTagCount", "Failed Tag Count" },		// 13
        { "RfidTagWriteCnt", "Tag Write Count" },		// 14
        { "RfidDataLength", "Data Length" },    // 15
        { "RfidRawData", "Raw Data" },        	// 16
        { "RfidTotalLength", "Total Data Length" },    // 17
        { "RfidOpType", "Operation Type" },        	// 18  
        { "RfidFieldType", "Field Type" },		// 19
        { "RfidPosInChain", "Position In Chain" },		// 20
        { "RfidStartBlock", "Start Block" },		// 21
        { "DummyEntry", "DummyEntry" }
    };
    
    /**
     * Fixed column order that getPropertyNames returns when useSelParameters is set.
     */
    public static final String [] [] epcduPropertyNames = {
        { "PrinterName", "Printer Name" },
        { "PrinterAddress", "Printer Address" },
        { "CaptureDate", "CaptureDate" },
        { "RfidRawData", "Raw Data" },        // 16 
        { "RfidSequenceNumber", "Sequence Number" },		// 10
        { "RfidTagFailure", "RFID Tag Failure" },		// 9
        { "RfidRetryNumber", "Retry Number" },		// 11
        { "RfidErrorCount", "Error Count" },		// 12
        { "RfidFailedTagCount", "Failed Tag Count" },		// 13
        { "RfidTagWriteCnt", "Tag Write Count" },		// 14
        { "RfidDataLength", "Data Length" },    // 15
        { "RfidTotalLength", "Total Data Length" },    // 17
        { "RfidOpType", "Operation Type" },        	// 18  
        { "RfidFieldType", "Field Type" },		// 19
        { "RfidPosInChain", "Position In Chain" },		// 20 
        { "RfidStartBlock", "Start Block" },		// 21
    };

    // values of the 'format' property
    static final int LABEL = 0;
    /**
     * These values are stored boxed in properties[FORMAT]. BARCODE_SHORT shares the value 1 with
     * the private BARCODE code, which the barcode branch assigns by default.
     */
    static final int BARCODE_SHORT = 1;
    static final int BARCODE_VALIDATION = 2;
    static final int BARCODE_LONG = 3;
    static final int RFID_STD = 4;
    static final int RFID_EXTENDED = 5;
    static final int ADVANCED_LABEL = 6;
    static final int BARCODE_VALIDATION_2DM = 7;
    static final int BARCODE_LONG_2DM = 8;
    static final int BARCODE_VALIDATION_2DS = 9;
    static final int BARCODE_LONG_2DS = 10;
    static final int BARCODE_SHORT_2DM = 11;     // 2D Matrix short report
    static final int RFID_VERSION4 = 12;  
    static final int RFID_VERSION5 = 13;

    // Barcode failure code bits; several can be set at once
    // string representation of the failures is obtained through getFailureText()
    static final int NO_ERROR = 0x0000;
    /**
     * Bits of the four-hex-digit failure code. Bits 0-13 map in order onto the flag slots from
     * FIRST_FLAG.
     */
    static final int PDF_417_GAP_FAILURE = 0x0001;
    static final int DECODEABILITY_FAILURE = 0x0002;
    /**
     * The 2D aliases share bits with the 1D names: grid non-uniformity with decodeability, axial
     * non-uniformity with defects, and codeword yield with percent decode.
     */
    static final int GRIDNONUNIFORMITY = 0x0002;
    static final int DEFECTS_FAILURE = 0x0004;
    static final int AXILNONUNIFORMITY = 0x0004;
    static final int PERCENT_DECODE = 0x0008;
    static final int CODEWORDYIELD = 0x0008;
    static final int QUIET_ZONE_FAILURE = 0x0010;
    static final int SYMBOL_CONTRAST_FAILURE = 0x0020;
    static final int ENCODATION_FAILURE = 0x0040;
    static final int UNUSEDERRORCORRECTION = 0x0040;
    static final int CHECKSUM_FAILURE = 0x0080;
    static final int CALIBRATION_WARNING = 0x0100;
    static final int OVERALL_GRADE_FAILURE = 0x0200;
    static final int INTERNAL_ERROR = 0x0400;
    static final int MODULATION_FAIL = 0x0800;
    static final int MIN_REFLECTANCE_FAIL = 0x1000;
    static final int FIXEDPATTERNDAMAGE = 0x1000;
    static final int MIN_EDGE_CONTRAST_FAIL = 0x2000;
    static final int FUTURE_USE_6 = 0x4000;
    static final int FUTURE_USE_7 = 0x8000;
    static final int LABEL_FAILURE = 0x10000;
    
    /**
     * 0x20000 (131072) lies above any four-hex-digit value, so it stays apart from failure codes
     * and short fields; getProperty shows it as an empty string.
     */
    public static final int INVALID_INT = 0x20000;    // value used for unreadable numeric fields

    /**
     * Keeps bits 0-13, the 14 barcode flag bits.
     */
    public static final int MASK_2D_FLAG = 0x3FFF;

    static final int BARCODE_FAILURE_FLAGS = 14;
    /**
     * Bits 0-13 except 0x0400; isPassed uses this mask.
     */
    static final int BARCODE_PASS_MASK = 0x3BFF;

    // symbologies -- note that these are scaled by 100 when stored
    static final int SYMBOLOGY_UNKNOWN = 0;
    /**
     * Two-digit codes as read from the report; the trailing comments give the same values in hex.
     */
    static final int I_2_OF_5 = 2;      // 02h
    static final int CODE_128 = 3;      // 03h
    static final int CODE_93 = 4;       // 04h
    static final int CODE_3_OF_9 = 5;   // 05h
    static final int CODABAR = 6;       // 06h
    static final int UPC_A = 11;        // 0Bh
    static final int EAN_13 = 12;       // 0Ch
    static final int EAN_8 = 13;        // 0Dh
    static final int UPC_E = 14;        // 0Eh
    static final int UPC_A_2 = 15;      // 0Fh
    static final int EAN_13_2 = 16;     // 10h
    static final int EAN_8_2 = 17;      // 11h
    static final int UPC_E_2 = 18;      // 12h
    static final int UPC_A_5 = 19;      // 13h
    static final int EAN_13_5 = 20;     // 14h
    static final int EAN_8_5 = 21;      // 15h
    static final int UPC_E_5 = 22;      // 16h
    static final int PDF417_LIMITED = 30; // 1Eh
    static final int PDF417  = 31;      // 1Fh
    static final int MICRO_PDF417  = 32;// 20h
    static final int DATA_MATRIX  = 33; // 21h
    static final int QR_CODE  = 34;     // 22h
    static final int AZTEC  = 35;       // 23h
    static final int MAXICODE  = 36;       // 24h
    static final int RSS_14  = 37;       // 25h       

    // label failure code bits
    static final int LBL_FAILURE = 0x01;
    static final int LBL_DISREGARD_QZ_FAILURES = 0x02;
    static final int LBL_DISREGARD_CONTRAST_FAILURES = 0x04;

    // rfid failure codes
    static final int RFID_NO_ERROR = 0x0000;
    /**
     * RFID result bits. arbitrateRfidFailurePriority checks them from the lowest bit up, so the
     * tag error outranks all the others.
     */
    static final int RFID_TAG_ERROR = 0x0001;
    static final int RFID_PRECHECK_ERROR = 0x0002;
    static final int RFID_RESPONSE_ERROR = 0x0004;
    static final int RFID_READER_TIMEOUT_ERROR = 0x0008;
    static final int RFID_NO_READER_RESPONSE_ERROR = 0x0010;
    static final int RFID_COLLISION_ERROR = 0x0020;
    
    static final int RFID_PRECHECKED = 0x8000;
    /**
     * Lies outside the four-hex-digit result field, so it is set only by the parsers' version
     * checks.
     */
    static final int RFID_TELEM_VERSION = 0x10000;
    /**
     * The sum of tag error and telemetry version, 0x10001.
     */
    static final int RFID_PASS_MASK = RFID_TAG_ERROR + RFID_TELEM_VERSION;
    
    // Standard RFID extracting indexes
    static final int RFID_TELEM_VERSION_INDEX = 0;
    /**
     * Standard layout: each index equals the previous index plus its length, which matches the
     * order in which parseRfid reads with the cursor.
     */
    static final int RFID_TELEM_VERSION_LENGTH = 2;
    
    static final int RFID_SEQUENCE_INDEX = 2;
    static final int RFID_SEQUENCE_LENGTH = 4;
    
    static final int RFID_RESULT_INDEX = 6;
    static final int RFID_RESULT_LENGTH = 4;
    
    static final int RFID_RETRY_INDEX = 10;
    static final int RFID_RETRY_LENGTH = 2;
    
    static final int RFID_ERRORCOUNT_INDEX = 12;
    static final int RFID_ERRORCOUNT_LENGTH = 2;
    
    static final int RFID_FAILED_TAG_COUNT_INDEX = 14;
    static final int RFID_FAILED_TAG_COUNT_LENGTH = 8;
    
    static final int RFID_TAG_WRITE_COUNT_INDEX = 22;
    static final int RFID_TOTAL_TAG_COUNT_LENGTH = 8;
    
    static final int RFID_TYPE_INDEX = 30;
    static final int RFID_TYPE_LENGTH = 4;
    
    static final int RFID_DATALEN_INDEX = 34;
    static final int RFID_DATALEN_LENGTH = 4;
    
    static final int RFID_DATA_INDEX = 38;
    

    // Extended RFID extracting indexes
    static final int EPC_TELEM_VERSION_INDEX = 0;
    /**
     * Extended layout for versions 2 and 3, contiguous like the standard one. The V4 and V5
     * constants below cover where the start block moves the later fields.
     */
    static final int EPC_TELEM_VERSION_LENGTH = 2;
    
    static final int EPC_SEQUENCE_INDEX = 2;
    static final int EPC_SEQUENCE_LENGTH = 4;
        
    static final int EPC_RESULT_INDEX = 6;
    static final int EPC_RESULT_LENGTH = 4;
    
    static final int EPC_OP_TYPE_INDEX = 10;
    static final int EPC_OP_TYPE_LENGTH = 2; 
    
    static final int EPC_RETRY_INDEX = 12;
    static final int EPC_RETRY_LENGTH = 2;
    
    static final int EPC_ERRORCOUNT_INDEX = 14;
    static final int EPC_ERRORCOUNT_LENGTH = 2;
    
    static final int EPC_TAG_TYPE_INDEX = 16; // ** reserved
    static final int EPC_TAG_TYPE_LENGTH = 4;
    
    static final int EPC_FAILED_TAG_COUNT_INDEX = 20;
    static final int EPC_FAILED_TAG_COUNT_LENGTH = 8;
        
    static final int EPC_TAG_WRITE_COUNT_INDEX = 28;
    static final int EPC_TOTAL_TAG_COUNT_LENGTH = 8;

    static final int EPC_FIELD_TYPE_INDEX = 36;
    static final int EPC_FIELD_TYPE_LENGTH = 4;
        
    static final int EPC_POS_IN_CHAIN_INDEX = 40;
    static final int EPC_POS_IN_CHAIN_LENGTH = 2; 
    
    static final int EPC_TOTAL_LENGTH_INDEX = 42;
    static final int EPC_TOTAL_LENGTH = 4;
    
    static final int EPC_LENGTH_IN_MSG_INDEX = 46;
    static final int EPC_LENGTH_IN_MSG_LENGTH = 4;
    
    static final int EPC_DATA_INDEX = 50;
    
    //***************** Extended RFID Data  *****************//
    static final int EPC_START_BLOCK_INDEX = 42;	// present in RFID V4 and V5 telemetry
    /**
     * Version 4: a two-character start block at 42, then total length at 44, length in message at
     * 48 and data at 52.
     */
    static final int EPC_START_BLOCK_LENGTH_V4 = 2;    
    
    static final int EPC_TOTAL_LEN_INDEX = 44;    
    static final int EPC_TOTAL_LEN = 4;
        
    static final int EPC_LEN_IN_MSG_INDEX = 48;
    static final int EPC_LEN_IN_MSG_LENGTH = 4;
        
    static final int EPC_DATA4_INDEX = 52;
    
    // Extended RFID Data Index for V5
    static final int EPC_START_BLOCK_LENGTH_V5 = 4;    
    static final int EPC_TOTAL_LEN_INDEX_V5 = 46;    
    static final int EPC_LEN_IN_MSG_INDEX_V5 = 50;
    static final int EPC_DATA_INDEX_V5 = 54;
    
    /**
     * Marker texts placed in decoded Code 128, 39 and 93 output. parseBarcodeData compares symbol
     * text against them when stripping markers.
     */
    final static String C_START = "[Start C]";
    final static String A_START = "[Start A]";
    final static String B_START = "[Start B]";
    final static String F3_STRING = "[F3]";
    final static String F1_STRING = "[F1]";
    final static String F2_STRING = "[F2]";
    final static String F4_STRING = "[F4]";
    final static String SHIFT_STRING = "[Shift]";
    final static String FNC1_STRING = "[FNC 1]";
    final static String CODE_A_STRING = "[Code A]";
    final static String CODE_B_STRING = "[Code B]";
    final static String CODE_C_STRING = "[Code C]";
    final static String DEL_STRING =  "[DEL]";
    final static String S_START = "[Start]";
    final static String STOP = "[Stop]";

    /**
     * The caller's byte array, kept as given; the parsers index into it.
     */
    byte[] raw = null;
    /**
     * Count of bytes before the first NUL, set by the constructor.
     */
    int rawLength;
    /**
     * Read cursor for scanRawInt and scanRawStr. The long parsers also set it to the start of the
     * data that follows.
     */
    int rawIndex;
    
}

/*
 * Parses one raw verifier report line, given as bytes or as a string, into a fixed array of typed
 * property values for label reports, barcode reports (short, validation or long) and RFID tag
 * reports. It then exposes those values by index, by key or by display label. The constructor
 * picks a reader by report type: readLabelHeader, readRfidHeader, or the barcode path, which reads
 * the failure word and deviation, then readBarcodeFields or the symbology digits, and decodes the
 * symbol data through decodeBarcodeText and decodeSymbolChar. A static map built once by
 * initPropertyIndexes ties each property key to its array index and a visibility mode, and caches
 * three indexes the parser writes through, so it must exist before any parsing or lookup. Code 128
 * decoding keeps its code set and shift state in static fields, which is why decodeBarcodeText is
 * synchronized and resets them first.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.products.MainFrame;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class BarcodeReport
{

public static final String VERSION = "1.0";
public static final int FIELD_COUNT_HINT = 4 + 1 ;
/**
 * Shared by all instances: maps each property key to a two-element array {Integer index, Integer
 * mode}. It is null until the first call to initPropertyIndexes.
 */
static Hashtable propertyIndexMap = null;
/**
 * One value per BARCODE_PROPERTIES row, at the same index: an Integer, Boolean, String or Date, or
 * "?" where the field held a 0x05 byte. Entries that a report type never reads stay null.
 */
Object[] values = new Object[ BARCODE_PROPERTIES.length ];

/**
 * These positions must match the order of BARCODE_PROPERTIES. readBarcodeFields writes from
 * REF_DECODE_INDEX (11) upward in table order, and initPropertyIndexes prints an error when
 * RefDecode is not found at 11.
 */
public static final int TYPE_INDEX = 0;
public static final int IDENTIFIER_INDEX = TYPE_INDEX + 1;
public static final int CAPTURE_DATE_INDEX = IDENTIFIER_INDEX +1;
public static final int PRINTER_NAME_INDEX = CAPTURE_DATE_INDEX +1;
public static final int PRINTER_ADDRESS_INDEX = PRINTER_NAME_INDEX +1;
public static final int FAILURE_CODE_INDEX = PRINTER_ADDRESS_INDEX +1;
public static final int FAILURE_MESSAGE_INDEX = FAILURE_CODE_INDEX +1;
public static final int DECODED_DATA_INDEX = FAILURE_MESSAGE_INDEX +1;
public static final int DEVIATION_INDEX = DECODED_DATA_INDEX +1;
public static final int SYMBOLOGY_INDEX = DEVIATION_INDEX +1;
public static final int LETTER_GRADE_INDEX = SYMBOLOGY_INDEX +1;
public static final int REF_DECODE_INDEX = LETTER_GRADE_INDEX +1;
/**
 * These three are -1 until initPropertyIndexes looks them up; with the table below they become 32,
 * 28 and 43. getIntProperty treats -1 as 0.
 */
static int symbologyAddendumIndex = -1;
static int overallGradeIndex = -1;
static int pdf417GapFailureIndex = -1;



/* ------------------ General Barcode Properties: key and display label -------------------- */
public static final String BARCODE_PROPERTIES[][] = {
  { "Type",                         "Type" },  // note - always starts with 0
  { "Identifier",                   "Identifier" },  // note - always starts with 1
  { "CaptureDate",                  "CaptureDate"},  // note - always starts with 2 
  { "PrinterName",                  "Printer Name"},  // note - always starts with 3 
  { "PrinterAddress",               "Printer Address"},  // note - always starts with 4 
  { "FailureCode",                  "Failure Code"},  // note - always starts with 5
  { "FailureMessage",               "Failure Message"},  // note - always starts with 6 
  { "DecodedData",                  "Decoded Data"},  // note - always starts with 7 
  { "Deviation",                    "Deviation"},
  { "Symbology",                    "Symbology"},   // this is the text name of sym+addendum (if any)
  { "LetterGrade",                  "Letter Grade"},
  { "RefDecode",                    "Ref Decode"},
  { "DecodeabilityAvg",             "Decodeability Avg"},
  { "ModulationAvg",                "Modulation Avg"},
  { "DefectsAvg",                   "Defects Avg"},
  { "EdgeContrastAvg",              "Edge Contrast Avg"},
  { "RminRmaxAvg",                  "Rmin/Rmax Avg"},
  { "SymbolContrastAvg",            "Symbol Contrast Avg"},
  { "PCSAvg",                       "PCS Avg"},
  { "RWhiteAvg",                    "R(White) Avg"},
  { "RBlackAvg",                    "R(Black) Avg"},
  { "RatioAvg",                     "Ratio Avg"},
  { "BarDeviationAvg",              "Bar Deviation Avg"},
  { "MinimumBarDevAvg",             "Minimum Bar Dev Avg"},
  { "MaximumBarDevAvg",             "Maximum Bar Dev Avg"},
  { "QuietZone",                    "Quiet Zone"},
  { "PercentDecodeAverage",         "Percent Decode Average"},
  { "AbsoluteXDimension",           "Absolute X Dimension"},
  { "OverallSymbolGradeAvg",        "Overall Symbol Grade Avg"},
  { "Direction",                    "Direction"},
  { "Checksum",                     "Checksum"},
  { "SelfCheck",                    "Self Check"},
  { "SymbologyAndAddendum",         "Symbology and Addendum"}, 
  { "HorizontalPosition",           "Horizontal Position"},
  { "VerticalPosition",             "Vertical Position"},
  { "GoodScansOnCode",              "Good Scans on Code"},
  { "TotalScansOnCode",             "Total Scans on Code"},
  { "GoodQuietZones",               "Good Quiet Zones"},
  { "LeadQzInXs",                   "Lead QZ in X's"},
  { "TrailQzInXs",                  "Trail QZ in X's"},
  { "SyncState",                    "Sync State"},
  { "XUnitsTimes10",                "X Units Times 10"},
  { "PercentGoodGlobalThresholds",  "Percent Good Global Thresholds"},
  { "PDF417GapFailure",             "PDF 417 Gap Failure"},
  { "DecodeabilityFailure",         "Decodeability Failure"},
  { "DefectsFailure",               "Defects Failure"},
  { "PercentDecodeFailure",         "Percent Decode Failure"},
  { "QuietZoneFailure",             "Quiet Zone Failure"},
  { "SymbolContrastFailure",        "Symbol Contrast Failure"},
  { "EncodationFailure",            "Encodation Failure"},
  { "ChecksumFailure",              "Checksum Failure"},
  { "CalibrationWarning",           "Calibration Warning"},
  { "SignalClipping",               "Signal Clipping"},
  { "InternalDataFormatError",      "Internal Data Format Error"},
  { "ModulationFailure",            "Modulation Failure"},
  { "MinimumReflectanceFailure",    "Minimum Reflectance Failure"},
  { "MinimumEdgeContrastFailure",   "Minimum Edge Contrast Failure"},
  { "DisregardQuietZoneFailures",   "Disregard Quiet Zone Failures"},
  { "DisregardContrastFailures",    "Disregard Contrast Failures"}
};


/**
 * ---------------------------------- RFID  Specific Properties -------------------
 */

Object[] rfidValues = new Object[ RFID_PROPERTIES.length ];
/**
 * On RFID reports, RFID property i is exposed as index i + 8, after the eight general properties
 * Type through DecodedData (indexes 0 to 7) that every report type shares. For example, index 10
 * is RfidSequenceNumber.
 */
public static final int RFID_OFFSET = 8;
public static final String RFID_PROPERTIES[][] = {
  { "RfidTagFailure",     "RFID Tag Failure" },
  { "RfidPrechecked",     "Pre-Checked"},
  { "RfidSequenceNumber", "Sequence Number"},
  { "RfidRetryNumber",    "Retry Number"},
  { "RfidErrorCount",     "Error Count"},
  { "RfidTagType",        "Tag Type"},
  { "RfidFailedTagCount", "Failed Tag Count"},
  { "RfidTotalTagCount",  "Total Tag Count"},
  { "RfidDataLength",     "Data Length"},
  { "RfidRawData",        "Raw Data"}
};


/**
 * Report types stored in the Type property
 */
static final int LABEL_REPORT = 0;
static final int BARCODE_SHORT_REPORT = 1;
static final int BARCODE_VALIDATION_REPORT = 2;
static final int BARCODE_LONG_REPORT = 3;
static final int RFID_TAG_REPORT = 4;
/**
 * Failure bits of the barcode failure word. Bits 0x0001 to 0x2000 map in order onto the fourteen
 * Boolean properties PDF417GapFailure through MinimumEdgeContrastFailure, as unpacked by
 * applyFailureFlags.
 */
static final int FAILURE_PASS = 0x0000;
static final int FAILURE_PDF417_GAP = 0x0001;
static final int FAILURE_DECODEABILITY = 0x0002;
static final int FAILURE_DEFECTS = 0x0004;
static final int FAILURE_PERCENT_DECODE = 0x0008;
static final int FAILURE_QUIET_ZONE = 0x0010;
static final int FAILURE_CONTRAST = 0x0020;
static final int FAILURE_ENCODATION = 0x0040;
static final int FAILURE_CHECKSUM = 0x0080;
static final int FAILURE_CALIBRATION = 0x0100;
static final int FAILURE_CLIPPING = 0x0200;
static final int FAILURE_INTERNAL_ERROR = 0x0400;
static final int FAILURE_MODULATION = 0x0800;
static final int FAILURE_MIN_REFLECTANCE = 0x1000;
static final int FAILURE_MIN_EDGE_CONTRAST = 0x2000;
static final int FAILURE_BIT_14 = 0x4000;
static final int FAILURE_BIT_15 = 0x8000;
static final int FAILURE_BIT_16 = 0x10000;
/**
 * Equals the 0x20000 that parseIntField and parseSignedDeviation return for an unreadable field;
 * formatPropertyValue shows that value as an empty string.
 */
public static final int ERROR_VALUE = 0x20000;
/**
 * Groups the three decode-quality bits 0x2, 0x4 and 0x8, giving 0x000E.
 */
static final int FAILURE_DECODE_MASK = FAILURE_DECODEABILITY | FAILURE_DEFECTS | FAILURE_PERCENT_DECODE;
// every failure bit except the internal error
static final int BARCODE_FAILURE_MASK = FAILURE_PDF417_GAP | FAILURE_QUIET_ZONE | FAILURE_CONTRAST | FAILURE_ENCODATION | FAILURE_CHECKSUM | FAILURE_CALIBRATION | FAILURE_CLIPPING | FAILURE_MODULATION | FAILURE_MIN_REFLECTANCE | FAILURE_MIN_EDGE_CONTRAST | FAILURE_DECODE_MASK;
/**
 * Symbology codes as the report gives them. Validation reports store the code times 100 in
 * SymbologyAndAddendum, and long reports store a four-digit field whose first two digits are the
 * code, so getSymbologyName divides by 100; for example, 300 gives Code 128.
 */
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
static final int SYMBOLOGY_UPC_A_2 = 15;
static final int SYMBOLOGY_EAN_13_2 = 16;
static final int SYMBOLOGY_EAN_8_2 = 17;
static final int SYMBOLOGY_UPC_E_2 = 18;
static final int SYMBOLOGY_UPC_A_5 = 19;
static final int SYMBOLOGY_EAN_13_5 = 20;
static final int SYMBOLOGY_EAN_8_5 = 21;
static final int SYMBOLOGY_UPC_E_5 = 22;
static final int SYMBOLOGY_PDF417_LIMITED = 30;
/**
 * Code 128 decoding state shared by every call. codeSet 0, 1 and 2 follow the start codes A, B and
 * C, and shiftActive makes the next symbol use the other of A and B. decodeBarcodeText resets both
 * before each run.
 */
static int codeSet = 0;
static boolean shiftActive = false;
/**
 * RFID status bits, tested by lowestRfidStatusBit in this order. RFID_PRECHECKED_BIT (0x8000) is a
 * separate flag that is copied into the RfidPrechecked property.
 */
static final int RFID_TAG_FAILURE_BIT = 0x0001;
static final int RFID_PRECHECK_BIT = 0x0002;
static final int RFID_RESPONSE_BIT = 0x0004;
static final int RFID_STATUS_PASS = 0x0000;
static final int RFID_STATUS_TAG = 0x0001;
static final int RFID_STATUS_PRE_CHECK = 0x0002;
static final int RFID_STATUS_RESPONSE = 0x0004;
static final int RFID_STATUS_READER_TIMEOUT = 0x0008;
static final int RFID_STATUS_NO_READER_RESPONSE = 0x0010;
static final int RFID_STATUS_COLLISION = 0x0020;
static final int RFID_PRECHECKED_BIT = 0x8000;
static final int RFID_BIT_16 = 0x10000;
/**
 * Works out to 0x1003F: bit 16 plus the status bits 0x01 to 0x20. describeRfidStatus therefore
 * ignores 0x8000 and every other bit.
 */
static final int RFID_STATUS_MASK = RFID_BIT_16 | RFID_TAG_FAILURE_BIT | RFID_STATUS_PRE_CHECK | RFID_STATUS_RESPONSE | RFID_STATUS_READER_TIMEOUT | RFID_STATUS_NO_READER_RESPONSE | RFID_STATUS_COLLISION;
/**
 * Byte offsets in a report line. CHECKSUM_OFFSET works out to 2 + 2 + 2 = 6 and DEVIATION_OFFSET
 * to 4. DATA_LENGTH_OFFSET (34) and RAW_DATA_OFFSET (34 + 4 = 38) match where readRfidHeader finds
 * the data length and the raw data.
 */
static final int HEADER_START = 0;
static final int SECOND_FIELD_OFFSET = 2;
static final int TYPE_OFFSET = SECOND_FIELD_OFFSET;
static final int THIRD_FIELD_OFFSET = TYPE_OFFSET + 2;
static final int CHECKSUM_OFFSET = THIRD_FIELD_OFFSET + 2;
static final int DEVIATION_OFFSET = HEADER_START + 4;
static final int TAG_COUNT_OFFSET = SECOND_FIELD_OFFSET + 8;
static final int FIELD_LENGTH_2 = SECOND_FIELD_OFFSET;
static final int FIELD_OFFSET_12 = 12;
static final int FIELD_LENGTH_2_ALT = SECOND_FIELD_OFFSET;
static final int FIELD_OFFSET_14 = 14;

static final int RFID_STATUS_OFFSET = SECOND_FIELD_OFFSET + 6;
static final int FIELD_OFFSET_22 = 22;
static final int CHECK_OFFSET_8 = 8;
static final int FIELD_OFFSET_30 = 30;
static final int FIELD_LENGTH_4 = SECOND_FIELD_OFFSET + 2;
static final int DATA_LENGTH_OFFSET = 34;
static final int FIELD_LENGTH_4_ALT = FIELD_LENGTH_4;
static final int RAW_DATA_OFFSET = DATA_LENGTH_OFFSET + 4;
/**
 * rawData holds the report bytes as given. length counts the bytes before the first zero byte, and
 * pos is the read cursor that readInt advances.
 */
byte[] rawData = null;
int length;
int pos;

/**
 * For barcode lines of seven or more bytes, the stored type is replaced by short (1), validation
 * (2) or long (3) according to the content, whatever rptType said. Label (0) and RFID (4) types
 * are kept as passed.
 */
public BarcodeReport( byte[] reportData, Date captureDate, int rptType, String id, String printerName, String ipAddress) {

  // Must run first: the barcode path writes through symbologyAddendumIndex and applyFailureFlags
  // writes through pdf417GapFailureIndex, and both hold -1 until the map is built.
  initPropertyIndexes();

  values[TYPE_INDEX] = new Integer(rptType);
  values[IDENTIFIER_INDEX] = id;
  values[CAPTURE_DATE_INDEX] = captureDate;
  values[PRINTER_NAME_INDEX] = printerName;
  values[PRINTER_ADDRESS_INDEX] = ipAddress;
  
  values[DECODED_DATA_INDEX] = "";
  rawData = reportData;
  // length is the number of bytes before the first zero byte
  for (length = pos = 0; pos < rawData.length && rawData[pos] != 0; length++, pos++);
  // The length loop leaves pos at the first zero byte, so it is rewound here and every reader
  // starts at byte 0.
  pos = 0;
  // Label and RFID lines have their own layouts and return before the barcode checks, so they
  // never set the Symbology name at the end.
  if (rptType == 0) {
    readLabelHeader();
    return;
  } 
  if (rptType == 4) {
    readRfidHeader();
    return;
  } 
  // Fewer than seven bytes cannot hold the four-character failure word and the three-character
  // deviation, so the report gets only the internal-error bit.
  if (length < 7) {
    applyFailureFlags( FAILURE_INTERNAL_ERROR );
    return;
  }

  // Bytes 0 to 3 are the failure word in hexadecimal; for example, "0084" gives 0x84, which holds
  // the defects and checksum bits.
  int failureCode = parseHexWordAt(rawData, 0);

  // This first pass fills the failure Booleans and the failure text. For lines longer than eight
  // bytes, the second call below recomputes grade and text after the type is settled.
  applyFailureFlags( failureCode );
  // Bytes 4 to 6 are a sign and two digits, so "-07" gives -7. A zero byte among them gives
  // 0x20000.
  int deviation = parseSignedDeviation(rawData, DEVIATION_OFFSET);

  values[DEVIATION_INDEX] = new Integer(deviation);

  // set symbology to 0 and type to short before looking at any further fields
  values[symbologyAddendumIndex] = new Integer(0);
  values[TYPE_INDEX] = new Integer(1);
  // Only lines longer than eight bytes carry the character count at bytes 7 and 8. Shorter lines
  // stay short reports with empty decoded data.
  if (length > 8) { 
    // non-short report if reached here
    pos = 7;
    // Two decimal digits at bytes 7 and 8 give the number of symbol characters. readInt leaves pos
    // at 9 even when they fail to parse; the count is then 0x20000, which makes the check below
    // return.
    int field3 = readInt(FIELD_LENGTH_2, 10);
    if (field3 > 256 || rawData[pos] == 0) {
      // corrupt report
      // leave type at "short" and return
      return;
    } 
    // A byte 9 of 4, 13 or 32 marks the long layout. Skipping it starts readBarcodeFields at byte
    // 10, and when every field is read, its 80 field bytes plus 6 skipped bytes leave pos at 96,
    // where the symbol data starts.
    if (rawData[pos] == 4 || rawData[pos] == 13 || rawData[pos] == 32) {
      ++pos;
      values[TYPE_INDEX] = new Integer(3);
      readBarcodeFields();

    } 
    else {
      // Validation layout: two decimal digits at bytes 9 and 10 give the symbology, stored times
      // 100 so later division by 100 recovers it. Any value over 100, including the 0x20000 parse
      // error, stores 0, and the data then decodes to "?".
      values[TYPE_INDEX] = new Integer(2);
      int symb = readInt( 2, 10);
      if( symb <= 100) {
        values[ BarcodeReport.symbologyAddendumIndex] = new Integer( symb * 100);
      }
      else {
        values[ BarcodeReport.symbologyAddendumIndex] = new Integer(0);
      }
    }
    // Counts data bytes from pos up to the first newline or the end of the array. This may run
    // past the first zero byte that bounds length.
    int eod = 0;
    while (pos + eod < rawData.length && rawData[pos + eod] != '\n') {
      ++eod;
    } 

    // Second pass: TYPE_INDEX and OverallSymbolGradeAvg are now set, so a long report gets its
    // letter grade. failureCode still holds the original word, because applyFailureFlags shifts
    // only its own copy.
    applyFailureFlags( failureCode);
    // data is not decoded for long reports graded "U"
    if( !values[LETTER_GRADE_INDEX].equals("U") || getIntProperty( TYPE_INDEX) != 3/*long report*/ ) { 
      byte[] cleanData = new byte[eod];
      try {
        System.arraycopy(rawData, pos, cleanData, 0, eod);
        // The stored symbology divided by 100 is the code that decodeBarcodeText switches on; for
        // example, a long report's 1100 gives 11, UPC A. field3 is the number of two-character
        // symbols to read.
        values[DECODED_DATA_INDEX] = decodeBarcodeText( cleanData, field3, getIntProperty( symbologyAddendumIndex)/100);
      } 
      catch (ArrayIndexOutOfBoundsException e) {
      }
    }
  } 
  // Reached unless the line is under seven bytes or the count check above returned early. Short
  // reports get the name for code 0, which is "Unknown".
  values[SYMBOLOGY_INDEX] = getSymbologyName();
}

/**
 * Converts the string with the platform default charset, and parses captureDate in the default
 * locale's long date and time style. An unparseable date becomes the epoch, new Date(0).
 */
public BarcodeReport( String rawString, String captureDate, int rptType, String id, String printerName, String ipAddress) {
    this( rawString.getBytes(), parseCaptureDate( captureDate), rptType, id, printerName, ipAddress);
}

/**
 * Reads the long-report quality fields from pos into values[11] through values[42], in
 * BARCODE_PROPERTIES order. Each field's width is fixed by its decode call: one byte for flags,
 * two, three or four digits for numbers, three bytes for signed numbers, and eight characters for
 * SelfCheck.
 */
void readBarcodeFields() {
// Starting at 11 ties this reader to REF_DECODE_INDEX. Adding or moving a property in this part of
// the table shifts every field after it.
int valueNum = 11;
  int localPos = pos;
  
  // If the line ends early, the catch below keeps the fields read so far and leaves the rest null.
  // pos then stays where this method found it.
  try {
    values[ valueNum++ ] = decodeFlagChar( rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt2( rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt2( rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt2( rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt2( rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt2( rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt2( rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt2( rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt2( rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt2( rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt2( rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeSignedInt3( rawData[ localPos++], rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeSignedInt3( rawData[ localPos++], rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeSignedInt3( rawData[ localPos++], rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeFlagChar( rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt2( rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt3( rawData[ localPos++], rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt2( rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeFlagChar( rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt3( rawData[ localPos++], rawData[ localPos++], rawData[ localPos++]);
    // the self check field is kept as 8 characters of text
    values[ valueNum++ ] = new String( rawData, localPos, 8 );
    localPos += 8;
    // SymbologyAndAddendum, HorizontalPosition and VerticalPosition are four-digit fields. The
    // first starts at byte 60 of the line, the same bytes that parseBarcodeReport reads as the
    // symbology.
    values[ valueNum++ ] = decodeInt4( rawData[ localPos++], rawData[ localPos++], rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt4( rawData[ localPos++], rawData[ localPos++], rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt4( rawData[ localPos++], rawData[ localPos++], rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt3( rawData[ localPos++], rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt3( rawData[ localPos++], rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt3( rawData[ localPos++], rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt2( rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt2( rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeFlagChar( rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt2( rawData[ localPos++], rawData[ localPos++]);
    values[ valueNum++ ] = decodeInt2( rawData[ localPos++], rawData[ localPos++]);

    // skip the trailing 6 bytes
    pos = localPos + 6;
  }
catch( java.lang.ArrayIndexOutOfBoundsException | StringIndexOutOfBoundsException aioobe ) {}
}

/**
 * A 0x05 byte gives "?", 'P' or '1' gives Boolean.TRUE, and any other byte gives Boolean.FALSE.
 */
Object decodeFlagChar( byte p0) {
    if( p0 == 0x5) {
      return "?";
    }
    else if( p0 == 'P' || p0 == '1') {
      return Boolean.TRUE;
    }
    return Boolean.FALSE;
}

/**
 * Reads a sign byte and two digits, taking each digit from the low four bits of its character
 * code, so '7' (0x37) gives 7. Only '-' negates: "+12" gives 12 and "-12" gives -12. The digit
 * pair "9A" stands for 100.
 */
Object decodeSignedInt3( byte p0, byte p1, byte p2) {
    if( p0 == 0x5 || p1 == 0x5 || p2 == 0x5) {
      return "?";
    }
    int num;
    if( p1 == '9' && p2 == 'A') {
        num = 100;
    }
    else {
        num = ((int)(p1)&0xf)*10 + ((int)(p2)&0xf);
    }
    if( p0 == '-') {
      num = -num;
    }
    return new Integer( num);
}

/**
 * The unsigned two-digit form: "07" gives 7, "9A" gives 100, and any 0x05 byte gives "?".
 */
Object decodeInt2( byte p0, byte p1) {
    if( p0 == 0x5 || p1 == 0x5) {
      return "?";
    }
    int num;
    if( p0 == '9' && p1 == 'A') {
        num  = 100;
    }
    else {
        num = ((int)(p0)&0xf)*10 + ((int)(p1)&0xf);
    }
    return new Integer( num);
}

/**
 * Three digits by their low four bits, with no "9A" case: "125" gives 125, and any 0x05 byte gives
 * "?".
 */
Object decodeInt3( byte p0, byte p1, byte p2) {
    if( p0 == 0x5 || p1 == 0x5 || p2 == 0x5) {
      return "?";
    }
    return new Integer( ((int)(p0)&0xf)*100 + ((int)(p1)&0xf)*10 + ((int)(p2)&0xf));
}

/**
 * The four-digit form, so "1100" gives 1100. Any 0x05 byte gives "?".
 */
Object decodeInt4( byte p0, byte p1, byte p2, byte p3) {
    if( p0 == 0x5 || p1 == 0x5 || p2 == 0x5 || p3 == 0x5) {
      return "?";
    }
    return new Integer( ((int)(p0)&0xf)*1000 + ((int)(p1)&0xf)*100 + ((int)(p2)&0xf)*10 + ((int)(p3)&0xf));
}

/**
 * Label layout: two hex digits at bytes 0 and 1 are the failure code, and two decimal digits at
 * bytes 2 and 3 are kept as text in DecodedData. applyFailureFlags is not called, so the barcode
 * failure Booleans and the grade stay null.
 */
void readLabelHeader(){
  values[ 5] = new Integer( readInt( 2, 16));
  values[ 7] = Integer.toString(readInt( 2, 10));
  values[ 6] = describeLabelResult( getIntProperty( 5), true);
}

/**
 * Parses the two characters at offset as hexadecimal; text that is not hex gives 0.
 */
static int parseHexNibbles( byte[] nibbles, int offset) {
    int value = 0;
    try {
        String s = new String( nibbles, offset, 2);
        value = Integer.parseInt( s, 16);
    }
    catch( NumberFormatException e) {
    }
    return value;
}

/**
 * RFID layout, all hexadecimal: version at bytes 0-1, sequence number 2-5, flags 6-9, retry 10-11,
 * error count 12-13, and tag type 14-17. Failed and total tag counts follow at 18-25 and 26-33,
 * then the data length at 34-37, then 2 characters of raw data per counted unit from byte 38.
 */
void readRfidHeader() {
  pos = 0;
  int rfidVersion = readInt( 2, 16);
  // Any version other than 1 stops parsing with failure code 0x10000 and a fixed message, and all
  // RFID properties stay null.
  if( rfidVersion != 1) {
    values[5] = new Integer( FAILURE_BIT_16);
    values[6] = "Telemetry Version";
    return;
  }

  // next four bytes are seq. no.
  rfidValues[ BarcodeReport.indexOfRfidProperty( "RfidSequenceNumber")] = new Integer( readInt ( 4, 16));

  // next four are 16 bits representing all the significant failure bits
  int flags = readInt( 4, 16);
  values[ 5] = new Integer( flags);

  // The failure message is the text for the lowest set status bit; for example, flags 0x8006 give
  // "Pre-Check".
  values[ 6] = describeRfidStatus( getIntProperty( 5));

  rfidValues[ BarcodeReport.indexOfRfidProperty( "RfidRetryNumber")] = new Integer( readInt( 2, 16));
  rfidValues[ BarcodeReport.indexOfRfidProperty( "RfidErrorCount")] = new Integer(readInt( 2, 16));
  rfidValues[ BarcodeReport.indexOfRfidProperty( "RfidTagType")] = new Integer( readInt( 4, 16));
  rfidValues[ BarcodeReport.indexOfRfidProperty( "RfidFailedTagCount")] = new Integer( readInt( 8, 16));
  rfidValues[ BarcodeReport.indexOfRfidProperty( "RfidTotalTagCount")] = new Integer( readInt( 8, 16));
  int dataLength = readInt( 4, 16);
  rfidValues[ BarcodeReport.indexOfRfidProperty( "RfidDataLength")] = new Integer( dataLength);
  // A data length that runs past the array, including the 0x20000 parse error doubled, makes the
  // String constructor throw, and the raw data is left empty.
  try {
    rfidValues[ BarcodeReport.indexOfRfidProperty( "RfidRawData")] = new String( rawData, pos, 2 * dataLength);
  }
  catch( StringIndexOutOfBoundsException e) {
    rfidValues[ BarcodeReport.indexOfRfidProperty( "RfidRawData")] = "";
  }

  // Both Booleans come from the flags word: bit 0x0001 gives the tag failure and bit 0x8000 gives
  // prechecked.
  rfidValues[ BarcodeReport.indexOfRfidProperty( "RfidTagFailure")] = (flags & RFID_TAG_FAILURE_BIT)>0 ? Boolean.TRUE : Boolean.FALSE;
  rfidValues[ BarcodeReport.indexOfRfidProperty( "RfidPrechecked")] = (flags & RFID_PRECHECKED_BIT)>0 ? Boolean.TRUE : Boolean.FALSE;
  // On an RFID report, DecodedData shows the raw data text.
  values[7] = rfidValues[ BarcodeReport.indexOfRfidProperty( "RfidRawData")];
}

// utility to populate report with failure related properties

void applyFailureFlags( int failureCode) {
  // Stored first, because getFailureText at the end reads the code back from values[5].
  values[ 5] = new Integer(failureCode);

  // Unpacks the low 14 bits, lowest first, into values[43] to values[56]. For example, 0x0084 sets
  // DefectsFailure (bit 0x4) and ChecksumFailure (bit 0x80) to TRUE and the other twelve to FALSE.
  for( int index = BarcodeReport.pdf417GapFailureIndex, i = 0; i < 14; i++) {
    values[ index++] = (failureCode & 0x1)==0x1 ? Boolean.TRUE : Boolean.FALSE;
    failureCode >>= 1;
  }
  // Long reports are graded from OverallSymbolGradeAvg: 35 or more is A, 25 B, 15 C, 5 D, and
  // anything lower F, so 30 gives B. If that value is "?", getIntProperty returns -1 and the grade
  // is F; every other type gets U.
  String grade = "U";
  if( getIntProperty( 0) == 3) {
    // only allow grades for long reports
    int numericGrade = getIntProperty( BarcodeReport.overallGradeIndex);
    grade = "F";
    if( numericGrade >= 35) {
      grade = "A";
    }
    else if( numericGrade >= 25) {
      grade = "B";
    }
    else if( numericGrade >= 15) {
      grade = "C";
    }
    else if( numericGrade >= 5) {
      grade = "D";
    }
  }
  values[ 10] = grade;   
  values[ 6] = getFailureText();
}

void reset() {}


/**
 * returns the raw data with non-printable bytes written as "<xx>" in hex
 */
String getEscapedData() {
    // Each byte becomes at most four characters ("<xx>"), so length * 4 bytes always suffice. Only
    // bytes before the first zero are escaped.
    byte[] escapedStr = new byte[ length * 4];

    int destI = 0;
    for( int srcI = 0; srcI < length; srcI++) {
      if( rawData[ srcI] >= ' ' && rawData[ srcI] <= '~') {
        escapedStr[ destI++] = rawData[ srcI];
      }
      else {
	 // Adding 0x100 forces a three-digit hex string, so characters 1 and 2 are the zero-padded
	 // pair. For example, byte 0x0A gives "10a" and is written "<0a>" in lower case.
	 int codeAsInt = 0x100 + (rawData[ srcI] & 0xff);
         String code = Integer.toHexString( codeAsInt);
         escapedStr[ destI++] = '<';
         escapedStr[ destI++] = (byte)code.charAt( 0x1);
         escapedStr[ destI++] = (byte)code.charAt( 0x2);
         escapedStr[ destI++] = '>';
      }
    }
    return new String( escapedStr, 0, destI);
}

/**
 * Decodes numChars two-character symbol values of the given symbology into readable text.
 */
static synchronized String decodeBarcodeText( byte[] text, int numChars, int symbology) {
    String buffy = "";
    int i, radix = 16;
    String prev = "";

    resetCodeState();
    // Code 0 gives "?" without reading any symbol.
    if( symbology == SYMBOLOGY_NONE ) {
	return "?";
    }
    if( symbology == SYMBOLOGY_UPC_E ) {
      numChars = 8;
      radix = 10;
    }
    if( symbology == SYMBOLOGY_UPC_E_2 ) {
      numChars = 10;
      radix = 10;
    }
    if( symbology == SYMBOLOGY_UPC_E_5 ) {
      numChars = 13;
      radix = 10;
    }
    for( i = 0; i < numChars; i++) {
      String symbolBuffy = null;

      try {
          symbolBuffy = decodeSymbolChar( Integer.parseInt( new String( text, 2 * i, 2), radix), symbology);
      }
      catch( NumberFormatException e) {
          symbolBuffy = "?";
      }
      catch( StringIndexOutOfBoundsException e) {
          symbolBuffy = "?";
      }
      // decodeSymbolChar returns null only for the Code 128 stop value 0x6A. For example, the
      // pairs "68", "21", "6A" decode to "[Start B]", "A" and the stop, which removes the "A" and
      // leaves "[Start B][Stop]".
      if( symbolBuffy == null) {
        // the stop code replaces the previous symbol
        buffy = buffy.substring( 0, buffy.length() - prev.length());
        symbolBuffy = "[Stop]";
      }
      prev = symbolBuffy;
      buffy = buffy + symbolBuffy;
    }
    return buffy;
}

/**
 * Puts Code 128 decoding back in code set A with no shift active.
 */
static void resetCodeState() {
    // set state variables to default. Only applies to Code 128 at the moment
    codeSet = 0;
    shiftActive = false;
}

/**
 * Turns one symbol value into text for the given symbology; an unlisted symbology shows the value
 * in upper-case hex. Only the Code 128 branch reads or changes the static state, and only it can
 * return null.
 */
static String decodeSymbolChar( int symbolValue, int symbology) {
    int intValue = symbolValue;
    String symbol = "";

    switch( symbology) {

    default:
        return Integer.toHexString( intValue).toUpperCase(); 

    // Codabar: 0 to 9 give digits, 0xA to 0xF give punctuation, and 0x10 upward give letters from
    // 'A', so 0x11 gives "B".
    case SYMBOLOGY_CODABAR:
      {
        switch( intValue ) {
        case 0xa:
          symbol = "-";
          break;
        case 0xb:
          symbol = "$";
          break;
        case 0xc:
          symbol = ":";
          break;
        case 0xd:
          symbol = "/";
          break;
        case 0xe:
          symbol = ".";
          break;
        case 0xf:
          symbol = "+";
          break;
        default:
          if( intValue < 0x10 ) {
            intValue += '0';
          }
          else {
            intValue = intValue + 'A' - 0x10;
          }
          return "" + (char)intValue;
        }
        return symbol;
      }

    // Shows the value as two decimal digits, so the hex pair "2A" arrives as 42 and prints "42".
    case SYMBOLOGY_INTERLEAVED_2_OF_5:
      return "" + (char)( '0' + intValue / 10) + (char)( '0' + intValue % 10);

    // Code 39 and Code 93: 0 to 9 are digits, 0xA to 0x23 are 'A' to 'Z', and 0x24 to 0x30 are
    // punctuation or bracketed control names. Larger values fall through to the two-digit decimal
    // return at the end, so 0x31 gives "49".
    case SYMBOLOGY_CODE_39:
    case SYMBOLOGY_CODE_93:
      {
        if( intValue < 0xa) {
          return "" + (char)( intValue + '0');
        }
        if( intValue < 0x24 ) {
          return "" + (char)( intValue + ('A' - 0xa));
        }
        switch( intValue ) {
        case 0x24:
          return "-";
        case 0x25:
          return ".";
        case 0x26:
          return " ";
        case 0x27:
          return "$";
        case 0x28:
          return "/";
        case 0x29:
          return "+";
        case 0x2a:
          return "%";
        case 0x2b:
          if( symbology == SYMBOLOGY_CODE_39  ) {
            return "[ST]";
          }
          return "[S1]";
        case 0x2c:
          return "[S2]";
        case 0x2d:
          return "[S3]";
        case 0x2e:
          return "[S4]";
        case 0x2f:
          return "[Start]";
        case 0x30:
          return "[Stop]";
        }
      }
      break;

    // The UPC and EAN forms keep only the last decimal digit, so 17 gives "7".
    case SYMBOLOGY_UPC_A:
    case SYMBOLOGY_EAN_13:
    case SYMBOLOGY_EAN_8:
    case SYMBOLOGY_UPC_E:
    case SYMBOLOGY_UPC_A_2:
    case SYMBOLOGY_EAN_13_2:
    case SYMBOLOGY_EAN_8_2:
    case SYMBOLOGY_UPC_E_2:
    case SYMBOLOGY_UPC_A_5:
    case SYMBOLOGY_EAN_13_5:
    case SYMBOLOGY_EAN_8_5:
    case SYMBOLOGY_UPC_E_5:
      return "" + (char)( '0' + intValue % 10);

    // Each value is shown as the character with that code, so 0x41 gives "A".
    case SYMBOLOGY_PDF417_LIMITED:
      return "" + (char)intValue;

    case SYMBOLOGY_CODE_128:
	{
          String buffy = "";

	  // Start values set the code set (0x67 for A, 0x68 for B, 0x69 for C) and clear any shift.
	  // 0x6A returns null so that decodeBarcodeText can turn it into the stop marker.
	  switch( intValue ) {
          case 0x67:
            codeSet = 0;
            shiftActive = false;
            return "[Start A]";

          case 0x68:
            codeSet = 1;
            shiftActive = false;
            return "[Start B]";

          case 0x69:
            codeSet = 2;
            shiftActive = false;
            return "[Start C]";

          case 0x6a:
            return null;
          }
          // Code set A, or a shift out of B: values below 0x40 are characters from space upward,
          // so 0x21 gives 'A'. Values 0x40 to 0x5F become "[Cnn]", from value - 0x40 + 100 trimmed
          // to its last two digits, so 0x4D gives "[C13]".
          if( codeSet == 0 || (shiftActive && codeSet == 1)) {
            switch( intValue) {
            case 0x60:
              buffy = "[F3]";
              break;
            case 0x61:
              buffy = "[F2]";
              break;
	      case 0x62:
		buffy =  "[Shift]";
		break;
            case 0x63:
              buffy = "[Code C]";
              break;
            case 0x64:
              buffy = "[Code B]";
              break;
            case 0x65:
              buffy = "[F4]";
              break;
            case 0x66:
              buffy = "[F1]";
              break;
            default:
	      if( intValue < 0x40) {
                buffy = "" + (char)(intValue + 0x20);
              }
              else {
		int code = intValue - 0x40 + 100;
                String digits = Integer.toString( code);
                buffy = "[C" + digits.substring( 1, 3) + "]";
              }
            }
          }
          // Code set B, or a shift out of A: each value plus 0x20 is the character, so 0x21 gives
          // 'A'. 0x5F is DEL, and 0x60 to 0x66 are function and switch codes.
          if( codeSet == 1 || (shiftActive && codeSet == 0)) {
            switch( intValue) {
              case 0x5f:
		buffy = "[DEL]";
                break;
              case 0x60:
                buffy = "[F3]";
                break;
              case 0x61:
                buffy = "[F2]";
                break;
              case 0x62:
                buffy =  "[Shift]";
                break;
              case 0x63:
                buffy = "[Code C]";
                break;
              case 0x64:
                buffy = "[F4]";
                break;
              case 0x65:
                buffy = "[Code A]";
                break;
              case 0x66:
                buffy = "[F1]";
                break;
              default:
                buffy =  "" + (char)(intValue  + 0x20);
		break;
              }
          }
          // Code set C: values below 100 print as two digits, padded by adding 100 and dropping
          // the first digit, so 5 gives "05".
          if( codeSet == 2) {
            switch( intValue ) {
              case 0x64:
                buffy = "[Code B]";
                break;
              case 0x65:
                buffy = "[Code A]";
                break;
              case 0x66:
                buffy = "[FNC 1]";
                break;
              default:
		{ 
		  int code = intValue + 100;
                String digits = Integer.toString( code);
                buffy = digits.substring( 1, 3);
		}
              }
	  }
	  // A shift lasts for one symbol only, and the switch names set codeSet for the symbols that
	  // follow.
	  shiftActive = false;
	  if( buffy.equals( "[Shift]") ) {
	    shiftActive = true;
	  }
	  if( buffy.equals( "[Code A]")) {
	    codeSet = 0;
	  }
	  if( buffy.equals( "[Code B]")) {
	    codeSet = 1;
	  }
	  if( buffy.equals( "[Code C]")) {
	    codeSet = 2;
          }
	  return buffy;
	}
    }
    return "" + (char)( '0' + intValue / 10) + (char)( '0' + intValue % 10);
}

// Parses len bytes from offset in the given radix. A leading '+' or '-' is accepted
// and leading zeros are skipped; in decimal, "9A" stands for 100.
// Returns 0x20000 if the field holds a 0x05 byte or cannot be parsed.

static int parseIntField (byte[] in, int offset, int len, int radix) {
  int value = 0;

  int origLen = len;
  boolean neg = false;
  boolean zero = false;
  try {
    // Any 0x05 byte in the field, checked before any sign handling, makes the whole field
    // unreadable.
    for (int i = 0; i < len; i++) {
      if (in[offset + i] == '\05') {
        return 0x20000;
      }
    }

    // For example, "-0012" with len 5 and radix 10 drops the sign, skips two zeros and parses
    // "12", giving -12.
    if (in[offset] == '+') {
      ++offset;
      --len;
    }
    if (in[offset] == '-') {
      neg = true;
      ++offset;
      --len;
    }
    // Stops with one character left, so "0000" becomes "0" and parses to 0.
    while (in[offset] == '0' && len > 1) {
      ++offset;
      --len;
    }

    if( radix == 10 && in[ offset] == '9' && in[ offset + 1] == 'A') {
      value = 100;
      if( neg ) {
        value = -value;
      }
    }
    else {
      String buffy = new String( in, offset, len);

      value = Integer.parseInt( buffy, radix);
      if ( neg) {
        value = -value;
      }
    }
    offset += origLen;
    return value;
  }
  catch (ArrayIndexOutOfBoundsException | NumberFormatException | StringIndexOutOfBoundsException e) {
    value = 0x20000;
  }
  return value;
}

/*
 * parses a field at the current position and advances the position past it
 */
int readInt( int len, int radix) {
  // pos moves by len even when the field fails to parse, so the fields that follow keep their
  // offsets.
  int returnVal = parseIntField( rawData, pos, len, radix);
  pos += len;
  return returnVal;
}

/**
 * returns the failure bit of code that is reported first, in priority order;
 * returns code itself if none of the known bits is set
 */

public static int firstFailureFlag( int code) {
    // Checks bits in the order checksum, encodation, quiet zone, contrast, percent decode,
    // defects, decodeability, calibration, clipping, PDF 417 gap, so 0x0084 gives 0x0080.
    // Modulation, minimum reflectance, minimum edge contrast and internal error are not checked,
    // so a code made only of those bits comes back whole; 0x0400 alone still maps to "Internal
    // Error" in describeFailureFlag.
    if( ( code & FAILURE_CHECKSUM) != 0) {
        return FAILURE_CHECKSUM;
      }
    if ( (code & FAILURE_ENCODATION) != 0) {
      return FAILURE_ENCODATION;
    }
    if ( (code & FAILURE_QUIET_ZONE) != 0) {
      return FAILURE_QUIET_ZONE;
    }
    if ( (code & FAILURE_CONTRAST) != 0) {
      return FAILURE_CONTRAST;
    }
    if ( (code & FAILURE_PERCENT_DECODE) != 0) {
      return FAILURE_PERCENT_DECODE;
    }
    if ( (code & FAILURE_DEFECTS ) != 0) {
      return FAILURE_DEFECTS ;
    }
    if ( (code & FAILURE_DECODEABILITY) != 0) {
      return FAILURE_DECODEABILITY;
    }
    if( ( code & FAILURE_CHECKSUM) != 0) {
        return FAILURE_CHECKSUM;
      }
    if( ( code & FAILURE_CALIBRATION) != 0) {
        return FAILURE_CALIBRATION;
      }
    if( ( code & FAILURE_CLIPPING) != 0) {
        return FAILURE_CLIPPING;
      }
    if( ( code & FAILURE_PDF417_GAP) != 0) {
        return FAILURE_PDF417_GAP;
      }
    return code;
}

/**
 * Picks the describer by report type: label text without the disabled notes, RFID status text, or
 * the name of the first barcode failure by priority.
 */
public String getFailureText() {

  if( getIntProperty( 0) == 0) {
    return describeLabelResult( getIntProperty( BarcodeReport.FAILURE_CODE_INDEX), false);
  }
  if( getIntProperty( 0) == 4) {
      return describeRfidStatus( getIntProperty( BarcodeReport.FAILURE_CODE_INDEX));
  }
  else {
      return describeFailureFlag( getIntProperty( BarcodeReport.FAILURE_CODE_INDEX));
  }
}

/**
 * Bit 0x1 is the label fail bit.
 */
static boolean isFailBit( int failureFlags) {
     return ( failureFlags & 0x1) != 0;
}

/**
 * describeLabelResult
 * -----------------
 *
 * Label failure codes: bit 0x1 fail, 0x2 quiet zone disabled,
 * 0x4 symbol contrast disabled.
 */
public static String describeLabelResult( int failureCode, boolean fullBlown) {
  String passStatusText = "Pass (Label)";
  if( isFailBit( failureCode)) {
    passStatusText = "Fail (Label)";
  }
  if (fullBlown) {
    // Because + binds tighter than >>, this mask is ((0x30 >> 3) + 0x30) >> 3 = 54 >> 3 = 6, that
    // is bits 0x2 and 0x4. Below, FAILURE_CONTRAST >> 3 is 0x4 and FAILURE_QUIET_ZONE >> 3 is 0x2.
    // For example, 0x7 with fullBlown gives "Fail (Label) : Quiet Zone and Symbol Contrast
    // Disabled".
    if ( (failureCode & ( (FAILURE_QUIET_ZONE | FAILURE_CONTRAST) >> 3) + (FAILURE_QUIET_ZONE | FAILURE_CONTRAST) >> 3) == ( (FAILURE_QUIET_ZONE | FAILURE_CONTRAST) >> 3) + (FAILURE_QUIET_ZONE | FAILURE_CONTRAST) >> 3) {
      passStatusText += " : Quiet Zone and Symbol Contrast Disabled";
    }
    else if ( (failureCode & (FAILURE_CONTRAST >> 3)) == (FAILURE_CONTRAST >> 3)) {
      passStatusText += " : Symbol Contrast Disabled";
    }
    else if ( (failureCode & (FAILURE_QUIET_ZONE >> 3)) == (FAILURE_QUIET_ZONE >> 3)) {
      passStatusText += " : Quiet Zone Disabled";
    }
  }
  return passStatusText;
}

static boolean hasBarcodeFailure( int failureCode) {
  // True when bit 0x1 or bit 0x10000 is set; no other bit is tested.
  return ( failureCode & (FAILURE_PDF417_GAP | FAILURE_BIT_16)) != 0;
}


/**
 * Returns the lowest set bit among 0x01 to 0x20, or the whole word when none is set; for example,
 * 0x8006 gives 0x02.
 */
public static int lowestRfidStatusBit( int statusFlags) {
  if( ( statusFlags & RFID_TAG_FAILURE_BIT) != 0) {
    return RFID_TAG_FAILURE_BIT;
  }
  if( ( statusFlags & RFID_PRECHECK_BIT) != 0) {
    return RFID_PRECHECK_BIT;
  }
  if( ( statusFlags & RFID_RESPONSE_BIT) != 0) {
    return RFID_RESPONSE_BIT;
  }
  if( ( statusFlags & RFID_STATUS_READER_TIMEOUT) != 0) {
    return RFID_STATUS_READER_TIMEOUT;
  }
  if( ( statusFlags & RFID_STATUS_NO_READER_RESPONSE) != 0) {
    return RFID_STATUS_NO_READER_RESPONSE;
  }
  if( ( statusFlags & RFID_STATUS_COLLISION) != 0) {
    return RFID_STATUS_COLLISION;
  }
  return statusFlags;
}


public static String describeRfidStatus( int rfidStatus) {
  // 0x8006 reduces to 0x02 and gives "Pre-Check". 0x8000 alone survives the reduction but masks to
  // 0, giving "Pass". 0x10000, the bad-version code, matches no case and gives "Unknown".
  rfidStatus = lowestRfidStatusBit( rfidStatus);

  String text = "Unknown";

  // The mask keeps only bit 16 and the status bits of the chosen bit before the switch.
  switch( rfidStatus & RFID_STATUS_MASK) {
    case RFID_STATUS_PASS:
      text = "Pass";
    break;
    case RFID_STATUS_TAG:
      text = "Tag";
    break;
    case RFID_STATUS_PRE_CHECK:
      text = "Pre-Check";
    break;
    case RFID_STATUS_RESPONSE:
      text = "Response";
    break;
    case RFID_STATUS_READER_TIMEOUT:
      text = "Reader Timeout";
    break;
    case RFID_STATUS_NO_READER_RESPONSE:
      text = "No Reader Response";
    break;
    case RFID_STATUS_COLLISION:
      text = "Collision";
      break;
    default:
      break;
  }

  return text;
}

static int parseLeadingCount( byte[] rp) {
  // Reads four hex characters at byte 6 (CHECKSUM_OFFSET), or returns 0x20000 if they are
  // unreadable.
  return parseIntField( rp, CHECKSUM_OFFSET, 4, 16);
}

static int parseDataLength( byte[] rp) {
  // Reads four hex characters at byte 34, the same field that readRfidHeader reads as the data
  // length.
  return parseIntField( rp, DATA_LENGTH_OFFSET, 4, 16);
}

public static String extractRawData( byte[] rp) {

  // Takes 2 characters per counted unit from byte 38. A length that runs past the array makes the
  // String constructor throw StringIndexOutOfBoundsException, which is not caught here.
  int dataLength = parseDataLength( rp);
  return new String( rp, RAW_DATA_OFFSET, 2 * dataLength);
}

static int parseStatusCode( byte[] reportLine) {
    int statusCode = parseIntField ( reportLine, 0, 4, 16);
    // Any parseIntField error (0x20000) is reported as the internal-error bit, so isInternalError
    // treats a line starting "0400" and an unreadable line alike.
    if( statusCode >= 0x20000) {
        return FAILURE_INTERNAL_ERROR;
    }
    return statusCode;
}

static boolean isInternalError( byte[] reportLine) {
  if( parseStatusCode( reportLine) == FAILURE_INTERNAL_ERROR) {
    return true;
  }
  return false;
}

static String describeFailureFlag( int failureCode) {
  String text = "Unknown";

  // Only the highest-priority bit is named. Zero gives "Pass", and a value matching no case gives
  // "Unknown".
  int firstCode = firstFailureFlag( failureCode);

    switch( firstCode) {
    case FAILURE_PASS:
      text = "Pass";
      break;
    case FAILURE_PDF417_GAP:
      text = "PDF 417 Gap";
      break;
    case FAILURE_DECODEABILITY:
      text = "Decodeability";
      break;
    case FAILURE_DEFECTS:
      text = "Defects";
      break;
    case FAILURE_PERCENT_DECODE:
      text = "Percent Decode";
      break;
    case FAILURE_QUIET_ZONE:
      text = "Quiet Zone";
      break;
    case FAILURE_CONTRAST:
      text = "Contrast";
      break;
    case FAILURE_ENCODATION:
      text = "Encodation";
      break;
    case FAILURE_CHECKSUM:
      text = "Checksum";
      break;
    case FAILURE_CALIBRATION:
      text = "Calibration";
      break;
    case FAILURE_CLIPPING:
      text = "Clipping";
      break;
    case FAILURE_INTERNAL_ERROR:
      text = "Internal Error";
      break;
    case FAILURE_MODULATION:
      text = "Modulation";
      break;
    case FAILURE_MIN_REFLECTANCE:
      text = "Minimum Reflectance";
      break;
    case FAILURE_MIN_EDGE_CONTRAST:
      text = "Minimum Edge Contrast";
      break;
    default:
      break;
    }
  return text;
}


/**
 * Returns 0 for a negative index (such as a cached index still at -1) and for a null value.
 * Returns -1 when the value is not an Integer, such as "?" or a Boolean.
 */
int getIntProperty( int whichProperty) {
    if( whichProperty < 0 ) {
	return 0;
    }
  if( values[ whichProperty] == null) {
      return 0;
  }
  try {
      return ((Integer)values[ whichProperty]).intValue();
  }
  catch( Exception e) {
      return -1;
  }
}


/**
 * The value must be a String or null; any other type makes the cast throw ClassCastException.
 */
String getStringProperty( int whichProperty) {
    if( whichProperty < 0 ) {
	return "Unknown Property";
    }
    if( values[ whichProperty] == null) {
	return "";
    }
    return (String)values[ whichProperty];
}



/**
 * The count depends on the report type: 7 for labels, 9 for short, 8 for validation, every
 * property (59) for long, and 7 + 10 = 17 for RFID. Any other type gives 0.
 */
public int getFieldCount() {
  switch( getIntProperty( 0))
  {
    case 0:       /* label */
      return 7;
    case 1:
      return 9;
    case 2:
      return 8;
    case 3:
        return this.values.length;
    case 4:
      return 7 + this.rfidValues.length;
  }
  return 0;     /* unknown report type */
}


/**
 * returns the label of the property when propertyName is 0, otherwise its value
 */
public Object getPropertyAt(int propertyIndex, int propertyName )
{
  // On RFID reports, indexes from 8 read the RFID table and rfidValues, so index 8 is
  // RfidTagFailure. Every other case reads BARCODE_PROPERTIES and values at the same index.
  if( propertyIndex < 0) {
    return "Unknown Property";
  }
  if(isRfidReport() && (propertyIndex >= RFID_OFFSET)) {
    if(propertyName == 0){
      return RFID_PROPERTIES[ propertyIndex - RFID_OFFSET][1];                           // returning label
    }
      return rfidValues[ propertyIndex - RFID_OFFSET];                                             // returning value
  }
  if(propertyName == 0){
    return BARCODE_PROPERTIES[ propertyIndex][1];                                     // returning label
  }
  return values[ propertyIndex];
}

public String getPropertyKey( int propertyIndex) {
  // Gives the key under this report's numbering. RFID reports use the RFID table from index 8 and
  // the general keys below it; barcode and label reports use BARCODE_PROPERTIES. An out-of-range
  // index gives "".
  String propertyKey = "";
  if( isRfidReport() && propertyIndex >= RFID_OFFSET && propertyIndex < RFID_OFFSET + RFID_PROPERTIES.length) {
      propertyKey = RFID_PROPERTIES[propertyIndex - RFID_OFFSET][0];
  }
  if( isRfidReport() && propertyIndex < RFID_OFFSET) {
      propertyKey = BARCODE_PROPERTIES[propertyIndex][0];
  }
  if( isBarcodeReport()&& propertyIndex < BARCODE_PROPERTIES.length) {
      propertyKey = BARCODE_PROPERTIES[propertyIndex][0];
  }
  if( isLabelReport()&& propertyIndex < BARCODE_PROPERTIES.length) {
      propertyKey = BARCODE_PROPERTIES[propertyIndex][0];
  }
  return propertyKey;
}

public String getPropertyNameForLabel( String propertyLabel) {
  // Accepts a display label or a key. A label is turned into its key when one is found; otherwise
  // the text itself is looked up, so "Printer Name" and "PrinterName" both give "PrinterName". An
  // unknown name gives "".
  String propertyKey = findKeyForLabel( propertyLabel);
  int propertyIndex = indexOfProperty( propertyKey != null ? propertyKey : propertyLabel);
  return propertyIndex < 0 ? "" : getPropertyKey( propertyIndex);
}

/**
 * Builds the label list for the product type from MainFrame: 3 gives only the ten RFID labels, 4
 * gives all 59 barcode labels followed by the RFID ones (69 in all), and any other value gives
 * only the barcode labels. When both tables appear, barcode labels from index 8 on get a
 * "[Barcode] " prefix; RFID labels always get "[RFID] ".
 */
public static String[] getPropertyLabels() {
  boolean hasRfid = false;
  boolean hasBarcode = false;

  if( MainFrame.getProductType() == 3) {
    hasRfid = true;
  }
  else if( MainFrame.getProductType() == 4) {
    hasRfid = true;
    hasBarcode = true;
  }
  else {
    hasBarcode = true;
  }

  int length = 0;
  if( hasBarcode)
    length += BARCODE_PROPERTIES.length;
  if( hasRfid) 
    length += RFID_PROPERTIES.length;

  String[] labels = new String[ length];
  int filler = 0;
  if( hasBarcode)
  for( int i = 0; i < BARCODE_PROPERTIES.length; i++) {
      if( hasRfid) {
        if( i < RFID_OFFSET)
            labels[ filler++] = BARCODE_PROPERTIES[i][1];
        else
            labels[ filler++] = "[Barcode] " + BARCODE_PROPERTIES[i][1];
      }
      else {
          labels[ filler++] = BARCODE_PROPERTIES[i][1];
      }
  }

  if( hasRfid)
  for( int i = 0; i < RFID_PROPERTIES.length; i++) {
      labels[ filler++] = "[RFID] " + RFID_PROPERTIES[i][1];
  }

  return labels;
}

/**
 * returns the property value as an Integer when asNumber is true
 * (0 if it is not a number), otherwise as formatted text
 */

public Object getPropertyValue( int propertyName , boolean asNumber) {
    // With asNumber set, the empty text of a missing value and any text that is not a decimal int,
    // such as "True", a date or "?", all give 0.
    String propertyString = formatPropertyValue( propertyName);
 
    if( !asNumber) {
        return propertyString;
    }

    int number = 0;
    if( propertyString.length() > 0) {
        try {
            number = Integer.parseInt( propertyString);
        }
        catch( NumberFormatException e) {
            number = 0;
        }
    }
    return new Integer( number);
}


/**
 * Maps the index as getPropertyAt does: on RFID reports, indexes from 8 read rfidValues, and
 * otherwise values. Out-of-range indexes, nulls, unlisted types and the 0x20000 error value all
 * give "".
 */
public String formatPropertyValue( int propertyName){

  Object valueForProperty = null;
  if( propertyName < 0 ) {
      return "";
  }
  if( isRfidReport() && propertyName >= RFID_OFFSET) {
      propertyName -= RFID_OFFSET;
      if( propertyName >= rfidValues.length) {
	  return "";
      }
      valueForProperty = rfidValues[ propertyName]; 
  }
  else {
      if( propertyName >= values.length) {
	  return "";
      }
      valueForProperty = values[ propertyName];
  }
  if( valueForProperty instanceof Integer ) {
      if( ((Integer)valueForProperty).intValue() == 0x20000) {
	  return "";
      }
    return ((Integer)valueForProperty).toString();
  }
  if( valueForProperty instanceof Boolean ) {
    // Reference comparison works here because this class stores only the Boolean.TRUE and
    // Boolean.FALSE constants.
    if( (Boolean)valueForProperty == Boolean.TRUE ) {
	return "True";
    }
    return "False";
  }
  if( valueForProperty instanceof Date ) {
        // This display pattern differs from the long style that formatCaptureDate and
        // parseCaptureDate use.
        SimpleDateFormat dateFormat = new SimpleDateFormat( System.getProperty( "OdvCaptureDateFormat", "MM-dd-yyyy HH:mm:ss"));
        return dateFormat.format( (Date)valueForProperty);
  }
  if( valueForProperty instanceof String ) {
      return (String)valueForProperty;
  }
  return "";
}

public String getPropertyValueByName( String label ) {

    // The argument is looked up as a property key in the shared map, for example "Deviation". A
    // name not in the map makes getPropertyMode throw NullPointerException.
    boolean isRfid = isRfidReport();
    int propertyMode = getPropertyMode( label );

    if( isRfid && propertyMode == 1 )   // never showing barcode props for rfid rpt
    {
        return "";
    }
    if( !isRfid && propertyMode == 2 )          // never showing rfid props for barcode rpt
    {
        return "";
    }

    int propertyIndex = indexOfProperty( label );
    return formatPropertyValue( propertyIndex );
}

/**
 * getIdentifier
 * -----------------
 *
 * Convenience method to retrieve report's human-given name.
 */
public String getIdentifier( ) {
  return formatPropertyValue( 1 );
}

public int getDeviation() {
    // Index 8 is Deviation. It reads 0 on label and RFID reports, which never set it, and 0x20000
    // when the deviation bytes were corrupt.
    return getIntProperty( 8 );
}

public static int parseDeviation( byte [] line ) {
    return parseSignedDeviation( line, DEVIATION_OFFSET );
}

public static int parseSignedDeviation( byte [] line, int pos ) {
    // Needs more than pos + 3 bytes and nonzero bytes at pos to pos + 2. The first byte is a sign,
    // of which only '-' negates, and the next two are digits, so "+05" gives 5 and "-12" gives
    // -12.
    if( line.length <= pos + 3 || line[ pos ] == 0 || line[ pos + 1 ] == 0 || line[ pos + 2 ] == 0)
    {
        // very corrupt report
        return 0x20000;
    }
    int num =
        ( (int) ( line[ pos + 1 ] ) & 0xf ) * 10 +
        ( (int) ( line[ pos + 2 ] ) & 0xf);
    if( line[ pos ] == '-' ) {
      num = -num;
    }
    return num;
}

/**
 * Converts 4 hex digit characters to an integer;
 * returns FAILURE_INTERNAL_ERROR if any of them is 0x05.
 */

public static int parseHexWord (byte[] four_bytes) {
  return parseHexWordAt( four_bytes, 0);
}

public static int parseHexWordAt( byte[] four_bytes, int pos ) {
  // Returns FAILURE_INTERNAL_ERROR when pos is at or past the end of the array, or when any of the
  // four bytes is 0x05.
  if ( four_bytes.length <= pos || four_bytes[ pos + 0] == 0x05 || four_bytes[ pos + 1] == 0x05 ||
      four_bytes[pos + 2] == 0x05 || four_bytes[pos + 3] == 0x05) {
    return FAILURE_INTERNAL_ERROR;
  }
  int returnValue = 0;
  int step;

  if( four_bytes[ pos + 0] == '0' && four_bytes[ pos + 1] == '0' && four_bytes[ pos + 2] == '0' && four_bytes[ pos + 3] == '0') {

  }
  else {
    // Each character minus '0' gives its digit, and anything above 9 loses 7 more, so 'A' (17)
    // becomes 10. For example, "00A4" gives 10 × 16 + 4 = 164 (0xA4).
    step = (int)( four_bytes[ pos + 0]) - '0';
    returnValue = (step > 9 ? step - 7 : step) << 12;
    step = (int)( four_bytes[ pos + 1]) - '0';
    returnValue += (step > 9 ? step - 7 : step) << 8;
    step = (int)( four_bytes[pos + 2]) - '0';
    returnValue += (step > 9 ? step - 7 : step) << 4;
    step = (int)( four_bytes[pos + 3]) - '0';
    returnValue += (step > 9 ? step - 7 : step);
  }
  return returnValue;
}

public String getDecodedData() {
    return getStringProperty( DECODED_DATA_INDEX);
}

/**
 * decodes the barcode data carried in a raw report line
 */
public static String parseBarcodeReport( byte[] report) {
  // Reads the data of a validation or long line straight from its bytes. Bytes 7 and 8 are the
  // character count, a newline at byte 7 means there is no data, and byte 9 picks the layout. Any
  // 0x05 in the bytes read throws NumberFormatException.
  if( report[7] == '\05' ) {

    throw new NumberFormatException( "Barcode Report Format Error");
  }
  if( report[7] == '\n') {
    return "";
  }
  if( report[9] == '\05' ) {
    throw new NumberFormatException( "Barcode Report Format Error");
  }
  int startChecksum;
  int symbology;
  // Only '\r' at byte 9 selects the long layout, with the symbology in bytes 60 and 61 and data
  // from byte 96. Any other byte selects the validation layout, with the symbology in bytes 9 and
  // 10 and data from byte 11.
  if( report[9] == '\r' ) {
    startChecksum = 96;
    if( report[60] == '\05' || report[61] == '\05') {
      throw new NumberFormatException( "Barcode Report Format Error");
    }
    symbology = 10 * ( report[60] - '0') + ( report[61] - '0');
  }
  else {
    startChecksum = 11;
    if( report[9] == '\05' || report[10] == '\05') {
      throw new NumberFormatException( "Barcode Report Format Error");
    }
    // Two decimal digits give the code directly, so "05" is Code 39; no division by 100 is needed
    // here.
    symbology = 10 * ( report[9] - '0') + ( report[10] - '0');
  }

  if( report[7] == '\05' || report[8] == '\05') {
    throw new NumberFormatException( "Barcode Report Format Error");
  }
  int numChars =
      10 * ( report[7] - '0') + ( report[8] - '0');
  int checksumStrLen = 0;

  // The data runs from startChecksum up to the first newline or the end of the array.
  for( int i = startChecksum; i < report.length && report[ i] != '\n'; i++) {
      checksumStrLen++;
  }
  byte[] checksum = new byte[ checksumStrLen];

  System.arraycopy( report, startChecksum, checksum, 0, checksumStrLen);
  return BarcodeReport.decodeBarcodeText( checksum, numChars, symbology);
}

public boolean isBarcodeReport() {
    int type = getIntProperty( BarcodeReport.TYPE_INDEX );
    if( type == BARCODE_SHORT_REPORT || type == BARCODE_VALIDATION_REPORT || type == BARCODE_LONG_REPORT ) {
	return true;
    }
    return false;
}

public boolean isLabelReport() {

    if( getIntProperty( BarcodeReport.TYPE_INDEX) == LABEL_REPORT ) {
        return true;
    }
    return false;
}

public boolean isRfidReport() {

    if( getIntProperty( BarcodeReport.TYPE_INDEX)  != RFID_TAG_REPORT ) {
        return false;
    }
    return true;
}

public boolean isPassing() {

    // Each report type has its own fail bits: 0x1 for labels, BARCODE_FAILURE_MASK for barcode
    // types, and the tag-failure bit 0x1 for RFID. For example, barcode code 0x0080 fails and
    // 0x0000 passes.
    int whichFailureCode = getIntProperty( FAILURE_CODE_INDEX );
    if ( isLabelReport() && ( whichFailureCode & 0x1 ) != 0 )  // label fail bit
    {
        return false;
    }
    if ( isBarcodeReport() && ( whichFailureCode & BarcodeReport.BARCODE_FAILURE_MASK ) != 0 )
    {
        return false;
    }
    if ( isRfidReport() && ( whichFailureCode & RFID_TAG_FAILURE_BIT ) != 0 )
    {
        return false;
    }
    return true;
}

public boolean isShortReport() {

    return getIntProperty( BarcodeReport.TYPE_INDEX) == BARCODE_SHORT_REPORT;
}

public  String getReportTypeName() {

    switch( getIntProperty( BarcodeReport.TYPE_INDEX) ) {

    case LABEL_REPORT:
        return "Label";
    case BARCODE_SHORT_REPORT:
        return "Barcode: Short Report";
    case BARCODE_VALIDATION_REPORT:
        return "Barcode: Validation Report";
    case BARCODE_LONG_REPORT:
        return "Barcode: Long Report";
    default:
        break;
    }
    return "Unknown";
}

public String getSymbologyName() {

  // The stored value is divided by 100, so 300 from a validation report gives "Code 128" and 1100
  // from a long report gives "UPC A". 0 and unlisted codes give "Unknown".
  switch( getIntProperty( symbologyAddendumIndex) / 100 ) {

    case BarcodeReport.SYMBOLOGY_CODABAR:
        return "Codabar";
    case BarcodeReport.SYMBOLOGY_CODE_128:
        return "Code 128";
    case BarcodeReport.SYMBOLOGY_CODE_39:
        return "Code 39";
    case BarcodeReport.SYMBOLOGY_CODE_93:
        return "Code 93";
    case BarcodeReport.SYMBOLOGY_EAN_13:
        return "EAN 13";
    case BarcodeReport.SYMBOLOGY_EAN_13_2:
        return "EAN 13 +2";
    case BarcodeReport.SYMBOLOGY_EAN_13_5:
        return "EAN 13 +5";
    case BarcodeReport.SYMBOLOGY_EAN_8:
        return "EAN 8";
    case BarcodeReport.SYMBOLOGY_EAN_8_2:
        return "EAN 8 +2";
    case BarcodeReport.SYMBOLOGY_EAN_8_5:
        return "EAN 8 +5";
    case BarcodeReport.SYMBOLOGY_INTERLEAVED_2_OF_5:
        return "Interleaved 2 of 5";
    case BarcodeReport.SYMBOLOGY_PDF417_LIMITED:
        return "PDF 417 LIMITED";
    case BarcodeReport.SYMBOLOGY_UPC_A:
        return "UPC A";
    case BarcodeReport.SYMBOLOGY_UPC_A_2:
        return "UPC A +2";
    case BarcodeReport.SYMBOLOGY_UPC_A_5:
        return "UPC A +5";
    case BarcodeReport.SYMBOLOGY_UPC_E:
        return "UPC E";
    case BarcodeReport.SYMBOLOGY_UPC_E_2:
        return "UPC E +2";
    case BarcodeReport.SYMBOLOGY_UPC_E_5:
        return "UPC E +5";
     }

  return "Unknown";
}


public void setCaptureDate( String dateString) {

    // Uses the same long date and time style as getCaptureDateString, so a string that method
    // produced parses back. Unparseable text stores the epoch.
    values[ BarcodeReport.CAPTURE_DATE_INDEX] = parseCaptureDate( dateString);
}

public String getCaptureDateString() {

    // The cast requires the stored value to be a Date.
    Date theDate = ( Date)values[ BarcodeReport.CAPTURE_DATE_INDEX];
    return formatCaptureDate( theDate);
}


public static Date parseCaptureDate( String dateString) {

    // Uses the default locale's long date and time style. On ParseException the result is new
    // Date(0) and no error is raised.
    DateFormat formatyMcDateHead = DateFormat.getDateTimeInstance( DateFormat.LONG, DateFormat.LONG);

    Date returnDate;
    try {
        returnDate = formatyMcDateHead.parse( dateString);
    }
    catch( ParseException e) {
        returnDate = new Date( 0);
    }
    return returnDate;
}

public static String formatCaptureDate( Date date) {

    DateFormat formatyMcDateHead = DateFormat.getDateTimeInstance( DateFormat.LONG, DateFormat.LONG);

    return formatyMcDateHead.format( date);
}


public static String findKeyForLabel( String s) {

    // Searches the barcode labels first, then the RFID labels, and returns null when neither table
    // has the label. For example, "Retry Number" gives "RfidRetryNumber".
    String result = null;
    for( int i = 0; i < BarcodeReport.BARCODE_PROPERTIES.length; i++) {
	if( s.equals(BarcodeReport.BARCODE_PROPERTIES[i][1]) ) {
	    result = BarcodeReport.BARCODE_PROPERTIES[i][0];
	    break;
	}
    }
    if( result != null) {
	return result;
    }
    for( int i = 0; i < BarcodeReport.RFID_PROPERTIES.length; i++) {
	if( s.equals(BarcodeReport.RFID_PROPERTIES[i][1]) ) {
	    result = BarcodeReport.RFID_PROPERTIES[i][0];
	    break;
	}
    }
    return result;
}


/**
 * builds the map from property key to { index, mode };
 * mode 0 is shown for all reports, 1 only for barcode reports, 2 only for RFID reports
 */
public static void initPropertyIndexes() {

    // Builds the map only once; later calls return at once, so the three cached indexes come from
    // the first call.
    if( ( propertyIndexMap != null) ) {
        return;
    }

    propertyIndexMap = new Hashtable();

    Object [] keyValuePair;

    MainFrame.getProductType();

    for( int i = 0; i < BarcodeReport.BARCODE_PROPERTIES.length; i++) {
        keyValuePair = new Object[2];
        keyValuePair[ 0] = new Integer(i);
        // General properties 0 to 7 get mode 0, and the rest of the barcode table gets mode 1.
        keyValuePair[ 1] = new Integer(i >= BarcodeReport.RFID_OFFSET ? 1 : 0);
        propertyIndexMap.put( BarcodeReport.BARCODE_PROPERTIES[ i][0], keyValuePair);

    }

    for( int i = 0; i < BarcodeReport.RFID_PROPERTIES.length; i++) {
        keyValuePair = new Object[2];
        // RFID keys get indexes from 8 up, the same numbers as barcode properties 8 to 17. Mode 2
        // and the report type tell the two apart.
        keyValuePair[ 0] = new Integer (i + RFID_OFFSET);

        keyValuePair[ 1] = new Integer(2); 
        propertyIndexMap.put( BarcodeReport.RFID_PROPERTIES[ i][0], keyValuePair);
    }

    // Cached so the parser can write by index without key lookups; with the table above they are
    // 32, 28 and 43.
    BarcodeReport.symbologyAddendumIndex = indexOfProperty( "SymbologyAndAddendum");
    BarcodeReport.overallGradeIndex = indexOfProperty( "OverallSymbolGradeAvg");
    BarcodeReport.pdf417GapFailureIndex = indexOfProperty( "PDF417GapFailure");

    // readBarcodeFields starts writing at index 11, so RefDecode must sit there for the
    // long-report fields to land in the right slots.
    if( indexOfProperty( "RefDecode") != 11) {

        System.out.println( "Error: Barcode property indexes are skewed.");
    }
    return;
}

public static int indexOfProperty( String propertyName ) {
    // Returns the index from the map pair, or -1 for an unknown key. The map must already be
    // built; the constructors ensure this.
    Object []property = (Object[]) propertyIndexMap.get( propertyName );
    if( property == null) {
	return -1;
    }
    Integer index =  (Integer) property[ 0 /* index */];

    if( index == null) {
        return -1;
    }
    return (index).intValue();
}

public static int getPropertyMode( String propertyName ) {
    // Unlike indexOfProperty, an unknown key makes this throw NullPointerException, because the
    // lookup yields null before indexing.
    Integer mode = (Integer)((Object[]) propertyIndexMap.get( propertyName ) )[ 1 /* mode */ ];
    if( mode == null) {
        return 0;
    }
    return mode.intValue();

}

public static int indexOfRfidProperty( String propertyName ) {
    // Turns an RFID key into its position in RFID_PROPERTIES and rfidValues; for example,
    // "RfidRetryNumber" goes from 11 to 3. A -1 stays -1.
    int index = indexOfProperty( propertyName );
    
    if( index >= 0 ) {
	index -= BarcodeReport.RFID_OFFSET;
    }
    return index;
}

public boolean isPropertyVisible( String propertyName ) {

    // Mode 0 properties show on every report. Mode 1 shows only on barcode reports and mode 2 only
    // on RFID reports; label reports hide both.
    int propertyMode = getPropertyMode( propertyName );

    if( ( ( propertyMode == 1 ) && isRfidReport() ) || ( ( propertyMode == 2 ) && isBarcodeReport() ) ) {
        return false;
    }
    if( ( ( propertyMode == 1 ) && isLabelReport() ) || ( ( propertyMode == 2 ) && isLabelReport() ) ) {
        return false;
    }
    return true;
}

/**
 * A checked exception that keeps the report it refers to.
 */
static class ReportException extends Exception {

   String detail;
  private final BarcodeReport report;
  ReportException( BarcodeReport report) {
    this.report = report;
  }
}
}

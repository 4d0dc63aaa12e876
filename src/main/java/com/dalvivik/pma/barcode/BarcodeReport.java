/*
 * Parses one ASCII report record from a printer into a flat table of properties. The record can be
 * a label status, a barcode scan result in short, validation or long form, or RFID tag telemetry
 * in version 1 or 2. The class then serves those properties by index or key for display, column
 * headers and pass/fail checks. The constructor stores the common fields, picks a parser by format
 * code, and each parser walks the bytes with the shared position cursor through readNumber and
 * readString, writing into values or rfidValues. Slots follow the row order of BARCODE_PROPS and
 * RFID_PROPS, looked up by key in a static Hashtable that initPropertyTables builds on first
 * construction. Some state is static and shared by all instances: the quiet zone and contrast
 * disable flags set while parsing labels feed later barcode reports, and the Code 128 decoder
 * keeps its code set between symbols.
 */
package com.dalvivik.pma.barcode;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import com.dalvivik.pma.products.ProductFrame;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * Each instance holds one parsed record: values has one slot per BARCODE_PROPS row and rfidValues
 * one per RFID_PROPS row. Slots no parser fills stay null, which getInt reads as 0 and
 * getDisplayString as an empty string.
 */
public class BarcodeReport
{
  public static final String VERSION = "1.0";
  public static final int FORMAT_COUNT = 5;
  private int reserved;
  public static final int FORMAT_LABEL = 0;
  public static final int FORMAT_BARCODE_SHORT = 1;
  public static final int FORMAT_BARCODE_VALIDATION = 2;
  public static final int FORMAT_BARCODE_LONG = 3;
  private static final int MODE_0=0;
  private static final int MODE_1=1;
  private static final int MODE_2=2;
  private static final int MODE_3=3;
  private static final int MODE_4=4;
  /**
   * Static, so shared by every report: describeLabelStatus only ever sets these to true and
   * nothing in this class sets them back, while applyFlags copies them into the last two barcode
   * slots of each later report.
   */
  private static boolean quietZoneDisabled = false;
  private static boolean contrastDisabled = false;
  /**
   * Maps every key of both tables to a two-element array {Integer index, Integer kind}. It is null
   * until initPropertyTables runs, so the static lookups throw NullPointerException if called
   * before any report is built or the table is initialised.
   */
  static Hashtable propertyIndex = null;
  /**
   * Row order of BARCODE_PROPS is the storage layout, so inserting a row shifts every slot that
   * parseRfidRecord and applyFlags write by position.
   */
  Object[] values = new Object[BARCODE_PROPS.length];
  public static final int PROP_FORMAT         = 0;
  public static final int PROP_IDENTIFIER     = 1;
  public static final int PROP_CAPTURE_DATE   = 2;
  public static final int PROP_PRINTER_NAME   = 3;
  public static final int PROP_PRINTER_ADDRESS= 4;
  public static final int PROP_FAILURE_CODE   = 5;
  public static final int PROP_FAILURE_MESSAGE= 6;
  public static final int PROP_JOB_ID         = 7;
  public static final int PROP_PAGES_COMPLETED= 8;
  public static final int PROP_DECODED_DATA   = 9;
  public static final int PROP_DEVIATION      = 10;
  public static final int PROP_SYMBOLOGY      = 11;
  public static final int PROP_LETTER_GRADE   = 12;
  public static final int PROP_REF_DECODE     = 13;
  /**
   * Slot indexes resolved by key in initPropertyTables, which gives 34, 30 and 45 with the current
   * table. Before that they are -1, and getInt returns 0 for them.
   */
  public static int symbologyIndex = -1;
  public static int gradeIndex = -1;
  public static int gapIndex = -1;
  /**
   * Each row is {key, display name}. Rows 0 to 13 are the common and header fields, and
   * parseRfidRecord fills rows 14 to 44 in this order from a long report. Rows 45 to 58 hold bits
   * 0 to 13 of the failure flags, and rows 59 and 60 hold the two static disable flags.
   */
  public static final String[][] BARCODE_PROPS =
  {
    { "Format",                         "Format" }, // 0
    { "Identifier",                     "Identifier" },
    { "CaptureDate",                    "CaptureDate" },
    { "PrinterName",                    "Printer Name" },
    { "PrinterAddress",                 "Printer Address" },
    { "FailureCode",                    "Failure Code" },
    { "FailureMessage",                 "Failure Message" },
    { "JobId",                          "Job ID" },
    { "PagesCompleted",                 "Pages Completed" }, // 8
    { "DecodedData",                    "Decoded Data" },
    { "Deviation",                      "Deviation"},
    { "Symbology",                      "Symbology" },
    { "LetterGrade",                    "Letter Grade" },
    { "RefDecode",                      "Ref Decode" },

    { "DecodeabilityAvg",               "Decodeability Avg" }, // 14
    { "ModulationAvg",                  "Modulation Avg" },
    { "DefectsAvg",                     "Defects Avg" },
    { "EdgeContrastAvg",                "Edge Contrast Avg" },
    { "RminRmaxAvg",                    "Rmin/Rmax Avg" },
    { "SymbolContrastAvg",              "Symbol Contrast Avg" },
    { "PCSAvg",                         "PCS Avg" },
    { "RWhiteAvg",                      "R(White) Avg" },
    { "RBlackAvg",                      "R(Black) Avg" },
    { "RatioAvg",                       "Ratio Avg" },
    { "BarDeviationAvg",                "Bar Deviation Avg" },
    { "MinimumBarDevAvg",               "Minimum Bar Dev Avg" },
    { "MaximumBarDevAvg",               "Maximum Bar Dev Avg" },
    { "QuietZone",                      "Quiet Zone" },
    { "PercentDecodeAverage",           "Percent Decode Average" },
    { "AbsoluteXDimension",             "Absolute X Dimension" },
    { "OverallSymbolGradeAvg",          "Overall Symbol Grade Avg" }, // 30
    { "Direction",                      "Direction" },
    { "Checksum",                       "Checksum" },
    { "SelfCheck",                      "Self Check" },
    { "SymbologyAndAddendum",           "Symbology and Addendum" },
                                                                      //34
    { "HorizontalPosition",             "Horizontal Position" },      // 35
    { "VerticalPosition",               "Vertical Position" },
    { "GoodScansOnCode",                "Good Scans on Code" },
    { "TotalScansOnCode",               "Total Scans on Code"},
    { "GoodQuietZones",                 "Good Quiet Zones" },
    { "LeadQzInXs",                     "Lead QZ in X's" },
    { "TrailQzInXs",                    "Trail QZ in X's" },
    { "SyncState",                      "Sync State" },
    { "XUnitsTimes10",                  "X Units Times 10" },
    { "PercentGoodGlobalThresholds",    "Percent Good Global Thresholds" },
    { "PDF417GapFailure",               "PDF 417 Gap Failure" },
    { "DecodeabilityFailure",           "Decodeability Failure" },
    { "DefectsFailure",                 "Defects Failure" },
    { "PercentDecodeFailure",           "Percent Decode Failure" },
    { "QuietZoneFailure",               "Quiet Zone Failure" },
    { "SymbolContrastFailure",          "Symbol Contrast Failure" },
    { "EncodationFailure",              "Encodation Failure" },
    { "ChecksumFailure",                "Checksum Failure" },
    { "CalibrationWarning",             "Calibration Warning" },
    { "OverallGradeFailure",            "Overall Grade Failure" },
    { "InternalDataFormatError",        "Internal Data Format Error" },
    { "ModulationFailure",              "Modulation Failure" },
    { "MinimumReflectanceFailure",      "Minimum Reflectance Failure" },
    { "MinimumEdgeContrastFailure",     "Minimum Edge Contrast Failure" },
    { "DisregardQuietZoneFailures",     "Disregard Quiet Zone Failures" },
    { "DisregardContrastFailures",      "Disregard Contrast Failures" },
  };

  /**
   * Parsed RFID fields, addressed through rfidIndexOf, which subtracts RFID_PROP_BASE from a key's
   * global index.
   */
  Object[] rfidValues = new Object[RFID_PROPS.length];
  /**
   * Global indexes of RFID keys start here, so they overlap barcode slots 9 to 22. The kind stored
   * beside each index tells the tables apart, and display methods switch to rfidValues for indexes
   * from 9 on only when the report is an RFID one.
   */
  public static final int RFID_PROP_BASE  = 9;
  public static final int PROP_INDEX_10 = 10;

  /**
   * Rows 0 to 9 get property kind 2, and rows 10 to 13, which only parseRfidV2 reads, get kind 4.
   * getHeaderNames leaves out the last row.
   */
  public static final String[][] RFID_PROPS =
  {
    { "RfidTagFailure",         "RFID Tag Failure" },
    { "RfidPrechecked",         "Pre-Checked" },
    { "RfidSequenceNumber",     "Sequence Number" },
    { "RfidRetryNumber",        "Retry Number" },
    { "RfidErrorCount",         "Error Count" },
    { "RfidTagType",            "Tag Type" },
    { "RfidFailedTagCount",     "Failed Tag Count" },
    { "RfidTagWriteCnt",        "Tag Write Count" },
    { "RfidDataLength",         "Data Length" },
    { "RfidRawData",            "Raw Data" },
    { "RfidTotalLength",        "Total Data Length" },
    { "RfidOpType",             "Operation Type" },
    { "RfidFieldType",          "Field Type" },
    { "RfidPosInChain",         "Position In Chain" },
  };

  /**
   * Headers returned by getHeaderNames when all columns are requested; this order does not follow
   * either storage table.
   */
  public static final String[][] EXPORT_PROPS =
  {
    { "PrinterName",            "Printer Name" },
    { "PrinterAddress",         "Printer Address" },
    { "CaptureDate",            "CaptureDate" },
    { "RfidRawData",            "Raw Data" },
    { "RfidSequenceNumber",     "Sequence Number" },
    { "RfidTagFailure",         "RFID Tag Failure" },
    { "RfidRetryNumber",        "Retry Number" },
    { "RfidErrorCount",         "Error Count" },
    { "RfidFailedTagCount",     "Failed Tag Count" },
    { "RfidTagWriteCnt",        "Tag Write Count" },
    { "RfidDataLength",         "Data Length" },
    { "RfidTagType",            "Tag Type" },
    { "RfidTotalLength",        "Total Data Length" },
    { "RfidOpType",             "Operation Type" },
    { "RfidFieldType",          "Field Type" },
    { "RfidPosInChain",         "Position In Chain" },
  };

  static final int KIND_LABEL = 0;
  static final int KIND_BARCODE_SHORT = 1;
  static final int KIND_BARCODE_VALIDATION = 2;
  static final int KIND_BARCODE_LONG = 3;
  static final int KIND_RFID_V1 = 4;
  static final int KIND_RFID_V2 = 5;
  static final int KIND_EXTENDED_LABEL = 6;
  static final int FLAG_NONE = 0;
  static final int FLAG_BIT0 = 1;
  static final int FLAG_BIT1 = 2;
  static final int FLAG_BIT2 = 4;
  static final int FLAG_BIT3 = 8;
  static final int FLAG_BIT4 = 16;
  static final int FLAG_BIT5 = 32;
  static final int FLAG_BIT6 = 64;
  static final int FLAG_BIT7 = 128;
  static final int FLAG_BIT8 = 256;
  static final int FLAG_BIT9 = 512;
  static final int FLAG_BIT10 = 1024;
  static final int FLAG_BIT11 = 2048;
  static final int FLAG_BIT12 = 4096;
  static final int FLAG_BIT13 = 8192;
  static final int FLAG_BIT14 = 16384;
  static final int FLAG_BIT15 = 32768;
  static final int FLAG_BIT16 = 65536;
  /**
   * Same value as the 131072 sentinel that parseNumber and readSignedPair return for unreadable
   * fields, and that getDisplayString prints as an empty string.
   */
  public static final int FLAG_INVALID = 0x20000;
  static final int DETAIL_MASK = 14;
  static final int ALL_FLAGS_MASK = 15359;
  static final int IDX_0 = 0;
  static final int IDX_2 = 2;
  static final int IDX_3 = 3;
  static final int IDX_4 = 4;
  static final int IDX_5 = 5;
  static final int IDX_6 = 6;
  static final int IDX_11 = 11;
  static final int IDX_12 = 12;
  static final int IDX_13 = 13;
  static final int IDX_14 = 14;
  static final int IDX_15 = 15;
  static final int IDX_16 = 16;
  static final int IDX_17 = 17;
  static final int IDX_18 = 18;
  static final int IDX_19 = 19;
  static final int IDX_20 = 20;
  static final int IDX_21 = 21;
  static final int IDX_22 = 22;
  static final int IDX_30 = 30;
  /**
   * Code 128 decoder state shared across decodeSymbol calls: 0, 1 and 2 are code sets A, B and C
   * as chosen by the start codes. shiftActive applies the other of A and B to exactly one symbol,
   * and resetCodeSet clears both before each decode.
   */
  static int codeSet = 0;
  static boolean shiftActive = false;
  static final int VALUE_1 = 1;
  static final int VALUE_2 = 2;
  static final int VALUE_4 = 4;
  static final int STATUS_NONE = 0;
  static final int STATUS_1 = 1;
  static final int STATUS_2 = 2;
  static final int STATUS_4 = 4;
  static final int STATUS_8 = 8;
  static final int STATUS_16 = 16;
  static final int STATUS_32 = 32;
  static final int STATUS_32768 = 32768;
  static final int STATUS_65536 = 65536;
  static final int STATUS_65537 = 65537;
  // RFID version 1 record layout (offset, length)
  static final int RFID_V1_VERSION_OFFSET = 0;
  static final int RFID_V1_VERSION_LENGTH = 2;
  static final int RFID_V1_SEQUENCE_OFFSET = 2;
  static final int RFID_V1_SEQUENCE_LENGTH = 4;
  static final int RFID_V1_STATUS_OFFSET = 6;
  static final int RFID_V1_STATUS_LENGTH = 4;
  static final int RFID_V1_RETRY_OFFSET = 10;
  static final int RFID_V1_RETRY_LENGTH = 2;
  static final int RFID_V1_ERROR_COUNT_OFFSET = 12;
  static final int RFID_V1_ERROR_COUNT_LENGTH = 2;
  static final int RFID_V1_FAILED_COUNT_OFFSET = 14;
  static final int RFID_V1_FAILED_COUNT_LENGTH = 8;
  static final int RFID_V1_WRITE_COUNT_OFFSET = 22;
  static final int RFID_V1_WRITE_COUNT_LENGTH = 8;
  static final int RFID_V1_TAG_TYPE_OFFSET = 30;
  static final int RFID_V1_TAG_TYPE_LENGTH = 4;
  static final int RFID_V1_DATA_LENGTH_OFFSET = 34;
  static final int RFID_V1_DATA_LENGTH_LENGTH = 4;
  /**
   * Raw data starts right after the four-character data length and runs for twice that length in
   * characters; readDataAt38 reads it from this offset.
   */
  static final int RFID_V1_RAW_DATA_OFFSET = 38;
  // RFID version 2 record layout (offset, length)
  static final int RFID_V2_VERSION_OFFSET = 0;
  static final int RFID_V2_VERSION_LENGTH = 2;
  static final int RFID_V2_SEQUENCE_OFFSET = 2;
  static final int RFID_V2_SEQUENCE_LENGTH = 4;
  static final int RFID_V2_STATUS_OFFSET = 6;
  static final int RFID_V2_STATUS_LENGTH = 4;
  static final int RFID_V2_OP_TYPE_OFFSET = 10;
  static final int RFID_V2_OP_TYPE_LENGTH = 2;
  static final int RFID_V2_RETRY_OFFSET = 12;
  static final int RFID_V2_RETRY_LENGTH = 2;
  static final int RFID_V2_ERROR_COUNT_OFFSET = 14;
  static final int RFID_V2_ERROR_COUNT_LENGTH = 2;
  static final int RFID_V2_TAG_TYPE_OFFSET = 16;
  static final int RFID_V2_TAG_TYPE_LENGTH = 4;
  static final int RFID_V2_FAILED_COUNT_OFFSET = 20;
  static final int RFID_V2_FAILED_COUNT_LENGTH = 8;
  static final int RFID_V2_WRITE_COUNT_OFFSET = 28;
  static final int RFID_V2_WRITE_COUNT_LENGTH = 8;
  static final int RFID_V2_FIELD_TYPE_OFFSET = 36;
  static final int RFID_V2_FIELD_TYPE_LENGTH = 4;
  static final int RFID_V2_POS_IN_CHAIN_OFFSET = 40;
  static final int RFID_V2_POS_IN_CHAIN_LENGTH = 2;
  static final int RFID_V2_TOTAL_LENGTH_OFFSET = 42;
  static final int RFID_V2_TOTAL_LENGTH_LENGTH = 4;
  static final int RFID_V2_DATA_LENGTH_OFFSET = 46;
  static final int RFID_V2_DATA_LENGTH_LENGTH = 4;
  /**
   * Raw data follows the data length field. readDataAt50 sizes it by the total length at offset
   * 42, while parseRfidV2 uses the larger of total and data length.
   */
  static final int RFID_V2_RAW_DATA_OFFSET = 50;
  /**
   * Kept by reference, not copied. dataLength stops at the first zero byte, but the field readers
   * index this array directly and check bounds against its full length.
   */
  byte[] data = null;

  /**
   * Number of bytes before the first zero byte, or the array length if there is none. The barcode
   * path uses it to reject records under 7 bytes and to decide whether symbol codes follow, and
   * toSafeAscii renders only these bytes.
   */
  int dataLength;
  
  /**
   * Read cursor for readNumber and readString, each of which advances it by the field width
   * whether or not the field parsed, so later fields stay aligned after a bad one.
   */
  int position;
  
  public BarcodeReport(byte[] data, Date captureDate, int format,
    String identifier, String printerName, String printerAddress, String tag)
  {
    // Builds the key table and the cached slot indexes on first use; symbologyIndex, gradeIndex
    // and gapIndex below depend on it.
    initPropertyTables();
    this.values[0] = new Integer(format);
    this.values[1] = identifier;
    this.values[2] = captureDate;
    this.values[3] = printerName;
    this.values[4] = printerAddress;
    // Decoded data defaults to an empty string for records whose parser never sets it, such as a
    // barcode record of 7 or 8 bytes.
    this.values[9] = "";
    this.data = data;
    this.dataLength = 0;
    this.position = 0;
    // Counts bytes up to the first zero byte; for example "00A1" followed by a zero byte gives
    // dataLength 4.
    while (this.position < this.data.length && this.data[this.position] != 0) {
      this.dataLength += 1;
      this.position += 1;
    }
    this.position = 0;
    // Formats 0, 6, 4 and 5 have their own parsers. Any other code, 1 to 3 included, is read as a
    // barcode report whose actual form is found from the bytes below and written over slot 0.
    if (format == 0) {
      parseLegacyLabel();
      return;
    } 
    if (format == 6) {
      parseBarcodeRecord();
      return;
    } 
    if (format == 4) {
      parseRfidV1();
      return;
    } 
    if (format == 5) {
      parseRfidV2(tag);
      return;
    } 
    // Fewer than 7 bytes cannot hold the flag word and deviation, so the report carries only flag
    // 1024. describeBarcodeError shows that as "Internal Error", and isValid's 0x3BFF mask does
    // not count it as a failure.
    if (this.dataLength < 7) {
      applyFlags(1024);
      return;
    } 
    // Characters 0 to 3 are the failure flags in hex; for example "0012" gives 18, which sets bits
    // 1 and 4. This first applyFlags runs while slot 0 still holds the caller's format, so when
    // more than 8 bytes arrive, the second call below redoes the grade and message for the form
    // found.
    int f = parseHexWord4(this.data, 0);
    applyFlags(f);
    // Characters 4 to 6 are a sign and two digits; for example "-07" stores -7.
    this.values[10] = new Integer(readSignedPair(this.data, 4));
    // Short form by default, with symbology 0, which getSymbologyName reports as "Unknown".
    this.values[symbologyIndex] = new Integer(0);
    this.values[0] = new Integer(1);
    if (this.dataLength > 8) {
      this.position = 7;
      // Characters 7 and 8 give the number of symbol codes in decimal. A count over 256, or no
      // byte at offset 9, returns here and leaves a short report with no decoded data or symbology
      // name.
      int a = readNumber(2, 10);
      if (a > 256 || this.position >= this.data.length || this.data[this.position] == 0) {
        return;
      } 
      // Byte 4, 13 or 32 at offset 9 marks the long form, whose 86-character metrics block starts
      // at offset 10 and leaves the cursor at 96, where the symbol codes begin. The symbology then
      // comes from slot 34 of that block.
      if (this.data[this.position] == 4 || this.data[this.position] == 13 || this.data[this.position] == 32) {
        this.position += 1;
        this.values[0] = new Integer(3);
        parseRfidRecord();
      } else {
        // Otherwise characters 9 and 10 are a two-digit symbology number, stored times 100 to
        // match the long report's four-digit field; for example "03" stores 300, read back as 3
        // (Code 128). Values over 100, the 131072 sentinel included, store 0.
        this.values[0] = new Integer(2);
        int s = readNumber(2, 10);
        if (s <= 100) {
          this.values[symbologyIndex] = new Integer(s * 100);
        } else {
          this.values[symbologyIndex] = new Integer(0);
        } 
      } 
      // Counts code characters from the cursor up to a newline (byte 10) or the end of the array.
      int l = 0;
      for (int i = this.position; i < this.data.length && this.data[i] != 10; i++) {
        l++;
      } 
      // Recomputes grade and message now that slot 0 holds the form; for a long report the grade
      // comes from the Overall Symbol Grade slot filled by parseRfidRecord.
      applyFlags(f);
      if (!this.values[12].equals("U") || getInt(0) != 3) {
        byte[] bytes = new byte[l];
        try {
          // decodeBarcodeData reads two characters per code for the count taken at offset 7,
          // giving "?" for codes beyond this copy.
          System.arraycopy(this.data, this.position, bytes, 0, l);
          this.values[9] = decodeBarcodeData(bytes, a, getInt(symbologyIndex) / 100);

        } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {}
      } 
    } 
    // Turns the number in slot 34 into a symbology name.
    this.values[11] = getSymbologyName();
  }
  
  /**
   * Takes the record as text: the string is converted with the platform default charset, and the
   * date text goes through parseDate, which gives the epoch on failure. No tag type is passed, so
   * a version 2 RFID record shows "Unknown Type".
   */
  public BarcodeReport(String report, String date, int format, String identifier, String printerName, String printerAddress)
  {
    this(report.getBytes(), parseDate(date), format, identifier, printerName, printerAddress, (String)null);
  }

  /**
   * Reads the long report's metrics block from the cursor into slots 13 to 44, one fixed-width
   * field per slot in table order, 86 characters in all. The block is a flag, ten two-digit
   * values, three signed values, mixed two-, three- and four-digit fields with flags, an
   * 8-character self-check string, and six skipped characters. A record that ends early keeps the
   * fields read so far, leaves the cursor at the block start and swallows the index exception.
   */
  void parseRfidRecord()
  {
    int idx = 13;
    int pos = this.position;
    try {
      this.values[idx++] = parseFlag(this.data[pos++]);
      this.values[idx++] = parseTwoDigits(this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseTwoDigits(this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseTwoDigits(this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseTwoDigits(this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseTwoDigits(this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseTwoDigits(this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseTwoDigits(this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseTwoDigits(this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseTwoDigits(this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseTwoDigits(this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseSignedNumber(this.data[pos++], this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseSignedNumber(this.data[pos++], this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseSignedNumber(this.data[pos++], this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseFlag(this.data[pos++]);
      this.values[idx++] = parseTwoDigits(this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseThreeDigits(this.data[pos++], this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseTwoDigits(this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseFlag(this.data[pos++]);
      this.values[idx++] = parseThreeDigits(this.data[pos++], this.data[pos++], this.data[pos++]);

      // Slot 33 keeps the 8 raw characters; slot 34 right after is the four-digit symbology field,
      // for example "0300" for 300.
      this.values[idx++] = new String(this.data, pos, 8);
      pos += 8;
      this.values[idx++] = parseFourDigits(this.data[pos++], this.data[pos++], this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseFourDigits(this.data[pos++], this.data[pos++], this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseFourDigits(this.data[pos++], this.data[pos++], this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseThreeDigits(this.data[pos++], this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseThreeDigits(this.data[pos++], this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseThreeDigits(this.data[pos++], this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseTwoDigits(this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseTwoDigits(this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseFlag(this.data[pos++]);
      this.values[idx++] = parseTwoDigits(this.data[pos++], this.data[pos++]);
      this.values[idx++] = parseTwoDigits(this.data[pos++], this.data[pos++]);
      // Skips six trailing characters so the cursor lands on the first symbol code.
      pos += 6;
      this.position = pos;
    }
    catch (IndexOutOfBoundsException exception)
    {
    }
  }

  /**
   * Maps one status character: byte 5 gives "?", 'P' or '1' give TRUE, anything else FALSE.
   */
  Object parseFlag(byte value)
  {
    if (value == 5)
    {
      return "?";
    }
    if (value == 80 || value == 49)
    {
      return Boolean.TRUE;
    }
    return Boolean.FALSE;
  }

  /**
   * Reads a sign character and two digits by their low four bits, so '0' to '9' give 0 to 9. The
   * pair "9A" gives 100, and only '-' negates; for example "-12" gives -12. Byte 5 anywhere gives
   * "?".
   */
  Object parseSignedNumber(byte sign, byte X, byte Y)
  {
    if (sign == 5 || X == 5 || Y == 5)
    {
      return "?";
    }
    int z;
    if (X == 57 && Y == 65) {
        z = 100;
    } else {
        z = (X & 0xF) * 10 + (Y & 0xF);
    } 
    if (sign == 45) {
      z = -z;
    } 
    return new Integer(z);
  }

  /**
   * Same digit rule without the sign: "42" gives 42 and "9A" gives 100.
   */
  Object parseTwoDigits(byte X, byte Y)
  {
    if (X == 5 || Y == 5)
    {
      return "?";
    }
    int z;
    if (X == 57 && Y == 65) {
        z = 100;
    } else {
        z = (X & 0xF) * 10 + (Y & 0xF);
    } 
    return new Integer(z);
  }

  /**
   * Three digits by low four bits, for example "125" gives 125; there is no "9A" case here.
   */
  Object parseThreeDigits(byte X, byte Y, byte Z)
  {
    if (X == 5 || Y == 5 || Z == 5)
    {
      return "?";
    }
    int s = (X & 0xF) * 100 + (Y & 0xF) * 10 + (Z & 0xF);
    return new Integer(s);
  }

  /**
   * Four digits by low four bits, for example "0300" gives 300.
   */
  Object parseFourDigits(byte T, byte X, byte Y, byte Z)
  {
    if (T == 5 || X == 5 || Y == 5 || Z == 5)
    {
      return "?";
    }
    int s = (T & 0xF) * 1000 + (X & 0xF) * 100 + (Y & 0xF) * 10 + (Z & 0xF);
    return new Integer(s);
  }

  /**
   * Reads a label record: characters 0 and 1 are the hex status flags, and characters 2 and 3 are
   * a decimal number kept as text in the decoded data slot. describeLabelStatus builds the
   * detailed message and, as a side effect, may set the static disable flags.
   */
  void parseLegacyLabel()
  {
    this.values[5] = new Integer(readNumber(2, 16));
    this.values[9] = Integer.toString(readNumber(2, 10));
    this.values[6] = describeLabelStatus(getInt(IDX_5), true);
  }

  /**
   * Extended label record: characters 0 and 1 are skipped and 2 and 3 are the hex status flags.
   * Characters 4 and 5 are a decimal number, 6 to 9 a hex job id and 10 to 13 a decimal page
   * count, each kept as text, so an unreadable one shows as the text "131072".
   */
  void parseBarcodeRecord()
  {
    readNumber(2, 16);

    this.values[5] = new Integer(readNumber(2, 16));
    this.values[9] = Integer.toString(readNumber(2, 10));
    this.values[7] = Integer.toString(readNumber(4, 16));
    this.values[8] = Integer.toString(readNumber(4, 10));
    this.values[6] = describeLabelStatus(getInt(IDX_5), true);
  }

  /**
   * Reads the two characters at pos as hex, for example "1F" gives 31; text that is not a hex
   * number gives 0.
   */
  static int parseHexPair(byte[] data, int pos)
  {
    int v = 0;
    try
    {
      v = Integer.parseInt(new String(data, pos, 2), 16);
    }
    catch (NumberFormatException numberFormatException)
    {
    }
    return v;
  }

  /**
   * Parses a version 1 RFID record in order from offset 0, following the RFID_V1 layout. The
   * fields are version, sequence, status, retry count, error count, failed tag count, written tag
   * count, tag type and data length, then the raw hex data. Any version other than 1 stops after
   * setting status 65536 and the message "Telemetry Version", which isValid still passes because
   * bit 0 is clear.
   */
  void parseRfidV1()
  {
    this.position = 0;
    int version = readNumber(2, 16);
    if (version != 1) {
      this.values[IDX_5] = new Integer(65536);
      this.values[IDX_6] = "Telemetry Version";
      return;
    } 
    this.rfidValues[rfidIndexOf("RfidSequenceNumber")] = new Integer(readNumber(4, 16));
    // The status word yields three results: a message from its lowest set bit among 0 to 5, Tag
    // Failure from bit 0 and Pre-Checked from bit 15. For example 0x8001 gives "Tag Failure", TRUE
    // and TRUE.
    int status = readNumber(4, 16);
    this.values[5] = new Integer(status);
    this.values[6] = describeRfidStatus(getInt(IDX_5));
    this.rfidValues[rfidIndexOf("RfidRetryNumber")] = new Integer(readNumber(2, 16));
    this.rfidValues[rfidIndexOf("RfidErrorCount")] = new Integer(readNumber(2, 16));
    this.rfidValues[rfidIndexOf("RfidFailedTagCount")] = new Integer(readNumber(8, 16));
    this.rfidValues[rfidIndexOf("RfidTagWriteCnt")] = new Integer(readNumber(8, 16));
    this.rfidValues[rfidIndexOf("RfidTagType")] = new Integer(readNumber(4, 16));
    int length = readNumber(4, 16);
    this.rfidValues[rfidIndexOf("RfidDataLength")] = new Integer(length);
    // The data length counts bytes, and each byte is two hex characters, so 4 bytes means 8
    // characters. A length larger than the record leaves the raw data empty.
    try {
      this.rfidValues[rfidIndexOf("RfidRawData")] = new String(this.data, this.position, length * 2);
    } catch (StringIndexOutOfBoundsException e) {
      this.rfidValues[rfidIndexOf("RfidRawData")] = "";
    }
    this.rfidValues[rfidIndexOf("RfidTagFailure")] = (status & 0x1) > 0 ? Boolean.TRUE : Boolean.FALSE;
    this.rfidValues[rfidIndexOf("RfidPrechecked")] = (status & 0x8000) > 0 ? Boolean.TRUE : Boolean.FALSE;
    // The raw hex data doubles as the report's decoded data, so getData returns it.
    this.values[9] = this.rfidValues[rfidIndexOf("RfidRawData")];
  }

  /**
   * Parses a version 2 RFID record in order along the RFID_V2 layout, which adds operation type,
   * field type, position in chain and total length to the version 1 fields and puts raw data at
   * offset 50. Versions below 2 stop with status 65536 and "Telemetry Version", while any higher
   * version is read with this layout. The tag type in the record is read and dropped, and the
   * caller's text is used instead.
   */
  void parseRfidV2(String type)
  {
    this.position = 0;
    int v = readNumber(2, 16);
    if (v < 2) {
      this.values[5] = new Integer(65536);
      this.values[6] = "Telemetry Version";
      return;
    } 
    this.rfidValues[rfidIndexOf("RfidSequenceNumber")] = new Integer(readNumber(4, 16));
    int status = readNumber(4, 16);
    this.values[5] = new Integer(status);
    this.values[6] = describeRfidStatus(getInt(IDX_5));
    int opType = readNumber(2, 16);
    // Operation 0 is shown as Read and any other value as Write.
    this.rfidValues[rfidIndexOf("RfidOpType")] = describeDirection(opType);
    this.rfidValues[rfidIndexOf("RfidRetryNumber")] = new Integer(readNumber(2, 16));
    this.rfidValues[rfidIndexOf("RfidErrorCount")] = new Integer(readNumber(2, 16));
    readNumber(4, 16);
    if (type != null) {
      this.rfidValues[rfidIndexOf("RfidTagType")] = type;
    } else {
      this.rfidValues[rfidIndexOf("RfidTagType")] = "Unknown Type";
    } 
    this.rfidValues[rfidIndexOf("RfidFailedTagCount")] = new Integer(readNumber(8, 16));
    this.rfidValues[rfidIndexOf("RfidTagWriteCnt")] = new Integer(readNumber(8, 16));
    this.rfidValues[rfidIndexOf("RfidFieldType")] = readString(4);
    this.rfidValues[rfidIndexOf("RfidPosInChain")] = readString(2);
    int tdLen = readNumber(4, 16);
    this.rfidValues[rfidIndexOf("RfidTotalLength")] = new Integer(tdLen);
    int dataLen = readNumber(4, 16);
    this.rfidValues[rfidIndexOf("RfidDataLength")] = new Integer(dataLen);
    try {
      // A read that ended in tag failure has no data. Otherwise the raw data spans the larger of
      // total and data length at two characters per byte; for example data length 4 with total 12
      // takes 24 characters, and a span past the end leaves it empty.
      if (opType == 0 && ((String)this.values[IDX_6]).equals("Tag Failure")) {
        this.rfidValues[rfidIndexOf("RfidRawData")] = "";
      } else if (dataLen < tdLen) {
        this.rfidValues[rfidIndexOf("RfidRawData")] = new String(this.data, this.position, tdLen * 2);
      } else {
        this.rfidValues[rfidIndexOf("RfidRawData")] = new String(this.data, this.position, dataLen * 2);
      }
    } catch (StringIndexOutOfBoundsException e) {
      this.rfidValues[rfidIndexOf("RfidRawData")] = "";
    }
    this.rfidValues[rfidIndexOf("RfidTagFailure")] = (status & 0x1) > 0 ? Boolean.TRUE : Boolean.FALSE;
    this.rfidValues[rfidIndexOf("RfidPrechecked")] = (status & 0x8000) > 0 ? Boolean.TRUE : Boolean.FALSE;
    this.values[9] = this.rfidValues[rfidIndexOf("RfidRawData")];
  }

  /**
   * Maps "00", "01" and "10" to 1, 2 and 0, and anything else to 3. readCodeType gives the same
   * mapping for the field at offset 40 after stripping leading zeros.
   */
  public int parseStatusCode(String str)
  {
    if (str.equals("00")) {
      return 1;
    }
    if (str.equals("01")) {
      return 2;
    }
    if (str.equals("10")) {
      return 0;
    }
    return 3;
  }

  /**
   * Stores the flag word in slot 5 and spreads bits 0 to 13 as Booleans over the fourteen failure
   * slots from gapIndex, in bit order, so bit 0 is PDF 417 Gap and bit 13 is Minimum Edge
   * Contrast. The two static disable flags follow. The grade and message set at the end both read
   * slot 0, so the form must be stored before the call for them to match it.
   */
  void applyFlags(int flags)
  {
    int idx = gapIndex;
    this.values[5] = new Integer(flags);
    for (int i = 0; i < 14; i++) {
      this.values[idx++] = (flags & 0x1) == 1 ? Boolean.TRUE : Boolean.FALSE;
      flags >>= 1;
    }
    // Guards the two extra slots; with the current table idx is 59 here, so both fit.
    if (idx + 1 < this.values.length) {
      this.values[idx++] = quietZoneDisabled ? Boolean.TRUE : Boolean.FALSE;
      this.values[idx] = contrastDisabled ? Boolean.TRUE : Boolean.FALSE;
    } 
    // Only long reports are graded, from Overall Symbol Grade: 35 and up is A, 25 B, 15 C, 5 D,
    // else F, so 28 gives B. An unread "?" reads as -1 and grades F; other forms get "U".
    String grade = "U";
    if (getInt(0) == 3) {
      int score = getInt(gradeIndex);
      grade = "F";
      if (score >= 35) {
        grade = "A";
      }
      else if (score >= 25) {
        grade = "B";
      }
      else if (score >= 15) {
        grade = "C";
      }
      else if (score >= 5) {
        grade = "D";
      }

    }
    this.values[12] = grade;
    // describeResult chooses label, RFID or barcode wording from slot 0.
    this.values[PROP_FAILURE_MESSAGE] = describeResult();
  }

  void reset()
  {
  }

  /**
   * Renders the bytes before the first zero as text. Printable ASCII 32 to 126 is copied and every
   * other byte becomes <hh> in lowercase hex, which is why the buffer is four times the length.
   * Adding 256 makes toHexString return three digits, so characters 1 and 2 are the zero-padded
   * pair; for example byte 10 gives "10a" and prints "<0a>".
   */
  String toSafeAscii()
  {
    byte[] b = new byte[this.dataLength * 4];
    int k = 0;
    for (int i = 0; i < this.dataLength; i++) {
      if (this.data[i] >= 32 && this.data[i] <= 126) {
        b[k++] = this.data[i];
      } else {
        String h = Integer.toHexString(256 + (this.data[i] & 0xFF));
        b[k++] = 60;
        b[k++] = (byte)h.charAt(1);
        b[k++] = (byte)h.charAt(2);
        b[k++] = 62;
      } 
    } 
    return new String(b, 0, k);
  }

  /**
   * Turns a run of two-character code numbers into text, one decodeSymbol call per code. It is
   * synchronized because decodeSymbol keeps the Code 128 code set in static fields, which
   * resetCodeSet clears first. Codes are hex except for symbologies 14, 18 and 22, which use
   * decimal and a fixed count of 8, 10 or 13 whatever count the caller passed. Unparsable or
   * out-of-range pairs become "?".
   */
  static synchronized String decodeBarcodeData(byte[] dataBytes, int numCodes, int codeSymbology)
  {
    String s = "";
    String prevCode = "";
    resetCodeSet();
    // Symbology 0, unknown or unread, gives "?" without decoding.
    if (codeSymbology == 0) {
      return "?";
    }
    int idx = 16;
    if (codeSymbology == 14) {
      numCodes = 8;
      idx = 10;
    } 
    if (codeSymbology == 18) {
      numCodes = 10;
      idx = 10;
    } 
    if (codeSymbology == 22) {
      numCodes = 13;
      idx = 10;
    } 
    for (int i = 0; i < numCodes; i++) {
      String code;
      try {
        code = decodeSymbol(Integer.parseInt(new String(dataBytes, i * 2, 2), idx), codeSymbology);
      } catch (NumberFormatException x) {
        code = "?";
      } catch (StringIndexOutOfBoundsException x) {
        code = "?";
      } 
      // A null symbol is the Code 128 stop code: the previous symbol's text is cut off and
      // "[Stop]" appended. For example pairs "68", "21", "6A" give "[Start B]", then "A", then the
      // stop removes "A", leaving "[Start B][Stop]". Codes after the stop are still decoded.
      if (code == null) {
        s = s.substring(0, s.length() - prevCode.length());
        code = "[Stop]";
      } 
      prevCode = code;
      s = s + code;
    } 
    return s;
  }

  /**
   * Puts the decoder in code set A with no shift, the state before any start code.
   */
  static void resetCodeSet()
  {
    codeSet = 0;
    shiftActive = false;
  }

  /**
   * Maps one code number to text for the symbology numbers that getSymbologyName names. Code 128
   * (3) uses code sets, Interleaved 2 of 5 (2) gives digit pairs and PDF 417 limited (30) the raw
   * character. Code 93 and 39 (4 and 5) and Codabar (6) have their own tables, the UPC and EAN
   * family (11 to 22) gives single digits, and other symbologies give the code in uppercase hex.
   * Only the Code 128 branch reads or changes the static code set, and it returns null for the
   * stop code 106.
   */
  static String decodeSymbol(int code, int symbology)
  {
    switch (symbology) {
      case 3:
        String symbol = "";
        switch (code) {
          case 103:
            codeSet = 0;
            shiftActive = false;
            return "[Start A]";
          case 104:
            codeSet = 1;
            shiftActive = false;
            return "[Start B]";
          case 105:
            codeSet = 2;
            shiftActive = false;
            return "[Start C]";
          case 106:
            return null;
        } 
        // Code set A, or one shifted symbol in set B: codes below 64 are ASCII from space, and 96
        // to 102 are the named function and switch codes. The remaining codes show as [Cnn], where
        // nn is code - 64 zero-padded, so 65 gives "[C01]".
        if (codeSet == 0 || (shiftActive && codeSet == 1)) {
          switch (code) {
            case 96:
              symbol = "[F3]";
              break;
            case 97:
              symbol = "[F2]";
              break;
            case 98:
              symbol = "[Shift]";
              break;
            case 99:
              symbol = "[Code C]";
              break;
            case 100:
              symbol = "[Code B]";
              break;
            case 101:
              symbol = "[F4]";
              break;
            case 102:
              symbol = "[F1]";
              break;
            default:
              if (code < 64) {
                symbol = ((char)(code + 32)) + "";
              } else {
                symbol = "[C" + Integer.toString(code - 64 + 100).substring(1, 3) + "]";
              } 
              break;
          } 
        } 
        // Code set B, or one shifted symbol in set A: codes map to ASCII from space, so 33 gives
        // 'A', apart from 95 to 102. For shifted A, this result overwrites the set A one computed
        // above.
        if ((codeSet == 1 && !shiftActive) || (shiftActive && codeSet == 0)) {
          switch (code) {
            case 95:
              symbol = "[DEL]";
              break;
            case 96:
              symbol = "[F3]";
              break;
            case 97:
              symbol = "[F2]";
              break;
            case 98:
              symbol = "[Shift]";
              break;
            case 99:
              symbol = "[Code C]";
              break;
            case 100:
              symbol = "[F4]";
              break;
            case 101:
              symbol = "[Code A]";
              break;
            case 102:
              symbol = "[F1]";
              break;
            default:
              symbol = ((char)(code + 32)) + "";
              break;
          } 
        } 
        // Code set C: each code is a two-digit number, so 7 gives "07", apart from the two
        // switches and FNC1.
        if (codeSet == 2) {
          switch (code) {
            case 100:
              symbol = "[Code B]";
              break;
            case 101:
              symbol = "[Code A]";
              break;
            case 102:
              symbol = "[FNC 1]";
              break;
            default:
              symbol = Integer.toString(code + 100).substring(1, 3);
              break;
          } 
        } 
        // A shift covers one symbol: it is cleared on every symbol and set again only by [Shift],
        // while the switch codes change the set for all following symbols.
        shiftActive = false;
        if (symbol.equals("[Shift]"))
          shiftActive = true; 
        if (symbol.equals("[Code A]"))
          codeSet = 0; 
        if (symbol.equals("[Code B]"))
          codeSet = 1; 
        if (symbol.equals("[Code C]"))
          codeSet = 2; 
        return symbol;
      case 2:
        // Two digits per code, for example 7 gives "07".
        return ((char)(code / 10 + 48)) + "" + ((char)(code % 10 + 48));
      case 30:
        return ((char)code) + "";
      case 5:
      case 4:
        // Codes 0 to 9 are digits and 10 to 35 letters A to Z, so 12 gives 'C'. Codes 36 to 48 are
        // punctuation, shift, start and stop markers, with 43 differing between the two
        // symbologies; other codes fall back to two digits.
        if (code < 10)
          return ((char)(code + 48)) + ""; 
        if (code < 36)
          return ((char)(code - 10 + 65)) + ""; 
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
            if (symbology == 5) {
              return "[ST]";
            }
            return "[S1]";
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
        } 
        return ((char)(code / 10 + 48)) + "" + ((char)(code % 10 + 48));
      case 6:
        // Codes 10 to 15 are punctuation, 16 and up are letters from 'A' (17 gives 'B'), and lower
        // codes are digits.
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
        } 
        if (code >= 16)
          return ((char)(code - 16 + 65)) + ""; 
        return ((char)(code + 48)) + "";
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
        // Keeps only the last decimal digit, for example 23 gives "3".
        return ((char)(code % 10 + 48)) + "";
    } 
    // Unlisted symbologies show the raw code in uppercase hex, for example 255 gives "FF".
    return Integer.toHexString(code).toUpperCase();
  }

  /**
   * Parses len characters at pos in the given base. It returns the sentinel 131072 when any
   * character is byte 5, the field runs past the array, or the text is not a number. A leading '+'
   * is skipped, a leading '-' negates, leading '0's are dropped while one character remains, and
   * in base 10 the pair "9A" gives 100. Examples: "-07" in base 10 gives -7, "00FF" in base 16
   * gives 255, "0000" gives 0.
   */
  static int parseNumber(byte[] data, int pos, int len, int base)
  {
    boolean neg = false;
    int start = pos;
    int i = 0;
    int v = 131072;
    try {
      for (i = 0; i < len; i++) {
        if (data[pos + i] == 5) {
          return 131072;
        }
      }
      if (data[pos] == 43) {
        pos++;
        len--;
      } 
      if (data[pos] == 45) {
        neg = true;
        pos++;
        len--;
      } 
      while (data[pos] == 48 && len > 1) {
        pos++;
        len--;
      } 
      if (base == 10 && data[pos] == 57 && data[pos + 1] == 65) {
        v = 100;
        if (neg) {
          v = -v;
        }
      } else {
        String s = new String(data, pos, len);
        v = Integer.parseInt(s, base);
        if (neg) {
          v = -v;
        }
      } 
      pos = start + i;
      return v;
    } catch (ArrayIndexOutOfBoundsException ex) {
      v = 131072;
    } catch (NumberFormatException ex) {
      v = 131072;
    } catch (StringIndexOutOfBoundsException ex) {
      v = 131072;
    } 
    return v;
  }

  /**
   * Same stripping as parseNumber but returns the remaining text, with any sign dropped rather
   * than applied; byte 5 or a range error gives an empty string. For example "0010" gives "10" and
   * "00" gives "0".
   */
  static String parseString(byte[] data, int pos, int len)
  {
    String v = "";
    try {
      for (int i = 0; i < len; i++) {
        if (data[pos + i] == 5) {
          return "";
        }
      }
      if (data[pos] == 43) {
        pos++;
        len--;
      } 
      if (data[pos] == 45) {
        pos++;
        len--;
      } 
      while (data[pos] == 48 && len > 1) {
        pos++;
        len--;
      } 
      v = new String(data, pos, len);
    } catch (ArrayIndexOutOfBoundsException ex) {
      v = "";
    } catch (NumberFormatException ex) {
      v = "";
    } catch (StringIndexOutOfBoundsException ex) {
      v = "";
    } 
    return v;
  }

  int readNumber(int len, int base)
  {
    int v = parseNumber(this.data, this.position, len, base);
    this.position += len;
    return v;
  }

  /**
   * Unlike readNumber there is no range handling, so a field past the end of the array throws
   * StringIndexOutOfBoundsException out of the calling parser.
   */
  String readString(int len)
  {
    String s = new String(this.data, this.position, len);
    this.position += len;
    return s;
  }

  /**
   * Returns the first set flag in a fixed priority order: 64, 128, 16, 32, 8, 4, 2, 1, then 256,
   * 512, 2048, 4096 and 8192. That picks one failure to name when several bits are set; for
   * example 0x0A (8 and 2) gives 8 and 0x41 gives 64. Bit 10 is not tested, so with no listed bit
   * set the whole word comes back: 0 stays 0 and 1024 stays 1024.
   */
  public static int lowestFlagBit(int flags) {
    if ((flags & 0x40) != 0)
      return 64; 
    if ((flags & 0x80) != 0)
      return 128; 
    if ((flags & 0x10) != 0)
      return 16; 
    if ((flags & 0x20) != 0)
      return 32; 
    if ((flags & 0x8) != 0)
      return 8; 
    if ((flags & 0x4) != 0)
      return 4; 
    if ((flags & 0x2) != 0)
      return 2; 
    if ((flags & 0x1) != 0)
      return 1; 
    if ((flags & 0x100) != 0)
      return 256; 
    if ((flags & 0x200) != 0)
      return 512; 
    if ((flags & 0x800) != 0)
      return 2048; 
    if ((flags & 0x1000) != 0)
      return 4096; 
    if ((flags & 0x2000) != 0)
      return 8192; 
    return flags;
  }

  /**
   * Label forms get the Pass/Fail text without the disable details, RFID forms the RFID status
   * name, and every other form the barcode failure name.
   */
  public String describeResult() {
    if (getInt(0) == 0 || getInt(0) == 6)
      return describeLabelStatus(getInt(IDX_5), false); 
    if (getInt(0) == 4 || getInt(0) == 5) {
      return describeRfidStatus(getInt(IDX_5));
    }
    return describeBarcodeError(getInt(IDX_5));
  }

  static boolean isFailBit(int flags) {
    if ((flags & 0x1) != 0)
      return true; 
    return false;
  }

  /**
   * Builds "Pass (Label)" or "Fail (Label)" from bit 0; with detail it appends which checks are
   * disabled, quiet zone for bit 1 and symbol contrast for bit 2, so 7 gives "Fail (Label) : Quiet
   * Zone and Symbol Contrast Disabled". Whatever detail is, the matching static flags become true
   * and carry into every later report's applyFlags.
   */
  public static String describeLabelStatus(int status, boolean detail) {
    String msg = "Pass (Label)";
    if (isFailBit(status))
      msg = "Fail (Label)"; 
    if ((status & 0x6) == 6) {
      if (detail) {
        msg = msg + " : Quiet Zone and Symbol Contrast Disabled";
      }
      quietZoneDisabled = true;
      contrastDisabled = true;
    } else if ((status & 0x2) == 2) {
      if (detail) {
        msg = msg + " : Quiet Zone Disabled";
      }
      quietZoneDisabled = true;
    } else if ((status & 0x4) == 4) {
      if (detail) {
        msg = msg + " : Symbol Contrast Disabled";
      }
      contrastDisabled = true;
    } 
    return msg;
  }

  /**
   * Direction 0 is Read; every other value, the 131072 sentinel included, is Write.
   */
  public static String describeDirection(int direction) {
    String op = "Write";
    if (direction == 0)
      op = "Read"; 
    return op;
  }

  /**
   * Name of a slot 0 format code; any code outside 0 to 6 gives "Unknown Format".
   */
  public static String describeFormat(int format) {
    String source = "";
    switch (format) {
      case 4:
        source = "RFID Version 1";
        break;
      case 5:
        source = "RFID Version 2";
        break;
      case 6:
        source = "Extended Label";
        break;
      case 0:
        source = "Label";
        break;
      case 1:
        source = "Barcode Short";
        break;
      case 2:
        source = "Barcode Validation";
        break;
      case 3:
        source = "Barcode Long";
        break;
      default:
        source = "Unknown Format";
        break;
    } 
    return source;
  }

  static boolean hasBarcodeFlags(int flags) {
    return ((flags & 0x1) != 0 || (flags & 0x10000) != 0);
  }

  /**
   * Returns the lowest set bit among bits 0 to 5, for example 0x8006 gives 2; with none of them
   * set, the whole word comes back.
   */
  public static int lowestMaskBit(int flags) {
    if ((flags & 0x1) != 0)
      return 1; 
    if ((flags & 0x2) != 0)
      return 2; 
    if ((flags & 0x4) != 0)
      return 4; 
    if ((flags & 0x8) != 0)
      return 8; 
    if ((flags & 0x10) != 0)
      return 16; 
    if ((flags & 0x20) != 0)
      return 32; 
    return flags;
  }

  /**
   * For example 0x8001 gives "Tag Failure", 0x8000 alone masks to 0 and gives "Pass", and 65536
   * matches no case and gives "Unknown".
   */
  public static String describeRfidStatus(int status) {
    int stat = lowestMaskBit(status);
    String message = "Unknown";
    // Only bits 0 to 5 and bit 16 survive the 0x1003F mask, so the switch sees one low bit, 0 or
    // 65536.
    switch (stat & 0x1003F) {
      case 0:
        message = "Pass";
        break;
      case 1:
        message = "Tag Failure";
        break;
      case 2:
        message = "Pre-Check";
        break;
      case 4:
        message = "Response";
        break;
      case 8:
        message = "Reader Timeout";
        break;
      case 16:
        message = "No Reader Response";
        break;
      case 32:
        message = "Collision";
        break;
    } 
    return message;
  }

  /**
   * Four-character hex status word at offset 6, where both RFID layouts put the status;
   * readWordAt6Alt reads the same field.
   */
  static int readWordAt6(byte[] data) {
    return parseNumber(data, 6, 4, 16);
  }
  static int readWordAt6Alt(byte[] data) {
    return parseNumber(data, 6, 4, 16);
  }

  /**
   * Two-character hex field at offset 10, which is the operation type in version 2 and the retry
   * count in version 1.
   */
  public static int readWordAt10(byte[] data) {
    return parseNumber(data, 10, 2, 16);
  }

  /**
   * Reads the two characters at offset 40 with leading zeros stripped and maps "0", "1" and "10"
   * to 1, 2 and 0; anything else, an unreadable field included, gives 3.
   */
  public static int readCodeType(byte[] data) {
    String s = parseString(data, 40, 2);
    int format = 3;
    if (s.equals("0")) {
      format = 1;
    } else if (s.equals("1")) {
      format = 2;
    } else if (s.equals("10")) {
      format = 0;
    } 
    return format;
  }

  /**
   * Version 2 field type at offset 36, with any sign and leading zeros stripped.
   */
  public static String readStringAt36(byte[] data) {
    return parseString(data, 36, 4);
  }

  /**
   * Version 1 data length in hex.
   */
  static int readWordAt34(byte[] data) {
    return parseNumber(data, 34, 4, 16);
  }

  /**
   * Version 2 data length in hex.
   */
  static int readWordAt46(byte[] data) {
    return parseNumber(data, 46, 4, 16);
  }

  /**
   * Version 2 total length in hex.
   */
  static int readWordAt42(byte[] data) {
    return parseNumber(data, 42, 4, 16);
  }

  /**
   * Version 1 raw data: twice the data length in characters from offset 38. A length running past
   * the end, or the 131072 sentinel, makes new String throw.
   */
  public static String readDataAt38(byte[] data) {
    int i = readWordAt34(data);
    return new String(data, 38, i * 2);
  }

  /**
   * Version 2 raw data sized only by the total length at offset 42, throwing the same way when the
   * span passes the end.
   */
  public static String readDataAt50(byte[] data) {
    int i = readWordAt42(data);
    return new String(data, 50, i * 2);
  }

  /**
   * Hex flag word at offset 0; an unreadable word, which parses to the 131072 sentinel, becomes
   * 1024.
   */
  static int readTelemetryStatus(byte[] data) {
    int s = parseNumber(data, 0, 4, 16);
    if (s >= 131072)
      return 1024; 
    return s;
  }

  /**
   * True for an unreadable word and also for a word that really is 1024.
   */
  static boolean isTelemetryInvalid(byte[] data) {
    int s = readTelemetryStatus(data);
    if (s == 1024)
      return true; 
    return false;
  }

  /**
   * Names the one failure that lowestFlagBit picks; for example 0x12 (16 and 2) gives "Quiet Zone"
   * and 0 gives "Pass". A word with only bits above 13 set matches no case and gives "Unknown".
   */
  static String describeBarcodeError(int status) {
    int s = lowestFlagBit(status);
    String msg = "Unknown";
    switch (s) {
      case 1:
        msg = "PDF 417 Gap";
        break;
      case 2:
        msg = "Decodeability";
        break;
      case 4:
        msg = "Defects";
        break;
      case 8:
        msg = "Percent Decode";
        break;
      case 16:
        msg = "Quiet Zone";
        break;
      case 32:
        msg = "Contrast";
        break;
      case 64:
        msg = "Encodation";
        break;
      case 128:
        msg = "Checksum";
        break;
      case 256:
        msg = "Calibration";
        break;
      case 512:
        msg = "Overall Grade Failure";
        break;
      case 1024:
        msg = "Internal Error";
        break;
      case 2048:
        msg = "Modulation";
        break;
      case 4096:
        msg = "Minimum Reflectance";
        break;
      case 8192:
        msg = "Minimum Edge Contrast";
        break;
      case 0:
        msg = "Pass";
        break;
    } 
    return msg;
  }

  /**
   * A negative index or an empty slot gives 0. A slot holding anything but an Integer, such as the
   * "?" of an unread field, gives -1.
   */
  int getInt(int index)
  {
    if (index < 0)
    {
      return 0;
    }
    if (this.values[index] == null)
    {
      return 0;
    }
    try
    {
      return ((Integer)this.values[index]).intValue();
    }
    catch (Exception ex)
    {
    }
    return -1;
  }

  /**
   * A negative index gives "Unknown Property" and an empty slot gives ""; any other slot must hold
   * a String, or the cast throws.
   */
  String getString(int index)
  {
    if (index < 0)
      return "Unknown Property"; 
    if (this.values[index] == null)
      return ""; 
    return (String)this.values[index];
  }

  /**
   * With the current tables: 7 columns for a label, 9 for a short report and for an extended
   * label, 8 for validation, and 59 for a long report, which is every barcode slot less the two
   * job fields. RFID version 1 gets 17 and version 2 gets 20; unknown forms give 0.
   */
  public int getColumnCount() {
    switch (getInt(0)) {
      case 0:
        return 7;
      case 1:
        return 9;
      case 2:
        return 8;
      case 3:
        return this.values.length - 2;

      case 4:
        return 7 + this.rfidValues.length - 4;
      case 5:
        return 9 + this.rfidValues.length - 3;
      case 6:
        return 9;
    } 
    return 0;
  }

  /**
   * Returns column prop's header when displayType is 0 and its value otherwise, laid out by form.
   * Label forms read the slot directly. Barcode forms show slots 9 and 10 in columns 7 and 8 and
   * read slot prop + 2 from column 9 on, so column 9 is Symbology. RFID forms show Tag Failure and
   * Pre-Checked in columns 7 and 8 and RFID row prop - 7 from column 9 on. The Format column is
   * shown by name.
   */
  public Object getPropertyValue(int prop, int displayType) {
    if (prop < 0)
      return "Unknown Property"; 
    switch (getInt(0)) {
      case 0:
      case 6:
        if (!BARCODE_PROPS[prop][0].equals("Format"))
        {
          if (displayType == 0)
            return BARCODE_PROPS[prop][1]; 
          return this.values[prop];
        }
        if (displayType == 0)
          return BARCODE_PROPS[prop][1]; 
        return describeFormat(((Integer)this.values[prop]).intValue());

      case 1:
      case 2:
      case 3:
        if (prop < 9)
        {

          if (BARCODE_PROPS[prop][0].equals("JobId")) {
            if (displayType == 0) {
              return BARCODE_PROPS[prop + 2][1];
            }
            return this.values[prop + 2];
          } 

          if (BARCODE_PROPS[prop][0].equals("PagesCompleted")) {
            if (displayType == 0) {
              return BARCODE_PROPS[prop + 2][1];
            }
            return this.values[prop + 2];
          } 
          if (BARCODE_PROPS[prop][0].equals("Format")) {
            if (displayType == 0) {
              return BARCODE_PROPS[prop][1];
            }
            return describeFormat(((Integer)this.values[prop]).intValue());
          } 
          if (displayType == 0)
            return BARCODE_PROPS[prop][1]; 
          return this.values[prop];
        }

        // Ratio, X dimension and overall grade are divided by ten for display, so 15 shows as 1.5.
        if (BARCODE_PROPS[prop + 2][0].equals("RatioAvg")) {
          if (displayType == 0) {
            return BARCODE_PROPS[prop + 2][1];
          }
          return scaledTenth(this.values[prop + 2]);
        } 

        if (BARCODE_PROPS[prop + 2][0].equals("AbsoluteXDimension")) {
          if (displayType == 0) {
            return BARCODE_PROPS[prop + 2][1];
          }
          return scaledTenth(this.values[prop + 2]);
        } 

        if (BARCODE_PROPS[prop + 2][0].equals("OverallSymbolGradeAvg")) {
          if (displayType == 0) {
            return BARCODE_PROPS[prop + 2][1];
          }
          return scaledTenth(this.values[prop + 2]);
        } 

        if (displayType == 0) {
          return BARCODE_PROPS[prop + 2][1];
        }
        return this.values[prop + 2];

      case 4:
      case 5:
        if (prop < 9) {
          if (BARCODE_PROPS[prop][0].equals("JobId")) {
            if (displayType == 0) {
              return RFID_PROPS[0][1];
            }
            return this.rfidValues[0];
          } 
          if (BARCODE_PROPS[prop][0].equals("PagesCompleted")) {
            if (displayType == 0) {
              return RFID_PROPS[1][1];
            }
            return this.rfidValues[1];
          } 
          if (BARCODE_PROPS[prop][0].equals("Format")) {
            if (displayType == 0) {
              return BARCODE_PROPS[prop][1];
            }
            return describeFormat(((Integer)this.values[prop]).intValue());
          } 
          if (displayType == 0)
            return BARCODE_PROPS[prop][1]; 
          return this.values[prop];
        } 

        if (displayType == 0) {
          return RFID_PROPS[prop + 2 - 9][1];
        }
        return this.rfidValues[prop + 2 - 9];
    } 

    return "Unknown Property";
  }

  /**
   * Non-Integer values such as "?" or null pass through unchanged.
   */
  private static Object scaledTenth(Object o) {
    if (o instanceof Integer) {
      return new Float(((Integer)o).floatValue() / 10.0);
    }
    return o;
  }

  /**
   * Index here is one less than the slot, skipping Format, so index 0 is Identifier. For RFID
   * reports, index 9 and up read RFID row index - 9 directly, so index 9 is Tag Failure.
   */
  public Object getPropertyByIndex(int index, int displayType) {
    if (index < 0)
      return "Unknown Property"; 
    if (isRfidReport() && index >= RFID_PROP_BASE) {
      if (displayType == 0)
        return RFID_PROPS[index - RFID_PROP_BASE][1]; 
      return this.rfidValues[index - RFID_PROP_BASE];
    } 

    if (displayType == 0)
      return BARCODE_PROPS[index + 1][1]; 
    return this.values[index + 1];
  }

  /**
   * Key of row index in the table for this report's kind: RFID rows for RFID reports, barcode rows
   * for label and barcode reports. An index past the table, or an unknown form, gives "".
   */
  public String getPropertyName(int index) {
    String name = "";
    if (isRfidReport() &&
      index < RFID_PROPS.length) {
      name = RFID_PROPS[index][0];
    }

    if (isBarcodeReport() &&
      index < BARCODE_PROPS.length) {
      name = BARCODE_PROPS[index][0];
    }

    if (isLabelReport() &&
      index < BARCODE_PROPS.length) {
      name = BARCODE_PROPS[index][0];
    }

    return name;
  }

  /**
   * For an RFID report and an RFID key (kinds 2 and 4), the global index is turned into an RFID
   * row so that getPropertyName reads RFID_PROPS. An unknown key gives "".
   */
  public String getNameForKey(String key) {
    int index = indexOfProperty(key);
    if (isRfidReport() && (getPropertyKind(key) == 2 || getPropertyKind(key) == 4)) {
      index = rfidIndexOf(key);
    }
    if (index < 0) {
      return "";
    }
    return getPropertyName(index);
  }

  /**
   * Builds column headers from ProductFrame's product type: type 3 lists RFID columns only, 4 and
   * 7 list both kinds, and all others list barcode columns only. With allColumns the fixed export
   * list is used instead. Otherwise barcode headers skip Format, and for type 2 without RFID they
   * also skip the two job columns. When RFID columns are added, barcode rows from 9 on get a
   * "[Barcode] " prefix and every RFID row but the last gets "[RFID] ".
   */
  public static String[] getHeaderNames(boolean allColumns) {
    String[] headers;
    boolean addRfid = false;
    boolean addBarcode = false;
    int pos = 0;
    if (ProductFrame.getProductType() == 3) {
      addRfid = true;
    } else if (ProductFrame.getProductType() == 4 || ProductFrame.getProductType() == 7) {
      addBarcode = true;
      addRfid = true;
    } else {
      addBarcode = true;
    } 
    if (allColumns) {
      headers = new String[EXPORT_PROPS.length];
      int index = 0;
      for (int i = 0; i < EXPORT_PROPS.length; i++) {
        headers[index++] = EXPORT_PROPS[i][1];
      }

    } else {
      if (addBarcode) {
        if (ProductFrame.getProductType() == 2) {
          // The array size must match the loops below: 58 barcode headers for type 2 (Format and
          // both job columns dropped), 60 otherwise, plus 13 RFID headers.
          pos = BARCODE_PROPS.length - 3;
        } else {
          pos = BARCODE_PROPS.length - 1;
        } 
      }
      if (addRfid) {
        pos += RFID_PROPS.length - 1;
      }
      headers = new String[pos];
      int index = 0;
      if (addBarcode) {
        for (int i = 1; i < BARCODE_PROPS.length; i++) {
          if (addRfid) {
            if (i < 9) {
              headers[index++] = BARCODE_PROPS[i][1];
            } else {
              headers[index++] = "[Barcode] " + BARCODE_PROPS[i][1];
            }
          } else if (ProductFrame.getProductType() != 2 || (
            !BARCODE_PROPS[i][0].equals("JobId") && !BARCODE_PROPS[i][0].equals("PagesCompleted"))) {

            headers[index++] = BARCODE_PROPS[i][1];
          } 
        } 
      }

      if (addRfid) {
        for (int i = 0; i < RFID_PROPS.length - 1; i++) {
          headers[index++] = "[RFID] " + RFID_PROPS[i][1];
        }
      }
    } 
    return headers;
  }

  /**
   * Looks up a property by key. A barcode detail key on an RFID or label report, or an RFID key on
   * another report, gives 0 or "". With asNumber the display text is parsed as a decimal int, and
   * text that is not one, such as "True" or "1.5", gives 0.
   */
  public Object getPropertyValueByName(String propName, boolean asNumber) {
    boolean findRfid = isRfidReport();
    boolean findLabel = isLabelReport();
    int rfidType = getPropertyKind(propName);
    if ((findRfid && rfidType == 1) || (!findRfid && rfidType == 2) || (
      !findRfid && rfidType == 4) || (findLabel && rfidType == 1)) {
      if (asNumber) {
        return new Integer(0);
      }
      return new String("");
    } 

    String rv = getDisplayStringByName(propName);
    if (!asNumber)
      return rv; 
    int iv = 0;
    if (rv.length() > 0) {
      try {
        iv = Integer.parseInt(rv);

      } catch (NumberFormatException ex) {
        iv = 0;
      } 
    }
    return new Integer(iv);
  }

  /**
   * Same number conversion as getPropertyValueByName, by index through getDisplayString.
   */
  public Object getValueAsObject(int index, boolean asNumber) {
    String rv = getDisplayString(index);
    if (!asNumber) {
      return rv;
    }
    int iv = 0;
    if (rv.length() > 0) {
      try {
        iv = Integer.parseInt(rv);

      } catch (NumberFormatException ex) {
        iv = 0;
      } 
    }
    return new Integer(iv);
  }

  /**
   * Formats one slot as text. For RFID reports, indexes from 9 on read rfidValues[index - 9],
   * other indexes read values, and index 0 gives the format name. Integers print in decimal except
   * the 131072 sentinel, which prints empty; Floats use toString and Booleans print as True or
   * False. Dates use the pattern in the OdvCaptureDateFormat system property, default MM-dd-yyyy
   * HH:mm:ss, and null or other types give "".
   */
  public String getDisplayString(int index) {
    String rv = "";
    Object o = null;
    if (index < 0)
      return ""; 
    if (isRfidReport() && index >= RFID_PROP_BASE) {
      index -= RFID_PROP_BASE;
      if (index >= this.rfidValues.length)
        return ""; 
      o = this.rfidValues[index];
    } else {
      if (index >= this.values.length)
        return ""; 
      if (index == 0) {
        return describeFormat(((Integer)this.values[index]).intValue());
      } 

      o = this.values[index];
    } 

    if (o instanceof Integer) {
      if (((Integer)o).intValue() == 131072)
        return ""; 
      rv = ((Integer)o).toString();
    } else if (o instanceof java.lang.Float) {
      rv = ((Float)o).toString();
    } else if (o instanceof Boolean) {
      // The identity test works because every Boolean this class stores is Boolean.TRUE or
      // Boolean.FALSE.
      if ((Boolean)o == Boolean.TRUE) {
        rv = "True";
      } else {
        rv = "False";
      } 
    } else if (o instanceof Date) {
      SimpleDateFormat sdf = new SimpleDateFormat(System.getProperty("OdvCaptureDateFormat", "MM-dd-yyyy HH:mm:ss"));
      rv = sdf.format((Date)o);
    } else if (o instanceof String) {
      rv = (String)o;
    } 
    return rv;
  }

  /**
   * Blanks barcode detail keys (kind 1) on RFID reports and RFID keys (kinds 2 and 4) on other
   * reports, then formats the slot at the key's global index; an unknown key gives index -1 and so
   * "".
   */
  public String getDisplayStringByName(String propName) {
    boolean findRfid = isRfidReport();
    int rfidType = getPropertyKind(propName);
    if ((findRfid && rfidType == 1) || (!findRfid && rfidType == 2) || (
      !findRfid && rfidType == 4)) {
      return "";
    }
    int index = indexOfProperty(propName);
    return getDisplayString(index);
  }

  public String getIdentifier() {
    return getDisplayString(1);
  }

  /**
   * Reads slot 10, which the barcode path fills with the signed deviation from offset 4; other
   * forms leave it empty, so this gives 0.
   */
  public int getReportCode() {
    return getInt(10);
  }

  public static int readSignedAt4(byte[] data)
  {
    return readSignedPair(data, 4);
  }

  /**
   * Reads a sign character and two digits at pos by low four bits, so "-03" gives -3 and "+12"
   * gives 12; any character other than '-' counts as plus. It gives 131072 when no byte follows
   * the three-character field or when the field contains a zero byte.
   */
  public static int readSignedPair(byte[] data, int pos)
  {
    if (data.length <= pos + 3) {
      return 131072;
    }
    if (data[pos] == 0 || data[pos + 1] == 0 || data[pos + 2] == 0) {
      return 131072;
    }
    int v = (data[pos + 1] & 0xF) * 10 + (data[pos + 2] & 0xF);
    if (data[pos] == 45) {
      v = -v;
    }
    return v;
  }

  public static int readHexWord(byte[] data) {
    return parseHexWord4(data, 0);
  }

  /**
   * Reads four uppercase hex digits at pos: each character minus '0', less 7 more for letters,
   * shifted into place, so "0A1F" gives 10*256 + 1*16 + 15 = 2591. Byte 5 in any of the four
   * positions, or pos at or past the end, gives 1024.
   */
  public static int parseHexWord4(byte[] e, int pos) {
    if (e.length <= pos || e[pos + 0] == 5 || e[pos + 1] == 5 || e[pos + 2] == 5 || e[pos + 3] == 5) {
      return 1024;
    }
    int v = 0;
    if (e[pos + 0] != 48 || e[pos + 1] != 48 || e[pos + 2] != 48 || e[pos + 3] != 48) {
      int a, b, c, d;
      a = e[pos + 0] - 48;
      if (a > 9) {
        a -= 7;
      }
      a <<= 12;
      b = e[pos + 1] - 48;
      if (b > 9) {
        b -= 7;
      }
      b <<= 8;
      c = e[pos + 2] - 48;
      if (c > 9) {
        c -= 7;
      }
      c <<= 4;
      d = e[pos + 3] - 48;
      if (d > 9) {
        d -= 7;
      }
      v = a + b + c + d;
    } 
    return v;
  }

  public String getData() {
    return getString(9);
  }

  /**
   * Decodes the symbol codes of a raw barcode report without building an instance. Characters 7
   * and 8 give the code count, and a newline at 7 means no codes. A carriage return at 9 marks the
   * long form: the symbology's first two digits sit at 60 and 61 inside the 86-character metrics
   * block, and codes start at 96. Otherwise the symbology is at 9 and 10 and codes start at 11.
   * Byte 5 in these fields throws NumberFormatException, and a record too short for them throws an
   * index exception.
   */
  public static String decodeBarcodeReport(byte[] e)
  {
    if (e[7] == 5) {
      throw new NumberFormatException("Barcode Report Format Error");
    }
    if (e[7] == 10) {
      return "";
    }
    if (e[9] == 5) {
      throw new NumberFormatException("Barcode Report Format Error");
    }
    int symbology, idx = 11;
    if (e[9] == 13) {
      idx = 96;
      if (e[60] == 5 || e[61] == 5)
        throw new NumberFormatException("Barcode Report Format Error");
      symbology = (e[60] - 48) * 10 + (e[61] - 48);
    } else {
      if (e[9] == 5 || e[10] == 5)
        throw new NumberFormatException("Barcode Report Format Error");
      symbology = (e[9] - 48) * 10 + (e[10] - 48);
    } 
    if (e[7] == 5 || e[7 + 1] == 5)
      throw new NumberFormatException("Barcode Report Format Error");
    // Digits by subtracting '0'; for example "12" gives 12 codes.
    int numCodes = (e[7] - 48) * 10 + (e[7 + 1] - 48);

    int len = 0;
    for (int i = idx; i < e.length && e[i] != 10; i++) {
      len++;
    }
    byte[] d = new byte[len];
    System.arraycopy(e, idx, d, 0, len);
    return decodeBarcodeData(d, numCodes, symbology);
  }

  public boolean isBarcodeReport()
  {
    if (getInt(0) == 1 || getInt(0) == 2 || getInt(0) == 3) {
      return true;
    }
    return false;
  }

  public boolean isLabelReport() {
    if (getInt(0) == 0 || getInt(0) == 6) {
      return true;
    }
    return false;
  }

  public boolean isExtendedLabel() {
    if (getInt(0) == 6) {
      return true;
    }
    return false;
  }

  public boolean isRfidReport() {
    if (getInt(0) == 4 || getInt(0) == 5) {
      return true;
    }
    return false;
  }

  /**
   * Barcode validity ignores bit 10 (1024, internal error). Mask 0x3BFF covers bits 0 to 9 and 11
   * to 13, the same value as ALL_FLAGS_MASK. Labels and RFID reports (tag failure) fail on bit 0.
   */
  public boolean isValid() {
    int flags = getInt(IDX_5);
    if (isLabelReport() && (flags & 0x1) != 0)
      return false;
    if (isBarcodeReport() && (flags & 0x3BFF) != 0)
      return false;
    if (isRfidReport() && (flags & 0x1) != 0)
      return false;
    return true;
  }

  public boolean isShortReport() {
    if (getInt(0) == 1)
      return true;
    return false;
  }
  /**
   * Only forms 0 to 3 have names here; RFID and extended label reports give "Unknown".
   */
  public String getTypeName() {
    switch (getInt(0)) {
      case 0:
        return "Label";
      case 1:
        return "Barcode: Short Report";
      case 2:
        return "Barcode: Validation Report";
      case 3:
        return "Barcode: Long Report";
    } 
    return "Unknown";
  }
  /**
   * Slot 34 holds the symbology times 100, or the long report's four-digit field, so dividing by
   * 100 drops the last two digits; for example 1400 gives 14, UPC E. Zero, an empty slot and an
   * unread "?" (read as -1) all give "Unknown".
   */
  public String getSymbologyName() {
    switch (getInt(symbologyIndex) / 100) {
      
      case 3:
        return "Code 128";
      case 4:
        return "Code 93";
      case 5:
        return "Code 39";
      case 6:
        return "Codabar";
      case 2:
        return "Interleaved 2 of 5";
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

  /**
   * Replaces the capture date; text that does not parse becomes the epoch, as in parseDate.
   */
  public void setCaptureDate(String dateStr) {
    this.values[PROP_CAPTURE_DATE] = parseDate(dateStr);
  }

  public String getCaptureDateText() {
    return formatDate((Date)this.values[PROP_CAPTURE_DATE]);
  }

  /**
   * Parses text in the default locale's long date and time style (1 is DateFormat.LONG); text that
   * does not parse gives new Date(0) rather than an error.
   */
  public static Date parseDate(String dateStr) {
    DateFormat df = DateFormat.getDateTimeInstance(1, 1);
    try {
      return df.parse(dateStr);
    } catch (ParseException e) {
      return new Date(0L);
    } 
  }

  /**
   * Uses the same long date and time style as parseDate.
   */
  public static String formatDate(Date date) {
    return DateFormat.getDateTimeInstance(1, 1).format(date);
  }

  /**
   * Reverse lookup from display name to key, searching barcode rows before RFID rows and taking
   * the first match; null when nothing matches, as for prefixed headers such as "[RFID] Tag Type".
   */
  public static String keyForDisplayName(String dn) {
    String key = null;

    for (int i = 0; i < BARCODE_PROPS.length; i++) {
      if (dn.equals(BARCODE_PROPS[i][1])) {
        key = BARCODE_PROPS[i][0];
        break;
      } 
    } 
    if (key != null) return key;

    for (int i = 0; i < RFID_PROPS.length; i++) {
      if (dn.equals(RFID_PROPS[i][1])) {
        key = RFID_PROPS[i][0];
        break;
      } 
    } 
    return key;
  }

  /**
   * Builds the key table once. Barcode rows get their own index, with kind 0 below 9, kind 1 from
   * 9 on, and kind 3 for the two job fields. RFID rows get index row + 9, with kind 2, or kind 4
   * from row 10. It then caches three slot indexes and checks that RefDecode sits at 13, the
   * position parseRfidRecord and the PROP_ constants assume; on a mismatch it logs an error and
   * carries on.
   */
  public static void initPropertyTables() {
    if (propertyIndex != null) {
      return;
    }
    propertyIndex = new Hashtable<Object, Object>(); int i;
    for (i = 0; i < BARCODE_PROPS.length; i++) {
      Object[] v = new Object[2];
      v[0] = new Integer(i);
      v[1] = new Integer((i >= RFID_PROP_BASE) ? 1 : 0);
      if (BARCODE_PROPS[i][0].equals("JobId") || BARCODE_PROPS[i][0].equals("PagesCompleted")) {
        v[1] = new Integer(3);
      }
      propertyIndex.put(BARCODE_PROPS[i][0], v);
    } 
    for (i = 0; i < RFID_PROPS.length; i++) {
      Object[] v = new Object[2];
      v[0] = new Integer(i + RFID_PROP_BASE);
      v[1] = new Integer(2);
      if (i >= 10) {
        v[1] = new Integer(4);
      }
      propertyIndex.put(RFID_PROPS[i][0], v);
    } 
    symbologyIndex = indexOfProperty("SymbologyAndAddendum");
    gradeIndex = indexOfProperty("OverallSymbolGradeAvg");
    gapIndex = indexOfProperty("PDF417GapFailure");
    if (indexOfProperty("RefDecode") != 13) {
      String tx = "Error: Barcode property indexes are skewed.";
      OdvPrintersFrame.writeError(tx, 0);
      System.out.println(tx);
    } 
  }

  /**
   * Global index for a key, either a barcode slot or RFID row + 9; unknown keys give -1.
   * initPropertyTables must have run first.
   */
  public static int indexOfProperty(String pname) {
    Object[] a = (Object[])propertyIndex.get(pname);
    if (a == null)
      return -1; 
    Integer tmp = (Integer)a[0];
    if (tmp == null) {
      return -1;
    }
    return tmp.intValue();
  }

  /**
   * Kind for a key; unknown keys give 0, the kind of the common fields, so isPropertyApplicable
   * accepts them on every report.
   */
  public static int getPropertyKind(String pname) {
    Integer kind = null;
    Object[] a = (Object[])propertyIndex.get(pname);
    if (a != null)
    {
      kind = (Integer)a[1];
    }
    if (kind == null) {
      return 0;
    }
    return kind.intValue();
  }

  /**
   * RFID row for an RFID key, for example RfidSequenceNumber (global 11) gives 2. Unknown keys
   * stay -1, and barcode keys below 9 give negative values.
   */
  public static int rfidIndexOf(String pname) {
    int rfidIdx = indexOfProperty(pname);
    if (rfidIdx >= 0) {
      rfidIdx -= RFID_PROP_BASE;
    }
    return rfidIdx;
  }

  /**
   * Barcode detail keys (kind 1) are refused on RFID and label reports, and RFID keys (kinds 2 and
   * 4) on barcode and label reports. Job fields (kind 3) are refused on everything but extended
   * labels, and kind 4 also whenever showRfid is false. Common keys (kind 0), unknown ones
   * included, always apply, and null or empty keys never do.
   */
  public boolean isPropertyApplicable(String prop, boolean showRfid) {
    if (prop == null || prop.length() == 0) {
      return false;
    }
    int type = getPropertyKind(prop);
    if ((type == 1 && isRfidReport()) || (type == 2 && isBarcodeReport()) || (type == 4 && isBarcodeReport()) || (type == 1 && isLabelReport()) || (type == 2 && isLabelReport()) || (type == 4 && isLabelReport()) || (type == 3 && 
      !isExtendedLabel()) || (type == 4 && !showRfid)) {
      return false;
    }
    return true;
  }

  /**
   * Non-static inner class, so creating one needs an enclosing BarcodeReport instance; detail is
   * its only added state.
   */
  class ReportException
    extends Exception
  {
    String detail;
  }
}

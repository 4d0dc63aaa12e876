package com.dalvivik.pma.bvfy;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.BinaryAscii;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * The <code>Barcode</code> class represents a single barcode record that arrived in the barcode verification stream from a printer.
 *
 */
public class Barcode {

   public static final String rawDataVersion = "1.0";
   /* Byte value marking a missing character in the report. */
   public static final int MISSING_CHAR = 5;
   public static final int REPORT_TYPE = 5;
   public static final int IS_2D = 8;
   public static final int IS_MATRIX = 4;
   private static BinaryAscii baReader = new BinaryAscii();
   private int middlePosition;
   /* Positions in an RFID chain. */
   public static final int START_OF_CHAIN = 0;
   public static final int MIDDLE_OF_CHAIN = 1;
   public static final int END_OF_CHAIN = 2;
   public static final int COMPLETE_CHAIN = 3;
   private static final int STD_LABEL = 0;
   private static final int BARCODE = 1;
   private static final int STD_RFID = 2;
   private static final int ADV_LABEL = 3;
   private static final int EXT_RFID = 4;
   // 0 = not a matrix, 1 = 2D matrix, 2 = 2D stacked.
   private static int isMatrix = 0;
   private static boolean disregard_quiet_zone_failures = false;
   private static boolean disregard_constrast_failures = false;

   /**
    * Creates a new Barcode object, parsing the given raw data as a barcode report.
    * @param rawBytes Raw bytes reported from hardware.
    * @param date Date which to apply as the capture date/time.
    * @param format Format type of the given data.
    * @param count Count value of the correlating print job.
    * @param printerName Display name of the correlating device.
    * @param printerAddress IP address or name of the correlating printer.
    * @param rfidTagName Tag type name used for extended RFID reports.
    */
   public Barcode(byte[] rawBytes, Date date, int format, String count, String printerName, String printerAddress, String rfidTagName) {
      createTagMap();
      properties[FORMAT] = new Integer(format);
      properties[COUNT] = count;
      properties[DATE] = date;
      properties[PRINTER_NAME] = printerName;
      properties[PRINTER_ADDRESS] = printerAddress;
      properties[DECODED_DATA] = "";        // set to blank, will update as needed
      //parse the data
      raw = rawBytes;
      rawLength = 0;
      rawIndex = 0;
      // The report ends at the first NUL byte, so rawLength counts only the bytes before it; a
      // buffer with no NUL keeps its full length.
      while ((rawIndex < raw.length) && (raw[rawIndex] != 0x00)) {
         rawLength++;
         rawIndex++;
      }

      //check for RFID or Label data
      rawIndex = 0;
      if (format == LABEL) {
         parseLabel();
         return;
      } else if (format == ADVANCED_LABEL) {
         parseAdvancedLabel();
         return;
      } else if (format == RFID_STD) {
         parseRfid();
         return;
      } else if (format == RFID_EXTENDED) {
         parseExtendedRfid(rfidTagName);
         return;
      }
      // Fewer than 7 bytes cannot hold the 4-digit failure code plus the 3-byte deviation at index
      // 4.
      if (rawLength < 7) {
         // The only way the error code would be this short is an internal error.
         updateFailureParameters(INTERNAL_ERROR);
         return;
      }
      // The failure code is the first four characters read as hex, with letters A-F taking ASCII
      // value minus 7; for example "0A10" gives 0x0A10.
      int failure = readFailureCode(raw, 0);
      updateFailureParameters(failure);

      properties[DEVIATION] = new Integer(readDeviation(raw, 4));

      // Determine the reported format
      properties[SYMBOLOGY] = new Integer(0);
      properties[FORMAT] = new Integer(BARCODE_SHORT);
      isMatrix = 0;
      // The first character is read as a digit whose bit 4 marks a matrix and bit 8 marks a 2D
      // report; for example '9' has both bits set.
      if ((Character.getNumericValue(raw[0]) & IS_MATRIX) != 0) {
         isMatrix = 1;
      }
      if ((Character.getNumericValue(raw[0]) & IS_2D) != 0) {   // is 2D
         // The fifth character selects the 2D report type: 1 short, 2 validation, 3 long.
         switch (raw[4] - '0') {
         case 1:
            // 2D Short Report Format
            if (isMatrix == 1) {
               properties[FORMAT] = new Integer(BARCODE_SHORT_2DM);
               properties[tagToIndex("HorzGrowth")] = new Integer(readDeviation(raw, 7));
               properties[tagToIndex("VertGrowth")] = new Integer(readDeviation(raw, 10));
            } else {
               properties[FORMAT] = new Integer(BARCODE_SHORT);
            }
            break;
         case 2:
            // 2D Validation Report Format
            if (isMatrix == 1) {
               properties[FORMAT] = new Integer(BARCODE_VALIDATION_2DM);
               properties[tagToIndex("HorzGrowth")] = new Integer(readDeviation(raw, 7));
               properties[tagToIndex("VertGrowth")] = new Integer(readDeviation(raw, 10));
            } else { //is stacked
               properties[FORMAT] = new Integer(BARCODE_VALIDATION_2DS);
            }
            break;
         case 3:
            // 2D Long Report Format
            if (isMatrix == 1) {
               properties[FORMAT] = new Integer(BARCODE_LONG_2DM);
               parseLongFormat2DM();
            } else { //is stacked
               properties[FORMAT] = new Integer(BARCODE_LONG_2DS);
               parseLongFormat2DS();
               // isMatrix is set to 2 only after parsing, so the stacked long parser never sees it
               // as matrix.
               isMatrix = 2;
            }
            break;
         default:
            break;
         }
         int symb = get2Dsymbology(raw);
         // Symbology is stored times 100 so that getBarcodeSymbologyName can divide it back;
         // values from 1 to 100 are taken as valid.
         if ((symb > 0) && (symb <= 100)) {
            properties[SYMBOLOGY] = new Integer(symb * 100);
            properties[DECODED_DATA] = readDecodedData(raw);
            // The 2D grade is graded again here using the matrix or stacked type, replacing the
            // grade set above.
            updateFailureParameters(failure, isMatrix);
         }
         properties[SYMBOLOGY_NAME] = getBarcodeSymbologyName();
      } else { //probably 1d barcode
         // A 1D report needs more than 8 bytes to hold the data length at bytes 7-8 and at least
         // one byte after it.
         if (rawLength > 8) {
            // Note: Our data string always starts at byte[7].
            rawIndex = 7;
            // The decimal data length uses two characters and moves rawIndex to 9.
            int datalen = scanRawInt(2, 10);
            // A data length above 256 or a NUL where the format marker belongs leaves the report
            // with only its failure fields.
            if ((datalen > 256) || (raw[rawIndex] == (byte) 0x00)) {
               return;
            }

            // Determine the data format, either validation or long.
            if ((raw[rawIndex] == (byte) 0x04)
                  || (raw[rawIndex] == (byte) 0x0D)
                  || (raw[rawIndex] == (byte) 0x20)) {
               // Long format.
               rawIndex++;
               properties[FORMAT] = new Integer(BARCODE_LONG);
               parseLongFormat();
            } else {                // validation format.
               properties[FORMAT] = new Integer(BARCODE_VALIDATION);

               // Get the symbology code.
               int symb = scanRawInt(2, 10);
               if (symb <= 100) {
                  properties[SYMBOLOGY] = new Integer(symb * 100);
               } else {
                  // A symbology above 100 is stored as 0, which parseBarcodeData turns into "?".
                  properties[SYMBOLOGY] = new Integer(0);
               }
            }
            int rawdatalen = 0;
            // The encoded data runs from rawIndex up to the first line feed or the end of the
            // buffer.
            for (int i = rawIndex; i < raw.length; i++) {
               if (raw[i] == (byte) 0x0a) {
                  break;
               }
               rawdatalen++;
            }

            // Decode the raw data to get the data in ascii.
            // An array index exception can occur when bogus data arrives.
            updateFailureParameters(failure);
            // Data is decoded unless this is a long report graded "U"; every non-long report gets
            // grade "U", so it is always decoded.
            if ((!properties[LETTER_GRADE].equals("U")) || (getIntProperty(0) != BARCODE_LONG && getIntProperty(0) != BARCODE_LONG_2DM && getIntProperty(0) != BARCODE_LONG_2DS)) {
               byte[] undecodedData = new byte[rawdatalen];
               try {
                  System.arraycopy(raw, rawIndex, undecodedData, 0, rawdatalen);
                  // Stored symbology is divided by 100 to get back the raw code the converter
                  // switches on.
                  properties[DECODED_DATA] = parseBarcodeData(undecodedData, datalen, getIntProperty(SYMBOLOGY) / 100);
               } catch (ArrayIndexOutOfBoundsException ex) {
                  // Keep the blank decoded data.
               }
            }
            properties[SYMBOLOGY_NAME] = getBarcodeSymbologyName();
         }
      }
   }

   /**
    * Creates a new Barcode object, parsing the given raw data as a barcode report.
    * @param rawstring Raw data reported from hardware.
    * @param timestampstring Date which to apply as the capture date/time.
    * @param format Format type of the given data.
    * @param count Count value of the correlating print job.
    * @param printerName Display name of the correlating device.
    * @param printerAddress IP address or name of the correlating printer.
    */
   public Barcode(String rawstring, String timestampstring, int format, String count, String printerName, String printerAddress) {
      // If the timestamp cannot be parsed the date becomes the epoch (Date(0)); the RFID tag name
      // is null.
      this(rawstring.getBytes(), getDateFromTimestampString(timestampstring), format, count, printerName, printerAddress, null);
   }

   /**
    * Parses the 2D Long Report Format for Matrix Symbols.
    */
   void parseLongFormat2DM() {
      // The matrix long fields begin at byte 14, after the growth values at bytes 7 and 10.
      int j = 14;

      // Stop parsing if the report is shorter than expected.
      try {
         properties[tagToIndex("HorzGrowth")]
               = new Integer(readDeviation(raw, 7)); //Horizontal Print Growth Percentage
         properties[tagToIndex("VertGrowth")]
               = new Integer(readDeviation(raw, 10)); //Vertical Print Growth Percentage

         properties[tagToIndex("RefDecode")] = digit1(raw[j++]);             //  1 digit
         properties[tagToIndex("ModulationAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("SymbolContrastAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("FixedPatternDamage")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("AxidNonUniformity")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("GridNonUniformity")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("UnusedErrorCorrection")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("RWhiteAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("RBlackAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("QuietZone")] = digit1(raw[j++]);             //  1 digit
         properties[tagToIndex("AbsoluteXDimension")] = digit3(raw[j++], raw[j++],
               raw[j++]); //  3 digit
         properties[tagToIndex("OverallSymbolGradeAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("SymbologyAndAddendum")] = digit4(raw[j++], raw[j++],
               raw[j++], raw[j++]);   //  4 digit
         properties[tagToIndex("Aperture")] = digit4(raw[j++], raw[j++],
               raw[j++], raw[j++]);   //  4 digit
         properties[tagToIndex("Checksum")] = digit3(raw[j++], raw[j++],
               raw[j++]); //  3 digit

         // Six bytes after the checksum are skipped to reach the data that follows.
         rawIndex = j + 6;
      } catch (ArrayIndexOutOfBoundsException aioobe) {
         // Do nothing as we want to keep as much data as possible.
      }
   }

   /**
    * Parses the 2D Long Report Format for Stacked Symbols.
    */
   void parseLongFormat2DS() {
      int j = 14;

      // Stop parsing if the report is shorter than expected.
      try {
         properties[tagToIndex("HorzGrowth")]
               = new Integer(readDeviation(raw, 7)); //Horizontal Print Growth Percentage
         properties[tagToIndex("VertGrowth")]
               = new Integer(readDeviation(raw, 10)); //Vertical Print Growth Percentage

         properties[tagToIndex("RefDecode")] = digit1(raw[j++]);             //  1 digit
         properties[tagToIndex("DecodeabilityAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("ModulationAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("DefectsAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("EdgeContrastAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("RminRmaxAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("SymbolContrastAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("PCSAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("UnusedErrorCorrection")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("CodewordYield")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("CodewordQuality")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("RWhiteAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("RBlackAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("RatioAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         // The three-byte form of digit2 reads a signed deviation such as "-12" as -12.
         properties[tagToIndex("BarDeviationAvg")] = digit2(raw[j++], raw[j++],
               raw[j++]); //  3 digit dev
         properties[tagToIndex("MinimumBarDevAvg")] = digit2(raw[j++], raw[j++],
               raw[j++]); //  3 digit dev
         properties[tagToIndex("MaximumBarDevAvg")] = digit2(raw[j++], raw[j++],
               raw[j++]); //  3 digit dev
         properties[tagToIndex("QuietZone")] = digit1(raw[j++]);             //  1 digit
         properties[tagToIndex("PercentDecodeAverage")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("AbsoluteXDimension")] = digit3(raw[j++], raw[j++],
               raw[j++]); //  3 digit
         properties[tagToIndex("OverallSymbolGradeAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("SymbologyAndAddendum")] = digit4(raw[j++], raw[j++],
               raw[j++], raw[j++]);   //  4 digit
         properties[tagToIndex("GoodScansOnCode")] = digit3(raw[j++], raw[j++],
               raw[j++]); //  3 digit
         properties[tagToIndex("TotalScansOnCode")] = digit3(raw[j++], raw[j++],
               raw[j++]); //  3 digit
         properties[tagToIndex("GoodQuietZones")] = digit3(raw[j++], raw[j++],
               raw[j++]); //  3 digit
         properties[tagToIndex("LeadQzInXs")] = digit2(raw[j++], raw[j++]); // 2 digit
         properties[tagToIndex("TrailQzInXs")] = digit2(raw[j++], raw[j++]); // 2 digit

         // rawIndex is set before Aperture and Checksum are read; a report that stops here still
         // leaves a valid position.
         rawIndex = j + 6;

         properties[tagToIndex("Aperture")] = digit4(raw[j++], raw[j++],
               raw[j++], raw[j++]);   //  4 digit
         properties[tagToIndex("Checksum")] = digit3(raw[j++], raw[j++],
               raw[j++]); //  3 digit
      } catch (ArrayIndexOutOfBoundsException aioobe) {
         // Do nothing as we want to keep as much data as possible.
      }
   }

   /**
    * Parses the long report format.
    */
   void parseLongFormat() {
      // Variable i is not read anywhere in this method.
      int i = 13;
      // The fields start just after the long-format marker byte, which the caller has already
      // skipped.
      int j = rawIndex;

      // Stop parsing if the report is shorter than expected.
      try {
         properties[tagToIndex("RefDecode")] = digit1(raw[j++]);             //  1 digit
         properties[tagToIndex("DecodeabilityAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("ModulationAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("DefectsAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("EdgeContrastAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("RminRmaxAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("SymbolContrastAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("PCSAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("RWhiteAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("RBlackAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("RatioAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("BarDeviationAvg")] = digit2(raw[j++], raw[j++],
               raw[j++]); //  3 digit dev
         properties[tagToIndex("MinimumBarDevAvg")] = digit2(raw[j++], raw[j++],
               raw[j++]); //  3 digit dev
         properties[tagToIndex("MaximumBarDevAvg")] = digit2(raw[j++], raw[j++],
               raw[j++]); //  3 digit dev
         properties[tagToIndex("QuietZone")] = digit1(raw[j++]);             //  1 digit
         properties[tagToIndex("PercentDecodeAverage")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("AbsoluteXDimension")] = digit3(raw[j++], raw[j++],
               raw[j++]); //  3 digit
         properties[tagToIndex("OverallSymbolGradeAvg")] = digit2(raw[j++], raw[j++]);        //  2 digit

         properties[tagToIndex("Direction")] = digit1(raw[j++]);             //  1 digit

         properties[tagToIndex("Checksum")] = digit3(raw[j++], raw[j++],
               raw[j++]); //  3 digit
         // SelfCheck is kept as eight raw characters without conversion.
         properties[tagToIndex("SelfCheck")] = new String(raw, j, 8);        //  8 alpha
         j += 8;

         properties[tagToIndex("SymbologyAndAddendum")] = digit4(raw[j++], raw[j++],
               raw[j++], raw[j++]);   //  4 digit
         properties[tagToIndex("HorizontalPosition")] = digit4(raw[j++], raw[j++],
               raw[j++], raw[j++]);   //  4 digit
         properties[tagToIndex("VerticalPosition")] = digit4(raw[j++], raw[j++],
               raw[j++], raw[j++]);   //  4 digit

         properties[tagToIndex("GoodScansOnCode")] = digit3(raw[j++], raw[j++],
               raw[j++]); //  3 digit
         properties[tagToIndex("TotalScansOnCode")] = digit3(raw[j++], raw[j++],
               raw[j++]); //  3 digit
         properties[tagToIndex("GoodQuietZones")] = digit3(raw[j++], raw[j++],
               raw[j++]); //  3 digit
         properties[tagToIndex("LeadQzInXs")] = digit2(raw[j++], raw[j++]); // 2 digit
         properties[tagToIndex("TrailQzInXs")] = digit2(raw[j++], raw[j++]); // 2 digit

         properties[tagToIndex("SyncState")] = digit1(raw[j++]);             //  1 digit
         properties[tagToIndex("XUnitsTimes10")] = digit2(raw[j++], raw[j++]);        //  2 digit
         properties[tagToIndex("PercentGoodGlobalThresholds")] = digit2(raw[j++], raw[j++]);        //  2 digit

         properties[tagToIndex("Aperture")] = digit4(raw[j++], raw[j++],
               raw[j++], raw[j++]); // 4 digit

         // The two bytes after Aperture are skipped to reach the encoded data.
         rawIndex = j + 2;
      } catch (ArrayIndexOutOfBoundsException aioobe) {
         // Do nothing as we want to keep as much data as possible.
      }
   }

   /**
    * If first char is 'P' or '1' returns true, otherwise false. A missing character returns "?".
    */
   Object digit1(byte b1) {
      // MISSING_CHAR (5) marks a character the printer could not report, so the value is shown as
      // "?".
      if (b1 == MISSING_CHAR) {
         return "?";
      }

      if (b1 == 'P' || b1 == '1') {
         return Boolean.TRUE;
      } else {
         return Boolean.FALSE;
      }

   }

   /**
    * Convert a set of digits that could have a negative in the first digit as well as a value of
    * '9A'. This will convert '9A' to 100.
    */
   Object digit2(byte b1, byte b2, byte b3) {

      // Check for a missing character
      if (b1 == MISSING_CHAR || b2 == MISSING_CHAR || b3 == MISSING_CHAR) {
         return "?";
      }

      int val = 0;

      // The '9A' combination.
      if ((b2 == '9') && (b3 == 'A')) {
         val = 100;
      } else {
         // Each digit keeps only its low nibble; for example "47" gives 4*10+7 = 47.
         val = ((b2 & 0x0f) * 10) + (b3 & 0x0f);
      }

      if (b1 == '-') {
         val = -val;
      }

      return new Integer(val);
   }

   /**
    * Check for '9A' and convert to 100.
    */
   Object digit2(byte b1, byte b2) {

      // Check for a missing character
      if (b1 == MISSING_CHAR || b2 == MISSING_CHAR) {
         return "?";
      }

      int val = 0;

      // The '9A' combination.
      if ((b1 == '9') && (b2 == 'A')) {
         val = 100;
      } else {
         // "9A" stands for 100 because the field has only two characters; for example "85" gives
         // 85.
         val = ((b1 & 0x0f) * 10) + (b2 & 0x0f);
      }

      return new Integer(val);
   }

   /**
    * Convert set of digits and return an Integer.
    */
   Object digit3(byte b1, byte b2, byte b3) {

      // Check for a missing character
      if (b1 == MISSING_CHAR || b2 == MISSING_CHAR || b3 == MISSING_CHAR) {
         return "?";
      }

      // The digits are weighted by place; for example "123" gives 100+20+3 = 123.
      int val = (b1 & 0x0f) * 100;
      val += (b2 & 0x0f) * 10;
      val += (b3 & 0x0f);

      return new Integer(val);
   }

   /**
    * Convert set of digits and return an Integer.
    */
   Object digit4(byte b1, byte b2, byte b3, byte b4) {

      // Check for a missing character
      if (b1 == MISSING_CHAR || b2 == MISSING_CHAR || b3 == MISSING_CHAR || b4 == MISSING_CHAR) {
         return "?";
      }

      // For example "0250" gives 0+200+50+0 = 250.
      int val = (b1 & 0x0f) * 1000;
      val += (b2 & 0x0f) * 100;
      val += (b3 & 0x0f) * 10;
      val += (b4 & 0x0f);

      return new Integer(val);
   }

   /**
    * Parses a failure message for a Label.
    */
   void parseLabel() {
      // Get the Label failure code.
      properties[FAILURE_CODE] = new Integer(scanRawInt(2, 16));

      // Next two bytes will contain the label content.
      properties[DECODED_DATA] = Integer.toString(scanRawInt(2, 10));

      // Passing true adds the disregard notes to the message; this also sets the static disregard
      // switches.
      properties[FAILURE_MESSAGE] = getLabelFailureText(getIntProperty(FAILURE_CODE), true);
   }

   /**
    * Parses a failure message String for an Advanced Label.
    */
   void parseAdvancedLabel() {
      // Skip the first two bytes.
      scanRawInt(2, 16);


      // Get the Label failure code.
      properties[FAILURE_CODE] = new Integer(scanRawInt(2, 16));

      // Next two bytes will contain the label content.
      properties[DECODED_DATA] = Integer.toString(scanRawInt(2, 10));

      // Next four bytes will contain the job id.
      properties[JOB_ID] = Integer.toString(scanRawInt(4, 16));

      // Next four bytes will contain the pages completed.
      properties[PAGES_COMPLETED] = Integer.toString(scanRawInt(4, 10));

      properties[FAILURE_MESSAGE] = getLabelFailureText(getIntProperty(FAILURE_CODE), true);
   }

   /**
    * Parses value of the Label failure code text. Meant for use outside of the Barcode class.
    * @param buf byte[] containing the report string.
    * @return Association Label failure code.
    */
   static int readLabelFailureCode(byte[] buf, int index) {
      int val = 0;
      try {
         // Only two characters are read, so the result ranges from 0 to 255; non-hex text gives 0.
         String failString = new String(buf, index, 2);
         val = Integer.parseInt(failString, 16);
      } catch (NumberFormatException nfe) {
         val = 0;
      }
      return val;
   }

   /**
    * Parses an RFID Report.
    */
   void parseRfid() {
      // The RFID fields sit at fixed offsets, and each scanRawInt call moves rawIndex past its
      // field in the order of the RFID_*_INDEX table.
      rawIndex = RFID_TELEM_VERSION_INDEX;

      // Get telemetry version.
      int version = scanRawInt(RFID_TELEM_VERSION_LENGTH, 16);
      // Only telemetry version 1 is parsed; any other version, including an unreadable one, is
      // reported as a version failure.
      if (version != 1) {
         // Unsupported telemetry version.
         properties[FAILURE_CODE] = new Integer(RFID_TELEM_VERSION);
         properties[FAILURE_MESSAGE] = "Telemetry Version";
         return;
      }

      // Sequence Number
      rfidProperties[tagToRfidProperties("RfidSequenceNumber")] = new Integer(scanRawInt(RFID_SEQUENCE_LENGTH, 16));

      // Get Pass/Fail and other states.
      int result = scanRawInt(RFID_RESULT_LENGTH, 16);
      properties[FAILURE_CODE] = new Integer(result);
      properties[FAILURE_MESSAGE] = getRfidFailureText(getIntProperty(FAILURE_CODE));

      // Retry Number.
      rfidProperties[tagToRfidProperties("RfidRetryNumber")] = new Integer(scanRawInt(RFID_RETRY_LENGTH, 16));

      // Error Count.
      rfidProperties[tagToRfidProperties("RfidErrorCount")] = new Integer(scanRawInt(RFID_ERRORCOUNT_LENGTH, 16));

      // Tag Type.
      rfidProperties[tagToRfidProperties("RfidTagType")] = new Integer(scanRawInt(RFID_TYPE_LENGTH, 16));

      // Failed Tag Count.
      rfidProperties[tagToRfidProperties("RfidFailedTagCount")] = new Integer(scanRawInt(RFID_FAILED_TAG_COUNT_LENGTH, 16));

      // Tag Write Count.
      rfidProperties[tagToRfidProperties("RfidTagWriteCnt")] = new Integer(scanRawInt(RFID_TOTAL_TAG_COUNT_LENGTH, 16));

      // Data Length.
      int datalen = scanRawInt(RFID_DATALEN_LENGTH, 16);
      rfidProperties[tagToRfidProperties("RfidDataLength")] = new Integer(datalen);

      // RFID Raw Data.
      try {
         rfidProperties[tagToRfidProperties("RfidRawData")] = (new String(raw, rawIndex, datalen * 2));
      } catch (IndexOutOfBoundsException ex) {
         rfidProperties[tagToRfidProperties("RfidRawData")] = "";
      }

      rfidProperties[tagToRfidProperties("RfidTagFailure")] = ((result & RFID_TAG_ERROR) > 0) ? Boolean.TRUE : Boolean.FALSE;

      rfidProperties[tagToRfidProperties("RfidPrechecked")] = ((result & RFID_PRECHECKED) > 0) ? Boolean.TRUE : Boolean.FALSE;

      // For viewer and database.
      properties[DECODED_DATA] = rfidProperties[tagToRfidProperties("RfidRawData")];
   }

   /**
    * Parses an Extended RFID Report.
    */
   void parseExtendedRfid(String rfidTagName) {
      rawIndex = EPC_TELEM_VERSION_INDEX;

      // Get telemetry version.
      int version = scanRawInt(EPC_TELEM_VERSION_LENGTH, 16);
      // Extended reports need telemetry version 2 or higher.
      if (version < 2) {
         // Unsupported telemetry version.
         properties[FAILURE_CODE] = new Integer(RFID_TELEM_VERSION);
         properties[FAILURE_MESSAGE] = "Telemetry Version";
         return;
      }

      // Sequence Number
      rfidProperties[tagToRfidProperties("RfidSequenceNumber")] = new Integer(scanRawInt(EPC_SEQUENCE_LENGTH, 16));

      // Get Pass/Fail and other states.
      int result = scanRawInt(EPC_RESULT_LENGTH, 16);
      properties[FAILURE_CODE] = new Integer(result);
      properties[FAILURE_MESSAGE] = getRfidFailureText(getIntProperty(FAILURE_CODE));

      int opType = scanRawInt(EPC_OP_TYPE_LENGTH, 16);
      rfidProperties[tagToRfidProperties("RfidOpType")] = getOpTypeText(opType);

      // Retry Number.
      rfidProperties[tagToRfidProperties("RfidRetryNumber")] = new Integer(scanRawInt(EPC_RETRY_LENGTH, 16));

      // Error Count.
      rfidProperties[tagToRfidProperties("RfidErrorCount")] = new Integer(scanRawInt(EPC_ERRORCOUNT_LENGTH, 16));

      // Tag Type - will put name instead of type number.
      scanRawInt(EPC_TAG_TYPE_LENGTH, 16);
      if (rfidTagName != null) {
         rfidProperties[tagToRfidProperties("RfidTagType")] = rfidTagName;
      } else {
         rfidProperties[tagToRfidProperties("RfidTagType")] = "Unknown Type";
      }

      // Failed Tag Count.
      rfidProperties[tagToRfidProperties("RfidFailedTagCount")] = new Integer(scanRawInt(EPC_FAILED_TAG_COUNT_LENGTH, 16));

      // Tag Write Count.
      rfidProperties[tagToRfidProperties("RfidTagWriteCnt")] = new Integer(scanRawInt(EPC_TOTAL_TAG_COUNT_LENGTH, 16));

      // Field Type.
      rfidProperties[tagToRfidProperties("RfidFieldType")] = scanRawStr(EPC_FIELD_TYPE_LENGTH);

      // Position In Chain.
      rfidProperties[tagToRfidProperties("RfidPosInChain")] = scanRawStr(EPC_POS_IN_CHAIN_LENGTH);

      // Total Data Length.
      int totalLen = scanRawInt(EPC_TOTAL_LENGTH, 16);
      rfidProperties[tagToRfidProperties("RfidTotalLength")] = new Integer(totalLen);

      // Data Length.
      int datalen = scanRawInt(EPC_LENGTH_IN_MSG_LENGTH, 16);
      rfidProperties[tagToRfidProperties("RfidDataLength")] = new Integer(datalen);

      // Raw Data.
      if ((opType == 0) && ((String) properties[FAILURE_MESSAGE]).equals("Tag Failure")) {
         rfidProperties[tagToRfidProperties("RfidRawData")] = ("");
      } else {
         // The larger of the two lengths is used, doubled for two hex characters per byte.
         if (datalen < totalLen) {
            rfidProperties[tagToRfidProperties("RfidRawData")] = (new String(raw, rawIndex, totalLen * 2));
         } else {
            rfidProperties[tagToRfidProperties("RfidRawData")] = (new String(raw, rawIndex, datalen * 2));
         }
      }

      rfidProperties[tagToRfidProperties("RfidTagFailure")] = ((result & RFID_TAG_ERROR) > 0) ? Boolean.TRUE : Boolean.FALSE;

      rfidProperties[tagToRfidProperties("RfidPrechecked")] = ((result & RFID_PRECHECKED) > 0) ? Boolean.TRUE : Boolean.FALSE;

      // For viewer and database.
      properties[DECODED_DATA] = rfidProperties[tagToRfidProperties("RfidRawData")];
   }

   /**
    * Returns an index number for the chain position of buf.
    */
   public int getChainPosition(String chainNum) {
      // The codes are two-character strings: "00" middle, "01" end, "10" start; anything else is a
      // complete chain.
      int chainPosition = START_OF_CHAIN;

      if (chainNum.equals("00")) {
         chainPosition = MIDDLE_OF_CHAIN;
      } else if (chainNum.equals("01")) {
         chainPosition = END_OF_CHAIN;
      } else if (chainNum.equals("10")) {
         chainPosition = START_OF_CHAIN;
      } else {
         chainPosition = COMPLETE_CHAIN;
      }

      return (chainPosition);
   }

   /**
    * Determines what the letter grade should be based on the passed integer value.
    */
   String getGrade(int value) {
      // The grade starts at "F" before checking thresholds: 35 and up gives A, 25 B, 15 C, 5 D.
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
    * Updates the letter grade and failure message for a 2D Barcode.
    */
   void updateFailureParameters(int failure, int type) {

      // The failure argument is not read; the grade comes only from the overall symbol grade.
      String letterGrade = "U";
      int overallGrade = 0;

      switch (type) {
      case 1: //a 2d matrix symbology
         // The overall symbol grade is read for both matrix and stacked reports.
         overallGrade = getIntProperty(OVERALL_GRADE);
         break;

      case 2: //a 2d stacked symbology
         overallGrade = getIntProperty(OVERALL_GRADE);
         break;

      default:
         break;
      }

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

      properties[LETTER_GRADE] = letterGrade;
      properties[FAILURE_MESSAGE] = getFailure();

   }

   /**
    * Updates all failure code dependent properties. For long reports the letter grade is
    * taken from the overall symbol grade.
    */
   void updateFailureParameters(int failure) {

      // The 14 failure bits go into 14 consecutive Boolean properties starting at FIRST_FLAG,
      // lowest bit first.
      int firstFlag = FIRST_FLAG;

      properties[FAILURE_CODE] = new Integer(failure);

      // Gather all the error/failure status.
      for (int i = 0; i < 14; i++) {
         properties[firstFlag++] = ((failure & 1) == 1) ? Boolean.TRUE : Boolean.FALSE;
         failure >>= 1;        // Shift to the next bit.
      }

      // Check the disregard properties
      if ((firstFlag + 1) < properties.length) {
         properties[firstFlag++] = disregard_quiet_zone_failures ? Boolean.TRUE : Boolean.FALSE;
         properties[firstFlag] = disregard_constrast_failures ? Boolean.TRUE : Boolean.FALSE;
      }

      String letterGrade = "U";
      // Only long reports get a real letter grade; every other report stays "U".
      if ((getIntProperty(0) == BARCODE_LONG || getIntProperty(0) == BARCODE_LONG_2DM || getIntProperty(0) == BARCODE_LONG_2DS)) {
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
      properties[LETTER_GRADE] = letterGrade;
      properties[FAILURE_MESSAGE] = getFailure();

   }

   void parseRawError() {
   }

   /**
    * Convert raw string to be displayed as ASCII string.
    */
   String rawToString() {

      // Allow 4 bytes per byte.
      byte[] raw1 = new byte[rawLength * 4];
      int raw1Index = 0;
      String str;
      for (int i = 0; i < rawLength; i++) {

         // Check for printable ASCII.
         if ((raw[i] >= 0x20) && (raw[i] <= 0x7e)) {
            raw1[raw1Index++] = raw[i];
         } else {

            // Make the first digit of the byte invisible.
            str = Integer.toHexString(0x100 + raw[i]);
            raw1[raw1Index++] = (byte) '<';

            // We are only interested in the last two digits.
            raw1[raw1Index++] = (byte) str.charAt(1);
            raw1[raw1Index++] = (byte) str.charAt(2);
            raw1[raw1Index++] = (byte) '>';
         }
      }

      // Return the raw data as readable strings.
      return new String(raw1, 0, raw1Index);
   }

   /**
    * Parses a barcode's data from the hex representation of ascii. Data may be numeric or
    * alpha-numeric depending on symbology type.
    */
   static synchronized String parseBarcodeData(byte[] bytes, int decodeddatalen, int symbology) {
      String str = "";
      String appstr = "";

      // Reset static state variables.
      resetBarcodeDataConverter();

      int radix = 16;
      // UPC-E types use fixed decimal lengths; all other symbologies read two hex characters per
      // value.
      if (symbology == 0) {
         return ("?");
      } else if (symbology == 14) {// UPC E
         decodeddatalen = 8;
         radix = 10;
      } else if (symbology == 18) {// UPC E +2
         decodeddatalen = 10;
         radix = 10;
      } else if (symbology == 22) {// UPC E +5
         decodeddatalen = 13;
         radix = 10;
      }

      // Decode each byte and translate, taking Code 128 into account.
      for (int i = 0; i < decodeddatalen; i++) {
         String str1 = null;
         try {
            str1 = convertBarcodeData(Integer.parseInt(new String(bytes, i * 2, 2), radix), symbology);
         } catch (NumberFormatException nfe) {
            str1 = "?";
         } catch (StringIndexOutOfBoundsException sioobe) {
            str1 = "?";
         }
         // A null return means Code 128 Stop; the value before it was the checksum, so it is taken
         // off the result.
         if (str1 == null) {
            // The Stop character was detected. Remove this sequence's last data since it
            // was part of the checksum.

            str = str.substring(0, str.length() - appstr.length());
            str1 = "[Stop]";
         }

         appstr = str1;
         str = str + appstr;
      }

      return (str);
   }

   /**
    * Reset to the data convertion.
    */
   static void resetBarcodeDataConverter() {
      codeset = 0;
      codeshift = false;
   }

   /**
    * Exception thrown if the Code128 checksum fails
    */
   class Code128ChecksumException extends Exception {

      String text;
   }

   /**
    * Convert one byte of data to an ascii character.
    */
   static String convertBarcodeData(int val, int symbology) {
      String str = "";
      switch (symbology) {
      case I_2_OF_5:
         break;
      case CODE_128:
         // Start characters are handled here.
         switch (val) {
         case 103:   // Start A
            codeset = 0;
            codeshift = false;
            return "[Start A]";
         case 104:   // Start B
            codeset = 1;
            codeshift = false;
            return "[Start B]";
         case 105:   // Start C
            codeset = 2;
            codeshift = false;
            return "[Start C]";
         case 106:   // Stop
            return null; // This should be the end of successfully decoded data!
         default:
            // Code set A, or a shift out of code set B: values below 64 are ASCII val+32, and 64
            // and up are shown as "[Cnn]".
            if ((codeset == 0) || (codeshift && (codeset == 1))) {
               switch (val) {
               case 96:
                  str = "[F3]";
                  break;
               case 97:
                  str = "[F2]";
                  break;
               case 98:
                  str = "[Shift]";
                  break;
               case 99:
                  str = "[Code C]";
                  break;
               case 100:
                  str = "[Code B]";
                  break;
               case 101:
                  str = "[F4]";
                  break;
               case 102:
                  str = "[F1]";
                  break;
               default:
                  if (val < 64) {
                     str = (char) (val + 32) + ""; // Convert to ascii.
                  } else {
                     // The +100 and substring(1,3) give two zero-padded digits; for example 65
                     // gives "01".
                     str = "[C" + Integer.toString(val - 64 + 100).substring(1, 3) + "]";
                  }
                  break;
               }
            }
            if ((codeset == 1) || (codeshift && (codeset == 0))) {
               switch (val) {
               case 95:
                  str = "[DEL]";
                  break;
               case 96:
                  str = "[F3]";
                  break;
               case 97:
                  str = "[F2]";
                  break;
               case 98:
                  str = "[Shift]";
                  break;
               case 99:
                  str = "[Code C]";
                  break;
               case 100:
                  str = "[F4]";
                  break;
               case 101:
                  str = "[Code A]";
                  break;
               case 102:
                  str = "[F1]";
                  break;
               default:
                  str = (char) (val + 32) + "";
                  break; // Convert to ascii.
               }
            }
            if (codeset == 2) {
               switch (val) {
               case 100:
                  str = "[Code B]";
                  break;
               case 101:
                  str = "[Code A]";
                  break;
               case 102:
                  str = "[FNC 1]";
                  break;
               default:
                  // Code set C holds pairs of digits; for example 5 gives "05".
                  str = Integer.toString(val + 100).substring(1, 3); // Convert to digits.
                  break;
               }
            }
            // A shift affects only one value, so it is cleared before any new shift is noted.
            codeshift = false;  // Always cancel shifting.
            // Track shift and code set changes.
            if (str.equals("[Shift]")) {
               codeshift = true;
            }
            if (str.equals("[Code A]")) {
               codeset = 0;
            }
            if (str.equals("[Code B]")) {
               codeset = 1;
            }
            if (str.equals("[Code C]")) {
               codeset = 2;
            }
            return (str);
         }
      case CODE_3_OF_9:
      case CODE_93:
         // 0-9 map to digits and 10-35 to letters A-Z; for example 12 gives 'C'.
         if (val < 10) {
            return ((char) (val + 48)) + "";
         } else if (val < 36) {
            return ((char) (val - 10 + 65)) + "";
         } else {
            switch (val) {
            case 36:
               return ("-");
            case 37:
               return (".");
            case 38:
               return (" ");
            case 39:
               return ("$");
            case 40:
               return ("/");
            case 41:
               return ("+");
            case 42:
               return ("%");
            case 43:
               if (symbology == CODE_3_OF_9) {
                  return ("[ST]");
               } else {
                  return ("[S1]");
               }
            case 44:
               return ("[S2]");
            case 45:
               return ("[S3]");
            case 46:
               return ("[S4]");
            case 47:
               return ("[Start]");
            case 48:
               return ("[Stop]");
            default:
               break;
            }
         }
         break;

      case CODABAR:
         switch (val) {
         case 10:
            return ("-");
         case 11:
            return ("$");
         case 12:
            return (":");
         case 13:
            return ("/");
         case 14:
            return (".");
         case 15:
            return ("+");
         default:
            // 16 and up map to letters from 'A', so 16 gives 'A'; values below 10 map to digits.
            if (val >= 16) {
               return ((char) (val - 16 + 65)) + "";
            } else {
               return ((char) (val + 48)) + "";
            }
         }
      case UPC_A:
      case UPC_E:
      case EAN_8:
      case EAN_13:
      case UPC_A_2:
      case UPC_E_2:
      case EAN_8_2:
      case EAN_13_2:
      case UPC_A_5:
      case UPC_E_5:
      case EAN_8_5:
      case EAN_13_5:
         // Only the last decimal digit of the value is used.
         return ((char) (val % 10 + 48)) + "";
      // For now pass along the ASCII.
      case PDF417_LIMITED:
         return (char) (val) + "";
      default:
         return Integer.toHexString(val).toUpperCase();
      }
      // Two digits per value.
      return ((char) ((val / 10) + 48)) + ""
            + ((char) ((val % 10) + 48));
   }

   /**
    * Convert ascii to int.
    */
   static int scanRawInt(byte[] buf, int index, int len, int radix) {
      boolean neg = false;
      int origLen = len;
      int val = 0;

      try {

         // Be sure not to use the value if there is a missing character.
         for (int i = 0; i < len; i++) {
            if (buf[index + i] == MISSING_CHAR) {
               return INVALID_INT;
            }
         }

         // In case the report contains a leading '+' ignore it.
         if (buf[index] == '+') {
            index++;
            len--;
         }

         // A leading '-' makes the value negative.
         if (buf[index] == '-') {
            neg = true;
            index++;
            len--;
         }

         // In case the report contains zeros, ignore them.
         while ((buf[index] == '0') && (len > 1)) {
            index++;
            len--;
         }

         // Hard code the 9A --> 100 conversion.
         if ((radix == 10) && (buf[index] == '9') && (buf[index + 1] == 'A')) {
            val = 100;
            if (neg == true) {
               val = -val;
            }
         } else {
            val = Integer.parseInt(new String(buf, index, len), radix);
            if (neg == true) {
               val = -val;
            }
         }

         // Advance to past the last digit we just converted.
         index += origLen;

      } catch (ArrayIndexOutOfBoundsException aioobe) {
         // Return an invalid integer.
         val = INVALID_INT;
      } catch (NumberFormatException nfe) {
         // Return an invalid integer.
         val = INVALID_INT;
      } catch (StringIndexOutOfBoundsException sioobe) {
         // Return an invalid integer.
         val = INVALID_INT;
      }
      return val;
   }

   /**
    * Convert ascii to String.
    */
   static String scanRawString(byte[] buf, int index, int len) {
      String val = "";

      try {

         // Be sure not to use the value if there is a missing character.
         for (int i = 0; i < len; i++) {
            if (buf[index + i] == MISSING_CHAR) {
               return "";
            }
         }

         // In case the report contains a leading '+' ignore it.
         if (buf[index] == '+') {
            index++;
            len--;
         }

         // In case the report contains a leading '-' ignore it.
         if (buf[index] == '-') {
            index++;
            len--;
         }

         // In case the report contains zeros, ignore them.
         while ((buf[index] == '0') && (len > 1)) {
            index++;
            len--;
         }

         val = new String(buf, index, len);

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
    * Convert ascii to int and advance data pointer index.
    */
   int scanRawInt(int len, int radix) {

      int val = scanRawInt(raw, rawIndex, len, radix);
      // rawIndex always moves by len, even when the value is invalid, so later fields stay in
      // place.
      rawIndex += len;

      return val;
   }

   /**
    * Convert ascii to String and advance data pointer index.
    */
   String scanRawStr(int len) {

      String val = new String(raw, rawIndex, len);
      rawIndex += len;

      return val;
   }

   /**
    * Arbitrate between the given failure flags as to priority. If a failure is found to have
    * higher priority than another, it will mask the lower valued failure thus preventing it
    * from being displayed.
    * @param failureFlags the failure flags to analyze
    * @return int newly masked flags due to priorities
    */
   public static int arbitrateFailurePriority(int failureFlags) {
      // Keep only the barcode failure bits.
      failureFlags = failureFlags & MASK_2D_FLAG;

      if ((failureFlags & ENCODATION_FAILURE) != 0) {
         return ENCODATION_FAILURE;
      }

      if ((failureFlags & CHECKSUM_FAILURE) != 0) {
         return CHECKSUM_FAILURE;
      }

      if ((failureFlags & QUIET_ZONE_FAILURE) != 0) {
         return QUIET_ZONE_FAILURE;
      }

      if ((failureFlags & SYMBOL_CONTRAST_FAILURE) != 0) {
         return SYMBOL_CONTRAST_FAILURE;
      }

      if ((failureFlags & PERCENT_DECODE) != 0) {
         return PERCENT_DECODE;
      }

      if ((failureFlags & DEFECTS_FAILURE) != 0) {
         return DEFECTS_FAILURE;
      }

      if ((failureFlags & DECODEABILITY_FAILURE) != 0) {
         return DECODEABILITY_FAILURE;
      }

      if ((failureFlags & PDF_417_GAP_FAILURE) != 0) {
         return PDF_417_GAP_FAILURE;
      }

      if ((failureFlags & CALIBRATION_WARNING) != 0) {
         return CALIBRATION_WARNING;
      }

      if ((failureFlags & OVERALL_GRADE_FAILURE) != 0) {
         return OVERALL_GRADE_FAILURE;
      }

      if ((failureFlags & MODULATION_FAIL) != 0) {
         return MODULATION_FAIL;
      }

      if ((failureFlags & MIN_REFLECTANCE_FAIL) != 0) {
         return MIN_REFLECTANCE_FAIL;
      }

      if ((failureFlags & MIN_EDGE_CONTRAST_FAIL) != 0) {
         return MIN_EDGE_CONTRAST_FAIL;
      }

      // If no bit is set, this returns 0.
      return failureFlags;
   }

   /**
    * Returns text description of failure property for a barcode, RFID or label report.
    */
   public String getFailure() {
      if (getIntProperty(0) != LABEL && getIntProperty(0) != ADVANCED_LABEL) {
         if (getIntProperty(0) == RFID_STD || getIntProperty(0) == RFID_EXTENDED) {
            return getRfidFailureText(getIntProperty(FAILURE_CODE));
         } else {
            return getFailureText(getIntProperty(FAILURE_CODE));
         }
      } else {
         return getLabelFailureText(getIntProperty(FAILURE_CODE), false);
      }
   }
   // ** Label Failure Codes **

   /**
    * Returns whether the labelFailureCode is a failure report.
    * @param labelFailureCode the label failure code
    * @return true if failure otherwise false
    */
   static boolean isLabelFailure(int labelFailureCode) {
      return (labelFailureCode & LBL_FAILURE) != 0;
   }

   /**
    * Gets corresponding label failure text for the specified labelFailureCode.
    */
   public static String getLabelFailureText(int labelFailureCode, boolean withFlags) {
      String str = "Pass (Label)";

      if (isLabelFailure(labelFailureCode)) {
         str = "Fail (Label)";
      }

      // Both switches are only ever set to true here, never cleared, so they stay on for later
      // reports.
      if ((labelFailureCode & (LBL_DISREGARD_QZ_FAILURES | LBL_DISREGARD_CONTRAST_FAILURES)) == (LBL_DISREGARD_QZ_FAILURES | LBL_DISREGARD_CONTRAST_FAILURES)) {
         if (withFlags) {
            str = str + " : Quiet Zone and Symbol Contrast Disabled";
         }
         disregard_quiet_zone_failures = true;
         disregard_constrast_failures = true;
      } else if ((labelFailureCode & LBL_DISREGARD_QZ_FAILURES) == LBL_DISREGARD_QZ_FAILURES) {
         if (withFlags) {
            str = str + " : Quiet Zone Disabled";
         }
         disregard_quiet_zone_failures = true;
      } else if ((labelFailureCode & LBL_DISREGARD_CONTRAST_FAILURES) == LBL_DISREGARD_CONTRAST_FAILURES) {
         if (withFlags) {
            str = str + " : Symbol Contrast Disabled";
         }
         disregard_constrast_failures = true;
      }

      return str;
   }

   /**
    * Gets the text definition of the given number with in the rfidOpType data. Values are
    * defined as follows:  0 Read
    *                      otherwise Write
    * @param opType the operation type value.
    * @return String the text description.
    */
   public static String getOpTypeText(int opType) {
      String str = "Write";

      if (opType == 0) {
         str = "Read";
      }

      return str;
   }

   /**
    * Gets the report type text definition of the given format number.
    * @param formatType Format type of the report.
    * @return String Text description of given format type.
    */
   public static String getTypeText(int formatType) {
      String str = "";

      switch (formatType) {
      case LABEL:
         str = "Label";
         break;

      case BARCODE_SHORT_2DM:
      case BARCODE_SHORT:
         str = "Barcode Short";
         break;

      case BARCODE_VALIDATION:
         str = "Barcode Validation";
         break;

      case BARCODE_LONG:
         str = "Barcode Long";
         if (isMatrix == 1) {
            str = str + " (Ladder)";
         }
         break;

      case RFID_STD:
         str = "RFID Version 1";
         break;

      case RFID_EXTENDED:
         str = "RFID Version 2";
         break;

      case ADVANCED_LABEL:
         str = "Extended Label";
         break;

      case BARCODE_VALIDATION_2DM:
         str = "Barcode Validation (2D Matrix)";
         break;

      case BARCODE_LONG_2DM:
         str = "Barcode Long (2D Matrix)";
         break;

      case BARCODE_VALIDATION_2DS:
         str = "Barcode Validation (2D Stacked)";
         break;

      case BARCODE_LONG_2DS:
         str = "Barcode Long (2D Stacked)";
         break;

      default:
         str = "Unknown Format";
         break;
      }

      return str;
   }
   // **  RFID Error Codes **

   /**
    * Returns whether the rfidFailureCode is a failure report.
    * @param rfidFailureCode the RFID failure code
    * @return true if failure otherwise false
    */
   static boolean isRfidFailure(int rfidFailureCode) {
      // The failure test includes the telemetry version bit.
      return ((rfidFailureCode & (RFID_TELEM_VERSION | RFID_TAG_ERROR)) != 0);
   }

   /**
    * Arbitrate between the given failure flags as to priority. If a failure is found to have
    * higher priority than another, it will mask the lower valued failure thus preventing it
    * from being displayed.
    * @param failureFlags the failure flags to analyze
    * @return int newly masked flags due to priorities.
    */
   public static int arbitrateRfidFailurePriority(int failureFlags) {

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

      return failureFlags;
   }

   /**
    * Gets the rfid text definition of the given number. Values are
    * defined as follows:  0 Pass
    *                      1 Tag Failure
    *                      2 Pre-Check
    *                      4 Response
    *                      8 Reader Timeout
    *                     16 No Reader Response
    *                     32 Collision
    * @param rfidFailureCode Failure reported from hardware.
    * @return String Text description of given failure code.
    */
   public static String getRfidFailureText(int rfidFailureCode) {

      int arbitratedFailure = arbitrateRfidFailurePriority(rfidFailureCode);

      String str = "Unknown";
      // RFID_PASS_MASK keeps only the tag-error and telemetry-version bits, so the lower-priority
      // cases can never match and show as "Unknown".
      switch (arbitratedFailure & (RFID_PASS_MASK)) {
      case RFID_NO_ERROR:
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

      default:
         break;
      }

      return str;
   }

   /**
    * Gets the RFID failure number from the input buffer.
    */
   static int getRfidFailureNumber(byte[] buf) {
      int val = scanRawInt(buf, RFID_RESULT_INDEX, RFID_RESULT_LENGTH, 16);
      return val;
   }

   /**
    * Gets the extended RFID failure number from the input buffer.
    */
   static int getRfidExtendedFailureNumber(byte[] buf) {
      int val = scanRawInt(buf, EPC_RESULT_INDEX, EPC_RESULT_LENGTH, 16);
      return val;
   }

   /**
    * Gets the operation type from the input buffer.
    */
   public static int getOperationType(byte[] buf) {
      int val = scanRawInt(buf, EPC_OP_TYPE_INDEX, EPC_OP_TYPE_LENGTH, 16);
      return val;
   }

   /**
    * Returns an index number for the chain position of buf.
    */
   public static int getChainPositionFromData(byte[] buf) {
      int chainPosition = COMPLETE_CHAIN;

      String chainNum = scanRawString(buf, EPC_POS_IN_CHAIN_INDEX, EPC_POS_IN_CHAIN_LENGTH);

      // The scanRawString output has leading zeros removed, so "00" becomes "0" and "01" becomes
      // "1".
      if (chainNum.equals("0")) {
         chainPosition = MIDDLE_OF_CHAIN;
      } else if (chainNum.equals("1")) {
         chainPosition = END_OF_CHAIN;
      } else if (chainNum.equals("10")) {
         chainPosition = START_OF_CHAIN;
      } else {
         chainPosition = COMPLETE_CHAIN;
      }

      return (chainPosition);
   }

   /**
    * Gets the Field Type from the input buffer.
    */
   public static String getFieldType(byte[] buf) {
      String val = scanRawString(buf, EPC_FIELD_TYPE_INDEX, EPC_FIELD_TYPE_LENGTH);
      return val;
   }

   /**
    * Gets the data length of a standard RFID report.
    */
   static int getRfidDataLength(byte[] buf) {
      int val = scanRawInt(buf, RFID_DATALEN_INDEX, RFID_DATALEN_LENGTH, 16);
      return val;
   }

   /**
    * Gets the data length which is reported in the telemetry message.
    */
   static int getDataMsgLength(byte[] buf) {
      int val = scanRawInt(buf, EPC_LENGTH_IN_MSG_INDEX, EPC_LENGTH_IN_MSG_LENGTH, 16);
      return val;
   }

   /**
    * Gets the total data length which is reported in the telemetry message.
    */
   static int getTotalDataLength(byte[] buf) {
      int val = scanRawInt(buf, EPC_TOTAL_LENGTH_INDEX, EPC_TOTAL_LENGTH, 16);
      return val;
   }

   /**
    * Gets the string data in ascii form. RFID Raw Data is required to build the ascii data string.
    */
   public static String readRfidDecodedData(byte[] buf) {
      int len = getRfidDataLength(buf);
      // Two hex characters per data byte, starting at RFID_DATA_INDEX (38).
      return new String(buf, RFID_DATA_INDEX, len * 2);
   }

   /**
    * Gets the string data in ascii form. EPC RFID Raw Data is required to build the ascii data string.
    * This is for the EPC Extended RFID report only.
    */
   public static String readRfidExtendedDecodedData(byte[] buf) {

      int len = getTotalDataLength(buf);
      return new String(buf, EPC_DATA_INDEX, len * 2);
   }
   /** Failure Codes **/

   /**
    * Gets the failure number from the raw data.
    */
   static int getFailureNumber(byte[] buf) {
      int val = scanRawInt(buf, 0, 4, 16);

      // INVALID_INT (131072) is above any four-hex-digit value, so the check catches only
      // unreadable codes.
      if (val >= INVALID_INT) {
         // An unreadable failure number is treated as an internal error.
         return INTERNAL_ERROR;
      }

      return val;
   }

   /**
    * Checks the input buffer to see if failure number is a reported internal error.
    */
   static boolean isInternalError(byte[] buf) {
      int val = getFailureNumber(buf);
      if (val == INTERNAL_ERROR) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Gets the failure text definition of the given number.
    * Definitions can be seen on Barcode class variable declarations.
    * @param failure Failure reported from hardware.
    * @return String Text description of given failure code.
    */
   static String getFailureText(int failure) {
      int arbitratedFailure = arbitrateFailurePriority(failure);

      String str = "Unknown";
      switch (arbitratedFailure) {
      case NO_ERROR:
         str = "Pass";
         break;
      case PDF_417_GAP_FAILURE:
         str = "PDF 417 Gap";
         break;
      case DECODEABILITY_FAILURE:
         str = "Decodeability";
         break;
      case DEFECTS_FAILURE:
         str = "Defects";
         break;
      case PERCENT_DECODE:
         str = "Percent Decode";
         break;
      case QUIET_ZONE_FAILURE:
         str = "Quiet Zone";
         break;
      case SYMBOL_CONTRAST_FAILURE:
         str = "Contrast";
         break;
      case ENCODATION_FAILURE:
         str = "Encodation";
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
      case INTERNAL_ERROR:
         str = "Internal Error";
         break;
      case MODULATION_FAIL:
         str = "Modulation";
         break;
      case MIN_REFLECTANCE_FAIL:
         str = "Minimum Reflectance";
         break;
      case MIN_EDGE_CONTRAST_FAIL:
         str = "Minimum Edge Contrast";
         break;
      default:
         break;
      }

      return str;
   }

   /**
    * Gets an integer property value at the given index, if exists.
    * @param index Index of the property.
    * @return int Integer value at that index, if exists.
    */
   int getIntProperty(int index) {
      // A null property reads as 0, and a value that is not an Integer reads as -1.
      if (index < 0) {
         return 0;
      } else if (properties[index] == null) {
         return 0;
      }
      try {
         return ((Integer) properties[index]).intValue();
      } catch (Exception e) {
         return -1;
      }
   }

   /**
    * Gets a String property value at the given index, if exists.
    * @param index Index of the property.
    * @return String Value at that index, if exists.
    */
   String getStringProperty(int index) {
      if (index < 0) {
         return "Unknown Property";
      } else if (properties[index] == null) {
         return "";
      }
      return (String) properties[index];
   }

   /**
    * Returns number of properties name/values pairs of this report.
    * @return int Number of properties.
    */
   public int getPropertyCount() {
      int type = getIntProperty(0); //Barcode.FORMAT

      switch (type) {
      case LABEL:
         return 7;

      case BARCODE_SHORT_2DM:
      case BARCODE_SHORT:
         return 9;

      case BARCODE_VALIDATION:
         return 8;

      case BARCODE_LONG:
         // Barcode rows skip the 11 flag and 2D rows at the end of propertyNames.
         return properties.length - 11;

      case RFID_STD:
         return 7 + rfidProperties.length - 4;

      case RFID_EXTENDED:
         return 9 + rfidProperties.length - 3;

      case ADVANCED_LABEL:
         return 9;

      case BARCODE_VALIDATION_2DM:
         return 11;

      case BARCODE_LONG_2DM:
         return 7 + 6 + propertyNames2DM.length - (6 + 2 - 3);

      case BARCODE_VALIDATION_2DS:
         return 8;

      case BARCODE_LONG_2DS:
         return 7 + 6 + propertyNames2DS.length - 3;

      default:
         return 0;
      }
   }

   /**
    * Gets a property name/value, depending on the passed index and column.
    * @param row Row in question.
    * @param column Column in question.
    * @return Object Selected name or value depending on index and column.
    */
   public Object getExtProperty(int row, int column) {
      int offset = 0;
      int skip = 0;
      if (row < 0) {
         return "Unknown Property";
      }

      switch (getIntProperty(0)) {

      case LABEL:
      case ADVANCED_LABEL:
         if (propertyNames[row][0].equals("Format")) {
            if (column == 0) {
               return propertyNames[row][1];
            } else {
               return getTypeText(((Integer) properties[row]).intValue());
            }
         } else {
            if (column == 0) {
               return propertyNames[row][1];
            } else {
               return properties[row];
            }
         }

      case BARCODE_SHORT:
      case BARCODE_VALIDATION:
      case BARCODE_LONG:
         // Rows 0-8 skip the job rows, so row 7 shows the property two slots later; rows from 9 on
         // use the properties two slots later.
         if (row < 9) {
            // Skip the Job Id field for barcodes
            if (propertyNames[row][0].equals("JobId")) {
               if (column == 0) {
                  return propertyNames[row + 2][1];
               } else {
                  return properties[row + 2];
               }
            } else if (propertyNames[row][0].equals("PagesCompleted")) {
               if (column == 0) {
                  return propertyNames[row + 2][1];
               } else {
                  return properties[row + 2];
               }
            } else if (propertyNames[row][0].equals("Format")) {
               if (column == 0) {
                  return propertyNames[row][1];
               } else {
                  return getTypeText(((Integer) properties[row]).intValue());
               }
            } else {
               if (column == 0) {
                  return propertyNames[row][1];
               } else {
                  return properties[row];
               }
            }
         } else {
            // These values are reported in tenths.
            if (propertyNames[row + 2][0].equals("RatioAvg")) {
               if (column == 0) {
                  return propertyNames[row + 2][1];
               } else {
                  return new Float(((Integer) properties[row + 2]).floatValue() / 10.0);
               }
            } else if (propertyNames[row + 2][0].equals("AbsoluteXDimension")) {
               if (column == 0) {
                  return propertyNames[row + 2][1];
               } else {
                  return new Float(((Integer) properties[row + 2]).floatValue() / 10.0);
               }
            } else if (propertyNames[row + 2][0].equals("OverallSymbolGradeAvg")) {
               if (column == 0) {
                  return propertyNames[row + 2][1];
               } else {
                  return new Float(((Integer) properties[row + 2]).floatValue() / 10.0);
               }
            } else if (propertyNames[row + 2][0].equals("Aperture")) {
               if (column == 0) {
                  return propertyNames[row + 2][1];
               } else {
                  return new Float(((Integer) properties[row + 2]).floatValue() / 10.0);
               }
            } else {
               if (column == 0) {
                  return propertyNames[row + 2][1];
               } else {
                  return properties[row + 2];
               }
            }
         }

      case RFID_STD:
      case RFID_EXTENDED:
         if (row < 9) {
            // The Job Id and Pages Completed rows show the first RFID properties.
            if (propertyNames[row][0].equals("JobId")) {
               if (column == 0) {
                  return rfidPropertyNames[0][1];
               } else {
                  return rfidProperties[0];
               }
            } else if (propertyNames[row][0].equals("PagesCompleted")) {
               if (column == 0) {
                  return rfidPropertyNames[1][1];
               } else {
                  return rfidProperties[1];
               }
            } else if (propertyNames[row][0].equals("Format")) {
               if (column == 0) {
                  return propertyNames[row][1];
               } else {
                  return getTypeText(((Integer) properties[row]).intValue());
               }
            } else {
               if (column == 0) {
                  return propertyNames[row][1];
               } else {
                  return properties[row];
               }
            }
         } else {
            if (column == 0) {
               // Rows from 9 on map to RFID properties from index 2, since the first two take the
               // job rows.
               return rfidPropertyNames[row + 2 - 9][1];
            } else {
               return rfidProperties[row + 2 - 9];
            }
         }

      case BARCODE_VALIDATION_2DM:
         offset = 8;
         if (row < offset) {
            if (propertyNames[row][0].equals("JobId")) {
               if (column == 0) {
                  return propertyNames[row + 2][1];
               } else {
                  return properties[row + 2];
               }
            } else if (propertyNames[row][0].equals("Format")) {
               if (column == 0) {
                  return propertyNames[row][1];
               } else {
                  return getTypeText(((Integer) properties[row]).intValue());
               }
            } else {
               if (column == 0) {
                  return propertyNames[row][1];
               } else {
                  return properties[row];
               }
            }
         } else {
            // Rows past the offset skip LetterGrade in the 2DM list.
            if (row - offset > 0) {
               row++;
            }
            if (column == 0) {
               return propertyNames2DM[row - offset][1];
            } else {
               return properties[tagToIndex(propertyNames2DM[row - offset][0])];
            }
         }

      case BARCODE_LONG_2DM:
         offset = 8;
         if (row < offset) {
            // Skip the Job Id field for barcodes
            if (propertyNames[row][0].equals("JobId")) {
               if (column == 0) {
                  return propertyNames[row + 2][1];
               } else {
                  return properties[row + 2];
               }
            } else if (propertyNames[row][0].equals("PagesCompleted")) {
               if (column == 0) {
                  return propertyNames[row + 2][1];
               } else {
                  return properties[row + 2];
               }
            } else if (propertyNames[row][0].equals("Format")) {
               if (column == 0) {
                  return propertyNames[row][1];
               } else {
                  return getTypeText(((Integer) properties[row]).intValue());
               }
            } else if (propertyNames[row][0].equals("RefDecode")) {
               if (column == 0) {
                  return propertyNames[row][1];
               } else {
                  if (properties[row] == Boolean.TRUE) {
                     return "Pass";
                  } else {
                     return "Fail";
                  }
               }
            } else {
               if (column == 0) {
                  return propertyNames[row][1];
               } else {
                  return properties[row];
               }
            }
         } else {
            if ((row - offset >= 0) && ((row - offset) < propertyNames2DM.length)) {
               if (propertyNames2DM[row - offset][0].equals("QuietZone")) {
                  if (column == 0) {
                     return propertyNames2DM[row - offset][1];
                  } else {
                     if (properties[tagToIndex(propertyNames2DM[row - offset][0])] == Boolean.TRUE) {
                        return "Pass";
                     } else {
                        return "Fail";
                     }
                  }
               } else if (propertyNames2DM[row - offset][0].equals("AbsoluteXDimension")) {
                  if (column == 0) {
                     return propertyNames2DM[row - offset][1];
                  } else {
                     return new Float(((Integer) properties[tagToIndex(propertyNames2DM[row - offset][0])]).floatValue() / 10.0);
                  }
               } else if (propertyNames2DM[row - offset][0].equals("OverallSymbolGradeAvg")) {
                  if (column == 0) {
                     return propertyNames2DM[row - offset][1];
                  } else {
                     return new Float(((Integer) properties[tagToIndex(propertyNames2DM[row - offset][0])]).floatValue() / 10.0);
                  }
               } else if (propertyNames2DM[row - offset][0].equals("Aperture")) {
                  if (column == 0) {
                     return propertyNames2DM[row - offset][1];
                  } else {
                     return new Float(((Integer) properties[tagToIndex(propertyNames2DM[row - offset][0])]).floatValue() / 10.0);
                  }
               } else if (propertyNames2DM[row - offset][0].equals("ModulationAvg")) {
                  if (column == 0) {
                     return propertyNames2DM[row - offset][1];
                  } else {
                     // These three measures are shown as letter grades using getGrade's
                     // thresholds.
                     return getGrade(((Integer) properties[tagToIndex(propertyNames2DM[row - offset][0])]).intValue());
                  }
               } else if (propertyNames2DM[row - offset][0].equals("FixedPatternDamage")) {
                  if (column == 0) {
                     return propertyNames2DM[row - offset][1];
                  } else {
                     return getGrade(((Integer) properties[tagToIndex(propertyNames2DM[row - offset][0])]).intValue());
                  }
               } else if (propertyNames2DM[row - offset][0].equals("UnusedErrorCorrection")) {
                  if (column == 0) {
                     return propertyNames2DM[row - offset][1];
                  } else {
                     return getGrade(((Integer) properties[tagToIndex(propertyNames2DM[row - offset][0])]).intValue());
                  }
               } else {
                  if (column == 0) {
                     return propertyNames2DM[row - offset][1];
                  } else {
                     return properties[tagToIndex(propertyNames2DM[row - offset][0])];
                  }
               }
            } else {
               break;
            }
         }

      case BARCODE_VALIDATION_2DS:
      case BARCODE_LONG_2DS:
         break;

      case BARCODE_SHORT_2DM:
         offset = 7;
         if (row < offset) {
            if (propertyNames[row][0].equals("Format")) {
               if (column == 0) {
                  return propertyNames[row][1];
               } else {
                  return getTypeText(((Integer) properties[row]).intValue());
               }
            } else {
               if (column == 0) {
                  return propertyNames[row][1];
               } else {
                  return properties[row];
               }
            }
         } else {
            if (column == 0) {
               return propertyNames2DM[row + 2 - offset][1];
            } else {
               return properties[tagToIndex(propertyNames2DM[row + 2 - offset][0])];
            }
         }

      default:
         return "Unknown Property";
      }

      // 2D stacked reports and rows past the 2D matrix list.
      offset = 3;
      if (row < 9) {
         // Skip the Job Id field for barcodes
         if (propertyNames[row][0].equals("JobId")) {
            if (column == 0) {
               return propertyNames[row + 2][1];
            } else {
               return properties[row + 2];
            }
         } else if (propertyNames[row][0].equals("PagesCompleted")) {
            if (column == 0) {
               return propertyNames[row + 2][1];
            } else {
               return properties[row + 2];
            }
         } else if (propertyNames[row][0].equals("Format")) {
            if (column == 0) {
               return propertyNames[row][1];
            } else {
               return getTypeText(((Integer) properties[row]).intValue());
            }
         } else {
            if (column == 0) {
               return propertyNames[row][1];
            } else {
               return properties[row];
            }
         }
      }
      // Rows from 10 on are looked up in the stacked name list, starting at its first entry.
      if (((row + offset) >= 13) && ((row + offset - 13) < propertyNames2DS.length)) {
         if (propertyNames2DS[row + offset - 13][0].equals("RatioAvg")) {
            if (column == 0) {
               return propertyNames2DS[row + offset - 13][1];
            } else {
               return new Float(((Integer) properties[row + offset]).floatValue() / 10.0);
            }
         } else if (propertyNames2DS[row + offset - 13][0].equals("AbsoluteXDimension")) {
            if (column == 0) {
               return propertyNames2DS[row + offset - 13][1];
            } else {
               return new Float(((Integer) properties[row + offset]).floatValue() / 10.0);
            }
         } else if (propertyNames2DS[row + offset - 13][0].equals("OverallSymbolGradeAvg")) {
            if (column == 0) {
               return propertyNames[row + offset - 13][1];
            } else {
               return new Float(((Integer) properties[row + offset]).floatValue() / 10.0);
            }
         } else if (propertyNames2DS[row + offset - 13][0].equals("CodewordQuality")) {
            if (column == 0) {
               return propertyNames[row + offset - 13][1];
            } else {
               return new Float(((Integer) properties[row + offset]).floatValue() / 10.0);
            }
         } else {
            if (column == 0) {
               return propertyNames2DS[row + offset - 13][1];
            } else {
               return properties[row + offset];
            }
         }
      }
      if (column == 0) {
         return propertyNames[row + offset][1];
      } else {
         return properties[row + offset];
      }
   }
   static final int LABEL = 0;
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
   static final int BARCODE_SHORT_2DM = 11;
   /* Failure Flags */
   static final int NO_ERROR = 0;         // no bits set
   static final int PDF_417_GAP_FAILURE = 1;     // bit 0 = 1
   static final int DECODEABILITY_FAILURE = 2;   // bit 1 = 1
   static final int DEFECTS_FAILURE = 4;     // bit 2 = 1
   static final int PERCENT_DECODE = 8;       // bit 3 = 1
   static final int QUIET_ZONE_FAILURE = 16; // bit 4 = 1
   static final int SYMBOL_CONTRAST_FAILURE = 32;        // bit 5 = 1
   static final int ENCODATION_FAILURE = 64;             // bit 6 = 1
   static final int CHECKSUM_FAILURE = 128;
   static final int CALIBRATION_WARNING = 256;
   static final int OVERALL_GRADE_FAILURE = 512;
   static final int INTERNAL_ERROR = 1024;
   static final int MODULATION_FAIL = 2048;
   static final int MIN_REFLECTANCE_FAIL = 4096;
   static final int MIN_EDGE_CONTRAST_FAIL = 8192;
   static final int FUTURE_USE_6 = 16384;
   static final int FUTURE_USE_7 = 32768;
   static final int LABEL_FAILURE = 65536;
   public static final int INVALID_INT = 131072;
   public static final int MASK_2D_FLAG = 0x3fff;
   static final int BARCODE_FAILURE_FLAGS = 14;
   static final int BARCODE_PASS_MASK = 0x3bff;

   /* Symbologies */
   static final int SYMBOLOGY_UNKNOWN = 0;
   static final int I_2_OF_5 = 2;
   static final int CODE_128 = 3;
   static final int CODE_93 = 4;
   static final int CODE_3_OF_9 = 5;
   static final int CODABAR = 6;
   static final int UPC_A = 11;
   static final int EAN_13 = 12;
   static final int EAN_8 = 13;
   static final int UPC_E = 14;
   static final int UPC_A_2 = 15;
   static final int EAN_13_2 = 16;
   static final int EAN_8_2 = 17;
   static final int UPC_E_2 = 18;
   static final int UPC_A_5 = 19;
   static final int EAN_13_5 = 20;
   static final int EAN_8_5 = 21;
   static final int UPC_E_5 = 22;
   static final int PDF417_LIMITED = 30;
   static final int PDF417 = 31;
   static final int MICRO_PDF417 = 32;
   static final int DATA_MATRIX = 33;
   static final int QR_CODE = 34;
   static final int AZTEC = 35;
   static final int MAXICODE = 36;
   static final int RSS_14 = 37;
   // Code128 data converter state data.
   static int codeset = 0; // 0 = Code A, 1 = Code B, 2 = Code C.
   static boolean codeshift = false;
   /* Label Failure Codes */
   static final int LBL_FAILURE = 1;
   static final int LBL_DISREGARD_QZ_FAILURES = 2;
   static final int LBL_DISREGARD_CONTRAST_FAILURES = 4;
   /* RFID Failure Codes */
   static final int RFID_NO_ERROR = 0x0; // no bits set
   static final int RFID_TAG_ERROR = 0x1; // bit 0 = 1
   static final int RFID_PRECHECK_ERROR = 0x2; // bit 1 = 1
   static final int RFID_RESPONSE_ERROR = 0x4; // bit 2 = 1
   static final int RFID_READER_TIMEOUT_ERROR = 0x8; // bit 3 = 1
   static final int RFID_NO_READER_RESPONSE_ERROR = 0x10; // bit 4 = 1
   static final int RFID_COLLISION_ERROR = 0x20; // bit 5 = 1
   static final int RFID_PRECHECKED = 0x8000; // bit 15 = 1
   static final int RFID_TELEM_VERSION = 0x10000;  // bit 16 = 1
   static final int RFID_PASS_MASK = 0x10001;
   // Index and Length definitions.
   static final int RFID_TELEM_VERSION_INDEX = 0;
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
   // Byte index and len definitions.
   static final int EPC_TELEM_VERSION_INDEX = 0;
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
   static final int EPC_TAG_TYPE_INDEX = 16;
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
   /* Raw barcode data. */
   byte[] raw = null;
   int rawLength;
   int rawIndex;

   /**
    * Gets a property name/value, depending on the passed index and column.
    * @param row Row in question.
    * @param column Column in question.
    * @return Object Selected name or value depending on index and column.
    */
   public Object getProperty(int row, int column) {
      if (row < 0) {
         return "Unknown Property";
      }

      if (isRfid() && (row >= FIRST_RFID_PROPERTY)) {
         if (column == 0) {
            return rfidPropertyNames[row - FIRST_RFID_PROPERTY][1];
         } else {
            return rfidProperties[row - FIRST_RFID_PROPERTY];
         }
      } else if (is2DM() && (row >= 9)) {
         if (column == 0) {
            return propertyNames2DM[row - 9][1];
         } else {
            return properties[tagToIndex(propertyNames2DM[row - 9][0])];
         }
      } else if (is2DS() && (row >= 9)) {
         if (column == 0) {
            return propertyNames2DS[row - 9][1];
         } else {
            return properties[tagToIndex(propertyNames2DS[row - 9][0])];
         }
      } else {
         if (column == 0) {
            // Rows start one after Format, so row 0 is Identifier.
            return propertyNames[row + 1][1];
         } else {
            return properties[row + 1];
         }
      }

   }

   /**
    * Gets the property name based on the index.
    * @param index 0-based property index
    */
   public String getPropertyName(int index) {
      String name = "";
      if (isRfid() && (index >= FIRST_RFID_PROPERTY) && ((index - FIRST_RFID_PROPERTY) < rfidPropertyNames.length)) {
         name = rfidPropertyNames[index - FIRST_RFID_PROPERTY][0];
      }
      if (isBarcode() && (index < propertyNames.length)) {
         name = propertyNames[index][0];
      }
      if (isLabel() && (index < propertyNames.length)) {
         name = propertyNames[index][0];
      }

      return name;
   }

   /**
    * Gets the property name based on the tag.
    * @param tag property tag
    */
   public String getPropertyName(String tag) {
      return getPropertyName(tagToIndex(tag));
   }

   /**
    * Get the list of all property names depending on a passed boolean value.
    * @param useSelParameters - true gets EPCDU parameter names.  false gets all names for the label/barcode
    * @return String[] Array of property names.
    */
   public static String[] getPropertyNames(boolean useSelParameters) {

      int index = 0;

      boolean includeRfid = false;
      boolean includeBarcode = false;
      int totalNames = 0;

      // Product type 3 shows only RFID names; 4 and 7 show both; others show barcode names only.
      if (ProductFrame.getProductType() == 3) {
         includeRfid = true;
      } else if ((ProductFrame.getProductType() == 4)
            || (ProductFrame.getProductType() == 7)) {
         includeBarcode = true;
         includeRfid = true;
      } else {
         includeBarcode = true;
      }

      String names[] = null;

      if (useSelParameters) {
         totalNames = epcduPropertyNames.length;
         names = new String[totalNames];
         index = 0;

         // Add EPCDU selection properties.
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
            totalNames += 9;
         }

         if (includeRfid) {
            totalNames += rfidPropertyNames.length - 1;
         }
         names = new String[totalNames];
         index = 0;

         if (includeBarcode) {
            // Add barcode/label properties.
            for (int i = 1; i < propertyNames.length; i++) {
               // Add Barcode keyword if RFID keyword is added.
               if (includeRfid) {
                  if (i < FIRST_RFID_PROPERTY) {
                     names[index++] = propertyNames[i][1];
                  } else {
                     names[index++] = "[Barcode] " + propertyNames[i][1];
                  }
               } else if (ProductFrame.getProductType() == 2) {
                  // Skip the job fields.
                  if (!propertyNames[i][0].equals("JobId") && !propertyNames[i][0].equals("PagesCompleted")) {
                     names[index++] = propertyNames[i][1];
                  }
               } else {
                  names[index++] = propertyNames[i][1];
               }
            }
         }
         if (includeRfid) {

            // The last RFID name is left out, matching the length - 1 used for the array size
            // above.
            for (int i = 0; i < rfidPropertyNames.length - 1; i++) {
               names[index++] = "[RFID] " + rfidPropertyNames[i][1];
            }
         }
      }

      return names;
   }

   /**
    * Gets the property value, depending on the passed tag.
    * @param tag Tag.
    * @return Object Selected value depending on the tag.
    */
   public Object getProperty(String tag, boolean isInt) {
      boolean rfid = isRfid();
      boolean label = isLabel();
      int tagType = getTagType(tag);
      // Returns blank when the tag does not fit the report: barcode tags on RFID or label reports,
      // RFID tags on others.
      if (((rfid && (tagType == 1))
            || (!rfid && (tagType == 2))
            || (!rfid && (tagType == 4))
            || (label && (tagType == 1)))) {
         if (isInt) {
            return new Integer(0);
         }
         return new String("");
      }

      String prop = getProperty(tagToIndex(tag));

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
    * Gets the property value, depending on the passed index.
    * @param index Property index.
    * @return Object Selected value depending on the index.
    */
   public Object getProperty(int index, boolean isInt) {
      String prop = getProperty(index);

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
    * Gets the property value, depending on the passed index.
    * @param index Property index.
    * @return String Selected value depending on the index.
    */
   public String getProperty(int index) {
      Object obj = null;
      if (index < 0) {
         return "";
      }

      // RFID properties are stored separately.
      if (isRfid() && (index >= FIRST_RFID_PROPERTY)) {
         index -= FIRST_RFID_PROPERTY;
         if (index >= rfidProperties.length) {
            return "";
         }
         obj = rfidProperties[index];
      } else {  //fill using Barcode
         if (index >= properties.length) {
            return "";
         } else if (index == 0) {
            // Index 0 is shown as the format text instead of its number.
            return getTypeText(((Integer) properties[index]).intValue());
         } else {
            obj = properties[index];
         }
      }

      if (obj instanceof Integer) {
         // INVALID_INT marks an unreadable field and shows as blank.
         if (((Integer) obj).intValue() == INVALID_INT) {
            return "";
         }
         return ((Integer) obj).toString();
      } else if (obj instanceof Float) {
         return ((Float) obj).toString();
      } else if (obj instanceof Boolean) {
         if ((Boolean) obj == Boolean.TRUE) {
            return "True";
         } else {
            return "False";
         }
      } else if (obj instanceof Date) {
         SimpleDateFormat sdf = new SimpleDateFormat(System.getProperty(
               "OdvCaptureDateFormat", "MM-dd-yyyy HH:mm:ss"));
         return sdf.format((Date) obj);
      } else if (obj instanceof String) {
         return (String) obj;
      }

      return "";
   }

   /**
    * Gets the property value, depending on the passed tag.
    * @param tag Tag.
    * @return String Selected value depending on the tag.
    */
   public String getProperty(String tag) {
      boolean rfid = isRfid();
      int tagType = getTagType(tag);

      // Make adjustments depending on the report type.
      if ((rfid && (tagType == 1))
          || (!rfid && (tagType == 2))
          || (!rfid && (tagType == 4))) {
         return "";
      }

      return getProperty(tagToIndex(tag));
   }

   /**
    * Gets the count (identifier) value of the report.
    * @return String Count value.
    */
   public String getCount() {
      return getProperty(COUNT);
   }

   /**
    * Gets the value of measured deviation from nominal size.
    * @return int Nominal deviation value.
    */
   public int getDeviation() {
      return getIntProperty(DEVIATION);
   }

   /**
    * Reads the deviation from the given raw data.
    */
   public static int readDeviation(byte[] buf) {
      return (readDeviation(buf, 4));
   }

   /**
    * Reads the deviation from the given raw data.
    */
   public static int readDeviation(byte[] buf, int index) {

      // Make sure the buffer is long enough.
      if (buf.length <= index + 3) {
         return INVALID_INT;
      }

      // A NUL in any of the three characters means no deviation was reported.
      if ((buf[index] != 0) && (buf[index + 1] != 0)
          && (buf[index + 2] != 0)) {
         // Sign then two digits; for example "-07" gives -7.
         int val = ((buf[index + 1] & 0x0f) * 10) + (buf[index + 2] & 0x0f);
         if (buf[index] == '-') {
            val = -val;
         }
         return val;
      }

      return INVALID_INT;
   }

   /**
    * Gets the failure code from the given raw data.
    */
   public static int readFailureCode(byte[] buf) {
      return readFailureCode(buf, 0);
   }

   /**
    * Gets the failure code from the given raw data at the given index.
    */
   public static int readFailureCode(byte[] buf, int index) {
      // The 2D flag is removed from buf[0] while the code is read, and the first byte is put back
      // on every return path.
      byte orgVal = buf[0];
      // If we are 2D mask off our flag for now.
      if ((Character.getNumericValue(buf[0]) & IS_2D) != 0) {   // is 2D
         // Only the low two bits of the first digit are kept; for example '9' becomes '1'.
         buf[0] = (byte) ((Character.getNumericValue(buf[0]) & 0x3) + (byte) 0x30);
      }

      if ((buf.length > index) && (buf[index + 0] != MISSING_CHAR)
          && (buf[index + 1] != MISSING_CHAR)
          && (buf[index + 2] != MISSING_CHAR)
          && (buf[index + 3] != MISSING_CHAR)) {
         int val = 0;
         // All zeros means no failure.
         if ((buf[index + 0] != '0') || (buf[index + 1] != '0')
             || (buf[index + 2] != '0')
             || (buf[index + 3] != '0')) {
            int val1 = buf[index + 0] - '0';
            if (val1 > 9) {
               val1 -= 7;
            }
            val = (val1) << 12;
            val1 = buf[index + 1] - '0';
            if (val1 > 9) {
               val1 -= 7;
            }
            val += (val1) << 8;
            val1 = buf[index + 2] - '0';
            if (val1 > 9) {
               val1 -= 7;
            }
            val += (val1) << 4;
            val1 = buf[index + 3] - '0';
            if (val1 > 9) {
               val1 -= 7;
            }
            val += (val1);
         }

         buf[0] = orgVal;
         return val;
      }

      buf[0] = orgVal;
      return INTERNAL_ERROR;
   }

   /**
    * Gets the decoded data as an ASCII string.
    * @return String Data string.
    */
   public String getDecodedData() {
      return getStringProperty(DECODED_DATA);
   }

   /**
    * Checks for 2D format before determining the reported symbology.
    * @param buf Raw barcode report text array.
    * @return Determine symbology code
    */
   public static int get2Dsymbology(byte[] buf) {
      if ((Character.getNumericValue(buf[0]) & IS_2D) != 0) {   // is 2D
         int index;
         // Short-report types 1 and 11 have no symbology; validation-style types keep it at byte
         // 13, others at 37.
         switch (buf[4] - '0') {
         case 1:
         case 11:
            return 0;

         case 2:
         case 7:
         case 9:
            index = 13;
            break;

         default:
            index = 37;
            break;
         }
         if ((buf[index] != MISSING_CHAR) && (buf[index + 1] != MISSING_CHAR)
             && (buf[index + 2] != MISSING_CHAR)
             && (buf[index + 3] != MISSING_CHAR)) {
            // Only the first two of the four checked characters form the code; for example "3300"
            // gives 33.
            int symbology = ((buf[index] - '0') * 10) + (buf[index + 1] - '0');
            return symbology;
         }
      }
      return 0;
   }

   /**
    * Parses the barcode data as an encoded string.
    * @param buf Raw barcode report text array.
    * @param decodeddatalen Length of decoded data.
    * @param symbology ID value of symbology.
    * @param is2D 1 if decoded from a 2D report.
    * @return String Data text string.
    */
   public static String parseBarcodeData(byte[] buf, int decodeddatalen, int symbology, int is2D) {
      int index = 0;
      int datalen = 0;
      if (is2D != 1) {
         return parseBarcodeData(buf, decodeddatalen, symbology);
      }
      // A byte value of 1 at index 5 means there is no data.
      if (buf[5] == 0x01) {
         return "";
      }
      // Bytes 5-6 give the data offset, and the four digits just before offset-2 give the data
      // length.
      index = (buf[5] - '0') * 10 + (buf[6] - '0');
      datalen = (buf[index - 6] - '0') * 1000 + (buf[index - 5] - '0') * 100 + (buf[index - 4] - '0') * 10 + (buf[index - 3] - '0');

      String barcodeData = new String();
      baReader.reset();
      // Bytes go to the reader until it returns 2 or a line feed comes next.
      while ((baReader.putByte(buf[index++]) != 2) && (buf[index] != 0x0a)) {
         ;
      }
      byte[] decodebuf = baReader.getBuffer();
      barcodeData = new String(decodebuf);
      return barcodeData;

   }

   /**
    * Reads the decoded data from a raw barcode report.
    * @param buf Raw barcode report text array.
    * @return String Data text string.
    */
   public static String readDecodedData(byte[] buf) {
      if ((Character.getNumericValue(buf[0]) & IS_2D) != 0) {   // is 2D
         int symbology = get2Dsymbology(buf);
         int index = (buf[5] - '0') * 10 + (buf[6] - '0');
         int datalen = (buf[index - 6] - '0') * 1000 + (buf[index - 5] - '0') * 100 + (buf[index - 4] - '0') * 10 + (buf[index - 3] - '0');
         return parseBarcodeData(buf, datalen, symbology, 1);
      }
      int symbology;
      int index;
      if (buf[7] == MISSING_CHAR) {
         throw new NumberFormatException("Barcode Report Format Error");
      } else if (buf[7] == 10) {// empty barcode
         return "";
      } else if (buf[9] == MISSING_CHAR) {
         throw new NumberFormatException("Barcode Report Format Error");
      } else if (buf[9] == 13) {
         // For a long report the symbology is at bytes 60-61 and the data starts at 96.
         index = 60 + 36;// for a long report, the index is further down.
         if ((buf[60] == MISSING_CHAR) || (buf[61] == MISSING_CHAR)) {
            throw new NumberFormatException("Barcode Report Format Error");
         }
         symbology = ((buf[60] - '0') * 10) + (buf[61] - '0');
      } else {
         index = 11;
         if ((buf[9] == MISSING_CHAR) || (buf[10] == MISSING_CHAR)) {
            throw new NumberFormatException("Barcode Report Format Error");
         }
         symbology = ((buf[9] - '0') * 10) + (buf[10] - '0');
      }
      if ((buf[7] == MISSING_CHAR) || (buf[8] == MISSING_CHAR)) {
         throw new NumberFormatException("Barcode Report Format Error");
      }
      int datalen = ((buf[7] - '0') * 10) + (buf[8] - '0');
      int rawdatalen = 0;
      for (int i = index; i < buf.length; i++) {
         if (buf[i] == (byte) 0x0a) {
            break;
         }
         rawdatalen++;
      }
      byte[] bytes = new byte[rawdatalen];
      System.arraycopy(buf, index, bytes, 0, rawdatalen);
      return parseBarcodeData(bytes, datalen, symbology);
   }

   /**
    * Is a barcode type report.
    * @return boolean true if a barcode type report.
    */
   public boolean isBarcode() {
      int type = getIntProperty(FORMAT);
      if ((type == BARCODE_SHORT)
          || (type == BARCODE_VALIDATION)
          || (type == BARCODE_LONG)) {
         return true;
      }

      return false;
   }

   /**
    * Is a label type report.
    * @return boolean true if a label type report.
    */
   public boolean isLabel() {
      if (getIntProperty(FORMAT) == LABEL || getIntProperty(FORMAT) == ADVANCED_LABEL) {
         return true;
      }

      return false;
   }

   /**
    * Is a advanced label type report.
    * @return boolean true if a advanced label type report.
    */
   public boolean isAdvancedLabel() {
      if (getIntProperty(FORMAT) == ADVANCED_LABEL) {
         return true;
      }

      return false;
   }

   /**
    * Is a rfid type report.
    * @return boolean true if a rfid type report.
    */
   public boolean isRfid() {
      if (getIntProperty(FORMAT) == RFID_STD || getIntProperty(FORMAT) == RFID_EXTENDED) {
         return true;
      }

      return false;
   }

   /**
    * Is a 2D matrix type report.
    * @return boolean true if a 2D matrix type report.
    */
   public boolean is2DM() {
      if (getIntProperty(FORMAT) == BARCODE_VALIDATION_2DM || getIntProperty(FORMAT) == BARCODE_LONG_2DM) {
         return true;
      }

      return false;
   }

   /**
    * Is a 2D stacked type report.
    * @return boolean true if a 2D Stacked type report.
    */
   public boolean is2DS() {
      if (getIntProperty(FORMAT) == BARCODE_VALIDATION_2DS || getIntProperty(FORMAT) == BARCODE_LONG_2DS) {
         return true;
      }

      return false;
   }

   /**
    * Has passed criteria.
    * @return boolean true if no flags are set.
    */
   public boolean isPassed() {
      int failure_code = getIntProperty(FAILURE_CODE);

      if (isLabel()) {
         if ((failure_code & LBL_FAILURE) != 0) {
            return false;
         }
      } else if (isBarcode() || is2DM() || is2DS() || (getIntProperty(FORMAT) == BARCODE_SHORT_2DM)) {
         // BARCODE_PASS_MASK skips INTERNAL_ERROR (1024), so an internal error alone still counts
         // as passed.
         if ((failure_code & BARCODE_PASS_MASK) != 0) {
            return false;
         }
      }

      return true;
   }

   /**
    * Is a barcode short report type.
    * @return boolean true if a barcode short report.
    */
   public boolean isShortReport() {
      return getIntProperty(FORMAT) == BARCODE_SHORT;
   }

   /**
    * Gets the report type text of this report.
    * @return String Text description of the report type.
    */
   public String getType() {
      switch (getIntProperty(FORMAT)) {
      case LABEL:
         return "Label";

      case BARCODE_SHORT_2DM:
      case BARCODE_SHORT:
         return "Barcode: Short Report";

      case BARCODE_VALIDATION:
         return "Barcode: Validation Report";

      case BARCODE_LONG:
         return "Barcode: Long Report";

      case BARCODE_VALIDATION_2DM:
         return "Barcode Validation (2D Matrix)";

      case BARCODE_LONG_2DM:
         return "Barcode Long (2D Matrix)";

      case BARCODE_VALIDATION_2DS:
         return "Barcode Validation (2D Stacked)";

      case BARCODE_LONG_2DS:
         return "Barcode Long (2D Stacked)";
      }

      return "Unknown";
   }

   /**
    * Gets the barcode symbology text definition of the given number.
    * @return String Text description of given barcode symbology code.
    */
   public String getBarcodeSymbologyName() {
      switch (getIntProperty(SYMBOLOGY) / 100) {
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

      case 31:
         return "PDF417";

      case 32:
         return "MICRO PDF417";

      case 33:
         return "DATA MATRIX";

      case 34:
         return "QR CODE";

      case 35:
         return "AZTEC";

      case 36:
         return "MAXICODE";

      case 37:
         return ("RSS-14");
      }

      return "Unknown";
   }

   public void setTimestamp(String str) {
      properties[DATE] = getDateFromTimestampString(str);
   }

   public String getTimestamp() {

      return (getTimestampStringFromDate((Date) properties[DATE]));

   }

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

   public static String formalNameToTag(String name) {
      String str = null;
      for (int i = 0; i < propertyNames.length; i++) {
         if (name.equals(propertyNames[i][1])) {
            str = propertyNames[i][0];
            break;
         }
      }
      if (str != null) {
         return str;
      }
      for (int i = 0; i < propertyNames2DM.length; i++) {
         if (name.equals(propertyNames2DM[i][1])) {
            // This returns the main list's name at the same position, not the 2DM tag.
            str = propertyNames[i][0];
            break;
         }
      }
      if (str != null) {
         return str;
      }
      for (int i = 0; i < propertyNames2DS.length; i++) {
         if (name.equals(propertyNames2DS[i][1])) {
            str = propertyNames[i][0];
            break;
         }
      }
      if (str != null) {
         return str;
      }
      for (int i = 0; i < rfidPropertyNames.length; i++) {
         if (name.equals(rfidPropertyNames[i][1])) {
            str = rfidPropertyNames[i][0];
            break;
         }
      }

      return str;
   }

   /**
    * Builds the tag lookup table once. Each tag maps to {index, tag type}, where the type is
    * 0 general, 1 barcode, 2 RFID, 3 advanced label job field, 4 extended RFID.
    */
   public static void createTagMap() {
      // The map is built once and shared; later calls return at once.
      if (tagMap != null) {
         return;
      }
      tagMap = new Hashtable();
      for (int i = 0; i < propertyNames.length; i++) {
         Object[] record = new Object[2];
         record[0] = new Integer(i);
         // Rows from 9 on are typed barcode-only (1), and the job rows are advanced-label-only
         // (3).
         record[1] = new Integer(i >= 9 ? 1 : 0);
         if (propertyNames[i][0].equals("JobId") || propertyNames[i][0].equals("PagesCompleted")) {
            record[1] = new Integer(3);
         }
         tagMap.put(propertyNames[i][0], record);
      }
      for (int i = 0; i < rfidPropertyNames.length; i++) {
         Object[] record = new Object[2];
         // RFID tags are numbered from FIRST_RFID_PROPERTY, and those from EXTENDED_RFID_PROPS on
         // are extended-only (4).
         record[0] = new Integer(i + FIRST_RFID_PROPERTY);
         record[1] = new Integer(2);
         if (i >= EXTENDED_RFID_PROPS) {
            record[1] = new Integer(4);
         }
         tagMap.put(rfidPropertyNames[i][0], record);
      }
      SYMBOLOGY = tagToIndex("SymbologyAndAddendum");
      OVERALL_GRADE = tagToIndex("OverallSymbolGradeAvg");
      FIRST_FLAG = tagToIndex("PDF417GapFailure");
      // RefDecode must stay at index 13 because parsing and display use fixed row offsets.
      if (tagToIndex("RefDecode") != 13) {
         String msg = "Error: Barcode property indexes are skewed.";
         OdvPrintersFrame.writeError(msg, 0);
         System.out.println(msg);
      }
   }

   /**
    * Gets the property index for the given tag, or -1 if unknown.
    */
   public static int tagToIndex(String tag) {
      Object[] record = (Object[]) tagMap.get(tag);
      if (record == null) {
         return -1;
      }
      Integer integer = (Integer) record[0];
      if (integer == null) {
         return -1;
      }
      return integer.intValue();
   }

   /**
    * Gets the tag type for the given tag, or 0 if unknown.
    */
   public static int getTagType(String tag) {
      Integer type = null;
      Object[] record = (Object[]) tagMap.get(tag);
      if (record != null) {
         type = (Integer) record[1];
      }
      if (type == null) {
         return 0;
      }
      return type.intValue();
   }

   /**
    * Gets the index into the RFID properties for the given tag.
    */
   public static int tagToRfidProperties(String tag) {
      int index = tagToIndex(tag);
      if (index >= 0) {
         index -= FIRST_RFID_PROPERTY;
      }
      return index;
   }

   /**
    * Checks whether the given tag applies to this report type.
    */
   public boolean isTagCompatible(String tag, boolean extendedRFID) {
      if (tag != null && tag.length() != 0) {
         int tagType = getTagType(tag);
         if ((tagType == 1 && isRfid())
               || (tagType == 2 && isBarcode())
               || (tagType == 4 && isBarcode())
               || (tagType == 1 && isLabel())
               || (tagType == 2 && isLabel())
               || (tagType == 4 && isLabel())
               || (tagType == 3 && !isAdvancedLabel())
               || (tagType == 4 && !extendedRFID)) {
            return false;
         }
         return true;
      }
      return false;
   }

   /* Mapping Table used for getting an index and type from a tag. */
   static Hashtable tagMap = null;
   /* Property values. */
   Object[] properties = new Object[Barcode.propertyNames.length];
   /* Index definitions. */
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
    * HGROWTH and VGROWTH have the same values as DEVIATION and LETTER_GRADE.
    */
   public static final int HGROWTH = 10;
   public static final int VGROWTH = 12;
   public static int SYMBOLOGY = -1;  //symbologyandaddendum
   public static int OVERALL_GRADE = -1;
   public static int FIRST_FLAG = -1;
   /* Property names. */
   public static final String[][] propertyNames = {
      { "Format", "Format" },
      { "Identifier", "Identifier" },
      { "CaptureDate", "CaptureDate" },
      { "PrinterName", "Printer Name" },
      { "PrinterAddress", "Printer Address" },
      { "FailureCode", "Failure Code" },
      { "FailureMessage", "Failure Message" },
      { "JobId", "Job ID" },
      { "PagesCompleted", "Pages Completed" },
      { "DecodedData", "Decoded Data" },
      { "Deviation", "Deviation" },
      { "Symbology", "Symbology" },
      { "LetterGrade", "Letter Grade" },
      { "RefDecode", "Ref Decode" },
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
      { "Checksum", "Checksum or Wavelength" }, //used for the wavelength also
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
      { "AxidNonUniformity", "Axid Non-Uniformity" },
      { "GridNonUniformity", "Grid Non-Uniformity" },
   };
   /* 2D matrix long */
   public static final String[][] propertyNames2DM = {
      { "Symbology", "Symbology" },
      { "LetterGrade", "Letter Grade" },
      { "HorzGrowth", "Horizontal Print Growth Percentage" },
      { "VertGrowth", "Vertical Print Growth Percentage" },
      { "RefDecode", "Ref Decode" },
      { "ModulationAvg", "Modulation Avg" },
      { "SymbolContrastAvg", "Symbol Contrast Avg" },
      { "FixedPatternDamage", "Fixed Pattern Damage" },
      { "AxidNonUniformity", "Axid Non-Uniformity" },
      { "GridNonUniformity", "Grid Non-Uniformity" },
      { "UnusedErrorCorrection", "Unused Error Correction" },
      { "RWhiteAvg", "R(White) Avg" },
      { "RBlackAvg", "R(Black) Avg" },
      { "QuietZone", "Quiet Zone" },
      { "AbsoluteXDimension", "Absolute X Dimension" },
      { "OverallSymbolGradeAvg", "Overall Symbol Grade Avg" },
      { "SymbologyAndAddendum", "Symbology and Addendum" },
      { "Aperture", "Aperture (in mils)" },
      { "Checksum", "Checksum or Wavelength" }, //used for the wavelength also
   };
   /* 2D Stacked long*/
   public static final String[][] propertyNames2DS = {
      { "HorzGrowth", "Horizontal Print Growth Percentage" },
      { "VertGrowth", "Vertical Print Growth Percentage" },
      { "RefDecode", "Ref Decode" },
      { "DecodeabilityAvg", "Decodeability Avg" },
      { "ModulationAvg", "Modulation Avg" },
      { "DefectsAvg", "Defects Avg" },
      { "EdgeContrastAvg", "Edge Contrast Avg" },
      { "RminRmaxAvg", "Rmin/Rmax Avg" },
      { "SymbolContrastAvg", "Symbol Contrast Avg" },
      { "PCSAvg", "PCS Avg" },
      { "UnusedErrorCorrection", "Unused Error Correction" },
      { "CodewordYield", "Codeword Yield" },
      { "CodewordQuality", "Codeword Print Quality" },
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
      { "SymbologyAndAddendum", "Symbology and Addendum" },
      { "GoodScansOnCode", "Good Scans on Code" },
      { "TotalScansOnCode", "Total Scans on Code" },
      { "GoodQuietZones", "Good Quiet Zones" },
      { "LeadQzInXs", "Lead QZ in X's" },
      { "TrailQzInXs", "Trail QZ in X's" },
      { "Aperture", "Aperture (in mils)" },
      { "Checksum", "Checksum or Wavelength" }, //used for the wavelength also
   };
   /* RFID property values. */
   Object[] rfidProperties = new Object[Barcode.rfidPropertyNames.length];
   /**
    * This is the index where RFID rows start and must match the tag-map offsets.
    */
   public static final int FIRST_RFID_PROPERTY = 9;
   public static final int EXTENDED_RFID_PROPS = 10;
   /* RFID Property names. */
   public static final String[][] rfidPropertyNames = {
      { "RfidTagFailure", "RFID Tag Failure" },
      { "RfidPrechecked", "Pre-Checked" },
      { "RfidSequenceNumber", "Sequence Number" },
      { "RfidRetryNumber", "Retry Number" },
      { "RfidErrorCount", "Error Count" },
      { "RfidTagType", "Tag Type" },
      { "RfidFailedTagCount", "Failed Tag Count" },
      { "RfidTagWriteCnt", "Tag Write Count" },
      { "RfidDataLength", "Data Length" },
      { "RfidRawData", "Raw Data" },
      { "RfidTotalLength", "Total Data Length" },
      { "RfidOpType", "Operation Type" },
      { "RfidFieldType", "Field Type" },
      { "RfidPosInChain", "Position In Chain" },
   };
   /* RFID EPC Property names (selection parameters). */
   public static final String[][] epcduPropertyNames = {
      { "PrinterName", "Printer Name" },
      { "PrinterAddress", "Printer Address" },
      { "CaptureDate", "CaptureDate" },
      { "RfidRawData", "Raw Data" },
      { "RfidSequenceNumber", "Sequence Number" },
      { "RfidTagFailure", "RFID Tag Failure" },
      { "RfidRetryNumber", "Retry Number" },
      { "RfidErrorCount", "Error Count" },
      { "RfidFailedTagCount", "Failed Tag Count" },
      { "RfidTagWriteCnt", "Tag Write Count" },
      { "RfidDataLength", "Data Length" },
      { "RfidTagType", "Tag Type" },
      { "RfidTotalLength", "Total Data Length" },
      { "RfidOpType", "Operation Type" },
      { "RfidFieldType", "Field Type" },
      { "RfidPosInChain", "Position In Chain" },
   };
}

/*
 * Turns one raw verifier record, a zero-terminated byte array, into a fixed array of typed
 * property values, then answers pass, grade, symbology and decoded-text questions from that array.
 * The constructor measures the record and picks a layout: label, short, validation or long. It
 * chooses from the type argument and from the byte after the two-digit count, fills the value
 * slots through parseFields and the digit decoders, and sends the symbol pairs to decodeSymbols.
 * It then finishes non-label records with setFlagsAndGrade. PROPERTY_TABLE fixes the slot order,
 * and initIndexes must run before indexOf so the key lookup and the three runtime indexes exist.
 * Code 128 decoding keeps its code set in static fields, so decodeSymbols is synchronized and
 * resets them on each call, while static helpers such as parseReport and parseHex4 read the same
 * layouts straight from bytes.
 */
package com.dalvivik.pma.barcodeverify;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class BarcodeReport {
	
	// version of barcode report
	public static final String VERSION = "1.0";
	
	/**
	 * Sentinel for an unreadable or unparsable number; it is one more than 0xFFFF, the largest
	 * value four hex digits can hold, so it never equals a real four-digit hex field.
	 */
	public static final int INVALID_VALUE = 65536;
	public static final int LEGACY_FIELD_LIMIT = 5;
	
	/**
	 * Maps each PROPERTY_TABLE key (first column) to its row number as an Integer; initIndexes
	 * builds it once and all instances share it.
	 */
	static Hashtable keyIndex = null;
	/**
	 * One slot per PROPERTY_TABLE row, in the same order; a slot holds an Integer, String,
	 * Boolean, Date or the "?" marker, and stays null when a record never reaches it.
	 */
	Object[] values = new Object[ PROPERTY_TABLE.length ];
	
	/**
	 * Fixed slot numbers for the first twelve rows of PROPERTY_TABLE; initIndexes checks that
	 * RefDecode still sits at 11.
	 */
	final static public int TYPE = 0;
	final static public int BARCODE_COUNT = 1;
	final static public int CAPTURE_DATE = 2;
	final static public int PRINTER_NAME = 3;
	final static public int PRINTER_ADDRESS = 4;
	final static public int FAILURE_CODE = 5;
	final static public int FAILURE_MESSAGE = 6;
	final static public int DEVIATION = 7;
	final static public int SYMBOLOGY = 8;
	final static public int DECODED_DATA = 9;
	final static public int LETTER_GRADE = 10;
	final static public int REF_DECODE = 11;
	
	// Indexes set at runtime.
	static public int symbologyAddendumIndex = -1;
	/**
	 * These stay -1 until initIndexes runs; getInt treats a negative index as 0, so grade and
	 * symbology read as zero before then.
	 */
	static public int overallGradeIndex = -1;
	static public int pdf417GapIndex = -1;
	/**
	 * The first column is the lookup key used by indexOf and getPropertyByName, and the second is
	 * the display label used by getPropertyValue and indexOfProperty. Row order is the storage
	 * layout: parseFields writes rows 11 to 42 in sequence, and setFlagsAndGrade writes eleven
	 * failure rows starting at PDF417GapFailure, so inserting or moving a row shifts those writes.
	 */
	public static final String[][] PROPERTY_TABLE = {
		{ "Type", "Type" },
		{ "BarcodeCount", "BarcodeCount" },
		{ "CaptureDate", "CaptureDate" },
		{ "PrinterName", "Printer Name" },
		{ "PrinterAddress", "Printer Address" },
		{ "FailureCode", "Failure Code" },
		{ "FailureMessage", "Failure Message" },
		{ "Deviation", "Deviation" },
		{ "Symbology", "Symbology" },
		{ "DecodedData", "Decoded Data" },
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
		{ "Checksum", "Checksum" },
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
		{ "DisregardQuietZoneFailures", "Disregard Quiet Zone Failures" },
		{ "DisregardContrastFailures", "Disregard Contrast Failures" }
	};
	
	/**
	 * Values stored in the TYPE slot; LABEL_TYPE is also the type argument that sends the
	 * constructor to parseShortFormat.
	 */
	static final int LABEL_TYPE = 0;
	static final int SHORT_REPORT_TYPE = 1;
	static final int VALIDATION_REPORT_TYPE = 2;
	static final int LONG_REPORT_TYPE = 3;
	
	/**
	 * The leading zero makes these literals octal, so the flags are the single bits 1, 2, 4, 8 and
	 * so on up to 512; for example 0000000010 is 8 and 0000001000 is 512. Bit order matches the
	 * failure rows that setFlagsAndGrade fills from PDF417GapFailure.
	 */
	static final int PASS_FLAG = 0000000000;
	static final int PDF417_GAP_FLAG = 0000000001;
	static final int DECODEABILITY_FLAG = 0000000002;
	static final int DEFECTS_FLAG = 0000000004;
	static final int PERCENT_DECODE_FLAG = 0000000010;
	static final int QUIET_ZONE_FLAG = 0000000020;
	static final int CONTRAST_FLAG = 0000000040;
	static final int ENCODATION_FLAG = 0000000100;
	static final int CHECKSUM_FLAG = 0000000200;
	static final int CALIBRATION_FLAG = 0000000400;
	static final int CLIPPING_FLAG = 0000001000;
	
	/**
	 * The same octal form continues the bit sequence; parseHex4 and the constructor use FLAG_1024
	 * for a short or unreadable record, and setFlagsAndGrade shows it in the
	 * InternalDataFormatError row.
	 */
	static final int FLAG_1024 =				0000002000;
	static final int FLAG_2048 =				0000004000;
	static final int FLAG_4096 =				0000010000;
	static final int FLAG_8192 =				0000020000;
	static final int FLAG_16384	 =				0000040000;
	static final int FLAG_32768	 =				0000100000;
	static final int FLAG_65536	 =				0000200000;
	
	/**
	 * Octal 1777 is 1023, the ten low bits from PDF417_GAP_FLAG through CLIPPING_FLAG; isPass
	 * applies it to report types.
	 */
	static final int ALL_FAILURE_MASK =		0000001777;
	
	/**
	 * Symbology numbers as they appear after the SymbologyAndAddendum value is divided by 100;
	 * symbolToText and getSymbologyName switch on them.
	 */
	static final int SYMBOLOGY_UNKNOWN = 0;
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
	static final int SYMBOLOGY_PDF417 = 30;

	/**
	 * Code 128 decoder state shared across every call and instance: 0 is set A, 1 (CODE_SET_B) is
	 * set B and 2 (CODE_SET_C) is set C, and shiftActive lasts for one symbol. decodeSymbols
	 * resets both before each run.
	 */
	static int codeSet = 0;
	static boolean shiftActive = false;
	static final int CODE_SET_B = 1;
	static final int CODE_SET_C = 2;
	static final int LEGACY_FLAG_4 = 4;
	
	/**
	 * Raw record bytes; dataLength counts the bytes before the first zero byte, and position is
	 * the read cursor that readNumber and parseFields advance.
	 */
	byte[] data = null;
	int dataLength;
	int position;
	
	public BarcodeReport( byte[] dataIn, Date captureDate, int type, String barcodeCount, String printerName, String printerAddress ) {
		// Builds the shared key table and runtime indexes on first use; without this call, the
		// writes through symbologyAddendumIndex and pdf417GapIndex would use -1.
		initIndexes();
		values[TYPE] = new Integer( type );
		values[BARCODE_COUNT] = barcodeCount;
		values[CAPTURE_DATE] = captureDate;
		values[PRINTER_NAME] = printerName;
		values[PRINTER_ADDRESS] = printerAddress;
		values[DECODED_DATA] = "";
		data = dataIn;
		// The record ends at the first zero byte or at the array end, whichever comes first; the
		// length checks below use this count rather than data.length.
		dataLength = 0;
		for ( position = 0; position < data.length; position++) {
			if ( data[position] == 0 ) 
				break;
			dataLength += 1;
		}
		int flags;
		position=0;
		// Label records carry only a hex failure code and a decimal value, so they skip flags,
		// grade and symbology.
		if ( type == 0 ) {			// label record
			parseShortFormat();
			return;
		}
		// Fewer than seven bytes cannot hold the four hex flag digits and three deviation bytes,
		// so the record gets FLAG_1024, which setFlagsAndGrade reports through the
		// InternalDataFormatError row.
		if ( dataLength < 7 ) {
			setFlagsAndGrade( FLAG_1024 );
			return;
		}

		// Bytes 0–3 hold the hex flag word and bytes 4–6 the signed deviation; for example
		// "0010-05" gives flags 16 (quiet zone) and deviation -5.
		flags = parseHex4( data, 0 );
		values[DEVIATION] = new Integer( parseDeviationAt( data, 4 ) );
		// Defaults to 0 so getSymbologyName reports Unknown unless a later branch stores a code.
		values[symbologyAddendumIndex] = new Integer( 0 );
		values[TYPE] = new Integer( SHORT_REPORT_TYPE );

		// handle the case where only leading header is there
		if ( dataLength > 8 ) {
			// Bytes 7–8 hold the decimal count of symbol pairs; readNumber leaves position at 9
			// whatever it parsed.
			position=7;
			int count = readNumber( 2, 10 );
			// stop if the count is out of range or no more data follows
			if(count > 256 || position >= data.length || data[position] == 0) {
				values[SYMBOLOGY] = getSymbologyName();
				setFlagsAndGrade( flags );
				return;
			}
			// Byte 9 decides the layout: a 4, a carriage return or a space means a long report
			// whose fields start at byte 10. Any other byte is the first digit of a validation
			// report's two-digit symbology at bytes 9–10.
			if ( data[position] != 4 && 
			     data[position] != 13 && 
			     data[position] != ' ' ) {	// Validation Report
				values[TYPE] = new Integer( VALIDATION_REPORT_TYPE );
				// The symbology is scaled by 100 to match the long report's four-digit
				// SymbologyAndAddendum form; for example "03" becomes 300, which divides back to
				// 3, Code 128. An unreadable value (INVALID_VALUE) exceeds 100 and falls back to
				// 0.
				int symbology = readNumber( 2, 10 );
				if ( symbology <= 100 )
					values[symbologyAddendumIndex] = new Integer( symbology * 100 );
				else
					values[symbologyAddendumIndex] = new Integer( 0 );
			} else {					// Long Report
				// Skips the layout marker byte so parseFields begins at byte 10.
				position += 1;
				values[TYPE] = new Integer( LONG_REPORT_TYPE );
				parseFields();
			}
			// The symbol pairs run from the cursor to the next newline or the end of the array;
			// the zero terminator does not stop this scan.
			int idx = position;
			int l = 0;
			while ( idx < data.length ) {
				if ( data[idx] == '\n' ) 
					break;
				++l;
				++idx;
			}
			byte[] symbolDigits = new byte[l];
			try {
				System.arraycopy( data, position, symbolDigits, 0, l );
				// The code passed on is the addendum slot divided by 100; a long report's "0300"
				// at bytes 60–63 gives 300 and then 3. If the cursor is past the array end, the
				// copy throws, and DECODED_DATA keeps the empty string set at the top.
				values[DECODED_DATA] = decodeSymbols( 
											symbolDigits, count, 
											getInt( symbologyAddendumIndex ) / 100 );
			} catch ( ArrayIndexOutOfBoundsException e ) {}

		}

		// Runs for every non-label record of seven or more bytes, including one that has only the
		// header.
		values[SYMBOLOGY] = getSymbologyName();
		setFlagsAndGrade( flags );
	}
	
	/**
	 * Converts the text with the platform default charset and parses the date with parseDate, so
	 * an unparseable date becomes the epoch.
	 */
	public BarcodeReport( String data, String captureDate, int type, String barcodeCount, String printerName, String printerAddress ) {
		this( data.getBytes(), parseDate( captureDate ), type, barcodeCount, printerName, printerAddress );
	}
	
	/**
	 * Reads the long report body from position into slots 11 to 42 in table order, each field with
	 * a fixed width. Booleans take one byte; numbers take two, three or four digits; the three
	 * bar-deviation rows take a sign plus two digits; and SelfCheck takes eight raw characters.
	 * The body is 80 bytes plus 6 skipped, so starting at byte 10 the symbol pairs begin at 96,
	 * the offset parseReport uses.
	 */
	void parseFields() {
		int ix = 11;
		int pos = position;
		// A short record throws partway through; the slots already filled keep their values and
		// the rest stay null. Position stays at the body start, because it is only updated after
		// the last field.
		try {
			values[ix++] = decodeBoolean( data[pos++] );			// 011
			values[ix++] = decodeTwoDigit( data[pos++], data[pos++] );	// 012
			values[ix++] = decodeTwoDigit( data[pos++], data[pos++] );	// 013
			values[ix++] = decodeTwoDigit( data[pos++], data[pos++] );	// 014
			values[ix++] = decodeTwoDigit( data[pos++], data[pos++] );	// 015
			values[ix++] = decodeTwoDigit( data[pos++], data[pos++] );	// 016
			values[ix++] = decodeTwoDigit( data[pos++], data[pos++] );	// 017
			values[ix++] = decodeTwoDigit( data[pos++], data[pos++] );	// 018
			values[ix++] = decodeTwoDigit( data[pos++], data[pos++] );	// 019
			values[ix++] = decodeTwoDigit( data[pos++], data[pos++] );	// 020
			values[ix++] = decodeTwoDigit( data[pos++], data[pos++] );	// 021
			values[ix++] = decodeSignedInteger( data[pos++], data[pos++], data[pos++] );	// 022
			values[ix++] = decodeSignedInteger( data[pos++], data[pos++], data[pos++] );	// 023
			values[ix++] = decodeSignedInteger( data[pos++], data[pos++], data[pos++] );	// 024
			values[ix++] = decodeBoolean( data[pos++] );			// 025
			values[ix++] = decodeTwoDigit( data[pos++], data[pos++] );	// 026
			values[ix++] = decodeThreeDigit( data[pos++], data[pos++], data[pos++] );		// 027
			values[ix++] = decodeTwoDigit( data[pos++], data[pos++] );					// 028
			values[ix++] = decodeBoolean( data[pos++] );							// 029
			values[ix++] = decodeThreeDigit( data[pos++], data[pos++], data[pos++] );		// 030
			// SelfCheck is stored as its eight characters without digit decoding.
			values[ix++] = new String( data, pos, 8 );     					// 031
			pos += 8;
			values[ix++] = decodeFourDigit( data[pos++], data[pos++], data[pos++], data[pos++] );	// 032
			values[ix++] = decodeFourDigit( data[pos++], data[pos++], data[pos++], data[pos++] );	// 033
			values[ix++] = decodeFourDigit( data[pos++], data[pos++], data[pos++], data[pos++] );	// 034
			values[ix++] = decodeThreeDigit( data[pos++], data[pos++], data[pos++] );		// 035
			values[ix++] = decodeThreeDigit( data[pos++], data[pos++], data[pos++] );		// 036
			values[ix++] = decodeThreeDigit( data[pos++], data[pos++], data[pos++] );		// 037
			values[ix++] = decodeTwoDigit( data[pos++], data[pos++] );						// 038
			values[ix++] = decodeTwoDigit( data[pos++], data[pos++] );						// 039
			values[ix++] = decodeBoolean( data[pos++] );						// 040
			values[ix++] = decodeTwoDigit( data[pos++], data[pos++] );						// 041	
			values[ix++] = decodeTwoDigit( data[pos++], data[pos++] );						// 042
			// The six bytes after field 42 are not stored; skipping them puts the cursor on the
			// first symbol pair.
			position = pos + 6;														// skip 6 trailing bytes
		} catch (IndexOutOfBoundsException e) {
		}
	}

	// a byte of 5 marks an unknown value
	Object decodeBoolean( byte c ) { 
		if ( c == 5 )
			 return "?";
		// Any byte other than 5, 'P' or '1' counts as false, for example 'F' or '0'.
		if ( c == 'P' || c == '1' ) return Boolean.TRUE;
		return Boolean.FALSE;
	}
	
	/**
	 * Reads a sign byte and two digits; only '-' negates, so '+' or a space gives a positive
	 * value. The low four bits of each ASCII digit give its value, so "-12" is -12, and the pair
	 * "9A" stands for 100.
	 */
	Object decodeSignedInteger( byte sign, byte ch1, byte ch0 ) {
		if ( sign == 5 || 
			 ch1 == 5 ||
			 ch0 == 5 )
			 return "?";
		int v = 0;
		if ( ch1 == '9' && ch0 == 'A' ) {
				v = 100;
		} else
			v = ( ch1 & 0x0f ) * 10 + ( ch0 & 0x0f );
		if ( sign == '-' )
			v = -v;
		return new Integer( v );
	}

	/**
	 * Same digit rule without a sign: "07" is 7, "9A" is 100, and any byte equal to 5 yields "?".
	 */
	Object decodeTwoDigit( byte ch1, byte ch0 ) {
		if ( ch1 == 5 || ch0 == 5 )
			 return "?";
		int v = 0;
		if ( ch1 == '9' && ch0 == 'A' ) {
				v = 100;
		} else
			v = ( ch1 & 0x0f ) * 10 + ( ch0 & 0x0f );
		return new Integer( v );
	}
	/**
	 * The three- and four-digit forms have no "9A" case, so "125" gives 125. The & 0x0f keeps only
	 * the low nibble, so bytes that are not digits are not rejected.
	 */
	Object decodeThreeDigit( byte ch2,  byte ch1, byte ch0 ) {
		if ( ch2 == 5 || ch1 == 5 || ch0 == 5 )
			 return "?";
		return new Integer( ( ch2 & 0x0f ) * 100 + ( ch1 & 0x0f ) * 10 + ( ch0 & 0x0f ) );
	}
	Object decodeFourDigit( byte ch3, byte ch2, byte ch1, byte ch0 ) {
		if ( ch3 == 5 || ch2 == 5 || ch1 == 5
		     || ch0 == 5 )
			 return "?";
		return new Integer( ( ch3 & 0x0f ) * 1000 + ( ch2 & 0x0f ) * 100 + ( ch1 & 0x0f ) * 10 + ( ch0 & 0x0f ) );
	}
	
	/**
	 * In the label layout, bytes 0–1 are the failure code in hex and bytes 2–3 a decimal value
	 * stored as text; "0142" gives code 1 and "42", and an unreadable value is stored as "65536".
	 * The message is built with the quiet-zone notes turned on.
	 */
	void parseShortFormat( ) {
		values[FAILURE_CODE] = new Integer ( readNumber( 2, 16 ) );
		values[DECODED_DATA] = Integer.toString( readNumber( 2, 10 ) );
		values[FAILURE_MESSAGE] = describeResult( getInt( FAILURE_CODE ), true );
	}

	/**
	 * Parses two hex characters at pos; text that is not hex yields 0, not INVALID_VALUE.
	 */
	static int readHexByte( byte[] data, int pos ) {
		int value = 0;
		try {
			value = Integer.parseInt( new String( data, pos, 2 ), 16 );
		} catch ( NumberFormatException e ) {
		}
		return value;
	}
	
	static String decodeHeaderText( byte[] data ) {
		int value = 0;
		try {
			value = Integer.parseInt( new String( data, 0, 2 ), 16 );
		} catch ( NumberFormatException e ) {
		}
		return "";
	}
	
	/**
	 * Shifting flags right once per step copies bits 0 to 10 into the eleven Boolean rows from
	 * PDF417GapFailure to InternalDataFormatError; for example, flags 16 sets only
	 * QuietZoneFailure. Only a long report fills OverallSymbolGradeAvg, so the other types read 0
	 * and grade F.
	 */
	void setFlagsAndGrade( int flags ) {
		int ix = pdf417GapIndex;
		values[FAILURE_CODE] = new Integer( flags );
		
		for ( int i = 0; i < 11; i++ ) {
			values[ix++] = ( flags & PDF417_GAP_FLAG ) == PDF417_GAP_FLAG ? Boolean.TRUE : Boolean.FALSE;
			flags >>= 1;
		}
		
		int overall = getInt( overallGradeIndex );
		// The thresholds run from the top down, so an overall value of 30 gives "B", 5 gives "D"
		// and 4 gives "F".
		String grade = "F"; 
		if ( overall >= 35 )
			grade = "A";
		else if ( overall >= 25 )
			grade = "B";
		else if ( overall >= 15 )
			grade = "C";
		else if ( overall >= 5 )
			grade = "D";
		values[LETTER_GRADE] = grade;

		// Written last because getFailureSummary reads the FAILURE_CODE stored at the top of this
		// method.
		values[FAILURE_MESSAGE] = getFailureSummary();
	}
	
	void clearState( ) {
		
	}
	
	/**
	 * Writes each byte up to dataLength that is below a space or above '~' as <hh>, so four output
	 * bytes per input byte is the worst case. Adding 256 forces a three-digit hex string, so the
	 * two characters taken keep a leading zero: byte 13 gives "10d" and prints as "<0d>".
	 */
	String toEscapedString( ) {
		byte[] output = new byte[dataLength * 4];
		int outIx = 0;
		for( int i = 0; i < dataLength; i++ ) {
			if ( data[i] < ' ' || data[i] > '~' ) {
				String s = Integer.toHexString( 256 + ( data[i] & 0xff ) );
				output[outIx++] = '<';
				output[outIx++] = (byte)s.charAt( 1 );
				output[outIx++] = (byte)s.charAt( 2 );
				output[outIx++] = '>';
			} else {
				output[outIx++] = data[i];
			}
		}
		return new String( output, 0, outIx );
	}
	
	/**
	 * Each symbol is two characters parsed in base 16, or in base 10 for the UPC-E family, which
	 * also reads two pairs beyond count. A NumberFormatException or input that is too short turns
	 * that symbol into "?". The method is synchronized because symbolToText changes the static
	 * Code 128 state, which is reset first.
	 */
	static synchronized String decodeSymbols( byte[] data, int count, int code ) {
		String outString = "";
		String last = "";
		resetCodeSet();
		int base = 16;
		if ( code == SYMBOLOGY_UNKNOWN )
			return "?";
		if ( code == SYMBOLOGY_UPC_E || code == SYMBOLOGY_UPC_E_2 || code == SYMBOLOGY_UPC_E_5 ) {
			count += 2;
			base = 10;
		}
		for ( int ix = 0; ix < count; ++ix ) {
			int value;
			String s = null;
			try {
				value = Integer.parseInt( new String( data, ix * 2, 2 ), base );
				s = symbolToText( value, code );
			} catch ( NumberFormatException e ) {
				s = "?";
			} catch ( StringIndexOutOfBoundsException e ) {
				s = "?";
			}
			// Only Code 128's stop value 106 (pair "6A") returns null; the text of the symbol just
			// before it is removed and "[Stop]" is appended. For example, the pairs 68 21 22 6A
			// give "[Start B]A[Stop]".
			if ( s == null ) {		// was stop code
				outString = outString.substring( 0, outString.length() - last.length() );
				s = "[Stop]";
			}
			last = s;
			outString += last;
		}
		return outString;
	}

	
	static void resetCodeSet( ) {
		codeSet = 0;
		shiftActive = false;
	}

	/**
	 * Returns INVALID_VALUE when any byte in the field is 5, the field runs off the array, or the
	 * text does not parse. An optional '+' or '-' is dropped, and leading zeros are skipped while
	 * one digit is kept; in base 10 the pair "9A" means 100. For example, "-07" with size 3 gives
	 * -7 and "000" gives 0.
	 */
	static int parseNumber( byte[] data, int pos, int size, int base ) {
		int i;
		boolean negative = false;
		int pos0 = pos;
		int size0 = size;	
		int value = 0;			// initialize to placate compiler
		try {
			for ( i = 0; i < size; i++ )
				if ( data[pos+i] == 5 ) 
					return INVALID_VALUE;
			if ( data[pos] == '+' ) {	// skip explicit positive sign
				pos++;
				size--;
			}
			if ( data[pos] == '-' ) { // optional minus sign
				negative = true;
				pos++;
				size--;
			}
			while ( data[pos] == '0' && size > 1 ) {		// skip leading zeroes
				pos++;
				size--;
			}
			if ( base == 10 && data[pos] == '9' && data[pos+1] == 'A' ) {
					value = 100;
					if ( negative )
						value = -value;
			} else {
				value = Integer.parseInt( new String( data, pos, size ), base );
				if ( negative )
					value = -value;
			}
			pos0 += size0;
		} catch ( ArrayIndexOutOfBoundsException e ) {
			value = INVALID_VALUE;
		} catch ( NumberFormatException e ) { 
			value = INVALID_VALUE;
		} catch ( StringIndexOutOfBoundsException e ) {
			value = INVALID_VALUE;
		}
		return value;
	}

	/**
	 * Maps one symbol value to text for the given symbology; symbologies not listed fall through
	 * to uppercase hex, so 255 gives "FF".
	 */
	static String symbolToText( int value, int code ) {
		String s = null;
		switch ( code ) {
		
		// Prints the value as two decimal digits, so 47 gives "47".
		case SYMBOLOGY_INTERLEAVED_2_OF_5:
			s = "" + (char)((value / 10) + '0') + (char)((value % 10) + '0');
			return s;
		case SYMBOLOGY_PDF417:
			s = "" + (char)value;
			return s;
			
		// Values 0–9 are digits and 10–35 are 'A'–'Z', so 10 gives "A"; 36–48 are punctuation and
		// control tags, with 43 differing between the two symbologies. Larger values print as two
		// digits.
		case SYMBOLOGY_CODE_39:
		case SYMBOLOGY_CODE_93:
			if ( value < 10 )
				return "" + (char)( value + '0' );
			if ( value < 36 )
				return "" + (char)( value - 10 + 'A' );
			switch( value ) {
			case 36: return "-";
			case 37: return ".";
			case 38: return " ";
			case 39: return "$";
			case 40: return "/";
			case 41: return "+";
			case 42: return "%";
			case 43: 
				if ( code == SYMBOLOGY_CODE_39 ) return "[ST]"; else return "[S1]";
			case 44: return "[S2]";
			case 45: return "[S3]";
			case 46: return "[S4]";
			case 47: return "[Start]";
			case 48: return "[Stop]";
			default:
				break;
			}
			return "" + (char)((value / 10) + '0') + (char)((value % 10) + '0');
			
		// Values 0x0A–0x0F are punctuation, 0x10 upward are letters from 'A' (0x10 gives "A"), and
		// values below 0x0A are digits.
		case SYMBOLOGY_CODABAR:
			switch ( value ) {
			case 0x0A: return "-";
			case 0x0B: return "$";
			case 0x0C: return ":";
			case 0x0D: return "/";
			case 0x0E: return ".";
			case 0x0F: return "+";
			default:
				if ( value >= 0x10 )
					return "" + (char)(value - 16 + 'A');
				return "" + (char)(value + '0');
			}
			
		// Keeps only the last decimal digit of the value, so 17 gives "7".
		case SYMBOLOGY_UPC_A:
		case SYMBOLOGY_UPC_A_2:
		case SYMBOLOGY_UPC_A_5:
		case SYMBOLOGY_EAN_13:
		case SYMBOLOGY_EAN_13_2:
		case SYMBOLOGY_EAN_13_5:
		case SYMBOLOGY_UPC_E:
		case SYMBOLOGY_UPC_E_2:
		case SYMBOLOGY_UPC_E_5:
		case SYMBOLOGY_EAN_8:
		case SYMBOLOGY_EAN_8_2:
		case SYMBOLOGY_EAN_8_5:
			return "" + (char)(( value % 10 ) + '0');
			
		// The start codes 103–105 set the code set and return a tag; 106 returns null, which
		// drives the stop handling in decodeSymbols.
		case SYMBOLOGY_CODE_128:
			String c;
			switch ( value ) {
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
			case 106: return null;			// stop
			default:
				break;
			}
			c = "";
			// In set A, values below 64 are ASCII value+32, so 33 gives 'A'; values 64–95 become a
			// two-digit control tag, so 65 gives "[C01]" because 65-64+100 is 101.
			if ( codeSet == 0 || (shiftActive && codeSet == 1 ) ) {
				switch ( value ) {
				case 96: c = "[F3]"; break;
				case 97: c = "[F2]"; break;
				case 98: c = "[Shift]"; break;
				case 99: c = "[Code C]"; break;
				case 100: c = "[Code B]"; break;
				case 101: c = "[F4]"; break;
				case 102: c = "[F1]"; break;
				default:
					if ( value < 64 )
						c = "" + (char)(value + 32);
					else 
						c = "[C" + Integer.toString( value - 64 + 100 ).substring( 1, 3 ) + "]";
					break;
				}
			}
			// In set B, every value that is not special is ASCII value+32, so 65 gives 'a'. The
			// blocks run in order and a later one overwrites c, so block order decides the result
			// when more than one condition holds.
			if ( codeSet == 1 || ( shiftActive && codeSet == 0 ) ) {
				switch ( value ) {
				case 95: c = "[DEL]"; break;
				case 96: c = "[F3]"; break;
				case 97: c = "[F2]"; break;
				case 98: c = "[Shift]"; break;
				case 99: c = "[Code C]"; break;
				case 100: c = "[F4]"; break;
				case 101: c = "[Code A]"; break;
				case 102: c = "[F1]"; break;
				default:
					c = "" + (char)(value + 32);
					break;
				}
			}
			// In set C, each value prints as two digits with a leading zero, so 5 gives "05" by
			// way of "105".
			if ( codeSet == 2 ) {
				switch ( value ) {
				case 100: c = "[Code B]"; break;
				case 101: c = "[Code A]"; break;
				case 102: c = "[FNC 1]"; break;
				default:
					c = Integer.toString( value + 100 ).substring( 1, 3 );
					break;
				}
			}
			// A shift covers one symbol only, so it is cleared here and set again only when this
			// symbol was Shift; code-switch tags change the set for the symbols that follow.
			shiftActive = false;
			if ( c.equals( "[Shift]" ) ) shiftActive = true;
			if ( c.equals( "[Code A]" ) ) codeSet = 0;
			if ( c.equals( "[Code B]" ) ) codeSet = 1;
			if ( c.equals( "[Code C]" ) ) codeSet = 2;
			return c;
		}
		return Integer.toHexString( value ).toUpperCase();
	}
	
	
	/**
	 * Advances position by the full field width even when the value is invalid, so the fields that
	 * follow stay aligned.
	 */
	int readNumber( int size, int base ) {
		int value;
		value = parseNumber( data, position, size, base );
		position += size;
		return value;
	}

	/**
	 * Picks a single failure bit by priority: checksum, encodation, quiet zone, contrast, percent
	 * decode, defects, decodeability, then calibration, clipping and finally PDF417 gap. For
	 * example, flags 20 (quiet zone 16 plus defects 4) returns 16. When none of these bits is set,
	 * flags come back unchanged, so 0 and 1024 return as themselves.
	 */
	public static int firstFailureBit(int flags) {
		if ( ( flags & 0000000200 ) != 0 ) return 0000000200;
		if ( ( flags & 0000000100 ) != 0 ) return 0000000100;
		if ( ( flags & 0000000020 ) != 0 ) return 0000000020;
		if ( ( flags & 0000000040 ) != 0 ) return 0000000040;
		if ( ( flags & 0000000010 ) != 0 ) return 0000000010;
		if ( ( flags & 0000000004 ) != 0 ) return 0000000004;
		if ( ( flags & 0000000002 ) != 0 ) return 0000000002;
		if ( ( flags & 0000000200 ) != 0 ) return 0000000200;
		if ( ( flags & 0000000400 ) != 0 ) return 0000000400;
		if ( ( flags & 0000001000 ) != 0 ) return 0000001000;
		if ( ( flags & 0000000001 ) != 0 ) return 0000000001;
		
		return flags;
	}
	
	/**
	 * Labels (TYPE 0) get the pass or fail text without quiet-zone notes; report types get the
	 * name of the highest-priority failure.
	 */
	public String getFailureSummary() {
		if ( getInt( TYPE ) == 0 )
			return BarcodeReport.describeResult( getInt( FAILURE_CODE ), false );
		return failureTypeName( getInt( FAILURE_CODE ) );
	}
	
	/**
	 * Bit 0 alone decides whether a label passes or fails.
	 */
	static boolean isFailBit( int flags ) {
		return ( flags & 0000000001 ) == 1;
	}
	
	/**
	 * Bit 0 gives Pass or Fail, and when qzonesDisabled is true, bits 2 and 4 add notes; for
	 * example, flags 7 gives "Fail (Label) : Quiet Zone and Symbol Contrast Disabled".
	 */
	public static String describeResult( int flags, boolean qzonesDisabled ) {
		String reason = "Pass (Label)";
		
		if ( isFailBit( flags ) )
			reason = "Fail (Label)";

		if ( qzonesDisabled ) {
			if ( ( flags & 6 ) == 6 )
				reason += " : Quiet Zone and Symbol Contrast Disabled";
			else if ( ( flags & 2 ) == 2 )
				reason += " : Quiet Zone Disabled";
			else if ( ( flags & 4) == 4 )
				reason += " : Symbol Contrast Disabled";
		}
		return reason;
	}

	/**
	 * An unreadable four-hex field comes back as INVALID_VALUE and is replaced by FLAG_1024, the
	 * same format-error bit that parseHex4 uses.
	 */
	static int readFlagsFromBytes( byte[] data ) {
		int value = parseNumber( data, 0, 4, 16 );
		if( value >= INVALID_VALUE )
			value = FLAG_1024;
		return value;
	}

	/**
	 * Both 0 and FLAG_1024 map to "Pass", and any other value not in the switch, such as 2048,
	 * stays "Unknown".
	 */
	static String failureTypeName( int flags ) {
		String reason = "Unknown";
		
		switch( firstFailureBit( flags ) ) {
		case PDF417_GAP_FLAG:
			reason = "PDF 417 Gap";
			break;
		case DECODEABILITY_FLAG:
			reason = "Decodeability";
			break;
		case DEFECTS_FLAG:
			reason = "Defects";
			break;
		case PERCENT_DECODE_FLAG:
			reason = "Percent Decode";
			break;
		case QUIET_ZONE_FLAG: 
			reason = "Quiet Zone";
			break;
		case CONTRAST_FLAG:
			reason = "Contrast";
			break;
		case ENCODATION_FLAG:
			reason = "Encodation";
			break;
		case CHECKSUM_FLAG:
			reason = "Checksum";
			break;
		case CALIBRATION_FLAG:
			reason = "Calibration";
			break;
		case CLIPPING_FLAG:
			reason = "Clipping";
			break;
		case FLAG_1024:
			reason = "Pass";
			break;
		case PASS_FLAG:
			reason = "Pass";
			break;
		}
		return reason;
	}

	/**
	 * Returns 0 for a missing index or an empty slot. It also returns 0 for a slot that holds no
	 * Integer, such as an unreadable "?".
	 */
	int getInt( int ix ) {
		if ( ix < 0 )
			return 0;
		if ( !( values[ix] instanceof Integer ) )
			return 0;
		return ((Integer)values[ix]).intValue();
	}
	/**
	 * Casts the slot to String, so it suits text slots such as DECODED_DATA; a slot holding an
	 * Integer would throw ClassCastException.
	 */
	String getString( int ix ) {
		if ( ix < 0 )
			return "Unknown Property";
		if ( values[ix] == null )
			return "";
		return (String)values[ix];		
	}
	
	/**
	 * LABEL_TYPE is 0, so these cases return 7, 8 and 10; a long report returns the slot count,
	 * 56.
	 */
	public int getRecordSize() {
		switch ( getInt( TYPE ) ) {
		case LABEL_TYPE: return LABEL_TYPE + 7;
		case SHORT_REPORT_TYPE: return LABEL_TYPE + 8;
		case VALIDATION_REPORT_TYPE: return LABEL_TYPE + 10;
		case LONG_REPORT_TYPE: return values.length;
		}
		return 0;
	}

		
	/**
	 * Column 0 gives the display label and any other column gives the raw slot object; only a
	 * negative ix is handled, so an ix of 56 or more throws ArrayIndexOutOfBoundsException.
	 */
	public Object getPropertyValue( int ix, int column ) {
		if ( ix < 0 ) return "Unknown Property";
		if ( column == 0 ) return PROPERTY_TABLE[ix][1];
		return (Object)values[ix];
	}

	/**
	 * With getInt true, the string form is parsed as a decimal integer; empty text, "?", "True" or
	 * any other non-numeric text gives 0.
	 */
	public Object getPropertyAsObject( int ix, boolean getInt ) {
		String s = getPropertyString( ix );
		if ( !getInt )
			return s;
		int value = 0;
		if ( s.length() > 0)
			try {
				value = Integer.parseInt( s );
			} catch ( NumberFormatException e ) { 
			}
		return new Integer( value );
	}

	/**
	 * Dates use the pattern in the system property OdvCaptureDateFormat, default "MM-dd-yyyy
	 * HH:mm:ss". The "?" marker and other strings come back as they are, and null or any other
	 * type gives "".
	 */
	public String getPropertyString( int ix ) {
		if ( ix >= values.length || ix < 0 )
			return "";
		Object obj = values[ix];
		if ( obj instanceof Integer )
			return ( (Integer)obj ).toString();
		if ( obj instanceof Boolean )
			if ( (Boolean)obj == Boolean.TRUE )
				return "True";
			else
				return "False";
		if ( obj instanceof Date ) {
			SimpleDateFormat formatter = new SimpleDateFormat( 
					System.getProperty( "OdvCaptureDateFormat", "MM-dd-yyyy HH:mm:ss" ) );
			return formatter.format( (Date)obj );
		}
		if ( obj instanceof String )
			return (String)obj;
		return "";
	}
	
	/**
	 * Looks up the key column, such as "LetterGrade", not the display label "Letter Grade"; an
	 * unknown name gives -1 and so "".
	 */
	public String getPropertyByName( String name ) {
		return getPropertyString( indexOf( name ) );
	}

	public String getBarcodeCount() {
		return getPropertyString( BARCODE_COUNT );
	}
	public int getDeviation() {
		return getInt( DEVIATION );
	}
	public static int parseDeviation( byte[] data ) {
		return parseDeviationAt( data, 4);
	}
	/**
	 * Needs more than pos+3 bytes and reads a sign byte and two digits, so "-12" gives -12 and
	 * only '-' negates. A zero byte among the three, or an array that is too short, gives
	 * INVALID_VALUE.
	 */
	public static int parseDeviationAt( byte[] data, int pos ) {
		int value = INVALID_VALUE;
		if ( data.length > pos+3 ) {
			if ( data[pos] != 0 && data[pos+1] != 0 && data[pos+2] != 0 ) {
				value = ( data[pos+1] & 0x0f ) * 10 + ( data[pos+2] & 0x0f );
				if ( data[pos] == '-' )		// 45 is "-" ASCII 
					value = -value;
			}
		}
		return value;
	}

	public static int parseLeadingHex( byte[] data ) {
		return parseHex4( data, 0);
	}
	/**
	 * Converts four uppercase hex characters: digits subtract '0', and letters subtract a further
	 * 7 so that 'A' becomes 10. For example, "0A10" is 10<<8 plus 1<<4, which is 2576. A byte of 5
	 * in the field, or an array no longer than pos, gives FLAG_1024, and "0000" gives 0 directly.
	 */
	public static int parseHex4( byte[] data, int pos ) {
		int value = FLAG_1024;
		if ( data.length > pos && data[pos+0] != 5 && data[pos+1] != 5
				&& data[pos+2] != 5 && data[pos+3] != 5 ) { 
			value = 0;
			if ( data[ pos+0 ] != '0' || data[ pos+1 ] != '0' || data[ pos+2 ] != '0' || data[ pos+3 ] != '0' ) {
				int ch0 = data[pos+0] - '0';
				if ( ch0 > 9 )
					ch0 -= 7;
				ch0 = ch0 << 12;
				int ch1 = data[pos+1] - '0';
				if ( ch1 > 9 )
					ch1 -= 7;
				ch0 += ch1 << 8;
				ch1 = data[pos+2] - '0';
				if ( ch1 > 9 )
					ch1 -= 7;
				ch0 += ch1 << 4;
				ch1 = data[pos+3] - '0';
				if ( ch1 > 9 )
					ch1 -= 7;
				ch0 += ch1;
				value = ch0;
			}
		}
		return value;
	}

	public String getDecodedData() {
		return getString( DECODED_DATA );
	}

	/**
	 * Decodes a record's symbols without building an object; bytes 7–8 are the count, read as two
	 * decimal digits with no range check. Here only a carriage return at byte 9 selects the long
	 * layout; otherwise the symbology is at bytes 9–10 and the pairs start at 11. A byte of 5 in
	 * these fields throws NumberFormatException, and a newline at byte 7 returns "".
	 */
	public static String parseReport( byte[] rec ) {
		byte[] symbolDigits;
		int code;
		int count;
		int off0;
		int l;
		
		if ( rec[7] == 5 )
			throw new java.lang.NumberFormatException( "Barcode Report Format Error" );
		
		if ( rec[7] == '\n' )
			return "";

		if ( rec[9] == 5 )
			throw new java.lang.NumberFormatException( "Barcode Report Format Error" );

		// The long report's SymbologyAndAddendum starts at 60 (10 plus 50 bytes of earlier
		// fields), and its first two digits equal the value divided by 100 that the constructor
		// uses.
		if ( rec[9] == 13 ) {
			off0 = 96;
			if ( rec[60] == 5 || rec[60+1] == 5 )
				throw new java.lang.NumberFormatException( "Barcode Report Format Error" );
			code = ( rec[60] - '0' ) * 10 + ( rec[60+1] - '0' );
		} else {
			off0 = 11;
			if ( rec[9] == 5 || rec[9+1] == 5 )
				throw new java.lang.NumberFormatException( "Barcode Report Format Error" );
			code = ( rec[9] - '0' ) * 10 + ( rec[9+1] - '0' );
		}

		if ( rec[7] == 5 || rec[8] == 5 )
			throw new java.lang.NumberFormatException( "Barcode Report Format Error" );
		
		count = ( rec[7] - '0' ) * 10 + ( rec[8] - '0' );
		l=0;
		// When no newline follows, the pairs run to the array length, not to a zero terminator.
		for ( int i = off0; i < rec.length; i++ ) {
			if ( rec[i] == '\n' )
				break;
			l += 1;
		}
		symbolDigits = new byte[l];
		System.arraycopy( rec, off0, symbolDigits, 0, l );
		
		return decodeSymbols( symbolDigits, count, code );
	}
	
	public boolean isBarcodeReport() {
		switch ( getInt( TYPE ) ) {
		case SHORT_REPORT_TYPE:
		case VALIDATION_REPORT_TYPE:
		case LONG_REPORT_TYPE:
			return true;
		}
		return false;
	}

	public boolean isLabel() {
		return getInt( TYPE ) == LABEL_TYPE;
	}

	/**
	 * Labels fail only on bit 0, and reports fail on any of the ten low bits, so FLAG_1024 alone
	 * does not fail a report; any other type value passes.
	 */
	public boolean isPass() {
		int value = getInt( FAILURE_CODE );
		if ( isLabel() && ( value & PDF417_GAP_FLAG ) != PASS_FLAG )
			return false;
		if ( isBarcodeReport() && ( value & ALL_FAILURE_MASK ) != PASS_FLAG )
			return false;
		return true;
	}

	public boolean isShortReport() {
		return getInt( TYPE ) == SHORT_REPORT_TYPE;
	}

	public String getTypeName() {
		switch ( getInt( TYPE ) ) {
		case LABEL_TYPE:
			return "Label";
		case SHORT_REPORT_TYPE:
			return "Barcode: Short Report";
		case VALIDATION_REPORT_TYPE:
			return "Barcode: Validation Report";
		case LONG_REPORT_TYPE:
			return "Barcode: Long Report";
		}
		return "Unknown";
	}

	/**
	 * For example, a SymbologyAndAddendum of 1900 gives 19, "UPC A +5"; a missing value or "?"
	 * reads as 0, "Unknown".
	 */
	public String getSymbologyName() {
		int code = getInt( symbologyAddendumIndex ) / 100;
		switch ( code ) {
		case SYMBOLOGY_UNKNOWN:
			return "Unknown";
		case SYMBOLOGY_INTERLEAVED_2_OF_5:
			return "Interleaved 2 of 5";
		case SYMBOLOGY_CODE_128:
			return "Code 128";
		case SYMBOLOGY_CODE_93:
			return "Code 93";
		case SYMBOLOGY_CODE_39:
			return "Code 39";
		case SYMBOLOGY_CODABAR:
			return "Codabar";
		case SYMBOLOGY_UPC_A:
			return "UPC A";
		case SYMBOLOGY_EAN_13:
			return "EAN 13";
		case SYMBOLOGY_EAN_8:
			return "EAN 8";
		case SYMBOLOGY_UPC_E:
			return "UPC E";
		case SYMBOLOGY_UPC_A_2:
			return "UPC A +2";
		case SYMBOLOGY_EAN_13_2:
			return "EAN 13 +2";
		case SYMBOLOGY_EAN_8_2:
			return "EAN 8 +2";
		case SYMBOLOGY_UPC_E_2:
			return "UPC E +2";
		case SYMBOLOGY_UPC_A_5:
			return "UPC A +5";
		case SYMBOLOGY_EAN_13_5:
			return "EAN 13 +5";
		case SYMBOLOGY_EAN_8_5:
			return "EAN 8 +5";
		case SYMBOLOGY_UPC_E_5:
			return "UPC E +5";
		case SYMBOLOGY_PDF417:
			return "PDF 417 LIMITED";
		}
		return "Unknown";
	}
	public void setCaptureDate( String s ) {
		values[CAPTURE_DATE] = parseDate( s );
	}
	/**
	 * Uses the same default-locale LONG date and time style that parseDate reads.
	 */
	public String getCaptureDateText() {
		return formatDate( (Date)values[CAPTURE_DATE] );
	}

	/**
	 * Text that does not match the default locale's LONG date and time style becomes the epoch,
	 * Date(0), instead of raising an exception.
	 */
	public static Date parseDate( String s ) {
		DateFormat dateFmt = DateFormat.getDateTimeInstance( DateFormat.LONG, DateFormat.LONG );
		Date date;
		try {
			date = dateFmt.parse( s );
		} catch ( ParseException e ) {
			date = new Date( 0 );
		}
		return date;
	}
	public static String formatDate( Date date ) {
		return DateFormat.getDateTimeInstance( DateFormat.LONG, DateFormat.LONG ).format( date );
	}
	/**
	 * Searches the display labels (second column) by linear scan, so "Letter Grade" gives 10; it
	 * does not need initIndexes.
	 */
	public static int indexOfProperty( String key ) {
		int ix = -1;
		for ( int i = 0; i < PROPERTY_TABLE.length; i++ )
			if ( key.equals( PROPERTY_TABLE[i][1] ) ) {
				ix = i;
				break;
			}
		return ix;
	}

	static class ReportFormatException extends Exception {
		String detail;
		ReportFormatException( BarcodeReport s ) {
			
		}
	}

	/**
	 * The body runs only once, since a non-null keyIndex marks it done. It fills the key table and
	 * stores the three runtime indexes, which are 32, 28 and 43 with the current table. The
	 * RefDecode check prints an error when the fixed constants no longer match the table.
	 */
	public static void initIndexes () {
		
		if ( keyIndex != null )
			return;
		
		keyIndex = new Hashtable( PROPERTY_TABLE.length );
		for ( int ix = 0; ix < PROPERTY_TABLE.length; ++ix )
			keyIndex.put( PROPERTY_TABLE[ix][0], new Integer( ix ) );
		symbologyAddendumIndex = indexOf( "SymbologyAndAddendum" );
		overallGradeIndex = indexOf( "OverallSymbolGradeAvg" );
		pdf417GapIndex = indexOf( "PDF417GapFailure" );
		
		if ( indexOf( "RefDecode" ) != 11 ) {		// verify indexes are correct
			System.out.println( "Error: Barcode property indexes are skewed." );
		}
	}
	/**
	 * Needs initIndexes first, because keyIndex is null before then; an unknown key gives -1,
	 * which getInt, getString and getPropertyString treat as absent.
	 */
	public static int indexOf( String key ) {
		Integer indexInt = (Integer)keyIndex.get( key );
		if ( indexInt == null )
			return -1;
		return indexInt.intValue();
	}
}

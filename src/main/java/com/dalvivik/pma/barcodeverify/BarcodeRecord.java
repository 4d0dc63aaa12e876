package com.dalvivik.pma.barcodeverify;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

/**
 * A collection of static functions and data for representing a barcode report.
 */
public class BarcodeRecord
{
    // Data Array
    byte[] data = new byte[ 0 ];
    int offset = 0;
    boolean valid = true;
    int spare;

    // Date
    java.util.Date datePrinted;

    // Report format
    static final int FORMAT_SHORT = 0;
    static final int FORMAT_VALIDATION = 1;
    static final int FORMAT_LONG = 2;
    int format = FORMAT_SHORT;

    // Overall status
    static final int STATUS_NONE = 0;
    static final int STATUS_ONE = 0x0001;
    static final int STATUS_TWO = 0x0002;
    int failureFlags = STATUS_NONE;

    // Failure flag masks
    static final int FAILURE_NONE = 0;
    static final int FLAG_BIT_1 = 0x0001;
    static final int FAILURE_DECODEABILITY = 0x0002;
    static final int FAILURE_DEFECTS = 0x0004;
    static final int FAILURE_PERCENT_DECODE = 0x0008;
    static final int FAILURE_QUIET_ZONE = 0x0010;
    static final int FAILURE_CONTRAST = 0x0020;
    static final int FAILURE_ENCODATION = 0x0040;
    static final int FLAG_BIT_128 = 0x0080;
    static final int FAILURE_CALIBRATION = 0x0100;
    static final int FAILURE_CLIPPING = 0x0200;
    static final int FLAG_BIT_1024 = 0x0400;
    static final int FLAG_BIT_2048 = 0x0800;
    static final int FLAG_BIT_4096 = 0x1000;
    static final int FLAG_BIT_8192 = 0x2000;
    static final int FLAG_BIT_16384 = 0x4000;
    static final int FLAG_BIT_32768 = 0x8000;

    // Barcode Symbology
    int symbologyId = SYMBOLOGY_NONE;
    static final int SYMBOLOGY_NONE = 0;
    static final int SYMBOLOGY_INTERLEAVED_2_OF_5 = 2;
    static final int SYMBOLOGY_CODE_128 = 3;
    static final int SYMBOLOGY_CODE_93 = 4;
    static final int SYMBOLOGY_CODE_39 = 5;
    static final int SYMBOLOGY_CODABAR = 6;

    static final int SYMBOLOGY_UPC_A = 11;
    static final int SYMBOLOGY_UPC_A_2 = 12;
    static final int SYMBOLOGY_UPC_A_5 = 13;
    static final int SYMBOLOGY_EAN_13 = 14;
    static final int SYMBOLOGY_EAN_13_2 = 15;
    static final int SYMBOLOGY_EAN_13_5 = 16;
    static final int SYMBOLOGY_EAN_8 = 17;
    static final int SYMBOLOGY_EAN_8_2 = 18;
    static final int SYMBOLOGY_EAN_8_5 = 19;
    static final int SYMBOLOGY_UPC_E = 20;
    static final int SYMBOLOGY_UPC_E_2 = 21;
    static final int SYMBOLOGY_UPC_E_5 = 22;

    BarcodeDeviation deviation = new BarcodeDeviation();
    String parsedData = "";

    Vector rows = null;

    int codeSet = 0;
    boolean shiftActive = false;


    /**
     * Constructor
     */
    public BarcodeRecord( byte[] rawData, java.util.Date dateIn )
    {
        data = rawData;
        datePrinted = dateIn;
        format = FORMAT_SHORT;
        if ( data.length > 8 )
        {
            format = FORMAT_VALIDATION;
            if ( ( data.length > 9 ) && ( ( data[9] == 4 ) || ( data[9] == 13 ) || ( data[9] == 32 ) ) )
            {
                // Treat as Long report; normalize the separator to CR
                data[9] = 13;
                format = FORMAT_LONG;

                // Force '0' at offsets 94-95
                data[94] = (byte) '0';
                data[95] = (byte) '0';
            }
        }
        parse();
    }

    /**
     * Exception used to signal a stop symbol while decoding.
     */
    static class StopException extends Exception
    {
        private final BarcodeRecord owner;

        String message;

        StopException( BarcodeRecord owner )
        {
            this.owner = owner;
        }
    }


    int getRowCount()
    {
        return rows.size();
    }

    String getField( int rowN, int colN )
    {
        String[] thisRow = new String[ 2 ];
        thisRow = (String[]) rows.elementAt( rowN );
        return thisRow[ colN ];
    }

    void addRow( String label, String data )
    {
        String[] newRow = new String[ 2 ];
        newRow[0] = label;
        newRow[1] = data;
        rows.addElement( newRow );
    }

    void insertRow( String label, String data, int beforeRow )
    {
        String[] newRow = new String[ 2 ];
        newRow[0] = label;
        newRow[1] = data;
        rows.insertElementAt( newRow, beforeRow );
    }


    /**
     * Parses the data in the raw buffer.
     * All parsed data is added to rows.
     */
    void parse()
    {
        int length;
        long unsignedFlags;

        rows = new Vector();

        if ( data.length < 8 )
        {
            valid = false;
            showRawError();
            return;
        }

        offset = 0;
        symbologyId = SYMBOLOGY_NONE;
        parsedData = "";
        addRow( "Date", datePrinted.toString() );

        try
        {
            failureFlags = readNumber( 4, 16 );
            deviation.setValue( readNumber( 3, 10 ) );

            addRow( "Deviation", Integer.toString( deviation.getValue() ) );

            // Convert failure flags to unsigned long
            unsignedFlags = (long) failureFlags & 0xFFFF;
            unsignedFlags += 0x10000;

            addRow( "Failure Flags", 
                    Long.toHexString( unsignedFlags ).substring( 1 ).toUpperCase()
                    + " (" 
                    + Long.toBinaryString( unsignedFlags ).substring( 1, 5 ) 
                    + " "
                    + Long.toBinaryString( unsignedFlags ).substring( 5, 9 )  
                    + " "
                    + Long.toBinaryString( unsignedFlags ).substring( 9, 13 ) 
                    + " "
                    + Long.toBinaryString( unsignedFlags ).substring( 13, 17 ) 
                    + ")");
            addRow( "Decodeability Failure", flagText( FAILURE_DECODEABILITY ) );
            addRow( "Defects Failure", flagText( FAILURE_DEFECTS ) );
            addRow( "Percent Decode Failure", flagText( FAILURE_PERCENT_DECODE ) );
            addRow( "Quiet Zone Failure", flagText( FAILURE_QUIET_ZONE ) );
            addRow( "Symbol Contrast Failure", flagText( FAILURE_CONTRAST ) );
            addRow( "Encodation Failure", flagText( FAILURE_ENCODATION ) );
            addRow( "Calibration Warning", flagText( FAILURE_CALIBRATION ) );
            addRow( "Signal Clipping", flagText( FAILURE_CLIPPING ) );

            if ( format == FORMAT_VALIDATION )
            {
                length = readNumber( 2, 10 );
                symbologyId = readNumber( 2, 10 );
                parsedData = decodeChars( length );
            }

            if ( format == FORMAT_LONG )
            {
                length = readNumber( 2, 10 );

                offset = 10;
                addRow( "Ref Decode", data[offset++] == 'P' ? "Pass" : "Fail" );
                addRow( "Decodeability Avg", Integer.toString( readNumber( 2, 10 ) ) );
                addRow( "Modulation Avg", Integer.toString( readNumber( 2, 10 ) ) );
                addRow( "Defects Avg", Integer.toString( readNumber( 2, 10 ) ) );
                addRow( "Edge Contrast Avg", Integer.toString( readNumber( 2, 10 ) ) );
                addRow( "Rmin/Rmax Avg", Integer.toString( readNumber( 2, 10 ) ) );
                addRow( "Symbol Contrast Avg", Integer.toString( readNumber( 2, 10 ) ) );
                addRow( "PCS Avg", Integer.toString( readNumber( 2, 10 ) ) );
                addRow( "R(White) Avg", Integer.toString( readNumber( 2, 10 ) ) );
                addRow( "R(Black) Avg", Integer.toString( readNumber( 2, 10 ) ) );
                addRow( "Ratio Avg", Integer.toString( readNumber( 2, 10 ) ) );
                addRow( "Bar Deviation Avg", Integer.toString( readNumber( 3, 10 ) ) );
                addRow( "Minimum Bar Dev Avg", Integer.toString( readNumber( 3, 10 ) ) );
                addRow( "Maximum Bar Dev Avg", Integer.toString( readNumber( 3, 10 ) ) );
                addRow( "Quiet Zone", data[offset++] == 'P' ? "Pass" : "Fail" );
                addRow( "Percent Decode Average", Integer.toString( readNumber( 2, 10 ) ) );
                addRow( "Absolute X Dimension", Integer.toString( readNumber( 3, 10 ) ) );
                addRow( "Overall Symbol Grade Avg", Integer.toString( readNumber( 2, 10 ) ) );
                addRow( "Direction", data[offset++] == '1' ? "Backward" : "Forward" );
                addRow( "Checksum", Integer.toString( readNumber( 3, 10 ) ) );
                addRow( "Self Check", 
                        Long.toHexString( (long) readNumber( 4, 16 ) + 0x10000 ).substring( 1 ).toUpperCase()
                                + Long.toHexString( (long) readNumber( 4, 16 ) + 0x10000 ).substring( 1 ).toUpperCase() );

                symbologyId = readNumber( 2, 10 );
                addRow( "Symbology and Addendum", 
                                Integer.toString( symbologyId )
                                + Integer.toString( readNumber( 2, 10 ) ) );
                addRow( "Horizontal Position", Integer.toString( readNumber( 4, 10 ) ) );
                addRow( "Vertical Position", Integer.toString( readNumber( 4, 10 ) ) );
                addRow( "Good Scans on Code", Integer.toString( readNumber( 3, 10 ) ) );
                addRow( "Total Scans on Code", Integer.toString( readNumber( 3, 10 ) ) );
                addRow( "Good Quiet Zones", Integer.toString( readNumber( 3, 10 ) ) );
                addRow( "Lead QZ in X's", Integer.toString( readNumber( 2, 10 ) ) );
                addRow( "Trail QZ in X's", Integer.toString( readNumber( 2, 10 ) ) );
                addRow( "Sync State", data[offset++] == '1' ? "On" : "Off" );
                addRow( "X Units Times 10", Integer.toString( readNumber( 2, 10 ) ) );
                addRow( "Percent Good Global Thresholds", Integer.toString( readNumber( 2, 10 ) ) );

                offset += 6;
                parsedData = decodeChars( length );
            }

            insertRow( "Symbology", getSymbologyName(), 2 );
            insertRow( "Barcode Data", parsedData, 3 );
        }
        catch ( Exception e )
        {
            System.out.println( "Barcode parse error @ " + offset + ": " + e );
            showRawError();
        }
    }

    /**
     * Helper function for adding the list of rows in response to invalid data.
     */
    void showRawError()
    {
        rows.removeAllElements();
        addRow( "Date", datePrinted.toString() );
        addRow( "Raw Data Error", "Barcode parse error at offset " + offset + "." );
        addRow( "Raw Data", rawDataText() );
    }

    /**
     * Returns a String representation of the raw data. Non-printing
     * characters are displayed between angle brackets.
     */
    String rawDataText()
    {
        byte[] temp = new byte[ data.length * 4 ];
        int n = 0;

        for ( int i = 0; i < data.length; i++ )
        {
            if ( ( data[i] >= 32 ) && ( data[i] <= 126 ) )
            {
                temp[n++] = data[i];
            }
            else
            {
                String hex = Integer.toHexString( 256 + ( data[i] & 0xFF ) );
                temp[n++] = (byte) '<';
                temp[n++] = (byte) hex.charAt( 1 );
                temp[n++] = (byte) hex.charAt( 2 );
                temp[n++] = (byte) '>';
            }
        }
        return new String( temp, 0, n );
    }

    /**
     * Decodes symbology data from the input buffer for the specified number
     * of symbol characters.
     * @param length The number of characters to decode.
     * @return A string of the decoded data.
     */
    String decodeChars( int length )
    {
        String result = "";
        String tempResult = "";

        resetCodeState();

        for ( int i = 0; i < length; i++ )
        {
            try
            {
                tempResult = decodeSymbol( Integer.parseInt( new String( data, offset + ( i * 2 ), 2 ), 16 ) );
            }
            catch ( StopException e )
            {
                // Back up return string by the temporary result and 
                // add terminate string
                result = result.substring( 0, result.length() - tempResult.length() );
                tempResult = e.message;
            }
            result += tempResult;
        }
        offset += length;
        return result;
    }

    /**
     * Resets state machine variables in preparation for parsing
     * data in a new symbol.
     */
    void resetCodeState()
    {
        codeSet = 0;
        shiftActive = false;
    }

    /**
     * Decodes a single symbol and returns the resulting string.
     * @param code Character code of the symbol to decode.
     * @return String of accumulated data.
     */
    String decodeSymbol( int code ) throws StopException
    {
        switch ( symbologyId )
        {
            case SYMBOLOGY_UPC_A:
            case SYMBOLOGY_UPC_A_2:
            case SYMBOLOGY_UPC_A_5:
            case SYMBOLOGY_EAN_13:
            case SYMBOLOGY_EAN_13_2:
            case SYMBOLOGY_EAN_13_5:
            case SYMBOLOGY_EAN_8:
            case SYMBOLOGY_EAN_8_2:
            case SYMBOLOGY_EAN_8_5:
            case SYMBOLOGY_UPC_E:
            case SYMBOLOGY_UPC_E_2:
            case SYMBOLOGY_UPC_E_5:
                return (char) ( code % 10 + '0' ) + "";
            case SYMBOLOGY_INTERLEAVED_2_OF_5:
                return (char) ( code / 10 + '0' ) + "" + (char) ( code % 10 + '0' );
            case SYMBOLOGY_CODABAR:
                switch ( code )
                {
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
                if ( code >= 16 )
                {
                    return (char) ( code - 16 + 'A' ) + "";
                }
                return (char) ( code + '0' ) + "";
            case SYMBOLOGY_CODE_39:
            case SYMBOLOGY_CODE_93:
                if ( code < 10 )
                {
                    return (char) ( code + '0' ) + "";
                }
                if ( code < 36 )
                {
                    return (char) ( code - 10 + 'A' ) + "";
                }
                switch ( code )
                {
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
                        return ( symbologyId == SYMBOLOGY_CODE_39 ? "[ST]" : "[S1]" );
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
                break;
            case SYMBOLOGY_CODE_128:
                String str = "";

                switch ( code )
                {
                    case 103:
                        // Code A START
                        {
                            codeSet = 0;
                            shiftActive = false;
                            return "[Start A]";
                        }
                    case 104:
                        // Code B START
                        {
                            codeSet = 1;
                            shiftActive = false;
                            return "[Start B]";
                        }
                    case 105:
                        // Code C START
                        {
                            codeSet = 2;
                            shiftActive = false;
                            return "[Start C]";
                        }
                    case 106:
                        {
                            StopException e = new StopException( this );
                            e.message = "[Stop]";
                            throw e;
                        }
                }

                if ( ( ( codeSet == 0 ) && ( !shiftActive ) ) || ( ( shiftActive ) && ( codeSet == 1 ) ) )
                {
                    switch ( code )
                    {
                        case 102:
                            str = "[F1]";
                            break;
                        case 97:
                            str = "[F2]";
                            break;
                        case 96:
                            str = "[F3]";
                            break;
                        case 101:
                            str = "[F4]";
                            break;
                        case 100:
                            str = "[Code B]";
                            break;
                        case 99:
                            str = "[Code C]";
                            break;
                        case 98:
                            str = "[Shift]";
                            break;
                        default:
                            if ( code < 64 )
                            {
                                str = (char) ( code + 32 ) + "";
                            }
                            else
                            {
                                str = "[C" + Integer.toString( 100 + ( code - 64 ) ).substring( 1, 3 ) + "]";
                            }
                            break;
                    }
                }

                if ( ( ( codeSet == 1 ) && ( !shiftActive ) ) || ( ( shiftActive ) && ( codeSet == 0 ) ) )
                {
                    switch ( code )
                    {
                        case 102:
                            str = "[F1]";
                            break;
                        case 97:
                            str = "[F2]";
                            break;
                        case 96:
                            str = "[F3]";
                            break;
                        case 101:
                            str = "[Code A]";
                            break;
                        case 100:
                            str = "[F4]";
                            break;
                        case 99:
                            str = "[Code C]";
                            break;
                        case 98:
                            str = "[Shift]";
                            break;
                        case 95:
                            str = "[DEL]";
                            break;
                        default:
                            str = (char) ( code + 32 ) + "";
                            break;
                    }
                }

                if ( codeSet == 2 )
                {
                    switch ( code )
                    {
                        case 102:
                            str = "[FNC 1]";
                            break;
                        case 101:
                            str = "[Code A]";
                            break;
                        case 100:
                            str = "[Code B]";
                            break;
                        default:
                            str = Integer.toString( ( code + 100 ) ).substring( 1, 3 );
                            break;
                    }
                }

                shiftActive = false;
                if ( str.equals( "[Shift]" ) )
                {
                    shiftActive = true;
                }
                if ( str.equals( "[Code A]" ) )
                {
                    codeSet = 0;
                }
                if ( str.equals( "[Code B]" ) )
                {
                    codeSet = 1;
                }
                if ( str.equals( "[Code C]" ) )
                {
                    codeSet = 2;
                }

                return str;
            default:
                return Integer.toHexString( code ).toUpperCase();
        }
        // Unmapped Code 39/93 values are shown as two decimal digits
        return (char) ( code / 10 + '0' ) + "" + (char) ( code % 10 + '0' );
    }

    /**
     * Parses a string of digits from the input data.
     *
     * @param length The max number of characters for the string, including sign.
     * @param radix Must be 10 or 16.
     * @return Integer containing the value of the string.
     */
    int readNumber( int length, int radix )
    {
        int value, copyOffset = offset;
        boolean negative = false;
        int origLength = length;
        boolean hex = false;

        // Skip over +, -, and leading zeroes
        if ( data[copyOffset] == '+' )
        {
            copyOffset++;
            length--;
        }
        if ( data[copyOffset] == '-' )
        {
            negative = true;
            copyOffset++;
            length--;
        }
        while ( ( data[copyOffset] == '0' ) && ( length > 1 ) )
        {
            copyOffset++;
            length--;
        }

        if ( ( radix == 10 ) && ( data[copyOffset] == '9' ) && ( data[copyOffset + 1] == 'A' ) )
        {
            value = 100;
        }
        else
        {
            // Parse the number
            value = Integer.parseInt( new String( data, copyOffset, length ), radix );
        }

        // Negate it if necessary
        if ( negative )
        {
            value = -value;
        }

        // Increment the offset by the full length regardless of the actual length
        // digits processed
        offset += origLength;

        return value;
    }

    /**
     * Returns the mask of the most important failure bit that is set,
     * or the raw failure flags if none of the known bits is set.
     */
    public int getPrimaryFailureBit()
    {
        if ( ( failureFlags & FAILURE_ENCODATION ) != 0 )
            return FAILURE_ENCODATION;
        if ( ( failureFlags & FAILURE_QUIET_ZONE ) != 0 )
            return FAILURE_QUIET_ZONE;
        if ( ( failureFlags & FAILURE_CONTRAST ) != 0 )
            return FAILURE_CONTRAST;
        if ( ( failureFlags & FAILURE_PERCENT_DECODE ) != 0 )
            return FAILURE_PERCENT_DECODE;
        if ( ( failureFlags & FAILURE_DEFECTS ) != 0 )
            return FAILURE_DEFECTS;
        if ( ( failureFlags & FAILURE_DECODEABILITY ) != 0 )
            return FAILURE_DECODEABILITY;
        if ( ( failureFlags & FAILURE_CALIBRATION ) != 0 )
            return FAILURE_CALIBRATION;
        if ( ( failureFlags & FAILURE_CLIPPING ) != 0 )
            return FAILURE_CLIPPING;
        return failureFlags;
    }

    /**
     * Returns a descriptive name of the most important failure.
     */
    public String getFailureName()
    {
        switch ( getPrimaryFailureBit() )
        {
            case 0x0000:
                return "Pass";
            case FAILURE_ENCODATION:
                return "Encodation";
            case FAILURE_QUIET_ZONE:
                return "Quiet Zone";
            case FAILURE_CONTRAST:
                return "Contrast";
            case FAILURE_PERCENT_DECODE:
                return "Percent Decode";
            case FAILURE_DEFECTS:
                return "Defects";
            case FAILURE_DECODEABILITY:
                return "Decodeability";
            case FAILURE_CALIBRATION:
                return "Calibration";
            case FAILURE_CLIPPING:
                return "Clipping";
            default:
                return "Unknown";
        }
    }

    /**
     * Returns a descriptive name of the Symbology.
     */
    public String getSymbologyName()
    {
        switch ( symbologyId )
        {
            case SYMBOLOGY_UPC_A:
                return "UPC A";
            case SYMBOLOGY_UPC_A_2:
                return "UPC A +2";
            case SYMBOLOGY_UPC_A_5:
                return "UPC A +5";
            case SYMBOLOGY_EAN_13:
                return "EAN 13";
            case SYMBOLOGY_EAN_13_2:
                return "EAN 13 +2";
            case SYMBOLOGY_EAN_13_5:
                return "EAN 13 +5";
            case SYMBOLOGY_EAN_8:
                return "EAN 8";
            case SYMBOLOGY_EAN_8_2:
                return "EAN 8 +2";
            case SYMBOLOGY_EAN_8_5:
                return "EAN 8 +5";
            case SYMBOLOGY_UPC_E:
                return "UPC E";
            case SYMBOLOGY_UPC_E_2:
                return "UPC E +2";
            case SYMBOLOGY_UPC_E_5:
                return "UPC E +5";
            case SYMBOLOGY_INTERLEAVED_2_OF_5:
                return "Interleaved 2 of 5";
            case SYMBOLOGY_CODABAR:
                return "Codabar";
            case SYMBOLOGY_CODE_39:
                return "Code 39";
            case SYMBOLOGY_CODE_93:
                return "Code 93";
            case SYMBOLOGY_CODE_128:
                return "Code 128";
            default:
                return "Unknown";
        }
    }

    /**
     * Returns a descriptive name of the Report.
     */
    public String getFormatName()
    {
        switch ( format )
        {
            case FORMAT_SHORT:
                return "Short";
            case FORMAT_VALIDATION:
                return "Validation";
            case FORMAT_LONG:
                return "Long";
            default:
                return "Unknown";
        }
    }

    /**
     * Returns "True" or "False" depending on whether the given bit is set in failureFlags.
     */
    String flagText( int mask )
    {
        if ( ( failureFlags & mask ) != 0 )
            return "True";
        return "False";
    }

    /**
     * Returns a text version of the deviation.
     */
    public String getDeviationText()
    {
        return String.valueOf( deviation.getValue() );
    }

    /**
     * Sets the print time.
     */
    public void setDatePrinted( String strIn )
    {
        datePrinted = parseDate( strIn );
    }

    /**
     * Returns the date printed,
     */
    public String getDatePrintedText()
    {
        return formatDate( datePrinted );
    }

    /**
     * Returns a Date object parsed from the given string.
     */
    public static Date parseDate( String strIn )
    {
        java.text.DateFormat fmt = java.text.DateFormat.getDateTimeInstance( java.text.DateFormat.LONG, java.text.DateFormat.LONG );
        try
        {
            return fmt.parse( strIn );
        }
        catch ( ParseException e )
        {
            return new Date( 0 );
        }
    }

    /**
     * Returns the given date as a string.
     */
    public static String formatDate( java.util.Date dateIn )
    {
        return DateFormat.getDateTimeInstance( DateFormat.LONG, DateFormat.LONG ).format( dateIn );
    }

    /**
     * Returns an array of constant test data.
     */
    public static BarcodeRecord[] createSamples( int dataCount )
    {
        BarcodeRecord[] sample = new BarcodeRecord[ dataCount ];
        for ( int i = 0; i < dataCount; i++ )
        {
            sample[i] = new BarcodeRecord( new String( "0000-1418\u0004P7772076204878680"
                    + "1126-86-19+03P90100400039000000000500179390000100"
                    + "110109A51011100000002B0D0A1D0A261F0A15120D0A1D12"
                    + "1817272B" ).getBytes(), new java.util.Date() );
        }

        return sample;
    }
}

/*
 * Runs a test pass of character sequence processing over the text of a dialog's input pane and
 * writes the result to its output pane. Construction loads patterns, character sets, formats,
 * variables and protocols from the manager by id. It also builds one CSTable per available table,
 * with its actions sorted into lists, and wires them all to a shared DataStream of input, rescan
 * and output buffers. DataScan.start then pulls characters one at a time: each is scanned against
 * the active action list and held while any action partly matches. On a full match the best action
 * per priority runs, writing output and pushing unconsumed input back for rescanning. Call the
 * constructor first, then startTest, which runs the scan, logs leftover buffer and mode state and
 * prints the log; setStopFlag ends the loop early.
 */
package com.dalvivik.pma.paa;

import com.dalvivik.pma.components.ConvertTables;
import com.dalvivik.pma.components.PpmEditorPane;
import com.dalvivik.pma.util.ResourceHandler;

import java.util.Vector;

public class TestPaa
{
    /**
     * Source of every scan entity, the list of available tables and the selected table index; this
     * field is only read in the constructor, where it is handed to DataScan.create.
     */
    private PaaBase cstManager;
    private CstTestDialog cstTestDialog;

    /**
     * Supplies log headings and message texts by key for MessageLog.printAll, startTest,
     * setStopFlag and the reply and event actions.
     */
    private ResourceHandler resources = new ResourceHandler('e',"com.dalvivik.pma.resources.CstTestDialog");

        //***********************************************************************
        // INTERNAL DEFINITIONS ...
        //***********************************************************************

    private static final int PAA_OK    =  0;
    private static final int PAA_ERROR = Integer.MIN_VALUE;

        //***********************************************************************
        // PRINTCHAR constants ...
        //***********************************************************************

        // Identifier ...
    private static final byte PRINTCHAR_srcAscii     = 0;
    /**
     * Values stored in DataStreamChar.source; printFormat switches on them to decide which data
     * field of a format item to write.
     */
    private static final byte PRINTCHAR_srcScanChar  = 1;
    private static final byte PRINTCHAR_srcPrintChar = 2;
    private static final byte PRINTCHAR_srcString    = 3;
    private static final byte PRINTCHAR_srcVariable  = 4;
    private static final byte PRINTCHAR_srcProtocol  = 5;

        //***********************************************************************
        // SCANCHAR constants ...
        //***********************************************************************

        // Identifier ...
    private static final byte SCANCHAR_typeEQ   = 0;
    /**
     * Scan types 0 to 7, the only values ScanChar.reformatType can yield; scanChar dispatches each
     * scan character to the matcher for its type.
     */
    private static final byte SCANCHAR_typeDC   = 1;
    private static final byte SCANCHAR_typeDCX  = 2;
    private static final byte SCANCHAR_typeIC   = 3;
    private static final byte SCANCHAR_typePAT  = 4;
    private static final byte SCANCHAR_typeCSET = 5;
    private static final byte SCANCHAR_typeFMT  = 6;
    private static final byte SCANCHAR_typeVAR  = 7;

    /**
     * Attribute bits decoded from an entry character. The same values are reused with different
     * meanings, so the name that applies depends on the reader: 0x01 is tested as parameter,
     * insert-before, start, 8-pin graphics and part flush; 0x02 as insert-after, end, 16-pin
     * graphics and part include; 0x04 as count and 24-pin graphics.
     */
    private static final byte SCANCHAR_attrParam       = 0x01;
    private static final byte SCANCHAR_attrBefore      = 0x01;
    private static final byte SCANCHAR_attrAfter       = 0x02;
    private static final byte SCANCHAR_attrInsert      = 0x03;
    private static final byte SCANCHAR_attrStart       = 0x01;
    private static final byte SCANCHAR_attrEnd         = 0x02;
    private static final byte SCANCHAR_attrCount       = 0x04;
    private static final byte SCANCHAR_attrDelimiter   = 0x10;
    private static final byte SCANCHAR_attrGfx08P      = 0x01;
    private static final byte SCANCHAR_attrGfx16P      = 0x02;
    private static final byte SCANCHAR_attrGfx24P      = 0x04;
    private static final byte SCANCHAR_attrGfxDTP      = 0x08;
    private static final byte SCANCHAR_attrFlush       = 0x01;
    private static final byte SCANCHAR_attrInclude     = 0x02;

    /**
     * Set by code on the final character of a scan string and never decoded from input:
     * reformatAttr yields at most 0x1F, so this bit cannot clash with decoded attributes.
     */
    private static final byte SCANCHAR_attrLastChar    = (byte)0x80;

    /**
     * Tags in the high nibble of an output-buffer character. createFormat masks with 0xF000 to
     * pick a PAT, FMT, VAR or protocol reference and uses the low byte as its index; a zero nibble
     * means a literal or parameter character.
     */
    private static final char SCANCHAR_outCHAR  = (char)0x0000;
    private static final char SCANCHAR_outPAT   = (char)0x1000;
    private static final char SCANCHAR_outFMT   = (char)0x2000;
    private static final char SCANCHAR_outVAR   = (char)0x3000;
    private static final char SCANCHAR_outPRTC  = (char)0x8000;

        //***********************************************************************
        // ACTION constants ...
        //***********************************************************************

        // Identifier ...

    private static final short ACTN_listDefault                 = 0x0000;
    /**
     * List ids double as indexes into the four-slot CSTable.ActionList array. listCstON holds the
     * actions scanned while a table is off; the two end lists are scanned during flush and quiet
     * modes.
     */
    private static final short ACTN_listCstON                   = 0x0001;
    private static final short ACTN_listFlushEnd                = 0x0002;
    private static final short ACTN_listQuietEnd                = 0x0003;

    /**
     * Action ids, stored in ActionInfo.actionId and dispatched by actionPerformed to one action
     * method each.
     */
    private static final short ACTN_idCstON                     = 0x0000;
    private static final short ACTN_idCstOFF                    = 0x0001;

    private static final short ACTN_idCstSelect                 = 0x0003;
    private static final short ACTN_idCstReset                  = 0x0004;
    private static final short ACTN_idReplace                   = 0x0005;
    private static final short ACTN_idRemove                    = 0x0006;
    private static final short ACTN_idInsert                    = 0x0007;

    private static final short ACTN_idFlushStart                = 0x0008;
    private static final short ACTN_idFlushStartEnd             = 0x0009;
    private static final short ACTN_idFlushEnd                  = 0x000A;
    private static final short ACTN_idFlushCount                = 0x000B;
    private static final short ACTN_idQuietStart                = 0x000C;
    private static final short ACTN_idQuietStartEnd             = 0x000D;
    private static final short ACTN_idQuietEnd                  = 0x000E;
    private static final short ACTN_idQuietCount                = 0x000F;

    private static final short ACTN_idSkipGfxPIN                = 0x0010;
    private static final short ACTN_idSkipGfxDTP                = 0x0011;

    private static final short ACTN_idReply                     = 0x0012;
    private static final short ACTN_idEvent                     = 0x0013;
    private static final short ACTN_idStore                     = 0x0014;
    private static final short ACTN_idResetAllVariables         = 0x0015;

        // Priority ...
    private static final short ACTN_priorityLow                 = 0x0000;
    /**
     * Priorities index DataScan.FullMatch, which keeps one full match per level; execute performs
     * them from high to low, and priorityLevels sizes that array.
     */
    private static final short ACTN_priorityNormal              = 0x0001;
    private static final short ACTN_priorityHigh                = 0x0002;
    private static final short ACTN_priorityLevels              = 3;

    /**
     * Phase markers kept in actnData1 of flush and quiet start/end combos: the start value means
     * the first half of the scan string is active, the end value the second half.
     */
    private static final int ACTN_dataFlushStart                = 0;
    private static final int ACTN_dataFlushEnd                  = 1;

    private static final int ACTN_dataQuietStart                = 0;
    private static final int ACTN_dataQuietEnd                  = 1;



        //***********************************************************************
        // MATCH constants ...
        //***********************************************************************

    public static final byte MATCH_None                         = 0x00;
    /**
     * Results of one matcher call. None drops the action from the current scan and Found advances
     * it. FmtPattern reports progress inside a format. Rescan means the matcher changed the
     * action's scan position, so the same host character must be tried again.
     */
    public static final byte MATCH_Found                        = 0x01;
    public static final byte MATCH_FmtPattern                   = 0x02;
    public static final byte MATCH_Rescan                       = 0x03;



    //===========================================================================
    // DataScan definitions ...
    //===========================================================================
    private DataScan paaSCAN;

        //***********************************************************************
        // Holds a single character from the host ...
        //***********************************************************************
    private class HostChar
    {
        /**
         * The character, its index in the host text or -1 when produced as output, whether it was
         * the last host character, and whether no character was available.
         */
        public char value;
        public int pos;
        public boolean isLast;
        public boolean isInvalid;

        /**
         * Used as a reusable holder that el_uwGetHostChar fills on each call.
         */
        public HostChar()
        {}

        public HostChar(char v, int p, boolean last)
        {
            value = v;
            pos = p;
            isLast = last;
            isInvalid = false;
        }

        /**
         * With a null source only isInvalid is set and the other fields keep their old values;
         * this is how the end of input reaches DataScan.start.
         */
        public void setChar(HostChar source)
        {
            if (source != null)
            {
                value = source.value;
                pos = source.pos;
                isLast = source.isLast;
                isInvalid = source.isInvalid;
            }
            else
            {
                isInvalid = true;
            }
        }

        /**
         * Used for characters taken from the output buffer: pos is -1 and isLast false, so a
         * generated character never ends the loop in start.
         */
        public void setChar(char v)
        {
            value = v;
            pos = -1;
            isInvalid = false;
            isLast = false;
        }
    } // HostChar


        //***********************************************************************
        // This object allows to process the Host Data character by character.
        //***********************************************************************
    private class HostData
    {
        /**
         * The pane read from, its text length taken once at construction, and the index of the
         * next character to read.
         */
        private PpmEditorPane data;
        private int size;
        private int pos;

        public HostData()
        {}

        public HostData(PpmEditorPane pane)
        {
            data = pane;
            size = pane.getText().length();
            pos = 0;
        }

        public boolean hasData()
        {
            // False for empty text and once every character has been read.
            return ((size > 0) && (pos < size));
        }

        /**
         * Returns null when all characters are read. Each call reads the one character at pos from
         * the pane and advances pos, so characters come out in text order, each once.
         */
        public HostChar getChar()
        {
            try
            {
                if (pos >= size)
                {
                    return null;
                }
                HostChar hc = new HostChar(data.getText(pos,1).charAt(0),pos,false);
                // Marks the character as last when it was the final one: with size 3 and pos 2,
                // pos becomes 3 and isLast is true.
                hc.isLast = ++pos == size;
                return hc;
            }
            catch(Exception e)
            {
                // A failed read is printed and yields null, which callers treat like the end of
                // data.
                System.out.println("PAA_HOSTDATA.getChar: "+e.toString());
            }
            return null;
        } // getChar

    } // HostData



        //***********************************************************************
        // Supports a character that will be sent to the host.
        //***********************************************************************
    private class DataStreamChar
    {
        /**
         * Tells which of the following fields holds this item's data; the others stay unset.
         */
        public byte source;
        public char dataAscii;
        public ScanChar dataScanChar;
        public DataStreamChar[] dataStreamChar;
        public ScanVariable dataVariable;
        public ScanProtocol dataProtocol;
        public String dataString;

        public DataStreamChar()
        {}

        public DataStreamChar(char ascii)
        {
            source = PRINTCHAR_srcAscii;
            // Only the low byte is kept, so 0x0141 is written out as 0x41.
            dataAscii = (char)(ascii & (char)0x00FF);
        }

        public DataStreamChar(ScanChar scanchar)
        {
            source = PRINTCHAR_srcScanChar;
            dataScanChar = scanchar;
        }

        public DataStreamChar(DataStreamChar[] printchar)
        {
            source = PRINTCHAR_srcPrintChar;
            dataStreamChar = printchar;
        }

        public DataStreamChar(String text)
        {
            source = PRINTCHAR_srcString;
            dataString = text;
        }

        public DataStreamChar(ScanVariable variable)
        {
            source = PRINTCHAR_srcVariable;
            dataVariable = variable;
        }

        public DataStreamChar(ScanProtocol protocol)
        {
            source = PRINTCHAR_srcProtocol;
            dataProtocol = protocol;
        }

    } // DataStreamChar



        //***********************************************************************
        // This class maintains the data handling pass the detected action.
        //***********************************************************************
    private class DataStream
    {
        /**
         * scanObjs resolves variable and protocol references for createFormat. The single
         * DataStream built in DataScan.create is shared by every table.
         */
        public ScanObjects scanObjs;
        public DataStreamIn in;          // Is the input buffer containing the data to be scanned.
        public DataStreamIn rescan;      // Is the input buffer for the rescan process ...
        public DataStreamOut out;        // Is the output buffer containing the data to be passed out.



            //-------------------------------------------------------------------
            // Defines the INPUT-STREAM object used to hold data pass from host.
            //-------------------------------------------------------------------
        public class DataStreamIn
        {

            /**
             * HostChar objects in arrival order. Index 0 is the oldest; during a match attempt it
             * is the first character of that attempt.
             */
            private Vector stream = new Vector();


            /**
             * Prints the buffered characters to standard output for debugging.
             */
            public void debugInfo()
            {
                StringBuffer buffer = new StringBuffer("");
                if (stream.isEmpty())
                {
                    System.out.println("INPUT: <Empty>");
                }
                else
                {
                    for (int i=0; i<stream.size(); i++)
                    {
                        buffer.append(viewChar(i).value);
                    }
                    System.out.println("INPUT: "+buffer.toString());
                }
            } // debug

            public boolean hasData()
            {
                return (!stream.isEmpty());
            }

            public int size()
            {
                return stream.size();
            } // size

            public HostChar viewChar(int index)
            {
                // Returns null only when the buffer is empty; an index at or beyond size() throws
                // from Vector.elementAt.
                return ((stream.isEmpty()) ? null : ((HostChar)stream.elementAt(index)));
            } // viewChar

            public HostChar getChar()
            {
                // Removes and returns the oldest character, or null when empty.
                return ((stream.isEmpty()) ? null : ((HostChar)stream.remove(0)));
            } // get

            public HostChar getLastChar()
            {
                if (stream.isEmpty())
                {
                    return null;
                }
                // Takes the newest character; pushBack uses this to move characters one at a time
                // from the end.
                HostChar c = (HostChar)stream.lastElement();
                stream.remove(c);
                return c;
            } // getLastChar

            public void putChar(HostChar c)
            {
                stream.add(c);
            } // putChar

            public void putChar(HostChar c, int pos)
            {
                // Inserts at a given index; pushBack inserts at 0 to place characters ahead of
                // data already waiting in rescan.
                stream.add(pos,c);
            } // putChar

            public void flush()
            {
                stream.removeAllElements();
            } // flush

            /**
             * Drops up to count characters from the front and stops when the buffer runs empty, so
             * flush(5) on three characters empties it; a count of zero or less removes nothing.
             */
            public void flush(int count)
            {
                if (!stream.isEmpty())
                {
                    for (int i=0; i<count; i++)
                    {
                        stream.remove(0);
                        if (stream.isEmpty())
                        {
                            break;
                        }
                    } // for
                }
            } // flush


        } // DataStreamIn

            //-------------------------------------------------------------------
            // Defines the OUTPUT-STREAM object used to hold data pass to host.
            //-------------------------------------------------------------------
        private class DataStreamOut
        {

            /**
             * Pending output text with a read index; characters before pos have already been
             * handed out.
             */
            private String stream = new String("");
            private int pos = 0;


            public DataStreamOut()
            {
            }


            public int size()
            {
                return stream.length();
            }


            public boolean hasData()
            {
                return ((stream.length() > 0) && (pos < stream.length()));
            } // hasData


            /**
             * Hands out the next pending character; when the last one is taken, the buffer and
             * index reset. For "AB" with pos 1, 'B' is returned and the buffer becomes empty.
             */
            public char getChar()
            {
                if (hasData())
                {
                    char c = stream.charAt(pos++);
                    if (pos == stream.length())
                    {
                        stream = "";
                        pos = 0;
                    }
                    return c;
                }
                // Returned when nothing is pending; el_paa_uwGetHostChar only calls getChar after
                // hasData is true.
                return 0x0800;
            } // getChar

            public void putChar(char c)
            {
                // Appends without touching pos, so characters added while reading are handed out
                // after the pending ones.
                stream = stream+c;
            } // putChar

            public void putString(String s)
            {
                stream = stream+s;
            } // putString

            public void flush()
            {
                stream = "";
                pos = 0;
            } // flush

            /**
             * Skips count pending characters; reaching or passing the end empties the buffer and
             * resets pos.
             */
            public void flush(int count)
            {
                pos = pos+count;
                if (pos >= stream.length())
                {
                    stream = "";
                    pos = 0;
                }
            } // flush

        } // DataStreamOut


        public DataStream()
        {}

        /**
         * Creates the three buffers. in holds the characters of the current match attempt, rescan
         * holds characters pushed back to be read again, and out holds characters to hand out.
         */
        public DataStream(ScanObjects so)
        {
            scanObjs = so;
            in = new DataStreamIn();
            rescan = new DataStreamIn();
            out = new DataStreamOut();
        }

        /**
         * Writes a format to the out buffer. Items that refer to scan characters copy the host
         * characters those characters matched, read from the in buffer by position, so this must
         * run before the matched characters are flushed from in. A null format writes nothing.
         */
        public void printFormat(DataStreamChar[] format)
        {
            if (format == null)
                return;

            for (int i=0; i<format.length; i++)
            {
                DataStreamChar pc = format[i];
                switch (pc.source)
                {
                    case PRINTCHAR_srcAscii :
                        out.putChar(pc.dataAscii);
                        break;

                    case PRINTCHAR_srcScanChar :
                        ScanChar sc = pc.dataScanChar;
                        switch (sc.type)
                        {
                            case SCANCHAR_typeFMT :
                                ScanFormatInfo info = (ScanFormatInfo)sc.scanObj;
                                ScanFormatChar[] fsc = info.scanPart;
                                // A start or end delimiter is copied only when its part is
                                // included and it matched one character; the main part copies all
                                // of its matched characters.
                                if (fsc[0].include && (fsc[0].scanSize == 1))
                                    out.putChar(in.viewChar(fsc[0].scanPos).value);
                                if (fsc[1].include && (fsc[1].scanSize > 0))
                                    for (int j=0; j<fsc[1].scanSize; j++)
                                        out.putChar(in.viewChar(fsc[1].scanPos+j).value);
                                if (fsc[2].include && (fsc[2].scanSize == 1))
                                    out.putChar(in.viewChar(fsc[2].scanPos).value);
                                break;
                            default :
                                // Copies the scanSize characters this scan character matched,
                                // starting at its scanPos. With scanPos 2 and scanSize 3, in
                                // characters 2, 3 and 4 are written; scanSize 0 writes nothing.
                                if (sc.scanSize == 1)
                                {
                                    out.putChar(in.viewChar(sc.scanPos).value);
                                }
                                else
                                {
                                    for (int j=0; j<sc.scanSize; j++)
                                        out.putChar(in.viewChar(sc.scanPos+j).value);
                                }
                                break;
                        } // switch
                        break;

                    case PRINTCHAR_srcPrintChar :
                        // Nested formats, such as an insert text placed inside an echo of the scan
                        // string, are written recursively in place.
                        printFormat(pc.dataStreamChar);
                        break;

                    case PRINTCHAR_srcString :
                        out.putString(pc.dataString);
                        break;

                    case PRINTCHAR_srcVariable :
                        ScanVariable var = pc.dataVariable;
                        // Writes the variable's stored characters; size 0 writes nothing.
                        for (int j=0; j<var.size; j++)
                            out.putChar(var.scanChar[j].value);
                        break;

                    case PRINTCHAR_srcProtocol :
                        // Protocol references produce no output.
                        break;

                    default :
                        break;
                } // switch
            } // for
        } // printFormat

        /**
         * Turns an output buffer into format items, rewriting array c in place during the PAT
         * remap. PAT and FMT references index the PAT and FMT characters of scan string str, in
         * order. VAR and protocol references are looked up by id. Any other character becomes a
         * literal or, with wParams, the parameter character of str it names.
         */
        public DataStreamChar[] createFormat(ScanChar[] str, char[] c, boolean wParams)
        {
            Vector pat = new Vector();
            Vector fmt = new Vector();
            Vector frm = new Vector();

            // Collects the PAT and FMT scan characters in order, so index 1 of an FMT reference
            // means the second FMT character of str.
            for (int i=0; i<str.length; i++)
            {
                ScanChar sc = str[i];
                if (sc.type == SCANCHAR_typePAT)
                {
                    pat.add(sc);
                }
                else if (sc.type == SCANCHAR_typeFMT)
                {
                    fmt.add(sc);
                }
            } // for

            for (int i=0; i<c.length; i++)
            {

                // A non-zero nibble at 0x0F00 becomes a PAT reference numbered from one, replacing
                // the whole character including its low byte: 0x0300 becomes 0x1002, the third PAT
                // character.
                if ((c[i] & (char)0x0F00) > 0)
                {
                    c[i] = (char)(SCANCHAR_outPAT+((((c[i] & (char)0x0F00) >> 8) & (char)0xFF)-1));
                }

                // The low byte is the reference index for every tagged case.
                char index = (char)(c[i] & (char)0x00FF);
                switch (c[i] & (char)0xF000)
                {
                    case SCANCHAR_outPAT :
                        ScanChar scanChar = (ScanChar)pat.elementAt(index);
                        frm.add(new DataStreamChar(scanChar));
                        break;
                    case SCANCHAR_outFMT :
                        scanChar = (ScanChar)fmt.elementAt(index);
                        frm.add(new DataStreamChar(scanChar));
                        break;
                    case SCANCHAR_outVAR :
                        // getVariable searches by Id rather than list position, so the index here
                        // is a variable id.
                        ScanVariable var = scanObjs.getVariable(index);
                        frm.add(new DataStreamChar(var));
                        break;
                    case SCANCHAR_outPRTC :
                        ScanProtocol prc = scanObjs.getProtocol(index);
                        frm.add(new DataStreamChar(prc));
                        break;
                    default:
                        // With wParams, a literal equal to the value of a parameter-flagged scan
                        // character is replaced by that character, so the output repeats what it
                        // matched; otherwise the literal itself is written.
                        if (wParams)
                        {
                            ScanChar sctmp = null;
                            if ((sctmp = getParameter(str,c[i])) != null)
                            {
                                frm.add(new DataStreamChar(sctmp));
                            }
                            else
                            {
                                frm.add(new DataStreamChar(c[i]));
                            }
                        }
                        else
                        {
                            frm.add(new DataStreamChar(c[i]));
                        }
                        break;
                } // switch

            } // for
            DataStreamChar[] format = new DataStreamChar[frm.size()];
            frm.copyInto(format);
            return format;
        } // createFormat

        /**
         * Returns the first scan character whose value equals label and whose attrParam bit is
         * set, or null.
         */
        private ScanChar getParameter(ScanChar[] ichar, char label)
        {
            for (int i=0; i<ichar.length; i++)
            {
                if ((ichar[i].value == label) && ichar[i].testAttr(SCANCHAR_attrParam))
                {
                    return ichar[i];
                }
            }
            return null;
        } // getParameter



        /**
         * True while characters of an unfinished match or pushed-back characters remain; startTest
         * warns about them after a run.
         */
        public boolean hasDataInBuffer()
        {
            return (in.hasData() || rescan.hasData());
        }

        /**
         * Renders the first len characters of in for the log without removing them; len must not
         * exceed the buffer size. Control codes use ConvertTables.ctrlCodes, values above 0x7F
         * appear in hex such as <0x9b>, and an empty buffer gives an empty string.
         */
        public String viewDataInBuffer(int len)
        {
            String s = new String();
            if (in.hasData())
            {
                for (int i=0; i<len; i++)
                {
                    // Only the low byte is shown, so every value falls into one of the three
                    // branches below.
                    char c = (char)(in.viewChar(i).value & 0x00FF);
                    if (c <= 0x1F)
                    {
                        s = s+ConvertTables.ctrlCodes[c];
                    }
                    else if (c <= 0x7F)
                    {
                        s = s+c;
                    }
                    else
                    {
                        s = s+"<0x"+Integer.toHexString(c)+">";
                    }
                }
            }
            return s;
        }

        /**
         * Empties both input buffers into one display string, rescan first and then in, formatted
         * as in viewDataInBuffer.
         */
        public String getDataInBuffer()
        {
            String s = new String();
            while (rescan.hasData())
            {
                char c = (char)(rescan.getChar().value & 0x00FF);
                if (c <= 0x1F)
                {
                    s = s+ConvertTables.ctrlCodes[c];

                }
                else if (c <= 0x7F)
                {
                    s = s+c;
                }
                else
                {
                    s = s+"<0x"+Integer.toHexString(c)+">";
                }
            }

            while (in.hasData())
            {
                char c = (char)(in.getChar().value & 0x00FF);
                if (c <= 0x1F)
                {
                    s = s+ConvertTables.ctrlCodes[c];

                }
                else if (c <= 0x7F)
                {
                    s = s+c;
                }
                else
                {
                    s = s+"<0x"+Integer.toHexString(c)+">";
                }
            }
            return s;
        } // getDataInBuffer

        /**
         * Moves everything left in in to rescan so it is read again before new host data. When
         * rescan already holds characters, in's characters are taken from the end and inserted at
         * the front, keeping their order ahead of rescan: in [a,b] and rescan [x] give [a,b,x].
         */
        public void pushBack()
        {
            if (rescan.hasData())
            {
                while(in.hasData())
                {
                    rescan.putChar(in.getLastChar(),0);
                }
            }
            else
            {
                while(in.hasData())
                {
                    rescan.putChar(in.getChar());
                }
            }
        } // pushBack

    } // DataStream

        //***********************************************************************
        // This is the basic scan unit of a scan object (String, Pattern, ...)
        //***********************************************************************
    private class ScanChar
    {

        /**
         * value is the low byte of the entry character, replaced by a list index once a PAT, CSET,
         * FMT or VAR reference is resolved. scanPos and scanSize record where in the in buffer
         * this character's match began and how many characters it matched.
         */
        public char value;
        public byte type;
        public byte attr;
        public int scanPos;
        public int scanSize;
        public Object scanObj;


        public ScanChar()
        {}

        /**
         * Decodes an entry character: value from bits 0 to 7, type from bit 8 and bits 14 to 15,
         * attributes from bits 9 to 13. For 0x0241, value is 0x41, type is EQ and attr is 0x01.
         */
        public ScanChar(char c)
        {
            value = reformatChar(c);
            type = reformatType(c);
            attr = reformatAttr(c);
            scanSize = 0;
            scanPos = 0;
            scanObj = null;
        }

        /**
         * Builds a character directly; createSkipGfxPIN uses it for padding don't-care characters.
         */
        public ScanChar(char v, byte t, byte a)
        {
            value = v;
            type = t;
            attr = a;
            scanSize = 0;
            scanPos = 0;
            scanObj = null;
        }

        public void setAttr(byte a) { attr |= a; }

        public void clearAttr(byte a) { attr &= ~a; }

        public boolean testAttr(byte a) { return ((attr & a) != 0); }

        /**
         * attr is a byte, so with the 0x80 bit set it is negative and sign-extends; the 0xFF80
         * mask test is therefore non-zero exactly when that bit is set.
         */
        public boolean isLast() { return ((attr & 0xFF80) != 0); }

        protected char reformatChar(char c) { return (char)(c & (char)0x00FF); }

        /**
         * Bit 8 contributes 4 and bits 14 to 15 add 0 to 3, giving 0 to 7. 0x8041 gives 0 + 2,
         * type DCX; 0x4141 gives 4 + 1, type CSET.
         */
        protected byte reformatType(char c) { return (byte)(((c & (char)0x100) >> 6)+(c >> 14)); }

        /**
         * Keeps bits 9 to 13 shifted down, so results range from 0 to 0x1F: 0x2A00 gives 0x15.
         */
        protected byte reformatAttr(char c) { return (byte)((c & (char)0x3E00) >> 9); }

        /**
         * Builds a one-line debug description with the value, type name, attribute flags, scanPos
         * and scanSize.
         */
        public String ToString()
        {
            String s = new String("SCANCHAR[value=");
            if ((value >= 0x20) && (value <= 0x7F))
            {
                s = s+"'"+value+"', type=";
            }
            else
            {
                s = s+"<"+Integer.toHexString(value)+">, type=";
            }
            switch (type)
            {
                case SCANCHAR_typeEQ    : s = s+"EQ,  "; break;
                case SCANCHAR_typeDC    : s = s+"DC,  "; break;
                case SCANCHAR_typeDCX   : s = s+"DCX, "; break;
                case SCANCHAR_typeIC    : s = s+"IC,  "; break;
                case SCANCHAR_typePAT   : s = s+"PAT, "; break;
                case SCANCHAR_typeCSET  : s = s+"CSET,"; break;
                case SCANCHAR_typeFMT   : s = s+"FMT, "; break;
                case SCANCHAR_typeVAR   : s = s+"VAR, "; break;
            }
            s = s+"attr=";
            byte count = (byte)0x00;
            byte bit = (byte)0x80;
            while (count < 8)
            {
                s = s+(testAttr(bit) ? "1" : "0");
                count++;
                bit >>= 1;
            }

            s = s+", scanPos="+scanPos+", scanSize="+scanSize+"]\r\n";
            return s;
        }

    } // ScanChar




        //***********************************************************************
        // Class with the information (Scan characters) for one character set.
        //***********************************************************************
    private class ScanCharSet
    {

        /**
         * mask is a 256-bit membership set stored in 32 bytes, and bit holds the single-bit masks
         * 1 to 128. index is written by getCharSet with the set's list position.
         */
        private int Id;
        private byte[] bit;
        private byte[] mask;
        public int index;


        public ScanCharSet()
        {}

        /**
         * Ids outside 0 to 257 leave Id at Integer.MIN_VALUE and the arrays unallocated, so no
         * lookup by a real id matches the set.
         */
        public ScanCharSet(int id, byte[] range)
        {
            if ((id < 0) || (id > 257))
            {
                Id = Integer.MIN_VALUE;
                return;
            }

            Id = id;
            bit = new byte[8];
            mask = new byte[32];

            for (byte i=0; i<8; i++)
            {
                bit[i] = (byte)(1 << i);
            }

            for (byte i=0; i<32; i++)
            {
                mask[i] = 0x00;
            }

            // Each range byte is added as a member. A negative byte widens to a char such as
            // 0xFF80, which addChar folds back to the slot of 0x80.
            if (range != null)
            {
                for (int i=0; i<range.length; i++)
                {
                    addChar((char)range[i]);
                }
            }
        } // ScanCharSet

        public void addChar(char c)
        {
            // Byte (c >> 3) & 0x1F and bit c & 7 locate the member: 'A' (0x41) sets bit 1 of byte
            // 8. The 0x1F mask folds every char into 0 to 255, so 0x141 shares the slot of 0x41.
            mask[(c >> 3) & 0x1F] |= bit[c & 0x07];
        } // addChar

        public void removeChar(char c)
        {
            mask[(c >> 3) & 0x1F] &= ~bit[c & 0x07];
        } // removeChar

        public boolean containsChar(char c)
        {
            return ((mask[(c >> 3) & 0x1F] & bit[c & 0x07]) != 0);
        } // containsChar

        /**
         * Debug text listing the set's id and each member from 0 to 255.
         */
        public String debugInfo()
        {
            String s = new String();
            s = "ScanCharSet['";
            if ((Id >= 32) && (Id <= 127))
            {
                s = s+((char)Id);
            }
            else
            {
                s = s+ConvertTables.ctrlCodes[(char)(Id & 0x00FF)];
            }
            s = s+"' Id="+Id+" Set='";
            for (char c=0; c<256; c++)
            {
                if (containsChar(c))
                {
                    if ((c >= 32) && (c <= 127))
                    {
                        s = s+c;
                    }
                    else
                    {
                        s = s+ConvertTables.ctrlCodes[c];
                    }
                }
            } // for
            s = s+"']";
            return s;
        } // debugInfo

    } // ScanCharSet



        //***********************************************************************
        // Class defining the basic scan pattern.
        //***********************************************************************
    private class ScanPattern
    {

        /**
         * scanChar holds the decoded pattern characters, with the last one flagged. index is
         * written by getPattern with the pattern's list position.
         */
        public Pattern pattern;
        public int Id;
        public int index;
        public ScanChar[] scanChar;
        public int size;


        public ScanPattern()
        {}

        /**
         * Ids outside 0 to 255 are rejected by setting Id to Integer.MIN_VALUE and leaving the
         * other fields unset.
         */
        public ScanPattern(int id, Pattern pat)
        {
            if ((id < 0) || (id > 255))
            {
                Id = Integer.MIN_VALUE;
                return;
            }

            Id = id;
            pattern = pat;
            size = pat.getPattern().length();
            scanChar = new ScanChar[size];


            // Parse pattern and set up scanChar array...
            for (int i=0; i<size; i++)
            {
                // Each pattern character is decoded like an entry character, so a pattern may
                // itself hold DC, IC, CSET and other typed characters.
                scanChar[i] = new ScanChar(pattern.getPattern().charAt(i));
            }
            // Flags the end so scanChar knows when the pattern is complete and returns to the
            // outer scan string. An empty pattern string makes this index -1, and the exception
            // leaves the constructor.
            scanChar[size-1].setAttr(SCANCHAR_attrLastChar);

        } // ScanPattern


        public String debugInfo()
        {
            String s = new String();
            s = "ScanPattern['"+pattern.getName()+"' Id="+Id+" size="+size+" pattern='";
            for (int i=0; i<size; i++)
            {
                char c = scanChar[i].value;
                if ((c >= 32) && (c <= 127))
                {
                    s = s+c;
                }
                else
                {
                    s = s+ConvertTables.ctrlCodes[c];
                }
            }
            s = s+"']";
            return s;
        } // debugInfo

    } // ScanPattern



        //***********************************************************************
        // Class defining the extended scan pattern to support START and END
        // delimiter.
        //***********************************************************************
    private class ScanFormatChar extends ScanChar
    {

        /**
         * Id is the part number: 0 start, 1 main, 2 end. minSize and maxSize bound how many
         * characters the part may match, and ignore skips the part. include and flush decide
         * whether actionStore copies the part's characters into a variable and whether it keeps
         * them out of the output.
         */
        public int Id;
        public int minSize;
        public int maxSize;
        public boolean ignore;
        public boolean include;
        public boolean flush;


        public ScanFormatChar()
        {
            super();
        }


        /**
         * Copies the decoded character for part id from the format and sets its size bounds and
         * handling flags; any other id marks the part invalid.
         */
        public ScanFormatChar(int id, ScanFormat pat)
        {
            super();

            Id = id;

            switch (id)
            {
                case 0x00 :     // Start ...
                    value = pat.scanChar[0].value;
                    type = pat.scanChar[0].type;
                    attr = pat.scanChar[0].attr;
                    scanObj = pat.scanChar[0].scanObj;
                    scanSize = 0;
                    scanPos = 0;
                    maxSize = minSize = 1;
                    // With automatic delimiters the part is never skipped, and its include and
                    // flush flags come from the format's flags.
                    if (pat.autoDelimiter())
                    {
                        ignore = false;
                        include = pat.autoDelimiterInclude();
                        flush = pat.autoDelimiterFlush();
                    }
                    else
                    {
                        // Otherwise the start part is skipped when the format lacks the
                        // start-delimiter flag, and include and flush come from attribute bits
                        // 0x02 and 0x01.
                        ignore = pat.ignoreStartDelimiter();
                        include = ((attr & SCANCHAR_attrInclude) != 0);
                        flush = ((attr & SCANCHAR_attrFlush) != 0);
                    }
                    break;

                case 0x01 :     // Main ...
                    value = pat.scanChar[1].value;
                    type = pat.scanChar[1].type;
                    attr = pat.scanChar[1].attr;
                    scanObj = pat.scanChar[1].scanObj;
                    scanSize = 0;
                    scanPos = 0;
                    // The main part's bounds come from the formatted pattern's minimum and maximum
                    // length.
                    minSize = pat.pattern.getMinimumLength();
                    maxSize = pat.pattern.getMaximumLength();
                    ignore = false;
                    include = ((attr & SCANCHAR_attrInclude) != 0);
                    flush = ((attr & SCANCHAR_attrFlush) != 0);
                    break;

                case 0x02 :     // End ...
                    value = pat.scanChar[2].value;
                    type = pat.scanChar[2].type;
                    attr = pat.scanChar[2].attr;
                    scanObj = pat.scanChar[2].scanObj;
                    scanSize = 0;
                    scanPos = 0;
                    maxSize = minSize = 1;
                    if (pat.autoDelimiter())
                    {
                        ignore = false;
                        include = pat.autoDelimiterInclude();
                        flush = pat.autoDelimiterFlush();
                    }
                    else
                    {
                        ignore = pat.ignoreEndDelimiter();
                        include = ((attr & SCANCHAR_attrInclude) != 0);
                        flush = ((attr & SCANCHAR_attrFlush) != 0);
                    }
                    break;

                default :
                    Id = Integer.MIN_VALUE;
                    break;
            } // switch

        } // ScanFormatChar

    } // ScanFormatChar



        //***********************************************************************
        // Class defining the type FMT info (3 parts: Start, Main and End
        // characters).
        //***********************************************************************
    private class ScanFormatInfo
    {

        /**
         * pattern is the format definition and scanPart holds the start, main and end parts;
         * scanChar is the part being matched now. scanComplete is set once the format has matched
         * fully. scanIgnoreLast is set when the character that ended the format is not part of the
         * match.
         */
        public ScanFormat pattern;
        public ScanFormatChar[] scanPart;
        public ScanFormatChar scanChar;
        public boolean scanComplete;
        public boolean scanIgnoreLast;


        public ScanFormatInfo()
        {}

        /**
         * ActionInfo.initialize builds one instance for each FMT character of each action, so one
         * action's progress never disturbs another action using the same format.
         */
        public ScanFormatInfo(ScanFormat pat)
        {
            pattern = pat;
            scanPart = new ScanFormatChar[3];
            scanPart[0] = new ScanFormatChar(0x00,pat);
            scanPart[1] = new ScanFormatChar(0x01,pat);
            scanPart[2] = new ScanFormatChar(0x02,pat);
            scanChar = scanPart[0];
        } // ScanFormatInfo

    } // ScanFormatInfo



        //***********************************************************************
        // Class defining the extended scan pattern to support START and END
        // delimiter.
        //***********************************************************************
    private class ScanFormat
    {

        /**
         * scanChar holds the decoded start delimiter, data pattern and end delimiter, and flags
         * keeps the formatted pattern's flags for the queries below. index is written by
         * getFormat.
         */
        public FormattedPattern pattern;
        public int Id;
        public int index;
        public ScanChar[] scanChar;
        public int flags;


        public ScanFormat()
        {}

        public ScanFormat(int id, FormattedPattern pat)
        {
            if ((id < 0) || (id > 255))
            {
                Id = Integer.MIN_VALUE;
                return;
            }

            Id = id;
            pattern = pat;

            flags = pat.getFlags();

            scanChar = new ScanChar[3];
            // The three values are cast to char and decoded like entry characters, so each can be
            // EQ, DC, CSET or another type.
            scanChar[0] = new ScanChar((char)pat.getStartDelimiter());
            scanChar[1] = new ScanChar((char)pat.getDataPattern());
            scanChar[2] = new ScanChar((char)pat.getEndDelimiter());

        } // ScanFormat

        /**
         * Each query tests one FormattedPattern flag bit through checkFlag; the two ignore queries
         * return true when their delimiter flag is clear.
         */
        public boolean autoDelimiter()
        {
           return checkFlag(FormattedPattern.FLAG_AUTO_DELIMITER);
        }

        public boolean ignoreStartDelimiter()
        {
           return !checkFlag(FormattedPattern.FLAG_START_DELIMITER);
        }

        public boolean ignoreEndDelimiter()
        {
           return !checkFlag(FormattedPattern.FLAG_END_DELIMITER);
        }

        public boolean autoDelimiterInclude()
        {
           return checkFlag(FormattedPattern.FLAG_INCLUDE_AUTO_DELIMITER);
        }

        public boolean autoDelimiterFlush()
        {
           return checkFlag(FormattedPattern.FLAG_FLUSH_AUTO_DELIMITER);
        }

        public boolean checkFlag(int flag)
        {
           return ((flags & flag) != 0);
        }

        public String debugInfo()
        {
            String s = new String();
            s = "ScanFormat['"+pattern.getName()+"' Id="+Id;
            s = s+"]";
            return s;
        } // debugInfo

    } // ScanFormat


        //***********************************************************************
        // Class defining the type VAR test variable.
        //***********************************************************************
    private class ScanVariable
    {

        /**
         * tempVar collects characters between clear and store. scanChar and size hold the stored
         * content that scanVAR matches and printFormat writes.
         */
        private PaaVariable variable;
        private Vector tempVar;
        public int Id;
        public int index;
        public ScanChar[] scanChar;
        public int size;


        public ScanVariable()
        {}

        /**
         * Ids outside 0 to 256 leave Id at Integer.MIN_VALUE and tempVar unallocated.
         */
        public ScanVariable(int id, PaaVariable var)
        {
            if ((id < 0) || (id > 256))
            {
                Id = Integer.MIN_VALUE;
                return;
            }

            Id = id;
            variable = var;
            tempVar = new Vector();
            size = 0;
        } // ScanVariable

        /**
         * reset drops the stored content, so scanVAR fails on the variable until the next store;
         * clear only empties the collection buffer.
         */
        public void reset()
        {
            scanChar = null;
            size = 0;
        }

        public void clear()
        {
            tempVar.clear();
        }

        /**
         * Characters go through the decoding ScanChar constructor; any character below 0x100
         * decodes to type EQ with no attributes, so stored content later matches literally.
         */
        public void add(char c)
        {
            tempVar.add(new ScanChar(c));
        }

        public void add(HostChar hc)
        {
            tempVar.add(new ScanChar(hc.value));
        }

        /**
         * Copies the collected characters into a new stored array and flags the last one. With
         * nothing collected, size becomes 0 and scanVAR treats the variable as empty.
         */
        public void store()
        {
            if ((size = tempVar.size()) > 0)
            {
                scanChar = new ScanChar[size];
                tempVar.copyInto(scanChar);
                scanChar[size-1].setAttr(SCANCHAR_attrLastChar);
            }
        }

        public String debugInfo()
        {
            String s = new String();
            s = "ScanVariable['"+variable.getName()+"' Id="+Id+" size="+size+" content='";
            for (int i=0; i<size; i++)
            {
                char c = scanChar[i].value;
                if ((c >= 32) && (c <= 127))
                {
                    s = s+c;
                }
                else
                {
                    s = s+ConvertTables.ctrlCodes[c];
                }
            }
            s = s+"']";
            return s;
        } // debugInfo

    } // ScanVariable



        //***********************************************************************
        // Class defining the type PRTC SCAN_PROTOCOL object.
        //***********************************************************************
    private class ScanProtocol
    {

        /**
         * Wraps a status protocol for output references; index is written by getProtocol.
         */
        public StatusProtocol protocol;
        public int Id;
        public int index;


        public ScanProtocol()
        {}

        /**
         * Ids outside 0 to 255 are rejected by setting Id to Integer.MIN_VALUE.
         */
        public ScanProtocol(int id, StatusProtocol pr)
        {
            if ((id < 0) || (id > 255))
            {
                Id = Integer.MIN_VALUE;
                return;
            }

            Id = id;
            protocol = pr;

        } // ScanProtocol

        public String debugInfo()
        {
            String s = new String();
            s = "ScanProtocol['"+protocol.getName()+"' Id="+Id;
            s = s+"]";
            return s;
        } // debugInfo

    } // ScanProtocol


        //***********************************************************************
        // This class maintains the Scan objects (Patterns, Formats, Variables,
        // etc.).
        //***********************************************************************
    private class ScanObjects
    {

        /**
         * Lists of all resolved scan objects. After resolution, reference characters hold an index
         * into these lists, written by the get methods.
         */
        private PaaBase cstManager;
        public Vector scanCharSetList;        // List of ScanCharSet objects ...
        public Vector scanPatternList;        // List of ScanPattern objects ...
        public Vector scanFormatList;         // List of ScanFormat objects ...
        public Vector scanVariableList;       // List of ScanVariable objects ...
        public Vector scanProtocolList;       // List of ScanProtocol objects ...


        public ScanObjects()
        {}

        /**
         * Character sets are built first because createPatterns and createFormats resolve CSET
         * characters through getCharSet. Ids for which the manager returns null are skipped.
         */
        public ScanObjects(PaaBase manager)
        {
            cstManager = manager;

            scanCharSetList = new Vector();
            scanPatternList = new Vector();
            scanFormatList = new Vector();
            scanVariableList = new Vector();
            scanProtocolList = new Vector();

            createCharSets();

            createPatterns();

            createVariables();

            createFormats();

            createProtocols();

        } // ScanObjects


        /**
         * Each get method searches its list by Id; on a hit it stores the list position in the
         * object's index field before returning it. It returns null when no id matches.
         */
        public ScanCharSet getCharSet(int id)
        {
            for (int i=0; i<scanCharSetList.size(); i++)
            {
                ScanCharSet cset = (ScanCharSet)scanCharSetList.elementAt(i);
                if (cset.Id == id)
                {
                    cset.index = i;
                    return cset;
                }
            }
            return null;
        } // getCharSet

        public ScanPattern getPattern(int id)
        {
            for (int i=0; i<scanPatternList.size(); i++)
            {
                ScanPattern pat = (ScanPattern)scanPatternList.elementAt(i);
                if (pat.Id == id)
                {
                    pat.index = i;
                    return pat;
                }
            }
            return null;
        } // getPattern

        public ScanFormat getFormat(int id)
        {
            for (int i=0; i<scanFormatList.size(); i++)
            {
                ScanFormat frm = (ScanFormat)scanFormatList.elementAt(i);
                if (frm.Id == id)
                {
                    frm.index = i;
                    return frm;
                }
            }
            return null;
        } // getFormat

        public ScanVariable getVariable(int id)
        {
            for (int i=0; i<scanVariableList.size(); i++)
            {
                ScanVariable var = (ScanVariable)scanVariableList.elementAt(i);
                if (var.Id == id)
                {
                    var.index = i;
                    return var;
                }
            }
            return null;
        } // getVariable

        /**
         * Drops the stored content of every variable through reset.
         */
        public void resetAllVariables()
        {
            for (int i=0; i<scanVariableList.size(); i++)
            {
                ScanVariable var = (ScanVariable)scanVariableList.elementAt(i);
                var.reset();
            }
        } // resetAllVariables

        public ScanProtocol getProtocol(int id)
        {
            for (int i=0; i<scanProtocolList.size(); i++)
            {
                ScanProtocol pr = (ScanProtocol)scanProtocolList.elementAt(i);
                if (pr.Id == id)
                {
                    pr.index = i;
                    return pr;
                }
            }
            return null;
        } // getProtocol


            //-------------------------------------------------------------------
            // Convert PatternCharacter entities to ScanObject (ScanCharSet).
            //-------------------------------------------------------------------
        private void createCharSets()
        {
            // Asks for ids 0 to 255. Any exception, such as a failed cast, is printed and ends the
            // loop, so later ids are not added.
            try
            {
                for (int id=0; id<256; id++)
                {
                    PatternCharacter pc = null;
                    if ((pc = getCstPatternCharacter(id)) != null)
                    {
                        scanCharSetList.add(new ScanCharSet(id,pc.getRange()));
                    }
                }
            }
            catch(Exception e)
            {
                System.out.println("ScanObjects.createCharSets: "+e.toString());
            }
        } // createCharSets


            //-------------------------------------------------------------------
            // Convert standard PAA Pattern entities to ScanObject (ScanPattern).
            //-------------------------------------------------------------------
        private void createPatterns()
        {
            try
            {
                for (int id=0; id<256; id++)
                {
                    Pattern pat = null;
                    if ((pat = getCstPattern(id)) != null)
                    {
                        ScanPattern pattern = new ScanPattern(id,pat);
                        ScanChar[] sc = pattern.scanChar;
                        for (int i=0; i<sc.length; i++)
                        {
                            ScanCharSet cset;
                            // A CSET character inside a pattern is resolved to its set: value
                            // becomes the set's list position and scanObj the set. An unknown set
                            // id keeps the raw value and a null scanObj, which scanCSET treats as
                            // no match.
                            if ((sc[i].type == SCANCHAR_typeCSET) &&
                               ((cset = getCharSet((int)sc[i].value)) != null))
                            {
                                sc[i].value = (char)cset.index;
                                sc[i].scanObj = cset;
                            }
                        } // for
                        scanPatternList.add(pattern);
                    }
                }
            }
            catch(Exception e)
            {
                System.out.println("ScanObjects.createStdPatterns: "+e.toString());
            }
        } // createPatterns


            //-------------------------------------------------------------------
            // Convert PAA FormattedPattern entities to ScanObject (ScanFormat).
            //-------------------------------------------------------------------
        private void createFormats()
        {
            try
            {
                // Works like createPatterns: the three characters of each format get their CSET
                // references resolved, and other types stay as decoded.
                for (int id=0; id<256; id++)
                {
                    FormattedPattern frm = null;
                    if ((frm = getCstFormattedPattern(id)) != null)
                    {
                        ScanFormat format = new ScanFormat(id,frm);
                        ScanChar[] sc = format.scanChar;
                        for (int i=0; i<3; i++)
                        {
                            ScanCharSet cset;
                            if ((sc[i].type == SCANCHAR_typeCSET) &&
                               ((cset = getCharSet((int)sc[i].value)) != null))
                            {
                                sc[i].value = (char)cset.index;
                                sc[i].scanObj = cset;
                            }
                        } // for
                        scanFormatList.add(format);
                    }
                }
            }
            catch(Exception e)
            {
                System.out.println("ScanObjects.createFmtPatterns: "+e.toString());
            }
        } // createFormats


            //-------------------------------------------------------------------
            // Convert PAA Variable entities to ScanObject (ScanVariable).
            //-------------------------------------------------------------------
        private void createVariables()
        {
            Vector tempVar = new Vector();

            try
            {
                // Builds an empty ScanVariable for each id the manager returns a variable for;
                // content is only added later by store actions.
                for (int id=0; id<256; id++)
                {
                    PaaVariable var = null;
                    if ((var = getCstPaaVariable(id)) != null)
                    {
                        ScanVariable variable = new ScanVariable(id,var);
                        scanVariableList.add(variable);
                    }
                }
            }
            catch(Exception e)
            {
                System.out.println("ScanObjects.createVarPatterns: "+e.toString());
            }
        } // createVariables


            //-------------------------------------------------------------------
            // Convert PAA StatusProtocol entities to ScanObject (ScanProtocol).
            //-------------------------------------------------------------------
        private void createProtocols()
        {
            try
            {
                // Builds a ScanProtocol for each id the manager returns one for.
                for (int id=0; id<256; id++)
                {
                    StatusProtocol pr = null;
                    if ((pr = getCstStatusProtocol(id)) != null)
                    {
                        ScanProtocol protocol = new ScanProtocol(id,pr);
                        scanProtocolList.add(protocol);
                    }
                }
            }
            catch(Exception e)
            {
                System.out.println("ScanObjects.createProtocols: "+e.toString());
            }
        } // createProtocols


        //-----------------------------------------------------------------------
        // Debugging information.
        //-----------------------------------------------------------------------
        public String debugInfo()
        {
            // Debug text listing each scan object list with its size and one line per entry.
            String s = new String();

            s = "ScanCharSetList["+scanCharSetList.size()+"]\r\n";
            if (scanCharSetList.size() > 0)
            {
                for (int i=0; i<scanCharSetList.size(); i++)
                {
                    s = s+"- "+((ScanCharSet)scanCharSetList.elementAt(i)).debugInfo()+"\r\n";
                }
            }
            else
            {
                s = s+"\r\n";
            }

            s = s+"ScanPatternList["+scanPatternList.size()+"]\r\n";
            if (scanPatternList.size() > 0)
            {
                for (int i=0; i<scanPatternList.size(); i++)
                {
                    s = s+"- "+((ScanPattern)scanPatternList.elementAt(i)).debugInfo()+"\r\n";
                }
            }
            else
            {
                s = s+"\r\n";
            }

            s = s+"ScanFormatList["+scanFormatList.size()+"]\r\n";
            if (scanFormatList.size() > 0)
            {
                for (int i=0; i<scanFormatList.size(); i++)
                {
                    s = s+"- "+((ScanFormat)scanFormatList.elementAt(i)).debugInfo()+"\r\n";
                }
            }
            else
            {
                s = s+"\r\n";
            }

            s = s+"ScanVariableList["+scanVariableList.size()+"]\r\n";
            if (scanVariableList.size() > 0)
            {
                for (int i=0; i<scanVariableList.size(); i++)
                {
                    s = s+"- "+((ScanVariable)scanVariableList.elementAt(i)).debugInfo()+"\r\n";
                }
            }
            else
            {
                s = s+"\r\n";
            }

            s = s+"ScanProtocolList["+scanProtocolList.size()+"]\r\n";
            if (scanProtocolList.size() > 0)
            {
                for (int i=0; i<scanProtocolList.size(); i++)
                {
                    s = s+"- "+((ScanProtocol)scanProtocolList.elementAt(i)).debugInfo()+"\r\n";
                }
            }
            else
            {
                s = s+"\r\n";
            }

            return s;
        } // debugInfo



        /**
         * Entity kinds are passed to getPaaEntity as numbers and the result is cast to the
         * matching type; a wrong type throws ClassCastException, which the calling create method
         * catches.
         */
        private PatternCharacter getCstPatternCharacter(int id)
        {
            return ((PatternCharacter)cstManager.getPaaEntity(id,1));
        }

        private Pattern getCstPattern(int id)
        {
            return ((Pattern)cstManager.getPaaEntity(id,0));
        }

        private FormattedPattern getCstFormattedPattern(int id)
        {
            return ((FormattedPattern)cstManager.getPaaEntity(id,2));
        }

        private PaaVariable getCstPaaVariable(int id)
        {
            return ((PaaVariable)cstManager.getPaaEntity(id,4));
        }

        private StatusProtocol getCstStatusProtocol(int id)
        {
            return ((StatusProtocol)cstManager.getPaaEntity(id,3));
        }

    } // ScanObjects



        //***********************************************************************
        // Holds additional information for combo actions (ex.: FlushStartEnd,
        // QuietStartEnd).
        //***********************************************************************
    private class ComboActionInfo
    {
        /**
         * scanString0 and scanString1 are the two halves of the action's scan string, each flagged
         * as ending, and format0 and format1 are written when each half matches. actnOnce keeps
         * the once flag while the action runs. actionList holds only this action and is used as
         * the active list while the second half is awaited.
         */
        public ScanChar[] scanString0;
        public ScanChar[] scanString1;
        public DataStreamChar[] format0;
        public DataStreamChar[] format1;
        public boolean actnOnce;
        public Vector actionList;

        public ComboActionInfo()
        {
        } // ComboActionInfo

        /**
         * Splits actn.scanString at split: characters before it go to scanString0, the rest to
         * scanString1. split must lie between 1 and length-1, or flagging a last character fails.
         */
        public ComboActionInfo(ActionInfo actn, int split)
        {
            int size0 = 0;
            int size1 = 0;

            scanString0 = new ScanChar[split];
            scanString1 = new ScanChar[actn.scanString.length-split];

            actionList = new Vector();

            for (int i=0; i<actn.scanString.length; i++)
            {
                if (i < split)
                {
                    scanString0[size0++] = actn.scanString[i];
                }
                else
                {
                    scanString1[size1++] = actn.scanString[i];
                }
            }

            // The halves share ScanChar objects with the full string, so these flags also appear
            // there.
            scanString0[size0-1].setAttr(SCANCHAR_attrLastChar);
            scanString1[size1-1].setAttr(SCANCHAR_attrLastChar);
            actionList.add(actn);

        } // ComboActionInfo

    } // ComboActionInfo


        //***********************************************************************
        // This is an object to incl. the information of a scan/action unit.
        //***********************************************************************
    private class ActionInfo
    {

        public int Id;                     // Unique action ID.
        public int listId;                 // CST action list (default/off, on, ...).
        public int priority;               // Priority order to resolve conflicts.
        public int actionId;               // Identifier for the action to take.
        public CSTable  ownerCst;          // Reference to the parent CST.
        public ScanChar[] scanString;      // Scan pattern including delimiter.
        /**
         * New match attempts start from scanUseData; null disables the action until resetCst or a
         * combo phase restores it. scanData is cleared when the action fails or completes within
         * an attempt.
         */
        public ScanChar[] scanUseData;     // As 'scanString' but that will be used.
        public ScanChar[] scanData;        // Active scan pattern used while scanning.
        public ScanChar[] scanDataTemp;    // Temporary scan pattern, used internally.
        public ScanChar scanChar;          // Current ScanChar object.
        /**
         * scanPos indexes scanData. While a PAT or VAR is being matched, scanDataTemp, scanPosTemp
         * and scanChar save the outer string, the outer position and the referencing character.
         */
        public int scanPos;                // Current scan position/index.
        public int scanPosTemp;            // Temp. current scan position, used internally.
        public int scanSize;               // Size of current input data related to action.
        public boolean scanPattern;        // TRUE if a sub-pattern (ex. PAT, VAR) is active.
        public boolean scanFormat;         // TRUE if a format pattern is active.
        public boolean actnOnce;           // TRUE if an "ON" (done once) action.
        /**
         * These carry what each action needs at run time, such as a format, a count, a table
         * index, a variable or a reply text.
         */
        public int actnData1;              // Optional Data for action processing.
        public int actnData2;              // Optional Data for action processing.
        public Object actnInfo1;           // Reference to any object required for action.
        public Object actnInfo2;

        public ActionInfo()
        {
        } // ActionInfo

        /**
         * id is the entry's position in the table's entry list. The entry's mode picks a create
         * method that decodes the scan string and fills in the list, priority, action id and data.
         * An unknown mode, or a create method that rejects the entry, sets Id to
         * Integer.MIN_VALUE, and createActionLists then drops the action.
         */
        public ActionInfo(CSTable cst, int id, CstEntry entry)
        {
            Id = id;
            ownerCst = cst;

            // Each once action adds to the table's count of once actions, which actionPerformed
            // counts down.
            if (entry.isOnce())
            {
                actnOnce = true;
                ownerCst.NOnce++;
            }
            else
            {
                actnOnce = false;
            }

            actnInfo1 = actnInfo2 = null;

            // Entry mode ...
            switch (entry.getMode())
            {
                case 0  : createReplace(entry); break;
                case 1  : createRemove(entry); break;
                case 2  : createInsert(entry); break;
                case 3  : createFlush(entry); break;
                case 4  : createQuiet(entry); break;
                case 5  : createCstSelect(entry); break;
                case 6  : createSkipGfx(entry); break;
                case 7  : createCstON(entry); break;
                case 8  : createCstOFF(entry); break;
                case 9  : createCstReset(entry); break;
                case 10 : createReply(entry); break;
                case 11 : createEvent(entry); break;
                case 12 : createStore(entry); break;
                case 13 : createResetAllVariables(entry); break;
                default : Id = Integer.MIN_VALUE; break;
            }

        } // ActionInfo


        /**
         * Debug text with the values of the scan characters, plus one type symbol and one
         * attribute symbol per character.
         */
        public String ToString()
        {
            String inputText = new String("INPUT: '");
            String typeText = new String(" TYPE: '");
            String attrText = new String(" ATTR: '");

            for (int i=0; i<scanString.length; i++)
            {
                inputText = inputText+scanString[i].value;
                switch (scanString[i].type)
                {
                    case SCANCHAR_typeEQ   : typeText = typeText+'='; break;
                    case SCANCHAR_typeDC   : typeText = typeText+'?'; break;
                    case SCANCHAR_typeDCX  : typeText = typeText+'!'; break;
                    case SCANCHAR_typeIC   : typeText = typeText+'+'; break;
                    case SCANCHAR_typePAT  : typeText = typeText+'P'; break;
                    case SCANCHAR_typeCSET : typeText = typeText+'C'; break;
                    case SCANCHAR_typeFMT  : typeText = typeText+'F'; break;
                    case SCANCHAR_typeVAR  : typeText = typeText+'V'; break;
                    default                : typeText = typeText+'.'; break;
                }
                // The whole attribute byte is compared, so a character with several bits or the
                // last flag set shows '.'.
                switch (scanString[i].attr)
                {
                    case SCANCHAR_attrBefore : attrText = attrText+'>'; break;
                    case SCANCHAR_attrAfter  : attrText = attrText+'<'; break;
                    case SCANCHAR_attrCount : attrText = attrText+'n'; break;
                    case SCANCHAR_attrDelimiter : attrText = attrText+'|'; break;
                    default                 : attrText = attrText+'.'; break;
                }
            }
            inputText = inputText+"'\r\n"+typeText+"'\r\n"+attrText+"'";
            return inputText;
        }


        /**
         * Decodes the entry's input buffer into scanString. PAT, CSET, FMT and VAR characters are
         * resolved through the table's scan objects: value becomes the object's list index and
         * scanObj the object. An unresolved reference keeps its raw value and a null scanObj.
         */
        public void initialize(CstEntry entry)
        {
            ScanObjects scanObjs = ownerCst.scanObjs;
            DataStream dataStream = ownerCst.dataStream;

            char[] inChar = entry.getInputBuffer(true);
            Vector tmpString = new Vector();

            try
            {
                for (int i=0; i<inChar.length; i++)
                {
                    ScanChar sc = new ScanChar(inChar[i]);
                    switch (sc.type)
                    {
                        case SCANCHAR_typePAT   :
                            ScanPattern pat;
                            if ((pat = scanObjs.getPattern((int)sc.value)) != null)
                            {
                                sc.value = (char)pat.index;
                                sc.scanObj = pat;
                            }
                            break;

                        case SCANCHAR_typeCSET   :
                            ScanCharSet cset;
                            if ((cset = scanObjs.getCharSet((int)sc.value)) != null)
                            {
                                sc.value = (char)cset.index;
                                sc.scanObj = cset;
                            }
                            break;

                        case SCANCHAR_typeFMT   :
                            ScanFormat fmt;
                            if ((fmt = scanObjs.getFormat((int)sc.value)) != null)
                            {
                                sc.value = (char)fmt.index;
                                // FMT gets a fresh ScanFormatInfo, which holds this character's
                                // scan progress, rather than the shared ScanFormat.
                                sc.scanObj = new ScanFormatInfo(fmt);
                            }
                            break;

                        case SCANCHAR_typeVAR   :
                            ScanVariable var;
                            if ((var = scanObjs.getVariable((int)sc.value)) != null)
                            {
                                sc.value = (char)var.index;
                                sc.scanObj = var;
                            }
                            break;

                        default :
                            break;
                    } // switch

                    tmpString.add(sc);

                } // for

                scanString = new ScanChar[tmpString.size()];
                tmpString.copyInto(scanString);
                // Flags the end of the scan string and enables it for scanning. With an empty
                // input buffer this index is -1: the exception is printed and scanUseData is left
                // unset.
                scanString[scanString.length-1].setAttr(SCANCHAR_attrLastChar);
                scanUseData = scanString;

            }
            catch(Exception e)
            {
                System.out.println("ActionInfo.initialize: "+e.toString());
            }
        } // initialize

        /**
         * Builds a format from an output buffer against this action's scan string.
         */
        public DataStreamChar[] getDataStreamFormat(char[] c, boolean wParams)
        {
            return ownerCst.dataStream.createFormat(scanString,c,wParams);
        } // getdataStreamFormat

        /**
         * Uses the same six-digit count as the flush actions.
         */
        private int getQuietCount(char[] c)
        {
            return getFlushCount(c);
        } // getQuietCount

        /**
         * Reads c[0] to c[5] as decimal digits, most significant first: "000120" gives 120. c must
         * hold at least six characters.
         */
        private int getFlushCount(char[] c)
        {
            int value = 0;
            int multi = 1;
            for (int i=5; i>=0; i--)
            {
                value += ((c[i] & 0x00FF) - (int)'0') * multi;
                multi *= 10;
            }
            return value;
        } // getFlushCount


        /**
         * A CST-ON entry goes into the on-list and marks its table off, so the table scans only
         * its on-list until this action fires.
         */
        public void createCstON(CstEntry entry)
        {
            initialize(entry);

            listId = ACTN_listCstON;
            priority = ACTN_priorityHigh;
            actionId = ACTN_idCstON;
            ownerCst.cstON = false;
        } // createCstON

        /**
         * Switches the table off when matched; at low priority it runs after any high or normal
         * match found in the same attempt.
         */
        public void createCstOFF(CstEntry entry)
        {
            initialize(entry);

            listId = ACTN_listDefault;
            priority = ACTN_priorityLow;
            actionId = ACTN_idCstOFF;
        } // createCstOFF

        /**
         * actnData1 holds the target table's position in availableCsts, which equals its index in
         * DataScan.Cst because createCsts builds that array in the same order.
         */
        public void createCstSelect(CstEntry entry)
        {
            initialize(entry);

            listId = ACTN_listDefault;
            priority = ACTN_priorityNormal;
            actionId = ACTN_idCstSelect;
            // -1 means no CST of that name exists; the error is logged and the entry is left out.
            if ((actnData1 = ownerCst.findCstIndexByName(entry.getOutputString(false))) == -1)
            {
                paaLOG.addErrorMsg("========================================"+
                               "\r\nERROR: CST-SELECT'"+entry.getOutputString(false)+"'"+
                               "\r\n       The specified CST does not exist!"+
                               "\r\n========================================\r\n\r\n");
                Id = Integer.MIN_VALUE;
            }

        } // createCstSelect

        /**
         * The format echoes every scan character, so actionCstReset writes the matched characters
         * back out unchanged.
         */
        public void createCstReset(CstEntry entry)
        {
            initialize(entry);

            listId = ACTN_listDefault;
            priority = ACTN_priorityLow;
            actionId = ACTN_idCstReset;

            Vector formatChars = new Vector();
            for (int i=0; i<scanString.length; i++)
            {
                formatChars.add(new DataStreamChar(scanString[i]));
            }
            DataStreamChar[] format = new DataStreamChar[formatChars.size()];
            formatChars.copyInto(format);
            actnInfo1 = format;

        } // createCstReset

        /**
         * The replacement format is built with parameters enabled, so output characters that name
         * a parameter character repeat what it matched.
         */
        public void createReplace(CstEntry entry)
        {
            initialize(entry);

            listId = ACTN_listDefault;
            priority = ACTN_priorityNormal;
            actionId = ACTN_idReplace;

            actnInfo1 = getDataStreamFormat(entry.getOutputBuffer(true,true),true);

        } // createReplace

        /**
         * No format: the matched characters are consumed and nothing is written.
         */
        public void createRemove(CstEntry entry)
        {
            initialize(entry);

            listId = ACTN_listDefault;
            priority = ACTN_priorityNormal;
            actionId = ACTN_idRemove;

        } // createRemove

        /**
         * The insert text goes before each character with the insert-before bit and after each one
         * with the insert-after bit; before wins when both are set. For scan "AB" with B flagged
         * before, the output is A, insert, B.
         */
        public void createInsert(CstEntry entry)
        {
            initialize(entry);

            listId = ACTN_listDefault;
            priority = ACTN_priorityNormal;
            actionId = ACTN_idInsert;

            Vector formatChars = new Vector();
            DataStreamChar[] insert = getDataStreamFormat(entry.getOutputBuffer(true,true),false);
            for (int i=0; i<scanString.length; i++)
            {
                ScanChar sc = scanString[i];
                if (sc.testAttr(SCANCHAR_attrBefore))
                {
                    formatChars.add(new DataStreamChar(insert));
                    formatChars.add(new DataStreamChar(sc));
                }
                else if (sc.testAttr(SCANCHAR_attrAfter))
                {
                    formatChars.add(new DataStreamChar(sc));
                    formatChars.add(new DataStreamChar(insert));
                }
                else
                {
                    formatChars.add(new DataStreamChar(sc));
                }
            }
            DataStreamChar[] format = new DataStreamChar[formatChars.size()];
            formatChars.copyInto(format);
            actnInfo1 = format;

        } // createInsert

        /**
         * Finds the first start, end, count and delimiter characters and picks the variant. Start,
         * end and count are tested with else-if, so a character with several of these bits counts
         * only for the first. The delimiter is tested on its own and may share a character with
         * the start.
         */
        public void createFlush(CstEntry entry)
        {
            initialize(entry);

            int[] pos = new int[4];
            pos[3] = pos[2] = pos[1] = pos[0] = -1;
            for (int i=0; i<scanString.length; i++)
            {
                ScanChar sc = scanString[i];
                if ((pos[0] == -1) && sc.testAttr(SCANCHAR_attrStart))
                {
                    pos[0] = i;
                }
                else if ((pos[2] == -1) && sc.testAttr(SCANCHAR_attrEnd))
                {
                    pos[2] = i;
                }
                else if ((pos[3] == -1) && sc.testAttr(SCANCHAR_attrCount))
                {
                    pos[3] = i;
                }
                if ((pos[1] == -1) && sc.testAttr(SCANCHAR_attrDelimiter))
                {
                    pos[1] = i;
                }
            } // for

            // Start with delimiter and end gives a start/end combo, and start alone flushes from
            // the start. End alone ends a flush, and count flushes a fixed number of characters.
            // With none of these the entry is rejected.
            if (pos[0] != -1)
            {
                if ((pos[1] != -1) && (pos[2] != -1))
                {
                    createFlushStartEnd(entry,pos);
                }
                else
                {
                    createFlushStart(entry,pos);
                }
            }
            else if (pos[2] != -1)
            {
                createFlushEnd(entry,pos);
            }
            else if (pos[3] != -1)
            {
                createFlushCount(entry,pos);
            }
            else
            {
                Id = Integer.MIN_VALUE;
            }
        } // createFlush

        /**
         * Writes the characters before the start character, then the insert text; the start
         * character and those after it are dropped. Flush mode then drops all data until a
         * flush-end action matches.
         */
        public void createFlushStart(CstEntry entry, int[] pos)
        {
            listId = ACTN_listDefault;
            priority = ACTN_priorityNormal;
            actionId = ACTN_idFlushStart;

            Vector formatChars = new Vector();
            DataStreamChar[] insert = getDataStreamFormat(entry.getOutputBuffer(true,true),false);
            for (int i=0; i<pos[0]; i++)
            {
                formatChars.add(new DataStreamChar(scanString[i]));
            }
            formatChars.add(new DataStreamChar(insert));
            DataStreamChar[] format = new DataStreamChar[formatChars.size()];
            formatChars.copyInto(format);
            actnInfo1 = format;

        } // createFlushStart

        /**
         * The first half, before the delimiter, is scanned first. When it matches, format0 (the
         * characters before the start plus the insert text) is written, and only the second half
         * is scanned, in flush mode. When that matches, format1, the characters after the end, is
         * written. For [A, B start and delimiter, C, D end, E], format0 is A plus the insert and
         * format1 is E.
         */
        public void createFlushStartEnd(CstEntry entry, int[] pos)
        {
            listId = ACTN_listDefault;
            priority = ACTN_priorityNormal;
            actionId = ACTN_idFlushStartEnd;

            Vector format0Chars = new Vector();
            Vector format1Chars = new Vector();

            DataStreamChar[] insert = getDataStreamFormat(entry.getOutputBuffer(true,true),false);
            for (int i=0; i<scanString.length; i++)
            {
                if (i < pos[0])
                {
                    format0Chars.add(new DataStreamChar(scanString[i]));
                }
                if (i > pos[2])
                {
                    format1Chars.add(new DataStreamChar(scanString[i]));
                }
            }
            format0Chars.add(new DataStreamChar(insert));

            //----------------------------------------------------------------
            // Note: Create here first a "combo" action info object and
            //       separate the scan pattern into 2 subsets, that are later
            //       switch during process, if needed in terms of repetitions.
            //----------------------------------------------------------------
            ComboActionInfo combo = new ComboActionInfo(this,pos[1]);
            combo.actnOnce = actnOnce;
            combo.format0 = new DataStreamChar[format0Chars.size()];
            combo.format1 = new DataStreamChar[format1Chars.size()];
            format0Chars.copyInto(combo.format0);
            format1Chars.copyInto(combo.format1);
            // The formats were built from the full string above, so narrowing the scan string to
            // the first half here does not change them.
            scanUseData = scanString = combo.scanString0;
            // The combo starts in its start phase.
            actnData1 = ACTN_dataFlushStart;
            actnInfo1 = combo;

        } // createFlushStartEnd

        /**
         * Belongs to the flush-end list scanned in flush mode: it writes the insert text and the
         * characters after the end character, and drops the end character and those before it.
         */
        public void createFlushEnd(CstEntry entry, int[] pos)
        {
            listId = ACTN_listFlushEnd;
            priority = ACTN_priorityNormal;
            actionId = ACTN_idFlushEnd;

            Vector formatChars = new Vector();
            DataStreamChar[] insert = getDataStreamFormat(entry.getOutputBuffer(true,true),false);
            formatChars.add(new DataStreamChar(insert));
            for (int i=pos[2]+1; i<scanString.length; i++)
            {
                formatChars.add(new DataStreamChar(scanString[i]));
            }
            DataStreamChar[] format = new DataStreamChar[formatChars.size()];
            formatChars.copyInto(format);
            actnInfo1 = format;

        } // createFlushEnd

        /**
         * actnData1 starts as the count read from the output buffer. Each scan character from the
         * count character on uses up one of that count, and only those beyond it are echoed.
         * Whatever remains is flushed from the host data that follows.
         */
        public void createFlushCount(CstEntry entry, int[] pos)
        {
            listId = ACTN_listDefault;
            priority = ACTN_priorityNormal;
            actionId = ACTN_idFlushCount;
            actnData1 = getFlushCount(entry.getOutputBuffer(false,false));

            Vector formatChars = new Vector();
            DataStreamChar[] insert = getDataStreamFormat(entry.getOutputBuffer(true,true),false);
            for (int i=0; i<pos[3]; i++)
            {
                formatChars.add(new DataStreamChar(scanString[i]));
            }
            formatChars.add(new DataStreamChar(insert));
            // With count 10, count position 2 and five scan characters, characters 2 to 4 use
            // three, so nothing is echoed after the insert and 7 host characters are flushed
            // later. With count 2, the fifth character is echoed and nothing is flushed later.
            for (int i=pos[3]; i<scanString.length; i++)
            {
                if (actnData1 > 0)
                    actnData1--;
                else
                    formatChars.add(new DataStreamChar(scanString[i]));
            }
            if (formatChars.size() > 0)
            {
                DataStreamChar[] format = new DataStreamChar[formatChars.size()];
                formatChars.copyInto(format);
                actnInfo1 = format;
            }
            else
            {
                actnInfo1 = null;
            }

        } // createFlushCount

        /**
         * Same position search and variant choice as createFlush, but for quiet actions, which
         * echo the scan characters instead of dropping them.
         */
        public void createQuiet(CstEntry entry)
        {
            initialize(entry);

            int[] pos = new int[4];
            pos[3] = pos[2] = pos[1] = pos[0] = -1;
            for (int i=0; i<scanString.length; i++)
            {
                ScanChar sc = scanString[i];
                if ((pos[0] == -1) && sc.testAttr(SCANCHAR_attrStart))
                {
                    pos[0] = i;
                }
                else if ((pos[2] == -1) && sc.testAttr(SCANCHAR_attrEnd))
                {
                    pos[2] = i;
                }
                else if ((pos[3] == -1) && sc.testAttr(SCANCHAR_attrCount))
                {
                    pos[3] = i;
                }
                if ((pos[1] == -1) && sc.testAttr(SCANCHAR_attrDelimiter))
                {
                    pos[1] = i;
                }
            } // for

            if (pos[0] != -1)
            {
                if ((pos[1] != -1) && (pos[2] != -1))
                {
                    createQuietStartEnd(entry,pos);
                }
                else
                {
                    createQuietStart(entry,pos);
                }
            }
            else if (pos[2] != -1)
            {
                createQuietEnd(entry,pos);
            }
            else if (pos[3] != -1)
            {
                createQuietCount(entry,pos);
            }
            else
            {
                Id = Integer.MIN_VALUE;
            }

        } // createQuiet

        /**
         * Echoes all scan characters with the insert text after the start character; quiet mode
         * then scans only the quiet-end list.
         */
        public void createQuietStart(CstEntry entry, int[] pos)
        {
            listId = ACTN_listDefault;
            priority = ACTN_priorityNormal;
            actionId = ACTN_idQuietStart;

            Vector formatChars = new Vector();
            DataStreamChar[] insert = getDataStreamFormat(entry.getOutputBuffer(true,true),false);
            for (int i=0; i<scanString.length; i++)
            {
                formatChars.add(new DataStreamChar(scanString[i]));
                if (i == pos[0])
                {
                    formatChars.add(new DataStreamChar(insert));
                }
            }
            DataStreamChar[] format = new DataStreamChar[formatChars.size()];
            formatChars.copyInto(format);
            actnInfo1 = format;

        } // createQuietStart

        /**
         * Splits at the delimiter like the flush combo. format0 is the characters before the
         * delimiter, with the insert after the start; format1 is the characters from the delimiter
         * on. Everything matched is echoed.
         */
        public void createQuietStartEnd(CstEntry entry, int[] pos)
        {
            listId = ACTN_listDefault;
            priority = ACTN_priorityNormal;
            actionId = ACTN_idQuietStartEnd;

            Vector format0Chars = new Vector();
            Vector format1Chars = new Vector();

            DataStreamChar[] insert = getDataStreamFormat(entry.getOutputBuffer(true,true),false);
            for (int i=0; i<scanString.length; i++)
            {
                if (i < pos[1])
                {
                    format0Chars.add(new DataStreamChar(scanString[i]));
                    if (i == pos[0])
                    {
                        format0Chars.add(new DataStreamChar(insert));
                    }
                }
                else
                {
                    format1Chars.add(new DataStreamChar(scanString[i]));
                }
            }

            //----------------------------------------------------------------
            // Note: Create here first a "combo" action info object and
            //       separate the scan pattern into 2 subsets, that are later
            //       switch during process, if needed in terms of repetitions.
            //----------------------------------------------------------------
            ComboActionInfo combo = new ComboActionInfo(this,pos[1]);
            combo.format0 = new DataStreamChar[format0Chars.size()];
            combo.format1 = new DataStreamChar[format1Chars.size()];
            format0Chars.copyInto(combo.format0);
            format1Chars.copyInto(combo.format1);
            scanUseData = scanString = combo.scanString0;
            actnData1 = ACTN_dataQuietStart;
            actnInfo1 = combo;

        } // createQuietStartEnd

        /**
         * Echoes all scan characters, with the insert text placed before the end character.
         */
        public void createQuietEnd(CstEntry entry, int[] pos)
        {
            listId = ACTN_listQuietEnd;
            priority = ACTN_priorityNormal;
            actionId = ACTN_idQuietEnd;

            Vector formatChars = new Vector();
            DataStreamChar[] insert = getDataStreamFormat(entry.getOutputBuffer(true,true),false);
            for (int i=0; i<scanString.length; i++)
            {
                if (i == pos[2])
                {
                    formatChars.add(new DataStreamChar(insert));
                }
                formatChars.add(new DataStreamChar(scanString[i]));
            }
            DataStreamChar[] format = new DataStreamChar[formatChars.size()];
            formatChars.copyInto(format);
            actnInfo1 = format;

        } // createQuietEnd

        /**
         * Echoes all scan characters, with the insert text before the count character.
         */
        public void createQuietCount(CstEntry entry, int[] pos)
        {
            listId = ACTN_listDefault;
            priority = ACTN_priorityNormal;
            actionId = ACTN_idQuietCount;
            actnData1 = getQuietCount(entry.getOutputBuffer(false,false));
            // The scan characters from the count character to the end have already matched, so
            // they are subtracted: count 10, position 2 and length 5 leave 7. actionQuietCount
            // clamps a negative result to 0.
            actnData1 = actnData1-(scanString.length-pos[3]);

            Vector formatChars = new Vector();
            DataStreamChar[] insert = getDataStreamFormat(entry.getOutputBuffer(true,true),false);
            for (int i=0; i<scanString.length; i++)
            {
                if (i == pos[3])
                {
                    formatChars.add(new DataStreamChar(insert));
                }
                formatChars.add(new DataStreamChar(scanString[i]));
            }
            DataStreamChar[] format = new DataStreamChar[formatChars.size()];
            formatChars.copyInto(format);
            actnInfo1 = format;

        } // createQuietCount

        /**
         * Looks for a graphics marker bit on each scan character. The 8, 16 and 24-pin bits build
         * a PIN action with multiplier 1, 2 or 3; the DTP bit builds a DTP action. When several
         * characters carry bits, the last one processed decides; without any the entry is
         * rejected.
         */
        public void createSkipGfx(CstEntry entry)
        {
            initialize(entry);

            for (int i=0; i<scanString.length; i++)
            {
                ScanChar sc = scanString[i];
                if (sc.testAttr(SCANCHAR_attrGfx08P))
                {
                    createSkipGfxPIN(entry,i,1);
                }
                else if (sc.testAttr(SCANCHAR_attrGfx16P))
                {
                    createSkipGfxPIN(entry,i,2);
                }
                else if (sc.testAttr(SCANCHAR_attrGfx24P))
                {
                    createSkipGfxPIN(entry,i,3);
                }
                else if (sc.testAttr(SCANCHAR_attrGfxDTP))
                {
                    createSkipGfxDTP(entry,i);
                }
            } // for
            if ((actionId != ACTN_idSkipGfxPIN) && (actionId != ACTN_idSkipGfxDTP))
            {
                Id = Integer.MIN_VALUE;
            }

        } // createSkipGfx

        /**
         * actnData1 is the multiplier and actnData2 the index of the first of the two count bytes
         * that follow the marker.
         */
        public void createSkipGfxPIN(CstEntry entry, int pos, int pins)
        {
            listId = ACTN_listDefault;
            priority = ACTN_priorityNormal;
            actionId = ACTN_idSkipGfxPIN;
            actnData1 = pins;
            actnData2 = pos+1;
            Vector scanChars = new Vector();
            // add is the number of count bytes missing after the graphics marker: 2 when it is the
            // last scan character, 1 when it is one from last. That many don't-care characters are
            // then appended, so the two count bytes after the marker are part of the match and can
            // be read in actionSkipGfxPIN.
            int add = pos+3-scanString.length;
            if ((add > 0) && (add < 3))
            {
                int size = scanString.length;
                // The old last character stops being last because padding follows it.
                scanString[size-1].clearAttr(SCANCHAR_attrLastChar);
                for (int i=0; i<size; i++)
                {
                    scanChars.add(scanString[i]);
                }
                // A marker at index 2 of three characters gives add 2: two padding characters are
                // appended for a length of 5.
                if (add == 1)
                {
                    scanChars.add(new ScanChar('?',SCANCHAR_typeDC,SCANCHAR_attrLastChar));
                }
                else
                {
                    scanChars.add(new ScanChar('?',SCANCHAR_typeDC,(byte)0x00));
                    scanChars.add(new ScanChar('?',SCANCHAR_typeDC,SCANCHAR_attrLastChar));
                }
                scanUseData = scanString = new ScanChar[scanChars.size()];
                scanChars.copyInto(scanString);
            }
            scanChars.clear();
            // Echoes the possibly padded scan string, with the insert text after the marker.
            DataStreamChar[] insert = getDataStreamFormat(entry.getOutputBuffer(true,true),false);
            for (int i=0; i<scanString.length; i++)
            {
                scanChars.add(new DataStreamChar(scanString[i]));
                if (i == pos)
                {
                    scanChars.add(new DataStreamChar(insert));
                }
            }
            DataStreamChar[] format = new DataStreamChar[scanChars.size()];
            scanChars.copyInto(format);
            actnInfo1 = format;

        } // createSkipGfxPIN

        /**
         * Echoes all scan characters with the insert text after the marker. When run, the action
         * turns on skip mode, passing characters through unscanned up to a line terminator.
         */
        public void createSkipGfxDTP(CstEntry entry, int pos)
        {
            listId = ACTN_listDefault;
            priority = ACTN_priorityNormal;
            actionId = ACTN_idSkipGfxDTP;

            Vector formatChars = new Vector();
            DataStreamChar[] insert = getDataStreamFormat(entry.getOutputBuffer(true,true),false);
            for (int i=0; i<scanString.length; i++)
            {
                formatChars.add(new DataStreamChar(scanString[i]));
                if (i == pos)
                {
                    formatChars.add(new DataStreamChar(insert));
                }
            }
            DataStreamChar[] format = new DataStreamChar[formatChars.size()];
            formatChars.copyInto(format);
            actnInfo1 = format;

        } // createSkipGfxDTP

        /**
         * Builds a readable form of the reply for the log: protocol references appear as <name>,
         * control codes through ConvertTables.ctrlCodes and other non-ASCII values in hex. The
         * format echoes the scan characters except parameter-flagged ones.
         */
        public void createReply(CstEntry entry)
        {
            initialize(entry);

            listId = ACTN_listDefault;
            priority = ACTN_priorityNormal;
            actionId = ACTN_idReply;

            Vector formatChars = new Vector();
            String reply = new String("");
            char[] c = entry.getOutputBuffer(true,true);
            for (int i=0; i<c.length; i++)
            {
                if ((c[i] & (char)0xF000) == SCANCHAR_outPRTC)
                {
                    reply = reply+"<"+ownerCst.scanObjs.getProtocol(c[i] & (char)0x00FF).protocol.getName()+">";
                }
                else if (c[i] <= 0x1F)
                {
                    reply = reply+ConvertTables.ctrlCodes[c[i]];

                }
                else if (c[i] <= 0x7F)
                {
                    reply = reply+c[i];
                }
                else
                {
                    reply = reply+"<0x"+Integer.toHexString(c[i])+">";
                }
            }
            for (int i=0; i<scanString.length; i++)
            {
                if (!scanString[i].testAttr(SCANCHAR_attrParam))
                {
                    formatChars.add(new DataStreamChar(scanString[i]));
                }
            }
            DataStreamChar[] format = new DataStreamChar[formatChars.size()];
            formatChars.copyInto(format);
            actnInfo1 = format;
            actnInfo2 = reply;

        } // createReply

        /**
         * Logs an event code when run; the format echoes the scan characters except
         * parameter-flagged ones.
         */
        public void createEvent(CstEntry entry)
        {
            initialize(entry);

            listId = ACTN_listDefault;
            priority = ACTN_priorityNormal;
            actionId = ACTN_idEvent;

            char[] c = entry.getOutputCharArray();
            // A single output character becomes the event code that actionEvent logs; otherwise
            // actnData1 is left as it was.
            if (c.length == 1)
            {
                actnData1 = (int)c[0];
            }
            Vector formatChars = new Vector();
            for (int i=0; i<scanString.length; i++)
            {
                if (!scanString[i].testAttr(SCANCHAR_attrParam))
                {
                    formatChars.add(new DataStreamChar(scanString[i]));
                }
            }
            DataStreamChar[] format = new DataStreamChar[formatChars.size()];
            formatChars.copyInto(format);
            actnInfo1 = format;

        } // createEvent

        public void createStore(CstEntry entry)
        {
            initialize(entry);

            listId = ACTN_listDefault;
            priority = ACTN_priorityNormal;
            actionId = ACTN_idStore;

            // The first output character is the target variable's id; getVariable returns null
            // when no variable has that id.
            int id = (int)entry.getOutputString(false).charAt(0);
            actnInfo1 = ownerCst.scanObjs.getVariable(id);

        } // createStore

        /**
         * Echoes all scan characters when run, at low priority.
         */
        public void createResetAllVariables(CstEntry entry)
        {
            initialize(entry);

            listId = ACTN_listDefault;
            priority = ACTN_priorityLow;
            actionId = ACTN_idResetAllVariables;

            Vector formatChars = new Vector();
            for (int i=0; i<scanString.length; i++)
            {
                formatChars.add(new DataStreamChar(scanString[i]));
            }
            DataStreamChar[] format = new DataStreamChar[formatChars.size()];
            formatChars.copyInto(format);
            actnInfo1 = format;

        } // createResetAllVariables


    } // ActionInfo


        //***********************************************************************
        // Class for a Character Sequence Table incl. additional information for
        // the scan process.
        //***********************************************************************
    private class CSTable
    {

        /**
         * dataStream and scanObjs are the DataScan's shared instances, and ActionList holds four
         * action lists indexed by the list constants. NOnce counts once actions and is copied into
         * DataScan.NOnce when the table is selected or reset.
         */
        public DataScan dataScan;
        public DataStream dataStream;    // Input and Output buffer.
        public ScanObjects scanObjs;     // Actual scan objects of this CST.
        public int Id;                   // Unique CST ID.
        public String name;              // CST identifier (name).
        public boolean cstON;            // TRUE if CST is ON, FALSE otherwise.
        public boolean autoReset;        // TRUE if CST shall reset on used.
        public Vector EntryList;         // List of all actions as defined in the CSTE/s.
        public Vector[] ActionList;      // Actions grouped by functions/priorities.
        public int NOnce;                // Number of remaining "one-time" actions (ON).


        public CSTable()
        {
        } // CSTable

        /**
         * Keeps only entries that are actions and not disabled, then builds the action lists from
         * them.
         */
        public CSTable(DataScan scan, int id, CharacterSequenceTable cst)
        {
            Vector list = cst.getEntries();
            int count = list.size();

            dataScan = scan;
            dataStream = scan.dataStream;
            scanObjs = scan.scanObjs;

            Id = id;
            name = cst.getName();
            // cstON and NOnce are set before createActionLists because createCstON clears cstON
            // and each once action increments NOnce.
            cstON = true;
            autoReset = cst.getAutoReset();
            NOnce = 0;

            if (count > 0)
            {
                EntryList = new Vector();
                for (int i=0; i<count; i++)
                {
                    CstEntry entry = (CstEntry)list.elementAt(i);
                    if (entry.isAction() && !entry.isDisabled())
                    {
                        EntryList.add(entry);
                    }
                }
                createActionLists();
            }
            else
            {
                EntryList = new Vector();
                createActionLists();
            }

        } // CSTable


        /**
         * Returns the position of the first available table whose name equals name exactly, or -1.
         */
        private int findCstIndexByName(String name)
        {
            Vector cstList = dataScan.availableCsts;
            for (int id=0; id<cstList.size(); id++)
            {
                CharacterSequenceTable cst = (CharacterSequenceTable)cstList.elementAt(id);
                if (name.compareTo(cst.getName()) == 0)
                {
                    return id;
                }
            }
            return -1;
        }


        /**
         * Builds an ActionInfo for each kept entry and files it under its list id; actions marked
         * invalid, or with a list id outside 0 to 3, are discarded.
         */
        public void createActionLists()
        {
            Vector list = EntryList;
            int count = list.size();
            short id;

            //-----------------------------------------------------------------------
            // Create one action list per list id and distribute the actions.
            //-----------------------------------------------------------------------

            ActionList = new Vector[4];
            ActionList[ACTN_listDefault] = new Vector();
            ActionList[ACTN_listCstON] = new Vector();
            ActionList[ACTN_listFlushEnd] = new Vector();
            ActionList[ACTN_listQuietEnd] = new Vector();

            for (id=0; id<count; id++)
            {
                CstEntry entry = (CstEntry)list.elementAt(id);

                ActionInfo action = new ActionInfo(this,id,entry);
                if ((action.Id != Integer.MIN_VALUE) && ((action.listId >= ACTN_listDefault) && (action.listId < 4)))
                {
                    ActionList[action.listId].add(action);
                }
                else
                {
                    action = null;
                }
            } // for

        } // createActionLists

    } // CSTable


        //***********************************************************************
        // This class embeds the actual scan object and holds and controls also
        // all others scan data objects, such as the DataScan object.
        //***********************************************************************
    private class DataScan
    {

        /**
         * dataSource feeds hostData; dataResult receives the output in start and the log in
         * startTest.
         */
        private PpmEditorPane dataSource;    // Input from host.
        private PpmEditorPane dataResult;    // Output to host.
        public HostData hostData;            // Host input data. (first the data source).
        public DataStream dataStream;        // Input and Output stream.

        public Vector availableCsts;         // List of available CSTs.
        public ScanObjects scanObjs;         // Actual scan object defs. (patterns, format, etc).
        public int activeCstIndex;           // Active CST index.
        /**
         * Cst holds one table per entry of availableCsts, at the same index.
         */
        public CSTable[] Cst;
        public CSTable ActiveCst;            // Active CST object to be scanned full.

        /**
         * ActionList is the list being scanned and changes with mode switches, and NOnce counts
         * down the active table's once actions. NewScan makes the next character start a new match
         * attempt. NPartMatch, NFullMatch and NScanned count the attempt's partial matches, full
         * matches and characters. FullMatch keeps the longest full match per priority until
         * execute runs them.
         */
        public Vector ActionList;            // Available actions (subset enabled functions).
        public int NOnce;                    // Number of available "one-time" actions (ON).
        public boolean NewScan;              // TRUE when new scan process starts.
        public int NFullMatch;               // Number of full matches (->execute).
        public int NPartMatch;               // Number of partial matches.
        public int NScanned;                 // Number of scanned characters.
        public ActionInfo[] FullMatch;       // Actions with full-match, distributed by priority.

        /**
         * Mode state: inFlushMode drops unmatched characters, inQuietMode only records that the
         * quiet-end list is active, and inSkipGfxMode passes characters through unscanned up to a
         * line terminator. flushCount and quietCount drop or pass that many characters.
         */
        public boolean inFlushMode;          // TRUE if flush-until detected.
        public boolean inQuietMode;          // TRUE if quiet-until detected.
        public boolean inSkipGfxMode;        // TRUE if locked (skip graphics data detected).
        public int flushCount;               // Number of characters to flush.
        public int quietCount;               // Number of characters to be quiet.


        /**
         * Results of scanChar and processChar: ReturnChar hands the character straight out,
         * GetNextChar asks for more input, and NoMatch and FullMatch end a match attempt.
         */
        private static final int SCAN_ReturnChar        = 0;
        private static final int SCAN_GetNextChar       = 1;
        private static final int SCAN_NoMatch           = 2;
        private static final int SCAN_FullMatch         = 3;


        public DataScan()
        {
        }


        /**
         * Wires up the panes, scan objects, shared stream and tables, then the full-match slots,
         * the mode state and the selected table index. A failure is printed and leaves the later
         * fields unset.
         */
        public void create(PaaBase manager, CstTestDialog dialog)
        {
            try
            {
                dataSource = dialog.getInputTextArea();
                dataResult = dialog.getOutputTextArea();
                hostData = new HostData(dataSource);
                availableCsts = manager.getAvailableCST();
                scanObjs = new ScanObjects(manager);
                // The stream needs the scan objects, and createCsts needs both, because each
                // CSTable copies them and its actions resolve references through them.
                dataStream = new DataStream(scanObjs);
                createCsts();
                FullMatch = new ActionInfo[ACTN_priorityLevels];
                for (int i=0; i<ACTN_priorityLevels; i++)
                {
                    FullMatch[i] = null;
                }
                inSkipGfxMode = false;
                inQuietMode = false;
                inFlushMode = false;
                quietCount = 0;
                flushCount = 0;
                activeCstIndex = manager.getSelectedCstIndex();
            }
            catch(Exception e)
            {
                System.out.println("DataScan.create: "+e.toString());
            }
        } // create


        /**
         * Builds one table per available table in the same order, so an index into availableCsts
         * is also an index into Cst.
         */
        private void createCsts()
        {
            Cst = new CSTable[availableCsts.size()];
            for (int id=0; id<Cst.length; id++)
            {
                Cst[id] = new CSTable(this,id,(CharacterSequenceTable)availableCsts.elementAt(id));
            }
        } // createCsts


        /**
         * Collects processed characters into 2048-character chunks appended to the output pane,
         * scrolling to the end after each full chunk. It stops when no character is available,
         * when setStopFlag has been called, or when a returned character carries the last flag,
         * which only host characters do. Anything still held in the buffers stays there for
         * startTest to report.
         */
        public void start()
        {
            HostChar hostchar = new HostChar();
            String data = new String("");

            selectCst(Cst[activeCstIndex]);

            while (true)
            {
                el_uwGetHostChar(hostchar);
                // Invalid means nothing was left to return; the final partial chunk is appended
                // before leaving.
                if (hostchar.isInvalid)
                {
                    if (data.length() > 0)
                        dataResult.append(data);
                    break;
                }
                data = data+hostchar.value;
                if (data.length() == 2048)
                {
                    dataResult.append(data);
                    dataResult.setCaretPosition(dataResult.getText().length());
                    data = "";
                }
                if (userInterrupt || hostchar.isLast)
                {
                    if (data.length() > 0)
                        dataResult.append(data);
                    break;
                }
            } // while

            dataSource.setCaretPosition(0);
            dataResult.setCaretPosition(0);

        } // start


        /**
         * Scanning uses the default list when the table is on and its on-list when it is off;
         * NewScan restarts matching at the next character.
         */
        public void selectCst(CSTable cst)
        {
            ActiveCst = cst;
            if (ActiveCst.cstON)
            {
                ActionList = ActiveCst.ActionList[ACTN_listDefault];
            }
            else
            {
                ActionList = ActiveCst.ActionList[ACTN_listCstON];
            }
            NOnce = ActiveCst.NOnce;
            NewScan = true;
        } // selectCst

        /**
         * Re-enables every action of the current list by restoring scanUseData from scanString,
         * and restores the once count; actions in other lists are not touched.
         */
        public void resetCst(CSTable cst)
        {
            ActionInfo action;
            for (int i=0; i<ActionList.size(); i++)
            {
                action = (ActionInfo)ActionList.elementAt(i);
                if (action.scanString != null)
                {
                    action.scanUseData = action.scanString;
                }
            } // for
            NOnce = ActiveCst.NOnce;
        } // resetCst


            //-------------------------------------------------------------------
            // Returns the next processed character in 'c'.
            //-------------------------------------------------------------------
        public void el_uwGetHostChar(HostChar c)
        {
            // Single entry point used by start.
            el_paa_uwGetHostChar(c);
        } // el_uwGetHostChar


        //---------------------------------------------------------------
        // Returns pending output first. Otherwise skips flushed
        // characters, passes quiet and skipped graphics data through
        // unscanned and scans all other characters, taken from the
        // rescan buffer or from the host data.
        //---------------------------------------------------------------
        public void el_paa_uwGetHostChar(HostChar c)
        {
            HostChar nextChar;

            while (true)
            {
                //-----------------------------------------------------------
                // First check if we have produced output in the previous step?
                //-----------------------------------------------------------
                if (dataStream.out.hasData())
                {
                    // Pending output always goes first, so output produced by an action is handed
                    // out before any further input is read.
                    c.setChar(dataStream.out.getChar());
                    break;
                }

                // Discards flushCount characters, taking rescan data before host data; once host
                // data is exhausted the null results are ignored.
                for (; flushCount > 0; flushCount--)
                {
                    if (dataStream.rescan.hasData()) // data out of 'rescan' buffer?
                    {
                        dataStream.rescan.getChar();
                    }
                    else
                    {
                        hostData.getChar();
                    }
                }

                // Quiet counting passes one character straight out per call without scanning it;
                // at the end of data the character comes out invalid.
                if (quietCount > 0)          // do we have quiet mode?
                {
                    if (dataStream.rescan.hasData()) // data out of 'rescan' buffer?
                    {
                        c.setChar(dataStream.rescan.getChar());
                    }
                    else
                    {
                        c.setChar(hostData.getChar());
                    }
                    quietCount--;
                    break;
                }
                else if (inSkipGfxMode)      // do we have skip mode?
                {
                    if (dataStream.rescan.hasData())
                    {
                        c.setChar(dataStream.rescan.getChar());
                    }
                    else
                    {
                        c.setChar(hostData.getChar());
                    }
                    // Skip mode passes characters through unscanned; the terminator itself is also
                    // passed and ends the mode.
                    if (isLineTerminator(c.value))
                    {
                        inSkipGfxMode = false;
                    }
                    break;
                }
                else if (dataStream.rescan.hasData()) // data out of 'rescan' buffer?
                {
                    nextChar = dataStream.rescan.getChar();
                }
                else                         // data out of host input buffer ...
                {
                    nextChar = hostData.getChar();
                }

                // The character is stored in c before scanning, so when processChar returns
                // ReturnChar, c already holds it.
                c.setChar(nextChar);
                // No character left: break so that start sees the invalid character.
                if (c.isInvalid)
                {
                    break;
                }

                //-----------------------------------------------------------
                // Scan the character and process the result ...
                //-----------------------------------------------------------
                if (processChar(nextChar) == SCAN_ReturnChar)
                {
                    // Any other result means the character was held, dropped or turned into
                    // output, so the loop goes round to hand out output or read more.
                    break;
                }

            } // while

        } // el_paa_uwGetHostChar


            //-------------------------------------------------------------------
            // Scans the character and handles the scan result. Returns
            // SCAN_ReturnChar if the character can be returned directly,
            // SCAN_GetNextChar otherwise.
            //-------------------------------------------------------------------
        public int processChar(HostChar hostchar)
        {
            int status;
            switch (status = scanChar(hostchar))
            {
                case SCAN_ReturnChar :
                    // In flush mode, a character that no action wants is dropped instead of
                    // returned.
                    if (inFlushMode)
                        status = SCAN_GetNextChar;
                    break;

                case SCAN_GetNextChar :
                    // Nothing to do.
                    break;

                case SCAN_NoMatch :
                    // After a failed attempt only the first held character is settled, written out
                    // or dropped in flush mode; the rest is pushed back to be scanned again from
                    // the next position. With an action "ABC" and input "ABX", A is written and B
                    // and X are rescanned.
                    if (inFlushMode)
                        dataStream.in.flush(1);
                    else
                        dataStream.out.putChar((dataStream.in.getChar()).value);
                    dataStream.pushBack();
                    status = SCAN_GetNextChar;
                    break;

                case SCAN_FullMatch :
                    // execute consumes the matched characters and pushes back the rest; the
                    // caller's loop then hands out the output.
                    execute();
                    status = SCAN_GetNextChar;
                    break;

                default :
                    status = SCAN_GetNextChar;
                    break;
            }

            return status;

        } // processChar


        //-----------------------------------------------------------------------
        // Scans the character against all active actions. Return value:
        // SCAN_ReturnChar  - a new scan found no match for the character.
        // SCAN_GetNextChar - partial match, more data is needed to decide.
        // SCAN_NoMatch     - the scanned data matches no action.
        // SCAN_FullMatch   - at least one action matches completely and
        //                    has to be executed.
        //-----------------------------------------------------------------------
        public int scanChar(HostChar hc)
        {
            // Both branches run the same matcher loop; the first one also resets state and starts
            // each enabled action at its first scan character.
            byte match = MATCH_None;
            ActionInfo action;

            //-------------------------------------------------------------------
            // Reset all scan data and pointers after all data has been processed
            // and if no action has been performed because as well no pattern has
            // been detected.
            //-------------------------------------------------------------------
            if (NewScan)
            {
                // A new attempt starts with an empty input buffer, so position 0 of in is the
                // first character of every action's match.
                dataStream.in.flush();
                NPartMatch = NFullMatch = NScanned = 0;
                for (int i=0; i<ActionList.size(); i++)
                {
                    action = (ActionInfo)ActionList.elementAt(i);
                    // Actions whose scanUseData is null are skipped; scanData is set for each
                    // attempt and cleared when the action fails.
                    if (action.scanUseData != null)
                    {
                        action.scanData = action.scanUseData;
                        action.scanPos = 0;
                        action.scanFormat = action.scanPattern = false;
                        ScanChar scanChar;
                        do
                        {
                            scanChar = action.scanData[action.scanPos];
                            // Records where this scan character's match begins in the in buffer,
                            // which printFormat and actionStore read later.
                            scanChar.scanPos = NScanned;
                            scanChar.scanSize = 0;
                            switch (scanChar.type)
                            {
                                case SCANCHAR_typeEQ  :
                                    match = scanEQ(scanChar,hc);
                                    break;
                                case SCANCHAR_typeDC  :
                                    match = scanDC(scanChar,hc);
                                    break;
                                case SCANCHAR_typeDCX  :
                                    match = scanDCX(scanChar,hc);
                                    break;
                                case SCANCHAR_typeIC  :
                                    match = scanIC(scanChar,hc);
                                    break;
                                case SCANCHAR_typePAT :
                                    match = scanPAT(action,scanChar,hc);
                                    break;
                                case SCANCHAR_typeCSET:
                                    match = scanCSET(action,scanChar,hc);
                                    break;
                                case SCANCHAR_typeFMT :
                                    match = scanFMT(action,scanChar,hc);
                                    break;
                                case SCANCHAR_typeVAR :
                                    match = scanVAR(action,scanChar,hc);
                                    break;
                            } // switch
                        }
                        while(match == MATCH_Rescan);   // do ...    <- Repeat


                        // The do-while above repeats while a matcher redirects the action into a
                        // pattern, variable or format, so the same character is tried at the new
                        // position.
                        switch (match)
                        {
                            case MATCH_None :
                                // A failed action takes no further part in this attempt.
                                action.scanData = null;
                                break;

                            case MATCH_FmtPattern :
                                ScanFormatInfo scanObj = (ScanFormatInfo)scanChar.scanObj;
                                if (scanObj.scanComplete)
                                {
                                    action.scanFormat = false;  // Exit "format scan" mode ...
                                    // A complete format that ends the scan string is a full match.
                                    // scanSize counts the characters up to and including this one,
                                    // or stops before it when the format's closing character is
                                    // not part of the match.
                                    if (scanChar.isLast())
                                    {
                                        // That's it (speed-up) ...
                                        NFullMatch++;
                                        action.scanData = null;
                                        if (scanObj.scanIgnoreLast)
                                        {
                                            action.scanSize = NScanned;
                                        }
                                        else
                                        {
                                            action.scanSize = NScanned+1;
                                        }
                                        // Within a priority the longest full match wins; a later
                                        // match of equal length does not replace the earlier one.
                                        if (FullMatch[action.priority] == null)
                                        {
                                            FullMatch[action.priority] = action;
                                        }
                                        else if (action.scanSize > FullMatch[action.priority].scanSize)
                                        {
                                            FullMatch[action.priority] = action;
                                        }
                                    }
                                    else
                                    {
                                        NPartMatch++;
                                        action.scanPos++;
                                    }
                                }
                                else
                                {
                                    NPartMatch++;
                                }
                                break;

                            case MATCH_Found :
                                // Inside a PAT or VAR, the outer scan character's size grows by
                                // one per character. When the sub-pattern's last character
                                // matches, the outer string and position are restored, and the
                                // outer character is then checked for being last.
                                if (action.scanPattern) // Sub-pattern active ...?
                                {
                                    action.scanChar.scanSize++;
                                    if (scanChar.isLast())
                                    {
                                        action.scanData = action.scanDataTemp;  // Restore.
                                        action.scanPos = action.scanPosTemp;    //  "
                                        action.scanPattern = false;
                                        scanChar = action.scanChar;
                                    }
                                }
                                else
                                {
                                    scanChar.scanSize++;
                                }
                                if (scanChar.isLast())
                                {
                                    // That's it (speed-up) ...
                                    NFullMatch++;
                                    action.scanData = null;
                                    // scanSize is NScanned+1, the number of characters from the
                                    // start of the attempt through this one.
                                    action.scanSize = NScanned+1;
                                    if (FullMatch[action.priority] == null)
                                    {
                                        FullMatch[action.priority] = action;
                                    }
                                    else if (action.scanSize > FullMatch[action.priority].scanSize)
                                    {
                                        FullMatch[action.priority] = action;
                                    }
                                    // Drops full matches at other priorities that are shorter than
                                    // this one. With a low "AB" recorded at size 2 and a normal
                                    // "ABC" matching at size 3, the low slot is cleared.
                                    int p = 0;
                                    while (p < ACTN_priorityLevels)
                                    {
                                        if ((p != action.priority) &&
                                            (FullMatch[p] != null) &&
                                            (FullMatch[p].scanSize < action.scanSize))
                                        {
                                            FullMatch[p] = null;
                                            NFullMatch--;
                                        }
                                        p++;
                                    }
                                }
                                else
                                {
                                    // Partial match: move on to the next scan character for the
                                    // next host character.
                                    NPartMatch++;
                                    action.scanPos++;
                                }
                                break;

                        } // switch(match)

                    } // if

                } // for

                // While any action still partly matches, the character is held and scanning
                // continues with NewScan false.
                if (NPartMatch > 0)
                {
                    NewScan = false;
                    dataStream.in.putChar(hc);
                    NScanned++;
                    return SCAN_GetNextChar;
                }
                // A first character that completes an action is held so the action can consume it.
                if (NFullMatch > 0)
                {
                    dataStream.in.putChar(hc);
                    NScanned++;
                    return SCAN_FullMatch;
                }
                // No action accepts a first character: it is not buffered and passes straight out,
                // unless flush mode drops it.
                return SCAN_ReturnChar;

            }
            else // if scan (no new scan, so scan next char) ...
            {
                // Continuing an attempt: only the actions still active get the character.
                // NFullMatch and FullMatch carry over, so a shorter full match seen earlier
                // survives while longer actions keep matching.
                NPartMatch = 0;
                for (int i=0; i<ActionList.size(); i++)
                {
                    action = (ActionInfo)ActionList.elementAt(i);
                    if (action.scanData != null)
                    {
                        ScanChar scanChar;
                        do
                        {
                            scanChar = action.scanData[action.scanPos];
                            scanChar.scanPos = NScanned;
                            scanChar.scanSize = 0;
                            switch (scanChar.type)
                            {
                                case SCANCHAR_typeEQ  :
                                    match = scanEQ(scanChar,hc);
                                    break;
                                case SCANCHAR_typeDC  :
                                    match = scanDC(scanChar,hc);
                                    break;
                                case SCANCHAR_typeDCX  :
                                    match = scanDCX(scanChar,hc);
                                    break;
                                case SCANCHAR_typeIC  :
                                    match = scanIC(scanChar,hc);
                                    break;
                                case SCANCHAR_typePAT :
                                    match = scanPAT(action,scanChar,hc);
                                    break;
                                case SCANCHAR_typeCSET:
                                    match = scanCSET(action,scanChar,hc);
                                    break;
                                case SCANCHAR_typeFMT :
                                    match = scanFMT(action,scanChar,hc);
                                    break;
                                case SCANCHAR_typeVAR :
                                    match = scanVAR(action,scanChar,hc);
                                    break;
                            } // switch
                        }
                        while (match == MATCH_Rescan);  // do ...    <- Repeat.

                        switch (match)
                        {
                            case MATCH_None :
                                action.scanData = null;
                                break;

                            case MATCH_FmtPattern :
                                ScanFormatInfo scanObj = (ScanFormatInfo)scanChar.scanObj;
                                if (scanObj.scanComplete)
                                {
                                    action.scanFormat = false; // Exit format scan.
                                    if (scanChar.isLast())
                                    {
                                        // That's it (speed-up) ...
                                        NFullMatch++;
                                        action.scanData = null;
                                        if (scanObj.scanIgnoreLast)
                                        {
                                            action.scanSize = NScanned;
                                        }
                                        else
                                        {
                                            action.scanSize = NScanned+1;
                                        }
                                        if (FullMatch[action.priority] == null)
                                        {
                                            FullMatch[action.priority] = action;
                                        }
                                        else if (action.scanSize > FullMatch[action.priority].scanSize)
                                        {
                                            FullMatch[action.priority] = action;
                                        }
                                    }
                                    else
                                    {
                                        NPartMatch++;
                                        action.scanPos++;
                                    }
                                }
                                else
                                {
                                    NPartMatch++;
                                }
                                break;

                            case MATCH_Found :
                                if (action.scanPattern) // sub-pattern active?
                                {
                                    action.scanChar.scanSize++;
                                    if (scanChar.isLast())
                                    {
                                        action.scanData = action.scanDataTemp;  // Restore.
                                        action.scanPos = action.scanPosTemp;    //  "
                                        action.scanPattern = false;
                                        scanChar = action.scanChar;
                                    }
                                }
                                else
                                {
                                    scanChar.scanSize++;
                                }
                                if (scanChar.isLast())
                                {
                                    // That's it (speed-up) ...
                                    NFullMatch++;
                                    action.scanData = null;
                                    action.scanSize = NScanned+1;
                                    if (FullMatch[action.priority] == null)
                                    {
                                        FullMatch[action.priority] = action;
                                    }
                                    else if (action.scanSize > FullMatch[action.priority].scanSize)
                                    {
                                        FullMatch[action.priority] = action;
                                    }
                                    int p = 0;
                                    while (p < ACTN_priorityLevels)
                                    {
                                        if ((p != action.priority) &&
                                            (FullMatch[p] != null) &&
                                            (FullMatch[p].scanSize < action.scanSize))
                                        {
                                            FullMatch[p] = null;
                                            NFullMatch--;
                                        }
                                        p++;
                                    }
                                }
                                else
                                {
                                    NPartMatch++;
                                    action.scanPos++;
                                }
                                break;

                        } // switch(match)

                    } // if

                } // for

            } // else

            // The character joins the held input before the decision, so flush and pushBack see
            // it.
            dataStream.in.putChar(hc);  // Add.
            NScanned++;
            if (NPartMatch > 0)
            {
                return SCAN_GetNextChar;
            }

            // No action is left partly matching, so the next character starts a new attempt. With
            // actions "AB" and "ABC" and input "ABD", D ends the attempt with the "AB" full match;
            // a consuming action removes A and B, and D is pushed back.
            NewScan = true;
            if (NFullMatch > 0)
            {
                return SCAN_FullMatch;
            }
            return SCAN_NoMatch;

        } // scanChar


        /**
         * Exact match of the full character values.
         */
        private byte scanEQ(ScanChar sc, HostChar hc)
        {
            return ((sc.value == hc.value) ? MATCH_Found : MATCH_None);
        }

        /**
         * The overloads taking a ScanFormatChar answer FmtPattern instead of Found; Java picks the
         * overload by the static argument type, so only scanFMTPART reaches them.
         */
        private byte scanEQ(ScanFormatChar sc, HostChar hc)
        {
            return ((sc.value == hc.value) ? MATCH_FmtPattern : MATCH_None);
        }

        /**
         * Don't-care: any character matches.
         */
        private byte scanDC(ScanChar sc, HostChar hc)
        {
            return MATCH_Found;
        }

        private byte scanDC(ScanFormatChar sc, HostChar hc)
        {
            return MATCH_FmtPattern;
        }

        /**
         * Matches any character except the given one.
         */
        private byte scanDCX(ScanChar sc, HostChar hc)
        {
            return ((sc.value != hc.value) ? MATCH_Found : MATCH_None);
        }

        /**
         * Case-insensitive match through Character.toLowerCase.
         */
        private byte scanIC(ScanChar sc, HostChar hc)
        {
            char scanLower = Character.toLowerCase(sc.value);
            char hostLower = Character.toLowerCase(hc.value);
            return ((scanLower == hostLower) ? MATCH_Found : MATCH_None);
        }

        /**
         * Matches when the host character is in the resolved set; an unresolved set never matches.
         */
        private byte scanCSET(ActionInfo actn, ScanChar sc, HostChar hc)
        {
            ScanCharSet cset = (ScanCharSet)sc.scanObj;
            if (cset != null)
            {
                return ((cset.containsChar(hc.value)) ? MATCH_Found : MATCH_None);
            }
            return MATCH_None;
        }

        private byte scanCSET(ActionInfo actn, ScanFormatChar sc, HostChar hc)
        {
            ScanCharSet cset = (ScanCharSet)sc.scanObj;
            if (cset != null)
            {
                return ((cset.containsChar(hc.value)) ? MATCH_FmtPattern : MATCH_None);
            }
            return MATCH_None;
        }


        /**
         * Enters the pattern: the outer string and position are saved and the pattern's characters
         * become the scan data. Rescan then makes the caller try the same host character against
         * the pattern's first character.
         */
        private byte scanPAT(ActionInfo actn, ScanChar sc, HostChar hc)
        {
            ScanPattern pat = (ScanPattern)sc.scanObj;
            actn.scanDataTemp = actn.scanData;
            actn.scanPosTemp = actn.scanPos;
            actn.scanData = pat.scanChar;
            actn.scanPos = 0;
            actn.scanPattern = true;
            actn.scanChar = sc;
            return MATCH_Rescan;
        }


        /**
         * Matches a format in three parts. The first call only enters format mode, picks the start
         * part (or the main part when the start is skipped) and asks for a rescan. Later calls
         * match the current part, advance through the parts and set scanComplete; the caller ends
         * format mode once it sees that flag.
         */
        private byte scanFMT(ActionInfo actn, ScanChar sc, HostChar hc)
        {
            ScanFormatInfo scanPat = (ScanFormatInfo)sc.scanObj;
            if (!actn.scanFormat) // format scan active?
            {
                actn.scanFormat = true;
                if (scanPat.pattern.autoDelimiter())
                {
                    // With automatic delimiters the opening character is taken as given: both the
                    // start and end parts take its value, so an EQ end part then expects the same
                    // character.
                    scanPat.scanPart[0].value = scanPat.scanPart[2].value = hc.value;
                    scanPat.scanChar = scanPat.scanPart[0];
                }
                else
                {
                    if (scanPat.scanPart[0].ignore)
                    {
                        scanPat.scanChar = scanPat.scanPart[1];
                    }
                    else
                    {
                        scanPat.scanChar = scanPat.scanPart[0];
                    }
                }
                // The chosen part starts at this host character's position.
                scanPat.scanChar.scanPos = sc.scanPos;
                scanPat.scanChar.scanSize = 0;
                scanPat.scanComplete = false;
                scanPat.scanIgnoreLast = false;
                return MATCH_Rescan;
            }

            ScanFormatChar scanChar = scanPat.scanChar;
            byte match = scanFMTPART(actn,scanChar,hc);
            if (match == MATCH_None)
            {
                // A mismatch in the main part ends the data; with fewer than minSize characters
                // the format fails.
                if (scanChar.Id == 1)   // Main ...
                {
                    if (scanChar.scanSize < scanChar.minSize)
                    {
                        return match;
                    }
                    // Without an end part, the mismatching character is not part of the format. If
                    // the FMT character ends the scan string, the format completes with that
                    // character excluded. Otherwise format mode ends and the character is
                    // rescanned against the next scan character.
                    if (scanPat.scanPart[2].ignore)
                    {
                        if (scanChar.scanSize >= scanChar.minSize) // Speed-Up
                        {
                            if (sc.isLast())
                            {
                                scanPat.scanComplete = true;
                                scanPat.scanIgnoreLast = true;
                                return MATCH_FmtPattern;
                            }
                            else
                            {
                                actn.scanFormat = false;    // Format scan complete!
                                actn.scanPos++;
                            }
                            return MATCH_Rescan;
                        }
                        else
                        {
                            actn.scanFormat = false;    // Format scan complete!
                            actn.scanPos++;
                            return match;
                        }
                    }
                    else    // Switch to END pattern ...
                    {
                        // With an end part, the mismatching character is rescanned as the end
                        // delimiter, positioned right after the main data.
                        scanPat.scanChar = scanPat.scanPart[2];
                        scanPat.scanChar.scanPos = scanChar.scanPos+scanChar.scanSize;
                        scanPat.scanChar.scanSize = 0;
                        return MATCH_Rescan;
                    }
                }
                else    // Not a MAIN part ...
                {
                    // A mismatch in the start or end part fails the format.
                    return match;
                }
            }

            scanChar.scanSize++;

            // After the start delimiter, matching moves to the main part, which begins at the next
            // position.
            if (scanChar.Id == 0)       // Start ...
            {
                scanPat.scanChar = scanPat.scanPart[1];
                scanPat.scanChar.scanPos = scanChar.scanPos+1;
                scanPat.scanChar.scanSize = 0;
                return match;
            }
            else if (scanChar.Id == 1)  // Main ...
            {
                if (scanChar.scanSize < scanChar.maxSize)
                {
                    // Below the maximum, a character that also matches the end delimiter completes
                    // the format while still being counted as main data.
                    if (!scanPat.scanPart[2].ignore && (scanFMTPART(actn,scanPat.scanPart[2],hc) == MATCH_FmtPattern))
                    {
                        scanPat.scanComplete = true;
                    }
                    return match;   // Not complete yet...
                }
                // From the maximum on, the format completes when there is no end part or when the
                // character matches the end. Exactly at the maximum the character just counts as
                // main data; past it, the same character is rescanned as the end delimiter.
                if (scanPat.scanPart[2].ignore)
                {
                    scanPat.scanComplete = true;
                    return match;
                }
                if (scanFMTPART(actn,scanPat.scanPart[2],hc) == MATCH_FmtPattern)
                {
                    scanPat.scanComplete = true;
                    return match;   // Complete, we found END ...
                }
                if (scanChar.scanSize > scanChar.maxSize)
                {
                    scanPat.scanChar = scanPat.scanPart[2];
                    scanPat.scanChar.scanPos = scanChar.scanPos+scanChar.scanSize;
                    scanPat.scanChar.scanSize = 0;
                    return MATCH_Rescan;
                }
                return match;   // Not complete yet...
            }
            else if (scanChar.Id == 2)  // End ...
            {
                // The end delimiter matched, so the format is complete.
                scanPat.scanComplete = true;
                return match;
            }

            return match;

        } // scanFMT


        /**
         * Matches one format part; only EQ, DC and CSET parts can match, and any other type fails.
         */
        private byte scanFMTPART(ActionInfo actn, ScanFormatChar sfc, HostChar hc)
        {
            byte match;
            switch (sfc.type)
            {
                case SCANCHAR_typeEQ:
                    match = scanEQ(sfc,hc);
                    break;
                case SCANCHAR_typeDC  :
                    match = scanDC(sfc,hc);
                    break;
                case SCANCHAR_typeCSET:
                    match = scanCSET(actn,sfc,hc);
                    break;
                default:
                    match = MATCH_None;
            } // switch

            return match;
        } // scanFMTPART


        /**
         * An empty variable never matches; otherwise its stored characters are entered the same
         * way as a pattern's.
         */
        private byte scanVAR(ActionInfo actn, ScanChar sc, HostChar hc)
        {
            ScanVariable var = (ScanVariable)sc.scanObj;
            if (var.size == 0)
            {
                return MATCH_None;
            }

            actn.scanDataTemp = actn.scanData;
            actn.scanPosTemp = actn.scanPos;
            actn.scanData = var.scanChar;
            actn.scanPos = 0;
            actn.scanPattern = true;
            actn.scanChar = sc;

            return MATCH_Rescan;

        } // scanVAR


        /**
         * Only the low byte is tested against line feed, form feed and carriage return.
         */
        private boolean isLineTerminator(char c)
        {
            c &= 0x00FF;
            return ((c == '\n') || (c == '\f') || (c == '\r'));
        }


            //-------------------------------------------------------------------
            // Action execution in priority order.
            //-------------------------------------------------------------------
        public void execute()
        {
            // Runs the recorded full matches from high to low priority and clears each slot. Only
            // the first one runs with quiet false and consumes the matched input; later ones run
            // quiet, so they only write output or change state.
            boolean quiet = false;
            if (FullMatch[ACTN_priorityHigh] != null)
            {
                actionPerformed(FullMatch[ACTN_priorityHigh],quiet);
                FullMatch[ACTN_priorityHigh] = null;
                quiet = true;
            }
            if (FullMatch[ACTN_priorityNormal] != null)
            {
                actionPerformed(FullMatch[ACTN_priorityNormal],quiet);
                FullMatch[ACTN_priorityNormal] = null;
                quiet = true;
            }
            if (FullMatch[ACTN_priorityLow] != null)
            {
                actionPerformed(FullMatch[ACTN_priorityLow],quiet);
                FullMatch[ACTN_priorityLow] = null;
                quiet = true;
            }

        } // execute

            //-------------------------------------------------------------------
            // Performs the identified action.
            //-------------------------------------------------------------------
        public void actionPerformed(ActionInfo action, boolean quiet)
        {
            // Dispatches by action id.
            switch (action.actionId)
            {
                case ACTN_idCstON      : actionCstON(action,quiet); break;
                case ACTN_idCstOFF     : actionCstOFF(action,quiet); break;

                case ACTN_idCstSelect  : actionCstSelect(action,quiet); break;
                case ACTN_idCstReset   : actionCstReset(action,quiet); break;
                case ACTN_idReplace    : actionReplace(action,quiet); break;
                case ACTN_idRemove     : actionRemove(action,quiet); break;
                case ACTN_idInsert     : actionInsert(action,quiet); break;

                case ACTN_idFlushStart    : actionFlushStart(action,quiet); break;
                case ACTN_idFlushStartEnd : actionFlushStartEnd(action,quiet); break;
                case ACTN_idFlushEnd      : actionFlushEnd(action,quiet); break;
                case ACTN_idFlushCount    : actionFlushCount(action,quiet); break;
                case ACTN_idQuietStart    : actionQuietStart(action,quiet); break;
                case ACTN_idQuietStartEnd : actionQuietStartEnd(action,quiet); break;
                case ACTN_idQuietEnd      : actionQuietEnd(action,quiet); break;
                case ACTN_idQuietCount    : actionQuietCount(action,quiet); break;

                case ACTN_idSkipGfxPIN : actionSkipGfxPIN(action,quiet); break;
                case ACTN_idSkipGfxDTP : actionSkipGfxDTP(action,quiet); break;

                case ACTN_idReply      : actionReply(action,quiet); break;
                case ACTN_idEvent      : actionEvent(action,quiet); break;
                case ACTN_idStore      : actionStore(action,quiet); break;

                case ACTN_idResetAllVariables: actionResetAllVariables(action,quiet); break;

                // Unknown ids return here, before the once handling.
                default : return;
            }

            // A once action counts down the table's once total. When the total reaches zero and
            // the table has auto reset, all actions of the current list are re-enabled; otherwise
            // this action is disabled by clearing scanUseData.
            if ((NOnce > 0) && action.actnOnce)
            {
                if ((--NOnce == 0) && ActiveCst.autoReset)
                {
                    resetCst(ActiveCst);
                }
                else
                {
                    action.scanUseData = null;
                }
            }

        } // actionPerformed

        /**
         * No characters are consumed: the matched input is pushed back and rescanned under the
         * default list.
         */
        public void actionCstON(ActionInfo action, boolean quiet)
        {
            ActiveCst.cstON = true;
            ActionList = ActiveCst.ActionList[ACTN_listDefault];
            if (!quiet)
            {
                dataStream.pushBack();
            }
        }

        /**
         * Likewise pushes the matched input back, to be rescanned under the on-list.
         */
        public void actionCstOFF(ActionInfo action, boolean quiet)
        {
            ActiveCst.cstON = false;
            ActionList = ActiveCst.ActionList[ACTN_listCstON];
            if (!quiet)
            {
                dataStream.pushBack();
            }
        }

        /**
         * Switches to the table chosen at creation and pushes the matched input back to be scanned
         * under it.
         */
        public void actionCstSelect(ActionInfo action, boolean quiet)
        {
            selectCst(Cst[action.actnData1]);
            if (!quiet)
            {
                dataStream.pushBack();
            }
        }

        /**
         * Re-enables the current list's actions; the echo is written and the input consumed only
         * when this is the first action run.
         */
        public void actionCstReset(ActionInfo action, boolean quiet)
        {
            resetCst(ActiveCst);
            if (!quiet)
            {
                dataStream.printFormat((DataStreamChar[])action.actnInfo1);
                dataStream.in.flush(action.scanSize);
                dataStream.pushBack();
            }
        }

        /**
         * The replacement is written even when quiet, so a quiet replace adds output without
         * consuming input. printFormat must come before the flush because it reads the matched
         * characters from in.
         */
        public void actionReplace(ActionInfo action, boolean quiet)
        {
            dataStream.printFormat((DataStreamChar[])action.actnInfo1);
            if (!quiet)
            {
                dataStream.in.flush(action.scanSize);
                dataStream.pushBack();
            }
        }

        /**
         * Consumes the matched characters; nothing is written.
         */
        public void actionRemove(ActionInfo action, boolean quiet)
        {
            if (!quiet)
            {
                dataStream.in.flush(action.scanSize);
                dataStream.pushBack();
            }
        }

        public void actionInsert(ActionInfo action, boolean quiet)
        {
            dataStream.printFormat((DataStreamChar[])action.actnInfo1);
            if (!quiet)
            {
                dataStream.in.flush(action.scanSize);
                dataStream.pushBack();
            }
        }


        /**
         * Enters flush mode: the flush-end list becomes active, and processChar drops characters
         * that no action wants.
         */
        public void actionFlushStart(ActionInfo action, boolean quiet)
        {
            dataStream.printFormat((DataStreamChar[])action.actnInfo1);
            inFlushMode = true;
            ActionList = ActiveCst.ActionList[ACTN_listFlushEnd];
            if (!quiet)
            {
                dataStream.in.flush(action.scanSize);
                dataStream.pushBack();
            }
        }

        /**
         * Alternates between the two halves of the split scan string, with the phase tracked in
         * actnData1.
         */
        public void actionFlushStartEnd(ActionInfo action, boolean quiet)
        {
            ComboActionInfo combo = (ComboActionInfo)action.actnInfo1;

            if (action.actnData1 == ACTN_dataFlushStart)
            {
                //---------------------------------------------------------
                // Start part pattern has been detected successfully...
                //---------------------------------------------------------
                dataStream.printFormat(combo.format0);
                action.actnData1 = ACTN_dataFlushEnd;
                action.scanString = action.scanUseData = combo.scanString1;
                ActionList = combo.actionList;
                inFlushMode = true;
                // Clearing actnOnce keeps actionPerformed from counting the start half as the one
                // use; combo.actnOnce keeps the flag for the end half.
                if (action.actnOnce)
                    action.actnOnce = false;
            }
            else
            {
                //---------------------------------------------------------
                // End part pattern has been detected successfully...
                //---------------------------------------------------------
                dataStream.printFormat(combo.format1);
                action.actnData1 = ACTN_dataFlushStart;
                action.scanString = action.scanUseData = combo.scanString0;
                ActionList = ActiveCst.ActionList[ACTN_listDefault];
                inFlushMode = false;
                // A once action is disabled after its end half; actionPerformed then counts it
                // down, which may reset the table instead.
                if (combo.actnOnce)
                {
                    action.actnOnce = true;
                    action.scanUseData = null;
                }
            }
            if (!quiet)
            {
                dataStream.in.flush(action.scanSize);
                dataStream.pushBack();
            }
        }

        public void actionFlushEnd(ActionInfo action, boolean quiet)
        {
            dataStream.printFormat((DataStreamChar[])action.actnInfo1);
            inFlushMode = false;
            ActionList = ActiveCst.ActionList[ACTN_listDefault];
            if (!quiet)
            {
                dataStream.in.flush(action.scanSize);
                dataStream.pushBack();
            }
        }

        /**
         * A negative count is clamped to 0.
         */
        public void actionFlushCount(ActionInfo action, boolean quiet)
        {
            if (action.actnInfo1 != null)
            {
                dataStream.printFormat((DataStreamChar[])action.actnInfo1);
            }
            if ((flushCount = action.actnData1) < 0)
                flushCount = 0;
            if (!quiet)
            {
                dataStream.in.flush(action.scanSize);
                dataStream.pushBack();
            }
        }


        /**
         * Enters quiet mode: only the quiet-end list is scanned, and characters none of its
         * actions want still pass out.
         */
        public void actionQuietStart(ActionInfo action, boolean quiet)
        {
            dataStream.printFormat((DataStreamChar[])action.actnInfo1);
            inQuietMode = true;
            ActionList = ActiveCst.ActionList[ACTN_listQuietEnd];
            if (!quiet)
            {
                dataStream.in.flush(action.scanSize);
                dataStream.pushBack();
            }
        }

        public void actionQuietStartEnd(ActionInfo action, boolean quiet)
        {
            ComboActionInfo combo = (ComboActionInfo)action.actnInfo1;

            if (action.actnData1 == ACTN_dataQuietStart)
            {
                //---------------------------------------------------------
                // Start part pattern has been detected successfully...
                //---------------------------------------------------------
                dataStream.printFormat(combo.format0);
                action.actnData1 = ACTN_dataQuietEnd;
                action.scanString = action.scanUseData = combo.scanString1;
                ActionList = combo.actionList;
                inQuietMode = true;
                // Unlike the flush combo, the once flag is saved into the combo here, in the start
                // half, and cleared on the action.
                combo.actnOnce = action.actnOnce;
                action.actnOnce = false;
            }
            else
            {
                //---------------------------------------------------------
                // End part pattern has been detected successfully...
                //---------------------------------------------------------
                dataStream.printFormat(combo.format1);
                action.actnData1 = ACTN_dataQuietStart;
                action.scanString = action.scanUseData = combo.scanString0;
                ActionList = ActiveCst.ActionList[ACTN_listDefault];
                inQuietMode = false;
                if (combo.actnOnce)
                {
                    action.actnOnce = true;
                    action.scanUseData = null;
                }
            }
            if (!quiet)
            {
                dataStream.in.flush(action.scanSize);
                dataStream.pushBack();
            }
        }

        /**
         * Leaves quiet mode and returns to the default list.
         */
        public void actionQuietEnd(ActionInfo action, boolean quiet)
        {
            dataStream.printFormat((DataStreamChar[])action.actnInfo1);
            inQuietMode = false;
            ActionList = ActiveCst.ActionList[ACTN_listDefault];
            if (!quiet)
            {
                dataStream.in.flush(action.scanSize);
                dataStream.pushBack();
            }
        }

        /**
         * Characters after the match pass out unscanned for quietCount calls.
         */
        public void actionQuietCount(ActionInfo action, boolean quiet)
        {
            dataStream.printFormat((DataStreamChar[])action.actnInfo1);
            if ((quietCount = action.actnData1) < 0)
                quietCount = 0;
            if (!quiet)
            {
                dataStream.in.flush(action.scanSize);
                dataStream.pushBack();
            }
        }


        /**
         * Reads the two count bytes, low byte first, from the held input before it is flushed, and
         * sets quietCount so the graphics data passes through unscanned.
         */
        public void actionSkipGfxPIN(ActionInfo action, boolean quiet)
        {
            int pins = action.actnData1;
            int pos = action.actnData2;
            int sub = action.scanString.length-2;
            int lowByte = dataStream.in.viewChar(pos).value;
            int highByte = dataStream.in.viewChar(pos+1).value;
            // With pins 3, low 16 and high 1, quietCount is 3 * (16 + 256) = 816.
            quietCount = (pins*(lowByte+(highByte*256)));
            // Scan characters after the two count bytes have already consumed part of the data, so
            // they are subtracted: with length 5 and count bytes at 2 and 3, sub is 3 and one
            // character comes off.
            if (pos < sub)
            {
                quietCount -= sub-pos;
            }
            dataStream.printFormat((DataStreamChar[])action.actnInfo1);
            if (!quiet)
            {
                dataStream.in.flush(action.scanSize);
                dataStream.pushBack();
            }
        }

        /**
         * Enters skip mode; el_paa_uwGetHostChar then passes characters through until a line
         * terminator.
         */
        public void actionSkipGfxDTP(ActionInfo action, boolean quiet)
        {
            dataStream.printFormat((DataStreamChar[])action.actnInfo1);
            inSkipGfxMode = true;
            if (!quiet)
            {
                dataStream.in.flush(action.scanSize);
                dataStream.pushBack();
            }
        }


        /**
         * Writes the echo format and logs the matched input with the reply text; viewDataInBuffer
         * runs before the flush, so the matched characters are still held.
         */
        public void actionReply(ActionInfo action, boolean quiet)
        {
            String reply = (String)action.actnInfo2;
            dataStream.printFormat((DataStreamChar[])action.actnInfo1);
            paaLOG.addInfoMsg(resources.getMessage("infoSentReply01")+dataStream.viewDataInBuffer(action.scanSize)+
                              resources.getMessage("infoSentReply02")+((String)action.actnInfo2)+"'");
            if (!quiet)
            {
                dataStream.in.flush(action.scanSize);
                dataStream.pushBack();
            }
        }

        /**
         * Logs the matched input together with the event code.
         */
        public void actionEvent(ActionInfo action, boolean quiet)
        {
            dataStream.printFormat((DataStreamChar[])action.actnInfo1);
            paaLOG.addInfoMsg(resources.getMessage("infoSentEvent01")+dataStream.viewDataInBuffer(action.scanSize)+
                              resources.getMessage("infoSentEvent02")+action.actnData1);
            if (!quiet)
            {
                dataStream.in.flush(action.scanSize);
                dataStream.pushBack();
            }
        }


        /**
         * Refills the target variable from the match and echoes it. For each scan character, the
         * insert-after bit (tested as include) adds its matched characters to the variable, and
         * the insert-before bit (tested as flush) keeps them out of the output.
         */
        public void actionStore(ActionInfo action, boolean quiet)
        {
            ScanChar[] sc = action.scanString;
            ScanVariable var = (ScanVariable)action.actnInfo1;
            var.clear();

            for (int i=0; i<sc.length; i++)
            {
                ScanChar scanChar = sc[i];
                HostChar hc;
                boolean include = scanChar.testAttr(SCANCHAR_attrAfter);
                boolean flush = scanChar.testAttr(SCANCHAR_attrBefore);
                switch (scanChar.type)
                {
                    case SCANCHAR_typePAT :
                        // A PAT character covers its scanSize characters from scanPos.
                        for (int j=0; j<scanChar.scanSize; j++)
                        {
                            hc = dataStream.in.viewChar(scanChar.scanPos+j);
                            if (include)
                                var.add(hc.value);
                            if (!flush)
                                dataStream.out.putChar(hc.value);
                        }
                        break;

                    case SCANCHAR_typeFMT :
                        ScanFormatInfo pat = (ScanFormatInfo)scanChar.scanObj;
                        ScanFormatChar[] fsc = pat.scanPart;
                        // For an FMT character each part that is not skipped is handled. A part's
                        // characters go into the variable only when both the scan character and
                        // the part include them, and stay out of the output only when both flush
                        // them.
                        if (!fsc[0].ignore)
                        {
                            hc = dataStream.in.viewChar(fsc[0].scanPos);
                            if (include && fsc[0].include)
                                var.add(hc.value);
                            if (!flush || !fsc[0].flush)
                                dataStream.out.putChar(hc.value);
                        }
                        for (int j=0; j<fsc[1].scanSize; j++)
                        {
                            hc = dataStream.in.viewChar(fsc[1].scanPos+j);
                            if (include && fsc[1].include)
                                var.add(hc.value);
                            if (!flush || !fsc[1].flush)
                                dataStream.out.putChar(hc.value);
                        }
                        if (!fsc[2].ignore)
                        {
                            hc = dataStream.in.viewChar(fsc[2].scanPos);
                            if (include && fsc[2].include)
                                var.add(hc.value);
                            if (!flush || !fsc[2].flush)
                                dataStream.out.putChar(hc.value);
                        }
                        break;

                    // Any other character covers the single character at its scanPos.
                    default :
                        hc = dataStream.in.viewChar(scanChar.scanPos);
                        if (include)
                            var.add(hc.value);
                        if (!flush)
                            dataStream.out.putChar(hc.value);
                        break;
                } // switch
            } // for
            // Publishes the collected characters; with none collected, the variable becomes empty.
            var.store();
            if (!quiet)
            {
                dataStream.in.flush(action.scanSize);
                dataStream.pushBack();
            }
        }


        /**
         * Resets every variable even when quiet; the echo is written and the input consumed only
         * when this is the first action run.
         */
        public void actionResetAllVariables(ActionInfo action, boolean quiet)
        {
            scanObjs.resetAllVariables();
            if (!quiet)
            {
                dataStream.printFormat((DataStreamChar[])action.actnInfo1);
                dataStream.in.flush(action.scanSize);
                dataStream.pushBack();
            }
        }


    } // DataScan


        //***********************************************************************
        // Creates the message log and the scan objects.
        //***********************************************************************
    public TestPaa(PaaBase cstMngr, CstTestDialog cstTestDlg)
    {
        try
        {
            cstManager = cstMngr;
            cstTestDialog = cstTestDlg;
            // The log must exist before create, because building the tables runs createCstSelect,
            // which logs unknown table names.
            paaLOG = new MessageLog();
            paaSCAN = new DataScan();
            // A failure is printed and leaves the object partly built.
            paaSCAN.create(cstManager,cstTestDlg);
        }
        catch(Exception e)
        {
            System.out.println(": TestPaa.TestPaa(): "+e.toString());
        }
    } // TestPaa


    /**
     * Clears the output pane, runs the scan, then logs a warning for each leftover. Leftovers are
     * held or pushed-back characters, which getDataInBuffer removes as it renders them, open flush
     * or quiet mode, and remaining flush or quiet counts. The accumulated log is appended after
     * the output.
     */
    public void startTest()
    {
        // The host read position set up by create is not rewound here, so a later run continues
        // from where the previous one stopped.
        paaSCAN.dataResult.setText("");
        paaSCAN.start();
        if (paaSCAN.dataStream.hasDataInBuffer())
        {
            paaLOG.addWarningMsg(resources.getMessage("warnDataInBuffer")+" '"+paaSCAN.dataStream.getDataInBuffer()+"'");
        }
        if (paaSCAN.inFlushMode)
        {
            paaLOG.addWarningMsg(resources.getMessage("warnInFlushMode"));
        }
        if (paaSCAN.flushCount > 0)
        {
            paaLOG.addWarningMsg(resources.getMessage("warnFlushCount")+paaSCAN.flushCount);
        }
        if (paaSCAN.inQuietMode)
        {
            paaLOG.addWarningMsg(resources.getMessage("warnInQuietMode"));
        }
        if (paaSCAN.quietCount > 0)
        {
            paaLOG.addWarningMsg(resources.getMessage("warnQuietCount")+paaSCAN.quietCount);
        }
        paaSCAN.dataResult.setCaretPosition(0);
        paaLOG.printAll(paaSCAN.dataResult);

    } // startTest


    /**
     * Set by setStopFlag and checked by DataScan.start after each returned character.
     */
    private boolean userInterrupt = false;
    /**
     * Created in the constructor before the scan objects.
     */
    private MessageLog paaLOG;

    /**
     * Makes the scan loop stop at its next returned character and logs the interrupt.
     */
    public void setStopFlag()
    {
        userInterrupt = true;
        paaLOG.addInfoMsg(resources.getMessage("infoUserInterrupt"));
    } // setStopFlag



        //***********************************************************************
        // Logging facility for the scan process. The logs can be cleared
        // separately and printed together.
        //***********************************************************************
    private class MessageLog
    {
        /**
         * Three independent logs, each with a message count and an accumulated text; messages are
         * appended as given, with no separator added.
         */
        public int infoCount;   // Counter for log messages.
        public int warningCount;
        public int errorCount;

        public String infoMsg;  // Log message strings.
        public String warningMsg;
        public String errorMsg;


        public MessageLog()
        {
            errorCount = warningCount = infoCount = 0;
            infoMsg = new String("");
            warningMsg = new String("");
            errorMsg = new String("");
        }


        /**
         * Empties all three logs.
         */
        public void clearAll()
        {
            clearInfoLog();
            clearWarningLog();
            clearErrorLog();
        }

        public void clearInfoLog()
        {
            infoCount = 0;
            infoMsg = "";
        } // clearInfoLog

        public void clearWarningLog()
        {
            warningCount = 0;
            warningMsg = "";
        } // clearWarningLog

        public void clearErrorLog()
        {
            errorCount = 0;
            errorMsg = "";
        } // clearErrorLog

        /**
         * Each add increments that log's count and appends the text.
         */
        public void addInfoMsg(String msg)
        {
            infoCount++;
            infoMsg = infoMsg+msg;
        } // addInfoMsg

        public void addWarningMsg(String msg)
        {
            warningCount++;
            warningMsg = warningMsg+msg;
        } // addWarningMsg

        public void addErrorMsg(String msg)
        {
            errorCount++;
            errorMsg = errorMsg+msg;
        } // addErrorMsg

        /**
         * Appends errors, then warnings, then info to the pane, each under its resource heading
         * and only when that log has messages. When any log has messages, a newline follows and
         * the caret moves to the end.
         */
        public void printAll(PpmEditorPane pane)
        {
            if (errorCount > 0)
            {
                pane.append(resources.getMessage("error"));
                pane.append(errorMsg);
            }
            if (warningCount > 0)
            {
                pane.append(resources.getMessage("warning"));
                pane.append(warningMsg);
            }
            if (infoCount > 0)
            {
                pane.append(resources.getMessage("info"));
                pane.append(infoMsg);
            }
            if ((errorCount != 0) || (warningCount != 0) || (infoCount != 0))
            {
                pane.append("\n");
                pane.setCaretPosition(pane.getText().length());
            }
        } // printAll


    } // MessageLog

} // TestPaa

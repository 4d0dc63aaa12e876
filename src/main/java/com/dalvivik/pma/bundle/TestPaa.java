/*
 * Runs a dry pass of character-sequence table rules over the text of one hex editor pane, then
 * writes the rewritten stream and a message log to another pane. At construction a DataScan loads
 * shared scan objects (character sets, patterns, formatted patterns, variables, status protocols)
 * from the host containers. It then compiles every table model into ActionInfo entries spread over
 * four action lists. During startTest the scan reads one character at a time, taking queued output
 * first, then the flush and quiet counters, then the rescan buffer, then host data, and matches
 * each character against the active list; a full match runs an action that prints a substitute,
 * drops input, switches tables or modes, stores a variable, or logs a reply or event. The inner
 * classes share the outer instance's log, stop flag and resources, and they share DataScan's
 * stream buffers, mode flags and counters, so the scanner must be fully built before startTest
 * runs.
 */
package com.dalvivik.pma.bundle;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.components.HexEditorPane;
import com.dalvivik.pma.util.MessageBundle;

import java.util.Vector;

/**
 * Owns one scanner, its message log and the localized strings. Constructing it compiles the
 * tables, startTest runs the scan once and prints the log, and setStopFlag asks the running scan
 * to end.
 */
public class TestPaa
{
    // Application access:
    private PaaBase host;
    /**
     * Set only by the frame-based constructor; the pane-based constructor leaves it null, and
     * after construction it is only handed to the scanner.
     */
    private CstManagerFrame ui;
    /**
     * Looked up by key for log headings and messages; MessageLog.printAll, startTest and the reply
     * and event actions all read it through the outer instance.
     */
    private MessageBundle resources = new MessageBundle('e', "com.dalvivik.pma.resources.CstTestDialog");

    /**
     * Starting value of the sum built in parseNumber.
     */
    private static final int NONE = 0;
    /**
     * Sentinel Id. createActionLists leaves any ActionInfo carrying it out of every action list,
     * and scan objects get it when their id is out of range.
     */
    private static final int MIN_ID = Integer.MIN_VALUE;

    private static final byte KIND_NONE = 0;
    private static final byte KIND_EQ   = 1;
    private static final byte KIND_DC   = 2;
    private static final byte KIND_DCX  = 3;
    private static final byte KIND_IC   = 4;
    private static final byte KIND_PAT  = 5;

    /**
     * Scan cell types, decoded by ScanChar.reformatType as four times bit 8 plus the two top bits
     * of an entry character: 0x0141 gives 4 (TYPE_PAT) and 0x4041 gives 1 (TYPE_DC). scanChar
     * picks the compare method by this value.
     */
    private static final byte TYPE_EQ   = 0; // ==
    private static final byte TYPE_DC   = 1; // ?n 
    private static final byte TYPE_DCX  = 2; // !n
    private static final byte TYPE_IC   = 3; // +
    private static final byte TYPE_PAT  = 4; // "
    private static final byte TYPE_CSET = 5; // []
    private static final byte TYPE_FMT  = 6; // {}
    private static final byte TYPE_VAR  = 7; // ()

    private static final byte LIST_CST_OFF = 1;
    private static final byte LIST_CST_ON  = 1;
    private static final byte LIST_FLUSH   = 2;
    private static final byte LIST_QUIET   = 3;

    // Scan character attributes:
    private static final byte ATTR_FLUSH   = 1;  // >
    /**
     * Each attribute is one bit of ScanChar.attr, which reformatAttr takes from bits 9 to 13 of
     * the entry character, so a cell can carry several and testAttr checks them one at a time.
     * createFlush and createQuiet look for the first cells with these bits to split an entry into
     * start, end or count forms.
     */
    private static final byte ATTR_INCLUDE = 2;  // <
    private static final byte ATTR_NOT     = 4;  // n
    private static final byte ATTR_PIPE    = 16; // |

    // Skip graphics attributes:
    private static final byte ATTR_GFX_PIN1 = 1;
    /**
     * These bits share values with the scan attributes above. createSkipGfx reads them only on
     * skip-graphics entries, where 1, 2 or 4 selects a PIN multiplier of 1, 2 or 3 and 8 selects
     * skip-to-line-end.
     */
    private static final byte ATTR_GFX_PIN2 = 2;
    private static final byte ATTR_GFX_PIN3 = 4;
    private static final byte ATTR_GFX_DTP  = 8;

    // Store attributes:
    private static final byte ATTR_STORE_FLUSH  = 1;
    /**
     * actionStore tests these per cell: APPEND copies the matched input into the target variable,
     * and FLUSH keeps it out of the output stream.
     */
    private static final byte ATTR_STORE_APPEND = 2;

    // Marks the last character of a scan expression:
    private static final byte ATTR_LAST = -128;

    // Output format marks:
    private static final char MARK_NONE     = '\0';
    /**
     * Output-format marks sit in the top nibble of an output character (mask 0xF000), and
     * createFormat takes the low byte as the object index; createReply also tests MARK_PROTOCOL to
     * show a protocol by name.
     */
    private static final char MARK_PATTERN  = '\u1000';
    private static final char MARK_FORMAT   = '\u2000';
    private static final char MARK_VARIABLE = '\u3000';
    private static final char MARK_PROTOCOL = '\u8000';

    // Character scan results:
    private static final short SCAN_NONE    = 0;
    /**
     * Results of scanChar, narrowed by processChar; readHostChar keeps reading while processChar
     * answers SCAN_PARTIAL and returns the current character otherwise.
     */
    private static final short SCAN_PARTIAL = 1;
    private static final short SCAN_PASS_ON = 2;
    private static final short SCAN_FULL    = 3;

    /**
     * Stored in ActionInfo.actionId by the create methods and dispatched by actionPerformed.
     */
    private static final short ACTION_CST_ON          = 0;
    private static final short ACTION_CST_OFF         = 1;
    private static final short ACTION_CST_SELECT      = 3;
    private static final short ACTION_CST_RESET       = 4;
    private static final short ACTION_REPLACE         = 5;
    private static final short ACTION_REMOVE          = 6;
    private static final short ACTION_INSERT          = 7;
    private static final short ACTION_FLUSH_START     = 8;
    private static final short ACTION_FLUSH_START_END = 9;
    private static final short ACTION_FLUSH_END       = 10;
    private static final short ACTION_FLUSH_COUNT     = 11;
    private static final short ACTION_QUIET_START     = 12;
    private static final short ACTION_QUIET_START_END = 13;
    private static final short ACTION_QUIET_END       = 14;
    private static final short ACTION_QUIET_COUNT     = 15;
    private static final short ACTION_SKIP_GFX_PIN    = 16;
    private static final short ACTION_SKIP_GFX_DTP    = 17;
    private static final short ACTION_REPLY           = 18;
    private static final short ACTION_EVENT           = 19;
    private static final short ACTION_STORE           = 20;
    private static final short ACTION_RESET_VARIABLES = 21;

    // Action list indexes:
    private static final short LIST_ID_CST_ON  = 0;
    /**
     * Indexes into CSTable.ActionList: the list scanned while the table is on, while it is off,
     * during flush mode and during quiet mode.
     */
    private static final short LIST_ID_CST_OFF = 1;
    private static final short LIST_ID_FLUSH   = 2;
    private static final short LIST_ID_QUIET   = 3;

    private static final int COMBO_START = 0;
    private static final int COMBO_END   = 1;

    private static final int STATE_OFF = 0;
    private static final int STATE_ON  = 1;

    /**
     * Results of the match methods. MATCH_Rescan makes scanChar test the same host character again
     * because the current cell changed: a pattern or variable was entered, or a format moved to
     * another part. MATCH_FmtPattern reports progress inside a formatted pattern.
     */
    public static final byte MATCH_None = 0;
    public static final byte MATCH_Found = 1;
    public static final byte MATCH_FmtPattern = 2;
    public static final byte MATCH_Rescan = 3;

    // Private Objects:
    private DataScan scanner;
    /**
     * Set by setStopFlag and checked by DataScan.start after each character it appends.
     */
    private boolean stopRequested = false;
    /**
     * Shared by all inner classes: createCstSelect adds errors while tables compile, the reply and
     * event actions add info during the scan, and startTest adds warnings and prints everything.
     */
    private MessageLog log;

    /**
     * Constructor
     */
    public TestPaa(PaaBase host, CstManagerFrame ui)
    {
        // The log is created before the scanner because building the scanner compiles the tables,
        // and a CST-select entry that names a missing table writes an error into the log during
        // that step. Any exception is printed and swallowed, so a failed build leaves the scanner
        // partly set up.
        try
        {
            this.host = host;
            this.ui = ui;

            this.log = new MessageLog();
            this.scanner = new DataScan();
            this.scanner.create(this.host, this.ui);
        }
        catch (Exception ex_obj)
        {
            String methodName = "TestPaa.TestPaa(): ";
            System.out.println(": " + methodName + ex_obj.toString());
        }
    }

    /**
     * Constructor for another test window: the scan reads input and reports to output.
     */
    public TestPaa(PaaBase host, HexEditorPane input, HexEditorPane output)
    {
        // Same build order as the frame constructor, with the panes passed in directly.
        try
        {
            this.host = host;

            this.log = new MessageLog();
            this.scanner = new DataScan();
            this.scanner.create(this.host, input, output);
        }
        catch (Exception ex_obj)
        {
            System.out.println(": TestPaa.TestPaa(): " + ex_obj.toString());
        }
    }

    /**
     * Start the scan.
     */
    public void startTest()
    {
        // DataScan.start only appends to the output pane, so the pane is emptied first.
        this.scanner.output.setText("");

        // Blocks until host data runs out, the host's last character has been written, or the stop
        // flag is seen.
        this.scanner.start();

        // Do some report.
        if (this.scanner.dataStream.hasDataInBuffer())
        {
            // Anything left in the input or rescan buffers means the data ended in the middle of a
            // match. getDataInBuffer drains both buffers while formatting them, so this report
            // also empties them.
            this.log.addWarningMsg(resources.getString("warnDataInBuffer") + " '" + this.scanner.dataStream.getDataInBuffer() + "'");
        }
        // An open mode or an unused counter at the end means a flush, quiet or count action never
        // reached its end.
        if (this.scanner.inFlushMode)
        {
            this.log.addWarningMsg(resources.getString("warnInFlushMode"));
        }
        if (this.scanner.flushCount > 0)
        {
            this.log.addWarningMsg(resources.getString("warnFlushCount") + this.scanner.flushCount);
        }
        if (this.scanner.inQuietMode)
        {
            this.log.addWarningMsg(resources.getString("warnInQuietMode"));
        }
        if (this.scanner.quietCount > 0)
        {
            this.log.addWarningMsg(resources.getString("warnQuietCount") + this.scanner.quietCount);
        }
        // The caret goes to the top first; printAll then appends after the scanned text and, if
        // anything was logged, moves the caret to the end.
        this.scanner.output.setCaretPosition(0);
        this.log.printAll(this.scanner.output);
    }

    /**
     * Set stop flag.
     */
    public void setStopFlag()
    {
        // The message goes into the log at once and is printed with the others when startTest
        // finishes.
        this.stopRequested = true;
        this.log.addInfoMsg(resources.getString("infoUserInterrupt"));
    }

    /**
     * Collects messages in three categories, each as one concatenated string plus a count. Nothing
     * is inserted between messages, so each message carries its own line breaks. printAll writes
     * errors, then warnings, then info, each under a heading from the resources and only when that
     * category's count is above zero.
     */
    private class MessageLog
    {
        /**
         * The counts, not the strings, decide which sections printAll writes.
         */
        public int infoCount;
        public int warningCount;
        public int errorCount = 0;

        public String infoMsg;
        public String warningMsg;
        public String errorMsg;

        public MessageLog()
        {
            this.warningCount = 0;
            this.infoCount = 0;

            this.infoMsg = new String("");
            this.warningMsg = new String("");
            this.errorMsg = new String("");
        }
        public void clearAll()
        {
            this.clearInfoLog();
            this.clearWarningLog();
            this.clearErrorLog();
        }
        public void clearInfoLog()
        {
            this.infoCount = 0;
            this.infoMsg = "";
        }
        public void clearWarningLog()
        {
            this.warningCount = 0;
            this.warningMsg = "";
        }
        public void clearErrorLog()
        {
            this.errorCount = 0;
            this.errorMsg = "";
        }
        public void addInfoMsg(String infoMsg)
        {
            this.infoCount++;
            this.infoMsg += infoMsg;
        }
        public void addWarningMsg(String warningMsg)
        {
            this.warningCount++;
            this.warningMsg += warningMsg;
        }
        public void addErrorMsg(String errorMsg)
        {
            this.errorCount++;
            this.errorMsg += errorMsg;
        }
        public void printAll(HexEditorPane output)
        {
            if (this.errorCount > 0)
            {
                output.appendString(TestPaa.this.resources.getString("error"));
                output.appendString(this.errorMsg);
            }
            if (this.warningCount > 0)
            {
                output.appendString(TestPaa.this.resources.getString("warning"));
                output.appendString(this.warningMsg);
            }
            if (this.infoCount > 0)
            {
                output.appendString(TestPaa.this.resources.getString("info"));
                output.appendString(this.infoMsg);
            }
            // A final newline is added only when some category was printed; the caret then moves
            // to the end so the last message is visible.
            if (this.errorCount != 0 || this.warningCount != 0 || this.infoCount != 0)
            {
                output.appendString("\n");
                output.setCaretPosition(output.getText().length());
            }
        }
    }

    /**
     * The scan engine. start pulls characters through getHostChar and readHostChar, which feed
     * processChar and scanChar; a full match goes to execute, which runs the kept match of each
     * priority slot. Its fields hold the stream buffers, the compiled tables, the list being
     * scanned and the counters of the current match cycle.
     */
    private class DataScan
    {
        // Text areas:
        private HexEditorPane input;
        /**
         * The input pane is read only through hostData; the output pane receives everything start
         * writes.
         */
        private HexEditorPane output;

        // Scan data:
        public HostData hostData;
        /**
         * hostData yields the raw characters; dataStream holds the buffers that sit between host
         * data and the output pane.
         */
        public DataStream dataStream;

        /**
         * Model list from the host; position i here matches Cst[i], and indexOfCst searches it by
         * name.
         */
        public Vector availableCsts;
        /**
         * Built before the tables so that each ActionInfo can resolve its patterns, sets, formats
         * and variables while compiling.
         */
        public ScanObjects scanObjs;

        /**
         * Index into Cst of the table start begins with, taken from the host's selected entry; it
         * must lie within Cst's bounds.
         */
        public int activeCstIndex;
        /**
         * One compiled table per model, in model order.
         */
        public CSTable[] Cst;
        /**
         * Table whose action lists the mode and table-switch actions draw from.
         */
        public CSTable ActiveCst;
        /**
         * List scanned now. It is either one of ActiveCst's four lists or, while a start/end pair
         * waits for its end part, the pair's one-element list.
         */
        public Vector ActionList;
        /**
         * Action-once entries left before an auto-reset; selectCst and resetCst reload it from the
         * table.
         */
        public int NOnce;

        /**
         * True when the next character starts a new match cycle; scanChar then empties the input
         * buffer and re-arms each action from its scanUseData.
         */
        public boolean NewScan;
        /**
         * Full matches collected in this cycle; dropping a shorter match from another priority
         * decrements it.
         */
        public int NFullMatch;
        /**
         * Actions still partly matched after the last character; it is counted afresh for each
         * character.
         */
        public int NPartMatch;
        /**
         * Characters stored in the input buffer this cycle, which is also the buffer index of the
         * character under test.
         */
        public int NScanned;
        /**
         * Best full match per priority, indexed by ActionInfo.priority; execute empties each slot
         * it runs.
         */
        public ActionInfo[] FullMatch;
        /**
         * Mode flags set and cleared by the flush, quiet and skip-graphics actions. processChar
         * reads inFlushMode, readHostChar reads inSkipGfxMode, and startTest reports all three.
         */
        public boolean inFlushMode;
        public boolean inQuietMode;
        public boolean inSkipGfxMode;

        /**
         * Characters readHostChar discards before its next read.
         */
        public int flushCount;
        /**
         * Characters readHostChar passes through unscanned, one per call.
         */
        public int quietCount;

        // Internal constants:
        private static final int PRIORITY_PLACEHOLDER_LOW = 0;
        /**
         * Priority values index FullMatch; execute runs HIGH, then MEDIUM, then the low slot.
         */
        private static final int PRIORITY_MEDIUM = 1;
        private static final int PRIORITY_HIGH = 2;

        /**
         * Size of FullMatch, one slot per priority.
         */
        private static final int PRIORITY_COUNT = 3;


        public DataScan() { }

        /**
         * Takes the two panes from the frame and builds the same way as the pane overload.
         */
        public void create(PaaBase host, CstManagerFrame ui)
        {
            create(host, ui.getInputArea(), ui.getOutputArea());
        }

        public void create(PaaBase host, HexEditorPane input, HexEditorPane output)
        {
            // The order matters. ScanObjects must exist before the DataStream that refers to it,
            // and both must exist before buildCsts, because each CSTable copies dataStream and
            // scanObjs and each ActionInfo resolves its scan objects while compiling. An exception
            // is printed and the remaining steps are skipped.
            try
            {
                this.input = input;
                this.output = output;

                // HostData records the text length here, and later reads stop at that length.
                this.hostData = new HostData(this.input);

                this.availableCsts = host.getModels();

                this.scanObjs = new ScanObjects(host);
                this.dataStream = new DataStream(this.scanObjs);

                this.buildCsts();

                // All three priority slots start empty; after that, execute clears each slot it
                // runs.
                this.FullMatch = new ActionInfo[PRIORITY_COUNT];
                int idx;
                for (idx = 0; idx < PRIORITY_COUNT; idx++)
                {
                    this.FullMatch[idx] = null;
                }
                // The scan starts with no mode active and no pending counts.
                this.inSkipGfxMode = false;
                this.inQuietMode = false;
                this.inFlushMode = false;
                this.quietCount = 0;
                this.flushCount = 0;

                // Start with the selected CST:
                this.activeCstIndex = host.getSelectedEntryIndex();
            }
            catch (Exception ex_obj)
            {
                System.out.println("DataScan.create: " + ex_obj.toString());
            }
        }

        /**
         * Builds one CSTable per model in the same order and gives each its position as Id.
         * CST-select actions store these positions, and actionCstSelect uses them to index Cst.
         */
        private void buildCsts()
        {
            this.Cst = new CSTable[this.availableCsts.size()];
            for (int idx = 0; idx < this.Cst.length; idx++)
            {
                this.Cst[idx] = new CSTable(this, idx, (CharacterSequenceTable) this.availableCsts.elementAt(idx));
            }
        }

        /**
         * Drives one scan pass. It selects the starting table, then reads processed characters and
         * writes them to the output pane in chunks until data ends, the host's last character has
         * been written, or the stop flag is set; both carets return to the top afterwards.
         */
        public void start()
        {
            // One HostChar is reused for every read; getHostChar overwrites its fields each time.
            HostChar ch = new HostChar();
            // Characters are batched so the pane is appended to once per 2048 characters rather
            // than once per character.
            String text = new String("");

            // Selecting the table sets the action list and forces a new match cycle for the first
            // character.
            this.selectCst(this.Cst[this.activeCstIndex]);

            // Scan the host character stream:
            while (true)
            {
                this.getHostChar(ch);

                // isInvalid comes from a null host read at the end of data; pending text is
                // written before leaving.
                if (ch.isInvalid)
                {
                    if (text.length() > 0)
                    {
                        this.output.appendString(text);
                    }
                    break;
                }
                text += ch.value;
                // Each full chunk is written and the caret moved to its end, then the batch
                // restarts empty.
                if (text.length() == 2048)
                {
                    this.output.appendString(text);
                    this.output.setCaretPosition(this.output.getText().length());
                    text = "";
                }
                // isLast is true only for a host character returned straight through. Anything
                // still queued in the rescan or input buffer at that point stays there for
                // startTest to report.
                if (TestPaa.this.stopRequested || ch.isLast)
                {
                    if (text.length() > 0)
                    {
                        this.output.appendString(text);
                    }
                    break;
                }
            }
            // Both panes are scrolled back to the start once the pass is over.
            this.input.setCaretPosition(0);
            this.output.setCaretPosition(0);
        }

        /**
         * Makes Cst the active table. Its ON or OFF list becomes the scanned list depending on
         * cstON, its once count is reloaded, and NewScan forces the next character to start a
         * fresh cycle. Buffers, modes and FullMatch are left as they are.
         */
        public void selectCst(CSTable Cst)
        {
            // Select it:
            this.ActiveCst = Cst;
            // Get the action list to use:
            if (this.ActiveCst.cstON)
            {
                this.ActionList = this.ActiveCst.ActionList[LIST_ID_CST_ON];
            }
            else
            {
                this.ActionList = this.ActiveCst.ActionList[LIST_ID_CST_OFF];
            }
            this.NOnce = this.ActiveCst.NOnce;
            this.NewScan = true;
        }

        /**
         * Re-arms the action-once entries of the list being scanned now by copying each scanString
         * back into scanUseData, then reloads NOnce from the active table.
         */
        public void resetCst(CSTable Cst)
        {
            ActionInfo actionInfo;

            // Reset all text replacement (action-once):
            for (int idx = 0; idx < this.ActionList.size(); idx++)
            {
                actionInfo = (ActionInfo) this.ActionList.elementAt(idx);
                if (actionInfo.scanString != null)
                {
                    actionInfo.scanUseData = actionInfo.scanString;
                }
            }
            this.NOnce = this.ActiveCst.NOnce;
        }

        /**
         * Single entry point used by start; it reads through readHostChar.
         */
        public void getHostChar(HostChar ch)
        {
            // Read data from input buffer and host string.
            this.readHostChar(ch);
        }

        /**
         * Produces the next character for the output, in a fixed order of precedence: queued
         * output, pending flush count, quiet count, skip-graphics mode, then a scanned character
         * from the rescan buffer or host data. The loop repeats only while processChar reports
         * SCAN_PARTIAL, which means the character was held for a match, or an action queued output
         * or pushed data back.
         */
        public void readHostChar(HostChar ch)
        {
            HostChar inputChar;

            while (true)
            {
                // Check for data in output stream.
                if (this.dataStream.out.hasData())
                {
                    // Queued output goes first so that substitutes and passed-on characters appear
                    // before any later input.
                    ch.setChar(this.dataStream.out.getChar());
                    return;
                }
                // Flushed characters come from the rescan buffer first, so data pushed back by an
                // action is discarded before new host data; nothing is output for them, and the
                // count still falls when host data has run out.
                while (this.flushCount > 0)
                {
                    // Flush the scan input and host string.
                    this.flushCount--;
                    if (this.dataStream.rescan.hasData())
                    {
                        this.dataStream.rescan.getChar();
                    }
                    else
                    {
                        this.hostData.getChar();
                    }
                }

                // Quiet block.
                if (this.quietCount > 0)
                {
                    // One unscanned character per call: with quietCount 3, the next three reads
                    // pass straight through before scanning resumes.
                    this.quietCount--;

                    // Return data from host string:
                    if (this.dataStream.rescan.hasData())
                    {
                        // Pushed-back data is used before new host data here too, which keeps the
                        // original order.
                        ch.setChar(this.dataStream.rescan.getChar());
                    }
                    else
                    {
                        ch.setChar(this.hostData.getChar());
                    }
                    return;
                }

                // Skip GFX mode:
                if (this.inSkipGfxMode)
                {
                    // Return data from host string:
                    if (this.dataStream.rescan.hasData())
                    {
                        // Skip-graphics mode passes everything unscanned up to and including a
                        // line-end character, which also ends the mode.
                        ch.setChar(this.dataStream.rescan.getChar());
                    }
                    else
                    {
                        ch.setChar(this.hostData.getChar());
                    }
                    // Check for end-of-line characters:
                    if (this.isLineEnd(ch.value))
                    {
                        // Terminate Skip GFX mode
                        this.inSkipGfxMode = false;
                    }
                    return;
                }

                // Just pass on all non-scannable characters.
                if (this.dataStream.rescan.hasData())
                {
                    // Rescan data comes before host data, so characters pushed back by an action
                    // are matched again before anything new.
                    inputChar = this.dataStream.rescan.getChar();
                }
                else
                {
                    inputChar = this.hostData.getChar();
                }
                // ch is set before the checks below, so a character that processChar does not hold
                // is returned as it is.
                ch.setChar(inputChar);

                // Check for End-of-Data,
                // then put all scannable characters in the input buffer.
                if (ch.isInvalid)
                {
                    // A null host read marks the end of data; it is returned so that start can
                    // stop.
                    return;
                }
                // SCAN_NONE is the only non-partial answer processChar gives, and it means the
                // character is returned unchanged. Every other outcome either holds the character
                // or queues output or rescan data, so the loop reads again.
                if (this.processChar(inputChar) != SCAN_PARTIAL)
                {
                    return;
                }
            }
        }

        public int processChar(HostChar ch)
        {

            // Maps scanChar's result onto two outcomes. SCAN_NONE outside flush mode hands the
            // character straight back, and everything else becomes SCAN_PARTIAL so readHostChar
            // reads again. In flush mode an unmatched character is neither stored nor output, so
            // it disappears.
            int retVal;

            // Scan a character:
            retVal = this.scanChar(ch);

            // Switch on resulting scan index:
            switch (retVal)
            {
                // No match is found.
                case SCAN_NONE:
                    // Check for Flush-Mode:
                    if (this.inFlushMode)
                    {
                        // Re-scan remaining data below.
                        retVal = SCAN_PARTIAL;
                    }
                    break;

                // Read the next character and scan again below.
                case SCAN_PARTIAL:
                    break;

                // Pass-on the first character only (if not in Flush-Mode),
                // then re-scan remaining data below.
                case SCAN_PASS_ON:
                    // After a failed partial match, the first buffered character is released (or
                    // dropped in flush mode) and the rest is pushed back for rescanning. For an
                    // entry "AB" and input "AC", 'A' goes to the output and 'C' is scanned again
                    // from the rescan buffer.
                    if (this.inFlushMode)
                    {
                        this.dataStream.in.flush(1);
                    }
                    else
                    {
                        // Remove from input buffer.
                        this.dataStream.out.putChar(this.dataStream.in.getChar().value);
                    }
                    this.dataStream.pushBack();
                    // Re-scan remaining data below.
                    retVal = SCAN_PARTIAL;
                    break;

                // Match found.
                case SCAN_FULL:
                    // Call actionListener and
                    // re-scan remaining data below.
                    this.execute();
                    // execute runs the kept actions, which flush their matched characters and push
                    // the rest back, so the loop must read again.
                    retVal = SCAN_PARTIAL;
                    break;

                // Re-scan remaining data below.
                default:
                    retVal = SCAN_PARTIAL;
                    break;
            }
            return retVal;
        }

        /**
         * Tests one character against every armed action of the current list and reports
         * SCAN_NONE, SCAN_PARTIAL, SCAN_PASS_ON or SCAN_FULL. The first branch starts a cycle and
         * re-arms each action from scanUseData; the second branch continues the actions whose
         * scanData is still set. Both use the same per-action loop and the same result handling.
         */
        public int scanChar(HostChar ch)
        {
            // Scan character against all possible scan inputs and gather
            // result:
            // SCAN_NONE = no scan value found (end of scan.)
            // SCAN_PARTIAL = partly scanned character, use next character.
            // SCAN_PASS_ON = partial scan failed, pass on the first character.
            // SCAN_FULL = full scan value, action pending.

            ActionInfo actnObj;
            ScanChar scanCh;
            ScanFormatInfo scanFmtInfo;
            byte matchValue = MATCH_None;
            int idx0;

            // Check for new scan, before next character
            // is read again from the host string:
            if (this.NewScan)
            {
                // Flush the input queue.
                this.dataStream.in.flush();

                // Reset all data for next scan:
                this.NPartMatch = 0;
                // FullMatch is not cleared here; execute empties each slot it has run, and a cycle
                // that ended without SCAN_FULL recorded no match.
                this.NFullMatch = 0;
                this.NScanned = 0;

                // Just scan next character. If no full matches are reached
                // then re-scan the input queue for full matches before
                // starting a new cycle of the all the scan inputs.
                for (idx0 = 0; idx0 < this.ActionList.size(); idx0++)
                {
                    actnObj = (ActionInfo) this.ActionList.elementAt(idx0);

                    // A null scanUseData marks an action-once entry that has already been used; it
                    // stays out until resetCst re-arms it.
                    if (actnObj.scanUseData != null)
                    {
                        // Get the updated scan expression for this action
                        // object:
                        actnObj.scanData = actnObj.scanUseData;

                        // Reset this action for new scan.
                        actnObj.scanPos = 0;
                        // Pattern and format state from the previous cycle is cleared along with
                        // the position.
                        actnObj.scanFormat = false;
                        actnObj.scanPattern = false;

                        // Loops while the match method answers MATCH_Rescan. beginPattern and
                        // matchVariable switch scanData to a sub-expression, and matchFormat moves
                        // between parts, so the same host character has to be tested against the
                        // new current cell. A pattern at cell 0, for example, takes two passes:
                        // the first enters the pattern, and the second tests the pattern's first
                        // character.
                        do
                        {
                            // Get the next scan character:
                            scanCh = actnObj.scanData[actnObj.scanPos];

                            // Always update scan position,
                            // to ensure correct position in input buffer.
                            scanCh.scanPos = this.NScanned;
                            // scanPos is the buffer index of the character under test, which
                            // printFormat and actionStore later read back with viewChar; scanSize
                            // counts how many buffered characters the cell has matched.
                            scanCh.scanSize = 0;

                            // Test to match with received character using
                            // the appropriate compare method.
                            switch (scanCh.type)
                            {
                                case TYPE_EQ:
                                    matchValue = this.matchEqual(scanCh, ch);
                                    break;

                                case TYPE_DC:
                                    matchValue = this.matchAny(scanCh, ch);
                                    break;

                                case TYPE_DCX:
                                    matchValue = this.matchNotEqual(scanCh, ch);
                                    break;

                                case TYPE_IC:
                                    matchValue = this.matchIgnoreCase(scanCh, ch);
                                    break;

                                case TYPE_PAT:
                                    matchValue = this.beginPattern(actnObj, scanCh, ch);
                                    break;

                                case TYPE_CSET:
                                    matchValue = this.matchCharSet(actnObj, scanCh, ch);
                                    break;

                                case TYPE_FMT:
                                    matchValue = this.matchFormat(actnObj, scanCh, ch);
                                    break;

                                case TYPE_VAR:
                                    matchValue = this.matchVariable(actnObj, scanCh, ch);
                                    break;

                                default:
                                    break;
                            }
                            // Always repeat if the pattern was found
                            // (with 'matchValue == MATCH_Rescan'):
                        } while (matchValue == MATCH_Rescan);

                        // Check result:
                        switch (matchValue)
                        {
                            // The action drops out for the rest of this cycle.
                            case MATCH_None:
                                // All patterns must match:
                                actnObj.scanData = null;
                                break;

                            case MATCH_Found:
                                // Inside a pattern, every matched character is counted on the
                                // outer pattern cell, so that cell ends up covering the whole run.
                                // When the pattern's own last character matches, the outer
                                // expression and position saved by beginPattern come back, and
                                // scanCh becomes the outer cell so the isLast test below decides
                                // for the pattern cell as a whole. A two-character pattern at cell
                                // 1 leaves that cell with scanSize 2, and the action then moves to
                                // position 2.
                                if (actnObj.scanPattern)
                                {
                                    // Count sequences as one character:
                                    actnObj.scanChar.scanSize++;
                                    if (scanCh.isLast())
                                    {
                                        // Continue scan of string:
                                        actnObj.scanData = actnObj.scanDataTemp;
                                        actnObj.scanPos = actnObj.scanPosTemp;
                                        actnObj.scanPattern = false;
                                        scanCh = actnObj.scanChar;
                                    }
                                }
                                else
                                {
                                    // The pattern character is found.
                                    scanCh.scanSize++;
                                }

                                // A full match. scanSize is the number of buffered characters the
                                // match covers, including this one, because NScanned has not been
                                // incremented yet: a three-character entry completing on its third
                                // character gets 3.
                                if (scanCh.isLast())
                                {
                                    this.NFullMatch++;
                                    
                                    // Place the action in the execute queue
                                    // (others with same, higher or lower
                                    // priority).
                                    // Remove actionInfo object from the scan
                                    // list.
                                    actnObj.scanData = null;
                                    actnObj.scanSize = this.NScanned + 1;
                                    // Check for other possible matches:
                                    if (this.FullMatch[actnObj.priority] == null)
                                    {
                                        // Within one slot, a longer match replaces the stored one;
                                        // an equal length keeps the action that came earlier in
                                        // list order.
                                        this.FullMatch[actnObj.priority] = actnObj;
                                    }
                                    else if (this.FullMatch[actnObj.priority].scanSize < actnObj.scanSize)
                                    {
                                        // Select the one with longest scan
                                        // length.
                                        this.FullMatch[actnObj.priority] = actnObj;
                                    }
                                    // Drop shorter matches of the other priority groups:
                                    for (int idx1 = 0; idx1 < PRIORITY_COUNT; idx1++)
                                    {
                                        // Full matches of other priorities that are shorter than
                                        // this one are dropped, so execute only runs matches at
                                        // least as long as the latest. A MEDIUM match of length 2,
                                        // for example, is cleared when a HIGH match of length 3
                                        // completes.
                                        if (idx1 != actnObj.priority && this.FullMatch[idx1] != null && this.FullMatch[idx1].scanSize < actnObj.scanSize)
                                        {
                                            this.FullMatch[idx1] = null;
                                            this.NFullMatch--;
                                        }
                                    }
                                }
                                else
                                {
                                    // All other partial matches must also be
                                    // complete.
                                    this.NPartMatch++;
                                    // Advance the position of this scan data.
                                    actnObj.scanPos++;
                                }
                                break;

                            // The formatted pattern reported progress; only a finished format lets
                            // the action move on or complete.
                            case MATCH_FmtPattern:
                                // Check for non-matching format elements:
                                scanFmtInfo = (ScanFormatInfo)scanCh.scanObj;
                                if (scanFmtInfo.scanComplete)
                                {
                                    // The format pattern has finished before
                                    // the end of the scan string:
                                    actnObj.scanFormat = false;

                                    if (scanCh.isLast())
                                    {
                                        this.NFullMatch++;
                                        // Place the action in the execute queue
                                        // (others with same, higher or lower
                                        // priority).
                                        // Remove actionInfo object from the scan
                                        // list.
                                        actnObj.scanData = null;
                                        // scanIgnoreLast is set when the data part ended on a
                                        // character that failed it, so that character is left out
                                        // of the match: NScanned is used instead of NScanned + 1.
                                        if (scanFmtInfo.scanIgnoreLast)
                                        {
                                            actnObj.scanSize = this.NScanned;
                                        }
                                        else
                                        {
                                            actnObj.scanSize = this.NScanned + 1;
                                        }
                                        // Check for other possible matches:
                                        if (this.FullMatch[actnObj.priority] == null)
                                        {
                                            this.FullMatch[actnObj.priority] = actnObj;
                                        }
                                        else if (actnObj.scanSize > this.FullMatch[actnObj.priority].scanSize)
                                        {
                                            // Select the one with longest scan
                                            // length.
                                            this.FullMatch[actnObj.priority] = actnObj;
                                        }
                                    }
                                    else
                                    {
                                        // All other partial matches must also be
                                        // complete.
                                        this.NPartMatch++;
                                        // Advance the position of this scan data.
                                        actnObj.scanPos++;
                                    }
                                }
                                else
                                {
                                    // The Pattern-Format is currently scanning
                                    // its parts:
                                    this.NPartMatch++;
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }

                // Now scan all expressions using scanned character:

                if (this.NPartMatch > 0)
                {
                    // Set new scanning mode:
                    this.NewScan = false;
                    // Store character in input buffer.
                    this.dataStream.in.putChar(ch);

                    // At least one action is still partial, so the character is held in the buffer
                    // and the cycle goes on. A full match found at the same time waits in
                    // FullMatch until the partial matches finish.
                    this.NScanned++;
                    return SCAN_PARTIAL;
                }

                // No partially-matching scan data:
                // Check for any FullMatch:
                if (this.NFullMatch > 0)
                {
                    // Keep the new character in input buffer:
                    this.dataStream.in.putChar(ch);

                    // Only full matches remain, so the character is buffered for the action to
                    // flush; NewScan stays true, and the next character opens a fresh cycle.
                    this.NScanned++;
                    return SCAN_FULL;
                }
                // ... else scan complete with no match!
                return SCAN_NONE;
            }

            // Scan a character for full or partial compare:
            this.NPartMatch = 0;
            // Continuing a cycle: only actions whose scanData is still set take part. NPartMatch
            // is counted afresh, while NFullMatch keeps counting from earlier characters.
            for (idx0 = 0; idx0 < this.ActionList.size(); idx0++)
            {
                actnObj = (ActionInfo) this.ActionList.elementAt(idx0);
                if (actnObj.scanData != null)
                {
                    do
                    {
                        // Get the next scan character:
                        scanCh = actnObj.scanData[actnObj.scanPos];

                        // Always update scan position,
                        // to ensure correct position in input buffer.
                        scanCh.scanPos = this.NScanned;
                        
                        scanCh.scanSize = 0;

                        // Test to match with received character using
                        // the appropriate compare method.
                        
                        switch (scanCh.type)
                        {
                            case TYPE_EQ:
                                matchValue = this.matchEqual(scanCh, ch);
                                break;

                            case TYPE_DC:
                                matchValue = this.matchAny(scanCh, ch);
                                break;

                            case TYPE_DCX:
                                matchValue = this.matchNotEqual(scanCh, ch);
                                break;

                            case TYPE_IC:
                                matchValue = this.matchIgnoreCase(scanCh, ch);
                                break;

                            case TYPE_PAT:
                                matchValue = this.beginPattern(actnObj, scanCh, ch);
                                break;

                            case TYPE_CSET:
                                matchValue = this.matchCharSet(actnObj, scanCh, ch);
                                break;

                            case TYPE_FMT:
                                matchValue = this.matchFormat(actnObj, scanCh, ch);
                                break;

                            case TYPE_VAR:
                                matchValue = this.matchVariable(actnObj, scanCh, ch);
                                break;

                            default:
                                break;
                        }
                        // Always repeat if format pattern is found
                        // (with 'matchValue == MATCH_Rescan'):
                    } while (matchValue == MATCH_Rescan);
                    // Check result:
                    
                    switch (matchValue)
                    {
                        case MATCH_None:
                            // All patterns must match:
                            actnObj.scanData = null;
                            break;

                        case MATCH_Found:
                                                    
                            if (actnObj.scanPattern)
                            {
                                // Count sequences as one character:
                                actnObj.scanChar.scanSize++;
                                if (scanCh.isLast())
                                {
                                    // Continue with scan of string:
                                    actnObj.scanData = actnObj.scanDataTemp;
                                    actnObj.scanPos = actnObj.scanPosTemp;
                                    actnObj.scanPattern = false;
                                    scanCh = actnObj.scanChar;
                                }
                            }
                            else
                            {
                                // The pattern character is found.
                                scanCh.scanSize++;
                            }
                            
                            if (scanCh.isLast())
                            {
                                this.NFullMatch++;
                                // Place the action in the execute queue
                                // (others with same, higher or lower
                                // priority).
                                // Remove actionInfo object from the scan
                                // list.
                                actnObj.scanData = null;
                                actnObj.scanSize = this.NScanned + 1;
                                // Check for other possible matches:
                                if (this.FullMatch[actnObj.priority] == null)
                                {
                                    this.FullMatch[actnObj.priority] = actnObj;
                                }
                                else if (actnObj.scanSize > this.FullMatch[actnObj.priority].scanSize)
                                {
                                    // Select the one with longest scan
                                    // length.
                                    this.FullMatch[actnObj.priority] = actnObj;
                                }
                                // Drop shorter matches of the other priority groups:
                                for (int idx1 = 0; idx1 < PRIORITY_COUNT; idx1++)
                                {
                                    if (idx1 != actnObj.priority && this.FullMatch[idx1] != null && this.FullMatch[idx1].scanSize < actnObj.scanSize)
                                    {
                                        this.FullMatch[idx1] = null;
                                        this.NFullMatch--;
                                    }
                                }
                            }
                            else
                            {
                                // All other partial matches must also be
                                // complete.
                                this.NPartMatch++;
                                // Advance the position of this scan data.
                                actnObj.scanPos++;
                            }
                            break;

                        case MATCH_FmtPattern:
                            // Check for non-matching format elements:
                            scanFmtInfo = (ScanFormatInfo)scanCh.scanObj;
                            if (scanFmtInfo.scanComplete)
                            {
                                // The format pattern has finished before
                                // the end of the scan string:
                                actnObj.scanFormat = false;
                                if (scanCh.isLast())
                                {
                                    this.NFullMatch++;
                                    // Place the action in execute queue
                                    // (others with same, higher or lower
                                    // priority).
                                    // Remove actionInfo object from the scan
                                    // list.
                                    actnObj.scanData = null;
                                    if (scanFmtInfo.scanIgnoreLast)
                                    {
                                        actnObj.scanSize = this.NScanned;
                                    }
                                    else
                                    {
                                        actnObj.scanSize = this.NScanned + 1;
                                    }
                                    // Check for other possible matches:
                                    if (this.FullMatch[actnObj.priority] == null)
                                    {
                                        this.FullMatch[actnObj.priority] = actnObj;
                                    }
                                    else if (actnObj.scanSize > this.FullMatch[actnObj.priority].scanSize)
                                    {
                                        // Select the one with longest scan
                                        // length.
                                        this.FullMatch[actnObj.priority] = actnObj;
                                    }
                                }
                                else
                                {
                                    // All other partial matches must
                                    // also be complete.
                                    this.NPartMatch++;
                                    // Advance the position of this scan data.
                                    actnObj.scanPos++;
                                }
                            }
                            else
                            {
                                // The Pattern-Format is currently scanning
                                // its parts:
                                this.NPartMatch++;
                            }
                            break;

                        default:
                            break;
                    }
                }
            }

            // Store character in the input buffer:
            this.dataStream.in.putChar(ch);

            // The character is buffered even when it ended every match, so that a PASS_ON can push
            // it back. With no partial match left the cycle ends, returning SCAN_FULL if any full
            // match was kept and SCAN_PASS_ON otherwise.
            this.NScanned++;
            // Check for partial compare:
            if (this.NPartMatch > 0)
            {
                return SCAN_PARTIAL;
            }
            // All scans returned 'no scan'.
            // Set the new scanning mode:
            this.NewScan = true;
            // Check for any Full-Match action:
            if (this.NFullMatch > 0)
            {
                // Place the first action in the execute queue:
                return SCAN_FULL;
            }
            // ... else scan complete with no matching actions!
            return SCAN_PASS_ON;
        }
        // Scan tests:

        private byte matchEqual(ScanChar scanCh, HostChar ch)
        {
            // '=' cells: exact compare of the cell value with the host character.
            if (scanCh.value == ch.value)
            {
                return MATCH_Found;
            }
            return MATCH_None;
        }

        /**
         * Same test as matchEqual but answering MATCH_FmtPattern, which matchFormat treats as a
         * matched part; the other matchFormat methods follow the same rule.
         */
        private byte matchFormatEqual(ScanFormatChar scanFmtChar, HostChar ch)
        {
            if (scanFmtChar.value == ch.value)
            {
                return MATCH_FmtPattern;
            }
            return MATCH_None;
        }

        /**
         * '?' cells accept any character.
         */
        private byte matchAny(ScanChar scanCh, HostChar ch)
        {
            return MATCH_Found;
        }

        private byte matchFormatAny(ScanFormatChar scanFmtChar, HostChar ch)
        {
            return MATCH_FmtPattern;
        }

        /**
         * '!' cells accept anything except their value.
         */
        private byte matchNotEqual(ScanChar scanCh, HostChar ch)
        {
            if (scanCh.value != ch.value)
            {
                return MATCH_Found;
            }
            return MATCH_None;
        }

        private byte matchIgnoreCase(ScanChar scanCh, HostChar ch)
        {
            // Both sides are lower-cased, so 'a' and 'A' match either way round.
            if (Character.toLowerCase(scanCh.value) == Character.toLowerCase(ch.value))
            {
                return MATCH_Found;
            }
            return MATCH_None;
        }

        private byte matchCharSet(ActionInfo actnObj, ScanChar scanCh, HostChar ch)
        {
            ScanCharSet charSet;

            // No format pattern in a scan pattern, check value:
            charSet = (ScanCharSet)scanCh.scanObj;
            // scanObj stays null when initialize found no character set for the id, and then
            // nothing matches.
            if (charSet != null)
            {
                if (charSet.containsChar(ch.value))
                {
                    return MATCH_Found;
                }
                return MATCH_None;
            }
            return MATCH_None;
        }

        private byte matchFormatCharSet(ActionInfo actnObj, ScanFormatChar scanFmtChar, HostChar ch)
        {
            ScanCharSet charSet;

            // No format pattern in a scan pattern, check value:
            charSet = (ScanCharSet)scanFmtChar.scanObj;
            if (charSet != null)
            {
                if (charSet.containsChar(ch.value))
                {
                    return MATCH_FmtPattern;
                }
                return MATCH_None;
            }
            return MATCH_None;
        }

        /**
         * Enters a pattern cell. The outer expression and position are saved, scanData points at
         * the pattern's characters from position 0, and MATCH_Rescan makes scanChar test the same
         * host character against the first of them. The ScanChar array is the one held by the
         * ScanPattern, so every action using that pattern walks the same cells.
         */
        private byte beginPattern(ActionInfo actnObj, ScanChar scanCh, HostChar ch)
        {
            ScanPattern pattern;

            pattern = (ScanPattern)scanCh.scanObj;
            // Store the scan data for later scan continuation:
            actnObj.scanDataTemp = actnObj.scanData;
            // Store the scan position for later scan continuation:
            actnObj.scanPosTemp = actnObj.scanPos;
            // Change the scan expression to the pattern below:
            actnObj.scanData = pattern.scanChar;
            actnObj.scanPos = 0;
            // Start the pattern scan:
            actnObj.scanPattern = true;
            // Remember which character the pattern is scanning for:
            actnObj.scanChar = scanCh;

            return MATCH_Rescan;
        }

        /**
         * Drives a formatted pattern as three parts held in its ScanFormatInfo: start delimiter,
         * data run and end delimiter. The first call only picks the starting part and answers
         * MATCH_Rescan. Later calls test the current part, count matches, move to the next part,
         * and set scanComplete when the format has ended.
         */
        private byte matchFormat(ActionInfo actnObj, ScanChar scanCh, HostChar ch)
        {
            ScanFormatInfo fmtInfo;
            ScanFormatChar fmtPart;
            byte isMatch;

            fmtInfo = (ScanFormatInfo)scanCh.scanObj;
            // Check for first character in format:
            if (actnObj.scanFormat == false)
            {
                // Set the flag for start-of-format detected.
                actnObj.scanFormat = true;
                // Set the current format-pattern character.
                if (fmtInfo.pattern.autoDelimiter())
                {
                    // Use actual character as start or end delimiter:
                    fmtInfo.scanPart[0].value = ch.value;
                    // With automatic delimiters, the first character becomes the value of both
                    // delimiters, so a run opened by a quote must be closed by the same quote.
                    fmtInfo.scanPart[2].value = ch.value;
                    // Match start-delimiter only.
                    fmtInfo.scanChar = fmtInfo.scanPart[0];
                }
                else
                {
                    // Set the predefined delimited, not ignored:
                    if (fmtInfo.scanPart[0].ignore)
                    {
                        // Set the format data pattern:
                        fmtInfo.scanChar = fmtInfo.scanPart[1];
                    }
                    else
                    {
                        // Set the start-delimiter pattern char:
                        fmtInfo.scanChar = fmtInfo.scanPart[0];
                    }
                }
                // The chosen part starts at the buffer position of the format cell.
                fmtInfo.scanChar.scanPos = scanCh.scanPos;
                fmtInfo.scanChar.scanSize = 0;
                fmtInfo.scanComplete = false;
                fmtInfo.scanIgnoreLast = false;
                return MATCH_Rescan;
            }

            // Just continue the already started format-pattern scan.
            // Test to match with received character using
            // the appropriate compare method.
            fmtPart = fmtInfo.scanChar;
            isMatch = this.matchFormatPart(actnObj, fmtPart, ch);
            // A character that fails the current part can still end a data run cleanly, provided
            // the run has reached its minimum length.
            if (isMatch == MATCH_None)
            {
                // Check for data-pattern:
                if (fmtPart.Id == ScanFormatChar.DATA_PATTERN)
                {
                    // Check for end of pattern:
                    if (fmtPart.scanSize < fmtPart.minSize)
                    {
                        // No data-pattern is partly matched.
                        return isMatch;
                    }
                    // The data-pattern is completed.
                    // Check for delimited format pattern:
                    if (fmtInfo.scanPart[ScanFormatChar.END_DELIMITER].ignore)
                    {
                        // Check for end of pattern:
                        if (fmtPart.scanSize >= fmtPart.minSize)
                        {
                            // No end delimiter, so the failing character follows the run. If the
                            // format cell is the entry's last cell, the match completes without
                            // that character; otherwise the action moves to the next cell, which
                            // tests the same character. With both delimiters ignored, data of 1 to
                            // 3 digits followed by a cell 'X', input "12X" ends the run at 'X',
                            // which the 'X' cell then matches.
                            if (scanCh.isLast())
                            {
                                // Matched end-of-scan:
                                fmtInfo.scanComplete = true;
                                fmtInfo.scanIgnoreLast = true;
                                return MATCH_FmtPattern;
                            }
                            else
                            {
                                // Scan position will be set by (calling)
                                // scan object:
                                actnObj.scanFormat = false;
                                // Force next scan-char to advance:
                                actnObj.scanPos++;
                                return MATCH_Rescan;
                            }
                        }
                        else
                        {
                            // Data pattern is incomplete - end format scan:
                            actnObj.scanFormat = false;
                            // Force next scan-char to advance:
                            actnObj.scanPos++;
                            return isMatch;
                        }
                    }
                    else
                    {
                        // Set the end-delimiter pattern as current pattern char:
                        fmtInfo.scanChar = fmtInfo.scanPart[ScanFormatChar.END_DELIMITER];
                        // An end delimiter is expected right after the counted run: a run at
                        // positions 1 to 3 (scanPos 1, scanSize 3) puts the delimiter at 4, and
                        // the same character is tested against it.
                        fmtInfo.scanChar.scanPos = fmtPart.scanPos + fmtPart.scanSize;
                        fmtInfo.scanChar.scanSize = 0;
                        // Scan position will be set by (calling) scan object.
                        return MATCH_Rescan;
                    }
                }
                // Otherwise just return original result.
                return isMatch;
            }
            // Increment the size count:
            fmtPart.scanSize++;
            // Check for start-delimiter:
            if (fmtPart.Id == ScanFormatChar.START_DELIMITER)
            {
                // Set the data pattern char:
                fmtInfo.scanChar = fmtInfo.scanPart[ScanFormatChar.DATA_PATTERN];
                // The start delimiter covers exactly one character, so the data run begins at the
                // next buffer position.
                fmtInfo.scanChar.scanPos = fmtPart.scanPos + 1;
                fmtInfo.scanChar.scanSize = 0;
                return isMatch;
            }

            // Check for data-pattern character:
            if (fmtPart.Id == ScanFormatChar.DATA_PATTERN)
            {
                // Check for end of pattern:
                if (fmtPart.scanSize < fmtPart.maxSize)
                {
                    // Test for end-delimiter, unless it is ignored:
                    if (!fmtInfo.scanPart[ScanFormatChar.END_DELIMITER].ignore
                            && this.matchFormatPart(actnObj, fmtInfo.scanPart[ScanFormatChar.END_DELIMITER], ch) == MATCH_FmtPattern)
                    {
                        // The data-pattern has reached it end.
                        fmtInfo.scanComplete = true;
                    }
                }
                else if (fmtInfo.scanPart[ScanFormatChar.END_DELIMITER].ignore)
                {
                    // No end-delimiter:
                    // The data-pattern has reached its end.
                    fmtInfo.scanComplete = true;
                }
                else
                {
                    // Test for end-delimiter:
                    if (this.matchFormatPart(actnObj, fmtInfo.scanPart[ScanFormatChar.END_DELIMITER], ch) == MATCH_FmtPattern)
                    {
                        // The data-pattern has reached it end.
                        fmtInfo.scanComplete = true;
                    }
                    else if (fmtPart.scanSize > fmtPart.maxSize)
                    {
                        // End-of-data-pattern reached, start end-delimiter scan:
                        // Set the end-delimiter pattern as current pattern char:
                        fmtInfo.scanChar = fmtInfo.scanPart[ScanFormatChar.END_DELIMITER];
                        // Below maxSize, a character that the data part accepts and that also
                        // matches the end delimiter ends the format there, and it stays counted in
                        // the data part. With no end delimiter, reaching maxSize ends the format.
                        // Otherwise, once the count has passed maxSize, the end delimiter takes
                        // over at the next position and is tested with this same character.
                        fmtInfo.scanChar.scanPos = fmtPart.scanPos + fmtPart.scanSize;
                        fmtInfo.scanChar.scanSize = 0;
                        return MATCH_Rescan;
                    }
                }
                // A data character that did not end the run leaves the format partial and still in
                // the data part.
                return isMatch;
            }
            // Check for end-delimiter character:
            if (fmtPart.Id == ScanFormatChar.END_DELIMITER)
            {
                // The data-pattern has reached it end.
                fmtInfo.scanComplete = true;
                // A matched end delimiter ends the format.
                return isMatch;
            }
            // Just return result.
            return isMatch;
        }

        /**
         * Format parts can be '=', '?' or character-set cells; any other type never matches.
         */
        private byte matchFormatPart(ActionInfo actnObj, ScanFormatChar fmtPart, HostChar ch)
        {
            byte isMatch = MATCH_None;
            // Test to match with received character using
            // the appropriate compare method:
            switch (fmtPart.type)
            {
                // Test the Fmt-Scan character for character or character-set.
                case TYPE_EQ:
                    isMatch = this.matchFormatEqual(fmtPart, ch);
                    break;

                case TYPE_DC:
                    isMatch = this.matchFormatAny(fmtPart, ch);
                    break;

                case TYPE_CSET:
                    isMatch = this.matchFormatCharSet(actnObj, fmtPart, ch);
                    break;

                default:
                    break;
            }
            return isMatch;
        }

        private byte matchVariable(ActionInfo actnObj, ScanChar scanCh, HostChar ch)
        {
            ScanVariable paaVar;

            paaVar = (ScanVariable)scanCh.scanObj;
            // An empty variable, never stored or reset since its last store, matches nothing.
            if (paaVar.size == 0)
            {
                return MATCH_None;
            }
            // Store the scan data for later scan continuation:
            actnObj.scanDataTemp = actnObj.scanData;
            // Store the scan position for later scan continuation:
            actnObj.scanPosTemp = actnObj.scanPos;
            // Change the scan expression to the pattern below:
            
            actnObj.scanData = paaVar.scanChar;
            // Enters the variable's stored characters the same way a pattern is entered; they are
            // the array built by the last ScanVariable.store.
            actnObj.scanPos = 0;
            // Start the pattern scan:
            actnObj.scanPattern = true;
            // Remember which character the pattern is scanning for:
            actnObj.scanChar = scanCh;

            return MATCH_Rescan;
        }

        // Helper methods:
        private boolean isLineEnd(char character)
        {
            // Only the low byte is compared, so 0x010A also counts as a line feed.
            char local = (char) (character & 0x00ff);

            if (local == '\n' || local == '\f' || local == '\r')
            {
                return true;
            }
            return false;
        }

        // Execute the full-match actions in order of priority:
        public void execute()
        {
            // Runs the kept match of each slot from HIGH down to the low slot. Only the first
            // action run consumes the buffered input. After it, voidInput is true, so later
            // actions may still print or switch state but do not flush or push back the buffer
            // again.
            boolean voidInput = false;

            // Activate all action-objects in FullMatch-tables.
            if (this.FullMatch[PRIORITY_HIGH] != null)
            {
                // Activate all action objects with High priority:
                this.actionPerformed(this.FullMatch[PRIORITY_HIGH], voidInput);
                // Emptied so the next cycle starts with no stale match.
                this.FullMatch[PRIORITY_HIGH] = null;
                // Cancel use of scan data from input buffer:
                voidInput = true;
            }
            if (this.FullMatch[PRIORITY_MEDIUM] != null)
            {
                // Activate all action objects with Medium priority:
                this.actionPerformed(this.FullMatch[PRIORITY_MEDIUM], voidInput);
                this.FullMatch[PRIORITY_MEDIUM] = null;
                // Cancel use of scan data from input buffer:
                voidInput = true;
            }
            if (this.FullMatch[PRIORITY_PLACEHOLDER_LOW] != null)
            {
                // Activate all action objects with Low priority:
                this.actionPerformed(this.FullMatch[PRIORITY_PLACEHOLDER_LOW], voidInput);
                this.FullMatch[PRIORITY_PLACEHOLDER_LOW] = null;
                // Cancel use of scan data from input buffer:
                voidInput = true;
            }
        }

        public void actionPerformed(ActionInfo actnObj, boolean voidInput)
        {
            // Dispatches on actionId, then handles the action-once count; an unknown id returns
            // before the once handling.
            switch (actnObj.actionId)
            {
                case ACTION_CST_ON:
                    this.actionCstON(actnObj, voidInput);
                    break;

                case ACTION_CST_OFF:
                    this.actionCstOFF(actnObj, voidInput);
                    break;

                case ACTION_CST_SELECT:
                    this.actionCstSelect(actnObj, voidInput);
                    break;

                case ACTION_CST_RESET:
                    this.actionCstReset(actnObj, voidInput);
                    break;

                case ACTION_REPLACE:
                    this.actionReplace(actnObj, voidInput);
                    break;

                case ACTION_REMOVE:
                    this.actionRemove(actnObj, voidInput);
                    break;

                case ACTION_INSERT:
                    this.actionInsert(actnObj, voidInput);
                    break;

                case ACTION_FLUSH_START:
                    this.actionFlushStart(actnObj, voidInput);
                    break;

                case ACTION_FLUSH_START_END:
                    this.actionFlushStartEnd(actnObj, voidInput);
                    break;

                case ACTION_FLUSH_END:
                    this.actionFlushEnd(actnObj, voidInput);
                    break;

                case ACTION_FLUSH_COUNT:
                    this.actionFlushCount(actnObj, voidInput);
                    break;

                case ACTION_QUIET_START:
                    this.actionQuietStart(actnObj, voidInput);
                    break;

                case ACTION_QUIET_START_END:
                    this.actionQuietStartEnd(actnObj, voidInput);
                    break;

                case ACTION_QUIET_END:
                    this.actionQuietEnd(actnObj, voidInput);
                    break;

                case ACTION_QUIET_COUNT:
                    this.actionQuietCount(actnObj, voidInput);
                    break;

                case ACTION_SKIP_GFX_PIN:
                    this.actionSkipGfxPIN(actnObj, voidInput);
                    break;

                case ACTION_SKIP_GFX_DTP:
                    this.actionSkipGfxDTP(actnObj, voidInput);
                    break;

                case ACTION_REPLY:
                    this.actionReply(actnObj, voidInput);
                    break;

                case ACTION_EVENT:
                    this.actionEvent(actnObj, voidInput);
                    break;

                case ACTION_STORE:
                    this.actionStore(actnObj, voidInput);
                    break;

                case ACTION_RESET_VARIABLES:
                    this.actionResetAllVariables(actnObj, voidInput);
                    break;

                default:
                    return;
            }

            // Table management for 'ACTION-ONCE':
            if (this.NOnce > 0 && actnObj.actnOnce)
            {
                // Each once-action counts NOnce down. When NOnce reaches zero on a table with
                // auto-reset, every once-entry of the scanned list is re-armed; otherwise this
                // entry's scanUseData is cleared so the next cycle skips it. With two once-entries
                // and auto-reset, the first match disarms one entry (NOnce 1), and the second
                // brings NOnce to 0 and re-arms both.
                if (--this.NOnce == 0 && this.ActiveCst.autoReset)
                {
                    // Auto-Reset is active.
                    this.resetCst(this.ActiveCst);
                }
                else
                {
                    // Remove from scan list now:
                    actnObj.scanUseData = null;
                }
            }
        }

        /**
         * Switches the active table on and scans its ON list. Nothing is flushed: the whole
         * buffer, trigger included, goes back for rescanning against the newly active list.
         */
        public void actionCstON(ActionInfo actnObj, boolean voidInput)
        {
            this.ActiveCst.cstON = true;
            this.ActionList = this.ActiveCst.ActionList[LIST_ID_CST_ON];
            if (!voidInput)
            {
                // Push back all unprocessed data:
                this.dataStream.pushBack();
            }
        }

        /**
         * Switches the active table off and scans its OFF list, where CST-ON entries live; as with
         * actionCstON, the whole buffer is rescanned.
         */
        public void actionCstOFF(ActionInfo actnObj, boolean voidInput)
        {
            this.ActiveCst.cstON = false;
            this.ActionList = this.ActiveCst.ActionList[LIST_ID_CST_OFF];
            if (!voidInput)
            {
                // Push back all unprocessed data:
                this.dataStream.pushBack();
            }
        }

        public void actionCstSelect(ActionInfo actnObj, boolean voidInput)
        {
            // actnData1 is a table index checked when the entry was built, since entries naming an
            // unknown table are never listed. selectCst also forces a new cycle, and the whole
            // buffer is rescanned under the new table.
            this.selectCst(this.Cst[actnObj.actnData1]);
            if (!voidInput)
            {
                // Push back all unprocessed data:
                this.dataStream.pushBack();
            }
        }

        /**
         * Re-arms the once-entries. When this action owns the input, it also prints the trigger
         * copy built by createCstReset before dropping the matched characters.
         */
        public void actionCstReset(ActionInfo actnObj, boolean voidInput)
        {
            this.resetCst(this.ActiveCst);
            if (!voidInput)
            {
                this.dataStream.printFormat((DataStreamChar[]) actnObj.actnInfo1);
                // Flush input data used in the scan:
                this.dataStream.in.flush(actnObj.scanSize);
                // Push back all unprocessed data:
                this.dataStream.pushBack();
            }
        }

        public void actionReplace(ActionInfo actnObj, boolean voidInput)
        {
            // The substitute is printed even with voidInput, but only the action that owns the
            // input drops the matched characters.
            this.dataStream.printFormat((DataStreamChar[]) actnObj.actnInfo1);
            if (!voidInput)
            {
                // Flush input data used in the scan:
                this.dataStream.in.flush(actnObj.scanSize);
                // Push back all unprocessed data:
                this.dataStream.pushBack();
            }
        }

        /**
         * Prints nothing, so the matched characters vanish from the stream.
         */
        public void actionRemove(ActionInfo actnObj, boolean voidInput)
        {
            if (!voidInput)
            {
                // Flush input data used in the scan:
                this.dataStream.in.flush(actnObj.scanSize);
                // Push back all unprocessed data:
                this.dataStream.pushBack();
            }
        }

        public void actionInsert(ActionInfo actnObj, boolean voidInput)
        {
            // Output is the matched cells with the substitute placed around the marked cells, as
            // built by createInsert.
            this.dataStream.printFormat((DataStreamChar[]) actnObj.actnInfo1);
            if (!voidInput)
            {
                // Flush input data used in the scan:
                this.dataStream.in.flush(actnObj.scanSize);
                // Push back all unprocessed data:
                this.dataStream.pushBack();
            }
        }

        public void actionFlushStart(ActionInfo actnObj, boolean voidInput)
        {
            // Prints the cells before '>' and the substitute, then enters flush mode and scans the
            // FLUSH list, which holds the entries built by createFlushEnd.
            this.dataStream.printFormat((DataStreamChar[]) actnObj.actnInfo1);
            this.inFlushMode = true;
            this.ActionList = this.ActiveCst.ActionList[LIST_ID_FLUSH];
            if (!voidInput)
            {
                // Flush input data used in the scan:
                this.dataStream.in.flush(actnObj.scanSize);
                // Push back all unprocessed data
                this.dataStream.pushBack();
            }
        }

        public void actionFlushStartEnd(ActionInfo actnObj, boolean voidInput)
        {
            ComboActionInfo comboInfo;

            // Toggles a start/end pair held in a ComboActionInfo, with actnData1 as its state. In
            // state 0 the start part has matched: format0 is printed, the action's expression
            // becomes the end part, the combo's one-element list becomes the scanned list so that
            // only the end part is looked for, and flush mode starts. In state 1 the end part has
            // matched: format1 is printed, the start part and the table's ON list come back, and
            // flush mode ends.
            comboInfo = (ComboActionInfo)actnObj.actnInfo1;
            if (actnObj.actnData1 == 0)
            {
                this.dataStream.printFormat(comboInfo.format0);
                // Set the combo state (for next state):
                // Enter Flush state:
                actnObj.actnData1 = 1;
                // scanString is changed together with scanUseData, so a table reset re-arms the
                // half that is due next.
                actnObj.scanString = actnObj.scanUseData = comboInfo.scanString1;
                this.ActionList = comboInfo.actionList;
                // Action-once is suspended while flushing, so actionPerformed's once handling does
                // not disarm the entry before its end part matches. Leaving the state restores the
                // flag from the combo and disarms the entry at once.
                this.inFlushMode = true;
                // Table management for action-once
                // (for termination of flush state):
                if (actnObj.actnOnce)
                {
                    // Suspend action-once while flushing:
                    actnObj.actnOnce = false;
                }
            }
            else
            {
                this.dataStream.printFormat(comboInfo.format1);
                // Set the combo state (for next state):
                // Leave Flush state:
                actnObj.actnData1 = 0;
                actnObj.scanString = actnObj.scanUseData = comboInfo.scanString0;
                // Flush mode ends on the table's ON list, whichever list was scanned before it
                // began.
                this.ActionList = this.ActiveCst.ActionList[LIST_ID_CST_ON];
                this.inFlushMode = false;
                // Action-once set in the combo, when leaving the state?
                if (comboInfo.actnOnce)
                {
                    // Restore action-once:
                    actnObj.actnOnce = true;
                    // Remove from scan list now.
                    actnObj.scanUseData = null;
                }
            }
            if (!voidInput)
            {
                // Flush input data used in the scan:
                this.dataStream.in.flush(actnObj.scanSize);
                // Push back all unprocessed data
                this.dataStream.pushBack();
            }
        }

        public void actionFlushEnd(ActionInfo actnObj, boolean voidInput)
        {
            this.dataStream.printFormat((DataStreamChar[]) actnObj.actnInfo1);
            this.inFlushMode = false;
            this.ActionList = this.ActiveCst.ActionList[LIST_ID_CST_ON];
            if (!voidInput)
            {
                // Flush input data used in the scan:
                this.dataStream.in.flush(actnObj.scanSize);
                // Push back all unprocessed data:
                this.dataStream.pushBack();
            }
        }

        public void actionFlushCount(ActionInfo actnObj, boolean voidInput)
        {
            if (actnObj.actnInfo1 != null)
            {
                this.dataStream.printFormat((DataStreamChar[]) actnObj.actnInfo1);
            }
            // Counts below zero are clamped; readHostChar discards this many characters before its
            // next scanned read.
            this.flushCount = actnObj.actnData1;
            if (this.flushCount < 0)
            {
                this.flushCount = 0;
            }
            if (!voidInput)
            {
                // Flush input data used in the scan:
                this.dataStream.in.flush(actnObj.scanSize);
                // Push back all unprocessed data:
                this.dataStream.pushBack();
            }
        }

        public void actionQuietStart(ActionInfo actnObj, boolean voidInput)
        {
            this.dataStream.printFormat((DataStreamChar[]) actnObj.actnInfo1);
            this.inQuietMode = true;
            // The QUIET list holds the entries built by createQuietEnd; inQuietMode itself is read
            // only by startTest's report.
            this.ActionList = this.ActiveCst.ActionList[LIST_ID_QUIET];
            if (!voidInput)
            {
                // Flush input data used in the scan:
                this.dataStream.in.flush(actnObj.scanSize);
                // Push back all unprocessed data:
                this.dataStream.pushBack();
            }
        }

        public void actionQuietStartEnd(ActionInfo actnObj, boolean voidInput)
        {
            ComboActionInfo comboInfo;

            // Same pair logic as actionFlushStartEnd, switching quiet mode and with no action-once
            // suspension.
            comboInfo = (ComboActionInfo)actnObj.actnInfo1;
            if (actnObj.actnData1 == 0)
            {
                this.dataStream.printFormat(comboInfo.format0);
                // Enter Quiet state:
                actnObj.actnData1 = 1;
                actnObj.scanString = actnObj.scanUseData = comboInfo.scanString1;
                this.ActionList = comboInfo.actionList;
                this.inQuietMode = true;
            }
            else
            {
                this.dataStream.printFormat(comboInfo.format1);
                // Leave Quiet state:
                actnObj.actnData1 = 0;
                actnObj.scanString = actnObj.scanUseData = comboInfo.scanString0;
                this.ActionList = this.ActiveCst.ActionList[LIST_ID_CST_ON];
                this.inQuietMode = false;
            }
            if (!voidInput)
            {
                // Flush input data used in the scan:
                this.dataStream.in.flush(actnObj.scanSize);
                // Push back all unprocessed data:
                this.dataStream.pushBack();
            }
        }

        public void actionQuietEnd(ActionInfo actnObj, boolean voidInput)
        {
            this.dataStream.printFormat((DataStreamChar[]) actnObj.actnInfo1);
             this.inQuietMode = false;
            this.ActionList = this.ActiveCst.ActionList[LIST_ID_CST_ON];
            if (!voidInput)
            {
                // Flush input data used in the scan:
                this.dataStream.in.flush(actnObj.scanSize);
                // Push back all unprocessed data:
                this.dataStream.pushBack();
            }
        }

        public void actionQuietCount(ActionInfo actnObj, boolean voidInput)
        {
            this.dataStream.printFormat((DataStreamChar[]) actnObj.actnInfo1);
            // readHostChar then passes this many characters through unscanned; counts below zero
            // are clamped.
            this.quietCount = actnObj.actnData1;
            if (this.quietCount < 0)
            {
                this.quietCount = 0;
            }
            if (!voidInput)
            {
                // Flush input data used in the scan:
                this.dataStream.in.flush(actnObj.scanSize);
                // Push back all unprocessed data.
                this.dataStream.pushBack();
            }
        }

        public void actionSkipGfxPIN(ActionInfo actnObj, boolean voidInput)
        {
            int value;
            int pinCount;
            int pinPos;

            // actnData1 is the multiplier, and actnData2 is the buffer position of the first PIN
            // byte, just after the marked cell.
            pinCount = actnObj.actnData1;
            pinPos = actnObj.actnData2;
            // Organize the PIN value (1) -> LSB and (2) -> MSB:
            value = this.dataStream.in.viewChar(pinPos).value + this.dataStream.in.viewChar(pinPos + 1).value * 256;
            // The two buffered characters after the mark form a low-byte-first count. Bytes 0x10
            // and 0x02 give 0x0210 = 528, and a multiplier of 3 makes quietCount 1584.
            this.quietCount = pinCount * value;

            // Test for incomplete last character as PIN and continue to skip
            // characters:
            if (pinPos < actnObj.scanString.length - 2)
            {
                // Characters the match already covered after the two PIN bytes count toward the
                // skip: with 6 cells and the PIN at position 2, two characters are subtracted.
                this.quietCount -= (actnObj.scanString.length - 2) - pinPos;
            }

            // Skip into quiet mode:
            this.dataStream.printFormat((DataStreamChar[]) actnObj.actnInfo1);
            if (!voidInput)
            {
                // Flush input data used in the scan:
                this.dataStream.in.flush(actnObj.scanSize);
                // Push back all unprocessed data.
                this.dataStream.pushBack();
            }
        }

        public void actionSkipGfxDTP(ActionInfo actnObj, boolean voidInput)
        {
            // Prints the entry's output; readHostChar then passes everything unscanned up to the
            // next line end.
            this.dataStream.printFormat((DataStreamChar[]) actnObj.actnInfo1);
            // Skip into quiet-until-end-of-line mode:
            this.inSkipGfxMode = true;
            if (!voidInput)
            {
                // Flush input data used in the scan:
                this.dataStream.in.flush(actnObj.scanSize);
                // Push back all unprocessed data.
                this.dataStream.pushBack();
            }
        }

        public void actionReply(ActionInfo actnObj, boolean voidInput)
        {
            String replyText;
            String infoMsg;

            // Prints the entry's output and logs the matched characters together with the readable
            // reply text; in this test the reply is only reported.
            replyText = (String)actnObj.actnInfo2;
            // Output the scanned data:
            this.dataStream.printFormat((DataStreamChar[]) actnObj.actnInfo1);
            // Report the reply sent for the scanned data:
            infoMsg = resources.getString("infoSentReply01") + this.dataStream.viewDataInBuffer(actnObj.scanSize) + resources.getString("infoSentReply02")
                    + (String) actnObj.actnInfo2 + "'";
            TestPaa.this.log.addInfoMsg(infoMsg);
            if (!voidInput)
            {
                // Flush input data used in the scan:
                this.dataStream.in.flush(actnObj.scanSize);
                // Push back all unprocessed data:
                this.dataStream.pushBack();
            }
        }

        public void actionEvent(ActionInfo actnObj, boolean voidInput)
        {
            String infoMsg;

            // The event code in actnData1 is shown in the info message after the matched
            // characters.
            this.dataStream.printFormat((DataStreamChar[]) actnObj.actnInfo1);
            // Report the event sent for the scanned data:
            infoMsg = resources.getString("infoSentEvent01") + this.dataStream.viewDataInBuffer(actnObj.scanSize) + resources.getString("infoSentEvent02")
                    + actnObj.actnData1;
            TestPaa.this.log.addInfoMsg(infoMsg);
            if (!voidInput)
            {
                // Flush input data used in the scan:
                this.dataStream.in.flush(actnObj.scanSize);
                // Push back all unprocessed data:
                this.dataStream.pushBack();
            }
        }

        /**
         * Copies matched input into the target variable and the output stream, cell by cell. A
         * cell's APPEND bit adds its characters to the variable, and its FLUSH bit keeps them out
         * of the output; format cells also need the part's include flag to append and the part's
         * flush flag to drop. The variable is cleared first and stored at the end, so later
         * matchVariable calls and printFormat see only this match.
         */
        public void actionStore(ActionInfo actnObj, boolean voidInput)
        {
            HostChar character;
            ScanChar[] scanString;
            ScanChar scanChar;
            ScanVariable actnInfo1;
            ScanFormatChar[] scanFmtPart;
            boolean append;
            boolean flush;
            int idx;
            int idx0;

            scanString = actnObj.scanString;
            actnInfo1 = (ScanVariable) actnObj.actnInfo1;
            actnInfo1.clear();
            for (idx = 0; idx < scanString.length; idx++)
            {
                scanChar = scanString[idx];
                append = scanChar.testAttr(ATTR_STORE_APPEND);
                flush = scanChar.testAttr(ATTR_STORE_FLUSH);
                
                switch (scanChar.type)
                {
                    case TYPE_PAT:
                        // A pattern cell's scanSize is the number of characters its pattern
                        // covered, starting at scanPos.
                        for (idx0 = 0; idx0 < scanChar.scanSize; idx0++)
                        {
                            character = this.dataStream.in.viewChar(scanChar.scanPos + idx0);
                            if (append)
                            {
                                actnInfo1.add(character.value);
                            }
                            if (!flush)
                            {
                                this.dataStream.out.putChar(character.value);
                            }
                        }
                        break;

                    case TYPE_FMT:
                        scanFmtPart = ((ScanFormatInfo)scanChar.scanObj).scanPart;
                        // Start delimiter:
                        if (!scanFmtPart[ScanFormatChar.START_DELIMITER].ignore)
                        {
                            // A delimiter is read only when it is not ignored, and each covers the
                            // one buffered character at its scanPos.
                            character = this.dataStream.in.viewChar(scanFmtPart[ScanFormatChar.START_DELIMITER].scanPos);
                            if (append && scanFmtPart[ScanFormatChar.START_DELIMITER].include)
                            {
                                actnInfo1.add(character.value);
                            }
                            if (flush && scanFmtPart[ScanFormatChar.START_DELIMITER].flush)
                            {
                                // Discard contents of format char:
                            }
                            else
                            {
                                // Replicate partial scan node to output
                                // stream.
                                this.dataStream.out.putChar(character.value);
                            }
                        }
                        // Data pattern in between the delimiters:
                        for (idx0 = 0; idx0 < scanFmtPart[ScanFormatChar.DATA_PATTERN].scanSize; idx0++)
                        {
                            character = this.dataStream.in.viewChar(scanFmtPart[ScanFormatChar.DATA_PATTERN].scanPos + idx0);
                            if (append && scanFmtPart[ScanFormatChar.DATA_PATTERN].include)
                            {
                                actnInfo1.add(character.value);
                            }
                            if (flush && scanFmtPart[ScanFormatChar.DATA_PATTERN].flush)
                            {
                                // Discard contents of format char:
                            }
                            else
                            {
                                // Replicate partial scan node to output
                                // stream.
                                this.dataStream.out.putChar(character.value);
                            }
                        }
                        // End delimiter:
                        if (!scanFmtPart[ScanFormatChar.END_DELIMITER].ignore)
                        {
                            character = this.dataStream.in.viewChar(scanFmtPart[ScanFormatChar.END_DELIMITER].scanPos);
                            if (append && scanFmtPart[ScanFormatChar.END_DELIMITER].include)
                            {
                                actnInfo1.add(character.value);
                            }
                            if (flush && scanFmtPart[ScanFormatChar.END_DELIMITER].flush)
                            {
                                // Discard contents of format char:
                            }
                            else
                            {
                                // Replicate partial scan node to output
                                // stream.
                                this.dataStream.out.putChar(character.value);
                            }
                        }
                        break;

                    default:
                        // Other cells cover the single character at scanPos.
                        character = this.dataStream.in.viewChar(scanChar.scanPos);
                        if (append)
                        {
                            actnInfo1.add(character.value);
                        }
                        if (!flush)
                        {
                            this.dataStream.out.putChar(character.value);
                        }
                        break;
                }
            }
            // Turns the staged characters into the variable's scan expression and size.
            actnInfo1.store();

            if (!voidInput)
            {
                // Flush input data used in the scan:
                this.dataStream.in.flush(actnObj.scanSize);
                // Push back all unprocessed data:
                this.dataStream.pushBack();
            }
        }

        public void actionResetAllVariables(ActionInfo actnObj, boolean voidInput)
        {
            // Reset all variables:
            this.scanObjs.resetAllVariables();

            // Every variable is emptied regardless; only the action that owns the input prints the
            // trigger copy and consumes the match.
            if (!voidInput)
            {
                // Replicate the reset scan sequence to output stream:
                this.dataStream.printFormat((DataStreamChar[]) actnObj.actnInfo1);
                // Flush input data used in the scan:
                this.dataStream.in.flush(actnObj.scanSize);
                // Push back all unprocessed data:
                this.dataStream.pushBack();
            }
        }
    }

    // Scan objects:
    private class CSTable
    {
        // Referenced objects:
        public DataScan dataScan;
        /**
         * Copied from the DataScan when the table is built, so create must have made dataStream
         * and scanObjs before buildCsts.
         */
        public DataStream dataStream;
        public ScanObjects scanObjs;
        // Internal objects:
        public int Id;
        public String name;
        /**
         * Starts on. Building a CST-ON entry switches it off, so a table with such an entry starts
         * off and scans its OFF list.
         */
        public boolean cstON;
        /**
         * When true, the last once-entry to fire re-arms all of them.
         */
        public boolean autoReset;
        /**
         * Entries actually compiled: plain entries that are not flag-case.
         */
        public Vector EntryList;
        /**
         * Four lists indexed by LIST_ID_*; stays null when the model has no entries.
         */
        public Vector[] ActionList;
        /**
         * Number of once-entries. Each ActionInfo built with the once marker adds one, including
         * entries later left out of the lists.
         */
        public int NOnce;

        public CSTable()
        {
        }

        public CSTable(DataScan dataScan, int CstId, CharacterSequenceTable cstItem)
        {
            Vector cstList;
            CstEntry cstEntry;
            int listSize;

            // Get CST entries:
            cstList = cstItem.getEntries();
            listSize = cstList.size();

            // Remember pointers to shared objects:
            this.dataScan = dataScan;
            this.dataStream = dataScan.dataStream;
            this.scanObjs = dataScan.scanObjs;

            this.Id = CstId;
            this.name = cstItem.getName();
            this.cstON = true;
            this.autoReset = cstItem.isAutoReset();
            this.NOnce = 0;

            if (listSize > 0)
            {
                // Include only plain entries without the flag case:
                this.EntryList = new Vector();
                for (int idx = 0; idx < listSize; idx++)
                {
                    cstEntry = (CstEntry)cstList.elementAt(idx);
                    if (cstEntry.isPlainType() && !cstEntry.isFlagCase())
                    {
                        this.EntryList.add(cstEntry);
                    }
                }
                this.createActionLists();
            }
        }

        /**
         * Returns the position of the first model whose name equals cstName exactly, or -1; the
         * positions match the Cst array.
         */
        private int indexOfCst(String cstName)
        {
            Vector cstList;
            CharacterSequenceTable Cst;

            cstList = this.dataScan.availableCsts;
            for (int idx = 0; idx < cstList.size(); idx++)
            {
                Cst = (CharacterSequenceTable)cstList.elementAt(idx);
                if (cstName.compareTo(Cst.getName()) == 0)
                {
                    return idx;
                }
            }
            return -1;
        }

        /**
         * Builds an ActionInfo for each kept entry, numbering them by position, and adds each to
         * the list its create method chose. Entries marked MIN_ID, or with a list outside 0 to 3,
         * are dropped.
         */
        public void createActionLists()
        {
            Vector cstItems;
            CstEntry cstItem;
            int cstItemId;
            ActionInfo actionInfo;
            int idx;

            // Get the items list:
            cstItems = this.EntryList;

            // Create the action objects:
            cstItemId = cstItems.size();

            this.ActionList = new Vector[4]; // 4 Action Levels
            this.ActionList[0] = new Vector();// [CST ON]
            this.ActionList[1] = new Vector();// [CST OFF]
            this.ActionList[2] = new Vector();// [FLUSH]
            this.ActionList[3] = new Vector();// [QUIET]

            // Read all items to indexed action list:
            for (idx = 0; idx < cstItemId; idx++)
            {
                // Get the CST entry:
                cstItem = (CstEntry)cstItems.elementAt(idx);
                // Create the corresponding action info object:
                actionInfo = new ActionInfo(this, idx, cstItem);
                if (actionInfo.Id != MIN_ID && actionInfo.listId >= 0 && actionInfo.listId < 4)
                {
                    // Add the action to the CST list:
                    this.ActionList[actionInfo.listId].add(actionInfo);
                }
                actionInfo = null;
                cstItem = null;
            }
        }
    }

    /**
     * One compiled table entry: the scan expression, the action to run with its data, and the
     * per-cycle scan state that scanChar updates.
     */
    private class ActionInfo
    {
        // Access to base objects:
        public int Id;
        /**
         * Table that built the entry; gives access to its scan objects, its stream and its once
         * count.
         */
        public CSTable ownerCst;

        // Action information:
        public int actionId;

        /**
         * Which of the owner table's four lists the entry lives in.
         */
        public int listId;
        /**
         * FullMatch slot the entry competes in.
         */
        public int priority;
        
        // Scan information:
        public ScanChar[] scanString;
        /**
         * Expression armed for the next cycle; null means a used once-entry waiting for resetCst.
         */
        public ScanChar[] scanUseData;
        /**
         * Expression walked this cycle, possibly a pattern or variable entered from it; null once
         * the entry has dropped out or fully matched.
         */
        public ScanChar[] scanData;
        /**
         * Outer expression saved while inside a pattern or variable.
         */
        public ScanChar[] scanDataTemp;
        /**
         * Outer pattern or variable cell that receives the sub-expression's match counts.
         */
        public ScanChar scanChar;

        /**
         * Current position in scanData.
         */
        public int scanPos;
        /**
         * Position of the pattern or variable cell in the outer expression, restored when the
         * sub-expression ends.
         */
        public int scanPosTemp;
        /**
         * Buffered characters covered by the last full match; the actions flush this many.
         */
        public int scanSize;

        /**
         * True while scanData is a sub-expression.
         */
        public boolean scanPattern;
        /**
         * True while a format cell is being matched.
         */
        public boolean scanFormat;

        // Action data:
        public boolean actnOnce;

        /**
         * Meaning depends on the action: target table index, flush or quiet count, PIN multiplier,
         * event code, or the 0/1 state of a start/end pair.
         */
        public int actnData1;
        /**
         * Buffer position of the first PIN byte.
         */
        public int actnData2;
        /**
         * Output format array for most actions, a ComboActionInfo for start/end pairs, or the
         * target ScanVariable for a store.
         */
        public Object actnInfo1;

        /**
         * Readable reply text.
         */
        public Object actnInfo2;

        public ActionInfo()
        {
        }

        public ActionInfo(CSTable ownerObj, int Id, CstEntry mainListItem)
        {

            int actionType;

            // Remember the CST access point.
            this.Id = Id;
            this.ownerCst = ownerObj;

            // Remember ONCE marker - used in CST-scan:
            if (mainListItem.isOnce())
            {
                // Once-entries are counted on the owner table here, before the mode is known.
                this.actnOnce = true;
                this.ownerCst.NOnce++;
            }
            else
            {
                this.actnOnce = false;
            }
            this.actnInfo2 = null;
            this.actnInfo1 = null;

            // The entry mode selects the builder; each builder sets listId, priority and actionId.
            actionType = mainListItem.getMode();
            switch (actionType)
            {
                case 0: // Replace
                    this.createReplace(mainListItem);
                    break;

                case 1: // Remove
                    this.createRemove(mainListItem);
                    break;

                case 2: // Insert
                    this.createInsert(mainListItem);
                    break;

                case 3: // Flush Mode
                    this.createFlush(mainListItem);
                    break;

                case 4: // Quiet Mode
                    this.createQuiet(mainListItem);
                    break;

                case 5: // CST Select
                    this.createCstSelect(mainListItem);
                    break;

                case 6: // Skip Graphics
                    this.createSkipGfx(mainListItem);
                    break;

                case 7: // CST ON
                    this.createCstON(mainListItem);
                    break;

                case 8: // CST OFF
                    this.createCstOFF(mainListItem);
                    break;

                case 9: // CST Reset
                    this.createCstReset(mainListItem);
                    break;

                case 10: // Status Reply
                    this.createReply(mainListItem);
                    break;

                case 11: // Event
                    this.createEvent(mainListItem);
                    break;

                case 12: // Store to Variable
                    this.createStore(mainListItem);
                    break;

                case 13: // Reset Variables
                    this.createResetAllVariables(mainListItem);
                    break;

                default:
                    // Unknown modes are marked for exclusion from the lists.
                    this.Id = MIN_ID;
                    break;
            }
        }

        /**
         * Debug view of the expression as three aligned rows: values, one type letter per cell,
         * and one attribute symbol per cell. The attribute switch matches exact values, so a cell
         * with more than one bit shows '.'.
         */
        public String ToString()
        {
            String text;
            String types;
            String attrs;

            text = "INPUT: '";
            types = " TYPE: '";
            attrs = " ATTR: '";
            for (int idx = 0; idx < this.scanString.length; idx++)
            {
                text += this.scanString[idx].value;

                switch (this.scanString[idx].type)
                {
                    case TYPE_EQ:
                        types += '=';
                        break;

                    case TYPE_DC:
                        types += '?';
                        break;

                    case TYPE_DCX:
                        types += '!';
                        break;

                    case TYPE_IC:
                        types += '+';
                        break;

                    case TYPE_PAT:
                        types += 'P';
                        break;

                    case TYPE_CSET:
                        types += 'C';
                        break;

                    case TYPE_FMT:
                        types += 'F';
                        break;

                    case TYPE_VAR:
                        types += 'V';
                        break;

                    default:
                        types += '.';
                        break;
                }

                switch (this.scanString[idx].attr)
                {
                    case ATTR_FLUSH:
                        attrs += '>';
                        break;

                    case ATTR_INCLUDE:
                        attrs += '<';
                        break;

                    case ATTR_NOT:
                        attrs += 'n';
                        break;

                    case ATTR_PIPE:
                        attrs += '|';
                        break;

                    default:
                        attrs += '.';
                        break;
                }
            }
            return text + "'\r\n" + types + "'\r\n" + attrs + "'";
        }

        /**
         * Decodes every entry character into a ScanChar. Pattern, set, format and variable cells
         * carry an id in their low byte; it is looked up in the scan objects and replaced by the
         * object's list index, with the object attached. Each format cell gets its own
         * ScanFormatInfo, so its part state is not shared. The last cell is flagged ATTR_LAST, and
         * the result becomes both scanString and scanUseData.
         */
        public void initialize(CstEntry mainListItem)
        {
            ScanObjects scanObjs;
            DataStream dataStream;
            ScanPattern scanPattrn;
            ScanCharSet scanCharSet;
            ScanVariable scanVariable;
            ScanFormat scanFormat;
            ScanChar inputChar;

            char[] inputData;
            Vector scanString;

            scanObjs = this.ownerCst.scanObjs;
            dataStream = this.ownerCst.dataStream;

            inputData = mainListItem.inputChars(true);
            scanString = new Vector();
            try
            {
                // Initialize the input scan expression:
                for (int idx = 0; idx < inputData.length; idx++)
                {
                    inputChar = new ScanChar(inputData[idx]);
                    // Update the value to the ID of the information source:
                    switch (inputChar.type)
                    {
                        case TYPE_PAT:
                            scanPattrn = scanObjs.getPattern(inputChar.value);
                            if (scanPattrn != null)
                            {
                                // An id with no object keeps its raw value and a null scanObj.
                                inputChar.value = (char) scanPattrn.index;
                                inputChar.scanObj = scanPattrn;
                                scanPattrn = null;
                            }
                            break;

                        case TYPE_CSET:
                            scanCharSet = scanObjs.getCharSet(inputChar.value);
                            if (scanCharSet != null)
                            {
                                inputChar.value = (char) scanCharSet.index;
                                inputChar.scanObj = scanCharSet;
                                scanCharSet = null;
                            }
                            break;

                        case TYPE_FMT:
                            scanFormat = scanObjs.getFormat(inputChar.value);
                            if (scanFormat != null)
                            {
                                // Use the pattern-value as index to pattern
                                // object:
                                inputChar.value = (char) scanFormat.index;
                                // Create and store a new format-pattern scan
                                // info object:
                                inputChar.scanObj = new ScanFormatInfo(scanFormat);
                                scanFormat = null;
                            }
                            break;

                        case TYPE_VAR:
                            scanVariable = scanObjs.getVariable(inputChar.value);
                            if (scanVariable != null)
                            {
                                inputChar.value = (char) scanVariable.index;
                                inputChar.scanObj = scanVariable;
                                scanVariable = null;
                            }
                            break;

                        default:
                            break;
                    }
                    scanString.add(inputChar);

                    inputChar = null;
                }

                // Update the input scan expression.
                this.scanString = new ScanChar[scanString.size()];
                scanString.copyInto(this.scanString);
                // With no input characters this index is -1. The exception is printed, scanString
                // is left empty, and scanUseData stays unset.
                this.scanString[this.scanString.length - 1].setAttr(ATTR_LAST);
                // By default the unmodified scan expression is used.
                this.scanUseData = this.scanString;
                scanString = null;
            }
            catch (Exception ex_obj)
            {
                System.out.println("ActionInfo.initialize: " + ex_obj.toString());
            }
        }

        public DataStreamChar[] getDataStreamFormat(char[] expression, boolean processSeq)
        {
            // The output format is built against this entry's expression, so pattern and format
            // marks in the output refer to its cells.
            return this.ownerCst.dataStream.createFormat(this.scanString, expression, processSeq);
        }

        private int parseId(char[] outputChar)
        {
            return parseNumber(outputChar);
        }

        /**
         * Reads exactly the first six characters as decimal digits, the last one least
         * significant: "000042" gives 2 + 4 × 10 = 42.
         */
        private int parseNumber(char[] outputChar)
        {
            // Convert the first six ASCII digits to an integer.
            int number = NONE;
            int factor = 1; // Least significant number first:

            for (int idx = 5; idx >= 0; idx--)
            {
                number += ((outputChar[idx] & 0x00ff) - (int) '0') * factor;
                factor *= 10;
            }
            return number;
        }

        /**
         * Lives in the OFF list with the highest priority, because it must be found while the
         * table is off; building it marks the table off.
         */
        public void createCstON(CstEntry mainListItem)
        {
            // Initialize scan expression.
            this.initialize(mainListItem);
            // Definition:
            this.listId = LIST_ID_CST_OFF;
            this.priority = DataScan.PRIORITY_HIGH;
            this.actionId = ACTION_CST_ON;
            // Execution:
            this.ownerCst.cstON = false; // Switch at current time is OFF.
        }

        /**
         * Scanned while the table is on, in the lowest slot.
         */
        public void createCstOFF(CstEntry mainListItem)
        {
            // Initialize scan expression.
            this.initialize(mainListItem);
            // Definition:
            this.listId = LIST_ID_CST_ON;
            this.priority = DataScan.PRIORITY_PLACEHOLDER_LOW;
            this.actionId = ACTION_CST_OFF;
        }

        public void createCstSelect(CstEntry mainListItem)
        {
            // Initialize scan expression.
            this.initialize(mainListItem);
            // Definition:
            this.listId = LIST_ID_CST_ON;
            this.priority = DataScan.PRIORITY_MEDIUM;
            this.actionId = ACTION_CST_SELECT;

            // The output text names the target table; its position becomes actnData1.
            this.actnData1 = this.ownerCst.indexOfCst(mainListItem.outputText(false));
            // Missing target: an error goes into the log and the entry is excluded.
            if (this.actnData1 == -1)
            {
                TestPaa.this.log.addErrorMsg("========================================\r\n"
                        + "ERROR: CST-SELECT" + '\'' + mainListItem.outputText(false) + '\'' + "\r\n"
                        + "       The specified CST does not exist!\r\n"
                        + "========================================\r\n\r\n");
                // The entry is left out, so its -1 never indexes the CST array.
                this.Id = MIN_ID;
            }
        }

        /**
         * Output is a copy of every expression cell, so the trigger is printed back as matched.
         */
        public void createCstReset(CstEntry mainListItem)
        {
            // Initialize scan expression.
            this.initialize(mainListItem);
            // Definition:
            this.listId = LIST_ID_CST_ON;
            this.priority = DataScan.PRIORITY_PLACEHOLDER_LOW;
            this.actionId = ACTION_CST_RESET;

            // Replicate the scanned sequence to the output:
            Vector actionInfo;
            actionInfo = new Vector();
            for (int idx = 0; idx < this.scanString.length; idx++)
            {
                actionInfo.add(new DataStreamChar(this.scanString[idx]));
            }
            this.actnInfo1 = new DataStreamChar[actionInfo.size()];
            actionInfo.copyInto((DataStreamChar[]) this.actnInfo1);
        }

        public void createReplace(CstEntry mainListItem)
        {
            // Initialize scan expression.
            this.initialize(mainListItem);
            // Definition:
            this.listId = LIST_ID_CST_ON;
            this.priority = DataScan.PRIORITY_MEDIUM;
            this.actionId = ACTION_REPLACE;
            // Replace output is built with RTC activation on, so a literal that equals a '>'
            // cell's value is taken from the actual input.
            this.actnInfo1 = this.getDataStreamFormat(mainListItem.collectOutput(true, true), true);
        }

        public void createRemove(CstEntry mainListItem)
        {
            // Initialize scan expression.
            this.initialize(mainListItem);
            // Definition:
            this.listId = LIST_ID_CST_ON;
            this.priority = DataScan.PRIORITY_MEDIUM;
            this.actionId = ACTION_REMOVE;
        }

        /**
         * Output is the expression replayed with the substitute inserted before each '>' cell and
         * after each '<' cell: cells A and B with '>' on B give A, substitute, B.
         */
        public void createInsert(CstEntry mainListItem)
        {
            Vector actionInfo;
            DataStreamChar[] replaceInfo;
            ScanChar scanChar;

            // Initialize scan expression.
            this.initialize(mainListItem);
            // Definition:
            this.listId = LIST_ID_CST_ON;
            this.priority = DataScan.PRIORITY_MEDIUM;
            this.actionId = ACTION_INSERT;

            actionInfo = new Vector();
            // Action definition contains output list:
            replaceInfo = this.getDataStreamFormat(mainListItem.collectOutput(true, true), false);
            // Insert the output before ">" or after "<" marked characters:
            for (int idx = 0; idx < this.scanString.length; idx++)
            {
                scanChar = this.scanString[idx];
            
                if (scanChar.testAttr(ATTR_FLUSH))
                {
                    actionInfo.add(new DataStreamChar(replaceInfo)); // inner code block
                    actionInfo.add(new DataStreamChar(scanChar));
                }
                else if (scanChar.testAttr(ATTR_INCLUDE))
                {
                    actionInfo.add(new DataStreamChar(scanChar));
                    actionInfo.add(new DataStreamChar(replaceInfo)); // inner code block
                }
                else
                    actionInfo.add(new DataStreamChar(scanChar));
            }
            this.actnInfo1 = new DataStreamChar[actionInfo.size()];
            actionInfo.copyInto((DataStreamChar[]) this.actnInfo1);
        }

        public void createFlush(CstEntry mainListItem)
        {
            int[] attrPositions;
            ScanChar scanChar;

            // Initialize scan expression.
            this.initialize(mainListItem);

            // Find the positions of the applied flush attributes:
            attrPositions = new int[4];
            // The slots hold the first cell with '>', '|', '<' and 'n', in that order, and -1
            // means not found. '>', '<' and 'n' are tried as one chain per cell, so a cell counts
            // for '<' or 'n' only when the earlier test did not take it; '|' is tested on every
            // cell.
            attrPositions[3] = -1;
            attrPositions[2] = -1;
            attrPositions[1] = -1;
            attrPositions[0] = -1;
            
            for (int idx = 0; idx < this.scanString.length; idx++)
            {
                scanChar = this.scanString[idx];
                if (attrPositions[0] == -1 && scanChar.testAttr(ATTR_FLUSH))
                {
                    // ">"
                    attrPositions[0] = idx;
                }
                else if (attrPositions[2] == -1 && scanChar.testAttr(ATTR_INCLUDE))
                {
                    // "<"
                    attrPositions[2] = idx;
                }
                else if (attrPositions[3] == -1 && scanChar.testAttr(ATTR_NOT))
                {
                    // "n"
                    attrPositions[3] = idx;
                }

                if (attrPositions[1] == -1 && scanChar.testAttr(ATTR_PIPE))
                {
                    // "|"
                    attrPositions[1] = idx;
                }
            }

            // '>' with both '|' and '<' makes a start/end pair, '>' alone a start, '<' alone an
            // end, and 'n' a count; anything else is excluded.
            if (attrPositions[0] != -1)
            {
                // Has included characters, flush state entered.
                if (attrPositions[1] != -1 && attrPositions[2] != -1)
                {
                    // End of range has been marked.
                    this.createFlushStartEnd(mainListItem, attrPositions);
                }
                else
                {
                    // No end positions, flush until flush is disabled.
                    this.createFlushStart(mainListItem, attrPositions);
                }
            }
            else if (attrPositions[2] != -1)
            {
                // Has excluded characters, flush state disabled.
                this.createFlushEnd(mainListItem, attrPositions);
            }
            else if (attrPositions[3] != -1)
            {
                this.createFlushCount(mainListItem, attrPositions);
            }
            else
            {
                // Illegal Flush syntax - ignored
                this.Id = MIN_ID;
            }
        }

        /**
         * Output is the cells before '>' followed by the substitute; the cells from '>' on are
         * dropped with the match.
         */
        public void createFlushStart(CstEntry mainListItem, int[] attrPositions)
        {
            Vector actionInfo;

            // Definition:
            this.listId = LIST_ID_CST_ON;
            this.priority = DataScan.PRIORITY_MEDIUM;
            this.actionId = ACTION_FLUSH_START;
            actionInfo = new Vector();

            // Action definition contains output list before the FLUSH-ON code:
            DataStreamChar[] replaceInfo = this.getDataStreamFormat(mainListItem.collectOutput(true, true), false);

            // Replicate the scan chars before the ">" marker:
            for (int idx = 0; idx < attrPositions[0]; idx++)
            {
                // Just replicate the scan char to output:
                actionInfo.add(new DataStreamChar(this.scanString[idx]));
            }

            // Finally add the FlushOn code:
            actionInfo.add(new DataStreamChar(replaceInfo));
            this.actnInfo1 = new DataStreamChar[actionInfo.size()];
            actionInfo.copyInto((DataStreamChar[]) this.actnInfo1);
        }

        /**
         * Splits the entry in two at the '|' cell: ComboActionInfo takes the cells before it as
         * the start expression and the rest as the end expression. format0 is the cells before '>'
         * plus the substitute; format1 is the cells after '<'. With cells A B C D, '>' on B, and
         * '|' and '<' on C, the start part is A B, the end part is C D, format0 is A and the
         * substitute, and format1 is D.
         */
        public void createFlushStartEnd(CstEntry mainListItem, int[] attrPositions)
        {
            ComboActionInfo comboInfo;
            Vector format0;
            Vector format1;

            // Definition:
            this.listId = LIST_ID_CST_ON;
            this.priority = DataScan.PRIORITY_MEDIUM;
            this.actionId = ACTION_FLUSH_START_END;
            format0 = new Vector();
            format1 = new Vector();
            // Action definition contains output list:
            DataStreamChar[] replaceInfo = this.getDataStreamFormat(mainListItem.collectOutput(true, true), false);

            for (int idx = 0; idx < this.scanString.length; idx++)
            {
                // Send everything before the flag-include marker to format-0:
                if (idx < attrPositions[0])
                {
                    format0.add(new DataStreamChar(this.scanString[idx]));
                }
                // Send everything after the flag-exclude marker to format-1:
                if (idx > attrPositions[2])
                {
                    format1.add(new DataStreamChar(this.scanString[idx]));
                }
            }
            // Add replace information as "substitute" for flags:
            format0.add(new DataStreamChar(replaceInfo));
            // Initialize the combo-action object.
            comboInfo = new ComboActionInfo(this, attrPositions[1]);
            // Kept on the combo so actionFlushStartEnd can restore the once flag when the flush
            // ends.
            comboInfo.actnOnce = this.actnOnce; // Remember to set the ONCE-iteration
            // in the end-flushing state.

            // Update the replace objects:
            comboInfo.format0 = new DataStreamChar[format0.size()];
            comboInfo.format1 = new DataStreamChar[format1.size()];
            // Copy vector information to array format:
            format0.copyInto(comboInfo.format0);
            format1.copyInto(comboInfo.format1);

            // Set the default action state to Flush-OFF:
            this.scanString = this.scanUseData = comboInfo.scanString0;
            // The pair starts in state 0, scanning for the start part.
            this.actnData1 = 0;
            this.actnInfo1 = comboInfo;

            format0 = null;
            format1 = null;
        }

        /**
         * Placed in the FLUSH list, so it is scanned only during flush mode; output is the
         * substitute followed by the cells after '<'.
         */
        public void createFlushEnd(CstEntry mainListItem, int[] attrPositions)
        {
            Vector actionInfo;

            // Definition:
            this.listId = LIST_ID_FLUSH;
            this.priority = DataScan.PRIORITY_MEDIUM;
            this.actionId = ACTION_FLUSH_END;
            actionInfo = new Vector();
            // Action definition contains output list:
            DataStreamChar[] replaceInfo = this.getDataStreamFormat(mainListItem.collectOutput(true, true), false);
            // Add FlushOFF code:
            actionInfo.add(new DataStreamChar(replaceInfo));
            // Add the excluded scan-characters to the output actionInfo:
            for (int idx = attrPositions[2] + 1; idx < this.scanString.length; idx++)
            {
                actionInfo.add(new DataStreamChar(this.scanString[idx]));
            }
            // Finally, update the action info pointer:
            this.actnInfo1 = new DataStreamChar[actionInfo.size()];
            actionInfo.copyInto((DataStreamChar[]) this.actnInfo1);
        }

        /**
         * The count comes from the six-digit number in the output. Output is the cells before 'n',
         * the substitute, then any cells from 'n' on beyond the count. Those cells use up the
         * count while building, so actnData1 keeps only what remains for runtime: a count of 5
         * with 'n' on cell 1 of 4 leaves 2.
         */
        public void createFlushCount(CstEntry mainListItem, int[] attrPositions)
        {
            Vector actionInfo;

            // Definition:
            this.listId = LIST_ID_CST_ON;
            this.priority = DataScan.PRIORITY_MEDIUM;
            this.actionId = ACTION_FLUSH_COUNT;

            // Number of characters to flush:
            this.actnData1 = this.parseNumber(mainListItem.collectOutput(false, false));

            actionInfo = new Vector();
            // Action definition contains output list:
            DataStreamChar[] replaceInfo = this.getDataStreamFormat(mainListItem.collectOutput(true, true), false);
            for (int idx = 0; idx < attrPositions[3]; idx++)
            {
                // Just replicate the scan char to output:
                actionInfo.add(new DataStreamChar(this.scanString[idx]));
            }
            // Add replacement information at position of "n".
            actionInfo.add(new DataStreamChar(replaceInfo));
            for (int idx = attrPositions[3]; idx < this.scanString.length; idx++)
            {
                if (this.actnData1 > 0)
                {
                    // Scanned characters count towards the flush amount:
                    this.actnData1--;
                }
                else
                {
                    // Add all after the amount:
                    actionInfo.add(new DataStreamChar(this.scanString[idx]));
                }
            }
            // A null format makes printFormat print nothing.
            if (actionInfo.size() > 0)
            {
                this.actnInfo1 = new DataStreamChar[actionInfo.size()];
                actionInfo.copyInto((DataStreamChar[]) this.actnInfo1);
            }
            else
            {
                this.actnInfo1 = null;
            }
        }

        /**
         * Same attribute search and choice as createFlush, building quiet-mode actions.
         */
        public void createQuiet(CstEntry mainListItem)
        {
            int[] attrPositions;
            ScanChar scanChar;

            // Initialize scan expression.
            this.initialize(mainListItem);

            // Find the positions of the applied quiet attributes:
            attrPositions = new int[4];
            attrPositions[3] = -1;
            attrPositions[2] = -1;
            attrPositions[1] = -1;
            attrPositions[0] = -1;
            
            for (int idx = 0; idx < this.scanString.length; idx++)
            {
                scanChar = this.scanString[idx];
                if (attrPositions[0] == -1 && scanChar.testAttr(ATTR_FLUSH))
                {
                    // ">"
                    attrPositions[0] = idx;
                }
                else if (attrPositions[2] == -1 && scanChar.testAttr(ATTR_INCLUDE))
                {
                    // "<"
                    attrPositions[2] = idx;
                }
                else if (attrPositions[3] == -1 && scanChar.testAttr(ATTR_NOT))
                {
                    // "n"
                    attrPositions[3] = idx;
                }

                if (attrPositions[1] == -1 && scanChar.testAttr(ATTR_PIPE))
                {
                    // "|"
                    attrPositions[1] = idx;
                }
            }

            if (attrPositions[0] != -1)
            {
                // Has included characters, Quiet state entered.
                if (attrPositions[1] != -1 && attrPositions[2] != -1)
                {
                    // End of range has been marked.
                    this.createQuietStartEnd(mainListItem, attrPositions);
                }
                else
                {
                    // No end positions, Quiet until Quiet is disabled.
                    this.createQuietStart(mainListItem, attrPositions);
                }
            }
            else if (attrPositions[2] != -1)
            {
                // Has excluded characters, Quiet state disabled.
                this.createQuietEnd(mainListItem, attrPositions);
            }
            else if (attrPositions[3] != -1)
            {
                this.createQuietCount(mainListItem, attrPositions);
            }
            else
            {
                // Illegal Quiet syntax - ignored
                this.Id = MIN_ID;
            }
        }

        /**
         * All cells are printed, with the substitute right after the '>' cell.
         */
        public void createQuietStart(CstEntry mainListItem, int[] attrPositions)
        {
            Vector actionInfo;

            // Definition:
            this.listId = LIST_ID_CST_ON;
            this.priority = DataScan.PRIORITY_MEDIUM;
            this.actionId = ACTION_QUIET_START;
            actionInfo = new Vector();
            // Action definition contains output list:
            DataStreamChar[] replaceInfo = this.getDataStreamFormat(mainListItem.collectOutput(true, true), false);

            for (int idx = 0; idx < this.scanString.length; idx++)
            {
                // Just replicate the scan char to output:
                actionInfo.add(new DataStreamChar(this.scanString[idx]));
                if (idx == attrPositions[0])
                {
                    // Add the stub replacement after the ">" marker:
                    actionInfo.add(new DataStreamChar(replaceInfo));
                }
            }
            this.actnInfo1 = new DataStreamChar[actionInfo.size()];
            actionInfo.copyInto((DataStreamChar[]) this.actnInfo1);
        }

        /**
         * Cells before '|' go to format0, with the substitute after the '>' cell, and the rest go
         * to format1; the expression is split at the same '|' into start and end parts.
         */
        public void createQuietStartEnd(CstEntry mainListItem, int[] attrPositions)
        {
            ComboActionInfo comboInfo;
            Vector format0;
            Vector format1;

            // Definition:
            this.listId = LIST_ID_CST_ON;
            this.priority = DataScan.PRIORITY_MEDIUM;
            this.actionId = ACTION_QUIET_START_END;
            format0 = new Vector();
            format1 = new Vector();
            // Action definition contains output list:
            DataStreamChar[] replaceInfo = this.getDataStreamFormat(mainListItem.collectOutput(true, true), false);

            for (int idx = 0; idx < this.scanString.length; idx++)
            {
                // Send everything before the "|" marker to format-0:
                if (idx < attrPositions[1])
                {
                    format0.add(new DataStreamChar(this.scanString[idx]));
                    if (idx == attrPositions[0])
                    {
                        // Add replace information as "substitute" for flags:
                        format0.add(new DataStreamChar(replaceInfo));
                    }
                }
                // Send everything else to format-1:
                else
                {
                    format1.add(new DataStreamChar(this.scanString[idx]));
                }
            }
            // Initialize the combo-action object.
            comboInfo = new ComboActionInfo(this, attrPositions[1]);
            // Update the replace objects:
            comboInfo.format0 = new DataStreamChar[format0.size()];
            comboInfo.format1 = new DataStreamChar[format1.size()];
            format0.copyInto(comboInfo.format0);
            format1.copyInto(comboInfo.format1);

            // Set the default action state to Quiet-OFF:
            this.scanString = this.scanUseData = comboInfo.scanString0;
            this.actnData1 = 0;
            this.actnInfo1 = comboInfo;

            format0 = null;
            format1 = null;
        }

        /**
         * Placed in the QUIET list; all cells are printed, with the substitute just before the '<'
         * cell.
         */
        public void createQuietEnd(CstEntry mainListItem, int[] attrPositions)
        {
            Vector actionInfo;

            // Definition:
            this.listId = LIST_ID_QUIET;
            this.priority = DataScan.PRIORITY_MEDIUM;
            this.actionId = ACTION_QUIET_END;

            actionInfo = new Vector();
            // Action definition contains output list:
            DataStreamChar[] replaceInfo = this.getDataStreamFormat(mainListItem.collectOutput(true, true), false);
            // Add the scan-characters with the output before the "<" marker:
            for (int idx = 0; idx < this.scanString.length; idx++)
            {
                if (idx == attrPositions[2])
                {
                    actionInfo.add(new DataStreamChar(replaceInfo));
                }
                actionInfo.add(new DataStreamChar(this.scanString[idx]));
            }
            this.actnInfo1 = new DataStreamChar[actionInfo.size()];
            actionInfo.copyInto((DataStreamChar[]) this.actnInfo1);
        }

        /**
         * The six-digit count is reduced by the cells from 'n' to the end, which the match itself
         * already covered: a count of 10 with 'n' on cell 2 of 5 leaves 7 for readHostChar to pass
         * unscanned. All cells are printed, with the substitute before 'n'.
         */
        public void createQuietCount(CstEntry mainListItem, int[] attrPositions)
        {
            Vector actionInfo;

            // Definition:
            this.listId = LIST_ID_CST_ON;
            this.priority = DataScan.PRIORITY_MEDIUM;
            this.actionId = ACTION_QUIET_COUNT;

            // Number of characters to pass quietly:
            this.actnData1 = this.parseId(mainListItem.collectOutput(false, false));
            // Adjust the amount by the input after "n" + the "n".
            this.actnData1 -= this.scanString.length - attrPositions[3];
            actionInfo = new Vector();
            // Action definition contains output list:
            DataStreamChar[] replaceInfo = this.getDataStreamFormat(mainListItem.collectOutput(true, true), false);
            for (int idx = 0; idx < this.scanString.length; idx++)
            {
                // Prepare the stub replacement:
                if (idx == attrPositions[3])
                {
                    actionInfo.add(new DataStreamChar(replaceInfo));
                }
                // Just replicate the scan char to output:
                actionInfo.add(new DataStreamChar(this.scanString[idx]));
            }
            this.actnInfo1 = new DataStreamChar[actionInfo.size()];
            actionInfo.copyInto((DataStreamChar[]) this.actnInfo1);
        }

        /**
         * Every cell carrying a graphics bit calls a builder, and each call overwrites the action
         * fields, so the last marked cell decides the action.
         */
        public void createSkipGfx(CstEntry mainListItem)
        {
            // Initialize scan expression.
            this.initialize(mainListItem);
            // Get the attribute positions in the scan expressions:
            ScanChar scanChar;

            for (int idx = 0; idx < this.scanString.length; idx++)
            {
                scanChar = this.scanString[idx];
                // Find the attribute positions:
                if (scanChar.testAttr(ATTR_GFX_PIN1))
                {
                    this.createSkipGfxPIN(mainListItem, idx, 1);
                }
                else if (scanChar.testAttr(ATTR_GFX_PIN2))
                {
                    this.createSkipGfxPIN(mainListItem, idx, 2);
                }
                else if (scanChar.testAttr(ATTR_GFX_PIN3))
                {
                    this.createSkipGfxPIN(mainListItem, idx, 3);
                }
                else if (scanChar.testAttr(ATTR_GFX_DTP))
                {
                    this.createSkipGfxDTP(mainListItem, idx);
                }
            }
        }

        /**
         * Builds a PIN skip, where the two characters after the marked cell hold the count. The
         * test below holds when the mark is on the last or second-to-last cell; wildcard cells are
         * then appended so the expression always reaches both PIN characters.
         */
        public void createSkipGfxPIN(CstEntry mainListItem, int actnPos, int actnData1)
        {
            Vector actionInfo;

            // Definition:
            this.listId = LIST_ID_CST_ON;
            this.priority = DataScan.PRIORITY_MEDIUM;
            this.actionId = ACTION_SKIP_GFX_PIN;
            this.actnData1 = actnData1; // PIN multiplier
            this.actnData2 = actnPos + 1;

            // Check that the PIN is given:
            actionInfo = new Vector();
            // For 3 cells with the mark on the last, two '?' cells are added (5 cells, PIN at
            // positions 3 and 4); with the mark on the middle cell, one is added (4 cells, PIN at
            // 2 and 3). The old last cell loses ATTR_LAST, and the new last cell carries it.
            if ((actnPos - (this.scanString.length - 1)) + 2 > 0 && (actnPos - (this.scanString.length - 1)) + 2 < 3)
            {
                // Get length of scan expression:
                int patternSize = this.scanString.length;
                // Clear the end marker from the current last character:
                this.scanString[patternSize - 1].clearAttr(ATTR_LAST);
                for (int idx = 0; idx < patternSize; idx++)
                {
                    actionInfo.add(this.scanString[idx]);
                }
                if ((actnPos - (this.scanString.length - 1)) + 2 == 1)
                {
                    // PIN in last character.
                    actionInfo.add(new ScanChar('?', TYPE_DC, ATTR_LAST));
                }
                else
                {
                    // PIN in last-1 and last-2 characters:
                    actionInfo.add(new ScanChar('?', TYPE_DC, (byte) 0));
                    actionInfo.add(new ScanChar('?', TYPE_DC, ATTR_LAST));
                }
                // Place the extended scan-expression in the scan-list:
                this.scanString = new ScanChar[actionInfo.size()];
                actionInfo.copyInto(this.scanString);
                this.scanUseData = this.scanString;
            }

            // The vector is reused for the output list.
            actionInfo.clear();
            // Action definition contains output list:
            DataStreamChar[] replaceInfo = this.getDataStreamFormat(mainListItem.collectOutput(true, true), false);

            // The PIN position is recorded in '.actnData2'.
            // The skip count is calculated at runtime.
            // Define the scanned content and substitute:
            for (int idx = 0; idx < this.scanString.length; idx++)
            {
                // Output replays every cell, with the substitute right after the marked one.
                actionInfo.add(new DataStreamChar(this.scanString[idx]));
                if (idx == actnPos)
                {
                    actionInfo.add(new DataStreamChar(replaceInfo));
                }
            }
            this.actnInfo1 = new DataStreamChar[actionInfo.size()];
            actionInfo.copyInto((DataStreamChar[]) this.actnInfo1);
        }

        /**
         * Output replays every cell with the substitute after the marked one; at runtime the rest
         * of the line then passes unscanned.
         */
        public void createSkipGfxDTP(CstEntry mainListItem, int actnPos)
        {
            Vector actionInfo;

            // Definition:
            this.listId = LIST_ID_CST_ON;
            this.priority = DataScan.PRIORITY_MEDIUM;
            this.actionId = ACTION_SKIP_GFX_DTP;
            actionInfo = new Vector();

            // Action definition contains output list:
            DataStreamChar[] replaceInfo = this.getDataStreamFormat(mainListItem.collectOutput(true, true), false);
            // Define the scanned content and substitute:
            for (int idx = 0; idx < this.scanString.length; idx++)
            {
                actionInfo.add(new DataStreamChar(this.scanString[idx]));
                if (idx == actnPos)
                {
                    actionInfo.add(new DataStreamChar(replaceInfo));
                }
            }
            this.actnInfo1 = new DataStreamChar[actionInfo.size()];
            actionInfo.copyInto((DataStreamChar[]) this.actnInfo1);
        }

        /**
         * Builds a readable reply text from the entry's output: protocol marks become the protocol
         * name in angle brackets, control characters their table names, ASCII stays as is, and
         * anything else becomes hexadecimal such as "<0xe9>". The output stream replays every cell
         * not marked '>', so marked cells are removed from the stream.
         */
        public void createReply(CstEntry mainListItem)
        {
            Vector actionInfo;
            ScanChar scanChar;
            String replyInfo;

            // Definition:
            // The readable reply text is stored in 'actnInfo2'.
            this.initialize(mainListItem);

            // Initialize the output:
            this.listId = LIST_ID_CST_ON;
            this.priority = DataScan.PRIORITY_MEDIUM;
            this.actionId = ACTION_REPLY;
            actionInfo = new Vector();

            replyInfo = new String("");

            // Build the readable reply text:
            char[] outputData = mainListItem.collectOutput(true, true);
            for (int idx = 0; idx < outputData.length; idx++)
            {
                if ((outputData[idx] & 0xf000) == MARK_PROTOCOL)
                {
                    // A) Status protocols are shown by name:
                    replyInfo = replyInfo + '<' + this.ownerCst.scanObjs.getProtocol(outputData[idx] & 0x00ff).protocol.getName() + '>';
                }
                else if (outputData[idx] <= 0x001f)
                {
                    // B) Control characters are shown by name.
                    replyInfo = replyInfo + ControlCharNames.NAMES[outputData[idx]];
                }
                else if (outputData[idx] <= 0x007f)
                {
                    // C) Normal ASCII is handled directly.
                    replyInfo = replyInfo + outputData[idx];
                }
                else
                {
                    // D) Other values are presented as
                    // '<' 0xnn '>'.
                    replyInfo = replyInfo + '<' + '0' + 'x' + Integer.toHexString(outputData[idx]) + '>';
                }
            }

            // Replicate all scan chars not marked with ">":
            for (int idx = 0; idx < this.scanString.length; idx++)
            {
                scanChar = this.scanString[idx];
                if (!scanChar.testAttr(ATTR_FLUSH))
                {
                    actionInfo.add(new DataStreamChar(scanChar));
                }
            }
            this.actnInfo1 = new DataStreamChar[actionInfo.size()];
            actionInfo.copyInto((DataStreamChar[]) this.actnInfo1);
            this.actnInfo2 = replyInfo;
        }

        public void createEvent(CstEntry mainListItem)
        {
            Vector actionInfo;
            ScanChar scanChar;
            char[] data;

            // Definition:
            // The event code is stored in 'actnData1'.
            this.initialize(mainListItem);

            // Initialize the output:
            this.listId = LIST_ID_CST_ON;
            this.priority = DataScan.PRIORITY_MEDIUM;
            this.actionId = ACTION_EVENT;

            data = mainListItem.outputLowBytes();
            // Only a one-character low-byte output sets the event code; other lengths leave it 0.
            if (data.length == 1)
            {
                // Convert the event code to integer:
                this.actnData1 = (int)data[0];
            }

            actionInfo = new Vector();
            // Replicate all scan chars not marked with ">":
            for (int idx = 0; idx < this.scanString.length; idx++)
            {
                scanChar = this.scanString[idx];
                if (!scanChar.testAttr(ATTR_FLUSH))
                {
                    actionInfo.add(new DataStreamChar(scanChar));
                }
            }
            this.actnInfo1 = new DataStreamChar[actionInfo.size()];
            actionInfo.copyInto((DataStreamChar[]) this.actnInfo1);
        }

        public void createStore(CstEntry mainListItem)
        {
            String outputText;
            char field;

            // Definition:
            this.initialize(mainListItem);

            // Initialize the output:
            this.listId = LIST_ID_CST_ON;
            this.priority = DataScan.PRIORITY_MEDIUM;
            this.actionId = ACTION_STORE;

            // Set the targeted variable as actionInfo1:
            outputText = mainListItem.outputText(false);
            // The first character of the output text is the variable id; an empty output text
            // makes charAt throw.
            field = outputText.charAt(0);
            this.actnInfo1 = this.ownerCst.scanObjs.getVariable(field);
        }

        public void createResetAllVariables(CstEntry mainListItem)
        {
            Vector actionInfo;
            ScanChar scanChar;

            // Definition:
            this.initialize(mainListItem);

            // Initialize the output:
            this.listId = LIST_ID_CST_ON;
            // Lowest slot, so any other kept full match runs before it.
            this.priority = DataScan.PRIORITY_PLACEHOLDER_LOW;
            this.actionId = ACTION_RESET_VARIABLES;
            actionInfo = new Vector();

            // Replicate the scan chars to output:
            for (int idx = 0; idx < this.scanString.length; idx++)
            {
                scanChar = this.scanString[idx];
                actionInfo.add(new DataStreamChar(scanChar));
            }
            this.actnInfo1 = new DataStreamChar[actionInfo.size()];
            actionInfo.copyInto((DataStreamChar[]) this.actnInfo1);
        }
    }

    /**
     * The two halves of a start/end entry and what to print for each half.
     */
    private class ComboActionInfo
    {
        public ScanChar[] scanString0;
        public ScanChar[] scanString1;
        public DataStreamChar[] format0;
        public DataStreamChar[] format1;
        public boolean actnOnce;
        /**
         * One-element list holding just the owning action, scanned while the pair waits for its
         * end part.
         */
        public Vector actionList;

        public ComboActionInfo()
        {
        }

        public ComboActionInfo(ActionInfo actionInfo, int compPosition)
        {
            int idx0, idx1, idx2;

            // compPosition is the '|' cell: cells before it form scanString0 and the rest form
            // scanString1. The halves share the ScanChar objects of the full expression, and each
            // half's last cell gets ATTR_LAST; for 4 cells split at 2, cells 1 and 3 are flagged.
            this.scanString0 = new ScanChar[compPosition];
            this.scanString1 = new ScanChar[actionInfo.scanString.length - compPosition];
            this.actionList = new Vector();

            idx1 = 0;
            idx2 = 0;
            for (idx0 = 0; idx0 < actionInfo.scanString.length; idx0++)
            {
                // Copy only a part for each scan list:
                if (idx0 < compPosition)
                {
                    this.scanString0[idx1++] = actionInfo.scanString[idx0];
                }
                else
                {
                    this.scanString1[idx2++] = actionInfo.scanString[idx0];
                }
            }
            // Mark the end of the first scan list:
            this.scanString0[idx1 - 1].setAttr(ATTR_LAST);
            // Mark the end of the second scan list:
            this.scanString1[idx2 - 1].setAttr(ATTR_LAST);
            // Initialize action replacement:
            this.actionList.add(actionInfo);
        }
    }

    /**
     * Lookup tables of scan objects by kind, filled once from the host's containers for ids 0 to
     * 255.
     */
    private class ScanObjects
    {
        private PaaBase host;

        public Vector scanCharSetList;
        public Vector scanPatternList;
        public Vector scanFormatList;
        public Vector scanVariableList;
        public Vector scanProtocolList;

        public ScanObjects()
        {
        }

        /**
         * Constructor
         */
        public ScanObjects(PaaBase host)
        {
            this.host = host;
            this.scanCharSetList = new Vector();
            this.scanPatternList = new Vector();
            this.scanFormatList = new Vector();
            this.scanVariableList = new Vector();
            this.scanProtocolList = new Vector();
            // Character sets load first because patterns and formats replace their set cells with
            // loaded sets.
            this.loadCharSets();
            this.loadPatterns();
            this.loadVariables();
            this.loadFormats();
            this.loadProtocols();
        }

        /**
         * Linear search by id. On every hit the matching object's index is set to its list
         * position, and callers copy that index into cell values.
         */
        public ScanCharSet getCharSet(int Id)
        {
            for (int idx = 0; idx < this.scanCharSetList.size(); idx++)
            {
                ScanCharSet charSet = (ScanCharSet) this.scanCharSetList.elementAt(idx);
                if (charSet.id == Id)
                {
                    charSet.index = idx;
                    return charSet;
                }
            }
            return null;
        }

        public ScanPattern getPattern(int Id)
        {
            for (int idx = 0; idx < this.scanPatternList.size(); idx++)
            {
                ScanPattern scanPattrn = (ScanPattern) this.scanPatternList.elementAt(idx);

                if (scanPattrn.Id == Id)
                {
                    scanPattrn.index = idx;
                    return scanPattrn;
                }
            }
            return null;
        }

        public ScanFormat getFormat(int Id)
        {
            for (int idx = 0; idx < this.scanFormatList.size(); idx++)
            {
                ScanFormat scanFormat = (ScanFormat) this.scanFormatList.elementAt(idx);
                if (scanFormat.Id == Id)
                {
                    scanFormat.index = idx;
                    return scanFormat;
                }
            }
            return null;
        }

        public ScanVariable getVariable(int Id)
        {
            for (int idx = 0; idx < this.scanVariableList.size(); idx++)
            {
                ScanVariable scanVariable = (ScanVariable) this.scanVariableList.elementAt(idx);
                if (scanVariable.Id == Id)
                {
                    scanVariable.index = idx;
                    return scanVariable;
                }
            }
            return null;
        }

        /**
         * Empties every variable's stored characters.
         */
        public void resetAllVariables()
        {
            for (int idx = 0; idx < this.scanVariableList.size(); idx++)
            {
                ((ScanVariable) this.scanVariableList.elementAt(idx)).reset();
            }
        }

        public ScanProtocol getProtocol(int Id)
        {
            for (int idx = 0; idx < this.scanProtocolList.size(); idx++)
            {
                ScanProtocol scanProtocol = (ScanProtocol) this.scanProtocolList.elementAt(idx);
                if (scanProtocol.Id == Id)
                {
                    scanProtocol.index = idx;
                    return scanProtocol;
                }
            }
            return null;
        }
        private void loadCharSets()
        {
            PatternCharacter patternChar;

            try
            {
                // Ids without an entry are skipped, so list positions differ from ids. An
                // exception ends the loop and leaves later ids unloaded; the other load methods
                // share this shape.
                for (int idx = 0; idx < 256; idx++)
                {
                    // Scan through the possible identifications for any
                    // entries:
                    patternChar = this.getPatternCharacter(idx);
                    if (patternChar != null)
                    {
                        this.scanCharSetList.add(new ScanCharSet(idx, patternChar.getRange()));
                        patternChar = null;
                    }
                }
            }
            catch (Exception ex_obj)
            {
                System.out.println("ScanObjects.createCharSets: " + ex_obj.toString());
            }
        }

        private void loadPatterns()
        {
            Pattern paaPattern;
            ScanChar[] scanPtrnChar;
            ScanPattern scanPattrn;
            ScanCharSet scanCharSet;

            try
            {
                // Each pattern's set cells are rewritten to point at the loaded set, matching what
                // initialize does for entry cells.
                for (int idx = 0; idx < 256; idx++)
                {
                    // Scan through the possible identifications for any
                    // entries:
                    paaPattern = this.getRegularPattern(idx);
                    if (paaPattern != null)
                    {
                        // The scan ID is reserved;
                        // update pattern object with CharSet objects:
                        scanPattrn = new ScanPattern(idx, paaPattern);
                        scanPtrnChar = scanPattrn.scanChar;
                        for (int idx0 = 0; idx0 < scanPtrnChar.length; idx0++)
                        {
                            // Find corresponding CharSET:
                            if (scanPtrnChar[idx0].type == TYPE_CSET)
                            {
                                scanCharSet = this.getCharSet(scanPtrnChar[idx0].value);
                                if (scanCharSet != null)
                                {
                                    scanPtrnChar[idx0].value = (char) scanCharSet.index;
                                    scanPtrnChar[idx0].scanObj = scanCharSet;
                                    scanCharSet = null;
                                }
                            }
                        }
                        // Store the updated scan pattern object and its
                        // CharSets:
                        this.scanPatternList.add(scanPattrn);
                        scanCharSet = null;
                        scanPtrnChar = null;
                        scanPattrn = null;
                        paaPattern = null;
                    }
                }
            }
            catch (Exception ex_obj)
            {
                System.out.println("ScanObjects.createStdPatterns: " + ex_obj.toString());
            }
        }

        private void loadFormats()
        {
            FormattedPattern paaFmt;
            ScanChar[] srcFmtChar;
            ScanFormat scanFormat;
            ScanCharSet scanCharSet;

            try
            {
                for (int idx = 0; idx < 256; idx++)
                {
                    // Scan through the possible identifications for any
                    // entries:
                    paaFmt = this.getFormattedPattern(idx);
                    if (paaFmt != null)
                    {
                        // The scan ID is reserved;
                        // create new pattern object and CharSet objects:
                        scanFormat = new ScanFormat(idx, paaFmt);
                        srcFmtChar = scanFormat.scanChar;
                        // A format always has three cells: start delimiter, data, end delimiter.
                        for (int idx0 = 0; idx0 < 3; idx0++)
                        {
                            // Find corresponding CharSET:
                            if (srcFmtChar[idx0].type == TYPE_CSET)
                            {
                                scanCharSet = this.getCharSet(srcFmtChar[idx0].value);
                                if (scanCharSet != null)
                                {
                                    srcFmtChar[idx0].value = (char) scanCharSet.index;
                                    srcFmtChar[idx0].scanObj = scanCharSet;
                                    scanCharSet = null;
                                }
                            }
                        }
                        // Store the pattern object and its CharSets:
                        this.scanFormatList.add(scanFormat);
                        scanFormat = null;
                        paaFmt = null;
                    }
                }
            }
            catch (Exception ex_obj)
            {
                System.out.println("ScanObjects.createFmtPatterns: " + ex_obj.toString());
            }
        }

        private void loadVariables()
        {
            PaaVariable paaVar;
            ScanVariable scanVariable;

            Vector scanVariables = new Vector();
            try
            {
                for (int idx = 0; idx < 256; idx++)
                {
                    // Scan through the possible identifications for any
                    // variable entries:
                    paaVar = this.getPaaVariable(idx);
                    if (paaVar != null)
                    {
                        // The scan ID is reserved;
                        // store variable as pattern object.
                        scanVariable = new ScanVariable(idx, paaVar);
                        this.scanVariableList.add(scanVariable);
                        scanVariable = null;
                        paaVar = null;
                    }
                }
            }
            catch (Exception ex_obj)
            {
                System.out.println("ScanObjects.createVarPatterns: " + ex_obj.toString());
            }
        }

        private void loadProtocols()
        {
            StatusProtocol paaProtocol;
            ScanProtocol scanProtocol;

            try
            {
                for (int idx = 0; idx < 256; idx++)
                {
                    // Scan through the possible identifications for any
                    // status protocols objects:
                    paaProtocol = this.getStatusProtocol(idx);
                    if (paaProtocol != null)
                    {
                        scanProtocol = new ScanProtocol(idx, paaProtocol);
                        this.scanProtocolList.add(scanProtocol);
                        paaProtocol = null;
                        scanProtocol = null;
                    }
                }
            }
            catch (Exception ex_obj)
            {
                System.out.println("ScanObjects.createProtocols: " + ex_obj.toString());
            }
        }

        /**
         * Debug listing of all five lists, one line per object.
         */
        public String debugInfo()
        {
            String debugInfo = new String();

            int idx;
            ScanCharSet scanCharSet;
            ScanPattern scanPattrn;
            ScanFormat fmtPattern;
            ScanProtocol scanProtocol;
            ScanVariable scanVariable;

            // Show debug info:
            // (1) CharSETs,
            debugInfo = "ScanCharSetList[" + this.scanCharSetList.size() + "]\r\n";
            if (this.scanCharSetList.size() > 0)
            {
                for (idx = 0; idx < this.scanCharSetList.size(); idx++)
                {
                    scanCharSet = (ScanCharSet) this.scanCharSetList.elementAt(idx);
                    debugInfo += "- " + scanCharSet.debugInfo() + "\r\n";
                }
            }
            else
            {
                debugInfo += "\r\n";
            }

            // (2) Patterns,
            debugInfo += "ScanPatternList[" + this.scanPatternList.size() + "]\r\n";
            if (this.scanPatternList.size() > 0)
            {
                for (idx = 0; idx < this.scanPatternList.size(); idx++)
                {
                    scanPattrn = (ScanPattern) this.scanPatternList.elementAt(idx);
                    debugInfo += "- " + scanPattrn.debugInfo() + "\r\n";
                }
            }
            else
            {
                debugInfo += "\r\n";
            }
            // (3) Format-Patterns,
            debugInfo += "ScanFormatList[" + this.scanFormatList.size() + "]\r\n";
            if (this.scanFormatList.size() > 0)
            {
                for (idx = 0; idx < this.scanFormatList.size(); idx++)
                {
                    fmtPattern = (ScanFormat) this.scanFormatList.elementAt(idx);
                    debugInfo += "- " + fmtPattern.debugInfo() + "\r\n";
                }
            }
            else
            {
                debugInfo += "\r\n";
            }
            // (4) Variables,
            debugInfo += "ScanVariableList[" + this.scanVariableList.size() + "]\r\n";
            if (this.scanVariableList.size() > 0)
            {
                for (idx = 0; idx < this.scanVariableList.size(); idx++)
                {
                    scanVariable = (ScanVariable) this.scanVariableList.elementAt(idx);
                    debugInfo += "- " + scanVariable.debugInfo() + "\r\n";
                }
            }
            else
            {
                debugInfo += "\r\n";
            }
            // (5) Status protocols,
            debugInfo += "ScanProtocolList[" + this.scanProtocolList.size() + "]\r\n";
            if (this.scanProtocolList.size() > 0)
            {
                for (idx = 0; idx < this.scanProtocolList.size(); idx++)
                {
                    scanProtocol = (ScanProtocol) this.scanProtocolList.elementAt(idx);
                    debugInfo += "- " + scanProtocol.debugInfo() + "\r\n";
                }
            }
            else
            {
                debugInfo += "\r\n";
            }

            return debugInfo;
        }

        // Class wrapped access methods:
        private PatternCharacter getPatternCharacter(int idx)
        {
            // Container kinds as used here: 0 patterns, 1 pattern characters, 2 formatted
            // patterns, 3 status protocols, 4 variables.
            return (PatternCharacter) PaaBase.findEntryInContainer(idx, 1);
        }

        private Pattern getRegularPattern(int idx)
        {
            return (Pattern) PaaBase.findEntryInContainer(idx, 0);
        }

        private FormattedPattern getFormattedPattern(int idx)
        {
            return (FormattedPattern) PaaBase.findEntryInContainer(idx, 2);
        }

        private PaaVariable getPaaVariable(int idx)
        {
            return (PaaVariable) PaaBase.findEntryInContainer(idx, 4);
        }

        private StatusProtocol getStatusProtocol(int idx)
        {
            return (StatusProtocol) PaaBase.findEntryInContainer(idx, 3);
        }
    }

    private class ScanProtocol
    {
        public StatusProtocol protocol;

        public int Id;
        public int index;

        public ScanProtocol()
        {
        }

        public ScanProtocol(int Id, StatusProtocol protocol)
        {
            // Ids outside 0 to 255 get MIN_ID and no protocol.
            if (Id < 0 || Id > 255)
            {
                this.Id = TestPaa.MIN_ID;
            }
            else
            {
                this.Id = Id;
                this.protocol = protocol;
            }
        }

        public String debugInfo()
        {
            // Show state information:
            String debugInfo = new String();

            debugInfo += "ScanProtocol" + '[' + '\'' + this.protocol.getName() + '\'';
            debugInfo += " Id=" + this.Id;

            debugInfo += ']';
            return debugInfo;
        }
    }

    /**
     * Variable content built by actionStore: characters are staged with add, then store turns them
     * into a scan expression that matchVariable and printFormat read.
     */
    private class ScanVariable
    {
        private PaaVariable variable;
        /**
         * Staging list, emptied by clear.
         */
        private Vector chars;

        public int Id;
        public int index;

        /**
         * Stored characters with the last one flagged, the form matchVariable walks.
         */
        public ScanChar[] scanChar;
        /**
         * Number of stored characters; 0 makes matchVariable fail and printFormat print nothing.
         */
        public int size;

        public ScanVariable()
        {
        }

        public ScanVariable(int Id, PaaVariable variable)
        {
            if (Id < 0 || Id > 256)
            {
                this.Id = TestPaa.MIN_ID;
            }
            else
            {
                this.Id = Id;
                this.variable = variable;
                this.chars = new Vector();
                this.size = 0;
            }
        }

        /**
         * Drops the stored content; the staging list is left as it is.
         */
        public void reset()
        {
            this.scanChar = null;
            this.size = 0;
        }

        public void clear()
        {
            this.chars.clear();
        }

        public void add(char character)
        {
            this.chars.add(new ScanChar(character));
        }

        public void add(HostChar character)
        {
            this.chars.add(new ScanChar(character.value));
        }

        public void store()
        {
            this.size = this.chars.size();
            // With nothing staged the previous array stays, but size 0 hides it.
            if (this.size > 0)
            {
                this.scanChar = new ScanChar[this.size];
                this.chars.copyInto(this.scanChar);
                this.scanChar[this.size - 1].setAttr(ATTR_LAST);
            }
        }

        public String debugInfo()
        {
            // Show state information:
            int continuation = 0;
            String debugInfo = new String();
            char charval;

            debugInfo += "ScanVariable" + '[' + '\'' + this.variable.getName() + '\'';
            debugInfo += " Id=" + this.Id;
            debugInfo += " size=" + this.size;
            debugInfo += " content=" + '\'';
            continuation = this.size;

            // Show content:
            for (int idx = 0; idx < continuation; idx++)
            {
                charval = this.scanChar[idx].value;
                if (charval < ' ' || charval > 0x007f)
                {
                    debugInfo += ControlCharNames.NAMES[charval];
                }
                else
                {
                    debugInfo += charval;
                }
            }
            debugInfo += "']";
            return debugInfo;
        }
    }

    /**
     * Shared description of a formatted pattern: its flags and its three cells decoded from the
     * host pattern.
     */
    private class ScanFormat
    {
        public FormattedPattern pattern;

        public int Id;
        public int index;
        public ScanChar[] scanChar;
        public int flags;

        public ScanFormat()
        {
        }

        public ScanFormat(int Id, FormattedPattern paaPattern)
        {
            if (Id < 0 || Id > 255)
            {
                this.Id = TestPaa.MIN_ID;
            }
            else
            {
                this.Id = Id;
                this.pattern = paaPattern;
                this.flags = this.pattern.getFlags();
                // Each delimiter and the data pattern are decoded through ScanChar(char), so they
                // get value, type and attributes like entry cells.
                this.scanChar = new ScanChar[3];
                this.scanChar[0] = new ScanChar((char)this.pattern.getStartDelimiter());
                this.scanChar[1] = new ScanChar((char)this.pattern.getDataPattern());
                this.scanChar[2] = new ScanChar((char)this.pattern.getEndDelimiter());
            }
        }

        public boolean autoDelimiter()
        {
            return this.checkFlag(FormattedPattern.FLAG_AUTO_DELIMITER);
        }

        public boolean ignoreStartDelimiter()
        {
            return !this.checkFlag(FormattedPattern.FLAG_START_DELIMITER);
        }

        public boolean ignoreEndDelimiter()
        {
            return !this.checkFlag(FormattedPattern.FLAG_END_DELIMITER);
        }

        public boolean autoDelimiterInclude()
        {
            return this.checkFlag(FormattedPattern.FLAG_INCLUDE_AUTO_DELIMITER);
        }

        public boolean autoDelimiterFlush()
        {
            return this.checkFlag(FormattedPattern.FLAG_FLUSH_AUTO_DELIMITER);
        }

        /**
         * Tests a single flag bit against the pattern's flag mask.
         */
        public boolean checkFlag(int flag)
        {
            return (this.flags & flag) != 0;
        }

        public String debugInfo()
        {
            // Show state information:
            String debugInfo = new String();

            debugInfo += "ScanFormat" + '[' + '\'' + this.pattern.getName() + '\'';
            debugInfo += " Id=" + this.Id;

            debugInfo += ']';
            return debugInfo;
        }
    }

    // Scan information for a single Format-Pattern.
    private class ScanFormatInfo
    {
        // Scan pattern information:
        public ScanFormat pattern;
        /**
         * Part state of one format cell, indexed by START_DELIMITER, DATA_PATTERN and
         * END_DELIMITER.
         */
        public ScanFormatChar[] scanPart;

        // Scan elements:
        public ScanFormatChar scanChar;

        /**
         * Set by matchFormat when the format has ended.
         */
        public boolean scanComplete;
        /**
         * Set when the format ended on a character outside it, which is then left out of the match
         * size.
         */
        public boolean scanIgnoreLast;

        public ScanFormatInfo()
        {
        }

        /**
         * Each format cell gets its own parts, copied from the shared ScanFormat, so scan
         * positions and sizes are kept per cell.
         */
        public ScanFormatInfo(ScanFormat paaPattern)
        {
            this.pattern = paaPattern;
            this.scanPart = new ScanFormatChar[3];
            this.scanPart[0] = new ScanFormatChar(ScanFormatChar.START_DELIMITER, paaPattern);
            this.scanPart[1] = new ScanFormatChar(ScanFormatChar.DATA_PATTERN, paaPattern);
            this.scanPart[2] = new ScanFormatChar(ScanFormatChar.END_DELIMITER, paaPattern);
            this.scanChar = this.scanPart[ScanFormatChar.START_DELIMITER];
        }
    }

    /**
     * One part of a formatted pattern, with size limits and the include, flush and ignore flags.
     */
    private class ScanFormatChar extends ScanChar
    {
        public static final int START_DELIMITER = 0;
        public static final int DATA_PATTERN = 1;
        public static final int END_DELIMITER = 2;

        // Scan pattern element information:
        public int Id;
        /**
         * Delimiters always have min and max 1; the data part takes its limits from the pattern.
         */
        public int minSize;
        public int maxSize;
        public boolean ignore;      // Use this for DELIMITERS only. 
        public boolean include;
        public boolean flush;

        public ScanFormatChar()
        {
            super();
        }

        public ScanFormatChar(int Id, ScanFormat pattern)
        {
            super();
            this.Id = Id;
            switch (this.Id)
            {
                case START_DELIMITER:
                    this.value = pattern.scanChar[START_DELIMITER].value;
                    this.type = pattern.scanChar[START_DELIMITER].type;
                    this.attr = pattern.scanChar[START_DELIMITER].attr;
                    this.scanObj = pattern.scanChar[START_DELIMITER].scanObj;
                    this.scanSize = 0;
                    this.scanPos = 0;
                    this.maxSize = 1;
                    this.minSize = 1;
                    
                    // With automatic delimiters, the include and flush flags come from the pattern
                    // flags; otherwise they come from the cell's attribute bits.
                    if (pattern.autoDelimiter())
                    {
                        this.ignore = false;
                        this.include = pattern.autoDelimiterInclude();
                        this.flush = pattern.autoDelimiterFlush();
                    }
                    else
                    {
                        this.ignore = pattern.ignoreStartDelimiter();
                        this.include = (this.attr & ATTR_INCLUDE) != 0;
                        this.flush = (this.attr & ATTR_FLUSH) != 0;
                    }
                    break;
                case DATA_PATTERN:
                    this.value = pattern.scanChar[DATA_PATTERN].value;
                    this.type = pattern.scanChar[DATA_PATTERN].type;
                    this.attr = pattern.scanChar[DATA_PATTERN].attr;
                    this.scanObj = pattern.scanChar[DATA_PATTERN].scanObj;
                    this.scanSize = 0;
                    this.scanPos = 0;
                    // Length limits of the data run, taken from the host pattern.
                    this.minSize = pattern.pattern.getMinimumLength();
                    this.maxSize = pattern.pattern.getMaximumLength();
                    this.ignore = false;
                    this.include = (this.attr & ATTR_INCLUDE) != 0;
                    this.flush = (this.attr & ATTR_FLUSH) != 0;
                    break;
                case END_DELIMITER:
                    this.value = pattern.scanChar[END_DELIMITER].value;
                    this.type = pattern.scanChar[END_DELIMITER].type;
                    this.attr = pattern.scanChar[END_DELIMITER].attr;
                    this.scanObj = pattern.scanChar[END_DELIMITER].scanObj;
                    this.scanSize = 0;
                    this.scanPos = 0;
                    this.maxSize = 1;
                    this.minSize = 1;
                    
                    if (pattern.autoDelimiter())
                    {
                        this.ignore = false;
                        this.include = pattern.autoDelimiterInclude();
                        this.flush = pattern.autoDelimiterFlush();
                    }
                    else
                    {
                        this.ignore = pattern.ignoreEndDelimiter();
                        this.include = (this.attr & ATTR_INCLUDE) != 0;
                        this.flush = (this.attr & ATTR_FLUSH) != 0;
                    }
                    break;
                default:
                    this.Id = TestPaa.MIN_ID;
                    break;
            }
        }
    }

    private class ScanPattern
    {
        public Pattern pattern;

        public int Id;
        public int index;
        public ScanChar[] scanChar;
        public int size;

        public ScanPattern()
        {
        }

        public ScanPattern(int Id, Pattern pattern)
        {
            if (Id < 0 || Id > 255)
            {
                this.Id = TestPaa.MIN_ID;
            }
            else
            {
                this.Id = Id;
                this.pattern = pattern;
                // One cell per pattern character.
                this.size = pattern.getPattern().length();
                this.scanChar = new ScanChar[this.size];
                for (int idx = 0; idx < this.size; idx++)
                {
                    this.scanChar[idx] = new ScanChar(this.pattern.getPattern().charAt(idx));
                }
                // An empty pattern string makes this index -1; loadPatterns catches the exception
                // and stops loading further patterns.
                this.scanChar[this.size - 1].setAttr(ATTR_LAST);
            }
        }

        public String debugInfo()
        {
            // Show state information:
            int continuation = 0;
            String debugInfo = new String();
            char charval;

            debugInfo += "ScanPattern" + '[' + '\'' + this.pattern.getName() + '\'';
            debugInfo += " Id=" + this.Id;
            debugInfo += " size=" + this.size;
            debugInfo += " pattern=" + '\'';
            continuation = this.size;

            // Show pattern:
            for (int idx = 0; idx < continuation; idx++)
            {
                charval = this.scanChar[idx].value;
                if (charval < ' ' || charval > 0x007f)
                {
                    debugInfo += ControlCharNames.NAMES[charval];
                }
                else
                {
                    debugInfo += charval;
                }
            }
            debugInfo += "']";
            return debugInfo;
        }
    }

    /**
     * Set of byte values held as a 256-bit map, where bits[c >> 3] holds bit c & 7: 'A' (0x41) is
     * byte 8, bit 1. Only the low eight bits of a character are used, so 0x0141 tests the same bit
     * as 0x41.
     */
    private class ScanCharSet
    {
        private int id;
        private byte[] bitMasks;
        private byte[] bits;
        public int index;

        public ScanCharSet()
        {
        }

        public ScanCharSet(int id, byte[] bytes)
        {
            if (id < 0 || id > 257)
            {
                this.id = TestPaa.MIN_ID;
            }
            else
            {
                this.id = id;
                this.bitMasks = new byte[8];
                this.bits = new byte[32];
                // Initialize the bit-mask table:
                for (byte idx = 0; idx < this.bitMasks.length; idx++)
                {
                    // bitMasks[i] is 1 shifted left by i.
                    this.bitMasks[idx] = (byte) (1 << idx);
                }
                // Reset all bits:
                for (byte idx = 0; idx < this.bits.length; idx++)
                {
                    this.bits[idx] = (byte)0x00;
                }
                if (bytes != null)
                {
                    for (int idx = 0; idx < bytes.length; idx++)
                    {
                        // The cast sign-extends byte values, so (byte)0xE9 becomes 0xFFE9, but the
                        // masking in addChar still picks bit 0xE9.
                        this.addChar((char) bytes[idx]);
                    }
                }
            }
        }

        public void addChar(char character)
        {
            // Find position:
            this.bits[(character >> 3) & 0x001F] |= this.bitMasks[character & 0x0007];
        }

        public void removeChar(char character)
        {
            // Find position and zero out the corresponding bit:
            this.bits[(character >> 3) & 0x001F] &= ~this.bitMasks[character & 0x0007];
        }

        public boolean containsChar(char character)
        {
            // Return true if the bit at the character position is non-zero.
            return (this.bits[(character >> 3) & 0x001F] & this.bitMasks[character & 0x0007]) != 0;
        }

        public String debugInfo()
        {
            // Show state information:
            String debugInfo = new String();
            char check;

            debugInfo += "ScanCharSet" + '[' + '\'';
            if (this.id < 0x0020 || this.id > 0x007f)
            {
                debugInfo += ControlCharNames.NAMES[(char) (this.id & 0x00ff)];
            }
            else
            {
                debugInfo += (char) this.id;
            }
            debugInfo += '\'';
            debugInfo += " Id=" + this.id;
            debugInfo += " Set=" + '\'';

            // List the set:
            for (check = 0; check < 256; check++)
            {
                if (this.containsChar(check))
                {
                    // Include character.
                    if (check < ' ' || check > 0x007f)
                    {
                        // Non-printable characters:
                        debugInfo += ControlCharNames.NAMES[check];
                    }
                    else
                    {
                        // Printable characters:
                        debugInfo += check;
                    }
                }
            }
            debugInfo += "']";
            return debugInfo;
        }
    }

    /**
     * One cell of a scan expression: decoded value, type and attribute bits, plus the buffer
     * position and match count from the current cycle and an attached scan object.
     */
    private class ScanChar
    {
        // Scan character elements:
        public char value;
        public byte type;
        public byte attr;

        /**
         * Buffer index of the first character this cell matched this cycle.
         */
        public int scanPos;
        /**
         * Number of buffered characters this cell matched this cycle.
         */
        public int scanSize;

        /**
         * Attached object, depending on type: ScanPattern, ScanCharSet, ScanFormatInfo or
         * ScanVariable.
         */
        public Object scanObj;

        public ScanChar() { }

        /**
         * Decodes an entry character into value, type and attributes.
         */
        public ScanChar(char inChar)
        {
            this.value = this.reformatChar(inChar);
            this.type = this.reformatType(inChar);
            this.attr = this.reformatAttr(inChar);
            this.scanSize = 0;
            this.scanPos = 0;
            this.scanObj = null;
        }

        public ScanChar(char value, byte type, byte attr)
        {
            this.value = value;
            this.type = type;
            this.attr = attr;
            this.scanSize = 0;
            this.scanPos = 0;
            this.scanObj = null;
        }

        public void setAttr(byte attr)
        {
            this.attr |= attr;
        }

        public void clearAttr(byte attr)
        {
            this.attr &= ~attr;
        }

        public boolean testAttr(byte attr)
        {
            return (this.attr & attr) != 0;
        }

        /**
         * ATTR_LAST is -128, the byte's sign bit 0x80. reformatAttr yields at most 0x1F, so only
         * setAttr ever sets it.
         */
        public boolean isLast()
        {
            return ((this.attr & ATTR_LAST) != 0);
        }

        /**
         * The low byte is the value.
         */
        protected char reformatChar(char inChar)
        {
            // Format character:
            return (char) (inChar & 0x00ff);
        }

        protected byte reformatType(char inChar)
        {
            // Format type:
            return (byte) (((inChar & 0x0100) >> 6) + (inChar >> 14));
        }

        /**
         * Bits 9 to 13 become the attribute: 0x0600 gives 3, ATTR_FLUSH and ATTR_INCLUDE together.
         */
        protected byte reformatAttr(char inChar)
        {
            // Format attribute:
            return (byte) ((inChar & 0x3E00) >> 9);
        }

        public String ToString()
        {
            String info;

            info = "SCANCHAR" + '[' + "value=";
            if (this.value < ' ' || this.value > 0x007f)
            {
                info += '<' + Integer.toHexString(this.value) + '>';
            }
            else
            {
                info += "'" + this.value + "'";
            }
            info += ", type=";
            switch (this.type)
            {
                case TYPE_EQ:
                    info += "EQ,  ";
                    break;

                case TYPE_DC:
                    info += "DC,  ";
                    break;

                case TYPE_DCX:
                    info += "DCX, ";
                    break;

                case TYPE_IC:
                    info += "IC,  ";
                    break;

                case TYPE_PAT:
                    info += "PAT, ";
                    break;

                case TYPE_CSET:
                    info += "CSET,";
                    break;

                case TYPE_FMT:
                    info += "FMT, ";
                    break;

                case TYPE_VAR:
                    info += "VAR, ";
                    break;
            }
            info += "attr=";
            {
                // Bit check:
                byte check = (byte) 0x0080;
                for (int idx = 0; idx < 8; idx++)
                {
                    info += this.testAttr(check) ? "1" : "0";
                    check >>= 1;
                }
            }
            info += ", scanPos=" + scanPos + ", scanSize=" + scanSize + ']' + "\r\n";
            return info;
        }
    }

    /**
     * Buffers between host data and the output pane. in holds the characters of the current match
     * cycle, rescan holds characters pushed back to be read again before host data, and out holds
     * text waiting to be returned by readHostChar.
     */
    private class DataStream
    {
        public ScanObjects scanObjs;
        public DataStreamIn in;
        public DataStreamIn rescan;
        public DataStreamOut out;

        public DataStream()
        {
        }

        public DataStream(ScanObjects scanObjs)
        {
            this.scanObjs = scanObjs;
            this.in = new DataStreamIn();
            this.rescan = new DataStreamIn();
            this.out = new DataStreamOut();
        }

        /**
         * Writes an output format to out. ASCII entries are written literally, input entries
         * replay the buffered characters their scan cell matched, lists are handled recursively,
         * and strings and variable contents are written as they are. Input entries read in at the
         * cell's scanPos, so this must run before the matched characters are flushed.
         */
        public void printFormat(DataStreamChar[] printInfo)
        {
            // Replace list display support:
            DataStreamChar dataStreamChar;
            ScanChar srcScanChar;
            ScanFormatChar[] scanFormatChar;
            HostChar inputChar;

            if (printInfo == null)
            {
                // Nothing to print.
                return;
            }

            for (int idx1 = 0; idx1 < printInfo.length; idx1++)
            {
                dataStreamChar = printInfo[idx1];
                switch (dataStreamChar.source)
                {
                    // Source: ASCII:
                    case DataStreamChar.SOURCE_ASCII:
                        // Add ASCII data to out Data-Stream:
                        this.out.putChar(dataStreamChar.dataAscii);

                        break;

                    // Source: Input:
                    case DataStreamChar.SOURCE_INPUT:
                        // Handle FormattedPattern data separately:
                        srcScanChar = dataStreamChar.dataScanChar;
                        switch (srcScanChar.type)
                        {
                            case TYPE_FMT:
                                scanFormatChar = ((ScanFormatInfo)srcScanChar.scanObj).scanPart;
                                // Add included scan sequences:
                                // Start delimiter:
                                if (scanFormatChar[ScanFormatChar.START_DELIMITER].include && scanFormatChar[ScanFormatChar.START_DELIMITER].scanSize == 1)
                                {
                                    // Replicate included scan sequences to out
                                    // Data-Stream:
                                    inputChar = this.in.viewChar(scanFormatChar[ScanFormatChar.START_DELIMITER].scanPos);
                                    this.out.putChar(inputChar.value);
                                }
                                // Data pattern in between the delimiters:
                                if (scanFormatChar[ScanFormatChar.DATA_PATTERN].include && scanFormatChar[ScanFormatChar.DATA_PATTERN].scanSize > 0)
                                {
                                    // Check for data-segments:
                                    for (int ff = 0; ff < scanFormatChar[ScanFormatChar.DATA_PATTERN].scanSize; ff++)
                                    {
                                        // Replicate included scan sequences to out Data-Stream:
                                        inputChar = this.in.viewChar(scanFormatChar[ScanFormatChar.DATA_PATTERN].scanPos + ff);
                                        this.out.putChar(inputChar.value);
                                    }
                                }
                                // End delimiter:
                                if (scanFormatChar[ScanFormatChar.END_DELIMITER].include && scanFormatChar[ScanFormatChar.END_DELIMITER].scanSize == 1)
                                {
                                    // Replicate included scan sequences to out
                                    // Data-Stream:
                                    inputChar = this.in.viewChar(scanFormatChar[ScanFormatChar.END_DELIMITER].scanPos);
                                    this.out.putChar(inputChar.value);
                                }
                                break;

                            default:
                                // Replicate included scan sequences to out
                                // Data-Stream:
                                if (srcScanChar.scanSize == 1)
                                {
                                    inputChar = this.in.viewChar(srcScanChar.scanPos);
                                    this.out.putChar(inputChar.value);
                                }
                                else
                                {
                                    for (int ff = 0; ff < srcScanChar.scanSize; ff++)
                                    {
                                        inputChar = this.in.viewChar(srcScanChar.scanPos + ff);
                                        this.out.putChar(inputChar.value);
                                    }
                                }
                                break;
                        }
                        break;

                    // Source: List:
                    case DataStreamChar.SOURCE_LIST:
                        // Recall the function on sub-list:
                        this.printFormat(dataStreamChar.dataStreamChar);
                        break;

                    case DataStreamChar.SOURCE_STRING:
                        this.out.putString(dataStreamChar.dataString);
                        break;

                    // Source: VARIABLE:
                    case DataStreamChar.SOURCE_VARIABLE:
                        for (int ff = 0; ff < dataStreamChar.dataVariable.size; ff++)
                        {
                            this.out.putChar(dataStreamChar.dataVariable.scanChar[ff].value);
                        }
                        break;

                    default:
                        break;
                }
            }
        }

        /**
         * Turns an output definition into DataStreamChar entries against a scan expression.
         * Pattern and format cells of the expression are listed in order, so a mark with index n
         * names the nth such cell, while variable and protocol marks are looked up by id.
         * Characters with a parameter number in bits 8 to 11 are rewritten in place as pattern
         * marks: 0x0200 becomes 0x1001, the second pattern cell.
         */
        public DataStreamChar[] createFormat(ScanChar[] srcString, char[] srcFormat, boolean activateRTCs)
        {
            ScanChar cell;
            Vector transformTable;
            Vector fmtStringInfo;
            Vector fmtOutputSet;
            DataStreamChar[] printInfo;
            ScanVariable paaVar;
            int id;
            int type;

            // Extract Format-objects from the source string:
            transformTable = new Vector();
            fmtStringInfo = new Vector();
            fmtOutputSet = new Vector();
            for (int idx = 0; idx < srcString.length; idx++)
            {
                cell = srcString[idx];
                if (cell.type == TYPE_PAT)
                { // Pattern
                    transformTable.add(cell);
                }
                else if (cell.type == TYPE_FMT)
                { // FormattedPattern
                    fmtStringInfo.add(cell);
                }
            }

            // Transform the format string:
            for (int idx = 0; idx < srcFormat.length; idx++)
            { // Transform all format source cells:
                // Map parameter marks to pattern references:
                if ((srcFormat[idx] & 0x0F00) > 0)
                {
                    srcFormat[idx] = (char) (0x1000 + (((srcFormat[idx] & 0x0F00) >> 8) - 1));
                }

                type = srcFormat[idx] & 0xF000;
                id = srcFormat[idx] & 0x00FF;
                switch (type)
                {
                    case MARK_PATTERN: // Pattern
                        cell = (ScanChar) (transformTable.elementAt(id));
                        fmtOutputSet.add(new DataStreamChar(cell));
                        break;
                    case MARK_FORMAT: // FormattedPattern
                        cell = (ScanChar) (fmtStringInfo.elementAt(id));
                        fmtOutputSet.add(new DataStreamChar(cell));
                        break;
                    case MARK_VARIABLE: // VARIABLE
                        paaVar = this.scanObjs.getVariable(id);
                        fmtOutputSet.add(new DataStreamChar(paaVar));
                        break;
                    // Status protocol ID marker:
                    case MARK_PROTOCOL:
                        ScanProtocol scanProtocol = this.scanObjs.getProtocol(id);
                        fmtOutputSet.add(new DataStreamChar(scanProtocol));
                        break;
                    default:
                        // With activateRTCs, a literal equal to a '>' cell's value is replaced by
                        // that cell, so the actual input character is replayed; otherwise only the
                        // literal's low byte is kept.
                        if (activateRTCs)
                        {
                            // Use a matching ">" marked scan char if there is one:
                            if ((cell = this.findScanChar(srcString, srcFormat[idx])) != null)
                            {
                                fmtOutputSet.add(new DataStreamChar(cell));
                            }
                            else
                            { // Just copy the character:
                                fmtOutputSet.add(new DataStreamChar(srcFormat[idx]));
                            }
                        }
                        else
                        {
                            fmtOutputSet.add(new DataStreamChar(srcFormat[idx]));
                        }
                        break;
                }
            }
            // Copy the named scan objects to the resulting dataStream object:
            printInfo = new DataStreamChar[fmtOutputSet.size()];
            fmtOutputSet.copyInto(printInfo);

            return printInfo;
        }

        /**
         * Returns the first cell with this value and the '>' attribute, or null.
         */
        private ScanChar findScanChar(ScanChar[] list, char value)
        {
            for (int idx = 0; idx < list.length; idx++)
            {
                if (list[idx].value == value && list[idx].testAttr(ATTR_FLUSH))
                {
                    return list[idx];
                }
            }
            return null;
        }

        public boolean hasDataInBuffer()
        {
            return this.in.hasData() || this.rescan.hasData();
        }

        /**
         * Readable form of the first bufferSize buffered characters, used in reply and event
         * messages; returns an empty string when nothing is buffered.
         */
        public String viewDataInBuffer(int bufferSize)
        {
            String readData = new String();
            char curChar;

            if (this.in.hasData())
            {
                for (int idx = 0; idx < bufferSize; idx++)
                {
                    curChar = (char) (this.in.viewChar(idx).value & 0x00ff);
                    if (curChar <= 0x001f)
                    {
                        readData += ControlCharNames.NAMES[curChar];
                    }
                    else if (curChar <= 0x007f)
                    {
                        readData += curChar;
                    }
                    else
                    {
                        readData += "<0x" + Integer.toHexString(curChar) + ">";
                    }
                }
            }
            return readData;
        }

        /**
         * Drains rescan and then in into readable text, so both buffers are empty afterwards.
         */
        public String getDataInBuffer()
        {
            String readData = new String();
            char curChar;

            while (this.rescan.hasData())
            {
                curChar = (char) (this.rescan.getChar().value & 0x00ff);
                if (curChar <= 0x001f)
                {
                    readData += ControlCharNames.NAMES[curChar];
                }
                else if (curChar <= 0x007f)
                {
                    readData += curChar;
                }
                else
                {
                    readData += "<0x" + Integer.toHexString(curChar) + ">";
                }
            }
            while (this.in.hasData())
            {
                curChar = (char) (this.in.getChar().value & 0x00ff);
                if (curChar <= 0x001f)
                {
                    readData += ControlCharNames.NAMES[curChar];
                }
                else if (curChar <= 0x007f)
                {
                    readData += curChar;
                }
                else
                {
                    readData += "<0x" + Integer.toHexString(curChar) + ">";
                }
            }
            return readData;
        }

        /**
         * Moves everything in in back to rescan so it is read again before new host data, keeping
         * the order: with rescan [X] and in [A, B], B is inserted at the front and then A, giving
         * [A, B, X].
         */
        public void pushBack()
        {
            // Check for unused data used in the "rescan" buffer:
            if (rescan.hasData())
            {
                // Insert all bytes in front, last byte first.
                while (in.hasData())
                {
                    this.rescan.putChar(in.getLastChar(), 0);
                }
            }
            else
            {
                // Copy all bytes.
                while (in.hasData())
                {
                    this.rescan.putChar(in.getChar());
                }
            }
        }

        // Host to scan input data stream:
        public class DataStreamIn
        {
            /**
             * FIFO of host characters, with the front at index 0.
             */
            private Vector items;

            public DataStreamIn()
            {
                this.items = new Vector();
            }

            public void debugInfo()
            {
                StringBuffer input = new StringBuffer("");

                if (this.items.isEmpty())
                {
                    System.out.println("INPUT: <Empty>");
                }
                else
                {
                    for (int idx = 0; idx < this.items.size(); idx++)
                    {
                        input.append(this.viewChar(idx).value);
                    }
                    System.out.println("INPUT: " + input.toString());
                }
            }

            public boolean hasData()
            {
                return !this.items.isEmpty();
            }

            public int size()
            {
                return this.items.size();
            }

            public HostChar viewChar(int position)
            {
                // Returns null only when empty; a position past the end throws.
                return this.items.isEmpty() ? null : (HostChar) this.items.elementAt(position);
            }

            public HostChar getChar()
            {
                return this.items.isEmpty() ? null : (HostChar) this.items.remove(0);
            }

            /**
             * Removes and returns the newest character.
             */
            public HostChar getLastChar()
            {
                if (this.items.isEmpty())
                {
                    return null;
                }
                // Last element:
                HostChar local = (HostChar) this.items.lastElement();
                // Remove element:
                this.items.remove(local);
                // Return object reference:
                return local;
            }

            public void putChar(HostChar valueToPut)
            {
                this.items.add(valueToPut);
            }

            public void putChar(HostChar valueToPut, int position)
            {
                this.items.add(position, valueToPut);
            }

            public void flush()
            {
                this.items.removeAllElements();
            }

            /**
             * Removes up to amount characters from the front and stops early when the queue is
             * empty; zero or less removes nothing.
             */
            public void flush(int amount)
            {
                if (this.items.isEmpty())
                {
                    return; // Queue empty.
                }
                for (int i = 0; i < amount; i++)
                {
                    this.items.remove(0);
                    if (this.items.isEmpty())
                    {
                        return; // Queue empty.
                    }
                }
            }
        }

        // Data stream to output writer:
        private class DataStreamOut
        {
            /**
             * Pending text plus a read position; the text is reset whenever it has been fully
             * read.
             */
            private String text;
            private int readPos;

            public DataStreamOut()
            {
                this.text = new String("");
                this.readPos = 0;
            }

            public int size()
            {
                return this.text.length();
            }

            public boolean hasData()
            {
                return (this.text.length() > 0 && this.readPos < this.text.length());
            }

            /**
             * Callers test hasData first; when nothing is pending a fixed character comes back.
             */
            public char getChar()
            {
                char character;
                if (this.hasData())
                {
                    // Release the buffer once it is fully read.
                    character = this.text.charAt(this.readPos++);
                    if (this.readPos == this.text.length())
                    {
                        this.text = "";
                        this.readPos = 0;
                    }
                    return character;
                }
                return '\u0800';
            }

            public void putChar(char character)
            {
                this.text += character;
            }

            public void putString(String part)
            {
                this.text += part;
            }

            public void flush()
            {
                this.text = "";
                this.readPos = 0;
            }

            public void flush(int amount)
            {
                this.readPos += amount;
                if (this.readPos >= this.text.length())
                {
                    this.text = "";
                    this.readPos = 0;
                }
            }
        }
    }

    // External action data to dataStream:
    private class DataStreamChar
    {
        // Source of data:
        public byte source;

        /**
         * Only the field matching source is set.
         */
        public char dataAscii;
        public ScanChar dataScanChar;
        public DataStreamChar[] dataStreamChar;
        public ScanVariable dataVariable;
        public ScanProtocol dataProtocol;
        public String dataString;

        public static final byte SOURCE_ASCII      = 0;
        public static final byte SOURCE_INPUT      = 1;
        public static final byte SOURCE_LIST       = 2;
        public static final byte SOURCE_STRING     = 3;
        public static final byte SOURCE_VARIABLE   = 4;
        public static final byte SOURCE_PROTOCOL   = 5;

        public DataStreamChar()
        {
        }

        public DataStreamChar(char dataChar)
        {
            this.source = SOURCE_ASCII;
            // Only the low byte is kept.
            this.dataAscii = (char) (dataChar & 0x00ff);
        }

        public DataStreamChar(ScanChar dataScanChar)
        {
            this.source = SOURCE_INPUT;
            this.dataScanChar = dataScanChar;
        }

        public DataStreamChar(DataStreamChar[] dataStreamChar)
        {
            this.source = SOURCE_LIST;
            this.dataStreamChar = dataStreamChar;
        }

        public DataStreamChar(String dataString)
        {
            this.source = SOURCE_STRING;
            this.dataString = dataString;
        }

        public DataStreamChar(ScanVariable dataVariable)
        {
            // SOURCE:
            this.source = SOURCE_VARIABLE;
            this.dataVariable = dataVariable;
        }

        public DataStreamChar(ScanProtocol dataProtocol)
        {
            // SOURCE:
            this.source = SOURCE_PROTOCOL;
            this.dataProtocol = dataProtocol;
        }
    }

    private class HostData
    {
        private HexEditorPane component;
        /**
         * Text length taken at construction; reads stop there.
         */
        private int length;
        /**
         * Next position to read.
         */
        private int pos;

        public HostData()
        {
        }

        public HostData(HexEditorPane component)
        {
            this.component = component;
            this.length = component.getText().length();
            this.pos = 0;
        }

        public boolean hasData()
        {
            return this.length > 0 && this.pos < this.length;
        }

        /**
         * Reads the one character at pos from the pane. Past the end, or when the pane read fails,
         * it returns null, which readers turn into an invalid HostChar meaning end of data. The
         * character at length - 1 is flagged isLast.
         */
        public HostChar getChar()
        {
            char value;
            HostChar ch;
            try
            {
                if (this.pos >= this.length)
                {
                    return null;
                }
                value = this.component.getText(this.pos, 1).charAt(0);
                ch = new HostChar(value, this.pos, false);
                this.pos++;
                ch.isLast = this.pos == this.length;
                return ch;
            }
            catch (Exception ex_obj)
            {
                System.out.println("PAA_HOSTDATA.getChar: " + ex_obj.toString());
            }
            return null;
        }
    }

    /**
     * A character on its way through the scan, with its host position and end flags.
     */
    private class HostChar
    {
        public char value;
        /**
         * Set to -1 for characters that did not come straight from host data.
         */
        public int pos;
        public boolean isLast;
        public boolean isInvalid;

        public HostChar()
        {
        }

        public HostChar(char value, int pos, boolean isLast)
        {
            this.value = value;
            this.pos = pos;
            this.isLast = isLast;
            this.isInvalid = false;
        }

        public void setChar(HostChar ch)
        {
            if (ch != null)
            {
                this.value = ch.value;
                this.pos = ch.pos;
                this.isLast = ch.isLast;
                this.isInvalid = ch.isInvalid;
            }
            else
            {
                // A null source only sets isInvalid; the value and position keep their previous
                // contents.
                this.isInvalid = true;
            }
        }

        public void setChar(char value)
        {
            this.value = value;
            // Queued output characters get position -1 and are never flagged last, so start does
            // not stop on them.
            this.pos = -1;
            this.isInvalid = false;
            this.isLast = false;
        }
    }
}

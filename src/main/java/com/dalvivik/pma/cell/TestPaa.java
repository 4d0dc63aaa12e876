/*
 * Runs the text of the script editor's input area through an interpreter driven by the enabled
 * character sequence tables, and writes the translated result to the output area a line at a time,
 * ending with a status block. The constructor builds a CstBundle of TableState and EntryState
 * objects from the enabled tables, selects the current table and connects an Interpreter and an
 * InputReader to the editor panes. runTest pulls characters through readNext, which alternates
 * between feeding one input character to Interpreter.processChar and draining the interpreter's
 * cursors through readInto. The shared Control object decides which of the two happens next, and
 * CharBuffer.clear switches it back to feeding. The history buffer and the primary cursor share
 * one array, so draining the primary cursor re-emits the buffered input unchanged.
 */
package com.dalvivik.pma.cell;

import java.util.Vector;

import javax.swing.text.BadLocationException;

import com.dalvivik.pma.components.CodeEditorPane;
import com.dalvivik.pma.file.MessageBundle;

public class TestPaa
{
    Constants constants = new Constants();
    private CodeEditorPane inputArea;
    private CodeEditorPane outputArea;
    private CstManager cstManager;
    private ScriptEditorFrame scriptFrame;
    private MessageBundle messages = CstManager.resources;
    private CstBundle bundle;
    private Interpreter interpreter;
    private InputReader reader;
    private CharHolder charHolder;
    /**
     * Checked by runTest and readNext after every read; once set, the run ends and reportStatus
     * prints the user-stop banner instead of the warnings.
     */
    private boolean stopped = false;

    /**
     * Appends a CR LF pair to the given text and inserts the result into the input area through
     * the pane's insertText.
     */
    public void sendLine(String out)
    {
        StringBuffer buff = new StringBuffer("");
        buff.append(out + "\r\n");
        inputArea.insertText(buff.toString());
    }

    /**
     * Order matters: the bundle must exist and have a table selected before the Interpreter is
     * built, because the Interpreter sizes its buffers from the bundle's maxima and starts on
     * bundle.selected. Any exception is only printed, which leaves the later fields null.
     */
    public TestPaa(CstManager cstManager, ScriptEditorFrame scriptFrame)
    {
        try
        {
            this.cstManager = cstManager;
            this.scriptFrame = scriptFrame;
            inputArea = scriptFrame.getInputArea();
            outputArea = scriptFrame.getOutputArea();
            // Building the bundle loads every entry of every enabled table, and that loading is
            // what records the maximum lengths the Interpreter reads next.
            bundle = new CstBundle(this.cstManager.getEnabledCsts());
            bundle.selectTable(cstManager.getSelectedCstIndex());
            interpreter = new Interpreter(bundle);
            reader = new InputReader(inputArea);
            charHolder = new CharHolder();
        }
        catch (Exception e)
        {
            System.out.println("TestPaa.TestPaa: " + e.toString());
        }
    }

    /**
     * Clears the output, resets the carets, then loops until a stop or the end of input. Each
     * translated character goes into a line buffer that is written to the output whenever a
     * newline comes out. Any characters left after the loop mean the translated text did not end
     * with a newline, and reportStatus reports it.
     */
    public void runTest()
    {
        char prevChar = 0x2D;
        String fromEditorBuffer = "";
        char outChar;

        inputArea.setCaretPosition(0);
        outputArea.setText("");
        outputArea.setCaretPosition(0);
        try
        {
            while (true)
            {
                outChar = readNext();
                // The check comes before the append because the character returned at end of input
                // is the reader's zero placeholder, or an unprocessed character when stopped.
                if (stopped || reader.eof)
                {
                    break;
                }

                fromEditorBuffer = fromEditorBuffer + outChar;

                if (outChar == '\n')
                {
                    outputArea.insertText(fromEditorBuffer);
                    // Keeps the output area scrolled to its end while lines are added.
                    outputArea.setCaretPosition(outputArea.getText().length());
                    fromEditorBuffer = "";
                }
            }
            reportStatus(fromEditorBuffer);
        }
        catch (Exception e)
        {
            // A failure here is only printed; reportStatus is skipped in that case.
            System.out.println("TestPaa.startTest: " + e.toString());
        }
    }

    // Mode 1 reads from the editor (or replays history), mode 2 drains the interpreter's output buffers.
    private char readNext()
    {
        char ret = 0;
        do
        {
            // Loops until a character is ready for runTest. In feed mode each character goes to
            // processChar, which may switch control.mode to 2. In drain mode a false from readInto
            // means the source ran dry; readInto has then cleared the history, which resets
            // control.mode to 1, so the loop goes back to reading.
            if (interpreter.control.mode == 1)
            {
                // Characters queued by CharBuffer.replay come before new editor text, so input the
                // interpreter pushed back is matched again before the reader advances.
                if (interpreter.history.isReplaying())
                {
                    charHolder.set(interpreter.history.readNext());
                }
                else
                {
                    charHolder.set(reader.read());
                }
                // On end of input or a stop the character is returned without processing; runTest
                // drops it because it checks the same conditions.
                if (stopped || reader.eof)
                {
                    ret = charHolder.get();
                    break;
                }

                interpreter.processChar(charHolder.get());
            }
            else
            {
                if (interpreter.control.mode == 2)
                {
                    if (interpreter.readInto(charHolder))
                    {
                        ret = charHolder.get();
                        break;
                    }
                    continue;
                }
            }
        }
        while (true);
        return (ret);
    }

    /**
     * Each test that still holds when input runs out appends one resource message to the warning
     * header. The block is printed only if at least one test matched; otherwise both carets return
     * to the start. A user stop prints only the stop banner and skips the tests.
     */
    private void reportStatus(String fromEditorBuffer)
    {
        String outString = "\n******************  " + messages.getMessage("warning") + "  ******************\n";
        boolean errorToDisplay = false;

        if (stopped == true)
        {
            outputArea.insertText("\n******************  " + messages.getMessage("userStop") + "  *******************\n");
            outputArea.setCaretPosition(outputArea.getText().length());
        }
        else
        {
            // Modes 2 and 4 are set by emitPrefixed and emitPrefixedFlush and reset by the
            // matching closing actions, and a positive skip means emitGoto still expects
            // characters to drop.
            if (interpreter.mode == 2
                    || interpreter.mode == 4
                    || interpreter.skip > 0)
            {
                outString += messages.getMessage("paaFlushMode");
                errorToDisplay = true;
            }
            // Modes 8 and 16 are set by emitHolding and emitHoldingAlt, and a positive repeatCount
            // means emitRepeat still expects characters to pass through.
            if (interpreter.mode == 8 || interpreter.mode == 16 || interpreter.repeatCount > 0)
            {
                outString += messages.getMessage("paaTransMode");
                errorToDisplay = true;
            }
            // sawInput is set by every processChar call and cleared only in dispatchMatch, when a
            // match resolves or a single unmatched character is passed on.
            if (interpreter.sawInput)
            {
                outString += messages.getMessage("paaDataInBuffer");
                errorToDisplay = true;
            }
            // A non-empty remainder from runTest means the last output line had no newline.
            if (fromEditorBuffer.compareTo("") != 0)
            {
                outString += messages.getMessage("missingTerminator");
                errorToDisplay = true;
            }
            if (errorToDisplay == true)
            {
                outputArea.insertText(outString);
                outputArea.setCaretPosition(outputArea.getText().length());
            }
            else
            {
                inputArea.setCaretPosition(0);
                outputArea.setCaretPosition(0);
            }
        }
    }

    public void stop()
    {
        stopped = true;
    }

    /**
     * One pair built by buildRemap: ch is the low byte of a marked pattern char, and replacement
     * is the input character that matched at that position.
     */
    class CharPair
    {
        char ch;
        int replacement;
    }

    /**
     * Holds the matching state for one run. history collects input characters since the last
     * resolution, matchAt narrows the table's entries as each character arrives, and dispatchMatch
     * waits for more input, passes characters through, or runs the chosen entry's action, which
     * fills the secondary buffer and sets control so that readInto drains it. mode limits which
     * entries take part (see setMode), while skip, repeatCount, pendingBytes and escaping make
     * processChar bypass matching for a count of characters or until a line terminator.
     */
    class Interpreter
    {
        private CstBundle bundle;
        private SequenceBuffer buffer;
        private CharBuffer history;
        private CharCursor primaryCursor;
        private CharCursor secondaryCursor;
        private Control control;
        private TableState table;
        private EntryState entries[];
        private int entryCount;
        private int mode;
        private int activeCount;
        /**
         * When true, the next resetMatches restores activeCount from the table and clears flag 8
         * on all entries. It is set on a table change and by runAction once every flagged entry of
         * an auto-reset table has fired.
         */
        private boolean resetPending = true;
        private boolean autoReset = false;
        private int skip = 0;
        private boolean waiting = false;
        private int repeatCount = 0;
        private boolean holding = false;
        private int pendingBytes = 0;
        private boolean escaping = false;
        /**
         * When true, the next resetMatches starts matching afresh by clearing flag 1 on all
         * entries, matched and the fallbacks. It is set after every resolved match and whenever
         * matchAt is called for index 0.
         */
        private boolean needsReset;
        /**
         * Result of the last matchAt: 0 when no entry matched and none completed earlier, 1 when
         * some entry can still grow, 2 for a single entry completing, 4 for no match now but an
         * earlier completion, and 8 for several entries all completing.
         */
        private int matchState;
        /**
         * Both arrays are indexed by entry phase, 0 to 3. matches holds completions on the latest
         * character only, while fallbacks keeps completions since the last restart, so a shorter
         * pattern can still run after a longer one fails.
         */
        private EntryState matches[];
        private EntryState fallbacks[];
        private EntryState current;
        /**
         * fullMatches and partialMatches count per call to matchAt; matched becomes 1 once any
         * entry completes since the last restart.
         */
        private int fullMatches;
        private int matched;
        private int partialMatches;
        private boolean sawInput;

        private void setWaiting()
        {
            waiting = true;
        }

        private void clearWaiting()
        {
            waiting = false;
        }

        private boolean isWaiting()
        {
            return waiting;
        }

        private void setHolding()
        {
            holding = true;
        }

        private void clearHolding()
        {
            holding = false;
        }

        private boolean isHolding()
        {
            return holding;
        }

        private void setEscaping()
        {
            escaping = true;
        }

        private void clearEscaping()
        {
            escaping = false;
        }

        private boolean isEscaping()
        {
            return escaping;
        }

        /**
         * The history and the primary cursor get the same primary array, so a range set on the
         * primary cursor replays exactly what history holds. The four match slots cover phases 0
         * to 3, and Control starts in state 0, mode 1, which means feeding.
         */
        public Interpreter(CstBundle bundle)
        {
            this.bundle = bundle;
            int maxEntries = bundle.getMaxEntries();
            int maxLength = bundle.getMaxLength();
            buffer = new SequenceBuffer(maxEntries, maxLength);
            history = new CharBuffer(buffer.getPrimary(), buffer.getPrimarySize());
            primaryCursor = new CharCursor((short) 1, buffer.getPrimary(), buffer.getPrimarySize());
            secondaryCursor = new CharCursor((short) 2, buffer.getSecondary(), buffer.getSecondarySize());
            control = new Control(0, 1);
            matches = new EntryState[4];
            fallbacks = new EntryState[4];
            setTable(bundle.selected);
        }

        /**
         * Used by resolveCondition to switch tables during a run; setTable raises both reset
         * requests so that the new table's entries start clean.
         */
        private void selectTable(int index)
        {
            bundle.selectTable(index);
            setTable(bundle.selected);
        }

        /**
         * A disabled table starts in mode 32, in which only entries whose nextMode is 32 (kind 7
         * entries) can match until one of them enables the table.
         */
        private void setTable(TableState table)
        {
            this.table = table;
            entries = table.entries;
            entryCount = table.rowCount;
            activeCount = table.activeCount;
            resetPending = true;
            autoReset = table.autoReset;
            needsReset = true;
            if (this.table.isEnabled())
                setMode(1);
            else
                setMode(32);
        }

        /**
         * Flag 4 marks entries outside the current mode, and matchAt skips any entry with a flag
         * set, so only entries whose nextMode equals the new mode can match. For example, after
         * setMode(2) only kind 3 entries with a mid mark and no head or tail mark (action 5,
         * nextMode 2) stay eligible. The value 63 instead clears flags 1, 2, 4 and 8 on every
         * entry.
         */
        private void setMode(int mode)
        {
            this.mode = mode;
            switch (this.mode)
            {
                case 63:
                    for (int i = 0; i < entryCount; i++)
                        entries[i].clearFlags(15);
                    break;

                default:
                    for (int i = 0; i < entryCount; i++)
                        if (entries[i].nextMode == this.mode)
                            entries[i].clearFlags(4);
                        else
                            entries[i].addFlags(4);
                    break;
            }
        }

        /**
         * The checks run in priority order. Pending escape bytes come first. Next come characters
         * to skip, which are dropped without entering history. Then come repeated and escaped
         * characters, which are appended and passed straight back through readInto state 1. Only
         * otherwise does a normal match step run.
         */
        private void processChar(char ch)
        {
            sawInput = true;
            if (pendingBytes > 0)
                processEscape(ch);
            else
            {
                if (skip > 0)
                {
                    skip--;
                    // Asks readNext for the next character without producing output.
                    control.mode = 1;
                }
                else
                {
                    history.append(ch);
                    if (repeatCount > 0)
                    {
                        repeatCount--;
                        // State 1 makes readInto emit the first history character and clear the
                        // history; during a repeat or escape run that is the character just
                        // appended.
                        control.set(1, 2);
                    }
                    else if (isEscaping())
                    {
                        // Only the low byte is tested, and the terminator itself is still passed
                        // through before escaping ends.
                        if (isLineTerminator((char) (ch & 0xff)))
                            clearEscaping();
                        control.set(1, 2);
                    }
                    else
                    {
                        dispatchMatch();
                    }
                }
            }
        }

        /**
         * Collects the count bytes that checkWrap found missing from the history; the last one
         * triggers decodeLength, and earlier ones only request more input.
         */
        void processEscape(char ch)
        {
            history.append(ch);
            pendingBytes--;
            if (pendingBytes == 0)
                decodeLength();
            else
                control.mode = 1;
        }

        /**
         * Serves drain mode according to control.state: 1 emits the first history character once,
         * 2 streams the range set on the primary cursor, which is the buffered input unchanged,
         * and 3 streams the output built in the secondary buffer. Whenever nothing is left it
         * clears the history, and clear resets control to state 0, mode 1, which sends readNext
         * back to feeding.
         */
        private boolean readInto(CharHolder holder)
        {
            switch (control.state)
            {
                case 1:
                    holder.set(primaryCursor.charAt(0));
                    history.clear();
                    return true;

                case 2:
                    if (primaryCursor.hasMore())
                    {
                        holder.set(primaryCursor.next());
                        return true;
                    }
                    else
                    {
                        history.clear();
                        return false;
                    }

                case 3:
                    if (secondaryCursor.hasMore())
                    {
                        holder.set(secondaryCursor.next());
                        return true;
                    }
                    else
                    {
                        secondaryCursor.setData(null, 0, 0);
                        history.clear();
                        return false;
                    }

                default:
                    history.clear();
                    return false;
            }
        }

        /**
         * Matches the newest history character, whose index is size - 1, and acts on the resulting
         * matchState.
         */
        private void dispatchMatch()
        {
            matchAt(history.lastIndex(), history.size());
            switch (matchState)
            {
                // No entry can continue and none completed, so the first character is released and
                // the rest are replayed to be matched from their own start. For example, history
                // 'ab' with no pattern starting 'ab' outputs 'a' and feeds 'b' again. While
                // waiting after a prefix entry, the released character is dropped instead of
                // output.
                case 0:
                    needsReset = true;
                    if (history.size() > 1)
                        history.replay(1, history.size());
                    else
                        sawInput = false;
                    if (isWaiting())
                        history.clear();
                    else
                        control.set(1, 2);
                    break;

                // Some entry still matches partially without having completed, so more input is
                // needed.
                case 1:
                    control.mode = 1;
                    break;

                // Exactly one entry matched this character and it completed; the highest filled
                // phase slot supplies the action.
                case 2:
                    needsReset = true;
                    sawInput = false;
                    if (matches[3] != null)
                        current = matches[3];
                    else if (matches[2] != null)
                        current = matches[2];
                    else if (matches[1] != null)
                        current = matches[1];
                    else if (matches[0] != null)
                        current = matches[0];
                    runAction();
                    break;

                // Nothing matches the new character, but an entry completed at an earlier
                // position. That fallback runs and the characters after its pattern are replayed.
                // For example, with entries 'ab' and 'abcd', input 'abx' waits at 'b', then at 'x'
                // runs 'ab' and feeds 'x' again.
                case 4:
                    needsReset = true;
                    sawInput = false;
                    if (fallbacks[3] != null)
                        current = fallbacks[3];
                    else if (fallbacks[2] != null)
                        current = fallbacks[2];
                    else if (fallbacks[1] != null)
                        current = fallbacks[1];
                    else if (fallbacks[0] != null)
                        current = fallbacks[0];
                    history.replay(current.length, history.size());
                    runAction();
                    break;

                // Several entries completed on this character. A phase 0 entry among them (kind 8)
                // first disables the table and switches to mode 32; the action then comes from the
                // highest of phases 3 to 1.
                case 8:
                    if (matches[0] != null)
                    {
                        table.setEnabled(false);
                        setMode(32);
                    }
                    if (matches[3] != null)
                        current = matches[3];
                    else if (matches[2] != null)
                        current = matches[2];
                    else if (matches[1] != null)
                        current = matches[1];
                    needsReset = true;
                    sawInput = false;
                    runAction();
                    break;

                default:
                    break;
            }
        }

        /**
         * The per-character slots are always emptied, but the restart and re-arm clean-ups run
         * only when their flags ask for them. Within one attempt, entries that failed earlier
         * therefore stay excluded by flag 1.
         */
        private void resetMatches()
        {
            fullMatches = 0;
            partialMatches = 0;
            matches[3] = matches[2] = matches[1] = matches[0] = null;
            if (needsReset)
            {
                needsReset = false;
                matched = 0;
                fallbacks[3] = fallbacks[2] = fallbacks[1] = fallbacks[0] = null;
                for (int i = 0; i < entryCount; i++)
                    entries[i].clearFlags(1);
            }
            if (resetPending)
            {
                resetPending = false;
                activeCount = table.activeCount;
                for (int i = 0; i < entryCount; i++)
                    entries[i].clearFlags(8);
            }
        }

        /**
         * Compares the character at index with the same position of every eligible entry. Rows run
         * from last to first, so for each phase the lowest-numbered completing row is the one left
         * in matches and fallbacks. An entry too short for this position, or failing the compare,
         * gets flag 1 and drops out until the next restart. For example, two partial and one full
         * give state 1, one partial and one full give 2, and zero partial with matched set give 4.
         */
        private void matchAt(int index, int size)
        {
            if (index == 0)
                needsReset = true;
            resetMatches();
            for (int i = 0; i < entryCount; i++)
            {
                int rowIndex = (entryCount - 1) - i;
                if (!entries[rowIndex].hasFlags())
                {
                    if (index >= entries[rowIndex].length)
                    {
                        entries[rowIndex].addFlags(1);
                    }
                    else
                    {
                        // Both sides are compared on their low byte; the high bits of the pattern
                        // char carry the compare mode and the position marks.
                        char entryChar = (char) (entries[rowIndex].chars[index] & 0xff);
                        char inputChar = (char) (history.charAt(index) & 0xff);
                        boolean matchResult = false;
                        // The top two bits of a pattern char select how it is compared.
                        switch ((char) (entries[rowIndex].chars[index] & 0xc000))
                        {
                            // 0 compares exactly, 0x4000 accepts any byte, 0x8000 accepts any byte
                            // except the given one, and 0xc000 compares ignoring case.
                            case '\0':
                                matchResult = entryChar == inputChar;
                                break;

                            case '\u4000':
                                matchResult = true;
                                break;

                            case '\u8000':
                                matchResult = entryChar != inputChar;
                                break;

                            case '\uc000':
                                matchResult = Character.toLowerCase(entryChar) == Character.toLowerCase(inputChar);
                                break;
                        }
                        if (!matchResult)
                        {
                            entries[rowIndex].addFlags(1);
                        }
                        else
                        {
                            partialMatches++;
                            // Reaching the entry's last position completes it, and the entry is
                            // stored under its phase in both matches and fallbacks.
                            if (index == entries[rowIndex].length - 1)
                            {
                                fullMatches++;
                                matched = 1;
                                matches[entries[rowIndex].phase] = fallbacks[entries[rowIndex].phase] = entries[rowIndex];
                            }
                        }
                    }
                }
            }

            if (partialMatches == 0)
            {
                if (matched > 0)
                    matchState = 4;
                else
                    matchState = 0;
            }
            else if (partialMatches > fullMatches)
                matchState = 1;
            else if (fullMatches > 1)
                matchState = 8;
            else
                matchState = 2;
        }

        /**
         * Flagged entries get flag 8 after firing, which excludes them until a resetPending pass.
         * On an auto-reset table activeCount counts down the flagged entries that have not fired,
         * and at zero all of them are re-armed. For example, with two flagged rows each fires
         * once, and after the second one fires both become eligible again. The action number set
         * in EntryState.match then selects the output routine.
         */
        private void runAction()
        {
            if (current.isFlagged())
                if (autoReset)
                {
                    current.addFlags(8);
                    activeCount--;
                    if (activeCount == 0)
                        resetPending = true;
                }
                else
                {
                    current.addFlags(8);
                }
            switch (current.action)
            {
                case 1:
                    emitRemapped();
                    break;

                case 2:
                    discardInput();
                    break;

                case 3:
                    emitAll();
                    break;

                case 4:
                    emitPrefixed();
                    break;

                case 5:
                    emitSuffixed();
                    break;

                case 6:
                    emitPrefixedFlush();
                    break;

                case 7:
                    emitSuffixedFlush();
                    break;

                case 8:
                    emitGoto();
                    break;

                case 9:
                    emitHolding();
                    break;

                case 10:
                    emitClearHolding();
                    break;

                case 11:
                    emitHoldingAlt();
                    break;

                case 12:
                    emitClearHoldingAlt();
                    break;

                case 13:
                    emitRepeat();
                    break;

                case 14:
                case 15:
                case 16:
                    checkWrap();
                    break;

                case 17:
                    escapeTerminator();
                    break;

                case 18:
                    resolveCondition();
                    break;

                case 19:
                    setFlagAndRestart();
                    break;

                case 20:
                    clearFlagAndWait();
                    break;

                case 21:
                    resetAndWait();
                    break;

                default:
                    break;
            }
        }

        /**
         * Enables the entry's table (kind 7 entries disable it when loaded) and returns to mode 1.
         * It then feeds the whole history again so the active entries match it; clear only empties
         * the history, and the pending copy stays queued.
         */
        private void setFlagAndRestart()
        {
            current.getTable().setEnabled(true);
            setMode(1);
            history.replay(0, history.size());
            history.clear();
        }

        /**
         * Disables the table and moves to mode 32, then passes the matched input through unchanged
         * by draining the primary cursor over the whole history.
         */
        private void clearFlagAndWait()
        {
            current.getTable().setEnabled(false);
            setMode(32);
            primaryCursor.setRange(0, history.size());
            control.set(2, 2);
        }

        /**
         * Asks for the fired flagged entries to be re-armed on the next match step and passes the
         * matched input through unchanged.
         */
        private void resetAndWait()
        {
            resetPending = true;
            primaryCursor.setRange(0, history.size());
            control.set(2, 2);
        }

        /**
         * A kind 5 entry is valid only if its data named an existing table. In that case matching
         * moves to that table and the matched input is fed to it again; otherwise the input passes
         * through unchanged.
         */
        private void resolveCondition()
        {
            if (current.isValid())
            {
                selectTable(current.scratch.indexHolder.value);
                history.replay(0, history.size());
                history.clear();
            }
            else
            {
                primaryCursor.setRange(0, history.size());
                control.set(2, 2);
            }
        }

        /**
         * Output is the entry's data; when the pattern has 0x0200-marked positions, buildRemap
         * first rewrites the data into the secondary buffer.
         */
        private void emitRemapped()
        {
            if (current.scratch.countHolder.value > 0)
            {
                buildRemap();
                secondaryCursor.setData(buffer.getSecondary(), 0, current.dataLength);
            }
            else
            {
                secondaryCursor.setData(current.data, 0, current.dataLength);
            }
            control.set(3, 2);
        }

        /**
         * Each marked position yields a pair of its pattern byte and the input character seen
         * there. Every data character whose low byte equals a pair's byte is then replaced by that
         * input character, with the first pair winning. For example, pattern '#X' with X marked
         * and set to accept any byte, data '<X>' and input '#7' give the pair X to 7 and the
         * output '<7>'.
         */
        private void buildRemap()
        {
            CharPair map[] = current.getBundle().getPairs();
            char masks[] = current.chars;
            char data[] = current.data;
            char out[] = buffer.getSecondary();
            int dst = 0;
            for (int src = 0; src < current.length; src++)
                if (current.hasBit(src, '\u0200'))
                {
                    map[dst].ch = (char) (masks[src] & 0xff);
                    map[dst].replacement = history.charAt(src);
                    dst++;
                }

            for (int j = 0; j < current.dataLength; j++)
                out[j] = data[j];

            for (int j = 0; j < current.dataLength; j++)
            {
                for (int k = 0; k < current.scratch.countHolder.value; k++)
                    if ((out[j] & 0xff) == map[k].ch)
                    {
                        out[j] = (char) (map[k].replacement & 0xff);
                        break;
                    }
            }
        }

        /**
         * Drops the matched input with no output; clear also returns control to feeding.
         */
        private void discardInput()
        {
            history.clear();
        }

        /**
         * Copies the matched input, inserting the data before each 0x0200-marked character and
         * after each 0x0400-marked one. For example, pattern 'abc' with b marked 0x0200 and data
         * '-' gives 'a-bc'. Entry loading sized the secondary buffer for one data copy per mark
         * plus the pattern length.
         */
        private void emitAll()
        {
            int dst = 0;
            char out[] = buffer.getSecondary();
            char data[] = current.data;
            for (int src = 0; src < current.length; src++)
            {
                if (current.hasBit(src, '\u0200'))
                {
                    for (int j = 0; j < current.dataLength; j++)
                        out[dst++] = data[j];

                    out[dst++] = history.charAt(src);
                }
                else if (current.hasBit(src, '\u0400'))
                {
                    out[dst++] = history.charAt(src);
                    for (int j = 0; j < current.dataLength; j++)
                        out[dst++] = data[j];
                }
                else
                {
                    out[dst++] = history.charAt(src);
                }
            }

            secondaryCursor.setData(out, 0, dst);
            control.set(3, 2);
        }

        /**
         * Outputs the input before the head mark and then the data, and enters mode 2, in which
         * only the suffix entries (action 5) can match. setWaiting makes unmatched characters in
         * between be dropped instead of output.
         */
        private void emitPrefixed()
        {
            char out[] = buffer.getSecondary();
            int dst = 0;
            if (current.scratch.marks.headIndex > 0)
            {
                for (int j = 0; j < current.scratch.marks.headIndex; j++)
                    out[dst++] = history.charAt(j);
            }
            if (current.dataLength > 0)
            {
                for (int j = 0; j < current.dataLength; j++)
                    out[dst++] = current.data[j];
            }
            setWaiting();
            setMode(2);
            // With nothing built, the history is cleared directly, because there is nothing for
            // readInto to drain.
            if (dst > 0)
            {
                secondaryCursor.setData(out, 0, dst);
                control.set(3, 2);
            }
            else
            {
                history.clear();
            }
        }

        /**
         * Closes a prefix and suffix pair: outputs the data, then the input after the mid mark,
         * stops waiting and returns to mode 1. The mid-marked character and those before it are
         * not output.
         */
        private void emitSuffixed()
        {
            char out[] = buffer.getSecondary();
            int dst = 0;
            if (current.dataLength > 0)
            {
                for (int j = 0; j < current.dataLength; j++)
                    out[dst++] = current.data[j];
            }
            if ((current.length - current.scratch.marks.midIndex) - 1 > 0)
            {
                for (int j = current.scratch.marks.midIndex + 1; j < current.length; j++)
                    out[dst++] = history.charAt(j);
            }
            clearWaiting();
            setMode(1);
            if (dst > 0)
            {
                secondaryCursor.setData(out, 0, dst);
                control.set(3, 2);
            }
            else
            {
                history.clear();
            }
        }

        /**
         * Works like emitPrefixed, but swap then replaces the entry's pattern with its tail part
         * as action 7 with nextMode 4, so in mode 4 that same entry closes the sequence.
         */
        private void emitPrefixedFlush()
        {
            char out[] = buffer.getSecondary();
            int dst = 0;
            if (current.scratch.marks.headIndex > 0)
            {
                for (int j = 0; j < current.scratch.marks.headIndex; j++)
                    out[dst++] = history.charAt(j);
            }
            if (current.dataLength > 0)
            {
                for (int j = 0; j < current.dataLength; j++)
                    out[dst++] = current.data[j];
            }
            current.swap();
            setWaiting();
            setMode(4);
            if (dst > 0)
            {
                secondaryCursor.setData(out, 0, dst);
                control.set(3, 2);
            }
            else
            {
                history.clear();
            }
        }

        /**
         * Outputs only the input after the mid mark, counted within the tail pattern, then swaps
         * the entry back to its head pattern as action 6 and returns to mode 1.
         */
        private void emitSuffixedFlush()
        {
            char out[] = buffer.getSecondary();
            int dst = 0;
            if ((current.length - current.scratch.marks.midIndex) - 1 > 0)
            {
                for (int j = current.scratch.marks.midIndex + 1; j < current.length; j++)
                    out[dst++] = history.charAt(j);
            }
            current.swap();
            clearWaiting();
            setMode(1);
            if (dst > 0)
            {
                secondaryCursor.setData(out, 0, dst);
                control.set(3, 2);
            }
            else
            {
                history.clear();
            }
        }

        /**
         * skip is the count read from the entry's first six data characters. Output is the input
         * before the start mark, then the data, then the input from the start mark with the first
         * skip characters left out; any skip left over makes processChar drop that many following
         * characters. For example, start 1, pattern length 3 and skip 5 output history[0] and the
         * data, drop history[1] and [2], and drop the next 3 inputs.
         */
        private void emitGoto()
        {
            char out[] = buffer.getSecondary();
            int dst = 0;
            skip = current.scratch.marks.skipCount;
            if (current.scratch.marks.startIndex > 0)
            {
                for (int j = 0; j < current.scratch.marks.startIndex; j++)
                    out[dst++] = history.charAt(j);
            }
            if (current.dataLength > 0)
            {
                for (int j = 0; j < current.dataLength; j++)
                    out[dst++] = current.data[j];
            }
            for (int j = current.scratch.marks.startIndex; j < current.length; j++)
            {
                if (skip > 0)
                    skip--;
                else
                    out[dst++] = history.charAt(j);
            }

            if (dst > 0)
            {
                secondaryCursor.setData(out, 0, dst);
                control.set(3, 2);
            }
            else
            {
                history.clear();
            }
        }

        /**
         * Outputs the input up to and including the head mark, then the data, then the rest of the
         * matched input, and enters mode 8, in which only the closing entry (action 10) can match.
         */
        private void emitHolding()
        {
            char out[] = buffer.getSecondary();
            int dst = 0;
            for (int j = 0; j <= current.scratch.altMarks.headIndex; j++)
                out[dst++] = history.charAt(j);

            if (current.dataLength > 0)
            {
                for (int j = 0; j < current.dataLength; j++)
                    out[dst++] = current.data[j];
            }
            for (int j = current.scratch.altMarks.headIndex + 1; j < current.length; j++)
                out[dst++] = history.charAt(j);

            setHolding();
            setMode(8);
            if (dst > 0)
            {
                secondaryCursor.setData(out, 0, dst);
                control.set(3, 2);
            }
            else
            {
                history.clear();
            }
        }

        /**
         * Inserts the data just before the mid-marked character, ends holding and returns to mode
         * 1.
         */
        private void emitClearHolding()
        {
            char out[] = buffer.getSecondary();
            int dst = 0;
            for (int j = 0; j < current.scratch.altMarks.midIndex; j++)
                out[dst++] = history.charAt(j);

            if (current.dataLength > 0)
            {
                for (int j = 0; j < current.dataLength; j++)
                    out[dst++] = current.data[j];
            }
            for (int j = current.scratch.altMarks.midIndex; j < current.length; j++)
                out[dst++] = history.charAt(j);

            clearHolding();
            setMode(1);
            if (dst > 0)
            {
                secondaryCursor.setData(out, 0, dst);
                control.set(3, 2);
            }
            else
            {
                history.clear();
            }
        }

        /**
         * Produces the same output as emitHolding, but swaps the entry to its tail pattern as
         * action 12 with nextMode 16 and enters mode 16, so that same entry closes the sequence.
         */
        private void emitHoldingAlt()
        {
            char out[] = buffer.getSecondary();
            int dst = 0;
            for (int j = 0; j <= current.scratch.altMarks.headIndex; j++)
                out[dst++] = history.charAt(j);

            if (current.dataLength > 0)
            {
                for (int j = 0; j < current.dataLength; j++)
                    out[dst++] = current.data[j];
            }
            for (int j = current.scratch.altMarks.headIndex + 1; j < current.length; j++)
                out[dst++] = history.charAt(j);

            current.swap();
            setHolding();
            setMode(16);
            if (dst > 0)
            {
                secondaryCursor.setData(out, 0, dst);
                control.set(3, 2);
            }
            else
            {
                history.clear();
            }
        }

        /**
         * Outputs the matched tail input unchanged, then swaps back to the head pattern as action
         * 11 and returns to mode 1.
         */
        private void emitClearHoldingAlt()
        {
            char out[] = buffer.getSecondary();
            int dst = 0;
            for (int j = 0; j < current.length; j++)
                out[dst++] = history.charAt(j);

            current.swap();
            clearHolding();
            setMode(1);
            if (dst > 0)
            {
                secondaryCursor.setData(out, 0, dst);
                control.set(3, 2);
            }
            else
            {
                history.clear();
            }
        }

        /**
         * Outputs the input before the start mark, then the data, then every history character
         * from the start mark, counting those characters against repeatCount. Whatever count
         * remains makes processChar pass that many following characters through without matching.
         * This loop runs to history.size(), which includes any count bytes added by processEscape.
         */
        private void emitRepeat()
        {
            char out[] = buffer.getSecondary();
            int dst = 0;
            repeatCount = current.scratch.altMarks.skipCount;
            for (int j = 0; j < current.scratch.altMarks.startIndex; j++)
                out[dst++] = history.charAt(j);

            if (current.dataLength > 0)
            {
                for (int j = 0; j < current.dataLength; j++)
                    out[dst++] = current.data[j];
            }
            for (int j = current.scratch.altMarks.startIndex; j < history.size(); j++)
            {
                if (repeatCount > 0)
                    repeatCount--;
                out[dst++] = history.charAt(j);
            }

            if (dst > 0)
            {
                secondaryCursor.setData(out, 0, dst);
                control.set(3, 2);
            }
            else
            {
                history.clear();
            }
        }

        /**
         * The selector must be followed by two count bytes: two more are needed if it is the last
         * history character, and one more if it is second to last. pendingBytes makes processChar
         * route them to processEscape; otherwise the count is decoded at once.
         */
        private void checkWrap()
        {
            if (current.scratch.selector.index == history.size() - 1)
                pendingBytes = 2;
            else if (current.scratch.selector.index == history.size() - 2)
                pendingBytes = 1;
            else
                pendingBytes = 0;
            if (pendingBytes == 0)
                decodeLength();
            else
                control.mode = 1;
        }

        // The two bytes after the selector hold a little-endian count, scaled by the selector kind.
        private void decodeLength()
        {
            int length = history.charAt(current.scratch.selector.index + 1) & 0xff;
            length += (history.charAt(current.scratch.selector.index + 2) & 0xff) * 256;
            length *= current.scratch.selector.kind;
            // The extra 3 covers the selector and its two count bytes, which emitRepeat outputs
            // and counts first when the selector is the third-last history character. For example,
            // bytes 0x05 and 0x01 with kind 2 give (5 + 256) * 2 = 522, so 525 is stored and 522
            // following characters pass through.
            current.scratch.altMarks.skipCount = length + 3;
            current.scratch.altMarks.startIndex = current.scratch.selector.index;
            emitRepeat();
        }

        /**
         * Passes the matched input through and sets escaping, so processChar passes every
         * following character through unmatched until a line terminator.
         */
        private void escapeTerminator()
        {
            setEscaping();
            primaryCursor.setRange(0, history.size());
            control.set(2, 2);
        }

        /**
         * Bit 7 is ignored, so 0x8A also counts as a newline.
         */
        private boolean isLineTerminator(char ch)
        {
            ch = (char) (ch & 0x7f);
            return ch == '\n' || ch == '\f' || ch == '\r';
        }

        /**
         * Reads a range of a char array. setRange fixes pos and limit, next returns characters
         * until the limit, and hasMore reports whether any remain. charAt reads by absolute index
         * regardless of the range.
         */
        class CharCursor
        {
            private short id;
            private char chars[];
            private int length;
            private int pos = 0;
            private int limit = 0;
            private boolean available = false;

            public CharCursor(short id, char chars[], int length)
            {
                this.id = id;
                this.chars = chars;
                this.length = length;
            }

            void setRange(int pos, int limit)
            {
                this.pos = pos;
                this.limit = limit;
                available = pos < limit;
            }

            void setData(char chars[], int pos, int limit)
            {
                this.chars = chars;
                setRange(pos, limit);
            }

            char next()
            {
                char ch = chars[pos++];
                // Once the range is used up the cursor resets itself, so hasMore stays false until
                // setRange or setData is called again.
                if (pos >= limit)
                {
                    limit = 0;
                    pos = 0;
                    available = false;
                }
                return ch;
            }

            char charAt(int i)
            {
                return chars[i];
            }

            boolean hasMore()
            {
                return available;
            }
        }

        /**
         * Keeps the characters being matched in the shared primary array, plus a pending copy used
         * to feed characters back into the interpreter. writeIndex is -1 when empty, so lastIndex
         * is always size - 1.
         */
        class CharBuffer
        {
            private char data[];
            private char pending[];
            private int capacity;
            private int writeIndex = -1;
            private int count = 0;
            private int pendingLimit;
            private int pendingIndex = 0;
            private int pendingCount = 0;
            private boolean replaying = false;

            public CharBuffer(char data[], int capacity)
            {
                this.data = data;
                pending = new char[capacity + 4];
                this.capacity = capacity;
                pendingLimit = capacity + 4;
            }

            int lastIndex()
            {
                return writeIndex;
            }

            int size()
            {
                return count;
            }

            char charAt(int i)
            {
                return (char) (data[i] & 0xff);
            }

            /**
             * Delivers the next replayed character. When the last one is taken the queue empties
             * and replaying ends, so TestPaa.readNext goes back to the editor.
             */
            char readNext()
            {
                char ch = pending[pendingIndex++];
                if (pendingIndex >= pendingCount)
                {
                    pendingCount = 0;
                    pendingIndex = 0;
                    replaying = false;
                }
                return ch;
            }

            void append(char ch)
            {
                data[++writeIndex] = ch;
                count++;
            }

            /**
             * When not already replaying, copies history positions start to end - 1 into pending
             * and reads them from the front. During a replay the pending copy still holds the
             * characters, so the read position moves back by end - start to deliver that many
             * recently read characters again. Replaying stays on only while unread pending
             * characters remain.
             */
            void replay(int start, int end)
            {
                if (!replaying)
                {
                    pendingIndex = 0;
                    pendingCount = end - start;
                    for (int j = 0; j < pendingCount; j++)
                        pending[j] = data[j + start];
                }
                else
                {
                    pendingIndex -= end - start;
                }
                replaying = pendingIndex < pendingCount;
            }

            /**
             * Emptying the history also resets control to state 0, mode 1, which is how every
             * finished output hands readNext back to feeding; the pending replay queue is left as
             * it is.
             */
            void clear()
            {
                writeIndex = -1;
                count = 0;
                control.set(0, 1);
            }

            boolean isReplaying()
            {
                return replaying;
            }
        }

        /**
         * Allocates the primary array for history and the secondary array for built output, each 4
         * larger than the recorded maximum, using 1000 when the maximum is negative. The secondary
         * array is never smaller than the primary.
         */
        class SequenceBuffer
        {
            private char primary[];
            private char secondary[];
            private int primarySize;
            private int secondarySize;

            public char[] getPrimary()
            {
                return primary;
            }

            public char[] getSecondary()
            {
                return secondary;
            }

            public int getPrimarySize()
            {
                return primarySize;
            }

            public int getSecondarySize()
            {
                return secondarySize;
            }

            public SequenceBuffer(int maxEntries, int maxLength)
            {
                primarySize = maxEntries >= 0 ? maxEntries + 4 : 1000;
                secondarySize = maxLength >= 0 ? maxLength + 4 : 1000;
                if (secondarySize < primarySize)
                    secondarySize = primarySize;
                primary = new char[primarySize];
                secondary = new char[secondarySize];
            }
        }
    }

    /**
     * Shared by readNext, readInto and CharBuffer.clear. mode 1 tells readNext to feed a character
     * and mode 2 to drain; state picks what readInto drains: 1 the first history character, 2 the
     * primary cursor, 3 the secondary cursor, and any other value nothing.
     */
    class Control
    {
        int state;
        int mode;

        public Control(int state, int mode)
        {
            set(state, mode);
        }

        void set(int state, int mode)
        {
            this.state = state;
            this.mode = mode;
        }
    }

    /**
     * Carries one character between the reader, the replay queue and the interpreter inside
     * readNext.
     */
    class CharHolder
    {
        private char value;

        public CharHolder()
        {
            value = '\0';
        }

        void set(char value)
        {
            this.value = value;
        }

        char get()
        {
            return value;
        }
    }

    /**
     * Per-run state for one table row: the pattern chars with compare modes and marks in their
     * high bits, the output data, and the action, nextMode and phase that match derives from the
     * row's opcode. In flags, 1 excludes the entry for the current attempt, 4 marks it as outside
     * the current mode and 8 as already fired; matchAt skips the entry if any bit is set.
     */
    class EntryState
    {
        private TableState table;
        private Command command;
        private char chars[];
        private int length;
        private int kind;
        private char data[];
        private int dataLength;
        /**
         * Set from bit 0x8000 of the command's flags; flagged entries fire once until re-armed, as
         * runAction describes.
         */
        private boolean flagged;
        private boolean valid;
        private int action;
        private int nextMode;
        /**
         * Slot in the matches and fallbacks arrays; the higher phase wins when several entries
         * complete together. The default is 1, kind 5 uses 2, kind 7 uses 3 and kind 8 uses 0.
         */
        private int phase;
        private int flags;
        private Scratch scratch;

        TableState getTable()
        {
            return table;
        }

        CstBundle getBundle()
        {
            return table.getBundle();
        }

        void setFlagged(boolean flagged)
        {
            this.flagged = flagged;
        }

        boolean isFlagged()
        {
            return flagged;
        }

        boolean isValid()
        {
            return valid;
        }

        void addFlags(int flags)
        {
            this.flags |= flags;
        }

        void clearFlags(int flags)
        {
            this.flags &= ~flags;
        }

        boolean hasFlags()
        {
            return flags != 0;
        }

        public EntryState(TableState table)
        {
            valid = true;
            action = 0;
            nextMode = 1;
            phase = 1;
            flags = 0;
            this.table = table;
            scratch = new Scratch();
        }

        /**
         * Copies the pattern, opcode and output from the command, then lets match derive the
         * action. If the data is too short or not numeric where a six-digit count is read, match
         * throws; the entry is then kept with action 0, which runAction ignores, and marked
         * invalid.
         */
        private void load()
        {
            chars = command.getInputChars();
            length = chars.length;
            kind = command.getOpcode();
            int entryFlags = command.getFlags();
            data = command.getOutputChars();
            dataLength = data.length;
            if ((entryFlags & 0x8000) == 32768)
                setFlagged(true);
            try
            {
                valid = match();
            }
            catch (NumberFormatException e)
            {
                action = 0;
                valid = false;
            }
            catch (IndexOutOfBoundsException e)
            {
                action = 0;
                valid = false;
            }
        }

        /**
         * First merges the high byte of each input value into the pattern char, so the low byte
         * stays the character and the high bits carry the compare mode and marks. The length
         * maxima recorded here size the Interpreter's buffers. The return value says whether the
         * entry is usable.
         */
        private boolean match()
        {
            boolean matched = false;
            int opcode[] = command.getInputValues();
            for (int i = 0; i < length; i++)
                chars[i] |= opcode[i] & 0xff00;

            getBundle().updateMaxEntries(length);
            getBundle().updateMaxEntries(dataLength);
            switch (kind)
            {
                // Kind 0 replaces the match with its data, or drops it when there is no data; its
                // 0x0200 mark count sizes the shared remap pairs.
                case 0:
                    if (dataLength == 0)
                    {
                        action = 2;
                        break;
                    }
                    action = 1;
                    scratch.countHolder.value = countMatches('\u0200');
                    getBundle().updateMaxCount(scratch.countHolder.value);
                    break;

                case 1:
                    action = 2;
                    break;

                // The output can hold one data copy per 0x0200 or 0x0400 mark plus the input; for
                // example, 2 marks, data length 3 and pattern length 4 give 10.
                case 2:
                    action = 3;
                    int maxLength = countMatches('\u0600') * dataLength + length;
                    getBundle().updateMaxLength(maxLength);
                    break;

                // The first 0x0800 mark makes a skip entry: the first six data characters are read
                // as the decimal skip count and removed from the data. Otherwise the last
                // positions carrying 0x0200, 0x2000 and 0x0400 are recorded as head, tail and mid.
                case 3:
                    getBundle().updateMaxLength(length + dataLength);
                    for (int i = 0; i < length; i++)
                    {
                        if (hasBit(i, '\u0800'))
                        {
                            action = 8;
                            scratch.marks.startIndex = i;
                            scratch.marks.skipCount = Integer.valueOf(String.valueOf(data, 0, 6)).intValue();
                            data = String.valueOf(data).substring(6, dataLength).toCharArray();
                            dataLength -= 6;
                            return true;
                        }
                        if (hasBit(i, '\u0200'))
                            scratch.marks.headIndex = i;
                        if (hasBit(i, '\u2000'))
                            scratch.marks.tailIndex = i;
                        if (hasBit(i, '\u0400'))
                            scratch.marks.midIndex = i;
                    }

                    // A tail mark, which requires head and mid marks, splits the pattern. The
                    // chars before it stay the head pattern, the rest becomes the payload that
                    // swap switches in later, and mid becomes relative to that payload. For
                    // example, length 6, tail 3 and mid 4 give pattern length 3, payload length 3
                    // and mid 1. Without a tail, a head mark gives a prefix entry and a mid mark
                    // alone gives a suffix entry for mode 2.
                    if (scratch.marks.tailIndex >= 0)
                    {
                        if (scratch.marks.headIndex < 0 || scratch.marks.midIndex < 0)
                            return false;
                        action = 6;
                        scratch.marks.payloadLength = length - scratch.marks.tailIndex;
                        scratch.marks.payload = new char[scratch.marks.payloadLength];
                        length = scratch.marks.tailIndex;
                        int dst = 0;
                        int src = scratch.marks.tailIndex;
                        while (dst < scratch.marks.payloadLength)
                            scratch.marks.payload[dst++] = chars[src++];
                        scratch.marks.midIndex -= scratch.marks.tailIndex;
                        return true;
                    }
                    else if (scratch.marks.headIndex >= 0)
                        action = 4;
                    else if (scratch.marks.midIndex >= 0)
                    {
                        action = 5;
                        nextMode = 2;
                    }
                    else
                    {
                        return false;
                    }
                    break;

                // Uses the same layout as kind 3, with altMarks and the hold actions 9 to 13 and
                // modes 8 and 16.
                case 4:
                    getBundle().updateMaxLength(length + dataLength);
                    for (int i = 0; i < length; i++)
                    {
                        if (hasBit(i, '\u0800'))
                        {
                            scratch.altMarks.startIndex = i;
                            action = 13;
                            scratch.altMarks.skipCount = Integer.valueOf(String.valueOf(data, 0, 6)).intValue();
                            data = String.valueOf(data).substring(6, dataLength).toCharArray();
                            dataLength -= 6;
                            return true;
                        }
                        if (hasBit(i, '\u0200'))
                            scratch.altMarks.headIndex = i;
                        if (hasBit(i, '\u2000'))
                            scratch.altMarks.tailIndex = i;
                        if (hasBit(i, '\u0400'))
                            scratch.altMarks.midIndex = i;
                    }

                    if (scratch.altMarks.tailIndex >= 0)
                    {
                        if (scratch.altMarks.headIndex < 0 || scratch.altMarks.midIndex < 0)
                            return false;
                        action = 11;
                        scratch.altMarks.payloadLength = length - scratch.altMarks.tailIndex;
                        scratch.altMarks.payload = new char[scratch.altMarks.payloadLength];
                        length = scratch.altMarks.tailIndex;
                        int dst = 0;
                        int src = scratch.altMarks.tailIndex;
                        while (dst < scratch.altMarks.payloadLength)
                            scratch.altMarks.payload[dst++] = chars[src++];
                        scratch.altMarks.midIndex -= scratch.altMarks.tailIndex;
                        return true;
                    }
                    else if (scratch.altMarks.headIndex >= 0)
                        action = 9;
                    else if (scratch.altMarks.midIndex >= 0)
                    {
                        action = 10;
                        nextMode = 8;
                    }
                    else
                    {
                        return false;
                    }
                    break;

                // The data is a table name; its index is stored for resolveCondition, and the
                // entry is usable only if the name is found.
                case 5:
                    action = 18;
                    phase = 2;
                    String name = String.valueOf(data);
                    for (int i = 0; i < getBundle().tableCount; i++)
                    {
                        if (!name.equals(getBundle().getState(i).getName()))
                            continue;
                        scratch.indexHolder.value = i;
                        matched = true;
                        break;
                    }
                    return matched;

                // The first position whose bits within 0x1e00 are exactly one of 0x0200, 0x0400 or
                // 0x0800 makes a length entry with multiplier 1, 2 or 3, and exactly 0x1000 makes
                // an escape entry; that position becomes the selector index. A position with
                // several of these bits is passed over, and if none qualifies the action stays 0.
                case 6:
                    for (int i = 0; i < length; i++)
                    {
                        if (!hasBit(i, '\u1e00'))
                            continue;
                        switch (chars[i] & 0x1e00)
                        {
                            case 512:
                                scratch.selector.kind = 1;
                                action = 14;
                                break;

                            case 1024:
                                scratch.selector.kind = 2;
                                action = 15;
                                break;

                            case 2048:
                                scratch.selector.kind = 3;
                                action = 16;
                                break;

                            case 4096:
                                action = 17;
                                break;

                            default:
                                action = 0;
                                break;
                        }
                        if (action != 0)
                        {
                            scratch.selector.index = i;
                            return true;
                        }
                    }
                    break;

                // The row's table is disabled at load, so it sits in mode 32, where only entries
                // with nextMode 32, such as this one, can match until one fires and enables the
                // table.
                case 7:
                    getTable().setEnabled(false);
                    action = 19;
                    nextMode = 32;
                    phase = 3;
                    break;

                // Phase 0 ranks lowest; when it completes together with other entries,
                // dispatchMatch disables the table rather than taking this entry as the action.
                case 8:
                    action = 20;
                    phase = 0;
                    break;

                case 9:
                    action = 21;
                    break;

                default:
                    return false;
            }
            return true;
        }

        /**
         * Counts the pattern positions that carry any of the given bits.
         */
        private int countMatches(char ch)
        {
            int n = 0;
            for (int i = 0; i < length; i++)
                if (hasBit(i, ch))
                    n++;
            return n;
        }

        /**
         * For the split-pattern actions, exchanges the active pattern with the stored payload and
         * flips between the opening and closing action: 6 and 7 with nextMode 4 and then 1, and 11
         * and 12 with nextMode 16 and then 1. The second switch reads the action as it was before
         * the swap.
         */
        private void swap()
        {
            switch (action)
            {
                case 6:
                case 7:
                {
                    char tmpChars[] = chars;
                    chars = scratch.marks.payload;
                    scratch.marks.payload = tmpChars;
                    int tmpLength = length;
                    length = scratch.marks.payloadLength;
                    scratch.marks.payloadLength = tmpLength;
                    break;
                }

                case 11:
                case 12:
                {
                    char tmpChars[] = chars;
                    chars = scratch.altMarks.payload;
                    scratch.altMarks.payload = tmpChars;
                    int tmpLength = length;
                    length = scratch.altMarks.payloadLength;
                    scratch.altMarks.payloadLength = tmpLength;
                    break;
                }

                default:
                    break;
            }

            switch (action)
            {
                case 6:
                    nextMode = 4;
                    action = 7;
                    break;

                case 7:
                    nextMode = 1;
                    action = 6;
                    break;

                case 11:
                    nextMode = 16;
                    action = 12;
                    break;

                case 12:
                    nextMode = 1;
                    action = 11;
                    break;

                default:
                    break;
            }
        }

        private boolean hasBit(int i, char ch)
        {
            return (char) (chars[i] & ch) != 0;
        }

        /**
         * Per-entry working values set by match: the target table index for kind 5, the remap mark
         * count for kind 0, the position marks for kinds 3 and 4, and the selector for kind 6. An
         * index of -1 means the mark was not found.
         */
        class Scratch
        {
            private Index indexHolder;
            private Count countHolder = new Count();
            private MarkSet marks;
            private MarkSetAlt altMarks;
            private Selector selector;

            public Scratch()
            {
                indexHolder = new Index();
                marks = new MarkSet();
                altMarks = new MarkSetAlt();
                selector = new Selector();
            }

            class Selector
            {
                private int index = -1;
                private int kind = 1;
            }

            class MarkSetAlt
            {
                private int tailIndex = -1;
                private int headIndex = -1;
                private int midIndex = -1;
                private int startIndex = -1;
                private int skipCount = 0;
                private char payload[] = null;
                private int payloadLength = 0;
            }

            class MarkSet
            {
                private int tailIndex = -1;
                private int headIndex = -1;
                private int midIndex = -1;
                private int startIndex = -1;
                private int skipCount = 0;
                private char payload[] = null;
                private int payloadLength = 0;
            }

            class Count
            {
                private int value;
            }

            class Index
            {
                private int value;
            }
        }
    }

    /**
     * Run state of one table: its entries, whether it is enabled, and activeCount, the number of
     * flagged entries, which the Interpreter copies and counts down when autoReset is on.
     */
    class TableState
    {
        private CstBundle bundle;
        private String name;
        private boolean enabled = true;
        private boolean autoReset;
        private int rowCount = 0;
        private int activeCount;
        private EntryState entries[];

        CstBundle getBundle()
        {
            return bundle;
        }

        String getName()
        {
            return name;
        }

        void setEnabled(boolean enabled)
        {
            this.enabled = enabled;
        }

        boolean isEnabled()
        {
            return enabled;
        }

        int getRowCount()
        {
            return rowCount;
        }

        int getActiveCount()
        {
            return activeCount;
        }

        EntryState[] getEntries()
        {
            return entries;
        }

        EntryState getEntry(int i)
        {
            return entries[i];
        }

        public TableState(CstBundle bundle)
        {
            this.bundle = bundle;
        }

        /**
         * Loading each entry here is what records the bundle maxima, so it has to run for every
         * table before the Interpreter is built.
         */
        private void refreshActiveCount()
        {
            activeCount = 0;
            for (int i = 0; i < rowCount; i++)
            {
                entries[i].load();
                if (entries[i].isFlagged())
                    activeCount++;
            }
        }
    }

    /**
     * Builds the run state for each table passed in, keeps the maxima recorded while loading
     * entries and the remap pair array they size, and tracks the selected table.
     */
    class CstBundle
    {
        private CharacterSequenceTable tables[];
        private TableState states[];
        private int tableCount = 0;
        private TableState selected;
        private int selectedIndex = 0;
        private int maxEntries = 0;
        private int maxLength = 0;
        private int maxCount = 0;
        private CharPair pairs[];

        public TableState[] getStates()
        {
            return states;
        }

        public TableState getState(int i)
        {
            return states[i];
        }

        public int getTableCount()
        {
            return tableCount;
        }

        public int getMaxEntries()
        {
            return maxEntries;
        }

        int getMaxLength()
        {
            return maxLength;
        }

        void updateMaxEntries(int maxEntries)
        {
            if (maxEntries > this.maxEntries)
                this.maxEntries = maxEntries;
        }

        void updateMaxLength(int maxLength)
        {
            if (maxLength > this.maxLength)
                this.maxLength = maxLength;
        }

        int getMaxCount()
        {
            return maxCount;
        }

        void updateMaxCount(int maxCount)
        {
            if (maxCount > this.maxCount)
                this.maxCount = maxCount;
        }

        CharPair[] getPairs()
        {
            return pairs;
        }

        /**
         * Each Vector element is cast to CharacterSequenceTable; any exception is only printed,
         * which leaves the bundle partly built.
         */
        public CstBundle(Vector tableList)
        {
            try
            {
                tableCount = tableList.size();
                tables = new CharacterSequenceTable[tableCount];
                states = new TableState[tableCount];
                for (int i = 0; i < tableCount; i++)
                {
                    tables[i] = (CharacterSequenceTable) tableList.elementAt(i);
                    states[i] = new TableState(this);
                    states[i].name = tables[i].getName();
                    states[i].rowCount = tables[i].getRowCount();
                    states[i].autoReset = tables[i].isAutoReset();
                    states[i].enabled = true;
                    states[i].entries = new EntryState[states[i].rowCount];
                    for (int j = 0; j < states[i].rowCount; j++)
                    {
                        states[i].entries[j] = new EntryState(states[i]);
                        states[i].entries[j].command = tables[i].getEntry(j);
                    }
                }
                initialize();
            }
            catch (Exception e)
            {
                System.out.println("CstBundle.CstBundle: " + e.toString());
            }
        }

        /**
         * The pair array is allocated only after every entry has loaded, because loading sets
         * maxCount. With no marked kind 0 entries it stays null, and buildRemap is reached only
         * for entries with marks, which make maxCount positive.
         */
        private void initialize()
        {
            for (int i = 0; i < tableCount; i++)
                states[i].refreshActiveCount();

            if (maxCount > 0)
            {
                pairs = new CharPair[maxCount];
                for (int i = 0; i < maxCount; i++)
                    pairs[i] = new CharPair();
            }
        }

        void selectTable(int index)
        {
            selectedIndex = index;
            selected = states[index];
        }
    }

    /**
     * Reads the input area one character at a time up to a length fixed at construction, so text
     * added later is not read. After each newline the caret moves past it so the editor shows
     * progress. Reading past the end sets eof and returns 0, and eof is already true for empty
     * text.
     */
    class InputReader
    {
        CodeEditorPane text;
        int length;
        int position;
        boolean eof;

        public InputReader(CodeEditorPane text)
        {
            this.text = text;
            position = 0;
            length = this.text.getText().length();
            eof = length <= 0;
        }

        char read()
        {
            char ch = 0;
            try
            {
                if (position < length)
                {
                    ch = text.getText(position, 1).charAt(0);
                    position++;
                    if (ch == '\n')
                        text.setCaretPosition(position);
                }
                else
                {
                    eof = true;
                }
            }
            catch (BadLocationException e)
            {
                System.out.println("HostDevice.getChar: " + e.toString());
            }
            return (ch);
        }
    }
}

/*
 * Models one character substitution entry as a sequence of input characters, a command mode with
 * flag bits, and a sequence of output characters, each character a CstCharacter. Entries are built
 * from strings or byte pairs, which splits a combined mode word into a command code and four high
 * flag bits. validate then sets an error or warning and a bundle message, read through hasError,
 * hasWarning and getMessage. The same vectors feed text views, a binary write to a
 * DataOutputStream, a debug XML dump that collects referenced PaaBase entities, and a Swing tree.
 * Counted flush and transparent entries reserve six leading outputs, and reply and PAA event
 * entries reserve one, which the text and dump views skip.
 */
package com.dalvivik.pma.bundle;

import com.dalvivik.pma.paa.PaaEntity;

import com.dalvivik.pma.util.HexCodec;
import com.dalvivik.pma.util.MessageBundle;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * <p>Title: CstEntry</p>
 *
 * <p>Description: Object representaion of a Character Substitution Entry.</p>
 *
 */
public class CstEntry implements Cloneable {
    /**
     * Supplies display names and messages; commandNames below reads from it during class loading,
     * so it must be initialized first, as its earlier textual position ensures.
     */
    private static MessageBundle resources = new MessageBundle('e', "com.dalvivik.pma.resources.CstManager");

    protected static Vector entryPool = new Vector();
    protected static boolean[] usedFlags = new boolean[256];

    public static final short MODE_DEFAULT = 0x0000;
    public static final short MODE_ONE = 0x0001;

    /**
     * Indexed directly by the command code, so the order must match CMD_REPLACE through
     * CMD_RESETVARS, and describeMode needs mode to be one of these fourteen values from 0 to 13.
     */
    public static final String commandNames[] = {
        resources.getText("replace"), resources.getText("remove"), resources.getText("insert"), resources.getText(
            "flush"), resources.getText("transparent"), resources.getText("selectcst"), resources.getText("skipgfx"),
        resources.getText("cston"), resources.getText("cstoff"), resources.getText("reset"), resources.getText("reply"),
        resources.getText("paaEvent"), resources.getText("variable"), resources.getText("resetVars")};

    /**
     * One row per command code, in the same order as commandNames, listing that command's argument
     * keys; a row holding a single null marks a command without arguments.
     */
    public static final String argumentNames[][] = {
        {
            "parameter"},
        {
            null},
        {
            "before", "after"},
        {
            "start", "end", "count"},
        {
            "start", "end", "count"},
        {
            null}, {
            "g08", "g16", "g24", "gpl"}, {
            null}, {
            null}, {
            null}, {
            "flush"}, {
            "flush"}, {
            "flush", "include"
    }, {
            null}
    };

    // bit masks for CstEntry flags
    public static final int TYPE_MASK = 0xf000;
    /**
     * Bits 10 and 11 of the mode hold a sub-type that isPlainType and isSubtypeBit10 compare
     * against, while TYPE_MASK covers the four high bits kept in flags.
     */
    public static final int SUBTYPE_MASK = 0x00000c00;
    /**
     * The three masks split a 16-bit word without overlap: 0x3ff + 0xc00 + 0xf000 = 0xffff.
     */
    public static final int VALUE_MASK = 0x000003ff;

    // Sub-type of NONE.
    public static final int SUBTYPE_NONE = 0x00000000;
    public static final int FLAG_BIT_12 = 0x00001000;
    public static final int FLAG_BIT_13 = 0x00002000;
    // Error flag.
    public static final int FLAG_BIT_14 = 0x00004000;
    // Once flag.
    public static final int FLAG_ONCE = 0x00008000;
    // Type NONE.
    public static final int TYPE_NONE = 0x00000000;
    // Sub-type bit 10.
    public static final int SUBTYPE_BIT_10 = 0x00000400;
    // Sub-type bit 11.
    public static final int SUBTYPE_BIT_11 = 0x00000800;

    // bit masks for command mode
    public static final int SUBTYPE_BITS = 0x00000c00;

    // command codes for CstEntry modes
    public static final short CMD_REPLACE = 0x0000;
    public static final short CMD_REMOVE = 0x0001;
    public static final short CMD_INSERT = 0x0002;
    public static final short CMD_FLUSH = 0x0003;
    public static final short CMD_TRANSPARENT = 0x0004;
    public static final short CMD_SELECTCST = 0x0005;
    public static final short CMD_SKIPGFX = 0x0006;
    public static final short CMD_CSTON = 0x0007;
    public static final short CMD_CSTOFF = 0x0008;
    public static final short CMD_RESET = 0x0009;
    public static final short CMD_REPLY = 0x000a;
    public static final short CMD_PAAEVENT = 0x000b;
    public static final short CMD_VARIABLE = 0x000c;
    public static final short CMD_RESETVARS = 0x000d;

    public static final short MODE_BIT_10 = 0x0400;

    public static final int HIGH_BIT = 0x80;

    /**
     * CstCharacter objects in input order; the constructors and setters replace the whole contents
     * rather than appending.
     */
    private Vector inputs = new Vector();
    /**
     * CstCharacter objects produced by the entry; for counted flush or transparent entries the
     * first six, and for reply or PAA event entries the first one, form a prefix rather than text.
     */
    private Vector outputs = new Vector();
    /**
     * Holds only bits inside TYPE_MASK, because the constructors mask them out of the mode word
     * and setFlag and clearFlag ignore other masks. FLAG_ONCE makes this short negative, yet the &
     * tests still give 0x8000 because the int mask drops the sign extension.
     */
    private short flags = 0;
    private short mode = 0;
    /**
     * Set only by validate and its helpers, which clear both first; read through hasError and
     * hasWarning.
     */
    private boolean hasErrorFlag = false;
    private boolean hasWarningFlag = false;
    /**
     * Starts at the per-mode minimum chosen by setMode and is raised by write to the largest
     * writeTo result; only the next setMode lowers it.
     */
    private int maxLength = 1;

    private static final int INT_BITS = 32;
    /**
     * 256 bits held in eight ints, addressed by setBit, clearBit and isBitSet.
     */
    private int[] bitmap = new int[256 / INT_BITS];
    private int counter = 0;
    /**
     * Validation text; validate turns an empty message into null, and getMessage hides it while
     * FLAG_BIT_14 is set.
     */
    private String message = "";

    /**
    * Default constructor.
    */
    public CstEntry() {
    }

    /**
     * Creates a <code>CstEntry</code> from the given values.
     *
     * @param input
     *        the input attribute.
     * @param mode
     *        command mode.
     * @param outString
     *        output string.
     */
    public CstEntry(String input, short mode, String outString) {
        // Splits the combined word: the low twelve bits become the mode and the four high bits the
        // flags, e.g. 0x8003 gives mode CMD_FLUSH and flags FLAG_ONCE. setMode runs first so
        // maxLength matches the mode.
        setMode((short)(mode & ~TYPE_MASK));
        flags = (short)(mode & TYPE_MASK);
        // raw is true here, so each char is kept whole instead of being cut to its low byte.
        setInput(input, true);
        setOutput(outString);
    }

    /**
     * Creates a <code>CstEntry</code> from the given values.
     *
     * @param input
     *        the input attributes as byte pairs.
     * @param mode
     *        command mode.
     * @param outString
     *        the output as byte pairs.
     */
    public CstEntry(byte[] input, short mode, byte[] outString) {
        setMode((short)(mode & ~TYPE_MASK));
        flags = (short)(mode & TYPE_MASK);
        // Both arrays are read two bytes per character and must have even length; an odd trailing
        // byte makes input[i + 1] out of range.
        setInputBytes(input);
        setOutputBytes(outString);
    }

    /**
     * Returns Vector of input attributes (<code>CstCharacter<code> objects).
     */
    public Vector getInputs() {
        // Returns the live vector, so changes made by callers change this entry without rerunning
        // validate.
        return (this.inputs);
    }

    /**
     * Object.clone copies field references, so the clone shares the input and output vectors and
     * the bitmap with this entry; copyFrom gives separate vectors instead.
     */
    public synchronized Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            // should never get here
            throw new InternalError();
        }
    }

    /**
     * Copies all input and output attributes and command modes from existing entry.
     *
     * @param entry
     *        the <code>CstEntry</code> to copy from
     */
    public void copyFrom(CstEntry entry) {
        // Vector.clone copies the list but not its elements, so both entries still share the same
        // CstCharacter objects and a change to one character's flags shows in both.
        this.inputs = (Vector)entry.inputs.clone();
        this.outputs = (Vector)entry.outputs.clone();
        // setMode resets maxLength for the copied mode; the bitmap and counter are not copied, and
        // validate then recomputes the error, warning and message from the copied data.
        this.setMode(entry.getMode());
        this.flags = entry.flags;
        this.validate();
    }

    /**
     * Collects the input character sequence.
     *
     * @param raw true if returned as original binary data
     * @return A new array of characters containing the input string.
     */
    public char[] inputChars(boolean raw) {
        // One char per input: raw uses each character's encode() value, otherwise its getLow()
        // value, each cast to char.
        char buffer[] = new char[inputs.size()];
        if (raw) {
            for (int i = 0; i < buffer.length; i++) {
                buffer[i] = (char)((CstCharacter)inputs.elementAt(i)).encode();
            }
        }
        else {
            for (int i = 0; i < buffer.length; i++) {
                buffer[i] = (char)((CstCharacter)inputs.elementAt(i)).getLow();
            }
        }
        return buffer;
    }

    /**
     * Assembles String from the input character sequence.
     */
    public String inputString(boolean raw) {
        return new String(inputChars(raw));
    }

    /**
     * Assembles String from the input character sequence in text mode.
     */
    public String inputText() {
        return inputString(false);
    }

    /**
     * Assembles the low bytes of the input character sequence.
     */
    public char[] inputBytes() {
        char buffer[] = new char[inputs.size()];
        for (int i = 0; i < buffer.length; i++) {
            // Masks to 0..255, so a low value above 0xff keeps only its last eight bits.
            buffer[i] = (char)(((CstCharacter)inputs.elementAt(i)).getLow() & 0xff);
        }
        return buffer;
    }

    /**
     * Sets input to given character sequence.
     *
     * @param input
     *        String
     */
    public void setInput(String input, boolean raw) {
        // Clears previous inputs first. With raw false each char is cut to its low byte, e.g.
        // 0x0141 becomes 0x41; with raw true it is kept whole.
        this.inputs.removeAllElements();
        char[] chars = input.toCharArray();
        if (raw) {
            for (int i = 0; i < chars.length; i++) {
                this.inputs.addElement(new CstCharacter(chars[i]));
            }
        }
        else {
            for (int i = 0; i < chars.length; i++) {
                this.inputs.addElement(new CstCharacter((char)(chars[i] & 0xff)));
            }
        }
    }

    /**
     * Passes raw as false, so each char is masked to its low byte.
     */
    public void setInputRaw(String input) {
        setInput(input, false);
    }

    /**
     * Sets input to given byte sequence.
     *
     * @param input
     *        of byte values
     */
    private void setInputBytes(byte[] input) {
        // Each two-byte pair makes one character, with the pair's second byte passed to the
        // constructor first; e.g. bytes {0x01, 0x41} give new CstCharacter(0x41, 0x01).
        this.inputs.removeAllElements();
        for (int i = 0; i < input.length; i += 2) {
            this.inputs.addElement(new CstCharacter(input[i + 1] & 0xff, input[i] & 0xff));
        }
    }

    /**
     * Returns the output chars after any prefix. skipFlush drops the first six outputs only for
     * flush and transparent entries whose first active input has flag 8. Reply and PAA event
     * entries drop their first output whatever skipFlush is, since the first test never holds for
     * them; e.g. reply outputs 'x','A','B' give "AB".
     */
    public char[] collectOutput(boolean skipFlush, boolean raw) {
        int size = outputs.size();
        int i = 0;
        if (skipFlush && (mode == CMD_FLUSH || mode == CMD_TRANSPARENT)) {
            CstCharacter input = findActiveInput();
            if (input != null && input.hasAnyFlag(8)) {
                i = 6;
            }
        }
        else if (mode == CMD_REPLY || mode == CMD_PAAEVENT) {
            // Math.min keeps an entry with no outputs from starting past the end: size 0 gives 0.
            i = Math.min(1, size);
        }
        // A counted entry with fewer than six outputs gives an empty buffer.
        char buffer[] = new char[Math.max(0, size - i)];
        // i already points past the skipped prefix while k fills the buffer from zero.
        if (raw) {
            for (int k = 0; i < size;) {
                buffer[k++] = (char)((CstCharacter)outputs.elementAt(i++)).encode();
            }
        }
        else {
            for (int k = 0; i < size;) {
                buffer[k++] = (char)((CstCharacter)outputs.elementAt(i++)).getLow();
            }
        }
        return buffer;
    }

    /**
     * Assembles String from the output character sequence.
     */
    public String outputText(boolean raw) {
        // skipFlush is false, so a flush count stays in the text while a reply or PAA event first
        // output is still dropped.
        return new String(collectOutput(false, raw));
    }

    /**
     * Assembles String from the output character sequence in text mode.
     */
    public String outputString() {
        return outputText(false);
    }

    /**
     * Assembles the low bytes of the output character sequence.
     */
    public char[] outputLowBytes() {
        // Unlike collectOutput this never skips a prefix: every output contributes its low byte.
        char buffer[] = new char[outputs.size()];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (char)(((CstCharacter)outputs.elementAt(i)).getLow() & 0xff);
        }
        return buffer;
    }

    /**
     * Assembles ints holding the high byte of each output character.
     */
    public int[] outputShorts() {
        // Puts each output's high byte into bits 8 to 15, e.g. a high value of 0x12 gives 0x1200,
        // leaving the low eight bits zero.
        int[] buffer = new int[outputs.size()];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (((CstCharacter)outputs.elementAt(i)).getHigh() << 8) & 0xff00;
        }
        return buffer;
    }

    /**
     * Returns Vector of output attributes (<code>CstCharacter<code> objects).
     */
    public Vector getOutputs() {
        return (this.outputs);
    }

    /**
     * Sets output character sequence.
     *
     * @param output
     *        String
     */
    public void setOutput(String output) {
        // Replaces all outputs, keeping each char whole.
        setOutput(output.toCharArray());
    }

    /**
     * Sets output character sequence.
     *
     * @param output
     *        character array
     */
    public void setOutput(char[] output) {
        this.outputs.removeAllElements();
        for (int i = 0; i < output.length; i++) {
            this.outputs.addElement(new CstCharacter(output[i]));
        }
    }

    /**
     * Sets output from given byte sequence.
     *
     * @param output
     *        of byte values
     */
    private void setOutputBytes(byte[] output) {
        // Pairs bytes the same way as setInputBytes and likewise needs an even-length array.
        this.outputs.removeAllElements();
        for (int i = 0; i < output.length; i += 2) {
            this.outputs.addElement(new CstCharacter(output[i + 1] & 0xff, output[i] & 0xff));
        }
    }

    public boolean hasError() {
        // While FLAG_BIT_14 is set the entry reports neither an error nor a warning, whatever
        // validate found.
        return (!hasFlag(FLAG_BIT_14) && hasErrorFlag);
    }

    public boolean hasWarning() {
        return (!hasFlag(FLAG_BIT_14) && hasWarningFlag);
    }

    /**
     * Resets every output character's flags to zero; inputs are left alone.
     */
    public void clearOutputFlags() {
        for (Enumeration elements = outputs.elements(); elements.hasMoreElements();) {
            ((CstCharacter)elements.nextElement()).setFlags(0);
        }
    }

    /**
     * Returns the first input whose hasFlags() is true, or null when none is; the flush and
     * transparent checks read that character's flag bits.
     */
    public CstCharacter findActiveInput() {
        for (Enumeration e = inputs.elements(); e.hasMoreElements();) {
            CstCharacter inChar = (CstCharacter)e.nextElement();
            if (inChar.hasFlags()) {
                return inChar;
            }
        }
        return null;
    }

    /**
     * Finds attribute termination position.
     *
     * @return index of input node closing attribute definition or -1
     */
    public int findEndIndex() {
        // Only flush and transparent entries mark an end. The index counts all inputs, flagged or
        // not, and the first with flag 32 wins; other modes or no such input give -1.
        if ((mode == CMD_FLUSH) || (mode == CMD_TRANSPARENT)) {
            int i = 0;
            for (Enumeration e = inputs.elements(); e.hasMoreElements(); i++) {
                CstCharacter input = (CstCharacter)e.nextElement();
                if (input.hasAnyFlag(32)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * True when any input has a category other than -1 or any output matches type 8; inputs are
     * checked first and the first hit returns.
     */
    public boolean hasEntityReference() {
        for (Enumeration e = inputs.elements(); e.hasMoreElements();) {
            if (((CstCharacter)e.nextElement()).getCategory() != -1) {
                return true;
            }
        }
        for (Enumeration e = outputs.elements(); e.hasMoreElements();) {
            if (((CstCharacter)e.nextElement()).matchesType(8)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks for at least one input or output with the given bit position set.
     */
    public boolean hasBit(int position, boolean inputBits) {
        // Inputs are tested with isCategory and outputs with matchesType, so one position is read
        // differently on the two sides.
        if (inputBits) {
            for (Enumeration elements = inputs.elements(); elements.hasMoreElements();) {
                if (((CstCharacter)elements.nextElement()).isCategory(position)) {
                    return true;
                }
            }
        }
        else {
            for (Enumeration elements = outputs.elements(); elements.hasMoreElements();) {
                if (((CstCharacter)elements.nextElement()).matchesType(position)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks whether a start attribute is followed by an end attribute.
     *
     * @return true if attribute definition has correct start and end
     */
    public boolean isAttributeComplete() {
        // Looks only at active inputs of flush and transparent entries: after the first with flag
        // 2, any later one with flag 32 completes the attribute and ends the loop. Flags 2 then 32
        // give true, 32 then 2 give false, and a single input carrying both gives false because
        // the input that sets startFound is not itself tested for 32.
        boolean hasCompleteAttribute = false;
        if ((mode == CMD_FLUSH) || (mode == CMD_TRANSPARENT)) {
            boolean startFound = false;
            for (Enumeration e = getActiveInputs().elements();
                 e.hasMoreElements() && !hasCompleteAttribute;) {
                CstCharacter inputChar = (CstCharacter)e.nextElement();
                if (!startFound) {
                    startFound = inputChar.hasAnyFlag(2);
                }
                else {
                    hasCompleteAttribute = inputChar.hasAnyFlag(32);
                }
            }
        }
        return hasCompleteAttribute;
    }

    /**
     * Input categories 0, 1, 2 and 3 map to container types 0, 1, 2 and 4, and output high nibbles
     * 3 and 8 map to 4 and 3; other characters are skipped. The first missing entity sets
     * FLAG_BIT_14 and returns true; false means all were found, but a FLAG_BIT_14 set earlier
     * stays set.
     */
    public boolean validateEntities() {
        for (Enumeration c = inputs.elements(); c.hasMoreElements();) {
            CstCharacter character = (CstCharacter)c.nextElement();
            int entityType;
            switch (character.getCategory()) {
                case 0:
                    entityType = 0;
                    break;
                case 1:
                    entityType = 1;
                    break;
                case 2:
                    entityType = 2;
                    break;
                case 3:
                    entityType = 4;
                    break;
                default:
                    continue;
            }
            PaaEntity entity = PaaBase.findEntryInContainer(character.getLow(), entityType);
            if (entity == null) {
                // setFlag accepts FLAG_BIT_14 because it lies inside TYPE_MASK; from then on
                // errors, warnings and the message are hidden.
                setFlag(FLAG_BIT_14);
                return true;
            }
        }
        for (Enumeration c = outputs.elements(); c.hasMoreElements();) {
            CstCharacter character = (CstCharacter)c.nextElement();
            int entityType;
            switch (character.getHighNibble()) {
                case 3:
                    entityType = 4;
                    break;
                case 8:
                    entityType = 3;
                    break;
                default:
                    continue;
            }
            // Outputs are looked up by getSubValue(), not by the low value the inputs use.
            PaaEntity entity = PaaBase.findEntryInContainer(character.getSubValue(), entityType);
            if (entity == null) {
                setFlag(FLAG_BIT_14);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns Vector of active input attributes.
     */
    public Vector getActiveInputs() {
        // Same selection as findActiveInputs: inputs whose hasFlags() is true, in original order,
        // in a new Vector.
        Vector activeInputs = new Vector();
        for (Enumeration e = inputs.elements(); e.hasMoreElements();) {
            CstCharacter inputChar = (CstCharacter)e.nextElement();
            if (inputChar.hasFlags()) {
                activeInputs.addElement(inputChar);
            }
        }
        return activeInputs;
    }

    public String getMessage() {
        // Gives null both while FLAG_BIT_14 is set and when validate left no text.
        return hasFlag(FLAG_BIT_14) ? (String)null : message;
    }

    /**
     * Assembles ints holding the high byte of each input character.
     */
    public int[] inputShorts() {
        int[] buffer = new int[inputs.size()];
        for (int i = 0; i < buffer.length; i++) {
            // Same layout as outputShorts, applied to the inputs.
            buffer[i] = (((CstCharacter)inputs.elementAt(i)).getHigh() << 8) & 0xff00;
        }
        return buffer;
    }

    /**
     * Returns readable string representation of the current entry mode.
     */
    public String describeMode() {
        // commandNames[mode] throws for a mode outside 0 to 13.
        int count;
        String command = commandNames[mode];
        if ((flags & FLAG_ONCE) > 0) { // check for once attribute
            command += " " + resources.getText("once");
        }
        // This local shadows the inputs field and holds only active inputs, so index 0 below is
        // the first active input.
        Vector inputs = findActiveInputs();
        if ((count = inputs.size()) > 0) {

            switch (mode) {
                case CMD_REPLACE:
                    command += ": " + resources.getText("parameter");
                    break;

                case CMD_FLUSH:
                case CMD_TRANSPARENT:
                    CstCharacter input = (CstCharacter)inputs.elementAt(0);
                    // Flag 2 reads as start, and a later active input with flag 32 adds the end;
                    // the loop stops at the first such input.
                    if (input.hasAnyFlag(2)) {
                        command += ": " + resources.getText("start");
                        boolean endFound = false;
                        for (int i = 1; i < count && !endFound;) {
                            CstCharacter inNext = (CstCharacter)inputs.elementAt(i++);
                            if (inNext.hasAnyFlag(32)) {
                                endFound = true;
                                command += " -> " + resources.getText("end");
                            }
                        }
                    }
                    else if (input.hasAnyFlag(4)) {
                        command += ": " + resources.getText("end");
                    }
                    else if (input.hasAnyFlag(8)) {
                        // Reads the count from at most the first six outputs, e.g.
                        // '0','0','0','0','1','2' give 12; fewer outputs give a shorter number.
                        int nCount = parseDecimal(0, Math.min(outputs.size(), 6));
                        command += ": " + resources.getText("count") + " = " + nCount;
                    }
                    break;
                case CMD_SKIPGFX:
                    input = (CstCharacter)inputs.elementAt(0);
                    // The argument 6 has the same value as CMD_SKIPGFX, and the returned short
                    // name serves as a resource key.
                    command += ": " + resources.getText(input.getShortName(6));
                    break;
            }
        }
        if (mode == CMD_PAAEVENT && outputs.size() > 0) {
            // The first output holds the ID shown here; with no output yet, no ID is shown.
            CstCharacter out = (CstCharacter)outputs.elementAt(0);
            command += ": ID = " + out.encode();
        }
        return command;
    }

    /**
     * Parses ASCII decimal integer input.
     */
    private int parseDecimal(int from, int end) {
        // Accumulates low values as decimal digits from index from up to end or the output count,
        // whichever is smaller; '3','0','7' gives (3*10+0)*10+7 = 307, and an empty range gives 0.
        int value = 0;
        for (int i = from, count = outputs.size(); i < count && i < end; i++) {
            CstCharacter charAt = (CstCharacter)outputs.elementAt(i);
            value = value * 10 + charAt.getLow() - (int)'0';
        }
        return value;
    }

    /**
     * Writes the input count, the output count and mode OR flags as three shorts, then each input
     * with writeTo(output, true) and each output with writeTo(output, false). Returns the largest
     * writeTo result, starting from the maxLength that setMode chose.
     */
    public int write(DataOutputStream output) throws IOException {
        int inputSize = inputs.size();
        int outputSize = outputs.size();
        output.writeShort(inputSize);
        output.writeShort(outputSize);
        // While mode stays below 0x1000, as the constructors ensure, mode and flags use separate
        // bits, so OR rebuilds the word the constructors split.
        output.writeShort((int) mode | flags);

        for (int i = 0; i < inputSize; i++) {
            // maxLength is a field, so repeated writes without a setMode between them keep the
            // largest value from all of them.
            maxLength = Math.max(maxLength, ((CstCharacter) inputs.elementAt(i)).writeTo(output, true));
        }
        for (int i = 0; i < outputSize; i++) {
            maxLength = Math.max(maxLength, ((CstCharacter) outputs.elementAt(i)).writeTo(output, false));
        }
        return maxLength;
    }

    /**
     * Returns the mode.
     *
     */
    public short getMode() {
        return mode;
    }

    public int getFlags() {
        return this.flags;
    }

    /**
     * Reads the same bit that hides errors, warnings and the message.
     */
    public boolean isFlagCase() {
        return (flags & FLAG_BIT_14) > 0;
    }

    public boolean isOnce() {
        return (flags & FLAG_ONCE) > 0;
    }

    /**
     * Tests the sub-type bits in mode, not in flags.
     */
    public boolean isPlainType() {
        return ((mode & SUBTYPE_MASK) == SUBTYPE_NONE);
    }

    public boolean isSubtypeBit10() {
        return (mode & SUBTYPE_MASK) == SUBTYPE_BIT_10;
    }

    /**
     * True if any bit of the mask is set, not necessarily all.
     */
    public boolean hasFlag(int bitmask) {
        return ((flags & bitmask) > 0);
    }

    public void setFlag(int bitmask) {
        // A mask with any bit outside TYPE_MASK is ignored entirely: setFlag(0x1001) changes
        // nothing, while setFlag(0x9000) sets both bits.
        if ((bitmask & ~TYPE_MASK) == 0) {
            flags |= bitmask;
        }
    }

    public void clearFlag(int bitmask) {
        // Same guard as setFlag: only masks within TYPE_MASK clear anything.
        if ((bitmask & ~TYPE_MASK) == 0) {
            flags &= ~bitmask;
        }
    }

    public boolean isBitSet(int bitNumber) {
        // Word index is bitNumber / 32 and bit is bitNumber % 32, e.g. 70 reads bit 6 of word 2;
        // numbers outside 0 to 255 give false.
        return (bitNumber >= 0 && bitNumber < 256) ? ((bitmap[bitNumber / INT_BITS] & 1 << (bitNumber % INT_BITS)) != 0) : false;
    }

    public void setBit(int bitNumber) {
        // Numbers outside 0 to 255 are ignored rather than throwing.
        if (bitNumber >= 0 && bitNumber < 256) {
            bitmap[bitNumber / INT_BITS] |= (1 << (bitNumber % INT_BITS));
        }
    }

    public void clearBit(int bitNumber) {
        if (bitNumber >= 0 && bitNumber < 256) {
            bitmap[bitNumber / INT_BITS] &= ~(1 << (bitNumber % INT_BITS));
        }
    }

    /**
     * Also resets maxLength to the minimum for the new mode: 3 for reply, 5 for PAA event and
     * variable, 7 for reset vars, 1 otherwise. Call it before write, which only raises this value.
     */
    public void setMode(short newMode) {
        this.mode = newMode;
        switch (this.mode) {
            case CMD_REPLY:
                maxLength = 3;
                break;
            case CMD_PAAEVENT:
            case CMD_VARIABLE:
                maxLength = 5;
                break;
            case CMD_RESETVARS:
                maxLength = 7;
                break;
            default:
                maxLength = 1;
        }
    }

    /**
     * Compares the low byte of each input pair in turn and returns the first difference. If one
     * input is a prefix of the other, the result is otherSize - inSize, so the longer entry orders
     * first: "ab" against "abc" gives 1, and equal inputs give 0.
     */
    public int compareInputs(CstEntry otherEntry) {
        int inSize = inputs.size();
        int otherSize = otherEntry.inputs.size();
        int remaining = Math.min(inSize, otherSize);
        int index = 0;
        while (remaining-- != 0) {
            int thisChar = ((CstCharacter) this.inputs.elementAt(index)).getLow() & 0xff;
            int thatChar = ((CstCharacter) otherEntry.inputs.elementAt(index++)).getLow() & 0xff;
            if (thisChar != thatChar) {
                return thisChar - thatChar;
            }
        }
        return otherSize-inSize;
    }

    /**
     * Returns the header count plus the number of input and output characters.
     */
    public int encodedLength() {
        // The 3 matches the three header shorts that write emits before the characters.
        return 3 + inputs.size() + outputs.size();
    }

    public String toString() {
        return "\nInput : " + inputText() + "\n" + "Mode  : " + describeMode() + "\n" +
                "Output: " + outputString() + "\n";
    }

    /**
     * The resources parameter shadows the static bundle; it collects the PaaEntity and
     * PatternCharacter objects the entry refers to, each added once by the describe methods.
     */
    public String toDebugXml(Vector resources) {
        String entry = "\n<CST_ENTRY " + describeMode() + " >\n";
        entry += describeInputs(resources);
        entry += describeOutputs(resources);
        entry += "</CST_ENTRY>\n";
        return entry;
    }

    /**
     * Builds four rows per input: a code, a kind letter, and two rows that together show a value,
     * either a printable char above '-' or two hex digits stacked high over low. Rows start with
     * eight-character margins, and the first number row holds "INPUT : " instead.
     */
    private String describeInputs(Vector usedEntities) {
        String description = "";
        String codes = "        ";
        String names = "        ";
        String numbers = "INPUT : ";
        String values = "        ";
        char symbol;
        String name;
        int number;
        int n = 0;
        int fCnt = 0, eCnt = 0;
        for (Enumeration characters = inputs.elements(); characters.hasMoreElements(); ) {
            CstCharacter character = (CstCharacter)characters.nextElement();
            symbol = (char)character.getLow();
            PaaEntity entity;
            switch (character.getCategory()) {
                case 0:
                    if (!usedEntities.contains(entity = PaaBase.findEntryInContainer(symbol, 0))) {
                        usedEntities.add(entity);
                    }
                    // P inputs are numbered by a running count from 1, not by entity ID, e.g. the
                    // third one shows 0 over 3.
                    eCnt++;
                    codes += '*';
                    names += 'P';
                    numbers += (char) HexCodec.HEX_DIGITS[eCnt / 16];
                    values += (char) HexCodec.HEX_DIGITS[eCnt % 16];
                    break;
                case 2:
                    if (!usedEntities.contains(entity = PaaBase.findEntryInContainer(symbol, 2))) {
                        usedEntities.add(entity);
                    }
                    fCnt++;
                    codes += '*';
                    names += 'F';
                    numbers += (char) HexCodec.HEX_DIGITS[fCnt / 16];
                    values += (char) HexCodec.HEX_DIGITS[fCnt % 16];
                    break;
                case 3:
                    if (!usedEntities.contains(entity = PaaBase.findEntryInContainer(symbol, 4))) {
                        usedEntities.add(entity);
                    }
                    // V inputs show their entity ID plus one, e.g. ID 16 gives 17, shown as 1 over
                    // 1.
                    number = entity.getId() + 1;
                    codes += '*';
                    names += 'V';
                    numbers += (char) HexCodec.HEX_DIGITS[number / 16];
                    values += (char) HexCodec.HEX_DIGITS[number % 16];
                    break;
                case 1:
                    // C inputs are cast to PatternCharacter and show their ID as the character
                    // itself when it lies in 32 to 127, otherwise as two hex digits.
                    PatternCharacter pattern = (PatternCharacter)PaaBase.findEntryInContainer(symbol, 1);
                    if (!usedEntities.contains(pattern)) {
                        usedEntities.add(pattern);
                    }
                    number = pattern.getId();
                    codes += '*';
                    names += 'C';
                    if (number >= 32 && number <= 127) {
                        numbers += (char)number;
                        values += '-';
                    }
                    else {
                        numbers += (char) HexCodec.HEX_DIGITS[number / 16];
                        values += (char) HexCodec.HEX_DIGITS[number % 16];
                    }
                    break;
                default:
                    // The short name under mode 1 picks the kind letter: dc, dce and ica give d, e
                    // and i, anything else m.
                    name = character.getShortName(1);
                    names += (name.equals("dc")) ? 'd' :
                        (name.equals("dce")) ? 'e' :
                        (name.equals("ica")) ? 'i' : 'm';
                    // The short name under the entry's own mode picks the code letter; names not
                    // listed give a blank.
                    name = character.getShortName(mode);
                    codes += (name.equals("inb")) ? 'b' :
                        (name.equals("ina")) ? 'a' :
                        (name.equals("fls")) ? 's' :
                        (name.equals("fle")) ? 'e' :
                        (name.equals("fln")) ? 'c' :
                        (name.equals("g08")) ? '8' :
                        (name.equals("g16")) ? '6' :
                        (name.equals("g24")) ? '4' :
                        (name.equals("gpl")) ? 'g' :
                        (name.equals("tps")) ? 's' :
                        (name.equals("tpe")) ? 'e' :
                        (name.equals("tpn")) ? 'c' :
                        (name.equals("prm")) ? 'p' :
                            ' ';
                    if (symbol >= 32 && symbol <= 127) {
                        numbers += symbol;
                        values += '-';
                    }
                    else {
                        numbers += (char) HexCodec.HEX_DIGITS[symbol / 16];
                        values += (char) HexCodec.HEX_DIGITS[symbol % 16];
                    }
                    break;
            }
            // After 70 characters the rows are flushed with a trailing " ~" as a continuation mark
            // and restarted with blank margins, so the INPUT label appears only on the first
            // block.
            if (++n > 69) {
                description += codes + " ~\n" + names + " ~\n" + numbers + " ~\n" + values + " ~\n";
                codes = names = numbers = values = "        ";
                n = 0;
            }
        }
        // Flushes the last partial block without the continuation mark; an entry with no inputs
        // gives an empty string.
        if (n > 0) {
            description += codes + "\n" + names + "\n" + numbers + "\n" + values + "\n";
        }
        return description;
    }

    /**
     * Mirrors describeInputs with three rows for the outputs, skipping the same prefix as
     * collectOutput: six for counted flush and transparent entries, one for reply and PAA event.
     */
    private String describeOutputs(Vector usedEntities) {
        String description = "";
        String blank = "        ";
        String codes = "        ";
        String numbers = "OUTPUT: ";
        String values = blank;
        int n = 0;
        int skip = 0;
        CstCharacter out;
        char symbol;
        int code;
        PaaEntity entity;
        Enumeration e = outputs.elements();
        if ((mode == CMD_FLUSH) || (mode == CMD_TRANSPARENT)) {
            out = findActiveInput();
            if (out != null && out.hasAnyFlag(8)) {
                skip = 6;
            }
        }
        else if ((mode == CMD_REPLY) || (mode == CMD_PAAEVENT)) {
            skip = 1;
        }
        // Stops early when there are fewer outputs than the prefix, leaving nothing to describe.
        for (int i = 0; i < skip && e.hasMoreElements(); i++) {
            e.nextElement();
        }
        while (e.hasMoreElements()) {
            out = (CstCharacter)e.nextElement();
            symbol = (char)out.getLow();
            code = out.getSubValue();
            switch (out.getHighNibble()) {
                // Nibble 1 shows its sub-value plus one under P while nibble 0 shows it unchanged:
                // sub-value 4 gives 0 over 5 and 0 over 4.
                case 1:
                    code++;
                    // falls through
                case 0:
                    codes += "P";
                    numbers += (char) HexCodec.HEX_DIGITS[code / 16];
                    values += (char) HexCodec.HEX_DIGITS[code % 16];
                    break;
                case 2:
                    code++;
                    codes += "F";
                    numbers += (char) HexCodec.HEX_DIGITS[code / 16];
                    values += (char) HexCodec.HEX_DIGITS[code % 16];
                    break;
                case 3:
                    // Nibbles 3 and 8 look up container types 4 and 3, the same mapping
                    // validateEntities uses, and record the entity before showing sub-value plus
                    // one.
                    entity = PaaBase.findEntryInContainer(code, 4);
                    if (!usedEntities.contains(entity)) {
                        usedEntities.add(entity);
                    }
                    code++;
                    codes += "V";
                    numbers += (char) HexCodec.HEX_DIGITS[code / 16];
                    values += (char) HexCodec.HEX_DIGITS[code % 16];
                    break;
                case 8:
                    entity = PaaBase.findEntryInContainer(code, 3);
                    if (!usedEntities.contains(entity)) {
                        usedEntities.add(entity);
                    }
                    code++;
                    codes += "@";
                    numbers += (char) HexCodec.HEX_DIGITS[code / 16];
                    values += (char) HexCodec.HEX_DIGITS[code % 16];
                    break;
                default:
                    if (symbol >= 32 && symbol <= 127) {
                        codes += " ";
                        numbers += symbol;
                        values += "-";
                    }
                    else {
                        codes += " ";
                        numbers += (char) HexCodec.HEX_DIGITS[symbol / 16];
                        values += (char) HexCodec.HEX_DIGITS[symbol % 16];
                    }
                    break;
            }
            // Wraps every 70 characters, just as describeInputs does.
            if (++n > 69) {
                description += codes + " ~\n" + numbers + " ~\n" + values + " ~\n";
                values = numbers = codes = blank;
                n = 0;
            }
        }
        if (n > 0) {
            description += codes + "\n" + numbers + "\n" + values + "\n";
        }
        return description;
    }

    /**
     * Examines correct formatting of this CstEntry's input and output sequences
     * as well as correct concatenation between the two, setting the error or
     * warning flag and message.
     */
    public void validate() {
        // reset flags
        hasWarningFlag = false;
        // Flags and message are reset before dispatch because some validators append to message
        // with +=, which would otherwise extend stale text.
        hasErrorFlag = false;
        message = "";

        // Remove, cston, cstoff, reset, PAA event, variable and reset vars have no case, so they
        // are never flagged.
        switch (mode) {
            case CMD_REPLACE:
                checkEchoOutput();
                break;

            case CMD_INSERT:
                validateInsert();
                break;

            case CMD_REPLY:
                validateReply();
                break;

            case CMD_FLUSH:
            case CMD_TRANSPARENT:
                validateTransparent();
                break;

            case CMD_SKIPGFX:
                validateSkipGfx();
                break;

            case CMD_SELECTCST:
                validateSelectCst();
                break;

            default:
                break;
        }

        // an empty message is stored as null
        if (message.length() == 0) {
            message = null;
        }
    }

    /**
     * Each input adds its own nodes under parent, given the entry's mode; outputs are not added.
     */
    public void addToTree(DefaultMutableTreeNode parent) {
        for (Enumeration iter = inputs.elements(); iter.hasMoreElements();) {
            ((CstCharacter) iter.nextElement()).addToTree(mode, parent);
        }
    }

    private void validateReply() {
        // At least two outputs are required: collectOutput drops the first for reply entries, so a
        // single output would leave no reply text.
        if (outputs.size() < 2) {
            this.hasErrorFlag = true;
            this.message = resources.getMessage("mustDefineOutput1") + ": ";
            this.message += resources.getMessage("mustDefineOutput2") + " " + resources.getText("reply") +
                    " " + resources.getText("mode") + ".";
        }
    }

    /**
     * Only warns, when the low-value output text equals the input text; replace mode skips no
     * output prefix.
     */
    private void checkEchoOutput() {
        String inString = inputText();
        if (outputString().compareTo(inString) == 0) {
            this.hasWarningFlag = true;
            this.message = resources.getMessage("outputEqualsInput1") + ": ";
            this.message += resources.getMessage("outputEqualsInput2");
        }
    }

    /**
     * The two checks are independent, so both messages can appear, joined by " - "; this relies on
     * validate having reset message to an empty string.
     */
    private void validateInsert() {
        // check if output defined
        if (outputs.size() == 0) {
            this.hasErrorFlag = true;
            this.message += resources.getMessage("mustDefineOutput1") + ": ";
            this.message += resources.getMessage("mustDefineOutput2") + " " + resources.getText("insert") +
                    " " + resources.getText("mode");
        }
        // check if an attribute is set
        if (findActiveInputs().size() < 1) {
            this.message += (hasErrorFlag ? " - " : "");
            this.hasErrorFlag = true;
            this.message += resources.getMessage("noAttributeSet1");
            this.message += ": " + resources.getText("insert") + " " + resources.getMessage("noAttributeSet2");
        }
    }

    /**
     * Only checks that at least one output exists.
     */
    private void validateSelectCst() {
        // check if output defined
        if (outputs.size() == 0) {
            this.hasErrorFlag = true;
            this.message = resources.getMessage("mustDefineOutput1") + ": ";
            this.message += resources.getMessage("mustDefineOutput2") + " " + resources.getText("selectcst") +
                    " " + resources.getText("mode");
        }
    }

    /**
     * Walks the active inputs. If the first has flag 2, later inputs before one with flag 32 count
     * as extra starts; from that input on each counts as an end, and the last one decides endFound
     * by flag 4. Reaching flag 32 without a final flag-4 input is an error; more than one start or
     * end is a warning. A first input without flag 2 only warns when more active inputs follow.
     */
    private void validateTransparent() {
        Vector inputs = findActiveInputs();
        int size = inputs.size();
        int index = 0;
        if (size < 1) {
            this.hasErrorFlag = true;
            this.message = resources.getMessage("noAttributeSet1");
            this.message += ": " + resources.getText(this.mode == CMD_FLUSH ? "flush" : "transparent")
                    + " " + resources.getMessage("noAttributeSet2");
            return;
        }
        CstCharacter currentInput;
        currentInput = (CstCharacter)inputs.elementAt(index++);
        if (currentInput.hasAnyFlag(2)) {
            int startCount = 1, endCount = 0;
            int state = 0; // 0 = before the end attribute, 1 = after it
            boolean endFound = false;
            // With active flags 2, 32|4 there is no message; 2, 32 gives the missing-end error; 2,
            // 32, 4 passes with endCount 1; 2, 1, 32|4 warns because startCount becomes 2; 2 alone
            // passes.
            while (index < size) {
                currentInput = (CstCharacter)inputs.elementAt(index++);
                switch (state) {
                    case 0:
                        if (currentInput.hasAnyFlag(32)) {
                            state = 1;
                            if (currentInput.hasAnyFlag(4)) {
                                endFound = true;
                                endCount++;
                            }
                        }
                        else {
                            startCount++;
                        }
                        break;
                    case 1:
                        endFound = currentInput.hasAnyFlag(4);
                        endCount++;
                        break;
                }
            }
            if (state == 1 && !endFound) {
                this.hasErrorFlag = true;
                this.message = resources.getMessage("noEndAttributeSet1");
                this.message += ": " + resources.getMessage("noEndAttributeSet2");
            }
            else {
                if (startCount > 1 || endCount > 1) {
                    this.hasWarningFlag = true;
                    this.message = resources.getMessage("attributeAlreadySet1") + ": ";
                    this.message += resources.getMessage("attributeAlreadySet2");
                }
            }
        }
        else if (size > 1) {
            this.hasWarningFlag = true;
            this.message = resources.getMessage("attributeAlreadySet1") + ": ";
            this.message += resources.getMessage("attributeAlreadySet2");
        }
    }

    /**
     * No active input is an error and more than one is a warning; exactly one passes.
     */
    private void validateSkipGfx() {
        int size = findActiveInputs().size();
        if (size < 1) {
            this.hasErrorFlag = true;
            this.message = resources.getMessage("noAttributeSet1") + ": ";
            this.message += resources.getText("skipgfx") + " " + resources.getMessage("noAttributeSet2");
        }
        else if (size > 1) {
            this.hasWarningFlag = true;
            this.message += resources.getMessage("attributeAlreadySet1") + ": ";
            this.message += resources.getMessage("attributeAlreadySet2");
        }
    }

    /**
     * Same selection as getActiveInputs; describeMode and the validators use it.
     */
    private Vector findActiveInputs() {
        Vector answer = new Vector();
        for (Enumeration e = inputs.elements(); e.hasMoreElements(); ) {
            CstCharacter cstChar = (CstCharacter)e.nextElement();
            if (cstChar.hasFlags()) {
                answer.addElement(cstChar);
            }
        }
        return answer;
    }

}

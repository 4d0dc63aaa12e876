/*
 * Models one CST table entry: an ordered list of input tokens, an ordered list of output tokens,
 * and a 16-bit mode word whose low 12 bits hold the command and whose top 4 bits hold flag bits.
 * Entries are built from text or from byte pairs and edited through the setters. validate then
 * sets error, warning and message by the command's rules, and copyFrom calls it itself.
 * getModeDescription, toString and formatEntry render the entry for people, and formatEntry also
 * adds each PAA entity it resolves to the caller's vector. write serializes the entry to a stream
 * and keeps the largest token length it has seen in maxLength.
 */
package com.dalvivik.pma.bundle;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.util.HexDigits;
import com.dalvivik.pma.util.LocalizedStrings;

/**
 * Cloneable so an entry can be copied with its own token vectors and attribute bits; the CstToken
 * objects themselves stay shared between original and copy, because Vector.clone copies only
 * references.
 */
public class CstEntry implements Cloneable {

    /**
     * Looks up localized command names, parameter labels and validation messages by key.
     */
    private static LocalizedStrings cstManager = new LocalizedStrings('e', "com.dalvivik.pma.resources.CstManager");
    protected static Vector pool = new Vector();
    protected static boolean charFlags[] = new boolean[256];
    public static final short NONE_CODE = 0;
    public static final short ONE_CODE = 1;
    /**
     * Indexed by the CMD_* values 0 to 12, so getModeDescription can use command directly as the
     * index.
     */
    public static final String COMMAND_NAMES[] = { cstManager.get("replace"),
            cstManager.get("remove"), cstManager.get("insert"), cstManager.get("flush"),
            cstManager.get("transparent"), cstManager.get("selectcst"), cstManager.get("skipgfx"),
            cstManager.get("cston"), cstManager.get("cstoff"), cstManager.get("reset"),
            cstManager.get("reply"), cstManager.get("paaEvent"), cstManager.get("variable") };
    /**
     * One row per command, in the same order as COMMAND_NAMES; a row holding only null marks a
     * command with no named parameter.
     */
    public static final String PARAMETER_NAMES[][] = { { "parameter" }, { null },
        { "before", "after" }, { "start", "end", "count" }, { "start", "end", "count" },
        { null }, { "g08", "g16", "g24", "gpl" }, { null }, { null }, { null }, { "flush" },
        { "flush" }, { "flush", "include" } };
    /**
     * FLAGS_MASK (0xF000), CLASS_MASK (0x0C00) and VALUE_MASK (0x03FF) split a 16-bit mode word
     * into four flag bits, two class bits and a ten-bit value, with no overlap.
     */
    public static final int FLAGS_MASK = 61440;
    public static final int CLASS_MASK = 3072;
    public static final int VALUE_MASK = 1023;
    public static final int FLAG_NONE = 0;
    /**
     * Each FLAG_* constant is one bit of FLAGS_MASK; addFlags and removeFlags accept only values
     * inside that mask.
     */
    public static final int FLAG_1000 = 4096;
    public static final int FLAG_2000 = 8192;
    public static final int FLAG_4000 = 16384;
    public static final int FLAG_8000 = 32768;
    /**
     * The four settings of the two CLASS_MASK bits, as tested by isBaseClass and isSecondClass.
     */
    public static final int CLASS_0 = 0;
    public static final int CLASS_400 = 1024;
    public static final int CLASS_800 = 2048;
    public static final int CLASS_C00 = 3072;
    /**
     * Command codes: they index COMMAND_NAMES and PARAMETER_NAMES and select the rules applied in
     * validate, setCommand and the formatting methods.
     */
    public static final short CMD_REPLACE = 0;
    public static final short CMD_REMOVE = 1;
    public static final short CMD_INSERT = 2;
    public static final short CMD_FLUSH = 3;
    public static final short CMD_TRANSPARENT = 4;
    public static final short CMD_SELECT_CST = 5;
    public static final short CMD_SKIP_GFX = 6;
    public static final short CMD_CST_ON = 7;
    public static final short CMD_CST_OFF = 8;
    public static final short CMD_RESET = 9;
    public static final short CMD_REPLY = 10;
    public static final short CMD_PAA_EVENT = 11;
    public static final short CMD_VARIABLE = 12;
    public static final short CLASS_400_ALT = 1024;

    public static final int ATTRIBUTE_80 = 128;
    /**
     * Ordered CstToken lists; each setter clears its list before refilling it.
     */
    private Vector inputs;
    private Vector outputs;
    /**
     * Low 12 bits of the mode word (class and value bits); flags holds the top 4 bits, so command
     * | flags rebuilds the word in write.
     */
    private short command;
    private short flags;
    /**
     * error, warning and message hold the result of the last validate call; isError, isWarning and
     * getErrorMessage hide them while FLAG_4000 is set.
     */
    private boolean error;
    private boolean warning;
    /**
     * Largest token length seen so far: setCommand resets it to a per-command baseline, and write
     * only ever raises it.
     */
    private int maxLength;
    /**
     * Same value as the end flag tested with hasFlag(32) in indexOfEnd, isPaired and
     * validateFlush.
     */
    private static final int END_BIT = 32;
    /**
     * 256-bit set stored as eight 32-bit words; see isAttributeSet for the index layout.
     */
    private int attributeBits[];
    private int reserved;
    private String message;

    /**
     * Starts empty with command 0 (replace), no flags and maxLength 1; message starts empty and
     * becomes null only after validate finds nothing.
     */
    public CstEntry() {
        inputs = new Vector();
        outputs = new Vector();
        flags = 0;
        command = 0;
        error = false;
        warning = false;
        maxLength = 1;
        attributeBits = new int[8];
        reserved = 0;
        message = "";
    }

    /**
     * type is a full mode word. Masking with -61441 (0xFFFF0FFF) keeps the class and value bits as
     * the command, and masking with 0xF000 keeps the flags, so type 0x8003 gives command 3 (flush)
     * and flags 0x8000 (once). Inputs keep full Unicode chars, and each output char becomes one
     * token.
     */
    public CstEntry(String input, short type, String output) {
        inputs = new Vector();
        outputs = new Vector();
        flags = 0;
        command = 0;
        error = false;
        warning = false;
        maxLength = 1;
        attributeBits = new int[8];
        reserved = 0;
        message = "";
        setCommand((short)(type & -61441));
        flags = (short)(type & 0xf000);
        setInput(input, true);
        setOutput(output);
    }

    /**
     * Splits type the same way as the String constructor, but builds tokens from byte pairs; see
     * setInputFromBytes.
     */
    public CstEntry(byte input[], short type, byte output[]) {
        inputs = new Vector();
        outputs = new Vector();
        flags = 0;
        command = 0;
        error = false;
        warning = false;
        maxLength = 1;
        attributeBits = new int[8];
        reserved = 0;
        message = "";
        setCommand((short)(type & -61441));
        flags = (short)(type & 0xf000);
        setInputFromBytes(input);
        setOutputFromBytes(output);
    }

    /**
     * Returns the live vector, so a caller's changes alter this entry without revalidating it.
     */
    public Vector getInputs() {
        return inputs;
    }

    /**
     * The vectors and attribute array are copied so that later edits to the copy's lists leave the
     * original alone; InternalError covers CloneNotSupportedException, which cannot occur because
     * the class is Cloneable.
     */
    public synchronized Object clone() {
        try {
            CstEntry copy = (CstEntry)super.clone();
            copy.inputs = (Vector)inputs.clone();
            copy.outputs = (Vector)outputs.clone();
            copy.attributeBits = (int[])attributeBits.clone();
            return copy;
        } catch(CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /**
     * Takes shallow copies of the other entry's token lists, plus its command and flags, then
     * revalidates. setCommand resets maxLength for the new command, while attributeBits keeps its
     * current contents.
     */
    public void copyFrom(CstEntry other) {
        inputs = (Vector)other.inputs.clone();
        outputs = (Vector)other.outputs.clone();
        setCommand(other.getCommand());
        flags = other.flags;
        validate();
    }

    /**
     * One char per input token: the Unicode value when toUnicode is true, otherwise the token's
     * code, each narrowed to char.
     */
    public char[] getInputChars(boolean toUnicode) {
        char result[] = new char[inputs.size()];
        if(toUnicode)
            for(int i = 0; i < result.length; i++)
                result[i] = (char)((CstToken)inputs.elementAt(i)).getUnicode();
        else
            for(int i = 0; i < result.length; i++)
                result[i] = (char)((CstToken)inputs.elementAt(i)).getCode();
        return result;
    }

    public String getInputString(boolean toUnicode) {
        return new String(getInputChars(toUnicode));
    }

    /**
     * Input as codes rather than Unicode; validateOutputEquality compares this text with
     * getOutput.
     */
    public String getInputText() {
        return getInputString(false);
    }

    /**
     * Low byte of each input code, so code 0x0141 gives 0x41.
     */
    public char[] getInputBytes() {
        char result[] = new char[inputs.size()];
        for(int i = 0; i < result.length; i++)
            result[i] = (char)(((CstToken)inputs.elementAt(i)).getCode() & 0xff);
        return result;
    }

    /**
     * Replaces every input with one token per char. When toUnicode is false, each char is first
     * cut to its low byte, so U+0141 becomes 0x41.
     */
    public void setInput(String text, boolean toUnicode) {
        inputs.removeAllElements();
        char array[] = text.toCharArray();
        if(toUnicode)
            for(int i = 0; i < array.length; i++)
                inputs.addElement(new CstToken(array[i]));
        else
            for(int i = 0; i < array.length; i++)
                inputs.addElement(new CstToken((char)(array[i] & 0xff)));
    }

    public void setInputLatin1(String text) {
        setInput(text, false);
    }

    /**
     * Reads the array as consecutive byte pairs, one token per pair, and passes the second byte of
     * each pair to CstToken first. The array must have even length, because each step reads index
     * i + 1. Both bytes are masked to 0..255 to undo sign extension.
     */
    private void setInputFromBytes(byte bytes[]) {
        inputs.removeAllElements();
        for(int i = 0; i < bytes.length; i += 2)
            inputs.addElement(new CstToken(bytes[i + 1] & 0xff, bytes[i] & 0xff));
    }

    /**
     * With noCount set, flush and transparent skip the first six outputs when the first marked
     * input has flag 8, because parseDecimal reads the count from those positions; reply and
     * paaEvent always skip their first output. With 8 outputs and a skip of 6, the result holds 2
     * chars, taken from positions 6 and 7.
     */
    public char[] getOutputChars(boolean noCount, boolean toUnicode) {
        int size = outputs.size();
        int skip = 0;
        CstToken token;
        if(noCount && (command == 3 || command == 4)) {
            token = findMarkedInput();
            if(token != null && token.hasFlag(8))
                skip = 6;
        } else if(command == 10 || command == 11)
            skip = 1;
        // The array size is the output count minus the skipped prefix, and is never below zero.
        char array[] = new char[Math.max(size - skip, 0)];
        if(toUnicode) {
            // i fills the array while skip walks the outputs, so the two advance together until
            // every remaining output is copied.
            for(int i = 0; skip < size; i++)
                array[i] = (char)((CstToken)outputs.elementAt(skip++)).getUnicode();
        } else {
            for(int i = 0; skip < size; i++)
                array[i] = (char)((CstToken)outputs.elementAt(skip++)).getCode();
        }
        return array;
    }

    /**
     * Passes noCount false, so the count digits of flush and transparent stay in the result; reply
     * and paaEvent still drop their first output.
     */
    public String getOutputString(boolean toUnicode) {
        return new String(getOutputChars(false, toUnicode));
    }

    public String getOutput() {
        return getOutputString(false);
    }

    /**
     * Low byte of each output code, mirroring getInputBytes.
     */
    public char[] getOutputBytes() {
        char result[] = new char[outputs.size()];
        for(int i = 0; i < result.length; i++)
            result[i] = (char)(((CstToken)outputs.elementAt(i)).getCode() & 0xff);
        return result;
    }

    /**
     * Places each token's high byte in bits 8 to 15 and leaves the low byte zero, so high byte
     * 0x12 gives 0x1200.
     */
    public int[] getOutputCodes() {
        int result[] = new int[outputs.size()];
        for(int i = 0; i < result.length; i++)
            result[i] = ((CstToken)outputs.elementAt(i)).getHighByte() << 8 & 0xff00;
        return result;
    }

    public Vector getOutputs() {
        return outputs;
    }

    /**
     * Each char becomes one token with no byte masking, unlike setInput with toUnicode false.
     */
    public void setOutput(String text) {
        setOutputChars(text.toCharArray());
    }

    public void setOutputChars(char array[]) {
        outputs.removeAllElements();
        for(int i = 0; i < array.length; i++)
            outputs.addElement(new CstToken(array[i]));
    }

    /**
     * Uses the same pair layout as setInputFromBytes.
     */
    private void setOutputFromBytes(byte bytes[]) {
        outputs.removeAllElements();
        for(int i = 0; i < bytes.length; i += 2)
            outputs.addElement(new CstToken(bytes[i + 1] & 0xff, bytes[i] & 0xff));
    }

    /**
     * An error from validate is reported only while FLAG_4000 is clear; hasUnmappedEntity sets
     * that flag.
     */
    public boolean isError() {
        return !hasFlags(FLAG_4000) && error;
    }

    public boolean isWarning() {
        return !hasFlags(FLAG_4000) && warning;
    }

    /**
     * Sets the case of every output token to 0.
     */
    public void resetOutputCases() {
        for(Enumeration e = outputs.elements(); e.hasMoreElements();)
            ((CstToken)e.nextElement()).setCase(0);
    }

    /**
     * First marked input in list order, or null when none is marked; getOutputChars and
     * formatOutputs check it for flag 8.
     */
    public CstToken findMarkedInput() {
        CstToken token;
        for(Enumeration e = inputs.elements(); e.hasMoreElements();)
            if((token = (CstToken)e.nextElement()).isMarked())
                return token;
        return null;
    }

    /**
     * Only flush and transparent entries have an end position: the index of the first input with
     * flag 32. Inputs [a, b(32), c] give 1; other commands, and inputs without that flag, give -1.
     */
    public int indexOfEnd() {
        int index = 0;
        if(command == 3 || command == 4) {
            for(Enumeration e = inputs.elements(); e.hasMoreElements();)
                if(((CstToken)e.nextElement()).hasFlag(32))
                    return index;
                else
                    index++;
        }
        return -1;
    }

    /**
     * True when any input has an input kind other than -1, or any output has bit 8 set.
     */
    public boolean hasPendingCount() {
        Enumeration e = inputs.elements();
        while(e.hasMoreElements()) {
            CstToken t = (CstToken)e.nextElement();
            if(t.getInputKind() != -1)
                return true;
        }
        for(e = outputs.elements(); e.hasMoreElements();) {
            CstToken t = (CstToken)e.nextElement();
            if(t.hasBit(8))
                return true;
        }
        return false;
    }

    /**
     * Inputs are tested with matchesFlag and outputs with hasBit, so the same number may be
     * checked differently on each side.
     */
    public boolean containsFlag(int flag, boolean inInputs) {
        if(inInputs) {
            for(Enumeration e = inputs.elements(); e.hasMoreElements();)
                if(((CstToken)e.nextElement()).matchesFlag(flag))
                    return true;
        } else {
            for(Enumeration e = outputs.elements(); e.hasMoreElements();)
                if(((CstToken)e.nextElement()).hasBit(flag))
                    return true;
        }
        return false;
    }

    /**
     * For flush and transparent, walks the marked inputs until it finds one with flag 2, then
     * returns true if any later marked input has flag 32. Marked inputs [s(2), x, e(32)] give
     * true, and [e(32), s(2)] give false because the end comes before the start.
     */
    public boolean isPaired() {
        boolean paired = false;
        if(command == 3 || command == 4) {
            boolean ignoreFirst = false;
            for(Enumeration e = getMarkedInputs().elements(); e.hasMoreElements() && !paired;) {
                CstToken token = (CstToken)e.nextElement();
                if(!ignoreFirst)
                    ignoreFirst = token.hasFlag(2);
                else
                    paired = token.hasFlag(32);
            }

        }
        return paired;
    }

    /**
     * Looks up inputs of kind 0, 1, 2 and 3 with findEntry kinds 0, 1, 2 and 4, and outputs of
     * kind 3 and 8 with kinds 4 and 3; tokens of other kinds are not looked up. The first failed
     * lookup sets FLAG_4000, which from then on hides errors and warnings, and returns true. This
     * method only sets the flag, and removeFlags is the way to clear it.
     */
    public boolean hasUnmappedEntity() {
        //check input
        Enumeration e = inputs.elements();
        while(e.hasMoreElements()) {
            CstToken token = (CstToken)e.nextElement();
            int kind;
            switch(token.getInputKind()) {
            case 0: // '\0'
                kind = 0;
                break;

            case 1: // '\001'
                kind = 1;
                break;

            case 2: // '\002'
                kind = 2;
                break;

            case 3: // '\003'
                kind = 4;
                break;

            default:
                continue;
            }
            if(PaaBase.findEntry(token.getCode(), kind) == null) {
                addFlags(FLAG_4000);
                return true;
            }
        }
        for(e = outputs.elements(); e.hasMoreElements();) { //check output
            CstToken token = (CstToken)e.nextElement();
            int kind;
            switch(token.getOutputKind()) {
            case 3: // '\003'
                kind = 4;
                break;

            case 8: // '\b'
                kind = 3;
                break;

            default:
                continue;
            }
            if(PaaBase.findEntry(token.getOutputCode(), kind) == null) {
                addFlags(FLAG_4000);
                return true;
            }
        }

        return false;
    }

    /**
     * Collects the marked inputs, in order, into a new vector; the entry's own list is unchanged.
     */
    public Vector getMarkedInputs() {
        Vector result = new Vector();
        Enumeration e = inputs.elements();
        while(e.hasMoreElements()) {
            CstToken token = (CstToken)e.nextElement();
            if(token.isMarked())
                result.addElement(token);
        }
        return result;
    }

    /**
     * Null both while FLAG_4000 is set and when the last validate found nothing to report.
     */
    public String getErrorMessage() {
        return !hasFlags(FLAG_4000) ? message : null;
    }

    /**
     * Uses the same high-byte layout as getOutputCodes.
     */
    public int[] getInputCodes() {
        int result[] = new int[inputs.size()];
        for(int i = 0; i < result.length; i++)
            result[i] = ((CstToken)inputs.elementAt(i)).getHighByte() << 8 & 0xff00;
        return result;
    }

    /**
     * Builds a label from the command name, adds "once" when bit 15 of flags is set, and adds a
     * parameter note for commands whose marked inputs carry one. command must be 0 to 12 here,
     * because it indexes COMMAND_NAMES directly.
     */
    public String getModeDescription() {
        String result = "";
        String value = COMMAND_NAMES[command];
        // flags is a short, so bit 15 makes it negative; after promotion to int, masking with
        // 0x8000 still yields 0x8000, so the test holds.
        if((flags & 0x8000) > 0)
            value = (new StringBuffer()).append(value).append(" ").append(cstManager.get("once")).toString();
        int j = 0;
        Vector vector = collectMarkedInputs();
        int size = vector.size();
        if(size > 0)
            switch(command) {
            default:
                break;

            case 0: // '\0'
                value = (new StringBuffer()).append(value).append(": ").append(cstManager.get("parameter")).toString();
                break;

            case 3: // '\003'
            case 4: // '\004'
                // For flush and transparent, the first marked input decides the label. Flag 2
                // gives start, with "-> end" added once a later marked input has flag 32 (j stops
                // the search at that point); flag 4 gives end; flag 8 gives the count read from up
                // to the first six outputs.
                CstToken token = (CstToken)vector.elementAt(0);
                if(token.hasFlag(2)) {
                    value = (new StringBuffer()).append(value).append(": ").append(cstManager.get("start")).toString();
                    for(int k = 1; j == 0 && k < size; k++)
                        if(((CstToken)vector.elementAt(k)).hasFlag(32)) {
                            j = 1;
                            value = (new StringBuffer()).append(value).append(" -> ").append(cstManager.get("end")).toString();
                        }
                } else if(token.hasFlag(4))
                    value = (new StringBuffer()).append(value).append(": ").append(cstManager.get("end")).toString();
                else if(token.hasFlag(8)) {
                    // Outputs '0', '1', '2' give 12; Math.min keeps the read inside the list when
                    // there are fewer than six outputs.
                    int count = parseDecimal(0, Math.min(outputs.size(), 6));
                    value = (new StringBuffer()).append(value).append(": ").append(cstManager.get("count")).append(" = ").append(count).toString();
                }
                break;

            case 6: // '\006'
                CstToken token2 = (CstToken)vector.elementAt(0);
                // Attribute 6 of the first marked input is passed to cstManager.get as the key
                // that names the chosen parameter.
                value = (new StringBuffer()).append(value).append(": ").append(cstManager.get(token2.getAttribute(6))).toString();
                break;
            }
        // PaaEvent entries read outputs[0] as the ID when the entry has at least one output.
        if(command == 11 && outputs.size() > 0) {
            CstToken token = (CstToken)outputs.elementAt(0);
            value = (new StringBuffer()).append(value).append(": ID = ").append(token.getUnicode()).toString();
        }
        result = value;
        return result;
    }

    /**
     * Reads outputs from start to end - 1 as decimal digits, subtracting 48 ('0') from each code;
     * the loop also stops at the list size, and an empty range yields 0.
     */
    private int parseDecimal(int start, int end) {
        int result = 0;
        int size = outputs.size();
        for(int i = start; i < size && i < end; i++)
            result = result * 10 + (((CstToken)outputs.elementAt(i)).getCode() - 48);
        return result;
    }

    /**
     * Writes a header of three 16-bit values (input count, output count, mode word), then each
     * input and each output token. Each writeTo return value can raise maxLength, which is
     * returned and kept for later calls.
     */
    public int write(DataOutputStream out) throws IOException {
        int inputSize = inputs.size();
        int outputSize = outputs.size();
        out.writeShort(inputSize);
        out.writeShort(outputSize);
        // writeShort keeps only the low 16 bits, so the sign extension of a flags value with bit
        // 15 set never reaches the stream.
        out.writeShort(command | flags);
        for(int i = 0; i < inputSize; i++)
            maxLength = Math.max(maxLength, ((CstToken)inputs.elementAt(i)).writeTo(out, true));

        for(int i = 0; i < outputSize; i++)
            maxLength = Math.max(maxLength, ((CstToken)outputs.elementAt(i)).writeTo(out, false));

        return maxLength;
    }

    public short getCommand() {
        return command;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Tests the same bit as FLAG_4000 (0x4000).
     */
    public boolean hasCaseBit() {
        return (flags & 0x4000) > 0;
    }

    public boolean isOnce() {
        return (flags & 0x8000) > 0;
    }

    /**
     * The class is read from bits 10 and 11 of command: 0 for the base class, and 0x400 (1024) for
     * the second class in isSecondClass.
     */
    public boolean isBaseClass() {
        return (command & 0xc00) == 0;
    }

    public boolean isSecondClass() {
        return (command & 0xc00) == 1024;
    }

    /**
     * True when flags shares any bit with value.
     */
    public boolean hasFlags(int value) {
        return (flags & value) > 0;
    }

    /**
     * Applies only values inside FLAGS_MASK, where masking with 0xFFFF0FFF must give 0:
     * addFlags(0x4000) sets FLAG_4000, while addFlags(0x4001) does nothing.
     */
    public void addFlags(int value) {
        if((value & 0xffff0fff) == 0)
            flags |= value;
    }

    /**
     * Uses the same mask check as addFlags, so a value with any bit outside 0xF000 is ignored.
     */
    public void removeFlags(int value) {
        if((value & 0xffff0fff) == 0)
            flags &= ~value;
    }

    /**
     * index / 32 picks one of the eight words and index % 32 picks the bit, so index 40 is bit 8
     * of word 1; indexes outside 0..255 read as false.
     */
    public boolean isAttributeSet(int index) {
        if(index >= 0 && index < 256) {
            int mask = attributeBits[index / 32];
            return (mask & 1 << index % 32) != 0;
        } else {
            return false;
        }
    }

    /**
     * Out-of-range indexes are ignored, as in clearAttributeBit.
     */
    public void setAttributeBit(int index) {
        if(index >= 0 && index < 256)
            attributeBits[index / 32] |= 1 << index % 32;
    }

    public void clearAttributeBit(int index) {
        if(index >= 0 && index < 256)
            attributeBits[index / 32] &= ~(1 << index % 32);
    }

    /**
     * Also resets maxLength to the command's baseline (3 for reply, 5 for paaEvent and variable, 1
     * otherwise), replacing any larger value that write recorded.
     */
    public void setCommand(short type) {
        command = type;
        switch(command) {
        case 10: // '\n'
            maxLength = 3;
            break;

        case 11: // '\013'
        case 12: // '\f'
            maxLength = 5;
            break;

        default:
            maxLength = 1;
            break;
        }
    }

    /**
     * Compares the low bytes of the input codes position by position and returns the first
     * difference. When one input is a prefix of the other, it returns l2 - l1, so the longer input
     * sorts first: "ab" against "abc" gives 3 - 2 = 1. Outputs, command and flags play no part.
     */
    public int compareTo2(CstEntry other) {
        int l1 = inputs.size();
        int l2 = other.inputs.size();
        int lx = Math.min(l1, l2);
        int j = 0;
        int k;
        int k2;
        do {
            if(lx == 0)
                return l2 - l1;
            lx--;
            k = ((CstToken)inputs.elementAt(j)).getCode() & 0xff;
            k2 = ((CstToken)other.inputs.elementAt(j++)).getCode() & 0xff;
        } while(k == k2);
        return k - k2;
    }

    /**
     * 3 for the three header values that write emits, plus one per input token and one per output
     * token.
     */
    public int getEncodedSize() {
        return 3 + inputs.size() + outputs.size();
    }

    /**
     * Shows the inputs as codes and the outputs through getOutput, which keeps the count digits.
     */
    public String toString() {
        return (new StringBuffer())
                .append("\n").append("Input : ").append(getInputText()).append("\n")
                .append("Mode  : ").append(getModeDescription()).append("\n")
                .append("Output: ").append(getOutput()).append("\n")
                .toString();
    }

    /**
     * Renders the entry between CST_ENTRY tags with the mode label, the input block and the output
     * block. paaEntities is both read and filled: each entity resolved while formatting is
     * appended unless contains already finds it.
     */
    public String formatEntry(Vector paaEntities) {
        String text = (new StringBuffer()).append("\n").append("<CST_ENTRY ").append(getModeDescription()).append(" >\n").toString();
        text = (new StringBuffer()).append(text).append(formatInputs(paaEntities)).append(formatOutputs(paaEntities)).toString();
        text = (new StringBuffer()).append(text).append("</CST_ENTRY>\n").toString();
        return text;
    }

    /**
     * Lays out the inputs as four text rows with one column per token: row 1 holds a marker, row 2
     * the token type, and rows 3 and 4 the value, either as two hex digits or as a printable char
     * over '-'. The blank rows start with eight spaces to line up with the "INPUT : " label.
     */
    private String formatInputs(Vector paaEntities) {
        String result = "";
        String text = "        ";
        String delimeter = " ~\n";
        String text1 = text;
        String text2 = text;
        String text3 = "INPUT : ";
        String text4 = text;
        int count = 0;
        int count2 = 0;
        // Local counter of parameter tokens; within this method it hides the flags field.
        int flags = 0;
        for(Enumeration e = inputs.elements(); e.hasMoreElements();) {
            CstToken toke = (CstToken)e.nextElement();
            char code = (char)toke.getCode();
            switch(toke.getInputKind()) {
            case 0: // '\0'
                PaaEntity e1 = PaaBase.findEntry(code, 0);
                if(!paaEntities.contains(e1))
                    paaEntities.add(e1);
                // Parameters and fields are numbered from 1 in order of appearance, because each
                // counter grows before it is used: the second parameter shows 0 over 2.
                flags++;
                text1 = (new StringBuffer()).append(text1).append('*').toString();
                text2 = (new StringBuffer()).append(text2).append('P').toString();
                text3 = (new StringBuffer()).append(text3).append("").append((char)HexDigits.HEX_DIGITS[flags / 16]).toString();
                text4 = (new StringBuffer()).append(text4).append("").append((char)HexDigits.HEX_DIGITS[flags % 16]).toString();
                break;

            case 2: // '\002'
                PaaEntity field = PaaBase.findEntry(code, 2);
                if(!paaEntities.contains(field))
                    paaEntities.add(field);
                count2++;
                text1 = (new StringBuffer()).append(text1).append('*').toString();
                text2 = (new StringBuffer()).append(text2).append('F').toString();
                text3 = (new StringBuffer()).append(text3).append("").append((char)HexDigits.HEX_DIGITS[count2 / 16]).toString();
                text4 = (new StringBuffer()).append(text4).append("").append((char)HexDigits.HEX_DIGITS[count2 % 16]).toString();
                break;

            case 3: // '\003'
                PaaEntity variable = PaaBase.findEntry(code, 4);
                if(!paaEntities.contains(variable))
                    paaEntities.add(variable);
                // Variables show their entity id plus one, so id 9 shows 0 over A.
                int variableIndex = variable.getId() + 1;
                text1 = (new StringBuffer()).append(text1).append('*').toString();
                text2 = (new StringBuffer()).append(text2).append('V').toString();
                text3 = (new StringBuffer()).append(text3).append("").append((char)HexDigits.HEX_DIGITS[variableIndex / 16]).toString();
                text4 = (new StringBuffer()).append(text4).append("").append((char)HexDigits.HEX_DIGITS[variableIndex % 16]).toString();
                break;

            case 1: // '\001'
                PatternCharacter character = (PatternCharacter)PaaBase.findEntry(code, 1);
                if(!paaEntities.contains(character))
                    paaEntities.add(character);
                int id = character.getId();
                text1 = (new StringBuffer()).append(text1).append('*').toString();
                text2 = (new StringBuffer()).append(text2).append('C').toString();
                // Ids from 32 to 127 are shown as the char itself with '-' below; others are shown
                // as high and low hex digits, so 0x0A shows 0 over A.
                if(id >= 32 && id <= 127) {
                    text3 = (new StringBuffer()).append(text3).append("").append((char)id).toString();
                    text4 = (new StringBuffer()).append(text4).append("-").toString();
                } else {
                    text3 = (new StringBuffer()).append(text3).append("").append((char)HexDigits.HEX_DIGITS[id / 16]).toString();
                    text4 = (new StringBuffer()).append(text4).append("").append((char)HexDigits.HEX_DIGITS[id % 16]).toString();
                }
                break;

            // Literal tokens: row 2 gets a letter chosen by attribute 1, and row 1 a letter chosen
            // by the attribute indexed by the command number, or a blank when the value is not
            // listed.
            default:
              String attrib = toke.getAttribute(1);
              text2 = (new StringBuffer()).append(text2)
                                          .append(attrib.equals("dc") ? 'd' :
                                                  (attrib.equals("dce") ? 'e' :
                                                   (attrib.equals("ica") ? 'i' : 'm'))).toString();
              attrib = toke.getAttribute(command);
              text1 = (new StringBuffer()).append(text1)
                                          .append(attrib.equals("inb") ? 'b' :
                                                  (attrib.equals("ina") ? 'a' :
                                                   (attrib.equals("fls") ? 's' :
                                                    (attrib.equals("fle") ? 'e' :
                                                     (attrib.equals("fln") ? 'c' :
                                                      (attrib.equals("g08") ? '8' :
                                                       (attrib.equals("g16") ? '6' :
                                                        (attrib.equals("g24") ? '4' :
                                                         (attrib.equals("gpl") ? 'g' :
                                                          (attrib.equals("tps") ? 's' :
                                                           (attrib.equals("tpe") ? 'e' :
                                                            (attrib.equals("tpn") ? 'c' :
                                                             (attrib.equals("prm") ? 'p' :
                                                              ' '))))))))))))).toString();
                if(code >= 32 && code <= 127) {
                    text3 = (new StringBuffer()).append(text3).append("").append((char)code).toString();
                    text4 = (new StringBuffer()).append(text4).append("-").toString();
                } else {
                    text3 = (new StringBuffer()).append(text3).append("").append((char)HexDigits.HEX_DIGITS[code / 16]).toString();
                    text4 = (new StringBuffer()).append(text4).append("").append((char)HexDigits.HEX_DIGITS[code % 16]).toString();
                }
                break;
            }
            // After 70 columns, the four rows are closed with " ~" and a new block starts with
            // indented rows, so only the first block carries the label.
            if(++count > 69) {
                result = (new StringBuffer()).append(result).append(text1).append(delimeter).append(text2).append(delimeter).append(text3).append(delimeter).append(text4).append(delimeter).toString();
                text2 = text3 = text4 = (text1 = text = "        ");
                count = 0;
            }
        }

        // Any remaining columns are closed with a plain newline; with no inputs the result is
        // empty.
        if(count > 0)
            result = (new StringBuffer()).append(result).append(text1).append("\n").append(text2).append("\n").append(text3).append("\n").append(text4).append("\n").toString();
        return result;
    }

    /**
     * Lays out the outputs as three rows: a type marker, then either high and low hex digits or a
     * printable char over '-'. It first skips the same prefix as getOutputChars with noCount set:
     * six count digits for flush or transparent with a flag-8 marked input, and one output for
     * reply and paaEvent.
     */
    private String formatOutputs(Vector paaEntities) {
        String result = "";
        String text = "        ";
        String text1 = text;
        String text2 = "OUTPUT: ";
        String text3 = text;
        int i = 0;
        int count = 0;
        Enumeration e = outputs.elements();
        if(command == 3 || command == 4) {
            CstToken token = findMarkedInput();
            if(token != null && token.hasFlag(8))
                i = 6;
        } else if(command == 10 || command == 11)
            i = 1;
        // The skip also stops at the end of the list, so an entry with fewer outputs than the
        // prefix gives an empty block.
        for(int j = 0; j < i && e.hasMoreElements(); j++)
            e.nextElement();

        while(e.hasMoreElements()) {
            CstToken token = (CstToken)e.nextElement();
            char ch = (char)token.getCode();
            int index = token.getOutputCode();
            switch(token.getOutputKind()) {
            // Kind 1 is shown like kind 0, with a P marker, but numbered one higher; kinds 2, 3
            // and 8 also add one before display, while kind 0 shows its code as it is.
            case 1: // '\001'
                index++;
                // falls through

            case 0: // '\0'
                text1 = (new StringBuffer()).append(text1).append("P").toString();
                text2 = (new StringBuffer()).append(text2).append(HexDigits.HEX_DIGITS[index / 16]).toString();
                text3 = (new StringBuffer()).append(text3).append(HexDigits.HEX_DIGITS[index % 16]).toString();
                break;

            case 2: // '\002'
                index++;
                text1 = (new StringBuffer()).append(text1).append("F").toString();
                text2 = (new StringBuffer()).append(text2).append("").append((char)HexDigits.HEX_DIGITS[index / 16]).toString();
                text3 = (new StringBuffer()).append(text3).append("").append((char)HexDigits.HEX_DIGITS[index % 16]).toString();
                break;

            case 3: // '\003'
                // Variables and replies are looked up before the increment, using the code as
                // stored.
                PaaEntity variable = PaaBase.findEntry(index, 4);
                if(!paaEntities.contains(variable))
                    paaEntities.add(variable);
                index++;
                text1 = (new StringBuffer()).append(text1).append("V").toString();
                text2 = (new StringBuffer()).append(text2).append("").append((char)HexDigits.HEX_DIGITS[index / 16]).toString();
                text3 = (new StringBuffer()).append(text3).append("").append((char)HexDigits.HEX_DIGITS[index % 16]).toString();
                break;

            case 8: // '\b'
                PaaEntity reply = PaaBase.findEntry(index, 3);
                if(!paaEntities.contains(reply))
                    paaEntities.add(reply);
                index++;
                text1 = (new StringBuffer()).append(text1).append("@").toString();
                text2 = (new StringBuffer()).append(text2).append("").append((char)HexDigits.HEX_DIGITS[index / 16]).toString();
                text3 = (new StringBuffer()).append(text3).append("").append((char)HexDigits.HEX_DIGITS[index % 16]).toString();
                break;

            default:
                if(ch >= 32 && ch <= 127) {
                    text1 = (new StringBuffer()).append(text1).append(" ").toString();
                    text2 = (new StringBuffer()).append(text2).append("").append((char)ch).toString();
                    text3 = (new StringBuffer()).append(text3).append("-").toString();
                } else {
                    text1 = (new StringBuffer()).append(text1).append(" ").toString();
                    text2 = (new StringBuffer()).append(text2).append("").append((char)HexDigits.HEX_DIGITS[ch / 16]).toString();
                    text3 = (new StringBuffer()).append(text3).append("").append((char)HexDigits.HEX_DIGITS[ch % 16]).toString();
                }
                break;
            }
            // Splits into 70-column blocks the same way as formatInputs.
            if(++count > 69) {
                result = (new StringBuffer()).append(result).append(text1).append(" ~\n").append(text2).append(" ~\n").append(text3).append(" ~\n").toString();
                text3 = text2 = (text1 = text);
                count = 0;
            }
        }
        if(count > 0)
            result = (new StringBuffer()).append(result).append(text1).append("\n").append(text2).append("\n").append(text3).append("\n").toString();
        return result;
    }

    /**
     * Clears the previous result and applies the rule for the command; remove, cst on, cst off,
     * reset, paaEvent and variable have no checks. An empty message is turned into null.
     */
    public void validate() {
        warning = false;
        error = false;
        message = "";
        switch(command) {
        case 0: // '\0'
            validateOutputEquality();
            break;

        case 2: // '\002'
            validateInsert();
            break;

        case 3: // '\003'
        case 4: // '\004'
            validateFlush();
            break;

        case 5: // '\005'
            validateSelectCst();
            break;

        case 6: // '\006'
            validateSkipGfx();
            break;

        case 10: // '\n'
            validateOutputCount();
            break;

        case 1: // '\001'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
        default:
            break;
        }
        if(message.length() == 0)
            message = null;
    }

    /**
     * Each input token adds its own nodes under parent, with the command passed along.
     */
    public void addToTree(DefaultMutableTreeNode parent) {
        Enumeration e = inputs.elements();
        while(e.hasMoreElements()) {
            CstToken t = (CstToken)e.nextElement();
            t.addToTree(command, parent);
        }
    }

    /**
     * Reply entries need at least two outputs; with fewer, error is set and the message names
     * reply mode.
     */
    private void validateOutputCount() {
        if(outputs.size() < 2) {
            error = true;
            message = (new StringBuffer()).append(cstManager.getMessage("mustDefineOutput1")).append(": ").toString();
            message = (new StringBuffer()).append(message).append(cstManager.getMessage("mustDefineOutput2")).append(" ").append(cstManager.get("reply")).append(" ").append(cstManager.get("mode")).append(".").toString();
        }
    }

    /**
     * Replace entries get a warning when the output text equals the input text, both taken as
     * codes, as when input "abc" is replaced by "abc".
     */
    private void validateOutputEquality() {
        String in = getInputText();
        String out = getOutput();
        if(out.compareTo(in) == 0) {
            warning = true;
            message = (new StringBuffer()).append(cstManager.getMessage("outputEqualsInput1")).append(": ").toString();
            message = (new StringBuffer()).append(message).append(cstManager.getMessage("outputEqualsInput2")).toString();
        }
    }

    /**
     * Insert entries need at least one output and at least one marked input; when both checks
     * fail, the second message follows the first after " - ".
     */
    private void validateInsert() {
        if(outputs.size() == 0) {
            error = true;
            message = (new StringBuffer()).append(message).append(cstManager.getMessage("mustDefineOutput1")).append(": ").toString();
            message = (new StringBuffer()).append(message).append(cstManager.getMessage("mustDefineOutput2")).append(" ").append(cstManager.get("insert")).append(" ").append(cstManager.get("mode")).toString();
        }
        if(collectMarkedInputs().size() < 1) {
            message = (new StringBuffer()).append(message).append(error ? " - " : "").toString();
            error = true;
            message = (new StringBuffer()).append(message).append(cstManager.getMessage("noAttributeSet1")).toString();
            message = (new StringBuffer()).append(message).append(": ").append(cstManager.get("insert")).append(" ").append(cstManager.getMessage("noAttributeSet2")).toString();
        }
    }

    /**
     * Select-CST entries need at least one output, or error is set.
     */
    private void validateSelectCst() {
        if(outputs.size() == 0) {
            error = true;
            message = (new StringBuffer()).append(cstManager.getMessage("mustDefineOutput1")).append(": ").toString();
            message = (new StringBuffer()).append(message).append(cstManager.getMessage("mustDefineOutput2")).append(" ").append(cstManager.get("selectcst")).append(" ").append(cstManager.get("mode")).toString();
        }
    }

    /**
     * Checks the marked inputs of flush and transparent entries, and having none is an error. If
     * the first one has flag 2, later ones count as extra starts until one has flag 32; from then
     * on each counts as an end. hasForce follows flag 4 on the latest end, so the range counts as
     * closed only when the last marked input has flag 4.
     */
    private void validateFlush() {
        Vector vector = collectMarkedInputs();
        int size = vector.size();
        int index = 0;
        if(size < 1) {
            error = true;
            message = cstManager.getMessage("noAttributeSet1");
            message = (new StringBuffer()).append(message).append(": ").append(cstManager.get(command != 3 ? "transparent" : "flush")).append(" ").append(cstManager.getMessage("noAttributeSet2")).toString();
            return;
        }
        CstToken token = (CstToken)vector.elementAt(index++);
        // [s(2), e(32|4)] passes; [s(2), e(32)] is an error because hasForce stays false; [s(2),
        // s(2), e(32|4)] gives startCount 2 and a warning; a lone [s(2)] never reaches state 1 and
        // passes.
        if(token.hasFlag(2)) {
            int startCount = 1;
            int endCount = 0;
            int state = 0;
            boolean hasForce = false;
            while(index < size)  {
                token = (CstToken)vector.elementAt(index++);
                if(state == 0) {
                    if(token.hasFlag(32)) {
                        state = 1;
                        if(token.hasFlag(4)) {
                            hasForce = true;
                            endCount++;
                        }
                    } else {
                        startCount++;
                    }
                } else {
                    hasForce = token.hasFlag(4);
                    endCount++;
                }
            }
            if(state == 1 && !hasForce) {
                error = true;
                message = cstManager.getMessage("noEndAttributeSet1");
                message = (new StringBuffer()).append(message).append(": ").append(cstManager.getMessage("noEndAttributeSet2")).toString();
                return;
            }
            if(startCount <= 1 && endCount <= 1) {
                // do nothing
            } else {
                warning = true;
                message = (new StringBuffer()).append(cstManager.getMessage("attributeAlreadySet1")).append(": ").toString();
                message = (new StringBuffer()).append(message).append(cstManager.getMessage("attributeAlreadySet2")).toString();
            }

        } else if(size > 1) {
            warning = true;
            message = (new StringBuffer()).append(cstManager.getMessage("attributeAlreadySet1")).append(": ").toString();
            message = (new StringBuffer()).append(message).append(cstManager.getMessage("attributeAlreadySet2")).toString();
        }
    }

    /**
     * Skip-graphics entries need exactly one marked input: none is an error, and more than one is
     * a warning.
     */
    private void validateSkipGfx() {
        int size = collectMarkedInputs().size();
        if(size < 1) {
            error = true;
            message = (new StringBuffer()).append(cstManager.getMessage("noAttributeSet1")).append(": ").toString();
            message = (new StringBuffer()).append(message).append(cstManager.get("skipgfx")).append(" ").append(cstManager.getMessage("noAttributeSet2")).toString();
        } else if(size > 1) {
            warning = true;
            message = (new StringBuffer()).append(message).append(cstManager.getMessage("attributeAlreadySet1")).append(": ").toString();
            message = (new StringBuffer()).append(message).append(cstManager.getMessage("attributeAlreadySet2")).toString();
        }
    }

    /**
     * Selects the same tokens as getMarkedInputs; the validators and getModeDescription use it.
     */
    private Vector collectMarkedInputs() {
        Vector result = new Vector();
        Enumeration e = inputs.elements();
        while(e.hasMoreElements()) {
            CstToken token = (CstToken)e.nextElement();
            if(token.isMarked())
                result.addElement(token);
        }
        return result;
    }



}

package com.dalvivik.pma.cell;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.components.PrintTask;
import com.dalvivik.pma.file.MessageBundle;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/** A Command consisting of an input sequence, an opcode and an output sequence. */
public class Command implements Cloneable
{
    private static MessageBundle messages = CstManager.resources;
    private static int written = 1;

    /** Indicates a Replacement Type Command. */
    public final static short replaceType = 0x0000;
    /** Indicates a "Remove Command. */
    public final static short removeType = 0x0001;
    /** Each of these defines human interpretable representations for several
     * fundamental Command Group Types. */
    public final static String[] operationNames =
                                    {
                                        messages.getLabel("replace"),
                                        messages.getLabel("remove"),
                                        messages.getLabel("insert"),
                                        messages.getLabel("flush"),
                                        messages.getLabel("transparent"),
                                        messages.getLabel("selectcst"),
                                        messages.getLabel("skipgfx"),
                                        messages.getLabel("cston"),
                                        messages.getLabel("cstoff"),
                                        messages.getLabel("reset"),
                                        messages.getLabel("reply")
                                    };
    /** The mask for the type field in a command. */
    public final static int typeMask = 0xf000;
    /** The mask for the mode field in a command. */
    public final static int modeMask = 0x0c00;
    /** The mask for the value field in a command. */
    public final static int valueMask = 0x03ff;
    /** The type Bit for a regular operation. */
    public final static int typeNone = 0x0000;
    /** Type bit 0x1000. */
    public final static int typeOne = 0x1000;
    /** Type bit 0x2000. */
    public final static int typeTwo = 0x2000;
    /** Type bit 0x4000. */
    public final static int typeThree = 0x4000;
    /** The type Bit for a "once" type command. */
    public final static int onceFlag = 0x8000;
    /** Mode field pattern 0. */
    public final static int flagNone = 0x0000;
    /** Mode field pattern 1. */
    public final static int flagOne = 0x0400;
    /** Mode field pattern 2. */
    public final static int flagTwo = 0x0800;
    /** Mode field pattern 3. */
    public final static int flagThree = 0x0c00;
    /** The basic Command Type for Parameter Definition. */
    public final static short parameterType = replaceType;
    /** The Command Type for a Remove Command. */
    public final static short removeTypeAlt = removeType;
    /** The Command Type for an Insert Command. */
    public final static short insertType = 0x0002;
    /** The Command Type for a Flush Command. */
    public final static short flushType = 0x0003;
    /** The Command Type for an Transparent Command. */
    public final static short transparentType = 0x0004;
    /** The Command Type for a Select Character Set Command. */
    public final static short selectCstType = 0x0005;
    /** The Command Type for a Skip Graphics Command. */
    public final static short skipGfxType = 0x0006;
    /** The Command Type for a Turn on Alternate Character Set Command. */
    public final static short cstOnType = 0x0007;
    /** The Command Type for a Turn off Alternate Character Set Command. */
    public final static short cstOffType = 0x0008;
    /** The Command Type for a Reset Command. */
    public final static short resetType = 0x0009;
    /** The Command Type for a Reply Command. */
    public final static short replyType = 0x000a;
    /** The lowest bit of the mode field. */
    public final static short modeFlagMask = 0x0400;

    /** The actual sequence of data as captured from the input file. */
    private Vector inputs = new Vector(); // is of type ByteCell
    /** The sequence of output data. */
    private Vector outputs = new Vector(); // is of type ByteCell
    /** The type field from a Command. */
    private short typeBits = 0x000;
    /** The opcode field from a Command. */
    private short opcode = 0x0000;
    /** Flag indicating this command describes an error condition. */
    private boolean isError = false;
    /** Flag indicating this command describes a warning condition. */
    private boolean isWarning = false;
    /** The pixel position of the FIRST line of this command after it has been
     * re-rendered. */
    private int position = 0;
    /** The validation failure message. */
    protected String message = "";

    /** Construct an empty Command.
     */
    public Command()
    {
        super();
    }

    /** Construct a Command with the given data. The data objects are
     * Vectors of ByteCells each. The Vectors are copied, the ByteCells
     * themselves are NOT cloned.
     *
     * @param    inCells  a Vector of ByteCell entries for the input
     * sequence.
     * @param    command  the command opcode, replyType.
     * @param    outCells  a Vector of ByteCell-entries for the output
     * sequence.
     */
    public Command(Vector inCells, short command, Vector outCells)
    {
        super();

        // Both Vectors are shallow copies: later adds or removes on the caller's Vectors do not
        // affect this Command, but the ByteCell objects are shared, so changing a cell changes it
        // in both places.
        inputs   = (Vector) inCells.clone();
        outputs  = (Vector) outCells.clone();
        // The command short packs a type field and an opcode. The opcode keeps the low twelve bits
        // and typeBits keeps the high four. For example, 0x8003 gives opcode 3 (flush) with the
        // once flag set.
        opcode   = (short) (command & ~typeMask);
        typeBits = (short) (command & typeMask);
    } // Command

    /** Construct a Command with the given data. The data objects are String.
     *
     * @param    input the Input String.
     * @param    command  the command opcode, replyType.
     * @param    output the Output String value as String.
     */
    public Command(String input, short command, String output)
    {
        super();

        opcode   = (short) (command & ~typeMask);
        typeBits = (short) (command & typeMask);

        setInputString(input);
        setOutputString(output);
    } // Command

    /** Construct a Command with the given data. The data objects are packed
     * byte arrays, Note that the input byte array must be provided
     * in the packed format, where the first byte hold the Attribute and
     * the second byte the inut value. The data objects are packed byte arrays,
     * which need to be unpacked and stored as single elements.
     *
     * @param    input the Input Data to be converted into a String.
     * @param    command  the command opcode, replyType.
     * @param    output the Output Data as byte array.
     */
    public Command(byte[] input, short command, byte[] output)
    {
        super();

        opcode   = (short) (command & ~typeMask);
        typeBits = (short) (command & typeMask);

        // Input bytes come in pairs, attribute first and value second. An odd-length array makes
        // the last step read one byte past the end and throw.
        setInputData(input, 2);
        // With step 2 only the second byte of each pair is kept as the output value. The first
        // byte is dropped and the attribute is always -1.
        setOutputData(output, 2);
    } // Command

    /** Return a reference to  the Vector holding the Input values as
     * ByteCell entries.
     *
     * @return  a values of type 'Vector'
     */
    public Vector getInputs()
    {
        return (inputs);
    } // getInputs

    /** Create and return a clone of this object.
     *
     * @return Object
     */
    @Override
    public synchronized Object clone()
    {
        Command cl;
        ByteCell element;
        int loop;

        try
        {
            // super.clone copies every field shallowly, including isError, isWarning, position and
            // message. The two Vectors are replaced below so the clone gets its own ByteCells.
            cl = (Command) super.clone();

            // clone the vector of input elements
            loop = inputs.size();
            cl.inputs = new Vector(loop);

            for (int i = 0; i < loop; i++)
            {
                element = (ByteCell) inputs.elementAt(i);
                // New ByteCells carry only the value and the attributes. Any other state a
                // ByteCell holds, such as the changed flag checked in collectActiveAttributes, is
                // not copied.
                cl.inputs.addElement(new ByteCell(element.getValue(), element.getAttributes()));
            } // for

            // clone the vector of output elements
            loop = outputs.size();
            cl.outputs = new Vector(loop);

            for (int i = 0; i < loop; i++)
            {
                element = (ByteCell) outputs.elementAt(i);
                cl.outputs.addElement(new ByteCell(element.getValue(), element.getAttributes()));
            } // for

            cl.opcode = opcode;
            cl.typeBits = typeBits;
        } // try
        catch (CloneNotSupportedException e)
              // This shouldn't happen, since we are Cloneable
        {
            throw new InternalError();
        } // catch

        return cl;
    } // clone

    /** Return the Input values as byte array. The Input values will be returned
     * in unpacked format, meaning values will only be the actual values, not
     * the packed values incl. their Attributes.
     *
     * @return  a byte array holding the Input values.
     */
    public byte[] getInputBytes()
    {
        byte[] bytes;

        bytes = new byte[inputs.size()];

        for (int i = 0; i < bytes.length; i++)
        {
            // Only the low byte of each value is kept, so the result always has exactly one byte
            // per input cell.
            bytes[i] = (byte) (((ByteCell) inputs.elementAt(i)).getValue() & 0xff);
        } // for

        return bytes;
    } // getInputBytes

    /** Return the Input values as String. The Input values will be returned
     * in unpacked format, meaning values will only be the actual values, not
     * the packed values incl. their Attributes.
     *
     * @return  a String holding the Input values.
     */
    public String getInputString()
    {
        // Decoded with the platform default charset, so bytes of 128 or more may not map one to
        // one onto chars. getInputChars keeps a strict one-char-per-byte mapping.
        return new String(getInputBytes());
    } // getInputString

    /** Return the Input values as char array. The Input values will be returned
     * in unpacked format, meaning values will only be the actual values, not
     * the packed values incl. their Attributes.
     *
     * @return  a char array holding the Input values.
     */
    public char[] getInputChars()
    {
        char[] chars;

        chars = new char[inputs.size()];

        for (int i = 0; i < chars.length; i++)
        {
            chars[i] = (char) (((ByteCell) inputs.elementAt(i)).getValue() & 0xff);
        } // for

        return chars;
    } // getInputChars

    /** Set the Input values as String. The Input values will be stored as
     * passed in, but note the one byte values will be stored in the value and
     * the attributes, which will then be set to 0.
     *
     * @param    input   the data as String.
     */
    public void setInputString(String input)
    {
        // Encoded with the platform default charset. A non-ASCII character may become several
        // cells.
        setInputData(input.getBytes(), 1);
    } // setInputString

    /** Set the Input values as Vector of ByteCells. The Input values will be
     * stored as passed in.
     *
     * @param    inCells   the data as Vector of ByteCells.
     */
    public void setInputs(Vector inCells)
    {
        // Stores the caller's Vector by reference, unlike the Vector constructor, so later changes
        // made by the caller show up in this Command.
        inputs = inCells;
    } // setInputs

    /** Set the Input values using a byte array and a step value for the input.
     * The step value specifies, how many bytes are converted into one value.
     * If step value is 1, all input values will be stored in the value with
     * attribute value of 0. For any other step value, the first byte of each
     * group is stored as the attribute and the second byte as the value.
     *
     * @param    inBytes    the data to be decoded and stored
     * @param    step      the step to be used during decoding of the input
     * values
     */
    public void setInputData(byte[] inBytes, int step)
    {
        inputs.removeAllElements();

        // Step 1 reads every byte as a value with attribute 0. Any other step reads the byte at i
        // as the attribute and the byte at i + 1 as the value, then advances by step. For step 2
        // this needs an even-length array.
        for (int i = 0; i < inBytes.length; i += step)
        {
            if (step == 1)
            {
                inputs.addElement(new ByteCell((short) (inBytes[i] & 0xff), (short) 0));
            }
            else
            {
                inputs.addElement(new ByteCell((short) (inBytes[i + 1] & 0xff), (short) (inBytes[i] & 0xff)));
            } // else
        } // for
    } // setInputData

    /** Return the Output values as byte array. The Output values will be
     * returned in unpacked format, meaning values will only be the actual
     * values, not the packed values incl. their Attributes. If skipHeader is
     * set to true, the first 6 characters of a flush/transparent command
     * output will be skipped in the returned value when the first active
     * input attribute has the count bit set. Please note, this parameter has
     * no meaning in the case of other commands than flush/transparent commands.
     *
     * @param    skipStartCountryHeader  skips the six header characters of a
     * flush/transparent command
     *
     * @return  a byte array holding the Output values.
     */
    public byte[] getOutputBytes(boolean skipStartCountryHeader)
    {
        byte[] bytes;
        int sizeOfNdc = 0;  // number of leading header characters to skip
        int outputCount      = 0;

        outputCount = outputs.size();

        if (skipStartCountryHeader &&
                ((opcode == Command.flushType) || (opcode == Command.transparentType)))
        {
            // the header is only present when the count attribute is set
            if ((getLastAttribute() & 8) != 0)
            {
                sizeOfNdc = 6;
            } // if
        } // if

        // If a count command has fewer than six output cells, this size is negative and the array
        // allocation throws.
        int sizeOfBytes = outputCount - sizeOfNdc;

        bytes = new byte[sizeOfBytes];

        for (int i = sizeOfNdc, j = 0; i < outputCount; i++)
        {
            bytes[j++] = (byte) (((ByteCell) outputs.elementAt(i)).getValue() & 0xff);
        } // for

        return bytes;
    } // getOutputBytes

    /** Return the Output values as String. The Output values will be returned
     * in unpacked format, meaning values will only be the actual values, not
     * the packed values incl. their Attributes. No header characters are
     * removed.
     *
     * @return  a String holding the Output values.
     * @see  #getOutputBytes(boolean)
     */
    public String getOutputString()
    {
        return new String(getOutputBytes(false));
    } // getOutputString

    /** Return the Output values as char array. The Output values will be returned
     * in unpacked format, meaning values will only be the actual values, not
     * the packed values incl. their Attributes.
     *
     * @return  a char array holding the Output values.
     */
    public char[] getOutputChars()
    {
        char[] chars;

        chars = new char[outputs.size()];

        for (int i = 0; i < chars.length; i++)
        {
            chars[i] = (char) (((ByteCell) outputs.elementAt(i)).getValue() & 0xff);
        } // for

        return chars;
    } // getOutputChars

    /** Return a reference to  the Vector holding the Output values as
     * ByteCell entries.
     *
     * @return  a values of type 'Vector'
     */
    public Vector getOutputs()
    {
        return (outputs);
    } // getOutputs

    /** Set the Output values as String. The Output values will be stored as
     * passed in, with the attributes set to -1.
     *
     * @param    output   the data as String.
     */
    public void setOutputString(String output)
    {
        // Encoded with the platform default charset, with every attribute stored as -1 by
        // setOutputData.
        setOutputData(output.getBytes(), 1);
    } // setOutputString

    /** Set the Output values as Vector of ByteCells. The Output values will be
     * stored as passed in.
     *
     * @param    outCells   the data as Vector of ByteCells.
     */
    public void setOutputs(Vector outCells)
    {
        outputs = outCells;
    } // setOutputs

    /** Set the Output values using a byte array and a step value for the output.
     * The step value specifies, how many bytes are converted into one value.
     * Only the last byte of each group is stored as the value; the attribute
     * value is always set to -1.
     *
     * @param    outBytes    the data to be decoded and stored
     * @param    step      the step to be used during decoding of the output
     * values
     */
    public void setOutputData(byte[] outBytes, int step)
    {
        outputs.removeAllElements();

        for (int i = 0; i < outBytes.length; i += step)
        {
            // Only the last byte of each step-sized group is kept. A trailing partial group throws
            // ArrayIndexOutOfBounds.
            outputs.addElement(new ByteCell((short) (outBytes[i + (step - 1)] & 0xff), (short) -1));
        } // for
    } // setOutputData

    /** Returns true when this is a Command describing
     * an error, false otherwise.
     *
     * @return true when this is a Command describing
     * an error, false otherwise.
     */
    public boolean isError()
    {
        return (isError);
    } // isError

    /** Returns true when this is a Command describing
     * a warning, false otherwise.
     *
     * @return true when this is a Command describing
     * a warning, false otherwise.
     */
    public boolean isWarning()
    {
        return isWarning;
    } // isWarning

    /** Return the first active attribute (lower six bits) found in the
     * sequence of expected bytes for the input to this command, or 0 if none.
     *
     * @return    the first active Attribute value
     */
    public int getLastAttribute()
    {
        int highBit = 0;
        int i;
        int loop;
        int attributes = 0;

        loop = inputs.size();

        for (i = 0; i < loop;)
        {
            attributes = ((ByteCell) inputs.elementAt(i++)).getAttributes() & 0x003f;

            if (attributes != 0)
            {
                // Setting i to loop ends the loop right after the first match.
                i   = loop;
                highBit = attributes;
            } // if
        } // for

        return highBit;
    } // getLastAttribute

    /** Returns the byte-index number which is ending the
     * transparent or flush command. Returns -1 when either no
     * end of command is existing or the recent command is neither
     * transparent nor flush data. This byte-index number does not
     * correspond to the command position of the Command. */
    public int indexOfEnd()
    {
        int iNoByte = -1;
        int i       = 0;

        Enumeration iEnum;

        if ((opcode == flushType) || (opcode == transparentType))
        {
            // it actually is either flush or transparent data, so
            // check, if there is a byte-index carrying an End attribute
            iEnum = inputs.elements();

            while (iEnum.hasMoreElements() && (iNoByte == -1))
            {
                // Bit 0x20 marks the End attribute. The index counts all input cells, including
                // those with no attributes, so it matches positions in getInputBytes.
                if ((((ByteCell) iEnum.nextElement()).getAttributes() & 0x20) != 0)
                {
                    iNoByte = i;
                } // if

                i++;
            } // while
        } // if

        return iNoByte;
    } // indexOfEnd

    /** Look for an indication that the Command has both a start and a
     * following end attribute in its transparent/flush sequence.
     *
     * @return    true when a full Flush or Transparent Sequence is defined,
     * false otherwise
     */
    public boolean isEndPresent()
    {
        // we walk through the list of attributes and remember if
        // we find a certain bit configuration. A state-engine will
        // be used, meaning we jump (or remember) a state during our
        // walk and once the final state is reached, the condition is
        // proved and we can return true.
        final int startState = 0;
        final int endState   = 1;

        boolean isBothPresent = false;
        int i                 = 0;
        int state             = startState;

        Enumeration iEnum;

        if ((opcode == flushType) || (opcode == transparentType))
        {
            // it actually is either flush or transparent data, so
            // check, if there is a byte-index carrying an End attribute
            iEnum = getActiveAttributes().elements();

            // Two states: the walk stays in startState until a cell has the Start bit 0x02. After
            // that, the first later cell with bit 0x20 returns true. An End cell before any Start
            // is ignored.
            while (iEnum.hasMoreElements() && !isBothPresent)
            {
                ByteCell Cell = (ByteCell) iEnum.nextElement();

                switch (state)
                {
                case startState:
                    // A cell that has both 0x02 and 0x20 only moves the state forward. The End has
                    // to be on a later cell.
                    state = ((Cell.getAttributes() & 0x02) != 0) ? endState
                            : startState;

                    break;

                case endState:
                    isBothPresent = (Cell.getAttributes() & 0x20) != 0;

                    break;

                default:
                    break;
                } // switch
            } // while
        } // if

        return isBothPresent;
    } // isEndPresent

    /** Creates and returns a Vector of ByteCell entries representing the
     * Elements with actual Attribute - Sequences, in the same order the
     * command displays them.
     *
     * @return    a Vector of ByteCells.
     */
    public Vector getActiveAttributes()
    {
        Vector inCells;

        Enumeration iEnum;

        ByteCell Cell;

        inCells = new Vector();
        iEnum   = inputs.elements();

        while (iEnum.hasMoreElements())
        {
            Cell = (ByteCell) iEnum.nextElement();

            // Only the low six attribute bits count as active. This is the same test
            // collectActiveAttributes uses, but this method does not touch the warning flag.
            if ((Cell.getAttributes() & 0x3f) != 0)
            {
                inCells.addElement(Cell);
            } // if
        } // while

        return inCells;
    } // getActiveAttributes

    /** Returns the validation failure message.
     *
     * @return    the validation failure message.
     */
    public String getMessage()
    {
        return message;
    }

    /** Returns an Array holding the Attributes of all Input values, each
     * shifted into the high byte, in the same order as the Inputs.
     *
     * @return    an Array of the shifted Input Attributes.
     */
    public int[] getInputValues()
    {
        int[] inValues = new int[ inputs.size()];

        for (int i = 0; i < inValues.length; i++)
        {
            // Only the low byte of each attribute survives the shift and mask. For example,
            // attribute 0x22 gives 0x2200, and attribute -1 gives 0xff00.
            inValues[i] = (((ByteCell) inputs.elementAt(i)).getAttributes() << 8) & 0xff00;
        } // for

        return inValues;
    } // getInputValues

    /** Returns a human perceivable description of this command. NO syntax
     * or validation is performed on the command data itself.
     *
     * @return    a human perceivable description.
     */
    public String describe()
    {
        int hasSequenceEntry = 0;
        int sequenceModeEnd  = 0;
        String retVal        = "";
        short highBit;
        Vector inCells;

        // The opcode indexes operationNames directly, so an opcode above replyType (10) throws
        // ArrayIndexOutOfBounds.
        retVal = operationNames[opcode];

        // should this be performed only once?
        if ((typeBits & onceFlag) > 0)
        {
            retVal = retVal + " " + messages.getLabel("once");
        } // if

        // this view is somewhat easier if we cumulate the data as ByteCells
        inCells = collectActiveAttributes();

        hasSequenceEntry = inCells.size();

        if (hasSequenceEntry > 0)
        {
            switch (opcode)
            {
            case parameterType:
                retVal += ": " + messages.getLabel("parameter");

                break;

            case flushType:
            case transparentType:
                // Only the first active cell decides the branch. The Start bit (0x02) takes
                // priority over the End bit (0x04), which takes priority over the Count bit
                // (0x08).
                highBit = ((ByteCell) inCells.elementAt(0)).getAttributes();

                if ((highBit & 0x02) != 0)
                {
                    retVal += ": " + messages.getLabel("start");

                    int i = 1;

                    sequenceModeEnd = 0;

                    while ((sequenceModeEnd == 0) && (i < hasSequenceEntry))
                    {
                        highBit = ((ByteCell) inCells.elementAt(i++)).getAttributes();

                        if ((highBit & 0x20) != 0)
                        {
                            sequenceModeEnd++;
                            retVal += " -> " + messages.getLabel("end");
                        } // if
                    } // while
                } // if
                else if ((highBit & 0x04) != 0)
                {
                    retVal += ": " + messages.getLabel("end");
                } // else if
                else if ((highBit & 0x08) != 0)
                {
                    int ctr   = 0;
                    // Reads at most six output cells as decimal digits by subtracting '0' (48).
                    // For example, "000123" gives 123. Non-digit cells are not checked and give
                    // odd values.
                    int shownCount = (outputs.size() > 6) ? 6 : outputs.size();

                    // convert the numbers from the command to a value
                    for (int i = 0; i < shownCount; i++)
                    {
                        ctr = (ctr * 10) + ((((ByteCell) outputs.elementAt(i)).getValue()) - 48);
                    } // for

                    retVal += ": " + messages.getLabel("count") + " = " + ctr;
                } // else if

                break;

            case skipGfxType:

                ByteCell cell = (ByteCell) inCells.elementAt(0);

                retVal += ": " + messages.getLabel(cell.getModeLabel(skipGfxType));

                break;

            default:
                break;
            } // switch
        } // if

        return retVal;
    } // describe

    /** Writes the internal representation of this Command to the given
     * Output Stream.
     *
     * @param    output   the Output Stream
     *
     * @return    always 1.
     *
     * @exception IOException in case of an error.
     */
    public int write(DataOutputStream output)
                  throws IOException
    {
        int inLength;
        int outLength;
        ByteCell Cell;

        inLength  = inputs.size();
        outLength = outputs.size();

        // Record layout: input count, output count, then opcode OR type bits, each as a 16-bit
        // short, followed by every input cell and then every output cell. getEncodedLength counts
        // the three header entries as 3.
        output.writeShort(inLength);
        output.writeShort(outLength);
        output.writeShort((short) (opcode | typeBits));

        for (int i = 0; i < inLength; i++)
        {
            Cell = (ByteCell) inputs.elementAt(i);
            Cell.write(output);
        } // for

        for (int i = 0; i < outLength; i++)
        {
            Cell = (ByteCell) outputs.elementAt(i);
            Cell.write(output);
        } // for

        // written is never changed in this class, so this returns 1, matching the documented
        // return value.
        return written;
    } // write

    /** Returns the Commands Opcode.
     *
     * @return    the Commands Opcode.
     */
    public short getOpcode()
    {
        return opcode;
    } // getOpcode

    /** Returns the Type of the Command.
     *
     * @return    the Type of the Command.
     */
    public int getFlags()
    {
        return (typeBits);
    } // getFlags

    /** Updates the Opcode value.
     *
     * @param    opcode  the new opcode
     */
    public void setOpcode(short opcode)
    {
        this.opcode = opcode;
    } // setOpcode

    /** Compare otherCommand with this Command, based upon the Input values.
     * Returns a negative integer, zero, or a positive integer when this Command
     * is less than, equal to, or greater than the specified otherCommand.
     *
     * @param    otherCommand  the Command to be compared.
     *
     * @return  a negative integer, zero, or a positive integer when this Command
     * is less than, equal to, or greater than the specified otherCommand.
     */
    public int compareInputs(Command otherCommand)
    {
        ByteCell first;
        ByteCell second;
        int difference;

        int otherLength = otherCommand.inputs.size();
        int length      = inputs.size();
        int counter     = 0;
        int min         = Math.min(length, otherLength);

        // Compares the shared prefix by unsigned low byte. Attributes take no part in the
        // comparison.
        while (min-- != 0)
        {
            first      = (ByteCell) inputs.elementAt(counter);
            second     = (ByteCell) otherCommand.inputs.elementAt(counter++);
            difference = (first.getValue() & 0xff) - (second.getValue() & 0xff);

            if (difference != 0)
            {
                return difference;
            } // if
        } // while

        // When one input is a prefix of the other, this returns otherLength - length. That is the
        // reverse of the usual length order, so the longer input sorts first.
        return otherLength - length;
    } // compareInputs

    /** Returns the Length of the encoded Command including
     * the indication for the Group Type and Data Length.
     *
     * @return    the Length of the encoded Command
     */
    public int getEncodedLength()
    {
        return 3 + inputs.size() + outputs.size();
    } // getEncodedLength

    /** Describes this Command in a human perceivable way.
     *
     * @return    describes this Command
     */
    @Override
    public String toString()
    {
        return describe();
    } // toString

    /** Returns the starting position of this Command in the
     * document, as pixel number.
     *
     * @return    the starting position of this Command in the
     * document, as pixel number.
     */
    public int getPosition()
    {
        return position;
    } // getPosition

    /** Validate the data sequences for the input and output sides of this
     * command and set the error/warning flags and message accordingly.
     */
    public void validate()
    {
        // Flags and message are reset first so each validation starts clean. Only the replace,
        // reply, insert, flush, transparent, select-cst and skip-gfx opcodes are checked.
        isWarning = false;
        isError   = false;
        message   = "";

        switch (opcode)
        {
        case replyType:
            validateReply();

            break;

        case parameterType:
            validateEcho();

            break;

        case insertType:
            validateInsert();

            break;

        case flushType:
        case transparentType:
            validateTransparentFlush();

            break;

        case selectCstType:
            validateSelectCst();

            break;

        case skipGfxType:
            validateSkipGfx();

            break;

        default:
            break;
        } // switch
    } // validate

    private void validateReply()
    {
        if (inputs.size() > 16)
        {
            isError = true;
            // 16 is the longest input allowed for a reply. The limit appears in the message text
            // as well.
            message = messages.getMessage("inputToLong1") + 16;
            message = message + " " + messages.getMessage("inputToLong2");
        } // if

        if (outputs.size() == 0)
        {
            // Joins with " - " only when an earlier check on this command already set an error.
            message = message + (isError ? " - " : "");
            isError = true;
            message = message + messages.getMessage("mustDefineOutput1") + ": ";
            message = message + messages.getMessage("mustDefineOutput2") + " "
                      + messages.getLabel("reply") + " " + messages.getLabel("mode") + ".";
        } // if
    } // validateReply

    private void validateEcho()
    {
        String inputString = getInputString();

        // Compares the strings decoded from input and output values. Attributes are ignored, so
        // matching bytes with different attributes still trigger the warning.
        if (getOutputString().compareTo(inputString) == 0)
        {
            // input equals output, which should provoke a Warning as it
            // most probably was not the intention to define a perfect echoing
            isWarning = true;
            message   = messages.getMessage("outputEqualsInput1") + ": ";
            message   = message + messages.getMessage("outputEqualsInput2");
        } // if
    } // validateEcho

    private void validateInsert()
    {
        if (outputs.size() == 0)
        {
            isError = true;
            message = message + messages.getMessage("mustDefineOutput1") + ": ";
            message = message + messages.getMessage("mustDefineOutput2") + " "
                      + messages.getLabel("insert") + " " + messages.getLabel("mode");
        } // if

        if (collectActiveAttributes().size() < 1)
        {
            message = message + (isError ? " - " : "");
            isError = true;
            message = message + messages.getMessage("noAttributeSet1");
            message = message + ": " + messages.getLabel("insert") + " "
                      + messages.getMessage("noAttributeSet2");
        } // if
    } // validateInsert

    private void validateSelectCst()
    {
        if (outputs.size() == 0)
        {
            isError = true;
            // This assignment replaces any earlier message rather than appending to it.
            message = messages.getMessage("mustDefineOutput1") + ": ";
            message = message + messages.getMessage("mustDefineOutput2") + " "
                      + messages.getLabel("selectcst") + " " + messages.getLabel("mode");
        } // if
    } // validateSelectCst

    /** Goes through all Attributes and validate them. Returns any warnings or
     * errors found along the way.
     */
    private void validateTransparentFlush()
    {
        Vector Cells = collectActiveAttributes();
        int SizeCell = Cells.size();

        if (SizeCell < 1)
        {
            // transparent/flush type commands need at least 1 attribute
            isError = true;
            message = messages.getMessage("noAttributeSet1");
            message = message + ": "
                      + messages.getLabel((opcode == flushType) ? "flush"
                                     : "transparent");
            message = message + " " + messages.getMessage("noAttributeSet2");

            // Returns right away, so the start and end checks below never run on an empty set.
            return;
        } // if

        Enumeration iEnum = Cells.elements();

        byte Attribute;
        int ctrBeg;          // start counter
        int ctrEnd;          // end counter
        int midEnd = 0;

        ctrBeg = ctrEnd = 0;
        midEnd = 0;

        while (iEnum.hasMoreElements())
        {
            Attribute = (byte) (((ByteCell) iEnum.nextElement()).getAttributes()
                                & 0x0ff);

            // count the Start and End Attributes found anywhere on the Command
            ctrBeg += ((Attribute & 0x02) != 0) ? 1 : 0;
            ctrEnd += ((Attribute & 0x04) != 0) ? 1 : 0;

            if (midEnd == 0)
            {
                // midEnd records whether any cell has bit 0x20. Once set, it stays 1.
                midEnd = (Attribute & 0x20) > 0 ? 1 : 0;
            } // if
        } // while

        // Check for error 1:
        if ((midEnd == 1) && (ctrEnd == 0))
        {
            isError = true;
            message = messages.getMessage("noEndAttributeSet1");
            message = message + ": " + messages.getMessage("noEndAttributeSet2");

            return;
        } // if

        // Check for warnings 1:
        // attributes cannot be used as multiple starts and ends
        if ((ctrBeg > 1) || (ctrEnd > 1))
        {
            isWarning = true;
            message   = messages.getMessage("attributeAlreadySet1") + ": ";
            message   = message + messages.getMessage("attributeAlreadySet2");
        } // if
    } // validateTransparentFlush

    private void validateSkipGfx()
    {
        int numAttributes = collectActiveAttributes().size();

        if (numAttributes < 1)
        {
            isError = true;
            message = messages.getMessage("noAttributeSet1") + ": ";
            message = message + messages.getLabel("skipgfx") + " "
                      + messages.getMessage("noAttributeSet2");
        } // if
        else if (numAttributes > 1)
        {
            // there should be ONLY one Type of skip attribute per command
            isWarning = true;
            message   = message + messages.getMessage("attributeAlreadySet1") + ": ";
            message   = message + messages.getMessage("attributeAlreadySet2");
        } // if else if
    } // validateSkipGfx

    /** Creates a Vector of ByteCells out of this Command where each ByteCell
     * carries an active Attribute. A changed ByteCell among them sets the
     * warning flag.
     * Returns the resulting Vector of ByteCells, or an empty vector when no
     * entries in the Command have attributes.
     *
     * @return    a Vector of ByteCells out of this Command where each ByteCell
     * carries an active Attribute.
     */
    private Vector collectActiveAttributes()
    {
        Vector CommandCells;
        ByteCell Cell;
        CommandCells = new Vector(inputs.size());

        for (int i = 0; i < inputs.size(); i++)
        {
            Cell = (ByteCell) inputs.elementAt(i);

            if ((Cell.getAttributes() & 0x003f) != 0)
            {
                CommandCells.addElement(Cell);

                if (Cell.isChanged())
                {
                    // Any active cell marked as changed sets isWarning. validate() and describe()
                    // both call this method, so each of them can raise the flag.
                    isWarning = true;
                } // if
            } // if
        } // for

        return CommandCells;
    } // collectActiveAttributes

    /** Paints this Command and returns The changed Graphics back to the
     * caller.
     *
     * @param    graphics     used for painting
     * @param    font     the Font used
     * @param    fontMet  the font metrics used
     * @param    pixels   the width in pixels
     * @param    pageHeightPixels  the page height in pixels
     * @param    yPos the position (height in pixels)
     *
     * @return    Graphics object
     */
    public Graphics paint(Graphics graphics, Font font, FontMetrics fontMet,
                          int pixels, int pageHeightPixels, int yPos)
    {
        int currentPointer;
        int charHeight   = fontMet.getHeight();
        int charWidth    = fontMet.charWidth(' ');
        int maxCharsPerLine        = pixels / charWidth;
        char ch;
        int headingOffset  = 6 * charWidth;
        int firstCharCentered = fontMet.getMaxAscent();
        int upBraceTop            = 0;

        String label;
        String modeRow = null;
        String flagRow = null;
        String onLine  = null;

        int inLoop        = 0;
        // Index of the last input character. The inner loop reads from the same decoded string, so
        // the count and the characters always agree.
        int stepThrough   = getInputString().length() - 1;
        short opType = getOpcode();

        position   = (yPos == 0) ? firstCharCentered : yPos;
        upBraceTop = position - firstCharCentered;

        // The clip starts 300 pixels left of the origin so the "IN:", "OUT:" and "MODE:" headings,
        // and the brace at x = -3, drawn at negative x, stay visible.
        graphics.setClip(-300, 0, pixels + 300, pageHeightPixels);

        // do we want to print all inputs for this command?
        while (inLoop <= stepThrough)
        {
            // Each input block draws three rows (mode, flag and data), so a new page starts when
            // three more lines would not fit.
            if ((position + (3 * charHeight)) >= pageHeightPixels)
            {
                // close up this brace when we come to a new page
                if (inLoop > 0)
                {
                    // Closes the brace already drawn on this page before switching. It is skipped
                    // when nothing has been printed yet.
                    graphics.drawLine(-3, upBraceTop, -3, position);
                } // if

                // go to the next page
                graphics = PrintTask.nextPage();
                graphics.setFont(font);

                // clip the page to avoid writing outside text area
                graphics.setClip(-300, 0, pixels + 300, pageHeightPixels);

                // start a New Page in case we do not fit in anymore
                position   = firstCharCentered;
                upBraceTop = 0;
            } // if

            if (inLoop == 0)
            {
                graphics.drawString("IN:", -headingOffset, position);
            } // if

            // increase the number of characters we are going to print
            // before these would exceed the line length of the page
            currentPointer = 0;

            onLine  = "";
            modeRow = "";
            flagRow = "";

            for (; currentPointer < maxCharsPerLine && inLoop <= stepThrough; inLoop++)
            {
                ch = getInputString().charAt(inLoop);

                // collect the Mode for this character
                label = ((ByteCell) inputs.elementAt(inLoop)).getModeLabel(1);
                // The first row shows one letter per input cell for its mode label: d, e, i, or m
                // for anything else.
                modeRow += (label.equals("dc")) ? 'd'
                           : ((label.equals("dce")) ? 'e'
                           : (label.equals("ica")) ? 'i'
                           : 'm');

                // collect the Flag for this character
                label = ((ByteCell) inputs.elementAt(inLoop)).getModeLabel(
                        opType);
                flagRow += (label.equals("inb")) ? 'b'
                           : (label.equals("ina")) ? 'a'
                           : (label.equals("fls")) ? 's'
                           : (label.equals("fle")) ? 'e'
                           : (label.equals("fln")) ? 'c'
                           : (label.equals("g08")) ? '8'
                           : (label.equals("g16")) ? '6'
                           : (label.equals("g24")) ? '4'
                           : (label.equals("gpl")) ? 'g'
                           : (label.equals("tps")) ? 's'
                           : (label.equals("tpe")) ? 'e'
                           : (label.equals("tpn")) ? 'c'
                           : (label.equals("prm")) ? 'p'
                           : '-';

                // exceeded the range of displayable characters and invisible
                // characters and therefore not within 32 and 127
                // so print control characters separately, as these will not
                // fit on a line the same way
                if (ch < ' ')
                {
                    // This should be a control character
                    int charsInC = ControlCharNames.names[ch].length();

                    // A control name that would overflow the line ends the line. The cell is
                    // retried on the next line because inLoop is not advanced.
                    if ((currentPointer + charsInC) <= maxCharsPerLine)
                    {
                        // a unique description for it. As we try to fit it into
                        // the line and not just try to print it in its own little
                        // line, we need to somehow have the mode entries in
                        // between our screen representation
                        int temp1 = charsInC;

                        onLine += ControlCharNames.names[ch];
                        currentPointer += charsInC;

                        // fill in with 'blanks' in mode and flag rows
                        for (; temp1-- > 1; )
                        {
                            modeRow += " ";
                            flagRow += " ";
                        } // for
                    } // if

                    else
                    {
                        // proposed control character exceeds the line length,
                        // therefore continue with it on the next line
                        break;
                    } // else
                } // if

                else if (ch > 127)
                {
                    // Replace Values >=128 with a point as we can not handle
                    // them on output yet
                    onLine += ".";
                    currentPointer++;
                } // else if

                else
                {
                    onLine += ch;
                    currentPointer++;
                } // else
            } // for

            // print the actual flag and mode entries
            graphics.drawString(modeRow, 0, position);
            position += charHeight;
            graphics.drawString(flagRow, 0, position);
            position += charHeight;

            graphics.drawString(onLine, 0, position);
            position += charHeight;
        } // while

        if ((position + charHeight + charHeight) >= pageHeightPixels)
        {
            // close up this brace when we come to a new page
            graphics.drawLine(-3, upBraceTop, -3, position);

            // start a New Page in case we do not fit in anymore
            position = firstCharCentered;

            // go to the next page
            graphics = PrintTask.nextPage();
            graphics.setFont(font);

            // clip the page to avoid writing outside text area
            graphics.setClip(-300, 0, pixels + 300, pageHeightPixels);

            // retain top for the curved Brace
            upBraceTop = 0;
        } // if
        else
        {
            // put a little gap between lines
            position += charHeight / 2;
        } // else

        // now draw the describing line in between
        graphics.drawString("MODE:", -headingOffset, position);
        graphics.drawString(describe(), 0, position);
        position += charHeight + (charHeight / 2);

        // do we want to print all outputs for this command?
        stepThrough = new String(getOutputBytes(true)).length() - 1;
        inLoop = 0;

        while (inLoop <= stepThrough)
        {
            // increase the number of characters we are going to print
            // before these would exceed the line length of the page
            currentPointer = 0;

            onLine = "";

            // start a new page when the next line doesn't fit anymore
            if ((position + charHeight) >= pageHeightPixels)
            {
                // draw end of curved brace line
                graphics.drawLine(-3, upBraceTop, -3, position);

                // initialise a new page
                // go to the next page
                graphics = PrintTask.nextPage();
                graphics.setFont(font);

                // clip the page to avoid writing outside text area
                graphics.setClip(-300, 0, pixels + 300, pageHeightPixels);

                // start a New Page in case we do not fit in anymore
                position = firstCharCentered;

                upBraceTop = 0;
            } // if

            if (inLoop == 0)
            {
                graphics.drawString("OUT:", -headingOffset, position);
            } // if

            for (; currentPointer < maxCharsPerLine && inLoop <= stepThrough; inLoop++)
            {
                // The output is decoded again for every character. It must stay consistent with
                // the length taken above.
                ch = new String(getOutputBytes(true)).charAt(inLoop);

                // exceeded the range of displayable characters, therefore print
                // it separately, as these will not fit on a line the same way
                if (ch < ' ')
                {
                    // This should be a control character
                    int charsInC = ControlCharNames.names[ch].length();

                    if ((currentPointer + charsInC) <= maxCharsPerLine)
                    {
                        // a unique description for it. This time we can't always
                        // print it in its own little line, so we merge the
                        // output into our current entry
                        onLine += ControlCharNames.names[ch];
                        currentPointer += charsInC;
                    } // if

                    else
                    {
                        // proposed control character exceeds the line length,
                        // therefore end our output here and proceed with it
                        // on the next line
                        break;
                    } // else
                } // if

                else if (ch > 127)
                {
                    // Replace Values >=128 with a point as we can not handle them on output yet
                    onLine += ".";
                    currentPointer++;
                } // else if

                else
                {
                    onLine += ch;
                    currentPointer++;
                } // else
            } // for

            // print the actual string
            graphics.drawString(onLine, 0, position);

            // Advances only when more output remains, so the brace and the two-line gap are
            // measured from the last printed line.
            if (inLoop <= stepThrough)
            {
                position += charHeight;
            } // if
        } // while

        graphics.drawLine(-3, upBraceTop, -3, position);

        // space the Commands by two lines
        position += 2 * charHeight;

        return graphics;
    } // paint
} // Command

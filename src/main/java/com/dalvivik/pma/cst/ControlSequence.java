package com.dalvivik.pma.cst;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.components.PrintJobTask;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The <code>ControlSequence</code> class encapsulates a custom character
 * sequence. A custom character sequence has an input and an output part.
 */
public class ControlSequence implements Cloneable {

  /**
   * The instance of the message bundle that has
   * all text fields in var form (for language
   * independence).
   */
  private static MessageBundle messages = null;

  /**
   * Shared by every instance. writeTo reports the running maximum of cell write results, and
   * setMode raises it to at least 3 once any reply-mode code exists. It is never lowered.
   */
  private static int maxSize = 1;

  /**
   * Initialized from the manager's shared message bundle.
   */
  static {
    // This must run before MODE_NAMES is built. Static initializers run in textual order, so
    // moving this block below MODE_NAMES would make its getString calls run while messages is
    // still null.
    messages = CstManager.resources;
  }

  /**
   * Level constants.
   */
  public static final short LEVEL_NONE = 0;
  /**
   * Level constants.
   */
  public static final short LEVEL_ONE = 1;

  /**
   * Custom character sequence modes.
   */
  public static final String[] MODE_NAMES = {
      messages.getString("replace"),
      messages.getString("remove"),
      messages.getString("insert"),
      messages.getString("flush"),
      messages.getString("transparent"),
      messages.getString("selectcst"),
      messages.getString("skipgfx"),
      messages.getString("cston"),
      messages.getString("cstoff"),
      messages.getString("reset"),
      messages.getString("reply")
  };

  /**
   * These <code>STRING</code> constants provide names for labels of parameter
   * cells, one group for each mode.
   */
  public static final String[][] PARAM_NAMES = {
      {
          "parameter"
      },
      {
          null
      },
      {
          "before", "after"
      },
      {
          "start", "end", "count"
      },
      {
          "start", "end", "count"
      },
      {
          null
      },
      {
          "g08", "g16", "g24", "gpl"
      },
      {
          null
      },
      {
          null
      },
      {
          null
      },
      {
          "flush"
      }
  };

  /**
   * These <code>INT</code> constants define sub fields of the <code>flags</code>
   * field of a custom character descriptor.
   */
  public static final int TYPE_MASK = 0xf000, PARAM_MASK = 0x0c00, VALUE_MASK = 0x03FF;

  /**
   * Types of the parameter fields.
   */
  public static final int TYPE_NONE = 0x0000, TYPE_INTEGER = 0x1000, TYPE_DOUBLE = 0x2000;

  /**
   * Flag for disabled.
   */
  public static final int FLAG_DISABLED = 0x4000;

  /**
   * Flag for transforms that are executed only once.
   */
  public static final int FLAG_ONCE = 0x8000;

  /**
   * Further definitions for the parameter fields of a descriptor.
   */
  public static final int ORIGIN_NONE = 0x0000, CLASS_ONE = 0x0400, CLASS_VOID = 0x0800;

  /**
   * Mask to separate flag values from origin values.
   */
  public static final int ORIGIN_MASK = 0x0c00;

  /**
   * Constants for the mode field.
   */
  public static final short MODE_REPLACE = 0, MODE_REMOVE = 1, MODE_INSERT = 2, MODE_FLUSH = 3, MODE_TRANSPARENT = 4,
      MODE_SELECT_CST = 5, MODE_SKIP_GFX = 6, MODE_CST_ON = 7, MODE_CST_OFF = 8, MODE_RESET = 9, MODE_REPLY = 10;

  /**
   * Mode attribute bit.
   */
  public static final short MODE_ATTR_BIT = 0x0400;

  private String   errorMessage;
  private Vector   inputs        = new Vector();
  private Vector   outputs       = new Vector();
  private short    flags         = 0;
  private short    mode          = 0;
  private boolean  invalid       = false;
  private boolean  sameAsInput   = false;
  private int      baseline      = 0;

  /**
   * Constructs an empty sequence.
   */
  public ControlSequence() {
    errorMessage = "";
  }

  /**
   * Constructs a sequence object with the given input, mode, and output.
   * The input and output objects are both converted to a <code>Vector</code>
   * representation.
   *
   * @param x    input sequence
   * @param mode type of sequence
   * @param y    output sequence
   */
  public ControlSequence(final String x, final short mode, final String y) {
    errorMessage = "";
    // The mode argument carries the mode in its low bits and the parameter type in TYPE_MASK. For
    // example, 0x100A gives mode 10 (reply) and flags 0x1000 (integer).
    setMode((short) (mode & ~TYPE_MASK));
    flags = (short) (mode & TYPE_MASK);
    setInputText(x, true);
    setOutput(y);
  }

  /**
   * Constructs a sequence object with the given input, mode, and output vectors.
   *
   * @param inputText  input
   * @param mode       type of sequence
   * @param outputText output
   */
  public ControlSequence(final Vector inputText, final short mode, final Vector outputText) {
    errorMessage = "";
    // Vector.clone copies only the list, so the PatternCode cells stay shared with the caller's
    // vectors.
    inputs = (Vector) inputText.clone();
    outputs = (Vector) outputText.clone();
    setMode((short) (mode & ~TYPE_MASK));
    flags = (short) (mode & TYPE_MASK);
  }

  /**
   * Constructs a sequence object with the given input, mode, and output byte
   * arrays.
   * Each character is stored as a pair of bytes, where the first byte in the
   * pair is the high byte of the character and the second byte is the
   * character's code.
   *
   * @param inputText  input
   * @param mode       type of sequence
   * @param outputText output
   */
  public ControlSequence(final byte[] inputText,
                         final short mode,
                         final byte[] outputText) {

    errorMessage = "";
    setMode((short) (mode & ~TYPE_MASK));
    flags = (short) (mode & TYPE_MASK);
    setInputFromBytes(inputText);
    setOutputFromBytes(outputText);
  }

  /**
   * Gets the <code>inputs</code> variable.
   *
   * @return inputs
   */
  public Vector getInputs() {
    return inputs;
  }

  /**
   * Creates a clone of the <code>ControlSequence</code>.
   *
   * @return a clone of this object
   */
  @Override
  public synchronized Object clone() {
    ControlSequence tmp = null;
    try {
      tmp = (ControlSequence) super.clone();

      int size = inputs.size();
      tmp.inputs = new Vector(size);
      for (int i = 0; i < size; i++) {
        PatternCode cell = (PatternCode) inputs.elementAt(i);
        tmp.inputs.addElement(new PatternCode(cell.getLow(), cell.getHigh()));
      }

      size = outputs.size();
      tmp.outputs = new Vector(size);
      for (int i = 0; i < size; i++) {
        PatternCode cell = (PatternCode) outputs.elementAt(i);
        tmp.outputs.addElement(new PatternCode(cell.getLow(), cell.getHigh()));
      }
      // Goes through setMode rather than a plain field copy, so a cloned reply code still raises
      // the shared maxSize.
      tmp.setMode(mode);
      tmp.flags = flags;
    }
    catch (final CloneNotSupportedException e) {
      throw new InternalError();
    }
    return tmp;
  }

  /**
   * Extracts the character sequence from the sequence's input vector.
   * Only the low bytes of each vector element are returned in a wide
   * character representation.
   *
   * @return a character array of the sequence
   * @param  includeAttributes  if <code>true</code>, the returned character
   *                             array contains the attribute pattern in the
   *                             high byte.
   */
  public char[] getInputChars(final boolean includeAttributes) {
    char chars[] = new char[inputs.size()];
    if (includeAttributes) {
      for (int i = 0; i < chars.length; i++) {
        PatternCode cell = (PatternCode) inputs.elementAt(i);
        chars[i] = (char) (cell.getLow() & 0x000000FF);
        chars[i] |= (char) ( (cell.getHigh() & 0x000000FF) << 8);
      }
    }
    else {
      for (int i = 0; i < chars.length; i++) {
        PatternCode cell = (PatternCode) inputs.elementAt(i);
        chars[i] = (char) (cell.getLow() & 0x000000FF);
      }
    }
    return chars;
  }

  /**
   * Converts the sequence to a string.
   * Only the low bytes of each vector element are returned in a wide
   * character representation.
   *
   * @param  includeAttributes  if <code>true</code>, the returned character
   *                             array contains the attribute pattern in the
   *                             high byte.
   * @return a string formed from the array
   */
  public String getInputString(final boolean includeAttributes) {
    return new String(getInputChars(includeAttributes));
  }

  /**
   * Converts the sequence to a string. Only the low bytes are used.
   *
   * @return a string formed from the array
   */
  public String getInput() {
    return this.getInputString(false);
  }

  /**
   * Gets the character representation of the input characters.
   * Only the low bytes of each vector element are taken.
   *
   * @return an array of characters of the input data
   */
  public char[] getInputLowChars() {
    char chars[] = new char[inputs.size()];
    for (int i = 0; i < chars.length; i++) {
      PatternCode cell = (PatternCode) inputs.elementAt(i);
      chars[i] = (char) (cell.getLow() & 0x000000FF);
    }
    return chars;
  }

  /**
   * Sets the input sequence cells to the pattern codes corresponding to the
   * given string, which is converted to a <code>Vector</code>.
   *
   * @param seq  sequence to be converted
   * @param useAttributes if <code>true</code>, the specified sequence is converted
   *                      using the full character value.
   *                      For <code>false</code>, the lower eight bits are taken.
   */
  public void setInputText(final String seq, final boolean useAttributes) {
    // The existing vector is emptied and reused, so any other holder of this vector sees the new
    // contents.
    inputs.removeAllElements();
    char chars[] = seq.toCharArray();
    // With attributes the whole 16-bit char is handed to PatternCode. Otherwise only the low 8
    // bits are kept and the high part is 0.
    if (useAttributes) {
      for (int i = 0; i < chars.length; i++) {
        inputs.addElement(new PatternCode(chars[i]));
      }
    }
    else {
      for (int i = 0; i < chars.length; i++) {
        inputs.addElement(new PatternCode(chars[i] & 0x000000FF, 0));
      }
    }
  }

  /**
   * Sets the input sequence cells to the pattern codes corresponding to the
   * given string, which is converted to a <code>Vector</code>.
   *
   * @param seq  sequence to be converted
   */
  public void setInputRaw(final String seq) {
    setInputText(seq, false);
  }

  /**
   * Sets the inputs vector.
   *
   * @param inputsVector data to be set on input
   */
  public void setInputs(final Vector inputsVector) {
    // Stores the given vector itself, so later changes by the caller show through here.
    inputs = inputsVector;
  }

  /**
   * Sets the input array to the given byte array,
   * which is converted to a <code>Vector</code>.
   *
   * @param data pairs of high and low bytes
   */
  private void setInputFromBytes(final byte data[]) {
    // The data must have an even length: pairs are high byte then low byte. An odd length makes
    // data[i + 1] throw ArrayIndexOutOfBoundsException.
    inputs.removeAllElements();
    for (int i = 0; i < data.length; i += 2) {
      inputs.addElement(new PatternCode( ( ( (int) data[i + 1] & 0xFF)),
                                        ( ( (int) data[i] & 0xFF))));
    }
  }

  /**
   * Extracts the character sequence from the sequence's output vector.
   * Only the low bytes of each vector element are returned in a wide
   * character representation, unless attributes are included.
   *
   * @param trim if <code>true</code>, the output length field in a transparent
   *             sequence's output is omitted
   * @param includeAttributes  if <code>true</code>, the returned character
   *                             array contains the high byte as well
   * @return a character array of the sequence
   */
  public char[] getOutputChars(final boolean trim, final boolean includeAttributes) {
    int m = this.outputs.size();
    int nc = 0;
    // Don't print the length as part of the sequence
    // For making transparent sequences, or for reply sequences, the output has
    // a length field consisting of a prefix followed by a number of characters
    if (trim && (mode == MODE_FLUSH || mode == MODE_TRANSPARENT)) {
      if ( (this.getAttributeBits() & 8) != 0) {
        nc = 6;
      }
    }
    else if (mode == MODE_REPLY) {
      nc = 1;
    }

    // An output shorter than nc cells gives an empty array.
    char chars[] = new char[Math.max(0, m - nc)];
    if (includeAttributes) {
      for (int i = 0, k = nc; k < m; i++) {
        PatternCode code = (PatternCode) outputs.elementAt(k++);
        chars[i] = (char) (code.getLow() & 0x000000FF);
        chars[i] |= (char) ( (code.getHigh() & 0x000000FF) << 8);
      }
    }
    else {
      for (int i = 0, k = nc; k < m; i++) {
        PatternCode code = (PatternCode) outputs.elementAt(k++);
        chars[i] = (char) (code.getLow() & 0x000000FF);
      }
    }
    return chars;
  }

  /**
   * Gets a string representation of the output characters.
   *
   * @param includeAttributes  if <code>true</code>, the returned character
   *                             array contains the high byte as well
   * @return a string formed from the array
   */
  public String getOutputString(final boolean includeAttributes) {
    return new String(getOutputChars(false, includeAttributes));
  }

  /**
   * Gets a string representation of the output characters.
   * Only the low bytes of the output cells are used.
   *
   * @return a string formed from the array
   */
  public String getOutput() {
    return this.getOutputString(false);
  }

  /**
   * Gets the low bytes of the output values in an array.
   * All values in the output cells are taken, that is, also output lengths
   * or the reply header.
   *
   * @return a character array of the low bytes
   */
  public char[] getOutputLowChars() {
    char chars[] = new char[outputs.size()];
    for (int i = 0; i < chars.length; i++) {
      PatternCode cell = (PatternCode) outputs.elementAt(i);
      chars[i] = (char) (cell.getLow() & 0x000000FF);
    }
    return chars;
  }

  /**
   * Returns an array of integers each of which has the attribute bits of
   * a single output cell pattern in bits 8 to 15 of each integer.
   *
   * @return an array of integers
   */
  public int[] getOutputHighBits() {
    int t[] = new int[outputs.size()];
    for (int i = 0; i < t.length; i++) {
      PatternCode cell = (PatternCode) outputs.elementAt(i);
      t[i] = (cell.getHigh() << 8) & 0xFF00;
    }
    return t;
  }

  /**
   * Gets the <code>Vector</code> of output patterns.
   *
   * @return the output sequence
   */
  public Vector getOutputs() {
    return outputs;
  }

  /**
   * Sets the output sequence cells to the pattern codes corresponding to the
   * given string, which is converted to a <code>Vector</code>.
   *
   * @param seq  sequence to be converted
   */
  public void setOutput(final String seq) {
    setOutput(seq.toCharArray());
  }

  /**
   * Sets the <code>outputs</code> variable to the given vector.
   *
   * @param outputsVector data to be set on output
   */
  public void setOutputs(final Vector outputsVector) {
    this.outputs = outputsVector;
  }

  /**
   * Sets the output sequence cells to the given character array, which is
   * converted to a <code>Vector</code>
   *
   * @param chars array of characters that are set as output
   */
  public void setOutput(final char[] chars) {
    this.outputs.removeAllElements();
    for (int i = 0; i < chars.length; i++) {
      this.outputs.addElement(new PatternCode(chars[i]));
    }
  }

  /**
   * Sets the output sequence cells to the given byte array,
   * which is converted to a <code>Vector</code>
   *
   * @param data pairs of high and low bytes
   */
  private void setOutputFromBytes(final byte data[]) {
    outputs.removeAllElements();
    for (int i = 0; i < data.length; i += 2) {
      outputs.addElement(new PatternCode( ( ( (int) data[i + 1] & 0xFF)),
                                         ( ( (int) data[i] & 0xFF))));
    }
  }

  /**
   * Returns <code>true</code> if the code is invalid for any reason.
   *
   * @return flag for invalid reason
   */
  public boolean isInvalid() {
    // A disabled code never reports itself as invalid, whatever validate found.
    return isEnabled() && invalid;
  }

  /**
   * Returns <code>true</code> if the output exactly matches the input.
   *
   * @return flag for output is same as input
   */
  public boolean isSameAsInput() {
    // Also gated by the enabled flag. checkAttributes and checkSkipGfx set sameAsInput for
    // duplicate attributes as well, not only for equal output.
    return isEnabled() && sameAsInput;
  }

  /**
   * Sets the high bits of all output patterns to <code>0</code>.
   */
  public void resetOutputs() {
    for (Enumeration e = outputs.elements(); e.hasMoreElements();) {
      ( (PatternCode) e.nextElement()).setHigh(0);
    }
  }

  /**
   * Gets the attribute bits for the code.
   *
   * @return the descriptor's attribute bits
   */
  public int getAttributeBits() {
    int flags = 0;
    for (int i = 0, j = inputs.size(); i < j; ) {
      PatternCode cell = (PatternCode) inputs.elementAt(i++);
      flags = cell.getHigh() & 0x3e;
      if (flags != 0) {
        break;
      }
    }
    return flags;
  }

  /**
   * Searches the input cells of a flush or transparent code for the first
   * cell that has the end-of-sequence attribute set.
   *
   * @return index of that cell,
   *         or -1 if there is none or the mode does not apply
   */
  public int findStartIndex() {
    int index = 0, flags = 0;
    if (mode != MODE_FLUSH && mode != MODE_TRANSPARENT) {
      return -1;
    }
    for (Enumeration e = inputs.elements(); e.hasMoreElements(); index++) {
      PatternCode cell = (PatternCode) e.nextElement();
      flags = cell.getHigh() & 0x20;
      if (flags != 0) {
        return index;
      }
    }
    return -1;
  }

  /**
   * Checks if the code has an extended input.
   *
   * @return if the code has an extended input
   */
  public boolean hasExtendedInput() {
    for (Enumeration e = inputs.elements(); e.hasMoreElements(); ) {
      Object element = e.nextElement();
      if (element instanceof PatternCode) {
        PatternCode c = (PatternCode) element;
        if (c.isOutput()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Checks if a reply mode code has an output that is actually included
   * in the output section and which is not part of the standard reply header.
   *
   * @return flag for extra outputs
   */
  public boolean hasExtraOutputs() {

    if (mode == MODE_REPLY) {
      int outputCount = outputs.size();
      for (int i = 1; i < outputCount; i++) {
        PatternCode c = (PatternCode) outputs.elementAt(i);
        if (c.hasHighBit()) {
          return true;
        }
      }
      return false;
    }
    else {
      return false;
    }
  }

  /**
   * Checks if the code has an end-of-sequence flag
   * (transparent or flush modes only).
   *
   * @return flag for end flag
   */
  public boolean hasEndFlag() {
    boolean f = false;
    if (mode == MODE_FLUSH || mode == MODE_TRANSPARENT) {
      boolean startSeen = false;
      for (Enumeration e = getActiveCells().elements(); e.hasMoreElements() && !f; ) {
        PatternCode cell = (PatternCode) e.nextElement();
        if (!startSeen) {
          startSeen = (cell.getHigh() & 2) != 0;
        }
        else {
          f = (cell.getHigh() & 0x20) != 0;
        }
      }
    }
    return f;
  }

  /**
   * Returns a filtered array of the input pattern codes. The filter selects
   * only active cells, i.e. those which have any attributes set.
   *
   * @return the active cells in a <code>Vector</code>
   */
  public Vector getActiveCells() {
    Vector active = new Vector();
    for (Enumeration e = inputs.elements(); e.hasMoreElements(); ) {
      PatternCode cell = (PatternCode) e.nextElement();
      if ( (cell.getHigh() & 0x3e) != 0) {
        active.addElement(cell);
      }
    }
    return active;
  }

  /**
   * Gets the error message for the code.
   *
   * @return the error text
   */
  public String getErrorMessage() {
    // Null for a disabled code, and also null after validate found nothing to report.
    return isEnabled() ? errorMessage : null;
  }

  /**
   * Returns an array of integers each of which has the attribute bits of
   * a single input cell pattern in bits 8 to 15 of each integer.
   *
   * @return an array of integers
   */
  public int[] getInputAttributeBits() {
    int bits[] = new int[inputs.size()];
    for (int i = 0; i < bits.length; i++) {
      PatternCode cell = (PatternCode) inputs.elementAt(i);
      bits[i] = (cell.getHigh() << 8) & 0xFF00;
    }
    return bits;
  }

  /**
   * Gets a description of the sequence's current mode.
   *
   * @return the mode description
   */
  public String getModeDescription() {

    String description;
    // This local string shadows the mode field. Both this.mode and the text are used below.
    String mode = MODE_NAMES[this.mode];
    // Mark single-shot sequences
    if ( (flags & FLAG_ONCE) > 0) {
      mode += (" " + messages.getString("once"));
    }
    description = mode;
    // Describe the attribute cells for the mode
    Vector cells = getAttributeCells();
    int m = cells.size();
    if (m > 0) {
      PatternCode cell;
      switch (this.mode) {
        case MODE_SKIP_GFX: {
          cell = (PatternCode) cells.elementAt(0);
          description = mode += (": " + messages.getString(cell.describe(MODE_SKIP_GFX)));
          break;
        }
        case MODE_REPLACE: {
          description = mode += (": " + messages.getString("parameter"));
          break;
        }
        case MODE_FLUSH:
        case MODE_TRANSPARENT: {
          cell = (PatternCode) cells.elementAt(0);
          int flags = cell.getHigh();
          if ( (flags & 2) != 0) {
            description = mode += (": " + messages.getString("start"));
            boolean ended = false;
            for (int i = 1; !ended && i < m; ) {
              cell = (PatternCode) cells.elementAt(i++);
              if ( (cell.getHigh() & 0x20) != 0) {
                ended = true;
                description += (" -> " + messages.getString("end"));
              }
            }
          }
          else if ( (flags & 4) != 0) {
            description = mode += (": " + messages.getString("end"));
          }
          else if ( (flags & 8) != 0) {
            // Reads up to the first 6 output cells as decimal digits. For example, outputs
            // "000120" give count 120. Cells that are not digits give a meaningless number.
            int count = 0, limit = (6 < outputs.size() ? 6 : outputs.size());
            for (int i = 0; i < limit; i++) {
              count = count * 10 +
                  ( (PatternCode) outputs.elementAt(i)).getLow() - '0';
            }
            description = mode += (": " + messages.getString("count") + " = " + count);
          }
          break;
        }
        default: {
        }
      }
    }
    return description;
  }

  /**
   * Writes the contents of the <code>ControlSequence</code> to
   * the specified <code>DataOutputStream</code>.
   *
   * @param stream stream that this code is written to
   * @return the largest size reported so far
   * @exception IOException
   */
  public int writeTo(final DataOutputStream stream) throws IOException {
    final int inputCount = inputs.size();
    final int outputCount = outputs.size();
    stream.writeShort(inputCount);
    stream.writeShort(outputCount);
    stream.writeShort(mode | flags);
    for (int i = 0; i < inputCount; i++) {
      maxSize = Math.max(maxSize, ( (PatternCode) inputs.elementAt(i)).write(
          stream));
    }
    for (int i = 0; i < outputCount; i++) {
      maxSize = Math.max(maxSize, ( (PatternCode) outputs.elementAt(i)).write(
          stream));
    }

    return maxSize;
  }

  /**
   * Gets the mode of the code.
   *
   * @return sequence mode
   */
  public short getMode() {
    return mode;
  }

  /**
   * Gets the flags for the code.
   *
   * @return sequence flags
   */
  public int getFlags() {
    return flags;
  }

  /**
   * Gets the flag deciding if target sequence is enabled.
   *
   * @return <code>true</code> if this code is enabled.
   */
  public boolean isEnabled() {
    return (flags & FLAG_DISABLED) == 0;
  }

  /**
   * Set the flags variable for enabling or disabling this sequence.
   *
   * @param enable enabled or disabled
   */
  public void setEnabled(final boolean enable) {
    if (enable) {
      flags &= ~FLAG_DISABLED;
    }
    else {
      flags |= FLAG_DISABLED;
    }
  }

  /**
   * Sets the <code>mode</code> variable to new <code>short</code> value.
   *
   * @param mode new mode value.
   */
  public void setMode(final short mode) {
    this.mode = mode;
    // Reply codes need a size of at least 3. Other modes leave the shared maximum as it is.
    ControlSequence.maxSize = Math.max(ControlSequence.maxSize, this.mode == ControlSequence.MODE_REPLY ? 3 : 0);
  }

  /**
   * Compares the input vector elements of this code with the specified
   * sequence.
   * If one sequence starts with another, the comparison "less than" is done
   * with respect to the lengths of the two sequences. That is, a longer
   * sequence is <em>smaller</em> than a shorter one that is part of it.
   *
   * @param ca character sequence to compare this one to
   * @return <code>negative, zero, positive</code> if this character sequence
   *         is greater or equal to the specified sequence
   */
  public int compareInputs(final ControlSequence ca) {

    int mn = inputs.size();
    int on = ca.inputs.size();
    int N = Math.min(mn, on);
    for (int i = 0; N-- != 0; i++) {
      int ci = ( (PatternCode) inputs.elementAt(i)).getLow() & 0xFF;
      int mc = ( (PatternCode) ca.inputs.elementAt(i)).getLow() & 0xFF;
      if (ci != mc) {
        return ci - mc;
      }
    }
    return on - mn;
  }

  /**
   * Gets the size of the encoded descriptor in the <em>parameter table</em>.
   *
   * @return number of bytes used by this code
   */
  public int getEncodedSize() {
    // 3 header entries plus one per input and output cell. For example, 2 inputs and 4 outputs
    // give 9.
    return 3 + inputs.size() + outputs.size();
  }

  /**
   * Converts the contents to a string.
   *
   * @return a string representation of the descriptor
   */
  @Override
  public String toString() {
    String code =
        "\nInput : " + getInput() +
        "\nMode  : " + getModeDescription() +
        "\nOutput: " + getOutput() +
        "\n";
    return code;
  }

  /**
   * Gets the baseline reached by the last trace drawing.
   *
   * @return the baseline for this code
   */
  public int getBaseline() {
    return baseline;
  }

  /**
   * Validates this <code>ControlSequence</code>.
   */
  public void validate() {

    sameAsInput = false;
    invalid = false;
    errorMessage = "";

    switch (mode) {

      case MODE_REPLACE: {
        checkOutputEqualsInput();
        break;
      }
      case MODE_INSERT : {
        checkInsert();
        break;
      }
      case MODE_TRANSPARENT:
      case MODE_FLUSH: {
        checkAttributes();
        break;
      }
      case MODE_SELECT_CST: {
        checkSelectCst();
        break;
      }
      case MODE_SKIP_GFX: {
        checkSkipGfx();
        break;
      }
      case MODE_REPLY: {
        checkReplyMode();
        break;
      }
      default: {
      }
    }

    // An empty message is turned into null, which callers see as "nothing to report".
    if (errorMessage.length() == 0) {
      errorMessage = null;
    }
  }

  /**
   * Adds each input cell of the control sequence to the decoder tree
   * below the specified root node.
   *
   * @param root root of the tree
   */
  public void addToTree(DefaultMutableTreeNode root) {
    for (Enumeration e = inputs.elements(); e.hasMoreElements(); ) {
      ( (PatternCode) e.nextElement()).addNode(mode, root);
    }
  }

  /**
   * Utility method used by <code>validate</code>
   */
  private void checkReplyMode() {
    if (this.outputs.size() < 2) {
      invalid = true;
      this.errorMessage =
          this.messages.getMessage("mustDefineOutput1") + ": ";
      errorMessage += (
          this.messages.getMessage("mustDefineOutput2") + " " +
          this.messages.getString("reply") + " " +
          this.messages.getString("mode") + ".");
    }
  }

  /**
   * Utility method used by <code>validate</code>.
   */
  private void checkOutputEqualsInput() {

    String inputStr = getInput();

    if (getOutput().compareTo(inputStr) == 0) {

      sameAsInput = true;
      errorMessage = messages.getMessage("outputEqualsInput1") + ": ";
      errorMessage += messages.getMessage("outputEqualsInput2");
    }
  }

  /**
   * Utility method used by <code>validate</code>.
   */
  private void checkInsert() {

    if (this.outputs.size() == 0) {
      invalid = true;
      // Appends rather than assigns, so both insert problems can be reported at once. The " - "
      // below separates them only if the first one fired.
      errorMessage += messages.getMessage("mustDefineOutput1") + ": ";
      errorMessage += (
          messages.getMessage("mustDefineOutput2") + " " +
          messages.getString("insert") + " " +
          messages.getString("mode"));
    }
    if (this.getAttributeCells().size() < 1) {
      this.errorMessage += (this.invalid ? " - " : "");
      invalid = true;
      errorMessage += messages.getMessage("noAttributeSet1");
      errorMessage += (": " +
          messages.getString("insert") + " " +
          messages.getMessage("noAttributeSet2"));
    }
  }

  /**
   * Utility method used by <code>validate</code>.
   */
  private void checkSelectCst() {

    if (this.outputs.size() == 0) {
      invalid = true;
      errorMessage = messages.getMessage("mustDefineOutput1") + ": ";
      errorMessage += (
          messages.getMessage("mustDefineOutput2") + " " +
          messages.getString("selectcst") + " " +
          messages.getString("mode"));
    }
  }

  /**
   * Utility method used by <code>validate</code>.
   */
  private void checkAttributes() {
    Vector cells = getAttributeCells();
    int m = cells.size();
    if (m >= 1) {
      // An end-of-sequence cell (0x20) needs some cell with the end attribute (bit 4). More than
      // one start (bit 2) or end cell is flagged through sameAsInput, not invalid, and only when
      // no end attribute is missing.
      int startAttributes = 0, endAttributes = 0;
      boolean requiredEndAttribute = false;
      for (Enumeration e = cells.elements(); e.hasMoreElements(); ) {
        PatternCode cell = (PatternCode) e.nextElement();
        int flags = cell.getHigh();
        startAttributes += (flags & 2) == 0 ? 0 : 1;
        endAttributes += (flags & 4) == 0 ? 0 : 1;
        if (!requiredEndAttribute) {
          requiredEndAttribute = ( (flags & 0x20) > 0 ? true : false);
        }
      }
      if (requiredEndAttribute && endAttributes == 0) {
        this.invalid = true;
        errorMessage = messages.getMessage("noEndAttributeSet1");
        errorMessage += ": ";
        errorMessage += messages.getMessage("noEndAttributeSet2");
      }
      else if (startAttributes > 1 || endAttributes > 1) {
        this.sameAsInput = true;
        errorMessage = messages.getMessage("attributeAlreadySet1") + ": ";
        errorMessage += messages.getMessage("attributeAlreadySet2");
      }
    }
    else {
      invalid = true;
      errorMessage = messages.getMessage("noAttributeSet1");
      errorMessage += ": " +
          messages.getString(mode == MODE_FLUSH ? "flush" : "transparent") + " " +
          messages.getMessage("noAttributeSet2");
    }
  }

  /**
   * Utility method used by <code>validate</code>.
   */
  private void checkSkipGfx() {
    // Skip-graphics codes need exactly one attribute cell. Zero is invalid; more than one is
    // flagged through sameAsInput.
    int m = this.getAttributeCells().size();
    if (m < 1) {
      this.invalid = true;
      this.errorMessage = messages.getMessage("noAttributeSet1") + ": ";
      this.errorMessage += messages.getString("skipgfx") + " " +
          messages.getMessage("noAttributeSet2");
    }
    else if (m > 1) {
      this.sameAsInput = true;
      this.errorMessage += messages.getMessage("attributeAlreadySet1") + ": ";
      this.errorMessage += messages.getMessage("attributeAlreadySet2");
    }
  }

  /**
   * Utility method used by <code>validate</code>.
   */
  private Vector getAttributeCells() {
    int m = inputs.size();
    Vector cells = new Vector(m);
    for (int i = 0; i < inputs.size(); i++) {
      PatternCode cell = (PatternCode) inputs.elementAt(i);
      if ( (cell.getHigh() & 0x3e) != 0) {
        cells.addElement(cell);
      }
    }
    return cells;
  }

  /**
   * Draws a trace of the input, the mode and the output of this code,
   * starting at the given baseline, and continues on a new page when
   * the bottom is reached.
   *
   * @return the graphics context drawn on last
   */
  public Graphics drawTrace(Graphics g, final Font f,
                            final FontMetrics fm, final int width,
                            final int maxY, final int y) {

    int lh = fm.getHeight();
    // The number of character columns that fit per line, measured by the width of a space.
    int nc = width / fm.charWidth(' ');
    int labelIndent = fm.charWidth(' ') * 6;
    int ma = fm.getMaxAscent();

    int nr = 0;
    String input = this.getInput();
    // Trimmed output, so a transparent or flush length field is not drawn.
    String output = new String(this.getOutputChars(true, false));
    int lastInput = input.length() - 1;
    int lastOutput = output.length() - 1;
    short mode = this.getMode();
    char c;
    baseline = (y == 0 ? ma : y);
    int partTop = baseline - ma;
    g.setClip(-300, 0, width + 300, maxY);

    // String trace
    while (nr <= lastInput) {

      // Check for page overflow and take next page
      // Draw a line on the left margin indicating a multi-part code
      if (baseline + 3 * lh >= maxY) {
        if (nr > 0) {
          g.drawLine( -3, partTop, -3, baseline);
        }
        g = PrintJobTask.nextPage();
        g.setFont(f);
        g.setClip(-300, 0, width + 300, maxY);
        baseline = ma;
        partTop = 0;
      }

      if (nr == 0) {
        g.drawString("IN:", -labelIndent, baseline);
      }
      String inputLine = "";
      String xa = "";
      String xb = "";
      for (int inputColumn = 0; inputColumn < nc && nr <= lastInput; nr++) {
        // draw text
        c = input.charAt(nr);

        // draw cell value type
        String ctype = ( (PatternCode) inputs.elementAt(nr)).describe(1);
        xa = xa +
            ( ctype.equals("dc") ? 'd' :
             ( ctype.equals("dce") ? 'e' :
              ( ctype.equals("ica") ? 'i' : 'm')));

        // draw cell attributes
        String cflags = ( (PatternCode) inputs.elementAt(nr)).describe(mode);
        xb = xb +
            ( cflags.equals("inb") ?  'b' :
             ( cflags.equals("ina") ? 'a' :
              ( cflags.equals("fls") ? 's' :
               ( cflags.equals("fle") ? 'e' :
                ( cflags.equals("fln") ? 'c' :
                 ( cflags.equals("g08") ? '8' :
                  ( cflags.equals("g16") ? '6' :
                   ( cflags.equals("g24") ? '4' :
                    ( cflags.equals("gpl") ? 'g' :
                     ( cflags.equals("tps") ? 's' :
                     ( cflags.equals("tpe") ? 'e' :
                     ( cflags.equals("tpn") ? 'c' :
                      ( cflags.equals("prm") ? 'p' : '-')))))))))))));

        if (c < 0x20) {
          int nb = ControlCharNames.NAMES[c].length();
          // A control name that would overflow the line is moved whole to the next line. nr is not
          // advanced on break, so the same character is retried there.
          if (inputColumn + nb > nc) {
            break;
          }
          inputLine = inputLine + ControlCharNames.NAMES[c];
          inputColumn += nb;
          for (; nb-- > 1; ) {
            xa = xa + ' ';
            xb = xb + ' ';
          }
        }
        else if (c > 0x7F) {
          inputLine += ".";
          inputColumn += 1;
        }
        else {
          inputLine += c;
          inputColumn += 1;
        }
      }
      g.drawString(xa, 0, baseline);
      baseline += lh;
      g.drawString(xb, 0, baseline);
      baseline += lh;
      g.drawString(inputLine, 0, baseline);
      baseline += lh;
    }

    // mode and mode description
    if (baseline + 2 * lh >= maxY) {
      g.drawLine( -3, partTop, -3, baseline);
      g = PrintJobTask.nextPage();
      g.setFont(f);
      g.setClip(-300, 0, width + 300, maxY);
      baseline = ma;
      partTop = 0;
    }
    else {
      // Half a line of spacing between the input and the mode. It is not added at the top of a
      // fresh page.
      baseline += (lh / 2);
    }
    g.drawString("MODE:", -labelIndent, baseline);
    g.drawString(this.getModeDescription(), 0, baseline);
    baseline += (3 * lh / 2);

    // output
    int k = 0;
    while (k <= lastOutput) {
      String outputLine = "";
      int outputColumn = 0;
      if (baseline + lh >= maxY) {
        g.drawLine( -3, partTop, -3, baseline);
        g = PrintJobTask.nextPage();
        g.setFont(f);
        g.setClip(-300, 0, width + 300, maxY);
        baseline = ma;
        partTop = 0;
      }
      if (k == 0) {
        g.drawString("OUT:", -labelIndent, baseline);
      }
      for (; outputColumn < nc && k <= lastOutput; k++) {
        c = output.charAt(k);
        if (c < 0x20) {
          int nb = ControlCharNames.NAMES[c].length();
          if (outputColumn + nb > nc) {
            break;
          }
          outputLine = outputLine + ControlCharNames.NAMES[c];
          outputColumn += nb;
        }
        else if (c > 0x7F) {
          outputLine += ".";
          outputColumn += 1;
        }
        else {
          outputLine += c;
          outputColumn += 1;
        }
      }
      g.drawString(outputLine, 0, baseline);
      // The last output row does not advance the baseline. The 2 * lh below then provides the gap
      // before the next code.
      if (k <= lastOutput) {
        baseline += lh;
      }
    }

    // Draw a line on the left margin indicating a multi-part code
    g.drawLine( -3, partTop, -3, baseline);
    baseline += 2 * lh;

    return g;
  }

}

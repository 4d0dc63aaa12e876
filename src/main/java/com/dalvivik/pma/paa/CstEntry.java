package com.dalvivik.pma.paa;

import com.dalvivik.pma.util.HexString;
import com.dalvivik.pma.util.ResourceHandler;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class manages the context of a CST entry. A CstEntry
 * holds the input and output characters with their respective attributes and the
 * mode descriptor.
 */
public class CstEntry implements Cloneable {

  private static ResourceHandler resources = new ResourceHandler('e',
                                                                 "com.dalvivik.pma.resources.CstManager");

  protected static Vector container = new Vector();
  protected static boolean usedVariables[] = new boolean[256];

  public static final short STRING = 0;
  public static final short CST_ENTRY = 1;

  //Table of available CST modes
  public static final String[] modes = {
      resources.getLabel("replace"),
      resources.getLabel("remove"),
      resources.getLabel("insert"),
      resources.getLabel("flush"),
      resources.getLabel("transparent"),
      resources.getLabel("selectcst"),
      resources.getLabel("skipgfx"),
      resources.getLabel("cston"),
      resources.getLabel("cstoff"),
      resources.getLabel("reset"),
      resources.getLabel("reply"),
      System.getProperty("OemType", "standard").equals("sato") ? "SAA Event" :
      ResourceHandler.getLabelText("paaEvent"),
      resources.getLabel("store"),
      resources.getLabel("resetVars")
  };

  public static final String[][] modeAttributes = {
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
      null},
      {
      "g08", "g16", "g24", "gpl"},
      {
      null},
      {
      null},
      {
      null},
      {
      "flush"},
      {
      "flush"},
      {
      "flush", "include"},
      {
      null}
  };

  ///////////////////////////////////////////////
  ///////////////////////////////////////////////
  // modes
  public final static int FLAG_MASK = 0xF000;
  public final static int GROUP_MASK = 0x0C00;
  public final static int MODE_MASK = 0x03FF;

  public final static int FLAG_NONE = 0x0000;
  public final static int FLAG_RSV1 = 0x1000;
  public final static int FLAG_RSV2 = 0x2000;
  public final static int FLAG_OFF = 0x4000;
  public final static int FLAG_ONCE = 0x8000;

  public final static int GROUP_NORMAL = 0x0000;
  public final static int GROUP_INFO = 0x0400;
  public final static int GROUP_RESV1 = 0x0800;
  public final static int GROUP_RESV2 = 0x0C00;

  //define modes
  public final static short MODE_REPLACE = 0x0000;
  public final static short MODE_REMOVE = 0x0001;
  public final static short MODE_INSERT = 0x0002;
  public final static short MODE_FLUSH = 0x0003;
  public final static short MODE_TRANSPARENT = 0x0004;
  public final static short MODE_SELECT_CST = 0x0005;
  public final static short MODE_SKIP_GFXDATA = 0x0006;
  public final static short MODE_CST_ON = 0x0007;
  public final static short MODE_CST_OFF = 0x0008;
  public final static short MODE_RESET = 0x0009;
  public final static short MODE_REPLY = 0x000A;
  public final static short MODE_PAA_EVENT = 0x000B;
  public final static short MODE_STORE = 0x000C;
  public final static short MODE_RESET_ALL_VARIABLES = 0x000D;
  public final static short MODE_INFO = 0x0400;

  public final static int AFLAG_EBCDIC = 0x80;

  private Vector input = new Vector();
  private Vector output = new Vector();
  private short flags = FLAG_NONE;
  private short mode = MODE_REPLACE;
  private boolean hasError = false;
  private boolean hasWarning = false;
  private int versionID = 1;
  private final static int BIT_COUNT = 32;
  //256 flags
  private int additionalFlags[] = new int[256 / BIT_COUNT];

  private int yCoord = 0;
  private String toolTip = "";

  public CstEntry() {
  }

  /**
   * constructor for CST entry
   * @param input CST input value
   * @param mode CST mode
   * @param output CST output
   */
  public CstEntry(String input, short mode, String output) {
    // The mode argument packs flags in its top four bits. For example, 0x8003 yields mode 3
    // (MODE_FLUSH) with FLAG_ONCE. The mode is stored without flag bits so it can index modes and
    // match the MODE_ constants.
    setMode( (short) (mode & ~FLAG_MASK));
    this.flags = (short) (mode & FLAG_MASK);
    setInputString(input, true);
    setOutputString(output);
  }

  /**
   * Constructor for CST entry
   * @param in ASCII coded input string
   * @param mode CST mode
   * @param out ASCII coded output string
   */
  public CstEntry(byte[] in, short mode, byte[] out) {
    // Same split as the String constructor: the top four bits become flags and the rest becomes
    // the mode.
    setMode( (short) (mode & ~FLAG_MASK));
    this.flags = (short) (mode & FLAG_MASK);
    setInputString(in);
    setOutputString(out);
  }

  //////////////////////////////////////////////////////////////////////
  ////////////////////////////////////////////////
  // getters/setters
  ////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////

  /**
   * accessor for input
   * @return input
   */
  public Vector getInput() {
    return input;
  }

  /**
   * Overridden to return a shallow clone of this object.
   * @return A shallow clone of this object.
   */
  @Override
  public synchronized Object clone() {
    try {
      // The clone is shallow: it shares the input and output Vectors and the additionalFlags array
      // with this entry, so edits through either object show in both.
      return (CstEntry) super.clone();
    }
    catch (CloneNotSupportedException cnse) {
      throw new InternalError();
    }
  }

  /**
   *  Copy entry's properties from props.
   * @param props entry properties to copy
   */
  public void setProperties(CstEntry props) {
    // The Vectors are copied, but their CstCharacter elements are shared with props. validate()
    // then recomputes error, warning and tool tip for the copied data.
    input = (Vector) props.input.clone();
    output = (Vector) props.output.clone();
    setMode(props.getMode());
    flags = props.flags;
    validate();
  }

  /**
   * accessor for input characters in buffer at offset 0
   * @param includeAttributes if true, characters are returned with their attributes
   * @return character buffer
   */
  public char[] getInputBuffer(boolean includeAttributes) {
    char[] buf = new char[input.size()];
    if (includeAttributes) {
      for (int i = 0; i < buf.length; i++) {
        CstCharacter ch = (CstCharacter) input.elementAt(i);
        buf[i] = (char) ch.getProperties();
      }
    }
    else {
      for (int i = 0; i < buf.length; i++) {
        buf[i] = (char) ( (CstCharacter) input.elementAt(i)).getValue();
      }
    }
    return buf;
  }

  /**
   * accessor for input characters as a single String
   * @param includeAttributes if true, characters are returned with their attributes
   * @return String of input characters
   */
  public String getInputString(boolean includeAttributes) {
    return new String(getInputBuffer(includeAttributes));
  }

  /**
   * accessor for input characters as String
   * @return String
   */
  public String getInputString() {
    return getInputString(false);
  }

  /**
   * Returns the base 256 representation of the CST input string.
   * @return Character value of the CST entry input.
   */
  public char[] getInputCharArray() {
    char[] buf = new char[input.size()];
    for (int i = 0; i < buf.length; i++) {
      // Only the low byte of each value is returned, so attribute bits never appear here.
      buf[i] = (char) ( ( (CstCharacter) input.elementAt(i)).getValue() & 0xff);
    }
    return buf;
  }

  /**
   * mutator for input as a String
   * @param in input string
   * @param includeAttributes if true, String contains attributes
   */
  public void setInputString(String in, boolean includeAttributes) {
    input.removeAllElements();
    char[] buf = in.toCharArray();
    if (includeAttributes) {
      for (int i = 0; i < buf.length; i++) {
        input.addElement(new CstCharacter( buf[i]));
      }
    }
    else {
      for (int i = 0; i < buf.length; i++) {
        // Without attributes, only the low byte of each char is kept, so any high byte in the
        // string is dropped.
        input.addElement(new CstCharacter( (char) (buf[i] & 0xff)));
      }
    }
  }

  /**
   * mutator for input
   * @param input input string
   */
  public void setInputString(String input) {
    setInputString(input, false);
  }

  /**
   * mutator for input as an ASCII byte array
   * @param buf input stream
   */
  private void setInputString(byte[] buf) {
    input.removeAllElements();
    // The array holds two bytes per character. The byte at the even index is passed as the second
    // constructor argument, and the following byte as the first. An odd-length array fails on its
    // last pair with ArrayIndexOutOfBoundsException.
    for (int i = 0; i < buf.length; i += 2) {
      input.addElement(new CstCharacter(buf[i + 1] & 0xff, buf[i] & 0xff));
    }
  }

  /**
   * accessor for output characters in buffer at offset 0
   * @param stripCount remove strip count from buffer.
   * @param includeAttributes if true, characters are returned with their attributes
   * @return character buffer
   */
  public char[] getOutputBuffer(boolean stripCount, boolean includeAttributes) {
    int size = output.size();
    //Modes transparent and flush have a skip count sometimes
    int index = 0;

    // For flush and transparent entries whose first attributed input character carries count
    // attribute 8, the first six output characters hold the count and are skipped. If the output
    // is shorter, the skip is capped at its size. Reply and PAA event entries always skip their
    // first output character, whatever stripCount says.
    if (stripCount && (mode == MODE_FLUSH || mode == MODE_TRANSPARENT)) {
      CstCharacter ch = getFirstAttribute();
      if (ch != null && ch.hasModeAttribute(8)) {
        index = Math.min(6, size); //skip strip count
      }
    }
    else if (mode == MODE_REPLY || mode == MODE_PAA_EVENT) {
      index = Math.min(1, size);
    }

    // The result excludes the skipped prefix. Example: 10 output characters with a count prefix
    // give a buffer of 4.
    char[] buf = new char[size - index];
    if (includeAttributes) {
      for (int i = 0; index < size; index++, i++) {
        CstCharacter ch = (CstCharacter) output.elementAt(index);
        buf[i] = (char) ch.getProperties();
      }
    }
    else {
      for (int i = 0; index < size; index++, i++) {
        buf[i] = (char) ( (CstCharacter) output.elementAt(index)).getValue();
      }
    }
    return buf;
  }

  /**
   * Retrieves the output stored as String.
   * @param includeAttributes if true, characters are returned with their attributes
   * @return Output as String.
   */
  public String getOutputString(boolean includeAttributes) {
    return new String(getOutputBuffer(false, includeAttributes));
  }

  /**
   * Retrieves the output stored as String.
   * @return Output as String.
   */
  public String getOutputString() {
    return getOutputString(false);
  }

  /**
   * Retrieves the output stored as a character array.
   * @return Byte value of the CST entry output.
   */
  public char[] getOutputCharArray() {
    char[] buf = new char[output.size()];
    for (int i = 0; i < buf.length; i++) {
      buf[i] = (char) ( ( (CstCharacter) output.elementAt(i)).getValue() & 0xff);
    }
    return buf;
  }

  /**
   * Retrieve the output attributes stored as an integer array.
   * @return the attributes of the output characters in an integer array.
   */
  public int[] getOutputAttributes() {
    int[] buf = new int[output.size()];
    for (int i = 0; i < buf.length; i++) {
      // The attribute is moved into the high byte. Attribute 0x12 becomes 0x1200, leaving the low
      // byte free for a character value.
      buf[i] = ( ( (CstCharacter) output.elementAt(i)).getAttribute() << 8) &
          0xff00;
    }
    return buf;
  }

  /**
   * accessor for output as CstCharacter
   * @return output
   */
  public Vector getOutput() {
    return output;
  }

  /**
   * mutator for output as a string
   * @param out output string
   */
  public void setOutputString(String out) {
    setOutputString(out.toCharArray());
  }

  /**
   * mutator for output as an array of characters
   * @param buf output characters
   */
  public void setOutputString(char[] buf) {
    output.removeAllElements();
    for (int i = 0; i < buf.length; i++) {
      output.addElement(new CstCharacter( buf[i]));
    }
  }

  /**
   * mutator for output as an array of ASCII bytes.
   * @param buf output characters
   */
  private void setOutputString(byte[] buf) {
    output.removeAllElements();
    // Same two-bytes-per-character layout as the input byte array.
    for (int i = 0; i < buf.length; i += 2) {
      output.addElement(new CstCharacter(buf[i + 1] & 0xff, buf[i] & 0xff));
    }
  }

  /**
   * @return Whether this entry has error(s). A disabled entry reports no error
   */
  public boolean hasError() {
    // A disabled entry (FLAG_OFF) always reports no error, even when validation set one.
    return ( (flags & FLAG_OFF) > 0) ? false : hasError;
  }

  /**
   * @return whether there are warning(s). A disabled entry reports no warning
   */
  public boolean hasWarning() {
    return ( (flags & FLAG_OFF) > 0) ? false : hasWarning;
  }

  /**
   * remove the attributes of the output
   */
  public void clearOutputAttributtes() {
    for (Enumeration enumeration = output.elements(); enumeration.hasMoreElements(); ) {
      ( (CstCharacter) enumeration.nextElement()).setAttribute(0x00);
    }
  }

  /**
   * @return first character with attributes
   */
  public CstCharacter getFirstAttribute() {
    for (Enumeration enumeration = input.elements(); enumeration.hasMoreElements(); ) {
      CstCharacter ch = (CstCharacter) enumeration.nextElement();
      if (ch.hasModeAttributes()) {
        return ch;
      }
    }
    return null;
  }

  /**
   * If entry is a mode 3 or 4, the delimiter can be in any position.
   * @return the offset (0-based indexed) of the first DELIM, or -1 if there aren't any.
   */
  public int getDelimeterOffset() {
    int offset = 0;
    if (mode == MODE_FLUSH || mode == MODE_TRANSPARENT) {
      for (Enumeration enumeration = input.elements(); enumeration.hasMoreElements(); offset++) {
        // Attribute 32 marks the delimiter. Only flush and transparent entries are searched; every
        // other mode returns -1.
        if ( ( (CstCharacter) enumeration.nextElement()).hasModeAttribute(32)) {
          return offset;
        }
      }
    }
    return -1;
  }

  /**
   * @return whether CST entry has PAA entities
   */
  public boolean hasPaaEntities() {
    for (Enumeration enumeration = input.elements(); enumeration.hasMoreElements(); ) {
      CstCharacter cstChar = (CstCharacter) enumeration.nextElement();
      int eMode = cstChar.getExtendedMode();
      if (eMode != -1) {
        return true;
      }
    }
    for (Enumeration enumeration = output.elements(); enumeration.hasMoreElements(); ) {
      CstCharacter cstChar = (CstCharacter) enumeration.nextElement();
      if (cstChar.hasOutputMode(8)) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param modeMask PAA entity modeMask
   * @param forInput input or output
  * @return whether CST entry has a PAA entity
   */
  public boolean hasPaaEntity(int modeMask, boolean forInput) {
    if (forInput) {
      for (Enumeration enumeration = input.elements(); enumeration.hasMoreElements(); ) {
        CstCharacter cstChar = (CstCharacter) enumeration.nextElement();
        if (cstChar.isExtendedMode(modeMask)) {
          return true;
        }
      }

    }
    else {
      for (Enumeration enumeration = output.elements(); enumeration.hasMoreElements(); ) {
        CstCharacter cstChar = (CstCharacter) enumeration.nextElement();
        if (cstChar.hasOutputMode(modeMask)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * @return whether CST entry has linked start and end
   */
  public boolean hasLinkedStartEnd() {
    boolean linkedStart = false;
    if (mode == MODE_FLUSH || mode == MODE_TRANSPARENT) {
      boolean foundStart = false;
      for (Enumeration enumeration = getCharsWithAttributes().elements();
           enumeration.hasMoreElements() && !linkedStart; ) {
        CstCharacter ch = (CstCharacter) enumeration.nextElement();
        // The first attributed character must carry start attribute 2. A delimiter (32) is then
        // looked for only among later attributed characters, and the loop stops once it is found.
        if (!foundStart) {
          foundStart = ch.hasModeAttribute(2);
        }
        else {
          linkedStart = ch.hasModeAttribute(32);
        }
      }
    }
    return linkedStart;
  }

  /**
   * Validate PAA entities; disables the entry if a referenced entity is missing.
   * @return true if a referenced entity was not found
   */
  public boolean validatePaaEntities() {
    int containerID = 0;
    int entityID = 0;
    for (Enumeration enumeration = input.elements(); enumeration.hasMoreElements(); ) {
      CstCharacter cstChar = (CstCharacter) enumeration.nextElement();
      // Input extended modes map to container IDs: 0→0, 1→1, 2→2, 3→4. Characters with any other
      // extended mode are not checked.
      switch (cstChar.getExtendedMode()) {
        case 0:
          containerID = 0;
          break;
        case 1:
          containerID = 1;
          break;
        case 2:
          containerID = 2;
          break;
        case 3:
          containerID = 4;
          break;
        default:
          continue;
      }
      entityID = cstChar.getValue();
      // The first missing entity disables the entry and ends the check. Later references are not
      // examined.
      if (PaaBase.getPaaEntity(entityID, containerID) == null) {
        setFlag(FLAG_OFF);
        return true;
      }

    }
    for (Enumeration enumeration = output.elements(); enumeration.hasMoreElements(); ) {
      CstCharacter cstChar = (CstCharacter) enumeration.nextElement();
      // Output modes map to containers differently from input: 3→4 and 8→3. Other output modes are
      // not checked.
      switch (cstChar.getOutputMode()) {
        case 3:
          containerID = 4;
          break;
        case 8:
          containerID = 3;
          break;
        default:
          continue;
      }

      entityID = cstChar.getOutputID();
      if (PaaBase.getPaaEntity(entityID, containerID) == null) {
        setFlag(FLAG_OFF);
        return true;
      }
    }

    return false;
  }

  /**
   * @return characters in input with attributes
   */
  public Vector getCharsWithAttributes() {
    Vector charsWithAttributes = new Vector();
    for (Enumeration enumeration = input.elements(); enumeration.hasMoreElements(); ) {
      CstCharacter ch = (CstCharacter) enumeration.nextElement();
      if (ch.hasModeAttributes()) {
        charsWithAttributes.addElement(ch);
      }
    }
    return charsWithAttributes;
  }

  /**
   * @return Returns the tips.
   */
  public String getToolTipText() {
    // Disabled entries show no tool tip at all. Enabled ones may still return null when validate()
    // found nothing.
    return ( (flags & FLAG_OFF) > 0) ? null : toolTip;

  }

  /**
   * Retrieve the attributes.
   * @return the attributes stored in an int array.
   */
  public int[] getAttributes() {
    int[] buf = new int[input.size()];
    for (int i = 0; i < buf.length; i++) {
      // The attribute sits in the high byte, as in getOutputAttributes. Attribute 0x3 gives
      // 0x0300.
      buf[i] = ( ( (CstCharacter) input.elementAt(i)).getAttribute() << 8) &
          0xff00;
    }
    return buf;
  }

  /**
   * @return the mode context
   */
  public String getModeContext() {

    String result = "";

    // The mode is used directly as an index into modes, so it must lie between MODE_REPLACE and
    // MODE_RESET_ALL_VARIABLES.
    result = modes[mode];

    if ( (flags & CstEntry.FLAG_ONCE) > 0) {
      result += " " + resources.getLabel("once");
    }

    Vector characters = getCharsWithAttributte();
    int size = characters.size();
    //Check for sub-context attributes
    if (size > 0) {

      switch (mode) {
        case MODE_REPLACE:
          result += ": " + resources.getLabel("parameter");
          break;
        case MODE_FLUSH:
        case MODE_TRANSPARENT:
          CstCharacter ch = (CstCharacter) characters.elementAt(0);
          // The start label gains "-> end" only when a delimiter (32) follows among the later
          // attributed characters.
          if (ch.hasModeAttribute(2)) {
            result += ": " + resources.getLabel("start");
            boolean foundDelimeter = false;
            for (int index = 1; ! (foundDelimeter) && index < size; ) {
              ch = (CstCharacter) characters.elementAt(index++);
              if (ch.hasModeAttribute(32)) {
                foundDelimeter = true;
                result += " -> " + resources.getLabel("end");
              }
            }
          }
          else if (ch.hasModeAttribute(4)) {
            result += ": " + resources.getLabel("end");
          }
          else if (ch.hasModeAttribute(8)) {
            // The count is taken from at most the first six output characters, read as decimal
            // digits.
            int outLen = Math.min(output.size(), 6);
            int count = readParam(0, outLen);
            result += ": " + resources.getLabel("count") + " = " + count;
          }
          break;
        case MODE_SKIP_GFXDATA:
          ch = (CstCharacter) characters.elementAt(0);
          result += ": " + resources.getLabel(ch.getMneMonic(MODE_SKIP_GFXDATA));
          break;

        default:
          //nothing
          break;
      }
    }

    if (mode == MODE_PAA_EVENT && output.size() > 0) {
      // A PAA event entry takes its ID from the properties of the first output character. With no
      // output yet, no ID is shown.
      CstCharacter ch = (CstCharacter) output.elementAt(0);
      result += ": ID = " + ch.getProperties();
    }

    return result;
  }

  private int readParam(int s, int end) {
    int param = 0;
    int size = output.size();
    for (int i = s; i < size && i < end; i++) {
      CstCharacter ch = (CstCharacter) output.elementAt(i);
      // Each character is read as an ASCII digit: '1','2','3' give ((1*10)+2)*10+3 = 123.
      // Characters that are not digits are not rejected and still shift the total.
      param = param * 10 + (ch.getValue() - 0x30);
    }
    return param;
  }

  public int write(DataOutputStream dos) throws IOException {
    int inLen = input.size();
    int outLen = output.size();

    // Record layout: input length, output length, then mode and flags packed into one short,
    // followed by each input character and then each output character.
    dos.writeShort(inLen);
    dos.writeShort(outLen);
    dos.writeShort(mode | flags);

    for (int i = 0; i < inLen; i++) {
      // versionID is a field, so it only grows across writes until setMode resets it. The result
      // is the highest version any character needs.
      versionID = Math.max(versionID,
                           ( (CstCharacter) input.elementAt(i)).write(dos, true));
    }

    for (int i = 0; i < outLen; i++) {
      versionID = Math.max(versionID,
                           ( (CstCharacter) output.elementAt(i)).write(dos,
          false));
    }
    return versionID;
  }

  public short getMode() {
    return mode;
  }

  public int getFlags() {
    return flags;
  }

  public boolean isDisabled() {
    return (flags & FLAG_OFF) > 0;
  }

  public boolean isOnce() {
    return (flags & FLAG_ONCE) > 0;
  }

  /**
   * Return if CST entry is an action
   */
  public boolean isAction() {
    // Only the group bits of the mode are compared. Flags were already separated out when the mode
    // was set.
    return (mode & GROUP_MASK) == GROUP_NORMAL;
  }

  /**
   * Return if CST entry is an info entry
   */
  public boolean isInfo() {
    return (mode & GROUP_MASK) == GROUP_INFO;
  }

  public boolean testFlag(int flag) {
    return (flags & flag) > 0;
  }

  /**
   * Sets the given flag bits; values outside FLAG_MASK are ignored.
   */
  public void setFlag(int flag) {
    // The whole value is rejected if any bit lies outside FLAG_MASK. 0x8001 sets nothing, not even
    // FLAG_ONCE.
    if ( (flag & ~FLAG_MASK) == 0) {
      flags |= flag;
    }
  }

  /**
   * Clears the given flag bits; values outside FLAG_MASK are ignored.
   */
  public void clearFlag(int flag) {
    // Same rule as setFlag: a value with any bit outside FLAG_MASK clears nothing.
    if ( (flag & ~FLAG_MASK) == 0) {
      flags &= (~flag);
    }
  }

  /**
   * test bit <b>k</b> of an additional flag
   * @param k position of the bit
   * @return true if bit <b>k</b> is set
   */
  public boolean testAdditionalFlag(int k) {
    if (k >= 0 && k < 256) {
      // Bit k lives in word k/32 at position k%32. For k=37 that is word 1, bit 5. Positions
      // outside 0..255 read as false.
      return (additionalFlags[ (k) / BIT_COUNT] & (1 << (k % BIT_COUNT))) != 0;
    }
    else {
      return false;
    }
  }

  /**
   * set bit <b>k</b> of flags
   * @param k position of the bit
   */
  public void setAdditionalFlag(int k) {
    if (k >= 0 && k < 256) {
      // Positions outside 0..255 are ignored without error.
      additionalFlags[ (k) / BIT_COUNT] |= (1 << (k % BIT_COUNT));
    }
  }

  /**
   * clear bit <b>k</b>
   * @param k position of the bit
   */
  public void clearAdditionalFlag(int k) {
    if (k >= 0 && k < 256) {
      // Positions outside 0..255 are ignored without error.
      additionalFlags[ (k) / BIT_COUNT] &= ~ (1 << (k % BIT_COUNT));
    }
  }

  public void setMode(short newMode) {
    // Setting the mode resets the version floor: store and PAA event need 5, reset-all-variables
    // needs 7, reply needs 3, and all others need 1.
    mode = newMode;
    switch (mode) {
      case CstEntry.MODE_STORE:
        versionID = 5;
        break;
      case CstEntry.MODE_PAA_EVENT:
        versionID = 5;
        break;
      case CstEntry.MODE_RESET_ALL_VARIABLES:
        versionID = 7;
        break;
      case CstEntry.MODE_REPLY:
        versionID = 3;
        break;
      default:
        versionID = 1;
        break;
    }
  }

  /**
   * Compares the input characters of two entries. If one input is a prefix
   * of the other, the longer input sorts first.
   * @param anotherEntry the entry to compare to
   * @return the difference of the first differing characters, or the
   *   difference of the input lengths if no character differs.
   */
  public int compareTo(CstEntry anotherEntry) {

    int len1 = input.size();
    int len2 = anotherEntry.input.size();
    int n = Math.min(len1, len2);
    int i = 0;
    // Only the low byte of each value is compared, so attributes do not affect ordering.
    while (n-- != 0) {
      int thisChar = ( (CstCharacter) input.elementAt(i)).getValue() & 0xff;
      int otherChar = ( (CstCharacter) anotherEntry.input.elementAt(i++)).getValue() &
          0xff;
      if (thisChar != otherChar) {
        return thisChar - otherChar;
      }
    }
    // When one input is a prefix of the other, the longer one sorts first. For this "AB" against
    // "A", the result is 1 - 2 = -1.
    return len2 - len1;
  }

  /**
   * The size of the entry.
   * @return 3 plus the number of input and output characters
   */
  public int getSize() {
    // The 3 counts the three header shorts that write() emits before the characters.
    return 3 + input.size() + output.size();
  }

  /**
   * override default
   * @return cst entry context
   */
  @Override
  public String toString() {
    return "\nInput : " + getInputString() + "\nMode  : " + getModeContext() +
        "\nOutput: " + getOutputString() + "\n";
  }

  /**
   * Retrieve the data of this CST Entry as formatted text.
   * @param usedObjects collects the PAA entities referenced by this entry
   * @return the context of this CST Entry.
   */
  public String cstEntryToString(Vector usedObjects) {
    String result = "\n<CST_ENTRY " + getModeContext() + " >\n";

    result += inputToString(usedObjects) + outputToString(usedObjects);

    result += "</CST_ENTRY>\n";

    return result;
  }

  private String inputToString(Vector usedObjects) {
    String result = "";
    String header = "        ";
    String nl = " ~\n";
    String addAttribute = header;
    String attributes = header;
    String line1 = "INPUT : ";
    String line2 = header;
    int lineLength = 0;
    CstCharacter ch;
    char c;
    int patternIndex = 0;
    int formattedPatternIndex = 0;

    Enumeration enumeration = input.elements();
    while (enumeration.hasMoreElements()) {
      ch = (CstCharacter) enumeration.nextElement();

      c = (char) ch.getValue();

      switch (ch.getExtendedMode()) {
        case 0:
          // Pattern entries are listed by a running count starting at 1, not by their entity ID.
          // The count is shown as two hex digits, split across two lines.
          PaaEntity paaEntity = PaaBase.getPaaEntity(c, 0);
          if (!usedObjects.contains(paaEntity)) {
            usedObjects.add(paaEntity);
          }
          patternIndex++;
          addAttribute += '*';
          attributes += 'P';
          // Hex digits are stacked: line1 holds the high nibble and line2 the low nibble. Index
          // 0x1A shows '1' above 'A'.
          line1 += "" + (char) HexString.binToHex[patternIndex / 16];
          line2 += "" + (char) HexString.binToHex[patternIndex % 16];
          break;
        case 1:
          PatternCharacter patternCharacter = (PatternCharacter)
              PaaBase.getPaaEntity(c, 1);
          if (!usedObjects.contains(patternCharacter)) {
            usedObjects.add(patternCharacter);
          }
          int id = patternCharacter.getId();
          addAttribute += '*';
          attributes += 'C';
          // A printable ID is shown as itself, with '-' beneath it. Any other ID is shown as two
          // stacked hex digits.
          if (id >= 0x20 && id <= 0x7F) {
            line1 += "" + (char) id;
            line2 += "-";
          }
          else {
            line1 += "" + (char) HexString.binToHex[id / 16];
            line2 += "" + (char) HexString.binToHex[id % 16];
          }
          break;
        case 2:
          paaEntity = PaaBase.getPaaEntity(c, 2);
          if (!usedObjects.contains(paaEntity)) {
            usedObjects.add(paaEntity);
          }
          formattedPatternIndex++;
          addAttribute += '*';
          attributes += 'F';
          line1 += "" +
              (char) HexString.binToHex[formattedPatternIndex / 16];
          line2 += "" +
              (char) HexString.binToHex[formattedPatternIndex % 16];
          break;
        case 3:
          paaEntity = PaaBase.getPaaEntity(c, 4);
          if (!usedObjects.contains(paaEntity)) {
            usedObjects.add(paaEntity);
          }
          // Variable IDs are shown one higher than stored. Stored ID 0 appears as 01.
          id = paaEntity.getId() + 1;
          addAttribute += '*';
          attributes += 'V';
          line1 += "" + (char) HexString.binToHex[id / 16];
          line2 += "" + (char) HexString.binToHex[id % 16];
          break;
        default:

          // The attribute row gets one letter per character. Unrecognized mnemonics fall back to
          // 'm' here and to a blank in the next row.
          String attrText = ch.getMneMonic(1);
          attributes += (attrText.equals("dc") ?
                         'd' : attrText.equals("dce") ?
                         'e' : attrText.equals("ica") ?
                         'i' : 'm');
          attrText = ch.getMneMonic(mode);
          addAttribute += (attrText.equals("inb") ?
                           'b' : attrText.equals("ina") ?
                           'a' : attrText.equals("fls") ?
                           's' : attrText.equals("fle") ?
                           'e' : attrText.equals("fln") ?
                           'c' : attrText.equals("g08") ?
                           '8' : attrText.equals("g16") ?
                           '6' : attrText.equals("g24") ?
                           '4' : attrText.equals("gpl") ?
                           'g' : attrText.equals("tps") ?
                           's' : attrText.equals("tpe") ?
                           'e' : attrText.equals("tpn") ?
                           'c' : attrText.equals("prm") ?
                           'p' : ' ');
          if (c >= 0x20 && c <= 0x7F) {
            line1 += "" + c;
            line2 += "-";
          }
          else {
            line1 += "" + (char) HexString.binToHex[c / 16];
            line2 += "" + (char) HexString.binToHex[c % 16];
          }

          break;
      }
      // Each block holds at most 70 characters. Full blocks end each of their four rows with " ~"
      // to mark that the line continues. The final partial block has no marker.
      if (++lineLength > 69) {
        result += (addAttribute + nl + attributes + nl + line1
                   + nl + line2 + nl);
        //reset
        addAttribute = header;
        attributes = header;
        line1 = header;
        line2 = header;
        lineLength = 0;
      }
    }

    if (lineLength > 0) {
      result += (addAttribute + "\n" + attributes + "\n" + line1
                 + "\n" + line2 + "\n");
    }

    return result;
  }

  private String outputToString(Vector usedObjects) {
    String result = "";
    String header = "        ";
    String attr = "        ";
    String line1 = "OUTPUT: ";
    String line2 = header;
    int index = 0;
    int lineLength = 0;
    Enumeration enumeration = output.elements();
    // This matches the skipping in getOutputBuffer, but here the count prefix is always skipped.
    // The skip loop below stops early when fewer than six characters exist.
    if (mode == MODE_FLUSH || mode == MODE_TRANSPARENT) {
      CstCharacter ch = getFirstAttribute();
      if (ch != null && ch.hasModeAttribute(8)) {
        index = 6; //skip strip count
      }
    }
    else if (mode == MODE_REPLY || mode == MODE_PAA_EVENT) {
      index = 1;
    }
    for (int i = 0; i < index && enumeration.hasMoreElements(); i++) {
      enumeration.nextElement();
    }
    while (enumeration.hasMoreElements()) {
      CstCharacter ch = (CstCharacter) enumeration.nextElement();
      char c = (char) ch.getValue();
      int id = ch.getOutputID();
      switch (ch.getOutputMode()) {
        // Output mode 1 adds one to its ID and then falls into the mode 0 case. Mode 0 itself
        // shows the ID unchanged.
        case 1:
          id++; //Database index is zero based
        case 0:
          attr += "P";
          line1 += HexString.binToHex[id / 16];
          line2 += HexString.binToHex[id % 16];
          break;
        case 2:
          id++; //Database index is zero based
          attr += "F";
          line1 += "" + (char) HexString.binToHex[id / 16];
          line2 += "" + (char) HexString.binToHex[id % 16];
          break;
        case 3:
          PaaEntity entity = PaaBase.getPaaEntity(id, 4);
          if (!usedObjects.contains(entity)) {
            usedObjects.add(entity);
          }
          id++; //Database index is zero based
          attr += "V";
          line1 += "" + (char) HexString.binToHex[id / 16];
          line2 += "" + (char) HexString.binToHex[id % 16];
          break;
        case 8:
          entity = PaaBase.getPaaEntity(id, 3);
          if (!usedObjects.contains(entity)) {
            usedObjects.add(entity);
          }
          id++; //Database index is zero based
          attr += "@";
          line1 += "" + (char) HexString.binToHex[id / 16];
          line2 += "" + (char) HexString.binToHex[id % 16];
          break;
        default:
          if (c >= 0x20 && c <= 0x7F) {
            attr += " ";
            line1 += "" + c;
            line2 += "-";
          }
          else {
            attr += " ";
            line1 += "" + (char) HexString.binToHex[c / 16];
            line2 += "" + (char) HexString.binToHex[c % 16];
          }
          break;
      }
      // Output blocks are also 70 characters wide, with three rows each. Full blocks end each row
      // with " ~".
      if (++lineLength > 69) {
        result += (attr + " ~\n" + line1 + " ~\n" + line2 + " ~\n");
        //reset
        attr = line2 = line1 = header;
        lineLength = 0;
      }
    }

    if (lineLength > 0) {
      result += (attr + "\n" + line1 + "\n" + line2 + "\n");
    }

    return result;
  }

  /**
   * Validate the data on input/output characters.
   */
  public void validate() {

    hasWarning = false;
    hasError = false;
    toolTip = "";

    switch (mode) {
      case MODE_REPLACE:
        validateReplaceMode();
        break;
      case MODE_INSERT:
        validateInsertMode();
        break;
      case MODE_FLUSH:
      case MODE_TRANSPARENT:
        validateFlushMode();
        break;
      case MODE_SELECT_CST:
        validateSelectCstMode();
        break;
      case MODE_SKIP_GFXDATA:
        validateSkipGfxMode();
        break;
      case MODE_REPLY:
        validateReplyMode();
        break;
      default:
        //Nothing...
    }
    // An empty tool tip is stored as null, so callers see null when validation found nothing to
    // report.
    if (toolTip.length() == 0) {
      toolTip = null;
    }
  }

  /**
   * Validate each input character of this CST entry for the current mode
   * @param node
   */
  public void validate(DefaultMutableTreeNode node) {
    Enumeration enumeration = input.elements();
    while (enumeration.hasMoreElements()) {
      CstCharacter ch = (CstCharacter) enumeration.nextElement();
      ch.validate(mode, node);
    }
  }

  private void validateReplyMode() {
    // A reply needs at least two output characters, because the first one is skipped when the
    // output is displayed.
    if (output.size() < 2) {
      hasError = true;
      toolTip = resources.getMessage("mustDefineOutput1") + ": ";
      toolTip += resources.getMessage("mustDefineOutput2") + " "
          + resources.getLabel("reply") + " " + resources.getLabel("mode") +
          ".";
    }
  }

  private void validateReplaceMode() {
    String input = getInputString();
    // A replace entry whose output equals its input only warns; it is not treated as an error.
    if (getOutputString().compareTo(input) == 0) {
      hasWarning = true;
      toolTip = resources.getMessage("outputEqualsInput1") + ": ";
      toolTip += resources.getMessage("outputEqualsInput2");
    }
  }

  private void validateInsertMode() {
    if (output.size() == 0) {
      hasError = true;
      toolTip += (resources.getMessage("mustDefineOutput1") + ": ");
      toolTip += (resources.getMessage("mustDefineOutput2") + " "
                  + resources.getLabel("insert") + " " + resources.getLabel(
          "mode"));
    }

    if (getCharsWithAttributte().size() < 1) {
      // When both checks fail, the two messages are joined with " - " into one tool tip.
      toolTip += hasError ? " - " : ""; //add concatenator dash
      hasError = true;
      toolTip += resources.getMessage("noAttributeSet1");
      toolTip += (": " + resources.getLabel("insert") + " " +
                  resources.getMessage("noAttributeSet2"));
    }
  }

  private void validateSelectCstMode() {
    if (output.size() == 0) {
      hasError = true;
      toolTip = resources.getMessage("mustDefineOutput1") + ": ";
      toolTip += resources.getMessage("mustDefineOutput2") + " "
          + resources.getLabel("selectcst") + " " + resources.getLabel("mode");
    }
  }

  /*
   * method validates flush and transparent modes
   */
  private void validateFlushMode() {
    Vector characters = getCharsWithAttributte();
    int size = characters.size();
    int index = 0;
    if (size < 1) {
      /* No attribute is set and cannot perform
       * mode.
       */

      hasError = true;
      toolTip = resources.getMessage("noAttributeSet1");
      toolTip += (": " + resources.getLabel( (mode == MODE_FLUSH) ?
                                            "flush" : "transparent") + " " +
                  resources.getMessage("noAttributeSet2"));
    }
    else {
      CstCharacter ch = (CstCharacter) characters.elementAt(index++);
      // When the first attributed character is a start, later ones are counted. Those before the
      // delimiter count as extra starts. The delimiter and everything after it count as ends, and
      // the delimiter may itself carry end attribute 4.
      if (ch.hasModeAttribute(2)) {
        int startAttr = 1;
        int endAttr = 0;
        boolean foundDelimeter = false;
        boolean hasEndAttribute = false;
        while (index < size) {
          ch = (CstCharacter) characters.elementAt(index++);
          if (!foundDelimeter) {
            if (ch.hasModeAttribute(32)) {
              foundDelimeter = true;
              if (ch.hasModeAttribute(4)) {
                hasEndAttribute = true;
                endAttr++;
              }
            }
            else {
              startAttr++;
            }
          }
          else {
            // Only the last attributed character after the delimiter decides whether an end
            // exists.
            hasEndAttribute = ch.hasModeAttribute(4);
            endAttr++;
          }
        }

        // A delimiter with no closing end attribute is an error. More than one start or end is
        // only a warning.
        if (foundDelimeter && !hasEndAttribute) {
          hasError = true;
          toolTip = resources.getMessage("noEndAttributeSet1");
          toolTip += (": " + resources.getMessage("noEndAttributeSet2"));
        }
        else if (startAttr > 1 || endAttr > 1) {
          hasWarning = true;
          toolTip = resources.getMessage("attributeAlreadySet1") + ": ";
          toolTip += resources.getMessage("attributeAlreadySet2");
        }
      }
      else if (size > 1) {
        hasWarning = true;
        toolTip = resources.getMessage("attributeAlreadySet1") + ": ";
        toolTip += resources.getMessage("attributeAlreadySet2");
      }
    }
  }

  private void validateSkipGfxMode() {
    Vector characters = getCharsWithAttributte();
    int size = characters.size();
    if (size < 1) { //  No attribute is set
      hasError = true;
      toolTip = resources.getMessage("noAttributeSet1") + ": ";
      toolTip += (resources.getLabel("skipgfx") + " " +
                  resources.getMessage("noAttributeSet2"));
    }
    else if (size > 1) {
      hasWarning = true;
      toolTip += (resources.getMessage("attributeAlreadySet1") + ": ");
      toolTip += resources.getMessage("attributeAlreadySet2");
    }
  }

  private Vector getCharsWithAttributte() {
    Vector result = new Vector();
    Enumeration enumeration = input.elements();
    while (enumeration.hasMoreElements()) {
      CstCharacter ch = (CstCharacter) enumeration.nextElement();
      if (ch.hasModeAttributes()) {
        result.addElement(ch);
      }
    }
    return result;
  }

}

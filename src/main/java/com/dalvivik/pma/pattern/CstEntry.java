package com.dalvivik.pma.pattern;

import com.dalvivik.pma.paa.PaaBase;
import com.dalvivik.pma.paa.PaaEntity;
import com.dalvivik.pma.paa.PatternCharacter;
import com.dalvivik.pma.util.HexFormatter;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Contains data for Character Set Table entries
 * Content is made up of input and output character sets, stored each as a
 * vector of cell attributes.
 */
public class CstEntry
	implements Cloneable {

  private static ResourceUiFactory resources =
      new ResourceUiFactory('e', "com.dalvivik.pma.resources.CstManager") ;

  // Replace and remove mode numbers.
  public static final short RU_REPLACE      = 0 ;
  public static final short RU_REMOVE       = 1 ;

  /**
   *  Mode Names
   */
  public static final String[] MODE_NAMES = {
      resources.getString ( "replace" ), resources.getString ( "remove" ),
      resources.getString ( "insert" ), resources.getString ( "flush" ),
      resources.getString ( "transparent" ), resources.getString ( "selectcst" ),
      resources.getString ( "skipgfx" ), resources.getString ( "cston" ),
      resources.getString ( "cstoff" ), resources.getString ( "reset" ),
      resources.getString ( "reply" ),
      ( System.getProperty("OemType", "standard").equals("sato") )
          ?"SAA Event":"PAA Event", // Label depends on OEM
      resources.getString ( "variable" ),
      resources.getString ( "resetVars"),
  } ;

  public static final String[][] PARAM_NAMES = {
		  	{"parameter"}, {null}, {"before", "after"}, {"start", "end", "count"},
		  	{"start", "end", "count"}, {null}, {"g08", "g16", "g24", "gpl"}, {null}, {null}, {null}, {"flush"}, {"flush"}, {"flush", "include"}, {null}
  };

  /**
   *  Pool of attributes that multiple entries
   *  can access.
   */
  protected static Vector pool = new Vector() ;
  protected static boolean[] seen = new boolean[256] ;

  // Mode bits
  public static final int CLASS_MASK  = 61440 ;
  public static final int MODE_MASK   = 3072 ;
  public static final int VALUE_MASK  = 1023 ;

  // Class bits
  public static final int MODE_PLAIN  = 0 ;
  public static final int CLASS_TYPE_1 = 4096 ;
  public static final int CLASS_TYPE_2 = 8192 ;
  public static final int FLAG_ERROR = 16384 ;
  public static final int FLAG_ONCE   = 32768 ;

  public static final int CLASS_PLAIN = 0 ;
  public static final int MODE_EXTENDED = 1024 ;
  public static final int MODE_RESERVED = 2048 ;
  public static final int MODE_ALL      = MODE_EXTENDED | MODE_RESERVED ;

  // Mode numbers (before mode is added to class).
  public static final short KIND_PARAMETER      = 0 ;
  public static final short KIND_BEFORE_AFTER   = 1 ;
  public static final short KIND_INSERT         = 2 ;
  public static final short KIND_FLUSH          = 3 ;
  public static final short KIND_TRANSPARENT    = 4 ;
  public static final short KIND_SELECT_CST     = 5 ;
  public static final short KIND_SKIP_GFX       = 6 ;
  public static final short KIND_CST_ON         = 7 ;
  public static final short KIND_CST_OFF        = 8 ;
  public static final short KIND_RESET          = 9 ;
  public static final short KIND_REPLY          = 10 ;
  public static final short KIND_EVENT          = 11 ;
  public static final short KIND_VARIABLE       = 12 ;
  public static final short KIND_RESET_VARS     = 13 ;
  public static final short KIND_EXTENDED       = 1024 ;

  public static final int FLAG_OPTIONAL = 128 ;

  /**
   * Members
   */

  private Vector inputs = new Vector();
  private Vector outputs = new Vector();

  private short flagBits = 0 ;
  private short type     = 0 ;
  private boolean error  = false ;

  private boolean hasWarning  = false ;
  private int maxElementSize  = 1 ;
  private static final int BITS_PER_WORD = 32 ;
  private int[] bitmap = new int[8] ; // 8 words of 32 bits.
  private int spare = 0 ;
  private String message = "" ;

  /**
   * Builds empty entry to fill later.
   */
  public CstEntry() {
  }

  /**
   * @param input character to map to output
   * @param mode to apply
   * @param output character to substitute for input
   */
  public CstEntry(String input, short mode, String output) {
    setType((short) (mode & ~CLASS_MASK)) ;
    flagBits =(short) (mode & CLASS_MASK) ;
    setInputs(input, true) ;
    setOutput(output) ;
  }

  /**
   * Constructs new entry from given values
   * @param input the source code
   * @param mode to apply
   * @param output the target code
   */
  public CstEntry(byte[] input, short mode, byte[] output) {
    // Same split as the String constructor: bits under CLASS_MASK become flagBits, the remainder
    // the type.
    setType((short) (mode & ~CLASS_MASK)) ;
    flagBits =(short) (mode & CLASS_MASK) ;
    setInputsFromBytes(input) ;
    setOutputFromBytes(output) ;
  }

  public Vector getInputs() {
    return inputs ;
  }

  /**
   * Shallow copy: the clone shares the inputs and outputs vectors and the bitmap array with this
   * entry, so edits through one are seen by the other; use copyFrom for separate vectors.
   */
  @Override
public synchronized Object clone() {
    try {
      CstEntry entry = (CstEntry) super.clone() ;
      return entry ;
    }
    catch (CloneNotSupportedException cnfe) {
      throw new InternalError() ; // This should not happen.
    }
  }

  /**
   * Copies the vectors but not their CellAttribute elements, so both entries still share the same
   * cell objects; validation is rerun because type and content changed.
   */
  public void copyFrom(CstEntry from) {
    inputs = (Vector) from.inputs.clone() ;
    outputs = (Vector) from.outputs.clone() ;
    setType(from.getType()) ;
    flagBits = from.flagBits ;
    validate() ;
  }

  /**
   * Returns one char per input cell, either the packed value or only the low byte; an empty input
   * yields an empty array.
   */
  public char[] getInputChars(boolean usePackedValue) {
    char[] array ;
    array = new char[inputs.size()] ;
    if (usePackedValue) {
      for (int index = 0 ; index < array.length ; index++) {
        array[index] = (char)((CellAttribute)inputs.elementAt( index))
            .getPacked() ;
      }
    }
    else {
      for (int index = 0 ; index < array.length ; index++) {
        array[index] = (char) (
            ((CellAttribute)inputs.elementAt( index)).getLowByte()) ;
      }
    }
    return array ;
  }

  /**
   * Returns the input characters as a string.
   * @param usePackedValue true if packed value is required
   * @return Character string
   */
  public String getInputString(boolean usePackedValue) {
    return new String( getInputChars( usePackedValue)) ;
  }

  public String getInputString() {
    return getInputString( false) ;
  }

  /**
   * Masks with 255 so each char stays in 0 to 255 whatever the low byte holds.
   */
  public char[] getInputBytes() {
    char[] array = new char[inputs.size()] ;
    for (int index = 0 ; index < array.length ; index++) {
      array[index] = (char) (255 &
          ( (CellAttribute) inputs.elementAt( index)).getLowByte()) ;
    }
    return array ;
  }

  /** Replaces input source with new provided one.
   * Leaves mode unchanged.
   * @param input the input characters
   * @param useExpression true to use characters instead of bytes
   */
  public void setInputs(String input, boolean useExpression) {
    inputs.removeAllElements() ;
    char[] array = input.toCharArray() ;
    if (useExpression) {
      for (int index = 0 ; index < array.length ; index++) {
        this.inputs.addElement( new CellAttribute( array[ index])) ;
      }
    }
    else {
      for (int index = 0 ; index < array.length ; index++) {
        this.inputs.addElement( new CellAttribute(
            (char) (255 & array[ index]))) ;
      }
    }
  }

  public void setInputsBytes(String input) {
    setInputs(input, false) ;
  }

  private void setInputsFromBytes(byte[] array) {
    inputs.removeAllElements() ;
    // Input bytes come in pairs with the second byte of each pair passed first, so an odd-length
    // array throws ArrayIndexOutOfBoundsException on its last element; {0x41, 0x02} yields one
    // cell built from (2, 0x41).
    for (int index = 0 ; index < array.length ; index += 2) {
      this.inputs.addElement( new CellAttribute(255 & array[ index + 1],
          255 & array[ index])) ;
    }
  }

  /**
   * Returns the output characters.
   */
  public char[] getOutputChars(final boolean ignoreFlushPadding, final boolean usePackedValue) {
    int origSize = outputs.size() ;
    int offset = 0 ;
    if (ignoreFlushPadding && (type == KIND_FLUSH || type == KIND_TRANSPARENT)) {
      CellAttribute attribute = findFirstSet() ;
      // Skips the count digits.
      offset = (attribute != null &&
          attribute.hasAnyFlag( 8))
          ? 6 : 0 ;
    }
    // Leave out the reply or event ID.
    else if (type == KIND_REPLY || type == KIND_EVENT) {
      offset = Math.min( 1, origSize) ;
    }
    // A counted entry with fewer than 6 outputs gives an empty array.
    char[] array = new char[Math.max( 0, origSize - offset) ] ;
    int next = 0 ;
    if (usePackedValue) {
      while (offset < origSize) {
        array[next] = (char)
            (( (CellAttribute)outputs.elementAt( offset++)).getPacked()) ;
        next++ ;
      }
    }
    else {
      while (offset < origSize) {
        array[next] = (char)
                (( (CellAttribute)outputs.elementAt( offset++)).getLowByte()) ;
        next++ ;
      }
    }
    return array ;
  }

  public String getOutputString(boolean usePackedValue) {
    return new String( getOutputChars(false, usePackedValue)) ;
  }

  public String getOutputText() {
    return getOutputString( false) ;
  }

  public char[] getOutputBytes() {
    char[] array = new char[outputs.size()] ;
    for (int index = 0 ; index < array.length ; index++) {
      array[index] = (char) (255 &
          ( (CellAttribute) outputs.elementAt( index)).getLowByte()) ;
    }
    return array ;
  }

  /**
   * Returns array of integers by converting codes
   * from high byte. Lowest byte is always 0.
   */
  public int[] getOutputCodes() {
    int[] array = new int[outputs.size()] ;
    for (int index = 0 ; index < array.length ; index++) {
      array[index] = // set lowest byte to 0.
          (( (CellAttribute) outputs.elementAt( index)).getHighByte()) << 8 & 0xff00 ;
    }
    return array ;
  }

  /**
   * Returns the output attributes.
   * @return Vector of CellAttribute.
   */
  public Vector getOutputs() {
    // Returns the live vector; changes made by the caller alter this entry directly.
    return outputs ;
  }

  /** Replaces output source with new provided one.
   * Leaves mode unchanged.
   * @param output the output characters
   */
  public void setOutput(String output) {
    setOutputChars( output.toCharArray()) ;
  }

  /** Replaces current output by specified characters.
   * @param array any characters
   */
  public void setOutputChars(char[] array) {
    outputs.removeAllElements() ;
    for (int index = 0 ; index < array.length ; index++) {
      this.outputs.addElement( new CellAttribute( array[index])) ;
    }
  }

  /** Replaces output target with new provided one.
   * Leaves mode unchanged.
   * @param array the target code
   */
  private void setOutputFromBytes(byte[] array) {
    outputs.removeAllElements() ;
    for (int index = 0 ; index < array.length ; index += 2) {
      this.outputs.addElement( new CellAttribute( 255 & array[ index + 1],
          255 & array[index])) ;
    }
  }

  /**
   * Checks to see if any error was flagged.
   * @return true if error
   */
  public boolean hasError() {
    return ! hasFlag(FLAG_ERROR) && error ;
  }

  public boolean hasWarning() {
    return ! hasFlag(FLAG_ERROR) && hasWarning ;
  }

  /**
   * Zeroes the high byte of every output cell and leaves low bytes alone.
   */
  public void resetOutputs() {
    Enumeration elements = outputs.elements() ;
    while (elements.hasMoreElements()) {
      ((CellAttribute) elements.nextElement()).setHighByte( 0) ;
    }
  }

  /**
   * Looks for the first attribute that has any flag set.
   * @return First attribute with any attribute set.
   */
  public CellAttribute findFirstSet() {
    Enumeration elements = inputs.elements() ;
    while (elements.hasMoreElements()) {
      CellAttribute attr = (CellAttribute) elements.nextElement() ;
      if (attr.hasFlags()) {
        return attr ;
      }
    }
    return null ;
  }

  /**
   * Looks for the first input that has end attribute set for flush/transparent
   * @return index of attribute with end attribute set.
   */
  public int indexOfEndAttribute() {
    int index = 0 ;
    if (type == KIND_FLUSH || type == KIND_TRANSPARENT) {
      Enumeration elements = inputs.elements() ;
      while (elements.hasMoreElements()) {
        if ( ((CellAttribute) elements.nextElement()).hasAnyFlag(
            32)) {
          return index ;
        }
        index++ ;
      }
    }
    return -1 ;
  }

  /**
   * Tells if this entry has any attribute.
   * @return true if any cell is attributed
   */
  public boolean hasAnyAttribute() {
    Enumeration elements = inputs.elements() ;
    while (elements.hasMoreElements()) {
      if ( ((CellAttribute) elements.nextElement()).getIndex() != -1) {
        return true ;
      }
    }
    // Test for cell attribute set in output.
    elements = outputs.elements() ;
    while (elements.hasMoreElements()) {
      if ( ((CellAttribute) elements.nextElement()).matchesCode(
          8)) {
        return true ;
      }
    }
    return false ;
  }

  /**
   * Tells if attribute is used in this entry.
   * @param attributeIndex to find in input or output
   * @param isInput true for input
   * @return true if attribute found
   */
  public boolean hasAttribute(int attributeIndex, boolean isInput) {
    if (isInput) {
      Enumeration elements = inputs.elements() ;
      while (elements.hasMoreElements()) {
        if ( ((CellAttribute) elements.nextElement()).matchesIndex(
            attributeIndex)) {
          return true ;
        }
      }
    }
    else {
      Enumeration elements = outputs.elements() ;
      while (elements.hasMoreElements()) {
        if ( ((CellAttribute) elements.nextElement()).matchesCode(
            attributeIndex)) {
          return true ;
        }
      }
    }
    return false ;
  }

  /**
   * Verifies that start-end pair is present in this entry.
   * @return true for pair.
   */
  public boolean hasStartEndPair() {
    boolean done = false ;
    if (type == KIND_FLUSH || type == KIND_TRANSPARENT) {
      boolean startSet = false ;
      Enumeration elements = getFlaggedInputs().elements() ;
      while (elements.hasMoreElements() && ! done) {
        CellAttribute attribute = (CellAttribute) elements.nextElement() ;
        if (! startSet) { // look for start attribute.
          startSet = attribute.hasAnyFlag( 2) ;
        }
        else {
          done = attribute.hasAnyFlag( 32) ;
        }
      }
    }
    return done ;
  }

  /** Tells if some entity is not known
   * <b>Important</b>
   * Also implies that error flag is set.
   * @return true if unknown
   */
  public boolean hasUnknownEntity() {
    int value ;
    int inputType, outputType ;
    inputType = outputType = 0 ;
    Enumeration elements = inputs.elements() ;
    while (elements.hasMoreElements()) {
      CellAttribute attribute = (CellAttribute) elements.nextElement() ;
      switch (attribute.getIndex()) {
        case 0 :
          inputType = 0 ;
          break ;
        case 1 :
          inputType = 1 ;
          break ;
        case 2 :
          inputType = 2 ;
          break ;
        case 3 :
          inputType = 4 ;
          break ;
        default :
          // Cells with other indexes name no entity and are not checked.
          continue ;
      }
      value = attribute.getLowByte() ;
      PaaEntity entity = PaaBase.getPaaEntity( value, inputType) ;
      if (entity == null) {
        setFlag( FLAG_ERROR) ;
        return true ;
      }
    }
    // Check the entities referenced by the output.
    elements = outputs.elements() ;
    while (elements.hasMoreElements()) {
      CellAttribute attribute = (CellAttribute) elements.nextElement() ;
      switch (attribute.getTypeCode()) {
        case 3 :
          outputType = 4 ;
          break ;
        case 8 :
          outputType = 3 ;
          break ;
        default :
          continue ;
      }
      value = attribute.getValue() ;
      PaaEntity entity = PaaBase.getPaaEntity( value, outputType) ;
      if (entity == null) {
        setFlag( FLAG_ERROR) ;
        return true ;
      }
    }
    return false ;
  }

  /**
   * Returns inputs that are flagged to be edited by user.
   * See CellAttribute.hasFlags() for criterium.
   * @return a vector of flagged cellAttributes.
   */
  public Vector getFlaggedInputs() {
    Vector flaggedInputs = new Vector() ;
    Enumeration inputElements = inputs.elements() ;
    while (inputElements.hasMoreElements()) {
      CellAttribute input = (CellAttribute) inputElements.nextElement() ;
      if (input.hasFlags()) {
        flaggedInputs.addElement( input) ;
      }
    }
    return flaggedInputs ;
  }

  public String getMessage() {
    // Returns null while FLAG_ERROR is set, and also after validate found nothing to report.
    return ! hasFlag(FLAG_ERROR) ? message : null ;
  }

  /**
   * Returns array of integers by converting codes
   * from high byte. Lowest byte is always 0.
   */
  public int[] getInputCodes() {
    int[] array = new int[inputs.size()] ;
    for (int index = 0 ; index < array.length ; index++) {
      array[index] = // set lowest byte to 0.
          (( (CellAttribute) inputs.elementAt( index)).getHighByte()) << 8 & 0xff00 ;
    }
    return array ;
  }

  /**
   * Returns mode description
   * @return String
   */
  public String describeMode() {
    String description = "" ;
    String mode = MODE_NAMES[type] ;
    if ( (flagBits & FLAG_ONCE) > 0) {
      mode += " " + resources.getString( "once") ;
    }
    Vector attributes = getAttributes() ;
    int attributeCount ;
    if ( (attributeCount = attributes.size()) > 0) {
      CellAttribute attr ;
      switch (type) {
        case KIND_PARAMETER:
            mode += ": " + resources.getString( "parameter") ;
            break ;
        case KIND_FLUSH :
        case KIND_TRANSPARENT : {
          attr = (CellAttribute) attributes.elementAt( 0) ;
          if (attr.hasAnyFlag( 2)) {
            mode += ": " + resources.getString( "start") ;
            boolean endFound = false ;
            int mark = 1 ;
            while ( (! endFound) && (mark < attributeCount)) {
              attr = (CellAttribute) attributes.elementAt( mark++) ;
              if (attr.hasAnyFlag( 32)) {
                mode += " -> " + resources.getString( "end") ;
                endFound = true ;
              }
            }
            break ;
          }
          if (attr.hasAnyFlag( 4)) {
            mode += ": " + resources.getString( "end") ;
          }
          else if (attr.hasAnyFlag( 8)) {
            // Reads at most the first 6 output cells as the decimal count, matching the 6 cells
            // that getOutputChars skips.
            int count = parseOutputNumber( 0,
                Math.min( outputs.size(), 6)) ;
            mode += ": " + resources.getString( "count") + " = " + count ;
          }
          break ;
        }
        case KIND_SKIP_GFX: {
          attr = (CellAttribute) attributes.elementAt( 0) ;
          mode += ": " + resources.getString( attr.describe( KIND_SKIP_GFX)) ;
          break ;
        }
        default :
            break ;
      }
    }
    // An event entry with no output cell yet shows no ID.
    if (type == KIND_EVENT && outputs.size() > 0) {
      CellAttribute attr = (CellAttribute) outputs.elementAt( 0) ;
      mode += ": ID = " + attr.getPacked() ;
    }
    return mode ;
  }

  /** Parses the decimal number held by the outputs
   *  from start (inclusive) to end (exclusive).
   */
  private int parseOutputNumber(int start, int end) {
    int count = 0 ;
    int origSize = outputs.size() ;
    while (start < origSize && start < end) {
      count = (10 * count + ( (CellAttribute) outputs.elementAt( start)).
               getLowByte() - '0') ;
      start++ ;
    }
    return count ;
  }

  /**
   * Writes current entry to the given stream.
   * @param stream to write to
   * @return maximal element size of entry
   * @exception IOException from write.
   */
  public int write(DataOutputStream stream)
      throws IOException {
    int iSize = inputs.size(), oSize = outputs.size();
    stream.writeShort(iSize);
    stream.writeShort(oSize);
    stream.writeShort( type | flagBits) ;

    for (int index = 0 ; index < iSize ; index++) {
      maxElementSize = Math.max( maxElementSize,
          ( (CellAttribute) inputs.elementAt( index)).writeTo( stream, true)) ;
    }
    for (int index = 0 ; index < oSize ; index++) {
      maxElementSize = Math.max( maxElementSize, 
                                ((CellAttribute) outputs.elementAt( index)).writeTo(stream, false));
    }
    return maxElementSize ;
  }

  /**
   * Returns mode associated with this character set entry.
   * See the static definitions for their values.
   * @return mode
   */
  public short getType() {
    return type ;
  }

  /**
   * Useful for saving to file.
   * Note that type and this are ORed to make the final mode.
   * @return flag bits.
   */
  public int getFlags() {
    return flagBits ;
  }

  public boolean isErrorSet() {
    return (flagBits & FLAG_ERROR) > 0 ;
  }

  /**
   * Tells if once flag is set.
   * @return true if flag is set
   */
  public boolean isOnce() {
    return (flagBits & FLAG_ONCE) > 0 ;
  }

  public boolean isBaseMode() {
    // MODE_MASK covers bits 1024 and 2048, and setType stores whatever it gets, so types built
    // from a mode carrying those bits are not base mode.
    return (type & MODE_MASK) == 0 ;
  }

  public boolean isExtendedMode() {
    return (type & MODE_MASK) == KIND_EXTENDED ;
  }

  /**
   * Determines if flag is set in this entry.
   * @param flag to test
   * @return true if flag is set
   */
  public boolean hasFlag(int flag) {
    return (flagBits & flag) > 0 ;
  }

  /** Sets the given flag bits (only bits within CLASS_MASK are accepted). */
  public void setFlag(int flag) {
    if ( (flag & ~CLASS_MASK) == 0) {
      flagBits |= flag ;
    }
  }

  public void clearFlag(int flag) {
    if ( (flag & ~CLASS_MASK) == 0) {
      flagBits &= ~flag ;
    }
  }

  /** Tells if the given index (0 to 255) is marked. */
  public boolean isMarked(int index) {
    // Index 37 tests word 1, bit 5; indexes outside 0 to 255 are never marked.
    return index >= 0 && index < 256
        ? (bitmap[index / BITS_PER_WORD]
           & (1 << (index % BITS_PER_WORD))) != 0
        : false ;
  }

  /** Marks the given index (0 to 255).
   */
  public void setMarked(int index) {
    if (index >= 0 && index < 256) {
      bitmap[index / BITS_PER_WORD] |= 1 << (index % BITS_PER_WORD) ;
    }
  }

  public void clearMarked(int index) {
    if (index >= 0 && index < 256) {
      bitmap[index / BITS_PER_WORD] &= ~(1 << (index % BITS_PER_WORD)) ;
    }
  }

  /** Sets type and computes maximal element size
   */
  public void setType(short type) {
    this.type = type ;
    switch (this.type) {
      case KIND_REPLY :
        maxElementSize = 3 ;
        break ;
      case KIND_EVENT:
      case KIND_VARIABLE:
          maxElementSize = 5 ;
          break ;
      case KIND_RESET_VARS:
          maxElementSize = 7 ;
          break ;
      default:
        maxElementSize = 1 ;
        break ;
    }
  }

  /**
   * Compares the input bytes of two entries.
   * Where one input is a prefix of the other, the longer one sorts first.
   * @param other entry to compare against
   * @return difference of the first differing bytes, else difference of sizes
   */
  public int compareInputs(CstEntry other) {
    int mine = inputs.size() ;
    int his = other.inputs.size() ;
    int min = Math.min( mine, his) ;
    int start = 0 ;
    int j, k ;
    while (min-- != 0) {
      j = 255 & ( (CellAttribute) inputs.elementAt( start)).getLowByte() ;
      k = 255 & ( (CellAttribute) other.inputs.elementAt( start++)).getLowByte() ;
      if (j != k) {
        return j - k ;
      }
    }
    return his - mine ; // Happens when other has higher size.
  }

  /**
   * Computes total size of entry.
   * @return element size
   */
  public int getEntrySize() {
    // The 3 counts the three shorts written by write before the cells.
    return 3 + inputs.size() + outputs.size() ;
  }

  /**
   * Tells if the entry has no input cells.
   * @return true if there are no inputs
   */
  public boolean isEmpty() {
    return inputs.isEmpty() ;
  }

  @Override
  public String toString() {
    return "\nInput : "     + getInputString() +
           "\nMode  : "     + describeMode() +
           "\nOutput: "     + getOutputText() +
           "\n" ;
  }

  /**
   * Returns details of this entry in a useful format
   */
  public String toTraceString(Vector entities) {
    String format = "\n<CST_ENTRY " + describeMode() + " >\n" ;
    format += formatInput(entities) + formatOutput(entities);
    format += "</CST_ENTRY>\n" ;
    return format ;
  }

  private String formatInput(Vector entities) {
	    CellAttribute attribute ;
	    int height     = 0 ;
	    // A block of 70 cells is flushed with " ~" continuation marks, since height must pass 69
	    // first.
	    int charsPerLine = 69 ;
	    String indent = "        " ;
	    String separator = " ~\n" ;
	    String result = "" ;
	    String kindRep = indent ;
	    String typeRep = indent ;
	    String symbolRep = "INPUT : " ;
	    String valueRep = indent ;
	    char inputChar ;
	    PaaEntity found ;
	    int value        ;
	    int counters = 0, fontSelectors = 0 ;
	    Enumeration inputElements = inputs.elements() ;
	    while (inputElements.hasMoreElements()) {
	      attribute = (CellAttribute) inputElements.nextElement() ;
	      inputChar = (char) attribute.getLowByte() ;
	      switch (attribute.getIndex()) {
	        case 0 : {
	          found = PaaBase.getPaaEntity( inputChar, 0) ;
	          if (! entities.contains( found)) {
	            entities.add( found) ;
	          }
	          counters++ ;
	          kindRep += "*" ;
	          typeRep += "P" ;
	          // Parameter and font cells show their running count, not their value, as two hex
	          // digits across the symbol and value rows; the eleventh parameter shows 0 over B.
	          symbolRep += (char) HexFormatter.HEX_FORMAT_DIGITS[ counters / 16] + "" ;
	          valueRep += (char) HexFormatter.HEX_FORMAT_DIGITS[ counters % 16] + "" ;
	          break ;
	        }
	        case 1 : {
	          found = (PatternCharacter) PaaBase.getPaaEntity( inputChar, 1) ;
	          if (! entities.contains( found)) {
	            entities.add( found) ;
	          }
	          value = ( (PatternCharacter) found).getId() ;
	          kindRep += "*" ;
	          typeRep += "C" ;
	          // Printable ids show the character with a dash below; others show two hex digits.
	          if (value >= 32 &&
	              value <= 127) {
	            symbolRep += (char) value + "" ;
	            valueRep += "-" ;
	          }
	          else {
	            symbolRep += (char) HexFormatter.HEX_FORMAT_DIGITS[ value / 16] + "" ;
	            // A value of 256 or more indexes past a 16-digit table here.
	            valueRep += (char) HexFormatter.HEX_FORMAT_DIGITS[ value % 16] + "" ;
	          }
	          break ;
	        }
	        case 2 : {
	          found = PaaBase.getPaaEntity( inputChar, 2) ;
	          if (! entities.contains( found)) {
	            entities.add( found) ;
	          }
	          fontSelectors++ ;
	          kindRep += "*" ;
	          typeRep += "F" ;
	          symbolRep += (char) HexFormatter.HEX_FORMAT_DIGITS[
	              fontSelectors / 16] + "" ;
	          valueRep += (char) HexFormatter.HEX_FORMAT_DIGITS[
	              fontSelectors % 16] + "" ;
	          break ;
	        }
	        case 3 : {
	          found = PaaBase.getPaaEntity( inputChar, 4) ;
	          if (! entities.contains( found)) {
	            entities.add( found) ;
	          }
	          value = found.getId() + 1 ;
	          kindRep += "*" ;
	          typeRep += "V" ;
	          symbolRep += (char) HexFormatter.HEX_FORMAT_DIGITS[ value / 16] + "" ;
	          valueRep += (char) HexFormatter.HEX_FORMAT_DIGITS[ value % 16] + "" ;
	          break ;
	        }
	        default : {
	          String str = attribute.describe( 1) ;
	          char letter ;
	          if (str.equals( "dc")) letter = 'd' ;
	          else if (str.equals( "dce")) letter = 'e' ;
	          else if (str.equals( "ica")) letter = 'i' ;
	          else letter = 'm' ;
	          typeRep += letter ;
	          str = attribute.describe( type) ;
	          if (str.equals( "inb")) letter = 'b' ;
	          else if (str.equals( "ina")) letter = 'a' ;
	          else if (str.equals( "fls")) letter = 's' ;
	          else if (str.equals( "fle")) letter = 'e' ;
	          else if (str.equals( "fln")) letter = 'c' ;
	          else if (str.equals( "g08")) letter = '8' ;
	          else if (str.equals( "g16")) letter = '6' ;
	          else if (str.equals( "g24")) letter = '4' ;
	          else if (str.equals( "gpl")) letter = 'g' ;
	          else if (str.equals( "tps")) letter = 's' ;
	          else if (str.equals( "tpe")) letter = 'e' ;
	          else if (str.equals( "tpn")) letter = 'c' ;
	          else if (str.equals( "prm")) letter = 'p' ;
	          else letter = ' ' ;
	          kindRep += "" + letter ;
	          if (inputChar >= 32 &&
	              inputChar <= 127) {
	            symbolRep += inputChar + "" ;
	            valueRep += "-" ;
	          }
	          else {
	            symbolRep += ( (char) HexFormatter.HEX_FORMAT_DIGITS[ inputChar / 16] + "") ;
	            valueRep += ( (char) HexFormatter.HEX_FORMAT_DIGITS[ inputChar % 16] + "") ;
	          }
	          break ;
	        }
	      }
	      if (++height > charsPerLine) {
	        result += kindRep + separator +
	            typeRep + separator +
	            symbolRep + separator +
	            valueRep + separator ;
	        symbolRep = indent ;
	        valueRep = indent ;
	        kindRep = indent ;
	        typeRep = indent ;
	        height = 0 ;
	      }
	    }
	    if (height > 0) {
	      result += kindRep + "\n" +
	          typeRep + "\n" +
	          symbolRep + "\n" +
	          valueRep + "\n" ;
	    }
	    return result ;
  }

  private String formatOutput(Vector entities) {
    CellAttribute attribute ;
    int height     = 0,
        charsPerLine = 69 ;
    String indent = "        " ;
    String separator = " ~\n" ;
    String result = "" ;
    String symbolRep = indent ;
    String kindRep = indent ;
    String typeRep = "OUTPUT: " ;
    char outputChar ;
    PaaEntity found ;
    int skip, value ;
    Enumeration outputElements = outputs.elements() ;
    skip = 0 ;
    if (type == KIND_FLUSH || type == KIND_TRANSPARENT) {
      CellAttribute attr = findFirstSet() ;
      // Skips the count digits.
      if (attr != null && attr.hasAnyFlag( 8)) {
        skip = 6 ;
      }
    }
    else if (type == KIND_REPLY || type == KIND_EVENT) {
      skip = 1 ;
    }
    // Skips the same count digits or reply/event ID as getOutputChars, so the trace shows only the
    // payload.
    for (int index = 0 ; index < skip && outputElements.hasMoreElements() ; index++)
      outputElements.nextElement() ;

    while (outputElements.hasMoreElements()) {
      attribute = (CellAttribute) outputElements.nextElement() ;
      outputChar = (char) attribute.getLowByte() ;
      value = attribute.getValue() ;
      switch (attribute.getTypeCode()) {
        case 1 :
        	  // Falls through on purpose: type 1 is shown as type 0 with its value plus one.
        	  value += 1 ;
        case 0 : {
          kindRep += "P" ; ;
          typeRep += HexFormatter.HEX_FORMAT_DIGITS[ value / 16] ;
          symbolRep += HexFormatter.HEX_FORMAT_DIGITS[ value % 16] ;
          break ;
        }
        case 2 : {
        	  value ++ ;
          kindRep += "F" ; ;
          typeRep += (char) HexFormatter.HEX_FORMAT_DIGITS[ value / 16] + "" ;
          symbolRep += (char) HexFormatter.HEX_FORMAT_DIGITS[ value % 16] + "" ;
          break ;
        }
        case 3 : {
          found = PaaBase.getPaaEntity( value, 4) ;
          if (! entities.contains( found)) {
            entities.add( found) ;
          }
          value++ ;
          kindRep += "V" ;
          typeRep += (char) HexFormatter.HEX_FORMAT_DIGITS[ value / 16] + "" ;
          symbolRep += (char) HexFormatter.HEX_FORMAT_DIGITS[ value % 16] + "" ;
          break ;
        }
        case 8 : {
            found = PaaBase.getPaaEntity( value, 3) ;
            if (! entities.contains( found)) {
              entities.add( found) ;
            }
            value++ ;
            kindRep += "@" ;
            typeRep += (char) HexFormatter.HEX_FORMAT_DIGITS[ value / 16] + "" ;
            symbolRep += (char) HexFormatter.HEX_FORMAT_DIGITS[ value % 16] + "" ;
            break ;
          }
        default: {
          if (outputChar >= 32 &&
              outputChar <= 127) {
            kindRep += " " ;
            typeRep += outputChar + "" ;
            symbolRep += "-" ;
          }
          else {
            kindRep += " " ;
            typeRep += (char) HexFormatter.HEX_FORMAT_DIGITS[ outputChar / 16] + "" ;
            symbolRep += (char) HexFormatter.HEX_FORMAT_DIGITS[ outputChar % 16] + "" ;
          }
          break ;
        }
      }
      if (++height > charsPerLine) {
        result += kindRep + separator +
            typeRep + separator +
            symbolRep + separator ;
        symbolRep = indent ;
        kindRep = indent ;
        typeRep = indent ;
        height = 0 ;
      }
    }
    if (height > 0) {
      result += kindRep + "\n" +
          typeRep + "\n" +
          symbolRep + "\n" ;
    }
    return result ;
  }
  
  /**
   * Checks this entry validity.
   * If it contains a warning or an error, the message
   * is set accordingly. It may then be retrieved using
   * either getMessage() or both hasError and hasWarning.
   */
  public void validate() {
    hasWarning = false ;
    error      = false ;
    message    = "" ;
    switch (type) {
      case RU_REPLACE: {
        validateOutputEqualsInput() ;
      	break ;
      }
      case KIND_REPLY : {
        validateReply() ;
        break ;
      }
      case KIND_INSERT : {
        validateInsert() ;
        break ;
      }
      case KIND_SELECT_CST : {
        validateSelectCst() ;
        break ;
      }
      case KIND_FLUSH :
      case KIND_TRANSPARENT: {
        validateStartEnd() ;
        break ;
      }
      case KIND_SKIP_GFX : {
        validateSkipGfx() ;
        break ;
      }
      default:
        break ;
    }
    // An empty message becomes null, so callers check for null and not for the empty string.
    if (message.length() == 0) { // no message set.
      message = null ;
    }
  }

  /**
   * Adds the input attributes of this entry to the given tree node.
   * @param node the node to populate
   */
  public void populateTree(DefaultMutableTreeNode node) {
    Enumeration elements = inputs.elements() ;
    while (elements.hasMoreElements()) {
      ( (CellAttribute) elements.nextElement()).populateNode( type, node) ;
    }
  }

  // Ensures that reply has output chars besides the reply ID.
  private void validateReply() {
    int oSize = outputs.size() ;
    // Cell 0 holds the reply ID, so a reply needs at least one more output cell.
    if (oSize < 2) {
      error = true ;
      message = resources.getMessage( "mustDefineOutput1") + ": " ;
      message += resources.getMessage( "mustDefineOutput2") +
          " " + resources.getString( "reply") + " " +
          resources.getString( "mode") + "." ;
    }
  }

  private void validateOutputEqualsInput() {
    // Warn when output equals input.
    String input = getInputString() ;
    // Only a warning: the entry still counts as valid.
    if (getOutputText().compareTo( input) == 0) {
      hasWarning = true ;
      message = resources.getMessage( "outputEqualsInput1") + ": " ;
      message += resources.getMessage( "outputEqualsInput2") ;
    }
  }

  // Ensures that insert has output chars and at least one
  // attribute.
  private void validateInsert() {
    // Both checks may fail, and then their messages are joined with " - ".
    if (outputs.size() == 0) {
      error = true ;
      message += resources.getMessage( "mustDefineOutput1") + ": " ;
      message += resources.getMessage( "mustDefineOutput2") +
          " " + resources.getString( "insert") + " " +
          resources.getString( "mode") ;
    }
    if (getAttributes().size() < 1) {
      message += (error ? " - " : "") ;
      error = true ;
      message += resources.getMessage( "noAttributeSet1") ;
      message += ": " + resources.getString( "insert") +
                " " + resources.getMessage( "noAttributeSet2") ;
    }
  }

  private void validateSelectCst() {
    if (outputs.size() == 0) {
      error = true ;
      message = resources.getMessage( "mustDefineOutput1") + ": " ;
      message += resources.getMessage( "mustDefineOutput2") +
          " " + resources.getString( "selectcst") + " " +
          resources.getString( "mode") ;
    }
  }

  /**
   * Validates start-end pairing attributes set
   * for Flush and Transparent modes.
   * Ensures that
   * - at least one attribute is set
   * - if start is set at 0, end will follow
   * - if more than one attribute is spotted
   */
  private void validateStartEnd() {
    Vector attributes = getAttributes() ;
    int index = 0 ;
    int size = attributes.size() ;
    if (size < 1) {
      error = true ;
      message = resources.getMessage( "noAttributeSet1") ;
      message += ": " +
          resources.getString( (type == KIND_FLUSH ? "flush" : "transparent")) +
          " " + resources.getMessage( "noAttributeSet2") ;
    }
    else {
      // Only the first flagged input can open a start-end pair; any other first attribute is
      // accepted alone, and a warning follows if more are flagged.
      boolean startSet = ( (CellAttribute) attributes.elementAt( index++)).
          hasAnyFlag( 2) ;
      if (startSet) {
        CellAttribute attr ;
        int attributesSet = 1 ; // start got set.
        int endsSet = 0 ;
        boolean endDone = false ;
        boolean endFirst = false ;
        while (index < size) {
          attr = (CellAttribute) attributes.elementAt( index++) ;
          // Cells before the end count as extra attributes; once flag 32 is seen, later cells
          // count as extra ends.
          if (! endDone) {
            // Look only for end.
            endDone = attr.hasAnyFlag( 32) ;
            if (endDone) {
              if (attr.hasAnyFlag( 4)) {
                endFirst = true ;
                endsSet++ ;
              }
            }
            else {
              attributesSet++ ;
            }
          }
          else {
            endFirst = attr.hasAnyFlag( 4) ;
            endsSet++ ;
          }
        }
        // An error when the end was found but the last end cell did not carry flag 4.
        if (endDone && ! endFirst) { // display an error
          error = true ;
          message = resources.getMessage( "noEndAttributeSet1") ;
          message += ": " + resources.getMessage( "noEndAttributeSet2") ;
        }
        else if (attributesSet > 1 || endsSet > 1) {
          // A single start-end pairing allowed.
          hasWarning = true ;
          message = resources.getMessage( "attributeAlreadySet1") + ": " ;
          message += resources.getMessage( "attributeAlreadySet2") ;
        }
      }
      // Sanity check on attribute(s).
      else if (attributes.size() > 1) {
        hasWarning = true ;
        message = resources.getMessage( "attributeAlreadySet1") + ": " ;
        message += resources.getMessage( "attributeAlreadySet2") ;
      }
    }
  }

  private void validateSkipGfx() {
    Vector attributes = getAttributes() ;
    int size = attributes.size() ;
    if (size < 1) {
      error = true ;
      message = resources.getMessage( "noAttributeSet1") + ": " ;
      message += resources.getString( "skipgfx") +
          " " + resources.getMessage( "noAttributeSet2") ;
    }
    else if (size > 1) {
      hasWarning = true ;
      // Appends, since message is always empty here after validate reset it.
      message += resources.getMessage( "attributeAlreadySet1") + ": " ;
      message += resources.getMessage( "attributeAlreadySet2") ;
    }
  }

  /**
   * Returns all the attributed inputs in given entry.
   * @return Vector of all attributed CellAttributes
   */
  private Vector getAttributes() {
    Vector attributes = new Vector() ;
    Enumeration inputElements = inputs.elements() ;
    while (inputElements.hasMoreElements()) {
      CellAttribute attr = (CellAttribute) inputElements.nextElement() ;
      if (attr.hasFlags()) {
        attributes.addElement( attr) ;
      }
    }
    return attributes ;
  }
}

/*
 * Models one translation rule that turns an input sequence of attributed cells into an output
 * sequence under an operation mode, and checks, describes, serializes and prints it. Each cell is
 * a CstAttribute whose low byte is a character and whose high byte holds attribute bits. Any of
 * bits 0x3e marks a cell as flagged: 2 is read as a start, 4 and 0x20 as end marks, and 8 as a
 * count. The 16-bit mode word given to constructors is split into mode (low 12 bits) and flags
 * (top nibble: disabled, once), and write joins them again. validate must run before hasError,
 * isMatched or getMessage give fresh answers, and drawCommand keeps its final baseline so the next
 * command can follow on the page.
 */
package com.dalvivik.pma.attribute;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.components.PrintSender;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class Command implements Cloneable {

  /**
   * Declared before opNames, so static initialization has it ready when opNames builds its labels
   * from it.
   */
  private static MessageBundle messages = new MessageBundle('e', "com.dalvivik.pma.resources.CstManager");
  /**
   * Largest encoded size seen so far, shared by every instance: write raises it to the biggest
   * cell size written, and setMode raises it to at least 3 for reply and 5 for paaEvent; it starts
   * at 1 and is only ever raised.
   */
  private static int maxSize = 1;

  // public methods

  // Constructors
  public Command() {
  }

  /**
   * The mode argument carries flags in its top nibble: 0x8003 gives mode 3 (flushOp) and flags
   * 0x8000 (onceFlag). Input is read in wide form, so both bytes of each char are kept.
   */
  public Command(String inpText, short mode, String outText) {
    setMode((short) (mode&~kindMask));
    flags = (short) (mode&kindMask);
    setInput(inpText, true);
    setOutput(outText);
  }

  /**
   * Cloning the vectors keeps later adds or removes on the caller's vectors out of this command,
   * though the CstAttribute cells themselves are shared.
   */
  public Command(Vector inpCells, short mode, Vector outCells) {
    inputCells = (Vector) inpCells.clone();
    outputCells = (Vector) outCells.clone();
    setMode((short) (mode&~kindMask));
    flags = (short) (mode&kindMask);
  }

  /**
   * Both arrays hold byte pairs with the high byte first, so each yields length/2 cells.
   */
  public Command(byte[] inpArray, short mode, byte[] outArray) {
    setMode((short) (mode&~kindMask));
    flags = (short) (mode&kindMask);
    setInputPairs(inpArray);
    setOutputPairs(outArray);
  }

  public Vector getInputCells() {
    return inputCells;
  }
  /**
   * Shallow copy: the clone shares the input and output cell vectors.
   */
  public synchronized Object clone() {
    // Object.clone also leaves the bitmap array shared, so setBit or clearBit on a clone changes
    // the original as well.
    try {
      return super.clone();
    } catch(CloneNotSupportedException e) {
      throw new InternalError();
    } // catch
  }

  /* Special handling for the char low-byte (ASCII), char high-byte (codes).
   * Getters have a boolean to include codes or not.
   */
  public char[] getInputChars(boolean wideChars) {
    // With wideChars each char is low | high<<8, so a cell with low 0x41 and high 0x02 gives
    // 0x0241; without it only the low byte is kept and the attribute bits are left out.
    char[] inpArray = new char[inputCells.size()];
    if (wideChars) { // include codes in input
      for (int i = 0; i < inpArray.length; ++i) {
        CstAttribute cellAttr = (CstAttribute) inputCells.elementAt(i);
        inpArray[i] = (char)(cellAttr.getLowByte() & 0xff); // loByte
        inpArray[i] |= ((char)((0xff&cellAttr.getHighByte()) << 8)); // hiByte
      }
    } else { // just ASCII char in input
      for (int i = 0; i < inpArray.length; ++i)
        inpArray[i] = (char) (((CstAttribute) inputCells.elementAt(i)).getLowByte()&0xff);
    }
    return inpArray;
  }

  public String getInputString(boolean wcFlag) {
    return new String(getInputChars(wcFlag));
  }

  public String getInput() {
    return getInputString(false);
  }

  /**
   * Same result as getInputChars(false).
   */
  public char[] getInputLow() {
    char[] inpArray = new char[inputCells.size()];
    for (int i = 0; i < inpArray.length; ++i)
      inpArray[i] = (char) (((CstAttribute) inputCells.elementAt(i)).getLowByte()&0xff);
    return inpArray;
  }

  public void setInput(String text, boolean wcFlag) {
    // Cells are cleared in place, so a vector shared through setInputCells or a shallow clone is
    // emptied too.
    inputCells.removeAllElements();
    char[] inpArray = text.toCharArray();
    if (wcFlag) {
      for (int i = 0; i < inpArray.length; ++i) {
        inputCells.addElement(new CstAttribute(inpArray[i]));
      } // for
    } else { // not wide chars
      for (int i = 0; i < inpArray.length; ++i) {
        // upper byte is zero when not included explicitly:
        inputCells.addElement(new CstAttribute(inpArray[i]&0xff, 0));
      } // for
    } // else
  }

  public void setInputAscii(String text) {
    setInput(text, false);
  }

  public void setInputCells(Vector inpCells) {
    // Stores the caller's vector itself, not a copy, so later edits through either reference show
    // in both.
    inputCells = inpCells;
  }

  /**
   * Pairs are high byte first: {0x02, 0x41} yields one cell with low 0x41 and high 0x02. The loop
   * steps by two through the extra ++i and reads index i+1, so the length is expected to be even.
   */
  private void setInputPairs(byte[] inpArray) {
    inputCells.removeAllElements();
    for (int i = 0; i < inpArray.length; ++i) {
      // first byte of each pair is the high byte:
      inputCells.addElement(new CstAttribute(inpArray[i+1]&0xff, inpArray[i]&0xff));
      ++i;
    } // for
  }

  public char[] getOutputChars(boolean skipFirst, boolean wcFlag) {
    int outSize = outputCells.size();
    // rule counts the leading cells left out: 6 for a flush or transparent command with skipFirst
    // whose first flagged input has count bit 8, and 1 for reply and paaEvent whatever skipFirst
    // is. A reply with output 'Xabc' gives 'abc'.
    int rule = 0; // index of the first output cell to copy
    if (skipFirst && (mode == flushOp || mode == transparentOp)) {
      if ((getAttrBits()&8) != 0)
        rule = 6; // skip the count field
    } else if (mode == replyOp || mode == paaEventOp) {
      rule = 1; // skip first
    }
    // Math.max keeps the length at zero when there are fewer cells than rule; the loops then copy
    // nothing.
    char[] outArray = new char[Math.max(0, outSize-rule)];
    // special handling for char codes:
    if (wcFlag) { // include codes
      int index = 0;
      while (rule < outSize) {
        CstAttribute cellAttr = (CstAttribute) outputCells.elementAt(rule++);
        outArray[index] = (char)(cellAttr.getLowByte() & 0xff); // loByte
        outArray[index] |= ((char)((0xff&cellAttr.getHighByte()) << 8)); // hiByte
        ++index;
      } // while
    } else { // just ASCII char output
      int index = 0;
      while (rule < outSize) {
        outArray[index] = (char) (((CstAttribute) outputCells.elementAt(rule++)).getLowByte()&0xff);
        ++index;
      } // while
    } // if
    return outArray;
  }

  public String getOutputString(boolean wcFlag) {
    // skipFirst is false here, yet reply and paaEvent output still loses its first cell.
    return new String(getOutputChars(false, wcFlag));
  }

  public String getOutput() {
    return getOutputString(false);
  }

  public char[] getOutputLow() {
    // Unlike getOutputChars, no cell is skipped for reply or paaEvent commands.
    char outArray[] = new char[outputCells.size()];
    for (int i = 0; i < outArray.length; ++i)
      outArray[i] = (char) (((CstAttribute) outputCells.elementAt(i)).getLowByte()&0xff);
    return outArray;
  }

  public int[] getOutputCodes() {
    // Only the high byte is kept, moved into bits 8-15: a high byte of 0x02 gives 0x0200.
    int outArray[] = new int[outputCells.size()];
    for (int i = 0; i < outArray.length; ++i)
      outArray[i] = (((CstAttribute) outputCells.elementAt(i)).getHighByte()<<8) & 0xff00; // keep codes
    return outArray;
  }

  public Vector getOutputCells() {
    return outputCells;
  }

  public void setOutput(String text) {
    char[] outCells = text.toCharArray();
    setOutputChars(outCells);
  }

  public void setOutputCells(Vector outCells) {
    outputCells = outCells;
  }

  public void setOutputChars(char[] outArray) {
    // Clears the vector in place, then adds one cell per char through the single-char constructor.
    outputCells.removeAllElements();
    for (int i = 0; i < outArray.length; ++i)
      outputCells.addElement(new CstAttribute(outArray[i]));
  }

  private void setOutputPairs(byte[] outArray) {
    // Same pair layout as setInputPairs, high byte first.
    outputCells.removeAllElements();
    for (int i = 0; i < outArray.length; ++i) {
      // first byte of each pair is the high byte:
      outputCells.addElement(new CstAttribute(outArray[i+1]&0xff, outArray[i]&0xff));
      ++i;
    }
  }

  public boolean hasError() {
    // Both report only what the last validate left, and are always false while the command is
    // disabled.
    return (isEnabled() && hasError);
  }

  public boolean isMatched() {
    return (isEnabled() && hasMatch);
  }

  // set off all CstAttribute high flags on out cells
  public void resetOutputFlags() {
    Enumeration enumInp = outputCells.elements();
    while (enumInp.hasMoreElements())
      ((CstAttribute) enumInp.nextElement()).setHighByte(0);
  }

  // return the first occurence of non-zero high flags
  public int getAttrBits() {
    // The mask 0x3e keeps only the flag bits 2 to 32. An empty input or one with no flagged cell
    // gives 0, and setting i to nElem ends the scan without a break.
    int i = 0;
    int attrBits = 0; // mask for CstAttribute flags
    int nElem = inputCells.size();
    while (i < nElem) {
      attrBits = 0x3e & ((CstAttribute)inputCells.elementAt(i++)).getHighByte();
      if (attrBits != 0)
        i = nElem; // ends the loop
    } // while
    return attrBits;
  }

  public int findEndIndex() {
    // only valid for flush and transparent opcodes
    int enumIndex = -1;
    // The index counts every input cell, flagged or not, up to the first one with bit 0x20; modes
    // other than flush and transparent always give -1.
    if (mode == flushOp || mode == transparentOp) {
      int index = 0;
      Enumeration enumInp = inputCells.elements();
      while (enumInp.hasMoreElements() && enumIndex == -1) {
        int flagValue = ((CstAttribute) enumInp.nextElement()).getHighByte() & 0x20;
        if (flagValue != 0)
          enumIndex = index;
        ++index;
      }
    }
    return enumIndex; // -1 = not found
  }

  public boolean hasPendingFlag() {
    // The instanceof test lets non-CstAttribute elements pass without a cast error; returns true
    // at the first cell whose isEnabledType0 holds.
    Enumeration enumInp = inputCells.elements();
    while (enumInp.hasMoreElements()) {
      Object cell = enumInp.nextElement();
      if (cell instanceof CstAttribute && ((CstAttribute)cell).isEnabledType0())
        return true;
    }
    return false;
  }

  public boolean hasExtraFlags() {
    // Only reply commands are checked. Cell 0 is the one getOutputChars drops for replies, so the
    // scan starts at index 1.
    if (mode == replyOp) {
      // stop index at one and check for any non-zero value:
      int nElem = outputCells.size();
      for (int i=1; i<nElem; ++i) {
        if (((CstAttribute)outputCells.elementAt(i)).hasHighFlag())
          return true;
      }
    }
    return false;
  }

  public boolean hasStartAndEnd() {
    boolean foundEnd = false;
    int attrByte;
    // Walks flagged cells only: it first seeks a cell with start bit 2, then checks later cells
    // for bit 0x20, so the start cell's own 0x20 does not count. Bits 2 then 0x20 on two cells
    // give true, and 0x20 before any start gives false.
    if (mode == flushOp || mode == transparentOp) {
      Enumeration enumInp = getActiveCells().elements();
      boolean preceedingStartFound = false;
      while (enumInp.hasMoreElements() && !foundEnd) {
        CstAttribute cellAttr = (CstAttribute) enumInp.nextElement();
        if (!preceedingStartFound) { // look for the start attribute first
          attrByte = cellAttr.getHighByte();
          preceedingStartFound = ((attrByte&2) != 0);
        } else {
          attrByte = cellAttr.getHighByte();
          foundEnd = ((attrByte&0x20) != 0);
        }
      } // while
    }
    return foundEnd;
  }

  public Vector getActiveCells() {
    // Keeps the same cells as getFlaggedCells: those with any of bits 0x3e set, in input order.
    Vector actCells = new Vector();
    Enumeration enumInp = inputCells.elements();
    while (enumInp.hasMoreElements()) {
      CstAttribute attr = (CstAttribute) enumInp.nextElement();
      if ((attr.getHighByte()&0x3e) != 0)
        actCells.addElement(attr);
    }
    return actCells;
  }

  public String getMessage() {
    // Null while disabled, and also null after validate finds nothing to report.
    return (isEnabled() ? message : null);
  }

  public int[] getInputCodes() {
    int[] inpArray = new int[inputCells.size()];
    for (int i = 0; i < inpArray.length; ++i)
      inpArray[i] = (0xff&((CstAttribute) inputCells.elementAt(i)).getHighByte())<<8;
    return inpArray;
  }

  public String describeMode() {
    String text = "";
    // mode indexes opNames directly, so only values 0 to 11 are described.
    String thisModeDescription = opNames[mode];
    if ((flags&onceFlag) > 0)
      thisModeDescription += " "+messages.getText("once");
    // The first flagged input cell chooses the detail shown; for a start, later flagged cells are
    // searched for the 0x20 end.
    Vector actCells = getFlaggedCells();
    int iSize = actCells.size();
    if (iSize > 0) {
      switch (mode) {
        case parameterMode:
          thisModeDescription += ": "+messages.getText("parameter");
          break;
        case flushOp:
        case transparentOp:
          int attrByte = ((CstAttribute) actCells.elementAt(0)).getHighByte();
          if ((attrByte&2) != 0) {
            thisModeDescription += ": "+messages.getText("start");
            // look for corresponding end:
            boolean foundEnd = false;
            int index = 1; // 0 is accounted for already
            while (!foundEnd && index < iSize) {
              CstAttribute cellAttr = (CstAttribute) actCells.elementAt(index++);
              attrByte = cellAttr.getHighByte();
              if ((attrByte&0x20) != 0) {
                thisModeDescription += " -> "+messages.getText("end");
                foundEnd = true;
              }
            }
          } else if ((attrByte&4) != 0) {
            thisModeDescription += ": "+messages.getText("end");
          } else if ((attrByte&8) != 0) {
            // parse output for count:
            int encodedCount = parseCount(0, Math.min((outputCells.size()), 6));
            thisModeDescription += ": "+messages.getText("count")+" = "+encodedCount;
          }
          break;
        case skipGfxOp:
          CstAttribute attr = (CstAttribute) actCells.elementAt(0);
          thisModeDescription += ": "+messages.getText(attr.describe(skipGfxOp));
          break;
      } // switch
    }
    // Reads the first output cell, so a paaEvent command needs non-empty output here; its toShort
    // value is shown as the ID.
    if (mode == paaEventOp) { // use first output char to describe mode
      CstAttribute attr = (CstAttribute) outputCells.elementAt(0);
      thisModeDescription += ": ID = "+attr.toShort();
    }
    text += thisModeDescription;
    return text;
  }

  private int parseCount(int start, int stop) {
    // Adds low bytes as decimal digits from start up to stop or the end of output: '4','2' gives
    // 0*10+4 = 4, then 4*10+2 = 42.
    int outSum = 0;
    int oSize = outputCells.size();
    for (int i = start; i < oSize && i < stop; ++i) {
      outSum *= 10; // increment power of ten
      outSum = outSum+(((CstAttribute) outputCells.elementAt(i)).getLowByte()-'0');
    }
    return outSum;
  }

  public int write(DataOutputStream dout) throws IOException {
    // Writes a header of three shorts (input count, output count, mode|flags), then each input
    // cell and each output cell through CstAttribute.write. The result is the static maxSize,
    // covering cell sizes written by any command so far and the mode minimums from setMode, not
    // just this command.
    int inpSize = inputCells.size();
    int outSize = outputCells.size();
    dout.writeShort(inpSize);
    dout.writeShort(outSize);
    dout.writeShort(mode|flags);
    for (int i = 0; i < inpSize; ++i)
      maxSize = Math.max(maxSize, ((CstAttribute) inputCells.elementAt(i)).write(dout));
    for (int i = 0; i < outSize; ++i)
      maxSize = Math.max(maxSize, ((CstAttribute) outputCells.elementAt(i)).write(dout));
    return maxSize;
  }

  public short getMode() {
    return mode;
  }

  public int getFlags() {
    return flags;
  }

  public boolean testBit(int bitPos) {
    // bitmap holds 8 ints, so valid positions run from 0 to 255; bitPos/32 picks the int and
    // bitPos%32 the bit, so 40 maps to bit 8 of bitmap[1]. Positions out of range test false and
    // are ignored by setBit and clearBit.
    if (bitPos < 0 || bitPos >= bitsPerInt*bitmap.length)
      return false;
    else
      return ((1 << bitPos%32 & bitmap[bitPos/32]) != 0);
  }

  public void setBit(int bitPos) {
    if (bitPos >= 0 && bitPos < bitsPerInt*bitmap.length)
      bitmap[bitPos/32] |= 1 << bitPos%32;
  }

  public void clearBit(int bitPos) {
    if (bitPos >= 0 && bitPos < bitsPerInt*bitmap.length)
      bitmap[bitPos/32] &= ~(1 << bitPos%32);
  }

  public boolean isEnabled() {
    // disabledFlag lives in flags, so toggling it leaves mode untouched and write still stores it
    // in the mode word.
    return ((flags&disabledFlag) == 0);
  }

  public void setEnabled(boolean enable) {
    if (enable)
      flags &= ~disabledFlag;
    else
      flags |= disabledFlag;
  }

  // special handling of encoding min length
  public void setMode(short value) {
    // Stores value unmasked; a full mode word must have its kindMask bits removed first, as the
    // constructors do. Raising maxSize here covers reply and paaEvent even before write runs.
    mode = value;
  	switch (mode) {
      case replyOp:
        maxSize = Math.max(maxSize, 3);
        break;
      case paaEventOp:
        maxSize = Math.max(maxSize, 5);
        break;
  	}
  }

  // compares the low bytes of both inputs; on a common prefix the longer input sorts first
  public int compareInput(Command testOutput) {
    // Compares unsigned low bytes up to the shorter length: 'AB' against 'AC' gives 'B'-'C' = -1,
    // and 'AB' against 'ABC' gives 3-2 = 1.
    int iSize = inputCells.size();
    int tSize = testOutput.inputCells.size();
    int minSize = Math.min(iSize, tSize);
    int i = 0;
    for (;minSize-- != 0; ++i) {
      int lowInp = 0xff & ((CstAttribute) inputCells.elementAt(i)).getLowByte();
      int lowOut = 0xff & ((CstAttribute) (testOutput.inputCells).elementAt(i)).getLowByte();
      if (lowInp != lowOut)
        return lowInp-lowOut;
    } // for
    return tSize-iSize;
  }

  public int getEncodedLength() {
    // The 3 matches the three header shorts that write puts out, plus one per cell.
    return 3+inputCells.size() + outputCells.size();
  }

  public String toString() {
    return "\nInput : "+getInput()+
           "\nMode  : "+describeMode()+
           "\nOutput: "+getOutput()+"\n";
  }

  public int getBaseline() {
    return baseline;
  }

  public void validate() {
    // Resetting first keeps results of an earlier run out of this one. Modes with no case here
    // (removeOp, cstOnOp, cstOffOp, resetOp, paaEventOp) end with no error, no match and a null
    // message.
    hasMatch = false;
    hasError = false;
    message = "";
    switch (mode) {
      case insertOp:
        checkInsert();
        break;
      case transparentOp:
      case flushOp:
        checkFlush();
        break;
      case skipGfxOp:
        checkSkipGfx();
        break;
      case selectCstOp:
        checkSelectCst();
        break;
      case parameterMode: // echoed output
        checkEchoed();
        break;
      case replyOp:
        checkReply();
        break;
    } // switch
    // An empty message becomes null, which getMessage then returns even for enabled commands.
    if (message.length() == 0)
      message = null;
  }

  public void addToTree(DefaultMutableTreeNode parent) {
    // add all input cell attributes:
    Enumeration enumInp = inputCells.elements();
    // Each input cell adds its own nodes for the current mode under parent.
    while (enumInp.hasMoreElements())
      ((CstAttribute) enumInp.nextElement()).addNode(mode, parent);
  }

  // private support methods

  private void checkReply() {
  	// Reply output needs at least two cells, one more than the leading cell that getOutputChars
  	// drops for replies.
  	if (outputCells.size() < 2) {
  	  hasError = true;
  	  // reply mode requires an output sequence to be specified
  	  message = messages.getDescription("mustDefineOutput1")+": ";
  	  message += messages.getDescription("mustDefineOutput2")+" "+messages.getText("reply")+" "+messages.getText("mode")+".";
  	}
  }

  private void checkEchoed() {
    // Compares low bytes only; output equal to input sets hasMatch as a warning, not hasError.
    String inputText = getInput();
    String outputText = getOutput();
    if (outputText.compareTo(inputText) == 0) {
      hasMatch = true;
      message = messages.getDescription("outputEqualsInput1")+": ";
      message += messages.getDescription("outputEqualsInput2");
    }
  }

  /**
   * Both checks append to message, so a command with no output and no flagged input reports both,
   * joined by ' - '.
   */
  private void checkInsert() {
  	if (outputCells.size() == 0) {
  	  hasError = true;
  	  message += messages.getDescription("mustDefineOutput1")+": ";
  	  message += messages.getDescription("mustDefineOutput2")+" "+messages.getText("insert")+" "+messages.getText("mode");
  	}
  	Vector flagged = getFlaggedCells();
  	if (flagged.size() < 1) { // empty
  	  message += (hasError ? " - " : ""); // append if pending error
  	  hasError = true;
  	  message += messages.getDescription("noAttributeSet1");
  	  message += ": "+messages.getText("insert")+" "+messages.getDescription("noAttributeSet2");
  	}
  }

  private void checkSelectCst() {
  	if (outputCells.size() == 0) {
  	  hasError = true;
  	  message = messages.getDescription("mustDefineOutput1")+": ";
  	  message += messages.getDescription("mustDefineOutput2")+" "+messages.getText("selectcst")+" "+messages.getText("mode");
  	}
  }

  private void checkFlush() {
  	Vector flagged = getFlaggedCells();
  	// With flagged cells, start cells (bit 2) and end cells (bit 4) are counted and any bit 0x20
  	// is noted. A 0x20 mark with no bit-4 cell is an error; otherwise more than one start or end
  	// is only a warning via hasMatch. One cell with 0x20 alone gives the error, two cells with bit
  	// 2 the warning.
  	if (flagged.size() < 1) {
  	  hasError = true;
  	  message = messages.getDescription("noAttributeSet1");
  	  message += ": "+messages.getText((mode==flushOp) ? "flush" : "transparent")+" "+
    				messages.getDescription("noAttributeSet2");
  	} else {
  	  Enumeration fenum = flagged.elements();
  	  boolean foundEnd = false;
  	  int startCellCount = 0, endCellCount = 0;
  	  int attrByte;
  	  while (fenum.hasMoreElements()) {
  	    attrByte = ((CstAttribute) fenum.nextElement()).getHighByte();
  	    startCellCount += ((attrByte&2) == 0 ? 0 : 1);
  	    endCellCount += ((attrByte&4) == 0 ? 0 : 1);
  	    if (!foundEnd)
  	      foundEnd = ((attrByte&0x20) > 0);
  	  }
  	  if (foundEnd && endCellCount == 0) {
  	    hasError = true;
        message = messages.getDescription("noEndAttributeSet1");
        message += ": "+messages.getDescription("noEndAttributeSet2");
  	  } else if (startCellCount > 1 || endCellCount > 1) {
  	    hasMatch = true;
  	    message = messages.getDescription("attributeAlreadySet1")+": ";
        message += messages.getDescription("attributeAlreadySet2");
      }
  	}
  }

  private void checkSkipGfx() {
    // Exactly one flagged cell is expected: none is an error, more than one only a warning.
    int size = getFlaggedCells().size();
    if (size < 1) {
      hasError = true; // no attribute set conflict
      message = messages.getDescription("noAttributeSet1")+": ";
      message += messages.getText("skipgfx")+" "+messages.getDescription("noAttributeSet2");
    } else if (size > 1) {
      hasMatch = true; // extra attribute set warning
      message += messages.getDescription("attributeAlreadySet1")+": ";
      message += messages.getDescription("attributeAlreadySet2");
    }
  }

  private Vector getFlaggedCells() {
    int iSize = inputCells.size();
    // Same filter as getActiveCells, with capacity set to the input size.
    Vector actCells = new Vector(iSize);
    for (int i=0; i<inputCells.size(); ++i) {
      CstAttribute attr = (CstAttribute) inputCells.elementAt(i);
      // active flag is any of 2, 4, 8, 16, 32:
      if ((attr.getHighByte()&0x3e) != 0)
        actCells.addElement(attr);
    }
    return actCells;
  }

  /**
   * g may be swapped for a new page partway through, so callers must go on with the returned
   * Graphics. startBaseline of 0 means the command starts at the top of a page.
   */
  public Graphics drawCommand(Graphics g, Font f, FontMetrics fm, int width, int height, int startBaseline) {
    // With width 600 and a space 6 pixels wide, rows hold 100 chars and labels start 36 pixels
    // left of x=0. Labels and the vertical bar at x=-3 lie at negative x, which is why the clip
    // reaches 300 pixels left of the origin.
    int fontHeight = fm.getHeight();
    int chWidth = fm.charWidth(' ');
    int maxLineLen = width/chWidth;
    int labelWidth = chWidth*6;
    final int maxTop = fm.getMaxAscent();
    int inpIndex = 0, outIndex = 0;
    String inpText = getInput();
    // Printed output leaves out the count field for flush and transparent commands and the first
    // cell for reply and paaEvent.
    String outText = new String(getOutputChars(true, false));
    // An empty text gives -1 here, so its row loop draws nothing.
    int inpLast = inpText.length()-1;
    int outLast = outText.length()-1;
    short mode = getMode();

    baseline = (startBaseline == 0 ? maxTop : startBaseline);
    // top marks where this command's vertical bar begins on the current page.
    int top = baseline-maxTop;
    g.setClip(-300, 0, width+300, height);
    // Draw IN: label
    while (inpIndex <= inpLast) {
      // test if new page needed:
      if (baseline+3*fontHeight >= height) {
        // Each input row takes three lines, so a new page starts when three no longer fit, after
        // the bar for rows already drawn is closed.
        if (inpIndex > 0)
          g.drawLine(-3, top, -3, baseline);
        // Drawing goes on with the Graphics of the new page, which needs its font and clip set
        // again; top drops to 0 so the bar restarts at the page top.
        g = PrintSender.nextPage();
        g.setFont(f);
        g.setClip(-300, 0, width+300, height);
        baseline = maxTop;
        top = 0;
      }
      if (inpIndex == 0)
        g.drawString("IN:", -labelWidth, baseline);
      int xPos = 0;
      String kindMarks = "";
      String subkindMarks = "";
      String line = "";
      while (xPos < maxLineLen && inpIndex <= inpLast) {
        char ch = inpText.charAt(inpIndex);
        // The kind row holds one letter per cell from describe(1), with 'm' for any other name;
        // the subkind row uses describe(mode), with '-' for names not listed.
        String kindName = ((CstAttribute) inputCells.elementAt(inpIndex)).describe(1);
        int kind = kindName.equals("dc") ? 'd' :
                   kindName.equals("dce") ? 'e' :
                   kindName.equals("ica") ? 'i' : 'm';
        kindMarks += (char) kind;
        String subkindName = ((CstAttribute) inputCells.elementAt(inpIndex)).describe(mode);
        int subkind = subkindName.equals("inb") ? 'b' :
                   subkindName.equals("ina") ? 'a' :
                   subkindName.equals("fls") ? 's' :
                   subkindName.equals("fle") ? 'e' :
                   subkindName.equals("fln") ? 'c' :
                   subkindName.equals("g08") ? '8' :
                   subkindName.equals("g16") ? '6' :
                   subkindName.equals("g24") ? '4' :
                   subkindName.equals("gpl") ? 'g' :
                   subkindName.equals("tps") ? 's' :
                   subkindName.equals("tpe") ? 'e' :
                   subkindName.equals("tpn") ? 'c' :
                   subkindName.equals("prm") ? 'p' : '-';
        subkindMarks += (char) subkind;
        // Control chars print as their ControlCharNames name, and both mark rows are padded so
        // each mark stays over the first letter of its name. A name that does not fit ends the row
        // without advancing inpIndex, so that char begins the next row.
        if (ch < 0x20) {
          int len = ControlCharNames.controlNames[ch].length();
          if (xPos+len > maxLineLen) // unable to fit this token
            break;
          line += ControlCharNames.controlNames[ch];
          xPos += len;
          while (len-- > 1) {
            kindMarks += " ";
            subkindMarks += " ";
          }
        } else if (ch > 0x7f) { // non-ASCII
          line += ".";
          ++xPos;
        } else {
          line += ch;
          ++xPos;
        }
        ++inpIndex; // inner loop
      } // while
      // Marks, subkinds and text go on three lines, one font height apart.
      g.drawString(kindMarks, 0, baseline);
      baseline += fontHeight;
      g.drawString(subkindMarks, 0, baseline);
      baseline += fontHeight;
      g.drawString(line, 0, baseline);
      baseline += fontHeight;
    } // for each line of input

    // Draw MODE: label and value:
    if (baseline+2*fontHeight >= height) {
      // MODE needs two lines; if they don't fit, the bar is closed and a new page starts,
      // otherwise half a line of space is added.
      g.drawLine(-3, top, -3, baseline);
      g = PrintSender.nextPage();
      g.setFont(f);
      g.setClip(-300, 0, width+300, height);
      baseline = maxTop;
      top = 0;
    } else {
      baseline += fontHeight/2;
    }
    g.drawString("MODE:", -labelWidth, baseline);
    g.drawString(describeMode(), 0, baseline);
    // With the half line before it, this leaves a half-line gap on each side of the MODE line.
    baseline += fontHeight*3/2;

    // Draw OUT: label
    while (outIndex <= outLast) {
      // Output rows are single lines, wrapped at maxLineLen by the same token rules as input but
      // with no mark rows.
      int xPos = 0;
      String line = "";
      // test if new page needed:
      if (baseline+fontHeight >= height) {
        g.drawLine(-3, top, -3, baseline);
        g = PrintSender.nextPage();
        g.setFont(f);
        g.setClip(-300, 0, width+300, height);
        baseline = maxTop;
        top = 0;
      }
      if (outIndex == 0)
        g.drawString("OUT:", -labelWidth, baseline);
      while (xPos < maxLineLen && outIndex <= outLast) {
        char ch = outText.charAt(outIndex);
        if (ch < 0x20) {
          int len = ControlCharNames.controlNames[ch].length();
          if (xPos+len > maxLineLen) // unable to fit this token
            break;
          line += ControlCharNames.controlNames[ch];
          xPos += len;
        } else if (ch > 0x7f) { // non-ASCII
          line += ".";
          ++xPos;
        } else {
          line += ch;
          ++xPos;
        }
        ++outIndex; // inner loop
      } // while
      g.drawString(line, 0, baseline);
      // The baseline moves down only when more output follows, so the bar ends on the last output
      // line.
      if (outIndex <= outLast)
        baseline += fontHeight;
    } // for each line of output
    g.drawLine(-3, top, -3, baseline);
    // baseline stays in the field after this gap, so the next command can start at getBaseline().
    baseline += 2*fontHeight; // give space between commands
    return g;
  }

  // private vars
  private Vector inputCells = new Vector();
  /**
   * Both cell vectors are replaced by setInputCells and setOutputCells and cleared in place by the
   * string, char and pair setters.
   */
  private Vector outputCells = new Vector();
  private short flags = 0; // disabledFlag, once/flag, etc (bits of high nibble)
  private short mode = 0; // parameter set, flush, etc
  /**
   * Set only by validate and its checks; hasMatch marks warnings, such as output equal to input or
   * an attribute set more than once.
   */
  private boolean hasError = false, hasMatch = false;
  private final static int bitsPerInt = 32;
  public static final int highBit = 128;
  private int bitmap[] = new int[8]; // testBit, etc
  /**
   * Last baseline reached by drawCommand, read back through getBaseline.
   */
  private int baseline = 0;
  private String message = "";

  // public vars
  public static final short replaceOp = 0;
  public static final short removeOp = 1;
  /**
   * Indexed by mode value from 0 to 11 in describeMode; each label comes from messages when the
   * class loads.
   */
  public static final String[] opNames = {
    messages.getText("replace"), messages.getText("remove"), messages.getText("insert"), messages.getText("flush"), messages.getText("transparent"),
    messages.getText("selectcst"), messages.getText("skipgfx"), messages.getText("cston"), messages.getText("cstoff"), messages.getText("reset"),
    messages.getText("reply"), messages.getText("paaEvent")
  };

  /**
   * One row per mode, parallel to opNames, listing that mode's parameter names; {null} rows stand
   * for modes with none.
   */
  public static final String[][] paramNames = { {"parameter"}, {null}, {"before", "after"}, {"start", "end", "count"}, {"start", "end", "count"},
    {null}, {"g08", "g16", "g24", "gpl"}, {null}, {null}, {null}, {"flush"}, {"flush"}
  };

  // masks of the mode word:
  public static final int kindMask = 0xf000;
  /**
   * A full mode word splits into kind bits 0xf000, subkind bits 0x0c00 and a 10-bit value 0x03ff.
   */
  public static final int subkindMask = 0x0c00;
  public static final int valueMask = 0x03ff;

  // kind values:
  public static final int kindNone = 0x0000;
  public static final int kind1 = 0x1000;
  public static final int kind2 = 0x2000;

  /**
   * Both flags lie inside kindMask, so the constructors route them into flags rather than mode.
   */
  public static final int disabledFlag = 0x4000;
  public static final int onceFlag = 0x8000;

  // subkind values:
  public static final int subkindNone = 0x0000;
  public static final int subkindSingle = 0x0400;
  public static final int subkind2 = 0x0800;
  public static final int subkind3 = 0x0c00;

  // mode values:
  public static final short parameterMode = 0;
  /**
   * Mode numbers overlap replaceOp and removeOp: 0 and 1 each have two names, and validate treats
   * mode 0 as parameterMode.
   */
  public static final short stateOne = 1;
  public static final short insertOp = 2;
  public static final short flushOp = 3;
  public static final short transparentOp = 4;
  public static final short selectCstOp = 5;
  public static final short skipGfxOp = 6;
  public static final short cstOnOp = 7;
  public static final short cstOffOp = 8;
  public static final short resetOp = 9;
  public static final short replyOp = 10;
  public static final short paaEventOp = 11;

  // value mask:
  public static final short subkindAny = (short) 0x400;
}

/*
 * Packs one control-sequence character into 16 bits: the low byte holds the character or an id,
 * and the high byte holds an attribute byte read differently for input and output. For input, bit
 * 0 marks an extended mode; bits 6 and 7 then hold the extended mode, and otherwise the match
 * mode. Bits 1 to 5 hold mode attributes such as operators or the delimiter. For output, the upper
 * nibble holds the output mode, and old pattern ids sit in the lower nibble. read and write move
 * the packed short through data streams, and getMneMonic turns the bits into short labels.
 */
package com.dalvivik.pma.paa;

import com.dalvivik.pma.util.ResourceHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class CstCharacter {
	static ResourceHandler resources = new ResourceHandler('e', 
    		"com.dalvivik.pma.resources.CstManager");

	public static final short OPERATOR_OFFS     = 3;
	/**
	 * Bit values repeat across the attribute groups below (2, 4, 8, ...). Which group applies
	 * depends on the context number given to getMneMonic.
	 */
	public static final short ATTR_OPERATOR_1   =  2;
	public static final short ATTR_OPERATOR_2   =  4;
	public static final short ATTR_OPERATOR_3   =  8;
	public static final short ATTR_OPERATOR_4   = 16;
	public static final short ATTR_OPERATOR_5   = 32;
	public static final short ATTR_PARAMETER    =  2;

	public static final short ATTR_BEFORE       =  2;
	public static final short ATTR_AFTER        =  4;
  
	public static final short ATTR_START        =  2;
	public static final short ATTR_END          =  4;
	public static final short ATTR_COUNT        =  8;  

	public static final short ATTR_GRAPHIC_8    =  2;
	public static final short ATTR_GRAPHIC_16   =  4;
	public static final short ATTR_GRAPHIC_24   =  8;
	public static final short ATTR_GRAPHIC_PLOT = 16;
        
	public static final short ATTR_FLUSH        =  2;
	public static final short ATTR_INCLUDE      =  4;

	/**
	 * Bit 5, inside MASK_MODE_ATTRIBUTTES. getMneMonic contexts 3 and 4 and the cell renderer mask
	 * it out before reading the remaining bits.
	 */
	public static final short ATTR_DELIMETER    = 32;

	public static final short ATTR_EXTENDED_ATTRIBUTES = 1;

	//inp match modes
	public static final short MODE_MATCH               = 0;
	/**
	 * Match mode values double as indexes into mnemonics and descriptions.
	 */
	public static final short MODE_DONT_CARE           = 1;
	public static final short MODE_DONT_CARE_EXEPT     = 2;
	public static final short MODE_IGNORE_CASE         = 3;

	//inp extended modes
	public static final short MODE_PATTERN             = 0;
	/**
	 * Extended modes reuse the values 0 to 3 and the same bits 6 and 7 as match modes. Bit 0
	 * decides which reading applies.
	 */
	public static final short MODE_PATTERN_CHARACTER   = 1;
	public static final short MODE_FORMATTED_PATTERN   = 2;
	public static final short MODE_VARIABLE            = 3;

	public static final short CHAR_ERROR_STATE         = 2;

	public static final short MASK_MODE_ATTRIBUTTES    = 62;// 00111110

	/**
	 * Both masks cover bits 6 and 7.
	 */
	public static final short MASK_MATCH_MODE          = 192;
	public static final short MASK_EXTENDED_MODE       = 192;

	public static final int   MASK_OUT_OLD             = 0x000000FF;
	public static final int   MASK_OUT_MODE            = 0x000000F0;
	public static final int   MASK_OLD_PATTERN_ID      = 0x0000000F; //old direct pattern id
	/**
	 * Never stored in the attribute. It is a query value for hasOutputMode meaning either pattern
	 * form.
	 */
	public static final int   OUT_MODE_PATTERN         = 0x00000100; //old or new direct pattern
	public static final int   OUT_MODE_PATTERN_OLD     = 0x00000000; //old direct pattern id
	public static final int   OUT_MODE_PATTERN_NEW     = 0x00000001; //new direct pattern  id
	public static final int   OUT_MODE_FORMATTED_PATTERN = 0x00000002;
	public static final int   OUT_MODE_VARIABLE        = 0x00000003;
	/**
	 * Output modes are stored in the upper nibble, so mode 8 becomes attribute 0x80.
	 */
	public static final int   OUT_MODE_PROTOCOL        = 0x00000008; 

	public static final int   MODE_NONE                = -1;

	public static final String[] mnemonics   = {"m","dc","dce","ica"};
	/**
	 * Resource labels looked up by each mnemonic, kept in match-mode order so one match mode
	 * indexes both arrays.
	 */
	public static final String[] descriptions = {
		resources.getLabel(mnemonics[MODE_MATCH]), 
		resources.getLabel(mnemonics[MODE_DONT_CARE]), 
		resources.getLabel(mnemonics[MODE_DONT_CARE_EXEPT]), 
		resources.getLabel(mnemonics[MODE_IGNORE_CASE])
	};

  private int value     = 0; //charcter value
  private int attribute = 0; //bit 0 - extended mode, 6 & 7 - (extended)match mode, 1 - 5 mode attributes

  public CstCharacter() {}
  public CstCharacter(int val, int attr) {
    // Both bytes are masked to 8 bits, matching what getProperties packs.
    value = (val&0x000000FF) >>> 0;
    attribute = (attr&0x000000FF) >>> 0;
  }
  public CstCharacter(char ch) {
    setProperties(ch);
  }

  public void read(DataInputStream dis) throws IOException {
    // Reads one signed short. setProperties masks it, so negative shorts unpack to an attribute
    // byte of 128 to 255.
    setProperties((int)dis.readShort());
  }
  
  /**
   * Writes the packed short and returns a version number chosen by mode: 1 by default, or 2, 3 or
   * 5. The input labels MODE_MATCH and MODE_DONT_CARE equal MODE_PATTERN and
   * MODE_PATTERN_CHARACTER, so those extended characters give 2. Plain characters, whose mode is
   * -1, give 1.
   */
  public int write(DataOutputStream dos, boolean isInput) throws IOException {
    int version = 1;
    dos.writeShort(getProperties());
    if (isInput) {
      switch (getExtendedMode()) {
        case MODE_MATCH: case MODE_DONT_CARE:
          version = 2;
        break;
        case MODE_FORMATTED_PATTERN: case MODE_VARIABLE:
          version = 5;
        break;
      }
    } else {
       switch (getOutputMode()) {
         case OUT_MODE_PATTERN_OLD:
           version = 2;
         break;
         case OUT_MODE_PATTERN_NEW: case OUT_MODE_FORMATTED_PATTERN: case OUT_MODE_VARIABLE:
           version = 5;
         break;
         case OUT_MODE_PROTOCOL:
           version = 3;
         break;
       } 
    }
    return version;
  }


  //builtin java to packed short
  public int getProperties() {
    // For example, attribute 0x41 and value 0x42 pack to 0x4142, and setProperties unpacks that
    // back.
    return ((attribute&0x000000FF) << 8) + (value&0x000000FF);
  }
  public void setProperties(int val) {
    value = val & 0x000000FF;
    attribute = ((val & 0x0000FF00) >> 8) & 0x000000FF;
  }

  public void setValue(int val) {
    // Stored unmasked; getProperties keeps only the low byte when packing.
    value = val;
  }
  public int getValue() {
    return value;
  }
  public int getAttribute() {
    return attribute;
  }
  public void setAttribute(int attr) {
    attribute = attr;
  }

  //mode attributes
  public boolean hasMatchMode(int mode) {
    return (getMatchMode()==mode);
  }
	    
  public int getMatchMode() {
    // Extended characters have no match mode and give MODE_NONE.
    return hasExtendedMode()? MODE_NONE : (attribute & MASK_MATCH_MODE) >> 6 & 0x00000003;
  }
  public void setMatchMode(int mode) {
    if (mode >= 0 && mode <= 3) {
      // Keeps only bits 1 to 5, which also clears bit 0 and any extended mode. For example, 0xC3
      // with mode 1 becomes 0x42. Modes outside 0 to 3 leave the attribute unchanged.
      attribute &= MASK_MODE_ATTRIBUTTES; 
      attribute |= mode << 6;
    }
  }
  public boolean hasModeAttributes() {
    return ((attribute & MASK_MODE_ATTRIBUTTES) > 0);
  }
  public boolean hasModeAttribute(int modeAttr) {
    // Masked to bits 1 to 5, so asking for bit 0, 6 or 7 always gives false.
    modeAttr &= MASK_MODE_ATTRIBUTTES; 
    return( (attribute & modeAttr) > 0 );
  }
  public void setModeAttributte(int modeAttr) {
    modeAttr &= MASK_MODE_ATTRIBUTTES; 
    attribute |= modeAttr;
  }
  public void clearModeAttributte(int modeAttr) {
    modeAttr &= MASK_MODE_ATTRIBUTTES; 
    attribute &= ~modeAttr;
  }
  public void clearAllModeAttributte() {
    attribute &= ~MASK_MODE_ATTRIBUTTES;
  } 
  //returns true if attribute on otherwise false
  public boolean toggleModeAttributte(int modeAttr) {
    // The xor flips the bits as given, unmasked, while the result checks only bits 1 to 5.
    attribute ^= modeAttr;
    return hasModeAttribute(modeAttr);
  }  
  
  //extended attributes
    public int getExtendedMode() {
      if( (attribute & ATTR_EXTENDED_ATTRIBUTES) == 0 ) return -1;// not set
	    return (attribute & MASK_EXTENDED_MODE) >> 6 & 0x00000003;
  }
  public boolean setExtendedMode(int mode) {
    switch (mode) {
      case MODE_PATTERN:  
      case MODE_FORMATTED_PATTERN:
      case MODE_VARIABLE: 
        // Only clears bit 0, which is set again below together with the new mode.
        attribute &= ~ATTR_EXTENDED_ATTRIBUTES;
        break;
      case MODE_PATTERN_CHARACTER:
        break;
      default:
        return false;// not valid mode
    }
    // Bits 1 to 5 are kept. For example, setExtendedMode(MODE_VARIABLE) on 0x04 gives 0x04 | 0x01
    // | 0xC0 = 0xC5.
    attribute = (attribute & ~MASK_EXTENDED_MODE) | ATTR_EXTENDED_ATTRIBUTES | (mode << 6);
    return true; // ok to set mode
  }
  public void setExtendedMode(int mode, int id) {
    // The value changes only when the mode was accepted.
    if (setExtendedMode(mode)) {
      value = id;
    }
  }
  
  public boolean isExtendedMode(int extendedMode) {
    return getExtendedMode()==extendedMode;
  }
  public boolean hasExtendedMode() {
    return ((attribute & ATTR_EXTENDED_ATTRIBUTES) > 0);
  }

  
  //output attributes
  public boolean hasOutputMode(int outMode) {
    int mode = getOutputMode();
    // OUT_MODE_PATTERN matches either old or new patterns.
    return (outMode==OUT_MODE_PATTERN)? 
         (mode==OUT_MODE_PATTERN_OLD || mode==OUT_MODE_PATTERN_NEW) : 
         (mode == outMode);
  }
  public int getOutputMode() {
    // An attribute of 0 or 0xFF means a plain character; otherwise the upper nibble is the mode,
    // so 0x30 gives OUT_MODE_VARIABLE. An old pattern has upper nibble 0 and its id in the lower
    // nibble, so only ids 1 to 15 read as old patterns.
    boolean isOldPattern = (attribute==MASK_OUT_OLD || attribute==OUT_MODE_PATTERN_OLD);
    return  (isOldPattern)? MODE_NONE : (attribute & MASK_OUT_MODE) >> 4 & MASK_OLD_PATTERN_ID;
  }
  public void setOutputMode(int mode, int id) {
    // Modes above 15 do not fit the nibble and are ignored, OUT_MODE_PATTERN included.
    if ( (mode & ~MASK_OLD_PATTERN_ID) != 0 ) return;// not valid mode
    if(mode==OUT_MODE_PATTERN_OLD) {
      value = 0;
      attribute = (id & MASK_OLD_PATTERN_ID);
    } else {
      //set new pattern, set value
      value = id;
      // For example, OUT_MODE_VARIABLE with id 7 gives value 7 and attribute 0x30. Only the low
      // byte of id survives getProperties.
      attribute = (mode & MASK_OLD_PATTERN_ID) << 4;
    }
  }
  public int getOutputID() {
    int mode = getOutputMode();
    if (mode == MODE_NONE) {
      return MODE_NONE;
    }
    // Old patterns keep their id in the attribute's lower nibble; other modes keep it in value.
    return (mode == OUT_MODE_PATTERN_OLD)? MASK_OLD_PATTERN_ID & attribute : value;
  }
  public void setOutputID(int id) {
    int mode = getOutputMode();
    if(mode==OUT_MODE_PATTERN_OLD) {
      // Plain characters are left unchanged.
      attribute = (id & MASK_OLD_PATTERN_ID);
    } else if(mode!=MODE_NONE) {
      value = id;
    }
  }

  public void validate(int mode, DefaultMutableTreeNode node) {
  }
  
  public String getMneMonic(int mode) {
	  // The base label is the match-mode mnemonic, or "pch" for pattern characters and "N/A" for
	  // other extended modes.
	  int matchMode = getMatchMode();
	  String result = (matchMode==CstCharacter.MODE_NONE) ?
		   	getExtendedMode() == CstCharacter.MODE_PATTERN_CHARACTER ?"pch":"N/A":
		   	mnemonics[matchMode];
	// op holds bits 1 to 5. Each case replaces the base label only when op equals one exact value;
	// for example, context 2 with op 4 gives "ina".
	int op = attribute & MASK_MODE_ATTRIBUTTES;
	  switch (mode) {
	  case 0:
		  result = (op == ATTR_PARAMETER) ? "prm": result;
		  break;
	  	case 2:
	  	  result = (op == ATTR_BEFORE) ? "inb": (op == ATTR_AFTER) ? "ina": result;
	  	break;
	  case 3:
		  op &= (~ATTR_DELIMETER);
		  result = (op == ATTR_START) ? "fls": (op == ATTR_END) ? "fle": (op == ATTR_COUNT) ? "fln": result;
	  break;
	  case 4:
	  op &= (~ATTR_DELIMETER);
	  result = (op == ATTR_START) ? "tps": (op == ATTR_END) ? "tpe": (op == ATTR_COUNT) ? "tpn": result;
	  break;
	  case 6:
            result = (op == ATTR_GRAPHIC_8) ? "g08": (op == ATTR_GRAPHIC_16) ? "g16": (op == ATTR_GRAPHIC_24) ? "g24": (op == ATTR_GRAPHIC_PLOT) ? "gpl":result;
          break;
	  case 10 : case 11 :
	      result = (op == ATTR_FLUSH) ? "fls":result;
	    break;
	  case 12:
		  // ATTR_FLUSH * 3 is 6, meaning flush and include both set.
		  result = (op == (ATTR_FLUSH * 3)) ? "f&i": (op == ATTR_FLUSH) ? "fls": (op == ATTR_INCLUDE) ? "inc": result;
	  break;
	  }
	  return result;
   }  
}

package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.util.HexUtil;
import com.dalvivik.pma.util.PrintfFormat;

/**
 * GPIO action entity that holds Printf formatting information.
 */
class SectionEntity extends GpioBaseEntity {
	// internal object IDs
	public static final int MAX_ID = 256;
	
	// modes
	public static final int MODE_TEXT = 0;
	public static final int DEFAULT_MODE = SectionEntity.MODE_TEXT;
	public static final int MODE_VALUE = 1;
	public static final int MODE_NUMERIC = MODE_VALUE;
	
	// actions
	public static final int ACTION_NONE = 0;
	public static final int FORMAT_PLAIN = 0;
    public static final int FORMAT_HEX = 1;
	public static final int ACTION_ALT = 1;
	public static final int ACTION_UNSET = 0xffff;

	public static final int FORMAT_DEFAULT = 0;
    public static final int FORMAT_BINARY = 1;

    private int mode = MODE_TEXT;
	private int action = ACTION_UNSET;

	private Object value = "";
	private Object printfFormat = "";

    public static final String[] MODE_NAMES = {
		"Value",
		"Printf",
	};

    /**
	 * Returns the maximum number of data item entities.
	 */
	public int getMaxId() {
		return MAX_ID;
	}

    public String getEntityType() {
    	return "Section";
	}

	/**
	 * Sets field mode.
	 */
	public void setMode(int value) {
		// Anything outside 0..MODE_VALUE falls back to MODE_TEXT, so a negative or unknown mode
		// cannot be stored through this setter.
		mode = ((value>=0) && (value<=MODE_VALUE))?value:MODE_TEXT;
	}

    public int getMode5() {
		return mode;
	}
	
	/**
	 * Sets action.
	 */
	public void setAction(int value) {
		// ACTION_UNSET is the only value above ACTION_ALT that survives; any other out-of-range
		// value becomes ACTION_NONE.
		action = ((value>=0) && ((value<=ACTION_ALT) || (value==ACTION_UNSET)))?value:ACTION_NONE;
	}

    public int getAction() {
		return action;
	}
	
	/**
	 * Sets field identifier.
	 */
	public void setValue(Object newValue) {
		value = newValue;
	}

    public Object getValue() {
		return value;
	}

   /**
	 * Sets PRINTF format.
	 */
	public void setPrintfFormat(Object value) {
		printfFormat = value;
	}

    public Object getPrintfFormat() {
		return printfFormat;
	}

    public String toString() {
    	return getName();
    }

	/**
	 * Adds this entity (and parent entity, if required) to the list of entities dependant on
	 * the provided entity type.
	 */
	public boolean usesGpioEntity(int searchType, int entityId, DefaultMutableTreeNode parentNode) {
		int beforeCount = parentNode.getChildCount();
		// Only field references in numeric mode are matched, and only for search type 0; text mode
		// values are never cast to Number here.
		if ((searchType == 0) && (mode == MODE_VALUE) && (((Number)value).intValue() == entityId)) {
			parentNode.add(createInfoNode());
		}
		boolean newChildren = (parentNode.getChildCount() > beforeCount);
		return newChildren;
	}

	/**
	 * Returns the section runtime value based on the GPIO field's current value.
	 * i.e. the returned value is the value that is going to be printed at runtime.
	 */
	public String formatDefault(int displayFormat) {
		return format(displayFormat, null);
	}
	
    /**
     * Returns the section payload runtime value, formatted based on mode and action.
     * i.e. the returned value is the value that is going to be printed at runtime.
     * A display format of 0 gives hex bytes, any other value gives binary digits.
     */
    public String format(int displayFormat, Object arg) {
    	String str = "";
    	if( mode == MODE_TEXT ) {
    		char[] strChars = value.toString().toCharArray();
    		for( int i = 0; i < strChars.length; i++ ) {
    			char c = strChars[i];
    			// Printable ASCII is copied as is; control characters below 32 use their names,
    			// and anything above 127 becomes a "<0xNN>" tag.
    			if(  ( c >= 32 ) && ( c <= 127 ) ) {
    				str+= c;
                } else {
    				str += (c<32)?ControlCharNames.NAMES[c]:"<0x"+new String(HexUtil.toHexDigits(c, 2))+">";
                }
            }
        } else {
        	DataField gpioEntity = DataFieldFactory.getDataField(((Number)value).intValue());
        	if(  action == ACTION_ALT ) { 
        		try {
        			PrintfFormat formatter = new PrintfFormat(printfFormat.toString(), 1);
                    // use the provided value, otherwise, use the GPIO field's current value
                    str = formatter.sprintf( (arg == null)?gpioEntity.getInitialValue():arg);
                } catch(Exception e) {
        		    // A bad printf pattern does not throw; the message is returned with the same
        		    // leading marker character used elsewhere in labels.
        		    str = "\u0100"+e.getMessage();
                }
        	} else {
        		char[] buffer = new char[255];
        		int byteCount = gpioEntity.getSize();
        		// A caller argument is used only when it is a Long; anything else falls back to
        		// the field's current value, which must then be a Long.
        		long v = (arg instanceof Long)?((Long)arg).longValue():((Long)gpioEntity.getInitialValue()).longValue();
                if(  displayFormat == 0 ) {
                    // hex format
                	int  i = buffer.length;
                	// Bytes are filled from the end backwards, so the least significant byte ends
                	// up last; for example, 2 bytes of 0x1234 give "12 34 ", each byte taking
                	// three chars.
                	for( int j = 0; j < byteCount; j++ ) {
                		buffer[--i] = ' ';
                		buffer[--i] = (char)HexUtil.HEX_DIGITS[(int)(v & 0xf)];
                		buffer[--i] = (char)HexUtil.HEX_DIGITS[(int)((v >> 4) & 0xf)];
                	    v >>= 8;
                    }
                	str = new String(buffer, i, byteCount * 3);
                } else {
                    // binary format
                	int bitCount = byteCount * 8;
                	int bufferIndex = buffer.length;
                	// The bit string is built backwards with '.' after every 4 bits and ' ' after
                	// every 8; for 1 byte of 0xA5 this gives "1010.0101".
                	for( int i = 0; i < bitCount; i++ ) {
                		buffer[--bufferIndex] = ((v&0x1) > 0)?'1':'0';
                	    v>>=1;
                	    if(  (i+1) % 8 == 0 ) {
                	    	buffer[--bufferIndex] = ' ';
                        } else {
                	        if(  (i+1) % 4 == 0 ) {
                		        buffer[--bufferIndex] = '.';
                            }
                        }
                    }
                	// The +1 skips the separator written last, which is always the leading space
                	// after a full byte.
                	str = new String(buffer, bufferIndex + 1, buffer.length - (bufferIndex + 1));
                }
            }
        }
	   return str;
    }


	/**
	 * Writes section definitions to a stream.
	 */
	public void write(DataOutputStream stream) throws IOException {
		stream.writeShort(getId());
		byte[] nameStr = getName().getBytes();
		stream.writeShort(nameStr.length);
		if(  nameStr.length > 0 ) {
			stream.write(nameStr);
		}
		stream.writeShort(mode);
		switch( mode ) {
		    case MODE_VALUE:
		    	// A numeric value is always written as a 2-byte length followed by a 16-bit field
		    	// id, so ids must fit in a short.
		    	stream.writeShort(2);
		    	stream.writeShort(((Number)value).intValue());
		    	break;

		   default:
		         byte[] valueStr = value.toString().getBytes();
		         stream.writeShort(valueStr.length);
		         if(  valueStr.length > 0 ) {
		            stream.write(valueStr);
		         }
		         break;
		}

		stream.writeShort(action);
		switch( action ) {
		    case ACTION_NONE:
		    	stream.writeShort(1);
		    	// ACTION_NONE writes a fixed 1-byte payload; read() turns that byte back into
		    	// printfFormat as a Long.
		    	stream.write(15);	    	
		    	break;

		   case ACTION_ALT:
		         byte[] aStr = printfFormat.toString().getBytes();
		         stream.writeShort(aStr.length);
		         if(  aStr.length > 0 ) {
		            stream.write(aStr);
		        }
		        break;

		   default:
		       stream.writeShort(0);
		       break;
		}
	}

	/**
	 * Reads section definitions from a stream.
	 */
	public GpioEntity read(DataInputStream stream) throws IOException {
		SectionEntity newObject = new SectionEntity();
        // The id read from the stream is the section id (setMaxId in the older entity model).
        newObject.setId(stream.readShort());

		byte[] data = new byte[stream.readShort()];
		if( data.length > 0 ) {
           stream.readFully(data);
           newObject.setName(new String(data));
        }

		newObject.mode = stream.readShort();
        // The length is always read, but only the text branch uses it; the numeric branch reads
        // exactly one short.
        int flen = stream.readShort();
        switch( newObject.mode ) {
            case MODE_NUMERIC:
            	int fieldId = stream.readShort();
            	newObject.value = new Long(fieldId);
            	DataField gpioEntity = DataFieldFactory.getDataField(fieldId);
            	if( gpioEntity != null ) {
            		// State is applied to newObject, not to this template.
            		newObject.setLevel(Math.max(newObject.getLevel(), gpioEntity.getLevel()));
            	}
            	break;

            default:
            	data = new byte[flen];
                stream.readFully(data);
                newObject.value = new String(data);
                break;
        }

		newObject.action = stream.readShort();
		flen = stream.readShort();
		switch( newObject.action ) {
		    case ACTION_ALT:
		        if( flen > 0 ) {
			       data = new byte[flen];
			       stream.readFully(data);
			       newObject.printfFormat = new String(data);
			   }
               break;

		    case ACTION_NONE:
                // This reads one raw byte and ignores flen, so it relies on write() having emitted
                // a length of exactly 1.
                newObject.printfFormat = new Long(stream.read());
                break;

            default:
                if( flen > 0 ) {
                  stream.read(new byte[flen]);
                }
                break;
		}

		return newObject;
	}
}

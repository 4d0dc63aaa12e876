package com.dalvivik.pma.gpio;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Filter entity that executes a data field operation.
 */
public class DataFieldEntity2 extends FlaggedAction {
	public final static int OP_ASSIGN = 0;
	public final static int OP_ADD = 1;
	public final static int OP_SUBTRACT = 2;
	public final static int OP_MULTIPLY = 3;
	public final static int OP_DIVIDE = 4;
	public final static int OP_MODULO = 5;
	public final static int OP_OR = 6;
	public final static int OP_AND = 7;
	public final static int OP_XOR = 8;
	public final static int OP_AND_NOT = 9;
	public final static int OP_NOT = 10;
	public final static int OP_SHIFT_RIGHT = 11;
	public final static int OP_SHIFT_LEFT = 12;
	public final static int OP_RESET = 13;

	/**
	 * Labels are indexed by the OP_ constants, so the order here must match OP_ASSIGN through
	 * OP_RESET.
	 */
	public static String[] OP_LABELS = {"D = S", "D = D + S", "D = D - S", "D = D * S",
		"D = D / S", "D = D % S", "D = D | S", "D = D & S", "D = D ^ S", "D = D & ~S ",
		"D = ~S", "D = D >> S", "D = D << S", "Reset"};
	
	/**
	 * Symbols share the OP_ indexing; getInfo indexes this array directly with the stored
	 * operation, so an operation outside 0..13 throws.
	 */
	private static String[] OP_SYMBOLS = {"=", "+=", "-=", "*=", "/", "%= ",
		"|=", "&=", "^=", "&= ~", "= ~", ">>=", "<<=", "RST"};
		
	public final static int TYPE_ASSIGN = 0;
	public final static int TYPE_ADD_DEST = 1;
	public final static int TYPE_ADD_SRC = 2;
	public final static int TYPE_RESET = 3;
	
	/**
	 * For string fields the operation value is read as one of these TYPE_ codes instead of an OP_
	 * code.
	 */
	public static String[] TYPE_LABELS = {"D = S", "D = D + S", "D = S + D", "Reset"};
	
	private int fieldId = 4096;
	private int valueType = 0;
	private int operation = TYPE_ASSIGN;
	private Object value4 = new Long( 0 );

	/**
	 * Default constructor.
	 */
	public DataFieldEntity2() {
		super( "Data Field", 0x501 );
		hasParameters = true;
	}

	public DataField getFieldDescriptor() {
		return DataFieldFactory.getDataField( fieldId );
	}
	
	/**
	 * @return Returns the field ID.
	 */
	public int getFieldId() {
		return fieldId;
	}

	/**
	 * @param fieldId The field ID to set.
	 */
	public void setFieldId( int fieldId ) {
		this.fieldId = fieldId;
	}

	/**
	 * @param type The type of value to set (1 = the value is a field ID).
	 */
	public void setValueType( int type ) {
		this.valueType = type;
	}

	/**
	 * @return Returns the valueType.
	 */
	public int getValueType() {
		return valueType;
	}

	/**
	 * @param op The operation to set.
	 */
	public void setOperation( int op ) {
		this.operation = op;
	}

	/**
	 * @return Returns the operation.
	 */
	public int getOperation() {
		return operation;
	}

	/**
	 * @param value The value to set.
	 */
	public void setValue( Object value ) {
		this.value4 = value;
	}

	/**
	 * @return Returns the value.
	 */
	public Object getValue() {
		return value4;
	}

	/* (non-Javadoc) @see com.dalvivik.pma.gpio.AbstractGpioEntity#usesGpioEntity(int, int, javax.swing.tree.DefaultMutableTreeNode) */
	public boolean usesGpioEntity( int category, int id, DefaultMutableTreeNode parentNode ) {
		int cnt = parentNode.getChildCount();

		if( category == 0 ) {
			// value4 is cast to Long only when valueType is 1, because only then does it hold a
			// source field address.
			if( id == fieldId || (valueType == 1 && (id == ((Number)value4).intValue())) ) {
				parentNode.add( createInfoNode() );
			}
		}
		// Reports a match only if this call added a node, so a node already on the parent does not
		// count.
		return parentNode.getChildCount() > cnt;
	}

	/** 
	 * @return Information about this filter entity's function.
	 */
	public String getInfo() {
		String s = "";
		String value = "";
		String fieldLabel = "";
		DataField fd = DataFieldFactory.getDataField( fieldId );

		if( fd == null ) {
			fieldLabel = "\u0100(Not Found)\u0100";
		} else {
			fieldLabel = "\u0100" + fd.getName() + "\u0100";
		}

		s = "Field " + fieldLabel + " ";
		if ( valueType == 1 ) {
			// The cast is to Number here because value4 may be any Number subtype once set through
			// setValue.
			DataField fieldDef = DataFieldFactory.getDataField( ((Number)value4).intValue() );
			if( fieldDef == null ) {
				value = "\u0100(Not Found)\u0100";
			} else {
				value = "\u0100" + fieldDef.getName() + "\u0100";
			}
		} else {
			value = value + "\u0104" + value4.toString() + "\u0104";
		}
		
		// Reset is checked first so it wins over both the string and the numeric branch.
		if( operation == OP_RESET ) {
			s = s + "reset.";
		} else if ( fd != null && fd.getType() == 6 ) {
			// String fields only support assignment and concatenation
			switch ( operation ) {
				case TYPE_ASSIGN:
					s = s + " = " + value;
					break;
				case TYPE_ADD_DEST:
					s = s + " += " + value;
					break;
				case TYPE_ADD_SRC:
					s = s + " = " + value + " + " + fieldLabel;
					break;
				default:
					break;
			}
		} else {
			// A string field takes the branch above, so only non-string fields reach this symbol
			// lookup.
			s = s + OP_SYMBOLS[operation] + " " + value;
		}
		
		return s;
	}

	/**
	 * Reads an instance of this entity from an input stream.
	 * @param in   The input stream to read from.
	 * @throws IOException  when I/O error occurs.
	 */
	public GpioEntity read( DataInputStream in ) throws IOException {
		DataFieldEntity2 eventEntity = new DataFieldEntity2();
		int fieldType;

		// Reads in the same order that write emits: field, value type, size, value, operation.
		eventEntity.fieldId = in.readShort();
		eventEntity.valueType = in.readShort();
		// dataSize is consumed even when unused so the stream stays aligned on the value that
		// follows.
		int dataSize = in.readUnsignedShort();

		if ( eventEntity.valueType == 1 ) {
			eventEntity.value4 = new Long( in.readShort() );
		} else {
			// The field descriptor must resolve here, because its type decides how many bytes the
			// value takes.
			fieldType = eventEntity.getFieldDescriptor().getType();
			if ( fieldType == 6 ) {
				byte[] b = new byte[dataSize];
				in.readFully( b );
				eventEntity.value4 = new String( b );
			} else {
				eventEntity.value4 = GpioField.readValue( in, fieldType );
			}
		}
		eventEntity.operation = in.readShort();

		return eventEntity;
	}

	/* Write a filter entity (which is the block of a GPIO script) to an output stream.
	 * @throws IOException  when I/O error occurs. */
	public void write( DataOutputStream out ) throws IOException {
		// The superclass header is written first, then a length prefix, then this block's body.
		super.write( out );

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream blockOut = new DataOutputStream( bytes );

		blockOut.writeShort( fieldId );
		blockOut.writeShort( valueType );

		if( valueType == 1 ) {
			// The size 2 covers the single short field address written next.
			blockOut.writeShort( 2 );
			blockOut.writeShort( ((Number)value4).intValue() );
		} else {
			int fieldType = getFieldDescriptor().getType();

			if( fieldType == 6 ) {
				byte[] b = ((String)value4).getBytes();
				blockOut.writeShort( b.length );
				blockOut.write( b );
			} else {
				// writeValue puts the size short before the value itself.
				GpioField.writeValue( blockOut, fieldType, (Number)value4 );
			}
		}
		blockOut.writeShort( operation );

		byte[] b = bytes.toByteArray();
		// The body is buffered first so its byte length can precede it; for example, a numeric
		// field of 4 bytes gives 2+2+2+4+2, which is 12.
		out.writeShort( b.length );
		out.write( b );
	}
}

/*
 * Defines an event raised when a data field changes, optionally compared against a constant or
 * against another field named by id. Its field id, value type, value, flags and operator make up a
 * binary body: write wraps that body in a short length and a trailing int 0x20000, and
 * loadFromBytes parses the same body layout from a byte array. The value's Java type follows the
 * field's class, looked up through DataFieldFactory, and getInfo, usesGpioEntity, write and
 * loadFromBytes all cast the value according to it.
 */
package com.dalvivik.pma.gpio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class DataFieldEvent extends BinaryEvent
{
	public static String DESCRIPTION = "Data Field Changed";
	public static final int FLAG_NONE = 0;
	public static final int FLAG_EVALUATE = 0x80;



	//  Add comparison operator objects at array offsets corresponding
	// to their operator constant values
	public static ComparisonOperator OPERATORS [] = new ComparisonOperator[]
	{
		new ComparisonOperator(0),
		new ComparisonOperator(1),
		new ComparisonOperator(2),
		new ComparisonOperator(3),
		new ComparisonOperator(4),
		new ComparisonOperator(5),
		new ComparisonOperator(6)
	};

	private ComparisonOperator operator = OPERATORS[1];

	/**
	 * -1 means no field has been chosen yet, so getField is looked up with -1.
	 */
	private int fieldId = -1;
	// value type 1: the value is the id of another field
	private int valueType = 0;
	private int flags = 0;
	/**
	 * Holds a Long for integer fields and for value type 1, a String for string fields and a
	 * Boolean for boolean fields.
	 */
	private Object value = new Long(0);


	public DataFieldEvent()
	{
		super(DESCRIPTION, 0x20000);
		groupID = 0x80020000;
		hasParameters = true;
	}

  public void setFieldId(int v)
	{
		fieldId = v;
	}

	public int getFieldId()
	{
		return fieldId;
	}

	public DataField getField()
	{
		return DataFieldFactory.getDataField(fieldId);
	}

  public void setValueType(int v)
	{
		// Any value other than 0 or 1 falls back to 0.
		valueType = (v >= 0) && (v <= 1) ? v : 0;
	}

	public int getValueType()
	{
		return valueType;
	}

 	public void setOperator(ComparisonOperator v)
	{
		operator = v;
	}

	public ComparisonOperator getOperator()
	{
		return operator;
	}


  /**
   * The level follows the flags: addFlags(FLAG_EVALUATE) raises it to 6, and removing that flag
   * again brings it back to 3.
   */
  public void addFlags(int flagBits)
	{
	 	flags |= flagBits;
 	 	setLevel(flags==0 ? 3 : 6);
	}

	public void removeFlags(int flagBits)
	{
	 	flags &= ~flagBits;
  	setLevel(flags==0 ? 3 : 6);
	}

 	public boolean hasFlags(int flagBits)
	{
		return (flags & flagBits) == flagBits; // return true, if all flag bits are set
	}


	public void setValue(Object v)
	{
		value  = v;
	}

	public Object getValue()
	{
		return value;
	}

	public String getName()
	{
		return DESCRIPTION;
	}

 	/**
 	 * Flags and level take no part in equality; only field id, value type, operator constant and
 	 * value are compared.
 	 */
 	public boolean equals(Object other)
	{
	  boolean b = false;

	  if (other instanceof DataFieldEvent)
	  {
	  	DataFieldEvent otherEvent = (DataFieldEvent)other;
	    b =    (this.fieldId == otherEvent.fieldId)
	    			&& (this.valueType == otherEvent.valueType)
	    			&& (this.operator.getOperator() == otherEvent.operator.getOperator())
	    			&& this.value.equals(otherEvent.value);

	  }
		return b;
	}


	/**
	 * Only entity type 0 is matched; one event can add two nodes when both the compared field and
	 * the referenced field have the given id.
	 */
	public boolean usesGpioEntity(int entityType, int id, DefaultMutableTreeNode parent)
	{
		if (entityType != 0) return false;

		int childCount = parent.getChildCount();

		// Create node for comparison field
		DataField field = getField();
		if (field != null && field.getId() == id)
		{
      parent.add(createInfoNode());
		}

 		if ( (valueType == 1) && ( ((Number)value).intValue() == id) )
		{
      parent.add(createInfoNode());
		}

		return parent.getChildCount() > childCount;
	}


  public String getInfo()
  {
  	String fieldType = hasFlags(FLAG_EVALUATE) ? "Evaluate field " : "Field ";

  	DataField field = getField();
		if (field == null)
  		return new StringBuffer().append(fieldType).append('\u0100').append("Error Not Found").append('\u0100').toString();

    StringBuffer buf = new StringBuffer(fieldType);
    buf.append('\u0100');
	  buf.append(field.getName());
	  buf.append('\u0100');
    fieldType = buf.toString();

		fieldType += hasFlags(FLAG_EVALUATE) ? "" : " changed";

		// operator 0: any change
		if (operator.getOperator() == 0)
		{
			buf.setLength(0);
			buf.append(fieldType).append('.');
		}
		else
		{
			buf.setLength(0);
		 	buf.append(fieldType).append(" and value ").append(operator.toString()).append(' ');

			if (valueType == 1)
			{
	 	  	field = DataFieldFactory.getDataField(((Number)value).intValue());
		 		if (field == null)
		 			buf.append("\u0100Not Found\u0100");
				else
					buf.append('\u0100').append(field.name).append('\u0100');
			}
	 		else
	 		{
	 			buf.append('\u0104');
	 			if (field.getId() == 0x1002)
	 			{
	 				buf.append(PaaControlField.getInfo(((Number)value).intValue()));
	 			}
	      else if (field instanceof BooleanField)
	       buf.append(((BooleanField)field).getInfo( ((Boolean)value).booleanValue() ));
			 	else
	 			  buf.append(value.toString());
	 			buf.append('\u0104');
	 		}
		}

   	return buf.toString();
  }


	/**
	 * The layout is: short field id, short value type, short size, the value bytes, one flags
	 * byte, then one operator byte. For value type 1 a short field id is read whatever the size
	 * says. A field of another kind, or one that is not found, reads no value bytes and leaves
	 * value unchanged.
	 */
	public void loadFromBytes(byte[] data) throws IOException
	{
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		DataInputStream in = new DataInputStream(stream);

		fieldId = in.readShort();
		valueType = in.readShort();

		short size = in.readShort();

		if (valueType == 1)
		{
			value = new Long(in.readShort());
		}
		else
		{
			DataField field = getField();
			if (field instanceof StringDataField)
			{
				byte[] text = new byte[size];
				in.readFully(text);
				value = new String(text);
			}
			else if (field instanceof BooleanField)
			{
				value = new Boolean(in.read() == 1);
			}
			else if (field instanceof PaaControlField)
				value = IntegerField.readNumberData(in, size == 1 ? 0 : 4);
			else if (field instanceof IntegerField)
			{
				value = IntegerField.readNumberData(in, field.getType());
		 	}
		}

 		flags = in.read();
		operator = OPERATORS[in.read()];
	}


	/**
	 * The body is buffered first so that its length can be written ahead of it; a trailing int
	 * 0x20000 follows it, the same id the constructor uses. PaaControlField values are always
	 * written with width 4, while loadFromBytes picks width 0 when the stored size is 1.
	 */
	public void write(DataOutputStream realOut) throws IOException
	{
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteOut);

		out.writeShort(fieldId);
		out.writeShort(valueType);

		if (valueType == 1)
		{
			out.writeShort(2);
			out.writeShort(((Long)value).intValue());
		}
		else
		{
			DataField field = getField();
	  	int size = field == null ? 0 : field.getType();

	  	if (field == null)
	  		out.writeShort(0);
	  	else if (field instanceof StringDataField)
	  	{
	  		byte [] text = ((String)value).getBytes();
	  		out.writeShort(text.length);
	   		out.write(text);
	  	}
	  	else if (field instanceof BooleanField)
	  	{
	  		out.writeShort(1);
	  		out.write(((Boolean)value).booleanValue() ? 1 : 0);
	  	}
	  	else if (field instanceof PaaControlField)
	  		IntegerField.writeNumberData(out, 4, (Long)value);
	   	else if (field instanceof IntegerField)
	      IntegerField.writeNumberData(out, size, (Long)value);
	  }

	 	out.write(flags);
	 	out.write(operator.getOperator());

		byte[] data = byteOut.toByteArray();
		realOut.writeShort(data.length);
		realOut.write(data);
		realOut.writeInt(0x20000);
	}

}

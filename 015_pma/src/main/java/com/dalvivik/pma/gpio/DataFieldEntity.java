package com.dalvivik.pma.gpio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Event raised when a data field changes, optionally comparing its value with
 * a constant or with another field.
 */
public class DataFieldEntity extends GpioSimpleEvent
{
	public static String DEFAULT_NAME = "Data Field Changed";
	public static final int OP_NONE = 0;
	public static final int OP_EQUAL = 1;
	public static final int OP_NOT_EQUAL = 2;
	public static final int OP_LESS = 3;
	public static final int OP_LESS_EQUAL = 4;
	public static final int OP_GREATER = 5;
	public static final int OP_GREATER_EQUAL = 6;

	public static String[] OPERATOR_SYMBOLS;

	static
	{
		// Indexed by the OP_ constants, so the array ends at OP_GREATER_EQUAL.
		OPERATOR_SYMBOLS = new String[OP_GREATER_EQUAL + 1];
		OPERATOR_SYMBOLS[OP_NONE] = "NONE";
		OPERATOR_SYMBOLS[OP_EQUAL] = " == ";
		OPERATOR_SYMBOLS[OP_NOT_EQUAL] = " !=";
		OPERATOR_SYMBOLS[OP_LESS] = " < ";
		OPERATOR_SYMBOLS[OP_LESS_EQUAL] = " <= ";
		OPERATOR_SYMBOLS[OP_GREATER] = " > ";
		OPERATOR_SYMBOLS[OP_GREATER_EQUAL] = " >= ";
	}

	private int entityId = -1;

	private int valueMode = 0;

	private int operator = OP_EQUAL;

	private Object value3 = new Long(0);

	public DataFieldEntity()
	{
		super(DEFAULT_NAME, 131072);
		// Constant category code for this event; the same event type 131072 is passed to super and
		// written after the data.
		this.category = -2147352576;
		compareEvent = true;
	}

	public void setEntityId(final int entityId)
	{
		this.entityId = entityId;
	}

	public int getEntityId()
	{
		return this.entityId;
	}

	public GpioField getTargetEntity()
	{
		return GpioField.fromAddress(manager, this.entityId);
	}

	/**
	 * Set the value mode; anything other than 0 or 1 becomes 0.
	 */
	public void setValueMode(final int mode)
	{
		// Mode 1 treats value3 as another field's ID; mode 0 treats it as a literal value.
		this.valueMode = (mode < 0 || mode > 1)
			? 0
			: mode;
	}

	public int getValueMode()
	{
		return this.valueMode;
	}

	/**
	 * Set the operator, this must be one of the operator types available.
	 */
	public void setOperator(final int op)
	{
		this.operator = op;
	}

	public int getOperator()
	{
		return this.operator;
	}

	/**
	 * Set the value. The type of this object depends upon the value mode and
	 * the type of the target field.
	 */
	public void setValue(final Object val)
	{
		this.value3 = val;
	}

	public Object getValue()
	{
		return this.value3;
	}

	public String getName()
	{
		return DEFAULT_NAME;
	}

	/**
	 * Add a tree node for each use of the given field id by this event and
	 * report whether any was added.
	 */
	public boolean usesGpioEntity(final int entId, final int entType, DefaultMutableTreeNode root)
	{
		// This deals only with fields
		if (entId != 0)
			return false;

		int oldSize = root.getChildCount();

		// Test the main entity.
		AbstractGpioEntity ent = getTargetEntity();
		if (ent != null && ent.getId() == entType)
			root.add(createTreeNode());
		// Test the value entity.
		if (this.valueMode == 1)
		{
			// In mode 1 the value is a field ID, so it also counts as a use.
			if (((Number)this.value3).intValue() == entType)
				root.add(createTreeNode());
		}

		return root.getChildCount() > oldSize;
	}

	public String getInfo()
	{
		String s = "Field ";
		AbstractGpioEntity ent = getTargetEntity();

		if (ent == null)
			return s + '\u0100' + "Error Not Found" + '\u0100';
		else
			s += '\u0100' + ent.getName() + '\u0100';

		s += " changed";

		if (this.operator == OP_NONE)
		{
			s += '\u002E';
			return s;
		}
		else
		{
			s += " and value ";
			// Indexes OPERATOR_SYMBOLS directly, so operator must lie between OP_NONE and
			// OP_GREATER_EQUAL.
			s += OPERATOR_SYMBOLS[this.operator];
			s += ' ';
		}

		if (this.valueMode == 1)
		{
			AbstractGpioEntity fEnt = GpioField.fromAddress(manager, ((Number)this.value3).intValue());
			if (fEnt == null)
			{
				s += '\u0100' + "Not Found" + '\u0100';
				return s;
			}
			else
			{
				s += '\u0100' + fEnt.name + '\u0100';
				return s;
			}
		}
		else
		s += '\u0104' + value3.toString() + '\u0104';
		return s;
	}

	public void loadBytes(final byte byteValues[]) throws IOException
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(byteValues);
		DataInputStream bs = new DataInputStream(bis);

		// Get the target field ID:
		this.entityId = bs.readShort();

		// Set now the current value mode:
		this.valueMode = bs.readShort();
		// Only string fields use this length; other types read their own size.
		int valueLength = bs.readShort();

		// In mode 0 the target field must resolve, because its type decides how the value is
		// decoded.
		GpioField f = getTargetEntity();

		// Mode 1: the value is the ID of another field
		if (this.valueMode == 1)
		{
			// A Long is stored because write casts the mode 1 value back to Long.
			this.value3 = new Long(bs.readShort());
		}
		else
		{
			// String fields store their value as raw bytes:
			int fieldType = f.getType();
			if (fieldType == 6)
			{
				byte[] valArr = new byte[valueLength];
				// A single read may return fewer bytes than valueLength.
				bs.read(valArr);
				this.value3 = new String(valArr);
			}
			else
				this.value3 = GpioField.readValue(bs, fieldType);
		}
		this.operator = bs.readShort();
	}

	/**
	 * Write the field ID, value mode, value and operator as a length-prefixed
	 * block, followed by the event type.
	 */
	public void write(final DataOutputStream bs) throws IOException
	{
		GpioField f;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream bs2 = new DataOutputStream(bos);

		// Save the field ID
		bs2.writeShort(this.entityId);

		// Store value mode
		bs2.writeShort(this.valueMode);

		if (this.valueMode == 1)
		{
			// Value length is 2, for the one short field ID that follows.
			bs2.writeShort(2);
			bs2.writeShort(((Long)this.value3).intValue());
		}
		else
		{
			f = getTargetEntity();
			int type = f.getType();
			if (type == 6)
			{
				byte[] stArr = ((String)this.value3).getBytes();
				bs2.writeShort(stArr.length);
				bs2.write(stArr);
			}
			else
				GpioField.writeValue(bs2, type, (Number)this.value3);
		}
		bs2.writeShort(this.operator);

		// The body is buffered first so its byte length can be written before it.
		byte[] byteArray = bos.toByteArray();

		bs.writeShort(byteArray.length);
		bs.write(byteArray);
		// Event type code, the same value passed to super in the constructor.
		bs.writeInt(131072);

	}
}

/*
 * Describes a trigger on a data field changing, optionally narrowed to a new value that matches a
 * comparison against a literal or against another field's value. Setters change the settings,
 * readFrom fills them from a serialized body, and write emits the same layout behind a length
 * prefix and followed by the type code. getInfo and usesGpioEntity look field IDs up through
 * DataFieldFactory on every call, so they reflect the registry at that moment. Flag changes also
 * move the entity's level between two values.
 */
package com.dalvivik.pma.gpio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class DataFieldChangedMessage extends FlaggedEntity {

	public static String NAME = "Data Field Changed";

	public static final int NO_FLAGS = 0;
	public static final int FLAG_EVALUATE = 0x80;

	/**
	 * Each entry is built with its own array index, and readFrom uses the condition byte from the
	 * stream directly as an index into this array, so the order must stay 0 to 6.
	 */
	public static DataFieldChangedCondition[] CHANGE_TYPES = {
		new DataFieldChangedCondition(0),
		new DataFieldChangedCondition(1),
		new DataFieldChangedCondition(2),
		new DataFieldChangedCondition(3),
		new DataFieldChangedCondition(4),
		new DataFieldChangedCondition(5),
		new DataFieldChangedCondition(6)
	};

	/**
	 * Defaults to the entry at index 1. getInfo treats condition ID 0 as a plain change with no
	 * value comparison.
	 */
	private DataFieldChangedCondition changeType = CHANGE_TYPES[1];
	private int fieldId = -1;
	/**
	 * 0 means value holds a literal; 1 means value holds another field's ID as a Long.
	 */
	private int valueSource = 0;
	private int flags4 = 0;
	/**
	 * Holds a Long for numeric and field-sourced comparisons and a String for string fields; write
	 * casts to those types.
	 */
	private Object value = new Long(0);

	public DataFieldChangedMessage() {
		// The type code passed here is the same int that write appends after the body.
		super(NAME, 131072);
		groupID = -2147352576;
		setEnabled(true);
	}

	public void setFieldId(int val) {
		fieldId = val;
	}

	public int getFieldId() {
		return fieldId;
	}

	public DataField getDataField() {
		return DataFieldFactory.getDataField(fieldId);
	}

	public void setValueSource(int vs) {
		// Any value other than 0 or 1 is stored as 0; for example setValueSource(2) leaves a
		// literal source.
		valueSource = (vs >= 0 && vs <= 1 ? vs : 0);
	}

	public int getValueSource() {
		return valueSource;
	}

	public void setChangeType(DataFieldChangedCondition ct) {
		changeType = ct;
	}

	public DataFieldChangedCondition getChangeType() {
		return changeType;
	}

	public void addFlags(int f) {
		flags4 |= f;
		// Level is 3 when no flags are set and 6 otherwise; addFlags(FLAG_EVALUATE) gives level 6,
		// and removing that flag again gives 3.
		setLevel((flags4 == 0) ? 3 : 6);
	}

	public void removeFlags(int f) {
		flags4 &= ~f;
		setLevel((flags4 == 0) ? 3 : 6);
	}

	public boolean hasFlags(int f) {
		// True only if every bit of f is set: with flags 0x80, hasFlags(0x81) is false.
		return ((flags4 & f) == f);
	}

	public void setValue(Object val) {
		value = val;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean equals(Object impl) {
		boolean matches = false;
		if ((impl instanceof DataFieldChangedMessage)) {
			DataFieldChangedMessage bfe = (DataFieldChangedMessage)impl;
			// Flags are not compared, and value equality follows the boxed type, so a Long 5 does
			// not match an Integer 5.
			matches = ((fieldId == bfe.fieldId) && (valueSource == bfe.valueSource) && (changeType.getConditionID() == bfe.changeType.getConditionID()) && (value.equals(bfe.value)));
		}

		return matches;
	}

	@Override
	public boolean usesGpioEntity(int category, int entityId, DefaultMutableTreeNode parent) {
		// Only category 0 is searched; other categories never report a use.
		if (category != 0) {
			return false;
		}

		int nodeCount = parent.getChildCount();
		DataField dataField = getDataField();
		if ((dataField != null) && (dataField.getId() == entityId)) {
			parent.add(createInfoNode());
		}
		// Checked separately from the destination field, so one entity can add two info nodes when
		// both IDs match. The result is true if at least one node was added.
		if ((valueSource == 1) && (((Number)value).intValue() == entityId)) {
			parent.add(createInfoNode());
		}

		return parent.getChildCount() > nodeCount;
	}

	@Override
	public String getInfo() {
		// 128 is FLAG_EVALUATE. When it is set the text reads as an evaluation and the word
		// "changed" is left out.
		String desc = hasFlags(128) ? "Evaluate field " : "Field ";
		DataField field = getDataField();
		if (field == null) {
			return desc + "Ā" + "Error Not Found" + "Ā";
		}

		desc = desc + "Ā" + field.getName() + "Ā";
		desc = desc + (hasFlags(128) ? "" : " changed");
		if (changeType.getConditionID() == 0) {
			desc = desc + ".";
		}
		else {
			desc = desc + " and value " + changeType.toString() + " ";
			if (valueSource == 1) {
				DataField other = DataFieldFactory.getDataField(((Number)value).intValue());
				if (other == null) {
					desc = desc + "Ā" + "Not Found" + "Ā";
				}
				else {
					desc = desc + "Ā" + other.name + "Ā";
				}
			}
			else {
				// A literal value is rendered by field kind: field ID 4098 through PaaStateCodes,
				// a ChoiceBlock by its label for zero or nonzero, and anything else by toString.
				desc = desc + 'Ą';
				if (field.getId() == 4098) {
					desc = desc + PaaStateCodes.describeState(((Number)value).intValue());
				}
				else if ((field instanceof ChoiceBlock)) {
					desc = desc + ((ChoiceBlock)field).getLabel(((Number)value).intValue() != 0);
				}
				else {
					desc = desc + value.toString();
				}

				desc = desc + 'Ą';
			}
		}

		return desc;
	}

	@Override
	public void readFrom(byte[] data) throws IOException {
		// data is the body alone, without the two-byte length that write puts in front of it.
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		fieldId = dis.readShort();
		valueSource = dis.readShort();
		// Byte length of the value payload; for a string field it sizes the byte array read below.
		short entityLength = dis.readShort();
		DataField field = DataFieldFactory.getDataField(fieldId);
		if (field != null) {
			// The level can only rise here: it becomes the higher of the current level and the
			// referenced field's level.
			int category = Math.max(getLevel(), field.getLevel());
			setLevel(category);
			if ((field instanceof IOIntegerField)) {
				// An integer IO field switches on extended IO in the configuration block fetched
				// as block 7.
				ConfigurationBlock configBlock = (ConfigurationBlock)GpioProperties.getBlock(7);
				configBlock.setExtendedIO(true);
			}
		}

		if (valueSource == 1) {
			short valueFieldId = dis.readShort();
			value = new Long(valueFieldId);
			DataField valueField = DataFieldFactory.getDataField(valueFieldId);
			if (valueField != null) {
				int category = Math.max(getLevel(), valueField.getLevel());
				setLevel(category);
				if ((valueField instanceof IOIntegerField)) {
					ConfigurationBlock configBlock = (ConfigurationBlock)GpioProperties.getBlock(7);
					configBlock.setExtendedIO(true);
				}
			}
		}
		else {
			// The value kind is chosen by the destination field's class. If no branch matches, or
			// the field is unknown, value keeps its previous content.
			DataField src = getDataField();
			if ((src instanceof StringDataField)) {
				byte[] bytesStr = new byte[entityLength];
				dis.readFully(bytesStr);
				value = new String(bytesStr);
			}
			else if ((src instanceof PaaStateCodes)) {
				// A payload length of 1 reads with type 0; any other length reads with type 4.
				value = NumericValueEntity.readValue(dis, (entityLength == 1) ? 0 : 4);
			}
			else if ((src instanceof ChoiceBlock)) {
				value = NumericValueEntity.readValue(dis, 0);
			}
			else if ((src instanceof NumericValueEntity)) {
				value = NumericValueEntity.readValue(dis, src.getType());
			}
		}

		flags4 = dis.read();
		// The condition byte is used as an array index, so a byte above 6, or -1 at end of data,
		// throws ArrayIndexOutOfBoundsException.
		changeType = CHANGE_TYPES[dis.read()];
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		// The body is built in a buffer first so that its length can be written ahead of it.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream bytes = new DataOutputStream(baos);
		bytes.writeShort(fieldId);
		bytes.writeShort(valueSource);
		if (valueSource == 1) {
			// A field-sourced value is always two bytes: the other field's ID as a short.
			bytes.writeShort(2);
			bytes.writeShort(((Long)value).intValue());
		}
		else {
			// A literal source needs fieldId to resolve to a known field, because getType is
			// called on the result without a null check.
			DataField field = getDataField();
			int valueType = field.getType();
			if ((field instanceof StringDataField)) {
				byte[] b = ((String)value).getBytes();
				bytes.writeShort(b.length);
				bytes.write(b);
			}
			else if ((field instanceof PaaStateCodes)) {
				// State codes are always written with type 4, whatever length they were read with.
				NumericValueEntity.writeValue(bytes, 4, (Long)value);
			}
			else if ((field instanceof ChoiceBlock)) {
				NumericValueEntity.writeValue(bytes, 0, (Long)value);
			}
			else if ((field instanceof NumericValueEntity)) {
				NumericValueEntity.writeValue(bytes, valueType, (Long)value);
			}
		}

		// Flags and condition ID are written as single bytes, so only their low 8 bits are kept.
		bytes.write(flags4);
		bytes.write(changeType.getConditionID());
		byte[] ba = baos.toByteArray();
		dos.writeShort(ba.length);
		dos.write(ba);
		// Trailing type code, matching the one given to the super constructor.
		dos.writeInt(131072);
	}
}

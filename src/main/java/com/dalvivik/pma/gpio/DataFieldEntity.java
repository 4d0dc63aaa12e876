/*
 * Represents a command that updates a destination data field from a literal or from another field,
 * using an operation code. Numeric and string fields have separate operation tables. Setters fill
 * the settings, read parses a stream into a fresh instance, and write emits the superclass data
 * followed by a length-prefixed body in the order that read consumes it. getInfo turns the
 * settings into display text. It chooses string or numeric wording from the destination field's
 * type and uses special renderings for a few field IDs. usesGpioEntity and validateEntity look up
 * both field IDs through DataFieldFactory on each call.
 */
package com.dalvivik.pma.gpio;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class DataFieldEntity extends PaaStateCommand {

	public static final int OP_ASSIGN = 0;
	public static final int OP_ADD = 1;
	public static final int OP_SUBTRACT = 2;
	public static final int OP_MULTIPLY = 3;
	public static final int OP_DIVIDE = 4;
	public static final int OP_MODULO = 5;
	public static final int OP_OR = 6;
	public static final int OP_AND = 7;
	public static final int OP_XOR = 8;
	public static final int OP_AND_NOT = 9;
	public static final int OP_NOT = 10;
	public static final int OP_SHIFT_RIGHT = 11;
	public static final int OP_SHIFT_LEFT = 12;
	public static final int OP_RESET = 13;

	/**
	 * Indexed by the OP_ codes above, so the order must match them; OPERATION_SYMBOLS uses the
	 * same indexing in getInfo.
	 */
	public static String[] OPERATION_LABELS = {
		"D = S",
		"D = D + S",
		"D = D - S",
		"D = D * S",
		"D = D / S",
		"D = D % S",
		"D = D | S",
		"D = D & S",
		"D = D ^ S",
		"D = D & ~S ",
		"D = ~S",
		"D = D >> S",
		"D = D << S",
		"Reset"
	};

	private static String[] OPERATION_SYMBOLS = {
		"=", "+=", "-=", "*=", "/", "%= ", "|=", "&=", "^=", "&= ~", "= ~", ">>=", "<<=", "RST"
	};

	// Operations for string fields
	public static final int MODE_ASSIGN = 0;
	public static final int MODE_ADD = 1;
	public static final int MODE_ADD_REVERSED = 2;
	public static final int MODE_RESET = 3;

	/**
	 * Indexed by the MODE_ codes; for a string field the operation value holds one of these.
	 */
	public static String[] MODE_LABELS = {
		"D = S",
		"D = D + S",
		"D = S + D",
		"Reset"
	};

	private int fieldId = 4096;
	/**
	 * 0 means value is a literal; 1 means value holds the source field's ID.
	 */
	private int sourceType = 0;
	private int operation = 0;
	private Object value = new Long(0);

	/**
	 * Bit i of the mask passed to describeCategories selects entry i.
	 */
	public static final String[] CATEGORY_NAMES = {
		"Async Messages", "Table Switch", "Events", "Actions", "Data Fields"
	};

	public DataFieldEntity() {
		super("Data Field", 1281);
		setEnabled(true);
	}

	public DataField getDataField() {
		return DataFieldFactory.getDataField(fieldId);
	}

	public int getFieldId() {
		return fieldId;
	}

	public void setFieldId(int val) {
		fieldId = val;
	}

	public void setSourceType(int val) {
		sourceType = val;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setOperation(int op) {
		operation = op;
	}

	public int getOperation() {
		return operation;
	}

	public void setValue(Object val) {
		value = val;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Only a literal source with operation 1 or 2 can count as empty, and only when it holds a
	 * numeric 0 or an empty string. For example, value 0 with operation 1 gives true and with
	 * operation 0 gives false; a field source always gives false.
	 */
	public boolean isEmptyValue() {
		if (sourceType == 0) {
			if ((value instanceof Number)) {
				if (((Number)value).intValue() == 0) {
					return (operation == 1) || (operation == 2);
				}

			}
			else if (value.toString().length() == 0) {
				return (operation == 1) || (operation == 2);
			}

		}

		return false;
	}

	@Override
	public boolean usesGpioEntity(int category, int entityId, DefaultMutableTreeNode parent) {
		int count = parent.getChildCount();
		// Matches the destination ID or, for a field source, the source ID; a single node is added
		// even if both match. The cast requires value to be a Long when sourceType is 1.
		if ((category == 0) && ((entityId == fieldId) || ((sourceType == 1) && (entityId == ((Long)value).intValue())))) {
			parent.add(createInfoNode());
		}

		return parent.getChildCount() > count;
	}

	@Override
	public int validateEntity() {
		// The source field is validated only when the destination returned 0 and the source is a
		// field. Both IDs must resolve, because the results are used without null checks.
		int errorCode = getDataField().validateEntity();
		if ((errorCode == 0) && (sourceType == 1)) {
			errorCode = DataFieldFactory.getDataField(((Number)value).intValue()).validateEntity();
		}

		return errorCode;
	}

	@Override
	public String getInfo() {
		String dummy = "";
		String desc = "Field ";
		DataField field = DataFieldFactory.getDataField(fieldId);
		String fieldName;
		if (field == null) {
			fieldName = "Ā" + "(Not Found)" + "Ā";
		}
		else {
			fieldName = "Ā" + field.getName() + "Ā";
		}

		desc = "Field " + fieldName + " ";
		String sval;
		if (sourceType == 1) {
			DataField valueField = DataFieldFactory.getDataField(((Number)value).intValue());
			sval = (valueField == null) ? "Ā" + "(Not Found)" + "Ā" : "Ā" + valueField.getName() + "Ā";
		}
		else {
			sval = dummy + 'Ą' + value.toString() + 'Ą';
		}

		// Reset is checked first, so it needs no value. A field that was not found shows only the
		// value; every other branch reads the field.
		if (operation == 13) {
			desc = desc + "reset.";
		}
		else if (field == null) {
			desc = desc + OPERATION_SYMBOLS[operation] + " " + sval;
		}
		else if (field.getType() == 6) {
			int len = value.toString().length();
			switch (operation) {
				case 0:
					desc = desc + " = " + sval;
					break;
				case 1:
					if (len == 0) {
						desc = desc + "evaluate.";
					}
					else {
						desc = desc + " += " + sval;
					}

					break;
				case 2:
					if (len == 0) {
						desc = desc + "evaluate.";
					}
					else {
						desc = desc + " = " + sval + " + " + fieldName;
					}

					break;
				default:
					break;
			}

		}
		else {
			int val = ((Number)value).intValue();
			// A zero value with operation 1 reads as evaluate; zero with any other operation is
			// still printed.
			if ((val == 0) && (operation == 1)) {
				desc = desc + "evaluate.";
			}
			else {
				desc = desc + OPERATION_SYMBOLS[operation] + " ";
				// Field ID 4098 shows the value as a state description and 5888 shows it as a
				// category list; other fields use the literal or source-field text built above.
				switch (field.getId()) {
					case 4098:
						desc = desc + 'Ą' + PaaStateCodes.describeState(val) + 'Ą';
						break;
					case 5888:
						desc = desc + describeCategories(val);
						break;
					default:
						desc = desc + sval;
						break;
				}

			}

		}

		return desc;
	}

	/**
	 * Names each set bit from 0 to 4, joined by plus signs; higher bits are ignored and 0 gives
	 * off. For example, mask 5 (bits 0 and 2) gives Async Messages + Events.
	 */
	private String describeCategories(int mask) {
		String desc = "";
		boolean comma = false;
		if (mask == 0) {
			desc = desc + "ĄoffĄ";
		}
		else {
			for (int i = 0; i < CATEGORY_NAMES.length; i++) {
				if ((mask & 1 << i) > 0) {
					if (comma) {
						desc = desc + " + ";
					}
					else {
						comma = true;
					}

					desc = desc + 'Ą' + CATEGORY_NAMES[i] + 'Ą';
				}
			}
		}

		return desc;
	}

	@Override
	public GpioEntity read(DataInputStream dis)
		throws IOException {
		// Returns a new entity rather than filling this one.
		DataFieldEntity dfe = new DataFieldEntity();
		// Reading begins at the field ID; the body-length short that write emits before it is not
		// read here.
		dfe.fieldId = dis.readShort();
		dfe.sourceType = dis.readShort();
		// Payload length, used only to size the string bytes.
		short entityLength = dis.readShort();
		DataField field = DataFieldFactory.getDataField(dfe.fieldId);
		if (field != null) {
			int category = Math.max(getLevel(), field.getLevel());
			setLevel(category);
			if ((field instanceof IOIntegerField)) {
				ConfigurationBlock configBlock = (ConfigurationBlock)GpioProperties.getBlock(7);
				configBlock.setExtendedIO(true);
			}
		}

		if (dfe.sourceType == 1) {
			short valueFieldId = dis.readShort();
			dfe.value = new Long(valueFieldId);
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
			DataField src = dfe.getDataField();
			// Here the field's type, not its class, selects the string case, and the destination
			// must resolve or getType fails.
			int lvl = src.getType();
			if (lvl == 6) {
				byte[] b = new byte[entityLength];
				dis.readFully(b);
				dfe.value = new String(b);
			}
			else if ((src instanceof ChoiceBlock)) {
				// ChoiceBlock values are read as type 0 and state codes as type 4, whatever the
				// field's own type is.
				dfe.value = NumericValueEntity.readValue(dis, 0);
			}
			else if ((src instanceof PaaStateCodes)) {
				int dataLength = 4;
				dfe.value = NumericValueEntity.readValue(dis, dataLength);
			}
			else if ((src instanceof NumericValueEntity)) {
				dfe.value = NumericValueEntity.readValue(dis, lvl);
			}
		}

		dfe.operation = dis.readShort();
		return dfe;
	}

	@Override
	public void write(DataOutputStream dos)
		throws IOException {
		// Superclass data comes first, then the body preceded by its two-byte length.
		super.write(dos);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream bytes = new DataOutputStream(baos);
		bytes.writeShort(fieldId);
		bytes.writeShort(sourceType);
		if (sourceType == 1) {
			// A field-sourced value is written as length 2 followed by the source ID as a short.
			bytes.writeShort(2);
			bytes.writeShort(((Number)value).intValue());
		}
		else {
			DataField field = getDataField();
			int valueType = field.getType();
			// A string is written as its byte length and then its bytes in the platform default
			// charset, which read decodes with the same charset.
			if (valueType == 6) {
				byte[] b = ((String)value).getBytes();
				bytes.writeShort(b.length);
				bytes.write(b);
			}
			else if ((field instanceof ChoiceBlock)) {
				NumericValueEntity.writeValue(bytes, 0, (Long)value);
			}
			else if ((field instanceof PaaStateCodes)) {
				NumericValueEntity.writeValue(bytes, 4, (Long)value);
			}
			else if ((field instanceof NumericValueEntity)) {
				NumericValueEntity.writeValue(bytes, valueType, (Long)value);
			}
		}

		bytes.writeShort(operation);
		byte[] ba = baos.toByteArray();
		dos.writeShort(ba.length);
		dos.write(ba);
	}
}

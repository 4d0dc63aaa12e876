package com.dalvivik.pma.gpio;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Action to set the value of a data field.
 */
public class DataFieldAction extends GpioFlaggedAction {

	/**
	 * Operation codes are indexes into OP_LABELS and OP_SYMBOLS, so all three lists must keep the
	 * same order; for example FIELD_SHR (11) maps to ">>=".
	 */
	public static final int FIELD_ASSIGN = 0;
	public static final int FIELD_ADD = 1;
	public static final int FIELD_SUB = 2;
	public static final int FIELD_MUL = 3;
	public static final int FIELD_DIV = 4;
	public static final int FIELD_MOD = 5;
	public static final int FIELD_OR = 6;
	public static final int FIELD_AND = 7;
	public static final int FIELD_XOR = 8;
	public static final int FIELD_AND_NOT = 9;
	public static final int FIELD_NOT = 10;
	public static final int FIELD_SHR = 11;
	public static final int FIELD_SHL = 12;
	public static final int FIELD_RESET = 13;

	public static String[] OP_LABELS = { "D = S", "D = D + S", "D = D - S",
			"D = D * S", "D = D / S", "D = D % S", "D = D | S", "D = D & S",
			"D = D ^ S", "D = D & ~S ", "D = ~S", "D = D >> S", "D = D << S",
			"Reset" };

	private static String[] OP_SYMBOLS = { "=", "+=", "-=", "*=", "/", "%= ",
			"|=", "&=", "^=", "&= ~", "= ~", ">>=", "<<=", "RST" };

	/**
	 * For string fields getLabel compares the operation code with these values, so operations 0 to
	 * 2 are shown as assign, append and prepend.
	 */
	public static final int SRC_ASSIGN = 0;
	public static final int SRC_ADD = 1;
	public static final int SRC_ADD_REVERSED = 2;
	public static final int SRC_RESET = 3;

	public static String[] SRC_LABELS = { "D = S", "D = D + S", "D = S + D",
			"Reset" };

	private int fieldId = 0x1000;
	private int sourceType = SRC_ASSIGN;
	private int operation = FIELD_ASSIGN;
	/**
	 * The operand is a Number (a Long when read with sourceType 1) for numeric or field-id
	 * sources, and a String when the target field has data type 6.
	 */
	private Object operand = new Long(0);

	public DataFieldAction() {
		super("Data Field", TYPE_DATA_FIELD_ACTION);
		// This has to run after super(...), because GpioAction.setType falls into its default
		// branch for TYPE_DATA_FIELD_ACTION and sets configurable to false.
		configurable = true;
	}

	public DataField getField() {
		// Looks the field up in the parent table on each call, so the result follows later table
		// edits; getLabel treats a null result as not found.
		return DataField.find(parentTable, fieldId);
	}

	public int getFieldId() {
		return fieldId;
	}

	public void setFieldId(int id) {
		this.fieldId = id;
	}

	public void setSourceType(int typ) {
		this.sourceType = typ;
	}

	public int getSourceType() {
		return this.sourceType;
	}

	public void setOperation(int op) {
		this.operation = op;

	}

	public int getOperation() {
		return this.operation;
	}

	public void setOperand(Object op) {
		this.operand = op;
	}

	public Object getOperand() {
		return this.operand;
	}

	/**
	 * Checks if an Entity, specified by kind and id is used by the Action or
	 * not.
	 * 
	 * @param type
	 *            is the kind of the entity
	 * @param id
	 *            is the entity's primary key
	 * @param node
	 *            is the caller's root node to add the children to, if needed.
	 * @return true if a child was added.
	 */
	public boolean usesGpioEntity(int type, int id, DefaultMutableTreeNode node) {
		// Saving the child count lets the return value report whether this call added a usage
		// node.
		int count = node.getChildCount();
		switch (type) {
		case 0:
			// source type 1: the operand is the id of another field
			if ((id == fieldId)
					|| ((sourceType == 1) && (id == ((Long) operand)
							.intValue()))) {
				node.add(createUsageNode());
			}
			break;
		}

		return node.getChildCount() > count;
	}

	public String getLabel() {
		String s = "";
		String fname = "";
		String fval = "";
		DataField f = DataField.find(parentTable, fieldId);
		if (f == null) {
			fname = "\u0100" + "(Not Found)" + '\u0100';
		} else {
			fname = '\u0100' + f.getDescription() + '\u0100';
		}
		s = "Field " + fname + " ";
		if (sourceType == 1) {
			DataField sf = DataField.find(parentTable, ((Number) operand).intValue());
			if (sf == null) {
				fval = "\u0100" + "(Not Found)" + '\u0100';
			} else {
				fval = '\u0100' + sf.getDescription() + '\u0100';
			}
		} else {
			fval = '\u0104' + operand.toString() + '\u0104';
		}

		// A reset ignores the operand, so only the field name is shown.
		if (operation == FIELD_RESET) {
			s += "reset.";
		} else {
			// data type 6: string field
			if (f != null && f.getDataType() == 6) {
				switch (operation) {
				case SRC_ASSIGN:
					s += " = " + fval;
					break;
				case SRC_ADD:
					s += " += " + fval;
					break;
				case SRC_ADD_REVERSED:
					s += " = " + fval + " + " + fname;
					break;
				}
			} else {
				s += OP_SYMBOLS[operation] + " " + fval;
			}
		}

		return s;
	}

	/**
	 * Builds and returns a new instance; this object only supplies parentTable.
	 */
	public Entity read(DataInputStream dis) throws IOException {
		DataFieldAction a = new DataFieldAction();
		// The parent table must be set before getField is called below, because getField searches
		// that table.
		a.setParentTable(parentTable);
		a.fieldId = dis.readShort();
		a.sourceType = dis.readShort();
		short len = dis.readShort();
		if (a.sourceType == 1) {
			a.operand = new Long(dis.readShort());
		} else {
			// The operand encoding depends on the target field's data type, so the field must
			// already be in the parent table.
			DataField f = a.getField();
			int fieldType = f.getDataType();
			if (fieldType == 6) {
				byte[] buffer = new byte[len];
				dis.read(buffer);
				a.operand = new String(buffer);
			} else {
				a.operand = DataField.readValue(dis, fieldType);
			}
		}

		a.operation = dis.readShort();
		return a;
	}

	public void write(DataOutputStream dos) throws IOException {
		// For TYPE_DATA_FIELD_ACTION the superclass writes only the name and type, and this method
		// supplies the length and the body.
		super.write(dos);
		// The body is first written to a buffer so its byte length is known before the length
		// prefix is written.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos2 = new DataOutputStream(baos);
		dos2.writeShort(fieldId);
		dos2.writeShort(sourceType);
		if (sourceType == 1) {
			// A field-id operand always takes two bytes: one short.
			dos2.writeShort(2);
			dos2.writeShort(((Number) operand).intValue());
		} else {
			DataField f = getField();
			int fieldType = f.getDataType();
			if (fieldType == 6) {
				byte[] b = ((String) operand).getBytes();
				dos2.writeShort(b.length);
				dos2.write(b);
			} else {
				DataField.writeValue(dos2, fieldType, (Number) operand);
			}
		}
		dos2.writeShort(operation);
		byte[] b = baos.toByteArray();
		dos.writeShort(b.length);
		dos.write(b);

	}
}

/*
 * Sets or modifies a destination data field with an operator and a source, which is a fixed value
 * or another data field. The dataType field picks the source kind: storeObject then holds either a
 * Long or String constant or a Long field id. getInfo turns the settings into display text, and
 * usesGpioEntity and validateEntity follow the same destination and source references. write emits
 * a length-prefixed record after the base class's data, and read parses those payload fields in
 * the same order into a new instance.
 */
package com.dalvivik.pma.gpio;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class DataFieldAction extends AgmAction {

	// operator list for non-string fields
	public static final int OPERATOR_COPY = 0;

	/**
	 * Operator codes run from 0 to 13 and serve as indexes into NUMBER_OPERATORS and OPERATORS, so
	 * a new operator needs an entry at the same position in both arrays.
	 */
	public static final int OPERATOR_ADD = 1;

	public static final int OPERATOR_SUBSTRACT = 2;

	public static final int OPERATOR_MULTIPLY = 3;

	public static final int OPERATOR_DIVIDE = 4;

	public static final int OPERATOR_MODULO = 5;

	public static final int OPERATOR_OR = 6;

	public static final int OPERATOR_AND = 7;

	public static final int OPERATOR_XOR = 8;

	public static final int OPERATOR_BIT_CLEAR = 9;

	public static final int OPERATOR_INVERT = 10;

	public static final int OPERATOR_SHIFT_R = 11;

	public static final int OPERATOR_SHIFT_L = 12;

	public static final int OPERATOR_RESET = 13;

	// descriptive operator list
	public static String[] NUMBER_OPERATORS = { "D = S", "D = D + S", "D = D - S", "D = D * S", "D = D / S",
			"D = D % S", "D = D | S", "D = D & S", "D = D ^ S", "D = D & ~S ", "D = ~S", "D = D >> S", "D = D << S",
			"Reset" };

	// operator mnemonics for non-string fields
	private static String[] OPERATORS = { "=", "+=", "-=", "*=", "/", "%= ", "|=", "&=", "^=", "&= ~", "= ~", ">>=",
			"<<=", "RST" };

	// string operator list
	public static final int OPERATOR_STR_COPY = 0;

	/**
	 * String operator codes reuse the values 0 to 3 of the numeric codes and index
	 * STRING_OPERATORS; getInfo reads them as string operators only when the destination field has
	 * type TYPE_STR.
	 */
	public static final int OPERATOR_STR_APPEND = 1;

	public static final int OPERATOR_STR_PREPEND = 2;

	public static final int OPERATOR_STR_RESET = 3;

	// descriptive string operator list
	public static String[] STRING_OPERATORS = { "D = S", "D = D + S", "D = S + D", "Reset" };

	/**
	 * Defaults to the first read/write id, so a new action targets that field until
	 * setDestinationId is called.
	 */
	private int destinationId = DataFieldConstants.FIRST_READ_WRITE_ID;

	private int dataType = DataFieldConstants.COMPARE_TYPE_FIXED;

	private int operator = 0;

	/**
	 * Its class must match dataType and the destination's type, because write casts it to Long or
	 * String and getInfo casts it to Number whenever the destination is not a string field.
	 */
	private Object storeObject = new Long(0);

	/**
	 * constructor
	 * 
	 */
	public DataFieldAction() {
		super("Data Field", 1281);
		this.hasParameters = true;
	}

	/**
	 * get data field to set/modify
	 * 
	 * @return data field
	 */
	public DataField getDestination() {
		return DataFieldFactory.getDataField(this.destinationId);
	}

	/**
	 * get id of data field to set/modify
	 * 
	 * @return id
	 */
	public int getDestinationId() {
		return this.destinationId;
	}

	/**
	 * set id of data field to set/modify
	 * 
	 * @param id
	 */
	public void setDestinationId(int id) {
		this.destinationId = id;
	}

	/**
	 * set type of store object
	 * 
	 * @param type
	 */
	public void setDataType(int type) {
		this.dataType = type;
	}

	/**
	 * get type of store object
	 * 
	 * @return type
	 */
	public int getDataType() {
		return this.dataType;
	}

	/**
	 * set operator
	 * 
	 * @param operator
	 */
	public void setOperator(int operator) {
		this.operator = operator;
	}

	/**
	 * get operator
	 * 
	 * @return operator
	 */
	public int getOperator() {
		return this.operator;
	}

	/**
	 * set store object (fixed value or data field id)
	 * 
	 * @param storeObject
	 */
	public void setStoreObject(Object storeObject) {
		this.storeObject = storeObject;
	}

	/**
	 * get store object (fixed value or data field id)
	 * 
	 * @return store object
	 */

	public Object getStoreObject() {
		return this.storeObject;
	}

	/**
	 * Check if field should be evaluated
	 * 
	 * @return boolean
	 */
	public boolean isEvaluate() {
		// Only a fixed source can be an evaluate. For example, Long 0 with OPERATOR_ADD or
		// OPERATOR_SUBSTRACT gives true, and an empty String with append or prepend gives true; a
		// data field source always gives false.
		if (this.dataType == DataFieldConstants.COMPARE_TYPE_FIXED) {
			if (this.storeObject instanceof Number) {
				return (((Number) this.storeObject).intValue() == 0)
						&& (this.operator == DataFieldAction.OPERATOR_ADD || this.operator == DataFieldAction.OPERATOR_SUBSTRACT);
			}

			return this.storeObject.toString().length() == 0
					&& (this.operator == DataFieldAction.OPERATOR_STR_APPEND
							|| this.operator == DataFieldAction.OPERATOR_STR_PREPEND);
		}

		return false;
	}

	@Override
	public boolean usesGpioEntity(int entityType, int id, DefaultMutableTreeNode parentNode) {
		int childCount = parentNode.getChildCount();

		// At most one info node is added per call, because the destination and source id checks
		// are joined with ||; the return value reports whether that node was added.
		if (entityType == 0) {
			if (id == this.destinationId
					|| (this.dataType == DataFieldConstants.COMPARE_TYPE_DATAFIELD && id == ((Long) this.storeObject)
							.intValue())) {
				parentNode.add(createInfoNode());
			}
		}

		return parentNode.getChildCount() > childCount;
	}
	

	@Override
	public int validateEntity() {
		// A result of 0 from the destination counts as success and lets the referenced source
		// field be validated too; otherwise the destination's result is returned unchanged.
		int result = getDestination().validateEntity();
		
		if (result == 0 && this.dataType == DataFieldConstants.COMPARE_TYPE_DATAFIELD) {
			result = DataFieldFactory.getDataField(((Number)this.storeObject).intValue()).validateEntity();
		}
		
		return result;
	}

	/**
	 * get descriptive string
	 */
	@Override
	public String getInfo() {
		String destination = "";
		String source = "";

		DataField destField = DataFieldFactory.getDataField(this.destinationId);

		if (destField == null) {
			destination = "\u0100(Not Found)\u0100";

		} else {
			destination = '\u0100' + destField.getName() + '\u0100';
		}

		String info = "Field " + destination + " ";

		// depending on the data type of source object retrieve correct description string
		if (this.dataType == DataFieldConstants.COMPARE_TYPE_DATAFIELD) {
			// data field: get name of referenced data field
			DataField sf = DataFieldFactory.getDataField(((Number) this.storeObject).intValue());
			if (sf == null) {
				source = "\u0100(Not Found)\u0100";
			} else {
				source = '\u0100' + sf.getName() + '\u0100';
			}

		} else {
			// fixed value: convert object into string
			source = source + '\u0104' + this.storeObject.toString() + '\u0104';
		}

		if (this.operator == DataFieldAction.OPERATOR_RESET) {
			// reset: set description string for reset
			info = info + "reset.";

		} else if (destField == null) {
			// destination not found: show operator and source only
			info = info + DataFieldAction.OPERATORS[this.operator] + " " + source;

		} else if (destField.getType() == DataFieldConstants.TYPE_STR) {

			// destination string: set description string based on operator
			int srcLen = this.storeObject.toString().length();

			// With an empty fixed string, append and prepend leave the destination unchanged, so
			// they are shown as "evaluate." instead of an operator expression.
			switch (this.operator) {

			case DataFieldAction.OPERATOR_STR_COPY:
				info = info + " = " + source;
				break;

			case DataFieldAction.OPERATOR_STR_APPEND:

				if (srcLen == 0) {
					info = info + "evaluate.";

				} else {
					info = info + " += " + source;
				}
				break;

			case DataFieldAction.OPERATOR_STR_PREPEND:

				if (srcLen == 0) {
					info = info + "evaluate.";

				} else {
					info = info + " = " + source + " + " + destination;
				}
				break;
			}

		} else {
			// destination integer field
			int val = ((Number) this.storeObject).intValue();

			if (val == 0 && this.operator == DataFieldAction.OPERATOR_ADD) {
				// special case: adding zero only evaluates the field
				info = info + "evaluate.";

			} else {
				// general case: get description string from operator string array
				info = info + DataFieldAction.OPERATORS[this.operator] + " ";

				// Two destination ids get special value text: the Paa state goes through
				// PaaControlField.getInfo, and the debug field is shown as its set flag names. All
				// others use the source text built above, which for a data field source is that
				// field's name.
				switch (destField.getId()) {

				case DataFieldConstants.ID_PAA_STATE:
					info = info + '\u0104' + PaaControlField.getInfo(val) + '\u0104';
					break;

				case DataFieldConstants.ID_GPIO_DEBUG:
					info = info + getGpioDebugInfo(val);
					break;

				default:
					info = info + source;
				}
			}
		}

		return info;
	}

	public static final String[] debugInfo = { "Async Messages", "Table Switch", "Events", "Actions", "Data Fields" };

	private String getGpioDebugInfo(int val) {
		String stateInfo = "";
		boolean flagsSet = false;

		if (val == 0) {
			stateInfo = stateInfo + "\u0104off\u0104";

		} else {
			for (int i = 0; i < debugInfo.length; i++) {
				int mask = 1 << i;

				if ((val & mask) > 0) {
					if (flagsSet) {
						stateInfo = stateInfo + " + ";

					} else {
						flagsSet = true;
					}

					stateInfo = stateInfo + '\u0104' + debugInfo[i] + '\u0104';
				}
			}
		}

		return stateInfo;
	}

	@Override
	public GpioEntity read(DataInputStream dis) throws IOException {
		// The new instance, not this one, receives the parsed values. The base class's data is not
		// read here, although write emits it first.
		DataFieldAction action = new DataFieldAction();
		DataField field;

		action.destinationId = dis.readShort();
		action.dataType = dis.readShort();
		int dataSize = dis.readShort();

		field = DataFieldFactory.getDataField(action.destinationId);

		if (field != null) {
			// The action's level is raised to the highest level of any referenced field.
			// Referencing an ExtendedInputField switches on extended IO in the configuration block
			// taken from GpioProperties.
			action.setLevel(Math.max(action.getLevel(), field.getLevel()));

			if (field instanceof ExtendedInputField) {
				((ConfigurationBlock) GpioProperties.getBlock(7))
						.setExtendedIO(true);
			}
		}

		if (action.dataType == DataFieldConstants.COMPARE_TYPE_DATAFIELD) {
			// data field
			int fieldId = dis.readShort();
			action.storeObject = new Long(fieldId);

			// set fields own level if referenced data field is 'higher'
			field = DataFieldFactory.getDataField(fieldId);

			if (field != null) {
				action.setLevel(Math.max(action.getLevel(), field.getLevel()));

				if (field instanceof ExtendedInputField) {
					((ConfigurationBlock) GpioProperties.getBlock(7))
							.setExtendedIO(true);
				}
			}

		} else {
			// The fixed value is decoded by the destination's class. Boolean fields use U08 and
			// Paa control fields use U32, mirroring write, while the string length comes from the
			// dataSize read above.
			DataField destination = action.getDestination();
			int type = destination.getType();

			if (type == DataFieldConstants.TYPE_STR) {
				byte[] buf = new byte[dataSize];
				dis.readFully(buf);
				action.storeObject = new String(buf);

			} else {

				if (destination instanceof BooleanField) {
					action.storeObject = IntegerField.readNumberData(dis, DataFieldConstants.TYPE_U08);

				} else if (destination instanceof PaaControlField) {
					action.storeObject = IntegerField.readNumberData(dis, DataFieldConstants.TYPE_U32);

				} else if (destination instanceof IntegerField) {
					action.storeObject = IntegerField.readNumberData(dis, type);
				}
			}
		}

		// The operator comes last in the payload, after the variable-length value, so it can only
		// be read once the value has been consumed.
		action.operator = dis.readShort();

		return action;
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		// The payload is built in a separate buffer so that its byte length can be written as a
		// short before it.
		super.write(dos);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(bos);

		os.writeShort(this.destinationId);
		os.writeShort(this.dataType);

		if (this.dataType == DataFieldConstants.COMPARE_TYPE_DATAFIELD) {
			// data field
			os.writeShort(Short.SIZE / Byte.SIZE);
			os.writeShort(((Number) this.storeObject).intValue());

		} else {
			DataField destination = getDestination();
			int type = destination.getType();

			if (type == DataFieldConstants.TYPE_STR) {
				byte[] buf = ((String) this.storeObject).getBytes();
				os.writeShort(buf.length);
				os.write(buf);

			} else {

				if (destination instanceof BooleanField) {
					IntegerField.writeNumberData(os, DataFieldConstants.TYPE_U08, (Long) this.storeObject);

				} else if (destination instanceof PaaControlField) {
					IntegerField.writeNumberData(os, DataFieldConstants.TYPE_U32, (Long) this.storeObject);

				} else if (destination instanceof IntegerField) {
					IntegerField.writeNumberData(os, type, (Long) this.storeObject);
				}
			}
		}

		os.writeShort(this.operator);
		// The outer record is a short payload length followed by the payload bytes.
		byte[] tmpBuf = bos.toByteArray();

		dos.writeShort(tmpBuf.length);
		dos.write(tmpBuf);
	}
}

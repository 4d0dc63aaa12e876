/*
 * An event on a source data field that fires when the field changes, or when it is evaluated if
 * FLAG_ON_EVALUATE is set. It can also compare the new value with a fixed value or another field,
 * using a DataFieldChangedCondition. readParameters parses a parameter payload, and write emits it
 * length-prefixed followed by an int. Referenced fields raise the event's level, and flags switch
 * it between 3 and 6.
 */
package com.dalvivik.pma.gpio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class DataFieldChangedEvent extends AgmEvent {

	public static String NAME = "Data Field Changed";

	public static final int FLAG_NONE = 0;

	public static final int FLAG_ON_EVALUATE = 0x80;

	/**
	 * Shared instances, one per condition id at the matching index; readParameters selects one by
	 * the id byte it reads.
	 */
	public static DataFieldChangedCondition[] conditionList = { new DataFieldChangedCondition(
			DataFieldChangedCondition.CONDITION_NONE), new DataFieldChangedCondition(DataFieldChangedCondition.CONDITION_EQ),
			new DataFieldChangedCondition(DataFieldChangedCondition.CONDITION_NEQ), new DataFieldChangedCondition(
					DataFieldChangedCondition.CONDITION_LT), new DataFieldChangedCondition(
					DataFieldChangedCondition.CONDITION_LTE), new DataFieldChangedCondition(
					DataFieldChangedCondition.CONDITION_GT), new DataFieldChangedCondition(
					DataFieldChangedCondition.CONDITION_GTE)
	};

	/**
	 * New events compare with "==" by default.
	 */
	private DataFieldChangedCondition condition = DataFieldChangedEvent.conditionList[DataFieldChangedCondition.CONDITION_EQ];

	/**
	 * -1 means no source has been chosen yet; getSource then depends on what DataFieldFactory
	 * returns for -1, and getInfo shows "Error Not Found" when that is null.
	 */
	private int sourceID = -1;

	private int compareType = DataFieldConstants.COMPARE_TYPE_FIXED;

	private int flags = DataFieldChangedEvent.FLAG_NONE;

	private Object compareObject = new Long(0);

	public DataFieldChangedEvent() {
		super(DataFieldChangedEvent.NAME, 131072);
		this.groupID = -2147352576;
		this.hasParameters = true;
	}

	public void setSourceId(int id) {
		this.sourceID = id;
	}

	public int getSourceId() {
		return this.sourceID;
	}

	public DataField getSource() {
		return DataFieldFactory.getDataField(this.sourceID);
	}

	public void setCompareType(int compareType) {
		// Out-of-range compare types fall back to COMPARE_TYPE_FIRST; for example, 5 becomes 0,
		// the fixed type.
		this.compareType = compareType < DataFieldConstants.COMPARE_TYPE_FIRST
				|| compareType > DataFieldConstants.COMPARE_TYPE_LAST ? DataFieldConstants.COMPARE_TYPE_FIRST : compareType;
	}

	public int getCompareType() {
		return this.compareType;
	}

	public void setCondition(DataFieldChangedCondition condition) {
		this.condition = condition;
	}

	public DataFieldChangedCondition getCondition() {
		return this.condition;
	}

	public void setFlag(int flag) {
		this.flags |= flag;
		// The level is 3 while no flag bit remains set and 6 otherwise, so setting or clearing
		// FLAG_ON_EVALUATE changes the level.
		setLevel(this.flags == DataFieldChangedEvent.FLAG_NONE ? 3 : 6);
	}

	public void clearFlag(int flag) {
		this.flags &= ~flag;
		setLevel(this.flags == DataFieldChangedEvent.FLAG_NONE ? 3 : 6);
	}

	public boolean testFlag(int flag) {
		// True only if every bit of flag is set, so testing FLAG_NONE always returns true.
		return (this.flags & flag) == flag;
	}

	public void setCompareObject(Object compareObject) {
		this.compareObject = compareObject;
	}

	public Object getCompareObject() {
		return this.compareObject;
	}

	@Override
	public String getName() {
		return DataFieldChangedEvent.NAME;
	}

	@Override
	public boolean equals(Object other) {
		boolean equals = false;
		if (other instanceof DataFieldChangedEvent) {
			DataFieldChangedEvent dfce = (DataFieldChangedEvent) other;
			// Flags are not part of equality, so two events that differ only in FLAG_ON_EVALUATE
			// compare equal. Conditions are compared by id rather than by instance.
			equals = (this.sourceID == dfce.sourceID) && (this.compareType == dfce.compareType)
					&& (this.condition.getConditionID() == dfce.condition.getConditionID())
					&& (this.compareObject.equals(dfce.compareObject));
		}

		return equals;
	}

	@Override
	public boolean usesGpioEntity(int entityType, int id, DefaultMutableTreeNode parentNode) {

		if (entityType != 0) {
			return false;
		}

		int childCount = parentNode.getChildCount();

		DataField source = getSource();
		if (source != null && source.getId() == id) {
			parentNode.add(createInfoNode());
		}

		// This check is separate from the source check, so a field that is both source and compare
		// field adds two nodes.
		if (this.compareType == DataFieldConstants.COMPARE_TYPE_DATAFIELD && ((Number) this.compareObject).intValue() == id) {
			parentNode.add(createInfoNode());
		}

		return parentNode.getChildCount() > childCount;
	}

	@Override
	public String getInfo() {
		String info = testFlag(DataFieldChangedEvent.FLAG_ON_EVALUATE) ? "Evaluate field " : "Field ";

		DataField source = getSource();

		if (source == null) {
			return info + '\u0100' + "Error Not Found" + '\u0100';
		}

		info = info + '\u0100' + source.getName() + '\u0100';
		info += (testFlag(DataFieldChangedEvent.FLAG_ON_EVALUATE) ? "" : " changed");

		if (condition.getConditionID() == DataFieldChangedCondition.CONDITION_NONE) {
			info += ".";

		} else {
			info += " and value " + condition.toString() + " ";

			if (compareType == DataFieldConstants.COMPARE_TYPE_DATAFIELD) {
				DataField cf = DataFieldFactory.getDataField(((Number) compareObject).intValue());

				if (cf == null) {
					info += "\u0100Not Found\u0100";

				} else {
					info += '\u0100' + cf.name + '\u0100';
				}

			} else {
				info += '\u0104';

				if (source.getId() == DataFieldConstants.ID_PAA_STATE) {
					info += PaaControlField.getInfo(((Number) compareObject).intValue());

				} else if (source instanceof BooleanField) {
					info += ((BooleanField) source).getInfo(((Number) compareObject).intValue() != 0);

				} else {
					info += compareObject.toString();
				}

				info += '\u0104';
			}
		}

		return info;
	}

	@Override
	public void readParameters(byte[] data) throws IOException {

		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);

		this.sourceID = dis.readShort();
		this.compareType = dis.readShort();
		// dataSize is used only for string values and to choose the Paa value width; the field id
		// path ignores it.
		int dataSize = dis.readShort();

		// set event's own level if source data field is 'higher'

		DataField field = DataFieldFactory.getDataField(this.sourceID);

		if (field != null) {
			setLevel(Math.max(getLevel(), field.getLevel()));

			if (field instanceof ExtendedInputField) {
				((ConfigurationBlock) GpioProperties.getBlock(7))
						.setExtendedIO(true);
			}
		}

		if (this.compareType == DataFieldConstants.COMPARE_TYPE_DATAFIELD) {
			// data field ID
			int fieldId = dis.readShort();
			this.compareObject = new Long(fieldId);

			// set event's own level if referenced data field is 'higher'
			field = DataFieldFactory.getDataField(fieldId);

			if (field != null) {
				setLevel(Math.max(getLevel(), field.getLevel()));

				if (field instanceof ExtendedInputField) {
					((ConfigurationBlock) GpioProperties.getBlock(7))
							.setExtendedIO(true);
				}
			}

		} else {
			// compare type is fixed
			DataField source = getSource();

			if (source instanceof StringDataField) {
				// read compare object
				byte[] buf = new byte[dataSize];
				dis.readFully(buf);
				this.compareObject = new String(buf);

			} else if (source instanceof PaaControlField) {
				// A 1-byte value is read as U08 and any other size as U32, while write always
				// emits U32 for these fields.
				this.compareObject = IntegerField.readNumberData(dis, dataSize == 1 ? DataFieldConstants.TYPE_U08
						: DataFieldConstants.TYPE_U32);

			} else if (source instanceof BooleanField) {
				this.compareObject = IntegerField.readNumberData(dis, DataFieldConstants.TYPE_U08);

			} else if (source instanceof IntegerField) {
				this.compareObject = IntegerField.readNumberData(dis, source.getType());
			}
		}

		// flags
		this.flags = dis.read();

		// The flags byte and then the condition id byte end the payload; the id is used directly
		// as an index into conditionList.
		this.condition = conditionList[dis.read()];
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dosTemp = new DataOutputStream(bos);

		dosTemp.writeShort(this.sourceID);
		dosTemp.writeShort(this.compareType);

		if (this.compareType == DataFieldConstants.COMPARE_TYPE_DATAFIELD) {
			// compare value provided by data field
			dosTemp.writeShort(Short.SIZE / Byte.SIZE);
			dosTemp.writeShort(((Long) this.compareObject).intValue());

		} else {
			DataField source = getSource();
			int type = source == null ? 0 : source.getType();

			// With no source field, only a zero size is written and no value follows it.
			if (source == null) {
				dosTemp.writeShort(0);

			} else if (source instanceof StringDataField) {
				// write compare object
				byte[] buf = ((String) this.compareObject).getBytes();
				dosTemp.writeShort(buf.length);
				dosTemp.write(buf);

			} else if (source instanceof PaaControlField) {
				IntegerField.writeNumberData(dosTemp, DataFieldConstants.TYPE_U32, (Long) this.compareObject);

			} else if (source instanceof BooleanField) {
				IntegerField.writeNumberData(dosTemp, DataFieldConstants.TYPE_U08, (Long) this.compareObject);

			} else if (source instanceof IntegerField) {
				IntegerField.writeNumberData(dosTemp, type, (Long) this.compareObject);
			}
		}

		// flags
		dosTemp.write(this.flags);

		// condition
		dosTemp.write(this.condition.getConditionID());

		byte[] data = bos.toByteArray();

		dos.writeShort(data.length);
		dos.write(data);
		// The trailing int equals the number passed to the super constructor and follows the
		// length-prefixed payload.
		dos.writeInt(131072);
	}
}

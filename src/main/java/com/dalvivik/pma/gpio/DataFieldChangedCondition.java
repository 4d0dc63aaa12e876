/*
 * Pairs a comparison id from 0 to 6 with its display text from conditionNames, and toString
 * returns that text. The int constructor ignores out-of-range ids, so the field initializers' NONE
 * values remain. For example, new DataFieldChangedCondition(9) has id 0 and prints "NONE".
 */
package com.dalvivik.pma.gpio;

public class DataFieldChangedCondition {
	private static final String[] conditionNames = { "NONE", " == ", " != ", " <  ", " <= ", " >  ", " >= " };

	public static final int CONDITION_NONE = 0;

	public static final int CONDITION_EQ = 1;

	public static final int CONDITION_NEQ = 2;

	public static final int CONDITION_LT = 3;

	public static final int CONDITION_LTE = 4;

	public static final int CONDITION_GT = 5;

	public static final int CONDITION_GTE = 6;

	public static final int CONDITION_MAX = 6;

	private int conditionID = DataFieldChangedCondition.CONDITION_NONE;

	private String conditionName = DataFieldChangedCondition.conditionNames[DataFieldChangedCondition.CONDITION_NONE];

	public DataFieldChangedCondition() {
		this.conditionID = DataFieldChangedCondition.CONDITION_NONE;
		this.conditionName = DataFieldChangedCondition.conditionNames[DataFieldChangedCondition.CONDITION_NONE];
	}

	public DataFieldChangedCondition(int conditionID) {
		// The bound CONDITION_MAX must match the last index of conditionNames, or the array lookup
		// below would throw.
		if (0 <= conditionID && conditionID <= DataFieldChangedCondition.CONDITION_MAX) {
			this.conditionID = conditionID;
			this.conditionName = DataFieldChangedCondition.conditionNames[conditionID];
		}
	}

	public int getConditionID() {
		return this.conditionID;
	}

	@Override
	public String toString() {
		return this.conditionName;
	}
}

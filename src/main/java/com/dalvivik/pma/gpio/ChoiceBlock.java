package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A two-state NumericValueEntity whose states are shown with one of a fixed
 * set of label pairs.
 */

public class ChoiceBlock extends NumericValueEntity {
	public final static int TYPE_FALSE_TRUE = 0;
	public final static int TYPE_OFF_ON = 1;
	public final static int TYPE_NO_YES = 2;
	public final static int TYPE_INACTIVE_ACTIVE = 3;
	public final static int TYPE_DEACTIVATE_ACTIVATE = 4;

	/**
	 * Row index equals the TYPE_ constants; each row is { state 0 label, state 1 label }.
	 */
	private static final String[][] OPTION_LABELS = {
			{ "False", "True" },
			{ "Off", "On" },
			{ "No", "Yes" },
			{ "Inactive", "Active" },
			{ "Deactivate", "Activate" } };

	private int choice = TYPE_FALSE_TRUE;

	/** Create an empty ChoiceBlock. */
	public ChoiceBlock() {
		this("", -1, TYPE_FALSE_TRUE);
	}

	/** Create a ChoiceBlock with the specified name and id. */
	public ChoiceBlock(String name_, int id_) {
		this(name_, id_, TYPE_FALSE_TRUE);
	}

	/** Create a ChoiceBlock with the specified name, id, and choice type. */
	public ChoiceBlock(String name_, int id_, int choice_) {
		super(name_, 7, id_);
		setChoice(choice_);
		setLevel(1);
	}

	/**
	 * Create a ChoiceBlock with the specified name, id, choice type, and state.
	 */
	public ChoiceBlock(String name_, int id_, int choice_, int state_) {
		this(name_, id_, choice_);
		setLevel(state_);
	}

	/** Get the current label type. */
	public int getChoice() {
		return choice;
	}

	/** Set the type of this ChoiceBlock's UI. */
	public void setChoice(int choice_) {
		// Out-of-range types are ignored and the previous choice is kept.
		if (choice_ >= 0 && choice_ < OPTION_LABELS.length) {
			choice = choice_;
		}
	}

	/** Return the type of data associated with ChoiceBlock. */
	@Override
	public int getSize() {
		return 1;
	}

	/** Return 0 to be the minimum numeric value for ChoiceBlock. */
	@Override
	public long getMinValue() {
		return 0;
	}

	/** Return 1 to be the maximum numeric value for ChoiceBlock. */
	@Override
	public long getMaxValue() {
		return 1;
	}

	/** Get a String that describes the current state. */
	public String getLabel(boolean selected) {
		return labelsFor(choice)[selected ? 1 : 0];
	}

	/** Get a String array that provides the complete set of labels. */
	public String[] getLabels() {
		return labelsFor(choice);
	}

	/** Get the labels for the specified type */
	public static String[] labelsFor(int labelType) {
		// Index 0 also falls into the default branch, which yields the same row, so any invalid
		// type shows False/True.
		return (labelType > 0 && labelType < OPTION_LABELS.length) ? OPTION_LABELS[labelType]
				: OPTION_LABELS[0];
	}

	/** Read the type of this ChoiceBlock. */
	@Override
	public void readInitialValue(DataInputStream inFile) throws IOException {
		// The leading short is the extra-data length written by writeExtra and is discarded here.
		inFile.readShort();
		int val = inFile.read();
		// One byte packs both fields: bit 0 is the value, the higher bits the choice. For example
		// 0x07 gives choice 3 and value 1.
		choice = val >> 1;
		// The choice read here is not range-checked, unlike setChoice; labelsFor falls back to row
		// 0 for bad values.
		value = val & 1;
	}

	/** Write the type of this ChoiceBlock. */
	@Override
	public void writeInitialValue(DataOutputStream outFile) throws IOException {
		// Inverse of readExtra: value 1 with choice 4 writes (4 << 1) + 1 = 9.
		long val = (value & 1) + (choice << 1);
		outFile.writeShort(1);
		outFile.write((int) val);
	}
}

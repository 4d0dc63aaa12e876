package com.dalvivik.pma.gpio;

/**
 * Input field of the extended IO.
 */
public class ExtendedInputField extends InputField {

	/**
	 * Constructor.
	 * @param name of the entity
	 * @param field number
	 */
	public ExtendedInputField(String name, int field) {
		super(name, field);
		// Extended inputs always carry operation level 14, regardless of what the InputField
		// constructor set.
		setLevel(14);
	}
}

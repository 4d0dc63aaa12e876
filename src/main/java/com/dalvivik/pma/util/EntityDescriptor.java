package com.dalvivik.pma.util;

/**
 * An EntityDescriptor provides the basic functionality needed when the
 * application needs information about the entity that is not available
 * through the architecture interface.   The EntityDescriptor provides
 * a mechanism to get an entityName and entityType that can be consistently
 * displayed to the user.
 */
public interface EntityDescriptor extends IconSource{
	// Special characters used by the name value encoder
	// They are used in pairs, with the odd member as the begining quote
	// and the associated even member as the ending quote.
	public static final char FIRST_CODE = 0x0100;		// this avoids all English letters and the ctrl characters
	/**
	 * ALIAS_CODE is the same char as FIRST_CODE, not a separate value.
	 */
	public static final char ALIAS_CODE = FIRST_CODE;
	public static final char SECOND_CODE = FIRST_CODE + 1;
	public static final char THIRD_CODE = FIRST_CODE + 2;
	public static final char FOURTH_CODE = FIRST_CODE + 3;
	public static final char FIFTH_CODE = FIRST_CODE + 4;
	public static final char SIXTH_CODE = FIRST_CODE + 5;
	/**
	 * Five quote characters cover codes at even and odd positions; the quote pairs are the
	 * apostrophe with '[' and ']' with '-', and the last apostrophe is unpaired.
	 */
	public static final char QUOTE_CHARS[] = {'\'', '[', ']', '-', '\''};

	/**
	 * This method provides a human token that can be used to identify the
	 * entity.
	 *
	 * @return the entityName
	 */
	public String getEntityName();

	/**
	 * Set the name of this entity
	 * @param s String
	 */
	public void setEntityName(String s);

	/**
	 * This method provides a means to distinguish the different kinds
	 * of entities displayed in the user interface.
	 *
	 * @return the entityType of this descriptor
	 */
	public String getEntityType();
}

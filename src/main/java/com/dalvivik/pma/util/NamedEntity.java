package com.dalvivik.pma.util;

/**
 * The NamedEntity interface describes an entity with a name.
 */
public interface NamedEntity extends Entity {

    // Special character codes
    char CODE_BASE      = (char)0x100;
    /**
     * These codes start at 0x100, just past the single-byte character range.
     */
    char CODE_BASE_ALT  = (char)0x100;
    char CODE_NEXT      = (char)0x101;
    char CODE_THIRD     = (char)0x102;
    char CODE_FOURTH    = (char)0x103;
    char CODE_FIFTH     = (char)0x104;
    char CODE_SIXTH     = (char)0x105;

    /**
     * The quote character appears at both ends of this array.
     */
    public static final char[] DELIMITERS = new char[] {
        '\'','[',']','-','\''
    };

    /**
     * Get entity name
     */
    public String getName();

    /**
     * Set entity name
     */
    public void setName(String name);

    /**
     * Get entity class name
     */
    public String getEntityType();
}

package com.dalvivik.pma.util;

/**
 * A simple interface for entities in a listing of data.
 * 
 */
public interface ListingEntity
    extends ListItemIdentifier {

  /**
   * Codes start at 256, just past the one-byte char range; TYPE_MAIN is an alias for TYPE_PRIMARY.
   */
  char TYPE_PRIMARY = 256, TYPE_MAIN = TYPE_PRIMARY, TYPE_RANGE = 257,
      TYPE_NUMBER = 258, TYPE_LABEL = 259, TYPE_QUERY = 260, TYPE_OTHER = 261;

  public static final char[] delimiters = new char[] { '\'', '[', ']', '-',
      '\'' };

  /**
   * Identifier is used by listings to store a list of objects.
   * @return String to be used as key.
   */
  public String getIdentifier();

  public void setIdentifier(String str);

  /**
   * @return the type of entity this is
   */
  public String getEntityType();

}

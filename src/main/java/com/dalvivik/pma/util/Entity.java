package com.dalvivik.pma.util;

/**
 * Interface which includes all standard methods to be implemented for items which shall be stored
 * in a Entity based list.
 */
public interface Entity extends ListItemIdentifier {

  /** special characters embedded to refer to given parameters in commands */
  public static final char PARAM_FIRST_CHAR = 0x100;

  /** special character embedded to separate the command text from given parameters */
  public static final char PARAM_SEPARATOR            = PARAM_FIRST_CHAR;
  /** marks the beginning of the parameter group in a string, required for parsing */
  public static final char PARAM_LEFT_BRACKET         = PARAM_FIRST_CHAR + 1;
  /** marks the end of the parameter group in a string, required for parsing */
  public static final char PARAM_RIGHT_BRACKET        = PARAM_FIRST_CHAR + 2;
  /** concatenates two parameters in a parameter group for a wide parameter range */
  public static final char PARAM_MINUS_SIGN           = PARAM_FIRST_CHAR + 3;
  /** this char is used to tag the parameter value - can be one or more than one characters */
  public static final char PARAM_VALUE                = PARAM_FIRST_CHAR + 4;

  /** end of the range of special parameter characters */
  public static final char PARAM_LAST_CHAR = PARAM_FIRST_CHAR + 5;

  /**
   * Printable forms of the five marker characters, in the same order: paramChars[c -
   * PARAM_FIRST_CHAR] gives the form of marker c, for example PARAM_MINUS_SIGN is 0x103 and maps
   * to index 3, '-'.
   */
  public static final char[] paramChars = {
                                            '\'',
                                            '[',
                                            ']',
                                            '-',
                                            '\''
  };


  /**
   * returns the name of the entity. The name is also returned by toString().
   * 
   * @return the name of the entity
   */
  public String getName();


  /**
   * sets the name of the entity.
   * 
   * @param newName the new entity name
   */
  public void setName(String newName);


  /**
   * returns the type of the entity.
   * 
   * @return the type of the entity
   */
  public String getEntityType();

}

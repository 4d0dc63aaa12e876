package com.dalvivik.pma.paa;

import com.dalvivik.pma.util.HexString;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * @class : Pattern
 *
 * @description : Pattern-PAA-Object. It is extended of the abstract class PaaEntity
 *
 */
public class Pattern
    extends PaaEntity {

  /************************** MEMBERS  *******************************/

  //Pattern encoded as character-string
  private String pattern = ""; //$NON-NLS-1$

  //static container to collect entities
  public static Vector container = new Vector();

  /************************** CONSTRUCTORS  *******************************/

  /**
   * Default Constructor;
   */
  public Pattern() {
  }

  /**
   * Special Constructor
   *
   * @param id int
   * @param pattern String
   * @param name String
   */
  public Pattern(int id, String pattern, String name) {
    this.id = id;
    this.name = name;
    this.pattern = pattern;
  }

  /**************************** METHODS **************************************/

  /**
   * @method : setId
   * @description :
   *    Set the unique ID of the entity
   * @param id int
   */
  public void setId(int id) {
    this.id = id;
  }

  /**
   * @method : setName
   * @description :
   *     Set the new name of the entity
   * @param n String
   */
  public void setName(String n) {
    this.name = n;
  }

  /**
   * @method : getInfoId
   * @description :
   *    Get the information ID of the entity
   *
   * @return int the information ID of the entity
   */
  @Override
  public int getInfoId() {
    // Entity type id stored in files; it must stay unique among entities.
    return 7;
  }

  /**
   * @method : getEntityName
   * @description :
   *    Get the name of the entity
   * @return String the name of the entity
   */
  @Override
  public String getEntityName() {
    return "PAA_PATTERN"; //$NON-NLS-1$
  }

  /**
   * @method : getAbreviation
   * @description :
   *    Get the abreviation of the entity
   * @return int String abreviation of the entity
   */
  @Override
  public String getAbreviation() {
    return "PAT"; //$NON-NLS-1$
  }

  /**
   * @method : getContainer
   * @description :
   *    Get a Vector containining all Entities of this entity
   * @return Vector a Vector containining all Entities of this entity
   */
  @Override
  public Vector getContainer() {
    return container;
  }

  /**
   * Write the Entity to an open DataOutputStream
   *
   * @param dos DataOutputStream where to write oout the data
   * @return int
   * @throws IOException
   */
  @Override
  public int write(DataOutputStream dos) throws IOException {

    // Name and pattern are written as 16-bit chars with 16-bit lengths, which read() expects in
    // the same order.
    dos.writeShort(id);
    dos.writeShort(name.length());
    dos.writeChars(name);

    dos.writeShort(pattern.length());
    dos.writeChars(pattern);

    // The value returned here differs from PaaVariable's 5.
    return 2;
  }

  /**
   * Read the Entity from an open DataInputStream
   *
   * @param dis DataInputStream from where to read the data
   * @throws IOException
   */
  @Override
  public void read(DataInputStream dis) throws IOException {

    //Read ID
    id = dis.readShort();

    //Read Name
    char[] nameData = new char[dis.readShort()];

    for (int i = 0; i < nameData.length; i++) {
      nameData[i] = dis.readChar();
    }

    name = new String(nameData);

    //Read Pattern
    char[] patternData = new char[dis.readShort()];

    for (int i = 0; i < patternData.length; i++) {
      patternData[i] = dis.readChar();
    }

    pattern = new String(patternData);
  }

  /**
   * Get the assigned pattern
   * @return the assigned pattern
   */
  public String getPattern() {
    return pattern;
  }

  @Override
  public boolean equals(Object other) {

    if (other instanceof Pattern) {
      // Equality uses the name only, so two patterns with the same name but different content
      // count as equal.
      return name.equals( ( (Pattern) other).name);
    }

    return false;
  }

  /**
   * Get the name and the pattern
   * @return name and pattern as String
   */
  @Override
  public String toString() {
    return name + " - " + pattern; //$NON-NLS-1$
  }

  public String patternToString(Vector usedObjects) {

    String result = "\n<PATTERN " + name + " >"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    // Two hex digits, so id must be 0 to 255 or binToHex is indexed out of range.
    result += "\n  ID: *P" + (char) HexString.binToHex[id / 16] +
        (char) HexString.binToHex[id % 16] + "\n";

    String attr = "      ";
    String line1 = "PAT.: ";
    String line2 = "      ";

    int lineLenght = 0;

    char[] buf = pattern.toCharArray();

    for (int i = 0; i < buf.length; i++) {

      // Each char packs attributes in the high byte and the character in the low byte; 0x413E
      // gives attribute 0x41 and character '>'.
      int attribute = (buf[i] & 0xff00) >> 8;
      char val = (char) (buf[i] & 0xff);

      /* if the lowest bit of the attribute is set and the matching bits
         (bits 7 and 6) are 01, the character refers to a PAA entity */
      if ( ( (attribute & 0x01) != 0) &&
          ( ( (attribute >> 6) & 0x03) == 1)) {

        PaaEntity paaEntity = PaaBase.getPaaEntity(val, 1);
        // usedObjects collects each referenced entity once, for the caller to list after this
        // pattern.
        if (!usedObjects.contains(paaEntity)) {
          usedObjects.add(paaEntity);
        }

        attr += "?";
      }
      else {

        // The top two attribute bits are the compare mode and index CstCharacter.mnemonics, so it
        // must have 4 entries.
        int compareMode = (attribute >> 6) & 0x03;

        attr += (CstCharacter.mnemonics[compareMode].equals("ica") ? 'i' :
                 (CstCharacter.mnemonics[compareMode].equals("dce") ?
                  'e' : (CstCharacter.mnemonics[compareMode].equals("dc") ? 'd' : 'm')));

      }

      // Printable characters appear as themselves with '-' below; others appear as two hex digits
      // across both lines, such as 0x1B shown as 1 over B.
      if ( (val >= ' ') &&
          (val <= 0x7F)) {
        line1 += (char) (buf[i] & 0xff);
        line2 += "-";
      }
      else {
        line1 += "" + (char) HexString.binToHex[val / 16];
        line2 += "" + (char) HexString.binToHex[val % 16];
      }

      // The output wraps every 72 characters, with "~" marking that the line continues.
      if (++lineLenght == 72) {

        result += attr + " ~\n" + line1 + " ~\n" + line2 + " ~\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // Continuation lines begin with 5 spaces where the first line has a 6-character prefix, so
        // the columns move by one.
        line1 = line2 = attr = "     ";
        lineLenght = 0;
      }
    }

    if (lineLenght > 0) {

      result += (attr + "\n" + line1 + "\n" + line2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    result += "\n</PATTERN>\n"; //$NON-NLS-1$

    return result;
  }

  /**************************************************************************/
}

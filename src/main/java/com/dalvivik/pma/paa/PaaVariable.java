package com.dalvivik.pma.paa;

import com.dalvivik.pma.util.HexString;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A named variable entity; all instances share one static container, and two variables are equal
 * when their names are equal.
 */
public class PaaVariable extends PaaEntity {

  public static Vector container = new Vector();

  public void setName(String name) {
    this.name = name;
  }

  public void setId(int id) {
    this.id = id;
  }

  public PaaVariable() {
  }

  /**
   * Create a variable with the given name
   *
   * @param name String
   */
  public PaaVariable(String name) {
    this.name = name;
  }

  /**
   * Get the information ID of the entity
   *
   * @return the information ID of the entity
   */
  @Override
  public int getInfoId() {
    // Entity type id written to files; changing it breaks reading files already written.
    return 12;
  }

  /**
   * Get the name of the entity
   *
   * @return the name of the entity
   */
  @Override
  public String getEntityName() {
    return "PAA_VARIABLE"; //$NON-NLS-1$
  }

  /**
   * Get the abreviation of the entity
   *
   * @return the abreviation of the entity
   */
  @Override
  public String getAbreviation() {
    return "VAR"; //$NON-NLS-1$
  }

  /**
   * Get a elements of the entity
   *
   * @return a elements of the entity
   */
  @Override
  public Vector getContainer() {
    return container;
  }

  @Override
  public boolean equals(Object other) {

    if (other instanceof PaaVariable) {
      // A null name throws NullPointerException here; hashCode is not overridden to match equals.
      return name.equals( ( (PaaVariable) other).name);
    }

    return false;
  }

  /**
   * Get the name of the variable
   *
   * @return the name of the variable
   */
  @Override
  public String toString() {

    return name;
  }

  public String patternToString(Vector usedObjects) {

    String result = "\n<PAA_VARIABLE " + name + " >"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    // Two hex digits, so id must be 0 to 255; a larger id indexes past the end of binToHex.
    result += "\n  ID: %P" + (char) HexString.binToHex[id / 16] +
        (char) HexString.binToHex[id % 16] + "\n";

    result += "\n</PAA_VARIABLE>\n";

    return result;
  }

  //read and write methodes:

  @Override
  public int write(DataOutputStream dos) throws IOException {

    dos.writeShort(id);

    String s = name.trim();

    int nameLen = s.length();

    if (nameLen > 0) {

      // An odd length is padded to even: "ABC" writes length 4 and the bytes "ABC ".
      dos.writeShort(nameLen + (nameLen % 2)); // force alignment

      // Check bytes must produced, regarding the alignment:
      dos.writeBytes(s + "  ".substring(0, nameLen % 2)); //$NON-NLS-1$
    }
    else {
      dos.writeShort(0);
    }

    return 5;
  }

  @Override
  public void read(DataInputStream dis) throws IOException {

    id = dis.readShort();

    // The length read includes the padding space, which trim() removes again.
    int nameLen = dis.readShort();

    if (nameLen > 0) {

      byte[] nameData = new byte[nameLen];
      dis.readFully(nameData);
      name = (new String(nameData)).trim();
    }
  }

}

/*
 * Holds the display label, size and enabled flag of one field, linked to the
 * CharacterSequenceTable that owns it.
 */
package com.dalvivik.pma.cst;

public class FieldDescriptor {
  CharacterSequenceTable owner;
  String label = "";
  int size;
  boolean enabled;


  protected FieldDescriptor(CharacterSequenceTable owner, String label,int size, boolean enabled) {
    this.owner = owner;
    this.label = label;
    this.size = size;
    this.enabled = enabled;
  }

}

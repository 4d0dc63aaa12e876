package com.dalvivik.pma.gpio;

/**
 * This represents an input/output integer field
 */

public class IOIntegerField extends IntegerField {

  public IOIntegerField(String name, int id) {
    // Type 0 is an unsigned byte, so the range is 0..255.
    super(name, 0, id); // unsigned byte
    setOption(true, 524288);
  }

  public IOIntegerField(String name, int id, int level) {
    this(name,id);
    setLevel(level);
  }

}

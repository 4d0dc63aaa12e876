package com.dalvivik.pma.gpio;

/**
 * This represents a boolean input field
 */

public class InputField extends BooleanField {

  public InputField(String name, int id) {
    // The third argument is passed to BooleanField unexplained here.
    super(name, id, 3);
    setOption(true, 524288);
  }

}

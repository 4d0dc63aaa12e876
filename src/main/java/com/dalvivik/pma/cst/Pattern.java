/*
 * Holds a pattern's code, description and display text. Equality compares only the text.
 */
package com.dalvivik.pma.cst;

public class Pattern {
  private int code = -1;
  private String description = "";
  private String text = "";

  public Pattern(int code, String desc, String text) {
    this.code = code;
    this.text = text;
    description = desc;
  }

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public String getDescription() {
    return description;
  }

  public String getText() {
    return text;
  }

  public boolean equals(Object other) {
    if (other instanceof Pattern)
      return text.equals( ( (Pattern) other).text);
    return false;
  }

  public int getLength() {
    // Equals the length of toString: the text, the three-character " - " separator and the
    // description. For example, "AB" and "xyz" give 8.
    return 3 + text.length() + description.length();
  }

  public String toString() {
    return text + " - " + description;
  }
}

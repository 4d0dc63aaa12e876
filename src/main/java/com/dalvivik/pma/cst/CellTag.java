/*
 * Pairs a ControlSequence with an int kind (NONE, ASCII or PROTOCOL); the constructor's tag always
 * replaces the PROTOCOL default.
 */
package com.dalvivik.pma.cst;

public class CellTag {
  public static final int NONE = 0;
  public static final int ASCII = 1;
  public static final int PROTOCOL = 2;

  private ControlSequence cell;
  private int kind = PROTOCOL;

  public CellTag(ControlSequence cell, int tag) {
    this.cell = cell;
    kind = tag;
  }

  public int getKind() {
    return kind;
  }

  public ControlSequence getCell() {
    return cell;
  }
}

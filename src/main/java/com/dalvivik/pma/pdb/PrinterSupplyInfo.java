/*
 * Serializable record of one printer supply's type, unit, capacity and level, plus named integer
 * codes; every field starts at -1.
 */
package com.dalvivik.pma.pdb;

import java.io.Serializable;

public class PrinterSupplyInfo implements Serializable {
  public int type = -1;
  public int unit = -1;
  public int maxCapacity = -1;
  public int level = -1;

  public static final int DOTS = 7;
  public static final int METERS = 17;
  public static final int IMPACT = 7;
  public static final int PERCENTAGE = 19;
  public static final int THERMAL = 13;
  public static final int LASER = 3;

  public PrinterSupplyInfo() {
  }


  /**
   * Compares all four fields; a null argument gives false.
   */
  public boolean equals(PrinterSupplyInfo that) {
    if (that != null &&
        this.level == that.level &&
        this.type == that.type &&
        this.unit == that.unit &&
        this.maxCapacity == that.maxCapacity) {
      return true;
    }
    return false;
  }
}

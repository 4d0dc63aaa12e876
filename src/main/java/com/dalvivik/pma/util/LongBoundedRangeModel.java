package com.dalvivik.pma.util;

/**
 * Bounded range model with long values for the spin boxes: the util
 * ExtendedRangeModel under the names the spin boxes call.
 */
public class LongBoundedRangeModel extends ExtendedRangeModel {

  public LongBoundedRangeModel() {
    super();
  }

  public long getLongValue() {
    return getRangeValue();
  }

  public void setValue(long newValue) {
    setRangeValue(newValue);
  }

  public long getLongMinimum() {
    return getRangeMinimum();
  }

  public void setLongMinimum(long newMinimum) {
    setRangeMinimum(newMinimum);
  }

  public long getLongMaximum() {
    return getRangeMaximum();
  }

  public void setLongMaximum(long newMaximum) {
    setRangeMaximum(newMaximum);
  }
}

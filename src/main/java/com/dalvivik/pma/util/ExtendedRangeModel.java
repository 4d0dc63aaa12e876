package com.dalvivik.pma.util;

import javax.swing.DefaultBoundedRangeModel;

/**
 * Extends the DefaultBoundedRangeModel to accomodate longs as values.
 */
public class ExtendedRangeModel
    extends DefaultBoundedRangeModel {

  private long value = 0;
  private long extent = 0;
  private long minimum = 0;
  private long maximum = 100;

  /**
   * Constructs a ExtendedRangeModel.
   */
  public ExtendedRangeModel() {

  }

  /**
   * Constructs a ExtendedRangeModel.
   * 
   * @param val Initial value for the model
   * @param extent extent for the model
   * @param min Minimum value for the model
   * @param max Maximum value for the model
   */
  public ExtendedRangeModel(long val,
      long extent,
      long min,
      long max) {
    // Rejects ranges that break min <= value <= value+extent <= max; the middle check also catches
    // long overflow of value+extent.
    if ((max >= min) && (val >= min) && (val + extent >= val)
        && (val + extent <= max)) {
      this.value = val;
      this.extent = extent;
      this.minimum = min;
      this.maximum = max;
      super.setRangeProperties((int) val, (int) extent, (int) min, (int) max, false);
    } else {
      throw new java.lang.IllegalArgumentException("invalid range properties");
    }
  }

  /**
   * @return the value for the model as a long
   */
  public long getRangeValue() {
    return value;
  }

  /**
   * @return the extent value for the model as a long
   */
  public long getRangeExtent() {
    return extent;
  }

  /**
   * @return the minimum value for the model as a long
   */
  public long getRangeMinimum() {
    return minimum;
  }

  /**
   * @return the maximum value for the model as a long
   */
  public long getRangeMaximum() {
    return maximum;
  }

  /**
   * Set the model's current value and emit a change event.
   * 
   * @param newValue Value of model
   */
  public void setRangeValue(long newValue) {
    newValue = Math.max(newValue, this.minimum);
    // Keeps the whole extent inside the range, e.g. max 100 with extent 10 caps the value at 90.
    if (newValue + this.extent > this.maximum) {
      newValue = this.maximum - this.extent;
    }
    applyRange(newValue, this.extent, this.minimum, this.maximum,
        getValueIsAdjusting());
  }

  /**
   * Set the model's current value and emit a change event.
   * 
   * @param newValue Value of the model
   */
  public void setValue(int newValue) {
    setRangeValue(newValue);
  }

  /**
   * Set the model's extent and emit a change event. 
   * 
   * @param newExtent Extent of the model
   */
  public void setRangeExtent(long newExtent) {
    long newExt = Math.max(0, newExtent);
    if (this.value + newExt > this.maximum) {
      newExt = this.maximum - this.value;
    }
    applyRange(this.value, newExt, this.minimum, this.maximum,
        getValueIsAdjusting());
  }

  /**
   * Set the model's extent and emit a change event. 
   * 
   * @param newExtent Extent of the model
   */
  public void setExtent(int newExtent) {
    setRangeExtent(newExtent);
  }

  /**
   * Set the model's minimum and emit a change event.
   * 
   * @param newMinimum Minimum value of the model
   */
  public void setRangeMinimum(long newMinimum) {
    long maxDelta;
    // Raising the minimum above the maximum drags the maximum and value up with it, then shrinks
    // the extent to fit.
    long newMax = Math.max(newMinimum, this.maximum);
    long newValue = Math.max(newMinimum, this.value);
    maxDelta = Math.min(newMax - newValue, this.extent);
    applyRange(newValue, maxDelta, newMinimum, newMax, getValueIsAdjusting());
  }

  /**
   * Set the model's minimum and emit a change event.
   * 
   * @param newMinimum Minimum value of the model
   */
  public void setMinimum(int newMinimum) {
    setRangeMinimum(newMinimum);
  }

  /**
   * Set the model's maximum and emit a change event.
   * 
   * @param newMaximum Maximum value of the model
   */
  public void setRangeMaximum(long newMaximum) {
    // Mirror of setRangeMinimum: a lower maximum pulls the minimum and value down and trims the
    // extent.
    long newMin = Math.min(newMaximum, this.minimum);
    long newValue = Math.min(newMaximum, this.value);
    long maxDelta = Math.min(newMaximum - newValue, this.extent);
    applyRange(newValue, maxDelta, newMin, newMaximum, getValueIsAdjusting());
  }

  /**
   * Set the model's maximum and emit a change event.
   * 
   * @param newMaximum Maximum value of the model
   */
  public void setMaximum(int newMaximum) {
    setRangeMaximum(newMaximum);
  }

  /**
   * Sets the valueIsAdjusting property.
   *
   * @see #getValueIsAdjusting
   * @param b true if the value is changing
   */
  public void setValueIsAdjusting(boolean b) {
    applyRange(this.value, this.extent, this.minimum, this.maximum, b);
  }

  /**
   * Sets all of the model's properties and emits a change event if any changed.
   *
   * @param newValue Value of the model
   * @param newExtent Extent of the model
   * @param newMin Minimum value of the model
   * @param newMax Maximum value of the model
   * @param adjusting true if the value is changing
   */
  public void setRangeProperties(int newValue, int newExtent, int newMin, int newMax,
      boolean adjusting) {
    applyRange(newValue, newExtent, newMin, newMax, adjusting);
  }

  /**
   * Applies the given range properties and emits a change event if any changed.
   * 
   * @param newValue
   * @param newExtent
   * @param newMin
   * @param newMax
   * @param adjusting
   */
  public void applyRange(long newValue,
      long newExtent,
      long newMin,
      long newMax,
      boolean adjusting) {

    // Invariant: min <= value <= value+extent <= max

    if (newMin > newMax) {
      // The order matters: value is clamped into [min, max] by widening the bounds, and only then
      // is the extent trimmed, ending at zero at worst.
      newMin = newMax;
    }

    if (newValue > newMax) {
      newMax = newValue;
    }
    if (newValue < newMin) {
      newMin = newValue;
    }

    if (newExtent + newValue > newMax) {
      newExtent = newMax - newValue;
    }
    if (newExtent < 0) {
      newExtent = 0;
    }

    boolean changed = (newValue != this.value || newExtent != this.extent
        || newMin != this.minimum || newMax != this.maximum || adjusting != getValueIsAdjusting());

    if (changed) {
      this.value = newValue;
      this.extent = newExtent;
      this.minimum = newMin;
      this.maximum = newMax;
      // The int view held by the superclass truncates longs past the int range, while the long
      // fields keep the exact values.
      super.setRangeProperties((int) newValue, (int) newExtent, (int) newMin,
          (int) newMax, adjusting);
      fireStateChanged();
    }
  }

  /**
   * Returns the model's properties as string.
   * 
   * @return the model's properties as string
   */
  public String toString() {
    // Reports the int values from the superclass, not the long fields.
    String modelString = "value=" + getValue() + ", " + "extent=" + getExtent()
        + ", " + "min=" + getMinimum() + ", " + "max=" + getMaximum() + ", "
        + "adj=" + getValueIsAdjusting();
    return getClass().getName() + "[" + modelString + "]";
  }
}

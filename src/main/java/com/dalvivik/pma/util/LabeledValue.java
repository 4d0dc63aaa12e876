package com.dalvivik.pma.util;

/**
 * A class that provides a custom String label along with the value that the
 * String represents. This class comes in handy when you have serveral different
 * GUI elements to update when a new value is selected. For example, label#1
 * might display a name while label#2 might be a graphical image that is identified
 * by the same name. In this case a LabeledValue object has all of the information
 * needed to update the entire GUI, so long as the GUI components all recognized a
 * similar update event.
 */
public class LabeledValue {
  private final Object target;
  private final String label;

  public LabeledValue(Object target, String label) {
    this.target = target;
    this.label = label;
  }

  /** Scan the array for a match with the object to determine the index with the array
   * that corresponds to the object.
   * @param array The list of LabeledValue
   * @param key The object to match.
   * @return The index of the first entry in array that matches key.
   */
  public static int indexOfKey(LabeledValue[] array, Object key) {
    if (array!=null) {
      for (int i=0; i<array.length; i++) {
        // Entries are compared through LabeledValue.equals, so key may be either the raw target or
        // another LabeledValue. A null array element throws.
        if (array[i].equals(key)) {
          return i;
        }
      }
    }
    return -1;
  }/* end of indexOfKey */

  /** Scan the array for a match with the object to determine the first instance of LabeledValue
   * that corresponds to the object.
   * @param array The list of LabeledValue
   * @param key The object to match.
   * @return The first entry in array that matches key if one exists otherwise null.
   */
  public static LabeledValue findKey(LabeledValue[] array, Object key) {
    if (array!=null) {
      for (int i=0; i<array.length; i++) {
        if (array[i].equals(key)) {
          return array[i];
        }
      }
    }
    return null;
  }/* end of findKey */


  /** Use the underlying keys to compare equality.
   */
  @Override
  public boolean equals(Object other) {
    // Equality goes by target only, so a LabeledValue equals its raw target value, and the label
    // is ignored. hashCode is not overridden to match, so it is not suited as a hash key. A null
    // target throws here.
    return target.equals( other instanceof LabeledValue? ((LabeledValue)other).target : other);
  }/* end of equals */

  public Object getTarget() {
    return target;
  }

  public String getLabel() {
    return label;
  }

  @Override
  public String toString() {
    return label;
  }

}/* end of LabeledValue */

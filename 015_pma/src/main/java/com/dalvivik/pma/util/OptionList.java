package com.dalvivik.pma.util;

import java.util.Vector;

/**
 * The OptionList class maintains a list of option strings.
 *
 * The options list is comprised of index value and option string pairs.
 * The index value is the nth position in the list starting from zero (leftmost).
 *
 */
public class OptionList {

  private Vector options = new Vector();

  static final String invalidOption = "invalid_option";

  /**
   * Inner class to create an object with an index
   * of the option and the option itself.
   */
  public class OptionEntry {
    protected int index = 0;
    String value = "";

    /**
     * Constructor for OptionEntry inner class.
     *
     * @param item the OPTION string
     * @param indx the index (starting from 0) of this option.
     */
    public OptionEntry(String item, int indx) {
      this.value = item;
      this.index = indx;
    }

    public int getIndex() {
      return this.index;
    }

    public String getValue() {
      return this.value;
    }

    public String toString() {
      return this.value;
    }
  } // end of inner class

  /**
   * Build an array of option entries.
   *
   * @return OptionEntry[] Array of option entries (index, option) from option list.
   * @see OptionEntry
   */
  public OptionEntry[] getEntries() {
    OptionEntry[] oe = new OptionEntry[this.options.size()];
    for (int x = 0; x < this.options.size(); x++) {
      oe[x] = (OptionEntry) this.options.elementAt(x);
    }
    return oe;
  }

  /**
   * Parse the options string array calling in place/index value.
   * Options containing "invalid_option" are skipped.
   *
   * @param oa Array of Option strings.
   * @see OptionEntry
   */
  public void parse(String[] oa) {
    OptionEntry oe = null;
    for (int x = 0; x < oa.length; x++) {
      oe = new OptionEntry(oa[x], x);
      // Any value containing the invalid marker anywhere is dropped, but later entries keep their
      // original index.
      if (oe.getValue().indexOf(invalidOption) < 0) {
        this.options.add(oe);
      }
    }
  }


  /**
   * Method to return the index of the option string in list.
   *
   * @param opt option string to be found
   * @return int index in list, zero based.  0 defaults if not found.
   */
  public int indexOfOption(String opt) {

    // A missing option returns 0, the same as the first entry, and the result is the list
    // position, not the entry's index.
    int idx = 0;
    for (int x = 0; x < this.options.size(); x++) {
      if ( ( (OptionEntry) this.options.elementAt(x)).getValue().equals(opt)) {
        idx = x;
        break;
      }
    }
    return idx;
  }

} // end of class

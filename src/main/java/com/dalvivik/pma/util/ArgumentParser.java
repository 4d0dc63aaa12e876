/*
 * Turns command-line words into Argument objects that remember their original position. parse
 * drops any word containing the text "invalid_option" and appends the rest, so repeated calls
 * accumulate. getArguments returns the kept arguments as an array, and findIndex finds one by
 * exact value.
 */
package com.dalvivik.pma.util;

import java.util.Vector;

public class ArgumentParser {
//- DATA MEMBERS
//------------------------------------------------------------------------------

  private Vector arguments = new Vector();

  static final String INVALID_OPTION= "invalid_option";

//- PUBLIC METHODS
//------------------------------------------------------------------------------

  public Argument[] getArguments() {
    // Builds a new array on each call, but the Argument objects in it are the same ones the parser
    // holds.
    Argument result[] = new Argument[arguments.size()];
    for (int i=0;i < arguments.size(); i++) {
      result[i] = (Argument) arguments.elementAt(i);
    }
    return result;
  }

//------------------------------------------------------------------------------

  public void parse(String cmdLine[]) {

    for (int i=0; i < cmdLine.length ;i++) {
      Argument current = new Argument(cmdLine[i],i);

      // This is a substring test, so a word such as "x_invalid_option" is also dropped. Kept
      // arguments keep their original positions, so the positions can have gaps: for {"a",
      // "x_invalid_option", "b"}, the parser stores a with index 0 and b with index 2.
      if (current.getValue().indexOf(INVALID_OPTION) < 0)
        arguments.add(current);
    }
  }

//------------------------------------------------------------------------------

  public int findIndex(String key) {
    // Returns the position in the filtered list, not the original index, so for the example above
    // findIndex("b") is 1 while getIndex gives 2. A value that is not found also returns 0, which
    // looks the same as a match in the first position.
    int result = 0;
    for (int i=0;i < arguments.size(); i++) {
      Argument arg = (Argument) arguments.elementAt(i);

      if (arg.getValue().equals(key)) {
        result =  i;
        break;
      }
    }
    return result;
  }

//- INNER CLASSES
//------------------------------------------------------------------------------

  public class Argument {
    protected int index = 0;

    String value = "";

//------------------------------------------------------------------------------

    public Argument(String anArg,int anIndex) {
      value = anArg;
      this.index = anIndex;
    }

//------------------------------------------------------------------------------

    public int getIndex() {
      return index;
    }

//------------------------------------------------------------------------------

    public String getValue() {
      return this.value;
    }

//------------------------------------------------------------------------------

    public String toString() {
      return this.value;
    }
  }

}

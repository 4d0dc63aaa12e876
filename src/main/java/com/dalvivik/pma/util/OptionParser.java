/*
 * Wraps each given string in an Option that keeps its value and its position in the input array.
 * Strings containing the invalid-option marker are dropped. Callers read the kept options as an
 * array or look one up by value.
 */
package com.dalvivik.pma.util;

import java.util.Vector;

public class OptionParser  {

    private Vector options = new Vector ();

    static final String INVALID_OPTION_TOKEN = "invalid_option";

    public Option[] getOptions () {

        Option returnList[] = new Option[options.size ()];

        for (int i = 0; i < options.size (); i++) {

            returnList [i] = (Option)(options.elementAt (i));
        }

        return returnList;
    }

    public void parse (String args[]) {

        int count = 0;

        for (int c = 0; c < args.length; c++) {

            Option option;

            option = new Option (args[c], c);

            // Kept options keep their input position, so after parsing ["a","invalid_option","b"],
            // "b" has index 2 but list position 1.
            if (option.getValue().indexOf (INVALID_OPTION_TOKEN) < 0) {
                // The list is never cleared, so a second parse call appends to the first.
                options.add (option);
            }
        }
    }

    /**
     * Returns the list position, not Option.index, and returns 0 when nothing matches.
     */
    public int indexOfValue (String value) {

        int index = 0;

        for (int c = 0; c < options.size (); c++) {

            Option option = (Option)(options.elementAt (c));

            if (option.getValue().equals (value)) {
                index = c;
                break;
            }
        }

        return index;
    }

    public class Option {

        protected int index = 0;
        String value = "";

        public Option (String value, int index) {

            this.value = value;
            this.index = index;
        }

        public int getIndex () {
            return index;
        }

        public String getValue () {
            return value;
        }
        
        @Override
        public String toString() {
           return value;
        }
    }
}

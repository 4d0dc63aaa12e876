/*
 * Holds a list of named menu choices, each remembering its position in the array it was loaded
 * from, and finds a choice's list position by name.
 */
package com.dalvivik.pma.util;

import java.util.Vector;

public class MenuOptions {

    private Vector options = new Vector();
    static final String INVALID = "invalid_option";

    public class MenuOption {
        protected int index = 0;
        String name = "";
        public MenuOption(String option, int index) {
            name = option;
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }
        public String toString(){
            return name;
        }
    }

    public MenuOptions() {
    }

    public MenuOption[] getOptions() {
        MenuOption[] items = new MenuOption[options.size()];

        for (int i = 0; i < options.size(); i++) {
            items[i] = (MenuOption)options.elementAt(i);
        }
        return items;
    }

    /**
     * Appends rather than replaces, and skips any name containing INVALID while keeping each
     * option's original array index; for {"a", "invalid_option", "b"}, "b" stores index 2 but sits
     * at list position 1.
     */
    public void setOptions(String[] list) {
        int j = 0;
	for(int i = 0; i < list.length; i++) {
	    MenuOption option = new MenuOption(list[i], i);
	    if(!(option.getName().indexOf(MenuOptions.INVALID) < 0))
		continue;
	    options.add(option);
	}
    }

    /**
     * Returns the list position, not the stored index, of the first exact name match; an unknown
     * name returns 0, the same as the first option.
     */
    public int getMenuIndex(String name) {
        int index = 0;
        for(int i = 0; i < options.size(); i++) {
            MenuOption option = (MenuOption)options.elementAt(i);
            if(option.getName().equals(name)) {
                index = i;
                break;
            }
        }
        return index;
    }

}

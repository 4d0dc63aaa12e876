package com.dalvivik.pma.cfg;

/**
		Interface supporting sharing of configuration information,
		with return of menus and values by name.
*/

public interface ConfigAccess {

    /**
     * Returns the menu with the given name.
     */
    PmaCfgMenu getMenu (String name);

    /** Get the value of the menu noted by <tt>name</tt>,
	    with <tt>defaultValue</tt> as the fallback value.
	*/
	
    int getValue2 (String name, int defaultValue);
    
    String getLabel();

}

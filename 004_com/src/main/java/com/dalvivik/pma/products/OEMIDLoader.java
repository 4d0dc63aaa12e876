/*
 * Builds the list of type ids available at runtime by reflection. Each class named in classNames
 * that loads and instantiates is initialised with the software package number, and if init
 * succeeds its getType() value is appended to ids. addDependentIds then extends that list. If a
 * class named com.dalvivik.pma.j.a can be loaded, the list is reset to a single 0. The name,
 * description, type and value accessors all read from current.
 */
package com.dalvivik.pma.products;

import java.util.Vector;

class OEMIDLoader {
    private OEMIDBase current = null;
    private Vector ids = new Vector();
    private String[] classNames = {
	/*0*/ "com.dalvivik.pma.products.OEMIDSato",
    	/*1*/ "com.dalvivik.pma.products.OEMIDSymbol",
    	/*2*/ "com.dalvivik.pma.products.OEMIDHP",
    	/*3*/ "com.dalvivik.pma.products.OEMIDVector",
    	/*4*/ "com.dalvivik.pma.products.OEMIDDalvivik"
    };

    private Class currentClass = null;

    /**
     * Constructor does the real work of discovering which OEM ID to use.
     */
    public OEMIDLoader(int softwarePackage) {
	// Any Exception from loading, instantiating, casting or init is swallowed, so a class that
	// cannot be found simply contributes no id.
	for (int i = 0; i < classNames.length; i++) {
	    try {
		currentClass = Class.forName(classNames[i]);
		// current is overwritten before init runs, so after the loop it is the last class that
		// instantiated, even one whose init then threw and whose id was not added.
		current = (OEMIDBase)(currentClass.newInstance());
		current.init(softwarePackage);
		ids.addElement(new Integer(current.getType()));
	    } catch(Exception e) {
	    }
	}

	// handle ids that require others
	addDependentIds();

	try {
	    Class.forName("com.dalvivik.pma.j.a");

	    ids.clear();
	    ids.addElement(new Integer(0));
	} catch(ClassNotFoundException cnfe) {
	} catch(NoClassDefFoundError ncdfe) {
	}
    }

    /**
     * Scans in list order and acts only on the first 0 or 1 it meets; the break stops the loop
     * from revisiting ids it has just appended. Example: [1, 4] becomes [1, 4, 0], and [0, 1]
     * becomes [0, 1, 3, 1, 6], so duplicates can occur.
     */
    void addDependentIds() {
	for (int i = 0; i < ids.size(); i++) {
	    if (((Integer)ids.elementAt(i)).intValue() == 0) {
		ids.addElement(new Integer(3));
		ids.addElement(new Integer(1));
		ids.addElement(new Integer(6));
		break;
	    } else if (((Integer)ids.elementAt(i)).intValue() == 1) {
		ids.addElement(new Integer(0));
		break;
	    }
	}
    }

    public Vector getIds() { return this.ids; }
    public String[] getNames() { return (this.current != null) ? this.current.getNames() : null; }
    public String getDescription() { return (this.current != null) ? this.current.getDescription() : null; }
    public String getName() { return (this.current != null) ? this.current.getName() : null; }
    /**
     * Reads the type field directly and returns 0 when no class was instantiated.
     */
    public int getType() { return (this.current != null) ? this.current.type : 0; }

    /**
     * Keys 0 to 3 and 5 to 7 select the matching betaSuffix field of current; 4 and any other key
     * return the empty string.
     */
    public String getValue(int value) {
	String retval = "";
	switch (value) {
	case 0: retval = this.current.betaSuffix0; break;
	case 1: retval = this.current.betaSuffix1; break;
	case 2: retval = this.current.betaSuffix2; break;
	case 3: retval = this.current.betaSuffix3; break;
	case 5: retval = this.current.betaSuffix5; break;
	case 6: retval = this.current.betaSuffix6; break;
	case 7: retval = this.current.betaSuffix7; break;
	default: break;
	}
	return retval;
    }
}

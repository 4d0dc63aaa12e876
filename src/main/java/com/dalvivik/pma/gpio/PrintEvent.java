/*
 * Describes a print event whose subtype is an index into EVENT_TYPES; selecting a type sets the
 * event's level and turns on that type's option flags. The entity name and the validation result
 * both depend on the printer model from GpioProperties.
 */
package com.dalvivik.pma.gpio;

/**
 * Print event entity definition.
 */
public class PrintEvent extends GpioEvent {
	// supported event subtypes
	public static final int EVENT_NORMAL = 0;
	public static final int EVENT_TEST = 1;
	public static final int EVENT_OVERSTRIKE_RFID = 2;
	public static final int EVENT_OVERSTRIKE_ODV = 3;
	public static final int EVENT_OVERSTRIKE_MANUAL = 4;

	public static final LabeledValue[] EVENT_TYPES = {
		new LabeledValue(525, "Normal", 0, 458752),
		new LabeledValue(1635, "Test", 11, 458753),
		new LabeledValue(1537, "Overstrike RFID", 0, 65536),
		new LabeledValue(1633, "Overstrike ODV", 11, 65537),
		new LabeledValue(1634, "Overstrike MANUAL", 11, 65537)
	};

	private int typeIndex = 0;

	public PrintEvent() {
        super("", 525);
        setEnabled(true);
	}

    /**
     * The argument is matched against each entry's encoded index, not against the EVENT_
     * constants; 1537 selects entry 2, and no match falls back to entry 0.
     */
    public PrintEvent(int eventType) {
	    this();
	    // verify this event is supported
	    for (int i=0; i<EVENT_TYPES.length; i++) {
		    if (EVENT_TYPES[i].index == eventType) {
			    setTypeIndex(i);
			    return;
		    }
	    }
	    // this event is not supported, use the default value
	    setTypeIndex(0);
	}

	public void setTypeIndex(int value) {
		// Out-of-range indexes are ignored and the previous type stays in effect.
		if ((value >= 0) && (value < EVENT_TYPES.length)) {
			typeIndex = value;
			setLevel(EVENT_TYPES[typeIndex].value);
			setOption(true, EVENT_TYPES[typeIndex].flags);
		}
	}

	public int getTypeIndex() {
		return typeIndex;
	}

	public int getEncodedId() {
	    return EVENT_TYPES[typeIndex].index;
    }

    public String getEntityName() {
		return ((GpioProperties.getPrinterModel()==1)? "Page Printed " : "Label Printed ");
	}

	public String getLabel() {
		return getEntityName()+'\u0104'+EVENT_TYPES[typeIndex].label+'\u0104';
	}

	public boolean equals(Object otherObject) {
		// Any two PrintEvents compare equal, whatever their type index.
		return (otherObject instanceof PrintEvent);
	}

	public int validateEntity() {
	    // set the error level according to label mode and event entity
	    int level = 0;
	    if (GpioProperties.getPrinterModel() == 1) {
	    	// With printer model 1, types lacking flag 0x20000 give level 2; 458752 (0x70000)
	    	// contains it and gives 0, while 65536 (0x10000) gives 2. Other models always give 0.
	    	level = ((EVENT_TYPES[typeIndex].flags & 0x20000)>0)?0:2;
	    }
	    return level;
	}
}

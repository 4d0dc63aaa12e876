/*
 * Block with the fixed name "Version Block" and id 1, whose payload is a length and an options
 * word. Options are limited to their low 16 bits. The generic "LEVEL_CHANGED" and
 * "OPTIONS_CHANGED" event names are renamed to version-block events before being forwarded, and an
 * options event carries "A" or "B" depending on option bit 1.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class VersionBlock extends BlockEntity {
	private static final String VERSION_BLOCK_TITLE = "Version Block";
	public static final String REQUIRED_LEVEL_CHANGED_EVENT = "REQUIRED_LEVEL_CHANGED";
	public static final String PRODUCT_OPTIONS_CHANGED_EVENT = "PRODUCT_OPTIONS_CHANGED";

  public VersionBlock(GpioProperties gpioMgr) {
  	super(gpioMgr);
		name = VERSION_BLOCK_TITLE;
		id = 1;
  }

	public void setOptions(int options) {
		// Masks to the low 16 bits; 0x12345 becomes 0x2345.
		int newOptions = options & 0x0000FFFF, oldOptions = getOptions();
		
		if(oldOptions != newOptions) {
			clearOptions();
			setOptionBits(true, newOptions);
			// Fires the change event only when the options are cleared to zero.
			if (newOptions == 0) {
				firePropertyChange("OPTIONS_CHANGED",
						new Integer(oldOptions), new Integer(newOptions));
			}
		}
	}

	public void afterLoad() {
  	// With a zero length, `writePayload` writes nothing; the options are cleared as well.
  	setLength(0);

		setOptions(0);
	}

	//Maps generic change events to version block events
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		String propId = null;
		
		if(propertyName.equals("LEVEL_CHANGED")) {
			propertyName = VersionBlock.REQUIRED_LEVEL_CHANGED_EVENT;
		}else if(propertyName.equals("OPTIONS_CHANGED")) {
			propertyName = VersionBlock.PRODUCT_OPTIONS_CHANGED_EVENT;
			// Picks "A" when option bit 1 is set after the change and "B" otherwise.
			propId = hasOption(1)?"A":"B";
		}
		firePropertyChange(propertyName, oldValue, newValue, propId);
	}
	
	public void readPayload(DataInputStream stream) throws java.io.IOException {
		setLength(stream.readShort());
		// The value read is ORed into the options already held; nothing is cleared first.
		setOptionBits(true, stream.readShort());
	}
	
	public void writePayload(DataOutputStream stream) throws java.io.IOException {
		//if we have no data we should write nothing, else write our payload
		int bytesToWrite = getLength();
		// A length of 0 writes no bytes at all, neither the length nor the options.
		if(bytesToWrite > 0) {
			stream.writeShort(bytesToWrite);
			stream.writeShort(getOptions());
		}
	}
}

package com.dalvivik.pma.gpio;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * GPIO block that holds definition items for version and feature strings.
 */
public class VersionBlock extends ConfigBlock {
	// internal block name
	private static final String VERSION_BLOCK_NAME = "Version Block";

	// required options mask / clients registry
	private static final Hashtable optionListeners = new Hashtable();
	/**
	 * These maps are static, so all instances share them and clearData empties them for all
	 * instances.
	 */
	private static final Hashtable requiredLevels = new Hashtable();

	// events fired by this class
	public static final String REQUIRED_LEVEL_EVENT = "REQUIRED_LEVEL_CHANGED";
	public static final String PRODUCT_OPTIONS_EVENT = "PRODUCT_OPTIONS_CHANGED";

	// level and options
	int requiredLevel = 0;
	int productOptions = 0;

	public VersionBlock() {
		super();

		id = 1;
		name = VERSION_BLOCK_NAME;

		addGlobalListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent pce) {
	            updateProductOptions((ConfigBlock)pce.getSource(), ((Number)pce.getNewValue()).intValue());
            }
		}, "OPTIONS_CHANGED");

		addGlobalListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent pce) {
	            updateRequiredLevel((ConfigBlock)pce.getSource(), ((Number)pce.getNewValue()).intValue());
            }
		}, "LEVEL_CHANGED");
	}

	private void updateRequiredLevel(ConfigBlock src, int level) {
		// add to the required level list if not itself
		if (src != this) {
            // The registry holds other blocks only; this block's own level is passed in as the
            // argument.
            requiredLevels.put(src, level);
		}

		// compute the max
		int maxLevel = 0;
		// A higher incoming level wins at once; otherwise the max is recomputed from the registry,
		// which can lower the level.
		if (level > this.requiredLevel) {
	    	maxLevel = level;
        } else {
	        Enumeration enumeration = requiredLevels.elements();
	        while (enumeration.hasMoreElements()) {
		        int value = ((Number)enumeration.nextElement()).intValue();
		        if (value > maxLevel) {
	                maxLevel = value;
                }
	        }
        }

		if (maxLevel != this.requiredLevel) {
	    	// max required level changed
	    	this.fireChange(REQUIRED_LEVEL_EVENT, new Integer(requiredLevel), new Integer(maxLevel));
	    	this.requiredLevel = maxLevel;
        }
	}

	/**
	 * Fires a property change if the necessity of a certain option has changed.
	 */
	private void updateProductOptions(ConfigBlock src, int options) {
		// go through all options
		for (int i=0; i<1; i++) {
			int opt = 1 << i;
			if (!optionListeners.containsKey(opt)) {
	            optionListeners.put(opt, new Vector());
			}
			Vector listeners = (Vector)optionListeners.get(opt);
			if ((options & opt) > 0) {
	        	// add listener
	        	if (listeners.size() == 0) {
		        	// first listener / not requested yet
		        	productOptions |= opt;
		        	fireChange(PRODUCT_OPTIONS_EVENT, new Integer(opt), Boolean.valueOf(true), "A");
	        	}
	        	if (src != this) {
	            	listeners.add(src);
	        	}
	        } else {
	        	// option not longer needed
	        	listeners.remove(src);
	        	if (listeners.size() == 0) {
		        	productOptions &= ~opt;
		        	fireChange(PRODUCT_OPTIONS_EVENT, new Integer(opt), Boolean.valueOf(false), "B");
	        	}
	        }
		}
	}

	/**
	 * Ignored for this block.
	 */
	public void setFlag2(boolean value, int flag) {}

	public void setState(int state) {}
	
	public void clearData() {
		super.clearData();

		// clear listening objects
		optionListeners.clear();
		requiredLevels.clear();

		// fire reset levels
		updateRequiredLevel(this, 0);
        updateProductOptions(this, 0);
	}

	public void readPayload(DataInputStream stream) throws IOException {
    	updateRequiredLevel(this, stream.readShort());
    	updateProductOptions(this, stream.readShort());
	}

	public void writePayload(DataOutputStream stream) throws IOException {
		// Nothing is written when the level is 0, so the payload is empty.
		if (requiredLevel > 0) {
			stream.writeShort(requiredLevel);
			stream.writeShort(productOptions);
		}
    }
}

/*
 * Holds static lookup tables keyed by printer model code. MODEL_PROPERTIES pairs each code with a
 * localized name, a hardware-support flag, its key list and an LCD line count, and MODEL_INFO maps
 * each code to its indicator LEDs by bit value. The static helpers search these tables by code,
 * and the no-argument forms use GpioProperties.getPrinterModel(). Model code 2 appears in neither
 * table.
 */
package com.dalvivik.pma.gpio;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

public class ModelProperties implements CommonConstants {

    /**
     * Each inner table maps a single-bit LED value to its display name; for example, model 3 has
     * bits 1, 4 and 64.
     */
    private static final Hashtable<Number, Hashtable> MODEL_INFO = new Hashtable<Number, Hashtable>();
    static {
        Hashtable<Number, String> indicatorNames = new Hashtable<Number, String>();
        indicatorNames.put(1, "Online Lamp");
        indicatorNames.put(4, "Job");
        MODEL_INFO.put(0, indicatorNames);
        indicatorNames = new Hashtable<Number, String>();
        indicatorNames.put(1, "Online Lamp");
        MODEL_INFO.put(1, indicatorNames);
        indicatorNames = new Hashtable<Number, String>();
        indicatorNames.put(1, "Online Led");
        indicatorNames.put(4, "Fault Led");
        indicatorNames.put(64, "Backlight");
        MODEL_INFO.put(3, indicatorNames);
        indicatorNames = new Hashtable<Number, String>();
        indicatorNames.put(1, "Online Led");
        MODEL_INFO.put(4, indicatorNames);
        indicatorNames = new Hashtable<Number, String>();
        indicatorNames.put(1, "Online Led");
        MODEL_INFO.put(5, indicatorNames);
        indicatorNames = new Hashtable<Number, String>();
        indicatorNames.put(1, "Online Led");
        MODEL_INFO.put(6, indicatorNames);
        indicatorNames = new Hashtable<Number, String>();
        indicatorNames.put(1, "Online Led");
        MODEL_INFO.put(7, indicatorNames);
    }

    /**
     * Lookups match the model field, not the array position. Only t4m passes an LCD line count
     * (8), and the others get 2 from the shorter constructor.
     */
    public static final ModelProperties[] MODEL_PROPERTIES = {
        new ModelProperties("thermal", 0, true, KeyInfo.keysThermal),
        new ModelProperties("impact",   1, true, KeyInfo.keysImpact),
        new ModelProperties("t4m",      3, false, KeyInfo.keysT4M,8),
        new ModelProperties("t8",       4, true, KeyInfo.keysT8),
        new ModelProperties("t6",       5,true, KeyInfo.keysT6),
        new ModelProperties("t800",     6, false, KeyInfo.keysT800),
        new ModelProperties("t4000",    7, false, KeyInfo.keysT4000)
    };

    /** The name of this model */
    private final String name;
    /** The printer model */
    private final int model;
    /** indicates if hardware is supported */
    private final boolean supportsHardware;
    /** list of available keys for this model*/
    private final KeyInfo[] keys;
    /** number of displayed lines */
    private final int lcdLines;
    
    private ModelProperties(String aName, int aModel, boolean supportsHardware, KeyInfo[] keys) {
        this(aName, aModel, supportsHardware, keys, 2);
    }
    
    private ModelProperties(String aName, int aModel, boolean supportsHardware, KeyInfo[] keys, int lcdLines) {
        // The stored name is the resource label for aName, so equals and hashCode compare
        // localized text.
        this.name = GpioEvent.resources.getLabel(aName);
        this.model = aModel;
        this.supportsHardware = supportsHardware;
        this.keys = keys;
        this.lcdLines = lcdLines;
    }

    /**
     * This is a linear search by model code that returns null when no entry matches, for example
     * for code 2.
     */
    public static ModelProperties GET_MODELPROPERTIES(int aModel) {
        for (int i=0; i<MODEL_PROPERTIES.length; i++)
        {
            if (aModel == MODEL_PROPERTIES[i].model)
            {
                return MODEL_PROPERTIES[i];
            }
        }

        return null;
    }

    public static ModelProperties GET_MODELPROPERTIES() {
        return GET_MODELPROPERTIES(GpioProperties.getPrinterModel());
    }

    public static KeyInfo[] GET_KEYS() {
        return GET_KEYS(GpioProperties.getPrinterModel());
    }
    
    /**
     * Precondition: aModel must be listed in MODEL_PROPERTIES, because the lookup result is
     * dereferenced directly.
     */
    public static KeyInfo[] GET_KEYS(int aModel) {
        return GET_MODELPROPERTIES(aModel).keys;
    }

    /**
     * This is a reverse lookup from LED name to bit value; for example, model 3 with "Fault Led"
     * gives 4, and a name that is not found gives 1. aModel must have a MODEL_INFO entry.
     */
    static public int GET_LED_ID(int aModel, String aName) {
        Hashtable ledInfo = MODEL_INFO.get(aModel);
        for (Enumeration<Number> eKeys = ledInfo.keys(); eKeys.hasMoreElements();) {
            Number key = eKeys.nextElement();
            if (ledInfo.get(key).equals(aName)) {
                return key.intValue();
            }
        }
        return 1;
    }

    /**
     * Names come out in Hashtable enumeration order, which follows neither insertion order nor bit
     * value, so callers should not rely on position.
     */
    static public String[] GET_LEDINFO(int aModel) {
        Hashtable<Number, String> ledInfo = MODEL_INFO.get(aModel);
        String[] aLedInfo = new String[ledInfo.size()];
        int i = 0;
        for (Enumeration<Number> eKeys = ledInfo.keys(); eKeys.hasMoreElements();) {
            aLedInfo[i++] = ledInfo.get(eKeys.nextElement());
        }
        return aLedInfo;
    }

    /**
     * Joins the names of the LEDs whose bit is set in aLedMask with ", ". For model 3, a mask of
     * 0x41 gives "Online Led" and "Backlight" in enumeration order, and a mask of 0 gives an empty
     * string.
     */
    static public String GET_LEDMASK_TOSTRING(int aModel, int aLedMask) {
        Hashtable<Number, String> ledInfo = MODEL_INFO.get(aModel);
        String result = "";
        for (Enumeration<Number> eKeys = ledInfo.keys(); eKeys.hasMoreElements();) {
            Number key = eKeys.nextElement();
            if ((aLedMask & key.intValue()) >0) {
                if (!result.equals(""))
                    result += ", ";
                result += ledInfo.get(key);
            }
        }
        return result;
    }
    
    /**
     * Two entries are equal only if all five fields match. Keys are compared element by element
     * with KeyInfo.equals, which KeyInfo does not override, so arrays that hold different KeyInfo
     * objects differ even when their contents match.
     */
    @Override
    public boolean equals(Object candidate) {
        if (candidate == null) {
            return false;
        }
        if (getClass() != candidate.getClass()) {
            return false;
        }
        final ModelProperties other = (ModelProperties) candidate;
        if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
            return false;
        }
        if (this.model != other.model) {
            return false;
        }
        if (this.supportsHardware != other.supportsHardware) {
            return false;
        }
        if (!Arrays.deepEquals(this.keys, other.keys)) {
            return false;
        }
        if (this.lcdLines != other.lcdLines) {
            return false;
        }
        return true;
    }

    /**
     * Mixes the same five fields that equals compares, so equal entries produce the same hash.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 31 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 31 * hash + this.model;
        hash = 31 * hash + (this.supportsHardware ? 1 : 0);
        hash = 31 * hash + Arrays.deepHashCode(this.keys);
        hash = 31 * hash + this.lcdLines;
        return hash;
    }

    @Override
    public String toString() { return getName(); }
    public String getName() { return name; }
    public int getModel() { return model; }
    public boolean isSupportingHardware() { return supportsHardware; }
    public KeyInfo[] getKeys() { return keys; }
    public int getLcdLines() { return lcdLines; }
}

/*
 * Defines the fixed set of printer models, each with a localized label, an ID, an enabled flag,
 * panel-key options and a revision. It also keeps per-model tables that map flag bit values to
 * display labels. Static lookups find a model or its options by ID, by default the ID reported by
 * GpioProperties. Other lookups translate between flag values and labels using tables keyed by the
 * same IDs. An ID with no model or table makes lookups throw NullPointerException, except fromId
 * and fromCurrentDevice, which return null.
 */
package com.dalvivik.pma.gpio;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Known printer model types.
 */
public class PrinterModel implements CommonConstants {

	/**
	 * Maps a model ID to a table from flag bit value to label; only IDs 0, 1 and 3 have tables.
	 */
	private static final Hashtable labelTables = new Hashtable();

	static {
		Hashtable t = new Hashtable();
		t.put(Integer.valueOf(1), "Online Lamp");
		t.put(Integer.valueOf(4), "Job");
		labelTables.put(Integer.valueOf(0), t);

		t = new Hashtable();
		t.put(Integer.valueOf(1), "Online Lamp");
		labelTables.put(Integer.valueOf(1), t);

		t = new Hashtable();
		t.put(Integer.valueOf(1), "Online Led");
		t.put(Integer.valueOf(4), "Fault Led");
		t.put(Integer.valueOf(0x40), "Backlight");
		labelTables.put(Integer.valueOf(3), t);
	}

	public static final PrinterModel[] MODELS = {
		new PrinterModel("thermal", 0, true, PanelKey.PANEL_KEYS_LEGACY),
		new PrinterModel("impact", 1, true, PanelKey.PANEL_KEYS_EXTENDED),
		new PrinterModel("t4m", 3, false, PanelKey.PANEL_KEYS_STANDARD, 8)
	};

	private final String label;
	private final int id;
	private final boolean enabled;
	private final PanelKey[] options;
	private final int revision;

	private PrinterModel(String label, int id, boolean enabled, PanelKey[] options) {
		// Models built without a revision get revision 2.
		this(label, id, enabled, options, 2);
	}

	private PrinterModel(String label, int id, boolean enabled, PanelKey[] options, int rev) {
		// label holds the resource text for the key, not the key itself.
		this.label = GpioEvent.resources.getLabel(label);
		this.id = id;
		this.enabled = enabled;
		this.options = options;
		this.revision = rev;
	}

	public static PrinterModel fromId(int id) {
		for (int i = 0; i < MODELS.length; i++) {
			if (id == MODELS[i].id) {
				return MODELS[i];
			}
		}
		return null;
	}

	public static PrinterModel fromCurrentDevice() {
		return fromId(GpioProperties.getPrinterModel());
	}

	public static PanelKey[] currentOptions() {
		return optionsFor(GpioProperties.getPrinterModel());
	}

	public static PanelKey[] optionsFor(int id) {
		return fromId(id).options;
	}

	/**
	 * Returns the flag value whose label equals the given one, using an exact, case-sensitive
	 * comparison, or 1 when none matches.
	 */
	public static int findValue(int deviceId, String label) {
		Hashtable t = (Hashtable)labelTables.get(Integer.valueOf(deviceId));
		Enumeration e = t.keys();
		Number n;
		while (e.hasMoreElements()) {
			n = (Number)e.nextElement();
			if (t.get(n).equals(label)) {
				return n.intValue();
			}
		}
		return 1;
	}

	public static String[] labelsFor(int deviceId) {
		Hashtable t = (Hashtable)labelTables.get(Integer.valueOf(deviceId));
		// The order follows Hashtable enumeration, which is unspecified, so an array index is not
		// a flag value.
		String[] labels = new String[t.size()];
		Enumeration e = t.keys();
		int counter = 0;
		while (e.hasMoreElements()) {
			labels[counter++] = (String)t.get(e.nextElement());
		}
		return labels;
	}

	public static String describeFlags(int deviceId, int flags) {
		Hashtable t = (Hashtable)labelTables.get(Integer.valueOf(deviceId));
		String s = "";
		Enumeration e = t.keys();
		Number n;
		while (e.hasMoreElements()) {
			n = (Number)e.nextElement();
			// Each set bit adds its label; for model 3 with flags 0x41 the result holds Online Led
			// and Backlight separated by a comma, in enumeration order.
			if ((flags & n.intValue()) > 0) {
				if (!s.equals("")) {
					s = s + ", ";
				}
				s = s + (String)t.get(n);
			}
		}
		return s;
	}

	@Override
	public boolean equals(Object impl) {
		if (impl == null) {
			return false;
		}
		if (getClass() != impl.getClass()) {
			return false;
		}
		final PrinterModel other = (PrinterModel)impl;
		if ((this.label == null) ? (other.label != null) : !this.label.equals(other.label)) {
			return false;
		}
		if (this.id != other.id) {
			return false;
		}
		if (this.enabled != other.enabled) {
			return false;
		}
		// deepEquals compares the option arrays element by element; hashCode uses the same five
		// fields, so equal models hash alike.
		if (!Arrays.deepEquals(this.options, other.options)) {
			return false;
		}
		if (this.revision != other.revision) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int hash = 5;
		hash = 31 * hash + ((this.label != null) ? this.label.hashCode() : 0);
		hash = 31 * hash + this.id;
		hash = 31 * hash + (this.enabled ? 1 : 0);
		hash = 31 * hash + Arrays.deepHashCode(this.options);
		hash = 31 * hash + this.revision;
		return hash;
	} 

	@Override
	public String toString() {
		return getLabel();
	}

	public String getLabel() {
		return label;
	}

	public int getId() {
		return id;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public PanelKey[] getOptions() {
		return options;
	}

	public int getRevision() {
		return revision;
	}
	
}

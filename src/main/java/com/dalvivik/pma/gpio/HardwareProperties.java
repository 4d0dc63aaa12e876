/*
 * Keeps hardware property values in a table and tracks whether any of them differ from the values
 * held by the static INSTANCE. get and set go through a second, lazily created instance. Each
 * accepted change fires a property-change event, and the level is 3 while something differs and 0
 * otherwise. Serialization goes through an XML property reader and writer, and a block whose
 * values all match the defaults writes nothing.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.jdom.Element;

/**
 * Property settings, compared against a separate default instance to detect
 * changes. PROP_HARDWARE defaults to on.
 */
public class HardwareProperties extends GpioBlock {

	/**
	 * Its table serves as the defaults and as the list of keys for reset, hasChanges and the XML
	 * methods of every instance.
	 */
	private static HardwareProperties INSTANCE = new HardwareProperties();
	private static HardwareProperties instance = null;
	public static final String HARDWARE_PROPERTY = "PROP_HARDWARE";
	Hashtable values = new Hashtable();

	private HardwareProperties() {
		name = "Property";
		id = 32772;
		// propertyXml is already set here, because field initializers run before the constructor
		// body even though it is declared further down.
		propertyXml.setHeaderData(false);
		values.put(HARDWARE_PROPERTY, true);
	}

	@Override
	public void reset() {
		super.reset();
		Enumeration en = HardwareProperties.INSTANCE.values.keys();
		while (en.hasMoreElements()) {
			String key = (String)en.nextElement();
			applyValue(key, HardwareProperties.INSTANCE.values.get(key));
		}
	}

	public static final HardwareProperties getInstance() {
		if (instance == null) {
			instance = new HardwareProperties();
		}

		return instance;
	}

	public static final Object get(String attrName) {
		return getInstance().getValue(attrName);
	}

	public static final void set(String attrName, Object value) {
		getInstance().applyValue(attrName, value);
	}

	/**
	 * attrName must be an existing key, because the current value is dereferenced. A value of a
	 * different class, such as a String "false" for PROP_HARDWARE, or an equal value is ignored,
	 * yet the level is still recomputed.
	 */
	private void applyValue(String attrName, Object value) {
		if (value == null) {
			return;
		}
		Object defaultValue = values.get(attrName);
		if ((defaultValue.getClass() == value.getClass()) && (!defaultValue.equals(value))) {
			values.put(attrName, value);
			firePropertyChanged(attrName, defaultValue, value);
		}
		setLevel(hasChanges() ? 3 : 0);
	}

	private boolean hasChanges() {
		Enumeration en = HardwareProperties.INSTANCE.values.keys();
		while (en.hasMoreElements()) {
			String key = (String)en.nextElement();
			if (!values.get(key).equals(HardwareProperties.INSTANCE.values.get(key))) {
				return true;
			}
		}

		return false;
	}

	private Object getValue(String attrName) {
		return values.get(attrName);
	}

	private com.dalvivik.pma.util.XmlPropertyIO propertyXml = new com.dalvivik.pma.util.XmlPropertyIO(null) {
		@Override
		public void extractProperties(Element elem) {
			Enumeration en = HardwareProperties.INSTANCE.values.keys();
			while (en.hasMoreElements()) {
				String key = (String)en.nextElement();
				// The default is passed as getAttribute's fallback, and each result goes through
				// applyValue so that events and level stay in step.
				applyValue(key, com.dalvivik.pma.util.AttributeHelper.getAttribute(elem, key, HardwareProperties.INSTANCE.values.get(key)));
			}
		}

		@Override
		public void writeProperties(Element elem) {
			Enumeration en = HardwareProperties.INSTANCE.values.keys();
			while (en.hasMoreElements()) {
				String key = (String)en.nextElement();
				com.dalvivik.pma.util.AttributeHelper.setIfChanged(elem, key, values.get(key), HardwareProperties.INSTANCE.values.get(key));
			}
		}
	};

	@Override
	public void readProperties(DataInputStream dis)
		throws IOException {
		propertyXml.read(dis, true);
	}

	@Override
	public void writeProperties(DataOutputStream dos)
		throws IOException {
		if (hasChanges()) {
			propertyXml.write(dos, true);
		}
	}
}

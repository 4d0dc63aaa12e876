package app.net.address;

import app.net.MacAddress;

import java.io.Serializable;

/**
 * A network card vendor, known by the leading bytes of its ethernet addresses.
 */
public class Vendor implements Serializable {

	public MacAddress prefix;

	public Vendor(MacAddress prefix) {
		this.prefix = prefix;
	}
}

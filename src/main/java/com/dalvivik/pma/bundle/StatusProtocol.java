/*
 * Holds a status protocol with a name, an interface type, flag bits and a list of PrinterCondition
 * objects. write emits a reserved short, the id, flags, the name length and bytes, the interface
 * type, the condition count, and then each condition's own encoding. read consumes the fields in
 * that same order and builds each condition from the stream. statusProtocolToString and toString
 * label the interface through interfaceAbreviations.
 */
package com.dalvivik.pma.bundle;

import com.dalvivik.pma.paa.PaaEntity;

import com.dalvivik.pma.util.HexCodec;
import com.dalvivik.pma.util.MessageBundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class StatusProtocol extends PaaEntity {
	private static MessageBundle rm = new MessageBundle('e', "com.dalvivik.pma.resources.CstManager");
	// Attributes
	protected static Vector container = new Vector();
	// Flags
	public static final int FLAG_NONE = 0;
	// Interfaces
	public static final int INTERFACE_CURRENT = 0;
	public static final int INTERFACE_SERIAL = 1;
	public static final int INTERFACE_PARALLEL = 2;
	public static final int INTERFACE_NETWORK = 3;
	public static final int INTERFACE_ADPT_STATUS = 4;
	public static final int INTERFACE_NET_BACKCHAN = 5;
	public static final int INTERFACE_NET_STATUS = 6;
	/**
	 * Each array position matches the interface constant of the same value, so interfaceType must
	 * stay within 0-6 wherever the array is indexed.
	 */
	public static final String[] interfaceAbreviations = { rm.getString("active"), rm.getString("serial"), rm.getString("parallel"), rm.getString("adptback"), rm.getString("adptstat"), rm.getString("enetback"), rm.getString("enetstat") };
	private int reserved = 0;
	private int flags = FLAG_NONE;
	private int interfaceType = INTERFACE_CURRENT;
	/**
	 * Elements are cast to PrinterCondition when written and described.
	 */
	private Vector conditions = new Vector();

	public StatusProtocol() {
	}

	public StatusProtocol(String name) {
		this.name = name;
	}

	public Vector getConditions() {
		return conditions;
	}

	public void setConditions(Vector _conditions) {
		// The given Vector itself is stored, so later additions go into the caller's list.
		conditions = _conditions;
	}

	public void addConditions(PrinterCondition condition) {
		conditions.addElement(condition);
	}

	public void setName(String name) {
		this.name = name;

	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int getInfoId() {
		return 8;
	}

	@Override
	public String getEntityName() {
		return "PAA_STATUS_PROTOCOL";
	}

	@Override
	public String getAbreviation() {
		return "PTC";
	}

	@Override
	public Vector getContainer() {
		return container;
	}

	public void setInterface(int ifType) {
		interfaceType = ifType;
	}

	public int getInterface() {
		return interfaceType;
	}

	public void setFlag(int flag) {
		// Flags accumulate by OR. For example, 0x1 followed by 0x2 gives 0x3.
		flags |= flag;
	}

	public int getFlags() {
		return flags;
	}

	public void clearFlag(int flag) {
		// Only the given bits are cleared, so flags 0x3 after clearFlag(0x1) becomes 0x2.
		flags &= ~flag;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof StatusProtocol) {
			return name.equals(((StatusProtocol) o).getName());
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return name + " - Interface: " + interfaceAbreviations[interfaceType];
	}

	public String statusProtocolToString() {
		String text = "\n<PROTOCOL " + name + " >\n";
		text += "       ID: 0x" + HexCodec.toHexBytes(id, 2) + "\n";
		text += "INTERFACE: " + interfaceAbreviations[interfaceType] + "\n";
		Enumeration cndEnum = conditions.elements();
		while (cndEnum.hasMoreElements()) {
			text += ((PrinterCondition) cndEnum.nextElement()).describe();
		}
		text += "</PROTOCOL>\n";
		return text;
	}

	@Override
	public int write(DataOutputStream out) throws IOException {
		out.writeShort(reserved);
		out.writeShort(id);
		out.writeShort(flags);
		// The length counts chars, and writeBytes emits only the low byte of each one.
		out.writeShort(name.length());
		out.writeBytes(name);
		out.writeShort(interfaceType);
		out.writeShort(conditions.size());
		Enumeration cndEnum = conditions.elements();
		while (cndEnum.hasMoreElements()) {
			((PrinterCondition) cndEnum.nextElement()).write(out);
		}
		return interfaceType > 3 ? 6 : 3;
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		reserved = in.readShort();
		id = in.readShort();
		flags = in.readShort();
		// The byte count read here matches the single-byte-per-char name that write produces.
		byte[] nameBytes = new byte[in.readShort()];
		in.read(nameBytes);
		name = new String(nameBytes);
		interfaceType = in.readShort();
		int s = in.readShort();
		for (int i = 0; i < s; i++) {
			// Conditions are appended to the current list, so reading into an object that already
			// has conditions keeps the earlier ones.
			conditions.add(new PrinterCondition(in));
		}

	}

}

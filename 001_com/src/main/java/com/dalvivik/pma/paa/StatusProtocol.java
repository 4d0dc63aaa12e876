/*
 * Holds a status protocol: a reserved word, id, flags, name, interface type and an ordered list of
 * PrinterCondition objects. write() emits reserved, id, flags, the name length and bytes, the
 * interface type and the condition count, then calls each condition's own write in list order.
 * read() mirrors that order and rebuilds each condition from the stream. The interface type
 * indexes interfaceAbreviations, whose labels come from a message bundle during class
 * initialization. Equality uses only the name.
 */
package com.dalvivik.pma.paa;

import com.dalvivik.pma.util.HexDigitTable;
import com.dalvivik.pma.util.MessageBundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class StatusProtocol extends PaaEntity {

	private static MessageBundle resourceManager = 
			new MessageBundle('e',"com.dalvivik.pma.resources.CstManager");
	
	public StatusProtocol() {
		super();
	}

	public StatusProtocol(String name) {
		this.name = name;
	}


	public Vector getConditions() {
		return conditions;
	}

	/**
	 * Stores the given vector itself, so later changes by the caller show up here.
	 */
	public void setConditions(Vector conditions) {
		this.conditions = conditions;
	}

	/**
	 * Conditions are written and described in the order they are added.
	 */
	public void addConditions(PrinterCondition condition) {
		this.conditions.addElement(condition);
	}

	public void setName(String name) {this.name = name;}

	public void setId(int id) {this.id = id;}

	@Override
	public int getInfoId() {return 8;}

	@Override
	public String getEntityName() {return "PAA_STATUS_PROTOCOL";}

	@Override
	public String getAbreviation() {return "PTC";}
	
	@Override
	public Vector getContainer() {
		return container;
	}

	public void setInterface(int type) {this.interfaceType  = type;}
	
	public int getInterface(){return interfaceType;}

	public void setFlag(int flag) {
		this.flags |= flag;
	}
	public int getFlags() {return flags;}
	
	public void clearFlag(int flag) {
		this.flags &= ~flag;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof StatusProtocol)
			return this.name.equals(((StatusProtocol)o).getName());
		else
			return false;
	}
	
	@Override
	public String toString() {return this.name + " - Interface: " + interfaceAbreviations[interfaceType];};

	public String statusProtocolToString() {
		String result;
		result = "\n<PROTOCOL " + name + " >\n";
		result += "       ID: 0x" + HexDigitTable.hexString(id, 2) + "\n";
		result += "INTERFACE: " + interfaceAbreviations[interfaceType] + "\n";

		PrinterCondition pc;
		Enumeration e = conditions.elements();
		while (e.hasMoreElements()) {
			pc = (PrinterCondition)e.nextElement();
			// Each condition's own description is appended in list order.
			result += pc.describe();
		}
		result += "</PROTOCOL>\n";
		return result;
	}

	@Override
	public int write(DataOutputStream dos) throws IOException {
		StatusProtocol protocol = this;
		PrinterCondition cond;

		dos.writeShort(protocol.reserved);
		dos.writeShort(protocol.id & 0xffff);
		dos.writeShort(protocol.flags);
		// Unlike FormattedPattern the name is not padded; its length counts chars and writeBytes
		// keeps one low byte each.
		dos.writeShort(protocol.name.length());
		dos.writeBytes(protocol.name);
		dos.writeShort(protocol.interfaceType & 0xffff);
		dos.writeShort(protocol.conditions.size());
		Enumeration e = protocol.conditions.elements();
		while (e.hasMoreElements()) {
			cond = (PrinterCondition)e.nextElement();
			cond.write(dos);
		}
		// Interface types above 3 (4, 5 and 6) return 6; all others return 3.
		return (protocol.interfaceType > 3) ? 6 : 3;
	}

	@Override
	public void read(DataInputStream dis) throws IOException {
		
		reserved = dis.readShort();
		id = dis.readShort();
		// Only the low 16 bits of flags survive the round trip, and readShort sign-extends them.
		flags = dis.readShort();
		int nameLength = dis.readShort();
			byte[] nameChars = new byte[nameLength];
		dis.read(nameChars);
		name = new String((byte[])nameChars);
		interfaceType = dis.readShort();
		int conditionCt = dis.readShort();
		// Read conditions are appended to whatever the list already holds; it is not cleared
		// first.
		for (int i = 0; i < conditionCt; i++)
			conditions.add(new PrinterCondition(dis));
	}
	
	private int reserved = 0;
	private int flags = 0;
	private int interfaceType = 0;
	private Vector conditions = new Vector();

	protected static Vector container = new Vector();

	public static final int FLAG_NONE = 0;
	/**
	 * These values index interfaceAbreviations in the same order, from 0 to 6.
	 */
	public static final int INTERFACE_CURRENT = 0;
	public static final int INTERFACE_SERIAL = 1;
	public static final int INTERFACE_PARALLEL = 2;
	public static final int INTERFACE_NETWORK = 3;
	public static final int INTERFACE_ADPT_STATUS = 4;
	public static final int INTERFACE_NET_BACKCHAN = 5;
	public static final int INTERFACE_NET_STATUS = 6;

	/**
	 * Static initializers run in textual order, so resourceManager must stay declared above this
	 * array or it would still be null here.
	 */
	public static final String interfaceAbreviations[] = {
		resourceManager.getString("active"),
		resourceManager.getString("serial"),
		resourceManager.getString("parallel"),
		resourceManager.getString("adptback"),
		resourceManager.getString("adptstat"),
		resourceManager.getString("enetback"),
		resourceManager.getString("enetstat"),
	};

}

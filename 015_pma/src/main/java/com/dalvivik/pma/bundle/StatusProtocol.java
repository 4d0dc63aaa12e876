/*
 * Models a named status protocol bound to one interface type, with a bit set of flags and an
 * ordered list of status conditions, all instances sharing one class-wide container. Interface
 * types are small integers that index the localized abbreviation table for display. write streams
 * reserved, id, flags, name, interface and then each condition, and read takes them back in the
 * same order, handing each condition's bytes to StatusCondition.
 */
package com.dalvivik.pma.bundle;

import com.dalvivik.pma.util.HexDigits;
import com.dalvivik.pma.util.LocalizedStrings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class StatusProtocol extends PaaEntity {

  private static LocalizedStrings resources = new LocalizedStrings('e', "com.dalvivik.pma.resources.CstManager");

  protected static Vector container = new Vector();
  public static final int FLAG_NONE = 0;

  public static final int INTERFACE_CURRENT = 0;
  public static final int INTERFACE_SERIAL = 1;
  public static final int INTERFACE_PARALLEL = 2;
  public static final int INTERFACE_NETWORK = 3;
  public static final int INTERFACE_ADPT_STATUS = 4;
  public static final int INTERFACE_NET_BACKCHAN = 5;
  public static final int INTERFACE_NET_STATUS = 6;

  /**
   * Seven entries in the order of the INTERFACE_ constants 0..6; toString and
   * statusProtocolToString index this with interfaceType, so that value must stay within 0..6.
   */
  public static final String[] interfaceAbreviations = {
    resources.localize("active"),
    resources.localize("serial"),
    resources.localize("parallel"),
    resources.localize("adptback"),
    resources.localize("adptstat"),
    resources.localize("enetback"),
    resources.localize("enetstat"), };
  
  private int reserved = 0;
  private int flags = 0;
  private int interfaceType = 0;
  /**
   * Conditions keep insertion order, which both write and statusProtocolToString follow.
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
  
  /**
   * Stores the caller's vector itself, so later changes made through either reference are shared.
   */
  public void setConditions(Vector conditions) {
    this.conditions = conditions;
  }

  public void addConditions(StatusCondition cond) {
    conditions.addElement(cond);
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setId(int id) {
    this.id = id;
  }
  
  public int getInfoId() {
    return 8;
  }

  public String getEntityName() {
    return "PAA_STATUS_PROTOCOL";
  }

  public String getAbreviation() {
    return "PTC";
  }

  public Vector getContainer() {
    return container;
  }

  public void setInterface(int interfaceVal) {
    interfaceType = interfaceVal;
  }

  public int getInterface() {
    return interfaceType;
  }

  /**
   * Flags combine bitwise: setting 1 then 4 gives 5, and clearFlag(1) then leaves 4.
   */
  public void setFlag(int flag) {
    flags |= flag;
  }

  public int getFlags() {
    return flags;
  }

  public void clearFlag(int flag) {
    flags &= ~flag;
  }

  /**
   * Protocols compare by name only.
   */
  public boolean equals(Object o) {
    return (o instanceof StatusProtocol) ?
      name.equals(((StatusProtocol) o).getName()) :
      false;
  }

  public String toString() {
    return name + " - Interface: " + interfaceAbreviations[interfaceType];
  }

  public String statusProtocolToString() {
    String ret = "\n<PROTOCOL " + name + " >\n";

    ret += "       ID: 0x" + HexDigits.toHexString(id, 2) + "\n";
    ret += "INTERFACE: " + interfaceAbreviations[interfaceType] + "\n";

    Enumeration en = conditions.elements();
    while (en.hasMoreElements()) {
      StatusCondition sc = (StatusCondition) en.nextElement();
      ret += sc.describe();
    }
    ret += "</PROTOCOL>\n";
    return ret;
  }

  public int write(DataOutputStream out) throws IOException {
    out.writeShort(reserved);
    out.writeShort(id);
    out.writeShort(flags);
    out.writeShort(name.length());
    // writeBytes keeps only the low byte of each char, and read rebuilds the name from those
    // bytes.
    out.writeBytes(name);
    out.writeShort(interfaceType);
    // The count precedes the conditions so read knows how many StatusCondition records follow.
    out.writeShort(conditions.size());
    Enumeration en = conditions.elements();
    while (en.hasMoreElements()) {
      StatusCondition sc = (StatusCondition) en.nextElement();
      sc.write(out);
    }
    if (interfaceType > 3) {
      return 6;
    }
    return 3;
  }

  public void read(DataInputStream in) throws IOException {

    reserved = in.readShort();
    id = in.readShort();
    flags = in.readShort();

    byte nameBuf[] = new byte[in.readShort()];
    in.read(nameBuf);
    name = new String(nameBuf);

    interfaceType = in.readShort();
    // Conditions are appended to the existing list, so reading into an instance that already holds
    // conditions keeps them.
    short nrCond = in.readShort();

    for (int i = 0; i < nrCond; i++) {
      conditions.add(new StatusCondition(in));
    }
  }
}

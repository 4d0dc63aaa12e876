/*
 * Represents a status protocol entity: a name, an id, flags, an interface index and an ordered
 * list of StatusCondition entries. write() emits a header and then delegates each condition to
 * StatusCondition.write; read() consumes the same layout and builds the conditions through the
 * stream constructor. All instances share the static container.
 */
package com.dalvivik.pma.paa;

import com.dalvivik.pma.util.HexString;
import com.dalvivik.pma.util.ResourceHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class StatusProtocol
    extends PaaEntity {

  private static ResourceHandler resources =
      new ResourceHandler('e',
                          "com.dalvivik.pma.resources.CstManager");

  /**
   * Shared by all instances and returned by getContainer.
   */
  protected static Vector container = new Vector();

  public final static int FLAG_NONE = 0x0000;

  public final static int INTERFACE_CURRENT = 0;
  public final static int INTERFACE_SERIAL = 1;
  public final static int INTERFACE_PARALLEL = 2;
  public final static int INTERFACE_NETWORK = 3;
  public final static int INTERFACE_ADPT_STATUS = 4;
  public final static int INTERFACE_NET_BACKCHAN = 5;
  public final static int INTERFACE_NET_STATUS = 6;

  /**
   * Indexed by iInterface: the seven INTERFACE_ values 0..6 map to these seven labels in order.
   * toString and statusProtocolToString index this array, so iInterface must stay within 0..6.
   */
  public final static String interfaceAbreviations[] = new String[] {
      resources.getLabel("active"),
      resources.getLabel("serial"),
      resources.getLabel("parallel"),
      resources.getLabel("adptback"),
      resources.getLabel("adptstat"),
      resources.getLabel("enetback"),
      resources.getLabel("enetstat")
  };

  private int formatId = 0;
  /**
   * A bit set: setFlag ORs bits in and clearFlag masks them out, so each leaves the other bits
   * unchanged.
   */
  private int flags = FLAG_NONE;
  private int iInterface = INTERFACE_CURRENT;
  /**
   * setConditions replaces this list by reference, and addConditions appends to it.
   */
  private Vector conditions = new Vector();

  /**
   * Constructor
   */
  public StatusProtocol() {
    super();
  }

  /**
   * Constructor
   */
  public StatusProtocol(String name) {
    super();
    this.name = name;
  }

  /**
   * Get conditions
   */
  public Vector getConditions() {
    return conditions;
  }

  /**
   * Set conditions
   */
  public void setConditions(Vector v) {
    conditions = v;
  }

  /**
   * Add conditions
   */
  public void addConditions(StatusCondition sc) {
    conditions.addElement(sc);
  }

  /**
   * Set the name
   */
  public void setName(String s) {
    name = s;
  }

  /**
   * Set the Id
   */
  public void setId(int id) {
    this.id = id;
  }

  /**
   * Get the info id
   */
  public int getInfoId() {
    return 8;
  }

  /**
   * Get the entitie's name
   */
  public String getEntityName() {
    return "PAA_STATUS_PROTOCOL";
  }

  /**
   * Get the entitie's abreviation
   */
  public String getAbreviation() {
    return "PTC";
  }

  /**
   * Get the conatainer
   */
  public Vector getContainer() {
    return container;
  }

  /**
   * Set interface
   */
  public void setInterface(int i) {
    iInterface = i;
  }

  /**
   * Get interface
   */
  public int getInterface() {
    return iInterface;
  }

  /**
   * Set flag
   */
  public void setFlag(int flag) {
    flags |= flag;
  }

  /**
   * Get flags
   */
  public int getFlags() {
    return flags;
  }

  /**
   * Clear flag
   */
  public void clearFlag(int flag) {
    flags &= ~flag;
  }

  /**
   * Compare the two objects
   */
  public boolean equals(Object other) {
    // Equality depends only on the name.
    return (other instanceof StatusProtocol) ?
        name.equals( ( (StatusProtocol) other).getName()) : false;
  }

  /**
   * Get the printable string
   */
  public String toString() {
    return name + " - Interface: " + interfaceAbreviations[iInterface];
  }

  public String statusProtocolToString() {
    String result = "\n<PROTOCOL " + name + " >\n";
    // The id is printed as two hex digits.
    result += "       ID: 0x" + HexString.decimalToHex(id, 2) + "\n";
    result += "INTERFACE: " + interfaceAbreviations[iInterface] + "\n";
    Enumeration enumList = conditions.elements();
    while (enumList.hasMoreElements()) {
      result += ( (StatusCondition) enumList.nextElement()).
          satusConditionToString();
    }
    result += "</PROTOCOL>\n";
    return result;
  }

  /**
   * Write definition to stream
   */
  public int write(DataOutputStream dos) throws IOException {
    // The layout is: formatId, id, flags, name length and bytes, interface, condition count, then
    // each condition in list order. The return value is 6 for interfaces above INTERFACE_NETWORK
    // and 3 otherwise.
    dos.writeShort(formatId);
    dos.writeShort(id);
    dos.writeShort(flags);
    dos.writeShort(name.length());
    dos.writeBytes(name);
    dos.writeShort(iInterface);
    dos.writeShort(conditions.size());
    Enumeration enumList = conditions.elements();
    while (enumList.hasMoreElements()) {
      ( (StatusCondition) enumList.nextElement()).write(dos);
    }
    return iInterface > 3 ? 6 : 3;
  }

  /**
   * Read definition from stream
   */
  public void read(DataInputStream dis) throws IOException {
    // Reads the fields in write order. Conditions are appended to the existing list, and each one
    // consumes its own fields from the stream.
    formatId = (int) dis.readShort();
    id = (int) dis.readShort();
    flags = (int) dis.readShort();
    byte nameBuf[] = new byte[dis.readShort()];
    dis.read(nameBuf);
    name = new String(nameBuf);
    iInterface = (int) dis.readShort();
    int conditionCount = dis.readShort();
    for (int i = 0; i < conditionCount; i++) {
      conditions.add(new StatusCondition(dis));
    }
  }

}

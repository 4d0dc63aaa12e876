package com.dalvivik.pma.pattern;

import com.dalvivik.pma.paa.PaaEntity;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.util.HexFormatter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * PAA interpreter to hold a full set of information for a
 * status protocol section.
 */
public class StatusProtocol extends PaaEntity
{
  /**
   * Shared by the whole class; every instance reads its labels through this one factory.
   */
  private static ResourceUiFactory resources = new ResourceUiFactory('e', "com.dalvivik.pma.resources.CstManager");

  /**
   * Static, so every StatusProtocol returns this same Vector from getContainer.
   */
  protected static Vector container = new Vector();
  public static final int FLAG_NONE = 0x0;

  // Interface types
  public static final int INTERFACE_CURRENT = 0x0;
  public static final int INTERFACE_SERIAL = 0x1;
  public static final int INTERFACE_PARALLEL = 0x2;
  public static final int INTERFACE_NETWORK = 0x3;
  public static final int INTERFACE_ADPT_STATUS = 0x4;
  public static final int INTERFACE_NET_BACKCHAN = 0x5;
  public static final int INTERFACE_NET_STATUS = 0x6;

  /**
   * Indexed by interfaceType in toString, statusProtocolToString and the range check in read, so
   * its length (7) sets the valid interface range 0..6.
   */
  public static final String[] interfaceAbreviations = {
      resources.getLabel("active"), resources.getLabel("serial"), resources.getLabel("parallel"),
      resources.getLabel("adptback"), resources.getLabel("adptstat"), resources.getLabel("enetback"),
      resources.getLabel("enetstat") };

  /**
   * Version of this protocol section.
   */
  private int version = 0;

  /**
   * Flags set for this protocol section.
   */
  private int flags = 0;

  /**
   * Interface type for this protocol section.
   */
  private int interfaceType = 0;

  /**
   * Collection of <PrintCondition>s in this protocol section.
   */
  private Vector conditions = new Vector();

  /**
   * Construct an initially empty instance.
   */
  public StatusProtocol()
  {
  }

  /**
   * Construct an instance with the given name.
   * 
   * @param value a name as a String.
   */
  public StatusProtocol(String value)
  {
    // equals, toString and write all dereference name, so it must be non-null before any of them
    // is called.
    name = value;
  }

  /**
   * Get the <PrintCondition>s in this section.
   * 
   * @return a <Vector> of <PrintCondition>s.
   */
  public Vector getConditions()
  {
    return conditions;
  }

  /**
   * Set the <PrintCondition>s in this section.
   * 
   * @param value a <Vector> of <PrintCondition>s.
   * @see Vector
   * @see PrintCondition
   */
  public void setConditions(Vector value)
  {
    // Keeps the caller's Vector itself, so later addConditions calls and read() append to that
    // same list.
    conditions = value;
  }

  /**
   * Add a single <PrintCondition> to this section.
   * 
   * @param value a <PrintCondition>.
   * @see PrintCondition
   */
  public void addConditions(PrintCondition value)
  {
    conditions.addElement(value);
  }

  /**
   * Set the name of this protocol section.
   * 
   * @param value a name as a String.
   */
  public void setName(String value)
  {
    name = value;
  }

  /**
   * Set the ID number of this protocol section.
   * 
   * @param value a positive value as an int.
   */
  public void setId(int value)
  {
    id = value;
  }

  /**
   * Get the identification number for this data.
   * 
   * @return a constant as an int.
   */
  @Override
  public int getInfoId()
  {
    // Fixed identifier for this entity kind; it does not depend on the instance's own id.
    return 8;
  }

  /**
   * Get the name of this instance.
   * 
   * @return a label text as a String.
   */
  @Override
  public String getEntityName()
  {
    return "PAA_STATUS_PROTOCOL";
  }

  /**
   * Get the abbreviated name of this instance.
   * 
   * @return an abbreviation as a String.
   */
  @Override
  public String getAbreviation()
  {
    return "PTC";
  }

  /**
   * Returns a Vector of other PMA objects that this object controls in XML. When this object is exported as XML,
   * everything in this array is exported along with it. In many cases, the return value may simply be the vector of
   * sub-nodes held by the item.
   * 
   * @return a vector of PaaEntities in this entity's "master" container.
   * @see java.util.Vector
   */
  @Override
  public Vector getContainer()
  {
    return container;
  }

  /**
   * Set the interface type for this protocol section.
   * 
   * @param value a value from this class starting with INTERFACE.
   */
  public void setInterface(int value)
  {
    interfaceType = value;
  }

  /**
   * Get the interface type for this protocol section.
   * 
   * @return a value from this class starting with INTERFACE.
   */
  public int getInterface()
  {
    return interfaceType;
  }

  /**
   * Set a single flag for this protocol section.
   * 
   * @param value a mask value as an int.
   */
  public void setFlag(int value)
  {
    // OR only turns bits on and leaves the others; flags 0x1 with setFlag(0x4) gives 0x5.
    flags = flags | value;
  }

  /**
   * Get the current bitstring for this protocol section.
   * 
   * @return bits as an int where each '1' is a set flag.
   */
  public int getFlags()
  {
    return flags;
  }

  /**
   * Clear a single flag for this protocol section.
   * 
   * @param value a mask value as an int.
   */
  public void clearFlag(int value)
  {
    // AND with the complement turns only the given bits off; flags 0x5 with clearFlag(0x1) gives
    // 0x4.
    flags = flags & ~value;
  }

  /**
   * Compares for identical objects.
   * 
   * @param anObject any object.
   * @return true if the objects' names are equal.
   */
  @Override
  public boolean equals(Object anObject)
  {

    if (anObject instanceof StatusProtocol)
    {
      StatusProtocol other = (StatusProtocol)anObject;
      // Equality is by name alone; id, flags, interface and conditions are ignored.
      return name.equals(other.getName());
    }
    else
    {
      return false;
    }
  }

  /**
   * Brief description.
   * 
   * @return a single-line description as a String.
   */
  @Override
  public String toString()
  {
    String message = name;
    // An interfaceType outside 0..6 throws ArrayIndexOutOfBoundsException here.
    message += " - Interface: " + interfaceAbreviations[interfaceType];

    return message;
  }

  /**
   * Multiline description.
   * 
   * @return a multiline as a String.
   */
  public String statusProtocolToString()
  {
    String message = "\n<PROTOCOL " + name + " >\n";
    message += "       ID: 0x" + HexFormatter.format(id, 2) + "\n";
    message += "INTERFACE: " + interfaceAbreviations[interfaceType] + "\n";

    PrintCondition condition;
    Enumeration enumeration = conditions.elements();
    // Description of each condition.
    while (enumeration.hasMoreElements())
    {
      condition = (PrintCondition)enumeration.nextElement();
      message += condition.describe();
    }

    return message + "</PROTOCOL>\n";
  }

  /**
   * Write all the data in this section to a DataOutputStream.
   * 
   * @param out a DataOutputStream.
   */
  @Override
  public int write(DataOutputStream out) throws IOException
  {
    // Write version.
    out.writeShort(version);

    // Write protocol ID number.
    out.writeShort(id);

    // Write flags.
    out.writeShort(flags);

    // Write name.
    out.writeShort(name.length());
    // writeBytes keeps only the low byte of each char and the prefix counts chars, so a name
    // round-trips only if every char is in 0..255.
    out.writeBytes(name);

    // Write Interface type.
    int rval;
    // Field order here must match the order read() consumes: version, id, flags, name, interface,
    // count, conditions.
    out.writeShort(interfaceType);
    rval = 6;

    // Write number of conditions.
    out.writeShort(conditions.size());

    PrintCondition condition;
    Enumeration enumeration = conditions.elements();

    // Write each condition.
    while (enumeration.hasMoreElements())
    {
      condition = (PrintCondition)enumeration.nextElement();
      condition.write(out);
    }

    // Returns 6 for the types after INTERFACE_NETWORK (adapter status, network back channel,
    // network status) and 3 for all others.
    return (interfaceType > INTERFACE_NETWORK) ? rval : 3;
  }

  /**
   * Read all the data for this section from a DataInputStream.
   * 
   * @param in a DataInputStream.
   */
  @Override
  public void read(DataInputStream in) throws IOException
  {
    byte[] bytes;

    // Version.
    version = in.readShort();

    // ID.
    id = in.readShort();

    // Flags.
    flags = in.readShort();

    // Name.
    bytes = new byte[in.readUnsignedShort()];
    // Blocks until the whole name is read, or throws EOFException if the stream ends first.
    in.readFully(bytes);
    name = new String(bytes);

    // Interface type.
    interfaceType = in.readShort();
    // Rejected before any condition is read, so a bad type stops parsing of this section.
    if (interfaceType < 0 || interfaceType >= interfaceAbreviations.length)
    {
      throw new IOException("Invalid interface type: " + interfaceType);
    }

    // Number of conditions.
    int numConditions = in.readUnsignedShort();

    // Read each condition.
    for (int i = 0; i < numConditions; i++)
    {
      // Appends to the existing list, so reading twice into one instance accumulates conditions.
      conditions.add(new PrintCondition(in));
    }
  }
}

package com.dalvivik.pma.gpio;

import com.dalvivik.pma.paa.EntryValidationStatus;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * AbstractGpioEntity.
 */
public abstract class AbstractGpioEntity extends GpioBaseEntity
    implements GpioEntity, GpioConstants {

  protected GpioManager manager = null;
  protected String name = "";
  protected int id = -1;
  protected int referenceId = -1;

  private int flags = 0;
  private int delay = 0;

  /**
   * Set entity's id.
   *
   * @param newId int
   */
  public void setId(int newId) {
    // Out-of-range ids are dropped silently and the previous id is kept.
    if ( (newId >= 0) && (newId < getMaxId())) {
      id = newId;
    }
  }

  /**
   * Returns the entity's ID.
   *
   * @return an int representing the entity's ID.
   */
  public int getId() {
    return id;
  }

  /**
   * Returns the entity's name.
   *
   * @return a String.
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the entity's name.
   *
   * @param newName String
   */
  public void setName(String newName) {
    name = newName;
  }

  /**
   * Returns the manager to which this entity belongs.
   *
   * @return GpioManager
   */
  public GpioManager getManager() {
    return manager;
  }

  /**
   * Sets the manager to which this entity belongs.
   *
   * @param newManager GpioManager
   */
  public void setManager(GpioManager newManager) {
    manager = newManager;
  }

  /** {@inheritDoc} */
  public boolean equals(Object other) {
    // Equality depends only on the id, so two entities of different types with the same id compare
    // equal. hashCode is not overridden to match.
    if (!(other instanceof AbstractGpioEntity)) {
      return false;
    }

    AbstractGpioEntity otherEntity = (AbstractGpioEntity) other;
    return otherEntity.id == id;
  }

  /** {@inheritDoc} */
  public boolean usesGpioEntity(int entityId, int instanceId, DefaultMutableTreeNode root) {
    return false;
  }

  /**
   * Creates a tree node describing this entity.
   *
   * @return DefaultMutableTreeNode
   */
  protected DefaultMutableTreeNode createTreeNode() {
    return new DefaultMutableTreeNode(new EntryValidationStatus(this, getEntityType() + ": " + getInfo(),
        getIcon()));
  }

  /**
   * Returns the icon used for this entity in the <code>JTree</code>.
   *
   * @return ImageIcon
   */
  public ImageIcon getIcon() {
    ImageIcon result = null;
    try {
      // Icons are looked up by type, for example "gpioReport". Any load failure is swallowed and
      // null is returned.
      result = resources.getImageIcon("gpio" + getEntityType() , true);
    }
    catch (Exception ex) {
    }
    return result;
  }

  /**
   * Returns the Advanced GPIO Manager icon.
   *
   * @return ImageIcon
   */
  public ImageIcon getAgmIcon() {
    ImageIcon result = null;
    try {
      result = resources.getImageIcon("gpioAgm" , true);
    }
    catch (Exception ex) {
    }
    return result;
  }

  /** {@inheritDoc} */
  public String getInfo() {
    return getEntityType() + ": " + '\u0100' + name + '\u0100';
  }

  /** {@inheritDoc} */
  public void setDelay(int delay) {
    this.delay = delay;
  }

  /** {@inheritDoc} */
  public int getLevel() {
    return delay;
  }

  /** {@inheritDoc} */
  public int getOptionBits() {
    return flags;
  }

  /** {@inheritDoc} */
  public boolean hasFlag(int option) {
    // Returns true only when every bit in option is set. An option of 0 is always true.
    return (flags & option) == option;
  }

  /** {@inheritDoc} */
  public void setFlag2(boolean modifier, int option) {
    // true sets the bits in option and false clears them; all other bits are left untouched.
    flags = modifier ? flags | option : flags & ~option;
  }

  /**
   * Clears the flags.
   */
  public void clearFlags() {
    flags = 0;
  }

  /** {@inheritDoc} */
  public int getMode() {
    int result = 0;
    if (hasFlag(1)) {
      // Mode 1 means the entity needs the Advanced GPIO Manager and the manager does not have flag
      // 1. In every other case the mode is 0.
      result = manager.hasFlags(1) ? 0 : 1;
    }
    return result;
  }

  /** {@inheritDoc} */
  public String getRequirementError() {
    String result = null;
    // Requires manager to be set, or it throws a NullPointerException; getMode has the same
    // requirement.
    if ( (flags & 1) == 1 &&
        !manager.hasFlags(1)) {
      result = getEntityType() + ": <" + getName() + "> requires the Advanced GPIO Manager.";
    }
    return result;
  }

  /** {@inheritDoc} */
  public int getMissingRef() {
    int result = 0;
    // A referenceId of -1 means no reference, which never counts as missing.
    if (referenceId != -1) {
      if (manager.getEntities(referenceId).size() <= 0) {
        result = 1;
      }
    }
    return result;
  }

  /** {@inheritDoc} */
  public String getDefineKeyword() {
    String define = "";
    if (referenceId != -1) {
      GpioEntity reference = manager.getEntityInstance(referenceId);
      if (reference != null) {
        // The plural type name is appended, so "defineReports" results when the reference is a
        // Report; with no reference the keyword is just "define".
        define = reference.getEntityType() + "s";
      }
    }
    return "define" + define;
  }

  /**
   * Returns the value of this section (its name) for display in a list.
   *
   * @return a string
   */
  public String toString() {
    return getName();
  }

  /** {@inheritDoc} */
  public int validateEntity() {
    return 0;
  }

  /**
   * Returns a maximum id value.
   *
   * @return int
   */
  public abstract int getMaxId();

  /**
   * Returns an entity type, i.e. "Section", "Report" etc.
   *
   * @return String
   */
  public abstract String getEntityType();

  /**
   * Reads an entity from a stream.
   *
   * @param in input stream
   * @return GpioEntity
   * @exception IOException thrown on read error
   */
  public abstract GpioEntity read(DataInputStream in) throws IOException;

  /**
   * Writes the entity to a stream.
   *
   * @param out output stream
   * @exception IOException thrown on write error
   */
  public abstract void write(DataOutputStream out) throws IOException;

}

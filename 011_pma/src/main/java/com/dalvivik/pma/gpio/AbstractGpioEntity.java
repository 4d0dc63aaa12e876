/*
 * Base class for GPIO entities that holds the state they share: an id kept below the subclass's
 * `getMaxId()`, a name, the owning `GpioProperties`, a group id, an option bitmask and a length.
 * Option bit 1 marks an entity that needs the manager to have flag 1 set, and both `getType` and
 * `getRequirementError` test that pair. Text for the tree node and the icon key are both built
 * from `getEntityType()`. Subclasses supply the id limit, the type name and the stream format.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.paa.EntryValidationStatus;

/**
 * Partially implements GpioEntity. Also implements IconSource.
 * 
 * This class is a provider of utility methods to make implementing GpioEntity easier.
 */
public abstract class AbstractGpioEntity implements GpioEntity, IconSource{
	private int options = 0;
	private int length = 0;

	protected GpioProperties manager = null;
	protected String name = "";
	protected int id = -1;
	protected int groupId = -1;
	protected int managerRevision = 0;
	
	public void setId(int newId) {
		// An id outside 0 to `getMaxId()`-1 is silently ignored and the old id stays; with a limit
		// of 256, `setId(256)` changes nothing.
		id = ((newId >= 0) && (newId < getMaxId())) ?newId : id;
	}

	public int getId() {
		return id;
	}

	public String getIdentifier() {
		return name;
	}

	public void setIdentifier(String newIdentifier) {
		name = newIdentifier;
	}

	public GpioProperties getGpioProperties() {
		return manager;
	}

	public void setGpioProperties(GpioProperties gpioMgr) {
		manager = gpioMgr;
		
		if (manager != null) {
			// Records the manager's counter at the moment it is attached; a null manager leaves
			// the last recorded revision in place.
			managerRevision = manager.getCounter();
		}
	}
	
	public boolean equals(Object anotherEntity) {
		if(anotherEntity instanceof AbstractGpioEntity) {
			// Equality looks only at the id, so two entities of different types with the same id
			// compare equal.
			return ((AbstractGpioEntity)anotherEntity).id == this.id;
		}
		return false;
	}
	
	public boolean usesGpioEntity(int type, int entityId, DefaultMutableTreeNode rootNode) {
		return false;
	}

	//Useful for use in tree nodes. Subclasses may ammend node.
	protected DefaultMutableTreeNode createTreeNode() {
		return new DefaultMutableTreeNode(
			new EntryValidationStatus(this, new StringBuffer().append(getEntityType()).append(": ").
				append(describe()).toString(), getIcon())
		);
	}

	public ImageIcon getIcon() {
		try {
			// The lookup key is "gpio" plus the type name, for example "gpioReport"; any exception
			// gives a null icon, so callers must allow for null.
			return resources.getImageIcon(new StringBuffer().append("gpio").append(getEntityType()).toString(), true);
		} catch (Exception e) {
			return null;
		}
	}
	
	public ImageIcon getAgmIcon(){
		try {
			return resources.getImageIcon("gpioAgm", true);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @see GpioEntity
	 */
	public String describe() {
	return new StringBuffer().append(getEntityType()).append(": ").
			append('\u0100').append(name).append('\u0100').toString();
	}
	
	public void setLength(int newLength) {
		length = newLength;
	}

	public int getLength() {
		return length;
	}

	public int getOptions() {
		return options;
	}
	
	public boolean hasOption(int option) {
		// Every bit of the argument must be set; with options 0b101, `hasOption(0b011)` is false.
		return ((options & option) == option);
	}
	
	public void setOptionBits(boolean on, int mask) {
		if(on) {
			options |= mask;
		}else {
			options &= ~mask;
		}
	}

	public void clearOptions() {
		options = 0;
	}
	
	public int getType() {
		int type = 0;
		if (hasOption(1)) {
			// Without option bit 1 the type is 0; with it, the type is 0 when the manager has flag
			// 1 and 1 otherwise. The manager must be non-null whenever bit 1 is set.
			type = (manager.hasFlags(1)) ? 0 : 1;
		}
		return type;
	}

	public String getRequirementError() {
		String retVal = null;
		// Makes the same test as `getType`, and returns a message only when the requirement is not
		// met.
		if (((options & 1) == 1) && !manager.hasFlags(1)) {
			retVal = new StringBuffer(getEntityType()).append(": <").append(getIdentifier()).append("> requires the Advanced GPIO Manager.").toString();
		}
		return retVal;
	}
	
	public int getStatus() {
		int retVal = 0;

		// Status 1 when the entity's group has no entities
		if (groupId != -1) {
			// When a group id is set, the manager must be non-null; an empty group gives status 1.
			if (manager.getEntities(groupId).size() <= 0) {
				retVal = 1;
			}
		}

		return retVal;
	}

	public String getDefineLabel() {
		String parentType = "";
		
		if (groupId != -1) {
			AbstractGpioEntity parent = manager.getEntityInstance(groupId);
			if (parent != null) {
				// A parent of type "Report" gives "defineReports"; with no group, or a group id
				// that finds no parent, the result is just "define".
				parentType = new StringBuffer(parent.getEntityType()).append("s").toString();
			}
		}

		return new StringBuffer("define").append(parentType).toString();
	}
	
	public int validateEntity() {
		return 0;
	}
	
	//Utility from Object clases.
	public String toString() {
		return getIdentifier();
	}
	
	//abstract methods
	public abstract int getMaxId();
	public abstract String getEntityType();
	public abstract GpioEntity read(DataInputStream stream) throws IOException;
	public abstract void write(DataOutputStream stream) throws IOException;
}

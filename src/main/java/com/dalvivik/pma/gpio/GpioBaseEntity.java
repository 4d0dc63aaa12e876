package com.dalvivik.pma.gpio;

import com.dalvivik.pma.paa.EntryValidationStatus;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Abstract GPIO entity base class.
 */
public abstract class GpioBaseEntity implements GpioEntity, CommonConstants {

	/**
	 * Bit mask which is used to indicate entity characteristics.
	 */
	private int options = 0;

	/**
	 *  Operation level of the entity.
	 */
	private int level = 0;

	/**
	 * Entity name.
	 */
	protected String name = "";

	/**
	 * Internal numeric ID.
	 */
	protected int id = -1;

	/**
	 * Type of the entity this one depends on, or -1.
	 */
	protected int defineEntity = -1;

	/**
	 * Printer model this entity dependent code is running on.
	 */
	protected int printerModel = 0;

    /**
     * Default constructor.
     */
    public GpioBaseEntity() {
    	// The model is captured once at construction; later model changes do not update existing
    	// entities.
    	printerModel = GpioProperties.getPrinterModel();
    }

	/** {@inheritDoc} */
	public void setId(int id) {
		// Ids outside 0 to getMaxId()-1 are ignored and the old id is kept.
		if (id >= 0 && id < getMaxId()) {
			this.id = id;
		}
	}

	/** {@inheritDoc} */
	public int getId() {
		return this.id;
	}

	/** {@inheritDoc} */
	public String getName() {
		return name;
	}

	/** {@inheritDoc} */
	public void setName(String name) {
		this.name = name;
	}

	/** {@inheritDoc} */
	public boolean equals(Object other) {
		return (other instanceof GpioBaseEntity) ?
				((GpioBaseEntity) other).id == id : false;
	}

	/** {@inheritDoc} */
	public boolean usesGpioEntity(int entityType, int id, DefaultMutableTreeNode parentNode) {
		return false;
	}

	/**
	 * Create a node to hold an entry validation status
	 * @return node instance
	 */
	protected DefaultMutableTreeNode createInfoNode() {
		return new DefaultMutableTreeNode(
					new EntryValidationStatus(this, getEntityType() + ": " + getInfo(), getIcon()));
	}

	/** {@inheritDoc} */
	public ImageIcon getIcon() {
		try {
			return resources.getImageIcon("gpio" + getEntityType(), true);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return Agm action icon for Tree usage.
	 */
	public ImageIcon getAgmIcon() {
		try {
			return resources.getImageIcon("gpioAgm", true);
		} catch (Exception e) {
			return null;
		}
	}

	/** {@inheritDoc} */
	public String getInfo() {
		return getEntityType() + ": " + '\u0100' + name + '\u0100';
	}

	/**
	 * Set the operation level.
	 * @param level the new level
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/** {@inheritDoc} */
	public int getLevel() {
		return level;
	}

	/** {@inheritDoc} */
	public int getOptions() {
		return options;
	}

	/**
	 * @param option bits to check
	 * @return true if all the option bits are set
	 */
	public boolean hasOption(int option) {
		// True only if every bit of the argument is set; passing 0 always returns true.
		return (options & option) == option;
	}

	/**
	 * Set an option bit in the mask.
	 * @param set true to switch on, else off.
	 * @param option to set.
	 */
	public void setOption(boolean set, int option) {
		setOptions(set ? options|option : options&~option);
	}

	/**
	 * Set all the option bits at one go.
	 * @param options the new bit mask
	 */
	protected void setOptions(int options)  {
		this.options = options;
	}

	/**
	 * Clear all the option bits.
	 */
	public void clearOptions() {
		setOptions(0);
	}

	/** {@inheritDoc} */
	public int isSupported() {
		int result = 0;
		if (hasOption(1)) {
			// Option 1 marks entities that need the advanced manager: 1 means unsupported when the
			// global option is missing.
			result = GpioProperties.hasOption(1) ? 0 : 1;
		}
		return result;
	}

	/**
	 * Get the tooltip text for the GPIO entity.
	 * @return text, or null
	 */
	public String getTooltipText() {
		String result = null;
		if ((options & 1) == 1
				&& !GpioProperties.hasOption(1)) {
				return getEntityType() + ": <"
							+ getName() + "> " + "requires the Advanced GPIO Manager.";
		}
		return result;
	}

	/**
	 * Get the GUI state for the entity Creator.
	 * @return state:
	 * <ul>
	 * <li> 0 = valid
	 * <li> 1 = ignored, the required entities are not defined
	 * </ul>
	 */
	public int getState() {
		int result = 0;
		if (defineEntity != -1) {
			Vector v = GpioProperties.getEntityContainer(defineEntity);
			// With a dependency type set, an empty container of that type makes this entity
			// ignored.
			if (v.size() <= 0) {
				result = 1;
			}
		}
		return result;
	}

	/**
	 * Translates the entity class definition into the command keyword.
	 * @return define command
	 */
	public String getDefineCommand() {
		String command = "";
		if (defineEntity != -1) {
			GpioBaseEntity entity = GpioProperties.getEntityInstance(defineEntity);
			if (entity != null) {
				// The keyword is built by adding 's' to the type, e.g. "Action" gives
				// "defineActions".
				command = entity.getEntityType()+'s';
			}
		}
		return "define"+command;
	}

	/**
	 * @return a short string identifying the entity.
	 */
	public String toString() {
		return getName();
	}

	/**
	 * Validate the entity against various constraints.
	 *
	 * @return 0 if valid, 1 if ignored, 2 if invalid
	 */
	public int validateEntity() {
		// Hardware-only entities are invalid whenever PROP_HARDWARE is false; a null property
		// throws.
		if (hasOption(524288) && !(Boolean)
			PropertyBlock.GET_PROPERTY("PROP_HARDWARE")) {
				return 2;
		}
		return 0;
	}

	/**
	 * @return the numeric upper limit of entity IDs for this entity.
	 */
	public abstract int getMaxId();

	/**
	 * @return the entity type.
	 */
	public abstract String getEntityType();

	/**
     * Read the GPIO entity from the input stream.
     *
     * @param dis stream to read from
     * @return the entity
     * @throws IOException when anything goes wrong during read operation
     */
    public abstract GpioEntity read(DataInputStream dis) throws IOException;

    /**
	 * @param dos
	 * @throws IOException on error
	 * @see com.dalvivik.pma.gpio.GpioEntity#write(DataOutputStream)
	 */
	public abstract void write(DataOutputStream dos) throws IOException;

}

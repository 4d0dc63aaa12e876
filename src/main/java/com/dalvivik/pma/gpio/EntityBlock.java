package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 *  Stores the entities in its container.
 *
 */
public class EntityBlock extends GpioBlock  {

    /**
     * Property fired when the entities in the container change.
     */
    public static final String PROPERTY_ENTITIES_CHANGED = "ENTITIES_CHANGED";
	private static final String NAME = "Entity Block";
    private Vector entityContainer = new Vector();
    private final GpioBaseEntity entityReader;

    /**
     * Constructor.
     *
     * @param entityReader
     */
    public EntityBlock(int id, GpioBaseEntity entityReader) {
    	this.id = id;
    	name = NAME;
    	this.entityReader = entityReader;
    }

    /**
     * Update the entries in the entity container.
     *
     * @param entities
     */
    public void setEntities(Object[] entities) {
    	// The old contents are copied before clearing, so listeners receive the previous entities
    	// alongside the new ones.
    	Vector oldData = new Vector(entityContainer);
        entityContainer.removeAllElements();
        int max = 0;
        if (entities != null && entities.length > 0) {
            for (int i = 0; i < entities.length; i++) {
                // Elements that are not GpioBaseEntity, including nulls, are silently dropped.
                if (entities[i] instanceof GpioBaseEntity) {
                    GpioBaseEntity e = (GpioBaseEntity) entities[i];
                    entityContainer.addElement(e);
					max = java.lang.Math.max(max, e.getLevel());
                }
            }
        }
		// The block level is the highest entity level, but at least 3 once any entity is present;
		// an empty block drops to level 0.
		int newSize = entityContainer.size();
		// Option bit 1 is set exactly when the container holds at least one entity.
		setOption(newSize > 0, 1);
		setLevel(Math.max(max, newSize > 0 ? 3 : 0));
		// The live container is passed as the new value, so listeners see later changes to it.
		firePropertyChanged(PROPERTY_ENTITIES_CHANGED, oldData, entityContainer);
    }

    /**
     * @return the entity reader.
     */
    public GpioBaseEntity getEntityReader() {
    	return entityReader;
    }

    /**
     *
     * @return the entity container data as an array of objects
     */
    public Object[] getEntities() {
        return entityContainer.toArray();
    }

    /**
     *
     * @return the entity container.
     */
    public Vector getEntityContainer() {
    	// Returns the live Vector, not a copy; changes made through it bypass setEntities and fire
    	// no event.
    	return entityContainer;
    }
    /**
     * Clears the entity container.
     */
	@Override
	public void reset() {
		super.reset();
		// Passing null empties the container and resets option bit 1 and the level through the
		// same path as a normal update.
		setEntities(null);
	}

	/**
	 * Reads and adds entities found on the input stream. The
	 * stream holds the format id and the number of entities.
	 * @param dis stream to read from
	 * @throws IOException if anything goes wrong during read operation
	 */
	public void readProperties(DataInputStream dis) throws IOException {
		// Without an entity reader nothing is consumed from the stream, so the caller must not
		// expect these bytes to have been read.
		if (entityReader != null) {
			formatId = dis.readShort();
			// The count is a signed short, so values above 32767 read as negative and load no
			// entities.
			int entityCount = dis.readShort();
			// A zero or negative count leaves the existing entities untouched rather than clearing
			// them.
			if (entityCount > 0) {
				Vector entityList = new Vector(entityCount);
				for (int i = 0; i < entityCount; i++) {
					entityList.addElement(entityReader.read(dis));
				}
				setEntities(entityList.toArray());
			}
		}
	}

	/**
	 * Iterates over the entity container and writes the content to
	 * the stream.
	 * @param dos stream to write to
	 * @throws IOException if anything goes wrong during write operation
	 */
	public void writeProperties(DataOutputStream dos)
			throws IOException {
		int entityCount = entityContainer.size();
		// An empty block writes nothing at all, not even the format id, matching readProperties
		// only when the reader also expects no header.
		if (entityCount > 0) {
			dos.writeShort(formatId);
			dos.writeShort(entityCount);
			Enumeration enumeration = entityContainer.elements();
			while (enumeration.hasMoreElements()) {
				GpioBaseEntity entity = (GpioBaseEntity) enumeration.nextElement();
				entity.write(dos);
			}
		}
	}
}

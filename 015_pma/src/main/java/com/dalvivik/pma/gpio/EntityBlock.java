/*
 * Keeps an ordered list of GPIO entities and converts it to and from a stream body. readBody uses
 * the factory entity to decode each entry, then passes the results to setEntities. setEntities
 * binds each entity to this block's manager and sets a flag and a delay from whether any entities
 * remain. writeBody writes loadedFlags, the count and each entity in the same order readBody reads
 * them, and writes nothing when the list is empty.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class EntityBlock extends AbstractGpioBlock {
    private static final String ENTITY_BLOCK_NAME = "Entity Block"; 

    private Vector entities;

    private final AbstractGpioEntity factory;
    
    /**
     * Constructor EntityBlock
     * @param manager  
     * @param id  
     * @param factory 
     */
    public EntityBlock(GpioManager manager,int id, AbstractGpioEntity factory) {
    		super(manager);
        entities = new Vector();
        this.id = id;
        name = ENTITY_BLOCK_NAME;
        this.factory = factory;
	}
    
    /**
     * setEntities sets the value of the entities
     * 
     * @param objects
     *            The entities to set.
     */
    public void setEntities(Object[] objects) {
    		
    		// Clearing first makes this a replacement rather than an append, so a null or empty
    		// array leaves the block empty.
    		entities.removeAllElements();
    		
        if (objects != null && objects.length > 0) {
            AbstractGpioEntity entity;
            for (int i = 0; i < objects.length; i++) {
            		// Elements that are not AbstractGpioEntity, including nulls, are dropped
            		// without error.
            		if (objects[i] instanceof AbstractGpioEntity) {
                    entity = (AbstractGpioEntity)objects[i];
                    entity.setManager(manager);
                    entities.addElement(entity);
                }
            }
        }
        final int numEntities = entities.size();

        // With two entities this calls setFlag2(true, 1) and sets delay 3; with none it calls
        // setFlag2(false, 1) and sets delay 0.
        setFlag2(numEntities > 0, 1);
        setDelay(numEntities > 0 ? 3 : 0);
    }

    /**
     * getFactory returns the entity used to read the block's entities
     * 
     * @return AbstractGpioEntity
     */
    public AbstractGpioEntity getFactory() {
        return factory;
    }

    /**
     * getEntities returns the entities
     * 
     * @return Object[]
     */
    public Object[] getEntities() {
        return entities.toArray();
    }
    
    /**
     * Returns the live vector, so edits made through it skip the flag and delay updates in
     * setEntities.
     */
    public Vector getEntityVector() {
        return entities;
    }

    /**
     * reset 
     *  
     */
    public void reset() {
        setEntities(null);
    }

    /**
     * readBody 
     * @param dis 
     * @throws IOException
     */
    public void readBody(DataInputStream dis) throws IOException {
        if (factory == null) {
            return;
        }
        loadedFlags = dis.readShort();
        short numEntities = dis.readShort();
        // A count of zero or less, since the short is signed, keeps the current entities
        // unchanged.
        if (numEntities > 0) {
            final Vector vector = new Vector(numEntities);
            for (int i = 0; i < numEntities; i++)
                vector.addElement(factory.read(dis));

            setEntities(vector.toArray());
        }
    }

    public void writeBody(DataOutputStream dos) throws IOException {
    		final int numEntities = entities.size();
        if (numEntities > 0) {
            dos.writeShort(loadedFlags);
            dos.writeShort(numEntities);

            for (Enumeration e = entities.elements(); e.hasMoreElements(); ) {
                ((AbstractGpioEntity)e.nextElement()).write(dos);
            }
        }
    }

}

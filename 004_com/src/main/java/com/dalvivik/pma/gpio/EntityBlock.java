/*
 * Holds a list of GpioEntity2 items for a block id chosen by the caller, and derives the block's
 * flag and state from them whenever the list is replaced. Reading uses the template passed at
 * construction to parse each entity, then hands the result to setEntities, so the same flag, state
 * and change event apply as for edits. Reading and writing share one layout: a spare short, a
 * count short, then each entity.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * GPIO block that holds the entities.
 */
public class EntityBlock extends ConfigBlock {
	// fired event
	public static final String ENTITIES_CHANGED_EVENT = "ENTITIES_CHANGED";
	// internal block name
	private static final String ENTITY_BLOCK_NAME = "Entity Block";

	// block data
	private Vector entities = new Vector();

	/**
	 * Its read method builds each entity during readPayload; when it is null, readPayload consumes
	 * nothing.
	 */
	private final GpioEntity2 entityTemplate;

	public EntityBlock(int id, GpioEntity2 entityTemplate) {
		super();
		this.id = id;
		this.name = ENTITY_BLOCK_NAME;
		this.entityTemplate = entityTemplate;
	}

	public void setEntities(Object[] newEntities) {
		// The copy is taken before clearing so the event carries the previous contents; the new
		// value passed is the live vector itself.
		Vector oldValue = new Vector(entities);
		entities.removeAllElements();

		// internal block state is derived from entity states
		int state = 0;

		if ((newEntities != null) && (newEntities.length > 0)) {
			for (int i=0; i<newEntities.length; i++) {
				// Elements that are not GpioEntity2, including nulls, are skipped without error.
				if (newEntities[i] instanceof GpioEntity2) {
					GpioEntity2 entity = (GpioEntity2)newEntities[i];
					entities.addElement(entity);

					// adjust block state
					state = Math.max(state, entity.getCategory());
				}
		    }
		}

		// update the block active state
		int entityCount = entities.size();
		// Flag bit 1 is set only when at least one entity remains, and the state is then at least
		// 3, or the highest category if larger; categories 1 and 5 give 5, and an empty list gives
		// 0.
		setFlag2(entityCount > 0, 1);
		
		// adjust block state
		setState(Math.max(state, entityCount > 0?3:0));

		fireChange(ENTITIES_CHANGED_EVENT, oldValue, entities);
	}

	public GpioEntity2 getEntityTemplate() {
		return entityTemplate;
	}

	public Object[] getEntitiesArray() {
		return entities.toArray();
	}
	
	public Vector getEntityVector() {
		return entities;
	}

	public void clearData() {
		super.clearData();
		setEntities(null);
	}

	public void readPayload(DataInputStream stream) throws IOException {
        if (entityTemplate != null) {
        	try {
        		// An EOFException here marks an empty block; writePayload writes nothing for an
        		// empty list, so this is how that round trip reads back.
        		spare = stream.readShort();
        	} catch (EOFException e) {
        		// an empty block has no payload
        		return;
        	}
        	int entityCount = stream.readShort();
        	// A count of zero or less leaves the current entities as they were rather than
        	// clearing them.
        	if (entityCount > 0) {
                Vector entities = new Vector(entityCount);
                for (int i=0; i<entityCount; i++) {
                	entities.addElement(entityTemplate.read(stream));
                }
                setEntities(entities.toArray());
        	}
        }
	}

	public void writePayload(DataOutputStream stream) throws IOException {
		int entityCount = entities.size();
		if (entityCount > 0) {
    		stream.writeShort(spare);
    		stream.writeShort(entityCount);
    		Enumeration enumeration = entities.elements();
    		while (enumeration.hasMoreElements()) {
    			((GpioEntity2)enumeration.nextElement()).write(stream);
    		}
        }
	}
}

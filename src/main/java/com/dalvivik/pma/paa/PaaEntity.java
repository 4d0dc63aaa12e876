package com.dalvivik.pma.paa;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Base for the entities that serialize themselves through write and read; the two must consume the
 * same field order.
 */
public abstract class PaaEntity {
    /**
     * Highest id that the two-digit hex output in the subclasses can show.
     */
    public static final int MAX_ID = 0xff;
    
	protected String name = "";
	protected int id = 0;
		
	public int getId() {return id;}
	
	public String getName() {return name;}
	
	/**
	 * return the entity name of the extending class.
	 * 
	 * @return an entity name string 
	 */
	public abstract String getEntityName();

	/**
	 * Get a short code related to the extending class.
	 * 
	 * @return a 3 letter string that abreviates the the name of the class that is
	 *         extending this class.
	 */
	public abstract String getAbreviation();

	/**
	 * Get the container of the matching class.
	 * 
	 * @return the container for which this object is used as a member.
	 */
	public abstract Vector getContainer();

	public abstract int write(DataOutputStream dos) throws IOException;

	public abstract void read(DataInputStream dis) throws IOException;

	public abstract int getInfoId();
}

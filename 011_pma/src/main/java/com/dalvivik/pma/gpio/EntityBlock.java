/*
 * Holds an ordered list of GPIO entities and stores them as one block payload. readPayload reads a
 * flags short and a count short, then has the factory entity decode each element, and writePayload
 * writes the same layout back. Every list rebuild goes through setEntities, which keeps only
 * AbstractGpioEntity elements and attaches the shared manager to each. It also sets option bit 1
 * and the block length to 3 when the list has entries, or clears them to 0 otherwise.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class EntityBlock extends BlockEntity
{
   private static final String ENTITY_BLOCK_NAME = "Entity Block";
   
   private Vector entities;
   
   private final AbstractGpioEntity entityFactory;

   public EntityBlock(GpioProperties gpioProperties, int id, AbstractGpioEntity entityFactory)
   {
      super(gpioProperties);
      entities = new Vector();
      this.id = id;
      name = ENTITY_BLOCK_NAME;
      this.entityFactory = entityFactory;
   }

   /**
    * A null array, or one holding no AbstractGpioEntity, leaves the list empty and results in
    * setOptionBits(false, 1) and length 0. Other elements are dropped without notice.
    */
   public void setEntities(Object[] entityArray)
   {
      entities.removeAllElements();

      if (entityArray != null && entityArray.length > 0) {
         for (int i = 0; i < entityArray.length; i++) {
            if (entityArray[i] instanceof AbstractGpioEntity) {
               AbstractGpioEntity entity = (AbstractGpioEntity) entityArray[i];
               entity.setGpioProperties(manager);
               entities.addElement(entity);
            }
         }
      }

      int l = entities.size();
      setOptionBits((l > 0), 1);
      setLength((l > 0) ? 3 : 0);
   }

   public AbstractGpioEntity getEntityFactory()
   {
      return entityFactory;
   }

   public Object[] getEntitiesArray()
   {
      return entities.toArray();
   }

   /**
    * Returns the live vector, so changes made through it skip the option-bit and length update
    * that setEntities performs.
    */
   public Vector getEntityVector()
   {
      return entities;
   }

   @Override
   public void afterLoad()
   {
      setEntities(null);
   }

   @Override
   public void readPayload(DataInputStream in) throws IOException
   {
      // With no factory nothing is consumed from the stream. A count of zero or less reads only
      // the two shorts and leaves the current list as it was.
      if (entityFactory != null) {
         Vector v;
         int i;

         extraFlags = in.readShort();
         int l = in.readShort();

         if (l > 0) {
            v = new Vector(l);
            for (i = 0; i < l; i++) {
               v.addElement(entityFactory.read(in));
            }

            setEntities(v.toArray());
         }
      }
   }

   @Override
   public void writePayload(DataOutputStream out) throws IOException
   {
      int l = entities.size();

      // An empty list writes no bytes at all, not even the two header shorts.
      if (l > 0) {
         out.writeShort(extraFlags);
         out.writeShort(l);
         Enumeration e = entities.elements();
         while (e.hasMoreElements()) {
            ((AbstractGpioEntity)e.nextElement()).write(out);
         }
      }
   }
}

package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A {@link BlockEntity BlockEntity} that contains a list of
 * {@link DisplayItem DisplayItems}, read with the help of a prototype
 * entity. The required level of the block is zero if the list of
 * entities is empty.
 */
public class EntityBlock
extends BlockEntity
{
   private static final String ENTITY_BLOCK_NAME = "Entity Block";

   /**
    * The list of {@link DisplayItem DisplayItems} in this block.
    */
   private Vector entities = new Vector();

   /**
    * A prototype of the entities in this block.
    */
   private final DisplayItem entityPrototype;

   /**
    * Creates an Entity Block with the specified
    * properties, the specified block type and the specified
    * prototype for the entities in this block.
    */
   public EntityBlock(GpioProperties props, int blockId, DisplayItem prototype)
   {
      super(props);
      blockType = blockId;
      blockName = ENTITY_BLOCK_NAME;
      entityPrototype = prototype;
   }

   /**
    * Sets the objects in the Entity Block from an existing array
    * of {@link DisplayItem DisplayItems}.
    * If any of the objects in the specified array are not
    * DisplayItems, they are ignored.
    * @param items the array of DisplayItem items
    */
   public void setEntities(Object[] items)
   {
      entities.removeAllElements();
      if (items != null && items.length > 0)
      {
         DisplayItem item = null;
         for (int i = 0; i < items.length; i++)
         {
            if (items[i] instanceof DisplayItem)
            {
               item = (DisplayItem)items[i];
               // Every accepted item is rebound to this block's properties.
               item.setProperties(properties);
               entities.addElement(item);
            }
         }
      }
      int size = entities.size();
      // Option bit 1 and level 3 mark a non-empty block; an empty one gets level 0.
      setOptionBits(size > 0, 1);
      setRequiredLevel(size > 0 ? 0x0003 : 0x0000);
   }

   /**
    * Returns the entity prototype which this block contains.
    */
   public DisplayItem getEntityPrototype()
   {
      return entityPrototype;
   }

   /**
    * Returns the list of entities in this block.
    */
   public Object[] getEntitiesArray()
   {
      return entities.toArray();
   }

   /**
    * Returns the list of entities in this block as a Vector.
    */
   public Vector getEntitiesVector()
   {
      return entities;
   }

   /**
    * Clears the contents of this block.
    */
   public void reset()
   {
      // A null array leaves the list empty and clears the option bit and level.
      setEntities((Object[])null);
   }

   public void readData(DataInputStream din)
   throws IOException
   {
      if (entityPrototype != null)
      {
         // The header and count are read only when a prototype exists; otherwise nothing is
         // consumed.
         blockHeader = din.readShort();
         short size = din.readShort();
         // A count of zero or less leaves the current entities as they were, without resetting.
         if (size > 0)
         {
            Vector buf = new Vector(size);
            for (short i = 0; i < size; i++)
               buf.addElement(entityPrototype.read(din));
            setEntities(buf.toArray());
         }
      }
   }

   public void writeData(DataOutputStream dout)
   throws IOException
   {
      int size = entities.size();
      // An empty block writes nothing, not even its header, matching readData, which reads nothing
      // for zero.
      if (size > 0)
      {
         dout.writeShort(blockHeader);
         dout.writeShort(size);
      	DisplayItem item;
         Enumeration it = entities.elements();
      	while (it.hasMoreElements())
      	{
      	   item = (DisplayItem)it.nextElement();
            item.write(dout);
      	}
      }
   }
}

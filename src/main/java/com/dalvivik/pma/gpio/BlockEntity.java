package com.dalvivik.pma.gpio;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

/**
 * Abstract base class for the gpio's block entities.
 * A block is written as a 16 bit id, a 32 bit payload length
 * and the payload.
 */
public abstract class BlockEntity extends GpioBaseEntity {

   public static final String OPTIONS_CHANGED = "OPTIONS_CHANGED";
   public static final String LEVEL_CHANGED   = "LEVEL_CHANGED";

   private Vector listeners = new Vector();

   /**
    * This shared instance has an empty payload, so write() outputs nothing for it.
    */
   public static final BlockEntity EMPTY = new BlockEntity() {
      public void readPayload(DataInputStream dis) throws IOException {}
      public void writePayload(DataOutputStream dos) throws IOException {}
   };

   protected byte[] payload = null;
   protected int payloadLength = 0;
   protected int extra = 0;

   /**
    * Constructor #1
    */
   public BlockEntity() {
   }
   /**
    * Constructor #2
    * @param GpioProperties properties
    */
   public BlockEntity(GpioProperties properties) {
      // The built GpioProperties is a static store and no listener: nothing to register.
   }
   /**
    * Sets the level and notifies listeners when it changed.
    */
   public void setLevel(int category) {
      int oldCategory = getLevel();
      super.setLevel(category);
      int newCategory = getLevel();
      // Listeners are notified only when the stored value actually changed.
      if(oldCategory != newCategory)
         fireChange(LEVEL_CHANGED, new Integer(oldCategory), new Integer(newCategory));
   }
   /*
    * Sets the options (low 16 bits) and notifies listeners when they changed.
    */
   public void setOptions(int priority) {
      int oldPriority = getOptions();
      // Only the low 16 bits are kept. For example, 0x10005 is stored as 5.
      super.setOptions(priority&0xffff);
      int newPriority = getOptions();
      if(oldPriority != newPriority)
         fireChange(OPTIONS_CHANGED, new Integer(oldPriority), new Integer(newPriority));
   }
   /**
    * Highest id a block may use.
    */
   public int getMaxId() {
      return 32770;
   }
   /**
    * Entity type name of a block.
    */
   public String getEntityType() {
      return "Block";
   }
   /**
    * Register a listener for property changes.
    */
   public void addListener(PropertyChangeListener listener) {
      if(!listeners.contains(listener))
         listeners.addElement(listener);
   }
   /**
    * Remove a previously registered listener.
    */
   public void removeListener(PropertyChangeListener listener) {
      listeners.removeElement(listener);
   }
   /**
    * Send a property change event to all registered listeners
    */
   protected void fireChange(String field, Object oldValue, Object newValue, Object id) {
      // The size is read once, so listeners added during the notification are not called for this
      // event.
      int size = listeners.size();
      if(size > 0) {
         PropertyChangeEvent pce = new PropertyChangeEvent(this, field, oldValue, newValue);
         pce.setPropagationId(id);
         for(int i=0; i < size; i++)
            ((PropertyChangeListener)listeners.elementAt(i)).propertyChange(pce);
      }
   }
   /**
    * Field changed
    */
   protected void fireChange(String field, Object oldValue, Object newValue) {
      fireChange(field, oldValue, newValue, null);
   }
   /**
    * Hook for subclasses; does nothing here.
    */
   public void prepare() {
   }
   /**
    * Read parameters from a GpioFile
    */
   public GpioEntity read(DataInputStream dis) throws IOException {
      DataInputStream dis2 = null;
      GpioBlock entity = null;
      id = dis.readShort() & 0xffff;
      // Id 0 has no length prefix, and its entity reads straight from the outer stream. Every
      // other id is followed by a 32-bit length and that many payload bytes.
      if(id == 0) {
         entity = GpioProperties.getBlock(id);
         dis2 = dis;
      } else {
         payloadLength = dis.readInt();
         // The payload is consumed even when properties is null or the id is unknown, so the
         // stream stays aligned on the next block.
         payload = readBlock(dis, payloadLength);
         ByteArrayInputStream bais = new ByteArrayInputStream(payload);
         dis2 = new DataInputStream(bais);
         entity = GpioProperties.getBlock(id);
      }
      if(entity != null) {
         entity.readProperties(dis2);
      } else
         id = 0xffff;
      return (entity == null)?this:entity;
   }
   /**
    * Reads a block payload of the given length, growing the buffer
    * only as data actually arrives.
    */
   private static byte[] readBlock(DataInputStream dis, int length) throws IOException {
      if(length < 0)
         throw new IOException("Invalid block length: " + length);
      // The buffer starts small and grows only as bytes arrive, so a large declared length cannot
      // reserve memory that the stream does not actually contain.
      ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(length, 8192));
      byte[] buf = new byte[8192];
      int remaining = length;
      while(remaining > 0) {
         int n = dis.read(buf, 0, Math.min(buf.length, remaining));
         if(n < 0)
            throw new EOFException("Block truncated");
         baos.write(buf, 0, n);
         remaining -= n;
      }
      return baos.toByteArray();
   }
   /**
    * Write parameters to a GpioFile
    */
   public void write(DataOutputStream dos) throws IOException {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos2 = new DataOutputStream(baos);
      writePayload(dos2);
      byte[] pl = baos.toByteArray();
      // A block with an empty payload is left out of the output entirely, header included.
      if(pl.length > 0) {
         // The id is written as 16 bits, so ids above 65535 would lose their high bits.
         dos.writeShort(id);
         dos.writeInt(pl.length);
         dos.write(pl);
      }
   }
   /**
    * Read parameters from a GpioFile
    */
   public abstract void readPayload(DataInputStream dis) throws IOException;
   /**
    * Write parameters to a GpioFile
    */
   public abstract void writePayload(DataOutputStream dos) throws IOException;
}

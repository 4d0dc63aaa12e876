/*
 * Abstract base for a numbered block of a configuration stream. Each block is stored as an
 * unsigned 16-bit id, then a 32-bit byte length (left out for id 0), then the payload that
 * subclasses write in writeData and parse in readData. Changes to the index and to the kind
 * reported by getKind are sent to registered PropertyChangeListeners as LEVEL_CHANGED and
 * OPTIONS_CHANGED events, with the old and new values as Integers. The constructor that takes a
 * GpioProperties registers that configuration as a listener, and read uses the configuration to
 * map the id to the block instance that parses the payload.
 */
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

public abstract class BlockEntity extends GpioEntity2
{

  public final static String optionsChangedEvent = "OPTIONS_CHANGED";
  public final static String levelChangedEvent = "LEVEL_CHANGED";

  private Vector listeners = new Vector();

  /**
   * Shared block whose writeData produces no bytes, so write emits nothing for it, not even its
   * id.
   */
  public static final BlockEntity EMPTY = new BlockEntity()
  {
    @Override
    public void readData(DataInputStream inputStream) throws IOException {}
    @Override
    public void writeData(DataOutputStream outputStream) throws IOException {}
  };

  /**
   * Raw payload and declared length from the last read of a non-zero id; write does not use them.
   */
  protected byte[] data = null;
  protected int dataLength = 0;
  protected int reserved = 0;

  public BlockEntity() {}

  public BlockEntity(GpioProperties aConfig)
  {
    config = aConfig;
    addListener(aConfig); // hook up listener of block change to config
  }

  @Override
  public void setIndex(int level)
  {
     // The index is compared before and after the call, so no event fires when the index ends up
     // unchanged.
     int oldLevel = getIndex();
     super.setIndex(level);
     int newLevel = getIndex();
     if (oldLevel != newLevel)
     {
       fireChange(BlockEntity.levelChangedEvent, new Integer(oldLevel), new Integer(newLevel));
     }
  }

  // only the low 16 option bits apply to blocks
  @Override
  public void setOption(boolean set, int option)
  {
    int oldKind = getKind();
    // Only bits 0-15 pass through, so option 0x10001 is applied as 0x0001; the event fires only
    // when the kind actually changes.
    super.setOption(set, option & 0x00FFFF);
    int nextKind = getKind();
    if (oldKind != nextKind)
    {
      fireChange(BlockEntity.optionsChangedEvent, new Integer(oldKind), new Integer(nextKind));
    }
  }

  @Override
  public int getMaxId()
  {
    // Equals the highest extra-block address that GpioProperties.getBlock resolves (32768 + 3).
    return 32771;
  }

  @Override
  public String getEntityType()
  {
    return "Block";
  }


  public void addListener(PropertyChangeListener l)
  {
     // Duplicates are ignored, so a listener receives each event once.
     if (!listeners.contains(l))
       listeners.addElement(l);
  }

  public void removeListener(PropertyChangeListener l)
  {
     listeners.removeElement(l);
  }

  protected void fireChange(String eventName, Object oldValue, Object newValue, Object propagatoinId)
  {
    // Without listeners no event object is built; the propagation id is passed through unchanged
    // and is null from the three-argument overload.
    int count = listeners.size();
    if (count > 0)
    {
      PropertyChangeEvent evt = new PropertyChangeEvent(this, eventName, oldValue, newValue);
      evt.setPropagationId(propagatoinId);
      for (int i=0; i < count; i++)
        ((PropertyChangeListener)listeners.elementAt(i)).propertyChange(evt);
    }
  }

  protected void fireChange(String eventName, Object oldValue, Object newValue)
  {
    fireChange(eventName, oldValue, newValue, null);
  }

  public void refresh() {}

  @Override
  public GpioEntity read(DataInputStream inputStream) throws IOException
  {

    DataInputStream dataStream = null;
    BlockEntity eEntity = null;
    // Masking makes the id unsigned, so the stored short 0x8000 becomes 32768 rather than -32768.
    entityId = inputStream.readShort()&0xFFFF;
    if (entityId == 0)  // block 0 is stored without a length prefix
    {
      // Block 0 has no length prefix, so its readData reads straight from the outer stream and
      // must consume exactly its own bytes.
      eEntity = config.getBlock(entityId);
      dataStream = inputStream;
    }
    else
    {
      // read length of data packet
      dataLength = inputStream.readInt();
      // The payload is consumed even when there is no config, which leaves the stream positioned
      // at the next block.
      data = readBlockData(inputStream, dataLength);

      // continue only if config is present
      if (config != null)
      {
        ByteArrayInputStream dataBuffer = new ByteArrayInputStream(data);
        dataStream = new DataInputStream(dataBuffer);
        eEntity = config.getBlock(entityId);
      }
    }

    if (eEntity != null)
    {
      // The resolved block can be a different instance from the one read was called on; it takes
      // this instance's config before it parses.
      eEntity.setConfig(config);
      eEntity.readData(dataStream);
    }
    else
    {
      // An id that cannot be resolved is marked as 0xFFFF on this instance, and this instance is
      // returned in place of a block.
      entityId = 0xFFFF;
    }

    return eEntity==null?this:eEntity;
  }

  /**
   * Loops because read may return fewer bytes than asked for; for a length of 10000 it takes 8192
   * bytes and then 1808. A negative length is rejected, and the initial buffer is capped at 8192
   * so that a large declared length does not preallocate.
   */
  private static byte[] readBlockData(DataInputStream inputStream, int length) throws IOException
  {
    if (length < 0)
      throw new IOException("Invalid block length: " + length);
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 8192));
    byte[] chunk = new byte[8192];
    int remaining = length;
    while (remaining > 0)
    {
      int n = inputStream.read(chunk, 0, Math.min(chunk.length, remaining));
      if (n < 0)
        throw new EOFException("Unexpected end of block data");
      buffer.write(chunk, 0, n);
      remaining -= n;
    }
    return buffer.toByteArray();
  }

  @Override
  public void write(DataOutputStream outputStream) throws IOException
  {
    // The payload is buffered first so its length is known before the prefix is written; an empty
    // payload writes nothing at all.
    ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
    DataOutputStream dataStream = new DataOutputStream(dataBuffer);
    writeData(dataStream);
    byte[] data = dataBuffer.toByteArray();
    if (data.length > 0)
    {
      outputStream.writeShort(entityId);
      if (entityId != 0)  // block 0 is stored without a length prefix
        outputStream.writeInt(data.length);
      outputStream.write(data);
    }
  }

  public abstract void readData(DataInputStream inputStream) throws IOException;
  public abstract void writeData(DataOutputStream outputStream) throws IOException;

}

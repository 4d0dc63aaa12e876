/*
 * Base for gpio entities stored as a block: a 16-bit id, a 32-bit byte count, then a payload that
 * subclasses parse and produce through readPayload and writePayload. read decodes the header and
 * buffers the payload. It then asks the manager for the concrete block matching the id and has
 * that block parse the buffer. write serializes the payload first so its length can go before it.
 * Level and option changes go out as property change events to listeners kept in a local Vector,
 * which the properties-taking constructor seeds with the properties object itself.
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

/**
 * <p> Description: Base class for gpio entities that carry a length-prefixed data payload. </p>
 */
public abstract class BlockEntity
    extends AbstractGpioEntity {

  public static final String OPTIONS_EVENT = "OPTIONS_CHANGED";
  public static final String LEVEL_EVENT = "LEVEL_CHANGED";

  private Vector listeners = new Vector();

  /**
   * Shared instance whose payload hooks do nothing, so write emits no bytes for it.
   */
  public static final BlockEntity EMPTY_BLOCK = new BlockEntity() {
    public void readPayload(DataInputStream in) throws IOException {}

    public void writePayload(DataOutputStream out) throws IOException {}
  };

  protected byte[] payload = null;
  protected int payloadLength = 0;

  protected int extraFlags = 0;

  public BlockEntity() {
  }

  public BlockEntity(GpioProperties properties) {
    manager = properties;
    // GpioProperties is therefore a PropertyChangeListener, and it hears every level and option
    // event this block fires.
    addPropertyChangeListener(properties);
  }

  public void setLength(int length) {

    // The level is sampled before and after super.setLength, so LEVEL_EVENT fires only when
    // getLevel() actually changes, not on every length set.
    int oldLevel = getLevel();
    super.setLength(length);

    int newLevel = getLevel();
    if (oldLevel != newLevel) {
      firePropertyChange(LEVEL_EVENT, new Integer(oldLevel), new Integer(newLevel));
    }

  }

  public void setOptionBits(boolean enabled, int bits) {

    int oldOptions = getOptions();

    // Only the low 16 bits pass through; for example bits 0x30001 becomes 0x0001.
    super.setOptionBits(enabled, bits & 0xFFFF);

    int newOptions = getOptions();
    if (oldOptions != newOptions) {
      firePropertyChange(OPTIONS_EVENT, new Integer(oldOptions), new Integer(newOptions));
    }

  }

  public int getMaxId() {
    return 0x8002;
  }

  public String getEntityType() {
    return "Block";
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    // A duplicate registration, judged by equals, is ignored, so a listener is called once per
    // event.
    if (!listeners.contains(listener)) {
      listeners.addElement(listener);
    }
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    listeners.removeElement(listener);
  }

  protected void firePropertyChange(String propertyName, Object oldValue, Object newValue,
                                    Object propagationToken) {
    // The count is taken once, and the event object is built only when there is a listener; all
    // listeners share that one event with the given propagation id.
    int c = listeners.size();
    if (c > 0) {
      PropertyChangeEvent pce = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
      pce.setPropagationId(propagationToken);
      for (int i = 0; i < c; i++) {
        ( (PropertyChangeListener) listeners.elementAt(i)).propertyChange(pce);
      }
    }
  }

  protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    firePropertyChange(propertyName, oldValue, newValue, null);
  }

  public void afterLoad() {
  }

  public GpioEntity read(DataInputStream in) throws IOException {
    DataInputStream realData = null;

    BlockEntity it = null;
    // Masking keeps the id unsigned, so 0xFFFF reads as 65535 rather than -1.
    id = in.readShort() & 0xffff;
    if (id == 0) {
      it = manager.getBlock(id);
      // Id 0 has no length header; the chosen block reads straight from the input stream.
      realData = in;
    }
    else {
      payloadLength = in.readInt();
      // The payload is consumed even when no manager is attached, which keeps the stream
      // positioned at the next block.
      payload = readBlock(in, payloadLength);
      if (manager != null) {
        ByteArrayInputStream bytes = new ByteArrayInputStream(payload);
        realData = new DataInputStream(bytes);
        it = manager.getBlock(id);
      }
    }

    if (it != null) {
      it.setGpioProperties(manager);
      it.readPayload(realData);
    }
    else {
      id = 0xffff; //dummy block for unexpected entities
    }
    // For an id with no matching block, this entity itself is returned, marked with id 0xffff and
    // holding the raw payload bytes.
    return it == null ? this : it;
  }

  private static byte[] readBlock(DataInputStream in, int length) throws IOException {
    if (length < 0) {
      throw new IOException("Invalid block length: " + length);
    }
    // The initial capacity is capped at 8192, so a large declared length does not allocate
    // everything up front. Bytes are copied chunk by chunk: for example 20000 may arrive as 8192,
    // 8192 and 3616. An early end of stream raises EOFException.
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 8192));
    byte[] chunk = new byte[8192];
    int remaining = length;
    while (remaining > 0) {
      int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
      if (n < 0) {
        throw new EOFException();
      }
      buffer.write(chunk, 0, n);
      remaining -= n;
    }
    return buffer.toByteArray();
  }

  public void write(DataOutputStream stream) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream buffer = new DataOutputStream(bytes);
    writePayload(buffer);
    byte[] swap = bytes.toByteArray();
    // An empty payload writes nothing at all, not even the id.
    if (swap.length > 0) {
      stream.writeShort(id);
      stream.writeInt(swap.length);
      stream.write(swap);
    }
  }

  public abstract void readPayload(DataInputStream in) throws IOException;

  public abstract void writePayload(DataOutputStream out) throws IOException;
}

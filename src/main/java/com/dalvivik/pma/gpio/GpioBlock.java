package com.dalvivik.pma.gpio;

import com.dalvivik.pma.versionctrl.VersionControlUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of all blocks. On the stream a block is a short id and an int length followed by its data,
 * except for block 0. Every property change recomputes the serialized data and, if it changed,
 * fires PROPERTY_DATA_CHANGED.
 */
public abstract class GpioBlock extends GpioBaseEntity {
// The following Change Listener Constants represet the following combinations
// 1) OPTIONS Changed -- options of the block changed
// 2) LEVEL Changed -- level of the block changed

    public static final String PROPERTY_OPTIONS_CHANGED = "OPTIONS_CHANGED";
    public static final String PROPERTY_LEVEL_CHANGED = "LEVEL_CHANGED";
// The data of the block changed
    public static final String PROPERTY_DATA_CHANGED = "DATA_CHANGED";
    /**
     * Reused buffer for the re-serialization in firePropertyChanged; it also serves as the lock
     * for that work.
     */
    private final ByteArrayOutputStream chckDos = new ByteArrayOutputStream();
    /**
     * Static listeners, keyed by property name, that receive events from every block instance.
     */
    private static final Hashtable<String, Vector<PropertyChangeListener>> LISTENERS = new Hashtable<String, Vector<PropertyChangeListener>>();
    private Vector<PropertyChangeListener> listeners = new Vector<PropertyChangeListener>();

    protected byte[] blockData = null;
    protected int blockSize = 0;
    protected int formatId = 0;

    /**
     * @param level the level to set
     */
    @Override
    public void setLevel(int level) {
        int oldLevel = getLevel();
        super.setLevel(level);
        int newLevel = getLevel();
        // Fired even when the level did not change, unlike setOptions.
        firePropertyChanged(PROPERTY_LEVEL_CHANGED, oldLevel, newLevel);
    }

    /**
     * @param newOptions
     * A new set of options to apply to an entity
     */
    @Override
    public void setOptions(int newOptions) {
        int oldOptions = getOptions();
        super.setOptions(newOptions);
        // The value is re-read after the super call, so only options that really changed are
        // compared.
        newOptions = getOptions();
        if (newOptions != oldOptions) {
            firePropertyChanged(PROPERTY_OPTIONS_CHANGED, oldOptions, newOptions);
        }
    }

/**
 * get the maximal defined id of this entity type.
 * @return int
 */
    @Override
    public int getMaxId() {
        return 32772;
    }

/**
 * get the type of the entity.
 * @return String
 */
    @Override
    public String getEntityType() {
        return "Block";
    }

    /**
     * All the Listeners who are interest in the changes in any instance of this block
     * @param propertyChangeListener the listener to add
     * @param property the property to listen to
     */
    public static void ADD_ChangeListener(PropertyChangeListener propertyChangeListener, String property) {

        if (!LISTENERS.containsKey(property)) {
            LISTENERS.put(property, new Vector<PropertyChangeListener>());
        }

        LISTENERS.get(property).addElement(propertyChangeListener);
    }

    /**
     * Remove the listener who doesnt interested anymore
     * @param propertyChangeListener the listener to remove
     * @param property the property it listened to
     */
    public static void REMOVE_ChangeListener(PropertyChangeListener propertyChangeListener, String property) {

        // Removing a listener for an unknown property leaves an empty list registered for it.
        if (!LISTENERS.containsKey(property)) {
            LISTENERS.put(property, new Vector<PropertyChangeListener>());
        }

        LISTENERS.get(property).removeElement(propertyChangeListener);
    }

    /**
     * The listener who is interested in the changes of an instance of this block
     * @param propertyChangeListener the listener to add
     */
    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        // Duplicate listeners are ignored here, while the static registry accepts duplicates.
        if (!listeners.contains(propertyChangeListener)) {
            listeners.addElement(propertyChangeListener);
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        listeners.removeElement(propertyChangeListener);
    }

    protected void firePropertyChanged(String name, Object oldValue, Object newValue) {
        firePropertyChanged(name, oldValue, newValue, null);
    }

    /**
     * Notifies listeners first. It then re-serializes the block and compares CRC32 checksums of
     * the old and new data. If they differ, it sets the CHECK_SAVE_NEEDED system property and
     * fires PROPERTY_DATA_CHANGED.
     */
    protected final void firePropertyChanged(String name, Object oldValue, Object newValue, Object propId) {

        sendPropertyChangeEvent(name, oldValue, newValue, propId);

        synchronized (chckDos) {
            byte[] oldData = null;

            chckDos.reset();
            try {
                if (blockData != null) {
                    // A copy is taken before write replaces blockData, so the old data can still
                    // be compared.
                    oldData = blockData.clone();
                }

                write(new DataOutputStream(chckDos));
                // A null side counts as checksum 0. Going from no data to data whose checksum is 0
                // would therefore not be detected.
                long oldChecksum = oldData == null ? 0 : VersionControlUtils.getCRC32Checksum(oldData);
                long newChecksum = blockData == null ? 0 : VersionControlUtils.getCRC32Checksum(blockData);

                if (oldChecksum != newChecksum) {
                    System.setProperty("CHECK_SAVE_NEEDED", Boolean.TRUE.toString());
                    sendPropertyChangeEvent(PROPERTY_DATA_CHANGED, oldData, blockData, null);
                }

            } catch (IOException ex) {
                Logger.getLogger(GpioBlock.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

    private void sendPropertyChangeEvent(String name, Object oldVal, Object newVal, Object propId) {
        PropertyChangeEvent pce = new PropertyChangeEvent(this, name, oldVal, newVal);
        pce.setPropagationId(propId);
        // Instance listeners run before the static ones registered for this property.
        Enumeration<PropertyChangeListener> list = listeners.elements();
        while (list.hasMoreElements()) {
            PropertyChangeListener listener = list.nextElement();
            listener.propertyChange(pce);
        }

        if (GpioBlock.LISTENERS.containsKey(name)) {
            list = GpioBlock.LISTENERS.get(name).elements();
            while (list.hasMoreElements()) {
                PropertyChangeListener listener = list.nextElement();
                listener.propertyChange(pce);
            }
        }
    }

    /**
     * mark this block as invalid
     */
    public void reset() {
        // Null data makes the next firePropertyChanged treat the block as changed, unless the new
        // data also checksums to 0.
        blockData = null;
    }
    
/**
 * parse the provided DataInputStream and populate the matching block from the stream.
 * @param dis <code>DataInputStream</code>
 * @return GpioEntity the block which was read from the stream, or this one if no block matches the id
 * @throws IOException
 */
    @Override
    public GpioEntity read(DataInputStream dis) throws IOException {
        DataInputStream disData = null; // data stream for reading
        GpioBlock block = null;
        // Masked so ids above 32767 stay positive, for example 0x8004 becomes 32772.
        id = dis.readShort()&0xFFFF;

        // Block 0 has no length prefix; its properties are read straight from the outer stream.
        if (id == 0) { // read directly from the stream
            block = GpioProperties.getBlock(id);
            disData = dis;
        } else {
            blockSize = dis.readInt();
            // The data is buffered so that a block reading too little or too much cannot shift the
            // outer stream.
            blockData = readBlockData(dis, blockSize);

// convert to a data input stream
            ByteArrayInputStream bisData = new ByteArrayInputStream(blockData);
            disData = new DataInputStream(bisData);
            block = GpioProperties.getBlock(id);
        }

        if (block != null) {
            block.readProperties(disData);
        } else {
            // 0xFFFF marks an unknown id. The block's bytes are already consumed, so reading can
            // continue past it.
            id = 0xFFFF;
        }
        return (block == null) ? this : block;
    }

    /**
     * Reads in chunks of up to 8192 bytes so a large declared size does not allocate its full
     * length up front. readFully throws EOFException if the stream ends before size bytes are
     * read.
     */
    private static byte[] readBlockData(DataInputStream dis, int size) throws IOException {
        if (size < 0) {
            throw new IOException("Invalid block size: " + size);
        }
        byte[] chunk = new byte[Math.min(size, 8192)];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(chunk.length);
        int remaining = size;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            dis.readFully(chunk, 0, n);
            bos.write(chunk, 0, n);
            remaining -= n;
        }
        return bos.toByteArray();
    }

/**
 * write the contents of this entity to the provided DataOutputStream.
 * @param dos <code>DataOutputStream</code>
 * @throws IOException
 */
    @Override
    public void write(DataOutputStream dos) throws IOException {

        ByteArrayOutputStream bosData = new ByteArrayOutputStream();
        DataOutputStream dosData = new DataOutputStream(bosData);

        writeProperties(dosData); // have the block write itself into dosData

// now write the data from the output stream to block data
        blockData = bosData.toByteArray();
// do not write out empty blocks
        if (blockData.length > 0) {
            dos.writeShort(id);
            dos.writeInt(blockData.length);
            dos.write(blockData);
        }

    }

/**
 * implemented by the blocks:
 * read the specific fields of each block
 */
    abstract public void readProperties(DataInputStream dis) throws IOException;

/**
 * implemented by the blocks:
 * write the speciffic fields of each block to the DataOutputStream
 * @param dos <code>DataOutputStream</code>
 */
    abstract public void writeProperties(DataOutputStream dos) throws IOException;

}

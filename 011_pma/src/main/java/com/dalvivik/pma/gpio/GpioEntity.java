package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.components.TextEntry;
import com.dalvivik.pma.util.ListingEntity;
import com.dalvivik.pma.util.MessageBundle;

/**
 * Shared contract for GPIO entities: description, options, level, type, dependency checks and
 * binary read/write.
 */
public interface GpioEntity extends ListingEntity    {

    public final static MessageBundle resources = new MessageBundle ('e', "com.dalvivik.pma.resources.GpioConfigManager");
    public final static TextEntry componentHelper = new TextEntry ();

    /**
     * Mode constants.
     */
    public final static int MODE_NONE = 0x00;
    public final static int MODE_READ = 0x01;
    public final static int MODE_WRITE = 0x02;

    /**
     * Access constants.
     */
    public final static int ACCESS_NONE = 0x00;
    public final static int ACCESS_READ = 0x01;
    public final static int ACCESS_WRITE = 0x02;
    /**
     * Equals 0x03, the read and write bits together.
     */
    public final static int ACCESS_READ_WRITE = ACCESS_READ+ACCESS_WRITE;


    /**
     * Checks whether this component uses the given entity.
     *
     * @param entityType The type of the entity being checked.
     * @param entityId The id of the entity being checked.
     * @param validation The tree to add the validation nodes to, if any.
     * @return True if this component uses the specified entity, false if not.
     */
    public boolean usesGpioEntity (int entityType, int entityId, DefaultMutableTreeNode validation);


    public GpioProperties getGpioProperties ();


    public void setGpioProperties (GpioProperties owner);


    public String describe ();


    public int getOptions ();


    public int getLevel ();


    public int getType ();


    /**
     * Methods for reading and writing entities in the GPIO.
     */
    public GpioEntity read (DataInputStream dataStream) throws IOException;


    public void write (DataOutputStream dataStream) throws IOException;
}

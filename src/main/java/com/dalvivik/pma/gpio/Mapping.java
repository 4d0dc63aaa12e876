package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

// ----------------------------------------------------------------------------
/**
 * <pre>
 * Mapping entity.
 * 
 * A mapping connects a trigger (event) with a task (action).
 * </pre>
 */
// ----------------------------------------------------------------------------
public class Mapping extends GpioBaseEntity implements Cloneable {

    // ----------------------------------------------------------------------------
    // PUBLIC FIELDS
    // ----------------------------------------------------------------------------
    /** info block tag of the flags field */
    public static final int INFO_FLAGS        = 0x00;
    // type: mapping
    /** no flag set */
    public static final int FLAG_NONE         = 0x00000000;
    /** indicates that mapping is disabled */
    public static final int FLAG_DISABLE      = 0x00000001;
    /** indicates that mapping does not wait for the completion of action */
    public static final int FLAG_UNINTERRUPTED= 0x00000002;

    /** indicates that mapping contains an error in the trigger */
    public static final int FLAG_EVENT_ERROR  = 0x00010000;
    /** indicates that mapping contains a trigger which isn't supported by this printer */
    public static final int FLAG_EVENT_WARNING= 0x00020000;
    /** indicates that mapping contains an error in the task */
    public static final int FLAG_ACTION_ERROR  = 0x00040000;
    /** indicates that mapping contains a task which isn't supported by this printer */
    public static final int FLAG_ACTION_WARNING= 0x00080000;
    
    // ----------------------------------------------------------------------------
    // MEMBER VARIABLES
    // ----------------------------------------------------------------------------
    /** event object (left side of this object member) */
    private GpioEvent gpioEvent;
    /** action object (right side of this object member) */
    private GpioAction gpioAction;
    /** flags field to specifiy different mapping settings*/
    private int flags = FLAG_NONE;
    /** instance of gpio event to read events from stream */
    private static GpioEvent eventReader = new GpioEvent();
    /** instance of gpio action to read action from stream */
    private static GpioAction actionReader = new GpioAction();

    // ----------------------------------------------------------------------------
    // PUBLIC METHODS
    // ----------------------------------------------------------------------------

    // ----------------------------------------------------------------------------------------------------
    /**
     * Creates a default mapping.
     */
    // ----------------------------------------------------------------------------------------------------
    public Mapping() {
        // The default mapping has an empty name and fresh default event and action objects.
        this("", new GpioEvent(), new GpioAction());
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * Creates a mapping from the specified parameters
     * 
     * @param aName name of this mapping
     * @param anEvent event object
     * @param anAction action object
     */
    // ----------------------------------------------------------------------------------------------------
    public Mapping(String aName, GpioEvent anEvent, GpioAction anAction) {
        this(aName, anEvent, anAction, null);
    }
    
    // ----------------------------------------------------------------------------------------------------
    /**
     * Creates a mapping from the specified parameters
     * 
     * @param aName name of this mapping
     * @param anEvent event object
     * @param anAction action object
     * @param aGpioProperties gpio properties of this mapping
     */
    // ----------------------------------------------------------------------------------------------------
    public Mapping(String aName, GpioEvent anEvent, GpioAction anAction, GpioProperties aGpioProperties) {

        name = aName;
        setGpioEvent(anEvent);
        setGpioAction(anAction);
        // A mapping's level is the higher of its event's and its action's level.
        setLevel(Math.max(anEvent.getLevel(),anAction.getLevel()));

    }

    /**
     * Returns the maximum id allowed for mapping
     */
    @Override
    public int getMaxId() {
        return Integer.MAX_VALUE;
    }

    /**
     * Returns the type of this entity.
     * @return the type of this entity
     */
    @Override
    public String getEntityType() {
        return "Mapping";
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * Sets the specified GpioEvent for this mapping
     * @param aGpioEvent a GpioEvent object
     */
    // ----------------------------------------------------------------------------------------------------
    void setGpioEvent(GpioEvent aGpioEvent) {
        gpioEvent = aGpioEvent;
        // The event's options are switched on for this mapping as well.
        setOption(true, gpioEvent.getOptions());
    }
    
    // ----------------------------------------------------------------------------------------------------
    /**
     * Returns the event of this mapping
     * @return a GpioEvent
     */
    // ----------------------------------------------------------------------------------------------------
    public GpioEvent getGpioEvent() {
        return gpioEvent;
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * Sets the action for this mapping
     * @param aGpioAction an action object
     */
    // ----------------------------------------------------------------------------------------------------
    void setGpioAction(GpioAction aGpioAction) {
        gpioAction = aGpioAction;
        setOption(true, gpioAction.getOptions());
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * Returns the action object of this mapping
     * @return a action object
     */
    // ----------------------------------------------------------------------------------------------------
    public GpioAction getGpioAction() {
        return gpioAction;
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * Tests whether the specified flag is set.
     * @param aFlag the flag to be check
     * @return <code>true</code> is the specified flag is set, <code>false</code> otherwise
     */
    // ----------------------------------------------------------------------------------------------------
    public boolean testFlag(int aFlag) {
        return ((flags & aFlag) > 0);
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * Sets the specified flag.
     * @param aFlag a flag to be set
     */
    // ----------------------------------------------------------------------------------------------------
    public void setFlag(int aFlag) {
        flags |= aFlag;
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * Clears the specified flag.
     * @param aFlag a flag to be cleared
     */
    // ----------------------------------------------------------------------------------------------------
    public void clearFlag(int aFlag) {
        flags &= ~aFlag;
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * Clears all flags.
     */
    // ----------------------------------------------------------------------------------------------------
    public void resetFlags() {
        flags = FLAG_NONE;
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * Creates and returns a copy of this mapping.
     * @return a copy of this object
     */
    // ----------------------------------------------------------------------------------------------------
    @Override
    public Object clone() {

        Mapping newMapping;

        try {
            newMapping = (Mapping) super.clone();
            // The event and action are cloned too, so editing the copy leaves this mapping's parts
            // untouched.
            newMapping.name = new String(name);

            newMapping.gpioEvent = (GpioEvent) gpioEvent.clone();
            newMapping.gpioAction = (GpioAction) gpioAction.clone();

        } catch (CloneNotSupportedException e) {
            newMapping = null;
        }

        return newMapping;
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * Returns the name, event and action of this mapping.
     * @return a string describing this mapping
     */    
    // ----------------------------------------------------------------------------------------------------
    @Override
    public String toString() {
        return name + " - " + gpioEvent + " - " + gpioAction;
    }
    
    // ----------------------------------------------------------------------------------------------------
    /**
     * Checks if this mapping uses specified entity.
     * @param anEntityType type of entity
     * @param anEntityId id of entity
     * @param aParentNode parent node where information is added
     */
    // ----------------------------------------------------------------------------------------------------
    @Override
    public boolean usesGpioEntity(int anEntityType, int anEntityId, DefaultMutableTreeNode aParentNode) {
        
        // The count is saved so the return value reports only nodes added by this call.
        int childCount = aParentNode.getChildCount();
        
        // The info node is attached only when the event or the action added children to it.
        DefaultMutableTreeNode mappingNode = createInfoNode();
        
        gpioEvent.usesGpioEntity(anEntityType, anEntityId, mappingNode);
        gpioAction.usesGpioEntity(anEntityType, anEntityId, mappingNode);

        if (mappingNode.getChildCount() > 0) {
            aParentNode.add(mappingNode);
        }

        return aParentNode.getChildCount() > childCount;
        
    }
    
    // ----------------------------------------------------------------------------------------------------
    /**
     * Checks if mapping data are consistent.
     */
    // ----------------------------------------------------------------------------------------------------
    @Override
    public int validateEntity() {
        
        int result = 0;
        int state = gpioEvent.validateEntity();

        // A disable set by an earlier error is lifted and set again if either side still reports
        // an error; a disable the user set stays. In the result, bit 1 means error and bit 2 means
        // warning. For example, an event warning plus an action error gives 3.
        if ((flags & (FLAG_EVENT_ERROR | FLAG_ACTION_ERROR)) != 0) {
            clearFlag(FLAG_DISABLE);
        }
        
        if (state == 2) {
            setFlag(FLAG_DISABLE);
            setFlag(FLAG_EVENT_ERROR);
            clearFlag(FLAG_EVENT_WARNING);
            result |= 1;
        } else if (state == 1) {
            setFlag(FLAG_EVENT_WARNING);
            clearFlag(FLAG_EVENT_ERROR);
            result |= 2;
        } else {
            clearFlag(FLAG_EVENT_ERROR);
            clearFlag(FLAG_EVENT_WARNING);
        }

        state = gpioAction.validateEntity();
        if (state == 2) {
            setFlag(FLAG_DISABLE);
            setFlag(FLAG_ACTION_ERROR);
            clearFlag(FLAG_ACTION_WARNING);
            result |= 1;
        } else if (state == 1) {
            setFlag(FLAG_ACTION_WARNING);
            clearFlag(FLAG_ACTION_ERROR);
            result |= 2;
        } else {
            clearFlag(FLAG_ACTION_ERROR);
            clearFlag(FLAG_ACTION_WARNING);
        }        
        
        return result;
        
    }
    
    // ----------------------------------------------------------------------------------------------------
    /**
     * Returns mapping as string
     * 
     * @return mapping as string
     */
    // ----------------------------------------------------------------------------------------------------
    public String mappingToString() {
        
        String result = "\n<MAPPING " + name + " >\n";
        result += gpioEvent.eventToString();
        result += gpioAction.toString();
        return result + "</MAPPING>\n";

    }
    
    // ----------------------------------------------------------------------------------------------------
    /**
     * Reads a mapping from the specified stream.
     * 
     * @param aDataInputStream stream from which mapping are read.
     * @return the newly read mapping
     */
    // ----------------------------------------------------------------------------------------------------
    @Override
    public GpioEntity read(DataInputStream aDataInputStream) throws IOException {
        
        byte[] infoBlock;
        int  infoLength;
        Mapping newMapping = new Mapping();
        
        // The info block is a tag byte, four flag bytes (high byte first), then the name bytes
        // filling the rest. A one-byte name gives a length of 6.
        infoLength = aDataInputStream.readShort();
        if (infoLength > 0) {
            infoBlock = new byte[infoLength];
            aDataInputStream.readFully(infoBlock);

            // After the first entry, index is set to infoLength, so the body runs once.
            for (int index=0; index < infoLength; index = infoLength) {
                switch (infoBlock[index]) {
                    case INFO_FLAGS:
                        index++;
                        newMapping.flags |= infoBlock[index++] << 24;
                        newMapping.flags |= infoBlock[index++] << 16;
                        newMapping.flags |= infoBlock[index++] << 8;
                        newMapping.flags |= infoBlock[index++] << 0;
                        break;
                    default:
                        //do nothing: unkown flags are ignored
                }
                // Every byte after the flags is taken as the name.
                newMapping.name = new String(infoBlock, index, infoLength-index);
            }
        }

        // The static readers only parse the stream; the parsed event and action they return are
        // stored in the new mapping.
        GpioEvent event = (GpioEvent) eventReader.read(aDataInputStream);
        newMapping.setGpioEvent(event);
        GpioAction action = (GpioAction) actionReader.read(aDataInputStream);
        newMapping.setGpioAction(action);

        // This keeps the level rule from the constructor for mappings read from a stream.
        newMapping.setLevel(Math.max(event.getLevel(),action.getLevel()));
        
        return newMapping;
        
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * Writes the current object to the specified stream.
     * 
     * @param aDataOutputStream stream to which this object is written.
     */
    // ----------------------------------------------------------------------------------------------------
    @Override
    public void write(DataOutputStream aDataOutputStream) throws IOException {

        // The name is trimmed in place, so this mapping keeps the trimmed name after writing.
        name = name.trim();
        // the length field counts the encoded name bytes, not the characters
        byte[] nameBytes = name.getBytes();
        int len = nameBytes.length;
        // The extra 5 covers the tag byte and the four-byte flags int.
        aDataOutputStream.writeShort(len + 5);
        aDataOutputStream.write(INFO_FLAGS);
        aDataOutputStream.writeInt(flags);
        if (len > 0) {
            aDataOutputStream.write(nameBytes);
        }
        gpioEvent.write(aDataOutputStream);
        gpioAction.write(aDataOutputStream);

    }

}

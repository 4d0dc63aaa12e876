/*
 * Holds the blocks that make up a GPIO configuration and keeps the version block's options and
 * level in step with the other blocks. Block ids select instances from two fixed arrays: ids 0 to
 * 7 index entityBlocks directly and ids from 32768 index extraBlocks, which is how getBlock,
 * getEntities and writeConfig reach them. propertyChange handles OPTIONS_CHANGED by OR-ing every
 * block's options into the version block, and handles LEVEL_CHANGED by raising or recomputing its
 * level. While resetAll runs afterLoad on each block, the notifying flag makes propertyChange
 * ignore events. writeConfig buffers every block except the version block, which it writes first.
 */
package com.dalvivik.pma.gpio;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class GpioProperties implements GpioConstants, PropertyChangeListener
{
    private MappingBlock    mappingBlock     = new MappingBlock (this);
    private VersionBlock    levelBlock       = new VersionBlock (this);
    private ConfigEntry     valueBlock       = new ConfigEntry (this);
    private PrinterModelBlock   counterBlock     = new PrinterModelBlock (this);
    /**
     * Each block's position in this array is its id for getBlock: 0 mapping, 1 version, 2 printer
     * model, 3 GpioField entities, 4 ReportEntity, 5 GpioSection, 6 TimerEntity, 7 config entry;
     * getEntities, getEntityInstance and writeConfig depend on these positions.
     */
    private final BlockEntity[]   entityBlocks     = {
        mappingBlock,
        levelBlock,
        counterBlock,
        new EntityBlock (this, 3, new GpioField()),
        new EntityBlock (this, 4, new ReportEntity()),
        new EntityBlock (this, 5, new GpioSection()),
        new EntityBlock (this, 6, new TimerEntity()),
        valueBlock
    };
    private GpioProgramDocument  descriptionBlock = new GpioProgramDocument (this);
    private PasswordBlock    passwordBlock    = new PasswordBlock (this);
    /**
     * Reached through getBlock ids 32768, 32769 and 32770, in this order; the last one is the
     * table name block owned by mappingBlock.
     */
    private final BlockEntity[]   extraBlocks      = {
        descriptionBlock,
        passwordBlock,
        mappingBlock.tableNameBlock
    };
    protected GpioMapFrame    owner        = null;
    private int      flags        = 0;
    /**
     * True while resetAll is running; propertyChange drops every event while it is set, so
     * afterLoad calls do not feed back into the version block.
     */
    private boolean     notifying      = false;


    public GpioProperties (GpioMapFrame mapFrame)
    {
        owner = mapFrame;
    }


    public void propertyChange (PropertyChangeEvent event)
    {
        // The old and new values must be Integers for both handled event names, or the casts below
        // throw.
        if (!notifying) {
            String id = event.getPropertyName();
            Object oldValue = event.getOldValue();
            Object newValue = event.getNewValue();
            Object source = event.getSource();

            if (id.equals ("OPTIONS_CHANGED")) {
                applyOptionsChange (source, ((Integer)oldValue).intValue(), ((Integer)newValue).intValue());
            } else if (id.equals ("LEVEL_CHANGED")) {
                updateLevel ((Integer)oldValue, (Integer)newValue);
            }
        }
    }


    /**
     * Rebuilds the version block's options as the OR of every other block's options. The source
     * block contributes newValue rather than its getOptions(), so the result does not depend on
     * whether the source has stored the value yet. The version block itself is skipped, so bits
     * that no block still sets are dropped. Example: if the source reports 0x4 and the mapping
     * block holds 0x1, the new options are 0x5.
     */
    private void applyOptionsChange (Object source, int previousValue, int newValue)
    {
        BlockEntity     entity;
        int       options;

        options = 0;
        BlockEntity[] entities = getAllBlocks();

        for (int eCount = 0; eCount < entities.length; eCount++) {
            entity = entities[eCount];

            if (entity == source) {
                options |= newValue;
            } else if (entity != levelBlock) {
                options |= entity.getOptions();
            }
        }

        levelBlock.setOptions (options);
    }


    /**
     * On a decrease, takes the highest getLevel of all blocks except the version block, but no
     * lower than newLevel, and passes it to levelBlock.setLength. Example: previous 5, new 2,
     * other blocks at most 3, giving 3. An increase is applied only if it is above the current
     * level; any other change leaves the level as it is.
     */
    private void updateLevel (int previousLevel, int newLevel)
    {
        if (newLevel < previousLevel) {
            // The level went down; use the highest level of all
            // other blocks, but at least the new level
            BlockEntity     entity;
            int       level;

            level = newLevel;
            BlockEntity[] entities = getAllBlocks();

            for (int eCount = 0; eCount < entities.length; eCount++) {
                entity = entities[eCount];

                if (entity != levelBlock) {
                    level = Math.max (entity.getLevel(), level);
                }
            }

            levelBlock.setLength (level);

        } else if (newLevel > levelBlock.getLevel()) {
            // Increase the version level
            levelBlock.setLength (newLevel);
        }
    }


    /**
     * Returns null for negative ids, for ids 8 to 32767, and for ids past 32770. Example: 32769
     * becomes 1 and selects passwordBlock.
     */
    public BlockEntity getBlock (int id)
    {
        BlockEntity   block = null;

        if (id >= 0 && id < entityBlocks.length) {
            block = entityBlocks[id];

        } else if (id >= 32768) {
            // Extra blocks are numbered from 32768 on
            id -= 32768;

            if (id < extraBlocks.length) {
                block = extraBlocks[id];
            }
        }

        return (block);
    }


    public void setCounter (int initValue)
    {
        counterBlock.setModel (initValue);
    }


    public int getCounter ()
    {
        return counterBlock.getModel ();
    }


    public int getLevel ()
    {
        return levelBlock.getLevel ();
    }


    /**
     * Does nothing; options are kept in the level block.
     */
    public void setOptionBits (boolean add, int options)
    {
    }


    /**
     * Options are read from the version block, which applyOptionsChange keeps as the union of all
     * blocks' options.
     */
    public boolean isOptionSet (int options)
    {
        return levelBlock.hasOption (options);
    }


    public void setDescription (String description)
    {
        descriptionBlock.setName (description);
    }


    public String getDescription ()
    {
        return (descriptionBlock.getName ());
    }


    public void setPassword (String password)
    {
        passwordBlock.setPassword (password);
    }


    public String getPassword ()
    {
        return (passwordBlock.getPassword ());
    }


    /**
     * Maps an entity type to a block's list: 0 to block 3, 1 to block 5, 2 to block 4, 6 to the
     * mapping tables, and 7 to block 6. Any other type returns null.
     */
    public Vector getEntities (int type)
    {
        Vector    list;

        list = null;

        switch (type) {
            case 0:
                list = ((EntityBlock)entityBlocks[3]).getEntityVector ();
                break;

            case 1:
                list = ((EntityBlock)entityBlocks[5]).getEntityVector ();
                break;

            case 2:
                list = ((EntityBlock)entityBlocks[4]).getEntityVector ();
                break;

            case 6:
                list = mappingBlock.getTables ();
                break;

            case 7:
                list = ((EntityBlock)entityBlocks[6]).getEntityVector ();
                break;
        }

        return (list);
    }


    /**
     * Accepts 0 to 8, a wider range than getEntityInstance handles. Types 3 to 6 and 8 reach its
     * default branch and throw, while types outside 0 to 8 return null.
     */
    private boolean isValidEntityType (int type)
    {
        return (type >= 0 && type <= 8);
    }


    public AbstractGpioEntity getEntity (int type)
    {
        AbstractGpioEntity  entity;
        Vector       entities;

        entity = null;
        entities = getEntities (type);

        // Only the first element is returned; the result is null when the type has no list or the
        // list is empty.
        if (entities != null && entities.size() > 0) {
            entity = (AbstractGpioEntity)entities.elementAt (0);
        }

        return (entity);
    }


    public AbstractGpioEntity findEntity (int id, int type)
    {
        AbstractGpioEntity  entity;
        Vector       entities;

        entity = null;
        entities = getEntities (type);

        if (entities != null) {
            entity = GpioProperties.findEntityInList (id, entities);
        }

        return (entity);
    }


    /**
     * Scans the list linearly and stops at the first element whose getId matches. It skips
     * elements that are not AbstractGpioEntity and returns null for a null list or when nothing
     * matches.
     */
    public static AbstractGpioEntity findEntityInList (int id, Vector entities)
    {
        AbstractGpioEntity  entity;
        Object       obj;
        Enumeration    elements;

        entity = null;

        if (entities != null) {
            for (elements = entities.elements(); elements.hasMoreElements() && entity == null; ) {
                obj = elements.nextElement();

                if (obj instanceof AbstractGpioEntity) {
                    if (((AbstractGpioEntity)obj).getId() == id) {
                        entity = (AbstractGpioEntity)obj;
                    }
                }
            }
        }

        return (entity);
    }


    /**
     * Get an entity instance of the specified type from its entity block.
     */
    protected AbstractGpioEntity getEntityInstance (int type) throws NoSuchElementException
    {
        AbstractGpioEntity  entity;

        entity = null;

        // Type 6 has a list in getEntities but no case here, so it throws like types 3, 4, 5 and
        // 8.
        if (isValidEntityType (type)) {
            switch (type) {
                case 0:
                    entity = ((EntityBlock)entityBlocks[3]).getEntityFactory();
                    break;

                case 1:
                    entity = ((EntityBlock)entityBlocks[5]).getEntityFactory();
                    break;

                case 2:
                    entity = ((EntityBlock)entityBlocks[4]).getEntityFactory();
                    break;

                case 7:
                    entity = ((EntityBlock)entityBlocks[6]).getEntityFactory();
                    break;

                default:
                    throw (new NoSuchElementException ("GpioProperties.getEntityInstance() - Invalid entity type ["+
                                                       type+"]"));
            }
        }

        return (entity);
    }


    /**
     * Returns a new array of eleven blocks, entity blocks first and then extra blocks; the option
     * and level updates and resetAll iterate over it.
     */
    private BlockEntity[] getAllBlocks ()
    {
        BlockEntity[]   entities;

        entities = new BlockEntity[entityBlocks.length+extraBlocks.length];
        int       offset;

        offset = 0;

        for (int eCount = 0; eCount < entityBlocks.length; eCount++) {
            entities[offset++] = entityBlocks[eCount];
        }

        for (int eCount = 0; eCount < extraBlocks.length; eCount++) {
            entities[offset++] = extraBlocks[eCount];
        }

        return (entities);
    }



    /**
     * Resets every block; does nothing while a reset is already running.
     */
    public void resetAll ()
    {
        BlockEntity[]   entities;

        // The check and set happen under the lock, so only one caller runs the reset at a time; a
        // second caller returns at once instead of waiting.
        synchronized (this) {
            if (notifying) {
                return;
            } else {
                notifying = true;
            }
        }

        // An exception from any afterLoad is printed, and the blocks after the failing one are not
        // reset; notifying is cleared in every case.
        try {
            entities = getAllBlocks();

            for (int eCount = 0; eCount < entities.length; eCount++) {
                entities[eCount].afterLoad();
            }

        } catch (Exception exception) {
            System.out.println (exception);

        } finally {
            notifying = false;
        }
    }


    public void setFlags (int flgs)
    {
        // Bits can only be added here. hasFlags is true only when every bit of flgs is set, so
        // hasFlags(0) is always true.
        flags |= flgs;
    }


    public boolean hasFlags (int flgs)
    {
        return ((flags&flgs) == flgs);
    }


    public void writeConfig (DataOutputStream dataStream) throws IOException
    {
        BlockEntity.EMPTY_BLOCK.setGpioProperties (this);

        ByteArrayOutputStream   binStream;
        DataOutputStream    blockStream;

        binStream = new ByteArrayOutputStream ();
        blockStream = new DataOutputStream (binStream);

        /*-------------------------------------------------------------------------
         *  Handle the value block first.
         *-------------------------------------------------------------------------*/
        ConfigEntry entryBlock;

        entryBlock = (ConfigEntry)getBlock (7);

        // With option 1 set, the config entry block is written and the shared resetAction value
        // becomes 0. Otherwise the block is left out and its value is carried in resetAction
        // instead.
        if (entryBlock.hasOption (1)) {
            entryBlock.write (blockStream);
            GpioAction.resetAction.value = 0;
        } else {
            GpioAction.resetAction.value = entryBlock.getValue ();
        }

        // Fields, sections, reports and timers
        getBlock (3).write (blockStream);
        getBlock (5).write (blockStream);
        getBlock (4).write (blockStream);
        getBlock (6).write (blockStream);

        // Description, password and printer model blocks
        getBlock (32768).write (blockStream);
        getBlock (32769).write (blockStream);
        getBlock (2).write (blockStream);

        // Mapping block, then the table name block
        getBlock (0).write (blockStream);
        getBlock (32770).write (blockStream);

        // The version block goes straight to the output, ahead of the buffered blocks
        getBlock (1).write (dataStream);

        // The buffered blocks follow in this order: config entry (if written), fields, sections,
        // reports, timers, description, password, printer model, mapping, table names.
        dataStream.write (binStream.toByteArray ());
    }
}

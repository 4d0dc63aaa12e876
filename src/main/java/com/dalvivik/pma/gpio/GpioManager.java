package com.dalvivik.pma.gpio;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.JFrame;

//============================================================================
/** Manages GPIO configuration data.
 * Holds the entity blocks and the other blocks so they can be reset
 * and saved together, and keeps the version block's options and level
 * up to date with the other blocks.
 */
public class GpioManager implements GpioConstants, PropertyChangeListener {
    // ========================================================================
    // block objects
    // ========================================================================

    // the blocks are those of the one GPIO document (GpioProperties)
    private MappingTableBlock mappingBlock = (MappingTableBlock) GpioProperties.getBlock(0);

    /**
     * Version block; its option flags and level are rebuilt from every other block.
     */
    private VersionBlock optionBlock = (VersionBlock) GpioProperties.getBlock(1);

    private ConfigurationBlock levelBlock = (ConfigurationBlock) GpioProperties.getBlock(7);

    private PrinterModelBlock modeBlock = (PrinterModelBlock) GpioProperties.getBlock(2);

    // blocks reachable by index 0-7
    private final GpioBlock[] entities = new GpioBlock[] {
        // MappingBlock:
        mappingBlock,
        optionBlock,

        // PrinterModelBlock:
        modeBlock,

        // GpioField
        new EntityBlock(3, new GpioField()),

        // ReportEntity:
        GpioProperties.getBlock(4),

        // GpioSection:
        GpioProperties.getBlock(5),

        // TimerEntity:
        GpioProperties.getBlock(6),

        // ActionSettings
        levelBlock
    };

    // blocks reachable by index 32768 and up
    private DocumentNameBlock headerBlock = (DocumentNameBlock) GpioProperties.getBlock(32768);

    private PasswordBlock passwordBlock = (PasswordBlock) GpioProperties.getBlock(32769);

    /**
     * Reached through getEntity as 32768 + position, so 32769 is the password block.
     */
    private final GpioBlock[] blocks = new GpioBlock[] {
        // header
        headerBlock,

        // password not exposed as an entity
        passwordBlock,

        // TableNameBlock
        GpioProperties.getBlock(32770),
    };
    // bind the manager to its host (the GPIO configuration frame)
    protected JFrame host = null;

    private int flags = 0;
    
    /**
     * Set while resetAll runs so the change events fired by each reset do not trigger
     * recomputation.
     */
    private boolean busy = false;

    public GpioManager(JFrame host) {
        this.host = host;
    }

    public void propertyChange(PropertyChangeEvent e) {
        if (busy) {
            return;
        }
        String propertyName = e.getPropertyName();
        Object oldValue = e.getOldValue();
        Object newValue = e.getNewValue();
        Object source = e.getSource();
        // Event values are expected to be Integer; any other type fails the cast.
        if (propertyName.equals("OPTIONS_CHANGED")) {
            updateOptions(source, ((Integer) oldValue).intValue(),
                ((Integer) newValue).intValue());
        } else
        if (propertyName.equals("LEVEL_CHANGED")) {
            updateLevel(source, ((Integer) oldValue).intValue(),
                ((Integer) newValue).intValue());
        }
    }

    // --------------------------------------------------------------------
    // update options to version block
    private void updateOptions(Object source, int oldOptions, int newOptions) {
        // Options are the OR of every block's bits, using the new value for the block that fired,
        // because its own getter may still report the old one.
        int options = 0;
        GpioBlock[] entities = allEntities();
        for (int i = 0; i < entities.length; i++) {
            GpioBlock entity = entities[i];
            if (entity == source) {
                options |= newOptions;
            } else
            if (entity != optionBlock) {
                options |= entity.getOptions();
            }
        }
        optionBlock.setOptions(options);
    }

    // --------------------------------------------------------------------
    // update level to version block
    private void updateLevel(Object source, int oldLevel, int newLevel) {
        // Level is the largest level of any block, with the firing block's new level used in place
        // of its current one.
        int level = 0;
        GpioBlock[] entities = allEntities();
        for (int i = 0; i < entities.length; i++) {
            GpioBlock entity = entities[i];
            if (entity == source) {
                level = Math.max(newLevel, level);

            } else
            if (entity != optionBlock) {
                level = Math.max(entity.getLevel(), level);
            }
        }
        optionBlock.setLevel(level);
    }

    // ====================================================================
    // block access
    // ====================================================================

    public GpioBlock getEntity(int index) {
        // Indexes 0-7 reach entities; 32768 and up reach blocks; anything else yields null.
        if (index >= 0 && index < entities.length) {
            return entities[index];
        }
        if (index >= 32768) {
            index -= 32768;
            if (index < blocks.length) {
                return blocks[index];
            }
        }
        return null;
    }

    public void setActiveMode(int id) {
        modeBlock.setModel(id);
    }

    public int getMode() {
        return modeBlock.getModel();
    }

    public int getLevel() {
        return optionBlock.getLevel();
    }

    public void updateState(boolean b, int level) {
    }

    public boolean isOptionSet(int option) {
        return optionBlock.hasOption(option);
    }

    public void setHeader(String header) {
        headerBlock.setDocumentName(header);
    }

    public String getHeader() {
        return headerBlock.getDocumentName();
    }

    public void setPassword(String password) {
        passwordBlock.setPassword(password);
    }

    public String getPassword() {
        return passwordBlock.getPassword();
    }

    // ========================================================================
    // special utilities
    // ========================================================================

    /** Get the list of entities of given type.
     */
    public Vector getEntities(int type) {
        // Types not listed, including other in-range ones, return null.
        Vector entities = null;
        switch (type) {
            case 0:
                entities = ((EntityBlock) this.entities[3]).getEntityContainer();
                break;
            case 1:
                entities = ((EntityBlock) this.entities[5]).getEntityContainer();
                break;
            case 2:
                entities = ((EntityBlock) this.entities[4]).getEntityContainer();
                break;
            case 7:
                entities = ((EntityBlock) this.entities[6]).getEntityContainer();
                break;
            case 6:
                entities = mappingBlock.getMappingTables();
                break;
        }
        return entities;
    }

    private boolean isValidType(int type) {
        return (type >= 0 && type <= 8);
    }

    /** Get first entity of given type.
     */
    public GpioEntity getFirstEntity(int type) {
        Vector v = getEntities(type);
        if (v != null && v.size() > 0) {
            return (GpioEntity) v.elementAt(0);
        }
        return null;
    }

    /** Find entity in given collection by ID.
     */
    public GpioBaseEntity findEntityIn(int id, int type) {
        return findEntity(id, getEntities(type));
    }

    public static GpioBaseEntity findEntity(int id, Vector collection) {
        GpioBaseEntity entity = null;
        if (collection != null) {
            Enumeration entities = collection.elements();
            // Stops at the first element whose id matches; non-entity elements are skipped.
            while (entities.hasMoreElements() && entity == null) {
                Object elem = entities.nextElement();
                if (elem instanceof GpioBaseEntity) {
                    entity =
                        (((GpioBaseEntity) elem).getId() == id) ?
                            (GpioBaseEntity) elem : null;
                }
            }
        }
        return entity;
    }

    /**
     * Safely return an entity that is relevant to the given type.
     *
     * @param type that identifies which entity type we want.
     * @exception NoSuchElementException if the type is in range but has no entity factory.
     */
    protected GpioBaseEntity getEntityInstance(int type) throws
        java.util.NoSuchElementException {
        GpioBaseEntity entity = null;
        // An out-of-range type returns null, while an in-range type with no factory throws.
        if (isValidType(type)) {
            switch (type) {
                case 0:
                    entity = ((EntityBlock) entities[3]).getEntityReader();
                    break;

                case 1:
                    entity = ((EntityBlock) entities[5]).getEntityReader();
                    break;

                case 2:
                    entity = ((EntityBlock) entities[4]).getEntityReader();
                    break;

                case 7:
                    entity = ((EntityBlock) entities[6]).getEntityReader();
                    break;

                default:
                    throw new java.util.NoSuchElementException(
                        "GpioProperties.getEntityInstance() - " +
                        "Invalid entity type [" + type + "]");
            }
        }
        return entity;
    }

    private GpioBlock[] allEntities() {
        GpioBlock[] entities =
            new GpioBlock[
                this.entities.length +
                this.blocks.length];
        int index = 0;
        for (int i = 0; i < this.entities.length; i++) {
            entities[index++] = this.entities[i];
        }
        for (int i = 0; i < this.blocks.length; i++) {
            entities[index++] = this.blocks[i];
        }
        return entities;
    }

    /** Reset all properties.
     */
    public void resetAll() {
        // Only the busy check and its setting are locked; a second concurrent reset returns at
        // once.
        synchronized (this) {
            if (busy) {
                return;
            }
            busy = true;
        }
        try {
            GpioBlock[] entities = allEntities();
            for (int i = 0; i < entities.length; i++) {
                entities[i].reset();
            }
        } catch (Exception e) {
            System.out.println(e);
        } finally {
            busy = false;
        }
    }

    public void addFlags(int flags) {
        this.flags |= flags;
    }

    public boolean hasFlags(int flags) {
        // True only when every given bit is set, so passing 0 is always true.
        return (this.flags & flags) == flags;
    }

    // ========================================================================
    /** Write all blocks of the current config data.
     * The version block goes first, followed by the other blocks.
     * @param stream where the blocks are written.
     * @exception IOException if an I/O error occurs.
     */
    public void save(DataOutputStream stream) throws IOException {
        // The other blocks are written to a buffer first, so the version block can lead the
        // stream.
        AbstractGpioBlock.NOOP_BLOCK.setManager(this);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        // ActionSettings
        ConfigurationBlock laserSettings = (ConfigurationBlock) getEntity(7);
        // When flag 1 is set the settings block is written and the placeholder key is cleared;
        // otherwise only its panel key is carried by the placeholder action.
        if (laserSettings.hasOption(1)) {
            laserSettings.write(dos);
            GpioAction.initialIoAction.inputStateBitMask = 0;

        } else {
            GpioAction.initialIoAction.inputStateBitMask = laserSettings.getInputState();
        }

        // entity blocks
        getEntity(3).write(dos);   		// fields
        getEntity(5).write(dos);     	// groups
        getEntity(4).write(dos); 	    // reports
        getEntity(6).write(dos);   		// timers

        // header block
        getEntity(32768).write(dos);     	// DocumentNameBlock

        // password block
        getEntity(32769).write(dos);    // PasswordBlock

        // printer model block
        getEntity(2).write(dos);  		// PrinterModelBlock

        // mapping block
        getEntity(0).write(dos);

        // table id-name map
        getEntity(32770).write(dos);       // TableNameBlock

        // version block goes straight to the stream, ahead of the rest
        getEntity(1).write(stream);
        stream.write(baos.toByteArray());
    }

} // GpioManager

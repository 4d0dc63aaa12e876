package com.dalvivik.pma.gpio;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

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

    private MappingBlock mappingBlock = new MappingBlock(this);

    /**
     * Version block; its option flags and level are rebuilt from every other block.
     */
    private VersionBlock optionBlock = new VersionBlock(this);

    private ActionSettings levelBlock = new ActionSettings(this);

    private PrinterModelBlock modeBlock = new PrinterModelBlock(this);

    // blocks reachable by index 0-7
    private final AbstractGpioBlock[] entities = new AbstractGpioBlock[] {
        // MappingBlock:
        mappingBlock,
        optionBlock,

        // PrinterModelBlock:
        modeBlock,

        // GpioField
        new EntityBlock(this, 3, new GpioField()),

        // ReportEntity:
        new EntityBlock(this, 4, new ReportEntity()),

        // GpioSection:
        new EntityBlock(this, 5, new GpioSection()),

        // TimerEntity:
        new EntityBlock(this, 6, new TimerEntity()),

        // ActionSettings
        levelBlock
    };

    // blocks reachable by index 32768 and up
    private DocumentNameBlock headerBlock = new DocumentNameBlock(this);

    private PasswordBlock passwordBlock = new PasswordBlock(this);

    /**
     * Reached through getEntity as 32768 + position, so 32769 is the password block.
     */
    private final AbstractGpioBlock[] blocks = new AbstractGpioBlock[] {
        // header
        headerBlock,

        // password not exposed as an entity
        passwordBlock,

        // TableNameBlock
        mappingBlock.tableNames,
    };
    // bind the manager to its host
    protected GpioConfigHost host = null;

    private int flags = 0;
    
    /**
     * Set while resetAll runs so the change events fired by each reset do not trigger
     * recomputation.
     */
    private boolean busy = false;

    public GpioManager(GpioConfigHost host) {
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
        AbstractGpioBlock[] entities = allEntities();
        for (int i = 0; i < entities.length; i++) {
            AbstractGpioEntity entity = entities[i];
            if (entity == source) {
                options |= newOptions;
            } else
            if (entity != optionBlock) {
                options |= entity.getOptionBits();
            }
        }
        optionBlock.setFlags(options);
    }

    // --------------------------------------------------------------------
    // update level to version block
    private void updateLevel(Object source, int oldLevel, int newLevel) {
        // Level is the largest level of any block, with the firing block's new level used in place
        // of its current one.
        int level = 0;
        AbstractGpioBlock[] entities = allEntities();
        for (int i = 0; i < entities.length; i++) {
            AbstractGpioEntity entity = entities[i];
            if (entity == source) {
                level = Math.max(newLevel, level);

            } else
            if (entity != optionBlock) {
                level = Math.max(entity.getLevel(), level);
            }
        }
        optionBlock.setDelay(level);
    }

    // ====================================================================
    // block access
    // ====================================================================

    public AbstractGpioBlock getEntity(int index) {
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
        modeBlock.setPrinterModel(id);
    }

    public int getMode() {
        return modeBlock.getPrinterModel();
    }

    public int getLevel() {
        return optionBlock.getLevel();
    }

    public void updateState(boolean b, int level) {
    }

    public boolean isOptionSet(int option) {
        return optionBlock.hasFlag(option);
    }

    public void setHeader(String header) {
        headerBlock.setFileName(header);
    }

    public String getHeader() {
        return headerBlock.getFileName();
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
                entities = ((EntityBlock) this.entities[3]).getEntityVector();
                break;
            case 1:
                entities = ((EntityBlock) this.entities[5]).getEntityVector();
                break;
            case 2:
                entities = ((EntityBlock) this.entities[4]).getEntityVector();
                break;
            case 7:
                entities = ((EntityBlock) this.entities[6]).getEntityVector();
                break;
            case 6:
                entities = mappingBlock.getTables();
                break;
        }
        return entities;
    }

    private boolean isValidType(int type) {
        return (type >= 0 && type <= 8);
    }

    /** Get first entity of given type.
     */
    public AbstractGpioEntity getFirstEntity(int type) {
        Vector v = getEntities(type);
        if (v != null && v.size() > 0) {
            return (AbstractGpioEntity) v.elementAt(0);
        }
        return null;
    }

    /** Find entity in given collection by ID.
     */
    public AbstractGpioEntity findEntityIn(int id, int type) {
        return findEntity(id, getEntities(type));
    }

    public static AbstractGpioEntity findEntity(int id, Vector collection) {
        AbstractGpioEntity entity = null;
        if (collection != null) {
            Enumeration entities = collection.elements();
            // Stops at the first element whose id matches; non-entity elements are skipped.
            while (entities.hasMoreElements() && entity == null) {
                Object elem = entities.nextElement();
                if (elem instanceof AbstractGpioEntity) {
                    entity =
                        (((AbstractGpioEntity) elem).getId() == id) ?
                            (AbstractGpioEntity) elem : null;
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
    protected AbstractGpioEntity getEntityInstance(int type) throws
        java.util.NoSuchElementException {
        AbstractGpioEntity entity = null;
        // An out-of-range type returns null, while an in-range type with no factory throws.
        if (isValidType(type)) {
            switch (type) {
                case 0:
                    entity = ((EntityBlock) entities[3]).getFactory();
                    break;

                case 1:
                    entity = ((EntityBlock) entities[5]).getFactory();
                    break;

                case 2:
                    entity = ((EntityBlock) entities[4]).getFactory();
                    break;

                case 7:
                    entity = ((EntityBlock) entities[6]).getFactory();
                    break;

                default:
                    throw new java.util.NoSuchElementException(
                        "GpioProperties.getEntityInstance() - " +
                        "Invalid entity type [" + type + "]");
            }
        }
        return entity;
    }

    private AbstractGpioBlock[] allEntities() {
        AbstractGpioBlock[] entities =
            new AbstractGpioBlock[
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
            AbstractGpioBlock[] entities = allEntities();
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
        ActionSettings laserSettings = (ActionSettings) getEntity(7);
        // When flag 1 is set the settings block is written and the placeholder key is cleared;
        // otherwise only its panel key is carried by the placeholder action.
        if (laserSettings.hasFlag(1)) {
            laserSettings.write(dos);
            GpioAction.placeholderAction.panelKey = 0;

        } else {
            GpioAction.placeholderAction.panelKey = laserSettings.getPanelKey();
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

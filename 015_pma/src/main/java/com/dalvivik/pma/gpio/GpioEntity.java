package com.dalvivik.pma.gpio;

import com.dalvivik.pma.components.MacroTextArea;
import com.dalvivik.pma.util.LocalizedStrings;
import com.dalvivik.pma.util.NamedEntity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

// ===========================================================================
public interface GpioEntity extends NamedEntity {

    // ========================================================================
    // utilities
    // ========================================================================

    public static LocalizedStrings resources = new
        LocalizedStrings('e', "com.dalvivik.pma.resources.GpioConfigManager");

    /**
     * One shared instance for every implementor.
     */
    public static MacroTextArea componentHelper = new MacroTextArea();

    public static final int KIND_NONE = 0;

    public static final int KIND_ONE2 = 1;

    public static final int KIND_TWO2 = 2;

    public static final int MODE_NONE = 0;

    public static final int MODE_ONE2 = 1;

    public static final int MODE_TWO2 = 2;

    public static final int MODE_THREE2 = 3;

    // check if given entity object is referenced by this object
    public boolean usesGpioEntity(int context, int type, DefaultMutableTreeNode node);

    // get manager the entity is attached to
    public GpioManager getManager();

    // attach the entity to a manager
    public void setManager(GpioManager manager);

    // generate info text for browser
    public String getInfo();

    // used to determine what options bit to set
    public int getOptionBits();

    // level of this entity
    public int getLevel();

    // get binding mode
    public int getMode();

    // ========================================================================
    // IO
    // ========================================================================

    public GpioEntity read(DataInputStream data) throws IOException;

    public void write(DataOutputStream data) throws IOException;
}

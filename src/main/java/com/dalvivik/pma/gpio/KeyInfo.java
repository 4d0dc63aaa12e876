package com.dalvivik.pma.gpio;

/**
 * One front-panel key: its bit in the key state mask, its localized display name and its event id.
 */
public class KeyInfo {

    // -------------------------------------------------------------------
    // PUBLIC FIELDS
    public static final KeyInfo[] keysThermal = {
        getKey(0x01, "Pause",         0x0400),
        getKey(0x02, "Menu",          0x0401),
        getKey(0x04, "Enter",         0x0402),
        getKey(0x08, "JobSelectDec",  0x0403),
        getKey(0x10, "TestInc",       0x0404),
        getKey(0x20, "FeedUp",        0x0405),
        getKey(0x40, "CancelDown",    0x0406)
    };
    /**
     * Every bit is a single power of two, so a key can be tested in a state word by masking. Event
     * ids rise by one from 0x0400 in table order.
     */
    public static final KeyInfo[] keysT4M = {
        getKey(0x01, "Feed",          0x0400),
        getKey(0x02, "Pause",         0x0401),
        getKey(0x04, "Enter",         0x0402),
        getKey(0x08, "Cancel",        0x0403),
        getKey(0x10, "Right",         0x0404),
        getKey(0x20, "Left",          0x0405),
        getKey(0x40, "Up",            0x0406),
        getKey(0x80, "Down",          0x0407),
        getKey(0x100, "Menu",         0x0408)
    };
    public static final KeyInfo[] keysT8 = {
        getKey(0x01, "Pause",         0x0400),
        getKey(0x02, "Feed",          0x0401),
        getKey(0x04, "LeftSoft",      0x0402),
        getKey(0x08, "Left",          0x0403),
        getKey(0x10, "Up",            0x0404),
        getKey(0x20, "Enter",         0x0405),
        getKey(0x40, "Down",          0x0406),
        getKey(0x80, "Right",         0x0407),
        getKey(0x100, "RightSoft",    0x0408)
    };
    public static final KeyInfo[] keysT800 = {
        getKey(0x01, "Pause",         0x0400),
        getKey(0x02, "Feed",          0x0401),
        getKey(0x04, "LeftSoft",      0x0402),
        getKey(0x08, "Left",          0x0403),
        getKey(0x10, "Up",            0x0404),
        getKey(0x20, "Enter",         0x0405),
        getKey(0x40, "Down",          0x0406),
        getKey(0x80, "Right",         0x0407),
        getKey(0x100, "RightSoft",    0x0408)
    };
    public static final KeyInfo[] keysT6 = {
        getKey(0x01, "Pause",         0x0400),
        getKey(0x02, "Feed",          0x0401),
        getKey(0x04, "LeftSoft",      0x0402),
        getKey(0x08, "Left",          0x0403),
        getKey(0x10, "Up",            0x0404),
        getKey(0x20, "Enter",         0x0405),
        getKey(0x40, "Down",          0x0406),
        getKey(0x80, "Right",         0x0407),
        getKey(0x100, "RightSoft",    0x0408)
    };
    public static final KeyInfo[] keysT4000 = {
        getKey(0x01, "Pause",         0x0400),
        getKey(0x02, "Feed",          0x0401),
        getKey(0x04, "LeftSoft",      0x0402),
        getKey(0x08, "Left",          0x0403),
        getKey(0x10, "Up",            0x0404),
        getKey(0x20, "Enter",         0x0405),
        getKey(0x40, "Down",          0x0406),
        getKey(0x80, "Right",         0x0407),
        getKey(0x100, "RightSoft",    0x0408)
    };
     /**
      * The impact table has twelve keys, with bits up to 0x800 and ids from 0x0400 to 0x040B.
      */
     public static final KeyInfo[] keysImpact = {
        getKey(0x01, "OnlineClear", 0x0400),
        getKey(0x02, "PaperAdvance",0x0401),
        getKey(0x04, "ViewEject",   0x0402),
        getKey(0x08, "Cancel",      0x0403),
        getKey(0x10, "SetTof",      0x0404),
        getKey(0x20, "PrtConfig",   0x0405),
        getKey(0x40, "JobSelect",   0x0406),
        getKey(0x80, "Enter",       0x0407),
        getKey(0x100, "UpImp",      0x0408),
        getKey(0x200, "Next",       0x0409),
        getKey(0x400, "DownImp",    0x040A),
        getKey(0x800, "Prev",       0x040B)
    };

    /** The name of this key info */
    private final String name;
    /** The bit in the key state to which it is maped */
    private final int bit;
    /** ID of the event */
    private final int id;

    // -------------------------------------------------------------------
    // PUBLIC METHODS
    // -------------------------------------------------------------------

    /**
     * Create a new key info.
     *
     * @param aBit a bit representation of the key
     * @param aName the name of the key for display purpose
     * @param anId the event id of the key
     * @return a key info object
     */
    public static KeyInfo getKey(int aBit, String aName, int anId)
    {
        // Builds each table entry; the constructor stays private so keys come only through here.
        return new KeyInfo(aBit, aName, anId);
    }

    // -------------------------------------------------------------------
    // PRIVATE METHODS
    // -------------------------------------------------------------------

    /**
     * Create a new key info.
     *
     * @param aBit a bit representation of the key
     * @param aName the name of the key for display purpose
     * @param anId the event id of the key
     */
    private KeyInfo(int aBit, String aName, int anId)
    {
        // The label is looked up under a "key" prefix, so "Pause" reads resource "keyPause". name
        // holds the localized text, not the raw key.
        name = GpioEntity.resources.getLabel("key"+aName);
        bit  = aBit;
        id   = anId;
    }

    /**
     * Get a &quot;human readable&quot; string of this key info.
     *
     * @return a &quot;humand readable&quot; string <code>name</code>
     */
    @Override
    public String toString() { return getName(); }

    /**
     * Gets this key's name
     *
     * @return this key's name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Get this key's bit representation.
     *
     * @return this key's bit representation
     */
    public int getBit()
    {
        return bit;
    }

    public int getId() {
        return id;
    }

}

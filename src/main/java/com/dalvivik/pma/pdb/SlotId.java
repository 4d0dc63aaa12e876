package com.dalvivik.pma.pdb;

/**
 * Identifies a slot by row, column, bank and channel, each -1 until it is set.
 */
public class SlotId {
    public int row = -1;
    public int column = -1;
    public int bank = -1;
    public int channel = -1;

    public static final int ROW_COUNT = 7;

    public static final int COLUMN_COUNT = 17;
    public static final int BANK_COUNT = 7;

    public static final int CHANNEL_COUNT = 13;

    public static final int GROUP_COUNT = 3;

    /**
     * Returns false for null or for any differing field, so two ids that are both unset, with all
     * -1, match.
     */
    public boolean matches(SlotId id) {
        if ((id == null) || (this.channel != id.channel) || (this.row != id.row) || (this.column != id.column) || (this.bank != id.bank)) {
            return false;
        }

        return true;
    }
}

/*
 * Holds up to 32 flags in one int and keeps a count of set bits and the highest set index up to
 * date on each change, so neither needs a rescan.
 */
package com.dalvivik.pma.file;

public class BitMask {
    protected int flags = 0;
    protected int size;
    protected int mask;
    protected int highest = -1;
    protected int count = 0;

    public BitMask(int size) {
        this.size = size;
    }

    /**
     * Only the lowest size bits are scanned: flags 0b1010 with size 4 give highest 3 and count 2.
     */
    public BitMask(int size, int flags) {
        this.size = size > 32 ? 32 : size;
        this.flags = flags;
        this.mask = 1;
        for (int i = 0; i < this.size; i++) {
            if ((this.flags & this.mask) == this.mask) {
                highest = i;
                count++;
            }
            this.mask <<= 1;
        }
    }

    public int getHighest() {
        return highest;
    }

    public int getCount() {
        return count;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isSet(int bitIndex) {
        // The mask stays in the field because set and clear apply it right after this check.
        mask = 1 << bitIndex;
        return (flags & mask) == mask;
    }

    public void set(int bitIndex) {
        if (!isSet(bitIndex)) {
            flags |= mask;
            count++;
            if (highest < bitIndex) {
                highest = bitIndex;
            }
        }
    }

    public void clear(int bitIndex) {
        if (isSet(bitIndex)) {
            flags &= ~mask;
            count--;
            if (count > 0) {
                // With bits 1 and 3 set, clearing 3 scans down from 2 and leaves highest 1.
                if (highest == bitIndex) {
                    for (int i = bitIndex - 1; i >= 0; i--) {
                        if (isSet(i)) {
                            highest = i;
                            break;
                        }
                    }
                }
            }
            else {
                // No bit remains, so highest goes back to -1.
                highest = -1;
            }
        }
    }

    public void reset() {
        flags = 0;
        highest = -1;
        count = 0;
    }

}

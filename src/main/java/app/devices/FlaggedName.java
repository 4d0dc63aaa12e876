package app.devices;

import app.store.PersistentList;

import java.io.Serializable;

/**
 * Each defined device type is an instance of this class.
 * Flags for that type provide a means for showing optional constructs for
 * that type.
 *
 */
public class FlaggedName extends PersistentList.IndexedItem {

    public static final byte FLAG_NONE = 0;
    public static final byte FLAG_COUNTERS = 1;
    public static final byte FLAG_TOTALS = 2;
    private byte flags = FLAG_NONE;
    public static class Counters implements Serializable {
        public long firstCount;
        public long secondCount;
        public long thirdCount;
        public long fourthCount;
        public long fifthCount;
    }
    public static class Timestamp implements Serializable {
        public long value;
    }
    public String name;
    public Counters counters;
    public Timestamp totals;

    /**
     * Create a Flagged Name.
     */
    public FlaggedName(String name, byte flags) {
        this.name = name;
        this.flags = flags;
        // Each flag bit decides whether its holder is created, so counters and totals stay null
        // unless the matching bit is set in the flags passed here.
        if ((this.flags & FLAG_COUNTERS) == FLAG_COUNTERS) {
            counters = new Counters();
        }
        if ((this.flags & FLAG_TOTALS) == FLAG_TOTALS) {
            totals = new Timestamp();
        }
    }

    /**
     * Get the name of this flagged item.
     */
    public String toString() {
        return name;
    }

    /**
     * The search/compare criteria for items of this type.
     */
    public boolean matches(Object target) {
        // The target must be a String; any other type throws ClassCastException rather than
        // returning false.
        if (((String) target).compareTo(name) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Get the key for list ordering/lookups.
     */
    public Object key() {
        return name;
    }

    /**
     * True only when bit FLAG_COUNTERS is set; other bits are ignored, so flags 3 report both
     * counters and totals.
     */
    public boolean hasCounters() {
        if ((flags & FLAG_COUNTERS) == FLAG_COUNTERS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static version of this lookup.
     */
    public static boolean hasCountersFlag(byte flags) {
        if ((flags & FLAG_COUNTERS) == FLAG_COUNTERS) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasTotals() {
        if ((flags & FLAG_TOTALS) == FLAG_TOTALS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static version of this lookup.
     */
    public static boolean hasTotalsFlag(byte flags) {
        if ((flags & FLAG_TOTALS) == FLAG_TOTALS) {
            return true;
        } else {
            return false;
        }
    }

    public String getLabel() {
        return name;
    }
}

package com.dalvivik.pma.gpio;

/**
 * A mapping table together with two row indexes.
 */
class PendingMapping {

    /**
     * Holds a table and a row range in a single object.
     */
    MappingTable table = null;
    int firstRow = 0;
    int lastRow = 0;
}

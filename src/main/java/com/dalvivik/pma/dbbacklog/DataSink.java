/*
 * Defines a record-sink contract: severity levels, lifecycle and busy or backlog status queries,
 * field layout accessors, and calls that write, store, fetch and flush records keyed by a string.
 */
package com.dalvivik.pma.dbbacklog;

import com.dalvivik.pma.bvfy.Barcode;

public interface DataSink {
       
    /**
     * Severity levels rise by one, from none (0) to fatal (5).
     */
    public static final int SEVERITY_NONE = 0;
    public static final int SEVERITY_LOW = 1;
    public static final int SEVERITY_MEDIUM = 2;
    public static final int SEVERITY_HIGH = 3;
    public static final int SEVERITY_CRITICAL = 4;
    public static final int SEVERITY_FATAL = 5;

    boolean isActive();

    void dispose();

    boolean isBusy();

    int[] getIndexes();

    boolean[] getFlags();

    String[] getFieldNames();

    void write(Object[] objects);

    Barcode getRecord(String key);

    void storeRecord(Barcode record);

    void setField(int index, String value);

    void flush();

	boolean hasBacklog();
	
    int getPendingCount();

    int getErrorCount();

    int getStatus();

}

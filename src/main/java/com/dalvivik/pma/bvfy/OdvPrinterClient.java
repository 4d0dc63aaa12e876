/*
 * Callbacks an OdvPrinter uses to reach its owner: choosing local or external storage, supplying
 * external-database columns, lending and taking back Printer objects, and receiving status
 * updates.
 */
package com.dalvivik.pma.bvfy;

import com.dalvivik.pma.device.Printer;

public interface OdvPrinterClient
{
    // Get recommendation values
    public final int ODV_RECOMMENDATION_UNKNOWN = 0;
    public final int ODV_RECOMMENDATION_OPTIMAL = 1;
    public final int ODV_RECOMMENDATION_INCREASE = 2;
    public final int ODV_RECOMMENDATION_REDUCE = 3;
    public final int ODV_RECOMMENDATION_LABEL = 4;
    public final int ODV_RECOMMENDATION_CHANGE_REPORT = 5;

    boolean isClosed();

    void dispose();

    boolean isExtDbOpen();

    int[] getExtDbPropertyIndexes();

    /**
     * Read alongside getPropertyTags by index, so it must be at least as long.
     */
    boolean[] getExtDbPropertyInts();

    String[] getPropertyTags();

    void addExtDbEntry(Object[] data);

    Printer attachPrinter(String pName);

    void releasePrinter(Printer printer);

    void update(int recommendation, String result);

    void updateSettings();

    boolean isQualityReportRequired();

    int getHeadDpi();

    int countOdvPrinters();

    int getExtDbBacklog();
}

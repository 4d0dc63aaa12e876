package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.pdb.PrinterConnection;

////////////////////////////////////////////////////////////////////////////////

/**
 * Logic common to connected and disconnected mode used by OdvPrinter. This interface allows having the same odv printer
 * in forms that expect an ODV window but in reality should check a virtual odv window. This allows code reuse.
 * 
 */
////////////////////////////////////////////////////////////////////////////////

public interface OdvPrinterHost
{
  /**
   * Session states, numbered 0 to 5 in the order a collection normally moves through them.
   */
  public static final int STATE_NONE = 0;
  static final int STATE_INIT = 1;
  static final int STATE_COLLECTING = 2;
  static final int STATE_PAUSED = 3;
  static final int STATE_DONE = 4;
  static final int STATE_INCOMPLETE = 5;

  public boolean isClosed();
  public void dispose();
  public boolean isExtDbOpen();
  public int[]getExtDbPropertyIndexes();
  public boolean[] getExtDbPropertyInts();
  /**
   * Each item is one row, ordered as the columns given by getExtDbPropertyIndexes.
   */
  public void addExtDbEntry( Object[] oaItems );
  public PrinterConnection attachPrinter(String name);
  public void releasePrinter(PrinterConnection pc);
  public void update(int i, String s);
  public void updateSettings();

    // Used to determine whether odv reports must be generated automatically.
    public boolean isQualityReportRequired();

  public int getHeadDpi();
  public int countOdvPrinters();
  /**
   * The number of rows still waiting to be written to the external database.
   */
  public int getExtDbBacklog();
  }

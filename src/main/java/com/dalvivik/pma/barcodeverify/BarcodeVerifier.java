package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.status.PrinterSession;

/**
 * The STATE_ constants are plain int codes; the interface does not use them itself.
 */
public interface BarcodeVerifier {

  public static final int STATE_IDLE = 0;

  public static final int STATE_READY = 1;

  public static final int STATE_RUNNING = 2;

  public static final int STATE_PAUSED = 3;

  public static final int STATE_DONE = 4;

  public static final int STATE_ERROR = 5;

  public boolean isActive();

  public void dispose();

  public boolean hasPending();

  /**
   * Return a set of integer indexes for BarcodeReport properties
   */
  public int[] getIndexes();

  /**
   * Return flags on which BarcodeReports fields to automatically persist.
   */
  public boolean[] getMarks();

  /**
   * Allow the implementer to enqueue a result
   */
  public void enqueue(final Object[] values);

  public PrinterSession findStatus(final String serialNum);

  public void registerStatus(final PrinterSession status);

  public void logMessage(final int depth, final String msg);

  public void flush();

  public boolean isBusy();

  public int getCount();

  public int getErrorCount();

  public int getWarningCount();
}

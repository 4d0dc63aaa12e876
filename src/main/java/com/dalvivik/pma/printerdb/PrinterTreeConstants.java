package com.dalvivik.pma.printerdb;

/**
 * The printer tree's node types, status states and preserve modes, under the
 * package name this line of the code uses.
 */
public interface PrinterTreeConstants extends com.dalvivik.pma.pdb.PrinterTreeConstants {
}

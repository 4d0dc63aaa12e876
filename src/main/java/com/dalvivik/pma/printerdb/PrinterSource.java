/*
 * Gives the profiler the printer names under the main frame's database root and a session for the
 * chosen profileSource; getSources yields null while no database is loaded.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.products.ProductFrame;

import java.util.Vector;

public class PrinterSource extends com.dalvivik.pma.event.ProfilerFrame {
  private ProductFrame parent = null;

  public PrinterSource(ProductFrame parent) {
    this.parent = parent;
  }
  @Override
  public Vector getSources() {
    com.dalvivik.pma.pdb.PrinterDataBase printerDb = parent.getDatabase();

    return (printerDb==null?null:printerDb.getPrinterNames(printerDb.getRoot()));
  }
  @Override
  public PrinterSession findDevice() {
    com.dalvivik.pma.pdb.PrinterDataBase printerDb = parent.getDatabase();
    return printerDb.attachEventSession(profileSource);
  }
}

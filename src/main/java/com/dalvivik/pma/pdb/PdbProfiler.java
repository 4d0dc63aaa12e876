/*
 * Media profiler whose profile sources come from the printer database of its frame: it lists the
 * printer names under the database root and attaches the printer named by printerName.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.device.MediaProfiler;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.products.ProductFrame;

import java.util.Vector;

public class PdbProfiler extends MediaProfiler {
  private ProductFrame parent = null;


  public PdbProfiler(ProductFrame parent) {
    this.parent = parent;
  }


  /*
   * Returns a Vector<String> of available printerNames contained in the PDB.
   */
  public Vector getProfileSources() {
    PrinterDataBase pdb = parent.getPdb();
    // Null when the frame has no database.
    return pdb == null ? null : pdb.getPrinterNames(pdb.getRoot());
  }


  public Printer getPrinter() {
    PrinterDataBase pdb = parent.getPdb();
    return pdb.attachPrinter(printerName);
  }
}

/*
 * Gives the printer profiler the printer names from the product frame's database and attaches to
 * the chosen device.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.printer.ProfilerFrame;
import com.dalvivik.pma.products.ProductFrame;

import java.util.Vector;

/**
 * Supplies the printer names of the printer database.
 */
public class PrinterListModel extends ProfilerFrame {

   private ProductFrame parent = null;

   public PrinterListModel(ProductFrame parent) {
      this.parent = parent;
   }

   public Vector getSources() {
      PrinterDataBase pdb = parent.getDatabase();
      // Returns null when no database is open.
      return (pdb == null) ? null : pdb.getPrinterNames(pdb.getRoot());
   }

   public PrinterConnection findDevice() {
      // Attaches using the inherited profileSource.
      return PrinterConnection.attach(parent.getDatabase(), super.profileSource);
   }
}

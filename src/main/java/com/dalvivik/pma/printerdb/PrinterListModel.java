/*
 * Supplies printer names, and attachment of the selected printer, from the database held by
 * ProductFrame to the inherited printer model.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.node.AbstractPrinterModel;
import com.dalvivik.pma.node.PrinterNode;
import com.dalvivik.pma.products.ProductFrame;

import java.util.Vector;

public class PrinterListModel extends AbstractPrinterModel {

    private ProductFrame theApplication = null;

    public PrinterListModel(ProductFrame anApp) {
        theApplication = anApp;
    }

    public Vector listPrinterNames() {
        PrinterDataBase db = ProductFrame.getDatabase();
        // Returns null instead of a name list when no database is loaded.
        return (db == null) ? null : db.getPrinterNames(db.getRoot());
    }

    public PrinterNode attachSelectedPrinter() {
        PrinterDataBase db = ProductFrame.getDatabase();
        // Attaches whatever selectedPrinter the base model currently holds.
        return db.attachPrinter(selectedPrinter);
    }
}

package com.dalvivik.pma.barcodeverify;

/**
 * Invokes a task to scroll to the last, potentially invisible row,
 * in a table.
 * 
 */
class ScrollToLastRowTask implements Runnable
{
    private final BarcodeVerificationFrame.ResultsTableModel model;

    /**
     * Constructs a ScrollToLastRowTask given a ResultsTableModel instance.
     * 
     * @param model ResultsTableModel.
     */
    ScrollToLastRowTask(BarcodeVerificationFrame.ResultsTableModel model)
    {
        this.model = model;
    }
    
    /**
     * Scroll the last row in the table to be visible.
     */
    public void run()
    {
        // getRowCount reads the row count when this runs. On an empty table the index is -1.
        model.frame.table.scrollRectToVisible(model.frame.table.getCellRect(model.getRowCount() - 1, 0, true));
    }
}

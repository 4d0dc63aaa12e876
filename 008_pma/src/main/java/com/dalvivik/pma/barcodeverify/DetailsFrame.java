package com.dalvivik.pma.barcodeverify;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * A window to display all the label information of a specific band record.
 * 
 */
public class DetailsFrame extends JFrame
{
    DetailsTableModel model;
    
    JTable table;
    
    Barcode barcode;
    
    /**
     * Construct a viewer for an indexed band record.
     * 
     * @param pos Index to ODV band data.
     * @param bl Object containing ODV data at the given index.
     */
    public DetailsFrame(int pos, Barcode bl)
    {
        // bl must not be null; its description forms the title.
        super("Details for " + bl.getDescription());
        barcode = bl;
        model = new DetailsTableModel(this);
        table = new JTable(model);
        centerWindow();
        getContentPane().add(new JScrollPane(table), "Center");
        table.setCellSelectionEnabled(false);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(false);
        setVisible(true);     
    }
    
    /**
     * Position the window relative to the screen.
     */
    void centerWindow()
    {
        Toolkit toolkit = Toolkit.getDefaultToolkit();

        Dimension ss = toolkit.getScreenSize();
        // For example, on a 1920 by 1080 screen the window is 960 by 360, placed at (480, 360).
        setSize(ss.width * 1 / 2, ss.height * 1 / 3);
        
        Dimension ms = getSize();
        setLocation((ss.width - ms.width) / 2, (ss.height - ms.height) / 2);            
    }
    
    /**
     * Hide and release the frame.
     */
    public void close()
    {
        setVisible(false);
        dispose();
    }
 
    static class DetailsTableModel extends AbstractTableModel
    {
        String[] columnNames;

        private final DetailsFrame owner;

        /**
         * Construct an instance of this class.
         * 
         * @param owner Parent of this object. 
        */
        public DetailsTableModel(DetailsFrame owner)
        {
            this.owner = owner;
            columnNames = new String[]{ "Parameter", "Value" };
        }
        
        public int getRowCount()
        {
            // The parameter count and values are read from the barcode on every call.
            return owner.barcode.getParameterCount();
        }
        
        public int getColumnCount()
        {
            return columnNames.length;
        }
       
        public String getColumnName(int t)
        {
            return columnNames[t];
        }

        public Object getValueAt(int row, int col)
        {
            return owner.barcode.getParameterValue(row, col);
        }
    }

}

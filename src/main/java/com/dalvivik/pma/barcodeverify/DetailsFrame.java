/*
 * Shows a BarcodeReport as a read-only two-column Parameter/Value table in a screen-centered frame
 * that becomes visible as soon as it is constructed. The nested table model keeps a reference to
 * the frame and reads the row count and every cell from its report on each call, so the table
 * shows the report's current contents.
 */
package com.dalvivik.pma.barcodeverify;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

//-----------------------------------------------------------------------------

public class DetailsFrame extends JFrame {
    DetailsTableModel tableModel;
    JTable table;
    BarcodeReport report;
    private boolean wide = false;

    public DetailsFrame(boolean bWide, BarcodeReport bReport) {
        super("Details for " + bReport.getIdentifier());

        report = bReport;
        wide = bWide;

        tableModel = new DetailsTableModel(this);
        table = new JTable(tableModel);

        TableColumnModel colModel = table.getColumnModel();
        colModel.getColumn(0).setPreferredWidth(200);
        TableColumn col2 = colModel.getColumn(1);
        // Wide mode gives the value column 500 pixels instead of 200, matching the wider frame
        // chosen in sizeAndCenter.
        if (bWide) {
            col2.setPreferredWidth(500);
        } else {
            col2.setPreferredWidth(200);
        }

        // Sizing reads the wide field, so it must already be set above.
        this.sizeAndCenter();
        this.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        table.setCellSelectionEnabled(false);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(false);
        this.setVisible(true);
    }

    //-------------------------------------------------------------------------

    void sizeAndCenter() {
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tk.getScreenSize();
        if (wide) {
            // Size is a fraction of the screen: on 1920x1080, wide gives 1280x360 and narrow
            // 960x360; centering then places a wide frame at (320, 360).
            setSize(screenSize.width * 2 / 3, screenSize.height * 1 / 3);
        } else {
            setSize(screenSize.width * 1 / 2, screenSize.height * 1 / 3);
        }

        Dimension dialogSize = getSize();
        setLocation((screenSize.width - dialogSize.width) / 2,
                (screenSize.height - dialogSize.height) / 2);
    }

    //-------------------------------------------------------------------------

    static class DetailsTableModel extends AbstractTableModel {
        String[] columnNames;
        private final DetailsFrame frame;

        public DetailsTableModel(DetailsFrame frame) {
            this.frame = frame;
            columnNames = new String[]{"Parameter", "Value"};
        }

        public int getRowCount() {
            return frame.report.getRowCount();
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int i) {
            return columnNames[i];
        }

        public Object getValueAt(int i, int column) {
            // Row and column indexes go to the report unchanged, so column 0 is the parameter and
            // column 1 the value.
            return frame.report.getValue(i, column);
        }
    }

    //-------------------------------------------------------------------------

    public void close() {
        // Hiding first, then dispose releases the frame's native window resources.
        this.setVisible(false);
        this.dispose();
    }
}

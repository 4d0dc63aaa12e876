/*
 * Shows a barcode's parameters and values in a two-column, non-selectable table inside a centred
 * frame that becomes visible as soon as it is built. The inner table model reads rows straight
 * from the Barcode, so the row count and cells follow its property count and extended properties.
 * The value column is widened to its longest string, with a larger minimum width and frame when
 * RFID is allowed.
 */
package com.dalvivik.pma.bvfy;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Displays the Barcode Details Table.
 */
public class BarcodeDetailsFrame extends javax.swing.JFrame
{

  DetailsTableModel detailsTableModel;
  javax.swing.JTable detailsTable;
  com.dalvivik.pma.bvfy.Barcode barcode;
  /**
   * Chooses the wider RFID layout or the plain one, both for the value column's minimum width and
   * in setGeometry.
   */
  private boolean allowRfid;

  /**
   * Creates a Barcode details JTable.
   */
  public BarcodeDetailsFrame(boolean allowRfid,
      com.dalvivik.pma.bvfy.Barcode barcode)
  {
    super("Details for " + barcode.getCount());
    this.barcode = barcode;
    this.allowRfid = allowRfid;
    detailsTableModel = new DetailsTableModel();
    detailsTable = new javax.swing.JTable(detailsTableModel);

    // Get the column object to set width
    javax.swing.table.TableColumnModel tcm = detailsTable.getColumnModel();
    javax.swing.table.TableColumn tc = tcm.getColumn(0);
    tc.setPreferredWidth(200);
    FontMetrics fm = detailsTable.getFontMetrics(detailsTable.getFont());

    // Find the longest column cell for the Values column
    int rowCount = detailsTableModel.getRowCount();
    Object value;
    int largestWidth = 0;
    for (int j = 0; j < rowCount; j++)
    {
      value = detailsTableModel.getValueAt(j, 1);
      if (value instanceof String)
      {
        int width = javax.swing.SwingUtilities.computeStringWidth(fm,
            (String) value);
        if (width > largestWidth)
        {
          largestWidth = width;
        }
      }
    }
    largestWidth += 10; // add a little fudge factor
    if (allowRfid)
    {
      if (largestWidth < 500)
      {
        largestWidth = 500; // make it at least a certain size
      }
    }
    else
    {
      if (largestWidth < 200)
      {
        largestWidth = 200; // make it at least a certain size
      }
    }

    javax.swing.table.TableColumn column = tcm.getColumn(1);
    column.setPreferredWidth(largestWidth);

    // Sized and centred before the content is added and the frame is shown.
    setGeometry();

    getContentPane().add(new javax.swing.JScrollPane(detailsTable),
        java.awt.BorderLayout.CENTER);

    detailsTable.setCellSelectionEnabled(false);
    detailsTable.setColumnSelectionAllowed(false);
    detailsTable.setRowSelectionAllowed(false);
    // With auto-resize off, the preferred widths set above are kept instead of being squeezed into
    // the viewport. The scroll pane then scrolls horizontally when the table is wider.
    detailsTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);

    // Use the AutoID icon as the frame icon.
    javax.swing.ImageIcon img = new javax.swing.ImageIcon(this.getClass()
        .getResource("/com/dalvivik/pma/images/autoIDIcon.gif"));
    setIconImage(img.getImage());

    this.setVisible(true);
  }

  /**
   * Sets the size to two thirds of the screen width with RFID, or half without, and a third of the
   * height, then centres the frame. For example, a 1920x1080 screen with RFID gives 1280x360 at
   * (320, 360).
   */
  void setGeometry()
  {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    if (allowRfid)
    {
      setSize((screenSize.width * 2) / 3, (screenSize.height * 1) / 3);
    }
    else
    {
      setSize((screenSize.width * 1) / 2, (screenSize.height * 1) / 3);
    }
    Dimension frameSize = getSize();
    setLocation((screenSize.width - frameSize.width) / 2,
        (screenSize.height - frameSize.height) / 2);
  }

  /**
   * Hides and disposes this frame.
   */
  public void close()
  {
    setVisible(false);
    dispose();
  }

  // ----------------------------------------------------------------------------------
  // Inner classes
  // ----------------------------------------------------------------------------------

  /**
   * Creates table model.
   */
  class DetailsTableModel extends
      javax.swing.table.AbstractTableModel
  {
    String[] headers =
    {
        "Parameter", "Value"
    };

    public DetailsTableModel()
    {
    }

    public int getRowCount()
    {
      return(barcode.getPropertyCount());
    }

    public int getColumnCount()
    {
      return headers.length;
    }

    public String getColumnName(int c)
    {
      return headers[c];
    }

    public Object getValueAt(int row, int column)
    {
      // The row and column indexes are passed unchanged to the barcode.
      return barcode.getExtProperty(row, column);
    }
  }
}

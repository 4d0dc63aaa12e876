/*
 * Renders barcode table cells by reusing this one panel for each cell. When a deviation supplies
 * its own alternate view, that view is shown instead.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.components.BasePanel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BarcodeCellRenderer extends BasePanel
   implements TableCellRenderer
{

   public BarcodeCellRenderer() {}

   public Component getTableCellRendererComponent(JTable jtable, Object obj, boolean flag, boolean flag1, int i, int j)
   {
      // A null cell resets this shared panel to zero.
      if (obj == null)
      {
         setValue(0);
         return this;
      }
      // The deviation's value is set on the panel before the alternate view is checked. This way
      // the shared panel is up to date whichever component is returned.
      if (obj instanceof BarcodeDeviation)
      {
         setValue(((BarcodeDeviation)obj).getValue());
         Component component = (Component)((BarcodeDeviation)obj).getAlternateView();
         if (component != null)
            return component;
      }
      else
      {
         // Any other kind of cell shows zero, so a value left over from an earlier cell never
         // carries over.
         setValue(0);
      }
      return this;
   }
}

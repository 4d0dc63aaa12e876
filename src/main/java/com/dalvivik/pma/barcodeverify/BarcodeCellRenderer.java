package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.components.VuMeter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

////////////////////////////////////////////////////////////////////////////////

/**
 * Renders bar code deviation cells as a meter, or as their alternate view if they have one
 */

////////////////////////////////////////////////////////////////////////////////

public class BarcodeCellRenderer extends VuMeter implements TableCellRenderer
{
      /**
       * A deviation that has an alternate view shows that component instead of the meter. Any
       * other value, null included, shows the meter at 0.
       */
      public Component getTableCellRendererComponent( JTable jt, Object value,
          boolean isSelected, boolean hasFocus, int i, int j ) {
          if( value instanceof BarcodeDeviation ) {
        setValue( ( (BarcodeDeviation) value).getValue());
        Component comp = (Component) ( (BarcodeDeviation) value).getAlternateView();
        if( comp != null )
          return comp;
      }
      else {
        setValue( 0);
      }
      return this;
  }
}

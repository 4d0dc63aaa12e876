/*
 * Combo box whose items are all replaced at once from an array or from a slice of one.
 */
package com.dalvivik.pma.util;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ObjectComboBox extends JComboBox {

  public ObjectComboBox() {

    super();

  }

  public ObjectComboBox(Object[] items) {

    super();
    setItems(items);

  }

  public void setItems(Object[] values) {

    setItemsRange(values, 0, values == null ? 0 : values.length);

  }

  public void setItemsRange(Object[] values, int start, int end) {

    DefaultComboBoxModel model = (DefaultComboBoxModel) getModel();
    model.removeAllElements();
    if (values != null) {
      // Adds values[start] up to values[end-1]; for example, start 2 and end 5 add indexes 2, 3
      // and 4, and a null array only clears the list.
      for (int i = 0; (i + start) < end; i++) {
        model.addElement(values[i + start]);
      }
    }

  }

}

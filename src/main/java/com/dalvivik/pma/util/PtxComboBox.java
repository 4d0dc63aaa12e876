package com.dalvivik.pma.util;

/**
 * Combo box whose list is replaced by setItems: the util ListComboBox with the
 * setItems(items, start, end) form the GPIO panels call.
 */
public class PtxComboBox extends ListComboBox {

  public PtxComboBox() {
    super();
  }

  public PtxComboBox(Object[] items) {
    super(items);
  }

  public void setItems(Object[] items, int start, int end) {
    setItemsRange(items, start, end);
  }
}

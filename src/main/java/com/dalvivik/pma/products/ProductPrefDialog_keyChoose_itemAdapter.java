package com.dalvivik.pma.products;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the selection changes of the panel key choices to the preferences dialog.
 */
class ProductPrefDialog_keyChoose_itemAdapter implements ItemListener {
  ProductPrefDialog adaptee;

  ProductPrefDialog_keyChoose_itemAdapter(ProductPrefDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void itemStateChanged(ItemEvent e) {
    adaptee.keyChoice_itemStateChanged(e);
  }
}

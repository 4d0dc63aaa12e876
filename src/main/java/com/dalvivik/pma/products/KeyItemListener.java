package com.dalvivik.pma.products;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the selection changes of the panel key combos to the preferences dialog.
 */
class KeyItemListener implements ItemListener {
  ProductConfigDialog dialog;

  KeyItemListener(ProductConfigDialog dialog) {
    this.dialog = dialog;
  }

  public void itemStateChanged(ItemEvent e) {
    dialog.onKeyItemChanged(e);
  }
}

/*
 * Item listener that passes each event, unchanged, to onItemChanged on the owning preferences
 * dialog.
 */
package com.dalvivik.pma.products;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemStateDelegate implements ItemListener {
  ProductPreferencesDialog owner;

  ItemStateDelegate(ProductPreferencesDialog owner) {
    this.owner = owner;
  }

  public void itemStateChanged(ItemEvent e) {
    owner.onItemChanged(e);
  }
}

package com.dalvivik.pma.products;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards all item state changes to the target object.
 */
class ItemStateForwarder implements ItemListener {
   ItemChangeHandler target;

   ItemStateForwarder(ItemChangeHandler target) {
      this.target = target;
   }

   public void itemStateChanged(ItemEvent e) {
      // Passes every event on unfiltered, so target must not be null.
      target.handleItemStateChanged(e);
   }
}
